/*
 * Wraps a content view in a FrameLayout container so the screen can swap between the real content
 * and loading, empty or error panels. The constructor moves the wrapped view into the container at
 * its old place in the parent. Each show call hides the wrapped view and places a freshly built
 * panel over it. showContent brings the content back, and remove puts the hierarchy back as it
 * was. The widget is cached in a view tag, so repeated lookups for the same view share one
 * container.
 */
package com.evneren.gugu.modules.creation.menu.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.NetworkUtils;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

import java.net.SocketTimeoutException;

public class StatefulWidget {
    /**
     * Called when the retry button on an error panel is clicked; only the error panel uses it.
     */
    public interface OnRetryListener {
        void onRetry();
    }

    /**
     * Called when the action button on an empty panel is clicked.
     */
    public interface OnJumpListener {
        void onJump();
    }

    /**
     * The caller's content view; it stays a child of statefulView until remove() is called.
     */
    private final View wrapperView;
    /**
     * The container that now sits in the wrapped view's old slot in the parent and holds both the
     * content and the current state panel.
     */
    private final StatefulView statefulView;

    /**
     * Returns the cached widget from the view's tag, or wraps the view and caches a new one, so
     * repeated calls for one view never nest containers. The container itself maps straight back
     * to its widget.
     */
    @NonNull
    public static StatefulWidget from(@NonNull View view) {
        if (view instanceof StatefulView) {
            return ((StatefulView) view).getWidget();
        }
        StatefulWidget tag = (StatefulWidget) view.getTag(R.id.id_tag_data);
        if (tag == null) {
            tag = new StatefulWidget(view);
            view.setTag(R.id.id_tag_data, tag);
        }
        return tag;
    }

    /**
     * The view must already have a ViewGroup parent; otherwise the cast or indexOfChild fails. The
     * index and layout params are read before removal so the container can take the same position
     * and size.
     */
    private StatefulWidget(View wrapperView) {
        this.wrapperView = wrapperView;
        ViewGroup parentView = (ViewGroup) this.wrapperView.getParent();
        statefulView = new StatefulView(this);
        // The container takes the wrapped view's id, so the two views share it.
        statefulView.setId(this.wrapperView.getId());
        ViewGroup.LayoutParams decoratorViewLp = this.wrapperView.getLayoutParams();
        int index = parentView.indexOfChild(this.wrapperView);
        parentView.removeView(this.wrapperView);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Inside the container the wrapped view fills the whole area, and the container uses the
        // wrapped view's original layout params.
        statefulView.addView(this.wrapperView, layoutParams);
        parentView.addView(statefulView, index, decoratorViewLp);
    }

    /**
     * If the container is still attached, the wrapped view goes back at the container's index with
     * the container's params. The tag is cleared in every case, so a later from() builds a new
     * container.
     */
    public void remove() {
        ViewGroup parentView = (ViewGroup) statefulView.getParent();
        if (parentView != null) {
            ViewGroup.LayoutParams layoutParams = statefulView.getLayoutParams();
            int index = parentView.indexOfChild(statefulView);
            statefulView.removeView(wrapperView);
            parentView.removeView(statefulView);
            parentView.addView(wrapperView, index, layoutParams);
        }
        wrapperView.setTag(R.id.id_tag_data, null);
    }

    /**
     * Only removes the current panel; the wrapped view becomes visible again underneath it.
     */
    public void showContent() {
        wrapperView.setVisibility(View.VISIBLE);
        statefulView.showContentView();
    }

    public void showLoading() {
        // INVISIBLE rather than GONE keeps the wrapped view measured and laid out, so the
        // container keeps its size while a panel covers it.
        wrapperView.setVisibility(View.INVISIBLE);
        ViewGroup loadingView = createLoadingView("正在努力加载中……");
        statefulView.showStateView(loadingView);
    }

    /**
     * With a shop, shows the purchase prompt with a jump button. Without one, shows a message
     * only, because the single-string overload passes an empty button label.
     */
    public void showEmpty(boolean hasShop, OnJumpListener callback) {
        if (hasShop) {
            showEmpty("没有素材呢，快去商店购买吧~", "立即前往", callback);
        } else {
            showEmpty("你还未购买素材呢~");
        }
    }

