/*
 * Runs file downloads as a service, driven by command intents that the static creators build and
 * that the EXTRA_TASK string tells apart. onStartCommand does the quick part of a command at once,
 * such as queueing a DownloadTask in the shared TASKS list, opening a file or cancelling, and then
 * passes the same intent to the base class. onHandleIntent does the long part, running a
 * FileDownloadingComposite synchronously for the queued task and reporting its outcome. Progress
 * and results go out as client events through sendIntent and as one notification per file, tagged
 * with the file UUID. The static fields stopableComposite and actualTask record the running
 * download so a cancel command or stopDownload can stop it, and TASKS links the two phases: a task
 * removed before its turn is skipped.
 */
package com.dravanix.client.android.sdk.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.dravanix.client.IClientContextCore;
import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.R;
import com.dravanix.client.android.sdk.control.manager.FileManager;
import com.dravanix.client.android.sdk.control.manager.KeyManager;
import com.dravanix.client.android.sdk.event.events.file.ClientEventFileDelete;
import com.dravanix.client.android.sdk.event.events.file.ClientEventFileDownloadFinished;
import com.dravanix.client.android.sdk.event.events.file.ClientEventFileDownloadProgress;
import com.dravanix.client.android.sdk.event.events.file.ClientEventFileNotAccessible;
import com.dravanix.client.android.sdk.utils.ExceptionUtils;
import com.dravanix.client.android.sdk.utils.FileUtils;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.listeners.file.FileDownloadEventListener;
import com.dravanix.client.file.strategy.DefaultFileExistsStrategy;
import com.dravanix.client.rest.composite.FileDownloadingComposite;
import com.dravanix.client.rest.composite.internal.BaseRestApiComposite;
import com.dravanix.client.rest.exception.ExecutionStoppedByUserException;
import com.dravanix.client.rest.exception.DRAVANIXErrorException;
import com.dravanix.model.rest.DRAVANIXFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A service that continues its task (a file download) in background until it is
 * specifically canceled or the process is killed by Android OS.
 */
public class DownloadService extends BaseService {

    // ===========================================================
    // Constants
    // ===========================================================

    private static final int PROGRESS_RATIO_SEGMENT_TRANSFER = 80;
    private static final int PROGRESS_RATIO_SEGMENT_MERGE = 20;

    /**
     * Names the command. onStartCommand and onHandleIntent both switch on it by calling equals on
     * it, so every intent sent to this service needs it set.
     */
    private static final String EXTRA_TASK = "EXTRA_TASK";
    /**
     * Carries the DRAVANIXFile on command intents; the handlers read it back with
     * getSerializableExtra.
     */
    private static final String EXTRA_FILE = "EXTRA_FILE";

    /**
     * Carries the file on the ACTION_DISPLAY_DOWNLOAD_PROGRESS broadcast, which a tap on a pending
     * or running download notification sends.
     */
    public static final String EXTRA_FILE_NODE = "EXTRA_FILE_NODE";

    public static final String EXTRA_DOWNLOAD_PROGRESS = "EXTRA_DOWNLOAD_PROGRESS";

    public static final String ACTION_DOWNLOAD_PROGRESS = "ACTION_DOWNLOAD_PROGRESS";
    public static final String ACTION_DOWNLOAD_FINISHED = "ACTION_DOWNLOAD_FINISHED";
    public static final String ACTION_DOWNLOAD_FAILED = "ACTION_DOWNLOAD_FAILED";
    public static final String ACTION_DOWNLOAD_CANCELLED = "ACTION_DOWNLOAD_CANCELLED";

    public static final String ACTION_FILE_DELETION_COMPLETE = "ACTION_FILE_DELETION_COMPLETE";

    public static final String ACTION_DISPLAY_DOWNLOAD_PROGRESS = "ACTION_DISPLAY_DOWNLOAD_PROGRESS";

    public static final String ACTION_NEED_CHECK_SECUPASS = "ACTION_NEED_CHECK_SECUPASS";

    public static final String ACTION_DOWNLOAD_SEGMENT_MERGE_STARTED = "ACTION_DOWNLOAD_SEGMENT_MERGE_STARTED";
    public static final String ACTION_DOWNLOAD_SEGMENT_MERGED = "ACTION_DOWNLOAD_SEGMENT_MERGED";

    public static final String ACTION_DOWNLOAD_NOT_FOUND = "ACTION_DOWNLOAD_NOT_FOUND";

    /**
     * Values of EXTRA_TASK. A download command is split: onStartCommand queues the task and
     * onHandleIntent transfers it. Opening a file is done wholly in onStartCommand.
     */
    private static final String TASK_DOWNLOAD_OR_OPEN_FILE = "TASK_DOWNLOAD_OR_OPEN_FILE";
    private static final String TASK_DOWNLOAD_FILE = "TASK_DOWNLOAD_FILE";
    private static final String TASK_POST_CURRENT_DOWNLOAD_PROGRESS = "TASK_POST_CURRENT_DOWNLOAD_PROGRESS";
    private static final String TASK_OPEN_FILE = "TASK_OPEN_FILE";
    private static final String TASK_DELETE_FILES = "TASK_DELETE_FILES";
    private static final String TASK_CANCEL_DOWNLOAD = "TASK_CANCEL_DOWNLOAD";

