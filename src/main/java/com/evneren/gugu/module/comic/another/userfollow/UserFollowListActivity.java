/*
 * Shows the paged list of users that a given user follows, for the user id passed in the launching
 * intent and handed to the presenter. Only the shared user row type is bound. Its follow button
 * toggles the relationship through the user repository and updates the row in place on success.
 * When a refresh yields no data, the shared EmptyAdapterItem shows an illustration and a message
 * on a white background.
 */
package com.evneren.gugu.module.comic.another.userfollow;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.EmptyAdapterItem;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.base.mvp.RvMvpActivity;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.user.home.UserFollowItem;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;

public class UserFollowListActivity extends RvMvpActivity<UserFollowListPresenter, UserFollowItem> implements UserFollowListPresenter.View {
    /**
     * Intent key written by open and read back in onCreate.
     */
    private static String EXTRA_USER_ID = "user_id";

    /**
     * Builds an explicit intent from the proxy's context and starts it through the proxy.
     */
    public static void open(@NonNull ContextProxy contextProxy, @NonNull String userId) {
        Intent intent = new Intent(contextProxy.getContext(), UserFollowListActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        contextProxy.startActivity(intent);
    }

    private String userId;
    private ChuManRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_follow_list);
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        // loadData reads this id, so a launch without the extra makes the presenter request with
        // null.
        getPresenter().setUserId(userId);

        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(1, DisplayUtils.dp2px(0.5f), R.color.color_f2f2f2));
        // A single row type, so every content entry is rendered as a user row.
        List<AdapterItem> itemList = Collections.singletonList(
                new UserFollowAdapterItem(item -> {
                    boolean hasFollow = item.hasFollow == 1;
                    // Only hasFollow == 1 counts as followed. Other values send a follow request
                    // and record an analytics event. Unfollowing records no event.
                    if (!hasFollow) {
                        AnalyticsUtil.trackEvent("ryy574");
                        RepositoryProvider.providerUser().follow(item.userProfile.userId)
                                .compose(bindLoadingAndLife(null, false, ActivityEvent.DESTROY))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(response -> {
                                    // Both flags change together, and the list is redrawn so the
                                    // button's text and selected state follow. On error nothing
                                    // changes apart from the log entry and the toast.
                                    item.userProfile.hasFollow = 1;
                                    item.hasFollow = 1;
                                    getAdapter().notifyDataSetChanged();
                                }, throwable -> {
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
                })
        );
        bindRefreshLayout(refreshLayout, recyclerView, itemList);
    }

    @NonNull
    @Override
    protected UserFollowListPresenter createPresenter() {
        return new UserFollowListPresenter(this);
    }

    @Override
    public void showRefreshNoData() {
        // showEmpty puts the placeholder into the adapter and returns its data. Its background
        // settings are applied before the notify call that redraws the list.
        EmptyHolderData data = EmptyAdapterItem.showEmpty(getAdapter(), R.drawable.emptystate_chigua,
                ResourcesUtils.getString(R.string.user_follow_list_empty));
        data.setViewBgRes(R.drawable.bg_ffffff_corner_0);
        data.setBackgroundColor(R.color.color_ffffff);
        getAdapter().notifyDataSetChanged();
    }
}
