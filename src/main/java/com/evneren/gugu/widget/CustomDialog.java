/*
 * Builds a themed dialog from a fixed layout with a title, a message or custom view, and up to
 * three buttons. The nested Builder only stores values. create inflates the layout, hides or
 * reweights buttons according to which labels were set, wires each labelled button and fills the
 * message area. A labelled button with a listener calls it with the dialog and the matching
 * DialogInterface button constant; one without a listener just dismisses the dialog.
 */
package com.evneren.gugu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

public class CustomDialog extends Dialog
{
	public CustomDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public CustomDialog(Context context)
	{
		super(context);
	}

	/**
	 * Setters return the builder for chaining; values are read only inside create, so changes made
	 * after create do not affect a dialog already built.
	 */
	public static class Builder
	{
		private Context context;
		private String title;
		private String message;
		private View contentView;

		private String neutral_btnText;
		private OnClickListener neutral_btnClickListener;

		private String confirm_btnText;
		private OnClickListener confirm_btnClickListener;

		private String cancel_btnText;
		private OnClickListener cancel_btnClickListener;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setMessage(String message)
		{
			this.message = message;
			return this;
		}

		public Builder setMessage(int message)
		{
			// The resource must be plain text: getText returns a CharSequence, and the cast to
			// String only succeeds for unstyled strings.
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setTitle(int title)
		{
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title)
		{
			this.title = title;
			return this;
		}

		public Builder setContentView(View v)
		{
			this.contentView = v;
			return this;
		}

		/**
		 * 设置确定
		 */
		public Builder setPositiveButton(int confirm_btnText, OnClickListener listener)
		{
			this.confirm_btnText = (String) context.getText(confirm_btnText);
			this.confirm_btnClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String confirm_btnText, OnClickListener listener)
		{
			this.confirm_btnText = confirm_btnText;
			this.confirm_btnClickListener = listener;
			return this;
		}

		/**
		 * 设置取消
		 */
		public Builder setNegativeButton(int cancel_btnText, OnClickListener listener)
		{
			this.cancel_btnText = (String) context.getText(cancel_btnText);
			this.cancel_btnClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String cancel_btnText, OnClickListener listener)
		{
			this.cancel_btnText = cancel_btnText;
			this.cancel_btnClickListener = listener;
			return this;
		}

		/**
		 * 设置中性按钮
		 */
		public Builder setNeutralButton(int neutral_btnText, OnClickListener listener)
		{
			this.neutral_btnText = (String) context.getText(neutral_btnText);
			this.neutral_btnClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(String neutral_btnText, OnClickListener listener)
		{
			this.neutral_btnText = neutral_btnText;
			this.neutral_btnClickListener = listener;
			return this;
		}

		/**
		 * 通过CustomDialog.Builder类的create()函数生成CustomDialog对象
		 *
		 * @return 返回一个CustomDialog对象
		 */
		public CustomDialog create()
		{
			// A new CustomDialog and layout are made on each call, so one builder can create
			// several independent dialogs.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// 对话框样式
			final CustomDialog dialog = new CustomDialog(context,
					R.style.gugu_customdialog_style);

			View layout = inflater.inflate(R.layout.view_customdialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(R.id.gugu_vcd_ll_tvTitle)).setText(title);
			((TextView) layout.findViewById(R.id.gugu_vcd_ll_tvTitle)).getPaint().setFakeBoldText(true);
			// Without a title, or with one that is only whitespace, the message text is centred.
			if (title == null || title.trim().length() == 0)
			{
				((TextView) layout.findViewById(R.id.gugu_vcd_rl_tvMessage)).setGravity(Gravity.CENTER);
			}

			// All three labels are set: the neutral button takes weight 1 and the button row takes
			// weight 2. The neutral block below wires the neutral listener again, replacing the
			// one set here.
			if (neutral_btnText != null && confirm_btnText != null && cancel_btnText != null)
			{
				((Button) layout.findViewById(R.id.gugu_vcd_ll_btnConfirm)).setText(confirm_btnText);
				setLayoutParams(layout, 1, 2);
				if (neutral_btnClickListener != null)
				{
					((Button) layout.findViewById(R.id.gugu_vcd_ll_btnNeutral)).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							neutral_btnClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					});
				}
				else
				{
					((Button) layout.findViewById(R.id.gugu_vcd_ll_btnNeutral)).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
				}

			}
			else
			{
				// Confirm alone: only the confirm button stays.
				if (confirm_btnText != null && cancel_btnText == null)
				{
					layout.findViewById(R.id.gugu_vcd_ll_btnNeutral).setVisibility(View.GONE);
					layout.findViewById(R.id.gugu_vcd_ll_btnCancel).setVisibility(View.GONE);
				}
				// Confirm and cancel: neutral is INVISIBLE, so it still holds its space, and the
				// weights become 2 and 1. With confirm null neither branch runs, and the blocks
				// below decide what shows.
				if (confirm_btnText != null && cancel_btnText != null)
				{
					layout.findViewById(R.id.gugu_vcd_ll_btnNeutral).setVisibility(View.INVISIBLE);

					setLayoutParams(layout, 2, 1);
				}
			}

			// Runs whenever a neutral label exists, even if confirm or cancel is missing, in which
			// case no weights were set above.
			if (neutral_btnText != null)
			{
				((Button) layout.findViewById(R.id.gugu_vcd_ll_btnNeutral)).setText(neutral_btnText);
				if (neutral_btnClickListener != null)
				{
					((Button) layout.findViewById(R.id.gugu_vcd_ll_btnNeutral)).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							neutral_btnClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						}
					});
				}
				else
				{
					((Button) layout.findViewById(R.id.gugu_vcd_ll_btnNeutral)).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
				}
			}

			if (confirm_btnText != null)
			{
				((Button) layout.findViewById(R.id.gugu_vcd_ll_btnConfirm)).setText(confirm_btnText);
				if (confirm_btnClickListener != null)
				{
					((Button) layout.findViewById(R.id.gugu_vcd_ll_btnConfirm)).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							confirm_btnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
				else
				{
					((Button) layout.findViewById(R.id.gugu_vcd_ll_btnConfirm)).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
				}
			}
			else
			{
				// No confirm label: the confirm button is removed and cancel takes the
				// gugu_customdialog_btn_select background.
				layout.findViewById(R.id.gugu_vcd_ll_btnConfirm).setVisibility(View.GONE);
				layout.findViewById(R.id.gugu_vcd_ll_btnCancel).setBackgroundResource(
						R.drawable.gugu_customdialog_btn_select);
			}

			if (cancel_btnText != null)
			{
				((Button) layout.findViewById(R.id.gugu_vcd_ll_btnCancel)).setText(cancel_btnText);
				if (cancel_btnClickListener != null)
				{
					((Button) layout.findViewById(R.id.gugu_vcd_ll_btnCancel)).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							cancel_btnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
				else
				{
					((Button) layout.findViewById(R.id.gugu_vcd_ll_btnCancel)).setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
				}
			}
			else
			{
				// No cancel label: the same swap in the other direction, giving confirm that
				// background.
				layout.findViewById(R.id.gugu_vcd_ll_btnCancel).setVisibility(View.GONE);
				layout.findViewById(R.id.gugu_vcd_ll_btnConfirm).setBackgroundResource(
						R.drawable.gugu_customdialog_btn_select);
			}

			// A message wins over a custom view; the custom view replaces the message text only
			// when message is null.
			if (message != null)
			{
				((TextView) layout.findViewById(R.id.gugu_vcd_rl_tvMessage)).setText(message);
			}
			else if (contentView != null)
			{
				// The custom view is inserted at the removed text view's index with that view's
				// layout params, so it sits where the message was.
				View tvMessage = layout.findViewById(R.id.gugu_vcd_rl_tvMessage);
				ViewGroup messageParent = (ViewGroup) tvMessage.getParent();
				int messageIndex = messageParent.indexOfChild(tvMessage);
				messageParent.removeView(tvMessage);
				messageParent.addView(contentView, messageIndex, tvMessage.getLayoutParams());
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * 调整栏目布局
		 */
		private void setLayoutParams(View layout, float weight1, float weight2)
		{
			// Gives weight1 to the neutral button and weight2 to the row holding the other
			// buttons. Both have WRAP_CONTENT width and FILL_PARENT height, so the weights share
			// out leftover space when their parent is a weighted LinearLayout.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
			params.weight = weight1;

			Button btnNeutral = (Button) layout.findViewById(R.id.gugu_vcd_ll_btnNeutral);
			btnNeutral.setLayoutParams(params);

			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
			params2.weight = weight2;

			LinearLayout linearLayoutLayoutBtn = (LinearLayout) layout.findViewById(R.id.gugu_vcd_ll_llLayoutBtn);
			linearLayoutLayoutBtn.setLayoutParams(params2);
		}
	}
}
