/*
 * Shows a centered confirmation dialog as soon as it is constructed, with an optional custom title
 * and one confirm view. Tapping that view dismisses the dialog and then notifies an optional
 * listener. Because the constructor already calls show, a listener set through setCallBack after
 * construction still gets the click, since the field is read only at tap time.
 */
package com.evneren.gugu.modules.user.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;

public class DiamondConvertSucceedDialog extends BaseDialog implements View.OnClickListener{

	private TextView mTextViewTitle;
	private IDiamondConvertSucceedDialogCallBack mCallBack;

	private String title;

	/**
	 * Title is stored before initView runs because initView reads it to fill the title view.
	 */
	public DiamondConvertSucceedDialog(Context context, String title) {
		super(context);
		this.title = title;
		initView();
	}

	public void setCallBack(IDiamondConvertSucceedDialogCallBack callBack) {
		mCallBack = callBack;
	}

	private void initView() {
		View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_diamond_conver_succeed, null);
		root.findViewById(R.id.textViewEnter).setOnClickListener(this);
		setContentView(root);
		mTextViewTitle = root.findViewById(R.id.textViewTitle);
		// When TPUtil.isStrEmpty reports the title empty, the layout's own title text is kept.
		if (!TPUtil.isStrEmpty(title)) {
			mTextViewTitle.setText(title);
		}
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = ScreenUtil.getWidthPixels();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		setCanceledOnTouchOutside(true);
		// Changes to width and height in the fetched attributes take effect only once they are
		// written back with setAttributes.
		dialogWindow.setAttributes(lp);

		show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textViewEnter:
				dismiss();
				// The dialog closes first, and the listener is optional, so a null callback only
				// closes it.
				if (mCallBack != null)
					mCallBack.onDiamondConvertSucceedDialogEnterClick();
				break;
		}
	}

	public interface IDiamondConvertSucceedDialogCallBack {

		void onDiamondConvertSucceedDialogEnterClick();

	}

}
