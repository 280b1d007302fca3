package com.evneren.gugu.modules.welcome.domain;

/**
 * The recommended user or category of the register flow. The JSON fields are those of the
 * shared RecommendObj; this one adds the obj_* getters its pages read and the pick state.
 */
public class RecommendObj extends com.evneren.gugu.data.model.setting.recommend.RecommendObj {

    // 是否选中, not part of the response
    private boolean selected;

    public String getObj_id() {
        return id;
    }

    public int getObj_type() {
        return type;
    }

    public String getObj_img() {
        return imageUrl;
    }

    public String getObj_name() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
