/*
 * Dialog where the user types an amount into a main field and sees the converted amount as the
 * hint of a second field, then confirms with an exchange button. All texts, styles and the
 * conversion come from a GoldDiamondExchangeDiamondDialogModel. showDialog applies that model and
 * then shows the dialog. Until a model is set, the text watcher and the click handler do nothing.
 * Each keystroke passes the parsed number to setExchangeGoldGems and shows the returned value; the
 * button hands the model's getExchangeGoldGems to OnExchangeGemsListener.
 */
package com.evneren.gugu.modules.user.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.user.model.GoldDiamondExchangeDiamondDialogModel;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;

/**
 * 金币黄蓝钻兑换钻石弹出页
 */
public class GoldDiamondExchangeDiamondDialog extends BaseDialog implements View.OnClickListener {

    private TextView tvBg;
    private TextView tvMainTitle;
    private TextView tvSubTitle;
    private TextView tvMainName;
    private TextView tvSubName;
    private EditText etMain;
    private EditText etSub;
    private TextView tvExchange;
    private GoldDiamondExchangeDiamondDialogModel dialogModel;
    private OnExchangeGemsListener onExchangeGemsListener;

    public GoldDiamondExchangeDiamondDialog(Context context) {
        super(context);
        // Inflated with no parent, so layout_* attributes on the root element are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_gold_diamond_exchange_diamond, null);
        setContentView(view);
        tvBg = (TextView) view.findViewById(R.id.tv_bg);
        tvMainTitle = (TextView) view.findViewById(R.id.tv_title);
        tvSubTitle = (TextView) view.findViewById(R.id.tv_title_sub);
        tvMainName = (TextView) view.findViewById(R.id.tv_main_name);
        tvSubName = (TextView) view.findViewById(R.id.tv_sub_name);
        etMain = (EditText) view.findViewById(R.id.et_main);
        etSub = (EditText) view.findViewById(R.id.et_sub);
        tvExchange = (TextView) view.findViewById(R.id.tv_exchange);
        tvExchange.setOnClickListener(this);
        // 同步编辑框的值
        etMain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 编辑框内容改变，同步到计算值编辑框

                if (dialogModel != null) {
                    //黄蓝钻兑换钻石编辑框
                    if (!StringUtil.isEmpty(getMainEditText())) {
                        int result = dialogModel.setExchangeGoldGems(TypeParseUtil.parseInt(getMainEditText()));
                        if (result <= 0) {
                            ToastUtils.show(R.string.activity_diamond_convert_item2_hint_warning);
                        } else {
                            //同步
                            onUpdateSubHintCallBack(String.valueOf(result));
                        }
                    } else {
                        // Clearing the field resets the model amount to 0 and blanks the hint.
                        dialogModel.setExchangeGoldGems(0);
                        onUpdateSubHintCallBack("");
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Caps the main field at 10 characters by rejecting any edit that would exceed it.
        etMain.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {
                    // The inserted length is added to the current length less the replaced range
                    // dend - dstart. With 9 characters present, a 2-character paste gives 11, and
                    // the whole insertion is rejected, so the field is unchanged.
                    if ((dest.toString().length() - (dend - dstart) + source.toString().length()) > 10) {
                        return "";
                    }
                    // On a deletion, empty is returned, so the whole deleted range is removed.
                    if (source.length() < 1 && (dend - dstart) >= 1) {
                        return "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return "";
                }
                // Otherwise the input is accepted unchanged.
                return source;
            }
        }});
    }

    /**
     * 设置背景样式
     */
    private void setBgColor() {
        // Zero means no resource, so the layout's own background stays; setBtnStyle applies the
        // same rule to each of its three values.
        if (dialogModel.getBgColorRes() != 0) {
            tvBg.setBackgroundResource(dialogModel.getBgColorRes());
        }
    }

    /**
     * 设置标题
     */
    private void setMainTitle() {
        // Null or empty texts are skipped so the layout's text stays; the other text and hint
        // setters follow the same rule.
        CharSequence mainTitle = dialogModel.getMainTitle();
        if (mainTitle != null && !StringUtil.isEmpty(mainTitle.toString())) {
            tvMainTitle.setText(mainTitle);
        }
    }

    /**
     * 设置计算结果提示
     */
    private void setSubTitle() {
        CharSequence subTitle = dialogModel.getSubTitle();
        if (subTitle != null && !StringUtil.isEmpty(subTitle.toString())) {
            tvSubTitle.setText(subTitle);
        }

    }

    /**
     * 设置主输入框名称
     */
    private void setMainName() {
        CharSequence mainName = dialogModel.getMainName();
        if (mainName != null && !StringUtil.isEmpty(mainName.toString())) {
            tvMainName.setText(mainName);
        }
    }

    /**
     * 设置计算结果输入框名称
     */
    private void setSubName() {
        CharSequence subName = dialogModel.getSubName();
        if (subName != null && !StringUtil.isEmpty(subName.toString())) {
            tvSubName.setText(subName);
        }
    }

    /**
     * 设置主输入框提示语
     */
    private void setMainHintEditText() {
        String mainHintEditText = dialogModel.getMainHintEditText();
        if (!StringUtil.isEmpty(mainHintEditText)) {
            etMain.setHint(mainHintEditText);
        }
    }

    /**
     * 设置计算结果输入框提示语
     */
    private void setSubHintEditText() {
        String subHintEditText = dialogModel.getSubHintEditText();
        if (!StringUtil.isEmpty(subHintEditText)) {
            etSub.setHint(subHintEditText);
        }
    }

    /**
     * 设置计算结果输入框文字
     */
    private void setSubEditText() {
        String subEditText = dialogModel.getSubEditText();
        if (!StringUtil.isEmpty(subEditText)) {
            etSub.setText(subEditText);
        }
    }

    /**
     * 设置按钮样式
     */
    private void setBtnStyle() {
        if (dialogModel.getBtnBgColorRes() != 0) {
            tvExchange.setBackgroundResource(dialogModel.getBtnBgColorRes());
        }
        if (dialogModel.getBtnTextColorRes() != 0) {
            tvExchange.setTextColor(getContext().getResources().getColor(dialogModel.getBtnTextColorRes()));
        }
        if (dialogModel.getBtnTextRes() != 0) {
            tvExchange.setText(dialogModel.getBtnTextRes());
        }
    }

    /**
     * 设置计算结果可编辑状态
     */
    private void setIsEditableSubEditText() {
        // Unlike the other setters, this always applies the model's value and keeps no layout
        // default.
        etSub.setEnabled(dialogModel.getIsEditableSubEditText());
    }

    private String getMainEditText() {
        // Returns the raw text, which may be empty; the watcher checks for that before parsing.
        return etMain.getEditableText().toString();
    }

    private void setMainInputTypeEditText() {
        etMain.setInputType(dialogModel.getMainInputTypeEditText());
    }

    private void onUpdateSubHintCallBack(String subHint) {
        // The converted value is set as the hint, not the text, so it is visible only while the
        // sub field is empty.
        etSub.setHint(subHint);
    }

    public void showDialog(GoldDiamondExchangeDiamondDialogModel dm) {
        // The model is stored first because every setter reads it, and show runs only after all of
        // them. Text set on the sub field here passes through no watcher.
        dialogModel = dm;
        setBgColor();
        setMainTitle();
        setSubTitle();
        setMainName();
        setSubName();
        setMainHintEditText();
        setSubHintEditText();
        setSubEditText();
        setBtnStyle();
        setIsEditableSubEditText();
        setMainInputTypeEditText();
        show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exchange:
                // With no model or no listener the click does nothing, and the dialog is not
                // dismissed here in any case.
                if (dialogModel != null) {
                    if (onExchangeGemsListener != null) {
                        onExchangeGemsListener.onExchangeGems(dialogModel.getExchangeGoldGems());
                    }
                }
                break;
        }
    }

    public OnExchangeGemsListener getOnExchangeGemsListener() {
        return onExchangeGemsListener;
    }

    public void setOnExchangeGemsListener(OnExchangeGemsListener onExchangeGemsListener) {
        this.onExchangeGemsListener = onExchangeGemsListener;
    }

    public interface OnExchangeGemsListener {
        /**
         * Receives the amount held by the model at the moment the exchange button is clicked.
         */
        void onExchangeGems(int gems);
    }
}
