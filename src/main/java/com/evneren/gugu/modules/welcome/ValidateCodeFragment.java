/*
 * Runs the second step of a password reset. The user enters a verification code and a new
 * password, and after a successful reset the same phone and password are used to log in through
 * the hosting WelcomeActivity. A 60-second countdown on the time label blocks re-sending the code,
 * and the label turns into a re-send button when the countdown ends. onActivityCreated, the
 * self-reposting timeRunnable, resend and changeColor all share the countdown state in isStart and
 * targetTime.
 */
package com.evneren.gugu.modules.welcome;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.common.LogUtils;

public class ValidateCodeFragment extends BaseFragment implements View.OnClickListener {
    private TextView    tvTime;
    private EditText    etCode;
    private ImageView   ivClearCode;
    private EditText    etPwd;


    /**
     * Wall-clock time in milliseconds at which the countdown ends. Each tick recomputes the
     * remaining seconds from it rather than decrementing a counter, so late ticks do not make the
     * display drift.
     */
    private long targetTime;
    /**
     * Stays true while the countdown runs. WelcomeActivity caches and reuses this fragment
     * instance, so the flag keeps its value when the screen is shown again.
     */
    private boolean isStart=false;
    private String phone = null;

    /**
     * Returns null when the fragment is detached or its host is some other activity, so every
     * caller checks the result before using it.
     */
    private WelcomeActivity getWelcomeActivity(){
        if (getActivity() != null && getActivity() instanceof WelcomeActivity ){
            return (WelcomeActivity) getActivity();
        }
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_validate_code,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.v_title_bar);
        TitleBar.Action action = titleBar.findAction("action_back");
        if (action != null) {
            action.setOnActionListener(v -> {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });
        }
        etCode = (EditText) view.findViewById(R.id.et_code);
        ivClearCode = (ImageView) view.findViewById(R.id.iv_clear_code);
        etPwd = (EditText) view.findViewById(R.id.et_pwd);
        tvTime = (TextView)view.findViewById(R.id.tv_time);
        view.findViewById(R.id.tv_finish).setOnClickListener(this);
        tvTime.setOnClickListener(this);
        ivClearCode.setOnClickListener(this);
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the code field has text.
                if (etCode.length() > 0 ){
                    ivClearCode.setVisibility(View.VISIBLE);
                }else {
                    ivClearCode.setVisibility(View.GONE);
                }
            }
        });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the host is not WelcomeActivity, phone stays null and is passed unchanged to both API
        // calls.
        if (getWelcomeActivity() != null ){
            phone = getWelcomeActivity().getPhone();
        }
        // On the first display this starts a fresh 60-second countdown. On a later display of the
        // same instance it keeps the existing targetTime and restarts ticking, removing any
        // pending tick first so that two chains never run at once.
        if (!isStart){
            tvTime.setText("60秒");
            isStart=true;
            targetTime = System.currentTimeMillis() + 60 * 1000;
            GuGuContextUtil.getMainHandler().postDelayed(timeRunnable,1000);
        }else {
            GuGuContextUtil.getMainHandler().removeCallbacks(timeRunnable);
            GuGuContextUtil.getMainHandler().postDelayed(timeRunnable,1000);
        }
        // isStart is true on both paths above, so this always disables the label until the
        // countdown ends.
        changeColor(tvTime);
    }



    Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // Ticking stops once the fragment is no longer added: the runnable is not re-posted
            // and isStart stays true for the next display. The division truncates, so 9,500 ms
            // left gives 9.
            if (isStart && isAdded()) {
                long currTime = System.currentTimeMillis();
                long timeRemain = (targetTime - currTime)/1000;
                if (timeRemain <= 0) {
                    isStart = false;
                    changeColor(tvTime);
                } else {
                    // Pads one-digit values to two digits, so 7 is shown as "07".
                    if (timeRemain<10) {
                        tvTime.setText(String.format(getString(R.string.forget_second),"0" +String.valueOf(timeRemain)));
                    }else {
                        tvTime.setText(String.format(getString(R.string.forget_second),String.valueOf(timeRemain)));
                    }
                    GuGuContextUtil.getMainHandler().postDelayed(timeRunnable, 1000);
                }
            }
        }
    };

    private void changeColor(TextView tv) {
        if (isStart) {
            tv.setEnabled(false);
        } else {
            tv.setEnabled(true);
            tv.setText(R.string.re_send);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear_code:
                etCode.setText("");
                break;
            case R.id.tv_finish:
                btn_Finish();
                break;
            case R.id.tv_time:
                resend();
                break;
        }
    }
    /**
     * Only works once the countdown has stopped. On success it restarts a full 60-second
     * countdown. On failure it only logs the message and hides the dialog, so the label stays
     * enabled for another try.
     */
    public void resend() {
        if(!isStart) {
            LoginApi.getVerified(phone, new StatusCallback(getActivity()) {
                @Override
                protected void onStart() {
                    showLoadingDialog(getString(R.string.processing), false, false);
                }

                @Override
                public void onSuccess() {
                    dismissLoadingDialog();
                    isStart=true;
                    targetTime=System.currentTimeMillis() + 60*1000;
                    GuGuContextUtil.getMainHandler().postDelayed(timeRunnable,1000);
                    changeColor(tvTime);

                }

                @Override
                public void onFail(String message) {
                    LogUtils.e(message);
                    dismissLoadingDialog();
                }
            });
        }
    }
    /**
     * Checks run in this order: the fast-click guard, an empty code, an empty password, then a
     * trimmed password length from 6 to 15 inclusive (5 or 16 characters fail). The first failing
     * check reports through CreateUtils.trace and returns.
     */
    public void btn_Finish() {
        if(TPUtil.isFastClick()) {
            return ;
        }
        final String code = etCode.getText().toString().trim();
        final String pwd = etPwd.getText().toString().trim();
        if(TextUtils.isEmpty(code)){
            CreateUtils.trace(this, "btn_Finish()", getString(R.string.hinteyzm));
            return;
        }
        if(TextUtils.isEmpty(pwd)) {
            CreateUtils.trace(this,"btn_Finish()",getString(R.string.input_new_password));
            return;
        }
        if (pwd.length() < 6 || pwd.length() > 15) {
            CreateUtils.trace(this, "btn_Finish()", getString(R.string.gugu_input_new_password_regex));
            return;
        }
        // On success the loading dialog is not dismissed here. The flow continues straight into
        // login with the phone and the new password.
        LoginApi.resetPwd(phone, pwd, code, new StatusCallback(getActivity()) {
            @Override
            protected void onStart() {
                showLoadingDialog(getString(R.string.processing), false, false);
            }

            @Override
            public void onSuccess() {
                AnalyticsUtil.trackEvent("wdl5");//重置密码成功
                loginAction(phone,pwd);
            }

            @Override
            public void onFail(String message) {
                CreateUtils.trace(this, "reset pwd", message);
                dismissLoadingDialog();
            }
        });
    }
    /**
     * Passes isRegister as false, so a successful login leaves through the activity's quitWelcome
     * rather than the nickname setup. Nothing happens if the host is not WelcomeActivity.
     */
    private void loginAction(String phone,String pwd){
        if (getWelcomeActivity() != null ){
            getWelcomeActivity().loginPhone(phone,pwd,false);
        }
    }
}
