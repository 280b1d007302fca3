/*
 * Builds the action child menu: a row of column tabs over a list that mixes an optional dismiss
 * header with the action packages and templates of the selected column. onInitData loads the
 * columns once. After that, each tab selection calls update, which recomputes the dismiss header
 * from the root view's last Happening action and reloads page one. For every tab except the first,
 * the adapter's load-more requests the following pages. Package taps are handed to the movie root
 * view, and its result callbacks select the chosen resource and show the dismiss header.
 */
package com.evneren.gugu.module.movie.menu.children;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.interfaces.OnCancelListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.model.menu.MenuColumn;
import com.evneren.gugu.data.model.menu.PackageInfo;
import com.evneren.gugu.data.model.menu.ResourceAtom;
import com.evneren.gugu.data.model.menu.TemplateResource;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.data.action.ActionType;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.guide.MovieBgOrEventOrTableauMenuGuide;
import com.evneren.gugu.module.movie.guide.MovieCustomEventGuide;
import com.evneren.gugu.module.movie.guide.MovieFinishCustomEventGuide;
import com.evneren.gugu.module.movie.menu.IMovieMenuRootView;
import com.evneren.gugu.module.movie.menu.adapters.MovieActionAdapterConvert;
import com.evneren.gugu.module.movie.menu.adapters.MoviePackageAdapterConvert;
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
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.OnLoadMoreListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ActionChildrenMenuView extends BaseChildrenMenuView implements View.OnClickListener{
    /**
     * Request code passed when the photo button opens the image chooser.
     */
    public static final int REQUEST_CODE_CHOOSE_IMAGE = 46010;

    /**
     * The scene given at construction; it is null when the single-argument constructor is used.
     */
    private BaseScene scene;
    private View rootView;
    private View ivClose;
    private TabLayout tabClassify;
    private RecyclerView rvContent;
    private MultipleRecyclerAdapter resourcePackageAdapter;

    /**
     * The next page to request. A fresh load resets it to 1, and each successful response
     * increments it, so after page 1 loads it holds 2 for the next load-more.
     */
    private int page;

    /** The package request in flight for the selected column, if any. */
    private Disposable packageDisposable;

    public ActionChildrenMenuView(@NonNull Context context) {
        // Delegates to the two-argument constructor with a null scene.
        this(context, null);
    }

    public ActionChildrenMenuView(@NonNull Context context, BaseScene baseScene) {
        super(context);

        this.scene = baseScene;

        // 填充子菜单视图
        inflate(context, R.layout.movie_menu_children_action, contentLayout);

        rootView = findViewById(R.id.root_view);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        tabClassify = (TabLayout) findViewById(R.id.tab_classify);

        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        // The adapter holds two item types. String headers are bound by MovieActionAdapterConvert,
        // and PackageInfo rows are bound by MoviePackageAdapterConvert with its new flag turned
        // on. The class of each item decides which registered convert binds it.
        resourcePackageAdapter = MultipleRecyclerAdapter.create()
                .register(new MovieActionAdapterConvert(){
                    @Override
                    protected void onItemClick(String data, int position) {
                        // Tapping the header selects the dismiss action with the header text, then
                        // removes the header until a later action choice or visibility change adds
                        // it back.
                        selectResourceCollapsed(ResourceType.MOVIE_ACTION_DISMISS, data);
                        setDismissVisibleStatus(false);
                    }
                })
                .register(new MoviePackageAdapterConvert()
                        .showFlagNew(true)
                        .itemClick(new OnItemClickListener<PackageInfo>() {
                            @Override
                            public void onItemClick(PackageInfo data, int position) {
                                // A choice needs a root view that implements IMovieMenuRootView;
                                // with any other root, package taps do nothing.
                                if (getMenuRootView() instanceof IMovieMenuRootView) {
                                    // A packageType of -2 opens the custom action chooser, called
                                    // with 3 like the column and package requests. The template
                                    // picked there is selected as a custom action, and the dismiss
                                    // header is shown.
                                    if (data.packageType == -2) {
                                        ((IMovieMenuRootView) getMenuRootView())
                                                .showOperationByChooseCustomAction(3, new OnResultCallback<TemplateResource>() {
                                                    @Override
                                                    public void onResult(TemplateResource data) {
                                                        selectResourceCollapsed(ResourceType.MOVIE_ACTION_CUSTOM, data);
                                                        setDismissVisibleStatus(true);
                                                    }
                                                });
                                    } else {
                                        ((IMovieMenuRootView) getMenuRootView())
                                                .showOperationByChooseAction(data, new OnResultCallback<Pair<String, ResourceAtom>>() {
                                                    @Override public void onResult(Pair<String, ResourceAtom> data) {
                                                        selectResourceCollapsed(ResourceType.MOVIE_ACTION, data);
                                                        setDismissVisibleStatus(true);
                                                    }
                                                }, new OnCancelListener() {
                                                    // Cancelling the package chooser may show the
                                                    // custom-action guide; showCustomActionGuide skips
                                                    // it when a -2 package is already listed.
                                                    @Override public void onCancel(Object data) {
                                                        showCustomActionGuide();
                                                    }
                                                });
                                    }
                                }
                            }
                        })
                );
        resourcePackageAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Tab 0 is the untagged tab that loadMenu adds first. Load-more is ignored there,
                // so reaching the end of that tab requests no further pages.
                if (tabClassify.getSelectedTabPosition() != 0) {
                    loadData(true);
                }
            }
        });
        rvContent.setAdapter(resourcePackageAdapter);

        // Both scene buttons are dispatched by onClick below, using the view id.
        findViewById(R.id.iv_menu_scene_handmade).setOnClickListener(this);
        findViewById(R.id.iv_menu_scene_photo).setOnClickListener(this);
    }

    @Override
    protected void onInitData() {
        // loadMenu delivers its result through the main-thread scheduler, so the tab listener
        // below is registered before any tab is added. When the first tab is added it is selected
        // automatically, which triggers the first update and data load.
        loadMenu();

        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                update();
            }
        });
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The dismiss header is recomputed each time the menu becomes visible, since the current
        // operation's actions may have changed while it was hidden.
        if (visible) {
            resetDismissVisibleStatus();
        }
    }

    private void resetDismissVisibleStatus() {
        // The header shows only if the movie root view finds a Happening action for the current
        // operation; any other root view hides it.
        if (getMenuRootView() instanceof IMovieMenuRootView) {
            setDismissVisibleStatus(((IMovieMenuRootView) getMenuRootView())
                    .findLastActionByCurrentOp(ActionType.Happening) != null);
        } else {
            setDismissVisibleStatus(false);
        }
    }

    private void setDismissVisibleStatus(boolean visible) {
        // Clearing first keeps at most one header in the list, and a full data-set notification
        // follows every change so the list is redrawn.
        resourcePackageAdapter.clearHeader();
        if (visible) {
            resourcePackageAdapter.addHeader("事件消失");
        }
        resourcePackageAdapter.notifyDataSetChanged();
    }

    private void loadMenu() {
        // Requests the columns for category 3 and shows a loading state over the whole menu while
        // the request is subscribed.
        RepositoryProvider.providerMovieMenu()
                .listResourceColumnByCategory(3)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<MenuColumn>>bindLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        StatefulWidget.from(rootView).showLoading();
                    }
                })
                .doOnDispose(new Action() {
                    @Override
                    public void run() {
                        // If the subscription is disposed while no tabs exist, the list shows an
                        // error view with a retry that runs loadMenu again.
                        if (tabClassify.getTabCount() == 0) {
                            StatefulWidget.from(rvContent).showError(null, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    loadMenu();
                                }
                            });
                        }
                    }
                })
                .subscribe(new Consumer<List<MenuColumn>>() {
                    @Override
                    public void accept(List<MenuColumn> data) {
                        // Tabs are rebuilt from scratch so that a retry cannot duplicate them. The
                        // first tab carries no tag, and loadData maps a missing tag to column id
                        // "0".
                        tabClassify.removeAllTabs();
                        tabClassify.addTab(tabClassify.newTab().setText("全部"));
                        for (MenuColumn col : data) {
                            tabClassify.addTab(tabClassify.newTab().setText(col.name).setTag(col));
                        }
                        // The indicator width is fixed at 19 dp, converted to pixels for the
                        // helper.
                        TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19));
                        StatefulWidget.from(rootView).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // On failure the error is logged and shown as a toast, and the whole menu
                        // shows an error state whose retry reloads the columns.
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
        // The header is refreshed before the list reload starts, so it reflects the current
        // operation whatever tab is chosen.
        resetDismissVisibleStatus();
        loadData(false);
    }

    private void loadData(final boolean isLoadMore) {
        TabLayout.Tab tab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
        // With no selected tab, for example before the columns have loaded, there is nothing to
        // request.
        if (tab == null) return;

        MenuColumn column = (MenuColumn) tab.getTag();
        // A fresh load restarts at page 1; a load-more keeps the page left by the last successful
        // response.
        if (!isLoadMore) {
            page = 1;
        }

        // The previous request is disposed, so a slow response for an old tab or page cannot be
        // appended after the new one starts.
        if (packageDisposable != null) {
            packageDisposable.dispose();
        }
        packageDisposable = RepositoryProvider.providerMovieMenu()
                .listResourcePackageAndTemplateByColumn(
                        3, column == null ? "0" : column.columnId, page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<PackageInfo>>bindToLifecycle(this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Only a fresh load replaces the list with a loading state; a load-more
                        // keeps the existing rows on screen.
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List<PackageInfo>>() {
                    @Override
                    public void accept(List<PackageInfo> data) {
                        // The page advances only on success, so a retry after a failure asks for
                        // the same page again.
                        page++;

                        // An empty response turns off load-more, which stays off until a later
                        // non-empty response turns it back on.
                        resourcePackageAdapter.setEnableLoadMore(data.size() > 0);
                        if (!isLoadMore) {
                            // Old rows are cleared only once replacements arrive, so a fresh load
                            // keeps the previous content in the adapter until then.
                            resourcePackageAdapter.clear();
                        }
                        resourcePackageAdapter.addData(data);
                        resourcePackageAdapter.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showContent();
                        // The first-row guides are attempted after every successful load, fresh or
                        // load-more.
                        showActionItemGuide();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                // Retry repeats the same kind of load, and because the failure
                                // left page unchanged it targets the same page.
                                loadData(isLoadMore);
                            }
                        });
                    }
                });
    }
    private void showActionItemGuide() {
        // The guides point at the first row's view, so the lookup is posted to run after layout,
        // when the view holder for position 0 can exist.
        if (resourcePackageAdapter.getItemCount() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder viewHolder = rvContent.findViewHolderForAdapterPosition(0);
                    if (viewHolder != null && viewHolder.itemView != null) {
                        MovieBgOrEventOrTableauMenuGuide.show(ActionChildrenMenuView.this, viewHolder.itemView);
                    }
                    // 第一个条目是自定义事件时，显示完成自定义事件的引导
                    if (resourcePackageAdapter.getItemCount() > 0 && resourcePackageAdapter.getItem(0) != null
                            && resourcePackageAdapter.getItem(0) instanceof PackageInfo
                            && ((PackageInfo) resourcePackageAdapter.getItem(0)).packageType == -2) {
                        // The first row's view holder is looked up again before the
                        // finish-custom-event guide is shown.
                        viewHolder = rvContent.findViewHolderForAdapterPosition(0);
                        if (viewHolder != null && viewHolder.itemView != null) {
                            MovieFinishCustomEventGuide.show(viewHolder.itemView);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_menu_scene_handmade:{//自定义
                // The handmade button asks the movie root view to open handmade happening
                // creation; any other root view ignores the tap.
                if(getMenuRootView()!=null&&getMenuRootView() instanceof IMovieMenuRootView){
                    ((IMovieMenuRootView) getMenuRootView()).gotoHandmadeHappening();
                }
                break;
            }
            case R.id.iv_menu_scene_photo: {//照片
                // The chooser is opened only from an Activity context, passing 1 and
                // REQUEST_CODE_CHOOSE_IMAGE.
                if(getContext() instanceof Activity){
                    ImageOperateHelper.openChoose(
                            new ContextProxy(getContext()),
                            1, REQUEST_CODE_CHOOSE_IMAGE
                    );
                }
                break;
            }
            default:break;
        }
    }

    @Override
    protected void onStateChanged(boolean isLoadingState) {
        // The close button is hidden while the menu is in its loading state and shown again
        // otherwise.
        ivClose.setVisibility(isLoadingState?View.GONE:View.VISIBLE);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.movie_menu_action);
    }

    private void showCustomActionGuide(){
        // 当遍历到adapter，已经有自定义事件了，则不进行新手引导
        if(resourcePackageAdapter != null && resourcePackageAdapter.getItemCount() > 0) {
            boolean isContainsCustomerAction = false;
            // Scans every adapter item for a -2 package. The handmade-button guide shows only when
            // none is found, and it is never shown for an empty list.
            for (int index = 0; index < resourcePackageAdapter.getItemCount(); index++) {
                if (resourcePackageAdapter.getItem(index) != null
                        && resourcePackageAdapter.getItem(index) instanceof PackageInfo
                        && ((PackageInfo)resourcePackageAdapter.getItem(index)).packageType == -2) {//自定义事件
                    isContainsCustomerAction = true;
                    break;
                }
            }
            if (!isContainsCustomerAction) {
                MovieCustomEventGuide.show(findViewById(R.id.iv_menu_scene_handmade));
            }
        }
    }
}
