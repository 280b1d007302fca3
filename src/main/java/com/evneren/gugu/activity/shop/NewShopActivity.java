/*
 * Shows the shop screen: a two-tab pager (recommended and classified fragments) under a tab strip,
 * a back button, a link to the purchased-items screen, and the user's coin balance. onCreate
 * registers with ReceiverUtils and builds the pager. Every onResume refreshes the coin label from
 * the cached profile, or asks the server for the profile when the cached balance is zero. Balances
 * are kept in two places, the cached user profile and the string under Constants.KEY_COINS in
 * Settings, and setCoins copies the second back into the first. The isOperating flag, set by
 * opening the purchases screen or by a type-5 message, suppresses the back-button analytics event.
 */
package com.evneren.gugu.activity.shop;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.adapter.shop.ShopViewPagerAdapter;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.users.UserprofileApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.fragment.shop.ShopClassifyFragment;
import com.evneren.gugu.fragment.shop.ShopRecommendFragment;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.MPagerSlidingTabStrip;

public class NewShopActivity extends BaseActivity implements View.OnClickListener, ReceiverUtils.MessageReceiver {
	private ImageView mBack;
	private TextView mMine;
	private ViewPager mViewPager;
	private TextView mCoins;
	private MPagerSlidingTabStrip mTabStrip;

	/**
	 * Tab labels, matched by index to mFragments; both arrays go to the adapter, so they need the
	 * same length.
	 */
	private String[] TITLES = { "推荐", "分类" };
	private ShopViewPagerAdapter mAdapter;
	private Fragment[] mFragments = new Fragment[2];
	/**
	 * Set by onClick and onMessage; while it is true, the back button skips its analytics event.
	 */
	private boolean isOperating;
	private UserprofileApi mUserprofileApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L233, false, true);
		// Registered here and removed in onDestroy, so onMessage is delivered only while the
		// activity exists.
		ReceiverUtils.addReceiver(this);
		setContentView(R.layout.activity_new_shop);
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ReceiverUtils.removeReceiver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the screen, so a balance changed elsewhere shows up when the
		// user comes back.
		initData();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.imageView_back);
		mMine = (TextView) findViewById(R.id.textView_downloaded);
		mViewPager = (ViewPager) findViewById(R.id.viewPager_shop);
		mCoins = (TextView) findViewById(R.id.tv_coins);
		mTabStrip = (MPagerSlidingTabStrip) findViewById(R.id.tabStrip);

		mAdapter = new ShopViewPagerAdapter(getSupportFragmentManager());
		mFragments[0] = ShopRecommendFragment.newInstance();
		mFragments[1] = ShopClassifyFragment.newInstance();
		mAdapter.setmFragments(mFragments);
		mAdapter.setTITLES(TITLES);
		mViewPager.setAdapter(mAdapter);

		mTabStrip.setViewPager(mViewPager);
	}

	private void initListener() {
		mBack.setOnClickListener(this);
		mMine.setOnClickListener(this);
	}

	private void initData() {
		// A balance of zero is treated as not yet known: 150 shows "150" and stores "150" under
		// KEY_COINS, while 0 leaves the label as it is and calls getCoins.
		int coins = Settings.getUserProfile().getCoins();
		if (coins != 0) {
			mCoins.setText(String.valueOf(coins));
			Settings.setVal(Constants.KEY_COINS, String.valueOf(coins));
		} else {
			getCoins();
		}
	}

	private void getCoins() {
		// Only the success path updates anything; both error callbacks are empty, so a failed
		// request leaves the label and settings unchanged.
		mUserprofileApi = new UserprofileApi(this, new UserprofileApi.IUserProfileCallback() {
			@Override
			public void onUserProfileSuccess(JsonElement dataElement) {
				JsonObject dataObject = dataElement.getAsJsonObject();
				if (dataObject != null) {
					CreateUtils.trace(NewShopActivity.this, "onUserProfileSuccess()");
					// The parsed user replaces the cached profile, and its coin count is shown and
					// stored as text under KEY_COINS, the same pair that initData writes.
					user user = new Gson().fromJson(dataObject, user.class);
					Settings.setUserProfile(user);
					mCoins.setText(String.valueOf(String.valueOf(user.getCoins())));
					Settings.setVal(Constants.KEY_COINS, String.valueOf(user.getCoins()));
				}
			}

			@Override
			public void onUserProfileNetworkError(HttpException exception, String msg) {

			}

			@Override
			public void onUserProfileServiceError(){

			}

		});
	}
	
	public static void open(Context ctx) {
		// The open event is recorded before the activity is started.
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A143);
		TPUtil.startActivity(ctx, NewShopActivity.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_back:
			if(!isOperating) {
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A285);
			}
			onBackPressed();
			break;

		case R.id.textView_downloaded:
			// Marks that the user went to the purchases screen, so a later back press is not
			// tracked.
			isOperating = true;
			NewShopMineActivity.open(this);
			break;
		}
	}

	public Fragment[] getmFragments() {
		return mFragments;
	}

	public TextView getmCoins() {
		return mCoins;
	}

	/**
	 * Works in the opposite direction to initData: the string stored under KEY_COINS is shown,
	 * then parsed into the cached profile. The stored value must be a decimal integer, so "80"
	 * becomes 80; any other text makes parseInt throw NumberFormatException.
	 */
	public void setCoins() {
		mCoins.setText(Settings.getVal(Constants.KEY_COINS));
		CreateUtils.trace(this, "setCoins()" + Settings.getVal(Constants.KEY_COINS));

		user user = Settings.getUserProfile();
		user.setCoins(Integer.parseInt(Settings.getVal(Constants.KEY_COINS)));
		Settings.setUserProfile(user);
		CreateUtils.trace(this, "setCoins()" + Settings.getUserProfile().getCoins());

	}

	@Override
	public void onMessage(int receiverType, Bundle bundle) {
		// Only message type 5 is handled; other types and the bundle are ignored.
		if (receiverType == 5) {
			isOperating = true;
		}
	}
}
