/*
 * Fetches one page of the users a member follows and hands the list to a callback the caller
 * passes in. GetMyFollows sends page, pagesize and an optional user_id twice, as GET query
 * parameters and as a JSON object, through the inherited _callApi. The anonymous RequestCallBack
 * then routes the asynchronous result: onStart goes to onGetMyFollowsIStart, and transport errors
 * go to onGetMyFollowsFailure. A parsed response ends in either onGetMyFollowsUserList or
 * onGetMyFollowsFailure.
 */
package com.evneren.gugu.api.users;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.widget.BottomLoadView;

import java.util.List;

public class UserGetMyFollowsApi extends BaseApi{
	/**
	 * Endpoint query string, passed to API.constructApi to build the request URL.
	 */
	public static String MY_FOLLOWS="?m=Api&c=User&a=follow_list";
	private boolean isMsg = false;
	public UserGetMyFollowsApi(Context ctx) {
		super(ctx);
	}
	@Override
	public void destroy(){
		super.destroy();
	}
	/**
	 * Returns the handler that _callApi gives back, so the caller can keep it. With a null
	 * callBack the outcome is only traced. page and pagesize are sent as decimal strings, so page
	 * 2 becomes "2".
	 */
	public HttpHandler GetMyFollows(String uid,int page,int pagesize,final BottomLoadView load,final iUserGetMyFollowsCallback callBack){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", page+"");
		params.addQueryStringParameter("pagesize", pagesize+"");
		// A null uid leaves user_id out of both the query string and the JSON copy, so the two
		// always carry the same keys.
		if(uid!=null)
			params.addQueryStringParameter("user_id",uid);
		JsonObject queryData=new JsonObject();
		queryData.addProperty("page",page+"");
		queryData.addProperty("pagesize",pagesize+"");
		if(uid!=null)
			queryData.addProperty("user_id",uid);
		HttpHandler httpHandler=null;
		httpHandler= _callApi(HttpRequest.HttpMethod.GET, params, API.constructApi(MY_FOLLOWS),
				queryData,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						// The transport's msg text is forwarded unchanged to the caller.
						CreateUtils.trace(this, "GetMyFollows() request fail "+msg);
						if(callBack!=null)
							callBack.onGetMyFollowsFailure(msg);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onStart() {
						if(callBack!=null)
							callBack.onGetMyFollowsIStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(this, "GetMyFollows() request success "+response.result);
						// Any exception from parsing or from the callback is passed on to the
						// caller as a failure.
						try{
							JMCommonData list_data=JSONHelper.getObject(response.result,JMCommonData.class);
							// A null parse result or any status other than API.HTTP_STATUS_OK goes
							// to parseError(response,false) and to the failure callback.
							if(list_data!=null&&list_data.getStatus().equals(API.HTTP_STATUS_OK)){
								// If getData() returns null, the NullPointerException lands in the
								// catch below and is reported as a failure carrying the
								// exception's message.
								List<user> _list=list_data.getData().getFollow_list();
								if(_list.size()>=0){
									if(callBack!=null)
										callBack.onGetMyFollowsUserList(_list);
								} else {
									if(!isMsg){
										isMsg = true;
										CreateUtils.trace(this, "GetMyFollows",_ctx.getString(R.string.toast_noone));
									}
								}
							} else {
								// Here onGetMyFollowsFailure receives the raw response body, not a
								// parsed message.
								parseError(response,false);
								if(callBack!=null)
									callBack.onGetMyFollowsFailure(response.result);
							}
						}catch (Exception e) {
							CreateUtils.trace(this, "GetMyFollows() parse fail "+e);
							if(callBack!=null)
								callBack.onGetMyFollowsFailure(e.getMessage());
						}
					}});
		return httpHandler;
	}
	/**
	 * onGetMyFollowsIStart comes from onStart, the list from onSuccess and msg from a transport
	 * or parse failure.
	 */
	public interface iUserGetMyFollowsCallback {
		public void onGetMyFollowsFailure(String msg);
		public void onGetMyFollowsIStart();
		/**
		 * Receives the list exactly as parsed, so a response with an empty follow list arrives
		 * here as an empty list rather than as a failure.
		 */
		public void onGetMyFollowsUserList(List<user> userList);
	}
}
