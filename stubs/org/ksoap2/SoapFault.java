// Stand-in for the unserved ksoap2 library, written from its callers (network.BaseSoapRequest).
package org.ksoap2;

import java.io.IOException;

/**
 * A soap:Fault element read from a response body.
 */
public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
