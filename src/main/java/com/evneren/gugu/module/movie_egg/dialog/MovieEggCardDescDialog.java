/*
 * Shows a card pool's description in a full-width dialog created through Builder. The constructor
 * drops the title, inflates the layout, widens the window and fills in the text. The close button
 * or a tap outside dismisses it.
 */
package com.evneren.gugu.module.movie_egg.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

/**
 * Shows the description of a card pool, created through Builder. Tapping the close button or
 * outside the dialog closes it.
 */
public class MovieEggCardDescDialog extends BaseDialog {

    private MovieEggCardDescDialog(Context context, String desc) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // The title feature must be requested before setContentView on the next lines, or
            // Android throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_movie_egg_card_desc);
        if (window != null) {
            // Removing the decor padding and using MATCH_PARENT width makes the dialog span the
            // screen; its height follows the content.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        setCanceledOnTouchOutside(true);
        TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
        // A null or empty description shows as empty text.
        tvDesc.setText(TextUtils.isEmpty(desc) ? "" : desc);
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
    }

    public static class Builder {
        private final Context context;
        private String desc;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        /**
         * Creates and shows the dialog at once.
         */
        public void build() {
            // Each call makes and shows a new dialog; no handle is returned, so only the dialog's
            // own controls can close it.
            new MovieEggCardDescDialog(context, desc).show();
        }
    }
}
