/*
 * Hosts the Unity player and connects it with the O7Vessel layer. onCreate builds the player, adds
 * its view to the layout and pauses it. The first onResume schedules initializeVessel, which shows
 * the splash dialog (its startLoading resumes the player), initializes O7Vessel and registers this
 * activity for its callbacks. After that, O7Vessel events are sent to the engine as
 * "NativeInterface" messages through EngineMessageQueue. Methods marked EngineCallback are called
 * by the engine, and most of them post onto the UI thread before calling O7Vessel. Shared fields
 * link the two directions: a manual news path held until the game reports loaded, and flags for an
 * open settings screen and a rewarded video in progress.
 */
package com.ixtenix.vessel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixtenix.BuildConfig;
import com.ixtenix.R;
import com.ixtenix.funnetworks.AppConfig;
import com.ixtenix.funnetworks.exceptions.EngineException;
import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7sdk.O7Application;
import com.ixtenix.o7sdk.O7SDK;
import com.unity3d.player.UnityPlayer;

public class StartupActivity extends Activity implements O7VesselCallbacks {

    protected UnityPlayer mUnityPlayer;
    /**
     * Set by onGameLoaded; until then onManualNewsReady stores the path instead of sending it.
     */
    private boolean mGameLoaded = false;
    /**
     * Holds at most one pending path; a second arrival before the game loads replaces the first.
     */
    private String mManualNewsPath = null;
    /**
     * Set in showSettings and cleared in onSettingsMenuClosed; while it is set,
     * showRateThisAppMaybe does nothing.
     */
    private boolean mSettingsShowing = false;
    /**
     * Set when this activity starts a rewarded video. A close event is forwarded only while it is
     * set, and forwarding clears it, so each showing is reported once.
     */
    private boolean mRewardedVideoShowing = false;
    /**
     * Guards the O7Vessel pause and resume forwarding until initializeVessel has run.
     */
    private boolean _vesselInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        long t_start = System.currentTimeMillis();
        super.onCreate(savedInstanceState);

        enableImmersiveMode();

