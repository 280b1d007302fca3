/*
 * Holds the default inline emoticons as two parallel arrays and pairs them, index by index, into
 * one shared array of NORMAL emoticons built once when the class loads. Callers read that array
 * through getData, such as the text renderer that swaps emoji texts for pictures and the input
 * menu's default emoticon group. Entry i of EMOJIS belongs with entry i of ICONS, so both arrays
 * must keep the same length and order.
 */
package com.evneren.gugu.modules.im.ease.model;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.im.ease.domain.EaseEmoticon;

/**
 * The default emoticons of the chat: each emoji text and the picture it is shown with. The texts
 * are the ones every chat client sends, so they must not change.
 */
public class EaseDefaultEmojiconData {

    /**
     * Emoji texts in display order; the text at index 1, "[:D]", is paired with R.drawable.ee_2,
     * the icon at index 1.
     */
    private static final String[] EMOJIS = {
            "[):]",
            "[:D]",
            "[;)]",
            "[:-o]",
            "[:p]",
            "[(H)]",
            "[:@]",
            "[:s]",
            "[:$]",
            "[:(]",
            "[:'(]",
            "[:|]",
            "[(a)]",
            "[8o|]",
            "[8-|]",
            "[+o(]",
            "[<o)]",
            "[|-)]",
            "[*-)]",
            "[:-#]",
            "[:-*]",
            "[^o)]",
            "[8-)]",
            "[(|)]",
            "[(u)]",
            "[(S)]",
            "[(*)]",
            "[(#)]",
            "[(R)]",
            "[({)]",
            "[(})]",
            "[(k)]",
            "[(F)]",
            "[(W)]",
            "[(D)]"
    };

    /**
     * Pictures for the emoji texts above, matched by position; adding an entry here needs a text
     * at the same index in EMOJIS.
     */
    private static final int[] ICONS = {
            R.drawable.ee_1,
            R.drawable.ee_2,
            R.drawable.ee_3,
            R.drawable.ee_4,
            R.drawable.ee_5,
            R.drawable.ee_6,
            R.drawable.ee_7,
            R.drawable.ee_8,
            R.drawable.ee_9,
            R.drawable.ee_10,
            R.drawable.ee_11,
            R.drawable.ee_12,
            R.drawable.ee_13,
            R.drawable.ee_14,
            R.drawable.ee_15,
            R.drawable.ee_16,
            R.drawable.ee_17,
            R.drawable.ee_18,
            R.drawable.ee_19,
            R.drawable.ee_20,
            R.drawable.ee_21,
            R.drawable.ee_22,
            R.drawable.ee_23,
            R.drawable.ee_24,
            R.drawable.ee_25,
            R.drawable.ee_26,
            R.drawable.ee_27,
            R.drawable.ee_28,
            R.drawable.ee_29,
            R.drawable.ee_30,
            R.drawable.ee_31,
            R.drawable.ee_32,
            R.drawable.ee_33,
            R.drawable.ee_34,
            R.drawable.ee_35
    };

    /**
     * Static fields are initialised in textual order, so this line must stay below EMOJIS and
     * ICONS; placed above them, createData would read null arrays.
     */
    private static final EaseEmoticon[] DATA = createData();

    private static EaseEmoticon[] createData() {
        // The array is sized by ICONS, and EMOJIS is indexed with the same i, so both arrays need
        // at least ICONS.length entries.
        EaseEmoticon[] emoticons = new EaseEmoticon[ICONS.length];
        for (int i = 0; i < ICONS.length; i++) {
            emoticons[i] = new EaseEmoticon(ICONS[i], EMOJIS[i], EaseEmoticon.Type.NORMAL);
        }
        return emoticons;
    }

    public static EaseEmoticon[] getData() {
        // Returns the shared array itself, so a caller that writes into it changes the emoticons
        // every other caller sees.
        return DATA;
    }
}
