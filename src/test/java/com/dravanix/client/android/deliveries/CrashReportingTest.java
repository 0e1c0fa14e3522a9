package com.dravanix.client.android.deliveries;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.utils.ErrorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The app stage the stand-in's stage list gives for this version (30) switches crash
 * reporting through ErrorUtils from the next process start on. The app reads the stage list at the
 * first REST call of a process, here the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class CrashReportingTest {

    private static final String EMAIL = "cora@company.example";
    private static final String PASSWORD = "Crashes12";

    @ClassRule
    public static final StubServerRule standIn = new StubServerRule();

    private AppLauncher launcher;

    @Before
    public void startApp() {
        standIn.registerOnce(EMAIL, "+49301000006", PASSWORD);
        launcher = new AppLauncher(standIn.server().getBaseUrl());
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
        standIn.server().setAppStage("ANDROID", "30", "OBSOLETE");
        launcher.restartProcess();
        LockScreen.enter(launcher, EMAIL, PASSWORD);
        launcher.waitForDialog("This version of the app is no longer supported. Please update the app.");
        launcher.restartProcess();

        assertFalse(reportsCrashes());
    }

    /** Sets the stage for version 30 and logs in on a new process, which reads the stage list again. */
    private void logInOnAFreshStart(String stage) {
        standIn.server().setAppStage("ANDROID", "30", stage);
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
