/*
 * Lets the user bind or unbind QQ, WeChat and Weibo accounts. Each onResume reads the stored id
 * for each service from Settings, then sets that service's flag in _booleanBund and its status
 * label. The row click handlers read those flags. An unbound service starts the ThirdPartyLogin
 * flow. A bound service gets an unbind confirmation dialog only while at least one other service
 * is also bound, so the last bound service cannot be unbound here. The ThirdPartyLogin instance is
 * created in initUI during onCreate, and both the click handlers and the dialog use it.
 */
package com.evneren.gugu.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.users.UserGetProFileApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.utils.ThirdPartyLogin;

/**
 * 绑定
 */
public class AccountActivity extends BaseActivity implements UserGetProFileApi.iUserGetProFileCallback {
    private TextView title;
    private TextView qq, wechat, weibo;
    private ThirdPartyLogin tpl = null;
    /**
     * Fixed indices into _booleanBund, one for each service.
     */
    private final int BOOLEAN_QQ = 0, BOOLEAN_WECHAT = 1, BOOLEAN_WEIBO = 2;
    /**
     * Bound state per service. onResume rewrites it from Settings each time, and the unbind dialog
     * clears a single entry.
     */
    private Boolean[] _booleanBund = new Boolean[3];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        initView();
        initUI();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.ct_rl_tvTitle);
        qq = (TextView) findViewById(R.id.qq);
        wechat = (TextView) findViewById(R.id.wechat);
        weibo = (TextView) findViewById(R.id.weibo);
        findViewById(R.id.ct_rl_ivBack).setOnClickListener(onClickListener);
        findViewById(R.id.gugu_aa_rlQQ).setOnClickListener(onClickListener);
        findViewById(R.id.gugu_aa_rlWeChat).setOnClickListener(onClickListener);
        findViewById(R.id.gugu_aa_rlWeibo).setOnClickListener(onClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CreateUtils.trace(this, "QQ_OPENID = " + Settings.getVal(Constants.QQ_OPENID));
        CreateUtils.trace(this, "WEIBO_UID = " + Settings.getVal(Constants.WEIBO_UID));
        CreateUtils.trace(this, "WECHAT_UID = " + Settings.getVal(Constants.WECHAT_UID));
        // A non-empty stored id counts as bound. A missing value defaults to "" and counts as
        // unbound; the same rule is used for all three services below.
        if (Settings.getVal(Constants.QQ_OPENID, "").length() > 0) {
            _booleanBund[BOOLEAN_QQ] = true;
            qq.setText(Html.fromHtml("<font color=#fc6970>" + getString(R.string.accredited) + "</font>"));
        } else {
            _booleanBund[BOOLEAN_QQ] = false;
            qq.setText(getString(R.string.unaccredit));
        }
        if (Settings.getVal(Constants.WEIBO_UID, "").length() > 0) {
            _booleanBund[BOOLEAN_WEIBO] = true;
            weibo.setText(Html.fromHtml("<font color=#fc6970>" + getString(R.string.accredited) + "</font>"));
        } else {
            _booleanBund[BOOLEAN_WEIBO] = false;
            weibo.setText(getString(R.string.unaccredit));
        }
        if (Settings.getVal(Constants.WECHAT_UID, "").length() > 0) {
            _booleanBund[BOOLEAN_WECHAT] = true;
            wechat.setText(Html.fromHtml("<font color=#fc6970>" + getString(R.string.accredited) + "</font>"));
        } else {
            _booleanBund[BOOLEAN_WECHAT] = false;
            wechat.setText(getString(R.string.unaccredit));

        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ct_rl_ivBack:
                    TPUtil.closeActivity(AccountActivity.this);
                    break;
                case R.id.gugu_aa_rlQQ:
                    clickQQ();
                    break;
                case R.id.gugu_aa_rlWeChat:
                    clickWeChat();
                    break;
                case R.id.gugu_aa_rlWeibo:
                    clickWeiBo();
                    break;
            }
        }
    };

    /**
     * type must be "qq", "weibo" or "wechat", which are the three strings the click handlers pass
     * in. Confirming clears that service's flag, records its analytics event and passes the
     * matching status label to clearBind.
     */
    private void showPoppUnbindThird(final String type) {
        DialogUtil.createCustomDialog(this, R.string.gugu_customdialog_deletetitle, R.string.gugu_aa_message_unbind, 2, new ICustomDialog() {
            @Override
            public void onPositiveButton() {
                // Guards against a double tap on the confirm button sending clearBind twice.
                if (TPUtil.isFastClick()) {
                    return;
                }
                TextView who = null;
                if (type.equals("qq")) {
                    who = qq;
                    _booleanBund[BOOLEAN_QQ] = false;
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A187);
                } else if (type.equals("weibo")) {
                    who = weibo;
                    _booleanBund[BOOLEAN_WEIBO] = false;
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A185);
                } else if (type.equals("wechat")) {
                    who = wechat;
                    _booleanBund[BOOLEAN_WECHAT] = false;
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A186);
                }
                // The flag is cleared before clearBind runs, so a later click on this row starts
                // the login flow instead of showing the unbind dialog again. The next onResume
                // rereads the flags from Settings.
                tpl.clearBind(type, who, null);
            }

            @Override
            public void onNegativeButton() {

            }
        });
    }

    private void initUI() {
        // Created here so the click handlers and the unbind dialog share one instance.
        tpl = new ThirdPartyLogin(this);
        title.setText(getString(R.string.setting4));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            TPUtil.closeActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Counts the bound services and returns true as soon as it finds a second one. Example: QQ and
     * Weibo bound, WeChat not, gives true on reaching index 2. Only WeChat bound gives a count of
     * 1, so the result is false.
     */
    private boolean bundFlag() {
        int flag = 0;
        for (int i = 0; i < _booleanBund.length; i++) {
            if (_booleanBund[i]) {
                flag++;
                if (flag > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clickWeChat() {
        if (TPUtil.isFastClick()) {
            return;
        }
        // Unbinding is offered only when WeChat is bound and some other service is too. When
        // WeChat is the only bound service, the else branch just traces the notice text.
        if (bundFlag() && _booleanBund[BOOLEAN_WECHAT]) {
            showPoppUnbindThird("wechat");
        } else {
            if (_booleanBund[BOOLEAN_WECHAT]) {
                CreateUtils.trace(this, "clickWeChat", getString(R.string.gugu_bund_text));
            }
        }
        // This check runs after the branch above. A bound service does nothing more here; an
        // unbound one records the event and starts the WeChat login.
        if (!_booleanBund[BOOLEAN_WECHAT]) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A183);
            tpl.loginWechat(false,this);
        }
    }

    public void clickQQ() {
        if (TPUtil.isFastClick()) {
            return;
        }
        // Same rule as for WeChat: unbind QQ only if another service is also bound, otherwise
        // trace the notice.
        if (bundFlag() && _booleanBund[BOOLEAN_QQ]) {
            showPoppUnbindThird("qq");
        } else {
            if (_booleanBund[BOOLEAN_QQ]) {
                CreateUtils.trace(this, "clickQQ", getString(R.string.gugu_bund_text));
            }
        }
        if (!_booleanBund[BOOLEAN_QQ]) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A184);
            tpl.loginQQ(false,this);
        }
    }

    public void clickWeiBo() {
        if (TPUtil.isFastClick()) {
            return;
        }
        // Same rule as for WeChat, applied to Weibo.
        if (bundFlag() && _booleanBund[BOOLEAN_WEIBO]) {
            showPoppUnbindThird("weibo");
        } else {
            if (_booleanBund[BOOLEAN_WEIBO]) {
                CreateUtils.trace(this, "clickWeiBo", getString(R.string.gugu_bund_text));
            }
        }
        if (!_booleanBund[BOOLEAN_WEIBO]) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A182);
            tpl.loginWeiBo(false,this);
        }
    }

    /**
     * The profile callbacks take no action on this screen.
     */
    @Override
    public void onGetProFileIStart() {
    }

    @Override
    public void onGetProFileFailure(String msg) {
    }

    @Override
    public void onGetProFileUserData(user user) {
    }
}
