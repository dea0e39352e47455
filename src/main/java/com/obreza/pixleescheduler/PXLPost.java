/*
 * Builds a scheduled post from a JSON object, decoding its caption, and formats it for display: a
 * thumbnail URL chosen from the medium or image URL, and date and time strings in the device's
 * default time zone. Missing numeric fields become -1, while missing image URL, medium URL, source
 * and status become empty strings.
 */
package com.obreza.pixleescheduler;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class PXLPost {

    private int postId;
    private int accountId;
    private long utcDateTime;
    private String caption;
    private String mediumUrl;
    private String imageUrl;
    private String contentType;
    private String status;
    private String source;
    private int albumPhotoId;
    private String bigUrl;

    /**
     * Caption, content type and big URL fall back to null, unlike the other strings; only a
     * non-null caption is URL-decoded, so for example "Hello+world%21" becomes "Hello world!".
     */
    public PXLPost(JSONObject input) {
        albumPhotoId = input.optInt("album_photo_id", -1);
        postId = input.optInt("id", -1);
        accountId = input.optInt("account_id", -1);
        bigUrl = input.optString("big_url", null);
        contentType = input.optString("content_type", null);
        imageUrl = input.optString("image_url");
        mediumUrl = input.optString("medium_url");
        source = input.optString("source");
        status = input.optString("status");
        utcDateTime = input.optLong("utc_date_time", -1);
        caption = input.optString("caption", null);

        if (null != caption) {
            try {
                caption = URLDecoder.decode(caption, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // keep the undecoded caption
                e.printStackTrace();
            }
        }
    }

    public int getAccountId() {
        return accountId;
    }

    public String getCaption() {
        return caption;
    }

    public String getContentType() {
        return contentType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Both strings read utcDateTime as epoch milliseconds in the device's zone; for 0 in a UTC
     * zone they give "Jan 01, 1970" and "00:00", with month names in the default locale.
     */
    public String getLocalDateString() {
        return getFormattedDate("MMM dd, yyyy");
    }

    public String getLocalTimeString() {
        return getFormattedDate("HH:mm");
    }

    public String getMediumUrl() {
        return mediumUrl;
    }

    public int getPostId() {
        return postId;
    }

    public long getUtcDateTime() {
        return utcDateTime;
    }

    public void setMediumUrl(String mediumUrl) {
        this.mediumUrl = mediumUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUtcDateTime(long utcDateTime) {
        this.utcDateTime = utcDateTime;
    }

    /**
     * Builds url for thumbnail by decoding the medium url,
     * or the image url for images without a medium url
     *
     * @return thumbnail url string or null if no url built
     */
    public String getThumbnailUrl() {
        String url = getMediumUrl();
        // Because optString gives an empty string for a missing medium URL, the length check
        // matters as much as the null check; a non-image post without one keeps the empty string,
        // which decodes to an empty result rather than null.
        if (null == url || url.length() == 0) {
            if ("image".equals(contentType)) {
                url = getImageUrl();
            }
        }
        if (null != url) {
            String escapedUrl = null;
            try {
                escapedUrl = URLDecoder.decode(url, Charset.defaultCharset().name());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("pxlpost", String.format("failed to decode image url: %s", url));
            }
            // Holds null if decoding with the default charset failed.
            return escapedUrl;
        }
        return null;
    }

    private String getFormattedDate(String format) {
        String tzName = TimeZone.getDefault().getDisplayName();
        Log.v("pxl post", String.format("using timezone: %s", tzName));
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(getUtcDateTime()));
    }

}
