/*
 * Carries the server configuration: a version code and name, the environment, API and queue
 * addresses, upload, share and download addresses, a package suffix, a device value and a drama
 * address prefix. It is serializable but declares no serialVersionUID, so the runtime computes one
 * from the class structure.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

public class ConfigInfo implements Serializable{

    /**
     * This is an int, so it reads 0 when the source never sets it.
     */
    private int verison_code;       //服务器版本编码
    private String version;         //服务器版本名
    private String environment;     //服务器
    private String api;             //接口url
    private String queue;           //队列网址
    private String qiniu_public;                //七牛上传
    private String qiniu_server;//上传的
    private String share_external;//分享url
    private String downurl;//下载url
    private String androidSuffix;  //替换小米ＡＰＫ后缀
    private String miphone;//设备锁定手机
    private String drama_url;//戏剧url前缀

    /**
     * Returns null until it is set; callers that build addresses from this prefix must handle that
     * case.
     */
    public String getDrama_url() {
        return drama_url;
    }

    public void setDrama_url(String drama_url) {
        this.drama_url = drama_url;
    }

    public String getAndroidSuffix() {
        // This is the only getter here that turns null into an empty string, so callers can append
        // or compare the suffix without a null check. Every other getter returns null when its
        // field is unset.
        return androidSuffix==null?"":androidSuffix;
    }
    public void setAndroidSuffix(String androidSuffix) {
        this.androidSuffix = androidSuffix;
    }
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

    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    /**
     * Returns the stored value as it is, which is null when unset.
     */
    public String getMiphone() {
        return miphone;
    }

    public void setMiphone(String miphone) {
        this.miphone = miphone;
    }
}
