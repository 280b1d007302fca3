/*
 * Completes a password reset: the user types the code sent to a phone number and a new password,
 * the activity submits both, and then logs in with the new credentials. A daemon Timer ticks once
 * a second and posts to the UI thread, and it shares the times and isStart fields with resend(),
 * which asks for a new code only after the countdown has run out. When the reset succeeds,
 * loginAction logs in and passes the server response to ThirdPartyLogin. onGetProFileUserData
 * stores the user locally and opens the home screen. The phone and code values come from the
 * launching Intent.
 */
package com.evneren.gugu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.LoginApi;
import com.evneren.gugu.api.phone.ResetPwdApi;
import com.evneren.gugu.api.users.UserGetProFileApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.json2model.JMVerifyCodeData;
import com.evneren.gugu.model.message;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.ThirdPartyLogin;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener and also the callback target for the password-reset
 * request and the profile fetch.
 */
public class ValidateCodeActivity extends BaseActivity implements UserGetProFileApi.iUserGetProFileCallback, ResetPwdApi.IResetPwdApiCallbakc, View.OnClickListener{
    private Timer timer;
	//倒计时变量
	private int times = 60;
	/**
	 * True while the countdown runs; while it is true the resend button is disabled and resend()
	 * does nothing.
	 */
	private boolean isStart = false;
	private String phone = null;
	private String code = null;
	private LoginApi loginapi = null;
	private ThirdPartyLogin thirdPartyLogin = null;
	private ResetPwdApi resetPwdApi;
	
