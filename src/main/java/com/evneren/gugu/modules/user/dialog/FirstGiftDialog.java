/*
 * Builds a notice dialog with a user's avatar and identity badge, a nickname line, and a
 * description that carries two inline icons and a highlighted 80% figure. showWithData is the
 * usual entry point: it constructs the dialog, fills the views with setData and shows it. setData
 * must follow the constructor because it looks up views in the layout the constructor installs.
 * Each setData call also subscribes to confirm clicks again.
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

public class FirstGiftDialog extends BaseDialog {

	public FirstGiftDialog(Context context) {
		super(context);
		setContentView(R.layout.dialog_first_gift);
	}

	public static FirstGiftDialog showWithData(Context context, String avatar, String nickName, int authType) {
		FirstGiftDialog dialog = new FirstGiftDialog(context);
		dialog.setData(avatar, nickName, authType);
		dialog.show();
		return dialog;
	}

	public void setData(String avatar, String nickName, int authType) {
		UserAvatar userAvatar = findViewById(R.id.user_avatar);
		// The avatar URL goes through QiniuUtil.fixQiniuServerUrl with 50 and 50 before it is
		// loaded.
		userAvatar.setAvatar(QiniuUtil.fixQiniuServerUrl(avatar, 50, 50));
		userAvatar.setIdentity(authType);

		HtmlStringBuilder text = new HtmlStringBuilder();
		text.appendColorStr("#222222", nickName)
				.appendSpace().appendStr(ResourcesUtils.getString(R.string.dialog_first_gift_desc_1));
		((TextView) findViewById(R.id.tv_name)).setText(text.build());

		HtmlStringBuilder percentText = new HtmlStringBuilder();
		percentText.appendStr(ResourcesUtils.getString(R.string.dialog_first_gift_desc_2))
				.appendDrawable(R.drawable.icon_jz_30).appendStr("/")
				.appendDrawable(R.drawable.icon_coin_30).appendStr("，")
				.appendColorStr("#ffc71c", "80%").appendStr(ResourcesUtils.getString(R.string.dialog_first_gift_desc_3));
		((TextView) findViewById(R.id.tv_percent_desc)).setText(percentText.build());

		// Only the first click in each one-second window reaches dismiss, so a quick double tap
		// closes the dialog once. bindToLifecycle ties the subscription to the dialog's lifecycle.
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
