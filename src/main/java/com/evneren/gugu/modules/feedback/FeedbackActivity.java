/*
 * Shows the feedback screen with a light-theme status bar, and fills one text view with a string
 * resource that has the configured feedback QQ group formatted into it and is then parsed as HTML.
 */
package com.evneren.gugu.modules.feedback;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.lib.app.widget.StatusBarUtil;

public class FeedbackActivity extends BaseActivity {

    private TextView tvQQGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        StatusBarUtil.setLightThemeStatusBar(this, true);
        // On API 23 (M) and up the status bar is set to the white color resource; older versions
        // get the color_fc6970 resource instead.
        UITools.setStatusBarColor(this, 0xff, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? ContextCompat.getColor(this, R.color.color_ffffff) : ContextCompat.getColor(this, R.color.color_fc6970));
        tvQQGroup = findViewById(R.id.tv_qq_group);
        // The QQ value is put into the string template first, and the whole result goes through
        // Html.fromHtml, so any markup in the template shows as styled text.
        tvQQGroup.setText(Html.fromHtml(getString(R.string.activity_feedback_qq_group, Config.getFeedBackQQ())));
    }
}
