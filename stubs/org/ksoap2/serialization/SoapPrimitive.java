// Stand-in for the unserved ksoap2 library, written from its callers (network.BaseSoapRequest).
package org.ksoap2.serialization;

/**
 * A simple (text only) element read from a response; toString gives its text.
 */
public class SoapPrimitive {

    final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
