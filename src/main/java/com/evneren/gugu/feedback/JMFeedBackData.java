/*
 * Plain Serializable holder for one feedback entry's content, creation time and type, all kept as
 * strings, plus a display flag that callers set separately.
 */
package com.evneren.gugu.feedback;

import java.io.Serializable;

public class JMFeedBackData implements Serializable {
    private String content;
    private String created_at;
    private String type;
    /**
     * Not derived from created_at; it stays false until setIsShowDate is called.
     */
    private boolean showDate;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setIsShowDate(boolean isShowDate) {
        this.showDate = isShowDate;
    }

    public boolean isShowDate() {
        return showDate;
    }
}
