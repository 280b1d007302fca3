/*
 * Inflates a layout with one number label and shows a count grouped by thousands. For type 4 it
 * also sets a background and an icon above the number. Every constructor inflates first, so the
 * label exists before setData is called.
 */
package com.evneren.gugu.modules.user.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

import java.text.DecimalFormat;

public class UserGoldOrDiamondHeadView extends FrameLayout {

    private DecimalFormat mDecimalFormat;
    private TextView mTextViewNum;

    public UserGoldOrDiamondHeadView(Context context) {
        super(context);
        initView();
    }

    public UserGoldOrDiamondHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UserGoldOrDiamondHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_user_gold_or_diamond_head, this);
        mTextViewNum = findViewById(R.id.textViewNum);
        // The pattern groups digits in threes, so 1234567 shows as 1,234,567 and 0 shows as 0.
        mDecimalFormat = new DecimalFormat("###,###");
    }

    public void setData(int type, long num) {
        Drawable drawable = null;
        // only type 4 has its own background and icon
        if (type == 4) {
            setBackgroundResource(R.drawable.bj_wdsr);
            drawable = getContext().getResources().getDrawable(R.drawable.icon_jz_150);
        }
        // For any other type the drawable stays null, so the top icon is cleared while the
        // background keeps whatever it had before.
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so without these bounds
            // the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        mTextViewNum.setCompoundDrawables(null, drawable, null, null);
        mTextViewNum.setText(mDecimalFormat.format(num));
    }
}
