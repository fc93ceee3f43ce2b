/*
 * Keeps one shared loader that builds a Typeface from the asset fonts/<name>.otf and caches it
 * under the bare name, so later calls with the same name return the same Typeface.
 */
package com.brararen.deeme.tools.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Font loader from assets
 */
public class FontsLoader {
    private static FontsLoader ourInstance = new FontsLoader();
    private static final String FONT_TYPE = ".otf";
    private final Map<String, Typeface> cache = new ConcurrentHashMap<>();

    public static FontsLoader getInstance() {
        return ourInstance;
    }

    private FontsLoader() {
    }

    public Typeface getFontFromAssets(Context context, String font){
        Typeface typeface;
        if (cache.containsKey(font)) {
            typeface = cache.get(font);
        } else {
            // A font named "Serif" is read from fonts/Serif.otf. The Context is used only on a
            // cache miss.
            typeface = Typeface.createFromAsset(context.getAssets(), getFontName(font));
            cache.put(font, typeface);
        }

        return typeface;
    }

    private String getFontName(String font) {
        return "fonts/" + font + FONT_TYPE;
    }
}
