/*
 * Draws a label whose top compound drawable acts as its icon, with an optional tag image over it.
 * The text and icon can come from the view's styleable attributes in XML or be set later through
 * the setters.
 */
package com.evneren.gugu.module.global.createguide.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;

public class ShopBtn extends FrameLayout {

    private TextView textView;
    private ImageView tagView;

    public ShopBtn(@NonNull Context context) {
        this(context, null);
    }

    public ShopBtn(@NonNull Context context, @Nullable  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopBtn(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.v_shop_btn_view, this);
        textView = findViewById(R.id.text);
        tagView = findViewById(R.id.tag_view);

        // Styleable index 1 is read as the text and index 0 as the icon; either is null when the
        // attribute is absent. The array is recycled once both values have been read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ShopBtn);

        CharSequence text = typedArray.getText(1);
        setText(text);
        Drawable drawable = typedArray.getDrawable(0);
        setImageDrawable(drawable);
        typedArray.recycle();
    }

    /**
     * A drawable id of 0 hides the tag, and any other id shows it with that image.
     */
    public void setTagViewDrawable(@DrawableRes int drawableId){
        if(drawableId != 0){
            tagView.setVisibility(VISIBLE);
            tagView.setImageResource(drawableId);
        }else{
            tagView.setVisibility(GONE);
        }
    }
    public void setText(CharSequence text){
        textView.setText(text);
    }

    /**
     * The drawable is placed above the text at its intrinsic size; null removes it, and the other
     * three sides are always cleared.
     */
    public void setImageDrawable(Drawable drawable){
        textView.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
    }
}
