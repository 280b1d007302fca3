/*
 * A title bar for web pages, built from the v_web_title_bar layout. It holds back and close
 * buttons, a title or a tab strip, an action text, two menu icons and a red dot. initView binds
 * the child views and then applies a white background with dark content, so the views exist before
 * any public method runs. Callers switch each piece on or off through the visibility setters, and
 * the title and the tab strip push each other out. show and hide slide the bar vertically with two
 * animators that are built when first needed and cancel each other, and resetDefault brings back
 * the usual set of visible pieces.
 */
package com.evneren.gugu.modules.web_h5.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.lib.core.app.DisplayUtils;

/**
 * Handles clicks on the back and close buttons itself. The action text and the menu icons get
 * their listeners from callers instead.
 */
public class WebTitleBar extends RelativeLayout implements View.OnClickListener {

    private LinearLayout llNavigation;
    private LinearLayout llMenu;
    private ImageView ivBack;
    private ImageView ivClose;
    private ImageView ivMenu1;
    private ImageView ivMenu2;
    private ImageView ivRedPoint;
    private TextView tvTitle;
    private TextView tvAction;
    private TabLayout tlTab;

    /**
     * Both are created on the first show or hide call and then reused, so each listener is
     * attached once; both animate this view's translationY.
     */
    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;

    public WebTitleBar(Context context) {
        this(context, null);
    }

    public WebTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // The View constructor has already applied any android:id from XML, so this call replaces
        // it with R.id.titleBar.
        setId(R.id.titleBar);
        inflate(context, R.layout.v_web_title_bar, this);
        llNavigation = findViewById(R.id.ll_navigation);
        llMenu = findViewById(R.id.ll_menu);
        ivBack = findViewById(R.id.iv_back);
        ivClose = findViewById(R.id.iv_close);
        ivMenu1 = findViewById(R.id.iv_menu_1);
        ivMenu2 = findViewById(R.id.iv_menu_2);
        ivRedPoint = findViewById(R.id.iv_red_point);
        tvTitle = findViewById(R.id.tv_title_bar);
        tvAction = findViewById(R.id.tv_action);
        tlTab = findViewById(R.id.tl_tab);

        // 初始化色彩，白底黑色
        setStyleColor(ContextCompat.getColor(context, R.color.white),
                ContextCompat.getColor(context, R.color.color_222222));

