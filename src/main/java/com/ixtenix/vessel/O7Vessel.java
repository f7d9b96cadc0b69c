/*
 * Connects the game to the ad, news, billing, consent, user-state and leaderboard services through
 * one eagerly created static instance. init registers that instance with the event bus, the SDK
 * and every ad unit, so results come back through the interface methods and onEvent and are passed
 * on to the registered O7VesselCallbacks. Static flags hold back work until the game has loaded
 * and the initial views are done: a queued interstitial, a queued restore dialog and a queued hide
 * of the remove-ads button. Paying status is stored in the "prefs" shared preferences and blocks
 * banners and interstitials. Callbacks should be set before init, and init must run before the
 * entry points that read mAppContext or the SDK.
 */
package com.ixtenix.vessel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ixtenix.ads.O7Ads;
import com.ixtenix.ads.interfaces.O7AdCallbacks;
import com.ixtenix.ads.interfaces.O7AdInfo;
import com.ixtenix.ads.interfaces.O7AdType;
import com.ixtenix.ads.interfaces.O7SoftCallbacks;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7sdk.O7CrossPromoControllerExtended;
import com.ixtenix.o7sdk.O7SDK;
import com.ixtenix.o7vessel.R;
import com.ixtenix.talkingfriends.ActivityCallbacks;
import com.ixtenix.talkingfriends.billing.PurchaseManager;
import com.ixtenix.talkingfriends.billing.PurchaseStateChangeData;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import junit.framework.Assert;

/**
 * One object implements all four listener interfaces, so event-bus, cross-promo and ad callbacks
 * all reach the same state and the same O7VesselCallbacks.
 */
public class O7Vessel implements EventListener, O7CrossPromoControllerExtended, O7AdCallbacks, O7SoftCallbacks {

    private static final String TAG = O7Vessel.class.getSimpleName();
    public static String VERSION_NAME;
    /**
     * Created when the class loads, so the fields below exist before init runs; init and the
     * static methods only fill or read this one instance.
     */
    private static O7Vessel mO7Vessel = new O7Vessel();
    /**
     * Stays empty unless init finds an IAP manager; then it becomes the package name plus
     * ".removeads", e.g. package com.example.game gives "com.example.game.removeads".
     */
    private static String IAP_REMOVE_ADS_ID = "";
    private SplashViewDialog splashViewDialog;
    /**
     * Records whether banners were last asked to show, so repeated showBanners or hideBanners
     * calls reach the ad unit only on a real change.
     */
    private static volatile boolean mBannersVisible = false;
    /**
     * Set by allInitialViewsCompletedWork; until then restore dialogs and hiding of the remove-ads
     * button are queued instead of done.
     */
    public static boolean mAllInitialViewsCompletedWork = false;
    /**
     * Holds the latest deferred restore request; a second request before the views complete
     * overwrites the first.
     */
    private static boolean mRestoreQueued = false;
    private static int mRestoreResponseCode;
    private static String mRestoreResponse;
    /**
     * Set when the remove-ads button must be hidden before the initial views are done;
     * allInitialViewsCompletedWork then hides it.
     */
    private static boolean mRemoveIapsQueued = false;
    /**
     * Held through weak references so the static instance does not keep the view or the context
     * reachable on its own.
     */
    private WeakReference<FrameLayout> bannerView;
    private WeakReference<Context> mAppContext;
    private O7VesselCallbacks mVesselCallbacks;
    /**
     * Makes onGameLoaded run its body once and stops showSplashView from opening a splash after
     * loading.
     */
    private boolean mGameLoaded = false;
    private boolean isPayingUser = false;
    /**
     * Set when an interstitial was wanted but not yet loaded; onAdLoadSuccess shows it as soon as
     * an interstitial loads.
     */
    private boolean interstitialShowQueued = false;
    /**
     * Pause and resume come from both activity lifecycle and the soft ad callbacks; this flag
     * makes each transition reach the game once.
     */
    private boolean mGameIsPaused = false;

    private O7Vessel() {

    }

