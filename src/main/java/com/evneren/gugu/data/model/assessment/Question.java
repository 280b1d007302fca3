/*
 * Carries a question with its answers and images, read from JSON by Gson and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * five fields in the same order, and the nested Answer and QuestionImage lists go through their
 * own CREATOR objects.
 */
package com.evneren.gugu.data.model.assessment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class Question implements Parcelable {
    @SerializedName("answers")
    public List<Answer> answers;
    @SerializedName("images")
    public List<QuestionImage> images;
    @SerializedName("npc_message")
    public String npcMessage;
    @SerializedName("prestige_value")
    public int prestigeValue;
    @SerializedName("title")
    public String title;

    public Question() {
    }

    protected Question(Parcel in) {
        // A list written as null by writeTypedList comes back null here, not empty, so readers
        // must still null-check answers and images.
        answers = in.createTypedArrayList(Answer.CREATOR);
        images = in.createTypedArrayList(QuestionImage.CREATOR);
        npcMessage = in.readString();
        prestigeValue = in.readInt();
        title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here mirrors the Parcel constructor; a new field must be added at the
        // same position in both.
        dest.writeTypedList(answers);
        dest.writeTypedList(images);
        dest.writeString(npcMessage);
        dest.writeInt(prestigeValue);
        dest.writeString(title);
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override public Question createFromParcel(Parcel source) { return new Question(source); }
        @Override public Question[] newArray(int size) { return new Question[size]; }
    };
}
