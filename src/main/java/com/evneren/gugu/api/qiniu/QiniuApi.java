/*
 * Gets an upload token for the Qiniu storage service from the app server, asks the server to
 * delete stored files by key, and builds Qiniu image-resize URLs. initKey records the query and
 * requests a token; on success it stores the token in mCurrentKey for getKey. Failures are counted
 * by checkError, which reports through the delegate set with setDelegate. The count persists
 * across calls until a token arrives or reset runs, so initKey can be retried until the fatal
 * callback fires. The URL helpers are static and share no instance state.
 */
package com.evneren.gugu.api.qiniu;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.ScreenUtil;

/**
 * 七牛网络上传API
 */
public class QiniuApi extends BaseApi {

	private static final String KEY_TOKEN = "auth_token";
	/**
	 * The number of counted token failures at which onQiniuKeyFatal is reported instead of
	 * onQiniuApiError.
	 */
	private static final int GET_KEY_TIMES = 3;

	public static final String KEY_ACTION_UPLOAD = "upload";

	public static String QINIU_GRANT_TOKEN = "?m=Api&c=App&a=qiniu_grant_token";
	public static String QINIU_DELETE_FILE = "?m=Api&c=App&a=qiniu_delete_file";

	private String mCurrentKey;
	private String mCurrentQuery; // 当前请求使用的path
	private IQiniuApiCallback mDelegate;
	private int mGetKeyTimes = 0; // 获取token的次数

	/**
	 * 可调用的接口
	 */
	public static interface IQiniuApiCallback {
		/**
		 * 获取token成功回调
		 */
		abstract void onGetKeySuccess();
		/**
		 * 文件删除成功的回调
		 */
		abstract void onDeleteFileSuccess();
		/**
		 * 七牛API错误的回调
		 */
		abstract void onQiniuApiError();
		/**
		 * 获取七牛的key一直错误回调
		 */
		abstract void onQiniuKeyFatal();
	}

	/**
	 * Constructor
	 * 
	 * @param ctx
	 *            Context
	 */
	public QiniuApi(Context ctx) {
		super(ctx);
	}

	/**
	 * 获取key
	 */
	public String getKey() {
		return mCurrentKey;
	}

	/**
	 * 获取请求参数
	 */
	public String getQuery() {
		return mCurrentQuery;
	}

	/**
	 * 获取回调
	 */
	public IQiniuApiCallback getDelegate() {
		return mDelegate;
	}

	/**
	 * 配置回调
	 */
	public void setDelegate(IQiniuApiCallback mIQiniuCallBack) {
		this.mDelegate = mIQiniuCallBack;
	}

	/**
	 * clear drops the delegate and the key but keeps mCurrentQuery and the failure count; reset,
	 * by contrast, keeps the delegate and clears the other three.
	 */
	@Override
	public void clear() {
		super.clear();
		mDelegate = null;
		mCurrentKey = null;
	}

	/**
	 * 重置
	 */
    public void reset(){
    	mCurrentQuery = null;
    	mCurrentKey = null;
    	mGetKeyTimes = 0;
    }

