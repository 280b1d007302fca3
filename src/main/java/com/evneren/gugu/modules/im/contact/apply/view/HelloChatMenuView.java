/*
 * A vertical reply bar with a text field, a send button and an emoji panel, inflated from a layout
 * into this LinearLayout. Typing switches the send button's color and enabled state. Sending
 * passes the text to the registered ChatMenuListener and clears the field. The emoji button flips
 * the panel between shown and hidden and reports each change through onToggleEmoji, except when
 * hideMenu(false) is used. A picked emoji is appended to the field as rendered text, and the
 * delete icon sends a synthetic backspace key to the field.
 */
package com.evneren.gugu.modules.im.contact.apply.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.im.chat.utils.SmileUtils;
import com.evneren.gugu.modules.im.ease.domain.EaseEmoticon;
import com.evneren.gugu.modules.im.ease.domain.EaseEmoticonGroupEntity;
import com.evneren.gugu.modules.im.ease.model.EaseDefaultEmojiconData;
import com.evneren.gugu.modules.im.ease.widget.emojicon.EaseEmojiconMenu;
import com.evneren.gugu.modules.im.ease.widget.emojicon.EaseEmojiconMenuBase;
import com.evneren.lib.core.app.ResourcesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 聊天回复 Menu
 */
public class HelloChatMenuView extends LinearLayout {

    private EaseEmojiconMenu mEmojiMenu;
    /**
     * Records whether the panel was last shown through showMenu or hidden through hideMenu. The
     * emotion button decides on this flag, while isEmojiShow reads the panel's real visibility
     * instead.
     */
    private boolean isMenuShowing = false;
    private EditText mEditText;
    private TextView mBtnSend;
    /**
     * Gets send and emoji-toggle events. It may be null, and every call site checks for that.
     */
    private ChatMenuListener mGreetListener;

    public HelloChatMenuView(Context context) {
        this(context, null);
    }

    public HelloChatMenuView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here. The inflated layout must contain et_input, btn_send,
     * btn_emotion and emoji_menu, because the casts and listener setup below rely on them.
     */
    public HelloChatMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_simple_chat_menu, this);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        mEditText = (EditText) findViewById(R.id.et_input);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables sending, even whitespace alone. An empty field
                // disables it again, including the setText("") that follows each send.
                if (!TextUtils.isEmpty(s)) {
                    mBtnSend.setTextColor(ResourcesUtils.getColor(R.color.color_fc6970));
                    mBtnSend.setEnabled(true);
                } else {
                    mBtnSend.setTextColor(ResourcesUtils.getColor(R.color.color_999999));
                    mBtnSend.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBtnSend = (TextView) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(v -> {
            // isFastClick keeps a double tap from sending the same text twice. Nothing is sent
            // when no listener is set, and the field is cleared only after the listener has been
            // called.
            if (!TPUtil.isFastClick() && mGreetListener != null) {
                mGreetListener.onSendGreet(mEditText.getText().toString());
                mEditText.setText("");
            }
        });
        findViewById(R.id.btn_emotion).setOnClickListener(v -> {
            if (isMenuShowing) {
                hideMenu();
            } else {
                showMenu();
            }
        });
        mEmojiMenu = (EaseEmojiconMenu) findViewById(R.id.emoji_menu);
        // The panel gets exactly one group, built from the default emoji data.
        List<EaseEmoticonGroupEntity> emojiconGroupList = new ArrayList<>();
        emojiconGroupList.add(new EaseEmoticonGroupEntity(R.drawable.ee_1, 
                Arrays.asList(EaseDefaultEmojiconData.getData())));
        mEmojiMenu.init(emojiconGroupList);
        mEmojiMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {

            @Override
            public void onExpressionClicked(EaseEmoticon emoticon) {
                // getSmiledText turns the emoji's text code into displayable text. append adds it
                // at the end of the field, not at the cursor.
                mEditText.append(SmileUtils.getSmiledText(getContext(), emoticon.getEmojiText()));
            }

            @Override
            public void onDeleteImageClicked() {
                // When the field is empty nothing happens. Otherwise a synthetic DEL key event
                // lets the EditText delete the way a keyboard backspace would.
                if (!TextUtils.isEmpty(mEditText.getText())) {
                    KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                            KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    mEditText.dispatchKeyEvent(event);
                }

            }
        });
    }

    public void setGreetListener(ChatMenuListener listener) {
        mGreetListener = listener;
    }

    /**
     * Both methods change only the send button. The text watcher sets the enabled state again on
     * the next text change, so typing overrides these calls.
     */
    public void enableInput() {
        mBtnSend.setEnabled(true);
    }

    public void disableInput() {
        mBtnSend.setEnabled(false);
    }

    public void hideMenu() {
        hideMenu(true);
    }

    /**
     * Passing notify=false hides the panel without calling onToggleEmoji. The flag is reset either
     * way.
     */
    public void hideMenu(boolean notify) {
        mEmojiMenu.setVisibility(GONE);
        isMenuShowing = false;
        if (mGreetListener != null && notify) mGreetListener.onToggleEmoji(false);
    }

    public void showMenu() {
        mEmojiMenu.setVisibility(VISIBLE);
        isMenuShowing = true;
        //hide keyboard
        Activity context = (Activity) mEmojiMenu.getContext();
        // The keyboard is hidden unless the window's soft input mode equals
        // SOFT_INPUT_STATE_HIDDEN exactly. The view's context must be an Activity, or the casts
        // throw.
        boolean isNeedHide = ((Activity)mEmojiMenu.getContext()).getWindow().getAttributes()
                            .softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        if (isNeedHide) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding needs the window token of a focused view. With no focused view the keyboard
            // is left as it is.
            if (manager != null && context.getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // The listener is told only after the panel is visible and keyboard dismissal has been
        // requested.
        if (mGreetListener != null) mGreetListener.onToggleEmoji(true);
    }

    public EditText getEditText() {
        return mEditText;
    }

    /**
     * Reads the actual visibility, so the result holds even when the panel was changed without
     * showMenu or hideMenu.
     */
    public boolean isEmojiShow() {
        return mEmojiMenu.getVisibility() == VISIBLE;
    }

    /**
     * onSendGreet receives the field's full text at the moment of the tap. onToggleEmoji receives
     * the panel's new visibility.
     */
    public interface ChatMenuListener {
        void onToggleEmoji(boolean visible);
        void onSendGreet(String content);
    }
}
