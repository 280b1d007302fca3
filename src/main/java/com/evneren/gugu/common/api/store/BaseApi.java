/*
 * Base for API clients: isSuccess unwraps a JSON status/data envelope and sends failures to error
 * hooks that close the progress dialog, and onToastLastPage detects a short final page.
 */
package com.evneren.gugu.common.api.store;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi extends API {
	public BaseApi(Context ctx) {
		super(ctx);
	}

	@Deprecated
	protected String isSuccess(String result) {
		// Stays null on a parse error or a non-OK status; a missing data object gives an empty
		// string instead.
		String data = null;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.optString("status");
			if (status.equals(STATUS_OK)) {
				data = jsonObject.optJSONObject("data") != null ? jsonObject
						.optJSONObject("data").toString()
						: "";
			} else {
				showServiceError(jsonObject.optJSONObject("message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			showDataParseError();
		}
		return data;
	}
	@Deprecated
	protected void showDataParseError() {
		// Casts the context, so it must be an Activity.
		TPUtil.stopProgressDialog((Activity) _ctx);
		CreateUtils.trace(this, "showDataParseError", TPUtil.parseResString(_ctx, R.string.data_parse_error));
		HashMap<String,String>map = new HashMap<>();
		map.put("message",_ctx.getString(R.string.data_parse_error));
		TPUtil.trackEvent("ErrorEvent",map,_ctx);
	}

	@Deprecated
	protected void showServiceError(JSONObject jsonObject) {
	}
	@Deprecated
	protected void showNetWorError() {
		TPUtil.stopProgressDialog((Activity) _ctx);
	}
	public boolean  onToastLastPage(Object object, String name, List<?> list) {
		boolean isLastPage = false;
		// True for any non-null list under 10 items, e.g. 0 or 7; a null list or one with 10 items
		// gives false.
		if ((list != null && list.size() == 0)||(list!=null && list.size() < 10)) {
			CreateUtils.trace(object,name,_ctx.getResources().getString(R.string.toast_noone));
			isLastPage = true;
		}
		return isLastPage;
	}
}
