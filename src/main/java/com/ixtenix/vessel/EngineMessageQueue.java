/*
 * Buffers messages meant for the Unity engine while it is paused and delivers them in arrival
 * order once it resumes. sendMessage and engineResumed hold the class lock while using the shared
 * running flag and list. Each message is therefore either sent at once or queued, never both. The
 * engine starts as not running, so messages sent before the first resume are queued.
 */
package com.ixtenix.vessel;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class EngineMessageQueue {
    private static volatile boolean mEngineRunning = false;
    private static volatile List<EngineMessage> mEngineMessageQueue = new ArrayList<EngineMessage>();

    /**
     * Not synchronized; it only clears the flag, so later sendMessage calls start queueing.
     */
    public static void enginePaused() {
        mEngineRunning = false;
    }

    /**
     * Flushes only on a change from paused to running; repeated resume calls send nothing.
     */
    public static synchronized void engineResumed() {
        if (!mEngineRunning) {
            mEngineRunning = true;
            dispatchQueuedMessages();
        }
    }

    public static synchronized void sendMessage(String gameObject, String methodName, String message) {
        if (mEngineRunning) {
            UnityPlayer.UnitySendMessage(gameObject, methodName, message);
        }
        else {
            mEngineMessageQueue.add(new EngineMessage(gameObject, methodName, message));
        }
    }

    private static void dispatchQueuedMessages() {
        for (EngineMessage engineMessage : mEngineMessageQueue) {
            UnityPlayer.UnitySendMessage(engineMessage.gameObject, engineMessage.methodName, engineMessage.message);
        }

        mEngineMessageQueue.clear();
    }

    private static class EngineMessage {
        String gameObject;
        String methodName;
        String message;

        EngineMessage(String gameObject, String methodName, String message) {
            this.gameObject = gameObject;
            this.methodName = methodName;
            this.message = message;
        }
    }
}
