/*
 * Gson and Java-serializable model of a user's profile as sent by the server, with identity,
 * counters, settings, currency, VIP, channel, club and constellation data. Gson fills each field
 * from the key in its @SerializedName. Keys missing from the JSON leave ints at 0 and references
 * at null, so readers must handle both. Nested classes mirror nested JSON objects, and each one
 * shown implements Serializable with a fixed serialVersionUID.
 */
package com.evneren.gugu.data.model.user.transfer;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.CharacterCardSetting;
import com.evneren.gugu.data.model.user.UserLevel;

import java.io.Serializable;
import java.util.List;

public class UserProfile implements Serializable {

    /**
     * Fixed so that serialized profiles can still be read after the class changes; changing it
     * makes earlier serialized instances fail with InvalidClassException.
     */
    private static final long serialVersionUID = -7195738286242298332L;
    @SerializedName("ticket")
    public int ticket;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("nickname")
    public String nickname;

    /**
     * Counters such as likes, comments and favoriteCount are Strings, while comicCount and
     * fansCount are ints. Gson reads a JSON number into a String field as its text, so callers
     * must parse these values themselves.
     */
    @SerializedName("rating")
    public String rating;

    @SerializedName("level")
    public String level;

    @SerializedName("rank_rating")
    public String rankRating;

    @SerializedName("rank_likes")
    public String rankLikes;

    @SerializedName("likes")
    public String likes;

    @SerializedName("username")
    public String username;

    @SerializedName("password")
    public String password;

    @SerializedName("birthday")
    public String birthday;

    @SerializedName("age")
    public String age;

    @SerializedName("sex")
    public String sex;

    @SerializedName("location")
    public String location;

    @SerializedName("email")
    public String email;

    @SerializedName("email_verified")
    public String emailVerified;

    /**
     * Filled from the JSON key "v", not "mobile". Renaming the field leaves the key unchanged;
     * changing the annotation changes what is read.
     */
    @SerializedName("v")
    public String mobile;

    @SerializedName("mobile_verified")
    public String mobileVerified;

    @SerializedName("intro")
    public String intro;

    @SerializedName("language")
    public String language;

    @SerializedName("country")
    public String country;

    @SerializedName("comments")
    public String comments;

    @SerializedName("rank_comments")
    public String rankComments;

    @SerializedName("comment_notify")
    public String commentNotify;

    @SerializedName("favorite_notify")
    public String favoriteNotify;

    @SerializedName("notify_sound_enabled")
    public String notifySoundEnabled;

    @SerializedName("notify_sound")
    public String notifySound;

    @SerializedName("vibration")
    public String vibration;

    @SerializedName("copper_num")
    public String copperNum;

    @SerializedName("silver_num")
    public String silverNum;

    @SerializedName("gold_num")
    public String goldNum;

    @SerializedName("featured_num")
    public String featuredNum;

    @SerializedName("allow_favorite")
    public String allowFavorite;

    @SerializedName("hide_all_comics")
    public String hideAllComics;

    @SerializedName("favorite_count")
    public String favoriteCount;

    @SerializedName("channel_id")
    public String channelId;

    @SerializedName("last_opened")
    public String lastOpened;

    @SerializedName("user_token")
    public String userToken;

    /**
     * Because these counts are ints, a missing key reads as 0 and looks the same as a real zero.
     */
    @SerializedName("comic_count")
    public int comicCount;

    @SerializedName("sfx")
    public String sfx;

    @SerializedName("music")
    public int music;

    @SerializedName("follows_count")
    public int followsCount;

    @SerializedName("fans_count")
    public int fansCount;

    @SerializedName("has_follow")
    public int hasFollow;

    @SerializedName("gems")
    public int gems;

    @SerializedName("has_gold_new")
    public int hasGoldNew;

    /**
     * These keys are camelCase, unlike the snake_case keys around them. Gson matches keys exactly,
     * so the annotation must keep this spelling.
     */
    @SerializedName("userHonorRedPoint")
    public int userHonorRedPoint;

    @SerializedName("medalRedPoint")
    public int medalRedPoint;

    @SerializedName("identity_level")
    public int identityLevel;

    @SerializedName("is_friend")
    public int isFriend;

    @SerializedName("current_version")
    public String currentVersion;

    @SerializedName("year_id")
    public String yearId;

    @SerializedName("month_id")
    public String monthId;

    @SerializedName("day_id")
    public String dayId;

    @SerializedName("installation_id")
    public int installationId;

    @SerializedName("device")
    public String device;

    @SerializedName("experience")
    public int experience;

    @SerializedName("is_expert")
    public int isExpert;

    @SerializedName("is_editor")
    public int isEditor;

