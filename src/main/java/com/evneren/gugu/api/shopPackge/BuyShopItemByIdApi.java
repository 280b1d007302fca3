/*
 * Sends a purchase request for one shop item and turns the server reply into one of three callback
 * outcomes. buyShopItemById builds a fresh parameter map and posts it to the item_buy action
 * through the base class's _callApi. It returns the HttpHandler so the caller can keep or cancel
 * the request. The reply is parsed into JMBuyShopItemData: an OK status yields the updated Assets,
 * a transport failure yields a network error, and other replies yield a server error, except
 * error_340, which is only logged.
 */
package com.evneren.gugu.api.shopPackge;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMBuyShopItemData;
import com.evneren.gugu.model.Assets;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.Map;

public class BuyShopItemByIdApi extends API{

	private Map<String, String> mParam;
	public final static String ITEM_BUY = "?m=Api&c=Item&a=item_buy";
	public final static String PRICETYPE_COINS = "coins";
	public BuyShopItemByIdApi(Context ctx) {
		super(ctx);
	}
	
	/**
	 * @param item_id
	 * @param priceType 价格类型
	 * @param callBack
	 * @return
	 */
	public HttpHandler buyShopItemById(String item_id, String priceType, final BuyShopItemByIdCallBack callBack){
		 // A new map is built on every call, so one purchase's parameters never carry into the
		 // next; the field only holds the latest request's values.
		 mParam= new HashMap<String, String>();
		mParam.put("item_id", item_id);
		// This method sends a fixed "1" here; callers cannot change it.
		mParam.put("receipt_number", "1");
		mParam.put("price_type", priceType);
		HttpHandler httpHandler = _callApi(
				HttpMethod.POST, 
				getRequestParam(mParam, HttpMethod.POST), 
				constructApi(ITEM_BUY), 
				getJsonData(mParam),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						CreateUtils.trace(BuyShopItemByIdApi.this, "buyShopItemById()=="+responseInfo.result);
					try {
							JMBuyShopItemData list_data = JSONHelper.getObject(responseInfo.result,JMBuyShopItemData.class);
						    
						    // An OK status with null data ends here with no callback at all.
						    if(list_data != null && list_data.getStatus().equals(HTTP_STATUS_OK)){
										if(list_data.getData() != null){
											Assets assets = list_data.getData().getAssets();
											if(callBack != null){
												callBack.onBuyShopItemAssets(assets);
											}
										}
								
						    }else if(list_data != null && ("error_340").equals(list_data.getData().getError_code())){
										
										// This error code is only traced with the buy_fail string
										// and no callback fires for it; a null getData() on this
										// branch throws into the catch below, which also only
										// logs.
										CreateUtils.trace(BuyShopItemByIdApi.this, "buyShopItemById()", _ctx.getResources().getString(R.string.buy_fail));
										
						}else{
					
							// Reached for a null parse result or any other status; the callback
							// runs before parseError.
							if(callBack != null){
								callBack.onBuyShopItemServerError();
								
							}
							parseError(responseInfo, false);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CreateUtils.trace(BuyShopItemByIdApi.this, "buyShopItemById() parser error"+responseInfo.result);
						}
					}
					@Override
					public void onFailure(HttpException e, String s) {
						CreateUtils.trace(BuyShopItemByIdApi.this, "onFailure()");
						if(callBack != null){
							callBack.onBuyShopItemNetworkError();
						}
					}
				});
		return httpHandler;

	}
	
	public interface BuyShopItemByIdCallBack{
		void onBuyShopItemAssets(Assets assets);
		void onBuyShopItemServerError();
		void onBuyShopItemNetworkError();
		
	}

}
