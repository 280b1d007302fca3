/*
 * Base presenter for one tab of the search screen: it fetches a page of results for the subclass's
 * search type, turns them into adapter rows through parseData, and pushes them to the
 * SearchTypeView. refresh reads the keyword from the view's search manager, loads page 1 and
 * replaces the list. loadMore reuses that keyword and the page counter to append the next page, so
 * refresh is expected to run before loadMore. The row adapter items registered here call back into
 * the presenter's click and follow methods. Those either open another screen or toggle a follow or
 * subscribe state on the server, then change the clicked model and redraw. Subclasses supply the
 * search type, the row parsing and whether paging is allowed.
 */
package com.evneren.gugu.module.search.presenter;

import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.search.SearchAuthor;
import com.evneren.gugu.data.model.search.SearchChannel;
import com.evneren.gugu.data.model.search.SearchClub;
import com.evneren.gugu.data.model.search.SearchComicPlaySerials;
import com.evneren.gugu.data.model.search.SearchComicSerials;
import com.evneren.gugu.data.model.search.SearchMovieSerials;
import com.evneren.gugu.data.model.search.SearchResult;
import com.evneren.gugu.data.model.search.SearchSingleWorks;
import com.evneren.gugu.data.model.search.SearchTopic;
import com.evneren.gugu.data.model.search.SearchType;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.module.post.RegionDetailOfficialActivity;
import com.evneren.gugu.module.post.event.RegionEvent;
import com.evneren.gugu.module.search.ISearchManager;
import com.evneren.gugu.module.search.ISearchType;
import com.evneren.gugu.module.search.SearchActivity;
import com.evneren.gugu.module.search.SearchTypeView;
import com.evneren.gugu.module.search.adapteritem.SearchAuthorAdapterItem;
import com.evneren.gugu.module.search.adapteritem.SearchChannelAdapterItem;
import com.evneren.gugu.module.search.adapteritem.SearchClubAdapterItem;
import com.evneren.gugu.module.search.adapteritem.SearchComicPlaySerialsAdapterItem;
import com.evneren.gugu.module.search.adapteritem.SearchComicSerialsAdapterItem;
import com.evneren.gugu.module.search.adapteritem.SearchGapAdapterItem;
import com.evneren.gugu.module.search.adapteritem.SearchMovieSerialsAdapterItem;
import com.evneren.gugu.module.search.adapteritem.SearchPostAdapterItem;
import com.evneren.gugu.module.search.adapteritem.SearchSingleWorksAdapterItem;
import com.evneren.gugu.module.search.adapteritem.SearchTitleAdapterItem;
import com.evneren.gugu.module.search.adapteritem.SearchTitleMoreAdapterItem;
import com.evneren.gugu.module.search.adapteritem.SearchTopicAdapterItem;
import com.evneren.gugu.module.square.SquarePostJumpHelper;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.AdapterItemGroup;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 搜索SearchType
 */
public abstract class AbsSearchTypePresenter extends MvpPresenter<SearchTypeView> implements ISearchType {
    /**
     * Read by the subclasses' parseData: when true, the first page gets a SearchTitle row carrying
     * the total count ahead of the results.
     */
    boolean isShowCountTitle = false;
    /**
     * Last page loaded successfully; refresh resets it to 1 and loadMore advances it only when its
     * request succeeds.
     */
    private int page = 1;
    /**
     * Keyword captured by the last refresh. It stays null until refresh runs with a non-null
     * search manager, and loadMore and onClickMore reuse it.
     */
    private String searchKey;

    public AbsSearchTypePresenter(@NonNull SearchTypeView view) {
        super(view);
    }

    @Override
    public void setShowCountTitle(boolean showCountTitle) {
        isShowCountTitle = showCountTitle;
    }

    @Override
    public CharSequence getSearchTypeName() {
        // The display name is derived from the numeric type the subclass returns from
        // getSearchType.
        return SearchType.getTypeSimpleName(getSearchType());
    }

