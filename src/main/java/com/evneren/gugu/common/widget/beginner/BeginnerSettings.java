/*
 * Tracks which beginner guides and "new" badges are still due, stored as boolean entries in one
 * private SharedPreferences file. Each entry is keyed by an id string. The key is either bare,
 * shared by every account on the device, or prefixed with the current user id, so it applies to
 * one account. A missing entry reads as true, so a guide shows until notShouldGuide writes false.
 * The isShow methods combine login state and the user's fresh flag from SettingsManagement with
 * one of these reads, and guide pages call notShouldGuide once they have rendered.
 */
package com.evneren.gugu.common.widget.beginner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.lib.core.app.AppUtils;

public class BeginnerSettings {
    
    
    /**
     * Ids below become preference key names; whether an id is read bare or per user depends on
     * which method it is passed to, not on the constant itself.
     */
    public final static String FIRST_OPEN_APP = "HL_1";

    
    public static final String FIRST_OPEN_APP_LOGIN = "HL_2";

    
    public static final String CREATE_ROLE_CREATION = "HL_3";
    
    
    public final static String CREATE_BASIC_CLOTHING = "HL_6";
    
    
    public final static String CREATE_COUTURE = "HL_7";
    
    
    public final static String CREATE_NEXT = "HL_8";
    
    
    public final static String COUTURE_COUPON_GIFTS = "HL_39";
    
    
    public final static String COUTURE_COUPON_GET = "HL_40";
    
    
    public final static String COUTURE_COUPON_EXCHANGE = "HL_41";
    
    
    public final static String FIRST_WORKS = "HL_45";
    
    
    public final static String FIRST_SELECT_TAG = "HL_233";
    
    
    /**
     * Read as a bare key by isShowChannelColumnMovieNew, so clearing it hides the badge for every
     * account on the device.
     */
    public static final String CHANNEL_COLUMN_MOVIE_NEW = "HL_FLASH_9";

    /* 创作页"新"角标 */
    public static final String PENCIL_MOVIE_NEW = "HL_PENCIL_MOVIE_NEW";
    /**
     * Like PENCIL_MOVIE_NEW, this is read only as a bare key, by isShowDynamicComicNew.
     */
    public static final String PENCIL_DYNAMIC_COMIC_NEW = "HL_PENCIL_DYNAMIC_COMIC_NEW";
    
    
    public final static String CREATE_ROLE_EDIT = "HL_9";
    
    
        /* 创作引导 */
        
        /* 第一次操作手势 */
        public final static String CREATE_OPERATION_GESTURE = "HL_19";
        
        /* 第一次操作手势 */
        public final static String CREATE_OPERATION_TURN = "HL_20";
    
        /* 创作引导 */
        
        
        /* 底纹商店引导 */
        public final static String CLOTHING_STORE_BUY_ALL = "HL_CLOTHING_BUY_ALL";
        /* 底纹商店引导 */
        
        
        /* 新手农场人物拖动引导 */
            
            
            /* 人物动作切换引导 */
            public final static String CREATE_CHAR_MOVE = "HL_OLD_010";
            
            /* 人物方向切换引导 */
            public final static String CREATE_CHAR_DIRECTION = "HL_OLD_011";
            
            /* 点击人物引导 */
            public final static String CREATE_CHAR_FACE = "HL_OLD_012";
            
            public final static String CREATE_EDITOR_VR = "HL_OLD_014";

        /* 新手农场人物拖动引导 */
        
        
        /* 新版连环画 */
        
        /* 连环画编辑界面第一次进入画布操作引导 */
        public final static String CREATE_OLD_CANVAS_CHANGE = "HL_OLD_001";
        
        
        /* 添加画布操作引导 */
        public final static String CREATE_OLD_CANVAS_ADD = "HL_OLD_002";
        
        /* 画布滚动引导 */
        public final static String CREATE_OLD_CANVAS_SCROLL = "HL_OLD_003";        
     
