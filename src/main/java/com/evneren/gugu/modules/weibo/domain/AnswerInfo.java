/*
 * Read-only holder for an answer's image URL, content and id; the class has getters only, so
 * nothing in it sets these fields.
 */
package com.evneren.gugu.modules.weibo.domain;

import java.io.Serializable;

public class AnswerInfo implements Serializable {
    private String img_url;
    private String content;
    private String answer_id;

    public String getImg_url() {
        return img_url;
    }

    public String getContent() {
        return content;
    }

    public String getAnswer_id() {
        return answer_id;
    }
}
