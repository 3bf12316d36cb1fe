// Stand-in for the unserved ksoap2 library, written from its callers (network.BaseSoapRequest).
package org.ksoap2.transport;

import java.io.IOException;

/**
 * The HTTP connection a transport is using.
 */
public interface ServiceConnection {
    void disconnect() throws IOException;
}
