/*
 * Checks that the app's assets supply the production base URL and a list of pinned keys, and what
 * a missing asset does. The two loaders fail differently: loadJSON throws a RuntimeException,
 * while loadJSONArray throws the checked JSONException. Callers therefore need different handling
 * for each.
 */
package com.dravanix.client.android.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dravanix.client.android.deliveries.AppLauncher;
import com.dravanix.client.android.deliveries.HostApp;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.stages.AppStageConfiguration.AppStage;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class JSONUtilsTest {

    @Test
    public void theAppsAssetsGiveTheBaseUrlAndThePinnedKeys() throws Exception {
        AndroidClientContext client = (AndroidClientContext) AndroidClientContext.getInstance();
        // No server setting is written here, so the production base URL comes from the app's
        // assets.
        client.setAppStage(AppStage.PRODUCTION);

        assertEquals("https://company.example", client.getBaseURL().toString());
        // 64 characters is a 32-byte SHA-256 in hex, the same form PinnedKeyTrustManager is given.
        assertEquals(64, JSONUtils.loadJSONArray(AppLauncher.app(), "trustedCertificates.json").getString(0).length());
    }

    @Test
    public void aMissingAssetFails() {
        try {
            // The stage list is missing, so loadJSON must throw a RuntimeException.
            JSONUtils.loadJSON(AppLauncher.app(), "missing.json");
            fail();
        } catch (RuntimeException expected) {
            // no stage list
        }
        try {
            // The pinned-key file is missing, so loadJSONArray must throw JSONException.
            JSONUtils.loadJSONArray(AppLauncher.app(), "missing.json");
            fail();
        } catch (JSONException expected) {
            // no pinned keys
        }
    }
}