    /**
     * The context is stored first because getIsPayingUser reads the preferences through it. The
     * remove-ads button is hidden here only if setVesselCallbacks already ran.
     */
    static void init(Activity activity) {

        Logger.debug(TAG, "init()");

        mO7Vessel.mAppContext = new WeakReference<Context>(activity.getApplicationContext());
        mO7Vessel.isPayingUser = mO7Vessel.getIsPayingUser();
        if (mO7Vessel.isPayingUser && mO7Vessel.mVesselCallbacks != null) {
            mO7Vessel.mVesselCallbacks.hideRemoveAdsIAPButton();
        }

        // configuration, billing and game save events
        EventBus.getInstance().addListener(-1100, mO7Vessel);
        EventBus.getInstance().addListener(-1101, mO7Vessel);
        EventBus.getInstance().addListener(-200, mO7Vessel);
        EventBus.getInstance().addListener(-202, mO7Vessel);
        EventBus.getInstance().addListener(-1200, mO7Vessel);

        // Written with commit on every init, so the flag is on disk before the SDK is created
        // below.
        activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("first_grid_downloaded", true).commit();

        O7SDK.setEnableLogs(true);

        //start o7 talking app sdk
        String appNameCompact = activity.getResources().getString(R.string.app_name_compact);
        // An empty app_name_compact resource selects the two-argument SDK start.
        if (!appNameCompact.isEmpty()) {
            O7SDK.onCreate(activity, mO7Vessel, appNameCompact);
        } else {
            O7SDK.onCreate(activity, mO7Vessel);
        }

        O7Ads.getBanners().setCallback(mO7Vessel);


        O7Ads.getInterstitials().setCallback(mO7Vessel);

        O7Ads.getRewardedVideos().setCallback(mO7Vessel);
        O7Ads.getInterstitials().setSoftCallback(mO7Vessel);
        O7Ads.getRewardedVideos().setSoftCallback(mO7Vessel);

        // Without an IAP manager the remove-ads id stays empty, so retrieveIapPrices later reports
        // ":null" and purchase events never match it.
        if (O7SDK.getIapManager() != null) {
            IAP_REMOVE_ADS_ID = activity.getApplicationContext().getPackageName() + ".removeads";
            // Checks billing support for a single-item list holding only the remove-ads id.
            O7SDK.getIapManager().checkBillingSupported(new ArrayList<String>() {{
                add(IAP_REMOVE_ADS_ID);
            }});
        }

        // The helper is created before the sign-in check below; with delayed sign-in configured,
        // the first sign-in happens later in commitUserState or showLeaderboard.
        GameCenterHelper.onCreate();

        //sign in right away unless sign-in is delayed
        if (!activity.getResources().getBoolean(R.bool.game_center_delayed_signin) && !GameCenterHelper.isSignedIn()) {
            GameCenterHelper.signIn();
        }
    }


    /**
     * Returns the cached flag, loaded from preferences in init and set by disableAds, without
     * reading preferences again.
     */
    public static boolean getIsPayingUserLocal() {
        return mO7Vessel.isPayingUser;
    }

    private static void checkVesselInitialized() {

        Assert.assertNotNull("Must call O7Vessel.init()", mO7Vessel);
    }

    /**
     * Must run before showBanners, which asserts that this reference was set.
     */
    static void setBannerPlaceholder(FrameLayout bannerPlacehodler) {

        mO7Vessel.bannerView = new WeakReference<FrameLayout>(bannerPlacehodler);
    }

    /**
     * Cancelling on an outside touch is turned off, and the window is made not focusable before
     * show while the decor view gets the immersive-sticky flags, so the navigation bar stays
     * hidden and the screen stays on while the dialog is up.
     */
    static void showDialogImmersive(Dialog dialog) {

        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        dialog.show();
    }


