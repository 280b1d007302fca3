/*
 * Loads the comics under a tag name one page at a time. The constructor creates a single
 * PagingRequest with page size 30. tagComics adds the body parameters and installs the listener,
 * so it must run before refreshList or loadMoreList are used. Both result paths parse data.comics.
 * They call onNoMoreData when a page comes back with fewer items than the page size.
 */
package com.evneren.gugu.common.api.comics;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.comics;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.comic.Comics;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 话题下的故事列表（分页）
 */

public class ComicTagComicsApi {
    public static String TAG_COMICS = "?m=Api&c=Comic&a=tag_comics";
    private PagingRequest request;
    /**
     * The Activity is held weakly so this object does not keep it alive; getActvity returns null
     * once the Activity has been collected.
     */
    private WeakReference<Activity> mAct;
    private Activity getActvity(){
        return mAct!=null ? mAct.get(): null;
    }

    public ComicTagComicsApi(Context context) {
        this.mAct=new WeakReference<Activity>((Activity) context);
        // The context must be an Activity; anything else throws ClassCastException in this cast.
        request=new PagingRequest(((Activity) context),TAG_COMICS);
        request.setMethod(1);
        request.setPageSize(30);
    }

    public void tagComics(String tag_name,final ComicTagCallback callBack){
        // These three body params go onto the shared request each time tagComics runs.
        request.addBodyParams("category","all");
        request.addBodyParams("tag_name",tag_name);
        request.addBodyParams("version","1");

        request.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onStartLoadMore() {
            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                if (callBack != null) {
                    // Parsing happens only when a callback exists. A missing data.comics key makes
                    // get() return null and toString() throw.
                    List<comics> list = JSONHelper.getList(result.getData().getAsJsonObject().get("comics").toString(), comics.class);
                    callBack.onComicTagData(list);
                    if (list.size() < request.getPageSize()) {//当返回数据的条数小于每页的条数时说明没有更多的数据了
                        callBack.onNoMoreData();
                    }
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if (callBack != null) {
                    List<comics> list = JSONHelper.getList(result.getData().getAsJsonObject().get("comics").toString(), comics.class);
                    callBack.onComicTagDataLoadMoreSuccess(list);
                    // For example, with page size 30, a load-more that returns 12 items delivers
                    // the 12 and then calls onNoMoreData. A page of exactly 30 does not call it.
                    if (list.size() < request.getPageSize()) {
                        callBack.onNoMoreData();
                    }
                }
            }

            @Override
            public void onFail(Exception e, String msg) {
                // Only the message reaches the caller; the exception is dropped.
                if (callBack != null) callBack.onComicTagFailure(msg);
            }

            @Override
            public void onFinally() {

            }
        });
    }

    public void refreshList(){
        request.refresh();
    }
    public void loadMoreList(){
        request.loadMore();
    }

    public interface ComicTagCallback<T extends Comics>{
        void onComicTagData(List<T> list);
        void onComicTagDataLoadMoreSuccess(List<T> list);
        void onComicTagFailure(String msg);
        void onNoMoreData();
    }
}
