/*
 * Shows a sign-in result dialog sized to a width given by the caller. The constructor inflates the
 * layout, binds the views, sets the window to that width and full height, and shows the dialog at
 * once, so setData fills an already visible dialog. setData sets the title and message according
 * to the rank, colors the rank in the message, and shows the coin count only when it is positive.
 * Any close that reaches dismiss goes through the override, which sends a broadcast before
 * closing.
 */
package com.evneren.gugu.modules.club;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.club.widget.SpecifiedColorTextView;

public class ComicClubSignInDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTextViewTitle;
    private SpecifiedColorTextView mTextViewMessage;
    private TextView mBtnConfirm,mTextViewCoinsNum, mTextViewAward;
    private View mView;
    private int width = 0;
    private Context mContext;

    public ComicClubSignInDialog(Context context, int screenWidth) {
        super(context);
        width = screenWidth;
        mContext = context;
        init();
    }

    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_comic_club_sign_in, null);
        setContentView(mView);
        initView();
        Window window = getWindow();
        // The attributes are changed and then written back with setAttributes so that the width
        // and full-height values take effect.
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = (width);
        params.height = (WindowManager.LayoutParams.MATCH_PARENT);
        window.setAttributes(params);
        show();
    }

    private void initView() {
        mTextViewTitle = (TextView) mView.findViewById(R.id.textViewTitle);
        mTextViewMessage = (SpecifiedColorTextView) mView.findViewById(R.id.textViewMessage);
        mBtnConfirm = (TextView) mView.findViewById(R.id.textViewEnter);
        mTextViewCoinsNum = (TextView) mView.findViewById(R.id.textViewCoinsNum);
        mTextViewAward = (TextView) mView.findViewById(R.id.textViewAward);
        mBtnConfirm.setOnClickListener(this);
    }

    public void setData(String coins, int rank){
        // Rank 1 uses its own title and message strings; any other rank is formatted into the
        // general message.
        mTextViewTitle.setText(getContext().getString(rank == 1 ? R.string.dialog_comic_club_signin_title_rank_no1 : R.string.dialog_comic_club_signin_title));
        mTextViewMessage.setText(rank == 1 ? getContext().getString(R.string.dialog_comic_club_signin_message_rank_no1) : String.format(getContext().getString(R.string.dialog_comic_club_signin_message),rank ));
        // Passes the rank as text so that part of the message can take the given color.
        mTextViewMessage.setSpecifiedTextsColor(mTextViewMessage.getText().toString(), rank + "", Color.parseColor("#fc6970"));

        // coins must parse as a decimal int, or parseInt throws NumberFormatException. Zero or
        // less hides the count and the award label with INVISIBLE, which keeps their space in the
        // layout.
        mTextViewCoinsNum.setVisibility(Integer.parseInt(coins) <= 0 ? View.INVISIBLE : View.VISIBLE);
        mTextViewAward.setVisibility(Integer.parseInt(coins) <= 0 ? View.INVISIBLE : View.VISIBLE);
        mTextViewCoinsNum.setText(coins);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textViewEnter) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Sends code 48 with no payload through ReceiverUtils on each dismissal, including the
        // enter-button path.
        ReceiverUtils.sendReceiver(48, null);
        super.dismiss();
    }
}
