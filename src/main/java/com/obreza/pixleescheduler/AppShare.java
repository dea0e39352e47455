/*
 * Lists share targets, each pairing an app name with one Android package name; three entries share
 * the same app name across different packages.
 */
package com.obreza.pixleescheduler;

public enum AppShare {

    INSTAGRAM("instagram", "com.instagram.android"),
    TIKTOK_ASIA("tiktok", "com.ss.android.ugc.trill"),
    TIKTOK("tiktok", "com.zhiliaoapp.musically"),
    TIKTOK_LITE("tiktok", "com.zhiliaoapp.musically.go");

    public final String appName;
    public final String packageName;

    AppShare(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }

}