    public void showEmpty(@StringRes int msgId) {
        showEmpty(ResourcesUtils.getString(msgId));
    }

    /**
     * Passes an empty label and a null callback, so createEmptyView adds no button.
     */
    public void showEmpty(String msg) {
        showEmpty(msg, "", null);
    }

    public void showEmpty(String msg, OnJumpListener callback) {
        showEmpty(msg, "立即前往", callback);
    }

    /**
     * If btnMsg is non-empty but callback is null, the button is shown but does nothing when
     * clicked.
     */
    public void showEmpty(String msg, String btnMsg, OnJumpListener callback) {
        wrapperView.setVisibility(View.INVISIBLE);
        ViewGroup emptyView = createEmptyView(R.drawable.create_menu_empty, msg, btnMsg, callback);
        statefulView.showStateView(emptyView);
    }

    /**
     * Picks one of two panels. For example, with no connection the network panel shows whatever
     * the error is. When connected with a null error or an IOException, the generic failure panel
     * shows. Both panels have a retry button.
     */
    public void showError(@Nullable Throwable error, OnRetryListener callback) {
        wrapperView.setVisibility(View.INVISIBLE);
        boolean connected = new NetworkUtils(AppUtils.getApplication()).hasNetworkConnected();
        // A socket timeout counts as a network problem even when the device reports a connection.
        if (!connected || (error != null && error instanceof SocketTimeoutException)) {
            ViewGroup errorView = createErrorView(R.drawable.ic_menu_empty_missing_big,
                    "网络不给力哦~", "重试", callback);
            statefulView.showStateView(errorView);
        } else {
            ViewGroup errorView = createErrorView(R.drawable.ic_menu_empty_fail_big,
                    "咦，没出来！", "重试", callback);
            statefulView.showStateView(errorView);
        }
    }

    /**
     * Builds a vertical column: a 40dp-high animated image 30dp from the top, then a 13sp gray
     * message 10dp below it.
     */
    private ViewGroup createLoadingView(String msg) {
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        rootView.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams ivLp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(40));
        ivLp.topMargin = DisplayUtils.dp2px(30);
        rootView.addView(imageView, ivLp);

        TextView tvMsg = new TextView(getContext());
        tvMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvMsg.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
        tvMsg.setText(msg);
        LinearLayout.LayoutParams tvMsgLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvMsgLp.topMargin = DisplayUtils.dp2px(10);
        rootView.addView(tvMsg, tvMsgLp);

