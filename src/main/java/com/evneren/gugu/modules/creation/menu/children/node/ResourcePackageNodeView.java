/*
 * A bottom-sheet panel that loads the resources of one package in a single request and, when one
 * is tapped, passes that resource's first element to a set callback or, failing that, to the menu
 * root. The constructor inflates the node layout, attaches a standard non-hideable
 * BottomSheetBehavior with a 210dp peek height, sets up the adapter and then starts the request.
 * There is no paging and no preview; expanding and collapsing are driven only from outside through
 * setExpanded. Navigation clicks and menu lookup go through the grandparent view that implements
 * IClassifyMenuView.
 */
package com.evneren.gugu.modules.creation.menu.children.node;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.menu.ResourcePackageInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.menu.adapters.items.ResourceAdapterItem;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.creation.menu.interfaces.IClassifyMenuView;
import com.evneren.gugu.modules.creation.menu.interfaces.INodeView;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.OnItemClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Has only a code-side constructor with a package argument, so it is created in code rather than
 * from XML.
 */
@SuppressLint("ViewConstructor")
public class ResourcePackageNodeView extends CoordinatorLayout implements INodeView, View.OnClickListener {
    private final View contentLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    private MultipleTypeRecyclerAdapter resourceAdapter;
    /**
     * Receives only the first element of a tapped resource, and only when that element is a
     * ResourceInfoAtom.
     */
    private OnResultCallback<ResourceInfoAtom> listener;
    private RecyclerView rvContent;

    public ResourcePackageNodeView(@NonNull Context context, ResourcePackageInfo packageInfo) {
        super(context);
        contentLayout = View.inflate(context, R.layout.view_creation_menu_node_resource, null);
        bottomSheetBehavior = new BottomSheetBehavior();
        // The 210dp peek height is converted to pixels; because the sheet is not hideable, it
        // moves only between collapsed and expanded.
        bottomSheetBehavior.setPeekHeight(DisplayUtils.dp2px(210));
        bottomSheetBehavior.setHideable(false);
        final CoordinatorLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setBehavior(bottomSheetBehavior);
        addView(contentLayout, layoutParams);
        ((TextView) findViewById(R.id.tv_title)).setText(packageInfo.name);
        findViewById(R.id.iv_arrow).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);

        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);

        // One item type, resources drawn with their names and FIT_CENTER; the tap handling below
        // uses only each resource's first list element.
        resourceAdapter = MultipleTypeRecyclerAdapter.create(context)
                .register(new ResourceAdapterItem().showName(true).scaleType(ScalingUtils.ScaleType.FIT_CENTER).itemClick(new OnItemClickListener<ResourceInfo>() {
                    @Override
                    public void onItemClick(ResourceInfo resourceInfo, int position) {
                        // Resources whose list is null or empty are ignored on tap.
                        if (resourceInfo != null && resourceInfo.list != null && resourceInfo.list.size()>0) {
                            if (listener != null) {
                                // With a listener set, a first element that is not a
                                // ResourceInfoAtom is dropped; without a listener, the first
                                // element of any type goes to the menu root as MATERIAL.
                                if (resourceInfo.list.get(0) instanceof ResourceInfoAtom){
                                    ResourceInfoAtom atom = ((ResourceInfoAtom) resourceInfo.list.get(0));
                                    listener.onResult(atom);
                                }
                            } else if (getClassifyMenuView().getMenuRootView() != null) {
                                getClassifyMenuView().getMenuRootView().selectResourceCollapsed(ResourceType.MATERIAL, resourceInfo.list.get(0));
                            }
                        }
                    }
                }));
        rvContent.setAdapter(resourceAdapter);
        // The whole package is fetched once; unlike the paged hairstyle variant, there is no
        // load-more.
        requestPackageInfoStatic(packageInfo);
    }

    /**
     * Fetches full package details by id and replaces the list with their resources; each attempt,
     * retries included, first shows the loading state.
     */
    private void requestPackageInfoStatic(final ResourcePackageInfo packageInfo){
        RepositoryProvider.providerMenuRepository().packageInfoStatic(packageInfo.id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        StatefulWidget.from(rvContent).showLoading();
                    }
                })
                .compose(RxUtil.<ResourcePackageInfo>bindToLifecycle(this))
                .subscribe(new Consumer<ResourcePackageInfo>() {
                    @Override
                    public void accept(ResourcePackageInfo packageInfo)
                            throws Exception {
                        // A null response, a null resources list or an empty one all lead to the
                        // empty state.
                        if (packageInfo != null && packageInfo.resources != null && packageInfo.resources.size() != 0) {
                            // setAll swaps in the new resources in one step, so a retry that
                            // succeeds does not duplicate items.
                            resourceAdapter.getContents().setAll(packageInfo.resources);
                            resourceAdapter.notifyDataSetChanged();
                            StatefulWidget.from(rvContent).showContent();
                        } else {
                            StatefulWidget.from(rvContent).showEmpty(R.string.comic_empty);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // The retry reuses the method's own packageInfo argument; the response
                        // value of the same name belongs only to the success callback.
                        StatefulWidget.from(rvContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                requestPackageInfoStatic(packageInfo);
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Same navigation as the hairstyle node: the arrow steps back and the close icon closes
        // the children menu.
        switch (v.getId()) {
            case R.id.iv_arrow:
                close();
                break;
            case R.id.iv_close:
                getClassifyMenuView().closeChildrenMenu();
                break;
        }
    }

    @Override
    public final void setVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setExpanded(boolean expanded) {
        if (bottomSheetBehavior != null) {
            // Maps straight onto the standard expanded and collapsed states; no state listener is
            // attached here.
            bottomSheetBehavior.setState(expanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    @Override
    public boolean isExpanded() {
        // Intermediate states such as dragging or settling report false.
        return bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public ResourcePackageNodeView setListener(OnResultCallback<ResourceInfoAtom> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Expects the enclosing menu to be the grandparent; any exception from the lookup or the cast
     * gives null.
     */
    protected IClassifyMenuView getClassifyMenuView(){
        try {
            return ((IClassifyMenuView) getParent().getParent());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void close() {
        IClassifyMenuView classifyMenuView = getClassifyMenuView();
        if (classifyMenuView != null){
            classifyMenuView.setLastChildrenMenuViewVisible();
        }
    }
}
