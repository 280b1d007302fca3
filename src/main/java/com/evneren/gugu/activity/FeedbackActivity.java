/*
 * Shows a conversation of feedback messages held by FeedBackManager and lets the user send new
 * ones. loadData reads all messages as JSON and shows a single greeting entry when there are none.
 * Otherwise it rebuilds the adapter's list only when the message count has changed, then scrolls
 * to the newest entry. While the screen is in the foreground, a Timer calls loadData through a
 * main-thread Handler, first after five seconds and then every eight. onPause and onDestroy cancel
 * the timer. Tapping the contact label copies part of its text to the clipboard.
 */
package com.evneren.gugu.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evneren.gugu.R;
import com.evneren.gugu.adapter.FeedbackAdapter;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.feedback.FeedBackManager;
import com.evneren.gugu.feedback.IFeedBackCallBack;
import com.evneren.gugu.feedback.JMFeedBackData;
import com.evneren.gugu.utils.TPUtil;
import com.umeng.fb.model.Reply;
import com.umeng.fb.util.Res;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements IFeedBackCallBack,View.OnClickListener{

	//view
	private EditText afRLETFeedBack;
	private PullToRefreshListView afLLLVFeedBack;
	private TextView ct_rl_tvTitle;
	private TextView mTextQQ;
	//manager
	private FeedBackManager _manager;
	//adapter
	private FeedbackAdapter _adapter;
	//data
	private String _strFeedBackContent;
	/**
	 * Cache of parsed messages. Its size is compared with the JSON array length to decide whether
	 * a rebuild is needed.
	 */
	private List<JMFeedBackData> _listData;
	private JSONArray _array;
	private Timer mTimer;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Passes this app's R package name to the feedback library's Res helper before the manager
		// is created.
		Res.setPackageName(R.class.getPackage().getName());
		initView();
		ct_rl_tvTitle.setText(R.string.fba_title);
		_manager = new FeedBackManager(this);
		_manager.setmCallBack(this);
		_listData = new ArrayList<JMFeedBackData>();
		_adapter = new FeedbackAdapter(this);
		afLLLVFeedBack.setAdapter(_adapter);
		afLLLVFeedBack.setSelected(false);
		// DISABLED turns off both pull gestures, so the list changes only through loadData.
		afLLLVFeedBack.setMode(PullToRefreshBase.Mode.DISABLED);
		// 定时刷新
		mTimer = new Timer();
		// Created in onCreate on the main thread, so runnables posted to it from the timer thread
		// run on the main thread.
		mHandler = new Handler();
	}
	
	private void initView(){
		afRLETFeedBack = (EditText)findViewById(R.id.ah_rl_et_comment);
		afLLLVFeedBack = (PullToRefreshListView)findViewById(R.id.afLLLVFeedBack);
		ct_rl_tvTitle = (TextView)findViewById(R.id.ct_rl_tvTitle);
		mTextQQ = (TextView)findViewById(R.id.qq_text);
		findViewById(R.id.ah_rl_tv_send).setOnClickListener(this);
		findViewById(R.id.ct_rl_ivBack).setOnClickListener(this);
		mTextQQ.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
		// A cancelled java.util.Timer cannot schedule again, so a new one is made on every resume.
		// Cancelling first stops the timer left from onCreate or from an earlier resume.
		mTimer.cancel();
		mTimer = new Timer();
		// The first poll runs 5000 ms after resume and then every 8000 ms; for example, resuming
		// at 0 s polls at 5 s, 13 s and 21 s.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// A TimerTask runs on the timer's background thread, so the reload is handed to
				// the Handler before it touches the adapter and list view.
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						loadData();
					}
				});
			}
		}, 5000, 8000);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mTimer.cancel();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled on pause and here; polling restarts on resume.
        if(mTimer != null)mTimer.cancel();
    }
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ct_rl_ivBack:
			onBackPressed();
			break;
		case R.id.ah_rl_tv_send:
			
			_strFeedBackContent = afRLETFeedBack.getText().toString();
			// The field is cleared before the check. Only zero-length input is skipped, because
			// spaces count as content. Sent text is followed by an immediate reload instead of
			// waiting for the next poll.
			afRLETFeedBack.getEditableText().clear();
			if(! TextUtils.isEmpty(_strFeedBackContent)){
					_manager.send(_strFeedBackContent);
					loadData();
			}
			break;
		case R.id.qq_text:
			// 获取剪贴板管理器：
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			// Copies the second space-separated token of the label. The label text must contain a
			// space, or index 1 is out of range.
			String copyContent = mTextQQ.getText().toString().split(" ")[1];
			CreateUtils.trace(this, "copyContent = "+copyContent);
			cm.setText(copyContent);
			// Reads the clipboard back to confirm the copy before logging the success text.
			if(!TPUtil.isStrEmpty(cm.getText().toString())){  
		          String toastContent = getResources().getString(R.string.gugu_feedback_copy_success);
		          CreateUtils.trace(this, "复制成功", toastContent);
		    } 
			break;
		}
	}
	/**
	 * load feedback data from the feedback manager
	 */
	private void loadData(){
		_array = _manager.getAllDataJson();
		CreateUtils.trace(this, "loadData(): all data = "+_array.toString());
		// With no stored messages, shows one greeting built from a string resource, typed
		// dev_reply and stamped with the current time in milliseconds. _listData is left
		// unchanged.
		if (_array.length() == 0) {
			String content = getResources().getString(R.string.gugu_feedback);
			long creatAt = new Date().getTime();
			String type = "dev_reply";
			JMFeedBackData data = new JMFeedBackData();
			data.setContent(content);
			data.setCreated_at(String.valueOf(creatAt));
			data.setType(type);
			List<JMFeedBackData> greeting = new ArrayList<JMFeedBackData>();
			greeting.add(data);
			_adapter.set_listData(greeting);
		}else {
			// Count is the only change test, so a list of the same length with different contents
			// is not reloaded. Example: 2 cached and 3 stored gives a rebuild and a scroll to
			// index 2.
			if (_listData.size() != _array.length()) {
				_listData.clear();
				for(int i = 0;i<_array.length();i++){
						try {
							JSONObject object = _array.getJSONObject(i);
							JMFeedBackData data = new JMFeedBackData();
							data.setContent(object.getString("content"));
							data.setCreated_at(object.getString("created_at"));
							data.setType(object.getString("type"));
							_listData.add(data);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					_adapter.set_listData(_listData);
					afLLLVFeedBack.getRefreshableView().setSelection(_adapter.getCount()-1);
			}
		}
	}
	
	public static void open(Context context) {
		TPUtil.startActivity(context, FeedbackActivity.class);
    }

	@Override
	public void onSendUserReply(List<Reply> replyList) {
		
	}

	@Override
	public void onReceiveUserReply(List<Reply> replyList) {
		
	}
}
