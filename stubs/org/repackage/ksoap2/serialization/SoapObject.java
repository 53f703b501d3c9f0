/*
 * Part of the SOAP 1.1 client stand-in (see org.repackage.ksoap2.SoapFault): an element with named
 * children, built by the caller for a request or parsed from a response.
 */
package org.repackage.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace, name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.setName(name);
        info.setValue(value);
        properties.add(info);
        return this;
    }

    /** Adds a nested element, named after the SoapObject, such as an array of values. */
    public SoapObject addSoapObject(SoapObject soapObject) {
        // Records only the name and the value, where ksoap2 also keeps the child's namespace and
        // type in its PropertyInfo.
        return addProperty(soapObject.getName(), soapObject);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    public Object getProperty(String name) {
        for (PropertyInfo info : properties)
            if (info.getName().equals(name))
                return info.getValue();
        throw new RuntimeException("illegal property: " + name);
    }

    public String getPropertyAsString(int index) {
        return String.valueOf(getProperty(index));
    }

    public String getPropertyAsString(String name) {
        return String.valueOf(getProperty(name));
    }

    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo property = properties.get(index);
        info.setName(property.getName());
        info.setValue(property.getValue());
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (PropertyInfo info : properties)
            text.append(info.getName()).append('=').append(info.getValue()).append("; ");
        return text.append('}').toString();
    }
}
