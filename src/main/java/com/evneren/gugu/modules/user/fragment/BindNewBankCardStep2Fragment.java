/*
 * Second step of binding a bank card: it receives the holder name and card number from step 1 and
 * collects a phone number and verification code. The get-code button is enabled only for an
 * 11-digit number starting with 1 while no countdown runs. Tapping it starts a 120-second
 * countdown on a daemon Timer and requests a code with bind_bank_verify. A rejected or failed
 * request stops the countdown and disables the button. "Next" posts bind_bank with name, number
 * without spaces, phone and code, and finishes the host activity on success.
 */
package com.evneren.gugu.modules.user.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定手机验证码
 * 绑定电话
 */
public class BindNewBankCardStep2Fragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument keys shared by newInstence and initView.
     */
    public static final String KEY_AC_NAME = "key_ac_name";
    public static final String KEY_AC_NUM = "key_ac_num";

    /**
     * Stores name and number in the fragment arguments; the number may still contain step 1's
     * grouping spaces.
     */
    public static BindNewBankCardStep2Fragment newInstence(String ac_name, String ac_num) {
        BindNewBankCardStep2Fragment bindNewBankCardTestActivity = new BindNewBankCardStep2Fragment();
        Bundle data = new Bundle();
        data.putString(KEY_AC_NAME, ac_name);
        data.putString(KEY_AC_NUM, ac_num);
        bindNewBankCardTestActivity.setArguments(data);
        return bindNewBankCardTestActivity;
    }

    /**
     * Inflated once and reused; the timer and watcher are set up only on first inflation.
     */
    private View mView;
    private EditText mEditTextPhone, mEditTextValidate;
    private Button mButtonGetValidate;
    private TextView mTextViewNext;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_bind_new_bank_card_step_2, container, false);
            initView();
            setView();
            initApis();
        } else {
            removeParent(mView);
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the get-code button on return, which is a no-op while a countdown runs.
        setBtnStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so the task stops posting countdown updates once the fragment is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void initView() {
        mEditTextPhone = (EditText) mView.findViewById(R.id.editTextPhone);
        mEditTextValidate = (EditText) mView.findViewById(R.id.editTextValidate);
        mButtonGetValidate = (Button) mView.findViewById(R.id.btnGetValidate);
        mTextViewNext = (TextView) mView.findViewById(R.id.textViewNext);
        // Requires arguments from newInstence; without them getArguments() returns null here.
        mStrName = getArguments().getString(KEY_AC_NAME);
        mStrNum = getArguments().getString(KEY_AC_NUM);
    }

    private void setView() {
        mButtonGetValidate.setOnClickListener(this);
        mTextViewNext.setOnClickListener(this);

        // Daemon timer created once per inflated view; the countdown task is scheduled later, on
        // the first resend.
        mTimer = new Timer(true);
        mEditTextPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Each phone edit re-checks the number so the button follows validity.
                setBtnStatus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    private void setBtnStatus() {
        // While counting down the button stays disabled regardless of the phone text.
        if (isStart) {
            return;
        }
        if (isMobileNO(mEditTextPhone.getText().toString())) {
            mButtonGetValidate.setEnabled(true);
            mButtonGetValidate.setTextColor(Color.parseColor("#ffffff"));
            mButtonGetValidate.setBackgroundResource(R.drawable.gugu_button_corner);
        } else {
            mButtonGetValidate.setEnabled(false);
            mButtonGetValidate.setTextColor(Color.parseColor("#999999"));
            mButtonGetValidate.setBackgroundResource(R.drawable.bg_eeeeee_corner_5);
        }
    }

    private void initApis() {

    }

    private void bindBank() {
        // Both phone and code are required; otherwise only the warning is traced and nothing is
        // sent.
        if (TPUtil.isStrEmpty(mEditTextPhone.getText().toString()) || TPUtil.isStrEmpty(mEditTextValidate.getText().toString())) {
            CreateUtils.trace(this, "bindBank()", getString(R.string.activity_bind_new_bank_card_step_1_warning));
        } else {
            CreateUtils.trace(this, "bindBank==" + mStrNum + "  " + mStrName);
            myGemsRequest = Request.build("?m=Api&c=UserRes&a=bind_bank")
                    .setMethod(1)
                    .addBodyParams("ac_name", mStrName)
                    .addBodyParams("ac_num", mStrNum.replaceAll(" ",""))
                    .addBodyParams("phone_num", mEditTextPhone.getText().toString())
                    .addBodyParams("check_code", mEditTextValidate.getText().toString())
                    .setRequestCallback(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            //绑定换卡操作结束
                            if (result.isSuccess()) {//success
                                CreateUtils.trace(BindNewBankCardStep2Fragment.this, "bindBank(ok)");
                                // A successful bind closes the host activity, ending the flow.
                                getActivity().finish();
                            } else {
                                CreateUtils.trace(BindNewBankCardStep2Fragment.this, "bindBank()", result.getMessage().getMessage());
                            }

                        }

                        @Override
                        protected void onFail(Exception e, String errorMsg) {

                        }
                    });
            myGemsRequest.sendRequest();
        }
    }

    private void bindBankVerify() {
        // Sends number and phone as URL parameters; a rejected result or a network failure both
        // call setBtnDisEnabled, which ends the countdown.
        myGemsRequest = Request.build("?m=Api&c=UserRes&a=bind_bank_verify")
                .setMethod(1)
                .addUrlParams("ac_num", mStrNum.replaceAll(" ",""))
                .addUrlParams("phone_num", mEditTextPhone.getText().toString())
                .setRequestCallback(new RequestCallback(getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (result.isSuccess()) {//success
                        } else {
                            CreateUtils.trace(BindNewBankCardStep2Fragment.this, "bindBankVerify()", result.getMessage().getMessage());
                            setBtnDisEnabled();
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String errorMsg) {
                        setBtnDisEnabled();
                    }
                });
        myGemsRequest.sendRequest();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGetValidate://验证码
                resend();
                break;
            case R.id.textViewNext://绑定银行卡
                bindBank();
                break;
        }
    }

    /**
     * Countdown seconds left; resend resets it to 120.
     */
    private int mTimes = 120;
    /**
     * True while a countdown is running; the timer task keeps ticking but only acts while this is
     * set.
     */
    private boolean isStart;
    private Timer mTimer;
    /**
     * java.util.Timer throws IllegalStateException if the same TimerTask is scheduled twice, so
     * this guards the single schedule call.
     */
    private boolean isTaskScheduled;

    public void resend() {
        try {
            // Taps during a countdown are ignored. isStart is set before changeColor so the button
            // is drawn in its disabled state.
            if (!isStart) {
                mTimes = 120;
                isStart = true;
                changeColor(mButtonGetValidate);
                // 倒计时任务只能调度一次，之后靠 isStart 控制
                if (!isTaskScheduled) {
                    mTimer.schedule(task, 100, 1000);
                    isTaskScheduled = true;
                }
                bindBankVerify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the timer thread every second. View changes are posted to the button so they run on
     * the UI thread. From 120 the first tick shows 119; values below 10 are zero-padded, so 9
     * shows as 09. The tick after 0 ends the countdown.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            mButtonGetValidate.post(new Runnable() {
                @Override
                public void run() {
                    if (isStart) {
                        if (mTimes == 0) {
                            isStart = false;
                            changeColor(mButtonGetValidate);
                        } else {
                            mTimes--;
                            if (mTimes < 10) {
                                mButtonGetValidate.setText(String.format(getString(R.string.activity_bind_new_bank_card_step_2_item3_btn_text), "0" + mTimes));
                            } else {
                                mButtonGetValidate.setText(String.format(getString(R.string.activity_bind_new_bank_card_step_2_item3_btn_text), "" + mTimes));
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Accepts exactly 11 digits beginning with 1; 10 or 12 digits, or a leading 2, fail.
     */
    public boolean isMobileNO(String str) {
        if (TPUtil.isStrEmpty(str))
            return false;
        Pattern pattern = Pattern.compile("^(1)\\d{10}$");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * Reads isStart: while counting down the button is grey and disabled; afterwards it is enabled
     * with the re-send label. It needs the fragment attached, since it calls getActivity().
     */
    private void changeColor(Button button) {
        if (isStart) {
            button.setEnabled(false);
            button.setTextColor(Color.parseColor("#999999"));
            button.setBackgroundResource(R.drawable.bg_eeeeee_corner_5);
        } else {
            button.setEnabled(true);
            button.setTextColor(getActivity().getResources().getColor(R.color.white));
            button.setBackgroundResource(R.drawable.gugu_button_corner);
            button.setText(R.string.re_send);
        }
    }

    /**
     * Stops the countdown and leaves the button disabled with its original label until a phone
     * edit or onResume calls setBtnStatus.
     */
    private void setBtnDisEnabled() {
        isStart = false;
        mButtonGetValidate.setEnabled(false);
        mButtonGetValidate.setTextColor(Color.parseColor("#999999"));
        mButtonGetValidate.setBackgroundResource(R.drawable.bg_eeeeee_corner_5);
        mButtonGetValidate.setText(getString(R.string.get_validate_code));
    }

    /**
     * Shared by bindBank and bindBankVerify; holds whichever request was sent last.
     */
    private Request myGemsRequest;
    /**
     * Filled from the arguments in initView; mStrNum has its spaces stripped at send time.
     */
    private String mStrName, mStrNum;
}
