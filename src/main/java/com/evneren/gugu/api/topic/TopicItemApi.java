/*
 * Fetches the items of one topic from the topic_item endpoint and hands them to one of two
 * callback styles. initData writes version "1" into the shared parameter map before each request,
 * and the success handler reads it back to choose a parser. version1 parses the whole body into
 * JMTopicCloudData and gives its PackageList entries to the per-call TopicItemApiCallback. The
 * other path decodes the data element into shop entries, marks those whose item id already exists
 * in the local packaget table, and reports them to the GetTopicListCallback given at construction.
 * A network failure goes to both callbacks, each only when it is set.
 */
package com.evneren.gugu.api.topic;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.json2model.cloud.JMTopicCloudData;
import com.evneren.gugu.json2model.cloud.PackageList;
import com.evneren.gugu.model.packaget;
import com.evneren.gugu.model.shop;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicItemApi extends BaseApi{

	/**
	 * Query string that constructApi turns into the full request URL.
	 */
	private static final String ACTION = "?m=Api&c=Comic&a=topic_item";

	/**
	 * Parameter map kept across calls; initData overwrites topic_id and version each time, and the
	 * response handler reads version back from it.
	 */
	private Map<String, String> mParam;

	/**
	 * Set only by the two-argument constructor and null with the other one.
	 */
	private GetTopicListCallback mCallback;
	/**
	 * Built from ContextUtils' context rather than ctx; ergodicList uses it to read the saved
	 * packages.
	 */
	private DBManage dbManage = new DBManage(ContextUtils.getInstance());

	public TopicItemApi(Context ctx,GetTopicListCallback callback) {
		super(ctx);
		mCallback=callback;
		mParam = new HashMap<String, String>();
	}

	public TopicItemApi(Context ctx){
		super(ctx);
		mParam=new HashMap<String, String>();
	}
	public interface TopicItemApiCallback {
		public void onCategoryPageDiyApiSucceed(List<PackageList> dataList);

		public void onCategoryPageDiyApiNetworkError();

		public void onCategoryPageDiyApiServiceError();
	}
	public interface GetTopicListCallback{
		public void onGetTopicListError();
		
		public void onGetTopicListRefreshSuccess(List<shop> dataList);
	}

	/**
	 * Sends a GET for topic_id and returns the handler so the caller can cancel it; results go to
	 * callback on the version-1 path and to mCallback otherwise.
	 */
	public HttpHandler initData(String topic_id,final TopicItemApiCallback callback) {
		mParam.put("topic_id", topic_id);
		mParam.put("version", "1");
		RequestParams params2 = getRequestParam(mParam,
				HttpRequest.HttpMethod.GET);
		CreateUtils.trace(this, "url=" + constructApi(ACTION));

		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params2,
				constructApi(ACTION), getJsonData(mParam),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CreateUtils.trace(TopicItemApi.this, "result="
								+ responseInfo.result);
						// Version is looked up in mParam when the response arrives, not captured
						// when the request is made.
						if (mParam.get("version").equals("1")) {
							version1(responseInfo,callback);
						}else{
							version(responseInfo);
						}

					}


					@Override
					public void onFailure(HttpException e, String s) {
						// On failure both callbacks are told, each only if it is non-null.
						if(mCallback!=null){
							mCallback.onGetTopicListError();
						}
						if(callback!=null){
							callback.onCategoryPageDiyApiNetworkError();
						}
					}
				});
		return httpHandler;
	}
	/** 版本1的parser **/
	private void version1(ResponseInfo<String> responseInfo,TopicItemApiCallback callback){
		// An exception thrown while parsing, or from inside onCategoryPageDiyApiSucceed, is
		// reported as a service error.
		try {
			JMTopicCloudData data=JSONHelper.getObject(responseInfo.result, JMTopicCloudData.class);
			CreateUtils.trace(TopicItemApi.this, "data = "+data);
			if (data != null) {
				if (callback!= null) {
					callback.onCategoryPageDiyApiSucceed(data.getData());
				}
			} else {
				// A null result means the body did not map to JMTopicCloudData.
				parseError(responseInfo, true);
				if (callback != null) {
					callback.onCategoryPageDiyApiServiceError();
				}
			}
		} catch (Exception e) {
			CreateUtils.trace(this, "CategoryPageStatic() parser error "
					+ responseInfo.result);
			if (callback != null) {
				callback.onCategoryPageDiyApiServiceError();
			}
		}
	}
	/**老版本的parser**/
	private void version(ResponseInfo<String> responseInfo){
		try {
			JsonElement dataElement = parseData(responseInfo, false);
			if (dataElement != null) {
				Type type = new TypeToken<List<shop>>(){}
			              .getType(); 
				// The TypeToken keeps the List<shop> element type that erasure would otherwise
				// drop, so Gson builds shop objects.
				List<shop> dataList = mGson.fromJson(dataElement, type);
				ergodicList(dataList);
			} else {
				parseError(responseInfo);
				mCallback.onGetTopicListError();
			}
		} catch (Exception e) {
		}
	}
	private void ergodicList(List<shop> shopList){
		// Reads every saved package whose id is not 1, sorted by name; if the read throws, list
		// stays null and every shop is reported unmarked.
		List<packaget> list = null;
		try {
			list = dbManage.readTable(packaget.class,
					WhereBuilder.b("id", "<>", 1), "name", false);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// 循环遍历拿到的shoppingList
		// 将商品id相同的数据修改为已添加的
		// 再将shopList传递给成功的回调
		if(list!=null&&list.size()>0){
			// Compares each shop against each saved package, so 10 shops and 5 packages make 50
			// comparisons. A shop is marked when any saved item_id matches, and further matches
			// only set the flag again. Every shop must have non-null packages and item_id.
			for (int i = 0; i < shopList.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					if (shopList.get(i).getPackages().getItem_id().equals(list.get(j).getItem_id())) {
						shopList.get(i).setIsFromDB(true);
					}
				}
			}
			if(mCallback!=null){
				mCallback.onGetTopicListRefreshSuccess(shopList);
			}
		}else{
			// With nothing saved, the list is passed on unchanged.
			if(mCallback!=null)
			mCallback.onGetTopicListRefreshSuccess(shopList);
		}
	}

}
