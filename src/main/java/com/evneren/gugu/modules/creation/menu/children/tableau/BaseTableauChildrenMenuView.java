/*
 * Shows a child menu with a row of category tabs, a list of resources for the selected tab and an
 * optional live preview image. The constructor builds the list adapter and calls reloadMenu, which
 * turns the subclass's loadMenu result into tabs. Selecting a tab, or calling update, runs
 * reloadData, which fetches the selected package by id and refills the list. Clicking a resource
 * records a history entry, applies the first entry of its list and clears its new flag.
 * onStateChanged shows the preview and subscribes to the root view's bitmap stream when expanded,
 * and disposes that subscription when collapsed.
 */
package com.evneren.gugu.modules.creation.menu.children.tableau;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lcodecore.tkrefreshlayout.utils.DensityUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.local.db.HistoryDao;
import com.evneren.gugu.data.model.history.HistoryEntity;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.libraries.app.DisplayUtils;
import com.evneren.gugu.libraries.app.ResourcesUtils;
import com.evneren.gugu.libraries.common.CollectionUtils;
import com.evneren.gugu.libraries.common.LogUtils;
import com.evneren.gugu.libraries.common.ToastUtils;
import com.evneren.gugu.libraries.exception.ExceptionUtils;
import com.evneren.gugu.modules.creation.menu.ICreationMenuRootView;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ResourceAdapterConvert;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ShopAdapterConvert;
import com.evneren.gugu.modules.creation.menu.base.OnItemClickListener;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.base.TabLayoutHelper;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the type number, the source of the tab list and the analytics call made on a
 * resource click.
 */
abstract class BaseTableauChildrenMenuView extends BaseChildrenMenuView {
    private View rootView;
    private View ivClose;
    private TabLayout tabClassify;
    private RecyclerView rvContent;
    private ImageView ivPreview;

    /**
     * Holds one shop entry (the Integer appended in reloadData) followed by ResourceInfo items,
     * each drawn by its own registered convert.
     */
    private MultipleRecyclerAdapter resourcePackageAdapter;

    /**
     * Live while the panel is expanded and the root view gave a preview stream; the item click
     * checks it to decide whether to request a new preview.
     */
    private Disposable previewDisposable;
    /**
     * The load for the current tab, kept so that starting a new load can dispose the old one
     * first.
     */
    private Disposable dataDisposable;

