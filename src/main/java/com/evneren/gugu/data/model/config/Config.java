/*
 * Supplies the app's server addresses and feature switches. Each getter reads the global
 * SettingsManagement store on every call and, for most URLs, falls back to a built-in address when
 * the stored string is empty. parseConfigInfo copies a server-sent ConfigInfo into that store, but
 * only when its version code equals the running app's, and it also pushes the API address into
 * DataLayer. clearConfig blanks or resets many of the same keys, so the next getter call sees the
 * defaults again. IS_BETA and IS_FORCE_UPDATE are held only in memory, and within this class only
 * parseConfigInfo sets them.
 */
package com.evneren.gugu.data.model.config;

import android.text.TextUtils;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.lib.core.app.AppInfo;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.data.DataLayer;

//配置（一些服务器Url）
public class Config {

    /**
     * Not persisted: it is false in each new process until a matching parseConfigInfo sees beta
     * equal to 1.
     */
    public static boolean IS_BETA;//是否是在试水版本
    /**
     * True only after a matching parseConfigInfo sees force_update equal to 1. Any other value
     * clears it.
     */
    public static boolean IS_FORCE_UPDATE;//是否强制更新

    /**
     * Most URL getters below follow this pattern: an empty stored string yields the built-in
     * address. Because clearConfig writes "", clearing restores the default rather than leaving an
     * empty URL.
     */
    public static String getUrlMain() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("api_url")) ?
                "http://api.comic-app.example/secure/" : SettingsManagement.global().getString("api_url");
    }

    public static String getQiniuServerUrl() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("qiniu_server_url")) ?
                "http://qnc.comic-app.example/" : SettingsManagement.global().getString("qiniu_server_url");
    }

    public static String getQiniuPublicUrl() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("qiniu_public_url")) ?
                "http://qnp.comic-app.example/resources/" : SettingsManagement.global().getString("qiniu_public_url");
    }

    /**
     * There is no fallback. This returns what parseConfigInfo last stored, which is "" when the
     * server offered no download URL.
     */
    public static String getUpdateUrl() {
        return SettingsManagement.global().getString("UPDATE_URL");
    }

    public static String getUpdateVersion() {
        return SettingsManagement.global().getString("UPDATE_VERSION");
    }

    /**
     * Both parseConfigInfo and clearConfig set this flag to true.
     */
    public static boolean isShowUpdateDialog() {
        return SettingsManagement.global().getBoolean("KEY_UPDATE_DIALOG_ON_OFF");
    }

    /**
     * Callers can turn the dialog off, but the next matching parseConfigInfo turns it back on,
     * whichever branch it takes.
     */
    public static void setShowUpdateDialog(boolean showUpdateDialog) {
        SettingsManagement.global().put("KEY_UPDATE_DIALOG_ON_OFF", showUpdateDialog);
    }

    /*分享相关*/
    public static String getShareExternal() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("share_external")) ?
                "http://qnp.comic-app.example/m/" :
                SettingsManagement.global().getString("share_external");
    }

    /**
     * There is no empty-string fallback. clearConfig writes a fixed image-format suffix, while
     * parseConfigInfo overwrites it with whatever the server sends, even if empty.
     */
    public static String getWebpSuffix() {
        return SettingsManagement.global().getString("android_suffix");
    }

    public static String getDreampixServer() {
        // Appends the path without adding a separator, so it relies on the share address ending in
        // a slash, as the built-in one does. It also follows any change to share_external.
        return getShareExternal() + "DreampixIsland/";
    }

    public static String getDramaServer() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("drama_server")) ?
                "http://qnp.comic-app.example/m/chumanDrama/index.html" :
                SettingsManagement.global().getString("drama_server");
    }

    public static String getOrderServer() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("order_server"))
                ? "http://ac.comic-app.example/"
                : SettingsManagement.global().getString("order_server");
    }

    public static String getOfficialPage() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("official_url")) ?
                "http://www.comic-app.example/" :
                SettingsManagement.global().getString("official_url");
    }

    public static String getExportServer() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("export_server")) ?
                "http://export.comic-app.example/export/" :
                SettingsManagement.global().getString("export_server");
    }

    public static String getShopUrl() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("key_shop_url")) ?
                "http://qnp.comic-app.example/m/chumanShop/index.html" : SettingsManagement.global().getString("key_shop_url");
    }

    public static String getFlashUrl() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("key_flash_url")) ?
                "http://qnp.comic-app.example/m/activeComic/index.html" : SettingsManagement.global().getString("key_flash_url");
    }

    /**
     * Uses a separate key from the plain flash URL. The https address must therefore be sent or
     * defaulted on its own, and clearConfig does not blank it.
     */
    public static String getFlashHttpsUrl() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("key_flash_https_url")) ?
                "https://qnp.comic-app.example/m/activeComic/index.html" : SettingsManagement.global().getString("key_flash_https_url");
    }

    public static int getLocalRead() {
        // Defaults to 1 only while the key is absent. parseConfigInfo stores the server's reader
        // version without any check, so after a matching config this returns whatever the server
        // sent.
        return SettingsManagement.global().getInt("local_comic_read", 1);
    }

    public static String getVrUrl() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("key_vr_url")) ?
                "http://qnp.comic-app.example/vr/index.html?version=1" : SettingsManagement.global().getString("key_vr_url");
    }

    public static String getFeedBackQQ() {
        return SettingsManagement.global().getString("feedback_qq", "100000000");
    }

    public static String getAvgShareUrl() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("key_avg_share_url")) ?
                "https://qnp.comic-app.example/m/chumanAVG/index.html" :
                SettingsManagement.global().getString("key_avg_share_url");
    }

    public static String getNormalVideoUrl() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("qiniu_normal_video_url")) ?
                "http://qnv.comic-app.example/" : SettingsManagement.global().getString("qiniu_normal_video_url");
    }

    public static String getSecretVideoUrl() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("qiniu_secret_video_url")) ?
                "http://qnvp.comic-app.example/" : SettingsManagement.global().getString("qiniu_secret_video_url");
    }

    public static String getPostVideoUrl() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("qiniu_post_video_url")) ?
                "http://dwbv.comic-app.example/" : SettingsManagement.global().getString("qiniu_post_video_url");
    }

    public static String getSharedAppDownloadUrl() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("qiniu_yyb_download_url")) ?
                "http://a.app.qq.com/o/simple.jsp?pkgname=com.evneren.gugu.app" : SettingsManagement.global().getString("qiniu_yyb_download_url");
    }

    /**
     * Boolean getters without a default argument rely on SettingsManagement's own result for a
     * missing key.
     */
    public static boolean getIsMovieEditor() {
        return SettingsManagement.global().getBoolean("is_movie_editor");
    }

    public static String getBiServer() {
        return StringUtils.isStrEmpty(SettingsManagement.global().getString("bi_server")) ?
                "https://userapm.comic-app.example/" : SettingsManagement.global().getString("bi_server");
    }

    public static int getIMType() {
        // The IM type, host and port defaults here are the same values clearConfig writes back, so
        // a cleared store and a fresh install agree.
        return SettingsManagement.global().getInt("im_type", 4);
    }

    public static String getIMHost() {
        return SettingsManagement.global().getString("im_server", "im.comic-app.example");
    }

    public static int getIMPort() {
        return SettingsManagement.global().getInt("im_server_port", 23000);
    }

    public static boolean isFilterSexy() {
        // Both content filters are on by default. Once a matching config arrives, parseConfigInfo
        // stores true only when the server field equals 1, so any other number turns a filter off.
        return SettingsManagement.global().getBoolean("is_filter_sexy", true);
    }

    public static boolean isFilterPolitician() {
        return SettingsManagement.global().getBoolean("is_filter_politician", true);
    }

    //在IM中 默认关闭
    public static boolean isFilterIMSexy() {
        return SettingsManagement.global().getBoolean("is_filter_im_sexy", false);
    }

    public static boolean isFilterIMPolitician() {
        return SettingsManagement.global().getBoolean("is_filter_im_politician", false);
    }

    public static boolean isUseNewRecommend() {
        // Defaults to true, but after a matching config it is true only when the server's
        // open-recommend field equals 1.
        return SettingsManagement.global().getBoolean("key_use_new_recommend", true);
    }

    public static void setUseNewRecommend(boolean isUse) {
        SettingsManagement.global().put("key_use_new_recommend", isUse);
    }

    //文件配置是否第一次进入app注册过授权验证
    public static boolean isRegisterAfterInstall() {
        return SettingsManagement.global().getBoolean("is_register_after_install");
    }

    //文件配置是否故事总监注册页面创建自己人物形象
    public static boolean isCreateCharacterCardAfterRegister() {
        return SettingsManagement.global().getBoolean("is_create_character_after_register");
    }

    public static boolean isAutoAcceptProtocol() {
        // Defaults to false. parseConfigInfo stores true only for the exact string "1".
        return SettingsManagement.global().getBoolean("auto_accept_protocol", false);
    }

    public static String contentServer() {
        // There is no default. Before a matching config stores content_server, this returns the
        // store's value for a missing key.
        return SettingsManagement.global().getString("content_server");
    }

    /**
     * A null argument, or a version code that differs from AppInfo's, does nothing at all; for
     * example, app version 120 with config version 119 skips the whole block and leaves the stored
     * settings and static flags unchanged. Inside the block, most URL fields are stored only when
     * non-empty, keeping the earlier or default address otherwise. Numeric and boolean fields are
     * always stored.
     */
    public static void parseConfigInfo(ConfigInfo configInfo) {
        if (configInfo == null) return;
        if (AppInfo.getVersionCode() == configInfo.getVerison_code()) {
            if (!TextUtils.isEmpty(configInfo.getApi())) {
                SettingsManagement.global().put("api_url", configInfo.getApi());
                // DataLayer receives the address through getUrlMain, so it matches what later
                // getter calls return. When the server sends an empty api field, DataLayer is not
                // touched.
                DataLayer.setBaseApi(getUrlMain());
            }

            // Logged after the optional write, so the line shows the resolved address, including
            // the default.
            LogUtils.i("parseConfig() found version " + configInfo.getVerison_code() + ", updated api url: " + getUrlMain());

            if (!TextUtils.isEmpty(configInfo.getQiniu_server())) {
                SettingsManagement.global().put("qiniu_server_url", configInfo.getQiniu_server());
            }
            LogUtils.i("parseConfig() found version " + configInfo.getVerison_code() + ", updated qiniu server url: " + getQiniuServerUrl());

            if (!TextUtils.isEmpty(configInfo.getQiniu_public())) {
                SettingsManagement.global().put("qiniu_public_url", configInfo.getQiniu_public());
            }
            LogUtils.i("parseConfig() found version " + configInfo.getVerison_code() + ", updated qiniu public url: " + getQiniuPublicUrl());

            // Both branches turn the update dialog back on. They differ only in recording or
            // blanking the download URL and version, so getUpdateUrl returns "" when no update is
            // offered.
            if (!StringUtils.isStrEmpty(configInfo.getDownurl())) {
                LogUtils.i("parseConfig() found downurl " + configInfo.getDownurl());
                SettingsManagement.global().put("UPDATE_URL", configInfo.getDownurl());
                SettingsManagement.global().put("UPDATE_VERSION", configInfo.getDownload_version());
                setShowUpdateDialog(true);
            } else {
                SettingsManagement.global().put("UPDATE_URL", "");
                SettingsManagement.global().put("UPDATE_VERSION", "");
                setShowUpdateDialog(true);
            }
            // Recomputed on every matching config, so a later config without the value 1 clears a
            // flag set earlier.
            IS_FORCE_UPDATE = (configInfo.getForce_update() == 1);
            IS_BETA = (configInfo.getBeta() == 1);
            if (!StringUtils.isStrEmpty(configInfo.getShare_external())) {
                SettingsManagement.global().put("share_external", configInfo.getShare_external());
            }
            LogUtils.i("parseConfig() Constants.SHARE_EXTERNAL === " + getShareExternal());

            /* 图片的后缀 */
            SettingsManagement.global().put("android_suffix", configInfo.getAndroidSuffix());

            /* 漫剧Url */
            if (!TextUtils.isEmpty(configInfo.getDrama_url())) {
                // Only a non-empty drama URL replaces the stored one. The log that follows shows
                // the resolved value.
                SettingsManagement.global().put("drama_server", configInfo.getDrama_url());
            }
            LogUtils.i("parseConfig() found version " + configInfo.getVerison_code() + ", drama_server: " + getDramaServer());

            /* 商城URL */
            if (!TextUtils.isEmpty(configInfo.getShop_url())) {
                SettingsManagement.global().put("key_shop_url", configInfo.getShop_url());
                LogUtils.i("parseConfig() found shop url " + configInfo.getShop_url());
            }

            if (!TextUtils.isEmpty(configInfo.getQnc_url())) {
                SettingsManagement.global().put("key_qnc_url", configInfo.getQnc_url());
                LogUtils.i("parseConfig() found qnc url " + configInfo.getQnc_url());
            }

            if (!TextUtils.isEmpty(configInfo.getVr_url())) {
                SettingsManagement.global().put("key_vr_url", configInfo.getVr_url());
                LogUtils.i("parseConfig() found vr url " + configInfo.getVr_url());
            }

            /* 订单相关的服务器 */
            if (!TextUtils.isEmpty(configInfo.getOrder_server())) {
                SettingsManagement.global().put("order_server", configInfo.getOrder_server());
            }
            LogUtils.i("parseConfig() found version " + configInfo.getVerison_code() + ", order_server: " + getOrderServer());

            if (!TextUtils.isEmpty(configInfo.getOfficial_page())) {
                SettingsManagement.global().put("official_url", configInfo.getOfficial_page());
            }
            LogUtils.i("parseConfig() found version " + configInfo.getVerison_code() + ", official_page: " + getOfficialPage());

            if (!TextUtils.isEmpty(configInfo.getExport())) {
                SettingsManagement.global().put("export_server", configInfo.getExport());
            }
            LogUtils.i("parseConfig() found version " + configInfo.getVerison_code() + ", export: " + getExportServer());

            if (!TextUtils.isEmpty(configInfo.getActiveUrl())) {
                SettingsManagement.global().put("key_flash_url", configInfo.getActiveUrl());
            }
            // These two log lines print the raw server values, not what the getters resolve to.
            LogUtils.i("parseConfig() found version " + configInfo.getActiveUrl());

            if (!TextUtils.isEmpty(configInfo.getActive_url_https())) {
                SettingsManagement.global().put("key_flash_https_url", configInfo.getActive_url_https());
            }
            LogUtils.i("parseConfig() found version " + configInfo.getActive_url_https());

            if (!TextUtils.isEmpty(configInfo.getFeedback_qq())) {
                SettingsManagement.global().put("feedback_qq", configInfo.getFeedback_qq());
            }

            // Written without an emptiness check, so it always replaces the default of 1 in
            // getLocalRead.
            SettingsManagement.global().put("local_comic_read", configInfo.getComic_reader_version());
            LogUtils.i("parseConfig() found read " + configInfo.getComic_reader_version());

            if (!TextUtils.isEmpty(configInfo.getAvgUrl())) {
                SettingsManagement.global().put("key_avg_share_url", configInfo.getAvgUrl());
            }
            LogUtils.i("parseConfig() found avg share url:" + configInfo.getAvgUrl());

            /* 七牛上传的普通视频 */
            if (!TextUtils.isEmpty(configInfo.getNormalVideoUrl())) {
                SettingsManagement.global().put("qiniu_normal_video_url", configInfo.getNormalVideoUrl());
            }
            LogUtils.i("parseConfig() found normal video url:" + configInfo.getNormalVideoUrl());

            /* 七牛上传的私密视频 */
            if (!TextUtils.isEmpty(configInfo.getSecretVideoUrl())) {
                SettingsManagement.global().put("qiniu_secret_video_url", configInfo.getSecretVideoUrl());
            }
            LogUtils.i("parseConfig() found secret video url:" + configInfo.getSecretVideoUrl());

            if (!TextUtils.isEmpty(configInfo.getYybDownload())) {
                SettingsManagement.global().put("qiniu_yyb_download_url", configInfo.getYybDownload());
            }
            LogUtils.i("parseConfig() found yyb url:" + configInfo.getYybDownload());

            // The IM type and port are stored whatever number the server sends, replacing the
            // defaults of 4 and 23000. Only the host keeps its previous value when the server
            // sends it empty.
            SettingsManagement.global().put("im_type", configInfo.getIm());
            LogUtils.i("parseConfig() found im type:" + configInfo.getIm());

            if (!TextUtils.isEmpty(configInfo.getIm_host())) {
                SettingsManagement.global().put("im_server", configInfo.getIm_host());
            }
            LogUtils.i("parseConfig() found im host:" + configInfo.getIm_host());

            SettingsManagement.global().put("im_server_port", configInfo.getImHostPort());
            LogUtils.i("parseConfig() found im host port:" + configInfo.getImHostPort());

            // Each switch below becomes true only when its server field equals 1. For example, a
            // field of 0 or 2 turns off the filter that is on by default.
            boolean isFilterSexy = configInfo.getIsFilterSexy() == 1;
            SettingsManagement.global().put("is_filter_sexy", isFilterSexy);
            LogUtils.i("parseConfig() found is_filter_sexy:" + isFilterSexy);

            boolean isFilterPolitician = configInfo.getIsFilterPolitician() == 1;
            SettingsManagement.global().put("is_filter_politician", isFilterPolitician);
            LogUtils.i("parseConfig() found is_filter_politician:" + isFilterPolitician);
    
            boolean isMovieEditor = configInfo.getIsMovieEditor() == 1;
            SettingsManagement.global().put("is_movie_editor", isMovieEditor);
            LogUtils.i("parseConfig() found is_movie_editor:" + isMovieEditor);

            boolean isFilterIMSexy = configInfo.getIsFilterIMSexy() == 1;
            SettingsManagement.global().put("is_filter_im_sexy", isFilterIMSexy);
            LogUtils.i("parseConfig() found is_filter_im_sexy:" + isFilterIMSexy);

            boolean isFilterIMPolitician = configInfo.getIsFilterIMPolitician() == 1;
            SettingsManagement.global().put("is_filter_im_politician", isFilterIMPolitician);
            LogUtils.i("parseConfig() found is_filter_im_politician:" + isFilterIMPolitician);

            boolean newRecommend = configInfo.getIsOpenRecommend() == 1;
            // Goes through setUseNewRecommend, so it writes the same key that isUseNewRecommend
            // reads.
            setUseNewRecommend(newRecommend);
            LogUtils.i("parseConfig() found key_use_new_recommend:" + newRecommend);

            if (!TextUtils.isEmpty(configInfo.getPostVideoUrl())) {
                SettingsManagement.global().put("qiniu_post_video_url", configInfo.getPostVideoUrl());
            }
            LogUtils.i("parseConfig() found post video url:" + configInfo.getPostVideoUrl());

            // Stored as a boolean like the switches above, but the log shows the raw server
            // number.
            SettingsManagement.global().put("is_register_after_install", configInfo.getIsRegisterAfterInstall() == 1);
            LogUtils.i("parseConfig() found is_register_after_install:" + configInfo.getIsRegisterAfterInstall());

            SettingsManagement.global().put("is_create_character_after_register", configInfo.getIsCreateCharacterCardAfterRegister() == 1);
            LogUtils.i("parseConfig() found is_create_character_after_register:" + configInfo.getIsCreateCharacterCardAfterRegister());

            // Unlike the other switches, this field is compared as a string. The null check makes
            // a missing field store false instead of throwing.
            SettingsManagement.global().put("auto_accept_protocol", configInfo.getIsDefaultAgreeUserProtocol() != null && configInfo.getIsDefaultAgreeUserProtocol().equals("1"));
            LogUtils.i("parseConfig() found auto_accept_protocol:" + configInfo.getIsDefaultAgreeUserProtocol());

            if (!TextUtils.isEmpty(configInfo.getBiServer())) {
                SettingsManagement.global().put("bi_server", configInfo.getBiServer());
            }
            LogUtils.i("parseConfig() found bi server:" + configInfo.getBiServer());

            // The content server is stored only when non-empty and is not logged.
            if (!TextUtils.isEmpty(configInfo.getContent())) {
                SettingsManagement.global().put("content_server", configInfo.getContent());
            }
        }
    }

    /**
     * Resets keys so their getters fall back to built-in defaults, since each blanked URL key
     * trips the getter's empty check. It does not reset every key that parseConfigInfo writes: the
     * filter and recommend switches, content_server, UPDATE_VERSION, export_server, official_url
     * and the https flash URL keep their values. DataLayer's base API and the static flags also
     * stay as they were until parseConfigInfo runs again.
     */
    public static void clearConfig() {
        SettingsManagement.global().put("api_url", "");
        SettingsManagement.global().put("qiniu_server_url", "");
        SettingsManagement.global().put("qiniu_public_url", "");
        SettingsManagement.global().put("share_external", "");
        SettingsManagement.global().put("drama_server", "");
        SettingsManagement.global().put("order_server", "");
        SettingsManagement.global().put("UPDATE_URL", "");
        // 默认显示更新dialog
        setShowUpdateDialog(true);
        // getWebpSuffix has no fallback of its own, so clearing writes the suffix itself instead
        // of an empty string.
        SettingsManagement.global().put("android_suffix", "?imageView2/1/format/webp");
        SettingsManagement.global().put("key_shop_url", "");
        SettingsManagement.global().put("key_qnc_url", "http://qnc.comic-app.example/");
        SettingsManagement.global().put("key_vr_url", "");

        SettingsManagement.global().put("key_flash_url", "");
        SettingsManagement.global().put("qiniu_secret_video_url", "");
        SettingsManagement.global().put("qiniu_normal_video_url", "");

        // Writes the same type, host and port that the IM getters use as defaults, so a cleared
        // store matches a fresh install.
        SettingsManagement.global().put("im_type", 4);
        SettingsManagement.global().put("im_server", "im.comic-app.example");
        SettingsManagement.global().put("im_server_port", 23000);

        SettingsManagement.global().put("qiniu_post_video_url", "");

        SettingsManagement.global().put("bi_server", "");
    }
}