    /**
     * Registers one adapter item per row kind, each routed through the config hooks so subclasses
     * can adjust it; every item except the gap row gets this presenter to call back on clicks. The
     * post row is an AdapterItemGroup, so it goes through configAdapterItemGroup instead.
     */
    public void registerAdapterItem(MultipleTypeRecyclerAdapter adapter) {
        adapter.register(configAdapterItem(new SearchTitleAdapterItem(this)))
                .register(configAdapterItem(new SearchComicSerialsAdapterItem(this)))
                .register(configAdapterItem(new SearchMovieSerialsAdapterItem(this)))
                .register(configAdapterItem(new SearchAuthorAdapterItem(this)))
                .register(configAdapterItemGroup(new SearchPostAdapterItem(this)))
                .register(configAdapterItem(new SearchTopicAdapterItem(this)))
                .register(configAdapterItem(new SearchClubAdapterItem(this)))
                .register(configAdapterItem(new SearchChannelAdapterItem(this)))
                .register(configAdapterItem(new SearchGapAdapterItem()))
                .register(configAdapterItem(new SearchTitleMoreAdapterItem(this)))
                .register(configAdapterItem(new SearchSingleWorksAdapterItem(this)))
                .register(configAdapterItem(new SearchComicPlaySerialsAdapterItem(this)));
    }

    /**
     * Hook applied to each registered item; the generic return keeps the concrete type for the
     * chained register calls. For channel rows it installs the default action button: selected,
     * with the subscribed label, when getHasSubscribe() is 1, and the subscribe label for any
     * other value. Other items pass through unchanged, and subclasses override this to change the
     * rule.
     */
    protected <T extends AdapterItem> T configAdapterItem(T adapterItem) {
        if (adapterItem instanceof SearchChannelAdapterItem) {
            ((SearchChannelAdapterItem) adapterItem).setActionConfig(new SearchChannelAdapterItem.IActionConfig() {
                @Override
                public boolean isActionSelected(SearchChannel searchChannel) {
                    return searchChannel.getHasSubscribe() == 1;
                }

                @Override
                public CharSequence getActionText(SearchChannel searchChannel) {
                    if (searchChannel.getHasSubscribe() == 1) {
                        return ResourcesUtils.getString(R.string.pf_has_subscribe);
                    } else {
                        return ResourcesUtils.getString(R.string.pf_top_subscribe);
                    }
                }
            });
        }
        return adapterItem;
    }

    /**
     * Hook for grouped items; it returns its argument unchanged here.
     */
    protected <T extends AdapterItemGroup> T configAdapterItemGroup(T adapterItemGroup) {
        return adapterItemGroup;
    }

    /**
     * Applies the subclass's paging rule to the view before any data arrives.
     */
    public void configView() {
        getView().setLoadMoreEnable(canLoadMore());
    }

