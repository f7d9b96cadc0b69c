/*
 * Sends keys, touches, a hover motion, a focus change and a landscape configuration through the
 * activity's public entry points. It then checks the call log that the engine player recorded.
 * Each event is matched by its exact toString inside injectEvent(...). The plain key-down event is
 * the one input expected not to be forwarded.
 */
package com.ixtenix.vessel;

import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.ixtenix.testing.App;
import com.ixtenix.testing.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Keys, touches, focus and configuration reach the engine player. */
@RunWith(AppRunner.class)
public class InputForwardingTest {

    @Test
    public void inputReachesEnginePlayer() throws Exception {
        App app = App.start();
        try {
            // A key event with action ACTION_MULTIPLE and a repeat count of 3 for key A.
            KeyEvent multiple = new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3);
            KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B);
            KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C);
            MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0);
            MotionEvent motion = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 30, 40, 0);
            app.activity.dispatchKeyEvent(multiple);
            app.activity.dispatchKeyEvent(down);
            app.activity.dispatchKeyEvent(up);
            app.activity.dispatchTouchEvent(touch);
            app.activity.onGenericMotionEvent(motion);
            app.activity.onWindowFocusChanged(false);
            // A copy of the current configuration with landscape orientation, applied through the
            // Robolectric controller so the activity receives the configuration change.
            Configuration turned = new Configuration(app.activity.getResources().getConfiguration());
            turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
            app.controller.configurationChange(turned);

            List<String> calls = App.playerCalls();
            assertTrue(calls.contains("injectEvent(" + multiple + ")"));
            // The key-down is not forwarded, while the multiple and key-up events are.
            assertFalse(calls.contains("injectEvent(" + down + ")"));
            assertTrue(calls.contains("injectEvent(" + up + ")"));
            assertTrue(calls.contains("injectEvent(" + touch + ")"));
            assertTrue(calls.contains("injectEvent(" + motion + ")"));
            assertTrue(calls.contains("windowFocusChanged(false)"));
            // Matched loosely because the call carries the whole configuration text; Android's
            // Configuration.toString writes "land" for landscape, and the call list is the failure
            // message.
            assertTrue(calls.toString(), calls.stream().anyMatch(c -> c.startsWith("configurationChanged(") && c.contains("land")));
        } finally {
            app.stop();
        }
    }
}
