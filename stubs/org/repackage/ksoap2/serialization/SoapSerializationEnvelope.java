/*
 * Part of the SOAP 1.1 client stand-in (see org.repackage.ksoap2.SoapFault): writes the request
 * envelope around the caller's SoapObject and reads the response body back into SoapObjects,
 * SoapPrimitives or a SoapFault.
 */
package org.repackage.ksoap2.serialization;

import org.repackage.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope {

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /**
     * ksoap2 changes how it writes elements by this flag, but this stub never reads it: children
     * are always written untyped and unprefixed.
     */
    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;

    /**
     * Ignores the version, so the request always uses the SOAP 1.1 envelope namespace, where
     * ksoap2 picks the namespace by version.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The single result of the response, or null when the response element is empty. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault)
            throw (SoapFault) bodyIn;
        SoapObject response = (SoapObject) bodyIn;
        // Returns only the first child, where ksoap2 returns a Vector of all children when the
        // response element has more than one.
        return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
    }

    public String createRequest() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>")
                .append('<').append(request.getName()).append(" xmlns=\"").append(escape(request.getNamespace())).append("\">");
        writeProperties(xml, request);
        return xml.append("</").append(request.getName()).append("></soap:Body></soap:Envelope>").toString();
    }

    private static void writeProperties(StringBuilder xml, SoapObject element) {
        PropertyInfo info = new PropertyInfo();
        for (int i = 0; i < element.getPropertyCount(); i++) {
            element.getPropertyInfo(i, info);
            xml.append('<').append(info.getName()).append('>');
            if (info.getValue() instanceof SoapObject)
                writeProperties(xml, (SoapObject) info.getValue());
            else if (info.getValue() != null)
                xml.append(escape(String.valueOf(info.getValue())));
            xml.append("</").append(info.getName()).append('>');
        }
    }

    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                parser.nextTag();
                if ("Fault".equals(parser.getName())) {
                    SoapObject fault = (SoapObject) readElement(parser);
                    bodyIn = new SoapFault(text(fault, "faultcode"), text(fault, "faultstring"));
                } else {
                    Object response = readElement(parser);
                    bodyIn = response instanceof SoapObject ? response : new SoapObject(parser.getNamespace(), parser.getName());
                }
                return;
            }
        }
        throw new XmlPullParserException("no SOAP body in the response");
    }

    private static String text(SoapObject fault, String name) {
        for (int i = 0; i < fault.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            fault.getPropertyInfo(i, info);
            if (info.getName().equals(name))
                return String.valueOf(info.getValue());
        }
        return null;
    }

    /** Reads the element the parser stands on: children make a SoapObject, text alone a SoapPrimitive. */
    private static Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace(), name = parser.getName();
        SoapObject element = null;
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (element == null)
                    element = new SoapObject(namespace, name);
                String childName = parser.getName();
                element.addProperty(childName, readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return element != null ? element : new SoapPrimitive(namespace, name, text.toString());
    }

    private static String escape(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
