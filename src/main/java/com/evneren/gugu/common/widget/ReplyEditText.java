/*
 * An edit text for replies that, in reply mode, keeps a colored prefix (before text, nickname,
 * after text) at its start and tracks the text typed after it in replyMessage. setNickName builds
 * the prefix, passes its length to the base class's setMinIndex, places the cursor after it and
 * arms the watcher. From then on, the watcher restores the prefix whenever it is edited or cut
 * short, and tells the callback whether the reply is empty. With no nickname, the whole text is
 * the message.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;

import io.reactivex.annotations.Nullable;

public class ReplyEditText extends SelectionEditText {

    private String nickName;
    private String nickNameColor = "#5b90b5";
    private String beforeName = "回复 ";
    private String afterName = " ";

    /**
     * Starts true, but the watcher does nothing in reply mode until isPreReply is set, so text
     * typed before setNickName is not tracked.
     */
    private boolean isReplyMode = true;

    private ReplyCallback mCallback;

    private String replyMessage;
    private boolean isPreReply;
    private CharSequence mFixedNickName;

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (isReplyMode) {
                // isPreReply is set only by setNickName with a non-empty name. Until then
                // mFixedNickName is still null and is never read here.
                if (!isPreReply) {
                    return;
                }
                int lens = mFixedNickName.length();
                boolean isChangeSpan = false;
                // An edit inside the prefix is detected from the prefix's last character alone.
                // Example: with a 6-char prefix, a char inserted at index 2 shifts the prefix's
                // last char to index 6, so index 5 differs and the prefix plus the saved
                // replyMessage is restored.
                if (mFixedNickName.length() > 0 && editable.length() > lens && editable.charAt(lens - 1) != mFixedNickName.charAt(lens - 1)) {
                    isChangeSpan = true;

                }
                if (isChangeSpan) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    if (!StringUtil.isEmpty(replyMessage)) {
                        // setText runs this watcher again. The rebuilt text matches the prefix, so
                        // that pass takes the normal branch and reports the empty state.
                        setText(sb.append(mFixedNickName).append(replyMessage));
                    } else {
                        setText(mFixedNickName);
                    }
                    // Returning here skips the report for the rejected text, because the nested
                    // setText pass has already reported.
                    return;
                }

                if (editable.length() > lens) {
                    replyMessage = editable.subSequence(lens, editable.length())
                            .toString();
                } else {
                    replyMessage = "";
                }
                if (mCallback != null) {
                    mCallback.onEmptyStateChanged(replyMessage.length() == 0);
                }
                // Text shorter than the prefix, such as a backspace into it, gets the bare prefix
                // back. replyMessage was already cleared and reported as empty above.
                if (editable.length() < lens) {
                    setText(mFixedNickName);
                }
            } else {
                // Outside reply mode, every character counts as the message.
                replyMessage = editable.toString();
                if (mCallback != null) {
                    mCallback.onEmptyStateChanged(replyMessage.length() == 0);
                }
            }
        }
    };

    public ReplyEditText(Context context) {
        this(context, null);
    }

    public ReplyEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReplyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        addTextChangedListener(mTextWatcher);
        setFocusableInTouchMode(true);
        setFocusable(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReplyEditText);
        // Once the attribute is read, nickNameColor holds the color int as decimal text, because
        // the fallback passed here is the parsed default.
        nickNameColor = String.valueOf(typedArray.getColor(2,
                Color.parseColor(nickNameColor)));

        String _beforeName = typedArray.getString(1);
        // An empty or absent attribute keeps the default text.
        beforeName = TextUtils.isEmpty(_beforeName) ? beforeName : _beforeName;

        String _afterName = typedArray.getString(0);
        afterName = TextUtils.isEmpty(_afterName) ? afterName : _afterName;

        typedArray.recycle();

        // Shows a sample prefix only in the layout editor preview.
        if (isInEditMode()) {
            setText(getReplyNickname("昵称"));
        }
    }

    public String getReplyMessage() {
        // replyMessage stays null until the watcher first assigns it, so this returns "" in that
        // case.
        return replyMessage == null ? "" : replyMessage;
    }

    /**
     * @param nickName 设置昵称, 为空则不是回复模式
     */
    public void setNickName(@Nullable String nickName) {
        // An empty name switches to plain mode and resets the minimum index to 0. It leaves the
        // current text, nickName, mFixedNickName and isPreReply as they were.
        isReplyMode = !TextUtils.isEmpty(nickName);
        if (isReplyMode) {
            this.nickName = nickName;

            mFixedNickName = getReplyNickname(nickName);
            setText(mFixedNickName);
            setMinIndex(mFixedNickName.length());
            setSelection(mFixedNickName.length());
            isPreReply = true;
        } else {
            setMinIndex(0);
        }
    }

    /**
     * This and the color setters affect only prefixes built by later setNickName calls, not the
     * one already shown.
     */
    public void setBeforeName(String beforeName) {
        this.beforeName = beforeName;
    }

    public void setAfterName(String afterName) {
        this.afterName = afterName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNicknameColor(String nickNameColor) {
        this.nickNameColor = nickNameColor;
    }

    public void setNicknameColor(int color) {
        this.nickNameColor = String.valueOf(color);
    }

    public void setReplyCallback(ReplyCallback callback) {
        mCallback = callback;
    }

    public interface ReplyCallback {
        void onEmptyStateChanged(boolean isEmptyText);
    }

    /**
     * All three parts get the same color, and the prefix length used by the watcher is the length
     * of this built sequence.
     */
    private CharSequence getReplyNickname(String nickName) {
        HtmlStringBuilder stringBuilder = new HtmlStringBuilder();
        stringBuilder.appendColorStr(String.valueOf(nickNameColor), beforeName)
                .appendColorStr(String.valueOf(nickNameColor), nickName)
                .appendColorStr(String.valueOf(nickNameColor), afterName);
        return stringBuilder.build();
    }
}
