/*
 * A bottom bar with a comment input and a send button, where taps on either area go through one
 * onClick. Tapping the comment area raises the keyboard. Sending needs a registered user and
 * non-empty text; the send itself is passed to the callback, and afterwards the hint is reset and
 * the keyboard hidden. Unregistered users are sent to the welcome flow instead. Every constructor
 * runs initView before setView, because setView attaches listeners to the views that initView
 * looks up.
 */
package com.evneren.gugu.common.widget.bottombar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

public class ComicBottomCommentView extends LinearLayout implements View.OnClickListener {

    private RelativeLayout mRelativeLayoutComment;
    private RelativeLayout mRelativeLayoutSend;
    private EditText mEditText;
    private Handler mHandler;

    private ComicBottomCommentViewCallBack mCallBack;

    @Override
    public void onClick(View v) {
        // Only the two ids wired in setView reach this switch; any other id falls through and
        // nothing happens.
        switch (v.getId()) {
            case R.id.relativeLayoutComment:
                onClickComment();
                break;
            case R.id.relativeLayoutSend:
                onClickSend();
                break;
        }
    }

    public ComicBottomCommentView(Context context) {
        super(context);
        initView();
        setView();
    }

    public ComicBottomCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setView();
    }

    public ComicBottomCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        setView();
    }

    /**
     * **********************************************************************************************
     * 公共属性
     * ***********************************************************************************************
     */
    public ComicBottomCommentViewCallBack getCallBack() {
        return mCallBack;
    }

    public void setCallBack(ComicBottomCommentViewCallBack callBack) {
        this.mCallBack = callBack;
    }

    public EditText getEditText() {
        return mEditText;
    }

    private void initView() {
        CreateUtils.trace(this, "initView()"); //$NON-NLS-1$
        View.inflate(getContext(), R.layout.view_comic_bottom_comment, this);
        mRelativeLayoutComment = (RelativeLayout) findViewById(R.id.relativeLayoutComment);
        mRelativeLayoutSend = (RelativeLayout) findViewById(R.id.relativeLayoutSend);

        //弹出键盘 延时处理
        mHandler = new Handler();
        // The input is found by position: only when the comment area has exactly two children is
        // the second one taken. Otherwise mEditText stays null, and only onClickComment checks for
        // that.
        if (mRelativeLayoutComment.getChildCount() == 2) {
            mEditText = (EditText) mRelativeLayoutComment.getChildAt(1);
        }
    }

    private void setView() {
        CreateUtils.trace(this, "setView()"); //$NON-NLS-1$
        mRelativeLayoutComment.setOnClickListener(this);
        mRelativeLayoutSend.setOnClickListener(this);
    }

    public void setEditTextHint(String commenter) {
        if (Settings.isRegistered()) {
            mEditText.setHint("@" + commenter); //$NON-NLS-1$
            toggleKeyboard(mEditText, true);
        } else {
            TPUtil.startActivity(getContext(), WelcomeActivity.class);
        }

    }

    public void setEditTextText(String text) {
        mEditText.setText(text);
    }

    /**
     * **********************************************************************************************
     * 点击事件
     * ***********************************************************************************************
     */
    private void onClickComment() {
        CreateUtils.trace(this, "onClickComment()"); //$NON-NLS-1$

        if (mEditText != null) {
            CreateUtils.trace(this, "onClickComment()mEditText != null"); //$NON-NLS-1$
            toggleKeyboard(mEditText, true);
        }

    }

    private void onClickSend() {
        CreateUtils.trace(this, "onClickSend()"); //$NON-NLS-1$
        if (Settings.isRegistered()) {
            // Only the length is checked, so whitespace such as " " counts as text and reaches the
            // callback.
            if (mEditText.getText().length() > 0) {
                if (mCallBack != null) {
                    // The view neither reads nor clears the text; the callback reaches it through
                    // getEditText().
                    mCallBack.onComicBottomCommentViewSendClick();
                }
            } else {
                // With empty text the string is only traced, and nothing is sent.
                CreateUtils.trace(this, getContext().getString(R.string.ha_edit_null), getContext().getString(R.string.ha_edit_null));
            }
            // For a registered user the hint is reset and the keyboard hidden whether or not
            // anything was sent.
            mEditText.setHint(getContext().getString(R.string.comic_bottom_bar_view_comment));
            toggleKeyboard(mEditText, false);
        } else {
            // For an unregistered user the hint and keyboard are left untouched.
            IntentUtil.openWelcome(getContext(), true);
        }
    }

    /**
     * When isHide is true, the input requests focus and the soft input is shown; when false, the
     * keyboard is hidden and focus cleared. A 0 ms post still runs after the current message has
     * finished.
     */
    public void toggleKeyboard(final EditText editText, final boolean isHide) {
        // The runnable takes the context and window token from the editText argument, but focuses
        // and shows the keyboard for mEditText; every call in this class passes mEditText, so both
        // refer to the same view.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (isHide) {
                    CreateUtils.trace(this, "toggleKeyboard(软键盘已弹出)==" + isHide); //$NON-NLS-1$
                    // Focus is requested first because the input method shows the keyboard for the
                    // focused view.
                    mEditText.requestFocus();
                    m.showSoftInput(mEditText, 0);
                } else {
                    CreateUtils.trace(this, "toggleKeyboard(软键盘未弹出)==" + isHide); //$NON-NLS-1$
                    m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    mEditText.clearFocus();
                }
            }
        }, 0);
    }

    /**
     * **********************************************************************************************
     * 接口
     * ***********************************************************************************************
     */
    public interface ComicBottomCommentViewCallBack {
        //点击发送
        public void onComicBottomCommentViewSendClick();
    }
}
