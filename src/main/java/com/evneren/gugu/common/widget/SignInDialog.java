/*
 * Shows the daily sign-in result as seven day slots, each with a reward icon and amount. Cards
 * cover the days already signed, a VIP section is filled in asynchronously, and a pop-up lists the
 * possible secret-box rewards. If the SyncBean and its award list are present, the constructor
 * runs init, which binds the views, fills the slots, and shows the dialog; it then requests VIP
 * info, whose callback fills the VIP section. With showAnim set, defaultState leaves the current
 * day's card hidden, and 500 ms later card_test flies onto it. On day 7 the seventh slot shows its
 * real reward instead of the secret box.
 */
package com.evneren.gugu.common.widget;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.model.Award;
import com.evneren.gugu.common.model.SyncBean;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.vip.home.VipHomeActivity;
import com.evneren.gugu.modules.vip.home.api.MyVipApi;
import com.evneren.gugu.modules.vip.home.data.VipInfo;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;

/**
 * 签到成功界面
 *
 */
public class SignInDialog extends BaseDialog implements View.OnClickListener {
    /**
     * The host activity is kept so that MyVipApi can be created with it.
     */
    private FragmentActivity mHostActivity;
    private View mBuyVipBtn;
    private TextView mNoVipDesc;
    private TextView mVipDesc;
    private ImageView mClockedMaskView;
    private ImageView mCard1, mCard2, mCard3, mCard4, mCard5, mCard6, mCard7;
    private TextView signcoinview1, signcoinview2, signcoinview3, signcoinview4, signcoinview5, signcoinview6, signcoinview7;
    /**
     * Coin labels in day order: index i is day i + 1, matching mCards, cardBgs and ivAwardIcons.
     */
    private TextView[] signCoins;

    private ImageView cardBg_1, cardBg_2, cardBg_3, cardBg_4, cardBg_5, cardBg_6, cardBg_7;
    private ImageView[] cardBgs;
    /**
     * The view that is animated from its own screen position to the current day's card, then
     * hidden.
     */
    private ImageView card_test;

    private ImageView[] ivAwardIcons;

    private View rlSecretBox;
    /**
     * Created on the first tap of the secret box and reused afterwards, so its gift list reflects
     * syncBean as it was then.
     */
    private PopupWindow popupWindow;

    private ImageView[] mCards;

    private SyncBean syncBean;

    private MyVipApi mApi;

    /**
     * When true, the current day's card is revealed by an animation instead of being shown
     * straight away.
     */
    private boolean showAnim;

    public SignInDialog(FragmentActivity activity, SyncBean syncBean, boolean showAnim) {
        super(activity);
        mHostActivity = activity;
        this.syncBean = syncBean;
        this.showAnim = showAnim;
        // With missing data the constructor stops here: no views are bound and no VIP request is
        // made, and show() also refuses to display the dialog.
        if (syncBean == null || syncBean.getAwardlist() == null) { // 签到界面数据异常
            LogUtils.d("Miss Sign data");
            return;
        }
        init();
        // Runs after init because the callback writes into views that initView binds.
        fetchVipInfo();
    }

    private void fetchVipInfo() {
        // The API object is created once and reused on later calls.
        if (mApi == null) {
            mApi = new MyVipApi(mHostActivity);
        }
        mApi.getVipInfo(new MyVipApi.VipInfoCallback() {
            @Override
            public void onSuccess(@NonNull VipInfo vipInfo) {
                setVipInfoData(vipInfo);
            }

            @Override
            public void onFailed(String msg) {
                // Failure passes null, which selects the non-VIP layout and leaves the description
                // at its layout text.
                setVipInfoData(null);
            }
        });
    }

