/*
 * Displays the home screen of a comic club the user has joined: background, icon, name, level,
 * member count, rank, coin, gem or special-task badge, and a row of function buttons. Data loading
 * and click handling are delegated to a HasJoinedFragmentController, which writes back into the
 * views through the inner ViewHandler. The fragment builds the controller once, together with the
 * cached root view, and gives it the handler. On every onResume it passes ClubHomePageData from
 * its arguments to controller.onInit, and onClick routes each button by view id to a controller
 * method. A first-create flag in Settings makes a recruitment guide dialog appear on resume until
 * that dialog is dismissed.
 */
package com.evneren.gugu.modules.club.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.interfaces.IFragmentLife;
import com.evneren.gugu.common.manager.AbsFragmentLife;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.club.ComicClubFunctionView;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.club.controller.EditRecruitmentCenterRecruitController;
import com.evneren.gugu.modules.club.controller.HasJoinedFragmentController;
import com.evneren.gugu.modules.club.model.ClubHomePageData;
import com.evneren.gugu.modules.club.widget.ComicClubIconView;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class DailyComicClubHasJoinedFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Icons for the five function slots, matched by index to functionViews in configFunction, so
     * the order here must follow edit, plan, upgrade, msg, chat.
     */
    private static int[] FUNCTION_IMG = new int[]{R.drawable.btn_comic_club_function_edit,
            R.drawable.btn_comic_club_function_plan,
            R.drawable.btn_comic_club_function_shop,
            R.drawable.btn_comic_club_function_msg,
            R.drawable.btn_comic_club_chatroom};
    /**
     * Argument key that initData reads as a ClubHomePageData; newInstance stores an empty bundle,
     * so the data is null unless a caller puts an entry under this key.
     */
    public static final String FRAGMENT_DATA = "fragment_data";
    private View mView;
    /**
     * Created together with mView and kept for as long as that cached view lives;
     * ViewHandler.onClickLink also uses it.
     */
    HasJoinedFragmentController controller;
    private SimpleDraweeView comicClubBg;
    private ComicClubIconView mComicClubIconView;
    private TextView comicClubName;
    private TextView comicClubLevel;
    private TextView comicClubMemberCount;
    private TextView comicClubCoinsCount;
    private ComicClubFunctionView functionEdit;
    private ComicClubFunctionView functionPlan;
    private ComicClubFunctionView functionUpgrade;
    private ComicClubFunctionView functionMsg;
    /**
     * Bound to the comic_club_chat view; it is the fifth slot, which ViewHandler treats as the
     * chat counter.
     */
    private ComicClubFunctionView functionHonor;
    /**
     * Index order fixes what ViewHandler touches: 1 is the plan slot (red dot and comment count),
     * 3 the message count, 4 the chat count.
     */
    private ComicClubFunctionView[] functionViews;
    private ImageView comicClubLottery;
    private View btnRecruitment;
    private View btnChat;
    private View btnLottery;
    private View btnMission;
    private ImageView btnSign;
    private View viewCoins;
    private ImageView imageViewClubRankState;
    private TextView textViewRank;
    private ImageView mSpecialTaskIcon;
    /**
     * Shared builder for the rank text; setRank clears it before each build.
     */
    private HtmlStringBuilder mHtmlStringBuilder;

    public static DailyComicClubHasJoinedFragment newInstance() {
        DailyComicClubHasJoinedFragment hasJoinedFragment = new DailyComicClubHasJoinedFragment();
        Bundle bundle = new Bundle();
        hasJoinedFragment.setArguments(bundle);
        return hasJoinedFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen key for analytics, kept in a field inherited from BaseFragment.
        _screenName = UMLocationKey.UM_L13;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same caching as other fragments here: the first call inflates and builds the controller,
        // later calls only detach and return the existing view.
        if (mView == null) {
            mView = View.inflate(getActivity(), R.layout.fragment_comic_club_has_joined, null);
            controller = new HasJoinedFragmentController();
            // The handler is attached before onInit can run, since onInit is first called from
            // onResume.
            controller.setIComicClubHasJoinViewHandler(new ViewHandler());
            addFragmentLife(controller);
            initView();
        } else {
            removeParent(mView);
        }
        return mView;
    }

    /**
     * Runs on every onResume, so controller.onInit is called again each time with the same
     * argument data; nothing is called if there are no arguments.
     */
    public void initData() {
        Bundle argments = getArguments();
        if (argments != null) {
            ClubHomePageData data = (ClubHomePageData) argments.getSerializable(FRAGMENT_DATA);
            setFragmentData(data);
        }
    }

    /**
     * 接收home数据控制器初始化
     */
    private void setFragmentData(ClubHomePageData data) {
        // The controller receives this fragment, the home data (possibly null) and the root view.
        controller.onInit(this, data, mView);
    }

    private void initView() {
        functionEdit = (ComicClubFunctionView) mView.findViewById(R.id.comic_club_edit);
        functionPlan = (ComicClubFunctionView) mView.findViewById(R.id.comic_club_plan);
        functionUpgrade = (ComicClubFunctionView) mView.findViewById(R.id.comic_club_upgrade);
        functionMsg = (ComicClubFunctionView) mView.findViewById(R.id.comic_club_msg);
        functionHonor = (ComicClubFunctionView) mView.findViewById(R.id.comic_club_chat);
        // The order of this array sets the indices used by configFunction and by ViewHandler.
        functionViews = new ComicClubFunctionView[]{functionEdit, functionPlan, functionUpgrade, functionMsg, functionHonor};
        // Must run after functionViews is assigned on the line above.
        configFunction();

        mComicClubIconView = (ComicClubIconView) mView.findViewById(R.id.comic_club_icon);
        comicClubBg = (SimpleDraweeView) mView.findViewById(R.id.comic_club_bg);
        comicClubName = (TextView) mView.findViewById(R.id.comic_club_name);
        comicClubLevel = (TextView) mView.findViewById(R.id.comic_club_level);
        comicClubCoinsCount = (TextView) mView.findViewById(R.id.comic_club_coins);
        comicClubLottery = (ImageView) mView.findViewById(R.id.lottery_red_hint);

        btnRecruitment = mView.findViewById(R.id.comic_club_recruitment);
        btnChat = mView.findViewById(R.id.comic_club_weibo);
        btnLottery = mView.findViewById(R.id.comic_club_lottery);
        btnMission = mView.findViewById(R.id.comic_club_mission);
        btnSign = (ImageView) mView.findViewById(R.id.comic_club_sign);

        viewCoins = mView.findViewById(R.id.view_coins);
        imageViewClubRankState = (ImageView) mView.findViewById(R.id.imageViewClubRankState);
        textViewRank = (TextView) mView.findViewById(R.id.textViewRank);
        mSpecialTaskIcon = (ImageView) mView.findViewById(R.id.special_task_icon);

        comicClubMemberCount = (TextView) mView.findViewById(R.id.comic_club_member);
        mHtmlStringBuilder = new HtmlStringBuilder(getResources());
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        // 判断是否是第一次从创建漫画社进入
        if (Settings.isFirstCreateClub()) {
            // Because the check runs on each resume, the dialog can show again until its dismissal
            // clears the flag.
            showRecruitmentDialog();
        }
    }

    private void showRecruitmentDialog() {
        // Two-button guide dialog: the right button opens the recruitment center, and either way
        // of closing it ends the first-create prompt.
        ComicClubQuitDialog dialog = new ComicClubQuitDialog(getContext());

        String title = getResources().getString(R.string.comic_club_guide_recruitment_title);
        String msg = getResources().getString(R.string.comic_club_guide_recruitment_msg);
        String leftText = getResources().getString(R.string.comic_club_guide_recruitment_cancel);
        String rightText = getResources().getString(R.string.comic_club_guide_recruitment_ok);

        dialog.setDialogMsg(title, msg, leftText, rightText);

        dialog.getLeftBtn().setBackgroundResource(R.drawable.bg_recover_dialog_cancel);
        dialog.getLeftBtn().setTextColor(getResources().getColor(R.color.color_999999));

        dialog.getRightBtn().setBackgroundResource(R.drawable.bg_recover_dialog_ok);
        dialog.getRightBtn().setTextColor(getResources().getColor(R.color.white));

        dialog.setOnRightBtnClickListener(new BaseDialog.OnRightBtnClickListener() {
            @Override
            public void onRightBtn() {
                // 先设置第一次录用
                Settings.setFirstDoRecruitment(true);
                //打开录用中心
                EditRecruitmentCenterRecruitController.open(getActivity(),
                        0,
                        EditRecruitmentCenterRecruitController.class,
                        null,
                        "");
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the flag on any dismissal keeps onResume from showing this guide again.
                Settings.setFirstCreateClub(false);
            }
        });

        dialog.show();
    }

    private void initListener() {
        mComicClubIconView.setOnClickListener(this);
        btnRecruitment.setOnClickListener(this);
        functionEdit.setOnClickListener(this);
        functionPlan.setOnClickListener(this);
        functionUpgrade.setOnClickListener(this);
        functionMsg.setOnClickListener(this);
        functionHonor.setOnClickListener(this);
        btnChat.setOnClickListener(this);
        btnLottery.setOnClickListener(this);
        btnMission.setOnClickListener(this);
        btnSign.setOnClickListener(this);
        // The header has no case in onClick, so tapping it falls to default and does nothing.
        mView.findViewById(R.id.comic_club_header).setOnClickListener(this);
    }

    private void configFunction() {
        // Loops over functionViews.length, so FUNCTION_IMG must have at least as many entries.
        for (int i = 0; i < functionViews.length; i++) {
            functionViews[i].setFunctionImg(FUNCTION_IMG[i]);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comic_club_icon: // 漫画社logo
                // Tapping the icon only writes a trace; no controller call is made.
                CreateUtils.trace(this, "onClick() comic_club_icon");
                break;
            case R.id.comic_club_upgrade: // 聚气
                controller.onUpgrade();
                break;
            case R.id.comic_club_recruitment: // 录用
                controller.onRecruitment();
                break;
            case R.id.comic_club_edit: // 管理
                controller.onManagement();
                break;
            case R.id.comic_club_plan: // 作品
                controller.onPlan();
                break;
            case R.id.comic_club_msg: // 消息
                controller.onMsg();
                break;
            case R.id.comic_club_chat: // 聊天室
                controller.onChat();
                break;
            case R.id.comic_club_weibo: // 微博
                controller.onWeibo();
                break;
            case R.id.comic_club_mission: // 任务
                controller.onTasks();
                break;
            case R.id.comic_club_lottery: // 抽奖
                controller.onLottery();
                break;
            case R.id.comic_club_sign: // 签到

                controller.onSign();
                break;
            // Reached by the comic_club_header click and any other unmatched id.
            default:
                break;
        }
    }

    /** 漫画社点击交互接口 */
    public interface IComicClubHasJoinController extends IFragmentLife {
        void setIComicClubHasJoinViewHandler(IComicClubHasJoinViewHandler hasJoinViewHandler);

        /***
         *
         * @param fragment 漫画社已加入的fragment(获取context使用)
         * @param data 漫画社首页的数据
         */
        void onInit(Fragment fragment, ClubHomePageData data, View view);

        /**
         * Invoked from ViewHandler.onClickLink when the rank link in textViewRank is tapped.
         */
        void onClickRank();

        void onChat();

        void onWeibo();

        void onTasks();

        void onUpgrade();

        void onManagement();

        void onPlan();

        void onMsg();

        void onLottery();

        void onSign();

        void onRecruitment();
    }

    /**
     * 漫画社交互封装类
     */
    public static abstract class AbsComicClubHasJoinController extends AbsFragmentLife implements IComicClubHasJoinController {
        /**
         * Stays null until setIComicClubHasJoinViewHandler is called; the fragment sets it right
         * after constructing the controller.
         */
        protected IComicClubHasJoinViewHandler hasJoinViewHandler;

        @Override
        public void setIComicClubHasJoinViewHandler(IComicClubHasJoinViewHandler hasJoinViewHandler) {
            this.hasJoinViewHandler = hasJoinViewHandler;
        }
    }

    /**
     * 漫画社已加入界面类封装
     */
    public interface IComicClubHasJoinViewHandler extends IDialogManager {
        /**
         * View-side contract the controller calls to push club data into the screen.
         */
        Fragment getFragment();

        void setRank(int rank, int rankState);

        void setBg(String bgImg);

        void setLevel(String level);

        void setIcon(String icon, int flag);

        void setName(String name);

        /**
         * @param member  漫画社当前成员数
         * @param maxMember 漫画社总成员数
         */
        void setMember(String member, String maxMember);

        void setMagazinePoint(String show);

        void serMsgCount(String s);

        void setChatCount(int chatCount);

        void initTask();

        /**
         * 设置漫画社任务,guguCoins
         */
        void setCoins(int coins);

        /**
         * 设置漫画社任务,zuans
         */
        void setGems(int gems);

        /**
         * 设置漫画社任务,特殊任务
         */
        void setSpecialTask();

        void setPlanCommentCount(String commentCount);

        void setSign(int sign);

        void setLottery(int lotteryState);

    }

    /**
     * 漫画社界面控制类接口实现
     */
    private class ViewHandler implements IComicClubHasJoinViewHandler, HtmlStringBuilder.IOnClickLink{

        @Override
        public Fragment getFragment() {
            return DailyComicClubHasJoinedFragment.this;
        }

        @Override
        public void setBg(String bgImg) {
            // Fixes the stored image URL, then requests a version sized to the screen's width and
            // height (with 90 as the last argument) before loading it with autoplaying animation.
            String bg = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(bgImg), ScreenUtil.getWidthPixels(), ScreenUtil.getHeightPixels(), 90);
            Uri uri = Uri.parse(bg);
            // This local controller shadows the fragment's controller field only inside setBg.
            DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).build();
            comicClubBg.setController(controller);
        }

        @Override
        public void setLevel(String level) {
            // For example, level "3" is shown as "Lv3".
            String text = "Lv" + level;
            comicClubLevel.setText(text);
        }

        @Override
        public void setIcon(String logoImg, int rank) {
            // Requests a 48dp-square icon; 0 goes as the first setData argument and the rank value
            // as the third.
            String img = QiniuApi.getImagePressUrl(QiniuApi.fixImgUrl(logoImg), ScreenUtil.dpToPx(48.0F), ScreenUtil.dpToPx(48.0F), 90);
            mComicClubIconView.setData(0, img, rank);
        }

        @Override
        public void setName(String name) {
            comicClubName.setText(name);
        }

        @Override
        public void setMember(String member, String allowMember) {
            // For member "12" and allowMember "30" the text is "12/30", and only the first two
            // characters, the member count, get the highlight color.
            String fullText = member + "/" + allowMember;
            int sTextLength = member.length();
            SpannableStringBuilder styledText = new SpannableStringBuilder(fullText);
            styledText.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_fb7d83)), 0, sTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            comicClubMemberCount.setText(styledText);
        }

        @Override
        public void setMagazinePoint(String show) {
            // The plan slot's red dot shows only when show equals "0"; any other value, null
            // included, hides it.
            if ("0".equals(show)) {
                functionViews[1].showRedDot();
            } else {
                functionViews[1].hideRedDot();
            }
        }

        @Override
        public void serMsgCount(String msg) {
            // Message count goes to the fourth slot (index 3).
            functionViews[3].setRedHintCount(msg);
        }

        @Override
        public void setChatCount(int chatCount) {
            // Chat slot: the red dot is hidden and the count shown as text, for example 5 becomes
            // "5".
            functionViews[4].hideRedDot();
            functionViews[4].setRedHintCount(chatCount + "");
        }

        /**
         * Starts with coins, gem count and special-task icon all hidden; setCoins, setGems or
         * setSpecialTask later reveals one mode.
         */
        @Override
        public void initTask() {

            viewCoins.setVisibility(View.GONE); // 漫画coins和钻石
            comicClubCoinsCount.setVisibility(View.GONE); // 漫币和钻个数
            mSpecialTaskIcon.setVisibility(View.GONE); // 特殊任務圖標
        }

        @Override
        public void setCoins(int coins) {
            // setCoins and setGems share comicClubCoinsCount, so whichever runs last decides the
            // icon and number.
            if (isVisible()) {
                Drawable d = getResources().getDrawable(R.drawable.gold20);
                // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
                // minimum size first.
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                comicClubCoinsCount.setCompoundDrawables(d, null, null, null);
                comicClubCoinsCount.setText(String.valueOf(coins));
                viewCoins.setVisibility(View.VISIBLE);
                comicClubCoinsCount.setVisibility(View.VISIBLE);
                mSpecialTaskIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void setGems(int gems) {
            if (isVisible()) {
                // Same layout as setCoins, but with the gem icon.
                Drawable d = getResources().getDrawable(R.drawable.zs_20x20);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                comicClubCoinsCount.setCompoundDrawables(d, null, null, null);
                comicClubCoinsCount.setText(String.valueOf(gems));
                viewCoins.setVisibility(View.VISIBLE);
                comicClubCoinsCount.setVisibility(View.VISIBLE);
                mSpecialTaskIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void setSpecialTask() {
            // Shows the special-task icon and hides the count, the reverse of the coin and gem
            // modes.
            if (isVisible()) {
                viewCoins.setVisibility(View.VISIBLE);
                mSpecialTaskIcon.setVisibility(View.VISIBLE);
                comicClubCoinsCount.setVisibility(View.GONE);
            }
        }

        @Override
        public void setPlanCommentCount(String commentCount) {
            if (isVisible()) {
                // An empty comment count is shown as "0" rather than left blank.
                if (TPUtil.isStrEmpty(commentCount)) {
                    commentCount = "0";
                }
                functionViews[1].setRedHintCount(commentCount);
            }
        }

        @Override
        public void setSign(int sign) {
            if (isVisible()) {
                // 0 selects the normal sign image and 1 the pressed one; any other value keeps the
                // current image.
                if (sign == 0) {
                    btnSign.setImageResource(R.drawable.comic_club_sign_nor);
                } else if (sign == 1) {
                    btnSign.setImageResource(R.drawable.comic_club_sign_pre);
                }
            }
        }

        @Override
        public void setLottery(int lottery) {
            if (isVisible()) {
                // A value of 0 shows the lottery red hint; any other value makes it INVISIBLE, so
                // it still takes up its layout space.
                if (lottery == 0) {
                    comicClubLottery.setVisibility(View.VISIBLE);
                } else {
                    comicClubLottery.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void setRank(int rank, int rankState) {
            if (isVisible()) {
                mHtmlStringBuilder.clear();
                mHtmlStringBuilder.setLinkClickable(textViewRank, this);

                // Ranks above 999 are capped as "999+" with a line break, so 1200 shows "999+",
                // while 42 shows "42"; the label is a link with an empty URL whose clicks reach
                // onClickLink.
                if (rank > 999) {
                    textViewRank.setText(mHtmlStringBuilder.appendLink(getString(R.string.comic_club_rank), "").appendColorStr("#fc6970", "999+").appendNewLine().build());
                } else {
                    textViewRank.setText(mHtmlStringBuilder.appendLink(getString(R.string.comic_club_rank), "").appendColorStr("#fc6970", rank + "").build());
                }
                textViewRank.setLinkTextColor(getActivity().getResources().getColor(R.color.color_666666));

                // 1 shows the up image, 2 the vector image and 3 the down image; other states keep
                // whatever image is already set.
                switch (rankState) {
                    case 1:
                        imageViewClubRankState.setImageResource(R.drawable.comic_club_rank_state_up);
                        break;
                    case 2:
                        imageViewClubRankState.setImageResource(R.drawable.comic_club_rank_state_vector);
                        break;
                    case 3:
                        imageViewClubRankState.setImageResource(R.drawable.comic_club_rank_state_down);
                        break;
                }
            }
        }

        @Override
        public void showLoadingDialog() {

        }

        @Override
        public void showLoadingDialog(String msg, boolean isCancelable) {

        }

        @Override
        public void showLoadingDialog(String msg, boolean isCancelable, boolean isUsingTimer) {

        }

        @Override
        public void dismissLoadingDialog() {

        }

        @Override
        public void onClickLink(View widget, String url) {
            // The URL is ignored; any tap on the rank link is forwarded to the fragment's
            // controller.
            controller.onClickRank();
        }


    }

}
