package com.evneren.gugu.modules.channel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.model.channel.BusinessType;
import com.evneren.gugu.common.model.channel.ChannelMessage;
import com.evneren.gugu.common.model.channel.ChannelMessageType;
import com.evneren.gugu.common.model.channel.ChannelNotifyType;
import com.evneren.gugu.common.model.channel.ListChannelMessage;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.module.complain.ComplainDetailActivity;
import com.evneren.gugu.module.complain.ComplainPublishActivity;
import com.evneren.gugu.modules.channel.ChannelMessageExitDetailActivity;
import com.evneren.gugu.modules.channel.adapter.ChannelMessageNoticeAdapter;
import com.evneren.gugu.modules.channel.adapter.ChannelMessageWorksAdapter;
import com.evneren.gugu.modules.channel.award.ChannelReceiptsExpensesDetailActivity;
import com.evneren.gugu.modules.channel.interfaces.OnItemClickListener;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * Shows one channel's messages of a single type, page by page. Each loaded page also reports the
 * unread count of the other type to the host.
 */
public class ChannelMessageListFragment extends BaseFragment implements OnItemClickListener<ChannelMessage> {
    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private LoadMoreRecyclerAdapter mAdapter;
    private ChuManRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private WeakReference<OnUnreadChangedListener> mOnUnreadChangedListener;
    private String mChannelId;
    private ChannelMessageType mMessageType;
    // 当前页数
    private int mCurrentPage = 0;

