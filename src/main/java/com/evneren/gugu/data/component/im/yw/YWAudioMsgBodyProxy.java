/*
 * Adapter that exposes an SDK YWAudioMessageBody through the app's audio body type. Getters read
 * from the wrapped body, and the extra data and read state are written through to it.
 */
package com.evneren.gugu.data.component.im.yw;

import android.support.annotation.NonNull;

import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.evneren.gugu.data.component.im.core.message.AbsMessageAudioBody;

public class YWAudioMsgBodyProxy extends AbsMessageAudioBody {
	private YWAudioMessageBody ywAudioMessageBody;

	public YWAudioMsgBodyProxy(@NonNull YWAudioMessageBody ywAudioMessageBody) {
		this.ywAudioMessageBody = ywAudioMessageBody;
	}

	@Override
	public long getPlayTime() {
		return ywAudioMessageBody.getPlayTime();
	}

	@Override
	public void setPlayTime(long ms) {
		
	}

	@Override
	public String getExt() {
		// Extra data is stored as an Object, so whatever was set comes back through toString; null
		// stays null.
		Object extraData = ywAudioMessageBody.getExtraData();
		return extraData == null ? null : extraData.toString();
	}

	@Override
	public void setExt(String ext) {
		ywAudioMessageBody.setExtraData(ext);
	}

	@Override
	public boolean isHasRead() {
		// Any read state other than read, including init, counts as unread.
		return ywAudioMessageBody.getHasRead() == YWMessageType.ReadState.read;
	}

	@Override
	public void setNetUrl(String url) {
		
	}

	@Override
	public long getSize() {
		return ywAudioMessageBody.getFileSize();
	}

	@Override
	public void setSize(long l) {

	}

	@Override
	public String getMineType() {
		return null;
	}

	@Override
	public void setMineType(String mineType) {

	}

	@Override
	public String getNetUrl() {
		// The network address is taken from the wrapped body's content field.
		return ywAudioMessageBody.getContent();
	}

	@Override
	public void setHasRead(boolean hasRead) {
		// false maps back to init, not to any other unread state.
		ywAudioMessageBody.setHasRead(hasRead ? YWMessageType.ReadState.read : YWMessageType.ReadState.init);
	}
}