    /**
     * Drains both queues. onGameLoaded calls this itself only when neither the age gate nor the
     * consent dialog is shown; otherwise queued work waits until this public method is called.
     */
    public static void allInitialViewsCompletedWork() {

        Logger.debug(TAG, "All initial views are now complete.");

        mAllInitialViewsCompletedWork = true;
        if (mRestoreQueued) {
            openUserStateRestoreDialogInternal(mRestoreResponseCode, mRestoreResponse);
        }
        if (mRemoveIapsQueued) {
            callHideRemoveAdsIAPButton();
        }
    }

    /**
     * Banner ads should now be shown.
     */

    public static void showBanners(Activity activity) {

        checkVesselInitialized();

        // A paying user returns before the flag is set, so banners stay marked hidden and each
        // later call checks payment again.
        if (!mBannersVisible) {
            if (mO7Vessel.isPayingUser) {
                Logger.debug(TAG, "User is a paying user, will not show banner ad.");
                return;
            }
            Assert.assertNotNull("Banner placeholder was not initialized. Calling showBanners() too quickly?",
                    mO7Vessel.bannerView);
            // The placeholder is read through the weak reference at show time, so a layout that
            // was set earlier must still be alive.
            O7Ads.getBanners().show(activity, mO7Vessel.bannerView.get());
            mBannersVisible = true;
        }
    }

    /**
     * Banner ads should now be hidden.
     */

    public static void hideBanners() {

        checkVesselInitialized();

        if (mBannersVisible) {
            O7Ads.getBanners().hide();
            mBannersVisible = false;
        }
    }

    /**
     * The SDK is told first, then the game is resumed only if it was paused.
     */
    static void onResume(Activity activity) {

        O7SDK.onResume(activity);

        mO7Vessel.propagateResume();
    }

    static void onPause(Activity activity) {

        O7SDK.onPause(activity);

        mO7Vessel.propagatePause();
    }

    /**
     * An ad SDK soft pause shares the same path as onPause: e.g. onPause then softPause gives one
     * pauseGame, and softResume then onResume gives one resumeGame.
     */
    @Override
    public void softPause(O7AdInfo o7AdInfo) {
        mO7Vessel.propagatePause();
    }

    @Override
    public void softResume(O7AdInfo o7AdInfo) {
        mO7Vessel.propagateResume();
    }

    /**
     * The flag is set even when no callbacks are registered, so a pause that happened then is not
     * delivered later.
     */
    private void propagatePause() {
        if (!mGameIsPaused) {
            if (mO7Vessel.mVesselCallbacks != null) {
                mO7Vessel.mVesselCallbacks.pauseGame();
            }

            mGameIsPaused = true;
        }
    }

    private void propagateResume() {
        if (mGameIsPaused) {
            if (mO7Vessel.mVesselCallbacks != null) {
                mO7Vessel.mVesselCallbacks.resumeGame();
            }

            mGameIsPaused = false;
        }
    }

    public static void showNoInternetConnectionDialog(Activity activity) {

        showDialogImmersive(new NoInternetConnectionDialog(activity));
    }


    /**
     * Must run on the UI thread; offline it shows the no-connection dialog instead of asking the
     * SDK for news.
     */
    public static void startShowingManualNews(Activity activity) {

        checkVesselInitialized();

        com.ixtenix.funnetworks.util.Util.ensureUiThread();

        if (com.ixtenix.funnetworks.util.Util.isOnline(activity)) {
            O7SDK.showManualNews();
        } else {
            showNoInternetConnectionDialog(activity);
        }
    }

    /**
     * Connectivity is checked against the activity currently in front.
     */
    public static void performRemoveAdsIap() {

        Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();
        if (com.ixtenix.funnetworks.util.Util.isOnline(activity)) {
            // Without an IAP manager, or when billing is unavailable, nothing happens and the user
            // is not told.
            if (O7SDK.getIapManager() != null && O7SDK.getIapManager().isBillingAvailable()) {
                O7SDK.getIapManager().buy(IAP_REMOVE_ADS_ID);
            }
        } else {
            //no connection, tell the user
            showNoInternetConnectionDialog(activity);
        }
    }

