/*
 * Searches the user's own items by keyword and pages through the results, flagging entries that
 * also appear in the local packaget table. initData stores the keyword and resets page to "1" in
 * the shared mParam, so a later loadMoreData repeats the same search for another page. Replies are
 * parsed with the base class's mGson into JMGetPurchaseHistoryData and routed through ergodicList
 * to the refresh or load-more callback. Non-OK statuses and parse failures both end in the
 * server-error callback, and transport failures end in the network-error callback.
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
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.json2model.shop.JMGetPurchaseHistoryData;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.utils.ContextUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchMyItemApi extends API{

	private Map<String, String> mParam;
	public final static String SEARCH_MY_ITEM = "?m=Api&c=Item&a=search_my_item";
	private SearchMyItemCallBack mCallBack;
	/**
	 * Built from ContextUtils.getInstance() rather than the ctx given to the constructor.
	 */
	private DBManage dbManage = new DBManage(ContextUtils.getInstance());
	public SearchMyItemApi(Context ctx,SearchMyItemCallBack mCallBack) {
		super(ctx);
		mParam= new HashMap<String, String>();
		mParam.put("page", "1");
		// Starts at the first page of ten; keyword is absent until initData sets it.
		mParam.put("pagesize", "10");
		this.mCallBack = mCallBack;
	}

	
	/**
	 * 按关键词搜索我的道具，从第一页开始
	 * @param keyWord
	 * @return
	 */
	public HttpHandler initData(String keyWord){
		// The keyword stays in mParam after this call, so every later loadMoreData searches for it
		// until initData is called again.
		mParam.put("keyword", keyWord);
		mParam.put("page", "1");
		HttpHandler httpHandler = _callApi(
				HttpMethod.POST, 
				getRequestParam(mParam, HttpMethod.POST), 
				constructApi(SEARCH_MY_ITEM), 
				getJsonData(mParam),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						CreateUtils.trace(SearchMyItemApi.this, "initData()=="+responseInfo.result);
					try {	
						Type type = new TypeToken<JMGetPurchaseHistoryData>(){}.getType();
						// Parsed with mGson. A null status makes equals throw, which the catch
						// below reports as a server error.
						JMGetPurchaseHistoryData jMGetPurchaseHistoryData = mGson.fromJson(responseInfo.result, type);
						    
						    if(jMGetPurchaseHistoryData != null && jMGetPurchaseHistoryData.getStatus().equals(HTTP_STATUS_OK)){
								
										// An OK status with null data ends with no callback.
										if(jMGetPurchaseHistoryData.getData() != null){
											
											ergodicList(jMGetPurchaseHistoryData,false);
											
										}
										
								
						    }else{
					
							if(mCallBack != null){
								mCallBack.onSearchShopItemServerError();
								
							}
		
							}
						} catch (Exception e) {
							CreateUtils.trace(SearchMyItemApi.this, "initData() parser error"+responseInfo.result);
							// Exceptions from parsing and from the flagging in ergodicList both
							// land here and are reported as a server error.
							if(mCallBack != null){
								mCallBack.onSearchShopItemServerError();
							}
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						CreateUtils.trace(SearchMyItemApi.this, "onFailure()");
						if(mCallBack != null){
							mCallBack.onSearchShopItemNetworkError();
						}
					}
				});
		return httpHandler;

	}
	
	/**
	 * Marks each received shop whose package item_id equals the item_id of any local packaget row
	 * whose id is not 1. hasMore then selects onSearchMyItemLoadMore over onSearchMyItemRefresh. A
	 * DbException leaves list null and skips the flagging.
	 */
	private void ergodicList(JMGetPurchaseHistoryData jMGetPurchaseHistoryData,boolean hasMore){
		List<packaget> list =  null;
		try {
			list = dbManage.readTable(packaget.class, WhereBuilder.b("id","<>",1), "name",false);
		} catch (DbException e) {
			e.printStackTrace();
		}
		List<shop> shopList = jMGetPurchaseHistoryData.getData();
		if(list!=null&&list.size()>0){
			for(int i =0;i<shopList.size();i++){
				for(int j=0;j<list.size();j++){
					// Traces once per comparison, so a page of 10 results against 5 local rows
					// logs 50 lines.
					CreateUtils.tracerr(this, "initData() list== "+list.get(j));
					// A null package or item_id throws here and reaches the onSuccess catch as a
					// server error.
					if(shopList.get(i).getPackages().getItem_id().equals(list.get(j).getItem_id())){
						shopList.get(i).setIsFromDB(true);
					}
				}
			}
			
			if(mCallBack != null){
				
				if(hasMore){
					
					mCallBack.onSearchMyItemLoadMore(shopList);
					
				}else{
					
					mCallBack.onSearchMyItemRefresh(shopList);
					}
				}
			
			}else{
			if(mCallBack!=null){
				
				if(hasMore){
				
					// getData() returns the same list as shopList, passed on unflagged because the
					// local read was empty or failed.
					mCallBack.onSearchMyItemLoadMore(jMGetPurchaseHistoryData.getData());
				
				}else{
					mCallBack.onSearchMyItemRefresh(jMGetPurchaseHistoryData.getData());
					}
				}
		
			}
		
	}
	public HttpHandler loadMoreData(){
		// pageAdd changes the map before sending. A failed request puts the previous page back.
		final String prevPage = mParam.get("page");
		pageAdd(mParam);
		// No keyword is written here; the request reuses whatever initData last stored.
		HttpHandler httpHandler = _callApi(
				HttpMethod.POST, 
				getRequestParam(mParam, HttpMethod.POST), 
				constructApi(SEARCH_MY_ITEM), 
				getJsonData(mParam),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						try {
							
							Type type = new TypeToken<JMGetPurchaseHistoryData>(){}.getType();
							JMGetPurchaseHistoryData jMGetPurchaseHistoryData = mGson.fromJson(responseInfo.result, type);
							if(jMGetPurchaseHistoryData != null
									&& HTTP_STATUS_OK.equals(jMGetPurchaseHistoryData.getStatus())){
								if(jMGetPurchaseHistoryData.getData() != null){
									ergodicList(jMGetPurchaseHistoryData,true);
									
								}
							}else{

								// Example: if page was "3" before this call, any failure writes
								// "3" back, so the next loadMoreData starts again from "3" rather
								// than from the page that failed.
								mParam.put("page", prevPage);
								mCallBack.onSearchShopItemServerError();
							}
							
						} catch (Exception e) {
							CreateUtils.trace(SearchMyItemApi.this, "loadMoreData() parser error"+responseInfo.result);
							mParam.put("page", prevPage);
							mCallBack.onSearchShopItemServerError();
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						// Network failures roll the page back as well, so a retry repeats the same
						// request.
						mParam.put("page", prevPage);
						mCallBack.onSearchShopItemNetworkError();
					}
				});
		return httpHandler;

	}

	
	
	public interface SearchMyItemCallBack{
		void onSearchMyItemRefresh(List<shop> shop);
		void onSearchMyItemLoadMore(List<shop> shop);
		void onSearchShopItemServerError();
		void onSearchShopItemNetworkError();
		
	}

}
