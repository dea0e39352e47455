/*
 * Stand-in for the Airship push SDK, which no registry here serves: just the members that the app
 * calls, so that its push code compiles and runs. No notification arrives by itself; the host (a
 * test) hands an opened one to the installed listener.
 */
package com.urbanairship.push;

public class NotificationInfo {

    private final PushMessage message;
    private final int notificationId;

    public NotificationInfo(PushMessage message, int notificationId) {
        this.message = message;
        this.notificationId = notificationId;
    }

    public PushMessage getMessage() {
        return message;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
