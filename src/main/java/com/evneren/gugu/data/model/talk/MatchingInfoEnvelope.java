/*
 * Gson response for matching: a list of message strings, the matched works, and the int flag read
 * from "is_fill_up_int".
 */
package com.evneren.gugu.data.model.talk;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class MatchingInfoEnvelope {
    @SerializedName("is_fill_up_int")
    public int isFillUpInt;
    @SerializedName("messages")
    public List<String> messages;
    @SerializedName("works")
    public List<MatchWorkInfo> works;
}
