/*
 * Loads typefaces from the app's bundled assets by path, such as the font path constants here, and
 * caches each one so that a path is read from assets only once per instance. Callers get the
 * single instance through getInstance, which keeps the asset manager of the context passed on the
 * first call.
 */
package com.obreza.pixleescheduler;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FontHelper {

    public static FontHelper instance;

    public static final String SOFIA_PRO_BLACK = "font/sofia_pro_black.otf";
    public static final String SOFIA_PRO_BOLD = "font/sofia_pro_bold.otf";
    public static final String SOFIA_PRO_EXTRA_LIGHT = "font/sofia_pro_extra_light.otf";
    public static final String SOFIA_PRO_LIGHT = "font/sofia_pro_light.otf";
    public static final String SOFIA_PRO_MEDIUM = "font/sofia_pro_medium.otf";
    public static final String SOFIA_PRO_REGULAR = "font/sofia_pro_regular.otf";
    public static final String SOFIA_PRO_SEMI_BOLD = "font/sofia_pro_semi_bold.otf";
    public static final String SOFIA_PRO_ULTRA_LIGHT = "font/sofia_pro_ultra_light.otf";

    private Map<String, Typeface> fontMap = new ConcurrentHashMap<>();

    private AssetManager assman;

    private FontHelper(Context context) {
        this.assman = context.getAssets();
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static FontHelper getInstance(Context context) {
        if (instance == null)
            instance = new FontHelper(context);
        return instance;
    }

    /**
     * On a cache miss the typeface is built from assets and stored under the same path, so
     * repeated calls with one path return the same Typeface object.
     */
    public Typeface getFont(String path) {
        Typeface font;
        if (fontMap.containsKey(path)) {
            font = fontMap.get(path);
        } else {
            font = Typeface.createFromAsset(assman, path);
            fontMap.put(path, font);
        }
        return font;
    }

}
