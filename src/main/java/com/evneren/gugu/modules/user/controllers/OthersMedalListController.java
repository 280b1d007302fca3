/*
 * Shows another user's medals in a two-column grid. The controller requests nothing itself: medals
 * arrive as a GetAchievementInfoBean posted on EventBus. It registers for these in
 * onActivityCreated and unregisters in onStop. Pull-to-refresh switches itself off on the first
 * refresh, and load-more is turned off after each update. An item decoration draws a dashed
 * vertical line at mid-screen between the columns.
 */
package com.evneren.gugu.modules.user.controllers;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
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
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.domain.AchievementInfo;
import com.evneren.gugu.modules.user.domain.GetAchievementInfoBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OthersMedalListController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<AchievementInfo> {

    public OthersMedalListController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The subscription starts only once the activity exists, because onUpdateData needs
        // mViewHandler and the adapter.
        EventBus.getDefault().register(this);
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_ffffff);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mViewHandler.getActivity().getResources().getColor(R.color.color_dbdbdb));
        // The stroke is 0.5dp wide, and the dash pattern is 2.5dp drawn then 2dp skipped, starting
        // at phase 0.
        paint.setStrokeWidth(ScreenUtil.dpToPx(0.5f));
        paint.setPathEffect(new DashPathEffect(new float[]{ScreenUtil.dpToPx(2.5f), ScreenUtil.dpToPx(2f)}, 0));

        // dashed vertical line down the middle between the two columns
        Path path = new Path();
        // The x position is half the screen width in pixels, so a 1080 px wide screen puts the
        // line at x = 540. It runs down the full screen height, so it spans the visible list
        // whatever the item count.
        path.moveTo(ScreenUtil.getWidthPixels() / 2, 0);
        path.lineTo(ScreenUtil.getWidthPixels() / 2, ScreenUtil.getHeightPixels());

        // ItemDecoration.onDraw paints beneath the item views. The path and paint are fixed once
        // here and are never recomputed on rotation or resize.
        mViewHandler.getRecyclerView().addItemDecoration(new RecyclerView.ItemDecoration() {
                                                             @Override
                                                             public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                                                                 super.getItemOffsets(outRect, view, parent, state);
                                                                 view.draw(new Canvas());

                                                             }

                                                             @Override
                                                             public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                                                                 super.onDraw(c, parent, state);
                                                                 c.drawPath(path, paint);
                                                             }
                                                         }
        );
        mViewHandler.setEmptyViewBgColor(R.color.color_ffffff);
        // The empty view is centred at the screen height minus 250dp, converted to pixels.
        mViewHandler.setEmptyViewCenter(ScreenUtil.getHeightPixels() - ScreenUtil.dpToPx(250f));
        mViewHandler.setEmptyViewScrollEnable(false);
        mViewHandler.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        // No divider decoration is supplied; the dashed centre line marks the columns instead.
        return null;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View parent, int viewType) {
        return new ViewHolder(parent);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_others_medal_list;
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        // The span count of 2 matches the line drawn at half the screen width.
        return new GridLayoutManager(mViewHandler.getActivity(), 2);
    }

    @Override
    public void onRefresh() {
        // All data comes from onUpdateData, so a refresh only turns the refresh gesture off.
        mViewHandler.setRefreshEnable(false);
    }

    /**
     * This stays empty because every medal arrives in one event, and onUpdateData turns load-more
     * off.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * The event is not sticky, so only beans posted while this controller is registered reach it.
     * It runs on the main thread, so the list and adapter are updated on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateData(GetAchievementInfoBean getAchievementInfoBean) {
        // The list is always cleared first. Three cases follow: a non-empty list fills the grid, a
        // null list shows the failure state, and an empty list shows the empty-medal view.
        mDataList.clear();
        if (getAchievementInfoBean.getMedal_list() != null && getAchievementInfoBean.getMedal_list().size() > 0) {
            mDataList.addAll(getAchievementInfoBean.getMedal_list());
            mViewHandler.finishRefreshData();
            mViewHandler.finishLoadMoreData();
            mAdapter.notifyDataSetChanged();
        } else if (getAchievementInfoBean.getMedal_list() == null) {
            mViewHandler.refreshDataFail();
        } else {
            mViewHandler.setEmptyViewLoading(R.drawable.empty_comic, R.string.create_empty_medal);
        }
        mViewHandler.setLoadMoreEnable(false);
    }

    public class ViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<AchievementInfo> {
        private SimpleDraweeView sdvIcon;
        private TextView tvMedalName;

        public ViewHolder(View itemView) {
            super(itemView);
            sdvIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_medal);
            tvMedalName = (TextView) itemView.findViewById(R.id.tv_medal_name);
        }

        @Override
        public void setData(AchievementInfo data) {
            // The medal image is requested at 96 by 96 through parseImg.
            sdvIcon.setImageURI(TPUtil.parseImg(data.getImage(), 96, 96));
            tvMedalName.setText(data.getName());
        }
    }
}
