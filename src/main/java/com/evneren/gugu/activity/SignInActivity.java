/*
 * Shows the consecutive sign-in screen from two counters: chumanDay, the user's day count in the
 * app, and day, the accumulated sign-ins out of 7. On each resume the counters come from a
 * "DayData" bundle if one was passed; otherwise they come from SignInApi, which also caches them
 * in Settings. Both paths end in initState, which needs the arrays that initView builds. initState
 * sets the texts and the chest image. It reveals the coins for earlier days, flips the card for
 * the current day and opens the chest on day seven.
 */
package com.evneren.gugu.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.SignInApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

/**
 * description :连续签到页面
 */
public class SignInActivity extends BaseActivity {

    private ImageView mBack;
    /**
     * 宝箱
     */
    private ImageView mChest;
    /**
     * 宝箱打开前的动画
     */
    private ImageView mChestProgree;
    /**
     * 宝箱周围的阴影动画
     */
    private ImageView mChestFlash;
    /**
     * 卡片
     */
    private ImageView mCard1;
    private ImageView mCard2;
    private ImageView mCard3;
    private ImageView mCard4;
    private ImageView mCard5;
    private ImageView mCard6;
    /**
     * 卡片对应的金币
     */
    private ImageView mDay1Coin;
    private ImageView mDay2Coin;
    private ImageView mDay3Coin;
    private ImageView mDay4Coin;
    private ImageView mDay5Coin;
    private ImageView mDay6Coin;
    /**
     * 第几天
     */
    private TextView mChumanDay;
    /**
     * 累计第几天
     */
    private TextView mDay;

    /**
     * These three arrays are built in initView in day order, so index 0 is day 1 in each of them.
     */
    private ImageView[] mCards;
    private LinearLayout[] mCoins;
    private ImageView[] mDayCoins;
    /**
     * 连续签到传过来的日期数
     */
    private int chumanDay;
    private int day;

    private LinearLayout mDay1;
    private LinearLayout mDay2;
    private LinearLayout mDay3;
    private LinearLayout mDay4;
    private LinearLayout mDay5;
    private LinearLayout mDay6;

    private SignInApi mSignInApi;

    /**
     * Opened without a bundle, the screen fetches its counters from the server in onResume.
     */
    public static void open(Context ctx) {
        TPUtil.startActivity(ctx, SignInActivity.class);
    }

