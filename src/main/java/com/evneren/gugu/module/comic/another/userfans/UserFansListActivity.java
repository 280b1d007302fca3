/*
 * Shows the paged list of a user's fans, for the user id passed in the launching intent. Two row
 * kinds are bound to the refresh layout. User rows have a follow button that toggles the
 * relationship directly through the user repository. A single placeholder row stands in for the
 * loading, empty and error states. The presenter drives loading and reports back through the view
 * callbacks, each of which swaps the adapter contents through UserFansEmptyAdapterItem and then
 * redraws the list.
 */
package com.evneren.gugu.module.comic.another.userfans;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.RvMvpActivity;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.user.home.UserFollowItem;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.another.userfollow.UserFollowAdapterItem;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;

public class UserFansListActivity extends RvMvpActivity<UserFansListPresenter, UserFollowItem> implements UserFansListPresenter.View {
    /**
     * Intent key written by open and read back in onCreate.
     */
    private static String EXTRA_USER_ID = "user_id";

    public static void open(@NonNull ContextProxy contextProxy, @NonNull String userId) {
        Intent intent = new Intent(contextProxy.getContext(), UserFansListActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        contextProxy.startActivity(intent);
    }

    private String userId;
    private ChuManRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_fans_list);
        // The id is handed to the presenter, whose loadData and onClickFollow both read it. A
        // launch without the extra leaves it null.
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        getPresenter().setUserId(userId);

        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Row divider of 0.5 dp, converted to pixels.
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(1, DisplayUtils.dp2px(0.5f), R.color.color_f2f2f2));
        List<AdapterItem> itemList = Arrays.asList(
                new UserFollowAdapterItem(item -> {
                    // Only a value of exactly 1 counts as followed. Any other value sends a follow
                    // request, and 1 sends a cancel.
                    boolean hasFollow = item.hasFollow == 1;
                    if (!hasFollow) {
                        AnalyticsUtil.trackEvent("ryy576");
                        RepositoryProvider.providerUser().follow(item.userProfile.userId)
                                .compose(bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(response -> {
                                    // The row's flag and its profile's flag are set together so
                                    // they stay in step. The whole list is then redrawn so the
                                    // button's text and selected state update.
                                    item.userProfile.hasFollow = 1;
                                    item.hasFollow = 1;
                                    getAdapter().notifyDataSetChanged();
                                }, throwable -> {
                                    // A failed request leaves both flags unchanged. The error is
                                    // logged and its description shown as a toast.
                                    LogUtils.e(throwable);
                                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                });
                    } else {
                        RepositoryProvider.providerUser().cancelFollow(item.userProfile.userId)
                                .compose(bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(response -> {
                                    item.userProfile.hasFollow = 0;
                                    item.hasFollow = 0;
                                    getAdapter().notifyDataSetChanged();
                                }, throwable -> {
                                    LogUtils.e(throwable);
                                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                });
                    }
                }),
                new UserFansEmptyAdapterItem(new UserFansEmptyAdapterItem.Listener() {
                    @Override
                    public void onLoadingAgain() {
                        // Retry from the error placeholder restarts loading through the
                        // presenter's refresh.
                        getPresenter().refresh();
                    }

                    @Override
                    public void onClickFollow() {
                        // The follow button on the empty placeholder follows the user whose fans
                        // are listed, not the user of any row.
                        getPresenter().onClickFollow();
                    }
                })
        );
        bindRefreshLayout(refreshLayout, recyclerView, itemList);
    }

    @NonNull
    @Override
    protected UserFansListPresenter createPresenter() {
        return new UserFansListPresenter(this);
    }

    @Override
    public <T> ObservableTransformer<T, T> bindLoadingAndLife() {
        // Gives the presenter the same transformer that the row toggles use, bound to the activity
        // until DESTROY.
        return super.bindLoadingAndLife(null, false, ActivityEvent.DESTROY);
    }

    @Override
    public void setLoadingDialog(boolean visible) {
        // Loading is shown inside the list rather than as a dialog. showLoading empties every
        // section and leaves only the loading code. Hiding removes the leading placeholder code
        // before the list is redrawn.
        if (visible) {
            UserFansEmptyAdapterItem.showLoading(getAdapter());
            getAdapter().notifyDataSetChanged();
        } else {
            UserFansEmptyAdapterItem.hideLoading(getAdapter());
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void showRefreshNoData() {
        // The empty placeholder, with its follow button, replaces every row.
        UserFansEmptyAdapterItem.showEmpty(getAdapter());
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showRefreshError(String error) {
        // The error text is not displayed. The error placeholder with its retry button replaces
        // all rows.
        UserFansEmptyAdapterItem.showError(getAdapter());
        getAdapter().notifyDataSetChanged();
    }
}
