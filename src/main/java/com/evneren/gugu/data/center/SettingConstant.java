/*
 * Collects the string names under which the app's settings are stored. SettingsManagement uses
 * some of them with its single global PreferenceUtils store: the user id, the token, the
 * registered flag, the old device id entry and the daily open count. UserSettings uses others with
 * a store named after the current user id: the profile, the nickname, club membership, live and
 * call state, and several time and flag entries. Only the string values are passed to the stores,
 * so renaming a field is harmless. Changing a value, however, makes entries already written under
 * the old value unreadable. Each key should be used with the store that writes it.
 */
package com.evneren.gugu.data.center;

/**
 * 全局静态常量名
 */
public class SettingConstant {

    public static final String SHARE_EXTERNAL = "share_external";
    public static final String KEY_IN_HIGHLIGHT = "in_highlight";
    public static final String KEY_CAPTURE = "capture";
    public static final String KEY_IS_USE_EXTERNAL = "isUseExternalSpace";
    public static final String KEY_LINK_TAB_INDEX="KEY_LINK_TAB_INDEX";
    public static final String KEY_DOWNLOAD_INFO="download";

    /** 用户token */
    public static final String KEY_UNIQUE_IDENTIFIER = "KeyUniqueIdentifier";
    public static final String KEY_H5_IS_LOGIN_URL = "key_h5_is_login_url";
    /** H5商城账号 */
    public static final String H5_SHOP_ACCOUNT = "h5_shop_account";
    /** H5商城密码*/
    public static final String H5_SHOP_PASS = "h5_shop_pass";

    /** 梦境故事音乐状态*/
    public static final String H5_DREAM_MUSIC_STATUS = "h5_dream_music_status";

    /** 用户id */
    public static final String KEY_USER_ID = "KeyUserId";
    /** 用户资料 */
    public static final String KEY_USER_PROFILE = "KeyUserProfile";
    public static final String KEY_AD_DATA = "adData";

    /** 触漫id */
    public static final String CHUMAN_ID = "chuman_id";
    /** qq */
    public static final String QQ_OPENID = "qq_openid";
    public static final String QQ_TOKEN = "qq_token";
    /** wechat */
    public static final String WECHAT_UID = "wechat_uid";
    public static final String WECHAT_TOKEN = "wechat_token";
    /** weibo */
    public static final String WEIBO_UID = "weibo_uid";
    public static final String WEIBO_TOKEN = "weibo_token";
    public static final String KEY_AD_IMAGE = "adImg";
    /** 主题 */
    public static final String KEY_THEME = "KeyTheme";
    /** 是否注册了 */
    public static final String KEY_REGISTERED = "KeyRegistered";
    /** 设置里边的声音 */
    public static final String KEY_SETTINGS_SFX = "KeySettingsSFX";
    public static final String KEY_FIRST_TIME = "KeyFirstTime";

    // 用户资料页
    public static final String KEY_USERFRAGMENT_AVATAR = "KeyUserfragmentAvatar";
    public static final String KEY_USERFRAGMENT_INTRO = "KeyUserfragmentIntro";
    public static final String KEY_USERFRAGMENT_LOCATION = "KeyUserfragmentLocation";
    /**
     * UserSettings writes the nickname here and also copies it into the stored profile JSON. Reads
     * check this entry first and use the profile's nickname only when this entry is empty.
     */
    public static final String KEY_USERFRAGMENT_NICKNAME = "KeyUserfragmentNickname";
    public static final String KEY_USERFRAGMENT_SEX = "KeyUserfragmentSex";
    public static final String KEY_USERFRAGMENT_USER_ID = "KeyUserfragmentUserId";

