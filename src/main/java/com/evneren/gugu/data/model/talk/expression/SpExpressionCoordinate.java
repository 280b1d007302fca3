/*
 * Carries one expression piece's bounds and default position as JSON strings and exposes them as
 * ints, with an extra data string passed through as is. Each int getter returns 0 for a null or
 * empty value and otherwise parses the text, and each setter stores the decimal text of the int it
 * is given.
 */
package com.evneren.gugu.data.model.talk.expression;

import android.text.TextUtils;

import java.io.Serializable;

public class SpExpressionCoordinate implements Serializable {
    private static final long serialVersionUID = 1784679537366135171L;

    /**
     * Kept as text so the JSON may send the value as a number or a string; a value such as "12.5"
     * or " 3" makes the matching getter throw NumberFormatException.
     */
    private String bound_x;
    private String bound_y;
    private String default_x;
    private String default_y;
    private String data;

    public int getBound_x() {//可视区域的宽
        if (TextUtils.isEmpty(bound_x)) {
            return 0;
        }
        return Integer.parseInt(bound_x);
    }

    public void setBound_x(int bound_x) {
        this.bound_x = String.valueOf(bound_x);
    }

    public int getBound_y() {//可视区域的高
        if (TextUtils.isEmpty(bound_y)) {
            return 0;
        }
        return Integer.parseInt(bound_y);
    }

    public void setBound_y(int bound_y) {
        this.bound_y = String.valueOf(bound_y);
    }

    public int getDefault_x() {
        if (TextUtils.isEmpty(default_x)) {
            return 0;
        }
        return Integer.parseInt(default_x);
    }

    public void setDefault_x(int default_x) {
        this.default_x = String.valueOf(default_x);
    }

    public int getDefault_y() {
        if (TextUtils.isEmpty(default_y)) {
            return 0;
        }
        return Integer.parseInt(default_y);
    }

    public void setDefault_y(int default_y) {
        this.default_y = String.valueOf(default_y);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Leaves out data, so two coordinates that differ only in data print the same.
        return "SpDiyCoordinate{" +
                "bound_x=" + bound_x +
                ", bound_y=" + bound_y +
                ", default_x=" + default_x +
                ", default_y=" + default_y +
                '}';
    }
}
