/*
 * Builds a welcome screen from a shared layout that has a status-bar inset frame, a title bar and
 * an empty content container. After inflation it fills the title bar from the provide* hooks,
 * which subclasses may override, and then adds the subclass's own content view into the container.
 * A hook that returns 0 turns its part off: no title, no back icon, no action label, or no extra
 * styling for the label. Back and action taps go to the abstract onBackClick and onActionClick
 * callbacks.
 */
package com.evneren.gugu.modules.welcome;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.widget.StatusInsertFrameLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.lib.core.app.AppUtils;

public abstract class AbsWelcomeFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The shared layout must contain the insertFrameLayout, title_bar and welcome_container
        // ids, because onViewCreated casts them without null checks.
        return inflater.inflate(R.layout.fragment_abs_welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StatusInsertFrameLayout insertFrameLayout = (StatusInsertFrameLayout) view.findViewById(R.id.insertFrameLayout);
        // The status inset uses the same color resource as the title bar, so both areas match. The
        // color is resolved through the application context, not the fragment's context.
        insertFrameLayout.setStatueColor(ContextCompat.getColor(AppUtils.getApplication(), provideTitleBarColor()));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The light-status-bar flag is OR-ed into the current flags so that other
                // visibility flags on the view are kept.
                int option = view.getSystemUiVisibility();
                option = option | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                view.setSystemUiVisibility(option);
            }
        }

        TextActionTitleBarView titleBarView = (TextActionTitleBarView) view.findViewById(R.id.title_bar);
        // provideTitleBarColor returns a color resource id, and it is used directly as the
        // background resource here.
        titleBarView.setBackgroundResource(provideTitleBarColor());
        // Each hook is called again to get its value, so hooks should return the same result on
        // every call.
        if (provideTitle() != 0) {
            titleBarView.setTitle(provideTitle());
        }
        // The back icon shows by default. An override that returns 0 hides it, and then no back
        // listener is installed.
        if (provideBackResource() != 0) {
            titleBarView.showBackIcon(true);
            titleBarView.setBackIconResource(provideBackResource());
            titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick();
                }
            });
        } else {
            titleBarView.showBackIcon(false);
        }
        // When the action text is 0, the drawable, color and padding hooks below are never
        // consulted and no action listener is attached.
        if (provideActionText() != 0) {
            titleBarView.setActionLabel(provideActionText());

            if (provideActionRightDrawable() != 0) {
                // The drawable goes in the third of the four slots with zeros elsewhere, which
                // matches the right-side hook.
                titleBarView.addActionLabelDrawable(0, 0, provideActionRightDrawable(), 0);
            }
            // The default is black, so a subclass must return 0 to keep the widget's own label
            // color.
            if (provideActionTextColor() != 0) {
                titleBarView.setActionLabelColor(provideActionTextColor());
            }
            if (provideActionDrawablePadding() != 0) {
                titleBarView.setActionLabelDrawablePadding(provideActionDrawablePadding());
            }

            titleBarView.setOnActionClickListener(new TextActionTitleBarView.OnActionClickListener() {
                @Override
                public void onClick(View view) {
                    onActionClick();
                }
            });
        }

        FrameLayout container = (FrameLayout) view.findViewById(R.id.welcome_container);
        // The returned view is added with addView, so providerContentView must not attach it
        // itself; addView throws when a view already has a parent.
        container.addView(providerContentView(LayoutInflater.from(view.getContext()), container, savedInstanceState));
    }

    @ColorRes
    protected int provideTitleBarColor() {
        return R.color.white;
    }

    /**
     * This is called only when provideBackResource is non-zero, because otherwise no back listener
     * exists.
     */
    protected abstract void onBackClick();

    @DrawableRes
    protected int provideBackResource() {
        return R.drawable.icon_back_dark;
    }


    @StringRes
    protected abstract int provideTitle();

    @StringRes
    protected abstract int provideActionText();

    @DrawableRes
    protected int provideActionRightDrawable() {
        return 0;
    }

    @ColorRes
    protected int provideActionTextColor() {
        return R.color.black;
    }

    /**
     * 0 means the padding is left untouched; any other value is passed unchanged to
     * setActionLabelDrawablePadding.
     */
    protected int provideActionDrawablePadding() {
        return 0;
    }

    /**
     * This is called only when provideActionText is non-zero.
     */
    protected abstract void onActionClick();

    /**
     * This is called once per onViewCreated with the welcome_container FrameLayout as the parent.
     */
    @NonNull
    protected abstract View providerContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState);
}
