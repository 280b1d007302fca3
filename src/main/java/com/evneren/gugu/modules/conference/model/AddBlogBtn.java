/*
 * Attachment-list entry that stands for an add button, with its label text and an is_vip flag.
 */
package com.evneren.gugu.modules.conference.model;

import java.io.Serializable;

public class AddBlogBtn extends BaseAttachmentData implements Serializable {
    private int is_vip;//是否需要VIP权限
    private String text;//文案

    public AddBlogBtn() {
        super();
        // Kind 3 marks a button in the shared attachment list; AddBlogProduction uses 1.
        type = 3;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
