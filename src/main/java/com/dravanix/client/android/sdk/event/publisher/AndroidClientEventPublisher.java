package com.dravanix.client.android.sdk.event.publisher;

import android.os.Handler;
import android.os.Looper;

import com.dravanix.client.android.sdk.utils.BackupUtils;
import com.dravanix.client.android.sdk.utils.ErrorUtils;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;
import com.dravanix.client.event.IClientEventListener;
import com.dravanix.client.event.IScopedClientEvent;
import com.dravanix.client.event.IScopedClientEventListener;
import com.dravanix.util.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.mapdb.DB;

/**
 * Dispatches events to listeners on the main thread. A scoped event that finds no matching
 * listener is stored in a MapDB map keyed by scope, so publishMissedEvents can replay it later.
 */
public class AndroidClientEventPublisher implements IAndroidClientEventPublisher {

    private static final String CACHE_NAME = "EVENT_CACHE_MAP";

    private final ReentrantReadWriteLock listenerLock = new ReentrantReadWriteLock();

    private final Map<Class<IClientEvent>, List<IClientEventListener>> eventTypeToListenersMap = new HashMap<Class<IClientEvent>, List<IClientEventListener>>();

    private final DB db;

    private final Map<ClientEventScope, IClientEvent> cachedEvents;

    private final Handler handler;

    public AndroidClientEventPublisher() {
        db = BackupUtils.getInstance().getDB();
        // makeOrGet reuses an existing map of this name, so events cached before a restart are
        // still available.
        cachedEvents = db.createHashMap(CACHE_NAME).expireStoreSize(50).makeOrGet();
        // Listeners are always called on the main looper, never on the publishing thread.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Publishes an event to the current listeners. If there is no matching listener and the event is scoped, the event is stored to fire it at a later time.
     * 
     * @param event
     *            The event to be fired.
     */
    @Override
    public void publish(final IClientEvent event) {
        Assert.notNull(event, "Event may not be null!");
        Class<? extends IClientEvent> eventType = event.getClass();
        // The read lock only guards the map lookup. The per-type list is guarded by synchronizing
        // on the list itself.
        listenerLock.readLock().lock();
        List<IClientEventListener> listeners;
        try {
            listeners = eventTypeToListenersMap.get(eventType);
        } finally {
            listenerLock.readLock().unlock();
        }
        // If no listener was ever registered for this event type, an empty list is used so a
        // scoped event is still cached.
        if (listeners == null) {
            listeners = new ArrayList<IClientEventListener>();
        }
        synchronized (listeners) {
            boolean isListenerAvailable = false;
            /*
             * iterate over all listeners and if the listener should be notified, post the notification to the main thread
             */
            for (int i = 0; i < listeners.size(); i++) {
                IClientEventListener listener = listeners.get(i);
                if (listener instanceof IScopedClientEventListener) {
                    IScopedClientEventListener scopeListener = (IScopedClientEventListener) listener;
                    /*
                     * notify scoped listeners if they have a matching scope
                     */
                    if (event instanceof IScopedClientEvent) {
                        IScopedClientEvent scopeEvent = (IScopedClientEvent) event;
                        ClientEventScope scope = scopeEvent.getScope();
                        // A scoped listener never receives unscoped events or events with a
                        // null scope. Its own getScope() must not return null.
                        if (scope != null && scopeListener != null && scopeListener.getScope().equals(scope)) {
                            onFireEvent(listener, event);
                            isListenerAvailable = true;
                        }
                    }
                } else {
                    /*
                     * notify all unscoped listeners
                     */
                    onFireEvent(listener, event);
                    isListenerAvailable = true;
                }
            }
            /*
             * only cache an event if there is no matching listener and it's a scoped event
             */
            if (!isListenerAvailable && event instanceof IScopedClientEvent) {
                IScopedClientEvent scopedEvent = (IScopedClientEvent) event;
                ClientEventScope eventScope = scopedEvent.getScope();
                if (eventScope != null) {
                    /*
                     * cache event
                     */
                    synchronized (cachedEvents) {
                        try {
                            cachedEvents.put(eventScope, scopedEvent);
                            // The commit makes the cached event durable. On failure, the
                            // rollback discards the pending put.
                            db.commit();
                        } catch (Exception e) {
                            ErrorUtils.logThrowable(e);
                            db.rollback();
                        }
                    }
                }
            }
        }
    }

    /**
     * Delivery is asynchronous, so a listener can still be called after unregisterListener if the
     * post was already queued.
     */
    private void onFireEvent(final IClientEventListener listener, final IClientEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEventFired(event);
            }
        });
    }

    /**
     * Registers an event listener to be notified about events it requests.
     * 
     * @param listener
     *            The listener to register.
     */
    @Override
    public void registerListener(IClientEventListener listener) {
        Assert.notNull(listener, "Listener may not be null!");
        Class<IClientEvent>[] eventTypes = listener.getEventTypes();
        Assert.notNull(eventTypes, "Event listeners must register at least one event type!");
        // An empty array registers nothing. The contains check keeps a listener from appearing
        // twice in one type's list.
        int j = 0;
        while (j < eventTypes.length) {
            Class<IClientEvent> eventType = eventTypes[j];
            List<IClientEventListener> listeners = null;
            listenerLock.readLock().lock();
            try {
                listeners = eventTypeToListenersMap.get(eventType);
            } finally {
                listenerLock.readLock().unlock();
            }
            if (listeners == null) {
                listenerLock.writeLock().lock();
                try {
                    listeners = eventTypeToListenersMap.get(eventType);
                    if (listeners == null) {
                        listeners = new ArrayList<IClientEventListener>();
                        eventTypeToListenersMap.put(eventType, listeners);
                    }
                } finally {
                    listenerLock.writeLock().unlock();
                }
            }
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
            j++;
        }
    }

    /**
     * Unregisters an event listener.
     * 
     * @param listener
     *            The listener to unregister.
     */
    @Override
    public void unregisterListener(IClientEventListener listener) {
        Assert.notNull(listener, "Listener may not be null!");
        Class<IClientEvent>[] eventTypes = listener.getEventTypes();
        Assert.notNull(eventTypes, "Event listeners must register at least one event type!");
        for (int j = 0; j < eventTypes.length; j++) {
            Class<IClientEvent> eventType = eventTypes[j];
            List<IClientEventListener> listeners = null;
            listenerLock.readLock().lock();
            try {
                listeners = eventTypeToListenersMap.get(eventType);
            } finally {
                listenerLock.readLock().unlock();
            }
            if (listeners != null) {
                synchronized (listeners) {
                    // Removes the listener, but the list stays in the map even when it becomes
                    // empty.
                    listeners.remove(listener);
                }
            }
        }
    }

    @Override
    public void publishMissedEvents(final ClientEventScope eventScope) {
        IClientEvent event;
        synchronized (cachedEvents) {
            event = cachedEvents.get(eventScope);
            if (event != null) {
                // remove before publishing so an event without listener is cached again
                cachedEvents.remove(eventScope);
                db.commit();
            }
        }
        if (event != null) {
            // publish may re-cache the event; it runs after the cache lock is released.
            publish(event);
        }
    }

    @Override
    public void reset() {
        listenerLock.writeLock().lock();
        try {
            // Only listeners are cleared. Cached events survive until clearCachedEvents.
            eventTypeToListenersMap.clear();
        } finally {
            listenerLock.writeLock().unlock();
        }
    }

    @Override
    public void clearCachedEvents() {
        synchronized (cachedEvents) {
            cachedEvents.clear();
            db.commit();
        }
    }

}
