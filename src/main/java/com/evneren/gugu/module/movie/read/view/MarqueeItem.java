/*
 * Carries the two comments shown together in one marquee row; either may be null.
 */
package com.evneren.gugu.module.movie.read.view;

import com.evneren.gugu.data.model.comment.CommentData;

public class MarqueeItem {

    public CommentData item1;
    public CommentData item2;

}
