/*
 * Shows a scene picker: category tabs loaded from the menu repository, a paged list of resource
 * packages for the selected tab, and three shortcut buttons for photo, color and eraser scenes.
 * The constructor wires the views, starts the category load and then listens for tab selection.
 * Each tab selection reloads the first page of packages, and reaching the end of the list fetches
 * the next page. A chosen package or shortcut is handed to whichever root menu view or classify
 * menu view the panel is attached to. Packages that need no purchase are then recorded in use
 * history.
 */
package com.evneren.gugu.modules.creation.menu.children.storyboard;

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

public class StoryboardSceneChildrenMenuView extends BaseChildrenMenuView implements View.OnClickListener {
    private View rootView;
    private View ivClose;
    private TabLayout tabClassify;
    private RecyclerView rvContent;

    private MultipleTypeRecyclerAdapter resourcePackageAdapter;

    /**
     * Next page number to request. Each fresh load resets it to 1, and every successful response
     * increments it, so a load-more asks for the page after the last one received.
     */
    private int page;

    /**
     * Holds the latest package request. A fresh load disposes it so that a slower response for a
     * previously selected tab cannot overwrite the new list.
     */
    private Disposable loadDisposable;

    public StoryboardSceneChildrenMenuView(@NonNull Context context) {
        super(context);

        inflate(context, R.layout.view_creation_menu_children_storyboard_scene, contentLayout);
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
                .register(new PackageAdapterItem().showFlagNew(true).showFlagPrice(true)
                        .itemClick(new OnItemClickListener<ResourcePackageInfo>() {
                            @Override
                            public void onItemClick(ResourcePackageInfo data, int pos) {
                                // The two root-type checks are independent, so a root implementing
                                // both interfaces would receive both requests. In either case the
                                // resource atom chosen through the callback is applied as a SCENE
                                // via selectResourceCollapsed.
                                if (getMenuRootView() instanceof ICreationMenuRootView) {
                                    ((ICreationMenuRootView) getMenuRootView()).showOperationByChooseResource(data, false, new OnResultCallback<ResourceInfoAtom>() {
                                        @Override
                                        public void onResult(ResourceInfoAtom result) {
                                            selectResourceCollapsed(ResourceType.SCENE, result);
                                        }
                                    });
                                }

                                if (getMenuRootView() instanceof IMovieMenuRootView) {
                                    ((IMovieMenuRootView) getMenuRootView()).showOperationByChooseResource(data, new OnResultCallback<ResourceInfoAtom>() {
                                        @Override
                                        public void onResult(ResourceInfoAtom result) {
                                            selectResourceCollapsed(ResourceType.SCENE, result);
                                        }
                                    });
                                }

                                // The list is fully refreshed only when removeNewTag reports that
                                // a new flag was actually cleared.
                                if (removeNewTag(data)) {
                                    resourcePackageAdapter.notifyDataSetChanged();
                                }

                                // Packages that must be bought are not recorded. A free pick is
                                // appended to the scene use history. When a category tab is
                                // selected, the pick is also saved locally under "0_" plus that
                                // category's id, with the current time. The untagged first tab
                                // therefore only records the repository history.
                                if (!data.isShouldBuy()) {
                                    RepositoryProvider.providerMenuRepository().appendUseHistory("USE_HISTORY_SCENE", data.id);

                                    TabLayout.Tab tab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
                                    if (tab != null && tab.getTag() instanceof MenuClassify) {
                                        MenuClassify menuClassify = (MenuClassify) tab.getTag();
                                        UseHistoryDao.saveOrUpdate(new HistoryEntity("0_" + menuClassify.id, data.id, System.currentTimeMillis()));
                                    }
                                }
                            }
                        }));
        resourcePackageAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Passing true keeps the page counter and appends to the current items instead of
                // clearing them.
                loadData(true);
            }
        });
        rvContent.setAdapter(resourcePackageAdapter);

        findViewById(R.id.iv_menu_scene_photo).setOnClickListener(this);
        findViewById(R.id.iv_menu_scene_color).setOnClickListener(this);
        findViewById(R.id.iv_menu_scene_earsea).setOnClickListener(this);

        // The tab listener is registered right after the category request is subscribed. Tabs are
        // only added later, in the main-thread callback, and adding the first tab selects it,
        // which triggers update and loads the first page.
        loadMenu();
        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                update();
            }
        });
    }

    /**
     * Loads the categories and rebuilds the tabs. The whole root view shows a loading state until
     * the list arrives, and shows an error state with a retry button if the request fails.
     */
    private void loadMenu() {
        RepositoryProvider.providerMenuRepository().listCategoryMenu(10)
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) {
                StatefulWidget.from(rootView).showLoading();
            }
        }).compose(RxUtil.<List<MenuClassify>>bindToLifecycle(this)).subscribe(new Consumer<List<MenuClassify>>() {
            @Override
            public void accept(List<MenuClassify> menuClassifyList) {
                // The first tab carries no tag. loadData treats a null tag as "all packages",
                // while every other tab carries its MenuClassify for a per-category request.
                tabClassify.removeAllTabs();
                tabClassify.addTab(tabClassify.newTab().setText("全部"));
                for (MenuClassify classify : menuClassifyList) {
                    tabClassify.addTab(tabClassify.newTab().setText(classify.name).setTag(classify));
                }
                TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19.0F));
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
                        // Retry repeats the whole category load, including the loading state.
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
     * Loads one page of packages for the selected tab. It does nothing when no tab is selected,
     * for example before the categories have arrived.
     */
    private void loadData(final boolean isLoadMore) {
        TabLayout.Tab currentTab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
        if (currentTab == null) {
            return;
        }
        // A fresh load disposes the previous request, restarts at page 1 and disables load-more
        // until the response shows that more data may exist.
        if (!isLoadMore) {
            if (loadDisposable != null) {
                loadDisposable.dispose();
            }
            page = 1;
            resourcePackageAdapter.setEnableLoadMore(false);
        }

        Observable<List<ResourcePackageInfo>> observable;
        // The untagged tab requests across all packages; a category tab requests by that
        // category's id with its own paging arguments.
        if (currentTab.getTag() == null) {
            observable = RepositoryProvider.providerMenuRepository().listAllPackage(10, page, true);
        } else {
            MenuClassify menuClassify = (MenuClassify) currentTab.getTag();
            observable = RepositoryProvider.providerMenuRepository().listPackageByColumn(menuClassify.id, page, 100, true);
        }

        loadDisposable = observable.observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<ResourcePackageInfo>>bindToLifecycle(this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // The loading state covers the list only on a fresh load, so existing
                        // items stay visible while the next page is fetched.
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                }).subscribe(new Consumer<List<ResourcePackageInfo>>() {
            @Override
            public void accept(List<ResourcePackageInfo> modelIResourcePackages) {
                page++;
                // Load-more stays enabled while pages come back non-empty. For example, a fresh
                // load returning 8 items moves page from 1 to 2 and enables load-more. If page 2
                // then returns 0 items, page becomes 3 and load-more is switched off.
                resourcePackageAdapter.setEnableLoadMore(modelIResourcePackages.size() > 0);
                if (!isLoadMore) {
                    resourcePackageAdapter.getContents().clear();
                    if (modelIResourcePackages.size() == 0) {
                        resourcePackageAdapter.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showEmpty(R.string.comic_empty);
                        // Returns after notifying the adapter, leaving the empty state showing.
                        return;
                    }
                }
                // On load-more, an empty page appends nothing and still shows the content state.
                resourcePackageAdapter.getContents().addAll(modelIResourcePackages);
                resourcePackageAdapter.notifyDataSetChanged();
                StatefulWidget.from(rvContent).showContent();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LogUtils.e(throwable);
                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        // The retry reuses the same flag. After a failed load-more, page was not
                        // incremented, so the same page is requested again.
                        loadData(isLoadMore);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_scene_photo:
                // Inside a MovieSceneMenuView, the photo scene is selected directly and the break
                // skips the image chooser. Otherwise the chooser opens only when the context is an
                // Activity, with the same request value.
                if (getClassifyMenuView() instanceof MovieSceneMenuView) {
                    ((MovieSceneMenuView) getClassifyMenuView()).selectResource(ResourceType.SCENE_PHOTO, 46411);
                    break;
                }
                if (getContext() instanceof Activity) {
                    ImageOperateHelper.openChoose(new ContextProxy(getContext()), 1, 46411);
                }
                break;
            case R.id.iv_menu_scene_color:
                // The creation root opens its color operation without a callback. The movie root
                // returns the picked color, which is applied as a COLOR resource only when the
                // classify view is a MovieSceneMenuView.
                if (getMenuRootView() instanceof ICreationMenuRootView) {
                    ((ICreationMenuRootView) getMenuRootView()).showOperationByColor();
                }

                if (getMenuRootView() instanceof IMovieMenuRootView) {
                    ((IMovieMenuRootView) getMenuRootView()).showOperationByColor(new OnResultCallback<Integer>() {
                        @Override
                        public void onResult(Integer result) {
                            if (getClassifyMenuView() instanceof MovieSceneMenuView) {
                                ((MovieSceneMenuView) getClassifyMenuView()).selectResource(ResourceType.COLOR, result);
                            }
                        }
                    });
                }

                break;
            case R.id.iv_menu_scene_earsea:
                // The eraser needs no picker and is applied at once, with true as its value.
                selectResourceCollapsed(ResourceType.SCENE_ERASER, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStateChanged(boolean isCollapsed) {
        // The close button is shown only while the panel is expanded.
        ivClose.setVisibility(isCollapsed ? GONE : VISIBLE);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_scene);
    }

    @Override
    public int getCurrentCategoryId() {
        // Matches the category id passed to both the category request and the all-package request
        // above.
        return 10;
    }

    @Override
    public boolean shouldVisibleSearchView() {
        return true;
    }
}
