/*
 * Sends the typed email and password, together with the Airship channel id, to the API's login. On
 * success it stores the account id, user id, token, secret key and channel id in LoginSettings,
 * then opens the scheduler list and closes itself. A refused login shows the login_failed toast,
 * keeps the screen open and stores nothing. The stored token matters beyond this screen, because
 * the client reads it for every later request.
 */
package com.obreza.pixleescheduler.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obreza.pixleescheduler.FontHelper;
import com.obreza.pixleescheduler.LoginSettings;
import com.obreza.pixleescheduler.PXLAirship;
import com.obreza.pixleescheduler.PXLSchedulerClient;
import com.obreza.pixleescheduler.R;
import com.obreza.pixleescheduler.exceptions.UnknownEndpointException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "pxlloginactivity";

    private EditText mEditTextEmail;
    private EditText mEditTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView titleText = findViewById(R.id.schedulerTitle);
        titleText.setTypeface(FontHelper.getInstance(getApplicationContext()).getFont(FontHelper.SOFIA_PRO_REGULAR));

        mEditTextEmail = findViewById(R.id.editTextEmail);
        mEditTextPassword = findViewById(R.id.editTextPassword);
        findViewById(R.id.buttonLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        // Read once and kept final, so the value sent to the API is the same value stored in
        // onLoggedIn.
        final String channelId = PXLAirship.getInstance(getApplicationContext()).getChannelId();
        try {
            PXLSchedulerClient.getInstance(getApplicationContext()).login(
                    mEditTextEmail.getText().toString(),
                    mEditTextPassword.getText().toString(),
                    channelId,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            onLoggedIn(response, channelId);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(TAG, String.format("failed to log in: %s", error));
                            // Only a failed reply reaches this point; the screen stays open so the
                            // user can retry.
                            Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (UnknownEndpointException | JSONException e) {
            // No request was sent in this case. The failure is only logged, so the user sees
            // neither a toast nor a screen change.
            Log.e(TAG, String.format("failed to send login: %s", e));
        }
    }

    private void onLoggedIn(JSONObject response, String channelId) {
        LoginSettings settings = LoginSettings.getInstance(getApplicationContext());
        // A missing or non-numeric field stores -1, the same value the tests read as "no account".
        settings.setInt(LoginSettings.SETTING_ACCOUNT_ID, response.optInt("account_id", -1));
        settings.setInt(LoginSettings.SETTING_USER_ID, response.optInt("user_id", -1));
        // optString turns a missing field into an empty string rather than null.
        settings.setString(LoginSettings.SETTING_TOKEN, response.optString("single_access_token"));
        settings.setString(LoginSettings.SETTING_KEY, response.optString("secret_key"));
        settings.setString(LoginSettings.SETTING_CHANNEL_ID, channelId);

        // Settings are written first because the list screen loads posts using the stored account
        // id and token.
        startActivity(new Intent(getApplicationContext(), SchedulerActivity.class));
        // Finishing keeps Back from returning to the login form.
        finish();
    }
}
