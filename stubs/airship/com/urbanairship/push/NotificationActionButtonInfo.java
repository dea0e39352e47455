/*
 * Stand-in for the Airship push SDK, which no registry here serves: just the members that the app
 * calls, so that its push code compiles and runs. No notification arrives by itself; the host (a
 * test) hands an opened one to the installed listener.
 */
package com.urbanairship.push;

public class NotificationActionButtonInfo {

    private final String buttonId;

    public NotificationActionButtonInfo(String buttonId) {
        this.buttonId = buttonId;
    }

    public String getButtonId() {
        return buttonId;
    }
}
