/*
 * Gson response whose only content is the integer under "result_int".
 */
package com.evneren.gugu.data.model.talk;

import com.google.gson.annotations.SerializedName;

public class ResultIntEnvelope {
    @SerializedName("result_int")
    public int resultInt;
}
