/*
 * Progress event for sending a mail, holding a progress value and the listener's current stage.
 */
package com.dravanix.client.android.sdk.event.events.mail;

import com.dravanix.client.event.ScopedClientEvent;
import com.dravanix.client.event.listeners.mail.MailSendEventListener;

/**
 * Extends ScopedClientEvent directly, so unlike the result events it has no success flag or
 * exception.
 */
public class ClientEventMailSendProgress extends ScopedClientEvent {

    private final int progress;
    private final MailSendEventListener.ProgressStage stage;

    /**
     * Defaults to progress 0 and a null stage, so readers must allow for a missing stage.
     */
    public ClientEventMailSendProgress() {
        this.progress = 0;
        this.stage = null;
    }

    public ClientEventMailSendProgress(int progress, MailSendEventListener.ProgressStage stage) {
        this.progress = progress;
        this.stage = stage;
    }

    public int getProgress() {
        return progress;
    }

    public MailSendEventListener.ProgressStage getStage() {
        return stage;
    }
}
