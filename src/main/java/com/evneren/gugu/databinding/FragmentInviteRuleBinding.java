/*
 * Binds the fragment_invite_rule layout: its root LinearLayout and nine id-bearing views,
 * including the invite list, title parts and three description blocks. It exposes them as fields
 * resolved once when the binding is constructed. There are no variables or bound expressions, so
 * invalidation only sets and clears one pending flag. Construction goes through the static inflate
 * or bind methods, and bind verifies the layout marker in the view's tag first.
 */
package com.evneren.gugu.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;

public class FragmentInviteRuleBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Keys are view ids and values are slots in the binding array. Slot 0 is the root, and
        // these nine take slots 1 through 9.
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.invite_recycler_view, 2);
        sViewsWithIds.put(R.id.title, 3);
        sViewsWithIds.put(R.id.title_icon, 4);
        sViewsWithIds.put(R.id.desc_1, 5);
        sViewsWithIds.put(R.id.desc_1_item, 6);
        sViewsWithIds.put(R.id.desc_2, 7);
        sViewsWithIds.put(R.id.desc_2_item, 8);
        sViewsWithIds.put(R.id.desc_3, 9);
    }
    // views
    @NonNull
    public final android.widget.TextView desc1;
    @NonNull
    public final android.widget.TextView desc1Item;
    @NonNull
    public final android.widget.TextView desc2;
    @NonNull
    public final android.widget.TextView desc2Item;
    @NonNull
    public final android.widget.TextView desc3;
    @NonNull
    public final android.support.v7.widget.RecyclerView inviteRecyclerView;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.LinearLayout title;
    @NonNull
    public final com.evneren.gugu.common.widget.titlebar.TitleBarView titleBar;
    @NonNull
    public final android.view.View titleIcon;

    public FragmentInviteRuleBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The size of 10 covers the root at slot 0 plus slots 1 to 9. It must exceed the largest
        // index used above.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.desc1 = (android.widget.TextView) bindings[5];
        this.desc1Item = (android.widget.TextView) bindings[6];
        this.desc2 = (android.widget.TextView) bindings[7];
        this.desc2Item = (android.widget.TextView) bindings[8];
        this.desc3 = (android.widget.TextView) bindings[9];
        this.inviteRecyclerView = (android.support.v7.widget.RecyclerView) bindings[2];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Once the root has been found, its plain tag "layout/fragment_invite_rule_0" is removed.
        // Binding the same view again through bind therefore fails its tag check.
        this.mboundView0.setTag(null);
        this.title = (android.widget.LinearLayout) bindings[3];
        this.titleBar = (com.evneren.gugu.common.widget.titlebar.TitleBarView) bindings[1];
        this.titleIcon = (android.view.View) bindings[4];
        // Attaches this binding to the root under the data-binding tag key, which is unaffected by
        // the setTag(null) above.
        setRootTag(root);
        // Leaves one pass pending: flag 0x1 is set and a rebind is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag this layout defines. The initial all-ones value is
                // narrowed to it here.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero flag means a pass hasn't run yet. executeBindings is what brings this
            // back to false.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Without declared variables, no id is accepted, so callers always get false.
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is tracked, so every field change is ignored and reported as false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the flags under the lock pairs with invalidateAll. Since nothing
            // is bound, consuming the flag is the whole pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    public static FragmentInviteRuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // These overloads differ only in supplying the default DataBindingComponent or skipping
        // the parent.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentInviteRuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflation and binding happen together through DataBindingUtil, using the given parent
        // only when attachToRoot is true.
        return android.databinding.DataBindingUtil.<FragmentInviteRuleBinding>inflate(inflater, com.evneren.gugu.R.layout.fragment_invite_rule, root, attachToRoot, bindingComponent);
    }
    public static FragmentInviteRuleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentInviteRuleBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The layout is inflated with no parent and is not attached. bind then performs the tag
        // check and constructs the binding.
        return bind(inflater.inflate(com.evneren.gugu.R.layout.fragment_invite_rule, null, false), bindingComponent);
    }
    public static FragmentInviteRuleBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentInviteRuleBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // The tag must be exactly this layout's marker; other layouts and already-bound roots are
        // rejected with a RuntimeException.
        if (!"layout/fragment_invite_rule_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentInviteRuleBinding(bindingComponent, view);
    }
}
