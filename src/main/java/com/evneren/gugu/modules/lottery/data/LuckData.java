/*
 * Holds one horoscope reading for a constellation. It has free-text fields such as cause, love,
 * health, narrate, summary and treasure, and comma-joined lists of suitable and unsuitable items.
 * It also has the matched user's avatar, id and nickname, and two integer flags. Every value is
 * set and read through plain accessors, and toString prints all fourteen fields in declaration
 * order.
 */
package com.evneren.gugu.modules.lottery.data;

/**
 * 星运数据
 */
public class LuckData {
    /**
     * cause : 如果是单身但心中有一个帅气的小哥哥，以上题心法，男女通吃，呱啦呱啦
     * constellation : 双鱼座
     * has_follow : 0
     * has_unlock : 0
     * health : 老在网上冲浪苦了自己身体。
     * love : 最近外貌和气质都有了提升，当心引来狼外婆。
     * narrate : 高歌一曲行天下，只可惜你的空间已满，为你点播的音乐会来不及滞留，容我静默无声几日，与君共赏秋县十五的月光。
     * suitable : 高歌,耍帅,刷微博
     * summary : 日子总是会一天天向前流逝。
     * treasure : 同在庙里拜佛，可和小哥哥求个天长地久。
     * unsuitable : 自摸,捉鱼
     */

    private String cause;
    private String constellation;
    /**
     * The three destine_ fields match the fields of DestinyData by name and type, but they are
     * separate fields, and nothing here converts between the two classes.
     */
    private String destine_avatar;
    private String destine_id;
    private String destine_nickname;
    /**
     * Kept as int rather than boolean; the sample above shows 0 for both, and nothing in this
     * class gives meaning to other values.
     */
    private int has_follow;
    private int has_unlock;
    private String health;
    private String love;
    private String narrate;
    /**
     * Per the sample above, suitable and unsuitable each hold several items in one string joined
     * by commas, and splitting them is left to whoever reads this object.
     */
    private String suitable;
    private String summary;
    private String treasure;
    private String unsuitable;

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getDestine_avatar() {
        return destine_avatar;
    }

    public void setDestine_avatar(String destine_avatar) {
        this.destine_avatar = destine_avatar;
    }

    public String getDestine_id() {
        return destine_id;
    }

    public void setDestine_id(String destine_id) {
        this.destine_id = destine_id;
    }

    public String getDestine_nickname() {
        return destine_nickname;
    }

    public void setDestine_nickname(String destine_nickname) {
        this.destine_nickname = destine_nickname;
    }

    public int getHas_follow() {
        return has_follow;
    }

    public void setHas_follow(int has_follow) {
        this.has_follow = has_follow;
    }

    public int getHas_unlock() {
        return has_unlock;
    }

    public void setHas_unlock(int has_unlock) {
        this.has_unlock = has_unlock;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getLove() {
        return love;
    }

    public void setLove(String love) {
        this.love = love;
    }

    public String getNarrate() {
        return narrate;
    }

    public void setNarrate(String narrate) {
        this.narrate = narrate;
    }

    public String getSuitable() {
        return suitable;
    }

    public void setSuitable(String suitable) {
        this.suitable = suitable;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTreasure() {
        return treasure;
    }

    public void setTreasure(String treasure) {
        this.treasure = treasure;
    }

    public String getUnsuitable() {
        return unsuitable;
    }

    public void setUnsuitable(String unsuitable) {
        this.unsuitable = unsuitable;
    }

    @Override
    public String toString() {
        // Wraps every string field in single quotes and prints the two ints bare, so a null string
        // shows as 'null' inside quotes rather than as an empty value.
        return "LuckData{" +
                "cause='" + cause + '\'' +
                ", constellation='" + constellation + '\'' +
                ", destine_avatar='" + destine_avatar + '\'' +
                ", destine_id='" + destine_id + '\'' +
                ", destine_nickname='" + destine_nickname + '\'' +
                ", has_follow=" + has_follow +
                ", has_unlock=" + has_unlock +
                ", health='" + health + '\'' +
                ", love='" + love + '\'' +
                ", narrate='" + narrate + '\'' +
                ", suitable='" + suitable + '\'' +
                ", summary='" + summary + '\'' +
                ", treasure='" + treasure + '\'' +
                ", unsuitable='" + unsuitable + '\'' +
                '}';
    }
}
