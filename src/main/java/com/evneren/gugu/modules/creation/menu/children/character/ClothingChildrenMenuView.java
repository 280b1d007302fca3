/*
 * Shows a character clothing picker as a child menu panel. It loads category tabs from the menu
 * repository, and each selected tab fills one grid: paged resource packages with a leading shop
 * item, or a suit list. Tapping an item sends the selection to the creation root view or to
 * whichever classify menu view is attached. The classify view is then asked to refresh, and a new
 * preview bitmap is requested while a preview subscription is live. The page counter and
 * listDisposable are shared by all three list loaders, so starting any list request cancels the
 * one still running. Opening the panel inside an ICreationMenuRootView subscribes to its preview
 * bitmaps, and closing it disposes that subscription.
 */
package com.evneren.gugu.modules.creation.menu.children.character;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.lcodecore.tkrefreshlayout.utils.DensityUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.menu.SuitInfo;
import com.evneren.gugu.data.model.menu.SuitPackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.menu.classify.CharacterPartClassifyMenuView;
import com.evneren.gugu.module.movie.menu.classify.MovieCharacterMenuView;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.menu.ICreationMenuRootView;
import com.evneren.gugu.modules.creation.menu.adapters.SuitPackageAdapter;
import com.evneren.gugu.modules.creation.menu.adapters.converts.PackageAdapterConvert;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ShopAdapterConvert;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.base.TabLayoutHelper;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.classify.CharacterMenuView;
import com.evneren.gugu.modules.creation.menu.dialog.ClothingSuitDialog;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.shop_package.ShopPackageFragment;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnItemClickListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * Lint's ViewConstructor check is suppressed because both constructors need CharacterEntityData,
 * so the view can't be built from XML with the standard constructors.
 */
@SuppressLint("ViewConstructor")
public class ClothingChildrenMenuView extends BaseChildrenMenuView {
    private View rootView;
    private ImageView ivPreview;
    private View ivClose;
    private TabLayout tabClassify;
    private RecyclerView rvContent;
    /**
     * Next page number to request. A fresh load resets it to 1 and every successful response adds
     * one, including empty ones. It is shared by requestAllClothing and requestSpMyColumnPackage,
     * which is safe only because listDisposable lets one of them run at a time.
     */
    private int page;
    /**
     * Adapter for the first tab and the category tabs. After each fresh load it holds the Integer
     * item 0 first, handled by the Integer-typed shop converter, followed by the loaded packages.
     */
    private MultipleRecyclerAdapter resourceAdapter;
    private SuitPackageAdapter suitPackageAdapter;
    private CharacterEntityData characterData;
    /**
     * Besides delivering preview bitmaps, whether this subscription is still live decides whether
     * a new preview is requested after a selection.
     */
    private Disposable previewDisposable;
    /**
     * Holds the one list request in flight. Every loader disposes it before starting, so a late
     * response from a previous tab can't overwrite the grid.
     */
    private Disposable listDisposable;
    /**
     * At most one suit dialog is kept. A new unbought clothing suit tap dismisses the showing one
     * before replacing it, and update() refreshes it while it is showing.
     */
    private ClothingSuitDialog clothingSuitDialog;

    /**
     * Uses the base class's default height; the second constructor passes a fixed pixel height.
     * Both then run the same init.
     */
    public ClothingChildrenMenuView(@NonNull Context context, CharacterEntityData data) {
        super(context);
        init(context, data);
    }

    public ClothingChildrenMenuView(@NonNull Context context, CharacterEntityData characterData, @Px int fixedHeight) {
        super(context, fixedHeight);
        init(context, characterData);
    }

