/*
 * Wraps one inflated weibo_info_item view tree, looking up 27 views by id into public final fields
 * and feeding three TextViews from the single variable mVal. Every change goes through
 * mDirtyFlags: setVal and invalidateAll set a bit under the object lock and ask for a rebind, and
 * executeBindings later takes and clears the bits under the same lock before it touches any view.
 * The inflate overloads either hand off to DataBindingUtil or inflate the layout and pass its root
 * to bind, which checks the tag and then runs the constructor. Views with no expression, such as
 * the buttons and the custom item views, are only exposed for callers to fill or wire up.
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
 * Binding for weibo_info_item with the variable val. Setting it, or a property change that it
 * reports, marks the binding dirty, and executeBindings copies the bound texts into their views.
 */
public class WeiboInfoItemBinding extends ViewDataBinding {

    /**
     * Null because the layout includes no other binding layouts, so mapBindings has nothing nested
     * to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only views whose id appears here get a slot; any other view in the layout gets no field.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Each value is the slot that mapBindings fills for that id; slot 0 is the root.
        sViewsWithIds.put(R.id.empty_layout, 1);
        sViewsWithIds.put(R.id.empty, 2);
        sViewsWithIds.put(R.id.item_layout, 3);
        sViewsWithIds.put(R.id.hot_tap, 4);
        sViewsWithIds.put(R.id.icon_top_hot, 5);
        sViewsWithIds.put(R.id.msg_top_hot, 6);
        sViewsWithIds.put(R.id.user_icon, 7);
        sViewsWithIds.put(R.id.user_avatar, 8);
        sViewsWithIds.put(R.id.comic_club_name, 9);
        sViewsWithIds.put(R.id.user_name, 10);
        sViewsWithIds.put(R.id.super_user_nickname, 11);
        sViewsWithIds.put(R.id.super_user_club_name, 12);
        sViewsWithIds.put(R.id.user_level_view, 13);
        sViewsWithIds.put(R.id.user_time, 14);
        sViewsWithIds.put(R.id.btn_follow, 15);
        sViewsWithIds.put(R.id.more, 16);
        sViewsWithIds.put(R.id.delete, 17);
        sViewsWithIds.put(R.id.weibo_content, 18);
        sViewsWithIds.put(R.id.weibo_desc, 19);
        sViewsWithIds.put(R.id.img_item, 20);
        sViewsWithIds.put(R.id.news_item, 21);
        sViewsWithIds.put(R.id.special_item, 22);
        sViewsWithIds.put(R.id.share_btn, 23);
        sViewsWithIds.put(R.id.comment_btn, 24);
        sViewsWithIds.put(R.id.like_btn, 25);
        sViewsWithIds.put(R.id.like_icon, 26);
        sViewsWithIds.put(R.id.like_text, 27);
    }
    // views
    @NonNull
    public final android.widget.TextView btnFollow;
    @NonNull
    public final android.widget.TextView comicClubName;
    @NonNull
    public final android.widget.LinearLayout commentBtn;
    @NonNull
    public final android.widget.TextView delete;
    @NonNull
    public final android.widget.ImageView empty;
    @NonNull
    public final android.widget.LinearLayout emptyLayout;
    @NonNull
    public final android.widget.LinearLayout hotTap;
    @NonNull
    public final android.widget.ImageView iconTopHot;
    @NonNull
    public final com.evneren.gugu.modules.weibo.item.WeiboInfoImgItem imgItem;
    @NonNull
    public final android.widget.LinearLayout itemLayout;
    @NonNull
    public final android.widget.LinearLayout likeBtn;
    @NonNull
    public final android.widget.ImageView likeIcon;
    @NonNull
    public final android.widget.TextView likeText;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    public final android.widget.ImageView more;
    @NonNull
    public final android.widget.TextView msgTopHot;
    @NonNull
    public final com.evneren.gugu.modules.weibo.item.WeiboInfoNewsItem newsItem;
    @NonNull
    public final android.widget.LinearLayout shareBtn;
    @NonNull
    public final com.evneren.gugu.modules.weibo.item.WeiboInfoSpecialItem specialItem;
    @NonNull
    public final android.widget.TextView superUserClubName;
    @NonNull
    public final android.widget.TextView superUserNickname;
    @NonNull
    public final com.evneren.gugu.modules.user.view.UserAvatar userAvatar;
    @NonNull
    public final com.evneren.gugu.modules.club.widget.ComicClubIconView userIcon;
    @NonNull
    public final com.evneren.gugu.modules.user.view.UserLevelView userLevelView;
    @NonNull
    public final android.widget.TextView userName;
    @NonNull
    public final android.widget.TextView userTime;
    @NonNull
    public final android.widget.LinearLayout weiboContent;
    @NonNull
    public final android.widget.TextView weiboDesc;
    // variables
    @Nullable
    private com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal mVal;

    public WeiboInfoItemBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // 28 slots: the root plus one for each id above.
        final Object[] bindings = mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds);
        // Each cast must match the view type that the layout XML gives this id, or construction
        // throws ClassCastException. Slots come from sViewsWithIds: R.id.btn_follow maps to 15, so
        // btnFollow reads bindings[15].
        this.btnFollow = (android.widget.TextView) bindings[15];
        this.comicClubName = (android.widget.TextView) bindings[9];
        this.commentBtn = (android.widget.LinearLayout) bindings[24];
        this.delete = (android.widget.TextView) bindings[17];
        this.empty = (android.widget.ImageView) bindings[2];
        this.emptyLayout = (android.widget.LinearLayout) bindings[1];
        this.hotTap = (android.widget.LinearLayout) bindings[4];
        this.iconTopHot = (android.widget.ImageView) bindings[5];
        this.imgItem = (com.evneren.gugu.modules.weibo.item.WeiboInfoImgItem) bindings[20];
        this.itemLayout = (android.widget.LinearLayout) bindings[3];
        this.likeBtn = (android.widget.LinearLayout) bindings[25];
        this.likeIcon = (android.widget.ImageView) bindings[26];
        this.likeText = (android.widget.TextView) bindings[27];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The layout tag is only needed by the check in bind.
        this.mboundView0.setTag(null);
        this.more = (android.widget.ImageView) bindings[16];
        this.msgTopHot = (android.widget.TextView) bindings[6];
        this.newsItem = (com.evneren.gugu.modules.weibo.item.WeiboInfoNewsItem) bindings[21];
        this.shareBtn = (android.widget.LinearLayout) bindings[23];
        this.specialItem = (com.evneren.gugu.modules.weibo.item.WeiboInfoSpecialItem) bindings[22];
        this.superUserClubName = (android.widget.TextView) bindings[12];
        this.superUserNickname = (android.widget.TextView) bindings[11];
        this.userAvatar = (com.evneren.gugu.modules.user.view.UserAvatar) bindings[8];
        this.userIcon = (com.evneren.gugu.modules.club.widget.ComicClubIconView) bindings[7];
        this.userLevelView = (com.evneren.gugu.modules.user.view.UserLevelView) bindings[13];
        this.userName = (android.widget.TextView) bindings[10];
        this.userTime = (android.widget.TextView) bindings[14];
        this.weiboContent = (android.widget.LinearLayout) bindings[18];
        this.weiboDesc = (android.widget.TextView) bindings[19];
        // Stores this binding on the root view so that it can be looked up again from that view.
        setRootTag(root);
        // Makes the first pass write all three texts even if no val is ever set; with val still
        // null, they are set to null.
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

    /**
     * True from construction until the first pass runs, and again after each setVal until the next
     * pass.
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

    /**
     * Returns true only for BR.val, and any other id leaves the binding untouched. A value of the
     * wrong type fails the cast with ClassCastException instead of returning false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (com.evneren.gugu.BR.val == variableId) {
            setVal((com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setVal(@Nullable com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal Val) {
        // Null is accepted; the next pass then clears the three texts.
        this.mVal = Val;
        synchronized(this) {
            // ORs the bit in instead of assigning, so a pending full refresh (0x2L) from
            // invalidateAll is kept.
            mDirtyFlags |= 0x1L;
        }
        // Tells listeners registered on this binding that val changed; this call does not update
        // any view itself.
        notifyPropertyChanged(com.evneren.gugu.BR.val);
        // Schedules the pass that runs executeBindings; several setVal calls made before it runs
        // only OR in the same bit, so they share one pass.
        super.requestRebind();
    }
    @Nullable
    public com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal getVal() {
        return mVal;
    }

    /**
     * No observable fields are tracked, so every change is reported as not handled and causes no
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing under the lock means a setVal that lands while views are being
        // updated sets a fresh bit for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String valUserName = null;
        java.lang.String valUserTime = null;
        java.lang.String valLikeText = null;
        com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal val = mVal;

        // 0x3L covers both the val bit and the full-refresh bit. Right after construction the
        // flags are 0x2L, and 0x2 & 0x3 = 2, so the block runs; after only a setVal they are 0x1L,
        // and it runs as well.
        if ((dirtyFlags & 0x3L) != 0) {
                // With a null val the three strings stay null, so the views below are cleared
                // rather than skipped.
                if (val != null) {
                    valUserName = val.getNickname();
                    valUserTime = val.getPublish_time();
                    valLikeText = val.getLike_num();
                }
        }
        // Same mask as above, so the views are written exactly when the values were read.
        if ((dirtyFlags & 0x3L) != 0) {
            this.userName.setText(valUserName);
            this.userTime.setText(valUserTime);
            this.likeText.setText(valLikeText);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): val
        flag 1 (0x2L): null
    flag mapping end*/
    public static WeiboInfoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component from DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static WeiboInfoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        return android.databinding.DataBindingUtil.<WeiboInfoItemBinding>inflate(inflater, com.evneren.gugu.R.layout.weibo_info_item, root, attachToRoot, bindingComponent);
    }
    public static WeiboInfoItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static WeiboInfoItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates with no parent, so LayoutInflater drops the root's layout params from the XML,
        // and then binds through the tag check.
        return bind(inflater.inflate(com.evneren.gugu.R.layout.weibo_info_item, null, false), bindingComponent);
    }
    public static WeiboInfoItemBinding bind(@NonNull View view) {
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static WeiboInfoItemBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Only the root of this layout carries this tag; any other view is rejected.
        if (!"layout/weibo_info_item_0".equals(view.getTag())) {
            // Also thrown when the root was already bound, because the constructor clears the
            // root's tag, so binding the same view a second time through this path fails.
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new WeiboInfoItemBinding(bindingComponent, view);
    }
}
