/*
 * Shows one serial as a three-column list: a header card, a sort toggle, a row of one to three
 * pinned works, then more works in the grid, with a fixed footer that holds read and subscribe
 * buttons. createRequest builds the header rows on the first page and appends plain ArtInfo items
 * on later pages, ordered by mCurrentSortType. onPostCreate sets that sort from the local read
 * history before the first load, and the sort row changes it afterwards. Scrolling reports a
 * header offset to the host SerialHomeActivity. Follow and subscribe actions update the UI and
 * post EventBus events, which this fragment also receives while its view exists.
 */
package com.evneren.gugu.module.star.followed;

import android.content.Context;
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
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.evneren.gugu.data.model.movie.MovieSerial;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.star.SerialHomeActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.home.follower.SubscribeEvent;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as a child of SerialHomeActivity; through the listener interface the activity reads the
 * last header offset and asks this fragment to open the share dialog.
 */
public class FollowedUpdateForProducedFragment extends RefreshListFragment implements SerialHomeActivity.ChildFragmentListener {

    /**
     * Argument key for the serializable MovieSerial that onViewCreated reads back into serialInfo.
     */
    private static final String ARG_SERIAL_INFO = "ARG_SERIAL_INFO";
    /**
     * Argument key for the serial id string; getSerialId reads it for every repository and history
     * lookup.
     */
    private static final String ARG_SERIAL_ID = "ARG_SERIAL_ID";

    /**
     * Sort codes passed unchanged as the sort argument of getArtItems; SORT_ASC is also what
     * onPostCreate picks when no read history exists.
     */
    private static final int SORT_ASC = 1;
    private static final int SORT_DSC = 2;

    /**
     * Set in onViewCreated from the arguments and null before that; header data, the share model
     * and the subscribe target are all read from it.
     */
    private MovieSerial serialInfo;

