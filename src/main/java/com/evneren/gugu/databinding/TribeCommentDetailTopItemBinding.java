/*
 * Exposes the views of one layout as typed fields and carries the data binding bookkeeping, which
 * for this layout has nothing to write into any view. Every inflate and bind overload ends in the
 * constructor. The constructor collects the root and each id view into an array by slot number and
 * casts each slot to its field. It then clears the root's layout tag, stores the binding on the
 * root and asks for a rebind. The only mutable state is mDirtyFlags: invalidateAll sets it,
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
 * Binding for tribe_comment_detail_top_item. It declares no variables or expressions, so it only
 * exposes the views found when it is created.
 */
public class TribeCommentDetailTopItemBinding extends ViewDataBinding {

    /**
     * Null because the layout includes no other layouts, so mapBindings has no include tags to
     * resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each value is the slot that mapBindings fills for that id; slot 0 is the root.
        sViewsWithIds.put(R.id.comic, 1);
        sViewsWithIds.put(R.id.img_info, 2);
        sViewsWithIds.put(R.id.title_info, 3);
        sViewsWithIds.put(R.id.nick_name_by, 4);
        sViewsWithIds.put(R.id.user_avatar, 5);
        sViewsWithIds.put(R.id.nick_name, 6);
        sViewsWithIds.put(R.id.icon_num, 7);
        sViewsWithIds.put(R.id.desc, 8);
        sViewsWithIds.put(R.id.time, 9);
        sViewsWithIds.put(R.id.like, 10);
        sViewsWithIds.put(R.id.comment, 11);
        sViewsWithIds.put(R.id.btn_comment, 12);
        sViewsWithIds.put(R.id.btn_more, 13);
        sViewsWithIds.put(R.id.tv_report, 14);
    }
    // views
    @NonNull
    public final android.widget.TextView btnComment;
    @NonNull
    public final android.widget.ImageView btnMore;
    @NonNull
    public final android.widget.LinearLayout comic;
    @NonNull
    public final android.widget.TextView comment;
    @NonNull
    public final android.widget.TextView desc;
    @NonNull
    public final android.widget.TextView iconNum;
    @NonNull
    public final com.facebook.drawee.view.SimpleDraweeView imgInfo;
    @NonNull
    public final android.widget.TextView like;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.TextView nickName;
    @NonNull
    public final android.widget.TextView nickNameBy;
    @NonNull
    public final android.widget.TextView time;
    @NonNull
    public final android.widget.TextView titleInfo;
    @NonNull
    public final android.widget.TextView tvReport;
    @NonNull
    public final com.evneren.gugu.modules.user.view.UserAvatar userAvatar;

    public TribeCommentDetailTopItemBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 is the count of observable fields this binding watches; with none, onFieldChange
        // never receives a field to match.
        super(bindingComponent, root, 0);
        // 15 slots: the root plus one for each id above.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        // Each cast must agree with the view type at that id in the layout, or construction fails
        // with ClassCastException.
        this.btnComment = (android.widget.TextView) bindings[12];
        this.btnMore = (android.widget.ImageView) bindings[13];
        this.comic = (android.widget.LinearLayout) bindings[1];
        this.comment = (android.widget.TextView) bindings[11];
        this.desc = (android.widget.TextView) bindings[8];
        this.iconNum = (android.widget.TextView) bindings[7];
        this.imgInfo = (com.facebook.drawee.view.SimpleDraweeView) bindings[2];
        this.like = (android.widget.TextView) bindings[10];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The layout tag is only needed by the check in bind.
        this.mboundView0.setTag(null);
        this.nickName = (android.widget.TextView) bindings[6];
        this.nickNameBy = (android.widget.TextView) bindings[4];
        this.time = (android.widget.TextView) bindings[9];
        this.titleInfo = (android.widget.TextView) bindings[3];
        this.tvReport = (android.widget.TextView) bindings[14];
        this.userAvatar = (com.evneren.gugu.modules.user.view.UserAvatar) bindings[5];
        // Stores this binding on the root so DataBindingUtil.getBinding can later return it from
        // the view.
        setRootTag(root);
        // Runs last, after every field is assigned, so the pending pass it schedules sees a
        // finished binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps this write from interleaving with the read-and-clear in executeBindings.
        synchronized(this) {
                // 0x1L stands for the whole binding and marks one pass as pending.
                mDirtyFlags = 0x1L;
        }
        // Schedules a pass instead of running executeBindings at once.
        requestRebind();
    }

    /**
     * Reports true from construction until the first pass: the flag starts all ones, becomes 0x1L
     * after invalidateAll and 0 once executeBindings has run.
     */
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
        // No variables exist in this layout, so every id is reported as not set.
        boolean variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch has no cases because no field is observed, so every change is ignored and
        // false asks for no rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flag is copied and reset under the lock, but nothing reads the copy; a pass here
        // only ends the pending state.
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
    public static TribeCommentDetailTopItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to DataBindingUtil.getDefaultComponent when the caller supplies no component.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static TribeCommentDetailTopItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates against the given parent for layout params and attaches the
        // view to it only when attachToRoot is true.
        return android.databinding.DataBindingUtil.<TribeCommentDetailTopItemBinding>inflate(inflater, com.evneren.gugu.R.layout.tribe_comment_detail_top_item, root, attachToRoot, bindingComponent);
    }
    public static TribeCommentDetailTopItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static TribeCommentDetailTopItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root's layout params are not resolved against any
        // container. The result then goes through the same tag check as bind.
        return bind(inflater.inflate(com.evneren.gugu.R.layout.tribe_comment_detail_top_item, null, false), bindingComponent);
    }
    public static TribeCommentDetailTopItemBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static TribeCommentDetailTopItemBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag; any other view is rejected.
        if (!"layout/tribe_comment_detail_top_item_0".equals(view.getTag())) {
            // The message carries the tag actually found, so a view from another layout shows its
            // own tag there.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new TribeCommentDetailTopItemBinding(bindingComponent, view);
    }
}
