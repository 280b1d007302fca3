/*
 * Extends the back-button title bar with custom actions in a left and a right container, and
 * tracks each added action by a string id. Add methods place an action in mLeftContainer or
 * mRightContainer through TtitleBarHelper and record it in mActions under a new id, which
 * findAction looks up later. The bulk show, hide, background, foreground and alpha methods re-read
 * the containers through TtitleBarHelper.getActions on every call. So they act on whatever each
 * container holds at that moment, including the back action. Every constructor runs init after the
 * superclass constructor.
 */
package com.evneren.gugu.module.works.serials.grade;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.TtitleBarHelper;
import com.evneren.lib.core.app.ResourcesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 高级标题栏
 * 支持自定义左边操作按钮，但返回按钮只能在第一位
 * 支持自定义右边边操作按钮
 */
public class AdvancedTitleBarView extends BackTitleBarView {

    /**
     * Maps each id returned by an add method to its action. Nothing here ever removes an entry.
     * The back action taken in init has no id, so findAction cannot return it.
     */
    private final Map<String, Action> mActions = new HashMap<>();
    private ImageButtonAction mBackAction;
    /**
     * Incremented on each non-null add on either side, so ids stay distinct across both
     * containers; it starts at zero for every view.
     */
    private long mActionIdSeq;

    public AdvancedTitleBarView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AdvancedTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdvancedTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Relies on the superclass constructor having already placed an ImageButtonAction at index
        // 0 of mLeftContainer; otherwise get(0) or the cast throws during construction.
        mBackAction = (ImageButtonAction) TtitleBarHelper.getActions(mLeftContainer).get(0);
        // Called once from init; the view passes itself to the helper.
        TtitleBarHelper.setRightToLeft(this);
    }

    public String addLeftAction(Action action) {
        return addLeftAction(action, null);
    }

    public String addLeftAction(Action action, OnClickListener listener) {
        // A null action returns null before any id is built, so the sequence counter does not
        // advance.
        if (action == null) {
            return null;
        }
        // The id is the current time in milliseconds plus a per-view sequence number, so adds in
        // the same millisecond still get distinct ids.
        String id = System.currentTimeMillis() + "_" + (mActionIdSeq++);
        // For example, when the counter is 3 the id ends in "_3" and the counter moves to 4 for
        // the next add on either side.
        TtitleBarHelper.addAction(mLeftContainer, action, listener);
        mActions.put(id, action);
        return id;
    }

    public String addRightAction(Action action) {
        // The cast selects the overload that takes an OnClickListener, so no listener is attached.
        return addRightAction(action, (OnClickListener) null);
    }

    public String addRightAction(Action action, OnClickListener listener) {
        if (action == null) {
            return null;
        }
        String id = System.currentTimeMillis() + "_" + (mActionIdSeq++);
        TtitleBarHelper.addAction(mRightContainer, action, listener);
        mActions.put(id, action);
        return id;
    }

    //=======================================
    // Visibility
    //=======================================

    public void showAllActions() {
        for (Action action : getAllActions()) {
            showAction(action);
        }
    }

    public void showLeftActions() {
        for (Action action : getLeftActions()) {
            showAction(action);
        }
    }

    public void showRightActions() {
        for (Action action : getRightActions()) {
            showAction(action);
        }
    }

    public void showAction(Action action) {
        if (action == null) {
            return;
        }
        TtitleBarHelper.setVisible(action, true);
    }

    public void hideLeftActions() {
        for (Action action : getLeftActions()) {
            hideAction(action);
        }
    }

    public void hideRightActions() {
        for (Action action : getRightActions()) {
            hideAction(action);
        }
    }

    public void hideAction(Action action) {
        if (action == null) {
            return;
        }
        TtitleBarHelper.setVisible(action, false);
    }

    //=======================================
    //  Get
    //=======================================

    @Nullable
    public Action findAction(String actionId) {
        // Returns null for an id that was never issued by this view.
        return mActions.get(actionId);
    }

    protected List<Action> getAllActions() {
        // Builds a fresh list each call, with left-container actions first and then
        // right-container actions, in the order the helper returns them.
        List<Action> allActions = new ArrayList<>();
        allActions.addAll(TtitleBarHelper.getActions(mLeftContainer));
        allActions.addAll(TtitleBarHelper.getActions(mRightContainer));
        return allActions;
    }

    public List<Action> getLeftActions() {
        return TtitleBarHelper.getActions(mLeftContainer);
    }

    public List<Action> getRightActions() {
        return TtitleBarHelper.getActions(mRightContainer);
    }

    //=======================================
    // Background
    //=======================================

    public void setAllActionBackground(@DrawableRes int backgroundRes) {
        for (Action action : getAllActions()) {
            TtitleBarHelper.setBackground(action, backgroundRes);
        }
    }

    public void setAllActionBackground(Drawable backgroundDrawable) {
        for (Action action : getAllActions()) {
            TtitleBarHelper.setBackground(action, backgroundDrawable);
        }
    }

    //=======================================
    //  Foreground
    //=======================================

    public void setAllActionForegroundResource(@ColorRes int colorRes) {
        // Resolves the color resource to a color int once, then applies that same int to every
        // action.
        setAllActionForeground(ResourcesUtils.getColor(colorRes));
    }

    public void setAllActionForeground(@ColorInt int color) {
        for (Action action : getAllActions()) {
            TtitleBarHelper.setForeground(action, color);
        }
    }

    /**
     * 同时设置背景和底部分割线的透明度
     */
    @Override
    public void setBackgroundAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // If the view has no background, nothing changes, not even the underline alpha.
        Drawable backgroundDrawable = getBackground();
        if (backgroundDrawable != null) {
            // mutate() gives this view its own drawable state, so the alpha does not carry over to
            // other views sharing the same drawable.
            backgroundDrawable.mutate().setAlpha(alpha);
            mUnderLinePaint.setAlpha(alpha);
            // Schedules a redraw on the next animation frame, so the background and the underline
            // appear with the new alpha.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    public void setAllActionBackgroundAlpha(@IntRange(from = 0, to = 255) int alpha) {
        for (Action action : getAllActions()) {
            // Applies the alpha to each action separately; the bar's own background is left alone.
            TtitleBarHelper.setAllActionBackgroundAlpha(action, alpha);
        }
    }
}
