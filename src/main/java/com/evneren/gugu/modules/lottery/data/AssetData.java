package com.evneren.gugu.modules.lottery.data;

import java.io.Serializable;
import java.util.List;

public class AssetData implements Serializable {

    private String coins;

    public String getCoins() {
        return coins;
    }
}