        /* 添加素材点击提示 */
        public final static String CREATE_OLD_MENU_SUCAI = "HL_OLD_004"; 
        
        /* 场景元素点击提示 */
        public final static String CREATE_OLD_MENU_FOREGROUND = "HL_OLD_005"; 
        
        /* 粉晶点击引导 */
        public final static String CREATE_OLD_MENU_FENJING = "HL_OLD_006";
        
        
        /* 底纹包引导 */
        public final static String CREATE_SUCAI_PACKAGE = "HL_OLD_009";
        
        /* 拖拽积木引导 */
        public final static String CREATE_MANAGE_BLOCKS = "HL_OLD_007";
        
        /* 缩放积木引导 */
        public final static String CREATE_RESIZE_BLOCKS = "HL_OLD_008";
        
        
        /* 添加素材点击提示 */
        public final static String CREATE_SUCAI_VR = "HL_OLD_013";
        
        
        /* 新版连环画 */
        
        
        
        /* 轻动画编辑引导 */
        
        /* 预制动画按钮引导 */
        public final static String EDITOR_FLASH_ADD_CLASSIFY = "HL_FLASH_0";
        
        /* 移动动画按钮引导  */
        public final static String EDITOR_FLASH_MOVE_SETTINGS = "HL_FLASH_1";
        
        /* 动画轨迹按钮引导 */
        public final static String EDITOR_FLASH_TRACK = "HL_FLASH_2";
       
        /* 轻动画编辑引导 */
        
        
        
        
        
        
        // 新的编辑器规则

        public final static String EDITOR_FRESH_BEGIN  = "HL_100"; // 开始新手编辑器
         
        // 界面
        public final static String EDITOR_FRESH_ROLE  = "HL_101"; // 打开新手引导
        public final static String EDITOR_FRESH_SELECT_ROLE  = "HL_102"; // 选择新手引导
        public final static String EDITOR_FRESH_OPERATION_ROLE  = "HL_103"; // 新手界面操作, dialog框操作
        public final static String EDITOR_FRESH_CREATE_ROLE  = "HL_104"; // 角色大小的新手引导
        public final static String EDITOR_FRESH_ADJUST_ROLE  = "HL_105"; // 动作调整大小
        public final static String EDITOR_FRESH_TURN_ROLE  = "HL_106"; // 动作转向

        // 添加动作
        public final static String EDITOR_FRESH_ROLE_CLOTHING  = "HL_107"; // 添加底纹

        // 添加页面
        public final static String EDITOR_FRESH_ADD_PAGE_SUCCESS = "HL_108"; // 第一次点击添加页面
        public final static String EDITOR_FRESH_COMIC_PAGE_SORT  = "HL_109"; // 漫画排序

        public final static String EDITOR_FRESH_SCENE  = "HL_110";
        public final static String EDITOR_FRESH_DIALOG  = "HL_111"; // 漫画添加对白
        
        // 画布
        public final static String EDITOR_FRESH_CANVAS  = "HL_112"; // 第一次进入"画布成功"
        public final static String EDITOR_FRESH_CANVAS_ADD  = "HL_113"; // 第一次增加画布
        public final static String EDITOR_FRESH_CANVAS_SCROLL  = "HL_114"; // 上下移动画布

