/*
 * Holds seven author strings that Gson fills from JSON and that pass between activities through a
 * Parcel. writeToParcel and the Parcel constructor must keep the same field order, because a
 * Parcel is read back by position; reordering only one of them would shift every later field into
 * the wrong member.
 */
package com.example.quotes.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An author as the authors endpoint sends it. Parcelable, since it travels as an intent extra.
 */
public class Author implements Parcelable {
    private String id;
    private String name;
    private String dob;
    private String dod;
    private String pob;
    private String bio;
    private String picture;

    protected Author(Parcel in) {
        id = in.readString();
        name = in.readString();
        dob = in.readString();
        dod = in.readString();
        pob = in.readString();
        bio = in.readString();
        picture = in.readString();
    }

    /**
     * The platform finds this field by its name CREATOR when it rebuilds an Author from a Parcel,
     * as it does for the author intent extra.
     */
    public static final Creator<Author> CREATOR = new Creator<Author>() {
        @Override
        public Author createFromParcel(Parcel in) {
            return new Author(in);
        }

        @Override
        public Author[] newArray(int size) {
            return new Author[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(dob);
        dest.writeString(dod);
        dest.writeString(pob);
        dest.writeString(bio);
        dest.writeString(picture);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDob() {
        return dob;
    }

    public String getDod() {
        return dod;
    }

    public String getPob() {
        return pob;
    }

    public String getBio() {
        return bio;
    }

    public String getPicture() {
        return picture;
    }
}
