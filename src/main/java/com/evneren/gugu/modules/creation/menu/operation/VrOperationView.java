/*
 * Shows a menu panel that lists VR scene resource packages, grouped by category tabs. The
 * constructor builds the list adapter and its listeners, then loads the categories once through
 * loadMenu. updateMenu turns them into tabs. Selecting a tab calls update, which makes a fresh
 * first-page request, and scrolling to the end calls requestVr(true) to append the next page. The
 * page counter and the vrRequests container are shared by every content request. Category loading
 * state is shown on rootView and list state on rvContent, and choosing an item hands it to the
 * menu root view.
 */
package com.evneren.gugu.modules.creation.menu.operation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.FixedRadioTextView;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.menu.ICreationMenuRootView;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ResourceAdapterConvert;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.base.TabLayoutHelper;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnLoadMoreListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.List;

public class VrOperationView extends BaseOperationView {

    private View rootView;
    private TabLayout tabClassify;
    private RecyclerView rvContent;

    /**
     * Holds the resources of the selected tab; fresh loads clear it, and load-more pages are
     * appended to it.
     */
    private MultipleRecyclerAdapter resourcePackageAdapter;
    /**
     * Next page to request: set to 1 by each fresh load and incremented only after a successful
     * reply.
     */
    private int page;
    /**
     * Content requests in flight; a fresh load cancels them so a late reply cannot reach another tab.
     */
    private final CompositeDisposable vrRequests = new CompositeDisposable();

