/*
 * Holds one server configuration as plain fields with getters and setters, handed to
 * Config.parseConfigInfo, which checks its version code and copies the addresses and flags into
 * settings. It is Serializable, so an instance can travel in serialized form. The int fields carry
 * defaults of im -1, beta 0 and force_update 0, so an instance that never has them set leaves the
 * IM type alone and both flags false.
 */
package com.evneren.gugu.modules.config;

import java.io.Serializable;

public class ConfigInfo implements Serializable {
    /** version code */
    private int verison_code;
    /** version name */
    private String version;
    /** environment */
    private String environment;
    /** api url */
    private String api;
    /** message queue url */
    private String queue;
    /** qiniu public url */
    private String qiniu_public;
    /** qiniu server url */
    private String qiniu_server;
    /** share url */
    private String share_external;
    /** the update apk download url */
    private String downurl;
    /** mi-phone device id. */
    private String miphone;
    /** instant message type, -1 when not set */
    private int im = -1;
    /** beta flag, 1 means beta. */
    private int beta = 0;
    /** force update flag, 1 means force update. */
    private int force_update = 0;
    /** drama url. */
    private String drama_url;
    /** android suffix */
    private String androidSuffix;
    /** order server url */
    private String order_server;
    /**
     * Official website address; Config stores it under official_url only when non-empty.
     */
    private String official_page;
    /**
     * Export server address; Config stores it under export_server only when non-empty.
     */
    private String export;
    private String mobile_version;
    private String mobile_url;
    private String mobile_hash;

    public String getDrama_url() {
        return drama_url;
    }

    public void setDrama_url(String drama_url) {
        this.drama_url = drama_url;
    }

    /**
     * Never returns null: a missing suffix reads as an empty string, which Config stores as it is.
     */
    public String getAndroidSuffix() {
        return androidSuffix == null ? "" : androidSuffix;
    }

    public void setAndroidSuffix(String androidSuffix) {
        this.androidSuffix = androidSuffix;
    }

    /**
     * Config.parseConfigInfo applies nothing unless this returns 63; the default 0 is therefore
     * rejected.
     */
    public int getVerison_code() {
        return verison_code;
    }

    public void setVerison_code(int verison_code) {
        this.verison_code = verison_code;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public String getQiniu_public() {
        return qiniu_public;
    }

    public void setQiniu_public(String qiniu_public) {
        this.qiniu_public = qiniu_public;
    }

    public String getQiniu_server() {
        return qiniu_server;
    }

    public void setQiniu_server(String qiniu_server) {
        this.qiniu_server = qiniu_server;
    }

    public String getShare_external() {
        return share_external;
    }

    public void setShare_external(String share_external) {
        this.share_external = share_external;
    }

    /**
     * When this is empty, Config writes an empty UPDATE_URL instead of keeping the earlier one.
     */
    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public String getMiphone() {
        return miphone;
    }

    public void setMiphone(String miphone) {
        this.miphone = miphone;
    }

    /**
     * Returns -1 unless setIm was called, and Config treats -1 as no IM type to apply.
     */
    public int getIm() {
        return im;
    }

    public void setIm(int im) {
        this.im = im;
    }

    /**
     * Config treats only 1 as beta; any other value, including the default 0, clears IS_BETA.
     */
    public int getBeta() {
        return beta;
    }

    public void setBeta(int beta) {
        this.beta = beta;
    }

    /**
     * Same rule as getBeta: only 1 sets IS_FORCE_UPDATE.
     */
    public int getForce_update() {
        return force_update;
    }

    public void setForce_update(int force_update) {
        this.force_update = force_update;
    }

    public String getOrder_server() {
        return order_server;
    }

    public void setOrder_server(String order_server) {
        this.order_server = order_server;
    }

    public String getOfficial_page() {
        return official_page;
    }

    public void setOfficial_page(String official_page) {
        this.official_page = official_page;
    }

    public String getExport() {
        return export;
    }

    public void setExport(String export) {
        this.export = export;
    }

    public String getMobile_version() {
        return mobile_version;
    }

    public void setMobile_version(String mobile_version) {
        this.mobile_version = mobile_version;
    }

    public String getMobile_url() {
        return mobile_url;
    }

    public void setMobile_url(String mobile_url) {
        this.mobile_url = mobile_url;
    }

    public String getMobile_hash() {
        return mobile_hash;
    }

    public void setMobile_hash(String mobile_hash) {
        this.mobile_hash = mobile_hash;
    }
}
