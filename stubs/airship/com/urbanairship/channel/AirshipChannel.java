/*
 * Stand-in for the Airship push SDK, which no registry here serves: just the members that the app
 * calls, so that its push code compiles and runs. No notification arrives by itself; the host (a
 * test) hands an opened one to the installed listener.
 */
package com.urbanairship.channel;

import java.util.UUID;

/**
 * This installation's channel, registered when the SDK starts.
 */
public class AirshipChannel {

    private final String id = UUID.randomUUID().toString();

    public String getId() {
        return id;
    }
}
