/*
 * Abstract base shared by the image and voice rows; it only forwards construction to ChatRowView
 * and adds nothing.
 */
package com.evneren.gugu.modules.im.chat.view.row;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.data.component.im.core.message.IMMessage;

public abstract class ChatRowFileView extends ChatRowView {
    public ChatRowFileView(Context context, @NonNull IMMessage message) {
        super(context, message);
    }
}
