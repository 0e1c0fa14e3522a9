/*
 * Turns mail-sending events into a percentage and a stage, reported through onProgressCompleted.
 * initThresholds sizes a budget of work units from the attachment byte count: units for creating
 * and encrypting the mail, one per uploaded byte, and units for adding recipients. onEventFired
 * adds each event's units, and updateStage derives the percentage and moves the stage forward. The
 * callback fires only on a rise or a stage change, or with 100 on the mail-sent event.
 */
package com.dravanix.client.event.listeners.mail;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;
import com.dravanix.client.event.events.impl.file.ClientEventFileSegmentBytesUploaded;
import com.dravanix.client.event.events.impl.mail.ClientEventMailAccessDescriptorAdded;
import com.dravanix.client.event.events.impl.mail.ClientEventMailAttachmentsUploaded;
import com.dravanix.client.event.events.impl.mail.ClientEventMailCreated;
import com.dravanix.client.event.events.impl.mail.ClientEventMailSent;
import com.dravanix.client.event.listeners.ScopedClientEventListener;
import com.dravanix.model.rest.DRAVANIXMail;

public abstract class MailSendEventListener extends ScopedClientEventListener {

	
	public enum ProgressStage {
		ENCRYPTING,
		ATTACHMENTS,
		SENDING,
		FINISHED
	}
	private static final Class<IClientEvent>[] EVENT_TYPES = new Class[] {
		ClientEventMailCreated.class,
		ClientEventMailAttachmentsUploaded.class,
		ClientEventMailSent.class, 
		ClientEventMailAccessDescriptorAdded.class,
		ClientEventFileSegmentBytesUploaded.class
	};

	// 1MB
	private static double encryptMailProgressUnitCount = 1024d * 1024d;
	// 2MB
	private static double sendingMailProgressUnitCount = 2 * 1024d * 1024d;
	
	private double totalUnitCount;
	private double completedUnitCount;
	private boolean mailSentEventFired;
	private int progress;
	private DRAVANIXMail mail;
	private ProgressStage stage;
	/**
	 * Units credited on mail creation, and the mark above which the stage becomes ATTACHMENTS.
	 */
	private double progressUnitCountForCreatingAndEncryptingMail;
	/**
	 * Completed-unit mark above which the stage becomes SENDING.
	 */
	private double progressUnitCountForCreatingAndEncryptingAttachments;
	private double progressIncrementForAddingRecipient;
	private double totalByteCount;
	
	public MailSendEventListener(long byteCount) {
		this.totalByteCount = byteCount;
		progress = 0;
		completedUnitCount = 0;
		mailSentEventFired = false;
		initThresholds();
	}

	public MailSendEventListener(long byteCount, ClientEventScope scope) {
		super(scope);
		this.totalByteCount = byteCount;
		progress = 0;
		completedUnitCount = 0;
		mailSentEventFired = false;
		initThresholds();
	}
	
	/**
	 * For byteCount 1,000,000 the mail gets 200,000 units, the SENDING mark is 900,000 - 200,000 =
	 * 700,000, recipients get 200,000, and the total is 1,300,000. Above 10 MiB the caps apply: 2
	 * MiB for the mail, 2 MiB for recipients, and a total of byteCount + 3 MiB.
	 */
	private void initThresholds() {
		stage = ProgressStage.ENCRYPTING;
		
		double encryptThreshold = totalByteCount * 0.1d;
		if (encryptThreshold > encryptMailProgressUnitCount) {
			progressUnitCountForCreatingAndEncryptingMail = encryptMailProgressUnitCount * 2;
			progressUnitCountForCreatingAndEncryptingAttachments = totalByteCount - encryptMailProgressUnitCount;
		} else {
			progressUnitCountForCreatingAndEncryptingMail = encryptThreshold * 2d;
			progressUnitCountForCreatingAndEncryptingAttachments = totalByteCount - encryptThreshold;
		}
		
		double sendThreshold = totalByteCount * 0.2d;
		if (sendThreshold > sendingMailProgressUnitCount) {
			progressIncrementForAddingRecipient = sendingMailProgressUnitCount;
			progressUnitCountForCreatingAndEncryptingAttachments -= sendingMailProgressUnitCount;
			totalUnitCount = totalByteCount + sendingMailProgressUnitCount + progressUnitCountForCreatingAndEncryptingMail / 2d;
		} else {
			progressIncrementForAddingRecipient = sendThreshold;
			progressUnitCountForCreatingAndEncryptingAttachments -= sendThreshold;
			totalUnitCount = sendThreshold + totalByteCount + progressUnitCountForCreatingAndEncryptingMail / 2d;
		}
	}
	
