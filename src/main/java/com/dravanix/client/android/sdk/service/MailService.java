/*
 * Handles mail tasks on a background service: loading a mail with its attachments, sending a new
 * mail and deleting one. Each task is requested by an intent from the static factory methods and
 * chosen by EXTRA_TASK. Each handler runs its API call or composite synchronously through the
 * AndroidClientContext singleton and reports the outcome as an event sent to the intent's event
 * scope. Loading and sending pass the private key from KeyManager to their composites. While a
 * send runs, the static stopableComposite holds it so stopSending can stop it from another thread.
 * A temporary listener turns send progress into progress events.
 */
package com.dravanix.client.android.sdk.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dravanix.client.android.sdk.AndroidClientContext;
import com.dravanix.client.android.sdk.IAndroidClientContext;
import com.dravanix.client.android.sdk.control.manager.KeyManager;
import com.dravanix.client.android.sdk.event.events.mail.ClientEventMailDelete;
import com.dravanix.client.android.sdk.event.events.mail.ClientEventMailLoading;
import com.dravanix.client.android.sdk.event.events.mail.ClientEventMailSend;
import com.dravanix.client.android.sdk.event.events.mail.ClientEventMailSendProgress;
import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.listeners.mail.MailSendEventListener;
import com.dravanix.client.model.info.IMailInfo;
import com.dravanix.client.rest.call.MailDeleteApiCall;
import com.dravanix.client.rest.composite.MailCreationComposite;
import com.dravanix.client.rest.composite.MailWithAttachmentsLoadingComposite;
import com.dravanix.client.rest.composite.internal.BaseRestApiComposite;
import com.dravanix.client.rest.exception.DRAVANIXErrorException;
import com.dravanix.content.IContent;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.model.rest.DRAVANIXMail;
import com.dravanix.model.rest.DRAVANIXUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MailService extends BaseService {

    private static final String TAG = AndroidClientContext.getTag(MailService.class);

    private static final String TASK_GET_MAIL = "TASK_GET_MAIL";
    private static final String TASK_SEND_MAIL = "TASK_SEND_MAIL";
    private static final String TASK_DELETE_MAIL = "TASK_DELETE_MAIL";

    private static final String EXTRA_MAIL_UUID = "EXTRA_MAIL_UUID";
    private static final String EXTRA_MAIL_SUBJECT = "EXTRA_MAIL_SUBJECT";
    private static final String EXTRA_MAIL_BODY = "EXTRA_MAIL_BODY";
    private static final String EXTRA_MAIL_RECIPIENTS = "EXTRA_MAIL_RECIPIENTS";
    private static final String EXTRA_MAIL_CC = "EXTRA_MAIL_CC";
    private static final String EXTRA_MAIL_BCC = "EXTRA_MAIL_BCC";
    private static final String EXTRA_MAIL_ATTACHMENTS = "EXTRA_MAIL_ATTACHMENTS";
    private static final String EXTRA_MAIL_FORWARDED_ATTACHMENTS = "EXTRA_MAIL_FORWARDED_ATTACHMENTS";
    private static final String EXTRA_MAIL_SEGMENT_FOLDER = "EXTRA_MAIL_SEGMENT_FOLDER";


    //composite to send mail
    private static BaseRestApiComposite<?> stopableComposite;

    public MailService() {
        super(MailService.class.getSimpleName());

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String task = intent.getStringExtra("EXTRA_TASK");

        // A task value that matches none of the three constants is ignored.
        if (task.equals(TASK_GET_MAIL)) {
            onHandleGetMailIntent(intent);
        }
        else if (task.equals(TASK_SEND_MAIL)) {
            onHandleSendMailIntent(intent);
        }
        else if (task.equals(TASK_DELETE_MAIL)) {
            onHandleDeleteMailIntent(intent);
        }
    }

    private void onHandleDeleteMailIntent(Intent intent) {

        ClientEventScope eventScope = getEventScope(intent);

        String mailUuid = intent.getStringExtra(EXTRA_MAIL_UUID);

        MailDeleteApiCall mailDeleteApiCall = new MailDeleteApiCall(mailUuid);

        try {
            //block thread and wait here until the mail is deleted
            AndroidClientContext.getInstance().executeApiCallSynchronous(mailDeleteApiCall);
            dispatchMailDeletedIntent(eventScope);
        } catch (Exception e) {

            Throwable cause = e.getCause();

            // A DRAVANIXErrorException cause is reported as a failed delete. Any other cause, or
            // none, is reported as a connection error.
            if (cause != null && DRAVANIXErrorException.class.isAssignableFrom(cause.getClass())) {

                Log.e(TAG, "Error deleting mail", e);
                dispatchErrorDeletingMailIntent(e, eventScope);
            }
            else {

                Log.e(TAG, "Unexpected error deleting mail", e);
                publishConnectionErrorEvent(eventScope, e);
            }
        }
    }

    private void onHandleGetMailIntent(Intent intent) {

        ClientEventScope eventScope = getEventScope(intent);

        String mailUuid = intent.getStringExtra(EXTRA_MAIL_UUID);

        try {
            // The private key from KeyManager is handed to the loading composite along with the
            // mail UUID.
            String key = KeyManager.getInstance(getApplicationContext()).getPrivateKey();

            MailWithAttachmentsLoadingComposite apiCall = new MailWithAttachmentsLoadingComposite(mailUuid, key);

            IMailInfo mail = AndroidClientContext.getInstance().executeCompositeSynchronous(apiCall);

            // The loaded mail travels inside the success event to the caller's scope.
            dispatchMailLoadedIntent(mail, eventScope);
        } catch (Exception e) {

            Throwable cause = e.getCause();

            // Only a DRAVANIXErrorException cause counts as a loading error. Any other cause, or
            // none, is published as a connection error.
            if (cause != null && DRAVANIXErrorException.class.isAssignableFrom(cause.getClass())) {

                Log.e(TAG, "Error loading mail", e);
                dispatchMailLoadingErrorIntent(e, eventScope);

            }
            else {

                Log.e(TAG, "Unexpected error loading mail", e);
                publishConnectionErrorEvent(eventScope, e);

            }
        }
    }

    /**
     * The send uses two scopes. A fresh scope, created here, is shared by the progress listener
     * and the composite execution. The intent's scope receives every event sent back to the
     * caller: progress, success and error.
     */
    private void onHandleSendMailIntent(Intent intent) {

        final ClientEventScope parentEventScope = getEventScope(intent);
        ClientEventScope eventScope = new ClientEventScope();

        String subject = intent.getStringExtra(EXTRA_MAIL_SUBJECT);
        String body = intent.getStringExtra(EXTRA_MAIL_BODY);
        IAndroidClientContext client = AndroidClientContext.getInstance();
        DRAVANIXUser user = client.getUser();
        // The sender address is always the logged-in user's email; it is never read from the
        // intent.
        String senderEmail = user.getEmail();

        List<String> recipients = intent.getStringArrayListExtra(EXTRA_MAIL_RECIPIENTS);
        List<String> ccRecipients = intent.getStringArrayListExtra(EXTRA_MAIL_CC);
        List<String> bccRecipients = intent.getStringArrayListExtra(EXTRA_MAIL_BCC);

        // These are unchecked casts of Serializable extras. getMailSendIntent stores ArrayLists
        // under these keys.
        List<IContent> attachments = (List<IContent>) intent.getSerializableExtra(EXTRA_MAIL_ATTACHMENTS);
        List<DRAVANIXFile> forwardedAttachments = (List<DRAVANIXFile>) intent.getSerializableExtra(EXTRA_MAIL_FORWARDED_ATTACHMENTS);

        File tmpSegmentFolder = (File) intent.getSerializableExtra(EXTRA_MAIL_SEGMENT_FOLDER);

        // Example: attachments of 100 and 250 bytes give a total of 350, which the listener
        // receives as the full size for its progress. An empty attachment list gives 0.
        long fileSizeTotal = 0;

        for (IContent attachment : attachments) {
            fileSizeTotal += attachment.length();
        }

        Log.d(TAG, "fileSizeTotal " + fileSizeTotal);

        // Each progress callback is forwarded as a ClientEventMailSendProgress to the caller's
        // scope, not to the listener's own scope.
        MailSendEventListener mMailSendListener = new MailSendEventListener(fileSizeTotal, eventScope) {

            @Override
            public void onProgressCompleted(int progress, MailSendEventListener.ProgressStage stage) {

                dispatchMailSendProgress(progress, stage, parentEventScope);

            }
        };

        //creates own listener to provide progress
        client.getPublisher().registerListener(mMailSendListener);

        // The finally block clears stopableComposite and unregisters the listener whether the send
        // succeeds or throws, including after the return in the catch block.
        try {

            String privateKey = KeyManager.getInstance(getApplicationContext()).getPrivateKey();

            MailCreationComposite composite = new MailCreationComposite(subject, body, senderEmail,
                    recipients, ccRecipients, bccRecipients,
                    attachments, tmpSegmentFolder, forwardedAttachments, privateKey);

            // Published in a static field because executeCompositeSynchronous blocks this thread,
            // and stopSending must reach the running composite from elsewhere. The field is static
            // and holds a single composite, so it tracks only the most recently started send.
            stopableComposite = composite;

            DRAVANIXMail mail = AndroidClientContext.getInstance().executeCompositeSynchronous(composite, eventScope);


            // Success is reported with the UUID of the mail the server created.
            dispatchMailSendedIntent(mail.getUuid(), parentEventScope);

        } catch (Exception e) {

            // Unlike load and delete, every exception, whatever its cause, becomes a send-error
            // event carrying that exception; no connection-error event is published.
            Log.e(TAG, "Error sending mail", e);
            dispatchMailSendErrorIntent(e, parentEventScope);
            return;
        } finally {

            stopableComposite = null;
            client.getPublisher().unregisterListener(mMailSendListener);
        }
    }

    private void dispatchMailLoadedIntent(IMailInfo mail, ClientEventScope eventScope) {
        ClientEventMailLoading event = new ClientEventMailLoading(true, mail);
        sendIntent(event, eventScope);
    }

    private void dispatchMailLoadingErrorIntent(Exception e, ClientEventScope eventScope) {
        ClientEventMailLoading event = new ClientEventMailLoading(false, e);
        sendIntent(event, eventScope);
    }

    private void dispatchMailSendErrorIntent(Exception exception, ClientEventScope eventScope) {
        ClientEventMailSend event = new ClientEventMailSend(exception);
        sendIntent(event, eventScope);
    }

    private void dispatchMailSendProgress(int progress, MailSendEventListener.ProgressStage stage, ClientEventScope eventScope) {
        ClientEventMailSendProgress event = new ClientEventMailSendProgress(progress, stage);
        sendIntent(event, eventScope);
    }

    private void dispatchMailSendedIntent(String mailUuid, ClientEventScope eventScope) {
        ClientEventMailSend event = new ClientEventMailSend(true, mailUuid);
        sendIntent(event, eventScope);
    }

    private void dispatchMailDeletedIntent(ClientEventScope eventScope) {
        ClientEventMailDelete event = new ClientEventMailDelete(true);
        sendIntent(event, eventScope);
    }

    private void dispatchErrorDeletingMailIntent(Exception e, ClientEventScope eventScope) {
        ClientEventMailDelete event = new ClientEventMailDelete(false);
        sendIntent(event, eventScope);
    }

    /**
     * Can be called from any thread. It does nothing when no send is running, because the finally
     * block resets the field to null.
     */
    public static void stopSending() {
        if (stopableComposite != null) {
            stopableComposite.stopExecution();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The event scope is stored under EVENT_SCOPE, the key every task intent built in this class
     * uses.
     */
    public static Intent getBaseIntent(Context context, ClientEventScope eventScope) {
        Intent intent = new Intent(context, MailService.class);
        intent.putExtra("EVENT_SCOPE", eventScope);
        return intent;
    }

    /**
     * Builds a TASK_GET_MAIL intent whose mail UUID is read by onHandleGetMailIntent.
     */
    public static Intent getMailReceiveIntent(Context context, String mailUuid, ClientEventScope eventScope) {

        Intent getMailIntent = MailService.getBaseIntent(context, eventScope);
        getMailIntent.putExtra("EXTRA_TASK", TASK_GET_MAIL);
        getMailIntent.putExtra(EXTRA_MAIL_UUID, mailUuid);

        return getMailIntent;
    }

    /**
     * The lists are typed as ArrayList so putExtra accepts them. onHandleSendMailIntent reads each
     * one back under the same key.
     */
    public static Intent getMailSendIntent(Context context, String subject, String body,
                                           ArrayList<String> recipients, ArrayList<String> ccRecipients, ArrayList<String> bccRecipients,
                                           ArrayList<IContent> attachments, ArrayList<DRAVANIXFile> forwardedAttachments, File tmpSegmentFolder,
                                           ClientEventScope eventScope) {


        Intent sendMailIntent = getBaseIntent(context, eventScope);

        sendMailIntent.putExtra("EXTRA_TASK", TASK_SEND_MAIL);

        sendMailIntent.putExtra(EXTRA_MAIL_SUBJECT, subject);
        sendMailIntent.putExtra(EXTRA_MAIL_BODY, body);

        sendMailIntent.putExtra(EXTRA_MAIL_RECIPIENTS, recipients);
        sendMailIntent.putExtra(EXTRA_MAIL_CC, ccRecipients);
        sendMailIntent.putExtra(EXTRA_MAIL_BCC, bccRecipients);

        sendMailIntent.putExtra(EXTRA_MAIL_ATTACHMENTS, attachments);
        sendMailIntent.putExtra(EXTRA_MAIL_FORWARDED_ATTACHMENTS, forwardedAttachments);

        sendMailIntent.putExtra(EXTRA_MAIL_SEGMENT_FOLDER, tmpSegmentFolder);

        return  sendMailIntent;
    }

    /**
     * Builds a TASK_DELETE_MAIL intent; the UUID is passed unchanged to MailDeleteApiCall.
     */
    public static Intent getMailDeleteIntent(Context context, String mailUuid, ClientEventScope eventScope) {

        Intent deleteMailIntent = getBaseIntent(context, eventScope);
        deleteMailIntent.putExtra("EXTRA_TASK", TASK_DELETE_MAIL);
        deleteMailIntent.putExtra(EXTRA_MAIL_UUID, mailUuid);

        return deleteMailIntent;
    }
}
