/*
 * Shows the gift list fragment in a frame, and is meant to be started for a result. open launches
 * it with the caller's request code. onCreate marks the result as OK, inflates the layout and
 * swaps the fragment in.
 */
package com.evneren.gugu.modules.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.modules.user.fragment.GiftListFragment;

public class GiftListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result is set before anything else, so the caller receives RESULT_OK however the
		// page is closed.
		setResult(Activity.RESULT_OK);
		setContentView(R.layout.activity_gift_list);
		addFragment();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public static void open(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, GiftListActivity.class), requestCode);
	}

	private void addFragment() {
		// replace swaps out whatever fragment frameContent already holds.
		getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, GiftListFragment.newInstence()).commit();
	}
}
