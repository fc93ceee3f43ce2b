/*
 * Represents a post that ORMLite stores, an adapter shows as an item, and Android components pass
 * to each other as a Parcelable. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order, because a Parcel carries no field names. getBasePost copies the
 * display fields into a fresh Post, and getPostForSending builds on it by adding recipients, type
 * and local media URIs. Identity for equals, hashCode and getId comes from the UUID id.
 */
package com.brararen.deeme.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.brararen.deeme.broadcasts.AdapterItem;
import com.brararen.deeme.tools.database.UUIDListPersister;
import com.brararen.deeme.tools.database.UriPersister;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class Post implements Parcelable, AdapterItem {

    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_FRIEND_ID = "friend_id";
    public static final String COLUMN_NAME_GROUP_ID = "group_id";
    public static final String COLUMN_NAME_GROUPS = "groups";
    public static final String COLUMN_NAME_FRIENDS = "friends";
    public static final String COLUMN_NAME_UPDATED = "updated";
    public static final String COLUMN_NAME_CREATED = "created";
    public static final String COLUMN_NAME_STATISTICS = "statistics";
    public static final String COLUMN_NAME_STATUS = "status";
    /**
     * Send states. Unlike Comment, 0 here means STATUS_SENT, so a new Post with the default status
     * counts as sent.
     */
    public final static int STATUS_SENT = 0;
    public final static int STATUS_SENDING = 1;
    public final static int STATUS_ERROR = 2;
    /**
     * Rebuilds posts through the Parcel constructor.
     */
    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
    @DatabaseField(columnName = COLUMN_NAME_ID, id = true, unique = true)
    public UUID id;
    @DatabaseField
    public String text;
    @DatabaseField
    public float fontSize;
    @DatabaseField
    public String fontName;
    @DatabaseField
    public float textPosition;
    @DatabaseField
    public String backgroundColor;
    /**
     * Transient fields are skipped by Gson but, where annotated, are still stored in the database.
     * So status, type, filter, the two URIs and updatedAt are local-only data.
     */
    @DatabaseField(columnName = COLUMN_NAME_STATUS)
    public transient int status;
    @DatabaseField
    public transient PostType type;
    @DatabaseField
    public transient int filter;
    @DatabaseField(persisterClass = UriPersister.class)
    public transient Uri imageUri;
    @DatabaseField(persisterClass = UriPersister.class)
    public transient Uri videoUri;
    @DatabaseField
    public boolean broadcast;
    @DatabaseField(foreignAutoRefresh = true, foreign = true)
    public User owner;
    @DatabaseField(columnName = COLUMN_NAME_GROUP_ID)
    public UUID group;
    @DatabaseField(columnName = COLUMN_NAME_FRIEND_ID)
    public UUID friend;
    /**
     * The recipient lists each go through UUIDListPersister into a single column.
     */
    @DatabaseField(columnName = COLUMN_NAME_GROUPS, persisterClass = UUIDListPersister.class)
    public ArrayList<UUID> groups;
    @DatabaseField(columnName = COLUMN_NAME_FRIENDS, persisterClass = UUIDListPersister.class)
    public ArrayList<UUID> friends;
    @DatabaseField(foreignAutoRefresh = true, foreign = true)
    public Media media;
    @DatabaseField(foreignAutoRefresh = true, foreign = true)
    public Media thumb;
    @DatabaseField(foreignAutoRefresh = true, foreign = true)
    public Media overlay;
    @DatabaseField
    public int pluses;
    @DatabaseField(columnName = COLUMN_NAME_CREATED)
    public Date created;
    /**
     * Stored as one serialized Java object. It starts as an empty Statistics, so it is non-null on
     * a new Post.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE, columnName = COLUMN_NAME_STATISTICS)
    public Statistics statistics = new Statistics();
    @DatabaseField(columnName = COLUMN_NAME_UPDATED)
    public transient Date updatedAt;
    /**
     * Neither persisted nor serialized by Gson, and not written to a Parcel.
     */
    public transient int textColor;
    public transient boolean isDownloaded;
    public transient String recipients;

    public Post() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Fields that are not in the
     * parcel, such as group, pluses, updatedAt and recipients, keep their defaults.
     */
    public Post(Parcel in) {
        id = (UUID) in.readSerializable();
        text = in.readString();
        fontSize = in.readFloat();
        fontName = in.readString();
        textPosition = in.readFloat();
        backgroundColor = in.readString();
        // The int is an ordinal index into PostType.values(), so reordering the enum changes which
        // type comes back.
        type = PostType.values()[in.readInt()];
        status = in.readInt();
        filter = in.readInt();
        imageUri = in.readParcelable(null);
        videoUri = in.readParcelable(null);
        broadcast = in.readByte() != 0x00;
        friends = in.readArrayList(null);
        groups = in.readArrayList(null);
        media = in.readParcelable(Media.class.getClassLoader());
        thumb = in.readParcelable(Media.class.getClassLoader());
        overlay = in.readParcelable(Media.class.getClassLoader());
        owner = in.readParcelable(User.class.getClassLoader());
        statistics = (Statistics) in.readSerializable();
        friend = (UUID) in.readSerializable();
        created = (Date) in.readSerializable();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(id);
        dest.writeString(text);
        dest.writeFloat(fontSize);
        dest.writeString(fontName);
        dest.writeFloat(textPosition);
        dest.writeString(backgroundColor);
        // A null type is written as ordinal 0, which reads back as PostType.NONE.
        dest.writeInt(type == null ? 0 : type.ordinal());
        dest.writeInt(status);
        dest.writeInt(filter);
        dest.writeParcelable(imageUri, 0);
        dest.writeParcelable(videoUri, 0);
        dest.writeByte((byte) (broadcast ? 0x01 : 0x00));
        dest.writeList(friends);
        dest.writeList(groups);
        dest.writeParcelable(media, 0);
        dest.writeParcelable(thumb, 0);
        dest.writeParcelable(overlay, 0);
        dest.writeParcelable(owner, 0);
        dest.writeSerializable(statistics);
        dest.writeSerializable(friend);
        dest.writeSerializable(created);

    }

    /**
     * Starts from getBasePost and adds the broadcast flag, recipients, type and local URIs. The
     * friends and groups lists are assigned, not copied, so the new Post shares them with this
     * one. Its id stays null and its status stays 0.
     */
    public Post getPostForSending() {
        Post post = this.getBasePost();
        post.broadcast = this.broadcast;
        post.friends = this.friends;
        post.groups = this.groups;
        post.type = this.type;
        post.imageUri = this.imageUri;
        post.videoUri = this.videoUri;
        return post;
    }

    /**
     * Returns a fresh Post with owner, text styling, media references and created copied by
     * reference. Its id, status, type, recipients and statistics keep their new-object defaults,
     * so the copy equals this post only when this post's id is also null.
     */
    public Post getBasePost() {
        Post post = new Post();
        post.owner = this.owner;
        post.text = this.text;
        post.fontSize = this.fontSize;
        post.fontName = this.fontName;
        post.textPosition = this.textPosition;
        post.backgroundColor = this.backgroundColor;
        post.thumb = this.thumb;
        post.media = this.media;
        post.overlay = this.overlay;
        post.created = this.created;
        return post;
    }

    /**
     * Equality uses id only; two posts with null ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Post that = (Post) o;

        return !(id != null ? !id.equals(that.id) : that.id != null);

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    /**
     * Fixed adapter view type for posts; ReviewCard uses 1003.
     */
    @Override
    public int getType() {
        return 1000;
    }

    /**
     * Returns the upper 64 bits of the UUID as the adapter id; a null id throws
     * NullPointerException.
     */
    @Override
    public long getId() {
        return id.getMostSignificantBits();
    }
}
