/*
 * Builds the intent that starts the upload service and starts it. uploadFile tags the intent with
 * the upload task, the target folder UUID and the source path, and hands it to startService, where
 * UploadServiceBase registers and then processes it.
 */
package com.dravanix.client.android.sdk.service.upload;

import android.content.Context;
import android.content.Intent;

public class UploadService extends UploadServiceBase {

    public UploadService() {
        // The simple class name becomes the name of the IntentService worker thread.
        super(UploadService.class.getSimpleName());
    }

    private static Intent getBaseIntent(Context context) {
        return new Intent(context, UploadService.class);
    }

    public static void uploadFile(Context context, String targetFolderUuid, String sourceFilePath) {
        Intent intent = getUploadFileIntent(context, targetFolderUuid, sourceFilePath);
        context.startService(intent);
    }

    /**
     * The three extras set here are the ones UploadServiceBase reads back in both onStartCommand
     * and onHandleIntent; an intent without the task extra is ignored there.
     */
    protected static Intent getUploadFileIntent(Context context, String targetFolderUuid, String sourceFilePath) {
        Intent intent = getBaseIntent(context);
        intent.putExtra(EXTRA_TASK, TASK_UPLOAD_FILE);
        intent.putExtra(EXTRA_TARGET_FOLDER_UUID, targetFolderUuid);
        intent.putExtra(EXTRA_SOURCE_FILE_PATH, sourceFilePath);
        return intent;
    }
}
