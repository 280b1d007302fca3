/*
 * Shows a suit's price, preview image, included items and the user's coin balance in a dialog, and
 * lets the user buy or use the suit. The constructor wires the views and click handlers, then
 * calls update, which fetches the price package from the menu repository, stores it in
 * suitPackagePriceInfo and fills the buy button, preview and item list. The buy handler reads that
 * stored package and the suit's hasBuy flag. If the suit is owned it goes to the listener;
 * otherwise the handler checks coins and calls the purchase endpoint, marking the suit and its
 * items bought on success. A live coin stream keeps the balance label current, and dismissing
 * reports onBuySuccess when the suit is owned.
 */
package com.evneren.gugu.modules.creation.menu.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.menu.SuitInfo;
import com.evneren.gugu.data.model.menu.SuitPackagePriceInfo;
import com.evneren.gugu.data.model.menu.SuitPriceInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.creation.menu.adapters.ClothingGroupAdapter;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class ClothingSuitDialog extends BaseDialog {

    private ViewGroup layoutContent;
    private TextView tvBalance;
    private TextView tvBuy;
    private ImageView ivClose;
    private SimpleDraweeView sdvPreview;
    private RecyclerView rvContent;

    /**
     * Filled by update and refilled after a successful purchase.
     */
    private ClothingGroupAdapter clothingGroupAdapter;
    private SuitInfo suitInfo;
    /**
     * Set only by update's success callback; the buy handler reads cost.coins and wealth.coins
     * from it.
     */
    private SuitPackagePriceInfo suitPackagePriceInfo;
    private OnClothingSuitListener onClothingSuitListener;


    public ClothingSuitDialog(final Context context, SuitInfo suitInfo, OnClothingSuitListener onClothingSuitListener) {
        super(context);
        setContentView(R.layout.dialog_menu_clothing_group);
        // Width is the screen width minus 30dp, for example 1080px at density 3 gives 1080 - 90 =
        // 990px; height wraps the content.
        setWidthAndHeight(DisplayUtils.getWidthPixels() - DisplayUtils.dp2px(30), ViewGroup.LayoutParams.WRAP_CONTENT);
        this.suitInfo = suitInfo;
        this.onClothingSuitListener = onClothingSuitListener;
        layoutContent = findViewById(R.id.layout_content);
        tvBalance = findViewById(R.id.tv_balance);
        tvBuy = findViewById(R.id.tv_buy);
        ivClose = findViewById(R.id.iv_close);
        sdvPreview = findViewById(R.id.sdv_preview);


        // The constructor's context is cast to Activity here and in the low-balance prompt, so the
        // dialog must be built with an Activity.
        findViewById(R.id.layout_balance).setOnClickListener(view -> {
            WealthRechargeActivity.open(new ContextProxy((Activity) context), 3002, 1);
        });
        tvBuy.setOnClickListener(view -> {
            // hasBuy == 1 means the suit is owned, so the button closes the dialog and hands the
            // suit to onSelectResource; the dismiss listener then also reports onBuySuccess.
            if (this.suitInfo.hasBuy == 1) {
                dismiss();
                if (this.onClothingSuitListener != null) {
                    this.onClothingSuitListener.onSelectResource(this.suitInfo);
                }
                return;
            }
            // Compares against the wealth snapshot in the fetched package, not the live balance
            // label; for example cost 50 with wealth 30 shows the recharge prompt and stops
            // without buying.
            if (this.suitPackagePriceInfo.cost.coins > this.suitPackagePriceInfo.wealth.coins) {
                CommonDialog.setView(getContext(), "金币余额不足！", "去充值", "取消", ()
                        -> WealthRechargeActivity.open(new ContextProxy((Activity) context), 3002, 1));
                return;
            }

            // Purchase is bound to the dialog's lifecycle and observed on the main thread because
            // the success path updates views.
            RepositoryProvider.providerMenuRepository().buySpdiySuit(this.suitInfo.id).compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(wealth -> {
                        ToastUtils.show("购买成功");
                        // Setting hasBuy makes the next tap take the use path and makes dismissal
                        // report onBuySuccess.
                        this.suitInfo.hasBuy = 1;
                        tvBuy.setText("使用");
                        // Every item in the fetched list gets isBuy = 1 and is fed back to the
                        // adapter; this is skipped when the list is empty.
                        if (clothingGroupAdapter != null && !CollectionUtils.isEmpty(suitPackagePriceInfo.list)) {
                            for (SuitPriceInfo info : suitPackagePriceInfo.list) {
                                info.isBuy = 1;
                            }
                            clothingGroupAdapter.setData(suitPackagePriceInfo.list);
                            clothingGroupAdapter.notifyDataSetChanged();
                        }
                    }, throwable -> {
                        // On failure hasBuy stays unchanged, so the user can tap buy again.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        });
        ivClose.setOnClickListener(view -> dismiss());

        rvContent = findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        clothingGroupAdapter = new ClothingGroupAdapter(context);
        rvContent.setAdapter(clothingGroupAdapter);
        // Fires on every dismissal, including the close button, but only reports when the suit is
        // owned.
        setOnDismissListener(dialogInterface -> {
            if (ClothingSuitDialog.this.onClothingSuitListener != null &&
                    ClothingSuitDialog.this.suitInfo.hasBuy == 1) {
                ClothingSuitDialog.this.onClothingSuitListener.onBuySuccess();
            }
        });
        // First load of the price package for the suit given to the constructor.
        update();
        Wallet.get().subjectCoins()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // Each emitted coin count is rendered as the coin icon, a space and the
                    // number.
                    tvBalance.setText(new HtmlStringBuilder()
                            .appendDrawable(R.drawable.icon_coin_30)
                            .appendSpace().appendInt(integer).build());
                });
    }

    /**
     * Replaces the suit and listener, then refetches, so the same dialog can show a different
     * suit.
     */
    public void setSuitInfo(SuitInfo suitInfo, OnClothingSuitListener onClothingSuitListener) {
        this.suitInfo = suitInfo;
        this.onClothingSuitListener = onClothingSuitListener;
        update();
    }

    public void update() {
        // Loading state is shown on layoutContent at subscription, and the request is bound to
        // that view's lifecycle.
        RepositoryProvider.providerMenuRepository().getSpdiySuitPriceInfo(suitInfo.id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> StatefulWidget.from(layoutContent).showLoading())
                .compose(RxUtil.bindToLifecycle(layoutContent))
                .subscribe(suitPackagePriceInfo -> {
                    this.suitPackagePriceInfo = suitPackagePriceInfo;
                    // The button is disabled when the cost exceeds the balance in the package; for
                    // example cost 80 with wealth 100 leaves it enabled.
                    if (this.suitPackagePriceInfo.cost.coins > this.suitPackagePriceInfo.wealth.coins) {
                        tvBuy.setEnabled(false);
                    } else {
                        tvBuy.setEnabled(true);
                    }
                    // Button text becomes the coin icon followed by the suit's cost.
                    tvBuy.setText(new HtmlStringBuilder()
                            .appendDrawable(R.drawable.icon_coin_30)
                            .appendSpace().appendInt(this.suitPackagePriceInfo.cost.coins)
                            .build());
                    // Preview URL is built from the package's suit thumbnail through
                    // QiniuUtil.fixQiniuPublicUrl.
                    sdvPreview.setImageURI(QiniuUtil.fixQiniuPublicUrl(suitPackagePriceInfo.suitInfo.thumbnail, 205, 350));
                    clothingGroupAdapter.setData(this.suitPackagePriceInfo.list);
                    clothingGroupAdapter.notifyDataSetChanged();
                    // Shows the content and then removes the stateful overlay from layoutContent.
                    StatefulWidget.from(layoutContent).showContent();
                    StatefulWidget.from(layoutContent).remove();

                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    // Error state offers a retry that runs update again.
                    StatefulWidget.from(layoutContent).showError(e, this::update);
                });
    }


    /**
     * Callbacks the dialog makes to its caller.
     */
    public interface OnClothingSuitListener {
        /**
         * 购买成功
         */
        void onBuySuccess();

        /**
         * 选择资源
         */
        void onSelectResource(SuitInfo suitInfo);
    }
}
