/*
 * Shows the followed feed as one RecyclerView: a channel strip, art entries and, in works mode, a
 * three-column grid of covers, with an empty card or a spacer row added around them.
 * FollowedListPresenter loads pages and calls back into bindListData, showEmptyView and the other
 * view methods. Pull-to-refresh, load-more, retry and EventBus events all lead back to
 * loadFirstPageRecommend or loadNextPageRecommend. The showType field is read by the span lookup
 * and the item decoration on every layout pass, and the presenter can read it through getShowType.
 * ItemRegister picks a layout for each item, and that layout id doubles as the view type that
 * selects the holder class.
 */
package com.evneren.gugu.modules.home.follower.followed;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.loadmore.ILoadMoreListener;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.common.widget.image.ComicCoverBlurImage;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.subscribe.SubscribeArt;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.subscribe.SubscribeActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.channel_read.api.ChannelReadApi;
import com.evneren.gugu.modules.channel_read.event.ChannelReadEvent;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.event.ReadHistoryChangeEvent;
import com.evneren.gugu.modules.home.follower.RightActionEvent;
import com.evneren.gugu.modules.home.follower.SubscribeEvent;
import com.evneren.gugu.modules.home.follower.followed.view.SubscribeChannelView;
import com.evneren.gugu.modules.user.activity.ReadHistoryActivity;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the view side of FollowedListContract. mAdapter, mPresenter and mSwipeRefreshLayout
 * are assigned in onViewCreated, and the view callbacks below use them without null checks.
 */
public class FollowedListFragment extends BaseFragment implements FollowedListContract.View {
    private LoadMoreRecyclerAdapter mAdapter;

    private FollowedListContract.Presenter mPresenter;

    private ChuManRefreshLayout mSwipeRefreshLayout;

    /**
     * Two layout modes. In SHOW_TYPE_WORKS, art-works items share a row three at a time; in
     * SHOW_TYPE_TIME, the span lookup gives every item the full width.
     */
    public static final int SHOW_TYPE_TIME = 10;
    public static final int SHOW_TYPE_WORKS = 11;
    /**
     * Current mode. It is read from user settings in onViewCreated and switched by
     * onRightActionEvent; only this field changes there, and nothing here writes the setting back.
     */
    private int showType;
    /**
     * Adapter position of the first works item the decoration has measured; -1 means none has been
     * seen yet. bindListData resets it on each full rebind, so the column count restarts from the
     * new first works item.
     */
    private int start = -1;

    /**
     * One shared instance of each marker is enough, because the registers render these items by
     * class and never read any fields from them.
     */
    private EmptyData mEmptyData = new EmptyData();
    private PlaceData mPlaceData = new PlaceData();

