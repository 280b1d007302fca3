/*
 * Loads the items of one shop category page by page with GET, then marks which returned items also
 * appear in the local package table before handing them to IShopCategoryItemsApiCallback. The
 * public getData resets to page one and remembers the category id. getMoreData advances the page
 * and reuses that id, so it relies on an earlier getData call. Both go through the private
 * getData, whose isMore flag picks the callback and tells the failure path to step the page back;
 * ergodicList does the database read and marking inside the success callback.
 */
package com.evneren.gugu.api.shopPackge;

import android.content.Context;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.json2model.shop.JMShopCatrgoryMoreData;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.List;

public class ShopCategoryItemsApi extends BaseApi {
	private DBManage dbManage = new DBManage(ContextUtils.getInstance());

	/**
	 * Set only by the public getData and read by getMoreData, so a load-more targets the last
	 * category requested.
	 */
	private String categoryId;

	public ShopCategoryItemsApi(Context ctx) {
		super(ctx);
		// Ten items per page; page and category_id are set for each request.
		mParam.put("pagesize", "10");
	}

	private static String CATEGORY_ITEMS = "?m=Api&c=Item&a=category_items";
	private final HashMap<String, String> mParam = new HashMap<String, String>();

	private HttpHandler getData(String categoryId,
			final IShopCategoryItemsApiCallback callBack, final boolean isMore) {
		mParam.put("category_id", categoryId);
		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(mParam, HttpRequest.HttpMethod.GET),
				constructApi(CATEGORY_ITEMS), getJsonData(mParam),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(ShopCategoryItemsApi.this,"response = "+responseInfo.result);
						try {
							JMShopCatrgoryMoreData data = JSONHelper.getObject(
									responseInfo.result,
									JMShopCatrgoryMoreData.class);
							if (data == null) {
								callBack.onGetDataError();
								return;
							}
							ergodicList(data,isMore,callBack);
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// A failed load-more puts the previous page back.
						if (isMore) {
							// Parses the stored page and subtracts one, e.g. "3" becomes "2",
							// undoing the pageAdd done by getMoreData.
							mParam.put("page", String.valueOf(Integer.parseInt(mParam.get("page")) - 1));
						}
						if (callBack != null) {
							callBack.onNetworkFailure();
						}
					}
				});
		return httpHandler;
	}

	private void ergodicList(JMShopCatrgoryMoreData jMGetPurchaseHistoryData,
			boolean hasMore, IShopCategoryItemsApiCallback callBack) {
		List<packaget> list = null;
		try {
			// Reads the package rows whose id is not 1; on a DbException the list stays null and
			// no item is marked.
			list = dbManage.readTable(packaget.class,
					WhereBuilder.b("id", "<>", 1), "name", false);
		} catch (DbException e) {
			e.printStackTrace();
		}
		List<JMShopCatrgoryMoreData.ShopCatrgoryMoreData.Items> shopList = jMGetPurchaseHistoryData
				.getData() == null ? null : jMGetPurchaseHistoryData.getData().getItems();
		// Each item id is compared with each row's item_id, so the work grows with items times
		// rows; duplicate rows just mark the same item again.
		if (shopList != null && list != null && list.size() > 0) {
			for (int i = 0; i < shopList.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					if (shopList.get(i).getId().equals(list.get(j).getItem_id())) {
						shopList.get(i).setIsFromDB(true);
					}
				}
			}
			// Whether or not anything was marked, hasMore alone decides between the load-more and
			// first-page callbacks.
			if (callBack != null) {
				if (hasMore){
					callBack.onGetMoreDataSuccess(jMGetPurchaseHistoryData);
				}else{
					callBack.onGetDataSuccess(jMGetPurchaseHistoryData);
				}
			}
		} else {
			if (callBack != null) {
				if (hasMore){
					callBack.onGetMoreDataSuccess(jMGetPurchaseHistoryData);
				}else{
					callBack.onGetDataSuccess(jMGetPurchaseHistoryData);
				}
			}
		}
	}

	public void getData(String categoryId,
			final IShopCategoryItemsApiCallback callBack) {
		this.categoryId = categoryId;
		mParam.put("page", "1");
		getData(categoryId, callBack, false);
	}

	public void getMoreData(final IShopCategoryItemsApiCallback callBack) {
		pageAdd(mParam);
		getData(categoryId, callBack, true);
	}

	public interface IShopCategoryItemsApiCallback {
		/**
		 * 成功
		 * 
		 * @param data
		 */
		void onGetDataSuccess(JMShopCatrgoryMoreData data);

		/**
		 * 上拉加载更多
		 * 
		 * @param data
		 */
		void onGetMoreDataSuccess(JMShopCatrgoryMoreData data);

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
