/*
 * Shows the user's subscribed works as a vertical, paged list and acts as the View half of an MVP
 * pair. The presenter does the loading and calls back resetData, addPageData and the loading,
 * empty and failure methods, while this fragment passes pull-to-refresh, load-more and retry
 * gestures to it. The adapter and refresh layout are created in onViewCreated and every later
 * callback uses them, so none of those callbacks can run before the view exists. An EventBus
 * subscription opened in onStart patches a single row when reading history changes, and reloads
 * the whole list on a subscribe event.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.model.comic.UserSingleComic;
import com.evneren.gugu.module.subscribe.presenter.SubscribeWorksFragmentPresenter;
import com.evneren.gugu.modules.home.event.ReadHistoryChangeEvent;
import com.evneren.gugu.modules.home.follower.SubscribeEvent;
import com.evneren.gugu.modules.user.domain.ReadHistory;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscribeWorksFragment extends MvpFragment<SubscribeWorksFragmentPresenter> implements SubscribeWorksFragmentPresenter.View {
    /**
     * Holds the UserComicWorksGroup rows. The presenter also reaches it through getAdapter, and
     * onReadHistoryChangeEvent edits its items in place.
     */
    private LoadMoreRecyclerAdapter adapter;
    private ChuManRefreshLayout refreshLayout;

    public static SubscribeWorksFragment newInstance() {

        return new SubscribeWorksFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscribe, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        refreshLayout = (ChuManRefreshLayout) view.findViewById(R.id.refresh);

        // Hides refresh_area in the inflated layout; nothing else here uses that view.
        view.findViewById(R.id.refresh_area).setVisibility(View.GONE);
        adapter = new LoadMoreRecyclerAdapter(recyclerView);
        // Single registration: every item in the adapter is a UserComicWorksGroup, laid out with
        // item_subscribe_works and bound by SubscribeWorksViewHolder.
        adapter.addRegister(new AbsSingleRecyclerRegister<UserComicWorksGroup>(R.layout.item_subscribe_works) {

            @Override
            public Class<? extends UserComicWorksGroup> getDataClass() {
                return UserComicWorksGroup.class;
            }

            @Override
            public BaseRecyclerHolder<UserComicWorksGroup> onCreateHolder(View itemView, int viewType) {
                return new SubscribeWorksViewHolder(itemView, viewType);
            }
        });
        // A retry from the adapter's failure view reloads with refresh(false), while the pull
        // gesture below calls refresh(true).
        adapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View currentView) {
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
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Adds a half-dp bottom offset under every row and draws nothing, so whatever is behind
        // the list shows through as a thin divider.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Converted to pixels once, when the decoration is created, rather than on every
            // layout pass.
            int dividerSize = ScreenUtil.dpToPx(.5f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, dividerSize);
            }
        });

        // The first load runs only after the adapter is attached, so the presenter's callbacks
        // have a list to fill.
        getPresenter().refresh(false);
    }

    @Override
    public void resetData(List<UserComicWorksGroup> list) {
        adapter.clearData();
        adapter.addDataList(list);
        adapter.notifyDataSetChanged();
        refreshLayout.finishRefreshing();
    }

    @Override
    public void addPageData(List<UserComicWorksGroup> list) {
        adapter.addDataList(list);
        adapter.notifyDataSetChanged();
        refreshLayout.finishLoadmore();
    }

    /**
     * The first argument of setEmpty picks the adapter's state view: this screen passes 0 here, 1
     * on failure and 2 when empty, with zeros for the other two arguments each time.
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
        // Unlike showLoadingFail, this also ends the pull-to-refresh animation, which resetData
        // would otherwise do.
        adapter.setEmpty(2, 0, 0);
        refreshLayout.finishRefreshing();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard stops a second onStart from registering the same subscriber twice while it is
        // still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadHistoryChangeEvent(ReadHistoryChangeEvent event) {
        if (event == null || event.history == null) return;

        ReadHistory readHistory = event.history;
        String group_id = readHistory.getGroupID();

        List<UserComicWorksGroup> data = adapter.getData();
        if (data == null || data.isEmpty()) return;

        for (int i = 0; i < data.size(); i++) {
            UserComicWorksGroup userComicWorksGroup = data.get(i);
            if (TextUtils.equals(userComicWorksGroup.getGroup_id(), group_id)) {
                userComicWorksGroup.setHasCache(true);
                UserSingleComic singleInfo = userComicWorksGroup.getSingleInfo();
                // A row without singleInfo gets a new one so the works id has somewhere to be
                // stored.
                if (singleInfo == null) singleInfo = new UserSingleComic();
                singleInfo.setSingle_id(readHistory.getWorksID());
                userComicWorksGroup.setSingleInfo(singleInfo);
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeArtEvent(SubscribeEvent event) {
        getPresenter().refresh(true);
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    /**
     * Binds one UserComicWorksGroup row. A tap anywhere on the item goes to onClickSerialize, and
     * a tap on tvRead, when it is enabled, goes to onClickSingleWorks.
     */
    private class SubscribeWorksViewHolder extends BaseRecyclerHolder<UserComicWorksGroup> implements View.OnClickListener {
        /**
         * Each child view is looked up once per holder, after the BaseRecyclerHolder constructor
         * has run.
         */
        private SimpleDraweeView ivImg = (SimpleDraweeView) getView(R.id.iv_img);
        private TextView tvType = (TextView) getView(R.id.tv_type);
        private TextView tvName = (TextView) getView(R.id.tv_name);
        private TextView tvRead = (TextView) getView(R.id.tv_read);
        private TextView tvTime = (TextView) getView(R.id.tv_time);
        private TextView tvUpdate = (TextView) getView(R.id.tv_update);
        private ImageView ivMark = (ImageView) getView(R.id.iv_mark);

        SubscribeWorksViewHolder(View itemView, int viewType) {
            super(itemView, viewType);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(UserComicWorksGroup data) {
            super.setData(data);
            // Types 13 and 3 get a 112x71 dp cover with their own placeholder, and any other type
            // gets 112x162 dp. The size passed to TPUtil.parseImg uses the same numbers as the dp
            // box.
            if (data.getType() == 13) {
                ivImg.getHierarchy().setFailureImage(R.drawable.mrt);
                ivImg.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                ivImg.getLayoutParams().width = ScreenUtil.dpToPx(112);
                ivImg.getLayoutParams().height = ScreenUtil.dpToPx(71);
                ivImg.setImageURI(TPUtil.parseImg(data.getTitle_image(), 112, 71));
            } else if (data.getType() == 3) {
                ivImg.getHierarchy().setFailureImage(R.drawable.img5);
                ivImg.getHierarchy().setPlaceholderImage(R.drawable.img5);
                ivImg.getLayoutParams().width = ScreenUtil.dpToPx(112);
                ivImg.getLayoutParams().height = ScreenUtil.dpToPx(71);
                ivImg.setImageURI(TPUtil.parseImg(data.getTitle_image(), 112, 71));
            } else {
                ivImg.getHierarchy().setFailureImage(R.drawable.pic_morentu);
                ivImg.getHierarchy().setPlaceholderImage(R.drawable.pic_morentu);
                ivImg.getLayoutParams().width = ScreenUtil.dpToPx(112);
                ivImg.getLayoutParams().height = ScreenUtil.dpToPx(162);
                ivImg.setImageURI(TPUtil.parseImg(data.getTitle_image(), 112, 162));
            }
            // Label color: types 3, 21 and 13 each have their own entry. Any other type keeps the
            // default, which is the same color as type 3.
            int color = R.color.color_fc6970;
            switch (data.getType()) {
                case 3:
                    color = R.color.color_fc6970;
                    break;
                case 21:
                    color = R.color.color_3db781;
                    break;
                case 13:
                    color = R.color.color_ffc71c;
                    break;
            }
            // The unread marker appears only when unread_num is above 0.
            ivMark.setVisibility(data.getUnread_num() > 0 ? View.VISIBLE : View.GONE);
            tvType.setText(data.getType_name());
            tvType.setTextColor(SubscribeWorksFragment.this.getResources().getColor(color));
            tvName.setText(data.getTitle());
            tvTime.setText(data.getLast_update());
            // With latest_index 0 the read button is greyed out and its listener removed, so only
            // the row click still responds. Otherwise the update text shows the index and the
            // button is re-enabled. Both branches must set the button because holders are reused
            // across rows.
            if (data.getLatest_index() == 0) {
                tvUpdate.setText("作者还在构思大作");
                tvRead.setBackgroundResource(R.drawable.shape_rect_radius_3dp_bg_f2f2f2);
                tvRead.setOnClickListener(null);
            } else {
                tvUpdate.setText(SubscribeWorksFragment.this.getString(R.string.fragment_subscribe_works_item_update, data.getLatest_index()));
                tvRead.setBackgroundResource(R.drawable.bg_fc6970_corners_3);
                tvRead.setOnClickListener(this);
            }

            // hasCache, which onReadHistoryChangeEvent can set to true, picks between the two
            // read-button labels.
            if (data.isHasCache()) {
                tvRead.setText(SubscribeWorksFragment.this.getString(R.string.fragment_subscribe_works_item_read));
            } else {
                tvRead.setText(SubscribeWorksFragment.this.getString(R.string.channel_read));
            }
        }

        @Override
        public void onClick(View v) {
            // Before the read click is forwarded, a different analytics event is sent depending on
            // whether the row has a cache.
            if (v.getId() == R.id.tv_read) {
                if (getData() != null) {
                    if (getData().isHasCache()) {
                        AnalyticsUtil.trackEvent("sy34");
                    } else {
                        AnalyticsUtil.trackEvent("sy33");
                    }
                }
                getPresenter().onClickSingleWorks(getData());
            } else {
                getPresenter().onClickSerialize(getData());
            }
        }

    }

    @Override
    public LoadMoreRecyclerAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void notifyItem(int index) {
        adapter.notifyItemChanged(index);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void setEnableLoadMore(boolean enableLoadMore) {
        refreshLayout.setEnableLoadmore(enableLoadMore);
    }

    @NonNull
    @Override
    protected SubscribeWorksFragmentPresenter createPresenter() {
        return new SubscribeWorksFragmentPresenter(this);
    }
}
