/*
 * Lets callers add, remove and badge image buttons on the right side of the back-button title bar,
 * each addressed by a string key. A TreeMap maps keys to ImageButtonAction objects. Two exclusion
 * lists hold keys whose buttons skip background styling or icon recoloring, and the overridden
 * canSetBackground() and canSetIconAlpha() look up an action's key to check them.
 * setTitleBarAlpha() runs the superclass fade and then sets view alpha on eligible icons.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ImageActionTitleBarView extends BackTitleBarView {

    public static final int LEFT_TO_RIGHT = 0x01;
    public static final int RIGHT_TO_LEFT = 0x02;

    protected Map<String, ImageButtonAction> mImageButtonsMap = new TreeMap<>();
    private List<String> mExcludeBackgroundKeys = new ArrayList<>();
    private List<String> mExcludeGradientIconKeys = new ArrayList<>();


    @IntDef({LEFT_TO_RIGHT, RIGHT_TO_LEFT})
    @Retention(RetentionPolicy.SOURCE)
    @interface LayoutDirection {}

    public ImageActionTitleBarView(@NonNull Context context) {
        super(context);
    }

    public ImageActionTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageActionTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActionDirection(@LayoutDirection int dir) {
        // Any other value does nothing. The new container's view replaces the old one in the bar,
        // and buttons added afterwards go into it.
        if (dir == RIGHT_TO_LEFT) {
            removeView(mRightContainer.getContainer());
            mRightContainer = new RightActionContainer(getContext());
            addView(mRightContainer.getContainer());
            requestLayout();
        }
    }

    @NonNull
    public String addImageButton(@DrawableRes int res, @Nullable final OnActionClickListener listener) {
        return addImageButton(res, true, listener);
    }

    @NonNull
    public String addImageButton(@DrawableRes int res, @ColorInt int tintColor, @Nullable final OnActionClickListener listener) {
        return addImageButton(res, tintColor, true, listener);
    }

    /**
     * @param res                 资源id
     * @param canGradientDrawable 是否可以渐变
     * @param listener            点击事件
     */
    @NonNull
    public String addImageButton(@DrawableRes int res, boolean canGradientDrawable, @Nullable final OnActionClickListener listener) {
        return addImageButton(res, 0, canGradientDrawable, listener);
    }

    @NonNull
    public String addImageButton(@DrawableRes int res, @ColorInt int tintColor, boolean canGradientDrawable, @Nullable final OnActionClickListener listener) {
        StringBuilder stringBuilder = new StringBuilder();
        final Drawable drawable = ContextCompat.getDrawable(getContext(), res);
        // The key is the resource id, plus "#" and the tint when one is given. For example, res
        // 100 with tint 0xFFFF0000 gives "100#-65536", and without a tint just "100".
        // removeImageButton(int, int) builds the same key.
        stringBuilder.append(String.valueOf(res));

        if (tintColor != 0) {
            // mutate() keeps the tint off other users of the same drawable.
            drawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            stringBuilder.append("#").append(String.valueOf(tintColor));
        }
        return addImageButton(stringBuilder.toString(), drawable, canGradientDrawable, listener);
    }

    @NonNull
    public String addImageButton(@NonNull String key, @NonNull Drawable drawable, @Nullable final OnActionClickListener listener) {
        return addImageButton(key, drawable, true, listener);
    }

    @NonNull
    public String addImageButton(@NonNull String key, @NonNull Drawable drawable, boolean canGradientDrawable, @Nullable final OnActionClickListener listener) {

        // An existing key is a no-op: the current button stays and the new drawable, listener and
        // flag are ignored, but the key is still returned.
        if (!this.mImageButtonsMap.containsKey(key)) {
            final ImageButtonAction buttonAction = new ImageButtonAction(getContext());
            buttonAction.imageView.setImageDrawable(drawable);
            buttonAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener receives the ImageView, not the tapped container.
                        listener.onClick(buttonAction.imageView);
                    }
                }
            });
            this.mRightContainer.addActions(buttonAction);
            this.mImageButtonsMap.put(key, buttonAction);
            // Recording the key makes canSetIconAlpha() exempt this button from recoloring and
            // from setTitleBarAlpha().
            if (!canGradientDrawable) {
                mExcludeGradientIconKeys.add(key);
            }
        }
        return key;
    }

    public void removeImageButton(@DrawableRes int res) {
        removeImageButton(res, 0);
    }

    public void removeImageButton(@DrawableRes int res, @ColorInt int tintColor) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.valueOf(res));
        if (tintColor != 0) {
            stringBuilder.append("#").append(String.valueOf(tintColor));
        }
        removeImageButton(stringBuilder.toString());
    }

    public void removeImageButton(@NonNull String key) {
        final ImageButtonAction buttonAction = this.mImageButtonsMap.get(key);
        // Map and container entries are dropped only while the container still holds the action;
        // an unknown key does nothing.
        if (buttonAction != null && this.mRightContainer.hasAction(buttonAction)) {
            this.mRightContainer.removeAction(buttonAction);
            this.mImageButtonsMap.remove(key);
        }
    }

    public void setActionBackground(@DrawableRes int res, String... excludeKeys) {

        if (excludeKeys != null) {
            // Keys accumulate across calls and are never removed here.
            mExcludeBackgroundKeys.addAll(Arrays.asList(excludeKeys));
        }
        super.setActionBackground(res);
    }

    /**
     * 显示小红点
     */
    public void showActionDot(@NonNull String key, int num) {
        ImageButtonAction buttonAction = this.mImageButtonsMap.get(key);
        if (buttonAction != null) {
            // The badge shows only for num > 0, but text is always set; for example, 0 hides it
            // with text "0".
            buttonAction.showDot(num > 0, String.valueOf(num));
        }
    }

    /**
     * 显示小红点
     */
    public void showActionDot(@NonNull String key, String numStr) {
        ImageButtonAction buttonAction = this.mImageButtonsMap.get(key);
        if (buttonAction != null) {
            // Hidden for null, an empty string or exactly "0"; any other string, such as "00" or
            // "99+", shows the badge.
            buttonAction.showDot(!TextUtils.isEmpty(numStr) && !TextUtils.equals("0", numStr), numStr);
        }
    }

    public void showActionDot(@NonNull String key) {
        ImageButtonAction buttonAction = this.mImageButtonsMap.get(key);
        if (buttonAction != null) {
            // Shows the badge with empty text.
            buttonAction.showDot(true, "");
        }
    }


    @Override
    boolean canSetBackground(Action action) {
        // Actions missing from the map, such as the back button, get a null key. They are excluded
        // only if null was added to the list.
        String key = getActionKey(action);
        return !mExcludeBackgroundKeys.contains(key) && super.canSetBackground(action);
    }

    @Override
    boolean canSetIconAlpha(@NonNull Action action) {
        String key = getActionKey(action);
        return !mExcludeGradientIconKeys.contains(key) && super.canSetIconAlpha(action);
    }

    @Nullable
    private String getActionKey(Action action) {
        // Linear scan comparing by identity; returns null when the action is not a keyed button.
        for(Map.Entry<String, ImageButtonAction> imageButtonActionEntry : mImageButtonsMap.entrySet()) {
            if (action == imageButtonActionEntry.getValue()) {
                return imageButtonActionEntry.getKey();
            }
        }
        return null;
    }

    /**
     * alpha 0 - 1.0f
     */
    public void setTitleBarAlpha(float alpha) {
        // Maps 0–1 to 0–255 by truncation, so 0.5 gives 127, then applies the superclass fade.
        setBackgroundAlpha((int) (0xFF * alpha));
        List<ImageButtonAction> actions = getActionList();
        for (ImageButtonAction action : actions) {
            if (canSetIconAlpha(action)) {
                if (action.imageView != null) {
                    ViewCompat.setAlpha(action.getDotView(), alpha);
                    ViewCompat.setAlpha(action.imageView, alpha);
                    // Clearing the filter after setBackgroundAlpha() removes any white or dark
                    // tint it just set, so eligible icons keep their own colors and only their
                    // view alpha changes.
                    action.imageView.clearColorFilter();
                }
            }
        }
    }

    private class RightActionContainer extends DefaultActionContainer {

        RightActionContainer(@NonNull Context context) {
            super(context);
        }

        @Override
        void fillChild(ViewGroup container, View child) {
            // Index 0 puts each child added this way before the existing ones, reversing the order
            // of additions.
            container.addView(child, 0);
        }
    }

    public interface OnActionClickListener {
        void onClick(View v);
    }
}
