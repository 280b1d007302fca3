package com.evneren.gugu.feedback;

import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Receives the conversation's full reply list after FeedBackManager sends or receives replies.
 */
public interface IFeedBackCallBack {

	public void onSendUserReply(List<Reply> list);


	public void onReceiveUserReply(List<Reply> list);
}
