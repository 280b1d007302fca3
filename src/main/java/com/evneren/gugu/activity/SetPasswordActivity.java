/*
 * Lets a user finish phone registration by entering the texted verification code and a new
 * password, with a 60-second countdown on the code button that limits resend requests. onCreate
 * wires the views and listeners, then initUI starts a background timer whose ticks read and update
 * the shared times and isStart fields; resend and changeColor use the same fields. Finishing
 * validates the input and calls registerUser, which on success saves the phone, closes this screen
 * and calls loginAction with the same phone and password. onGetProFileUserData then updates the
 * stored user row and opens the guide screen.
 */
package com.evneren.gugu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.LoginApi;
import com.evneren.gugu.api.users.UserGetProFileApi;
import com.evneren.gugu.api.welecome.RegisterApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.json2model.JMRegisterData;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.JSONHelper;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.ThirdPartyLogin;
import com.evneren.gugu.utils.string.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener,UserGetProFileApi.iUserGetProFileCallback {
    EditText edt_Code;
    EditText edt_New_Password;
    Button btn_Code;
    /**
     * Created in initUI and used by onGetProFileUserData to post the move to the guide screen.
     */
    private Handler _handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L3, false, false);
        initView();
        initListener();
        initUI();
    }
    private void initView() {
        edt_Code = (EditText) findViewById(R.id.edt_Code);
        edt_New_Password = (EditText) findViewById(R.id.edt_New_Password);

        btn_Code = (Button) findViewById(R.id.btn_Code);

    }

    private void initListener() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_Finish).setOnClickListener(this);
        btn_Code.setOnClickListener(this);

    }
    /**
     * Created and scheduled in initUI, and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Seconds left on the countdown, reset to 60 by resend and lowered by one on each tick.
     */
    private int times = 60;
    /**
     * True while the countdown runs: ticks do nothing when false, and resend only acts when false.
     */
    private boolean isStart = false;
    /**
     * Read from the intent extras in initUI and used for the resend, register and login requests;
     * it is null if the extra is absent.
     */
    private String phone = null;
    private String code = null;
    private LoginApi loginapi = null;
    private RegisterApi registerApi = null;
    private ThirdPartyLogin tpl = null;
    /**
     * A single task instance that the timer runs once a second on its own thread; it posts its
     * work to btn_Code so the view changes happen on the UI thread.
     */
    TimerTask task = new TimerTask() {

        @Override
        public void run() {
            btn_Code.post(new Runnable() {

                @Override
                public void run() {
                    if (isStart) {
                        // Starting from 60, sixty ticks show 59 down to 00, and the sixty-first
                        // tick finds zero, stops the countdown and re-enables the button with the
                        // resend label.
                        if (times == 0) {
                            isStart = false;
                            changeColor(btn_Code);
                        } else {
                            times--;
                            // Single digits are zero-padded and passed as text, so 5 shows as
                            // "05"; values of 10 or more are passed as the int.
                            if (times < 10) {
                                btn_Code.setText(String.format(getString(R.string.forget_second), "0" + times));
                            } else {
                                btn_Code.setText(String.format(getString(R.string.forget_second), times));
                            }
                        }
                    }

                }
            });

        }
    };

    private void initUI() {
        loginapi = new LoginApi(this);
        registerApi = new RegisterApi(this);
        tpl = new ThirdPartyLogin(this);
        _handler = new Handler();

        //sending time
        btn_Code.setText("60");
        // A daemon timer, so it does not keep the process alive; the first tick comes after 100
        // ms, then one every 1000 ms. Because this task runs for the whole life of the screen,
        // resend never reschedules it and only resets times and isStart.
        timer = new Timer(true);
        timer.schedule(task, 100, 1000);

        // onCreate is still running on the UI thread, so the tick's posted runnable cannot run
        // before this flag is true.
        isStart = true;
        changeColor(btn_Code);

        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
    }

    /**
     * While counting, the button is disabled with grey text. Once the count ends it is enabled
     * with darker text and the resend label. The background is the same in both states.
     */
    private void changeColor(Button button) {
        if (isStart) {
            button.setEnabled(false);
            button.setTextColor(Color.parseColor("#999999"));
            button.setBackgroundResource(R.drawable.corner_light_green_rt_rb);
        } else {
            button.setEnabled(true);
            button.setTextColor(Color.parseColor("#666666"));
            button.setBackgroundResource(R.drawable.corner_light_green_rt_rb);
            button.setText(R.string.re_send);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back-key press closes the screen without the UM_A10 event that close() sends;
        // key repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            TPUtil.closeActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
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
            default:
                break;
        }
    }


    public void close() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A10);
        TPUtil.closeActivity(this);
    }

    /**
     *  发送验证码
     */
    public void resend() {
        // Acts only after the countdown has ended. It restarts the countdown first, and the
        // running task counts down again from 60 on its next tick, then it asks for a new code for
        // phone. The progress dialog opens in onStart and is dismissed on both success and
        // failure; the response is only traced.
        try {
            if (!isStart) {
                times = 60;
                isStart = true;
                changeColor(btn_Code);

                // 发送验证码请求
                loginapi.get_verified(phone, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        CreateUtils.trace(SetPasswordActivity.this, "get_verified() request onFailure " + msg);

                        TPUtil.stopProgressDialog();
                    }

                    @Override
                    public void onStart() {
                        TPUtil.startProgressDialog(
                                SetPasswordActivity.this.getResources().getString(R.string.processing),
                                SetPasswordActivity.this, false);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        CreateUtils.trace(SetPasswordActivity.this, "get_verified() request onSuccess " + response.result);

                        TPUtil.stopProgressDialog();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *  下一步
     */
    public void btn_Finish() {
        // The isFastClick check drops repeated taps that come too quickly.
        if (!TPUtil.isFastClick()) {

            // The code is only checked for being non-empty. The password is trimmed, then checked
            // for being empty and for StringUtil.isPassword; a failed rule also sends event UM_A8.
            if (edt_Code.getText().length() == 0) {
                CreateUtils.trace(this, "btn_Finish()", getString(R.string.hinteyzm));
            } else {
                String password = edt_New_Password.getText().toString().trim();
                if (password.length() == 0) {
                    CreateUtils.trace(this, getString(R.string.input_new_password), this, R.string.input_new_password);
                } else if (!StringUtil.isPassword(password)) {
                    CreateUtils.trace(this, getString(R.string.input_new_password), this, R.string.password_error);
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A8);
                } else {

                    // 注册账号请求
                    registerUser();

                }
            }
        }
    }

    /**
     * 注册账号请求
     */
    private void registerUser() {
        // Sends phone, the new password and the code. Success needs a parsed JMRegisterData whose
        // status is anything but "error"; a null parse takes the error branch.
        registerApi.registerUser(phone, edt_New_Password.getText().toString(), edt_Code.getText().toString(), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                TPUtil.stopProgressDialog();
                JMRegisterData register = JSONHelper.getObject(responseInfo.result, JMRegisterData.class);
                if (register != null && !register.getStatus().equals("error")) {
                    // The phone is saved and the screen closed before loginAction runs, and the
                    // login callbacks still use this activity as their context.
                    Settings.setVal(Constants.USER_PHONE, phone);
                    TPUtil.closeActivity(_baseContext);
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A9);
                    CreateUtils.trace(SetPasswordActivity.this, "--->", SetPasswordActivity.this, R.string.register_success);
                    loginAction();
                } else {

                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A7);
                    registerApi.parseError(responseInfo, false);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only dismisses the progress dialog, with no message or
                // analytics event.
                TPUtil.stopProgressDialog();
            }
        });
    }
    /**
     * 登录账号请求
     */
    private void loginAction() {
        // Logs in with the same phone and the password from the field. Success needs status equal
        // to API.HTTP_STATUS_OK, and then the raw JSON is passed to tpl.loadData; a network
        // failure sends UM_A16 with the value "phone".
        loginapi.GetData(phone, edt_New_Password.getText().toString(), new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String msg) {
                TPUtil.stopProgressDialog();
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A16, UMEventKey.UM_E16, "phone");
            }

            @Override
            public void onStart() {
                TPUtil.startProgressDialog(getString(R.string.processing), SetPasswordActivity.this, false);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                TPUtil.stopProgressDialog();
                JMCommonData list_data = JSONHelper.getObject(response.result, JMCommonData.class);
                if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {

                    tpl.loadData(response.result, null, SetPasswordActivity.this);// 注册登录的话只需要CommonData数据,不需要UserData数据
                } else {
                    loginapi.parseError(response, false);
                }
            }
        });

    }


    @Override
    protected void onDestroy() {
        // Stops the timer thread so it no longer posts ticks to the button after the screen is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onGetProFileIStart() {

    }

    @Override
    public void onGetProFileFailure(String msg) {

    }

    //登录账号请求成功后，再获取用户信息
    @Override
    public void onGetProFileUserData(user user) {
        // 保存用户信息 ，更新手机绑定后的状态值   0 已经绑定
        try {
            // Updates the stored user where mobile_verified is "0". Only a true result posts the
            // guide-screen switch through the handler created on the UI thread; a DbException is
            // printed and the screen stays.
            boolean isSuccess = new DBManage(this).updateTable(user, WhereBuilder.b("mobile_verified", "=", "0"));
            if (isSuccess) {
                _handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A11);
                        TPUtil.startActivity(SetPasswordActivity.this, NewRegiestGuidActivity.class);
                        TPUtil.closeActivity(SetPasswordActivity.this);
                    }
                }, 0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

}
