/*
 * Stand-in for the Airship push SDK, which no registry here serves: just the members that the app
 * calls, so that its push code compiles and runs. No notification arrives by itself; the host (a
 * test) hands an opened one to the installed listener.
 */
package com.urbanairship;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship shared;

    private final PushManager pushManager = new PushManager();
    private final AirshipChannel channel = new AirshipChannel();

    public static synchronized UAirship shared() {
        if (shared == null)
            shared = new UAirship();
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public AirshipChannel getChannel() {
        return channel;
    }
}
