/*
 * Requests the current theme with method code 0 and parses the theme_info object of the response
 * into a GetThemeInfo. On success the parsed object has its theme id set to 1. Failures are only
 * traced. The constructor takes the shared download queue singleton and creates a new
 * manager-thread runnable, but it does not start that runnable.
 */
package com.evneren.gugu.modules.theme.api;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.GetThemeInfo;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.theme.manager.ThemeDownloadTaskManager;
import com.evneren.gugu.modules.theme.manager.ThemeDownloadTaskManagerThread;

public class GetThemeApi extends AbsApi {

	private static final String GET_THEME = "?m=Api&c=Theme&a=get_theme";
	/**
	 * 下载管理器
	 */
	private ThemeDownloadTaskManager mThemeDownloadTaskManager;
	/** 下载管理线程 */
	private ThemeDownloadTaskManagerThread mThemeDownloadTaskManagerThread;

	public GetThemeApi(Activity ctx) {
		super(ctx);

		mThemeDownloadTaskManager = ThemeDownloadTaskManager.getInstance();
		mThemeDownloadTaskManagerThread = new ThemeDownloadTaskManagerThread();
	}

	public void getTheme() {
		Request.build(GET_THEME).setMethod(0).sendRequest(new RequestCallback(getActivity()) {
			@Override
			protected void onSuccess(ApiResult result) {
				CreateUtils.trace(this, "getTheme() request success " + result.getStatus());
				// With Gson, the response data must be a JSON object that holds a theme_info key.
				// Otherwise getAsJsonObject throws, or the missing key yields null, and toString
				// fails inside this callback.
				GetThemeInfo mGetThemeInfo = JSONHelper.fromJson(result.getData().getAsJsonObject().get("theme_info").toString(), GetThemeInfo.class);
				mGetThemeInfo.setTheme_id(1);
			}

			@Override
			protected void onFail(Exception ex, String msg) {
				CreateUtils.trace(this, "getTheme() request fail " + msg);
			}
		});
	}
}
