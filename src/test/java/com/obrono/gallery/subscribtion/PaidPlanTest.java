/*
 * Checks that signing in while the store reports a 20 GB yearly subscription bought just now
 * raises the plan, records the product, turns off ads and leaves the plan unexpired.
 */
package com.obrono.gallery.subscribtion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.obrono.gallery.TestCloud;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloudserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class PaidPlanTest {

    private CloudServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPaidSubscriptionRaisesThePlanOnTheServerAndRemovesTheAds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = TestCloud.startServer();
        // The account starts at 1L << 30 = 1 GiB, so reaching 20 GiB shows the plan was raised.
        server.addAccount("rex@example.com", "secret1", 1L << 30);
        // Set before sign-in so the app's purchase query finds this subscription.
        PaidStore.paid("com.obrono.glock.20gb.yearly.1", System.currentTimeMillis());
        TestDevice.afterFirstRun("0481", "Rex");

        TestCloud.signInFrom(TestDevice.openGallery(), "rex@example.com", "secret1");

        G9SharedPreferences preferences = G9SharedPreferences.getInstance(app);
        // 20L << 30 = 21474836480 bytes, stored as a string.
        TestDevice.await("the new plan", () -> preferences.GetStringPreferences("PlanCapacity", "").equals(String.valueOf(20L << 30)), 20);
        assertEquals("com.obrono.glock.20gb.yearly.1", preferences.GetStringPreferences("SubscriptionProductID", ""));
        assertFalse(G9Utility.getInstance(app).shouldLoadAds());
        assertFalse(preferences.GetBooleanPreferences("isExpired", true));
    }
}
