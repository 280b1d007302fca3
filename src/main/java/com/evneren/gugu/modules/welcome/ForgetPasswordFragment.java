/*
 * Drives the first step of password recovery: the user types a phone number and the fragment asks
 * LoginApi.checkPhone whether it is registered. A registered number leads to LoginApi.getVerified,
 * which requests a verification code. On success the phone is stored on WelcomeActivity and the
 * screen moves to ValidateCodeFragment. An unregistered number opens a custom dialog with this
 * fragment as its ICustomDialog listener, so the positive button switches to registration. The
 * clear icon next to the field appears only while the field has text.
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

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.StatusCallback;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.model.CheckPhone;
import com.evneren.gugu.common.utils.DialogUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.welcome.api.LoginApi;
import com.evneren.lib.app.widget.titlebar.TitleBar;

public class ForgetPasswordFragment extends BaseFragment implements View.OnClickListener, ICustomDialog {

    /**
     * Clear-text button for the phone field; its visibility is driven by the watcher below.
     */
    private ImageView ivDeletePhone;
    private EditText etPhone;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_password, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The "get code" button goes through onClick, which calls clickEditText.
        view.findViewById(R.id.tv_get_validate).setOnClickListener(this);
        etPhone = ((EditText) view.findViewById(R.id.et_phone));
        ivDeletePhone = ((ImageView) view.findViewById(R.id.iv_delete_phone));
        ivDeletePhone.setOnClickListener(this);

        TitleBar titleBar = (TitleBar) view.findViewById(R.id.v_title_bar);
        TitleBar.Action actionBack = titleBar.findAction("action_back");
        // The layout may lack a back action, hence the null check. Back is passed to the host
        // activity, and getActivity() is null once the fragment is detached.
        if(actionBack != null){
            actionBack.setOnActionListener(view1 -> {
                if(getActivity() != null){
                    getActivity().onBackPressed();
                }
            });
        }
        TextWatcher watcher = new TextWatcher() {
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
                    // INVISIBLE keeps the icon's layout space, unlike GONE, so the field does not
                    // shift as text appears or disappears.
                    ivDeletePhone.setVisibility(View.INVISIBLE);
                }
            }
        };
        etPhone.addTextChangedListener(watcher);

    }

    @Nullable
    private WelcomeActivity getWelcomeActivity(){
        // Returns null when detached or hosted by another activity, so every caller checks before
        // each use.
        if(getActivity() != null && getActivity() instanceof WelcomeActivity){
            return (WelcomeActivity)getActivity();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete_phone:
                etPhone.setText("");
                break;
            case R.id.tv_get_validate:
                clickEditText();
                break;
        }
    }


    private void clickEditText() {

        // When TPUtil.isFastClick reports true the tap is dropped, so no second check request
        // starts.
        if (TPUtil.isFastClick()) {
            return;
        }

        closeKeyboard(etPhone);
        // The text is trimmed, so a field holding only spaces counts as empty and no request is
        // sent.
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            // An empty number stops here after passing the phone hint text to CreateUtils.trace.
            CreateUtils.trace(this, "goGetCode()", getString(R.string.hinttelphone));
            return;
        }

        LoginApi.checkPhone(phone, new SingleTypeCallback<CheckPhone>(getActivity()) {
            @Override
            protected void onStart() {
                showLoadingDialog(getResources().getString(com.evneren.gugu.R.string.processing), false, false);
            }

            @Override
            public void onSuccess(CheckPhone object) {
                dismissLoadingDialog();
                // A null result only closes the loading dialog, and the screen stays as it was.
                if (object != null) {
                    // true means the number is registered, so a code is requested. false offers
                    // registration through the dialog, whose buttons call back onPositiveButton or
                    // onNegativeButton.
                    if (object.getCheckFlag()) {
                        goToCheckCode();
                    } else {
                        DialogUtil.createCustomDialog(getActivity(), com.evneren.gugu.R.string.gugu_the_mobile_have_unregister,
                                com.evneren.gugu.R.string.gugu_go_register, 2, ForgetPasswordFragment.this);
                    }
                }
            }

            @Override
            public void onFail(String message) {
                dismissLoadingDialog();
                CreateUtils.trace(this, message);
            }
        });

    }

    private void goToCheckCode() {
        // Reads and trims the field again at call time rather than taking the value checked in
        // clickEditText.
        LoginApi.getVerified(etPhone.getText().toString().trim(), new StatusCallback(getActivity()) {
            @Override
            protected void onStart() {
                showLoadingDialog(getResources().getString(com.evneren.gugu.R.string.processing), false, false);
            }

            @Override
            public void onSuccess() {
                dismissLoadingDialog();
                // The analytics event is recorded only after the code request succeeds.
                AnalyticsUtil.trackEvent("wdl4");
                if (getWelcomeActivity() != null) {
                    // The phone is stored before the fragment switch so later screens can read it
                    // through getPhone, as LoginFragment does when its view is first restored.
                    getWelcomeActivity().setPhone(etPhone.getText().toString().trim());
                    getWelcomeActivity().replaceFragment(ValidateCodeFragment.class, true);
                }
            }

            @Override
            public void onFail(String message) {
                CreateUtils.trace(this, "getVerified() request onFailure " + message);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onPositiveButton() {
        if (getWelcomeActivity() != null) {
            // Clears the activity's back stack before showing RegisterFragment, rather than
            // stacking registration on top of recovery.
            getWelcomeActivity().clearBackStack();
            getWelcomeActivity().replaceFragment(RegisterFragment.class, false);
        }
    }

    @Override
    public void onNegativeButton() {
        // Declining only traces the unregistered message; the user stays on this screen.
        CreateUtils.trace(this, getString(com.evneren.gugu.R.string.gugu_toast_unregister));
    }
}
