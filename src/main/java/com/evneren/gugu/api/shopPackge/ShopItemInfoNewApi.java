/*
 * Fetches the detail record for one shop item with a GET request carrying item_id, and reports
 * through IShopItemInfoNewApiCallback. A null parse result and a parse exception both become
 * onGetDataError, and an HTTP failure becomes onNetworkFailure.
 */
package com.evneren.gugu.api.shopPackge;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.shop.JMShopDetilData;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.Map;

public class ShopItemInfoNewApi extends BaseApi{
	
	public ShopItemInfoNewApi(Context ctx) {
		super(ctx);
	}
	
	public static String ITEM_INFO_NEW = "?m=Api&c=Item&a=item_info_new";
	/**
	 * Reused across calls; each getData overwrites item_id, so only the latest id is sent.
	 */
	private Map<String, String> mParam = new HashMap<String,String>();
	public HttpHandler getData(String item_id,final IShopItemInfoNewApiCallback callBack){
		mParam.put("item_id", item_id);
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(mParam, HttpRequest.HttpMethod.GET),
				constructApi(ITEM_INFO_NEW), getJsonData(mParam),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(ShopItemInfoNewApi.this," result = "+responseInfo.result);
						try {
							JMShopDetilData data = JSONHelper.getObject(
									responseInfo.result, JMShopDetilData.class);
							// The parsed object is passed on as is; its status and fields are left
							// for the caller to check.
							if (data == null) {
								callBack.onGetDataError();
							} else {
								callBack.onGetDataSuccess(data);
							}
						} catch (Exception e) {
							// Covers bodies that JSONHelper can't turn into JMShopDetilData, and
							// also any exception thrown by onGetDataSuccess itself.
							callBack.onGetDataError();
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						callBack.onNetworkFailure();
					}
				});
		return httpHandler;
	}
	public interface IShopItemInfoNewApiCallback{
		/**
		 * 成功
		 * 
		 * @param data
		 */
		void onGetDataSuccess(JMShopDetilData data);

		/**
		 * 服务器数据错误
		 */
		void onGetDataError();

		/**
		 * 连接错误
		 */
		void onNetworkFailure();
		
	}
	
}
