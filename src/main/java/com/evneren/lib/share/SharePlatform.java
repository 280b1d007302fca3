/*
 * Defines the contract each sharing platform implements: a name, login, share and logout, with
 * results reported through ShareActionCallback. Each platform instance also keeps a string map of
 * account details under the INFO_* keys, plus optional settings for a loading dialog. ShareParams
 * carries what to share and the name of the platform it targets. PlatformCreator pairs a platform
 * name with a factory that builds the platform.
 */
package com.evneren.lib.share;

import android.support.annotation.ColorRes;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public abstract class SharePlatform {

    /**
     * Values used under the INFO_SEX key.
     */
    public static final String SEX_MAN = "man";
    public static final String SEX_WOMEN = "women";
    public static final String SEX_UNKNOWN = "unknown";

    /**
     * Keys for mInfoMap; note that INFO_SRC is stored as "data_src".
     */
    public static final String INFO_UID = "uid";
    public static final String INFO_TOKEN = "token";
    public static final String INFO_NICKNAME = "nickname";
    public static final String INFO_AVATAR = "avatar";
    public static final String INFO_SEX = "sex";
    public static final String INFO_BIRTHDAY = "birthday";
    public static final String INFO_PROVINCE = "province";
    public static final String INFO_CITY = "city";
    public static final String INFO_COUNTRY = "country";
    public static final String INFO_SRC = "data_src";
    // 过期时间间隔, token在(current + expires) 秒后过期
    public static final String INFO_EXPIRES = "expires";


    /**
     * Per-instance store for the INFO_* values. Keys are free-form strings, so a misspelled key
     * silently reads back null.
     */
    private final Map<String, String> mInfoMap = new HashMap<>();
    private ShareLoadingParams mShareLoadingParams;

    public String getPlatformInfo(String key) {
        return mInfoMap.get(key);
    }

    /**
     * Putting a key again replaces its earlier value.
     */
    public void addPlatformInfo(String key, String value) {
        mInfoMap.put(key, value);
    }

    /**
     * Copies every entry of map, overwriting keys already present and keeping the others; a null
     * map throws.
     */
    public void addPlatformInfo(Map<String, String> map) {
        mInfoMap.putAll(map);
    }

    /**
     * Empties the store, after which getPlatformInfo returns null for every key.
     */
    public void clearPlatformInfo() {
        mInfoMap.clear();
    }

    public abstract String getPlatformName();
    public abstract void login(final ShareActionCallback callback);
    public abstract void share(SharePlatform.ShareParams params, ShareActionCallback callback);
    public abstract void logout();

    /**
     * Null until setShareLoadingParams is called.
     */
    public ShareLoadingParams getShareLoadingParams() {
        return mShareLoadingParams;
    }

    /**
     * 设置share loading dialog的参数
     * @param shareLoadingParams
     */
    public void setShareLoadingParams(ShareLoadingParams shareLoadingParams) {
        mShareLoadingParams = shareLoadingParams;
    }

    /**
     * 登录回调
     */
    public interface ShareActionCallback {
        /**
         * 请求成功,返回平台存储的数据
         * @param platformName
         * @param params
         */
        void onShareActionSuccess(String platformName, HashMap<String, String> params);

        /** 请求失败
         * @param platformName
         * @param errCode
         * @param extra
         */
        void onShareActionFail(String platformName, int errCode, Throwable extra);

        /**
         * 请求取消
         * @param platformName
         */
        void onShareActionCancel(String platformName);
    }


    /**
     * Base for per-platform share content. Subclasses name their target platform, while this class
     * holds an identifier and the content kind.
     */
    public static abstract class ShareParams {

        /**
         * SOURCE retention keeps this annotation out of the class files, so MIME type values are
         * checked only by lint at build time, not at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef(value = {MIME_TYPE_AUTO, MIME_TYPE_IMAGE, MIME_TYPE_LINK, MIME_TYPE_TEXT})
        public @interface MimeTypeDef {}
        public final static int MIME_TYPE_AUTO = 0;
        public final static int MIME_TYPE_TEXT = 1;
        public final static int MIME_TYPE_IMAGE = 2;
        public final static int MIME_TYPE_LINK = 3;

        /**
         * The constructor always replaces this initializer, so MIME_TYPE_AUTO applies only when it
         * is passed explicitly.
         */
        private int mMimeType = MIME_TYPE_AUTO;
        private String mShareId;
        public ShareParams(String shareId, @MimeTypeDef int mimeType) {
            mShareId = shareId;
            mMimeType = mimeType;
        }
        public String getShareId() {
            return mShareId;
        }

        public int getMimeType() {
            return mMimeType;
        }

        public abstract String getPlatformName();
    }

    /**
     * 分享Loading的参数
     */
    public static class ShareLoadingParams {
        /**
         * All fields default to off, zero or null; zero in a resource field means no resource was
         * chosen.
         */
        private boolean mShowLoading = false;
        @LayoutRes
        private int mLayoutRes = 0;
        @ColorRes
        private int mLoadingColorRes = 0;
        @ColorRes
        private int mLoadingMsgColor = 0;
        private String mLoadingMsg;

        public boolean isShowLoading() {
            return mShowLoading;
        }

        public void setShowLoading(boolean showLoading) {
            mShowLoading = showLoading;
        }

        public int getLayoutRes() {
            return mLayoutRes;
        }

        /**
         * 设置loading的布局资源ID, 只有showLoading为true时 才生效
         * @param layoutRes 布局资源, R.id.v_anim_progressbar R.id.tv_anim_tip
         *                  分别对应LOADING的progressbar与msg tv
         */
        public void setLayoutRes(int layoutRes) {
            mLayoutRes = layoutRes;
        }

        @ColorRes
        public int getLoadingColorRes() {
            return mLoadingColorRes;
        }

        /**
         * 设置loading的颜色
         * 不设置, 使用默认的主题
         */
        public void setLoadingColorRes(@ColorRes int loadingColorRes) {
            mLoadingColorRes = loadingColorRes;
        }

        public String getLoadingMsg() {
            return mLoadingMsg;
        }

        /**
         * 设置Loading的提示文字
         */
        public void setLoadingMsg(String loadingMsg) {
            mLoadingMsg = loadingMsg;
        }

        @ColorRes
        public int getLoadingMsgColor() {
            return mLoadingMsgColor;
        }

        /**
         * 设置Loading提示文字的颜色
         * @param loadingMsgColor
         */
        public void setLoadingMsgColor(@ColorRes int loadingMsgColor) {
            mLoadingMsgColor = loadingMsgColor;
        }
    }


    /**
     * Pairs a platform name with a factory, so SharePlatform instances can be built on demand by
     * name.
     */
    public interface PlatformCreator {
        /**
         * 获得注册的平台标识
         * @return
         */
        String getPlatformName();

        /**
         * 创建一个Platform对象
         * @return
         */
        SharePlatform createPlatform();
    }
}
