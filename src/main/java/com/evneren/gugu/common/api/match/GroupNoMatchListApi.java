/*
 * Loads groups page by page with the group_no_match_list request of the Comic controller and
 * delivers each group list through IGroupNoMatchListApiCallBack. Both request methods share one
 * param map holding page and pagesize, so paging state lives in the instance. groupNoMatchList
 * starts over at page 1, while groupNoMatchListMore moves the page on with pageAdd and reports
 * through a separate callback, so a caller can tell a first page from a further one. A network
 * failure on a further page restores the previous page value.
 */
package com.evneren.gugu.common.api.match;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.match.domain.GroupNoMatchList;
import com.evneren.gugu.modules.match.domain.MatchGroup;

import java.util.HashMap;
import java.util.List;

public class GroupNoMatchListApi extends API {

	private static final String GROUP_NO_MATCH_LIST = "?m=Api&c=Comic&a=group_no_match_list";
	
	/**
	 * Shared by both request methods, so page keeps its value between calls; pagesize stays at 100
	 * because nothing in this class changes it.
	 */
	private HashMap<String, String> param = new HashMap<String, String>();
	
	public GroupNoMatchListApi(Context ctx){
		super(ctx);
		param.put("page", "1");
		param.put("pagesize", "100");
	}
	
	/**
	 * Resets the page to 1, so this always requests the first page even after
	 * groupNoMatchListMore has run.
	 */
	public HttpHandler groupNoMatchList(final IGroupNoMatchListApiCallBack callBack){
		param.put("page", "1");
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), 
				Request.constructApi(GROUP_NO_MATCH_LIST), getJsonData(param), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(this, "groupNoMatchList() request success " + responseInfo.result);
						try {
							GroupNoMatchList data = JSONHelper.fromJson(responseInfo.result, GroupNoMatchList.class);
							CreateUtils.trace(this, "data = " + data);
							if (data != null && HTTP_STATUS_OK.equals(data.getStatus())) {
								if (callBack != null) {
									// If getData() returns null, this chained call throws and the
									// catch below reports a service error instead of success.
									callBack.onGroupNoMatchListApiSucceed(data.getData().getGroup_list());
								}
							} else {
								parseError(responseInfo, true);
							}
						} catch (Exception e) {
							CreateUtils.trace(this, "groupNoMatchList() parser error " + responseInfo.result);
							if (callBack != null) {
								callBack.onGroupNoMatchListApiServiceError();
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						CreateUtils.trace(this, "groupNoMatchList() request fail " + msg);
						if (callBack != null) {
							callBack.onGroupNoMatchListApiNetworkError();
						}
					}
		});
		return httpHandler;
	}
	
	public HttpHandler groupNoMatchListMore(final IGroupNoMatchListApiCallBack callBack){
		// param goes through pageAdd before the request, and the change stays in the map for every
		// later call on this instance unless the request fails.
		final String prevPage = param.get("page");
		pageAdd(param);
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(param, HttpRequest.HttpMethod.GET), 
				Request.constructApi(GROUP_NO_MATCH_LIST), getJsonData(param), new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(this, "groupNoMatchList() more request success " + responseInfo.result);
						try {
							GroupNoMatchList data = JSONHelper.fromJson(responseInfo.result, GroupNoMatchList.class);
							CreateUtils.trace(this, "data = " + data);
							if (data != null && HTTP_STATUS_OK.equals(data.getStatus())) {
								if (callBack != null) {
									callBack.onGroupNoMatchListApiMoreSucceed(data.getData().getGroup_list());
								}
							} else {
								// A non-OK status or a parse error does not restore prevPage, so
								// the advanced page stays in the map.
								parseError(responseInfo, true);
							}
						} catch (Exception e) {
							CreateUtils.trace(this, "groupNoMatchList() parser error " + responseInfo.result);
							if (callBack != null) {
								callBack.onGroupNoMatchListApiServiceError();
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						CreateUtils.trace(this, "groupNoMatchList() request fail " + msg);
						// Rolling back here means a retry after a network error requests the page
						// that just failed rather than the one after it.
						param.put("page", prevPage);
						if (callBack != null) {
							callBack.onGroupNoMatchListApiNetworkError();
						}
					}
		});
		return httpHandler;
	}


	public interface IGroupNoMatchListApiCallBack {
		
		public void onGroupNoMatchListApiSucceed(List<MatchGroup> groupList);
		
		public void onGroupNoMatchListApiMoreSucceed(List<MatchGroup> groupList);
		
		public void onGroupNoMatchListApiNetworkError();
		
		public void onGroupNoMatchListApiServiceError();
	}
	
}
