/*
 * Runs a two-step phone-binding flow inside one container. It starts with ValidPhoneFragment,
 * swaps in BindPhonePasswordFragment through showNextPage, and submits the result through publish.
 * The isBindPhoneByCurrent flag comes from the launch Intent on first creation and from saved
 * state after recreation, and the fragments read it through its getter. A successful bind with
 * isNew shows a reward dialog before finishing; otherwise the activity finishes at once. A failure
 * toasts the message and keeps the screen open.
 */
package com.evneren.gugu.modules.user.valid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.users.AccountApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class PhoneValidActivity extends BaseActivity {

    /**
     * The same key is used for the Intent extra and for the saved-state bundle.
     */
    private static final String EXTRA_IS_BIND_PHONE = "EXTRA_IS_BIND_PHONE";

    public static void open(Context context) {
        // Launches with the flag false, meaning the phone number is being changed.
        open(context, false);
    }

    public static void open(Context context, boolean isBIndPhone) {
        Intent i = new Intent(context, PhoneValidActivity.class);
        i.putExtra(EXTRA_IS_BIND_PHONE, isBIndPhone);
        context.startActivity(i);
    }

    private boolean isBindPhoneByCurrent = false;//是否是绑定当前的手机号，否的话就是修改手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        // The first fragment is only added on first creation. After recreation the FragmentManager
        // restores whichever step was showing, and the flag is read from saved state instead.
        if (savedInstanceState == null) {
            isBindPhoneByCurrent = getIntent().getBooleanExtra(EXTRA_IS_BIND_PHONE, isBindPhoneByCurrent);
            // commitNow applies the transaction at once, so the fragment is in place when onCreate
            // returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, Fragment.instantiate(this, ValidPhoneFragment.class.getName()))
                    .commitNow();
        } else {
            isBindPhoneByCurrent = savedInstanceState.getBoolean(EXTRA_IS_BIND_PHONE, isBindPhoneByCurrent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_IS_BIND_PHONE, isBindPhoneByCurrent);
    }

    public boolean isBindPhoneByCurrent() {
        return isBindPhoneByCurrent;
    }

    /**
     * 输入密码页
     */
    public void showNextPage(String phone, boolean isBindPhone) {
        // Replaces the phone-entry fragment without adding it to the back stack, so that fragment
        // is removed rather than kept underneath.
        Fragment fragment = BindPhonePasswordFragment.newInstance(phone, isBindPhone);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_container, fragment)
                .commitNow();
    }

    /**
     * 发布
     */
    public void publish(final String phone, final String validCode, final String password) {
        // The loading dialog is dismissed in both the success and failure callbacks.
        showLoadingDialog();
        // The password is an empty string when the second step hid the password field.
        ApiProviders.provideAccountApi().bindPhone(phone, validCode, password, new AccountApi.BindCallBack() {
            @Override
            public void onSuccess(boolean isNew, int type, int value) {
                dismissLoadingDialog();
                if (isNew) {
                    showSuccessDialog(type, value);
                } else {
                    //直接返回
                    finish();
                }
            }

            @Override
            public void onFailed(String message) {
                dismissLoadingDialog();
                ToastUtil.makeToast(message);
            }
        });
    }

    /**
     * 显示成功对话框
     */
    private void showSuccessDialog(int type, int value) {
        HtmlStringBuilder message = new HtmlStringBuilder();
        message.appendStr("你已完成手机号绑定！</br>");
        message.appendStr("获得 ");
        // Type 1 shows the coin icon and any other type shows the diamond icon. For example, type
        // 1 with value 50 gives "获得 " followed by the coin icon and " 50!".
        if (type == 1) {
            message.appendDrawable(R.drawable.icon_coin_24);
        } else {
            message.appendDrawable(R.drawable.icon_diamond_24);
        }
        message.appendStr(" " + String.valueOf(value) + "!");
        CommonDialog.setView(this, message, getString(R.string.login_bonus_great), "",
                true, new CommonDialog.ICommonDialogCallback() {
                    @Override
                    public void onClickConfirm() {
                        // Confirming the reward dialog closes the activity.
                        finish();
                    }
                }
        );
    }
}
