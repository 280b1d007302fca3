/*
 * Shows one setting with an on/off switch and keeps it in step with the server. onCreate draws
 * both texts with the switch off, then fetches the stored value and redraws with it. A tap sends
 * the opposite of flag, and only a successful reply updates flag and the switch.
 */
package com.evneren.gugu.modules.user.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.OnOffView;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.user.textstyle.CenteredImageSpan;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

/**
 * 个人设置
 */
public class UserSetupActivity extends BaseActivity implements View.OnClickListener {

    public static void open(Context context) {
        IntentUtil.startActivity(context, UserSetupActivity.class);
    }

    private TextView tvName;
    private TextView tvDesc;
    private OnOffView onOff;

    /**
     * Mirrors the switch state last shown: 1 means on, 0 means off.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_diamond_setup);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDesc = (TextView) findViewById(R.id.tv_comic_name);
        onOff = (OnOffView) findViewById(R.id.on_off);
        onOff.setViewOnClickListener(this);
        setData(0);
        getGoldGemSwitch();
    }

    /**
     * Reused for both texts on every setData call; it is cleared before each string is inserted.
     */
    private SpannableStringBuilder spannableStringBuilder;

    /**
     * Sets flag, rebuilds the title and the description, each with an inline icon (the 28 drawable
     * for the title, the 24 drawable for the description), and moves the switch to toggleState.
     */
    private void setData(int toggleState) {
        flag = toggleState;
        if (spannableStringBuilder == null) {
            spannableStringBuilder = new SpannableStringBuilder("");
        }
        String text = getString(R.string.activity_user_setup_item);

        // The icon span replaces the two characters starting at "金"
        spannableStringBuilder.clear();
        spannableStringBuilder.insert(0, text);
        int index = text.indexOf("金");
        spannableStringBuilder.setSpan(new CenteredImageSpan(this, R.drawable.icon_jz_28, 0), index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvName.setText(spannableStringBuilder);

        spannableStringBuilder.clear();
        text = getString(R.string.activity_user_setup_item_desc);
        spannableStringBuilder.insert(0, text);
        index = text.indexOf("金");
        spannableStringBuilder.setSpan(new CenteredImageSpan(this, R.drawable.icon_jz_24, 0), index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDesc.setText(spannableStringBuilder);
        onOff.switchStatus(0, toggleState);
    }

    /**
     * Reads the stored switch value. On success, setData redraws everything with it. On failure,
     * the error is logged, its description is shown as a toast, and the switch keeps its current
     * state.
     */
    private void getGoldGemSwitch() {
        RepositoryProvider.providerUser().getGoldGemSwitch()
                .compose(bindLoadingAndLife(null, false))
                .subscribe(gold -> setData((int) gold), error -> {
                    LogUtils.e(error);
                    ToastUtils.show(ExceptionUtils.getDescription(error));
                });
    }

    /**
     * Sends true for 1 and false for 0. A false result leaves flag and the switch unchanged, as
     * does an error, so the switch only moves once the server accepts the change.
     */
    private void setGoldGemSwitch(final int toggleState) {
        RepositoryProvider.providerUser().setGoldGemSwitch(toggleState == 1)
                .compose(bindLoadingAndLife(null, false))
                .subscribe(result -> {
                    if (result) {
                        flag = toggleState;
                        onOff.switchStatus(0, toggleState);
                    }
                }, error -> {
                    LogUtils.e(error);
                    ToastUtils.show(ExceptionUtils.getDescription(error));
                });
    }

    /**
     * Sends the opposite of the flag; the flag changes once the server reports success.
     */
    @Override
    public void onClick(View v) {
        // Tracked on every tap, before the request is sent and whatever its outcome.
        AnalyticsUtil.trackEvent("w22");
        setGoldGemSwitch(flag == 1 ? 0 : 1);
    }
}
