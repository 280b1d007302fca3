/*
 * Shows one Channel as a list row. setData stores the object and renders it. The action button
 * posts a ChannelCreateEvent carrying that object on the default EventBus, and a tap elsewhere on
 * the row opens the channel reader with the channel's id. Rendering branches on channel_type: type
 * 0 shows a content count and an apply button driven by allow_apply, and other types show a quota
 * or pass rate and a submit button driven by status.
 */
package com.evneren.gugu.modules.channel.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.modules.channel.domain.Channel;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;

import org.greenrobot.eventbus.EventBus;

public class ChannelSearchItem extends RelativeLayout {
    /**
     * Stored as Object but cast to Channel when rendering and on a row tap, so it must hold a
     * Channel; setData should run before any click.
     */
    private Object mData;
    private SimpleDraweeView mSdvImg;
    private TextView mTvName, mTvDesc, mTvNum;
    /**
     * Created on the first bind of a channel whose type is not 0 and reused afterwards; it is
     * cleared before each use so earlier text is not carried over.
     */
    private HtmlStringBuilder mHtmlStringBuilder;
    private TextView mBtn;
    /**
     * The search activity's onResult compares event types against this value.
     */
    public static final String ON_CLICK_SEARCH_BTN = "on_click_search_btn";

    public ChannelSearchItem(Context context) {
        super(context);
        // The layout is inflated into this view before init so findViewById can find the children.
        inflate(getContext(), R.layout.channel_search_item, this);
        init();
    }

    private void init() {
        mSdvImg = (SimpleDraweeView) findViewById(R.id.sdv_img);
        mTvName = (TextView) findViewById(R.id.name);
        mTvDesc = (TextView) findViewById(R.id.desc);
        mTvNum = (TextView) findViewById(R.id.num);
        mBtn = (TextView) findViewById(R.id.btn);
        mBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelCreateEvent event = new ChannelCreateEvent();
                event.type = ON_CLICK_SEARCH_BTN;
                // The event carries the raw row object; the receiver decides from the type and the
                // channel status whether to act.
                event.data = mData;
                EventBus.getDefault().post(event);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Channel channel = (Channel) mData;
                ChannelReadMainActivity.open(getContext(), channel.channel_id);
            }
        });
    }

    /**
     * Passing null stores null but leaves the views showing the previous channel.
     */
    public void setData(Object data) {
        mData = data;
        if (mData != null) {
            CommitData();
        }
    }

    private void CommitData() {
        Channel channel = (Channel) mData;
        mSdvImg.setImageURI(TPUtil.parseImgUrl(channel.title_image, TPUtil.IMAGE_SIZE_70, TPUtil.IMAGE_SIZE_70, R.drawable.img5));
        mTvName.setText(channel.title);
        if (channel.channel_type == 0) { // 网上漫频道
            mTvDesc.setVisibility(GONE);
            mTvNum.setText(channel.content_num + "部作品");
            // An allow_apply value other than 0, 1 or 2 leaves the button exactly as an earlier
            // bind set it.
            switch (channel.allow_apply){
                case 0: // 不可申请
                    mBtn.setVisibility(VISIBLE);
                    mBtn.getLayoutParams().height = ScreenUtil.dpToPx(22);
                    mBtn.getLayoutParams().width = ScreenUtil.dpToPx(68);
                    mBtn.setBackgroundResource(R.drawable.bg_e2e2e2_corner_3_border_dash_bdbdbd);
                    mBtn.setText("申请编辑");
                    mBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                    break;
                case 1:// 可申请
                    mBtn.setVisibility(VISIBLE);
                    mBtn.getLayoutParams().height = ScreenUtil.dpToPx(22);
                    mBtn.getLayoutParams().width = ScreenUtil.dpToPx(68);
                    mBtn.setBackgroundResource(R.drawable.btn_bg_fc6970_corners4_15_pre_e25e65);
                    mBtn.setText("申请编辑");
                    mBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    break;
                case 2: // 已经申请等待审核
                    mBtn.setVisibility(VISIBLE);
                    // Only the width is reset here, so the height keeps whatever an earlier bind
                    // gave it, such as 22dp.
                    mBtn.setBackgroundResource(0);
                    mBtn.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                    mBtn.setText("已申请，待通过");
                    mBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
                    break;
            }

        } else {
            if (mHtmlStringBuilder == null) {
                mHtmlStringBuilder = new HtmlStringBuilder();
            }
            mTvDesc.setVisibility(VISIBLE);
            // For channel_id "1" the row shows fixed opening-time text and the remaining quota;
            // for example, left_num 3 shows "今日仅剩3个投稿名额" with the 3 colored.
            if (channel.channel_id.equals("1")) {// 官方任务
                mTvDesc.setText("6点开放投稿");
                mHtmlStringBuilder.clear();
                mHtmlStringBuilder.appendStr("今日仅剩")
                        .appendColorStr("#fc6970", String.valueOf(channel.left_num))
                        .appendStr("个投稿名额");
                mTvNum.setText(mHtmlStringBuilder.build());
            } else { // 一般频道
                mTvDesc.setVisibility(GONE);
                mHtmlStringBuilder.clear();
                mHtmlStringBuilder.appendStr("过审率")
                        .appendColorStr("#fc6970", channel.rating);
                mTvDesc.setText(mHtmlStringBuilder.build());
                // Comma-separated tags are shown space-separated, so "a,b" becomes "a b".
                mTvNum.setText(channel.tags.replace(",", " "));
            }
            // Statuses 0 and 3 both show a 40dp round submit button and differ only in background.
            // The search activity acts only on status 0, so a click at status 3 posts an event
            // that it ignores. Statuses 1 and 2 show text at wrap width, and any other value hides
            // the button.
            switch (channel.status) {
                case 0: // 投稿按钮
                    mBtn.setVisibility(VISIBLE);
                    mBtn.getLayoutParams().height = ScreenUtil.dpToPx(40);
                    mBtn.getLayoutParams().width = ScreenUtil.dpToPx(40);
                    mBtn.setBackgroundResource(R.drawable.btn_red_circle);
                    mBtn.setText(R.string.magazine_submit);
                    mBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    break;
                case 1: // 审核中
                    mBtn.setVisibility(VISIBLE);
                    mBtn.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                    mBtn.setBackgroundResource(0);
                    mBtn.setText(R.string.magazine_checking);
                    mBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
                    break;
                case 2: // 已投稿
                    mBtn.setVisibility(VISIBLE);
                    mBtn.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                    mBtn.setBackgroundResource(0);
                    mBtn.setText(R.string.submit_channel_Included);
                    mBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.color_666666));
                    break;
                case 3: // 浅色投稿按钮
                    mBtn.setVisibility(VISIBLE);
                    mBtn.getLayoutParams().height = ScreenUtil.dpToPx(40);
                    mBtn.getLayoutParams().width = ScreenUtil.dpToPx(40);
                    mBtn.setBackgroundResource(R.drawable.shape_circle_ffafb3);
                    mBtn.setText(R.string.magazine_submit);
                    mBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    break;
                default:
                    mBtn.setVisibility(GONE);
                    break;
            }
        }
    }

}
