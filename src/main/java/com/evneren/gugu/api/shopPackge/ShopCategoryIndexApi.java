/*
 * Requests the shop category index page by page with GET, keeping the page and page size in one
 * parameter map that both request methods share. getCategory starts over at page one and reports
 * through onGetDataSuccess. getCategoryMore moves the page on first and reports through
 * onGetMoreDataSuccess, so a caller can tell a fresh list from one to append. Because both methods
 * edit the same map, the page a load-more asks for depends on every earlier call on this instance.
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
import com.evneren.gugu.json2model.shop.JMShopCategoryData;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;

public class ShopCategoryIndexApi extends BaseApi {

	public ShopCategoryIndexApi(Context ctx) {
		super(ctx);
		// Defaults set at construction: the first page, ten entries per page; nothing in this
		// class changes the page size afterwards.
		mParam.put("page", "1");
		mParam.put("pagesize", "10");
	}

	private static String CATEGORY_INDEX = "?m=Api&c=Item&a=category_index";
	/**
	 * Shared request state whose page entry getCategory resets and getCategoryMore advances.
	 */
	private HashMap<String, String> mParam = new HashMap<String, String>();

	/**
	 * Resets the page in mParam to 1 and requests it, so later getCategoryMore calls continue
	 * from the first page.
	 */
	public HttpHandler getCategory(final IShopCategoryIndexApiCallback callBack) {
		mParam.put("page", "1");
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(mParam, HttpRequest.HttpMethod.GET),
				constructApi(CATEGORY_INDEX), getJsonData(mParam),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(ShopCategoryIndexApi.this,"response = "+responseInfo.result);
						try {
							JMShopCategoryData data = JSONHelper.getObject(
									responseInfo.result, JMShopCategoryData.class);
							// Only a null parse result counts as a data error here; a parsed
							// object is passed on without checking its contents.
							if (data == null) {
								callBack.onGetDataError();
							} else {
								callBack.onGetDataSuccess(data);
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						callBack.onNetworkFailure();
					}
				});
		return httpHandler;

	}

	public HttpHandler getCategoryMore(
			final IShopCategoryIndexApiCallback callBack) {
		// pageAdd changes mParam before the request is built, so the request carries the updated
		// page. The old page is restored if the request fails.
		final String prevPage = mParam.get("page");
		pageAdd(mParam);
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(mParam, HttpRequest.HttpMethod.GET),
				constructApi(CATEGORY_INDEX), getJsonData(mParam),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(ShopCategoryIndexApi.this,"response = "+responseInfo.result);
						try {
							JMShopCategoryData data = JSONHelper.getObject(
									responseInfo.result, JMShopCategoryData.class);
							if (data == null) {
								callBack.onGetDataError();
							} else {
								callBack.onGetMoreDataSuccess(data);
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Only a network failure rolls the page back; a successful response keeps
						// the new page, so the next load-more continues from it.
						mParam.put("page", prevPage);
						callBack.onNetworkFailure();
					}
				});
		return httpHandler;
	}

	public interface IShopCategoryIndexApiCallback {
		/**
		 * 成功
		 * 
		 * @param data
		 */
		void onGetDataSuccess(JMShopCategoryData data);

		/**
		 * 上拉加载更多
		 * 
		 * @param data
		 */
		void onGetMoreDataSuccess(JMShopCategoryData data);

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
