package com.evneren.gugu.modules.spdiy.domain;

import java.io.Serializable;

/**
 * The new-tag reply of the sp-DIY shop: status and, on success, the new marks per part group.
 */
public class SpDiyNewTag implements Serializable {

    // "ok" on success
    private String status;
    // 各分类的新标记
    private NewTag data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public NewTag getData() {
        return data;
    }

    public void setData(NewTag data) {
        this.data = data;
    }
}
