package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertTrue;

import com.dravanix.client.android.deliveries.ui.fragment.registration.RegistrationEnterRequiredInformationFragment;
import com.dravanix.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a device would and prints its screen (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void freshInstallShowsTheFirstRegistrationScreen() {
        AppLauncher launcher = new AppLauncher(server.getBaseUrl());
        launcher.start(null);
        launcher.runUntil(() -> launcher.activity().getCurrentContentFragment()
                instanceof RegistrationEnterRequiredInformationFragment, 30000);
        launcher.waitFor("Mobile phone number");

        String screen = launcher.screen();
        System.out.println("The screen shows:\n" + screen);
        assertTrue(screen.contains("Create an account"));
        assertTrue(screen.contains("E-mail address"));
    }
}
