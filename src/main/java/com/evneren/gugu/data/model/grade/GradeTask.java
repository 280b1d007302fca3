/*
 * Describes one task with its id, text, reward value, progress bar, status, level and date, filled
 * by Gson from the snake_case keys and parceled field by field. writeToParcel writes id, title,
 * description and award, then progress, status, level and date, and the Parcel constructor reads
 * them in that same order. A new field has to go at the same position in both methods, because
 * Parcel data carries no field names.
 */
package com.evneren.gugu.data.model.grade;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GradeTask implements Parcelable{

    @SerializedName("task_id")
    public String id;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String description;
    /**
     * The reward arrives from "reward_value" and is kept as a string, not a number.
     */
    @SerializedName("reward_value")
    public String award;
    @SerializedName("progress_bar")
    public TaskProgress progress;
    /**
     * status and level stay raw ints; no named values are defined for them here.
     */
    @SerializedName("status")
    public int status;
    @SerializedName("level")
    public int level;
    @SerializedName("date")
    public String date;

    @Override
    public String toString() {
        return "GradeTask{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", award='" + award + '\'' +
                ", progress=" + progress +
                ", status=" + status +
                ", level=" + level +
                ", date='" + date + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.award);
        dest.writeParcelable(this.progress, flags);
        dest.writeInt(this.status);
        dest.writeInt(this.level);
        dest.writeString(this.date);
    }

    public GradeTask() {
    }

    protected GradeTask(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.award = in.readString();
        // TaskProgress's class loader resolves the nested object, and a null progress written by
        // writeParcelable reads back as null.
        this.progress = in.readParcelable(TaskProgress.class.getClassLoader());
        this.status = in.readInt();
        this.level = in.readInt();
        this.date = in.readString();
    }

    public static final Parcelable.Creator<GradeTask> CREATOR = new Parcelable.Creator<GradeTask>() {
        @Override
        public GradeTask createFromParcel(Parcel source) {
            return new GradeTask(source);
        }

        @Override
        public GradeTask[] newArray(int size) {
            return new GradeTask[size];
        }
    };
}
