package com.ixtenix.testing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixtenix.backend.BackendServer;
import com.ixtenix.funnetworks.FunNetworks;
import com.ixtenix.talkingfriends.event.EventBus;
import com.ixtenix.talkingfriends.event.EventListener;
import com.ixtenix.vessel.StartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android and the engine start it, against the backend stand-in on
 * 127.0.0.1, and reads what the engine was sent from the engine stand-in's log.
 */
public final class App {

    public final BackendServer backend;
    public final ActivityController<StartupActivity> controller;
    public final StartupActivity activity;

    private App(BackendServer backend, ActivityController<StartupActivity> controller) {
        this.backend = backend;
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Backend up; returns once the splash has run and the grid has arrived. */
    public static App start() throws IOException {
        BackendServer backend = BackendServer.start();
        System.setProperty(FunNetworks.DEV_SERVER_PROPERTY, backend.baseUrl());
        return launch(backend);
    }

    /** The dev-server setting points at a closed port: every backend request fails. */
    public static App startWithBackendDown() {
        System.setProperty(FunNetworks.DEV_SERVER_PROPERTY, "http://127.0.0.1:9");
        return launch(null);
    }

    private static App launch(BackendServer backend) {
        App app = new App(backend, Robolectric.buildActivity(StartupActivity.class).setup());
        // -1100 / -1101: the grid came or failed
        final boolean[] grid = new boolean[1];
        EventListener heard = (id, data) -> grid[0] = true;
        EventBus.getInstance().addListener(-1100, heard);
        EventBus.getInstance().addListener(-1101, heard);
        app.idleFor(3000);
        app.waitFor(() -> grid[0]);
        return app;
    }

    /** The engine reports that the game has loaded. */
    public App gameLoaded() {
        activity.onGameLoaded();
        idleFor(100);
        return this;
    }

    public void stop() {
        // The dev-server setting stays, so late requests of this app still go to this machine.
        if (backend != null) {
            backend.stop();
        }
    }

    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, giving background threads time (5 s at most). */
    public boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return condition.getAsBoolean();
    }

    /** Messages the engine got, in order, as "_OnX(arg)". */
    public static List<String> engineMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("NativeInterface.")) {
                messages.add(item.msg.substring("NativeInterface.".length()));
            }
        }
        return messages;
    }

    /** Whether the engine got a message that starts with the given text, e.g. "_OnX(true". */
    public static boolean engineGot(String start) {
        for (String message : engineMessages()) {
            if (message.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /** Calls the engine stand-in's other methods got, e.g. "pause()". */
    public static List<String> playerCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (!item.msg.startsWith("NativeInterface.")) {
                calls.add(item.msg);
            }
        }
        return calls;
    }

    /** The dialog shown last, if it still shows. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The showing dialog of this class, shown last. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    /** Clicks the view with this id in the dialog, then lets the looper run. */
    public void click(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        view.performClick();
        idleFor(100);
    }

    /** The activity the app asked Android to start last, as an intent (null when none). */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets Android start the activity the app asked for, as the device would. */
    public <T extends Activity> ActivityController<T> startActivity(Class<T> type, Intent intent) {
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        idleFor(100);
        return started;
    }
}
