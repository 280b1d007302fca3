/*
 * An anchor's profile: avatar, nickname, user id, identity level and tags, with the fan and live
 * totals held as long.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class LiveAnchor {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("fans_total")
    public long fansTotal;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("live_tags")
    public List<String> liveTags;
    @SerializedName("live_total")
    public long liveTotal;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("user_id")
    public String userId;
}
