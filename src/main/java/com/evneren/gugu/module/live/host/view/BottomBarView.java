/*
 * Bottom control bar for the host side of a live room. It inflates a fixed layout of five image
 * buttons and turns each tap into one call on a single OnBottomActionListener. The bar itself does
 * nothing on a tap; all behavior lives in whichever listener was last set through
 * setOnBottomActionListener.
 */
package com.evneren.gugu.module.live.host.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evneren.gugu.R;

/**
 * 主播端直播间 底部面板
 */
public class BottomBarView extends FrameLayout {
    private OnBottomActionListener mOnBottomActionListener;

    public BottomBarView(@NonNull Context context) {
        this(context, null);
    }

    public BottomBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, so the layout is inflated into this FrameLayout and the
     * five click handlers are wired once per instance.
     */
    public BottomBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_host_bottom_bar,this);

        //消息
        ((ImageView)findViewById(R.id.message_btn)).setOnClickListener(view -> {
            // Each handler reads the field at tap time, so a listener set after construction still
            // receives taps, and taps that arrive while it is null are dropped silently.
            if(mOnBottomActionListener!=null){
                mOnBottomActionListener.onMessageClicked();
            }
        });
        //背景
        ((ImageView)findViewById(R.id.bg_btn)).setOnClickListener(view -> {
            if(mOnBottomActionListener!=null){
                mOnBottomActionListener.onBgClicked();
            }
        });
        //粉丝列表
        ((ImageView)findViewById(R.id.fans_btn)).setOnClickListener(view -> {
            if(mOnBottomActionListener!=null){
                mOnBottomActionListener.onFansClicked();
            }
        });
        //直播音乐
        ((ImageView)findViewById(R.id.music_btn)).setOnClickListener(view -> {
            if(mOnBottomActionListener!=null){
                mOnBottomActionListener.onMusicClicked();
            }
        });
        //表情
        ((ImageView)findViewById(R.id.emoji_btn)).setOnClickListener(view -> {
            if(mOnBottomActionListener!=null){
                mOnBottomActionListener.onEmojiClicked();
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns every button into a no-op.
     */
    public void setOnBottomActionListener(OnBottomActionListener onBottomActionListener) {
        mOnBottomActionListener = onBottomActionListener;
    }

    public interface OnBottomActionListener{
        void onMessageClicked();
        void onBgClicked();
        void onFansClicked();
        void onMusicClicked();
        void onEmojiClicked();
    }
}
