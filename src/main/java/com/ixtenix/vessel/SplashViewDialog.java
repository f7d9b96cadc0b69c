/*
 * Full-screen startup dialog that either plays a logo video or shows a static logo, then tells its
 * registered callback to start loading. Later it shows a tip and progress pushed in from outside.
 * The show_static_splash resource flag and setShowVideo together choose the path in onStart: the
 * video plays only when both allow it, and otherwise startLoading runs after a 3-second delay. For
 * the delayed path, callbacks must be registered before onStart, because nothing is posted when
 * none are set. Back presses are swallowed, so the dialog can't be dismissed that way.
 */
package com.ixtenix.vessel;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ixtenix.funnetworks.util.Logger;
import com.ixtenix.o7vessel.R;

/**
 * Splash view dialog shown while the game starts up.
 */
public class SplashViewDialog extends Dialog {

    private O7TextView splashViewTip;
    // imageview splash logo
    private ImageView splashViewLogo;
    // splash view progress bar
    private SplashScreenProgressBar splashViewProgressBar;
    //video view
    private VideoView vwSplashAnimation;
    /**
     * Defaults to false, so the dialog takes the delayed static path unless setShowVideo(true) is
     * called before onStart.
     */
    private boolean mShowVideo = false;
    private SplashViewCallbacks mCallbacks;
    FrameLayout placeholder;
    private ImageView ivStaticLogo;
    private FrameLayout llSplashAnimation;

    /**
     * Latches after the first non-empty tip, so later tips are ignored for the life of this
     * dialog.
     */
    private boolean splashTipShown = false;


    public interface SplashViewCallbacks {
        void startLoading();
    }

    SplashViewDialog(Context context) {
        super(context, R.style.FullHeightDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Util.setWindowToFullScreen(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_splash_view);

        splashViewTip = findViewById(R.id.splashViewTip);
        splashViewLogo = findViewById(R.id.splashViewLogo);
        splashViewProgressBar = findViewById(R.id.splashViewProgressBar);
        vwSplashAnimation = findViewById(R.id.vwSplashAnimation);
        placeholder = findViewById(R.id.placeholder);
        ivStaticLogo = findViewById(R.id.ivStaticLogo);
        llSplashAnimation = findViewById(R.id.llSplashAnimation);
        // Video listeners are only wired when the static splash is off; otherwise the static logo
        // is shown and the video view is left idle.
        if (!getContext().getResources().getBoolean(R.bool.show_static_splash)) {
            ivStaticLogo.setVisibility(View.GONE);

            vwSplashAnimation.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Without callbacks the animation layer stays visible after the video ends and
                    // loading is never started from here.
                    if (mCallbacks != null) {
                        llSplashAnimation.setVisibility(View.GONE);
                        mCallbacks.startLoading();
                    }
                }
            });

            // On 4.2 and later the placeholder is hidden only once the first video frame renders,
            // which avoids a blank gap. Older versions use the immediate hide in onStart because
            // this info event isn't available there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { //Android 4.2+
                vwSplashAnimation.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            placeholder.setVisibility(View.INVISIBLE);
                            // Returning true marks the rendering-start event as handled; any other
                            // info code is left to default handling.
                            return true;
                        }
                        return false;
                    }
                });
            }
        } else {
            ivStaticLogo.setVisibility(View.VISIBLE);
        }

        splashViewTip.setTypeface(Util.getDefaultFont(getContext()));
    }

    @Override
    protected void onStart() {
        super.onStart();

        Util.resizeWindowOnStart(getWindow());

        final boolean show_static_splash = getContext().getResources().getBoolean(R.bool.show_static_splash);

        // starting vw splash anim only if we were summoned to show that, and again, only if we are not using static logo
        // otherwise start loading
        if (mShowVideo && !show_static_splash) {

            // Plays the raw resource anim_logo through an android.resource URI built from the
            // package name and resource id.
            vwSplashAnimation.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + R.raw.anim_logo));
            vwSplashAnimation.start();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {     //<Android 4.2
                placeholder.setVisibility(View.INVISIBLE);
            }

        } else {
            if (mCallbacks != null) {
                // After 3000 ms, hides the animation layer and starts loading on the UI thread of
                // the activity ActivityTracker reports as current at that moment.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityTracker.getInstance().getCurrentRunningActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llSplashAnimation.setVisibility(View.GONE);
                                mCallbacks.startLoading();

                            }
                        });
                    }
                }, 3000);

            }
        }
    }

    @Override
    public void onBackPressed() {
        //probably not allow user to hide the dialog
    }

    public void registerCallbacks(SplashViewCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void setShowVideo(boolean showVideo) {
        mShowVideo = showVideo;
    }

    // various methods to set splash view data

    private static boolean isNullOrEmpty(String checkString) {
        // Null and zero-length strings both count as empty, so neither can set or latch a tip.
        return checkString == null || checkString.length() <= 0;
    }

    void setSplashTip(String tip) {
        if (!isNullOrEmpty(tip) && !splashTipShown) {
            Logger.debug("SplashViewDialog debug SplashViewDialog.setSplashTip() 2 called with " + tip );
            // split drops trailing empty strings. "a\nb\nc" gives 3 lines and scale 1.0, while
            // "a\nb\n" gives 2 lines and scale 0.75.
            int lines = tip.split("\n").length;
            float fontScale = lines == 3 ? 1.0F : 0.75F;
            splashViewTip.configureMultiLineDownScale(3, fontScale);
            splashViewTip.setMaxLines(lines);
            splashViewTip.setText(tip);
            splashViewTip.setShadowLayer(0, 0, 0, 0);
            splashViewTip.setVisibility(View.VISIBLE);
            splashTipShown = true;
        }
    }

    /**
     * Makes the logo and bar visible on every call. Out-of-range values are clamped by the bar's
     * setCompleted.
     */
    void setSplashProgress(int progress) {
        splashViewLogo.setVisibility(View.VISIBLE);
        splashViewProgressBar.setVisibility(View.VISIBLE);
        splashViewProgressBar.setCompleted(progress);
    }
}
