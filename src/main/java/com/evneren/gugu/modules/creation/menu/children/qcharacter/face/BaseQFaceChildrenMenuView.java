/*
 * Loads pages of QResourceInfo items from the menu repository and appends them to the RecyclerView
 * adapter that bindRecyclerView stores, moving the list between loading, empty, error and content
 * states through StatefulWidget. The constructor starts the first load and then registers a
 * load-more listener that asks for later pages, and both paths share the page counter. Subclasses
 * only supply a title and the category id that goes into the query.
 */
package com.evneren.gugu.modules.creation.menu.children.qcharacter.face;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.QResourceInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.data.QCharacterData;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.children.qcharacter.BaseQChildrenMenuView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

@SuppressLint("ViewConstructor")
abstract class BaseQFaceChildrenMenuView extends BaseQChildrenMenuView {
    private MultipleRecyclerAdapter resourceAdapter;
    private RecyclerView rvContent;
    /**
     * Next page to request: reset to 1 on a fresh load and incremented only after a successful
     * response, so a failed request leaves it unchanged.
     */
    private int page;

    public BaseQFaceChildrenMenuView(@NonNull Context context, final QCharacterData characterData) {
        super(context);
        // resourceAdapter must already be set by bindRecyclerView, because the statement after
        // this call dereferences it.
        loadData(false, characterData);
        resourceAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true, characterData);
            }
        });
    }

    private void loadData(final boolean isLoadMore, final QCharacterData characterData) {
        if (!isLoadMore) {
            page = 1;
        }
        loadData(characterData, page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<QResourceInfo>>bindToLifecycle(BaseQFaceChildrenMenuView.this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Only a fresh load shows the full loading state, so a load-more keeps the
                        // items already shown on screen.
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List<QResourceInfo>>() {
                    @Override
                    public void accept(List<QResourceInfo> list) throws Exception {
                        // Example: a fresh load requests page 1 and moves page to 2, so the next
                        // load-more requests page 2.
                        page++;
                        // An empty page turns load-more off, which ends paging.
                        resourceAdapter.setEnableLoadMore(list.size() > 0);
                        // Only an empty first page shows the empty state; an empty later page
                        // falls through and adds nothing.
                        if (!isLoadMore && CollectionUtils.isEmpty(list)) {
                            StatefulWidget.from(rvContent).showEmpty(false, null);
                            return;
                        }
                        resourceAdapter.addData(list);
                        resourceAdapter.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        StatefulWidget.from(rvContent).showError(e, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                // Retries with the same flag, and because page was not incremented
                                // on failure, the same page is requested again.
                                loadData(isLoadMore, characterData);
                            }
                        });
                    }
                });
    }

    @Override
    protected final void bindRecyclerView(RecyclerView rvContent) {
        super.bindRecyclerView(rvContent);
        this.rvContent = rvContent;
        // The adapter set on rvContent must be a MultipleRecyclerAdapter, or this cast throws
        // ClassCastException.
        this.resourceAdapter = (MultipleRecyclerAdapter) rvContent.getAdapter();
    }

    /**
     * Builds the query from the character's resource id for key "5", its gender, this view's
     * category id and the page number.
     */
    Observable<List<QResourceInfo>> loadData(QCharacterData resultData, int page) {
        return RepositoryProvider.providerMenuRepository()
                .getPartResList(resultData.getResId("5"),
                        resultData.getIntGender(),
                        getCategoryId(),
                        page);
    }

    /**
     * The category id that each subclass passes into the repository query.
     */
    abstract String getCategoryId();
}
