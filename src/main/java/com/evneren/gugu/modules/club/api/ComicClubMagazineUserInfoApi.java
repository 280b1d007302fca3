/*
 * Fetches a member's personal panel in the club's comic magazine for one instalment, either as a
 * first page or as further pages, and reports each outcome through
 * ComicClubMagazineUserInfoApiCallBack. Both request methods write into the one mParam map, so
 * stage id, user id and page stay on the instance between calls. initData sets page back to "1",
 * and loadMoreData advances from whatever page the last call left. A response whose status equals
 * API.HTTP_STATUS_OK goes to the matching success callback, and any other status goes to
 * parseError. A parse exception becomes a service error, and a transport failure becomes a network
 * error.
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
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.modules.club.model.ComicClubMagazineUserInfo;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;

/**
 * 部落漫画-个人面板信息
 */
public class ComicClubMagazineUserInfoApi extends BaseApi {

	/**
	 * Parameters reused across calls. page, pagesize and club_id are seeded once in the
	 * constructor, so club_id stays the value Settings held when this object was built.
	 */
	private HashMap<String, String> mParam;
	private ComicClubMagazineUserInfoApiCallBack mCallBack;
	private static final String ACTION = "?m=Api&c=Magazine&a=magazine_user_info";

	public ComicClubMagazineUserInfoApi(Context context, ComicClubMagazineUserInfoApiCallBack callback) {
		super(context);
		mCallBack = callback;
		mParam = new HashMap<>();
		mParam.put("page", "1");
		mParam.put("pagesize", "10");
		mParam.put("club_id", Settings.getComicClubId());
	}

	/**
	 * 初始化数据
	 * @param stageId 期数id
	 * @param user_id 用户id
	 * @return http
	 */
	public HttpHandler initData(int stageId, String user_id) {
		// An id of -1 is sent as 0. Any other value, including other negatives, goes out
		// unchanged.
		if (stageId == -1) stageId = 0;
		mParam.put("instalments_id", String.valueOf(stageId));
		mParam.put("user_id", user_id);
		// Resetting to page 1 here means a later loadMoreData continues from page 1 rather than
		// from an earlier scroll position.
		mParam.put("page", "1");
		HttpHandler handler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET), constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CreateUtils.trace(this, "initData() request success " + responseInfo.result);
				try {
					ComicClubMagazineUserInfo data = JSONHelper.fromJson(responseInfo.result, ComicClubMagazineUserInfo.class);
					CreateUtils.trace(this, "data = " + data);
					if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
						mCallBack.onComicClubMagazineUserInfoApiSucceed(data.getData());
					} else {
						// A non-OK status or a null parse result reaches parseError only, so no
						// method of mCallBack runs on this branch.
						parseError(responseInfo, true);
					}
				} catch (Exception e) {
					CreateUtils.trace(this, "initData() parser error " + responseInfo.result);
					// The success callback also runs inside the try, so an exception thrown by it
					// lands here too and is reported as a service error.
					mCallBack.onComicClubMagazineUserInfoApiServiceError();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				CreateUtils.trace(this, "initData() request fail " + s);
				mCallBack.onComicClubMagazineUserInfoApiNetworkError();
			}
		});
		return handler;
	}

	/**
	 * 加载更多
	 * @param stageId 期数id
	 * @param user_id 用户id
	 * @return http
	 */
	public HttpHandler loadMoreData(int stageId, String user_id) {
		if (stageId == -1) stageId = 0;
		mParam.put("instalments_id", String.valueOf(stageId));
		mParam.put("user_id", user_id);
		// Advances the page stored in mParam before the request is sent. A failed request puts
		// the previous page back.
		final String prevPage = mParam.get("page");
		pageAdd(mParam);
		HttpHandler handler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET), constructApi(ACTION), getJsonData(mParam), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				CreateUtils.trace(this, "loadMoreData() request success " + responseInfo.result);
				try {
					ComicClubMagazineUserInfo data = JSONHelper.fromJson(responseInfo.result, ComicClubMagazineUserInfo.class);
					CreateUtils.trace(this, "data = " + data);
					if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus())) {
						mCallBack.onComicClubMagazineUserInfoApiLoadMoreSucceed(data.getData());
					} else {
						// Putting prevPage back on every failure path keeps the next loadMoreData
						// from skipping a page that never loaded.
						mParam.put("page", prevPage);
						parseError(responseInfo, true);
					}
				} catch (Exception e) {
					CreateUtils.trace(this, "loadMoreData() parser error " + responseInfo.result);
					mParam.put("page", prevPage);
					mCallBack.onComicClubMagazineUserInfoApiServiceError();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				CreateUtils.trace(this, "loadMoreData() request fail " + s);
				mParam.put("page", prevPage);
				mCallBack.onComicClubMagazineUserInfoApiNetworkError();
			}
		});
		return handler;
	}

	public interface ComicClubMagazineUserInfoApiCallBack {
		void onComicClubMagazineUserInfoApiSucceed(ComicClubMagazineUserInfo.ComicClubMagazineUserInfoData data);

		void onComicClubMagazineUserInfoApiLoadMoreSucceed(ComicClubMagazineUserInfo.ComicClubMagazineUserInfoData data);

		void onComicClubMagazineUserInfoApiServiceError();

		void onComicClubMagazineUserInfoApiNetworkError();
	}
}
