/*
 * Collects a phone number, asks the server whether it is registered, and only then requests a
 * verification code for it. A tap on the get-code button runs clickEditText, and its check
 * callback onCheckPhoneSuccess either calls goToCheckCode or shows a dialog. That dialog's buttons
 * come back through onPositiveButton and onNegativeButton. A successful code request opens
 * ValidateCodeActivity with the phone number. The APIs are built in initUI, which onCreate runs
 * before any tap can reach them.
 */
package com.evneren.gugu.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.LoginApi;
import com.evneren.gugu.api.phone.CheckPhoneApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.json2model.JMVerifyCodeData;
import com.evneren.gugu.model.CheckPhone;
import com.evneren.gugu.model.message;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.TPUtil;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener, CheckPhoneApi.CheckPhoneApiCallBack, ICustomDialog{

	/**
	 * Both API objects stay null until initUI runs, which onCreate calls only after initView has
	 * attached the listeners.
	 */
	private LoginApi loginapi = null;
	private EditText edt_Mobile;//手机号
	private CheckPhoneApi mCheckPhoneApi;
	private Button      btn_GetValidate;//获取验证码
	private ImageView back;
	private ImageView imageview_delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initView();
		initUI();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		btn_GetValidate = (Button)findViewById(R.id.btn_GetValidate);
		edt_Mobile = (EditText) findViewById(R.id.edt_Mobile);
		btn_GetValidate.setOnClickListener(this);
		back.setOnClickListener(this);

		imageview_delete = (ImageView)findViewById(R.id.imageview_delete);
		imageview_delete.setOnClickListener(this);
		edt_Mobile.addTextChangedListener(mTextWatcherMobile);
	}

	private void initUI(){
		loginapi = new LoginApi(this);
		mCheckPhoneApi = new CheckPhoneApi(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key is handled here, closing through TPUtil instead
		// of the default; repeats and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			TPUtil.closeActivity(ForgetPasswordActivity.this);
			return true;
		} else {
			return super.onKeyDown(keyCode,event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			TPUtil.closeActivity(this);
			break;
		case R.id.imageview_delete:
			edt_Mobile.setText("");
			break;
		case R.id.btn_GetValidate:
			clickEditText();
			break;
		default:
			break;
		}
	}

	TextWatcher mTextWatcherMobile = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		// The delete icon is shown only while the field holds text, so clearing the field through
		// the icon also hides the icon again.
		@Override
		public void afterTextChanged(Editable s) {
			if (null != edt_Mobile.getText().toString() && !edt_Mobile.getText().toString().equals("")) {
				imageview_delete.setVisibility(View.VISIBLE);
			}else {
				imageview_delete.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Closes the keyboard first. An empty field only shows the phone hint. A non-empty one starts
	 * the registration check, unless TPUtil reports a fast click, in which case the repeated tap
	 * is dropped.
	 */
	private void clickEditText(){
		closeKeyboard(edt_Mobile);
		if (0 == edt_Mobile.getText().length()) {
			CreateUtils.trace(this, "goGetCode()",getString(R.string.hinttelphone));
		}else{
			if(!TPUtil.isFastClick()){
				mCheckPhoneApi.checkPhone(""+edt_Mobile.getText(), this);
			}
		}
	}

	private void goToCheckCode() {
		// Reads the phone number again when the request is sent, so the value used is whatever the
		// field holds once the registration check has returned.
		loginapi.get_verified(edt_Mobile.getText().toString(),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						CreateUtils.trace(this, "get_verified() request onFailure " + msg);
						TPUtil.stopProgressDialog();

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						CreateUtils.trace(this, "get_verified() request success " + response.result);
						// The progress dialog opened in onStart is closed on both failure and
						// success, before any parsing.
						TPUtil.stopProgressDialog();
						// 解析
						JMVerifyCodeData verifyCodeData = JSONHelper.getObject(response.result, JMVerifyCodeData.class);
						if (verifyCodeData == null) {
							CreateUtils.trace(ForgetPasswordActivity.this, "get_verified() verifyCodeData == null");
						} else {
							if (verifyCodeData != null && API.STATUS_OK.equals(verifyCodeData.getStatus())) {
								// Passes code "1" and the phone number to ValidateCodeActivity; a
								// status other than OK or "error" is ignored.
								Bundle b = new Bundle();
								b.putString("code", "1");
								b.putString("phone", edt_Mobile.getText().toString());
								startActivity(ForgetPasswordActivity.this,ValidateCodeActivity.class, b);

							} else if ("error".equals(verifyCodeData.getStatus())) {
								message msg = verifyCodeData.getMessage();
								if (msg != null && msg.getMessage() != null) {
									CreateUtils.trace(ForgetPasswordActivity.this, "get_verified() message = " + msg.getMessage(), msg.getMessage());
								}
							}
						}

					}

					@Override
					public void onStart() {
						TPUtil.startProgressDialog(getResources().getString(R.string.processing),
								ForgetPasswordActivity.this, false);

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

				});
	}

	@Override
	public void onCheckPhoneSuccess(CheckPhone checkPhone) {
		if(checkPhone!=null){
			// A true flag leads to the code request; false shows a dialog offering registration
			// instead, with this activity as the listener for its buttons.
			if(checkPhone.getCheckFlag()){//手机号注册过
				goToCheckCode();
			}else{
				DialogUtil.createCustomDialog(this, R.string.gugu_the_mobile_have_unregister,
						R.string.gugu_go_register, 2, this);
			}
		}
	}

	@Override
	public void onCheckPhoneServiceError() {
		CreateUtils.trace(this, "onCheckPhoneServiceError",getString(R.string.common_api_failure));
	}

	@Override
	public void onCheckPhoneNetworkError() {
		CreateUtils.trace(this, "onCheckPhoneServiceError",getString(R.string.common_network_error));
	}

	@Override
	public void onPositiveButton() {
		// Opens WelcomeActivity and then closes this activity.
		TPUtil.startActivity(this, WelcomeActivity.class);
		TPUtil.closeActivity(this);
	}

	@Override
	public void onNegativeButton() {
		CreateUtils.trace(this, getString(R.string.gugu_toast_unregister));
	}

}
