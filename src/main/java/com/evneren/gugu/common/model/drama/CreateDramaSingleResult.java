package com.evneren.gugu.common.model.drama;

import java.io.Serializable;

/**
 * The answer to creating a single drama: its id and where to go next (1 the roles, else the editor).
 */
public class CreateDramaSingleResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String dramaId;
    private int type;

    public String getDramaId() {
        return dramaId;
    }

    public int getType() {
        return type;
    }

}
