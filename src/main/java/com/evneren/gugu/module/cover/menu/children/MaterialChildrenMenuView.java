/*
 * Shows a two-list panel for picking cover material: tags on the left, paged per cover template,
 * and resource packages on the right, paged per selected tag. Loading the tags selects the first
 * tag, and clicking a tag changes the selection; both then call loadResources, which reads the
 * selected id from leftTagAdapterItem. The two loaders share page counters, lastTagId and
 * resourceRequestId, and each loader's doOnSubscribe clears its own list only on a fresh load. A
 * package click is handed to CoverMenuRootView, whose callbacks either redraw the list after a
 * buy-status change or pass the chosen resource up through selectResourceCollapsed.
 */
package com.evneren.gugu.module.cover.menu.children;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.cover.menu.CoverResourceInfo;
import com.evneren.gugu.data.model.cover.menu.CoverResourcePackage;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.menu.CoverMenuRootView;
import com.evneren.gugu.module.cover.menu.adapter.items.LeftTagAdapterItem;
import com.evneren.gugu.module.cover.menu.adapter.items.MaterialPackageAdapterItem;
import com.evneren.gugu.module.cover.menu.listeners.OnUseCoverResourceListener;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.OnLoadMoreListener;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 素材包子面板
 */
@SuppressLint("ViewConstructor")
public class MaterialChildrenMenuView extends BaseChildrenMenuView {
    /**
     * May be null; it is passed unchanged as the template argument of every tag request.
     */
    @Nullable
    private final String coverTemplateId;

    /**
     * Holds the selected tag id, which is the only source loadResources reads to decide which
     * packages to fetch.
     */
    private LeftTagAdapterItem leftTagAdapterItem;

    private MultipleTypeRecyclerAdapter adapterPackage;
    private MultipleTypeRecyclerAdapter adapterResource;

    private RecyclerView rvPackage;
    private RecyclerView rvResource;

    private View rootView;

    /**
     * Tag whose resources were last requested as a fresh load; a fresh load for the same tag
     * returns early, so it is cleared before retrying.
     */
    private String lastTagId;
    /**
     * Next tag page to request: reset to 1 on a fresh load and raised by one after every
     * successful response, even an empty one.
     */
    private int pagePackage;
    /**
     * Next package page for lastTagId, following the same reset and increment rules as
     * pagePackage.
     */
    private int pageResource;
    /**
     * Id of the latest resource request. Responses of older requests are ignored.
     */
    private int resourceRequestId;

