/*
 * Shows the app name and version on the About screen, and opens the privacy agreement page in a
 * web view when its entry is tapped. Back from the title bar or the hardware key closes the
 * screen.
 */
package com.evneren.gugu.modules.about;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.ApiAction;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.modules.web_h5.WebViewActivity;
import com.evneren.lib.core.app.AppInfo;

/**
 * 我的-关于
 */
public class AboutActivity extends BaseActivity {
	private TextView appname, secret;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
		initUI();
	}

	/**
	 * The views must be looked up here before initUI runs, because initUI writes into appname.
	 */
	private void initView() {
		((BackTitleBar) findViewById(R.id.title_bar)).setOnBackClickListener(view -> finish());
		appname = findViewById(R.id.aa_LLTVAppname);
		secret = findViewById(R.id.aa_LLTVSecret);
		secret.setOnClickListener(onClickListener);
	}

	private void initUI() {
		// Any exception from reading the app info is only printed, and the label keeps its layout
		// text. With name "App" and version "2.1" the label reads "App v2.1".
		try {
			appname.setText(AppInfo.getAppName() + " v" + AppInfo.getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	View.OnClickListener onClickListener = view -> {
		switch (view.getId()) {
			// 隐私协议
			case R.id.aa_LLTVSecret:
				if (TPUtil.isFastClick())
					return;
				WebViewActivity.open(AboutActivity.this, getResources().getString(R.string.aa_check), ApiAction.PROTOCOL);
				break;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here; repeats from a held key fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			IntentUtil.closeActivity(AboutActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
