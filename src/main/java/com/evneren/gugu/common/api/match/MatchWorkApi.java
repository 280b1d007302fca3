/*
 * Fetches the works of one match in pages of ten and reports each page to an
 * IMatchWorkApiCallBack. matchWork resets the shared param map to page 1 and sends a GET request,
 * and loadMoreData advances the page in the same map and sends again. Each response is routed by
 * the page captured when it was sent: page 1 goes to the refresh callback and later pages go to
 * the load-more callback. A non-OK status or a network failure steps the page back through
 * pageBack, so the next load-more asks for the same page again.
 */
package com.evneren.gugu.common.api.match;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.match.domain.GroupList;
import com.evneren.gugu.modules.match.domain.MatchWorkData;

import java.util.HashMap;
import java.util.List;

public class MatchWorkApi extends API {

	private IMatchWorkApiCallBack mCallback;
	/**
	 * Shared by matchWork, loadMoreData and the response handlers, so it always holds the query of
	 * the most recent request.
	 */
	private HashMap<String, String> param = new HashMap<String, String>();
	/**
	 * Passed to Request.constructApi to form the request URL.
	 */
	private static final String MATCH_MORK = "?m=Api&c=Match&a=match_work";

	/**
	 * Succeed is called for page 1 and LoadMore for any later page. NetWorkError is called when
	 * the request fails, and ServiceError when parsing or handling the response throws. A non-OK
	 * status reaches none of these directly and goes to parseError.
	 */
	public interface IMatchWorkApiCallBack {
		public void onMatchWorkApiSucceed(List<GroupList> groupLists);

		public void onMatchWorkApiNetWorkError();

		public void onMatchWorkApiServiceError();

		// 加载更多
		public void onMatchWorkApiLoadMore(List<GroupList> groupLists);

	}

	public MatchWorkApi(Context context, IMatchWorkApiCallBack callBack) {
		super(context);
		this.mCallback = callBack;
	}

	/**
	 * 获取作品信息
	 * 
	 * @param match_id
	 */
	public HttpHandler matchWork(int match_id) {
		// Clearing drops any page left by earlier load-mores, so every matchWork call restarts at
		// page 1.
		param.clear();
		param.put("match_id", String.valueOf(match_id));
		param.put("pagesize", String.valueOf(10));
		param.put("page", String.valueOf(1));

		HttpHandler matchWorkHttpHandler = getHttpHandler(param, mCallback);
		return matchWorkHttpHandler;
	}

	/**
	 * 加载更多
	 */
	public HttpHandler loadMoreData() {
		// Works on the map that matchWork filled, so matchWork must run first. The response is
		// routed by the page value the map held when the request was sent.
		pageAdd(param);
		HttpHandler loadMoreHttpHandler = getHttpHandler(param, mCallback);
		return loadMoreHttpHandler;
	}

	private HttpHandler getHttpHandler(final HashMap<String, String> param,
			final IMatchWorkApiCallBack callBack) {
		HttpRequest.HttpMethod method = HttpRequest.HttpMethod.GET;
		RequestParams requestParams = getRequestParam(param, method);
		String url = Request.constructApi(MATCH_MORK);
		JsonObject json = getJsonData(param);
		// Integer.parseInt throws NumberFormatException on a missing "page" entry, so the map must
		// have been filled by matchWork first.
		final int page = Integer.parseInt(param.get("page"));
		HttpHandler matchWorkHttpHandler = _callApi(method, requestParams,
				url, json, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(MatchWorkApi.this,
								"matchWork() request success "
										+ responseInfo.result);

						// The broadcast is sent before parsing, in both the success and the
						// failure handler, so it fires whatever the outcome.
						ReceiverUtils.sendReceiver(51,
								null);
						try {
							MatchWorkData matchWorkData = JSONHelper.fromJson(
									responseInfo.result, MatchWorkData.class);
							CreateUtils.trace(this, "data = " + matchWorkData);
							// A null parse result or a status other than HTTP_STATUS_OK counts as
							// a failed page.
							if (matchWorkData != null
									&& HTTP_STATUS_OK.equals(matchWorkData
											.getStatus())) {
								if (callBack != null) {
									// page is read when the request was sent, so a later call that
									// changes the map does not change which callback this
									// response reaches.
									// Page 1 counts as a refresh; any other page counts as
									// load-more.
									if (page == 1) {
										// 刷新
										callBack.onMatchWorkApiSucceed(matchWorkData
												.getData().getGroup_list());
									} else {
										// 加载更多
										callBack.onMatchWorkApiLoadMore(matchWorkData
												.getData().getGroup_list());
									}
								}
							} else {
								// The page is rolled back before the error is parsed, so a retry
								// of load-more asks for the same page.
								pageBack(param, page);
								parseError(responseInfo, true);
							}
						} catch (Exception e) {
							// This also catches a null getData() and anything thrown by the
							// callback itself, and reports both as a service error.
							CreateUtils.trace(this,
									"matchWork() parse error "
											+ responseInfo.result);
							// 解析数据出错
							if (null != callBack) {
								callBack.onMatchWorkApiServiceError();
							}

						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						ReceiverUtils.sendReceiver(51,
								null);
						CreateUtils.trace(this, "matchWork() request fail "
								+ msg);
						pageBack(param, page);
						if (null != callBack) {
							callBack.onMatchWorkApiNetWorkError();
						}

					}

				});

		return matchWorkHttpHandler;
	}

	/**
	 * The page is lowered only if it is above 1 and the map still holds the page this response was
	 * sent with. For example, a response sent with page 3 while the map holds "3" sets it to "2".
	 * If a newer load-more has already moved the map to "4", it is left alone. Page 1 is never
	 * lowered.
	 */
	private void pageBack(HashMap<String, String> param, int page) {
		if (page > 1 && String.valueOf(page).equals(param.get("page"))) {
			param.put("page", String.valueOf(page - 1));
		}
	}
}
