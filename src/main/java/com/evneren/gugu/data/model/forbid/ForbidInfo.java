/*
 * Gson fills this with one forbidden word, its key and an int appended flag, each with a getter.
 * Nothing here matches text against the word.
 */
package com.evneren.gugu.data.model.forbid;

import com.google.gson.annotations.SerializedName;

public class ForbidInfo {
    @SerializedName("is_appended")
    public int isAppended;
    @SerializedName("key")
    public String key;
    @SerializedName("word")
    public String word;

    public int getIsAppended() {
        return isAppended;
    }

    public String getKey() {
        return key;
    }

    public String getWord() {
        return word;
    }
}