        // Reapplies immersive mode whenever system UI visibility changes, such as when the bars
        // reappear after a swipe.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        enableImmersiveMode();
                    }
                });
        try {
            mUnityPlayer = new UnityPlayer(this);
        } catch (Throwable t) {
            throw new RuntimeException("Could not create the engine player", t);
        }

        // An absent hide_status_bar setting counts as true, so the window goes fullscreen by
        // default.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        setContentView(R.layout.main);

        getWindow().takeSurface(null);

        ViewStub stub = findViewById(R.id.sceneViewStub);
        stub.inflate();

        final RelativeLayout unityPlaceHolder = findViewById(R.id.unityPlaceholder);
        unityPlaceHolder.addView(mUnityPlayer.getView());

        mUnityPlayer.requestFocus();

        // keep Unity paused until the splash view starts loading
        mUnityPlayer.pause();

        Logger.debug("TIMING", "startup time ms: " + (System.currentTimeMillis()-t_start));

        Button btnDebugMenu = findViewById(R.id.btnDebugMenu);
        // Only builds where AppConfig.RC is false make the debug button visible here; its click
        // listener is attached in all builds.
        if (!AppConfig.RC) {
            btnDebugMenu.setVisibility(View.VISIBLE);
        }
        btnDebugMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                StartupActivity.showAdsDebugMenu();

            }
        });

        Logger.debug("VesselSDK", "Fresh app start!");
    }

    private void initializeVessel() {

        // The callback resumes the player, which ends the pause set in onCreate.
        O7Vessel.showSplashView(true, new SplashViewDialog.SplashViewCallbacks() {

            @Override
            public void startLoading() {
                mUnityPlayer.resume();
            }
        });

        FrameLayout bannerFrameLayout = findViewById(R.id.main_banner_view);

        O7Vessel.init(StartupActivity.this);

        O7Vessel.setVesselCallbacks(StartupActivity.this);
        O7Vessel.setBannerPlaceholder(bannerFrameLayout);

        // Called directly because this activity's own onResume ran before the flag was set and so
        // skipped O7Vessel.onResume.
        O7Vessel.onResume(StartupActivity.this);
        O7Vessel.VERSION_NAME = BuildConfig.VERSION_NAME;
        // Set only after the O7Vessel setup calls above, so onPause and onResume start forwarding
        // from here on.
        _vesselInitialized = true;

        O7Vessel.startLoadingRewardedVideo();
        StartupApplication.getTopExceptionHandler().checkAndShowStackTrace(ActivityTracker.getInstance().getCurrentRunningActivity());
    }

    @Override
    protected void onDestroy() {
        Logger.debug("");

        // The player is shut down before the activity's own teardown.
        mUnityPlayer.quit();
        Logger.debug("mUnityPlayer quit");
        super.onDestroy();
    }

    // Pass multiple-key events straight to UnityPlayer
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.debug("KeyEvent = " + event);
        // Only ACTION_MULTIPLE key events go to the player here; all others take normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.debug("hasFocus = " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events go straight to the player, and the player's return value decides whether
        // they count as handled.
        return mUnityPlayer.injectEvent(event);
    }
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    protected void enableImmersiveMode() {
        // Below API 19 this does nothing, and the window keeps its flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            com.ixtenix.funnetworks.util.Util.enableImmersiveMode(this);
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (_vesselInitialized) {
            O7Vessel.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (_vesselInitialized) {
            O7Vessel.onResume(this);
            O7Vessel.startLoadingRewardedVideo();
        } else {
            // On an early resume, initializeVessel runs 10 ms later on the UI thread instead of
            // inside this call.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initializeVessel();
                        }
                    });
                }
            }, 10);

        }

        enableImmersiveMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        O7Vessel.onActivityResult(this, requestCode, resultCode, data);
    }

    public static void showAdsDebugMenu() {
        // Starts the Preferences screen from UnityPlayer.currentActivity rather than this
        // instance, which lets the static method be called without an activity reference.
        Intent preferenceActivity = new Intent(UnityPlayer.currentActivity, Preferences.class);
        UnityPlayer.currentActivity.startActivity(preferenceActivity);
    }

    // VESSEL callbacks
    @Override
    public void onRewardedVideoStateChanged(boolean videoLoaded) {
        // Each O7Vessel event becomes a message to the engine's "NativeInterface" target; booleans
        // are sent as "true" or "false".
        EngineMessageQueue.sendMessage("NativeInterface", "_OnRewardedVideoStateChanged", Boolean.toString(videoLoaded));
    }

    @Override
    public void onConfigurationStateChanged(boolean configurationAvailable) {
        EngineMessageQueue.sendMessage("NativeInterface", "_OnConfigurationStateChanged", Boolean.toString(configurationAvailable));
    }

    @Override
    public void onManualNewsClosed() {
        EngineMessageQueue.sendMessage("NativeInterface", "_OnManualNewsClosed", "");
    }

    @Override
    public void onAutomaticNewsClosed() {
        EngineMessageQueue.sendMessage("NativeInterface", "_OnAutomaticNewsClosed", "");
    }

    @Override
    public void onFullpageAdvertClosed(boolean isRewardedVideo, boolean shouldGiveReward) {
        // Interstitial closes stop here. For a rewarded video with a reward, the payload is
        // "isRewardedVideo:true;shouldGiveReward:true".
        if (!isRewardedVideo) {
            Logger.debug("VesselSDK", "onFullpageAdvertClosed -> will not forward, as we are not forwarding this for interstitials to Unity.");
            return;
        } else {
            Logger.debug("VesselSDK", "onFullpageAdvertClosed -> isRewardedVideo:" + Boolean.toString(isRewardedVideo) + ";shouldGiveReward:" + Boolean.toString(shouldGiveReward));
            if (mRewardedVideoShowing){
                EngineMessageQueue.sendMessage("NativeInterface", "_OnFullpageAdvertClosed", "isRewardedVideo:" + Boolean.toString(isRewardedVideo) + ";shouldGiveReward:" + Boolean.toString(shouldGiveReward));
                mRewardedVideoShowing = false;
            }
        }
    }

    @Override
    public void onUserStateSynced() {
        // Sends the user state with common parameters left out, as built by UserState.
        EngineMessageQueue.sendMessage("NativeInterface", "_OnUserStateSynced", UserState.getUserStateWithoutCommonParams());
    }

    @Override
    public void onSettingsMenuClosed() {
        mSettingsShowing = false;
        EngineMessageQueue.sendMessage("NativeInterface", "_OnSettingsMenuClosed", "");
    }

    @Override
    public void onManualNewsReady(String localPath) {
        // News that arrives before the game has loaded is kept and sent from onGameLoaded.
        if (!mGameLoaded) {
            mManualNewsPath = localPath;
        } else {
            EngineMessageQueue.sendMessage("NativeInterface", "_OnManualNewsReady", localPath);
        }
    }

    @Override
    public void hideRemoveAdsIAPButton() {
        EngineMessageQueue.sendMessage("NativeInterface", "_HideRemoveAdsIAPButton", "");
    }

    @Override
    public void onIapPricesRetrieved(String iapPrices) {
        EngineMessageQueue.sendMessage("NativeInterface", "_OnIapPricesRetrieved", iapPrices);
    }

    @Override
    public void pauseGame() {
        // The player is paused and EngineMessageQueue is told, so it knows the engine is paused.
        mUnityPlayer.pause();
        EngineMessageQueue.enginePaused();
    }

    @Override
    public void resumeGame() {
        // Mirrors pauseGame: resumes the player, then tells EngineMessageQueue the engine is
        // running.
        mUnityPlayer.resume();
        EngineMessageQueue.engineResumed();
    }


    // C# callbacks
    @EngineCallback
    public void setSplashViewTipText(String tipText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tip text goes through O7Vessel on the UI thread, since the engine calls in from
                // another thread.
                O7Vessel.setSplashViewTipText(tipText);
            }
        });
    }

    @EngineCallback
    public void setSplashViewProgress(int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.setSplashViewProgress(progress);
            }
        });
    }



    @EngineCallback
    public void onGameLoaded() {
        // The flag is set on the calling thread right away, so news arriving after this point is
        // sent directly. The stored path is sent on the UI thread and then cleared, so it goes out
        // once.
        mGameLoaded = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mManualNewsPath != null) {
                    EngineMessageQueue.sendMessage("NativeInterface", "_OnManualNewsReady", mManualNewsPath);
                    mManualNewsPath = null;
                }
                O7Vessel.onGameLoaded();
                // Tells the queue the engine is running once loading has finished.
                EngineMessageQueue.engineResumed();
            }
        });
    }

    @EngineCallback
    public void showBanners() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.showBanners(StartupActivity.this);
            }
        });
    }

    @EngineCallback
    public void showSettings() {
        // The flag is set before the UI post, so a showRateThisAppMaybe call made after this
        // returns is already suppressed.
        mSettingsShowing = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.showSettingsScreen();
            }
        });
    }

    @EngineCallback
    public void hideBanners() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.hideBanners();
            }
        });
    }

    @EngineCallback
    public void showManualNews() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.startShowingManualNews(StartupActivity.this);
            }
        });
    }

    @EngineCallback
    public void performRemoveAdsIAP() {
        Logger.debug("VesselSDK", "performRemoveAdsIAP");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.performRemoveAdsIap();
            }
        });
    }

    @EngineCallback
    public void showRateThisAppMaybe() {
        if(!mSettingsShowing) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    O7Vessel.startShowingRateThisApp();
                }
            });
        }
    }

    @EngineCallback
    public void showInterstitial() {
        Logger.debug("VesselSDK", "showInterstitial()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No interstitial or news is shown while the GameCenterHelper sign-in change is in
                // progress, so the two popups don't compete.
                boolean isInProcessOfSigningIn = GameCenterHelper.isInProcessOfSignInChange();
                if (isInProcessOfSigningIn) {
                    Logger.debug("VesselSDK", "showInterstitial(), will not show because game center sign-in popup will be shown instead.");
                } else {
                    O7Vessel.showNewsOrInterstitial();
                }
            }
        });
    }

    @EngineCallback
    public void fetchRewardedVideo() {
        // Only logs; O7Vessel.startLoadingRewardedVideo is called from initializeVessel and
        // onResume instead.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("VesselSDK", "fetchRewardedVideo()");
            }
        });
    }

    @EngineCallback
    public boolean isRewardedVideoLoaded() {
        // Answered on the caller's thread. The log shows the provider identifier, or "NONE" when
        // it is null.
        boolean isPrepared = O7Vessel.isRewardedVideoLoaded();
        Logger.debug("VesselSDK", "isRewardedVideoLoaded() -> " + isPrepared + ", provider -> " +
                (O7SDK.getRewardedVideos().getProviderBEIdentifier() != null ? O7SDK.getRewardedVideos().getProviderBEIdentifier() : "NONE"));
        return isPrepared;
    }

    @EngineCallback
    public void showRewardedVideo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("VesselSDK", "showRewardedVideo()");
                // The flag is set on the UI thread just before the video starts, so its later
                // close is forwarded.
                mRewardedVideoShowing = true;
                O7Vessel.startShowingRewardedVideo();
            }
        });
    }

    @EngineCallback
    public String getUdidHash() {
        // Returned directly on the caller's thread, with no UI post.
        return O7Vessel.getUDIDHash();
    }

    @EngineCallback
    public void commitUserState(String outfit7UserState) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("VesselSDK", "commitUserState");
                // The engine's serialized state is committed through O7Vessel on the UI thread.
                O7Vessel.commitUserState(outfit7UserState);
            }
        });
    }

    @EngineCallback
    public String readUserState() {
        Logger.debug("VesselSDK", "readUserState");
        // Read synchronously on the caller's thread so the engine gets the value as the return.
        final String userState = O7Vessel.readUserState();
        // Only the exact default state triggers the commit and the sync. commitUserState
        // posts its own runnable, so the commit is queued before the sync. The value returned is
        // unchanged.
        if(userState.equals(UserState.defaultUserState)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commitUserState(userState);
                    syncUserState();
                }
            });
        }
        return userState;
    }

    @EngineCallback
    public void syncUserState() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("VesselSDK", "syncUserState");
                O7Vessel.syncUserState();
            }
        });
    }

    @EngineCallback
    public void openFacebookPage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.openFacebookPage();
            }
        });
    }

    @EngineCallback
    public void showLeaderboard(String leaderboard) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.showLeaderboard(leaderboard);
            }
        });
    }

    @EngineCallback
    public void submitLeaderboardScore(String leaderboard, long score) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.submitLeaderboardScore(leaderboard, score);
            }
        });
    }

    @EngineCallback
    public boolean getMusicEnabled() {
        // Both audio flags are read from SettingsViewDialog's static getters on the calling
        // thread.
        return SettingsViewDialog.getMusicEnabled();
    }

    @EngineCallback
    public boolean getSfxEnabled() {
        return SettingsViewDialog.getSfxEnabled();
    }

    @EngineCallback
    public void retrieveIapPrices() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                O7Vessel.retrieveIapPrices();
            }
        });
    }
    @EngineCallback
    public void saveAndSendStackTrace(String errorType, String errorString) {
        // Builds an exception from the engine's error type and text, then passes it to the
        // application's top exception handler as uncaught on the calling thread.
        EngineException ex = EngineException.getEngineException(errorType, errorString);
        O7Application.getTopExceptionHandler().uncaughtException(Thread.currentThread(), ex);
    }

    @EngineCallback
    public boolean isAgeGatePassed() {
        // Answered synchronously from O7SDK with no UI post.
        return O7SDK.isAgeGatePassed();
    }

}
