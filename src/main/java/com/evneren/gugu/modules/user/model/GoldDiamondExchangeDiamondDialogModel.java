/*
 * Holds display data and the conversion rule for a dialog that exchanges gold diamonds for
 * diamonds. It is built with the user's gold diamond total and an exchange rate, and
 * setExchangeGoldGems records the amount typed and returns the diamonds it would give. The title
 * and the two name labels are built in one shared SpannableStringBuilder, so each of those getters
 * clears and reuses the same object. A caller must finish with one result before calling another
 * of them.
 */
package com.evneren.gugu.modules.user.model;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.inputmethod.EditorInfo;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.user.textstyle.CenteredImageSpan;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

public class GoldDiamondExchangeDiamondDialogModel  {
    private Context context;
    /**
     * 当前用户金钻数量
     */
    private int goldDiamondTotal = 0;
    /**
     * 要兑换的金钻数量
     */
    private int exchangeGoldDiamondNum;
    /**
     * 黄钻兑换比率
     */
    private float exchangeScale;
    private SpannableStringBuilder builder;

    public GoldDiamondExchangeDiamondDialogModel(Context context, int goldDiamondTotal, float exchangeScale) {
        this.context = context;
        this.goldDiamondTotal = goldDiamondTotal;
        this.exchangeScale = exchangeScale;
        this.builder = new SpannableStringBuilder("");
    }

    public CharSequence getMainTitle() {
        builder.clear();
        // Inserting 0 at index 0 after the title puts a placeholder before it; with a 4-character
        // title, the text becomes 0TTTT0 once the trailing 0 is added, and the drawable spans
        // cover indices 0 and 5.
        builder.insert(0, ResourcesUtils.getString(R.string.dialog_gold_diamond_exchange_diamond_title_main)).insert(0, "0");
        builder.setSpan(new CenteredImageSpan(context, R.drawable.shape_fc6970_horizontalline_corner_3dp,
                DisplayUtils.dp2px(-10)),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.insert(builder.length(), "0");
        builder.setSpan(new CenteredImageSpan(context, R.drawable.shape_fc6970_horizontalline_corner_3dp,
                DisplayUtils.dp2px(10)),builder.length()-1,builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public CharSequence getSubTitle() {
        return ResourcesUtils.getString(R.string.dialog_gold_diamond_exchange_diamond_title_sub);
    }

    public CharSequence getMainName() {
        builder.clear();
        // The single placeholder character is drawn entirely as the gold diamond icon.
        builder.insert(0,"0").setSpan(new ImageSpan(context, R.drawable.icon_jz_30),0,builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public CharSequence getSubName() {
        builder.clear();
        builder.insert(0,"0").setSpan(new ImageSpan(context, R.drawable.icon_diamond_30),0,builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public String getMainHintEditText() {
        return ResourcesUtils.getString(R.string.dialog_gold_diamond_exchange_diamond_hint_title_main);
    }

    /**
     * The second field gets no hint or preset text and is not editable.
     */
    public String getSubHintEditText() {
        return null;
    }

    public String getSubEditText() {
        return null;
    }

    public boolean getIsEditableSubEditText() {
        return false;
    }

    public int getMainInputTypeEditText() {
        return EditorInfo.TYPE_CLASS_NUMBER;
    }

    public int setExchangeGoldGems(int goldDiamondExchangeDiamondNum) {
        this.exchangeGoldDiamondNum = goldDiamondExchangeDiamondNum;
        // Returns 0 when the amount exceeds the total; otherwise it returns the amount times the
        // rate, truncated toward zero, e.g. 15 at rate 1.5 gives 22. The amount is stored either
        // way.
        return goldDiamondTotal < exchangeGoldDiamondNum ? 0 : (int) (exchangeGoldDiamondNum * exchangeScale);
    }

    public int getExchangeGoldGems() {
        return exchangeGoldDiamondNum;
    }

    public int getBgColorRes() {
        return R.drawable.bg_ffffff_corner_3_border_0;
    }

    public int getBtnBgColorRes() {
        return R.drawable.btn_bg_round_rect_nor_fc6970_other_e84d55;
    }

    public int getBtnTextColorRes() {
        return R.color.color_ffffff;
    }

    public int getBtnTextRes() {
        return R.string.dialog_gold_diamond_exchange_diamond_btn_text;
    }
}