        /** 电影 */
        public final static String EDITOR_MOVIE_INIT  = "HL_MOVIE_EDITOR_0";// 第一次进入电影编辑器,弹出框: 学习一下
        public final static String EDITOR_MOVIE_SCENE_MANAGE  = "HL_MOVIE_EDITOR_2";// 场景管理引导
        public final static String EDITOR_MOVIE_SCENE_PREVIEW  = "HL_MOVIE_EDITOR_3";// 场景预览引导
        public final static String EDITOR_MOVIE_CREATE_ROLE  = "HL_MOVIE_EDITOR_4";// 创建角色成功,引导弹出对白
        public final static String EDITOR_MOVIE_ADD_ROLE_EVENT  = "HL_MOVIE_EDITOR_5";// 首次增加角色事件
        public final static String EDITOR_MOVIE_REMOVE_ROLE  = "HL_MOVIE_EDITOR_6";// 首次删除角色
        public final static String EDITOR_MOVIE_CREATE_DIALOGUE_ROLE  = "HL_MOVIE_EDITOR_7";// 首次创建说话角色
        public final static String EDITOR_MOVIE_ADD_EVENT_SUCCESS  = "HL_MOVIE_EDITOR_1";// 首次创建事件
        public final static String EDITOR_MOVIE_BG_OR_EVENT_OR_TABLEAU_MENU  = "HL_MOVIE_EDITOR_8";// 点击背景/转场/画面/状态/合成，弹出菜单
        public final static String EDITOR_MOVIE_CUSTOM_BG  = "HL_MOVIE_EDITOR_9";// 自定义背景引导
        public final static String EDITOR_MOVIE_FINISH_CUSTOM_BG  = "HL_MOVIE_EDITOR_10";// 完成添加自定义背景
        public final static String EDITOR_MOVIE_CUSTOM_EVENT  = "HL_MOVIE_EDITOR_11";// 自定义事件引导
        public final static String EDITOR_MOVIE_FINISH_CUSTOM_EVENT  = "HL_MOVIE_EDITOR_12";// 完成添加自定义事件
        public final static String EDITOR_MOVIE_ALTER_CUSTOM_BG  = "HL_MOVIE_EDITOR_13";
        public final static String EDITOR_MOVIE_MODIFY_TEMPLATE  = "HL_MOVIE_EDITOR_14";// 根据分镜模板修改当前分镜页面
        
        
        
        
        /** 卡通人编辑器 */
        public static final String CREATOR = "HL_57";
        
        
        // 蛋笔
        public static final String PENCIL_FRESH_TAB = "HL_PENCIL_FRESH_0"; // 第哥tab切换
        public static final String PENCIL_FRESH_WRITING_TAB = "HL_PENCIL_FRESH_2"; // 写作引导

    /**
     * Opened once when the class is first loaded, so AppUtils.getApplication() must already return
     * the application by then; every read and write in this class goes through this single
     * instance and file.
     */
    private static final SharedPreferences shared = AppUtils.getApplication().getSharedPreferences(Constants.KEY_FILE_SHARED_PREFS, Context.MODE_PRIVATE);

    




