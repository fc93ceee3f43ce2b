/*
 * Holds the sign-up answers as public string fields and lets them pass between Android components
 * as a Parcelable. writeToParcel writes the eleven fields in a fixed order, and the Parcel
 * constructor reads them back in that same order, so the two lists must always change together.
 */
package com.brararen.deeme.models.network;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sign-up form, filled step by step and sent as multipart parts.
 */
public class NewUser implements Parcelable {
    /**
     * The platform looks up this exact field name to rebuild instances from a parcel.
     */
    public static final Creator<NewUser> CREATOR = new Creator<NewUser>() {
        @Override
        public NewUser createFromParcel(Parcel in) {
            return new NewUser(in);
        }

        @Override
        public NewUser[] newArray(int size) {
            return new NewUser[size];
        }
    };
    public String username;
    public String email;
    public String plainPassword;
    public String countryCode;
    public String phone;
    public String phoneConfirmCode;
    public String gender;
    public String firstName;
    public String lastName;
    public String birthday;
    public String profileImageUri;

    /**
     * Gives an empty form whose fields stay null until their step sets them; writeString and
     * readString carry those nulls through unchanged.
     */
    public NewUser() {
    }

    /**
     * Must read in exactly the write order, because adding or moving a field on only one side
     * shifts every later value into the wrong field.
     */
    protected NewUser(Parcel in) {
        username = in.readString();
        email = in.readString();
        plainPassword = in.readString();
        countryCode = in.readString();
        phone = in.readString();
        phoneConfirmCode = in.readString();
        gender = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        birthday = in.readString();
        profileImageUri = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(plainPassword);
        dest.writeString(countryCode);
        dest.writeString(phone);
        dest.writeString(phoneConfirmCode);
        dest.writeString(gender);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(birthday);
        dest.writeString(profileImageUri);
    }
}
