/*
 * Lets the user pick a movie background. It first loads the list of columns into tabs, then loads
 * the resource packages for the selected tab, page by page, into one adapter. Tapping a package,
 * or one of the three scene buttons, hands the choice to the root view when it implements
 * IMovieMenuRootView, and the result comes back through selectResourceCollapsed with a background
 * resource type. onInitData starts loadMenu and registers the tab listener. Adding the first tab
 * selects it, so the listener calls update, then loadPackageData, which shares the page counter
 * with load-more. Guides are shown after each successful package load.
 */
package com.evneren.gugu.module.movie.menu.children;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.image.ImageOperateHelper;
import com.evneren.gugu.data.model.menu.MenuColumn;
import com.evneren.gugu.data.model.menu.PackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.guide.MovieBgOrEventOrTableauMenuGuide;
import com.evneren.gugu.module.movie.guide.MovieCustomBgGuide;
import com.evneren.gugu.module.movie.guide.MovieFinishCustomBgGuide;
import com.evneren.gugu.module.movie.menu.IMovieMenuRootView;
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

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 二级菜单，背景
 */

public class BackgroundChildrenMenuView extends BaseChildrenMenuView implements View.OnClickListener {

    private View rootView;
    private View ivClose;
    private TabLayout tabClassify;
    private RecyclerView rvContent;

    /**
     * Next page number to request. Reset to 1 for a fresh load and increased only after a
     * successful response, so a failed request retries the same page.
     */
    private int page;

    private MultipleRecyclerAdapter resourcePackageAdapter;
    /**
     * Request code passed to the image chooser so that its result can be matched to this menu.
     */
    public static final int REQUEST_CODE_CHOOSE_IMAGE = 46011;

    public BackgroundChildrenMenuView(@NonNull Context context) {
        super(context);
        // The layout is inflated into contentLayout from the base class, so the findViewById calls
        // below resolve views inside it.
        View.inflate(context, R.layout.movie_menu_children_background, contentLayout);

        rootView = findViewById(R.id.root_view);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(view -> close());
        tabClassify = (TabLayout) findViewById(R.id.tab_classify);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        resourcePackageAdapter = MultipleRecyclerAdapter.create()
                .register(new MoviePackageAdapterConvert().showFlagNew(true).itemClick((packageInfo, position) -> {
                    // Clicks only do something when the root view is the movie variant. Otherwise
                    // the tap is ignored.
                    if (getMenuRootView() instanceof IMovieMenuRootView) {
                        // packageType -2 为自制背景包
                        if (packageInfo.packageType == -2) {
                            ((IMovieMenuRootView)getMenuRootView()).showOperationByChooseCustomAction(1, resBaseModel ->
                                    selectResourceCollapsed(ResourceType.MOVIE_BACKGROUND_CUSTOM, resBaseModel));
                        } else {
                            ((IMovieMenuRootView)getMenuRootView()).showOperationByChooseResourceAtom(packageInfo, pair -> {
                                // The chosen atom pair is reported as MOVIE_BACKGROUND. The third
                                // callback runs when a package theme is chosen and may point the
                                // user to the self-made background button.
                                getMenuRootView().selectResourceCollapsed(ResourceType.MOVIE_BACKGROUND, pair);
                            }, packageThemeModel -> showCustomBgGuide());
                        }
                    }
                }))
                ;
        // Load-more runs only for column tabs. Tab 0 ("全部") shows just the single page from its
        // fresh load.
        resourcePackageAdapter.setOnLoadMoreListener(() -> {
            if (tabClassify.getSelectedTabPosition() != 0) {
                loadPackageData(true);
            }
        });
        rvContent.setAdapter(resourcePackageAdapter);
        findViewById(R.id.iv_menu_scene_handmade).setOnClickListener(this);
        findViewById(R.id.iv_menu_scene_photo).setOnClickListener(this);
        findViewById(R.id.iv_menu_scene_color).setOnClickListener(this);
    }

    // 引导显示自制背景
    private void showCustomBgGuide() {
        // Nothing to check before any packages are loaded.
        if (resourcePackageAdapter == null || resourcePackageAdapter.getItemCount() <= 0) {
            return;
        }
        // The guide is shown only when no loaded package has type -2, meaning the user has no
        // self-made background package yet. It points at the handmade button.
        boolean isHaveCustom = false;
        for (int i = 0; i < resourcePackageAdapter.getItemCount(); i++) {
            if (resourcePackageAdapter.getItem(i) != null && resourcePackageAdapter.getItem(i) instanceof PackageInfo &&
                    ((PackageInfo)resourcePackageAdapter.getItem(i)).packageType == -2) {
                isHaveCustom = true;
                break;
            }
        }
        if (!isHaveCustom) {
            MovieCustomBgGuide.show((findViewById(R.id.iv_menu_scene_handmade)));
        }
    }

