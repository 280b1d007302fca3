/*
 * Shows a dialog for buying a suit: it loads the suit's price breakdown from the server, renders
 * the total cost and one horizontal card per package, and lets the user confirm the purchase.
 * Callers open it through show(), which stores the suit id, name and callback and then fetches the
 * price info; initData fills the views and the shared fields that the buy button, the adapter and
 * the item click handler read later. Confirming sends a second request with the stored suit id and
 * reports success through the callback. The gold and diamond balance labels close the dialog and
 * open the matching convert screen.
 */
package com.evneren.gugu.modules.create.views.android.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.cloud.domain.BuyCloudData;
import com.evneren.gugu.modules.create.models.bean.PackageItem;
import com.evneren.gugu.modules.create.models.bean.SuitPriceInfo;
import com.evneren.gugu.modules.shop_package.dialog.ShopPackageSourceDialog;
import com.evneren.gugu.modules.user.controllers.DiamondConvertController;
import com.evneren.gugu.modules.user.controllers.GoldConvertController;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class BuySuitDialog extends BaseDialog implements View.OnClickListener {
    private TextView tvGold;
    private TextView tvDiamond;
    private RecyclerView rvContent;
    private TextView tvTotalCost;
    private PackageAdapter adapter;
    private SuitPriceInfo suitPriceInfo;
    /**
     * Shared by initData and every PackageHolder.setData; each caller clears it before appending,
     * so the text built in one place never leaks into another.
     */
    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

    private String suitID;
    private String suitName;
    /**
     * Colon-terminated "package_id,category_id:" pairs built in initData and passed to the package
     * source dialog when a card is tapped.
     */
    private String suitDetailId;
    private IStatusCallback statusCallback;
    private IDialogManager dialogManager;
    private FragmentManager fragmentManager;

    /**
     * Both managers are only stored here; the layout and list are set up at once, but no data
     * appears until show() fetches it.
     */
    public BuySuitDialog(Context context,
                              FragmentManager fragmentManager,
                              IDialogManager dialogManager) {
        super(context);
        this.fragmentManager = fragmentManager;
        this.dialogManager = dialogManager;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_buy_suit);
        tvGold = findViewById(R.id.tv_gold);
        tvDiamond = findViewById(R.id.tv_diamond);
        rvContent = findViewById(R.id.rv_content);
        tvTotalCost = findViewById(R.id.tv_total_cost);
        TextView tvOk = findViewById(R.id.tv_ok);
        TextView tvCancel = findViewById(R.id.tv_cancel);
        tvGold.setOnClickListener(this);
        tvDiamond.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        rvContent.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Gives every card except the last a 12dp right gap, so cards are spaced apart without
        // trailing space after the final one.
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
                    outRect.set(0, 0, ScreenUtil.dpToPx(12), 0);
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        });
        adapter = new PackageAdapter();
        rvContent.setAdapter(adapter);
    }

    /**
     * A null priceInfo clears suitPriceInfo and suitDetailId but skips the view updates, so the
     * adapter is not notified in that case.
     */
    private void initData(SuitPriceInfo priceInfo) {
        suitPriceInfo = priceInfo;
        // Reset before rebuilding, otherwise a second call would append the new pairs to the old
        // string.
        suitDetailId = "";
        if (priceInfo != null) {
            htmlStringBuilder.clear().appendStrRes(R.string.tips_change_suit_need_cost);
            // Each currency is shown only when its cost is non-zero; for gems 30 and coins 0 the
            // text becomes the tip string followed by a space, the diamond icon and "x30", and the
            // gold balance label is hidden.
            if (priceInfo.getCost().gems != 0) {
                tvDiamond.setVisibility(View.VISIBLE);
                tvDiamond.setText(String.valueOf(priceInfo.getMy_wealth().gems));
                htmlStringBuilder.appendSpace().appendDrawable(R.drawable.icon_diamond_24).appendStr("x").appendInt(priceInfo.getCost().gems);
            } else {
                tvDiamond.setVisibility(View.GONE);
            }
            if (priceInfo.getCost().coins != 0) {
                tvGold.setVisibility(View.VISIBLE);
                tvGold.setText(String.valueOf(priceInfo.getMy_wealth().coins));
                htmlStringBuilder.appendSpace().appendDrawable(R.drawable.gold24).appendStr("x").appendInt(priceInfo.getCost().coins);
            } else {
                tvGold.setVisibility(View.GONE);
            }
            // With both costs zero the total line is hidden, leaving only the tip prefix unused in
            // the builder.
            if (priceInfo.getCost().gems == 0 && priceInfo.getCost().coins == 0) {
                tvTotalCost.setVisibility(View.GONE);
            } else {
                tvTotalCost.setVisibility(View.VISIBLE);
                tvTotalCost.setText(htmlStringBuilder.build());
            }

            // "package_id,category_id:" entries, one per package
            if (priceInfo.getPackage_list() != null) {
                for (PackageItem packageItem : priceInfo.getPackage_list()) {
                    // For packages (5,2) and (7,3) the result is "5,2:7,3:", keeping the trailing
                    // colon.
                    suitDetailId += packageItem.getPackage_id() + "," + packageItem.getCategory_id() + ":";
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_gold:
                dismiss();
                GoldConvertController.open(getContext(), 2, GoldConvertController.class);
                break;
            case R.id.tv_diamond:
                dismiss();
                DiamondConvertController.open(getContext(), 1, DiamondConvertController.class);
                break;
            case R.id.tv_ok:
                // Sends the suitID saved by show(), so this only makes sense after show() has run;
                // the returned BuyCloudData is not read beyond signalling success.
                Request.build("?m=Api&c=Giftpack&a=buy_spdiy_suit")
                        .setMethod(1)
                        .addBodyParams("suit_id", suitID)
                        .rx()
                        .map(new Function<ApiResult, BuyCloudData>() {
                            @Override
                            public BuyCloudData apply(ApiResult apiResult) throws Exception {
                                return apiResult.getSuccess(BuyCloudData.class);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                if (dialogManager != null) {
                                    dialogManager.showLoadingDialog();
                                }
                            }
                        }).
                        observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<BuyCloudData>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(BuyCloudData buyCloudData) {
                                if (dialogManager != null) {
                                    dialogManager.dismissLoadingDialog();
                                }
                                // On success the loading indicator and this dialog close before
                                // the caller's callback runs.
                                dismiss();
                                if (statusCallback != null) {
                                    statusCallback.onSuccess();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed purchase only hides the loading indicator; the dialog
                                // stays open so the user can retry or cancel.
                                if (dialogManager != null) {
                                    dialogManager.dismissLoadingDialog();
                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
        }
    }

    /**
     * The dialog becomes visible before the price request starts, and the fields are stored before
     * the request so later clicks use this suit's id, name and callback.
     */
    public void show(String suitID, String suitName, IStatusCallback statusCallback) {
        super.show();
        this.suitID = suitID;
        this.suitName = suitName;
        this.statusCallback = statusCallback;
        // The loading indicator is shown when the request is subscribed, and the result is
        // delivered on the main thread because initData touches views.
        Request.build("?m=Api&c=Giftpack&a=get_spdiy_suit_price_info")
                .setMethod(0)
                .addUrlParams("suit_id", suitID)
                .rx().map(new Function<ApiResult, SuitPriceInfo>() {
            @Override
            public SuitPriceInfo apply(ApiResult apiResult) throws Exception {
                return apiResult.getSuccess(SuitPriceInfo.class);
            }
        }).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                dialogManager.showLoadingDialog();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SuitPriceInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(SuitPriceInfo priceInfo) {
                        // initData runs before the loading indicator is hidden, so the filled
                        // content is in place when it disappears.
                        initData(priceInfo);
                        dialogManager.dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // If the price cannot be loaded, the dialog closes, since it has nothing
                        // to show or buy.
                        dialogManager.dismissLoadingDialog();
                        dismiss();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Every card opens the same source dialog for the whole suit, using suitName and the combined
     * suitDetailId rather than the tapped package.
     */
    private void onClickItem() {
        if (fragmentManager != null) {
            ShopPackageSourceDialog.setView(fragmentManager, suitName, suitDetailId, true);
        }
    }

    /**
     * Reads its items directly from suitPriceInfo, so it only reflects new data after initData
     * calls notifyDataSetChanged.
     */
    private class PackageAdapter extends RecyclerView.Adapter<PackageHolder> {
        @Override
        public PackageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suit_package_price, parent, false);
            return new PackageHolder(itemView);
        }

        @Override
        public void onBindViewHolder(PackageHolder holder, int position) {
            holder.setData(suitPriceInfo.getPackage_list().get(position));
        }

        @Override
        public int getItemCount() {
            // Returns 0 while suitPriceInfo or its package list is null, so onBindViewHolder is
            // only reached once both exist.
            return suitPriceInfo == null || suitPriceInfo.getPackage_list() == null ? 0 : suitPriceInfo.getPackage_list().size();
        }
    }

    private class PackageHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView sdvTitle;
        private TextView tvTitle;
        private TextView tvCost;

        private PackageHolder(View itemView) {
            super(itemView);
            sdvTitle = itemView.findViewById(R.id.sdv_title);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvCost = itemView.findViewById(R.id.tv_cost);
            // The listener is attached once per holder and calls back into the outer dialog, so
            // recycled holders need no rebinding of clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickItem();
                }
            });
        }

        /**
         * A bound view keeps no state from its previous item, because both branches set the text,
         * colour and size.
         */
        public void setData(PackageItem packageItem) {
            sdvTitle.setImageURI(QiniuUtil.fixQiniuPublicUrl(packageItem.getTitle_image(), TPUtil.IMAGE_SIZE_97, TPUtil.IMAGE_SIZE_97));
            tvTitle.setText(packageItem.getTitle());
            // A value of 1 shows the already-bought label in grey at 11sp; any other value shows
            // the discounted price at 10sp.
            if (packageItem.getHas_purchased() == 1) {
                tvCost.setText(R.string.spcloud_has_buy);
                tvCost.setTextColor(ContextUtil.getApplication().getResources().getColor(R.color.color_999999));
                tvCost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            } else {
                htmlStringBuilder.clear();
                // A res_type of 1 gets the diamond icon and any other value gets the gold icon,
                // with the discounted cost right after the icon; for res_type 2 and cost 50 the
                // text is the gold icon followed by 50.
                if (packageItem.getRes_type() == 1) {
                    htmlStringBuilder.appendDrawable(R.drawable.zs_20x20).appendInt(packageItem.getDiscount_cost());
                } else {
                    htmlStringBuilder.appendDrawable(R.drawable.gold20).appendInt(packageItem.getDiscount_cost());
                }
                tvCost.setText(htmlStringBuilder.build());
                tvCost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                tvCost.setTextColor(ContextUtil.getApplication().getResources().getColor(R.color.color_666666));
            }
        }
    }
}
