/*
 * Shows a purchase dialog for a clothing suit: it loads the suit's price, the user's coin balance,
 * the item list and a preview image, and lets the user buy with coins or go recharge. The
 * constructor wires up the views and click handlers and ends by calling update, whose response
 * fills suitPackagePriceInfo. The buy handler reads that field, so it is null until the first load
 * succeeds. A successful purchase sets suitInfo.hasBuy to 1 and turns the buy button into a use
 * button that hands the suit to the listener.
 */
package com.evneren.gugu.modules.creation.menu.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.menu.SuitInfo;
import com.evneren.gugu.data.model.menu.SuitPackagePriceInfo;
import com.evneren.gugu.data.model.menu.Wealth;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.creation.menu.adapters.ClothingGroupAdapter;
import com.evneren.gugu.modules.creation.menu.base.StatefulWidget;
import com.evneren.gugu.modules.user.controllers.GoldConvertController;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ClothingGroupDialog extends BaseDialog {
    private ViewGroup layoutContent;
    private TextView tvBalance;
    private TextView tvBuy;
    private ImageView ivClose;
    private RecyclerView rvContent;
    private SimpleDraweeView sdvPreview;
    private ClothingGroupAdapter clothingGroupAdapter;
    private SuitInfo suitInfo;
    private SuitPackagePriceInfo suitPackagePriceInfo;

    public ClothingGroupDialog(final Context context, final SuitInfo suitInfo, final Listener listener) {
        super(context);
        setContentView(R.layout.dialog_menu_clothing_group);
        this.suitInfo = suitInfo;

        layoutContent = (ViewGroup) findViewById(R.id.layout_content);
        tvBalance = (TextView) findViewById(R.id.tv_balance);
        tvBuy = (TextView) findViewById(R.id.tv_buy);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        sdvPreview = (SimpleDraweeView) findViewById(R.id.sdv_preview);

        findViewById(R.id.layout_balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the dialog's context to be an Activity; tapping the balance
                // row opens the gold conversion screen.
                GoldConvertController.open((Activity) context, 3002, 2, GoldConvertController.class);
            }
        });
        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This compares cost with balance in coins. A cost of 120 against a balance of 100
                // prompts a recharge, while a cost of 100 against 100 proceeds to buy, because
                // only a strictly higher cost blocks.
                if (suitPackagePriceInfo.cost.coins > suitPackagePriceInfo.wealth.coins) {
                    CommonDialog.setView(getContext(), "金币余额不足！", "去充值", "取消", new CommonDialog.ICommonDialogCallback() {
                        @Override
                        public void onClickConfirm() {
                            GoldConvertController.open((Activity) context, 3002, 2, GoldConvertController.class);
                        }
                    });
                } else {
                    // The purchase request is tied to the dialog's lifecycle, and its results
                    // arrive on the main thread so the handlers can touch the views.
                    RepositoryProvider.providerMenuRepository().buySpdiySuit(suitInfo.id).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Wealth>() {
                        @Override
                        public void accept(Wealth wealth) throws Exception {
                            LogUtils.e(wealth);
                            ToastUtils.show("购买成功");
                            // This marks the suit as bought on the passed-in SuitInfo, which the
                            // dismiss listener checks before reporting onBuySuccess.
                            suitInfo.hasBuy = 1;
                            tvBuy.setText("使用");
                            // This replaces the buy handler, so later taps no longer purchase;
                            // they dismiss the dialog and pass the suit to the listener.
                            tvBuy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                    if (listener != null) {
                                        listener.onSelectResource(suitInfo);
                                    }
                                }
                            });
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A failed purchase only logs and shows a toast; hasBuy and the button
                            // stay unchanged, so the user can tap buy again.
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        rvContent = (RecyclerView) findViewById(R.id.rv_content);
        rvContent.setHasFixedSize(true);
        clothingGroupAdapter = new ClothingGroupAdapter(context);
        rvContent.setAdapter(clothingGroupAdapter);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This fires on any dismissal while hasBuy is 1, including the close button and a
                // suit passed in already marked as bought.
                if (listener != null && suitInfo.hasBuy == 1) {
                    listener.onBuySuccess();
                }
            }
        });
        // Called last, so every view, the adapter and the dismiss listener exist before the
        // response arrives.
        update();

    }


    /**
     * Loads price info for the suit: it shows the loading state on subscribe and binds the request
     * to layoutContent's lifecycle. On success it fills in the balance, price, preview and list,
     * then shows the content. On failure it shows an error state whose retry calls update again.
     */
    public void update() {
        RepositoryProvider.providerMenuRepository().getSpdiySuitPriceInfo(suitInfo.id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        StatefulWidget.from(layoutContent).showLoading();
                    }
                })
                .compose(RxUtil.<SuitPackagePriceInfo>bindToLifecycle(layoutContent))
                .subscribe(new Consumer<SuitPackagePriceInfo>() {
                    @Override
                    public void accept(SuitPackagePriceInfo data) throws Exception {
                        suitPackagePriceInfo = data;
                        // Buy is enabled only when the cost does not exceed the balance, the same
                        // rule the click handler checks.
                        if (suitPackagePriceInfo.cost.coins > suitPackagePriceInfo.wealth.coins) {
                            tvBuy.setEnabled(false);
                        } else {
                            tvBuy.setEnabled(true);
                        }


                        // Both the balance and the price are rendered as a coin icon, a space and
                        // the integer amount.
                        tvBalance.setText(new HtmlStringBuilder()
                                .appendDrawable(R.drawable.ic_menu_bmb_coin_30)
                                .appendSpace()
                                .appendInt(suitPackagePriceInfo.wealth.coins)
                                .build());
                        tvBuy.setText(new HtmlStringBuilder()
                                .appendDrawable(R.drawable.ic_menu_bmb_coin_30)
                                .appendSpace()
                                .appendInt(suitPackagePriceInfo.cost.coins)
                                .build());

                        // The preview URL is sized to the view's current width and height, which
                        // are 0 if the view has not been laid out yet.
                        sdvPreview.setImageURI(QiniuUtil.getImagePressUrl2(QiniuUtil.fixQiniuPublicUrl(data.suitInfo.thumbnail),
                                sdvPreview.getWidth(), sdvPreview.getHeight(), 90));
                        clothingGroupAdapter.setData(suitPackagePriceInfo.list);
                        clothingGroupAdapter.notifyDataSetChanged();

                        StatefulWidget.from(layoutContent).showContent();
                        StatefulWidget.from(layoutContent).remove();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        // Retry runs update again from the start, so loading shows again and the
                        // request is repeated.
                        StatefulWidget.from(layoutContent).showError(throwable, new StatefulWidget.OnRetryListener() {
                            @Override
                            public void onRetry() {
                                update();
                            }
                        });
                    }
                });
    }

    /**
     * Callbacks from the dialog: onBuySuccess on dismissal once hasBuy is 1, and onSelectResource
     * when the user taps use after buying.
     */
    public interface Listener {
        void onBuySuccess();

        void onSelectResource(SuitInfo data);

    }
}
