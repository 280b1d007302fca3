// Stand-in for the app's missing design-library helper: points a BottomSheetBehavior at its nested scrolling child.
package android.support.design.widget;

import android.view.View;

import java.lang.ref.WeakReference;

public final class BottomSheetBehaviorHelper {
    private BottomSheetBehaviorHelper() {}

    public static void setNestedScrollingChildRef(BottomSheetBehavior<?> behavior, View view) {
        behavior.nestedScrollingChildRef = new WeakReference<>(view);
    }
}
