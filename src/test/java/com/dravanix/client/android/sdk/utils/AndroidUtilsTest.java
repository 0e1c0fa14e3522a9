/*
 * Tests how a server setting becomes the base URL, and the field-error helpers. stageWithServer
 * stores the setting and then sets the production stage, and the base URL is read from the
 * setting. Surrounding spaces and trailing slashes are removed, and a setting without a scheme is
 * refused with IllegalArgumentException. A field error set with or without an icon stays until the
 * text changes.
 */
package com.dravanix.client.android.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.dravanix.client.android.deliveries.AppLauncher;
import com.dravanix.client.android.deliveries.HostApp;
import com.dravanix.client.android.deliveries.R;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.AppPreferences;
import com.dravanix.client.stages.AppStageConfiguration.AppStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class AndroidUtilsTest {

    /** Sets the server setting and the stage, as a server's answer does. */
    private static AndroidClientContext stageWithServer(String url) {
        // This is the shared singleton, so the setting written here is the one the stage reads.
        AndroidClientContext client = (AndroidClientContext) AndroidClientContext.getInstance();
        // commit stores the setting synchronously, before setAppStage reads it.
        client.getSharedPreferences().edit().putString(AppPreferences.KEY_SERVER_URL, url).commit();
        client.setAppStage(AppStage.PRODUCTION);
        return client;
    }

    @Test
    public void theServerSettingBecomesTheBaseUrlWithoutTrailingSlashes() {
        // The leading and trailing spaces and both trailing slashes are stripped, leaving the
        // scheme, host, port and path.
        assertEquals("http://127.0.0.1:8080/mail", stageWithServer(" http://127.0.0.1:8080/mail// ").getBaseURL().toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void aServerSettingThatIsNoUrlIsRefused() {
        // This value has a host and port but no scheme, so the helper must throw
        // IllegalArgumentException.
        stageWithServer("127.0.0.1:8080");
    }

    @Test
    public void aFieldErrorWithOrWithoutIconStaysUntilTheTextChanges() {
        // The same checks run for a drawable icon and for -1.
        for (int icon : new int[]{R.drawable.ic_error_white, -1}) {
            EditText field = new EditText(AppLauncher.app());
            // The watcher is installed before the error is set, so the later text change is what
            // clears the error.
            AndroidUtils.setErrorTextWatcherOnTextView(field);
            AndroidUtils.setErrorOnTextInput(AppLauncher.app(), field, R.string.authorization_error_no_username, icon);
            assertEquals(AppLauncher.app().getString(R.string.authorization_error_no_username), field.getError().toString());

            // Any edit to the text removes the error.
            field.setText("a");
            assertNull(field.getError());
        }
    }
}
