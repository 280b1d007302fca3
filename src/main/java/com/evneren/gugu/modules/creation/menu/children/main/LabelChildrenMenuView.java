/*
 * Builds the label picker panel, which has three levels: a row of category tabs, a list of
 * packages for the selected tab, and a grid of the resources in the chosen package. Control runs
 * from loadMenu to a tab selection, then to loadPackages, then to changePackage, and each step
 * replaces the data that the next level shows. The currentPackage field is shared by the package
 * list's highlight, the history record written on a resource click, and changePackage. Each
 * request moves its StatefulWidget through loading and then into content, empty or error, and
 * every error offers a retry of the same call.
 */
package com.evneren.gugu.modules.creation.menu.children.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.local.db.UseHistoryDao;
import com.evneren.gugu.data.model.history.HistoryEntity;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.menu.adapters.items.ResourceAdapterItem;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.base.TabLayoutHelper;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class LabelChildrenMenuView extends BaseChildrenMenuView {
    private View ivClose;
    private LinearLayout llContainer;
    private TabLayout tabClassify;
    private RecyclerView rvContent;

    private MultipleTypeRecyclerAdapter adapterResource;

    private RecyclerView rvPackage;
    /**
     * Package whose resources fill rvContent. It stays null until changePackage first runs, and
     * changePackage sets it before its request starts, so the highlight in the package list moves
     * even if that load later fails.
     */
    private ResourcePackageInfo currentPackage;
    private QuickRecyclerAdapter<ResourcePackageInfo> adapterPackage;
    /**
     * Subscriptions for the package-list request and the resource request that are in flight.
     * Starting either request disposes the one still running, so a slow earlier response cannot
     * overwrite a newer selection.
     */
    private Disposable disposablePackage;
    private Disposable disposableResource;

    public LabelChildrenMenuView(@NonNull Context context) {
        super(context);
        // The layout is inflated into the base class's contentLayout, and every findViewById below
        // depends on the ids in that layout.
        inflate(context, R.layout.view_creation_menu_children_label, contentLayout);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        llContainer = findViewById(R.id.ll_container);
        tabClassify = findViewById(R.id.tab_classify);
        rvContent = findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        adapterResource = MultipleTypeRecyclerAdapter.create(context)
                .register(new ResourceAdapterItem() {
                    @Override
                    protected void onItemClick(@NonNull ResourceInfo info, int position) {
                        // Only the first entry of a resource's list is passed on. A resource with
                        // a null or empty list does nothing, and nothing is written to the
                        // history.
                        if (info.list != null && info.list.size() > 0) {
                            selectResourceCollapsed(ResourceType.LABEL, info.list.get(0));

                            // History is kept only for a package that need not be bought. The key
                            // is "0_" followed by the package's column id, paired with the package
                            // id and the current time.
                            if (currentPackage != null && !currentPackage.isShouldBuy()) {
                                UseHistoryDao.saveOrUpdate(new HistoryEntity("0_" + currentPackage.columnsId, currentPackage.id, System.currentTimeMillis()));
                            }
                        }
                    }
                }.scaleType(ScalingUtils.ScaleType.FIT_CENTER).showFlagNew(true));
        rvContent.setAdapter(adapterResource);

        rvPackage = findViewById(R.id.tv_menu_label_package);
        rvPackage.setHasFixedSize(true);
        rvPackage.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(20), 0));
        adapterPackage = new QuickRecyclerAdapter<ResourcePackageInfo>(getContext()) {
            @Override
            protected void convert(int position, ViewHolderHelper helper, final ResourcePackageInfo item, int viewType) {
                if (item == null) return;
                helper.setVisible(R.id.iv_flag_new, item.hasNew == 1);
                TextView textView = helper.getView(R.id.text);
                textView.setText(item.name);
                // Selection is matched by id, so a package with an empty id is never shown as
                // selected.
                textView.setSelected(!TextUtils.isEmpty(item.id) && item.id.equals(currentPackage.id));
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changePackage(item);
                    }
                });
            }

            @Override
            protected int getLayoutResId(int position) {
                return R.layout.item_creation_menu_label_left_package;
            }
        };
        rvPackage.setAdapter(adapterPackage);
        rvPackage.setNestedScrollingEnabled(false);

        // Selecting a tab reloads the package list for that tab. A new package list ends in
        // changePackage for its first package.
        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadPackages();
            }
        });
        loadMenu();
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_label);
    }

    private void loadMenu() {
        // The category id passed here is the same value that getCurrentCategoryId returns.
        RepositoryProvider.providerMenuRepository().listCategoryMenu(12)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<java.util.List<MenuClassify>>bindToLifecycle(this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        StatefulWidget.from(findViewById(R.id.root_view))
                                .showLoading();
                    }
                })
                .subscribe(new Consumer<List<MenuClassify>>() {
                    @Override
                    public void accept(List<MenuClassify> classifies) {
                        // The tabs are rebuilt from scratch, so a retry after an error does not
                        // duplicate them. Each tab stores its MenuClassify as its tag, and
                        // loadPackages reads that tag back.
                        tabClassify.removeAllTabs();
                        for (MenuClassify classify : classifies) {
                            tabClassify.addTab(tabClassify.newTab().setText(classify.name).setTag(classify));
                        }
                        TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19));

                        StatefulWidget.from(findViewById(R.id.root_view))
                                .showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(findViewById(R.id.root_view))
                                .showError(throwable, new StatefulWidget.OnRetryListener() {
                                    @Override
                                    public void onRetry() {
                                        // A retry repeats the whole tab request, which shows the
                                        // loading state on root_view again.
                                        loadMenu();
                                    }
                                });
                    }
                });
    }

    /**
     * Makes info the current package and loads its resources into the grid. The package's new flag
     * is cleared locally and the package list is redrawn before the request, so the highlight and
     * flag update without waiting for the network.
     */
    private void changePackage(final ResourcePackageInfo info) {
        info.hasNew = 0;
        currentPackage = info;
        adapterPackage.notifyDataSetChanged();
        synchronized (LabelChildrenMenuView.class) {
            // If a resource request for an earlier package is still running, it is disposed and
            // the grid briefly gets an error state whose retry reloads this package. The new
            // request's doOnSubscribe then switches the grid to loading.
            if (disposableResource != null && !disposableResource.isDisposed()) {
                disposableResource.dispose();
                StatefulWidget.from(rvContent).showError(null, new StatefulWidget.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        changePackage(info);
                    }
                });
            }
            disposableResource = RepositoryProvider.providerMenuRepository().packageInfoStatic(info.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    })
                    .compose(RxUtil.<ResourcePackageInfo>bindToLifecycle(this))
                    .subscribe(new Consumer<ResourcePackageInfo>() {
                        @Override
                        public void accept(ResourcePackageInfo info) {
                            // The grid is emptied before either branch. A null package, null
                            // resources and an empty list therefore all end with an empty grid and
                            // the empty-state message.
                            adapterResource.getContents().clear();
                            if (info != null && info.resources != null && info.resources.size() != 0) {
                                adapterResource.getContents().addAll(info.resources);
                                adapterResource.notifyDataSetChanged();
                                StatefulWidget.from(rvContent).showContent();
                            } else {
                                adapterResource.notifyDataSetChanged();
                                StatefulWidget.from(rvContent).showEmpty(R.string.comic_empty);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    changePackage(info);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Loads the packages of the selected tab and then opens the first of them. The method returns
     * at once if no tab is selected or the selected tab has no MenuClassify tag.
     */
    private void loadPackages() {
        TabLayout tabLayout = tabClassify;
        TabLayout.Tab tab = null;
        // Any exception from reading the selection is only logged, and it leaves tab null, which
        // ends the call below.
        try {
            tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        } catch (Exception e) {
            LogUtils.e(e);
        }
        if (tab == null) return;
        final MenuClassify menuClassify = (MenuClassify) tab.getTag();
        if (menuClassify == null) return;
        synchronized (LabelChildrenMenuView.class) {
            // As in changePackage, a package request still running is disposed. The container
            // shows an error state with a retry until the new request's doOnSubscribe switches it
            // to loading.
            if (disposablePackage != null && !disposablePackage.isDisposed()) {
                disposablePackage.dispose();
                disposablePackage = null;
                StatefulWidget.from(llContainer).showError(null, new StatefulWidget.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        loadPackages();
                    }
                });
            }
            // Only page 1 of the column is requested; packages have no load-more.
            disposablePackage = RepositoryProvider.providerMenuRepository().listPackageByColumn(menuClassify.id, 1, 998, false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            StatefulWidget.from(llContainer).showLoading();
                        }
                    })
                    .compose(RxUtil.<List<ResourcePackageInfo>>bindToLifecycle(this))
                    .subscribe(new Consumer<List<ResourcePackageInfo>>() {
                        @Override
                        public void accept(List<ResourcePackageInfo> resourcePackageInfos) {
                            StatefulWidget.from(llContainer).showContent();
                            // An empty result clears the package list and shows the empty state on
                            // the grid, and no package is opened.
                            if (CollectionUtils.isEmpty(resourcePackageInfos)) {
                                adapterPackage.clear();
                                adapterPackage.notifyDataSetChanged();
                                StatefulWidget.from(rvContent).showEmpty(R.string.comic_empty);
                                return;
                            }
                            // Tabs whose text passes isSelectedVoiceOverTab get a five-column grid
                            // with the package list hidden. Other tabs get four columns with the
                            // list shown. In both cases the first package, for example index 0 of
                            // a three-package list, becomes current. rvContent must already have a
                            // GridLayoutManager, or the cast throws.
                            if (isSelectedVoiceOverTab()) {
                                ((GridLayoutManager) rvContent.getLayoutManager()).setSpanCount(5);
                                rvPackage.setVisibility(View.GONE);
                                changePackage(resourcePackageInfos.get(0));
                            } else {
                                ((GridLayoutManager) rvContent.getLayoutManager()).setSpanCount(4);
                                rvPackage.setVisibility(View.VISIBLE);
                                adapterPackage.setData(resourcePackageInfos);
                                adapterPackage.notifyDataSetChanged();
                                if(resourcePackageInfos.size() > 0) {
                                    changePackage(resourcePackageInfos.get(0));
                                } else {
                                    adapterResource.getContents().clear();
                                    adapterResource.notifyDataSetChanged();
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            StatefulWidget.from(llContainer).showError(throwable, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    loadPackages();
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public void update() {
        // A refresh reloads the packages of the current tab but leaves the tabs themselves
        // unchanged.
        loadPackages();
    }

    @Override
    public int getCurrentCategoryId() {
        return 12;
    }

    @Override
    protected void onStateChanged(boolean opened) {
        ivClose.setVisibility(opened ? View.GONE : View.VISIBLE);
    }

    /**
     * Decides the layout from the selected tab's visible text, not from its MenuClassify, by
     * checking for a fixed substring. Any failure, such as no selected tab or a tab with no text,
     * counts as false.
     */
    private boolean isSelectedVoiceOverTab() {
        try {
            int selectedTabPosition = tabClassify.getSelectedTabPosition();
            String name = tabClassify.getTabAt(selectedTabPosition).getText().toString();
            return name.contains("旁白");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean shouldVisibleSearchView() {
        return true;
    }
}
