package com.dravanix.client.android.deliveries;

import com.dravanix.client.android.deliveries.ui.fragment.DashboardFragment;
import com.dravanix.client.android.deliveries.ui.fragment.registration.RegistrationEnterRequiredInformationFragment;
import com.dravanix.stub.server.StubServer;

/**
 * The app's lock screen (AuthorizationFragment) as a user fills it in. On the first start of the
 * process the app offers registration first; its "I already have an account" leads to the lock
 * screen.
 */
final class LockScreen {

    private LockScreen() {
    }

    /** Starts the app on the stand-in, logs in with the address and password and waits for the dashboard. */
    static AppLauncher startAndLogIn(StubServer server, String email, String password) {
        AppLauncher launcher = new AppLauncher(server.getBaseUrl());
        launcher.start(null);
        logIn(launcher, email, password);
        return launcher;
    }

    /** Logs in with the address and password and waits for the dashboard. */
    static void logIn(AppLauncher launcher, String email, String password) {
        enter(launcher, email, password);
        launcher.runUntil(() -> launcher.activity().getCurrentContentFragment() instanceof DashboardFragment
                && !isShown(launcher), 60000);
    }

    /** Waits for the lock screen, types the address and password and presses unlock. */
    static void enter(AppLauncher launcher, String email, String password) {
        launcher.runUntil(() -> isShown(launcher)
                || launcher.activity().getCurrentContentFragment() instanceof RegistrationEnterRequiredInformationFragment, 30000);
        if (!isShown(launcher)) {
            launcher.click(R.id.registration_log_in);
            launcher.runUntil(() -> isShown(launcher), 30000);
        }
        launcher.type(R.id.authorization_login, email);
        launcher.type(R.id.authorization_password, password);
        launcher.click(R.id.authorization_unlock_button);
    }

    static boolean isShown(AppLauncher launcher) {
        return launcher.activity().getSupportFragmentManager().findFragmentById(R.id.main_lock) != null;
    }
}