    @SerializedName("rated")
    public int rated;

    @SerializedName("in_black")
    public int inBlack;

    @SerializedName("coins")
    public int coins;

    @SerializedName("boxRedPoint")
    public int boxRedPoint;

    @SerializedName("gold_gems")
    public int goldGems;

    @SerializedName("editor_time")
    public String editorTime;

    @SerializedName("drama_group_count")
    public int dramaGroupCount;

    @SerializedName("is_vip")
    public int isVip;

    @SerializedName("background_img")
    public String backgroundImg;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("has_channel")
    public int hasChannel;

    /**
     * Each nested object is filled only when its key is present and is null otherwise, so every
     * access needs a null check.
     */
    @SerializedName("userLevel")
    public UserLevel userLevel;

    @SerializedName("created")
    public String created;

    @SerializedName("setting")
    public CharacterCardSetting setting;

    @SerializedName("constellation")
    public Constellation constellation;

    /**
     * The top-level channelId and channelInfo.channelId come from separate keys and are filled
     * independently; nothing in this class keeps them in step.
     */
    @SerializedName("channelInfo")
    public ChannelInfo channelInfo;

    @SerializedName("vip_info")
    public VipInfo vipInfo;

    @SerializedName("identity_desc")
    public String identityDesc;

    @SerializedName("fame_value")
    public int fameValue;

    @SerializedName("club_info")
    public ClubHomePageData clubInfo;

    /**
     * VIP state holding remaining days, expiry text, a resource type and value, and a nested
     * returnInfo object.
     */
    public static class VipInfo implements Serializable {
        private static final long serialVersionUID = 5606833784333815307L;
        @SerializedName("remainder_days")
        public int remainderDays;
        @SerializedName("res_type")
        public int resType;
        @SerializedName("expiry_date")
        public String expiryDate;
        @SerializedName("res_value")
        public int resValue;
        /**
         * Has no annotation, so Gson fills it from a key named exactly "clocked". It is private
         * and has no accessor here, so only VipInfo itself or reflection can reach it.
         */
        private int clocked;
        @SerializedName("privilege_num")
        public int privilegeNum;
        @SerializedName("return_info")
        public ReturnInfo returnInfo;

        /**
         * Uses the same remainder_days, res_type and res_value keys as VipInfo but reads them from
         * the inner return_info object, so the two sets of values never overwrite each other.
         */
        public static class ReturnInfo implements Serializable {
            private static final long serialVersionUID = 7954600169072629838L;
            @SerializedName("remainder_days")
            public int boxRemainderDays;
            @SerializedName("res_type")
            public int resType;
            @SerializedName("res_value")
            public int resValue;
        }
    }

    public static class ChannelInfo implements Serializable {

        private static final long serialVersionUID = -5415336017669673511L;
        @SerializedName("member_type")
        public int memberType;

        @SerializedName("is_chief_editor")
        public int isChiefEditor;

        @SerializedName("channel_id")
        public String channelId;

        @SerializedName("title")
        public String title;

        @SerializedName("title_image")
        public String titleImage;

    }

    /**
     * Club data read from the profile's club_info key: level, counts, images, member and upgrade
     * lists, a join status and a user_type object.
     */
    public static class ClubHomePageData implements Serializable {
        private static final long serialVersionUID = -2731922032372736024L;
        @SerializedName("club_id")
        public String clubId;
        @SerializedName("level")
        public int level;
        @SerializedName("group_count_limit")
        public int groupCountLimit;
        @SerializedName("group_count")
        public int groupCount;
        /**
         * This ComicClubPost is the one nested in ClubHomePageData. It is a different class from
         * ComicClubMember.ComicClubPost despite the shared name and fields, so an instance of one
         * cannot be assigned to the other.
         */
        @SerializedName("user_type")
        public ComicClubPost userType;
        @SerializedName("is_sign")
        public int isSign;//0未签到、1已签到
        @SerializedName("create_club_coins")
        public String createClubCoins;
        @SerializedName("img_small")
        public String imgSmall;
        @SerializedName("img_big")
        public String imgBig;
        @SerializedName("club_type_name")
        public String clubTypeName;
        @SerializedName("style_name")
        public String styleName;
        @SerializedName("no_audit")
        public int noAudit;
        @SerializedName("allow_member_num")
        public int allowMemberNum;
        @SerializedName("magazine_id")
        public String magazineId;
        @SerializedName("logo_frame")
        public int logoFrame;
        @SerializedName("active_rank")
        public int activeRank;
        @SerializedName("rank_status")
        public int rankStatus;
        @SerializedName("name")
        public String name;
        @SerializedName("member_num")
        public int memberNum;
        @SerializedName("status")
        public Status status;
        @SerializedName("descp")
        public String descp;
        @SerializedName("banner_url")
        public String bannerUrl;
        /**
         * Lists are null rather than empty when their key is missing, so check them before
         * iterating.
         */
        @SerializedName("scale_list")
        public List<ComicClubUpgrade> scaleList;
        @SerializedName("member_list")
        public List<ComicClubMember> memberList;
        @SerializedName("benefit_list")
        public List<BenefitList> benefitList;
        @SerializedName("has_follow")
        public int hasFollow;
        @SerializedName("message_num")
        public String messageNum;
        @SerializedName("scale_banner_img")
        public String scaleBannerImg;
        @SerializedName("work_comment_num_new")
        public String workCommentNumNew;
        @SerializedName("logo_url")
        public String logoUrl;

