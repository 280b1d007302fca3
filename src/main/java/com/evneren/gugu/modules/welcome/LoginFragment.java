/*
 * Runs the login screen: phone-and-password login, WeChat, QQ and Weibo buttons, a register action
 * in the title bar, a forgot-password link and a protocol-acceptance toggle. The fragment only
 * validates input and routes. Every login and fragment switch is delegated to the host
 * WelcomeActivity and is skipped when the host is missing. The toggle's selected state is the
 * acceptance flag; the public hasAcceptProtocol reads it and shows a toast when it is off. On a
 * fresh view the phone field is prefilled from the activity and gets focus with the keyboard
 * shown.
 */
package com.evneren.gugu.modules.welcome;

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
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.web_h5.WebViewActivity;
import com.evneren.lib.app.widget.titlebar.TextAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.ToastUtils;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private EditText etPhone;
    private EditText etPwd;
    /**
     * Its selected state mirrors whether the password field has focus; see the focus listener
     * further down.
     */
    private ImageView ivChuman;
    private ImageView ivDeletePwd;
    private ImageView ivDeletePhone;
    /**
     * Its selected state is the acceptance flag. The icon, the lead-in span of the protocol text
     * and hasAcceptProtocol all go through this view.
     */
    private ImageView ivBtnProtocol;
    private TextView tvProtocol;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ivChuman = ((ImageView) view.findViewById(R.id.iv_chuman));
        etPhone = ((EditText) view.findViewById(R.id.et_phone));
        ivDeletePhone = ((ImageView) view.findViewById(R.id.iv_delete_phone));
        etPwd = ((EditText) view.findViewById(R.id.et_pwd));
        ivDeletePwd = ((ImageView) view.findViewById(R.id.iv_delete_pwd));
        ivBtnProtocol = view.findViewById(R.id.iv_accept_protocol);
        ivBtnProtocol.setOnClickListener(this);
        // Starts pre-ticked or unticked according to Config.isAutoAcceptProtocol.
        ivBtnProtocol.setSelected(Config.isAutoAcceptProtocol());

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.v_title_bar);
        //设置后退事件
        TitleBar.Action actionBack = titleBar.findAction("action_back");
        if(actionBack != null){
            // Both fields have their keyboards closed before back is handed to the activity.
            actionBack.setOnActionListener(view1 -> {
                closeKeyboard(etPwd);
                closeKeyboard(etPhone);
                if(getActivity() != null){
                    getActivity().onBackPressed();
                }
            });
        }
        // Title-bar register button with white text (0xffffffff). Its 15sp size is converted to
        // pixels because setTextSize here takes a pixel value.
        TextAction textAction = new TextAction.Builder("action_text", view.getContext())
                .setText(R.string.register)
                .setTextColor(0xffffffff)
                .setTextSize(DisplayUtils.sp2px(15.0F))
                .setOnActionListener(view1 -> {
                    AnalyticsUtil.trackEvent("wdl8");
                    closeKeyboard(etPwd);
                    closeKeyboard(etPhone);
                    // Writes false under "KeyRegistered" in global settings before switching to
                    // RegisterFragment.
                    SettingsManagement.global().put("KeyRegistered", false);
                    if(getWelcomeActivity() != null){
                        getWelcomeActivity().replaceFragment(RegisterFragment.class, false);
                    }
                }).build();
        titleBar.addRightAction(textAction);


        view.findViewById(R.id.qq).setOnClickListener(this);
        view.findViewById(R.id.wechat).setOnClickListener(this);
        view.findViewById(R.id.weibo).setOnClickListener(this);
        view.findViewById(R.id.tv_login).setOnClickListener(this);
        view.findViewById(R.id.tv_forget_pwd).setOnClickListener(this);

        ivDeletePhone.setOnClickListener(this);
        ivDeletePwd.setOnClickListener(this);

        tvProtocol = (TextView) view.findViewById(R.id.tv_protocol);

        // Opens the user agreement page. Like the policy span below it draws in color_fc6970
        // without an underline.
        ClickableSpan spanBriefing = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebViewActivity.open(getActivity(), "触漫用户协议", ApiAction.PROTOCOL);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan spanHiddenPolicy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebViewActivity.open(getActivity(), "隐私政策", ApiAction.SECRET);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(getContext(), R.color.color_fc6970));
                ds.setUnderlineText(false);
            }
        };

        // Tapping the lead-in words toggles acceptance exactly as tapping the icon does. It keeps
        // the default span color and drops only the underline.
        ClickableSpan spanAccept = new ClickableSpan() {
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

        SpannableString str = new SpannableString("注册/登录即代表你同意触漫用户协议及隐私政策");
        // Span bounds come from the lengths of the literal prefixes, each one UTF-16 unit per
        // character here. The lead-in gives [0,11), the agreement [11,17) and the policy [18,22);
        // the single joining character at 17 has no span. Editing the sentence means editing these
        // prefixes to match.
        str.setSpan(spanAccept, 0, "注册/登录即代表你同意".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(spanBriefing,"注册/登录即代表你同意".length(), "注册/登录即代表你同意触漫用户协议".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(spanHiddenPolicy, "注册/登录即代表你同意触漫用户协议及".length(), str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tvProtocol.setText(str);
        // A transparent highlight stops a tapped span from keeping a colored background.
        // LinkMovementMethod is what passes taps on to the spans at all.
        tvProtocol.setHighlightColor(ResourcesUtils.getColor(R.color.transparent));
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());

        // Only the password field's focus drives ivChuman; the phone field does not.
        etPwd.setOnFocusChangeListener((v, hasFocus) -> ivChuman.setSelected(hasFocus));

        TextWatcher watcherPhone = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!etPhone.getText().toString().equals("")) {
                    ivDeletePhone.setVisibility(View.VISIBLE);
                } else {
                    ivDeletePhone.setVisibility(View.INVISIBLE);
                }
            }
        };
        etPhone.addTextChangedListener(watcherPhone);

        TextWatcher watcherPwd = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!etPwd.getText().toString().equals("")) {
                    ivDeletePwd.setVisibility(View.VISIBLE);
                } else {
                    ivDeletePwd.setVisibility(View.INVISIBLE);
                }
            }
        };
        etPwd.addTextChangedListener(watcherPwd);

        // The phone field's focus is cleared and made focusable in touch mode before requesting it
        // again, then the keyboard is shown for it.
        etPhone.clearFocus();
        etPhone.setFocusable(true);
        etPhone.setFocusableInTouchMode(true);
        etPhone.requestFocus();
        toggleKeyboard(etPhone, true);//显示键盘
    }

    @Override
    public void onDestroyView() {
        // The spans are anonymous inner classes referencing this fragment. Replacing the text
        // removes them from the TextView before the view is torn down.
        tvProtocol.setText("");
        super.onDestroyView();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A null bundle means no saved view state, so the phone comes from the activity. The
        // cursor moves to the end; an 11-character number puts it at index 11.
        if(savedInstanceState == null){
            if(etPhone != null && getWelcomeActivity() != null) {
                etPhone.setText(getWelcomeActivity().getPhone());
                etPhone.setSelection(etPhone.length());
            }
        }
    }

    @Nullable
    private WelcomeActivity getWelcomeActivity(){
        if(getActivity() != null && getActivity() instanceof WelcomeActivity){
            return (WelcomeActivity)getActivity();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // The fast-click guard covers every button here, the clear icons and protocol toggle
        // included.
        if (TPUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_delete_phone:
                etPhone.setText("");
                break;
            case R.id.iv_delete_pwd:
                etPwd.setText("");
                break;
            case R.id.tv_login://登录
                closeKeyboard(etPwd);
                closeKeyboard(etPhone);
                loginAction();
                break;
            case R.id.wechat:
                if (getWelcomeActivity() != null) {
                    // All three third-party buttons pass the same event id and leave the protocol
                    // check to the activity.
                    getWelcomeActivity().loginWechat("wdl6");
                }
                break;
            case R.id.qq:
                if(getWelcomeActivity() != null){
                    getWelcomeActivity().loginQQ("wdl6");
                }
                break;
            case R.id.weibo:
                if(getWelcomeActivity() != null){
                    getWelcomeActivity().loginWeibo("wdl6");
                }
                break;
            case R.id.tv_forget_pwd:
                closeKeyboard(etPwd);
                closeKeyboard(etPhone);
                AnalyticsUtil.trackEvent("wdl3");
                if (getWelcomeActivity() != null) {
                    getWelcomeActivity().replaceFragment(ForgetPasswordFragment.class, true);
                }
                break;
            case R.id.tv_protocol:
                AnalyticsUtil.trackEvent("wdl7");
                WebViewActivity.open(getActivity(), ResourcesUtils.getString(com.evneren.gugu.R.string.aa_check), ApiAction.PROTOCOL);
                break;
            case R.id.iv_accept_protocol:
                ivBtnProtocol.setSelected(!ivBtnProtocol.isSelected());
                break;
        }
    }

    private void loginAction() {
        String phone = etPhone.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        // The phone is checked before the password, so a single tap shows at most one hint toast.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(R.string.hinttelphone);
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.show(R.string.hintpwd);
            return;
        }
        if(getWelcomeActivity() != null) {
            // Password login is delegated with the trimmed values and does not check protocol
            // acceptance here.
            getWelcomeActivity().loginPhone(phone, pwd, false);
        }
    }

    public boolean hasAcceptProtocol(boolean isThirdParty){
        // A toast is shown only when acceptance is off, with separate wording for third-party
        // logins. The return value is always the current selected state.
        if(!ivBtnProtocol.isSelected()){
            if(isThirdParty){
                ToastUtils.show(R.string.login_protocol_tip_third_party);
            }else{
                ToastUtils.show(R.string.login_protocol_tip);
            }
        }
        return ivBtnProtocol.isSelected();
    }

    @Nullable
    @Override
    public String getPageName() {
        return "dlym";
    }
}
