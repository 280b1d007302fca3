/*
 * Registers and binds the recycler row for one Channel in the submission search list, with two
 * layouts chosen by channel_type. A type 0 row shows a work count and an apply-to-edit state taken
 * from allow_apply, and its button is made non-clickable. Any other type shows tags or the
 * remaining daily quota, plus a follow count and a submission button. That button's look is set by
 * status and then by two later overrides. Tapping the whole row opens ChannelReadMainActivity for
 * the channel id, while taps on the submission button go to the listener.
 */
package com.evneren.gugu.module.channel.submission_search;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.widget.text.PrefixTagTextView;
import com.evneren.gugu.data.model.channel.Channel;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChannelSearchItem extends AbsSingleRecyclerRegister<Channel> {


    /**
     * Receives button taps only in the non-zero channel_type branch. It may be null, which is
     * checked at tap time.
     */
    private ChannelSearchItemClickListener mListener;

    public ChannelSearchItem(ChannelSearchItemClickListener mListener) {
        super(R.layout.channel_search_item);
        this.mListener = mListener;
    }

    @Override
    public Class<? extends Channel> getDataClass() {
        return Channel.class;
    }

    @Override
    public BaseRecyclerHolder<Channel> onCreateHolder(View view, int viewType) {
        return new ChannelSearchItemHolder(view, viewType);
    }

    private class ChannelSearchItemHolder extends BaseRecyclerHolder<Channel> {

        private SimpleDraweeView mSdvImg;
        private TextView mTvName;
        private PrefixTagTextView mTvDesc;
        private TextView mTvNum;
        private TextView mBtn;
        private View mNeedAudit;
        /**
         * Created on first use in the non-zero branch and reused across later binds of this
         * holder. For that reason it is cleared before each build.
         */
        private HtmlStringBuilder mHtmlStringBuilder;

        ChannelSearchItemHolder(View itemView, int viewType) {
            super(itemView, viewType);
            mSdvImg = (SimpleDraweeView) getView(R.id.sdv_img);
            mTvName = (TextView) getView(R.id.name);
            mTvDesc = (PrefixTagTextView) getView(R.id.desc);
            mTvNum = (TextView) getView(R.id.num);
            mBtn = (TextView) getView(R.id.btn);
            mNeedAudit = getView(R.id.tv_need_audit);
        }

        @Override
        public void setData(final Channel data) {
            super.setData(data);
            // The row click is set on every bind and opens the channel_id captured from this data.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChannelReadMainActivity.open(new ContextProxy(v.getContext()),
                            data.channel_id);
                }
            });
            mSdvImg.setImageURI(TPUtil.parseImgUrl(data.title_image, TPUtil.IMAGE_SIZE_70, TPUtil.IMAGE_SIZE_70, R.drawable.img5));
            mTvName.setText(data.title);
            // Shown when need_audit is 0 and hidden for any other value.
            mNeedAudit.setVisibility(data.need_audit == 0 ? View.VISIBLE : View.GONE);
            // channel_type 0 takes the apply-to-edit layout, and any other value takes the
            // submission layout below.
            if (data.channel_type == 0) {
                mTvDesc.setVisibility(View.GONE);
                mTvName.setCompoundDrawables(null, null, null, null);
                // Clears the name icon and button listener that a recycled holder may keep from a
                // submission row. setOnClickListener marks the view clickable even for a null
                // listener, so setClickable(false) has to come after it.
                mBtn.setOnClickListener(null);
                mBtn.setClickable(false);
                mBtn.setEnabled(true);
                mTvNum.setText(data.content_num + "部作品");

                switch (data.allow_apply) {
                    case 0:
                    case 1:
                        //可申请编辑、不可申请编辑 统一按按钮处理
                        mBtn.setVisibility(View.VISIBLE);
                        // allow_apply values 0 and 1 share a fixed 68×22 dp button labelled 申请编辑.
                        // Value 0 gets the dashed grey style with grey text, and value 1 gets the
                        // filled style with white text.
                        mBtn.getLayoutParams().height = ScreenUtil.dpToPx(22);
                        mBtn.getLayoutParams().width = ScreenUtil.dpToPx(68);
                        if (data.allow_apply == 0) {
                            mBtn.setBackgroundResource(R.drawable.bg_e2e2e2_corner_3_border_dash_bdbdbd);
                            mBtn.setText("申请编辑");
                            mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_999999));
                        } else {
                            mBtn.setBackgroundResource(R.drawable.btn_bg_fc6970_corners4_15_pre_e25e65);
                            mBtn.setText("申请编辑");
                            mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                        }
                        break;
                    case 2:
                        //已申请，待通过
                        mBtn.setVisibility(View.VISIBLE);
                        // Value 2 drops the background and lets the width wrap the longer pending
                        // text.
                        mBtn.setBackgroundResource(0);
                        mBtn.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        mBtn.setText("已申请，待通过");
                        mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_fc6970));
                        break;
                }

            } else {
                if (mHtmlStringBuilder == null) {
                    mHtmlStringBuilder = new HtmlStringBuilder();
                }
                mTvDesc.setVisibility(View.VISIBLE);

                // channel_id "1" gets the official icon after the name and a quota line. For
                // example, left_num 3 renders 今日仅剩3个投稿名额 with the 3 in #fc6970.
                if (data.channel_id.equals("1")) {
                    Drawable drawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.icon_home_channel_offical);
                    // setCompoundDrawables draws nothing without bounds, so the drawable's minimum
                    // size is used.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTvName.setCompoundDrawables(null, null, drawable, null);
                // Clears rvw_str on the Channel object itself, so the follow line built below
                // leaves out the review part for this channel.
                data.rvw_str = "";

                    mHtmlStringBuilder.clear();
                    mHtmlStringBuilder.appendStr("今日仅剩")
                            .appendColorStr("#fc6970", String.valueOf(data.left_num))
                            .appendStr("个投稿名额");
                    mTvDesc.setText(mHtmlStringBuilder.build());
                } else {
                    mTvName.setCompoundDrawables(null, null, null, null);
                    // tags is a comma-separated string, so "a,b" becomes ["a","b"]. When tags is
                    // empty the list stays empty and the description is hidden.
                    List<String> tags = new ArrayList<>();
                    if (!TPUtil.isStrEmpty(data.tags)) {
                        Collections.addAll(tags, data.tags.split(","));
                    }
                    mTvDesc.setVisibility(!TPUtil.isStrEmpty(data.tags) ? View.VISIBLE : View.GONE);
                    mTvDesc.setTextString(tags, "");
                }
                // flw_str goes through StringUtils.formatUnit and is colored #ffc440. " | " plus
                // rvw_str is appended only when rvw_str is non-empty.
                mHtmlStringBuilder.clear();
                mHtmlStringBuilder.appendStr("关注 ")
                        .appendColorStr("#ffc440", StringUtils.formatUnit(data.flw_str))
                        .appendStr(!TPUtil.isStrEmpty(data.rvw_str) ? " | " + data.rvw_str : "");
                mTvNum.setText(mHtmlStringBuilder.build());

                // Resets the size, padding and background that a previous bind may have set. This
                // gives statuses 1 and 2, and the overrides below, a plain wrapping text button.
                mBtn.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mBtn.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mBtn.setPadding(0, 0, 0, 0);
                mBtn.setBackgroundResource(0);

                // Statuses 0, 3 and 4 show the same enabled 50×25 dp submit button. Status 1 shows
                // 待审核 and status 2 shows the included text, both disabled. Any other status hides
                // the button.
                switch (data.status) {
                    case 0:
                    case 3:
                        mBtn.setVisibility(View.VISIBLE);
                        mBtn.getLayoutParams().height = ScreenUtil.dpToPx(25);
                        mBtn.getLayoutParams().width = ScreenUtil.dpToPx(50);
                        mBtn.setBackgroundResource(R.drawable.bg_fc6970_corner_3_border_0);

                        mBtn.setText(R.string.magazine_submit);
                        mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                        mBtn.setEnabled(true);
                        break;
                    case 1:
                        //投稿中
                        mBtn.setVisibility(View.VISIBLE);
                        mBtn.setText("待审核");
                        mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_666666));
                        mBtn.setEnabled(false);
                        break;
                    case 4:
                        mBtn.setVisibility(View.VISIBLE);
                        mBtn.getLayoutParams().height = ScreenUtil.dpToPx(25);
                        mBtn.getLayoutParams().width = ScreenUtil.dpToPx(50);
                        mBtn.setBackgroundResource(R.drawable.bg_fc6970_corner_3_border_0);
                        mBtn.setText(R.string.magazine_submit);
                        mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.white));
                        mBtn.setEnabled(true);
                        break;
                    case 2:
                        //已收录
                        mBtn.setVisibility(View.VISIBLE);
                        mBtn.setText(R.string.submit_channel_Included);
                        mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_666666));
                        mBtn.setEnabled(false);
                        break;
                    default:
                        mBtn.setVisibility(View.GONE);
                        break;
                }


                //今日已无投稿名额
                if (data.channel_id.equals("1") && data.left_num <= 0) {
                    // Runs after the status switch, so it overrides it for the official channel
                    // when left_num is 0 or below. For example, status 0 with left_num 0 ends as a
                    // disabled 6点开放投稿 label instead of the submit button.
                    mBtn.setVisibility(View.VISIBLE);
                    mBtn.setText("6点开放投稿");
                    mBtn.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mBtn.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mBtn.setPadding(0, 0, 0, 0);
                    mBtn.setBackgroundResource(0);
                    mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_666666));
                    mBtn.setEnabled(false);
                }

                // Applied last, so unless status is 1 it wins over both the status result and the
                // quota override. For example, status 0 with allow_pos 0 gives a disabled 暂不接受投稿
                // label.
                if (data.status != 1 && data.allow_pos == 0) {
                    mBtn.setVisibility(View.VISIBLE);
                    mBtn.setText("暂不接受投稿");
                    mBtn.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mBtn.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    mBtn.setPadding(0, 0, 0, 0);
                    mBtn.setBackgroundResource(0);
                    mBtn.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_666666));
                    mBtn.setEnabled(false);
                }

                // Attached whatever the state. A disabled or hidden button delivers no taps, so
                // only the enabled submit states reach mListener.onClick.
                mBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClick(data);
                        }
                    }
                });
            }
        }
    }


    /**
     * Called with the bound Channel when its submission button is tapped.
     */
    public interface ChannelSearchItemClickListener {
        void onClick(Channel data);
    }

}
