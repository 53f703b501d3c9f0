/*
 * Tests buying a plan the store does not sell. After sign-up, the 5GB option is chosen and Buy
 * plan is pressed. A wait dialog must appear, and the test waits until it closes. Afterwards
 * PlanCapacity still holds 1L << 30 (1073741824 bytes), the user is not subscribed, ads still load
 * and the duration screen stays open.
 */
package com.obrono.gallery.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.obrono.gallery.TestCloud;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.G9Utility;
import com.obrono.glock.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cloudserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    private CloudServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPlanThatTheStoreDoesNotSellLeavesTheFreePlanAndTheAds() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = TestCloud.startServer();
        TestDevice.afterFirstRun("0481", "Rex");
        // signUp returns the intent for the next screen, and start turns it into the plans
        // activity.
        Activity plans = TestDevice.start(TestCloud.signUp(TestDevice.openGallery(), "rex@example.com", "secret1"));
        plans.findViewById(R.id.rb5GB).performClick();
        plans.findViewById(R.id.btnProceed).performClick();
        Activity duration = TestDevice.start(TestDevice.next(plans));
        duration.findViewById(R.id.btnBuyPlan).performClick();
        // The wait message is read from the app's resources, so the check follows the app's own
        // text.
        assertTrue(TestDevice.shows(ShadowDialog.getLatestDialog(), app.getString(R.string.dataSelection_RestartServiceWait)));
        TestDevice.await("the store's answer", () -> !ShadowDialog.getLatestDialog().isShowing(), 20);

        // The capacity is stored as a decimal string, so it is compared with String.valueOf.
        assertEquals(String.valueOf(1L << 30), G9SharedPreferences.getInstance(app).GetStringPreferences("PlanCapacity", ""));
        assertFalse(G9Utility.getInstance(app).isUserSubscribed());
        assertTrue(G9Utility.getInstance(app).shouldLoadAds());
        assertFalse(duration.isFinishing());
    }
}
