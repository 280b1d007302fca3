/*
 * Shows the invite activity's reward rules from an InviteInfo passed as a Serializable extra, as
 * open does. onCreate binds the layout and wires the title bar's back button to onBackPressed. It
 * fills a vertical RecyclerView with one row per award grade, giving count and gems, after a
 * leading row of empty strings. It then builds one numbered line per award_rule string inside the
 * textList LinearLayout. All content comes from the extra.
 */
package com.evneren.gugu.modules.invite_activity;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.databinding.ActivityInviteRuleBinding;
import com.evneren.gugu.modules.invite_activity.adapter.InviteRuleAdapter;
import com.evneren.gugu.modules.invite_activity.value.InviteInfo;
import com.evneren.gugu.modules.invite_activity.value.InviteRuleItemVal;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请活动规则
 */
public class InviteRuleActivity extends BaseActivity {
    /**
     * 活动详情的key键值
     */
    public static final String INVITE_RULE_INFO = "invite_rule_info";
    private ActivityInviteRuleBinding mActivityInviteRuleBinding;
    private InviteInfo mInviteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityInviteRuleBinding = DataBindingUtil.setContentView(this, R.layout.activity_invite_rule);
        //标题
        mActivityInviteRuleBinding.titleBar.setTitle(getResources().getString(R.string.invite_title));
        mActivityInviteRuleBinding.titleBar.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Precondition: the extra under INVITE_RULE_INFO is a non-null InviteInfo with award_grade
        // and award_rule filled in, since both are read directly below.
        mInviteInfo = (InviteInfo) getIntent().getSerializableExtra(INVITE_RULE_INFO);
        //详情
        List<InviteRuleItemVal> list = new ArrayList<>();
        for (int i = 0; i < mInviteInfo.award_grade.size(); i++) {
            InviteInfo.AwardGrade awardGrade = mInviteInfo.award_grade.get(i);
            // Both numbers become strings for the row, e.g. num 5 and gems 100 become "5" and
            // "100".
            InviteRuleItemVal val = new InviteRuleItemVal(String.valueOf(awardGrade.num), String.valueOf(awardGrade.gems));
            list.add(val);
        }
        InviteRuleItemVal topVal = new InviteRuleItemVal("", "");
        // Added after the loop, this entry ends up at position 0, ahead of every grade row.
        list.add(0, topVal);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mActivityInviteRuleBinding.inviteRecyclerView.setHasFixedSize(true);
        mActivityInviteRuleBinding.inviteRecyclerView.setLayoutManager(mLinearLayoutManager);
        mActivityInviteRuleBinding.inviteRecyclerView.setAdapter(new InviteRuleAdapter(list));
        //规则
        LinearLayout textList = mActivityInviteRuleBinding.textList;
        for (int i = 0; i < mInviteInfo.award_rule.length; i++) {
            RelativeLayout rlayout = new RelativeLayout(this);
            TextView textView = new TextView(this);
            textView.setTextColor(getResources().getColor(R.color.color_222222));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setText(String.valueOf(i + 1) + ".");
            // The id i + 1 lets the rule text be anchored RIGHT_OF this number. Starting at 1
            // keeps the id nonzero, because RelativeLayout treats a zero anchor as no rule.
            textView.setId(i + 1);
            rlayout.addView(textView);
            RelativeLayout.LayoutParams rl_lpara2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rl_lpara2.addRule(RelativeLayout.RIGHT_OF, i + 1);
            rl_lpara2.setMargins(ScreenUtil.dpToPx(6), 0, 0, 0);
            TextView textViewItem = new TextView(this);
            textViewItem.setTextColor(getResources().getColor(R.color.color_222222));
            textViewItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // Adds 7dp between the wrapped lines of a long rule, with the spacing multiplier left
            // at 1.
            textViewItem.setLineSpacing(ScreenUtil.dpToPx(7), 1);
            textViewItem.setText(mInviteInfo.award_rule[i]);
            rlayout.addView(textViewItem, rl_lpara2);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Each rule row gets a 13dp top margin, so the first rule is also pushed down from the
            // top of the list.
            layoutParams.setMargins(0, ScreenUtil.dpToPx(13), 0, 0);
            textList.addView(rlayout, layoutParams);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Starts this screen with inviteinfo stored as a Serializable under INVITE_RULE_INFO, the key
     * that onCreate reads back.
     */
    public static void open(Context context, InviteInfo inviteinfo) {
        Intent intent = new Intent(context, InviteRuleActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(INVITE_RULE_INFO, inviteinfo);
        intent.putExtras(mBundle);
        context.startActivity(intent);
    }
}
