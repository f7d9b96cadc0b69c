package com.ixtenix.talkingfriends.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide bus of numbered events. fireEvent calls the listeners of that id in the order they
 * were added, on the calling thread. A listener added twice for one id is called once.
 */
public class EventBus {

    private static final EventBus instance = new EventBus();

    private final Map<Integer, List<EventListener>> listeners = new HashMap<Integer, List<EventListener>>();

    public static EventBus getInstance() {
        return instance;
    }

    public void addListener(int eventId, EventListener listener) {
        synchronized (listeners) {
            List<EventListener> list = listeners.get(eventId);
            if (list == null) {
                list = new CopyOnWriteArrayList<EventListener>();
                listeners.put(eventId, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void removeListener(int eventId, EventListener listener) {
        synchronized (listeners) {
            List<EventListener> list = listeners.get(eventId);
            if (list != null) {
                list.remove(listener);
            }
        }
    }

    /**
     * Listeners added or removed while the event is delivered take effect from the next event.
     */
    public void fireEvent(int eventId, Object data) {
        List<EventListener> list;
        synchronized (listeners) {
            list = listeners.get(eventId);
        }
        if (list != null) {
            for (EventListener listener : list) {
                listener.onEvent(eventId, data);
            }
        }
    }
}
