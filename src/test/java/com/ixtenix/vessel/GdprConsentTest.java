/*
 * Covers consent in three places: the checkbox view, the first consent question, and the
 * per-provider screen reached either from the question's link or from settings. The stored()
 * helper reads the consentProvided flags the SDK returns for argument 2. The boxes() helper reads
 * the checkbox states row by row, and the tests compare the two lists position by position.
 * Submitting the provider screen stores the box states, while closing it from settings stores
 * nothing.
 */
package com.ixtenix.vessel;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The first consent question, and the per-provider screen. */
@RunWith(AppRunner.class)
public class GdprConsentTest {

    /** A user who passed the age and gender gates: the game's start asks for consent. */
    private static App startAskingConsent() throws Exception {
        App app = App.start();
        // Only age and gender are answered, so consent is the one gate still due when the game
        // loads.
        O7SDK.setUserBirthYear(app.activity, 1990);
        O7SDK.setUserGender(1);
        return app.gameLoaded();
    }

    /**
     * Parses the SDK's provider JSON and keeps each entry's consentProvided flag in list order; a
     * missing key throws JSONException.
     */
    private static List<Boolean> stored() throws Exception {
        JSONArray providers = new JSONArray(O7SDK.getGdprConsentProviders(2));
        List<Boolean> answers = new ArrayList<>();
        for (int i = 0; i < providers.length(); i++) {
            answers.add(providers.getJSONObject(i).getBoolean("consentProvided"));
        }
        return answers;
    }

    /**
     * Walks the table row by row and each row's cells left to right; every cell is cast to
     * GdprCheckbox, so any other child type throws ClassCastException.
     */
    private static List<Boolean> boxes(GdprConsentIbaProvidersDialog dialog) {
        ViewGroup table = dialog.findViewById(R.id.tblIbaProviders);
        List<Boolean> states = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) table.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                states.add(((GdprCheckbox) row.getChildAt(j)).isOptionChecked());
            }
        }
        return states;
    }

    @Test
    public void checkboxShowsTheTitleAndStateGivenInLayout() {
        // Builds the two custom attributes a layout would pass: the title text and the checked
        // flag.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.checkboxTitle, "Partner").addAttribute(R.attr.checkboxChecked, "true").build();
        GdprCheckbox box = new GdprCheckbox(RuntimeEnvironment.getApplication(), attrs);
        assertEquals("Partner", ((TextView) box.findViewById(R.id.textBox)).getText().toString());
        // A checked box must show a drawable on its image button; only its presence is checked,
        // not which image it is.
        assertNotNull(((ImageButton) box.findViewById(R.id.chkBox)).getDrawable());
    }

    @Test
    public void yesGivesConsentToAllProvidersAndCloses() throws Exception {
        App app = startAskingConsent();
        try {
            GdprConsentInitialDialog consent = App.dialog(GdprConsentInitialDialog.class);
            // A value of 1 means the initial consent question is due, and 0 means it has been
            // answered.
            assertEquals(1, O7SDK.mustShowGdprConsent());
            app.click(consent, R.id.btnYes);
            // Yes stores consent for each of the three listed providers.
            assertEquals(Arrays.asList(true, true, true), stored());
            assertEquals(0, O7SDK.mustShowGdprConsent());
            assertFalse(consent.isShowing());
        } finally {
            app.stop();
        }
    }

    @Test
    public void providersFromConsentLinkSubmitAndFromSettingsClose() throws Exception {
        App app = startAskingConsent();
        try {
            GdprConsentInitialDialog consent = App.dialog(GdprConsentInitialDialog.class);
            TextView text = consent.findViewById(R.id.txbGdprFirstScreenExplanation);
            Spanned spanned = (Spanned) text.getText();
            // The first clickable span in the explanation text is the link into the per-provider
            // screen.
            spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(text);
            app.idleFor(100);
            // Following the link closes the first question before the provider screen is used.
            assertFalse(consent.isShowing());
            GdprConsentIbaProvidersDialog providers = App.dialog(GdprConsentIbaProvidersDialog.class);
            app.click(providers, R.id.btnSelectAll);
            // Select all and deselect all change every box in the table.
            assertEquals(Arrays.asList(true, true, true), boxes(providers));
            app.click(providers, R.id.btnDeselectAll);
            assertEquals(Arrays.asList(false, false, false), boxes(providers));
            ((GdprCheckbox) ((ViewGroup) ((ViewGroup) providers.findViewById(R.id.tblIbaProviders))
                    .getChildAt(1)).getChildAt(0)).performClick(); // the third provider
            // Submit stores exactly the box states: only the third provider consents, and consent
            // is no longer due.
            app.click(providers, R.id.btnSubmit);
            assertEquals(Arrays.asList(false, false, true), stored());
            assertEquals(0, O7SDK.mustShowGdprConsent());
            assertFalse(providers.isShowing());

            app.activity.showSettings();
            app.idleFor(100);
            app.click(App.dialog(SettingsViewDialog.class), R.id.btnShowConsentTool);
            GdprConsentIbaProvidersDialog fromSettings = App.dialog(GdprConsentIbaProvidersDialog.class);
            assertNotNull(fromSettings);
            // Opened from settings, the screen shows the stored answers and has a visible close
            // button.
            assertEquals(Arrays.asList(false, false, true), boxes(fromSettings));
            assertEquals(View.VISIBLE, fromSettings.findViewById(R.id.btnCloseIbaProvidersView).getVisibility());
            app.click(fromSettings, R.id.btnSelectAll);
            // Select all just before close must be discarded, which the final stored() check
            // proves.
            app.click(fromSettings, R.id.btnCloseIbaProvidersView);
            assertFalse(fromSettings.isShowing());
            assertEquals(Arrays.asList(false, false, true), stored()); // closing stores nothing
        } finally {
            app.stop();
        }
    }
}
