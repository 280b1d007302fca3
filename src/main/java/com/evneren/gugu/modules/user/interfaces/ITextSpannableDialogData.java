/*
 * Data a one-text dialog reads: a background resource and its styled text.
 */
package com.evneren.gugu.modules.user.interfaces;

public interface ITextSpannableDialogData {
    /**
     * 背景色获取
     * @return
     */
    int getDialogBgColor();

    /**
     * 文本内容获取
     * @return
     */
    CharSequence getTextContent();
}
