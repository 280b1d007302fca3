package com.evneren.gugu.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;

/**
 * Binding for invite_rule_item with the variable item. Setting it, or a property change that it
 * reports, marks the binding dirty, and executeBindings copies the bound texts into their views.
 */
public class InviteRuleItemBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each value is the slot that mapBindings fills for that id; slot 0 is the root.
        sViewsWithIds.put(R.id.invite_num, 1);
        sViewsWithIds.put(R.id.gem_num, 2);
    }
    // views
    @NonNull
    public final android.widget.TextView gemNum;
    @NonNull
    public final android.widget.TextView inviteNum;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    @Nullable
    private com.evneren.gugu.modules.invite_activity.value.InviteRuleItemVal mItem;

    public InviteRuleItemBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // 3 slots: the root plus one for each id above.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.gemNum = (android.widget.TextView) bindings[2];
        this.inviteNum = (android.widget.TextView) bindings[1];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The layout tag is only needed by the check in bind.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One flag per variable plus 0x2L for the whole binding; all are set.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (com.evneren.gugu.BR.item == variableId) {
            setItem((com.evneren.gugu.modules.invite_activity.value.InviteRuleItemVal) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable com.evneren.gugu.modules.invite_activity.value.InviteRuleItemVal Item) {
        // Listens to the new value so that its property changes rebind this layout.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.evneren.gugu.BR.item);
        super.requestRebind();
    }
    @Nullable
    public com.evneren.gugu.modules.invite_activity.value.InviteRuleItemVal getItem() {
        return mItem;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((com.evneren.gugu.modules.invite_activity.value.InviteRuleItemVal) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(com.evneren.gugu.modules.invite_activity.value.InviteRuleItemVal Item, int fieldId) {
        // Any property of item, or all of them (BR._all), may feed the views, so each change
        // marks it dirty.
        synchronized(this) {
                mDirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String itemInviteNum = null;
        java.lang.String itemGemNum = null;
        com.evneren.gugu.modules.invite_activity.value.InviteRuleItemVal item = mItem;

        if ((dirtyFlags & 0x3L) != 0) {
                if (item != null) {
                    itemInviteNum = item.getInviteNum();
                    itemGemNum = item.getGemNum();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.inviteNum.setText(itemInviteNum);
            this.gemNum.setText(itemGemNum);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
    public static InviteRuleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static InviteRuleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<InviteRuleItemBinding>inflate(inflater, com.evneren.gugu.R.layout.invite_rule_item, root, attachToRoot, bindingComponent);
    }
    public static InviteRuleItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static InviteRuleItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.evneren.gugu.R.layout.invite_rule_item, null, false), bindingComponent);
    }
    public static InviteRuleItemBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static InviteRuleItemBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag; any other view is rejected.
        if (!"layout/invite_rule_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new InviteRuleItemBinding(bindingComponent, view);
    }
}
