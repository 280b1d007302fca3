/*
 * Wraps an already inflated view as an in-layout dialog rather than a window. The constructor
 * looks up a background, a title text and two buttons once, and the setters fill them. show,
 * dismiss and isShow all act only on the root view's visibility. Callers set content and buttons
 * first, then call show.
 */
package com.evneren.gugu.module.cooperation.card.info;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;

public class NoCardDialog {
    private final View rootView;
    private View background;
    private TextView content;
    private TextView btnCancel;
    private TextView btnConfirm;

    /**
     * The view must already contain all four ids; findViewById returns null for a missing one, and
     * the setter that later uses it will throw.
     */
    public NoCardDialog(View view) {
        this.rootView = view;
        background = rootView.findViewById(R.id.no_card_view);
        content = (TextView) rootView.findViewById(R.id.textViewTitle);
        btnCancel = (TextView) rootView.findViewById(R.id.textViewCancel);
        btnConfirm = (TextView) rootView.findViewById(R.id.textViewConfirm);
    }

    /**
     * An empty or null string hides the confirm button and leaves its old text and listener
     * untouched. Otherwise the text is set, the button is made visible, and the given listener
     * (possibly null) replaces the previous one.
     */
    public void setConfirmBtn(@NonNull String string, @Nullable View.OnClickListener listener) {
        if (TextUtils.isEmpty(string)) {
            btnConfirm.setVisibility(View.GONE);
        } else {
            btnConfirm.setText(string);
            btnConfirm.setVisibility(View.VISIBLE);
            btnConfirm.setOnClickListener(listener);
        }
    }

    /**
     * Same rule as setConfirmBtn, applied to the cancel button.
     */
    public void setCancelBtn(@NonNull String string, @Nullable View.OnClickListener listener) {
        if (TextUtils.isEmpty(string)) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setText(string);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(listener);
        }
    }

    public void setContentText(String contentText) {
        content.setText(contentText);
    }

    /**
     * Attaches to the no_card_view background found in the constructor; passing null removes the
     * previous listener.
     */
    public void setOnOutsideClickListener(@Nullable View.OnClickListener listener) {
        background.setOnClickListener(listener);
    }

    public void dismiss() {
        rootView.setVisibility(View.GONE);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * True only for VISIBLE; INVISIBLE counts as not shown, just like GONE.
     */
    public boolean isShow() {
        return rootView.getVisibility() == View.VISIBLE;
    }
}
