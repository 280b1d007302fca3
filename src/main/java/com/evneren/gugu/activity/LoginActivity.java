/*
 * Runs the sign-in screen: phone-and-password login, QQ, WeChat and Weibo login through
 * ThirdPartyLogin, and links to the welcome and forgot-password screens. A login tap goes to
 * loginAction, which checks both fields and sends them through LoginApi. On an OK status the
 * response goes to ThirdPartyLogin.loadData and an AppApi sync starts. The achievements callback
 * stores sign-in state in Settings and the local database. When profile data arrives, the local
 * user record is updated, and only if that update succeeds does the app open HomeActivity and
 * close this screen.
 */
package com.evneren.gugu.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.home.HomeActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.AchievementListApi;
import com.evneren.gugu.api.AppApi;
import com.evneren.gugu.api.LoginApi;
import com.evneren.gugu.api.users.UserGetProFileApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.model.AchievementList;
import com.evneren.gugu.model.SignInInfo;
import com.evneren.gugu.model.achievements;
import com.evneren.gugu.model.data;
import com.evneren.gugu.model.oneday_sign_achievement;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.ThirdPartyLogin;

import java.util.List;

/**
 * Acts as its own click listener for every button and as the profile callback. After login, that
 * callback updates the stored user and then navigates away.
 */
