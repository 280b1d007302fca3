/*
 * Bottom bar with two buttons and a value line whose text, visibility and button styling depend on
 * a numeric type. The layout is inflated and the views found first, then click listeners are
 * attached, so every constructor runs initView before setView. setData reconfigures the bar for
 * type 1, 2 or 4, and onClick forwards taps on the two buttons to an optional callback set through
 * setCallBack.
 */
package com.evneren.gugu.modules.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class UserGoldOrDiamondBottomView extends FrameLayout implements View.OnClickListener {

    private TextView mTextViewRecharge;
    private TextView mTextViewCarry;
    private TextView mTextViewMoneyValue;
    /**
     * Reused across calls; setData clears it before building new text.
     */
    private HtmlStringBuilder mHtmlStringBuilder;

    /**
     * May be called at any time; taps before it is set are ignored.
     */
    public void setCallBack(UserGoldOrDiamondBottomViewCallBack callBack) {
        mCallBack = callBack;
    }

    private UserGoldOrDiamondBottomViewCallBack mCallBack;

    public UserGoldOrDiamondBottomView(Context context) {
        super(context);
        initView();
        setView();
    }

    public UserGoldOrDiamondBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setView();
    }

    public UserGoldOrDiamondBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        setView();
    }

    private void setView() {
        mTextViewRecharge.setOnClickListener(this);
        mTextViewCarry.setOnClickListener(this);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_user_gold_or_diamond_bottom, this);
        mTextViewRecharge = (TextView) findViewById(R.id.textViewRecharge);
        mTextViewCarry = (TextView) findViewById(R.id.textViewCarry);
        mTextViewMoneyValue = (TextView) findViewById(R.id.textViewMoneyValue);
        mHtmlStringBuilder = new HtmlStringBuilder();
    }

    public void setData(int type, int diamond, int coin) {
        // Clearing first stops earlier text from being appended to; a type other than 1, 2 or 4
        // only clears the builder and leaves the views unchanged.
        mHtmlStringBuilder.clear();
        switch (type) {
            // Type 1 hides the value line and shows both buttons with recharge and
            // convert-to-diamond labels.
            case 1:
                mTextViewMoneyValue.setVisibility(GONE);
                mTextViewCarry.setVisibility(VISIBLE);
                mTextViewRecharge
                        .setText(R.string.view_user_gold_or_diamond_bottom_btn_text_recharge);
                mTextViewCarry
                        .setText(R.string.view_user_gold_or_diamond_bottom_btn_convert_diamond);
                break;
            case 2:
                // Type 2 hides the second button and builds one line: tips drawable, first label,
                // diamond drawable, "x" and the diamond count, a full-width comma, second label,
                // coin drawable, "x" and the coin count, so diamond 3 and coin 30 end in x3 and
                // x30.
                mTextViewCarry.setVisibility(GONE);
                mTextViewMoneyValue.setVisibility(VISIBLE);
                mTextViewMoneyValue.setText(mHtmlStringBuilder.appendDrawable(R.drawable.icon_tips)
                        .appendSpace()
                        .appendStr(getResources().getString(R.string.view_user_gold_or_diamond_bottom_text_value1))
                        .appendSpace()
                        .appendDrawable(R.drawable.icon_diamond_24)
                        .appendSpace()
                        .appendStr("x").appendInt(diamond).appendStr("，")
                        .appendStr(getResources().getString(R.string.view_user_gold_or_diamond_bottom_text_value2))
                        .appendSpace()
                        .appendDrawable(R.drawable.icon_coin_24)
                        .appendSpace()
                        .appendStr("x").appendInt(coin).build());
                mTextViewRecharge
                        .setText(R.string.view_user_gold_or_diamond_bottom_btn_convert_gold);
                break;
            // Only this type sets backgrounds, text colors and clickability, so those stay as type
            // 4 left them if setData later runs with type 1 or 2.
            case 4:
                mTextViewMoneyValue.setVisibility(GONE);
                mTextViewCarry.setVisibility(VISIBLE);
                // With zero diamonds both buttons are greyed and made unclickable; otherwise their
                // normal backgrounds, pressed-state text colors and clickability are restored.
                if (diamond == 0) {
                    mTextViewRecharge
                            .setBackgroundResource(R.color.color_e2e2e2);
                    mTextViewRecharge.setTextColor(getResources().getColor(R.color.color_999999));
                    mTextViewRecharge.setClickable(false);
                    mTextViewCarry.setBackgroundResource(R.color.color_e2e2e2);
                    mTextViewCarry.setTextColor(getResources().getColor(R.color.color_999999));
                    mTextViewCarry.setClickable(false);
                } else {
                    mTextViewRecharge.setBackgroundResource(R.drawable.gugu_button_corner);
                    mTextViewRecharge.setTextColor(getResources().getColorStateList(R.color.textview_select_nor_ffffff_pre_ffccce));
                    mTextViewRecharge.setClickable(true);
                    mTextViewCarry.setBackgroundResource(R.drawable.btn_bg_nor_white_pre_e2e2e2_corner_3_border_1);
                    mTextViewCarry.setTextColor(getResources().getColorStateList(R.color.textview_select_nor_222222_pre_666666));
                    mTextViewCarry.setClickable(true);
                }
                mTextViewRecharge
                        .setText(R.string.view_user_gold_or_diamond_gold_bottom_btn_convert_diamond);
                mTextViewCarry
                        .setText(R.string.view_user_gold_or_diamond_bottom_btn_convert_diamond);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this one listener, so the view id picks which callback method runs.
        switch (v.getId()) {
            case R.id.textViewRecharge:
                if (mCallBack != null) {
                    mCallBack.onRechargeClick();
                }
                break;
            case R.id.textViewCarry:
                if (mCallBack != null) {
                    mCallBack.onCarryClick();
                }
                break;
        }
    }

    /**
     * Receives taps from the two buttons: onRechargeClick for textViewRecharge, onCarryClick for
     * textViewCarry.
     */
    public interface UserGoldOrDiamondBottomViewCallBack {
        void onRechargeClick();

        void onCarryClick();

    }
}
