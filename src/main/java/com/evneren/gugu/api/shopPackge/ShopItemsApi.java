/*
 * Pages through the shop item list with POST requests and marks items already present in the local
 * package table before passing them to ShopItemsListCallBack. The constructor fills one parameter
 * map with defaults and stores the single callback. initShopData sets the sort order and restarts
 * at page one, and loadMoreData advances the page from whatever the map holds. Responses are
 * parsed with Gson into JMCommonData and checked against API.HTTP_STATUS_OK. A bad status, null
 * result or exception goes to onShopItemsListServerError and an HTTP failure goes to
 * onShopItemsListNetworkError, while ergodicList routes a good list to refresh or load-more.
 */
package com.evneren.gugu.api.shopPackge;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ContextUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商店物品列表
 */

public class ShopItemsApi extends BaseApi {
	/** 最新 */
	public static final String LATEST = "latest";
	/** 最热 */
	public static final String TOP = "top";

	public static String SHOP_ITEMS = "?m=Api&c=Item&a=item_list";
	/**
	 * Shared by both requests; sort and page persist between calls, so loadMoreData keeps the sort
	 * chosen by the last initShopData.
	 */
	private Map<String, String> mParam;
	private ShopItemsListCallBack mCallback;
	/**
	 * Opened with the application context from ContextUtils, not the context passed to the
	 * constructor.
	 */
	private DBManage dbManage = new DBManage(ContextUtils.getInstance());

	/**
	 * 创建
	 */
	public ShopItemsApi(Context ctx, ShopItemsListCallBack callBack) {
		super(ctx);
		mCallback = callBack;
		mParam = new HashMap<String, String>();
		// Defaults: newest first, page one, ten per page, type "0", plus the device key from
		// Constants, sent with every request.
		mParam.put("sort", LATEST);
		mParam.put("page", "1");
		mParam.put("pagesize", "10");
		mParam.put("type", "0");
		mParam.put(Constants.KEY_TP_DEVICE, Constants.VALUE_TP_DEVICE);
	}

	/**
	 * 初始化数据
	 * 
	 * @param sort
	 *            排序类型:latest:最新 top:最热
	 */
	public HttpHandler initShopData(String sort) {
		// The string is sent as given; LATEST and TOP are the two values this class names.
		mParam.put("sort", sort);
		mParam.put("page", "1");
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST,
				getRequestParam(mParam, HttpRequest.HttpMethod.POST),
				constructApi(SHOP_ITEMS), getJsonData(mParam),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(ShopItemsApi.this,"initShopData()success() "+response.result);
						try {
							Type type = new TypeToken<JMCommonData>() {
							}.getType();
							JMCommonData jmCommonData = mGson.fromJson(
									response.result, type);
							// A parsed body whose status differs from API.HTTP_STATUS_OK is
							// handled like an unparseable one, with parseError given the whole
							// response first.
							if (jmCommonData == null
									|| !API.HTTP_STATUS_OK.equals(jmCommonData
											.getStatus())) {
								parseError(response);
								mCallback.onShopItemsListServerError();
							} else {
								if (jmCommonData.getData() != null) {
									ergodicList(jmCommonData, false);
								}
							}
						} catch (Exception e) {
							mCallback.onShopItemsListServerError();
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						CreateUtils.trace(ShopItemsApi.this,"initShopData() on fail " + msg);
						mCallback.onShopItemsListNetworkError();
					}
				});
		return httpHandler;
	}

	private void ergodicList(JMCommonData jMGetPurchaseHistoryData,boolean hasMore) {
		List<packaget> list = null;
		try {
			list = dbManage.readTable(packaget.class, WhereBuilder.b("id",
					"<>", 1), "name", false);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Both callers check getData() for null before calling, so this dereference has that
		// guarantee.
		List<shop> shopList = jMGetPurchaseHistoryData.getData().getItem_list();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < shopList.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					// Matches the item_id of each entry's package against each stored row's
					// item_id; every match sets isFromDB, so one item can be set more than once.
					if (shopList.get(i).getPackages().getItem_id().equals(list.get(j).getItem_id())) {
						shopList.get(i).setIsFromDB(true);
					}
				}
			}
			// hasMore is false from initShopData and true from loadMoreData, picking refresh or
			// load-more whatever the database held.
			if (mCallback != null) {
				if (hasMore){
					mCallback.onShopItemsListLoadMore(shopList);
				}else{
					mCallback.onShopItemsListRefresh(shopList);
				}
			}
		} else {
			if (mCallback != null) {
				if (hasMore){
					mCallback.onShopItemsListLoadMore(shopList);
				}else{
					mCallback.onShopItemsListRefresh(shopList);
				}
			}
		}
	}

	/**
	 * 加载更多
	 */
	public HttpHandler loadMoreData() {
		// pageAdd changes the page before the request is built. A failed request puts the
		// previous page back, so the next call retries it.
		final String prevPage = mParam.get("page");
		pageAdd(mParam);
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.POST,
				getRequestParam(mParam, HttpRequest.HttpMethod.POST),
				constructApi(SHOP_ITEMS), getJsonData(mParam),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							Type type = new TypeToken<JMCommonData>() {
							}.getType();
							JMCommonData jmCommonData = mGson.fromJson(
									responseInfo.result, type);
							if (jmCommonData == null
									|| !API.HTTP_STATUS_OK.equals(jmCommonData
											.getStatus())) {
								parseError(responseInfo);
								mCallback.onShopItemsListServerError();
							} else {
								if (jmCommonData.getData() != null) {
									ergodicList(jmCommonData,true);
								}
							}
						} catch (Exception e) {
							mCallback.onShopItemsListServerError();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// Only a network failure restores the page; a server error after parsing
						// keeps the advanced page.
						mParam.put("page", prevPage);
						mCallback.onShopItemsListNetworkError();
					}

				});
		return httpHandler;
	}

	/**
	 * The same instance receives results from both initShopData and loadMoreData, which are told
	 * apart by the method called.
	 */
	public interface ShopItemsListCallBack {
		/**
		 * 刷新
		 * 
		 * @param packages
		 */
		void onShopItemsListRefresh(List<shop> packages);

		/**
		 * 加载更多
		 * 
		 * @param packages
		 */
		void onShopItemsListLoadMore(List<shop> packages);

		/**
		 * 服务器数据错误
		 */
		void onShopItemsListServerError();

		/**
		 * 连接错误
		 */
		void onShopItemsListNetworkError();
	}

}
