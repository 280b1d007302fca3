/*
 * Carries the coin exchange page: the CoinsChargeScale tiers to pick from and the activity text
 * shown with them. Both are stored and returned as given, and null is allowed.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 金币兑换页数据
 */
public class CoinsConvertBean implements Serializable {

    // 兑换档位
    private List<CoinsChargeScale> exg_scale;
    // 活动说明
    private String activity_desc;

    public List<CoinsChargeScale> getExg_scale() {
        return exg_scale;
    }

    public void setExg_scale(List<CoinsChargeScale> exg_scale) {
        this.exg_scale = exg_scale;
    }

    public String getActivity_desc() {
        return activity_desc;
    }

    public void setActivity_desc(String activity_desc) {
        this.activity_desc = activity_desc;
    }
}
