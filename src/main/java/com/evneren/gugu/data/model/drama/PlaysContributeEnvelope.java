/*
 * Gson fills this with the play entries listed under the list_wrapper key.
 */
package com.evneren.gugu.data.model.drama;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class PlaysContributeEnvelope {
    @SerializedName("list_wrapper")
    public List<PlaysContribute> listWrapper;
}
