/*
 * Shows a serial's gift totals, or an empty state whose button starts giving a gift. setData picks
 * the state. When the gift info is missing or isNull() returns true, it shows the empty view and
 * wires its button to onDoRewardClick. Otherwise it builds one styled line with HtmlStringBuilder,
 * and tapping that line calls onRewardListCLick. showTips switches a separate tip view on or off,
 * independently of the data.
 */
package com.evneren.gugu.module.comic.serials.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;

public class ViewerRewardView extends LinearLayout {

    private View emptyView;
    private View rewardView;
    private TextView rewardValue;
    private View rewardBtn;
    private View tipView;
    private OnActionListener mOnActionListener;

    public ViewerRewardView(Context context) {
        this(context, null);
    }

    public ViewerRewardView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewerRewardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The orientation is set before inflating, and the inflated children are laid out
        // horizontally.
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.component_comic_serial_viewer_reward, this);
        emptyView = findViewById(R.id.empty_view);
        rewardBtn = findViewById(R.id.button);
        rewardView = findViewById(R.id.reward_holder);
        rewardValue = findViewById(R.id.reward_value);
        tipView = findViewById(R.id.tip_view);
    }


    /**
     * Both branches capture groupInfo in their listeners, so taps report the object from the most
     * recent call.
     */
    public void setData(@NonNull final ArtSerialInfo groupInfo) {
        if (groupInfo.giftInfo == null || groupInfo.giftInfo.isNull()) {
            emptyView.setVisibility(VISIBLE);
            rewardBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onDoRewardClick(groupInfo);
                    }
                }
            });
            // Hiding the holder keeps older gift values out of sight when the data has none.
            rewardView.setVisibility(GONE);
        } else {
            int diamondNum = groupInfo.giftInfo.diamondNum;
            int coinNum = groupInfo.giftInfo.coinNum;

            rewardView.setVisibility(VISIBLE);
            emptyView.setVisibility(GONE);

            // Example: diamondNum 12 and coinNum 3 give diamond icon, space, formatted 12, two
            // spaces, coin icon, space, formatted 3. A zero count is still shown in this view.
            HtmlStringBuilder result = new HtmlStringBuilder();
            result.appendDrawable(R.drawable.icon_diamond_24).appendSpace();
            result.appendStr(StringUtils.formatUnit(diamondNum));
            result.appendSpace().appendSpace();
            result.appendDrawable(R.drawable.icon_coin_24).appendSpace();
            result.appendStr(StringUtils.formatUnit(coinNum));

            // build() produces the text given to setText, with the drawables placed inline.
            rewardValue.setText(result.build());
            rewardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnActionListener != null) {
                        mOnActionListener.onRewardListCLick(groupInfo);
                    }
                }
            });
        }
    }

    public void showTips(boolean isShow) {
        // GONE also frees the tip's space in the layout.
        tipView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setOnActionListener(OnActionListener onActionListener) {
        mOnActionListener = onActionListener;
    }

    public interface OnActionListener {
        void onDoRewardClick(@NonNull ArtSerialInfo groupInfo);
        /**
         * Both callbacks get the ArtSerialInfo bound by setData.
         */
        void onRewardListCLick(@NonNull ArtSerialInfo groupInfo);
    }
}
