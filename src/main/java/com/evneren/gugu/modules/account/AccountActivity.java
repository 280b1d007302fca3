/*
 * Lets the user manage account bindings: a phone number, plus the QQ, WeChat and Weibo logins.
 * Each onResume re-reads the three stored third-party ids into _booleanBind and the status labels,
 * then asks the account API for the phone binding state and redraws that area. A tap on a login
 * row goes through bindFlag. A bound login can be unbound through a confirm dialog only while at
 * least one other login is also bound; otherwise a toast is shown. An unbound login starts a bind
 * request. Every bind or unbind request runs through loadingTransformer and calls initData again
 * on success.
 */
package com.evneren.gugu.modules.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.api.users.AccountApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.model.BindPhoneInfo;
import com.evneren.gugu.common.utils.DialogUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.user.valid.PhoneValidActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 绑定管理
 */
public class AccountActivity extends BaseActivity {

    /**
     * Container of the phone binding row; it is made visible only once the API returns binding
     * info.
     */
    private View mBindEntryView;
    private TextView mBindPhoneBtn;
    private TextView mPhoneNumText;
    private TextView mBindRewardText;

    /**
     * Set in onCreate after initView; onResume checks it for null before querying.
     */
    private AccountApi mAccountApi;

    /**
     * qq在绑定状态数组中的下标
     */
    private final int BOOLEAN_QQ = 0;
    /**
     * 微信在绑定状态数组中的下标
     */
    private final int BOOLEAN_WECHAT = 1;
    /**
     * 微博在绑定状态数组中的下标
     */
    private final int BOOLEAN_WEIBO = 2;
    /**
     * qq、微信、微博是否已绑定
     */
    private Boolean[] _booleanBind = new Boolean[3];

    /**
     * qq绑定状态文本
     */
    private TextView qq;
    /**
     * 微信绑定状态文本
     */
    private TextView wechat;
    /**
     * 微博绑定状态文本
     */
    private TextView weibo;

    /**
     * Wraps each bind or unbind request. It shows the loading dialog when subscribed and moves
     * results to the main thread. It hides the dialog once the stream completes or fails, and
     * stops the stream when the activity is destroyed so callbacks do not reach a destroyed
     * screen.
     */
    private ObservableTransformer<ApiResult, ApiResult> loadingTransformer = observable -> observable
            .doOnSubscribe(disposable -> {
                if (!disposable.isDisposed()) {
                    showLoadingDialog();
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .doAfterTerminate(AccountActivity.this::dismissLoadingDialog)
            .compose(RxUtil.bindUntilEvent(AccountActivity.this, ActivityEvent.DESTROY));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        initView();
        // onResume runs after onCreate, so the API is already set by the time it is first used
        // there.
        mAccountApi = ApiProviders.provideAccountApi();
    }

    private void initView() {
        mBindEntryView = findViewById(R.id.bind_phone_area);
        mBindPhoneBtn = findViewById(R.id.bind_phone_btn);
        mPhoneNumText = findViewById(R.id.phone_number);
        mBindRewardText = findViewById(R.id.bind_bonus_tip);
        ((BackTitleBar) findViewById(R.id.title_bar)).setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                AccountActivity.this.finish();
            }
        });

        qq = findViewById(R.id.qq);
        wechat = findViewById(R.id.wechat);
        weibo = findViewById(R.id.weibo);

