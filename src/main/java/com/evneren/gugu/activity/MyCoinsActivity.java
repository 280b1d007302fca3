/*
 * Shows the user's coin balance, reloaded from the profile API each time the screen resumes, so it
 * reflects spending done on other screens. Back closes the screen, the gift entry shows a
 * "planned" notice, and the material entry opens the shop.
 */
package com.evneren.gugu.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.shop.NewShopActivity;
import com.evneren.gugu.api.users.UserGetProFileApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.TPUtil;

/**
 * 我的金币界面
 * 
 */

public class MyCoinsActivity extends BaseActivity implements
		UserGetProFileApi.iUserGetProFileCallback, View.OnClickListener {

	private TextView amRLTVCoinsNum, ctLLRLTVTitle;
	/**
	 * Created in onCreate before the first onResume, which is the first thing to call it.
	 */
	private UserGetProFileApi userGetProFileApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoins);
		initView();
		userGetProFileApi = new UserGetProFileApi(this);
		ctLLRLTVTitle.setText(R.string.mca_title);
	}

	private void initView() {
		amRLTVCoinsNum = (TextView) findViewById(R.id.amRLTVCoinsNum);
		ctLLRLTVTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
		findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
		findViewById(R.id.amLLTVGift).setOnClickListener(this);
		findViewById(R.id.amLLTVMaterial).setOnClickListener(this);
		findViewById(R.id.amLLTVGame).setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the profile again on every resume, including the return from the shop.
		userGetProFileApi.getProFile(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ct_rl_ivBack:
			TPUtil.closeActivity(this);
			break;
		case R.id.amLLTVGift:
			CreateUtils
					.trace(this, "exit()",
							TPUtil.parseResString(_baseContext,
									R.string.gugu_mca_planing));
			break;
		case R.id.amLLTVMaterial:
			TPUtil.startActivity(this, NewShopActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到"金币界面"
	 */
	public static void open(Context context) {
		TPUtil.startActivity(context, MyCoinsActivity.class);
	}

	// ------------------userApi---------------
	@Override
	public void onGetProFileIStart() {
	}

	@Override
	public void onGetProFileUserData(user user) {
		// The balance is shown with a leading space. For 120 coins the text is " 120".
		amRLTVCoinsNum.setText(" " + user.getCoins());
	}

	@Override
	public void onGetProFileFailure(String msg) {
	}
}
