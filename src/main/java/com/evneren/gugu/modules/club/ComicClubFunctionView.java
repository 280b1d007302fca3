/*
 * Compound tile that inflates its own layout into itself and exposes an image, a red dot and a red
 * count badge. All three constructors chain to the three-argument one. So every construction path
 * inflates the layout, sets the default image and hides the badge. The dot's starting visibility
 * comes from the layout.
 */
package com.evneren.gugu.modules.club;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;

public class ComicClubFunctionView extends FrameLayout {

    private ImageView functionImg;
    private ImageView redDot;
    private TextView redHint;

    public ComicClubFunctionView(Context context) {
        this(context, null);
    }

    public ComicClubFunctionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ComicClubFunctionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as the root attaches the layout's views to the tile, which is why
        // the following findViewById calls find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_comic_club_function, this);
        functionImg = (ImageView) findViewById(R.id.comic_club_function_img);
        redDot = (ImageView) findViewById(R.id.red_dot);
        redHint = (TextView) findViewById(R.id.red_hint);
        initView();
    }

    private void initView() {
        functionImg.setImageResource(R.drawable.img5);
        redHint.setVisibility(View.GONE);
    }

    public void setFunctionImg(int resId) {
        functionImg.setImageResource(resId);
    }

    /**
     * Text that fails to parse leaves hint at -1, so only a parsed zero hides the badge.
     * Non-numeric text such as "abc" is shown as is, and "05" is shown as "05", not 5.
     */
    public void setRedHintCount(String count) {
        int hint = -1;
        try {
            hint = Integer.parseInt(count);
        } catch (Exception e) {

        }
        if (hint == 0) {
            redHint.setVisibility(View.GONE);
        } else {
            redHint.setVisibility(View.VISIBLE);
            redHint.setText(count);
        }
    }

    public void showRedDot () {
        redDot.setVisibility(View.VISIBLE);
    }

    public void hideRedDot () {
        redDot.setVisibility(View.GONE);
    }

}
