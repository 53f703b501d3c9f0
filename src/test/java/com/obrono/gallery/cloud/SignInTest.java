/*
 * Tests sign-in against the local server, where an account with a 5L << 30 byte quota is added
 * first. A wrong password must show Invalid password and leave the user logged out. The right
 * password must then lead to MainGalleryActivity with showHiddenTab set, and leave the user logged
 * in and subscribed.
 */
package com.obrono.gallery.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obrono.gallery.TestCloud;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.glock.MainGalleryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cloudserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private CloudServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signingInRefusesAWrongPasswordAndTakesTheRightOne() throws Exception {
        server = TestCloud.startServer();
        server.addAccount("rex@example.com", "secret1", 5L << 30);
        TestDevice.afterFirstRun("0481", "Rex");
        View form = TestCloud.openLogin(TestDevice.openGallery(), "Sign in");
        // The form's context is the login activity; it is used for the login checks and to catch
        // the next intent.
        Activity login = (Activity) form.getContext();

        TestCloud.signIn(form, "rex@example.com", "secret2");
        TestDevice.await("the refusal", () -> TestDevice.shows(ShadowDialog.getLatestDialog(), "Invalid password"), 20);
        assertFalse(G9Utility.getInstance(login).isUserLogedIn());

        // The refusal is dismissed so that dialog checks after the second attempt cannot see this
        // one.
        ShadowDialog.getLatestDialog().dismiss();
        TestCloud.signIn(form, "rex@example.com", "secret1");
        // The wait ends once the login activity fires its next intent, which is inspected here and
        // not started.
        Intent next = TestDevice.awaitNext(login, "the gallery");
        assertEquals(MainGalleryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("showHiddenTab", false));
        assertTrue(G9Utility.getInstance(login).isUserLogedIn());
        assertTrue(G9Utility.getInstance(RuntimeEnvironment.getApplication()).isUserSubscribed());
    }
}
