/*
 * Binds the offer_reward_comment layout to one comment object. The constructor maps nine views by
 * id and calls invalidateAll to queue the first pass. setComment, or setVariable with BR.comment,
 * stores the value, registers it as observable local field 0 and sets flag 0x1. A change the
 * comment reports reaches onFieldChange, which sets the same flag. executeBindings takes and
 * clears the flags under the lock, then copies nickname, comment text, creation time and like
 * count into four TextViews; the static factories build instances through DataBindingUtil.inflate
 * or through bind's root-tag check.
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
 * Binding for offer_reward_comment with the variable comment. Setting it, or a property change that
 * it reports, marks the binding dirty, and executeBindings copies the bound texts into their views.
 */
public class OfferRewardCommentBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each value is the slot that mapBindings fills for that id; slot 0 is the root.
        sViewsWithIds.put(R.id.user_avatar, 1);
        sViewsWithIds.put(R.id.nickname, 2);
        sViewsWithIds.put(R.id.user_level, 3);
        sViewsWithIds.put(R.id.comments, 4);
        sViewsWithIds.put(R.id.created, 5);
        sViewsWithIds.put(R.id.like, 6);
        sViewsWithIds.put(R.id.reply, 7);
        sViewsWithIds.put(R.id.adopt, 8);
    }
    // views
    @NonNull
    public final android.widget.TextView adopt;
    @NonNull
    public final android.widget.TextView comments;
    @NonNull
    public final android.widget.TextView created;
    @NonNull
    public final android.widget.TextView like;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.TextView nickname;
    @NonNull
    public final android.widget.TextView reply;
    @NonNull
    public final com.evneren.gugu.modules.user.view.UserAvatar userAvatar;
    @NonNull
    public final com.evneren.gugu.modules.user.view.UserLevelView userLevel;
    // variables
    @Nullable
    private com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailComment mComment;

    public OfferRewardCommentBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The third argument, 1, is the number of observable local fields; the comment uses local
        // field 0, the same id that updateRegistration and onFieldChange use.
        super(bindingComponent, root, 1);
        // 9 slots: the root plus one for each id above.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.adopt = (android.widget.TextView) bindings[8];
        this.comments = (android.widget.TextView) bindings[4];
        this.created = (android.widget.TextView) bindings[5];
        this.like = (android.widget.TextView) bindings[6];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The layout tag is only needed by the check in bind.
        this.mboundView0.setTag(null);
        this.nickname = (android.widget.TextView) bindings[2];
        this.reply = (android.widget.TextView) bindings[7];
        this.userAvatar = (com.evneren.gugu.modules.user.view.UserAvatar) bindings[1];
        this.userLevel = (com.evneren.gugu.modules.user.view.UserLevelView) bindings[3];
        // Stores this binding on the root view so that a later lookup from that view finds it.
        setRootTag(root);
        // Queues the first pass, so the four texts are written even if setComment is never called;
        // with no comment they are set to null.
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
            // Any set bit, including 0x2 from invalidateAll, means a change has arrived that
            // executeBindings has not yet applied.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stays false for any id other than BR.comment, so a caller can tell this layout does not
        // declare that variable.
        boolean variableSet = true;
        if (com.evneren.gugu.BR.comment == variableId) {
            setComment((com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailComment) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setComment(@Nullable com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailComment Comment) {
        // Listens to the new value so that its property changes rebind this layout.
        updateRegistration(0, Comment);
        // The old value is unregistered before the new one is stored, so changes reported by a
        // replaced comment no longer reach this binding.
        this.mComment = Comment;
        synchronized(this) {
            // Set under the lock because executeBindings reads and clears mDirtyFlags in one
            // locked step.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners on the binding itself that its comment property changed; this is
        // separate from the rebind requested next.
        notifyPropertyChanged(com.evneren.gugu.BR.comment);
        super.requestRebind();
    }
    @Nullable
    public com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailComment getComment() {
        return mComment;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only local field 0 is ever registered, in setComment; any other id returns false
                // and triggers no rebind.
                return onChangeComment((com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailComment) object, fieldId);
        }
        return false;
    }
    private boolean onChangeComment(com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailComment Comment, int fieldId) {
        // Any property of comment, or all of them (BR._all), may feed the views, so each change
        // marks it dirty.
        synchronized(this) {
                mDirtyFlags |= 0x1L;
        }
        // Returning true tells the base class that this change needs a rebind.
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Because the flags are copied and cleared together, a change that arrives during this
            // pass sets a new bit and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String commentNickname = null;
        java.lang.String commentComments = null;
        java.lang.String commentCreated = null;
        java.lang.String commentLike = null;
        com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailComment comment = mComment;

        // 0x3L covers both flags: a new or changed comment (0x1) or a full invalidation (0x2).
        // After the constructor only 0x2 is set, 0x2 & 0x3 is nonzero, so the texts are read.
        if ((dirtyFlags & 0x3L) != 0) {
                // With a null comment all four strings stay null, so the setText calls below clear
                // the views.
                if (comment != null) {
                    commentNickname = comment.getNickname();
                    commentComments = comment.getComments();
                    commentCreated = comment.getCreated();
                    commentLike = comment.getLike_num();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Only these four views get data here; userAvatar, userLevel, reply and adopt are not
            // set by this binding.
            this.nickname.setText(commentNickname);
            this.comments.setText(commentComments);
            this.created.setText(commentCreated);
            this.like.setText(commentLike);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): comment
        flag 1 (0x2L): null
    flag mapping end*/
    public static OfferRewardCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent that DataBindingUtil holds.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OfferRewardCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<OfferRewardCommentBinding>inflate(inflater, com.evneren.gugu.R.layout.offer_reward_comment, root, attachToRoot, bindingComponent);
    }
    public static OfferRewardCommentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OfferRewardCommentBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, then relies on bind to check the tag on
        // the new root.
        return bind(inflater.inflate(com.evneren.gugu.R.layout.offer_reward_comment, null, false), bindingComponent);
    }
    public static OfferRewardCommentBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OfferRewardCommentBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag; any other view is rejected.
        if (!"layout/offer_reward_comment_0".equals(view.getTag())) {
            // The message shows the tag that was found, which may be null.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OfferRewardCommentBinding(bindingComponent, view);
    }
}
