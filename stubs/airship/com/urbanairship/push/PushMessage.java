/*
 * Stand-in for the Airship push SDK, which no registry here serves: just the members that the app
 * calls, so that its push code compiles and runs. No notification arrives by itself; the host (a
 * test) hands an opened one to the installed listener.
 */
package com.urbanairship.push;

import java.util.HashMap;
import java.util.Map;

/**
 * A push's payload: its extras, the alert text under "alert".
 */
public class PushMessage {

    private final Map<String, String> extras;

    public PushMessage(Map<String, String> extras) {
        this.extras = new HashMap<>(extras);
    }

    public String getExtra(String key) {
        return extras.get(key);
    }

    public String getAlert() {
        return extras.get("alert");
    }
}
