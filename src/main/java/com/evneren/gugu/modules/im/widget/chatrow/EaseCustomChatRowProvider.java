package com.evneren.gugu.modules.im.widget.chatrow;

import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

/**
 * Supplies custom chat rows to a BaseAdapter. The type count lets the adapter reserve view types
 * for these rows.
 */
public interface EaseCustomChatRowProvider {
	/**
	 * 当前message的viewtype
	 * @param message	ChatMessage
	 * @return		int
	 */
	public int getCustomChatRowType(EMMessage message);
	
	/**
	 * chatrow的type总数
	 */
	public int getCustomChatRowTypeCount();
	
	/**
	 * 获取展现的View
	 * @param message
	 * @param position
	 * @param adapter
	 * @return
	 */
	public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
