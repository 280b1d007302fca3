/*
 * Fetches the admin list for one block of a work from the server and hands it to a caller-supplied
 * callback. The constructor keeps the activity in a weak reference, and getUserManageList reads it
 * when it builds the request callback. On a successful response the "admin_list" array is parsed
 * into ComicProjectUserVal objects, each is stamped with the work and block ids, and all are
 * wrapped in a ComicProjectUserListVal. A failed request passes its exception and message straight
 * through to the callback's onFail.
 */
package com.evneren.gugu.modules.plan.api;

import android.app.Activity;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserListVal;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserVal;
import com.evneren.lib.core.common.TypeParseUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlanUserManageApi {

    /**
     * Receives either the parsed, id-stamped list or the failure from getUserManageList.
     */
    public interface IPlanUserManageApiCallback {
        void onGetUserManageListSuccess(ComicProjectUserListVal result);

        void onFail(Exception e, String msg);
    }

    private final static String ACTION = "?m=Api&c=RightManagement&a=getWorkBlockAdminList";

    /**
     * Weak, so a request still in flight does not keep the activity alive; the only constructor
     * sets it, so it is never unset when a request is built.
     */
    private WeakReference<Activity> cacheAct;

    /**
     * Holds only the most recent request; each getUserManageList call replaces it.
     */
    private Request userManageRequest;

    /**
     * 获取管理列表
     * @param cub
     * @param work_id
     * @param block
     */
    public void getUserManageList(final String cub, final String work_id, final int block,
                                  final IPlanUserManageApiCallback callback){
        // The block number is sent as a decimal string, and cub is sent under the "club_id" key.
        userManageRequest = Request.build(ACTION).setMethod(1)
                    .addBodyParams("club_id", cub)
                    .addBodyParams("work_id", work_id)
                    .addBodyParams("block_id", String.valueOf(block))
                    .setRequestCallback(new RequestCallback(cacheAct.get()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // With no callback the response is not parsed at all.
                            if(callback == null){
                                return;
                            }
                            if(result.isSuccess()){
                                // "admin_list" is read from the data object and converted by
                                // Gson's TypeToken into a typed list.
                                List<ComicProjectUserVal> projectUserValList = JSONHelper.fromJson(
                                        result.getData().getAsJsonObject().get("admin_list"), new TypeToken<List<ComicProjectUserVal>>() {
                                        }.getType());


                                // The server entries carry no ids of their own here, so work_id
                                // and block_id are assigned locally, for example work_id "42" and
                                // block 3 give every entry 42 and 3.
                                for(ComicProjectUserVal userVal : projectUserValList) {
                                    userVal.work_id = TypeParseUtil.parseInt(work_id);
                                    userVal.block_id = block;
                                }
                                // The wrapper repeats the same work and block ids, so the receiver
                                // can tell which block this list belongs to.
                                ComicProjectUserListVal listVal = new ComicProjectUserListVal();
                                listVal.projectUserValList = projectUserValList;
                                listVal.block_id = block;
                                listVal.work_id = TypeParseUtil.parseInt(work_id);
                                callback.onGetUserManageListSuccess(listVal);
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            if(callback != null) {
                                callback.onFail(e, msg);
                            }
                        }
                    }).sendRequest();

    }


    public PlanUserManageApi(Activity act){
        cacheAct = new WeakReference<>(act);
    }


}
