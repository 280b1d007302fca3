/*
 * Keeps right-side image buttons in a map keyed by string, so each can be added once, found again
 * for dot badges and removed later. Keys are either given by the caller or derived from the
 * drawable resource id plus an optional filter color, and the remove overloads rebuild the key the
 * same way. Two exclusion key lists feed the canSetBackground and canSetIconAlpha overrides. Those
 * overrides map an Action back to its key by identity and veto the superclass for excluded keys.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.lib.app.widget.titlebar.ImageAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 图标标题栏
 */
@Deprecated
public class ImageActionTitleBar extends BackTitleBar {
    /**
     * 添加的ImageAction View集合
     */
    protected Map<String, ImageAction> mImageButtonsMap = new TreeMap<>();

    /**
     * 不设置背景的集合
     */
    private List<String> mExcludeBackgroundKeys = new ArrayList<>();
    /**
     * 不设置图标渐变的集合
     */
    private List<String> mExcludeGradientIconKeys = new ArrayList<>();

    public ImageActionTitleBar(@NonNull Context context) {
        super(context);
    }

    public ImageActionTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageActionTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @NonNull
    public String addImageButton(@DrawableRes int drawable, @Nullable View.OnClickListener actionClickListener) {
        return addImageButton(drawable, true, actionClickListener);
    }

    @NonNull
    public String addImageButton(@DrawableRes int drawable, @ColorInt int filterColor, @Nullable View.OnClickListener actionClickListener) {
        return addImageButton(drawable, filterColor, true, actionClickListener);
    }

    @NonNull
    public String addImageButton(@DrawableRes int drawable, boolean isGradientIcon, @Nullable View.OnClickListener actionClickListener) {
        // A filter color of 0 means no tint, so this overload keeps the icon's own colors.
        return addImageButton(drawable, 0, isGradientIcon, actionClickListener);
    }

    /**
     * @param drawable            drawable res
     * @param filterColor         图标颜色
     * @param isGradientIcon      标题栏变色，是否要变图标颜色,为{@code true}表明需要根据alpha值进行图标颜色进行渐变，默认为{@code true}
     * @param actionClickListener 点击事件监听器
     * @return 当前添加的ImageAction key, 用于后面改变黄点状态等
     */
    @NonNull
    public String addImageButton(
            @DrawableRes int drawable, @ColorInt int filterColor,
            boolean isGradientIcon, @Nullable View.OnClickListener actionClickListener
    ) {
        // The drawable is loaded and tinted even when the key already exists; the key-based
        // overload then discards it.
        Drawable drawableValue = ContextCompat.getDrawable(getContext(), drawable);
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(String.valueOf(drawable));
        // A color of 0 is treated as no filter, so fully transparent black cannot be used as a
        // tint, and the key then holds only the id.
        if (filterColor != 0) {
            drawableValue.mutate().setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
            // Example: drawable id 42 with color -65536 (0xFFFF0000) gives the key "42#-65536";
            // with color 0 the key is just "42".
            keyBuilder.append("#").append(String.valueOf(filterColor));
        }
        return addImageButton(keyBuilder.toString(), drawableValue, isGradientIcon, actionClickListener);
    }

    /**
     * 添加按钮
     *
     * @param key                 key值，已存在时不会重复添加
     * @param drawable            图标
     * @param actionClickListener 点击事件监听器
     * @return 当前添加的ImageAction key, 用于后面改变黄点状态等
     */
    @NonNull
    public String addImageButton(
            @NonNull String key, @NonNull Drawable drawable,
            @Nullable View.OnClickListener actionClickListener) {
        return addImageButton(key, drawable, true, actionClickListener);
    }

