/*
 * A plain configuration record that Gson fills from JSON and that can also be saved with Java
 * serialization, since every field is a String or an int. It holds no logic beyond getters and
 * setters, and only getAndroidSuffix changes a value on the way out. Fields marked with
 * SerializedName read the given snake_case key into a camelCase field. Unmarked fields, under
 * Gson's default naming, read the key spelled exactly like the field. Keys missing from the JSON
 * keep the field's initializer, because the implicit no-arg constructor runs before Gson sets the
 * fields it finds.
 */
package com.evneren.gugu.data.model.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson can call the implicit no-arg constructor only while no other constructor is declared, and
 * that constructor is what applies the field initializers below, such as im = -1. Adding a
 * constructor with arguments and no no-arg one would stop those defaults from applying.
 */
public class ConfigInfo implements Serializable {

    /**
     * The fixed value lets older serialized copies still load after compatible field additions.
     * Changing it makes existing copies fail with InvalidClassException when they are read.
     */
    private static final long serialVersionUID = -3133810312499911115L;

    /**
     * Unannotated fields such as this one bind to a JSON key equal to the field name, so renaming
     * one of them silently changes which key is read.
     */
    private String         environment;
    private String         miphone;
    private String         api;
    private String         version;
    private String         qiniu_server;
    /**
     * An absent im key leaves -1 here rather than 0, so a reader can tell a missing value apart
     * from a value the server sent as 0.
     */
    private int            im = -1;
    private String            im_host;
    @SerializedName( "im_host_port" )
    private int            imHostPort;
    private String         file_host;
    @SerializedName( "avg_url" )
    private String         avgUrl;
    @SerializedName( "bi_server" )
    private String         biServer;
    @SerializedName( "normal_video_url" )
    private String         normalVideoUrl;
    @SerializedName( "secret_video_url" )
    private String         secretVideoUrl;
    private String         qiniu_public;
    private String         share_external;
    private String         downurl;
    /**
     * The annotation names the same key as the field, which keeps the key fixed even if the field
     * is renamed or a naming policy is set on the Gson instance.
     */
    @SerializedName( "content" )
    private String         content;
    private String         download_version;
    /**
     * The JSON key is literally verison_code, spelled as the field is, so the key changes if this
     * field's spelling is changed.
     */
    private int            verison_code;
    /**
     * The explicit 0 values here and on the flags below equal Java's default for int. They only
     * make the absent-key value visible when reading the code.
     */
    private int            beta           = 0;                              // 调用api开关
    private int            force_update   = 0;                              // 是否要强制升级,0不用，1需要
    private String         order_server;

    @SerializedName( "yyb_download" )
    private String         yybDownload;
    @SerializedName( "is_filter_sexy" )
    private int            isFilterSexy = 0;
    @SerializedName( "is_filter_politician" )
    private int            isFilterPolitician = 0;
    @SerializedName( "is_movie_editor" )
    private int            isMovieEditor = 0;

    @SerializedName( "is_filter_im_sexy" )
    private int            isFilterIMSexy = 0;
    @SerializedName( "is_filter_im_politician" )
    private int            isFilterIMPolitician = 0;
    @SerializedName( "is_open_recommend" )
    private int            isOpenRecommend = 0;

    @SerializedName( "post_video_url" )
    private String         postVideoUrl;

    @SerializedName( "is_register_after_install" )
    private int     isRegisterAfterInstall = 0;
    @SerializedName( "default_agree_user_protocol" )
    private String     isDefaultAgreeUserProtocol;

    @SerializedName( "is_create_character_card_after_register" )
    private int     isCreateCharacterCardAfterRegister;
    private String         active_url_https;
    /**
     * This field is unannotated and in camelCase, so Gson expects the key activeUrl itself, while
     * active_url_https above expects a snake_case key.
     */
    private String         activeUrl;
    private String         qnc_url;
    private String vr_url;
    private String         shop_url;
    private String drama_url;
    private String         official_page;
    private String         feedback_qq;
    private String         export;
    private String         androidSuffix;//reader: android 包名后缀：比如 _google, _qq, _official
    private int            comic_reader_version;


    public int getComic_reader_version() {
        return comic_reader_version;
    }

    public void setComic_reader_version(int comic_reader_version) {
        this.comic_reader_version = comic_reader_version;
    }

    public String getActive_url_https() {
        return active_url_https;
    }

    public void setActive_url_https(String active_url_https) {
        this.active_url_https = active_url_https;
    }

    public String getActiveUrl() {
        return activeUrl;
    }

    public void setActiveUrl(String activeUrl) {
        this.activeUrl = activeUrl;
    }

    public String getQnc_url() {
        return qnc_url;
    }

    public void setQnc_url(String qnc_url) {
        this.qnc_url = qnc_url;
    }

    public String getVr_url() {
        return vr_url;
    }

    public void setVr_url(String vr_url) {
        this.vr_url = vr_url;
    }

    public String getShop_url() {
        return shop_url;
    }

