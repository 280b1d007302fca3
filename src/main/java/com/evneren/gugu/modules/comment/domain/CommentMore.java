package com.evneren.gugu.modules.comment.domain;

import java.io.Serializable;

/**
 * Serializable flag for whether more comments can be shown; it is false until setShowMore changes
 * it.
 */
public class CommentMore implements Serializable {
    private boolean showMore;

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }
}
