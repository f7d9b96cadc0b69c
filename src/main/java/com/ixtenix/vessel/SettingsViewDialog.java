/*
 * Runs the full-screen settings dialog: toggles for music, sound effects, ad tracking and push
 * notifications, plus sign-in, consent, privacy, contact and version information. onCreate binds
 * the views and sets each toggle's starting state silently before attaching its callback, so only
 * user taps write changes back. Music and sound choices go to the private "prefs" shared
 * preferences, which the static getters read with a default of true; ad tracking and push
 * subscription go through O7SDK. Push status also arrives through EventBus listeners that are
 * registered in onCreate and removed in onStop, which keeps the push toggle in line with events
 * raised elsewhere.
 */
package com.ixtenix.vessel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.funnetworks.consent.ConsentFromSceneType;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

/**
 * Serves as the click listener for several controls and as the EventBus listener for push status
 * events.
 */
public class SettingsViewDialog extends Dialog implements View.OnClickListener, EventListener {

    public static final String TAG = SettingsViewDialog.class.getSimpleName();

    LinearLayout btnGoogleSignIn;
    ImageButton btnCloseSettingsView;
    TextView tvSettingsAppName;
    TextView tvSettingsAppCopyright;
    TextView tvSettingsUdidHash;
    TextView tvSettingsTitle;

    SettingsCheckItem settingsItemMusic;
    SettingsCheckItem settingsItemSFX;
    SettingsCheckItem settingsItemIBA;
    SettingsCheckItem settingsItemPushNotifications;
    TextView txbGoogleConnectSubtitleText;
    TextView txbGoogleConnectTitleText;
    TextView txbGoogleSignInText;
    LinearLayout llGoogleSignIn;
    Button btnPrivacyAndLegal;
    Button btnContact;
    Button btnShowConsentTool;

