/*
 * Shows a full-width dialog for one Card: its blurred image, level badge and name. Tapping the
 * root layout closes the dialog. Tapping btn records an analytics event and opens MovieEggActivity
 * for the given pool id, leaving the dialog open. Both click subscriptions are bound to the
 * dialog's lifecycle, and instances are created only through Builder.
 */
package com.evneren.gugu.module.movie_egg.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.module.movie_egg.MovieEggActivity;
import com.evneren.lib.app.ContextProxy;

import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class MovieEggIpDrawDialog extends BaseDialog {

    /**
     * Private, so instances come only from Builder. The no-title feature is requested before
     * setContentView because Android rejects feature requests once content has been set.
     */
    private MovieEggIpDrawDialog(Context context, Card card, final String poolId) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_movie_egg_ip_draw);
        if (window != null) {
            // Removing the decor padding and setting the width to MATCH_PARENT lets the dialog
            // span the full screen width, while its height follows the content.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }

        // Any tap on the root layout closes the dialog, and throttling keeps a burst of taps to a
        // single dismiss.
        RxView.clicks(findViewById(R.id.layout))
                .compose(this.<Object>bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                    }
                });

        ImageView sdvCard = (ImageView) findViewById(R.id.sdv_card);

        // The card URL is passed through fixQiniuServerUrl and then getBlurImageUrl with 180 and
        // 320, then centre-cropped. pic_500_726 is shown while loading and on failure.
        GlideApp.with(getContext())
                .load(QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(card.image), 180, 320))
                .centerCrop()
                .placeholder(R.drawable.pic_500_726)
                .error(R.drawable.pic_500_726)
                .dontAnimate()
                .into(sdvCard);

        View round = findViewById(R.id.round);
        ImageView level = (ImageView) findViewById(R.id.level);
        // Levels 1 to 5 each set a badge icon and a matching border drawable. Other values leave
        // both views as the layout defines them.
        switch (card.level) {
            case 1:
                level.setImageResource(R.drawable.icon_n);
                round.setBackgroundResource(R.drawable.bg_tran_border_a4a4a4_1);
                break;
            case 2:
                level.setImageResource(R.drawable.icon_r);
                round.setBackgroundResource(R.drawable.bg_tran_border_23d248_1);
                break;
            case 3:
                level.setImageResource(R.drawable.icon_sr);
                round.setBackgroundResource(R.drawable.bg_tran_border_02aef5_1);
                break;
            case 4:
                level.setImageResource(R.drawable.icon_ssr);
                round.setBackgroundResource(R.drawable.bg_tran_border_f9b927_1);
                break;
            case 5:
                level.setImageResource(R.drawable.icon_sp);
                round.setBackgroundResource(R.drawable.bg_tran_border_e41ef5_1);
                break;
        }

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(card.name);

        // Records the ryy326 event and opens MovieEggActivity for poolId through a ContextProxy
        // around the dialog's context.
        RxView.clicks(findViewById(R.id.btn))
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("ryy326");
                        MovieEggActivity.openById(new ContextProxy(getContext()), poolId);
                    }
                });
    }

    /**
     * Holds the constructor arguments. create returns a dialog that is not yet shown. build
     * creates a dialog and shows it without returning it.
     */
    public static class Builder {
        private Context context;
        private Card card;
        private String poolId;

        public Builder(Context context, Card card, String poolId) {
            this.context = context;
            this.card = card;
            this.poolId = poolId;
        }

        public MovieEggIpDrawDialog create() {
            return new MovieEggIpDrawDialog(context, card, poolId);
        }

        public void build() {
            MovieEggIpDrawDialog dialog = new MovieEggIpDrawDialog(context, card, poolId);
            dialog.show();
        }
    }
}
