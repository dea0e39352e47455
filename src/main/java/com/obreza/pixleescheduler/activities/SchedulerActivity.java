/*
 * Shows a logged-in account's scheduled posts in two tabs, upcoming and past, each with its own
 * list, adapter and swipe-refresh spinner. Account and user ids come from the launch extras or,
 * without extras, from stored login settings; if either is -1 the activity opens login and
 * finishes. A load turns its tab's spinner on, asks the scheduler client for posts, and on a
 * response refills that tab's list in place and notifies its adapter; the cleanup methods turn the
 * spinner off after success, a parse failure or an error. A delete goes through a confirmation
 * dialog whose arguments return to onConfirmClick, are checked there, and lead to a client delete
 * and a reload of the matching list. A drawer item logs out, clears stored login keys and returns
 * to login.
 */
package com.obreza.pixleescheduler.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obreza.pixleescheduler.FontHelper;
import com.obreza.pixleescheduler.LoginSettings;
import com.obreza.pixleescheduler.PXLExtras;
import com.obreza.pixleescheduler.PXLAirship;
import com.obreza.pixleescheduler.PXLPost;
import com.obreza.pixleescheduler.PXLPostAdapter;
import com.obreza.pixleescheduler.PXLSchedulerClient;
import com.obreza.pixleescheduler.PushData;
import com.obreza.pixleescheduler.R;
import com.obreza.pixleescheduler.components.DeletePostConfirmationFragment;
import com.obreza.pixleescheduler.exceptions.UnknownEndpointException;
import com.obreza.pixleescheduler.receiver.PushReceiver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchedulerActivity extends AppCompatActivity implements DeletePostConfirmationFragment.DeletePostConfirmationListener {
    private static final String TAG = "pxlscheduleractivity";

    /**
     * Both ids use -1 to mean "not logged in"; when the intent has extras, a key absent from them
     * reads as 0 from Bundle.getInt, not -1.
     */
    private int accountId;
    private int userId;
    private LinearLayout mNavDrawer;
    private DrawerLayout mDrawerLayout;
    private String[] mNavItems;
    private ListView mNavList;
    /**
     * These two lists are the same objects handed to the adapters, so they are only cleared and
     * refilled, never reassigned, or the adapters would keep showing stale data.
     */
    private ArrayList<PXLPost> posts;
    private ArrayList<PXLPost> pastPosts;
    private PXLPostAdapter scheduledAdapter;
    private PXLPostAdapter pastAdapter;
    private SwipeRefreshLayout mSwipeRefreshScheduled;
    private SwipeRefreshLayout mSwipeRefreshPast;
    private PXLSchedulerClient pxlClient;
    private Button mButtonMenu;
    private TextView mTextViewNoContent;
    private TextView mTextViewNoContentPast;

    private RecyclerView mRecyclerPastScheduled;
    private RecyclerView mRecyclerScheduled;
    private TabHost mTabHost;

    /**
     * Set only after the login check passes, so it can still be null when onDestroy runs for an
     * activity that finished early.
     */
    PushReceiver pushReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs the push listener before any push arrives
        PXLAirship.getInstance(getApplicationContext());
        setContentView(R.layout.activity_scheduler);

        // The lists must exist before initUI, because it builds both adapters around them.
        posts = new ArrayList<PXLPost>();
        pastPosts = new ArrayList<PXLPost>();
        initUI();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            accountId = extras.getInt(PXLExtras.EXTRA_ACCOUNT_ID);
            userId = extras.getInt(Intent.EXTRA_UID);
        } else {
            accountId = LoginSettings.getInstance(getApplicationContext()).getInt(LoginSettings.SETTING_ACCOUNT_ID, -1);
            userId = LoginSettings.getInstance(getApplicationContext()).getInt(LoginSettings.SETTING_USER_ID, -1);
        }
        if (accountId == -1 || userId == -1) {
            // we need to log in.
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            this.finish();
            return;
        }
        pxlClient = PXLSchedulerClient.getInstance(getApplicationContext());

        // Loads the upcoming list, which belongs to the first tab added and therefore the one
        // shown at start.
        refreshPosts(false);

        pushReceiver = new PushReceiver(this);
        pushReceiver.register();

        // A stored push opens its post on top of the list straight away.
        PushData push = LoginSettings.getInstance(this).getPush();
        if (push != null) {
            PostActivity.launch(this, push);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pushReceiver != null) {
            pushReceiver.unregister();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Reloads whichever tab is visible; index 1 is the past tab because it was added second.
        refreshPosts(mTabHost.getCurrentTab() == 1);
    }

    /**
     * The dialog carries an index, the post's id and a list type, so the post is looked up again
     * here.
     */
    @Override
    public void onConfirmClick(DialogFragment dialog) {
        Bundle arguments = dialog.getArguments();
        String postType = arguments.getString("type", null);
        PXLPost post = null;
        int postIndex = arguments.getInt("post_idx", -1);
        int postId = arguments.getInt("post_id", -1);

        switch (postType) {
            case "scheduled": {
                // The list may have been reloaded while the dialog was open, so the index is checked
                // against the current size and the post found there against the confirmed one.
                if ((0 > postIndex) || (postIndex >= posts.size()) || (posts.get(postIndex).getPostId() != postId)) {
                    Log.e(TAG, String.format("Bad post index: %d", postIndex));
                    return;
                }
                post = posts.get(postIndex);
                break;
            }
            case "past": {
                if ((0 > postIndex) || (postIndex >= pastPosts.size()) || (pastPosts.get(postIndex).getPostId() != postId)) {
                    Log.e(TAG, String.format("Bad past post index: %d", postIndex));
                    return;
                }
                post = pastPosts.get(postIndex);
                break;
            }
            default: {
                Log.e(TAG, "bad post type");
                return;
            }
        }
        // The list reloaded after the delete follows the type carried by the dialog, not the tab
        // that is showing now.
        deletePost(post, postType);
    }

    private void initUI() {
        Typeface font = FontHelper.getInstance(getApplicationContext()).getFont(FontHelper.SOFIA_PRO_REGULAR);
        TextView titleText = findViewById(R.id.schedulerTitle);
        titleText.setTypeface(font);

        mTabHost = findViewById(R.id.tabHostScheduler);
        // setup() has to run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        mTabHost.setup();

        TabHost.TabSpec spec = mTabHost.newTabSpec("tab1");
        spec.setContent(R.id.tabUpcoming);
        spec.setIndicator(getString(R.string.tabLabelUpcoming));

        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec("tab2");
        spec.setContent(R.id.tabPast);
        spec.setIndicator(getString(R.string.tabLabelPast));

        mTabHost.addTab(spec);

        mNavDrawer = findViewById(R.id.linearLayoutNavDrawer);
        mDrawerLayout = findViewById(R.id.drawerLayoutScheduler);
        mNavItems = getResources().getStringArray(R.array.navItems);
        mNavList = findViewById(R.id.navList);
        // Position 1 in this list is the logout entry handled in selectItem.
        mNavList.setAdapter(new ArrayAdapter(this, R.layout.drawer_list_item, mNavItems));
        mNavList.setOnItemClickListener(new DrawerItemClickListener());

        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager cannot be
        // attached to two RecyclerViews.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerScheduled = findViewById(R.id.recyclerViewScheduled);
        scheduledAdapter = new PXLPostAdapter(posts, getApplicationContext());
        // The adapter reports an index into the list it shows; the boolean passed on tells
        // goToPost and requestDeletePost which list that index belongs to.
        PXLPostAdapter.ClickEvents scheduledEvents = new PXLPostAdapter.ClickEvents() {
            public void postClicked(int index) {
                goToPost(index, false);
            }

            public void deleteClicked(int index) {
                requestDeletePost(index, false);
            }
        };
        scheduledAdapter.subscribe(scheduledEvents);
        mRecyclerScheduled.setLayoutManager(layoutManager);
        mRecyclerScheduled.setAdapter(scheduledAdapter);

        RecyclerView.LayoutManager pastLayoutManager = new LinearLayoutManager(this);
        mRecyclerPastScheduled = findViewById(R.id.recyclerViewPast);
        pastAdapter = new PXLPostAdapter(pastPosts, getApplicationContext());
        PXLPostAdapter.ClickEvents pastEvents = new PXLPostAdapter.ClickEvents() {
            public void postClicked(int index) {
                goToPost(index, true);
            }

            public void deleteClicked(int index) {
                requestDeletePost(index, true);
            }
        };
        pastAdapter.subscribe(pastEvents);
        mRecyclerPastScheduled.setLayoutManager(pastLayoutManager);
        mRecyclerPastScheduled.setAdapter(pastAdapter);

        mSwipeRefreshScheduled = findViewById(R.id.swipeRefreshScheduled);
        mSwipeRefreshScheduled.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                // A swipe already shows the spinner, so the listener skips refreshPosts and goes
                // straight to the load.
                populateScheduledPosts();
            }
        });
        mSwipeRefreshPast = findViewById(R.id.swipeRefreshPast);
        mSwipeRefreshPast.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                populatePastPosts();
            }
        });

        mButtonMenu = findViewById(R.id.schedulerMenuButton);
        mButtonMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        mTextViewNoContent = findViewById(R.id.textNoContent);
        mTextViewNoContentPast = findViewById(R.id.textNoContentPast);

        mTabHost = findViewById(R.id.tabHostScheduler);
        // Switching tabs reloads the newly selected one; the tag "tab2" marks the past tab, so any
        // other tag loads upcoming posts.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                SchedulerActivity.this.refreshPosts(tabId.equals("tab2"));
            }
        });
    }

    /**
     * The index comes from the adapter of the chosen list, so it is read from that same list.
     */
    private void goToPost(int index, boolean past) {
        if (past) {
            PostActivity.launch(this, pastPosts.get(index));
        } else {
            PostActivity.launch(this, posts.get(index));
        }
    }

    /**
     * Loads started in code do not show the spinner by themselves, so it is turned on here before
     * the request; the response or error handler turns it off.
     */
    private void refreshPosts(boolean past) {
        if (past) {
            mSwipeRefreshPast.setRefreshing(true);
            populatePastPosts();
        } else {
            mSwipeRefreshScheduled.setRefreshing(true);
            populateScheduledPosts();
        }
    }

    private void populateScheduledPosts() {
        try {
            // Exceptions thrown while the request is being issued are only logged here.
            pxlClient.getScheduledPosts(accountId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "got response for scheduled posts");
                        try {
                            // The response arrives asynchronously; if the user has moved to the
                            // past tab meanwhile, it is dropped rather than written into the
                            // upcoming list, and the tab change has started its own load.
                            if ("tab2".equals(mTabHost.getCurrentTabTag())) {
                                return;
                            }
                            // The body must hold a "posts" array; for {"posts":[a,b]} two PXLPost
                            // objects are built. A missing key or a non-object element throws
                            // JSONException, which stops the spinner and leaves the current list
                            // untouched.
                            JSONArray postsJSON = response.getJSONArray("posts");
                            ArrayList<PXLPost> posts = new ArrayList<PXLPost>();
                            for (int i = 0; i < postsJSON.length(); i++) {
                                posts.add(new PXLPost(postsJSON.getJSONObject(i)));
                            }
                            onPostsUpdated(posts);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            scheduledPostsLoadCleanup();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, String.format("failed to get response for posts: %s", error));
                        scheduledPostsLoadCleanup();
                    }
                }
            );
        } catch (Exception e) {
            Log.e(TAG, String.format("failed to populate scheduled posts: %s", e));
        }
    }

    private void populatePastPosts() {
        try {
            pxlClient.getPastScheduledPosts(accountId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Mirrors the upcoming handler: a past-posts response that arrives
                            // while the upcoming tab is showing is ignored.
                            if ("tab1".equals(mTabHost.getCurrentTabTag())) {
                                return;
                            }
                            JSONArray postsJSON = response.getJSONArray("posts");
                            ArrayList<PXLPost> posts = new ArrayList<PXLPost>();
                            for (int i = 0; i < postsJSON.length(); i++) {
                                posts.add(new PXLPost(postsJSON.getJSONObject(i)));
                            }
                            onPastPostsUpdated(posts);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pastPostsLoadCleanup();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the upcoming handler, the error is not logged; only the spinner
                        // is stopped.
                        pastPostsLoadCleanup();
                    }
                }
            );
        } catch (Exception e) {
            Log.e(TAG, String.format("failed to populate past posts: %s", e));
        }
    }

    /**
     * The parameter shadows the field, so this.posts is the adapter's list and posts is the
     * freshly parsed one. An empty result shows the no-content text; any posts hide it.
     */
    private void onPostsUpdated(ArrayList<PXLPost> posts) {
        this.posts.clear();
        this.posts.addAll(posts);
        mRecyclerScheduled.getAdapter().notifyDataSetChanged();
        Log.d(TAG, String.format("got %d posts from api", this.posts.size()));
        if (posts.size() == 0) {
            mTextViewNoContent.setVisibility(View.VISIBLE);
        } else {
            mTextViewNoContent.setVisibility(View.GONE);
        }
        scheduledPostsLoadCleanup();
    }

    /**
     * Same refill-in-place steps as onPostsUpdated, applied to the past list, its adapter and its
     * no-content text.
     */
    private void onPastPostsUpdated(ArrayList<PXLPost> posts) {
        this.pastPosts.clear();
        this.pastPosts.addAll(posts);
        mRecyclerPastScheduled.getAdapter().notifyDataSetChanged();
        Log.d(TAG, String.format("got %d past posts from api", this.pastPosts.size()));
        if (posts.size() == 0) {
            mTextViewNoContentPast.setVisibility(View.VISIBLE);
        } else {
            mTextViewNoContentPast.setVisibility(View.GONE);
        }
        pastPostsLoadCleanup();
    }

    /**
     * Only stops the spinner; list contents are changed solely by the two update methods.
     */
    private void scheduledPostsLoadCleanup() {
        mSwipeRefreshScheduled.setRefreshing(false);
    }

    private void pastPostsLoadCleanup() {
        mSwipeRefreshPast.setRefreshing(false);
    }

    private PXLPost getPost(int idx) {
        return posts.get(idx);
    }

    private void requestDeletePost(int index, boolean past) {
        // Type, index and post id travel in fragment arguments, which the dialog keeps when it is
        // recreated, and come back in onConfirmClick.
        String postType = past ? "past" : "scheduled";
        FragmentManager fragmentManager = getSupportFragmentManager();
        DeletePostConfirmationFragment alertDialog = new DeletePostConfirmationFragment();
        Bundle args = new Bundle();
        args.putInt("post_idx", index);
        // The post id is stored next to the index so onConfirmClick can tell whether the list
        // changed underneath the dialog: if index 2 held id 57 when asked but holds id 60 after a
        // reload, the delete is refused.
        args.putInt("post_id", (past ? pastPosts : posts).get(index).getPostId());
        args.putString("type", postType);
        alertDialog.setArguments(args);

        // The dialog reports back through this activity's DeletePostConfirmationListener methods,
        // onConfirmClick and onCancelClick.
        alertDialog.show(fragmentManager, "dialog");
    }

    private void deletePost(PXLPost post, final String type) {
        Log.i(TAG, String.format("Deleting post %d", post.getPostId()));
        // The spinner follows the tab showing now, and the error path clears that same spinner, so
        // a failed delete always turns off the one it turned on.
        final boolean pastSpinner = mTabHost.getCurrentTabTag().equals("tab2");
        if (pastSpinner) {
            mSwipeRefreshPast.setRefreshing(true);
        } else {
            mSwipeRefreshScheduled.setRefreshing(true);
        }

        pxlClient.deletePost(post.getPostId(), accountId, new Response.Listener<String>(){
            @Override
            public void onResponse(String response) {
                // On success only the list the post came from is reloaded, and that load's own
                // handlers stop the spinner.
                switch (type) {
                    case "scheduled": {
                        populateScheduledPosts();
                        break;
                    }
                    case "past": {
                        populatePastPosts();
                        break;
                    }
                    default: {
                        Log.e(TAG, "bad post type to delete");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.e(TAG, "failed to delete post!");
                if (pastSpinner) {
                    pastPostsLoadCleanup();
                } else {
                    scheduledPostsLoadCleanup();
                }
            }
        });
    }

    /**
     * Nothing changes before confirmation, so cancelling needs no work here.
     */
    @Override
    public void onCancelClick(DialogFragment dialog) {

    }

    /**
     * Forwards the tapped drawer position to selectItem, which acts on it and closes the drawer.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    private void selectItem(int position) {
        // Positions other than 1 only close the drawer.
        if (position == 1) {
            // The second drawer item logs the user out
            try {
                final Context ctx = getApplicationContext();
                // Success and failure both clear local login, so once the request is issued the
                // user always ends up on the login screen; if issuing it throws, the error is
                // printed and the drawer just closes.
                pxlClient.logout(userId,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d(TAG, "logout success");
                            clearLoginSettingsAndReturnToLogin(ctx);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The server body, when present, is turned into text with the platform
                            // default charset; with no network response the text part is empty and
                            // only the error's own description is logged.
                            Log.e(TAG, "error logging out: "+
                                    ((error.networkResponse != null && error.networkResponse.data != null) ?
                                            new String(error.networkResponse.data) :
                                            "")+", "+error.toString());
                            clearLoginSettingsAndReturnToLogin(ctx);
                        }
                    }
                );
            } catch (UnknownEndpointException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs for every position, including logout, whose callbacks arrive later and finish the
        // activity.
        mDrawerLayout.closeDrawer(mNavDrawer);
    }

    private void clearLoginSettingsAndReturnToLogin(Context context) {
        // Clears the stored session, including any saved push, then starts login and finishes so
        // the scheduler is not left on the back stack.
        LoginSettings settings = LoginSettings.getInstance(context);
        settings.removeKey(LoginSettings.SETTING_ACCOUNT_ID);
        settings.removeKey(LoginSettings.SETTING_TOKEN);
        settings.removeKey(LoginSettings.SETTING_KEY);
        settings.removeKey(LoginSettings.SETTING_USER_ID);
        settings.removeKey(LoginSettings.SETTING_PUSH);
        startActivity(new Intent(context, LoginActivity.class));
        this.finish();
    }
}
