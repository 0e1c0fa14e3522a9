/*
 * Loads a mail by uuid, publishes a loaded event, then decrypts its body in place. The mail's
 * access key is recovered with the caller's private key and used to decrypt the body as UTF-8. The
 * mail is then flagged as unencrypted and a decrypted event is published. An unencrypted mail is
 * rejected with a RuntimeException after the loaded event has already been sent.
 */
package com.dravanix.client.rest.composite.internal;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.events.impl.mail.ClientEventMailLoaded;
import com.dravanix.client.event.events.impl.mail.ClientEventMailMessageDecrypted;
import com.dravanix.client.rest.call.MailGetApiCall;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.dto.rest.MailREST;
import com.dravanix.model.rest.DRAVANIXMail;
import com.dravanix.util.CryptoUtil;

import java.security.Key;

public class MailLoadingComposite implements IRestApiComposite<DRAVANIXMail> {

	private final String mailUuid;
	private final String pemFormatedPrivateKey;

	public MailLoadingComposite(String mailUuid, String pemFormatedPrivateKey) {
		this.mailUuid = mailUuid;
		this.pemFormatedPrivateKey = pemFormatedPrivateKey;
	}

	@Override
	public DRAVANIXMail execute(IRestApiExecutor executor, IClientEventPublisher publisher) throws Exception {
		MailGetApiCall mailGetApiCall = new MailGetApiCall(mailUuid);
		DRAVANIXMail mail = executor.executeApiCallSynchronous(mailGetApiCall);
		// The setters below change this same instance, which is the one already published and
		// later returned.
		MailREST mailREST = (MailREST) mail;
		
		publisher.publish(new ClientEventMailLoaded(mail));
		
		if (mail.isEncrypted()) {
			AccessKeyDecryptionLoadingComposite accessKeyLoadingComposite = new AccessKeyDecryptionLoadingComposite(mailUuid, pemFormatedPrivateKey);
			Key accessKey = executor.executeCompositeSynchronous(accessKeyLoadingComposite);
			CryptoUtil cryptoUtil = CryptoUtil.getInstance();
			String encryptedBody = mail.getBody();
			// A null body becomes the empty string instead of being decrypted.
			mailREST.setBody(encryptedBody!=null?cryptoUtil.decryptMessage(encryptedBody, accessKey, "UTF-8"):"");
			// The flag is cleared so the returned object reports its body as plain text.
			mailREST.setEncrypted(false);
			
			publisher.publish(new ClientEventMailMessageDecrypted(mail));
			
		} else {
			throw new RuntimeException("Unencrypted DRAVANIXMail objects are not currently supported!!! [mail:" + mail.getUuid() + "]");
		}
		return mailREST;
	}
}
