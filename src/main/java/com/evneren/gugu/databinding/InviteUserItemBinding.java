package com.evneren.gugu.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;

/**
 * Binding for invite_user_item with the variable user. Setting it, or a property change that it
 * reports, marks the binding dirty; no view reads it, so the callers fill the views themselves.
 */
public class InviteUserItemBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each value is the slot that mapBindings fills for that id; slot 0 is the root.
        sViewsWithIds.put(R.id.user_icon, 1);
        sViewsWithIds.put(R.id.name, 2);
        sViewsWithIds.put(R.id.invitee, 3);
    }
    // views
    @NonNull
    public final android.widget.TextView invitee;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.TextView name;
    @NonNull
    public final com.facebook.drawee.view.SimpleDraweeView userIcon;
    // variables
    @Nullable
    private com.evneren.gugu.modules.invite_activity.value.InviteUserVal mUser;

    public InviteUserItemBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // 4 slots: the root plus one for each id above.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.invitee = (android.widget.TextView) bindings[3];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The layout tag is only needed by the check in bind.
        this.mboundView0.setTag(null);
        this.name = (android.widget.TextView) bindings[2];
        this.userIcon = (com.facebook.drawee.view.SimpleDraweeView) bindings[1];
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
        if (com.evneren.gugu.BR.user == variableId) {
            setUser((com.evneren.gugu.modules.invite_activity.value.InviteUserVal) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setUser(@Nullable com.evneren.gugu.modules.invite_activity.value.InviteUserVal User) {
        // Listens to the new value so that its property changes rebind this layout.
        updateRegistration(0, User);
        this.mUser = User;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.evneren.gugu.BR.user);
        super.requestRebind();
    }
    @Nullable
    public com.evneren.gugu.modules.invite_activity.value.InviteUserVal getUser() {
        return mUser;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeUser((com.evneren.gugu.modules.invite_activity.value.InviteUserVal) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUser(com.evneren.gugu.modules.invite_activity.value.InviteUserVal User, int fieldId) {
        // Any property of user, or all of them (BR._all), may feed the views, so each change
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
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): user
        flag 1 (0x2L): null
    flag mapping end*/
    public static InviteUserItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static InviteUserItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<InviteUserItemBinding>inflate(inflater, com.evneren.gugu.R.layout.invite_user_item, root, attachToRoot, bindingComponent);
    }
    public static InviteUserItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static InviteUserItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(com.evneren.gugu.R.layout.invite_user_item, null, false), bindingComponent);
    }
    public static InviteUserItemBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static InviteUserItemBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag; any other view is rejected.
        if (!"layout/invite_user_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new InviteUserItemBinding(bindingComponent, view);
    }
}
