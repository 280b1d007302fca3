/*
 * A group of animations: group id, title, int duration, its list of AnimationInfo entries and a
 * default_animation_id string.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class AnimationGroupsInfo {
    @SerializedName("animations")
    public List<AnimationInfo> animations;
    @SerializedName("default_animation_id")
    public String default_animation_id;
    @SerializedName("duration")
    public int duration;
    @SerializedName("group_id")
    public String group_id;
    @SerializedName("title")
    public String title;
}
