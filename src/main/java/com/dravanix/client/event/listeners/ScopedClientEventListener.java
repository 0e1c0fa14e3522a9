/*
 * Base for listeners that may filter by scope: subclass handlers call ignoreEvent first and return
 * on true.
 */
package com.dravanix.client.event.listeners;

import com.dravanix.client.event.ClientEventScope;
import com.dravanix.client.event.IClientEvent;
import com.dravanix.client.event.IScopedClientEventListener;
import com.dravanix.client.event.ScopedClientEvent;

public abstract class ScopedClientEventListener implements IScopedClientEventListener {

	private ClientEventScope scope;
	private boolean scopeRelevant;
	
	public ScopedClientEventListener() {
		scope = new ClientEventScope();
		scopeRelevant = false;
	}

	public ScopedClientEventListener(ClientEventScope scope) {
		this.scope = scope;
		scopeRelevant = true;
	}
	
	/**
	 * Without a constructor scope, every event passes, null included. With one, only
	 * ScopedClientEvent instances whose scope equals this listener's scope pass.
	 */
	protected boolean ignoreEvent(IClientEvent event) {
		boolean ignore = true;
		if (!scopeRelevant) {
			ignore = false;
		} else {
			if (event != null && ScopedClientEvent.class.isAssignableFrom(event.getClass())) {
				ClientEventScope scope = ((ScopedClientEvent) event).getScope();
				if (this.scope.equals(scope)) {
					ignore = false;
				}
			}
		}
		
		return ignore;
	}
	
	@Override
	public ClientEventScope getScope() {
		// A null constructor scope is replaced here by a fresh scope, and filtering is switched
		// off from then on.
		if (scope == null) {
			scope = new ClientEventScope();
			scopeRelevant = false;
		}
		return scope;
	}

}
