/*
 * Shows the nickname form used right after registration and when editing a nickname, and hands
 * every decision to a presenter picked at launch: initNickName attaches
 * SettingNicknameActivityPresenter and editNickName attaches EditNicknameActivityPresenter.
 * onCreate builds that presenter from the intent and takes the title and back-icon setting from
 * it. The presenter then drives the hint, suggestion, clear icon and loading dialog through the
 * contract's View methods, and reads the typed name back through getNickname.
 */
package com.evneren.gugu.modules.welcome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.text.LimitEditText;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.welcome.contract.SettingNicknameActivityContract;
import com.evneren.gugu.modules.welcome.presenter.EditNicknameActivityPresenter;
import com.evneren.gugu.modules.welcome.presenter.SettingNicknameActivityPresenter;

/**
 * 初始昵称设置界面
 */
public class SettingNicknameActivity extends BaseActivity implements SettingNicknameActivityContract.View, View.OnClickListener {

    private BackTitleBar backTitleBar;
    private TextView tvHint;
    private LimitEditText letNickname;
    private ImageView ivClear;
    private TextView tvBtnRandom;
    private View vNameLine;
    private TextView tvNickNameSuggest;
    private SettingNicknameActivityContract.Presenter presenter;

    /**
     * Entry after registration: the two extras go into the start bundle together with the
     * presenter class. SettingNicknameActivityPresenter passes this screen's extras on to the next
     * screen after a successful save.
     */
    public static void initNickName(Context context, boolean isGoHome, String url) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_is_go_home", isGoHome);
        bundle.putString("extra_url", url);
        Class<SettingNicknameActivity> activityClass = SettingNicknameActivity.class;
        // 给启动SettingNicknameActivity的Bundle中添加controller
        bundle = ControllerBuilder.attachControllerToArgument(bundle, SettingNicknameActivityPresenter.class);
        // 启动SettingNicknameActivity
        IntentUtil.startActivity(context, activityClass, bundle);
        // 关闭当前所在activity
        IntentUtil.closeActivity(context);
    }

    /**
     * Entry for editing: no extras are set, and the calling screen stays open because
     * EditNicknameActivityPresenter returns to it by finishing this one.
     */
    public static void editNickName(Context context) {
        // 给启动SettingNicknameActivity的Intent中添加controller
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), EditNicknameActivityPresenter.class);
        intent.setClass(context, SettingNicknameActivity.class);
        // 启动SettingNicknameActivity
        IntentUtil.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_nickname);
        //---------[UI] Show Ui Area Start---------
        backTitleBar = (BackTitleBar) findViewById(R.id.titleBar);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        letNickname = (LimitEditText) findViewById(R.id.let_nickname);
        ivClear = (ImageView) findViewById(R.id.iv_clear);
        tvBtnRandom = (TextView) findViewById(R.id.tv_btn_random);
        tvNickNameSuggest = (TextView) findViewById(R.id.tv_nickname_suggest);
        vNameLine = findViewById(R.id.v_name_line);
        //---------[UI] Show Ui Area End-----------

        // 通过ControllerBuilder拿到执行流程逻辑的presenter，之后的操作都从presenter中转
        presenter = ControllerBuilder.create(getIntent(), SettingNicknameActivityContract.View.class)
                .build(this);


        backTitleBar.showBackIcon(presenter.isShowBackIcon());
        backTitleBar.setTitle(presenter.getTitleBarTitleRes());
        // Tapping the title bar's action text is the save action, and the presenter submits the
        // trimmed nickname.
        backTitleBar.setOnBackTitleListener(new BackTitleBar.OnBackTitleListener() {
            @Override
            public void onClickActionText(BackTitleBar titleBar, TextView tvAction) {
                super.onClickActionText(titleBar, tvAction);
                presenter.onSetNicknameClick();
            }
        });
        ivClear.setOnClickListener(this);
        tvBtnRandom.setOnClickListener(this);
        // Neutral start: 0 is NICKNAME_STATUS_INIT, which gives grey hint text. 1 is the
        // contract's GONE, which hides the clear icon and uses the grey count color.
        setNicknameWarning(0);
        setClearVisibility(1);
        letNickname.setHint(getString(R.string.eia_hint_username));
        // Prefills the field from the cached profile when one exists; otherwise the field stays
        // empty and shows the hint.
        user u = Settings.getUserProfile();
        if (u != null) {
            setNickname(u.getNickname());
        }
        letNickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                vNameLine.setSelected(hasFocus);
            }
        });
    }

    @Override
    public void setNicknameWarning(@SettingNicknameActivityContract.Status int status) {
        switch (status) {
            case SettingNicknameActivityContract.NICKNAME_STATUS_INIT:
                tvHint.setText(getString(R.string.activity_setting_nickname_init));
                tvHint.setTextColor(getResources().getColor(R.color.color_acacac));
                break;
            case SettingNicknameActivityContract.NICKNAME_STATUS_WARN:
                tvHint.setText(getString(R.string.activity_setting_nickname_warning));
                tvHint.setTextColor(getResources().getColor(R.color.color_fc6970));
                break;
        }
    }

    @Override
    public void setNicknameSuggest(String nicknameSuggest) {
        if (TextUtils.isEmpty(nicknameSuggest)) {
            tvNickNameSuggest.setVisibility(View.GONE);
        } else {
            tvNickNameSuggest.setVisibility(View.VISIBLE);
            tvNickNameSuggest.setText(String.format(getString(R.string.activity_setting_nickname_text_suggest), nicknameSuggest));
        }
    }

    @Override
    public void setNickname(String nickname) {
        letNickname.setText(TextUtils.isEmpty(nickname) ? "" : nickname);
        letNickname.setSelection(TextUtils.isEmpty(nickname) ? 0 : nickname.length());
    }

    @Override
    public String getNickname() {
        return letNickname.getText().toString().trim();
    }

    @Override
    public void setClearVisibility(@SettingNicknameActivityContract.Visibility int visibility) {
        switch (visibility) {
            case SettingNicknameActivityContract.VISIBLE:
                letNickname.setCountIndicatorColor(R.color.color_ffffff);
                ivClear.setVisibility(View.VISIBLE);
                break;
            case SettingNicknameActivityContract.GONE:
                letNickname.setCountIndicatorColor(R.color.color_bdbdbd);
                ivClear.setVisibility(View.GONE);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_clear:
                letNickname.setText("");
                setNicknameWarning(0);
                setClearVisibility(1);
                break;
            case R.id.tv_btn_random:
                presenter.onBtnRandomClick();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (presenter.isShowBackIcon()) {
            finish();
        }
    }
}
