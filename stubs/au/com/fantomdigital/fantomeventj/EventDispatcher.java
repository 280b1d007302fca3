// Stand-in for fantomeventj's EventDispatcher (au.com.fantomdigital.fantomeventj): keeps listeners per event type and calls them when an event of that type is dispatched (on the dispatching thread: the binder may hand over no looper).
package au.com.fantomdigital.fantomeventj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {
    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    public EventDispatcher(LooperBinder binder, Object owner) {
        if (binder != null) {
            binder.bind(this);
        }
    }

    public synchronized void addEventListener(IBaseEvent event, EventListener listener) {
        List<EventListener> list = listeners.get(event.getType());
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(event.getType(), list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeEventListener(IBaseEvent event, EventListener listener) {
        List<EventListener> list = listeners.get(event.getType());
        if (list != null) {
            list.remove(listener);
        }
    }

    public synchronized void removeAllEventListener() {
        listeners.clear();
    }

    public void dispatchEvent(IBaseEvent event) {
        List<EventListener> targets;
        synchronized (this) {
            List<EventListener> list = listeners.get(event.getType());
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (EventListener listener : targets) {
            listener.handle(event);
        }
    }

    public void destroy() {
        removeAllEventListener();
    }
}
