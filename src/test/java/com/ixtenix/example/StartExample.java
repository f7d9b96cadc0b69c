package com.ixtenix.example;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixtenix.backend.BackendServer;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.vessel.StartupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README: a first start of the app under Robolectric, as Android and the
 * engine drive it. Not part of the plain test run (not named *Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void firstStart() throws Exception {
        BackendServer backend = BackendServer.start();
        System.setProperty(FunNetworks.DEV_SERVER_PROPERTY, backend.baseUrl());
        try {
            StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
            // the splash runs 3 s, while the grid comes from the backend
            for (int i = 0; i < 100 && !logged("_OnConfigurationStateChanged"); i++) {
                // There are at most 100 rounds, each moving the clock 100 ms and sleeping 20 ms of
                // real time so background threads can answer. That is at most 10 s of clock, and
                // the loop ends early once the message is logged.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // Moves the clock another 3 s in one step after the grid has arrived, so the splash is
            // over before the game-loaded call.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // the engine reports that the game has loaded
            activity.onGameLoaded();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            System.out.println("Engine messages:");
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                // Only lines with this prefix are messages to the engine; other lines under the
                // same tag are skipped.
                if (item.msg.startsWith("NativeInterface.")) {
                    System.out.println("  " + item.msg);
                }
            }
            File picture = new File("target/first-start.png");
            // getLatestDialog is null when no dialog was ever shown; savePicture then draws the
            // activity alone.
            savePicture(activity, ShadowDialog.getLatestDialog(), picture);
            System.out.println("Screen saved to " + picture.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    /**
     * True when any line under the Unity tag contains the text anywhere, not only at its start.
     */
    private static boolean logged(String method) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.contains(method)) {
                return true;
            }
        }
        return false;
    }

    /** Draws the activity and, on top, the dialog that shows over it. */
    private static void savePicture(StartupActivity activity, Dialog dialog, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // Sized by the root view's laid-out size; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            // The dialog's decor view is drawn onto the same canvas at its origin, over the
            // activity, so the picture holds both.
            dialog.getWindow().getDecorView().draw(canvas);
        }
        // Creates the target folder first when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
