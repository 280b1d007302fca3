package com.evneren.gugu.modules.im.chat.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.evneren.gugu.modules.im.ease.domain.EaseEmoticon;
import com.evneren.gugu.modules.im.ease.model.EaseDefaultEmojiconData;

/**
 * Turns the emoji texts of a message (e.g. "[:D]") into their pictures.
 */
public class SmileUtils {

    private static final Spannable.Factory SPANNABLE_FACTORY = Spannable.Factory.getInstance();

    /**
     * The text with every default emoji text shown as its picture. A null text gives an empty
     * result.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        Spannable spannable = SPANNABLE_FACTORY.newSpannable(text == null ? "" : text);
        String source = spannable.toString();
        for (EaseEmoticon emoticon : EaseDefaultEmojiconData.getData()) {
            String emojiText = emoticon.getEmojiText();
            int start = source.indexOf(emojiText);
            while (start >= 0) {
                int end = start + emojiText.length();
                if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
                    spannable.setSpan(new ImageSpan(context, emoticon.getIcon()), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                start = source.indexOf(emojiText, end);
            }
        }
        return spannable;
    }
}
