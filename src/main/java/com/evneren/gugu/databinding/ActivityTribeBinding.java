/*
 * Maps the views of the activity_tribe layout onto typed fields so callers can reach them without
 * looking them up by id. Every inflate overload ends either in DataBindingUtil.inflate or in bind,
 * and bind checks the root's tag before calling the constructor. The constructor fills an 11-slot
 * array through mapBindings and casts each slot into its field. It then marks the binding dirty
 * and requests a rebind, but executeBindings only clears that state because the layout has no
 * expressions. mDirtyFlags is the only mutable state, and invalidateAll, hasPendingBindings and
 * executeBindings read or change it under the binding's own lock.
 */
package com.evneren.gugu.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;

/**
 * Binding for activity_tribe. It declares no variables or expressions, so it only exposes the views
 * found when it is created.
 */
public class ActivityTribeBinding extends ViewDataBinding {

    /**
     * With no included layouts, mapBindings resolves only the root and the ids listed in
     * sViewsWithIds.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each value is the slot that mapBindings fills for that id; slot 0 is the root.
        sViewsWithIds.put(R.id.titleBar, 1);
        // Slots 1 to 10 must be distinct and below the array size passed to mapBindings, so adding
        // an id means raising that size and adding a matching field and cast.
        sViewsWithIds.put(R.id.root_view, 2);
        sViewsWithIds.put(R.id.swipe_refresh, 3);
        sViewsWithIds.put(R.id.header, 4);
        sViewsWithIds.put(R.id.fame_value, 5);
        sViewsWithIds.put(R.id.img_fame, 6);
        sViewsWithIds.put(R.id.tab_strip, 7);
        sViewsWithIds.put(R.id.view_pager, 8);
        sViewsWithIds.put(R.id.btn_guidance, 9);
        sViewsWithIds.put(R.id.loading_layout, 10);
    }
    // views
    @NonNull
    public final android.widget.TextView btnGuidance;
    @NonNull
    public final android.widget.TextView fameValue;
    @NonNull
    public final android.support.v7.widget.RecyclerView header;
    @NonNull
    public final android.widget.ImageView imgFame;
    @NonNull
    public final com.evneren.gugu.common.widget.home.ComicLoadingWidget loadingLayout;
    /**
     * This is the layout root from slot 0; callers reach it through getRoot, so it stays private.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * This view comes from R.id.root_view in slot 2, so it is a different view from the layout
     * root in mboundView0.
     */
    @NonNull
    public final android.widget.LinearLayout rootView;
    @NonNull
    public final com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout swipeRefresh;
    @NonNull
    public final com.evneren.gugu.common.widget.MPagerSlidingTabStrip tabStrip;
    @NonNull
    public final com.evneren.gugu.common.widget.titlebar.BackTitleBarView titleBar;
    @NonNull
    public final android.support.v4.view.ViewPager viewPager;

    public ActivityTribeBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 11 slots: the root plus one for each id above.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        // Each index follows the table above; for example, btn_guidance maps to 9, so btnGuidance
        // reads bindings[9]. A view whose type differs from its field throws ClassCastException
        // here, during construction.
        this.btnGuidance = (android.widget.TextView) bindings[9];
        this.fameValue = (android.widget.TextView) bindings[5];
        this.header = (android.support.v7.widget.RecyclerView) bindings[4];
        this.imgFame = (android.widget.ImageView) bindings[6];
        this.loadingLayout = (com.evneren.gugu.common.widget.home.ComicLoadingWidget) bindings[10];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The layout tag is only needed by the check in bind.
        this.mboundView0.setTag(null);
        this.rootView = (android.widget.LinearLayout) bindings[2];
        this.swipeRefresh = (com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout) bindings[3];
        this.tabStrip = (com.evneren.gugu.common.widget.MPagerSlidingTabStrip) bindings[7];
        this.titleBar = (com.evneren.gugu.common.widget.titlebar.BackTitleBarView) bindings[1];
        this.viewPager = (android.support.v4.view.ViewPager) bindings[8];
        // This stores the binding on the root view so it can be found again from that view.
        setRootTag(root);
        // This replaces the all-ones starting value of mDirtyFlags with the single pending flag
        // and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1L stands for the whole binding and marks one pass as pending.
                mDirtyFlags = 0x1L;
        }
        // The lock is already released when the rebind is requested.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts as pending, including the all-ones starting value. In this
            // class only executeBindings sets the flags back to zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist in this layout, so every id is reported as not set.
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The super call registers zero observable fields, so no id can arrive here, and false
        // reports that nothing changed.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The copy and the reset happen under one lock, so once this returns, hasPendingBindings
        // reports false until invalidateAll runs again.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    public static ActivityTribeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // This is the same as the four-argument form, using DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityTribeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout, adding it to root when attachToRoot is true, and
        // builds this binding for the inflated view.
        return android.databinding.DataBindingUtil.<ActivityTribeBinding>inflate(inflater, com.evneren.gugu.R.layout.activity_tribe, root, attachToRoot, bindingComponent);
    }
    public static ActivityTribeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityTribeBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With a null parent and attachToRoot false, the view stays detached and its root layout_
        // attributes become no layout params; bind then checks the tag.
        return bind(inflater.inflate(com.evneren.gugu.R.layout.activity_tribe, null, false), bindingComponent);
    }
    public static ActivityTribeBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityTribeBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag; any other view is rejected.
        if (!"layout/activity_tribe_0".equals(view.getTag())) {
            // A view with no tag also ends up here, because equals is called on the string
            // literal, so the message prints null.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityTribeBinding(bindingComponent, view);
    }
}
