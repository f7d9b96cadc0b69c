/*
 * Checks the value O7SDK.mustShowGdprConsent returns as consent grids are fed in one after
 * another. modeWith builds a grid JSON from its arguments and hands it to ConsentGrid before
 * asking. All steps share one started app and build on each other: the providers answer stored
 * midway shapes every result after it.
 */
package com.ixtenix.funnetworks.grid;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

/** Rule: O7SDK.mustShowGdprConsent's modes 0 / 1 / 2 from the consent grid and the stored answer. */
@RunWith(AppRunner.class)
public class ConsentModeTest {

    private static final String PROVIDERS = "{\"id\":\"Vungle\"},{\"id\":\"SuperAwesome\"},{\"id\":\"Soomla\"}";

    /**
     * For example, required true, base time 0 and 364 days give
     * {"cR":true,"cFANs":[...],"fCBD":0,"cVIDs":364}.
     */
    private static int modeWith(App app, boolean required, String providers, long baseTime, long validDays) throws Exception {
        ConsentGrid.onReceiveNewGrid(new JSONObject("{\"cR\":" + required + ",\"cFANs\":[" + providers
                + "],\"fCBD\":" + baseTime + ",\"cVIDs\":" + validDays + "}"), app.activity);
        return O7SDK.mustShowGdprConsent();
    }

    @Test
    public void consentModeFollowsGridAndStoredAnswer() throws Exception {
        App app = App.start();
        try {
            assertEquals(1, O7SDK.mustShowGdprConsent());
            assertEquals(0, modeWith(app, false, PROVIDERS, 0, 364));
            assertEquals(1, modeWith(app, true, PROVIDERS, 0, 364));
            // Stores an answer for the current providers. After this, a new provider, a base time
            // in the future, or a valid period of 0 days each bring back mode 2.
            O7SDK.setGdprConsentProviders(O7SDK.getGdprConsentProviders(1));
            assertEquals(0, O7SDK.mustShowGdprConsent());
            assertEquals(2, modeWith(app, true, PROVIDERS + ",{\"id\":\"Newcomer\"}", 0, 364));
            assertEquals(2, modeWith(app, true, PROVIDERS, System.currentTimeMillis() + 60000, 364));
            // Makes sure the clock has moved past the moment the answer was stored before the
            // 0-day period is checked.
            Thread.sleep(5);
            assertEquals(2, modeWith(app, true, PROVIDERS, 0, 0));
            // With the original grid back, the stored answer counts again and the mode returns to
            // 0.
            assertEquals(0, modeWith(app, true, PROVIDERS, 0, 364));
        } finally {
            app.stop();
        }
    }
}
