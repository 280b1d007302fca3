package com.evneren.gugu.modules.comment.domain;

import java.io.Serializable;

/**
 * Serializable holder of a level string, readable only through its getter.
 */
public class ProCommentInfo implements Serializable {
    private String level;

    public String getLevel() {
        return level;
    }
}
