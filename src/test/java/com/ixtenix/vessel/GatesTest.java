/*
 * Walks a new user through the age gate and then the gender gate, using real clicks on the
 * dialogs' buttons. A year is chosen by setting the picker to that year's index among its
 * displayed strings. After each gate the tests check what the SDK stored, that the gate closed,
 * and which dialog followed: the gender gate after the age gate, and the first consent question
 * after the gender gate.
 */
package com.ixtenix.vessel;

import android.content.Intent;
import android.widget.NumberPicker;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The age gate, then the gender gate, for a new user. */
@RunWith(AppRunner.class)
public class GatesTest {

    /**
     * The year must be one of the picker's displayed strings; otherwise indexOf gives -1.
     */
    private static void pickYear(AgeGateDialog gate, String year) {
        NumberPicker picker = gate.findViewById(R.id.npYearOfBirth);
        picker.setValue(Arrays.asList(picker.getDisplayedValues()).indexOf(year));
    }

    @Test
    public void ageGateStoresPickedYearIgnoresHintAndLinksPrivacy() throws Exception {
        App app = App.start().gameLoaded();
        try {
            AgeGateDialog gate = App.dialog(AgeGateDialog.class);
            app.click(gate, R.id.btnOk); // "----" is selected at first
            // OK with the placeholder selected is ignored: the gate stays open, nothing is stored
            // and no gender gate appears.
            assertFalse(O7SDK.isAgeGatePassed());
            assertTrue(gate.isShowing());
            assertNull(App.dialog(GenderGateDialog.class));

            app.click(gate, R.id.txvPrivacyPolicy);
            // The privacy link starts an ACTION_VIEW intent whose data is the SDK's privacy URL
            // for argument false.
            Intent browser = App.nextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(O7SDK.getPrivacyURL(false), browser.getDataString());

            pickYear(gate, "1990");
            app.click(gate, R.id.btnOk);
            assertTrue(O7SDK.isAgeGatePassed());
            // The picked year is persisted as birthYear in the network library's preferences,
            // which default to 0 when the value is missing.
            assertEquals(1990, app.activity.getSharedPreferences(FunNetworks.PREFS_NAME, 0).getInt("birthYear", 0));
            // A valid year closes the age gate and opens the gender gate.
            assertNotNull(App.dialog(GenderGateDialog.class));
            assertFalse(gate.isShowing());
        } finally {
            app.stop();
        }
    }

    @Test
    public void genderGateStoresGenderAndOpensConsent() throws Exception {
        App app = App.start().gameLoaded();
        try {
            AgeGateDialog age = App.dialog(AgeGateDialog.class);
            pickYear(age, "1985");
            app.click(age, R.id.btnOk);
            GenderGateDialog gender = App.dialog(GenderGateDialog.class);
            // Picking female ends the gender gate; the first consent question replaces it.
            app.click(gender, R.id.btnFemale);
            assertFalse(O7SDK.mustShowGenderGate());
            assertNotNull(App.dialog(GdprConsentInitialDialog.class));
            assertFalse(gender.isShowing());
        } finally {
            app.stop();
        }
    }
}
