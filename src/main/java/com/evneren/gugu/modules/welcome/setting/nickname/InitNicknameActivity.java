/*
 * Shows a nickname form during setup and moves on once the server accepts the name. onCreate wires
 * throttled click streams for the random and submit buttons and a text-change stream. It then
 * fills the field with the stored nickname, or with a random one from the user repository when the
 * stored one is empty or equals the gugu_noname string. doSubmit sends the trimmed text: on error
 * code error_375 it shows the warning tip, the warning background and server suggestions, and on
 * any other error a toast. On success the next page opens with this page's extras, and
 * onActivityResult uses its result to decide whether to open HomeActivity before this page
 * finishes.
 */
package com.evneren.gugu.modules.welcome.setting.nickname;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.beginner.CreateCharacterCardGuidePage;
import com.evneren.gugu.common.widget.text.LimitEditText;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.home.activity.HomeActivity;
import com.evneren.gugu.modules.welcome.setting.recommend.RecommendCategoryActivity;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 初始化昵称页面
 */
public class InitNicknameActivity extends BaseActivity {

    /**
     * isGoHome is stored under extra_is_go_home; gotoNextPage forwards the whole extras bundle, so
     * the flag reaches the next page too.
     */
    public static void open(Context context, boolean isGoHome) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_is_go_home", isGoHome);
        IntentUtil.startActivity(context, InitNicknameActivity.class,bundle);
    }

    private TextView tvTips;

    /**
     * 是否跳转主页
     */
    private boolean isGoHome = false;

    private LimitEditText letNickname;
    private TextView tvBtnRandom;
    private TextView tvNickNameSuggest;
    private TextView tvSubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_nickname);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        // Read from the extra set in open; it defaults to false when the page is started without
        // it.
        isGoHome = getIntent().getBooleanExtra("extra_is_go_home", false);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        letNickname = (LimitEditText) findViewById(R.id.let_nickname);
        tvBtnRandom = (TextView) findViewById(R.id.tv_btn_random);
        tvNickNameSuggest = (TextView) findViewById(R.id.tv_nickname_suggest);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);

        //随机昵称
        RxView.clicks(tvBtnRandom).throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // throttleFirst passes only the first click in each 500 ms window, so a double
                    // tap starts one random-name request.
                    AnalyticsUtil.trackEvent("zy1");
                    inputRandomNickname();
                });
        //提交
        RxView.clicks(tvSubmit).throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    // The same 500 ms throttle, so a double tap sends modifyNickname once.
                    AnalyticsUtil.trackEvent("zy2");
                    doSubmit();
                });

        //监听输入
        RxTextView.textChanges(letNickname).throttleLast(300, TimeUnit.MILLISECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sequence -> {
                    //是自己填充昵称，不做任何校验
                    if (sequence.toString().equals(letNickname.getTag())) {
                        // The tag holds text this class wrote through setNicknameSuggest. A
                        // matching change is consumed once and the tag cleared, so the warning
                        // background set after error_375 is not reset by the programmatic fill.
                        letNickname.setTag(null);
                        return;
                    }
                    //用户输入，做数据校验
                    AnalyticsUtil.trackEvent("wdl18");
                    // Any other change, typing included, restores the normal background.
                    // throttleLast reacts at most once per 300 ms, with the latest text.
                    setEditTextIsWarning(false);

                });

        // Example: a stored name equal to the gugu_noname string is treated like an empty one and
        // replaced by a random name.
        String nickname = SettingsManagement.user().getNickName();
        if (TextUtils.isEmpty(nickname) || TextUtils.equals(ResourcesUtils.getString(R.string.gugu_noname),nickname)) {
            inputRandomNickname();
        }else {
            setNickname(nickname);
        }
    }

    /**
     * On success the result replaces the field text and clears the suggestion line and the warning
     * tip. On failure it only logs and toasts, leaving the field as it was.
     */
    private void inputRandomNickname() {
        RepositoryProvider.providerUser().getRandomNickname()
                .compose(bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s -> {
                    setNickname(s);
                    setNicknameSuggest(null);
                    setShowTips(false);
                }, e -> {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                });
    }

    private void doSubmit() {
        // Trimmed so surrounding spaces are not sent; no emptiness check is made before the
        // request.
        String nickname = letNickname.getText().toString().trim();
        RepositoryProvider.providerUser().modifyNickname(nickname)
                .compose(bindLoadingAndLife(null, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonElement -> gotoNextPage(), e -> {
                    LogUtils.e(e);
                    // The error code is read from either ApiException type, the lib one converting
                    // its numeric code with String.valueOf. Any other exception gives null and
                    // falls through to the toast.
                    String errorCode;
                    if (e instanceof ApiException) {
                        errorCode = ((ApiException)e).getErrorCode();
                    }else if( e instanceof com.evneren.lib.core.exception.ApiException){
                        errorCode = String.valueOf(((com.evneren.lib.core.exception.ApiException)e).getCode());
                    }else {
                        errorCode = null;
                    }
                    if ("error_375".equals(errorCode)) {
                        setShowTips(true);
                        // Suggestions are loaded for the rejected name while the warning
                        // background is set at once. When the suggestion later fills the field,
                        // the tag check keeps that background in place.
                        loadSuggestNickname(nickname);
                        setEditTextIsWarning(true);
                    } else {
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }


    /**
     * Errors are only logged, so a failed lookup leaves the suggestion line as it was.
     */
    private void loadSuggestNickname(@NonNull String name){
        RepositoryProvider.providerUser().getSuggestNickname(name)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setNicknameSuggest,LogUtils::e);
    }

    private void setEditTextIsWarning(boolean isWarning) {
        if (isWarning) {
            letNickname.setBackgroundResource(R.drawable.bg_ffeff0_corner_5_border_fc6970);
        } else {
            letNickname.setBackgroundResource(R.drawable.shape_round_rect_5dp_f6f8fc_stroke_1px_e2e2e2);
        }
    }


    /**
     * Null or empty hides the line. Otherwise the first suggestion goes into the field and all of
     * them are joined: ["ab1","ab2"] builds "ab1、ab2、", then deleteCharAt drops the single
     * trailing separator, giving "ab1、ab2".
     */
    private void setNicknameSuggest(List<String> suggest) {
        if (CollectionUtils.isEmpty(suggest)) {
            tvNickNameSuggest.setVisibility(View.GONE);
        } else {
            tvNickNameSuggest.setVisibility(View.VISIBLE);
            // The tag must be set before setNickname so the text-change stream recognises this
            // text as filled in here.
            letNickname.setTag(suggest.get(0));//设置默认的昵称，不做过滤校验，以最后的输入为准
            setNickname(suggest.get(0));
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : suggest) {
                stringBuilder.append(s).append("、");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            tvNickNameSuggest.setText(getString(R.string.init_nickname_tips_suggest, stringBuilder.toString()));
        }
    }

    private void setNickname(String nickname) {
        letNickname.setText(TextUtils.isEmpty(nickname) ? "" : nickname);
        // Puts the cursor at the end of the new text.
        letNickname.setSelection(letNickname.length());
    }

    private void gotoNextPage() {
        AnalyticsUtil.trackEvent("wdl19");
        // Passes this page's extras on, including extra_is_go_home.
        RecommendCategoryActivity.open(getContextProxy(),getIntent().getExtras());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When handleResult calls back with isChecked, the page always finishes. HomeActivity
        // opens, with EXTRA_REGISTER set to true, only when isChecked and isGoHome are both true.
        RecommendCategoryActivity.handleResult(requestCode, resultCode, data, isChecked -> {
            if (Config.isCreateCharacterCardAfterRegister()) {
                CreateCharacterCardGuidePage.setShowGuide();
            }
            if (isChecked && isGoHome) {
                //跳转到首页
                Intent msIntent = new Intent(this, HomeActivity.class);
                msIntent.putExtra("EXTRA_REGISTER", true);
                startActivity(msIntent);
            }
            finish();
        });
    }

    /**
     * true shows the warning text in the warning colour; false restores the grey hint text.
     */
    private void setShowTips(boolean isShowWarning){
        if(isShowWarning){
            tvTips.setTextColor(ResourcesUtils.getColor(R.color.color_fc6970));
            tvTips.setText(R.string.activity_setting_nickname_warning);
        }else {
            tvTips.setTextColor(ResourcesUtils.getColor(R.color.color_666666));
            tvTips.setText(R.string.init_nickname_tips_hint);
        }
    }

    /**
     * Empty, so the back key does not close this page; in this class finish() is called only from
     * the result callback.
     */
    @Override
    public void onBackPressed() {
       //屏蔽掉返回操作
    }

    @Override
    public String getPageName() {
        return "zcsznc";
    }
}
