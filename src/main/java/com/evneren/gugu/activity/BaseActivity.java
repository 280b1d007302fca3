/*
 * Provides shared base behaviour for the app's screens. On creation it builds an API client, a
 * database manager and an animation helper, and on each resume it reports analytics and, if a
 * subclass has set the sync flag, runs a sync. Sync results come back through the IAppApiCallback
 * methods: success stores the JSON and checks for a newer app version, offering an upgrade dialog;
 * failure marks the screen disconnected and registers a DrawLooper task that polls connectivity
 * and re-syncs once it returns. onDestroy releases the API client, the polling task and the
 * database manager, and dispatchException routes uncaught exceptions to overridable hooks.
 */
package com.evneren.gugu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.home.HomeActivity;
import com.evneren.gugu.analytics.UMAnalyticsInfo;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.AppApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.image.TaskQueue;
import com.evneren.gugu.model.SignInInfo;
import com.evneren.gugu.model.data;
import com.evneren.gugu.model.oneday_sign_achievement;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.AnimationUtil;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.DrawLooper;
import com.evneren.gugu.utils.DrawLooperTask;
import com.evneren.gugu.utils.OnUnCaughtExceptionListener;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity implements AppApi.IAppApiCallback,
		OnUnCaughtExceptionListener {
	private final String TAG = "BaseActivity";

	public static int INTERNET_RECOVERED_RESULT = 0x01;
	/**
	 * Base poll interval in milliseconds for the reconnect task; server-side failures multiply it
	 * by five, giving 50000 ms.
	 */
	public static int RETRY_DELAY = 10000; // ms
	public static int INTERNET_RECOVERED_REQUEST = 99;

	protected AppApi _appApi;
	protected Context _baseContext;
	protected DBManage _dbManager;
	/**
	 * Created during field initialisation, so it binds to the looper of the thread constructing
	 * the activity; popupInputMethodWindow posts to it.
	 */
	protected Handler _handler = new Handler();

	/**
	 * Subclasses set this; only a non-empty value makes the analytics hooks report page start and
	 * end under that name.
	 */
	protected String _screenName = "";

	/**
	 * One-shot flag: onResume clears it before syncing, so a subclass must set it again to sync on
	 * a later resume.
	 */
	protected boolean _syncEnabled = false;
	/**
	 * Last successful sync response; getUpdates reads its "data" object.
	 */
	protected JSONObject _syncData;

	private String _localVersionName;
	private String _message;

	/**
	 * Interval handed to the next reconnect task; onResumeSyncFail resets it on every failure.
	 */
	private int _delay = RETRY_DELAY;
	/**
	 * The pending reconnect poll, kept so onReconnected and onDestroy can remove it from
	 * DrawLooper.
	 */
	private DrawLooperTask _task;

	/**
	 * True from the first failed sync until reconnection, so the disconnect tracking event fires
	 * once per outage rather than on every retry.
	 */
	protected boolean _disconnected = false;
	/**
	 * Subclasses clear this to make parseVersion return false without reading the version or
	 * showing a dialog.
	 */
	protected boolean _allowParseVersion = true;

	protected AnimationUtil animationUtil;
	
	/**
	 * True from onCreate or onResume until onPause; dispatchException uses it to choose which hook
	 * to call.
	 */
	private boolean _isTopActivity = false;
	
	/**
	 * Latched on the first exception, so later calls to dispatchException do nothing.
	 */
	private boolean _isException = false;

	protected UMAnalyticsInfo mInfo = new UMAnalyticsInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TaskQueue.TASK_QUEUE.onCreate(this);
		// Window features must be requested before content is set; subclasses call setContentView
		// after super.onCreate, which keeps this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_isTopActivity = true;
		_baseContext = this;

		// setupBase builds its helpers from _baseContext, so it must run after that field is
		// assigned.
		setupBase();
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		_isTopActivity = true;
		onAnalyticsResume();
		UMAnalyticsManager.getInstance().resume(mInfo);
		if (_syncEnabled) {
			// Cleared before calling sync so that a failure path calling sync again does not
			// trigger a second sync on the next resume.
			_syncEnabled = false;
			sync();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		_isTopActivity = false;
		onAnalyticsPause();
		UMAnalyticsManager.getInstance().pause(mInfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases helpers and nulls their references; the UI-thread retry block checks
		// _baseContext for null, so it does nothing once the activity is gone.
		if (_appApi != null) {
			_appApi.destroy();
			_appApi = null;
		}
		_baseContext = null;
		if (_task != null) {
			DrawLooper.removeLoop(_task);
		}
		_task = null;
		_syncData = null;
		if (_dbManager != null) {
			_dbManager.clear();
			_dbManager = null;
		}
		_isTopActivity = false;
	}

	@Override
	public void dispatchException() {
		// Only the first exception is handled, and none while the activity is finishing; a
		// foreground activity gets onInterceptException, a background one gets
		// onActivityNotRootException.
		if (!_isException) {
			_isException = true;
			if (!isFinishing()) {
				if (_isTopActivity) {
					onInterceptException();
				} else {
					onActivityNotRootException();
				}
			}
		}
	}

	protected void setupBase() {
		CreateUtils.trace(this, "setupBase()");
		_appApi = new AppApi(_baseContext);
		_dbManager = new DBManage(_baseContext);
		animationUtil = new AnimationUtil(this);
		MobclickAgent.enableEncrypt(true);
	}

	public void getUpdates() {
		try {
			JSONObject dataObject = _syncData.getJSONObject("data");
			// Fetches updates only when data.has_updates is true; a false value logs and returns,
			// and a missing key throws JSONException, which also returns.
			if (dataObject != null && dataObject.getBoolean("has_updates")) {
			} else {
				Log.d(TAG, "getUpdates() sync data has updates " + dataObject.getBoolean("has_updates"));
				return;
			}
		} catch (JSONException e) {
			Log.d(TAG, "getUpdates() " + e);
			return;
		}
		// parseVersion reads _localVersionName, so it must be set here before the update response
		// arrives.
		_localVersionName = TPUtil.getVersionName(this);
		Log.d(TAG, "getUpdates() " + _localVersionName);
		_appApi.getUpdate(new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException ex, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject resultJson = new JSONObject(response.result);
					if (resultJson.get("status").equals(API.HTTP_STATUS_OK)) {
						JSONObject dataJson = resultJson.getJSONObject("data");

						if (dataJson.has("alerts")) {
							JSONArray alertsList = dataJson.getJSONArray("alerts");
							if (alertsList != null && alertsList.length() > 0) {
								for (int i = 0; i < alertsList.length(); i++) {
									alertsList.getJSONObject(i);
								}
							}
						}

						if (dataJson.has("last_android_version")) {
							JSONObject lastAndroidVersion = dataJson.getJSONObject("last_android_version");
							// May show the upgrade dialog; the returned flag does not change what
							// happens next.
							if (parseVersion(lastAndroidVersion)) {
							} else {
							}
						}

						if (dataJson.has("news")) {
							JSONArray newsList = dataJson.getJSONArray("news");
							if (newsList != null) {
								newsList.length();
							}
						}
					}
				} catch (JSONException e) {
					Log.d(TAG, "getUpdates() no news " + e);
				}
			}
		});
	}

	/**
	 * Returns false when parsing is disabled or when the upgrade dialog was shown, and true in
	 * every other case, including JSON errors and a missing "version" key.
	 */
	protected Boolean parseVersion(JSONObject versionObject) {
		if (!_allowParseVersion) {
			return false;
		} else {
			try {
				if (versionObject != null && versionObject.has("version")) {
					Log.d(TAG, "parseVersion() " + versionObject.getString("version"));
					// These defaults survive if any parse below throws, because the inner catch
					// swallows the error and the comparison still runs.
					float localVersion = 1, latestVersion = 1;
					int localMiniVersion = 0, latestMiniVersion = 0;
					try {
						// Strips a "debug" marker, e.g. "1.2.3debug" becomes "1.2.3"; the field
						// itself is overwritten.
						_localVersionName = _localVersionName.replace("debug", "");
						String[] localSplits = _localVersionName.split("\\.");
						Log.d(TAG, "parseVersion() local split has " + localSplits.length);
						// A three-part name is split into a major.minor float and an integer
						// patch: "1.2.3" gives 1.2 and 3; any other form is parsed whole as a
						// float, so "1.2" gives 1.2 with patch 0.
						if (localSplits.length == 3) {
							localVersion = Float.parseFloat(localSplits[0] + "." + localSplits[1]);
							localMiniVersion = Integer.parseInt(localSplits[2]);
						} else {
							localVersion = Float.parseFloat(_localVersionName);
						}

						String[] latestSplits = versionObject.getString("version").split("\\.");
						Log.d(TAG, "parseVersion() latest split has " + latestSplits.length);
						if (latestSplits.length == 3) {
							latestVersion = Float.parseFloat(latestSplits[0] + "." + latestSplits[1]);
							latestMiniVersion = Integer.parseInt(latestSplits[2]);
						} else {
							latestVersion = Float.parseFloat(versionObject.getString("version"));
						}
					} catch (Exception e) {
					}

					Log.d(TAG, "parseVersion() " + localVersion + " (" + localMiniVersion + "), " + latestVersion
							+ " (" + latestMiniVersion + ")");
					// The segment-wise integer comparison decides; the float/patch result is used
					// only when a segment is not a plain integer.
					if (isOlderVersion(_localVersionName, versionObject.getString("version"), localVersion < latestVersion
							|| (localVersion == latestVersion && localMiniVersion < latestMiniVersion))) {
						final String downloadURL = versionObject.getString("app_location");
						// The dialog appears only when app_location contains ".apk"; otherwise
						// execution falls through and returns true.
						if (downloadURL != null && downloadURL.indexOf(".apk") != -1) {
							_message = versionObject.getString("intro");
							// In the intro text each "/r" is replaced with a newline; only the
							// confirm button starts the APK download.
							TPUtil.showDialog(_baseContext, getString(R.string.dialogupgrade),
									getString(R.string.dialoglatest) + ":" + latestVersion + "\n"
											+ getString(R.string.dialoglatest) + "：" + _message.replaceAll("/r", "\n"),
									getString(R.string.dialogupdate), new DialogInterface.OnClickListener() { // ok
														// btn
														@Override
														public void onClick(DialogInterface dialog, int which) {
															TPUtil.downLoadApk(downloadURL, _baseContext);
														}
													}, null, new DialogInterface.OnClickListener() { // cancel btn
														@Override
														public void onClick(DialogInterface dialog, int which) {
														}
													});
							return false;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Compares dotted versions numerically, segment by segment, treating missing segments as 0:
	 * "1.2" vs "1.2.1" reaches index 2, where 0 < 1 gives true; "1.10" vs "1.9" gives 10 > 9, so
	 * false. Equal versions return false, and any non-numeric segment such as "2a" throws and
	 * returns the fallback.
	 */
	private static boolean isOlderVersion(String local, String latest, boolean fallback) {
		try {
			String[] a = local.split("\\.");
			String[] b = latest.split("\\.");
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
				int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
				if (x != y) {
					return x < y;
				}
			}
			return false;
		} catch (Exception e) {
			return fallback;
		}
	}

	protected void sync() {
		// Without connectivity it skips the request and goes straight to the failure path with the
		// lost-connection message.
		if (hasInternet(this)) {
			if (_appApi != null) {
				_appApi.sync(this);
			}
		} else {
			onResumeSyncFail(null, getString(R.string.internet_lost));
		}
	}

	protected void onResumeSyncFail(HttpException exception, final String msg) {
		Log.d(TAG, "onResumeSyncFail() , " + msg);

		if (!_disconnected) {
			_disconnected = true;
			TPUtil.trackEvent(Constants.TRACKING_DISCONNECTED, this);
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_baseContext != null) {
					// Server errors ("Internal Server Error", "Error parsing data") back off to
					// 50000 ms; any other message polls every 10000 ms.
					if (msg.contains("Internal Server Error") || msg.contains("Error parsing data")) {
						_delay = RETRY_DELAY * 5;
						CreateUtils.trace(this, "runOnUiThread", getString(R.string.api_really_dead));
					} else {
						_delay = RETRY_DELAY;
						CreateUtils.trace(this, "runOnUiThread", msg);
					}
				}
			}
		});
		// Called on the UI thread, runOnUiThread runs the block immediately, so the new delay is
		// set before the task is built. Called from another thread, the task may be built with the
		// previous delay.
		waitForInternet();
	}

	private void waitForInternet() {
		// Polls connectivity every _delay ms through DrawLooper; the task stays registered until
		// onReconnected or onDestroy removes it.
		_task = new DrawLooperTask(_delay) {
			@Override
			public void run() {
				if (hasInternet(_baseContext)) {
					onReconnected();
				} else {
					Log.d(TAG, "looping not connected yet...");
				}
			}
		};
		DrawLooper.getInstance().addLoop(_task);
	}

	private void onReconnected() {
		// The poll is removed before syncing again, so a new failure registers a fresh task
		// instead of running alongside this one.
		DrawLooper.removeLoop(_task);
		_task = null;
		_disconnected = false;
		CreateUtils.trace(this, "onReconnected", getString(R.string.internet_reconnected));
		sync();
	}

	protected void onResumeSyncSuccess(JSONObject jsonObject) {
		_syncData = jsonObject;
		try {
			// Catches runtime failures from getUpdates as well as the JSON errors it handles
			// itself, so a malformed sync response cannot crash the resume path.
			getUpdates();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 更新本地用户信息
	protected void updatePersistentData() {
		// Loads from the database only when no profile is cached, and uses the row only when the
		// user table holds exactly one entry.
		if (Settings.getUserProfile() == null) {
			try {
				List<user> users = _dbManager.readTable(user.class, null, "user_id", true);
				if (users != null && users.size() == 1) {
					CreateUtils.trace(this, "updatePersistentData() prepare user profile from database " + users.get(0));
					user u = users.get(0);
					if (u != null) {
						Settings.setUserProfile(u);
					}
				} else {
					CreateUtils.trace(this, "preparePersistenData() user data not yet found in database.");
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	protected void onAnalyticsResume() {
		if (_screenName != null && _screenName.length() > 0) {
			MobclickAgent.onPageStart(_screenName);
		}
		// Paired with onAnalyticsPause: page start comes before the session resume, and page end
		// before the session pause.
		MobclickAgent.onResume(this);
	}

	protected void onAnalyticsPause() {
		if (_screenName != null && _screenName.length() > 0) {
			MobclickAgent.onPageEnd(_screenName);
		}
		MobclickAgent.onPause(this);
	}

	public boolean hasInternet(Context ctx) {
		boolean hasConnect = false;
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			// Roaming connections still count as connected.
			if (info.isRoaming()) {
			}
			hasConnect = true;
		}
		return hasConnect;
	}

	public void toggleKeyboard(EditText editText, boolean isHide) {
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Passing true shows the keyboard; passing false hides it.
		if (isHide) {
			m.showSoftInput(editText, 0);
		} else {
			m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public void popupInputMethodWindow(final EditText editText) {
		// Posted even with zero delay so the toggle runs after the current message, once the view
		// is laid out.
		_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	/** 启动activity */
	public void startActivity(Context ctx, Class c, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(ctx, c);
		if (bundle != null)
			intent.putExtras(bundle);
		ctx.startActivity(intent);
		// H5Activity opens with the default transition; every other target slides in from the
		// left. ctx must be an Activity for the cast to succeed.
		if (c != H5Activity.class)
			((Activity) ctx).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void runDelayed(final Runnable r, int delay) {
		// The new Handler binds to the calling thread's looper, so this must be called from a
		// thread that has one.
		new Handler().postDelayed(r, delay);
	}

	// 关闭软键盘
	public void closeKeyboard(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	@Override
	public void onAppApiFailure(HttpException exception, String msg) {
		onResumeSyncFail(exception, msg);
	}

	@Override
	public void onAppApiSuccess(ResponseInfo<String> response) {
		try {
			// A response that is not valid JSON is sent to the failure path with the parser's
			// message, which starts the reconnect polling.
			JSONObject dataJson = new JSONObject(response.result);
			onResumeSyncSuccess(dataJson);
		} catch (JSONException e) {
			e.printStackTrace();
			onResumeSyncFail(null, e.getLocalizedMessage());
		}
	}

	@Override
	public void onAppApiAchievements(data data) {
	}

	/**
	 * Saves the coins and data values to Settings, then reads them back into a SignInInfo row tied
	 * to the current user id and inserts it through a new DBManage.
	 */
	private void setSignInInfo(oneday_sign_achievement signInInfo) {
		Settings.setVal(Constants.KEY_SIGNINCOINS, signInInfo.getCoins());
		Settings.setVal(Constants.KEY_SIGNINDATA, signInInfo.getData());

		SignInInfo _signInInfo = new SignInInfo();
		_signInInfo.setUserId(Settings.getUserId());
		_signInInfo.setData(Settings.getVal(Constants.KEY_SIGNINDATA));
		_signInInfo.setCoins(Settings.getVal(Constants.KEY_SIGNINCOINS));
		CreateUtils.trace(this, "setSignInInfo() setCoins==" + _signInInfo.getCoins() + "user.getData()=="
				+ _signInInfo.getData());
		try {
			new DBManage(this).insertTable(_signInInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public final boolean onInterceptException() {
		// A subclass returning true from onExceptions suppresses the recovery dialog.
		boolean dealException = onExceptions();
		if (!dealException) {
			new Thread() {

				@Override
				public void run() {
					// The background thread needs its own Looper to show the dialog; Looper.loop
					// blocks it until the process is killed from the click handler.
					Looper.prepare();
					TPUtil.showDialog(ContextUtils.getInstance(), "", "程序异常，正在恢复", "我知道了",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									intent.setClass(BaseActivity.this, HomeActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									// Home is launched in a new task before the process is killed,
									// so the app reopens at HomeActivity.
									startActivity(intent);
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							}, null, null);
					Looper.loop();
				}
			}.start();
		}
		// Returns false whether or not the dialog was shown.
		return false;
	}

	/**
	 * 程序异常
	 */
	public boolean onExceptions() {
		return false;
	}

	/**
	 * 当前Activity在Activity栈中不是Root Activity
	 */
	public boolean onActivityNotRootException() {
		return false;
	}
}
