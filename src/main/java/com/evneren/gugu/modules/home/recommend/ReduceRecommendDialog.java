/*
 * Runs the "reduce this recommendation" flow. show fetches the reasons available for an item, and
 * showDialog lists their names in an action sheet. Picking a reason either opens the
 * tag-preference dialog (isNeedJump == 1) or sends the chosen reason to the server and, on
 * success, calls the callback with true. Both requests use BaseActivity's loading and lifecycle
 * binding only when the activity is a BaseActivity, and otherwise run unbound.
 */
package com.evneren.gugu.modules.home.recommend;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.data.model.home.recommend.ReduceRecommendWorkReason;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.home.dialog.ChooseLikeTagDialog;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ReduceRecommendDialog {

    /**
     * The older form of the result callback: told whether the item was removed.
     */
    public interface RemoveCallback extends OnResultCallback<Boolean> {
        /**
         * Lets implementers receive a plain boolean. The default onResult unboxes the Boolean, so
         * passing null to onResult would throw a NullPointerException.
         */
        void onItemRemoved(boolean remove);

        @Override
        default void onResult(Boolean remove) {
            onItemRemoved(remove);
        }
    }

    /**
     * The item is identified to the server by its jumpId and type. The callback is never called
     * from this method directly, only after a reason has been chosen and reported.
     */
    public static void show(@NonNull final Activity activity, @NonNull final RecommendContent recommendContent, @NonNull final OnResultCallback<Boolean> callback) {

        RepositoryProvider.providerRecommend()
                .listReduceRecommendWorkReason(recommendContent.jumpId, recommendContent.type)
                .compose(new ObservableTransformer<List<ReduceRecommendWorkReason>, List<ReduceRecommendWorkReason>>() {
                    @Override
                    public ObservableSource<List<ReduceRecommendWorkReason>> apply(Observable<List<ReduceRecommendWorkReason>> list) {
                        if (activity instanceof BaseActivity) {
                            return list.compose(((BaseActivity) activity).<List<ReduceRecommendWorkReason>>bindLoadingAndLife(null, false, ActivityEvent.DESTROY));
                        }
                        return list;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ReduceRecommendWorkReason>>() {
                    @Override
                    public void accept(List<ReduceRecommendWorkReason> reduceRecommendWorkReasons) {
                        // An empty or missing reason list shows a toast instead of opening an
                        // empty sheet.
                        if (!CollectionUtils.isEmpty(reduceRecommendWorkReasons)) {
                            showDialog(activity, recommendContent, reduceRecommendWorkReasons, callback);
                        } else {
                            ToastUtils.show("网络不给力哦~");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    private static void showDialog(@NonNull final Activity activity, @NonNull final RecommendContent recommendContent, final List<ReduceRecommendWorkReason> reasons, @NonNull final OnResultCallback<Boolean> callback) {
        // items is built in the same order as reasons, so the index returned by the sheet maps
        // straight back through reasons.get(which).
        String[] items = new String[reasons.size()];
        for (int i = 0; i < reasons.size(); i++) {
            ReduceRecommendWorkReason item = reasons.get(i);
            items[i] = item.name;
        }

        new ActionSheet.Builder(activity).setAction(items).setCancelText("取消").setActionListener(new ActionSheet.ActionListener() {
            @Override
            public void onActionClick(ActionSheet actionSheet, int which) {
                // The sheet is hidden first, so it is closed before the tag dialog or the report
                // request starts.
                actionSheet.hide();
                final ReduceRecommendWorkReason reason = reasons.get(which);
                // On this path nothing is reported to the server and callback is not called, so
                // the row stays in the list.
                if (reason.isNeedJump == 1) {
                    AnalyticsUtil.trackEvent("sy211");
                    ChooseLikeTagDialog.show(activity, new OnResultCallback<List<Tag>>() {
                        @Override
                        public void onResult(List<Tag> tags) {

                        }
                    });
                } else {
                    // The analytics event is chosen by matching substrings of the reason name,
                    // with "标签" checked first. A name matching neither substring still gets
                    // reported, just with no extra event.
                    if (reason.name.contains("标签")) {
                        AnalyticsUtil.trackEvent("sy208", "tag", reason.tag);
                    } else if (reason.name.contains("作品不感兴趣")) {
                        AnalyticsUtil.trackEvent("sy209");
                    }
                    // Reports the item's jumpId, type and serials together with the chosen
                    // reason's tag.
                    RepositoryProvider.providerRecommend()
                            .putReduceRecommendWork(recommendContent.jumpId, recommendContent.type,
                                    reason.tag, recommendContent.serials)
                            .compose(new ObservableTransformer<Object, Object>() {
                                @Override
                                public ObservableSource<Object> apply(Observable<Object> objectObservable) {
                                    if(activity instanceof BaseActivity) {
                                        return objectObservable.compose(((BaseActivity) activity).bindLoadingAndLife(null, false, ActivityEvent.DESTROY));
                                    }
                                    return objectObservable;
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object o) {
                                    // Success is the only path that calls back, and it always
                                    // passes true. For RecommendPresenter this removes the row.
                                    callback.onResult(true);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable e) {
                                    LogUtils.e(e);
                                    ToastUtils.show(ExceptionUtils.getDescription(e));
                                }
                            });
                }
            }

            @Override
            public void onCancel(ActionSheet actionSheet) {
                // Cancelling only records an event. The callback is not called, so the item stays.
                AnalyticsUtil.trackEvent("sy210");
            }
        }).show();
    }
}
