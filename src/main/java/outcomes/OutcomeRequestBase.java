/*
 * Holds the API client that outcome request types share; subclasses read it through getClient when
 * sending their payloads, and a null client throws at construction.
 */
package outcomes;

import kotlin.jvm.internal.Intrinsics;

import com.onesignal.i1_2;

public abstract class OutcomeRequestBase implements OutcomeRequest {
    private final i1_2 client;

    public final i1_2 getClient() {
        return this.client;
    }

    public OutcomeRequestBase(i1_2 client) {
        super();
        Intrinsics.checkNotNullParameter(client, "client");
        this.client = client;
    }
}
