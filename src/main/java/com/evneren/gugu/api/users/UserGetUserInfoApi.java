/*
 * Loads a user's info by id and passes a callback both the whole data block and the profile user
 * inside it. A loading dialog shows while the request runs. getUserInfo falls back to the id
 * stored in Settings when uid is empty. It sends user_id as a GET query parameter and as JSON
 * through _callApi. The anonymous RequestCallBack starts the dialog in onStart and stops it in
 * onFailure and onSuccess.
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
import com.evneren.gugu.model.data;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

public class UserGetUserInfoApi extends BaseApi {

	public static String USER_INFO="?m=Api&c=User&a=user_info";
	private boolean isMsg = false;
	public UserGetUserInfoApi(Context ctx) {
		super(ctx);
	}
	@Override
	public void destroy(){
		super.destroy();
	}
	/**
	 * When TPUtil.isStrEmpty(uid) is true, Settings.getUserId() supplies the id, so a caller can
	 * pass an empty uid to ask for the stored user.
	 */
	public HttpHandler getUserInfo(String uid,final iUserGetUserInfoCallback callBack){
		if(TPUtil.isStrEmpty(uid))
			uid = Settings.getUserId();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("user_id",uid);
		JsonObject queryData=new JsonObject();
		queryData.addProperty("user_id",uid);
		HttpHandler httpHandler=null;
		httpHandler= _callApi(HttpRequest.HttpMethod.GET, params, API.constructApi(USER_INFO),
				queryData,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						CreateUtils.trace(this, "getUserInfo() request fail "+msg);
						// A failure dismisses the dialog and reports to onGetUserInfoFailure.
						TPUtil.stopProgressDialog();
						if(callBack!=null)
							callBack.onGetUserInfoFailure(msg);
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onStart() {
						// The dialog is built with _ctx, so the context given to the constructor
						// must be one that can show a dialog.
						TPUtil.startProgressDialog(_ctx.getString(R.string.loading), _ctx, false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(this, "getUserInfo() request success "+response.result);
						try{
							// Stopped before parsing, so the dialog closes even when parsing
							// throws into the catch below.
							TPUtil.stopProgressDialog();
							JMCommonData list_data=JSONHelper.getObject(response.result,JMCommonData.class);
							if(list_data!=null&&list_data.getStatus().equals(API.HTTP_STATUS_OK)){
								// When the status is OK but getData() is null, neither success
								// callback runs and no failure is reported either.
								if(list_data.getData()!=null){
									user u = list_data.getData().getProfile();
									data jmData = list_data.getData();
									if(callBack!=null){
										// onGetUserInfData receives the whole data block before
										// onGetUserInfUserData gets its profile, and callers that
										// use both see them in this order.
										callBack.onGetUserInfData(jmData);
										callBack.onGetUserInfUserData(u);
									}
								}
							} else {
								// Here the failure callback receives the raw response body.
								parseError(response,false);
								if(callBack!=null)
									callBack.onGetUserInfoFailure(response.result);
							}
						}catch (Exception e) {
							CreateUtils.trace(this, "getUserInfo() parse fail "+e.getMessage());
							if(callBack!=null)
								callBack.onGetUserInfoFailure(e.getMessage());
						}
					}});
		return httpHandler;
	}
	public interface iUserGetUserInfoCallback {
		public void onGetUserInfoFailure(String msg);
		public void onGetUserInfUserData(user userData);
		public void onGetUserInfData(data userInfoData);
	}
}
