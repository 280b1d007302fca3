/*
 * Shows another comic club's home page. The activity reads a club id from its launch intent, binds
 * its views and asks its presenter to load that club. The presenter then pushes results back
 * through View callbacks such as setClubInfo, setApplyStatus and setClubFollowStatus. The clubId
 * field is the only state the requests rely on, so it must be set before the follow button check
 * and the first request. Clicks are routed by view id to presenter methods. A loading widget
 * covers the page during loading and offers a retry.
 */
package com.evneren.gugu.module.club;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.club.contract.OtherComicClubMainActivityContract;
import com.evneren.gugu.module.club.presenter.OtherComicClubMainActivityPresenter;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.ToastUtils;

public class OtherComicClubMainActivity extends MvpActivity<OtherComicClubMainActivityPresenter>
        implements OtherComicClubMainActivityContract.View, View.OnClickListener {

    /**
     * Club id from the launch intent's extra_id. It stays null when that extra is missing or
     * empty, and both requestData calls pass it on as it is.
     */
    private String clubId;
    private SimpleDraweeView ivIcon;
    private ImageView ivIconBg;
    private SimpleDraweeView ivBg;
    private ImageView ivBack;
    private ComicLoadingWidget loadingWidget;
    private TextView tvLevel;
    private TextView tvClubName;
    private TextView tvClubIntro;
    private TextView tvRank;
    private TextView tvMemberNum;
    private ImageView ivPostBar;
    private TextView tvPlanUnread;
    private ImageView ivApply;
    private TextView tvBtnFollow;
    private ImageView ivPlan;
    private ImageView ivHonor;
    private TextView tvApplyMark;
    private FrameLayout flApply;

    /**
     * Shortcut that launches without the clear-top flag.
     */
    public static void open(ContextProxy context, String clubId) {
        open(context, clubId, false);
    }

    /**
     * Accepts a plain Context by wrapping it in a ContextProxy, then follows the same path as the
     * two-argument proxy overload.
     */
    public static void open(Context context, String clubId) {
        open(new ContextProxy(context), clubId);
    }

    /**
     * Puts the club id under extra_id, the key onCreate reads back. When isNewTask is true, only
     * FLAG_ACTIVITY_CLEAR_TOP is added, which clears any activities above an existing instance of
     * this page in the task.
     */
    public static void open(ContextProxy context, String clubId, boolean isNewTask) {
        Intent intent = new Intent(context.getContext(), OtherComicClubMainActivity.class);
        intent.putExtra("extra_id", clubId);
        if (isNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_comic_club_main);
        StatusBarUtil.appOverlayStatusBar(this, true, true);
        // The id is taken only when it is non-empty, so an empty extra leaves clubId null rather
        // than an empty string.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("extra_id"))) {
            clubId = getIntent().getStringExtra("extra_id");
        }

        ivIcon = findViewById(R.id.iv_icon);
        ivIconBg = findViewById(R.id.iv_icon_bg);
        ivBg = findViewById(R.id.iv_bg);
        ivBack = findViewById(R.id.iv_back);
        loadingWidget = findViewById(R.id.loading);
        tvLevel = findViewById(R.id.tv_level);
        tvClubName = findViewById(R.id.tv_club_name);
        tvClubIntro = findViewById(R.id.tv_club_intro);
        tvRank = findViewById(R.id.tv_rank);
        tvMemberNum = findViewById(R.id.tv_member_num);
        ivPostBar = findViewById(R.id.iv_post_bar);
        ivPlan = findViewById(R.id.iv_plan);
        tvPlanUnread = findViewById(R.id.tv_plan_unread);
        ivHonor = findViewById(R.id.iv_honor);
        ivApply = findViewById(R.id.iv_apply);
        tvBtnFollow = findViewById(R.id.tv_btn_follow);
        tvApplyMark = findViewById(R.id.tv_apply_mark);
        flApply = findViewById(R.id.fl_apply);

        ivIcon.setOnClickListener(this);
        tvLevel.setOnClickListener(this);
        tvClubIntro.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvRank.setOnClickListener(this);
        ivPostBar.setOnClickListener(this);
        ivPlan.setOnClickListener(this);
        ivHonor.setOnClickListener(this);
        ivApply.setOnClickListener(this);
        tvMemberNum.setOnClickListener(this);
        tvBtnFollow.setOnClickListener(this);
        // Retry after a failed load repeats the request with the same clubId.
        loadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                getPresenter().requestData(clubId);
            }
        });

        // Must run after clubId is read, because it compares clubId with the stored own-club id.
        // With a null clubId the comparison is false, so the button shows.
        showFollowBtn();

        getPresenter().requestData(clubId);
    }

    /**
     * Fills the header from one load result. The icon URL goes through QiniuUtil with 48 and 48 as
     * the crop arguments, and isHair picks between two frame drawables. The level gets an LV
     * prefix, so level 5 reads LV5. Both member counts are turned into strings for setMember.
     */
    @Override
    public void setClubInfo(String icon, String bg, boolean isHair, int level, String name, String intro, int rank, int currMember, int totalMember) {
        ivIcon.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(icon, 48, 48));
        ivIconBg.setImageResource(isHair ? R.drawable.comic_club_touxiang_guajian : R.drawable.comic_club_touxiangkuang);
        setBgImg(bg);
        tvLevel.setText("LV" + level);
        tvClubName.setText(name);
        tvClubIntro.setText(intro);
        setRank(rank);
        setMember(currMember + "", totalMember + "");
    }

    @Override
    public void setClubFollowStatus(boolean follow) {
        // Visibility is re-checked before the background and label are set from the follow flag.
        showFollowBtn();
        tvBtnFollow.setBackgroundResource(follow ? R.drawable.selector_comic_club_follow_btn : R.drawable.comic_club_btn_guanzhu_pre);
        tvBtnFollow.setText(!follow ? R.string.has_follow : R.string.aa_addfollow);
    }

    @Override
    public void followSuccess() {
        ToastUtils.show(R.string.follow_success);
    }

    @Override
    public void followFail() {
        ToastUtils.show(R.string.follow_fail);
    }

    @Override
    public void unFollowSuccess() {
        ToastUtils.show(R.string.hmbgva_follow_cancel);
    }

    @Override
    public void unFollowFail() {
        ToastUtils.show(R.string.unfollow_fail);
    }

    /**
     * Shows currNum/totalNum and colors only the current count. For 12 and 50 the text is 12/50,
     * and the span covers indices 0 to 2, which is the 12. EXCLUSIVE_EXCLUSIVE keeps the color
     * from spreading to text inserted at either edge of the span.
     */
    private void setMember(String currNum, String totalNum) {
        String str = currNum + "/" + totalNum;
        int length = currNum.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_fb7d83)), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMemberNum.setText(builder);
    }

    /**
     * Caps the rank label. 1000 or more shows 999+, while 999 and anything lower, zero and
     * negatives included, is shown as it is.
     */
    private void setRank(int rank) {
        if (rank > 999) {
            tvRank.setText("999+");
        } else {
            tvRank.setText("" + rank);
        }
    }

    /**
     * Uses a Fresco controller rather than setImageURI so that animated images play automatically.
     * The URL gets the screen's width and height in dp from DisplayUtils as its crop arguments.
     */
    private void setBgImg(String url) {
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(QiniuUtil.fixQiniuServerUrlAndCrop(url, DisplayUtils.getWidthDp(), DisplayUtils.getHeightDp()))
                .setAutoPlayAnimations(true)
                .build();
        ivBg.setController(controller);
    }

    /**
     * Only zero hides the badge. Any other count, negatives included, shows it, and 100 or more is
     * capped at 99+.
     */
    @Override
    public void showClubUnReadCount(int count) {
        if (count == 0) {
            tvPlanUnread.setVisibility(View.GONE);
        } else {
            tvPlanUnread.setVisibility(View.VISIBLE);
            if (count > 99) {
                tvPlanUnread.setText("99+");
            } else {
                tvPlanUnread.setText("" + count);
            }
        }
    }

    /**
     * 0：未加入，1：可申请，2：申请中，6:可快速加入报名（新用户）
     */
    @Override
    public void setApplyStatus(int state) {
        // The -1 start value never reaches setImageResource, because every branch, the default
        // included, assigns a drawable.
        int resId = -1;
        // Every branch shows flApply and ivApply. Only the icon, its clickability and the hint
        // text vary.
        switch (state) {
            case STATE_CAN_APPLY:
                resId = R.drawable.other_comic_club_shenqing;
                flApply.setVisibility(View.VISIBLE);
                ivApply.setVisibility(View.VISIBLE);
                ivApply.setClickable(true);
                tvApplyMark.setVisibility(View.VISIBLE);
                tvApplyMark.setText(R.string.activity_club_can_apply);
                break;
            // Application pending: the disabled icon shows, it is not clickable, and the join hint
            // is shown.
            case STATE_WAIT:
                resId = R.drawable.other_comic_club_shenqing_dis;
                flApply.setVisibility(View.VISIBLE);
                ivApply.setVisibility(View.VISIBLE);
                ivApply.setClickable(false);
                tvApplyMark.setVisibility(View.VISIBLE);
                tvApplyMark.setText(R.string.activity_club_join_hint);
                break;
            case STATE_QUICK_JOIN:
                resId = R.drawable.other_comic_club_shenqing;
                flApply.setVisibility(View.VISIBLE);
                ivApply.setVisibility(View.VISIBLE);
                ivApply.setClickable(true);
                tvApplyMark.setVisibility(View.VISIBLE);
                tvApplyMark.setText(R.string.activity_accept_apprentice_set_content_item_1);
                break;
            // Not joined: the disabled icon shows but is not clickable. The hint is hidden, so no
            // hint text is set.
            case STATE_NOTHING:
                resId = R.drawable.other_comic_club_shenqing_dis;
                flApply.setVisibility(View.VISIBLE);
                ivApply.setVisibility(View.VISIBLE);
                tvApplyMark.setVisibility(View.GONE);
                ivApply.setClickable(false);
                break;
            // Any code without a case, such as 3, 4 or 5, gets the clickable apply icon with no
            // hint.
            default:
                resId = R.drawable.other_comic_club_shenqing;
                flApply.setVisibility(View.VISIBLE);
                ivApply.setVisibility(View.VISIBLE);
                ivApply.setClickable(true);
                tvApplyMark.setVisibility(View.GONE);
                break;
        }
        ivApply.setImageResource(resId);
    }

    @Override
    public void showLoading() {
        loadingWidget.setVisibility(View.VISIBLE);
        // Differs from showLoadingFail only in the first argument to setComicLoading. Both make
        // the widget visible first.
        loadingWidget.setComicLoading(0, 0, 0);
    }

    @Override
    public void closeLoading() {
        loadingWidget.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingFail() {
        loadingWidget.setVisibility(View.VISIBLE);
        loadingWidget.setComicLoading(1, 0, 0);
    }

    @Override
    public void hidePlanUnReadDot() {
        // Hides the dot only when it is showing, so a repeat call changes nothing.
        if (tvPlanUnread.getVisibility() == View.VISIBLE) {
            tvPlanUnread.setVisibility(View.GONE);
        }
    }

    @Override
    public void showFollowBtn() {
        // The follow button is hidden when the viewed club is the one stored as the user's own.
        if (SettingsManagement.getComicClubId().equals(clubId)) {
            tvBtnFollow.setVisibility(View.GONE);
        } else {
            tvBtnFollow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void toastJoinClubError(String msg) {
        ToastUtils.show(msg);
    }

    @NonNull
    @Override
    protected OtherComicClubMainActivityPresenter createPresenter() {
        // The presenter receives this activity as its View, so its results come back through the
        // callbacks above.
        return new OtherComicClubMainActivityPresenter(this);
    }

    @Override
    public void onClick(View v) {
        // Routes each tap to a presenter action by view id. The back arrow finishes here instead
        // of going through the presenter. Ids with no case, such as the icon, level and intro,
        // which also carry this listener, fall through with no action.
        switch (v.getId()) {
            case R.id.tv_btn_follow:
                getPresenter().onClickFollow();
                break;
            case R.id.iv_apply:
                getPresenter().onClickApply();
                break;
            case R.id.iv_plan:
                getPresenter().onClickPlan();
                break;
            case R.id.tv_member_num:
                getPresenter().onClickMember();
                break;
            case R.id.iv_honor:
                getPresenter().onClickHonor();
                break;
            case R.id.iv_post_bar:
                getPresenter().onClickComicPostBar();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_rank:
                getPresenter().onClickRank();
                break;
        }
    }



    /**
     * Apply state codes matched in setApplyStatus. The gap between 2 and 6 means codes 3 to 5 take
     * its default branch.
     */
    public static final int STATE_NOTHING = 0;      //未加入

    public static final int STATE_CAN_APPLY = 1;    //可申请

    public static final int STATE_WAIT = 2;         //申请中

    public static final int STATE_QUICK_JOIN = 6;   //可快速加入报名（新用户）

    @Override
    public String getPageName() {
        return "2zmstzy";
    }
}
