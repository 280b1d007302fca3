/*
 * Second step of phone verification. It shows a verification-code field, plus a new-password field
 * when the flag argument is false, and passes the entered values to PhoneValidActivity.publish.
 * The phone number and the flag come in as fragment arguments; if the arguments are missing, the
 * fragment just goes back. A 60-second countdown starts as soon as the view is ready, because the
 * previous step already requested a code. It runs again after each successful resend and keeps the
 * resend button disabled until it ends. Password visibility is toggled with a Boolean kept in the
 * eye icon's tag.
 */
package com.evneren.gugu.modules.user.valid;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BindPhonePasswordFragment extends BaseFragment {

    private static final String ARG_PHONE = "arg_phone";
    private static final String ARG_IS_BINDP = "arg_is_bindp";
    /**
     * Countdown length in seconds. It is also the number of ticks taken from the interval in
     * startCountdown.
     */
    private static final int CODE_REQUEST_TIME = 60;//60s重发验证码的周期

    private EditText mValidCodeEditText;
    private TextView mGetValidCodeBtn;
    private ViewGroup mLayoutPassword;
    private EditText mPasswordEditText;
    private ImageView mPasswordVisibleIndicator;
    private TextView mTvTitle;
    private View mTvTips;

    /**
     * The phone number must be non-null. isBindP hides the password step when true.
     */
    public static BindPhonePasswordFragment newInstance(@NonNull String phone, boolean isBindP) {
        BindPhonePasswordFragment fragment = new BindPhonePasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PHONE, phone);
        bundle.putBoolean(ARG_IS_BINDP, isBindP);
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bind_phone_pwd, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Bundle arguments = getArguments();
        // Without arguments there is no phone number to verify, so the screen is left through back
        // instead of being built.
        if (arguments == null) {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
            return;
        }
        // Falls back to an empty string if the key is absent.
        final String phone = arguments.getString(ARG_PHONE, "");
        final boolean isBindPhone = arguments.getBoolean(ARG_IS_BINDP);
        mTvTitle = view.findViewById(R.id.tv_title);
        mValidCodeEditText = view.findViewById(R.id.editTextValidate);
        mGetValidCodeBtn = view.findViewById(R.id.get_valid_btn);
        mGetValidCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getValidCode(phone);
            }
        });

        mLayoutPassword = view.findViewById(R.id.layout_password);
        mPasswordEditText = view.findViewById(R.id.password);
        mPasswordVisibleIndicator = view.findViewById(R.id.show_pwd);
        // The tag holds whether the password is currently shown. It starts as false and is flipped
        // on every click.
        mPasswordVisibleIndicator.setTag(false);
        mPasswordVisibleIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast depends on the tag always being the Boolean set above.
                boolean isPwdShow = (boolean) view.getTag();
                setPasswordVisible(!isPwdShow);
                view.setTag(!isPwdShow);
            }
        });
        mTvTips = view.findViewById(R.id.tv_tips);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        view.findViewById(R.id.complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = mValidCodeEditText.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    // An empty code stops the submit. The prompt text goes to CreateUtils.trace
                    // here, not to a toast as in the password checks below.
                    CreateUtils.trace(this, "btn_Finish()", getString(R.string.input_validate_code));
                    return;
                }
                // Stays empty when the flag is true, and that empty string is what publish
                // receives.
                String password = "";
                if (!isBindPhone) {
                    password = mPasswordEditText.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.show(getString(R.string.input_new_password));
                        return;
                    }
                    // The password format rules live in StringUtil.isPassword.
                    if (!StringUtil.isPassword(password)) {
                        ToastUtils.show(getString(R.string.password_error));
                        return;
                    }
                }

                // The cast relies on PhoneValidActivity being the host. That activity adds this
                // fragment in showNextPage.
                if (getActivity() != null) {
                    ((PhoneValidActivity) getActivity()).publish(phone, code, password);
                }
            }
        });
        // Posting delays the first countdown until the view has been attached and laid out.
        view.post(new Runnable() {
            @Override
            public void run() {
                startCountdown();
            }
        });
        // A true flag shows the verify-only title and hides the password block and tips. A false
        // flag shows all of them.
        if (isBindPhone) {
            mTvTitle.setText(R.string.fragment_title_bind_phone_verify);
            mLayoutPassword.setVisibility(View.GONE);
            mTvTips.setVisibility(View.GONE);
        } else {
            mTvTitle.setText(R.string.fragment_title_bind_phone_pwd);
            mLayoutPassword.setVisibility(View.VISIBLE);
            mTvTips.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取验证码
     *
     * @param phone 手机号
     */
    private void getValidCode(@NonNull String phone) {
        // A successful resend restarts the countdown. A failure is logged and toasted, and the
        // button is left as it was, so the user can try again.
        RepositoryProvider.providerUser().sendVerifiedCode(phone).compose(bindLoadingAndLife("", false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object voidApiResult) {
                        LogUtils.d("getVerified() request onSuccess");
                        startCountdown();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * 设置密码可见可见
     */
    private void setPasswordVisible(boolean visible) {
        if (visible) {
            // HideReturnsTransformationMethod shows the text in plain form.
            // PasswordTransformationMethod masks it.
            mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mPasswordVisibleIndicator.setImageResource(R.drawable.yanjing_pre);
        } else {
            mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mPasswordVisibleIndicator.setImageResource(R.drawable.yanjing_nor);
        }
        // Puts the cursor back at the end of the text after the transformation changes.
        mPasswordEditText.setSelection(mPasswordEditText.getText().length());
    }

    /**
     * 启动验证倒计时
     */
    private void startCountdown() {
        // interval emits 0, 1, 2… once a second starting immediately, and take stops it after 60
        // values. Trace: tick 0 shows 59, tick 58 shows 1, and tick 59 gives 0, which resets the
        // button. Only a reset enables the button, so a second countdown cannot start while one is
        // running. bindToLifecycle ends the ticks together with the fragment.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(CODE_REQUEST_TIME)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Long>bindToLifecycle())
                .subscribe(new Consumer<Long>() {
                               @Override
                               public void accept(Long aLong) {
                                   if (CODE_REQUEST_TIME - aLong - 1 > 0) {
                                       downCount((int) (CODE_REQUEST_TIME - aLong - 1));
                                   } else {
                                       resetDownCount();
                                   }
                               }
                           }
                );
    }

    /**
     * 验证码倒计时中
     */
    private void downCount(int time) {
        mGetValidCodeBtn.setEnabled(false);
        mGetValidCodeBtn.setTextColor(ResourcesUtils.getColor(R.color.color_fc6970));
        // %02d pads to two digits, so 5 shows as "05秒". Passing the locale fixes how the digits
        // are formatted.
        mGetValidCodeBtn.setText(String.format(Locale.CHINA, "%02d秒", time));
    }

    /**
     * 重置倒计时
     */
    private void resetDownCount() {
        // Re-enables the button with the retry text once the countdown reaches zero.
        mGetValidCodeBtn.setTextColor(ResourcesUtils.getColor(R.color.text_color_nor_666666_pre_fc6970));
        mGetValidCodeBtn.setText(R.string.get_validate_code_retry);
        mGetValidCodeBtn.setEnabled(true);
    }
}
