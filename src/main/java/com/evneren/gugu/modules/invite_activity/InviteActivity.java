/*
 * Builds the invite screen: a summary header, a share button, and a tab strip over a pager holding
 * a rules page and an invite history page. In onCreate the views are looked up and both fragments
 * are created before the pager adapter is built from them. One invite info request then fills the
 * header. It also pushes the data into both fragments through their update methods, so those
 * fragments must have their views by the time the response arrives. Tapping the button opens a
 * share dialog with the invite share model.
 */
package com.evneren.gugu.modules.invite_activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.testdropmy.ViewPagerMatchStateAdapter;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.data.model.invite.InviteInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.invite_activity.fragment.InviteHistoryFragment;
import com.evneren.gugu.modules.invite_activity.fragment.InviteRuleFragment;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请有礼/累计奖励
 */

public class InviteActivity extends BaseActivity {

    /**
     * Header views written by the invite info callback; all are looked up in onCreate before the
     * request starts.
     */
    private View layoutTips;
    private TextView tvNotice;
    private TextView tvInviteNum;
    private TextView tvInviteReward;
    private ViewPager viewPager;
    private MPagerSlidingTabStrip tabStrip;

    /**
     * Kept as fields so the response callback calls update on the same instances that
     * getFragmentList hands to the pager adapter.
     */
    private InviteRuleFragment ruleFragment;
    private InviteHistoryFragment historyFragment;

    public static void open(Context context) {
        // Wraps the plain context and delegates to the proxy overload, so both entry points start
        // the activity the same way.
        open(new ContextProxy(context));
    }

    public static void open(ContextProxy context) {
        Intent intent = new Intent(context.getContext(), InviteActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        layoutTips = findViewById(R.id.layout_tips);
        tvNotice = (TextView) findViewById(R.id.tv_notice);
        tvInviteNum = (TextView) findViewById(R.id.tv_invite_num);
        tvInviteReward = (TextView) findViewById(R.id.tv_invite_reward);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tab_bar_layout);

        TextView inviteGo = (TextView) findViewById(R.id.invite_go);
        HtmlStringBuilder inviteGoBuilder = new HtmlStringBuilder();
        // The button label is the task text, a diamond icon, then the diamond word, joined into
        // one styled string.
        inviteGoBuilder
                .appendStrRes(R.string.invite_task_go)
                .appendDrawable(R.drawable.icon_diamond_28)
                .appendStrRes(R.string.activity_my_wealth_diamond);
        inviteGo.setText(inviteGoBuilder.build());
        inviteGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareInvite();
            }
        });

        // Must run before the adapter is created below, because getFragmentList reads these fields
        // and would otherwise put nulls in the list.
        ruleFragment = InviteRuleFragment.newInstance();
        historyFragment = InviteHistoryFragment.newInstance();

        // Keeps both pages loaded, so neither fragment's views are torn down while its page is off
        // screen.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ViewPagerMatchStateAdapter(getSupportFragmentManager(), getTitles(), getFragmentList(), this));
        tabStrip.setViewPager(viewPager);

        // Results are observed on the main thread because the callback writes to views, and
        // bindToLifecycle ends the subscription with this activity's lifecycle.
        RepositoryProvider.providerInvite().getInviteInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(new Consumer<InviteInfo>() {
                    @Override
                    public void accept(InviteInfo inviteInfo) throws Exception {
                        // The notice appears only when isActivity equals 1 and the notice text is
                        // non-empty; otherwise the tips layout keeps whatever visibility the
                        // layout file gives it.
                        if (inviteInfo.isActivity == 1) {
                            if (!TextUtils.isEmpty(inviteInfo.notice)) {
                                layoutTips.setVisibility(View.VISIBLE);
                                tvNotice.setText(inviteInfo.notice);
                            }
                        }

                        HtmlStringBuilder numBuilder = new HtmlStringBuilder();
                        // Reads as one sentence with the invite count highlighted in its own
                        // color.
                        tvInviteNum.setText(numBuilder
                                .appendStr("我已邀请")
                                .appendColorStr("#FC6970", String.valueOf(inviteInfo.inviteNum))
                                .appendStr("人加入触漫")
                                .build());

                        HtmlStringBuilder rewardBuilder = new HtmlStringBuilder();
                        rewardBuilder.appendStr("累积获得奖励");
                        // The gold gem part appears when isActivity is 1 or goldGems is positive.
                        // For example, isActivity 0 with goldGems 0 leaves only the diamond
                        // amount. The normal gem amount below is always appended.
                        if (inviteInfo.isActivity == 1 || inviteInfo.goldGems > 0) {
                            rewardBuilder.appendSpace()
                                    .appendDrawable(R.drawable.icon_jz_24)
                                    .appendSpace()
                                    .appendInt(inviteInfo.goldGems)
                                    .appendSpace();
                        }
                        rewardBuilder.appendSpace()
                                .appendDrawable(R.drawable.icon_diamond_24)
                                .appendSpace()
                                .appendInt(inviteInfo.normalGems);
                        tvInviteReward.setText(rewardBuilder.build());

                        // The rules page receives the whole info, while the history page receives
                        // only the invitee count for its header.
                        ruleFragment.update(inviteInfo);
                        historyFragment.update(inviteInfo.inviteeNum);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the error is logged and its description is toasted, and the
                        // header keeps its layout defaults.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * The order must match getFragmentList, so that the first tab titles the rules page and the
     * second titles the history page.
     */
    public String[] getTitles() {
        return new String[]{"奖励规则", "邀请记录"};
    }

    protected List<Fragment> getFragmentList() {
        List<Fragment> list = new ArrayList<>();
        list.add(ruleFragment);
        list.add(historyFragment);
        return list;
    }

    /**
     * The share result is ignored, because all three listener callbacks are empty.
     */
    private void shareInvite() {
        ShareDialog dialog = new ShareDialog(this);
        dialog.setShareModel(ShareUtil.ShareModel.createInviteShareModel());
        dialog.setOnShareResultListener(new OnShareResultListener() {
            @Override
            public void onShareCancel() {
            }

            @Override
            public void onShareFail(String message) {
            }

            @Override
            public void onShareComplete(String message) {
            }
        });
        dialog.show();
    }
}
