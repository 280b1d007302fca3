/*
 * Sends an edit of the user's profile and settings as a POST to the user_edit endpoint and reports
 * the outcome through iUserUpdateDataCallback. UpdateData copies each non-null field of the given
 * user into both the form body and a JSON object, so only fields that are set are sent. It then
 * hands both to BaseApi._callApi along with an anonymous callback. That callback parses the reply
 * into JMCommonData and turns it into start, failure, user-data and alert calls on the caller's
 * interface. Every path that does not end in a parsed OK status ends in onUpdateDataFailure.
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
import com.evneren.gugu.model.Alerts;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.JSONHelper;

import java.util.List;

public class UserUpdateDataApi extends BaseApi {

	public UserUpdateDataApi(Context ctx) {
		super(ctx);
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}
	
	//?m=Api&c=User&a=user_edit
	public static String USER_EDIT = "?m=Api&c=User&a=user_edit";
	/**
	 * u must not be null, because its getters are called directly. A null field is left out of
	 * both the body and queryData, so a user with every field null still posts, just with no
	 * fields.
	 */
	@Deprecated
	public HttpHandler UpdateData(user u, final iUserUpdateDataCallback callBack){
		RequestParams params = new RequestParams();
		JsonObject queryData = new JsonObject();
		if(u.getPassword() != null){
			params.addBodyParameter("password", u.getPassword());
			queryData.addProperty("password", u.getPassword());
		}
		if(u.getIntro() != null){
			params.addBodyParameter("intro", u.getIntro());
			queryData.addProperty("intro", u.getIntro());
		}
		if(u.getNickname() != null){
			params.addBodyParameter("nickname", u.getNickname());
			queryData.addProperty("nickname", u.getNickname());
		}
		if(u.getComment_notify() != null){
			// Numeric and flag values become text by string concatenation, so 1 is sent as "1" and
			// true as "true". The same text goes into queryData, so both copies match.
			params.addBodyParameter("comment_notify", ""+u.getComment_notify());
			queryData.addProperty("comment_notify", ""+u.getComment_notify());
		}
		if(u.getFavorite_notify() != null){
			params.addBodyParameter("favorite_notify", ""+u.getFavorite_notify());
			queryData.addProperty("favorite_notify", ""+u.getFavorite_notify());
		}
		if(u.getNotify_sound_enabled() != null){
			params.addBodyParameter("notify_sound_enabled", ""+u.getNotify_sound_enabled());
			queryData.addProperty("notify_sound_enabled", ""+u.getNotify_sound_enabled());
		}
		if(u.getNotify_sound() != null){
			params.addBodyParameter("notify_sound", u.getNotify_sound());
			queryData.addProperty("notify_sound", u.getNotify_sound());
		}
		if(u.getSfx() != null){
			params.addBodyParameter("sfx", ""+u.getSfx());
			queryData.addProperty("sfx", ""+u.getSfx());
		}
		if(u.getVibration() != null){
			params.addBodyParameter("vibration", ""+u.getVibration());
			queryData.addProperty("vibration", ""+u.getVibration());
		}
		if(u.getAllow_favorite() != null){
			params.addBodyParameter("allow_favorite", ""+u.getAllow_favorite());
			queryData.addProperty("allow_favorite", ""+u.getAllow_favorite());
		}
		if(u.getHide_all_comics() != null){
			params.addBodyParameter("hide_all_comics", ""+u.getHide_all_comics());
			queryData.addProperty("hide_all_comics", ""+u.getHide_all_comics());
		}
		if(u.getLanguage() != null){
			params.addBodyParameter("language", u.getLanguage());
			queryData.addProperty("language", u.getLanguage());
		}
		if(u.getSex() != null){
			params.addBodyParameter("sex", u.getSex());
			queryData.addProperty("sex", u.getSex());
		}
		if(u.getLocation() != null){
			params.addBodyParameter("location", u.getLocation());
			queryData.addProperty("location", u.getLocation());
		}
		
        // The handler returned by _callApi goes straight back to the caller, and the outcome
        // arrives only through the anonymous callback.
        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST,
                params,
                API.constructApi(USER_EDIT),
                queryData,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                    	// callBack may be null, in which case failures are dropped without any
                    	// report.
                    	if(callBack != null){
                    		callBack.onUpdateDataFailure(msg);
                    	}
                    }

                    // 成功返回json字符串，需要解析
                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                    	CreateUtils.trace(this, "updateData() resquest success "+response.result);
                    	try{
                    		// A parse that throws is caught below. A null result, or a null status
                    		// that throws at equals, also ends in onFailure with the api_failure
                    		// text.
                    		JMCommonData list_data = JSONHelper.getObject(response.result, JMCommonData.class);
                    		// Success callbacks fire only when the status equals HTTP_STATUS_OK. With any
                    		// other status, or a body that fails to parse, the caller gets the
                    		// failure callback.
                    		if(list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)){
                    			if(callBack!=null){
                    				// User data is always reported as null here, because nothing
                    				// in the reply is read as a user.
                    				callBack.onUpdateDataUserData(null);
                    				if(list_data.getData() != null ){
                    					List<Alerts> _alerts = list_data.getData().getAlerts();
                    					// Only the first alert is passed on. An empty or missing
                    					// alerts list passes null.
                    					callBack.onUpdateDataAlerts(_alerts != null && !_alerts.isEmpty() ? _alerts.get(0) : null);
                    				}else{
                    					callBack.onUpdateDataAlerts(null);
                    				}
                    			} else {
    								// With no callback, even a good reply is routed to onFailure,
    								// which then does nothing because callBack is null.
    								this.onFailure(null, _ctx.getString(R.string.api_failure));
    							}
                    		} else {
                    			this.onFailure(null, _ctx.getString(R.string.api_failure));
                    		}
                    	}catch(Exception e){
                    		// This catch also wraps the callback calls. An exception thrown from
                    		// onUpdateDataUserData or onUpdateDataAlerts therefore leads to
                    		// onUpdateDataFailure after the success calls already made.
                    		this.onFailure(null, _ctx.getString(R.string.api_failure));
                    	}
                    }
                    
                    @Override
                    public void onStart() {
                    	if(callBack != null){
                    		callBack.onUpdateDataIStart();
                    	}
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }
                    
				});
        return  httpHandler;
	}
	
	/**
	 * For a successful edit, onUpdateDataIStart comes first from onStart, then
	 * onUpdateDataUserData, then onUpdateDataAlerts.
	 */
	public interface iUserUpdateDataCallback {
		public void onUpdateDataFailure(String msg);
		public void onUpdateDataUserData(user useData);
		public void onUpdateDataAlerts(Alerts alerts);
		public void onUpdateDataIStart();
	}
	
}
