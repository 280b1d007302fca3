/*
 * Gson model for a whole flash resource: its res_id, an int animation type, the animation groups
 * with one default group, and its list of ResourceFlashAtomInfo atoms.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ResourceFlashInfo {
    @SerializedName("animation_groups")
    public List<AnimationGroupsInfo> animation_groups;
    @SerializedName("animation_type")
    public int animation_type;
    @SerializedName("default_animation")
    public AnimationGroupsInfo default_animation;
    @SerializedName("res_atom_list")
    public List<ResourceFlashAtomInfo> res_atom_list;
    @SerializedName("res_id")
    public String res_id;
}
