package com.evneren.gugu.module.live.host.view.bg.widget;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * BottomSheetBehavior only follows the first nested scrolling child it finds. When a sheet swaps
 * its scrolling page (a pager), this points the behavior at the scrolling child of the new page.
 */
public class SwitchBottomSheetBehaviorHelper {

    public static void switchChildView(BottomSheetBehavior behavior, View view) {
        if (behavior == null || view == null) {
            return;
        }
        View scrollingChild = findScrollingChild(view);
        if (scrollingChild == null) {
            return;
        }
        try {
            Field field = BottomSheetBehavior.class.getDeclaredField("nestedScrollingChildRef");
            field.setAccessible(true);
            field.set(behavior, new WeakReference<>(scrollingChild));
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private static View findScrollingChild(View view) {
        if (ViewCompat.isNestedScrollingEnabled(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                View scrollingChild = findScrollingChild(group.getChildAt(i));
                if (scrollingChild != null) {
                    return scrollingChild;
                }
            }
        }
        return null;
    }
}
