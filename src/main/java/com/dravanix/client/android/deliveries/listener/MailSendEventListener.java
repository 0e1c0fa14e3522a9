package com.dravanix.client.android.deliveries.listener;

import com.dravanix.client.event.ClientEventScope;

/**
 * Mail send listener whose event scope can be set explicitly.
 * Falls back to the parent's scope if none was set.
 */

public abstract class MailSendEventListener extends
    com.dravanix.client.event.listeners.mail.MailSendEventListener {

  private ClientEventScope mScope;

  public MailSendEventListener(long listenerTimeout) {
    super(listenerTimeout);
  }

  public MailSendEventListener(long listenerTimeout, ClientEventScope scope) {
    super(listenerTimeout);
    // A null scope here behaves like the first constructor.
    mScope = scope;
  }

  // region ----------------------------------override

  @Override
  public ClientEventScope getScope() {
    // Checked on every call, so the parent's scope is used whenever none was given.
    return mScope != null ? mScope : super.getScope();
  }

  // endregion ++++++++++++++++++++++++++ override
}
