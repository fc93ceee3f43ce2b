/*
 * Keeps an icon together with the Matrix that places it and, once setIconSvg is called, the
 * Picture drawn from its SVG and that picture's width. The Parcelable code saves only the nine
 * matrix values and the icon. An instance read back from a Parcel therefore has a null picture and
 * a width of 0 until setIconSvg is called again.
 */
package com.brararen.deeme.post.create.views;

import android.graphics.Matrix;
import android.graphics.Picture;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.larvalabs.svgandroid.SVG;
import com.brararen.deeme.models.Icon;
import com.brararen.deeme.tools.IconsManager;

public class DrawableIcon implements Parcelable {
    public int width;
    public Matrix matrix;
    public Icon icon;
    public Picture picture;

    public DrawableIcon(Icon icon) {
        this.matrix = IconsManager.getDefaultIconMatrix();
        this.icon = icon;
    }

    /**
     * Reads in the same order writeToParcel writes: nine matrix floats first, then the icon.
     */
    protected DrawableIcon(Parcel in) {
        float[] floats = new float[9];
        in.readFloatArray(floats);
        matrix = new Matrix();
        matrix.setValues(floats);
        icon = in.readParcelable(Icon.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Matrix is written as its nine 3x3 values; the constructor reading the Parcel
        // rebuilds it with setValues.
        float[] floats = new float[9];
        matrix.getValues(floats);
        dest.writeFloatArray(floats);
        dest.writeParcelable(icon, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DrawableIcon> CREATOR = new Creator<DrawableIcon>() {
        @Override
        public DrawableIcon createFromParcel(Parcel in) {
            return new DrawableIcon(in);
        }

        @Override
        public DrawableIcon[] newArray(int size) {
            return new DrawableIcon[size];
        }
    };

    /**
     * width is read from the new picture, so it stays 0 until this runs.
     */
    public void setIconSvg(@NonNull SVG iconSvg) {
        this.picture = iconSvg.getPicture();
        width = picture.getWidth();
    }
}
