/*
 * Static helpers that build and show the app's dialogs: a grid-menu AlertDialog, confirm dialogs
 * with one to three buttons made through CustomDialog.Builder, a three-item production menu and a
 * one-field edit dialog, plus a pair of calls that dim and restore an Activity window. The int and
 * btnNum overloads of createCustomDialog look up resource strings and default button labels, then
 * pass them to the string-label versions, which decide which buttons to add from which labels are
 * non-empty. In the confirm, production and edit dialogs, each button forwards to the caller's
 * interface and then dismisses, both only when that interface is non-null.
 */
package com.evneren.gugu.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.interfaces.IDialogUtil;
import com.evneren.gugu.interfaces.IEditDialog;
import com.evneren.gugu.interfaces.IProductionDialog;
import com.evneren.gugu.utils.string.StringUtil;
import com.evneren.gugu.widget.CustomDialog;

/**
 * <p/>
 * 弹窗工具
 */
public class DialogUtil {
	/**
	 * Casts the context to Activity, so any other Context throws ClassCastException; window alpha
	 * 0.7 leaves the whole Activity window 30% transparent until setbackgroundNormal sets it back
	 * to 1.
	 */
	public static void setbackgroundDark(Context context) {
		WindowManager.LayoutParams _layoutParams = ((Activity) context).getWindow().getAttributes();
		_layoutParams.alpha = 0.7f;
		((Activity) context).getWindow().setAttributes(_layoutParams);
	}

	/**
	 * Undoes setbackgroundDark by writing alpha 1; without an earlier dim it changes nothing
	 * visible.
	 */
	public static void setbackgroundNormal(Context context) {
		WindowManager.LayoutParams _layoutParams = ((Activity) context).getWindow().getAttributes();
		_layoutParams.alpha = 1f;
		((Activity) context).getWindow().setAttributes(_layoutParams);
	}

