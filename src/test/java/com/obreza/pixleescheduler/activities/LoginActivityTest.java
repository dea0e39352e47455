package com.obreza.pixleescheduler.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.obreza.pixleescheduler.AppTestBase;
import com.obreza.pixleescheduler.LoginSettings;
import com.obreza.pixleescheduler.R;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void logsInWithTheRightPasswordOnly() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginSettings settings = LoginSettings.getInstance(app);
        ((EditText) login.findViewById(R.id.editTextEmail)).setText(EMAIL);
        EditText password = login.findViewById(R.id.editTextPassword);

        password.setText("wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        // The reply comes from another thread, so the test loops the main looper until the toast
        // exists.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // Both settings still read back as their defaults, showing the refused login wrote
        // nothing.
        assertEquals(-1, settings.getInt(LoginSettings.SETTING_ACCOUNT_ID, -1));
        assertNull(settings.getString(LoginSettings.SETTING_TOKEN, null));

        password.setText(PASSWORD);
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(login::isFinishing);
        assertEquals(SchedulerActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(7, settings.getInt(LoginSettings.SETTING_ACCOUNT_ID, -1));
        assertEquals(42, settings.getInt(LoginSettings.SETTING_USER_ID, -1));
        assertNotNull(settings.getString(LoginSettings.SETTING_TOKEN, null));
        assertNotNull(settings.getString(LoginSettings.SETTING_KEY, null));
        String channelId = UAirship.shared().getChannel().getId();
        assertEquals(channelId, settings.getString(LoginSettings.SETTING_CHANNEL_ID, null));
        // Checks that the same channel id was both stored locally and sent in the login body.
        assertEquals(channelId, server.account(EMAIL).get("channel_id").getAsString());
    }
}
