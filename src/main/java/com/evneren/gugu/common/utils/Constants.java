/*
 * Holds shared constant values: preference file and key names, keys for data passed between
 * screens and H5 pages, mode strings, status and type codes, file names and paths, and sizes,
 * colors, alphas and timings used when drawing the editor canvas. Most fields are public static
 * but not final, so any code may reassign them and every reader in the process then sees the new
 * value. Final fields that hold compile-time constants are copied into calling classes when those
 * classes compile. A few fields are derived from other fields when the class initializes, so
 * reassigning a source field later does not update them.
 */
package com.evneren.gugu.common.utils;

import android.os.Environment;

import com.evneren.gugu.BuildConfig;
import com.evneren.gugu.data.center.SettingConstant;

import java.io.File;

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

    /**
     * Data is matched by the key text, not by the field name, so two keys with the same text would
     * read and write the same entry.
     */
    public static String KEY_DIY_CHAR = "keyDiyChar";

    public static String KEY_DIY_EDIT_MODE = "KeyDIYEditMode";

    /**
     * The field name says NAME but the stored text is "KeyDIYTitle". Changing the text means
     * anything already written under the old text is no longer found.
     */
    public static String KEY_DIY_NAME = "KeyDIYTitle";

    public static String KEY_DIY_JSON_PATH = "KeyDIYJsonPath";

    public static String KEY_DIY_PREVIEW_PATH = "KeyDIYPreviewPath";

    public static String KEY_DIY_GENDER = "KeyDIYGender";
    
    /**
     * EDIT_MODE_RECOVER, declared further down, is another value of the same "Mode..." form.
     * String comparison with equals is case-sensitive, so these values must be matched exactly.
     */
    public static String EDIT_MODE_NEW = "ModeNew";
    
    public static String EDIT_MODE_LOAD = "ModeLoad";

    /**
     * Short lowercase language tags. Lookups that compare against them must use the same case.
     */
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
     * Integer counterparts of TRUE and FALSE, 1 and 0, for data that holds flags as numbers rather
     * than text.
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
    /**
     * File names without a directory or extension. The caller decides where they are stored.
     */
    public static String CLOTHING_CACHE_FILE_NAME = "clothingCache";
    public static String SP_CLOUD_CACHE_FILE_NAME = "SPDiyCache";

    // Top picks params for canvas draw configuration
    public static int TP_DRAW_UI_FONT_SIZE = 12;
    /**
     * Floating-point dimensions in canvas units, grouped with the other TP_ drawing values further
     * down.
     */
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

    /**
     * An integer frame count, kept apart from the float drawing values around it.
     */
    public static int TP_EXPLOSION_FRAMES = 10;
    public static float TP_ANGLE_SCALE_DEVIATION = 0.05f;

    /**
     * 最大化的SP缓存数量
     */
    public static final int MAX_SP_CHARACTER_COUNT = 30;

    //投稿状态
    public static final int INT_SUBMIT_STATE_NOT_SUBMITTED = 0;
    /**
     * DialogUtil.createCustomDialog also uses these codes as dialog types. 2 (INCLUDED) shows
     * confirm and cancel buttons, 1 (REVIEW) shows only confirm, and any other value shows no
     * dialog at all.
     */
    public static final int INT_SUBMIT_STATE_REVIEW = 1;
    public static final int INT_SUBMIT_STATE_INCLUDED = 2;
    public static final int INT_SUBMIT_STATE_CANNOT_SUBMITTED = 3;

    //性别
    public static final int INT_SEX_Q_MAN = 0;
    /**
     * Codes 0 and 1. Any other value matches neither constant.
     */
    public static final int INT_SEX_Q_WOMEN = 1;

    //获取讨论区东西种类
    public static final int DISCUSSION_TAG_TYPE_HOME = 1;
    /**
     * Values 1 and 2. They overlap numerically with other code sets here, so callers must not mix
     * them up.
     */
    public static final int DISCUSSION_TAG_TYPE_PUBLISH = 2;

    //专辑种类
    public static final int INT_CHANNEL_TYPE_OFFICIAL = 1;

    /**
     * This set continues below with REWARD_TYPE_SUIT_ROLL 3, REWARD_TYPE_DIAMOND_GOLD 4 and
     * REWARD_TYPE_DESC 13. A new code must avoid all of these values.
     */
    public static final int REWARD_TYPE_DIAMOND = 1;
    public static final int REWARD_TYPE_GOLD = 2;

    /**
     * A relative path with no leading slash. The caller must supply the base to turn it into a
     * full address.
     */
    public static final String DEAFULT_CLUB_LOGO = "app/users/avatars/club/img.png";
    public static final int REWARD_TYPE_SUIT_ROLL = 3;
    public static final int REWARD_TYPE_DIAMOND_GOLD = 4;
    public static final int REWARD_TYPE_DESC = 13;
    /**
     * A relative path prefix ending in a slash, so a file name can be appended directly.
     */
    public static String BLOG_IMG_QINIU_PREFIX = "app/users/pic/";

    // Settings keys shared with SettingConstant, so both names read the same value
    public static final String KEY_REGISTERED = SettingConstant.KEY_REGISTERED;
    public static final String KEY_USERFRAGMENT_AVATAR = SettingConstant.KEY_USERFRAGMENT_AVATAR;
    public static final String KEY_USERFRAGMENT_INTRO = SettingConstant.KEY_USERFRAGMENT_INTRO;
    public static final String KEY_USERFRAGMENT_NICKNAME = SettingConstant.KEY_USERFRAGMENT_NICKNAME;
    public static final String QQ_OPENID = SettingConstant.QQ_OPENID;
    public static final String QQ_TOKEN = SettingConstant.QQ_TOKEN;
    /**
     * Unlike the uid and token keys around them, the three expiry keys are literal strings and not
     * taken from SettingConstant.
     */
    public static final String QQ_EXPIRES = "qq_expires";
    public static final String WECHAT_UID = SettingConstant.WECHAT_UID;
    public static final String WECHAT_TOKEN = SettingConstant.WECHAT_TOKEN;
    public static final String WECHAT_EXPIRES = "wechat_expires";
    public static final String WEIBO_UID = SettingConstant.WEIBO_UID;
    public static final String WEIBO_TOKEN = SettingConstant.WEIBO_TOKEN;
    public static final String WEIBO_EXPIRES = "weibo_expires";
    public static final String USER_PHONE = "user_phone";
    public static final String RELOGIN = "relogin";
    public static final String KEY_FIRST = "KeyFirst";
    public static final String KEY_FIRSTTIME_DATE = "KeyFirsttimeDate";
    public static final String KEY_CONTENT_LOCALE = "KeyContentLocale";
    public static final String CHUMANDAY = "chuman_day";
    public static final String DAY = "day";
    public static final String SHOP_NOTI_SHOW_FLAG = "shop_noti_show_flag";
    public static final String SQUARE_TAG_COMIC_FLAG = "square_tag_comic_flag";
    public static final String REWARD_QUESTION_NEW_ANDROID = "reward_question_new_android";
    public static final String NEW_CLOUD_HINT_KEY_TAB = "new_cloud_hint_key_tab";
    public static final String KEY_SP_DIY_LOCATION = "KeySpDiyLocation";
    public static final String KEY_SP_DIY_PACKAGE_NEW = "KeySpDiyPackageNew";
    public static final String TRACKING_DISCONNECTED = "disconnected";

    // Extras keys
    public static final String KEY_CONTEXT = "KeyContext";
    /**
     * Keys for values put into Intent extras or Bundles. Within one Intent or Bundle each key must
     * have distinct text, or a later put overwrites an earlier one.
     */
    public static final String KEY_DIY_CHAR_ID = "KeyDIYCharId";
    public static final String KEY_ANOTHERACTIVITY_USERID = "KeyAnotheractivityUserid";
    public static final String KEY_CLASSIFYACTIVITY_PAGERINDEX = "KeyClassifyactivityPagerindex";
    public static final String KEY_MESSAGEINFOLISTACTIVITY_TITLE = "KeyMessageinfolistactivityTitle";
    public static final String KEY_H5_JSON_PATH = "KeyH5JsonPath";
    public static final String KEY_H5_TITLE = "KeyH5Title";
    public static final String KEY_H5_EDIT_MODE = "KeyH5EditMode";
    public static final String KEY_H5_PUBLISH_MODE = "KeyH5PublishMode";
    public static final String KEY_H5_DRAFT_STATE = "KeyH5DraftState";
    public static final String KEY_H5_AUTHOR_ID = "KeyH5AuthorId";
    public static final String KEY_H5_AUTHOR_NAME = "KeyH5AuthorName";
    public static final String KEY_H5_AUTHOR_ICON = "KeyH5AuthorIcon";
    public static final String KEY_H5_AUTHOR_SAY = "KeyH5AuthorSay";
    public static final String KEY_H5_AUTHOR_VIP = "KeyH5AuthorVip";
    public static final String KEY_H5_COMIC_TITLE = "KeyH5ComicTitle";
    public static final String KEY_H5_COMIC_IMAGEURL = "KeyH5ComicImageurl";
    public static final String KEY_H5_COMIC_HASLIKE = "KeyH5ComicHaslike";
    public static final String KEY_H5_COMIC_HASFAVORITE = "KeyH5ComicHasfavorite";
    public static final String KEY_H5_COMIC_HASFOLLOW = "KeyH5ComicHasfollow";
    public static final String KEY_H5_COMIC_VOTE = "KeyH5ComicVote";
    public static final String KEY_H5_COMIC_MODEL = "KeyH5ComicModel";
    /**
     * Keys for web page data. They share the "KeyWeb" prefix but are independent entries.
     */
    public static final String KEY_WEB_ID = "KeyWebId";
    public static final String KEY_WEB_URL = "KeyWebUrl";
    public static final String KEY_WEB_WORD = "KeyWebWord";
    public static final String KEY_WEB_BODY = "KeyWebBody";
    public static final String KEY_WEB_LIKES = "KeyWebLikes";
    public static final String KEY_WEB_COMMENTS = "KeyWebComments";
    /**
     * Regular expression for the user id placeholder in web urls.
     */
    public static final String KET_UID_HOLDER = "\\{uid\\}";

    // H5 page modes
    public static final String EDIT_MODE_RECOVER = "ModeRecover";
    /**
     * Lowercase values, unlike the capitalized EDIT_MODE_ values. Code comparing modes must use
     * the exact text.
     */
    public static final String MODE_DRAFT = "draft";
    public static final String MODE_PUBLISHED = "published";
    public static final String DEVICE_MOBILE = "mobile";
    public static final String ENV_SANDBOX = "sandbox";
    /**
     * Same text as DEFAULT_CHARACTER_NAME but a separate field. Reassigning one leaves the other
     * unchanged.
     */
    public static String DEFAULT_COMIC_TITLE = "未命名";

    // Files
    public static final String TEMP_EDITING_JSON = "editing.json";
    /**
     * Sibling of TEMP_EDITING_JSON. It differs only by the "_backup" suffix, so the two files can
     * live in the same directory.
     */
    public static final String TEMP_BACKUP_EDITING_JSON = "editing_backup.json";
    /**
     * Computed once at class initialization as <data directory>/data/<this build's application
     * id>/app. The result is an absolute path with no trailing separator, so callers add
     * File.separator before a file name.
     */
    public static final String PROTECTED_GUGU_DATA_PATH = Environment.getDataDirectory().getAbsolutePath()
            + File.separator + "data" + File.separator + BuildConfig.APPLICATION_ID + File.separator + "app";

    // Editor drawing: blocks are 640x400, or 640x800 when long
    public static float TP_DRAW_BLOCK_WIDTH = 640.0f;
    /**
     * Heights for the two block shapes. Both share the width declared just above.
     */
    public static float TP_DRAW_BLOCK_HEIGHT = 400.0f;
    public static float TP_DRAW_BLOCK_HEIGHT_VERTICAL = 800.0f;
    /**
     * Fixed at class initialization: 640 / 400 = 1.6. Reassigning the width or height afterwards
     * leaves this at 1.6.
     */
    public static float TP_DRAW_BLOCK_RATIO = TP_DRAW_BLOCK_WIDTH / TP_DRAW_BLOCK_HEIGHT;
    /**
     * Also fixed at initialization: 640 / 800 = 0.8.
     */
    public static float TP_DRAW_BLOCK_RATIO_VERTICAL = TP_DRAW_BLOCK_WIDTH / TP_DRAW_BLOCK_HEIGHT_VERTICAL;
    public static float TP_DRAW_CREATE_PADDING = 20.0f;
    public static float TP_DRAW_PADDING = 10.0f;
    public static float TP_DRAW_KNOB_RADIUS = 30.0f;
    public static float TP_DRAW_PANEL_RADIUS = 10.0f;
    public static float TP_DRAW_DIALOG_BORDER = 2.0f;
    public static float TP_DRAW_DIALOG_MINIMUM_WIDTH = 40.0f;
    public static float TP_DRAW_DIALOG_MINIMUM_HEIGHT = 20.0f;
    /**
     * A character count, unlike the float dialog sizes above it.
     */
    public static int TP_DRAW_DIALOG_MAX_CHARS = 200;
    public static float TP_DRAW_MINIMUM_RADIUS = 40.0f;
    public static float TP_DRAW_MAXIMUM_MULTIPLE = 2.0f;
    public static float TP_DEFAULT_CHAR_SCALE = 1.0f;
    public static float TP_ANGLE_CLAMP_DEVIATION = 5.0f;
    public static int TP_CLICK_TRIGGER_MS = 200;
    public static String TP_DRAW_DEFAULT_FONT_FACE = "standard";
    public static String TP_DRAW_UI_FONT_FACE = "ui";
    /**
     * Three dialog font sizes, 14, 18 and 24. The lottery variant, 20, lies between medium and
     * large.
     */
    public static int TP_DRAW_DIALOG_FONT_SMALL_SIZE = 14;
    public static int TP_DRAW_DIALOG_FONT_MEDIUM_SIZE = 18;
    public static int TP_DRAW_DIALOG_FONT_LARGE_SIZE = 24;
    public static int TP_DRAW_DIALOG_FONT_MEDIUM_SIZE_LOTTERY = 20;
    public static float TP_FONT_LEADING = 10.0f;
    /**
     * Colors as "#rrggbb" strings with six hex digits and no alpha part, the form
     * android.graphics.Color.parseColor accepts.
     */
    public static String TP_BG_COLOR = "#f2f2f2";
    public static String TP_CANVAS_COLOR = "#ffffff";
    public static String TP_PAGE_BG_COLOR = "#333333";
    public static String TP_HIGHLIGHT_COLOR = "#ff6d8c";
    public static String TP_HIGHLIGHT_CLAMP_COLOR = "#ffd200";
    /**
     * Alpha factors range from 0.2 (light) through 0.4 (medium, declared earlier) and 0.6 (cover)
     * up to 1.0 (opaque).
     */
    public static float TP_DRAW_COVER_ALPHA = 0.6f;
    public static float TP_DRAW_FG_OPAQUE = 1.0f;
    public static float TP_DRAW_LIGHT_ALPHA = 0.2f;
    /**
     * Transition lengths grow with the name: fast 0.2, normal 0.4, slow 0.6, all in the same unit.
     */
    public static float TP_DRAW_NORMAL_TRANSITION = 0.4f;
    public static float TP_DRAW_SLOW_TRANSITION = 0.6f;
    /**
     * Equal to half of FADE_IN_DURATION (0.3 / 2 = 0.15), but written as a literal. Changing
     * FADE_IN_DURATION does not change it.
     */
    public static float FADE_HALF_DURATION = 0.15f;
    public static float TP_LOADING_SPEED = 10.0f;
    public static int TP_MAX_PARTICLES = 100;

}
