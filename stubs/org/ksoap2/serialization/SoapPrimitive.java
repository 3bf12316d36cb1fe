// Stand-in for the unserved ksoap2 library, written from its callers (network.BaseSoapRequest).
package org.ksoap2.serialization;

/**
 * A simple (text only) element read from a response; toString gives its text.
 */
public class SoapPrimitive {

    final String namespace;
    final String name;
    final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
