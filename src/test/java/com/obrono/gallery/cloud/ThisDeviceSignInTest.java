/*
 * Tests that when an account lists several devices, sign-in keeps the DeviceID whose SN equals
 * this device's serial. ro.serialno is set to R-0481. The parsed account lists devices 7 and 8
 * with serials R-0481 and R-2222. After handleSameEmailLogin, the stored deviceID must be 7.
 */
package com.obrono.gallery.cloud;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.obrono.gallery.Managers.ParserManager;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class ThisDeviceSignInTest {

    @Test
    public void signingInToAnAccountWithSeveralDevicesKeepsThisOnesId() throws Exception {
        // The serial is overridden before any activity is built, so every later read sees R-0481.
        ShadowSystemProperties.override("ro.serialno", "R-0481");
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // Both IMEI elements are empty, so only SN can tell the two devices apart.
        new ParserManager(login).vParseAuthenticateXML("<Account><Devices>"
                + "<Device><DeviceID>7</DeviceID><IMEI></IMEI><SN>R-0481</SN></Device>"
                + "<Device><DeviceID>8</DeviceID><IMEI></IMEI><SN>R-2222</SN></Device>"
                + "</Devices></Account>");
        G9Utility.getInstance(login).handleSameEmailLogin(login, "rex@example.com", "secret1");
        assertEquals("7", G9SharedPreferences.getInstance(login).GetStringPreferences("deviceID", ""));
    }
}
