/*
 * Builds and shows dialogs. There are confirm dialogs through CommandDialog with accept and reject
 * labels, a titled text-input dialog with an optional length limit, and a three-item action list,
 * plus a helper that restores full window opacity. Caller callbacks are bridged onto each dialog's
 * own listeners or click handlers. When a callback is null, no caller code runs when a button is
 * pressed. The int-based confirm variant resolves string resources and chooses its button set from
 * a type code.
 */
package com.evneren.gugu.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.interfaces.IEditDialog;
import com.evneren.gugu.common.interfaces.IProductionDialog;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class DialogUtil {

    /**
     * Resolves the title and message resource ids to strings, then defers to the String overload.
     * That overload picks the buttons from the type code.
     */
    public static void createCustomDialog(Context context, int title, int msg, int type, final ICustomDialog dialogCallBack) {
    	String contentTitle = context.getResources().getString(title);
    	String message = context.getResources().getString(msg);
    	createCustomDialog(context, contentTitle, message, type, dialogCallBack);
	}

    /**
     * 自定義對話框
     *
     * @param context
     * @param title
     * @param msg
     * @param dialogCallBack
     */
    public static void createCustomDialog(Context context, String title,
                                          String msg, String accept, String reject,
                                          final ICustomDialog dialogCallBack) {
        // The labels, title and message are copied into a ConfirmCommand. CommandDialog reads that
        // command when it is shown, so all fields are set before show.
        CommandDialog dialogFragment = new CommandDialog(context);
        ConfirmCommand confirmCommand = new ConfirmCommand();
        confirmCommand.accept = accept ;
        confirmCommand.reject = reject ;
        confirmCommand.title = title ;
        confirmCommand.msg = msg ;
        dialogFragment.setCommand(confirmCommand);
        // With a null callback, no listener is attached and the dialog is shown without reporting
        // which button was pressed.
        if (dialogCallBack != null) {
            dialogFragment.setOnCommandListener(new OnCommandListener() {
                @Override
                public void onRejectConfirmCommand(ConfirmCommand result) {
                    dialogCallBack.onNegativeButton();
                }

                @Override
                public void onAcceptConfirmCommand(ConfirmCommand result) {
                    dialogCallBack.onPositiveButton();
                }
            });
        }
        dialogFragment.show();
    }

    /**
     * 自定義對話框
     *
     * @param context
     * @param title
     * @param msg
     * @param type  2 為確認＋取消按鈕，1 為只有確認按鈕
     * @param dialogCallBack
     */
    public static void createCustomDialog(Context context, String title, String msg, int type, final ICustomDialog dialogCallBack) {
        // The type codes come from the submit-state constants: 2 gives confirm plus cancel, 1
        // gives confirm only. Any other value builds nothing and shows no dialog.
        if (type == Constants.INT_SUBMIT_STATE_INCLUDED) {
            String confirm = context.getResources().getString(R.string.confirm);
            String cancel = context.getResources().getString(R.string.gugu_customdialog_cancel);

            createCustomDialog(context, title, msg, confirm, cancel, dialogCallBack);

        } else if (type == Constants.INT_SUBMIT_STATE_REVIEW) {
            String confirm = context.getString(R.string.confirm);
            // Passes null as the reject label. How CommandDialog displays a null reject label
            // decides whether a second button appears.
            createCustomDialog(context, title, msg, confirm, null, dialogCallBack);
        }
    }

    public static void createEditDialog(final Context context, String title,
                                        String text, String hint, boolean inputLimit,
                                        final IEditDialog callBack) {
        final Dialog editDialog = new Dialog(context, R.style.gugu_customdialog_style);
        View baseView = LayoutInflater.from(context).inflate(R.layout.view_edit_dialog, null);

        TextView tvTitle = (TextView) baseView.findViewById(R.id.textView_title);
        tvTitle.setText(title);

        final EditText editText = (EditText) baseView.findViewById(R.id.gugu_ved_editComicName);
        editText.setText(text);
        editText.setHint(hint);

        TextView tvEnter = (TextView) baseView.findViewById(R.id.gugu_ved_ll_tvEnter);
        // Input is trimmed before the check. Whitespace-only text is treated as empty: it is
        // traced as an error and the dialog stays open. The dialog is dismissed only after
        // onPositiveButton returns.
        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {

                    String strInput = editText.getText().toString().trim();
                    if (StringUtil.isEmpty(strInput)) {
                        CreateUtils.trace(DialogUtil.class, context.getString(R.string.gugu_error401), context.getString(R.string.gugu_error401));
                        return;
                    }

                    callBack.onPositiveButton(editText);
                    editDialog.dismiss();
                }
            }
        });

        if (inputLimit) {
            // Applied after setText, so the 10-character filter limits only later edits and any
            // longer pre-filled text stays. setFilters also replaces any filters the layout
            // already set.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        }

        TextView tvCancel = (TextView) baseView.findViewById(R.id.gugu_ved_ll_tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback, neither button dismisses the dialog. It then closes only
                // by touching outside it or by going back.
                if (callBack != null) {
                    callBack.onNegativeButton();
                    editDialog.dismiss();
                }
            }
        });

        editDialog.setContentView(baseView);
        editDialog.setCanceledOnTouchOutside(true);

        // The keyboard is requested only once the dialog is shown, because the EditText has to be
        // in a visible window first.
        editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager)
                        context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        editDialog.show();

        //将光标标到文字后面
        editText.setSelection(editText.getText().length());
    }

    /**
     * Brings the activity window back to full opacity after a popup dimmed it.
     */
    public static void setbackgroundNormal(Context context) {
        // The context must be an Activity, or the cast throws ClassCastException. Setting alpha to
        // 1 undoes any dimming made through the same window attributes.
        WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
        layoutParams.alpha = 1f;
        ((Activity) context).getWindow().setAttributes(layoutParams);
    }

    /**
     * A list of three actions: the first calls onProductionShared, the second onProductionBrowse
     * and the third onProductionEdit.
     */
    public static void createProductionDialog(Context context, String title1, String title2, String title3,
                                              final IProductionDialog callBack) {
        new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{title1, title2, title3}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack == null) {
                            return;
                        }
                        // Any index other than 0 and 1 goes to onProductionEdit.
                        if (which == 0) {
                            callBack.onProductionShared();
                        } else if (which == 1) {
                            callBack.onProductionBrowse();
                        } else {
                            callBack.onProductionEdit();
                        }
                    }
                })
                .setCancelable(true)
                .show();
    }
}
