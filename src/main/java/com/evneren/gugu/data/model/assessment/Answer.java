/*
 * An answer option of an assessment question, parsed by Gson and passed between screens as a
 * Parcelable. Its identity rests on its number alone.
 */
package com.evneren.gugu.data.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Answer implements Parcelable {
    @SerializedName("content")
    public String content;
    @SerializedName("no")
    public String no;
    @SerializedName("correct")
    public boolean correct;

    public boolean isCorrect() {
        return correct;
    }

    /**
     * Two answers are the same when they have the same number.
     */
    public boolean equals(Answer answer) {
        return answer != null && TextUtils.equals(no, answer.no);
    }

    @Override
    public boolean equals(Object o) {
        // Hands off to the typed overload, so content and correct play no part in equality.
        return o instanceof Answer && equals((Answer) o);
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing only no, with 0 for null, so answers behave correctly as
        // set members or map keys.
        return no != null ? no.hashCode() : 0;
    }

    public Answer() {
    }

    protected Answer(Parcel in) {
        content = in.readString();
        no = in.readString();
        // The read order must match writeToParcel: content, then no, then correct as an int that
        // is 1 for true.
        correct = in.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(no);
        dest.writeInt(correct ? 1 : 0);
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override public Answer createFromParcel(Parcel source) { return new Answer(source); }
        @Override public Answer[] newArray(int size) { return new Answer[size]; }
    };
}