        findViewById(R.id.gugu_aa_rlQQ).setOnClickListener(onClickListener);
        findViewById(R.id.gugu_aa_rlWeChat).setOnClickListener(onClickListener);
        findViewById(R.id.gugu_aa_rlWeibo).setOnClickListener(onClickListener);
    }

    /**
     * 初始化控件状态
     */
    private void initData() {
        LogUtils.d("QQ_OPENID = " + SettingsManagement.global().getString("qq_openid"));
        LogUtils.d("WEIBO_UID = " + SettingsManagement.global().getString("weibo_uid"));
        LogUtils.d("WECHAT_UID = " + SettingsManagement.global().getString("wechat_uid"));

        //QQ登陆状态
        if(SettingsManagement.global().getString("qq_openid", "").length() > 0) {
            _booleanBind[BOOLEAN_QQ] = true;
            qq.setText(Html.fromHtml("<font color=#fc6970>" + getString(R.string.accredited) + "</font>"));
        } else {
            _booleanBind[BOOLEAN_QQ] = false;
            qq.setText(getString(R.string.unaccredit));
        }

        //微博登陆状态
        if(SettingsManagement.global().getString("weibo_uid", "").length() > 0) {
            _booleanBind[BOOLEAN_WEIBO] = true;
            weibo.setText(Html.fromHtml("<font color=#fc6970>" + getString(R.string.accredited) + "</font>"));
        } else {
            _booleanBind[BOOLEAN_WEIBO] = false;
            weibo.setText(getString(R.string.unaccredit));
        }

        //微信登陆状态
        if(SettingsManagement.global().getString("wechat_uid", "").length() > 0) {
            _booleanBind[BOOLEAN_WECHAT] = true;
            wechat.setText(Html.fromHtml("<font color=#fc6970>" + getString(R.string.accredited) + "</font>"));
        } else {
            _booleanBind[BOOLEAN_WECHAT] = false;
            wechat.setText(getString(R.string.unaccredit));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initData runs on every resume, so returning from another screen refreshes all three
        // entries. It also fills every slot of _booleanBind before any click handler reads it,
        // which matters because bindFlag unboxes each slot.
        initData();
        Log.d("aa", "onResume: ssssssssss");
        if (mAccountApi != null) {
            // Both outcomes go to updateBindPhoneView. A failure passes null, which leaves the
            // phone area as the layout or the last successful reply left it.
            mAccountApi.queryBindPhoneInfo(new AccountApi.BindPhoneCallback() {
                @Override
                public void onSuccess(@Nullable BindPhoneInfo bindPhoneInfo) {
                    updateBindPhoneView(bindPhoneInfo);
                }

                @Override
                public void onFailed(String s) {
                    updateBindPhoneView(null);
                }
            });
        }
    }

    private void updateBindPhoneView(@Nullable BindPhoneInfo bindPhoneInfo) {
        // Returns quietly when any of the phone views was not found in the layout.
        if (mBindPhoneBtn == null || mPhoneNumText == null || mBindRewardText == null) {
            return;
        }

        if (bindPhoneInfo == null) {
            return;
        }

        mBindEntryView.setVisibility(View.VISIBLE);
        mBindRewardText.setVisibility(View.VISIBLE);
        // 1 为已绑定
        if (bindPhoneInfo.hasBind == 1) {
            mBindPhoneBtn.setText("更换");
            mBindPhoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeBind();
                }
            });
            mPhoneNumText.setVisibility(View.VISIBLE);
            mPhoneNumText.setText(bindPhoneInfo.phoneNumber);
            HtmlStringBuilder builder = new HtmlStringBuilder();
            builder.appendColorStr("#999999", "已绑定，可使用手机登录");
            mBindRewardText.setText(builder.build());
        } else if (bindPhoneInfo.hasBind == 2) {
            mBindPhoneBtn.setText("绑定");
            mBindPhoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bind();
                }
            });
            mPhoneNumText.setVisibility(View.VISIBLE);
            mPhoneNumText.setText(bindPhoneInfo.phoneNumber);
            HtmlStringBuilder builder = new HtmlStringBuilder();
            builder.appendColorStr("#999999", "已关联，可直接发帖");
            mBindRewardText.setText(builder.build());
        } else {
            mBindPhoneBtn.setText("绑定");
            mBindPhoneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bind();
                }
            });
            mPhoneNumText.setVisibility(View.GONE);
            // 显示奖励
            if (bindPhoneInfo.showReward == 1) {
                HtmlStringBuilder builder = new HtmlStringBuilder();
                builder.appendColorStr("#999999", "完成绑定 ")
                        .appendDrawable(
                            bindPhoneInfo.rewardType == 1
                                    ?R.drawable.icon_coin_24 : R.drawable.icon_diamond_24)
                        .appendColorStr("#666666", " +" + bindPhoneInfo.rewardNum);
                mBindRewardText.setText(builder.build());
            } else {
                mBindRewardText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Passes true to PhoneValidActivity.open, which is the only difference from bind; it is
     * reached only from the hasBind 1 state.
     */
    private void changeBind() {
        PhoneValidActivity.open(this, true);
    }

    private void bind() {
        PhoneValidActivity.open(this);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes taps on the three login rows; any other view id is ignored.
            switch (v.getId()) {
                case R.id.gugu_aa_rlQQ:
                    clickQQ();
                    break;

                case R.id.gugu_aa_rlWeChat:
                    clickWeChat();
                    break;

                case R.id.gugu_aa_rlWeibo:
                    clickWeiBo();
                    break;

                default:
                    break;
            }
        }
    };

    //弹出解绑的操作选项
    private void showPoppUnbindThird(final String type) {
        // type is "qq", "wechat" or "weibo", as passed by the click handlers. Confirm runs
        // clearBind with the loading dialog and, on success, calls initData to re-read the stored
        // ids into the labels and _booleanBind. Cancel only logs.
        DialogUtil.createCustomDialog(this, R.string.gugu_customdialog_deletetitle, R.string.gugu_aa_message_unbind,
                2, new ICustomDialog() {
                    @Override
                    public void onPositiveButton() {
                        AccountRepository.get()
                                .clearBind(type)
                                .compose(loadingTransformer)
                                .subscribe((Consumer<ApiResult>) apiResult -> {
                                    LogUtils.d("unbind success");
                                    initData();
                                });
                    }

                    @Override
                    public void onNegativeButton() {
                        LogUtils.d("onClickNext cancel unbind");
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back closes through IntentUtil.closeActivity rather than the default back handling.
        IntentUtil.closeActivity(AccountActivity.this);
    }

    /**
     * 判断同时绑定的QQ、微信、微博个数
     * @return true多个绑定，false还可以继续绑定
     */
    private boolean bindFlag() {
        // Stops as soon as a second bound login is counted. With QQ and WeChat bound, count
        // reaches 2 at index 1 and the result is true. With only Weibo bound it stays at 1 and the
        // result is false.
        int count = 0;
        for(boolean isBind : _booleanBind) {
            if(isBind) {
                count ++;
                if(count > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 处理绑定微信的方法
     */
    public void clickWeChat() {
        // Quick repeated taps are dropped. When two or more logins are bound, a bound WeChat opens
        // the unbind dialog. When at most one is bound and WeChat is bound, it is the only login
        // left, so the toast appears and the bind step below is skipped because its flag is true.
        if(TPUtil.isFastClick()) return;
        if(bindFlag()) {
            if(_booleanBind[BOOLEAN_WECHAT]) {
                showPoppUnbindThird("wechat");
                return;
            }
        }
        else {
            if(_booleanBind[BOOLEAN_WECHAT]) {
                ToastUtils.show(getString(R.string.gugu_bund_text));
            }
        }

        // Only an unbound WeChat reaches the bind request. On success a toast is shown and
        // initData refreshes the labels from the stored ids.
        if(!_booleanBind[BOOLEAN_WECHAT])
            AccountRepository.get()
                    .bindWechat(false, false)
                    .compose(loadingTransformer)
                    .subscribe((Consumer<ApiResult>) apiResult -> {
                        ToastUtils.show(getString(R.string.account_bind_success));
                        initData();
                    });
    }

    /**
     * 处理绑定qq按钮的方法
     */
    public void clickQQ() {
        if(TPUtil.isFastClick()) return;
        // Same decision as clickWeChat, except that the toast case returns at once.
        if(bindFlag()) {
            if(_booleanBind[BOOLEAN_QQ]) {
                showPoppUnbindThird("qq");
                return;
            }
        } else {
            if(_booleanBind[BOOLEAN_QQ]) {
                ToastUtils.show(getString(R.string.gugu_bund_text));
                return;
            }
        }

        // On a successful QQ bind, a toast is shown and initData re-reads the stored ids so the
        // label and _booleanBind update.
        if(!_booleanBind[BOOLEAN_QQ]) {
            AccountRepository.get()
                    .bindQQ(false)
                    .compose(loadingTransformer)
                    .subscribe((Consumer<ApiResult>) apiResult -> {
                        ToastUtils.show(getString(R.string.account_bind_success));
                        initData();
                    });
        }
    }

    /**
     * 处理绑定微博账号按钮的方法
     */
    public void clickWeiBo() {
        if(TPUtil.isFastClick()) return;
        // Same rules for Weibo: unbind dialog only while another login is also bound, otherwise a
        // toast when Weibo is the single bound login.
        if(bindFlag()) {
            if(_booleanBind[BOOLEAN_WEIBO]) {
                showPoppUnbindThird("weibo");
                return;
            }
        }
        else {
            if(_booleanBind[BOOLEAN_WEIBO]) {
                ToastUtils.show(getString(R.string.gugu_bund_text));
            }
        }
        // An unbound Weibo starts the bind request; success shows a toast and refreshes the state
        // through initData.
        if(!_booleanBind[BOOLEAN_WEIBO])
            AccountRepository.get()
                    .bindWeibo(false)
                    .compose(loadingTransformer)
                    .subscribe((Consumer<ApiResult>) apiResult -> {
                        ToastUtils.show(getString(R.string.account_bind_success));
                        initData();
                    });
    }
}
