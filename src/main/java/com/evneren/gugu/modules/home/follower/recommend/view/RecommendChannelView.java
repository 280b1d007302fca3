/*
 * Shows one recommended channel: an icon, a title, a work count, tags and a subscribe button, all
 * inflated from a layout. setData fills these in and sets the button's style for the subscribed or
 * unsubscribed state. Button taps go to OnSubscribeClickListener with the bound channel.
 */
package com.evneren.gugu.modules.home.follower.recommend.view;

import android.content.Context;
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
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.subscribe.RecommendInfo;
import com.evneren.gugu.modules.club.widget.JoinRequestTagView;

/**
 * 推荐频道item
 */
public class RecommendChannelView extends FrameLayout {

    private SimpleDraweeView iconView;
    private TextView titleView;
    private JoinRequestTagView tagView;
    private TextView descView;
    private TextView subscribeBtn;
    /**
     * Read at click time, so it may be set before or after setData.
     */
    private OnSubscribeClickListener mOnSubscribeClickListener;

    public RecommendChannelView(@NonNull Context context) {
        this(context, null);
    }

    public RecommendChannelView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendChannelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.recycler_item_recommend_channel, this);
        iconView = findViewById(R.id.icon);
        titleView = findViewById(R.id.title);
        tagView = findViewById(R.id.tags);
        descView = findViewById(R.id.des);
        subscribeBtn = findViewById(R.id.button);
    }

    /**
     * A null argument changes nothing, so the view keeps showing whatever it was last bound to.
     */
    public void setData(final RecommendInfo.ChannelInfo channelInfo) {
        if (channelInfo != null) {
            // The icon is requested at 70 by 70.
            iconView.setImageURI(TPUtil.parseImg(channelInfo.icon, 70, 70));
            titleView.setText(channelInfo.title);
            // The work count is followed by a fixed label meaning "works".
            descView.setText(channelInfo.artNum + "部作品");
            tagView.setTagData(channelInfo.tags);

            // Only the value 1 counts as subscribed. Both branches set the text, colour and
            // background, so switching state redraws the button fully.
            boolean isSubscribe = channelInfo.isSubscribeInt == 1;
            if (isSubscribe) {
                subscribeBtn.setText(getResources().getText(R.string.serials_has_subscribed));
                subscribeBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                ViewCompat.setBackground(subscribeBtn, ContextCompat.getDrawable(getContext(), R.drawable.shape_rect_radius_3dp_bg_f2f2f2));
            } else {
                subscribeBtn.setText(getResources().getText(R.string.serials_subscribe));
                subscribeBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                ViewCompat.setBackground(subscribeBtn, ContextCompat.getDrawable(getContext(), R.drawable.shape_rect_radius_3dp_bg_fc6970));
            }

            // Passes on the channel captured when setData ran. The button's state is not changed
            // here.
            subscribeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnSubscribeClickListener != null) {
                        mOnSubscribeClickListener.onSubscribeClick(v, channelInfo);
                    }
                }
            });
        }
    }

    public void setOnSubscribeClickListener(OnSubscribeClickListener onSubscribeClickListener) {
        mOnSubscribeClickListener = onSubscribeClickListener;
    }

    public interface OnSubscribeClickListener {
        void onSubscribeClick(View sender, @NonNull RecommendInfo.ChannelInfo channelInfo);
    }
}
