/*
 * Shows one serial's episode list: a cover header, a sort toggle, a highlighted block of one to
 * three episodes and a three-column grid of the rest, above a footer pinned to the bottom with
 * subscribe and read buttons. createRequest fetches episodes for the serial id and, on the first
 * page, wraps them into MovieData, SortData and StickData rows; the four registers from
 * setupDataRegister each bind the row class they declare. mCurrentSortType is shared state:
 * onPostCreate sets it from the local read history before the first load, and the sort tabs change
 * it and reload. Follow and subscribe taps call the server and post EventBus events, which this
 * fragment also receives while registered between onViewCreated and onDestroyView. Scrolling is
 * turned into a 0 to 1 header offset that is pushed to the hosting SerialHomeActivity.
 */
package com.evneren.gugu.module.star.followed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.art.ArtBookInfo;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.movie.MovieSerial;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.serial.MovieSerialVideoActivity;
import com.evneren.gugu.module.star.SerialHomeActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.home.follower.SubscribeEvent;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowedUpdateFragment extends RefreshListFragment implements SerialHomeActivity
        .ChildFragmentListener {

    /**
     * Bundle keys written by newInstance and read back by onViewCreated and getSerialId.
     */
    private static final String ARG_SERIAL_INFO = "ARG_SERIAL_INFO";
    private static final String ARG_SERIAL_ID = "ARG_SERIAL_ID";
    /**
     * Sort codes passed straight to getArtItems as its sort argument; SortData.desc is true only
     * when the current code is SORT_DSC.
     */
    private static final int SORT_ASC = 1;
    private static final int SORT_DSC = 2;
    /**
     * Request code for the web page opened from the book strip; onActivityResult reloads the list
     * only for this code together with RESULT_OK.
     */
    private static final int STAR_REQUEST_CODE = 0x1249;
    /**
     * Last value sent to the activity title bar, from 0 with the list at its top to 1 once row 0
     * is gone; stays 0 until the first scroll.
     */
    private float headerOffset = 0;
    /**
     * Footer buttons are created in configRootLayout; every use checks them for null because they
     * exist only if that ran.
     */
    private TextView btnRead;
    private MovieSerial serialInfo;
    private TextView btnSubscribe;
    /**
     * Mirrors what btnSubscribe shows; updateSubscribeState is its only writer, and the footer
     * click reads it at tap time to choose subscribe or unsubscribe.
     */
    private boolean isSubscribe;

    /**
     * Both values go into the arguments Bundle, so a fragment the system re-creates gets them
     * back; serialInfo travels by Java serialization.
     */
    public static FollowedUpdateFragment newInstance(@NonNull String serialId, @NonNull MovieSerial
            serialInfo) {
        FollowedUpdateFragment fragment = new FollowedUpdateFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SERIAL_ID, serialId);
        bundle.putSerializable(ARG_SERIAL_INFO, serialInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void configRootLayout(@NonNull FrameLayout rootLayout) {
        // The base layout is built first so the footer added below is drawn on top of the list.
        super.configRootLayout(rootLayout);
        // The footer is 50dp high and anchored to the bottom; setupRecyclerView pads the list by
        // the same 50dp.
        View btnGroup = LayoutInflater.from(rootLayout.getContext()).inflate(R.layout
                .view_club_update_footer, rootLayout, false);
        btnSubscribe = (TextView) btnGroup.findViewById(R.id.subscribe_btn);
        btnRead = (TextView) btnGroup.findViewById(R.id.btn_read);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout
                .LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = DisplayUtils.dp2px(50);
        layoutParams.gravity = Gravity.BOTTOM;
        rootLayout.addView(btnGroup, layoutParams);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered for WeiboEvent and SubscribeEvent; paired with the unregister in
        // onDestroyView so each view lifetime registers once.
        EventBus.getDefault().register(this);
        // The header row, the share dialog and the subscribe button all read this field, so it
        // must be set before any of them is used.
        serialInfo = (MovieSerial) getArguments().getSerializable(ARG_SERIAL_INFO);
        // Default read action: open the serial's first episode, or show a toast when it has none;
        // fetchReadHistory replaces this listener once a read history is found.
        if (btnRead != null) {
            btnRead.setText(this.getResources().getString(R.string.start));
            btnRead.setOnClickListener(v -> {
                if (serialInfo.getFirstSingleInfo() != null && !TextUtils.isEmpty(serialInfo
                        .getFirstSingleInfo().artId)) {
                    openMovieSingle(serialInfo.getFirstSingleInfo().artId);
                } else {
                    ToastUtils.show("作者还在构思大作呢");
                }
            });
            fetchReadHistory(getSerialId());
        }
        if (btnSubscribe != null) {
            // A hasFollow of 1 from the server means the user already subscribes to this serial.
            updateSubscribeState(serialInfo.getHasFollow() == 1);
            // The lambda reads this.isSubscribe when tapped, not when wired, so it sees every
            // later change from events or failed requests.
            btnSubscribe.setOnClickListener((v) -> subscribeOrUnSubscribe(v.getContext(),
                    this.isSubscribe,serialInfo.getGroupId()));
        }

    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so no event reaches a view that is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        // Bottom padding equals the footer height, so the last row can scroll clear of the footer.
        recyclerView.setPadding(0, 0, 0, DisplayUtils.dp2px(50));
        recyclerView.setBackgroundColor(Color.parseColor("#241834"));
        // Three spans; the item decoration below spreads the insets of each row of three ArtInfo
        // cells.
        GridLayoutManager tempGridLayoutManager = new GridLayoutManager(recyclerView.getContext(), 3);
        recyclerView.setLayoutManager(tempGridLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only ArtInfo rows get horizontal insets; the header, sort row and stick block
                // get none, and so does any list with fewer than three rows.
                int position = parent.getChildAdapterPosition(view);
                List data = mAdapter.getData();
                if (data.size() < 3) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                boolean hasStickItem;
                // createRequest puts the stick block at index 2 after MovieData and SortData, so
                // with it the grid starts at position 3, otherwise at 2.
                if (data.get(2) instanceof StickData) {
                    hasStickItem = true;
                } else {
                    hasStickItem = false;
                }
                int localPosition = hasStickItem ? position - 3 : position - 2;
                if (position < 0 || position >= data.size() || !(data.get(position) instanceof ArtInfo)) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                // Column is localPosition % 3; with [MovieData, SortData, StickData, a, b, c]
                // positions 3, 4 and 5 give 0, 1 and 2 and insets of 10/2, 6/6 and 2/10 dp, so
                // each inner gap is 8dp and a row totals 36dp, the 12dp times 3 StickArtSection
                // subtracts when sizing its covers.
                switch (localPosition % 3) {
                    case 0:
                        outRect.set(DisplayUtils.dp2px(10), 0, DisplayUtils.dp2px(2), 0);
                        break;
                    case 1:
                        outRect.set(DisplayUtils.dp2px(6), 0, DisplayUtils.dp2px(6), 0);
                        break;
                    case 2:
                        outRect.set(DisplayUtils.dp2px(2), 0, DisplayUtils.dp2px(10), 0);
                        break;
                    default:
                        break;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recomputed on every scroll step so the title bar follows the finger.
                updateHeaderBars(recyclerView);
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Picks the first sort from local history, then loads: a history with a non-empty works id
        // gives newest first (SORT_DSC); no history makes getReadHistory fail, which
        // onErrorReturnItem turns into false and so oldest first; the first request waits for this
        // lookup.
        getReadHistory(getSerialId())
                .map((readHistory -> readHistory != null && !TextUtils.isEmpty(readHistory
                        .getWorksID())))
                .onErrorReturnItem(false)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((hasHistory) -> {
                    if (hasHistory) {
                        mCurrentSortType = SORT_DSC;
                    } else {
                        mCurrentSortType = SORT_ASC;
                    }
                    loadFirstPageData(true);
                });

    }

    /**
     * Offset is |top of row 0| divided by 495dp, capped at 1; at density 3, 495dp is 1485px, so a
     * top of -742 gives about 0.5, and once row 0 is recycled findViewByPosition returns null and
     * the offset is 1.
     */
    private void updateHeaderBars(RecyclerView recyclerView) {
        View firstView = recyclerView.getLayoutManager().findViewByPosition(0);
        if (firstView == null) {
            updateHeaderView(1);
        } else {
            int height = DisplayUtils.dp2px(495);
            updateHeaderView(Math.min(1, Math.abs(firstView.getTop()) / (height * 1F)));
        }
    }

    private void updateHeaderView(float v) {
        // Skipped while detached, so headerOffset keeps its last value; the cast requires the host
        // to be a SerialHomeActivity.
        if (getActivity() != null) {
            this.headerOffset = v;
            ((SerialHomeActivity) getActivity()).updateTitleBar(v);
        }
    }

    @Override
    public float getCurrentHeaderOffset() {
        return headerOffset;
    }

    @Override
    public void showShareDialog() {
        if (serialInfo == null) {
            return;
        }
        ShareDialog dialog = new ShareDialog(getContext());
        dialog.setOnShareResultListener(new OnShareResultListener() {
            @Override
            public void onShareComplete(String shareUrl) {
                reportShareResult(serialInfo.getGroupId());
            }

            @Override
            public void onShareCancel() {

            }

            @Override
            public void onShareFail(String cause) {

            }
        });
        // Each platform tap is tracked with the platform name as the event value.
        dialog.setAnalyticsProcessor(new ShareDialog.AnalyticsProcessor() {
            @Override
            public void onClickSharePlatform(String s) {
                AnalyticsUtil.trackEvent("oxqh5","追更版块_点击分享",s);
            }
        });
        // The share model is built from the serial's title, the current user token, the group id
        // and the title image.
        dialog.setShareModel(ShareUtil.ShareModel.createStarSerialShareModel
                (serialInfo.getTitle(), serialInfo.getCurUserToken(), serialInfo.getGroupId(), serialInfo
                        .getTitleImage()));
        dialog.show();
    }

    /**
     * Fire-and-forget report; ignoreElements drops the response body, so only completion or an
     * error arrives, and both are just logged.
     */
    private void reportShareResult(@NonNull String groupId) {
        RepositoryProvider.getMovieRepository().shareMovieSerials(groupId)
                .compose(this.bindToLifecycle())
                .subscribeOn(AndroidSchedulers.mainThread())
                .ignoreElements()
                .subscribe(() -> LogUtils.d("shareSerials(分享成功)"), LogUtils::e);
    }

    /**
     * Row type for the header; the adapter matches rows to sections by class, so it wraps the
     * serial instead of adding MovieSerial directly.
     */
    private class MovieData implements ExpandItem {
        final MovieSerial serialInfo;

        MovieData(MovieSerial serialInfo) {
            this.serialInfo = serialInfo;
        }
    }

    /**
     * Row type for the sort tabs; desc selects which tab is highlighted.
     */
    private class SortData implements ExpandItem {
        final boolean desc;

        SortData(boolean desc) {
            this.desc = desc;
        }
    }

    /**
     * Row type for the highlighted block; createRequest fills it with 1 to 3 episodes, exactly the
     * sizes StickArtSection.getLayoutRes accepts.
     */
    private class StickData implements ExpandItem {
        final List<ArtInfo> artItems;

        StickData(List<ArtInfo> artItems) {
            this.artItems = artItems;
        }
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        return toList(new MovieSection(), new SortSection(), new StickArtSection(), new ArtItemSection());
    }

    /**
     * Grid cell for each plain ArtInfo row after the stick block, including every row on later
     * pages.
     */
    private class ArtItemSection extends AbsSingleRecyclerRegister<ArtInfo> {

        ArtItemSection() {
            super(R.layout.recycle_item_follow_update_movie_art);
        }

        @Override
        public Class<? extends ArtInfo> getDataClass() {
            return ArtInfo.class;
        }

        @Override
        public BaseRecyclerHolder<ArtInfo> onCreateHolder(View itemView, int type) {
            return new ViewHolder(itemView, type);
        }

        class ViewHolder extends BaseRecyclerHolder<ArtInfo> {

            ImageView cover;
            TextView artTitle;
            TextView update;
            View unlockView;
            View lockView;
            View vipUnlockView;

            ViewHolder(View itemView, int type) {
                super(itemView, type);
                cover = (ImageView) itemView.findViewById(R.id.image);
                update = (TextView) itemView.findViewById(R.id.date_string);
                artTitle = (TextView) itemView.findViewById(R.id.title);
                unlockView = itemView.findViewById(R.id.icon_pay_unlocked);
                lockView = itemView.findViewById(R.id.icon_pay_mask);
                vipUnlockView = itemView.findViewById(R.id.icon_vip_unlocked);
            }

            @Override
            public void setData(ArtInfo artInfo) {
                super.setData(artInfo);
                cover.setImageURI(QiniuUtil.fixQiniuServerUrl(artInfo.coverUrl, 112, 162));
                update.setText(artInfo.updateTime);
                artTitle.setText(artInfo.title);
                // The whole cell opens the episode, while the stick block holders only listen on
                // the cover image.
                itemView.setOnClickListener(v -> {
                    openMovieSingle(artInfo.id);
                });
                // Badge rule: no purchase needed hides all three; otherwise bought shows the
                // unlocked badge, else VIP access shows the VIP badge, else the lock mask; every
                // branch sets all three views because a reused holder may still show its previous
                // item's badge.
                if (artInfo.shouldPurchase()) {
                    if(artInfo.hasBuy()){
                        unlockView.setVisibility(View.VISIBLE);
                        lockView.setVisibility(View.GONE);
                        vipUnlockView.setVisibility(View.GONE);

                    }else if(artInfo.isVipBUy()){
                        unlockView.setVisibility(View.GONE);
                        lockView.setVisibility(View.GONE);
                        vipUnlockView.setVisibility(View.VISIBLE);
                    }else {
                        unlockView.setVisibility(View.GONE);
                        lockView.setVisibility(View.VISIBLE);
                        vipUnlockView.setVisibility(View.GONE);
                    }
                } else {
                    unlockView.setVisibility(View.GONE);
                    lockView.setVisibility(View.GONE);
                    vipUnlockView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Highlighted block bound with one of three layouts chosen by how many episodes it holds.
     */
    private class StickArtSection extends AbsRecyclerRegister<StickData> {
        private final int itemWidth;

        StickArtSection() {
            super(R.layout.recycle_item_follow_update_movie_art_one, R.layout
                    .recycle_item_follow_update_movie_art_two, R.layout
                    .recycle_item_follow_update_movie_art_three);
            // Cover width is screen width minus 36dp, split in three; at 1080px and density 3 that
            // is (1080 - 108) / 3 = 324px.
            itemWidth = (DisplayUtils.getWidthPixels() - DisplayUtils.dp2px(12) * 3) / 3;
        }

        @Override
        public Class<? extends StickData> getDataClass() {
            return StickData.class;
        }

        @Override
        public int getLayoutRes(StickData stickData) {
            int size = stickData.artItems.size();
            if (size == 1) {
                return R.layout.recycle_item_follow_update_movie_art_one;
            } else if (size == 2) {
                return R.layout.recycle_item_follow_update_movie_art_two;
            } else if (size == 3) {
                return R.layout.recycle_item_follow_update_movie_art_three;
            } else {
                throw new IllegalStateException("当前数据值异常: size=" + size);
            }
        }

        @Override
        public BaseRecyclerHolder<StickData> onCreateHolder(View itemView, int type) {
            // type is the layout id getLayoutRes returned, so each case builds the holder for that
            // layout; other ids go to the base register.
            switch (type) {
                case R.layout.recycle_item_follow_update_movie_art_one:
                    return new OneItemHolder(itemView, type);
                case R.layout.recycle_item_follow_update_movie_art_two:
                    return new TwoItemHolder(itemView, type);
                case R.layout.recycle_item_follow_update_movie_art_three:
                    return new ThreeItemHolder(itemView, type);
                default:
                    return super.onCreateHolder(itemView, type);
            }
        }

        class OneItemHolder extends BaseRecyclerHolder<StickData> {

            ImageView cover;
            TextView artTitle;
            TextView update;
            View unlockView;
            View lockView;
            View vipUnlockView;

            OneItemHolder(View itemView, int type) {
                super(itemView, type);
                cover = (ImageView) itemView.findViewById(R.id.image);
                update = (TextView) itemView.findViewById(R.id.date_string);
                artTitle = (TextView) itemView.findViewById(R.id.title);
                unlockView = itemView.findViewById(R.id.icon_pay_unlocked);
                lockView = itemView.findViewById(R.id.icon_pay_mask);
                vipUnlockView = itemView.findViewById(R.id.icon_vip_unlocked);
            }

            /**
             * Binds item 0 only; the layout chosen for a one-item block has one cover.
             */
            @Override
            public void setData(StickData stickData) {
                super.setData(stickData);
                final ArtInfo artInfo = stickData.artItems.get(0);
                final ViewGroup.LayoutParams lp = cover.getLayoutParams();
                // Resized only when the width differs, so a recycled holder skips the relayout;
                // height is width / 0.691, so 324px gives 468px after truncation.
                if (lp.width != itemWidth) {
                    lp.width = itemWidth;
                    lp.height = (int) (lp.width / 0.691);
                    cover.setLayoutParams(lp);
                    // The lock mask gets a copy of the cover's width and height so it covers the
                    // whole image.
                    lockView.setLayoutParams(new FrameLayout.LayoutParams(lp));
                }
                cover.setImageURI(QiniuUtil.fixQiniuServerUrl(artInfo.coverUrl, 112, 162));
                update.setText(artInfo.updateTime);
                artTitle.setText(artInfo.title);
                cover.setOnClickListener(v -> {
                    openMovieSingle(artInfo.id);
                });
                // Same badge rule as ArtItemSection; all three views are set in each branch for
                // reuse.
                if (artInfo.shouldPurchase()) {
                    if(artInfo.hasBuy()){
                        unlockView.setVisibility(View.VISIBLE);
                        lockView.setVisibility(View.GONE);
                        vipUnlockView.setVisibility(View.GONE);

                    }else if(artInfo.isVipBUy()){
                        unlockView.setVisibility(View.GONE);
                        lockView.setVisibility(View.GONE);
                        vipUnlockView.setVisibility(View.VISIBLE);
                    }else {
                        unlockView.setVisibility(View.GONE);
                        lockView.setVisibility(View.VISIBLE);
                        vipUnlockView.setVisibility(View.GONE);
                    }
                } else {
                    unlockView.setVisibility(View.GONE);
                    lockView.setVisibility(View.GONE);
                    vipUnlockView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Holder for two episodes: the first in the unsuffixed views, the second in the _2 views,
         * with badges numbered 1 and 2.
         */
        class TwoItemHolder extends BaseRecyclerHolder<StickData> {

            ImageView cover;
            TextView artTitle;
            TextView update;
            ImageView cover2;
            TextView artTitle2;
            TextView update2;
            View unlockView1;
            View unlockView2;
            View lockView1;
            View lockView2;
            View vipUnlockView1;
            View vipUnlockView2;

            TwoItemHolder(View itemView, int type) {
                super(itemView, type);
                cover = (ImageView) itemView.findViewById(R.id.image);
                update = (TextView) itemView.findViewById(R.id.date_string);
                artTitle = (TextView) itemView.findViewById(R.id.title);
                cover2 = (ImageView) itemView.findViewById(R.id.image_2);
                update2 = (TextView) itemView.findViewById(R.id.date_string_2);
                artTitle2 = (TextView) itemView.findViewById(R.id.title_2);
                unlockView1 = itemView.findViewById(R.id.icon_pay_unlocked1);
                unlockView2 = itemView.findViewById(R.id.icon_pay_unlocked2);
                lockView1 = itemView.findViewById(R.id.icon_pay_mask1);
                lockView2 = itemView.findViewById(R.id.icon_pay_mask2);
                vipUnlockView1 = itemView.findViewById(R.id.icon_vip_unlocked1);
                vipUnlockView2 = itemView.findViewById(R.id.icon_vip_unlocked2);
            }

            @Override
            public void setData(StickData stickData) {
                super.setData(stickData);
                // Item 0 goes into the unsuffixed cover, title and date views.
                final ArtInfo artInfo = stickData.artItems.get(0);
                final ViewGroup.LayoutParams lp = cover.getLayoutParams();
                if (lp.width != itemWidth) {
                    lp.width = itemWidth;
                    lp.height = (int) (lp.width / 0.691);
                    cover.setLayoutParams(lp);
                    lockView1.setLayoutParams(new FrameLayout.LayoutParams(lp));
                }
                cover.setImageURI(QiniuUtil.fixQiniuServerUrl(artInfo.coverUrl, 112, 162));
                update.setText(artInfo.updateTime);
                artTitle.setText(artInfo.title);
                cover.setOnClickListener(v -> {
                    openMovieSingle(artInfo.id);
                });
                if (artInfo.shouldPurchase()) {
                    if(artInfo.hasBuy()){
                        unlockView1.setVisibility(View.VISIBLE);
                        lockView1.setVisibility(View.GONE);
                        vipUnlockView1.setVisibility(View.GONE);
                    }else if(artInfo.isVipBUy()){
                        unlockView1.setVisibility(View.GONE);
                        lockView1.setVisibility(View.GONE);
                        vipUnlockView1.setVisibility(View.VISIBLE);
                    }else {
                        unlockView1.setVisibility(View.GONE);
                        lockView1.setVisibility(View.VISIBLE);
                        vipUnlockView1.setVisibility(View.GONE);
                    }
                } else {
                    unlockView1.setVisibility(View.GONE);
                    lockView1.setVisibility(View.GONE);
                    vipUnlockView1.setVisibility(View.GONE);
                }
                // get(1) needs two items, which getLayoutRes guarantees for this holder's layout.
                final ArtInfo artInfo2 = stickData.artItems.get(1);
                final ViewGroup.LayoutParams lp2 = cover2.getLayoutParams();
                // Each cover is resized on its own because each has its own LayoutParams.
                if (lp2.width != itemWidth) {
                    lp2.width = itemWidth;
                    lp2.height = (int) (lp2.width / 0.691);
                    cover2.setLayoutParams(lp2);
                    lockView2.setLayoutParams(new FrameLayout.LayoutParams(lp2));
                }
                cover2.setImageURI(QiniuUtil.fixQiniuServerUrl(artInfo2.coverUrl, 112, 162));
                update2.setText(artInfo2.updateTime);
                artTitle2.setText(artInfo2.title);
                cover2.setOnClickListener(v -> openMovieSingle(artInfo2.id));
                if (artInfo2.shouldPurchase()) {
                    if(artInfo2.hasBuy()){
                        unlockView2.setVisibility(View.VISIBLE);
                        lockView2.setVisibility(View.GONE);
                        vipUnlockView2.setVisibility(View.GONE);
                    }else if(artInfo2.isVipBUy()){
                        unlockView2.setVisibility(View.GONE);
                        lockView2.setVisibility(View.GONE);
                        vipUnlockView2.setVisibility(View.VISIBLE);
                    }else {
                        unlockView2.setVisibility(View.GONE);
                        lockView2.setVisibility(View.VISIBLE);
                        vipUnlockView2.setVisibility(View.GONE);
                    }
                } else {
                    unlockView2.setVisibility(View.GONE);
                    lockView2.setVisibility(View.GONE);
                    vipUnlockView2.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Holder for three episodes; the second uses the _1 views and the third the _2 views,
         * unlike TwoItemHolder where _2 holds the second.
         */
        class ThreeItemHolder extends BaseRecyclerHolder<StickData> {

            ImageView cover;
            TextView artTitle;
            TextView update;
            ImageView cover2;
            TextView artTitle2;
            TextView update2;
            ImageView cover3;
            TextView artTitle3;
            TextView update3;
            View unlockView1;
            View unlockView2;
            View unlockView3;
            View lockView1;
            View lockView2;
            View lockView3;
            View vipUnlockView1;
            View vipUnlockView2;
            View vipUnlockView3;

            ThreeItemHolder(View itemView, int type) {
                super(itemView, type);
                cover = (ImageView) itemView.findViewById(R.id.image);
                update = (TextView) itemView.findViewById(R.id.date_string);
                artTitle = (TextView) itemView.findViewById(R.id.title);
                cover2 = (ImageView) itemView.findViewById(R.id.image_1);
                update2 = (TextView) itemView.findViewById(R.id.date_string_1);
                artTitle2 = (TextView) itemView.findViewById(R.id.title_1);
                cover3 = (ImageView) itemView.findViewById(R.id.image_2);
                update3 = (TextView) itemView.findViewById(R.id.date_string_2);
                artTitle3 = (TextView) itemView.findViewById(R.id.title_2);
                unlockView1 = itemView.findViewById(R.id.icon_pay_unlocked1);
                unlockView2 = itemView.findViewById(R.id.icon_pay_unlocked2);
                unlockView3 = itemView.findViewById(R.id.icon_pay_unlocked3);
                lockView1 = itemView.findViewById(R.id.icon_pay_mask1);
                lockView2 = itemView.findViewById(R.id.icon_pay_mask2);
                lockView3 = itemView.findViewById(R.id.icon_pay_mask3);
                vipUnlockView1 = itemView.findViewById(R.id.icon_vip_unlocked1);
                vipUnlockView2 = itemView.findViewById(R.id.icon_vip_unlocked2);
                vipUnlockView3 = itemView.findViewById(R.id.icon_vip_unlocked3);
            }

            @Override
            public void setData(StickData stickData) {
                super.setData(stickData);
                // Each of the three slots repeats the same sizing, text, click and badge steps for
                // its own item.
                final ArtInfo artInfo = stickData.artItems.get(0);
                final ViewGroup.LayoutParams lp = cover.getLayoutParams();
                if (lp.width != itemWidth) {
                    lp.width = itemWidth;
                    lp.height = (int) (lp.width / 0.691);
                    cover.setLayoutParams(lp);
                    lockView1.setLayoutParams(new FrameLayout.LayoutParams(lp));
                }
                cover.setImageURI(QiniuUtil.fixQiniuServerUrl(artInfo.coverUrl, 112, 162));
                update.setText(artInfo.updateTime);
                artTitle.setText(artInfo.title);
                cover.setOnClickListener(v -> openMovieSingle(artInfo.id));
                if (artInfo.shouldPurchase()) {
                    if(artInfo.hasBuy()){
                        unlockView1.setVisibility(View.VISIBLE);
                        lockView1.setVisibility(View.GONE);
                        vipUnlockView1.setVisibility(View.GONE);
                    }else if(artInfo.isVipBUy()){
                        unlockView1.setVisibility(View.GONE);
                        lockView1.setVisibility(View.GONE);
                        vipUnlockView1.setVisibility(View.VISIBLE);
                    }else {
                        unlockView1.setVisibility(View.GONE);
                        lockView1.setVisibility(View.VISIBLE);
                        vipUnlockView1.setVisibility(View.GONE);
                    }
                } else {
                    unlockView1.setVisibility(View.GONE);
                    lockView1.setVisibility(View.GONE);
                    vipUnlockView1.setVisibility(View.GONE);
                }
                // Item 1 is bound to the _1 views in this layout.
                final ArtInfo artInfo2 = stickData.artItems.get(1);
                final ViewGroup.LayoutParams lp2 = cover2.getLayoutParams();
                if (lp2.width != itemWidth) {
                    lp2.width = itemWidth;
                    lp2.height = (int) (lp2.width / 0.691);
                    cover2.setLayoutParams(lp2);
                    lockView2.setLayoutParams(new FrameLayout.LayoutParams(lp2));
                }
                cover2.setImageURI(QiniuUtil.fixQiniuServerUrl(artInfo2.coverUrl, 112, 162));
                update2.setText(artInfo2.updateTime);
                artTitle2.setText(artInfo2.title);
                cover2.setOnClickListener(v -> openMovieSingle(artInfo2.id));
                if (artInfo2.shouldPurchase()) {
                    if(artInfo2.hasBuy()){
                        unlockView2.setVisibility(View.VISIBLE);
                        lockView2.setVisibility(View.GONE);
                        vipUnlockView2.setVisibility(View.GONE);
                    }else if(artInfo2.isVipBUy()){
                        unlockView2.setVisibility(View.GONE);
                        lockView2.setVisibility(View.GONE);
                        vipUnlockView2.setVisibility(View.VISIBLE);
                    }else {
                        unlockView2.setVisibility(View.GONE);
                        lockView2.setVisibility(View.VISIBLE);
                        vipUnlockView2.setVisibility(View.GONE);
                    }
                } else {
                    unlockView2.setVisibility(View.GONE);
                    lockView2.setVisibility(View.GONE);
                    vipUnlockView2.setVisibility(View.GONE);
                }

                // get(2) needs three items, which getLayoutRes guarantees for this holder's
                // layout.
                final ArtInfo artInfo3 = stickData.artItems.get(2);
                final ViewGroup.LayoutParams lp3 = cover3.getLayoutParams();
                if (lp3.width != itemWidth) {
                    lp3.width = itemWidth;
                    lp3.height = (int) (lp3.width / 0.691);
                    cover3.setLayoutParams(lp3);
                    lockView3.setLayoutParams(new FrameLayout.LayoutParams(lp3));
                }
                cover3.setImageURI(QiniuUtil.fixQiniuServerUrl(artInfo3.coverUrl, 112, 162));
                update3.setText(artInfo3.updateTime);
                artTitle3.setText(artInfo3.title);
                cover3.setOnClickListener(v -> openMovieSingle(artInfo3.id));
                if (artInfo3.shouldPurchase()) {
                    if(artInfo3.hasBuy()){
                        unlockView3.setVisibility(View.VISIBLE);
                        lockView3.setVisibility(View.GONE);
                        vipUnlockView3.setVisibility(View.GONE);
                    }else if(artInfo3.isVipBUy()){
                        unlockView3.setVisibility(View.GONE);
                        lockView3.setVisibility(View.GONE);
                        vipUnlockView3.setVisibility(View.VISIBLE);
                    }else {
                        unlockView3.setVisibility(View.GONE);
                        lockView3.setVisibility(View.VISIBLE);
                        vipUnlockView3.setVisibility(View.GONE);
                    }
                } else {
                    unlockView3.setVisibility(View.GONE);
                    lockView3.setVisibility(View.GONE);
                    vipUnlockView3.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Sort tab row; the tabs change mCurrentSortType and reload from page one.
     */
    private class SortSection extends AbsSingleRecyclerRegister<SortData> {

        SortSection() {
            super(R.layout.recycle_item_follow_update_sort);
        }

        @Override
        public Class<? extends SortData> getDataClass() {
            return SortData.class;
        }

        @Override
        public BaseRecyclerHolder<SortData> onCreateHolder(View itemView, int type) {
            return new ViewHolder(itemView, type);
        }

        private class ViewHolder extends BaseRecyclerHolder<SortData> {

            TextView sortAsc;
            TextView sortDsc;

            public ViewHolder(View itemView, int type) {
                super(itemView, type);
                sortAsc = (TextView) itemView.findViewById(R.id.sort_asc);
                sortDsc = (TextView) itemView.findViewById(R.id.sort_dsc);
            }

            @Override
            public void setData(SortData sortData) {
                super.setData(sortData);
                // Descending highlights the right tab and clears the left one; ascending does the
                // mirror image; text stays white in both cases.
                if (sortData.desc) {
                    sortDsc.setTextColor(Color.parseColor("#ffffff"));
                    sortDsc.setBackgroundResource(R.drawable.club_serial_tab_bg_select_right);
                    sortAsc.setTextColor(Color.parseColor("#ffffff"));
                    sortAsc.setBackgroundColor(0x00000000);
                } else {
                    sortAsc.setTextColor(Color.parseColor("#ffffff"));
                    sortAsc.setBackgroundResource(R.drawable
                            .club_serial_tab_bg_select_left);
                    sortDsc.setTextColor(Color.parseColor("#ffffff"));
                    sortDsc.setBackgroundColor(0x00000000);
                }
                // A tap on the active order is tracked but does not reload; otherwise the new
                // order is stored and page one reloads, and createRequest builds a fresh SortData
                // so the highlight follows.
                sortDsc.setOnClickListener(v -> {
                    AnalyticsUtil.trackEvent("oxqh9");
                    if (mCurrentSortType != SORT_DSC) {
                        mCurrentSortType = SORT_DSC;
                        loadFirstPageData(false);
                    }
                });
                sortAsc.setOnClickListener(v -> {
                    AnalyticsUtil.trackEvent("oxqh9");
                    if (mCurrentSortType != SORT_ASC) {
                        mCurrentSortType = SORT_ASC;
                        loadFirstPageData(false);
                    }
                });
            }
        }
    }

    /**
     * Header row holding the serial's artwork, counts, author and book strip.
     */
    private class MovieSection extends AbsSingleRecyclerRegister<MovieData> {

        MovieSection() {
            super(R.layout.recycle_item_follow_update_movie);
        }

        @Override
        public Class<? extends MovieData> getDataClass() {
            return MovieData.class;
        }

        @Override
        public BaseRecyclerHolder<MovieData> onCreateHolder(View itemView, int type) {
            return new ViewHolder(itemView, type);
        }


        private class ViewHolder extends BaseRecyclerHolder<MovieData> {

            ImageView playBtn;
            SimpleDraweeView bgImage;
            SimpleDraweeView titleImage;
            TextView likeNums;
            TextView viewNums;
            UserAvatar userAvatar;
            TextView followText;
            View bookLayout;
            TextView bookNum;
            SimpleDraweeView bookImg;
            /**
             * One builder per holder; it is cleared before every build so text from an earlier
             * bind does not pile up.
             */
            HtmlStringBuilder htmlStringBuilder;

            public ViewHolder(View itemView, int type) {
                super(itemView, type);
                playBtn = (ImageView) itemView.findViewById(R.id.play_movie_btn);
                bgImage = (SimpleDraweeView) itemView.findViewById(R.id.background_image);
                titleImage = (SimpleDraweeView) itemView.findViewById(R.id.title_image);
                likeNums = (TextView) itemView.findViewById(R.id.like_nums);
                viewNums = (TextView) itemView.findViewById(R.id.view_nums);
                userAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
                followText = (TextView) itemView.findViewById(R.id.follow_btn);
                bookLayout = itemView.findViewById(R.id.book_layout);
                bookNum = itemView.findViewById(R.id.tv_book_num);
                bookImg = itemView.findViewById(R.id.book_img);
                htmlStringBuilder = new HtmlStringBuilder();
            }

            @Override
            public void setData(MovieData movieData) {
                super.setData(movieData);
                // With a null serialInfo nothing in the row is bound.
                if (movieData.serialInfo != null) {
                    // The book strip shows only when bookInfo exists with open == 1; the text puts
                    // the collected count and "/total" in two colours, so nummber 3 and total 10
                    // shows "3" then "/10".
                    if (movieData.serialInfo.bookInfo != null && movieData.serialInfo.bookInfo
                            .open == 1) {
                        bookLayout.setVisibility(View.VISIBLE);
                        bookImg.setImageURI(QiniuUtil.fixQiniuServerUrl(movieData.serialInfo
                                .bookInfo.image, 375, 90));
                        htmlStringBuilder.clear();
                        htmlStringBuilder.appendStr("已收集")
                                .appendSpace()
                                .appendColorStr("#fde622",String.valueOf(movieData.serialInfo.bookInfo.nummber))
                                .appendColorStr("#a793c2","/"+movieData.serialInfo.bookInfo.total);
                        bookNum.setText(htmlStringBuilder.build());
                        bookLayout.setOnClickListener(v -> {
                            // A rapid second tap is dropped so the web page does not open twice.
                            if (TPUtil.isFastClick()) {
                                return;
                            }
                            // Opened for result so onActivityResult can reload the list when the
                            // page returns RESULT_OK.
                            GuguWebActivity.openForResult(getContextProxy(),
                                    STAR_REQUEST_CODE, movieData.serialInfo.bookInfo.url);
                        });
                    } else {
                        bookLayout.setVisibility(View.GONE);
                    }
                    // Without a video url the play button is hidden and its listener cleared;
                    // clearing matters because a recycled holder may carry a listener from another
                    // bind.
                    if (TextUtils.isEmpty(movieData.serialInfo.getVideoUrl())) {
                        playBtn.setVisibility(View.GONE);
                        playBtn.setOnClickListener(null);
                    } else {
                        playBtn.setVisibility(View.VISIBLE);
                        playBtn.setOnClickListener((v) -> {
                            AnalyticsUtil.trackEvent("oxqh6");
                            playMovieCoverVideo(movieData.serialInfo);
                        });
                    }
                    // Background is the role vote image when set, else a bundled drawable.
                    String localUrl = null;
                    if (!TextUtils.isEmpty(movieData.serialInfo.getRoleVoteImage())) {
                        localUrl = movieData.serialInfo.getRoleVoteImage();
                    }
                    if (!TextUtils.isEmpty(localUrl)) {
                        bgImage.setImageURI(QiniuUtil.fixQiniuServerUrl(localUrl, 375, 542));
                    } else {
                        bgImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.haibao2));
                    }
                    // Title image comes from the update url, falling back to a bundled drawable
                    // when it is empty.
                    if (TextUtils.isEmpty(movieData.serialInfo.getUpdateUrl())) {
                        titleImage.setImageURI(UriUtil.getUriForResourceId(R.drawable
                                .pic_meirigengxin));
                    } else {
                        titleImage.setImageURI(QiniuUtil.fixQiniuServerUrl(movieData.serialInfo
                                .getUpdateUrl(), 120, 28));
                    }
                    // Counts go through StringUtils.formatUnit rather than being shown raw.
                    likeNums.setText(StringUtils.formatUnit(movieData.serialInfo.getLikeNum()));
                    viewNums.setText(StringUtils.formatUnit(movieData.serialInfo.getReadNum()));
                    UserInfo user = movieData.serialInfo.getUserInfo();
                    // With an author, the avatar, identity and follow label are bound and both
                    // taps are wired; without one everything is reset to an empty avatar and no
                    // listeners, for the same reuse reason.
                    if (user != null) {
                        userAvatar.setUserAvatar(user.isVip == 1, QiniuUtil.fixQiniuServerUrl(user
                                .avatar, 50, 50));
                        userAvatar.setIdentity(user.identityLevel);
                        // The label reflects hasFollow == 1; notifyUserFollowStateChange flips
                        // this flag in place and rebinds row 0.
                        followText.setText(user.hasFollow == 1 ? "已关注" : "+关注");
                        userAvatar.setOnClickListener((v) -> {
                            AnalyticsUtil.trackEvent("oxqh7");
                            visitUserHomePage(user);
                        });
                        followText.setOnClickListener((v) -> {
                            AnalyticsUtil.trackEvent("oxqh8");
                            doFollowOrUnfollow(user);
                        });
                    } else {
                        userAvatar.setUserAvatar(false, Uri.EMPTY);
                        followText.setText("+关注");
                        userAvatar.setOnClickListener(null);
                        followText.setOnClickListener(null);
                    }
                }
            }
        }
    }

    @Override
    protected void onAdapterCreated(BaseRecyclerAdapter adapter) {
        // Stable ids make the adapter call getItemDataUniqueId for every row.
        mAdapter.setHasStableIds(true);
    }

    @Override
    protected long getItemDataUniqueId(Object data) {
        if (data instanceof MovieData) {
            MovieData value = (MovieData) data;
            return (value.serialInfo.getGroupId() + "_" + value.serialInfo.getTitle()).hashCode();
        } else if (data instanceof SortData) {
            return FollowedUpdateFragment.class.getName().hashCode();
        } else if (data instanceof StickData) {
            return ("" + ((StickData) data).artItems.size() * 4396).hashCode();
        } else if (data instanceof ArtInfo) {
            ArtInfo value = (ArtInfo) data;
            return ((value.id + "_" + value.title).hashCode());
        } else {
            return super.getItemDataUniqueId(data);
        }
    }

    @Override
    protected boolean isDataItemTheSame(Object oldData, Object newData) {
        if ((oldData instanceof MovieData && newData instanceof MovieData)) {
            return true;
        } else if ((oldData instanceof SortData && newData instanceof SortData)) {
            return true;
        } else if ((oldData instanceof StickData && newData instanceof StickData)) {
            return ((StickData) oldData).artItems.size() == ((StickData) newData).artItems.size();
        }else if ((oldData instanceof ArtInfo && newData instanceof ArtInfo)) {
            return TextUtils.equals(((ArtInfo) oldData).id, ((ArtInfo) newData).id);
        } else {
            return false;
        }
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldData, Object newData) {
        if ((oldData instanceof MovieData && newData instanceof MovieData)) {
            MovieSerial oldSerial = ((MovieData) oldData).serialInfo;
            MovieSerial newSerial = ((MovieData) newData).serialInfo;
            if (oldSerial != null && newSerial != null) {
                boolean isEquals = true;
                boolean isUserEquals = false;
                boolean isBookEquals = false;
                if (oldSerial.getUserInfo() != null && newSerial.getUserInfo() != null) {
                    isUserEquals = TextUtils.equals(oldSerial.getUserInfo().id, newSerial.getUserInfo().id) && oldSerial.getUserInfo()
                            .hasFollow == newSerial.getUserInfo().hasFollow;
                }
                if(oldSerial.bookInfo!=null&&newSerial.bookInfo!=null){
                    isBookEquals = oldSerial.bookInfo.nummber==newSerial.bookInfo.nummber;
                }
                isEquals = oldSerial.getReadNum() == newSerial.getReadNum()
                        && oldSerial.getLikeNum() == newSerial.getLikeNum()
                        && isUserEquals
                        && isBookEquals;
                return isEquals;
            } else {
                return false;
            }
        } else if ((oldData instanceof SortData && newData instanceof SortData)) {
            // The sort row rebinds only when the order flips.
            return ((SortData) oldData).desc == ((SortData) newData).desc;
        } else if ((oldData instanceof StickData && newData instanceof StickData)) {
            final StickData oldStickItem = (StickData) oldData;
            final StickData newStickItem = (StickData) newData;
            boolean sameStickItems = true;
            // Stick blocks are compared by episode id position by position; a different size
            // counts as changed.
            if (oldStickItem.artItems.size() == newStickItem.artItems.size()) {
                for (int i = 0; i < oldStickItem.artItems.size(); i++) {
                    ArtInfo oldArt = oldStickItem.artItems.get(i);
                    ArtInfo newArt = newStickItem.artItems.get(i);
                    if (!TextUtils.equals(oldArt.id, newArt.id)) {
                        sameStickItems = false;
                        break;
                    }
                }
            } else {
                sameStickItems = false;
            }
            return sameStickItems;
        }else if ((oldData instanceof ArtInfo && newData instanceof ArtInfo)) {
            // Episodes are compared by title, cover url and update time only.
            ArtInfo oldInfo = (ArtInfo) oldData;
            ArtInfo newInfo = (ArtInfo) newData;
            boolean isSame = TextUtils.equals(oldInfo.title, newInfo.title)
                            && TextUtils.equals(oldInfo.coverUrl, newInfo.coverUrl)
                            && TextUtils.equals(oldInfo.updateTime,newInfo.updateTime);
            return isSame;
        } else {
            return false;
        }
    }

    /**
     * Opens one episode through MoviePresenter with the fragment's context proxy; every cover tap
     * and the read button go through here.
     */
    final void openMovieSingle(String artId) {
        MoviePresenter.readMovieSingle(getContextProxy(), artId);
    }

    /**
     * Plays the serial's cover video in a separate activity.
     */
    private void playMovieCoverVideo(MovieSerial value) {
        MovieSerialVideoActivity.open(new ContextProxy(FollowedUpdateFragment.this), value
                .getVideoUrl());
    }

    private void visitUserHomePage(UserInfo value) {
        // Opens the author's home page by user id.
        AnotherNewActivity.open(getContext(), value.id);
    }

    private void doFollowOrUnfollow(UserInfo value) {
        // Without login the welcome screen opens and no request is made.
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getContext(), false);
            return;
        }
        // The current flag picks unfollow or follow; on success row 0 is updated and a WeiboEvent
        // with the user id is posted, which onFollowEvent here also receives but finds already
        // applied; on failure the error is logged and shown and the row is left as it was.
        if (value.hasFollow == 1) {
            RepositoryProvider.providerUser().cancelFollow(value.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.bindToLifecycle())
                    .subscribe(object -> {
                        notifyUserFollowStateChange(value.id, false);
                        WeiboEvent event = new WeiboEvent();
                        event.type = "USER_UNFOLLOW";
                        event.data = value.id;
                        EventBus.getDefault().post(event);
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        } else {
            RepositoryProvider.providerUser().follow(value.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.bindToLifecycle())
                    .subscribe(object -> {
                        notifyUserFollowStateChange(value.id, true);
                        WeiboEvent event = new WeiboEvent();
                        event.type = "USER_FOLLOW";
                        event.data = value.id;
                        EventBus.getDefault().post(event);
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(WeiboEvent event) {
        if (TextUtils.equals(event.type, "USER_FOLLOW")) {
            notifyUserFollowStateChange(String.valueOf(event.data), true);
        } else if (TextUtils.equals(event.type, "USER_UNFOLLOW")) {
            notifyUserFollowStateChange(String.valueOf(event.data), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(SubscribeEvent electeSubscribeEvent) {
        // Only events for this serial's group id change the footer; the fragment also receives the
        // events it posts itself, which set the same state again.
        if (serialInfo != null && TextUtils.equals(electeSubscribeEvent.artId, serialInfo.getGroupId())) {
            updateSubscribeState(electeSubscribeEvent.isSubscribed);
        }
    }

    /**
     * Only row 0 is checked, where createRequest always puts MovieData; the flag is changed in
     * place and the row rebound only when it differs, so repeated events cause no extra work.
     */
    private void notifyUserFollowStateChange(String userId, boolean hasFollow) {
        List data = mAdapter.getData();
        if (!CollectionUtils.isEmpty(data)) {
            final Object first = data.get(0);
            if (first instanceof MovieData) {
                final MovieData movieData = (MovieData) first;
                if (movieData.serialInfo != null && movieData.serialInfo.getUserInfo() != null) {
                    final UserInfo userInfo = movieData.serialInfo.getUserInfo();
                    if (TextUtils.equals(userId, userInfo.id)) {
                        boolean isEquals = hasFollow == (userInfo.hasFollow == 1);
                        if (!isEquals) {
                            userInfo.hasFollow = hasFollow ? 1 : 0;
                            mAdapter.notifyItemChanged(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * The footer label flips before the request and flips back on failure with a toast; success
     * shows a toast and posts a SubscribeEvent so other screens can follow.
     */
    private void subscribeOrUnSubscribe(Context context, boolean isSubscribe, String groupId) {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(context, false);
            return;
        }
        if (isSubscribe) {
            updateSubscribeState(false);
            RepositoryProvider.providerSubscribeRepository()
                    .unSubscribeMovie(groupId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.bindToLifecycle())
                    .subscribe(jsonElementResponseWrapper -> {
                        ToastUtils.show("已取消订阅");
                        EventBus.getDefault().post(new SubscribeEvent(groupId, false));
                    }, throwable -> {
                        ToastUtils.show(throwable.getMessage());
                        updateSubscribeState(true);
                    });
        } else {
            AnalyticsUtil.trackEvent("oxqh10");
            updateSubscribeState(true);
            RepositoryProvider.providerSubscribeRepository()
                    .subscribeMovie(groupId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.bindToLifecycle())
                    .subscribe(jsonElementResponseWrapper -> {
                        ToastUtils.show("订阅成功");
                        EventBus.getDefault().post(new SubscribeEvent(groupId, true));
                    }, throwable -> {
                        ToastUtils.show(throwable.getMessage());
                        updateSubscribeState(false);
                    });
        }
    }

    private void updateSubscribeState(boolean subscribed) {
        // Stored even when the button is missing, so later taps still read the right state.
        this.isSubscribe = subscribed;
        if (btnSubscribe != null) {
            if (subscribed) {
                btnSubscribe.setText(FollowedUpdateFragment.this.getResources().getString(R.string
                        .serials_has_subscribed));
            } else {
                btnSubscribe.setText(FollowedUpdateFragment.this.getResources().getString(R.string
                        .serials_subscribe));
            }
        }
    }

    /**
     * Starts at SORT_DSC, but onPostCreate overwrites it before the first load, and the sort tabs
     * change it afterwards.
     */
    private int mCurrentSortType = SORT_DSC;

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on every resume, so returning from an episode updates the read button to the
        // latest history.
        fetchReadHistory(getSerialId());
    }

    private void fetchReadHistory(String serialId) {
        // Success switches the button to continue reading the last works id; an error, which
        // includes having no history, resets only the label and leaves the current click listener
        // in place.
        if (btnRead != null) {
            getReadHistory(serialId)
                    .compose(RxUtil.bindToLifecycle(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((readHistory) -> {
                        btnRead.setText(R.string.serials_read_continue);
                        btnRead.setOnClickListener((v) -> {
                            AnalyticsUtil.trackEvent("oxqh11");
                            openMovieSingle(readHistory.getWorksID());
                        });
                    }, (e) -> {
                        LogUtils.e(e);
                        btnRead.setText(FollowedUpdateFragment.this.getResources().getString(R.string
                                .start));
                    });
        }
    }

    private Observable<ReadHistory> getReadHistory(String serialId) {
        // The database lookup runs on the io scheduler; a missing record is emitted as an error
        // rather than a value, so callers treat no history as a failure.
        return Observable.create((ObservableEmitter<ReadHistory> emitter) -> {
            ReadHistory historyInfo = DBManage.getInstance().findLastMovieSerialsReadHistory
                    (serialId);
            if (historyInfo == null) {
                emitter.onError(new Exception("No history found"));
            } else {
                emitter.onNext(historyInfo);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    private String getSerialId() {
        // Falls back to "0" when the fragment has no arguments.
        return getArguments() != null ? getArguments().getString(ARG_SERIAL_ID) : "0";
    }

    /**
     * 获取列表数据
     */
    @SuppressWarnings("unchecked")
    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object head, int page) {
        // Loads one page of episodes for the current serial and sort order and turns it into
        // adapter rows.
        return RepositoryProvider.getMovieRepository().getArtItems(getSerialId(), mCurrentSortType, true, page)
                .map(artItems -> {
                    // With a non-null head only the fetched episodes are returned, to be appended
                    // below the existing rows.
                    if (head != null) {
                        return new ArrayList<>(artItems);
                    } else {
                        List<Object> list = new ArrayList<>();
                        list.add(new MovieData(serialInfo));
                        list.add(new SortData(mCurrentSortType == SORT_DSC));
                        // With four or more episodes only the first goes into the stick block and
                        // the rest become grid rows; 10 episodes give [MovieData, SortData,
                        // StickData(1), 9 ArtInfo], 3 give [MovieData, SortData, StickData(3)],
                        // and 0 give just the two header rows.
                        if (artItems.size() >= 4) {
                            List<ArtInfo> tempArts = new ArrayList<>();
                            tempArts.add(artItems.get(0));
                            list.add(new StickData(tempArts));
                            list.addAll(artItems.subList(1, artItems.size()));
                        } else {
                            if (artItems.size() > 0) {
                                list.add(new StickData(artItems));
                            }
                        }
                        return list;
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set when the book page opened from the header returns; the list reloads from page one.
        if (STAR_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            //刷新列表数据
            loadFirstPageData(false);
        }
    }
}
