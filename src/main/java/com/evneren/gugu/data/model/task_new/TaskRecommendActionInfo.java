/*
 * Gson model of a recommended action post: title, description, an image list with its count, a
 * user level and a nested author record.
 */
package com.evneren.gugu.data.model.task_new;

import com.evneren.gugu.data.model.character.RoleCardInfo;
import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.data.model.user.UserLevel;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class TaskRecommendActionInfo {
    @SerializedName("desc")
    public String desc;
    /**
     * Parsed separately from img_list; nothing here keeps the two in step.
     */
    @SerializedName("img_count")
    public int img_count;
    @SerializedName("img_list")
    public List<ImgObj> img_list;
    @SerializedName("title")
    public String title;
    @SerializedName("user_level")
    public UserLevel userLevel;
    @SerializedName("user_info")
    public UserInfo user_info;

    /**
     * Nested author type, separate from the cooperation and user package UserInfo classes. It adds
     * role card info under "setting_info".
     */
    public static class UserInfo {
        @SerializedName("setting_info")
        public RoleCardInfo setting_info;
        @SerializedName("user_id")
        public String user_id;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("identity_level")
        public int identityLevel;
    }
}
