/*
 * Runs a paged keyword search for comics and reports the outcome through
 * ComicSearchComicsDataCallback. SearchComicsData builds the request, hands it to _callApi from
 * BaseApi and returns the HttpHandler. The anonymous RequestCallBack drives the loading views:
 * TPUtil.start runs in onStart, and TPUtil.end runs on failure or success. A successful body is
 * parsed into a list of comics. A non-empty list goes to getSearchComicsData, and an empty or
 * unreadable one goes to getSearchComicsNull.
 */
package com.evneren.gugu.api.comics;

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
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.store.BaseApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.BottomLoadView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索词条接口
 */
public class ComicSearchComicsDataApi extends BaseApi {

    /**
     * Query string for the search action, passed to API.constructApi to form the request address.
     */
    public static String COMIC_SEARCH = "?m=Api&c=Comic&a=comic_search";

    /**
     * getSearchComicsData only ever receives a non-empty list. getSearchComicsNull covers both an
     * empty list and a body that fails JSON parsing. A transport failure or a non-OK status calls
     * neither method.
     */
    public interface ComicSearchComicsDataCallback {
        public void getSearchComicsData(List<comics> list);
        public void getSearchComicsNull();
    }

    private boolean isMsg = false;

    private Map<String, String> mParam = new HashMap<String, String>();

    public ComicSearchComicsDataApi(Context context) {
        super(context);
    }

    /**
     * page and pagesize are ints turned into text by concatenation, so page 2 is sent as "2". The
     * same four values, with list fixed to comic, go both into the query parameters and into the
     * JSON object handed to _callApi. load and pulllist are only passed through to TPUtil, and
     * callBack may be null.
     */
    public HttpHandler SearchComicsData(final String keyword, int page, int pagesize, final BottomLoadView load, final PullToRefreshListView pulllist, final ComicSearchComicsDataCallback callBack) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("page", "" + page);
        params.addQueryStringParameter("pagesize", "" + pagesize);
        params.addQueryStringParameter("list", "comic");
        params.addQueryStringParameter("keyword", keyword);

        JsonObject jsonData = new JsonObject();
        jsonData.addProperty("page", "" + page);
        jsonData.addProperty("pagesize", "" + pagesize);
        jsonData.addProperty("list", "comic");
        jsonData.addProperty("keyword", keyword);

        HttpHandler httpHandler = _callApi(HttpRequest.HttpMethod.GET, params, API.constructApi(COMIC_SEARCH), jsonData, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String msg) {
                CreateUtils.trace(this, "SearchComicsData() request fail " + msg);
                TPUtil.end(_ctx, load, pulllist);
            }

            @Override
            public void onStart() {
                TPUtil.start(_ctx, load, pulllist);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                // The loading views are ended first, so this happens whatever the body holds,
                // including a non-OK status or a parse failure.
                TPUtil.end(_ctx, load, pulllist);

                // comic_list is read after the status check, so an error body without data or
                // comic_list reaches parseError.
                try {
                    JSONObject jsona = new JSONObject(response.result);
                    if (jsona.get("status").equals(API.HTTP_STATUS_OK)) {
                        List<comics> comic_list = JSONHelper.getList(jsona.getJSONObject("data").getString("comic_list"), comics.class);
                        CreateUtils.trace(this, "SearchComicsData() request success " + comic_list.size() + " " + response.result);

                        // With 0 entries the no-results string is traced and the empty callback
                        // runs instead of the data callback.
                        if (comic_list.size() > 0) {
                            CreateUtils.trace(this, "SearchComicsData() request success " + comic_list.size() + " " + response.result);
                            if (callBack != null)
                                callBack.getSearchComicsData(comic_list);
                        } else {
                            CreateUtils.trace(this, "SearchComicsData", _ctx.getString(R.string.toast_noone));
                            if (callBack != null)
                                callBack.getSearchComicsNull();
                        }
                    } else {
                        // A non-OK status is left to BaseApi.parseError with false as its flag,
                        // and neither callback method runs.
                        parseError(response, false);
                    }
                } catch (JSONException e) {
                    CreateUtils.trace(this, "SearchComicsData() parse fail " + e.getMessage());
                    if (callBack != null)
                        callBack.getSearchComicsNull();
                }
            }
        });

        return httpHandler;
    }
}