    /**
     * Both values go into the arguments Bundle rather than fields, so they are still there when
     * the system recreates the fragment.
     */
    public static FollowedUpdateForProducedFragment newInstance(@NonNull String seriallId, @NonNull MovieSerial movieSerial) {
        FollowedUpdateForProducedFragment fragment = new FollowedUpdateForProducedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SERIAL_ID, seriallId);
        args.putSerializable(ARG_SERIAL_INFO, movieSerial);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Last value sent to the activity's title bar, from 0 (header fully shown) to 1 (header
     * scrolled away); getCurrentHeaderOffset returns it.
     */
    private float headerOffset = 0.0f;
    private TextView btnRead;
    private TextView btnSubscribe;
    /**
     * Mirrors the subscribe button text. The click handler reads it to decide between subscribing
     * and unsubscribing, so every change goes through updateSubscribeState.
     */
    private boolean isSubscribe;

    /**
     * Read by createRequest on every page request. onPostCreate and the sort row overwrite it
     * before calling loadFirstPageData.
     */
    private int mCurrentSortType = SORT_DSC;

    @Override
    protected void configRootLayout(@NonNull FrameLayout rootLayout) {
        super.configRootLayout(rootLayout);
        // Inflated with attachToRoot false, so the explicit layout params below can be applied
        // when it is added.
        View footer = LayoutInflater.from(rootLayout.getContext()).inflate(R.layout.view_club_update_footer_for_produced, rootLayout, false);
        btnSubscribe = (TextView) footer.findViewById(R.id.subscribe_btn);
        btnRead = (TextView) footer.findViewById(R.id.btn_read);

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This 50dp height matches the bottom padding in setupRecyclerView, so the last grid row
        // can scroll clear of the footer.
        fl.height = DisplayUtils.dp2px(50);
        // With BOTTOM gravity in the FrameLayout root, the footer stays over the list instead of
        // scrolling with it.
        fl.gravity = Gravity.BOTTOM;
        rootLayout.addView(footer, fl);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        // serialInfo is dereferenced below without a null check, so newInstance must have stored a
        // MovieSerial.
        serialInfo = (MovieSerial) getArguments().getSerializable(ARG_SERIAL_INFO);
        if (null != btnRead) {
            btnRead.setText(getResources().getString(R.string.start));
            // Default action: open the serial's first single. fetchReadHistory swaps this listener
            // for one that opens the last work read, if any.
            btnRead.setOnClickListener(v -> {
                // With no first single or an empty artId there is nothing to open, so a toast is
                // shown instead.
                if (null != serialInfo.getFirstSingleInfo() && !TextUtils.isEmpty(serialInfo.getFirstSingleInfo().artId)) {
                    openMovieSingle(serialInfo.getFirstSingleInfo().artId);
                } else {
                    ToastUtils.show("作者还在构思大作呢");
                }
            });
            // Runs here and again in onResume, so the button reflects history written while
            // another screen was open.
            fetchReadHistory(getSerialId());
        }
        if (null != btnSubscribe) {
            // A hasFollow of 1 counts as subscribed; any other value leaves the button in the
            // unsubscribed state.
            updateSubscribeState(serialInfo.getHasFollow() == 1);
            // isSubscribe is read when the button is clicked, not when the listener is set, so the
            // action follows the latest state.
            btnSubscribe.setOnClickListener(v -> subscribeOrUnSubscribe(v.getContext(), isSubscribe, serialInfo.getGroupId()));
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistered before super so no event handler can reach views that are being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        // Bottom padding equal to the 50dp footer height keeps the last items reachable above the
        // footer.
        recyclerView.setPadding(0, 0, 0, DisplayUtils.dp2px(50));
        recyclerView.setBackgroundColor(Color.WHITE);
        // Three spans per row; the item decoration below computes column insets for that count.
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 3));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adapter position of the child being laid out; it can be negative (for example
                // RecyclerView.NO_POSITION), which the bounds check below handles.
                int itemPosition = parent.getChildAdapterPosition(view);
                List items = mAdapter.getData();
                // The first page puts the header card and sort row at indices 0 and 1, so a list
                // of fewer than three rows holds no grid works and needs no insets.
                if (items.size() < 3) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                int position = itemPosition;
                // Converts the adapter position to an index among the grid works. If index 2 is
                // the pinned row, grid works start at 3, otherwise at 2. Example with a pinned
                // row: adapter position 5 gives grid index 2.
                if (items.get(2) instanceof StickData) {
                    position -= 3;
                } else {
                    position -= 2;
                }
                // Only ArtInfo rows get insets. The header, sort and pinned rows get zero, as do
                // positions outside the data.
                if (itemPosition < 0 || itemPosition >= items.size() || !(items.get(itemPosition) instanceof ArtInfo)) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                // Column from the grid index: 0 is the left column (10dp outer, 2dp inner), 1 the
                // middle (6dp on both sides), 2 the right (2dp inner, 10dp outer). Grid index 4 is
                // 4 % 3 = 1, the middle column.
                switch (position % 3) {
                    case 0:
                        outRect.set(DisplayUtils.dp2px(10), 0, DisplayUtils.dp2px(2), 0);
                        break;
                    case 1:
                        outRect.set(DisplayUtils.dp2px(6), 0, DisplayUtils.dp2px(6), 0);
                        break;
                    case 2:
                        outRect.set(DisplayUtils.dp2px(2), 0, DisplayUtils.dp2px(10), 0);
                        break;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView1, int dx, int dy) {
                super.onScrolled(recyclerView1, dx, dy);
                // Recomputed on every scroll step, so the title bar follows the list continuously.
                updateHeaderBars(recyclerView1);
            }
        });
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Decides the first sort order from the local history: if a history entry with a non-empty
        // works id exists, the list starts descending, otherwise ascending. The error that
        // getReadHistory emits when nothing is stored becomes false through onErrorReturnItem, so
        // the first page is loaded on both paths.
        getReadHistory(getSerialId())
                .map(history -> !(history == null || TextUtils.isEmpty(history.getWorksID())))
                .onErrorReturnItem(false)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasLastMovieHistory -> {
                    if (hasLastMovieHistory) {
                        mCurrentSortType = SORT_DSC;
                    } else {
                        mCurrentSortType = SORT_ASC;
                    }
                    // The first page is requested only after the sort has been chosen, so
                    // createRequest never runs with the default before this answer arrives.
                    loadFirstPageData(true);
                });
    }

    private void updateHeaderBars(RecyclerView recyclerView) {
        // Position 0 is the header card. When its view is not laid out it has scrolled off, and
        // the offset is pinned at 1.
        View topView = recyclerView.getLayoutManager().findViewByPosition(0);
        if (null == topView) {
            updateHeaderView(1f);
        } else {
            // The header's full scroll distance is taken as 495dp, converted to pixels for the
            // current screen.
            int topViewHeight = DisplayUtils.dp2px(495);
            // How far the header has scrolled, as a fraction capped at 1. Example: a top of
            // -247.5dp gives 247.5 / 495 = 0.5; a top of -600dp gives 1.
            float offset = Math.min(1f, Math.abs(topView.getTop())/ (1f * topViewHeight));
            updateHeaderView(offset);
        }
    }

    private void updateHeaderView(float offset) {
        // With no attached activity the offset is neither stored nor sent, so headerOffset keeps
        // its previous value.
        if (getActivity() != null) {
            headerOffset = offset;
            // The cast requires the host to be SerialHomeActivity; any other host throws
            // ClassCastException on the first scroll.
            SerialHomeActivity a = (SerialHomeActivity) getActivity();
            a.updateTitleBar(offset);
        }
    }

    @Override
    public float getCurrentHeaderOffset() {
        // Returns the last offset sent by updateHeaderView, or 0 if the list has not scrolled.
        return headerOffset;
    }

    @Override
    public void showShareDialog() {
        // Without producedInfo there is no share URL, so nothing is shown.
        if (null != serialInfo && null != serialInfo.getProducedInfo()) {
            ShareDialog shareDialog = new ShareDialog(getContext());
            shareDialog.setOnShareResultListener(new OnShareResultListener() {
                @Override
                public void onShareComplete(String result) {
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
            // The share model is built from the serial's title, produced share URL and title
            // image.
            shareDialog.setShareModel(ShareUtil.ShareModel.createStarSerialShareModelByProduced(serialInfo.getTitle(), serialInfo.getProducedInfo().shareUrl, serialInfo.getTitleImage()));
            shareDialog.show();
        }
    }

    private void reportShareResult(@NonNull String serialsId) {
        // Reports a completed share for the serial. ignoreElements discards any result, so only
        // completion or an error is logged. bindToLifecycle ends the call with the fragment's
        // lifecycle.
        RepositoryProvider.getMovieRepository()
                .shareMovieSerials(serialsId)
                .compose(bindToLifecycle())
                .subscribeOn(AndroidSchedulers.mainThread())
                .ignoreElements()
                .subscribe(() -> LogUtils.d("shareSerials(分享成功)"), LogUtils::e);
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        // One register per row type, matched by data class: MovieData, SortData, StickData and
        // ArtInfo.
        return toList(new MovieSection(), new SortSection(), new StickArtSection(), new ArtItemSection());
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object lastItemData, int nextPage) {
        // Loads one page of works for the serial in the current sort order; the boolean argument
        // is always true here.
        return RepositoryProvider.getMovieRepository()
                .getArtItems(getSerialId(), mCurrentSortType, true, nextPage)
                .map(ts -> {
                    // A non-null last item means a later page, which is appended as plain ArtInfo
                    // grid items with no header rows.
                    if (null != lastItemData) {
                        return new ArrayList<Object>(ts);
                    } else {
                        // First page layout: the header card, then the sort row, then the pinned
                        // row and grid works. The offsets in the item decoration and
                        // notifyUserFollowStateChange depend on this order.
                        List<Object> list = new ArrayList<>();
                        list.add(new MovieData(serialInfo));
                        // The sort row takes its highlighted button from the sort used for this
                        // request.
                        list.add(new SortData(mCurrentSortType == SORT_DSC));
                        // With four or more works only the first is pinned and the rest fill the
                        // grid. Example: 7 works give a pinned row of 1 and 6 grid items; 2 works
                        // give a pinned row of 2 and no grid items.
                        if (ts.size() >= 4) {
                            List<ArtInfo> stickList = new ArrayList<>();
                            stickList.add(ts.get(0));
                            list.add(new StickData(stickList));
                            list.addAll(ts.subList(1, ts.size()));
                        } else if (ts.size() > 0) {
                            // One to three works all go into the pinned row, which keeps StickData
                            // between 1 and 3 items, the only sizes StickArtSection.getLayoutRes
                            // accepts. An empty page adds no pinned row.
                            list.add(new StickData(ts));
                        }
                        return list;
                    }
                });
    }

    private String getSerialId() {
        if (null != getArguments()) {
            return getArguments().getString(ARG_SERIAL_ID);
        } else {
            // Without arguments the id falls back to "0".
            return "0";
        }
    }

    @Override
    protected void onAdapterCreated(BaseRecyclerAdapter adapter) {
        // Stable ids let the adapter keep row identity across data changes; each id comes from
        // getItemDataUniqueId.
        mAdapter.setHasStableIds(true);
    }

    @Override
    protected long getItemDataUniqueId(Object data) {
        // Builds a long id per row from the hashCode of a string key, so ids are only as distinct
        // as those hashes.
        if (data instanceof MovieData) {
            MovieData movieData = (MovieData) data;
            // The header id combines the serial's group id and title, so it changes if either
            // changes.
            return (movieData.serialInfo.getGroupId() + "_" + movieData.serialInfo.getTitle()).hashCode();
        } else if (data instanceof SortData) {
            // There is only one sort row per list, so a constant id built from the class name is
            // enough.
            return FollowedUpdateForProducedFragment.class.getName().hashCode();
        } else if (data instanceof StickData) {
            // The pinned row id depends only on its item count. Example: a single pinned work
            // gives ("" + 4396).hashCode(), three give ("" + 13188).hashCode().
            return ("" + ((StickData)data).artItems.size() * 4396).hashCode();
        } else if (data instanceof ArtInfo) {
            ArtInfo artInfo = (ArtInfo) data;
            // A grid work's id combines its id and title; a title change gives it a new id.
            return (artInfo.id + "_" + artInfo.title).hashCode();
        }
        return super.getItemDataUniqueId(data);
    }

    @Override
    protected boolean isDataItemTheSame(Object oldData, Object newData) {
        // The header and sort rows always count as the same row, since a list holds one of each;
        // their changes are found by isDataItemContentsTheSame.
        if (oldData instanceof MovieData && newData instanceof MovieData) {
            return true;
        } else if (oldData instanceof SortData && newData instanceof SortData) {
            return true;
        } else if (oldData instanceof StickData && newData instanceof StickData) {
            // Pinned rows count as the same row when their item counts match; the ids inside are
            // compared as contents.
            return ((StickData)oldData).artItems.size() == ((StickData)newData).artItems.size();
        } else if (oldData instanceof ArtInfo && newData instanceof ArtInfo) {
            // Grid works match by id alone.
            return TextUtils.equals(((ArtInfo) oldData).id, ((ArtInfo) newData).id);
        }
        return false;
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldData, Object newData) {
        // Decides whether a matching row must be rebound. Any field shown in the row but not
        // compared here will not refresh when only that field changes.
        if (oldData instanceof MovieData && newData instanceof MovieData) {
            MovieSerial oldSerialInfo = ((MovieData) oldData).serialInfo;
            MovieSerial newSerialInfo = ((MovieData) newData).serialInfo;
            // A missing serial on either side always forces a rebind.
            if (null == oldSerialInfo || null == newSerialInfo) {
                return false;
            }
            // Equal only when both sides have an author, with the same id and follow flag; a null
            // author on either side counts as different.
            boolean isFollowStateTheSame = (oldSerialInfo.getUserInfo() != null && newSerialInfo.getUserInfo() != null) && TextUtils.equals(oldSerialInfo.getUserInfo().id, newSerialInfo.getUserInfo().id)
                    && oldSerialInfo.getUserInfo().hasFollow == newSerialInfo.getUserInfo().hasFollow;
            // Equal only when both sides have bookInfo with the same nummber; a null bookInfo on
            // either side counts as different.
            boolean isNumberTheSame = (oldSerialInfo.bookInfo != null && newSerialInfo.bookInfo != null) && oldSerialInfo.bookInfo.nummber == newSerialInfo.bookInfo.nummber;

            return isFollowStateTheSame
                    && oldSerialInfo.getReadNum() == newSerialInfo.getReadNum()
                    && oldSerialInfo.getLikeNum() == newSerialInfo.getLikeNum() && isNumberTheSame;
        } else if (oldData instanceof SortData && newData instanceof SortData) {
            // The sort row rebinds only when its direction changes, which swaps the button colors.
            return ((SortData)oldData).desc == ((SortData)newData).desc;
        } else if (oldData instanceof StickData && newData instanceof StickData) {
            StickData oldStickData = ((StickData)oldData);
            StickData newStickData = ((StickData)newData);
            if (oldStickData.artItems.size() != newStickData.artItems.size()) {
                return false;
            }
            // Compares pinned works pairwise by id in order; the sizes were checked equal just
            // above, so both lists can be indexed by i.
            for (int i = 0; i < oldStickData.artItems.size(); i ++) {
                ArtInfo oldItem = oldStickData.artItems.get(i);
                ArtInfo newItem = newStickData.artItems.get(i);
                if (!TextUtils.equals(oldItem.id, newItem.id)) {
                    return false;
                }
            }
            return true;
        } else if (oldData instanceof ArtInfo && newData instanceof ArtInfo) {
            ArtInfo oldItem = ((ArtInfo) oldData);
            ArtInfo newItem = ((ArtInfo) newData);
            // A grid work rebinds when its title, cover URL or update time differs.
            return TextUtils.equals(oldItem.title, newItem.title)
                    && TextUtils.equals(oldItem.coverUrl, newItem.coverUrl)
                    && TextUtils.equals(oldItem.updateTime, newItem.updateTime);
        }
        return false;
    }

    private void openMovieSingle(String articleId) {
        // getContextProxy is used here and in the login redirect, while the user page uses
        // getContext.
        MoviePresenter.readMovieSingle(getContextProxy(), articleId);
    }

    private void visitUserHomePage(UserInfo userInfo) {
        // Opens the author's page from the id of the UserInfo bound in the header.
        AnotherNewActivity.open(getContext(), userInfo.id);
    }

    /**
     * 关注/取关操作
     */
    private void doFollowOrUnfollow(final UserInfo user) {
        // A user who is not logged in is sent to the welcome screen and no request is made.
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(getContextProxy(), false);
            return;
        }
        // hasFollow == 1 means currently followed, so a click unfollows; any other value follows.
        if (user.hasFollow == 1) {
            RepositoryProvider.providerUser().cancelFollow(user.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(result -> {
                        // The header is updated only after the server succeeds. The WeiboEvent
                        // posted next also reaches onFollowEvent here, but
                        // notifyUserFollowStateChange then finds the flag already set and changes
                        // nothing.
                        notifyUserFollowStateChange(user.id, false);
                        WeiboEvent cancelEvent = new WeiboEvent();
                        cancelEvent.type = "USER_UNFOLLOW";
                        cancelEvent.data = user.id;
                        EventBus.getDefault().post(cancelEvent);
                    }, throwable -> {
                        // On failure the follow flag is left as is and the error's description is
                        // shown as a toast.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        } else {
            RepositoryProvider.providerUser().follow(user.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(result -> {
                        // Same path as unfollowing: update the header on success, then post an
                        // event that other screens and this one receive.
                        notifyUserFollowStateChange(user.id, true);
                        WeiboEvent followEvent = new WeiboEvent();
                        followEvent.type = "USER_FOLLOW";
                        followEvent.data = user.id;
                        EventBus.getDefault().post(followEvent);
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(WeiboEvent event) {
        if (TextUtils.equals(event.type, "USER_FOLLOW")) {
            String userId = String.valueOf(event.data);
            notifyUserFollowStateChange(userId, true);
        } else if (TextUtils.equals(event.type, "USER_UNFOLLOW")) {
            String userId = String.valueOf(event.data);
            notifyUserFollowStateChange(userId, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(SubscribeEvent event) {
        // Applies subscribe changes only for this serial's group id; a null serialInfo ignores
        // them.
        if (null != serialInfo && TextUtils.equals(event.artId, serialInfo.getGroupId())) {
            // Also runs after this fragment's own subscribe request, setting the state it already
            // has.
            updateSubscribeState(event.isSubscribed);
        }
    }

    private void notifyUserFollowStateChange(String userId, boolean isFollow) {
        // Only index 0 is checked, because createRequest puts the header card first on the first
        // page.
        List<Object> list = mAdapter.getData();
        if (!CollectionUtils.isEmpty(list)) {
            Object itemData = list.get(0);
            if (itemData instanceof MovieData && ((MovieData)itemData).serialInfo != null && ((MovieData)itemData).serialInfo.getUserInfo() != null) {
                UserInfo userInfo = ((MovieData)itemData).serialInfo.getUserInfo();
                // Changes the flag and rebinds row 0 only when the user matches and the state
                // really differs, so repeated events cause no extra redraw.
                if (TextUtils.equals(userId, userInfo.id) && isFollow != (userInfo.hasFollow == 1)) {
                    // Mutates the UserInfo inside the adapter's data in place, so the rebind reads
                    // the new flag.
                    userInfo.hasFollow = isFollow ? 1 : 0;
                    mAdapter.notifyItemChanged(0);
                }
            }
        }
    }

    /**
     * Reverses the current subscription for the given group id. The button changes before the
     * request and is restored on error.
     */
    private void subscribeOrUnSubscribe(Context context, boolean isSubscribed, String groupId) {
        // A user who is not logged in is sent to the welcome screen and the button state is left
        // alone.
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(context, false);
            return;
        }
        if (isSubscribed) {
            // Optimistic update: the button shows unsubscribed at once, and the error handler sets
            // it back to subscribed.
            updateSubscribeState(false);
            RepositoryProvider.providerSubscribeRepository().unSubscribeMovie(groupId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(result -> {
                        ToastUtils.show("已取消订阅");
                        // The event lets other screens update; onSubscribeEvent here receives it
                        // as well.
                        EventBus.getDefault().post(new SubscribeEvent(groupId, false));
                    }, throwable -> {
                        ToastUtils.show(throwable.getMessage());
                        updateSubscribeState(true);
                    });
        } else {
            AnalyticsUtil.trackEvent("oxqh10");
            // Optimistic update for subscribing, undone by the error handler below.
            updateSubscribeState(true);
            RepositoryProvider.providerSubscribeRepository().subscribeMovie(groupId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(result -> {
                        ToastUtils.show("订阅成功");
                        EventBus.getDefault().post(new SubscribeEvent(groupId, true));
                    }, throwable -> {
                        ToastUtils.show(throwable.getMessage());
                        // Puts the button back to unsubscribed, the state it had before the click.
                        updateSubscribeState(false);
                    });
        }
    }

    private void updateSubscribeState(boolean isSubscribed) {
        // The flag is stored even when the button is missing, so the next click still chooses the
        // right action.
        isSubscribe = isSubscribed;
        if (null != btnSubscribe) {
            if (isSubscribed) {
                btnSubscribe.setText(getResources().getString(R.string.serials_has_subscribed));
            } else {
                btnSubscribe.setText(getResources().getString(R.string.serials_subscribe));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads history each time the fragment resumes, so the read button switches to continue
        // after the user reads a work.
        fetchReadHistory(getSerialId());
    }

    private void fetchReadHistory(String movieSerialsId) {
        // Does nothing when the footer was not inflated.
        if (null != btnRead) {
            getReadHistory(movieSerialsId)
                    .compose(RxUtil.bindToLifecycle(FollowedUpdateForProducedFragment.this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(history -> {
                        // A stored history changes the button to continue and makes it open the
                        // last work read.
                        btnRead.setText(R.string.serials_read_continue);
                        btnRead.setOnClickListener(v -> {
                            AnalyticsUtil.trackEvent("oxqh11");
                            openMovieSingle(history.getWorksID());
                        });
                    }, t -> {
                        // With no history the text returns to the start label; the click listener
                        // is left as it was.
                        t.printStackTrace();
                        btnRead.setText(getResources().getString(R.string.start));
                    });
        }
    }

    private Observable<ReadHistory> getReadHistory(final String movieSerialsId) {
        // Runs the database lookup on the IO scheduler. It emits the latest history for the
        // serial, or an error when none is stored, which both callers treat as no history.
        return Observable.create((ObservableOnSubscribe<ReadHistory>) e -> {
            ReadHistory lastMovieHistory = DBManage.getInstance().findLastMovieSerialsReadHistory(movieSerialsId);
            if (null == lastMovieHistory) {
                e.onError(new Exception("No history found"));
            } else {
                e.onNext(lastMovieHistory);
            }
            e.onComplete();
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Row data for the header card; wraps the MovieSerial passed to createRequest.
     */
    private class MovieData implements RefreshListFragment.ExpandItem {
        final MovieSerial serialInfo;

        MovieData(MovieSerial serialInfo) {
            this.serialInfo = serialInfo;
        }
    }

    /**
     * Row data for the pinned works; createRequest keeps the list between 1 and 3 items.
     */
    private class StickData implements RefreshListFragment.ExpandItem {
        final List<ArtInfo> artItems;

        StickData(List<ArtInfo> artItems) {
            this.artItems = artItems;
        }
    }

    /**
     * Row data for the sort toggle; desc is true when the descending button is highlighted.
     */
    private class SortData implements RefreshListFragment.ExpandItem {

        final boolean desc;

        SortData(boolean desc) {
            this.desc = desc;
        }
    }

    /**
     * Binds the header card: background, title image, like and read counts, and the author with a
     * follow button.
     */
    private class MovieSection extends  AbsSingleRecyclerRegister<MovieData> {

        MovieSection() {
            super(R.layout.recycle_item_follow_update_movie_for_produced);
        }

        @Override
        public Class<? extends MovieData> getDataClass() {
            return MovieData.class;
        }

        @Override
        public BaseRecyclerHolder<MovieData> onCreateHolder(View view, int viewType) {
            return new ViewHolder(view, viewType);
        }

        private class ViewHolder extends BaseRecyclerHolder<MovieData> {

            SimpleDraweeView bgImage;
            SimpleDraweeView titleImage;
            TextView likeNums;
            TextView viewNums;
            UserAvatar userAvatar;
            ImageView followImg;

            public ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                bgImage = (SimpleDraweeView) itemView.findViewById(R.id.background_image);
                titleImage = (SimpleDraweeView) itemView.findViewById(R.id.title_image);
                likeNums = (TextView) itemView.findViewById(R.id.like_nums);
                viewNums = (TextView) itemView.findViewById(R.id.view_nums);
                userAvatar = (UserAvatar)itemView.findViewById(R.id.user_avatar);
                followImg = (ImageView) itemView.findViewById(R.id.follow_iv);
            }

            @Override
            public void setData(MovieData movieData) {
                super.setData(movieData);
                if (null != movieData.serialInfo) {

                    String bgImageUrl = null;
                    // When isRoleVote is 2 the background comes from producedInfo.image; otherwise
                    // it comes from the role vote image. An empty URL on either path falls back to
                    // a bundled drawable.
                    if (movieData.serialInfo.getIsRoleVote() == 2) {
                        if (null != movieData.serialInfo.getProducedInfo()){
                            bgImageUrl = movieData.serialInfo.getProducedInfo().image;
                        }
                    } else {
                        if (!TextUtils.isEmpty(movieData.serialInfo.getRoleVoteImage())) {
                            bgImageUrl = movieData.serialInfo.getRoleVoteImage();
                        }
                    }
                    if (!TextUtils.isEmpty(bgImageUrl)) {
                        // fixQiniuServerUrl is given 375 by 542 as the image size to request.
                        bgImage.setImageURI(QiniuUtil.fixQiniuServerUrl(bgImageUrl, 375, 542));
                    } else {
                        bgImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.haibao2));
                    }

                    String titleImageUrl = null;
                    if (null != movieData.serialInfo.getProducedInfo()) {
                        titleImageUrl = movieData.serialInfo.getProducedInfo().updateIconImage;
                    }
                    // A missing producedInfo or empty update icon URL shows a bundled title
                    // drawable instead.
                    if (TextUtils.isEmpty(titleImageUrl)) {
                        titleImage.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_mrgx));
                    } else {
                        titleImage.setImageURI(QiniuUtil.fixQiniuServerUrl(titleImageUrl, 120, 28));
                    }

                    // Counts go through StringUtils.formatUnit before they are shown.
                    likeNums.setText(StringUtils.formatUnit(movieData.serialInfo.getLikeNum()));
                    viewNums.setText(StringUtils.formatUnit(movieData.serialInfo.getReadNum()));

                    final UserInfo userInfo = movieData.serialInfo.getUserInfo();
                    // The author's follow flag picks the followed or not-followed icon; clicks
                    // open the author's page or toggle the follow.
                    if (null != userInfo) {
                        userAvatar.setUserAvatar(userInfo.isVip == 1, QiniuUtil.fixQiniuServerUrl(userInfo.avatar, 50, 50));
                        userAvatar.setIdentity(userInfo.identityLevel);
                        followImg.setImageResource(userInfo.hasFollow == 1 ? R.drawable.btn_yiguanzhu_followed : R.drawable.btn_guanzhu_followed);
                        userAvatar.setOnClickListener(v -> {
                            AnalyticsUtil.trackEvent("oxqh7");
                            visitUserHomePage(userInfo);
                        });
                        followImg.setOnClickListener(v -> {
                            AnalyticsUtil.trackEvent("oxqh8");
                            doFollowOrUnfollow(userInfo);
                        });
                    } else {
                        // Without an author the avatar, identity and icon are reset and both
                        // listeners removed, since a recycled holder may still carry a previous
                        // author's clicks.
                        userAvatar.setUserAvatar(false, Uri.EMPTY);
                        userAvatar.setIdentity(-1);
                        followImg.setImageResource(R.drawable.btn_guanzhu_followed);
                        userAvatar.setOnClickListener(null);
                        followImg.setOnClickListener(null);
                    }

                }
            }
        }
    }

    /**
     * Binds the sort row: highlights one of the two buttons and reloads the list when the other
     * one is chosen.
     */
    private class SortSection extends AbsSingleRecyclerRegister<SortData> {

        SortSection() {
            super(R.layout.recycle_item_follow_update_sort_for_produced);
        }

        @Override
        public Class<? extends SortData> getDataClass() {
            return SortData.class;
        }

        @Override
        public BaseRecyclerHolder<SortData> onCreateHolder(View view, int viewType) {
            return new ViewHolder(view, viewType);
        }

        private class ViewHolder extends BaseRecyclerHolder<SortData> {

            TextView sortAsc;
            TextView sortDsc;

            public ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                sortAsc = (TextView) itemView.findViewById(R.id.sort_asc);
                sortDsc = (TextView) itemView.findViewById(R.id.sort_dsc);
            }

            @Override
            public void setData(SortData sortData) {
                super.setData(sortData);
                // The selected side gets white text on a tab drawable; the other side gets colored
                // text on a transparent background.
                if (sortData.desc) {
                    sortDsc.setTextColor(Color.parseColor("#ffffff"));
                    sortDsc.setBackgroundResource(R.drawable.club_serial_tab_bg_select_right_for_produced);
                    sortAsc.setTextColor(Color.parseColor("#FC6970"));
                    sortAsc.setBackgroundColor(0x00000000);
                } else {
                    sortAsc.setTextColor(Color.parseColor("#ffffff"));
                    sortAsc.setBackgroundResource(R.drawable.club_serial_tab_bg_select_left_for_produced);
                    sortDsc.setTextColor(Color.parseColor("#FC6970"));
                    sortDsc.setBackgroundColor(0x00000000);
                }

                sortDsc.setOnClickListener(v -> {
                    AnalyticsUtil.trackEvent("oxqh9");
                    // Tapping the button that is already selected does nothing. Otherwise the sort
                    // is stored first, because createRequest reads it when
                    // loadFirstPageData(false) requests the first page again.
                    if(mCurrentSortType != SORT_DSC) {
                        mCurrentSortType = SORT_DSC;
                        loadFirstPageData(false);
                    }
                });
                sortAsc.setOnClickListener(v -> {
                    AnalyticsUtil.trackEvent("oxqh9");
                    // Same as the descending button, for ascending order.
                    if(mCurrentSortType != SORT_ASC) {
                        mCurrentSortType = SORT_ASC;
                        loadFirstPageData(false);
                    }
                });
            }
        }

    }

    /**
     * Binds the pinned row with one of three layouts, chosen by how many works it holds.
     */
    private class StickArtSection extends AbsRecyclerRegister<StickData> {

        /**
         * Width of one cover: screen width minus three 12dp gaps, split three ways. Example: a
         * 1080px screen at density 3 gives (1080 - 108) / 3 = 324px.
         */
        private final int itemWidth = (DisplayUtils.getWidthPixels() - DisplayUtils.dp2px(12) * 3) / 3;

        StickArtSection() {
            super(R.layout.recycle_item_follow_update_movie_art_one_for_produced, R.layout.recycle_item_follow_update_movie_art_two_for_produced, R.layout.recycle_item_follow_update_movie_art_three_for_produced);
        }

        @Override
        public Class<? extends StickData> getDataClass() {
            return StickData.class;
        }

        @Override
        public int getLayoutRes(StickData stickData) {
            // The item count selects the layout; any size other than 1, 2 or 3 throws
            // IllegalStateException, and createRequest never builds such a row.
            switch (stickData.artItems.size()) {
                case 1:
                    return R.layout.recycle_item_follow_update_movie_art_one_for_produced;
                case 2:
                    return R.layout.recycle_item_follow_update_movie_art_two_for_produced;
                case 3:
                    return R.layout.recycle_item_follow_update_movie_art_three_for_produced;
                default:
                    throw new IllegalStateException("当前数据值异常: size=" + stickData.artItems.size());
            }
        }

        @Override
        public BaseRecyclerHolder<StickData> onCreateHolder(View view, int viewType) {
            // viewType is compared against the layout ids that getLayoutRes returns; any other
            // value falls through to the base class.
            switch (viewType) {
                case R.layout.recycle_item_follow_update_movie_art_one_for_produced:
                    return new OneItemHolder(view, viewType);
                case R.layout.recycle_item_follow_update_movie_art_two_for_produced:
                    return new TwoItemHolder(view, viewType);
                case R.layout.recycle_item_follow_update_movie_art_three_for_produced:
                    return new ThreeItemHolder(view, viewType);
            }
            return super.onCreateHolder(view, viewType);
        }

        class OneItemHolder extends BaseRecyclerHolder<StickData> {
            ImageView cover;
            TextView update;
            TextView artTitle;
            View unlockView;
            View lockView;
            View vipUnlockView;

            OneItemHolder(View itemView, int viewType) {
                super(itemView, viewType);
                cover = (ImageView) itemView.findViewById(R.id.image);
                update = (TextView) itemView.findViewById(R.id.date_string);
                artTitle = (TextView) itemView.findViewById(R.id.title);
                unlockView = itemView.findViewById(R.id.icon_pay_unlocked);
                lockView = itemView.findViewById(R.id.icon_pay_mask);
                vipUnlockView = itemView.findViewById(R.id.icon_vip_unlocked);
            }

            /**
             * Sizes the cover, binds one work and shows its purchase badge.
             */
            @Override
            public void setData(StickData data) {
                super.setData(data);
                // The single pinned work sits at index 0.
                ArtInfo artInfo = data.artItems.get(0);
                ViewGroup.LayoutParams params = cover.getLayoutParams();
                // Cover height is width / 0.691. Example: a width of 324px gives (int) 468.88 =
                // 468px. Params are set only when the width differs, so a rebind does not request
                // a new layout.
                if (params.width != itemWidth) {
                    params.width = itemWidth;
                    params.height = (int) (itemWidth / 0.691);
                    cover.setLayoutParams(params);
                    // The lock mask gets a copy of the cover's size, so it covers the cover
                    // exactly.
                    lockView.setLayoutParams(new FrameLayout.LayoutParams(params));
                }
                cover.setImageURI(QiniuUtil.fixQiniuServerUrl(artInfo.coverUrl, 112, 162));
                update.setText(artInfo.updateTime);
                artTitle.setText(artInfo.title);
                cover.setOnClickListener(v -> openMovieSingle(artInfo.id));
                // Exactly one badge is chosen: bought shows unlocked, a VIP buy shows the VIP
                // badge, otherwise the lock mask. A work that needs no purchase shows none. Every
                // branch sets all three views, since holders are recycled.
                if (artInfo.shouldPurchase()) {
                    if (artInfo.hasBuy()) {
                        unlockView.setVisibility(View.VISIBLE);
                        lockView.setVisibility(View.GONE);
                        vipUnlockView.setVisibility(View.GONE);
                    } else if (artInfo.isVipBUy()) {
                        unlockView.setVisibility(View.GONE);
                        lockView.setVisibility(View.GONE);
                        vipUnlockView.setVisibility(View.VISIBLE);
                    } else {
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
         * Same binding as OneItemHolder, applied to two works, each with its own cover, texts and
         * badges.
         */
        class TwoItemHolder extends BaseRecyclerHolder<StickData> {
            ImageView cover;
            TextView update;
            TextView artTitle;
            ImageView cover2;
            TextView update2;
            TextView artTitle2;
            View unlockView1;
            View unlockView2;
            View lockView1;
            View lockView2;
            View vipUnlockView1;
            View vipUnlockView2;

            TwoItemHolder(View itemView, int viewType) {
                super(itemView, viewType);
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
            public void setData(StickData data) {
                super.setData(data);
                // First work at index 0; the second comes from index 1, so this holder needs at
                // least two items.
                ArtInfo artInfo = data.artItems.get(0);
                ViewGroup.LayoutParams params = cover.getLayoutParams();
                if (params.width != itemWidth) {
                    params.width = itemWidth;
                    params.height = (int) (itemWidth / 0.691);
                    cover.setLayoutParams(params);
                    lockView1.setLayoutParams(new FrameLayout.LayoutParams(params));
                }
                cover.setImageURI(QiniuUtil.fixQiniuServerUrl(artInfo.coverUrl, 112, 162));
                update.setText(artInfo.updateTime);
                artTitle.setText(artInfo.title);
                cover.setOnClickListener(v -> openMovieSingle(artInfo.id));
                if (artInfo.shouldPurchase()) {
                    if (artInfo.hasBuy()) {
                        unlockView1.setVisibility(View.VISIBLE);
                        lockView1.setVisibility(View.GONE);
                        vipUnlockView1.setVisibility(View.GONE);
                    } else if (artInfo.isVipBUy()) {
                        unlockView1.setVisibility(View.GONE);
                        lockView1.setVisibility(View.GONE);
                        vipUnlockView1.setVisibility(View.VISIBLE);
                    } else {
                        unlockView1.setVisibility(View.GONE);
                        lockView1.setVisibility(View.VISIBLE);
                        vipUnlockView1.setVisibility(View.GONE);
                    }
                } else {
                    unlockView1.setVisibility(View.GONE);
                    lockView1.setVisibility(View.GONE);
                    vipUnlockView1.setVisibility(View.GONE);
                }
                // The second work uses the _2 view ids in this layout.
                ArtInfo artInfo2 = data.artItems.get(1);
                params = cover2.getLayoutParams();
                if (params.width != itemWidth) {
                    params.width = itemWidth;
                    params.height = (int) (itemWidth / .691);
                    cover2.setLayoutParams(params);
                    lockView2.setLayoutParams(new FrameLayout.LayoutParams(params));
                }
                cover2.setImageURI(QiniuUtil.fixQiniuServerUrl(artInfo2.coverUrl, 112, 162));
                update2.setText(artInfo2.updateTime);
                artTitle2.setText(artInfo2.title);
                cover2.setOnClickListener(v -> openMovieSingle(artInfo2.id));
                if (artInfo2.shouldPurchase()) {
                    if (artInfo2.hasBuy()) {
                        unlockView2.setVisibility(View.VISIBLE);
                        lockView2.setVisibility(View.GONE);
                        vipUnlockView2.setVisibility(View.GONE);
                    } else if (artInfo2.isVipBUy()) {
                        unlockView2.setVisibility(View.GONE);
                        lockView2.setVisibility(View.GONE);
                        vipUnlockView2.setVisibility(View.VISIBLE);
                    } else {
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
         * Same binding as the other holders, applied to three works at indices 0, 1 and 2.
         */
        class ThreeItemHolder extends BaseRecyclerHolder<StickData> {
            ImageView cover;
            TextView update;
            TextView artTitle;
            ImageView cover2;
            TextView update2;
            TextView artTitle2;
            ImageView cover3;
            TextView update3;
            TextView artTitle3;
            View unlockView1;
            View unlockView2;
            View unlockView3;
            View lockView1;
            View lockView2;
            View lockView3;
            View vipUnlockView1;
            View vipUnlockView2;
            View vipUnlockView3;

            ThreeItemHolder(View itemView, int viewType) {
                super(itemView, viewType);
                cover = (ImageView) itemView.findViewById(R.id.image);
                update = (TextView) itemView.findViewById(R.id.date_string);
                artTitle = (TextView) itemView.findViewById(R.id.title);
                // In this layout the second work uses the _1 ids and the third the _2 ids, unlike
                // the two-work layout.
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
            public void setData(StickData data) {
                super.setData(data);
                // The per-work steps are the same as in OneItemHolder: size the cover once, load
                // the image, set the texts and click, then choose one badge.
                ArtInfo artInfo = data.artItems.get(0);
                ViewGroup.LayoutParams params = cover.getLayoutParams();
                if (params.width != itemWidth) {
                    params.width = itemWidth;
                    params.height = (int) (itemWidth / 0.691);
                    cover.setLayoutParams(params);
                    lockView1.setLayoutParams(new FrameLayout.LayoutParams(params));
                }
                cover.setImageURI(QiniuUtil.fixQiniuServerUrl(artInfo.coverUrl, 112, 162));
                update.setText(artInfo.updateTime);
                artTitle.setText(artInfo.title);
                cover.setOnClickListener(v -> openMovieSingle(artInfo.id));
                if (artInfo.shouldPurchase()) {
                    if (artInfo.hasBuy()) {
                        unlockView1.setVisibility(View.VISIBLE);
                        lockView1.setVisibility(View.GONE);
                        vipUnlockView1.setVisibility(View.GONE);
                    } else if (artInfo.isVipBUy()) {
                        unlockView1.setVisibility(View.GONE);
                        lockView1.setVisibility(View.GONE);
                        vipUnlockView1.setVisibility(View.VISIBLE);
                    } else {
                        unlockView1.setVisibility(View.GONE);
                        lockView1.setVisibility(View.VISIBLE);
                        vipUnlockView1.setVisibility(View.GONE);
                    }
                } else {
                    unlockView1.setVisibility(View.GONE);
                    lockView1.setVisibility(View.GONE);
                    vipUnlockView1.setVisibility(View.GONE);
                }
                ArtInfo artInfo2 = data.artItems.get(1);
                params = cover2.getLayoutParams();
                if (params.width != itemWidth) {
                    params.width = itemWidth;
                    params.height = (int) (itemWidth / 0.691);
                    cover2.setLayoutParams(params);
                    lockView2.setLayoutParams(new FrameLayout.LayoutParams(params));
                }
                cover2.setImageURI(QiniuUtil.fixQiniuServerUrl(artInfo2.coverUrl, 112, 162));
                update2.setText(artInfo2.updateTime);
                artTitle2.setText(artInfo2.title);
                cover2.setOnClickListener(v -> openMovieSingle(artInfo2.id));
                if (artInfo2.shouldPurchase()) {
                    if (artInfo2.hasBuy()) {
                        unlockView2.setVisibility(View.VISIBLE);
                        lockView2.setVisibility(View.GONE);
                        vipUnlockView2.setVisibility(View.GONE);
                    } else if (artInfo2.isVipBUy()) {
                        unlockView2.setVisibility(View.GONE);
                        lockView2.setVisibility(View.GONE);
                        vipUnlockView2.setVisibility(View.VISIBLE);
                    } else {
                        unlockView2.setVisibility(View.GONE);
                        lockView2.setVisibility(View.VISIBLE);
                        vipUnlockView2.setVisibility(View.GONE);
                    }
                } else {
                    unlockView2.setVisibility(View.GONE);
                    lockView2.setVisibility(View.GONE);
                    vipUnlockView2.setVisibility(View.GONE);
                }
                // The third work uses index 2, so a pinned row bound here must hold three works.
                ArtInfo artInfo3 = data.artItems.get(2);
                params = cover3.getLayoutParams();
                if (params.width != itemWidth) {
                    params.width = itemWidth;
                    params.height = (int) (itemWidth / 0.691);
                    cover3.setLayoutParams(params);
                    lockView3.setLayoutParams(new FrameLayout.LayoutParams(params));
                }
                cover3.setImageURI(QiniuUtil.fixQiniuServerUrl(artInfo3.coverUrl, 112, 162));
                update3.setText(artInfo3.updateTime);
                artTitle3.setText(artInfo3.title);
                cover3.setOnClickListener(v -> openMovieSingle(artInfo3.id));
                if (artInfo3.shouldPurchase()) {
                    if (artInfo3.hasBuy()) {
                        unlockView3.setVisibility(View.VISIBLE);
                        lockView3.setVisibility(View.GONE);
                        vipUnlockView3.setVisibility(View.GONE);
                    } else if (artInfo3.isVipBUy()) {
                        unlockView3.setVisibility(View.GONE);
                        lockView3.setVisibility(View.GONE);
                        vipUnlockView3.setVisibility(View.VISIBLE);
                    } else {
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
     * Binds each grid work after the pinned row; its cover size comes from the layout, not from
     * itemWidth.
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
        public BaseRecyclerHolder<ArtInfo> onCreateHolder(View view, int viewType) {
            return new ViewHolder(view, viewType);
        }

        class ViewHolder extends BaseRecyclerHolder<ArtInfo> {
            ImageView cover;
            TextView update;
            TextView artTitle;
            View unlockView;
            View lockView;
            View vipUnlockView;

            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                cover = (ImageView) itemView.findViewById(R.id.image);
                update = (TextView) itemView.findViewById(R.id.date_string);
                artTitle = (TextView) itemView.findViewById(R.id.title);
                unlockView = itemView.findViewById(R.id.icon_pay_unlocked);
                lockView = itemView.findViewById(R.id.icon_pay_mask);
                vipUnlockView = itemView.findViewById(R.id.icon_vip_unlocked);
            }

            @Override
            public void setData(ArtInfo data) {
                super.setData(data);
                final ArtInfo artInfo = data;
                cover.setImageURI(QiniuUtil.fixQiniuServerUrl(artInfo.coverUrl, 112, 162));
                update.setText(artInfo.updateTime);
                artTitle.setText(artInfo.title);
                // The whole row is clickable here, whereas the pinned holders listen on the cover
                // only.
                itemView.setOnClickListener(v -> openMovieSingle(artInfo.id));
                // Same badge rules as the pinned holders: bought, VIP buy or locked when a
                // purchase is needed, and no badge otherwise.
                if (artInfo.shouldPurchase()) {
                    if (artInfo.hasBuy()) {
                        unlockView.setVisibility(View.VISIBLE);
                        lockView.setVisibility(View.GONE);
                        vipUnlockView.setVisibility(View.GONE);
                    } else if (artInfo.isVipBUy()) {
                        unlockView.setVisibility(View.GONE);
                        lockView.setVisibility(View.GONE);
                        vipUnlockView.setVisibility(View.VISIBLE);
                    } else {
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
}
