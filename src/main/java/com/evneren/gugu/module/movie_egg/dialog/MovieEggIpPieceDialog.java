/*
 * Shows a full-screen dialog for one card, with its blurred image, level badge, name, the user's
 * piece count and a purchase button, plus a popup with a description below the count.
 * MovieEggDataSource.pieceData drives the count and the button's look: each emitted count is
 * checked against card.owned and card.piece. A tap on the button calls buyCard for the card, and
 * on success the shared Card is marked owned and the optional BuyCardCallback runs. dismiss stops
 * the piece subscription and closes the popup. Instances are made through Builder.
 */
package com.evneren.gugu.module.movie_egg.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie_egg.MovieEggDataSource;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class MovieEggIpPieceDialog extends BaseDialog {
    /**
     * Holds the pieceData subscription. It is disposed in dismiss and also bound to the dialog's
     * lifecycle.
     */
    private Disposable disposable;
    /**
     * Popup holding the description text, shown below the piece count. dismiss closes it so that
     * it does not stay up after the dialog.
     */
    private PopupWindow popupWindow;

    /**
     * The card is shared with the caller and changed here: a successful purchase sets its owned
     * field to 1. An empty desc keeps the popup's layout text, and cardCallback may be null.
     */
    private MovieEggIpPieceDialog(Context context, final Card card, String desc, final BuyCardCallback cardCallback) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_movie_egg_ip_piece);
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Both dimensions are MATCH_PARENT, so this dialog covers the whole screen. The draw
            // dialog, by contrast, only wraps its height.
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
        }

        RxView.clicks(findViewById(R.id.layout))
                .compose(this.<Object>bindToLifecycle())
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        dismiss();
                    }
                });

        View viewDesc = LayoutInflater.from(context).inflate(R.layout.popup_movie_egg_piece_desc, null);
        // The popup is 254 by 65 dp. A transparent background together with setOutsideTouchable
        // lets a tap outside the popup close it.
        popupWindow = new PopupWindow(viewDesc,
                DisplayUtils.dp2px(254), DisplayUtils.dp2px(65));
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        TextView tvDesc = (TextView) viewDesc.findViewById(R.id.tv_desc);
        if (!TextUtils.isEmpty(desc)) {
            tvDesc.setText(desc);
        }

        final TextView tvPiece = (TextView) findViewById(R.id.tv_piece);
        // Each throttled tap on the piece count shows the popup anchored just below it.
        RxView.clicks(tvPiece)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        popupWindow.showAsDropDown(tvPiece);
                    }
                });

        ImageView sdvCard = (ImageView) findViewById(R.id.sdv_card);

        GlideApp.with(getContext())
                .load(QiniuUtil.getBlurImageUrl(QiniuUtil.fixQiniuServerUrl(card.image), 180, 320))
                .placeholder(R.drawable.pic_500_726)
                .error(R.drawable.pic_500_726)
                .centerCrop()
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

        // One builder is reused across pieceData emissions and cleared before each use, so the
        // button text never accumulates.
        final HtmlStringBuilder builder = new HtmlStringBuilder();
        final TextView tvBtn = (TextView) findViewById(R.id.btn);
        // Each throttled tap calls buyCard(card.id). The tap is not checked against owned or the
        // piece count, since those only change the button's look. A failed purchase is logged and
        // replaced by an empty stream, so the click chain keeps running and the success consumer
        // is skipped. The outer error consumer only sees failures of the click stream itself.
        RxView.clicks(tvBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(this.<Object>bindToLifecycle())
                .flatMap(new Function<Object, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Object o) throws Exception {
                        return RepositoryProvider.providerMovieEgg()
                                .buyCard(card.id)
                                .doOnError(new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        LogUtils.e(throwable);
                                    }
                                })
                                .onErrorResumeNext(Observable.empty());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("ryy325");
                        // Marks the shared card as owned and notifies the caller. Only the
                        // pieceData subscriber redraws the button, so the owned label appears when
                        // pieceData next emits.
                        card.owned = 1;
                        if (cardCallback != null) {
                            cardCallback.onSuccess();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });


        // Each emitted piece count is shown in tvPiece and decides the button. Ownership takes
        // precedence over the count. Otherwise the count is compared with card.piece. For example,
        // with card.piece of 20, an emission of 30 gives the btn_1_7_1 background and the 碎片兑换
        // label ending in x20. An emission of 10 gives mask_1_7_1 and the 碎片不足 label, also ending
        // in x20.
        disposable = MovieEggDataSource.newInstance().pieceData()
                .compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        tvPiece.setText(StringUtil.formatNumByChannelReport(integer));
                        if (card.owned == 1) {
                            tvBtn.setBackgroundResource(R.drawable.mask_1_7_1);
                            tvBtn.setText("已拥有");
                        } else {
                            if (integer >= card.piece) {
                                tvBtn.setBackgroundResource(R.drawable.btn_1_7_1);
                                builder.clear();
                                builder.appendStr("碎片兑换")
                                        .appendSpace()
                                        .appendDrawable(R.drawable.pic_card_40)
                                        .appendSpace()
                                        .appendStr("x" + card.piece);
                                tvBtn.setText(builder.build());
                            } else {
                                tvBtn.setBackgroundResource(R.drawable.mask_1_7_1);
                                builder.clear();
                                builder.appendStr("碎片不足")
                                        .appendSpace()
                                        .appendDrawable(R.drawable.pic_card_40)
                                        .appendSpace()
                                        .appendStr("x" + card.piece);
                                tvBtn.setText(builder.build());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });

    }

    @Override
    public void dismiss() {
        // Overridden so that every close path, including a tap on the root layout, stops the piece
        // subscription and hides the popup before the dialog goes away.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.dismiss();
    }

    /**
     * Runs on the main thread after buyCard emits, once card.owned has been set to 1.
     */
    public interface BuyCardCallback {
        void onSuccess();
    }

    /**
     * Holds the constructor arguments. create returns a dialog that is not yet shown. build
     * creates a dialog and shows it without returning it.
     */
    public static class Builder {
        private Context context;
        private Card card;
        private String desc;
        private BuyCardCallback cardCallback;

        public Builder(Context context, Card card, String desc, BuyCardCallback cardCallback) {
            this.context = context;
            this.card = card;
            this.desc = desc;
            this.cardCallback = cardCallback;
        }

        public MovieEggIpPieceDialog create() {
            return new MovieEggIpPieceDialog(context, card, desc, cardCallback);
        }

        public void build() {
            MovieEggIpPieceDialog dialog = new MovieEggIpPieceDialog(context, card, desc, cardCallback);
            dialog.show();
        }
    }
}
