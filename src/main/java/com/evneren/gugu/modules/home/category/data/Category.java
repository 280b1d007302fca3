package com.evneren.gugu.modules.home.category.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One comic category (tag): its id, name and cover image. Parcelable so that the category pages
 * can take it as an intent extra and keep it in their saved state.
 */
public class Category implements Parcelable {

    public String id;
    public String name;
    public String image;

    public Category() {
    }

    protected Category(Parcel in) {
        id = in.readString();
        name = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
