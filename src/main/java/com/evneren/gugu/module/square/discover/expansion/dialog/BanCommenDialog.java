/*
 * Shows a confirmation dialog whose title is the supplied message and whose buttons depend on an
 * integer type. The type is kept in a field so the click handlers can branch on it. Type 1 offers
 * a confirm button and a complaint button, which records an analytics event and opens
 * ForbidComplainPublishActivity. Types above 1 show a single acknowledgement button.
 */
package com.evneren.gugu.module.square.discover.expansion.dialog;

import android.content.Context;
import android.content.Intent;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.complain.ForbidComplainPublishActivity;

public class BanCommenDialog extends CommandDialog {
	public static BanCommenDialog show(Context context,String msg,int type) {
		BanCommenDialog dialog = new BanCommenDialog(context,msg,type);
		dialog.show();
		return dialog;
	}

	private int type;

	public BanCommenDialog(Context context,String msg,int type) {
		super(context);

		this.type = type;

		ConfirmCommand command = new ConfirmCommand();
		command.title = msg;
        // Types below 1 set only the title on the command.
        if(type > 1) {
            command.accept = "我知道啦";
            command.rejectRes = 0;
            command.reject = "";
        } else if(type == 1){
            command.accept = "确认";
            command.rejectRes = R.string.activity_im_complain_title;
        }

		setCommand(command);
	}

	@Override
	protected void performAcceptCommand() {
		super.performAcceptCommand();
		// Accepting records an analytics event only for type 1, then closes the dialog.
		onDismiss();
	}

	@Override
	protected void performRejectCommand() {
		super.performRejectCommand();
		if(type == 1){
            AnalyticsUtil.trackEvent("gc403");
			Intent intent = new Intent(getContext(), ForbidComplainPublishActivity.class);
			getContext().startActivity(intent);
		}
	}

	private void onDismiss() {
        if(type == 1){
            AnalyticsUtil.trackEvent("gc404");
        }
		dismiss();
	}
}
