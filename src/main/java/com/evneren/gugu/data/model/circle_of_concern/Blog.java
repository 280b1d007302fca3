/*
 * Holds one blog post as Gson reads it, combining types from other packages: ImgObj images, a User
 * author and a nested UserInfo.LiveInfo. hasLike and likeNum stay ints, and publishTime is kept as
 * an unparsed string.
 */
package com.evneren.gugu.data.model.circle_of_concern;

import com.evneren.gugu.data.model.subscribed.ImgObj;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.model.user.UserInfo;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class Blog {
    @SerializedName("has_like")
    public int hasLike;
    @SerializedName("id")
    public String id;
    @SerializedName("images")
    public List<ImgObj> images;
    @SerializedName("like_num")
    public int likeNum;
    @SerializedName("live_info")
    public UserInfo.LiveInfo liveInfo;
    @SerializedName("message")
    public String message;
    @SerializedName("publish_time")
    public String publishTime;
    @SerializedName("user")
    public User user;
}
