/*
 * Checked, message-only exception signalling that a SecuPass operation failed.
 */
package com.dravanix.client;

public class SecuPassException extends Exception {

  private static final long serialVersionUID = -8234190026167237464L;

  public SecuPassException(String message) {
    super(message);
  }
}
