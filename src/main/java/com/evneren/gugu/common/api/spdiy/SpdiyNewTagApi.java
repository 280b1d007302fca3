/*
 * Sends a GET request with sex to the spdiy_new_tag action and lets the caller's
 * SingleTypeCallback handle the NewTag response.
 */
package com.evneren.gugu.common.api.spdiy;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.modules.spdiy.domain.NewTag;

public class SpdiyNewTagApi extends AbsApi {
	
	private final String SPDIY_NEW_TAG = "?m=Api&c=Spdiy&a=spdiy_new_tag";

	public SpdiyNewTagApi(Context context) {
		// The context is cast to Activity, so any other Context throws ClassCastException.
		super((Activity) context);
	}

	public void spdiyNewTag(String sex, SingleTypeCallback<NewTag> callBack){
		// No parsing is done here; the caller's callback gets the response directly.
		Request.build(SPDIY_NEW_TAG)
		.setMethod(0)
		.addUrlParams("sex", sex)
		.setRequestCallback(callBack)
		.sendRequest();
	}
}
