package com.dravanix.client.android.deliveries;

import com.dravanix.stub.server.StubServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The REST stand-in of a test class (as its @ClassRule): started before the first test, stopped
 * after the last. The test methods share it, so the users they need are registered once.
 */
public final class StubServerRule extends ExternalResource {

    private StubServer server;
    private final Set<String> registered = new HashSet<>();

    @Override
    protected void before() throws IOException {
        server = StubServer.start(0);
    }

    @Override
    protected void after() {
        server.stop();
    }

    public StubServer server() {
        return server;
    }

    /** Registers the user as Accounts.register does, unless an earlier test has. */
    public void registerOnce(String email, String phone, String password) {
        if (!registered.contains(email)) {
            Accounts.register(server, email, phone, password);
            registered.add(email);
        }
    }

    /** Starts the stand-in again on the port, after a test stopped it; it comes back empty, so the users are registered again. */
    void startAgain(int port) throws IOException {
        server = StubServer.start(port);
        registered.clear();
    }
}
