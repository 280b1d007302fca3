/*
 * A child menu with two tabs for a movie editor. Each tab picks its own repository source.
 * Choosing a tab loads a list of columns into the left list; choosing a column loads pages of
 * packages or effects into a four-column grid. Clicking a grid item builds a selection and passes
 * it to the root menu view. The code relies on shared state: the two adapters, the page counter,
 * the current resource subscription and the selected tab's label, which decides both the data
 * source and whether a dismiss header appears above the grid.
 */
package com.evneren.gugu.module.movie.menu.children;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.menu.MenuColumn;
import com.evneren.gugu.data.model.menu.PackageInfo;
import com.evneren.gugu.data.model.menu.PicEffectInfo;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.action.PicEffectAction;
import com.evneren.gugu.module.movie.guide.MovieBgOrEventOrTableauMenuGuide;
import com.evneren.gugu.module.movie.menu.IMovieMenuRootView;
import com.evneren.gugu.module.movie.menu.MovieMenuRootView;
import com.evneren.gugu.module.movie.menu.adapters.LeftColumnAdapterConvert;
import com.evneren.gugu.module.movie.menu.adapters.MovieActionAdapterConvert;
import com.evneren.gugu.module.movie.menu.adapters.MoviePackageAdapterConvert;
import com.evneren.gugu.modules.creation.menu.adapters.converts.EffectAdapterConvert;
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
import com.evneren.lib.recyclerview.OnLoadMoreListener;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class TableauChildrenMenuView extends BaseChildrenMenuView {

    private LinearLayout llContainer;
    private TabLayout tabClassify;
    private RecyclerView rvPackage;
    private RecyclerView rvContent;
    private View ivClose;

    /**
     * Builds the whole view tree before any data arrives. The grid adapter registers three
     * converters, one per item kind: the dismiss action item, packages from the first tab and
     * effects from the second tab. The left adapter holds the columns, and a click on a column
     * reloads the grid.
     */
    public TableauChildrenMenuView(@NonNull Context context) {
        super(context);
        View.inflate(context, R.layout.view_flash_menu_children_audio, contentLayout);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        tabClassify = (TabLayout) findViewById(R.id.tab_classify);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        // Four cells per row; the grid and the left list each scroll independently.
        rvContent.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rvContent.setHasFixedSize(true);
        adapterResource = MultipleRecyclerAdapter.create().register(new MovieActionAdapterConvert() {
            @Override
            protected void onItemClick(String resId, int position) {
                // Picking the dismiss item clears the foreground, so the header that offers it is
                // removed right after.
                selectResourceCollapsed(ResourceType.MOVIE_PIC_DISMISS, resId);
                setDismissVisibleStatus(false);
            }
        }).register(new MoviePackageAdapterConvert() {
            @Override
            protected void onItemClick(PackageInfo packageInfo, int position) {
                // If the root view is not an IMovieMenuRootView, the click is ignored; the same
                // check guards the effect click below.
                if (getMenuRootView() instanceof IMovieMenuRootView) {
                    ((IMovieMenuRootView) getMenuRootView()).showOperationByChooseResourceAtom(packageInfo, new OnResultCallback<Pair<String, ResourceAtom>>() {
                        @Override
                        public void onResult(Pair<String, ResourceAtom> pairLocalAndRemotePath) {
                            // The root view returns the chosen string and atom pair only after its
                            // own operation UI finishes. The header is then switched on, but
                            // setDismissVisibleStatus adds it only while the first tab is
                            // selected.
                            getMenuRootView().selectResourceCollapsed(ResourceType.MOVIE_PIC_RES, pairLocalAndRemotePath);
                            setDismissVisibleStatus(true);
                        }
                    });
                }
            }
        }).register(new EffectAdapterConvert() {
            @Override
            protected void onItemClick(PicEffectInfo picEffectEntity, int position) {
                if (getMenuRootView() instanceof IMovieMenuRootView) {
                    // Copies the clicked effect into a new action with order 0 and a random id, so
                    // two clicks on the same effect give two distinct actions.
                    PicEffectAction picEffectAction = new PicEffectAction();
                    picEffectAction.order = 0;
                    picEffectAction.actionId = SecureUtil.getRandomInt();
                    picEffectAction.name = picEffectEntity.name;
                    picEffectAction.thumb = picEffectEntity.thumbnail;
                    picEffectAction.res = new PicEffectAction.EffectData();
                    // The enums are mapped by constant name. valueOf throws
                    // IllegalArgumentException if the source enum has a constant with no
                    // same-named counterpart in PicEffectAction.
                    picEffectAction.res.type = PicEffectAction.EffectType.valueOf(picEffectEntity.type.name());
                    picEffectAction.res.direction = PicEffectAction.EffectDirection.valueOf(picEffectEntity.direction.name());
                    picEffectAction.res.time = picEffectEntity.time;
                    picEffectAction.res.count = picEffectEntity.count;
                    picEffectAction.res.margin = picEffectEntity.margin;
                    picEffectAction.res.color = picEffectEntity.color;
                    getMenuRootView().selectResourceCollapsed(ResourceType.MOVIE_PIC_EFFECT, picEffectAction);
                }
            }
        });
        // Load-more stays off until a page comes back; the success handler turns it on or off from
        // each page's size.
        adapterResource.setEnableLoadMore(false);
        adapterResource.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                try {
                    // Loads the next page for the column selected in the left list. A failed cast
                    // or lookup is only logged, so no further page is requested.
                    loadResources(true, (MenuColumn) adapterPackage.getItem(adapterPackage.getSelectedPosition()));
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        });
        rvContent.setAdapter(adapterResource);
        rvPackage = (RecyclerView) findViewById(R.id.tv_menu_label_package);
        rvPackage.setHasFixedSize(true);
        rvPackage.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(10), 0));
        adapterPackage = MultipleRecyclerAdapter.create().register(new LeftColumnAdapterConvert() {
            @Override
            protected void onItemClick(MenuColumn menuColumn, int position) {
                // The selection must be stored before loadResources runs, because load-more later
                // reads the column back from the selected position.
                adapterPackage.setSelectedPosition(position);
                adapterPackage.notifyDataSetChanged();
                loadResources(false, menuColumn);
            }
        });
        rvPackage.setAdapter(adapterPackage);
        rvPackage.setNestedScrollingEnabled(false);
    }

    /**
     * Both adapters are assigned in the constructor, which runs after field initialisers.
     * Declaring them here without initialisers therefore keeps those values.
     */
    private MultipleRecyclerAdapter adapterResource;
    private MultipleRecyclerAdapter adapterPackage;

    @Override
    protected void onInitData() {
        // Clearing first keeps repeated init calls from stacking duplicate tabs.
        tabClassify.removeAllTabs();
        tabClassify.addTab(tabClassify.newTab().setText("前景"));
        tabClassify.addTab(tabClassify.newTab().setText("震动"));
        TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19));
        // Selects the first tab and, through selectTab, starts the first column load.
        selectTab(0);
    }

    @Override
    public void update() {
        super.update();
        // Rebuilds the header on each update, because the root's last picture action may have
        // changed since the menu was drawn.
        resetDismissVisibleStatus();
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            resetDismissVisibleStatus();
        }
    }

    /**
     * Loads the columns for the selected tab: category 2 for the first tab, the vibrate source
     * otherwise. On success the first column is selected and its resources are loaded, so one call
     * fills both lists.
     */
    private void loadClassifyList() {
        resetDismissVisibleStatus();
        Observable<List<MenuColumn>> observable;
        if (isSelectedForegroundTab()) {
            observable = RepositoryProvider.providerMovieMenu().listResourceColumnByCategory(2);
        } else {
            observable = RepositoryProvider.providerMovieMenu().listResourceColumnByVibrate();
        }
        observable.observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<MenuColumn>>bindLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // The loading state is shown on the whole container, covering both lists
                        // until columns arrive.
                        StatefulWidget.from(llContainer).showLoading();
                    }
                })
                .doOnDispose(new Action() {
                    @Override
                    public void run() {
                        // This runs only if the subscription is disposed before it finishes. If no
                        // columns were ever loaded, the grid shows an error with a retry instead
                        // of staying blank.
                        if (adapterPackage.getItemCount() == 0) {
                            StatefulWidget.from(rvContent).showError(null, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    loadClassifyList();
                                }
                            });
                        }
                    }
                })
                .subscribe(new Consumer<List<MenuColumn>>() {
                    @Override
                    public void accept(List<MenuColumn> result) {
                        if (CollectionUtils.isEmpty(result)) {
                            // An empty column list returns here, so no resource load starts.
                            StatefulWidget.from(llContainer).showEmpty("空空如也~");
                            return;
                        }
                        StatefulWidget.from(llContainer).showContent();
                        adapterPackage.setData(result);
                        adapterPackage.setSelectedPosition(0);
                        adapterPackage.notifyDataSetChanged();
                        loadResources(false, result.get(0));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        StatefulWidget.from(llContainer).showError(e, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                loadClassifyList();
                            }
                        });
                    }
                });
    }

    private int page;
    private Disposable resourceDisposable;

    /**
     * A fresh load resets the page to 1 and disposes the previous request, so a late response for
     * an older column cannot land in the grid. Each success increments the page. For example, a
     * fresh load requests page 1 and leaves page at 2; the next load-more requests page 2 and
     * leaves 3. A failure leaves page unchanged, so a retry asks for the same page.
     */
    private void loadResources(final boolean isLoadMore, final MenuColumn column) {
        if (!isLoadMore) {
            page = 1;
            if (resourceDisposable != null) {
                resourceDisposable.dispose();
            }
        }
        // A raw List lets packages and effects flow into the one grid adapter. Each map call only
        // widens the element type.
        Observable<List> observable;
        if (isSelectedForegroundTab()) {
            observable = RepositoryProvider.providerMovieMenu()
                    .listResourcePackageByColumn(2, column.columnId, page)
                    .map(new Function<List<PackageInfo>, List>() {
                        @Override
                        public List apply(List<PackageInfo> resourceContainerEntities) {
                            return resourceContainerEntities;
                        }
                    });
        } else {
            observable = RepositoryProvider.providerMovieMenu()
                    .listResourcePackageByVibrateColumn(column.columnId, page)
                    .map(new Function<List<PicEffectInfo>, List>() {
                        @Override
                        public List apply(List<PicEffectInfo> picEffectEntities) {
                            return picEffectEntities;
                        }
                    });
        }
        // A load-more also replaces this reference, so the next fresh load disposes whichever
        // request started last.
        resourceDisposable = observable.observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List>bindLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Only a fresh load shows the loading state; during load-more the current
                        // items stay on screen.
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List>() {
                    @Override
                    public void accept(List result) {
                        page += 1;
                        // An empty page turns load-more off, so paging stops at the first empty
                        // response.
                        adapterResource.setEnableLoadMore(result.size() > 0);
                        if (!isLoadMore) {
                            // A fresh result replaces the grid contents, while a load-more result
                            // is appended below the existing items.
                            adapterResource.clear();
                            if (result.isEmpty()) {
                                // An empty first page shows an empty state whose jump action opens
                                // the cloud shop with argument 10.
                                StatefulWidget.from(rvContent).showEmpty(true, new StatefulWidget.OnJumpListener() {
                                    @Override
                                    public void onJump() {
                                        gotoCloudShop(10);
                                    }
                                });
                                return;
                            }
                        }
                        adapterResource.addData(result);
                        adapterResource.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showContent();
                        // The guide is shown after every successful page that adds items, not only
                        // the first one.
                        showGuide();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        StatefulWidget.from(rvContent).showError(e, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                // The retry reuses the same mode and column. Because page only
                                // advances on success, it asks again for the page that failed.
                                loadResources(isLoadMore, column);
                            }
                        });
                    }
                });
    }

    private void showGuide() {
        if (adapterResource.getItemCount() > 0) {
            // Posted so the grid has laid out its new items first; before that,
            // findViewHolderForAdapterPosition(0) can return null. In that case the guide is
            // skipped.
            post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder vh = rvContent.findViewHolderForAdapterPosition(0);
                    if (vh != null && vh.itemView != null) {
                        MovieBgOrEventOrTableauMenuGuide.show(TableauChildrenMenuView.this, vh.itemView);
                    }
                }
            });
        }
    }

    /**
     * Listeners are removed before the programmatic select, so only the direct loadClassifyList
     * call runs and the root view is not notified. The listener is then added back for user taps,
     * even when the position has no tab. clearOnTabSelectedListeners also drops any listener added
     * elsewhere.
     */
    public void selectTab(int position) {
        tabClassify.clearOnTabSelectedListeners();
        TabLayout.Tab tab = tabClassify.getTabAt(position);
        if (tab != null) {
            tab.select();
            loadClassifyList();
        }
        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab change by the user first asks the root view to refresh the children menu
                // and the action list, then reloads the columns for the new tab.
                if (getMenuRootView() instanceof MovieMenuRootView) {
                    ((MovieMenuRootView) getMenuRootView()).notifyChangeChildrenMenu();
                    ((MovieMenuRootView) getMenuRootView()).notifyUpdateListAction();
                }
                loadClassifyList();
            }
        });
    }

    private void resetDismissVisibleStatus() {
        if (getMenuRootView() instanceof IMovieMenuRootView) {
            // The header is shown when the root view finds a last picture action for the current
            // operation. Any other root view type hides it.
            setDismissVisibleStatus(((IMovieMenuRootView) getMenuRootView()).findLastActionByCurrentOp(ActionType.Pic) != null);
        } else {
            setDismissVisibleStatus(false);
        }
    }

    private void setDismissVisibleStatus(boolean visible) {
        // The header is cleared before it may be re-added, so repeated calls never leave two
        // headers.
        adapterResource.clearHeader();
        if (isSelectedForegroundTab() && visible) {
            adapterResource.addHeader("前景消失");
        }
        adapterResource.notifyDataSetChanged();
    }

    /**
     * Returns true only when the selected tab's text equals the first tab's label. With no
     * selection, getTabAt(-1) returns null and the resulting exception gives false, so the vibrate
     * source is used.
     */
    private boolean isSelectedForegroundTab() {
        // The foreground tab is recognised by its label
        try {
            TabLayout.Tab tab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
            return "前景".equals(tab.getText());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onStateChanged(boolean visible) {
        // The close icon is hidden exactly when the state is visible, and shown otherwise.
        ivClose.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_tableau);
    }
}
