/*
 * Holds the VIP center: the user's total experience, current level and the list of levels. Each
 * VipLevel gives its number, the experience it needs and a list of VipFunction privileges with
 * type, name, image and description. Both nested classes are inner classes, so a VipLevel is
 * created through a VipCenterData and a VipFunction through a VipLevel, as in level.new
 * VipFunction().
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 会员中心
 */
public class VipCenterData implements Serializable {

    private int total_exp;
    // 1-based
    private int cur_level;
    /**
     * Because cur_level is 1-based, the current entry is level_list.get(cur_level - 1) only when
     * the list runs in level order from 1; nothing here keeps that order.
     */
    private List<VipLevel> level_list;

    public int getTotal_exp() {
        return total_exp;
    }

    public void setTotal_exp(int total_exp) {
        this.total_exp = total_exp;
    }

    public int getCur_level() {
        return cur_level;
    }

    public void setCur_level(int cur_level) {
        this.cur_level = cur_level;
    }

    public List<VipLevel> getLevel_list() {
        return level_list;
    }

    public void setLevel_list(List<VipLevel> level_list) {
        this.level_list = level_list;
    }

    public class VipLevel implements Serializable {

        // 等级
        private int level;
        // 所需成长值
        private int exp;
        // 特权
        private List<VipFunction> privilege_list;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        /**
         * Needed value for this level, to be set against total_exp; for example, total_exp 250
         * against exp 200 means this level is reached.
         */
        public int getExp() {
            return exp;
        }

        public void setExp(int exp) {
            this.exp = exp;
        }

        public List<VipFunction> getPrivilege_list() {
            return privilege_list;
        }

        public void setPrivilege_list(List<VipFunction> privilege_list) {
            this.privilege_list = privilege_list;
        }

        /**
         * One privilege of a level; type -1 marks the "more" entry added on the client.
         */
        public class VipFunction implements Serializable {

            private int type;
            private String name;
            private String image;
            private String desc;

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

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }
        }
    }
}
