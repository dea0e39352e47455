/*
 * Builds every API address through one private resolver, which maps an endpoint constant to a path
 * under the api_base_url string and appends the token read from LoginSettings at that moment. A
 * token stored after login therefore applies to the next request without rebuilding the client.
 * All requests go onto one Volley queue, created from the application context by the lazily built
 * single instance. The request methods only enqueue work, and results reach the caller's listener
 * or error listener. Login and logout send JSON bodies, while listing, deleting and the
 * scheduled-update notice carry account and post ids as query parameters.
 */
package com.obreza.pixleescheduler;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obreza.pixleescheduler.exceptions.UnknownEndpointException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the PXL SocialScheduler API, whose base address is the api_base_url string. One per
 * application, with one Volley queue; once logged in, every request carries the stored token.
 */
public class PXLSchedulerClient {

    private static PXLSchedulerClient instance;

    /**
     * Always the application context, because getInstance passes getApplicationContext, so the
     * long-lived client holds no activity; endpoint reads the token through it on every call.
     */
    private final Context context;
    /**
     * Read once at construction; changing the resource value later has no effect on an existing
     * client.
     */
    private final String baseUrl;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private PXLSchedulerClient(Context context) {
        this.context = context;
        baseUrl = context.getString(R.string.api_base_url);
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache counts entries unless sizeOf is overridden, so this keeps up to 20 bitmaps
            // whatever their byte size.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two first callers cannot build two clients and two queues. Only the
     * first caller's context is used, and later contexts are ignored.
     */
    public static synchronized PXLSchedulerClient getInstance(Context context) {
        if (instance == null)
            instance = new PXLSchedulerClient(context.getApplicationContext());
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * JSONException is declared because JSONObject.put declares it. The login address also gets a
     * token parameter, which is empty when none is stored yet.
     */
    public void login(String email, String password, String channelId,
                      Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
            throws UnknownEndpointException, JSONException {
        JSONObject body = new JSONObject().put("email", email).put("password", password).put("channel_id", channelId);
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, endpoint(PXLEndpoint.LOGIN).toString(),
                body, listener, errorListener));
    }

    public void logout(int userId, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
            throws UnknownEndpointException, JSONException {
        JSONObject body = new JSONObject().put("user_id", userId);
        requestQueue.add(new JsonObjectRequest(Request.Method.POST, endpoint(PXLEndpoint.LOGOUT).toString(),
                body, listener, errorListener));
    }

    /**
     * Upcoming posts: the same request as the past list, with past=false.
     */
    public void getScheduledPosts(int accountId, Response.Listener<JSONObject> listener,
                                  Response.ErrorListener errorListener) throws UnknownEndpointException {
        getPosts(accountId, false, listener, errorListener);
    }

    public void getPastScheduledPosts(int accountId, Response.Listener<JSONObject> listener,
                                      Response.ErrorListener errorListener) throws UnknownEndpointException {
        getPosts(accountId, true, listener, errorListener);
    }

    private void getPosts(int accountId, boolean past, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) throws UnknownEndpointException {
        // For account 7 the address becomes base + "posts?token=T&account_id=7&past=false",
        // because endpoint adds the token before these two parameters.
        String url = endpoint(PXLEndpoint.POSTS_LIST)
                .appendQueryParameter("account_id", String.valueOf(accountId))
                .appendQueryParameter("past", String.valueOf(past)).toString();
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener));
    }

    /**
     * Reads the reply as text. An unknown endpoint is not thrown: it is wrapped in a VolleyError
     * and handed to the error listener at once on the calling thread, without going through the
     * queue.
     */
    public void deletePost(int postId, int accountId, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        try {
            String url = postEndpoint(PXLEndpoint.POST_DELETE, postId, accountId);
            requestQueue.add(new StringRequest(Request.Method.DELETE, url, listener, errorListener));
        } catch (UnknownEndpointException e) {
            errorListener.onErrorResponse(new VolleyError(e));
        }
    }

    /**
     * POST with no body; the post and account ids travel only in the query string built by
     * postEndpoint.
     */
    public void postScheduledPostUpdated(int postId, int accountId, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        try {
            String url = postEndpoint(PXLEndpoint.SCHEDULED_POST_UPDATED, postId, accountId);
            requestQueue.add(new JsonObjectRequest(Request.Method.POST, url, null, listener, errorListener));
        } catch (UnknownEndpointException e) {
            errorListener.onErrorResponse(new VolleyError(e));
        }
    }

    /**
     * Fetches the bytes at url, sending the given headers when there are any.
     */
    public void getFile(String url, final Map<String, String> headers, final Response.Listener<byte[]> listener,
                        Response.ErrorListener errorListener) {
        // Requests raw bytes, which the stock Volley request types do not offer.
        requestQueue.add(new Request<byte[]>(Request.Method.GET, url, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A null map falls back to Volley's default headers, so callers may pass null when
                // they need none.
                return headers != null ? headers : super.getHeaders();
            }

            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // Passes the body through unchanged, with a cache entry parsed from the response
                // headers so Volley's cache can keep it.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                listener.onResponse(response);
            }
        });
    }

    /**
     * For post 101 in account 7 with POST_DELETE this gives base +
     * "posts/delete?token=T&account_id=7&post_id=101".
     */
    private String postEndpoint(PXLEndpoint endpoint, int postId, int accountId) throws UnknownEndpointException {
        return endpoint(endpoint)
                .appendQueryParameter("account_id", String.valueOf(accountId))
                .appendQueryParameter("post_id", String.valueOf(postId)).toString();
    }

    /**
     * The one place where an endpoint's address is resolved; the stored token goes along.
     */
    private Uri.Builder endpoint(PXLEndpoint endpoint) throws UnknownEndpointException {
        String path;
        // Any constant without a case here throws UnknownEndpointException, so a new PXLEndpoint
        // value needs a path added in this switch.
        switch (endpoint) {
            case LOGIN: path = "login"; break;
            case LOGOUT: path = "logout"; break;
            case POSTS_LIST: path = "posts"; break;
            case SCHEDULED_POST_UPDATED: path = "posts/scheduled"; break;
            case POST_DELETE: path = "posts/delete"; break;
            default: throw new UnknownEndpointException();
        }
        // Read on each request rather than cached, so a newly stored or replaced token is used
        // from the next call on.
        String token = LoginSettings.getInstance(context).getString(LoginSettings.SETTING_TOKEN, "");
        // appendEncodedPath keeps the slash in paths such as "posts/scheduled" as a separator
        // instead of encoding it.
        return Uri.parse(baseUrl).buildUpon().appendEncodedPath(path).appendQueryParameter("token", token);
    }
}
