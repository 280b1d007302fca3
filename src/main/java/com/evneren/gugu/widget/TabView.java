/*
 * Bottom navigation bar with five tabs: home, square, create in the middle, daily and me. A click
 * maps the tapped tab to a state number, logs an analytics event for it, moves the highlight from
 * the old tab to the new one and passes the number to the OnTabClickListener. The create tab is
 * never kept highlighted; state keeps the last other tab, which stays selected while create is
 * pressed. startAnimation and finishAnimation turn the create icon to 135 degrees and back.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;

public class TabView extends FrameLayout implements View.OnClickListener{
	private View view;
	private ImageView imgHome;
	private ImageView imgSquare;
	private ImageView imgWindmill;
	private ImageView imgDaily;
	private ImageView imgMe;
	private TextView textHome;
	private TextView textSquare;
	private TextView textDaily;
	private TextView textMe;
	private LinearLayout homeTab;
	private RelativeLayout createTab;
	private LinearLayout dailyTab;
	private LinearLayout meTab;
	private LinearLayout squareTab;

	/**
	 * These values are also the index passed to onTabItemClick: HOME 0, SQUARE 1, DAILY 2, ME 3,
	 * CREATE 4.
	 */
	private static final int STATE_SQUARE = 1;
	private static final int STATE_HOME = 0;
	private static final int STATE_DAILY = 2;
	private static final int STATE_ME = 3;
	private static final int STATE_CREATE= 4;
	
	/**
	 * Tab that is currently highlighted. Clicks never set it to STATE_CREATE.
	 */
	private int state = STATE_HOME;
	
	/**
	 * Tab chosen by the latest click, the create tab included.
	 */
	private int currrentState;
	
	public TabView(Context context) {
		super(context);
		init();
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public TabView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		init();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.homeTab:
			currrentState = STATE_HOME;
			break;
		case R.id.squareTab:
			currrentState = STATE_SQUARE;
			break;
		case R.id.dailyTab:
			currrentState = STATE_DAILY;
			break;
		case R.id.meTab:
			currrentState = STATE_ME;
			break;
		case R.id.createTab:
			currrentState = STATE_CREATE;
			break;
		default:
			break;
		}
		selectTab(currrentState);
	}
	private void init(){
		view = View.inflate(getContext(), R.layout.view_home_tab, this);
		initView();
		// After the listeners are set, home is highlighted through tabSelect and not selectTab. No
		// analytics event or listener call is made while the view is being built, before any
		// listener can be set.
		initListener();
		//默认选中首页
		tabSelect(state);
	}
	private void initView() {
		imgHome = (ImageView) view.findViewById(R.id.img_home);
		imgSquare = (ImageView) view.findViewById(R.id.img_square);
		imgWindmill = (ImageView) view.findViewById(R.id.img_create);
		imgDaily = (ImageView) view.findViewById(R.id.img_daily);
		imgMe = (ImageView) view.findViewById(R.id.img_me);
		
		textHome = (TextView) view.findViewById(R.id.text_home);
		textSquare = (TextView) view.findViewById(R.id.text_square);
		textDaily = (TextView) view.findViewById(R.id.text_daily);
		textMe = (TextView) view.findViewById(R.id.text_me);
		
		homeTab = (LinearLayout) view.findViewById(R.id.homeTab);
		squareTab = (LinearLayout) view.findViewById(R.id.squareTab);
		createTab = (RelativeLayout) view.findViewById(R.id.createTab);
		dailyTab = (LinearLayout) view.findViewById(R.id.dailyTab);
		// Inflating with this as the root returns this, so view and this search the same tree.
		meTab = (LinearLayout) findViewById(R.id.meTab);
	}
	private void initListener() {
		homeTab.setOnClickListener(this);
		squareTab.setOnClickListener(this);
		createTab.setOnClickListener(this);
		dailyTab.setOnClickListener(this);
		meTab.setOnClickListener(this);

	}
	public void selectTab(int currrentState) {
		//TAB统计
		switch (currrentState) {
		case STATE_HOME:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A23);
			break;
		case STATE_SQUARE:{
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A238);

		}
			break;
		case STATE_DAILY:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A24);

			break;
		case STATE_ME:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A239);
			break;
		case STATE_CREATE:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A25);
			
			break;

		default:
			break;
		}
		// The old tab is cleared before the new one is highlighted, so tapping the current tab
		// again leaves it selected.
		tabNormal(state);
		tabSelect(currrentState);
		if (currrentState!=STATE_CREATE) {//排除中间点击项
			state = currrentState;
		}else{
			// Example: with home selected, pressing create clears home. tabSelect(4) matches no
			// case, state stays 0 and home is selected again, so the highlight does not move.
			tabSelect(state);
		}
		// The listener is called for every tab, create included. It must be set before the first
		// click because it has no null check.
		setViewPagerItem(currrentState);
	}
	public void tabSelect(int state){
		int seleteColor = getContext().getResources().getColor(R.color.color_fc6970);
		switch (state) {
		case STATE_HOME:
			imgHome.setSelected(true);
			textHome.setTextColor(seleteColor);
			break;
		case STATE_SQUARE:{
			imgSquare.setSelected(true);
			textSquare.setTextColor(seleteColor);
		}
			break;
		case STATE_DAILY:
			imgDaily.setSelected(true);
			textDaily.setTextColor(seleteColor);
			break;
		case STATE_ME:
			imgMe.setSelected(true);
			textMe.setTextColor(seleteColor);
			break;

		default:
			break;
		}
	}

	/**
	 * 开始动画
	 * */
	public void startAnimation() {
		// This no-argument overload is separate from View.startAnimation(Animation); it plays the
		// rotation on the create icon, not on this view.
		imgWindmill.startAnimation(createHintSwitchAnimation(false));
	}

	/**
	 * 结束动画
	 * */
	public void finishAnimation() {
		imgWindmill.startAnimation(createHintSwitchAnimation(true));

	}
	/** 创建Tab 旋转动画 */
	private static Animation createHintSwitchAnimation(boolean expanded) {
		// Rotates about the icon's centre over 300 ms, slowing down as it goes. false turns it
		// from 0 to 135 degrees and true turns it from 135 back to 0. Fill-after keeps the final
		// angle, so the icon stays turned.
		Animation animation = new RotateAnimation(expanded ? 135f : 0f,
				expanded ? 0f : 135f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setStartOffset(0);
		animation.setDuration(300);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

	/**
	 * Works as the reverse of tabSelect. The create state and unknown values change nothing.
	 */
	public void tabNormal(int state){
		int normalColor = getContext().getResources().getColor(R.color.gugu_tab_text_normal);
		switch (state) {
		case STATE_HOME:
			imgHome.setSelected(false);
			textHome.setTextColor(normalColor);
			break;
		case STATE_SQUARE:{
			imgSquare.setSelected(false);
			textSquare.setTextColor(normalColor);
		}break;
		case STATE_DAILY:
			imgDaily.setSelected(false);
			textDaily.setTextColor(normalColor);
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
	 *  viewpager 切换
	 */
	private void setViewPagerItem(int currrentState) {
		onTabClickListener.onTabItemClick(currrentState);
	}

	OnTabClickListener onTabClickListener ;
	
	public interface OnTabClickListener {
		
		public void onTabItemClick(int index);
		
	}

	public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
		this.onTabClickListener = onTabClickListener;
	}
}
