/*
 * Shows a plain text message as a TextView built in code, coloured by whether the message is the
 * user's own. Binding fills it with the text passed through SmileUtils.getSmiledText.
 */
package com.evneren.gugu.modules.im.chat.view.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.core.message.IMMessageTxtBody;
import com.evneren.gugu.modules.im.chat.utils.SmileUtils;

@SuppressLint("ViewConstructor")
public class ChatRowTextView extends ChatRowView {
    /**
     * Created in onCreateContentView during the superclass constructor, so it carries no
     * initializer that would reset it afterwards.
     */
    private TextView contentView;

    public ChatRowTextView(Context context, @NonNull IMMessage message) {
        super(context, message);
    }

    @NonNull
    @Override
    protected View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, boolean isMyMsg) {
        contentView = new TextView(getContext());
        // Width is capped at 225 dp so long text wraps. The minimum height and the padding give
        // short text a bubble at least 38 dp tall.
        contentView.setMaxWidth(ScreenUtil.dpToPx(225));
        contentView.setMinHeight(ScreenUtil.dpToPx(38));
        // Without a unit, setTextSize takes scaled pixels, so this is 15 sp.
        contentView.setTextSize(15);
        contentView.setPadding(ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(8),
                ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(8));
        // Web URLs in the text become clickable links.
        contentView.setAutoLinkMask(Linkify.WEB_URLS);
        contentView.setGravity(Gravity.START);

        if (isMyMsg) {
            contentView.setTextColor(ContextCompat.getColor(getContext(), R.color.chat_to_text));
        } else {
            contentView.setTextColor(ContextCompat.getColor(getContext(), R.color.chat_from_text));
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        contentView.setLayoutParams(params);
        return contentView;
    }

    @Override
    protected void bindContentData(@NonNull IMMessage message) {
        final IMMessageBody messageBody = message.getBody();
        // A non-text body leaves the previous text in place. The SPANNABLE buffer type keeps the
        // spans from getSmiledText.
        if (messageBody instanceof IMMessageTxtBody) {
            Spannable span = SmileUtils.getSmiledText(getContext(), messageBody.getContent());
            contentView.setText(span, TextView.BufferType.SPANNABLE);
        }
    }
}
