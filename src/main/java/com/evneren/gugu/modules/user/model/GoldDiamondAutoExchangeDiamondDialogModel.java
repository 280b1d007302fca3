/*
 * Supplies the dialog, shown when diamonds run short, that lets the user turn on automatic
 * gold-diamond-to-diamond exchange. The description ends with a tappable checkmark whose state
 * lives in flag and iconRes, and tapping it flips both and asks the presenter to refresh. The left
 * button dismisses and opens recharge. The right button applies the checkmark: when it is checked,
 * it sends the switch-on request before dismissing; otherwise it just dismisses.
 */
package com.evneren.gugu.modules.user.model;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.event.MoneyLackEvent;
import com.evneren.gugu.modules.user.interfaces.IRemainingBalanceLackDialogModel;
import com.evneren.gugu.modules.user.interfaces.IRemainingBalanceLackDialogPresenter;
import com.evneren.gugu.modules.user.textstyle.CenteredImageSpan;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.functions.Consumer;

public class GoldDiamondAutoExchangeDiamondDialogModel implements IRemainingBalanceLackDialogModel {
    private Context context;
    private IRemainingBalanceLackDialogPresenter presenter;
    /**
     * Checkmark icon, kept in step with flag: icon_right_pre goes with 1 and icon_right_nor with
     * 0.
     */
    private int iconRes = R.drawable.icon_right_pre;
    /**
     * 1 means the checkmark is set and confirming turns the switch on; 0 means confirming only
     * dismisses.
     */
    private int flag = 1;

    public GoldDiamondAutoExchangeDiamondDialogModel(Context context, IRemainingBalanceLackDialogPresenter presenter) {
        this.context = context;
        setPresenter(presenter);
    }

    @Override
    public int getDialogHeight() {
        return ScreenUtil.dpToPx(132);
    }

    @Override
    public int getBgColorRes() {
        return R.drawable.bg_ffffff_corner_3_border_0;
    }

    @Override
    public int getTitleColorRes() {
        return R.color.color_666666;
    }

    @Override
    public int getTitleTextSize() {
        return 12;
    }

    @Override
    public int getTitleLayoutMarginTopDpSize() {
        return 0;
    }

    @Override
    public CharSequence getTitleText() {
        return context.getString(R.string.dialog_gold_diamond_auto_exchange_diamond_title);
    }

    @Override
    public int getDescTextColorRes() {
        return R.color.color_999999;
    }

    @Override
    public int getDescTextSize() {
        return 11;
    }

    /**
     * Rebuilt on each call from the current iconRes, so a refresh that calls this again shows the
     * new checkmark state.
     */
    @Override
    public CharSequence getDescText() {
        String text = context.getString(R.string.dialog_gold_diamond_auto_exchange_diamond_desc);
        // The text must contain 钻石 and 金钻, and each of these two-character words is covered by its
        // icon; a missing word would give index -1 and an invalid span.
        int startIndex = text.indexOf("钻石");
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new CenteredImageSpan(context, R.drawable.icon_diamond_24,
                ScreenUtil.dpToPx(-2)), startIndex, startIndex+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        startIndex = text.indexOf("金钻");
        builder.setSpan(new CenteredImageSpan(context, R.drawable.icon_jz_24,
                0), startIndex, startIndex+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Appends one √ character, then puts both the checkmark icon (10 dp offset) and a click
        // handler on exactly that last character.
        builder.insert(builder.length(),"√");
        builder.setSpan(new CenteredImageSpan(context, iconRes,
                ScreenUtil.dpToPx(10)), builder.length()-1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Flips flag and iconRes together, e.g. flag 1 with icon_right_pre becomes 0 with
                // icon_right_nor.
                flag = flag == 1 ? 0 : 1;
                iconRes = iconRes == R.drawable.icon_right_pre ? R.drawable.icon_right_nor : R.drawable.icon_right_pre;
                presenter.onRefresh();
            }
        }, builder.length()-1, builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public int getLeftBtnBgColorRes() {
        return R.drawable.btn_bg_f2f2f2_corners_2_pre_eeeeee;
    }

    @Override
    public int getLeftBtnTextColorRes() {
        return R.color.color_999999;
    }

    @Override
    public int getLeftBtnTextRes() {
        return R.string.dialog_gold_diamond_auto_exchange_diamond_pay;
    }

    /**
     * Here the left button is the pay action: it dismisses, then, for an Activity context only,
     * posts MoneyLackEvent and opens recharge with the same arguments as DiamondLackDialogModel.
     */
    @Override
    public void onClickLeftBtn() {
        presenter.dismiss();
        if (context instanceof Activity) {
            EventBus.getDefault().post(new MoneyLackEvent());
            WealthRechargeActivity.open(new ContextProxy((Activity) context), 1005, 2);
        }
    }

    @Override
    public int getRightBtnBgColorRes() {
        return R.drawable.selector_round_rect_corner_2dp_nor_fc6970_other_e84d55;
    }

    @Override
    public int getRightBtnTextColorRes() {
        return R.color.color_ffffff;
    }

    @Override
    public int getRightBtnTextRes() {
        return R.string.confirm;
    }

    @Override
    public void onClickRightBtn() {
        // Acts on the checkmark state at the moment of the click.
        setAutoExchangeOnoff(flag);
    }

    @Override
    public void dismiss() {
        presenter.dismiss();
    }

    @Override
    public void setPresenter(IRemainingBalanceLackDialogPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * With 1, the dialog closes on a true answer or on an error, which is logged, and stays open
     * on false; any other value dismisses without a request.
     */
    private void setAutoExchangeOnoff(int onOff) {
        if (onOff == 1) {
            RepositoryProvider.providerUser().setGoldGemSwitch(true)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (aBoolean) {
                                dismiss();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            dismiss();
                            LogUtils.e(throwable);
                        }
                    });
        } else {
            dismiss();
        }
    }
}
