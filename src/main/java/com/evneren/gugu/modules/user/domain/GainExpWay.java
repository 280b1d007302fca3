/*
 * Holds the ways of gaining experience as a list of GainExpWayInfo groups, each with a type, name,
 * icon id and its own list of GainExpWayData ways. GainExpWayInfo also has the content, exp and
 * day_limit_exp fields that GainExpWayData has, so one object can stand for either a group or a
 * single way, told apart by its title flag. All members only get and set fields.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 经验获取途径: groups of ways, each with its ways; GainExpWayInfo doubles as list row.
 */
public class GainExpWay implements Serializable {

    // 获取途径分类
    private List<GainExpWayInfo> list;

    public List<GainExpWayInfo> getList() {
        return list;
    }

    public void setList(List<GainExpWayInfo> list) {
        this.list = list;
    }

    /**
     * One group of ways, or one way when title is false.
     */
    public class GainExpWayInfo implements Serializable {

        // 分类
        private int type;
        // 分类名
        private String name;
        // 途径
        private List<GainExpWayData> list;
        // is a group title row
        private boolean title;
        // 分类图标
        private int imageId;
        // 途径说明
        private String content;
        // 经验
        private String exp;
        // 每日上限, 0 无上限
        private int day_limit_exp;

        /**
         * GainExpWayInfo is an inner, not static, class, so each instance needs an enclosing
         * GainExpWay, as in way.new GainExpWayInfo(); the same holds for GainExpWayData.
         */
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Holds GainExpWayData objects, not GainExpWayInfo, so a group's ways are a different type
         * from the group row itself.
         */
        public List<GainExpWayData> getList() {
            return list;
        }

        public void setList(List<GainExpWayData> list) {
            this.list = list;
        }

        public boolean isTitle() {
            return title;
        }

        public void setTitle(boolean title) {
            this.title = title;
        }

        public int getImageId() {
            return imageId;
        }

        public void setImageId(int imageId) {
            this.imageId = imageId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * exp is kept as a String, so any text in it passes through; only day_limit_exp is
         * numeric, with 0 meaning no daily limit.
         */
        public String getExp() {
            return exp;
        }

        public void setExp(String exp) {
            this.exp = exp;
        }

        public int getDay_limit_exp() {
            return day_limit_exp;
        }

        public void setDay_limit_exp(int day_limit_exp) {
            this.day_limit_exp = day_limit_exp;
        }
    }

    /**
     * One way of gaining experience.
     */
    public class GainExpWayData implements Serializable {

        // 途径说明
        private String content;
        // 经验
        private String exp;
        // 每日上限, 0 无上限
        private int day_limit_exp;

        /**
         * These three fields match the fields of the same names in GainExpWayInfo, with the same
         * meanings.
         */
        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getExp() {
            return exp;
        }

        public void setExp(String exp) {
            this.exp = exp;
        }

        public int getDay_limit_exp() {
            return day_limit_exp;
        }

        public void setDay_limit_exp(int day_limit_exp) {
            this.day_limit_exp = day_limit_exp;
        }
    }
}
