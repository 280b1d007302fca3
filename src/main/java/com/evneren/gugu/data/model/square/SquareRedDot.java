/*
 * Holds shop_unread as a string, not a number, and it is null when the key is absent.
 */
package com.evneren.gugu.data.model.square;

import com.google.gson.annotations.SerializedName;

public class SquareRedDot {
    @SerializedName("shop_unread")
    public String shop_unread;
}
