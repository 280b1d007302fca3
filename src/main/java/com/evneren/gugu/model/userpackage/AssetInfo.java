/*
 * Three coin amounts held as strings, each with a getter and setter. Any arithmetic on them needs
 * parsing first.
 */
package com.evneren.gugu.model.userpackage;

import java.io.Serializable;

public class AssetInfo implements Serializable{
    /**
     * 资产信息（金币）
     */

    private String my_coin;
    /**
     * The field names are used as they stand, with no annotations to rename them.
     */
    private String total_coin;
    private String surplus_coin;

    public String getMy_coin() {
        return my_coin;
    }

    public void setMy_coin(String my_coin) {
        this.my_coin = my_coin;
    }

    public String getTotal_coin() {
        return total_coin;
    }

    public void setTotal_coin(String total_coin) {
        this.total_coin = total_coin;
    }

    public String getSurplus_coin() {
        return surplus_coin;
    }

    public void setSurplus_coin(String surplus_coin) {
        this.surplus_coin = surplus_coin;
    }
}
