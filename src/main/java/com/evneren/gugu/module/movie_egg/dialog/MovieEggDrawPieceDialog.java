/*
 * Tells the user how many pieces a duplicate card was broken into, in a full-width dialog created
 * through Builder. The constructor drops the title, inflates the layout and widens the window to
 * the screen. It writes the count after a fixed phrase and a card icon. It then subscribes to taps
 * on the root layout to dismiss. The count is passed as a string and is not parsed.
 */
package com.evneren.gugu.module.movie_egg.dialog;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.concurrent.TimeUnit;

/**
 * Shown after a single draw of a card the user already owns: the card is turned into pieces, and
 * the dialog shows how many. Tapping anywhere closes it.
 */
public class MovieEggDrawPieceDialog extends BaseDialog {

    private MovieEggDrawPieceDialog(Context context, String num) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // The title feature has to be requested before setContentView, which comes next.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_movie_egg_draw_piece);
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        setCanceledOnTouchOutside(true);

        // The text reads as the fixed phrase, a space, the card icon, a space and then "x" plus
        // num; for example, num "5" ends with "x5". A num that was never set appears as "xnull",
        // because Java string concatenation writes null that way.
        TextView tvNum = (TextView) findViewById(R.id.tv_num);
        tvNum.setText(new HtmlStringBuilder()
                .appendStr("已拥有，自动分解为碎片")
                .appendSpace()
                .appendDrawable(R.drawable.pic_card_40)
                .appendSpace()
                .appendStr("x" + num)
                .build());

        // bindToLifecycle ends the subscription with the dialog's lifecycle. throttleFirst keeps
        // only the first tap in each one-second window, so a burst of taps calls dismiss once.
        RxView.clicks(findViewById(R.id.layout))
                .compose(this.<Object>bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(o -> dismiss());
    }

    public static class Builder {
        private final Context context;
        private String num;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setNum(String num) {
            this.num = num;
            return this;
        }

        /**
         * Creates and shows the dialog at once.
         */
        public void build() {
            new MovieEggDrawPieceDialog(context, num).show();
        }
    }
}