    private void init() {
        setContentView(R.layout.dialog_signin);
        initView();
        initState();
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The dialog is 10 px narrower than the screen and centered.
        wl.width = ScreenUtil.getWidthPixels() - 10;
        window.setAttributes(wl);
        // Calls the overridden show(), which checks the data again before displaying.
        show();
        setCancelable(false);
        //延迟500ms显示动画
        if (showAnim) {
            // Delayed so the dialog is laid out before scaleInAnimation reads screen positions;
            // the current day's card stays hidden until then.
            mCard1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setChestProgress(syncBean.getDay_num());
                }
            }, 500);
        }
    }

    private void initView() {
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        mClockedMaskView = (ImageView) findViewById(R.id.vip_clocked_mask);
        mNoVipDesc = (TextView) findViewById(R.id.no_vip_desc);
        mVipDesc = (TextView) findViewById(R.id.vip_desc);
        mBuyVipBtn = findViewById(R.id.by_vip_btn);
        ImageView coin_day1_img = (ImageView) findViewById(R.id.coin_day1_img);
        ImageView coin_day2_img = (ImageView) findViewById(R.id.coin_day2_img);
        ImageView coin_day3_img = (ImageView) findViewById(R.id.coin_day3_img);
        ImageView coin_day4_img = (ImageView) findViewById(R.id.coin_day4_img);
        ImageView coin_day5_img = (ImageView) findViewById(R.id.coin_day5_img);
        ImageView coin_day6_img = (ImageView) findViewById(R.id.coin_day6_img);
        ImageView coin_day7_img = (ImageView) findViewById(R.id.coin_day7_img);
        mCard1 = (ImageView) findViewById(R.id.card_1);
        mCard2 = (ImageView) findViewById(R.id.card_2);
        mCard3 = (ImageView) findViewById(R.id.card_3);
        mCard4 = (ImageView) findViewById(R.id.card_4);
        mCard5 = (ImageView) findViewById(R.id.card_5);
        mCard6 = (ImageView) findViewById(R.id.card_6);
        mCard7 = (ImageView) findViewById(R.id.card_7);
        cardBg_1 = (ImageView) findViewById(R.id.cardbg_1);
        cardBg_2 = (ImageView) findViewById(R.id.cardbg_2);
        cardBg_3 = (ImageView) findViewById(R.id.cardbg_3);
        cardBg_4 = (ImageView) findViewById(R.id.cardbg_4);
        cardBg_5 = (ImageView) findViewById(R.id.cardbg_5);
        cardBg_6 = (ImageView) findViewById(R.id.cardbg_6);
        cardBg_7 = (ImageView) findViewById(R.id.cardbg_7);
        card_test = (ImageView) findViewById(R.id.card_test);
        rlSecretBox = findViewById(R.id.rl_secret_box);

        signcoinview1 = (TextView) findViewById(R.id.signcoinview1);
        signcoinview2 = (TextView) findViewById(R.id.signcoinview2);
        signcoinview3 = (TextView) findViewById(R.id.signcoinview3);
        signcoinview4 = (TextView) findViewById(R.id.signcoinview4);
        signcoinview5 = (TextView) findViewById(R.id.signcoinview5);
        signcoinview6 = (TextView) findViewById(R.id.signcoinview6);
        signcoinview7 = (TextView) findViewById(R.id.signcoinview7);

        // All four arrays list days 1 to 7 in order, so one index addresses the same day in each.
        ivAwardIcons = new ImageView[]{coin_day1_img, coin_day2_img, coin_day3_img, coin_day4_img, coin_day5_img
                , coin_day6_img, coin_day7_img};

        mCards = new ImageView[]{mCard1, mCard2, mCard3, mCard4, mCard5, mCard6, mCard7};

        cardBgs = new ImageView[]{cardBg_1, cardBg_2, cardBg_3, cardBg_4, cardBg_5, cardBg_6, cardBg_7};

        signCoins = new TextView[]{signcoinview1, signcoinview2, signcoinview3, signcoinview4, signcoinview5, signcoinview6, signcoinview7};

        // If the font asset fails to load, the error is logged and the labels keep their default
        // typeface.
        try {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "Fonts/DFPFangYuanW7-GB.TTF");
            for (TextView tvSignCoin : signCoins) {
                tvSignCoin.setTypeface(typeface);
            }
        }catch (Exception e) {
            LogUtils.e(e);
        }


        // The three clickable views share this listener and are told apart by id in onClick.
        iv_close.setOnClickListener(this);
        mBuyVipBtn.setOnClickListener(this);
        rlSecretBox.setOnClickListener(this);

    }

    /**
     * Fills at most seven slots. Awards beyond the seventh are ignored, and slots with no award
     * keep their layout defaults.
     */
    private void initState() {
        // 每日签到奖励显示
        for (int i = 0; i < syncBean.getAwardlist().size(); i++) {
            //为了让出7天之后其他的bug，这里应该是只显示特定的天数比较好
            if (i < signCoins.length) {
                Award award = syncBean.getAwardlist().get(i);
                // res_type 2 is shown as coins; any other type is shown as diamonds.
                if (award.getRes_type() == 2) {
                    ivAwardIcons[i].setImageResource(R.drawable.icon_coin_30);
                } else{
                    ivAwardIcons[i].setImageResource(R.drawable.icon_diamond_30);
                }
                signCoins[i].setText(String.valueOf(award.getRes_value()));
            }
        }
        // 密码箱文案
        if (syncBean.getDay_num() != 7) {
            // Except on day 7, the seventh slot shows the box icon and label instead of its
            // reward. On day 7 the reward set by the loop stays.
            ivAwardIcons[6].setImageResource(R.drawable.sign_box);
            signcoinview7.setText(R.string.secret_box);
        }
        // 默认状态
        defaultState(syncBean.getDay_num());
    }

    /**
     * Null info (request failed) or empty info shows the non-VIP layout with the buy button;
     * otherwise the claimed VIP reward is shown and the button is hidden.
     */
    private void setVipInfoData(@Nullable VipInfo vipInfo) {
        if (vipInfo == null || vipInfo.isNull()) {
            mClockedMaskView.setVisibility(View.GONE);
            mNoVipDesc.setVisibility(View.VISIBLE);

            // The offer text needs privilegeNum, so it is only built when the response arrived;
            // after a failure the layout text is left as is.
            if (vipInfo != null) {
                HtmlStringBuilder b = new HtmlStringBuilder();
                b.appendStr("每日打卡拿 ").appendDrawable(R.drawable.icon_diamond_24)
                        .appendStr("，享 ").appendStr(String.valueOf(vipInfo.privilegeNum)).appendStr(" 项会员特权！");
                mNoVipDesc.setText(b.build());
            }

            mVipDesc.setVisibility(View.GONE);
            mBuyVipBtn.setVisibility(View.VISIBLE);
        } else {
            mClockedMaskView.setVisibility(View.VISIBLE);
            mNoVipDesc.setVisibility(View.GONE);
            mVipDesc.setVisibility(View.VISIBLE);

            HtmlStringBuilder b = new HtmlStringBuilder();
            // Here resType 1 means diamonds and anything else coins, unlike Award, where 2 means
            // coins.
            b.appendStr("已领取 ").appendDrawable(vipInfo.resType == 1 ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24)
                    .appendStr(" x").appendStr(String.valueOf(vipInfo.resValue));
            mVipDesc.setText(b.build());
            mBuyVipBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 默认情况下已经打卡了的天数
     * @param i 将要显示打卡动画的最后一次（跟day的值是相等的）
     */
    private void defaultState(int i) {
        // Day counts above seven are capped to the seven cards. With showAnim and day 3, cards 1
        // and 2 are shown and card 3 waits for the animation; without showAnim, cards 1 to 3 are
        // shown at once.
        if (i > mCards.length) {
            i = mCards.length;
        }
        for (int j = 0; j < i ; j++) {
            if (showAnim) {
                if (j != i - 1) {
                    mCards[j].setVisibility(View.VISIBLE);
                    cardBgs[j].setVisibility(View.VISIBLE);
                }
            } else {
                mCards[j].setVisibility(View.VISIBLE);
                cardBgs[j].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 箱子进度条
     */
    private void setChestProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }

        // Capped so that day 9, for example, animates the seventh card.
        if (progress > 7) {
            progress = 7;
        }

        // The day number is one more than the array index of its card.
        scaleInAnimation(card_test, mCards[progress - 1], cardBgs[progress - 1]);
    }

    /**
     * Flies view onto changeview: it scales down from ten times size, fades in and moves by the
     * difference between the two screen positions, all over 500 ms. When it ends, the target card
     * and its background are shown and view is hidden.
     */
    private void scaleInAnimation(final View view, final View changeview, final View cardbg) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // view的起始位置
        int fromLocationX = location[0];
        int fromLocationY = location[1];

        int[] tolocation = new int[2];
        changeview.getLocationOnScreen(tolocation);
        //view的终止位置
        int toLocationX = tolocation[0];
        int toLocationY = tolocation[1];

        //缩放效果
        ScaleAnimation scaleAnimation=new ScaleAnimation(10.0f, 1f, 10f, 1f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setInterpolator(new AccelerateInterpolator());

        AnimationSet animationSet=new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setDuration(500);
        //透明度效果
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(alphaAnimation);
        //平移效果
        TranslateAnimation translateAnimation=new TranslateAnimation(0,toLocationX-fromLocationX,0,toLocationY-fromLocationY);
        alphaAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation only changes how the view is drawn, so the moving view is
                // hidden and the real card at the target is shown instead.
                view.setVisibility(View.GONE);
                cardbg.setVisibility(View.VISIBLE);
                changeview.setVisibility(View.VISIBLE);
                if (syncBean.getDay_num() == 7) {
                    // 最后一次签到,替换
                    if (syncBean.getAwardlist().get(syncBean.getAwardlist().size() - 1).getRes_type() == 2) {
                        ivAwardIcons[6].setImageResource(R.drawable.icon_coin_30);
                    }else{
                        ivAwardIcons[6].setImageResource(R.drawable.icon_diamond_30);
                    }
                    signcoinview7.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animationSet);
    }

    /**
     * Builds the gift pop-up on first use with up to three secret gifts and shows it above the box
     * unless it is already showing. Each gift view is shown only if that gift exists.
     */
    private void showSecretGiftWindow() {
        if (popupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.popup_secret_gift, null);
            TextView[] giftViews = new TextView[]{
                    contentView.findViewById(R.id.tv_gift_1),
                    contentView.findViewById(R.id.tv_gift_2),
                    contentView.findViewById(R.id.tv_gift_3)
            };
            TextView or_1 = contentView.findViewById(R.id.tv_or_1);
            TextView or_2 = contentView.findViewById(R.id.tv_or_2);

            if (syncBean != null && syncBean.getSecret_gift_list() != null) {
                for (int i = 0; i < syncBean.getSecret_gift_list().size() && i < 3; i++) {
                    Award award = syncBean.getSecret_gift_list().get(i);
                    if (award.getRes_type() == 2) {
                        giftViews[i].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_coin_50, 0, 0);
                    }else{
                        giftViews[i].setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_diamond_50, 0, 0);
                    }
                    giftViews[i].setText(String.valueOf(award.getRes_value()));
                    giftViews[i].setVisibility(View.VISIBLE);
                    // The first "or" appears before the second gift and the second before the
                    // third, so one gift shows no separator.
                    if (i == 1) {
                        or_1.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        or_2.setVisibility(View.VISIBLE);
                    }
                }
            }
            // A focusable pop-up sized to its content with a fully transparent background
            // drawable.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ColorDrawable cd = new ColorDrawable(0);
            popupWindow.setBackgroundDrawable(cd);
        }

        if (!popupWindow.isShowing()) {
            // Centers a 166 dp wide pop-up over the box and lifts it by the box height plus 88 dp.
            // With a 300 px box and 166 dp equal to 498 px, the x offset is (300 - 498) / 2 = -99.
            popupWindow.showAsDropDown(rlSecretBox, (rlSecretBox.getWidth() - ScreenUtil.dpToPx(166)) / 2,
                    -rlSecretBox.getHeight() - ScreenUtil.dpToPx(88));
        }
    }

    @Override
    public void show() {
        // The same data check as the constructor, since init calls show() and outside code may
        // too.
        if (syncBean == null || syncBean.getAwardlist() == null) { // 签到界面数据异常
            CreateUtils.trace(this, "Miss sign data.");
            return;
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.rl_secret_box:
                // On day 7 the seventh slot holds the real reward, so the box pop-up is not
                // offered.
                if (syncBean.getDay_num() != 7) {
                    showSecretGiftWindow();
                }
                break;
            case R.id.by_vip_btn:
                // The dialog is dismissed before the VIP page opens, so it does not stay above it.
                dismiss();
                VipHomeActivity.open(getContext());
                break;
        }
    }

}