    SettingsViewDialog(@NonNull Context context) {
        super(context, R.style.FullHeightDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.setWindowToFullScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_settings_view);

        // The activity running at creation is captured once and later used by the push calls and
        // the ad-tracking callback.
        final Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
        // -900: subscribed to push, -901: unsubscribed from push
        EventBus.getInstance().addListener(-900, this);
        EventBus.getInstance().addListener(-901, this);
        btnGoogleSignIn = findViewById(R.id.btnGoogleSignIn);
        btnCloseSettingsView = findViewById(R.id.btnCloseSettingsView);
        tvSettingsAppName = findViewById(R.id.tvSettingsAppName);
        tvSettingsAppCopyright = findViewById(R.id.tvSettingsAppCopyright);
        tvSettingsUdidHash = findViewById(R.id.tvSettingsUdidHash);
        tvSettingsTitle = findViewById(R.id.tvSettingsTitle);
        settingsItemMusic = findViewById(R.id.settingsItemMusic);
        settingsItemSFX = findViewById(R.id.settingsItemSFX);
        settingsItemIBA = findViewById(R.id.settingsItemIBA);
        settingsItemPushNotifications = findViewById(R.id.settingsItemPushNotifications);
        txbGoogleSignInText = findViewById(R.id.txbGoogleSignInText);
        txbGoogleConnectTitleText = findViewById(R.id.txbGoogleConnectTitleText);
        txbGoogleConnectSubtitleText = findViewById(R.id.txbGoogleConnectSubtitleText);
        llGoogleSignIn = findViewById(R.id.llGoogleSignIn);
        btnPrivacyAndLegal = findViewById(R.id.btnPrivacyAndLegal);
        btnContact = findViewById(R.id.btnContact);
        btnShowConsentTool = findViewById(R.id.btnShowConsentTool);

        tvSettingsAppName.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsAppCopyright.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsUdidHash.setTypeface(Util.getDefaultFont(getContext()));
        tvSettingsTitle.setTypeface(Util.getDefaultFont(getContext()));
        txbGoogleSignInText.setTypeface(Util.getDefaultFont(getContext()));
        txbGoogleConnectTitleText.setTypeface(Util.getDefaultFont(getContext()));
        txbGoogleConnectSubtitleText.setTypeface(Util.getDefaultFont(getContext()));
        btnPrivacyAndLegal.setTypeface(Util.getDefaultFont(getContext()));
        btnContact.setTypeface(Util.getDefaultFont(getContext()));
        btnShowConsentTool.setTypeface(Util.getDefaultFont(getContext()));

        btnCloseSettingsView.setOnClickListener(this);
        tvSettingsAppName.setOnClickListener(this);
        // The ID hash text is filled in here, and tapping the app name toggles whether it is
        // visible.
        tvSettingsUdidHash.setText(O7Vessel.getUDIDHash());

        String appNameText = getContext().getResources().getString(R.string.application_name_string) + " " + O7Vessel.VERSION_NAME;
        tvSettingsAppName.setText(appNameText);
        btnPrivacyAndLegal.setOnClickListener(this);
        btnContact.setOnClickListener(this);

        // Setup sign in
        if (!GameCenterHelper.getRememberedSignInStatus()) {
            // The sign-in handler is attached only when the user is not already signed in;
            // otherwise the label shows the signed-in text and the button has no handler.
            btnGoogleSignIn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    signInSignOutClicked();
                    Util.playButtonClickSoundEffect(getContext());
                }
            });
        } else {
            txbGoogleSignInText.setText(getContext().getResources().getText(R.string.google_signed_in_text));
        }

        // Without a passed age gate, sign-in, the ad-tracking toggle and the consent button are
        // hidden. The consent block below checks the age gate again, so it cannot reveal them.
        if (!O7SDK.isAgeGatePassed()) {
            llGoogleSignIn.setVisibility(View.GONE);
            settingsItemIBA.setVisibility(View.GONE);
            btnShowConsentTool.setVisibility(View.GONE);
        }

        Util.setCopyrightTextWithLinksToTextView(getContext(), tvSettingsAppCopyright);

        // Setup IBA and consent tool menu item
        if (O7SDK.isGdprConsentRequired()) {
            // When consent is required, the consent tool takes the place of the ad-tracking
            // toggle; otherwise the toggle is shown and the consent button stays hidden.
            btnShowConsentTool.setVisibility(O7SDK.isAgeGatePassed() ? View.VISIBLE : View.GONE);
            settingsItemIBA.setVisibility(View.GONE);
        } else {
            btnShowConsentTool.setVisibility(View.GONE);
            settingsItemIBA.setVisibility(O7SDK.isAgeGatePassed() ? View.VISIBLE : View.GONE);

            // The toggle is inverted: checked means ad tracking is off. Example: with tracking
            // disabled the item starts checked, and tapping it unchecks it so the callback passes
            // true to enable tracking.
            if (!O7SDK.getAdTrackingEnabledStatus()) {
                settingsItemIBA.setOptionChecked();
            }

            settingsItemIBA.setSettingsCallback(new SettingsCheckItem.SettingsCheckItemCallback() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    O7SDK.setAdTrackingEnabledStatus(activity.getApplicationContext(), !isChecked);
                }
            });
        }
        // Registered in both branches; it only matters while the button is visible.
        btnShowConsentTool.setOnClickListener(this);

        // Setup push notification settings
        settingsItemPushNotifications.setVisibility(View.GONE);
        // The push toggle is hidden, but its state and callback are still set, so onEvent has a
        // current value to update.
        if (FunNetworks.getIsSubscribedToPush(activity)) {
            settingsItemPushNotifications.setOptionChecked();
        }
        settingsItemPushNotifications.setSettingsCallback(new SettingsCheckItem.SettingsCheckItemCallback() {
            @Override
            public void onCheckedChanged(final boolean isChecked) {
                // The click sound and the SDK subscribe or unsubscribe call run on the captured
                // activity's UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.playButtonClickSoundEffect(getContext());
                        if (isChecked) {
                            O7SDK.subscribeToPushNotifications(activity);
                        } else {
                            O7SDK.unsubscribeToPushNotifications(activity);
                        }
                    }
                });
            }
        });

        // Setup music and SFX settings
        if (getMusicEnabled()) {
            settingsItemMusic.setOptionChecked();
        }
        if (getSfxEnabled()) {
            settingsItemSFX.setOptionChecked();
        }
        // Callbacks are attached after the initial states are set, so the setOptionChecked calls
        // above do not write to preferences. Each later tap saves the new value under its key.
        settingsItemMusic.setSettingsCallback(new SettingsCheckItem.SettingsCheckItemCallback() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                saveSetting("vessel_music", isChecked);
            }
        });
        settingsItemSFX.setSettingsCallback(new SettingsCheckItem.SettingsCheckItemCallback() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                saveSetting("vessel_sfx", isChecked);
            }
        });
    }

    @SuppressLint("ApplySharedPref")
    private void saveSetting(String settingName, boolean isChecked) {
        // commit writes to storage before returning, unlike apply; the lint warning about this is
        // suppressed above.
        getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putBoolean(settingName, isChecked).commit();
    }

    /**
     * Reads through the current running activity, so one must exist. A missing key counts as
     * enabled, and the same "prefs" file as saveSetting is used, so the result reflects the last
     * toggle.
     */
    public static boolean getMusicEnabled() {
        Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
        return activity.getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getBoolean("vessel_music", true);
    }

    public static boolean getSfxEnabled() {
        Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
        return activity.getApplicationContext().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getBoolean("vessel_sfx", true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Util.resizeWindowOnStart(getWindow());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A dismissed settings dialog is not shown again, so it stops listening for push events.
        EventBus.getInstance().removeListener(-900, this);
        EventBus.getInstance().removeListener(-901, this);
    }

    @Override
    public void onBackPressed() {
        // Back and the close button both cancel the dialog and then notify O7Vessel that settings
        // closed.
        cancel();
        O7Vessel.alertSettingsClosed();
    }

    @Override
    public void onClick(View v) {
        // These are separate ifs, not else-ifs, and each compares the clicked view's ID with one
        // control.
        if (v.getId() == btnCloseSettingsView.getId()) {
            cancel();
            O7Vessel.alertSettingsClosed();
        }

        if (v.getId() == tvSettingsAppName.getId()) {
            // Each tap on the app name flips the ID hash between shown and gone.
            if (tvSettingsUdidHash.getVisibility() == View.GONE) {
                tvSettingsUdidHash.setVisibility(View.VISIBLE);
            } else {
                tvSettingsUdidHash.setVisibility(View.GONE);
            }
        }

        if (v.getId() == btnContact.getId()) {
            Util.navigateToUrl(getContext(), "https://vendor.example/contact/android");
            Util.playButtonClickSoundEffect(getContext());
        }

        if (v.getId() == btnPrivacyAndLegal.getId()) {
            PrivacyAndLegalDialog pvd = new PrivacyAndLegalDialog(getContext());
            // Privacy and legal opens as a separate dialog, and settings stays open beneath it.
            O7Vessel.showDialogImmersive(pvd);
            Util.playButtonClickSoundEffect(getContext());
        }

        if (v.getId() == btnShowConsentTool.getId()) {
            showConsentTool();
            Util.playButtonClickSoundEffect(getContext());
        }
    }

    private void signInSignOutClicked() {
        // Rechecks the remembered status, so a second tap after signing in does nothing.
        if (!GameCenterHelper.getRememberedSignInStatus()) {
            txbGoogleSignInText.setText(getContext().getResources().getText(R.string.google_signed_in_text));

            GameCenterHelper.rememberSignInStatus(true);
            // Sync state by creating it if non-existent
            if (UserState.getUserStateInternal() == null) {
                // A default user state is committed first when none exists, so the sync that
                // follows has a state to work with.
                O7Vessel.commitUserState(UserState.defaultUserState);
            }
            UserStateManager.syncUserState();
        }
    }

    private void showConsentTool() {
        GdprConsentIbaProvidersDialog dlg = new GdprConsentIbaProvidersDialog(getContext());
        // The consent dialog opens in settings mode with a close button, and an event is sent
        // before it is shown.
        dlg.setMode(ConsentFromSceneType.SETTINGS.getValue());
        dlg.enableCloseButton();

        O7SDK.addAndSendEvent("preferences-question", "data-protection", "manual", "settings", null, null, null, null, null, false);

        O7Vessel.showDialogImmersive(dlg);
    }

    @Override
    public void onEvent(int eventCode, Object data) {
        // These updates use setOptionChecked and setOptionUnchecked, which do not fire the item
        // callback, so a push event never triggers another subscribe or unsubscribe call.
        switch (eventCode) {
            case -900:
                Logger.debug("Push", "subscribed");
                settingsItemPushNotifications.setOptionChecked();
                break;
            case -901:
                Logger.debug("Push", "unsubscribed");
                settingsItemPushNotifications.setOptionUnchecked();
                break;

            default:
                break;
        }
    }
}
