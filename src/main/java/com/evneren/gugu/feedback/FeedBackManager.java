/*
 * Wraps the default conversation of the Umeng FeedbackAgent. send() adds a user reply and syncs
 * with this object as the listener, and both sync callbacks hand the conversation's whole reply
 * list to the IFeedBackCallBack. The callback must be set before a sync finishes, because both
 * handlers call it directly.
 */
package com.evneren.gugu.feedback;

import android.content.Context;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

import org.json.JSONArray;

/**
 * feedback
 */
public class FeedBackManager implements SyncListener{

	private Conversation mCon;
	private IFeedBackCallBack mCallBack;

	public FeedBackManager(Context context) {
		FeedbackAgent agent = new FeedbackAgent(context);
		mCon = agent.getDefaultConversation();
	}

	public void send(String str) {
		mCon.addUserReply(str);
		sync();
	}

	private void sync() {
		mCon.sync(this);
	}

	public List<Reply> getUserReplyDataList() {
		return mCon.getReplyList();
	}

	public JSONArray getAllDataJson() {
		return mCon.toJson();
	}

	public IFeedBackCallBack getmCallBack() {
		return mCallBack;
	}

	public void setmCallBack(IFeedBackCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	public Conversation getmCon() {
		return mCon;
	}

	public void setmCon(Conversation mCon) {
		this.mCon = mCon;
	}

	@Override
	public void onReceiveDevReply(List<Reply> list) {
		// Forwards the full conversation reply list, not just the replies passed to this method.
		mCallBack.onReceiveUserReply(getUserReplyDataList());
	}

	@Override
	public void onSendUserReply(List<Reply> list) {
		mCallBack.onSendUserReply(getUserReplyDataList());
	}
}
