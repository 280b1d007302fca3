/*
 * Shows a full-screen purchase preview for a club style. It loads the style image, shows the price
 * with the icon of its currency, shows the user's current balance in that currency, and enables
 * the buy button only when the wallet can pay. showStylePreviewDialog fills every view and shows
 * the dialog. onClick then passes the tap to the listener stored by that call and dismisses. The
 * currency passed in is kept so that a later tap on the balance goes to the coin callback or the
 * diamond callback.
 */
package com.evneren.gugu.module.club.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;

public class ComicClubStylePreviewDialog extends BaseDialog implements View.OnClickListener {

    public void setListener(IComicClubStylePreviewDialog listener) {
        this.listener = listener;
    }

    /**
     * One builder is reused across calls. It is cleared right after each price is built so that
     * the next preview does not carry the previous price text.
     */
    private HtmlStringBuilder builder;
    private IComicClubStylePreviewDialog listener;

    private TextView tvCoins;
    private SimpleDraweeView clubStyleImg;
    private TextView clubStyleTitle;
    private TextView clubStylePrice;
    private TextView buyView;
    /**
     * Currency code from the most recent showStylePreviewDialog call, read in onClick. 2 selects
     * coins and 1 selects diamonds.
     */
    private int currency;

    public ComicClubStylePreviewDialog(Context context) {
        super(context);
        init();
        builder = new HtmlStringBuilder();
    }

    private void init() {
        final View view = View.inflate(getContext(), R.layout.dialog_comic_club_style_preview, null);
        setContentView(view);
        setFullScreen(true);

        tvCoins = findViewById(R.id.tv_coins);
        clubStyleImg = findViewById(R.id.comic_club_style_preview_img);
        clubStyleTitle = findViewById(R.id.comic_club_style_title);
        clubStylePrice = findViewById(R.id.comic_club_style_price);
        buyView = findViewById(R.id.comic_club_style_buy);

        tvCoins.setOnClickListener(this);
        buyView.setOnClickListener(this);
        view.setOnClickListener(this);
    }

    /**
     * @param currency 2 为 gold 1为diamond
     */
    public void showStylePreviewDialog(String imgUrl, String title, int currency, int price, IComicClubStylePreviewDialog listener) {
        // The listener given here replaces any listener set earlier through setListener.
        this.listener = listener;
        this.currency = currency;
        clubStyleImg.setImageURI(TPUtil.parseImg(imgUrl, 250, 445));
        // These defaults stay in place when currency is neither 1 nor 2. In that case buying stays
        // enabled, the balance shows 0 with the coin icon, and the price text has no icon in front
        // of it.
        boolean isBuyAble = true;
        int iconId = R.drawable.icon_coin_24;
        int totalCash = 0;
        if (currency == 2) {
            builder.appendDrawable(R.drawable.icon_coin_24)
                    .appendSpace();
            isBuyAble = Wallet.get().isEnoughToPayCoins(price);
            totalCash = Wallet.get().getCoins();
        }else if (currency == 1) {
            builder.appendDrawable(R.drawable.icon_diamond_24)
                    .appendSpace();
            isBuyAble = Wallet.get().isEnoughToPayGems(price);
            iconId = R.drawable.icon_diamond_24;
            totalCash = Wallet.get().getGems();
        }
        builder.appendInt(price);

        clubStylePrice.setText(builder.build());
        builder.clear();

        // The left icon matches the currency and the right icon is the plus sign. Taps on this
        // view lead to the top-up callbacks in onClick.
        tvCoins.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, R.drawable.icon_plus, 0);
        tvCoins.setText(StringUtils.formatUnit(totalCash));
        clubStyleTitle.setText(title);

        buyView.setEnabled(isBuyAble);

        this.show();
    }

    @Override
    public void onClick(View v) {
        // The root view is also registered, so a tap anywhere outside the buy and balance views
        // falls to default and only closes the dialog.
        switch (v.getId()) {
            case R.id.comic_club_style_buy:
                if (listener != null) {
                    listener.onClickBuy();
                }
                dismiss();
                break;
            case R.id.tv_coins:
                if (listener != null) {
                    // For example, currency 1 calls onClickDiamond. A currency code other than 1
                    // or 2 calls no callback, but the dialog is still dismissed.
                    if (currency == 2) {
                        listener.onClickCoins();
                    }else if (currency == 1) {
                        listener.onClickDiamond();
                    }
                }
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    public interface IComicClubStylePreviewDialog {
        void onClickBuy();
        void onClickCoins();
        void onClickDiamond();
    }
}
