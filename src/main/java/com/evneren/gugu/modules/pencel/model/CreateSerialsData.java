/*
 * Holds one series for the create page: a title image, a name and a group id, all strings with
 * getters only.
 */
package com.evneren.gugu.modules.pencel.model;

import java.io.Serializable;
import java.util.List;

public class CreateSerialsData implements Serializable {

    private String title_image;
    private String name;
    private String group_id;

    public String getTitle_image() {
        return title_image;
    }

    public String getName() {
        return name;
    }

    public String getGroup_id() {
        return group_id;
    }
}
