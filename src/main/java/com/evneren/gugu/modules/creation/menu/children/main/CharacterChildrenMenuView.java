/*
 * Shows a character menu panel whose tab strip is filled from the menu repository: the first tab
 * lists the user's characters, and each later tab lists the resource packages of one category.
 * Selecting a tab calls update(), which swaps the header rows of one shared multi-type adapter and
 * starts a fresh page-1 request for that tab. Scrolling to the end asks for the next page through
 * the same request method. Page numbers live in a map keyed by tab position, which both request
 * paths read and advance. After data arrives, beginner guides may be posted 100 ms later, and each
 * is marked done only once it has actually been shown.
 */
package com.evneren.gugu.modules.creation.menu.children.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.data.local.db.UseHistoryDao;
import com.evneren.gugu.data.model.history.HistoryEntity;
import com.evneren.gugu.data.model.menu.CharacterInfo;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.guide.fresh.EditorCreateRoleGuide;
import com.evneren.gugu.modules.creation.guide.fresh.EditorOperationRoleGuide;
import com.evneren.gugu.modules.creation.guide.fresh.EditorSelectRoleGuide;
import com.evneren.gugu.modules.creation.guide.old.EditorMenuCharGuide;
import com.evneren.gugu.modules.creation.menu.adapters.items.CharacterAdapterItem;
import com.evneren.gugu.modules.creation.menu.adapters.items.PackageAdapterItem;
import com.evneren.gugu.modules.creation.menu.adapters.items.ShopAdapterItem;
import com.evneren.gugu.modules.creation.menu.adapters.items.SortAdapterItem;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.base.TabLayoutHelper;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.spdiy.sort.CharacterSortActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnLoadMoreListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

/**
 * Fills the base class's contentLayout and reacts to its expanded and fullscreen state through
 * isExpanded() and onStateChanged().
 */
public class CharacterChildrenMenuView extends BaseChildrenMenuView {
    private View rootView;
    private View ivClose;
    private RecyclerView rvContent;
    /**
     * Next page number to request, keyed by tab position, with key 0 for the character tab. A
     * fresh load writes 1 and each successful response adds one, so after a tab's first page
     * arrives its entry is 2 and the next load-more asks for page 2.
     */
    private SparseArray<Integer>   cache = new SparseArray<>();
    /**
     * One adapter serves every tab; its headers and contents are replaced whenever the tab
     * changes.
     */
    private MultipleTypeRecyclerAdapter resourcePackageAdapter;
    /**
     * Tab 0 is the character tab and carries no tag; every later tab carries its MenuClassify as
     * tag, which onRequestSticker and the package click handler read back.
     */
    private TabLayout tabClassify;
    /**
     * Kept so update() can change the shop tile's aspect ratio when the tab changes.
     */
    private ShopAdapterItem shopAdapterConvert;

    public CharacterChildrenMenuView(@NonNull Context context) {
        super(context);

        // The layout is inflated into the base class's contentLayout, so the findViewById lookups
        // below resolve inside it.
        View.inflate(context, R.layout.view_creation_menu_children_character, contentLayout);
        rootView = findViewById(R.id.root_view);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);

        // Each item type is chosen by the row's class: an Integer renders the shop tile, a
        // ResourcePackageInfo a package, a CharacterInfo a character, and a SortEntity the sort
        // entry.
        resourcePackageAdapter = MultipleTypeRecyclerAdapter.create(context)
                .register(shopAdapterConvert = new ShopAdapterItem() {
                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull Integer item, int position) {
                        super.convert(helper, item, position);

                        SimpleDraweeView sdvCover = helper.getView(R.id.sdv_cover);

                        ViewGroup.LayoutParams layoutParams = sdvCover.getLayoutParams();
                        // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the cover fills the tile
                        // in both directions; FIT_END then scales the image to fit and aligns it
                        // to the end edge.
                        layoutParams.width = -1;
                        layoutParams.height = -1;

                        sdvCover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_END);
                        sdvCover.setImageURI(UriUtil.getUriForResourceId(R.drawable.btn_juese));
                    }

