package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.utils.ErrorUtils;
import com.dravanix.stub.server.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * J13: the app stage the stand-in's stage list gives for this version (30) switches crash
 * reporting through ErrorUtils from the next process start on. The app reads the stage list at the
 * first REST call of a process, here the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class CrashReportingTest {

    private static final String EMAIL = "cora@company.example";
    private static final String PASSWORD = "Crashes12";

    private static StubServer server;
    private static boolean registered;

    private AppLauncher launcher;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() {
        if (!registered) {
            Accounts.register(server, EMAIL, "+49301000006", PASSWORD);
            registered = true;
        }
        launcher = new AppLauncher(server.getBaseUrl());
        launcher.start(null);
    }

    @After
    public void logOut() {
        launcher.activity().onLogout();
        launcher.stop();
    }

    @Test
    public void developmentStageTurnsCrashReportingOnFromTheNextStart() {
        logInOnAFreshStart("DEVELOPMENT");
        launcher.restartProcess();

        assertTrue(reportsCrashes());
    }

    @Test
    public void productionStageTurnsItOffAgain() {
        logInOnAFreshStart("DEVELOPMENT");
        launcher.activity().onLogout();
        logInOnAFreshStart("PRODUCTION");
        launcher.restartProcess();

        assertFalse(reportsCrashes());
    }

    @Test
    public void obsoleteStageRefusesTheLoginAndTurnsItOff() {
        logInOnAFreshStart("DEVELOPMENT");
        launcher.activity().onLogout();
        server.setAppStage("ANDROID", "30", "OBSOLETE");
        launcher.restartProcess();
        LockScreen.enter(launcher, EMAIL, PASSWORD);
        launcher.waitForDialog("This version of the app is no longer supported. Please update the app.");
        launcher.restartProcess();

        assertFalse(reportsCrashes());
    }

    /** Sets the stage for version 30 and logs in on a new process, which reads the stage list again. */
    private void logInOnAFreshStart(String stage) {
        server.setAppStage("ANDROID", "30", stage);
        launcher.restartProcess();
        LockScreen.logIn(launcher, EMAIL, PASSWORD);
    }

    private static boolean reportsCrashes() {
        RuntimeException marker = new RuntimeException("marker");
        ErrorUtils.logThrowable(marker);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AndroidClientContext.getTag(ErrorUtils.class))) {
            if (item.throwable == marker) {
                return true;
            }
        }
        return false;
    }
}
