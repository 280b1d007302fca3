/*
 * Wraps one SubscribeArt object under the art key.
 */
package com.evneren.gugu.data.model.subscribe;

import com.google.gson.annotations.SerializedName;

public class SubscribeInfo {
    @SerializedName("art")
    public SubscribeArt art;
}
