/*
 * Shows a paged grid of material resource packages under a row of category tabs. The constructor
 * wires the close button, the package adapter and the tab listener, then calls requestTabClassify
 * to fetch the categories. Adding the first tab to the empty TabLayout selects it, which fires
 * update and so loadData. loadData reads the selected tab's tag to choose the repository query,
 * and a fresh load and later load-more calls share the page field, loadDisposable and the adapter
 * contents. Tapping a package hands it to the base class's use flow and, when the package needs no
 * purchase, records it in use history.
 */
package com.evneren.gugu.module.movie.menu.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.local.db.UseHistoryDao;
import com.evneren.gugu.data.model.history.HistoryEntity;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.menu.adapters.items.PackageAdapterItem;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.base.TabLayoutHelper;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.OnLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class MaterialChildrenMenuView extends BaseChildrenMenuView {

    private View rootView;

    private View ivClose;
    private TabLayout tabClassify;
    private RecyclerView rvContent;

    /**
     * Its contents list is changed directly in loadData and then redrawn with
     * notifyDataSetChanged, so every change to it must be followed by a notify call.
     */
    private MultipleTypeRecyclerAdapter resourcePackageAdapter;

    /**
     * Next page number to request: reset to 1 on each fresh load and advanced only after a
     * successful response, so a failed request that is retried asks for the same page again.
     */
    private int page;

    /**
     * Holds the latest package request; it is disposed at the start of each fresh load so that a
     * late response for the previously selected tab cannot land in the new list.
     */
    private Disposable loadDisposable;

    public MaterialChildrenMenuView(@NonNull Context context) {
        super(context);
        // The layout is inflated into the base class's contentLayout, so the findViewById lookups
        // below resolve views from it.
        inflate(context, R.layout.view_creation_menu_children_material, contentLayout);

        rootView = findViewById(R.id.root_view);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        tabClassify = (TabLayout) findViewById(R.id.tab_classify);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);

        resourcePackageAdapter = MultipleTypeRecyclerAdapter.create(context)
                .register(new PackageAdapterItem()
                        .showFlagNew(true)
                        .showFlagPrice(true)
                        .itemClick(new OnItemClickListener<ResourcePackageInfo>() {
                            @Override
                            public void onItemClick(final ResourcePackageInfo itemInfo, final int position) {
                                // The callback redraws only the tapped row once the base class has
                                // finished the use or purchase flow for this package.
                                clickUseResourcePackage(ResourceType.MATERIAL, itemInfo, new OnUseResourceListener() {
                                    @Override
                                    public void onUpdateAdapter() {
                                        resourcePackageAdapter.notifyItemChanged(position);
                                    }
                                });
                                // When removeNewTag reports a change, the whole list is redrawn so
                                // the new flag disappears.
                                if (removeNewTag(itemInfo)) {
                                    resourcePackageAdapter.notifyDataSetChanged();
                                }
                                // Only packages that need no purchase are recorded. The dao entry
                                // is keyed by the selected category and stamped with the current
                                // time, so it is skipped on the untagged all tab, where
                                // getCurrentMenuClassify returns null.
                                if (!itemInfo.isShouldBuy()) {
                                    // 保存为使用过的数据
                                    RepositoryProvider.providerMenuRepository()
                                            .appendUseHistory("USE_HISTORY_MATERIAL", itemInfo.id);
                                    MenuClassify menuCategory = getCurrentMenuClassify();
                                    if (menuCategory != null) {
                                        UseHistoryDao.saveOrUpdate(new HistoryEntity(
                                                "0_" + menuCategory.id, itemInfo.id, System.currentTimeMillis()
                                        ));
                                    }
                                }
                            }
                        }));
        // Scrolling to the end requests the page held in page and appends it, without clearing the
        // list.
        resourcePackageAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });
        rvContent.setAdapter(resourcePackageAdapter);
        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                update();
            }
        });
        requestTabClassify();
    }

    /**
     * While the categories load, the whole view shows a loading state; on failure the error
     * state's retry button calls this method again.
     */
    private void requestTabClassify() {
        RepositoryProvider.providerMenuRepository().listCategoryMenu(13)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<MenuClassify>>bindToLifecycle(this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        StatefulWidget.from(rootView).showLoading();
                    }
                })
                .subscribe(new Consumer<List<MenuClassify>>() {
                    @Override
                    public void accept(List<MenuClassify> classifyList) {
                        // A count of exactly one is taken to mean the leading all tab already
                        // exists, and that tab is kept. Any other count, including zero at the
                        // first load, clears the row and adds the all tab again. The all tab
                        // carries no tag, which loadData reads as the all-packages query.
                        if (tabClassify.getTabCount() != 1) {
                            tabClassify.removeAllTabs();
                            tabClassify.addTab(tabClassify.newTab().setText("全部"));
                        }
                        // Each category becomes a tab tagged with its MenuClassify, which loadData
                        // and getCurrentMenuClassify read back.
                        for (MenuClassify classify : classifyList) {
                            tabClassify.addTab(tabClassify.newTab().setText(classify.name).setTag(classify));
                        }
                        // The indicator width is set after all tabs exist, fixed at 19dp converted
                        // to pixels.
                        TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19));
                        StatefulWidget.from(rootView).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(rootView)
                                .showError(throwable, new StatefulWidget.OnRetryListener() {
                                    @Override
                                    public void onRetry() {
                                        requestTabClassify();
                                    }
                                });
                    }
                });
    }

    @Override
    protected void onStateChanged(boolean expanded) {
        // The close button is shown only while the panel is collapsed.
        ivClose.setVisibility(expanded ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_material);
    }

    @Override
    public void update() {
        loadData(false);
    }

    /**
     * A fresh load (isLoadMore false) resets to page 1 and replaces the list; load more appends
     * the page held in page. Example: a tab switch requests page 1 and leaves page at 2, then the
     * next load more requests page 2 and leaves it at 3.
     */
    private void loadData(final boolean isLoadMore) {
        TabLayout.Tab currentTab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
        // Before the tabs are loaded there is no selected tab and so nothing to query.
        if (currentTab == null) {
            return;
        }
        if (!isLoadMore) {
            if (loadDisposable != null) {
                loadDisposable.dispose();
            }
            page = 1;
            // Load more is switched off so the adapter cannot ask for a later page while page is
            // being reset; the success handler switches it on again.
            resourcePackageAdapter.setEnableLoadMore(false);
        }

        // A null tag, as on the all tab, selects the all-packages query. Any other tag fetches
        // that category's packages, 100 per page.
        MenuClassify menuCategory = (MenuClassify) currentTab.getTag();
        Observable<List<ResourcePackageInfo>> observable;
        if (menuCategory != null) {
            observable = RepositoryProvider.providerMenuRepository()
                    .listPackageByColumn(menuCategory.id, page, 100, false);
        } else {
            observable = RepositoryProvider.providerMenuRepository().listAllPackage(13, page, false);
        }
        loadDisposable = observable
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<ResourcePackageInfo>>bindToLifecycle(this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        if (!isLoadMore) {
                            // Only a fresh load covers the list with a loading state; load more
                            // keeps the current rows visible.
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List<ResourcePackageInfo>>() {
                    @Override
                    public void accept(List<ResourcePackageInfo> packageInfoList) {
                        ++page;
                        // An empty page turns load more off, which ends paging for this tab until
                        // the next fresh load.
                        resourcePackageAdapter.setEnableLoadMore(packageInfoList.size() > 0);
                        if (!isLoadMore) {
                            // A fresh load clears the old rows first. If it also returned nothing,
                            // the list is redrawn empty and an empty state is shown, whose jump
                            // action opens the cloud shop with the same category value used
                            // elsewhere in this class.
                            resourcePackageAdapter.getContents().clear();
                            if (packageInfoList.size() == 0) {
                                resourcePackageAdapter.notifyDataSetChanged();
                                StatefulWidget.from(rvContent).showEmpty(true, new StatefulWidget.OnJumpListener() {
                                    @Override
                                    public void onJump() {
                                        gotoCloudShop(13);
                                    }
                                });
                                return;
                            }
                        }
                        resourcePackageAdapter.getContents().addAll(packageInfoList);
                        resourcePackageAdapter.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(rvContent)
                                .showError(throwable, new StatefulWidget.OnRetryListener() {
                                    @Override
                                    public void onRetry() {
                                        // Retry repeats the same kind of load; page was not
                                        // advanced by the failed call, so the same page is
                                        // requested.
                                        loadData(isLoadMore);
                                    }
                                });
                    }
                });
    }

    @Nullable
    private MenuClassify getCurrentMenuClassify() {
        // Returns null before the tabs exist, when no tab is selected, or when the untagged all
        // tab is selected.
        if (tabClassify != null) {
            int selectedTabPosition = tabClassify.getSelectedTabPosition();
            TabLayout.Tab currentTab = tabClassify.getTabAt(selectedTabPosition);
            if (currentTab != null) {
                return (MenuClassify) currentTab.getTag();
            }
        }
        return null;
    }

    @Override
    public int getCurrentCategoryId() {
        // This is the same value passed to listCategoryMenu, listAllPackage and gotoCloudShop in
        // this class.
        return 13;
    }

    @Override
    public boolean shouldVisibleSearchView() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
