/*
 * Identifies an event scope by a random UUID string generated in the constructor, so each new
 * instance is distinct from every other. Equality and hashing compare only that string, which lets
 * a deserialized copy match the scope it came from.
 */
package com.dravanix.client.event;

import java.io.Serializable;
import java.util.UUID;

public class ClientEventScope implements Serializable {

    private static final long serialVersionUID = -7677327697652446610L;

    private String uuid;

    public ClientEventScope() {
        super();
        this.uuid = UUID.randomUUID()
                .toString();
    }

    protected String getUuid() {
        return uuid;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The getClass comparison means a subclass instance never equals a plain ClientEventScope,
        // even with the same uuid.
        if (getClass() != obj.getClass())
            return false;
        ClientEventScope other = (ClientEventScope) obj;
        if (uuid == null) {
            if (other.uuid != null)
                return false;
        } else if (!uuid.equals(other.uuid))
            return false;
        return true;
    }

}