    /**
     * The arguments are read back in onCreateView.
     */
    public static ChannelMessageListFragment newInstance(@NonNull String channelId, @NonNull ChannelMessageType type) {
        ChannelMessageListFragment messageListFragment = new ChannelMessageListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_ID, channelId);
        args.putSerializable(EXTRA_TYPE, type);
        messageListFragment.setArguments(args);
        return messageListFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnUnreadChangedListener or attaching fails. It is held weakly so
        // the fragment does not keep the activity alive.
        if (!(context instanceof OnUnreadChangedListener)) {
            throw new IllegalArgumentException("You should implement OnUnreadChangedListener");
        }
        mOnUnreadChangedListener = new WeakReference<>((OnUnreadChangedListener) context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_channel_message_list, container, false);
        mSwipeRefreshLayout = (ChuManRefreshLayout) inflate.findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) inflate.findViewById(R.id.recycler_view);
        mChannelId = getArguments().getString(EXTRA_ID);
        mMessageType = (ChannelMessageType) getArguments().getSerializable(EXTRA_TYPE);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Works gets the works adapter. Every other type, including a null one, gets the notice
        // adapter.
        if (mMessageType == ChannelMessageType.Works) {
            ChannelMessageWorksAdapter adapter = new ChannelMessageWorksAdapter(mRecyclerView);
            adapter.setOnItemClickListener(this);
            mAdapter = adapter;
        } else {
            ChannelMessageNoticeAdapter adapter = new ChannelMessageNoticeAdapter(mRecyclerView);
            adapter.setOnItemClickListener(this);
            mAdapter = adapter;
        }

        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(1));

        mSwipeRefreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh waits 500 ms before reloading. If the fragment has been detached by
                // then, reload returns at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reload();
                    }
                }, 500);
            }
        });
        mAdapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                showLoadingView();
                reload();
            }
        });
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadmore();
            }
        });
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        showLoadingView();
        reload();
    }

    private void reload() {
        if (!isAdded()) {
            return;
        }

        // The counter is reset and load-more turned off while page 1 loads, so a scroll cannot
        // request the next page from a stale counter. The counter becomes 1 only on success.
        mCurrentPage = 0;
        mAdapter.setLoadMoreEnable(false);
        ApiProviders.provideChannelMessageApi().listMessage(mChannelId,
                mMessageType,
                1
        )
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil
                        .<ListChannelMessage>bindToLifecycle(this))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        // This runs on success and on error, so both the refresh spinner and the
                        // load-more footer always stop.
                        mSwipeRefreshLayout.finishRefreshing();
                        mAdapter.finishLoadMore();
                    }
                })
                .subscribe(
                        new Consumer<ListChannelMessage>() {
                            @Override
                            public void accept(ListChannelMessage listChannelMessage) {
                                // A null or empty list shows the empty view, but updateList still
                                // runs. That call turns load-more off and still reports the other
                                // type's unread count.
                                if (listChannelMessage.getMessages() == null || listChannelMessage.getMessages().isEmpty()) {
                                    showEmptyView();
                                } else {
                                    hideLoadingView();
                                }
                                mCurrentPage = 1;
                                // Clearing first makes a refresh replace the list rather than
                                // append to it.
                                mAdapter.clearData();
                                updateList(listChannelMessage);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils.d("failed  throwable=" + throwable);
                                showLoadingError(throwable.getMessage());
                            }
                        }
                );
    }

    private void loadmore() {
        if (!isAdded()) {
            return;
        }

        // The counter advances only on success, so a failed page is asked for again on the next
        // load-more. For example, after pages 1 and 2 the request is for page 3.
        ApiProviders.provideChannelMessageApi().listMessage(mChannelId,
                mMessageType,
                mCurrentPage + 1
        )
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil
                        .<ListChannelMessage>bindToLifecycle(this))
                .doOnTerminate(new Action() {
                    @Override
                    public void run() {
                        mAdapter.finishLoadMore();
                    }
                })
                .subscribe(
                        new Consumer<ListChannelMessage>() {
                            @Override
                            public void accept(ListChannelMessage listChannelMessage) {
                                hideLoadingView();
                                mCurrentPage++;
                                updateList(listChannelMessage);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils.d("failed  throwable=" + throwable);
                                // A failed load-more only shows a toast. The rows already shown
                                // stay in place.
                                ToastUtil.makeToast(throwable.getMessage());
                            }
                        }
                );

    }

    private void updateList(ListChannelMessage message) {
        List<ChannelMessage> dataList;
        if (message.getMessages() != null) {
            dataList = message.getMessages();
        } else {
            dataList = Collections.emptyList();
        }
        // This count belongs to the opposite type: a Works list reports it for Notice, and any
        // other list reports it for Works.
        int other = message.getOtherUnreadCount();
        // Paging continues while a page returns at least one item. An empty page ends it.
        boolean loadMoreEnable = dataList.size() > 0;
        mAdapter.setLoadMoreEnable(loadMoreEnable);
        mAdapter.addDataList(dataList);
        mAdapter.notifyDataSetChanged();

        ChannelMessageType otherType;
        if (mMessageType == ChannelMessageType.Works) {
            otherType = ChannelMessageType.Notice;
        } else {
            otherType = ChannelMessageType.Works;
        }

        OnUnreadChangedListener onUnreadChangedListener = mOnUnreadChangedListener.get();
        if (onUnreadChangedListener != null) {
            onUnreadChangedListener.onUnreadChanged(otherType, other);
        }
    }

    @Override
    public void onItemClick(ChannelMessage message) {
        LogUtils.d("message=" + message);
        ChannelNotifyType type = message.getType();
        if (type == null) {
            return;
        }
        // Types not listed here do nothing when tapped.
        switch (type) {
            case ChosenTodayFeatured:
            case ChosenChumanFeatured:
            case SystemAccept:
            case SystemAward:
                ChannelReceiptsExpensesDetailActivity.open(getActivity(), mChannelId, BusinessType.Receipts);
                break;
            case REWARD_AUTHOR:
            case REWARD_EDITOR:
                ChannelReceiptsExpensesDetailActivity.open(getActivity(), mChannelId, BusinessType.Expenses);
                break;
            case ChannelBanned:
            case ChannelEnclosed:
                // sp_type 0 opens the publish screen and 1 opens the detail screen. Any other
                // value does nothing.
                switch (message.getSp_type()) {
                    case 0:
                        ComplainPublishActivity.open(getActivity(), message.getTargetId());
                        break;
                    case 1:
                        ComplainDetailActivity.open(getActivity(), message.getTargetId());
                        break;
                }
                break;
            case WorksExit:
                ChannelMessageExitDetailActivity.open(getActivity(), mChannelId, message);
                break;
            case ComplaintInfo:
                ComplainDetailActivity.open(getActivity(), message.getTargetId());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissLoadingDialog();
    }

    private void showLoadingView() {
        // The first setEmpty argument selects the state used by these helpers: 0 loading, 1 error
        // with message, 2 empty.
        mAdapter.setEmpty(0, 0, 0);
    }

    private void showLoadingError(@NonNull String message) {
        mAdapter.setEmpty(1, 0,
                message);
    }

    private void showEmptyView() {
        mAdapter.setEmpty(2, 0, 0);
    }

    private void hideLoadingView() {
        mAdapter.cancelEmpty();
    }

    public interface OnUnreadChangedListener {
        void onUnreadChanged(ChannelMessageType type, int unread);
    }
}
