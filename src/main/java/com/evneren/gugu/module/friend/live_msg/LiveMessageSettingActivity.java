/*
 * Shows a paged list of users, each with a live-push on/off switch, under one header switch that
 * controls all of them. loadData fetches a page from the live repository. A full load resets
 * paging, rebuilds the header from totalSwitch and replaces the rows. A load-more appends rows. A
 * header click goes to switchAll, and a row switch click comes back from LiveMsgSettingItem to
 * switchSingle. Both change local state only after the server reports success. The adapter's
 * header, content and footer lists and the page counter are shared by every step.
 */
package com.evneren.gugu.module.friend.live_msg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.adapter.LoadMoreHolderData;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.OnOffView;
import com.evneren.gugu.data.model.live.LiveMsgSettingUser;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterData;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

/**
 *
 * 直播消息推送设置
 *
 */

public class LiveMessageSettingActivity extends BaseActivity {

    /**
     * Holds three sections: headers (one Boolean for the total switch), contents
     * (LiveMsgSettingUser rows) and footers (the load-more holder).
     */
    private MultipleTypeRecyclerAdapter mAdapter;
    /**
     * Next page number to request: reset to 1 by a full load and incremented after each page that
     * adds rows.
     */
    private int page;
    /**
     * A single footer instance, reused and added back only when the last page was full.
     */
    private LoadMoreHolderData mLoadmoreData = new LoadMoreHolderData();

    public static void open(ContextProxy proxy) {
        proxy.startActivity(new Intent(proxy.getContext(), LiveMessageSettingActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_msg_setting);
        initView();
        loadData(false);
    }

    private void initView() {

        RecyclerView rvSwitches = (RecyclerView) findViewById(R.id.rv_switches);
        // Rows are bound by LiveMsgSettingItem, whose switch clicks are routed to switchSingle;
        // the anonymous item binds the Boolean kept in headers.
        mAdapter = MultipleTypeRecyclerAdapter.create(this)
                .register(new LiveMsgSettingItem(this::switchSingle))
                .register(new AdapterItem<Boolean>() {
                    @Override
                    protected int getLayoutResId(@NonNull Boolean aBoolean) {
                        return R.layout.item_live_msg_setting_header;
                    }

                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull Boolean aBoolean, int position) {
                        OnOffView onOffView = (OnOffView) helper.getView(R.id.on_off);
                        // true is shown as status 1 (on) and false as 0 (off).
                        onOffView.switchStatus(0, aBoolean ? 1 : 0);
                        TextView tvSubTitle = (TextView) helper.getView(R.id.tv_sub_title);
                        // INVISIBLE hides the subtitle while keeping its space, so the header
                        // height does not change when toggled.
                        tvSubTitle.setVisibility(aBoolean ? View.VISIBLE : View.INVISIBLE);

                        // The click does not flip the header locally; switchAll decides what to
                        // show after the server replies.
                        onOffView.setOnClickListener(v -> switchAll());
                    }
                });
        mAdapter.setOnLoadMoreListener(() -> loadData(true));
        rvSwitches.setLayoutManager(new LinearLayoutManager(this));
        rvSwitches.setAdapter(mAdapter);
    }

    private void loadData(boolean isLoadMore) {

        // A full load always restarts from the first page.
        if (!isLoadMore) {
            page = 1;
        }
        RepositoryProvider.providerLiveRepo().getLiveMsgSetting(page)
                .doOnSubscribe(disposable -> {
                    if (!isLoadMore) {
                        showLoadingDialog();
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(liveMsgSetting -> {
                    if (!isLoadMore) {
                        dismissLoadingDialog();
                        // A full reload replaces the header and the rows; the header is true only
                        // when totalSwitch equals 1.
                        mAdapter.getHeaders().clear();
                        mAdapter.getContents().clear();
                        mAdapter.getHeaders().add(liveMsgSetting.totalSwitch == 1);
                    } else {
                        mAdapter.loadMoreComplete();
                    }
                    // Footers are cleared on every response, so the load-more footer is re-added
                    // only when this page was full.
                    mAdapter.getFooters().clear();
                    List<LiveMsgSettingUser> users = liveMsgSetting.users;
                    if (users != null && users.size() > 0) {
                        // Rows are shown only while the total switch is on; when it is off the
                        // list stays empty and page does not advance.
                        if (liveMsgSetting.totalSwitch == 1) {
                            mAdapter.getContents().addAll(users);
                            // next load more requests the following page
                            page++;
                            // A page of at least 20 users may be followed by more. For example, 20
                            // users adds the footer, enables load-more and makes page 2 the next
                            // request, while 13 users disables load-more.
                            if (users.size() >= 20) {
                                mAdapter.getFooters().add(mLoadmoreData);
                                mAdapter.setEnableLoadMore(true);
                            } else {
                                mAdapter.setEnableLoadMore(false);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }, e -> {
                    // On failure, a load-more still ends the adapter's loading state so it can be
                    // retried.
                    if (isLoadMore) {
                        mAdapter.loadMoreComplete();
                    }
                    dismissLoadingDialog();
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    /**
     * Sends "0" in place of a user id to toggle the global switch; on success, turning it off
     * clears the list locally, and turning it on reloads from page 1 to fetch the rows.
     */
    private void switchAll() {

        RepositoryProvider.providerLiveRepo().switchLivePush("0")
                .compose(bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unknown -> {
                    if (unknown) {
                        // Index 0 exists because a full load adds the header before the header can
                        // be clicked.
                        if ((Boolean) mAdapter.getHeaders().get(0)) {
                            mAdapter.getHeaders().clear();
                            mAdapter.getHeaders().add(false);
                            mAdapter.getContents().clear();
                            mAdapter.getFooters().clear();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            loadData(false);
                        }
                    }
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    /**
     * On success, flips the matching row between 1 and 0 without reloading: 1 becomes 0, and any
     * other value becomes 1.
     */
    private void switchSingle(String userId) {
        RepositoryProvider.providerLiveRepo().switchLivePush(userId)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unknown -> {
                    if (unknown) {
                        LiveMsgSettingUser user = findItemByUserId(userId);
                        if (user != null) {
                            user.switchStatus = user.switchStatus == 1 ? 0 : 1;
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    /**
     * Linear scan of the rows, returning the first whose user id matches, or null; the cast holds
     * because contents only ever receive LiveMsgSettingUser items.
     */
    private LiveMsgSettingUser findItemByUserId(@NonNull String userId) {
        AdapterData.DataList contents = mAdapter.getContents();
        if (!contents.isEmpty()) {
            for (int i = 0; i < contents.size(); i++) {
                LiveMsgSettingUser user = (LiveMsgSettingUser) contents.get(i);
                if (StringUtil.isEqual(user.user.userId, userId)) {
                    return user;
                }
            }
        }
        return null;
    }

}
