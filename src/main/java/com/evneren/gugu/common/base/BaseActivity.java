/*
 * Fans every lifecycle callback out to registered IActivityLife observers and records which
 * callback ran last. It also reports analytics page starts and ends using getPageName, forwards
 * activity results and back presses to its BaseFragment children, and delegates loading dialogs to
 * a DialogManagerImpl. The Rx transformers show that dialog when a stream is subscribed and
 * dismiss it when the stream ends. The streams are cut at a lifecycle event of this activity.
 */
package com.evneren.gugu.common.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.IActivityLife;
import com.evneren.gugu.common.interfaces.IActivityLifeMgr;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.manager.DialogManagerImpl;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.welcome.utils.AccountChangedUtil;
import com.evneren.lib.app.AbsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.widget.StatusBarUtil;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Vector;

public abstract class BaseActivity extends AbsActivity implements IActivityLifeMgr, IDialogManager,
		AccountChangedUtil.OnUserChangedListener,
		AccountChangedUtil.OnClubChangedListener,
		AnalyticsUtil.PageNameProvider {

	/**
	 * Every IDialogManager call on this activity is forwarded to this instance.
	 */
	private IDialogManager dialogManager = new DialogManagerImpl(this);

	/**
	 * Holds the code of the last lifecycle callback: -1 before onCreate, then 0 create, 1 restart,
	 * 2 start, 3 resume, 4 post-resume, 5 pause, 6 stop and 7 destroy. Each callback sets the code
	 * after notifying observers. An observer reading getCurrentLifeState inside onResume therefore
	 * still sees 2 from onStart.
	 */
	private int activityLifeState = -1;

	/**
	 * Observers are notified in the order they were registered. The loops iterate this list
	 * directly, so an observer must not add or remove observers from within a callback.
	 */
	private List<IActivityLife> mActivityLife = new Vector<>();
	private boolean mDestroyed ;

	protected AccountChangedUtil accountChangedUtil;

	protected static final String STATE_SAVE_IS_DESTROY = "state_save_is_destroy";

	/**
	 * Delay in milliseconds, here 10 seconds. It is static and non-final, so a change applies to
	 * every activity.
	 */
	public static int RETRY_DELAY = 10000; // ms

	/**
	 * Page name for analytics, reported through getPageName; empty or null means not tracked.
	 */
	protected String _screenName;

	/**
	 * Set once onCreate has run, so observers added afterwards still receive an onCreate.
	 */
	private boolean isCreate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			StatusBarUtil.setMIUIStatusBarDarkMode(this, true);
		}
		isCreate = true;
		// The no-title feature has to be requested before any content is set, so subclasses must
		// call super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		for (IActivityLife life : mActivityLife) {
			life.onCreate(savedInstanceState);
		}
		activityLifeState = 0;

		// The activity registers itself as both the user listener and the club listener.
		// Subclasses override the empty handlers below to react to changes.
		accountChangedUtil = new AccountChangedUtil(this, this);
		AnalyticsUtil.analyticsPointsFromIntent(getIntent());
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (IActivityLife life : mActivityLife) {
			life.onStart();
		}
		activityLifeState = 2;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (IActivityLife life : mActivityLife) {
			life.onRestart();
		}
		activityLifeState = 1;
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		for (IActivityLife life : mActivityLife) {
			life.onPostResume();
		}
		activityLifeState = 4;
	}

	@Override
	protected void onResume() {
		super.onResume();

		AnalyticsUtil.onSessionResume(this);
		// Page tracking runs only for a non-empty page name. The same check in onPause keeps each
		// onPageStart paired with an onPageEnd.
		if (!TextUtils.isEmpty(getPageName())) {
			AnalyticsUtil.onPageStart(getPageName());
		}

		for (IActivityLife life : mActivityLife) {
			life.onResume();
		}
		activityLifeState = 3;
	}

	@Override
	protected void onPause() {
		super.onPause();

		AnalyticsUtil.onSessionPause(this);
		if (!TextUtils.isEmpty(getPageName())) {
			AnalyticsUtil.onPageEnd(getPageName());
		}

		for (IActivityLife life : mActivityLife) {
			life.onPause();
		}
		activityLifeState = 5;
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (IActivityLife life : mActivityLife) {
			life.onStop();
		}
		activityLifeState = 6;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		for (IActivityLife life : mActivityLife) {
			life.onDestroy();
		}
		activityLifeState = 7;
	}

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (IActivityLife life : mActivityLife) {
			life.onActivityResult(requestCode, resultCode, data);
		}
		// Observers are notified first. Fragments are then asked in the manager's order, and the
		// first BaseFragment or BaseDialogFragment whose onActivityResult2 returns true consumes
		// the result, so the rest are skipped.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if ((fragment instanceof BaseFragment && ((BaseFragment) fragment).onActivityResult2(requestCode, resultCode, data))
					|| (fragment instanceof BaseDialogFragment && ((BaseDialogFragment) fragment).onActivityResult2(requestCode, resultCode, data))) {
				break;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		for (IActivityLife life : mActivityLife) {
			life.onSaveInstanceState(outState);
		}
		// Marks the saved state, so a recreated activity can tell that its bundle came from a
		// save.
		outState.putBoolean(STATE_SAVE_IS_DESTROY, true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (IActivityLife life : mActivityLife) {
			life.onNewIntent(intent);
		}

		AnalyticsUtil.analyticsPointsFromIntent(intent);
	}

	@Override
	public void addActivityLife(IActivityLife life) {
		mActivityLife.add(life);
		// A late observer gets onCreate with a null bundle instead of the saved state, and start
		// or resume are not replayed. One added while resumed sees onCreate(null) and then only
		// later callbacks such as onPause.
		if (isCreate) {
			life.onCreate(null);
		}
	}

	@Override
	public void removeActivityLife(IActivityLife life) {
		mActivityLife.remove(life);
	}

	@Override
	public int getCurrentLifeState() {
		return activityLifeState;
	}

	@Override
	public boolean isContainsActivityLife(IActivityLife life) {
		return mActivityLife.contains(life);
	}

	@Override
	public void finish() {
		// The loading dialog is dismissed before finishing. The exit animation is set after
		// super.finish so that it applies to this transition.
		dismissLoadingDialog();

		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void showLoadingDialog() {
		dialogManager.showLoadingDialog();
	}

	@Override
	public void showLoadingDialog(String msg, boolean isCancelable) {
		dialogManager.showLoadingDialog(msg, isCancelable);
	}

	@Override
	public void showLoadingDialog(String msg, boolean isCancelable, boolean isCancelByTimer) {
		dialogManager.showLoadingDialog(msg, isCancelable, isCancelByTimer);
	}

	@Override
	public void dismissLoadingDialog() {
		// Dismissal is posted through Rx to the main thread, so this method can be called from any
		// thread. It is bound to the activity lifecycle through bindToLifecycle.
		Observable.just(dialogManager).compose(bindToLifecycle())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(IDialogManager::dismissLoadingDialog);
	}

	public void toggleKeyboard(EditText editText, boolean open) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			if (open) {
				inputMethodManager.showSoftInput(editText, 0);
			} else {
				inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			}
		}
	}

	/**
	 * time is in milliseconds. The runnable goes to the shared main handler from GuGuContextUtil
	 * rather than to this activity.
	 */
	public void runDelayed(Runnable delay, long time) {
		GuGuContextUtil.getMainHandler().postDelayed(delay, time);
	}

	public void closeKeyboard(final View editText) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	@SuppressWarnings("unchecked")
	@Deprecated
	public <V extends View> V findView(@IdRes int viewId) {
		return (V) findViewById(viewId);
	}

	@Override
	public void onBackPressed() {
        // Every visible BaseFragment gets onBackPress, even after another one has handled it. The
        // default back behaviour runs only if none of them returned true.
        boolean processed = false;
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null && fragments.size() > 0) {
			for (Fragment fragment : fragments) {
				if (fragment instanceof BaseFragment && fragment.isVisible()) {
					if(((BaseFragment) fragment).onBackPress()){
					    processed = true;
					}
				}
			}
		}

		if (!processed) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Shows a non-cancelable loading dialog on subscribe, unless the subscription is already
	 * disposed. doFinally dismisses it on completion, error or disposal. Items are delivered on
	 * the main thread and the stream stops with the activity's lifecycle.
	 */
	public <T> ObservableTransformer<T, T> bindLoadingAndLife(@Nullable final String msg, final boolean isCancelByTimer) {
		return upstream -> upstream
				.observeOn(AndroidSchedulers.mainThread())
				.compose(BaseActivity.this.bindToLifecycle())
				.doOnSubscribe(disposable -> {
					if (!disposable.isDisposed()) {
						BaseActivity.this.showLoadingDialog(msg, false, isCancelByTimer);
					}
				})
				.doFinally(BaseActivity.this::dismissLoadingDialog);
	}

	public <T> LoadingAndLifeTransformer<T> bindLoadingAndLife(@Nullable final String msg, final boolean flag,
															   @NonNull ActivityEvent event) {
		// The flag becomes isCancelByTimer while the dialog stays non-cancelable. The stream is
		// cut at the given event.
		return new LoadingAndLifeTransformer<>(msg, false, flag, event);
	}

	/**
	 * Applies one chain to Observable, Maybe and Completable: delivery on the main thread,
	 * unsubscription at the stored event, a dialog on subscribe and dismissal in doFinally.
	 */
	private class LoadingAndLifeTransformer<T> implements ObservableTransformer<T, T>, CompletableTransformer, MaybeTransformer<T, T> {
		@Nullable
		private final String msg;
		private final boolean isCancelable;
		private final boolean isCancelByTimer;
		@NonNull
		private final ActivityEvent event;

		LoadingAndLifeTransformer(@Nullable String msg, boolean isCancelable, boolean isCancelByTimer, @NonNull ActivityEvent event) {
			this.msg = msg;
			this.isCancelable = isCancelable;
			this.isCancelByTimer = isCancelByTimer;
			this.event = event;
		}

		@Override
		public CompletableSource apply(Completable upstream) {
			return upstream.observeOn(AndroidSchedulers.mainThread())
					.compose(BaseActivity.this.bindUntilEvent(event))
					.doOnSubscribe(disposable -> {
						if (!disposable.isDisposed()) {
							BaseActivity.this.showLoadingDialog(msg, isCancelable, isCancelByTimer);
						}
					})
					.doFinally(BaseActivity.this::dismissLoadingDialog);
		}

		@Override
		public ObservableSource<T> apply(Observable<T> upstream) {
			return upstream.observeOn(AndroidSchedulers.mainThread())
					.compose(BaseActivity.this.bindUntilEvent(event))
					.doOnSubscribe(disposable -> {
						if (!disposable.isDisposed()) {
							BaseActivity.this.showLoadingDialog(msg, isCancelable, isCancelByTimer);
						}
					})
					.doFinally(BaseActivity.this::dismissLoadingDialog);
		}

		@Override
		public MaybeSource<T> apply(Maybe<T> upstream) {
			return upstream.observeOn(AndroidSchedulers.mainThread())
					.compose(BaseActivity.this.bindUntilEvent(event))
					.doOnSubscribe(disposable -> {
						if (!disposable.isDisposed()) {
							BaseActivity.this.showLoadingDialog(msg, isCancelable, isCancelByTimer);
						}
					})
					.doFinally(BaseActivity.this::dismissLoadingDialog);
		}
	}

	@SuppressWarnings("all")
	@Override
	public void onUserChanged(boolean isLogin) {

	}

	@SuppressWarnings("all")
	@Override
	public void onClubChanged(String clubId) {

	}

	private Guide guide;
	/**
	 * 展示新手引导
	 * @param guidePage
	 */
	public boolean showGuide(GuidePage guidePage) {
		// Returns false while finishing, while a guide is already showing, or for a null page.
		// Otherwise a new Guide replaces the stored one, and the result of the page's showInner is
		// returned.
		if (isFinishing()) {
			return false;
		}
		if (guide != null && guide.isShowing()) {
			return false;
		}
		if (guidePage == null) {
			return false;
		}
		this.guide = Guide.with(this);
		return guidePage.showInner();
	}

	public void hideGuide() {
		if (guide != null)
			this.guide.dismiss();
	}

	@NonNull
	public ContextProxy getContextProxy() {
		return new ContextProxy(this);
	}

    @Override
    public String getPageName() {
        return _screenName;
    }
}
