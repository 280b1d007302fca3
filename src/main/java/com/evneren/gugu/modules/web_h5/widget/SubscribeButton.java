/*
 * Inflates the v_subcribe_btn layout into this frame and forwards clicks on its subscribe_btn
 * child to one OnSubscribeListener. The listener can be set or replaced at any time, and clicks
 * that arrive before one is set are dropped.
 */
package com.evneren.gugu.modules.web_h5.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;

public class SubscribeButton extends FrameLayout {
    private OnSubscribeListener mOnSubscribeListener;
    public SubscribeButton(@NonNull Context context) {
        this(context, null);
    }

    public SubscribeButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubscribeButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.v_subcribe_btn, this);
        // The handler reads the field on each click, so a listener set after construction still
        // gets clicks. The view passed on is the inner button, not this frame.
        findViewById(R.id.subscribe_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSubscribeListener != null) {
                    mOnSubscribeListener.onSubscribe(v);
                }
            }
        });
    }

    public void setOnSubscribeListener(OnSubscribeListener onSubscribeListener) {
        this.mOnSubscribeListener = onSubscribeListener;
    }

    public interface OnSubscribeListener {
        void onSubscribe(View view);
    }
}
