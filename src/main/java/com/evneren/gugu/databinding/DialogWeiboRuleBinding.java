/*
 * Wraps an inflated dialog_weibo_rule view tree and gives typed access to its nine views that have
 * ids. The constructor calls mapBindings once to walk the tree, placing each view in the slot
 * given by sViewsWithIds, and then casts each slot to its field. Instances come from the inflate
 * and bind factories; the inflate overloads without a parent go through bind, which checks the
 * root tag before constructing. The dirty flag is the only shared state: invalidateAll sets it,
 * hasPendingBindings reads it and executeBindings clears it, each under the instance lock.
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
 * Binding for dialog_weibo_rule. It declares no variables or expressions, so it only exposes the
 * views found when it is created.
 */
public class DialogWeiboRuleBinding extends ViewDataBinding {

    /**
     * No included layouts, so mapBindings reserves no slots for includes.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each value is the slot that mapBindings fills for that id; slot 0 is the root.
        sViewsWithIds.put(R.id.num_title, 1);
        sViewsWithIds.put(R.id.president, 2);
        sViewsWithIds.put(R.id.president_num, 3);
        sViewsWithIds.put(R.id.admin, 4);
        sViewsWithIds.put(R.id.admin_num, 5);
        sViewsWithIds.put(R.id.user, 6);
        sViewsWithIds.put(R.id.user_num, 7);
        sViewsWithIds.put(R.id.recyclerView, 8);
        // btn_ok takes slot 9, the highest, which is why the array below has 10 entries; a new id
        // needs slot 10 and a count of 11.
        sViewsWithIds.put(R.id.btn_ok, 9);
    }
    // views
    @NonNull
    public final android.widget.TextView admin;
    @NonNull
    public final android.widget.TextView adminNum;
    @NonNull
    public final android.widget.TextView btnOk;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.TextView numTitle;
    @NonNull
    public final android.widget.TextView president;
    @NonNull
    public final android.widget.TextView presidentNum;
    @NonNull
    public final android.support.v7.widget.RecyclerView recyclerView;
    @NonNull
    public final android.widget.TextView user;
    @NonNull
    public final android.widget.TextView userNum;

    /**
     * The 0 passed to super is the number of observed local fields; there are none, which matches
     * the empty switch in onFieldChange.
     */
    public DialogWeiboRuleBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 10 slots: the root plus one for each id above.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        // Each cast assumes the view type declared in the layout; a mismatch throws
        // ClassCastException here, when the binding is created.
        this.admin = (android.widget.TextView) bindings[4];
        this.adminNum = (android.widget.TextView) bindings[5];
        this.btnOk = (android.widget.TextView) bindings[9];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The layout tag is only needed by the check in bind.
        this.mboundView0.setTag(null);
        this.numTitle = (android.widget.TextView) bindings[1];
        this.president = (android.widget.TextView) bindings[2];
        this.presidentNum = (android.widget.TextView) bindings[3];
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[8];
        this.user = (android.widget.TextView) bindings[6];
        this.userNum = (android.widget.TextView) bindings[7];
        // Stores this binding on the root view so DataBindingUtil can find it again from that
        // view.
        setRootTag(root);
        // Runs last, after every field is assigned, so the first pass sees a complete binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1L stands for the whole binding and marks one pass as pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value counts, including the all-ones value the field holds before the
            // constructor's invalidateAll replaces it.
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
        // With no observed fields, no change reaches a case, so none triggers a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags together under the lock keeps a concurrent invalidateAll
        // from being lost between the two steps.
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
    public static DialogWeiboRuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses whatever component DataBindingUtil holds as default, which may be null.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DialogWeiboRuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // With a parent, DataBindingUtil inflates and builds the binding; attachToRoot decides
        // whether the view is added to root.
        return android.databinding.DataBindingUtil.<DialogWeiboRuleBinding>inflate(inflater, com.evneren.gugu.R.layout.dialog_weibo_rule, root, attachToRoot, bindingComponent);
    }
    public static DialogWeiboRuleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DialogWeiboRuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // No parent is given, so the root's layout params are not generated from a parent.
        return bind(inflater.inflate(com.evneren.gugu.R.layout.dialog_weibo_rule, null, false), bindingComponent);
    }
    public static DialogWeiboRuleBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static DialogWeiboRuleBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag; any other view is rejected.
        if (!"layout/dialog_weibo_rule_0".equals(view.getTag())) {
            // The message shows the tag actually found, for example null for a view not inflated
            // from a data-binding layout.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogWeiboRuleBinding(bindingComponent, view);
    }
}
