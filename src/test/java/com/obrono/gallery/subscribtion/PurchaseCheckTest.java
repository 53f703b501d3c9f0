/*
 * Runs PurchaseCheck with no paid subscription set up. A purchase query should store that
 * subscriptions are supported, that checking is done, that the plan is expired, and an ads-removed
 * flag of true. A purchase attempt should end in a broadcast carrying response code 1.
 */
package com.obrono.gallery.subscribtion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrono.gallery.TestDevice;
import com.obrono.gallery.Utility.G9SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseCheckTest {

    @Test
    public void theStoreStandInOwnsNothingAndTakesNoPayment() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestDevice.storage();
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(context);

        new PurchaseCheck(context).QueryPurchases(true);
        assertTrue(preferences.GetBooleanPreferences("Subscriptionsupported", false));
        assertTrue(preferences.GetBooleanPreferences("done_checking", false));
        // The default is false, so the query must have stored true.
        assertTrue(preferences.GetBooleanPreferences("isExpired", false));
        assertTrue(preferences.GetBooleanPreferences("ARE_ADS_REMOVED", true));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PurchaseCheck(context).PurchaseItem(activity, "com.obrono.glock.5gb.monthly.1", "subs");
        List<Intent> broadcasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Polls up to 50 times, 100 ms apart (about 5 s), because the broadcast may come after
        // PurchaseItem returns.
        for (int i = 0; i < 50 && broadcasts.isEmpty(); i++) {
            Thread.sleep(100);
            broadcasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        }
        assertEquals(PurchaseCheck.PURCHASE_BROADCAST_ACTION, broadcasts.get(0).getAction());
        // The default is 0, so the 1 must come from the intent; UnpaidBillingService's
        // getBuyIntent answers 1, user cancelled.
        assertEquals(1, broadcasts.get(0).getIntExtra("ResponseCode", 0));
    }
}
