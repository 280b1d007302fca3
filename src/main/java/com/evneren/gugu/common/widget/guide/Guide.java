/*
 * Shows a full-screen guide overlay above an activity's window. Each with(...) overload resolves
 * its argument to a root view and reuses one Guide per root, stored as a view tag. show adds a
 * frame holding a LightView and a container for the page's own view to the decor view. It builds
 * the page view just before the next draw and holds the static GuideFightLock, so only one guide
 * shows at a time. dismiss removes the frame, releases the lock and calls the page's onDismiss.
 * LightView calls back into the package-private methods to route touches and drawing to the
 * current page.
 */
package com.evneren.gugu.common.widget.guide;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.page.GuidePage;

public class Guide {

    public static boolean isDebug = false;

    public static Guide with(@NonNull Context context) {
        Activity activity = null;
        // Unwraps ContextWrapper layers until an Activity is found; throws if the chain ends
        // without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (activity == null) {
            throw new IllegalStateException("Cannot find attached activity");
        }
        return with(activity);
    }

    public static Guide with(@NonNull Fragment fragment) {
        // Needs the fragment's view to exist already, since the guide attaches to that view's
        // root.
        return with(fragment.getView());
    }

    public static Guide with(@NonNull Activity activity) {
        return create(activity, activity.getWindow().getDecorView());
    }

    public static Guide with(@NonNull View view) {
        return create(view.getContext(), view);
    }

    private static Guide create(@NonNull Context context, @NonNull View view) {
        // Keying on the root view means repeated with() calls on one window return the same Guide,
        // keeping its nextPage and showing state.
        view = view.getRootView();
        final Object tag = view.getTag(R.id.id_tag_guide);
        final Guide guide;
        if (tag instanceof Guide) {
            guide = (Guide) tag;
        } else {
            guide = new Guide(context, (ViewGroup) view);
            view.setTag(R.id.id_tag_guide, guide);
        }
        return guide;
    }

    private final FrameLayout guideLayout;
    private final FrameLayout guideView;
    private final LightView lightView;
    private final LayoutInflater inflater;
    private ViewGroup decorView;

    private GuidePage currentPage;
    private GuidePage nextPage;
    private boolean allowBackPressed;

    private Guide(Context context, ViewGroup root) {
        if (context == null) {
            throw new NullPointerException("context can't be NULL");
        }
        if (root == null) {
            throw new NullPointerException("view can't be NULL");
        }

        inflater = LayoutInflater.from(context);

        decorView = (ViewGroup) root.getRootView();

        guideLayout = new FrameLayout(context);

        lightView = new LightView(context, this);
        guideLayout.addView(lightView, generateLayoutParams());

        guideView = new FrameLayout(context);
        // Top padding of the status bar height so the page's view starts below the status bar.
        guideView.setPadding(0, GuideHelper.getStatusBarHeight(decorView), 0, 0);

        final ViewGroup.LayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Height is the full real display height, so the overlay can extend past the content area.
        layoutParams.height = GuideHelper.getContentHeight();
        guideLayout.addView(guideView, layoutParams);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Maximum Z on Lollipop and later keeps the overlay drawn above elevated siblings in
            // the decor view.
            ViewCompat.setZ(guideLayout, (float) Integer.MAX_VALUE);
        }

        // Focus is required to receive key events. Back is always consumed while shown, but it
        // only dismisses when the page allows it.
        guideLayout.setFocusable(true);
        guideLayout.setFocusableInTouchMode(true);
        guideLayout.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (allowBackPressed) {
                    dismiss();
                }
                return true;
            }
            return false;
        });
    }

    private ViewGroup.LayoutParams generateLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    void performClickBackground() {
        if (currentPage == null) {
            return;
        }
        currentPage.performClickBackground(this);
    }

    void performClickHighlight(int lastX, int lastY) {
        if (currentPage == null) {
            return;
        }
        currentPage.performClickHighlight(this, lastX, lastY);
    }

    boolean isHighlightRect(int x, int y) {
        if (currentPage == null) {
            return false;
        }
        return currentPage.isHighlightRect(x, y);
    }

    void draw(Canvas canvas) {
        if (currentPage == null) {
            return;
        }
        currentPage.draw(canvas);
    }

    @CheckResult
    @UiThread
    public boolean show(@NonNull GuidePage page) {
        if (isShowing()) {
            return false;
        }
        // Checked after isShowing, so a refusal here means another Guide holds the lock; nothing
        // is added and false is returned.
        if (!GuideFightLock.request()) {
            return false;
        }
        currentPage = page;
        decorView.addView(guideLayout, generateLayoutParams());
        // Runs once before the next draw. If the decor view has been re-parented, the overlay
        // moves to the new root. The page view is then built, the draw of this frame is cancelled
        // by returning false, and the invalidations schedule a fresh frame with the page in place.
        guideLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (decorView.getRootView() != decorView) {
                    decorView.removeView(guideLayout);
                    decorView = (ViewGroup) decorView.getRootView();
                    decorView.addView(guideLayout, generateLayoutParams());
                }
                guideView.removeAllViews();
                final View view = page.createView(inflater, Guide.this);
                allowBackPressed = page.allowBackPressed;
                guideView.addView(view);
                lightView.invalidate();
                guideView.invalidate();
                guideLayout.invalidate();
                guideLayout.requestFocus();
                guideLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
        // Forces a draw pass so the pre-draw listener fires.
        guideLayout.postInvalidate();
        return true;
    }

    /**
     * Sets the page that {@link #show()} shows.
     */
    public Guide page(@NonNull GuidePage page) {
        nextPage = page;
        return this;
    }

    @UiThread
    public boolean show() {
        // False when no page has been set with page().
        return nextPage != null && show(nextPage);
    }

    public Context getContext() {
        return guideLayout.getContext();
    }

    public boolean isShowing() {
        // Showing means the overlay frame is attached to a parent.
        return guideLayout.getParent() != null;
    }

    @UiThread
    public void dismiss() {
        final ViewGroup parent = (ViewGroup) guideLayout.getParent();
        if (parent != null) {
            parent.removeView(guideLayout);
        }

        // The lock is released and onDismiss called only when a page is current, so a second
        // dismiss does not release a lock held by another guide.
        GuidePage guidePage = currentPage;
        if (guidePage != null) {
            currentPage = null;
            GuideFightLock.release();
            guidePage.onDismiss();
        }
    }
}
