/*
 * A vertical product card that fills views it inflates in its constructor from a
 * ClothingGoodsItemData. setData loads the cover through QiniuUtil at a fixed square size and sets
 * the title. It picks the original-price and price display from the discount, bought and
 * price-type fields, joins the class names into one line and hands the tags to
 * ClothingItemTagContainer. Views are looked up by id on each setData call.
 */
package com.evneren.gugu.module.store.clothing.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.clothing.ClothingGoodsItemData;
import com.evneren.gugu.module.store.clothing.serach.widget.ClothingItemTagContainer;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

public class ClothingGoodsItemView extends LinearLayout {

    /**
     * Computed once when the class loads: half the screen width in dp, but at least 112. For
     * example, a 360dp width gives 180, and a 200dp width gives 112.
     */
    private static final int IMG_WIDTH = Math.max(DisplayUtils.getWidthDp() / 2, 112);

    public ClothingGoodsItemView(Context context) {
        this(context, null);
    }

    public ClothingGoodsItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClothingGoodsItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // The inflated children are attached to this layout, which is why setData can find them by
        // id.
        inflate(context, R.layout.item_clothing_store_goods, this);
    }

    public void setData(ClothingGoodsItemData data) {
        SimpleDraweeView sdvMainImg = findViewById(R.id.sdv_img);
        sdvMainImg.setImageURI(QiniuUtil.fixQiniuPublicUrl(data.titleImg, IMG_WIDTH, IMG_WIDTH));

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(data.title);
        TextView tvOldPrice = findViewById(R.id.tv_old_price);
        // The original price is shown only for discountType 1 on an item not yet bought. Its icon
        // is the grey diamond for priceType 1 and the grey coin otherwise.
        if (data.discountType == 1 && data.hasBuy != 1) {
            tvOldPrice.setVisibility(VISIBLE);
            tvOldPrice.setText(String.valueOf(data.price));
            tvOldPrice.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtils.getDrawable(data.priceType == 1 ? R.drawable.icon_diamond_gray_22 : R.drawable.icon_coin_gray_22), null, null, null);
        } else {
            tvOldPrice.setVisibility(GONE);
        }

        TextView tvPrice = findViewById(R.id.tv_price);
        // A bought item shows the bought string in small grey normal text without an icon.
        // Otherwise discountCost is formatted by format9999Plus, in blue with a diamond for
        // priceType 1 and in orange with a coin for any other type. Each branch sets colour, size,
        // typeface and drawable, so nothing from an earlier setData call carries over.
        if (data.hasBuy == 1) {
            tvPrice.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
            tvPrice.setText(R.string.spcloud_has_buy);
            tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tvPrice.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            tvPrice.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (data.priceType == 1) {
            tvPrice.setTextColor(ResourcesUtils.getColor(R.color.color_4ea5ff));
            tvPrice.setText(StringUtil.format9999Plus(data.discountCost));
            tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvPrice.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvPrice.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtils.getDrawable(R.drawable.icon_diamond_28), null, null, null);
        } else {
            tvPrice.setTextColor(ResourcesUtils.getColor(R.color.color_ff9600));
            tvPrice.setText(StringUtil.format9999Plus(data.discountCost));
            tvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvPrice.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tvPrice.setCompoundDrawablesWithIntrinsicBounds(ResourcesUtils.getDrawable(R.drawable.icon_coin_28), null, null, null);
        }

        TextView tvClassList = findViewById(R.id.tv_class_list);
        // The class line is shown only when shouldShowClass is set and the list is non-empty. The
        // names are joined with " | ", so A, B, C becomes "A | B | C".
        if (data.shouldShowClass && data.classList != null && data.classList.size() > 0) {
            tvClassList.setVisibility(VISIBLE);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < data.classList.size(); i++) {
                sb.append(data.classList.get(i));
                if (i < data.classList.size() - 1) {
                    sb.append(" | ");
                }
            }
            tvClassList.setText(sb.toString());
        } else {
            tvClassList.setVisibility(GONE);
        }

        ClothingItemTagContainer tagContainer = findViewById(R.id.tag_container);
        tagContainer.setData(data);

    }
}
