/*
 * Requests one page of group-track notification entries for a group id and hands the parsed list
 * to an iUserGetGroupTrackCallback. GetGroupTrack packs page, pagesize and id both as query
 * parameters and as a JSON object, passes them to the inherited _callApi as a GET, and returns the
 * HttpHandler. The response callback parses the body into MyGroupTrackCategory and routes the
 * result or error back to the caller.
 */
package com.evneren.gugu.common.api.users.serials;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.json2model.user.serials.MyGroupTrackCategory;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

public class UserGetGroupTrackApi extends BaseApi {
	public static String GROUP_TRACK="?m=Api&c=Comic&a=group_track";
	
	public UserGetGroupTrackApi(Context ctx) {
		super(ctx);
	}
	
	private boolean isMsg;

	@Override
	public void destroy() {
		super.destroy();
	}
	
	public static interface iUserGetGroupTrackCallback {
		abstract void onGetGroupTrackFailure(String error_msg);
		abstract void onGetGroupTrackList(List<MyGroupTrackCategory.NotificationListData> data);
	}
	
	/**
	 * page and pagesize are sent as decimal strings, so page 2 and pagesize 20 become "2" and
	 * "20". callBack may be null, in which case results are dropped. The caller can keep the
	 * returned handler to cancel the request.
	 */
	public HttpHandler GetGroupTrack(String group,int page,int pagesize, final iUserGetGroupTrackCallback callBack) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("page", page+"");
		params.addQueryStringParameter("pagesize", pagesize+"");
		params.addQueryStringParameter("id", group);
		JsonObject queryData = new JsonObject();
		queryData.addProperty("page", page+"");
		queryData.addProperty("pagesize", pagesize+"");
		queryData.addProperty("id", group);
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params, API.constructApi(GROUP_TRACK),queryData, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				CreateUtils.trace(this, "GetGroupTrack() request fail "+ msg);
				if (callBack != null) {
					callBack.onGetGroupTrackFailure(msg);
				}
			}
			
			@Override
			public void onStart() {
				if (callBack != null) { }
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) { }
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				CreateUtils.trace(this,"GetGroupTrack() request success "+ response.result);
				  try { 
					  MyGroupTrackCategory list_data = JSONHelper.fromJson(response.result,MyGroupTrackCategory.class); 
					  // A null parse result or a status other than API.HTTP_STATUS_OK goes to
					  // parseError instead of the callback. A null status throws here and lands in
					  // the catch below.
					  if (list_data != null&& list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
						  List<MyGroupTrackCategory.NotificationListData> _list = list_data.getData().getNotification_list(); 
						  if(_list.size() >= 0){
							  if (callBack != null) {
								  callBack.onGetGroupTrackList(_list);
							  } 
						  }
						  else { 
							  if(!isMsg){
								  isMsg = true; 
								  CreateUtils.trace(this,"GetGroupTrack",_ctx.getString(R.string.toast_noone)); 
							  } 
						  }
					  }
					  else{
						  parseError(response, false);
					  } 
				}				
				
				catch (Exception e) {
					e.printStackTrace();
					if (callBack != null) {
						callBack.onGetGroupTrackFailure(e.getMessage());
					} }
			}
		});
		return httpHandler;
	}
	
	
	
}
