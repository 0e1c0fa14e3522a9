package com.dravanix.client.event.impl;

import com.dravanix.client.event.GlobalClientEvent;

/**
 * Is published upon a successful authentication.
 */
public class ClientEventAuthenticationSuccessful extends GlobalClientEvent {

}
