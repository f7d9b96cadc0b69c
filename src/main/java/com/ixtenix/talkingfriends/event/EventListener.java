package com.ixtenix.talkingfriends.event;

/**
 * Receives the EventBus events it was added for.
 */
public interface EventListener {
    void onEvent(int eventId, Object data);
}
