/*
 * Holds direct references to the ten id-bearing views of the activity_imgedit layout, plus its
 * root LinearLayout. They are looked up once, when the binding is built from an inflated or
 * existing view. The layout declares no variables or expressions, so the dirty-flag bookkeeping
 * only records that a pass is pending and then clears it. Instances come from the static inflate
 * and bind entry points; bind first checks that the view's tag names this layout.
 */
package com.evneren.gugu.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;

public class ActivityImgeditBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Maps each view id to its slot in the array that mapBindings fills. Slot 0 is reserved
        // for the root, so the ten ids take slots 1 through 10.
        sViewsWithIds.put(R.id.titleBar, 1);
        sViewsWithIds.put(R.id.img, 2);
        sViewsWithIds.put(R.id.resultIv, 3);
        sViewsWithIds.put(R.id.bottom, 4);
        sViewsWithIds.put(R.id.seekbar, 5);
        sViewsWithIds.put(R.id.recyclerView, 6);
        sViewsWithIds.put(R.id.line, 7);
        sViewsWithIds.put(R.id.up, 8);
        sViewsWithIds.put(R.id.sure, 9);
        sViewsWithIds.put(R.id.title, 10);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout bottom;
    @NonNull
    public final android.widget.RelativeLayout img;
    @NonNull
    public final android.widget.TextView line;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.support.v7.widget.RecyclerView recyclerView;
    @NonNull
    public final jp.co.cyberagent.android.gpuimage.GPUImageView resultIv;
    @NonNull
    public final android.widget.SeekBar seekbar;
    @NonNull
    public final android.widget.TextView sure;
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final com.evneren.gugu.common.widget.titlebar.TitleBarView titleBar;
    @NonNull
    public final android.widget.TextView up;

    public ActivityImgeditBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The count of 11 is the root slot plus the ten ids, which is one more than the highest
        // index put into sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.bottom = (android.widget.RelativeLayout) bindings[4];
        this.img = (android.widget.RelativeLayout) bindings[2];
        this.line = (android.widget.TextView) bindings[7];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the root's plain tag removes the "layout/activity_imgedit_0" marker that bind
        // checks. So a second bind call on the same view throws.
        this.mboundView0.setTag(null);
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[6];
        this.resultIv = (jp.co.cyberagent.android.gpuimage.GPUImageView) bindings[3];
        this.seekbar = (android.widget.SeekBar) bindings[5];
        this.sure = (android.widget.TextView) bindings[9];
        this.title = (android.widget.TextView) bindings[10];
        this.titleBar = (com.evneren.gugu.common.widget.titlebar.TitleBarView) bindings[1];
        this.up = (android.widget.TextView) bindings[8];
        // Stores this binding on the root view under the data-binding key, separate from the plain
        // tag cleared above.
        setRootTag(root);
        // Marks the single dirty bit and schedules a pass, so hasPendingBindings reports true
        // until executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is defined by the flag mapping below. This replaces the all-ones
                // starting value with that one bit.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from construction or invalidateAll until executeBindings resets the
            // flags to zero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout has no variables, so every variableId is rejected with false.
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so there is no case to match and no change ever
        // asks for a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and reset under the same lock that invalidateAll uses. With no
            // expressions to evaluate, the pass only consumes the pending flag.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    public static ActivityImgeditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Each shorter inflate or bind overload fills in the default DataBindingComponent and
        // delegates to the full form.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityImgeditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout into the given parent, attaching it only if
        // attachToRoot is true, and builds the binding for it.
        return android.databinding.DataBindingUtil.<ActivityImgeditBinding>inflate(inflater, com.evneren.gugu.R.layout.activity_imgedit, root, attachToRoot, bindingComponent);
    }
    public static ActivityImgeditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityImgeditBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates detached, with no parent and no attach, then goes through bind so the tag check
        // still applies.
        return bind(inflater.inflate(com.evneren.gugu.R.layout.activity_imgedit, null, false), bindingComponent);
    }
    public static ActivityImgeditBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityImgeditBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any view whose tag isn't this layout's marker, such as a view from another
        // layout or one already bound here.
        if (!"layout/activity_imgedit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityImgeditBinding(bindingComponent, view);
    }
}
