/*
 * Maps one media row for ORMLite and passes it between components as a Parcelable. The parcel
 * constructor reads id, uri and contentType in exactly the order writeToParcel writes them.
 */
package com.brararen.deeme.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

import java.util.UUID;

/**
 * An uploaded file: image, video or overlay of a post.
 */
public class Media implements Parcelable {
    public static final String COLUMN_NAME_ID = "_id";
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };
    /**
     * The primary key goes into a column named "_id" rather than the field's name.
     */
    @DatabaseField(columnName = COLUMN_NAME_ID, id = true, unique = true)
    public UUID id;
    @DatabaseField
    public String uri;
    /**
     * MIME type, such as "image/jpeg" or "video/mp4".
     */
    @DatabaseField
    public String contentType;

    public Media() {
    }

    protected Media(Parcel in) {
        id = (UUID) in.readSerializable();
        uri = in.readString();
        contentType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The UUID is written as a Serializable, so a null id comes back as null.
        dest.writeSerializable(id);
        dest.writeString(uri);
        dest.writeString(contentType);
    }
}