                    @Override
                    protected void onItemClick(@NonNull Integer item, int position) {
                        // On the character tab the tile opens the character gallery, but only when
                        // the view is hosted by an Activity. On any other tab it opens the cloud
                        // shop for category 11, the same id getCurrentCategoryId() returns.
                        if (isSelectedRoleTab()) {
                            if (getContext() instanceof Activity) {
                                selectResourceNotCollapsed(ResourceType.GOTO_CHARACTER_GALLERY, true);
                            }
                        } else {
                            gotoCloudShop(11);
                        }
                    }
                })
                .register(new PackageAdapterItem() {
                    @Override
                    public void convert(@NonNull ViewHolderHelper helper, @NonNull ResourcePackageInfo item, int position) {
                        super.convert(helper, item, position);

                        final SimpleDraweeView sdvCover = helper.getView(R.id.sdv_cover);
                        sdvCover.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                        sdvCover.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0.5f));
                    }

                    @Override
                    protected void onItemClick(@NonNull final ResourcePackageInfo item, final int position) {
                        // Packages that still have to be bought are not written to history. The
                        // history key joins "0_" with the selected category id (category 7 gives
                        // "0_7") and is stored with the package id and the current time in
                        // milliseconds.
                        if (!item.isShouldBuy()) {
                            int selectedTabPosition = tabClassify.getSelectedTabPosition();
                            TabLayout.Tab tabAt = tabClassify.getTabAt(selectedTabPosition);
                            if (tabAt != null && tabAt.getTag() instanceof MenuClassify) {
                                MenuClassify sort = (MenuClassify) tabAt.getTag();
                                UseHistoryDao.saveOrUpdate(new HistoryEntity("0_" + sort.id, item.id, System.currentTimeMillis()));
                            }
                        }
                        // The listener redraws only the clicked row once the package has been
                        // used; if removeNewTag() reports a change, the whole list is redrawn.
                        clickUseResourcePackage(ResourceType.MATERIAL, item, new OnUseResourceListener() {
                            @Override
                            public void onUpdateAdapter() {
                                resourcePackageAdapter.notifyItemChanged(position);
                            }
                        });
                        if (removeNewTag(item)) {
                            resourcePackageAdapter.notifyDataSetChanged();
                        }
                    }
                }.showFlagNew(true).showFlagPrice(true))
                .register(new CharacterAdapterItem() {
                    @Override
                    protected void onItemClick(@NonNull final CharacterInfo item, int poition) {
                        // Hands the character on as the chosen resource, then offers the operation
                        // guide to new users.
                        selectResourceCollapsed(ResourceType.CHARACTER, item);
                        showOperationCharacterGuideView();
                    }
                })
                .register(new SortAdapterItem() {
                    @Override
                    protected void onItemClick(@NonNull SortEntity item, int position) {
                        // ContextProxy wraps this view's context for opening the sort screen.
                        CharacterSortActivity.open(new ContextProxy(getContext()));
                    }
                });
        rvContent.setAdapter(resourcePackageAdapter);

        tabClassify = (TabLayout) findViewById(R.id.tab_classify);
        // Every selection calls update(). This includes the automatic selection that happens when
        // the first tab is added to an empty strip.
        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                update();
            }
        });

        // Load-more is routed by tab. Characters page through onRequestSpQp; other tabs page
        // through onRequestSticker, but only while some tab is selected (a position above -1).
        resourcePackageAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isSelectedRoleTab()) {
                    onRequestSpQp(true);
                } else {
                    if (tabClassify.getSelectedTabPosition() > -1) {
                        onRequestSticker(true);
                    }
                }
            }
        });

        // There are no tabs until this request succeeds, so nothing is listed before then.
        requestTabClassify();
    }

    @Override
    public int getCurrentCategoryId() {
        // 11 is the same category id passed to the tab list request and to the cloud shop.
        return 11;
    }

    @Override
    public boolean shouldVisibleSearchView() {
        return true;
    }

    @Override
    public void update() {
        // Headers are rebuilt for each tab. The character tab gets the shop tile (Integer 0) as a
        // header, and the sort entry is added after its data loads. Package tabs get no header.
        resourcePackageAdapter.getHeaders().clear();

        if (isSelectedRoleTab()) {
            resourcePackageAdapter.getHeaders().add(0);
            shopAdapterConvert.setAspectRatio(-1);
            TabLayout.Tab tab = tabClassify.getTabAt(0);
            if (tab != null) {
                // Tab 0's icon switches between its two drawables depending on whether the
                // character tab is selected. The label must keep the word that isSelectedRoleTab()
                // looks for.
                tab.setText(new HtmlStringBuilder()
                        .appendDrawable(R.drawable.ic_menu_juese_pre)
                        .appendStr("角色").build());
            }
            onRequestSpQp(false);
        } else {
            shopAdapterConvert.setAspectRatio(1);

            TabLayout.Tab tab = tabClassify.getTabAt(0);
            if (tab != null) {
                tab.setText(new HtmlStringBuilder()
                        .appendDrawable(R.drawable.ic_menu_juese_nor)
                        .appendStr("角色").build());
            }
            onRequestSticker(false);
        }
        // Redraws with the new headers at once; the contents are replaced only when the response
        // arrives.
        resourcePackageAdapter.notifyDataSetChanged();
    }

    // 请求角色标签
    private void requestTabClassify() {
        // Loads the category list for id 11 on the main thread, bound to this view's lifecycle.
        // The whole panel stays in the loading state until the request settles.
        RepositoryProvider.providerMenuRepository()
                .listCategoryMenu(11)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<MenuClassify>>bindToLifecycle(this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // The loading state covers rootView, so the tab strip is hidden as well as
                        // the list.
                        StatefulWidget.from(rootView).showLoading();
                    }
                })
                .subscribe(new Consumer<List<MenuClassify>>() {
                    @Override
                    public void accept(List<MenuClassify> entities) {
                        // Clearing first keeps a retry from duplicating tabs. The untagged
                        // character tab always comes first, then one tagged tab for each category
                        // in response order. Adding a tab to the emptied strip selects it, which
                        // triggers update().
                        tabClassify.removeAllTabs();

                        tabClassify.addTab(tabClassify.newTab().setText(new HtmlStringBuilder()
                                .appendDrawable(R.drawable.ic_menu_juese_pre)
                                .appendStr("角色")
                                .build()));

                        for (MenuClassify classify : entities) {
                            tabClassify.addTab(tabClassify.newTab().setText(classify.name).setTag(classify));
                        }

                        TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19));
                        StatefulWidget.from(rootView).showContent();

                        // Runs only after the tabs exist, because the old-user guide is anchored
                        // to the tab strip.
                        showGuideView();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Retry reruns the whole tab request, not just the list.
                        StatefulWidget.from(rootView).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                requestTabClassify();
                            }
                        });
                    }
                });
    }

    private void showGuideView() {
        // Applies to users who are past the beginner flow, while HL_OLD_010 is pending and the
        // panel is not expanded. The guide is posted 100 ms later and tabClassify is checked again
        // inside. The key is cleared only when showInner() returns true, so a failed attempt is
        // retried on the next tab load.
        if (!BeginnerSettings.isFreshUser() &&
                BeginnerSettings.isShouldGuide("HL_OLD_010") &&
                !isExpanded()) {
            postDelayed(() -> {
                if (tabClassify != null) {
                    EditorMenuCharGuide editorMenuCharGuide = new EditorMenuCharGuide(tabClassify);
                    if (editorMenuCharGuide.showInner()) {
                        BeginnerSettings.notShouldGuide("HL_OLD_010");
                    }
                }
            }, 100);
        }
    }


    // 请求角色资源
    private void onRequestSpQp(final boolean isLoadMore) {
        if (!isLoadMore) {
            // A fresh load resets the character tab to page 1, while load-more keeps the stored
            // page.
            cache.put(0, 1);
        }

        // cache.get(0) is read here, when the chain is built, so the entry must already hold a
        // page. The reset above guarantees this for a fresh load.
        RepositoryProvider.providerMenuRepository().listAllCharacter(cache.get(0))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // Only a fresh load covers the list with the loading state; load-more
                        // keeps the current rows visible.
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .compose(RxUtil.<List<CharacterInfo>>bindToLifecycle(this))
                .subscribe(new Consumer<List<CharacterInfo>>() {
                    @Override
                    public void accept(List<CharacterInfo> entities) {
                        // The page advances even when the response is empty.
                        int i = cache.get(0) + 1;
                        cache.put(0, i);

                        // An empty page turns load-more off, and any rows turn it back on.
                        resourcePackageAdapter.setEnableLoadMore(entities.size() > 0);

                        if (!isLoadMore) {
                            resourcePackageAdapter.getContents().clear();

                            // With no characters, the empty state offers a create button that
                            // opens the gallery, the create-role guide is tried, and the sort
                            // header is not added.
                            if (entities.size() == 0) {
                                resourcePackageAdapter.notifyDataSetChanged();
                                StatefulWidget.from(rvContent).showEmpty("没有角色呢，快去新建一个吧！", "创建角色",
                                        new StatefulWidget.OnJumpListener() {
                                            @Override
                                            public void onJump() {
                                                selectResourceNotCollapsed(ResourceType.GOTO_CHARACTER_GALLERY, true);
                                            }
                                        });

                                showCharacterGuideView(true);

                                return;
                            }

                            // The sort entry is placed after the shop header that update() added.
                            resourcePackageAdapter.getHeaders().add(new SortAdapterItem.SortEntity());
                        }
                        resourcePackageAdapter.getContents().addAll(entities);
                        resourcePackageAdapter.notifyDataSetChanged();

                        StatefulWidget.from(rvContent).showContent();

                        // A non-empty list gets the select-role guide instead of the create-role
                        // guide.
                        showCharacterGuideView(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));

                        // A failed load-more only logs and shows a toast; the rows already shown
                        // stay, and no error screen replaces them.
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    onRequestSpQp(false);
                                }
                            });
                        }
                    }
                });
    }

    // 请求当前分类的资源包
    private void onRequestSticker(final boolean isLoadMore) {
        // If no tab is selected, or the selected tab has no category tag (as with the character
        // tab), nothing is requested.
        final TabLayout.Tab tab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
        if (tab == null) {
            return;
        }
        final MenuClassify classify = (MenuClassify) tab.getTag();
        if (classify == null) {
            return;
        }

        // Wrapping the call in just(...).flatMap defers the page reset and the cache read until
        // subscription time.
        Observable.just(isLoadMore)
                .flatMap(new Function<Boolean, ObservableSource<List<ResourcePackageInfo>>>() {
                    @Override
                    public ObservableSource<List<ResourcePackageInfo>> apply(Boolean aBoolean) {
                        if (!isLoadMore) {
                            cache.put(tab.getPosition(), 1);
                        }

                        // Requests by category id and the tab's stored page. Because the keys are
                        // tab positions, each category tab keeps its own page count.
                        return RepositoryProvider.providerMenuRepository()
                                .listPackageByColumn(classify.id, cache.get(tab.getPosition()), 100, false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .compose(RxUtil.<List<ResourcePackageInfo>>bindToLifecycle(this))
                .subscribe(new Consumer<List<ResourcePackageInfo>>() {
                    @Override
                    public void accept(List<ResourcePackageInfo> info) {
                        // The page advances as it does for characters: a fresh page-1 load leaves
                        // the entry at 2.
                        int tabPosition = cache.get(tab.getPosition());
                        cache.put(tab.getPosition(), ++tabPosition);

                        // Ends the adapter's loading-more state before the enable flag is
                        // recomputed from this page's size.
                        resourcePackageAdapter.loadMoreComplete();
                        resourcePackageAdapter.setEnableLoadMore(info.size() > 0);

                        if (!isLoadMore) {
                            resourcePackageAdapter.getContents().clear();

                            // An empty fresh load shows the shared empty message and returns
                            // before any rows are added.
                            if (info.size() == 0) {
                                StatefulWidget.from(rvContent).showEmpty(R.string.comic_empty);
                                return;
                            }
                        }
                        resourcePackageAdapter.getContents().addAll(info);
                        resourcePackageAdapter.notifyDataSetChanged();

                        StatefulWidget.from(rvContent).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    onRequestSticker(false);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Tabs are identified by label. The result is true when the selected tab's text contains the
     * word used by tab 0, so a category whose name contains it counts too. Any exception, such as
     * a null tab when none is selected (getTabAt(-1) returns null) or null text, yields false.
     */
    private boolean isSelectedRoleTab() {
        try {
            int selectedTabPosition = tabClassify.getSelectedTabPosition();
            TabLayout.Tab tab = tabClassify.getTabAt(selectedTabPosition);
            return tab.getText().toString().contains("角色");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void onStateChanged(boolean fullscreen) {
        // The close button is hidden in fullscreen and shown otherwise.
        ivClose.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_character);
    }


    private void showCharacterGuideView(boolean isEmpty) {
        // These guides are only for fresh users, while the panel is not expanded. An empty list
        // gets the HL_104 create guide on the empty-state button; otherwise a list row gets the
        // HL_102 select guide.
        if (BeginnerSettings.isFreshUser() && !isExpanded()) {
            if (isEmpty) {
                if (BeginnerSettings.isShouldGuide("HL_104")) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The empty-state button is looked up in the last child of the
                            // RecyclerView's parent. If that child has no tv_btn, the guide is
                            // skipped.
                            ViewGroup emptyLayout = (ViewGroup) rvContent.getParent();
                            View btnView = emptyLayout.getChildAt(emptyLayout.getChildCount() - 1)
                                    .findViewById(R.id.tv_btn);
                            if (btnView != null) {
                                EditorCreateRoleGuide guidePage = new EditorCreateRoleGuide(btnView);
                                if (guidePage.showInner()) {
                                    BeginnerSettings.notShouldGuide("HL_104");
                                }
                            }
                        }
                    }, 100);
                }
            } else {
                // The condition reduces to HL_102 still being pending, whatever HL_104 holds.
                if ((!BeginnerSettings.isShouldGuide("HL_104")
                        && BeginnerSettings.isShouldGuide("HL_102"))
                        || BeginnerSettings.isShouldGuide("HL_102")) {
                    postDelayed(() -> {
                        if (rvContent != null && rvContent.getChildCount() > 0) {
                            // Adapter position 2 is the row after the shop and sort headers of the
                            // character tab. If that row is not laid out yet, the holder is null
                            // and nothing is shown.
                            RecyclerView.ViewHolder viewHolder = rvContent.findViewHolderForAdapterPosition(2);
                            if (viewHolder != null) {
                                View conItem = viewHolder.itemView;
                                if (conItem != null) {
                                    EditorSelectRoleGuide selectRoleGuide = new EditorSelectRoleGuide(conItem);
                                    if (selectRoleGuide.showInner()) {
                                        BeginnerSettings.notShouldGuide("HL_102");
                                    }
                                }
                            }
                        }
                    }, 100);
                }
            }
        }
    }

    private void showOperationCharacterGuideView() {
        if (BeginnerSettings.isFreshUser() && !isExpanded()) {
            // EditorOperationRoleGuide.create() may return null. In that case HL_103 stays pending
            // and the guide can be offered on a later character click.
            if (BeginnerSettings.isShouldGuide("HL_103")) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = false;
                        GuidePage guidePage = EditorOperationRoleGuide.create(CharacterChildrenMenuView.this);
                        if (guidePage != null) {
                            result = guidePage.showInner();
                        }
                        if (result) {
                            BeginnerSettings.notShouldGuide("HL_103");
                        }
                    }
                }, 100);
            }
        }
    }
}
