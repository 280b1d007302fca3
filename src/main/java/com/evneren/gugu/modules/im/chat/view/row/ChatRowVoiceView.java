/*
 * Shows a voice message as an icon and its play time, using separate send and receive layouts.
 * Binding sets a static icon for each side. setPlayingState swaps in an animated icon and starts
 * it, or restores the static icon. setOnVoiceClickListener lets the owner react to taps anywhere
 * on the bubble.
 */
package com.evneren.gugu.modules.im.chat.view.row;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageAudioBody;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;

public class ChatRowVoiceView extends ChatRowFileView {
    /**
     * Both views are assigned in onCreateContentView during the superclass constructor, so they
     * carry no initializers.
     */
    private ImageView voiceImageView;
    private TextView voiceLengthView;

    public ChatRowVoiceView(Context context, @NonNull IMMessage message) {
        super(context, message);
    }

    @NonNull
    @Override
    protected View onCreateContentView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, boolean isMyMsg) {
        View view;
        if (isMyMsg) {
            view = inflater.inflate(R.layout.component_chat_voice_send, container, false);
        } else {
            view = inflater.inflate(R.layout.component_chat_voice_receive, container, false);
        }
        voiceImageView = (ImageView) view.findViewById(R.id.iv_voice);
        voiceLengthView = (TextView) view.findViewById(R.id.tv_length);
        return view;
    }

    @Override
    protected void bindContentData(@NonNull IMMessage message) {
        IMMessageBody body = message.getBody();
        // A null or non-audio body leaves the row's views unchanged.
        if (body == null) {
            return;
        }
        if (body instanceof IMMessageAudioBody) {
            IMMessageAudioBody audioBody = (IMMessageAudioBody) body;
            voiceLengthView.setText(audioBody.getPlayTime() + "\"");
            if (!message.isMyMsg()) {
                voiceImageView.setImageResource(R.drawable.left4);
            } else {
                voiceImageView.setImageResource(R.drawable.right4);
            }
        }
    }

    /**
     * Requires a prior bindViewData, since it reads mIMMessage. The cast assumes voice_from_icon
     * and voice_to_icon are animation drawables. Passing false does not stop the animation
     * directly; it replaces it with the static left4 or right4 icon.
     */
    public void setPlayingState(boolean isPlaying) {
        if (isPlaying) {
            if (!mIMMessage.isMyMsg()) {
                voiceImageView.setImageResource(R.drawable.voice_from_icon);
            } else {
                voiceImageView.setImageResource(R.drawable.voice_to_icon);
            }
            AnimationDrawable voiceAnimation = (AnimationDrawable) voiceImageView.getDrawable();
            voiceAnimation.start();
        } else {
            if (!mIMMessage.isMyMsg()) {
                voiceImageView.setImageResource(R.drawable.left4);
            } else {
                voiceImageView.setImageResource(R.drawable.right4);
            }
        }
    }

    /**
     * The listener goes on the bubble container rather than the icon, so a tap anywhere in the
     * bubble triggers it.
     */
    public void setOnVoiceClickListener(OnClickListener listener) {
        mContainer.setOnClickListener(listener);
    }
}
