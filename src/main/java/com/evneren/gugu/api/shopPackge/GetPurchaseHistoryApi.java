/*
 * Loads the user's purchase history page by page and hands each page to a callback after flagging
 * items that also exist in the local packaget table. initData resets page to "1" and sends a GET.
 * loadMoreData moves the paging entry with pageAdd and sends a POST. Both share mParam, so the
 * page value carries from one call to the next. Successful replies go through ergodicList, which
 * picks the refresh or load-more callback; non-OK statuses call parseError and then the
 * server-error callback, and transport failures call the network-error callback.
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.json2model.shop.JMGetPurchaseHistoryData;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetPurchaseHistoryApi extends BaseApi{
	
	private final String PURCHASE_LIST = "?m=Api&c=Item&a=purchase_list_new";
	private IGetPurchaseHistoryApiCallback mCallBack;
	private Map<String, String> mParam;
	
	/**
	 * Built from ContextUtils.getInstance() rather than the ctx given to the constructor.
	 */
	private DBManage dbManage = new DBManage(ContextUtils.getInstance());
	
	public GetPurchaseHistoryApi(Context ctx,IGetPurchaseHistoryApiCallback callBack){
		super(ctx);
		mCallBack = callBack;
		// Starts at the first page of ten entries; initData writes page back to "1" on every
		// refresh.
		mParam = new HashMap<String, String>();
		mParam.put("page", "1");
		mParam.put("pagesize", "10");
	}
	
	public IGetPurchaseHistoryApiCallback getmCallBack() {
		return mCallBack;
	}

	/**
	 * The anonymous handlers read mCallBack when a reply arrives, so swapping it also redirects
	 * replies to requests already in flight.
	 */
	public void setmCallBack(IGetPurchaseHistoryApiCallback mCallBack) {
		this.mCallBack = mCallBack;
	}

	public HttpHandler initData(){
		mParam.put("page", "1");
		
		// The first page goes out as a GET, while loadMoreData posts the same parameters to the
		// same action.
		HttpHandler httpHandler = _callApi(
				HttpMethod.GET, 
				getRequestParam(mParam, HttpMethod.GET), 
				constructApi(PURCHASE_LIST), 
				getJsonData(mParam),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						CreateUtils.trace(GetPurchaseHistoryApi.this, "initData() request fail "+msg);
						mCallBack.onGetPurchaseHistoryNetworkError();
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						CreateUtils.trace(GetPurchaseHistoryApi.this, "initData() request success "+responseInfo.result);
						
				
						try {
							Type type = new TypeToken<JMGetPurchaseHistoryData>(){}.getType();
							JMGetPurchaseHistoryData jMGetPurchaseHistoryData = JSONHelper.getObject(responseInfo.result, type);
						
							// A null parse result takes the else branch; an OK status with null
							// data returns with no callback.
							if(jMGetPurchaseHistoryData != null
									&& API.HTTP_STATUS_OK.equals(jMGetPurchaseHistoryData.getStatus())){
								if(jMGetPurchaseHistoryData.getData() != null){
									ergodicList(jMGetPurchaseHistoryData, false);
								}
							}else{
								parseError(responseInfo);
								mCallBack.onGetPurchaseHistoryServerError();
							}	
							
						
						} catch (Exception e) {
							// Parse failures and exceptions thrown during flagging are only traced
							// here; no callback is told.
							CreateUtils.trace(GetPurchaseHistoryApi.this, "initData() parser error "+responseInfo.result);
							
						}
						
					}
				});
		return httpHandler;
		
	}

	public HttpHandler loadMoreData(){

		// Whatever page pageAdd sets stays in mParam whether or not this request succeeds; only
		// initData resets it.
		pageAdd(mParam);
		HttpHandler httpHandler = _callApi(
				HttpMethod.POST, 
				getRequestParam(mParam, HttpMethod.POST), 
				constructApi(PURCHASE_LIST), 
				getJsonData(mParam),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(final ResponseInfo<String> responseInfo) {

						try {
							Type type = new TypeToken<JMGetPurchaseHistoryData>(){}.getType();
							JMGetPurchaseHistoryData jMGetPurchaseHistoryData = JSONHelper.getObject(responseInfo.result, type);
							if(jMGetPurchaseHistoryData != null
									&& API.HTTP_STATUS_OK.equals(jMGetPurchaseHistoryData.getStatus())){
								if(jMGetPurchaseHistoryData.getData() != null){
									ergodicList(jMGetPurchaseHistoryData, true);
								}
								
								
							}else{
								parseError(responseInfo);
								mCallBack.onGetPurchaseHistoryServerError();
							}
							
							
						} catch (Exception e) {
							CreateUtils.trace(GetPurchaseHistoryApi.this, "loadMoreData parser error ");
						}
					
				
				
					}
					@Override
					public void onFailure(HttpException e, String s) {
						mCallBack.onGetPurchaseHistoryNetworkError();
					}
				});
		
		return httpHandler;
		
	
	}


/**
 * Marks each received shop whose package item_id equals the item_id of any local packaget row
 * whose id is not 1, then delivers the list. For example, received items A and B checked against
 * local rows B and C flag only B. hasMore selects onGetPurchaseHistoryLoadMore over
 * onGetPurchaseHistoryRefresh.
 */
private void ergodicList(JMGetPurchaseHistoryData jMGetPurchaseHistoryData,boolean hasMore){
	
	
	List<packaget> list = null;

	try {
		// A DbException leaves list null, which falls through to delivering the list without
		// flagging.
		list = dbManage.readTable(packaget.class, WhereBuilder.b("id","<>",1), "name",false);
	} catch (DbException e) {
		e.printStackTrace();
	}
			
	List<shop> shopList = jMGetPurchaseHistoryData.getData();
	if(list!=null && list.size()>0){
		// Every received item is compared with every local row, so the cost is their two counts
		// multiplied; a null package or item_id throws back into the caller's onSuccess catch.
		for(int i =0;i<shopList.size();i++){
			for(int j=0;j<list.size();j++){
				CreateUtils.trace(GetPurchaseHistoryApi.this, "initData() list== "+list.get(j));
				if(shopList.get(i).getPackages().getItem_id().equals(list.get(j).getItem_id())){
					// Only ever set to true; further matches for the same item just repeat it.
					shopList.get(i).setIsFromDB(true);
				}
			}
		}
		if(mCallBack != null){
			if(hasMore){
				mCallBack.onGetPurchaseHistoryLoadMore(shopList);
			}else{
				mCallBack.onGetPurchaseHistoryRefresh(shopList);
						
			}
		}
		
	}else{
		// getData() returns the same list as shopList, delivered unflagged because the local table
		// was empty or unreadable.
		if(mCallBack != null){
			if(hasMore){
				mCallBack.onGetPurchaseHistoryLoadMore(jMGetPurchaseHistoryData.getData());
			}else{
				mCallBack.onGetPurchaseHistoryRefresh(jMGetPurchaseHistoryData.getData());
						
			}
		}
	}
			
}

	public static interface IGetPurchaseHistoryApiCallback{
		void onGetPurchaseHistoryRefresh(List<shop> shopList);
		void onGetPurchaseHistoryLoadMore(List<shop> shopList);
		void onGetPurchaseHistoryNetworkError();
		void onGetPurchaseHistoryServerError();
	}
}