    private static final String TAG = "DRAVANIX Download Service";

    /**
     * Every download notification uses this id. The file UUID, passed as the tag, keeps one file's
     * notification apart from another's, so each file has a single slot that later notify calls
     * replace.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Error name which, when it is the error of the DRAVANIXErrorException behind a failed
     * download, makes the service send a not-accessible event rather than a failed one.
     */
    private static final String DRAVANIX_ERROR_ACCESS_DENIED = "org.springframework.security.access.AccessDeniedException";

    // ===========================================================
    // Fields
    // ===========================================================

    private AndroidClientContext mClientContext;

    /**
     * Static so the static helpers can cancel notifications. It stays null until onCreate has run
     * once, and those helpers check for that.
     */
    private static NotificationManager mNotificationManager;

    /**
     * Composite of the download now running, or null between downloads; it is set just before the
     * synchronous run and cleared in that run's finally. Volatile, so a write by the download is
     * seen by readers on other threads without locking.
     */
    private static volatile BaseRestApiComposite<?> stopableComposite;

    /**
     * Task whose download is running, paired with stopableComposite; it is compared by file UUID
     * through DownloadTask.equals.
     */
    private static volatile DownloadTask actualTask;

    /**
     * Tasks queued by onStartDownload and not yet finished, failed or cancelled. The worker looks
     * its task up here by UUID, so removing an entry before its turn means that download never
     * starts.
     */
    private static final List<DownloadTask> TASKS = Collections.synchronizedList(new ArrayList<DownloadTask>());

    private LocalBroadcastManager broadcastManager;

    // ===========================================================
    // Intent creators
    // ===========================================================


    public static Intent getBaseIntent(Context aContext, ClientEventScope eventScope){
        // Every command intent is built on this one, so each targets this service and carries the
        // caller's event scope under "EVENT_SCOPE".
        Intent intent = new Intent(aContext, DownloadService.class);
        intent.putExtra("EVENT_SCOPE", eventScope);
        return intent;
    }

    public static Intent getDeleteFilesIntent(Context aContext, ClientEventScope eventScope){
        Intent intent = DownloadService.getBaseIntent(aContext, eventScope);
        intent.putExtra(EXTRA_TASK, TASK_DELETE_FILES);
        return intent;
    }

    /**
     * Starts the service at once with a download command; the other creators only return the
     * intent.
     */
    public static void downloadFile(Context aContext, DRAVANIXFile aFileNode, ClientEventScope eventScope)
    {
        Intent intent = getDownloadFileIntent(aContext, aFileNode, eventScope);
        aContext.startService(intent);
    }

    public static Intent getDownloadFileIntent(Context aContext, DRAVANIXFile aFileNode, ClientEventScope eventScope)
    {
        Intent intent = DownloadService.getBaseIntent(aContext, eventScope);
        intent.putExtra(EXTRA_TASK, TASK_DOWNLOAD_FILE);
        intent.putExtra(EXTRA_FILE, aFileNode);
        return intent;
    }

    public static Intent getDownloadOrOpenFileIntent(Context aContext, DRAVANIXFile aFileNode, ClientEventScope eventScope)
    {
        Intent intent = DownloadService.getBaseIntent(aContext, eventScope);
        intent.putExtra(EXTRA_TASK, TASK_DOWNLOAD_OR_OPEN_FILE);
        intent.putExtra(EXTRA_FILE, aFileNode);
        return intent;
    }

    public static Intent getCurrentDownloadProgressIntent(Context aContext, DRAVANIXFile aFileNode, ClientEventScope eventScope)
    {
        Intent intent = DownloadService.getBaseIntent(aContext, eventScope);
        intent.putExtra(EXTRA_TASK, TASK_POST_CURRENT_DOWNLOAD_PROGRESS);
        intent.putExtra(EXTRA_FILE, aFileNode);
        return intent;
    }

    public static Intent getCancelDownloadIntent(DRAVANIXFile aFileNode, Context context, ClientEventScope eventScope){
        Intent intent = DownloadService.getBaseIntent(context, eventScope);
        intent.putExtra(EXTRA_TASK, TASK_CANCEL_DOWNLOAD);
        intent.putExtra(EXTRA_FILE, aFileNode);
        return intent;
    }

    public static Intent getOpenIntent(DRAVANIXFile aFileNode, Context context, ClientEventScope eventScope){
        Intent intent = DownloadService.getBaseIntent(context, eventScope);
        intent.putExtra(EXTRA_TASK, TASK_OPEN_FILE);
        intent.putExtra(EXTRA_FILE, aFileNode);
        return intent;
    }

    /**
     * Static route for stopping a download without sending a command. It stops the composite if
     * this file is the one downloading, removes the notification and drops the task. Unlike the
     * cancel command, it sends no cancelled event itself, and an unknown UUID does nothing.
     */
    public static void stopDownload(DRAVANIXFile aFileNode){
        DownloadTask task = DownloadService.findTaskByFileNodeUUID(aFileNode.getUuid());
        if(task != null){
            stopIfDownloading(task);
            DownloadService.removeNotification(task);
            TASKS.remove(task);
        }
    }

