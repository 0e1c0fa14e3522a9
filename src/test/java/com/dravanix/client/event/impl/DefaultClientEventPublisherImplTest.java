/*
 * Checks how DefaultClientEventPublisherImpl routes events by exact type and by scope.
 * ScopedEventPublisherProxy sets its own scope on an event before publishing it, replacing any
 * scope the event had. Listeners of another scope, or listeners not called because of scope, do
 * not receive it. Plain listeners registered for the exact event class get every event of that
 * class whatever its scope. A listener registered for a superclass gets none. Registering the same
 * listener twice still delivers each event once, and a single unregister removes it.
 */
package com.dravanix.client.event.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;
import com.dravanix.client.event.IClientEventListener;
import com.dravanix.client.event.ScopedClientEvent;
import com.dravanix.client.event.listeners.ScopedClientEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class DefaultClientEventPublisherImplTest {

    /**
     * This type has to be public and static so listeners can name it as an event class.
     */
    public static class Progress extends ScopedClientEvent {
    }

    /**
     * Records the progress events it receives within the scope passed to its constructor.
     */
    private static class ScopedRecorder extends ScopedClientEventListener {
        final List<IClientEvent> received = new ArrayList<IClientEvent>();

        ScopedRecorder(ClientEventScope scope) {
            super(scope);
        }

        @Override
        public void onEventFired(IClientEvent event) {
            received.add(event);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Class<IClientEvent>[] getEventTypes() {
            // Java has no generic array creation, so the raw Class array is cast unchecked.
            return new Class[] { Progress.class };
        }
    }

    /**
     * Records events of exactly the class it was built with, and ignores scope.
     */
    private static class Recorder implements IClientEventListener {
        final List<IClientEvent> received = new ArrayList<IClientEvent>();
        private final Class<?> type;

        Recorder(Class<?> type) {
            this.type = type;
        }

        @Override
        public void onEventFired(IClientEvent event) {
            received.add(event);
        }

        @Override
        @SuppressWarnings("unchecked")
        public Class<IClientEvent>[] getEventTypes() {
            return new Class[] { type };
        }
    }

    /**
     * JUnit makes a new test instance for each test, so each test gets its own bus.
     */
    private final DefaultClientEventPublisherImpl bus = new DefaultClientEventPublisherImpl();

    @Test
    public void eventPublishedThroughAScopedProxyReachesOnlyListenersOfThatScope() {
        ClientEventScope scope = new ClientEventScope();
        ScopedRecorder caller = new ScopedRecorder(scope);
        ScopedRecorder otherCaller = new ScopedRecorder(new ClientEventScope());
        bus.registerListener(caller);
        bus.registerListener(otherCaller);

        Progress event = new Progress();
        // The proxy publishes the event under its own scope.
        new ScopedEventPublisherProxy(bus, scope).publish(event);

        assertEquals(Arrays.asList(event), caller.received);
        assertTrue(otherCaller.received.isEmpty());
        // The proxy has written its scope onto the event.
        assertSame(scope, event.getScope());
    }

    @Test
    public void deliveryFollowsTheExactTypeRegistrationAndScope() {
        ClientEventScope scope = new ClientEventScope();
        ScopedRecorder scoped = new ScopedRecorder(scope);
        Recorder plain = new Recorder(Progress.class);
        Recorder superType = new Recorder(ScopedClientEvent.class);
        bus.registerListener(scoped);
        bus.registerListener(plain);
        // The listener is registered a second time on purpose. The assertions below show it still
        // receives each event only once.
        bus.registerListener(plain);
        bus.registerListener(superType);

        Progress unscoped = new Progress();
        bus.publish(unscoped);
        Progress rescoped = new Progress();
        // The event already has a different scope. The proxy replaces it with its own, so the
        // scoped recorder receives it.
        rescoped.setScope(new ClientEventScope());
        new ScopedEventPublisherProxy(bus, scope).publish(rescoped);

        // The unscoped event never reaches the scoped recorder. The plain recorder receives both
        // events once each, and the superclass recorder receives nothing.
        assertEquals(Arrays.asList(rescoped), scoped.received);
        assertEquals(Arrays.<IClientEvent>asList(unscoped, rescoped), plain.received);
        assertTrue(superType.received.isEmpty());

        bus.unregisterListener(plain);
        bus.publish(new Progress());
        // After one unregister, the next event does not arrive and the count stays at 2.
        assertEquals(2, plain.received.size());
    }
}
