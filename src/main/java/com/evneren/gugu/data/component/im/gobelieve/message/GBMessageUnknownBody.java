/*
 * Fallback message body whose text is the stored content, or the unsupported-message string when
 * that content is null or empty.
 */
package com.evneren.gugu.data.component.im.gobelieve.message;

import android.text.TextUtils;

import com.evneren.gugu.data.R;
import com.evneren.lib.core.app.ResourcesUtils;

public class GBMessageUnknownBody extends GBMessageBody {
	private String content;

	@Override
	public String getContent() {
		return !TextUtils.isEmpty(content) ? content : ResourcesUtils.getString(R.string.error_no_support_msg_check);
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}
}
