/*
 * Shows one child menu of the creation screen. It fetches the category tabs for id 14, adds a last
 * tab with no tag for filters, and fills one list with either paged resource packages or filter
 * atoms, depending on the selected tab. A tab selection calls update, which calls loadData(false):
 * that disposes the load in flight, resets page and clears the adapter, while load-more calls
 * loadData(true) to append. When the menu collapses it subscribes to the presenter's preview
 * subject and shows each bitmap in ivPreview. Whether previewDisposable is live decides if a
 * selection asks the presenter for a new preview 110dp wide.
 */
package com.evneren.gugu.modules.creation.menu.children.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lcodecore.tkrefreshlayout.utils.DensityUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.local.db.UseHistoryDao;
import com.evneren.gugu.data.model.history.HistoryEntity;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.creation.menu.CreationMenuView;
import com.evneren.gugu.modules.creation.menu.adapters.items.PackageAdapterItem;
import com.evneren.gugu.modules.creation.menu.adapters.items.ResourceAtomAdapterItem;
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
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * 创作菜单子菜单：素材包与滤镜
 */

public class TableauChildrenMenuView extends BaseChildrenMenuView {

    private View   ivClose;
    private ImageView                 ivPreview;
    private TabLayout                 tabClassify;
    private RecyclerView              rvContent;
    private MultipleTypeRecyclerAdapter packageAdapter;
    /**
     * Next package page to request: reset to 1 on each refresh and raised only after a successful
     * package response, so a failed page is requested again on retry.
     */
    private int                       page;
    /**
     * Subscription to the presenter's preview subject, made when collapsing and disposed when
     * expanding; several methods check it is live before they ask for a preview render.
     */
    private Disposable                previewDisposable;
    /**
     * Current list load, kept so a refresh can dispose it and a late response cannot append to the
     * list that was just cleared.
     */
    private Disposable                loadDisposable;
    /**
     * Holds the loading and error state for the whole view while categories load; item loads put
     * their state on rvContent instead.
     */
    private ViewGroup rootView;

