/*
 * Serializable model for one storyboard direction option: an id, a title, a thumbnail, and the
 * StoryboardBean used as that direction's default resource.
 */
package com.evneren.gugu.modules.create.models;

import com.evneren.gugu.modules.create.models.bean.StoryboardBean;

import java.io.Serializable;

public class StoryboardDirection implements Serializable {
    private String direction_id;
    private String title;
    private String title_thumb;
    /**
     * The resource used for this direction by default; it is a full StoryboardBean and carries its
     * own direction_id.
     */
    private StoryboardBean storyboard_direction_default_res;

    public String getDirection_id() {
        return direction_id;
    }

    public void setDirection_id(String direction_id) {
        this.direction_id = direction_id;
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

    public StoryboardBean getStoryboard_direction_default_res() {
        return storyboard_direction_default_res;
    }

    public void setStoryboard_direction_default_res(StoryboardBean storyboard_direction_default_res) {
        this.storyboard_direction_default_res = storyboard_direction_default_res;
    }
}
