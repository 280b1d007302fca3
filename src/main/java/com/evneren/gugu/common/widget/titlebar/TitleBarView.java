package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.theme.manager.UiThemeManager;

public class TitleBarView extends RelativeLayout implements UiThemeManager.IHomeTopTabTheme {

    private ImageButton ivIcon;

    private TextView tvTitle;

    private TextView btnRight;

    private ImageButton ibtnRight;
    private ImageButton ibtnRight2;

    private View right_ibtn_bg;

    private SimpleDraweeView mSimpleDraweeViewGif;

    private View btnWebClose;

    private ImageView mImageViewReadDot;
    private TextView tvRedDotNum;

    public TitleBarView(Context context) {
        super(context);
        initNavigation();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNavigation();
    }

    public TitleBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initNavigation();
    }

    private void initNavigation() {
        setBackgroundResource(R.color.white);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_title_bar, this);
        ivIcon = (ImageButton) findViewById(R.id.navigation_icon);
        tvTitle = (TextView) findViewById(R.id.navigation_title);
        btnRight = (TextView) findViewById(R.id.navigation_right_btn);
        ibtnRight = (ImageButton) findViewById(R.id.navigation_right_ibtn);
        ibtnRight2 = (ImageButton) findViewById(R.id.navigation_right2_ibtn);
        mSimpleDraweeViewGif = (SimpleDraweeView) findViewById(R.id.imageGif);
        btnWebClose = findViewById(R.id.close);

        mImageViewReadDot = (ImageView) findViewById(R.id.iv_red_point);

        tvRedDotNum = (TextView) findViewById(R.id.tv_red_dot_num);
        // The gif starts hidden, so theme updates are ignored until showGif() is called.
        hideGif();
    }

    /**
     * Every call restyles the right text button as a 22dp-high rounded button with a 10dp right
     * margin, whatever the count. The badge is shown only for counts above 0.
     */
    public void setRedDotNum(int unreadInfoCount) {
        btnRight.setBackgroundResource(R.drawable.selector_round_rect_11dp_corners_nor_ffffff_other_fafafa);
        btnRight.setTextColor(getResources().getColor(R.color.color_666666));
        RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams)btnRight.getLayoutParams();
        LayoutParams.setMargins(0,0, ScreenUtil.dpToPx(10), 0);
        LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        btnRight.getLayoutParams().width=RelativeLayout.LayoutParams.WRAP_CONTENT;
        btnRight.getLayoutParams().height=ScreenUtil.dpToPx(22);
        if (unreadInfoCount > 0) {
            tvRedDotNum.setVisibility(VISIBLE);
            // Counts above 99 are capped: 150 shows "99+" and 7 shows "7".
            tvRedDotNum.setText(unreadInfoCount > 99 ? "99+" : "" + unreadInfoCount);
            tvRedDotNum.setTextColor(getResources().getColor(R.color.color_ffffff));

            GradientDrawable bgShape = new GradientDrawable();
            bgShape.setShape(GradientDrawable.OVAL);
            bgShape.setColor(getContext().getResources().getColor(R.color.color_fc6970));
            bgShape.setStroke(ScreenUtil.dpToPx(1), getContext().getResources().getColor(R.color.color_ffffff));
            int size = ScreenUtil.dpToPx(15);
            // Counts of 10 or more get 5dp side and 2dp vertical padding so the wider text fits. A
            // single digit uses no padding inside the 15dp oval.
            if (unreadInfoCount>=10) {
                tvRedDotNum.setPadding(ScreenUtil.dpToPx(5),ScreenUtil.dpToPx(2),ScreenUtil.dpToPx(5),ScreenUtil.dpToPx(2));
            } else {
                tvRedDotNum.setPadding(0,0,0,0);
            }
            // The 15dp intrinsic size is the badge's minimum size, which keeps a one-digit badge
            // round.
            bgShape.setSize(size, size);
            tvRedDotNum.setBackgroundDrawable(bgShape);


        } else {
            tvRedDotNum.setVisibility(GONE);
        }
    }

    public void setRedDotNum(String title,int unreadInfoCount,OnClickListener listener){
        // Styling runs first; setClickRight then makes the button visible with its text and
        // listener.
        setRedDotNum(unreadInfoCount);
        setClickRight(title,listener);
    }

    public void setTitleBar(String titleBar) {
        tvTitle.setText(titleBar);
    }

    public void setTitleBar(SpannableString titleBar){
        tvTitle.setText(titleBar);
    }

    public void setTitleBar(int resources) {
        // Passing null also removes any click listener previously set on the title.
        setTitleBar(getResources().getString(resources),null);
    }

    public void setTitleBar(OnClickListener listener){
        tvTitle.setOnClickListener(listener);
    }

    public void setTitleBar(String titleBar,OnClickListener listener) {
        tvTitle.setText(titleBar);
        tvTitle.setOnClickListener(listener);
    }
    public void showRedDot() {
        mImageViewReadDot.setVisibility(VISIBLE);
    }
    public void hideRedDot() {
        mImageViewReadDot.setVisibility(GONE);
    }
    public void setTitleBarColor(int colorResources) {
        tvTitle.setTextColor(getResources().getColor(colorResources));
    }

    public void setIcon(int resources, OnClickListener listener) {
        ivIcon.setImageResource(resources);
        ivIcon.setOnClickListener(listener);
    }

    /**
     * 右边标签显示
     * @param resources
     * @param listener
     */
    public void setClickRight(int resources, OnClickListener listener) {
        setClickRight(getResources().getString(resources),listener);
    }

    public void setClickRight(String value, OnClickListener listener) {
        btnRight.setVisibility(VISIBLE);
        btnRight.setText(value);
        btnRight.setOnClickListener(listener);
    }

    public void setClickRight(CharSequence value, OnClickListener listener) {
        btnRight.setVisibility(VISIBLE);
        btnRight.setText(value);
        btnRight.setOnClickListener(listener);
    }

    /**
     * 图片按钮显示
     *
     * @param imageId 外部可请要设置为空
     * @param listener
     */
    public void setImageBtn(int imageId, OnClickListener listener) {
        ibtnRight.setVisibility(VISIBLE);
        // An imageId of 0 keeps the current image, but the button is still shown and given the
        // listener.
        if (imageId != 0) {
            ibtnRight.setImageResource(imageId);
        }
        ibtnRight.setOnClickListener(listener);
    }

    /**
     * 播放动画
     */
    public void setAnim(Animation anim) {
        // The background view is looked up on each call. stopAnim hides it again and clears the
        // animation.
        right_ibtn_bg = findViewById(R.id.right_ibtn_bg);
        right_ibtn_bg.setVisibility(VISIBLE);
        right_ibtn_bg.startAnimation(anim);
    }

    public void stopAnim() {
        right_ibtn_bg = findViewById(R.id.right_ibtn_bg);
        right_ibtn_bg.setVisibility(View.GONE);
        right_ibtn_bg.clearAnimation();
    }

    /**
     * 图片按钮显示
     *
     * @param imageId 外部可请要设置为空
     * @param listener
     */
    public void setImageBtn2(int imageId, OnClickListener listener) {
        // Same rules as setImageBtn, applied to the second right button.
        ibtnRight2.setVisibility(VISIBLE);
        if (imageId != 0) {
            ibtnRight2.setImageResource(imageId);
        }
        ibtnRight2.setOnClickListener(listener);
    }

    public ImageButton getIconView() {
        return ivIcon;
    }

    public TextView getTitleView() {
        return tvTitle;
    }

    public TextView getClickRightView() {
        return btnRight;
    }

    public ImageButton getIbtnRight() {
        return ibtnRight;
    }

    public View getBtnWebClose() {
        return btnWebClose;
    }

    public void hiddenImageBtn() {
        if (ibtnRight != null) {
            ibtnRight.setVisibility(GONE);
        }
    }

    public void showGif() {
        mSimpleDraweeViewGif.setVisibility(VISIBLE);
        // Showing the gif registers this bar with the theme manager, so setTopTabTheme updates can
        // reach it.
        UiThemeManager.getInstance().setHomeTopTabTheme(TitleBarView.this);
    }

    public void setThemeGif(int backgroundColor, Uri gifUri) {
        ((View) mSimpleDraweeViewGif.getParent()).setBackgroundColor(backgroundColor);
        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse("http://www.gzhphb.com/gpPic/600/0/mmbiz.qpic.cn/mmbiz/QBTvC2NnVbkuVhB13yojeQJHicFMHlV08bt1NaBNZLicP16zAGbibsiaO4PqkT7xUicxczGzQNEULiaSqINnMuz8mJZw/0?wx_fmt=gif"))
                .setAutoPlayAnimations(true)
                .build();
        mSimpleDraweeViewGif.setController(draweeController);
        showGif();
    }

    public void hideGif() {
        mSimpleDraweeViewGif.setVisibility(GONE);
    }

    @Override
    public void setTopTabTheme(Uri uri) {
        // Theme updates apply only while the gif is visible; a hidden gif keeps its previous
        // controller.
        if (mSimpleDraweeViewGif.getVisibility() == VISIBLE) {
            DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            mSimpleDraweeViewGif.setController(draweeController);
        }
    }
}
