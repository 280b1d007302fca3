/*
 * Read-only Serializable summary of a serialized comic: its cover image, name and group id.
 */
package com.evneren.gugu.modules.tribe.domain;

import java.io.Serializable;

public class SerializeComic implements Serializable {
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
