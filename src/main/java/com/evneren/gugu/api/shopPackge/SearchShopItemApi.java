/*
 * Searches the shop catalogue by keyword with paging and flags results that also exist in the
 * local packaget table. initData writes the keyword and page "1" into the shared mParam.
 * loadMoreData advances the page with pageAdd and puts the old value back if the request fails, so
 * both calls must use one instance. Replies are parsed with mGson into JMCommonData, whose data
 * holds the item list. ergodicList flags matches and calls the refresh or load-more callback; bad
 * statuses and parse failures go to the server-error callback, transport failures to the
 * network-error callback.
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
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.utils.ContextUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchShopItemApi extends API{

	private Map<String, String> mParam;
	public final static String SEARCH_SHOP_ITEM = "?m=Api&c=Item&a=item_search";
	private SearchShopItemCallBack mCallBack;
	/**
	 * Built from ContextUtils.getInstance() rather than the ctx given to the constructor.
	 */
	private DBManage dbManage = new DBManage(ContextUtils.getInstance());
	
	
	public SearchShopItemApi(Context ctx,SearchShopItemCallBack mCallBack) {
		super(ctx);
		mParam= new HashMap<String, String>();
		mParam.put("page", "1");
		// Starts at the first page of ten; keyword is absent until initData sets it.
		mParam.put("pagesize", "10");
		this.mCallBack = mCallBack;
	}

	
	/**
	 * 按关键词搜索商店道具，从第一页开始
	 * @param keyWord
	 * @return
	 */
	public HttpHandler initData(String keyWord){
		// The keyword stays in mParam, so later loadMoreData calls repeat this search.
		mParam.put("keyword", keyWord);
		mParam.put("page", "1");
		HttpHandler httpHandler = _callApi(
				HttpMethod.POST, 
				getRequestParam(mParam, HttpMethod.POST), 
				constructApi(SEARCH_SHOP_ITEM), 
				getJsonData(mParam),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						CreateUtils.trace(SearchShopItemApi.this, "initData()=="+responseInfo.result);
					try {	
						Type type = new TypeToken<JMCommonData>(){}.getType();
						JMCommonData jmSearchShopItemData = mGson.fromJson(responseInfo.result, type);
						    
						    // A null status makes equals throw, which the catch below reports as a
						    // server error.
						    if(jmSearchShopItemData != null && jmSearchShopItemData.getStatus().equals(HTTP_STATUS_OK)){
						    
										if(jmSearchShopItemData.getData() != null){
											
											// ergodicList runs only when a callback is set, so
											// without one the reply is parsed but nothing is
											// flagged or delivered.
											if(mCallBack != null){
												ergodicList(jmSearchShopItemData,false);
												
											}
											
										}
							
						    }else{
					
								if(mCallBack != null){
									mCallBack.onSearchShopItemServerError();
								}
		
							}
						} catch (Exception e) {
							CreateUtils.trace(SearchShopItemApi.this, "initData() error"+responseInfo.result);
							if(mCallBack != null){
								mCallBack.onSearchShopItemServerError();
							}
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						CreateUtils.trace(SearchShopItemApi.this, "onFailure()");
						if(mCallBack != null){
							mCallBack.onSearchShopItemNetworkError();
						}
					}
				});
		return httpHandler;

	}	
	/**
	 * Here the list sits at getData().getItem_list(); a null item_list throws at size() and
	 * reaches the onSuccess catch, which reports a server error.
	 */
	private void ergodicList(JMCommonData jMGetPurchaseHistoryData,boolean hasMore){
		
		List<packaget> list = null;
		
		try {
				// A DbException leaves list null, so the results are delivered without flagging.
				list = dbManage.readTable(packaget.class, WhereBuilder.b("id","<>",1), "name",false);
		} catch (DbException e) {
			e.printStackTrace();
		}
				
		List<shop> shopList = jMGetPurchaseHistoryData.getData().getItem_list();
		// Both branches deliver the same shopList; only the flagging depends on the local rows.
		// Example: local rows X and Y against received items X and Z flag X alone.
		if(list!=null && list.size()>0){
			for(int i =0;i<shopList.size();i++){
				for(int j=0;j<list.size();j++){
					// A null package or item_id throws here and ends up in the caller's catch as a
					// server error.
					if(shopList.get(i).getPackages().getItem_id().equals(list.get(j).getItem_id())){
						shopList.get(i).setIsFromDB(true);
					}
				}
			}
			// hasMore is true when called from loadMoreData, which gives onSearchShopItemLoadMore,
			// and false from initData, which gives onSearchShopItemRefresh.
			if(mCallBack != null && hasMore){
				mCallBack.onSearchShopItemLoadMore(shopList);
			}else if(mCallBack != null && !hasMore){
				mCallBack.onSearchShopItemRefresh(shopList);
							
			}

		}else{
			if(mCallBack != null && hasMore){
				mCallBack.onSearchShopItemLoadMore(shopList);
			}else if(mCallBack != null && !hasMore){
				mCallBack.onSearchShopItemRefresh(shopList);				
			}
		}
					
	}
	
	public HttpHandler loadMoreData(){
		// pageAdd changes the map before sending. A failed request puts the previous page back.
		final String prevPage = mParam.get("page");
		pageAdd(mParam);
		HttpHandler httpHandler = _callApi(
				HttpMethod.POST, 
				getRequestParam(mParam, HttpMethod.POST), 
				constructApi(SEARCH_SHOP_ITEM), 
				getJsonData(mParam),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						try {
							
							Type type = new TypeToken<JMCommonData>(){}.getType();
							JMCommonData jmSearchShopItemData = mGson.fromJson(responseInfo.result, type);
							if(jmSearchShopItemData != null
									&& HTTP_STATUS_OK.equals(jmSearchShopItemData.getStatus())){
								if(jmSearchShopItemData.getData() != null){
									ergodicList(jmSearchShopItemData,true);
										
								}
							}else{

								// Restoring prevPage keeps paging in step: if page was "2" before
								// the call and the server answers with a non-OK status, page is
								// "2" again for the next loadMoreData.
								mParam.put("page", prevPage);
								mCallBack.onSearchShopItemServerError();
							}
								
						} catch (Exception e) {
							CreateUtils.trace(SearchShopItemApi.this, "loadMoreData() error"+responseInfo.result);
							mParam.put("page", prevPage);
							mCallBack.onSearchShopItemServerError();
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						// Transport failures also roll the page back, so a retry asks for the same
						// page again.
						mParam.put("page", prevPage);
						mCallBack.onSearchShopItemNetworkError();
					}
				});
		return httpHandler;

	}

	
	
	public interface SearchShopItemCallBack{
		void onSearchShopItemRefresh(List<shop> shop);
		void onSearchShopItemLoadMore(List<shop> shop);
		void onSearchShopItemServerError();
		void onSearchShopItemNetworkError();
		
	}
	
	

}
