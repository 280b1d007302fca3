/*
 * Fills the lower half of a reward-question header from a NewOfferRewardInfo: a reward line built
 * with HtmlStringBuilder, a remaining-time or ended label with a clock icon, an answer count, a
 * report button, and up to three reference image thumbnails. The constructors inflate
 * offer_reward_head_bottom_item into this layout, and init caches the child views. setData then
 * stores the object, and CommitData binds it. Each CommitData call first resets the visibilities
 * and replaces the listeners from the previous bind. That lets the same view be bound again to a
 * different item, as NewOfferRewardHeaderRegister does when it rebinds its holder.
 */
package com.evneren.gugu.modules.new_offer_reward.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImagePreviewDelOrSaveActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardQuestionInfoVal;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;

import java.util.ArrayList;

public class NewOfferRewardHeadBottomItem extends RelativeLayout {
    /**
     * Held as Object, but CommitData casts it to NewOfferRewardQuestionInfoVal.NewOfferRewardInfo,
     * so a non-null value of any other type throws ClassCastException.
     */
    private Object mData;
    /**
     * Created on the first bind and reused after that. It is cleared before each build so that
     * text from an earlier bind does not pile up.
     */
    private HtmlStringBuilder mBuilder;
    private TextView mTvReward;
    private TextView mTvLeftTime;
    private TextView mTvAnswer;
    private View mViewReport;
    /**
     * The three thumbnail views in layout order. CommitData indexes this list by reference image
     * position, so no more than three images are ever shown.
     */
    private ArrayList<SimpleDraweeView> mListImg;
    private View mVImgLayout;
    private View mVLine;
    private View mVImgTitle;

    public NewOfferRewardHeadBottomItem(Context context) {
        this(context, null);
    }

    public NewOfferRewardHeadBottomItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewOfferRewardHeadBottomItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.offer_reward_head_bottom_item, this);
        init();
    }

    private void init() {
        mTvReward = (TextView) findViewById(R.id.tv_offer);
        mTvLeftTime = (TextView) findViewById(R.id.left_time);
        mTvAnswer = (TextView) findViewById(R.id.num);

        mVImgTitle = findViewById(R.id.tv_title);
        mVLine = findViewById(R.id.line2);
        mVImgLayout = findViewById(R.id.img_layout);

        mViewReport = findViewById(R.id.tv_report);

        if (mListImg == null) {
            mListImg = new ArrayList<>();
        }
        mListImg.clear();
        SimpleDraweeView sdv_1 = (SimpleDraweeView) findViewById(R.id.sdv_1);
        SimpleDraweeView sdv_2 = (SimpleDraweeView) findViewById(R.id.sdv_2);
        SimpleDraweeView sdv_3 = (SimpleDraweeView) findViewById(R.id.sdv_3);
        mListImg.add(sdv_1);
        mListImg.add(sdv_2);
        mListImg.add(sdv_3);
    }

    public void setData(Object data) {
        this.mData = data;
        // A null argument still replaces mData but binds nothing, so the views keep showing the
        // previous item.
        if (null != mData) {
            CommitData();
        }
    }

    private void CommitData() {
        final NewOfferRewardQuestionInfoVal.NewOfferRewardInfo val = (NewOfferRewardQuestionInfoVal.NewOfferRewardInfo) mData;
        if (mBuilder == null) {
            mBuilder = new HtmlStringBuilder();
        }
        mBuilder.clear();
        // reward_type 1 gets the diamond icon, 4 gets icon_jz_24, and every other value gets the
        // coin. For 4, this line first picks the coin and the check below replaces it.
        int icon = val.reward_type == 1 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24;
        if (val.reward_type == 4){
            icon = R.drawable.icon_jz_24;
        }
        // Builds the icon, then " x" plus accept_value, three spaces, the experience label in
        // green, and " +" plus exp_value. For example, accept_value 50 and exp_value 10 give icon
        // " x50", spaces, label " +10".
        mBuilder.appendDrawable(icon)
                .appendStr(" x" + val.accept_value)
                .appendSpace()
                .appendSpace()
                .appendSpace()
                .appendColorStr("#36D09B", "经验").appendStr(" +" + val.exp_value);
        mTvReward.setText(mBuilder.build());

        // Status 2 shows the ended text and removes the clock icon. Any other status shows
        // show_time after the remaining prefix, with the clock icon.
        if (val.status == 2){
            mTvLeftTime.setText("已结束");
            mTvLeftTime.setCompoundDrawables(null,null,null,null);
        }else {
            mTvLeftTime.setText("剩余" + val.show_time);
            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_time_long_24);
            // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
            // set to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTvLeftTime.setCompoundDrawables(drawable, null, null, null);
        }

        // A null answer_num is shown as "0", so the label never reads "null".
        String answerNum = val.answer_num == null ? "0" : val.answer_num;
        mTvAnswer.setText(answerNum + "个回答");

        // Replaced on every bind so that the click uses the current item's reward_question_id. A
        // logged-out user is sent to the welcome screen instead of the report screen.
        mViewReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 举报
                if (!SettingsManagement.isLogin()) {
                    WelcomeActivity.openWelcome(v.getContext(), true);
                } else {
                    ReportActivity.openReportContent(new ContextProxy(getContext()), val.reward_question_id, ReportContentType.REWARD);
                }
            }
        });
        // Hides the image section and every thumbnail first, so a bind without reference images
        // shows nothing left over from the previous item.
        mVImgLayout.setVisibility(GONE);
        mVLine.setVisibility(GONE);
        mVImgTitle.setVisibility(GONE);
        for (int i=0 ; i<mListImg.size() ; i++){
            // INVISIBLE rather than GONE keeps each unused thumbnail's space in the layout.
            mListImg.get(i).setVisibility(INVISIBLE);
        }
        if (val.reference_img != null && val.reference_img.length > 0){
            mVImgLayout.setVisibility(VISIBLE);
            mVLine.setVisibility(VISIBLE);
            mVImgTitle.setVisibility(VISIBLE);
            // Loops over at most three images. Five reference images show the first three; two
            // images show sdv_1 and sdv_2 while sdv_3 stays invisible.
            for (int i=0 ; i<(val.reference_img.length>3?3:val.reference_img.length) ; i++){
                // Java lambdas and inner classes can only capture effectively final locals, and i
                // changes, so it is copied into a final local for the click listener.
                final int index = i;
                mListImg.get(i).setVisibility(VISIBLE);
                mListImg.get(i).setImageURI(TPUtil.parseImg(val.reference_img[index],112,71));
                // Each tap opens the save preview with the whole reference_img array, not just the
                // shown three, starting at the tapped index.
                mListImg.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击查看参考资料
                        ImagePreviewDelOrSaveActivity.openSave(getContext(),val.reference_img,index);
                    }
                });
            }
        }
    }
}
