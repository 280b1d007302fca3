/*
 * Sign-in reward dialog that shows itself on construction and closes on any tap. initState
 * highlights the two day counts in the text and marks past days by swapping their cards for coins.
 * It then flips the current day's card after a delay, or opens the chest on day seven, and picks a
 * progress image named after the day. The three-argument constructor supplies those day strings,
 * and day must parse as an integer for setChestProgree.
 */
package com.evneren.gugu.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.overlay.BaseDialog;

/**
 * 签到
 */
public class SignInDialog extends BaseDialog implements View.OnClickListener {

    private ImageView mChestProgree;
    private ImageView mChestFlash;
    private ImageView mChest;
    private ImageView mCard1;
    private ImageView mCard2;
    private ImageView mCard3;
    private ImageView mCard4;
    private ImageView mCard5;
    private ImageView mCard6;
    private TextView mChumanDay;
    private TextView mDay;
    private LinearLayout mDay1;
    private LinearLayout mDay2;
    private LinearLayout mDay3;
    private LinearLayout mDay4;
    private LinearLayout mDay5;
    private LinearLayout mDay6;
    private ImageView mDay1Coin;
    private ImageView mDay2Coin;
    private ImageView mDay3Coin;
    private ImageView mDay4Coin;
    private ImageView mDay5Coin;
    private ImageView mDay6Coin;
    private View mView;
    /**
     * mCards, mCoins and mDayCoins share one index per day, 0 for day one through 5 for day six,
     * so a day's card, coin row and coin image are all found by the same index.
     */
    private ImageView[] mCards;
    private Handler mHandler;
    private ImageView[] mDayCoins;
    private LinearLayout[] mCoins;
    private Context mContext;
    private String day;
    private String chumanDay;

    public SignInDialog(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public SignInDialog(Context context, String chumanDay, String day) {
        super(context);
        mContext = context;
        this.chumanDay = chumanDay;
        this.day = day;
        init();
    }

    private void init() {
        Settings.setVal(Constants.KEY_FIRST, Constants.FALSE);
        mHandler = new Handler();
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_signin, null);
        this.setContentView(mView);
        // initView must come before initState, which reads the arrays built there.
        this.initView();
        this.initState();
        this.show();
    }

    private void initView() {
        mChest = (ImageView) mView.findViewById(R.id.chest);
        mChestProgree = (ImageView) mView.findViewById(R.id.chest_progree);
        mChestFlash = (ImageView) mView.findViewById(R.id.chest_flash);
        mCard1 = (ImageView) mView.findViewById(R.id.card_1);
        mCard2 = (ImageView) mView.findViewById(R.id.card_2);
        mCard3 = (ImageView) mView.findViewById(R.id.card_3);
        mCard4 = (ImageView) mView.findViewById(R.id.card_4);
        mCard5 = (ImageView) mView.findViewById(R.id.card_5);
        mCard6 = (ImageView) mView.findViewById(R.id.card_6);
        mDay1Coin = (ImageView) mView.findViewById(R.id.coin_day1_img);
        mDay2Coin = (ImageView) mView.findViewById(R.id.coin_day2_img);
        mDay3Coin = (ImageView) mView.findViewById(R.id.coin_day3_img);
        mDay4Coin = (ImageView) mView.findViewById(R.id.coin_day4_img);
        mDay5Coin = (ImageView) mView.findViewById(R.id.coin_day5_img);
        mDay6Coin = (ImageView) mView.findViewById(R.id.coin_day6_img);
        mDay1 = (LinearLayout) mView.findViewById(R.id.coin_day1);
        mDay2 = (LinearLayout) mView.findViewById(R.id.coin_day2);
        mDay3 = (LinearLayout) mView.findViewById(R.id.coin_day3);
        mDay4 = (LinearLayout) mView.findViewById(R.id.coin_day4);
        mDay5 = (LinearLayout) mView.findViewById(R.id.coin_day5);
        mDay6 = (LinearLayout) mView.findViewById(R.id.coin_day6);
        mChumanDay = (TextView) mView.findViewById(R.id.chuman_day);
        mDay = (TextView) mView.findViewById(R.id.day);
        mCards = new ImageView[]{mCard1, mCard2, mCard3, mCard4, mCard5, mCard6};
        mCoins = new LinearLayout[]{mDay1, mDay2, mDay3, mDay4, mDay5, mDay6};
        mDayCoins = new ImageView[]{mDay1Coin, mDay2Coin, mDay3Coin, mDay4Coin, mDay5Coin, mDay6Coin};
    }

    private void initState() {
        setText(chumanDay, day);
        setChestProgree(day);
        showCard(day);
        mView.setOnClickListener(this);
    }

    private void setText(String chumanDay, String day) {
        String textChuman = "在触漫的第" + chumanDay + "天";
        // The text before the number holds no digits, so indexOf finds the inserted count; for 12
        // the span covers characters 5 up to 7.
        int start = textChuman.indexOf(String.valueOf(chumanDay));
        int end = start + String.valueOf(chumanDay).length();
        SpannableStringBuilder chuman = new SpannableStringBuilder(textChuman);
        chuman.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gugu_signin_day_color)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mChumanDay.setText(chuman);
        textChuman = "累计签到" + day + "/7天";
        // The inserted day comes before the fixed /7, so indexOf finds it first even when day is
        // 7; for 3 the span covers characters 4 up to 5.
        start = textChuman.indexOf(String.valueOf(day));
        end = start + String.valueOf(day).length();
        SpannableStringBuilder s = new SpannableStringBuilder(textChuman);
        s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gugu_signin_day_color)),
                start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mDay.setText(s);
    }

    private void setChestProgree(String strDday) {
        int dday = Integer.valueOf(strDday);
        // Clamped to 0 through 7, so the loop never goes past the six cards plus the chest step.
        if (dday < 0) dday = 0;
        if (dday > 7) dday = 7;
        // For 3, days one and two show coins, the third card flips after 2000 ms, and the return
        // ends the loop. For 7, no index below 6 equals 6, so all six days show coins and the last
        // step opens the chest. For 0 nothing changes.
        for (int i = 0; i < dday; i++) {
            if (i < 6) {
                if (i == dday - 1) {
                    final int select = i;
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            drowCard(select);
                        }
                    }, 2000);
                    return;
                } else {
                    mCards[i].setVisibility(View.INVISIBLE);
                    mCoins[i].setVisibility(View.VISIBLE);
                }
            } else {
                openChest();
            }
        }
    }

    private void drowCard(int i) {
        // Flips the card half a turn about the Y axis over 1500 ms; the card is hidden and its
        // coin row shown with the coin image only when the animation ends.
        ObjectAnimator oa = ObjectAnimator.ofFloat(mCards[i], "rotationY", 0f, 180f);
        oa.setDuration(1500);
        final int finalI = i;
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mCards[finalI].setVisibility(View.INVISIBLE);
                mCoins[finalI].setVisibility(View.VISIBLE);
                mDayCoins[finalI].setImageResource(R.drawable.signin_coin);
            }
        });
        oa.start();
    }

    private void openChest() {
        mChestFlash.setVisibility(View.VISIBLE);
        mChest.setImageResource(R.drawable.signin_chest_open);
    }

    private void showCard(String day) {
        String img = "signin_day" + day;
        // getIdentifier looks the drawable up by name, for example signin_day3 for day 3; day is
        // not clamped here as it is in setChestProgree.
        int resId = mContext.getResources().getIdentifier(img, "drawable", mContext.getPackageName());
        mChestProgree.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
