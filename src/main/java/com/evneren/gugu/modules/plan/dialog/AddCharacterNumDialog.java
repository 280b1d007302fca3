/*
 * Lets the user pick one of three shop offers and buy it for a plan. setShopList must run before
 * buying: it stores the plan id and list, fills up to three image and price slots, and clears the
 * selection. Tapping an image highlights its border and resets the previous one to white. Tapping
 * buy sends the selected item's id with the plan id. On success a message is traced and, if a
 * listener is set, it is notified and the dialog dismissed. On failure the listener gets the
 * message and the exception goes to DiamondLackUtils.
 */
package com.evneren.gugu.modules.plan.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.LoadingCallback;
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.model.AddCharacterCountShopBean;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;

import java.util.List;

public class AddCharacterNumDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Fixed three slots; slot i always shows and sells shopList.get(i).
     */
    private SimpleDraweeView[] sdvNums = new SimpleDraweeView[3];
    private TextView[] tvNums = new TextView[3];
    private TextView tvBuy;
    /**
     * -1 means nothing selected; otherwise 0 to 2.
     */
    private int selectIndex = -1;
    private List<AddCharacterCountShopBean> shopList;
    private String planID;
    private IStatusCallback statusCallback;
    private Context context;
    /**
     * Built on the first purchase and reused for later ones.
     */
    private Request buyMaxCountApi;

    public AddCharacterNumDialog(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_add_character_num);

        sdvNums[0] = (SimpleDraweeView) findViewById(R.id.sdv_num1);
        sdvNums[1] = (SimpleDraweeView) findViewById(R.id.sdv_num2);
        sdvNums[2] = (SimpleDraweeView) findViewById(R.id.sdv_num3);
        tvNums[0] = (TextView) findViewById(R.id.tv_money1);
        tvNums[1] = (TextView) findViewById(R.id.tv_money2);
        tvNums[2] = (TextView) findViewById(R.id.tv_money3);
        tvBuy = (TextView) findViewById(R.id.tv_buy);

        // Only the three images and the buy button react to taps; the price texts do not.
        for (SimpleDraweeView sdv : sdvNums)
            sdv.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sdv_num1:
                setCurrentSelect(0);
                break;
            case R.id.sdv_num2:
                setCurrentSelect(1);
                break;
            case R.id.sdv_num3:
                setCurrentSelect(2);
                break;
            case R.id.tv_buy:
                // With no selection a message is traced and no request is sent.
                if (selectIndex == -1) {
                    CreateUtils.trace(this, GuGuContextUtil.getApplication().getString(R.string.plan_error_choose_max_count_first),
                            GuGuContextUtil.getApplication().getString(R.string.plan_error_choose_max_count_first));
                } else {
                    // selectIndex indexes the list directly, matching the slot layout set in
                    // setShopList.
                    AddCharacterCountShopBean countShopBean = shopList.get(selectIndex);
                    if (buyMaxCountApi == null) {
                        buyMaxCountApi = Request.build("?m=Api&c=Work&a=buy_role_max_count")
                                .setMethod(0)
                                .setRequestCallback(new LoadingCallback((getContext() instanceof Activity) ? (Activity) getContext() : null) {
                                    @Override
                                    protected void onSuccess(ApiResult result) {
                                        CreateUtils.trace(this, GuGuContextUtil.getApplication().getString(R.string.buy_succeed),
                                                GuGuContextUtil.getApplication().getString(R.string.buy_succeed));
                                        // Dismissal depends on a listener being set; without one
                                        // the dialog stays open after a purchase.
                                        if (statusCallback != null) {
                                            statusCallback.onSuccess();
                                            AddCharacterNumDialog.this.dismiss();
                                        }
                                    }

                                    @Override
                                    protected void onFail(Exception e, String msg) {
                                        if (statusCallback != null)
                                            statusCallback.onFail(msg);
                                        // Runs on every failure, whether or not a listener is set,
                                        // so the exception is always passed on.
                                        DiamondLackUtils.onShowDialog(AddCharacterNumDialog.this.context, e);
                                    }

                                    @Override
                                    protected boolean isGlobalHandleUnknownErrorCode() {
                                        return false;
                                    }
                                });
                    }
                    // Parameters are added for each purchase on the shared request before sending.
                    buyMaxCountApi.addUrlParams("item_id", countShopBean.getItem_id())
                            .addUrlParams("work_id", planID)
                            .sendRequest();
                }
                break;
        }
    }

    public void setShopList(String planID, List<AddCharacterCountShopBean> shopList) {
        this.planID = planID;
        this.shopList = shopList;
        // Fixed at three slots; with a list of two items, slot 2 is left untouched and keeps any
        // earlier content.
        for (int i = 0; i < 3; i++) {
            if (shopList != null && shopList.size() > i) {
                AddCharacterCountShopBean countShopBean = shopList.get(i);

                sdvNums[i].setImageURI(TPUtil.parseImgUrl(countShopBean.getItem_image(),
                        TPUtil.IMAGE_SIZE_71, TPUtil.IMAGE_SIZE_117, 0));
                tvNums[i].setText(String.valueOf(countShopBean.getRes_num()));

                // Resource type 1 shows the diamond icon; any other value shows the coin icon.
                if (countShopBean.getRes_type() == 1) {
                    tvNums[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_diamond_28, 0, 0, 0);
                } else {
                    tvNums[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_coin_28, 0, 0, 0);
                }
            }
        }
        // Resets the selection: the previously highlighted slot turns white and selectIndex
        // becomes -1.
        setCurrentSelect(-1);
    }

    public void setBuyMaxCountListener(IStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    /**
     * Switching from 0 to 2 turns slot 0's border white and slot 2's color_ff9600. Reselecting the
     * same index skips the reset and reapplies the highlight; -1 only clears.
     */
    private void setCurrentSelect(int index) {
        if (selectIndex != -1 && selectIndex != index) {
            // Reads the existing RoundingParams, changes the border colour and sets them back, so
            // each image must already have rounding params from the layout.
            RoundingParams oldRoundingParams = sdvNums[selectIndex].getHierarchy().getRoundingParams();
            oldRoundingParams.setBorderColor(GuGuContextUtil.getApplication().getResources().getColor(R.color.white));
            sdvNums[selectIndex].getHierarchy().setRoundingParams(oldRoundingParams);
        }
        selectIndex = index;
        if (selectIndex != -1 && selectIndex < 3) {
            RoundingParams newRoundingParams = sdvNums[selectIndex].getHierarchy().getRoundingParams();
            newRoundingParams.setBorderColor(GuGuContextUtil.getApplication().getResources().getColor(R.color.color_ff9600));
            sdvNums[selectIndex].getHierarchy().setRoundingParams(newRoundingParams);
        }
    }
}
