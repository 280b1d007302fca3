/*
 * Shows a paged list of authors who can be invited to a group chat, lets the user tick several of
 * them, and sends one invite request for all ticked authors. onCreate reads the group id and type
 * from the launching intent and hands both to every load and send call through the listener
 * closures. Loads go through fetchData and then bindUIData, which either replaces or extends the
 * adapter's rows. mCurrentPage is the page cursor shared by the first-page, next-page and failure
 * paths. The adapter's selected list is read by sendMultiInvite when the title-bar action is
 * tapped.
 */
package com.evneren.gugu.modules.im.contact.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBar;
import com.evneren.gugu.modules.im.contact.apply.data.InviteList;
import com.evneren.gugu.modules.im.group.domain.ChatGroupMemberVal;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请加入群聊
 */

public class InviteToGroupActivity extends BaseActivity {

    /**
     * Extra keys used by open to write the intent and by onCreate to read it back; the type is
     * stored as an int, so -1 is the "missing" default.
     */
    private static final String EXTRA_GROUP_TYPE = "EXTRA_GROUP_TYPE";
    private static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";

    private ComicLoadingWidget loadingWidget;
    private TextView titleText;
    private ChuManRefreshLayout swipeRefreshLayout;
    private MyAdapter mAdapter;
    /**
     * One-based page cursor: reset to 1 by loadFirstPage, advanced by loadNextPage, and moved back
     * by the error path when a later page fails.
     */
    private int mCurrentPage = 1;

