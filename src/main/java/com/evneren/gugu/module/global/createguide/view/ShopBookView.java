/*
 * Shows one reservable package: a thumbnail, a name, a button that reflects the reservation
 * status, a tip that counts down when the package is reserved, and original and discount prices.
 * Each price is prefixed by a currency icon chosen by price_type. setData fills all of these, and
 * ReserveListView creates one of these views per row.
 */
package com.evneren.gugu.module.global.createguide.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.pencil.ReserveData;
import com.evneren.gugu.modules.prestige.view.CountDownTextView;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class ShopBookView extends FrameLayout {

    private SimpleDraweeView sdvTitleImg;
    private TextView tvName;
    private View priceView;
    private View buyView;
    private TextView tvSourcePrice;
    private TextView tvDiscountPrice;
    private CountDownTextView tipView;
    private TextView bookBtn;
    /**
     * A single builder is reused for both price texts and is cleared before each one is built.
     */
    private HtmlStringBuilder builder = new HtmlStringBuilder();

    public ShopBookView(@NonNull Context context) {
        this(context, null);
    }

    public ShopBookView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopBookView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.v_shop_book_view, this);
        sdvTitleImg = findViewById(R.id.simpleDraweeView2);
        tvName = findViewById(R.id.name);
        priceView = findViewById(R.id.price_view);
        buyView = findViewById(R.id.buy_ed);
        tvSourcePrice = findViewById(R.id.source_price);
        tvDiscountPrice = findViewById(R.id.discount_price);
        tipView = findViewById(R.id.textView2);
        bookBtn = findViewById(R.id.button);
    }

    public int getCurrentCountLength() {
        return tipView.getCountdownLength();
    }

    public void setData(@NonNull ReserveData data) {

        // Only reserve_status 1 counts as reserved; any other value is shown as not reserved.
        boolean isReserved = (data.reserve_status == 1);
        if (isReserved) {
            // 已预订：按time_limit显示半价倒计时
            tipView.setCountdown(null, " 后半价", data.time_limit, true);
        } else {
            // 未预订直接使用time_desc展示
            tipView.setText(data.time_desc);
        }
        updateBtnStatus(isReserved);
        // setData always shows the price view and hides the bought marker, whatever the data
        // holds.
        priceView.setVisibility(View.VISIBLE);
        buyView.setVisibility(View.GONE);
        // The discount label is hidden when discount_cost is zero or below, but its text is still
        // built further down.
        tvDiscountPrice.setVisibility(data.discount_cost > 0 ? VISIBLE : GONE);
        builder.clear();
        sdvTitleImg.setImageURI(Uri.parse(QiniuUtil.fixQiniuPublicUrl(data.thumbnail)));
        tvName.setText(data.package_name);
        int originIcon = 0;
        int discountIcon = 0;
        // price_type 1 picks diamond icons and 2 picks coin icons; any other value leaves both
        // icon ids at 0.
        switch (data.price_type) {
            case 1:
                originIcon = R.drawable.icon_diamond_gray_26;
                discountIcon = R.drawable.icon_diamond_26;
                break;
            case 2:
                originIcon = R.drawable.icon_coin_gray_26;
                discountIcon = R.drawable.icon_coin_26;
                break;
            default:
                break;
        }
        // Example: price_type 2 with costs 100 and 50 gives a gray coin icon, a space and "100"
        // for the source price, then a coin icon, a space and "50" for the discount.
        builder.appendDrawable(originIcon)
                .appendSpace()
                .appendInt(data.original_cost);
        tvSourcePrice.setText(builder.build());
        // Clearing here keeps the source price out of the discount text.
        builder.clear();
        builder.appendDrawable(discountIcon)
                .appendSpace()
                .appendInt(data.discount_cost);
        tvDiscountPrice.setText(builder.build());
    }

    /**
     * Changes only the button's background, text colour and label; the tip and prices stay as they
     * are.
     */
    public void updateBtnStatus(boolean isReserved) {
        if (isReserved) {
            ViewCompat.setBackground(bookBtn, ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_rect_dbdbdb));
            bookBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
            bookBtn.setText("已预订");
        } else {
            ViewCompat.setBackground(bookBtn, ContextCompat.getDrawable(getContext(), R.drawable.shape_circle_rect_fc6970));
            bookBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            bookBtn.setText("预订");
        }
    }
}
