/*
 * Bottom navigation bar with five tabs (home, square, friend, me, create) that keeps one selected
 * tab and animates it. Construction inflates the layout, looks up every child view, subscribes
 * throttled click streams on the five tab containers and then highlights the initial home tab. A
 * tap logs analytics events and runs selectTab. selectTab resets the previously selected tab,
 * highlights the new one, plays its SVGA animation in place of the static icon, stores the new
 * state and notifies the registered listener. Separate methods show or hide the badge views on the
 * square, create, friend and me tabs.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.svga.SvgaUtils;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.lib.app.widget.BubbleTextView;
import com.opensource.svgaplayer.SVGAImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

public class HomeTabView extends FrameLayout {

    /**
     * Marks ints meant to hold one of the STATE_ values below. With SOURCE retention it is dropped
     * at compile time and adds no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface HomeTabStateDef {
    }

    /**
     * Tab ids. Besides choosing a switch branch, each value is also the index of that tab's file
     * in svgaFileArray, so the numbering and the array order must stay in step.
     */
    public static final int STATE_HOME = 0;
    public static final int STATE_SQUARE = 1;
    public static final int STATE_FRIEND = 2;
    public static final int STATE_ME = 3;
    public static final int STATE_CREATE = 4;

    /**
     * Currently selected tab. It starts at home, which init highlights without calling the
     * listener, and only selectTab changes it.
     */
    private @HomeTabStateDef
    int state = STATE_HOME;

    private ImageView imgHome;
    private ImageView imgSquare;
    private ImageView imgCreation;
    private ImageView imgFriend;
    private ImageView imgMe;

    private TextView textHome;
    private TextView textSquare;
    private TextView textFriend;
    private TextView textMe;

    private BubbleTextView squareTabRedPoint;
    /**
     * A plain View rather than a BubbleTextView, so the create tab's hint is only shown or hidden
     * and carries no text.
     */
    private View createRedPoint;
    private BubbleTextView friendTabRedPoint;
    private BubbleTextView meTabRedPoint;

    private FrameLayout homeTab;
    private FrameLayout squareTab;
    private FrameLayout createTab;
    private FrameLayout friendTab;
    private FrameLayout meTab;

    private SVGAImageView svgaHome;
    private SVGAImageView svgaSquare;
    private SVGAImageView svgaCreation;
    private SVGAImageView svgaFriend;
    private SVGAImageView svgaMe;

    /**
     * Indexed by tab id. For example, STATE_FRIEND = 2 picks anim_friend.svga and STATE_CREATE = 4
     * picks anim_creation.svga.
     */
    private String[] svgaFileArray = {
        "Images/Tab/anim_home.svga",
        "Images/Tab/anim_square.svga",
        "Images/Tab/anim_friend.svga",
        "Images/Tab/anim_me.svga",
        "Images/Tab/anim_creation.svga"
    };

    /**
     * Receives every tab change made through selectTab, whether from a tap or from outside code.
     * It may stay null, in which case changes are not reported.
     */
    OnTabClickListener onTabClickListener;

    public HomeTabView(Context context) {
        super(context);
        init();
    }

    public HomeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HomeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters: the views must be found before the click streams attach to them and before
     * tabSelect touches the home tab's icon, text and animation.
     */
    private void init() {
        inflate(getContext(), R.layout.view_home_tab, this);
        initView();
        initListener();
        tabSelect(state);
    }

    private void initView() {
        imgHome = findViewById(R.id.img_home);
        imgSquare = findViewById(R.id.img_square);
        imgCreation = findViewById(R.id.img_create);
        imgFriend = findViewById(R.id.img_friend);
        imgMe = findViewById(R.id.img_me);

        textHome = findViewById(R.id.text_home);
        textSquare = findViewById(R.id.text_square);
        textFriend = findViewById(R.id.text_friend);
        textMe = findViewById(R.id.text_me);

        squareTabRedPoint = findViewById(R.id.redPointViewSquare);
        createRedPoint = findViewById(R.id.new_cloud_hint);
        friendTabRedPoint = findViewById(R.id.redPointViewFriend);
        meTabRedPoint = findViewById(R.id.redPointViewMe);

        homeTab = findViewById(R.id.homeTab);
        squareTab = findViewById(R.id.squareTab);
        createTab = findViewById(R.id.createTab);
        friendTab = findViewById(R.id.friendTab);
        meTab = findViewById(R.id.meTab);

        svgaHome = findViewById(R.id.svga_home);
        svgaSquare = findViewById(R.id.svga_square);
        svgaCreation = findViewById(R.id.svga_creation);
        svgaFriend = findViewById(R.id.svga_friend);
        svgaMe = findViewById(R.id.svga_me);
    }

    private void initListener() {

        // throttleFirst passes the first tap and drops any further taps on the same tab for one
        // second, so a double tap neither logs twice nor restarts the animation. throttleFirst
        // emits on its own scheduler, so observeOn brings each event back to the main thread
        // before selectTab changes views. Each stream is also composed with
        // RxUtil.bindToLifecycle(this).
        RxView.clicks(homeTab)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Object>bindToLifecycle(this)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("ryy27");

                        selectTab(STATE_HOME);
                    }
                });

        RxView.clicks(squareTab)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Object>bindToLifecycle(this)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("ryy28");

                        selectTab(STATE_SQUARE);
                    }
                });

        RxView.clicks(createTab)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Object>bindToLifecycle(this)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The create tab logs two events per tap, the other tabs one.
                        AnalyticsUtil.trackEvent("ryy29");
                        AnalyticsUtil.trackEvent("cx011");

                        selectTab(STATE_CREATE);
                    }
                });

        RxView.clicks(friendTab)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Object>bindToLifecycle(this)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("ryy30");

                        selectTab(STATE_FRIEND);
                    }
                });

        RxView.clicks(meTab)
                .throttleFirst(1, TimeUnit.SECONDS)
                .compose(RxUtil.<Object>bindToLifecycle(this)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        AnalyticsUtil.trackEvent("ryy31");

                        selectTab(STATE_ME);
                    }
                });
    }

    /**
     * Each time the badge is shown, its bubble text is set to 0 again. Hiding it leaves the text
     * as it was.
     */
    public void showSquareRedPoint(boolean show) {
        if (show) {
            squareTabRedPoint.setVisibility(View.VISIBLE);
            squareTabRedPoint.setBubbleText(0);
        } else {
            squareTabRedPoint.setVisibility(View.GONE);
        }
    }

    public void showPencilRedPoint(boolean show) {
        createRedPoint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike the square badge, the friend and me badges only toggle visibility and keep whatever
     * text they already hold.
     */
    public void showFriendRedPoint(boolean show) {
        if (show) {
            friendTabRedPoint.setVisibility(View.VISIBLE);
        } else {
            friendTabRedPoint.setVisibility(View.GONE);
        }
    }

    public void showMeRedPoint(boolean show) {
        if (show) {
            meTabRedPoint.setVisibility(View.VISIBLE);
        } else {
            meTabRedPoint.setVisibility(View.GONE);
        }
    }

    /**
     * True only for VISIBLE. The show methods here only ever set VISIBLE or GONE.
     */
    public boolean isShowFriendRedPoint() {
        return friendTabRedPoint.getVisibility() == View.VISIBLE;
    }

    public boolean isShowPencilRedPoint() {
        return createRedPoint.getVisibility() == View.VISIBLE;
    }

    /**
     * Reselecting the current tab is not skipped: the tab is reset and selected again, its
     * animation restarts and the listener fires once more. A value outside 0..4 matches no case in
     * either switch, so no view changes, yet it is still stored in state and passed to the
     * listener. The next selectTab then finds nothing to reset.
     */
    public void selectTab(int tab) {
        tabNormal(state);
        tabSelect(tab);
        this.state = tab;
        if (onTabClickListener != null) {
            onTabClickListener.onTabItemClick(tab);
        }
    }

    /**
     * Puts one tab back in its idle look: icon unselected, label grey, and the static icon shown
     * in place of a stopped animation. The create tab has no label, so only its icon and animation
     * are reset.
     */
    private void tabNormal(@HomeTabStateDef int tab) {
        int grey = ContextCompat.getColor(getContext(), R.color.gugu_tab_text_normal);
        switch (tab) {
            case STATE_HOME:
                imgHome.setSelected(false);
                textHome.setTextColor(grey);
                stopAnimation(svgaHome, imgHome);
                break;
            case STATE_SQUARE:
                imgSquare.setSelected(false);
                textSquare.setTextColor(grey);
                stopAnimation(svgaSquare, imgSquare);
                break;
            case STATE_FRIEND:
                imgFriend.setSelected(false);
                textFriend.setTextColor(grey);
                stopAnimation(svgaFriend, imgFriend);
                break;
            case STATE_ME:
                imgMe.setSelected(false);
                textMe.setTextColor(grey);
                stopAnimation(svgaMe, imgMe);
                break;
            case STATE_CREATE:
                imgCreation.setSelected(false);
                stopAnimation(svgaCreation, imgCreation);
                break;
            default:
                break;
        }
    }

    /**
     * Mirror of tabNormal using the highlight colour. The static icon stays visible until
     * SvgaUtils reports the animation as ready.
     */
    private void tabSelect(@HomeTabStateDef int tab) {
        int select = ContextCompat.getColor(getContext(), R.color.color_fc6970);
        switch (tab) {
            case STATE_HOME:
                imgHome.setSelected(true);
                textHome.setTextColor(select);
                startAnim(svgaHome, imgHome, tab);
                break;
            case STATE_SQUARE:
                imgSquare.setSelected(true);
                textSquare.setTextColor(select);
                startAnim(svgaSquare, imgSquare, tab);
                break;
            case STATE_FRIEND:
                imgFriend.setSelected(true);
                textFriend.setTextColor(select);
                startAnim(svgaFriend, imgFriend, tab);
                break;
            case STATE_ME:
                imgMe.setSelected(true);
                textMe.setTextColor(select);
                startAnim(svgaMe, imgMe, tab);
                break;
            case STATE_CREATE:
                imgCreation.setSelected(true);
                startAnim(svgaCreation, imgCreation, tab);
                break;
            default:
                break;
        }
    }

    /**
     * The SVGA view replaces the static icon only between onReady and onFinished, so the tab shows
     * the icon while the file loads and again once the animation ends. The tab id picks the asset,
     * so it must be in 0..4 or the array lookup throws.
     */
    private void startAnim(@NonNull final SVGAImageView svgaView, @NonNull final ImageView imageView, final @HomeTabStateDef int tab) {
        SvgaUtils.startAnim(svgaView, svgaFileArray[tab], new SvgaUtils.OnStartAnimCallback() {
            @Override
            public void onReady() {
                imageView.setVisibility(View.GONE);
                svgaView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinished() {
                svgaView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * Forces the static icon back right away, so a deselected tab does not wait for onFinished to
     * show its icon again.
     */
    private void stopAnimation(@NonNull SVGAImageView svgaView, @NonNull ImageView imageView) {
        SvgaUtils.stopAnimation(svgaView);
        svgaView.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    public interface OnTabClickListener {
        void onTabItemClick(int tab);
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    /**
     * Returns the square tab's container, the same view whose clicks are observed in initListener.
     */
    public View getSquareTab() {
        return squareTab;
    }
}
