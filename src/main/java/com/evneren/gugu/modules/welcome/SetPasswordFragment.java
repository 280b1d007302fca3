/*
 * Runs the second step of phone registration: it reads the number stored on the WelcomeActivity,
 * counts down sixty seconds before a new SMS code may be requested, and submits the code and
 * password. A Runnable reposts itself on the main handler once a second while isStart is true and
 * writes the remaining seconds into tvTime. When time runs out it clears isStart, and changeColor
 * turns tvTime into an enabled resend button. setPwd validates the inputs, calls
 * LoginApi.registerUser and on success passes the number and password to the activity's
 * loginPhone, so registration ends in a login.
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
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;

/**
 * 注册的设置密码界面
 */
public class SetPasswordFragment extends BaseFragment implements View.OnClickListener {


    /**
     * True while a countdown runs; it lives on the fragment instance, so it outlasts a rebuilt
     * view and decides whether onActivityCreated starts a new countdown or resumes the running
     * one.
     */
    private boolean isStart = false;//计时器

    private TextView tvTime;
    private EditText etCode;
    private ImageView ivClearCode;

    private EditText etPwd;
    /**
     * Wall-clock millisecond at which the countdown ends, set to now plus 60 000 each time a
     * countdown starts.
     */
    private long targetTime;
    private String phone = null;

    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // The chain stops without reposting once isStart is cleared or the fragment is no
            // longer added, so no tick touches a view that is gone.
            if (!isStart || !isAdded()) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            // Integer division truncates: with 9 500 ms left this gives 9, shown as "09", and
            // anything under 1 000 ms gives 0 and ends the countdown.
            long second = (targetTime - currentTime) / 1000;
            if (second <= 0) {
                isStart = false;
                changeColor(tvTime);
            } else {
                if (second < 10) {
                    tvTime.setText(String.format(getString(R.string.forget_second),"0"+second));
                } else {
                    tvTime.setText(String.format(getString(R.string.forget_second),String.valueOf(second)));
                }

                // Each tick schedules the next one a second later; because the remaining time is
                // recomputed from targetTime, a late tick skips ahead instead of drifting.
                GuGuContextUtil.getMainHandler().postDelayed(timeRunnable, 1000);
            }
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TitleBar titleBar = (TitleBar) view.findViewById(R.id.v_title_bar);
        // The back listener is attached only when the title bar already defines an action under
        // that key.
        final TitleBar.Action action = titleBar.findAction("action_back");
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
        tvTime = (TextView) view.findViewById(R.id.tv_time);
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
                // The clear icon is GONE for an empty code and visible for any content.
                if (etCode.length() > 0) {
                    ivClearCode.setVisibility(View.VISIBLE);
                } else {
                    ivClearCode.setVisibility(View.GONE);
                }
            }
        });
    }

    private WelcomeActivity getWelcomeActivity() {
        if (getActivity() != null && getActivity() instanceof  WelcomeActivity) {
            return (WelcomeActivity) getActivity();
        }
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // phone stays null when the host is not a WelcomeActivity, and it is then passed unchanged
        // to the API calls.
        if (getWelcomeActivity() != null) {
            phone = getWelcomeActivity().getPhone();
        }
        // On first creation the label is preset because the first tick comes a second later. If a
        // countdown is already running on a rebuilt view, the pending post is removed before
        // reposting so two chains never tick together.
        if (!isStart) {
            tvTime.setText("60秒");
            isStart = true;
            targetTime = System.currentTimeMillis() + 1000 * 60;
            GuGuContextUtil.getMainHandler().postDelayed(timeRunnable, 1000);
        } else {
            GuGuContextUtil.getMainHandler().removeCallbacks(timeRunnable);
            GuGuContextUtil.getMainHandler().postDelayed(timeRunnable, 1000);
        }
        // Disables tvTime during a countdown, or restores the resend label if the countdown has
        // already expired.
        changeColor(tvTime);
    }


    /**
     * 界面变化
     */
    private void changeColor(TextView tv) {
        // While counting, tvTime is disabled so its clicks cannot reach resend; once isStart is
        // false it is enabled and its last seconds value is replaced by the resend text.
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
            case R.id.tv_time:
                //重新发送验证码
                resend();
                break;
            case R.id.iv_clear_code:
                etCode.setText("");
                break;
            case R.id.tv_finish:
                setPwd();
                break;
        }
    }

    /**
     * 重新发送验证码
     */
    public void resend() {
        // A click during a countdown is ignored. The countdown restarts only after the server
        // accepts the request, so a failed send leaves the resend button enabled.
        if (!isStart) {
            //请求验证码接口
            LoginApi.getVerified(phone, new StatusCallback(getActivity()) {
                @Override
                protected void onStart() {
                    showLoadingDialog(getString(R.string.processing), false, false);
                }

                @Override
                public void onSuccess() {
                    dismissLoadingDialog();
                    isStart = true;
                    targetTime = System.currentTimeMillis() + 1000 * 60;
                    GuGuContextUtil.getMainHandler().postDelayed(timeRunnable, 1000);
                    changeColor(tvTime);
                }

                @Override
                public void onFail(String reason) {
                    LogUtils.e(reason);
                    dismissLoadingDialog();
                }
            });

        }
    }

    /**
     * 设置密码->登录
     */
    public void setPwd() {
        // Validation stops at the first problem, in this order: empty code, empty password, then a
        // trimmed password that StringUtil.isPassword rejects.
        if (TPUtil.isFastClick()) {
            return;
        }
        String mCode = etCode.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();//用户输入的密码
        if (TextUtils.isEmpty(mCode)) {
            ToastUtils.show(R.string.hinteyzm);
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(R.string.input_new_password);
        } else if (!StringUtil.isPassword(pwd)) {
            ToastUtils.show(R.string.password_error);
        } else {
            LoginApi.registerUser(phone, pwd, mCode, new StatusCallback(getActivity()) {
                @Override
                public void onStart() {
                    showLoadingDialog();
                }

                @Override
                public void onSuccess() {
                    AnalyticsUtil.trackEvent("wdl12");
                    LogUtils.d("register success");
                    // After a successful registration the same trimmed password goes straight to
                    // loginAction to sign in.
                    loginAction(pwd);
                }

                @Override
                public void onFail(String reason) {
                    // A failed registration only closes the dialog, leaving both fields as typed.
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * 注册成功之后直接登陆
     */
    private void loginAction(String pwd) {
        if (getWelcomeActivity() != null) {
            // Does nothing when the host is not a WelcomeActivity; otherwise the activity carries
            // out the phone login.
            getWelcomeActivity().loginPhone(phone, pwd, true);
        }
    }

    @Nullable
    @Override
    public String getPageName() {
        return "sjyzm";
    }

}
