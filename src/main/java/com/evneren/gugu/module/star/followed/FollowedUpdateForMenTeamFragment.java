/*
 * Shows a paged, three-column list of a movie serial's updates inside SerialHomeActivity. The list
 * has a full-width serial header, a sort bar, a StickData row, then one-cell ArtInfo tiles;
 * FollowedUpdateForMenTeamPresenter builds it and the registered sections render it. On view
 * creation the fragment wires the subscribe and read buttons and sets up the grid and its spacing.
 * It then reads the local read history to pick the initial sort before the first refresh.
 * Scrolling reports a 0–1 header offset to the activity, and follow and subscribe changes go out
 * over EventBus, which this fragment also receives while its view exists.
 */
package com.evneren.gugu.module.star.followed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.EmptyHolderData;
import com.evneren.gugu.common.base.mvp.RvMvpFragment;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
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
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowedUpdateForMenTeamFragment extends RvMvpFragment<FollowedUpdateForMenTeamPresenter, Object>
        implements FollowedUpdateForMenTeamPresenter.View, SerialHomeActivity.ChildFragmentListener,
        MovieSection.Listener,
        SortSection.Listener,
        StickArtSectionAdapterItemGroup.Listener,
        ArtItemSection.Listener {

    /**
     * Bundle keys that the presenter also uses when it reads its saved state.
     */
    static final String ARG_SERIAL_ID = "ARG_SERIAL_ID";
    static final String ARG_SERIAL_INFO = "ARG_SERIAL_INFO";

    /**
     * Only a RESULT_OK reply carrying this code triggers a full refresh in onActivityResult.
     */
    private static final int STAR_REQUEST_CODE = 4681;
    private TextView btnSubscribe;
    private TextView btnRead;
    /**
     * Last offset sent to the activity, in the range 0..1; getCurrentHeaderOffset returns it.
     */
    private float headerOffset = 0F;
    private MovieSerial serialInfo;
    /**
     * Matches the subscribe button's label and is passed to subscribeOrUnSubscribe, so a tap while
     * subscribed unsubscribes.
     */
    private boolean isSubscribe;

    /**
     * The arguments must be in place before the view is created: onViewCreated reads the serial
     * info from them and getSerialId reads the id.
     */
    public static FollowedUpdateForMenTeamFragment newInstance(@NonNull String serialId, @NonNull MovieSerial
            serialInfo) {
        FollowedUpdateForMenTeamFragment instance = new FollowedUpdateForMenTeamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SERIAL_ID, serialId);
        args.putSerializable(ARG_SERIAL_INFO, serialInfo);
        instance.setArguments(args);
        return instance;
    }

    @NonNull
    @Override
    protected FollowedUpdateForMenTeamPresenter createPresenter() {
        return new FollowedUpdateForMenTeamPresenter(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_followed_update_for_men_team, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with unregister in onDestroyView, so events are only handled while the view
        // exists.
        EventBus.getDefault().register(this);

        btnSubscribe = view.findViewById(R.id.subscribe_btn);
        btnRead = view.findViewById(R.id.btn_read);
        serialInfo = (MovieSerial) getArguments().getSerializable(ARG_SERIAL_INFO);

        if (btnRead != null) {
            btnRead.setText(getResources().getString(R.string.start));

            // Default action: open the first single when it has an artId, otherwise show a toast.
            // fetchReadHistory replaces this listener when a history row exists.
            btnRead.setOnClickListener((v) -> {
                if (serialInfo.getFirstSingleInfo() != null && !TextUtils.isEmpty(serialInfo.getFirstSingleInfo()
                        .artId)) {
                    openMovieSingle(serialInfo.getFirstSingleInfo().artId);
                } else {
                    ToastUtils.show("作者还在构思大作呢");
                }
            });

            fetchReadHistory(getSerialId());
        }
        // The initial label comes from the serial's hasFollow flag, where 1 means subscribed.
        if (btnSubscribe != null && serialInfo != null) {
            updateSubscribeState(serialInfo.getHasFollow() == 1);
            btnSubscribe.setOnClickListener((v) -> subscribeOrUnSubscribe(v.getContext(), isSubscribe, serialInfo
                    .getGroupId()));
        }

        ChuManRefreshLayout refreshLayout = view.findViewById(R.id.refresh_layout);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object itemData = getAdapter().getItemData(position);
                // Header rows (serial, sort, stick, empty placeholder) take all 3 spans; any other
                // row, such as an ArtInfo, takes one span, giving three tiles per grid row.
                if (itemData instanceof MovieData ||
                        itemData instanceof SortData ||
                        itemData instanceof StickData ||
                        itemData instanceof EmptyHolderData) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                final int position = parent.getChildAdapterPosition(view);

                // Spacing applies only when the list holds at least three entries; otherwise every
                // item gets zero insets.
                if(getAdapter().getContents().size() >= 3) {
                    int fixPosition;

                    // Subtracts the number of header entries (3 when index 2 is StickData, else 2)
                    // to get a tile's index within the grid, whose remainder by 3 is its column.
                    // Example: with movie, sort and stick headers, the tile at position 5 gets
                    // fixPosition 2, the right column.
                    if (getAdapter().getContents().get(2) instanceof StickData) {
                        // movie + sort + stick
                        fixPosition = position - 3;
                    }else {
                        // movie + sort
                        fixPosition = position - 2;
                    }

                    if (position >= 0 && position < getAdapter().getContents().size()) {
                        if (getAdapter().getContents().get(position) instanceof ArtInfo) {
                            // Left/right insets per column are 10/2, 6/6 and 2/10 dp. Every tile
                            // loses 12dp in total, so tile widths stay equal and the outer margins
                            // are 10dp. Example: position 4 after three headers gives fixPosition
                            // 1 and insets of 6/6.
                            switch (fixPosition % 3) {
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

                            // Returning here keeps the tile insets from being overwritten by the
                            // zero reset below.
                            return;
                        }
                    }

                }

                // Reached for header rows and for positions outside the contents, such as the -1
                // (NO_POSITION) that getChildAdapterPosition returns for a view being removed.
                outRect.set(0, 0, 0, 0);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll event recomputes the header offset.
                updateHeaderBars(recyclerView);
            }
        });

        // ArtItemSection renders each ArtInfo tile, and the StickArtSectionAdapterItemGroup is
        // passed separately from the single sections. Every section and the group get this
        // fragment as their listener.
        bindRefreshLayout(refreshLayout,
                recyclerView,
                null,
                Arrays.asList(
                        new MovieSection(this),
                        new SortSection(this),
                        new ArtItemSection(this)
                ),
                Arrays.asList(
                        new StickArtSectionAdapterItemGroup(this)
                )
        );

        // The first load waits for this lookup. History with a non-empty works id selects
        // descending order. No history, or any lookup error (getReadHistory errors when no row
        // exists), selects ascending. refresh() then loads page 1 with that sort.
        getReadHistory(getSerialId())
                .map(history -> history != null && !TextUtils.isEmpty(history.getWorksID()))
                .onErrorReturnItem(false)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(has -> {
                    if (has) {
                        getPresenter().setCurrentSortType(FollowedUpdateForMenTeamPresenter.SORT_DSC);
                    } else {
                        getPresenter().setCurrentSortType(FollowedUpdateForMenTeamPresenter.SORT_ASC);
                    }

                    getPresenter().refresh();
                }, LogUtils::e);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // Once the adapter holds more than the two header entries, starting a refresh does not
        // show the indicator. Passing false always goes through, so the indicator can still be
        // stopped.
        if(refreshing && getAdapter().getItemCount() > 2) {
            // DO nothing;
        }else {
            super.setRefreshing(refreshing);
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void updateHeaderBars(RecyclerView recyclerView) {
        // Position 0 is the serial header. When it has scrolled out and been recycled,
        // findViewByPosition returns null and the header counts as fully scrolled (1).
        View firstView = recyclerView.getLayoutManager().findViewByPosition(0);
        if (firstView == null) {
            updateHeaderView(1F);
        } else {
            // Divides the scrolled distance by 495dp and caps the result at 1. Example: a header
            // top at -247.5dp gives 0.5.
            int bottom = DisplayUtils.dp2px(495f);
            float offset = Math.abs(firstView.getTop()) / (bottom * 1f);
            updateHeaderView(Math.min(1F, offset));
        }
    }

    private void updateHeaderView(float offset) {
        // Without an attached activity nothing is stored or sent. The cast means the host activity
        // must be a SerialHomeActivity.
        if (getActivity() == null) {
            return;
        }
        headerOffset = offset;
        ((SerialHomeActivity) getActivity()).updateTitleBar(offset);
    }

    @Override
    public float getCurrentHeaderOffset() {
        return headerOffset;
    }

    @Override
    public void showShareDialog() {
        // No dialog is shown unless the serial has share info.
        if (serialInfo != null && serialInfo.getShareInfo() != null) {
            ShareDialog shareDialog = new ShareDialog(getContext());

            shareDialog.setOnShareResultListener(new OnShareResultListener() {
                @Override
                public void onShareComplete(String s) {
                    // Only a completed share is reported to the server; cancel and failure do
                    // nothing.
                    reportShareResult(serialInfo.getGroupId());
                }

                @Override
                public void onShareCancel() {

                }

                @Override
                public void onShareFail(String s) {

                }
            });

            shareDialog.setAnalyticsProcessor(new ShareDialog.AnalyticsProcessor() {
                @Override
                public void onClickSharePlatform(String channelId) {
                    // Each platform tap is tracked with the chosen channel id.
                    AnalyticsUtil.trackEvent(
                            "oxqh5",
                            "追更版块_点击分享",
                            channelId
                    );
                }
            });

            shareDialog.setShareModel(ShareUtil.ShareModel.createShareModel(serialInfo.getShareInfo()));
            shareDialog.show();
        }
    }

    private void reportShareResult(@NonNull String groupId) {
        // The result items are discarded, so only completion or an error is logged; the call is
        // bound to the fragment lifecycle.
        RepositoryProvider
                .getMovieRepository()
                .shareMovieSerials(groupId)
                .compose(bindToLifecycle())
                .subscribeOn(AndroidSchedulers.mainThread())
                .ignoreElements()
                .subscribe(
                        () -> LogUtils.d("shareSerials(分享成功)"),
                        LogUtils::e
                );
    }

    /**
     * Returns "0" when the fragment has no arguments.
     */
    private String getSerialId() {
        if (getArguments() != null) {
            return getArguments().getString(ARG_SERIAL_ID);
        }
        return "0";
    }

    @Override
    public void openMovieSingle(String id) {
        MoviePresenter.readMovieSingle(getContextProxy(), id);
    }

    @Override
    public void playMovieCoverVideo(@NonNull MovieSerial data) {
        MovieSerialVideoActivity.open(getContextProxy(), data.getVideoUrl());
    }

    @Override
    public void openUserHomepage(@NonNull UserInfo userInfo) {
        AnotherNewActivity.open(getContext(), userInfo.id);
    }

    @Override
    public void followOrUnfollowUser(@NonNull UserInfo userInfo) {
        // A logged-out user is sent to the welcome screen and no request is made.
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getContextProxy(), false);
        } else {
            // hasFollow == 1 means the user is currently followed, so this call cancels; any other
            // value follows.
            if (userInfo.hasFollow == 1) {
                RepositoryProvider.providerUser()
                        .cancelFollow(userInfo.id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(element -> {
                            // Updates the header locally, then broadcasts. This fragment's own
                            // onFollowEvent receives the same event and finds the state already
                            // matching, so the header is not redrawn twice.
                            notifyUserFollowStateChange(userInfo.id, false);

                            WeiboEvent event = new WeiboEvent();
                            event.type = "USER_UNFOLLOW";
                            event.data = userInfo.id;
                            EventBus.getDefault().post(event);
                        }, e -> {
                            LogUtils.e(e);
                            ToastUtils.show(ExceptionUtils.getDescription(e));
                        });
            } else {
                RepositoryProvider.providerUser()
                        .follow(userInfo.id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(element -> {
                            notifyUserFollowStateChange(userInfo.id, true);

                            WeiboEvent event = new WeiboEvent();
                            event.type = "USER_FOLLOW";
                            event.data = userInfo.id;
                            EventBus.getDefault().post(event);
                        }, e -> {
                            LogUtils.e(e);
                            ToastUtils.show(ExceptionUtils.getDescription(e));
                        });
            }
        }
    }

    @Override
    public void changeSort(boolean isSortToDesc) {
        // The presenter reloads only when the order actually changes.
        getPresenter().changeSort(isSortToDesc);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(WeiboEvent event) {
        // Event data is converted with String.valueOf before it is compared with the header user's
        // id.
        if (TextUtils.equals(event.type, "USER_FOLLOW")) {
            notifyUserFollowStateChange(String.valueOf(event.data), true);
        } else if (TextUtils.equals(event.type, "USER_UNFOLLOW")) {
            notifyUserFollowStateChange(String.valueOf(event.data), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(SubscribeEvent event) {
        // Only events for this serial's group id apply. Events posted by subscribeOrUnSubscribe
        // come back here and apply the state that method already set.
        if (serialInfo != null && TextUtils.equals(event.artId, serialInfo.getGroupId())) {
            updateSubscribeState(event.isSubscribed);
        }
    }

    private void notifyUserFollowStateChange(String userId, boolean isFollow) {
        // Only the header at index 0 holds a user. Its UserInfo is changed in place, and position
        // 0 is rebound only when the flag differs, so a change that arrives twice causes one
        // redraw.
        if (!getAdapter().getContents().isEmpty()) {
            Object data = getAdapter().getContents().get(0);
            if (data instanceof MovieData) {
                MovieData movieData = (MovieData) data;
                if (movieData.serialInfo != null && movieData.serialInfo.getUserInfo() != null) {
                    UserInfo userInfo = movieData.serialInfo.getUserInfo();
                    if (TextUtils.equals(userId, userInfo.id)) {
                        boolean hasFollow = userInfo.hasFollow == 1;
                        if (isFollow != hasFollow) {
                            userInfo.hasFollow = isFollow ? 1 : 0;
                            getAdapter().notifyItemChanged(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * isUnSubscribe is the current subscribed state: true means this tap unsubscribes.
     */
    private void subscribeOrUnSubscribe(Context context, boolean isUnSubscribe, String groupId) {

        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(context, false);
            return;
        }

        if (isUnSubscribe) {
            // The label flips before the request. On error it flips back and the error is shown;
            // on success a SubscribeEvent goes to other screens.
            updateSubscribeState(false);
            RepositoryProvider
                    .providerSubscribeRepository()
                    .unSubscribeMovie(groupId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(wrapper -> {
                        ToastUtils.show("已取消订阅");
                        EventBus.getDefault().post(new SubscribeEvent(groupId, false));
                    }, e -> {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        updateSubscribeState(true);
                    });
        } else {
            // Subscribing follows the same flip-first, revert-on-error pattern after an analytics
            // event.
            AnalyticsUtil.trackEvent("oxqh10");
            updateSubscribeState(true);
            RepositoryProvider
                    .providerSubscribeRepository()
                    .subscribeMovie(groupId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(wrapper -> {
                        ToastUtils.show("订阅成功");
                        EventBus.getDefault().post(new SubscribeEvent(groupId, true));
                    }, e -> {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        updateSubscribeState(false);
                    });
        }
    }

    /**
     * Keeps the field and the label in step; the field is updated even when there is no button.
     */
    private void updateSubscribeState(boolean isSubscribe) {
        this.isSubscribe = isSubscribe;
        if (btnSubscribe != null) {
            if (isSubscribe) {
                btnSubscribe.setText(getResources().getString(R.string.serials_has_subscribed));
            } else {
                btnSubscribe.setText(getResources().getString(R.string.serials_subscribe));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads history on every resume, so the continue label appears after returning from
        // reading.
        fetchReadHistory(getSerialId());
    }

    private void fetchReadHistory(String serialId) {
        if (btnRead != null) {
            getReadHistory(serialId)
                    .compose(RxUtil.bindToLifecycle(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(readHistory -> {
                        // With history, the button shows continue and opens the last read works
                        // id. Without history only the label reverts to start; the listener set
                        // earlier stays in place.
                        btnRead.setText(R.string.serials_read_continue);
                        btnRead.setOnClickListener(view -> {
                            AnalyticsUtil.trackEvent("oxqh11");

                            openMovieSingle(readHistory.getWorksID());
                        });
                    }, (throwable) -> {
                        LogUtils.e(throwable);
                        btnRead.setText(getResources().getString(R.string.start));
                    });
        }
    }

    private Observable<ReadHistory> getReadHistory(@NonNull String serialId) {
        // Runs the database query on the io scheduler. A missing row becomes an error rather than
        // an empty stream, and both callers treat that error as no history.
        return Observable.<ReadHistory>create((e) -> {
            ReadHistory readHistory = DBManage.getInstance().findLastMovieSerialsReadHistory(serialId);
            if (readHistory == null) {
                e.onError(new Exception("No history found"));
            } else {
                e.onNext(readHistory);
            }
            // After onError this call is ignored, since an RxJava 2 emitter drops events after a
            // terminal one.
            e.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == STAR_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            getPresenter().refresh();
        }
    }

    /**
     * Row types held in the adapter contents; the span lookup and the item decoration detect them
     * with instanceof.
     */
    static class MovieData {
        final MovieSerial serialInfo;

        MovieData(MovieSerial serialInfo) {
            this.serialInfo = serialInfo;
        }
    }

    static class SortData {
        /**
         * True when the current sort type is descending.
         */
        final boolean desc;

        SortData(boolean desc) {
            this.desc = desc;
        }
    }

    static class StickData {
        /**
         * Holds only the first item when page 1 had four or more items; otherwise it holds all of
         * them.
         */
        final List<ArtInfo> artItems;

        StickData(List<ArtInfo> artItems) {
            this.artItems = artItems;
        }
    }
}
