/*
 * Stores a font's settings in ORMLite keyed by fontName; typeface has no database annotation, so
 * it is not persisted and is null after loading.
 */
package com.brararen.deeme.models;

import android.graphics.Typeface;

import com.j256.ormlite.field.DatabaseField;

public class Font {

    public static final String COLUMN_FONT_NAME = "font_name";
    @DatabaseField(columnName = COLUMN_FONT_NAME, id = true)
    public String fontName;
    @DatabaseField
    public String fontFileUri;
    @DatabaseField
    public int baseFontSize;
    @DatabaseField
    public int lineHeight;
    public Typeface typeface;
}
