/*
 * Gson response wrapping the list of talk friends under the key "list".
 */
package com.evneren.gugu.data.model.talk;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class TalkFriendEnvelope {
    @SerializedName("list")
    public List<TalkFriend> list;
}
