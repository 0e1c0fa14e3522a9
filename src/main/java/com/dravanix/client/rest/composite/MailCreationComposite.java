/*
 * Creates and sends an encrypted mail in a fixed order of synchronous server steps, publishing an
 * event after each stage. It encrypts the body with a fresh symmetric key and creates the mail. It
 * uploads new attachments, copies existing files into the mail's folder, and sets up access to the
 * key for the sender and then the recipients. Finally it triggers sending. Later steps depend on
 * the UUIDs returned by the creation call, so the order cannot change.
 */
package com.dravanix.client.rest.composite;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.events.impl.mail.ClientEventMailAccessDescriptorAdded;
import com.dravanix.client.event.events.impl.mail.ClientEventMailAttachmentsUploaded;
import com.dravanix.client.event.events.impl.mail.ClientEventMailCreated;
import com.dravanix.client.event.events.impl.mail.ClientEventMailSent;
import com.dravanix.client.rest.call.MailPostApiCall;
import com.dravanix.client.rest.call.MailSendPostApiCall;
import com.dravanix.client.rest.composite.internal.AccessKeyForAllEmailAddressesCreationComposite;
import com.dravanix.client.rest.composite.internal.AccessKeyForUserEmailCreationComposite;
import com.dravanix.client.rest.composite.internal.BaseRestApiComposite;
import com.dravanix.client.rest.composite.internal.FilesCopyComposite;
import com.dravanix.client.rest.composite.internal.FilesUploadingComposite;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.content.IContent;
import com.dravanix.dto.rest.MailREST;
import com.dravanix.model.rest.DRAVANIXFile;
import com.dravanix.model.rest.DRAVANIXMail;
import com.dravanix.util.CryptoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;

public class MailCreationComposite extends BaseRestApiComposite<DRAVANIXMail> {

	private final String subject;
	private final String body;
	private final String from;
	private final List<String> recipients;
	private final List<String> ccRecipients;
	private final List<String> bccRecipients;
	private final List<IContent> attachments;
	private final File tmpSegmentFolder;
	private final List<DRAVANIXFile> dravanixFileAttachments;
	private final String pemFormattedPrivateKey;

	/**
	 * The given recipients are passed in the BCC position, while To and CC become new empty lists.
	 */
	public MailCreationComposite(String subject, String body, String from, List<String> recipients, List<IContent> attachments, File tmpSegmentFolder) {
		this(subject, body, from, new ArrayList<String>(), new ArrayList<String>(), recipients, attachments, tmpSegmentFolder);
	}

	public MailCreationComposite(String subject, String body, String from, List<String> recipients, List<String> ccRecipients, List<String> bccRecipients, List<IContent> attachments,
			File tmpSegmentFolder) {
		// No existing DRAVANIX files are copied, and the private key is null.
		this(subject, body, from, recipients, ccRecipients, bccRecipients, attachments, tmpSegmentFolder, new ArrayList<DRAVANIXFile>(), null);
	}

	public MailCreationComposite(String subject, String body, String from, List<String> recipients, List<String> ccRecipients, List<String> bccRecipients, List<IContent> attachments,
			File tmpSegmentFolder, List<DRAVANIXFile> dravanixFileAttachments, String pemFormattedPrivateKey) {
		this.subject = subject;
		this.body = body;
		this.from = from;
		this.recipients = recipients;
		this.ccRecipients = ccRecipients;
		this.bccRecipients = bccRecipients;
		this.attachments = attachments;
		this.tmpSegmentFolder = tmpSegmentFolder;
		this.dravanixFileAttachments = dravanixFileAttachments;
		this.pemFormattedPrivateKey = pemFormattedPrivateKey;
	}

	@Override
	public DRAVANIXMail executeComposite(IRestApiExecutor executor, IClientEventPublisher eventPublisher) throws Exception {
		// A new 256-bit AES key is made for each mail; it encrypts the body here and is handed
		// later to both access-key composites.
		SecretKey symmetricKey = CryptoUtil.getInstance().generateRandomAESKey(CryptoUtil.BIT_256);
		String encryptedBody = CryptoUtil.getInstance().encryptMessage(this.body, symmetricKey, "UTF-8");

		// Only the body is encrypted; subject, sender and the three recipient lists are sent as
		// given.
		MailREST mailRest = new MailREST(this.subject, encryptedBody, this.from, this.recipients, this.ccRecipients, this.bccRecipients, true);
		// The server's reply is used from here on instead of mailRest, because it carries the mail
		// UUID and the folder UUID that attachments are placed in.
		DRAVANIXMail mail = executor.executeApiCallSynchronous(new MailPostApiCall(mailRest));
		eventPublisher.publish(new ClientEventMailCreated(mail));

		String mailUuid = mail.getUuid();

		// Merges To, CC and BCC into one list, skipping null lists and keeping duplicates; for
		// example To [a], CC null, BCC [b] gives [a, b].
		List<String> allRecipients = new ArrayList<>();
		if (this.recipients != null) {
			allRecipients.addAll(this.recipients);
		}
		if (this.ccRecipients != null) {
			allRecipients.addAll(this.ccRecipients);
		}
		if (this.bccRecipients != null) {
			allRecipients.addAll(this.bccRecipients);
		}
		// New content is uploaded first, then existing DRAVANIX files are copied into the mail's
		// folder using the private key; both receive the merged list and the sender, and the
		// attachments event follows only after both finish.
		executor.executeCompositeSynchronous(new FilesUploadingComposite(mail, this.attachments, this.tmpSegmentFolder, allRecipients, this.from), eventPublisher);
		executor.executeCompositeSynchronous(new FilesCopyComposite(mail.getFolderUuid(), this.dravanixFileAttachments, allRecipients, this.from, this.pemFormattedPrivateKey), eventPublisher);
		eventPublisher.publish(new ClientEventMailAttachmentsUploaded(mail));

		// The sender's access step runs before the recipients' step; this nested call is not given
		// the event publisher, unlike the one before and after it.
		executor.executeCompositeSynchronous(new AccessKeyForUserEmailCreationComposite(mailUuid, this.from, symmetricKey));
		eventPublisher.publish(new ClientEventMailAccessDescriptorAdded(mailUuid, this.from));

		// Recipient access is set up only once the mail, its attachments and the sender's access
		// exist, using the same symmetric key and the merged address list.
		executor.executeCompositeSynchronous(new AccessKeyForAllEmailAddressesCreationComposite(symmetricKey, mailUuid, allRecipients), eventPublisher);

		MailSendPostApiCall postCall = new MailSendPostApiCall(mailUuid);
		// Sending is the final step; the mail returned by the send call replaces the created one
		// and is what the event and the caller receive.
		mail = executor.executeApiCallSynchronous(postCall);
		eventPublisher.publish(new ClientEventMailSent(mail));
		return mail;
	}

}
