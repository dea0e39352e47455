/*
 * Shows one scheduled post's thumbnail and caption and hands its media to Instagram or TikTok.
 * Either launch overload packs the post's fields into intent extras, and onCreate unpacks them
 * into fields that the UI and the share flow read later. A save button downloads the full media,
 * stores it, copies the caption to the clipboard and opens a reminder dialog that carries the
 * file. The dialog's neutral click sends the file to the chosen app and then reports the post as
 * updated to the server. If the app is missing, the share falls back through the TikTok variants
 * and then to an app store.
 */
package com.obreza.pixleescheduler.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.obreza.pixleescheduler.AppShare;
import com.obreza.pixleescheduler.FontHelper;
import com.obreza.pixleescheduler.LoginSettings;
import com.obreza.pixleescheduler.PXLExtras;
import com.obreza.pixleescheduler.PXLPost;
import com.obreza.pixleescheduler.PXLSchedulerClient;
import com.obreza.pixleescheduler.PushData;
import com.obreza.pixleescheduler.R;
import com.obreza.pixleescheduler.StorageHelper;
import com.obreza.pixleescheduler.components.CopyReminderFragment;

import java.io.File;
import java.util.List;
import java.util.Map;

public class PostActivity extends AppCompatActivity implements CopyReminderFragment.CopyReminderListener {
    private static final String TAG = "pxlpostactivity";
    private PXLSchedulerClient pClient;
    private String thumbUrl;
    private String postDescription;
    private String imageUrl;
    /**
     * Read from the extras with getInt, so a missing key leaves 0 here rather than -1.
     */
    private int postId;
    /**
     * Only -1 sends the user to login, which the push launch produces when no account id is stored
     * in LoginSettings.
     */
    private int accountId;
    private NetworkImageView imgView;
    private TextView mDescView;
    private TextView titleText;
    private ImageButton mImageButtonBack;
    private String contentType;
    /**
     * Set only from the dialog arguments in onDialogNeutralClick, right before launchShare reads
     * it.
     */
    private File fileToShare;

    public static void launch(Context context, PXLPost post) {
        Intent intent = new Intent(context, PostActivity.class);
        intent.putExtra(PXLExtras.EXTRA_ACCOUNT_ID, post.getAccountId());
        intent.putExtra(PXLExtras.EXTRA_CONTENT_TYPE, post.getContentType());
        intent.putExtra(PXLExtras.EXTRA_IMAGE_URL, post.getImageUrl());
        intent.putExtra(PXLExtras.EXTRA_POST_DESC, post.getCaption());
        intent.putExtra(PXLExtras.EXTRA_POST_ID, post.getPostId());
        intent.putExtra(PXLExtras.EXTRA_THUMB_URL, post.getThumbnailUrl());
        context.startActivity(intent);
    }
    public static void launch(Context context, PushData push) {
        Intent intent = new Intent(context, PostActivity.class);
        // The push path may start from a context that is not an Activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A push carries no account, so the stored login account is used, with -1 when none is
        // saved.
        intent.putExtra(PXLExtras.EXTRA_ACCOUNT_ID, LoginSettings.getInstance(context).getInt(LoginSettings.SETTING_ACCOUNT_ID, -1));
        intent.putExtra(PXLExtras.EXTRA_POST_ID, push.getPostId());
        intent.putExtra(PXLExtras.EXTRA_CONTENT_TYPE, push.getContentType());
        intent.putExtra(PXLExtras.EXTRA_IMAGE_URL, push.getImageUrl());
        // The push's medium-size image fills the same thumbnail slot that the post path fills with
        // its thumbnail URL.
        intent.putExtra(PXLExtras.EXTRA_THUMB_URL, push.getMediumUrl());
        intent.putExtra(PXLExtras.EXTRA_POST_DESC, push.getCaption());
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post);

        pClient = PXLSchedulerClient.getInstance(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            thumbUrl = extras.getString(PXLExtras.EXTRA_THUMB_URL);
            postDescription = extras.getString(PXLExtras.EXTRA_POST_DESC);
            imageUrl = extras.getString(PXLExtras.EXTRA_IMAGE_URL);
            postId = extras.getInt(PXLExtras.EXTRA_POST_ID);
            accountId = extras.getInt(PXLExtras.EXTRA_ACCOUNT_ID);
            contentType = extras.getString(PXLExtras.EXTRA_CONTENT_TYPE);
        }

        // finish() in launchLogin only schedules the close, so initUI below still runs on this
        // pass.
        if (accountId == -1) {
            launchLogin();
        }

