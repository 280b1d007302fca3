/*
 * Shows a confirmation screen for handing out channel rewards, in either editor or author mode.
 * The members arrive through the launching intent and are split by reward value. Members with a
 * positive reward go into the have-give list, which also supplies the gem and gold totals. The
 * others go into a collapsible not-give list. Submit sends only the rewarded members to the
 * channel repository. It then either reports RESULT_OK and opens the completion screen, or shows
 * the repeated-reward dialog. Callers launch it through the two open methods and must route
 * onActivityResult through handleOnResult.
 */
package com.evneren.gugu.module.channel.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.channel.ChannelRewardMember;
import com.evneren.gugu.data.model.channel.WealthInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.channel.award.RepetitionRewardDialog;
import com.evneren.gugu.modules.channel.award.adapter.ChannelGrantRewardHaveGiveAdapter;
import com.evneren.gugu.modules.channel.award.adapter.ChannelGrantRewardNotGiveAdapter;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ChannelGrantAwardConfirmActivity extends BaseActivity {

    private final static String EXTRA_ID = "EXTRA_ID" ;
    private final static String EXTRA_INCOME = "EXTRA_INCOME" ;
    private final static String EXTRA_MEMBERS = "EXTRA_MEMBERS" ;
    /**
     * handleOnResult recognises this screen's result only by this request code, so it has to stay
     * the same value that openForResult passes.
     */
    private final static int REQUEST_CODE_COMPLETE = 110;
    /**
     * The type is sent unchanged to saveChannelReward and the repeated-reward dialog, and it picks
     * the editor or author title strings in initData.
     */
    public static final int TYPE_EDITOR = 1;
    public static final int TYPE_AUTHOR = 2;

    // 兼容视图
    private TextView mTvCountGoldValue;
    private TextView mTvCountGemsValue;
    private TextView mBtnStepback;
    private ViewGroup mLayoutNotGive;
    private ImageView mIvToggleOneline;
    private TextView mBtnSubmit;
    private RecyclerView mRvNotGiveMember;
    private RecyclerView mRvHaveGiveMember;
    private TextView mTvNoGiveTitle;
    private TextView mTvGiveTitle;

    // 适配器
    private ChannelGrantRewardNotGiveAdapter mAdapterNotGive;
    private ChannelGrantRewardHaveGiveAdapter mAdapterHaveGive;

    // 数据
    private String channelId;
    private int type;
    private WealthInfo wealthInfo;
    private List<ChannelRewardMember> members;

    /**
     * The list must be an ArrayList because the bundle stores it with putParcelableArrayList.
     */
    public static void openEditorForResult(Activity context, String channelId, WealthInfo wealthInfo, ArrayList<ChannelRewardMember> members) {
        openForResult(context, channelId, wealthInfo, members, TYPE_EDITOR);
    }

    public static void openAuthorForResult(Activity context, String channelId, WealthInfo wealthInfo, ArrayList<ChannelRewardMember> members) {
        openForResult(context, channelId, wealthInfo, members, TYPE_AUTHOR);
    }

    /**
     * The "extra_type" key is a literal rather than a constant, so it must match the key read in
     * onCreate exactly.
     */
    private static void openForResult(Activity context, String channelId, WealthInfo wealthInfo, ArrayList<ChannelRewardMember> members, int type) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ID, channelId);
        bundle.putParcelable(EXTRA_INCOME, wealthInfo);
        bundle.putParcelableArrayList(EXTRA_MEMBERS, members);
        bundle.putInt("extra_type", type);
        IntentUtil.startActivityForResult(context, ChannelGrantAwardConfirmActivity.class, REQUEST_CODE_COMPLETE, bundle);
    }

    /**
     * onActivityResult 处理
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param result Intent
     * @param callback 打赏成功时回调 true
     * @return true为已经处理，false为不是当前事件
     */
    public static boolean handleOnResult(int requestCode, int resultCode, Intent result, OnResultCallback<Boolean> callback){
        // A null callback makes this return false even for a matching result, so the caller treats
        // the event as not handled.
        if (callback == null) {
            return false;
        }

        // Only the pair (110, RESULT_OK) is handled. For example, (110, RESULT_CANCELED) returns
        // false, so the callback only ever receives true.
        if (requestCode == REQUEST_CODE_COMPLETE && resultCode == Activity.RESULT_OK) {
            callback.onResult(true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before initView looks up its views.
        setContentView(R.layout.activity_channel_grant_member_confirm);
        // 初始数据
        channelId = getIntent().getStringExtra(EXTRA_ID);
        wealthInfo = getIntent().getParcelableExtra(EXTRA_INCOME);
        members = getIntent().getParcelableArrayListExtra(EXTRA_MEMBERS);
        // If the extra is absent, the screen falls back to editor mode.
        type = getIntent().getIntExtra("extra_type", TYPE_EDITOR);

        // initView has to run first because initData fills the adapters and views it creates.
        initView();
        initData();
    }

    private void initView(){
        // 统一兼容图层
        mTvCountGoldValue = findView(R.id.tv_gold_value);
        mTvCountGemsValue = findView(R.id.tv_count_gems_value);
        mBtnStepback = findView(R.id.btn_stepback);
        mLayoutNotGive = findView(R.id.layout_not_give);
        mIvToggleOneline = findView(R.id.iv_toggle_oneline);
        mBtnSubmit = findView(R.id.btn_submit);
        mRvNotGiveMember = findView(R.id.rv_not_give);
        mRvHaveGiveMember = findView(R.id.rv_have_give);
        mTvNoGiveTitle = (TextView) findViewById(R.id.tv_no_give_title);
        mTvGiveTitle = (TextView) findViewById(R.id.tv_give_title);

        // getLayoutManager relies on a layout manager declared in the layout. Auto-measure with
        // nested scrolling off makes the list measure all of its rows instead of scrolling by
        // itself.
        mRvNotGiveMember.getLayoutManager().setAutoMeasureEnabled(true);
        mRvNotGiveMember.setNestedScrollingEnabled(false);
        mRvNotGiveMember.setHasFixedSize(true);
        mRvNotGiveMember.addItemDecoration(new SpaceItemDecoration(ScreenUtil.dpToPx(15), ScreenUtil.dpToPx(15)));
        mAdapterNotGive = new ChannelGrantRewardNotGiveAdapter(this);
        // The list starts collapsed, which matches the btn_open_nor icon used for the collapsed
        // state in the toggle handler.
        mAdapterNotGive.setOnlyOneLine(true);
        mRvNotGiveMember.setAdapter(mAdapterNotGive);

        mRvHaveGiveMember.getLayoutManager().setAutoMeasureEnabled(true);
        mRvHaveGiveMember.setNestedScrollingEnabled(false);
        mRvHaveGiveMember.setHasFixedSize(true);
        mAdapterHaveGive = new ChannelGrantRewardHaveGiveAdapter(this);
        mRvHaveGiveMember.setAdapter(mAdapterHaveGive);

        // throttleFirst drops further taps for one second, so a rapid double tap calls finish only
        // once.
        RxView.clicks(mBtnStepback).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object aLong) throws Exception {
                    finish();
                }
            });
        RxView.clicks(mIvToggleOneline).throttleFirst(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object aLong) throws Exception {
                    // The collapsed flag is flipped first and the list is then re-laid out to show
                    // the new row count. The icon is chosen from the new state, btn_open_nor when
                    // collapsed and btn_open_pre when expanded.
                    mAdapterNotGive.setOnlyOneLine(!mAdapterNotGive.getOnlyOneLine());
                    mRvNotGiveMember.requestLayout();
                    if (mAdapterNotGive.getOnlyOneLine()) {
                        mIvToggleOneline.setImageResource(R.drawable.btn_open_nor);
                    } else {
                        mIvToggleOneline.setImageResource(R.drawable.btn_open_pre);
                    }
                }
            });
        RxView.clicks(mBtnSubmit).throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object aLong) throws Exception {
                    // This uses the same positive-reward rule as initData, so the submitted
                    // members are exactly those shown in the have-give list. The list is final so
                    // the completion callback can pass it on.
                    final ArrayList<ChannelRewardMember> haveGiveMembers = new ArrayList<>();
                    for (ChannelRewardMember member : members) {
                        if (member.getRewardValue() > 0) {
                            haveGiveMembers.add(member);
                        }
                    }
                    // channelId and type come from the launching intent.
                    RepositoryProvider.providerChannel()
                            .saveChannelReward(channelId, type, haveGiveMembers)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(new Consumer<Disposable>() {
                                @Override
                                public void accept(Disposable disposable) throws Exception {
                                    showLoadingDialog();
                                }
                            })
                            .doOnTerminate(new Action() {
                                @Override
                                public void run() throws Exception {
                                    dismissLoadingDialog();
                                }
                            })
                            .compose(RxUtil.<Integer>bindToLifecycle(ChannelGrantAwardConfirmActivity.this))
                            .subscribe(new Consumer<Integer>() {
                                @Override
                                public void accept(Integer integer) throws Exception {
                                    // A result of 1 means the rewards were saved, and any other
                                    // value is treated as already rewarded. setResult runs before
                                    // finish so the caller receives RESULT_OK. The completion
                                    // screen is then started with this activity as its context.
                                    if (integer == 1) {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                        ChannelGrantAwardCompleteActivity.open(ChannelGrantAwardConfirmActivity.this, haveGiveMembers);
                                    } else {
                                        // 打赏过了
                                        RepetitionRewardDialog.showRepetitionRewardDialog(ChannelGrantAwardConfirmActivity.this, channelId, type, new RepetitionRewardDialog.IRepetitionRewardDialog() {
                                            @Override
                                            public void onExit() {
                                                // Leaving the dialog also reports RESULT_OK, so the
                                                // caller's handleOnResult callback fires just as on
                                                // a fresh save.
                                                setResult(Activity.RESULT_OK);
                                                finish();
                                            }

                                            @Override
                                            public void onCheckout(List<ChannelRewardMember> data) {
                                                // Checking out opens the completion screen with the
                                                // dialog's list, without setting a result or
                                                // finishing, so this screen stays in the back stack.
                                                ChannelGrantAwardCompleteActivity.open(ChannelGrantAwardConfirmActivity.this, (ArrayList<ChannelRewardMember>) data);
                                            }
                                        });
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // On failure the dialog is dismissed, the error is logged, and
                                    // its message is shown as a toast, leaving the screen open for
                                    // another submit.
                                    dismissLoadingDialog();
                                    LogUtils.e(throwable);
                                    ToastUtils.show(throwable.getMessage());
                                }
                            });
                }
            });
    }

    /**
     * Members are partitioned by rewardValue. A value above zero goes to haveGives, and zero or
     * below goes to notGives. For example, values 3, 0 and 5 give two rewarded members and one
     * unrewarded member.
     */
    private void initData(){
        List<ChannelRewardMember> notGives = new ArrayList<>();
        List<ChannelRewardMember> haveGives = new ArrayList<>();
        for (ChannelRewardMember member : members) {
            if (member.getRewardValue() > 0) {
                haveGives.add(member);
            } else {
                notGives.add(member);
            }
        }

        // Any type other than TYPE_EDITOR gets the author title.
        if (type == TYPE_EDITOR) {
            mTvNoGiveTitle.setText(R.string.channel_grant_reward_confirm_not_give_editor_title);
        } else {
            mTvNoGiveTitle.setText(R.string.channel_grant_reward_confirm_not_give_author_title);
        }
        mAdapterNotGive.setData(notGives);
        mAdapterNotGive.notifyDataSetChanged();
        // The expand toggle is only offered when there are more than five unrewarded members. Five
        // hides it and six shows it.
        if (notGives.size() <= 5) {
            mIvToggleOneline.setVisibility(View.GONE);
        }
        // With no unrewarded members the whole not-give section is hidden, not just the toggle.
        if (notGives.size() <= 0) {
            mLayoutNotGive.setVisibility(View.GONE);
        }

        if (type == TYPE_EDITOR) {
            mTvGiveTitle.setText(R.string.channel_grant_reward_confirm_have_give_editor_title);
        } else {
            mTvGiveTitle.setText(R.string.channel_grant_reward_confirm_have_give_author_title);
        }
        mAdapterHaveGive.setData(haveGives);
        mAdapterHaveGive.notifyDataSetChanged();

        // Both totals are read back from the have-give adapter after setData, so they cover only
        // the rewarded members and are formatted by StringUtils.formatUnit.
        mTvCountGemsValue.setText(StringUtils.formatUnit(mAdapterHaveGive.getCountGems()));
        mTvCountGoldValue.setText(StringUtils.formatUnit(mAdapterHaveGive.getCountGold()));
    }
}