    public TableauChildrenMenuView(@NonNull Context context) {
        super(context);
        // Inflates into contentLayout, which the base class provides, so the findViewById calls
        // below resolve inside this child menu.
        View.inflate(context, R.layout.view_creation_menu_children_tableau, contentLayout);

        rootView = (ViewGroup) findViewById(R.id.root_view);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        tabClassify = (TabLayout) findViewById(R.id.tab_classify);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        packageAdapter = MultipleTypeRecyclerAdapter.create(context);
        packageAdapter.register(new PackageAdapterItem().showFlagNew(true)
                .showFlagPrice(true)
                .itemClick(new OnItemClickListener<ResourcePackageInfo>() {
                    @Override
                    public void onItemClick(ResourcePackageInfo item, final int position) {
                        // The whole adapter is refreshed only when removeNewTag reports that it
                        // changed the item, so the new flag disappears at once.
                        if (removeNewTag(item)) {
                            packageAdapter.notifyDataSetChanged();
                        }

                        // Only free packages go into the use history, keyed "0_" plus the selected
                        // tab's category id, with the click time; the filter tab has no
                        // MenuClassify tag, so it records nothing.
                        if (!item.isShouldBuy()) {// 如果当前元素是免费的
                            TabLayout.Tab tabAt = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
                            if (tabAt != null && tabAt.getTag() instanceof MenuClassify) {
                                MenuClassify menuClassify = (MenuClassify) tabAt.getTag();
                                UseHistoryDao.saveOrUpdate(new HistoryEntity("0_" + menuClassify.id, item.id, System.currentTimeMillis()));
                            }
                        }

                        // The package is used as an FG resource; the callback refreshes just the
                        // clicked row, using the position captured by this listener.
                        clickUseResourcePackage(ResourceType.FG, item, new OnUseResourceListener() {
                            @Override
                            public void onUpdateAdapter() {
                                packageAdapter.notifyItemChanged(position);
                            }
                        });
                    }
                }));
        packageAdapter.register(new ResourceAtomAdapterItem().showName(true).itemClick(new OnItemClickListener<ResourceInfoAtom>() {
            @Override
            public void onItemClick(ResourceInfoAtom item, int position) {
                // Filter atoms are applied through the expanded-state selection path with type
                // FILTER.
                selectResourceNotCollapsed(ResourceType.FILTER, item);
                if (getMenuRootView() instanceof CreationMenuView && previewDisposable != null && !previewDisposable.isDisposed()) {
                    ((CreationMenuView) getMenuRootView()).getPresenter()
                            .previewCurrentEditBlockScaleByWidth(DensityUtil.dp2px(getContext(), 110f));
                }
            }
        }));
        // Appends the next page for package tabs; for the filter tab loadData returns at once,
        // because filters are not paged.
        packageAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData(true);
            }
        });
        rvContent.setAdapter(packageAdapter);

        // Any tab change reloads from page 1 through update.
        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                update();
            }
        });

        // Runs once at construction; the first tab added in the success handler is selected by
        // TabLayout, which fires onTabSelected and starts the first data load.
        requestTabClassify();
    }

    /**
     * The category id 14 matches getCurrentCategoryId; the result is bound to this view's
     * lifecycle and handled on the main thread.
     */
    private void requestTabClassify() {
        //获取后台的菜单分类
        RepositoryProvider.providerMenuRepository()
                .listCategoryMenu(14)
                .compose(RxUtil.<List<MenuClassify>>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Loading covers the whole root view, because no tabs exist yet.
                        StatefulWidget.from(rootView).showLoading();
                    }
                })
                .subscribe(new Consumer<List<MenuClassify>>() {
                    @Override
                    public void accept(List<MenuClassify> menuClassifies) throws Exception {
                        // Clearing first keeps a retry from adding the tabs a second time.
                        tabClassify.removeAllTabs();
                        for (MenuClassify classify : menuClassifies) {
                            tabClassify.addTab(tabClassify.newTab().setText(classify.name).setTag(classify));
                        }
                        // The filter tab is always last and carries no tag, so isFilterClassify
                        // sees null and loadData takes the filter branch.
                        tabClassify.addTab(tabClassify.newTab().setText(R.string.creation_menu_tableau_filter));
                        TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19));

                        //加载完分类就开始加载数据
                        StatefulWidget.from(rootView).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Retry reruns the whole category request, which rebuilds the tabs and so
                        // triggers a fresh data load.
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
    public void update() {
        loadData(false);
    }

    /**
     * Refreshes when isLoadMore is false and appends otherwise; it does nothing while no tab is
     * selected, for example before categories have loaded.
     */
    private void loadData(final boolean isLoadMore) {
        final TabLayout.Tab selectTab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
        if (selectTab == null) {
            return;
        }
        if (!isLoadMore) {
            if (loadDisposable != null) {
                // Dropping the old request here means a slow response from the tab left behind
                // cannot land in the new tab's list.
                loadDisposable.dispose();
            }
            page = 1;
            // Load-more stays off until a package page returns items; the filter branch never
            // turns it back on.
            packageAdapter.setEnableLoadMore(false);
            packageAdapter.getContents().clear();
            packageAdapter.notifyDataSetChanged();
        }
        // Null for the appended filter tab.
        MenuClassify loadClassify = (MenuClassify) selectTab.getTag();
        if (isFilterClassify(loadClassify)) {
            if (isLoadMore) {
                return;
            }
            loadDisposable = RepositoryProvider.providerMenuRepository().listResourceByFilter()
                    .compose(RxUtil.<List<ResourceInfoAtom>>bindToLifecycle(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            //加载元素时显示loading,加载完毕要显示内容
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    })
                    .subscribe(new Consumer<List<ResourceInfoAtom>>() {
                        @Override
                        public void accept(List<ResourceInfoAtom> resourceInfoAtoms) throws Exception {
                            //加载完元素成功,或者为空的时候显示空白页面
                            //返回的数量是0时加载更多功能不起作用，所以 为空只用看返回的数据为空
                            if (resourceInfoAtoms.size() == 0) {
                                StatefulWidget.from(rvContent).showEmpty(R.string.comic_empty);
                                return;
                            }

                            packageAdapter.getContents().addAll(resourceInfoAtoms);
                            packageAdapter.notifyDataSetChanged();

                            //加载完元素成功时要显示内容
                            StatefulWidget.from(rvContent).showContent();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));

                            // A failed filter load is retried as a full refresh.
                            StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                                @Override
                                public void onRetry() {
                                    //重试
                                    loadData(false);
                                }
                            });
                        }
                    });
        } else {
            // Package pages are requested 100 at a time for the selected category id, using the
            // current page counter.
            loadDisposable = RepositoryProvider.providerMenuRepository()
                    .listPackageByColumn(loadClassify.id, page, 100, false)
                        .compose(RxUtil.<List<ResourcePackageInfo>>bindToLifecycle(this))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                //只用刷新的时候显示loading
                                if (isLoadMore == false) {
                                    StatefulWidget.from(rvContent).showLoading();
                                }
                            }
                        })
                        .subscribe(new Consumer<List<ResourcePackageInfo>>() {
                            @Override
                            public void accept(List<ResourcePackageInfo> resourceInfoAtoms) throws Exception {
                                // The counter moves on even after an empty page.
                                page++;
                                // Load-more stays on only while pages keep returning items; for
                                // example, if page 2 returns 0 items it is switched off and page
                                // is left at 3.
                                packageAdapter.setEnableLoadMore(resourceInfoAtoms.size() > 0);
                                // An empty result shows the empty page only on refresh; an empty
                                // load-more appends nothing and falls through to showContent.
                                if (isLoadMore == false && resourceInfoAtoms.size() == 0) {
                                    StatefulWidget.from(rvContent).showEmpty(R.string.comic_empty);
                                    return;
                                }
                                packageAdapter.getContents().addAll(resourceInfoAtoms);
                                packageAdapter.notifyDataSetChanged();

                                //加载完成时显示内容
                                StatefulWidget.from(rvContent).showContent();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtils.e(throwable);
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));

                                StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                                    @Override
                                    public void onRetry() {
                                        // Retries in the same mode; page was not raised on
                                        // failure, so the same page is requested again.
                                        loadData(isLoadMore);
                                    }
                                });
                            }
                        });
        }
    }

    @Override
    protected void onStateChanged(boolean collapsed) {
        // The close button is shown only in the expanded state.
        ivClose.setVisibility(collapsed ? View.GONE : View.VISIBLE);

        if (collapsed) {
            ivPreview.setVisibility(View.VISIBLE);

            if (getMenuRootView() instanceof CreationMenuView) {
                CreationPresenter presenter = ((CreationMenuView) getMenuRootView()).getPresenter();
                // Subscribes only when there is no live subscription, so collapsing twice does not
                // stack observers, and a subscription disposed by an earlier expand is replaced.
                if (previewDisposable == null || previewDisposable.isDisposed()) {
                    PublishSubject<Bitmap> previewSubject = presenter.getCurrentEditBlockPreviewSubject();
                    // With no subject from the presenter, previewDisposable stays unset and the
                    // preview request below is skipped.
                    if (previewSubject != null) {
                        previewDisposable = previewSubject.observeOn(AndroidSchedulers.mainThread())
                                .compose(RxUtil.<Bitmap>bindToLifecycle(this))
                                .subscribe(new Consumer<Bitmap>() {
                                    @Override
                                    public void accept(Bitmap bitmap) throws Exception {
                                        ivPreview.setImageBitmap(bitmap);
                                        // Keeps the bitmap's aspect ratio at the view's current
                                        // width; a 600x400 bitmap in a 300px-wide view gives a
                                        // height of 300 * 400 / 600 = 200.
                                        ivPreview.getLayoutParams().height = ivPreview.getLayoutParams().width * bitmap.getHeight() / bitmap.getWidth();
                                    }
                                });
                    }
                }

                if (previewDisposable != null && !previewDisposable.isDisposed()) {
                    // Asks for a fresh render at 110dp width each time the menu collapses with a
                    // live subscription; the bitmap arrives through the subject above.
                    presenter.previewCurrentEditBlockScaleByWidth(DensityUtil.dp2px(getContext(), 110f));
                }
            }
        } else {
            // Expanding hides the preview and disposes the subscription, so previews stop updating
            // ivPreview until the next collapse.
            ivPreview.setVisibility(View.GONE);
            //展开时停止预览订阅
            if (previewDisposable != null && !previewDisposable.isDisposed()) {
                previewDisposable.dispose();
            }
        }
    }

    @Override
    protected void selectResourceCollapsed(ResourceType resourceType, Object resInfo) {
        // The superclass handles the selection first, so the preview asked for here reflects the
        // new resource.
        super.selectResourceCollapsed(resourceType, resInfo);
        //在收起状态选择资源后需要更新预览
        if (getMenuRootView() instanceof CreationMenuView) {
            if (previewDisposable != null && !previewDisposable.isDisposed()) {
                ((CreationMenuView) getMenuRootView()).getPresenter().previewCurrentEditBlockScaleByWidth(DensityUtil.dp2px(getContext(), 110f));
            }
        }
    }

    @Override
    protected void selectResourceNotCollapsed(ResourceType resourceType, Object resource) {
        // Same order as the collapsed path: apply the resource, then request a preview only while
        // the preview subscription is live.
        super.selectResourceNotCollapsed(resourceType, resource);
        if (getMenuRootView() instanceof CreationMenuView) {
            if (previewDisposable != null && !previewDisposable.isDisposed()) {
                ((CreationMenuView) getMenuRootView()).getPresenter().previewCurrentEditBlockScaleByWidth(DensityUtil.dp2px(getContext(), 110f));
            }
        }
    }


    /**
     * True for the untagged filter tab (null) and for any server category whose name equals this
     * literal, so such a category also loads filters instead of packages.
     */
    private boolean isFilterClassify(MenuClassify classify) {
        return classify == null || "滤镜".equals(classify.name);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_tableau);
    }

    @Override
    public int getCurrentCategoryId() {
        // Must match the id passed to listCategoryMenu in requestTabClassify.
        return 14;
    }

    @Override
    public boolean shouldVisibleSearchView() {
        return true;
    }
}
