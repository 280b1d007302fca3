/*
 * Bottom navigation bar with home, square, create, friend and me tabs. Clicks on each tab frame
 * are throttled to one per second and routed to selectTab. selectTab records an analytics event,
 * moves the highlight for page tabs and notifies the OnTabClickListener. The create tab never
 * takes the highlight; instead it has a windmill icon that startAnimation and finishAnimation
 * rotate. Red-dot badges, a lock that ignores selections and theme drawables from UiThemeManager
 * are the other state the host controls.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.text.BubbleTextView;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.theme.manager.UiThemeManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class TabView extends FrameLayout implements UiThemeManager.IHomeTabBut {

    /**
     * 首页
     */
    public static final int STATE_HOME = 0;
    /**
     * 广场
     */
    public static final int STATE_SQUARE = 1;
    /**
     * 朋友
     */
    public static final int STATE_FRIEND = 2;
    /**
     * 我的
     */
    public static final int STATE_ME = 3;
    /**
     * 创作
     */
    public static final int STATE_CREATE = 4;
    private ImageView imgHome;
    private ImageView imgSquare;
    private ImageView imgWindmill;
    private ImageView imgFriend;
    private ImageView imgMe;
    private TextView textHome;
    private TextView textSquare;
    private TextView textFriend;
    private TextView textMe;
    /**
     * Badges on the square, friend and me tabs; each is shown with setNumber(0) and hidden with
     * GONE.
     */
    private BubbleTextView squareTabRedPoint;
    private BubbleTextView friendTabRedPoint;
    private BubbleTextView meTabRedPoint;
    /**
     * Plain dot over the create tab, toggled by showPencilRedPoint.
     */
    private View createRedPoint;
    private FrameLayout homeTab;
    private FrameLayout squareTab;
    private FrameLayout createTab;
    private FrameLayout friendTab;
    private FrameLayout meTab;
    /**
     * Currently highlighted page tab. It starts at STATE_HOME and is never set to STATE_CREATE,
     * because selectTab skips the highlight change for that tab.
     */
    private int state = STATE_HOME;
    /**
     * When true, selectTab ignores every call: no tracking, no highlight change and no listener
     * callback.
     */
    private boolean isLock;
    /**
     * Optional; while it is null, tab clicks only update the bar itself.
     */
    OnTabClickListener onTabClickListener;

    public TabView(Context context) {
        super(context);
        init();
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The order matters: the views exist only after inflation, the listeners need the bound tab
     * frames, and tabSelect then highlights the initial STATE_HOME tab.
     */
    private void init() {
        inflate(getContext(), R.layout.view_home_tab, this);
        initView();
        initListener();
        tabSelect(state);
    }

    private void initView() {
        imgHome = (ImageView) findViewById(R.id.img_home);
        imgSquare = (ImageView) findViewById(R.id.img_square);
        imgWindmill = (ImageView) findViewById(R.id.img_create);
        imgFriend = (ImageView) findViewById(R.id.img_friend);
        imgMe = (ImageView) findViewById(R.id.img_me);
        textHome = (TextView) findViewById(R.id.text_home);
        textSquare = (TextView) findViewById(R.id.text_square);
        textFriend = (TextView) findViewById(R.id.text_friend);
        textMe = (TextView) findViewById(R.id.text_me);
        squareTabRedPoint = (BubbleTextView) findViewById(R.id.redPointViewSquare);
        createRedPoint = findViewById(R.id.new_cloud_hint);
        friendTabRedPoint = (BubbleTextView) findViewById(R.id.redPointViewFriend);
        meTabRedPoint = (BubbleTextView) findViewById(R.id.redPointViewMe);
        homeTab = (FrameLayout) findViewById(R.id.homeTab);
        squareTab = (FrameLayout) findViewById(R.id.squareTab);
        createTab = (FrameLayout) findViewById(R.id.createTab);
        friendTab = (FrameLayout) findViewById(R.id.friendTab);
        meTab = (FrameLayout) findViewById(R.id.meTab);

    }

    private void initListener() {
        // Each stream keeps only the first click in any one-second window, so a quick double tap
        // triggers a single selectTab. observeOn delivers the click on the main thread, where the
        // views are updated.
        RxView.clicks(homeTab).throttleFirst(1L, TimeUnit.SECONDS).compose(RxUtil.<Object>bindToLifecycle(this)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                selectTab(STATE_HOME);
            }
        });
        RxView.clicks(squareTab).throttleFirst(1L, TimeUnit.SECONDS).compose(RxUtil.<Object>bindToLifecycle(this)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                selectTab(STATE_SQUARE);
            }
        });
        RxView.clicks(createTab).throttleFirst(1L, TimeUnit.SECONDS).compose(RxUtil.<Object>bindToLifecycle(this)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                selectTab(STATE_CREATE);
            }
        });
        RxView.clicks(friendTab).throttleFirst(1L, TimeUnit.SECONDS).compose(RxUtil.<Object>bindToLifecycle(this)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                selectTab(STATE_FRIEND);
            }
        });
        RxView.clicks(meTab).throttleFirst(1L, TimeUnit.SECONDS).compose(RxUtil.<Object>bindToLifecycle(this)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                selectTab(STATE_ME);
            }
        });
    }

    /**
     * Rotates the windmill from 0 to 145 degrees; finishAnimation rotates it back from 145 to 0.
     */
    public void startAnimation() {
        imgWindmill.startAnimation(createHintSwitchAnimation(false));
    }

    public void finishAnimation() {
        imgWindmill.startAnimation(createHintSwitchAnimation(true));
    }

    /**
     * The rotation pivots on the icon's centre (0.5, 0.5 relative to itself) and lasts 300 ms with
     * deceleration. fillAfter holds the end angle, so the icon stays turned until the reverse
     * animation runs.
     */
    private static Animation createHintSwitchAnimation(boolean expanded) {
        Animation animation = new RotateAnimation(expanded ? 145 : 0, expanded ? 0 : 145,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setStartOffset(0);
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setFillAfter(true);
        return animation;
    }

    public void lock(boolean isLock) {
        this.isLock = isLock;
    }

    public void showSquareRedPoint(boolean isShow) {
        if (isShow) {
            squareTabRedPoint.setVisibility(VISIBLE);
            // Each show resets the badge number to 0; the friend and me badges do the same.
            squareTabRedPoint.setNumber(0);
        } else {
            squareTabRedPoint.setVisibility(GONE);
        }
    }

    public void showPencilRedPoint(boolean isShow) {
        createRedPoint.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showFriendRedPoint(boolean isShow) {
        if (isShow) {
            friendTabRedPoint.setVisibility(VISIBLE);
            friendTabRedPoint.setNumber(0);
        } else {
            friendTabRedPoint.setVisibility(GONE);
        }
    }

    public void showMeRedPoint(boolean isShow) {
        if (isShow) {
            meTabRedPoint.setVisibility(VISIBLE);
            meTabRedPoint.setNumber(0);
        } else {
            meTabRedPoint.setVisibility(GONE);
        }
    }

    public boolean isShowFriendRedPoint() {
        // Reads only the badge's visibility, so INVISIBLE counts as not shown.
        return friendTabRedPoint.getVisibility() == View.VISIBLE;
    }

    public boolean isShowPencilRedPoint() {
        return createRedPoint.getVisibility() == View.VISIBLE;
    }

    public void selectTab(int currentState) {
        // A locked bar drops the call entirely. Otherwise the analytics event for every known tab
        // is sent first, including a repeat tap on the current tab.
        if (!isLock) {
            switch (currentState) {
                case STATE_HOME:
                    UmengTrackUtils.track(UMActionId.UM_201710_01);
                    break;

                case STATE_SQUARE:
                    UmengTrackUtils.track(UMActionId.UM_201710_02);
                    break;

                case STATE_FRIEND:
                    UmengTrackUtils.track(UMActionId.UM_201710_04);
                    break;

                case STATE_ME:
                    UmengTrackUtils.track(UMActionId.UM_201710_05);
                    break;

                case STATE_CREATE:
                    UmengTrackUtils.track(UMActionId.UM_201710_03);
                    break;

                default:
                    break;
            }
            // The create tab acts as a button, not a page: its click is tracked and reported, but
            // the highlight and state stay on the previous tab. Any other value deselects the old
            // tab first. An unknown value then leaves no tab highlighted but is still stored.
            if (currentState != STATE_CREATE) {
                tabNormal(state);
                tabSelect(currentState);
                state = currentState;
            }
            // Called for every unlocked selection, including STATE_CREATE and a repeat selection
            // of the tab that is already highlighted.
            if (onTabClickListener != null) onTabClickListener.onTabItemClick(currentState);
        }
    }

    /**
     * Clears the selected flag on the icon and restores the normal text colour. STATE_CREATE and
     * unknown values fall to default and change nothing.
     */
    private void tabNormal(int state) {
        int normalColor = ContextCompat.getColor(getContext(), R.color.gugu_tab_text_normal);
        switch (state) {
            case STATE_HOME:
                imgHome.setSelected(false);
                textHome.setTextColor(normalColor);
                break;
            case STATE_SQUARE:
                imgSquare.setSelected(false);
                textSquare.setTextColor(normalColor);
                break;
            case STATE_FRIEND:
                imgFriend.setSelected(false);
                textFriend.setTextColor(normalColor);
                break;
            case STATE_ME:
                imgMe.setSelected(false);
                textMe.setTextColor(normalColor);
                break;
            default:
                break;
        }
    }

    /**
     * Mirror of tabNormal: it calls setSelected(true) on the icon and uses color_fc6970 as the
     * highlight text colour.
     */
    private void tabSelect(int state) {
        int selectColor = ContextCompat.getColor(getContext(), R.color.color_fc6970);
        switch (state) {
            case STATE_HOME:
                imgHome.setSelected(true);
                textHome.setTextColor(selectColor);
                break;
            case STATE_SQUARE:
                imgSquare.setSelected(true);
                textSquare.setTextColor(selectColor);
                break;
            case STATE_FRIEND:
                imgFriend.setSelected(true);
                textFriend.setTextColor(selectColor);
                break;
            case STATE_ME:
                imgMe.setSelected(true);
                textMe.setTextColor(selectColor);
                break;
            default:
                break;
        }
    }

    /**
     * setTabBtuTheme below is the IHomeTabBut method that puts the theme drawables on the icons.
     */
    public void changeTheme() {
        UiThemeManager.getInstance().setHomeTabBottomBtnTheme(this);
    }

    /**
     * The icons map in order to home, square, windmill (create), friend and me; the ivDaily
     * drawable goes to the friend icon. A null drawable clears that icon.
     */
    @Override
    public void setTabBtuTheme(Drawable ivHome, Drawable ivSquare, Drawable ivWindmill, Drawable ivDaily, Drawable ivMe) {
        imgHome.setImageDrawable(ivHome);
        imgSquare.setImageDrawable(ivSquare);
        imgWindmill.setImageDrawable(ivWindmill);
        imgFriend.setImageDrawable(ivDaily);
        imgMe.setImageDrawable(ivMe);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * Receives the STATE_* value of each unlocked tab selection.
     */
    public interface OnTabClickListener {

        void onTabItemClick(int state);
    }
}