    public BaseTableauChildrenMenuView(@NonNull Context context) {
        super(context);
        // The layout is inflated into contentLayout from the base class, so all findViewById calls
        // below must come after this line.
        inflate(context, R.layout.view_creation_menu_template_children_tableau, contentLayout);

        rootView = findViewById(R.id.root_view);
        ivPreview = findViewById(R.id.iv_preview);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        tabClassify = findViewById(R.id.tab_classify);
        rvContent = findViewById(R.id.rv_content);
        resourcePackageAdapter = MultipleRecyclerAdapter.create()
                .register(new ShopAdapterConvert().itemClick(new OnItemClickListener<Integer>() {
                    @Override
                    public void onItemClick(Integer data, int position) {
                        gotoCloudShop(14);
                    }
                }))
                .register(new ResourceAdapterConvert()
                        .showFlagNew(true)
                        .showName(true)
                        .itemClick(new OnItemClickListener<ResourceInfo>() {
                            @Override
                            public void onItemClick(final ResourceInfo info, int position) {
                                // A resource with a null or empty list is ignored entirely: no
                                // tracking, no history, no selection and its new flag stays set.
                                if (info.list != null && info.list.size() > 0) {
                                    trackEvent();
                                    // The history key joins "14_" with getType, so type 3 gives
                                    // "14_3", stored with the selected tab's category id and the
                                    // current time; any exception is swallowed so the resource is
                                    // still applied.
                                    try {
                                        TabLayout.Tab tab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
                                        if (tab != null && tab.getTag() != null) {
                                            MenuClassify classify = (MenuClassify) tab.getTag();
                                            HistoryDao.saveOrUpdate(new HistoryEntity("14_" + getType(), classify.id, System.currentTimeMillis()));
                                        }
                                    } catch (Exception ignored) {

                                    }
                                    // Only the first element of the resource's list is applied,
                                    // always as ResourceType.FG.
                                    selectResourceCollapsed(ResourceType.FG, info.list.get(0));
                                    // A preview refresh is requested only while the preview
                                    // subscription is live, which in practice means the panel is
                                    // expanded; the image arrives through the subject subscribed
                                    // in onStateChanged.
                                    if (previewDisposable != null && !previewDisposable.isDisposed() &&
                                            getMenuRootView() != null &&
                                            getMenuRootView() instanceof ICreationMenuRootView) {
                                        ((ICreationMenuRootView) getMenuRootView()).previewCurrentEditBlockScaleByWidth(
                                                DensityUtil.dp2px(getContext(), 110f));
                                    }

                                    // Clears the flag only on the in-memory item, then redraws the
                                    // whole list so the badge disappears.
                                    info.hasNew = 0;
                                    resourcePackageAdapter.notifyDataSetChanged();
                                }
                            }
                        }));
        rvContent.setHasFixedSize(true);
        rvContent.setAdapter(resourcePackageAdapter);
        // Registered before reloadMenu runs, because adding the first tab to an empty support
        // TabLayout selects it and fires this listener, which is what loads the first category's
        // resources.
        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                reloadData();
            }
        });

        reloadMenu();
    }

    @Override
    public void update() {
        super.update();
        // Refreshes only the selected tab's resources; the tab list itself is not reloaded.
        reloadData();
    }

    private void reloadMenu() {
        // The loading state covers the whole root view here, while reloadData uses only the list.
        loadMenu()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<ResourcePackageInfo>>bindToLifecycle(BaseTableauChildrenMenuView.this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        StatefulWidget.from(rootView).showLoading();
                    }
                })
                .map(new Function<List<ResourcePackageInfo>, List<MenuClassify>>() {
                    @Override
                    public List<MenuClassify> apply(List<ResourcePackageInfo> resourcePackageInfos) throws Exception {
                        List<MenuClassify> list = new ArrayList<>();
                        for (ResourcePackageInfo info : resourcePackageInfos) {
                            MenuClassify menuClassify = new MenuClassify(info.id, info.name);
                            list.add(menuClassify);
                        }
                        return list;
                    }
                })
                .compose(RxUtil.<List<MenuClassify>>bindToLifecycle(BaseTableauChildrenMenuView.this))
                .subscribe(new Consumer<List<MenuClassify>>() {
                    @Override
                    public void accept(List<MenuClassify> list) throws Exception {
                        // Tabs are rebuilt from scratch; each tab's tag holds its MenuClassify,
                        // which reloadData and the item click read back.
                        tabClassify.removeAllTabs();
                        for (MenuClassify classify : list) {
                            tabClassify.addTab(tabClassify.newTab().setText(classify.name).setTag(classify));
                        }
                        TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19f));

                        // With no categories the root view shows an empty state whose action opens
                        // the shop instead of showing content.
                        if (!CollectionUtils.isEmpty(list)) {
                            StatefulWidget.from(rootView).showContent();
                        } else {
                            StatefulWidget.from(rootView).showEmpty(true, new StatefulWidget.OnJumpListener() {
                                @Override
                                public void onJump() {
                                    gotoCloudShop(14);
                                }
                            });
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Retry runs the whole menu load again, including the loading state.
                        StatefulWidget.from(rootView).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                reloadMenu();
                            }
                        });
                    }
                });
    }


    private void reloadData() {
        // With no selected tab, or a tab without a tag, nothing is loaded and the list keeps its
        // old state.
        TabLayout.Tab tab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
        if (tab != null && tab.getTag() != null) {
            MenuClassify classify = (MenuClassify) tab.getTag();
            // Disposing the earlier request stops a slower response for a previously selected tab
            // from overwriting this one.
            if (dataDisposable != null && !dataDisposable.isDisposed()) {
                dataDisposable.dispose();
            }
            dataDisposable = loadData(classify.id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxUtil.<ResourcePackageInfo>bindToLifecycle(BaseTableauChildrenMenuView.this))
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    })
                    .subscribe(new Consumer<ResourcePackageInfo>() {
                        @Override
                        public void accept(ResourcePackageInfo resourcePackageInfo) throws Exception {
                            // The list is cleared and the shop entry is put at position 0, ahead
                            // of the package's resources.
                            resourcePackageAdapter.clear();
                            resourcePackageAdapter.append(0);
                            if (!CollectionUtils.isEmpty(resourcePackageInfo.resources)) {
                                resourcePackageAdapter.addData(resourcePackageInfo.resources);
                                resourcePackageAdapter.notifyDataSetChanged();
                                StatefulWidget.from(rvContent).showContent();
                            } else {
                                // An empty package shows an empty state on the list area with an
                                // action that opens the shop.
                                StatefulWidget.from(rvContent).showEmpty(true, new StatefulWidget.OnJumpListener() {
                                    @Override
                                    public void onJump() {
                                        gotoCloudShop(14);
                                    }
                                });
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    // Retry reloads whatever tab is selected at that moment.
                                    reloadData();
                                }
                            });
                        }
                    });
        }
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_tableau);
    }

    @Override
    protected void onStateChanged(boolean isExpanded) {
        // The close button is shown only while collapsed.
        ivClose.setVisibility(isExpanded ? GONE : VISIBLE);
        if (isExpanded) {
            // The preview is used only when the root view implements ICreationMenuRootView;
            // otherwise expanding changes nothing but the close button.
            if (getMenuRootView() instanceof ICreationMenuRootView) {
                ivPreview.setVisibility(VISIBLE);
                // Subscribes once and keeps the subscription across repeated expands until a
                // collapse disposes it; a null subject leaves the preview empty.
                if (previewDisposable == null || previewDisposable.isDisposed()) {
                    if (getMenuRootView() != null && getMenuRootView() instanceof ICreationMenuRootView) {
                        PublishSubject<Bitmap> previewSubject = ((ICreationMenuRootView) getMenuRootView()).getCurrentEditBlockPreviewSubject();
                        if (previewSubject != null) {
                            previewDisposable = previewSubject
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(RxUtil.<Bitmap>bindToLifecycle(BaseTableauChildrenMenuView.this))
                                    .subscribe(new Consumer<Bitmap>() {
                                        @Override
                                        public void accept(Bitmap bitmap) throws Exception {
                                            ivPreview.setImageBitmap(bitmap);
                                            // Height keeps the bitmap's aspect ratio at the view's
                                            // current width: width 300 with a 600x400 bitmap gives
                                            // 300 * 400 / 600 = 200.
                                            ivPreview.getLayoutParams().height = ivPreview.getLayoutParams().width * bitmap.getHeight() / bitmap.getWidth();
                                        }
                                    });
                        }
                    }
                }

                // Asks the root view to publish a preview scaled to a 110 dp width, which arrives
                // in the subscriber above.
                if (previewDisposable != null && !previewDisposable.isDisposed() &&
                        getMenuRootView() != null &&
                        getMenuRootView() instanceof ICreationMenuRootView) {
                    ((ICreationMenuRootView) getMenuRootView()).previewCurrentEditBlockScaleByWidth(
                            DensityUtil.dp2px(getContext(), 110f));
                }
            }
        } else {
            // Disposing here makes the next expand subscribe again.
            ivPreview.setVisibility(GONE);
            if (previewDisposable != null && !previewDisposable.isDisposed()) {
                previewDisposable.dispose();
            }
        }
    }

    /**
     * Used in the history key and, in subclasses, to pick which tableau list is loaded.
     */
    protected abstract int getType();

    /**
     * Package-private and not abstract, so subclasses may keep this static package lookup by id or
     * replace it.
     */
    Observable<ResourcePackageInfo> loadData(String packageId) {
        return RepositoryProvider.providerMenuRepository().packageInfoStatic(packageId);
    }

    /**
     * Provides the packages that become the tabs.
     */
    abstract Observable<List<ResourcePackageInfo>> loadMenu();

    /**
     * Called once per resource click that has a non-empty list, before the resource is applied.
     */
    protected abstract void trackEvent();
}
