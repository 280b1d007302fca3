/*
 * Shows the user's subscribed channels as a vertical list with pull-to-refresh and paging, driven
 * by a SubscribeChannelFragmentPresenter that calls back into this view. Gestures and the retry
 * action only ask the presenter to refresh or load more. The presenter answers through resetData,
 * addPageData and the loading-state methods, which update the LoadMoreRecyclerAdapter and end the
 * matching spinner. Row taps go back to the presenter with the position and the ChannelInfo, and a
 * follow or unfollow ChannelReadEvent triggers a full refresh.
 */
package com.evneren.gugu.module.subscribe;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.channel.ChannelInfo;
import com.evneren.gugu.module.subscribe.presenter.SubscribeChannelFragmentPresenter;
import com.evneren.gugu.modules.channel_read.api.ChannelReadApi;
import com.evneren.gugu.modules.channel_read.event.ChannelReadEvent;
import com.evneren.lib.app.widget.BubbleTextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscribeChannelFragment extends MvpFragment<SubscribeChannelFragmentPresenter> implements SubscribeChannelFragmentPresenter.View {

    public static SubscribeChannelFragment newInstance() {
        return new SubscribeChannelFragment();
    }

    private ChuManRefreshLayout refreshLayout;
    /**
     * Created in onViewCreated; every View callback below assumes it has already run.
     */
    private LoadMoreRecyclerAdapter adapter;
    private RecyclerView rvList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscribe, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvList = view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        refreshLayout = view.findViewById(R.id.refresh);
        View refreshArea = view.findViewById(R.id.refresh_area);
        refreshArea.setVisibility(View.GONE);

        adapter = new LoadMoreRecyclerAdapter(rvList);
        adapter.addRegister(new AbsSingleRecyclerRegister<ChannelInfo>(R.layout.item_subscribe_channel) {
            @Override
            public Class<? extends ChannelInfo> getDataClass() {
                return ChannelInfo.class;
            }

            @Override
            public BaseRecyclerHolder<ChannelInfo> onCreateHolder(View itemView, int viewType) {
                return new SubscribeChannelViewHolder(itemView, viewType);
            }
        });
        // The adapter's retry action and the first load both call refresh(false); only the pull
        // gesture passes true.
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getPresenter().refresh(false);
            }
        });
        refreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                getPresenter().refresh(true);
            }
        });
        refreshLayout.setLodeMoreListener(new ChuManRefreshLayout.ILodeMoreListener() {
            @Override
            public void onLodeMore() {
                getPresenter().loadMore();
            }
        });
        rvList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvList.setAdapter(adapter);
        rvList.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Converted to pixels once when the decoration is built, then used as the bottom
            // offset of every row, leaving a 0.5dp gap below each item.
            int size0d5 = ScreenUtil.dpToPx(0.5f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, size0d5);
            }
        });
        // Loading starts as soon as the view exists; results come back later through the View
        // callbacks.
        getPresenter().refresh(false);
    }

    @Override
    public void resetData(List<ChannelInfo> dataList) {
        // Clearing first stops a refresh from duplicating rows already shown; finishRefreshing
        // ends the spinner started by onRefresh.
        adapter.clearData();
        adapter.addDataList(dataList);
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefreshing();
    }


    @Override
    public void addPageData(List<ChannelInfo> dataList) {
        // Appends the page after the existing rows and ends the load-more spinner, even when the
        // page is empty.
        adapter.addDataList(dataList);
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadmore();
    }

    /**
     * Binds one ChannelInfo row and passes taps on the whole row to the presenter.
     */
    private class SubscribeChannelViewHolder extends BaseRecyclerHolder<ChannelInfo> implements View.OnClickListener {
        SimpleDraweeView ivImg;
        TextView tvChannelName;
        TextView tvTime;
        TextView tvContent;
        BubbleTextView unReadDot;

        private SubscribeChannelViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            ivImg = getView(R.id.iv_img);
            tvChannelName = getView(R.id.tv_channel_name);
            tvTime = getView(R.id.tv_time);
            tvContent = getView(R.id.tv_content);
            unReadDot = getView(R.id.btv_unreaddot);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ChannelInfo data) {
            super.setData(data);
            // The cover URL goes through QiniuUtil.fixQiniuServerUrl with 50 and 50 before it is
            // loaded.
            ivImg.setImageURI(QiniuUtil.fixQiniuServerUrl(data.imageCover, 50, 50));
            tvChannelName.setText(data.title);
            tvTime.setText(data.lastUpdate);
            tvContent.setText(data.description);
            unReadDot.setNumber(data.unreadNum);
            // The bubble is hidden only when unreadNum is exactly 0; any other count, for example
            // 3, is shown.
            unReadDot.setVisibility(data.unreadNum == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 (NO_POSITION) while the row is being removed or not
            // yet laid out, so such taps are dropped before any tracking.
            if (getAdapterPosition() >= 0) {
                AnalyticsUtil.trackEvent("sy31");
                getPresenter().onClickChannel(getAdapterPosition(), getData());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered at onStart but unregistered only in onDestroyView, so follow changes still
        // refresh the list while the fragment is stopped behind another screen; the check keeps a
        // second onStart from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResult(ChannelReadEvent readEvent) {
        // Any other ChannelReadEvent type is ignored.
        if (TextUtils.equals(readEvent.type, ChannelReadApi.FOLLOW_CHANNEL) || TextUtils.equals(readEvent.type, ChannelReadApi.UNFOLLOW_CHANNEL)) {
            getPresenter().refresh(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onStart, so the next onStart after the view is rebuilt
        // registers again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Each loading state passes a different first argument to adapter.setEmpty; cancelEmpty
     * removes whichever state is shown.
     */
    @Override
    public void showLoading() {
        adapter.setEmpty(0, 0, 0);
    }

    @Override
    public void closeLoading() {
        adapter.cancelEmpty();
    }

    @Override
    public void showLoadingFail() {
        adapter.setEmpty(1, 0, 0);
    }

    @Override
    public void showEmpty() {
        // Unlike the other states, an empty result also ends the pull spinner, so a refresh that
        // yields no rows does not leave it running.
        adapter.setEmpty(2, 0, 0);
        refreshLayout.finishRefreshing();
    }

    @Override
    @NonNull
    protected SubscribeChannelFragmentPresenter createPresenter() {
        return new SubscribeChannelFragmentPresenter(this);
    }

    @Override
    public LoadMoreRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void notifyItem(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void setRefreshing(boolean refresh) {
        refreshLayout.setRefreshing(refresh);
    }

    @Override
    public void setEnableLoadMore(boolean enable) {
        refreshLayout.setEnableLoadmore(enable);
    }
}
