/*
 * Shows the task list, with a header for sign-in progress and one done-flag per task row. The
 * header's progress comes from the DAY value in Settings when the list is built. The task flags
 * come from a single UserTaskApi request made in onCreate; resuming does not fetch them again. A
 * successful response replaces the adapter's flag array and redraws the list.
 */
package com.evneren.gugu.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.MyTasksAdapter;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMLocationKey;
import com.evneren.gugu.api.users.UserTaskApi;
import com.evneren.gugu.model.SignInInfo;
import com.evneren.gugu.model.userpackage.UserTaskInfo;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

/* 我的任务
 * 
 */
public class MyTasksActivity extends BaseActivity implements View.OnClickListener,
		UserTaskApi.IUserTaskCallBack {

	private TextView ctLLRLTVTitle, am_rl_tvSigninData;
	private ListView amLLLVTasks;
	private RelativeLayout dca_ll_rlSignin;
	private MyTasksAdapter _adapter;
	private ProgressBar am_ll_pbSigninCount;

	private Handler _handler;
	private PopupWindow _popupWindow;
	private SignInInfo _signInInfo;
	private String _signInData;
	private int _coins;

	// API对象
	private UserTaskApi userTaskApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mytasks);
		// 设置UM统计
		mInfo = UMAnalyticsManager.getInstance().setmInfo(UMLocationKey.UM_L21,
				false, false);

		userTaskApi = new UserTaskApi(this, this);
		initView();
		// Requested once per creation. Returning to the screen keeps the flags from the first
		// response.
		userTaskApi.getUserTask(Settings.getUserId());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 初始化控件
	private void initView() {
		// The progress bar and its label live in the header view, so they are looked up there, not
		// in the activity layout.
		View _headerView = LayoutInflater.from(this).inflate(
				R.layout.listview_mytasks_headerview, null);
		View _footerView = LayoutInflater.from(this).inflate(
				R.layout.listview_mytasks_footerview, null);

		ctLLRLTVTitle = (TextView) findViewById(R.id.ct_rl_tvTitle);
		amLLLVTasks = (ListView) findViewById(R.id.amLLLVTasks);
		dca_ll_rlSignin = (RelativeLayout) findViewById(R.id.dca_ll_rlSignin);
		findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
		am_ll_pbSigninCount = (ProgressBar) _headerView
				.findViewById(R.id.am_ll_pbSigninCount);
		am_rl_tvSigninData = (TextView) _headerView
				.findViewById(R.id.am_rl_tvSigninData);
		amLLLVTasks.addHeaderView(_headerView);
		amLLLVTasks.addFooterView(_footerView);
		_adapter = new MyTasksAdapter(this);
		amLLLVTasks.setAdapter(_adapter);
		ctLLRLTVTitle.setText(R.string.mta_title);
		// DAY is read from Settings as a decimal string, and empty counts as 0. A stored "4" sets
		// progress 4 and the label to text a + "4" + text b.
		am_ll_pbSigninCount
				.setProgress(Integer
						.parseInt("".equals(Settings
								.getVal(Constants.DAY)) ? "0" : Settings
								.getVal(Constants.DAY)));
		_signInData = "".equals(Settings.getVal(Constants.DAY)) ? "0" : Settings
				.getVal(Constants.DAY);
		String s = getResources().getString(R.string.mta_progress_txt_a)
				+ _signInData
				+ getResources().getString(R.string.mta_progress_txt_b);
		am_rl_tvSigninData.setText(s);
	}

	// 点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ct_rl_ivBack:
			TPUtil.closeActivity(this);
			break;

		default:
			break;
		}
	}

	/**
	 * 打开任务列表界面
	 */
	public static void open(Context context) {
		TPUtil.startActivity(context, MyTasksActivity.class);
	}

	// -------------------userTask-------------------
	@Override
	public void onUserTaskSuccess(UserTaskInfo userTaskInfo) {
		// Nine flags line up with the adapter's rows. Entries 0 and 8 are always false. Entries 1
		// to 7 are true whenever the matching counter is anything but exactly "0": comic_share "2"
		// sets flag 3 true, and "0" leaves it false.
		Boolean[] _arrayMyTasksFlag = new Boolean[9];
		_arrayMyTasksFlag[0] = false;
		_arrayMyTasksFlag[1] = !userTaskInfo.getDay_sign().equals("0") ? true
				: false;
		_arrayMyTasksFlag[2] = !userTaskInfo.getComic_publish().equals("0") ? true
				: false;
		_arrayMyTasksFlag[3] = !userTaskInfo.getComic_share().equals("0") ? true
				: false;
		_arrayMyTasksFlag[4] = !userTaskInfo.getFollow_by().equals("0") ? true
				: false;
		_arrayMyTasksFlag[5] = !userTaskInfo.getComment_by().equals("0") ? true
				: false;
		_arrayMyTasksFlag[6] = !userTaskInfo.getLike_comic_by().equals("0") ? true
				: false;
		_arrayMyTasksFlag[7] = !userTaskInfo.getShareApp().equals("0") ? true
				: false;
		_arrayMyTasksFlag[8] = false;
		// The adapter gets a fresh array each time, and the notify call redraws every row from it.
		_adapter.set_arrayMyTasksFlag(_arrayMyTasksFlag);
		_adapter.notifyDataSetChanged();
	}

	/**
	 * Network and service errors leave whatever flags the adapter already has.
	 */
	@Override
	public void onUserTaskNetworkError(HttpException error, String msg) {
	}

	@Override
	public void onUserTaskServiceError() {
	}
}
