/*
 * Static helpers that show, hide or toggle the soft keyboard through InputMethodManager. The
 * Activity overloads pass the currently focused view to the View overloads, and each returns false
 * when the activity, view or service is missing. toggle goes through the application context, so
 * it needs no view.
 */
package com.evneren.lib.core.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evneren.lib.core.app.AppUtils;

public class KeyboardUtils {
    private KeyboardUtils() {
        // not allowed
    }

    /**
     * show keyboard
     */
    public static boolean show(Activity activity) {
        if (activity == null) {
            return false;
        }
        // getCurrentFocus may be null when nothing has focus, which gives false.
        return show(activity.getCurrentFocus());
    }

    /**
     * show keyboard
     */
    public static boolean show(View view) {
        if (view == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return false;
        }
        // Focus is requested first so that the keyboard opens for this view; the result is
        // whatever showSoftInput returns.
        view.requestFocus();
        return imm.showSoftInput(view, 0);
    }

    /**
     * hide keyboard
     */
    public static boolean hide(Activity activity) {
        if (activity == null) {
            return false;
        }
        return hide(activity.getCurrentFocus());
    }

    /**
     * hide keyboard
     */
    public static boolean hide(View view) {
        if (view == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the view's window token is used, so any view attached to the window works.
        return imm != null && imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * toggle keyboard state
     */
    public static void toggle() {
        Application app = AppUtils.getApplication();
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.toggleSoftInput(0, 0);
    }
}
