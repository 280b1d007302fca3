/*
 * Header of the VIP home screen that switches between a VIP layout and a non-VIP layout. The
 * constructor inflates the layout and caches its views. After that, setVipInfo picks a state,
 * rewrites the texts, background and visibility, and rebinds the buy button. Button taps go to an
 * optional OnActionListener.
 */
package com.evneren.gugu.modules.vip.home.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.vip.home.data.VipInfo;
import com.evneren.lib.core.app.ResourcesUtils;

public class VipHomeHeaderView extends LinearLayout {
    private TextView mBuyButton;
    private TextView mVipLastDays;
    private TextView mNoVipDesc;
    private TextView mVipTips;
    private ImageView mBgVip;
    /**
     * May stay null; each click handler checks it at tap time, so the listener can be set before
     * or after setVipInfo.
     */
    private @Nullable
    OnActionListener mListener;

    public VipHomeHeaderView(Context context) {
        this(context, null);
    }

    public VipHomeHeaderView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipHomeHeaderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.color_ffffff);
        // The layout is attached to this view, so the findViewById calls below only find their
        // views after this line runs.
        LayoutInflater.from(context).inflate(R.layout.component_vip_home_header, this, true);
        mBuyButton = (TextView) findViewById(R.id.buy_btn);
        mVipLastDays = (TextView) findViewById(R.id.vip_last_text);
        mNoVipDesc = (TextView) findViewById(R.id.no_vip_desc);
        mVipTips = (TextView) findViewById(R.id.tv_recharge_vip);
        mBgVip = (ImageView) findViewById(R.id.iv_vip_bg);
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    public void setVipInfo(@Nullable VipInfo vipInfo, int needDiamond) {
        // The VIP layout needs a non-null info whose remainderDays is not zero; a null info or 0
        // days both lead to the non-VIP layout with the given diamond amount.
        if (null != vipInfo && !vipInfo.isNull()) {
            showIsVipView(vipInfo);
        } else {
            showNoVipView(needDiamond);
        }
    }

    private void showIsVipView(@NonNull VipInfo vipInfo) {
        mBgVip.setImageResource(R.drawable.icon_bg_vip);
        mVipTips.setText(ResourcesUtils.getString(R.string.activity_title_vip_home));
        mNoVipDesc.setVisibility(GONE);
        mVipLastDays.setVisibility(VISIBLE);
        // The remaining day count is formatted into vip_home_end_date, e.g. 30 days gives that
        // string with 30 filled in.
        mVipLastDays.setText(ResourcesUtils.getString(R.string.vip_home_end_date, vipInfo.remainderDays));
        mBuyButton.setText(ResourcesUtils.getString(R.string.vip_home_header_renew));
        // Each call sets a new click listener in place of the old one, so the button triggers
        // renew or buy to match the state shown last.
        mBuyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) mListener.onRenew(view);
            }
        });
    }

    private void showNoVipView(int needDiamond) {
        mBgVip.setImageResource(R.drawable.icon_bg_not_vip);
        mVipTips.setText(ResourcesUtils.getString(R.string.vip_home_header_recharge));
        mNoVipDesc.setVisibility(VISIBLE);
        mVipLastDays.setVisibility(GONE);
        // needDiamond is formatted into the description, e.g. 100 puts 100 into
        // vip_home_header_recharge_desc.
        mNoVipDesc.setText(getResources().getString(R.string.vip_home_header_recharge_desc, needDiamond));
        mBuyButton.setText(ResourcesUtils.getString(R.string.vip_home_header_buy));
        mBuyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) mListener.onBuy(view);
            }
        });
    }

    public interface OnActionListener {
        void onBuy(View view);

        void onRenew(View view);

        void onReturnInfoClosed();

        void onReturnInfoClick(@NonNull VipInfo.ReturnInfo returnInfo);
    }
}
