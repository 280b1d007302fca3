/*
 * Shows the works-management screen as a two-page tab pager. Page 0 lists series through a
 * MySerializeFragment in comic-plays mode, and page 1 lists single works. Callers open it for a
 * result, passing a start page in "extra_type", and later learn through handleCreateOnResult
 * whether anything changed. Activity results and EventBus events all lead to the same step:
 * refresh whichever page fragments are attached and set isRefresh, which onBackPressed hands back
 * under "extra_data". The EventBus subscription lasts from onStart until onDestroy.
 */
package com.evneren.gugu.module.works.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.testdropmy.ViewPagerStateFragmentAdapter;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.MPagerSlidingTabStrip;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.modules.drama.event.DramaAddEvent;
import com.evneren.gugu.modules.drama.single.AddDramaSingleActivity;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 作品管理 入口界面
 */
public class MyComicPlaysActivity extends BaseActivity {
	/**
	 * Request code shared by both openForResult overloads and checked again in
	 * handleCreateOnResult, so a caller's result is matched only when it opened this screen
	 * through these helpers.
	 */
	private static final int KEY_REQUEST = 0x2711;

	/**
	 * The type is the first page shown in onCreate: 0 opens the series page and 1 the singles
	 * page, following the order built in getFragmentList.
	 */
	public static void openForResult(Context context, int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("extra_type", type);
		IntentUtil.startActivityForResult(context, MyComicPlaysActivity.class, KEY_REQUEST, bundle);
	}

	/**
	 * Starting from the fragment sends the result to that fragment's onActivityResult rather than
	 * to its host activity's.
	 */
	public static void openForResult(Fragment fragment, int type) {
		Intent intent = new Intent(fragment.getContext(), MyComicPlaysActivity.class);
		intent.putExtra("extra_type", type);
		fragment.startActivityForResult(intent, KEY_REQUEST);
	}

