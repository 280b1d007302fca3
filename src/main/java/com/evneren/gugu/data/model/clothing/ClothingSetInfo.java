/*
 * Holds a list of SetAction entries and an int ticket price read from JSON.
 */
package com.evneren.gugu.data.model.clothing;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ClothingSetInfo {
    @SerializedName("actions")
    public List<SetAction> actions;
    @SerializedName("ticket_price")
    public int ticketPrice;
}