    // BIRTHDAY
    public static final String KEY_BIRTHDAY = "KeyBirthday";
    public static final String KEY_BIRTHDAY_YEAR = "KeyBirthdayYear";
    public static final String KEY_BIRTHDAY_MONTH = "KeyBirthdayMouth";
    public static final String KEY_BIRTHDAY_DAY = "KeyBirthdayDay";
    public static final String KEY_CONSTELLATION = "KeyConstellation";
    public static final String KEY_HORO_DATE = "KeyHoroDate";
    public static final String KEY_PAY_DATE = "KeyPayDate";
    public static final String KEY_LOTTERY_LUCK = "KeyLotteryLuck";
    public static final String KEY_LOTTERY_DESTINY = "KeyLotteryDestiny";
    public static final String KEY_NEW_TASK_PUBLISH = "KeyNewtaskPublish";

    /** QNC URL */
    public static final String QNC_URL = "key_qnc_url";

    public static final String FLASH_URL = "key_flash_url";
    public static final String FLASH_HTTPS_URL = "key_flash_https_url";
    /** 商城链接*/
    public static final String SHOP_URL = "key_shop_url";
    /** VR链接*/
    public static final String VR_URL = "key_vr_url";

    /** API URL */
    public static final String API_URL = "api_url";
    /** Export接口 */
    public static final String EXPORT_SERVER = "export_server";
    /** Order接口*/
    public static final String ORDER_SERVER = "order_server";
    /** IM 接口 */
    public static final String IM_SERVER = "im_server";
    public static final String IM_SERVER_PORT = "im_server_port";
    /** 七牛上传路径 */
    public static final String QINIU_SERVER_URL = "qiniu_server_url";
    public static final String QINIU_PUBLIC_URL = "qiniu_public_url";
    public static final String QINIU_POST_VIDEO_URL = "qiniu_post_video_url";
    public static final String QINIU_SECRET_VIDEO_URL = "qiniu_secret_video_url";
    /** 设置IM 服务 */
    public static final String IM_TYPE = "im_type";
    /** Content 接口 */
    public static final String CONTENT_SERVER = "content_server";
    /** Bi 接口*/
    public static final String BI_SERVER = "bi_server";
    /** 剧场接口*/
    public static final String DRAMA_SERVER = "drama_server";
    public static final String GIFT_SELECT_ID = "gift_select_id";
    public static final String GIFT_LAST_ID = "gift_last_id";
    public static final String SP_LOCATE_ID = "sp_locate_id";
    /** AVG分享链接 */
    public static final String AVG_SHARE_URL = "key_avg_share_url";
    public static final String FIRST_CREATE_SERIAL_ADD_LATEST = "first_create_serial_add_latest";
    /** 自动同意协议状态 */
    public static final String AUTO_ACCEPT_PROTOCOL = "auto_accept_protocol";
    public static final String OFFICIAL_URL="official_url";
    public static final String PENCIL_TAB_INDEX = "pencilTabIndex";
    // 官方意见反馈qq
    public static final String FEEDBACK_QQ = "feedback_qq";
    public static final String QINIU_NORMAL_VIDEO_URL = "qiniu_normal_video_url";
    /** 七牛  下载具体的链接 */
    public static final String QINIU_YYB_DOWNLOAD_URL = "qiniu_yyb_download_url";


    public static final String IM_NOTIFICATION_SILENT = "im_notification_silent";
    public static final String IM_SPEAKER_OPENED = "im_speaker_opened";

    public static final String DREAM_STORY = "dream_story";

    /** 评论开关 */
    public static String KEY_SET_COMMENT_NOTIFY = "keySetCommentNotify";
    /** 声音开关 */
    public static final String KEY_SET_NOTIFY_SOUND_ENABLED = "keySetNotifySoundEnabled";
    public static final String KEY_SET_SFX = "keySetSfx";
    public static final String KEY_SET_BARRAGE = "keySetBarrage";

