// Stand-in for the Umeng feedback SDK (com.umeng.fb): reaches no feedback server; the conversation is kept in memory and sync reports no replies.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
    void onReceiveDevReply(List<Reply> replies);

    void onSendUserReply(List<Reply> replies);
}
