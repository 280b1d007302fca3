/*
 * Screen that shows the current user a restriction message loaded from the server, reloading it
 * each time the screen starts. It offers two ways out. Appeal opens the publish form or the
 * existing appeal, depending on the loaded info. Logout resets the account and returns to the
 * welcome screen. Back is disabled, so these two buttons are the only exits.
 */
package com.evneren.gugu.module.complain;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.forbid.ForbidInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class ForbidUserActivity extends BaseActivity{
	private TextView tvMessage;
	private LinearLayout llContent;
	private ComicLoadingWidget vLoading;

	/**
	 * Null until the first successful load. It gates the appeal button and decides whether the
	 * loading widget is shown.
	 */
	private ForbidInfo forbidInfo;

	/**
	 * Started from the application context, which is not an activity, so FLAG_ACTIVITY_NEW_TASK is
	 * required for startActivity.
	 */
	public static void open() {
		Intent intent = new Intent(AppUtils.getApplication(),  ForbidUserActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppUtils.getApplication().startActivity(intent);
	}

	/**
	 * Left empty so the back key cannot leave this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forbid_user);

		vLoading = (ComicLoadingWidget) findViewById(R.id.clw_loading);
		llContent = (LinearLayout) findViewById(R.id.ll_content);
		tvMessage = (TextView) findViewById(R.id.tv_message);

		RxView.clicks(findViewById(R.id.tv_appeal))
				.throttleFirst(1, TimeUnit.SECONDS)
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Object>() {
					@Override
					public void accept(Object o) {
						// Taps before the first load do nothing. An isAppended of 1 opens the
						// existing appeal, 0 opens the form, and any other value does nothing.
						if (forbidInfo != null) {
							if (forbidInfo.getIsAppended() == 1) {
								Intent intent = new Intent(ForbidUserActivity.this, ForbidComplainDetailActivity.class);
								IntentUtil.startActivity(ForbidUserActivity.this, intent);
							} else if (forbidInfo.getIsAppended() == 0) {
								Intent intent = new Intent(ForbidUserActivity.this, ForbidComplainPublishActivity.class);
								IntentUtil.startActivity(ForbidUserActivity.this, intent);
							}
						}
					}
				});

		// reinstall runs with the loading indicator. On success the welcome screen opens and this
		// one closes; on failure the error is shown and the user stays here.
		RxView.clicks(findViewById(R.id.tv_logout))
				.throttleFirst(1, TimeUnit.SECONDS)
				.subscribeOn(AndroidSchedulers.mainThread())
				.subscribe(o -> AccountRepository.reinstall()
								.compose(bindLoadingAndLife(null, false))
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(profile -> {
									WelcomeActivity.openWelcome(this, true);
									IntentUtil.closeActivity(this);
								}, e -> {
									LogUtils.e(e);
									ToastUtils.show(ExceptionUtils.getDescription(e));
								})
				);

		vLoading.setOnLoadingAgainClickListener(view -> initData());
	}

	/**
	 * Reloading on every start refreshes the message and the appeal state after the user returns
	 * from the appeal screens.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	private void initData() {
		RepositoryProvider.providerComplainRepository()
				.getUserForbidInfo()
				.compose(bindToLifecycle())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(new Consumer<Disposable>() {

					@Override
					public void accept(Disposable disposable) {
						// The loading widget is shown only for the first load; later refreshes
						// keep the previous message visible.
						if (!disposable.isDisposed() && forbidInfo == null) {
							vLoading.setVisibility(View.VISIBLE);
							vLoading.setComicLoading(0, 0, 0);
						}
					}
				})
				.subscribe(new Consumer<ForbidInfo>() {

					@Override
					public void accept(ForbidInfo info) {
						forbidInfo = info;

						vLoading.setVisibility(View.GONE);

					// A %s in the text is replaced by the key wrapped in a coloured font tag, and
					// the result is read as HTML. For the word "Reason: %s" and the key "spam",
					// only "spam" is shown in that colour. Without %s, the word is set as plain
					// text.
					if (!TextUtils.isEmpty(info.getWord()) && info.getWord().contains("%s")) {
						tvMessage.setText(Html.fromHtml(String.format(info.getWord(), "<font color=\"#FB7D83\">" + info.getKey() + "</font>")));
					} else {
						tvMessage.setText(info.getWord());
					}
					}
				}, new Consumer<Throwable>() {

					// Switches the widget to its failure state; its retry click, set in onCreate,
					// calls initData again.
					@Override
					public void accept(Throwable throwable) {
						vLoading.setVisibility(View.VISIBLE);
						vLoading.setComicLoading(4, R.drawable.loading_fail, 0);
					}
				});
	}
}
