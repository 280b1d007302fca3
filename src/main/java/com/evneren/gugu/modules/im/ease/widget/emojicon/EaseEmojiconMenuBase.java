/*
 * Base view for emoticon menus holding the listener that subclasses call when an emoticon or the
 * delete key is tapped.
 */
package com.evneren.gugu.modules.im.ease.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.evneren.gugu.modules.im.ease.domain.EaseEmoticon;

/**
 * Base of the emoticon menus: reports picked emoticons and the delete key to its listener.
 */
public class EaseEmojiconMenuBase extends LinearLayout {

    public interface EaseEmojiconMenuListener {
        void onExpressionClicked(EaseEmoticon emoticon);

        void onDeleteImageClicked();
    }

    /**
     * Null until setEmojiconMenuListener is called, so subclasses check it before each call.
     */
    protected EaseEmojiconMenuListener listener;

    public EaseEmojiconMenuBase(Context context) {
        super(context);
    }

    public EaseEmojiconMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.listener = listener;
    }
}
