/*
 * Resolves the app's server addresses from the shared settings store and refreshes that store from
 * a server configuration. Each getter reads its key from SettingsManagement.global() and returns a
 * built-in default when TPUtil.isStrEmpty reports the stored value empty, so callers always see
 * the latest stored value without any local caching. parseConfigInfo copies non-empty fields of a
 * ConfigInfo into those same keys, reads them back through the getters for trace output, and sets
 * the two static flags. It writes nothing unless the configuration's version code is exactly 63.
 */
package com.evneren.gugu.modules.config;

import android.text.TextUtils;

import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.DataLayer;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class Config {

    /**
     * Main API url.
     * @return The main API url.
     */
    public static String getUrlMain() {
        // An empty or missing api_url yields the default; once parseConfigInfo stores a non-empty
        // api, the stored value is returned instead.
        return TPUtil.isStrEmpty(SettingsManagement.global().getString("api_url"))
                ? "http://api.app.example/secure/"
                : SettingsManagement.global().getString("api_url");
    }

    /**
     * The server url for qiniu media resource.
     * @return The server url.
     */
    public static String getQiniuServerUrl() {
        return TPUtil.isStrEmpty(SettingsManagement.global().getString("qiniu_server_url"))
                ? "http://qnc.app.example/"
                : SettingsManagement.global().getString("qiniu_server_url");
    }

    /**
     * The public url for qiniu media resource.
     * @return The public url.
     */
    public static String getQiniuPublicUrl() {
        return TPUtil.isStrEmpty(SettingsManagement.global().getString("qiniu_public_url"))
                ? "http://qnp.app.example/resources/"
                : SettingsManagement.global().getString("qiniu_public_url");
    }

    /** The server url for external share. */
    public static String getShareExternal() {
        return TPUtil.isStrEmpty(SettingsManagement.global().getString("share_external"))
                ? "http://qnp.app.example/m/"
                : SettingsManagement.global().getString("share_external");
    }

    /**
     * The server url for drama.
     * @return The url.
     */
    public static String getDramaServer() {
        return TPUtil.isStrEmpty(SettingsManagement.global().getString("drama_server"))
                ? "http://qnp.app.example/m/drama/index.html"
                : SettingsManagement.global().getString("drama_server");
    }

    /**
     * The url for order server.
     * @return The url.
     */
    public static String getOrderServer() {
        return TPUtil.isStrEmpty(SettingsManagement.global().getString("order_server"))
                ? "http://ac.app.example/"
                : SettingsManagement.global().getString("order_server");
    }

    /**
     * The official page url.
     * @return The url.
     */
    public static String getOfficialPage() {
        return TPUtil.isStrEmpty(SettingsManagement.global().getString("official_url"))
                ? "http://www.app.example/"
                : SettingsManagement.global().getString("official_url");
    }

    /**
     * The export server url.
     * @return The url.
     */
    public static String getExportServer() {
        return TPUtil.isStrEmpty(SettingsManagement.global().getString("export_server"))
                ? "http://export.app.example/export/"
                : SettingsManagement.global().getString("export_server");
    }

    /**
     * Written only by parseConfigInfo and true just when force_update is 1; it starts false and
     * keeps its last value when a configuration is rejected.
     */
    public static boolean IS_FORCE_UPDATE;
    /**
     * Same rules as IS_FORCE_UPDATE, driven by the beta field.
     */
    public static boolean IS_BETA;

    /**
     * Stores the server configuration when it matches this app version.
     * @param infoInfo The server configuration.
     */
    public static void parseConfigInfo(ConfigInfo infoInfo) {
        // A null configuration or any version code other than 63 leaves every setting and both
        // flags unchanged.
        if (infoInfo != null && 63 == infoInfo.getVerison_code()) {
            /* main api */{
                if (!TextUtils.isEmpty(infoInfo.getApi())) {
                    // The value must be stored before changeBaseUrl runs, because getUrlMain reads
                    // it back from the store to produce the new base url.
                    SettingsManagement.global().put("api_url", infoInfo.getApi());
                    DataLayer.changeBaseUrl(getUrlMain());
                }
                // Traces even when no api was sent, so the log shows the effective url, which may
                // be the default.
                CreateUtils.trace(infoInfo, "parseConfig() found version " +
                        infoInfo.getVerison_code() + ", updated url api: " + getUrlMain());
            }
            /* qiniu resource server */ {
                if (!TextUtils.isEmpty(infoInfo.getQiniu_server())) {
                    SettingsManagement.global().put("qiniu_server_url", infoInfo.getQiniu_server());
                }
                CreateUtils.trace(infoInfo, "parseConfig() found version " +
                        infoInfo.getVerison_code() + ", updated url qiniu server: " + getQiniuServerUrl());
            }
            /* qiniu public resource url */ {
                if (!TextUtils.isEmpty(infoInfo.getQiniu_public())) {
                    SettingsManagement.global().put("qiniu_public_url", infoInfo.getQiniu_public());
                }
            }
            /* message queue server */ {
                if (!TextUtils.isEmpty(infoInfo.getQueue())) {
                    SettingsManagement.global().put("queue_url", infoInfo.getQueue());
                }
            }
            /* mi phone device id. */ {
                if (!TextUtils.isEmpty(infoInfo.getMiphone())) {
                    // The device id goes to Settings rather than to the SettingsManagement store
                    // used by the other fields.
                    Settings.setPhoneDevice(infoInfo.getMiphone());
                }
            }
            /* apk file real download url. */{
                if (!TPUtil.isStrEmpty(infoInfo.getDownurl())) {
                    CreateUtils.trace(infoInfo, "parseConfig() found downurl " + infoInfo.getDownurl());
                    // Both branches switch KEY_UPDATE_DIALOG_ON_OFF on; without a download url,
                    // UPDATE_URL is overwritten with an empty string so an address from an earlier
                    // configuration does not remain.
                    SettingsManagement.global().put("UPDATE_URL", infoInfo.getDownurl());
                    SettingsManagement.global().put("KEY_UPDATE_DIALOG_ON_OFF", true);
                } else {
                    SettingsManagement.global().put("UPDATE_URL", "");
                    SettingsManagement.global().put("KEY_UPDATE_DIALOG_ON_OFF", true);
                }
            }
            /* IS_FORCE_UPDATE flag */{
                // Only exactly 1 counts: 0, 2 or any other value gives false.
                IS_FORCE_UPDATE = infoInfo.getForce_update() == 1;
            }
            /* IS_BETA flag */{
                IS_BETA = infoInfo.getBeta() == 1;
            }
            /* external share url. */{
                if (!TPUtil.isStrEmpty(infoInfo.getShare_external())) {
                    CreateUtils.trace(infoInfo, "parseConfig() found share_external " + infoInfo.getShare_external());
                    SettingsManagement.global().put("share_external", infoInfo.getShare_external());
                }
                CreateUtils.trace(infoInfo, "parseConfig() Constants.SHARE_EXTERNAL === " + getShareExternal());
            }
            /* android package suffix */ {
                // Stored without an emptiness check; getAndroidSuffix turns null into an empty
                // string, so this key receives an empty string rather than null.
                SettingsManagement.global().put("android_suffix", infoInfo.getAndroidSuffix());
            }
            /* drama url */ {
                // An empty drama_url never clears a stored one, so an earlier value keeps taking
                // precedence over the default; the same holds for the other url fields.
                if (!TextUtils.isEmpty(infoInfo.getDrama_url())) {
                    SettingsManagement.global().put("drama_server", infoInfo.getDrama_url());
                }
                CreateUtils.trace(infoInfo, "parseConfig() found version " +
                        infoInfo.getVerison_code() + ", drama_server: " + getDramaServer());
            }
            /* instant message type. */ {
                // -1 is ConfigInfo's not-set default; in that case Settings keeps its current IM
                // type.
                if (infoInfo.getIm() != -1) {
                    Settings.setImType(infoInfo.getIm());
                    CreateUtils.trace(infoInfo, "parseConfig() found im " + infoInfo.getIm());
                }
            }
            /* order server */ {
                if (!TextUtils.isEmpty(infoInfo.getOrder_server())) {
                    SettingsManagement.global().put("order_server", infoInfo.getOrder_server());
                }
                CreateUtils.trace(infoInfo, "parseConfig() found version " +
                        infoInfo.getVerison_code() + ", order_server: " + getOrderServer());
            }
            /* official website */ {
                if (!TextUtils.isEmpty(infoInfo.getOfficial_page())) {
                    SettingsManagement.global().put("official_url", infoInfo.getOfficial_page());
                }
                CreateUtils.trace(infoInfo, "parseConfig() found version " +
                        infoInfo.getVerison_code() + ", official_page: " + getOfficialPage());
            }
            /* export server */ {
                if (!TextUtils.isEmpty(infoInfo.getExport())) {
                    SettingsManagement.global().put("export_server", infoInfo.getExport());
                }
                CreateUtils.trace(infoInfo, "parseConfig() found version " +
                        infoInfo.getVerison_code() + ", export: " + getExportServer());
            }
        }
    }
}