    /**
     * Creates the fragment with an empty arguments bundle; no parameters are passed.
     */
    public static FollowedListFragment newInstances() {
        FollowedListFragment fragment = new FollowedListFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_follow_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Falls back to works mode when the user has never stored a choice.
        showType = SettingsManagement.user().getInt("key_subscribe_show_type", SHOW_TYPE_WORKS);

        // Pairs with the unregister in onDestroyView, so each view lifetime registers once;
        // EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        mPresenter = new FollowedListPresenter(this, RepositoryProvider.providerSubscribeRepository());
        mSwipeRefreshLayout = view.findViewById(R.id.refresh_view);
        mSwipeRefreshLayout.setRefreshListener(new ChuManRefreshLayout.IRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs after a 500 ms delay on a Handler bound to the calling thread's
                // looper. It passes false, whereas fetchData and the retry callback pass true.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPresenter.loadFirstPageRecommend(false);
                    }
                }, 500);
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Spacing applies only in works mode and only to works items; every other row gets
                // no offsets.
                if (showType == SHOW_TYPE_WORKS) {
                    final int position = parent.getChildAdapterPosition(view);
                    if (mAdapter.getData().size() > 0 && mAdapter.getData().get(position) instanceof ItemData &&
                            ((ItemData) mAdapter.getData().get(position)).type == ItemData.TYPE_ART_ACTIVITY_WORKS) {
                        if (start == -1) {
                            start = position;
                        }
                        // Column of the item within the three-column works grid
                        final int c = (position - start) % 3;
                        // Example: if works items begin at position 2, positions 2, 3 and 4 give c
                        // = 0, 1 and 2, and position 5 starts a new row at c = 0. Column 0 gets
                        // 10dp on the left and -4dp on the right, column 1 gets 6dp on the left,
                        // and column 2 gets 2dp on the left and 4dp on the right. This shifts the
                        // three cells unevenly inside their equal spans.
                        if (c == 0) {
                            outRect.left = DisplayUtils.dp2px(10);
                            outRect.right = -DisplayUtils.dp2px(4);
                        } else if (c == 1) {
                            outRect.left = DisplayUtils.dp2px(6);
                        } else if (c == 2) {
                            outRect.left = DisplayUtils.dp2px(2);
                            outRect.right = DisplayUtils.dp2px(4);
                        }
                        // Bottom gap of 13dp when the item count minus the position exceeds the
                        // column. With 8 items and start 2, position 7 has c = 2 and 8 - 7 = 1 is
                        // not above 2, so it gets no gap. Position 5 has c = 0 and 8 - 5 = 3, so
                        // it does.
                        if (parent.getAdapter().getItemCount() - position > c) {
                            outRect.bottom = DisplayUtils.dp2px(13);
                        }
                    }
                }
            }
        });
        // The adapter is bound to the RecyclerView. Its load-more callback asks the presenter for
        // the next page, and its retry callback reloads the first page with true.
        mAdapter = new LoadMoreRecyclerAdapter(recyclerView);
        mAdapter.setLoadMoreListener(new ILoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPresenter.loadNextPageRecommend();
            }
        });
        mAdapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                mPresenter.loadFirstPageRecommend(true);
            }
        });
        // Registers are matched by data class, so ItemData, EmptyData and PlaceData each get their
        // own renderer.
        mAdapter.addRegister(new ItemRegister());
        mAdapter.addRegister(new EmptyRegister());
        mAdapter.addRegister(new PlaceHolderRegister());
        recyclerView.setAdapter(mAdapter);

        // Three spans per row. Works items take one span each, so three fit in a row; every other
        // item takes all three. Example: channel strip, spacer and then six works items lay out as
        // two full rows followed by two rows of three.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (showType == SHOW_TYPE_WORKS && mAdapter.getData().size() > 0 &&
                        mAdapter.getData().get(position) != null &&
                        mAdapter.getData().get(position) instanceof ItemData &&
                        ((ItemData) mAdapter.getData().get(position)).type == ItemData.TYPE_ART_ACTIVITY_WORKS) {
                    return 1;
                }
                return 3;
            }
        });
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public boolean prepareFetchData(boolean forceUpdate) {
        if (isResumed()) {
            return super.prepareFetchData(forceUpdate);
        }
        return false;
    }

    @Override
    protected void fetchData() {
        // Loads the first page with true. onUserChanged calls this too, so a login change runs the
        // same initial load.
        mPresenter.loadFirstPageRecommend(true);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void showRefreshView(boolean isShow) {
        mSwipeRefreshLayout.setRefreshing(isShow);
    }

    @Override
    public void showLoadingView(boolean isShow) {
        // The loading state goes through the adapter's empty-state call with all-zero arguments.
        // Hiding it cancels that state and leaves the data list untouched.
        if (isShow) {
            mAdapter.setEmpty(0, 0, 0);
        } else {
            mAdapter.cancelEmpty();
        }
    }

    @Override
    public void showEmptyView() {
        // Cancels any loading state first, then replaces the whole list with the single empty
        // card.
        mAdapter.cancelEmpty();
        mAdapter.clearData();
        mAdapter.addData(mEmptyData);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void enableLoadingMoreView(boolean enable) {
        mAdapter.setLoadMoreEnable(enable);
    }

    @Override
    public void onLoadingMoreFinish() {
        mAdapter.finishLoadMore();
    }

    @Override
    public void showLoadingMoreError(@NonNull String message) {
    }

    @Override
    public void bindListData(@NonNull List<ItemData> newData, boolean isReload) {
        // When isReload is false, the list is replaced and the empty card and spacer are worked
        // out again. When it is true, newData is appended after the current items with no
        // empty-card or spacer handling.
        if (!isReload) {
            // Reset so that grid columns are counted again from the first works item of the new
            // data.
            start = -1;
            mAdapter.clearData();
            mAdapter.addDataList(newData);
            // Show the empty item when the list holds no art entries
            boolean show = true;
            // The empty card is appended after whatever came back when no entry is an art activity
            // or works item. For example, a result holding only the channel strip shows the strip
            // followed by the card.
            for (ItemData data : newData) {
                if (data.type == ItemData.TYPE_ART_ACTIVITY || data.type == ItemData.TYPE_ART_ACTIVITY_WORKS) {
                    show = false;
                    break;
                }
            }
            if (show) {
                mAdapter.addData(mEmptyData);
            }
            // In works mode, when the first item is the channel strip and art entries exist, the
            // spacer goes at index 1 between them. For example, [strip, art, art] becomes [strip,
            // spacer, art, art].
            if (showType == SHOW_TYPE_WORKS && newData.get(0).type == ItemData.TYPE_CHANNEL_LIST && !show) {
                mAdapter.addData(1, mPlaceData);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.addDataList(newData);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showChannelDetailPage(@NonNull String channelId) {
        // getContext returns null once the fragment is detached, and the presenter can call back
        // after that; no page is opened then.
        if (getContext() != null) {
            ChannelReadMainActivity.open(new ContextProxy(getContext()), channelId);
        }
    }

    @Override
    public void showLoginPage() {
        if (getContext() != null) {
            WelcomeActivity.openWelcome(getContext(), true);
        }
    }

    @Override
    public void showCommentRequestDialog(boolean isShow) {
        // Shows or hides the base class's loading dialog while the comment request runs.
        if (isShow) {
            showLoadingDialog();
        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Opens the text dialog for a congratulation comment on one art entry. Input is checked before
     * the presenter is called: empty text shows one toast, and text shorter than 5 characters
     * shows another. For example, "abcd" (length 4) is rejected and "abcde" is sent.
     */
    private void showCongratulationInput(SubscribeArt art) {
        CongratulationInputDialog dialog = CongratulationInputDialog.newInstance();
        dialog.setOnTextInputListener(new CongratulationInputDialog.OnTextInputListener() {
            @Override
            public void onTextInput(String text) {
                if (TextUtils.isEmpty(text)) {
                    ToastUtils.show("说点什么吧");
                } else if (text.length() < 5) {
                    ToastUtils.show("最少5个字");
                } else {
                    mPresenter.sendCongratulationCommend(art, text);
                }
            }
        });
        // Uses the host activity's fragment manager with this class's name as the tag, so
        // getActivity must be non-null when this runs.
        dialog.show(getActivity().getSupportFragmentManager(), this.getClass().getName());
    }

    @Override
    public void notifyCommentResult(boolean isSuccess, @Nullable String message) {
        // A toast is shown for both outcomes. Only on success is the whole list rebound.
        ToastUtils.show(message);
        if (isSuccess) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getShowType() {
        return showType;
    }

    @Override
    public BaseActivity getHostActivity() {
        // The cast assumes the host extends BaseActivity; any other host throws ClassCastException
        // here.
        return (BaseActivity) getActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelFollowEvent(ChannelReadEvent event) {
        if (event == null) {
            return;
        }

        // Follow, unfollow and the "from_recommend" type reload the first page with false; other
        // event types are ignored.
        if (TextUtils.equals(event.type, ChannelReadApi.UNFOLLOW_CHANNEL) ||
                TextUtils.equals(event.type, ChannelReadApi.FOLLOW_CHANNEL) ||
                TextUtils.equals(event.type, "from_recommend")) {
            mPresenter.loadFirstPageRecommend(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeArtEvent(SubscribeEvent event) {
        // Any SubscribeEvent reloads the first page, whatever the event contains.
        mPresenter.loadFirstPageRecommend(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRightActionEvent(RightActionEvent event) {
        // Type 1 selects time mode and type 2 selects works mode. Any other type leaves the mode
        // as it was but still reloads with true.
        switch (event.type) {
            case 1:
                showType = SHOW_TYPE_TIME;
                break;
            case 2:
                showType = SHOW_TYPE_WORKS;
                break;
        }
        mPresenter.loadFirstPageRecommend(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadHistoryChangeEvent(ReadHistoryChangeEvent event) {
        if (event == null || event.history == null) {
            return;
        }

        final ReadHistory history = event.history;
        final String groupID = history.getGroupID();

        List items = mAdapter.getData();
        if (items == null || items.isEmpty()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            // Skips rows that are not ItemData, such as the empty card and the spacer.
            if (!(items.get(i) instanceof ItemData)) {
                continue;
            }
            ItemData item = (ItemData) items.get(i);
            if (!(item.type == ItemData.TYPE_ART_ACTIVITY || item.type == ItemData.TYPE_ART_ACTIVITY_WORKS)) {
                continue;
            }
            // The cast relies on art and works items carrying a SubscribeArt, which getLayoutRes
            // relies on as well.
            SubscribeArt info = (SubscribeArt) item.data;
            if (TextUtils.equals(info.serialId, groupID)) {
                if (info.localReadInfo != null) {
                    info.localReadInfo.fromCache = true;
                    info.localReadInfo.serialId = history.getGroupID();
                    info.localReadInfo.artId = history.getWorksID();
                    info.localReadInfo.artTitle = history.getName();
                    info.localReadInfo.groupIndex = history.getFixedGroupIndex();
                    mAdapter.notifyItemChanged(i);
                }
                return;
            }
        }

    }

    /**
     * Removes the first full-width art activity with the given serialId and reports a single
     * removal, so the adapter can animate it. Works items are never matched.
     */
    private void removeArtActivity(String serialId) {
        List items = mAdapter.getData();
        if (items == null || items.isEmpty()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            ItemData item = (ItemData) items.get(i);
            if (item.type == ItemData.TYPE_ART_ACTIVITY && TextUtils.equals(((SubscribeArt) item.data).serialId, serialId)) {
                mAdapter.removeDataAt(i);
                mAdapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Drops one channel from the channel strip. It finds the first channel-list row and removes
     * the channel whose id matches. If no channels remain, the whole row is removed; otherwise the
     * row is rebound. It stops at that first channel-list row whether or not a channel matched.
     */
    private void updateChannelList(String channelId) {
        List items = mAdapter.getData();
        if (items == null || items.isEmpty()) {
            return;
        }

        for (int i = 0; i < items.size(); i++) {
            ItemData item = (ItemData) items.get(i);
            if (item.type == ItemData.TYPE_CHANNEL_LIST) {
                Channels channels = (Channels) item.data;
                if (channels == null || channels.channels == null) {
                    break;
                }

                boolean removed = false;
                for (Channel channel : channels.channels) {
                    if (TextUtils.equals(channelId, channel.channel_id)) {
                        // Breaking right after remove keeps the for-each from stepping over a
                        // modified list, which would throw ConcurrentModificationException.
                        channels.channels.remove(channel);
                        removed = true;
                        break;
                    }
                }
                if (!removed) {
                    break;
                }

                if (channels.channels.size() == 0) {
                    mAdapter.removeDataAt(i);
                    mAdapter.notifyItemRemoved(i);
                } else {
                    mAdapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the base resume, the inherited accountChangedUtil checks whether the signed-in
        // user changed. The onUserChanged override below reacts to such a change by reloading.
        accountChangedUtil.checkUserChanged();
    }

    @Override
    public void onUserChanged(boolean hasLogin) {
        // Reloads on both login and logout; hasLogin is not consulted.
        fetchData();
    }

    @Override
    @Nullable
    public String getPageName() {
        // Constant page identifier returned to the base class.
        return "1dygx";
    }

    /**
     * One row of the list. type picks the layout in ItemRegister. data is a Channels for
     * TYPE_CHANNEL_LIST and a SubscribeArt for the two art types, as the casts elsewhere require.
     * TYPE_NONE and any unknown type fall to the default layout in getLayoutRes.
     */
    static class ItemData {
        static final int TYPE_NONE = -1;
        static final int TYPE_CHANNEL_LIST = 0;
        static final int TYPE_ART_ACTIVITY = 1;
        static final int TYPE_ART_ACTIVITY_WORKS = 2;

        final int type;
        final Object data;

        ItemData(int type, Object data) {
            this.data = data;
            this.type = type;
        }
    }

    /**
     * Binds the channel strip. The item view is cast directly to SubscribeChannelView, so the root
     * of its layout must be that view.
     */
    class ChannelListHolder extends BaseRecyclerHolder<ItemData> {
        SubscribeChannelView channelView;

        ChannelListHolder(View itemView, int type) {
            super(itemView, type);
            channelView = (SubscribeChannelView) itemView;
        }

        @Override
        public void setData(ItemData data) {
            super.setData(data);
            if (data.data instanceof Channels) {
                final List<Channel> channels = ((Channels) data.data).channels;
                channelView.setData(channels);
                // The listener is set again on each bind. History and more open their own pages; a
                // channel tap goes through the presenter with the channel id rather than opening
                // the page directly.
                channelView.setOnActionListener(new SubscribeChannelView.OnActionListener() {
                    @Override
                    public void onHistoryClickListener(View v) {
                        AnalyticsUtil.trackEvent("sy200");

                        ReadHistoryActivity.open(v.getContext());
                    }

                    @Override
                    public void onMoreClickListener(View v) {
                        AnalyticsUtil.trackEvent("sy30");

                        SubscribeActivity.open(v.getContext());
                    }

                    @Override
                    public void onChannelItemClickListener(View v, Channel channel) {
                        AnalyticsUtil.trackEvent("sy304");

                        mPresenter.openChannelDetail(channel.channel_id);
                    }
                });
            }
        }
    }

    /**
     * Grid cell used in works mode, showing one SubscribeArt per cell.
     */
    class ArtWorksActivityHolder extends BaseRecyclerHolder<ItemData> {
        SimpleDraweeView movieCover;
        ComicCoverBlurImage comicCover;
        View vNew, vOfficial, vCongratulation;
        TextView title, chapter;

        public ArtWorksActivityHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            movieCover = itemView.findViewById(R.id.sdv_movie_cover);
            comicCover = itemView.findViewById(R.id.sdv_comic_cover);
            vNew = itemView.findViewById(R.id.iv_new);
            vOfficial = itemView.findViewById(R.id.iv_official);
            vCongratulation = itemView.findViewById(R.id.btn_congratulation);
            title = itemView.findViewById(R.id.tv_title);
            chapter = itemView.findViewById(R.id.tv_chapter);
        }

        @Override
        public void setData(ItemData data) {
            super.setData(data);
            if (data.data instanceof SubscribeArt) {
                final SubscribeArt art = (SubscribeArt) data.data;
                // Types 3 and 13 show the comic cover view. Type 21 shows the other image view,
                // with its URL rewritten for a 112x162 size. The unused view is set INVISIBLE
                // rather than GONE, so it still takes its space in the cell.
                switch (art.type) {
                    case 3:
                    case 13:
                        movieCover.setVisibility(View.INVISIBLE);
                        comicCover.setVisibility(View.VISIBLE);
                        comicCover.setImageUrl(art.coverUrl);
                        break;
                    case 21:
                        movieCover.setVisibility(View.VISIBLE);
                        comicCover.setVisibility(View.INVISIBLE);
                        movieCover.setImageURI(QiniuUtil.fixQiniuServerUrl(art.coverUrl, 112, 162));
                        break;
                }
                // The new badge shows while unreadNum is positive; the official mark and the
                // congratulation button show only when their flags equal 1.
                vNew.setVisibility(art.unreadNum > 0 ? View.VISIBLE : View.GONE);
                vOfficial.setVisibility(art.isOfficial == 1 ? View.VISIBLE : View.GONE);
                vCongratulation.setVisibility(art.needCongratulate == 1 ? View.VISIBLE : View.GONE);
                // Listeners are rebound on every bind because holders are recycled, and each
                // listener captures the art of the current binding.
                vCongratulation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCongratulationInput(art);
                    }
                });
                title.setText(art.title);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsUtil.trackEvent("sy303");

                        // Hides the badge only on screen. unreadNum is not changed, so the next
                        // bind shows the badge again while it stays above zero.
                        if (vNew.getVisibility() == View.VISIBLE) vNew.setVisibility(View.GONE);
                        // Type 3 opens the comic serial page, 13 the drama serial page and 21 the
                        // movie serial page; other types only record the tap.
                        if (art.type == 3) {
                            AnalyticsUtil.trackEvent("sy36", "点击进入作品", "漫画");

                            ComicSerialsActivity.read(view.getContext(), art.serialId);
                        } else if (art.type == 13) {
                            AnalyticsUtil.trackEvent("sy36", "点击进入作品", "对话剧");

                            DramaSerialsActivity.openDetail(new ContextProxy(view.getContext()), art.serialId);
                        } else if (art.type == 21) {
                            AnalyticsUtil.trackEvent("sy36", "点击进入作品", "漫剧");

                            MoviePresenter.readMovieSerials(new ContextProxy(view.getContext()), art.serialId);
                        }
                    }
                });
                final SubscribeArt.LocalReadInfo info = art.localReadInfo;
                if (info != null) {
                    chapter.setVisibility(View.VISIBLE);
                    HtmlStringBuilder builder = new HtmlStringBuilder();
                    // The chapter line shows read progress over the update count. groupIndex 5
                    // with updateNo 12 gives "5/12" plus the type's unit, with 5 in the accent
                    // colour. A groupIndex of 0 or less shows the unread label in that colour
                    // instead of a number.
                    if (info.groupIndex <= 0) {
                        builder.appendColorStr("#fc6970", "未读");
                    } else {
                        builder.appendColorStr("#fc6970", String.valueOf(info.groupIndex));

                    }
                    if (art.type == 21) {
                        builder.appendStr("/").appendInt(art.updateNo).appendStr("章");
                    } else {
                        builder.appendStr("/").appendInt(art.updateNo).appendStr("话");
                    }
                    chapter.setText(builder.build());
                } else {
                    // INVISIBLE keeps the chapter line's space, so cells with and without read
                    // info have the same height.
                    chapter.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Full-width card for art activities whose contentType is not 2 and whose type is not 21;
     * ItemRegister pairs it with view_single_art_activity.
     */
    class ArtNormalActivityHolder extends BaseRecyclerHolder<ItemData> {
        SimpleDraweeView artImageView;
        View titleArea;
        TextView titleView, updateTextView, lastUpdateTimeView;
        UserAvatar avatar;
        TextView authorSayView;
        View authorSayContainerView;
        TextView lastUpdateTitleView;
        /**
         * One builder per holder. It is cleared before each use, because appends would otherwise
         * pile up across binds.
         */
        private final HtmlStringBuilder htmlStringBuilder;
        TextView readBtnView;
        TextView tvLastRead;

        ArtNormalActivityHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            htmlStringBuilder = new HtmlStringBuilder();
            titleArea = itemView.findViewById(R.id.art_title_area);
            titleView = itemView.findViewById(R.id.art_title);
            updateTextView = itemView.findViewById(R.id.update_text);
            artImageView = itemView.findViewById(R.id.art_image);
            avatar = itemView.findViewById(R.id.user_avatar);
            authorSayView = itemView.findViewById(R.id.author_say);
            authorSayContainerView = itemView.findViewById(R.id.author_say_view);
            lastUpdateTimeView = itemView.findViewById(R.id.update_time);
            lastUpdateTitleView = itemView.findViewById(R.id.update_title);
            readBtnView = itemView.findViewById(R.id.btn_read);
            tvLastRead = itemView.findViewById(R.id.tv_last_read);
        }

        @Override
        public void setData(ItemData data) {
            super.setData(data);
            if (data.data instanceof SubscribeArt) {
                final SubscribeArt art = (SubscribeArt) data.data;
                // Unit suffix: type 3 uses one word, and every other type uses the other.
                final String typeStr = art.type == 3 ? "话" : "章";

                // Placeholder and failure drawables are chosen by type before the image request,
                // so the matching one shows while loading or on error.
                if (art.type == 3) {
                    artImageView.getHierarchy().setPlaceholderImage(R.drawable.img5);
                    artImageView.getHierarchy().setFailureImage(R.drawable.img5);
                } else {
                    artImageView.getHierarchy().setPlaceholderImage(R.drawable.mrt);
                    artImageView.getHierarchy().setFailureImage(R.drawable.mrt);
                }

                titleArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (art.type == 3) {
                            AnalyticsUtil.trackEvent("sy36", "点击进入作品", "漫画");

                            ComicSerialsActivity.read(view.getContext(), art.serialId);
                        } else {
                            AnalyticsUtil.trackEvent("sy36", "点击进入作品", "对话剧");

                            DramaSerialsActivity.openDetail(new ContextProxy(view.getContext()), art.serialId);
                        }
                    }
                });
                if (art.hasFeatureInt == 1) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sy_60, 0, 0, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                titleView.setText(art.title);
                htmlStringBuilder.clear();
                // Example: updateNo 30 on a type 3 art renders the prefix, then "30" in the accent
                // colour, then the type 3 unit.
                htmlStringBuilder.appendStr("更至").appendColorStr("#fc6970", String.valueOf(art.updateNo)).appendStr(typeStr);
                updateTextView.setText(htmlStringBuilder.build());

                // With latest info, the cover shows that entry's image at 351x222, and the update
                // time and latest title are shown. Without it, the cover is set to an empty Uri,
                // the time is hidden and a fixed title is shown instead.
                if (art.latestInfo != null) {
                    View.OnClickListener openLatestEpisode = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (art.type == 3) {
                                AnalyticsUtil.trackEvent("sy36", "点击进入作品", "漫画");

                                ReadComicUtil.open(new ContextProxy(view.getContext()), art.latestInfo.artId);
                            } else {

                                AnalyticsUtil.trackEvent("sy36", "点击进入作品", "对话剧");
                                H5PlaysActivity.readDramaByID(new ContextProxy(view.getContext()), art.latestInfo.artId);
                            }
                        }
                    };
                    artImageView.setImageURI(QiniuUtil.fixQiniuServerUrl(art.latestInfo.coverUrl, 351, 222));
                    lastUpdateTimeView.setVisibility(View.VISIBLE);
                    lastUpdateTimeView.setText(art.updateTimeTag);
                    lastUpdateTitleView.setText(art.latestInfo.title);
                } else {
                    artImageView.setImageURI(Uri.EMPTY);
                    lastUpdateTimeView.setVisibility(View.GONE);
                    lastUpdateTitleView.setText("作者还在构思大作~");
                }

                // The author row appears only when the owner exists, passes its own isNull check
                // and has a non-empty message. Only in that case are the cover's top corners
                // rounded by 3dp.
                if (art.owner != null && !art.owner.isNull() && !TextUtils.isEmpty(art.owner.message)) {
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnotherNewActivity.open(view.getContext(), art.owner.id);
                        }
                    });
                    authorSayContainerView.setVisibility(View.VISIBLE);
                    authorSayView.setVisibility(View.VISIBLE);
                    avatar.setUserAvatar(art.owner.isVip == 1, TPUtil.parseImg(art.owner.avatar, 30, 30));
                    avatar.setIdentity(art.owner.identityLevel);
                    authorSayView.setText(art.owner.message);

                    RoundingParams params = new RoundingParams();
                    params.setCornersRadii(ScreenUtil.dpToPx(3), ScreenUtil.dpToPx(3), 0, 0);
                    artImageView.getHierarchy().setRoundingParams(params);
                } else {
                    authorSayView.setVisibility(View.GONE);
                    authorSayContainerView.setVisibility(View.GONE);
                    // Resets the avatar to an empty Uri and identity -1, so a recycled holder does
                    // not keep the previous author.
                    avatar.setUserAvatar(false, Uri.EMPTY);
                    avatar.setIdentity(-1);
                }

                // The read button's label and analytics event depend on fromCache, which
                // onReadHistoryChangeEvent sets. Type 3 opens the comic reader by info.artId and
                // other types open the H5 player; only the H5 path checks the fragment's context
                // for null.
                if (art.localReadInfo != null) {
                    readBtnView.setVisibility(View.VISIBLE);
                    final SubscribeArt.LocalReadInfo info = art.localReadInfo;
                    tvLastRead.setText(info.artTitle);
                    readBtnView.setText(info.fromCache ? "继续阅读" : "开始阅读");
                    readBtnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (info.fromCache) {
                                AnalyticsUtil.trackEvent("sy38");
                            } else {
                                AnalyticsUtil.trackEvent("sy37");
                            }
                            if (art.type == 3) {
                                AnalyticsUtil.trackEvent("sy36", "点击进入作品", "漫画");

                                ReadComicUtil.open(new ContextProxy(FollowedListFragment.this.getContext()), info.artId);
                            } else {
                                AnalyticsUtil.trackEvent("sy36", "点击进入作品", "对话剧");
                                if (FollowedListFragment.this.getContext() != null) {
                                    H5PlaysActivity.readDramaByID(new ContextProxy(FollowedListFragment.this.getContext()), info.artId);
                                }
                            }
                        }
                    });
                } else {
                    readBtnView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Card for art activities with contentType 2. setImageUrl is the step the movie subclass
     * overrides, so both cover shapes share the rest of this binding.
     */
    class ArtOfficialActivityHolder extends BaseRecyclerHolder<ItemData> {
        SimpleDraweeView image;
        TextView title;
        TextView message;
        UserAvatar avatar;
        View commentBtn;

        ArtOfficialActivityHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            image = itemView.findViewById(R.id.art_image);
            title = itemView.findViewById(R.id.art_title);
            message = itemView.findViewById(R.id.author_say);
            avatar = itemView.findViewById(R.id.user_avatar);
            commentBtn = itemView.findViewById(R.id.congratulation_btn);
        }

        @Override
        public void setData(ItemData data) {
            super.setData(data);
            if (data.data instanceof SubscribeArt) {
                final SubscribeArt art = (SubscribeArt) data.data;
                setImageUrl(art);
                title.setText(art.title);

                if (art.owner != null && !art.owner.isNull()) {
                    // The avatar URL is rewritten for a 20x20 size, and the owner's message fills
                    // the text line.
                    avatar.setUserAvatar(art.owner.isVip == 1, QiniuUtil.fixQiniuServerUrl(art.owner.avatar, 20, 20));
                    avatar.setIdentity(art.owner.identityLevel);
                    message.setText(art.owner.message);
                } else {
                    avatar.setUserAvatar(false, Uri.EMPTY);
                    avatar.setIdentity(-1);
                }
                final View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps on the image or the title open a page chosen by type; any other
                        // type shows the message_update string instead.
                        switch (art.type) {
                            case 3:
                                AnalyticsUtil.trackEvent("sy36", "点击进入作品", "漫画");

                                ComicSerialsActivity.read(view.getContext(), art.serialId);
                                break;
                            case 13:
                                AnalyticsUtil.trackEvent("sy36", "点击进入作品", "对话剧");

                                DramaSerialsActivity.openDetail(new ContextProxy(view.getContext()), art.serialId);
                                break;
                            case 21:
                                AnalyticsUtil.trackEvent("sy36", "点击进入作品", "漫剧");

                                MoviePresenter.readMovieSerials(new ContextProxy(view.getContext()), art.serialId);
                                break;
                            default:
                                ToastUtils.show(R.string.message_update);
                                break;
                        }
                    }
                };
                image.setOnClickListener(listener);
                title.setOnClickListener(listener);
                commentBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCongratulationInput(art);
                    }
                });
            }
        }

        /**
         * Default cover size is 174x110; ArtMovieOfficialActivityHolder overrides this with
         * 142x206.
         */
        protected void setImageUrl(@NonNull SubscribeArt art) {
            image.setImageURI(QiniuUtil.fixQiniuServerUrl(art.coverUrl, 174, 110));
        }
    }

    /**
     * Full-width card for type 21 art activities whose contentType is not 2; every tap opens a
     * movie page through MoviePresenter.
     */
    class ArtMovieNormalActivityHolder extends BaseRecyclerHolder<ItemData> {
        SimpleDraweeView artImageView;
        View titleArea, coverWrapperView;
        TextView titleView, updateTextView, lastUpdateTimeView;
        UserAvatar avatar;
        TextView authorSayTextView;
        View authorSayContainerView;
        TextView lastUpdateTitleView;
        private final HtmlStringBuilder htmlStringBuilder;
        TextView readBtnView;
        TextView tvLastRead;

        ArtMovieNormalActivityHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            htmlStringBuilder = new HtmlStringBuilder();
            titleArea = itemView.findViewById(R.id.art_title_area);
            titleView = itemView.findViewById(R.id.art_title);
            updateTextView = itemView.findViewById(R.id.update_text);
            coverWrapperView = itemView.findViewById(R.id.image_wrapper);
            artImageView = itemView.findViewById(R.id.art_image);
            avatar = itemView.findViewById(R.id.user_avatar);
            authorSayTextView = itemView.findViewById(R.id.author_say);
            authorSayContainerView = itemView.findViewById(R.id.author_say_view);
            lastUpdateTimeView = itemView.findViewById(R.id.update_time);
            lastUpdateTitleView = itemView.findViewById(R.id.update_title);
            readBtnView = itemView.findViewById(R.id.btn_read);
            tvLastRead = itemView.findViewById(R.id.tv_last_read);
        }

        @Override
        public void setData(ItemData data) {
            super.setData(data);
            if (data.data instanceof SubscribeArt) {
                final SubscribeArt art = (SubscribeArt) data.data;
                titleArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsUtil.trackEvent("sy36", "点击进入作品", "漫剧");

                        MoviePresenter.readMovieSerials(new ContextProxy(view.getContext()), art.serialId);
                    }
                });
                if (art.hasFeatureInt == 1) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_sy_60, 0, 0, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

                titleView.setText(art.title);
                htmlStringBuilder.clear();
                htmlStringBuilder.appendStr("更至").appendColorStr("#fc6970", String.valueOf(art.updateNo)).appendStr("章");
                updateTextView.setText(htmlStringBuilder.build());

                // The cover wrapper opens the latest single episode. Its listener is cleared when
                // there is no latest info, so a recycled holder does not open the previous art's
                // episode.
                if (art.latestInfo != null) {
                    coverWrapperView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsUtil.trackEvent("sy36", "点击进入作品", "漫剧");

                            MoviePresenter.readMovieSingle(new ContextProxy(view.getContext()), art.latestInfo.artId);
                        }
                    });
                    artImageView.setImageURI(QiniuUtil.fixQiniuServerUrl(art.latestInfo.coverUrl, 153, 222));
                    lastUpdateTitleView.setText(art.latestInfo.title);
                } else {
                    coverWrapperView.setOnClickListener(null);
                    artImageView.setImageURI(Uri.EMPTY);
                    lastUpdateTitleView.setText("作者还在构思大作~");
                }
                // Unlike the non-movie card, the update time stays visible even when latest info
                // is missing.
                lastUpdateTimeView.setVisibility(View.VISIBLE);
                lastUpdateTimeView.setText(art.updateTimeTag);

                // Same author-row condition as the non-movie card, but no corner rounding is
                // applied here.
                if (art.owner != null && !art.owner.isNull() && !TextUtils.isEmpty(art.owner.message)) {
                    authorSayContainerView.setVisibility(View.VISIBLE);
                    avatar.setUserAvatar(art.owner.isVip == 1, QiniuUtil.fixQiniuServerUrl(art.owner.avatar, 30, 30));
                    avatar.setIdentity(art.owner.identityLevel);
                    avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnotherNewActivity.open(view.getContext(), art.owner.id);
                        }
                    });
                    authorSayTextView.setText(art.owner.message);
                } else {
                    authorSayContainerView.setVisibility(View.GONE);
                }

                // The label and analytics event are chosen by fromCache; the click opens the
                // single movie by the local read info's artId.
                if (art.localReadInfo != null) {
                    readBtnView.setVisibility(View.VISIBLE);
                    final SubscribeArt.LocalReadInfo info = art.localReadInfo;
                    tvLastRead.setText(info.artTitle);
                    readBtnView.setText(info.fromCache ? "继续阅读" : "开始阅读");
                    readBtnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (info.fromCache) {
                                AnalyticsUtil.trackEvent("sy38");
                            } else {
                                AnalyticsUtil.trackEvent("sy37");
                            }
                            AnalyticsUtil.trackEvent("sy36", "点击进入作品", "漫剧");
                            MoviePresenter.readMovieSingle(new ContextProxy(v.getContext()), art.localReadInfo.artId);
                        }
                    });
                } else {
                    readBtnView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reuses the whole binding of the base card and changes only the cover size.
     */
    class ArtMovieOfficialActivityHolder extends ArtOfficialActivityHolder {

        ArtMovieOfficialActivityHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
        }

        @Override
        protected void setImageUrl(@NonNull SubscribeArt art) {
            image.setImageURI(QiniuUtil.fixQiniuServerUrl(art.coverUrl, 142, 206));
        }
    }

    /**
     * Wraps the channel list so ChannelListHolder can recognise it by class. updateChannelList
     * changes the list it holds in place.
     */
    static class Channels {
        private final List<Channel> channels;

        Channels(List<Channel> channels) {
            this.channels = channels;
        }
    }

    private class ItemRegister extends AbsRecyclerRegister<ItemData> {
        ItemRegister() {
            // Lists the six layouts that getLayoutRes can return for ItemData rows.
            super(
                    R.layout.recycler_item_subscribe_cl,
                    R.layout.view_subscribe_art_movie_offical,
                    R.layout.view_subscribe_art_offical,
                    R.layout.view_single_art_movie_activity,
                    R.layout.view_single_art_activity,
                    R.layout.view_single_art_works);
        }

        @Override
        public Class<? extends ItemData> getDataClass() {
            return ItemData.class;
        }

        @Override
        public int getLayoutRes(ItemData data) {
            // TYPE_ART_ACTIVITY is split first on contentType 2 and then on type 21. For example,
            // contentType 2 with type 21 gives view_subscribe_art_movie_offical, and contentType 1
            // with type 3 gives view_single_art_activity. Any other row type gets
            // recycler_item_subscribe_fm, which has no case in onCreateHolder.
            switch (data.type) {
                case ItemData.TYPE_CHANNEL_LIST:
                    return R.layout.recycler_item_subscribe_cl;
                case ItemData.TYPE_ART_ACTIVITY:
                    final SubscribeArt art = (SubscribeArt) data.data;
                    if (art.contentType == 2) {
                        if (art.type == 21) {
                            return R.layout.view_subscribe_art_movie_offical;
                        } else {
                            return R.layout.view_subscribe_art_offical;
                        }
                    } else {
                        if (art.type == 21) {
                            return R.layout.view_single_art_movie_activity;
                        } else {
                            return R.layout.view_single_art_activity;
                        }
                    }
                case ItemData.TYPE_ART_ACTIVITY_WORKS:
                    return R.layout.view_single_art_works;
                default:
                    return R.layout.recycler_item_subscribe_fm;
            }
        }

        @Override
        public BaseRecyclerHolder<ItemData> onCreateHolder(View itemView, int viewType) {
            // The layout id returned by getLayoutRes arrives here as viewType, so each case pairs
            // a layout with its holder; unmatched ids go to the base implementation.
            switch (viewType) {
                case R.layout.view_single_art_movie_activity:
                    return new ArtMovieNormalActivityHolder(itemView, viewType);
                case R.layout.view_single_art_activity:
                    return new ArtNormalActivityHolder(itemView, viewType);
                case R.layout.view_subscribe_art_offical:
                    return new ArtOfficialActivityHolder(itemView, viewType);
                case R.layout.view_subscribe_art_movie_offical:
                    return new ArtMovieOfficialActivityHolder(itemView, viewType);
                case R.layout.recycler_item_subscribe_cl:
                    return new ChannelListHolder(itemView, viewType);
                case R.layout.view_single_art_works:
                    return new ArtWorksActivityHolder(itemView, viewType);
            }
            return super.onCreateHolder(itemView, viewType);
        }
    }

    /**
     * Marker for the empty card; it carries no data.
     */
    private class EmptyData {
    }

    /**
     * Renders every EmptyData with one fixed layout.
     */
    private class EmptyRegister extends AbsRecyclerRegister<EmptyData> {
        public EmptyRegister() {
            super(R.layout.item_no_subscribe_works);
        }

        @Override
        public Class<? extends EmptyData> getDataClass() {
            return EmptyData.class;
        }

        @Override
        public int getLayoutRes(EmptyData data) {
            return R.layout.item_no_subscribe_works;
        }
    }

    /**
     * Marker for the spacer row that bindListData puts after the channel strip.
     */
    private class PlaceData {
    }

    /**
     * Renders every PlaceData with the spacer layout.
     */
    private class PlaceHolderRegister extends AbsRecyclerRegister<PlaceData> {
        public PlaceHolderRegister() {
            super(R.layout.item_subscribe_place_holder);
        }

        @Override
        public Class<? extends PlaceData> getDataClass() {
            return PlaceData.class;
        }

        @Override
        public int getLayoutRes(PlaceData data) {
            return R.layout.item_subscribe_place_holder;
        }
    }
}
