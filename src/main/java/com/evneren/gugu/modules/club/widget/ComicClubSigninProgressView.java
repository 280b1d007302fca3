/*
 * Compound sign-in widget that inflates its layout into itself, then shows a circular progress
 * ring, a day count, a coin amount and a sign-in status label from the values passed to setData.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class ComicClubSigninProgressView extends LinearLayout {

    private TextView mTextViewDay;
    private TextView mTextViewCoins;
    private TextView mTextViewSigninStatus;
    private CircleProgressView mCircleProgressView;

    public ComicClubSigninProgressView(Context context) {
        super(context);
        init();
    }

    public ComicClubSigninProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComicClubSigninProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the child views exist before setData or setSigninStatus can
     * run.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_comic_club_signin_progress, this);
        mCircleProgressView = (CircleProgressView) findViewById(R.id.circleProgressView);
        mTextViewSigninStatus = (TextView) findViewById(R.id.textViewSigninStatus);
        mTextViewDay = (TextView) findViewById(R.id.textViewDay);
        mTextViewCoins = (TextView) findViewById(R.id.textViewCoins);


    }

    public void setData(String isFirst, String coins, int comicClubSignInNum, int total) {
        // The percent is truncated to an int: 3 of 7 gives 0.4286 × 100 = 42. A zero total makes
        // the float division give Infinity, which casts to Integer.MAX_VALUE, or NaN for 0 of 0,
        // which casts to 0.
        int progress = (int) (comicClubSignInNum / (total * 1f) * 100);
        CreateUtils.trace(this, "setData(progress)==" + progress);
        mCircleProgressView.setProgress(progress);

        setSigninStatus(isFirst);
        // Concatenating with the empty string passes text, because setText with a bare int would
        // be read as a resource id.
        mTextViewDay.setText("" + comicClubSignInNum);
        mTextViewCoins.setText(coins);
    }

    public void setSigninStatus(String isFirst) {
        // Only the string "0" picks the finished label; any other value, null included, picks the
        // sign label.
        mTextViewSigninStatus.setText(getContext().getString("0".equals(isFirst) ? R.string.gugu_daily_signfinish : R.string.gugu_daily_sign));
    }

}
