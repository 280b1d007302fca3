/*
 * Holds a club activity ranking: the current user's own club name, activity value and rank, an
 * optional banner, and the list of ranked clubs. Every rank and activity value is a String, so
 * sorting or arithmetic needs parsing first. Each ComicClubRankItem carries its data fields plus
 * two boolean flags, isBanner and isTitle, that mark the entry as a banner or a title row.
 */
package com.evneren.gugu.modules.club.model;

import java.io.Serializable;
import java.util.List;

/**
 * 部落排行
 */

public class ComicClubRank implements Serializable {

    /**
     * title 可为空
     */
    private String banner;

    private String club_name;

    /**
     * 自己部落的活跃度
     */
    private String active_value;

    /**
     * 自己部落的排名
     */
    private String active_rank;

    /**
     * Entries stay in the order received; nothing here sorts them by active_rank.
     */
    private List<ComicClubRankItem> club_list;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getClub_name() {
        return club_name;
    }

    public void setClub_name(String club_name) {
        this.club_name = club_name;
    }

    public String getActive_value() {
        return active_value;
    }

    public void setActive_value(String active_value) {
        this.active_value = active_value;
    }

    public String getActive_rank() {
        return active_rank;
    }

    public void setActive_rank(String active_rank) {
        this.active_rank = active_rank;
    }

    public List<ComicClubRankItem> getClub_list() {
        return club_list;
    }

    public void setClub_list(List<ComicClubRankItem> club_list) {
        this.club_list = club_list;
    }

    /**
     * One ranking row. Note the two setBanner overloads: setBanner(String) stores the banner
     * string, while setBanner(boolean) sets the isBanner flag, and getBanner and isBanner read
     * them back separately.
     */
    public static class ComicClubRankItem implements Serializable{

        private String club_id;

        private String logo;

        private String name;

        private String active_value;

        /**
         * Held as a String, like the parent's active_rank.
         */
        private String active_rank;

        /**
         * 是否是自己的部落  1是自己的部落 0不是
         * */
        private String is_self;

        /**
         * 榜单只有前三才会返回
         */
        private String banner;

        /**
         * 前三的banner
         */
        private boolean isBanner;

        /**
         * 标题
         */
        private boolean isTitle;

        /**
         * A separate field from name, with its own getter and setter.
         */
        private String club_name;

        public String getClub_name() {
            return club_name;
        }

        public void setClub_name(String club_name) {
            this.club_name = club_name;
        }

        /**
         * The row flags default to false and change only through their setters.
         */
        public boolean isTitle() {
            return isTitle;
        }

        public void setTitle(boolean title) {
            isTitle = title;
        }

        public boolean isBanner() {
            return isBanner;
        }

        public void setBanner(boolean banner) {
            isBanner = banner;
        }

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        /**
         * Compare as text, for example "1".equals(getIs_self()), which also gives false when the
         * value is null.
         */
        public String getIs_self() {
            return is_self;
        }

        public void setIs_self(String is_self) {
            this.is_self = is_self;
        }

        public String getActive_rank() {
            return active_rank;
        }

        public void setActive_rank(String active_rank) {
            this.active_rank = active_rank;
        }

        public String getClub_id() {
            return club_id;
        }

        public void setClub_id(String club_id) {
            this.club_id = club_id;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getActive_value() {
            return active_value;
        }

        public void setActive_value(String active_value) {
            this.active_value = active_value;
        }

    }

}