	/**
	 * 请求key
	 */
	public HttpHandler initKey(String query) {
		mCurrentQuery = query;
		
		RequestParams bodyParam = new RequestParams();
		bodyParam.addBodyParameter("action", KEY_ACTION_UPLOAD);
		
		JsonObject jsonData = new JsonObject();
		jsonData.addProperty("action", KEY_ACTION_UPLOAD);

		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, bodyParam, constructApi(QINIU_GRANT_TOKEN), jsonData,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						checkError();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(QiniuApi.this, "initKey() request success " + response.result);

						// parser data
						try {
							JsonElement parseData = parseData(response, false);
							if (parseData != null) {
								if (mDelegate != null) {
									JsonObject asJsonObject = parseData.getAsJsonObject();
									// The token is read and stored only when a delegate is set,
									// and with no delegate mCurrentKey stays unchanged. A missing
									// auth_token field throws into the catch below. A success
									// resets the failure count, so a later failure starts again at
									// one.
									mCurrentKey = asJsonObject.get(KEY_TOKEN).getAsString();
									mGetKeyTimes = 0;
									mDelegate.onGetKeySuccess();
								}

							} else { // nothing parsed
								checkError();
								// checkError has already counted this failure; the fallback
								// parseError runs only on the third failure and only when no
								// delegate is set.
								if (mGetKeyTimes == GET_KEY_TIMES && mDelegate == null) {
									// no(default) error handler
									parseError(response, false);
								}

							}
						} catch (Exception e) {
							CreateUtils.trace(QiniuApi.this, "initKey() parser error ");
						}

					}
				});

		return httpHandler;
	}

	/**
	 * Counts one failure and reports it. With GET_KEY_TIMES 3, failures 1 and 2 call
	 * onQiniuApiError, and failure 3 calls onQiniuKeyFatal and returns true. From failure 4 onward
	 * nothing is called until reset or a success clears the count. With no delegate only the count
	 * changes.
	 */
	private Boolean checkError() {
		mGetKeyTimes++;
		if (mGetKeyTimes < GET_KEY_TIMES && mDelegate != null) {
			mDelegate.onQiniuApiError();
		} else if (mGetKeyTimes == GET_KEY_TIMES && mDelegate != null) {
			mDelegate.onQiniuKeyFatal();
			return true;
		}
		return false;
	}

	/**
	 * 删除图片
	 * @param key
	 * @param callBack
	 */
    public HttpHandler deleteFile(String key,final RequestCallBack<String> callBack){
    	CreateUtils.trace(this, "deleteFile() key " + key);
    	RequestParams bodyParam = new RequestParams();
    	JsonObject jsonData = new JsonObject();
    	
    	bodyParam.addBodyParameter("key", key);
    	jsonData.addProperty("key", key);
    	HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST, bodyParam, constructApi(QINIU_DELETE_FILE), jsonData, new RequestCallBack<String>() {
    		
    		@Override
    		public void onFailure(HttpException exception, String msg) {
    			CreateUtils.trace(QiniuApi.this, "deleteFile() request failure " + exception.getMessage());
    			// With a caller callback the failure is forwarded; otherwise the common
    			// network-error string is passed to _failed.
    			if (callBack != null)
    				callBack.onFailure(exception, msg);
    			else 
					_failed(_ctx.getString(R.string.common_network_error), false);
    		}
    		
    		@Override
    		public void onStart() {
    			if (callBack != null)
    				callBack.onStart();
    		}
    		
    		@Override
    		public void onLoading(long total, long current, boolean isUploading) {
    			if (callBack != null)
    				callBack.onLoading(total, current, isUploading);
    		}
    		
    		@Override
    		public void onSuccess(ResponseInfo<String> response) {
    			CreateUtils.trace(QiniuApi.this, "deleteFile() request success " + response.result);
    			try {
					JsonElement data = parseData(response, false);

					// On a parsed response both the caller's callback and the delegate may be
					// told. An unparsed one becomes onFailure(null, null) for the caller, so that
					// callback must accept null arguments.
					if (data != null) {
						if (callBack != null)
							callBack.onSuccess(response);
						if (mDelegate != null)
							mDelegate.onDeleteFileSuccess();
					} else {
						CreateUtils.trace(QiniuApi.this, "deleteFile() request success nothing parsed.");
						if (callBack != null)
							callBack.onFailure(null, null);
						else 
							parseError(response, false);
					}
				} catch (Exception e) {
					CreateUtils.trace(QiniuApi.this, "deleteFile() parser error ");
				}
			}
		});

		return httpHandler;
	}
    
    /**
     * 获取图片裁剪url
     * 
     * @param url 原始图片地址 
     * @param afterWidth  裁剪后的宽
     * @param afterHeight 裁剪后的高
     */
    public static String getImagePressUrl(String url, int afterWidth, int afterHeight){
    	// Width and height are divided by the screen density, truncated to int, then doubled; for
    	// example afterWidth 300 at density 3.0 gives 100, and the URL asks for w/200. Quality is
    	// fixed at 70.
    	int realW = (int) (afterWidth/ScreenUtil.getScreenDensity());
    	int realH = (int) (afterHeight/ScreenUtil.getScreenDensity());
    	
    	return url + "?imageView2/1/w/" + realW * 2+ "/h/" + realH * 2 + "/q/" + 70;
    }
    
    /**
     * Same sizing and quality as getImagePressUrl; only the imageView2 mode segment differs, 2
     * instead of 1.
     */
    public static String getImagePressUrl2(String url, int afterWidth, int afterHeight){
    	int realW = (int) (afterWidth/ScreenUtil.getScreenDensity());
    	int realH = (int) (afterHeight/ScreenUtil.getScreenDensity());
    	
    	return url + "?imageView2/2/w/" + realW * 2+ "/h/" + realH * 2 + "/q/" + 70;
    }
 
}
