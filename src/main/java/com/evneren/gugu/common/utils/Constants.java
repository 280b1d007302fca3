package com.evneren.gugu.common.utils;

/**
 * Shared keys and tuning values. Most fields are non-final statics, so any code can reassign them
 * at runtime.
 */
public class Constants {
    /**
     * SharedPreferences 保存的文件名
     */
    public static String KEY_FILE_SHARED_PREFS = "guguapp_settings";

    /**
     * h5 混合页面的key常量
     */
    public static String KEY_H5_COMIC_ID = "KeyH5ComicId";

    /**
     * h5 混合页面的key常量, 回复的消息内容
     */
    public static String KEY_H5_REPLYTO = "KeyH5ReplyTo";

    public static String KEY_DIY_CHAR = "keyDiyChar";

    public static String KEY_DIY_EDIT_MODE = "KeyDIYEditMode";

    public static String KEY_DIY_NAME = "KeyDIYTitle";

    public static String KEY_DIY_JSON_PATH = "KeyDIYJsonPath";

    public static String KEY_DIY_PREVIEW_PATH = "KeyDIYPreviewPath";

    public static String KEY_DIY_GENDER = "KeyDIYGender";
    
    public static String EDIT_MODE_NEW = "ModeNew";
    
    public static String EDIT_MODE_LOAD = "ModeLoad";

    public static String KEY_LANGUAGE_HANS = "hans";

    public static String KEY_LANGUAGE_HANT = "hant";
    
    
    public static String KEY_SP_CLOUD_CACHE_DEBUG = "debug_";

    /**
     * 默认角色名称
     */
    public static String DEFAULT_CHARACTER_NAME ="未命名";

    /**
     * 服务器返回的判断字符串
     */
    public static String STATUS_OK ="ok";

    /**
     * Animation configuration
     */
    public static float FADE_IN_DURATION = 0.3f;

    /**
     * Event Data configuration
     */
    public static final String TRUE = "true";
    /**
     * The INT_ values mirror the TRUE/FALSE strings as 1 and 0.
     */
    public static final int INT_TRUE = 1;
    public static final String FALSE = "false";
    public static final int INT_FALSE = 0;

    /**
     * Cache configuration
     */
    public static String TEMP_PHOTO = "tem.jpg";

    // For file
    public static final String TEMP = "tmp";
    public static String CLOTHING_CACHE_FILE_NAME = "clothingCache";
    public static String SP_CLOUD_CACHE_FILE_NAME = "SPDiyCache";

    // Top picks params for canvas draw configuration
    public static int TP_DRAW_UI_FONT_SIZE = 12;
    public static float TP_USER_BG_HEIGHT = 467.63f;
    public static float TP_DRAW_DASH_PADDING = 8.0f;
    public static float TP_DRAW_FAST_TRANSITION = 0.2f;
    public static int TP_DRAW_CONTENT_Z_INDEX = 100;

    // Top picks params for explosion animation configuration
    public static int TP_LIMITED_FPS = 30;
    public static float TP_DRAW_BORDER = 1.0f;
    public static float TP_DRAW_MEDIUM_ALPHA = 0.4f;
    public static float TP_CHANNEL_COVER_HEIGHT = 500.0f;
    public static float TP_PROJECT_PLAYS_HEIGHT = 278.2f;

    public static int TP_EXPLOSION_FRAMES = 10;
    public static float TP_ANGLE_SCALE_DEVIATION = 0.05f;

    /**
     * 最大化的SP缓存数量
     */
    public static final int MAX_SP_CHARACTER_COUNT = 30;

    //投稿状态
    public static final int INT_SUBMIT_STATE_NOT_SUBMITTED = 0;
    /**
     * Submission states run 0 to 3. DialogUtil.createCustomDialog reuses REVIEW (1) and INCLUDED
     * (2) as its one-button and two-button dialog types, so changing these values changes dialog
     * behaviour.
     */
    public static final int INT_SUBMIT_STATE_REVIEW = 1;
    public static final int INT_SUBMIT_STATE_INCLUDED = 2;
    public static final int INT_SUBMIT_STATE_CANNOT_SUBMITTED = 3;

    //性别
    public static final int INT_SEX_Q_MAN = 0;
    public static final int INT_SEX_Q_WOMEN = 1;

    //获取讨论区东西种类
    public static final int DISCUSSION_TAG_TYPE_HOME = 1;
    public static final int DISCUSSION_TAG_TYPE_PUBLISH = 2;

    //专辑种类
    public static final int INT_CHANNEL_TYPE_OFFICIAL = 1;

    /**
     * Reward type codes are not contiguous: 1 to 4, then 13 for REWARD_TYPE_DESC.
     */
    public static final int REWARD_TYPE_DIAMOND = 1;
    public static final int REWARD_TYPE_GOLD = 2;

    /**
     * Relative storage path with no leading slash, like BLOG_IMG_QINIU_PREFIX.
     */
    public static final String DEAFULT_CLUB_LOGO = "app/users/avatars/club/img.png";
    public static final int REWARD_TYPE_SUIT_ROLL = 3;
    public static final int REWARD_TYPE_DIAMOND_GOLD = 4;
    public static final int REWARD_TYPE_DESC = 13;
    /**
     * Relative prefix that ends in a slash, so a file name is appended directly.
     */
    public static String BLOG_IMG_QINIU_PREFIX = "app/users/pic/";

}