	//定义输入验证码操作
	EditText edt_Code;
	//定义输入新密码操作
	EditText edt_New_Password;
	//定义验证码点击操作
	Button btn_Code;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validate_code);
		// Order matters: initView assigns btn_Code, and both initListener and initUI use it.
		initView();
		initListener();
		initUI();
	}

	/**
	 * 初始化各个控件信息
	 */
	private void initView(){
		edt_Code = (EditText) findViewById(R.id.edt_Code);
		edt_New_Password = (EditText) findViewById(R.id.edt_New_Password);
		btn_Code = (Button) findViewById(R.id.btn_Code);
	}
	
	//初始化界面控件监听器
	private void initListener(){
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_Finish).setOnClickListener(this);
		btn_Code.setOnClickListener(this);
	}
	
	//初始化界面信息
	private void initUI(){
		loginapi = new LoginApi(this);
		resetPwdApi = new ResetPwdApi(this);
		thirdPartyLogin = new ThirdPartyLogin(this);
		btn_Code.setText("60");	
		// The Timer runs on a daemon thread. The task field is set at construction, before
		// onCreate, so it is not null here. The first tick comes after 100 ms and then one comes
		// every 1000 ms.
		timer = new Timer(true); 
		timer.schedule(task, 100, 1000); //延时100ms后执行，1000ms执行一次	
		isStart = true;
		changeColor(btn_Code);
		phone = getIntent().getStringExtra("phone");
		code = getIntent().getStringExtra("code");
	}
	
	  //改变按钮的背景色	  
	private void changeColor(Button button){
		// Both branches set the same background. Only the enabled state and text colour change,
		// and the idle state also shows the resend label.
		if(isStart){
			button.setEnabled(false);
			button.setTextColor(Color.parseColor("#999999"));
			button.setBackgroundResource(R.drawable.corner_light_green_rt_rb);
		}else{
			button.setEnabled(true);	
			button.setTextColor(Color.parseColor("#666666"));
			button.setBackgroundResource(R.drawable.corner_light_green_rt_rb);
			button.setText(R.string.re_send);
		}		  
	}	 
	  
  	/*
  	 * 方法名	：onKeyDown(int keyCode, KeyEvent event)
  	 * 作用	：监听手机返回按键，按下时关闭当前页面
  	 * 参数1	：int keyCode参数
  	 * 参数2	：KeyEvent event
  	 */
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	boolean result=true;
		// A repeat count of 0 means holding the back key closes the screen only once. Other keys
		// go to the default handler, and its result is returned.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){
			TPUtil.closeActivity(this);						
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
    
  	/*
  	 * 方法名	：onClick(View v)
  	 * 作用	：重写点击事件监听
  	 * 参数	：v
  	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				close();
				break; 
			case R.id.btn_Code:
				resend();
				break;
			case R.id.btn_Finish:
				btn_Finish();
				break;
		}
	}
    
	/**
	 * 返回上一个页面
	 */
	public void close() {
		TPUtil.closeActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further ticks from posting to this activity's views after it is
		// destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
		
	/**
	 * 重新获取验证码
	 */
	public void resend() {
		try {
			// The timer is never cancelled here. Setting isStart back to true with times at 60
			// makes the next tick start counting down again, whatever the request's outcome.
			if (!isStart) {
				times = 60;
				isStart = true;
				changeColor(btn_Code);
				//开始请求验证
				loginapi.get_verified(phone, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						CreateUtils.trace(this,"get_verified() request onFailure " + msg);
						TPUtil.stopProgressDialog();
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onStart() {
						TPUtil.startProgressDialog(getResources()
								.getString(R.string.processing),
								ValidateCodeActivity.this, false);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(this, "get_verified() request success "+ response.result);
						TPUtil.stopProgressDialog();
						JMVerifyCodeData verifyCodeData = JSONHelper.getObject(response.result, JMVerifyCodeData.class);
						// If the response can't be parsed, it is only logged. An OK status needs
						// nothing, an "error" status logs its message, and any other status is
						// ignored.
						if(verifyCodeData == null){
							CreateUtils.trace(ValidateCodeActivity.this, "get_verified() verifyCodeData == null");
						}else{
							if(verifyCodeData != null && API.STATUS_OK.equals(verifyCodeData.getStatus())){
								//请求成功，无需处理
							}else if("error".equals(verifyCodeData.getStatus())){
								//请求error
								message msg = verifyCodeData.getMessage();
								if(msg != null && msg.getMessage() != null){
									CreateUtils.trace(ValidateCodeActivity.this, "get_verified() message = " + msg.getMessage(),msg.getMessage());
								}
								
							}
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//提交新密码
	public void btn_Finish() {
		// Repeated taps are filtered out first. The checks then run in order, so the user sees
		// only the first problem found.
		if (!TPUtil.isFastClick()) {
			if (edt_Code.getText().length() == 0) {
				CreateUtils.trace(this,"btn_Finish()", getString(R.string.hinteyzm));
			} else if (edt_New_Password.getText().length() == 0) {
				CreateUtils.trace(this,"btn_Finish()", getString(R.string.input_new_password));
			} else if (edt_New_Password.getText().toString().length() < 6
					|| edt_New_Password.getText().toString().length() > 15) {
				CreateUtils.trace(this,"btn_Finish()", getString(R.string.gugu_input_new_password_regex));
			}  else {
				// The arguments are phone, new password, then code. The outcome comes back through
				// the onResetPwd callbacks on this activity.
				resetPwdApi.resetPwd(phone, edt_New_Password.getText().toString(), edt_Code.getText().toString(), this);
			}
		}
	}
	
	
    /*
     * 方法名	：loginAction()
     * 作用	：使用手机号和新密码登录
     */    
    private void loginAction(String phone,String pwd){
		loginapi.GetData(""+phone, ""+pwd, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				TPUtil.stopProgressDialog();
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A16, UMEventKey.UM_E16, "phone");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onStart() {
				TPUtil.startProgressDialog(getString(R.string.processing),ValidateCodeActivity.this,false);				
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					TPUtil.stopProgressDialog();
					JMCommonData list_data = JSONHelper.getObject(response.result, JMCommonData.class);
					// A status equal to HTTP_STATUS_OK passes the whole raw response to
					// ThirdPartyLogin.loadData. Otherwise parseError handles it with false.
					if (list_data != null&& list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
						thirdPartyLogin.loadData(response.result, null, ValidateCodeActivity.this);
					}else{
						loginapi.parseError(response,false);						 
					}	
				} catch (Exception e) {
					// Any exception thrown while parsing or loading the login data is logged and
					// reported as a general API failure.
					e.printStackTrace();
					CreateUtils.trace(ValidateCodeActivity.this, "loginAction() onSuccess " + e.getMessage(), getString(R.string.common_api_failure));
				}
			}
		});
    }

	@Override
	public void onResetPwdSuccess() {
		CreateUtils.trace(this,"onResetPwdSuccess");
		CreateUtils.trace(this,"onResetPwdSuccess==" + "phone==" + phone );
		// The password is read again from the text field, not from a stored copy, so the login
		// uses whatever the field holds at this moment.
		loginAction(phone,edt_New_Password.getText().toString());
	}

	@Override
	public void onResetPwdServiceError(String msg) {
		CreateUtils.trace(this,"onResetPwdNetworkError",msg);
	}

	@Override
	public void onResetPwdNetworkError() {
		CreateUtils.trace(this,"onResetPwdNetworkError",TPUtil.parseResString(ValidateCodeActivity.this, R.string.common_api_failure));
	}

	//倒计时任务，每秒刷新按钮文字
    TimerTask task = new TimerTask() {  
        public void run() {  
        	  
            // The TimerTask runs on the timer's thread. Posting to the button moves every read and
            // write of times and isStart onto the main thread.
            btn_Code.post(new Runnable() {  
                public void run() {   
                    if (isStart) {  
                        // Worked example: the button starts at "60", the first tick shows 59, and
                        // the sixtieth tick shows "00". The next tick finds times at 0, ends the
                        // countdown and enables the button, about 61 seconds after start.
                        if (times == 0) {  
                            isStart = false;  
                            changeColor(btn_Code);   
                        } else {  
                            --times;  
                            // Values below 10 get a leading zero, so 9 is shown as "09" and the
                            // width stays at two digits.
                            if(times<10){
                            	   btn_Code.setText(String.format(ValidateCodeActivity.this.getString(R.string.forget_second), "0" + times));
                            }else{
                            	   btn_Code.setText(String.format(ValidateCodeActivity.this.getString(R.string.forget_second), times));
                            }
                         
                        }  
                    }  
                }  
            });  
        }  
  
    };

	/**
	 * The start and failure callbacks of the profile fetch are left empty, so a failure causes no
	 * visible change.
	 */
	@Override
	public void onGetProFileIStart() {
	}

	@Override
	public void onGetProFileFailure(String msg) {
	}

	@Override
	public void onGetProFileUserData(final user user) {
		try {
			// Updates the stored user rows where mobile_verified is "0" with the fetched user.
			// Navigation happens only if updateTable returns true, and a DbException is only
			// printed.
			if(new DBManage(ValidateCodeActivity.this).updateTable(user, WhereBuilder.b("mobile_verified", "=", "0"))){
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A11);
						// The phone number is saved to Settings before HomeActivity starts and
						// this screen closes.
						Settings.setVal(Constants.USER_PHONE, phone);
						TPUtil.startActivity(ValidateCodeActivity.this, HomeActivity.class);
						TPUtil.closeActivity(ValidateCodeActivity.this);
					}
				},0);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
