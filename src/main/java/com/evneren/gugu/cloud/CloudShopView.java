/*
 * Shows a full-screen shop panel with a tab strip above a ViewPager of category pages.
 * Construction inflates the layout and builds one TitleData per tab, pairing each label with its
 * category page constant. The pager adapter is built only in show, once a FragmentManager is
 * known. show and hide toggle this view's visibility together with the host activity's right-hand
 * text. Touch, tab, search and back events are reported through CreateUmengUtil.
 */
package com.evneren.gugu.cloud;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.cloud.adapter.CloudShopViewPagerAdapter;
import com.evneren.gugu.cloud.view.CloudSearchDialog;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.MPagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class CloudShopView extends FrameLayout implements View.OnClickListener, View.OnTouchListener, MPagerSlidingTabStrip.OnItemClickListener {
	
	/**
	 * Tab labels in display order, where index i pairs with TITLE_PAGE[i]; for example index 4 is
	 * props and maps to SHOPPAGE_PROPS (4).
	 */
	private static final String[] TITLE = 
		{"推荐","我的","背景","角色","道具","对话","前景","服装"};
	private MPagerSlidingTabStrip tabStrip;
	private ViewPager mViewPager;
	private CloudShopViewPagerAdapter adapter;
	private CreateActivity activity;
	private TextView coins;
	/**
	 * Set by any ACTION_MOVE on the pager and cleared on the next ACTION_UP, so each swipe is
	 * reported once.
	 */
	private boolean isMove;
	private ImageView mBack;
	private FragmentManager fragmentManager;
	private CloudSearchDialog searchDialog;
	private List<TitleData> titleDatas;
	
	public CloudShopView(Context context) {
		super(context);
		initView();
	}
	public CloudShopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	public CloudShopView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_element_shop, this);
		
		tabStrip = (MPagerSlidingTabStrip)findViewById(R.id.tabStrip);
		mViewPager = (ViewPager)findViewById(R.id.viewpager);
		mBack = (ImageView) findViewById(R.id.shop_back);
		coins = (TextView) findViewById(R.id.coins);
		
		mBack.setOnClickListener(this);
		findViewById(R.id.shop_search).setOnClickListener(this);
		initData();
		
	}
	
	/**
	 * 标题栏对应的分类页
	 */
	private static final int[] TITLE_PAGE = 
		{TitleData.SHOPPAGE_RECOMMEND,TitleData.SHOPPAGE_MINE,TitleData.SHOPPAGE_BG,
		TitleData.SHOPPAGE_CHARACTER,TitleData.SHOPPAGE_PROPS,TitleData.SHOPPAGE_DIALOG,
		TitleData.SHOPPAGE_FRONT,TitleData.SHOPPAGE_CLOTHING};	
	
	/**
	 * A tab is made only for an index present in both arrays. Both hold eight entries, giving tabs
	 * whose pages are 0, -1, 1, 2, 4, 3, 5, 6.
	 */
	private void initData(){
		titleDatas = new ArrayList<TitleData>();
		
		for(int i = 0;i < TITLE.length;i++){
			if(i < TITLE_PAGE.length){
				TitleData titleData = new TitleData();
				titleData.setCategoryPage(TITLE_PAGE[i]);
				titleData.setTitle(TITLE[i]);
				titleDatas.add(titleData);
			}
		}
	}
	
	/**
	 * Does nothing until show has stored a FragmentManager. Each call builds a fresh adapter over
	 * the same titleDatas, and the offscreen limit equals the tab count, so every page stays alive
	 * once it is created.
	 */
	private void init() {
		
		CreateUtils.trace(this, "init");
		
		if(fragmentManager == null){
			
			CreateUtils.trace(this, "fragmentManager == null");

			return;
		}
		 adapter = new CloudShopViewPagerAdapter(fragmentManager, titleDatas);
		mViewPager.setAdapter(adapter);
		mViewPager.setOffscreenPageLimit(TITLE.length);
		tabStrip.setViewPager(mViewPager);
		mViewPager.setOnTouchListener(this);
		tabStrip.setOnItemClickListener(this);
	}
	
	public void setActivity(CreateActivity activity) {
		this.activity = activity;
	}
	
	public void updataCoins(){
		coins.setText(String.valueOf(TPUtil.getUserProfile().getCoins()));
	}
	
	/**
	 * setActivity must be called first, because the host's right-hand text is hidden here with no
	 * null check. Every show resets the selection to the first tab and refreshes the coin count.
	 */
	public void show(FragmentManager fm) {
		
		this.fragmentManager = fm;
		
		setVisibility(VISIBLE);
		activity.getRightText().setVisibility(GONE);
		init();
		tabStrip.setIndex(0);
		tabStrip.updateTabStyles();
		updataCoins();
	}
	
	/**
	 * Unlike show, this tolerates a missing activity.
	 */
	public void hide() {
		setVisibility(GONE);
		if (activity != null) {
			activity.getRightText().setVisibility(VISIBLE);
		}
	}
	
	public boolean isShow(){
		return getVisibility() == VISIBLE;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.shop_search:
				CreateUmengUtil.openCloudSearch();
				if(searchDialog == null){
					searchDialog = new CloudSearchDialog(getContext());
				}
				searchDialog.showDialog();
				break;
			case R.id.shop_back:
				CreateUmengUtil.closeCloudShop();
				hide();
				break;
		}
	}
	
	/**
	 * Consumes every key-up, whatever the key code, and closes the shop.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		CreateUtils.trace(this, "onKeyUp()");
		CreateUmengUtil.closeCloudShop();
		hide();
		return true;
	}
	
	/**
	 * Returns false so the ViewPager still receives every event and keeps paging.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_MOVE){
			isMove = true;
		}
		if(event.getAction() == MotionEvent.ACTION_UP && isMove){
			CreateUmengUtil.slideViewpager();
			isMove = false;
		}
		return false;
	}
	
	@Override
	public void onItem(int index) {
		CreateUmengUtil.clickViewpagerTab(index);
	}
}
