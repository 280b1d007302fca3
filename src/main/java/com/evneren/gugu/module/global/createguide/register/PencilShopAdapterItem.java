/*
 * Binds one PencilShopData item into a material row in a recycler list. Every optional view is
 * hidden first. The style code then turns on a mix of tag, price block, original price and
 * purchased marker, and picks the tag colour. Next come the tag text, image, name and two price
 * strings. Each price string starts with a currency icon chosen by the currency code, and both
 * strings are built in one shared HtmlStringBuilder that is cleared before each use.
 */
package com.evneren.gugu.module.global.createguide.register;

import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuguImageUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.pencil.PencilShopData;
import com.evneren.gugu.module.global.createguide.view.MaterialTag;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.ViewHolderHelper;

public class PencilShopAdapterItem extends AdapterItem<PencilShopData> {

    /**
     * This builder is shared by every row this item binds. It is cleared before each price string,
     * so text from an earlier field or row never leaks into the next.
     */
    private final HtmlStringBuilder builder = new HtmlStringBuilder();

    @Override
    protected int getLayoutResId(@NonNull PencilShopData item) {
        return R.layout.view_create_fragment_material;
    }

    @Override
    public void convert(@NonNull ViewHolderHelper helper, @NonNull PencilShopData item,
                        int position) {
        MaterialTag tag = helper.getView(R.id.tag);
        SimpleDraweeView icon = helper.getView(R.id.icon);
        TextView name = helper.getView(R.id.name);
        View priceView = helper.getView(R.id.price_view);
        TextView sourcePriceView = helper.getView(R.id.source_price);
        TextView discountPriceView = helper.getView(R.id.discount_price);
        View buyED = helper.getView(R.id.buy_ed);
        // Rows are recycled, so any view may still show state from an earlier item. Each switch
        // case below only turns views on. priceView goes INVISIBLE and keeps its space, while the
        // others go GONE and collapse. A style with no matching case leaves them all hidden.
        priceView.setVisibility(View.INVISIBLE);
        sourcePriceView.setVisibility(View.GONE);
        discountPriceView.setVisibility(View.GONE);
        buyED.setVisibility(View.GONE);
        tag.setVisibility(View.GONE);
        // Styles 0 to 3 show prices, and 3 leaves out the original price. Styles 10 to 13 show the
        // purchased marker and no prices. Red, blue and yellow tags go with 1/11, 2/12 and 3/13.
        switch (item.getStyle()) {
            case 0:
                priceView.setVisibility(View.VISIBLE);
                discountPriceView.setVisibility(View.VISIBLE);
                break;
            case 1:
                tag.setVisibility(View.VISIBLE);
                priceView.setVisibility(View.VISIBLE);
                sourcePriceView.setVisibility(View.VISIBLE);
                discountPriceView.setVisibility(View.VISIBLE);
                tag.setDrawableRes(R.drawable.red_tag);
                break;
            case 2:
                tag.setVisibility(View.VISIBLE);
                priceView.setVisibility(View.VISIBLE);
                sourcePriceView.setVisibility(View.VISIBLE);
                discountPriceView.setVisibility(View.VISIBLE);
                tag.setDrawableRes(R.drawable.blue_tag);
                break;
            case 3:
                tag.setVisibility(View.VISIBLE);
                priceView.setVisibility(View.VISIBLE);
                discountPriceView.setVisibility(View.VISIBLE);
                tag.setDrawableRes(R.drawable.yellow_tag);
                break;
            case 10:
                buyED.setVisibility(View.VISIBLE);
                break;
            case 11:
                buyED.setVisibility(View.VISIBLE);
                tag.setVisibility(View.VISIBLE);
                tag.setDrawableRes(R.drawable.red_tag);
                break;
            case 12:
                buyED.setVisibility(View.VISIBLE);
                tag.setVisibility(View.VISIBLE);
                tag.setDrawableRes(R.drawable.blue_tag);
                break;
            case 13:
                buyED.setVisibility(View.VISIBLE);
                tag.setVisibility(View.VISIBLE);
                tag.setDrawableRes(R.drawable.yellow_tag);
                break;
            default:
                break;
        }
        //标签
        tag.setText(item.getTag(helper.getContext()));
        // 设置图片
        GuguImageUtil.setResPlaceHolder(icon, item.getShop_type(), item.getCategory_id());
        // The placeholder is set before the URI, so it shows while the thumbnail loads.
        icon.setImageURI(Uri.parse(QiniuUtil.fixQiniuPublicUrl(item.getThumbnail())));
        name.setText(item.getPackage_name());
        // 价格
        @DrawableRes int originalCurrency = 0;
        @DrawableRes int discountCurrency = 0;
        switch (item.getCurrency()) {
            case 1:
                originalCurrency = R.drawable.icon_diamond_gray_26;
                discountCurrency = R.drawable.icon_diamond_26;
                discountPriceView.setTextColor(Color.parseColor("#5BB4F3"));
                break;
            case 2:
                originalCurrency = R.drawable.icon_coin_gray_26;
                discountCurrency = R.drawable.icon_coin_26;
                discountPriceView.setTextColor(Color.parseColor("#FECD2C"));
                break;
        }
        // Example: currency 1, original cost 120, discount cost 90. The source view reads
        // gray-diamond 120, and the discount view reads diamond 90 in #5BB4F3.
        builder.clear();
        builder.appendDrawable(originalCurrency).appendSpace().appendInt(item.getOriginal_cost());
        sourcePriceView.setText(builder.build());
        builder.clear();
        builder.appendDrawable(discountCurrency).appendSpace().appendInt(item.getDiscount_cost());
        discountPriceView.setText(builder.build());
    }
}
