package com.evneren.gugu.data.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * What one finished assessment stage earned: the right answers and the prestige they gave, and
 * where the user's prestige stands now. Passed to the result screen as a Parcelable.
 */
public class AssessmentResult implements Parcelable {
    @SerializedName("question")
    public Question question;
    @SerializedName("user")
    public User user;

    public static class Question {
        @SerializedName("num")
        public int num;//答对题数
        @SerializedName("value")
        public int value;//获得的声望值
    }

    public static class User {
        @SerializedName("to_be_editor")
        public int beEditorInt;//1: 成为主编
        @SerializedName("fame_value")
        public int value;//当前声望值
    }

    public AssessmentResult() {
    }

    protected AssessmentResult(Parcel in) {
        if (in.readInt() == 1) {
            question = new Question();
            question.num = in.readInt();
            question.value = in.readInt();
        }
        if (in.readInt() == 1) {
            user = new User();
            user.beEditorInt = in.readInt();
            user.value = in.readInt();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each part is written behind a 1/0 marker, so a missing part reads back as null.
        dest.writeInt(question != null ? 1 : 0);
        if (question != null) {
            dest.writeInt(question.num);
            dest.writeInt(question.value);
        }
        dest.writeInt(user != null ? 1 : 0);
        if (user != null) {
            dest.writeInt(user.beEditorInt);
            dest.writeInt(user.value);
        }
    }

    public static final Creator<AssessmentResult> CREATOR = new Creator<AssessmentResult>() {
        @Override public AssessmentResult createFromParcel(Parcel source) { return new AssessmentResult(source); }
        @Override public AssessmentResult[] newArray(int size) { return new AssessmentResult[size]; }
    };
}