    @NonNull
    public String addImageButton(
            @NonNull String key, @NonNull Drawable drawable,
            boolean isGradientIcon, @Nullable View.OnClickListener actionClickListener) {
        // A duplicate key returns at once and keeps the first action's drawable, listener and
        // gradient setting; the new arguments are ignored.
        if (mImageButtonsMap.containsKey(key)) {
            return key;
        }
        final ImageAction buttonAction = new ImageAction(key, getContext());
        buttonAction.setImage(drawable);
        buttonAction.setOnActionListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionClickListener != null) {
                    // The listener receives the action's ImageView rather than the view that
                    // raised the click.
                    actionClickListener.onClick(buttonAction.getImageView());
                }
            }
        });
        // The action is placed in the right container before being recorded in the map.
        addRightAction(buttonAction);
        mImageButtonsMap.put(key, buttonAction);
        // Only opted-out keys are stored; canSetIconAlpha leaves the answer for every other key to
        // the superclass.
        if (!isGradientIcon) {
            mExcludeGradientIconKeys.add(key);
        }
        return key;
    }

    public void removeImageButton(@DrawableRes int drawable) {
        removeImageButton(drawable, 0);
    }

    /**
     * Builds the key exactly as addImageButton does, so the same drawable and color pair finds the
     * same action.
     */
    public void removeImageButton(@DrawableRes int drawable, @ColorInt int filterColor) {
        StringBuilder keyBuilder = new StringBuilder();
        keyBuilder.append(String.valueOf(drawable));
        if (filterColor != 0) {
            keyBuilder.append("#").append(String.valueOf(filterColor));
        }
        removeImageButton(keyBuilder.toString());
    }

    public void removeImageButton(@NonNull String key) {
        ImageAction buttonAction = mImageButtonsMap.get(key);
        // Unknown keys are ignored.
        if (buttonAction == null) {
            return;
        }
        removeRightAction(buttonAction);
        mImageButtonsMap.remove(key);
    }

    /**
     * 设置所有ImageAction Icon背景（不包含排除的action）
     *
     * @param drawable              drawable res
     * @param excludeBackgroundKeys 不添加背景的action key
     */
    public void setActionBackground(@DrawableRes int drawable, String... excludeBackgroundKeys) {
        // Keys are appended and never cleared in this class, so exclusions from earlier calls
        // still apply. The varargs parameter arrives as an empty array when no keys are passed,
        // and is null only when null is passed explicitly.
        if (excludeBackgroundKeys != null) {
            this.mExcludeBackgroundKeys.addAll(Arrays.asList(excludeBackgroundKeys));
        }
        // The exclusions are recorded first, so canSetBackground already reports them if the
        // superclass consults it during this call.
        super.setAllImageActionBackground(drawable);
    }

    public void showActionDot(@NonNull String key, int count) {
        ImageAction actionImg = mImageButtonsMap.get(key);
        if (actionImg == null) {
            return;
        }
        // Example: count 3 shows the dot with "3"; count 0 or below hides it, still passing the
        // number as text.
        actionImg.showDot(count > 0, String.valueOf(count));
    }

    public void showActionDot(@NonNull String key, String content) {
        ImageAction actionImg = mImageButtonsMap.get(key);
        if (actionImg == null) {
            return;
        }
        // Null or empty content and the literal "0" hide the dot; any other text, such as "99+",
        // shows it.
        boolean isShow = !(TextUtils.isEmpty(content) || TextUtils.equals("0", content));
        actionImg.showDot(isShow, content);
    }

    public void showActionDot(@NonNull String key) {
        ImageAction actionImg = mImageButtonsMap.get(key);
        if (actionImg == null) {
            return;
        }
        // Shows the dot and passes empty text as its content.
        actionImg.showDot(true, "");
    }

    @Override
    protected boolean canSetBackground(Action action) {
        // Actions not added through addImageButton get a null key and fall through to the
        // superclass check, unless null itself was passed as an excluded key.
        String actionKey = getActionKey(action);
        if (mExcludeBackgroundKeys.contains(actionKey)) {
            return false;
        }
        return super.canSetBackground(action);
    }

    @Override
    protected boolean canSetIconAlpha(@NonNull Action action) {
        String actionKey = getActionKey(action);
        if (mExcludeGradientIconKeys.contains(actionKey)) {
            return false;
        }
        return super.canSetIconAlpha(action);
    }

    @Nullable
    private String getActionKey(Action action) {
        // Linear scan comparing references, because the map is keyed by string and not by action;
        // the cost grows with the number of buttons.
        for (Map.Entry<String, ImageAction> entry : mImageButtonsMap.entrySet()) {
            if (action == entry.getValue()) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * 图标点击监听器
     */
    public interface OnActionClickListener extends View.OnClickListener {
        /**
         * Redeclares View.OnClickListener's single method, so an implementation can be passed
         * wherever addImageButton takes a click listener.
         */
        void onClick(View view);
    }
}
