package com.dravanix.client.event.impl.key;

import com.dravanix.client.event.GlobalClientEvent;

/**
 * Is published when a private key has been decrypted.
 */
public class ClientEventKeyPrivateKeyDecrypted extends GlobalClientEvent {

}
