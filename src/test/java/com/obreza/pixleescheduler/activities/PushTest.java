/*
 * Tests how an opened push notification reaches the post screen: directly when an account is
 * stored, not at all when the push has no post id, through a stored PushData that the list screen
 * opens just once, and through the login screen when nobody is logged in. Each test calls
 * Airship's notification listener or PostActivity.launch directly, then checks the started intents
 * and the push kept in LoginSettings.
 */
package com.obreza.pixleescheduler.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obreza.pixleescheduler.AppTestBase;
import com.obreza.pixleescheduler.LoginSettings;
import com.obreza.pixleescheduler.PXLAirship;
import com.obreza.pixleescheduler.PXLExtras;
import com.obreza.pixleescheduler.PushData;
import com.urbanairship.UAirship;
import com.urbanairship.push.NotificationInfo;
import com.urbanairship.push.PushMessage;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {

    private static final PushData PUSH = new PushData(101, "image", "http://127.0.0.1:8089/media/photo.png",
            "http://127.0.0.1:8089/media/photo_medium.png", "Sale! 50%");

    @Test
    public void anOpenedPushOpensItsPost() {
        // logged in, and nothing but the launcher has started Airship's listener
        LoginSettings.getInstance(app).setInt(LoginSettings.SETTING_ACCOUNT_ID, 7);
        LoginSettings.getInstance(app).setInt(LoginSettings.SETTING_USER_ID, 42);
        Robolectric.buildActivity(SchedulerActivity.class).setup();

        // Push values arrive as strings; post_id "102" must reach the intent as the int 102.
        UAirship.shared().getPushManager().getNotificationListener().onNotificationOpened(new NotificationInfo(
                new PushMessage(Map.of("post_id", "102", "content_type", "video",
                        "image_url", "http://127.0.0.1:8089/media/clip.mp4",
                        "medium_url", "http://127.0.0.1:8089/media/clip_thumb.png", "caption", "Our new clip")), 1));
        shadowOf(Looper.getMainLooper()).idle();

        Intent post = nextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(102, post.getIntExtra(PXLExtras.EXTRA_POST_ID, -1));
        // The account id comes from the stored settings (7); the push carries none.
        assertEquals(7, post.getIntExtra(PXLExtras.EXTRA_ACCOUNT_ID, -1));
        assertEquals("http://127.0.0.1:8089/media/clip_thumb.png", post.getStringExtra(PXLExtras.EXTRA_THUMB_URL));
        // A push opened directly is not left stored for later.
        assertNull(LoginSettings.getInstance(app).getPush());
    }

    @Test
    public void aPushWithoutAPostIdOpensNoPost() {
        // Getting the instance alone must be enough for Airship's listener to be available here.
        PXLAirship.getInstance(app);

        // The listener reports that it did not handle the push, and no screen is started.
        assertFalse(UAirship.shared().getPushManager().getNotificationListener().onNotificationOpened(
                new NotificationInfo(new PushMessage(Map.of("caption", "News for everyone")), 2)));
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(nextStartedActivity());
        assertNull(LoginSettings.getInstance(app).getPush());
    }

    @Test
    public void aStoredPushOpensOnceWhenTheListStarts() throws Exception {
        logIn();
        // Stored after logIn, which has already taken the list screen's first start out of the
        // intent queue.
        LoginSettings.getInstance(app).setPush(PUSH);

        Robolectric.buildActivity(SchedulerActivity.class).setup();
        assertEquals(101, nextStartedActivity().getIntExtra(PXLExtras.EXTRA_POST_ID, -1));

        Robolectric.buildActivity(SchedulerActivity.class).setup();
        // The second start finds nothing, so the stored push was cleared when it was first opened.
        assertNull(nextStartedActivity());
    }

    @Test
    public void aPushWithNobodyLoggedInGoesToLogin() {
        // No account is stored, so the post screen must send the user to login and finish itself.
        PostActivity.launch(app, PUSH);

        PostActivity post = Robolectric.buildActivity(PostActivity.class, nextStartedActivity()).setup().get();

        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(post.isFinishing());
    }
}
