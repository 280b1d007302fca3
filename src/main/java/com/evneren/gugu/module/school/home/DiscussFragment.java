/*
 * Shows a two-column staggered feed of discussion posts filtered by a row of tags and, for real
 * tags, by a second two-option tab. Tags are fetched after the fragment is created, and a
 * synthetic tag is always put first. Binding the tags selects that first tag and triggers the
 * first page load through the base refresh-list machinery, which calls createRequest with the
 * previous page's last item as a cursor. The selected tag and the type tab index are shared state:
 * request() reads them to pick a repository call, and the item click handler reads them to pick a
 * list type. A header view floats over the list and is shifted by the host activity's app bar
 * offset. It is hidden or shown as the user scrolls.
 */
package com.evneren.gugu.module.school.home;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.NetworkUtils;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuSwipeRefreshLayout;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.school.DiscussInfo;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.school.discussion.choose.ChooseVideoActivity;
import com.evneren.gugu.module.school.home.view.DiscussContentTabView;
import com.evneren.gugu.module.school.home.view.DiscussTabView;
import com.evneren.gugu.module.school.shortvideo.detail.SchoolShortVideoListActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DiscussFragment extends RefreshListFragment {
    public static DiscussFragment newInstance() {
        return new DiscussFragment();
    }

    private RecyclerView recyclerView;
    private ComicLoadingWidget loadingWidget;
    private DiscussTabView tabView;
    private View tabHolder;
    private DiscussContentTabView typeView;
    private AppBarLayout appBarLayout;
    private View appbarContent;
    private ChuSwipeRefreshLayout refreshLayout;
    /**
     * Null until fetchTagData delivers tags; request() returns an empty page while it is null.
     */
    private Tag currentSelectedTag;
    /**
     * Index of the type tab, 0 or 1; starts at 1 to match the initial selection passed to
     * typeView.setData.
     */
    private int mCurrentTab=1;

    /**
     * Pins the tab header under the collapsed app bar. The offset i runs from 0 down to negative
     * values as the bar collapses. stopPoint is the content height minus a 44dp bar and, on API
     * 21+, the status bar. Past that point the header is pushed down by the excess. Example:
     * content 300px, 44dp = 132px, status bar 72px gives stopPoint 96; offset -150 gives topMargin
     * 54.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
            int statusBarHeight = Build.VERSION.SDK_INT >= 21 ? ScreenUtil.getStateBarHeight(getResources()) : 0;
            int stopPoint = appbarContent.getHeight() - ScreenUtil.dpToPx(44) - statusBarHeight;
            if (Math.abs(i) > stopPoint) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabHolder.getLayoutParams();
                layoutParams.topMargin = Math.abs(i) - stopPoint;
                tabHolder.setLayoutParams(layoutParams);
            } else {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tabHolder.getLayoutParams();
                layoutParams.topMargin = 0;
                tabHolder.setLayoutParams(layoutParams);
            }
        }
    };

    @Override
    protected void configRootLayout(@NonNull FrameLayout rootLayout) {
        // The header is added to the root FrameLayout on top of the list, so the list's top
        // padding must leave room for it.
        View headerView = LayoutInflater.from(rootLayout.getContext()).inflate(R.layout.view_school_discuss_header, rootLayout, false);
        headerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tabHolder = headerView;
         tabView = (DiscussTabView) headerView.findViewById(R.id.tab_view);
        tabView.setOnItemClickListener(new DiscussTabView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Tag tag) {
                // Clicking the already selected tag does nothing; currentSelectedTag is assumed
                // non-null here, since tabs get data only in bindTagData, which also sets it.
                if (TextUtils.equals(currentSelectedTag.id, tag.id)) {
                    return;
                }
                // updateTabUi must run before loadFirstPageData because request() reads
                // currentSelectedTag and mCurrentTab.
                recyclerView.scrollToPosition(0);
                updateTabUi(tag);
                loadFirstPageData(true);
            }
        });
        typeView= (DiscussContentTabView) headerView.findViewById(R.id.type_view);
        // The second argument selects index 1 initially, matching mCurrentTab.
        typeView.setData(Arrays.asList("新鲜","精华"),1);
        typeView.setOnTabClickListener(new DiscussContentTabView.OnTabClickListener() {
            @Override
            public void onOnItemClick(int position) {
                if(mCurrentTab==position)return;
                mCurrentTab=position;
                loadFirstPageData(true);
            }
        });
        rootLayout.addView(headerView);

        loadingWidget = new ComicLoadingWidget(getActivity());
        ViewGroup.LayoutParams lpLoadingWidth = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingWidget.setLayoutParams(lpLoadingWidth);
        loadingWidget.setVisibility(View.GONE);
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View v) {
                // Retrying restarts the whole chain: tags, then the first page.
                fetchTagData();
            }
        });
        rootLayout.addView(loadingWidget);
    }

    /**
     * Stores the tag and adjusts the layout for it. The synthetic tag hides the type tabs and uses
     * a 60dp top inset; real tags show them and use 99dp. The list padding and the refresh header
     * offset get the same value, so the pull indicator starts below the header. Real tags also
     * reset the type tab to index 1. This uses recyclerView and refreshLayout, so both must
     * already be set by the base class callbacks.
     */
    private void updateTabUi(Tag tag) {
        currentSelectedTag = tag;
        if (TextUtils.equals(tag.id, "tag-fake")) {
            typeView.setVisibility(View.GONE);
            recyclerView.setPadding(ScreenUtil.dpToPx(7), ScreenUtil.dpToPx(60), ScreenUtil.dpToPx(7), 0);
            refreshLayout.setRefreshHeaderOffset(ScreenUtil.dpToPx(60));
        } else {
            typeView.setVisibility(View.VISIBLE);
            recyclerView.setPadding(ScreenUtil.dpToPx(7), ScreenUtil.dpToPx(99), ScreenUtil.dpToPx(7), 0);
            refreshLayout.setRefreshHeaderOffset(ScreenUtil.dpToPx(99));
            typeView.setTabSelected(1);
            mCurrentTab=1;
        }
    }

    @Override
    protected void configRefreshLayout(@NonNull ChuSwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,   StaggeredGridLayoutManager.VERTICAL));
        // The 99dp top padding with clipToPadding off lets items scroll under the header while the
        // first row starts below it.
        recyclerView.setPadding(ScreenUtil.dpToPx(7), ScreenUtil.dpToPx(99), ScreenUtil.dpToPx(7), 0);
        recyclerView.setClipToPadding(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkShowOrHideTab(recyclerView, dy);
            }
        });
    }

    /**
     * Once item 0 is no longer laid out, the header hides on downward scroll (dy > 0) and
     * reappears on upward scroll. While item 0 is on screen, the header always stays visible.
     */
    private void checkShowOrHideTab(RecyclerView recyclerView, int dy) {
        if (recyclerView.getLayoutManager().findViewByPosition(0) == null) {
            if (dy > 0) {
                tabHolder.setVisibility(View.INVISIBLE);
            } else {
                tabHolder.setVisibility(View.VISIBLE);
            }
        } else {
            tabHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // These views come from the host activity's layout, which must contain the appbar,
        // appbar_content and action_btn ids, or the casts and calls fail.
        appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appbarContent = getActivity().findViewById(R.id.appbar_content);
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);

        ImageView actionBtn = (ImageView) getActivity().findViewById(R.id.action_btn);
        actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtil.trackEvent("sy170");
                // 未登陆就去登陆
                if (!SettingsManagement.isLogin()) {
                   WelcomeActivity.openWelcome(v.getContext(), false);
                    return;
                }
                // Reached only when logged in; otherwise the welcome screen opens and nothing else
                // happens.
                ChooseVideoActivity.open(new ContextProxy(DiscussFragment.this), true);
            }
        });
        fetchTagData();
    }

    /**
     * Loads the tag row. A repository failure becomes an empty list, so the map still runs and the
     * bound list always holds at least the synthetic tag; bindTagData's get(0) relies on this. The
     * loading widget is shown with a first argument of 0 while fetching. The error callback,
     * reached only by failures after the fallback, shows it with a first argument of 1 and enables
     * the retry listener's path.
     */
    private void fetchTagData() {
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(0, 0, 0);
        RepositoryProvider.providerSchoolRepository()
                .listTags(1)
                .onErrorReturnItem(new ArrayList<Tag>())
                .map(new Function<List<Tag>, List<Tag>>() {
                    @Override
                    public List<Tag> apply(List<Tag> tags) {
                        Tag tag = new Tag();
                        // This id is the marker that updateTabUi, request and the item click
                        // handler compare against to detect the synthetic tag.
                        tag.id = "tag-fake";
                        tag.name = "精选";
                        tags.add(0, tag);
                        return tags;
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Tag>>() {
                    @Override
                    public void accept(List<Tag> tags) {
                        loadingWidget.setVisibility(View.GONE);
                        bindTagData(tags);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        loadingWidget.setVisibility(View.VISIBLE);
                        loadingWidget.setComicLoading(1, 0, 0);
                    }
                });
    }

    private void bindTagData(List<Tag> tags) {
        tabView.setData(tags);
        updateTabUi(tags.get(0));
        loadFirstPageData(true);
    }

    @Override
    public void onDestroyView() {
        // Detached here because the listener touches the fragment's views and the app bar belongs
        // to the activity, which can outlive this view.
        appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
        super.onDestroyView();
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        return toList(new ItemRegister());
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object prevLastItem, int nextPage) {
        String pageId = null;
        if (prevLastItem != null && prevLastItem instanceof DiscussInfo) {
            DiscussInfo amountData = (DiscussInfo) prevLastItem;
            pageId = amountData.pageId;
        }

        return request(pageId, nextPage)
                .map(new Function<List<DiscussInfo>, List<Object>>() {
                    @Override
                    public List<Object> apply(List<DiscussInfo> discussInfos) {
                        List<Object> objects = new ArrayList<>();
                        objects.addAll(discussInfos);
                        return objects;
                    }
                });
    }

    /**
     * Chooses the feed: the synthetic tag ignores mCurrentTab and uses the featured list; for
     * other tags, tab 0 uses getDiscussNewListByTag and any other value uses
     * getDiscussHotListByTag, each scoped by the tag id.
     */
    private Observable<List<DiscussInfo>> request(@Nullable String pageId, int nextPage) {
        if (currentSelectedTag == null) {
            return Observable.just(Collections.<DiscussInfo>emptyList());
        }
        if (TextUtils.equals(currentSelectedTag.id, "tag-fake")) {
            return RepositoryProvider.providerSchoolRepository().getDiscussJinXuanList(pageId, nextPage);
        }else{
            if(mCurrentTab==0){
                return RepositoryProvider.providerSchoolRepository()
                        .getDiscussNewListByTag(currentSelectedTag.id, pageId, nextPage);
            }else {
                return RepositoryProvider.providerSchoolRepository()
                        .getDiscussHotListByTag(currentSelectedTag.id, pageId, nextPage);
            }
        }
    }

    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        // Items are matched by id only; pairs that are not both DiscussInfo never match.
        if (oldItem instanceof DiscussInfo && newItem instanceof DiscussInfo) {
            return TextUtils.equals(((DiscussInfo) oldItem).id, ((DiscussInfo) newItem).id);
        }
        return false;
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        // Contents are compared by id as well, so two items with the same id count as unchanged.
        if (oldItem instanceof DiscussInfo && newItem instanceof DiscussInfo) {
            return TextUtils.equals(((DiscussInfo) oldItem).id, ((DiscussInfo) newItem).id);
        }
        return false;
    }

    @Nullable
    @Override
    public String getPageName() {
        return "xyjl";
    }

    /**
     * Binds each DiscussInfo to one card layout. One NetworkUtils is created per register and
     * shared by all its holders for Wi-Fi checks.
     */
    private class ItemRegister extends AbsSingleRecyclerRegister<DiscussInfo> {
        private NetworkUtils networkUtils;

        ItemRegister() {
            super(R.layout.recycle_item_school_discuss_info);
            networkUtils = new NetworkUtils(getContext());
        }

        @Override
        public Class<? extends DiscussInfo> getDataClass() {
            return DiscussInfo.class;
        }

        @Override
        public BaseRecyclerHolder<DiscussInfo> onCreateHolder(View view, int type) {
            return new ViewHolder(view, type);
        }

        private class ViewHolder extends BaseRecyclerHolder<DiscussInfo> {
            private SimpleDraweeView image;
            private ImageView playMark;
            private TextView titleView;
            private float viewWidth;
            private UserAvatar userAvatar;
            private TextView nicknameView;

            ViewHolder(View itemView, int viewType) {
                super(itemView, viewType);
                this.image = (SimpleDraweeView) itemView.findViewById(R.id.image);
                this.playMark = (ImageView) itemView.findViewById(R.id.play_mark);
                this.titleView = (TextView) itemView.findViewById(R.id.title);
                this.userAvatar = (UserAvatar) itemView.findViewById(R.id.user_avatar);
                this.nicknameView = (TextView) itemView.findViewById(R.id.nick_name);
                // Column width in pixels: screen width minus 34dp, halved for two columns.
                // Example: 1080px screen at 3x density gives (1080 - 102) / 2 = 489.
                this.viewWidth =  (ScreenUtil.getWidthPixels()-ScreenUtil.dpToPx(34))/2f;
            }

            @Override
            public void setData(final DiscussInfo data) {
                super.setData(data);

                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                // The aspect ratio is width over height; without a valid cover it stays 1, giving
                // a square.
                float scale = 1;
                if (data.cover != null && data.cover.valid()) {
                    scale = data.cover.width / (data.cover.height * 1f);
                }
                // Example: a 600x900 cover gives scale 0.667, so height 489 / 0.667 is about
                // 733.5, stored as 733.
                float viewHeight = (viewWidth / scale);
                if (layoutParams.height != viewHeight) {
                    layoutParams.height = (int) viewHeight;
                    image.setLayoutParams(layoutParams);
                }
                if (data.cover == null || TextUtils.isEmpty(data.cover.url)) {
                    // An empty URI clears any image left over from the previous item bound to this
                    // recycled holder.
                    image.setImageURI(Uri.EMPTY);
                } else {
                    // The cover URL is rewritten for the target size, converted to dp.
                    Uri newUri = QiniuUtil.fixQiniuServerUrl(data.cover.url, DisplayUtils.px2dp(viewWidth), DisplayUtils.px2dp(viewHeight));
                    // On Wi-Fi a controller with auto-play is used so animated covers play;
                    // otherwise the image is set without auto-play.
                    if (networkUtils.isWIFI()) {
                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().
                                setUri(newUri)
                                .setAutoPlayAnimations(true)
                                .build();
                        image.setController(controller);
                    } else {
                        image.setImageURI(newUri);
                    }
                }

                if (data.type == 4) {
                    // For type 4 the play mark is shown only off Wi-Fi, where animations are not
                    // auto-played.
                    playMark.setVisibility(networkUtils.isWIFI() ? View.GONE : View.VISIBLE);
                } else {
                    playMark.setVisibility(View.GONE);
                }

                titleView.setText(data.desc);

                if (data.owner != null) {
                    userAvatar.setUserAvatar(data.owner.isVip == 1, TPUtil.parseAvatarForSize30(data.owner.avatar));
                    userAvatar.setIdentity(data.owner.identityLevel);
                    nicknameView.setText(data.owner.nickname);
                    userAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnotherNewActivity.open(v.getContext(), data.owner.id);
                        }
                    });
                } else {
                    // Every owner field is reset, including the click listener, so a recycled
                    // holder does not show or open the previous item's owner.
                    userAvatar.setUserAvatar(false, Uri.EMPTY);
                    userAvatar.setIdentity(-1);
                    nicknameView.setText(R.string.gugu_noname);
                    userAvatar.setOnClickListener(null);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dispatches on the post type. Type 3 opens the comic reader, type 1 the
                        // news page, type 4 the short video list, and type 2 an external URL. Type
                        // 0 does nothing, and any other value shows a toast.
                        switch (data.type) {
                            case 3:
                                ReadComicUtil.open(new ContextProxy(v.getContext()), data.id);
                                break;
                            case 1:
                                NewsActivity.open(new ContextProxy(v.getContext()), data.id);
                                break;
                            case 4:
                                // The list type mirrors request(): 3 for the synthetic tag, 2 for
                                // type tab 0, 1 otherwise. It is read at click time, so it
                                // reflects the current selection rather than the one at bind time.
                                int list_type=1;
                                if(TextUtils.equals(currentSelectedTag.id,"tag-fake")){
                                    list_type=3;
                                }else{
                                    if(mCurrentTab==0){
                                        list_type=2;
                                    }else {
                                        list_type=1;
                                    }
                                }
                                AnalyticsUtil.trackEvent("sy163");
                                SchoolShortVideoListActivity.open(v.getContext(), data.pageId,list_type);
                                break;
                            case 2:
                                // A detached fragment or a failed open both end in the same
                                // failure toast.
                                if (getActivity() == null || !IntentUtil.openWebUrl(new ContextProxy(getActivity()), data.url)) {
                                    ToastUtils.show(R.string.fail_open_web_url);
                                }
                                break;
                            case 0:
                                // type 0 items are not clickable
                                break;
                            default:
                                // Unknown types get a message instead of a crash.
                                ToastUtils.show(R.string.message_update);
                                break;
                        }

                    }
                });
            }
        }
    }

}
