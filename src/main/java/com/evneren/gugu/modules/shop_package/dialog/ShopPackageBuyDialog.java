/*
 * Shows a purchase confirmation dialog built from a shared layout, with a widget showing the
 * user's current gem or coin balance, taken from the wallet when the dialog is built. There are
 * two entry points. show is a plain confirm/cancel dialog. showAgreement adds an agreement
 * checkbox and a link, and confirm only goes through once the box is selected. Both do nothing
 * when currencyType is null. In both, the dialog is created before the wealth widget is wired,
 * because the widget's listener needs the dialog instance to dismiss it.
 */
package com.evneren.gugu.modules.shop_package.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.clothing.GiftAgreementInfo;
import com.evneren.gugu.data.model.menu.CurrencyType;
import com.evneren.gugu.modules.common_dialog.CommentDialogNg;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.shop_package.item.ShopPackageWealthItem;
import com.evneren.gugu.modules.shop_package.val.ShopPackageWealthVal;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.dialog.GiftAgreementInfoDialog;
import com.evneren.lib.core.common.HtmlStringBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public final class ShopPackageBuyDialog {
    /**
     * Only static entry points exist, so instances are blocked.
     */
    private ShopPackageBuyDialog() {
    }

    public static void show(Context context, HtmlStringBuilder msg, String cancelText, String confirmText, CurrencyType currencyType, CommonDialog.ICommonDialogCallback iCommonDialogCallback) {
        // With no currency nothing is shown and the callback is never invoked.
        if (currencyType == null) {
            return;
        }

        View content = View.inflate(context, R.layout.shop_package_buy_dialog, null);

        CommentDialogNg dialog = new CommentDialogNg.Builder(context)
                .setContentView(content)
                .setPositiveButton(confirmText, (dialog12, which) -> {
                    // The callback is optional, so a null callback makes confirm a plain close.
                    if (iCommonDialogCallback != null) {
                        iCommonDialogCallback.onClickConfirm();
                    }
                    dialog12.dismiss();
                })
                .setNegativeButton(cancelText, ((dialog1, which) -> dialog1.dismiss())).create();

        TextView tvDialogMsg = (TextView) content.findViewById(R.id.tv_message);
        // Bold is applied to the message only in this variant; showAgreement leaves the message
        // weight alone.
        tvDialogMsg.getPaint().setFakeBoldText(true);
        tvDialogMsg.setText(msg.build());
        TextView tvAgreement = (TextView) content.findViewById(R.id.tv_agreement);
        // The layout is shared with showAgreement, so the agreement text must be hidden here.
        tvAgreement.setVisibility(View.GONE);

        ShopPackageWealthVal wealthVal = new ShopPackageWealthVal();
        wealthVal.type = currencyType.code;
        String gemNum = StringUtil.format9999Plus(Wallet.get().getGems());
        String coinNum = StringUtil.format9999Plus(Wallet.get().getCoins());
        // Any currency other than Gems falls back to the coin balance, so for Gems the widget
        // shows the formatted gem count and for every other type the coin count.
        wealthVal.num = (currencyType == CurrencyType.Gems) ? gemNum : coinNum;

        ShopPackageWealthItem wealthItem = content.findViewById(R.id.wealth_widget);
        wealthItem.setData(wealthVal);
        // Tapping the balance widget closes the dialog without calling the confirm callback.
        wealthItem.setListener(dialog::dismiss);

        dialog.show();

    }


    public static void showAgreement(Context context,
                                     HtmlStringBuilder msg,
                                     String cancelText,
                                     String confirmText,
                                     CurrencyType currencyType,
                                     int buyQuantity,
                                     int buyUnit,
                                     @NonNull GiftAgreementInfo agreementInfo,
                                     CommonDialog.ICommonDialogCallback iCommonDialogCallback) {
        if (currencyType == null) {
            return;
        }

        View content = View.inflate(context, R.layout.shop_package_buy_dialog, null);

        TextView tvDialogMsg = (TextView) content.findViewById(R.id.tv_message);
        tvDialogMsg.setText(msg.build());

        ViewGroup agreementLayout = (ViewGroup) content.findViewById(R.id.layout_agreement);
        // The agreement row is made visible here; the plain variant leaves its visibility to the
        // layout.
        agreementLayout.setVisibility(View.VISIBLE);

        TextView tvTips = (TextView) content.findViewById(R.id.tv_tips);
        // The reminder tip starts hidden and is only shown by a confirm press while the box is
        // unchecked.
        tvTips.setVisibility(View.GONE);
        View ivAgreementIcon = content.findViewById(R.id.iv_agreement_icon);
        ivAgreementIcon.setOnClickListener(v -> {
            // Tapping toggles the checkbox; checking it hides any visible tip, while unchecking
            // leaves the tip as it is.
            ivAgreementIcon.setSelected(!ivAgreementIcon.isSelected());
            if (ivAgreementIcon.isSelected()) {
                tvTips.setVisibility(View.GONE);
            }
        });
        TextView tvAgreement = (TextView) content.findViewById(R.id.tv_agreement);
        tvAgreement.setText("《" + agreementInfo.title + "》");
        // OR-ing the underline flag keeps the paint's existing flags instead of replacing them.
        tvAgreement.getPaint().setFlags(tvAgreement.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The detail dialog receives the quantity and unit; agreeing there ticks the checkbox and
        // hides the tip, as a manual tick would.
        tvAgreement.setOnClickListener(v -> new GiftAgreementInfoDialog(context)
                .bindData(agreementInfo, buyQuantity, buyUnit)
                .bindOnClickAgreeListener(dialog -> {
                    ivAgreementIcon.setSelected(true);
                    tvTips.setVisibility(View.GONE);
                    dialog.dismiss();
                })
                .show());

        CommentDialogNg dialog = new CommentDialogNg.Builder(context)
                .setContentView(content)
                .setBackgroundResource(R.drawable.gugu_transparent)
                .setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
                    // Stored on the listener object so the pending hide timer survives between
                    // confirm presses.
                    Disposable timerDisposable;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!ivAgreementIcon.isSelected()) {
                            // Disposing the earlier timer makes each press restart the 3-second
                            // window, so presses at 0 s and 2 s hide the tip at 5 s rather than 3
                            // s.
                            if (timerDisposable != null && !timerDisposable.isDisposed()) {
                                timerDisposable.dispose();
                            }
                            timerDisposable = Observable.timer(3, TimeUnit.SECONDS)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(aLong -> {
                                        tvTips.setVisibility(View.GONE);
                                    });
                            // The early return keeps the dialog open and skips the callback until
                            // the box is checked.
                            tvTips.setVisibility(View.VISIBLE);
                            return;
                        }
                        if (iCommonDialogCallback != null) {
                            iCommonDialogCallback.onClickConfirm();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(cancelText, (dialog1, which) -> dialog1.dismiss())
                .create();


        ShopPackageWealthVal wealthVal = new ShopPackageWealthVal();
        wealthVal.type = currencyType.code;
        String gemNum = StringUtil.format9999Plus(Wallet.get().getGems());
        String coinNum = StringUtil.format9999Plus(Wallet.get().getCoins());
        // Same balance choice as in show: gem count for Gems, coin count otherwise.
        wealthVal.num = (currencyType == CurrencyType.Gems) ? gemNum : coinNum;

        ShopPackageWealthItem wealthItem = content.findViewById(R.id.wealth_widget);
        wealthItem.setData(wealthVal);
        wealthItem.setListener(dialog::dismiss);

        dialog.show();

    }

}
