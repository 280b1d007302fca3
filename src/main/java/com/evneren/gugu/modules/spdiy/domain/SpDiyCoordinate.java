/*
 * Holds placement values for one facing of a resource: bound and default x and y kept as Strings,
 * plus a data String. Getters convert to int on read and setters store the decimal text, so a set
 * followed by a get round-trips, e.g. setBound_x(-3) stores "-3" and getBound_x() returns -3.
 */
package com.evneren.gugu.modules.spdiy.domain;

import com.evneren.gugu.common.utils.TPUtil;

import java.io.Serializable;

public class SpDiyCoordinate implements Serializable{
    private static final long serialVersionUID = 1784679537366135171L;
    private String bound_x;
    private String bound_y;
    private String default_x;
    private String default_y;
    private String data;
    public int getBound_x() {
        // Text that TPUtil.isStrEmpty reports as empty reads as 0, as in the other three getters;
        // any other non-integer text such as "1.5" makes Integer.parseInt throw
        // NumberFormatException.
        if(TPUtil.isStrEmpty(bound_x)){
            return 0;
        }
        return Integer.parseInt(bound_x);
    }

    public void setBound_x(int bound_x) {
        this.bound_x = String.valueOf(bound_x);
    }

    public int getBound_y() {
        if(TPUtil.isStrEmpty(bound_y)){
            return 0;
        }
        return Integer.parseInt(bound_y);
    }

    public void setBound_y(int bound_y) {
        this.bound_y = String.valueOf(bound_y);
    }

    public int getDefault_x() {
        if(TPUtil.isStrEmpty(default_x)){
            return 0;
        }
        return Integer.parseInt(default_x);
    }

    public void setDefault_x(int default_x) {
        this.default_x = String.valueOf(default_x);
    }

    public int getDefault_y() {
        if(TPUtil.isStrEmpty(default_y)){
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
        // Prints the raw strings, so unset values show as null, and leaves data out.
        return "SpDiyCoordinate{" +
                "bound_x=" + bound_x +
                ", bound_y=" + bound_y +
                ", default_x=" + default_x +
                ", default_y=" + default_y +
                '}';
    }

}
