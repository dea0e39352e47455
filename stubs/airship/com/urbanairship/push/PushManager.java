/*
 * Stand-in for the Airship push SDK, which no registry here serves: just the members that the app
 * calls, so that its push code compiles and runs. No notification arrives by itself; the host (a
 * test) hands an opened one to the installed listener.
 */
package com.urbanairship.push;

public class PushManager {

    private boolean userNotificationsEnabled;
    private NotificationListener notificationListener;

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public void setNotificationListener(NotificationListener listener) {
        notificationListener = listener;
    }

    /**
     * The host's way in: what it reports of a notification goes to this listener.
     */
    public NotificationListener getNotificationListener() {
        return notificationListener;
    }
}
