/*
 * Runs each file upload in an IntentService in two phases. First, onStartCommand runs on the main
 * thread: it records an UploadTask for the folder and path in a synchronized list and broadcasts a
 * progress-display intent. Later the worker thread receives the same intent in onHandleIntent,
 * looks the task up by folder UUID and path, resets its progress and runs the register-and-upload
 * composite synchronously through the client context. The outcome is reported as a completed or
 * failed broadcast with no extras.
 */
package com.dravanix.client.android.sdk.service.upload;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dravanix.client.IClientContextCore;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.rest.composite.internal.FileRegisterAndUploadingComposite;
import com.dravanix.content.FileContent;
import com.dravanix.content.IContent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadServiceBase extends IntentService {

    public static final String BROADCAST_UPLOAD_SERVICE_UPLOAD_COMPLETED = "com.dravanix.client.android.sdk.service.upload.UPLOAD_COMPLETED";
    public static final String BROADCAST_UPLOAD_SERVICE_UPLOAD_FAILED = "com.dravanix.client.android.sdk.service.upload.UPLOAD_FAILED";

    public static final String ACTION_DISPLAY_UPLOAD_PROGRESS = "ACTION_DISPLAY_UPLOAD_PROGRESS";

    protected static final String EXTRA_TASK = "EXTRA_TASK";
    protected static final String EXTRA_TARGET_FOLDER_UUID = "EXTRA_TARGET_FOLDER_UUID";
    protected static final String EXTRA_SOURCE_FILE_PATH = "EXTRA_SOURCE_FILE_PATH";
    protected static final String TASK_UPLOAD_FILE = "TASK_UPLOAD_FILE";

    private static final String TAG = AndroidClientContext.getTag(UploadServiceBase.class);

    private List<UploadTask> mTasks;

    private final IClientContextCore mClientContext;

    public UploadServiceBase(String name) {
        super(name);
        mTasks = Collections.synchronizedList(new ArrayList<UploadTask>());
        // Taken once at construction, so the service uses the client context singleton that exists
        // when Android creates it.
        mClientContext = AndroidClientContext.getInstance();
    }

    /**
     * This runs before the intent is queued, so the task is registered and progress is shown
     * before the worker picks the intent up; the call to super afterwards is what enqueues the
     * intent for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String taskType = intent.getStringExtra(EXTRA_TASK);

        // Intents with any other task value, or none, are still passed to super and reach
        // onHandleIntent, which ignores them too.
        if (taskType != null && taskType.equals(TASK_UPLOAD_FILE)) {
            onStartUpload(intent);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String taskType = intent.getStringExtra(EXTRA_TASK);

        if (taskType != null && taskType.equals(TASK_UPLOAD_FILE)) {
            onHandleUploadFileIntent(intent);
        }
    }

    /**
     * Duplicate requests for the same folder and path each add a new task; findUploadTask later
     * returns the first one that matches.
     */
    private void onStartUpload(Intent intent) {
        String targetFolderUuid = intent.getStringExtra(EXTRA_TARGET_FOLDER_UUID);
        String sourceFilePath = intent.getStringExtra(EXTRA_SOURCE_FILE_PATH);
        UploadTask task = new UploadTask(targetFolderUuid, sourceFilePath);
        mTasks.add(task);
        dispatchDisplayUploadProgressIntent(sourceFilePath);
    }

    private void dispatchDisplayUploadProgressIntent(String sourceFilePath) {
        Intent intent = new Intent(ACTION_DISPLAY_UPLOAD_PROGRESS);
        intent.putExtra(EXTRA_SOURCE_FILE_PATH, sourceFilePath);
        sendBroadcast(intent);
    }

    private void dispatchBroadcastIntent(String intentType) {
        Intent intent = new Intent(intentType);
        sendBroadcast(intent);
    }

    private void onHandleUploadFileIntent(Intent intent) {
        String targetFolderUuid = intent.getStringExtra(EXTRA_TARGET_FOLDER_UUID);
        String sourceFilePath = intent.getStringExtra(EXTRA_SOURCE_FILE_PATH);
        // The upload goes ahead only if onStartCommand registered a matching task; otherwise the
        // intent is dropped without a broadcast.
        UploadTask task = findUploadTask(targetFolderUuid, sourceFilePath);
        if (task != null) {
            task.setUploadProgress(0);
            // The synchronous upload blocks the single worker thread, so queued intents are
            // processed one at a time, in arrival order.
            uploadFile(targetFolderUuid, new File(sourceFilePath));
        }
    }

    private UploadTask findUploadTask(String targetFolderUuid, String sourceFilePath) {
        UploadTask candidate = null;
        // Iterating a synchronized list requires holding its lock, or a concurrent add from
        // onStartCommand could throw ConcurrentModificationException.
        synchronized (mTasks) {
            for (UploadTask task : mTasks) {
                String candidateTargetFolderUuid = task.getTargetFolderUuid();
                String candidateSoucePath = task.getSourceFilePath();
                // equals is called on the stored folder UUID, so a task created with a null folder
                // UUID throws NullPointerException here.
                if (candidateTargetFolderUuid.equals(targetFolderUuid) && candidateSoucePath.equals(sourceFilePath)) {
                    candidate = task;
                    break;
                }
            }
        }
        return candidate;
    }

    private void uploadFile(String targetFolderUuid, File sourceFile) {
        // The encrypted segments are written to the service's cache folder, which always exists,
        // and each is deleted once uploaded.
        File tmpSegmentFolder = getCacheDir();
        IContent fileContent = new FileContent(sourceFile);
        // The client context must have a current user here, because getUser() is dereferenced
        // directly.
        String senderEmail = mClientContext.getUser().getEmail();
        FileRegisterAndUploadingComposite fileUpload = new FileRegisterAndUploadingComposite(targetFolderUuid, senderEmail, fileContent, tmpSegmentFolder, null);

        try {
            mClientContext.executeCompositeSynchronous(fileUpload);
            dispatchBroadcastIntent(BROADCAST_UPLOAD_SERVICE_UPLOAD_COMPLETED);
        } catch (Exception e) {
            Log.e(TAG, "Upload Failed [" + sourceFile.getName() + "]", e);
            dispatchBroadcastIntent(BROADCAST_UPLOAD_SERVICE_UPLOAD_FAILED);
        }
    }
}
