/*
 * Plain Serializable holder for a discussion draft: the chosen video, its description text and its
 * selected tag.
 */
package com.evneren.gugu.module.school.discussion.publish;

import com.evneren.gugu.data.model.school.LocalVideoInfo;
import com.evneren.gugu.data.model.tag.Tag;

import java.io.Serializable;

public class DiscussionModel implements Serializable {
    public LocalVideoInfo videoInfo;
    public String description;
    public Tag tag;
}
