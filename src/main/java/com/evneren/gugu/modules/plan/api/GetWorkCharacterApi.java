/*
 * Loads the characters for a plan page by page through a PagingRequest. The constructor sends
 * "page" as "0" and wires a listener adapter that parses the "characterSpList" entry of each
 * response into Character objects. refreshList fetches the first page and loadMoreList fetches the
 * following ones. Both success paths pass the list to the listener first, then call onNoMoreData
 * when a page comes back shorter than the request's page size.
 */
package com.evneren.gugu.modules.plan.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.data.model.clothing.Character;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取企划下角色
 */
public class GetWorkCharacterApi {
    private final String ACTION = "?m=Api&c=Work&a=get_work_character";
    private WeakReference<Activity> mAct;
    private IGetWorkCharacterApi listener;
    private PagingRequest request;
    public interface IGetWorkCharacterApi {
        void onRefreshSuccess(List<Character> list);

        void onLoadMoreSuccess(List<Character> list);

        void onFail(String msg);

        void onNoMoreData();
    }

    public GetWorkCharacterApi(Activity act, IGetWorkCharacterApi listener) {
        mAct = new WeakReference<>(act);
        request = new PagingRequest(act, ACTION);
        request.setMethod(1);
        // Only the starting page is added here; moving to later pages is left to the
        // PagingRequest.
        request.addBodyParams("page", 0 + "");
        setGetUsableComicListApiCallBack(listener);
    }

    private Activity getActvity() {
        if (mAct != null) {
            return mAct.get();
        }
        // Returns null once the activity has been collected.
        return null;
    }

    private void setGetUsableComicListApiCallBack(IGetWorkCharacterApi listener) {
        this.listener = listener;
        request.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {
            }

            @Override
            public void onStartLoadMore() {
            }

            @Override
            public void onRefreshSuccess(ApiResult result) {
                if (listener != null) {
                    // The TypeToken subclass keeps the generic List<Character> type, which erasure
                    // would otherwise lose, so Gson can build the right element type.
                    Type type = new TypeToken<List<Character>>() {
                    }.getType();
                    List<Character> characterList = result.getSuccessList(type, "characterSpList");
                    listener.onRefreshSuccess(characterList);
                    // A page shorter than a full page means the last one was reached. With a page
                    // size of 10, seven characters end paging, and an empty page does too.
                    if (characterList.size() < request.getPageSize()) {
                        listener.onNoMoreData();
                    }
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult result) {
                if (listener != null) {
                    Type type = new TypeToken<List<Character>>() {
                    }.getType();
                    List<Character> characterList = result.getSuccessList(type, "characterSpList");
                    listener.onLoadMoreSuccess(characterList);
                    // The same end-of-data rule as on refresh, applied to each appended page.
                    if (characterList.size() < request.getPageSize()) {
                        listener.onNoMoreData();
                    }
                }
            }

            @Override
            public void onFinally() {

            }

            @Override
            public void onFail(Exception error, String msg) {
                // Only the message goes on to the listener; the exception is not passed along.
                if (listener != null) {
                    listener.onFail(msg);
                }
            }
        });
    }

    public void refreshList() {
        request.refresh();
    }

    public void loadMoreList() {
        request.loadMore();
    }
}