    /**
     * The bundle's counters are read as strings under KEY_SIGNIN_CHUMANDAY and KEY_SIGNIN_DAY.
     */
    public static void open(Context ctx, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(ctx, SignInActivity.class);
        intent.putExtra("DayData", bundle);
        ctx.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L230, false, false);
        setContentView(R.layout.activity_signin);
        // Clears the KEY_FIRST flag each time the screen is created.
        Settings.setVal(Constants.KEY_FIRST, Constants.FALSE);
        initView();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, so without a bundle the server is asked again each time the
        // screen comes back to the front.
        Bundle bundle = getIntent().getBundleExtra("DayData");
        if (bundle == null) {
            loadData();
        } else {
            // Missing keys and empty strings both become "0"; other non-numeric text makes
            // Integer.valueOf throw NumberFormatException.
            String chumanday = bundle.getString(Constants.KEY_SIGNIN_CHUMANDAY, "0");
            String dayday = bundle.getString(Constants.KEY_SIGNIN_DAY, "0");
            if(TPUtil.isStrEmpty(chumanday)){
                chumanday = "0";
            }
            if(TPUtil.isStrEmpty(dayday)){
                dayday = "0";
            }


            chumanDay = Integer.valueOf(chumanday);
            day = Integer.valueOf(dayday);
            initState();
        }

    }

    private void loadData() {
        // On success the counters go into the fields and Settings, then initState runs. On failure
        // the fields become -1 and 0 but initState is not called, so the views keep their layout
        // defaults.
        mSignInApi.signin(Settings.getUserId(), new SignInApi.ISigninApiCallback() {
            @Override
            public void onSigninDateSuccess(int chumanDay, int day) {
                CreateUtils.trace(SignInActivity.this, "loadData(): chumanDay" + chumanDay + ",day = " + day);
                SignInActivity.this.chumanDay = chumanDay;
                SignInActivity.this.day = day;
                Settings.setVal(Constants.CHUMANDAY, chumanDay);
                Settings.setVal(Constants.DAY, day);
                initState();
            }

            @Override
            public void onSigninDateFailure() {
                SignInActivity.this.chumanDay = -1;
                SignInActivity.this.day = 0;
            }
        });
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mChest = (ImageView) findViewById(R.id.chest);
        mChestProgree = (ImageView) findViewById(R.id.chest_progree);
        mChestFlash = (ImageView) findViewById(R.id.chest_flash);
        mCard1 = (ImageView) findViewById(R.id.card_1);
        mCard2 = (ImageView) findViewById(R.id.card_2);
        mCard3 = (ImageView) findViewById(R.id.card_3);
        mCard4 = (ImageView) findViewById(R.id.card_4);
        mCard5 = (ImageView) findViewById(R.id.card_5);
        mCard6 = (ImageView) findViewById(R.id.card_6);
        mDay1Coin = (ImageView) findViewById(R.id.coin_day1_img);
        mDay2Coin = (ImageView) findViewById(R.id.coin_day2_img);
        mDay3Coin = (ImageView) findViewById(R.id.coin_day3_img);
        mDay4Coin = (ImageView) findViewById(R.id.coin_day4_img);
        mDay5Coin = (ImageView) findViewById(R.id.coin_day5_img);
        mDay6Coin = (ImageView) findViewById(R.id.coin_day6_img);
        mDay1 = (LinearLayout) findViewById(R.id.coin_day1);
        mDay2 = (LinearLayout) findViewById(R.id.coin_day2);
        mDay3 = (LinearLayout) findViewById(R.id.coin_day3);
        mDay4 = (LinearLayout) findViewById(R.id.coin_day4);
        mDay5 = (LinearLayout) findViewById(R.id.coin_day5);
        mDay6 = (LinearLayout) findViewById(R.id.coin_day6);
        mChumanDay = (TextView) findViewById(R.id.chuman_day);
        mDay = (TextView) findViewById(R.id.day);
        mCards = new ImageView[]{mCard1, mCard2, mCard3, mCard4, mCard5, mCard6};
        mCoins = new LinearLayout[]{mDay1, mDay2, mDay3, mDay4, mDay5, mDay6};
        mDayCoins = new ImageView[]{mDay1Coin, mDay2Coin, mDay3Coin, mDay4Coin, mDay5Coin, mDay6Coin};

        mSignInApi = new SignInApi(this);
    }

    private void initListener() {
        // The on-screen back icon behaves like the system back action.
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initState() {
        setText(chumanDay, day);
        setChestProgree(day);
        showCard(day);
    }

    /**
     *
     *  设置签到的天数
     */
    private void setText(int chumanDay, int day) {
        // The colour span covers just the number. For chumanDay 12, the text is "在触漫的第12天",
        // indexOf gives 5, and characters 5 to 7 are coloured.
        String text = "在触漫的第" + chumanDay + "天";
        int startText = text.indexOf(String.valueOf(chumanDay));
        int endText = startText + String.valueOf(chumanDay).length();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gugu_signin_day_color)), startText, endText, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mChumanDay.setText(spannableString);

        // indexOf finds the first match, so for day 7 in "累计签到7/7天" the span starts at 4 and
        // colours the count, not the 7 after the slash.
        text = "累计签到" + day + "/7天";
        startText = text.indexOf(String.valueOf(day));
        endText = startText + String.valueOf(day).length();
        SpannableStringBuilder spannableString2 = new SpannableStringBuilder(text);
        spannableString2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gugu_signin_day_color)), startText, endText, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDay.setText(spannableString2);

        // Sends UM_A255 only when day is above 3.
        if (day > 3) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A255, UMEventKey.UM_E255, String.valueOf(day));
        }
    }

    //宝箱对应的动画
    private void setChestProgree(int day) {
        // The drawable name comes from the day, so day 3 looks up "signin_day3"; getIdentifier
        // returns 0 when no drawable has that name.
        String idName = "signin_day" + day;
        int chestProgreeImgId = getResources().getIdentifier(idName, "drawable", getPackageName());
        mChestProgree.setImageResource(chestProgreeImgId);
    }

    /**
     * 控制卡片是否真实显示
     *
     */
    private void showCard(int day) {
        // Clamps day to 0–7, then walks the earlier days. For day 3, indexes 0 and 1 show coins
        // and index 2 flips and returns. For day 7 the check for the current card never matches
        // inside the first six, so all six show coins without animation, and index 6 opens the
        // chest. For day 0 nothing changes.
        if (day < 0) {
            day = 0;
        }
        if (day > 7) {
            day = 7;
        }
        for (int i = 0; i < day; i++) {
            if (i < 6) {
                if (i == day - 1) {
                    drowCard(i);
                    return;
                }
                mCards[i].setVisibility(View.INVISIBLE);
                mCoins[i].setVisibility(View.VISIBLE);
            } else {
                openChest();
            }
        }

    }

    /**
     * 打开宝箱
     */
    private void openChest() {
        // Shows the glow around the chest and swaps in the open-chest image.
        mChestFlash.setVisibility(View.VISIBLE);
        mChest.setImageResource(R.drawable.signin_chest_open);
    }

    /**
     * 卡片翻转，经过180度翻转将卡面隐藏，显示背面
     *
     */
    private void drowCard(final int i) {
        // Rotates the card 180 degrees around Y over 1.5 s. At the end it hides the card, shows
        // the coin row and sets the coin image, and only this card gets the signin_coin image.
        ObjectAnimator drowCard = ObjectAnimator.ofFloat(mCards[i], "rotationY", 0f, 180f);
        drowCard.setDuration(1500);
        drowCard.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mCards[i].setVisibility(View.INVISIBLE);
                mCoins[i].setVisibility(View.VISIBLE);
                mDayCoins[i].setImageResource(R.drawable.signin_coin);

            }
        });
        drowCard.start();
    }

}
