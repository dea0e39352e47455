/*
 * Checks with Robolectric that a PostList, built by hand and given a PXLPostAdapter over two posts
 * from the test server, shows one row per post, with the second row's textTime holding that post's
 * local time string.
 */
package com.obreza.pixleescheduler.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obreza.pixleescheduler.AppTestBase;
import com.obreza.pixleescheduler.PXLPost;
import com.obreza.pixleescheduler.PXLPostAdapter;
import com.obreza.pixleescheduler.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PostListTest extends AppTestBase {

    @Test
    public void showsTheAdaptersTiles() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as a layout inflates it: the attribute constructor, then onFinishInflate
        PostList postList = new PostList(activity, null);
        postList.onFinishInflate();
        activity.setContentView(postList);
        ArrayList<PXLPost> posts = new ArrayList<>();
        // The server's post passes through its JSON text to become the org.json JSONObject that
        // the PXLPost constructor takes.
        posts.add(new PXLPost(new JSONObject(server.post(101).toString())));
        posts.add(new PXLPost(new JSONObject(server.post(102).toString())));

        postList.setDataAdapter(new PXLPostAdapter(posts, activity), new LinearLayoutManager(activity));
        // Runs the main looper's queued work, so the layout that binds the rows has finished
        // before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView recyclerView = postList.findViewById(R.id.recyclerView);
        // A RecyclerView creates children only for rows on screen, so this count is two only while
        // both rows fit.
        assertEquals(2, recyclerView.getChildCount());
        assertEquals(posts.get(1).getLocalTimeString(),
                ((TextView) recyclerView.getChildAt(1).findViewById(R.id.textTime)).getText().toString());
    }
}
