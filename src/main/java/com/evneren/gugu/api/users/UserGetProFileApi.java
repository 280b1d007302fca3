/*
 * Requests a profile with no query parameters and delivers the parsed user object to a callback.
 * getProFile hands an anonymous RequestCallBack to the inherited _callApi. onStart and transport
 * failures go straight to the callback. A successful body is parsed into JMUserData and checked
 * with validateUserData before its user is passed on.
 */
package com.evneren.gugu.api.users;

import android.content.Context;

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
import com.evneren.gugu.json2model.JMUserData;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.JSONHelper;

public class UserGetProFileApi extends BaseApi {
	public static String USER_PROFILE="?m=Api&c=User&a=user_profile";
	public UserGetProFileApi(Context ctx) {
		super(ctx);
	}
	@Override
	public void destroy(){
		super.destroy();
	}
	/**
	 * Uses the _callApi overload that takes no JSON data argument.
	 */
	public HttpHandler getProFile(final iUserGetProFileCallback callBack){
		RequestParams params = new RequestParams();
		HttpHandler httpHandler=null;
		httpHandler= _callApi(HttpRequest.HttpMethod.GET, params, API.constructApi(USER_PROFILE),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						CreateUtils.trace(this, "getProFile() request fail "+msg);
						if(callBack!=null){
							callBack.onGetProFileFailure(msg);
						}
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onStart() {
						if(callBack!=null)
							callBack.onGetProFileIStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(this, "getProFile() request success "+response.result);
						try{
							JMUserData list_data=JSONHelper.getObject(response.result,JMUserData.class);
							// When validation fails, the code calls its own onFailure with a null
							// exception and the api_failure string. The caller then sees the same
							// onGetProFileFailure path as for a transport error.
							if(validateUserData(list_data)){
								user u = list_data.getData();
								if(callBack!=null){
									callBack.onGetProFileUserData(u);
								}else{
									// parseError runs only when there is no callback to receive
									// the user.
									parseError(response);
								}
							} else {
								this.onFailure(null, _ctx.getString(R.string.api_failure));
							}
						}catch (Exception e) {}
					}});
		return httpHandler;
	}
	public interface iUserGetProFileCallback {
		public void onGetProFileFailure(String msg);
		public void onGetProFileIStart();
		public void onGetProFileUserData(user userData);
	}
}
