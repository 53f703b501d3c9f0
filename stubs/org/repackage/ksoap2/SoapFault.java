/*
 * Small SOAP 1.1 client standing in for the repackaged ksoap2-android that the app calls (not
 * served). A fault that the server sends back in the SOAP body.
 */
package org.repackage.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
