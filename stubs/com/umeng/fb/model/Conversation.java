// Stand-in for the Umeng feedback SDK (com.umeng.fb): reaches no feedback server; the conversation is kept in memory and sync reports no replies.
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation {
    private final List<Reply> replies = new ArrayList<>();

    public synchronized void addUserReply(String content) {
        replies.add(new Reply(content, Reply.TYPE_USER_REPLY, System.currentTimeMillis()));
    }

    public synchronized List<Reply> getReplyList() {
        return new ArrayList<>(replies);
    }

    /** Nothing is uploaded and no developer reply comes back: both lists reported are empty. */
    public void sync(SyncListener listener) {
        if (listener != null) {
            listener.onSendUserReply(Collections.<Reply>emptyList());
            listener.onReceiveDevReply(Collections.<Reply>emptyList());
        }
    }

    public synchronized JSONArray toJson() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                JSONObject object = new JSONObject();
                object.put("content", reply.content);
                object.put("type", reply.type);
                object.put("created_at", String.valueOf(reply.created_at));
                array.put(object);
            }
        } catch (JSONException ignored) {
        }
        return array;
    }
}