    /**
     * Private so the class is only used through its static methods.
     */
    private BeginnerSettings() {

    }
    
    
    /**
     * Shown only while no one is logged in, and read from the bare key, so once cleared it stays
     * hidden for any account that logs in later.
     */
    public static boolean isShowFirstOpenApp() {
        if (isLogin()) {
            return false;
        }
        return BeginnerSettings.isShouldGuideNotDistinguishUser(FIRST_OPEN_APP);
    }
    
    
    /**
     * Hidden only for a logged-in user whose fresh flag is false; logged-out users and fresh users
     * fall through to the per-user key.
     */
    public static boolean isShowCreateRoleCreation() {
        if (isLogin() && !isFreshUser()) {
            return false;
        }
        return BeginnerSettings.isShouldGuide(CREATE_ROLE_CREATION);
    }
    
    
    public static boolean isShowCreateBasicClothing() {
        // The condition amounts to isLogin() && !isFreshUser(), the same gate as
        // isShowCreateRoleCreation, but the key is then read bare rather than per user.
        if (isLogin() && (!isLogin() || !isFreshUser())) {
            return false;
        }
        return BeginnerSettings.isShouldGuideNotDistinguishUser(CREATE_BASIC_CLOTHING);
    }
    
    
    /**
     * Shown only to a logged-in fresh user; the key is bare, so clearing it for one account clears
     * it for all accounts on the device.
     */
    public static boolean isShowCreateCouture() {
        if (isLogin() && isFreshUser()) {
            return BeginnerSettings.isShouldGuideNotDistinguishUser(CREATE_COUTURE);
        }
        return false;
    }
    
    
    public static boolean isShowCreateNext() {
        // Same gate as isShowCreateBasicClothing: only logged-in users who are not fresh are
        // excluded before the bare key is read.
        if (isLogin() && (!isLogin() || !isFreshUser())) {
            return false;
        }
        return BeginnerSettings.isShouldGuideNotDistinguishUser(CREATE_NEXT);
    }
    
    
    /**
     * Requires login and the fresh flag, then reads the per-user key; the next three methods
     * follow the same pattern with their own ids.
     */
    public static boolean isShowCoutureCouponGifts() {
        if (isLogin() && isFreshUser()) {
            return BeginnerSettings.isShouldGuide(COUTURE_COUPON_GIFTS);
        }
        return false;
    }
    
    
    public static boolean isShowCoutureCouponGet() {
        if (isLogin() && isFreshUser()) {
            return BeginnerSettings.isShouldGuide(COUTURE_COUPON_GET);
        }
        return false;
    }
    
    
    public static boolean isShowCoutureCouponExchange() {
        if (isLogin() && isFreshUser()) {
            return BeginnerSettings.isShouldGuide(COUTURE_COUPON_EXCHANGE);
        }
        return false;
    }
    
    
    public static boolean isShowFirstWorks() {
        if (isLogin() && isFreshUser()) {
            return BeginnerSettings.isShouldGuide(FIRST_WORKS);
        }
        return false;
    }
    
    
    /**
     * 展示完第一作品引导提示之后调用
     */
    @SuppressLint("ApplySharedPref")
    public static void shouldShowFirstWorksTips() {
        // Stores true under the user-prefixed key that isShouldShowFirstWorksTips reads; commit
        // writes synchronously, which is why the ApplySharedPref lint is suppressed.
        String key = getKeyPrefixUserId("IS_FIRST_WORKDS");
        shared.edit().putBoolean(key, true).commit();
    }
    
    /**
     * 是否应该展示首次作品提示
     */
    private static boolean isShouldShowFirstWorksTips() {
        // Defaults to false, unlike the guide keys, so this is true only after
        // shouldShowFirstWorksTips has run for the current user id.
        String key = getKeyPrefixUserId("IS_FIRST_WORKDS");
        return shared.getBoolean(key, false);
    }
    
    
    /**
     * Per-user read with no login or fresh-user check, so it also follows the Guide.isDebug
     * override in isShouldGuide.
     */
    public static boolean shouldShowSelectTagGuide() {
        return BeginnerSettings.isShouldGuide(FIRST_SELECT_TAG);
    }
    
    
    
    @SuppressLint("ApplySharedPref")
    public static void notShouldGuide(String id) {
        // Empty or null ids return early, so nothing is written under a key made of the user
        // prefix alone.
        if(TextUtils.isEmpty(id))
            return;
        String key = getKeyPrefixUserId(id);
        // Writes false under both the bare id and the per-user key in one commit, so isShouldGuide
        // and isShouldGuideNotDistinguishUser both report false afterwards; other accounts'
        // per-user keys are untouched. Example: user id 42 clearing "HL_3" writes "HL_3" and
        // "42_HL_3".
        shared.edit().putBoolean(id, false).putBoolean(key, false).commit();
    }
    
    public static boolean isShouldGuide(String id) {
        // Guide.isDebug forces every per-user guide to show regardless of stored state; it does
        // not affect the bare-key reads.
        if (Guide.isDebug) {
            return true;
        }
        // A missing entry for this user defaults to true, so a new account sees each guide once
        // even if another account on the device already cleared it.
        String key = getKeyPrefixUserId(id);
        return shared.getBoolean(key,true);
    }
    
    
    public static boolean isShouldGuideNotDistinguishUser(String id) {
        // No debug override and no user prefix; this stays true until notShouldGuide clears the
        // bare id.
        return shared.getBoolean(id,true);
    }
    
    
    
