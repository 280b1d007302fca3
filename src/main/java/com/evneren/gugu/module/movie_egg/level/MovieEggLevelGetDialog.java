/*
 * Shows a full-width, untitled dialog announcing a claimed level prize, with the quantity as x
 * followed by num and a background picture chosen by prize type. Any tap on the root layout
 * dismisses it; taps are throttled to one per second, and the subscription is tied to the dialog's
 * lifecycle binding. The nested Builder holds the context, type and num, and either returns a new
 * dialog or creates and shows one.
 */
package com.evneren.gugu.module.movie_egg.level;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;

import java.util.concurrent.TimeUnit;

public class MovieEggLevelGetDialog extends BaseDialog {

    private MovieEggLevelGetDialog(Context context, int type, int num) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // The no-title feature is requested before setContentView, because Android rejects
            // feature requests once content has been added.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_movie_egg_level_get);
        if (window != null) {
            // Zero decor padding and a MATCH_PARENT width let the layout span the full screen
            // width, while the height wraps the content.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        TextView numTv = (TextView) findViewById(R.id.tv_num);
        numTv.setText("x" + num);
        SimpleDraweeView bg = (SimpleDraweeView) findViewById(R.id.bg);
        // Types 2, 4 and 6 each have their own background, and 1, 3, 5 and 7 share one. Any other
        // type leaves bg unset.
        switch (type) {
            case 1:
            case 3:
            case 5:
            case 7:

                bg.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_1_6_3));
                break;
            case 2:
                bg.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_nddr_));
                break;
            case 6:
                bg.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_ndwz_));
                break;
            case 4:
                bg.setImageURI(UriUtil.getUriForResourceId(R.drawable.pic_ndzj_));
                break;
        }
        RxView.clicks(findViewById(R.id.layout))
                .compose(bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(ok -> {
                    dismiss();
                });
    }

    public static class Builder {

        private Context context;
        private int num;
        private int type;

        public Builder(Context context, int type, int num) {
            this.context = context;
            this.type = type;
            this.num = num;
        }

        public MovieEggLevelGetDialog create() {
            return new MovieEggLevelGetDialog(context, type, num);
        }

        /**
         * Creates a dialog and shows it immediately, whereas create() returns one without showing
         * it.
         */
        public void build() {
            MovieEggLevelGetDialog dialog = new MovieEggLevelGetDialog(context, type, num);
            dialog.show();
        }
    }
}
