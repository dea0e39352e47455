package com.obreza.pixleescheduler;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NetworkImageView;
import com.obreza.pixleescheduler.activities.LoginActivity;
import com.obreza.pixleescheduler.activities.PostActivity;
import com.urbanairship.UAirship;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import socialscheduler.SocialSchedulerServer;

/**
 * Starts the API stand-in at the app's api_base_url for each test, and gives each test a fresh
 * set of the app's one-per-process objects.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String EMAIL = "demo@example.com";
    protected static final String PASSWORD = "letmein";

    protected Context app;
    protected SocialSchedulerServer server;

    @Before
    public void startStandIn() throws Exception {
        // the stand-in restarts on the same port for every test: no stale pooled connections
        System.setProperty("http.keepAlive", "false");
        field(LoginSettings.class, "mInstance").set(null, null);
        field(PXLSchedulerClient.class, "instance").set(null, null);
        field(PXLAirship.class, "instance").set(null, null);
        field(UAirship.class, "shared").set(null, null);
        FontHelper.instance = null;
        // FileProvider keeps each authority's folders from the first app it served
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        server = new SocialSchedulerServer(Uri.parse(app.getString(R.string.api_base_url)).getPort());
    }

    @After
    public void stopStandIn() throws Exception {
        Object client = field(PXLSchedulerClient.class, "instance").get(null);
        if (client != null) {
            Field queue = field(PXLSchedulerClient.class, "requestQueue");
            ((RequestQueue) queue.get(client)).cancelAll(request -> true);
            ((RequestQueue) queue.get(client)).stop();
        }
        server.stop();
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The address that a NetworkImageView was given to show. */
    protected static String imageUrl(View view) throws ReflectiveOperationException {
        return (String) field(NetworkImageView.class, "mUrl").get(view);
    }

    /** Runs the main looper until the condition holds, as the app's replies come in. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Logs in through the login screen, and drops the start of the list screen that follows. */
    protected void logIn() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.editTextPassword)).setText(PASSWORD);
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(login::isFinishing);
        nextStartedActivity();
    }

    protected Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the post screen as PostActivity.launch does for the stand-in's post. */
    protected ActivityController<PostActivity> openPost(int postId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PostActivity.launch(host, new PXLPost(new JSONObject(server.post(postId).toString())));
        return Robolectric.buildActivity(PostActivity.class, nextStartedActivity()).setup();
    }
}
