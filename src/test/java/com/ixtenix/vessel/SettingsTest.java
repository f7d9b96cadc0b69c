/*
 * Uses the settings dialog twice. The first time is before the age gate, when the consent tool and
 * IBA items are hidden. The second is after a birth year and three provider answers are stored.
 * The second pass toggles music and SFX, opens the consent tool, the privacy dialog and the
 * contact link, toggles the hash display, and closes the dialog. Closing must report the close to
 * the engine, and no report may be sent before that.
 */
package com.ixtenix.vessel;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The settings screen (the grid requires consent, so the consent tool shows, not IBA). */
@RunWith(AppRunner.class)
public class SettingsTest {

    @Test
    public void settingsSaveSoundsOpenScreensToggleHashAndReportClose() throws Exception {
        App app = App.start().gameLoaded();
        try {
            StartupActivity a = app.activity;
            a.showSettings();
            SettingsViewDialog gated = App.dialog(SettingsViewDialog.class);
            // before the age gate is passed, neither the consent tool nor IBA shows
            assertEquals(View.GONE, gated.findViewById(R.id.btnShowConsentTool).getVisibility());
            assertEquals(View.GONE, gated.findViewById(R.id.settingsItemIBA).getVisibility());
            // Closing the first dialog before the push event tests that a closed dialog ignores
            // it.
            gated.cancel();
            EventBus.getInstance().fireEvent(-900, null); // a closed dialog no longer hears push events
            assertFalse(gated.settingsItemPushNotifications.isOptionChecked());

            O7SDK.setUserBirthYear(a, 1990);
            // Three providers with mixed answers; the consent tool must show them back as true,
            // false, true.
            O7SDK.setGdprConsentProviders("[{\"id\":\"Vungle\",\"consentProvided\":true},"
                    + "{\"id\":\"SuperAwesome\",\"consentProvided\":false},{\"id\":\"Soomla\",\"consentProvided\":true}]");
            a.showSettings();
            SettingsViewDialog settings = App.dialog(SettingsViewDialog.class);
            // With the age gate passed, the consent tool button becomes visible.
            assertEquals(View.VISIBLE, settings.findViewById(R.id.btnShowConsentTool).getVisibility());

            app.click(settings, R.id.settingsItemMusic);
            // Music and SFX are separate switches: turning music off leaves SFX on.
            assertFalse(a.getMusicEnabled());
            assertTrue(a.getSfxEnabled());
            app.click(settings, R.id.settingsItemSFX);
            assertFalse(a.getSfxEnabled());

            app.click(settings, R.id.btnShowConsentTool);
            // The consent tool opens the provider screen, read row by row as in GdprConsentTest.
            ViewGroup table = App.dialog(GdprConsentIbaProvidersDialog.class).findViewById(R.id.tblIbaProviders);
            List<Boolean> boxes = new ArrayList<>();
            for (int i = 0; i < table.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) table.getChildAt(i);
                for (int j = 0; j < row.getChildCount(); j++) {
                    boxes.add(((GdprCheckbox) row.getChildAt(j)).isOptionChecked());
                }
            }
            assertEquals(Arrays.asList(true, false, true), boxes);

            app.click(settings, R.id.btnPrivacyAndLegal);
            assertNotNull(App.dialog(PrivacyAndLegalDialog.class));

            app.click(settings, R.id.btnContact);
            Intent contact = App.nextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, contact.getAction());
            // Contact starts an ACTION_VIEW intent for a fixed contact address.
            assertEquals("https://vendor.example/contact/android", contact.getDataString());

            TextView hash = settings.findViewById(R.id.tvSettingsUdidHash);
            // The hash starts hidden; each click on the app name toggles it, and while it is shown
            // it displays the activity's hash.
            assertEquals(View.GONE, hash.getVisibility());
            app.click(settings, R.id.tvSettingsAppName);
            assertEquals(View.VISIBLE, hash.getVisibility());
            assertEquals(a.getUdidHash(), hash.getText().toString());
            app.click(settings, R.id.tvSettingsAppName);
            assertEquals(View.GONE, hash.getVisibility());

            assertFalse(App.engineGot("_OnSettingsMenuClosed("));
            app.click(settings, R.id.btnCloseSettingsView);
            assertFalse(settings.isShowing());
            // The engine learns of the close only when the close button is pressed.
            assertTrue(App.engineGot("_OnSettingsMenuClosed("));
        } finally {
            app.stop();
        }
    }
}
