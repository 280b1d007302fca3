/*
 * Serializable reward entry pairing a resource type, compared against TYPE_DIAMOND or TYPE_GOLD,
 * with an amount. For example, res_type 2 with res_value 200 means 200 gold.
 */
package com.evneren.gugu.common.model;

import java.io.Serializable;

public class Award implements Serializable{
    /**钻石*/
    public static final int TYPE_DIAMOND = 1;
    /**金币*/
    public static final int TYPE_GOLD = 2;

    /**
     * res_type : 2
     * res_value : 200
     */

    private int res_type;
    private int res_value;

    public int getRes_type() {
        return res_type;
    }

    public void setRes_type(int res_type) {
        this.res_type = res_type;
    }

    public int getRes_value() {
        return res_value;
    }

    public void setRes_value(int res_value) {
        this.res_value = res_value;
    }
}
