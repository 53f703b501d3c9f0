/*
 * Part of the SOAP 1.1 client stand-in (see org.repackage.ksoap2.SoapFault): posts the envelope to
 * the service with its SOAPAction header and parses what comes back, faults included.
 */
package org.repackage.ksoap2.transport;

import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;
    private final int timeout;
    private HttpURLConnection connection;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.createRequest().getBytes("UTF-8");
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        connection.setFixedLengthStreamingMode(request.length);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(request);
        } finally {
            out.close();
        }
        int status = connection.getResponseCode();
        // Error statuses are parsed from the error stream, so a SOAP fault reaches getResponse as
        // a SoapFault; ksoap2 throws HttpResponseException instead when the error answer is not
        // XML.
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in == null)
            throw new IOException("HTTP request failed, HTTP status: " + status);
        try {
            envelope.parseResponse(in);
        } finally {
            in.close();
            connection.disconnect();
        }
    }
}
