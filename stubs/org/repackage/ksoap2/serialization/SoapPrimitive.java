/* Part of the SOAP 1.1 client stand-in (see org.repackage.ksoap2.SoapFault): an element holding text only. */
package org.repackage.ksoap2.serialization;

public class SoapPrimitive {

    private final String namespace, name, value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
