/*
 * Fetches the user's comic draft list from the comic_mylist endpoint and passes it to a listener
 * given on each call. Every request sends the fixed group and state values set once in the
 * constructor, so repeated calls ask for the same list. Each use of the listener is guarded, so a
 * null listener simply drops the result.
 */
package com.evneren.gugu.api.production;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.MyComics;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.JSONHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 入口用我的漫画的草稿箱接口
 */
public class ProductionMyComicDraftApi extends BaseApi{

	public static String COMIC_MYLIST = "?m=Api&c=Comic&a=comic_mylist";

	private final HashMap<String, String> mParam = new HashMap<String, String>();
	
	/**
	 * Constructor
	 * @param ctx Context
	 */
	public ProductionMyComicDraftApi(Context ctx) {
		super(ctx);
		// Both filters stay at 0; getMyComicDraft never changes them.
		mParam.put("group", "0");
		mParam.put("state", "0"); 
	}
	/**
	 * 获得我的漫画草稿箱数据
	 */
	public HttpHandler getMyComicDraft(final IProductionMyComicDraftApi mCallBack) {

		// The same mParam map is used on every call, both for the query parameters and for the
		// JSON body.
		final HttpHandler handler = _callApi(HttpRequest.HttpMethod.GET, getRequestParam(mParam, HttpRequest.HttpMethod.GET),
				API.constructApi(COMIC_MYLIST), getJsonData(mParam),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						if (mCallBack != null)
							mCallBack.onProductionMyComicDraftiNetworkError();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(ProductionMyComicDraftApi.this, "response = " + responseInfo.result);

						try {
							// Success needs an object with an OK status and a data section.
							MyComics data = JSONHelper.getObject(responseInfo.result, MyComics.class);

							if (data != null && API.HTTP_STATUS_OK.equals(data.getStatus()) && data.getData() != null) {
								// Success!!!
								if(mCallBack != null) mCallBack.onProductionMyComicDraftGetDataSuccess(data.getData().getComic_list());
							} else {
								// Service data error!!!
								if (mCallBack != null)
									mCallBack.onProductionMyComicDraftgetDataError();
							}
						} catch (Exception e) {
							// A parse exception is only traced; no listener method is called in
							// this case.
							CreateUtils.trace(ProductionMyComicDraftApi.this, "getMyComicDraft parser error "
									+ responseInfo.result);
						}
					}

				});

		return handler;
	}
	
	
	
	/**
	 * The three outcomes of getMyComicDraft: a transport failure, a response lacking OK status or
	 * data, and success carrying the comic_list from the response data.
	 */
	public interface IProductionMyComicDraftApi {
		abstract void onProductionMyComicDraftiNetworkError();
		abstract void onProductionMyComicDraftgetDataError();
		abstract void onProductionMyComicDraftGetDataSuccess(List<comics> comic_list);
	}
	
	
	
}
