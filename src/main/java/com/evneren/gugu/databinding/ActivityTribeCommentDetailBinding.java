/*
 * Gives typed access to the views of activity_tribe_comment_detail: a title bar, a list with a
 * loading widget, and a comment bar that holds an EditText and a send TextView. The constructor
 * finds each view once through mapBindings using the id-to-slot table. After that nothing is
 * bound, because the layout has no variables. Callers get an instance from an inflate overload or
 * from bind, and both paths end in the tag check and the constructor. The dirty flags only record
 * whether one empty binding pass is still pending.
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
 * Binding for activity_tribe_comment_detail. It declares no variables or expressions, so it only
 * exposes the views found when it is created.
 */
public class ActivityTribeCommentDetailBinding extends ViewDataBinding {

    /**
     * A null value means no include tags need resolving, so only the ids below are looked up.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each value is the slot that mapBindings fills for that id; slot 0 is the root.
        sViewsWithIds.put(R.id.titleBar, 1);
        // The slots must stay unique and below 8, the size passed to mapBindings; a new id needs a
        // new slot, a larger size and a field.
        sViewsWithIds.put(R.id.layout, 2);
        sViewsWithIds.put(R.id.recyclerView, 3);
        sViewsWithIds.put(R.id.loading_layout, 4);
        sViewsWithIds.put(R.id.comment_bar, 5);
        sViewsWithIds.put(R.id.edit_comment, 6);
        sViewsWithIds.put(R.id.btn_send, 7);
    }
    // views
    @NonNull
    public final android.widget.TextView btnSend;
    @NonNull
    public final android.widget.LinearLayout commentBar;
    @NonNull
    public final android.widget.EditText editComment;
    /**
     * This field's type must match the view declared for R.id.layout, because the cast in the
     * constructor is checked at run time.
     */
    @NonNull
    public final com.evneren.gugu.modules.tribe.IMMListenerRelativeLayout layout;
    @NonNull
    public final com.evneren.gugu.common.widget.home.ComicLoadingWidget loadingLayout;
    /**
     * This is the root from slot 0. It stays private since getRoot already returns it.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.support.v7.widget.RecyclerView recyclerView;
    @NonNull
    public final com.evneren.gugu.common.widget.titlebar.BackTitleBarView titleBar;

    /**
     * bind calls this only after the root's tag has been checked; called directly, it does no such
     * check.
     */
    public ActivityTribeCommentDetailBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 8 slots: the root plus one for each id above.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        // The indexes mirror the table: btn_send is slot 7, so btnSend reads bindings[7].
        this.btnSend = (android.widget.TextView) bindings[7];
        this.commentBar = (android.widget.LinearLayout) bindings[5];
        this.editComment = (android.widget.EditText) bindings[6];
        // A layout whose view for this id has a different type makes this cast throw
        // ClassCastException.
        this.layout = (com.evneren.gugu.modules.tribe.IMMListenerRelativeLayout) bindings[2];
        this.loadingLayout = (com.evneren.gugu.common.widget.home.ComicLoadingWidget) bindings[4];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The layout tag is only needed by the check in bind.
        this.mboundView0.setTag(null);
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[3];
        this.titleBar = (com.evneren.gugu.common.widget.titlebar.BackTitleBarView) bindings[1];
        // This attaches the binding to the root view so it can be retrieved from that view later.
        setRootTag(root);
        // The field starts with all bits set; this narrows it to the single flag and schedules a
        // pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1L stands for the whole binding and marks one pass as pending.
                mDirtyFlags = 0x1L;
        }
        // The rebind is requested after the lock is released.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This is nonzero from construction until executeBindings runs.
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
        // Because false is returned for every id, DataBindingUtil or other callers can tell that
        // the variable was not used.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registered no observable fields, so there is nothing to match and no
        // rebind is asked for.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reading and clearing the flags together under the lock keeps a concurrent invalidateAll
        // from being half-seen.
        long dirtyFlags = 0;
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
    public static ActivityTribeCommentDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // This delegates to the component overload, passing DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityTribeCommentDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // This inflates with the given parent and attach choice and returns the binding built for
        // the new view.
        return android.databinding.DataBindingUtil.<ActivityTribeCommentDetailBinding>inflate(inflater, com.evneren.gugu.R.layout.activity_tribe_comment_detail, root, attachToRoot, bindingComponent);
    }
    public static ActivityTribeCommentDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityTribeCommentDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // No parent is given here, so the view is inflated detached and passed to bind for the tag
        // check.
        return bind(inflater.inflate(com.evneren.gugu.R.layout.activity_tribe_comment_detail, null, false), bindingComponent);
    }
    public static ActivityTribeCommentDetailBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityTribeCommentDetailBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag; any other view is rejected.
        if (!"layout/activity_tribe_comment_detail_0".equals(view.getTag())) {
            // A missing tag also reaches this branch, since equals on the literal does not throw
            // on null.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityTribeCommentDetailBinding(bindingComponent, view);
    }
}