    public VrOperationView(@NonNull Context context) {
        super(context);
        View.inflate(context, R.layout.view_creation_menu_operation_vr, this);

        findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        rootView = findViewById(R.id.root_view);
        tabClassify = (TabLayout) findViewById(R.id.tab_classify);
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        resourcePackageAdapter = MultipleRecyclerAdapter
                .create()
                .register(new ResourceAdapterConvert() {
                    @Override
                    public void convert(ViewHolderHelper helper, ResourceInfo resourceInfo, int position) {
                        super.convert(helper, resourceInfo, position);
                        SimpleDraweeView sdvCover = (SimpleDraweeView) helper.getView(R.id.sdv_cover);
                        // Makes each cover twice as wide as it is tall; the name row gets a fixed
                        // height of 24dp below it.
                        sdvCover.setAspectRatio(2f);
                        FixedRadioTextView tvName = (FixedRadioTextView) helper.getView(R.id.tv_name);
                        tvName.setSizeRadio(-1f);
                        tvName.getLayoutParams().height = DisplayUtils.dp2px(24f);
                    }

                    @Override
                    protected void onItemClick(ResourceInfo resourceInfo, int postion) {
                        super.onItemClick(resourceInfo, postion);
                        // The chosen scene is forwarded only when the menu root implements
                        // ICreationMenuRootView; otherwise the click does nothing beyond the base
                        // handling.
                        if (getMenuRootView() instanceof ICreationMenuRootView) {
                            ((ICreationMenuRootView) getMenuRootView())
                                    .showOperationByChooseVrScene(resourceInfo, false);
                        }
                    }
                }.showName(true));
        rvContent.setAdapter(resourcePackageAdapter);
        resourcePackageAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Appends the page that the shared counter points to, without clearing the list or
                // the requests already running.
                requestVr(true);
            }
        });

        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Any tab change, including the automatic selection of the first tab that
                // updateMenu adds, starts a fresh load for that tab.
                update();
            }
        });
        // Categories are requested once here; later loads only happen after a retry from the error
        // view.
        loadMenu();
    }

    /**
     * Fetches the category list and shows loading, content or error state on the whole panel; the
     * retry action simply calls this method again.
     */
    private void loadMenu() {
        RepositoryProvider.providerMenuRepository()
                .listCategoryMenu(10, true)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        StatefulWidget.from(rootView).showLoading();
                    }
                })
                .compose(RxUtil.<List<MenuClassify>>bindToLifecycle(this))
                .subscribe(new Consumer<List<MenuClassify>>() {
                    @Override
                    public void accept(List<MenuClassify> menuClassifies) throws Exception {
                        updateMenu(menuClassifies);
                        StatefulWidget.from(rootView).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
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

    /**
     * removeAllTabs first, so a reload after retry does not duplicate tabs. The leading "全部" tab
     * carries no tag, so requestVr sends "0" as its category id; each later tab is tagged with its
     * MenuClassify.
     */
    private void updateMenu(List<MenuClassify> menuClassifies) {
        tabClassify.removeAllTabs();
        tabClassify.addTab(tabClassify.newTab().setText("全部"));
        for (MenuClassify classify : menuClassifies) {
            tabClassify.addTab(tabClassify.newTab().setText(classify.name).setTag(classify));
        }
        TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19));
    }

    @Override
    public void update() {
        requestVr(false);
    }

    /**
     * loadMore false starts the selected tab over at page 1 and replaces the list; true appends
     * the next page. Returns without a request while no tab is selected, for example before the
     * categories have loaded.
     */
    private void requestVr(final boolean loadMore) {
        final TabLayout.Tab tab = tabClassify.getTabAt(tabClassify.getSelectedTabPosition());
        if (tab == null) {
            return;
        }
        if (!loadMore) {
            // Only fresh loads cancel earlier requests, so a tab switch drops a pending load-more
            // too, while a load-more leaves the running fresh load alone. clear, unlike dispose,
            // lets the container accept new requests afterwards.
            vrRequests.clear();
        }
        // The page reset and the tag lookup run inside the chain at subscription, so they use the
        // tab captured when this call began.
        vrRequests.add(Observable.just(loadMore)
                .flatMap(new Function<Boolean, ObservableSource<List<ResourceInfo>>>() {
                    @Override
                    public ObservableSource<List<ResourceInfo>> apply(Boolean loadMore) throws Exception {
                        if (!loadMore) {
                            page = 1;
                        }
                        MenuClassify menuClassify = (MenuClassify) tab.getTag();
                        return RepositoryProvider.providerMenuRepository()
                                .listResourcePackageByVr(menuClassify == null ? "0" : menuClassify.id, page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // The loading state is shown only for fresh loads, so appending keeps the
                        // current items visible.
                        if (!loadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .compose(RxUtil.<List<ResourceInfo>>bindToLifecycle(this))
                .subscribe(new Consumer<List<ResourceInfo>>() {
                    @Override
                    public void accept(List<ResourceInfo> resourceInfos) throws Exception {
                        // Example: a fresh load sets page to 1, requests page 1 and, on success,
                        // moves it to 2; the next load-more then asks for page 2. A failed request
                        // leaves page unchanged, so its retry asks for the same page.
                        page++;
                        // An empty reply turns load-more off; any non-empty page keeps it on.
                        resourcePackageAdapter.setEnableLoadMore(resourceInfos.size() > 0);
                        if (!loadMore) {
                            resourcePackageAdapter.clear();
                            // An empty first page shows the empty state, whose jump action opens
                            // the cloud shop through the root view; return skips adding data. An
                            // empty load-more page simply appends nothing.
                            if (resourceInfos.size() == 0) {
                                StatefulWidget.from(rvContent).showEmpty(true, new StatefulWidget.OnJumpListener() {
                                    @Override
                                    public void onJump() {
                                        if (getMenuRootView() instanceof ICreationMenuRootView) {
                                            ((ICreationMenuRootView) getMenuRootView())
                                                    .gotoCloudShop(10, -1);
                                        }
                                    }
                                });
                                return;
                            }
                        }
                        resourcePackageAdapter.addData(resourceInfos);
                        resourcePackageAdapter.notifyDataSetChanged();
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
                                // The retry repeats the request with the same mode that failed.
                                requestVr(loadMore);
                            }
                        });
                    }
                }));
    }
}
