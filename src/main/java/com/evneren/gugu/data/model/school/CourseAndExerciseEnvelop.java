/*
 * One entry that is either a video course or an exercise, told apart by type against TYPE_VIDEO
 * (1) or TYPE_EXERCISE (2). Gson fills it from the named JSON keys, and the fields under each
 * marker comment apply only to that kind of entry.
 */
package com.evneren.gugu.data.model.school;

import com.google.gson.annotations.SerializedName;

public class CourseAndExerciseEnvelop {
    public static final int TYPE_VIDEO      = 1;// 视频
    public static final int TYPE_EXERCISE   = 2;// 练习

    //courses
    @SerializedName("training_id") public String id;// 课程（练习）id
    @SerializedName("type") public int type;// 标记
    @SerializedName("title") public String title;// 标题
    @SerializedName("title_image") public String videoCover;// 封面图
    @SerializedName("video_url") public String videoUrl;// 视频链接
    @SerializedName("video_time") public String videoDuration;// 课程时长

    //exercise
    @SerializedName("has_gain_star") public int exerciseIsGetBonus;// 是否领取奖励
    @SerializedName("has_studied") public int exerciseIsDone;// 是否考试完成过
    @SerializedName("question_num") public int exerciseQuestionCount;// 考试题数
    @SerializedName("star_num") public int exerciseBonus;// 奖励星星数
}
