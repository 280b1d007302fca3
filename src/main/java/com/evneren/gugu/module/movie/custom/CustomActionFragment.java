/*
 * Lets the user build or edit a custom background or a custom "happening" block, then saves it as
 * an action for the movie editor. The static factories put the mode and optional ids, title and
 * JSON url into arguments. onCreate reads them, or saved state, and either loads a block from that
 * url or builds an empty one, then gives it to the CustomActionScreen editor. Through
 * IBlockEditorBridge the screen and menu call back here to add, select, reorder and delete
 * entities; clicking a storyboard entity swaps in a sub-block until it is saved or dropped.
 * Finishing runs saveCustomAction, which captures a thumbnail, uploads it and the serialized
 * block, may register a resource, and passes the resulting BaseAction to the MoviePresenter.
 * mainBlockData is the block that gets saved; currentBlockData is whatever the screen is editing
 * now.
 */
package com.evneren.gugu.module.movie.custom;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.CharacterTurnAroundView;
import com.evneren.gugu.common.widget.MetaEntitySelectedControllerView;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.UploadInfo;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.BgBlockAction;
import com.evneren.gugu.module.movie.data.action.HappeningCustomAction;
import com.evneren.gugu.module.movie.menu.MovieMenuRootView;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.modules.creation.command.ClearBgCommand;
import com.evneren.gugu.modules.creation.command.SaveStoryboardConfirmCommand;
import com.evneren.gugu.modules.creation.data.BgEntityData;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.ColorEntityData;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.Properties;
import com.evneren.gugu.modules.creation.data.StoryboardBlockData;
import com.evneren.gugu.modules.creation.data.StoryboardEntityData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.exception.ToastException;
import com.evneren.lib.core.json.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the bridge the editor screen and menus call into, as the listener for confirm dialog
 * commands, and as the listener for the name dialog's two save buttons.
 */
