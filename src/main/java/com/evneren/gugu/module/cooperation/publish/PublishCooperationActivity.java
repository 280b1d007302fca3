/*
 * Runs a three-step flow for publishing a cooperation post. The static entry first asks the server
 * whether the user may publish, and it starts the screen only when the server allows it. Step 1
 * picks a type, step 2 picks a work and an optional update rate, and a later step collects a
 * message and sends everything in one request. The step fragments call back into the activity
 * through the public nextTo methods, which record each choice in fields and then move on through
 * changeFragmentByStep. Those fields are the shared state of the flow and are saved to and read
 * back from the instance state. On every resume the server is asked whether the user has a card,
 * and a blocking dialog appears if not.
 */
package com.evneren.gugu.module.cooperation.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.model.cooperation.ArtInfo;
import com.evneren.gugu.data.model.cooperation.CooperationUserInfo;
import com.evneren.gugu.data.model.cooperation.UpdateRate;
import com.evneren.gugu.module.cooperation.card.create.CreateCardActivity;
import com.evneren.gugu.module.cooperation.card.info.NoCardDialog;
import com.evneren.gugu.modules.club.model.CheckResult;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class PublishCooperationActivity extends BaseActivity {

	private BackTitleBar titleBarView;

	/**
	 * Step shown now, from 1 to 3; changeFragmentByStep reads it to find the fragment to hide and
	 * updates it last.
	 */
	int currentStep = 1;
	/**
	 * True when the last type pick differed from the one before. While it stays true, each forward
	 * move rebuilds the target step's existing fragment instead of showing it again. Only the next
	 * type pick resets it.
	 */
	boolean shouldCleanData;
	/**
	 * Starts at 0, and the type fragment only sends 1 or 2, so the first type pick always sets
	 * shouldCleanData.
	 */
	int requestCooperationType;
	String selectArtId;
	/**
	 * Null when no update rate was picked in step 2; publish then sends "0".
	 */
	@Nullable
	String updateRateId;
	private NoCardDialog noCardDialog;

	/**
	 * Starts the screen only when the permission check emits. A refused check and a failed request
	 * both arrive as errors, and only their message is toasted.
	 */
	public static void open(final Context context) {
		checkPublishPermission()
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Consumer<Boolean>() {
				@Override
				public void accept(Boolean aBoolean) {
					Intent intent = new Intent(context, PublishCooperationActivity.class);
					context.startActivity(intent);
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) {
					ToastUtil.makeToast(throwable.getMessage());
				}
			});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_cooperation);
		titleBarView = findViewById(R.id.title_bar);
		titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		// The dialog wraps a view already in this layout. Tapping outside it finishes the
		// activity, and its button opens card creation, so the card is checked again by the next
		// onResume when the user comes back.
		noCardDialog = new NoCardDialog(findViewById(R.id.no_card_view));
		noCardDialog.setContentText("发布合作前，\n先定制你的作者名片吧！");
		noCardDialog.setConfirmBtn("马上定制", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateCardActivity.open(v.getContext(), null, false);
				noCardDialog.dismiss();
			}
		});
		noCardDialog.setOnOutsideClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// On a fresh start step 1 is added. After recreation the fragment manager restores the
		// added fragments by tag, so only the choice fields are read back here.
		if (savedInstanceState == null) {
			changeFragmentByStep(1);
		} else {
			currentStep = savedInstanceState.getInt("currentStep", 1);
			shouldCleanData = savedInstanceState.getBoolean("shouldCleanData");
			requestCooperationType = savedInstanceState.getInt("requestCooperationType");
			selectArtId = savedInstanceState.getString("selectArtId");
			updateRateId = savedInstanceState.getString("updateRateId");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentStep", currentStep);
		outState.putBoolean("shouldCleanData", shouldCleanData);
		outState.putInt("requestCooperationType", requestCooperationType);
		outState.putString("selectArtId", selectArtId);
		outState.putString("updateRateId", updateRateId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from card creation. A failed request counts
		// as no card, so the dialog also appears when the check cannot reach the server.
		checkHasCardInfo()
			.compose(this.<Boolean>bindToLifecycle())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Consumer<Boolean>() {
				@Override
				public void accept(Boolean aBoolean) {
					if (!aBoolean) {
						showEditCardInfoDialog();
					}
				}
			});
	}

	private void showEditCardInfoDialog() {
		noCardDialog.show();
	}

	private Observable<Boolean> checkHasCardInfo() {
		return Request.build("?m=Api&c=Cooperation&a=cooperation_home_page_user_info")
			.setMethod(0)
			.rx()
			.map(new Function<ApiResult, CooperationUserInfo>() {
				@Override
				public CooperationUserInfo apply(@NonNull ApiResult apiResult) {
					return apiResult.getSuccess(CooperationUserInfo.class);
				}
			})
			.map(new Function<CooperationUserInfo, Boolean>() {
				@Override
				public Boolean apply(@io.reactivex.annotations.NonNull CooperationUserInfo info) {
					// A card counts as present only when cardInfo exists and its isNull() reports
					// false.
					return info.cardInfo != null && !info.cardInfo.isNull();
				}
			})
			.onErrorReturnItem(false);
	}

	@Override
	public void onBackPressed() {
		// While the no-card dialog is up, back leaves the screen instead of stepping back.
		if (noCardDialog.isShow()) {
			finish();
			return;
		}
		// Step 1 falls through to the default back handling. Steps 2 and 3 go back one step, and
		// the fragment being left is only hidden, not removed.
		if (currentStep == 1) {
			super.onBackPressed();
		} else if (currentStep == 2) {
			changeFragmentByStep(1);
		} else if (currentStep == 3) {
			changeFragmentByStep(2);
		}
	}

	/**
	 * For example, picking type 2 after type 1 sets shouldCleanData, so the kept step 2 fragment,
	 * and later the step 3 one, are rebuilt for the new type. Picking 1 again after 1 keeps them
	 * as they were.
	 */
	public void nextToSelectArts(int requestCooperationType) {
		shouldCleanData = this.requestCooperationType != requestCooperationType;
		this.requestCooperationType = requestCooperationType;
		changeFragmentByStep(2);
	}

	/**
	 * Only the ids are kept; updateRate may be null when no rate was tapped in the grid.
	 */
	public void nextToWriteMessage(ArtInfo artInfo, UpdateRate updateRate) {
		this.selectArtId = artInfo.id;
		this.updateRateId = updateRate != null ? updateRate.id : null;
		changeFragmentByStep(3);
	}

	public void nextToPublish(String message) {
		// selectArtId is non-null here because step 2 only advances once a work is chosen.
		// updateRateId may be null when no rate was tapped.
		publish(requestCooperationType, updateRateId, selectArtId, message)
			.compose(this.<ApiResult>bindToLifecycle())
			.observeOn(AndroidSchedulers.mainThread())
			.doOnSubscribe(new Consumer<Disposable>() {
				// The loading dialog is shown when the request is subscribed and dismissed when
				// the stream completes or fails.
				@Override
				public void accept(Disposable disposable) {
					PublishCooperationActivity.this.showLoadingDialog();
				}
			})
			.doOnTerminate(new Action() {
				@Override
				public void run() {
					PublishCooperationActivity.this.dismissLoadingDialog();
				}
			})
			.subscribe(new Consumer<ApiResult>() {
				@Override
				public void accept(ApiResult apiResult) {
					// The server message is toasted for both outcomes; only a success result
					// closes the screen with RESULT_OK.
					ToastUtil.makeToast(apiResult.getMessage().getMessage());
					if (apiResult.isSuccess()) {
						notifySuccess();
					}
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) {
					ToastUtil.makeToast(throwable.getMessage());
				}
			});
	}

	private void notifySuccess() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * An empty or null rate id is sent as "0"; the other values go as given.
	 */
	private Observable<ApiResult> publish(int cooperationType, @Nullable String updateRate, String artId, String message) {
		return Request.build("?m=Api&c=Cooperation&a=cooperation_edit")
			.setMethod(1)
			.addBodyParams("cooperation_type", String.valueOf(cooperationType))
			.addBodyParams("update_rate", TextUtils.isEmpty(updateRate) ? "0" : updateRate)
			.addBodyParams("obj_id", artId)
			.addBodyParams("desc", message)
			.rx();
	}

	/**
	 * A reply that is not a success, or whose CheckResult is false, becomes an error carrying the
	 * server message. As a result, open() only receives true when the user is allowed to publish.
	 */
	private static Observable<Boolean> checkPublishPermission() {
		return Request.build("?m=Api&c=Cooperation&a=check_add_cooperation")
			.setMethod(0)
			.rx()
			.flatMap(new Function<ApiResult, ObservableSource<Boolean>>() {
				@Override
				public ObservableSource<Boolean> apply(@NonNull ApiResult apiResult) {
					if (apiResult.isSuccess() && apiResult.getSuccess(CheckResult.class).isResult()) {
						return Observable.just(true);
					}
					return Observable.error(new Exception(apiResult.getMessage().getMessage()));
				}
			});
	}

	/**
	 * Each step's fragment lives under the tag "Fragment#" plus the step number, is created once,
	 * and is then hidden and shown. The fragment being left is found through currentStep before
	 * that field is updated at the end.
	 */
	private void changeFragmentByStep(int step) {
		final String currentFragTag = "Fragment#" + step;
		final String preFragTag = "Fragment#" + currentStep;
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment current = fragmentManager.findFragmentByTag(currentFragTag);
		// No fragment exists for this step yet, so one is created for the current type and added
		// in its own transaction.
		if (current == null) {
			if (step == 1) {
				current = Fragment.instantiate(this, SelectCooperationTypeFragment.class.getName());
			} else if (step == 2) {
				current = SelectCooperationArtFragment.newInstances(requestCooperationType);
			} else if (step == 3) {
				current = WriteCooperationMessageFragment.newInstance(requestCooperationType);
			}
			fragmentManager.beginTransaction()
				.add(R.id.container, current, currentFragTag)
				.commit();
		} else {
			// Moving forward after the cooperation type changed: replace the old step fragment with a fresh one
			if (step > currentStep && shouldCleanData) {
				// The step is at least 2 here because it exceeds currentStep, so only steps 2 and
				// 3 need a replacement.
				Fragment replacement = null;
				if (step == 2) {
					replacement = SelectCooperationArtFragment.newInstances(requestCooperationType);
				} else if (step == 3) {
					replacement = WriteCooperationMessageFragment.newInstance(requestCooperationType);
				}
				fragmentManager.beginTransaction()
					.remove(current)
					.add(R.id.container, replacement, currentFragTag)
					.commit();
			} else {
				// Going back, or forward with an unchanged type, shows the hidden fragment again
				// with its state.
				fragmentManager.beginTransaction()
					.show(current)
					.commit();
			}
		}
		Fragment preFrag = fragmentManager.findFragmentByTag(preFragTag);
		if (preFrag != null) {
			fragmentManager.beginTransaction()
				.hide(preFrag)
				.commit();
		}
		// Steps 2 and 3 share a title chosen by type: 2 gives one label, and any other value gives
		// the other.
		if (step == 1) {
			titleBarView.setTitle("我要合作！");
		} else if (step == 2) {
			titleBarView.setTitle(requestCooperationType == 2 ? "漫画合作" : "脚本合作");
		} else if (step == 3) {
			titleBarView.setTitle(requestCooperationType == 2 ? "漫画合作" : "脚本合作");
		}
		// Updated last so that preFragTag above referred to the step being left.
		currentStep = step;
	}
}
