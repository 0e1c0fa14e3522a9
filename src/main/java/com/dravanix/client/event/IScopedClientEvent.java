/*
 * Client event carrying a ClientEventScope that can be read and replaced after creation.
 */
package com.dravanix.client.event;

public interface IScopedClientEvent extends IClientEvent {

    ClientEventScope getScope();

    void setScope(ClientEventScope scope);

}
