/*
 * Shows a scene picker panel with category tabs over a paged list of resource packages, and four
 * shortcut buttons for VR, album photo, colour and eraser. The constructor wires the adapter, the
 * shortcut buttons and the tab listener, and starts `loadMenu`. `loadMenu` fills the tabs
 * asynchronously, and each selected tab drives `loadData`, which replaces or appends packages.
 * Tapping a package hands it to whichever root-view interface the host implements, then records
 * use history for packages that need no purchase. Loading, empty and error states are shown
 * through `StatefulWidget`: on `rootView` for the tab menu and on `rvContent` for the package
 * list.
 */
package com.evneren.gugu.modules.creation.menu.children.main;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.local.db.UseHistoryDao;
import com.evneren.gugu.data.model.history.HistoryEntity;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.menu.IMovieMenuRootView;
import com.evneren.gugu.module.movie.menu.classify.MovieSceneMenuView;
import com.evneren.gugu.modules.creation.guide.fresh.EditorSceneGuide;
import com.evneren.gugu.modules.creation.menu.ICreationMenuRootView;
import com.evneren.gugu.modules.creation.menu.adapters.items.PackageAdapterItem;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.base.TabLayoutHelper;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.app.ContextProxy;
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

public class SceneChildrenMenuView extends BaseChildrenMenuView implements View.OnClickListener {
    /**
     * Request code passed both to the album chooser and to `MovieSceneMenuView.selectResource` for
     * the scene-photo shortcut.
     */
    public static final int REQUEST_CODE_CHOOSE_ALBUM_IMAGE = 0xB54B;
    public static final int REQUEST_CODE_CROP_ALBUM_IMAGE = 0xB54C;
    private View rootView;
    private View ivClose;
    private TabLayout tabClassify;
    private RecyclerView rvContent;
    private MultipleTypeRecyclerAdapter resourcePackageAdapter;
    /**
     * Next page to request: a fresh load sets it to 1, and each successful response adds 1, so
     * after the first page arrives a load-more asks for page 2.
     */
    private int page;
    /**
     * Holds the latest package subscription; a fresh load disposes it first so a late response for
     * the previously selected tab cannot overwrite the new one.
     */
    private Disposable dataDisposable;

