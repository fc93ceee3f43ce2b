/*
 * Holds a user profile as ORMLite stores it, passes it between screens as a Parcelable, and
 * presents it as a list item through AdapterItem. The parcel constructor reads every field in the
 * order writeToParcel writes them, including the fields kept only locally. equals compares the
 * profile fields, while hashCode and getId depend on the id alone.
 */
package com.brararen.deeme.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brararen.deeme.broadcasts.AdapterItem;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.UUID;

/**
 * The column constants let queries elsewhere name columns. birthday and createdAt have no
 * constant, so ORMLite names their columns after the fields.
 */
public class User implements Parcelable, AdapterItem {
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_USERNAME = "username";
    public static final String COLUMN_NAME_SCREEN_NAME = "screenName";
    public static final String COLUMN_NAME_PROFILE_IMAGE_URI = "profileImageUri";
    public static final String COLUMN_NAME_EMAIL = "email";
    public static final String COLUMN_NAME_PHONE = "phone";
    public static final String COLUMN_NAME_COUNTRY_CODE = "countryCode";
    public static final String COLUMN_NAME_WEBSITE = "website";
    public static final String COLUMN_NAME_ABOUT_ME = "aboutMe";
    public static final String COLUMN_NAME_GENDER = "gender";
    public static final String COLUMN_NAME_IS_VERIFIED = "isVerified";
    public static final String COLUMN_NAME_FRIENDSHIP_STATUS = "friendshipStatus";
    public static final String COLUMN_NAME_IS_PROFILE_PUBLIC = "isProfilePublic";
    public static final String COLUMN_NAME_FRIEND_LIST_VISIBILITY = "friendListVisibility";
    public static final String COLUMN_NAME_FRIENDS_COUNT = "friendsCount";
    public static final String COLUMN_NAME_UPDATED = "updated";
    public static final String COLUMN_NAME_LAST_USED = "lastUsed";
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    /**
     * Primary key, in a column named "_id" rather than the field's name.
     */
    @DatabaseField(columnName = COLUMN_NAME_ID, id = true, unique = true)
    public UUID id;
    @DatabaseField(columnName = COLUMN_NAME_USERNAME)
    public String username;
    @DatabaseField(columnName = COLUMN_NAME_SCREEN_NAME)
    public String screenName;
    @DatabaseField(columnName = COLUMN_NAME_PROFILE_IMAGE_URI)
    public String profileImageUri;
    @DatabaseField(columnName = COLUMN_NAME_EMAIL)
    public String email;
    @DatabaseField(columnName = COLUMN_NAME_PHONE)
    public String phone;
    @DatabaseField(columnName = COLUMN_NAME_COUNTRY_CODE)
    public String countryCode;
    @DatabaseField(columnName = COLUMN_NAME_WEBSITE)
    public String website;
    @DatabaseField(columnName = COLUMN_NAME_ABOUT_ME)
    public String aboutMe;
    /**
     * "m" or "f".
     */
    @DatabaseField(columnName = COLUMN_NAME_GENDER)
    public String gender;
    /**
     * yyyy-MM-dd
     */
    @DatabaseField
    public String birthday;
    @DatabaseField(columnName = COLUMN_NAME_IS_VERIFIED)
    public boolean isVerified;
    /**
     * 0 none, 1 requested, 2 can accept, 3 friends; the UI sets -1 while a request is pending.
     */
    @DatabaseField(columnName = COLUMN_NAME_FRIENDSHIP_STATUS)
    public int friendshipStatus;
    @DatabaseField(columnName = COLUMN_NAME_IS_PROFILE_PUBLIC)
    public boolean isProfilePublic;
    /**
     * Whether the viewer may open this user's friend list.
     */
    @DatabaseField(columnName = COLUMN_NAME_FRIEND_LIST_VISIBILITY)
    public boolean friendListVisibility;
    @DatabaseField(columnName = COLUMN_NAME_FRIENDS_COUNT)
    public long friendsCount;
    @DatabaseField
    public Date createdAt;
    /**
     * Stored in the database, and also parceled by writeToParcel, but transient keeps it out of
     * serialization that honours the keyword; lastUsed is treated the same way.
     */
    @DatabaseField(columnName = COLUMN_NAME_UPDATED)
    public transient Date updatedAt;
    @DatabaseField(columnName = COLUMN_NAME_LAST_USED)
    public transient Date lastUsed;
    /**
     * Position in the top friends list; not persisted.
     */
    public int order;

