/*
 * Fetches the featured comics and news lists in one GET request, with version 2 as a URL
 * parameter, and passes both to a callback. A busy flag makes a second call on the same instance
 * return at once while a request is in flight, and onFinally clears it.
 */
package com.evneren.gugu.common.api.comics;

import android.app.Activity;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.comics;
import com.evneren.gugu.common.model.data;
import com.evneren.gugu.common.model.news;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

@Deprecated
public class ComicGetTypeByFeaturedApi extends AbsApi {

    private final static String FEATURED_NEWS = "?m=Api&c=App&a=featured_news";
    /**
     * Volatile because onFinally clears it without holding the lock.
     */
    private volatile boolean isRequest = false;
    public interface ComicGetComicsByFeaturedCallback {

        void onComicsAndNews(List<comics> comics, List<news> news);

        void onGetComicsByFeaturedFailure(String strMsg);
    }

    public ComicGetTypeByFeaturedApi(Activity activity) {
        super(activity);
    }

    public void getComicsByFeatured(final ComicGetComicsByFeaturedCallback callBack) {
        // The lock is the string constant, which all instances share, while the flag belongs to
        // each instance; the lock only makes the check and the set a single step.
        synchronized (FEATURED_NEWS) {
            if (isRequest) {
                CreateUtils.trace(this, "request busy, ignore this.");
                return;
            }
            isRequest = true;
            Request.build(FEATURED_NEWS)
                    .setMethod(0)
                    .addUrlParams("version", "2")
                    .sendRequest(new RequestCallback(getActivity()) {

                        @Override
                        protected void onSuccess(ApiResult result) {
                            data d = result.getSuccess(data.class);
                            List<comics> _listComics = d.getComics();
                            List<news> _listComicsNews = d.getNews();
                            // The callback fires only if at least one list is non-empty; with both
                            // null or empty, nothing is reported, not even a failure.
                            if (((_listComics != null && _listComics.size() > 0) || (_listComicsNews != null && _listComicsNews.size() > 0)) && callBack != null) {
                                callBack.onComicsAndNews(_listComics, _listComicsNews);
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            if (callBack != null)
                                callBack.onGetComicsByFeaturedFailure(msg);
                        }

                        @Override
                        protected void onFinally() {
                            isRequest = false;
                        }
                    });
        }
    }

}