        initUI();

    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Makes the back button visible again when the user returns, for example from the target
        // app after a share.
        updateBackNav();

    }

    private void updateBackNav(){
        mImageButtonBack.setVisibility(View.VISIBLE);
    }



    /**
     * Returns the first value listed under key, and the fallback when the map is null, the key is
     * absent, or its list is null or empty; for example {"id": ["7", "9"]} with key "id" gives
     * "7".
     */
    private String getStringParam(Map<String, List<String>> parameters, String key, String fallback) {
        if (parameters != null && parameters.containsKey(key)) {
            List<String> values = parameters.get(key);
            if (values != null && values.size() >= 1) {
                return values.get(0);
            }
        }
        return fallback;
    }


    @Override
    public void onDialogNeutralClick(DialogFragment dialog, AppShare shareTarget) {
        // The field may be unset if the activity was recreated while the dialog was open, so the
        // file is read back from the arguments the dialog kept.
        fileToShare = (File) dialog.getArguments().getSerializable("file_to_share");
        launchShare(shareTarget);
    }

    /**
     * The file travels with the dialog because the share starts later, from the dialog callback,
     * possibly in an activity recreated since. The share intent carries only the file, so the
     * caption goes to the clipboard for the user to paste.
     */
    public void shareFile(File file, AppShare shareTarget) {
        // Overwrites whatever the user had on the clipboard.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Set the clipboard's primary clip.
        ClipData clip =
                ClipData.newPlainText("pxl_desc", postDescription);
        clipboardManager.setPrimaryClip(clip);


        FragmentManager manager = getSupportFragmentManager();
        CopyReminderFragment dialog = new CopyReminderFragment();

        Bundle args = new Bundle();
        args.putSerializable("app_share", shareTarget);
        args.putSerializable("file_to_share", file);
        dialog.setArguments(args);


        dialog.show(manager, "dialog");
    }

    /**
     * The View parameter fits the public void method(View) form that a layout onClick attribute
     * requires.
     */
    public void saveInstagram(View view) {
        saveMedia(AppShare.INSTAGRAM);

    }

    public void saveTiktok(View view) {
        saveMedia(AppShare.TIKTOK);

    }

    public void saveMedia(AppShare shareTarget) {

        pClient.getFile(
                imageUrl,
                null,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        String filename = String.format("%s%s", "tmp", imageUrl.substring(imageUrl.lastIndexOf(".")));
                        File savedFile = StorageHelper.saveFile(getApplicationContext(), response, filename);
                        shareFile(savedFile, shareTarget);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure nothing is saved and no dialog appears; the user only sees
                        // the toast.
                        Log.e(TAG, String.format("failed to download media: %s", error));
                        Toast.makeText(PostActivity.this, R.string.download_failed, Toast.LENGTH_LONG).show();
                    }
                }
        );
    }

    private void launchShare(AppShare shareTarget) {
        try {
            // The authority string must match a FileProvider declared in the manifest, otherwise
            // getUriForFile throws IllegalArgumentException, which this catch does not handle.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".my.package.name.provider", fileToShare);
            Log.d(TAG, String.format("Sharing file %s to instagram", uri));

            ShareCompat.IntentBuilder builder = new ShareCompat.IntentBuilder(this);

            Intent shareIntent = builder
                    .setStream(uri)
                    .setType(contentType.equals("video")?"video/*":"image/*")
                    .setChooserTitle("Share to")
                    .getIntent();
            // Limiting the intent to one package makes startActivity throw
            // ActivityNotFoundException when that app is not installed, which triggers the
            // fallback below.
            shareIntent.setPackage(shareTarget.packageName);

            startActivity(shareIntent);

            // Runs as soon as the share intent starts, before the user has actually posted
            // anything in the target app.
            updateScheduledPost();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // Fall back through the TikTok variants, then to the store
            if (shareTarget == AppShare.TIKTOK) {
                // The recursion ends because TIKTOK_LITE goes to the store branch, so TIKTOK tries
                // three packages before falling back to the store search.
                launchShare(AppShare.TIKTOK_ASIA);
            } else if (shareTarget == AppShare.TIKTOK_ASIA) {
                launchShare(AppShare.TIKTOK_LITE);
            } else {
                try {
                    // The market: scheme needs a store app; without one, the catch opens the
                    // store's web page for the package instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + shareTarget.appName + "&c=apps")));
                } catch (ActivityNotFoundException exception) {
                    exception.printStackTrace();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + shareTarget.packageName)));
                }
            }
        }
    }

    private void updateScheduledPost() {
        // The server's reply is only logged, so a failed update leaves the screen unchanged and
        // the user is not told.
        pClient.postScheduledPostUpdated(postId,
                accountId,
                object -> Log.d(TAG, "successfully updated post"),
                e -> Log.e(TAG, String.format("failed to update post to scheduled status: %s", e)));
    }


    private void initUI() {

        Typeface font = FontHelper.getInstance(getApplicationContext())
                .getFont(FontHelper.SOFIA_PRO_REGULAR);

        imgView = findViewById(R.id.imageViewPost);
        // The NetworkImageView fetches and caches the thumbnail through the client's shared
        // ImageLoader.
        imgView.setImageUrl(thumbUrl, pClient.getImageLoader());
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on non-video posts do nothing.
                if (contentType.equals("video")) {
                    playVideo();
                }
            }
        });
        mDescView = findViewById(R.id.textPostDescription);
        mDescView.setText(postDescription);

        titleText = findViewById(R.id.schedulerTitle);
        titleText.setTypeface(font);

        mImageButtonBack = findViewById(R.id.imageButtonBack);
        mImageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The TikTok button and play overlay appear only for videos, so image posts can be shared
        // only to Instagram.
        int videoVisibility = contentType.equals("video")?View.VISIBLE:View.GONE;
        findViewById(R.id.tiktok_line).setVisibility(videoVisibility);
        findViewById(R.id.tiktok_button).setVisibility(videoVisibility);
        findViewById(R.id.imageViewPlay).setVisibility(videoVisibility);

        updateBackNav();
    }

    private void playVideo() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Hands the remote media URL to a player app, so playback streams instead of reading a
        // saved copy.
        intent.setDataAndType(Uri.parse(imageUrl), "video/*");

        // The chooser lets the user pick a player each time instead of a saved default.
        startActivity(Intent.createChooser(intent, "Play"));
    }

    private void launchLogin() {
        Intent login = new Intent(getApplicationContext(), LoginActivity.class);
        // Finishing removes this screen from the back stack, so pressing back from login does not
        // return to a post with no account.
        startActivity(login);
        finish();
    }


}