    /**
     * Only the PURCHASED state for the remove-ads id turns ads off; other items and other states
     * are ignored here.
     */
    private void billingPurchaseStateChange(PurchaseStateChangeData data) {

        if (data.getPurchaseState() == PurchaseManager.PurchaseState.PURCHASED) {
            if (data.getItemId().equals(IAP_REMOVE_ADS_ID)) {
                disableAds();
            }
        }
    }

    /**
     * Hides the banner, sets the cached flag, hides the remove-ads button (queued if views are not
     * done) and persists the flag so the next init starts as a paying user.
     */
    private void disableAds() {

        O7Ads.getBanners().hide();

        isPayingUser = true;
        if (mO7Vessel.isPayingUser && mO7Vessel.mVesselCallbacks != null) {
            callHideRemoveAdsIAPButton();
        }

        mO7Vessel.mAppContext.get().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("vessel_is_paying_user", true).commit();
    }


    /**
     * Reads the persisted flag, false when it was never written.
     */
    private boolean getIsPayingUser() {

        boolean isPayingUser = mO7Vessel.mAppContext.get().getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getBoolean("vessel_is_paying_user", false);

        return isPayingUser;
    }

    static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

        O7SDK.onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public boolean onAutoNewsResetOnStart() {

        return true;
    }

    /**
     * Ids -1100 and -1101 report configuration state true and false, -202 carries purchase data;
     * any other id, including others that init registers, falls through with no action.
     */
    @SuppressWarnings("incomplete-switch")
    @Override
    public void onEvent(int eventId, Object data) {

        switch (eventId) {
            case -1101:
                if (mO7Vessel.mVesselCallbacks != null) {
                    mO7Vessel.mVesselCallbacks.onConfigurationStateChanged(false);
                }
                break;
            case -1100:
                if (mO7Vessel.mVesselCallbacks != null) {
                    mO7Vessel.mVesselCallbacks.onConfigurationStateChanged(true);
                }
                break;

            case -202:
                mO7Vessel.billingPurchaseStateChange((PurchaseStateChangeData) data);
                break;
        }

    }

    @Override
    public void onAutoNewsReady(boolean topOfTheStack) {

        Logger.debug(TAG, "onAutoNewsReady(): " + topOfTheStack);
    }

    /**
     * The manual-news button image path is passed on whatever isReady says.
     */
    @Override
    public void onManualNewsReady(boolean isReady) {

        Logger.debug(TAG, "onManualNewsReady()");

        String imagePath = O7SDK.getManualNewsButtonPath();

        if (mVesselCallbacks != null) {
            mVesselCallbacks.onManualNewsReady(imagePath);
        }
    }

    @Override
    public void onAutoNewsClosed() {

        Logger.debug(TAG, "onAutoNewsClosed()");
        if (mO7Vessel.mVesselCallbacks != null) {
            mO7Vessel.mVesselCallbacks.onAutomaticNewsClosed();
        }
    }

    @Override
    public void onManualNewsClosed() {

        Logger.debug(TAG, "onManualNewsClosed()");
        if (mO7Vessel.mVesselCallbacks != null) {
            mO7Vessel.mVesselCallbacks.onManualNewsClosed();
        }
    }

    @Override
    public void onAdShowSuccess(O7AdInfo o7AdInfo) {
        Logger.debug(TAG, "onAdShowSuccess()");
    }

    /**
     * A failed show is reported to the game as a closed full-page advert with first argument true
     * and no reward, whatever the ad type; checkIfInterstitialWillBeShown also ends here.
     */
    @Override
    public void onAdShowFail(O7AdType o7AdType) {
        Logger.debug(TAG, "onAdShowFail()");
        if (mO7Vessel.mVesselCallbacks != null) {
            mO7Vessel.mVesselCallbacks.onFullpageAdvertClosed(true, false);
        }

    }

