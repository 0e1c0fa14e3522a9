/*
 * Marker interface for client events; it extends Serializable so that every event can be
 * serialized.
 */
package com.dravanix.client.event;

import java.io.Serializable;

public interface IClientEvent extends Serializable {

}
