/*
 * Loads QResourceInfo items page by page from the menu repository into the list built by the
 * inherited bindRecyclerView. Around that list it switches StatefulWidget between loading, empty,
 * content and error. The constructor runs the first load and then registers a load-more listener
 * for later pages. Subclasses change only the overridable loadData(characterData, page) or
 * getCategoryId; paging and display stay in the private loadData.
 */
package com.evneren.gugu.modules.creation.menu.children.qcharacter.action;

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
abstract class BaseQActionChildrenMenuView extends BaseQChildrenMenuView {
    /**
     * Set from bindRecyclerView while the superclass constructor runs. These fields must stay
     * without initializers, since an initializer would run afterwards and reset them to null.
     */
    private MultipleRecyclerAdapter resourceAdapter;
    private RecyclerView rvContent;
    /**
     * Next page to request. It is 1-based, reset to 1 on a first load, and advanced only on
     * success.
     */
    private int page;

    public BaseQActionChildrenMenuView(@NonNull Context context, final QCharacterData characterData) {
        super(context);
        loadData(false, characterData);
        resourceAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true, characterData);
            }
        });
    }

    /**
     * @param characterData 角色数据
     * @param page          页码 (因为接口是从1开始, 所以起始值应该是1)
     */
    Observable<List<QResourceInfo>> loadData(QCharacterData characterData, int page) {
        // Overrides that replace this call never read getCategoryId.
        return RepositoryProvider.providerMenuRepository().getPartResList(
                characterData.getResId("1"),
                characterData.getIntGender(),
                getCategoryId(),
                page
        );
    }

    abstract String getCategoryId();

    @Override
    protected final void bindRecyclerView(RecyclerView rvContent) {
        super.bindRecyclerView(rvContent);
        this.rvContent = rvContent;
        this.resourceAdapter = (MultipleRecyclerAdapter) rvContent.getAdapter();
    }

    private void loadData(final boolean isLoadMore, final QCharacterData characterData) {
        if (!isLoadMore) {
            this.page = 1;
        }
        // observeOn runs the callbacks below on the main thread, where the views are updated.
        loadData(characterData, this.page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<QResourceInfo>>bindToLifecycle(BaseQActionChildrenMenuView.this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Only a first load shows the loading state; load-more leaves the widget
                        // state as it is.
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List<QResourceInfo>>() {
                    @Override
                    public void accept(List<QResourceInfo> qResourceInfos) throws Exception {
                        // Example: a first load requests page 1 and leaves page at 2; the next
                        // load-more requests page 2 and leaves 3.
                        page += 1;
                        // An empty page turns load-more off, so paging stops after the first empty
                        // result.
                        resourceAdapter.setEnableLoadMore(qResourceInfos.size() > 0);
                        // An empty first page shows the empty state. An empty later page falls
                        // through, appends nothing and keeps the content shown.
                        if (!isLoadMore && CollectionUtils.isEmpty(qResourceInfos)) {
                            StatefulWidget.from(rvContent).showEmpty(false, null);
                        } else {
                            resourceAdapter.addData(qResourceInfos);
                            resourceAdapter.notifyDataSetChanged();
                            StatefulWidget.from(rvContent).showContent();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable t) throws Exception {
                        LogUtils.e(t);
                        ToastUtils.show(ExceptionUtils.getDescription(t));
                        StatefulWidget.from(rvContent).showError(t, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                // page is not advanced on failure, so the retry requests the same
                                // page again in the same mode.
                                loadData(isLoadMore, characterData);
                            }
                        });
                    }
                });
    }
}
