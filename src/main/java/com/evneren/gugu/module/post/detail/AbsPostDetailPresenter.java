/*
 * Holds the shared presenter logic for the post detail screens: it builds the list of moderation
 * and report actions a post allows, runs the chosen action after a confirmation dialog, and
 * toggles following the post's author. getActionTypes turns the post's flags and the caller's
 * permission into an ordered label-to-code map, and the view hands the picked code back to
 * clickActionType. Each request goes through bindLoadingAndLife, which shows the view's loading
 * dialog while it runs and ties the request to the presenter lifecycle. Results are reported by
 * toast, and only delete and follow change the screen. Report and follow first require a login and
 * otherwise send the user to the welcome screen.
 */
package com.evneren.gugu.module.post.detail;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.post.PostDetail;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.LinkedHashMap;

@SuppressWarnings("WeakerAccess")
public abstract class AbsPostDetailPresenter<V extends AbsPostDetailPresenter.AbsPostDetailView> extends MvpPresenter<V> {
    /**
     * Action codes: getActionTypes stores them as the values of its map and clickActionType
     * switches on them, so a code outside 1 to 6 is ignored there.
     */
    public static final int ACTION_TYPE_SET_TOP = 1;
    public static final int ACTION_TYPE_CANCEL_TOP = 2;
    public static final int ACTION_TYPE_SET_SELECT = 3;
    public static final int ACTION_TYPE_CANCEL_SELECT = 4;
    public static final int ACTION_TYPE_DELETE = 5;
    public static final int ACTION_TYPE_REPORT = 6;

    public AbsPostDetailPresenter(@NonNull V view) {
        super(view);
    }

    /**
     * Same as bindLoadingAndLife(null, true): there is no dialog title and the loading dialog is
     * cancelable.
     */
    public <T> ObservableTransformer<T, T> bindLoadingAndLife() {
        return bindLoadingAndLife(true);
    }

    /**
     * Passes a null title; delete and follow use the false form so their loading dialog is not
     * cancelable.
     */
    public <T> ObservableTransformer<T, T> bindLoadingAndLife(boolean cancelable) {
        return bindLoadingAndLife(null, cancelable);
    }

