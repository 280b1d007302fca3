/*
 * Requests the comic club home page for a given club id and passes the result to a caller-supplied
 * IComicClubPageApiCallBack, which may be null. An OK status delivers data.getData() to the
 * success method. Any other status, or a null parse result, delivers the parsed object to the
 * service-error method and then runs parseError. Transport failures go to the network-error
 * method.
 */
package com.evneren.gugu.modules.club.api;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.club.model.ClubHomePageData;
import com.evneren.gugu.modules.club.model.ComicClubHomePageData;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

public class ComicClubPageApi extends BaseApi {

	/**
	 * Holds only club_id, which is overwritten on each call.
	 */
	private HashMap<String, String> param;
	private static final String COMIC_CLUB_PAGE = "?m=Api&c=Club&a=comic_club_page";

	public interface IComicClubPageApiCallBack {

		void onComicClubPageApiSucceed(ClubHomePageData clubHomePageData);

		void onComicClubPageApiServiceError(ComicClubHomePageData comicClubHomePageData);

		void onComicClubPageApiNetworkError();

	}

	public ComicClubPageApi(Context context) {
		super(context);
		param = new HashMap<>();
	}

	public HttpHandler comicClubPage(String curClubId, final IComicClubPageApiCallBack callBack) {
		param.put("club_id", curClubId);
		HttpHandler handler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), constructApi(COMIC_CLUB_PAGE), getJsonData(param), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CreateUtils.trace(this, "comicClubPage() request success " + responseInfo.result);
				// Set before either callback runs so the catch below never reports twice: an
				// exception thrown by a callback or by parseError after notification is only
				// traced.
				boolean notified = false;
				try {
					ComicClubHomePageData data = JSONHelper.fromJson(responseInfo.result, ComicClubHomePageData.class);
					CreateUtils.trace(this, "data = " + data);
					if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
						notified = true;
						if (callBack != null) callBack.onComicClubPageApiSucceed(data.getData());
					} else {
						notified = true;
						// data can be null here when parsing returned null, so implementations
						// must accept a null argument.
						if (callBack != null) callBack.onComicClubPageApiServiceError(data);
						parseError(responseInfo, true);
					}
				} catch (Exception e) {
					// A parse exception is traced and reported as a service error with no data,
					// unless a callback has already run.
					CreateUtils.trace(this, "comicClubPage() parser error " + responseInfo.result);
					if (!notified && callBack != null) callBack.onComicClubPageApiServiceError(null);
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				CreateUtils.trace(this, "comicClubPage() request fail " + s);
				if (callBack != null) callBack.onComicClubPageApiNetworkError();
			}
		});
		return handler;
	}
}
