/*
 * Tests that signing up on the local server logs the user in and moves on to
 * CloudStorageOptionsActivity. The screen is judged by the class named in the next intent.
 */
package com.obrono.gallery.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obrono.gallery.TestCloud;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.gallery.glock.CloudStorageOptionsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloudserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private CloudServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signingUpCreatesTheAccountAndOpensThePlans() throws Exception {
        server = TestCloud.startServer();
        TestDevice.afterFirstRun("0481", "Rex");
        // signUp returns the intent the app fires after signing up, without starting it.
        Intent next = TestCloud.signUp(TestDevice.openGallery(), "rex@example.com", "secret1");
        assertEquals(CloudStorageOptionsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(G9Utility.getInstance(RuntimeEnvironment.getApplication()).isUserLogedIn());
    }
}
