/*
 * Stores login and push values in the private preference file named by SETTINGS_LOGIN through one
 * shared instance, and every write is committed at once. Push data is kept as a Gson JSON string
 * and removed when it is read, so a stored push is handed out once.
 */
package com.obreza.pixleescheduler;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class LoginSettings {

    public static final String SETTING_ACCOUNT_ID = "accountId";
    public static final String SETTING_TOKEN = "singleAccessToken";
    public static final String SETTING_USER_ID = "userId";
    public static final String SETTING_CHANNEL_ID = "channelId";
    public static final String SETTING_PUSH = "push";
    public static final String SETTING_KEY = "secretKey";
    private static final String SETTINGS_LOGIN = "loginSettings";

    private static LoginSettings mInstance = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private LoginSettings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * The instance is built on the first call; later calls reuse it and the preferences it wraps.
     */
    public static LoginSettings getInstance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_LOGIN, Context.MODE_PRIVATE);
        if (mInstance == null && prefs != null) {
            mInstance = new LoginSettings(prefs);
        }
        return mInstance;
    }


    public void setPush(PushData data){
        Gson g = new Gson();
        String s = g.toJson(data);
        getEditor().putString(SETTING_PUSH, s);
        getEditor().commit();
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed. After a read that does not
     * throw, the key is removed, so the next call returns null.
     */
    public PushData getPush(){
        PushData obj = null;
        try {
            String s = prefs.getString(SETTING_PUSH, null);
            Gson g = new Gson();
            obj = g.fromJson(s, PushData.class);
            removeKey(SETTING_PUSH);
        }catch (Exception e){
            e.printStackTrace();
        }
        return obj;
    }
    public void setString(String key, String value) {
        getEditor().putString(key, value);
        getEditor().commit();
    }

    public String getString(String key, String defVal) {
        return prefs.getString(key, defVal);
    }

    public void setInt(String key, int value) {
        getEditor().putInt(key, value);
        getEditor().commit();
    }

    public int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    public void removeKey(String key){
        getEditor().remove(key);
        getEditor().commit();
    }

    /**
     * One editor is created lazily and reused, so each setter's put and its commit act on the same
     * editor.
     */
    private SharedPreferences.Editor getEditor() {
        if (editor == null)
            editor = prefs.edit();

        return editor;
    }

}
