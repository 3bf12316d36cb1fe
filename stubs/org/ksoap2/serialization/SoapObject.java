// Stand-in for the unserved ksoap2 library, written from its callers (network.BaseSoapRequest).
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * An XML element with named child properties: the method call sent, or the response element read.
 */
public class SoapObject {

    final String namespace;
    final String name;
    final ArrayList<String> propertyNames = new ArrayList<>();
    final ArrayList<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }
}
