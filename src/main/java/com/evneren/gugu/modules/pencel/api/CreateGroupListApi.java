/*
 * Wraps a paging request for a user's group list and turns its replies into typed callbacks. The
 * constructor builds the request once and attaches a listener. After that, refresh and loadMore
 * drive it. On each successful reply, the group_list JSON array is parsed into CreateSerialsData
 * objects. Refresh results go to onGroupListSuccess and load-more results go to
 * onGroupListLoadMoreSuccess, so the caller can tell a replacing page from an appended one.
 */
package com.evneren.gugu.modules.pencel.api;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.pencel.model.CreateSerialsData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CreateGroupListApi{
    private WeakReference<Activity> cacheAct;
    private static final String GROUP_LIST="?m=Api&c=ComicCreate&a=get_user_group_list";

    private PagingRequest groupListRequest;

    public CreateGroupListApi(Activity activity,final ICreateGroupListCallback callback){
        this.cacheAct = new WeakReference<>(activity);
        if (groupListRequest == null){
            groupListRequest = new PagingRequest(activity,GROUP_LIST);
            // Each page asks for 15 items, and getPageSize reports this same value back to
            // callers.
            groupListRequest.setPageSize(15);
            groupListRequest.setListener(new IRefreshAndLoadMoreData<ApiResult>() {
                @Override
                public void onStartRefresh() {
                    // The callback may be null, and every forwarding listener method checks it, so
                    // a null callback simply drops the events.
                    if(callback!=null){
                        callback.onGrpListStartRefresh();
                    }
                }

                @Override
                public void onStartLoadMore() {

                }

                @Override
                public void onRefreshSuccess(ApiResult apiResult) {
                    // A reply that is not marked successful is dropped here without reaching
                    // onGroupListFail, so the caller hears nothing for it.
                    if(apiResult.isSuccess()){
                        JsonObject data = apiResult.getData().getAsJsonObject();
                        // The group_list member is turned back into a JSON string and then parsed
                        // again as a list of CreateSerialsData.
                        ArrayList<CreateSerialsData> group_list = JSONHelper.getList(data.get("group_list").toString(), CreateSerialsData.class);
                        if(callback!=null){
                            callback.onGroupListSuccess(group_list);
                        }
                    }
                }

                @Override
                public void onLoadMoreSuccess(ApiResult apiResult) {
                    if(apiResult.isSuccess()){
                        JsonObject data = apiResult.getData().getAsJsonObject();
                        ArrayList<CreateSerialsData> group_list = JSONHelper.getList(data.get("group_list").toString(), CreateSerialsData.class);
                        if(callback!=null){
                            callback.onGroupListLoadMoreSuccess(group_list);
                        }
                    }

                }

                @Override
                public void onFail(Exception e, String des) {
                    if(callback!=null){
                        callback.onGroupListFail(e,des);
                    }
                }

                @Override
                public void onFinally() {

                }
            });
        }

    }

    /**
     * Both refresh and loadMore use the request built in the constructor, and the listener set
     * there routes their replies to the callback.
     */
    public void refresh(){
        groupListRequest.refresh();
    }

    public void loadMore(){
        groupListRequest.loadMore();
    }

    public int getPageSize(){
        return groupListRequest.getPageSize();
    }

    /**
     * Implemented by the caller. Its methods are invoked from the paging listener, and nothing is
     * reported for load-more start or for the finally step.
     */
    public interface ICreateGroupListCallback{
        void onGrpListStartRefresh();
        void onGroupListSuccess(ArrayList<CreateSerialsData> list);
        void onGroupListLoadMoreSuccess(ArrayList<CreateSerialsData> list);
        void onGroupListFail(Exception e,String des);
    }
}
