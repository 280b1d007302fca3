/*
 * Pairs a serial_id with a path string; unlike MovieSerial, it is not Serializable.
 */
package com.evneren.gugu.data.model.movie;

import com.google.gson.annotations.SerializedName;

public class MovieSerialHistory {
    @SerializedName("path")
    public String path;
    @SerializedName("serial_id")
    public String serialId;
}
