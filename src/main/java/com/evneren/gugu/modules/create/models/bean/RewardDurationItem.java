package com.evneren.gugu.modules.create.models.bean;

import java.io.Serializable;

/**
 * One duration a reward can run for.
 */
public class RewardDurationItem implements Serializable {

    // 悬赏时长
    private int time;
    // 时长描述
    private String desc;
    // 当前选中, not part of the response
    private boolean select;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