    public static final String CLOTHING_SEARCH_HISTORY = "CLOTHING_SEARCH_HISTORY";
    /**渠道下载奖励*/
    public static final String KEY_CHANNEL_GRANT_AWARD= "key_channel_grant_award";
    public static final String COMIC_CLUB_POST = "comicClubPost";
    /**
     * Kept in the per-user store by SettingsManagement. A null id is stored as "0", and "0" is
     * also returned when nothing is stored, so callers see "0" in both cases.
     */
    public static final String COMIC_CLUB_ID = "comicClubId";
    public static final String KEY_CLUB_NO_AUDIT = "no_audit";
    public static final String KEY_ClUB_JOIN_QDZ = "join_request_qdz";
    /**
     * Per-user boolean that reads false until it is set. The exact value string, including its
     * mixed case, is the stored name.
     */
    public static final String KEY_HAS_JOIN_ClUB = "KEY_HAS_JOIN_ClUB";
    public static final String NEWBIE_TASK_SUIT_DIALOG_FIRST = "newbietask_suit_dialog_first";
    public static final String NEWBIE_TASK_SUIT_DIALOG_GUIDE = "newbietask_suit_dialog_guide";
    public static final String NOT_NOW_GONE_SUBSCRIBE_BUTTON = "NOT_NOW_GONE_SUBSCRIBE_BUTTON";

    public static final String SHOULE_SHOW_USE_CHARACTER_EDITOR_GUIDE="SHOULE_SHOW_USE_CHARACTER_EDITOR_GUIDE";
    public static final String HAVE_OPEN_CLOTHING_STORE="HAVE_OPEN_CLOTHING_STORE";
    public static final String HAS_CREATED_ROLE="HAS_CREATED_ROLE";

    public static final String CARD_POOL_FONT = "card_pool_font";
    public static final String CARD_POOL_HISTORY = "card_pool_history";

    /** 搜索历史 **/
    public static final String SEARCH_HISTORY_FRAGMENT_PRESENTER = "SEARCH_HISTORY_FRAGMENT_PRESENTER";

    public static final String LOCAL_COMIC_READ = "local_comic_read";

    /* 分类 */
    public static final String KEY_Q_DIY_CATEGORY = "key_q_diy_category_";

    /* 是否过滤 */
    public static final String IS_FILTER_POLITICIAN = "is_filter_politician";
    public static final String IS_FILTER_SEXY = "is_filter_sexy";
    public static final String IS_FILTER_IM_SEXY= "is_filter_im_sexy";
    public static final String IS_FILTER_IM_POLITICIAN= "is_filter_politician";
    public static final String IS_LOGIN_RECOVER_DRAMA = "is_login_recover";
    /** IM 静音开关 */
    public static final String EASE_SILENT_SWITCH = "ease_cound_switch";
    public static final String COMIC_PROJECT_FIRST = "comic_project_first";
    public static final String COVER_HOME_INDEX = "cover_home_index";

    public static final String IS_MOVIE_EDITOR = "is_movie_editor";

    /**注册后是否创建角色卡*/
    public static final String  IS_CREATE_CHARACTER_CARD_AFTER_REGISTER="is_create_character_after_register";

    public static final String IS_REGISTER_AFTER_INSTALL = "is_register_after_install";
    public static final String FIRST_ENTER_SCHOOL = "first_enter_school";