    @Override
    protected void onInitData() {
        loadMenu();
        // Registered after loadMenu starts, but its results arrive later on the main thread, so
        // this listener already exists when the tabs are added.
        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                update();
            }

        });
    }

    /**
     * Shows loading on subscribe. If the request is disposed before any tab exists, for example
     * when the lifecycle ends, it shows the error state with a retry that calls loadMenu again.
     */
    private void loadMenu() {
        RepositoryProvider.providerMovieMenu()
                .listResourceColumnByCategory(1)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindLifecycle())
                .doOnSubscribe(disposable -> StatefulWidget.from(rootView).showLoading())
                .doOnDispose(() -> {
                    if (tabClassify.getTabCount() == 0) {
                        StatefulWidget.from(rootView)
                                .showError(null, this::loadMenu);
                    }
                })
                .subscribe(columns -> {
                    // Old tabs are removed so that a retry does not duplicate them. The "全部" tab
                    // has no tag, so its package request sends a null column id.
                    tabClassify.removeAllTabs();
                    tabClassify.addTab(tabClassify.newTab().setText("全部"));
                    for (MenuColumn column : columns) {
                        tabClassify.addTab(tabClassify.newTab().setText(column.name).setTag(column));
                    }
                    // Narrows the tab indicator to 19dp, converted to pixels.
                    TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19));
                    StatefulWidget.from(rootView).showContent();
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    StatefulWidget.from(rootView)
                            .showError(e, this::loadMenu);
                });
    }

    @Override
    public void update() {
        // No tab is selected before the menu has loaded, so there is nothing to fetch yet.
        final TabLayout.Tab selectedTab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
        if (selectedTab == null) {
            return;
        }
        loadPackageData(false);
    }

    /**
     * With append false it resets page to 1, shows loading, and replaces the list. With append
     * true it keeps the page and adds items to the end. Example: a fresh load requests page 1 and
     * leaves page at 2; the next two load-more calls request pages 2 and 3.
     */
    private void loadPackageData(final boolean append) {
        final TabLayout.Tab selectedTab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
        if (selectedTab == null) {
            return;
        }
        // Null for the "全部" tab, which carries no tag.
        final MenuColumn menuColumn = (MenuColumn)selectedTab.getTag();
        if (!append) {
            page = 1;
        }
        RepositoryProvider.providerMovieMenu().listResourcePackageAndTemplateByColumn(1,
                menuColumn == null ? null : menuColumn.columnId, page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.bindToLifecycle(this))
                .doOnSubscribe(disposable -> {
                    if (!append) {
                        StatefulWidget.from(rvContent).showLoading();
                    }
                })
                .subscribe(resourceList -> {
                    page ++;
                    // An empty page turns load-more off. Any non-empty page keeps it on.
                    resourcePackageAdapter.setEnableLoadMore(resourceList.size() > 0);
                    if (!append) {
                        resourcePackageAdapter.clear();
                    }
                    resourcePackageAdapter.addData(resourceList);
                    resourcePackageAdapter.notifyDataSetChanged();

                    StatefulWidget.from(rvContent).showContent();
                    showBgItemGuide();
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    StatefulWidget.from(rvContent).showError(e, () -> loadPackageData(append));
                });
    }

    /**
     * Posted so that the RecyclerView has laid out the new data first.
     * findViewHolderForAdapterPosition returns null for items that are not laid out, in which case
     * that guide is skipped.
     */
    private void showBgItemGuide() {
        if (resourcePackageAdapter.getItemCount() > 0) {
            post(() -> {
                RecyclerView.ViewHolder itemHolder = rvContent.findViewHolderForAdapterPosition(0);
                if (itemHolder != null && itemHolder.itemView != null) {
                    MovieBgOrEventOrTableauMenuGuide.show(BackgroundChildrenMenuView.this, itemHolder.itemView);
                }
                // Only the first self-made package (type -2) gets the finish guide.
                for (int i = 0; i < resourcePackageAdapter.getItemCount(); i++) {
                    if (resourcePackageAdapter.getItem(i) != null && resourcePackageAdapter.getItem(i) instanceof PackageInfo &&
                            ((PackageInfo)resourcePackageAdapter.getItem(i)).packageType == -2) {
                        RecyclerView.ViewHolder itemHolderCustom = rvContent.findViewHolderForAdapterPosition(i);
                        if (itemHolderCustom != null && itemHolderCustom.itemView != null) {
                            MovieFinishCustomBgGuide.show(itemHolderCustom.itemView);
                        }
                        break;
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_menu_scene_handmade:
                if (getMenuRootView() instanceof IMovieMenuRootView) {
                    ((IMovieMenuRootView)getMenuRootView()).gotoHandmadeBackground();
                }
                break;
            case R.id.iv_menu_scene_photo:
                // The chooser is opened only when the context is an Activity, since the result
                // comes back to an activity under REQUEST_CODE_CHOOSE_IMAGE.
                if (getContext() instanceof Activity) {
                    ImageOperateHelper.openChoose(new ContextProxy(getContext()), 1, REQUEST_CODE_CHOOSE_IMAGE);
                }
                break;
            case R.id.iv_menu_scene_color:
                if (getMenuRootView() instanceof IMovieMenuRootView) {
                    ((IMovieMenuRootView)getMenuRootView()).showOperationByColor(resourceId -> {
                        // The chosen colour id is reported as MOVIE_BACKGROUND_COLOR.
                        getMenuRootView().selectResourceCollapsed(ResourceType.MOVIE_BACKGROUND_COLOR, resourceId);
                    });
                }
                break;
        }
    }

    @Override
    protected void onStateChanged(boolean collapsed) {
        // The close button is hidden while the menu is collapsed and shown when it is expanded.
        ivClose.setVisibility(collapsed ? GONE : VISIBLE);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.movie_menu_background);
    }


}
