/*
 * Shows a full-screen dialog that closes on outside touch, with either a caller's view or a
 * centered message in the middle and up to two buttons below. Callers go through Builder, which
 * only collects values. create() passes them to the private constructor, which inflates
 * dialog_common_ng, then applies the optional background, fills the content frame and sets up each
 * button, in that order. A button appears only when its text is non-empty. The cancel button
 * closes the dialog after its listener runs, while the confirm button only runs its listener.
 */
package com.evneren.gugu.modules.common_dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.BaseDialog;

public class CommentDialogNg extends BaseDialog {

    private CommentDialogNg(Context context,
                            String message, View contentView,
                            @DrawableRes int bgResId,
                            String positiveText, final DialogInterface.OnClickListener positiveListener,
                            String negativeText, final DialogInterface.OnClickListener negativeListener) {
        super(context);
        setFullScreen(true);
        setContentView(R.layout.dialog_common_ng);
        setCanceledOnTouchOutside(true);
        // -1 is the unset value from Builder.bgResId. Any other value makes the root transparent
        // and puts the drawable on the inner layout_parent instead.
        if (bgResId != -1) {
            findViewById(R.id.root_view).setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.layout_parent).setBackgroundResource(bgResId);
        }
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.contentView);
        // A supplied view wins over the message, which is then ignored. The custom view spans the
        // frame's width, takes its own height and is centered.
        if (contentView != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            frameLayout.addView(contentView, layoutParams);
        } else {
            // Fallback message view: it wraps its text and sits centered, with 25dp side margins
            // and 50dp top and bottom margins converted to pixels through ScreenUtil.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.leftMargin = ScreenUtil.dpToPx(25);
            layoutParams.topMargin = ScreenUtil.dpToPx(50);
            layoutParams.rightMargin = ScreenUtil.dpToPx(25);
            layoutParams.bottomMargin = ScreenUtil.dpToPx(50);
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            // Adds 10dp of extra spacing between lines with a multiplier of 1, so wrapped messages
            // keep their normal line height plus that gap.
            textView.setLineSpacing(ScreenUtil.dpToPx(10), 1);
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
            // Plain setTextSize uses scaled pixels, so this is 16sp and follows the user's font
            // scale.
            textView.setTextSize(16);
            textView.setText(message);
            frameLayout.addView(textView, layoutParams);
        }
        TextView confirmTextView = (TextView) findViewById(R.id.textViewConfirm);
        // TextUtils.isEmpty treats null and an empty string alike, so a button that was never
        // given text stays hidden.
        if (TextUtils.isEmpty(positiveText)) {
            confirmTextView.setVisibility(View.GONE);
        } else {
            confirmTextView.setVisibility(View.VISIBLE);
            confirmTextView.setText(positiveText);
            confirmTextView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (positiveListener != null) {
                        // Passes 0 as the which value and does not dismiss. A positive listener
                        // that should close the dialog has to call dismiss on the DialogInterface
                        // it receives.
                        positiveListener.onClick(CommentDialogNg.this, 0);
                    }
                }
            });
        }

        TextView textViewCancel = (TextView) findViewById(R.id.textViewCancel);
        if (TextUtils.isEmpty(negativeText)) {
            textViewCancel.setVisibility(View.GONE);
        } else {
            textViewCancel.setVisibility(View.VISIBLE);
            textViewCancel.setText(negativeText);
            textViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (negativeListener != null) {
                        negativeListener.onClick(CommentDialogNg.this, 0);
                    }
                    // Runs after the listener, and also when no listener was set, so the cancel
                    // button always closes the dialog.
                    dismiss();
                }
            });
        }
    }

    /**
     * Collects settings through fluent setters. Calling a setter again overwrites the earlier
     * value, and nothing is applied until create().
     */
    public static class Builder {
        private final Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private View contentView;
        @DrawableRes
        private int bgResId = -1;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setBackgroundResource(@DrawableRes int resId) {
            this.bgResId = resId;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(@StringRes int messageId) {
            // The string id is resolved right away through the builder's context, so the dialog
            // only ever sees the resulting text.
            return setMessage(context.getResources().getString(messageId));
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getResources().getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getResources().getString(textId), listener);
        }

        /**
         * Each call builds a new dialog from the current settings. If both setContentView and
         * setMessage were used, only the content view is shown.
         */
        public CommentDialogNg create() {
            return new CommentDialogNg(context,
                    message, contentView, bgResId,
                    positiveText, positiveListener, negativeText, negativeListener);
        }

        public void show() {
            // Builds and shows in one step without returning the instance. Callers that need to
            // dismiss it later call create() and show it themselves.
            create().show();
        }
    }
}
