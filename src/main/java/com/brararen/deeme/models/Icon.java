/*
 * Maps one icon row for ORMLite and passes it between components as a Parcelable. The parcel
 * constructor reads id, file URI and pack id in the same order writeToParcel writes them; changing
 * one order without the other would put values into the wrong fields.
 */
package com.brararen.deeme.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import java.util.UUID;

/**
 * An SVG sticker of an IconPack.
 */
public class Icon implements Parcelable {
    /**
     * Public so queries elsewhere can name the id and pack columns.
     */
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_ICON_PACK = "icon_pack";
    public static final Creator<Icon> CREATOR = new Creator<Icon>() {
        @Override
        public Icon createFromParcel(Parcel in) {
            return new Icon(in);
        }

        @Override
        public Icon[] newArray(int size) {
            return new Icon[size];
        }
    };
    /**
     * The primary key goes into a column named "_id" rather than the field's name.
     */
    @DatabaseField(columnName = COLUMN_NAME_ID, id = true, unique = true)
    public UUID id;
    @DatabaseField
    public String iconFileUri;
    /**
     * Id of the pack; set locally when the packs are stored.
     */
    @DatabaseField(columnName = COLUMN_NAME_ICON_PACK)
    public transient UUID iconPack;

    public Icon() {
    }

    protected Icon(Parcel in) {
        id = (UUID) in.readSerializable();
        iconFileUri = in.readString();
        iconPack = (UUID) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(id);
        dest.writeString(iconFileUri);
        // iconPack is parceled even though it is transient; the keyword affects only serialization
        // that honours it, not Parcel.
        dest.writeSerializable(iconPack);
    }
}
