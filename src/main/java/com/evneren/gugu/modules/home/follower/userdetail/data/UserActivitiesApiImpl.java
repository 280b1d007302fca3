/*
 * Fetches a user's profile and activity list from the server, with the user id as a URL parameter,
 * and attaches each activity's last local reading position before handing both to the caller. On
 * success the response's user_info and list members are parsed into UserInfoVO and UserActivityVO
 * objects. A non-empty list is enriched off the main thread from the local read-history database
 * and delivered on the main thread. An empty or null list, and every failure, is reported directly
 * from the request callback.
 */
package com.evneren.gugu.modules.home.follower.userdetail.data;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.api.AbsApi;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class UserActivitiesApiImpl extends AbsApi implements UserActivitiesApi {
    private static final String ACTION = "?m=Api&c=HomePage&a=get_follow_user_info";

    public UserActivitiesApiImpl(Activity context) {
        super(context);
    }

    @Override
    public void loadUserActivities(@NonNull String idUser, @NonNull final LoadCallback callback) {
        Request.build(ACTION)
                .setMethod(0)
                .addUrlParams("user_id", idUser)
                .setRequestCallback(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        UserInfoVO userInfo;
                        List<UserActivityVO> datas;
                        if (result.isSuccess()) {
                            // Each member is turned back into a JSON string so JSONHelper can
                            // parse it into the typed objects.
                            String json1 = result.getData().getAsJsonObject().get("user_info").toString();
                            String json2 = result.getData().getAsJsonObject().get("list").toString();
                            userInfo = JSONHelper.fromJson(json1, UserInfoVO.class);
                            datas = JSONHelper.getList(json2, UserActivityVO.class);
                            // Only a non-empty list needs the database lookup; a null or empty
                            // list skips the RxJava chain and reaches the caller as parsed.
                            if(datas!=null&&datas.size()>0){
                                Observable.fromIterable(datas)
                                        .flatMap(new Function<UserActivityVO, ObservableSource<UserActivityVO>>() {
                                            @Override
                                            public ObservableSource<UserActivityVO> apply(UserActivityVO userActivityVO) throws Exception {
                                                // The activity's obj_id, as a string, is the key for
                                                // its last comic-serial read history.
                                                String id = String.valueOf(userActivityVO.id);
                                                ReadHistory history = DBManage.getInstance().findLastComicSerialsReadHistory(id);

                                                // A record is attached even when no history exists,
                                                // so start is never null after this step; without
                                                // history, its id and sort keep the int default 0.
                                                UserActivityVO.Record start = new UserActivityVO.Record();
                                                if(history != null){
                                                    start.sort = history.getGroupIndex();
                                                    try {
                                                        // The stored works id is a string: "123" becomes
                                                        // start.id 123, while a non-numeric value falls back
                                                        // to 0 and is reported to Bugly without failing the
                                                        // load.
                                                        start.id = Integer.valueOf(history.getWorksID());
                                                    } catch (NumberFormatException e) {
                                                        start.id = 0;
                                                        CrashReport.postCatchedException(e);
                                                    }
                                                }
                                                userActivityVO.start = start;
                                                // Each inner source is a single synchronous just, so
                                                // the flattened items keep their original order.
                                                return Observable.just(userActivityVO);
                                            }
                                        })
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .toList()
                                        .subscribe(new Consumer<List<UserActivityVO>>() {
                                            @Override
                                            public void accept(List<UserActivityVO> userActivityVOS) throws Exception {
                                                callback.onSuccess(userInfo, userActivityVOS);
                                            }
                                        });
                            }else{
                                callback.onSuccess(userInfo, datas);
                            }
                        } else {
                            callback.onFailed(result.getMessage().getMessage());
                        }
                    }

                    @Override
                    protected void onFail(Exception ex, String msg) {
                        callback.onFailed(msg);
                    }
                }).sendRequest();
    }
}
