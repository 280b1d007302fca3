/*
 * Runs the search requests for the search screen and relays row clicks to its View. keyword and
 * page are shared state: refresh stores the keyword, starts at page 1 and advances the page on
 * success, and loadMore then requests whatever page is current. Requests go through the search
 * repository, deliver on the Android main thread and are tied to the view's lifecycle via
 * bindToLifecycle. Follow and unfollow call the user repository and broadcast the change on the
 * default EventBus. The remaining on* methods only forward to the matching go* method of the View.
 */
package com.evneren.gugu.module.search.home;

import android.support.annotation.NonNull;

import com.google.gson.JsonElement;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.gugu.data.model.search.SearchAuthorEntity;
import com.evneren.gugu.data.model.search.SearchBeanEntity;
import com.evneren.gugu.data.model.search.SearchChannelEntity;
import com.evneren.gugu.data.model.search.SearchClubEntity;
import com.evneren.gugu.data.model.search.SearchComicPlaysSerialsEntity;
import com.evneren.gugu.data.model.search.SearchComicSerialsEntity;
import com.evneren.gugu.data.model.search.SearchMovieSerialsEntity;
import com.evneren.gugu.data.model.search.SearchSingleEntity;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

public class SearchPresenter extends MvpPresenter<SearchPresenter.View>{

    /**
     * Holds the last keyword passed to refresh (initially the constructor's). The fragment reads
     * it through getKeyword, so retry, pull-to-refresh, load-more and the More links all reuse it.
     */
    private String keyword = "";
    /**
     * The next page to request. refresh sets it to 1 before its call and each successful response
     * adds 1, so after one refresh and one load-more it is 3.
     */
    private int page =0;

    public SearchPresenter(@NonNull SearchPresenter.View view, String keyword) {
        super(view);
        this.keyword = keyword;
    }

