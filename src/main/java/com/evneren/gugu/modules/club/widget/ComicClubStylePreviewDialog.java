/*
 * Full-screen dialog that previews a club style. It loads an image, writes a title and a price
 * with a currency icon in front, and wires the buy view to a listener supplied by the caller
 * before showing itself. A tap on the content view dismisses it.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.BaseDialog;

public class ComicClubStylePreviewDialog extends BaseDialog implements View.OnClickListener {

    private View buyView;
    private TextView clubStylePrice;
    private TextView clubStyleTitle;
    private SimpleDraweeView clubStyleImg;
    private HtmlStringBuilder builder;

    public ComicClubStylePreviewDialog(Context context) {
        super(context);
        init();
        // Created after init, which does not use it; this one builder is reused by every
        // showStylePreviewDialog call.
        builder = new HtmlStringBuilder(getContext().getResources());
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.dialog_comic_club_style_preview, null);
        setContentView(view);
        setFullScreen(true);
        clubStyleImg = (SimpleDraweeView) findViewById(R.id.comic_club_style_preview_img);
        clubStyleTitle = (TextView) findViewById(R.id.comic_club_style_title);
        clubStylePrice = (TextView) findViewById(R.id.comic_club_style_price);
        buyView = findViewById(R.id.comic_club_style_buy);
        if (TPUtil.bSpeicalPhone())
            TPUtil.setSpecialSimpleDraweeView(clubStyleImg);
        // Clicks on the inflated root land in onClick, which dismisses the dialog.
        view.setOnClickListener(this);
    }

    public void showStylePreviewDialog(String img, String title, int coinType, int coins, View.OnClickListener clickListener) {
        clubStyleImg.setImageURI(TPUtil.parseImg(img, 250, 445));
        // coinType 2 puts gold20 in front of the amount, 1 puts zs_20x20, and any other value
        // shows the bare number.
        if (coinType == 2) {
            builder.appendDrawable(R.drawable.gold20).appendSpace();
        } else if (coinType == 1) {
            builder.appendDrawable(R.drawable.zs_20x20).appendSpace();
        }
        builder.appendInt(coins);
        clubStylePrice.setText(builder.build());
        // Emptied after use so the next call does not append onto the previous price.
        builder.clear();
        clubStyleTitle.setText(title);
        buyView.setOnClickListener(clickListener);
        show();
    }


    @Override
    public void onClick(View view) {
        dismiss();
    }
}
