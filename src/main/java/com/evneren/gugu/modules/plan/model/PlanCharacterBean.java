/*
 * Holds one character's avatar, name and id, plus a select flag. The flag is the only writable
 * field, so a list can mark picks on the same objects it shows.
 */
package com.evneren.gugu.modules.plan.model;

import java.io.Serializable;
import java.util.List;

public class PlanCharacterBean implements Serializable {

    private String role_avatar;
    private String role_name;
    private String role_id;
    private boolean select;

    public String getRole_avatar() {
        return role_avatar;
    }

    public String getRole_name() {
        return role_name;
    }

    public String getRole_id() {
        return role_id;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