public class CustomActionFragment extends BaseFragment implements
		IBlockEditorBridge,
		OnCommandListener,
		CustomNameDialog.OnSaveNameListener {
	/**
	 * Stored under "extra_mode"; it picks the canvas size, the capture height, the resource type
	 * code sent on registration and the BaseAction subclass built on save.
	 */
	public static final int MODE_CUSTOM_BG = 1;
	public static final int MODE_CUSTOM_HAPPENING = 2;

	/**
	 * Carries only mode and tag, so onCreate builds an empty block and, with no actionId,
	 * finishing opens the name dialog.
	 */
	public static CustomActionFragment createCustomBg(String markTag) {
		CustomActionFragment f = new CustomActionFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("extra_mode", MODE_CUSTOM_BG);
		bundle.putString("extra_tag", markTag);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * resId is later passed to createOrEditCustomResource; with no obj id, finishing still goes
	 * through the name dialog.
	 */
	public static CustomActionFragment editCustomBg(String resId, String title, String jsonUrl, String markTag) {
		CustomActionFragment f = new CustomActionFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("extra_mode", MODE_CUSTOM_BG);
		bundle.putString("extra_id", resId);
		bundle.putString("extra_title", title);
		bundle.putString("extra_data", jsonUrl);
		bundle.putString("extra_tag", markTag);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * objId becomes actionId, so the finish button saves straight away under the given title
	 * without asking for a name.
	 */
	public static CustomActionFragment editActionCustomBg(String objId, String title, String jsonUrl, String markTag) {
		CustomActionFragment f = new CustomActionFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("extra_mode", MODE_CUSTOM_BG);
		bundle.putString("extra_obj_id", objId);
		bundle.putString("extra_title", title);
		bundle.putString("extra_data", jsonUrl);
		bundle.putString("extra_tag", markTag);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * A random actionId with a null url gives a fresh empty block that the finish button saves
	 * directly under the localized free-scene title.
	 */
	public static CustomActionFragment createFreeSceneBg(String markTag) {
		return editActionCustomBg(SecureUtil.getRandomInt(),
				ResourcesUtils.getString(R.string.movie_scene_free),
				null,
				markTag);
	}

	/**
	 * Happening counterpart of createCustomBg: a 640x640 empty block, named through the dialog on
	 * finish.
	 */
	public static CustomActionFragment createCustomHappening(String markTag) {
		CustomActionFragment f = new CustomActionFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("extra_mode", MODE_CUSTOM_HAPPENING);
		bundle.putString("extra_tag", markTag);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Happening counterpart of editCustomBg: loads the block from jsonUrl and keeps resId for
	 * registration.
	 */
	public static CustomActionFragment editCustomHappening(String resId, String title, String jsonUrl, String markTag) {
		CustomActionFragment f = new CustomActionFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("extra_mode", MODE_CUSTOM_HAPPENING);
		bundle.putString("extra_id", resId);
		bundle.putString("extra_title", title);
		bundle.putString("extra_data", jsonUrl);
		bundle.putString("extra_tag", markTag);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Happening counterpart of editActionCustomBg: actionId is set, so finishing skips the name
	 * dialog.
	 */
	public static CustomActionFragment editActionCustomHappening(String objId, String title, String jsonUrl, String markTag) {
		CustomActionFragment f = new CustomActionFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("extra_mode", MODE_CUSTOM_HAPPENING);
		bundle.putString("extra_obj_id", objId);
		bundle.putString("extra_title", title);
		bundle.putString("extra_data", jsonUrl);
		bundle.putString("extra_tag", markTag);
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Saved state takes precedence over arguments, and it alone restores isNewBlock. The restored
	 * blockUrl points at the local file written by onSaveInstanceState, so the loading branch
	 * below reads that file back instead of downloading.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mode = savedInstanceState.getInt("extra_mode", MODE_CUSTOM_BG);
			resId = savedInstanceState.getString("extra_id");
			actionId = savedInstanceState.getString("extra_obj_id");
			title = savedInstanceState.getString("extra_title");
			blockUrl = savedInstanceState.getString("extra_data");
			markTag = savedInstanceState.getString("extra_tag");
			isNewBlock = savedInstanceState.getBoolean("extra_new_block", false);
		} else {
			// With neither saved state nor arguments it shows an error and leaves; returning here
			// also skips the block setup and padding below.
			if (getArguments() == null) {
				ToastUtils.show(R.string.gugu_data_init_error);
				MovieUtil.goBack(getActivity());
				return;
			}
			mode = getArguments().getInt("extra_mode", MODE_CUSTOM_BG);
			resId = getArguments().getString("extra_id");
			actionId = getArguments().getString("extra_obj_id");
			title = getArguments().getString("extra_title");
			blockUrl = getArguments().getString("extra_data");
			markTag = getArguments().getString("extra_tag");
		}

		// A non-empty url means an existing block is being edited or restored; it is fetched
		// asynchronously under a loading indicator and shown only once deserialized.
		if (!TextUtils.isEmpty(blockUrl)) {
			// 用于自定义动作的编辑
			Observable.just(blockUrl)
					.flatMap((Function<String, Observable<File>>) url -> {
						File path = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(url));
						// Downloads only when no regular file exists at the local path mapped from
						// the url; otherwise the cached copy is read as is.
						if (!path.isFile() || !path.exists()) {
							return RepositoryProvider.providerDownload().download(QiniuUtil.fixQiniuServerUrl(url), path);
						}
						return Observable.just(path);
					})
					.map((Function<File, BlockData>) file -> (BlockData) CreationDataFactory.get().deserializeMetaData(file))
					.observeOn(AndroidSchedulers.mainThread())
					.compose(bindLoadingAndLife(null, false))
					.subscribe(blockData -> {
						// Both fields refer to the same object until a storyboard sub-block is
						// opened; saving always serializes mainBlockData.
						currentBlockData = blockData;
						mainBlockData = currentBlockData;
						// Fresh random names mean the save uploads to new remote paths rather than
						// over the url the block was loaded from.
						blockUrl = QiniuUtil.newQiniuMovieCustomJsonPath(QiniuUtil.newMovieCustomResJsonFileName(SecureUtil.getRandomInt()));
						imgUrl = QiniuUtil.newQiniuMovieCustomTitlePath(QiniuUtil.newMovieCustomResTitleFileName(SecureUtil.getRandomInt()));
						// Align 1 is used for the main block, align 2 for a storyboard sub-block
						// in onClickEntity.
						screen.setAlign(1);
						screen.setBlockData(currentBlockData, this, null);
					});

		} else {
			// Background height is 640 scaled by 1334/750: 640 * 1334 / 750 = 1138.3467, rounded
			// to 1138, so it matches the 750x1334 capture in saveCustomAction; happening blocks
			// are square to match the 750x750 capture.
			if (mode == MODE_CUSTOM_BG) {
				currentBlockData = CreationUtil.newBlockData("block",
						640,
						Math.round(1138.3467F),
						0);
			} else {
				currentBlockData = CreationUtil.newBlockData("block",
						640,
						640,
						0);
			}

			// Only a block built here sets isNewBlock, and saved state carries it over. That is what
			// makes saveCustomAction register a resource even when actionId is set.
			mainBlockData = currentBlockData;
			// Random names for where the block JSON and the title image will be uploaded;
			// saveCustomAction may replace them again if they already exist remotely.
			blockUrl = QiniuUtil.newQiniuMovieCustomJsonPath(QiniuUtil.newMovieCustomResJsonFileName(SecureUtil.getRandomInt()));
			imgUrl = QiniuUtil.newQiniuMovieCustomTitlePath(QiniuUtil.newMovieCustomResTitleFileName(SecureUtil.getRandomInt()));
			screen.setAlign(1);
			screen.setBlockData(currentBlockData, this, null);
			isNewBlock = true;
		}

		// From Lollipop on, the status bar height is added to the first padding value, e.g. a
		// status height of 24 gives 68 instead of 44.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			screen.setPadding(44 + DisplayUtils.getStatusHeightDp(), 55);
		} else {
			screen.setPadding(44, 55);
		}
	}

	/**
	 * Persists every field onCreate reads back, then writes mainBlockData to the local file that
	 * blockUrl maps to, so a restored fragment reloads the in-progress block from disk.
	 */
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("extra_mode", mode);
		outState.putString("extra_id", resId);
		outState.putString("extra_obj_id", actionId);
		outState.putString("extra_title", title);
		outState.putString("extra_data", blockUrl);
		outState.putString("extra_tag", markTag);
		outState.putBoolean("extra_new_block", isNewBlock);

		// A failed write is only logged; the restore would then try to download from blockUrl
		// instead.
		try {
			File path = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(blockUrl));
			CreationDataFactory.get().serializeMetaDataAsFile(mainBlockData, path);
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_custom_action, container, false);
	}

	/**
	 * Every button uses throttleFirst of one second, so extra taps within a second of the first
	 * are dropped, and all subscriptions end with the lifecycle.
	 */
	@Override
	public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		RxView.clicks(rootView.findViewById(R.id.iv_back))
				.throttleFirst(1, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(ignored -> MovieUtil.goBack(getActivity()));

		RxView.clicks(rootView.findViewById(R.id.tv_create_finish))
				.throttleFirst(1, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(ignored -> onFinishCustomAction());

		// confirm
		rlConfirmTitleBar = (RelativeLayout) rootView.findViewById(R.id.rl_confirm_title_bar);
		// The confirm title bar is visible only while a storyboard sub-block is being edited:
		// onClickEntity shows it and onEditStoryboardBlockBack hides it.
		tvConfirmTitle = (TextView) rlConfirmTitleBar.findViewById(R.id.tv_confirm_title);
		// Closing asks SaveStoryboardConfirmCommand; accepting that command returns to the main
		// block without applying the sub-block edits.
		RxView.clicks(rlConfirmTitleBar.findViewById(R.id.iv_close))
				.throttleFirst(1, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(ignored -> {
					if (currentBlockData != null && currentBlockData instanceof StoryboardBlockData) {
						gotoConfirmCommend(new SaveStoryboardConfirmCommand());
					}
				});

		// The OK button captures the sub-block and writes it into the storyboard entity before
		// returning to the main block.
		RxView.clicks(rlConfirmTitleBar.findViewById(R.id.iv_ok))
				.throttleFirst(1, TimeUnit.SECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(ignored -> onSaveStoryBoard());

		vCharacterTurnAround = (CharacterTurnAroundView) rootView.findViewById(R.id.v_character_turn_around);
		// Direction picks from the turn-around view go to turnCurrentCharacterDirection, which
		// ignores a pick equal to the current direction.
		vCharacterTurnAround.setOnCharacterDirectionListener(this::turnCurrentCharacterDirection);

		vMetaEntitySelectedController = (MetaEntitySelectedControllerView) rootView.findViewById(R.id.v_meta_entity_selected_controller);
		vMetaEntitySelectedController.setOnMetaEntitySelectedControllerListener(new MetaEntitySelectedControllerView.OnMetaEntitySelectedControllerListener() {
			@Override
			public void onClickPushDown() {
				pushSelectedEntityDownInCurrentBlock();
			}

			@Override
			public void onClickPullUp() {
				pullSelectedEntityUpInCurrentBlock();
			}

			@Override
			public void onClickCopy() {
				copySelectedEntityInCurrentBlock();
			}

			@Override
			public void onClickClose() {
				// For a character only the controller is hidden so the direction view and
				// selection stay; any other entity is fully deselected.
				if (getCurrentSelectedMetaData() instanceof CharacterEntityData) {
					vMetaEntitySelectedController.setVisibility(View.GONE);
				} else {
					cancelSelectEntity();
				}
			}
		});

		vMenu = (MovieMenuRootView) rootView.findViewById(R.id.v_menu);
		// Starts with the top-level happening menu; selections later replace it with an
		// entity-specific menu.
		vMenu.showHappeningMenu(this);
	}

	/**
	 * With an actionId the block is saved directly under the current title; a null or empty title
	 * makes saveCustomAction fail with a toast. Without one, the lazily created and reused name
	 * dialog is shown with the title prefilled, and its save callbacks continue the flow.
	 */
	private void onFinishCustomAction() {
		if (!TextUtils.isEmpty(actionId)) {
			saveCustomAction(title)
					.subscribe(baseAction -> {
						MoviePresenter presenter = MovieUtil.getMoviePresenter(getActivity());
						if (presenter != null) {
							baseAction.actionId = actionId;
							presenter.doneEditCustomAction(baseAction, markTag);
						}

						// Set before leaving so that onBackPress returns false instead of showing
						// another confirm dialog.
						isExit = true;
						MovieUtil.goBack(getActivity());
					}, e -> {
						LogUtils.e(e);
						ToastUtils.show(ExceptionUtils.getDescription(e));
					});
		} else {
			if (customNameDialog == null && getActivity() != null) {
				customNameDialog = new CustomNameDialog(getActivity());
			}
			// Null only when no dialog exists yet and the fragment has no activity; then nothing
			// is shown.
			if (customNameDialog != null) {
				switch (mode) {
					case MODE_CUSTOM_BG:
						customNameDialog.setData(AppUtils.getApplication().getString(R.string.movie_custom_res_name_bg_title),
								title);
						break;
					default:
						customNameDialog.setData(AppUtils.getApplication().getString(R.string.movie_custom_res_name_happening_title),
								title);
						break;
				}
				customNameDialog.setOnSaveNameListener(this);
				customNameDialog.show();
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hands this fragment's screen to MovieUtil.setScreen for the host activity once the
		// activity exists.
		MovieUtil.setScreen(getActivity(), screen);
	}

	@Override
	public boolean onActivityResult2(int requestCode, int resultCode, Intent data) {
		// The menu gets the first chance at results; the base class handles them only when the
		// menu returns false.
		return vMenu.onActivityResult_2(requestCode, resultCode, data)
				|| super.onActivityResult2(requestCode, resultCode, data);
	}

	/**
	 * Order matters: an exit already under way passes through, then open menus close, then a
	 * storyboard edit asks to save, and otherwise the exit dialog asks whether to save; its reject
	 * leaves without saving.
	 */
	@Override
	public boolean onBackPress() {
		if (isExit) {
			return false;
		}

		if (vMenu.onBackPressed()) {
			return true;
		}

		if (currentBlockData instanceof StoryboardBlockData) {
			gotoConfirmCommend(new SaveStoryboardConfirmCommand());
			return true;
		} else {
			gotoConfirmCommend(new ExitCustomActionCommand());
			return true;
		}
	}

	/**
	 * The dialog is dismissed only on success; on failure it stays open and the error is shown as
	 * a toast.
	 */
	@Override
	public void onSaveName(CustomNameDialog dialog, String name) {
		saveCustomAction(name)
				.subscribe(baseAction -> {
					MoviePresenter presenter = MovieUtil.getMoviePresenter(getActivity());
					if (presenter != null) {
						// Without an actionId the action keeps whatever id saveCustomAction gave
						// it, which is null for backgrounds.
						if (!TextUtils.isEmpty(actionId)) {
							baseAction.actionId = actionId;
						}
						presenter.doneEditCustomAction(baseAction, markTag);
					}
					dialog.dismiss();
					isExit = true;
					MovieUtil.goBack(getActivity());
				}, e -> {
					LogUtils.e(e);
					ToastUtils.show(ExceptionUtils.getDescription(e));
				});
	}

	/**
	 * Differs from onSaveName only in always giving the action an id: the existing actionId or a
	 * new random one.
	 */
	@Override
	public void onSaveAndUseName(CustomNameDialog dialog, String name) {
		saveCustomAction(name)
				.subscribe(baseAction -> {
					MoviePresenter presenter = MovieUtil.getMoviePresenter(getActivity());
					if (presenter != null) {
						if (!TextUtils.isEmpty(actionId)) {
							baseAction.actionId = actionId;
						} else {
							baseAction.actionId = SecureUtil.getRandomInt();
						}
						presenter.doneEditCustomAction(baseAction, markTag);
					}
					dialog.dismiss();
					isExit = true;
					MovieUtil.goBack(getActivity());
				}, e -> {
					LogUtils.e(e);
					ToastUtils.show(ExceptionUtils.getDescription(e));
				});
	}

	/**
	 * Runs entirely in sequence, each step waiting for the previous to emit: validate the name,
	 * pick an unused image path, capture, upload the image, pick an unused JSON path, serialize,
	 * upload the JSON, register if needed, build the action. Any error ends the chain and reaches
	 * the caller's error handler.
	 */
	@SuppressWarnings("ConstantConditions")
	private Observable<BaseAction> saveCustomAction(String name) {
		// A null name becomes "", so it fails the emptiness check below and surfaces as a toast
		// through the ToastException.
		return Observable.just(name == null ? "" : name)
				.flatMap((Function<String, Observable<Boolean>>) input -> {
					if (TextUtils.isEmpty(input)) {
						throw new ToastException(AppUtils.getApplication().getString(R.string.movie_custom_res_input_name));
					}
					// The title is replaced before any upload, so it keeps the new name even if a
					// later step fails.
					title = input;
					return RepositoryProvider.providerDownload().isUrlAccessible(QiniuUtil.fixQiniuServerUrl(imgUrl));
				})
				.map((Function<Boolean, String>) isExists -> {
					// If a file is already reachable at imgUrl, a new random path is used so that
					// file is left untouched.
					if (isExists) {
						imgUrl = QiniuUtil.newQiniuMovieCustomTitlePath(QiniuUtil.newMovieCustomResTitleFileName(SecureUtil.getRandomInt()));
					}
					return imgUrl;
				})
				.flatMap((Function<String, Observable<File>>) titleUrl -> {
					File path = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(titleUrl));
					// Happening thumbnails are 750x750; backgrounds are 750x1334, the same shape
					// as the 640x1138 background block.
					int captureWidth = 750;
					int captureHeight = 750;
					if (mode == MODE_CUSTOM_BG) {
						captureHeight = 1334;
					}
					// The capture is written to the local file mapped from the title url, and that
					// file is what gets uploaded.
					return screen.captureCurrentBlock(path, captureWidth, captureHeight);
				})
				.flatMap((Function<File, Observable<UploadInfo>>) file ->
						FileUploadManager
								.uploadProgress(imgUrl, file)
								.filter(uploadInfo -> uploadInfo.percent == 1.0))
				.flatMap((Function<UploadInfo, Observable<String>>) ignore ->
						RepositoryProvider.providerDownload().isUrlAccessible(QiniuUtil.fixQiniuServerUrl(blockUrl))
								.map(isExists -> {
									// Reached only after the image upload emits an event whose
									// percent equals 1.0, as earlier progress events are filtered
									// out; the JSON path is then renewed the same way as the image
									// path.
									if (isExists) {
										blockUrl = QiniuUtil.newQiniuMovieCustomJsonPath(QiniuUtil.newMovieCustomResJsonFileName(SecureUtil.getRandomInt()));
									}
									return blockUrl;
								}))
				.map((Function<String, File>) jsonUrl -> {
					File path = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(jsonUrl));
					// Serializes mainBlockData, not currentBlockData, so an open storyboard
					// sub-block counts only through what was already saved into its storyboard
					// entity.
					CreationDataFactory.get().serializeMetaDataAsFile(mainBlockData, path);
					return path;
				})
				.flatMap((Function<File, Observable<UploadInfo>>) file ->
						FileUploadManager
								.uploadProgress(blockUrl, file)
								.filter(uploadInfo -> uploadInfo.percent == 1.0))
				.flatMap((Function<UploadInfo, Observable<String>>) ignore -> {
					// An existing action that was not built fresh in onCreate skips registration
					// and reuses actionId; otherwise the resource is created or edited with resId,
					// which is null when creating.
					if (!TextUtils.isEmpty(actionId) && !isNewBlock) {
						return Observable.just(actionId);
					}
					return RepositoryProvider.getMovieRepository()
							.createOrEditCustomResource(resId, mode == MODE_CUSTOM_BG ? "1" : "3", title, imgUrl, blockUrl);
				})
				.map((Function<String, BaseAction>) resId -> {
					// Backgrounds become a BgBlockAction with a null actionId; happenings become a
					// HappeningCustomAction that also stores the image url. Callers set actionId
					// afterwards.
					BaseAction baseAction;
					if (mode == MODE_CUSTOM_BG) {
						baseAction = new BgBlockAction(title, imgUrl);
						baseAction.actionId = null;
						((BgBlockAction) baseAction).blockJsonUrl = blockUrl;
					} else {
						baseAction = new HappeningCustomAction();
						((HappeningCustomAction) baseAction).blockJsonUrl = blockUrl;
						((HappeningCustomAction) baseAction).img = imgUrl;
					}
					baseAction.order = -1;
					baseAction.name = title;
					baseAction.thumb = imgUrl;
					return baseAction;
				})
				.compose(bindLoadingAndLife(false));
	}

	/**
	 * Captures the sub-block at 640x800 with its mask and stores the result in the storyboard
	 * entity; does nothing unless a storyboard sub-block is open.
	 */
	private void onSaveStoryBoard() {
		if (currentBlockData != null && currentBlockData instanceof StoryboardBlockData) {
			screen.captureCurrentBlockWithMask(640, 800)
					.map(blockData -> {
						// When another storyboard template was picked during editing, it first
						// takes over the current entity's position, z, layer, scale, rotation and
						// flip, and the current entity then copies it, so the new template keeps
						// the old placement.
						if (tempEditStoryboard != null) {
							tempEditStoryboard.setX(currentEditStoryboard.getX());
							tempEditStoryboard.setY(currentEditStoryboard.getY());
							tempEditStoryboard.setZ(currentEditStoryboard.getZ());
							tempEditStoryboard.setLayer(currentEditStoryboard.getLayer());
							tempEditStoryboard.setScaleX(currentEditStoryboard.getScaleX());
							tempEditStoryboard.setScaleY(currentEditStoryboard.getScaleY());
							tempEditStoryboard.setRotation(currentEditStoryboard.getRotation());
							tempEditStoryboard.setFlipped(currentEditStoryboard.getFlipped());
							currentEditStoryboard.copyFrom(tempEditStoryboard);
						}
						currentEditStoryboard.setBlock(blockData);
						currentEditStoryboard.invalidate();
						return currentEditStoryboard;
					})
					.observeOn(AndroidSchedulers.mainThread())
					.compose(bindLoadingAndLife(false))
					.subscribe(entityData -> onEditStoryboardBlockBack(), e -> {
						LogUtils.e(e);
						ToastUtils.show(ExceptionUtils.getDescription(e));
					});
		}
	}

	/**
	 * Shared by the save path and by accepting the discard prompt; only the save path has written
	 * anything into currentEditStoryboard first.
	 */
	private void onEditStoryboardBlockBack() {
		currentEditStoryboard = null;
		tempEditStoryboard = null;
		// Restores the main block on screen with align 1 and makes it current again.
		if (mainBlockData != null) {
			screen.setAlign(1);
			screen.setBlockData(mainBlockData, this, null);
			currentBlockData = mainBlockData;
		}

		rlConfirmTitleBar.setVisibility(View.GONE);
		cancelSelectEntity();
	}

	/**
	 * Created with the fragment, so onCreate can give it block data before the view exists.
	 */
	private CustomActionScreen screen = new CustomActionScreen();

	private RelativeLayout rlConfirmTitleBar;
	private TextView tvConfirmTitle;
	private CharacterTurnAroundView vCharacterTurnAround;
	private MetaEntitySelectedControllerView vMetaEntitySelectedController;
	private MovieMenuRootView vMenu;

	/**
	 * Created on first use in gotoConfirmCommend and reused for every later command.
	 */
	private CommandDialog commandDialog;

	private int mode = MODE_CUSTOM_BG;
	private String resId;
	/**
	 * Non-empty means an existing action is being edited: finishing skips the name dialog and,
	 * unless isNewBlock, skips resource registration.
	 */
	private String actionId;
	private String title;
	/**
	 * Remote path of the block JSON; the local file it maps to is also where onSaveInstanceState
	 * writes the in-progress block.
	 */
	private String blockUrl;
	private String imgUrl;
	/**
	 * True once the fragment is leaving, so back presses are no longer intercepted.
	 */
	private boolean isExit = false;
	/**
	 * Passed back to the presenter with the saved action.
	 */
	private String markTag = "default";
	private boolean isNewBlock = false;

	/**
	 * Both overloads end in the base two-argument version with a null first argument.
	 */
	@Override
	public <T> ObservableTransformer<T, T> bindLoadingAndLife() {
		return bindLoadingAndLife(true);
	}

	@Override
	public <T> ObservableTransformer<T, T> bindLoadingAndLife(boolean isShowTranslateBg) {
		return bindLoadingAndLife(null, isShowTranslateBg);
	}

	@Nullable
	@Override
	public Properties getCurrentBlockProperties() {
		if (currentBlockData != null) {
			return currentBlockData.getProperties();
		} else {
			return null;
		}
	}

	/**
	 * Points the shared dialog's listener at this fragment before showing; without an activity no
	 * dialog is created or shown.
	 */
	@Override
	public void gotoConfirmCommend(ConfirmCommand command) {
		if (commandDialog == null && getActivity() != null) {
			commandDialog = new CommandDialog(getActivity());
		}
		if (commandDialog != null) {
			commandDialog.setCommand(command);
			commandDialog.setOnCommandListener(this);
			commandDialog.show();
		}
	}

	@Override
	public void onRejectConfirmCommand(ConfirmCommand command) {
		// Rejecting the exit prompt leaves without saving; other rejected commands need no action.
		if (command instanceof ExitCustomActionCommand) {
			isExit = true;
			MovieUtil.goBack(getActivity());
		}
	}

	@Override
	public void onAcceptConfirmCommand(ConfirmCommand command) {
		// Accepting exit saves through the normal finish flow; ClearBg adds a fresh
		// ColorEntityData; SaveStoryboardConfirm drops the sub-block edits.
		if (command instanceof ExitCustomActionCommand) {
			onFinishCustomAction();
		} else if (command instanceof ClearBgCommand) {
			addEntityToCurrentBlock(new ColorEntityData(1, 1, 1, 1));
		} else if (command instanceof SaveStoryboardConfirmCommand) {
			onEditStoryboardBlockBack();
		}
	}

	/**
	 * While a storyboard sub-block is open, a picked storyboard entity is not added but held in
	 * tempEditStoryboard with its mask shown, to be applied on save.
	 */
	@Override
	public void addEntityToCurrentBlock(MetaData metaData) {
		if (currentBlockData != null) {
			boolean isFreeScene = currentBlockData instanceof StoryboardBlockData;
			if (isFreeScene && metaData instanceof StoryboardEntityData) {
				tempEditStoryboard = (StoryboardEntityData) metaData;
				screen.setBlockMask(tempEditStoryboard.getMaskImage());
			} else {
				JsonUtils.toJson(metaData);
				// A background added during sub-block editing, or any storyboard entity added to
				// the main block, is selected right away after clearing the old selection.
				currentBlockData.addMetaDataAndSetToDefault(metaData);
				if ((isFreeScene && metaData instanceof BgEntityData)
						|| metaData instanceof StoryboardEntityData) {
					cancelSelectEntity();
					selectEntity(metaData);
				}
			}
		}
	}

	@Nullable
	@Override
	public MetaData getCurrentSelectedMetaData() {
		return currentSelectedMetaData;
	}

	/**
	 * 根据层级清除当前 Block 中对应 Entity
	 */
	@Override
	public void clearLayerOfCurrentBlock(int layer) {
		// Ignored when no block is loaded.
		if (currentBlockData != null) {
			currentBlockData.removeMetaDataByLayer(layer);
		}
	}

	@Override
	public void onClickEntity(MetaData metaData) {
		// Only storyboard entities open a sub-editor: the title bar appears on the main thread,
		// then the sub-block is set up on an IO thread.
		if (metaData instanceof StoryboardEntityData) {
			Observable.just((StoryboardEntityData) metaData)
					.observeOn(AndroidSchedulers.mainThread())
					.doOnNext(storyboard -> {
						rlConfirmTitleBar.setVisibility(View.VISIBLE);
						tvConfirmTitle.setText(R.string.creation_edit_block);
					})
					.observeOn(Schedulers.io())
					.compose(bindToLifecycle())
					.subscribe(storyboard -> {
						currentEditStoryboard = storyboard;
						// A storyboard with no block gets a new 640x800 one, the size
						// onSaveStoryBoard captures at; otherwise a copy is edited so the
						// storyboard's own block changes only on save.
						if (currentEditStoryboard.getBlock() == null) {
							currentBlockData = CreationUtil.newBlockData("block_storyboard",
									640,
									800,
									-1);
						} else {
							currentBlockData = CreationDataFactory.get().copyMetaData(currentEditStoryboard.getBlock());
						}
						screen.setAlign(2);
						screen.setBlockData(currentBlockData, this, currentEditStoryboard.getMaskImage());
						cancelSelectEntity();
					});

		}
	}

	/**
	 * Selection first updates the editor and then the Android views; failures are only logged.
	 */
	@Override
	public void selectEntity(MetaData metaData) {
		Observable.just(metaData)
				.flatMap((Function<MetaData, Observable<MetaData>>) this::selectEntityInCurrentBlockEditor)
				.flatMap((Function<MetaData, Observable<MetaData>>) this::selectEntityOnlyUpdateAndroidUI)
				.compose(bindToLifecycle())
				.subscribe(data -> LogUtils.d("Selected metaData:" + data), LogUtils::d);
	}

	private MetaData currentSelectedMetaData;

	/**
	 * 选择对象, 但不改变对象的遮罩状态
	 */
	@Override
	public Observable<MetaData> selectEntityOnlyUpdateAndroidUI(MetaData metaData) {
		return Observable.just(metaData)
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.doOnNext(data -> {
					// Stored before any UI change so controller callbacks act on this entity.
					currentSelectedMetaData = data;

					if (data instanceof DialogueEntityData) {
						DialogueEntityData dialogue = (DialogueEntityData) data;
						CreationUtil.setCurrentFont(dialogue.getFontFamily(), dialogue.getFontUrl());
					}

					// Layer 0 backgrounds hide both controls; entities on other layers show the
					// direction view for characters and the selection controller for all else.
					if (data.getLayer() == 0) {
						if (data instanceof BgEntityData) {
							vCharacterTurnAround.setVisibility(View.GONE);
							vMetaEntitySelectedController.setVisibility(View.GONE);
						}
					} else {
						boolean needUpdateTab = false;
						if (data instanceof CharacterEntityData) {
							int direction = ((CharacterEntityData) data).getDirection();
							showCharacterDirectionTitleBar(direction);
						} else {
							showSelectedEntityTitleBar(needUpdateTab);
						}
					}
					// The menu is rebuilt for the selected entity.
					vMenu.showHappeningMenu(data, CustomActionFragment.this);
				});
	}

	@Override
	public void cancelSelectEntity() {
		// Cleared synchronously; the view changes follow on the main thread.
		currentSelectedMetaData = null;
		Observable.just(this)
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(f -> {
					screen.cancelSelectedEntity();
					vMetaEntitySelectedController.setVisibility(View.GONE);
					vCharacterTurnAround.setVisibility(View.GONE);
					vMenu.closeAllChildrenMenu();
					vMenu.showHappeningMenu(f);
				});
	}

	/**
	 * 将当前已选择的角色展示切换到下一个朝向
	 */
	@Override
	public void turnCurrentCharacterToNextDirection() {
		if (getCurrentSelectedMetaData() != null && getCurrentSelectedMetaData() instanceof CharacterEntityData) {
			CharacterEntityData entity = (CharacterEntityData) getCurrentSelectedMetaData();
			entity
					.turnToNextDirection()
					.compose(bindLoadingAndLife())
					.subscribe(direction -> {
						// The view shows the direction emitted once the turn completes.
						vCharacterTurnAround.setCurrentDirection(direction);
						vCharacterTurnAround.setVisibility(View.VISIBLE);
					});
		}
	}

	@Override
	public void turnCurrentCharacterDirection(final int direction) {
		if (getCurrentSelectedMetaData() != null && getCurrentSelectedMetaData() instanceof CharacterEntityData) {
			CharacterEntityData entity = (CharacterEntityData) getCurrentSelectedMetaData();
			// Picking the current direction again does nothing.
			if (direction != entity.getDirection()) {
				entity
						.turnToDirection(direction)
						.compose(bindLoadingAndLife())
						.subscribe(o -> {
							vCharacterTurnAround.setCurrentDirection(direction);
							vCharacterTurnAround.setVisibility(View.VISIBLE);
						});
			}
		}
	}

	@Override
	public Observable<MetaData> selectEntityInCurrentBlockEditor(final MetaData metaData) {
		// Without a screen the entity passes through unchanged so the UI update still runs.
		if (screen != null) {
			return screen.selectEntity(metaData);
		}
		return Observable.just(metaData);
	}

	@Override
	public void cancelSelectedEntityInCurrentBlockEditor() {
		screen.cancelSelectedEntity();
	}

	@Override
	public void showCharacterDirectionTitleBar(final int direction) {
		Observable.just(direction)
				.observeOn(AndroidSchedulers.mainThread())
				.compose(RxUtil.bindToLifecycle(this))
				.subscribe(d -> {
					// Character selection shows the direction view and hides the general
					// controller; the two are never shown together.
					vCharacterTurnAround.setCurrentDirection(d);
					vCharacterTurnAround.setVisibility(View.VISIBLE);
					vMetaEntitySelectedController.setVisibility(View.GONE);
				});
	}

	@Override
	public void showSelectedEntityTitleBar(final boolean isShow) {
		Observable.just(isShow)
				.observeOn(AndroidSchedulers.mainThread())
				.compose(RxUtil.bindToLifecycle(this))
				.subscribe(b -> vMetaEntitySelectedController.setVisibility(View.VISIBLE));
	}

	@Override
	public void deleteEntityInCurrentBlock(final MetaData metaData) {
		// Selection is cleared after removal, so the controls never refer to a removed entity.
		if (currentBlockData != null) {
			currentBlockData.removeMetaData(metaData);
			cancelSelectEntity();
		}
	}

	@Override
	public void pullSelectedEntityUpInCurrentBlock() {
		// Moves the selected entity up in z order; nothing happens without a block or a selection.
		if (currentBlockData != null) {
			MetaData selectedMetaData = getCurrentSelectedMetaData();
			if (selectedMetaData != null) {
				currentBlockData.pullMetaDataUpZ(selectedMetaData);
			}
		}
	}

	@Override
	public void pushSelectedEntityDownInCurrentBlock() {
		// Moves the selected entity down in z order, with the same guards as
		// pullSelectedEntityUpInCurrentBlock.
		if (currentBlockData != null) {
			MetaData selectedMetaData = getCurrentSelectedMetaData();
			if (selectedMetaData != null) {
				currentBlockData.pushMetaDataDownZ(selectedMetaData);
			}
		}
	}

	@Override
	public void copySelectedEntityInCurrentBlock() {
		// Copies the selected entity within the current block; nothing happens without a
		// selection.
		if (currentBlockData != null) {
			MetaData selectedMetaData = getCurrentSelectedMetaData();
			if (selectedMetaData != null) {
				currentBlockData.copyMetaData(selectedMetaData);
			}
		}
	}

	@Override
	public void hideCurrentChildrenMenu() {
		// Menu visibility changes are always posted to the main thread, as callers may be on other
		// threads.
		Observable.just(this)
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(f -> vMenu.hideChildrenMenuTemp());
	}

	@Override
	public void restoreCurrentChildrenMenu() {
		// Reverses hideCurrentChildrenMenu on the main thread.
		Observable.just(this)
				.observeOn(AndroidSchedulers.mainThread())
				.compose(bindToLifecycle())
				.subscribe(f -> vMenu.restoreChildrenMenuTemp());
	}

	// 编辑自定义场景相关数据
	private BlockData mainBlockData;
	// 当前BlockData, 编辑时用到
	private BlockData currentBlockData;
	/**
	 * The storyboard entity whose block is open in the sub-editor; null while the main block is
	 * shown.
	 */
	private StoryboardEntityData currentEditStoryboard;
	/**
	 * A storyboard template picked during sub-editing, applied to currentEditStoryboard on save;
	 * null otherwise.
	 */
	private StoryboardEntityData tempEditStoryboard;

	/**
	 * Created on the first finish without an actionId and reused afterwards.
	 */
	private CustomNameDialog customNameDialog;

}