	/**创建带网格菜单的弹窗**/
	public static AlertDialog createDialog(View view, Context context
			, BaseAdapter baseAdapter
			, IDialogUtil callBack){
		// The alert is shown before its window gets the custom view, so the caller's layout
		// replaces the alert's default content instead of being overwritten when the dialog is
		// first displayed.
		AlertDialog _menuDialog = new AlertDialog.Builder(context).create();
		_menuDialog.show();
		_menuDialog.getWindow().setContentView(view);
		_menuDialog.setCancelable(true);

		// The supplied view must contain a GridView with id dhm_ll_gv_more, or setAdapter fails on
		// a null view.
		GridView _gridViewMore=(GridView)view.findViewById(R.id.dhm_ll_gv_more);
		_gridViewMore.setAdapter(baseAdapter);
		// Item clicks are passed through with the grid's own arguments and do not close the menu;
		// the caller closes it through the returned AlertDialog.
		_gridViewMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (callBack != null) {
					callBack.onItemClickListener(parent, view, position, id);
				}
			}
		});
		return _menuDialog;
	}
	/**
	 * 创建弹窗
	 * @param context
	 * @param btnNum	1:一个按钮，2两个按钮
	 * @param title		标题
	 * @param message	提示信息
	 * @param dialogCallBack 回调
	 */
	public static void createCustomDialog(Context context, int title, int message, int btnNum, ICustomDialog dialogCallBack){
		// Turns the title and message resource ids into strings and hands them to the btnNum
		// overload, which picks the button labels.
		createCustomDialog(context
				, context.getResources().getString(title)
				, context.getResources().getString(message)
				, btnNum, dialogCallBack);
	}
	/**
	 * Both labels non-empty gives a positive and a negative button, only yesButton gives a single
	 * positive button, and an empty yesButton adds no buttons at all; each handler calls its
	 * callback method and then dismisses.
	 */
	public static void createCustomDialog(Context context, String title, String message, String yesButton, String noButton, final ICustomDialog dialogCallBack) {
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(context);

		ibuilder.setTitle(title);
		ibuilder.setMessage(message);

		if (!TPUtil.isStrEmpty(noButton) && !TPUtil.isStrEmpty(yesButton)) {
			ibuilder.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialogCallBack != null) {
						dialogCallBack.onPositiveButton();
						dialog.dismiss();
					}
				}
			});
			ibuilder.setNegativeButton(noButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialogCallBack != null) {
						dialogCallBack.onNegativeButton();
						dialog.dismiss();
					}
				}
			});
		} else if (!TPUtil.isStrEmpty(yesButton) && TPUtil.isStrEmpty(noButton)) {
			ibuilder.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialogCallBack != null) {
						dialogCallBack.onPositiveButton();
						dialog.dismiss();
					}
				}
			});
		}

		ibuilder.create().show();
	}

	// 三个按钮
	public static void createCustomDialog(Context context, String title, String message, String yesButton, String noButton, String neutralButton, final IThreeButtonDialog dialogCallBack) {
		// Steps down from three buttons to two to one: all three labels present adds positive,
		// negative and neutral; an empty neutralButton falls to the positive and negative pair;
		// only yesButton gives one positive button; an empty yesButton adds none.
		CustomDialog.Builder ibuilder = new CustomDialog.Builder(context);

		ibuilder.setTitle(title);
		ibuilder.setMessage(message);

		if (!TPUtil.isStrEmpty(noButton) && !TPUtil.isStrEmpty(yesButton) && !TPUtil.isStrEmpty(neutralButton)) {
			ibuilder.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialogCallBack != null) {
						dialogCallBack.onPositiveButton();
						dialog.dismiss();
					}
				}
			});
			ibuilder.setNegativeButton(noButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialogCallBack != null) {
						dialogCallBack.onNegativeButton();
						dialog.dismiss();
					}
				}
			});
			// Neutral clicks report through onNeutralButton, the only callback this overload adds
			// beyond the two-button version.
			ibuilder.setNeutralButton(neutralButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialogCallBack != null) {
						dialogCallBack.onNeutralButton();
						dialog.dismiss();
					}
				}
			});
		} else if (!TPUtil.isStrEmpty(noButton) && !TPUtil.isStrEmpty(yesButton)) {
			ibuilder.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialogCallBack != null) {
						dialogCallBack.onPositiveButton();
						dialog.dismiss();
					}
				}
			});
			ibuilder.setNegativeButton(noButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialogCallBack != null) {
						dialogCallBack.onNegativeButton();
						dialog.dismiss();
					}
				}
			});
		} else if (!TPUtil.isStrEmpty(yesButton) && TPUtil.isStrEmpty(noButton)) {
			ibuilder.setPositiveButton(yesButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialogCallBack != null) {
						dialogCallBack.onPositiveButton();
						dialog.dismiss();
					}
				}
			});
		}

		ibuilder.create().show();
	}

	public static void createCustomDialog(Context context, String title, String message, int btnNum, ICustomDialog dialogCallBack){
		// Only 1 and 2 are handled: 2 uses the shared confirm and cancel labels, 1 passes the
		// confirm label with a null negative label, and any other value returns without showing a
		// dialog.
		if (btnNum == 2) {
			createCustomDialog(context
					, title, message
					, context.getResources().getString(R.string.gugu_customdialog_confirm)
					, context.getResources().getString(R.string.gugu_customdialog_cancel)
					, dialogCallBack);
		} else if (btnNum == 1) {
			createCustomDialog(context, title, message
					, context.getString(R.string.gugu_customdialog_confirm)
					, null
					, dialogCallBack);
		}
	}
	/**
	 * Callback for the three-button createCustomDialog overload, one method for each button.
	 */
	public interface IThreeButtonDialog{
		void onPositiveButton();
		void onNegativeButton();
		void onNeutralButton();
	}

	public static void createProductionDialog(Context context, int type
			, final IProductionDialog callBack){
		// Menu of three text items from view_production_dialog; tapping one calls its callback
		// method and dismisses, while a touch outside just cancels with no callback.
		final Dialog _mDialog = new Dialog(context, R.style.gugu_customdialog_style);
		//得到布局
		View view = LayoutInflater.from(context).inflate(R.layout.view_production_dialog, null);

		TextView tvItemShared = (TextView) view.findViewById(R.id.gugu_vpd_itemShared);
		tvItemShared.setText(context.getResources().getString(R.string.gugu_production_dialog_btn_textitem_shared));
		tvItemShared.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.onProductionShared();
					_mDialog.dismiss();
				}
			}
		});

		TextView tvItemBrowse = (TextView) view.findViewById(R.id.gugu_vpd_itemBrowse);
		tvItemBrowse.setText(context.getResources().getString(R.string.gugu_production_dialog_btn_textitem_ban));
		tvItemBrowse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.onProductionBrowse();
					_mDialog.dismiss();
				}
			}
		});

		TextView tvItemEdit = (TextView) view.findViewById(R.id.gugu_vpd_itemEdit);
		tvItemEdit.setText(context.getResources().getString(R.string.gugu_production_dialog_btn_textitem_edit));
		tvItemEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.onProductionEdit();
					_mDialog.dismiss();
				}
			}
		});

		_mDialog.setContentView(view);
		_mDialog.setCanceledOnTouchOutside(true);
		_mDialog.show();
	}

	public static void createEditDialog(final Context context, String title, String editText, final IEditDialog callBack){
		// Title plus an EditText prefilled with editText; confirm hands the EditText itself to the
		// callback, so the callback reads the current text from the field.
		final Dialog _mDialog = new Dialog(context, R.style.gugu_customdialog_style);
		//得到布局
		View view = LayoutInflater.from(context).inflate(R.layout.view_edit_dialog, null);

		TextView textViewTitle = (TextView) view.findViewById(R.id.textView_title);
		textViewTitle.setText(title);

		final EditText _editComicName= (EditText) view.findViewById(R.id.gugu_ved_editComicName);
		_editComicName.setText(editText);

		TextView _tvEnter = (TextView) view.findViewById(R.id.gugu_ved_ll_tvEnter);
		_tvEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					// Input is trimmed before the check, so blank or whitespace-only text is
					// rejected: the error string is traced and the dialog stays open.
					if(StringUtil.isEmpty(_editComicName.getText().toString().trim())){
						CreateUtils.trace(DialogUtil.class, context.getString(R.string.gugu_error401), context.getString(R.string.gugu_error401));
					}else{
						callBack.onPositiveButton(_editComicName);
						_mDialog.dismiss();
					}
				}
			}
		});

		TextView _tvCancel = (TextView) view.findViewById(R.id.gugu_ved_ll_tvCancel);
		_tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.onNegativeButton();
					_mDialog.dismiss();
				}
			}
		});

		_mDialog.setContentView(view);
		_mDialog.setCanceledOnTouchOutside(true);
		// The keyboard is requested from the show listener because the EditText has to be in a
		// visible window before showSoftInput can open the input method.
		_mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(_editComicName, InputMethodManager.SHOW_IMPLICIT);

			}
		});
		_mDialog.show();
	}
}
