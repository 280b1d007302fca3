package com.evneren.gugu.modules.channel.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BadgeView;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.utils.IMUtil;
import com.evneren.gugu.modules.channel.ChannelMessageListActivity;
import com.evneren.gugu.modules.channel.ChannelReportActivity;
import com.evneren.gugu.modules.channel.ChannelSettingActivity;
import com.evneren.gugu.modules.channel.domain.ChannelInnerInfoVal;
import com.evneren.gugu.modules.channel.domain.ChannelReadHeaderTaskVal;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.BubbleTextView;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ChannelMainHeaderItem extends RelativeLayout {
    private WindowInsetsCompat mLastWindowInsets;
    private View mBtnBack;
    private View mBtnSetting;
    private View mBtnShare;
    private View mBtnMessage;
    private View mBtnHelp;
    private View mBtnPreView;
    private View mBtnReport;
    private View mIvDhk;
    private SimpleDraweeView mSdvImg;
    private TextView mTvDesc;
    private TextView mTvReward;
    private RecyclerView mRecyclerView;
    private Object mData;
    private ObjectAnimator mAnimDhk;
    private ObjectAnimator mAnimDesc;
    private ArrayList<Object> mList;
    private ImageView mIvStatus;

    //公用群
    private View mBtnBJQ, mBtnZZQ;
    private BubbleTextView mTvRedDotBJQ;
    private BubbleTextView mTvRedDotZZQ;

    public ChannelMainHeaderItem(Context context) {
        super(context);
        RelativeLayout.inflate(getContext(), R.layout.channel_read_header_item, this);
        ViewCompat.setOnApplyWindowInsetsListener(this, new android.support.v4.view.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                if (mLastWindowInsets == null) {
                    mLastWindowInsets = insets;
                    fitCurrentUI(mLastWindowInsets.getSystemWindowInsetTop());
                }
                return insets.consumeSystemWindowInsets();
            }
        });
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        init();
    }

    private void init() {
        mBtnBack = findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelCreateEvent event = new ChannelCreateEvent();
                event.type = "click_main_back";
                EventBus.getDefault().postSticky(event);
            }
        });
        mBtnSetting = findViewById(R.id.btn_setting);
        mBtnShare = findViewById(R.id.btn_share);
        mBtnMessage = findViewById(R.id.btn_message);
        mBtnHelp = findViewById(R.id.btn_help);
        mBtnPreView = findViewById(R.id.btn_yl);
        mBtnReport = findViewById(R.id.btn_pdbb);
        mIvDhk = findViewById(R.id.dhk);
        mSdvImg = (SimpleDraweeView) findViewById(R.id.sdv_img);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
        mTvReward = (TextView) findViewById(R.id.tv_reward);
        mTvReward.setVisibility(GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        mRecyclerView.setAdapter(new ChannelMainHeaderTaskAdapter());
        mIvStatus = (ImageView) findViewById(R.id.iv_status);

        mAnimDhk = ObjectAnimator.ofFloat(mIvDhk, "alpha", new float[]{mIvDhk.getAlpha(), 0});
        mAnimDesc = ObjectAnimator.ofFloat(mTvDesc, "alpha", new float[]{mTvDesc.getAlpha(), 0});
        mBtnPreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelInnerInfoVal val = (ChannelInnerInfoVal)mData;
                ChannelReadMainActivity.open(new ContextProxy(getContext()), val.channel_id);
            }
        });
        mBtnBJQ = findViewById(R.id.btn_bjq);
        mBtnZZQ = findViewById(R.id.btn_zzq);
        mTvRedDotBJQ = (BubbleTextView) findViewById(R.id.red_dot_bjq);
        mTvRedDotZZQ = (BubbleTextView) findViewById(R.id.red_dot_zzq);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mLastWindowInsets == null) {
            ViewCompat.requestApplyInsets(this);
        }
    }

    private void fitCurrentUI(int topInset) {
        RelativeLayout.LayoutParams params = (LayoutParams) mBtnBack.getLayoutParams();
        params.topMargin = topInset;
        mBtnBack.setLayoutParams(params);
    }


    public void setData(Object data) {
        mData = data;
        if (mData != null) {
            CommitData();
        }
    }



    private void onSetAnim() {
        mAnimDhk.setFloatValues(mIvDhk.getAlpha(), 0);
        mAnimDesc.setFloatValues(mTvDesc.getAlpha(), 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(900);
        set.setInterpolator(new DecelerateInterpolator());
        set.play(mAnimDhk).with(mAnimDesc);
        set.start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mIvDhk.setVisibility(GONE);
                mTvDesc.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mIvDhk.setVisibility(GONE);
                mTvDesc.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    private void CommitData() {
        final ChannelInnerInfoVal val = (ChannelInnerInfoVal) mData;
        mList = new ArrayList<>();
        mTvReward.setVisibility(TypeParseUtil.parseInt(val.reward_new) > 0? VISIBLE : GONE);
        mTvReward.setText(val.reward_new);
        int c = 0;
        for(int i = 0;i < val.task_list.size();i++){
            if (val.task_list.get(i).status == 1) {
                c++;
            }
        }
        if (c == val.task_list.size()) {
            mIvStatus.setImageResource(R.drawable.jz_wc);
        } else {
            mIvStatus.setImageResource(R.drawable.jz_dwc);
        }
        mTvDesc.setText(val.greeting);
        if (TPUtil.isStrEmpty(val.greeting)) {
            mIvDhk.setVisibility(GONE);
        } else {
            mIvDhk.setVisibility(VISIBLE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSetAnim();
                }
            }, 5000);
        }
        if(val.title_image != null){
            mSdvImg.setImageURI(TPUtil.parseImg(val.title_image,100,100));
        }
        for(int i = 0;i < 4;i++){
            ChannelReadHeaderTaskVal mVal = new ChannelReadHeaderTaskVal();
            mVal.id = i;
            if(i == 0){
                mVal.name = "编辑管理";
                mVal.red_dot = val.member_apply_new;
            }else if(i == 1){
                mVal.name = "审稿/邀稿";
                if(TPUtil.isStrEmpty(val.content_apply_new)) {
                    if (val.content_invite_new == 1) {
                        mVal.red_dot = "0";
                    }
                }else{
                    mVal.red_dot = val.content_apply_new;
                }
            }else if(i == 2){
                mVal.name = "排首页";
            }else if(i == 3){
                mVal.name = "每日荐稿";
            }
            mList.add(mVal);
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mBtnSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (val.member_type == 1) {
                    ChannelSettingActivity.open(getContext(),val.channel_id);
                } else {
                    CreateUtils.trace(this, "只有主编可以设置~", "只有主编可以设置~");
                }
            }
        });
        mBtnReport.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelReportActivity.open((Activity) getContext(),val.channel_id);
            }
        });
        mBtnHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsActivity.open(new ContextProxy(getContext()),val.intro_url);
            }
        });
        mBtnBJQ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.openEditorGroupChat(v.getContext(), val.channel_id);
            }
        });
        mBtnZZQ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.openAuthorGroupChat(v.getContext(), val.channel_id);
            }
        });
        if (val.unreadCount > 0) {
            BadgeView.with(mBtnMessage).showNumber(val.unreadCount);
        } else {
            BadgeView.with(mBtnMessage).hideMarker();
        }
        mBtnMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelMessageListActivity.open(getContext(), val.channel_id);
            }
        });


        if (IM.get().getConversationService() != null) {
            // group type 3: author group, 2: editor group
            int zzqCount = IM.get().getConversationService()
                    .getLocalUnreadMsgCountFromGroup(IMUtil.getIMGroupID(3, val.channel_id));
            int bjqCount = IM.get().getConversationService()
                    .getLocalUnreadMsgCountFromGroup(IMUtil.getIMGroupID(2, val.channel_id));
            mTvRedDotZZQ.setNumber(zzqCount);
            mTvRedDotZZQ.setVisibility(zzqCount > 0 ? VISIBLE : GONE);
            mTvRedDotBJQ.setNumber(bjqCount);
            mTvRedDotBJQ.setVisibility(bjqCount > 0 ? VISIBLE : GONE);
        }
    }


    private class ChannelMainHeaderTaskAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChannelMainHeaderTaskHolder(new ChannelReadHeaderTaskItem(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ChannelMainHeaderTaskHolder)holder).bind(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList == null?0:mList.size();
        }

        private class ChannelMainHeaderTaskHolder extends RecyclerView.ViewHolder {
            private ChannelReadHeaderTaskItem mItem;

            ChannelMainHeaderTaskHolder(View itemView) {
                super(itemView);
                mItem = (ChannelReadHeaderTaskItem)itemView;
            }

            public void bind(Object obj) {
                mItem.setData(obj);
            }
        }
    }
}
