/*
 * Shows one category's resources as tabs of sub-categories over a list of items, and lets the user
 * pick an item. Construction inflates the layout and wires the close button, the tab listener and
 * the list adapter. It then requests the sub-category list, and each entry becomes a tab tagged
 * with its MenuClassify. Selecting a tab loads that sub-category's resources into the list and
 * shows loading, empty, error or content states on it. Tapping an item hands it to the menu root
 * view and records an analytics event chosen by the category id, which is shared by both requests
 * and the event switch.
 */
package com.evneren.gugu.modules.creation.flash.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.MultipleRecyclerAdapter;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.menu.MenuClassify;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.flash.menu.adapter.FlashAdapterConvert;
import com.evneren.gugu.modules.creation.menu.ICreationMenuRootView;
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
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class FlashChildrenMenuView extends BaseChildrenMenuView {

    private View rootView;
    private View ivClose;
    private TabLayout tabClassify;
    private RecyclerView rvContent;
    private MultipleRecyclerAdapter resourceAdapter;

    /**
     * Category id kept as a string because both repository calls and the analytics switch take it
     * in that form.
     */
    private String mCategoryId;

    public FlashChildrenMenuView(@NonNull Context context, int categoryId) {
        super(context);
        // The int is turned into text once, so category 3 becomes "3", which both the repository
        // calls and the case "3" branch below receive.
        this.mCategoryId = String.valueOf(categoryId);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.view_flash_menu_children_action, contentLayout);
        rootView = findViewById(R.id.root_view);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        tabClassify = (TabLayout) findViewById(R.id.tab_classify);
        tabClassify.addOnTabSelectedListener(new TabLayoutHelper.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // The tag is the MenuClassify set when the tab was added in requestTabClassify; a
                // tab without a tag does nothing.
                final MenuClassify classify = (MenuClassify) tab.getTag();
                if (classify != null) {
                    LogUtils.e("素材-TAB-" + classify.name);
                    RepositoryProvider.providerFlashRepository()
                            .getResListByType(mCategoryId, classify.id)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) {
                                    StatefulWidget.from(rvContent).showLoading();
                                }
                            })
                            .compose(RxUtil.<List<ResourceInfo>>bindToLifecycle(FlashChildrenMenuView.this))
                            .subscribe(
                                    new Consumer<List<ResourceInfo>>() {
                                        @Override
                                        public void accept(List<ResourceInfo> resourceInfoList) {
                                            // An empty result shows the empty state with a jump
                                            // action instead of clearing the adapter, so the
                                            // previous tab's items stay in the adapter behind it.
                                            if (resourceInfoList.size() == 0) {
                                                StatefulWidget.from(rvContent).showEmpty(true, new StatefulWidget.OnJumpListener() {
                                                    @Override
                                                    public void onJump() {
                                                        // The shop jump only happens when the root view
                                                        // implements ICreationMenuRootView; any other root
                                                        // view leaves the jump as a no-op.
                                                        if (getMenuRootView() instanceof ICreationMenuRootView) {
                                                            ((ICreationMenuRootView) getMenuRootView()).gotoCloudShop(13, -1);
                                                        }
                                                    }
                                                });
                                            } else {
                                                // The whole data set is replaced and fully
                                                // refreshed, then the content state hides any
                                                // loading, empty or error view.
                                                resourceAdapter.setData(resourceInfoList);
                                                resourceAdapter.notifyDataSetChanged();
                                                StatefulWidget.from(rvContent).showContent();
                                            }
                                        }
                                    },
                                    new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) {
                                            LogUtils.e(throwable);
                                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                            StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                                                @Override
                                                public void onRetry() {
                                                    // Retry runs the same selection handler again with
                                                    // the same tab, repeating the request for that
                                                    // sub-category.
                                                    onTabSelected(tab);
                                                }
                                            });
                                        }
                                    }
                            );
                }
            }
        });
        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        this.resourceAdapter = MultipleRecyclerAdapter.create()
                .register(
                        new FlashAdapterConvert()
                                .itemClick(new OnItemClickListener<ResourceInfo>() {
                                    @Override
                                    public void onItemClick(ResourceInfo item, int position) {
                                        // The item is forwarded with the FLASH type only when both
                                        // it and the root view exist; the analytics event below is
                                        // still sent either way.
                                        if (item != null && getMenuRootView() != null) {
                                            getMenuRootView().selectResourceCollapsed(ResourceType.FLASH, item);
                                        }
                                        if (!TextUtils.isEmpty(mCategoryId)) {
                                            // Category ids 1 to 5 match the numbers
                                            // FlashMainMenuView passes in, each sending its own
                                            // label; any other id records nothing.
                                            switch (mCategoryId) {
                                                case "1":
                                                    AnalyticsUtil.trackEvent("xqb26", "点击添加", "拟声词");
                                                    break;
                                                case "2":
                                                    AnalyticsUtil.trackEvent("xqb26", "点击添加", "角色");
                                                    break;
                                                case "3":
                                                    AnalyticsUtil.trackEvent("xqb26", "点击添加", "环境");
                                                    break;
                                                case "4":
                                                    AnalyticsUtil.trackEvent("xqb26", "点击添加", "道具");
                                                    break;
                                                case "5":
                                                    AnalyticsUtil.trackEvent("xqb26", "点击添加", "前景");
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }

                                    }
                                })
                );
        rvContent.setAdapter(resourceAdapter);
        // Called last so that rvContent and resourceAdapter are already assigned when a tab
        // callback later reads them.
        requestTabClassify();
    }

    /**
     * Fetches the sub-categories of mCategoryId and rebuilds the tabs from them; when TabLayout
     * gets its first tab it selects it, which fires the listener above and loads that tab's
     * resources.
     */
    private void requestTabClassify() {
        RepositoryProvider.providerFlashRepository()
                .getTypeSonList(mCategoryId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<ResourcePackageInfo>, List<MenuClassify>>() {
                    @Override
                    public List<MenuClassify> apply(List<ResourcePackageInfo> classifies) {
                        List<MenuClassify> menuClassifies = new ArrayList<>();
                        for (ResourcePackageInfo classify : classifies) {
                            menuClassifies.add(
                                    new MenuClassify(classify.id, classify.name)
                            );
                        }
                        return menuClassifies;
                    }
                })
                .compose(RxUtil.<List<MenuClassify>>bindToLifecycle(this))
                .subscribe(
                        new Consumer<List<MenuClassify>>() {
                            @Override
                            public void accept(List<MenuClassify> classifies) {
                                // Earlier tabs are cleared before the new set is added, except
                                // when exactly one tab is present.
                                if (tabClassify.getTabCount() != 1) {
                                    tabClassify.removeAllTabs();
                                }
                                for (MenuClassify classify : classifies) {
                                    tabClassify.addTab(
                                            tabClassify.newTab()
                                                    .setText(classify.name)
                                                    .setTag(classify)
                                    );
                                }
                                // The indicator width is set to 19dp in pixels after the tabs
                                // exist, since it is applied to the tabs currently in the layout.
                                TabLayoutHelper.updateIndicatorWidth(tabClassify, DisplayUtils.dp2px(19));
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LogUtils.e(throwable);
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                                // A failure here covers the whole panel, not just the list, and
                                // retry repeats this sub-category request from the start.
                                StatefulWidget.from(rootView).showError(throwable, new StatefulWidget.OnRetryListener() {
                                    @Override
                                    public void onRetry() {
                                        requestTabClassify();
                                    }
                                });
                            }
                        }
                );
    }

    @Override
    protected void onStateChanged(boolean expandState) {
        // The close icon is hidden while the panel is expanded and shown when it is collapsed.
        ivClose.setVisibility(expandState ? GONE : VISIBLE);
    }

    @Override
    public String getTitle() {
        return ResourcesUtils.getString(R.string.creation_menu_material);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press unhandled by this panel.
        return false;
    }
}
