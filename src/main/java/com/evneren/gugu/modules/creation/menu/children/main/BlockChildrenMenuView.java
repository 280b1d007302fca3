/*
 * Builds a child menu panel for choosing block resources, grouped into packages that appear as
 * image tabs. The constructor inflates the layout, loads the package list from the menu repository
 * and adds one tab per package. Selecting a tab requests that package's blocks and shows them in a
 * RecyclerView, with loading, empty and error states. Clicking an item passes it to
 * selectResourceCollapsed as a BLOCK resource. The field blockDisposable holds the current block
 * request so that a newer tab selection can cancel it, and both requests are bound to this view's
 * lifecycle.
 */
package com.evneren.gugu.modules.creation.menu.children.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.model.menu.StoryboardResourceInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.menu.adapters.converts.ResourceAdapterConvert;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.base.TabLayoutHelper;
import com.evneren.gugu.modules.creation.menu.children.BaseChildrenMenuView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.OnItemClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class BlockChildrenMenuView extends BaseChildrenMenuView{

    private View ivClose;
    private TabLayout tabClassify;
    private RecyclerView rvContent;
    private MultipleRecyclerAdapter resourceAdapter;
    /**
     * Subscription for the latest tab's block request; it is null until the first tab is selected.
     */
    private Disposable blockDisposable;
    public BlockChildrenMenuView(@NonNull Context context) {
        super(context);
        inflate(context, R.layout.view_creation_menu_children_block, contentLayout);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button is hidden or shown by onStateChanged.
                close();
            }
        });
        tabClassify = findViewById(R.id.tab_classify);
        // The listener reads rvContent and resourceAdapter, which are assigned further down. This
        // is safe only because tabs are added later, in the package subscription, after both
        // fields are set.
        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // The tag is the ResourcePackageInfo attached when the tab was built in the
                // package subscription.
                final ResourcePackageInfo packageInfo = (ResourcePackageInfo) tab.getTag();
                // Cancelling the previous request stops a slower response for an earlier tab from
                // replacing the list of the tab now selected.
                if (blockDisposable != null) {
                    blockDisposable.dispose();
                }
                blockDisposable = RepositoryProvider.providerMenuRepository()
                        .listBlockInfo(packageInfo.id)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                // The loading state appears as soon as the request is subscribed,
                                // before any result arrives.
                                StatefulWidget.from(rvContent).showLoading();
                            }
                        })
                        .compose(RxUtil.bindToLifecycle(BlockChildrenMenuView.this))
                        .subscribe(new Consumer<List<ResourceInfo<StoryboardResourceInfo>>>() {
                            @Override
                            public void accept(List<ResourceInfo<StoryboardResourceInfo>> resourceInfoList) {
                                // With an empty list the adapter is not updated, so its previous
                                // data stays in place behind the empty state.
                                if(resourceInfoList.size() == 0) {
                                    StatefulWidget.from(rvContent).showEmpty(R.string.comic_empty);
                                } else {
                                    resourceAdapter.setData(resourceInfoList);
                                    resourceAdapter.notifyDataSetChanged();
                                    StatefulWidget.from(rvContent).showContent();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                LogUtils.e(e);
                                ToastUtils.show(ExceptionUtils.getDescription(e));
                                // Retry calls onTabSelected again with the same tab. That disposes
                                // the failed subscription and starts a new request for the same
                                // package.
                                StatefulWidget.from(rvContent).showError(e, new StatefulWidget.OnRetryListener() {
                                    @Override
                                    public void onRetry() {
                                        onTabSelected(tab);
                                    }
                                });
                            }
                        });
            }
        });
        rvContent = findViewById(R.id.rv_content);
        // Item changes do not resize the RecyclerView, so it can skip a full layout pass when the
        // data changes.
        rvContent.setHasFixedSize(true);
        resourceAdapter = MultipleRecyclerAdapter.create().register(new ResourceAdapterConvert()
                .scaleType(ScalingUtils
                        .ScaleType
                        .FIT_CENTER
                )
                .itemClick(new OnItemClickListener<ResourceInfo>() {
                    @Override
                    public void onItemClick(ResourceInfo data, int position) {
                        // Every item from this adapter is reported as a BLOCK, whatever package it
                        // came from.
                        selectResourceCollapsed(ResourceType.BLOCK, data);
                    }
                }));
        rvContent.setAdapter(resourceAdapter);
        // The package list loads once, when the view is constructed; no later code in this view
        // requests it again.
        RepositoryProvider.providerMenuRepository()
                .listBlockPackage()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxUtil.bindToLifecycle(this))
                .subscribe(new Consumer<List<ResourcePackageInfo>>() {

                    // Tab image size of 36dp, converted to pixels once. It is used for the view
                    // bounds, the thumbnail request size and the indicator calculation.
                    private final int ITEM_WIDTH = DisplayUtils.dp2px(36);

                    @Override
                    public void accept(List<ResourcePackageInfo> resourcePackageInfoList) {
                        // Existing tabs are cleared before rebuilding, so a second delivery of the
                        // list does not duplicate them.
                        tabClassify.removeAllTabs();
                        for (ResourcePackageInfo packageInfo : resourcePackageInfoList) {
                            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
                            imageView.setLayoutParams(new ViewGroup.LayoutParams(ITEM_WIDTH, ITEM_WIDTH));
                            // An aspect ratio of 1 keeps each thumbnail square.
                            imageView.setAspectRatio(1);
                            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                            // The thumbnail URL is adjusted to ask for an image of ITEM_WIDTH by
                            // ITEM_WIDTH pixels, which matches the view's size.
                            imageView.setImageURI(QiniuUtil.fixQiniuPublicUrl(packageInfo.thumbnail, ITEM_WIDTH, ITEM_WIDTH));
                            tabClassify.addTab(tabClassify.newTab()
                                    .setText("TAB")
                                    .setCustomView(imageView)
                                    .setTag(packageInfo));
                        }
                        // Sets the tab indicator to 19dp, measured against the 36dp item width.
                        TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19), ITEM_WIDTH);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogUtils.e(e);
                        // A failed package load only logs and shows a toast; no tabs are added, so
                        // no block list is ever requested.
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    @Override
    protected void onStateChanged(boolean show) {
        // The close button is hidden while show is true and visible otherwise.
        ivClose.setVisibility(show ? GONE : VISIBLE);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_block);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press unhandled by this view.
        return false;
    }
}
