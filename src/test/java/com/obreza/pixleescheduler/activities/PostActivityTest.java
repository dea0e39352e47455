/*
 * Tests the post screen, opened either from a list tile or through openPost. It covers the caption
 * and image, which buttons show for the image post 101 and the video post 102, and sharing to
 * Instagram with the clipboard caption, the shared file's bytes and the server's status change. It
 * also covers a recreate under the copy reminder, TikTok falling back to a store page, and playing
 * a video.
 */
package com.obreza.pixleescheduler.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obreza.pixleescheduler.AppTestBase;
import com.obreza.pixleescheduler.R;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PostActivityTest extends AppTestBase {

    /**
     * A tile click only records the started intent, so the test builds the post screen from that
     * intent itself.
     */
    private PostActivity openTile(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return Robolectric.buildActivity(PostActivity.class, nextStartedActivity()).setup().get();
    }

    /** Saves the post's media through the given button, then answers the copy reminder. */
    private static void share(PostActivity post, int button) throws InterruptedException {
        post.findViewById(button).performClick();
        // Waits in a loop, rather than idling once, so the reminder may appear after reply
        // handling.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs the work posted by the neutral button, such as starting the share intent, before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTileOpensItsPost() throws Exception {
        logIn();
        SchedulerActivity scheduler = Robolectric.buildActivity(SchedulerActivity.class).setup().get();
        RecyclerView list = scheduler.findViewById(R.id.recyclerViewScheduled);
        waitFor(() -> list.getChildCount() == 3);

        PostActivity image = openTile(list, 0);
        assertEquals("Sale! 50%", ((TextView) image.findViewById(R.id.textPostDescription)).getText().toString());
        assertEquals(server.post(101).get("medium_url").getAsString(), imageUrl(image.findViewById(R.id.imageViewPost)));
        // Post 101 is an image, so both the TikTok button and the play overlay stay hidden.
        assertEquals(View.GONE, image.findViewById(R.id.tiktok_button).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.imageViewPlay).getVisibility());
        image.findViewById(R.id.imageButtonBack).performClick();
        assertTrue(image.isFinishing());

        PostActivity video = openTile(list, 1);
        assertEquals(View.VISIBLE, video.findViewById(R.id.tiktok_button).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.imageViewPlay).getVisibility());
    }

    @Test
    public void sharesTheSavedMediaToInstagram() throws Exception {
        logIn();
        PostActivity post = openPost(101).get();

        share(post, R.id.instagram_button);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The caption is on the clipboard, as the copy reminder asks.
        assertEquals("Sale! 50%", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent intent = nextStartedActivity();
        assertEquals("com.instagram.android", intent.getPackage());
        assertEquals("image/*", intent.getType());
        try (InputStream shared = app.getContentResolver().openInputStream(intent.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(Path.of("stubs/server/media/photo.png")), shared.readAllBytes());
        }
        // Once shared, the server must mark the post scheduled; the report is asynchronous, hence
        // the wait.
        waitFor(() -> server.post(101).get("status").getAsString().equals("scheduled"));
    }

    @Test
    public void sharesAfterTheScreenTurnsUnderTheCopyReminder() throws Exception {
        logIn();
        ActivityController<PostActivity> controller = openPost(101);
        controller.get().findViewById(R.id.instagram_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        // Recreates the activity while the reminder is showing; the dialog's button must still
        // lead to the share.
        controller.recreate();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("com.instagram.android", nextStartedActivity().getPackage());
    }

    @Test
    public void tiktokFallsBackThroughItsPackagesToTheStore() throws Exception {
        PostActivity post = openPost(102).get();
        // With this check on, starting an intent that no activity resolves throws. The TikTok app
        // intents therefore fail, and only the store link registered below can open.
        shadowOf(post.getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.zhiliaoapp.musically.go"));
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(store, storeApp);

        share(post, R.id.tiktok_button);

        assertEquals(store.getData(), nextStartedActivity().getData());
        // Opening only the store page leaves the post's status on the server at pending.
        assertEquals("pending", server.post(102).get("status").getAsString());
    }

    @Test
    public void tappingAVideoPlaysIt() throws Exception {
        PostActivity post = openPost(102).get();

        post.findViewById(R.id.imageViewPost).performClick();

        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(server.post(102).get("image_url").getAsString(), play.getDataString());
    }
}
