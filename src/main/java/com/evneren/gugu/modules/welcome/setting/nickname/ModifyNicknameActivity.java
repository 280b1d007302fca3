/*
 * Edits an existing user's nickname through a presenter chosen when the page is opened.
 * editNickName attaches ModifyNicknamePresenter to the intent, and onCreate rebuilds it with this
 * activity as its view. The title bar action and the random button call into the presenter. The
 * presenter updates the screen through the View methods here: hint text and colour, suggestion
 * line, field text, clear button and loading dialog. The field starts from the stored UserProfile
 * nickname when one exists.
 */
package com.evneren.gugu.modules.welcome.setting.nickname;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.text.LimitEditText;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.lib.core.common.ToastUtils;
import com.trello.rxlifecycle2.LifecycleTransformer;

public class ModifyNicknameActivity extends BaseActivity implements ModifyNicknameContract.View,View.OnClickListener{

    public static void editNickName(Context context) {
        // The controller class recorded here is what onCreate later rebuilds from the same intent.
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), ModifyNicknamePresenter.class);
        intent.setClass(context, ModifyNicknameActivity.class);
        IntentUtil.startActivity(context, intent);
    }

    private OldBackTitleBar backTitleBar;
    private TextView tvHint;
    private LimitEditText letNickname;
    private ImageView ivClear;
    private TextView tvBtnRandom;
    private TextView tvNickNameSuggest;
    private View vNameLine;
    private ModifyNicknameContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        backTitleBar = (OldBackTitleBar)findViewById(R.id.titleBar);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        letNickname = (LimitEditText) findViewById(R.id.let_nickname);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        tvBtnRandom = (TextView) findViewById(R.id.tv_btn_random);
        tvNickNameSuggest = (TextView) findViewById(R.id.tv_nickname_suggest);
        vNameLine = findViewById(R.id.v_name_line);
        // Rebuilt from the intent filled in editNickName; the cast requires that controller to
        // implement Presenter. It must exist before any listener below can fire.
        presenter = (ModifyNicknameContract.Presenter) ControllerBuilder.create(getIntent(), ModifyNicknameContract.View.class).build(this);
        backTitleBar.showBackIcon(true);
        backTitleBar.setTitle(R.string.eia_edit_nickname);
        backTitleBar.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(OldBackTitleBar backActionBar, TextView textView) {
                super.onClickActionText(backActionBar, textView);
                // The title bar's action text works as the save button.
                presenter.onSetNicknameClick();
            }
        });
        ivClear.setOnClickListener(this);
        tvBtnRandom.setOnClickListener(this);
        // Starts in the neutral state: grey hint text and no clear button.
        setNicknameWarning(ModifyNicknameContract.NICKNAME_STATUS_INIT);
        setClearVisibility(ModifyNicknameContract.GONE);
        letNickname.setHint(getString(R.string.eia_hint_username));
        UserProfile userProfile = Settings.getUserProfile();
        if (userProfile != null) {
            setNickname(userProfile.nickname);
        }
        letNickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The underline is drawn as selected while the field has focus.
                vNameLine.setSelected(hasFocus);
            }
        });
    }

    @Override
    public void setNicknameWarning(@ModifyNicknameContract.Status int status) {
        // Only the two contract states change the hint; any other value leaves it untouched.
        switch (status) {
            case ModifyNicknameContract.NICKNAME_STATUS_INIT:
                tvHint.setText(getString(R.string.activity_setting_nickname_init));
                tvHint.setTextColor(getResources().getColor(R.color.color_acacac));
                break;

            case ModifyNicknameContract.NICKNAME_STATUS_WARN:
                tvHint.setText(getString(R.string.activity_setting_nickname_warning));
                tvHint.setTextColor(getResources().getColor(R.color.color_fc6970));
                break;
        }
    }

    @Override
    public void setNicknameSuggest(String nicknameSuggest) {
        // Null or empty hides the line; the presenter passes an empty string to clear it after a
        // random name.
        if (TextUtils.isEmpty(nicknameSuggest)) {
            tvNickNameSuggest.setVisibility(View.GONE);
        } else {
            tvNickNameSuggest.setVisibility(View.VISIBLE);
            tvNickNameSuggest.setText(String.format(getString(R.string.activity_setting_nickname_text_suggest),nicknameSuggest));
        }
    }

    @Override
    public void setNickname(String name) {
        letNickname.setText(TextUtils.isEmpty(name) ? "" : name);
        // Cursor goes to the end, or to 0 for an empty name.
        letNickname.setSelection(TextUtils.isEmpty(name) ? 0 : name.length());
    }

    @Override
    public String getNickname() {
        // Trimmed, so a name of only spaces reads as empty and the presenter answers it with a
        // toast instead of a request.
        return letNickname.getText().toString().trim();
    }

    @Override
    public void setClearVisibility(@ModifyNicknameContract.Visibility int visibility) {
        // Maps the contract's own values to Android visibility and switches the count indicator's
        // colour resource along with the clear button.
        switch (visibility) {
            case ModifyNicknameContract.GONE:
                letNickname.setCountIndicatorColor(R.color.color_bdbdbd);
                ivClear.setVisibility(View.GONE);
                break;

            case ModifyNicknameContract.VISIBLE:
                letNickname.setCountIndicatorColor(R.color.color_ffffff);
                ivClear.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void closeLoading() {
        dismissLoadingDialog();
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifeCycle() {
        // Lets the presenter bind its streams to this activity's lifecycle under the contract's
        // method name.
        return bindToLifecycle();
    }

    @Override
    public void onIllegalNickname() {
        // Clears the rejected text before telling the user.
        letNickname.setText("");
        ToastUtils.show(R.string.eia_illegal_nickname);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                // Clearing also resets the hint and hides the clear button itself.
                letNickname.setText("");
                setNicknameWarning(ModifyNicknameContract.NICKNAME_STATUS_INIT);
                setClearVisibility(ModifyNicknameContract.GONE);
                break;

            case R.id.tv_btn_random:
                presenter.onBtnRandomClick();
                break;
        }
    }

}
