/*
 * Footer decoration for the refresh layout that turns the numeric load state it is given into a
 * hint text, with an animated image that starts running as soon as the view is inflated. The
 * layout calls setState to change the text, while scrollRate is accepted and ignored. The hint
 * view is the only UI state it changes after setup, and mStatus remembers the last applied state
 * so repeated calls are skipped.
 */
package com.evneren.gugu.common.widget.nestrefresh.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.nestrefresh.base.AbsRefreshLayout;

public class LoadingFooter extends RelativeLayout implements AbsRefreshLayout.LoaderDecor{

    private final static String TAG = LoadingFooter.class.getSimpleName();
    private TextView mHintView;
    private TextView mHintTextView;
    private ImageView mArrowImageView;
    /**
     * Last applied state; it starts at 0, so an initial setState(0) is skipped and the hint text
     * stays as the layout defines it.
     */
    private int mStatus = 0;

    public LoadingFooter(Context context) {
        super(context);
        initView(context);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Scroll progress has no effect on this footer.
     */
    @Override
    public void scrollRate(int scroll) {

    }

    @Override
    public void setState(int status) {
        // Skipping equal states avoids redundant text updates and log lines during repeated scroll
        // callbacks.
        if(status == mStatus){
            return;
        }
        mStatus = status;
        Log.d(TAG, "setState: "+status);
        // Mapping: 1 ready to load, 2 loading, 0 load more, 4 no more data; any other value, such
        // as 3 or 5, hides the hint.
        if(status == 1){
            mHintView.setVisibility(VISIBLE);
            mHintView.setText(R.string.loader_load_ready);
        }
        else if(status == 2){
            mHintView.setVisibility(VISIBLE);
            mHintView.setText(R.string.loader_loading);
        }
        else if(status == 0){
            mHintView.setVisibility(VISIBLE);
            mHintView.setText(R.string.loader_load_more);
        }
        else if(status == 4) {
            mHintView.setVisibility(VISIBLE);
            mHintView.setText(R.string.loader_no_more);
        }else {
            mHintView.setVisibility(View.GONE);
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.loading_view, this);
        float density = context.getResources().getDisplayMetrics().density;
        // Divides rather than multiplies by density, so at density 2.0 this gives (int)(5 + 0.5) =
        // 5 pixels top and bottom.
        int padding = (int) (10 / density + 0.5f);
        this.setPadding(0, padding, 0, padding);

        mHintView = (TextView) findViewById(R.id.id_tv_loadingmsg);

        mArrowImageView = (ImageView) findViewById(R.id.loadingImageView);
        mHintTextView = (TextView) findViewById(R.id.id_tv_loadingmsg);
        // The image's background in the layout must be an AnimationDrawable or this cast throws;
        // the animation runs for the footer's whole lifetime.
        AnimationDrawable animationDrawable = (AnimationDrawable) mArrowImageView.getBackground();
        animationDrawable.start();
    }
}