    /**
     * isReload false marks the first load, which shows the full-screen loading widget on
     * subscribe. true skips that step for pull-to-refresh and retry.
     */
    public void refresh(final boolean isReload, String keyword,  int type){
        this.keyword = keyword;
        // Reset before the request so the first page is always 1, whatever earlier load-more calls
        // left behind.
        page = 1;
        RepositoryProvider.getSearchRepository()
                .searchProc(type, page, keyword)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if(!isReload){
                            getView().showLoading();
                        }
                    }
                })
                .doOnTerminate(new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                })
                .compose(bindToLifecycle())
                .subscribe(new Consumer<SearchBeanEntity>() {
                    @Override
                    public void accept(SearchBeanEntity searchBeanEntity) throws Exception {
                        // The increment comes before the view calls, so a loadMore after this
                        // refresh asks for page 2.
                        page ++;
                        // Load-more is enabled for any non-null response, but resetData turns it
                        // off again right after.
                        getView().setEnableLoadMore((searchBeanEntity !=null) ? true : false);
                        getView().resetData(searchBeanEntity);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any failure, on the first load or a reload, switches the widget to its
                        // failure state, whose retry calls refresh again.
                        getView().showLoadingFail();
                    }
                });
    }

    /**
     * Unlike refresh, this neither stores the keyword argument nor resets page. A failed request
     * leaves page unchanged, so the next call asks for the same page again.
     */
    public void loadMore(String keyword, int type){
        RepositoryProvider.getSearchRepository()
                .searchProc(type, page, keyword)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<SearchBeanEntity>() {
                    @Override
                    public void accept(SearchBeanEntity searchBeanEntity) throws Exception {
                        page ++;
                        // As in refresh, any non-null response keeps load-more enabled. The
                        // results go to addPageData instead of resetData.
                        getView().setEnableLoadMore((searchBeanEntity !=null) ? true : false);

                        getView().addPageData(searchBeanEntity);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        getView().showLoadingFail();
                    }
                });
    }

    public String getKeyword() {
        return keyword;
    }

    public void onAuthorMoreClick(){
        getView().goAuthorMoreClick();
    }
    /**
     * Follows the author by user id. On success it posts a USER_FOLLOW event carrying that id and
     * redraws every row; this method changes no entity itself. Errors are logged and shown as a
     * toast built from the exception's description.
     */
    public void onFollowAuthorClick(final SearchAuthorEntity data){
        RepositoryProvider.providerUser()
                .follow(data.getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        WeiboEvent event = new WeiboEvent();
                        event.type = "USER_FOLLOW";
                        event.data = data.getUserId();
                        EventBus.getDefault().post(event);
                        getView().getAdapter().notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }
    /**
     * Mirror of onFollowAuthorClick that uses cancelFollow and posts a USER_UNFOLLOW event with
     * the same user id.
     */
    public void onUnFollowAuthorClick(final SearchAuthorEntity data){
        RepositoryProvider.providerUser()
                .cancelFollow(data.getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception {
                        WeiboEvent event = new WeiboEvent();
                        event.type = "USER_UNFOLLOW";
                        event.data = data.getUserId();
                        EventBus.getDefault().post(event);
                        getView().getAdapter().notifyDataSetChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }
    /**
     * Each click relay forwards its argument unchanged to the View's go* counterpart, so the
     * choice of screen to open stays in the View.
     */
    public void onAuthorItemClick(SearchAuthorEntity data){
        getView().goAuthorItemClick(data);
    }

    public void onChannelMoreClick(){
        getView().goChannelMoreClick();
    }
    public void onChannelItemClick(SearchChannelEntity data){
        getView().goChannelItemClick(data);
    }

    public void onClubMoreClick(){
        getView().goClubMoreClick();
    }
    public void onClubItemClick(SearchClubEntity data){
        getView().goClubItemClick(data);
    }

    public void onComicPlaysSerialsMoreClick(){
        getView().goComicPlaysSerialsMoreClick();
    }
    public void onComicPlaysSerialsItemClick(SearchComicPlaysSerialsEntity data){
        getView().goComicPlaysSerialsItemClick(data);
    }

    public void onComicSerialsMoreClick(){
        getView().goComicSerialsMoreClick();
    }
    public void onComicSerialsItemClick(SearchComicSerialsEntity data){
        getView().goComicSerialsItemClick(data);
    }

    public void onMovieSerialsMoreClick(){
        getView().goMovieSerialsMoreClick();
    }
    public void onMovieSerialsItemClick(SearchMovieSerialsEntity data){
        getView().goMovieSerialsItemClick(data);
    }

    public void onSingleMoreClick(){
        getView().goSingleMoreClick();
    }
    public void onSingleItemClick(SearchSingleEntity data){
        getView().goSingleItemClick(data);
    }
    /**
     * The contract the fragment implements. Results and errors from the presenter's subscriptions
     * reach it on the main thread.
     */
    public interface View extends MvpView{
        void showLoading();
        void showLoadingFail();
        void addPageData(SearchBeanEntity data);
        void setEnableLoadMore(boolean enableLoadMore);
        void closeLoading();
        void resetData(SearchBeanEntity data);
        void setRefreshing(boolean loading);
        void showEmpty();

        MultipleRecyclerAdapter getAdapter();

        void showLoadingDialog();
        void dismissLoadingDialog();

        void goAuthorMoreClick();
        void goAuthorItemClick(SearchAuthorEntity data);
        void goChannelMoreClick();
        void goChannelItemClick(SearchChannelEntity data);
        void goClubMoreClick();
        void goClubItemClick(SearchClubEntity data);
        void goComicPlaysSerialsMoreClick();
        void goComicPlaysSerialsItemClick(SearchComicPlaysSerialsEntity data);
        void goComicSerialsMoreClick();
        void goComicSerialsItemClick(SearchComicSerialsEntity data);
        void goMovieSerialsMoreClick();
        void goMovieSerialsItemClick(SearchMovieSerialsEntity data);
        void goSingleMoreClick();
        void goSingleItemClick(SearchSingleEntity data);
    }
}
