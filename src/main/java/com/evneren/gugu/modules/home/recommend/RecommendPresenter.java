/*
 * Drives the home recommendation feed shown by View. loadFirstPage fetches the banner header and
 * binds it. Only then does it load either the paged recommend list or the older featured list, as
 * chosen by Config.isUseNewRecommend(). loadMorePage keeps paging through the shared page counter.
 * Taps on items arrive through the RecommendItemListener callbacks and are routed by numeric type
 * codes to the matching screen, with analytics events along the way. Each repository request is
 * bound to the presenter's DESTROY event and calls View from the main thread via observeOn.
 */
package com.evneren.gugu.modules.home.recommend;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.home.recommend.FeaturedHeader;
import com.evneren.gugu.data.model.home.recommend.FeaturedItem;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.home.MovieHomeActivity;
import com.evneren.gugu.module.movie_egg.MovieEggActivity;
import com.evneren.gugu.module.school.home.SchoolHomeActivity;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.category.CategoryActivity;
import com.evneren.gugu.modules.home.recommend.special.detail.SpecialDetailActivity;
import com.evneren.gugu.modules.home.recommend.special.old.SectionListActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.WebViewActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.lifecycle.LifecycleEvent;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.CompletableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

class RecommendPresenter extends MvpPresenter<RecommendPresenter.View> implements RecommendItemListener {
    /**
     * Next page number to request from listRecommendContent. A first-page load resets it to 1, and
     * every successful response advances it, even an empty one. Example: a first load requests
     * page 1 and leaves 2, so the next loadMorePage asks for page 2.
     */
    private int page = 1;

	/**
	 * Screen contract the presenter drives. The load and toggle callbacks reach it after
	 * observeOn(mainThread), and positions refer to rows in the view's own list.
	 */
	interface View extends MvpView {
        void showRefreshView(boolean loading);

        void showForceLoadingView(boolean loading);

        void showForceLoadingError(@NonNull String error);

        void enableLoadingMoreView(boolean enable);

        void bindFeaturedItemData(boolean loadMore, @NonNull List<FeaturedItem> items);

        void bindHeaderData(@NonNull FeaturedHeader header);

        void bindRecommendItemData(boolean loadMore, @NonNull List<RecommendContent> items);

        void replaceMultiMovieData(int position, @NonNull List<RecommendSerial> items);

        void replaceRecommendChannelData(int position, @NonNull List<RecommendSerial> items);

        void replaceOfficialChannelData(int position, @NonNull List<RecommendSerial> items);

        void removeRecommend(int position);

        @Nullable
        RecommendContent getItemData(int position);

        void notifyDataSetChanged();

        void notifyItemChanged(int position);

        Context getContext();

        Activity getActivity();

        CompletableTransformer bindLoadingAndLife();
    }

    RecommendPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * forceLoading picks which indicator is shown and hidden: the full-screen loading view when
     * true, the pull-to-refresh view when false. The list load starts only after a non-null header
     * arrives, so a banner failure also stops the list from loading.
     */
    public void loadFirstPage(final boolean forceLoading) {
        RepositoryProvider.providerRecommend()
                .getBanners()
                .compose(this.bindUntilEvent(LifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (forceLoading)
                        getView().showForceLoadingView(true);
                    else
                        getView().showRefreshView(true);
                })
                .subscribe(header -> {
                    if (forceLoading)
                        getView().showForceLoadingView(false);
                    else
                        getView().showRefreshView(false);
                    if (header != null) {
                        getView().bindHeaderData(header);
                        // The new path passes false so the page counter resets to 1, and
                        // forceLoading is not forwarded. The featured path does receive
                        // forceLoading.
                        if (Config.isUseNewRecommend()) {
                            loadRecommendData(false);
                        } else {
                            loadFeaturedData(forceLoading);
                        }
                    } else {
                        // A null header is shown as an error screen, and loading more stays in its
                        // current state.
                        getView().showForceLoadingError("No banner Data");
                    }
                }, e -> {
                    LogUtils.e(e);
                    // On a forced load the loading view is left to the error view that follows.
                    // Only the refresh indicator needs explicit hiding.
                    if (!forceLoading) {
                        getView().showRefreshView(false);
                    }
                    getView().showForceLoadingError(ExceptionUtils.getDescription(e));
                    getView().enableLoadingMoreView(false);
                });
    }

    /**
     * Always continues the paged recommend list, even when the first page came from the featured
     * list.
     */
    public void loadMorePage() {
        loadRecommendData(true);
    }

