/*
 * Tests that the Facebook and Google buttons sign nobody in. The Facebook button in the sign-in
 * form must hand off to com.facebook.LoginActivity. Back at the gallery, the sign-up form's
 * install button must show the install dialog, which is cancelled. Tapping the Google sign-up text
 * must then leave the user logged out and the login screen open.
 */
package com.obrono.gallery.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.obrono.gallery.TestCloud;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.glock.MainGalleryActivity;
import com.obrono.glock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cloudserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    private CloudServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void facebookAndGoogleSignNoOneIn() throws Exception {
        server = TestCloud.startServer();
        TestDevice.afterFirstRun("0481", "Rex");
        MainGalleryActivity gallery = TestDevice.openGallery();
        View signIn = TestCloud.openLogin(gallery, "Sign in");
        signIn.findViewById(R.id.btnSignInFacebook).performClick();
        assertEquals(com.facebook.LoginActivity.class.getName(), TestDevice.next((Activity) signIn.getContext()).getComponent().getClassName());
        // Going back to the gallery lets the second openLogin start from the same screen as the
        // first.
        TestDevice.backTo(gallery);

        View form = TestCloud.openLogin(gallery, "Sign up");
        Activity login = (Activity) form.getContext();

        form.findViewById(R.id.btnInstallFB).performClick();
        assertTrue(TestDevice.shows(ShadowDialog.getLatestDialog(), login.getString(R.string.install_fb_dialog_msg)));
        // Cancel is tapped so the install dialog does not stay over the form for the Google tap.
        TestDevice.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), login.getString(R.string.cancel_button));

        TestDevice.tap(form, login.getString(R.string.SignUp_GooglePlus));
        // The condition is true from the start, so this wait cannot fail; the checks after it must
        // hold regardless.
        TestDevice.await("a moment", () -> true, 2);
        assertFalse(G9Utility.getInstance(login).isUserLogedIn());
        assertFalse(login.isFinishing());
    }
}
