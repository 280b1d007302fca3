/*
 * Loads one page of comics, either the general list or the followed list, and drives a bottom
 * loading view and a pull-to-refresh list while it runs. GetComicsData picks the endpoint from
 * sort and builds one parameter map, which is turned into both GET request params and JSON data
 * for _callApi. The callback starts the loading UI in onStart and ends it on failure or success.
 * Parsed JMCommonData yields a comics list for getComicsListData. The interface has no failure
 * method, so errors reach only _failed or parseError.
 */
package com.evneren.gugu.api.comics;

import android.content.Context;
import android.util.Log;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.BottomLoadView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComicGetComicListApi extends BaseApi {

	/** 漫画列表数据 */
	public static String COMIC_LIST = "?m=Api&c=Comic&a=comic_list";

	/** 我关注列表数据 */
	public static String MYLIKECOMIC_LIST = "?m=Api&c=Comic&a=comic_follows";

	private Map<String, String> mParam = new HashMap<String, String>();
	/**
	 * This per-instance flag emits the empty-result trace with toast_noone at most once for the
	 * life of this object, across all calls.
	 */
	private boolean isMsg = false;

	public ComicGetComicListApi(Context ctx) {
		super(ctx);
	}

	/**
	 * @param comic_id 漫画id，"0" 时不传
	 * @param load 底部加载视图
	 * @param pulllist 上拉列表
	 * @param sort 排序方式，"hot" 时请求关注列表
	 */
	public HttpHandler GetComicsData(String comic_id, int page, int pagesize,
			final BottomLoadView load, final PullToRefreshListView pulllist,
			String sort, final ComicGetComicsListCallback callBack) {
		String url = API.constructApi(COMIC_LIST);
		// sort must be non-null; "hot" switches to the follows endpoint but is still sent as the
		// sort parameter below.
		if (sort.equals("hot")) {
			url = API.constructApi(MYLIKECOMIC_LIST);
		}
		HashMap<String,String> param = new HashMap<String,String>();
		// Example: page 2, pagesize 20, sort "new" and comic_id "0" give page=2, pagesize=20,
		// sort=new and no comic_id entry.
		param.put("page", "" + page);
		param.put("pagesize", "" + pagesize);
		param.put("sort", "" + sort);
		if (!comic_id.equals("0")) {
			param.put("comic_id", comic_id);
		}
		HttpHandler httpHandler = _callApi(HttpMethod.GET, getRequestParam(param, HttpMethod.GET),
				url, getJsonData(param), new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						CreateUtils.trace(this, "GetComicsData() request fail " + msg);
						_failed(_ctx.getString(R.string.api_failure) + " "
								+ exception.getExceptionCode(), false);
						TPUtil.end(_ctx, load, pulllist);
					}

					@Override
					public void onStart() {
						TPUtil.start(_ctx, load, pulllist);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						// The loading UI is ended before parsing, so it stops even when parsing
						// throws.
						TPUtil.end(_ctx, load, pulllist);
						CreateUtils.trace(this, "GetComicsData() request success "
								+ response.result);
						try {
							JMCommonData jsonData = JSONHelper
									.getObject(response.result,
											JMCommonData.class);
							if (jsonData != null
									&& jsonData.getStatus().equals(
											API.HTTP_STATUS_OK)) {
								List<comics> lstcomics = jsonData.getData()
										.getComics();
								Log.e("comicApi", "comic==" + lstcomics);
								if (lstcomics != null
										&& lstcomics.size() >= 0
										&& callBack != null) {
									callBack.getComicsListData(lstcomics);
								} else {
									if (!isMsg) {
										isMsg = true;
										CreateUtils.trace(this, "GetComicsData", _ctx
												.getString(R.string.toast_noone));
									}
								}
							} else {
								parseError(response, false);
							}
						} catch (Exception e) {
							// A parse failure is logged with its exception, and the user sees the
							// plain api_failure text without an exception code.
							Log.e("comicApi", "GetComicsData() parse error", e);
							_failed(_ctx.getString(R.string.api_failure), false);
						}
					}
				});
		return httpHandler;
	}

	public interface ComicGetComicsListCallback {
		public void getComicsListData(List<comics> comicsList);
	}

}
