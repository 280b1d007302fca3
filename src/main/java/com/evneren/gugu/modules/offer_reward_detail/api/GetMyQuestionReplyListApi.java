/*
 * Fetches the current user's replies to questions page by page through a GET PagingRequest, asking
 * for 10 items per page. The caller registers a callback with setBankListCallback and then calls
 * refreshList for the first page or loadMoreList for the next. Each success parses the response's
 * "list" field into MyQuestionReply objects and passes them on. When a page is short, it also
 * reports that there is no more data.
 */
package com.evneren.gugu.modules.offer_reward_detail.api;

import android.app.Activity;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.offer_reward_detail.model.MyQuestionReply;

import java.lang.ref.WeakReference;
import java.util.List;

public class GetMyQuestionReplyListApi {
    private static final String ACTION = "?m=Api&c=Comic&a=get_my_question_reply_list";
    /**
     * A weak reference, so this object does not keep the activity alive.
     */
    private WeakReference<Activity> mAct;

    public GetMyQuestionReplyListApi(Activity activity){
        mAct = new WeakReference<>(activity);
        mRequest = new PagingRequest(activity, ACTION);
        // 0: GET
        mRequest.setMethod(0);
        mRequest.addUrlParams("page_size", "10");
    }
    private Activity getActvity(){
        return mAct != null ? mAct.get() : null;
    }

    private PagingRequest mRequest;
    private IGetMyQuestionReplyListApiApi mListener;


    public interface IGetMyQuestionReplyListApiApi{
        public void onRefreshSuccess(List<MyQuestionReply> list);
        public void onLoadMoreSuccess(List<MyQuestionReply> list);
        public void onNoMoreData();
        public void onFail(String msg);
    }
    /**
     * Call this before refreshList or loadMoreList, or results are not delivered. A later call
     * replaces the stored callback and the request listener.
     */
    public void setBankListCallback(final IGetMyQuestionReplyListApiApi callback){
        this.mListener = callback;
        mRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
            @Override
            public void onStartRefresh() {

            }

            @Override
            public void onStartLoadMore() {

            }

            @Override
            public void onRefreshSuccess(ApiResult rp) {
                if (mListener != null){
                    // Reads data as a JSON object, serializes its "list" member back to a string,
                    // and parses that string into MyQuestionReply items.
                    List<MyQuestionReply> list = JSONHelper.getList(rp.getData().getAsJsonObject().get("list").toString(), MyQuestionReply.class);
                    mListener.onRefreshSuccess(list);

                    // A null or short page also triggers onNoMoreData, after onRefreshSuccess. For
                    // example, with a page size of 10, receiving 7 items calls both. An exact page
                    // of 10 does not, so one more load is needed to reach the end.
                    if(list == null || list.size() < mRequest.getPageSize()){
                        mListener.onNoMoreData();
                    }
                }
            }

            @Override
            public void onLoadMoreSuccess(ApiResult rp) {
                if (mListener != null){
                    List<MyQuestionReply> list = JSONHelper.getList(rp.getData().getAsJsonObject().get("list").toString(), MyQuestionReply.class);
                    mListener.onLoadMoreSuccess(list);

                    // Same end-of-data rule as refresh, applied after the loaded page has been
                    // delivered.
                    if(list == null || list.size() < mRequest.getPageSize()){
                        mListener.onNoMoreData();
                    }
                }
            }

            @Override
            public void onFail(Exception ex, String message) {
                if (mListener != null){
                    // Only the message reaches the caller; the exception itself is not passed on.
                    mListener.onFail(message);
                }
            }

            @Override
            public void onFinally() {

            }
        });
    }

    public void refreshList(){
        mRequest.refresh();
    }

    public void loadMoreList(){
        mRequest.loadMore();
    }
}
