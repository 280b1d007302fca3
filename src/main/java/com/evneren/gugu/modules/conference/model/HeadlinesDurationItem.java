/*
 * Serializable item with integer fields type_id, time, res_type, is_payable and res_value, plus a
 * selection flag. Accessors only store and return values, with no validation or defaults beyond
 * Java's zero and false.
 */
package com.evneren.gugu.modules.conference.model;

import java.io.Serializable;

public class HeadlinesDurationItem implements Serializable{

    private int type_id;
    private int time;
    private int res_type;
    private int is_payable;
    private int res_value;
    /**
     * Not marked transient, so the selection state is serialized together with the other fields.
     */
    private boolean isSelect;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getRes_type() {
        return res_type;
    }

    public void setRes_type(int res_type) {
        this.res_type = res_type;
    }

    public int getIs_payable() {
        return is_payable;
    }

    public void setIs_payable(int is_payable) {
        this.is_payable = is_payable;
    }

    public int getRes_value() {
        return res_value;
    }

    /**
     * The parameter name differs from the field, but the value is stored in res_value unchanged.
     */
    public void setRes_value(int gems) {
        this.res_value = gems;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