    /**
     * The steps must run in this order. resourceAdapter has to exist before
     * ClothingOnTabSelectedListener is built, because that constructor installs the adapter's
     * load-more listener. The tab listener has to be attached before requestTabClassify adds tabs,
     * so the first tab's selection triggers the first list load.
     */
    private void init(@NonNull Context context, CharacterEntityData characterData) {
        this.characterData = characterData;
        // Inflates into the base class's contentLayout, so all findViewById lookups below search
        // inside that container.
        inflate(context, R.layout.view_creation_menu_children_clothing, contentLayout);
        rootView = findViewById(R.id.root_view);
        ivPreview = findViewById(R.id.iv_preview);
        ivClose = findViewById(R.id.iv_close);
        // The close button is only visible while the panel is collapsed; onStateChanged hides it
        // when the panel opens.
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        rvContent = findViewById(R.id.rv_content);
        // Fixed size is allowed because content changes only swap adapters or replace data, and
        // never change the RecyclerView's own bounds.
        rvContent.setHasFixedSize(true);
        ((GridLayoutManager) rvContent.getLayoutManager()).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The cast assumes the layout from XML gives rv_content a GridLayoutManager. With
                // the suit adapter attached, a SuitPackageInfo item spans 5 columns and every
                // other item spans 1. With resourceAdapter attached, every item spans 1.
                if (rvContent.getAdapter() instanceof SuitPackageAdapter &&
                        ((SuitPackageAdapter) rvContent.getAdapter()).getItem(position) instanceof SuitPackageInfo) {
                    return 5;
                }
                return 1;
            }
        });
        // Two converters are registered: the Integer shop item and ResourcePackageInfo packages.
        // Packages are drawn FIT_CENTER with the new flag enabled.
        resourceAdapter = MultipleRecyclerAdapter.create()
                .register(new ShopAdapterConvert().itemClick(new OnItemClickListener<Integer>() {
                    @Override
                    public void onItemClick(Integer data, int position) {
                        // The shop item opens the clothing shop for the gender of the current
                        // characterData, read at click time, so a later bindData is taken into
                        // account.
                        gotoClothingShop(ClothingChildrenMenuView.this.characterData.getIntGender(), 4);
                    }
                }))
                .register(new PackageAdapterConvert()
                        .showFlagNew(true)
                        .scaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .itemClick(new OnItemClickListener<ResourcePackageInfo>() {
                            @Override
                            public void onItemClick(ResourcePackageInfo data, int position) {
                                // selectResource for a package only routes the selection. The
                                // classify refresh, the preview request and the new-flag clearing
                                // all happen here in the click handler.
                                selectResource(data);
                                getClassifyMenuView().update(ClothingChildrenMenuView.class);
                                // A preview is requested only while previewDisposable is live,
                                // which holds from opening in a creation root until the panel
                                // collapses. The resulting bitmap arrives through the subscription
                                // made in onStateChanged.
                                if (previewDisposable != null && !previewDisposable.isDisposed()) {
                                    if (getMenuRootView() != null) {
                                        if (getMenuRootView() instanceof ICreationMenuRootView) {
                                            ((ICreationMenuRootView) getMenuRootView()).
                                                    previewCurrentSelectedEntityByWidth(DensityUtil.dp2px(getContext(), 110));
                                        }
                                    }
                                }
                                // The whole list is redrawn only when removeNewTag reports a
                                // change, so tapping an item that has no new flag costs no rebind.
                                if (removeNewTag(data)) {
                                    resourceAdapter.notifyDataSetChanged();
                                }
                            }
                        }));
        // Each suit item pairs a string, used as the package argument when opening the shop
        // fragment, with its SuitInfo.
        suitPackageAdapter = new SuitPackageAdapter(new OnItemClickListener<Pair<String, SuitInfo>>() {
            @Override
            public void onItemClick(Pair<String, SuitInfo> data, int position) {
                // A hasBuy value of 1 counts as bought, and only then is the suit selected
                // straight away. Any other value goes down the purchase paths.
                if (data.second.hasBuy == 1) {
                    selectResource(data.second);
                } else {
                    // An unbought clothing suit opens a dialog. Any dialog still showing is
                    // dismissed first, so two purchase dialogs never stack.
                    if (data.second.isClothing) {
                        if (clothingSuitDialog != null && clothingSuitDialog.isShowing()) {
                            clothingSuitDialog.dismiss();
                        }
                        clothingSuitDialog = new ClothingSuitDialog(getContext(), data.second, new ClothingSuitDialog.OnClothingSuitListener() {
                            @Override
                            public void onBuySuccess() {
                                // After a purchase the current tab is reloaded through update(),
                                // which also refreshes this dialog while it is still showing.
                                update();
                            }

                            @Override
                            public void onSelectResource(SuitInfo selectedResource) {
                                // A resource picked inside the dialog goes through the same
                                // SuitInfo routing as a bought suit tapped in the grid.
                                selectResource(selectedResource);
                            }
                        });
                        clothingSuitDialog.show();

                    } else {
                        // Other unbought suits open the shop package fragment. The cast requires
                        // the view's context to be a FragmentActivity, or a ClassCastException is
                        // thrown.
                        ShopPackageFragment.open(((FragmentActivity) getContext()).getSupportFragmentManager(), data.first, 100, true);
                    }
                }
            }
        });
        tabClassify = findViewById(R.id.tab_classify);
        tabClassify.addOnTabSelectedListener(new ClothingOnTabSelectedListener());
        // Tabs are filled in asynchronously; until they arrive, no tab is selected and update()
        // returns without loading.
        requestTabClassify();
    }

    /**
     * Only swaps the character data and doesn't reload anything. The new gender takes effect on
     * the next list request or shop click.
     */
    public void bindData(CharacterEntityData characterData) {
        this.characterData = characterData;
    }

    /**
     * Routing is checked in a fixed order. A creation root takes the selection without collapsing
     * the panel. Otherwise the classify view's concrete type decides, and a null or other type
     * does nothing.
     */
    private void selectResource(ResourcePackageInfo resourceInfo) {
        if (getMenuRootView() instanceof ICreationMenuRootView) {
            getMenuRootView().selectResourceNotCollapsed(ResourceType.CHARACTER_PART, resourceInfo);
        } else {
            IClassifyMenuView classifyMenuView = getClassifyMenuView();
            if (classifyMenuView != null) {
                // The movie classify view is given only the package id, not the whole
                // ResourcePackageInfo.
                if (classifyMenuView instanceof MovieCharacterMenuView) {
                    ((MovieCharacterMenuView) classifyMenuView).selectCharacterPackagePart(resourceInfo.id);
                } else if (classifyMenuView instanceof CharacterMenuView) {
                    ((CharacterMenuView) classifyMenuView).selectResource(ResourceType.CHARACTER_PART, resourceInfo);
                } else if (classifyMenuView instanceof CharacterPartClassifyMenuView) {
                    // Inside a part classify menu, the selection is passed with the current
                    // characterData as a pair and the panel collapses.
                    selectResourceCollapsed(ResourceType.CHARACTER_PART, Pair.create(characterData, resourceInfo));
                }
            }
        }
    }

    /**
     * Unlike the package overload, this one refreshes the classify view and requests a preview
     * itself, because both suit click paths call it directly.
     */
    private void selectResource(SuitInfo resourceInfo) {
        if (getMenuRootView() instanceof ICreationMenuRootView) {
            getMenuRootView().selectResourceNotCollapsed(ResourceType.CHARACTER_CLOTHING_SUIT, resourceInfo);
        } else if (getClassifyMenuView() instanceof MovieCharacterMenuView) {
            ((MovieCharacterMenuView) getClassifyMenuView()).selectCharacterSuit(resourceInfo.id);
        } else if (getClassifyMenuView() instanceof CharacterMenuView) {
            ((CharacterMenuView) getClassifyMenuView()).selectResource(ResourceType.CHARACTER_CLOTHING_SUIT, resourceInfo);
        }else if (getClassifyMenuView() instanceof CharacterPartClassifyMenuView) {
            selectResourceCollapsed(ResourceType.CHARACTER_CLOTHING_SUIT, Pair.create(characterData, resourceInfo));
        }
        // This runs for every route, including the creation root, once the selection has been
        // dispatched.
        getClassifyMenuView().update(ClothingChildrenMenuView.class);
        if (previewDisposable != null && !previewDisposable.isDisposed()) {
            if (getMenuRootView() != null) {
                if (getMenuRootView() instanceof ICreationMenuRootView) {
                    ((ICreationMenuRootView) getMenuRootView()).previewCurrentSelectedEntityByWidth(DensityUtil.dp2px(getContext(), 110));
                }
            }
        }
    }

    /**
     * Builds the tab row as the first tab, one tab per category, then the last tab. The first and
     * last tabs carry a null tag, and the code tells them apart by their text.
     */
    private void requestTabClassify() {
        RepositoryProvider.providerMenuRepository().
                listSpCategoryMenu("4")
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<MenuClassify>>bindToLifecycle(this))
                .subscribe(new Consumer<List<MenuClassify>>() {
                    @Override
                    public void accept(List<MenuClassify> menuClassifyList) {
                        // Clearing first keeps a retry after an error from adding the tabs a
                        // second time.
                        tabClassify.removeAllTabs();
                        // Adding the first tab to an empty TabLayout selects it, which fires
                        // onTabSelected and starts the first-tab load.
                        tabClassify.addTab(tabClassify.newTab().setText("全部").setTag(null));
                        for (MenuClassify data : menuClassifyList) {
                            tabClassify.addTab(tabClassify.newTab().setText(data.name).setTag(data));
                        }
                        tabClassify.addTab(tabClassify.newTab().setText("套装").setTag(null));
                        // The indicator width has to be updated after all tabs exist, since it is
                        // applied across the current tabs.
                        TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19));
                        // The whole panel stays in its loading or error state until the tab list
                        // arrives. Retry re-runs this request.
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

    /**
     * Reloads whatever the current tab shows, using the same three branches as onTabSelected,
     * except that a failed suit load retries through update().
     */
    @Override
    public void update() {
        if (clothingSuitDialog != null && clothingSuitDialog.isShowing()) {
            clothingSuitDialog.update();
        }
        MenuClassify classify;
        TabLayout.Tab currentTab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
        // Before any tab exists, the selected position is -1, getTabAt returns null, and nothing
        // is reloaded.
        if (currentTab == null) {
            return;
        }
        // The tag is null for the first and last tabs, so classify is null in those branches.
        classify = (MenuClassify) currentTab.getTag();
        // 选中全部
        if (isSelectedAllTab()) {
            rvContent.setAdapter(resourceAdapter);
            requestAllClothing(false);

        } else if (isSelectedGroupTab()) {
            rvContent.setAdapter(suitPackageAdapter);
            if (listDisposable != null && !listDisposable.isDisposed()) {
                listDisposable.dispose();
            }
            // The suit list isn't paged; each request replaces the adapter's data as a whole.
            listDisposable = RepositoryProvider.providerMenuRepository()
                    .getSuitList(characterData.getIntGender())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> StatefulWidget.from(rvContent).showLoading())
                    .compose(RxUtil.bindToLifecycle(ClothingChildrenMenuView.this))
                    .subscribe(resourceItemInfo -> {
                        suitPackageAdapter.setData(resourceItemInfo);
                        suitPackageAdapter.notifyDataSetChanged();
                        // An empty suit list shows the empty state with an action that opens the
                        // clothing shop.
                        if (resourceItemInfo.size() == 0) {
                            StatefulWidget.from(rvContent).showEmpty(true, () ->
                                    gotoClothingShop(characterData.getIntGender(), 4));
                        } else {
                            StatefulWidget.from(rvContent).showContent();
                        }
                    }, e -> {
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                        StatefulWidget.from(rvContent).showError(e, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                update();
                            }
                        });
                    });
        } else {
            rvContent.setAdapter(resourceAdapter);
            requestSpMyColumnPackage(false, classify);
        }
    }

    /**
     * Wrapping the request in Observable.just(...).flatMap delays the page reset and the read of
     * page until subscription, so a retry uses the page current at retry time. For example, a
     * fresh load requests page 1 and leaves page at 2, and the next load-more requests page 2. A
     * null classify sends an empty category id.
     */
    private void requestSpMyColumnPackage(final boolean loadMore, final MenuClassify classify) {
        if (listDisposable != null && !listDisposable.isDisposed()) {
            listDisposable.dispose();
        }
        listDisposable = Observable.just(loadMore).flatMap(load -> {
            if (!load) {
                page = 1;
            }
            return RepositoryProvider.providerMenuRepository().getSpMyColumnPackage(classify == null ? "" : classify.id, characterData.getIntGender(), page);
        }).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(dis -> {
                    if (!loadMore) {
                        StatefulWidget.from(rvContent).showLoading();
                    }
                })
                .compose(RxUtil.bindToLifecycle(ClothingChildrenMenuView.this)).subscribe(resourceItemInfo -> {
            // The counter advances even when the page is empty, but load-more is then switched
            // off, so no further page is asked for.
            page++;
            if (!loadMore) {
                // A fresh load clears the adapter and puts the leading shop item back before the
                // new packages are added.
                resourceAdapter.clear();
                resourceAdapter.append(0);
            }
            resourceAdapter.addData(resourceItemInfo);
            resourceAdapter.notifyDataSetChanged();
            // Only an empty first page shows the empty state. An empty later page keeps the
            // content visible and just disables load-more.
            if (!loadMore && resourceItemInfo.size() == 0) {
                StatefulWidget.from(rvContent).showEmpty(true, () ->
                        gotoClothingShop(characterData.getIntGender(), 4));
            } else {
                StatefulWidget.from(rvContent).showContent();
                resourceAdapter.setEnableLoadMore(resourceItemInfo.size() > 0);
            }
        }, e -> {
            LogUtils.e(e);
            ToastUtils.show(ExceptionUtils.getDescription(e));
            StatefulWidget.from(rvContent).showError(e, () -> requestSpMyColumnPackage(loadMore, classify));
        });
    }

    /**
     * Same paging scheme as requestSpMyColumnPackage but without a category filter. Load-more is
     * set before the result is checked, and an empty first page returns early, leaving only the
     * shop item in the adapter.
     */
    private void requestAllClothing(final boolean loadMore) {
        if (listDisposable != null && !listDisposable.isDisposed()) {
            listDisposable.dispose();
        }
        listDisposable = Observable.just(loadMore).flatMap(load -> {
            if (!load) {
                page = 1;
            }
            return RepositoryProvider.providerMenuRepository().packageCategoryListComic("4", characterData.getIntGender(), page);
        }).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(dis -> {
                    if (!loadMore) {
                        StatefulWidget.from(rvContent).showLoading();
                    }
                })
                .compose(RxUtil.bindToLifecycle(ClothingChildrenMenuView.this)).subscribe(resourceItemInfo -> {
            page++;
            resourceAdapter.setEnableLoadMore(resourceItemInfo.size() > 0);
            if (!loadMore) {
                resourceAdapter.clear();
                resourceAdapter.append(0);
                if (resourceItemInfo.size() == 0) {
                    StatefulWidget.from(rvContent).showEmpty(true, () ->
                            gotoClothingShop(characterData.getIntGender(), 4));
                    // Returning here skips notifyDataSetChanged, so the cleared adapter isn't
                    // redrawn before the empty state covers it.
                    return;
                }
            }
            resourceAdapter.addData(resourceItemInfo);
            resourceAdapter.notifyDataSetChanged();
            StatefulWidget.from(rvContent).showContent();

        }, e -> {
            LogUtils.e(e);
            ToastUtils.show(ExceptionUtils.getDescription(e));
            StatefulWidget.from(rvContent).showError(e, () -> requestAllClothing(loadMore));
        });
    }

    /**
     * Decides by the tab's text, not its tag. A missing selection makes getTabAt return null, and
     * the resulting exception is caught and reported as false.
     */
    private boolean isSelectedGroupTab() {
        try {
            int index = tabClassify.getSelectedTabPosition();
            return tabClassify.getTabAt(index).getText().toString().contains("套装");
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Uses the same text check and fallback as isSelectedGroupTab, matching the text of the first
     * tab.
     */
    private boolean isSelectedAllTab() {
        try {
            int index = tabClassify.getSelectedTabPosition();
            return tabClassify.getTabAt(index).getText().toString().contains("全部");
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Opening hides the close button. The preview is shown only under a creation root, and its
     * subscription is made just once while it stays live. Collapsing hides the preview and
     * disposes the subscription, which also stops the preview requests made after selections.
     */
    @Override
    protected void onStateChanged(boolean open) {
        ivClose.setVisibility(open ? GONE : VISIBLE);
        if (open) {
            if (getMenuRootView() instanceof ICreationMenuRootView) {
                ivPreview.setVisibility(VISIBLE);
                if (previewDisposable == null || previewDisposable.isDisposed()) {
                    if (getMenuRootView() != null) {
                        if (getMenuRootView() instanceof ICreationMenuRootView) {
                            PublishSubject<Bitmap> previewSubject = ((ICreationMenuRootView) getMenuRootView()).getCurrentSelectedEntityPreviewSubject();
                            if (previewSubject != null) {
                                previewDisposable = previewSubject
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .compose(RxUtil.<Bitmap>bindToLifecycle(this))
                                        .subscribe(new Consumer<Bitmap>() {
                                            @Override
                                            public void accept(Bitmap bitmap) {
                                                ivPreview.setImageBitmap(bitmap);
                                                // The height keeps the bitmap's aspect ratio at the
                                                // current width. For example, a width of 300 with a
                                                // 600x800 bitmap gives 300 * 800 / 600 = 400.
                                                ivPreview.getLayoutParams().height = ivPreview.getLayoutParams().width * bitmap.getHeight() / bitmap.getWidth();
                                            }
                                        });
                            }

                        }
                    }
                }
                // Requests a preview right away so the image matches the current selection as soon
                // as the panel opens.
                if (previewDisposable != null && !previewDisposable.isDisposed()) {
                    if (getMenuRootView() != null) {
                        if (getMenuRootView() instanceof ICreationMenuRootView) {
                            ((ICreationMenuRootView) getMenuRootView()).previewCurrentSelectedEntityByWidth(DensityUtil.dp2px(getContext(), 110));
                        }
                    }
                }
            }
        } else {
            ivPreview.setVisibility(GONE);
            if (previewDisposable != null && !previewDisposable.isDisposed()) {
                previewDisposable.dispose();
            }
        }
    }

    /**
     * The title comes from a string resource, not from tab data.
     */
    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_character_clothing);
    }

    /**
     * Remembers the last selected tab so load-more can find its category without relying on the
     * tab still being selected.
     */
    private class ClothingOnTabSelectedListener extends TabLayoutHelper.SimpleOnTabSelectedListener {
        private TabLayout.Tab tab;

        private ClothingOnTabSelectedListener() {
            // A single load-more listener serves resourceAdapter on both the first tab and the
            // category tabs. It tells them apart by the current selection and takes the category
            // from the stored tab.
            resourceAdapter.setOnLoadMoreListener(() -> {
                if (isSelectedAllTab()) {
                    requestAllClothing(true);
                } else {
                    MenuClassify classify = (MenuClassify) tab.getTag();
                    requestSpMyColumnPackage(true, classify);
                }
            });
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Storing the tab before the branch lets the load-more listener read its tag right
            // after the fresh load starts.
            this.tab = tab;
            MenuClassify classify = (MenuClassify) tab.getTag();
            if (isSelectedAllTab()) {
                rvContent.setAdapter(resourceAdapter);
                requestAllClothing(false);

            } else if (isSelectedGroupTab()) {
                rvContent.setAdapter(suitPackageAdapter);
                if (listDisposable != null && !listDisposable.isDisposed()) {
                    listDisposable.dispose();
                }
                listDisposable = RepositoryProvider.providerMenuRepository()
                        .getSuitList(characterData.getIntGender())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> StatefulWidget.from(rvContent).showLoading())
                        .compose(RxUtil.bindToLifecycle(ClothingChildrenMenuView.this))
                        .subscribe(resourceItemInfo -> {
                            suitPackageAdapter.setData(resourceItemInfo);
                            suitPackageAdapter.notifyDataSetChanged();
                            if (resourceItemInfo.size() == 0) {
                                StatefulWidget.from(rvContent).showEmpty(true, () ->
                                        gotoClothingShop(characterData.getIntGender(), 4));
                            } else {
                                StatefulWidget.from(rvContent).showContent();
                            }
                        }, e -> {
                            LogUtils.e(e);
                            ToastUtils.show(ExceptionUtils.getDescription(e));
                            // Retrying re-runs the whole selection with the same tab, which
                            // attaches the adapter again and requests the suit list anew.
                            StatefulWidget.from(rvContent).showError(e, () -> onTabSelected(tab));
                        });
            } else {
                rvContent.setAdapter(resourceAdapter);
                requestSpMyColumnPackage(false, classify);
            }
        }


    }
}
