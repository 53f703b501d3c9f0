/*
 * Tests that G9SharedPreferences gives back a string and a long as they were written, the string
 * also through getNewInstance. The default shared-preferences map must hold neither the plain
 * value nor the plain key.
 */
package com.obrono.gallery.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class G9SharedPreferencesTest {

    @Test
    public void valuesReadBackButAreNotStoredInTheClear() {
        Context context = RuntimeEnvironment.getApplication();
        G9SharedPreferences preferences = G9SharedPreferences.getInstance(context);
        preferences.SetStringPreferences("SecurityQuestionAnswer", "blue whale");
        preferences.SetLongPreferences("LockTimeout", 30000);

        assertEquals("blue whale", G9SharedPreferences.getNewInstance(context).GetStringPreferences("SecurityQuestionAnswer", ""));
        assertEquals(30000, preferences.GetLongPreferences("LockTimeout", -1));
        // The whole map is turned into one string, so a single contains check covers every key and
        // every value.
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getAll().toString();
        assertFalse(stored, stored.contains("blue whale") || stored.contains("SecurityQuestionAnswer"));
    }
}
