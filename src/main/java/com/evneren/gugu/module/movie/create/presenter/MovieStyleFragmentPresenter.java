/*
 * Loads movie styles page by page for a fragment and marks as default the style whose id matches
 * the view's current style. refresh resets the counter to page 1, fetches that page and replaces
 * the list through resetData; loadMore fetches the page at the current counter and appends it.
 * Each successful response advances the counter, so loadMore requests page 2 onward only after a
 * successful refresh. Load-more stays enabled only while responses are non-empty. Results arrive
 * on the main thread, are bound to the presenter lifecycle, and any failure shows the
 * loading-failure state.
 */
package com.evneren.gugu.module.movie.create.presenter;

import android.support.annotation.NonNull;

import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.gugu.common.utils.support.recycler.loadmore.LoadMoreRecyclerAdapter;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class MovieStyleFragmentPresenter extends MvpPresenter<MovieStyleFragmentPresenter.View> {
    /**
     * The next page to request; after a refresh and one loadMore it is 3. A failed call leaves it
     * unchanged, so a retry requests the same page.
     */
    private int page;

    public MovieStyleFragmentPresenter(@NonNull View view) {
        super(view);
    }


    public void refresh(final boolean isReload){
        page = 1;
        RepositoryProvider.getMovieRepository().getStyleList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Passing isReload as true skips the full loading indicator, e.g. when
                        // content is already on screen.
                        if (!isReload){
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
                .subscribe(new Consumer<List<MovieStyleDetail>>() {
                    @Override
                    public void accept(List<MovieStyleDetail> list) throws Exception {
                        page ++;
                        for (MovieStyleDetail data : list) {
                            // Each item's style id is compared with the view's id: ids A, B, C
                            // with current B get isDefault 0, 1, 0.
                            if (data.getStyleId().equals(getView().getStyleId())){
                                data.setIsDefault(1);
                                continue;
                            }
                            data.setIsDefault(0);
                        }
                        getView().resetData(list);
                        // An empty first page shows the empty state instead of closing the loading
                        // view, and the line below disables load more.
                        if (list == null || list.size() == 0) {
                            getView().showEmpty();
                        } else {
                            getView().closeLoading();
                        }
                        getView().setEnableLoadMore(list != null && list.size() > 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().showLoadingFail();
                    }
                });
    }

    public void loadMore(){
        RepositoryProvider.getMovieRepository().getStyleList(page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<List<MovieStyleDetail>>() {
                    @Override
                    public void accept(List<MovieStyleDetail> list) throws Exception {
                        page ++;
                        // Appended without recomputing isDefault; an empty page turns load more
                        // off.
                        getView().addPageData(list);
                        getView().setEnableLoadMore(list != null && list.size() > 0);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().showLoadingFail();
                    }
                });
    }

    /**
     * Returns early when there is no adapter, no data, or data is already default. Otherwise it
     * walks the adapter items and skips entries that are not MovieStyleDetail. It sets isDefault
     * to 0 on every item whose style id differs from data's and to 1 on data when a match exists,
     * then redraws the whole list.
     */
    private void notifyItem(MovieStyleDetail data){
        if (getView().getAdapter() == null || data == null || data.getIsDefault() == 1){
            return;
        }

        List<Object> list = getView().getAdapter().getData();
        if (list != null && list.size() > 0){
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof MovieStyleDetail){
                    MovieStyleDetail item = (MovieStyleDetail) list.get(i);
                    if (item != null) {
                        if (data.getStyleId().equals(item.getStyleId())){
                            data.setIsDefault(1);
                        }else{
                            item.setIsDefault(0);
                        }
                    }
                }
            }
        }
        getView().getAdapter().notifyDataSetChanged();
    }

    /**
     * Implemented by the fragment: getStyleId supplies the id compared against loaded items, and
     * getAdapter supplies the list that notifyItem updates.
     */
    public interface View extends MvpView {
        void showLoading();
        void closeLoading();
        void showEmpty();
        void resetData(List<MovieStyleDetail> data);
        void addPageData(List<MovieStyleDetail> data);
        void showLoadingFail();
        void setEnableLoadMore(boolean enable);
        void setRefreshing(boolean refreshing);

        void showLoadingDialog();
        void dismissLoadingDialog();

        LoadMoreRecyclerAdapter getAdapter();
        String getStyleId();
        MoviePresenter getMoviePresenter();
        void hide(MovieStyleDetail value);
    }
}