        /**
         * Java serialization identifies this class by its full nested name, so moving it or
         * merging it with the other ComicClubPost breaks data serialized earlier.
         */
        public static class ComicClubPost implements Serializable {
            private static final long serialVersionUID = 6388471532563003231L;
            @SerializedName("member_type_id")
            public int memberTypeId;
            @SerializedName("name")
            public String name;
        }

        public static class Status implements Serializable {
            private static final long serialVersionUID = -3391351548773732622L;
            @SerializedName("join_permiss_status_id")
            public int joinPermissStatusId;
            @SerializedName("name")
            public String name;
        }
    }

    /**
     * One club member entry; lists of these fill ClubHomePageData.memberList.
     */
    public static class ComicClubMember implements Serializable {

        private static final long serialVersionUID = -2921115470358741721L;
        /**
         * Inside ComicClubMember, the simple name ComicClubPost resolves to
         * ComicClubMember.ComicClubPost, the nearer enclosing declaration, not the one in
         * ClubHomePageData.
         */
        @SerializedName("type")
        public ComicClubPost type;
        @SerializedName("join_time")
        public String joinTime;
        /**
         * Unlike the other name fields this is an int, so Gson needs a JSON number or numeric
         * string here and throws JsonSyntaxException for anything else.
         */
        @SerializedName("name")
        public int name;
        /**
         * This is an int, while UserProfile.userId is a String, so comparing the two needs a
         * conversion.
         */
        @SerializedName("user_id")
        public int userId;
        @SerializedName("userLevel")
        public UserLevel userLevel;
        @SerializedName("nickname")
        public String nickname;
        @SerializedName("avatar")
        public String avatar;
        @SerializedName("is_vip")
        public int isVip;
        @SerializedName("featured_num")
        public int featuredNum;
        @SerializedName("award_count")
        public int awardCount;
        @SerializedName("sex")
        public String sex;

        public static class ComicClubPost implements Serializable {

            private static final long serialVersionUID = 2925265751492053589L;

            @SerializedName("name")
            public String name;
            @SerializedName("member_type_id")
            public int memberTypeId;
        }
    }

    /**
     * One club scale option, with its level, a price in the given currency code, images, member
     * and work limits, and purchase, upgrade and use flags.
     */
    public static class ComicClubUpgrade implements Serializable {

        private static final long serialVersionUID = 8505337335658774861L;

        @SerializedName("id")
        public String id;
        @SerializedName("club_level")
        public int clubLevel;
        @SerializedName("name")
        public String name;
        @SerializedName("price")
        public int price;
        @SerializedName("desc")
        public String desc;
        @SerializedName("currency")
        public int currency;
        @SerializedName("img_small")
        public String imgSmall;
        @SerializedName("img_big")
        public String imgBig;
        @SerializedName("img")
        public String img;
        @SerializedName("member_num")
        public int memberNum;
        @SerializedName("is_buy")
        public int isBuy;//购买状态，1是已购，0是未购
        @SerializedName("is_upgrade")
        public int isUpgrade;//能否加载的状态，1是可以，0是不能
        @SerializedName("is_use")
        public int isUse;
        @SerializedName("allow_work_num")
        public int allowWorkNum;
        @SerializedName("border_color")
        public String borderColor;
    }

    /**
     * Title text and image for one entry of benefitList.
     */
    public static class BenefitList implements Serializable {

        private static final long serialVersionUID = -7750381116010924393L;
        @SerializedName("title_image")
        public String titleImage;
        @SerializedName("title")
        public String title;
    }

    /**
     * Pairs a numeric key with a display name.
     */
    public static class Constellation implements Serializable {

        private static final long serialVersionUID = -5120360990647133037L;
        @SerializedName("key")
        public int key;

        @SerializedName("name")
        public String name;

        /**
         * Returns the stored name unchanged, which is null when the JSON had no name key.
         */
        public String getName() {
            return name;
        }
    }


}
