/*
 * A LinearLayout that inflates view_on_off into itself and shows an on or off background on its
 * one TextView, using one of two drawable sets. switchStatus stores the state for getType and
 * picks the drawable. Each constructor starts the view in the common style, switched on.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class OnOffView extends LinearLayout{

    public static final int STYLE_COMMON = 0;
    public static final int STYLE_MAGAINE = 1;

    public static final int TYPE_OFF = 0;
    public static final int TYPE_ON = 1;

    private TextView mTextViewOnOff;

    private int mType;


    public OnOffView(Context context) {
        super(context);
        initView();
    }

    public OnOffView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OnOffView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_on_off,this);
        mTextViewOnOff = (TextView) findViewById(R.id.textViewOnOff);
        switchStatus(STYLE_COMMON,TYPE_ON);
    }

    /**
     * The listener goes on the whole layout, so a click anywhere in it fires.
     */
    public void setViewOnClickListener(View.OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
    }

    /**
     * Any style other than STYLE_MAGAINE uses the common drawables. Any value other than TYPE_ON
     * shows the off drawable, yet it is still stored as given and returned by getType.
     */
    public void switchStatus(int style,int to){
        mType = to;
        if (style == STYLE_MAGAINE){
            mTextViewOnOff.setBackgroundResource(to == TYPE_ON ? R.drawable.magazine_on : R.drawable.magazine_off);
        }else {
            mTextViewOnOff.setBackgroundResource(to == TYPE_ON ? R.drawable.on : R.drawable.off);
        }
    }

    public int getType() {
        return mType;
    }
}
