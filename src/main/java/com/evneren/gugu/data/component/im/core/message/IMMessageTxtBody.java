package com.evneren.gugu.data.component.im.core.message;

/**
 * A plain text body; getContent is the text.
 */
public interface IMMessageTxtBody extends IMMessageBody {
}
