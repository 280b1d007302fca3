/*
 * Status panel for a loading screen. setComicLoading switches it between an animated loading
 * state, a failure state with a retry button, an empty state, and a state with a caller-supplied
 * image and text. Taps on the retry button are forwarded to an OnLoadingAgainClickListener when
 * one is set. The loading animation is the AnimationDrawable background of its own image; it stops
 * only through finishLoadingAnim, because the other states just hide that image.
 */
package com.evneren.gugu.widget.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class ComicLoadingWidget extends RelativeLayout implements View.OnClickListener {
    /**
     * State codes accepted by setComicLoading; any other value leaves the panel unchanged.
     */
    public static final int COMIC_LOADING = 0;
    public static final int COMIC_LOADING_FAIL = 1;
    public static final int COMIC_LOADING_EMPTY = 2;
    public static final int COMIC_LOADING_OTHER = 3;

    private ImageView imagview_loading;
    private ImageView imagview_loading_anim;
    private ImageView imageview_loading_again;
    private TextView textview_loading;

    OnLoadingAgainClickListener onLoadingAgainClickListener;

    public ComicLoadingWidget(Context context) {
        super(context);
        init();
    }

    public ComicLoadingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ComicLoadingWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_create_loading_widget, this);
        imagview_loading = (ImageView) findViewById(R.id.imagview_loading);
        imagview_loading_anim = (ImageView) findViewById(R.id.imagview_loading_anim);
        imageview_loading_again = (ImageView) findViewById(R.id.imageview_loading_again);
        textview_loading = (TextView) findViewById(R.id.textview_loading);
        imageview_loading_again.setOnClickListener(this);
    }

    public void startLoadingAnim() {
        // The cast requires the image's background in the layout to be an AnimationDrawable, such
        // as an animation list.
        AnimationDrawable animationDrawable = (AnimationDrawable) imagview_loading_anim.getBackground();
        animationDrawable.start();
    }

    public void finishLoadingAnim() {
        AnimationDrawable animationDrawable = (AnimationDrawable) imagview_loading_anim.getBackground();
        animationDrawable.stop();
    }

    @Override
    public void onClick(View view) {
        // With no listener set, retry taps are ignored.
        if(onLoadingAgainClickListener != null ){
            onLoadingAgainClickListener.onLoadingAgainClick(view);
        }
    }

    public void setOnLoadingAgainClickListener(OnLoadingAgainClickListener onTabClickListener) {
        this.onLoadingAgainClickListener = onTabClickListener;
    }

    /**
     * drawable and stringtext are resource ids used only in the COMIC_LOADING_OTHER state; the
     * other states load fixed resources and ignore them.
     */
    public void setComicLoading(int state , int drawable , int stringtext){
        switch (state) {
            case COMIC_LOADING://加载中
                startLoadingAnim();
                imageview_loading_again.setVisibility(GONE);
                imagview_loading_anim.setVisibility(VISIBLE);
                imagview_loading.setVisibility(GONE);
                textview_loading.setText(getResources().getString(R.string.loading));
                break;
            case COMIC_LOADING_FAIL://加载失败
                // The failure state is the only one that shows the retry button.
                imageview_loading_again.setVisibility(VISIBLE);
                imagview_loading_anim.setVisibility(GONE);
                imagview_loading.setVisibility(VISIBLE);
                // The fixed image is applied as the background of the static image view, the same
                // slot that the empty and other states reuse.
                imagview_loading.setBackgroundResource(R.drawable.loading_fail);
                textview_loading.setText(getResources().getString(R.string.comic_network_error));
                break;
            case COMIC_LOADING_EMPTY://为空
                imageview_loading_again.setVisibility(GONE);
                imagview_loading.setBackgroundResource(R.drawable.empty_comic);
                imagview_loading_anim.setVisibility(GONE);
                imagview_loading.setVisibility(View.VISIBLE);
                textview_loading.setText(getResources().getString(R.string.comic_empty));
                break;
            case COMIC_LOADING_OTHER://其他一些情况的界面显示

                imageview_loading_again.setVisibility(GONE);
                imagview_loading_anim.setVisibility(GONE);
                // The image is applied as a background, so drawable must be a drawable resource
                // id, and stringtext must be a string resource id.
                imagview_loading.setBackgroundResource(drawable);
                imagview_loading.setVisibility(VISIBLE);
                textview_loading.setText(getResources().getString(stringtext));

                break;
        }
    }

    public interface OnLoadingAgainClickListener {
        public void onLoadingAgainClick(View v);
    }
}
