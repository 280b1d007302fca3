/*
 * Shows a notice dialog with a user's avatar and identity badge, the nickname in dark text
 * followed by a string resource, and an income value. showWithData constructs the dialog, fills it
 * through setData and shows it. setData relies on the layout the constructor sets. The confirm
 * button closes the dialog, acting only on the first click in each one-second window, and that
 * subscription is bound to the dialog's lifecycle.
 */
package com.evneren.gugu.modules.user.dialog;

import android.content.Context;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.HtmlStringBuilder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class FirstIncomeDialog extends BaseDialog {

	public FirstIncomeDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_first_income);
	}

	public static FirstIncomeDialog showWithData(Context context, String avatar, String nickName, String income, int authType) {
		FirstIncomeDialog dialog = new FirstIncomeDialog(context);
		dialog.setData(avatar, nickName, income, authType);
		dialog.show();
		return dialog;
	}

	public void setData(String avatar, String nickName, String income, int authType) {
		UserAvatar userAvatar = findViewById(R.id.user_avatar);
		userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(avatar, 50, 50));
		userAvatar.setIdentity(authType);

		HtmlStringBuilder text = new HtmlStringBuilder();
		text.appendColorStr("#222222", nickName)
				.appendSpace().appendStr(ResourcesUtils.getString(R.string.first_income_desc_1));
		((TextView) findViewById(R.id.tv_income_name)).setText(text.build());
		((TextView) findViewById(R.id.tv_income_count)).setText(income);

		RxView.clicks(findViewById(R.id.btn_sure))
				.throttleFirst(1, TimeUnit.SECONDS)
				.compose(bindToLifecycle())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Object>() {
					@Override
					public void accept(Object o) {
						dismiss();
					}
				});
	}
}
