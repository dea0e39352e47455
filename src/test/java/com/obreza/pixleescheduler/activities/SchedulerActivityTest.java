package com.obreza.pixleescheduler.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obreza.pixleescheduler.AppTestBase;
import com.obreza.pixleescheduler.LoginSettings;
import com.obreza.pixleescheduler.PXLSchedulerClient;
import com.obreza.pixleescheduler.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SchedulerActivityTest extends AppTestBase {

    private SchedulerActivity openList() {
        return Robolectric.buildActivity(SchedulerActivity.class).setup().get();
    }

    private static View tile(RecyclerView list, int position) {
        // Returns null for a position not yet laid out, so callers wait for the tiles first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String thumbnail(RecyclerView list, int position) throws ReflectiveOperationException {
        return imageUrl(tile(list, position).findViewById(R.id.imageViewPostThumb));
    }

    /** Taps a tile's delete button, and gives back the confirmation that it opens. */
    private static AlertDialog askToDelete(RecyclerView list, int position) {
        tile(list, position).findViewById(R.id.buttonScheduledPostDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void waitForTiles(RecyclerView list, int count) throws InterruptedException {
        // Checks both the adapter count and the laid-out children, so the data and its views have
        // both caught up.
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
    }

    @Test
    public void startsTheLoginScreenWhenNobodyIsLoggedIn() {
        SchedulerActivity activity = openList();

        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheUpcomingPosts() throws Exception {
        logIn();
        SchedulerActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.recyclerViewScheduled);
        waitForTiles(list, 3);

        // The expected strings are formatted from epoch milliseconds in the JVM's default zone and
        // locale, so they match only if the tile formats the same way.
        Date time = new Date(server.post(101).get("utc_date_time").getAsLong());
        assertEquals(new SimpleDateFormat("HH:mm").format(time),
                ((TextView) tile(list, 0).findViewById(R.id.textTime)).getText().toString());
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(time).toUpperCase(),
                ((TextView) tile(list, 0).findViewById(R.id.textDate)).getText().toString());
        assertEquals(server.post(101).get("medium_url").getAsString(), thumbnail(list, 0));
        // an image without a medium url shows its image url
        assertEquals(server.post(103).get("image_url").getAsString(), thumbnail(list, 2));
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshScheduled)).isRefreshing());
        assertEquals(View.GONE, activity.findViewById(R.id.textNoContent).getVisibility());
    }

    @Test
    public void showsNoContentWhenNothingIsUpcoming() throws Exception {
        logIn();
        for (int id : new int[]{101, 102, 103}) {
            // Deletes straight through the client for account 7, ignoring the replies; the wait
            // below confirms the server removed them.
            PXLSchedulerClient.getInstance(app).deletePost(id, 7, response -> { }, error -> { });
        }
        waitFor(() -> server.post(101) == null && server.post(102) == null && server.post(103) == null);

        SchedulerActivity activity = openList();

        waitFor(() -> activity.findViewById(R.id.textNoContent).getVisibility() == View.VISIBLE);
        // The empty state shows with no tiles at all.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerViewScheduled)).getChildCount());
    }

    @Test
    public void anApiErrorStopsTheSpinnerAndKeepsTheList() throws Exception {
        logIn();
        ActivityController<SchedulerActivity> controller = Robolectric.buildActivity(SchedulerActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerViewScheduled);
        waitForTiles(list, 3);
        // Replaced only after the first load, so that load succeeds and only the reload is
        // refused.
        LoginSettings.getInstance(app).setString(LoginSettings.SETTING_TOKEN, "expired");

        // back from another screen: the list reloads, and the stand-in refuses the token
        controller.pause().stop().restart();
        SwipeRefreshLayout spinner = controller.get().findViewById(R.id.swipeRefreshScheduled);
        // The spinner starts as soon as the screen restarts, before any reply.
        assertTrue(spinner.isRefreshing());

        waitFor(() -> !spinner.isRefreshing());
        // The failed reload leaves the three earlier tiles in place.
        assertEquals(3, list.getChildCount());
    }

    @Test
    public void theSecondTabShowsThePastPosts() throws Exception {
        logIn();
        SchedulerActivity activity = openList();

        ((TabHost) activity.findViewById(R.id.tabHostScheduler)).setCurrentTabByTag("tab2");

        RecyclerView past = activity.findViewById(R.id.recyclerViewPast);
        // The two past posts appear with 104 first.
        waitForTiles(past, 2);
        // latest first
        assertEquals(server.post(104).get("medium_url").getAsString(), thumbnail(past, 0));
        assertEquals(server.post(105).get("medium_url").getAsString(), thumbnail(past, 1));
    }

    @Test
    public void deletesAPostOnlyOnceConfirmed() throws Exception {
        logIn();
        SchedulerActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.recyclerViewScheduled);
        waitForTiles(list, 3);

        // Cancelling on tile 1 deletes nothing; confirming on tile 0 then deletes post 101 alone.
        askToDelete(list, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        askToDelete(list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> server.post(101) == null);
        waitForTiles(list, 2);
        assertNotNull(server.post(102));
        // With 101 gone, post 102 moves up to position 0.
        assertEquals(server.post(102).get("medium_url").getAsString(), thumbnail(list, 0));
    }

    @Test
    public void aFailedDeleteStopsTheSpinner() throws Exception {
        logIn();
        SchedulerActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.recyclerViewScheduled);
        waitForTiles(list, 3);
        // The expired token makes the server refuse the delete.
        LoginSettings.getInstance(app).setString(LoginSettings.SETTING_TOKEN, "expired");

        askToDelete(list, 0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SwipeRefreshLayout spinner = activity.findViewById(R.id.swipeRefreshScheduled);
        waitFor(() -> !spinner.isRefreshing());
        // The refused delete leaves the post on the server.
        assertNotNull(server.post(101));
    }

    @Test
    public void aReloadUnderTheDeleteDialogDeletesNoOtherPost() throws Exception {
        logIn();
        ActivityController<SchedulerActivity> controller = Robolectric.buildActivity(SchedulerActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerViewScheduled);
        waitForTiles(list, 3);
        // The dialog is opened for post 101 at position 0.
        AlertDialog dialog = askToDelete(list, 0);

        // the first post goes elsewhere, and the list reloads while the dialog is open
        PXLSchedulerClient.getInstance(app).deletePost(101, 7, response -> { }, error -> { });
        waitFor(() -> server.post(101) == null);
        controller.pause().stop().restart();
        // After the reload, position 0 holds post 102. Confirming the old dialog must not delete
        // it, so the dialog has to be tied to its post, not to the position.
        waitForTiles(list, 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        waitFor(() -> !((SwipeRefreshLayout) controller.get().findViewById(R.id.swipeRefreshScheduled)).isRefreshing());
        assertNotNull(server.post(102));
    }

    @Test
    public void logsOutAtTheApiAndHere() throws Exception {
        logIn();
        LoginSettings settings = LoginSettings.getInstance(app);
        String token = settings.getString(LoginSettings.SETTING_TOKEN, null);
        SchedulerActivity activity = openList();

        ((ListView) activity.findViewById(R.id.navList)).performItemClick(null, 1, 1);

        // Nav item 1 is logout.
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(-1, settings.getInt(LoginSettings.SETTING_ACCOUNT_ID, -1));
        assertEquals(-1, settings.getInt(LoginSettings.SETTING_USER_ID, -1));
        assertNull(settings.getString(LoginSettings.SETTING_TOKEN, null));
        assertNull(settings.getString(LoginSettings.SETTING_KEY, null));
        HttpURLConnection request = (HttpURLConnection) new URL(
                app.getString(R.string.api_base_url) + "posts?account_id=7&token=" + token).openConnection();
        // A direct request with the old token gets 401, showing the server revoked it.
        assertEquals(401, request.getResponseCode());
    }

    @Test
    public void logsOutHereWhenTheApiFails() throws Exception {
        logIn();
        SchedulerActivity activity = openList();
        // The expired token makes the logout call fail.
        LoginSettings.getInstance(app).setString(LoginSettings.SETTING_TOKEN, "expired");

        ((ListView) activity.findViewById(R.id.navList)).performItemClick(null, 1, 1);

        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Even so, the local token is cleared and login is shown.
        assertNull(LoginSettings.getInstance(app).getString(LoginSettings.SETTING_TOKEN, null));
    }
}