    /**
     * Both extras must be supplied, because onCreate finishes straight away if the id is empty or
     * the type is absent.
     */
    public static void open(@NonNull Context context, @NonNull String groupId, int groupType) {
        Intent intent = new Intent(context, InviteToGroupActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        intent.putExtra(EXTRA_GROUP_TYPE, groupType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_to_group);

        final String groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        final int groupType = getIntent().getIntExtra(EXTRA_GROUP_TYPE, -1);
        // With no usable group id or type there is nothing to query or invite to, so the screen
        // closes before any view is wired.
        if (TextUtils.isEmpty(groupId) || groupType == -1) {
            finish();
            return;
        }
        TextActionTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                InviteToGroupActivity.this.onBackPressed();
            }
        });
        titleBar.setOnActionClickListener(new TextActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar action is the send button; it uses whatever rows are ticked at the
                // moment of the tap.
                sendMultiInvite(groupId, groupType);
            }
        });

        loadingWidget = findViewById(R.id.loading_view);
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View loadingView) {
                // Retry from the loading widget always reloads page one in force mode, so the
                // full-screen widget is shown again.
                loadFirstPage(true, groupId, groupType);
            }
        });
        titleText = findViewById(R.id.time_indicator);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 500 ms after the pull. A no-argument Handler posts to the
                // current thread's looper, which is the main thread here because the listener is
                // set in onCreate.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // force is false here, so the pull-to-refresh indicator, not the
                        // full-screen widget, shows progress and is cleared when the request ends.
                        loadFirstPage(false, groupId, groupType);
                    }
                }, 500);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        mAdapter = new MyAdapter(recyclerView);
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Each load-more callback moves the cursor forward by one page before requesting
                // it.
                loadNextPage(groupId, groupType);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);
        // The first load uses force mode, so the full-screen widget covers the empty list until
        // the response arrives.
        loadFirstPage(true, groupId, groupType);
    }

    /**
     * Sends the ticked authors as one request and closes the screen only when the server reports
     * success. Ticks are not cleared by a reload, so authors ticked before a pull-to-refresh are
     * still sent.
     */
    private void sendMultiInvite(String groupId, int groupType) {
        final List<ChatGroupMemberVal> selectedItem = mAdapter.getSelectedItem();
        if (selectedItem.size() == 0) {
            ToastUtil.makeToast("未选择邀请对象");
            return;
        }
        // Joins the user ids with commas and no trailing comma, e.g. ids 5, 9 and 12 become
        // "5,9,12".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < selectedItem.size(); i++) {
            sb.append(selectedItem.get(i).user_id);
            if (i != selectedItem.size() - 1) {
                sb.append(",");
            }
        }
        showLoadingDialog();
        // Group id, type and receiver list go in the request body, unlike the list query, which
        // puts its parameters in the URL.
        Request.build("?m=Api&c=Chat&a=add_group_greet")
                .setMethod(1)
                .addBodyParams("group_id", groupId)
                .addBodyParams("type", String.valueOf(groupType))
                .addBodyParams("receiver_ids", sb.toString())
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult result) throws Exception {
                        if (result.isSuccess()) {
                            onBackPressed();
                        }
                        // The server's message is shown whether or not the invite succeeded, so a
                        // refused invite still tells the user why.
                        ToastUtil.makeToast(result.getMessage().getMessage());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The dialog must also be closed here, because in RxJava the completion
                        // action does not run after an error.
                        dismissLoadingDialog();
                        ToastUtil.makeToast(throwable.getMessage());
                        throwable.printStackTrace();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoadingDialog();
                    }
                });
    }

    private void loadFirstPage(boolean force, String groupId, int groupType) {
        // Resetting the cursor before fetching means any later load-more continues from page 2.
        mCurrentPage = 1;
        fetchData(force, groupId, groupType, mCurrentPage);
    }

    private void loadNextPage(String groupId, int groupType) {
        ++mCurrentPage;
        fetchData(false, groupId, groupType, mCurrentPage);
    }

    /**
     * page is captured as final so that the callbacks act on the page that was requested, even if
     * mCurrentPage has changed since.
     */
    private void fetchData(final boolean force, String groupId, int groupType, final int page) {
        // force selects the full-screen loading widget. Otherwise progress is shown by the
        // pull-to-refresh indicator, which is reset when the request ends.
        if (force) {
            loadingWidget.setVisibility(View.VISIBLE);
            loadingWidget.setComicLoading(0, 0, 0);
        }
        Request.build("?m=Api&c=Chat&a=get_invite_author_list")
                .setMethod(0)
                .addUrlParams("group_id", groupId)
                .addUrlParams("type", String.valueOf(groupType))
                .addUrlParams("page", String.valueOf(page))
                .addUrlParams("pagesize", "30")
                .rx()
                .compose(RxUtil.<ApiResult>bindToLifecycle(this))
                .map(new Function<ApiResult, InviteList>() {
                    @Override
                    public InviteList apply(ApiResult apiResult) throws Exception {
                        // getSuccess may yield null, and bindUIData treats null the same as an
                        // empty list.
                        return apiResult.getSuccess(InviteList.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<InviteList>() {
                    @Override
                    public void accept(InviteList data) throws Exception {
                        if (force) {
                            loadingWidget.setVisibility(View.GONE);
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Whether this response replaces the list or is appended is decided by
                        // the page that was requested.
                        bindUIData(data, page == 1);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (force) {
                            loadingWidget.setVisibility(View.VISIBLE);
                            // A failed load in force mode puts the widget into its error state,
                            // whose retry callback from onCreate reloads page one.
                            loadingWidget.setComicLoading(1, 0, 0);
                        } else {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // Only a failed later page rolls the cursor back, and only when no other
                        // load has moved it. For example, if page 3 fails while mCurrentPage is
                        // still 3, it becomes 2, so the next load-more asks for page 3 again; if a
                        // refresh has reset it to 1, it is left alone.
                        if (page > 1) {
                            mAdapter.finishLoadMore();
                            if (mCurrentPage == page) {
                                mCurrentPage = page - 1;
                            }
                        }
                    }
                });
    }

    /**
     * firstOrNext is true for page one, which replaces the rows and sets the count in the header,
     * and false for later pages, which append rows.
     */
    private void bindUIData(@Nullable InviteList data, boolean firstOrNext) {
        if (firstOrNext) {
            // An empty first page leaves the previous rows and header untouched and shows the
            // widget's empty state over them instead.
            if (data == null || data.list == null || data.list.size() == 0) {
                loadingWidget.setVisibility(View.VISIBLE);
                loadingWidget.setComicLoading(2, 0, 0);
                return;
            }
            // counts comes from the server and can differ from the number of rows loaded so far.
            titleText.setText("未加入群聊的作者 (" + data.counts + ")");
            mAdapter.clearData();
            mAdapter.addDataList(data.list);
            mAdapter.notifyDataSetChanged();
            // Load-more is re-enabled on every fresh first page, because an earlier empty later
            // page may have turned it off.
            mAdapter.setLoadMoreEnable(true);
        } else {
            // The load-more spinner is stopped before the empty check, so it ends even when no
            // rows arrive.
            mAdapter.finishLoadMore();
            if (data == null || data.list == null || data.list.size() == 0) {
                // An empty later page means the list is exhausted, so no further load-more calls
                // are made until a first page re-enables them.
                mAdapter.setLoadMoreEnable(false);
                return;
            }
            mAdapter.setLoadMoreEnable(true);
            mAdapter.addDataList(data.list);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds selection tracking to the load-more adapter; one register maps ChatGroupMemberVal rows
     * to the selectable item layout.
     */
    private class MyAdapter extends LoadMoreRecyclerAdapter {

        /**
         * Ticked rows in tap order; membership is tested with List.contains, so it depends on
         * ChatGroupMemberVal's equals.
         */
        private List<ChatGroupMemberVal> selected;

        MyAdapter(@Nullable RecyclerView recyclerView) {
            super(recyclerView);
            selected = new ArrayList<>();
            addRegister(new ItemRegister());
        }

        List<ChatGroupMemberVal> getSelectedItem() {
            return selected;
        }

        class ItemRegister extends AbsSingleRecyclerRegister<ChatGroupMemberVal> {

            ItemRegister() {
                super(R.layout.recycler_item_select_im_user_list);
            }

            @Override
            public Class<? extends ChatGroupMemberVal> getDataClass() {
                return ChatGroupMemberVal.class;
            }

            @Override
            public BaseRecyclerHolder<ChatGroupMemberVal> onCreateHolder(View view, int parentType) {
                return new ViewHolder(view, parentType);
            }
        }

        class ViewHolder extends BaseRecyclerHolder<ChatGroupMemberVal> {

            private UserAvatar userAvatar;
            private TextView nickName;
            private UserLevelView userLevelView;
            private ImageView checkbox;

            public ViewHolder(View itemView, int type) {
                super(itemView, type);
                userAvatar = itemView.findViewById(R.id.user_avatar);
                nickName = itemView.findViewById(R.id.nick_name);
                userLevelView = itemView.findViewById(R.id.user_level);
                checkbox = itemView.findViewById(R.id.checkbox);
            }

            @Override
            public void setData(final ChatGroupMemberVal data) {
                super.setData(data);
                if (data != null) {
                    // The avatar image is requested at 30 by 30 through TPUtil.parseImg, and the
                    // VIP flag is true only when is_vip is exactly 1.
                    userAvatar.setUserAvatar(data.is_vip == 1, TPUtil.parseImg(data.avatar, 30, 30));
                    userAvatar.setIdentity(data.identityLevel);
                    nickName.setText(data.nickname);
                    userLevelView.setLevel(data.userLevel);
                    // The checkbox image is set from the selection list on every bind, so recycled
                    // views show the right state for their new row.
                    if (MyAdapter.this.selected.contains(data)) {
                        checkbox.setImageResource(R.drawable.icon_im_choose_pre);
                    } else {
                        checkbox.setImageResource(R.drawable.icon_im_choose);
                    }
                    // A tap toggles membership and swaps the checkbox image directly, without
                    // notifying the adapter; the next bind reads the same list, so both stay in
                    // step.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MyAdapter.this.selected.contains(data)) {
                                MyAdapter.this.selected.remove(data);
                                checkbox.setImageResource(R.drawable.icon_im_choose);
                            } else {
                                MyAdapter.this.selected.add(data);
                                checkbox.setImageResource(R.drawable.icon_im_choose_pre);
                            }
                        }
                    });
                }
            }
        }
    }

}
