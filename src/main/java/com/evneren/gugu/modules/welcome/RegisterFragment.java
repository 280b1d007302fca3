/*
 * Shows the phone-number step of registration and sends the user onward through the hosting
 * WelcomeActivity. A number typed into etPhone is trimmed, stored in mCurrentNumber and checked
 * with LoginApi.checkPhone. A registered number is handed to the activity and LoginFragment
 * replaces this one, while a new number leads to an SMS code request and then SetPasswordFragment.
 * The selected state of the protocol image is the consent flag: phone registration and the QQ,
 * WeChat and Weibo buttons all pass through hasAcceptProtocol first, and the inline text spans
 * either toggle that flag or open the terms pages.
 */
package com.evneren.gugu.modules.welcome;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.ApiAction;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.model.CheckPhone;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.web_h5.WebViewActivity;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.evneren.lib.app.widget.titlebar.TextAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;

/**
 * Every button registers this fragment as its listener and is handled by the single onClick
 * switch, so a new clickable view needs both a setOnClickListener(this) call and a case there.
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    private EditText etPhone;
    private TextView tvProtocol;
    private ImageView ivDeletePhone, ivBtnProtocol;
    /**
     * Trimmed number captured in checkPhone; the asynchronous callbacks read this field rather
     * than the edit text, so the number forwarded to the activity is the one that was checked,
     * even if the user edits the field while a request runs.
     */
    private String mCurrentNumber;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etPhone = (EditText) view.findViewById(R.id.et_phone);
        ivDeletePhone = (ImageView) view.findViewById(R.id.iv_delete_phone);
        ivBtnProtocol = (ImageView) view.findViewById(R.id.iv_accept_protocol);
        ivBtnProtocol.setOnClickListener(this);
        // Consent starts ticked when Config.isAutoAcceptProtocol() returns true; the image's
        // selected state is the only record of consent and is read later by hasAcceptProtocol.
        ivBtnProtocol.setSelected(Config.isAutoAcceptProtocol());

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.v_title_bar);
        final TextAction action = new TextAction.Builder("action_text", view.getContext())
                .setText(R.string.btngogo)
                .setTextColor(Color.WHITE)
                .setTextSize(DisplayUtils.sp2px(15f))
                .setOnActionListener(v -> {
                    // The title-bar action writes false to the KeyRegistered setting and backs out
                    // through the activity; nothing happens when the host is not a
                    // WelcomeActivity.
                    if(getWelcomeActivity() != null) {
                        AnalyticsUtil.trackEvent("wdl10");
                        SettingsManagement.global().put("KeyRegistered", false);
                        getWelcomeActivity().onBackPressed();
                    }
                }).build();
        titleBar.addRightAction(action);

        tvProtocol = (TextView) view.findViewById(R.id.tv_protocol);
        // A transparent highlight stops the TextView from tinting a span while it is pressed.
        tvProtocol.setHighlightColor(ResourcesUtils.getColor(R.color.transparent));
        // Opens the user agreement in a web view; updateDrawState paints the span in the accent
        // colour with no underline.
        ClickableSpan agreeUserProtocol = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.open(getActivity(), "触漫用户协议", ApiAction.PROTOCOL);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan agreePrivacyProtocol = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.open(getActivity(), "隐私政策", ApiAction.SECRET);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
                ds.setUnderlineText(false);
            }
        };
        // Tapping the lead-in sentence toggles the consent image, the same as tapping the image
        // itself, and keeps the default link colour without an underline.
        ClickableSpan accessUserProtocol = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ivBtnProtocol.setSelected(!ivBtnProtocol.isSelected());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        SpannableString spannableString = new SpannableString("注册/登录即代表你同意触漫用户协议及隐私政策");
        // Ranges are character offsets into the 22-character sentence: 0 to 11 is the lead-in, 11
        // to 17 the six-character agreement title, and 18 to the end the four-character privacy
        // title, so offset 17, the joining character, is left unspanned.
        spannableString.setSpan(accessUserProtocol, 0, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(agreeUserProtocol, 11, 17, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(agreePrivacyProtocol, 18, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvProtocol.setText(spannableString);
        // LinkMovementMethod sends taps to the ClickableSpan onClick methods; without it the spans
        // would only be drawn.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        view.findViewById(R.id.qq).setOnClickListener(this);
        view.findViewById(R.id.wechat).setOnClickListener(this);
        view.findViewById(R.id.weibo).setOnClickListener(this);
        view.findViewById(R.id.tv_register).setOnClickListener(this);
        view.findViewById(R.id.tv_go_to_login).setOnClickListener(this);
        ivDeletePhone.setOnClickListener(this);
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows for any non-empty text, even spaces alone, and becomes
                // INVISIBLE rather than GONE so the layout keeps its place.
                if (!etPhone.getText().toString().equals("")) {
                    ivDeletePhone.setVisibility(View.VISIBLE);
                } else {
                    ivDeletePhone.setVisibility(View.INVISIBLE);
                }
            }
        };
        etPhone.addTextChangedListener(watcher);
    }

    @Override
    public void onDestroyView() {
        // The spans are anonymous inner classes that hold this fragment, so clearing the text
        // before teardown releases them together with the view.
        tvProtocol.setText("");
        super.onDestroyView();
    }

    /**
     * Returns the host cast to WelcomeActivity, or null when the fragment is detached or hosted
     * elsewhere; callers check for null and call it again rather than caching the result.
     */
    private WelcomeActivity getWelcomeActivity() {
        if (getActivity() != null && getActivity() instanceof  WelcomeActivity) {
            return (WelcomeActivity) getActivity();
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtil.trackEvent("wdl9");
    }

    @Override
    public void onClick(View v) {
        // Clicks that TPUtil.isFastClick() reports are dropped before any case runs.
        if (TPUtil.isFastClick()) {
            return;
        }
        switch (v.getId()){
            case R.id.iv_delete_phone:
                etPhone.setText("");
                break;
            case R.id.tv_register:
                AnalyticsUtil.trackEvent("wdl11");
                checkPhone();
                break;
            case R.id.tv_go_to_login:
                AnalyticsUtil.trackEvent("wdl13");
                if (getWelcomeActivity() != null) {
                    getWelcomeActivity().replaceFragment(LoginFragment.class, false);
                }
                break;
            case R.id.qq:
                // Because && short-circuits, no consent tip appears when the host is not a
                // WelcomeActivity; otherwise an unticked box shows the tip and blocks the social
                // login.
                if (getWelcomeActivity() != null && hasAcceptProtocol()) {
                    getWelcomeActivity().loginQQ("wdl14");
                }
                break;
            case R.id.wechat:
                if (getWelcomeActivity() != null && hasAcceptProtocol()) {
                    getWelcomeActivity().loginWechat("wdl14");
                }
                break;
            case R.id.weibo:
                if (getWelcomeActivity() != null && hasAcceptProtocol()) {
                    getWelcomeActivity().loginWeibo("wdl14");
                }
                break;
            case R.id.tv_protocol:
                AnalyticsUtil.trackEvent("wdl15");
                WebViewActivity.open(getActivity(), ResourcesUtils.getString(R.string.aa_check), ApiAction.PROTOCOL);
                break;
            case R.id.iv_accept_protocol:
                ivBtnProtocol.setSelected(!ivBtnProtocol.isSelected());
                break;
        }
    }


    /**
     * 检测手机号是否已经被注册
     * 已经被注册直接跳登录页面
     */

    private void checkPhone() {
        closeKeyboard(etPhone);
        String strNubmer = etPhone.getText().toString().trim();
        // An empty or whitespace-only number shows the hint toast and stops before any request or
        // consent check.
        if (TextUtils.isEmpty(strNubmer)) {
            ToastUtils.show(R.string.hinttelphone);
            return;
        }
        mCurrentNumber = strNubmer;
        // Without consent the method ends after the toast from hasAcceptProtocol, with
        // mCurrentNumber already updated.
        if (hasAcceptProtocol()) {
            LoginApi.checkPhone(mCurrentNumber, new SingleTypeCallback<CheckPhone>(getActivity()) {
                @Override
                protected void onStart() {
                    showLoadingDialog();
                }

                @Override
                public void onSuccess(CheckPhone data) {
                    dismissLoadingDialog();
                    if (data.getCheckFlag()) {//已经注册
                        ToastUtils.show(R.string.the_mobile_have_been_register);
                        if (getWelcomeActivity() != null) {
                            // The number is stored on the activity before the fragment swap, so
                            // the next screen can read it back from there.
                            getWelcomeActivity().setPhone(mCurrentNumber);
                            getWelcomeActivity().replaceFragment(LoginFragment.class, false);
                        }
                    } else {//没有注册
                        // goGetCode shows its own loading dialog, since this one was dismissed
                        // just above.
                        goGetCode();
                    }
                }

                @Override
                public void onFail(String reason) {
                    // A failed check only logs and closes the dialog; the user stays here with the
                    // typed number intact.
                    LogUtils.e("checkPhone() request onFailure " + reason);
                    dismissLoadingDialog();
                }
            });
        }

    }

    /**
     * 获取验证码
     */
    public void goGetCode() {
        // Public, but it reads mCurrentNumber, so it relies on checkPhone having stored a number
        // first.
        closeKeyboard(etPhone);
        LoginApi.getVerified(mCurrentNumber, new StatusCallback(getActivity()) {
            @Override
            public void onStart() {
                showLoadingDialog(getResources().getString(R.string.processing), false);
            }

            @Override
            public void onSuccess() {
                LogUtils.d("getVerified() request onSuccess");
                dismissLoadingDialog();
                if (getWelcomeActivity() != null) {
                    // setPhone must come before the swap because SetPasswordFragment reads the
                    // number with getPhone in onActivityCreated.
                    getWelcomeActivity().setPhone(mCurrentNumber);
                    getWelcomeActivity().replaceFragment(SetPasswordFragment.class, false);
                }
            }

            @Override
            public void onFail(String reason) {
                LogUtils.e("getVerified() request onFailure " + reason);
                dismissLoadingDialog();
            }
        });

    }

    /**
     * Shows the consent tip as a side effect whenever the image is unselected, then returns the
     * selected state, so callers need no toast of their own.
     */
    private boolean hasAcceptProtocol() {
        if (!ivBtnProtocol.isSelected()) {
            ToastUtils.show(R.string.login_protocol_tip);
        }
        return ivBtnProtocol.isSelected();
    }

    @Nullable
    @Override
    public String getPageName() {
        return "zcym";
    }
}
