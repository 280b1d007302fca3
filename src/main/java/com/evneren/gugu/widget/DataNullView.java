/*
 * Shows an empty-data state with optional top and bottom text and an optional create button.
 * Callers set mStrTop, mStrBottom and mHasBtn, then call setView to apply them. A button click
 * logs an analytics event and then takes one of three paths. It opens registration through
 * TPUtil.open, shows a NewLoadingDialog whose import-success callback leads to createComic, or
 * calls createComic directly. createComic shows a progress dialog and requests a new draft from
 * CreateComicApi; each of its three callbacks closes that dialog and then opens CreateActivity
 * with the returned comic or reports an error.
 */
package com.evneren.gugu.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.create.CreateComicApi;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

public class DataNullView extends LinearLayout implements View.OnClickListener, CreateComicApi.ICreateComicCallback,
		NewLoadingDialog.OnDIYImportSuccess {
	private View mView;
	private LinearLayout mContainer;

	private Context mContext;
	private Activity mActivity;
	private TextView textViewTop,textViewBottom,btnCreate;
	private SeekBar mSeekBar;
	private String mStrTop;
	private String mStrBottom;
	private boolean mHasBtn;
	private Handler mHandler;
	private CreateComicApi mCreateComicApi;
	public DataNullView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	public DataNullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public DataNullView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}
	/**
	 * Only later uses of mContext change; mCreateComicApi keeps the context it was built with in
	 * initView.
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}
	public Activity getmActivity() {
		return mActivity;
	}

	/**
	 * Progress dialogs are shown and stopped against this activity, and NewLoadingDialog uses it
	 * instead of mContext when it is set.
	 */
	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}
	public String getmStrTop() {
		return mStrTop;
	}
	
	/**
	 * These values take effect only when setView is next called.
	 */
	public void setmStrTop(String mStrTop) {
		this.mStrTop = mStrTop;
	}

	public String getmStrBottom() {
		return mStrBottom;
	}

	public void setmStrBottom(String mStrBottom) {
		this.mStrBottom = mStrBottom;
	}

	public boolean ismHasBtn() {
		return mHasBtn;
	}

	public void setmHasBtn(boolean mHasBtn) {
		this.mHasBtn = mHasBtn;
	}

	private void init() {
		CreateUtils.trace(this, " init()");
		mView = inflate(mContext, R.layout.view_datanull, this);
		initView();

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		CreateUtils.trace(this, " initView()");
		mContainer = (LinearLayout) mView.findViewById(R.id.gugu_vdn_llContainer);
		textViewTop = (TextView) mView.findViewById(R.id.textView_top);
		textViewBottom = (TextView) mView.findViewById(R.id.textView_bottom);
		btnCreate = (TextView) mView.findViewById(R.id.textView_btnCreate);
		mHandler = new Handler();
		mCreateComicApi = new CreateComicApi(mContext, this);
	}

	/**
	 * 设置顶部、底部文字及创作按钮
	 */
	public void setView() {
		CreateUtils.trace(this, "setView()");
		// Re-shows the container in case it was set to GONE since the last call.
		if (mContainer.getVisibility() == View.GONE) {
			mContainer.setVisibility(View.VISIBLE);
		}
		// Each text view is hidden when TPUtil.isStrEmpty reports its string empty, and shown with
		// the text otherwise.
		if (TPUtil.isStrEmpty(mStrTop)) {
			textViewTop.setVisibility(View.GONE);
		} else {
			textViewTop.setVisibility(View.VISIBLE);
			textViewTop.setText(mStrTop);
		}
		if (TPUtil.isStrEmpty(mStrBottom)) {
			textViewBottom.setVisibility(View.GONE);
		} else {
			textViewBottom.setVisibility(View.VISIBLE);
			textViewBottom.setText(mStrBottom);
		}
        // The click listener is attached only when the button is shown; a later call with mHasBtn
        // false hides the button but keeps the listener.
        if(mHasBtn){
            CreateUtils.trace(this, " setView()==" + mHasBtn);
            btnCreate.setVisibility(VISIBLE);
            btnCreate.setOnClickListener(this);
        }else{
            CreateUtils.trace(this, " setView()==" + mHasBtn);
            btnCreate.setVisibility(GONE);
        }
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_btnCreate:
				CreateUtils.trace(this, "click 去创作");
			UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A317);
				checkDIYActivity();
			break;

		default:
			break;
		}
	}

	/**
	 * 检验DIY素材
	 */
	private void checkDIYActivity() {
			// Checks run in order: registration first, then the imported DIY package; only a
			// registered user who has it imported creates a draft right away.
			if (!Settings.isRegistered()) {
				TPUtil.open(mContext,true);
			} else if (!Settings.hasDIYImported()) {
				// 没导将素材包
				new NewLoadingDialog(mActivity != null ? mActivity : mContext, this);
			} else {
				createComic();
			}
	}

	/**
	 * 创建动漫
	 */
	private void createComic() {
		// Also reached from onDIYImportSuccess after the import dialog finishes.
		TPUtil.startProgressDialog(mContext.getString(R.string.loading), mActivity,false);
		mCreateComicApi.createNewDraft();
	}

	@Override
	public void onCreateComicServiceError() {
		TPUtil.stopProgressDialog(mActivity);
		CreateUtils.trace(this, "onCreateComicServiceError()", mContext, R.string.common_api_failure);
	}

	@Override
	public void onCreateComicSuccess(comics comics) {
		CreateUtils.trace(this, "onCreateComicSuccess() " + comics);
		TPUtil.stopProgressDialog(mActivity);
		startCreateActivity(comics);
	}

	@Override
	public void onCreateComicNetworkError() {
		TPUtil.stopProgressDialog(mActivity);
		CreateUtils.trace(this, "onCreateComicNetworkError()", mContext, R.string.common_network_error);
	}

	@Override
	public void onDIYImportSuccess() {
		CreateUtils.trace(this, "onDIYImportSuccess()");
		createComic();
	}

	private void startCreateActivity(comics comic) {
		CreateUtils.trace(this, "startCreateActivity() " + comic);
		// The draft manager is updated with the new comic before CreateActivity opens with its id,
		// title and data_json.
		UserDraftManager.getInstance().updateComic(comic);
		CreateActivity.open(mContext, comic.getId(), comic.getTitle(), comic.getData_json(), false);
	}

}