    /**
     * Wraps a request so results arrive on the main thread and the stream is disposed with the
     * presenter lifecycle. The view's loading dialog is shown on subscribe and dismissed by
     * doFinally, which RxJava runs after completion, error or disposal, so the dialog also closes
     * when the lifecycle ends the request.
     */
    public <T> ObservableTransformer<T, T> bindLoadingAndLife(final String title, final boolean cancelable) {
        return new ObservableTransformer<T, T>() {
            @Override
            public Observable<T> apply(Observable<T> upstream) {
                return upstream
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                getView().showLoadingDialog(title, false, cancelable);
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                getView().dismissLoadingDialog();
                            }
                        });
            }
        };
    }

    /**
     * Handles an action code picked from the getActionTypes menu. Every case except report only
     * asks for confirmation at first; the request is built inside the Runnable given to
     * showConfirmDialog, so nothing is sent unless the view runs it. Success and failure are
     * reported as toasts, failures are also logged, and a code with no case does nothing.
     */
    public void clickActionType(@NonNull final SquarePostInfo squarePostInfo, @Nullable PostDetail.Permission permission, final int actionType) {
        switch (actionType) {
            case ACTION_TYPE_SET_TOP:
                // A null permission counts as not full, so the plain set-top wording is used; when
                // getIsTopFull is 1 the dialog instead asks whether to replace the existing top
                // post.
                final boolean top1 = permission != null && permission.getIsTopFull() == 1;
                getView().showConfirmDialog(top1 ? "已经有置顶帖子，要替换吗？" : "要将这个帖子置顶吗？", top1 ? "替换" : "置顶", "取消", new Runnable() {
                    @Override
                    public void run() {
                        // squarePostInfo is declared final so the deferred Runnable can still read
                        // its id after clickActionType has returned.
                        RepositoryProvider.providerPost().setPostTop(squarePostInfo.id, true)
                                .compose(AbsPostDetailPresenter.this.<JsonElement>bindLoadingAndLife())
                                .subscribe(new Consumer<JsonElement>() {
                                    @Override
                                    public void accept(JsonElement element) throws Exception {
                                        ToastUtils.show(R.string.post_set_top_success);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        LogUtils.e(throwable);
                                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    }
                                });
                    }
                });
                break;
            case ACTION_TYPE_CANCEL_TOP:
                getView().showConfirmDialog("确定取消置顶该脑洞吗？", "确定", "不了", new Runnable() {
                    @Override
                    public void run() {
                        // Same request as setting top but with false; only the dialog text and the
                        // success message differ.
                        RepositoryProvider.providerPost().setPostTop(squarePostInfo.id, false)
                                .compose(AbsPostDetailPresenter.this.<JsonElement>bindLoadingAndLife())
                                .subscribe(new Consumer<JsonElement>() {
                                    @Override
                                    public void accept(JsonElement element) throws Exception {
                                        ToastUtils.show(R.string.post_has_cancel_top);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        LogUtils.e(throwable);
                                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    }
                                });
                    }
                });
                break;
            case ACTION_TYPE_SET_SELECT:
                getView().showConfirmDialog("要将这个脑洞设为精华吗？", "确定", "取消", new Runnable() {
                    @Override
                    public void run() {
                        // Marks the post as selected; the cancel case below sends false to the
                        // same call.
                        RepositoryProvider.providerPost().setPostSelected(squarePostInfo.id, true)
                                .compose(AbsPostDetailPresenter.this.<JsonElement>bindLoadingAndLife())
                                .subscribe(new Consumer<JsonElement>() {
                                    @Override
                                    public void accept(JsonElement element) throws Exception {
                                        ToastUtils.show(R.string.post_set_selected_success);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        LogUtils.e(throwable);
                                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    }
                                });

                    }
                });
                break;
            case ACTION_TYPE_CANCEL_SELECT:
                getView().showConfirmDialog("确定把该脑洞移出精华吗？", "确定", "不了", new Runnable() {
                    @Override
                    public void run() {
                        RepositoryProvider.providerPost().setPostSelected(squarePostInfo.id, false)
                                .compose(AbsPostDetailPresenter.this.<JsonElement>bindLoadingAndLife())
                                .subscribe(new Consumer<JsonElement>() {
                                    @Override
                                    public void accept(JsonElement element) throws Exception {
                                        ToastUtils.show(R.string.post_has_cancel_selected);
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        LogUtils.e(throwable);
                                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    }
                                });
                    }
                });
                break;
            case ACTION_TYPE_DELETE:
                getView().showConfirmDialog("要删除这个脑洞吗？", "删除", "取消", new Runnable() {
                    @Override
                    public void run() {
                        // Delete passes cancelable false to the loading dialog, unlike the top and
                        // select actions.
                        RepositoryProvider.providerPost().deletePost(squarePostInfo.id)
                                .compose(AbsPostDetailPresenter.this.<JsonElement>bindLoadingAndLife(false))
                                .subscribe(new Consumer<JsonElement>() {
                                    @Override
                                    public void accept(JsonElement element) throws Exception {
                                        ToastUtils.show(R.string.creation_delete_block_success);
                                        // After a successful delete the screen is closed;
                                        // getActivity is nullable, so the finish is skipped when
                                        // it returns null.
                                        Activity activity = getView().getActivity();
                                        if (activity != null) {
                                            activity.finish();
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        LogUtils.e(throwable);
                                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                    }
                                });
                    }
                });
                break;
            case ACTION_TYPE_REPORT:
                // Report needs a logged-in user: otherwise the welcome screen opens with true as
                // its second argument and no report is started.
                if (!SettingsManagement.isLogin()) {
                    Activity activity = getView().getActivity();
                    if (activity != null) {
                        WelcomeActivity.openWelcome(activity, true);
                    }
                    return;
                }
                Activity activity = getView().getActivity();
                if (activity != null) {
                    // Opens the report form for this post id with the POST content type, wrapping
                    // the activity in a ContextProxy.
                    ReportActivity.openReportContent(new ContextProxy(activity), squarePostInfo.id, ReportContentType.POST);
                }
                break;
        }
    }

    /**
     * Builds the action menu for a post in display order, keyed by the localized label.
     * LinkedHashMap keeps insertion order: top, select, delete, then report, which is always added
     * last whatever the permission. For example, permission top 1, select 0 and delete 1 with a
     * post whose isTop is 1 gives cancel top, delete, report; a null permission gives report
     * alone.
     */
    @NonNull
    public LinkedHashMap<String, Integer> getActionTypes(@NonNull SquarePostInfo squarePostInfo, @Nullable PostDetail.Permission permission) {
        LinkedHashMap<String, Integer> actionTypes = new LinkedHashMap<>();
        if (permission != null) {
            // Each permission flag counts only when it is exactly 1; the post's own isTop and
            // isSelected flags then choose between the set and cancel forms.
            if (permission.getTop() == 1) {
                if (squarePostInfo.isTop == 1) {
                    actionTypes.put(ResourcesUtils.getString(R.string.post_cancel_top), ACTION_TYPE_CANCEL_TOP);
                } else {
                    actionTypes.put(ResourcesUtils.getString(R.string.post_set_top), ACTION_TYPE_SET_TOP);
                }
            }
            if (permission.getSelect() == 1) {
                if (squarePostInfo.isSelected == 1) {
                    actionTypes.put(ResourcesUtils.getString(R.string.post_cancel_select), ACTION_TYPE_CANCEL_SELECT);
                } else {
                    actionTypes.put(ResourcesUtils.getString(R.string.post_set_select), ACTION_TYPE_SET_SELECT);
                }
            }
            if (permission.getDelete() == 1) {
                actionTypes.put(ResourcesUtils.getString(R.string.delete), ACTION_TYPE_DELETE);
            }
        }
        actionTypes.put(ResourcesUtils.getString(R.string.activity_title_report), ACTION_TYPE_REPORT);
        return actionTypes;
    }

    /**
     * Follows or unfollows the author depending on the current hasFollow flag, and on success
     * passes the new state to the view through updateCurrentAuthorFollowState. userInfo is not
     * changed here; the next call reads hasFollow again, so it sends the other request only if the
     * view has updated that field.
     */
    public void toggleFollowUserStatus(@NonNull final UserInfo userInfo) {
        if (!SettingsManagement.isLogin()) {
            Activity activity = getView().getActivity();
            if (activity != null) {
                WelcomeActivity.openWelcome(activity, true);
            }
            return;
        }
        // Any value other than 1 counts as not following, so the follow request is sent.
        boolean hasFollow = userInfo.hasFollow == 1;
        String userId = userInfo.id;
        if (hasFollow) {
            // A non-cancelable loading dialog is shown; the later observeOn keeps delivery on the
            // main thread, where bindLoadingAndLife has already moved it.
            RepositoryProvider.providerUser().cancelFollow(userId)
                    .compose(this.<JsonElement>bindLoadingAndLife(null, false))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement element) throws Exception {
                            getView().updateCurrentAuthorFollowState(userInfo, false);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        } else {
            RepositoryProvider.providerUser().follow(userId)
                    .compose(this.<JsonElement>bindLoadingAndLife(null, false))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement element) throws Exception {
                            getView().updateCurrentAuthorFollowState(userInfo, true);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        }
    }

    /**
     * Contract the concrete post detail screens implement; besides its own methods it inherits,
     * from its parent interfaces, the loading dialog methods that bindLoadingAndLife calls.
     */
    public interface AbsPostDetailView extends MvpView, IDialogManager {
        /**
         * The presenter places each request inside runnable, so the implementation decides when,
         * if ever, that request is sent.
         */
        void showConfirmDialog(@NonNull String content, @NonNull String confirm, @NonNull String cancel, @NonNull Runnable runnable);

        /**
         * May return null; every caller here checks the result before opening a screen or
         * finishing.
         */
        @Nullable
        Activity getActivity();

        /**
         * Called with the author and the new state after a successful follow or unfollow.
         */
        void updateCurrentAuthorFollowState(@NonNull UserInfo userInfo, boolean hasFollow);
    }
}
