/* Stand-in for the game engine's player view (com.unity3d.player.UnityPlayer): a plain FrameLayout
 * that draws nothing. Each call the activity makes on it, and each message sent to the engine with
 * UnitySendMessage, is written to the log with tag "Unity", so runs and tests can read them. */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "Unity";

    public static Activity currentActivity;

    private final Bundle mSettings = new Bundle();

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /**
     * The player's settings; empty, so every setting has its default.
     */
    public Bundle getSettings() {
        return mSettings;
    }

    public View getView() {
        return this;
    }

    public void pause() {
        Log.i(TAG, "pause()");
    }

    public void resume() {
        Log.i(TAG, "resume()");
    }

    public void quit() {
        Log.i(TAG, "quit()");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged(" + newConfig + ")");
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged(" + hasFocus + ")");
    }

    public boolean injectEvent(KeyEvent event) {
        Log.i(TAG, "injectEvent(" + event + ")");
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        Log.i(TAG, "injectEvent(" + event + ")");
        return true;
    }

    /**
     * A message from the native side to an engine object, e.g.
     * NativeInterface._OnConfigurationStateChanged(true).
     */
    public static void UnitySendMessage(String obj, String method, String arg) {
        Log.i(TAG, obj + "." + method + "(" + arg + ")");
    }
}