    @Override
    public void onAdLoadSuccess(O7AdInfo o7AdInfo) {
        Logger.debug(TAG, "onAdLoadSuccess()");

        // Rewarded loads tell the game a video is available; an interstitial load with a queued
        // request shows it now, e.g. after showNewsOrInterstitial found nothing loaded.
        if (o7AdInfo.getAdType() == O7AdType.REWARDED) {
            if (mO7Vessel.mVesselCallbacks != null) {
                mO7Vessel.mVesselCallbacks.onRewardedVideoStateChanged(true);
            }
        }

        if (o7AdInfo.getAdType() == O7AdType.INTERSTITIAL && mO7Vessel.interstitialShowQueued) {
            startShowingInterstitial();
        }
    }

    @Override
    public void onAdLoadFail(O7AdType o7AdType) {

        Logger.debug(TAG, "onAdLoadFail()");
        // Only rewarded failures are reported; a failed interstitial load leaves a queued show
        // waiting for a later load.
        if (o7AdType == O7AdType.REWARDED) {
            if (mO7Vessel.mVesselCallbacks != null) {
                mO7Vessel.mVesselCallbacks.onRewardedVideoStateChanged(false);
            }
        }
    }

    @Override
    public void onAdClosed(O7AdInfo o7AdInfo, boolean reward) {

        Logger.debug(TAG, "onAdClosed()");
        if (mO7Vessel.mVesselCallbacks != null) {
            // The first argument is true only for rewarded ads, and the reward flag comes from the
            // ad SDK.
            mO7Vessel.mVesselCallbacks.onFullpageAdvertClosed(o7AdInfo.getAdType() == O7AdType.REWARDED, reward);
        }
    }

    @Override
    public void onAdClicked(O7AdInfo o7AdInfo) {

        Logger.debug(TAG, "onAdClicked()");
    }


    public static void setVesselCallbacks(O7VesselCallbacks callbacks) {

        // UserStateManager gets the same callbacks, so both use one receiver.
        mO7Vessel.mVesselCallbacks = callbacks;

        UserStateManager.setCallbacks(callbacks);
    }

    public static String getUDIDHash() {
        return O7SDK.getUDIDHash(ActivityTracker.getInstance().getCurrentRunningActivity());

    }

    /**
     * Called when the game GUI has initialized or loading is completed.
     */

