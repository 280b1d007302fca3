/*
 * Drives a channel picker with search. It loads the followed channels, one page of channels and a
 * sort menu together, then pages, re-sorts or searches by keyword, and keeps a keyword history
 * through the channel repository. The fields page, keyword, sortType, isSearch and menu are shared
 * state that each request reads or resets. RequestLoadMore only advances page and reuses the
 * stored keyword and sort, so Request or search must run first to set them. Each result reaches
 * the view on the main thread, bound to the presenter's lifecycle, through the nested View
 * interface.
 */
package com.evneren.gugu.module.channel.submission_search;

import android.support.annotation.NonNull;

import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.data.model.channel.ChannelPostResult;
import com.evneren.gugu.data.model.common.CommonMenu;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.channel.domain.ChannelSearchTopItemVal;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelSubmissionSearchPresenter extends MvpPresenter<ChannelSubmissionSearchPresenter.View> {
    /**
     * The page number is 1-based. Request, RequestSort and search reset it to 1, and
     * RequestLoadMore advances it and rolls it back when the call fails.
     */
    private int page = 1;
    /**
     * Request clears this before it queries, and search stores the typed keyword here so later
     * paging and sorting repeat the same query.
     */
    private String keyword = "";
    /**
     * Set only inside Request's zip function, from the first menu entry. It stays null until then,
     * and it keeps its old value when a later menu list comes back empty.
     */
    private CommonMenu menu;
    /**
     * Passed to every searchChannelList call. search resets it to 0, and setSortType changes it
     * before RequestSort reloads.
     */
    private int sortType;
    /**
     * Becomes true after search and false after Request. The presenter only stores this flag and
     * never branches on it.
     */
    private boolean isSearch;

    public ChannelSubmissionSearchPresenter(@NonNull View mvpView) {
        super(mvpView);
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    public CommonMenu getMenu() {
        return menu;
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    /**
     * Clears page, keyword and the search flag before building the calls, so both list calls ask
     * for page 1 with the cleared keyword. zip emits only after all three sources emit, and it
     * fails as a whole if any one fails. When is_reload is true, the reloading indicator is not
     * shown.
     */
    public void Request(String user_id, int is_anim, final boolean is_reload) {
        page = 1;
        keyword = "";
        isSearch = false;
        getView().showResult();
        // Builds the header from the three results. For example, with 2 followed channels, head
        // holds a label string, the 2 Channel objects and the ChannelSearchTopItemVal, which makes
        // 4 entries. With no followed channels, head holds only the ChannelSearchTopItemVal.
        Observable.zip(RepositoryProvider.providerChannel().followChannelList(user_id, is_anim, 1, page), RepositoryProvider.providerChannel().searchChannelList(user_id, is_anim, keyword, page, sortType), RepositoryProvider.providerCommon().getMenuList("Manuscript,channel_list"), new Function3<List<Channel>, List<Channel>, List<CommonMenu>, ChannelSubSearchVal>() {
            @Override
            public ChannelSubSearchVal apply(List<Channel> followList, List<Channel> list, List<CommonMenu> commonMenus) {
                if (commonMenus != null && commonMenus.size() > 0) {
                    menu = commonMenus.get(0);
                }

                ChannelSubSearchVal val = new ChannelSubSearchVal();

                List<Object> head = new ArrayList<>();

                if (null != followList && followList.size() > 0) {
                    head.add("我关注的频道");
                    head.addAll(followList);
                }


                ChannelSearchTopItemVal top = new ChannelSearchTopItemVal();
                top.title = "全部频道";
                top.type = 1;
                // Without a menu, the top item keeps its title and type but gets no list or
                // selection.
                if (menu != null) {
                    top.list = menu;
                    top.select = sortType;
                }
                head.add(top);
                val.head = head;

                List<Channel> data = new ArrayList<>();
                data.addAll(list);
                val.data = data;
                return val;
            }

        }).observeOn(AndroidSchedulers.mainThread()).compose(this.bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The indicator is shown only for a non-reload request, but doOnNext and
                        // doOnError still hide it in both cases.
                        if (!is_reload) {
                            getView().showResultReloading();
                        }
                    }
                }).doOnNext(new Consumer<ChannelSubSearchVal>() {
            @Override
            public void accept(ChannelSubSearchVal channels) throws Exception {
                getView().hideResultReloading();
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                getView().hideResultReloading();
            }
        }).subscribe(new Consumer<ChannelSubSearchVal>() {
            @Override
            public void accept(ChannelSubSearchVal val) throws Exception {
                getView().resetResult(val);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failure in any of the three zipped calls lands here and replaces the result
                // area with an error text.
                LogUtils.w(throwable);
                getView().showResultReloadError(ExceptionUtils.getDescription(throwable));
            }
        });
    }

    public void RequestLoadMore(String user_id, int is_anim) {
        // Incremented before the call so it fetches the next page. For example, page 2 becomes 3,
        // and if that call fails, the error handler sets it back to 2 so a retry asks for page 3
        // again.
        page++;
        RepositoryProvider.providerChannel().searchChannelList(user_id, is_anim, keyword, page, sortType).observeOn(AndroidSchedulers.mainThread()).compose(this.bindToLifecycle())
                .subscribe(new Consumer<List<Channel>>() {
                    @Override
                    public void accept(List<Channel> list) throws Exception {
                        getView().loadMoreResult(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        page--;
                        getView().showResultLoadmoreError(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Reloads page 1 with the stored keyword and the current sortType, which setSortType must set
     * first. The channels go to appendResult rather than resetResult, and a failure is only
     * logged, with no error shown in the view.
     */
    public void RequestSort(String user_id, int is_anim) {
        page = 1;
        RepositoryProvider.providerChannel().searchChannelList(user_id, is_anim, keyword, page, sortType).observeOn(AndroidSchedulers.mainThread()).compose(this.bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showResultReloading();
                    }
                }).doOnNext(new Consumer<List<Channel>>() {
            @Override
            public void accept(List<Channel> channels) throws Exception {
                getView().hideResultReloading();
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                getView().hideResultReloading();
            }
        }).subscribe(new Consumer<List<Channel>>() {
            @Override
            public void accept(List<Channel> channels) throws Exception {
                getView().appendResult(channels);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.w(throwable);
            }
        });
    }

    /**
     * Records the keyword in history before the request is made, so it is saved even if the search
     * fails. It then stores the keyword and resets sortType to 0, so later RequestLoadMore and
     * RequestSort calls continue this search.
     */
    public void search(String user_id, int is_anim, final String keyword) {
        getView().showResult();
        isSearch = true;
        appendHistory(keyword);
        page = 1;
        this.keyword = keyword;
        sortType = 0;
        RepositoryProvider.providerChannel().searchChannelList(user_id, is_anim, keyword, page, sortType).observeOn(AndroidSchedulers.mainThread()).compose(this.bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showResultReloading();
                    }
                }).doOnNext(new Consumer<List<Channel>>() {
            @Override
            public void accept(List<Channel> channels) throws Exception {
                getView().hideResultReloading();
            }
        }).doOnError(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                getView().hideResultReloading();
            }
        }).map(new Function<List<Channel>, ChannelSubSearchVal>() {
            @Override
            public ChannelSubSearchVal apply(List<Channel> list) {
                ChannelSubSearchVal val = new ChannelSubSearchVal();
                val.data = list;
                return val;
            }
        })
                .subscribe(new Consumer<ChannelSubSearchVal>() {
                    @Override
                    public void accept(ChannelSubSearchVal list) throws Exception {
                        getView().resetResult(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.w(throwable);
                        getView().showResultReloadError(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * 加载历史记录
     */
    public void loadHistory() {
        // Shows the history panel first, then fills it when the repository emits. No error
        // consumer is given here.
        getView().showHistory();
        RepositoryProvider.providerChannel()
                .listHistory()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<String>>bindToLifecycle())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> strings) throws Exception {
                        getView().resetHistory(strings);
                    }
                });
    }

    /**
     * 清除历史记录
     */
    public void clearAllHistory() {
        // Resets the view right away with an empty list, without waiting for any result from the
        // repository.
        RepositoryProvider.providerChannel().clearAllHistory();
        getView().resetHistory(Collections.<String>emptyList());
    }

    /**
     * 删除一条历史记录
     *
     * @param keyword 关键字
     */
    public void removeHistory(String keyword) {
        // Reloads the whole list after the removal instead of editing the view's copy.
        RepositoryProvider.providerChannel().removeHistory(keyword);
        loadHistory();
    }

    /**
     * 添加历史记录
     *
     * @param keyword 关键字
     */
    private void appendHistory(String keyword) {
        RepositoryProvider.providerChannel().appendHistory(keyword);
    }

    /**
     * Hands channel_id back with the result so the view can tell which channel the post went to. A
     * failure is shown as a toast, not through the View interface.
     */
    public void postToChannel(int is_anim, String user_id, final String channel_id) {
        RepositoryProvider.providerChannel().postWorksToChannel(is_anim, user_id, channel_id).observeOn(AndroidSchedulers.mainThread()).compose(this.<ChannelPostResult>bindToLifecycle())
                .subscribe(new Consumer<ChannelPostResult>() {
                    @Override
                    public void accept(ChannelPostResult postResult) throws Exception {
                        getView().postSuccess(channel_id, postResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtil.makeToast(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * An inner, non-static class, so each instance keeps a reference to the presenter. head mixes
     * Strings, Channels and a ChannelSearchTopItemVal, while data holds only channels.
     */
    public class ChannelSubSearchVal {
        public List<Channel> data;
        public List<Object> head;
    }

    /**
     * The callbacks the presenter drives. Result lists arrive through resetResult for a new query,
     * loadMoreResult for the next page and appendResult after a sort reload.
     */
    interface View extends MvpView {
        void showHistory();

        void resetHistory(List<String> keyword);

        void showResult();

        void showResultLoadmoreNoData();

        void showResultLoadmoreError(String error);

        void showResultReloadNoData();

        void showResultReloadError(String error);

        void showResultReloading();

        void hideResultReloading();

        void loadMoreResult(List<Channel> channels);

        void resetResult(ChannelSubSearchVal val);

        void appendResult(List<Channel> channels);

        void postSuccess(String channel_id, ChannelPostResult postResult);

        void onClickMenu(android.view.View view);
    }

}
