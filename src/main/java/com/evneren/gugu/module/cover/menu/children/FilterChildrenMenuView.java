/*
 * Loads the full list of cover filters into a one-type grid of named tiles and applies the tapped
 * filter as COVER_FILTER. The flow matches the character menu: construction wires the collapse
 * button and the adapter, then calls update. Each update fetches the whole list and shows a
 * loading, empty, content or error state on the same RecyclerView. There is no header tile and no
 * paging, so every load replaces the previous contents.
 */
package com.evneren.gugu.module.cover.menu.children;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.menu.adapters.items.ResourceAtomAdapterItem;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

@SuppressLint("ViewConstructor")
public class FilterChildrenMenuView extends BaseChildrenMenuView {
    private RecyclerView rvContent;
    private MultipleTypeRecyclerAdapter resourcePackageAdapter;

    public FilterChildrenMenuView(@NonNull Context context, @Px int width) {
        super(context, width);
        // This reuses the character menu layout, which provides the rv_content list found below.
        View.inflate(context, R.layout.view_cover_menu_children_character, contentLayout);
        ((ImageView) titleLayout.findViewById(R.id.iv_title_close)).setImageResource(R.drawable.ic_menu_shouqi);
        titleLayout.findViewById(R.id.iv_title_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only collapses the menu.
                setExpanded(false);
            }
        });
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        // A single item type is registered, with names shown under each tile, and no headers are
        // added.
        resourcePackageAdapter = MultipleTypeRecyclerAdapter.create(context)
                .register(new ResourceAtomAdapterItem()
                        .showName(true)
                        .itemClick(new OnItemClickListener<ResourceInfoAtom>() {
                    @Override
                    public void onItemClick(ResourceInfoAtom data, int position) {
                        // The tapped resource atom is passed as-is as the filter to apply, and the
                        // menu collapses.
                        selectResourceCollapsed(ResourceType.COVER_FILTER, data);
                    }
                }));
        rvContent.setAdapter(resourcePackageAdapter);
        update();
    }

    @Override
    public void update() {
        // Each update refetches the full filter list.
        loadData();
    }

    private void loadData() {
        // The lifecycle binding is applied before observeOn, and results are delivered to the
        // handlers on the main thread.
        RepositoryProvider.providerMenuRepository().listResourceByFilter()
                .compose(RxUtil.<List<ResourceInfoAtom>>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading state is shown at the start of each request, including a
                        // retry.
                        StatefulWidget.from(rvContent).showLoading();
                    }
                })
                .subscribe(new Consumer<List<ResourceInfoAtom>>() {
                    @Override
                    public void accept(List<ResourceInfoAtom> dataList) throws Exception {
                        // The previous items are cleared before the size check, so an empty result
                        // shows the empty state with nothing stale underneath.
                        resourcePackageAdapter.getContents().clear();
                        if (dataList.size() == 0) {
                            StatefulWidget.from(rvContent).showEmpty(R.string.comic_empty);
                            return;
                        }
                        resourcePackageAdapter.getContents().addAll(dataList);
                        resourcePackageAdapter.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // The error is logged, shown as a toast, and shown as an error state whose
                        // retry reruns the whole load.
                        StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                loadData();
                            }
                        });
                    }
                });
    }

    @Override
    public String getTitle() {
        // This title is the text BaseChildrenMenuView shows for this menu.
        return ResourcesUtils.getString(R.string.cover_menu_filter_title);
    }
}
