/*
 * A TextSwitcher that cycles through a list of texts, sliding each new line up from below and
 * showing it as a single-line marquee. Setup order matters: setText(size, padding, color) must
 * come first, because setAnimTime installs the view factory that builds the child views right
 * away. setTextStillTime then creates the handler that startAutoScroll and stopAutoScroll post to.
 * The start message shows the next text and re-posts itself after the still time. The loop runs
 * until stop removes the queued tick or the view is detached.
 */
package com.evneren.gugu.modules.pencel;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

public class BulletinView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private boolean flag=false;
    private static final int FLAG_START_AUTO_SCROLL = 0;
    private static final int FLAG_STOP_AUTO_SCROLL = 1;
    private static final int FLAG_STOP_TEXTVIEW_SCROLL = 2;

    private Context mContext;
    private OnItemClickListener itemClickListener;
    private float mTextSize=14;
    private int mPadding=0;
    private int textColor= Color.parseColor("#fc9076");
    /**
     * Index of the last shown text before the modulo is applied; -1 means nothing has been shown
     * since the list was last set.
     */
    private int currentId=-1;
    private List<CharSequence> textList = new ArrayList<>();
    private Handler handler;

    public BulletinView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext=context;
    }

    public void setText(float textSize,int padding,int color){
        mTextSize=textSize;
        mPadding=padding;
        textColor=color;
    }

    public BulletinView(Context context){
        this(context,null);
        mContext=context;
    }

    public void setAnimTime(long animDuration){
        setFactory(this);
        // Records that the factory is installed; read back through isFlag.
        flag=true;
        // animDuration is used as both the time and the pixel distance: with 500, the new text
        // starts 500 px below and the old one ends 500 px above.
        Animation rInAnim=new TranslateAnimation(0, 0, animDuration, 0);
        rInAnim.setDuration(animDuration);
        rInAnim.setInterpolator(new AccelerateInterpolator());
        Animation rOutAnim=new TranslateAnimation(0, 0, 0, -animDuration);
        rOutAnim.setDuration(animDuration);
        rOutAnim.setInterpolator(new AccelerateInterpolator());

        this.setInAnimation(rInAnim);
        this.setOutAnimation(rOutAnim);
    }

    public void setTextStillTime(final long time){
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                //开启
                case FLAG_START_AUTO_SCROLL:
                    // With an empty list nothing changes, but the loop keeps re-posting, so texts
                    // set later appear on a following tick.
                    if (textList.size() > 0) {
                        focus=false;
                        // Wraps with a modulo: for three texts, currentId 3 shows index 0.
                        currentId++;
                        setText(textList.get(currentId % textList.size()));
                    }
                    handler.sendEmptyMessageDelayed(FLAG_START_AUTO_SCROLL, time);
                    break;
                //停止
                case FLAG_STOP_AUTO_SCROLL:
                    // Stopping works by dropping the queued next tick, which ends the
                    // self-re-posting loop.
                    handler.removeMessages(FLAG_START_AUTO_SCROLL);
                    break;
                case FLAG_STOP_TEXTVIEW_SCROLL:
                    focus = true;
                    getCurrentView().invalidate();
                    break;
                }
            };
        };
    }

    public void setTextList(List<CharSequence> titles) {
        textList.clear();
        textList.addAll(titles);
        // Reset so the next tick shows the first item.
        currentId = -1;
    }

    public void addText(CharSequence ... sequence){
        List<CharSequence> sequences = new ArrayList<>();
        for (CharSequence charSequence : sequence) {
            sequences.add(charSequence);
        }
        // Replaces the whole list rather than appending to it.
        setTextList(sequences);
    }

    public void startAutoScroll() {
        // Requires setTextStillTime to have created the handler first.
        handler.sendEmptyMessage(FLAG_START_AUTO_SCROLL);
    }

    public void stopAutoScroll() {
        handler.sendEmptyMessage(FLAG_STOP_AUTO_SCROLL);
    }

    private boolean resumeOnAttach;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            // Remembers whether the loop was running so that onAttachedToWindow can restart it;
            // the pending tick is dropped while detached.
            resumeOnAttach = handler.hasMessages(FLAG_START_AUTO_SCROLL);
            handler.removeMessages(FLAG_START_AUTO_SCROLL);
        }
        super.onDetachedFromWindow();
    }

    private boolean focus;

    // 始终视为获得焦点，以便跑马灯效果生效
    public class WaterTextView extends AppCompatTextView {
        public WaterTextView(Context context) {
            super(context);
        }

        @Override
        public boolean isFocused() {
            // Always reporting focus lets the marquee run without the view holding real focus.
            return true;
        }
    }

    @Override
    public View makeView() {
        // Called by the switcher for each of its two child views when setFactory runs, so style
        // settings made after that do not reach them.
        WaterTextView t=new WaterTextView(mContext);
        t.setSingleLine(true);
        t.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        t.setMarqueeRepeatLimit(1);
        t.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        t.setMaxLines(1);
        t.setPadding(mPadding, mPadding, mPadding, mPadding);
        t.setTextColor(textColor);
        t.setTextSize(mTextSize);
        t.setClickable(true);
        t.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the index of the text on screen, mapped back into the list with the same
                // modulo as the scroll loop.
                if (itemClickListener != null && textList.size() > 0 && currentId != -1) {
                    itemClickListener.onItemClick(currentId % textList.size());
                }
            }
        });
        return t;
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (params != null && params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) params;
            // Centres every child vertically within the switcher, whatever gravity the given
            // FrameLayout params carried.
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        }
        super.addView(child, params);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public boolean isFlag() {
        return flag;
    }
}
