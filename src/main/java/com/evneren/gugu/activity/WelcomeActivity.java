/*
 * Welcome screen where a visitor can enter as a guest, sign in through QQ, WeChat or Weibo, open
 * the login screen, or start phone registration. Registration checks the number locally and asks
 * the server whether it is taken. A taken number gets a dialog that leads to login. A free number
 * gets a verification code request, then SetPasswordActivity. The screen closes on a broadcast of
 * its private action, on a new intent with KEY_FINISH true, or from the guest button when it was
 * launched with KEY_FINISH; a launch extra "fromerror" also triggers a reinstall.
 */
package com.evneren.gugu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.home.HomeActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.LoginApi;
import com.evneren.gugu.api.users.UserGetProFileApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.json2model.JMCheckPhoneData;
import com.evneren.gugu.manager.InstallationManager;
import com.evneren.gugu.model.CheckPhone;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.ThirdPartyLogin;
import com.evneren.gugu.utils.string.StringUtil;

/**
 * 新版Welcome制作
 */
public class WelcomeActivity extends BaseActivity implements UserGetProFileApi.iUserGetProFileCallback,View.OnClickListener,
	InstallationManager.IInstallationDelegate{

	private ThirdPartyLogin tpl = null;
	private LoginApi loginapi = null;
	private Handler _handler;
	/**
	 * Created with the instance so onCreate can register it and onDestroy can unregister it; the
	 * two calls must stay paired, since unregistering a receiver that was never registered throws.
	 */
	private ExitReceiver exitReceiver = new ExitReceiver();
	TextView btn_Register;//注册
	EditText edt_Mobile;//手机号
	
	private ImageView imageview_delete;//删除按钮
	public static final String KEY_FINISH="finish";
	/**
	 * Points at the most recently created instance, assigned in onCreate.
	 */
	public static WelcomeActivity welcomeActivity;
	/**
	 * Holds the trimmed number only after it passes the empty and format checks; goGetCode
	 * requests the code for this value.
	 */
	private String mCurrentNumber;
	/**
	 * Read once from the launch intent; when true, both the guest button and the profile callback
	 * close this screen instead of opening HomeActivity.
	 */
	private boolean mFinish;
	
	/**
	 * Only the ExitReceiver filter listens for this action, so a broadcast carrying it finishes
	 * the screen.
	 */
	private final String ACTION_FINISH_WelcomeActivity="action_finish_WelcomeActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFinish=getIntent().getBooleanExtra(KEY_FINISH, false);
		setContentView(R.layout.activity_newwelcome_v2);
		welcomeActivity=this;
		initView();
		initListener();
		// mInfo comes from BaseActivity.
		mInfo=UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L2, false, false);
		tpl = new ThirdPartyLogin(this);
		loginapi = new LoginApi(this);
		// Created on the UI thread, so the delayed navigation posted in onGetProFileUserData runs
		// there; onDestroy clears its queue.
		_handler = new Handler();
		registerExitBroadcast();
		// Launched with extras containing "fromerror" equal to "fromerror", the screen reinstalls
		// through InstallationManager; the installation callbacks below are empty, so the outcome
		// does not change this screen.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String fromerror  = bundle.getString("fromerror", "");
			if ("fromerror".equals(fromerror)) {
				InstallationManager _installationManager = new InstallationManager(this, this);
				_installationManager.reinstall();
			}
		}
		
	}
	
	private void initView(){
		btn_Register=(TextView) findViewById(R.id.btn_Register);
		edt_Mobile=(EditText) findViewById(R.id.edt_Mobile);
		imageview_delete = (ImageView) findViewById(R.id.imageview_delete);
	}
	
	private void initListener(){
		findViewById(R.id.btngogo).setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);
		findViewById(R.id.wechat).setOnClickListener(this);
		findViewById(R.id.wechat).setOnClickListener(this);
		findViewById(R.id.weibo).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btn_Register).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		// Shows or hides the clear icon as the number field changes.
		edt_Mobile.addTextChangedListener(mTextWatcher);
		imageview_delete.setOnClickListener(this);
	}
	
	/**
	 * 注册广播接收器
	 */
	private void registerExitBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_FINISH_WelcomeActivity);
		registerReceiver(exitReceiver, filter);
	}
	
	/**
	 * 解除注册广播接收器
	 */
	private void unregisterExitBroadcast() {
		unregisterReceiver(exitReceiver);
	}
	
	class ExitReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterExitBroadcast();
		// Drops any pending delayed navigation so it cannot start HomeActivity after this screen
		// is gone.
		_handler.removeCallbacksAndMessages(null);
		tpl.destroy(); tpl = null;
		loginapi.destroy(); loginapi = null;
	}
	

	@Override
	public void onClick(View v) {
		// Taps for which TPUtil.isFastClick() reports true are ignored before any branch runs.
		if(TPUtil.isFastClick()){
			return;
		}
		switch (v.getId()) {
		case R.id.qq:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A5);
			tpl.loginQQ(true, this);
			break;
		case R.id.wechat:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A4);
			tpl.loginWechat(true, this);
			break;
		case R.id.weibo:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A6);
			tpl.loginWeiBo(true, this);
			break;
		case R.id.back:
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A290);
			finish();
			break;
		case R.id.imageview_delete:
			edt_Mobile.setText("");
			break;
		case R.id.btngogo:
			// With mFinish set, the button only records the event and closes; the registered flag
			// and HomeActivity are left alone.
			if(mFinish){
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A15);
				finish();
				return;
			}
			// Marks the user as not registered before entering home as a guest, then closes this
			// screen through TPUtil.
			Settings.setVal(Constants.KEY_REGISTERED, Constants.FALSE);
			TPUtil.startActivity(_baseContext, HomeActivity.class);
			TPUtil.closeActivity(_baseContext);
			break;
		case R.id.btn_Register://验证手机号格式
			check_phone(btn_Register);
			break;
		case R.id.btnLogin:
			TPUtil.startActivity(_baseContext, LoginActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * 验证手机号码格式是否正确
	 */
	private void check_phone(View view){
		// Empty input and malformed numbers each show a message and return, so only numbers that
		// pass both checks reach the server.
		closeKeyboard(edt_Mobile);
		// 检测手机号码格式是否正确
		String number = edt_Mobile.getText().toString().trim();
		if(number.length() == 0){
			CreateUtils.trace(WelcomeActivity.this, this.getString(R.string.hinttelphone), this, R.string.hinttelphone);
			return;
		}
		if (!StringUtil.isPhoneNumberValid(number)) {
			CreateUtils.trace(WelcomeActivity.this, this.getString(R.string.gugu_error_phone), this, R.string.gugu_error_phone);
			return;
		}
		mCurrentNumber = number;
		loginapi.check_phone("" + edt_Mobile.getText(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(WelcomeActivity.this,
								"check_phone() request success "
										+ response.result);
						TPUtil.stopProgressDialog();
						JMCheckPhoneData datat = JSONHelper.getObject(
								response.result, JMCheckPhoneData.class);
						// A null parse or a status other than API.HTTP_STATUS_OK goes to
						// parseError; an OK response with null data does nothing.
						if (datat != null
								&& datat.getStatus().equals(
										API.HTTP_STATUS_OK)) {
							CheckPhone data = datat.getData();
							if (data != null) {
								boolean check_flag = data.getCheckFlag();
								// A true flag means the number is already registered: the dialog's
								// positive button opens LoginActivity and the negative one does
								// nothing.
								if (check_flag) {// true 存在
									DialogUtil.createCustomDialog(
											WelcomeActivity.this,
											R.string.the_mobile_have_been_register,
											R.string.go_login,
											2,
											new ICustomDialog() {
												@Override
												public void onPositiveButton() {
													TPUtil.startActivity(
															_baseContext,
															LoginActivity.class);	
												}

												@Override
												public void onNegativeButton() {

												}
											});

								} else {// false 不存在
									goGetCode();
								}
							}
						} else {
							loginapi.parseError(response, false);
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						CreateUtils.trace(WelcomeActivity.this,
								"check_phone() request onFailure " + msg);
						// A network failure only hides the progress dialog; the user stays on this
						// screen and may tap again.
						TPUtil.stopProgressDialog();
					}
				});
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field hides the clear icon with INVISIBLE, which keeps its space in the
			// layout, and any text shows it.
			if (edt_Mobile.getText().toString() == null|| edt_Mobile.getText().toString().equals("")) {
				imageview_delete.setVisibility(View.INVISIBLE);
			} else {
				imageview_delete.setVisibility(View.VISIBLE);
			}

		}
	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reaching the running instance closes it only when KEY_FINISH is true;
		// mFinish keeps its launch value.
		boolean isFinish=intent.getBooleanExtra(KEY_FINISH, false);
		if(isFinish){
			finish();
		}
	}
	
	/**获取验证码验*/
	public void goGetCode(){
		closeKeyboard(edt_Mobile);
		// onStart shows the progress dialog, and both outcomes hide it. On success the next screen
		// gets "code" = "1" and the field's current text as "phone".
		loginapi.get_verified(mCurrentNumber, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				TPUtil.startProgressDialog(getResources().getString(R.string.processing), WelcomeActivity.this, false);
			}
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				
			}
			@Override
			public void onFailure(HttpException exception, String msg) {
				CreateUtils.trace(this, "get_verified() request onFailure " + msg);
				TPUtil.stopProgressDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A3);
				CreateUtils.trace(WelcomeActivity.this, "get_verified() request onSuccess " + response.toString());
				TPUtil.stopProgressDialog();
				Bundle b = new Bundle();
				b.putString("code", "1");
				b.putString("phone", "" + edt_Mobile.getText());
				WelcomeActivity.this.startActivity(_baseContext, SetPasswordActivity.class, b);
			}
		});
	}


	
	@Override
	public void onGetProFileIStart() {
		
	}

	@Override
	public void onGetProFileFailure(String msg) {
		
	}

	@Override
	public void onGetProFileUserData(user user) {
		try {
			DBManage dbm = new DBManage(this);
			// Only when the update of rows with mobile_verified "0" reports success does
			// navigation follow. After 1000 ms the screen either finishes (mFinish) or opens
			// HomeActivity and closes itself. A DbException is printed and nothing navigates.
			if(dbm.updateTable(user, WhereBuilder.b("mobile_verified", "=", "0"))) {
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(mFinish){
							finish();
							return;
						}
						TPUtil.startActivity(_baseContext, HomeActivity.class);
						TPUtil.closeActivity(_baseContext);
					}
				}, 1000);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInstallSuccess() {
		
	}

	@Override
	public void onInstallFailed(String msg) {
		
	}

	@Override
	public void onInstallToken() {
		
	}

}