    public SceneChildrenMenuView(@NonNull Context context) {
        super(context);
        // Inflates into `contentLayout` from the base class, so the `findViewById` calls below
        // resolve children of that layout.
        inflate(context, R.layout.view_creation_menu_children_scene, contentLayout);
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
                .register(new PackageAdapterItem().showFlagNew(true).showFlagPrice(true).itemClick(new OnItemClickListener<ResourcePackageInfo>() {
                    @Override
                    public void onItemClick(final ResourcePackageInfo item, int position) {
                        // The two root-view checks are independent, so a root implementing both
                        // interfaces receives both calls; either way, the chosen resource comes
                        // back as a collapsed `SCENE` selection.
                        if (getMenuRootView() instanceof ICreationMenuRootView) {
                            ((ICreationMenuRootView) getMenuRootView()).showOperationByChooseResource(item, true, new OnResultCallback<ResourceInfoAtom>() {
                                @Override
                                public void onResult(ResourceInfoAtom info) {
                                    selectResourceCollapsed(ResourceType.SCENE, info);
                                }
                            });
                        }
                        if (getMenuRootView() instanceof IMovieMenuRootView) {
                            ((IMovieMenuRootView) getMenuRootView()).showOperationByChooseResource(item, new OnResultCallback<ResourceInfoAtom>() {
                                @Override
                                public void onResult(ResourceInfoAtom info) {
                                    selectResourceCollapsed(ResourceType.SCENE, info);
                                }
                            });
                        }
                        // Redraws only when `removeNewTag` reports it changed the item, so the new
                        // badge disappears after the first tap.
                        if (BaseChildrenMenuView.removeNewTag(item)) {
                            resourcePackageAdapter.notifyDataSetChanged();
                        }
                        // History is recorded only for packages that don't require buying, and the
                        // per-category entry only when the tab has a `MenuClassify` tag; for
                        // classify id 7 the key is "0_7". The untagged first tab writes only the
                        // global history.
                        if (!item.isShouldBuy()) {
                            RepositoryProvider.providerMenuRepository().appendUseHistory("USE_HISTORY_SCENE", item.id);
                            TabLayout.Tab currentTab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
                            if (currentTab != null && currentTab.getTag() instanceof MenuClassify) {
                                MenuClassify menuClassify = (MenuClassify) currentTab.getTag();
                                UseHistoryDao.saveOrUpdate(new HistoryEntity("0_" + menuClassify.id, item.id, System.currentTimeMillis()));
                            }
                        }
                    }
                }));
        // Load-more appends the next page rather than replacing the list.
        resourcePackageAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });
        rvContent.setAdapter(resourcePackageAdapter);
        findViewById(R.id.iv_menu_scene_vr).setOnClickListener(this);
        findViewById(R.id.iv_menu_scene_photo).setOnClickListener(this);
        findViewById(R.id.iv_menu_scene_color).setOnClickListener(this);
        findViewById(R.id.iv_menu_scene_earsea).setOnClickListener(this);
        loadMenu();
        // The listener is attached right after `loadMenu` starts; because `loadMenu` delivers on
        // the main thread later, the listener is already in place when the tabs are added.
        // TabLayout selects the first tab added to an empty layout, which triggers `update()` and
        // the first package load.
        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                update();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The VR shortcut is hidden when this panel serves `MovieSceneMenuView`.
        if (getClassifyMenuView() instanceof MovieSceneMenuView) {
            findViewById(R.id.iv_menu_scene_vr).setVisibility(GONE);
        }
    }

    /**
     * Requests the category list for the same 10 returned by `getCurrentCategoryId`. It shows
     * loading over the whole panel, and on success rebuilds the tabs with a fixed untagged first
     * tab followed by one tagged tab per classify. The missing tag is what `loadData` treats as
     * "all packages". On failure it shows an error whose retry calls `loadMenu` again.
     */
    private void loadMenu() {
        RepositoryProvider.providerMenuRepository()
                .listCategoryMenu(10)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        StatefulWidget.from(rootView).showLoading();
                    }
                }).compose(RxUtil.<List<MenuClassify>>bindToLifecycle(this))
                .subscribe(new Consumer<List<MenuClassify>>() {
                    @Override
                    public void accept(List<MenuClassify> menuClassifyList) throws Exception {
                        // Clearing first keeps a retry from duplicating tabs.
                        tabClassify.removeAllTabs();
                        tabClassify.addTab(tabClassify.newTab().setText("全部"));
                        for (MenuClassify classify : menuClassifyList) {
                            tabClassify.addTab(tabClassify.newTab().setText(classify.name).setTag(classify));
                        }
                        // Sets the tab indicator width to 19 dp.
                        TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19.0F));
                        StatefulWidget.from(rootView).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(rootView).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                loadMenu();
                            }
                        });
                    }
                });
    }

    @Override
    public void update() {
        loadData(false);
    }

    /**
     * Loads the package page for the selected tab. It returns immediately when no tab is selected,
     * which happens before `loadMenu` has added any tabs. A fresh load cancels the previous
     * request, restarts at page 1 and turns load-more off until a response shows there is more
     * data.
     */
    private void loadData(final boolean isLoadMore) {
        TabLayout.Tab currentTab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
        if (currentTab == null) {
            return;
        }
        if (!isLoadMore) {
            if (dataDisposable != null) {
                dataDisposable.dispose();
            }
            page = 1;
            resourcePackageAdapter.setEnableLoadMore(false);
        }

        // `packageSize` is used only for a category request; the all-packages call passes 10
        // instead.
        final int packageSize = 100;
        final MenuClassify menuClassify = (MenuClassify) currentTab.getTag();
        Observable<List<ResourcePackageInfo>> dataObservable;
        if (menuClassify == null) {
            dataObservable = RepositoryProvider.providerMenuRepository().listAllPackage(10, page, false);
        } else {
            dataObservable = RepositoryProvider.providerMenuRepository().listPackageByColumn(menuClassify.id, page, packageSize, false);
        }

        dataDisposable = dataObservable.observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<ResourcePackageInfo>>bindToLifecycle(SceneChildrenMenuView.this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Load-more keeps the current list visible instead of covering it with the
                        // loading state.
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List<ResourcePackageInfo>>() {
                    @Override
                    public void accept(final List<ResourcePackageInfo> packageInfoList) throws Exception {
                        page++;
                        // An empty page turns load-more off, which stops further requests until
                        // the next fresh load turns it back on.
                        resourcePackageAdapter.setEnableLoadMore(packageInfoList.size() > 0);
                        // Only a fresh load replaces the contents. An empty first page shows the
                        // empty state after the adapter is notified.
                        if (!isLoadMore) {
                            resourcePackageAdapter.getContents().clear();
                            if (packageInfoList.size() == 0) {
                                resourcePackageAdapter.notifyDataSetChanged();
                                StatefulWidget.from(rvContent).showEmpty(R.string.comic_empty);
                                return;
                            }
                        }
                        // For load-more this appends after the existing items; for a fresh load
                        // the list was cleared just above.
                        resourcePackageAdapter.getContents().addAll(packageInfoList);
                        resourcePackageAdapter.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showContent();

                        // The guide is offered only on the untagged "all" tab and only when that
                        // response had items.
                        if (menuClassify == null && packageInfoList.size() > 0) {
                            showGuide(rvContent);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Retry repeats the same mode; since `page` only increases on success, a
                        // failed load-more asks for the same page again.
                        StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                loadData(isLoadMore);
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Each case handles one of the four shortcut buttons registered in the constructor.
        switch (v.getId()) {
            case R.id.iv_menu_scene_vr:
                if (getMenuRootView() instanceof ICreationMenuRootView) {
                    ((ICreationMenuRootView) getMenuRootView()).showOperationByVr();
                }
                break;
            case R.id.iv_menu_scene_photo:
                // In the movie variant, the photo shortcut goes through `MovieSceneMenuView`.
                // Otherwise the album chooser opens for one image, but only when the context is an
                // `Activity`.
                if (getClassifyMenuView() instanceof MovieSceneMenuView) {
                    ((MovieSceneMenuView) getClassifyMenuView()).selectResource(ResourceType.SCENE_PHOTO, REQUEST_CODE_CHOOSE_ALBUM_IMAGE);
                    break;
                }
                if (getContext() instanceof Activity) {
                    ImageOperateHelper.openChoose(new ContextProxy(getContext()), 1, REQUEST_CODE_CHOOSE_ALBUM_IMAGE);
                }
                break;
            case R.id.iv_menu_scene_color:
                // A creation root handles colour entirely on its own. A movie root returns the
                // picked colour, which is then selected as a `COLOR` resource on
                // `MovieSceneMenuView`.
                if (getMenuRootView() instanceof ICreationMenuRootView) {
                    ((ICreationMenuRootView) getMenuRootView()).showOperationByColor();
                }
                if (getMenuRootView() instanceof IMovieMenuRootView) {
                    ((IMovieMenuRootView) getMenuRootView()).showOperationByColor(new OnResultCallback<Integer>() {
                        @Override
                        public void onResult(Integer colorInfo) {
                            if (getClassifyMenuView() instanceof MovieSceneMenuView) {
                                ((MovieSceneMenuView) getClassifyMenuView()).selectResource(ResourceType.COLOR, colorInfo);
                            }
                        }
                    });
                }
                break;
            case R.id.iv_menu_scene_earsea:
                // The eraser needs no picker, so it is selected as collapsed at once.
                selectResourceCollapsed(ResourceType.SCENE_ERASER, true);
                break;
        }
    }

    @Override
    public int getCurrentCategoryId() {
        // Matches the 10 passed to `listCategoryMenu`.
        return 10;
    }

    @Override
    protected void onStateChanged(boolean isExpanded) {
        // The close button appears only while the panel is collapsed.
        ivClose.setVisibility(isExpanded ? GONE : VISIBLE);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_scene);
    }

    @Override
    public boolean shouldVisibleSearchView() {
        return true;
    }

    /**
     * Shows the scene guide on the list, but only when the guide reports it should show and the
     * panel is not expanded. The guide is posted 100 ms later on this view, so it runs after the
     * current data callback has finished updating the adapter.
     */
    private void showGuide(final RecyclerView rvContent) {
        if (EditorSceneGuide.isShouldShow() && !isExpanded()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    EditorSceneGuide.show(rvContent);
                }
            }, 100);
        }
    }
}