    /**
     * Global entry that holds the last launch date as a yyyy-MM-dd string. appStartup compares it
     * with today's formatted date to decide whether to reset the count below.
     */
    public static final String KEY_APP_LAST_OPEN_DATE = "APP_LAST_OPEN_DATE";
    /**
     * Global launch counter for the date stored above. It is reset to 1 on the first launch of a
     * new day and raised by one on each later launch that day.
     */
    public static final String KEY_APP_OPEN_TIMES_IN_DATE= "APP_OPEN_TIMES_IN_DATE";
    public static final String UPDATE_VERSION = "UPDATE_VERSION";
    public static final String UPDATE_URL = "UPDATE_URL";
    public static final String KEY_ANONYMOUS_CALL_IS_OPEN = "key_anonymous_call_is_open";
    public static final String KEY_ANONYMOUS_CALL_OPEN_TIME = "key_anonymous_call_open_time";
    public static final String KEY_USE_ANONYMOUS_CALL="key_use_anonymous_call";
    public static final String ANDROID_SUFFIX="android_suffix";
    public static final String KEY_DAY_FIRST_OPEN="first";
    /**
     * Per-user epoch-millisecond time of the last promotion close. shouldShowPromotion compares it
     * with now by calendar day, not by elapsed hours.
     */
    public static final String LAST_TIME_CLOSE_PROMOTION="LAST_TIME_CLOSE_PROMOTION";
    public static final String SHOULD_SHOW_DRAMA_NEW_LABEL="SHOULD_SHOW_DRAMA_NEW_LABEL";
    public static final String VERSION_CODE_KEY = "VERSION_CODE_KEY";
    public static final String KEY_FREE_DATE="KeyFreeDate";
    public static final String KEY_LAST_SEX_CHOICE ="key_last_sex_choice";
    public static final String KEY_SUBSCRIBE_SHOW_TYPE = "key_subscribe_show_type";
    /**
     * Per-user boolean that reads false until it is set.
     */
    public static final String KEY_SHOULD_CHUMAN_COLLEGE_GUIDE = "KEY_SHOULD_CHUMAN_COLLEGE_GUIDE";
    public static final String CONTACTS_IDS = "contacts_ids";
    public static final String KEY_IS_FRESH_USER = "is_fresh";
    /**
     * Old location of the device id. getDeviceID moves any value found here into AppSettings and
     * then removes this entry, so the move happens at most once per stored value.
     */
    public static final String DEVICE_UUID ="device_uuid";
    /**
     * Per-user epoch-millisecond time. It reads -1 when never recorded, and no logic in this
     * package interprets it beyond storing it.
     */
    public static final String LAST_TIME_HOMEPAGE_ALERT ="LAST_TIME_HOMEPAGE_ALERT" ;
    /**
     * This and the next two keys are per-user booleans that read false until they are set.
     */
    public static final String HAVE_FOLLOW_CHANNEL ="HAVE_FOLLOW_CHANNEL" ;
    public static final String HAVE_SUBSCRIBE_WORK ="HAVE_SUBSCRIBE_WORK" ;
    public static final String HAVE_CREATION_ACTION="HAVE_CREATION_ACTION";
    public static final String LAST_BUY_ALL_CLOUD_SHOP_TIME="last_buy_all_cloud_shop_time";
    public static final String KEY_IS_FIRST_DO_RECRUITMENT = "first_do_recruitment";
    public static final String KEY_IS_CLOSE_VIP_RETURN_INFO = "is_close_vip_return_info";
    public static final String KEY_MOVIE_PLAY_FLIP_ANIMATOR = "KEY_MOVIE_PLAY_FLIP_ANIMATOR";
    public static final String SHOULD_SHOW_PENCIL_CREATION_DOT="SHOULD_SHOW_PENCIL_CREATION_DOT";
    public static final String KEY_HAS_FRIEND = "KEY_HAS_FRIEND";
    public static final String KEY_LIVE_BG_HISTORY = "key_live_bg_history";
    public static final String KEY_LIVE_EFFECT_HISTORY = "key_live_effect_history";

    // 通话状态
    public static final String KEY_CALL_STATE = "key_call_state";
    // 直播状态
    public static final String KEY_LIVE_STATE = "key_live_state";
    //俱乐部背景地址
    public static final String KEY_CLUB_BG_URL="keyClubBgUrl";

    public static final String CREATE_CLUB_COINS="create_club_coins";
    public static final String KEY_UPDATE_DIALOG_ON_OFF="KEY_UPDATE_DIALOG_ON_OFF";

    public static final String KEY_SP_SHOP_GENDER = "key_sp_shop_gender";

    public static final String IS_LOGIN_TO_GET_UPGRADE_AWARD = "is_login_to_get_upgrade_award";

    public static final String LAST_GET_UPGRADE_AWARD_VERSION = "last_get_upgrade_award_version";

    public static final String LAST_BUY_ALL_CLOTHING_SHOP_TIME = "last_buy_all_clothing_shop_time";

    public static final String KEY_USE_NEW_RECOMMEND = "key_use_new_recommend";
}
