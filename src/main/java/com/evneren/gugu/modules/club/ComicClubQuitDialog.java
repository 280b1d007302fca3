/*
 * Builds a two-button confirmation dialog from one inflated layout, with setters for its title,
 * message, icons and button styles. The setDialogMsg overloads fill in text and hide the parts
 * that end up empty. setLevelDialog and setMemberIcon reveal an image or an avatar and adjust the
 * text for those layouts. Either button dismisses the dialog first and then calls the matching
 * left or right listener, if one is set.
 */
package com.evneren.gugu.modules.club;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.user.view.UserAvatar;

@Deprecated
public class ComicClubQuitDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTextViewTitle;
    private TextView mTextViewMessage;
    private TextView mBtnCancel;
    private TextView mBtnConfirm;
    private View mView;
    private ImageView ivIcon;
    private SimpleDraweeView img;
    private UserAvatar memberIcon;

    public ComicClubQuitDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_comic_club_quit, null);
        setContentView(mView);

        mTextViewTitle = (TextView) mView.findViewById(R.id.textViewTitle);
        mTextViewMessage = (TextView) mView.findViewById(R.id.textViewMessage);
        mBtnCancel = (TextView) mView.findViewById(R.id.textViewCancel);
        mBtnConfirm = (TextView) mView.findViewById(R.id.textViewConfirm);
        ivIcon = (ImageView) mView.findViewById(R.id.icon);
        memberIcon = (UserAvatar) mView.findViewById(R.id.comic_club_member_icon);
        img = (SimpleDraweeView) mView.findViewById(R.id.sdv);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    public void setDialogMsg(String title, String message, String leftBtnText, String rightBtnText) {
        // When only a message is given it moves into the title: title "" and message "Quit?" show
        // "Quit?" as the title and hide the message line.
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(message)) {
            title = message;
            message = "";
        }
        mTextViewTitle.setText(title);
        mTextViewMessage.setText(message);

        mBtnCancel.setText(leftBtnText);
        mBtnConfirm.setText(rightBtnText);

        // This only hides views; nothing in this overload sets them back to VISIBLE, so a later
        // call with text leaves them hidden.
        if (TPUtil.isStrEmpty(title)) {
            mTextViewTitle.setVisibility(View.GONE);
        }

        if (TPUtil.isStrEmpty(message)) {
            mTextViewMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the String overload, this one never moves the message into the title. It also hides
     * any button whose text is empty, so passing null for one side leaves a single-button dialog.
     */
    public void setDialogMsg(String title, CharSequence message, String leftBtnText, String rightBtnText) {
        mTextViewTitle.setText(title);

        mTextViewMessage.setText(message);

        mBtnCancel.setText(leftBtnText);
        mBtnConfirm.setText(rightBtnText);

        if (TPUtil.isStrEmpty(title)) {
            mTextViewTitle.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(leftBtnText)) {
            mBtnCancel.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(rightBtnText)) {
            mBtnConfirm.setVisibility(View.GONE);
        }
    }

    /**
     * An iconRes of 0 hides the icon; any other value shows that drawable. Because message is
     * typed CharSequence, the call below resolves to the CharSequence overload, so the empty title
     * is hidden rather than replaced by the message.
     */
    public void setDialogMsg(int iconRes, CharSequence message, String leftBtnText, String rightBtnText) {
        if (iconRes != 0) {
            ivIcon.setVisibility(View.VISIBLE);
            ivIcon.setImageResource(iconRes);
        } else {
            ivIcon.setVisibility(View.GONE);
        }

        setDialogMsg("", message, leftBtnText, rightBtnText);
    }

    /**
     * Shows the image above a 12dip title and 13dip content and hides the left button, leaving a
     * single button labelled rightStr.
     */
    public void setLevelDialog(Uri uri, CharSequence title, CharSequence content, String rightStr) {
        img.setVisibility(View.VISIBLE);
        img.setImageURI(uri);
        getmTextViewTitle().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        getmTextViewTitle().setText(title);
        getmTextViewMessage().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        getmTextViewMessage().setText(content);
        getLeftBtn().setVisibility(View.GONE);
        getRightBtn().setText(rightStr);

    }

    /**
     * Reveals the avatar view, loads the URL that TPUtil.parseAvatarForSize45 returns for avatar,
     * and passes the identity value to the avatar.
     */
    public void setMemberIcon(String avatar, int avatarIdentity) {
        memberIcon.setVisibility(View.VISIBLE);
        memberIcon.setAvatar(TPUtil.parseAvatarForSize45(avatar));
        memberIcon.setIdentity(avatarIdentity);
    }

    public TextView getmTextViewTitle() {
        return mTextViewTitle;
    }

    public TextView getmTextViewMessage() {
        return mTextViewMessage;
    }

    public TextView getLeftBtn() {
        return mBtnCancel;
    }

    public TextView getRightBtn() {
        return mBtnConfirm;
    }

    @Override
    public void onClick(View v) {
        dismiss();

        switch (v.getId()) {
            case R.id.textViewCancel:
                if (null != onLeftBtnClickListener) {
                    onLeftBtnClickListener.onLeftBtn();
                }
                break;

            case R.id.textViewConfirm:
                if (null != onRightBtnClickListener) {
                    onRightBtnClickListener.onRightBtn();
                }
                break;
        }
    }

    /**
     * Gives the confirm button the ok background with white text and the cancel button the cancel
     * background with color_999999 text; the next method swaps these roles.
     */
    public void setBtnStyleBgLeftWhiteRightRed() {
        getRightBtn().setBackgroundResource(R.drawable.bg_recover_dialog_ok);
        getRightBtn().setTextColor(getContext().getResources().getColor(R.color.white));
        getLeftBtn().setBackgroundResource(R.drawable.bg_recover_dialog_cancel);
        getLeftBtn().setTextColor(getContext().getResources().getColor(R.color.color_999999));

    }

    public void setBtnStyleBgLeftRedRightWhite() {
        getLeftBtn().setBackgroundResource(R.drawable.bg_recover_dialog_ok);
        getLeftBtn().setTextColor(getContext().getResources().getColor(R.color.white));
        getRightBtn().setBackgroundResource(R.drawable.bg_recover_dialog_cancel);
        getRightBtn().setTextColor(getContext().getResources().getColor(R.color.color_999999));
    }

    /**
     * Changes visibility only; the right button keeps whatever text and style it already had.
     */
    public void setOneRightBtn() {
        getLeftBtn().setVisibility(View.GONE);
        getRightBtn().setVisibility(View.VISIBLE);

    }

    /**
     * The color arguments are color resource ids resolved through the context's resources, not
     * ARGB values.
     */
    public void setBtnStyleOther(int leftBg, int leftColorInt, int rightBg, int rightColorInt) {
        getRightBtn().setBackgroundResource(rightBg);
        getRightBtn().setTextColor(getContext().getResources().getColor(rightColorInt));
        getLeftBtn().setBackgroundResource(leftBg);
        getLeftBtn().setTextColor(getContext().getResources().getColor(leftColorInt));
    }
}
