/*
 * Shows the material packages as a paged list, filtered by category tabs, and loads them from the
 * menu repository. requestTabClassify builds the tabs, selecting a tab calls update, and both
 * update and the adapter's load-more go through loadData. loadData shares the page counter and a
 * single subscription that is replaced on each call. Tapping a package passes it to
 * clickUseResourcePackage, clears its new flag and, when it need not be bought, records it in the
 * use histories.
 */
package com.evneren.gugu.modules.creation.menu.children.main;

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

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class MaterialChildrenMenuView extends BaseChildrenMenuView {
    private View rootView;
    private TabLayout tabClassify;
    private RecyclerView rvContent;
    private MultipleTypeRecyclerAdapter resourcePackageAdapter;
    private View ivClose;
    /**
     * Next page to request. A fresh load resets it to 1, and every successful response increments
     * it, even an empty one.
     */
    private int page;
    /**
     * Only one list request runs at a time, because loadData disposes the previous request before
     * it starts a new one.
     */
    private Disposable loadDisposable;

    public MaterialChildrenMenuView(@NonNull Context context) {
        super(context);
        View.inflate(context, R.layout.view_creation_menu_children_material, contentLayout);
        rootView = findViewById(R.id.root_view);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        tabClassify = findViewById(R.id.tab_classify);
        rvContent = findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        resourcePackageAdapter = MultipleTypeRecyclerAdapter.create(context)
                .register(new PackageAdapterItem()
                        .showFlagNew(true)
                        .showFlagPrice(true)
                        .itemClick(new OnItemClickListener<ResourcePackageInfo>() {
                            @Override
                            public void onItemClick(final ResourcePackageInfo data, final int position) {
                                // clickUseResourcePackage decides what using the package does. Its
                                // callback redraws only the tapped row.
                                clickUseResourcePackage(ResourceType.MATERIAL, data, new OnUseResourceListener() {
                                    @Override
                                    public void onUpdateAdapter() {
                                        resourcePackageAdapter.notifyItemChanged(position);
                                    }
                                });
                                // removeNewTag reports whether a flag was actually cleared, and
                                // the list is redrawn only in that case.
                                if (removeNewTag(data)) {
                                    resourcePackageAdapter.notifyDataSetChanged();
                                }
                                // A package that need not be bought is added to the repository's
                                // material history by id. It is also added to the local history,
                                // keyed by "0_" plus the selected tab's category id. The local
                                // record is skipped when the untagged tab is selected, because
                                // getCurrentMenuClassify then returns null.
                                if (!data.isShouldBuy()) {
                                    RepositoryProvider.providerMenuRepository().appendUseHistory("USE_HISTORY_MATERIAL", data.id);
                                    MenuClassify ca = getCurrentMenuClassify();
                                    if (ca != null) {
                                        UseHistoryDao.saveOrUpdate(new HistoryEntity("0_" + ca.id, data.id, System.currentTimeMillis()));
                                    }
                                }
                            }
                        }));
        // Load-more appends the next page of the current tab to the list.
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
                    public void accept(List<MenuClassify> classifies) {
                        // Unless there is exactly one tab, the tabs are rebuilt starting from a
                        // single untagged tab, which loadData treats as all packages of category
                        // 13. The tagged category tabs are appended after it.
                        if (tabClassify.getTabCount() != 1) {
                            tabClassify.removeAllTabs();
                            tabClassify.addTab(tabClassify.newTab().setText("全部"));
                        }
                        for (MenuClassify classify : classifies) {
                            tabClassify.addTab(tabClassify.newTab().setText(classify.name).setTag(classify));
                        }
                        TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19));
                        StatefulWidget.from(rootView).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(rootView).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                requestTabClassify();
                            }
                        });
                    }
                });
    }

    @Override
    protected void onStateChanged(boolean opened) {
        ivClose.setVisibility(opened ? View.GONE : View.VISIBLE);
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
     * Fetches one page for the selected tab. A fresh load restarts from page 1, turns load-more
     * off until results arrive and shows the loading state. A load-more keeps the current items
     * and the current page.
     */
    private void loadData(final boolean isLoadMore) {
        TabLayout tabLayout = tabClassify;
        TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        if (tab == null) {
            return;
        }
        if (!isLoadMore) {
            page = 1;
            resourcePackageAdapter.setEnableLoadMore(false);
        }
        MenuClassify ca = (MenuClassify) tab.getTag();
        // Disposing the previous request drops its result, so switching tabs during a load-more
        // cannot append stale items to the new list.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        loadDisposable = (ca == null
                ? RepositoryProvider.providerMenuRepository().listAllPackage(13, page, false)
                : RepositoryProvider.providerMenuRepository().listPackageByColumn(ca.id, page, 100, false))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<java.util.List<ResourcePackageInfo>>bindToLifecycle(this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List<ResourcePackageInfo>>() {
                    @Override
                    public void accept(List<ResourcePackageInfo> resourcePackageInfos) {
                        ++page;
                        // Load-more stays on while pages come back non-empty, and the first empty
                        // page turns it off. For example, pages 1 and 2 return items and page 3
                        // returns none, so page becomes 4 and load-more stops firing.
                        resourcePackageAdapter.setEnableLoadMore(resourcePackageInfos.size() > 0);
                        if (!isLoadMore) {
                            // Only a fresh load clears old items. An empty first page shows the
                            // empty state and returns after the adapter is notified.
                            resourcePackageAdapter.getContents().clear();
                            if (resourcePackageInfos.size() == 0) {
                                resourcePackageAdapter.notifyDataSetChanged();
                                StatefulWidget.from(rvContent).showEmpty(R.string.comic_empty);
                                return;
                            }
                        }
                        resourcePackageAdapter.getContents().addAll(resourcePackageInfos);
                        resourcePackageAdapter.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // A retry repeats the same kind of load. After a failed load-more the page
                        // was not advanced, so the same page is requested again.
                        StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                loadData(isLoadMore);
                            }
                        });
                    }
                });
    }

    @Nullable
    private MenuClassify getCurrentMenuClassify() {
        MenuClassify ca = null;
        if (tabClassify != null) {
            int position = tabClassify.getSelectedTabPosition();
            TabLayout.Tab tab = tabClassify.getTabAt(position);
            if (tab != null) {
                ca = (MenuClassify) tab.getTag();
            }
        }
        return ca;
    }

    @Override
    public int getCurrentCategoryId() {
        // Matches the category id passed to listCategoryMenu and listAllPackage.
        return 13;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean shouldVisibleSearchView() {
        return true;
    }
}
