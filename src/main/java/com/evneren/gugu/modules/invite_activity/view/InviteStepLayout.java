/*
 * Shows a row of up to nine invite reward slots over a progress background, and lets the user
 * claim a reward by tapping its slot. setUiData stores the grade list, the award kind and the
 * invite count. It counts the leading grades with status 1 or 2 as the current step, and setStep
 * then runs update, which sizes the background's progress and redraws each slot from its grade's
 * status. A tap on a slot image goes through gradeAt to requestInviteAwardNew, which keeps at most
 * one claim request in flight per grade by tracking pending grades in claimingGrades. On success
 * that grade's status is set to 2 in place and update redraws the slots.
 */
package com.evneren.gugu.modules.invite_activity.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.IntRange;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.invite.InviteAwardGrade;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Every child view is looked up once in init, so the inflated layout must hold each id asked for
 * there. findViewById returns null for a missing id, and the later calls on that field would then
 * throw.
 */
public class InviteStepLayout extends RelativeLayout {
    /**
     * Receives three ints from update: a step index, the invites counted into the current segment,
     * and that segment's width.
     */
    private InviteStepBackgroupView backgroupView;
    /**
     * Slot n is drawn by ivStepN, tvStepN and tvStepNNum and shows list index n-1. The image is
     * also the tap target for claiming that entry.
     */
    private ImageView ivStep1, ivStep2, ivStep3, ivStep4, ivStep5, ivStep6, ivStep7, ivStep8, ivStep9;
    private TextView tvStep1, tvStep2, tvStep3, tvStep4, tvStep5, tvStep6, tvStep7, tvStep8, tvStep9;
    private TextView tvStep1Num, tvStep2Num, tvStep3Num, tvStep4Num, tvStep5Num, tvStep6Num, tvStep7Num, tvStep8Num, tvStep9Num;

    /**
     * Number of leading grades whose status is 1 or 2. When step is neither 0 nor the list size,
     * update reads dataList at both step-1 and step, so whoever calls setStep must keep it within
     * 0..dataList.size().
     */
    @IntRange(from = 0, to = 9)
    private int step;

    /**
     * One builder is shared by every slot label, so update clears it before building each one.
     */
    private HtmlStringBuilder htmlStringBuilder;

    /**
     * Total invites, compared in update against each grade's num threshold.
     */
    private int inviteNum;

    /**
     * Kept by reference, not copied. A successful claim writes status 2 into one of its elements,
     * so the list the caller passed to setUiData changes too.
     */
    private List<InviteAwardGrade> dataList;
    /**
     * Picks both the icon and the amount field shown on each unclaimed slot: gems when true,
     * goldGems when false.
     */
    private boolean isGemsAward;

    /**
     * Grades with a claim request in flight. add returns false for a grade already here, which
     * drops a second tap on it. Membership follows InviteAwardGrade's equals and hashCode.
     */
    private final Set<InviteAwardGrade> claimingGrades = new HashSet<>();

    /**
     * Each constructor passes its arguments to the matching RelativeLayout constructor and then
     * runs init, so the view works both when built in code and when inflated from XML.
     */
    public InviteStepLayout(Context context) {
        super(context);
        init(context);
    }