        // Params are normally still null while the constructor runs, so they are built from the
        // XML attributes. Width and height are then overwritten anyway, giving match_parent and
        // the dp_50 dimension whatever the XML said.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(context, attrs);
        }
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.dp_50);
        setLayoutParams(layoutParams);

        // Only back and close are routed to onClick; the menu icons and the action text are wired
        // through setMenuPrimary, setMenuMinor and setAction.
        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    /**
     * 设置样式颜色
     *
     * @param backgroundColor 背景颜色
     * @param contentColor    内容颜色
     */
    public void setStyleColor(@ColorInt int backgroundColor, @ColorInt int contentColor) {
        // Sets a flat color background, tints the four icon buttons with a color filter and
        // recolors both texts; the red dot is not tinted. Text sizes are reset to 17 and 15 sp on
        // every call, so a size set earlier through getTvTitle or getTvAction is lost.
        setBackgroundColor(backgroundColor);

        ivBack.setColorFilter(contentColor);
        ivClose.setColorFilter(contentColor);
        ivMenu1.setColorFilter(contentColor);
        ivMenu2.setColorFilter(contentColor);

        tvTitle.setTextColor(contentColor);
        tvTitle.setTextSize(17);
        tvAction.setTextColor(contentColor);
        tvAction.setTextSize(15);
    }

    /**
     * 设置内容主题，保留背景
     *
     * @param isLight true 黑色内容，false 白色内容
     */
    public void setTheme(boolean isLight) {
        // The current color is kept only when the background is a plain ColorDrawable, which is
        // what setStyleColor sets; any other background, or none, becomes transparent. Example:
        // after setStyleColor(red, white), setTheme(true) keeps red and switches the content to
        // color_222222.
        int backgroundColor = getBackground() instanceof ColorDrawable ? ((ColorDrawable) getBackground()).getColor() : Color.TRANSPARENT;
        setStyleColor(backgroundColor, ContextCompat.getColor(getContext(), isLight ? R.color.color_222222 : R.color.white));
    }

    @Override
    public void onClick(View v) {
        // Both branches act only when the context is an Activity itself; if the bar was inflated
        // with some other ContextWrapper, tapping back or close does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
                break;
            case R.id.iv_close:
                if(getContext() instanceof Activity){
                    IntentUtil.closeActivity(getContext());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置tab模式
     *
     * @param tabMode tab模式
     */
    public void setTabLayoutMode(int tabMode) {
        tlTab.setTabMode(tabMode);
    }

    /**
     * 设置tab是否可见
     *
     * @param visibility {@see View#setVisibility(int)}
     */
    public void setTabLayoutVisibility(int visibility) {
        // Showing the tab strip hides the title, but hiding the strip does not bring the title
        // back; setTitleVisibility does that. Example: VISIBLE leaves tlTab visible and tvTitle
        // GONE, while GONE leaves the title as it was.
        tlTab.setVisibility(visibility);
        if (tlTab.getVisibility() == View.VISIBLE) {
            tvTitle.setVisibility(View.GONE);
        }
    }

    public int getTabLayoutVisibility() {
        return tlTab.getVisibility();
    }

    public void addOnTabSelectedListener(TabLayout.OnTabSelectedListener onTabSelectedListener) {
        tlTab.addOnTabSelectedListener(onTabSelectedListener);
    }

    public void addTab(TabLayout.Tab tab) {
        tlTab.addTab(tab);
    }

    /**
     * Tabs passed to addTab should come from this method, since the inner TabLayout rejects tabs
     * created by a different TabLayout.
     */
    public TabLayout.Tab newTab() {
        return tlTab.newTab();
    }

    public void removeAllTabs() {
        tlTab.removeAllTabs();
    }

    /**
     * As with TabLayout itself, an index outside the current tab count gives null.
     */
    public TabLayout.Tab getTabAt(int tabIndex) {
        return tlTab.getTabAt(tabIndex);
    }

    public void removeTabAt(int tabIndex) {
        tlTab.removeTabAt(tabIndex);
    }

    /**
     * 设置关闭按钮是否可见
     *
     * @param visibility {@see View#setVisibility(int)}
     */
    public void setCloseBtnVisibility(int visibility) {
        ivClose.setVisibility(visibility);
    }

    public int getCloseBtnVisibility() {
        return ivClose.getVisibility();
    }

    /**
     * 设置标题栏是否可见
     *
     * @param visibility {@see View#setVisibility(int)}
     */
    public void setTitleVisibility(int visibility) {
        // Mirror of setTabLayoutVisibility: a visible title forces the tab strip GONE, while
        // hiding the title leaves the tabs untouched, so both can end up hidden.
        tvTitle.setVisibility(visibility);
        if (tvTitle.getVisibility() == View.VISIBLE) {
            tlTab.setVisibility(View.GONE);
        }
    }

    public int getTitleVisibility() {
        return tvTitle.getVisibility();
    }

    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setTitle(@StringRes int titleRes) {
        tvTitle.setText(titleRes);
    }

    /**
     * 设置标题的位置
     *
     * @param gravity {@see Gravity}
     */
    public void setTitleGravity(int gravity) {
        // The cast requires the title's params to be RelativeLayout params; the null branch only
        // covers a title that has no params yet.
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) tvTitle.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        switch (gravity) {
            //  居中
            case Gravity.CENTER:
                // A subject id of 0 clears the RIGHT_OF rule, so the title is placed by its other
                // rules alone.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
                break;
            // 起始端对齐，紧贴导航按钮
            case Gravity.START:
                // Anchors the title's left edge to the right side of ll_navigation.
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ll_navigation);
                break;
            // Any other gravity, such as END, changes no rule, but the params are still set again
            // below.
            default:
                break;
        }
        tvTitle.setLayoutParams(layoutParams);
    }

    /**
     * Returns the view itself; color and size set on it are overwritten by the next setStyleColor
     * or setTheme call.
     */
    public TextView getTvTitle() {
        return tvTitle;
    }

    /**
     * 设置返回按钮是否可见
     *
     * @param visibility {@see View#setVisibility(int)}
     */
    public void setBackBtnVisibility(int visibility) {
        ivBack.setVisibility(visibility);
    }

    public int getBackBtnVisibility() {
        return ivBack.getVisibility();
    }

    /**
     * 设置行为是否可见
     *
     * @param visibility {@see View#setVisibility(int)}
     */
    public void setActionVisibility(int visibility) {
        tvAction.setVisibility(visibility);
    }

    public int getActionVisibility() {
        return tvAction.getVisibility();
    }

    /**
     * Replaces the text and the click listener but leaves visibility alone; resetDefault hides the
     * action, so setActionVisibility(VISIBLE) is still needed.
     */
    public void setAction(CharSequence title, View.OnClickListener onClickListener) {
        tvAction.setText(title);
        tvAction.setOnClickListener(onClickListener);
    }

    /**
     * 设置右上角的红点是否可见
     *
     * @param visibility {@see View#setVisibility(int)}
     */
    public void setRedPointVisibility(int visibility) {
        ivRedPoint.setVisibility(visibility);
    }

    public int getRedPointVisibility() {
        return ivRedPoint.getVisibility();
    }

    /**
     * 设置最右边的菜单是否可见
     *
     * @param visibility {@see View#setVisibility(int)}
     */
    public void setMenuPrimaryVisibility(int visibility) {
        ivMenu1.setVisibility(visibility);
    }

    public int getMenuPrimaryVisibility() {
        return ivMenu1.getVisibility();
    }

    /**
     * 设置最右边的菜单
     *
     * @param menuIcon        菜单图标
     * @param onClickListener 菜单点击事件
     */
    public void setMenuPrimary(@DrawableRes int menuIcon, View.OnClickListener onClickListener) {
        // Like setAction, this leaves the icon hidden after resetDefault until
        // setMenuPrimaryVisibility is called. The new icon keeps the color filter set by
        // setStyleColor.
        ivMenu1.setImageResource(menuIcon);
        ivMenu1.setOnClickListener(onClickListener);
    }

    /**
     * 设置次右边的菜单是否可见
     *
     * @param visibility {@see View#setVisibility(int)}
     */
    public void setMenuMinorVisibility(int visibility) {
        ivMenu2.setVisibility(visibility);
    }

    public int getMenuMinorVisibility() {
        return ivMenu2.getVisibility();
    }

    /**
     * Same contract as setMenuPrimary, for the second menu icon.
     */
    public void setMenuMinor(@DrawableRes int menuIcon, View.OnClickListener onClickListener) {
        ivMenu2.setImageResource(menuIcon);
        ivMenu2.setOnClickListener(onClickListener);
    }

    /**
     * 设置两个菜单的右边距
     *
     * @param dp 右边距（dp）
     */
    public void setMenuSpace(int dp) {
        // Both icons get the same right margin from ScreenUtil.dpToPx, and an icon with no params
        // is skipped. The cast requires the icons' params to be LinearLayout params.
        LinearLayout.LayoutParams menu1LayoutParams = (LinearLayout.LayoutParams) ivMenu1.getLayoutParams();
        if (menu1LayoutParams != null) {
            menu1LayoutParams.rightMargin = ScreenUtil.dpToPx(dp);
            ivMenu1.setLayoutParams(menu1LayoutParams);
        }
        LinearLayout.LayoutParams menu2LayoutParams = (LinearLayout.LayoutParams) ivMenu2.getLayoutParams();
        if (menu2LayoutParams != null) {
            menu2LayoutParams.rightMargin = ScreenUtil.dpToPx(dp);
            ivMenu2.setLayoutParams(menu2LayoutParams);
        }
    }

    /**
     * 显示titleBar
     */
    public void show() {

        // Cancelling a running hide fires its cancel callback, which sets the bar GONE at that
        // moment.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }

        // Animates only while the bar is shifted up, either fully hidden or stopped part way by
        // the cancel above. At an offset of 0 or more nothing runs and visibility stays as it is.
        // Example: a hide cancelled at -60 px slides from -60 to 0 over 500 ms.
        if (getTranslationY() < 0) {
            if (showAnimator == null) {
                // Ends at the resting position. Later runs refresh the start value from the
                // current offset before starting.
                showAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0);
                showAnimator.setDuration(500);
                showAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // VISIBLE is set at the start as well as at the end because a finished or
                        // cancelled hide left the bar GONE, and the slide would otherwise not be
                        // seen.
                        setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                showAnimator.start();
            } else {
                // A show already in progress keeps running toward 0, so repeated calls during the
                // slide do nothing.
                if (showAnimator.isRunning()) {
                } else {
                    showAnimator.setFloatValues(getTranslationY(), 0);
                    showAnimator.start();
                }
            }
        }
    }

    /**
     * 隐藏titleBar
     */
    public void hide() {

        // Read before cancelling, because after cancel the animator no longer reports that it is
        // running.
        boolean showRunning = showAnimator != null && showAnimator.isRunning();
        if (showRunning) {
            // The cancel fires the show's cancel callback, which leaves the bar VISIBLE while the
            // hide slides it out.
            showAnimator.cancel();
        }

        // Runs unless the bar is already shifted up, or when it interrupts a running show. A hide
        // issued while a hide is still running is ignored.
        if (showRunning || getTranslationY() >= 0) {
            if (hideAnimator == null) {
                // Ends 50 dp above the resting position. Like show, later runs refresh the start
                // value from the current offset before starting.
                hideAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), -ScreenUtil.dpToPx(50f));
                // Example: if dpToPx(50f) gives 150 px, a hide from rest moves 150 px in 500 ms,
                // while one that interrupts a show at -60 px moves only 90 px in the same 500 ms.
                hideAnimator.setDuration(500);
                hideAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // Within this class, hide is cancelled only from show(), which sets the
                        // bar VISIBLE again when its own slide starts.
                        setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                hideAnimator.start();
            } else {
                if (hideAnimator.isRunning()) {
                } else {
                    hideAnimator.setFloatValues(getTranslationY(), -ScreenUtil.dpToPx(50f));
                    hideAnimator.start();
                }
            }
        }
    }

    /**
     * Same as getTvTitle: color and size set on this view are reset by setStyleColor.
     */
    public TextView getTvAction() {
        return tvAction;
    }

    public void resetDefault() {
        // Order matters here: setTitleVisibility(VISIBLE) also sets the tab strip GONE, so tabs
        // are switched off even though no tab setter is called. Colors, title text, tab contents,
        // listeners and the offset left by show or hide stay as they are.
        setBackBtnVisibility(View.VISIBLE);
        setCloseBtnVisibility(View.GONE);
        setTitleVisibility(View.VISIBLE);
        setTitleGravity(Gravity.CENTER);
        setMenuPrimaryVisibility(View.GONE);
        setMenuMinorVisibility(View.GONE);
        setActionVisibility(GONE);
        setRedPointVisibility(View.GONE);
    }

    public void applyWindowInset(int top) {
        // top is taken in dp. It becomes the top padding, and the bar height becomes top plus 44
        // dp, replacing the dp_50 height from initView. Example: top = 24 gives 24 dp of padding
        // and a 68 dp bar with 44 dp for content. initView set params, so they are not null here.
        setPadding(0, DisplayUtils.dp2px(top), 0, 0);
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = DisplayUtils.dp2px(top + 44);
        setLayoutParams(layoutParams);
    }

}