    /**
     * Loads page 1 for the current keyword and replaces the whole list. If the view has no search
     * manager, the previous keyword is searched again.
     */
    public void refresh() {
        ISearchManager searchManager = getView().getSearchManager();
        if (searchManager != null) {
            searchKey = searchManager.getKeyWord();
        }
        RepositoryProvider.getSearchRepository()
                .search(getSearchType(), 1, searchKey)
                .map(searchResult -> parseData(1, searchResult))
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    // The full-screen loading view is shown only when the view is not already in
                    // its refreshing state, so a pull refresh keeps its own indicator instead of
                    // showing both.
                    if (!disposable.isDisposed() && !getView().isRefreshing()) {
                        getView().showLoading();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(searchTypes -> {
                    // page is reset only on success. An empty parsed list, for example from a null
                    // or empty result list, shows the empty state and turns paging off. A
                    // non-empty list re-applies canLoadMore.
                    page = 1;
                    getView().setRefreshFinish();
                    if (searchTypes.size() > 0) {
                        getView().dismissLoading();
                        getView().setLoadMoreEnable(canLoadMore());
                        getView().replaceList(searchTypes);
                    } else {
                        getView().setLoadMoreEnable(false);
                        getView().showEmpty();
                    }
                }, throwable -> {
                    // On failure the current list is left as it was; only the refresh indicator is
                    // stopped before the error view is shown.
                    LogUtils.e(throwable);
                    getView().setRefreshFinish();
                    getView().showError();
                });
    }

    public void loadMore() {
        // Example: after a refresh page is 1, so page 2 is requested. On success page becomes 2;
        // on error page stays 1, and the next call asks for page 2 again.
        int nextPage = page + 1;
        RepositoryProvider.getSearchRepository()
                .search(getSearchType(), nextPage, searchKey)
                .map(searchResult -> parseData(nextPage, searchResult))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(searchTypes -> {
                    // page advances even when the parsed list is empty; an empty page ends paging
                    // by disabling load more rather than calling setLoadMoreFinish.
                    page = nextPage;
                    if (searchTypes.size() > 0) {
                        getView().setLoadMoreFinish();
                        getView().addMoreList(searchTypes);
                    } else {
                        getView().setLoadMoreEnable(false);
                    }
                }, throwable -> {
                    // Errors only stop the load-more indicator; paging stays enabled, so the same
                    // page can be requested again.
                    LogUtils.e(throwable);
                    getView().setLoadMoreFinish();
                });
    }

    /**
     * Any type other than 7 and 3 switches this screen to that type's tab, and nothing happens
     * when the view has no search type manager.
     */
    public void onClickMore(int type) {

        // single works and drama groups open their own search page
        if (type == 7) {
            SearchActivity.searchSingleWorks(getView().getContextProxy(), getSearchKey());
        } else if (type == 3) {
            SearchActivity.searchComicPlaySerials(getView().getContextProxy(), getSearchKey());
        } else {
            if (getView().getSearchTypeManager() != null) {
                getView().getSearchTypeManager().switchToSearchType(type);
            }
        }
    }

    public void onClickComicSerials(SearchComicSerials searchComicSerials) {
        ComicSerialsActivity.read(getView().getContextProxy(), searchComicSerials.getGroupId(), true);
    }

    public void onClickMovieSerials(SearchMovieSerials searchMovieSerials) {
        MoviePresenter.readMovieSerials(getView().getContextProxy(), searchMovieSerials.getGroupId());
    }

    public void onClickComicPlaySerials(SearchComicPlaySerials searchComicSerials) {
        DramaSerialsActivity.openDetail(getView().getContextProxy(), searchComicSerials.getGroupId());
    }

    public void onClickUserAvatar(String uid) {
        AnotherNewActivity.open(getView().getContextProxy(), uid);
    }

    /**
     * Toggles following the author; when not logged in it opens the welcome screen instead.
     * getHasFollow() equal to 1 sends an unfollow, and any other value sends a follow. The local
     * model changes only after the server call succeeds.
     */
    public void onFollowUser(SearchAuthor searchAuthor) {
        if (SettingsManagement.isLogin()) {
            if (searchAuthor.getHasFollow() == 1) {
                RepositoryProvider.providerUser()
                        .cancelFollow(searchAuthor.getUserId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(o -> {
                            // The fan count is adjusted locally rather than fetched again, so 10
                            // becomes 9, and the posted event carries the author's user id.
                            searchAuthor.setHasFollow(0);
                            searchAuthor.setFansNum(searchAuthor.getFansNum() - 1);
                            WeiboEvent weiboEvent = new WeiboEvent();
                            weiboEvent.type = "USER_UNFOLLOW";
                            weiboEvent.data = searchAuthor.getUserId();
                            EventBus.getDefault().post(weiboEvent);
                            getView().updateView();
                        }, throwable -> {
                            // Failure leaves the model and the view untouched and shows the
                            // error's description as a toast.
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            LogUtils.e(throwable);
                        });
            } else {
                RepositoryProvider.providerUser()
                        .follow(searchAuthor.getUserId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(o -> {
                            // Mirror of the unfollow branch: a fan count of 10 becomes 11.
                            searchAuthor.setHasFollow(1);
                            searchAuthor.setFansNum(searchAuthor.getFansNum() + 1);
                            WeiboEvent weiboEvent = new WeiboEvent();
                            weiboEvent.type = "USER_FOLLOW";
                            weiboEvent.data = searchAuthor.getUserId();
                            EventBus.getDefault().post(weiboEvent);
                            getView().updateView();
                        }, throwable -> {
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            LogUtils.e(throwable);
                        });
            }
        } else {
            WelcomeActivity.openWelcome(getView().getContextProxy(), true);
        }
    }

    /**
     * Subscribe toggle for a channel row, with the same login gate and the same order as
     * onFollowUser (server call first, then the model change). No event is posted.
     * getHasSubscribe() equal to 1 unsubscribes, and any other value subscribes.
     */
    public void onClickChannelAction(SearchChannel searchChannel) {
        if (SettingsManagement.isLogin()) {
            if (searchChannel.getHasSubscribe() == 1) {
                RepositoryProvider.providerChannel()
                        .unSubscribe(searchChannel.getChannelId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(() -> {
                            searchChannel.setHasSubscribe(0);
                            getView().updateView();
                        }, throwable -> {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        });
            } else {
                RepositoryProvider.providerChannel()
                        .subscribe(searchChannel.getChannelId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .subscribe(() -> {
                            searchChannel.setHasSubscribe(1);
                            getView().updateView();
                        }, throwable -> {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        });
            }
        } else {
            WelcomeActivity.openWelcome(getView().getContextProxy(), true);
        }
    }

    public void onClickChannel(SearchChannel searchChannel) {
        ChannelReadMainActivity.open(getView().getContextProxy(), searchChannel.getChannelId());
    }

    public void onClickClub(SearchClub searchClub) {
        OtherComicClubMainActivity.open(getView().getContextProxy(), searchClub.getClubId());
    }

    /**
     * Picks the reader from the work's type: comic singles open the comic reader and play singles
     * open the H5 player; any other type does nothing.
     */
    public void onClickSingleWorks(SearchSingleWorks searchSingleWorks) {
        WorksType worksType = WorksType.valueOf(searchSingleWorks.getType());
        if (worksType == WorksType.ComicSingle) {
            ReadComicUtil.open(getView().getContextProxy(), searchSingleWorks.getSingleId());
        } else if (worksType == WorksType.PlaysSingle) {
            H5PlaysActivity.readDramaByID(getView().getContextProxy(), searchSingleWorks.getSingleId());
        }
    }

    /**
     * Follow toggle for a topic, with the same login gate as the other toggles. The first argument
     * 2 is passed as-is to the post repository. On success a RegionEvent with the topic id is
     * posted, carrying code 5 after an unfollow and code 4 after a follow.
     */
    public void onClickTopicAction(SearchTopic searchTopic) {
        if (SettingsManagement.isLogin()) {
            if (searchTopic.getHasFollow() == 1) {
                RepositoryProvider.providerPost().unfollowPostRegion(2, searchTopic.getTopicId())
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
                    searchTopic.setHasFollow(0);
                    getView().updateView();
                    EventBus.getDefault().post(new RegionEvent(5, searchTopic.getTopicId()));
                }, throwable -> {
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
            } else {
                RepositoryProvider.providerPost().followPostRegion(2, searchTopic.getTopicId())
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
                    searchTopic.setHasFollow(1);
                    getView().updateView();
                    EventBus.getDefault().post(new RegionEvent(4, searchTopic.getTopicId()));
                }, throwable -> {
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    LogUtils.e(throwable);
                });
            }
        } else {
            WelcomeActivity.openWelcome(getView().getContextProxy(), true);
        }
    }

    /**
     * Topic ids open the official region detail, while onClickComicRegion opens the normal one;
     * both take a region id.
     */
    public void onClickTopic(String regionId) {
        RegionDetailOfficialActivity.open(getView().getContextProxy(), regionId);
    }

    public void onClickComicRegion(String regionId) {
        RegionDetailNormalActivity.open(getView().getContextProxy(), regionId);
    }

    /**
     * Passes the raw Context from the proxy and lets SquarePostJumpHelper choose the destination
     * from the post's type, id and jump URL.
     */
    public void onClickPost(SquarePostInfo squarePostInfo) {
        SquarePostJumpHelper.jump(getView().getContextProxy().getContext(),
                squarePostInfo.type, squarePostInfo.id, squarePostInfo.getJumpUrl());
    }

    public String getSearchKey() {
        return searchKey;
    }

    /**
     * Turns one response into adapter rows for the given page. An empty list makes refresh show
     * the empty state and makes loadMore stop paging.
     */
    protected abstract List parseData(int page, SearchResult searchResult);

    /**
     * Whether the view offers load more; read by configView and after each non-empty refresh.
     */
    protected abstract boolean canLoadMore();
}
