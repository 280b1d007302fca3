/*
 * Gson fills this with the counts of coins and diamonds received.
 */
package com.evneren.gugu.data.model.gift;

import com.google.gson.annotations.SerializedName;

public class GiftReceived {
    @SerializedName("coin_num")
    public int coinNum;
    @SerializedName("diamond_num")
    public int diamondNum;

    /**
     * True when nothing was received.
     */
    public boolean isNull() {
        // Example: 0 coins and 3 diamonds gives false; only 0 and 0 gives true.
        return coinNum == 0 && diamondNum == 0;
    }
}
