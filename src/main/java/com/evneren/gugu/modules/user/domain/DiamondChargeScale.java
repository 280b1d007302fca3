/*
 * Carries the gem top-up page: a list of DiamondChargeScaleInfo tiers and the activity text. Each
 * tier pairs a gem count with its money price, item id and icon, and keeps a select flag that
 * exists only on the client. The nested class is static, so a tier can be built without a page
 * object. All fields are plain values with no checks.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 钻石充值页数据
 */
public class DiamondChargeScale implements Serializable {

    // 充值档位
    private List<DiamondChargeScaleInfo> charge_scale;
    // 活动说明
    private String activity_desc;

    /**
     * Returns the stored list itself, not a copy; it is null until setCharge_scale is called or
     * the field is filled.
     */
    public List<DiamondChargeScaleInfo> getCharge_scale() {
        return charge_scale;
    }

    public void setCharge_scale(List<DiamondChargeScaleInfo> charge_scale) {
        this.charge_scale = charge_scale;
    }

    public String getActivity_desc() {
        return activity_desc;
    }

    public void setActivity_desc(String activity_desc) {
        this.activity_desc = activity_desc;
    }

    /**
     * 钻石充值档位
     */
    public static class DiamondChargeScaleInfo implements Serializable {

        // 钻石数
        private int gems;
        // 人民币
        private int money;
        // 商品id
        private String android_item;
        // 图标
        private String url;
        // 当前选中, not part of the response
        private boolean select;

        public int getGems() {
            return gems;
        }

        public void setGems(int gems) {
            this.gems = gems;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }

        public String getAndroid_item() {
            return android_item;
        }

        public void setAndroid_item(String android_item) {
            this.android_item = android_item;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isSelect() {
            return select;
        }

        /**
         * Sets only this tier's flag; no other tier is cleared.
         */
        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