    @UiThread
    public static void onGameLoaded() {

        // The flag is set before any other work, so later calls return at once even if this call
        // fails partway through.
        if (mO7Vessel.mGameLoaded) {
            return;
        }

        mO7Vessel.mGameLoaded = true;

        checkVesselInitialized();

        com.ixtenix.funnetworks.util.Util.ensureUiThread();

        Activity activity = ActivityTracker.getInstance()
                .getCurrentRunningActivity();


        // Banners are requested before any dialog, and are skipped for paying users.
        showBanners(activity);

        // check if consent / age gate are needed
        int gdprConsentMode = O7SDK.mustShowGdprConsent();
        // The age gate takes priority over consent. Consent mode 1 is logged as "initial" and any
        // other positive mode, e.g. 2, as "updated"; only the case with neither dialog goes
        // straight to news or an interstitial and completes the initial views.
        if (O7SDK.mustShowAgeGate(activity) > 0) {
            AgeGateDialog agd = new AgeGateDialog(activity);
            O7SDK.addEvent("sharing-question", "app-features",
                    null, null, null, null, null, null, null, false);
            showDialogImmersive(agd);
        } else if (gdprConsentMode > 0) {
            GdprConsentInitialDialog dlg = new GdprConsentInitialDialog(activity);
            dlg.setMode(gdprConsentMode);
            O7SDK.addAndSendEvent("consent-question", "data-protection", "auto",
                    gdprConsentMode == 1 ? "initial" : "updated", null, null,
                    null, null, null, false);
            showDialogImmersive(dlg);
        } else {
            // show auto news or interstitial
            mO7Vessel.showNewsOrInterstitialInternal();
            allInitialViewsCompletedWork();
        }

        // hide splash on delay
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityTracker.getInstance().getCurrentRunningActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideSplashView();
                    }
                });
            }
        }, 20);
    }

    public static void showNewsOrInterstitial() {
        mO7Vessel.showNewsOrInterstitialInternal();
    }

    /**
     * Auto news wins over an interstitial; otherwise a non-paying user sees a loaded interstitial
     * now or gets one queued for onAdLoadSuccess.
     */
    private void showNewsOrInterstitialInternal() {
        Logger.debug("onAutoNewsReady", "ready=" + O7SDK.isAutoNewsReady());
        if (O7SDK.isAutoNewsReady()) {
            O7SDK.showAutoNews();
        } else {
            if (mO7Vessel.isPayingUser) {
                Logger.debug(TAG, "User is a paying user, will not show interstitial.");
            } else {
                if (!isInterstitialLoaded()) {
                    mO7Vessel.interstitialShowQueued = true;
                } else {
                    startShowingInterstitial();
                }
            }
        }
    }

    /**
     * Null or empty text and a splash that is missing or not showing leave the tip unchanged.
     */
    public static void setSplashViewTipText(String text) {

        checkVesselInitialized();

        com.ixtenix.funnetworks.util.Util.ensureUiThread();

        if (mO7Vessel.splashViewDialog != null && mO7Vessel.splashViewDialog.isShowing()) {

            if (text != null && !text.isEmpty()) {
                mO7Vessel.splashViewDialog.setSplashTip(text);
            }
        }
    }

    @UiThread
    public static void setSplashViewProgress(int progress) {

        checkVesselInitialized();

        com.ixtenix.funnetworks.util.Util.ensureUiThread();

        // ignore progresses outside 1..100 from game
        if (progress < 1 || progress > 100 || mO7Vessel.splashViewDialog == null) return;

        mO7Vessel.splashViewDialog.setSplashProgress(progress);
    }

    @UiThread
    static void showSplashView() {

        checkVesselInitialized();

        com.ixtenix.funnetworks.util.Util.ensureUiThread();

        Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();

        //show splash view here
        if (!mO7Vessel.mGameLoaded) {
            mO7Vessel.splashViewDialog = new SplashViewDialog(activity);

            showDialogImmersive(mO7Vessel.splashViewDialog);
        }
    }

    @UiThread
    static void showSplashView(boolean showVideo, SplashViewDialog.SplashViewCallbacks callbacks) {

        com.ixtenix.funnetworks.util.Util.ensureUiThread();

        Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();

        //show splash view here
        if (mO7Vessel != null) {
            if (!mO7Vessel.mGameLoaded) {
                // Callbacks and the video flag are set before the dialog is shown, so the dialog
                // has them from its first frame.
                mO7Vessel.splashViewDialog = new SplashViewDialog(activity);
                mO7Vessel.splashViewDialog.registerCallbacks(callbacks);
                mO7Vessel.splashViewDialog.setShowVideo(showVideo);

                showDialogImmersive(mO7Vessel.splashViewDialog);
            }
        } else {
            mO7Vessel.splashViewDialog = new SplashViewDialog(activity);
            mO7Vessel.splashViewDialog.registerCallbacks(callbacks);
            mO7Vessel.splashViewDialog.setShowVideo(showVideo);

            showDialogImmersive(mO7Vessel.splashViewDialog);
        }
    }

    @UiThread
    private static void hideSplashView() {

        checkVesselInitialized();

        com.ixtenix.funnetworks.util.Util.ensureUiThread();

        // Cancels only a splash that is still showing, so the delayed hide from onGameLoaded is
        // harmless if it was already closed.
        if (mO7Vessel.splashViewDialog != null && mO7Vessel.splashViewDialog.isShowing()) {
            mO7Vessel.splashViewDialog.cancel();
        }
    }

    @UiThread
    public static void startLoadingRewardedVideo() {

        checkVesselInitialized();

        com.ixtenix.funnetworks.util.Util.ensureUiThread();

        // Loading results come back through onAdLoadSuccess or onAdLoadFail as rewarded state
        // changes.
        O7Ads.getRewardedVideos().fetch(ActivityTracker.getInstance().getCurrentRunningActivity());
    }

    public static boolean isRewardedVideoLoaded() {
        return O7SDK.getRewardedVideos().isLoaded();
    }

    @UiThread
    public static void startShowingRewardedVideo() {

        checkVesselInitialized();

        com.ixtenix.funnetworks.util.Util.ensureUiThread();
        // The watchdog starts before show so it sees the ad's activity start.
        checkIfInterstitialWillBeShown(O7AdType.REWARDED);
        O7Ads.getRewardedVideos().show(ActivityTracker.getInstance().getCurrentRunningActivity());
    }

    public static boolean isInterstitialLoaded() {

        return O7SDK.getInterstitials().isLoaded();
    }

    @UiThread
    public static void startShowingInterstitial() {

        checkVesselInitialized();

        com.ixtenix.funnetworks.util.Util.ensureUiThread();

        if (mO7Vessel.isPayingUser) {
            Logger.debug(TAG, "User is a paying user, will not show interstitial.");
            return;
        }

        // The queue is cleared before showing so a later interstitial load does not show a second
        // one.
        mO7Vessel.interstitialShowQueued = false;
        O7SDK.showInterstitial("*", "*");
    }

    /**
     * Starts showing Rate This App dialog.
     */
    @UiThread
    public static void startShowingRateThisApp() {

        // The dialog opens only while "RateThisAppShown" is false in preferences; this class never
        // writes that key. Its confirm action opens the store rating for the captured activity.
        final Activity fActivity = ActivityTracker.getInstance().getCurrentRunningActivity();
        if (!fActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getBoolean("RateThisAppShown", false)) {
            showDialogImmersive(new RateThisAppDialog(fActivity, new Runnable() {

                @Override
                public void run() {

                    O7SDK.openRateThisApp(fActivity);
                }
            }));
        }
    }


    /**
     * Commit the user state to the vessel.
     *
     * @param userState - the user state.
     */
    public static void commitUserState(String userState) {

        // The state is stored first; sign-in below does not affect it.
        UserState.setUserStateAndAddCommonParams(userState);

        final Activity fActivity = ActivityTracker.getInstance().getCurrentRunningActivity();

        // First-time sign-in needs delayed sign-in configured, no earlier request and no age gate;
        // the request flag is committed before signing in, so this runs at most once even if
        // sign-in does not finish.
        if (fActivity.getResources().getBoolean(R.bool.game_center_delayed_signin)
                && !fActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("vessel_gplay_login_requested", false)
                && O7SDK.mustShowAgeGate(fActivity) == 0) {
            //first time connect with play games services
            fActivity.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("vessel_gplay_login_requested", true)
                    .commit();
            if (!GameCenterHelper.isSignedIn()) {
                GameCenterHelper.signIn();
            }
        }
    }

    /**
     * Read the user's state corresponding to the application.
     *
     * @return The user state.
     */
    public static String readUserState() {

        return UserState.getUserStateWithoutCommonParams();
    }

    public static void syncUserState() {
        UserStateManager.syncUserState();
    }

    public static void showSettingsScreen() {

        final Activity fActivity = ActivityTracker.getInstance().getCurrentRunningActivity();
        SettingsViewDialog svd = new SettingsViewDialog(fActivity);
        showDialogImmersive(svd);
    }

    public static void openFacebookPage() {

        Util.navigateToUrl(ActivityTracker.getInstance().getCurrentRunningActivity(),
                "https://www.facebook.com/example-page/");
    }

    public static void showLeaderboard(String leaderboardId) {
        // Marking the request here stops commitUserState from starting its own first-time sign-in
        // afterwards.
        GameCenterHelper.openLeaderboardAndPossiblySignIn(leaderboardId);

        ActivityTracker.getInstance().getCurrentRunningActivity()
                .getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("vessel_gplay_login_requested", true)
                .commit();
    }

    public static void submitLeaderboardScore(String leaderboardId, long score) {
        // Scores submitted while signed out are dropped, not stored.
        if (GameCenterHelper.isSignedIn()) {
            GameCenterHelper.submitLeaderboardScore(leaderboardId, score);
        }
    }

    public static boolean showPrivo() {

        return O7SDK.showPrivo();
    }

    public static boolean showEprivacy() {

        return O7SDK.showEprivacy();
    }

    public static String getPrivacyURL(boolean forceDefault) {

        return O7SDK.getPrivacyURL(forceDefault);
    }


    public static void retrieveIapPrices() {

        // A missing IAP manager gives a null price, formatted below as the text "null".
        String removeAdsIapPrice = O7SDK.getIapManager() != null ? O7SDK.getIapManager().getPrice(IAP_REMOVE_ADS_ID) : null;
        if (mO7Vessel.mVesselCallbacks != null) {
            // Format is "<id>:<price>". A null price (also when there is no IAP manager) becomes
            // the text "null" by string concatenation.
            mO7Vessel.mVesselCallbacks.onIapPricesRetrieved(IAP_REMOVE_ADS_ID + ":" + removeAdsIapPrice);
        }
    }

    /**
     * Passes the closing of the settings screen on to the game, if callbacks are registered.
     */
    protected static void alertSettingsClosed() {

        if (mO7Vessel.mVesselCallbacks != null) {
            mO7Vessel.mVesselCallbacks.onSettingsMenuClosed();
        }
    }

    public static void openUserStateRestoreDialog(int responseCode, String restoreResponse) {
        // Before the initial views are done, only the latest request is kept and shown by
        // allInitialViewsCompletedWork.
        if (mAllInitialViewsCompletedWork) {
            openUserStateRestoreDialogInternal(responseCode, restoreResponse);
        } else {
            mRestoreQueued = true;
            mRestoreResponseCode = responseCode;
            mRestoreResponse = restoreResponse;
        }
    }

    private static void openUserStateRestoreDialogInternal(final int responseCode, final String restoreResponse) {
        // The queue is cleared first, so allInitialViewsCompletedWork does not open the same
        // dialog twice.
        mRestoreQueued = false;
        mRestoreResponseCode = 0;
        mRestoreResponse = null;

        final Activity activity = ActivityTracker.getInstance().getCurrentRunningActivity();

        // The dialog is shown 50 ms after posting to the UI thread. It is posted to the activity
        // current at that time but built with the activity captured above.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityTracker.getInstance().getCurrentRunningActivity()
                                .runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //show restore state dialog here
                                        RestoreStateDialog rsd = new RestoreStateDialog(activity);
                                        rsd.setResponseCode(responseCode);
                                        rsd.setRestoreResponse(restoreResponse);
                                        showDialogImmersive(rsd);
                                    }
                                });
                    }
                }, 50);
            }
        });
    }

    private static void callHideRemoveAdsIAPButton() {
        // Without completed initial views the hide is only queued; allInitialViewsCompletedWork
        // performs it later.
        if (mAllInitialViewsCompletedWork) {
            mO7Vessel.mVesselCallbacks.hideRemoveAdsIAPButton();
            mRemoveIapsQueued = false;
        } else {
            mRemoveIapsQueued = true;
        }
    }

    /**
     * Watches for a new activity starting during the 3000 ms after a show request; if none
     * started, the show is treated as failed and onAdShowFail runs on the UI thread. E.g. a video
     * opening its own activity within 3 s reports nothing.
     */
    private static void checkIfInterstitialWillBeShown(final O7AdType o7AdType) {

        final ActivityCallbacks activityCallbacks = ActivityCallbacks.create();
        ActivityCallbacks.register(ActivityTracker.getInstance().getCurrentRunningActivity(), activityCallbacks);
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Unregistering uses the activity current after the delay, which is not always the
                // one registered above.
                ActivityCallbacks.unregister(ActivityTracker.getInstance().getCurrentRunningActivity(), activityCallbacks);
                boolean isNewActivityStarted = activityCallbacks.isNewActivityStarted();
                Logger.debug("ActivityCallbacks", "Interstitial/Video was shown: " + isNewActivityStarted);
                if (!isNewActivityStarted) {
                    ActivityTracker.getInstance().getCurrentRunningActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mO7Vessel.onAdShowFail(o7AdType);
                        }
                    });
                }
            }
        }, 3000L);
    }
}
