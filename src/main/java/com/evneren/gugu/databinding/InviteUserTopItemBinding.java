package com.evneren.gugu.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;

/**
 * Binding for invite_user_top_item with the variable val. Setting it, or a property change that it
 * reports, marks the binding dirty, and executeBindings copies the bound texts into their views.
 */
public class InviteUserTopItemBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each value is the slot that mapBindings fills for that id; slot 0 is the root.
        sViewsWithIds.put(R.id.top_double_title, 1);
        sViewsWithIds.put(R.id.num, 2);
        sViewsWithIds.put(R.id.gems, 3);
        sViewsWithIds.put(R.id.invitee_num, 4);
        sViewsWithIds.put(R.id.invite_progress_bar, 5);
        sViewsWithIds.put(R.id.invite_rule, 6);
    }
    // views
    @NonNull
    public final android.widget.TextView gems;
    @NonNull
    public final com.evneren.gugu.modules.invite_activity.InviteProgressBar inviteProgressBar;
    @NonNull
    public final android.widget.TextView inviteRule;
    @NonNull
    public final android.widget.TextView inviteeNum;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.TextView num;
    @NonNull
    public final android.widget.TextView topDoubleTitle;
    // variables
    @Nullable
    private com.evneren.gugu.modules.invite_activity.value.InviteUserTopVal mVal;

    public InviteUserTopItemBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // 7 slots: the root plus one for each id above.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.gems = (android.widget.TextView) bindings[3];
        this.inviteProgressBar = (com.evneren.gugu.modules.invite_activity.InviteProgressBar) bindings[5];
        this.inviteRule = (android.widget.TextView) bindings[6];
        this.inviteeNum = (android.widget.TextView) bindings[4];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The layout tag is only needed by the check in bind.
        this.mboundView0.setTag(null);
        this.num = (android.widget.TextView) bindings[2];
        this.topDoubleTitle = (android.widget.TextView) bindings[1];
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
        if (com.evneren.gugu.BR.val == variableId) {
            setVal((com.evneren.gugu.modules.invite_activity.value.InviteUserTopVal) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setVal(@Nullable com.evneren.gugu.modules.invite_activity.value.InviteUserTopVal Val) {
        // Listens to the new value so that its property changes rebind this layout.
        updateRegistration(0, Val);
        this.mVal = Val;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.evneren.gugu.BR.val);
        super.requestRebind();
    }
    @Nullable
    public com.evneren.gugu.modules.invite_activity.value.InviteUserTopVal getVal() {
        return mVal;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeVal((com.evneren.gugu.modules.invite_activity.value.InviteUserTopVal) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVal(com.evneren.gugu.modules.invite_activity.value.InviteUserTopVal Val, int fieldId) {
        // Any property of val, or all of them (BR._all), may feed the views, so each change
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
        java.lang.String valNum = null;
        java.lang.String valGems = null;
        java.lang.String valInviteeNum = null;
        com.evneren.gugu.modules.invite_activity.value.InviteUserTopVal val = mVal;

        if ((dirtyFlags & 0x3L) != 0) {
                if (val != null) {
                    valNum = val.getNum();
                    valGems = val.getGems();
                    valInviteeNum = val.getInvitee_num();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.num.setText(valNum);
            this.gems.setText(valGems);
            this.inviteeNum.setText(valInviteeNum);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): val
        flag 1 (0x2L): null
    flag mapping end*/
    public static InviteUserTopItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static InviteUserTopItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<InviteUserTopItemBinding>inflate(inflater, com.evneren.gugu.R.layout.invite_user_top_item, root, attachToRoot, bindingComponent);
    }
    public static InviteUserTopItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static InviteUserTopItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.evneren.gugu.R.layout.invite_user_top_item, null, false), bindingComponent);
    }
    public static InviteUserTopItemBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static InviteUserTopItemBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag; any other view is rejected.
        if (!"layout/invite_user_top_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new InviteUserTopItemBinding(bindingComponent, view);
    }
}
