/*
 * Loads one mail through the nested mail-loading composite using the private key, then lists the
 * children of that mail's folder. It wraps both in a MailInfo, publishes it as an event and
 * returns it. The two requests run in sequence because the folder UUID comes from the loaded mail.
 */
package com.dravanix.client.rest.composite;

import com.dravanix.client.event.IClientEventPublisher;
import com.dravanix.client.event.events.impl.mail.ClientEventMailAttachmentsLoaded;
import com.dravanix.client.model.info.IMailInfo;
import com.dravanix.client.model.info.MailInfo;
import com.dravanix.client.rest.call.FolderChildrenGetApiCall;
import com.dravanix.client.rest.composite.internal.IRestApiComposite;
import com.dravanix.client.rest.composite.internal.MailLoadingComposite;
import com.dravanix.client.rest.executor.IRestApiExecutor;
import com.dravanix.model.rest.DRAVANIXFolderChildren;
import com.dravanix.model.rest.DRAVANIXMail;

public class MailWithAttachmentsLoadingComposite implements IRestApiComposite<IMailInfo> {

	private final String mailUuid;
	private final String pemFormatedPrivateKey;

	public MailWithAttachmentsLoadingComposite(String mailUuid, String pemFormatedPrivateKey) {
		this.mailUuid = mailUuid;
		this.pemFormatedPrivateKey = pemFormatedPrivateKey;
	}

	@Override
	public IMailInfo execute(IRestApiExecutor executor, IClientEventPublisher eventPublisher) throws Exception {
		DRAVANIXMail dravanixMail = executor.executeCompositeSynchronous(new MailLoadingComposite(this.mailUuid, this.pemFormatedPrivateKey), eventPublisher);
		// A null mail from the nested composite fails here on getFolderUuid; the
		// attachments-loaded event is published only after both loads succeed.
		DRAVANIXFolderChildren folderChildren = executor.executeApiCallSynchronous(new FolderChildrenGetApiCall(dravanixMail.getFolderUuid()));
		MailInfo mailInfo = new MailInfo(dravanixMail, folderChildren);
		eventPublisher.publish(new ClientEventMailAttachmentsLoaded(mailInfo));
		return mailInfo;
	}

}