    public void setShop_url(String shop_url) {
        this.shop_url = shop_url;
    }

    public String getDrama_url() {
        return drama_url;
    }

    public void setDrama_url(String drama_url) {
        this.drama_url = drama_url;
    }

    /**
     * This getter maps a null suffix to "", so callers can append it to a name without a null
     * check. For example, null gives "" and "_x" gives "_x". Every other getter returns null when
     * its key was absent.
     */
    public String getAndroidSuffix() {
        return androidSuffix == null ? "" : androidSuffix;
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

    public String getDownload_version() {
        return download_version;
    }

    public void setDownload_version(String download_version) {
        this.download_version = download_version;
    }

    public String getMiphone() {
        return miphone;
    }

    public void setMiphone(String miphone) {
        this.miphone = miphone;
    }

    /**
     * This returns -1 when the JSON had no im key. See the field initializer.
     */
    public int getIm() {
        return im;
    }

    public void setIm(int im) {
        this.im = im;
    }

    public String getIm_host() {
        return im_host;
    }

    public void setIm_host(String im_host) {
        this.im_host = im_host;
    }

    public int getImHostPort() {
        return imHostPort;
    }

    public void setImHostPort(int imHostPort) {
        this.imHostPort = imHostPort;
    }

    public String getFile_host() {
        return file_host;
    }

    public void setFile_host(String file_host) {
        this.file_host = file_host;
    }

    public int getBeta() {
        return beta;
    }

    public void setBeta(int beta) {
        this.beta = beta;
    }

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

    public String getFeedback_qq() {
        return feedback_qq;
    }

    public void setFeedback_qq(String feedback_qq) {
        this.feedback_qq = feedback_qq;
    }

    public String getAvgUrl() {
        return avgUrl;
    }

    public void setAvgUrl(String avgUrl) {
        this.avgUrl = avgUrl;
    }

    public String getNormalVideoUrl() {
        return normalVideoUrl;
    }

    public void setNormalVideoUrl(String normalVideoUrl) {
        this.normalVideoUrl = normalVideoUrl;
    }

    public String getSecretVideoUrl() {
        return secretVideoUrl;
    }

    public void setSecretVideoUrl(String secretVideoUrl) {
        this.secretVideoUrl = secretVideoUrl;
    }

    public String getYybDownload() {
        return yybDownload;
    }

    public void setYybDownload(String yybDownload) {
        this.yybDownload = yybDownload;
    }

    public int getIsFilterSexy() {
        return isFilterSexy;
    }

    public void setIsFilterSexy(int isFilterSexy) {
        this.isFilterSexy = isFilterSexy;
    }

    public int getIsFilterPolitician() {
        return isFilterPolitician;
    }

    public void setIsFilterPolitician(int isFilterPolitician) {
        this.isFilterPolitician = isFilterPolitician;
    }

    public int getIsMovieEditor() {
        return isMovieEditor;
    }

    public void setIsMovieEditor(int isMovieEditor) {
        this.isMovieEditor = isMovieEditor;
    }

    public int getIsFilterIMSexy() {
        return isFilterIMSexy;
    }

    public void setIsFilterIMSexy(int isFilterIMSexy) {
        this.isFilterIMSexy = isFilterIMSexy;
    }

    public int getIsFilterIMPolitician() {
        return isFilterIMPolitician;
    }

    public void setIsFilterIMPolitician(int isFilterIMPolitician) {
        this.isFilterIMPolitician = isFilterIMPolitician;
    }

    public int getIsOpenRecommend() {
        return isOpenRecommend;
    }

    public void setIsOpenRecommend(int isOpenRecommend) {
        this.isOpenRecommend = isOpenRecommend;
    }

    public String getPostVideoUrl() {
        return postVideoUrl;
    }

    public void setPostVideoUrl( String postVideoUrl ) {
        this.postVideoUrl = postVideoUrl;
    }

    public int getIsRegisterAfterInstall() {
        return isRegisterAfterInstall;
    }

    public void setIsRegisterAfterInstall( int isRegisterAfterInstall ) {
        this.isRegisterAfterInstall = isRegisterAfterInstall;
    }

    public int getIsCreateCharacterCardAfterRegister() {
        return isCreateCharacterCardAfterRegister;
    }

    public void setIsCreateCharacterCardAfterRegister( int isCreateCharacterCardAfterRegister ) {
        this.isCreateCharacterCardAfterRegister = isCreateCharacterCardAfterRegister;
    }

    public String getIsDefaultAgreeUserProtocol() {
        return isDefaultAgreeUserProtocol;
    }

    public void setIsDefaultAgreeUserProtocol( String isDefaultAgreeUserProtocol ) {
        this.isDefaultAgreeUserProtocol = isDefaultAgreeUserProtocol;
    }

    public String getBiServer() {
        return biServer;
    }

    public void setBiServer( String biServer ) {
        this.biServer = biServer;
    }

    public String getContent() {
        return content;
    }

    public void setContent( String content ) {
        this.content = content;
    }
}
