/*
 * Launches the app against the server held by standIn with no start link. It waits up to 30
 * seconds for the first registration fragment and for its phone number label. It then prints the
 * screen text and checks it for the account heading and the e-mail field.
 */
package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertTrue;

import com.dravanix.client.android.deliveries.ui.fragment.registration.RegistrationEnterRequiredInformationFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a device would and prints its screen (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();

    @Test
    public void freshInstallShowsTheFirstRegistrationScreen() {
        AppLauncher launcher = new AppLauncher(standIn.server().getBaseUrl());
        launcher.start(null);
        launcher.runUntil(() -> launcher.activity().getCurrentContentFragment()
                instanceof RegistrationEnterRequiredInformationFragment, 30000);
        // Waiting for the label text as well as the fragment type makes sure the form's text is
        // present before screen() reads it.
        launcher.waitFor("Mobile phone number");

        String screen = launcher.screen();
        System.out.println("The screen shows:\n" + screen);
        assertTrue(screen.contains("Create an account"));
        assertTrue(screen.contains("E-mail address"));
    }
}
