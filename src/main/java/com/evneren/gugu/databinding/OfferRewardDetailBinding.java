/*
 * Binds the offer_reward_detail layout to one detail object and fills two of its texts. The
 * constructor maps nine views by id and calls invalidateAll to queue the first pass. setDetail, or
 * setVariable with BR.detail, stores the value, registers it as observable local field 0 and sets
 * flag 0x1. A change the detail reports reaches onFieldChange, which sets the same flag.
 * executeBindings takes and clears the flags under the lock, then writes the comic title and the
 * question description; the static factories build instances through DataBindingUtil.inflate or
 * through bind's root-tag check.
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
 * Binding for offer_reward_detail with the variable detail. Setting it, or a property change that
 * it reports, marks the binding dirty, and executeBindings copies the bound texts into their views.
 */
public class OfferRewardDetailBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each value is the slot that mapBindings fills for that id; slot 0 is the root.
        sViewsWithIds.put(R.id.comic, 1);
        sViewsWithIds.put(R.id.img_info, 2);
        sViewsWithIds.put(R.id.comic_title, 3);
        sViewsWithIds.put(R.id.question_desc, 4);
        sViewsWithIds.put(R.id.time_question, 5);
        sViewsWithIds.put(R.id.num_reward, 6);
        sViewsWithIds.put(R.id.button_question, 7);
        sViewsWithIds.put(R.id.no_more, 8);
    }
    // views
    @NonNull
    public final android.widget.TextView buttonQuestion;
    @NonNull
    public final android.widget.LinearLayout comic;
    @NonNull
    public final android.widget.TextView comicTitle;
    @NonNull
    public final com.facebook.drawee.view.SimpleDraweeView imgInfo;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.TextView noMore;
    @NonNull
    public final android.widget.TextView numReward;
    @NonNull
    public final android.widget.TextView questionDesc;
    @NonNull
    public final android.widget.TextView timeQuestion;
    // variables
    @Nullable
    private com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailVO mDetail;

    public OfferRewardDetailBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The third argument, 1, is the number of observable local fields; detail uses local field
        // 0, the same id that updateRegistration and onFieldChange use.
        super(bindingComponent, root, 1);
        // 9 slots: the root plus one for each id above.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.buttonQuestion = (android.widget.TextView) bindings[7];
        this.comic = (android.widget.LinearLayout) bindings[1];
        this.comicTitle = (android.widget.TextView) bindings[3];
        this.imgInfo = (com.facebook.drawee.view.SimpleDraweeView) bindings[2];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The layout tag is only needed by the check in bind.
        this.mboundView0.setTag(null);
        this.noMore = (android.widget.TextView) bindings[8];
        this.numReward = (android.widget.TextView) bindings[6];
        this.questionDesc = (android.widget.TextView) bindings[4];
        this.timeQuestion = (android.widget.TextView) bindings[5];
        // Stores this binding on the root view so that a later lookup from that view finds it.
        setRootTag(root);
        // Queues the first pass, so comicTitle and questionDesc are written even before setDetail;
        // with no detail both are set to null.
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
        // Stays false for any id other than BR.detail, so a caller can tell this layout does not
        // declare that variable.
        boolean variableSet = true;
        if (com.evneren.gugu.BR.detail == variableId) {
            setDetail((com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailVO) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setDetail(@Nullable com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailVO Detail) {
        // Listens to the new value so that its property changes rebind this layout.
        updateRegistration(0, Detail);
        // The old value is unregistered before the new one is stored, so changes reported by a
        // replaced detail no longer reach this binding.
        this.mDetail = Detail;
        synchronized(this) {
            // Set under the lock because executeBindings reads and clears mDirtyFlags in one
            // locked step.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners on the binding itself that its detail property changed; this is separate
        // from the rebind requested next.
        notifyPropertyChanged(com.evneren.gugu.BR.detail);
        super.requestRebind();
    }
    @Nullable
    public com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailVO getDetail() {
        return mDetail;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only local field 0 is ever registered, in setDetail; any other id returns false
                // and triggers no rebind.
                return onChangeDetail((com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailVO) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDetail(com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailVO Detail, int fieldId) {
        // Any property of detail, or all of them (BR._all), may feed the views, so each change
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
        java.lang.String detailComicTitle = null;
        java.lang.String detailQuestionDesc = null;
        com.evneren.gugu.modules.offer_reward_detail.vaule.OfferRewardDetailVO detail = mDetail;

        // 0x3L covers both flags: a new or changed detail (0x1) or a full invalidation (0x2).
        // After setDetail only 0x1 is set, 0x1 & 0x3 is nonzero, so the texts are read.
        if ((dirtyFlags & 0x3L) != 0) {
                if (detail != null) {
                    detailComicTitle = detail.getComic_title();
                    // The nested question object may be null; then the description stays null
                    // while the title is still read. For example, a detail with a title but no
                    // question info shows the title and clears questionDesc.
                    detailQuestionDesc = detail.getReward_question_info() == null ? null : detail.getReward_question_info().getQuestion_desc();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Only these two views get data here; imgInfo, timeQuestion, numReward,
            // buttonQuestion, noMore and comic are not set by this binding.
            this.comicTitle.setText(detailComicTitle);
            this.questionDesc.setText(detailQuestionDesc);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): detail
        flag 1 (0x2L): null
    flag mapping end*/
    public static OfferRewardDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent that DataBindingUtil holds.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OfferRewardDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<OfferRewardDetailBinding>inflate(inflater, com.evneren.gugu.R.layout.offer_reward_detail, root, attachToRoot, bindingComponent);
    }
    public static OfferRewardDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OfferRewardDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates without a parent and without attaching, then relies on bind to check the tag on
        // the new root.
        return bind(inflater.inflate(com.evneren.gugu.R.layout.offer_reward_detail, null, false), bindingComponent);
    }
    public static OfferRewardDetailBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static OfferRewardDetailBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag; any other view is rejected.
        if (!"layout/offer_reward_detail_0".equals(view.getTag())) {
            // The message shows the tag that was found, which may be null.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new OfferRewardDetailBinding(bindingComponent, view);
    }
}
