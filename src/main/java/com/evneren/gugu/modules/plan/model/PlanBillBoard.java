/*
 * Holds one plan notice: a title, content, the author's nickname and an mtime string. Title and
 * content can be changed through setters, while nickname and mtime are read-only.
 */
package com.evneren.gugu.modules.plan.model;

import java.io.Serializable;
import java.util.List;

public class PlanBillBoard implements Serializable {

    private String title;
    private String content;
    private String nickname;
    private String mtime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMtime() {
        return mtime;
    }
}