    /**
     * The featured list is fetched as a single unpaged response. On success it replaces the
     * force-loading view and enables loading more, which then goes through loadRecommendData.
     */
    private void loadFeaturedData(boolean forceLoading) {
        RepositoryProvider.providerRecommend()
                .listFeatures()
                .compose(RecommendPresenter.this.bindUntilEvent(LifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data.items == null || data.items.size() == 0) {
                        getView().showForceLoadingError("empty data");
                        getView().enableLoadingMoreView(false);
                    } else {
                        getView().showForceLoadingView(false);
                        getView().bindFeaturedItemData(false, data.items);
                        getView().enableLoadingMoreView(true);
                    }
                }, e -> {
                    LogUtils.e(e);
                    getView().showForceLoadingError(ExceptionUtils.getDescription(e));
                    getView().enableLoadingMoreView(false);
                });
    }

    /**
     * loadMore false restarts at page 1 and replaces the bound list. True appends the next page
     * via bindRecommendItemData(loadMore, ...).
     */
    private void loadRecommendData(final boolean loadMore) {
        if (!loadMore) {
            page = 1;
        }
        RepositoryProvider.providerRecommend()
                .listRecommendContent(page)
                .compose(RecommendPresenter.this.bindUntilEvent(LifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Advanced before the emptiness check, so an empty page still moves the
                    // counter. The next load-more asks for the following page instead of repeating
                    // this one.
                    page++;
                    // An empty first page becomes the empty-data error. An empty later page leaves
                    // the bound list as it is and keeps loading more enabled.
                    if (CollectionUtils.isEmpty(data.items)) {
                        if (!loadMore) {
                            getView().showForceLoadingError("empty data");
                        }
                        getView().enableLoadingMoreView(true);
                        return;
                    }
                    getView().showForceLoadingView(false);
                    getView().bindRecommendItemData(loadMore, data.items);
                    getView().enableLoadingMoreView(true);
                }, e -> {
                    LogUtils.e(e);
                    // A failed load-more keeps the content already shown and only disables loading
                    // more. page is not advanced on error, so the next attempt requests the same
                    // page.
                    if (!loadMore) {
                        getView().showForceLoadingError(ExceptionUtils.getDescription(e));
                    }
                    getView().enableLoadingMoreView(false);
                });
    }

    @Override
    public void openChannel(String channelId) {
        ChannelReadMainActivity.open(new ContextProxy(getView().getContext()), channelId);
    }

    @Override
    public void openMovieMain() {
        MovieHomeActivity.openIndexMovie(new ContextProxy(getView().getContext()));
    }

    /**
     * A null or empty workId is ignored. Codes are matched as the inline comments label them, and
     * any other code does nothing.
     */
    @Override
    public void openWork(int workType, @Nullable String workId) {
        if (TextUtils.isEmpty(workId)) {
            return;
        }
        if (workType == 21) {
            // 漫剧
            openMovieSerial(workId);
        } else if (workType == 22) {
            // 漫剧（单话）
            openMovieSingle(workId);
        } else if (workType == 13) {
            // 对话剧
            openPlaysSerial(workId);
        } else if (workType == 3) {
            // 漫画
            openComicSerial(workId);
        } else if (workType == 4) {
            // 漫画（单话）
            openComicSingle(workId);
        }
    }

    /**
     * Serial and single-episode codes are paired onto the same label. For example, 21 and 22 both
     * send the same "type" value, and codes outside the six listed send nothing.
     */
    @Override
    public void analyticsClickOfficalWork(int workType) {
        if (workType == 21) {
            AnalyticsUtil.trackEvent("sy310", "type", "漫剧");
        } else if (workType == 22) {
            AnalyticsUtil.trackEvent("sy310", "type", "漫剧");
        } else if (workType == 13) {
            AnalyticsUtil.trackEvent("sy310", "type", "对话剧");
        } else if (workType == 14) {
            AnalyticsUtil.trackEvent("sy310", "type", "对话剧");
        } else if (workType == 3) {
            AnalyticsUtil.trackEvent("sy310", "type", "漫画");
        } else if (workType == 4) {
            AnalyticsUtil.trackEvent("sy310", "type", "漫画");
        }
    }

    /**
     * Records only the three codes 22, 14 and 4. Any other workType produces no event.
     */
    @Override
    public void analyticsClickNormalWork(int workType) {
        if (workType == 22) {
            AnalyticsUtil.trackEvent("sy313", "type", "漫剧");
        } else if (workType == 14) {
            AnalyticsUtil.trackEvent("sy313", "type", "对话剧");
        } else if (workType == 4) {
            AnalyticsUtil.trackEvent("sy313", "type", "漫画");
        }
    }

    @Override
    public void openMovieSerial(String serialId) {
        MoviePresenter.readMovieSerials(new ContextProxy(getView().getContext()), serialId);
    }

    private void openMovieSingle(String movieId) {
        MoviePresenter.readMovieSingle(new ContextProxy(getView().getContext()), movieId);
    }

    @Override
    public void openComicSerial(String serialId) {
        ComicSerialsActivity.read(getView().getContext(), serialId);
    }

    private void openComicSingle(String comicId) {
        ReadComicUtil.open(new ContextProxy(getView().getContext()), comicId);
    }

    @Override
    public void openPlaysSerial(String serialId) {
        DramaSerialsActivity.openDetail(new ContextProxy(getView().getContext()), serialId);
    }

    @Override
    public void openSpecial(String specialId) {
        SpecialDetailActivity.open(new ContextProxy(getView().getContext()), specialId);
    }

    /**
     * Both analytics events are sent before the request, whatever its outcome. bindLoadingAndLife
     * comes from the view, so the view's loading display and lifecycle apply to this request.
     */
    @Override
    public void subscribeChannel(final RecommendSerial serial, String channelId) {
        AnalyticsUtil.trackEvent("sy201");
        AnalyticsUtil.trackEvent("sy300");
        RepositoryProvider.providerChannel()
                .subscribe(channelId)
                .compose(getView().bindLoadingAndLife())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    ToastUtils.show("订阅成功");
                    // The passed serial object is updated in place and the whole list is redrawn,
                    // instead of reloading data from the server.
                    serial.hasFollow = 1;
                    getView().notifyDataSetChanged();
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    @Override
    public void closeRecommend(RecommendContent content, final int position) {
        AnalyticsUtil.trackEvent("sy203");
        // The row at position is removed only when ReduceRecommendDialog invokes the callback. The
        // Boolean result is ignored here.
        ReduceRecommendDialog.show(getView().getActivity(), content, result -> getView().removeRecommend(position));
    }

    /**
     * Routes a recommend row by jumpType. Most cases use jumpId, but 11, 15 and 19 use jumpUrl,
     * and 9 parses jumpId to an int first. Codes 11 and 15 open the same title-plus-URL web view,
     * 13/16 open a channel, and 17/18 open a movie serial. Any other code only shows a toast.
     */
    @Override
    public void jump(RecommendContent content) {
        switch (content.jumpType) {
            case 9:
                ComicProjectReadActivity.open(getView().getContext(), TypeParseUtil.parseInt(content.jumpId));
                break;
            case 10:
                SectionListActivity.open(getView().getContext());
                break;
            case 11:
                WebViewActivity.open(getView().getContext(), content.title, content.jumpUrl);
                break;
            case 12:
                MovieHomeActivity.openIndexDrama(new ContextProxy(getView().getContext()));
                break;
            case 13:
            case 16:
                ChannelReadMainActivity.open(new ContextProxy(getView().getContext()), content.jumpId);
                break;
            case 14:
                DramaSerialsActivity.openDetail(new ContextProxy(getView().getContext()), content.jumpId);
                break;
            case 15:
                WebViewActivity.open(getView().getContext(), content.title, content.jumpUrl);
                break;
            case 17:
            case 18:
                MoviePresenter.readMovieSerials(new ContextProxy(getView().getContext()), content.jumpId);
                break;
            case 19:
                GuguWebActivity.open(new ContextProxy(getView().getContext()), content.jumpUrl);
                break;
            case 20:
                SpecialDetailActivity.open(new ContextProxy(getView().getContext()), content.jumpId);
                break;
            case 0:
                ReadComicUtil.open(new ContextProxy(getView().getContext()), content.jumpId);
                break;
            case 6:
                ComicSerialsActivity.read(getView().getContext(), content.jumpId);
                break;
            default:
                ToastUtils.show(R.string.global_err_content_is_new_version);
        }
    }

    /**
     * navigationType 1 sends the entry to the drama index or to navWebUrl. navigationType 2 maps
     * entry.type to native screens, and types 2, 5 and 6 do nothing there. Any other
     * navigationType, or an unhandled type under 2, shows a toast and reports a non-fatal
     * exception, so the app keeps running.
     */
    @Override
    public void jump(FeaturedHeader.Entry entry) {
        switch (entry.navigationType) {
            case 1:
                if (entry.type == 6) {
                    MovieHomeActivity.openIndexDrama(new ContextProxy(getView().getContext()));
                } else if (entry.type == 10){
                    AnalyticsUtil.trackEvent("sy7");
                    GuguWebActivity.open(new ContextProxy(getView().getContext()), entry.navWebUrl);
                } else if (SettingsManagement.isLogin()) {
                    GuguWebActivity.open(new ContextProxy(getView().getContext()), entry.navWebUrl);
                } else {
                    WelcomeActivity.openWelcome(new ContextProxy(getView().getContext()), false);
                }
                break;
            case 2:
                switch (entry.type) {
                    case 1:
                        ToastUtils.show(R.string.toast_match_expired);
                        break;
                    case 2:
                        break;
                    case 3:
                        AnalyticsUtil.trackEvent("sy5");
                        SchoolHomeActivity.open(getView().getContext());
                        break;
                    case 4:
                        // 精选（专题列表）
                        SectionListActivity.open(getView().getContext());
                        break;
                    case 5:
                        break;
                    case 6:
                        break;
                    case 7:
                        AnalyticsUtil.trackEvent("sy6");
                        CategoryActivity.open(getView().getContext());
                        break;
                    case 13:
                        // 电影
                        AnalyticsUtil.trackEvent("sy4");
                        AnalyticsUtil.trackEvent("cx017");
                        MovieHomeActivity.openIndexMovie(new ContextProxy(getView().getContext()));
                        break;
                    case 14:
                        // 彩蛋
                        AnalyticsUtil.trackEvent("sy314");
                        MovieEggActivity.open(new ContextProxy(getView().getContext()));
                        break;
                    case 10:
                        AnalyticsUtil.trackEvent("sy7");
                        GuguWebActivity.open(new ContextProxy(getView().getContext()), entry.navWebUrl);
                        break;
                    default:
                        ToastUtils.show(R.string.message_update);
                        // The exception is posted as caught, so it shows up in crash reports
                        // without ending the app. The message carries the unhandled type value.
                        CrashReport.postCatchedException(new IllegalArgumentException("Unknown type=" +
                                entry.type + "; Not support yet, contact ServerSide-dev."));
                        break;
                }
                break;
            default:
                ToastUtils.show(R.string.message_update);
                CrashReport.postCatchedException(new IllegalArgumentException
                        ("Current navigationType=" + entry.navigationType + " is not defined."));
                break;
        }
    }

    /**
     * Fetches a fresh batch to replace the block at position. An empty result keeps the current
     * block and shows a toast. toggleMultiMovie and toggleRecommendChannel follow the same pattern
     * with their own request and replace method.
     */
    @Override
    public void toggleOfficialChannel(final int position) {
        AnalyticsUtil.trackEvent("sy202", "block", "官方精选漫画");
        RepositoryProvider.providerRecommend()
                .listRecommendSerial(1, 4)
                .compose(RecommendPresenter.this.bindUntilEvent(LifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (!CollectionUtils.isEmpty(data)) {
                        getView().replaceOfficialChannelData(position, data);
                    } else {
                        ToastUtils.show(R.string.home_recommend_err_no_more);
                    }
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    @Override
    public void toggleMultiMovie(final int position) {
        AnalyticsUtil.trackEvent("sy202", "block", "官方精选漫剧");
        RepositoryProvider.providerRecommend()
                .listRecommendSerial(2, 6)
                .compose(RecommendPresenter.this.bindUntilEvent(LifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (!CollectionUtils.isEmpty(data)) {
                        getView().replaceMultiMovieData(position, data);
                    } else {
                        ToastUtils.show(R.string.home_recommend_err_no_more);
                    }
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    @Override
    public void toggleRecommendChannel(final int position) {
        AnalyticsUtil.trackEvent("sy202", "block", "频道推荐");
        RepositoryProvider.providerRecommend()
                .listRecommendChannel()
                .compose(RecommendPresenter.this.bindUntilEvent(LifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (!CollectionUtils.isEmpty(data)) {
                        getView().replaceRecommendChannelData(position, data);
                    } else {
                        ToastUtils.show(R.string.home_recommend_err_no_more);
                    }
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    /**
     * Delegates to the view's list data. A position with no row can yield null, as the View
     * contract allows.
     */
    @Override
    public RecommendContent getItemData(int position) {
        return getView().getItemData(position);
    }
}