    public MaterialChildrenMenuView(@NonNull Context context, @Nullable String coverTemplateId, @Px int initHeight) {
        super(context, initHeight);
        this.coverTemplateId = coverTemplateId;
        // The layout is inflated into the base class's contentLayout; rootView is the area whose
        // loading, empty and error states follow the tag request.
        View.inflate(context, R.layout.view_cover_menu_children_material, contentLayout);
        rootView = findViewById(R.id.root_view);

        // 标题栏关闭按钮
        ((ImageView) titleLayout.findViewById(R.id.iv_title_close)).setImageResource(R.drawable.ic_menu_shouqi);
        titleLayout.findViewById(R.id.iv_title_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only collapses the panel, so its lists and loaded pages are
                // kept.
                setExpanded(false);
            }
        });

        // 左边标签列表
        rvPackage = findViewById(R.id.rv_left_package);
        rvPackage.setHasFixedSize(true);
        rvPackage.addItemDecoration(new SpaceItemDecoration(DisplayUtils.dp2px(20), 0));
        MultipleTypeRecyclerAdapter adapterBuilder = MultipleTypeRecyclerAdapter.create(context);

        leftTagAdapterItem = new LeftTagAdapterItem() {
            @Override
            public void onItemClick(@NonNull Tag kindTagInfo, int position) {
                // The selection is stored before redrawing so the highlight moves, and
                // loadResources(false) does nothing when the clicked tag equals lastTagId, so
                // clicking the current tag again sends no request.
                leftTagAdapterItem.setSelectedTagId(kindTagInfo.id);
                adapterPackage.notifyDataSetChanged();
                loadResources(false);
            }
        };
        adapterPackage = adapterBuilder.register(leftTagAdapterItem);
        adapterPackage.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadTags(true);
            }
        });
        rvPackage.setAdapter(adapterPackage);
        rvPackage.setNestedScrollingEnabled(false);

        // 右边资源列表
        rvResource = findViewById(R.id.rv_resource);
        rvResource.setHasFixedSize(true);
        // A second builder gives the resource list its own adapter, separate from the tag adapter.
        adapterBuilder = MultipleTypeRecyclerAdapter.create(context);
        adapterResource = adapterBuilder.register(
                new MaterialPackageAdapterItem().itemClick(new OnItemClickListener<CoverResourcePackage>() {
                    @Override
                    public void onItemClick(final CoverResourcePackage item, int position) {
                        // When TPUtil.isFastClick500 reports a fast click, the click is dropped
                        // before any dialog is shown.
                        if (TPUtil.isFastClick500()){
                            return;
                        }
                        // If the root view is not a CoverMenuRootView, the click has no effect.
                        if (getMenuRootView() instanceof CoverMenuRootView) {
                            ((CoverMenuRootView) getMenuRootView()).showChooseMaterialResourceOperation(item, new OnUseCoverResourceListener() {
                                @Override
                                public void onBuyStatusChanged() {
                                    // The whole list is redrawn so every package item picks up the
                                    // new purchase state.
                                    adapterResource.notifyDataSetChanged();
                                }

                                @Override
                                public void onUseResource(@NonNull CoverResourceInfo resourceInfo) {
                                    // Pairs the clicked package's id with the resource chosen
                                    // inside it.
                                    selectResourceCollapsed(ResourceType.COVER_MATERIAL, Pair.create(item.id, resourceInfo));
                                }
                            });
                        }
                    }
                })
        );
        adapterResource.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadResources(true);
            }
        });
        rvResource.setAdapter(adapterResource);

        // 初始化执行更新
        update();
    }

    /**
     * 更新
     */
    @Override
    public void update() {
        // 初始化标签列表
        loadTags(false);
    }

    /**
     * 加载左边标签列表
     *
     * @param isLoadMore 是否为加载更多
     */
    private void loadTags(final boolean isLoadMore) {
        // A load-more call keeps pagePackage, so it asks for the page after the last successful
        // one.
        if (!isLoadMore) {
            pagePackage = 1;
        }

        RepositoryProvider.providerCoverMenu().listTagByDecoration(coverTemplateId, pagePackage)
                .observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.<List<Tag>>bindToLifecycle(MaterialChildrenMenuView.this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        // On a fresh load, load-more is switched off and the list is emptied
                        // before the request runs, so scrolling cannot trigger a second page while
                        // page 1 is loading.
                        if (!isLoadMore) {
                            adapterPackage.setEnableLoadMore(false);
                            adapterPackage.getContents().clear();
                            adapterPackage.notifyDataSetChanged();
                            StatefulWidget.from(rootView).showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List<Tag>>() {
                    @Override
                    public void accept(List<Tag> listData) {
                        // For example, page 1 returning 10 tags sets pagePackage to 2 and keeps
                        // load-more on; an empty page still raises the counter but switches
                        // load-more off.
                        pagePackage += 1;
                        adapterPackage.setEnableLoadMore(listData.size() > 0);
                        if (!isLoadMore) {
                            // An empty first page shows the empty state and returns before
                            // anything is added to the adapter.
                            if (listData.size() == 0) {
                                StatefulWidget.from(rootView).showEmpty(R.string.comic_empty);
                                return;
                            } else {
                                // 默认选中第一个
                                leftTagAdapterItem.setSelectedTagId(listData.get(0).id);
                                loadResources(false);
                            }
                        }

                        adapterPackage.getContents().addAll(listData);
                        adapterPackage.notifyDataSetChanged();
                        StatefulWidget.from(rootView).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Retry repeats the same kind of load; a failed load-more did not advance
                        // pagePackage, so the same page is asked for again.
                        StatefulWidget.from(rootView).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                loadTags(isLoadMore);
                            }
                        });
                    }
                });
    }

    /**
     * 加载右边资源列表
     *
     * @param isLoadMore 是否为加载更多
     */
    private void loadResources(final boolean isLoadMore) {
        // With no tag selected, for example before any tags have loaded, nothing is requested.
        String selectedTagId = leftTagAdapterItem.getSelectedTagId();
        if (TextUtils.isEmpty(selectedTagId)) {
            return;
        }
        if (!isLoadMore) {
            // 如果不是加载更多 判断新旧id不同就执行请求
            if (TextUtils.equals(lastTagId, selectedTagId)) {
                return;
            }
            // 缓存id
            lastTagId = selectedTagId;
            // 初始化page
            pageResource = 1;
        }
        // Each request gets a new increasing id, and only the response carrying the latest id is
        // applied.
        final int requestId = ++resourceRequestId;

        RepositoryProvider.providerCoverMenu().listPackegeByDecoration(selectedTagId, pageResource)
                .observeOn(AndroidSchedulers.mainThread()).compose(RxUtil.<List<CoverResourcePackage>>bindToLifecycle(MaterialChildrenMenuView.this))
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) {
                        if (!isLoadMore) {
                            adapterResource.setEnableLoadMore(false);
                            adapterResource.getContents().clear();
                            adapterResource.notifyDataSetChanged();
                            StatefulWidget.from(rvResource).showLoading();
                        }
                    }
                })
                .subscribe(new Consumer<List<CoverResourcePackage>>() {
                    @Override
                    public void accept(List<CoverResourcePackage> listData) {
                        // For example, a request for tag A gets id 3, then a click on tag B starts
                        // id 4; when A's reply arrives, 3 ≠ 4, so A's packages are not added to
                        // B's list.
                        if (requestId != resourceRequestId) {
                            return;
                        }
                        pageResource++;
                        adapterResource.setEnableLoadMore(!CollectionUtils.isEmpty(listData));
                        // An empty load-more page only switches load-more off and keeps the
                        // packages already shown.
                        if (!isLoadMore && CollectionUtils.isEmpty(listData)) {
                            StatefulWidget.from(rvResource).showEmpty(R.string.comic_empty);
                            return;
                        }
                        // 拼装数据
                        adapterResource.getContents().addAll(listData);
                        adapterResource.notifyDataSetChanged();
                        StatefulWidget.from(rvResource).showContent();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) {
                        LogUtils.e(throwable);
                        // The error is logged even for an outdated request, but only the latest
                        // request changes the UI.
                        if (requestId != resourceRequestId) {
                            return;
                        }
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        StatefulWidget.from(rvResource).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                // 清除缓存id, 以便重新请求同一标签
                                if (!isLoadMore) {
                                    lastTagId = null;
                                }
                                // A load-more retry reuses pageResource, which the failure did not
                                // increase, so the same page is fetched again.
                                loadResources(isLoadMore);
                            }
                        });
                    }
                });
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.cover_menu_make_material);
    }
}
