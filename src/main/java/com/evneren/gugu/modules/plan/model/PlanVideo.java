/*
 * Holds one plan video entry: its content, the author's nickname and an mtime string, all
 * read-only through getters.
 */
package com.evneren.gugu.modules.plan.model;

import java.io.Serializable;
import java.util.List;

public class PlanVideo implements Serializable {

    private String content;
    private String nickname;
    private String mtime;

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMtime() {
        return mtime;
    }
}
