/*
 * Shows a confirmation dialog for exchanging a club item for the user's active points, diamonds
 * and coins. showDialog constructs the dialog, attaches the listener, fills it through setData and
 * shows it. setData lists only the nonzero costs and makes the button clickable only when every
 * balance covers its cost. Pressing the button dismisses the dialog and then calls onConvert.
 */
package com.evneren.gugu.module.club.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.club.ClubGoods;
import com.evneren.gugu.data.model.user.UserAsset;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;

public class ConvertGoodsDialog extends BaseDialog {

    private TextView tvActive;
    private SimpleDraweeView sdvImg;
    private TextView tvContnet;
    private TextView tvConvert;
    private TextView tvBtn;
    private HtmlStringBuilder builder;
    private IConvertGoodsDialog listener;

    /**
     * setData reads from both data and clubGoods, so a null for either throws before the dialog is
     * shown.
     */
    public static ConvertGoodsDialog showDialog(Context context, UserAsset data, ClubGoods clubGoods, IConvertGoodsDialog listener) {
        ConvertGoodsDialog convertGoodsDialog = new ConvertGoodsDialog(context).setListener(listener)
                .setData(data, clubGoods);

        convertGoodsDialog.show();
        return convertGoodsDialog;
    }

    public ConvertGoodsDialog(Context context) {
        super(context);
        View view = View.inflate(getContext(), R.layout.dialog_comic_club_convert_goods, null);
        setContentView(view);
        builder = new HtmlStringBuilder();

        tvActive = view.findViewById(R.id.tv_active);
        sdvImg = view.findViewById(R.id.iv_icon);
        tvContnet = view.findViewById(R.id.tv_content);
        tvConvert = view.findViewById(R.id.tv_convert);
        tvBtn = view.findViewById(R.id.tv_btn);

        tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs, so onConvert finds it already
                // dismissed.
                dismiss();
                if (listener != null) {
                    listener.onConvert();
                }
            }
        });

        // A back press can close the dialog without calling the listener.
        setCancelable(true);
    }

    public ConvertGoodsDialog setData(UserAsset data, ClubGoods clubGoods) {
        tvActive.setText(StringUtils.formatUnit(data.getActive()));
        sdvImg.setImageURI(TPUtil.parseImg(clubGoods.getGoods_image(), 50, 50));
        tvContnet.setText(clubGoods.getGoods_name());

        // Cleared first because the builder is an instance field and setData may be called more
        // than once on the same dialog.
        builder.clear();
        builder.appendStr(getContext().getResources().getString(R.string.dialog_comic_club_convert_goods_expend));
        // Each cost is appended only when it is nonzero. Active points get an icon, while diamonds
        // and coins get a text label after the number. For example, active 0, diamonds 20 and
        // coins 0 gives the expend label, a space, the formatted 20 and the diamond label.
        if (clubGoods.getActive_consume() != 0) {
            builder.appendSpace()
                    .appendDrawable(R.drawable.icon_active_24)
                    .appendSpace()
                    .appendStr(StringUtils.formatUnit(clubGoods.getActive_consume()));
        }

        if (clubGoods.getDiamond_consume() != 0) {
            builder.appendSpace()
                    .appendStr(StringUtils.formatUnit(clubGoods.getDiamond_consume()))
                    .appendStr(getContext().getResources().getString(R.string.activity_my_wealth_diamond));
        }

        if (clubGoods.getGold_consume() != 0) {
            builder.appendSpace()
                    .appendStr(StringUtils.formatUnit(clubGoods.getGold_consume()))
                    .appendStr(getContext().getResources().getString(R.string.coins));
        }
        tvConvert.setText(builder.build());
        tvBtn.setText(getContext().getResources().getString(R.string.new_shop_ticket));

        // Each balance must be at least its cost, so a zero cost always passes. For example,
        // active 100 against a cost of 50 passes, but coins 10 against a cost of 20 fails, so the
        // button is turned grey.
        if (data.getActive() >= clubGoods.getActive_consume() &&
                data.getCoins() >= clubGoods.getGold_consume() &&
                data.getGems() >= clubGoods.getDiamond_consume() ) {
            // The text colour and background change along with clickability so that the disabled
            // state is visible.
            tvBtn.setClickable(true);
            tvBtn.setTextColor(getContext().getResources().getColor(R.color.color_ffffff));
            tvBtn.setBackgroundResource(R.drawable.bg_fc6970_corner_3_border_0);
        }else {
            //按钮有颜色变化
            tvBtn.setClickable(false);
            tvBtn.setTextColor(getContext().getResources().getColor(R.color.color_999999));
            tvBtn.setBackgroundResource(R.drawable.shape_rect_bg_dbdbdb_corners_3dp);
        }

        return this;
    }

    public ConvertGoodsDialog setListener(IConvertGoodsDialog listener) {
        this.listener = listener;
        return this;
    }

    public interface IConvertGoodsDialog {
        void onConvert();
    }
}
