/*
 * Requests one page of a user's comics for a given group and state from the user_comics endpoint
 * and reports the outcome to the caller's IProductionPublishApiCallback. Each call builds its own
 * parameter map from its arguments, so no paging state is kept between calls. The body is parsed
 * into MyComics and sorted into three cases by status and data. Transport failures go to the
 * network-error callback.
 */
package com.evneren.gugu.api.production;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.MyComics;
import com.evneren.gugu.model.MyComicsData;
import com.evneren.gugu.utils.JSONHelper;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ProductionPublishApi extends BaseApi {

	public static String USER_COMICS = "?m=Api&c=Comic&a=user_comics";
	public static String COMIC_MYLIST = "?m=Api&c=Comic&a=comic_mylist";

	/**
	 * onProductionPublishData carries the data of a successful user_comics response; the two error
	 * methods separate transport problems from response problems.
	 */
	public interface IProductionPublishApiCallback {
		abstract void onProductionNetworkError();

		abstract void onProductionServiceError();

		abstract void onProductionPublishData(MyComicsData data);

		abstract void onProductionDraftBoxData(MyComicsData data);
	}

	public ProductionPublishApi(Context ctx) {
		super(ctx);
	}

	/**
	 * 漫剧工场-发布
	 */
	public HttpHandler getUserComicsData(String state,
			int page, int pagesize, int groupId, String userId,
			final IProductionPublishApiCallback callBack) {
		// Numbers become strings through + ""; for example page 2 and pagesize 20 are sent as "2"
		// and "20".
		final HashMap<String, String> param = new HashMap<String, String>();
		param.put("group_id", groupId + "");
		param.put("state", state);
		param.put("page", page + "");
		param.put("pagesize", pagesize + "");
		param.put("user_id", userId);

		CreateUtils.trace(this, "groupId==" + groupId + "state==" + state
				+ "page==" + page + "pagesize==" + pagesize + "userId=="
				+ userId);

		HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET,
				getRequestParam(param, HttpRequest.HttpMethod.GET),
				constructApi(USER_COMICS), getJsonData(param),
				new RequestCallBack<String>() {

					// The start and progress hooks are left empty; only success and failure are
					// acted on.
					@Override
					public void onStart() {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(ProductionPublishApi.this,
								"getUserComicsData() request success "
										+ response.contentLength);

						// parser data
						try {
							Type type = new TypeToken<MyComics>() {
							}.getType();
							// If this returns null, the status check below throws, and the catch
							// traces it and reports a service error.
							MyComics _myComics = (MyComics) JSONHelper.getObject(response.result, type);
							// An OK status with data delivers the page, and an OK status without
							// data counts as a service error. Any other status goes to
							// parseError(response, false), and the callback is not invoked on that
							// path.
							if (API.STATUS_OK.equals(_myComics.getStatus())
									&& _myComics.getData() != null) {
								if (callBack != null) {
									callBack.onProductionPublishData(_myComics
											.getData());
								}

							} else if (API.STATUS_OK
									.equals(_myComics.getStatus())) {
								if (callBack != null) {
									callBack.onProductionServiceError();
								}

							} else {
								parseError(response, false);
							}
						} catch (Exception e) {
							CreateUtils.trace(ProductionPublishApi.this,
									"getUserComicsData() parse error ");
							if (callBack != null) {
								callBack.onProductionServiceError();
							}
						}

					}

					@Override
					public void onFailure(HttpException exception,
							String msg) {
						CreateUtils.trace(ProductionPublishApi.this,
								"getUserComicsData() request fail " + msg);

						if (callBack != null) {
							callBack.onProductionNetworkError();
						}
					}
				});

		return httpHandler;
	}
}
