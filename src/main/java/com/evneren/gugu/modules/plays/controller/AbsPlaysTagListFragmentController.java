/*
 * Base controller for a two-column grid of plays items inside a refresh-and-load-more fragment.
 * onActivityCreated builds a single callback that subclasses pass to PlaysApi: a refresh replaces
 * the shared mDataList, a load-more appends to it, and a sticky PlaysTagEvent "refresh_complete"
 * is posted after a refresh succeeds or fails. The controller is registered on EventBus from
 * onStart to onDestroy and refreshes itself when a sticky PlaysTagEvent whose data equals its
 * category arrives. Subclasses must call super.onRefresh, which turns pull-to-refresh off, and
 * then start their own request.
 */
package com.evneren.gugu.modules.plays.controller;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.plays.domain.PlaysContribute;
import com.evneren.gugu.modules.plays.event.PlaysTagEvent;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.lib.app.ContextProxy;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbsPlaysTagListFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<PlaysContribute> {
    /**
     * Null until onActivityCreated runs, so subclasses must call super.onActivityCreated before
     * handing it to a request.
     */
    protected SingleTypeRefreshAndLoadMoreCallback<List<PlaysContribute>> callback;
    /**
     * Key compared with the data of incoming PlaysTagEvents; subclasses assign it after calling
     * super.onActivityCreated.
     */
    protected String category;

    public AbsPlaysTagListFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_ffffff);
        callback = new SingleTypeRefreshAndLoadMoreCallback<List<PlaysContribute>>() {
            @Override
            protected void onRefreshDataSuccess(List<PlaysContribute> recommendDetails) {
                // A refresh drops the items already shown before adding the new page.
                mDataList.clear();
                mDataList.addAll(recommendDetails);
                mViewHandler.finishRefreshData();
                mAdapter.notifyDataSetChanged();
                // An empty first page shows the empty-state drawable in place of the grid.
                if (recommendDetails == null || recommendDetails.size() == 0) {
                    mViewHandler.setEmptyViewLoading(R.drawable.kzt_1, 0);
                }
                // Posted sticky so that a subscriber registering later still receives the last
                // completion event.
                EventBus.getDefault().postSticky(new PlaysTagEvent("refresh_complete"));
            }

            @Override
            protected void onLoadMoreDataSuccess(List<PlaysContribute> recommendDetails) {
                mDataList.addAll(recommendDetails);
                mViewHandler.finishLoadMoreData();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                // Stops further load-more calls until something turns it back on.
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String failMsg) {
                super.onFail(e, failMsg);
                mViewHandler.refreshDataFail();
                // The same completion event is posted on failure, so a listener sees
                // "refresh_complete" either way.
                EventBus.getDefault().postSticky(new PlaysTagEvent("refresh_complete"));
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run more than once per instance, and EventBus throws when an already
        // registered subscriber registers again, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering happens only here, so the subscription covers the span from onStart to
        // onDestroy.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Being sticky, this also receives the latest PlaysTagEvent posted before registration; it
     * always runs on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(PlaysTagEvent event) {
        // Example: an event carrying "update" refreshes only a controller whose category is
        // "update". A null category never matches, and events that do not match are left in place
        // for other subscribers.
        if (event.getData() != null && String.valueOf(event.getData()).equals(category)) {
            onRefresh();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // Two columns; the decoration below relies on this by using position parity to tell left
        // cells from right ones.
        return new GridLayoutManager(mViewHandler.getActivity(), 2);
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return new RecyclerView.ItemDecoration() {
            // Sizes are converted from dp once when the decoration is created.
            int size10 = ScreenUtil.dpToPx(10);
            int size15 = ScreenUtil.dpToPx(15);
            int size4d5 = ScreenUtil.dpToPx(4.5f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Odd positions are right-column cells and even ones are left-column cells. Each
                // cell has 10dp on its outer edge and 4.5dp toward the middle, giving a 9dp gap,
                // plus 15dp on top. Only the item at index size-1 gets 15dp at the bottom; for
                // example, with 5 items, position 4 gets (10, 15, 4.5, 15).
                if (position % 2 != 0) {
                    if (position == mDataList.size() - 1) {
                        outRect.set(size4d5, size15, size10, size15);
                    } else {
                        outRect.set(size4d5, size15, size10, 0);
                    }
                } else {
                    if (position == mDataList.size() - 1) {
                        outRect.set(size10, size15, size4d5, size15);
                    } else {
                        outRect.set(size10, size15, size4d5, 0);
                    }
                }
            }
        };
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        // All view types share this holder and the single layout below.
        return new PlaysTagViewHolder(view);
    }

    @Override
    public void onRefresh() {
        // Only disables pull-to-refresh; subclasses add the actual request after calling this.
        mViewHandler.setRefreshEnable(false);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_plays_tag_list;
    }

    protected class PlaysTagViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<PlaysContribute> implements View.OnClickListener {
        /**
         * 29dp is the horizontal spacing of one row: 10 + 4.5 + 4.5 + 10. On a 1080px screen at 3x
         * density, 29dp is 87px, so w = (1080 - 87) / 2 = 496 and h = (int)(496 / 1.58) = 313.
         * These sizes are used to request the image.
         */
        private int w = (ScreenUtil.getWidthPixels() - ScreenUtil.dpToPx(29)) / 2;
        private int h = (int) (w / 1.58f);

        private SimpleDraweeView sdvImg;

        private TextView tvTitle;

        /**
         * Protected so that subclass holders can replace the tag text and icon.
         */
        protected TextView tvTag;

        public PlaysTagViewHolder(View itemView) {
            super(itemView);
            sdvImg = (SimpleDraweeView) itemView.findViewById(R.id.iv_img);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTag = (TextView) itemView.findViewById(R.id.tv_tag);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(PlaysContribute data) {
            // mData is kept for onClick.
            this.mData = data;
            sdvImg.setImageURI(TPUtil.parseImgUrl(data.getTitle_image(), w, h, R.drawable.mrt));
            tvTitle.setText(data.getTitle());
            // Cleared first because holders are recycled, and an item with no categories would
            // otherwise show the previous item's tags.
            tvTag.setText("");
            if (data.getCategory() != null && data.getCategory().size() > 0) {
                StringBuilder builder = new StringBuilder();
                // Each category is followed by a space, so ["A", "B"] becomes "A B "; the text is
                // reset on every pass and ends with the full string.
                for (int i = 0; i < data.getCategory().size(); i++) {
                    builder.append(data.getCategory().get(i) + " ");
                    tvTag.setText(builder);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Any type other than "1", null included, opens the serial detail screen for the same
            // group id.
            if ("1".equals(mData.getType())) {//1是漫剧
                //点击item读漫剧
                H5PlaysActivity.readDramaByID(
                        new ContextProxy(v.getContext()),
                        mData.getGroup_id());
            } else {
                DramaSerialsActivity.openDetail(
                        new ContextProxy(v.getContext()),
                        mData.getGroup_id());
            }
        }
    }
}
