package com.evneren.gugu.data.model.assessment;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class Question {
    @SerializedName("answers")
    public List<Answer> answers;
    @SerializedName("images")
    public List<QuestionImage> images;
    @SerializedName("npc_message")
    public String npcMessage;
    @SerializedName("prestige_value")
    public int prestigeValue;
    @SerializedName("title")
    public CharSequence title;
}
