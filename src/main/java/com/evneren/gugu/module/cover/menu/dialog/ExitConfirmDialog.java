/*
 * Static helper that shows a command dialog asking whether to save before exiting. The reject
 * button maps to onClickExit and the accept button to onClickSave.
 */
package com.evneren.gugu.module.cover.menu.dialog;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;

/**
 * Exit and save confirmation
 */
public class ExitConfirmDialog {

	/**
	 * Only the static show() is used, so there are no instances.
	 */
	private ExitConfirmDialog() {
	}

	public static void show(@NonNull Activity activity, @NonNull final OnButtonClickListener listener) {
		CommandDialog dialog = new CommandDialog(activity);
		ConfirmCommand confirmCommand = new ConfirmCommand();
		confirmCommand.msg = activity.getString(R.string.cover_menu_dialog_exit_save_tips);
		confirmCommand.reject = activity.getString(R.string.cover_menu_dialog_exit_save_btn_cancel);
		confirmCommand.accept = activity.getString(R.string.cover_menu_dialog_exit_save_btn_confirm);
		dialog.setCommand(confirmCommand);
		dialog.setOnCommandListener(new OnCommandListener() {
			// Reject is the exit button here, not a cancel, and it calls onClickExit.
			@Override
			public void onRejectConfirmCommand(ConfirmCommand command) {
				listener.onClickExit();
			}

			@Override
			public void onAcceptConfirmCommand(ConfirmCommand command) {
				listener.onClickSave();
			}
		});
		dialog.show();
	}


	/**
	 * The dialog itself neither saves nor exits; the caller does both inside these callbacks.
	 */
	public interface OnButtonClickListener {
		void onClickSave();
		void onClickExit();
	}
}
