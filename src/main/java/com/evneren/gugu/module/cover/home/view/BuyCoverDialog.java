/*
 * Shows a confirmation dialog for one cover template: its image, title, author and the user's
 * balance, with one commit button that either buys or uses the cover. The constructor only stores
 * data, and onCreate builds the view through initView, which reads the template's price type and
 * bought flag to pick the button text and currency styling. Callers push later changes back in
 * through setHasBuy, setDiamondCount and setGoldCount, all of which touch views and so need
 * onCreate to have run first. Clicks are reported through OnDialogActionListener.
 */
package com.evneren.gugu.module.cover.home.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.FrescoUtils;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.cover.CoverTemplate;
import com.evneren.lib.core.app.ResourcesUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class BuyCoverDialog extends BaseDialog {
    /**
     * The caller's template object itself; setHasBuy writes into it, so the caller's instance sees
     * the change too.
     */
    private CoverTemplate mDialogData;
    private OnDialogActionListener mListener;

    /**
     * Assigned only in initView, so it stays null until onCreate has run.
     */
    private TextView tvRemainCount;
    private int diamondCount;
    private int goldCount;

    public interface OnDialogActionListener {
        void onBuyCover(CoverTemplate data);
        void onUseCover(CoverTemplate data);
        void onAddDiamond();
    }

    public BuyCoverDialog(Context context, CoverTemplate data, int diamondCount, int goldCount) {
        super(context);
        this.mDialogData = data;
        this.diamondCount = diamondCount;
        this.goldCount =goldCount;
    }

    public void setOnDialogActionListener(OnDialogActionListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy_cover);
        initView();
    }

    /**
     * Rebuilds the whole view so shouldBuy is recomputed; for example, after a purchase
     * setHasBuy(true) switches the button from the price to the "use" text.
     */
    public void setHasBuy(boolean isBuy) {
        mDialogData.hasBuy = isBuy ? 1 : 0;
        initView();
    }

    /**
     * Always stores the count, but shows it only when the cover is priced in diamonds, since the
     * same text view holds whichever balance matches the price type.
     */
    public void setDiamondCount(int count) {
        diamondCount = count;
        if (mDialogData.priceType == 1) {
            tvRemainCount.setText(String.valueOf(count));
        }
    }

    /**
     * Same as setDiamondCount, but for gold, which is shown when priceType is 2.
     */
    public void setGoldCount(int count) {
        goldCount = count;
        if (mDialogData.priceType == 2) {
            tvRemainCount.setText(String.valueOf(count));
        }
    }

    private void initView() {

        tvRemainCount = (TextView) findViewById(R.id.tv_diamond_count);
        // With priceType 1 the diamond balance is shown; any other type, including free covers,
        // shows the gold balance.
        tvRemainCount.setText(String.valueOf(mDialogData.priceType == 1 ?  diamondCount:goldCount));

        ((TextView) findViewById(R.id.tv_cover_name)).setText(mDialogData.title);

        SimpleDraweeView sdvCover = (SimpleDraweeView) findViewById(R.id.sdv_cover);
        String coverUrl = QiniuUtil.fixQiniuServerUrl(mDialogData.imgUrl);
        FrescoUtils.loadWithDefaultRatio(sdvCover, coverUrl);

        ((TextView) findViewById(R.id.tv_author_name)).setText(ResourcesUtils.getString(R.string.cover_home_author, mDialogData.authorInfo == null ? "" : mDialogData.authorInfo.nickname));

        // A paid cover that has not been bought yet must be bought before use
        final boolean shouldBuy = mDialogData.priceType != 0 && mDialogData.hasBuy != 1;
        TextView tvCommit = (TextView) findViewById(R.id.btn_commit);
        ImageView ivDiamond = (ImageView) findViewById(R.id.iv_diamond);
        RelativeLayout rlMoney = (RelativeLayout) findViewById(R.id.rl_money);
        ImageView ivPriceType = (ImageView) findViewById(R.id.iv_price_type);
        ImageView btnAddDiamond = (ImageView) findViewById(R.id.iv_add_diamond);
        // For example, priceType 1 with hasBuy 0 shows the diamond styling and the price on the
        // button, while priceType 0 shows "use". An unbought cover with a type other than 1 or 2
        // matches neither branch and keeps the layout's defaults.
        if (shouldBuy) {
            if(mDialogData.priceType == 1) {
                rlMoney.setVisibility(View.VISIBLE);
                ivPriceType.setImageResource(R.drawable.icon_diamond_24);
                rlMoney.setBackgroundResource(R.drawable.bg_85cbfc_corner_100_border_1);
                ivDiamond.setVisibility(View.VISIBLE);
                ivDiamond.setImageResource(R.drawable.icon_diamond_30);
                tvCommit.setText(String.valueOf(mDialogData.price));
                btnAddDiamond.setImageResource(R.drawable.btn_shop_diamond_add);
            } else if(mDialogData.priceType == 2) {
                rlMoney.setVisibility(View.VISIBLE);
                ivPriceType.setImageResource(R.drawable.icon_coin_24);
                rlMoney.setBackgroundResource(R.drawable.bg_fef9f9_corner_22_border_ffa801);
                ivDiamond.setVisibility(View.VISIBLE);
                ivDiamond.setImageResource(R.drawable.icon_coin_30);
                tvCommit.setText(String.valueOf(mDialogData.price));
                btnAddDiamond.setImageResource(R.drawable.btn_shop_gold_add);
            }
        } else {
            rlMoney.setVisibility(View.GONE);
            ivDiamond.setVisibility(View.GONE);
            tvCommit.setText(ResourcesUtils.getString(R.string.cover_home_use));
        }

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // throttleFirst passes only the first click in each one-second window, so two taps 300 ms
        // apart give one callback. The subscription is bound to the dialog's lifecycle through
        // BaseDialog.
        RxView.clicks(findViewById(R.id.ll_commit))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(BuyCoverDialog.this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // shouldBuy is the value captured when initView last ran. Buying leaves
                        // the dialog open; using it dismisses the dialog, but only when a listener
                        // is set.
                        if (shouldBuy) {
                            if (mListener != null) {
                                mListener.onBuyCover(mDialogData);
                            }
                        } else {
                            if (mListener != null) {
                                mListener.onUseCover(mDialogData);
                                dismiss();
                            }
                        }
                    }
                });

        // The add button's icon follows the price type, but it always reports onAddDiamond, even
        // for gold.
        RxView.clicks(btnAddDiamond)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(BuyCoverDialog.this.<Object>bindToLifecycle())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        if (mListener != null) {
                            mListener.onAddDiamond();
                        }
                    }
                });
    }
}
