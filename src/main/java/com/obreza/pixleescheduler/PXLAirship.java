/*
 * Sets up Airship push handling once and exposes the device's Airship channel id. The first
 * getInstance call enables user notifications and installs a listener. When a notification
 * carrying a numeric post_id is opened, the listener builds PushData from the message extras,
 * stores it in LoginSettings for a one-time read and passes it to PushReceiver. Other notification
 * events are only logged.
 */
package com.obreza.pixleescheduler;

import android.content.Context;
import android.util.Log;

import com.obreza.pixleescheduler.receiver.PushReceiver;
import com.urbanairship.UAirship;
import com.urbanairship.push.NotificationActionButtonInfo;
import com.urbanairship.push.NotificationInfo;
import com.urbanairship.push.NotificationListener;
import com.urbanairship.push.PushMessage;

public class PXLAirship {
    private static final String TAG = "pxlairship";
    /**
     * Created inside the synchronized getInstance, so concurrent first calls install the listener
     * only once.
     */
    private static PXLAirship instance = null;
    private PXLAirship(){

    }
    /**
     * The listener keeps the context from the first call; contexts passed by later callers are not
     * used.
     */
    public static synchronized PXLAirship getInstance(final Context context){
        Log.e(TAG, "UA out");
        if(instance == null){
            Log.e(TAG, "UA Here");
            instance = new PXLAirship();
            UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
            UAirship.shared().getPushManager().setNotificationListener(new NotificationListener() {
                @Override
                public void onNotificationPosted(NotificationInfo notificationInfo) {
                    Log.i(TAG, "Notification posted. Alert: " + notificationInfo.getMessage().getAlert()
                            + ". NotificationId: " + notificationInfo.getNotificationId());
                }

                @Override
                public boolean onNotificationOpened(NotificationInfo notificationInfo) {
                    Log.i(TAG, "Notification opened. getMessage.toString(): " + notificationInfo.getMessage().toString());
                    PushMessage push = notificationInfo.getMessage();
                    // A push without a numeric post_id, such as a general one, opens no post and
                    // leaves the open to Airship. The other extras may be null.
                    int postId;
                    try {
                        postId = Integer.valueOf(push.getExtra("post_id"));
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Notification opened without a post id");
                        return false;
                    }
                    PushData data = new PushData(postId, push.getExtra("content_type")
                            , push.getExtra("image_url"), push.getExtra("medium_url"),
                            push.getExtra("caption"));
                    // The data is both stored, to be read once through getPush, and sent right
                    // away through PushReceiver.
                    LoginSettings.getInstance(context).setPush(data);
                    new PushReceiver(context).send(data);

                    return false;
                }

                @Override
                public boolean onNotificationForegroundAction(NotificationInfo notificationInfo,
                                                              NotificationActionButtonInfo actionButtonInfo) {
                    Log.i(TAG, "Notification foreground action. Button ID: " + actionButtonInfo.getButtonId()
                            + ". NotificationId: " + notificationInfo.getNotificationId());

                    // Button actions are only logged; returning false means the action is not
                    // consumed here.
                    return false;
                }

                @Override
                public void onNotificationBackgroundAction(NotificationInfo notificationInfo,
                                                           NotificationActionButtonInfo actionButtonInfo) {
                    Log.i(TAG, "Notification background action. Button ID: " + actionButtonInfo.getButtonId()
                            + ". NotificationId: " + notificationInfo.getNotificationId());
                }

                @Override
                public void onNotificationDismissed(NotificationInfo notificationInfo) {
                    Log.i(TAG, "Notification dismissed. Alert: " + notificationInfo.getMessage().getAlert()
                            + ". Notification ID: " + notificationInfo.getNotificationId());
                }
            });
        }
        return instance;
    }

    /**
     * Reads the channel id from Airship on each call rather than caching it, and does not depend
     * on getInstance having run.
     */
    public String getChannelId(){
        return UAirship.shared().getChannel().getId();
    }
}
