/*
 * Shows a screen-wide dialog 60 dp tall that touches outside it cannot close, and passes taps on
 * its male and female views to a SelectSexListener.
 */
package com.evneren.gugu.create.views.diy;

import android.content.Context;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.utils.ScreenUtil;
import com.evneren.gugu.utils.overlay.BaseDialog;

public class DiySelectSexDialog extends BaseDialog implements View.OnClickListener {

	private View mView;
	
	private SelectSexListener mSelectSexListener;
	
	public DiySelectSexDialog(Context context) {
		super(context);
		mView = View.inflate(context, R.layout.view_create_diy, null);
		this.setContentView(mView);
		this.setWidthAndHeight(ScreenUtil.getWidthPixels(), ScreenUtil.dpToPx(60.0F));
		this.setCanceledOnTouchOutside(false);
		mView.findViewById(R.id.create_male).setOnClickListener(this);
		mView.findViewById(R.id.create_female).setOnClickListener(this);
	}

	public SelectSexListener getmSelectSexListener() {
		return mSelectSexListener;
	}

	public void setmSelectSexListener(SelectSexListener mSelectSexListener) {
		this.mSelectSexListener = mSelectSexListener;
	}

	@Override
	public void onClick(View v) {
		// With no listener set, taps are ignored; the field is read on each click, so the listener
		// can be set or replaced after the dialog is built.
		if (mSelectSexListener == null)
			return;
		switch (v.getId()) {
		case R.id.create_male:
			mSelectSexListener.onSelectMale();
			break;
		case R.id.create_female:
			mSelectSexListener.onSelectFemale();
			break;

		default:
			break;
		}
	}
	
	public static interface SelectSexListener {
		void onSelectMale();
		void onSelectFemale();
	}
}
