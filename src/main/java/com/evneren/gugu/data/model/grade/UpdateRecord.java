package com.evneren.gugu.data.model.grade;

import android.os.Parcelable;
import com.google.gson.annotations.SerializedName;

public class UpdateRecord {
    public static final Parcelable.Creator<T> CREATOR = null;
    @SerializedName("content")
    public CharSequence content;
    @SerializedName("title")
    public CharSequence title;
}
