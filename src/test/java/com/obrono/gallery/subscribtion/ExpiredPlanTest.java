/*
 * Checks that a 5 GB monthly subscription bought 40 days earlier counts as expired. Once the plan
 * reaches preferences, hiding a photo with backup leaves its upload pending and sets isExpired.
 */
package com.obrono.gallery.subscribtion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obrono.gallery.TestCloud;
import com.obrono.gallery.TestDevice;
import com.obrono.gallery.Utility.G9SharedPreferences;
import com.obrono.gallery.Utility.LockDBHandler;
import com.obrono.gallery.glock.MainGalleryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import cloudserver.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ExpiredPlanTest {

    private CloudServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aMonthlyPlanBoughtTooLongAgoBacksNothingUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = TestCloud.startServer();
        // 40 days back is longer than one monthly period.
        PaidStore.paid("com.obrono.glock.5gb.monthly.1", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40));
        MainGalleryActivity gallery = TestCloud.signedInWithAPhoto(server, 1L << 30);
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(app);
        // 5L << 30 = 5368709120, so the wait ends once the 5 GB plan is stored as its byte count.
        TestDevice.await("the plan", () -> preferences.GetStringPreferences("PlanCapacity", "").equals(String.valueOf(5L << 30)), 20);

        TestCloud.hideAndBackUp(gallery);

        LockDBHandler db = new LockDBHandler(app, "GLockDB");
        db.open();
        // One pending upload means the hidden photo was queued but not sent.
        assertEquals(1, db.getPendingUploadCount());
        assertTrue(preferences.GetBooleanPreferences("isExpired", false));
    }
}
