/*
 * Binds the club home screen to ComicClubMainActivityPresenter in an MVP split. onCreate finds the
 * views, routes each button to one onClick switch that forwards to a presenter method, and asks
 * the presenter to refresh. The presenter answers through the View contract: the loading methods
 * toggle the loading widget, setClubInfo fills the header, and the dot and count methods show or
 * hide the badges. The views must be bound before refresh runs, because those callbacks write
 * straight to the fields.
 */
package com.evneren.gugu.module.club;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.module.club.contract.ComicClubMainActivityContract;
import com.evneren.gugu.module.club.presenter.ComicClubMainActivityPresenter;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 我的漫画社: the home of the club I belong to, with its level, rank and members, and the entries
 * to its messages, tasks, chat, sign-in, shop, style, upgrade, recruiting, plans and post bar.
 * Back hands the loaded club data to the caller.
 */
public class ComicClubMainActivity extends MvpActivity<ComicClubMainActivityPresenter>
        implements ComicClubMainActivityContract.View, View.OnClickListener {

    /**
     * View references are assigned once in onCreate and used by the contract callbacks; they are
     * null until then.
     */
    private SimpleDraweeView ivIcon;
    private ImageView ivIconBg;
    private SimpleDraweeView ivBg;
    private ComicLoadingWidget loadingWidget;
    private TextView tvLevel;
    private TextView tvClubName;
    private TextView tvRank;
    private TextView tvMemberNum;
    private TextView tvContribution;
    private TextView tvMsgDot;
    private TextView tvChatDot;
    private View vSignInDot;
    private TextView tvPlanUnread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comic_club_main);
        StatusBarUtil.appOverlayStatusBar(this, true, true);

        ivIcon = findViewById(R.id.iv_icon);
        ivIconBg = findViewById(R.id.iv_icon_bg);
        ivBg = findViewById(R.id.iv_bg);
        loadingWidget = findViewById(R.id.loading);
        tvLevel = findViewById(R.id.tv_level);
        tvClubName = findViewById(R.id.tv_club_name);
        tvRank = findViewById(R.id.tv_rank);
        tvMemberNum = findViewById(R.id.tv_member_num);
        tvContribution = findViewById(R.id.tv_contribution);
        tvMsgDot = findViewById(R.id.tv_msg_dot);
        tvChatDot = findViewById(R.id.tv_chat_dot);
        vSignInDot = findViewById(R.id.v_sign_in_dot);
        tvPlanUnread = findViewById(R.id.tv_plan_unread);

        // Each id here gets this activity as its click listener. A new id added here needs a
        // matching case in onClick, and an id missing from the layout makes findViewById return
        // null and crash.
        int[] clickable = {R.id.iv_back, R.id.iv_icon, R.id.tv_rank, R.id.iv_msg, R.id.iv_task, R.id.iv_chat,
                R.id.iv_sign_in, R.id.iv_shop, R.id.iv_style, R.id.iv_update, R.id.iv_recruit, R.id.iv_plan,
                R.id.iv_post_bar};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        // A tap on retry after a failed load repeats the same refresh that start-up runs.
        loadingWidget.setOnLoadingAgainClickListener(v -> getPresenter().refresh());

        // This runs last, after every view is bound, so the presenter's callbacks find the views
        // ready.
        getPresenter().refresh();
    }

    @NonNull
    @Override
    protected ComicClubMainActivityPresenter createPresenter() {
        // The presenter is built with this activity as its View.
        return new ComicClubMainActivityPresenter(this);
    }

    @Override
    public void setClubInfo(String icon, String bg, boolean isFrame, int level, String name, int rank, int rankStatus, int currMember, int totalMember) {
        // the presenter passes active_rank, rank_status, member_num and allow_member_num, in that order
        ivIcon.setImageURI(QiniuUtil.fixQiniuServerUrlAndCrop(icon, 48, 48));
        // isFrame chooses which of two frame images is drawn behind the icon.
        ivIconBg.setImageResource(isFrame ? R.drawable.comic_club_touxiang_guajian : R.drawable.comic_club_touxiangkuang);
        // The background is cropped to the screen size in dp and built with auto-play, so an
        // animated background starts playing once it loads.
        ivBg.setController(Fresco.newDraweeControllerBuilder()
                .setUri(QiniuUtil.fixQiniuServerUrlAndCrop(bg, DisplayUtils.getWidthDp(), DisplayUtils.getHeightDp()))
                .setAutoPlayAnimations(true)
                .build());
        // For example, level 3 shows as LV3.
        tvLevel.setText("LV" + level);
        tvClubName.setText(name);
        // Ranks above 999 are capped: 1000 shows as 999+, while 999 shows as 999.
        tvRank.setText(rank > 999 ? "999+" : String.valueOf(rank));
        // Members show as current/total, for example 12/30.
        String members = currMember + "/" + totalMember;
        SpannableStringBuilder builder = new SpannableStringBuilder(members);
        // The span covers only the digits of currMember, so for 12/30 it colours characters 0 to
        // 2, which is "12".
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_fb7d83)), 0,
                String.valueOf(currMember).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMemberNum.setText(builder);
    }

    @Override
    public void showLoading() {
        loadingWidget.setVisibility(View.VISIBLE);
        // The first argument is 0 here and 1 in showLoadingFail. The widget stays visible in both
        // cases, and closeLoading hides it.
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
        tvPlanUnread.setVisibility(View.GONE);
    }

    @Override
    public void hideMsgUnReadDot() {
        tvMsgDot.setVisibility(View.GONE);
    }

    @Override
    public void setChatUnReadCount(int unReadCount) {
        // Goes through setCount, so 0 or less hides the dot and counts above 99 show 99+.
        setCount(tvChatDot, unReadCount);
    }

    @Override
    public void hideChatUnReadDot() {
        tvChatDot.setVisibility(View.GONE);
    }

    @Override
    public void hideSignInUnReadDot() {
        vSignInDot.setVisibility(View.GONE);
    }

    @Override
    public void setPlanUnReadCount(String pos1Text) {
        // Takes text rather than a number. Null, empty or "0" hides the badge, and any other text,
        // such as "5" or "120", is shown as is, with no 99+ cap.
        if (TextUtils.isEmpty(pos1Text) || "0".equals(pos1Text)) {
            tvPlanUnread.setVisibility(View.GONE);
        } else {
            tvPlanUnread.setVisibility(View.VISIBLE);
            tvPlanUnread.setText(pos1Text);
        }
    }

    /**
     * show is the sign-in dot; text is the unread message count, hidden when empty or 0.
     */
    @Override
    public void showClubUnReadDot(boolean show, String text) {
        vSignInDot.setVisibility(show ? View.VISIBLE : View.GONE);
        // Follows the same empty-or-"0" rule as setPlanUnReadCount, and the text is shown
        // uncapped.
        if (TextUtils.isEmpty(text) || "0".equals(text)) {
            tvMsgDot.setVisibility(View.GONE);
        } else {
            tvMsgDot.setVisibility(View.VISIBLE);
            tvMsgDot.setText(text);
        }
    }

    /**
     * Shared by the numeric badges: 0 or a negative count hides the badge, 5 shows "5", and 100
     * shows "99+".
     */
    private void setCount(TextView dot, int count) {
        if (count <= 0) {
            dot.setVisibility(View.GONE);
        } else {
            dot.setVisibility(View.VISIBLE);
            dot.setText(count > 99 ? "99+" : String.valueOf(count));
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter is told before super, which finishes the activity, so anything the
        // presenter hands back must be in place before the screen closes.
        getPresenter().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each case forwards to one presenter method. Only the ids in the clickable array reach
        // this switch.
        switch (v.getId()) {
            case R.id.iv_back:
                // The on-screen back button takes the same path as the system back, so the
                // presenter is notified either way.
                onBackPressed();
                break;
            case R.id.iv_icon:
                getPresenter().onClickIcon();
                break;
            case R.id.tv_rank:
                getPresenter().onClickRank();
                break;
            case R.id.iv_msg:
                getPresenter().onClickMsg();
                break;
            case R.id.iv_task:
                getPresenter().onClickTask();
                break;
            case R.id.iv_chat:
                getPresenter().onClickChat();
                break;
            case R.id.iv_sign_in:
                getPresenter().onClickSignIn();
                break;
            case R.id.iv_shop:
                getPresenter().onClickShop();
                break;
            case R.id.iv_style:
                getPresenter().onClickStyle();
                break;
            case R.id.iv_update:
                getPresenter().onClickUpdate();
                break;
            case R.id.iv_recruit:
                getPresenter().onClickRecruit();
                break;
            case R.id.iv_plan:
                getPresenter().onClickPlan();
                break;
            case R.id.iv_post_bar:
                getPresenter().onClickComicPostBar();
                break;
            default:
                break;
        }
    }
}
