/*
 * Runs a paged keyword search for comics and drives the list's loading UI around it.
 * SearchComicsData sends the page, the page size, the list type "comic" and the keyword as GET
 * query parameters. It starts the loading views through TPUtil when the request starts and ends
 * them when a response or a failure arrives. A response with a matching status is read with
 * org.json, its comic_list is converted to comics, and the callback gets either the list or an
 * empty-result notice.
 */
package com.evneren.gugu.common.api.comics;

import android.content.Context;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.API;
import com.evneren.gugu.common.api.store.BaseApi;
import com.evneren.gugu.common.model.comics;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BottomLoadView;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComicSearchComicsDataApi extends BaseApi {

    private Map<String, String> mParam = new HashMap<>();
    private boolean isMsg = false;
    public static String COMIC_SEARCH = "?m=Api&c=Comic&a=comic_search";

    public interface ComicSearchComicsDataCallback {

        void getSearchComicsData(List<comics> comic_list);

        void getSearchComicsNull();
    }




    public ComicSearchComicsDataApi(Context ctx) {
        super(ctx);
    }

    /**
     * curpage and pagesize are passed through unchecked; the caller owns page numbering, since
     * this method keeps no state between calls.
     */
    public HttpHandler SearchComicsData(String keyword, int curpage, int pagesize,
                                        final BottomLoadView load, final PullToRefreshListView pulllist,
                                        final ComicSearchComicsDataCallback callBack) {
        HttpHandler httpHandler = null;
        RequestParams params = new RequestParams();
        // Numbers are sent as decimal strings; for example, curpage 3 and pagesize 20 become "3"
        // and "20".
        params.addQueryStringParameter("page", "" + curpage);
        params.addQueryStringParameter("pagesize", "" + pagesize);
        params.addQueryStringParameter("list", "comic");
        params.addQueryStringParameter("keyword", keyword);

        //创建获取数据的对象
        JsonObject findUserDataJson = new JsonObject();
        // The JSON copy repeats the query parameters one for one for _callApi.
        findUserDataJson.addProperty("page", "" + curpage);
        findUserDataJson.addProperty("pagesize", "" + pagesize);
        findUserDataJson.addProperty("list", "comic");
        findUserDataJson.addProperty("keyword", keyword);

        //实例化API地址
        String searchComicData = API.constructApi(COMIC_SEARCH);
        //解析数据
        httpHandler = _callApi(HttpRequest.HttpMethod.GET, params, searchComicData, findUserDataJson,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String strMsg) {
                        CreateUtils.trace(this, "SearchComicsData() request fail " + strMsg);
                        // A transport failure only ends the loading views; the callback is not
                        // told.
                        TPUtil.end(_ctx, load, pulllist);

                    }

                    @Override
                    public void onStart() {
                        // Both view arguments reach TPUtil unchanged on start and on end; the
                        // method itself never reads them.
                        TPUtil.start(_ctx, load, pulllist);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Loading views end before parsing, so they stop even if the body cannot
                        // be read.
                        TPUtil.end(_ctx, load, pulllist);
                        try {
                            JSONObject dataJson = new JSONObject(responseInfo.result);
                            // comic_list is read after the status check, so an error body without
                            // data or comic_list reaches parseError.
                            // get returns the raw JSON value, so it matches only if it has the
                            // same type as HTTP_STATUS_OK, not just the same text.
                            if (dataJson.get("status").equals(API.HTTP_STATUS_OK)) {
                                List<comics> comic_list = JSONHelper.getList(dataJson.getJSONObject("data").getString("comic_list"), comics.class);
                                    /* 获取漫画 */
                                CreateUtils.trace(this, "SearchComicsData() request success " + comic_list.size() + " " + responseInfo.result);
                                // An empty comic_list counts as no results rather than success, so
                                // getSearchComicsData only ever receives a non-empty list.
                                if (comic_list.size() > 0) {
                                    CreateUtils.trace(this, "SearchComicsData() request success " + comic_list.size() + " " + responseInfo.result);
                                    if (null != callBack) {
                                        callBack.getSearchComicsData(comic_list);
                                    }
                                } else {
                                    CreateUtils.trace(this, "SearchComicsData", _ctx.getString(R.string.toast_noone));
                                    // The same null-result method serves both an empty list and
                                    // unreadable JSON, so callers cannot tell them apart.
                                    if (null != callBack) callBack.getSearchComicsNull();
                                }
                            } else {
                                parseError(responseInfo, false);
                            }
                        } catch (JSONException e) {
                            CreateUtils.trace(this, "SearchComicsData() parse fail " + e.getMessage());
                            // Only JSONException is caught here; a missing status key, or a
                            // missing data or comic_list key under an OK status, raises it and
                            // lands in this branch.
                            if (null != callBack) callBack.getSearchComicsNull();
                        }
                    }
                }
        );
        return httpHandler;
    }
}