public class LoginActivity extends BaseActivity implements
		UserGetProFileApi.iUserGetProFileCallback,
		android.view.View.OnClickListener {
	// 声明组件
	private ImageView back;
	private EditText edt_Mobile, edt_Pwd;
	private ImageView img_logo;
	private ImageView imageview_delete_mobile;
	private ImageView imageview_delete_password;

	// api对象
	private LoginApi loginapi = null;
	/**
	 * Created in initUI and released in onDestroy. The one instance serves all three third-party
	 * logins and also loads account data after a successful phone login.
	 */
	private ThirdPartyLogin tpl = null;
	private Handler _handler;
	/**
	 * Holds the activity itself and is set at the end of onCreate. The request callbacks that read
	 * it run later, after a click.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_v2);
		// 设置UM统计
		mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L4,
				false, false);

		initView();
		initUI();
		_handler = new Handler();// 用于登录成功后跳转
		context = this;
	}

	// 初始化控件
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		edt_Mobile = (EditText) findViewById(R.id.edt_Mobile);
		edt_Pwd = (EditText) findViewById(R.id.edt_Pwd);
		img_logo = (ImageView) findViewById(R.id.img_logo);
		imageview_delete_mobile = (ImageView) findViewById(R.id.imageview_delete_mobile);
		imageview_delete_password = (ImageView) findViewById(R.id.imageview_delete_password);

		back.setOnClickListener(this);
		findViewById(R.id.btnGogo).setOnClickListener(this);
		findViewById(R.id.wechat).setOnClickListener(this);
		findViewById(R.id.weibo).setOnClickListener(this);
		findViewById(R.id.btn_Login).setOnClickListener(this);
		findViewById(R.id.btnForgetPwd).setOnClickListener(this);
		findViewById(R.id.qq).setOnClickListener(this);
		imageview_delete_mobile.setOnClickListener(this);
		imageview_delete_password.setOnClickListener(this);

		edt_Mobile.addTextChangedListener(mTextWatcherMobile);
		edt_Pwd.addTextChangedListener(mTextWatcherPassword);

		// Each field swaps the logo picture when it gains focus. The phone field shows picture 1
		// and the password field shows picture 2; losing focus changes nothing.
		edt_Mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					img_logo.setImageResource(R.drawable.login_picture_1);
				}
			}
		});
		edt_Pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					img_logo.setImageResource(R.drawable.login_picture_2);
				}
			}
		});

		// Focus is dropped here and requested again in initUI, after both focus listeners are in
		// place.
		edt_Mobile.clearFocus();
	}

	// 初始化布局
	private void initUI() {
		// 初始化登录api
		loginapi = new LoginApi(this);

		// 初始化第三方登录
		tpl = new ThirdPartyLogin(this);

		back.setVisibility(View.VISIBLE);
		edt_Mobile.setFocusable(true);
		edt_Mobile.setFocusableInTouchMode(true);
		edt_Mobile.requestFocus();
		toggleKeyboard(edt_Mobile, true);
	}

	/**
	 * Both watchers show a field's clear icon only while the field holds text. Typing "a" makes it
	 * visible, and deleting back to empty hides it again.
	 */
	TextWatcher mTextWatcherMobile = new TextWatcher() {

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
			if (edt_Mobile.getText().toString() == null
					|| edt_Mobile.getText().toString().equals("")) {
				imageview_delete_mobile.setVisibility(View.INVISIBLE);
			} else {
				imageview_delete_mobile.setVisibility(View.VISIBLE);
			}
		}
	};
	TextWatcher mTextWatcherPassword = new TextWatcher() {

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
			if (edt_Pwd.getText().toString() == null
					|| edt_Pwd.getText().toString().equals("")) {
				imageview_delete_password.setVisibility(View.INVISIBLE);
			} else {
				imageview_delete_password.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Only the first back-key event (repeat count 0) closes the screen through TPUtil. Repeats
	 * from a held key fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			TPUtil.closeActivity(LoginActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 注册点击事件
	@Override
	public void onClick(View v) {
		// A click that TPUtil counts as too fast after the last one is dropped. This applies to
		// every button, the clear icons included.
		if (TPUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.qq:
			// 统计qq登录
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A13);
			tpl.loginQQ(true, this);
			break;
		case R.id.wechat:
			// 统计微信登录
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A12);
			tpl.loginWechat(true, this);
			break;
		case R.id.weibo:
			// 统计微博登录
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A14);
			tpl.loginWeiBo(true, this);
			break;
		case R.id.back:

			closeKeyboard(edt_Pwd);
			closeKeyboard(edt_Mobile);
			// 统计页面跳转
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A291);

			TPUtil.closeActivity(LoginActivity.this);
			break;
		case R.id.btnGogo:
			closeKeyboard(edt_Pwd);
			closeKeyboard(edt_Mobile);
			// Opens the welcome screen and records KEY_REGISTERED as false. This screen is left
			// open.
			TPUtil.startActivity(LoginActivity.this, WelcomeActivity.class);
			Settings.setVal(Constants.KEY_REGISTERED, Constants.FALSE);
			break;
		case R.id.imageview_delete_mobile:
			edt_Mobile.setText("");
			break;
		case R.id.imageview_delete_password:
			edt_Pwd.setText("");
			break;
		case R.id.btnForgetPwd:
			closeKeyboard(edt_Pwd);
			closeKeyboard(edt_Mobile);
			TPUtil.startActivity(LoginActivity.this,
					ForgetPasswordActivity.class);
			break;
		case R.id.btn_Login:
			closeKeyboard(edt_Pwd);
			closeKeyboard(edt_Mobile);
			loginAction();
			break;
		}
	}

	// 用户登录
	private void loginAction() {

		// Both checks trim, so a field holding only spaces counts as empty and shows its hint. The
		// request itself sends the untrimmed text.
		if (edt_Mobile.getText().toString().trim().length() == 0) {
			CreateUtils.trace(
					this,
					"loginAction()",
					TPUtil.parseResString(_baseContext, R.string.hinttelphone));
		} else if (edt_Pwd.getText().toString().trim().length() == 0) {
			CreateUtils.trace(this, "loginAction()",
					TPUtil.parseResString(_baseContext, R.string.hintpwd));
		} else {
			// The callback stops the progress dialog on both success and failure. It is started in
			// onStart, so it stays up for the whole request.
			loginapi.GetData("" + edt_Mobile.getText(), "" + edt_Pwd.getText(),
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							// 启动进度条
							TPUtil.startProgressDialog(
									context.getString(R.string.processing),
									context, false);
						}

						@SuppressWarnings("unchecked")
						@Override
						public void onSuccess(ResponseInfo<String> response) {
							CreateUtils.trace(LoginActivity.this,
									"GetData() request success :"
											+ response.result);
							// 结束进度条
							TPUtil.stopProgressDialog();

							// If the body fails to parse, or its status is not HTTP_STATUS_OK, the
							// response goes to loginapi.parseError with false.
							JMCommonData list_data = JSONHelper.getObject(
									response.result, JMCommonData.class);
							// On success the raw response is handed to ThirdPartyLogin before
							// AppApi.sync is started with this activity as its callback target.
							if (list_data != null
									&& list_data.getStatus().equals(
											API.HTTP_STATUS_OK)) {
								// 登录成功后，加载服务器返回的数据
								tpl.loadData(response.result, null,
										LoginActivity.this);
								// 获取自己的成就
								new AppApi(LoginActivity.this)
										.sync(LoginActivity.this);
							} else {
								loginapi.parseError(response, false);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// Transport failures are counted in analytics under the login type
							// "phone". The third-party buttons track their own events before
							// starting.
							CreateUtils.trace(LoginActivity.this,
									"GetData() request onFailure :" + msg);
							// 结束进度条
							TPUtil.stopProgressDialog();
							// 统计手机号登录失败
							UMAnalyticsManager
									.getInstance()
									.trackEvent(UMActionId.UM_A16,
											UMEventKey.UM_E16, "phone");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}
					});
		}

	}

	/**
	 * Releases the third-party login resources before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		// 回收第三方登录资源
		if (tpl != null) {
			tpl.destroy();
		}
		super.onDestroy();
	}

	/*
	 * 成就接口回调方法 根据成就状态设置签到状态
	 */
	@Override
	public void onAppApiAchievements(data user) {

		// The data object passed in carries the achievements block, which may be null.
		achievements achiements = user.getAchievements();

		// Only the first non-null sign achievement is used, checked in the order one-day,
		// seven-day, thirty-day. If both one-day and seven-day are present, only the one-day flag
		// is set.
		if (achiements != null) {
			if (achiements.getOneday_sign() != null) {
				Settings.setVal(Constants.KEY_ONEDAY_SIGN, Constants.TRUE);
				setSignInInfo(achiements.getOneday_sign());
			} else if (achiements.getSevenday_sign() != null) {
				// setVal of seven days signIn here
				Settings.setVal(Constants.KEY_SEVENDAY_SIGN, Constants.TRUE);
				setSignInInfo(achiements.getSevenday_sign());

			} else if (achiements.getThirtyday_sign() != null) {
				// setVal of Thirty days signIn here
				Settings.setVal(Constants.KEY_THIRTYDAY_SIGN, Constants.TRUE);
				setSignInInfo(achiements.getThirtyday_sign());
			}
		} else {

			// With no achievements block, the achievement list is fetched for the current user
			// with the arguments passed exactly as written here.
			new AchievementListApi(context).achievementList(
					Settings.getUserId(), "1", "100", "0", "1",
					new AchievementListApi.IAchievementListApCallback() {

						@Override
						public void onAchievementList(
								List<AchievementList> achievement_list) {
							CreateUtils
									.trace(LoginActivity.this,
											"onAchievementList=="
													+ achievement_list
															.toString());
							AchievementList mAchievementList = null;
							// Takes the first entry whose type contains "sign". For types "share"
							// and "day_sign", "day_sign" is picked; if none match, nothing is
							// stored.
							for (AchievementList temp : achievement_list) {
								if (temp.getType().contains("sign")) {
									mAchievementList = temp;
									break;
								}
							}
							if (mAchievementList != null) {
								// Coins come from getNum only when the unit is exactly "coins".
								// Unit "coins" with num "5" stores "5", while any other unit
								// stores "0".
								Settings.setVal(
										Constants.KEY_SIGNINCOINS,
										"coins".equals(mAchievementList
												.getUnit()) ? mAchievementList
												.getNum() : "0");
								Settings.setVal(Constants.KEY_SIGNINDATA,
										mAchievementList.getData());

								SignInInfo user = new SignInInfo();
								user.setUserId(Settings.getUserId());
								user.setData(Settings
										.getVal(Constants.KEY_SIGNINDATA));
								user.setCoins("coins"
										.equals(mAchievementList.getUnit()) ? mAchievementList
										.getNum() : "0");
								// This fallback always sets the one-day sign flag, whichever sign
								// type matched.
								Settings.setVal(Constants.KEY_ONEDAY_SIGN,
										Constants.TRUE);
								CreateUtils
										.trace(this,
												"setSignInInfo() setCoins=="
														+ user.getCoins()
														+ "user.getData()=="
														+ user.getData());

								// A database failure is only logged. The Settings values written
								// above stay in place.
								try {
									new DBManage(LoginActivity.this.context)
											.insertTable(user);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
					});

		}

	}

	/**
	 * 设置签到信息
	 */
	private void setSignInInfo(oneday_sign_achievement oneday_sign_achievement) {

		// Writes coins and date to Settings first, then reads them back into the SignInInfo. This
		// way the inserted row matches what Settings now holds.
		Settings.setVal(Constants.KEY_SIGNINCOINS,
				oneday_sign_achievement.getCoins());
		Settings.setVal(Constants.KEY_SIGNINDATA,
				oneday_sign_achievement.getData());

		// 存储当前签到状态
		SignInInfo user = new SignInInfo();
		user.setUserId(Settings.getUserId());
		user.setData(Settings.getVal(Constants.KEY_SIGNINDATA));
		user.setCoins(Settings.getVal(Constants.KEY_SIGNINCOINS));

		CreateUtils.trace(this, "getSignInInfo() setCoins==" + user.getCoins()
				+ "user.getData()==" + user.getData());
		try {
			new DBManage(context).insertTable(user);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 跳至签到页面
	 */
	private void goToSignin(data user) {
		String data_chuman_day = user.getChuman_day();
		String data_day = user.getDay_num();
		if (data_chuman_day != null && data_day != null
				&& !data_chuman_day.isEmpty() && !data_day.isEmpty()) {
			// 跳入签到页面
			Bundle bundle = new Bundle();
			bundle.putString(Constants.KEY_SIGNIN_CHUMANDAY, data_chuman_day);
			bundle.putString(Constants.KEY_SIGNIN_DAY, data_day);
			SignInActivity.open(context, bundle);
		}
	}

	// ----------------------user接口回调-------------------
	@Override
	public void onGetProFileIStart() {
	}

	@Override
	public void onGetProFileFailure(String msg) {

	}

	// 存储用户信息数据并跳转
	@Override
	public void onGetProFileUserData(user user) {
		try {
			// Updates the stored user rows where mobile_verified equals "0". Navigation happens
			// only when updateTable returns true.
			if (new DBManage(LoginActivity.this).updateTable(user,
					WhereBuilder.b("mobile_verified", "=", "0"))) {

				// 跳转到主要界面
				_handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Finishes the static WelcomeActivity instance if one is set, ignoring any
						// exception. It then opens HomeActivity and closes this screen. Posting
						// with a zero delay runs this after the current callback returns, on the
						// thread where the handler was created in onCreate.
						try {
							if (WelcomeActivity.welcomeActivity != null) {
								WelcomeActivity.welcomeActivity.finish();
							}
						} catch (Exception e) {

						}
						// 统计页面跳转
						UMAnalyticsManager.getInstance().trackEvent(
								UMActionId.UM_A11);
						TPUtil.startActivity(LoginActivity.this,
								HomeActivity.class);
						TPUtil.closeActivity(LoginActivity.this);
					}
				}, 0);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
