/*
 * Fixed message body for tips: the type is MESSAGE_BODY_CUSTOM, ext is EXT_TIP, content is null,
 * and both setters ignore their input.
 */
package com.evneren.gugu.modules.im.chat.view.data;

import android.support.annotation.Nullable;

import com.evneren.gugu.data.component.im.core.message.IMMessageBody;

public class IMMessageTipBody implements IMMessageBody {
	/**
	 * Marker string that getExt returns on every instance.
	 */
	public static final String EXT_TIP = "chuman:tips";
	@Nullable
	@Override
	public MessageBodyType getMessageType() {
		return IMMessageBody.MessageBodyType.MESSAGE_BODY_CUSTOM;
	}

	@Nullable
	@Override
	public String getContent() {
		return null;
	}

	@Override
	public void setContent(@Nullable String content) {

	}

	@Nullable
	@Override
	public String getExt() {
		return EXT_TIP;
	}

	@Override
	public void setExt(@Nullable String ext) {

	}
}
