/*
 * Displays the reward rules and a step progress view from the invite info the activity pushes in.
 * Each update clears the rule container and, when rules exist, sets up the step layout and builds
 * one horizontal row per rule. Each row holds a numbered prefix and the rule's description,
 * colored by rule type. Update must come after onViewCreated, since it writes into views looked up
 * there.
 */
package com.evneren.gugu.modules.invite_activity.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.data.model.invite.InviteInfo;
import com.evneren.gugu.data.model.invite.InviteRule;
import com.evneren.gugu.modules.invite_activity.view.InviteStepLayout;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;

public class InviteRuleFragment extends BaseFragment {
    private ViewGroup layoutRule;
    private InviteStepLayout stepLayout;

    public static InviteRuleFragment newInstance() {
        return new InviteRuleFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_invite_reward_rule, container, false);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        layoutRule = (ViewGroup) view.findViewById(R.id.layout_rule);
        stepLayout = (InviteStepLayout) view.findViewById(R.id.step_layout);
    }

    public void update(InviteInfo inviteInfo) {
        refreshRule(inviteInfo);
    }

    private void refreshRule(InviteInfo info) {
        // Clearing first makes repeated updates replace the rows rather than stack new ones under
        // the old.
        layoutRule.removeAllViews();
        // With no rules, the container stays empty and the step layout is not reconfigured on this
        // update.
        if (CollectionUtils.isEmpty(info.rules)) {
            return;
        }

        // Passes the award grades, whether isActivity equals 2, and the invite count.
        stepLayout.setUiData(info.awardGrade, info.isActivity == 2, info.inviteNum);

        for (int i = 0; i < info.rules.size(); i++) {
            InviteRule rule = info.rules.get(i);
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);

            TextView num = new TextView(getContext());
            // Rules of type 1 use color_fc6a70 and all others use color_666666. The description
            // view repeats the same choice so the whole row shares one color.
            num.setTextColor(rule.type == 1 ? ResourcesUtils.getColor(R.color.color_fc6a70) : ResourcesUtils.getColor(R.color.color_666666));
            num.setTextSize(12F);
            // Numbering starts at 1, so index 0 shows "1、".
            num.setText((i + 1) + "、");
            layout.addView(num);

            TextView describe = new TextView(getContext());
            describe.setTextColor(rule.type == 1 ? ResourcesUtils.getColor(R.color.color_fc6a70) : ResourcesUtils.getColor(R.color.color_666666));
            describe.setTextSize(12F);
            // Adds 5 dp of extra spacing, converted to pixels, between wrapped lines, with the
            // multiplier left at 1.
            describe.setLineSpacing(DisplayUtils.dp2px(5F), 1.f);
            describe.setText(rule.describe);
            layout.addView(describe);

            // Each row spans the container's width and wraps its height to the description text.
            layoutRule.addView(layout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            );
        }
    }


}
