/*
 * Shows a paged, scrollable grid of cover background packages for one cover template, with a
 * take-photo tile fixed at the head of the list. Construction inflates the layout, wires the
 * collapse button, and registers two item types on one adapter: package tiles and the photo tile.
 * It then triggers the first load. loadData drives both the first load and each load-more through
 * the shared page counter: page 1 resets the list, and later pages are appended. Tapping a package
 * asks the CoverMenuRootView to show its chooser, and a resource picked there is applied as
 * COVER_BG.
 */
package com.evneren.gugu.module.cover.menu.children;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.cover.menu.CoverResourceInfo;
import com.evneren.gugu.data.model.cover.menu.CoverResourcePackage;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.menu.CoverMenuRootView;
import com.evneren.gugu.module.cover.menu.adapter.items.BgPackageAdapterItem;
import com.evneren.gugu.module.cover.menu.adapter.items.TakePhotoAdapterItem;
import com.evneren.gugu.module.cover.menu.listeners.OnUseCoverResourceListener;
import com.evneren.gugu.module.movie.menu.classify.MovieSceneMenuView;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.OnLoadMoreListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

@SuppressLint("ViewConstructor")
public class BackgroundChildrenMenuView extends BaseChildrenMenuView {

    private RecyclerView rvContent;
    private MultipleTypeRecyclerAdapter resourcePackageAdapter;
    /**
     * Forwarded unchanged with every page request to scope the packages; it may be null.
     */
    private @Nullable final String coverTemplateId;
    /**
     * Next page number to request. It is reset to 1 on a refresh and incremented only after a
     * successful response, so a failed request retries the same page.
     */
    private int page;

    public BackgroundChildrenMenuView(@NonNull Context context, @Nullable String coverTemplateId, @Px int width) {
        super(context, width);
        this.coverTemplateId = coverTemplateId;
        // The layout goes into contentLayout, and the title bar (titleLayout) comes from
        // BaseChildrenMenuView.
        View.inflate(context, R.layout.view_cover_menu_children_bg, contentLayout);
        ((ImageView) titleLayout.findViewById(R.id.iv_title_close)).setImageResource(R.drawable.ic_menu_shouqi);
        titleLayout.findViewById(R.id.iv_title_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only collapses the menu and does not remove or reset it.
                setExpanded(false);
            }
        });
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        resourcePackageAdapter = MultipleTypeRecyclerAdapter.create(context)
                .register(new BgPackageAdapterItem()
                        .aspectRatio(1f)
                        .itemClick(new OnItemClickListener<CoverResourcePackage>() {
                    @Override
                    public void onItemClick(CoverResourcePackage data, int position) {
                        // Rapid repeat taps, as reported by TPUtil.isFastClick500, are dropped so
                        // the chooser is not opened twice.
                        if (TPUtil.isFastClick500()) {
                            return;
                        }
                        // Only a CoverMenuRootView root can show the chooser; under any other root
                        // the tap does nothing.
                        if (getMenuRootView() instanceof CoverMenuRootView) {
                            ((CoverMenuRootView)getMenuRootView()).showChooseBgResourceOperation(data, new OnUseCoverResourceListener() {
                                @Override
                                public void onUseResource(@NonNull CoverResourceInfo resourceInfo) {
                                    selectResourceCollapsed(ResourceType.COVER_BG, resourceInfo);
                                }
                                @Override
                                public void onBuyStatusChanged() {
                                    // Package tiles are redrawn so they can reflect a changed
                                    // purchase state.
                                    resourcePackageAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }))
                .register(new TakePhotoAdapterItem()
                        .aspectRatio(1f)
                        .itemClick(new OnItemClickListener<Float>() {
                            @Override
                            public void onItemClick(Float data, int position) {
                                // The photo tile carries no resource, so 0 is sent as the payload
                                // with COVER_BG_TAKE_PHOTO.
                                selectResourceCollapsed(ResourceType.COVER_BG_TAKE_PHOTO, 0);
                            }
                        }));
        resourcePackageAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more appends the next page, because isLoadMore true skips the reset of
                // page.
                loadData(true);
            }
        });
        // header slot for the take-photo item
        resourcePackageAdapter.getHeaders().add(0f);
        // The header is added before the adapter is attached, so the first layout already includes
        // the take-photo slot.
        rvContent.setAdapter(resourcePackageAdapter);
        // The first page is requested as soon as the view is built.
        update();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When the hosting classify menu is a MovieSceneMenuView, the VR scene entry in this
        // layout is hidden.
        if (getClassifyMenuView() instanceof MovieSceneMenuView) {
            View vrView = findViewById(R.id.iv_menu_scene_vr);
            vrView.setVisibility(View.GONE);
        }
    }

    @Override
    public void update() {
        loadData(false);
    }

    private void loadData(final boolean isLoadMore) {
        if (!isLoadMore) {
            // A refresh restarts at page 1, and load-more stays off until the response arrives;
            // the success handler then turns it back on or leaves it off.
            page = 1;
            resourcePackageAdapter.setEnableLoadMore(false);
        }
        RepositoryProvider.providerCoverMenu().listPackageByBackground(coverTemplateId, page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.<List<CoverResourcePackage>>bindToLifecycle(this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Only a first-page load replaces the list with the loading state, so a
                        // load-more keeps the current items visible.
                        if (!isLoadMore) {
                            StatefulWidget.from(rvContent).showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List<CoverResourcePackage>>() {
                    @Override
                    public void accept(List<CoverResourcePackage> resourcePackages) throws Exception {
                        // The counter is advanced before the result is checked. For example, the
                        // first load requests page 1 and leaves page at 2, so the next load-more
                        // asks for page 2.
                        page++;
                        // Any empty page ends paging, and a non-empty page keeps load-more enabled
                        // for the next one.
                        resourcePackageAdapter.setEnableLoadMore(!CollectionUtils.isEmpty(resourcePackages));
                        if (!isLoadMore) {
                            resourcePackageAdapter.getContents().clear();
                            // An empty first page shows the empty state and returns before the
                            // append and notify steps.
                            if (CollectionUtils.isEmpty(resourcePackages)) {
                                StatefulWidget.from(rvContent).showEmpty(R.string.comic_empty);
                                return;
                            }
                        }
                        resourcePackageAdapter.getContents().addAll(resourcePackages);
                        resourcePackageAdapter.notifyDataSetChanged();
                        StatefulWidget.from(rvContent).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Retry repeats the same kind of load; because page was not advanced, the
                        // same page is requested again.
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
    public String getTitle() {
        // This title is the text BaseChildrenMenuView shows for this menu.
        return ResourcesUtils.getString(R.string.cover_menu_make_bg);
    }
}
