/*
 * Gson model for one reward question: the annotated fields take their values from the JSON keys
 * named in @SerializedName, while type and status carry no annotation and so map by their own
 * field names.
 */
package com.evneren.gugu.modules.home.square.reward.data;

import android.support.annotation.IntDef;

import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Reward {
    public static final int TYPE_ADVICE = 1;
    public static final int TYPE_PS = 2;
    public static final int TYPE_COVER = 3;

    public static final int BONUS_TYPE_DIAMOND = 1;
    public static final int BONUS_TYPE_COIN = 2;

    public static final int STATUS_IN = 1;
    public static final int STATUS_FINISH = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_ADVICE, TYPE_PS, TYPE_COVER})
    public @interface RewardType{}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BONUS_TYPE_DIAMOND, BONUS_TYPE_COIN})
    public @interface BonusType{}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATUS_IN, STATUS_FINISH})
    public @interface StateType{}

    @SerializedName("reward_question_id")
    public String id;

    @SerializedName("question_desc")
    public String desc;

    @SerializedName("question_img")
    public String image;

    /**
     * Filled from "reward_type" but holds a BONUS_TYPE_* value; the question kind is kept
     * separately in type.
     */
    @SerializedName("reward_type")
    public int bonusType;

    @SerializedName("accept_value")
    public int bonusValue;

    /**
     * Expected to hold a TYPE_* value, and status a STATUS_* value; nothing here enforces that.
     */
    public int type;
    public int status;
}