        try {
            // Four frames at 150 ms each make one 600 ms cycle, repeated because setOneShot is
            // false.
            final AnimationDrawable animationDrawable = new AnimationDrawable();
            animationDrawable.addFrame(ResourcesUtils.getDrawable(R.drawable.gif_little1), 150);
            animationDrawable.addFrame(ResourcesUtils.getDrawable(R.drawable.gif_little2), 150);
            animationDrawable.addFrame(ResourcesUtils.getDrawable(R.drawable.gif_little3), 150);
            animationDrawable.addFrame(ResourcesUtils.getDrawable(R.drawable.gif_little4), 150);
            animationDrawable.setOneShot(false);
            imageView.setImageDrawable(animationDrawable);
            animationDrawable.start();
            // Stops the animation once the panel is detached, which happens when a later show call
            // removes it.
            imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    animationDrawable.stop();
                }
            });
        } catch (Throwable ex) {
            // If any frame fails to load, the loading image falls back to a still copy of the
            // first frame.
            imageView.setImageResource(R.drawable.gif_little1);
        }

        return rootView;
    }

    /**
     * Same column as the loading panel, but with a still image, 10sp text and an optional button.
     * All three children are centered horizontally.
     */
    private ViewGroup createEmptyView(@DrawableRes int imgId, String msg, String btnMsg, final OnJumpListener callback) {
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        rootView.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(imgId);
        final LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(40));
        ivLp.topMargin = DisplayUtils.dp2px(30);
        ivLp.gravity = Gravity.CENTER_HORIZONTAL;
        rootView.addView(imageView, ivLp);

        TextView tvMsg = new TextView(getContext());
        tvMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvMsg.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
        tvMsg.setText(msg);
        LinearLayout.LayoutParams tvMsgLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvMsgLp.topMargin = DisplayUtils.dp2px(10);
        tvMsgLp.rightMargin = DisplayUtils.dp2px(1);
        tvMsgLp.gravity = Gravity.CENTER_HORIZONTAL;
        rootView.addView(tvMsg, tvMsgLp);

        // The button is added only when a label is given, so callers choose message-only panels by
        // passing an empty or null label.
        if (!TextUtils.isEmpty(btnMsg)) {
            TextView btnView = new TextView(getContext());
            // Gives the button a fixed id so it can be found inside the panel.
            btnView.setId(R.id.tv_btn);
            btnView.setGravity(Gravity.CENTER);
            btnView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            btnView.setTextColor(Color.WHITE);
            btnView.setBackgroundResource(R.drawable.bg_fc6a70_corner_26_border_d74156);
            btnView.setText(btnMsg);
            if (callback != null) {
                btnView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onJump();
                    }
                });
            }
            LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
                    DisplayUtils.dp2px(80), DisplayUtils.dp2px(28));
            btnLp.topMargin = DisplayUtils.dp2px(20);
            rootView.addView(btnView, btnLp);
        }

        return rootView;
    }

    /**
     * Unlike the empty panel, the error panel always adds its button, and the button gets no id.
     * The image row is 42dp tall here instead of 40dp.
     */
    private ViewGroup createErrorView(@DrawableRes int imgId, String msg, String btnMsg, final OnRetryListener callback) {
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setGravity(Gravity.CENTER_HORIZONTAL);
        rootView.setOrientation(LinearLayout.VERTICAL);

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(imgId);
        final LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(42));
        ivLp.topMargin = DisplayUtils.dp2px(30);
        rootView.addView(imageView, ivLp);

        TextView tvMsg = new TextView(getContext());
        tvMsg.setGravity(Gravity.CENTER_HORIZONTAL);
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvMsg.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
        tvMsg.setText(msg);
        LinearLayout.LayoutParams tvMsgLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvMsgLp.topMargin = DisplayUtils.dp2px(10);
        rootView.addView(tvMsg, tvMsgLp);

        TextView btnView = new TextView(getContext());
        btnView.setGravity(Gravity.CENTER);
        btnView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        btnView.setTextColor(Color.WHITE);
        btnView.setBackgroundResource(R.drawable.bg_fc6a70_corner_26_border_d74156);
        btnView.setText(btnMsg);
        if (callback != null) {
            btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onRetry();
                }
            });
        }
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(DisplayUtils.dp2px(80),
                DisplayUtils.dp2px(28));
        btnLp.topMargin = DisplayUtils.dp2px(20);
        rootView.addView(btnView, btnLp);

        return rootView;
    }

    private Context getContext() {
        return this.wrapperView.getContext();
    }

    /**
     * FrameLayout stacks its children, so a panel added after the wrapped view draws over it. The
     * container holds at most one panel at a time.
     */
    private static class StatefulView extends FrameLayout {
        private StatefulWidget mWidget;
        private View stateView;

        public StatefulView(StatefulWidget widget) {
            super(widget.getContext());
            this.mWidget = widget;

            // The container's own background fills any area the panel leaves uncovered.
            setBackgroundResource(R.color.color_f2f2f2);
        }

        StatefulWidget getWidget() {
            return mWidget;
        }

        /**
         * Removes any earlier panel before adding the new one, so repeated show calls never stack
         * panels. The new panel fills the container.
         */
        void showStateView(@NonNull View view) {
            if (stateView != null) {
                removeView(stateView);
            }
            stateView = view;

            ViewGroup.LayoutParams layoutParams =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(stateView, layoutParams);
        }

        /**
         * The stateView reference is kept after removal, and the next showStateView removes it
         * again before adding a new panel.
         */
        void showContentView() {
            if (stateView != null) {
                removeView(stateView);
            }
        }
    }
}
