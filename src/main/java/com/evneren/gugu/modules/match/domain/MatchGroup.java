/*
 * Serializable record of one group with an integer id, a title image string and a name, each
 * exposed only through a getter.
 */
package com.evneren.gugu.modules.match.domain;

import java.io.Serializable;
import java.util.List;

public class MatchGroup implements Serializable {

    private int group_id;
    private String title_image;
    private String group_name;

    public int getGroup_id() {
        return group_id;
    }

    public String getTitle_image() {
        return title_image;
    }

    public String getGroup_name() {
        return group_name;
    }
}
