package com.evneren.gugu.common.model.home;

import java.io.Serializable;

/**
 * A block of the featured home page: its title, category and position, and whether it has a top border.
 */
public class ChoicenessNewData implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private int category;
    private int pos_id;
    /**
     * "1" when the block has a gap above it.
     */
    private String border;

    public String getName() {
        return name;
    }

    public int getCategory() {
        return category;
    }

    public int getPos_id() {
        return pos_id;
    }

    public String getBorder() {
        return border;
    }

}
