/*
 * Full-area status overlay that shows one of four states: a loading animation, a network failure
 * with a retry button, an empty result, or an image and text chosen by the caller. setComicLoading
 * switches among them by changing the visibility of an animated image, a static image, a retry
 * image and a label. Taps on the retry image go to the registered OnLoadingAgainListener. The
 * overlay swallows every other touch, so content underneath cannot be reached while it is shown.
 */
package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;

public class CreateLoadingView extends FrameLayout implements View.OnClickListener {
    /**
     * State codes for setComicLoading; any other value leaves the views unchanged.
     */
    public static final int COMIC_LOADING = 0;
    public static final int COMIC_LOADING_FAIL = 1;
    public static final int COMIC_LOADING_EMPTY = 2;
    public static final int COMIC_LOADING_OTHER = 3;
    private ImageView imageview_loading_again;
    private ImageView imagview_loading;
    private ImageView imagview_loading_anim;
    private TextView textview_loading;
    OnLoadingAgainListener onLoadingAgainClickListener;

    public CreateLoadingView(Context context) {
        super(context);
        init();
    }

    public CreateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CreateLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_loading, this);
        imagview_loading = (ImageView) findViewById(R.id.imagview_loading);
        imagview_loading_anim = (ImageView) findViewById(R.id.imagview_loading_anim);
        imageview_loading_again = (ImageView) findViewById(R.id.imageview_loading_again);
        textview_loading = (TextView) findViewById(R.id.textview_loading);
        imageview_loading_again.setOnClickListener(this);
        setBackgroundResource(R.color.color_f2f2f2);
        // Returning true consumes every touch event on the overlay, so nothing behind it receives
        // them.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * The animated image's background must be an AnimationDrawable; the cast throws otherwise.
     */
    public void startLoadingAnim() {
        AnimationDrawable animationDrawable = (AnimationDrawable) imagview_loading_anim.getBackground();
        animationDrawable.start();
    }

    /**
     * Stopping is separate from setComicLoading, whose other states only hide the animated view,
     * so callers stop it here.
     */
    public void finishLoadingAnim() {
        AnimationDrawable animationDrawable = (AnimationDrawable) imagview_loading_anim.getBackground();
        animationDrawable.stop();
    }

    @Override
    public void onClick(View v) {
        if (onLoadingAgainClickListener != null) {
            onLoadingAgainClickListener.onLoadingAgain(v);
        }

    }

    public void setOnLoadingAgainClickListener(OnLoadingAgainListener onTabClickListener) {
        this.onLoadingAgainClickListener = onTabClickListener;
    }


    /**
     * comicLoading picks the state. emptyImage is a drawable resource that only
     * COMIC_LOADING_OTHER reads. loadtext is a string resource id, where 0 means use the state's
     * default text. For example, COMIC_LOADING_EMPTY with loadtext 0 shows R.string.comic_empty.
     */
    public void setComicLoading(int comicLoading, int emptyImage, int loadtext) {
        switch (comicLoading) {
            case COMIC_LOADING_FAIL:
                imageview_loading_again.setVisibility(View.VISIBLE);
                imagview_loading_anim.setVisibility(View.GONE);
                imagview_loading.setVisibility(View.VISIBLE);
                imagview_loading.setBackgroundResource(R.drawable.loading_fail);
                textview_loading.setText(R.string.comic_network_error);
                textview_loading.setVisibility(View.VISIBLE);
                break;
            case COMIC_LOADING_EMPTY:
                imageview_loading_again.setVisibility(View.GONE);
                imagview_loading.setBackgroundResource(R.drawable.empty_comic);
                textview_loading.setVisibility(View.VISIBLE);
                imagview_loading_anim.setVisibility(View.GONE);
                imagview_loading.setVisibility(View.VISIBLE);

                if(loadtext!=0){
                    textview_loading.setText(loadtext);
                }else {
                    textview_loading.setText(R.string.comic_empty);
                }
                break;
            case COMIC_LOADING_OTHER:
                imageview_loading_again.setVisibility(View.GONE);
                imagview_loading_anim.setVisibility(View.GONE);
                imagview_loading.setBackgroundResource(emptyImage);
                imagview_loading.setVisibility(View.VISIBLE);
                // In this state a zero loadtext hides the label entirely instead of falling back
                // to a default text.
                if(loadtext!=0){
                    textview_loading.setText(loadtext);
                    textview_loading.setVisibility(View.VISIBLE);
                }else {
                    textview_loading.setText("");
                    textview_loading.setVisibility(View.GONE);
                }
                break;
            case COMIC_LOADING:
                 // Starts the frame animation before showing its view; the label defaults to
                 // R.string.loading.
                 startLoadingAnim();
                imageview_loading_again.setVisibility(View.GONE);
                imagview_loading_anim.setVisibility(View.VISIBLE);
                imagview_loading.setVisibility(View.GONE);
                textview_loading.setVisibility(View.VISIBLE);
                if(loadtext!=0){
                    textview_loading.setText(loadtext);
                }else{
                    textview_loading.setText(R.string.loading);
                }

                 break;
        }
    }
}
