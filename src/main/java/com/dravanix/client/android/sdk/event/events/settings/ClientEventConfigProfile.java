/*
 * Carries the outcome of a config profile request as an event: a success flag handed to
 * ClientEventBase plus an optional profile that is fixed once the event is built.
 */
package com.dravanix.client.android.sdk.event.events.settings;

import com.dravanix.client.android.sdk.event.events.ClientEventBase;
import com.dravanix.model.rest.DRAVANIXConfigProfile;

/**
 * Result of loading a config profile. getDRAVANIXConfigProfile returns null unless the two-argument
 * constructor supplied a profile.
 */
public class ClientEventConfigProfile extends ClientEventBase {

    /**
     * Final, so the profile an event carries cannot change after construction, and every listener
     * reading it gets the same reference.
     */
    private final DRAVANIXConfigProfile config;

    public ClientEventConfigProfile(){
        super(false);
        config = null;
    }

    public ClientEventConfigProfile(boolean isSuccessful, DRAVANIXConfigProfile config) {
        super(isSuccessful);
        this.config = config;
    }

    public ClientEventConfigProfile(boolean isSuccssful) {
        super(isSuccssful);
        this.config = null;
    }

    public DRAVANIXConfigProfile getDRAVANIXConfigProfile(){
        return config;
    }

}