	/**
	 * Returns true only when the result carries this screen's code, is RESULT_OK and has
	 * "extra_data"; the callback then receives the isRefresh flag. A null callback returns false
	 * at once, and a cancelled result with a matching code also returns false.
	 */
	public static boolean handleCreateOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<Boolean> callback) {
		if (callback == null) {
			return false;
		}
		if (requestCode == KEY_REQUEST && resultCode == RESULT_OK && data != null && data.hasExtra("extra_data")) {
			callback.onResult(data.getBooleanExtra("extra_data", false));
			return true;
		} else {
			return false;
		}
	}

	private ViewPager viewPager;
	private ViewPagerStateFragmentAdapter pageAdapter;
	private List<Fragment> fragmentList;
	private MySerializeFragment comicPlaysSerializeFragment;
	private WorksSingleFragment worksSingleFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comic_play);
		MPagerSlidingTabStrip strip = findViewById(R.id.tab_strip);
		strip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		viewPager = findViewById(R.id.view_pager);
		pageAdapter = new ViewPagerStateFragmentAdapter(getSupportFragmentManager(), getTitles(), getFragmentList(), this);
		// With only two pages, a limit of 2 keeps both fragments built while tabs switch; the
		// refresh paths below still check isAdded before touching either one.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(pageAdapter);
		strip.setViewPager(viewPager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Falls back to 0, the series page, when the caller gave no type.
		int extraType = getIntent().getIntExtra("extra_type", 0);
		viewPager.setCurrentItem(extraType);
		// throttleFirst lets only the first back click in each 1 ms window through to finish().
		RxView.clicks(findViewById(R.id.btn_back)).throttleFirst(1L
				, TimeUnit.MILLISECONDS).compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).subscribe(o -> finish());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again after every stop, so the check prevents a second registration; since
		// unregistering happens only in onDestroy, events still arrive while the activity is
		// stopped.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 refreshes both pages and marks the result as changed, whatever the
		// resultCode is.
		if(requestCode == 1) {
			if(worksSingleFragment != null && worksSingleFragment.isAdded()) {
				worksSingleFragment.getPresenter().refresh(true);
			}
			if(comicPlaysSerializeFragment != null && comicPlaysSerializeFragment.isAdded()) {
				comicPlaysSerializeFragment.getPresenter().refresh(true);
			}
			isRefresh = true;
		}
		// After the add-single flow, a set serial id opens that series and switches to the series
		// tab, while an unset id switches to the singles tab; tabs change only when the series
		// fragment is added.
		AddDramaSingleActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<String>() {
			@Override
			public void onResult(String serialId) {
				if(worksSingleFragment != null && worksSingleFragment.isAdded()) {
					worksSingleFragment.getPresenter().refresh(true);
				}
				if(comicPlaysSerializeFragment != null && comicPlaysSerializeFragment.isAdded()) {
					comicPlaysSerializeFragment.getPresenter().refresh(true);
					if(!StringUtils.isUnsetID(serialId)) {
						comicPlaysSerializeFragment.goComicPlaysSerials(serialId);
						viewPager.setCurrentItem(0);
					} else {
						viewPager.setCurrentItem(1);
					}
				}
				isRefresh = true;
			}
		});
	}

	/**
	 * EventBus handler delivered on the main thread. Event 1 always refreshes the singles page,
	 * refreshes the series page for drama events, and sets isRefresh. Event 3 refreshes only the
	 * series page for drama events and leaves isRefresh alone. Other codes do nothing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActivityResult(SerialEvent serialEvent) {
		if(serialEvent.event == 1) {
			if(worksSingleFragment != null && worksSingleFragment.isAdded()) {
				worksSingleFragment.getPresenter().refresh(true);
			}
			if(serialEvent.isDramaEvent()) {
				if(comicPlaysSerializeFragment != null && comicPlaysSerializeFragment.isAdded()) {
					comicPlaysSerializeFragment.getPresenter().refresh(true);
				}
			}
			isRefresh = true;
		} else if(serialEvent.event == 3) {
			if(serialEvent.isDramaEvent()) {
				if(comicPlaysSerializeFragment != null && comicPlaysSerializeFragment.isAdded()) {
					comicPlaysSerializeFragment.getPresenter().refresh(true);
				}
			}
		}
	}

	/**
	 * Being sticky, an event posted before registration is still delivered on register; type 4
	 * refreshes both pages. The sticky copy is removed whatever its type, so it is not delivered
	 * again on a later registration.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onDramaAdd(DramaAddEvent dramaAddEvent) {
		if(dramaAddEvent.type == 4) {
			if(worksSingleFragment != null && worksSingleFragment.isAdded()) {
				worksSingleFragment.getPresenter().refresh(true);
			}
			if(comicPlaysSerializeFragment != null && comicPlaysSerializeFragment.isAdded()) {
				comicPlaysSerializeFragment.getPresenter().refresh(true);
			}
			isRefresh = true;
		}
		EventBus.getDefault().removeStickyEvent(dramaAddEvent);
	}

	/**
	 * Set by every refresh path and never cleared; onBackPressed returns it to the caller.
	 */
	private boolean isRefresh;

	@Override
	public void onBackPressed() {
		// Puts the flag on the launching intent itself and returns that intent as the result data.
		setResult(RESULT_OK, getIntent().putExtra("extra_data", isRefresh));
		super.onBackPressed();
	}

	public String[] getTitles() {
		return new String[]{getString(R.string.dynamic_comic_serial), getString(R.string.dynamic_comic_single)};
	}

	/**
	 * Built once, lazily. The order fixes the page indices, series at 0 and singles at 1, which
	 * getTitles and the setCurrentItem calls above rely on.
	 */
	public List<Fragment> getFragmentList() {
		if (fragmentList == null) {
			fragmentList = new ArrayList<>();
			if (comicPlaysSerializeFragment == null) {
				comicPlaysSerializeFragment = MySerializeFragment.newComicPlaysInstance();
			}
			if (worksSingleFragment == null) {
				worksSingleFragment = WorksSingleFragment.newOnlyComicPlayInstance();
			}
			fragmentList.add(comicPlaysSerializeFragment);
			fragmentList.add(worksSingleFragment);
		}
		return fragmentList;
	}
}
