package outcomes;

import L2.k_2;

import com.onesignal.i1_2;

/**
 * Subclasses send through the client given here, fixed for the object's lifetime.
 */
public abstract class OutcomeRequestBase implements OutcomeRequest {
    private final i1_2 client;

    public final i1_2 getClient() {
        return this.client;
    }

    public OutcomeRequestBase(i1_2 client) {
        super();
        k_2.e(client, "client");
        this.client = client;
    }
}