    public User() {
    }

    /**
     * Must read in writeToParcel's order. For example, swapping email and phone here alone would
     * load each user's phone into email.
     */
    protected User(Parcel in) {
        id = (UUID) in.readSerializable();
        username = in.readString();
        screenName = in.readString();
        profileImageUri = in.readString();
        email = in.readString();
        phone = in.readString();
        countryCode = in.readString();
        website = in.readString();
        aboutMe = in.readString();
        gender = in.readString();
        birthday = in.readString();
        // A boolean travels as one byte; any nonzero byte reads as true.
        isVerified = in.readByte() != 0x00;
        friendshipStatus = in.readInt();
        isProfilePublic = in.readByte() != 0x00;
        friendListVisibility = in.readByte() != 0x00;
        friendsCount = in.readLong();
        // Dates travel as Serializables, so a null date comes back as null.
        createdAt = (Date) in.readSerializable();
        updatedAt = (Date) in.readSerializable();
        lastUsed = (Date) in.readSerializable();
        // order is parceled although it is not persisted, so a position in the top friends list
        // survives being passed to another screen.
        order = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(id);
        dest.writeString(username);
        dest.writeString(screenName);
        dest.writeString(profileImageUri);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(countryCode);
        dest.writeString(website);
        dest.writeString(aboutMe);
        dest.writeString(gender);
        dest.writeString(birthday);
        dest.writeByte((byte) (isVerified ? 0x01 : 0x00));
        dest.writeInt(friendshipStatus);
        dest.writeByte((byte) (isProfilePublic ? 0x01 : 0x00));
        dest.writeByte((byte) (friendListVisibility ? 0x01 : 0x00));
        dest.writeLong(friendsCount);
        dest.writeSerializable(createdAt);
        dest.writeSerializable(updatedAt);
        dest.writeSerializable(lastUsed);
        dest.writeInt(order);
    }

    /**
     * screenName, or username when screenName is empty.
     */
    public String getName() {
        // TextUtils.isEmpty treats null and "" alike. A screenName of "" with username "ann" gives
        // "ann"; if both are empty, the username is returned.
        return TextUtils.isEmpty(screenName) ? username : screenName;
    }

    /**
     * Equal when the id and every profile field shown to the user match; local dates and order
     * are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User that = (User) o;

        // TextUtils.equals counts two nulls as equal, so unset fields on both sides do not make
        // users differ.
        return isVerified == that.isVerified
                && friendshipStatus == that.friendshipStatus
                && isProfilePublic == that.isProfilePublic
                && friendListVisibility == that.friendListVisibility
                && friendsCount == that.friendsCount
                && TextUtils.equals(username, that.username)
                && TextUtils.equals(screenName, that.screenName)
                && TextUtils.equals(profileImageUri, that.profileImageUri)
                && TextUtils.equals(email, that.email)
                && TextUtils.equals(phone, that.phone)
                && TextUtils.equals(countryCode, that.countryCode)
                && TextUtils.equals(website, that.website)
                && TextUtils.equals(aboutMe, that.aboutMe)
                && TextUtils.equals(gender, that.gender)
                && TextUtils.equals(birthday, that.birthday)
                && (id != null ? id.equals(that.id) : that.id == null);
    }

    @Override
    public int hashCode() {
        // Uses only the id. This stays consistent with equals, because users that are equal share
        // an id.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public long getId() {
        // Returns the UUID's high 64 bits as the adapter's item id, or 0 when the id is null.
        return id != null ? id.getMostSignificantBits() : 0;
    }

    @Override
    public int getType() {
        // Every user is shown with the profile item type.
        return TYPE_USER_PROFILE;
    }
}
