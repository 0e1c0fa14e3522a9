/*
 * Holds file-related request parameter names plus the content type and charset that the JSON POST
 * calls pass to setBodyContent; it cannot be instantiated.
 */
package com.dravanix.client.rest.call;

public class RestApiConstants {
    public static final String PARAM_FILES = "files";
    public static final String PARAM_FILE_MD5 = "fileHash";
    public static final String PARAM_FILE_ORIGINAL_LENGHT = "originalContentLength";
    public static final String PARAM_FILE_ORIGINAL_SEGMENT_HASH = "originalSegmentHash";

    public static final String JSON_CONTENT_TYPE = "application/json";
    public static final String JSON_ENCODING = "UTF-8";

    private RestApiConstants() {
    }
}