    /**
     * The composite is stopped only when this file is the one currently downloading. A queued
     * task is just dropped from TASKS by the caller, and the worker then finds no task for it.
     */
    private static void stopIfDownloading(DownloadTask task){
        // Read once into a local, because the download's finally can set the field to null between
        // the check and the call.
        BaseRestApiComposite<?> composite = stopableComposite;
        if(task.equals(actualTask) && composite != null){
            composite.stopExecution();
        }
    }

    // ===========================================================
    // Constructors
    // ===========================================================

    public DownloadService() {
        super(DownloadService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Stored in the static field, so static helpers such as removeNotification reach the same
        // manager.
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * cancelAll removes every notification this app has posted through the manager, so
     * finished-download notifications and any other notifications of the app go as well.
     */
    public static void cancelDownloadNotifications(){
        if(mNotificationManager != null) {
            mNotificationManager.cancelAll();
            Log.d(TAG, "Download notifications cancelled.");
        }
        else{
            Log.w(TAG, "Cannot cancel download notifications, as the manager is null.");
        }
    }

    public static void cancelDownloadNotification(final String aFileUUID){
        if(mNotificationManager != null) {
            // Uses the same tag and id pair as the notify calls, so only that file's notification
            // is removed.
            mNotificationManager.cancel(aFileUUID, NOTIFICATION_ID);
            Log.d(TAG, "Download notification cancelled. [" + aFileUUID + "]");
        }
        else{
            Log.w(TAG, "Cannot cancel download notification [" + aFileUUID + "], as the manager is null.");
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // getStringExtra returns null when the extra is absent, and the equals calls below would
        // then throw, so the task extra is a precondition. An unknown value matches no branch and
        // only reaches the base class.
        String task = intent.getStringExtra(EXTRA_TASK);

        if(task.equals(TASK_DOWNLOAD_OR_OPEN_FILE))
        {
            onStartDownloadOrOpen(intent);
        }
        else if(task.equals(TASK_DOWNLOAD_FILE))
        {
            onStartDownload(intent);
        }
        else if(task.equals(TASK_OPEN_FILE))
        {
            onStartOpenFile(intent);
        }
        else if(task.equals(TASK_CANCEL_DOWNLOAD)) {
            onStartCancel(intent);
        }
        else if(task.equals(TASK_DELETE_FILES))
        {
            onStartDeleteFiles(intent);
        }

        // Whatever was done above, the same intent goes on to the base class.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * If the file is listed as downloaded and is on disk, it is opened and no task is queued. The
     * later onHandleIntent pass for this intent then finds no task, unless another task for the
     * same file is queued, and does nothing. Otherwise a download is queued exactly as
     * TASK_DOWNLOAD_FILE does.
     */
    private void onStartDownloadOrOpen(Intent intent){
        DRAVANIXFile fileNode = (DRAVANIXFile) intent.getSerializableExtra(EXTRA_FILE);
        getEventScope(intent);

        if(isFileDownloaded(fileNode)) {
            String pathToFile = FileUtils.getPathToFile(this, fileNode);

            Intent openFileintent = FileUtils.getOpenFileIntent(pathToFile);
            // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK; without
            // it, startActivity throws.
            openFileintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try{
                startActivity(openFileintent);
            }
            catch(ActivityNotFoundException e){
                // Reached when no installed app can handle the open intent for this file; the user
                // gets a short toast instead of a crash.
                Toast toast = Toast.makeText(this, R.string.view_message_attachment_not_application_found, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        else{
            onStartDownload(intent);
        }
    }

    /**
     * Only queues the download. The task takes the file's folder from FileUtils and gets an
     * indeterminate notification, and the transfer waits for onHandleIntent. Sending the same file
     * twice queues two tasks that compare equal; each onHandleIntent pass takes the earliest one
     * left, so both are downloaded in turn.
     */
    private void onStartDownload(Intent intent){
        DRAVANIXFile fileNode = (DRAVANIXFile) intent.getSerializableExtra(EXTRA_FILE);
        ClientEventScope eventScope = getEventScope(intent);

        // Add & Create Task
        DownloadTask task = new DownloadTask(fileNode, FileUtils.getPathToFileFolder(this, fileNode));
        TASKS.add(task);

        createDownloadNotStartedNotification(task, eventScope);
    }

    /**
     * Opens the file's path without checking that it is downloaded; the finished notification
     * sends this command.
     */
    private void onStartOpenFile(Intent intent){
        DRAVANIXFile fileNode = (DRAVANIXFile) intent.getSerializableExtra(EXTRA_FILE);

        String pathToFile = FileUtils.getPathToFile(this, fileNode);
        Intent openFileintent = FileUtils.getOpenFileIntent(pathToFile);
        openFileintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try{
            startActivity(openFileintent);
        }
        catch(ActivityNotFoundException e){
            Toast toast = Toast.makeText(this, R.string.view_message_attachment_not_application_found, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Cancels by UUID. It stops the composite if this file is the one running, removes the
     * notification, tells the caller's scope it was cancelled and drops the task. If the task is
     * already gone, for example because it finished, nothing happens and no event is sent.
     */
    private void onStartCancel(Intent intent){
        DRAVANIXFile file = (DRAVANIXFile) intent.getSerializableExtra(EXTRA_FILE);
        DownloadTask task = DownloadService.findTaskByFileNodeUUID(file.getUuid());
        ClientEventScope eventScope = getEventScope(intent);

        if(task != null){
            stopIfDownloading(task);
            DownloadService.removeNotification(task);
            dispatchDownloadCancelledIntent(task, eventScope);
            TASKS.remove(task);
        }
    }

    private void onStartDeleteFiles(Intent intent){

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Same precondition as onStartCommand: a missing task extra makes equals throw here.
        String type = intent.getStringExtra(EXTRA_TASK);

        // The open-or-download command also arrives here. When onStartCommand opened the file
        // instead, no task was queued, and the handler finds none and returns.
        if(type.equals(TASK_DOWNLOAD_OR_OPEN_FILE) || type.equals(TASK_DOWNLOAD_FILE)){
            onHandleDownloadOrOpenIntent(intent);
        }

        else if(type.equals(TASK_CANCEL_DOWNLOAD)){
            onHandleCancelIntent(intent);
        }

        else if(type.equals(TASK_POST_CURRENT_DOWNLOAD_PROGRESS)){
            onHandlePostCurrentProgressIntent(intent);
        }

        else if(type.equals(TASK_DELETE_FILES)){
            onHandleDeleteFilesIntent(intent);
        }
    }

    /**
     * Does the transfer for one queued task. It builds a listener that forwards progress,
     * registers it with the client context's publisher, publishes the composite and task in the
     * static fields and runs the composite synchronously. Then it reports finished, cancelled, not
     * accessible or failed.
     */
    private void onHandleDownloadOrOpenIntent(Intent intent){
        DRAVANIXFile file = (DRAVANIXFile) intent.getSerializableExtra(EXTRA_FILE);
        String uuid = file.getUuid();
        // Null when the task was cancelled or dropped before its turn, or when the
        // open-or-download command opened the file; the body below is then skipped.
        DownloadTask task = DownloadService.findTaskByFileNodeUUID(uuid);
        // isStopped is shared between the listener and the end of the download below. Both lock on
        // it, so a progress callback that arrives after the end was handled cannot recreate the
        // progress notification or broadcast progress for a download already reported as finished,
        // cancelled or failed.
        final AtomicBoolean isStopped = new AtomicBoolean(false);
        // The singleton client context runs the composite and owns the publisher the listener is
        // registered with.
        final IClientContextCore clientContext =  AndroidClientContext.getInstance();

        /**
         * This event scope is used for the Broadcast Intents that tell UI the state of the actual
         * task. The event scope that was given to the service by commands is used to dispatch messages
         * related to the overall task only.
         */
        final ClientEventScope parentEventScope = getEventScope(intent);

        /**
         * This event scope is used for the actions of the user so it will be passed into the composite.
         */
        final ClientEventScope eventScope = new ClientEventScope();

        /**
         * This event listener will receive information on the download progress from DRAVANIX SDK.
         */
        final FileDownloadEventListener listener = new FileDownloadEventListener(file.getTransferLength(),
                file.getTotalSegments(), eventScope) {

            @Override
            public void onProgressCompleted(int progressCompleted) {
                synchronized (isStopped) {
                    if(!isStopped.get()) {
                        // Store progress
                        task.setDownloadProgress(progressCompleted);

                        // Update notification
                        createDownloadProgressNotification(task, eventScope);
                        // The notification's cancel intent carries the composite's eventScope,
                        // while the progress event goes to the caller's parentEventScope. Example:
                        // a callback with 42 stores 42, redraws the bar at 42 of 100 and
                        // broadcasts 42.
                        dispachtDownloadProgress(task, parentEventScope, progressCompleted);
                    }
                }
            }
        };

        // With no task, the listener is never registered and no notification is posted.
        if(task != null)
        {

            // The started notification is replaced straight away by the progress notification at
            // 0, as both use the file UUID as tag.
            createDownloadStartedNotification(task, eventScope);

            final File targetFolder = task.getTargetFolder();

            // Make sure all parent folders are created
            targetFolder.mkdirs();

            // Set initial progress
            task.setDownloadProgress(0);

            // Display downloading notification
            createDownloadProgressNotification(task, eventScope);

            // The private key from KeyManager is passed to the composite. An exception from
            // getPrivateKey lands in the catch below and is handled like a failed download.
            KeyManager keyManager = KeyManager.getInstance(getApplicationContext());
            try {
                String encryptedKey = keyManager.getPrivateKey();

                FileDownloadingComposite fileDownloadingComposite = new FileDownloadingComposite(
                            file,
                            targetFolder,
                            encryptedKey,
                            DefaultFileExistsStrategy.STRATEGY_OVERWRITE);

                // Registered before the run so no early progress is missed. It is removed in the
                // inner finally on every path, so the listener does not outlive this download.
                clientContext.getPublisher().registerListener(listener);
                // Published before the blocking call, so stopIfDownloading, run for a cancel, can
                // reach the composite while it executes.
                stopableComposite = fileDownloadingComposite;
                actualTask = task;
                try {
                    // Blocks until the download returns or throws. Its exceptions are handled
                    // below, where ExecutionStoppedByUserException counts as a cancel.
                    clientContext.executeCompositeSynchronous(fileDownloadingComposite, eventScope);
                } finally {
                    // However the download ended, setting the flag under the same lock as
                    // onProgressCompleted means any callback already inside the lock finishes
                    // first, and every callback after this one, such as progress events still
                    // queued, sees true and does nothing.
                    synchronized (isStopped) {
                        isStopped.set(true);
                    }
                    clientContext.getPublisher().unregisterListener(listener);
                }

                // Reached only when the run returned normally. An exception thrown inside
                // onHandleDownloadFinished also lands in the catch below, which then reports
                // failure and deletes the file.
                onHandleDownloadFinished(task, parentEventScope);
            }
            catch (Exception e) {
                // A user stop is reported to the caller's scope as cancelled, not as failed; the
                // partial file is still deleted below.
                if(e instanceof ExecutionStoppedByUserException){
                    DownloadService.this.dispatchDownloadCancelledIntent(task, parentEventScope);
                }
                else{

                    DRAVANIXErrorException dravanixException = ExceptionUtils.getDRAVANIXErrorFromException(e);
                    // The error is matched by exact string equality against
                    // DRAVANIX_ERROR_ACCESS_DENIED; a null dravanixException falls through to the failed
                    // branch.
                    if(dravanixException != null && dravanixException.getError().equals(DRAVANIX_ERROR_ACCESS_DENIED)){
                        DownloadService.this.dispatchFileNotAccessibleIntent(task, parentEventScope);
                    }
                    else{
                        Log.e(TAG, "Download Failed [" + file.getName() + "]");
                        e.printStackTrace();
                        DownloadService.this.dispatchDownloadFailedIntent(task, parentEventScope);
                    }
                }

                // We do not need a partial download
                Uri targetUri = Uri.parse("file://" + FileUtils.getPathToFile(this, file));
                File orgFile = new File(targetUri.getPath());
                // Every path through this catch deletes the file at the target path if it exists,
                // so no partial download remains to be opened. isFileDownloaded would not count it
                // anyway, since it also checks that the file exists.
                if(orgFile.exists()){
                    orgFile.delete();
                }

                // Cleanup for the failure paths. The success path removes its task in
                // onHandleDownloadFinished and keeps its notification, which becomes the finished
                // one.
                DownloadService.this.removeNotification(task);
                TASKS.remove(task);
            }finally {
                // Runs for success and failure alike, so after any download the static fields are
                // null and a later cancel finds nothing to stop.
                stopableComposite = null;
                actualTask = null;
            }
        }
    }

    /**
     * Completes a successful download. The bar goes to 100 and the file joins FileManager's
     * downloaded list. The finished notification then replaces the progress one under the same
     * tag, the finished event is sent and the task leaves TASKS. The list entry is in place before
     * the event goes out.
     */
    private void onHandleDownloadFinished(DownloadTask task, ClientEventScope eventScope){

        task.setDownloadProgress(100);
        createDownloadProgressNotification(task, eventScope);

        DRAVANIXFile fileNode = task.getFileNode();
        // Add to list of downloaded files
        FileManager.getInstance().addFileToDownloadedList(fileNode);

        // Create finished notification
        createDownloadFinishedNotification(task, eventScope);
        dispatchDownloadFinishedIntent(task, eventScope);

        TASKS.remove(task);
    }

    /**
     * Runs after onStartCancel has already dropped the task and sent the cancelled event. It stops
     * whichever composite is running when this command is handled, if any.
     */
    private void onHandleCancelIntent(Intent intent){
        if(stopableComposite != null){
            stopableComposite.stopExecution();
        }
    }

    private void onHandlePostCurrentProgressIntent(Intent intent){

    }

    /**
     * Deletes each downloaded file's folder with Apache Commons IO deleteDirectory, which removes
     * the folder and all it holds. A failure on one folder is logged and the loop goes on, and the
     * completion event is sent either way. FileManager's list is left as it is; because
     * isFileDownloaded also needs the file on disk, a deleted file stops counting as downloaded.
     */
    private void onHandleDeleteFilesIntent(Intent intent){
        List<DRAVANIXFile> downloadedFiles = FileManager.getInstance().getDownloadedFilesList();
        ClientEventScope eventScope = getEventScope(intent);

        // A null list means nothing was downloaded, so completion is reported at once.
        if(downloadedFiles == null){
            dispatchDeletionCompleteIntent(eventScope);
        }
        else
        {
            for(DRAVANIXFile fileNode : downloadedFiles) {
                try {
                    String folderPath = FileUtils.getPathToFileFolder(this, fileNode);
                    File folder = new File(folderPath);

                    if(folder.exists()) {
                        org.apache.commons.io.FileUtils.deleteDirectory(folder);
                    }
                }
                catch (Exception e){
                    Log.e("DownloadService", "The following file folder could not be deleted: " + fileNode.getName(), e);
                }
            }

            dispatchDeletionCompleteIntent(eventScope);
        }
    }

    /**
     * Stops the running composite, removes the notifications of tasks still queued or running and
     * empties TASKS. Finished downloads have already left TASKS, so their completion notifications
     * stay.
     */
    @Override
    public void onDestroy() {
        if(stopableComposite != null){
            stopableComposite.stopExecution();
        }

        // Iterates a copy, because iterating a Collections.synchronizedList needs a lock on the
        // list; the copy constructor takes its snapshot through the list's synchronized toArray.
        List<DownloadTask> tasks = new ArrayList<DownloadService.DownloadTask>(TASKS);

        for(DownloadTask task : tasks){
            if(task != null) {
                DownloadService.this.removeNotification(task);
            }
        }

        TASKS.clear();
        super.onDestroy();
    }

    // ===========================================================
    // Internal methods
    // ===========================================================

    private boolean isFileDownloaded(DRAVANIXFile aFileNode){
        // The list is the one onHandleDownloadFinished adds to, and FileUtils gives the path where
        // the download writes the file.
        List<DRAVANIXFile> downloadedFiles = FileManager.getInstance().getDownloadedFilesList();

        String pathToFile = FileUtils.getPathToFile(this, aFileNode);
        File targetFile = new File(pathToFile);

        // A file counts as downloaded only when it is in FileManager's list, with equality as
        // DRAVANIXFile defines it, and also still exists on disk. A null list means nothing is
        // downloaded.
        return downloadedFiles != null && downloadedFiles.contains(aFileNode) && targetFile.exists();
    }

    /**
     * Linear search over TASKS that returns the first task whose file UUID equals the argument, or
     * null. Two queued tasks for the same file resolve to the earlier one.
     */
    private static DownloadTask findTaskByFileNodeUUID(String aFileNodeUUID){
        for(DownloadTask task : TASKS){
            DRAVANIXFile fileNode = task.getFileNode();
            String uuid = fileNode.getUuid();
            if(uuid.equals(aFileNodeUUID)){
                return task;
            }
        }

        return null;
    }

    // ===========================================================
    // Notification creation
    // ===========================================================

    private void createDownloadNotStartedNotification(DownloadTask aDownloadTask, ClientEventScope eventScope){
        // Posted right after a task is queued. It shows an indeterminate bar; a tap sends the
        // ACTION_DISPLAY_DOWNLOAD_PROGRESS broadcast, and dismissing it sends a cancel command for
        // this file.
        DRAVANIXFile fileNode = aDownloadTask.getFileNode();

        Notification.Builder nb = new Notification.Builder(this);
        nb.setSmallIcon(R.drawable.ic_download_white);
        nb.setContentTitle(fileNode.getName());
        nb.setProgress(0, 0, true);

        // If the notification is deleted, cancel the task as well.
        Intent stopIntent = DownloadService.getCancelDownloadIntent(fileNode, DownloadService.this, eventScope);
        // The file's own request code keeps its PendingIntents apart from other files': the
        // intents differ only in their extras, which FLAG_UPDATE_CURRENT would otherwise rewrite
        // with the file passed in the latest call. The same holds in the other builders.
        PendingIntent stopIntentPendingIntent = PendingIntent.getService(DownloadService.this, fileNode.getUuid().hashCode(), stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Add intent to open downloading view
        Intent displayProgressintent = new Intent(ACTION_DISPLAY_DOWNLOAD_PROGRESS);
        displayProgressintent.putExtra(EXTRA_FILE_NODE, fileNode);

        PendingIntent downloadProgressPendingIntent = PendingIntent.getBroadcast(DownloadService.this, fileNode.getUuid().hashCode(), displayProgressintent, PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(downloadProgressPendingIntent);

        nb.setDeleteIntent(stopIntentPendingIntent);

        Notification notification = nb.getNotification();
        String uuid = fileNode.getUuid();
        // Keyed by the UUID tag and the shared id, so any earlier notification for this file is
        // replaced.
        mNotificationManager.notify(uuid, NOTIFICATION_ID, notification);
    }

    /**
     * Posts the same content as the not-started notification at the moment the worker takes up the
     * task; the progress notification replaces it straight after.
     */
    private void createDownloadStartedNotification(DownloadTask aDownloadTask, ClientEventScope eventScope){

        DRAVANIXFile fileNode = aDownloadTask.getFileNode();

        Notification.Builder nb = new Notification.Builder(this);
        nb.setSmallIcon(R.drawable.ic_download_white);
        nb.setContentTitle(fileNode.getName());
        nb.setProgress(0, 0, true);

        // If the notification is deleted, cancel the task as well.
        Intent stopIntent = DownloadService.getCancelDownloadIntent(fileNode, DownloadService.this, eventScope);
        PendingIntent stopIntentPendingIntent = PendingIntent.getService(DownloadService.this, fileNode.getUuid().hashCode(), stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Add intent to open downloading view
        Intent displayProgressintent = new Intent(ACTION_DISPLAY_DOWNLOAD_PROGRESS);
        displayProgressintent.putExtra(EXTRA_FILE_NODE, fileNode);
        PendingIntent downloadProgressPendingIntent = PendingIntent.getBroadcast(DownloadService.this, fileNode.getUuid().hashCode(), displayProgressintent, PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(downloadProgressPendingIntent);

        nb.setDeleteIntent(stopIntentPendingIntent);

        Notification notification = nb.getNotification();
        String uuid = fileNode.getUuid();
        mNotificationManager.notify(uuid, NOTIFICATION_ID, notification);
    }

    /**
     * Redraws the file's notification with a determinate bar whose maximum is 100 and whose value
     * is the task's stored progress, so 42 shows the bar 42 percent full. Tapping and dismissing
     * behave as in the not-started notification.
     */
    private void createDownloadProgressNotification(DownloadTask aDownloadTask, ClientEventScope eventScope){

        DRAVANIXFile fileNode = aDownloadTask.getFileNode();

        Notification.Builder nb = new Notification.Builder(this);
        nb.setSmallIcon(R.drawable.ic_download_white);
        nb.setContentTitle(fileNode.getName());
        nb.setContentText(getString(R.string.download_notification_in_progress));

        int progress = aDownloadTask.getDownloadProgress();
        nb.setProgress(100, progress, false);

        // If the notification is deleted, cancel the task as well.
        Intent stopIntent = DownloadService.getCancelDownloadIntent(fileNode, DownloadService.this, eventScope);
        PendingIntent stopIntentPendingIntent = PendingIntent.getService(DownloadService.this, fileNode.getUuid().hashCode(), stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Add intent to open downloading view
        Intent displayProgressintent = new Intent(ACTION_DISPLAY_DOWNLOAD_PROGRESS);
        displayProgressintent.putExtra(EXTRA_FILE_NODE, fileNode);
        PendingIntent downloadProgressPendingIntent = PendingIntent.getBroadcast(DownloadService.this, fileNode.getUuid().hashCode(), displayProgressintent, PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(downloadProgressPendingIntent);

        nb.setDeleteIntent(stopIntentPendingIntent);

        Notification notification = nb.getNotification();
        String uuid = fileNode.getUuid();
        mNotificationManager.notify(uuid, NOTIFICATION_ID, notification);
    }

    /**
     * Replaces the file's notification with one that opens the file on tap through the
     * TASK_OPEN_FILE command. It has no delete intent, so dismissing it cancels nothing.
     */
    private void createDownloadFinishedNotification(DownloadTask downloadTask, ClientEventScope eventScope){
        DRAVANIXFile fileNode = downloadTask.getFileNode();

        Notification.Builder nb = new Notification.Builder(this);
        nb.setSmallIcon(R.drawable.ic_download_white);
        nb.setContentTitle(fileNode.getName());
        nb.setContentText(getString(R.string.download_notification_complete));

        // Open the file when notification selected
        Intent openIntent = DownloadService.getOpenIntent(fileNode, this, eventScope);
        PendingIntent openIntentPendingIntent = PendingIntent.getService(this, fileNode.getUuid().hashCode(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        nb.setContentIntent(openIntentPendingIntent);
        // A maximum of 0 with indeterminate set to false shows no bar.
        nb.setProgress(0, 0, false);

        Notification notification = nb.getNotification();
        // The assignment replaces any flags the builder set. FLAG_AUTO_CANCEL makes a tap dismiss
        // the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        String uuid = fileNode.getUuid();
        mNotificationManager.notify(uuid, NOTIFICATION_ID, notification);
    }


    /**
     * Static and null-safe, so stopDownload can call it even before the service was created. The
     * tag and id match those the notify calls use.
     */
    private static void removeNotification(DownloadTask aDownloadTask){
        DRAVANIXFile fileNode = aDownloadTask.getFileNode();

        String uuid = fileNode.getUuid();
        if(mNotificationManager != null) {
            mNotificationManager.cancel(uuid, NOTIFICATION_ID);
        }
    }

    // ===========================================================
    // Event Dispatchers
    // ===========================================================

    private void dispachtDownloadProgress(DownloadTask aDownloadTask, ClientEventScope eventScope, int progress){
        DRAVANIXFile fileNode = aDownloadTask.getFileNode();
        ClientEventFileDownloadProgress event = new ClientEventFileDownloadProgress(true, fileNode, progress);
        sendIntent(event, eventScope);
    }

    private void dispatchFileNotAccessibleIntent(DownloadTask aDownloadTask, ClientEventScope eventScope){
        ClientEventFileNotAccessible event = new ClientEventFileNotAccessible(aDownloadTask.getFileNode());
        sendIntent(event, eventScope);
    }

    private void dispatchDownloadFailedIntent(DownloadTask aDownloadTask, ClientEventScope eventScope){
        DRAVANIXFile fileNode = aDownloadTask.getFileNode();
        // The three end outcomes share one event type and differ only in its two flags: finished
        // passes true and false, failed passes false and false, and cancelled passes false and
        // true.
        ClientEventFileDownloadFinished event = new ClientEventFileDownloadFinished(false, fileNode, false);
        sendIntent(event, eventScope);
    }

    private void dispatchDownloadFinishedIntent(DownloadTask aDownloadTask, ClientEventScope eventScope){
        Log.d(TAG, "Download Finished [" + aDownloadTask.getFileNode().getUuid() + "]");
        DRAVANIXFile fileNode = aDownloadTask.getFileNode();
        ClientEventFileDownloadFinished event = new ClientEventFileDownloadFinished(true, fileNode, false);
        sendIntent(event, eventScope);
    }

    private void dispatchDownloadCancelledIntent(DownloadTask aDownloadTask, ClientEventScope eventScope){
        DRAVANIXFile fileNode = aDownloadTask.getFileNode();
        ClientEventFileDownloadFinished event = new ClientEventFileDownloadFinished(false, fileNode, true);
        sendIntent(event, eventScope);
    }

    private void dispatchDeletionCompleteIntent(ClientEventScope eventScope){
        // Sent once per delete command, after the loop, with the same argument whatever was
        // deleted.
        ClientEventFileDelete event = new ClientEventFileDelete(true);
        sendIntent(event, eventScope);
    }

    // ===========================================================
    // Nested Classes
    // ===========================================================


    private static class DownloadTask {
        /**
         * The task's equality rests on this file node's UUID. The folder is fixed when the task is
         * built.
         */
        private final DRAVANIXFile mFileNode;
        private final File mTargetFolder;
        private long mTotalBytesDownloaded = 0l;
        /**
         * Percent for the notification bar: 0 when the download starts, the listener's values
         * while it runs and 100 on success.
         */
        private int mDownloadProgress = 0;
        private long mSegmentTotal = 0l;
        private long mSegmentCompleted = 0l;

        /**
         * The folder path comes from FileUtils.getPathToFileFolder and only becomes a File here;
         * the worker creates the folder with mkdirs.
         */
        public DownloadTask(DRAVANIXFile aFileNode, String aTargetFolder){
            mFileNode = aFileNode;
            mTargetFolder = new File(aTargetFolder);
        }

        public DRAVANIXFile getFileNode() {
            return mFileNode;
        }

        public long getTotalBytesDownloaded() {
            return mTotalBytesDownloaded;
        }

        public void addBytesDownloaded(long aBlockDownloadedBytes){
            mTotalBytesDownloaded += aBlockDownloadedBytes;
        }

        public void addSegmentCompleted() {
            mSegmentCompleted++;
        }

        public int getDownloadProgress() {
            return mDownloadProgress;
        }

        public void setDownloadProgress(int aDownloadProgress) {
            mDownloadProgress = aDownloadProgress;
        }

        public void setSegmentTotal(int aSegmentTotal){
            mSegmentTotal = aSegmentTotal;
        }

        public long getSegmentTotal() {
            return mSegmentTotal;
        }

        public long getSegmentCompleted() {
            return mSegmentCompleted;
        }

        public File getTargetFolder() {
            return mTargetFolder;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result
                    + ((mFileNode == null) ? 0 : mFileNode.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            DownloadTask other = (DownloadTask) obj;

            // Two tasks are equal when their files share a UUID. So TASKS.remove drops the first
            // task for that file, and the check against actualTask matches any task for the
            // running file.
            return mFileNode.getUuid().equals(other.mFileNode.getUuid());
        }
    }


    // ===========================================================
    // Static method
    // ===========================================================

    /**
     * Retrieves the downloaded file size in bytes
     *
     * NOTE: This will only show the file size that is downloaded, NOT the size
     * that is in progress.
     *
     * @param aContext
     * @return The file size in bytes.
     */
    public static long getDownloadFileSize(Context aContext)
    {
        // Sums every regular file under the files folder, at any depth, with no early exit; a
        // missing folder gives 0.
        return getDownloadedDataAmount(FileUtils.getPathToFilesFolder(aContext), false);
    }

    /**
     * Checks if files has already been downloaded by the app.
     *
     * NOTE: This will only return true if files has been downloaded, NOT
     * if files is in progress of downloading.
     *
     * @param aContext
     * @return true if at least one downloaded file with content exists.
     */
    public static boolean isFilesDownloaded(Context aContext)
    {
        String pathToApplicationFolder = FileUtils.getPathToFilesFolder(aContext);

        // Early-exit mode is enough here, since only length > 0 is tested. Example: a folder
        // holding one subfolder with files of 0 and 5 bytes gives 5, so the result is true; a tree
        // of only empty files gives 0 and false.
        long length = getDownloadedDataAmount(pathToApplicationFolder, true);

        return length > 0;
    }


    /**
     * Retrieves the files total file size in bytes.
     *
     * @param aPathToApplicationFolder - Path from where the size should be obtained.
     * @param stopAtFirstFileWithContent - If set, returns as soon as the first file with content has been detected.
     *
     *
     * @return The size in bytes.
     */
    private static long getDownloadedDataAmount(String aPathToApplicationFolder, boolean stopAtFirstFileWithContent) {
        File dir = new File(aPathToApplicationFolder);

        long totalFileLength = 0l;

        // listFiles returns null when the path does not exist or is not a directory; the null
        // check turns that into a total of 0.
        File[] files = dir.listFiles();
        if(files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    // add found file length
                    totalFileLength += file.length();

                    // In early-exit mode each directory stops at the first regular file with
                    // content; empty files are skipped. Subdirectory results are still added and
                    // the parent loop goes on.
                    if (stopAtFirstFileWithContent && totalFileLength > 0) {
                        return totalFileLength;
                    }
                } else if (file.isDirectory()) {
                    // recursive add content length
                    String pathToApplicationFolder = file.getAbsolutePath();
                    // Each directory level is one call that returns its own total, early or not,
                    // and the parent adds it to its running sum.
                    long currentFileLength = getDownloadedDataAmount(pathToApplicationFolder, stopAtFirstFileWithContent);
                    totalFileLength += currentFileLength;
                }
            }
        }

        return totalFileLength;
    }

}
