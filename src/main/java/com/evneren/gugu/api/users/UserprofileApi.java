package com.evneren.gugu.api.users;

import android.content.Context;

import com.google.gson.JsonElement;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;

/**
 * Fetches the user's profile and reports to two listeners: the delegate held by this object, and
 * the callBack passed to each request.
 */
public class UserprofileApi extends BaseApi {

	/**
	 * Delegate notified about the result of requesting /m=Api&c=User&a=user_profile to get user's basic information;
	 */
	public static interface IUserProfileCallback {
		/**
		 * When success, you will receive this callback with user's information represented in {@link JsonElement};
		 * @param dataElement
		 */
		public void onUserProfileSuccess(JsonElement dataElement);
		
		/**
		 * This will be called if it failed when HTTP-request /m=Api&c=User&a=user_profile; this situation can be considered as a network error;
		 * @param exception
		 * @param msg
		 */
		public void onUserProfileNetworkError(HttpException exception, String msg);
		
		/**
		 * This will be called if it succeed when HTTP-request /m=Api&c=User&a=user_profile as request, but something wrong happen on server;
		 */
		public void onUserProfileServiceError();
	}
	
	private IUserProfileCallback _delegate;
	public IUserProfileCallback getDelegate() {return _delegate;}
	public void setDelegate(IUserProfileCallback d) {
		_delegate = d;
	}
	
	@Override
	public void destroy() {
		super.destroy();
		// Clearing the delegate means a response that arrives after destroy is not delivered to
		// it.
		_delegate = null;
	}
	
	public UserprofileApi(Context ctx, IUserProfileCallback delegate) {
		super(ctx);
		_delegate = delegate;
	}
	
	public static String USER_PROFILE = "?m=Api&c=User&a=user_profile";
	
	/**
	 * Both listeners may be set at once, and each is told independently. The callBack gets the raw
	 * response, not the parsed element.
	 */
	public HttpHandler getUserProfile(final RequestCallBack<String> callBack) {
		RequestParams params = new RequestParams();
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, 
										   params, 
										   constructApi(USER_PROFILE), 
									       new RequestCallBack<String>() {
												@Override
												public void onFailure(HttpException exception, String msg) {
													if (_delegate != null) {
														_delegate.onUserProfileNetworkError(exception, msg);
													}
													
													// Always call this no matter the delegate was set
													if (callBack != null) {
														callBack.onFailure(exception, msg);
													} else {
														// When no callBack is given, the failure is reported
														// through _failed instead, with the exception code
														// appended to the message.
														_failed(_ctx.getString(R.string.api_failure) + " " + exception.getExceptionCode(), false);
													}
												}
												
												@Override
												public void onStart() {
													if (callBack != null) {
														callBack.onStart();
													}
												}

												@Override
												public void onLoading(long total,long current,boolean isUploading) {
													if (callBack != null) {
														callBack.onLoading(total, current, isUploading);
													}
												}
												
												@Override
												public void onSuccess(ResponseInfo<String> response) {
													CreateUtils.trace(UserprofileApi.this, "getUserProfile() request success " + response.result);
													JsonElement dataElement = null;
													
													try {
														dataElement = parseData(response, false);
														
														// A null result or a JSON null both count as a
														// service error, not as success.
														if (dataElement != null && !dataElement.isJsonNull()) {
															// This inner try-catch statement is only for exception from IUserProfileCallback. Just in case.
															if (_delegate != null) {
																try {
																	_delegate.onUserProfileSuccess(dataElement);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
															
															// Always call this no matter the delegate was set
															if (callBack != null) {
																callBack.onSuccess(response);
															}
														} else {
															CreateUtils.trace(UserprofileApi.this, "getUserProfile() request error nothing parsed.");
															if (_delegate != null) {
																// parseError runs only when there is no delegate.
																// With a delegate, the service error is reported
																// only through onUserProfileServiceError.
																_delegate.onUserProfileServiceError();
															} else {
																parseError(response, false);
															}
															
															// Always call this no matter the delegate was set
															if (callBack != null) {
																String msg = _ctx.getString(R.string.api_failure);
																callBack.onFailure(new HttpException(msg), msg);
															}
														}
													} catch(Exception e) {
														// Client-side errors while handling the response are ignored
													}
												}// end of onSuccess();
										     });
		return httpHandler;
	}
	
}
