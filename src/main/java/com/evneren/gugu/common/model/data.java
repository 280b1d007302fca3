/*
 * Serializable catch-all response payload. It bundles tokens, counts, a profile, comics, comments,
 * news, followers, fans, characters, assets and alerts in one class. Counts such as comic_count
 * and fans_count are kept as strings, while download_count is an int. The assets and alerts
 * setters never store null: a null argument is replaced with a new default object, and for alerts
 * that means a list with a single default Alerts. Code that writes fields without these setters,
 * such as reflective deserialization, can still leave getAssets or getAlerts returning null.
 */
package com.evneren.gugu.common.model;

import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class data implements Serializable {
    /**
     * Fixed at 1L so that serialized instances stay readable across compatible changes.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Fully qualified because the simple name Character would resolve to java.lang.Character.
     */
    private List<com.evneren.gugu.data.model.clothing.Character> characters;
    private Asset assets;  //资产
    private List<Alerts> alerts; //系统弹框
    private String auth_token;
    private String comic_count;
    private String count;
    private String created;
    /**
     * A single Comics object, separate from the comics list declared below.
     */
    private Comics data;
    private int download_count;
    private String error_code;
    private List<UserProfile> fans;
    private String fans_count;
    private String follows_count;
    private List<UserProfile> follow_list;
    private String has_follow;
    private String install_token;
    private String item_code;
    private String method;
    private String name;
    private String package_location;
    private String price_type;
    private user profile;
    private String user_id;
    private String avatar;
    private List<comics> comics;
    private String comment_id;
    private List<comment> comments;
    private List<news> news;

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public List<Alerts> getAlerts() {
        return alerts;
    }

    public void setAlerts(List<Alerts> alerts) {
        // A null list becomes a one-element list holding a default Alerts, so index 0 can be read
        // without a size check, and the trace call logs that element's getCoins value.
        if(alerts == null){
            Alerts asset = new Alerts();
            this.alerts = new ArrayList<>();
            this.alerts.add(asset);
            CreateUtils.trace(this, "setAlerts() "+this.alerts.get(0).getCoins());
        }else{
            // A non-null list is kept as given, even when empty, so index 0 is not guaranteed on
            // this path.
            this.alerts = alerts;
        }
    }

    public Asset getAssets() {
        return assets;
    }

    public void setAssets(Asset assets) {
        // Null becomes a new Asset with every count at 0.
        if(assets == null){
            this.assets = new Asset();
        }else{
            this.assets = assets;
        }
    }

    /**
     * getInstall_token and getInstallToken return the same field, and getUser_id and getUserId do
     * the same for user_id.
     */
    public String getInstall_token() {
        return install_token;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getItem_code() {
        return item_code;
    }

    public void setItem_code(String item_code) {
        this.item_code = item_code;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getPrice_type() {
        return price_type;
    }

    public void setPrice_type(String price_type) {
        this.price_type = price_type;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public List<comics> getComics() {
        return comics;
    }

    public void setComics(List<comics> comics) {
        this.comics = comics;
    }

    public user getProfile() {
        return profile;
    }

    public void setProfile(user profile) {
        this.profile = profile;
    }

    /**
     * comments and news have no setters, so they are filled only through direct field writes.
     */
    public List<comment> getComments() {
        return comments;
    }

    public List<news> getNews() {
        return news;
    }

    public String getInstallToken() {
        return install_token;
    }

    public void setInstall_token(String install_token) {
        this.install_token = install_token;
    }

    public String getUserId() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public List<UserProfile> getFollow_list() {
        return follow_list;
    }

    public void setFollow_list(List<UserProfile> follow_list) {
        this.follow_list = follow_list;
    }

    public Comics getData() {
        return data;
    }

    public void setData(Comics data) {
        this.data = data;
    }

    public List<UserProfile> getFans() {
        return fans;
    }

    public void setFans(List<UserProfile> fans) {
        this.fans = fans;
    }

    public List<com.evneren.gugu.data.model.clothing.Character> getCharacters() {
        return characters;
    }

    public void setCharacters(List<com.evneren.gugu.data.model.clothing.Character> characters) {
        this.characters = characters;
    }

    public int getDownload_count() {
        return download_count;
    }

    public void setDownload_count(int download_count) {
        this.download_count = download_count;
    }

    public String getPackage_location() {
        return package_location;
    }

    public void setPackage_location(String package_location) {
        this.package_location = package_location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComic_count() {
        return comic_count;
    }

    public void setComic_count(String comic_count) {
        this.comic_count = comic_count;
    }

    public String getFollows_count() {
        return follows_count;
    }

    public void setFollows_count(String follows_count) {
        this.follows_count = follows_count;
    }

    public String getFans_count() {
        return fans_count;
    }

    public void setFans_count(String fans_count) {
        this.fans_count = fans_count;
    }

    public String getHas_follow() {
        return has_follow;
    }

    public void setHas_follow(String has_follow) {
        this.has_follow = has_follow;
    }
}