    private static String getKeyPrefixUserId(String b) {
        // The key changes with whatever getUserId returns at call time, so switching accounts
        // switches to a separate set of per-user keys.
        return SettingsManagement.getUserId() + "_" + b;
    }
    
    
    public static boolean isLogin() {
        return SettingsManagement.isLogin();
    }
    
    
    /**
     * Registered means logged in; SettingsManagement.isLogin reads the registered flag.
     */
    public static boolean isRegistered() {
        return isLogin();
    }
    
    
    public static boolean isFreshUser() {
        // Reads the "is_fresh" boolean from the user settings held by SettingsManagement; several
        // gates above hide guides when it is false.
        return SettingsManagement.user().getBoolean("is_fresh");
    }
    
    
    
    public static boolean isShowChannelColumnMovieNew() {
        // Reads the bare key directly, matching the bare write that notShouldGuide makes when
        // called from notShowChannelColumnMovieNew.
        return shared.getBoolean(CHANNEL_COLUMN_MOVIE_NEW, true);
    }
    
    
    public static void notShowChannelColumnMovieNew() {
        notShouldGuide(CHANNEL_COLUMN_MOVIE_NEW);
    }

    /**
     * Per-user guides; each id is the one its guide page reports and its caller clears with
     * notShouldGuide.
     */
    public static boolean isShowHomeChannel() {
        // These literal ids carry no login or fresh-user gate, unlike the isShow methods above;
        // when logged out, the key is still prefixed with whatever user id is current.
        return BeginnerSettings.isShouldGuide("HL_52");
    }

    public static boolean isShowHomeDrama() {
        return BeginnerSettings.isShouldGuide("HL_53");
    }

    public static boolean isShowHomeChumanCollege() {
        return BeginnerSettings.isShouldGuide("HL_28");
    }

    public static boolean isShowCreateOpusCreation() {
        return BeginnerSettings.isShouldGuide("HL_11");
    }

    public static boolean isShowCreateCellSample() {
        return BeginnerSettings.isShouldGuide("HL_12");
    }

    public static boolean isShowCreateAddCharacter() {
        return BeginnerSettings.isShouldGuide("HL_13");
    }

    public static boolean isShowCreateCharacterCreation() {
        return BeginnerSettings.isShouldGuide("HL_15");
    }

    public static boolean isShowCreateOpenCharacterList() {
        return BeginnerSettings.isShouldGuide("HL_16");
    }

    public static boolean isShowCreateCharacterAddtoCanvas() {
        return BeginnerSettings.isShouldGuide("HL_17");
    }

    public static boolean isShowCreateSelectedCharacter() {
        return BeginnerSettings.isShouldGuide("HL_18");
    }

    public static boolean isShowCreateOperationGesture() {
        // "HL_19" has the same value as CREATE_OPERATION_GESTURE, so both names refer to one
        // stored entry.
        return BeginnerSettings.isShouldGuide("HL_19");
    }

    public static boolean isShowCreateMaterialWrap() {
        return BeginnerSettings.isShouldGuide("HL_23");
    }

    public static boolean isShowCreateTalkBox() {
        return BeginnerSettings.isShouldGuide("HL_25");
    }

    public static boolean isShowCreateTalkBoxEdit() {
        return BeginnerSettings.isShouldGuide("HL_26");
    }

    public static boolean isShowCreateAddCell() {
        return BeginnerSettings.isShouldGuide("HL_27");
    }

    /**
     * Global keys, true until cleared with notShouldGuide, like isShowChannelColumnMovieNew.
     */
    public static boolean isShowMovieNew() {
        // These are bare reads with no debug override, so Guide.isDebug does not bring these
        // badges back.
        return shared.getBoolean(PENCIL_MOVIE_NEW, true);
    }

    public static boolean isShowDynamicComicNew() {
        return shared.getBoolean(PENCIL_DYNAMIC_COMIC_NEW, true);
    }
}
