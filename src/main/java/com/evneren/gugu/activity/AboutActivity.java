/*
 * Shows an about screen with the app name and version, an underlined link to the terms page and a
 * title. onCreate inflates the layout, binds the views and then fills them in. One click listener
 * handles two views: the back arrow closes the screen through TPUtil, and the terms text opens
 * WebActivity on the official site's terms page. The hardware back key closes the screen the same
 * way as the arrow.
 */
package com.evneren.gugu.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.utils.TPUtil;

public class AboutActivity extends BaseActivity {
    private TextView ct_rl_tvTitle;
    private TextView appname, secret;
    /**
     * Shared by the back icon and the terms text, and dispatched on the id of the view that was
     * clicked.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ct_rl_ivBack:
                    TPUtil.closeActivity(AboutActivity.this);
                    break;
                case R.id.aa_LLTVSecret:
                    // A quick repeat tap is ignored, so a burst of taps cannot open a stack of
                    // identical web pages.
                    if (!TPUtil.isFastClick()) {
                        WebActivity.open(AboutActivity.this,getResources().getString(R.string.aa_check), API.OFFICIAL_URL+"mterms.html");
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // initView must run first, because initUI writes to the views that initView looks up.
        initView();
        initUI();
    }

    private void initView() {
        ct_rl_tvTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
        appname = (TextView) findViewById(R.id.aa_LLTVAppname);
        secret = (TextView) findViewById(R.id.aa_LLTVSecret);
        findViewById(R.id.ct_rl_ivBack).setOnClickListener(onClickListener);
        secret.setOnClickListener(onClickListener);
    }


    private void initUI() {
        // If the name or version lookup throws, the label keeps its layout text, and the underline
        // and title steps below still run.
        try {
            appname.setText(TPUtil.getAppName(this) + " v" + TPUtil.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        secret.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ct_rl_tvTitle.setText(R.string.aa_title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a press closes the screen; repeat events fall through to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            TPUtil.closeActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