	@Override
	public Class<IClientEvent>[] getEventTypes() {
		return EVENT_TYPES;
	}
	
	@Override
	public void onEventFired(IClientEvent event) {
		if (ignoreEvent(event))
			return;
		// Events without a branch, such as attachments uploaded, add no units but still recompute
		// progress.
		double unitCount = 0;
		
		// Reports 100 at most once; the updateStage call below keeps progress at 100 without a
		// second callback.
		if (ClientEventMailSent.class.isAssignableFrom(event.getClass())) {
			stage = ProgressStage.FINISHED;
			completedUnitCount = totalUnitCount;
			if (!mailSentEventFired) {
				onProgressCompleted(100, stage);
				mailSentEventFired = true;
			}
		} else if (ClientEventMailCreated.class.isAssignableFrom(event.getClass())) {
			// creating and encrypting the mail started
			mail = ((ClientEventMailCreated) event).getMail();
			unitCount = progressUnitCountForCreatingAndEncryptingMail;
		} else if (ClientEventMailAccessDescriptorAdded.class.isAssignableFrom(event.getClass())) {
			// Recipient units are split by recipient count plus one, or by 2 before a mail is
			// known. With one To recipient, 200,000 becomes two steps of 100,000.
			unitCount = progressIncrementForAddingRecipient / (double) getRecipientCount();
		} else if (ClientEventFileSegmentBytesUploaded.class.isAssignableFrom(event.getClass())) {
			unitCount = ((ClientEventFileSegmentBytesUploaded) event).getBytesUploaded();
		}
		// Old values are kept so the change test below can compare them.
		ProgressStage stage = this.stage;
		int progress = this.progress;
		updateStage(unitCount);
		
		if ((progress < this.progress || stage != this.stage) && !mailSentEventFired) {
			// A rounded 100 also counts as finished, so a later mail-sent event reports nothing
			// more.
			if (this.progress == 100)
				mailSentEventFired = true;
			
			onProgressCompleted(this.progress, this.stage);
		}
	}
	
	public int getProgress() {
		return progress;
	}
	
	private int getRecipientCount() {
		return mail != null ? mail.getToRecipients().size() + mail.getCcRecipients().size() + mail.getBccRecipients().size() + 1 : 2;
	}
	
	private void updateStage(double unitCount) {
		// A step that would reach or pass the total is dropped whole. With byteCount 0 the total
		// is 0, nothing is ever added, and Math.round of 0/0 (NaN) gives 0.
		if (completedUnitCount + unitCount < totalUnitCount)
			completedUnitCount += unitCount;
		
		this.progress = (int) Math.round((completedUnitCount) / totalUnitCount * 100d);
		if (this.progress > 100)
			this.progress = 100;
		
		if (stage != ProgressStage.FINISHED) {
			// SENDING is tested first, so one large step can skip ATTACHMENTS. Neither branch
			// moves the stage back, and without attachment bytes ATTACHMENTS is never entered.
			if (completedUnitCount > progressUnitCountForCreatingAndEncryptingAttachments && stage != ProgressStage.SENDING ) {
				stage = ProgressStage.SENDING;
			} else if (completedUnitCount > progressUnitCountForCreatingAndEncryptingMail && totalByteCount > 0 && stage != ProgressStage.ATTACHMENTS && stage != ProgressStage.SENDING) {
				stage = ProgressStage.ATTACHMENTS;
			}
		}
	}
	
	public abstract void onProgressCompleted(int progress, ProgressStage stage);

}
