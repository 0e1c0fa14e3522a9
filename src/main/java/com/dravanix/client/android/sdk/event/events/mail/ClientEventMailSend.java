/*
 * Mail send result event that may carry the sent mail's UUID or a failure exception.
 */
package com.dravanix.client.android.sdk.event.events.mail;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;

public class ClientEventMailSend extends ClientEventBase {
    /**
     * Only the two-argument constructor sets this; every other constructor leaves it null.
     */
    private final String mailUUID;

    public ClientEventMailSend()
    {
        super(false);
        this.mailUUID = null;
    }

    public ClientEventMailSend(boolean isSuccessful)
    {
        super(isSuccessful);
        this.mailUUID = null;
    }

    public ClientEventMailSend(boolean isSuccessful, String mailUUID)
    {
        super(isSuccessful);
        this.mailUUID = mailUUID;
    }

    /**
     * Always records failure together with the given exception.
     */
    public ClientEventMailSend(final Exception exception)
    {
        super(false, exception);
        this.mailUUID = null;
    }

    public String getMailUUID() {
        return mailUUID;
    }
}
