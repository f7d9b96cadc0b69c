/*
 * Feeds ConsentGrid and UserAcquisitionConfiguration a valid grid, then stands in for a restart by
 * clearing their singletons through reflection. It checks that the values are read back from
 * shared preferences. It then feeds malformed grids and checks that the values in memory and the
 * stored JSON strings are unchanged, both right away and after another restart. assertNewGrid
 * holds the first grid's values, so every check compares against them.
 */
package com.ixtenix.funnetworks.grid;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A new consent / user-acquisition grid is stored and read back at the next start; a bad one is ignored. */
@RunWith(AppRunner.class)
public class GridPersistenceTest {

    /** Stands for the next start: the process-wide instances are gone, the stored grids stay. */
    private static void nextStart() throws Exception {
        // Nulls the static field named singleton in both classes, so the next getInstance builds a
        // new instance from storage. The field name must match, or getDeclaredField throws
        // NoSuchFieldException.
        for (Class<?> type : new Class<?>[] {ConsentGrid.class, UserAcquisitionConfiguration.class}) {
            Field singleton = type.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        }
    }

    private static void assertNewGrid(Context c) {
        ConsentGrid consent = ConsentGrid.getInstance(c);
        assertFalse(consent.isConsentRequired());
        assertEquals(1, consent.getConsentForAdNetworks().size());
        assertEquals("Partner A", consent.getConsentForAdNetworks().get(0).getDisplayName());
        assertEquals(5, consent.getConsentBaseTime());
        // A cVIDs of 30 days becomes 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. The L keeps the
        // product in long arithmetic, since that exceeds the int range.
        assertEquals(30L * 24 * 3600 * 1000, consent.getConsentValidPeriod());
        assertArrayEquals(new String[] {"A"}, UserAcquisitionConfiguration.getInstance(c).getAppsFlyerConsentAdNetworks());
    }

    @Test
    public void newGridIsReadBackAtNextStartAndBadGridKeepsOldValuesAndStoredJson() throws Exception {
        App app = App.start();
        try {
            Context c = app.activity.getApplicationContext();
            ConsentGrid.onReceiveNewGrid(new JSONObject(
                    "{\"cR\":false,\"cFANs\":[{\"id\":\"A\",\"name\":\"Partner A\"}],\"fCBD\":5,\"cVIDs\":30}"), c);
            UserAcquisitionConfiguration.onReceiveNewGrid(new JSONObject("{\"aANs\":[\"A\"]}"), c);
            nextStart();
            assertNewGrid(c);

            SharedPreferences consentPrefs = c.getSharedPreferences("consent_preferences", Context.MODE_PRIVATE);
            SharedPreferences prefs = c.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            // Captured before the bad grids, so the stored text can be compared with what is there
            // afterwards.
            String consentJson = consentPrefs.getString("grid", null);
            String uacJson = prefs.getString("userAcquisitionConf", null);
            // cR is a string instead of a boolean; the whole grid is expected to be rejected, so
            // fCBD 9 and cVIDs 1 must not be taken either.
            ConsentGrid.onReceiveNewGrid(new JSONObject("{\"cR\":\"x\",\"cFANs\":[],\"fCBD\":9,\"cVIDs\":1}"), c);
            // aANs is an object here instead of an array.
            UserAcquisitionConfiguration.onReceiveNewGrid(new JSONObject("{\"aANs\":{\"B\":1}}"), c);
            assertNewGrid(c);
            // Equal strings show that a rejected grid did not overwrite what was stored.
            assertEquals(consentJson, consentPrefs.getString("grid", null));
            assertEquals(uacJson, prefs.getString("userAcquisitionConf", null));
            nextStart();
            assertNewGrid(c);
        } finally {
            app.stop();
        }
    }
}
