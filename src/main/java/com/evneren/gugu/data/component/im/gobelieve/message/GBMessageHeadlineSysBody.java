package com.evneren.gugu.data.component.im.gobelieve.message;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

/**
 * A headline line shown in the chat; it is also its content.
 */
public class GBMessageHeadlineSysBody extends AbsGBMessageSysBody {
	@SerializedName("headline")
	private String headline;

	/**
	 * Fixed sys type code; it must stay distinct from the codes the other sys body classes return.
	 */
	@Override
	public int getSysType() {
		return 9;
	}

	public String getHeadline() {
		return headline;
	}

	public void setHeadline(String headline) {
		this.headline = headline;
	}

	/**
	 * A parsed headline has no description, so the headline itself is shown.
	 */
	@Override
	public String getContent() {
		if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(headline)) {
			return headline;
		}
		return super.getContent();
	}
}
