package com.ixtenix.vessel;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class EngineMessageQueue {
    private static volatile boolean mEngineRunning = false;
    private static volatile List<EngineMessage> mEngineMessageQueue = new ArrayList<EngineMessage>();

    public static void enginePaused() {
        mEngineRunning = false;
    }

    public static synchronized void engineResumed() {
        if (!mEngineRunning) {
            mEngineRunning = true;
            dispatchQueuedMessages();
        }
    }

    public static synchronized void sendMessage(String str1, String str2, String str3) {
        if (mEngineRunning) {
            UnityPlayer.UnitySendMessage(str1, str2, str3);
        }
        else {
            mEngineMessageQueue.add(new EngineMessage(str1, str2, str3));
        }
    }

    private static void dispatchQueuedMessages() {
        for (EngineMessage engineMessage : mEngineMessageQueue) {
            UnityPlayer.UnitySendMessage(engineMessage.str1, engineMessage.str2, engineMessage.str3);
        }

        mEngineMessageQueue.clear();
    }

    private static class EngineMessage {
        String str1;
        String str2;
        String str3;

        EngineMessage(String str1, String str2, String str3) {
            this.str1 = str1;
            this.str2 = str2;
            this.str3 = str3;
        }
    }
}
