/* Part of the SOAP 1.1 client stand-in (see org.repackage.ksoap2.SoapFault): one named value. */
package org.repackage.ksoap2.serialization;

public class PropertyInfo {

    private String name;
    private Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
