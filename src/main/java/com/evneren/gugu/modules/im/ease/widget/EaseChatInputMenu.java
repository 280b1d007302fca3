/*
 * Builds a chat input area from a primary menu stacked over a hidden emoticon panel, and relays
 * their events to one ChatInputMenuListener. Emoticons picked in the panel are turned into text
 * inserted in the primary menu or, for big expressions, handed to the listener. Voice, extend and
 * edit-text taps close the panel and the keyboard; the emoticon toggle shows or hides the panel.
 * init must run before any other method does useful work, since the two child views are created
 * there.
 */
package com.evneren.gugu.modules.im.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.modules.im.ease.domain.EaseEmoticon;
import com.evneren.gugu.modules.im.ease.domain.EaseEmoticonGroupEntity;
import com.evneren.gugu.modules.im.ease.model.EaseDefaultEmojiconData;
import com.evneren.gugu.modules.im.ease.widget.emojicon.EaseEmojiconMenu;
import com.evneren.gugu.modules.im.ease.widget.emojicon.EaseEmojiconMenuBase;
import com.evneren.gugu.modules.im.widget.EaseChatPrimaryMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The input area of a chat: the primary menu (text, voice, emoticon and picture buttons) over an
 * emoticon panel that opens below it.
 */
public class EaseChatInputMenu extends LinearLayout {

    /**
     * Callbacks for the hosting screen; each is invoked only while a listener is set.
     */
    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onClickPic();

        void onClickCamera();

        void onClickPhoto();

        void onBigExpressionClicked(EaseEmoticon emojicon);
    }

    /**
     * Both children stay null until init, and hideExtendMenu2 and onBackPressed check for that.
     */
    private EaseChatPrimaryMenu primaryMenu;
    private EaseEmojiconMenu emojiconMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context) {
        this(context, null);
    }

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Builds the menu. With null groups the default emoticons are offered.
     */
    public void init(List<EaseEmoticonGroupEntity> emojiconGroupList) {
        // Clears any children from an earlier init, so calling init again rebuilds the menu
        // instead of stacking a second copy.
        removeAllViews();
        primaryMenu = new EaseChatPrimaryMenu(getContext());
        addView(primaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        emojiconMenu = new EaseEmojiconMenu(getContext());
        // The panel starts hidden and only onToggleEmoticonClicked shows it.
        emojiconMenu.setVisibility(GONE);
        addView(emojiconMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // With no groups given, one group is made from the default emoticons with ee_1 as its
        // icon; Arrays.asList wraps the shared default array rather than copying it.
        if (emojiconGroupList == null) {
            emojiconGroupList = new ArrayList<>();
            emojiconGroupList.add(new EaseEmoticonGroupEntity(com.evneren.gugu.R.drawable.ee_1,
                    Arrays.asList(EaseDefaultEmojiconData.getData())));
        }
        emojiconMenu.init(emojiconGroupList);
        // The listener field is read when an event fires, not here, so setChatInputMenuListener
        // may be called before or after init.
        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {
            @Override
            public void onExpressionClicked(EaseEmoticon emoticon) {
                // Big expressions are sent as their own message by the host; a normal emoticon is
                // inserted into the text as its emoji text, and one without emoji text is ignored.
                if (emoticon.getType() == EaseEmoticon.Type.BIG_EXPRESSION) {
                    if (listener != null) {
                        listener.onBigExpressionClicked(emoticon);
                    }
                } else if (emoticon.getEmojiText() != null) {
                    primaryMenu.onEmojiconInputEvent(emoticon.getEmojiText());
                }
            }

            @Override
            public void onDeleteImageClicked() {
                primaryMenu.onEmojiconDeleteEvent();
            }
        });

        // Bridges each primary-menu event to the host listener, or handles it here when it only
        // concerns the panel and keyboard.
        primaryMenu.setChatPrimaryMenuListener(new com.evneren.gugu.modules.im.ease.widget.EaseChatPrimaryMenuBase.EaseChatPrimaryMenuListener() {
            @Override
            public void onSendBtnClicked(String content) {
                if (listener != null) {
                    listener.onSendMessage(content);
                }
            }

            @Override
            public void onCameraClicked() {
                if (listener != null) {
                    listener.onClickCamera();
                }
            }

            @Override
            public void onToggleVoiceClicked(boolean isShow) {
                // Switching to voice input closes the panel and the keyboard; the isShow flag is
                // not used.
                hideExtendMenu2();
            }

            @Override
            public void onToggleExtendClicked(boolean extendMenuIsShow) {
                hideExtendMenu2();
            }

            @Override
            public void onToggleEmoticonClicked(boolean isShow) {
                // The keyboard is hidden when the panel opens so both don't take the screen at
                // once; closing the panel leaves the keyboard alone.
                emojiconMenu.setVisibility(isShow ? VISIBLE : GONE);
                if (isShow) {
                    primaryMenu.hideKeyboard();
                }
            }

            @Override
            public void onEditTextClicked() {
                hideExtendMenu2();
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // With no listener the touch is reported as not consumed.
                return listener != null && listener.onPressToSpeakBtnTouch(v, event);
            }

            @Override
            public void onPicClicked() {
                if (listener != null) {
                    listener.onClickPic();
                }
            }

            @Override
            public void onPhotoClicked() {
                if (listener != null) {
                    listener.onClickPhoto();
                }
            }
        });
    }

    /**
     * A null listener silences every forwarded event except the panel and keyboard handling done
     * here.
     */
    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Closes the emoticon panel and the keyboard.
     */
    public void hideExtendMenu2() {
        // The primary menu is told the container closed only when the panel was actually open; the
        // keyboard is hidden either way.
        if (emojiconMenu != null && emojiconMenu.getVisibility() == VISIBLE) {
            emojiconMenu.setVisibility(GONE);
            primaryMenu.onExtendMenuContainerHide();
        }
        // Before init both views are null, so the whole method does nothing.
        if (primaryMenu != null) {
            primaryMenu.hideKeyboard();
        }
    }

    /**
     * @return false when back only closed the open emoticon panel, true when back is not used here
     */
    public boolean onBackPressed() {
        // Example: with the panel open, one back press closes it and returns false; a second back
        // press finds it gone and returns true.
        if (emojiconMenu != null && emojiconMenu.getVisibility() == VISIBLE) {
            hideExtendMenu2();
            return false;
        }
        return true;
    }
}
