/*
 * Gson-mapped model of a series, with display data, counters, purchase and like flags, the first
 * episode, the author and nested channel, tag, match and gift objects. It implements Serializable,
 * so every non-null nested object must be Serializable too or Java serialization throws
 * NotSerializableException. needPay and isLiked decode raw server integers into booleans.
 */
package com.evneren.gugu.data.model.art;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.gift.GiftReceived;
import com.evneren.gugu.data.model.match.MatchState;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.model.works.SerialLevel;
import com.evneren.gugu.data.model.works.SerialsWorks;

import java.io.Serializable;
import java.util.List;

public class ArtSerialInfo implements Serializable {
    /**
     * This fixed UID lets stored or passed instances deserialize after compatible edits. Changing
     * it makes earlier serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = -6184622466847590008L;

    @SerializedName("title")
    public String groupTitle;
    @SerializedName("group_id")
    public String groupId;
    @SerializedName("desc")
    public String groupDesc;
    @SerializedName("title_image")
    public String groupCoverUrl;
    @SerializedName("pay_count")
    public int shouldPayNums;
    @SerializedName("scores")
    public String scores;
    @SerializedName("group_level")
    public SerialLevel level;
    @SerializedName("update_url")
    public String updateUrl;
    /**
     * The drama, comic and single keys are all decoded into DramaInfo.
     */
    @SerializedName(value = "first_drama_info", alternate = {"first_comic_info", "first_single_info"})
    public DramaInfo firstArtInfo;
    @SerializedName("user_info")
    public User authorInfo;
    @SerializedName("is_purchase")
    public int isPurchase;
    @SerializedName("has_follow")
    public int isSubscribeInt;
    @SerializedName("follow_num")
    public int subscribeNum;// 已收藏数
    @SerializedName("has_featured")
    public int hasFeaturedInt;
    @SerializedName(value = "view_num", alternate = {"read_num"})
    public int viewNum;
    @SerializedName("like_num")
    public int likeNum;// 已赞过数
    @SerializedName("is_like")
    public int isLikeInt;// 是否赞过
    @SerializedName("create_time")
    public String createTimeStr;
    @SerializedName("last_update")
    public String lastUpdateTimeStr;
    @SerializedName("latest_index")
    public int updateNums;// 已更新集数
    @SerializedName("word_num")
    public int wordNum;// 系列字数
    @SerializedName("style_info")
    public MovieStyleDetail movieStyleDetail;// 画风信息
    @SerializedName("cover_data_json")
    public String coverDataJson;// 封面 CDJ 文件
    @SerializedName("cover_motion_json")
    public String coverMotionJson;// 封面 NJ 文件
    @SerializedName("video_url")
    public String videoUrl;
    @SerializedName("video_title")
    public String videoTitle;
    @SerializedName("cooperation_list")
    public List<SerialsWorks> cooperationList;// 系列合作的作品列表
    @SerializedName("comment_num")
    public int commentNum;// 系列评论数
    @SerializedName(value = "update_time")
    public String updateTimeStr;// 创建系列故事的最后更新时间
    @SerializedName("music_url")
    public String musicUrl; // 系列音乐url
    @SerializedName("channel_list")
    public List<Channel> joinedChannels;// 所属频道
    @SerializedName("token")
    public String token;// 分享用token
    @SerializedName("can_apply")
    public int canApplyInt;
    @SerializedName("tags_arr")
    public List<Tag> tags;

    @SerializedName("match_rank")
    public int matchRank; // 比赛排名

    @SerializedName("vote")
    public ArtBookInfo bookInfo;

    @SerializedName("vote_status")
    public MatchState matchState;

    @SerializedName("is_role_vote")
    public String isRoleVote;

    /**   送礼物信息 */
    @SerializedName("gift")
    public GiftReceived giftInfo;

    @SerializedName("rule_title_img")
    public String roleVoteImage;

    @SerializedName("cur_user_token")
    public String curUserToken;

    /**
     * Both conditions must hold. is_purchase 1 with pay_count 0 gives false, and is_purchase 2
     * gives false here, unlike ArtInfo.shouldPurchase.
     */
    public boolean needPay() {
        return isPurchase == 1 && shouldPayNums > 0;
    }

    /**
     * Only is_like 1 counts as liked.
     */
    public boolean isLiked() {
        return isLikeInt == 1;
    }
}
