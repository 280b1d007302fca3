/*
 * Adds count, lookup, show and hide operations to an image-action title bar, all working on the
 * inherited mImageButtonsMap keyed by a flag string. Show and hide change only the visibility of
 * each action's image view, and hide uses GONE so a hidden button also gives up its space in the
 * bar.
 */
package com.evneren.gugu.modules.serials.activity;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBarView;

public class AdvancedImageActionTitleBarView extends ImageActionTitleBarView {


    public AdvancedImageActionTitleBarView(@NonNull Context context) {
        super(context);
    }

    public AdvancedImageActionTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvancedImageActionTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Counts every registered action, whether it is currently visible or hidden.
     */
    public int  getImageButtonActionCount() {
        return mImageButtonsMap.size();
    }

    public void showAllImageButtonAction() {
        for (BackTitleBarView.ImageButtonAction action : mImageButtonsMap.values()) {
            action.imageView.setVisibility(VISIBLE);
        }
    }

    /**
     * An unknown flag is ignored, because the lookup returns null for it.
     */
    public void showImageButtonAction(String flag) {
        BackTitleBarView.ImageButtonAction action = findImageButtonAction(flag);
        if(action != null) {
            action.imageView.setVisibility(VISIBLE);
        }
    }

    public void hideAllImageButtonAction() {
        for (BackTitleBarView.ImageButtonAction action : mImageButtonsMap.values()) {
            action.imageView.setVisibility(GONE);
        }
    }

    /**
     * As with show, a flag with no registered action changes nothing.
     */
    public void hideImageButtonAction(String flag) {
        BackTitleBarView.ImageButtonAction action = findImageButtonAction(flag);
        if(action != null) {
            action.imageView.setVisibility(GONE);
        }
    }

    @Nullable
    public BackTitleBarView.ImageButtonAction findImageButtonAction(String flag) {
        // A plain map lookup, so it returns null for any flag that was never added.
        return mImageButtonsMap.get(flag);
    }
}
