/*
 * Serializable holder of two amounts, coins and gems, both kept as strings and exposed only
 * through getters.
 */
package com.evneren.gugu.modules.lottery.data;

import java.io.Serializable;
import java.util.List;

public class AssetData implements Serializable {

    private String coins;
    private String gems;

    public String getCoins() {
        return coins;
    }

    public String getGems() {
        return gems;
    }
}
