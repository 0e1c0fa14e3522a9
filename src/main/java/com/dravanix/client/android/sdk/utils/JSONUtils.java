package com.dravanix.client.android.sdk.utils;

import android.content.Context;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads JSON files from the app's assets, as UTF-8.
 */
public class JSONUtils {

    private JSONUtils() {
    }

    /**
     * @throws RuntimeException if the asset cannot be read or is not a JSON object
     */
    public static JSONObject loadJSON(Context context, String assetName) {
        try {
            return new JSONObject(readAsset(context, assetName));
        } catch (IOException | JSONException e) {
            throw new RuntimeException("Failed loading JSON object from asset " + assetName, e);
        }
    }

    /**
     * @throws JSONException if the asset cannot be read or is not a JSON array
     */
    public static JSONArray loadJSONArray(Context context, String assetName) throws JSONException {
        try {
            return new JSONArray(readAsset(context, assetName));
        } catch (IOException e) {
            JSONException jsonException = new JSONException("Failed reading asset " + assetName);
            jsonException.initCause(e);
            throw jsonException;
        }
    }

    private static String readAsset(Context context, String assetName) throws IOException {
        try (InputStream in = context.getAssets().open(assetName)) {
            return IOUtils.toString(in, "UTF-8");
        }
    }
}
