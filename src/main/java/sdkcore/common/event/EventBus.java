/*
 * Process-wide publish and subscribe by event name: modules subscribe with a name, and post hands
 * data to each subscriber of that name in the order they subscribed, then reports whether any of
 * them claimed it.
 */
package sdkcore.common.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 模块间的事件总线
 */
public class EventBus {
    private static final EventBus instance = new EventBus();

    /**
     * 事件的订阅者,返回true表示接管了该事件
     */
    public interface Subscriber {
        boolean onEvent(String event, Object data);
    }

    /**
     * The concurrent map and copy-on-write lists let a post iterate while other threads subscribe
     * or unsubscribe. A post sees the list as it was when its iteration began.
     */
    private final Map<String, List<Subscriber>> subscribers = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public void subscribe(String event, Subscriber subscriber) {
        // The same subscriber subscribed twice is stored twice and gets each event twice.
        subscribers.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(subscriber);
    }

    public void unsubscribe(String event, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(event);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    /**
     * 把数据交给该事件的每个订阅者
     *
     * @return 是否有订阅者接管
     */
    public boolean post(String event, Object data) {
        boolean taken = false;
        List<Subscriber> list = subscribers.get(event);
        if (list != null) {
            for (Subscriber subscriber : list) {
                // |= still calls the later subscribers after one returns true, so every subscriber
                // sees the event. An event with no subscribers gives false.
                taken |= subscriber.onEvent(event, data);
            }
        }
        return taken;
    }
}