    public InviteStepLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InviteStepLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public InviteStepLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(final Context context) {
        // Passing this as the root attaches the layout's views as children, which is what lets the
        // findViewById calls below find them.
        inflate(context, R.layout.view_invite_step, this);

        backgroupView = (InviteStepBackgroupView) findViewById(R.id.step_bg);

        ivStep1 = (ImageView) findViewById(R.id.iv_step_1);
        ivStep2 = (ImageView) findViewById(R.id.iv_step_2);
        ivStep3 = (ImageView) findViewById(R.id.iv_step_3);
        ivStep4 = (ImageView) findViewById(R.id.iv_step_4);
        ivStep5 = (ImageView) findViewById(R.id.iv_step_5);
        ivStep6 = (ImageView) findViewById(R.id.iv_step_6);
        ivStep7 = (ImageView) findViewById(R.id.iv_step_7);
        ivStep8 = (ImageView) findViewById(R.id.iv_step_8);
        ivStep9 = (ImageView) findViewById(R.id.iv_step_9);

        tvStep1 = (TextView) findViewById(R.id.tv_step_1);
        tvStep2 = (TextView) findViewById(R.id.tv_step_2);
        tvStep3 = (TextView) findViewById(R.id.tv_step_3);
        tvStep4 = (TextView) findViewById(R.id.tv_step_4);
        tvStep5 = (TextView) findViewById(R.id.tv_step_5);
        tvStep6 = (TextView) findViewById(R.id.tv_step_6);
        tvStep7 = (TextView) findViewById(R.id.tv_step_7);
        tvStep8 = (TextView) findViewById(R.id.tv_step_8);
        tvStep9 = (TextView) findViewById(R.id.tv_step_9);

        tvStep1Num = (TextView) findViewById(R.id.tv_step_1_num);
        tvStep2Num = (TextView) findViewById(R.id.tv_step_2_num);
        tvStep3Num = (TextView) findViewById(R.id.tv_step_3_num);
        tvStep4Num = (TextView) findViewById(R.id.tv_step_4_num);
        tvStep5Num = (TextView) findViewById(R.id.tv_step_5_num);
        tvStep6Num = (TextView) findViewById(R.id.tv_step_6_num);
        tvStep7Num = (TextView) findViewById(R.id.tv_step_7_num);
        tvStep8Num = (TextView) findViewById(R.id.tv_step_8_num);
        tvStep9Num = (TextView) findViewById(R.id.tv_step_9_num);

        // Built before the click handlers are set up, although the handlers themselves never use
        // it; only update does.
        htmlStringBuilder = new HtmlStringBuilder();

        // Tapping slot n claims list entry n-1. throttleFirst keeps the first tap and drops
        // further taps for 300 ms, so a quick double tap sends one request. The handlers read
        // dataList at tap time, and a tap on a slot with no entry does nothing.
        RxView.clicks(ivStep1)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        requestInviteAwardNew(gradeAt(0));
                    }
                });

        RxView.clicks(ivStep2)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        requestInviteAwardNew(gradeAt(1));
                    }
                });

        RxView.clicks(ivStep3)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        requestInviteAwardNew(gradeAt(2));
                    }
                });

        RxView.clicks(ivStep4)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        requestInviteAwardNew(gradeAt(3));
                    }
                });

        RxView.clicks(ivStep5)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        requestInviteAwardNew(gradeAt(4));
                    }
                });

        RxView.clicks(ivStep6)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        requestInviteAwardNew(gradeAt(5));
                    }
                });

        RxView.clicks(ivStep7)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        requestInviteAwardNew(gradeAt(6));
                    }
                });

        RxView.clicks(ivStep8)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        requestInviteAwardNew(gradeAt(7));
                    }
                });

        RxView.clicks(ivStep9)
                .throttleFirst(300, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        requestInviteAwardNew(gradeAt(8));
                    }
                });
    }

    /**
     * Gives null when no list is set or the index is past its end. For example, with three grades,
     * gradeAt(5) is null and the tap on slot 6 is ignored.
     */
    private InviteAwardGrade gradeAt(int index) {
        return dataList != null && index < dataList.size() ? dataList.get(index) : null;
    }

    /**
     * Stores all three values before computing the step, because setStep calls update, which reads
     * them.
     */
    public void setUiData(final List<InviteAwardGrade> dataList, boolean isGemsAward, int inviteNum) {

        this.isGemsAward = isGemsAward;

        this.dataList = dataList;

        this.inviteNum = inviteNum;

        if (dataList != null && dataList.size() > 0) {

            // Example: statuses [2, 1, 0, 1] give step 2. The loop breaks at the first 0, so the
            // later 1 is not counted.
            int step = 0;

            // Count the leading grades that are claimable (1) or already claimed (2)
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).status == 1 || dataList.get(i).status == 2) {
                    step++;
                } else {
                    break;
                }
            }
            setStep(step);
        } else {
            // With a null or empty list, update returns at once, so every slot and the background
            // keep what they showed before.
            setStep(0);
        }
    }

    /**
     * Public, so the step can be forced without a new list. The view redraws right away from the
     * stored list and invite count.
     */
    public void setStep(@IntRange(from = 0, to = 9) int step) {
        this.step = step;
        update();
    }

    /**
     * Two passes. First, the background is given the progress within the segment the invite count
     * falls in. Second, each slot is redrawn from its grade. Only num and inviteNum drive the
     * background, so a status change alone does not move it.
     */
    private void update() {

        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        // Before the first grade, progress runs from zero toward the first threshold. With nums
        // [3, 5, 10] and 2 invites this calls setStep(0, 2, 3).
        if (step == 0) {
            backgroupView.setStep(step, inviteNum, dataList.get(step).num);
        } else if (step == dataList.size()) {
            int prevNum = dataList.size() > 1 ? dataList.get(dataList.size()-2).num : 0;
            backgroupView.setStep(step, inviteNum - prevNum,
                    dataList.get(dataList.size()-1).num - prevNum);
        } else if (inviteNum == dataList.get(step -1).num){
            backgroupView.setStep(step - 1, 1, 1);
        } else {
            backgroupView.setStep(step, inviteNum - dataList.get(step -1).num,
                    dataList.get(step).num - dataList.get(step -1).num);
        }

        // Status 0 or 1 shows the reward icon, the amount and the threshold, and status 1 also
        // gets the claimable image. Any other status shows the claimed image and the fixed label
        // and hides the threshold. Slots with no list entry are left as they were.
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                switch (i) {
                    case 0:
                        if (dataList.get(i).status == 0 ||
                                dataList.get(i).status == 1) {
                            ivStep1.setImageResource(dataList.get(i).status == 1 ? R.drawable.rs_lq : R.drawable.rs_0);
                            // Without this clear, the shared builder would still hold the previous
                            // slot's icon and amount, and they would be prepended to this label.
                            htmlStringBuilder.clear();
                            // The label is the award icon, a space, then "x" and the amount. For
                            // example, gems 50 with isGemsAward true shows the diamond icon
                            // followed by x50.
                            tvStep1.setText(htmlStringBuilder
                                    .appendDrawable(isGemsAward ? R.drawable.icon_diamond_24 : R.drawable.icon_jz_24)
                                    .appendSpace().appendStr("x" + (isGemsAward ? dataList.get(i).gems : dataList.get(i).goldGems)).build());
                            tvStep1Num.setVisibility(View.VISIBLE);
                            tvStep1Num.setText(String.valueOf(dataList.get(i).num));
                        } else {
                            ivStep1.setImageResource(R.drawable.rs_pre);
                            tvStep1.setText("已领取");
                            tvStep1Num.setVisibility(View.GONE);
                        }
                        break;
                    // Same drawing as slot 1, applied to the second grade and the slot 2 views.
                    // The cases below repeat it for slots 3 to 9.
                    case 1:
                        if (dataList.get(i).status == 0 ||
                                dataList.get(i).status == 1) {
                            ivStep2.setImageResource(dataList.get(i).status == 1 ? R.drawable.rs_lq : R.drawable.rs_0);
                            htmlStringBuilder.clear();
                            tvStep2.setText(htmlStringBuilder
                                    .appendDrawable(isGemsAward ? R.drawable.icon_diamond_24 : R.drawable.icon_jz_24)
                                    .appendSpace().appendStr("x" + (isGemsAward ? dataList.get(i).gems : dataList.get(i).goldGems)).build());
                            tvStep2Num.setVisibility(View.VISIBLE);
                            tvStep2Num.setText(String.valueOf(dataList.get(i).num));
                        } else {
                            ivStep2.setImageResource(R.drawable.rs_pre);
                            tvStep2.setText("已领取");
                            tvStep2Num.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (dataList.get(i).status == 0 ||
                                dataList.get(i).status == 1) {
                            ivStep3.setImageResource(dataList.get(i).status == 1 ? R.drawable.rs_lq : R.drawable.rs_0);
                            htmlStringBuilder.clear();
                            tvStep3.setText(htmlStringBuilder
                                    .appendDrawable(isGemsAward ? R.drawable.icon_diamond_24 : R.drawable.icon_jz_24)
                                    .appendSpace().appendStr("x" + (isGemsAward ? dataList.get(i).gems : dataList.get(i).goldGems)).build());
                            tvStep3Num.setVisibility(View.VISIBLE);
                            tvStep3Num.setText(String.valueOf(dataList.get(i).num));
                        } else {
                            ivStep3.setImageResource(R.drawable.rs_pre);
                            tvStep3.setText("已领取");
                            tvStep3Num.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        if (dataList.get(i).status == 0 ||
                                dataList.get(i).status == 1) {
                            ivStep4.setImageResource(dataList.get(i).status == 1 ? R.drawable.rs_lq : R.drawable.rs_0);
                            htmlStringBuilder.clear();
                            tvStep4.setText(htmlStringBuilder
                                    .appendDrawable(isGemsAward ? R.drawable.icon_diamond_24 : R.drawable.icon_jz_24)
                                    .appendSpace().appendStr("x" + (isGemsAward ? dataList.get(i).gems : dataList.get(i).goldGems)).build());
                            tvStep4Num.setVisibility(View.VISIBLE);
                            tvStep4Num.setText(String.valueOf(dataList.get(i).num));
                        } else {
                            ivStep4.setImageResource(R.drawable.rs_pre);
                            tvStep4.setText("已领取");
                            tvStep4Num.setVisibility(View.GONE);
                        }
                        break;
                    case 4:
                        if (dataList.get(i).status == 0 ||
                                dataList.get(i).status == 1) {
                            ivStep5.setImageResource(dataList.get(i).status == 1 ? R.drawable.rs_lq : R.drawable.rs_0);
                            htmlStringBuilder.clear();
                            tvStep5.setText(htmlStringBuilder
                                    .appendDrawable(isGemsAward ? R.drawable.icon_diamond_24 : R.drawable.icon_jz_24)
                                    .appendSpace().appendStr("x" + (isGemsAward ? dataList.get(i).gems : dataList.get(i).goldGems)).build());
                            tvStep5Num.setVisibility(View.VISIBLE);
                            tvStep5Num.setText(String.valueOf(dataList.get(i).num));
                        } else {
                            ivStep5.setImageResource(R.drawable.rs_pre);
                            tvStep5.setText("已领取");
                            tvStep5Num.setVisibility(View.GONE);
                        }
                        break;
                    case 5:
                        if (dataList.get(i).status == 0 ||
                                dataList.get(i).status == 1) {
                            ivStep6.setImageResource(dataList.get(i).status == 1 ? R.drawable.rs_lq : R.drawable.rs_0);
                            htmlStringBuilder.clear();
                            tvStep6.setText(htmlStringBuilder
                                    .appendDrawable(isGemsAward ? R.drawable.icon_diamond_24 : R.drawable.icon_jz_24)
                                    .appendSpace().appendStr("x" + (isGemsAward ? dataList.get(i).gems : dataList.get(i).goldGems)).build());
                            tvStep6Num.setVisibility(View.VISIBLE);
                            tvStep6Num.setText(String.valueOf(dataList.get(i).num));
                        } else {
                            ivStep6.setImageResource(R.drawable.rs_pre);
                            tvStep6.setText("已领取");
                            tvStep6Num.setVisibility(View.GONE);
                        }
                        break;
                    case 6:
                        if (dataList.get(i).status == 0 ||
                                dataList.get(i).status == 1) {
                            ivStep7.setImageResource(dataList.get(i).status == 1 ? R.drawable.rs_lq : R.drawable.rs_0);
                            htmlStringBuilder.clear();
                            tvStep7.setText(htmlStringBuilder
                                    .appendDrawable(isGemsAward ? R.drawable.icon_diamond_24 : R.drawable.icon_jz_24)
                                    .appendSpace().appendStr("x" + (isGemsAward ? dataList.get(i).gems : dataList.get(i).goldGems)).build());
                            tvStep7Num.setVisibility(View.VISIBLE);
                            tvStep7Num.setText(String.valueOf(dataList.get(i).num));
                        } else {
                            ivStep7.setImageResource(R.drawable.rs_pre);
                            tvStep7.setText("已领取");
                            tvStep7Num.setVisibility(View.GONE);
                        }
                        break;
                    case 7:
                        if (dataList.get(i).status == 0 ||
                                dataList.get(i).status == 1) {
                            ivStep8.setImageResource(dataList.get(i).status == 1 ? R.drawable.rs_lq : R.drawable.rs_0);
                            htmlStringBuilder.clear();
                            tvStep8.setText(htmlStringBuilder
                                    .appendDrawable(isGemsAward ? R.drawable.icon_diamond_24 : R.drawable.icon_jz_24)
                                    .appendSpace().appendStr("x" + (isGemsAward ? dataList.get(i).gems : dataList.get(i).goldGems)).build());
                            tvStep8Num.setVisibility(View.VISIBLE);
                            tvStep8Num.setText(String.valueOf(dataList.get(i).num));
                        } else {
                            ivStep8.setImageResource(R.drawable.rs_pre);
                            tvStep8.setText("已领取");
                            tvStep8Num.setVisibility(View.GONE);
                        }
                        break;
                    case 8:
                        if (dataList.get(i).status == 0 ||
                                dataList.get(i).status == 1) {
                            ivStep9.setImageResource(dataList.get(i).status == 1 ? R.drawable.rs_lq : R.drawable.rs_0);
                            htmlStringBuilder.clear();
                            tvStep9.setText(htmlStringBuilder
                                    .appendDrawable(isGemsAward ? R.drawable.icon_diamond_24 : R.drawable.icon_jz_24)
                                    .appendSpace().appendStr("x" + (isGemsAward ? dataList.get(i).gems : dataList.get(i).goldGems)).build());
                            tvStep9Num.setVisibility(View.VISIBLE);
                            tvStep9Num.setText(String.valueOf(dataList.get(i).num));
                        } else {
                            ivStep9.setImageResource(R.drawable.rs_pre);
                            tvStep9.setText("已领取");
                            tvStep9Num.setVisibility(View.GONE);
                        }
                        break;
                    // List entries past index 8 have no slot and are not drawn.
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Only a grade with status 1 and no claim already pending sends a claim request. A null grade
     * or any other status does nothing.
     */
    private void requestInviteAwardNew(final InviteAwardGrade inviteAwardGrade) {

        // gradeAt yields null for a slot with no entry, and such a tap ends here.
        if (inviteAwardGrade == null) return;

        // The status test runs first, so only a claimable grade is added to claimingGrades. add
        // both tests for a pending request and marks this one as pending.
        if (inviteAwardGrade.status == 1 && claimingGrades.add(inviteAwardGrade)) {
            RepositoryProvider.providerInvite().getInviteAwardNew(inviteAwardGrade.grade)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(RxUtil.<JsonElement>bindToLifecycle(this))
                    .doOnTerminate(new Action() {
                        // Runs on success and on error and clears the pending mark. After a
                        // success the status is 2, so later taps fail the status check. After an
                        // error the status is still 1, so the grade can be claimed again.
                        @Override
                        public void run() {
                            claimingGrades.remove(inviteAwardGrade);
                        }
                    })
                    .subscribe(new Consumer<JsonElement>() {
                        @Override
                        public void accept(JsonElement o) {
                            // The grade is changed in place in the shared list, and update redraws
                            // its slot with the claimed image. The step field is not recounted, so
                            // the background progress stays as it was.
                            inviteAwardGrade.status = 2;
                            update();
                            ToastUtils.show("奖励到账");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            // The grade's status is left unchanged here, so its slot still shows
                            // as claimable and the user can tap it again.
                            LogUtils.e(e);
                            ToastUtils.show(ExceptionUtils.getDescription(e));
                        }
                    });
        }
    }
}
