package com.evneren.gugu.modules.spdiy.domain;

import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import java.io.Serializable;
import java.util.List;

/**
 * One sp-DIY clothing package. Two new flags come with it: is_new (newly listed) and isNew
 * (not yet looked at); both are cleared when the package is opened.
 */
public class SpDiyPackage implements Serializable {

    // 装扮包id
    private String id;
    private String title;
    // 缩略图, relative to the public file host
    private String title_thumb;
    // 价格
    private String price;
    // "1" 已购买
    private String has_buy;
    // 1 新上架
    private int is_new;
    // 1 未查看
    private int isNew;
    // 动作列表
    private List<ActionList> action_list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_thumb() {
        return title_thumb;
    }

    public void setTitle_thumb(String title_thumb) {
        this.title_thumb = title_thumb;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getHas_buy() {
        return has_buy;
    }

    public void setHas_buy(String has_buy) {
        this.has_buy = has_buy;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public List<ActionList> getAction_list() {
        return action_list;
    }

    public void setAction_list(List<ActionList> action_list) {
        this.action_list = action_list;
    }

    /**
     * The thumbnail as a full address on the public file host.
     */
    public String getFullTitle_thumb() {
        return QiniuUtil.fixQiniuPublicUrl(title_thumb);
    }

    public boolean getNewTag() {
        return is_new == 1;
    }

    public boolean getisNewTag() {
        return isNew == 1;
    }

    /**
     * One action that a package's clothing comes with.
     */
    public static class ActionList implements Serializable {

        // 动作id
        private String id;
        // 缩略图
        private String title_thumb;
        // 当前选中, not part of the response
        private boolean select;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle_thumb() {
            return title_thumb;
        }

        public void setTitle_thumb(String title_thumb) {
            this.title_thumb = title_thumb;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
