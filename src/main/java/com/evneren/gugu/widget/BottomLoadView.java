/*
 * Shows a loading or message banner that can fade itself in and out. display(duration, wait) fades
 * in over duration milliseconds, and a worker thread then sleeps for wait milliseconds. A message
 * to the handler then starts the fade-out, whose end hides the view. _duration and _wait carry the
 * timing from display to that later fade-out. The handler binds to the looper of the thread that
 * builds the view, so the fade-out starts there.
 */
package com.evneren.gugu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class BottomLoadView extends RelativeLayout {
    private RelativeLayout loaddiv;
    private TextView loading;
    private TextView loadtxt;
    /**
     * Delegates to the AttributeSet constructor, which inflates the layout and finds the child
     * views.
     */
    public BottomLoadView(Context context) {
        this(context, null);
    }
    public BottomLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.loading, this);
        loading         = (TextView)findViewById(R.id.loading);
        loadtxt         = (TextView)findViewById(R.id.loadtxt);
        loaddiv         = (RelativeLayout)findViewById(R.id.loaddiv);
    }
    /**
     * alph is a drawable alpha from 0 (clear) to 255 (opaque), applied to the container's
     * background only, not to its text.
     */
    public void setAlph(int alph){
        loaddiv.getBackground().setAlpha(alph);
    }
    public void setMessage(String msg){
        loadtxt.setText(msg);
    }
    public void display(){
        setVisibility(View.VISIBLE);
    }
    /**
     * Example: display(300, 1000) fades from 0 to 1 in 300 ms, waits 1000 ms, fades from 1 to 0 in
     * 300 ms and then sets GONE; the background alpha is reset to 200 on each call.
     */
    public void display(int duration,int wait){
        setAlph(200);
        this._duration = duration;
        this._wait = wait;
        display();
        animation(duration,0,1,true);
    }
    private int _duration = 0;
    private int _wait = 0;
    /**
     * isover true marks the fade-in leg, whose end schedules the fade-out; false marks the
     * fade-out leg, whose end calls close.
     */
    private void animation(int duration,float fromAlph,float toAlph,final boolean isover){
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alph = new AlphaAnimation(fromAlph,toAlph);
        alph.setDuration(duration);
        animationSet.addAnimation(alph);
        alph.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if(isover){
                    // Sleeping on a separate thread keeps the wait off the thread running the
                    // animation; the handler brings the next step back to that thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(_wait);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Message m=new Message();
                            m.what=1;
                            handler.sendMessage(m);
                        }
                    }).start();
                }else{
                    close();
                }
            }
        });
        startAnimation(animationSet);
    }
    public void close(){
        setVisibility(View.GONE);
    }
    private Handler handler = new Handler(){
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The only message handled; it starts the fade-out with the duration stored by
                // display.
                case 1:
                    animation(_duration, 1, 0, false);
                    break;
            }
        }
    };
    /**
     * The new params carry no alignment rules, so any placement the layout file gave loading is
     * replaced by a plain width and full height.
     */
    public void setLoadingWidth(int width){
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,LayoutParams.FILL_PARENT);
        loading.setLayoutParams(lp);
    }

}
