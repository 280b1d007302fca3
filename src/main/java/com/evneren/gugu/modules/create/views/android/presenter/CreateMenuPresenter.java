/*
 * Top-level presenter for the comic editor's creation menus, turning resource-type clicks, editor
 * selections, camera results and event-bus events into menu models. It binds each model to one of
 * four child presenters and to the shared category or package view. currentModel heads a chain
 * linked through getParentModel: setModel pushes onto it, onBack pops it and restores the parent's
 * view, and closeChildrenMenu drops it. Models are built lazily and kept in SparseArray caches
 * keyed by type number, so reopening a menu reuses its previous state. setView must run before
 * setEditorView and the bind methods, and onCreate registers with the default EventBus so
 * onEditorEvent can receive events until onDestroy.
 */
package com.evneren.gugu.modules.create.views.android.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.cloud.MyPackageCategoryData;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.qiniu.ITask;
import com.evneren.gugu.common.utils.qiniu.IUploadCallback;
import com.evneren.gugu.common.utils.qiniu.QiniuManager;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.data.BgData;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.DialogData;
import com.evneren.gugu.modules.create.game.data.ResData;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.create.views.android.model.ICreateCategoryMenuModel;
import com.evneren.gugu.modules.create.views.android.model.ICreateComicPackageModel;
import com.evneren.gugu.modules.create.views.android.model.IMenuModel;
import com.evneren.gugu.modules.create.views.android.model.IPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.BackgroundCategoryMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.BgCategoryAllPackageModel;
import com.evneren.gugu.modules.create.views.android.model.clound.CharacterPackageMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.ForegroundCategoryAllPackageModel;
import com.evneren.gugu.modules.create.views.android.model.clound.ForegroundCategoryMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.ForegroundPackageInfoResListMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.StickerCharacterCategoryAllPackageModel;
import com.evneren.gugu.modules.create.views.android.model.clound.StickerCharacterCategoryMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.StickerPropCategoryAllPackageModel;
import com.evneren.gugu.modules.create.views.android.model.clound.StickerPropCategoryMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.StoryboardPackageMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.packages.DialogueFreedomPackageMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.packages.DialogueTextPackageMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.BgCloudPackageInfoResListMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.BgColorPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.CameraPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.DialogueFreedomCloudPackageInfoResListMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.DialogueTextCloudPackageInfoResListMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.FilterPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.StickerCharacterCloudPackageInfoResListMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.StickerPropPackageInfoResListMenuModel;
import com.evneren.gugu.modules.create.views.android.model.clound.reslist.StoryboardEditPackageResMenuModel;
import com.evneren.gugu.modules.create.views.android.model.q.packages.QCharacterPackageMenuModel;
import com.evneren.gugu.modules.create.views.android.model.sp.SPCharacterPackageMenuModel;
import com.evneren.gugu.modules.create.views.android.view.ICreateCategoryMenuView;
import com.evneren.gugu.modules.create.views.android.view.ICreateComicPackageView;
import com.evneren.gugu.modules.create.views.android.view.ICreateMenuView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Root of the presenter tree: the child presenters built in the constructor get this instance as
 * their parent, and getParentPresenter returns null.
 */
public class CreateMenuPresenter implements ICreateMenuPresenter, IPresenterLife {
	/**
	 * Head of the open-menu chain; null means no child menu is open, which onBack uses to fall
	 * back to the dialog menu and setModel uses to start a new root.
	 */
	private IMenuModel currentModel;
	/**
	 * Set by setEditorView; used to clear selection, show and dismiss the loading dialog and reach
	 * the cloud shop, and null-checked at most uses.
	 */
	private EditorView editorView;
	private ICreateMenuView createMenuView;
	/**
	 * Copied from the menu view in setView; while these are null the bind methods still update the
	 * chain but skip all presenter and view wiring.
	 */
	private ICreateCategoryMenuView createCategoryMenuView;
	private ICreateComicPackageView createPackageMenuView;
	/**
	 * Single storyboard edit model, created on first storyboard selection and reused afterwards
	 * with a new direction id each time.
	 */
	private StoryboardEditPackageResMenuModel storyboardEditPackageResMenuModel;
	/**
	 * Created only in the reset path of onCharacterSelected, so checkData in the non-reset path
	 * does nothing until a reset selection has happened.
	 */
	private QCharacterPackageMenuModel qCharacterPackageMenuModel;
	/**
	 * Also read by onEditorEvent type 20, whose quick-edit paths need this model and its data to
	 * exist already.
	 */
	private SPCharacterPackageMenuModel spCharacterPackageMenuModel;
	
	/**
	 * Three caches keyed by the resType or menu type number; entries are added by the
	 * set*MenuModel helpers and never removed, so each type keeps one model for the presenter's
	 * lifetime.
	 */
	private SparseArray<ICreateCategoryMenuModel> categoryMenuModelCache = new SparseArray<ICreateCategoryMenuModel>();
	private SparseArray<ICreateComicPackageModel> packageMenuModelCache = new SparseArray<ICreateComicPackageModel>();
	private SparseArray<IPackageResMenuModel> packageResMenuModelCache = new SparseArray<IPackageResMenuModel>();
	private ICreateCategoryMenuPresenter createCategoryMenuPresenter;
	private ICreatePackagePresenter createFoldPackagePresenter;
	private ICreatePackagePresenter createPackagePresenter;
	private ICreatePackagePresenter createPackageResPresenter;
	/**
	 * Child presenters are created here without views; views are attached later by the bind
	 * methods once setView has supplied them.
	 */
	public CreateMenuPresenter() {
		createCategoryMenuPresenter = new CreateCategoryMenuPresenter(this);
		createFoldPackagePresenter = new FoldPackageMenuPresenter(this);
		createPackagePresenter = new PackageMenuPresenter(this);
		createPackageResPresenter = new PackageResMenuPresenter(this);
	}
	@Override
	public void setParentPresenter(ICreateMenuPresenter presenter) {
		//只有顶层菜单presenter,所以parentPresenter为空
	}
	
	@Override
	public ICreateMenuPresenter getParentPresenter() {
		return null;
	}
	
	@Override
	public IMenuModel getModel() {
		return currentModel;
	}
	
	@Override
	public ICreateMenuView getView() {
		return createMenuView;
	}
	
	/**
	 * The incoming model records the current one as its parent, unless it is already in the current
	 * chain, and the current menu is hidden.
	 * onBack walks back up this chain, so every bind method calls this first.
	 */
	@Override
	public void setModel(IMenuModel model) {
		if (currentModel != null) {
			IMenuModel ancestor = currentModel;
			// Walk up from the current model; stopping at model means it is already an ancestor,
			// and linking it again would form a cycle that onBack could loop on. Example: chain A
			// <- B with B current; setModel(A) walks B then A, stops at A, so A keeps its parent
			// and becomes current.
			while (ancestor != null && ancestor != model) {
				ancestor = ancestor.getParentModel();
			}
			if (ancestor == null) {
				model.setParentModel(currentModel);
			}
			// Hide the outgoing menu before switching so only the new model's presenter is visible
			// after it binds.
			if (currentModel.getPresenter() != null) {
				currentModel.getPresenter().hide();
			}
		} else {
			// With no open menu the incoming model becomes the root; this clears any parent left
			// over from an earlier chain, which matters because cached models are reused.
			model.setParentModel(null);
		}
		this.currentModel = model;
	}
	
	@Override
	public void setView(ICreateMenuView menuView) {
		this.createMenuView = menuView;
		// Sub-views are cached once here; setEditorView dereferences createMenuView, so it relies
		// on this having run first.
		this.createCategoryMenuView = menuView.getCreateCategoryMenuView();
		this.createPackageMenuView = menuView.getCreateComicPackageView();
	}
	
	@Override
	public ICreateCategoryMenuPresenter getCreateCategoryMenuPresenter() {
		return createCategoryMenuPresenter;
	}
	
	@Override
	public void setEditorView(EditorView editorView) {
		this.editorView = editorView;
		// Passes the negation of the editor model's isStoryboard flag.
		createMenuView.setHasStoryboard(!editorView.getModel().isStoryboard());
	}
	
	@Override
	public EditorView getEditorView() {
		return editorView;
	}
	
	/**
	 * Nothing is restored at the top level, so this reports false.
	 */
	@Override
	public boolean restoreView(IMenuModel model) {
		return false;
	}
	
	@Override
	public boolean onBack() {
		boolean result = false;
		if (currentModel != null) {
			if (currentModel.getPresenter() != null) {
				currentModel.getPresenter().hide();
			}
			if (currentModel.getParentModel() != null) {
				currentModel = currentModel.getParentModel();
				if (currentModel.getPresenter() != null) {
					currentModel.getPresenter().restoreView(currentModel);
				}
			} else {
				// Leaving a root Q or SP character menu also clears the editor selection; other
				// root models only clear currentModel.
				if (editorView != null) {
					if (currentModel instanceof QCharacterPackageMenuModel ||
						currentModel instanceof SPCharacterPackageMenuModel) {
						editorView.clearSelection(false);
					}
				}
				currentModel = null;
			}
			result = true;
		} else if (createMenuView != null && createMenuView.isShowingDialogMenu()) {
			createMenuView.closeDialogMenu();
			editorView.clearSelection(false);
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean show() {
		// Both show and hide report false when no menu view has been set, so callers can tell
		// nothing changed.
		boolean result = false;
		if (createMenuView != null) {
			createMenuView.setVisibility(View.VISIBLE);
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean hide() {
		boolean result;
		if (createMenuView != null) {
			createMenuView.setVisibility(View.GONE);
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	@Override
	public void closeChildrenMenu() {
		// Posted to the main thread because it touches views; it resets the UI to the top-level
		// menu, closes the dialog menu, hides both sub-menus and drops the chain without walking
		// back through onBack.
		ContextUtil.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				if (createMenuView != null) {
					createMenuView.setVisibility(View.VISIBLE);
					createMenuView.closeDialogMenu();
				}
				if (createCategoryMenuView != null) {
					createCategoryMenuView.setVisibility(View.GONE);
				}
				if (createPackageMenuView != null) {
					createPackageMenuView.setVisibility(View.GONE);
				}
				currentModel = null;
			}
		});
	}
	
	@Override
	public void onCharacterSelected(final CharacterData data, final boolean isResetCharacterMenuView) {
		ContextUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				CreateUtils.trace(this, "onCharacterSelected() " + data);
				CreateUtils.trace(this, "onCharacterSelected() isSpDiy " + data.getSpdiy());
				// Tracking records whether the selected character is an SP-DIY one before any menu
				// work.
				CreateUmengUtil.selectSpCharacter(data.getSpdiy());
				if (isResetCharacterMenuView) {
					//重置所有菜单状态
					closeChildrenMenu();
					// getSpdiy false picks the Q character model and true the SP one; both are
					// bound through the fold package presenter.
					if (!data.getSpdiy()) {
						if (qCharacterPackageMenuModel == null) {
							qCharacterPackageMenuModel = new QCharacterPackageMenuModel();
						}
						qCharacterPackageMenuModel.setData(data);
						bindFoldPackageMenuPresenter(qCharacterPackageMenuModel);
					} else {
						if (spCharacterPackageMenuModel == null) {
							spCharacterPackageMenuModel = new SPCharacterPackageMenuModel();
						}
						spCharacterPackageMenuModel.setData(data);
						bindFoldPackageMenuPresenter(spCharacterPackageMenuModel);
					}
				} else {
					// No model is created here, so a non-reset selection before any reset
					// selection leaves the menus untouched.
					if (!data.getSpdiy()) {
						if (qCharacterPackageMenuModel != null) {
							qCharacterPackageMenuModel.checkData(data);
						}
					} else {
						if (spCharacterPackageMenuModel != null) {
							spCharacterPackageMenuModel.checkData(data);
						}
					}
				}
			}
		});
	}

	@Override
	public void onEntitySelected(ResData data) {
		// The selected entity's data is not used; selecting it only collapses open child menus.
		closeChildrenMenu();
	}

	@Override
	public void onDialogSelected(final DialogData data) {
		ContextUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Child menus are closed first so the dialog menu opens on a clean top-level
				// state.
				closeChildrenMenu();
				if (createMenuView != null) {
					createMenuView.showDialogMenu(data, editorView);
				}
			}
		});
	}

	@Override
	public void onGroupSelected() {
		closeChildrenMenu();
	}
	
	@Override
	public void onStoryBoardSelected(final String direction_id) {
		ContextUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				closeChildrenMenu();
				if (storyboardEditPackageResMenuModel == null) {
					storyboardEditPackageResMenuModel = new StoryboardEditPackageResMenuModel();
				}
				storyboardEditPackageResMenuModel.setDirectionID(direction_id);
				bindPackageResMenuPresenter(storyboardEditPackageResMenuModel);
			}
		});
	}
	
	@Override
	public void handleIntent(Intent data) {
		// The request type comes from the "extra_type" extra, defaulting to 0; only type 1, a
		// camera image used as a background, is handled and any other type is ignored.
		int requestCode = data.getIntExtra("extra_type", 0);
		CreateUtils.trace(this, "handleIntent() request code " + requestCode);
		switch (requestCode) {
			case 1:
				//拍照得到的图片作为背景上传
				String fir = data.getStringExtra("extra_data");
				CreateUtils.trace(this, "handleIntent() fir = " + fir);
				// Final so the upload callback can fill it in after the asynchronous upload
				// returns.
				final BgData bgData = new BgData();
				bgData.setIsCamera(true);
				try {
					// When editorView is null the whole flow is skipped: no copy, no upload and no
					// dialog.
					if (editorView != null) {
						editorView.showLoadingDialog(ContextUtil.getApplication().getString(R.string.loading), false);
						// A new background file name with a ".jpg" suffix is used for the local
						// copy and as the cloud key suffix, so both share one file name.
						final String filename = FileUtil.newUserBGFileName(".jpg");
						File toFile = FileUtil.getFile(FileUtil.getComicBGDir(), filename);
						FileUtil.copy(FileUtil.getFile(fir), toFile);

						String cloud_dir = "app/comics/bgs/" + filename;
						
						// The upload is asynchronous; the loading dialog is dismissed in both
						// callbacks, while exceptions thrown synchronously, such as from the copy,
						// are handled by the catch below.
						QiniuManager.getInstance().upload(fir, cloud_dir, new IUploadCallback<ITask>() {
							@Override
							public void onUploadFailure(ITask task) {
								CreateUtils.trace(this, "handleIntent() upload failure " + task.getKey());
								if (editorView != null) {
									editorView.dismissLoadingDialog();
								}
							}

							@Override
							public void onUploadSuccess(ITask task) {
								CreateUtils.trace(this, "handleIntent() upload success " + task.getKey());
								// On success bgData gets the file name as both filename and key
								// plus the cloud path, is posted as an EditorEvent of type 3, and
								// receiver 17 is notified before the dialog closes.
								bgData.setFilename(filename);
								bgData.setKey(filename);
								bgData.setFullpath("app/comics/bgs/" + filename);
								bgData.setPath("app/comics/bgs/");
								EventBus.getDefault().post(new EditorEvent(3, bgData));
								ReceiverUtils.sendReceiver(17, null);
								if (editorView != null) {
									editorView.dismissLoadingDialog();
								}
							}
						});
					}
				} catch (Exception e) {
					// Any failure before or while starting the upload closes the loading dialog so
					// the editor does not stay blocked.
					e.printStackTrace();
					if (editorView != null) {
						editorView.dismissLoadingDialog();
					}
				}
				break;
		}
	}
	
	@Override
	public void onClickResTypeMenu(int resType) {
		CreateUtils.trace(this, "onClickResTypeMenu()==" + resType);
		switch (resType) {
			case 1:
				setPackageMenuModel(resType);
				break;
			case 3:
				setPackageMenuModel(resType);
				break;
			case 10:
				// Types 10, 11 and 12 report tracking indices 0, 1 and 2 before opening their
				// menus.
				UmengTrackUtils.clickBg(0);
				CreateUmengUtil.clickBGMenu(0);
				setCreateCategoryMenuModel(resType);
				break;
			case 11:
				UmengTrackUtils.clickBg(1);
				CreateUmengUtil.clickBGMenu(1);
				setPackageResMenuModel(resType);
				break;
			case 12:
				UmengTrackUtils.clickBg(2);
				CreateUmengUtil.clickBGMenu(2);
				setPackageResMenuModel(resType);
				break;
			case 13:
				setCreateCategoryMenuModel(resType);
				break;
			case 14:
				setCreateCategoryMenuModel(resType);
				break;
			case 15:
				CreateUmengUtil.clickqianjing(0);
				setCreateCategoryMenuModel(resType);
				break;
			case 16:
				CreateUmengUtil.clickqianjing(1);
				setPackageResMenuModel(resType);
				break;
			case 17:
				setPackageMenuModel(resType);
				break;
			case 18:
				setPackageMenuModel(resType);
				break;
			case 19:
				CreateUmengUtil.clickClear(0);
				EventBus.getDefault().post(new EditorEvent(16));
				break;
			case 20:
				CreateUmengUtil.clickClear(1);
				EventBus.getDefault().post(new EditorEvent(17));
				break;
			case 21:
				CreateUmengUtil.clickClear(2);
				// Only event 18 carries data, a boxed true.
				EventBus.getDefault().post(new EditorEvent(18, Boolean.valueOf(true)));
				break;
		}
	}
	
	@Override
	public ICreateComicPackageModel bindFoldPackageMenuPresenter(ICreateComicPackageModel model) {
		setModel(model);
		if (createFoldPackagePresenter != null && createPackageMenuView != null) {
			createFoldPackagePresenter.setView(createPackageMenuView);
			createPackageMenuView.setPresenter(createFoldPackagePresenter);
			model.setPresenter(createFoldPackagePresenter);
			createFoldPackagePresenter.setModel(model);
		}
		return model;
	}
	
	@Override
	public ICreateComicPackageModel bindPackageMenuPresenter(ICreateComicPackageModel model) {
		setModel(model);
		if (createPackagePresenter != null && createPackageMenuView != null) {
			createPackagePresenter.setView(createPackageMenuView);
			createPackageMenuView.setPresenter(createPackagePresenter);
			model.setPresenter(createPackagePresenter);
			createPackagePresenter.setModel(model);
		}
		return model;
	}

	@Override
	public ICreateCategoryMenuModel bindCategoryMenuPresenter(ICreateCategoryMenuModel model) {
		setModel(model);
		if (createCategoryMenuPresenter != null && createCategoryMenuView != null) {
			// When the package-res presenter currently owns the category view, the view and its
			// presenter are left alone and only the model-presenter links below are updated.
			if (createPackageResPresenter.getView() != createCategoryMenuView) {
				createCategoryMenuPresenter.setView(createCategoryMenuView);
			}
			if (createCategoryMenuView.getPresenter() != createPackageResPresenter) {
				createCategoryMenuView.setPresenter(createCategoryMenuPresenter);
			}
			model.setPresenter(createCategoryMenuPresenter);
			createCategoryMenuPresenter.setModel(model);
		}
		return model;
	}
	
	@Override
	public IPackageResMenuModel bindPackageResMenuPresenter(IPackageResMenuModel model) {
		setModel(model);
		if (createPackageResPresenter != null && createPackageMenuView != null) {
			createPackageResPresenter.setView(createPackageMenuView);
			createPackageMenuView.setPresenter(createPackageResPresenter);
			model.setPresenter(createPackageResPresenter);
			createPackageResPresenter.setModel(model);
		}
		return model;
	}
	
	/**
	 * Looks up the cache first and creates a model only for types 10, 13, 14 and 15; any other
	 * type leaves it null and binds nothing. Example: the first click on 13 creates and caches a
	 * StickerCharacterCategoryMenuModel, and a second click rebinds that same instance.
	 */
	private void setCreateCategoryMenuModel(final int categoryType) {
		ICreateCategoryMenuModel categoryMenuModel = categoryMenuModelCache.get(categoryType);
		if (categoryMenuModel == null) {
			switch (categoryType) {
				case 10:
					categoryMenuModel = new BackgroundCategoryMenuModel();
					break;
				case 13:
					categoryMenuModel = new StickerCharacterCategoryMenuModel();
					break;
				case 14:
					categoryMenuModel = new StickerPropCategoryMenuModel();
					break;
				case 15:
					categoryMenuModel = new ForegroundCategoryMenuModel();
					break;
			}
		}
		if (categoryMenuModel != null) {
			categoryMenuModelCache.put(categoryType, categoryMenuModel);
			bindCategoryMenuPresenter(categoryMenuModel);
		}
	}
	
	private void setPackageMenuModel(final int packageType) {
		// Types 17, 18, 1 and 3 get package models; others bind nothing.
		ICreateComicPackageModel packageMenuModel = packageMenuModelCache.get(packageType);
		if (packageMenuModel == null) {
			switch (packageType) {
				case 17:
					packageMenuModel = new DialogueTextPackageMenuModel();
					break;
				case 18:
					packageMenuModel = new DialogueFreedomPackageMenuModel();
					break;
				case 1:
					packageMenuModel = new CharacterPackageMenuModel();
					break;
				case 3:
					packageMenuModel = new StoryboardPackageMenuModel();
					break;
			}
		}
		if (packageMenuModel != null) {
			packageMenuModelCache.put(packageType, packageMenuModel);
			bindPackageMenuPresenter(packageMenuModel);
			// A model with no current package-res model opens package index 0, so a fresh menu
			// starts on its first package while a reused one keeps its last choice.
			if (packageMenuModel != null && packageMenuModel.getCurrentPackageResMenuModel() == null) {
				createPackagePresenter.onClickPackage(0);
			}
		}
	}
		
	private void setPackageResMenuModel(final int packageResType) {
		// Types 11, 12 and 16 get package-res models bound straight to the package-res presenter.
		IPackageResMenuModel packageResMenuModel = packageResMenuModelCache.get(packageResType);
		if (packageResMenuModel == null) {
			switch (packageResType) {
				case 11:
					packageResMenuModel = new CameraPackageResMenuModel();
					break;
				case 12:
					packageResMenuModel = new BgColorPackageResMenuModel();
					break;
				case 16:
					packageResMenuModel = new FilterPackageResMenuModel();
					break;
			}
		}
		if (packageResMenuModel != null) {
			packageResMenuModelCache.put(packageResType, packageResMenuModel);
			bindPackageResMenuPresenter(packageResMenuModel);
		}
	}
	
	@Override
	public void onCreate() {
		// The isRegistered guard makes repeated onCreate calls harmless, since EventBus throws
		// when the same subscriber registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	@Override
	public void onDestroy() {
		// Guarded the same way so onDestroy can be called without a prior onCreate.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
	
	@Subscribe
	public void onEditorEvent(EditorEvent event) {
		switch (event.type) {
			case 19:
				//从商店打开对应的子菜单
				if (editorView != null && editorView.getActivity() != null
						 && editorView.getActivity().getController() != null
						 && editorView.getActivity().getController().getView() != null){
					editorView.getActivity().getController().getView().dismissCloudShop();

				}
				// Type 19 carries a Bundle with the serialized category under "extra_cloud_data"
				// and the clicked resource list under "extra_cloud_res_list"; a null category only
				// closes the menus.
				Bundle fromShopData = (Bundle)event.data;
				MyPackageCategoryData categoryOne = (MyPackageCategoryData)(fromShopData.getSerializable("extra_cloud_data"));
				ResList clickItem = (ResList) (fromShopData.getSerializable("extra_cloud_res_list"));
				closeChildrenMenu();
				if(null != categoryOne){
					// The category id string is parsed: 1 opens menu type 10, 2 opens 13, 4 opens
					// 14, 5 opens 15, and 3 opens 17 or 18; any other id only closes menus.
					switch (Integer.parseInt(categoryOne.getCategory_id())) {
					/***********************背景****************************************************/
					case 1:

						// Opening goes through the same helper as a menu click, which guarantees
						// the cache entry read next exists.
						setCreateCategoryMenuModel(10);
						if(categoryMenuModelCache.get(10) instanceof BackgroundCategoryMenuModel){
							BackgroundCategoryMenuModel resMenuModel = (BackgroundCategoryMenuModel) categoryMenuModelCache.get(10);
							 // The shop's column is selected and the res model refreshed, then the
							 // selection is reset to "0" and refreshed again, so the stored column
							 // ends as "0".
							 resMenuModel.setSelectCategoryColumn(categoryOne.getCloud_columns_id());
							 if(resMenuModel.getCreateCategoryResModel() != null){
								 resMenuModel.getCreateCategoryResModel().refresh();
								 resMenuModel.setSelectCategoryColumn("0");
								 resMenuModel.getCreateCategoryResModel().refresh();
							 }
							 if(resMenuModel.getCreateCategoryResModel() instanceof BgCategoryAllPackageModel){
								 BgCategoryAllPackageModel  mBgCategoryAllPackageModel = (BgCategoryAllPackageModel) resMenuModel.getCreateCategoryResModel();
								 // The package is opened by id, then the resulting res list model
								 // gets the same package id and opens the clicked item.
								 mBgCategoryAllPackageModel.onClickPackageRes(categoryOne.getPackage_id());
								 if(mBgCategoryAllPackageModel.getModel() instanceof BgCloudPackageInfoResListMenuModel){
									 BgCloudPackageInfoResListMenuModel mArtistPackageInfoResListMenuModel = (BgCloudPackageInfoResListMenuModel) mBgCategoryAllPackageModel.getModel();
									 mArtistPackageInfoResListMenuModel.setPackageId(categoryOne.getPackage_id());
									 mArtistPackageInfoResListMenuModel.openImg(clickItem);
								 }
									
							 }
						}
						break;
					/***********************人物****************************************************/
					case 2:
						// Same sequence as the background branch, except the whole category object
						// is passed to onClickPackageRes.
						setCreateCategoryMenuModel(13);
						if(categoryMenuModelCache.get(13) instanceof StickerCharacterCategoryMenuModel){
							StickerCharacterCategoryMenuModel resMenuModel = (StickerCharacterCategoryMenuModel) categoryMenuModelCache.get(13);
							 resMenuModel.setSelectCategoryColumn(categoryOne.getCloud_columns_id());
							 if(resMenuModel.getCreateCategoryResModel() != null){
								 resMenuModel.getCreateCategoryResModel().refresh();
								 resMenuModel.setSelectCategoryColumn("0");
								 resMenuModel.getCreateCategoryResModel().refresh();
							 }
							 if(resMenuModel.getCreateCategoryResModel() instanceof StickerCharacterCategoryAllPackageModel){
								 StickerCharacterCategoryAllPackageModel  mAllPackageModel = (StickerCharacterCategoryAllPackageModel) resMenuModel.getCreateCategoryResModel();
								 mAllPackageModel.onClickPackageRes(categoryOne);
								 if(mAllPackageModel.getModel() instanceof StickerCharacterCloudPackageInfoResListMenuModel){
									 StickerCharacterCloudPackageInfoResListMenuModel mPackageInfoResListMenuModel = (StickerCharacterCloudPackageInfoResListMenuModel) mAllPackageModel.getModel();
									 mPackageInfoResListMenuModel.setPackageId(categoryOne.getPackage_id());
									 mPackageInfoResListMenuModel.onClickPackageRes(clickItem);
								 }
								
							 }
						}
						break;
					/***********************道具****************************************************/
					case 4:
						// Same sequence for menu type 14 and its prop package models.
						setCreateCategoryMenuModel(14);
						if(categoryMenuModelCache.get(14) instanceof StickerPropCategoryMenuModel){
							StickerPropCategoryMenuModel resMenuModel = (StickerPropCategoryMenuModel) categoryMenuModelCache.get(14);
							 resMenuModel.setSelectCategoryColumn(categoryOne.getCloud_columns_id());
							 if(resMenuModel.getCreateCategoryResModel() != null){
								 resMenuModel.getCreateCategoryResModel().refresh();
								 resMenuModel.setSelectCategoryColumn("0");
								 resMenuModel.getCreateCategoryResModel().refresh();
							 }
							 if(resMenuModel.getCreateCategoryResModel() instanceof StickerPropCategoryAllPackageModel){
								 StickerPropCategoryAllPackageModel  mAllPackageModel = (StickerPropCategoryAllPackageModel) resMenuModel.getCreateCategoryResModel();
								 mAllPackageModel.onClickPackageRes(categoryOne);
								 if(mAllPackageModel.getModel() instanceof StickerPropPackageInfoResListMenuModel){
									 StickerPropPackageInfoResListMenuModel mPackageInfoResListMenuModel = (StickerPropPackageInfoResListMenuModel) mAllPackageModel.getModel();
									 mPackageInfoResListMenuModel.setPackageId(categoryOne.getPackage_id());
									 mPackageInfoResListMenuModel.onClickPackageRes(clickItem);
								 }
								
							 }
						}
						break;
					/***********************前景****************************************************/
					case 5:
						// Same sequence for menu type 15 and its foreground package models.
						setCreateCategoryMenuModel(15);
						if(categoryMenuModelCache.get(15) instanceof ForegroundCategoryMenuModel){
							ForegroundCategoryMenuModel resMenuModel = (ForegroundCategoryMenuModel) categoryMenuModelCache.get(15);
							 resMenuModel.setSelectCategoryColumn(categoryOne.getCloud_columns_id());
							 if(resMenuModel.getCreateCategoryResModel() != null){
								 resMenuModel.getCreateCategoryResModel().refresh();
								 resMenuModel.setSelectCategoryColumn("0");
								 resMenuModel.getCreateCategoryResModel().refresh();
							 }
							 if(resMenuModel.getCreateCategoryResModel() instanceof ForegroundCategoryAllPackageModel){
								 ForegroundCategoryAllPackageModel  mAllPackageModel = (ForegroundCategoryAllPackageModel) resMenuModel.getCreateCategoryResModel();
								 mAllPackageModel.onClickPackageRes(categoryOne);
								 if(mAllPackageModel.getModel() instanceof ForegroundPackageInfoResListMenuModel){
									 ForegroundPackageInfoResListMenuModel mPackageInfoResListMenuModel = (ForegroundPackageInfoResListMenuModel) mAllPackageModel.getModel();
									 mPackageInfoResListMenuModel.setPackageId(categoryOne.getPackage_id());
									 mPackageInfoResListMenuModel.onClickPackageRes(clickItem);
								 }
								
							 }
						}
						break;
					/***********************对话****************************************************/
					case 3:
						int menuType;
						// An sp_type of "1" selects menu type 17; any other value selects 18.
						if(categoryOne.getSp_type().equals("1")){
							menuType = 17;
						}else {
							menuType = 18;
						}
						setPackageMenuModel(menuType);
							if(packageMenuModelCache.get(menuType) != null){
								if(packageMenuModelCache.get(menuType) instanceof DialogueFreedomPackageMenuModel){
									DialogueFreedomPackageMenuModel resMenuModel = (DialogueFreedomPackageMenuModel) packageMenuModelCache.get(menuType);
									(resMenuModel).onClickPackage(categoryOne);
									packageMenuModelCache.get(menuType).refresh();
									if((resMenuModel).getCurrentPackageResMenuModel() instanceof DialogueFreedomCloudPackageInfoResListMenuModel){
										DialogueFreedomCloudPackageInfoResListMenuModel mPackageInfoResListMenuModel = (DialogueFreedomCloudPackageInfoResListMenuModel) resMenuModel.getCurrentPackageResMenuModel();
										mPackageInfoResListMenuModel.onClickPackageRes(clickItem);
										packageMenuModelCache.get(menuType).getCurrentPackageResMenuModel().refresh();
									}
								}else if(packageMenuModelCache.get(menuType) instanceof DialogueTextPackageMenuModel){
									DialogueTextPackageMenuModel resMenuModel = (DialogueTextPackageMenuModel) packageMenuModelCache.get(menuType);
									(resMenuModel).onClickPackage(categoryOne);
									packageMenuModelCache.get(menuType).refresh();
									if((resMenuModel).getCurrentPackageResMenuModel() instanceof DialogueTextCloudPackageInfoResListMenuModel){
										DialogueTextCloudPackageInfoResListMenuModel mPackageInfoResListMenuModel = (DialogueTextCloudPackageInfoResListMenuModel) resMenuModel.getCurrentPackageResMenuModel();
										mPackageInfoResListMenuModel.onClickPackageRes(clickItem);
										packageMenuModelCache.get(menuType).getCurrentPackageResMenuModel().refresh();
									}
								}
							}
						break;
					}
				}
				break;
		case 21:
			// Refreshes only when the package-res presenter currently holds a camera model;
			// otherwise the event has no effect.
			if (createPackageResPresenter != null && createPackageResPresenter.getModel() != null) {
				if(createPackageResPresenter.getModel() instanceof CameraPackageResMenuModel){
					createPackageResPresenter.getModel().refresh();
				}
			}
			
			break;
			case 20:
				//SP人物快速编辑
				int tab = (int) event.data;
				switch (tab) {
					case 1:
						if (spCharacterPackageMenuModel != null && spCharacterPackageMenuModel.getData() != null) {
							// Each path first re-selects the character with a reset to rebuild the
							// menu chain, then resets base data and deselects package 3 before
							// clicking it; index 4 is clicked only when the list has more than 5
							// packages. Example: 6 packages clicks 3 then 4; 5 packages clicks
							// only 3.
							onCharacterSelected(spCharacterPackageMenuModel.getData(), true);
							spCharacterPackageMenuModel.resetBaseData();
							spCharacterPackageMenuModel.packageList.get(3).setSelected(false);
							spCharacterPackageMenuModel.onClickPackage(3);
							if (spCharacterPackageMenuModel.packageList.size() > 5) {
								spCharacterPackageMenuModel.onClickPackage(4);
							}
						}
						break;
					case 2:
						if (spCharacterPackageMenuModel != null && spCharacterPackageMenuModel.getData() != null) {
							onCharacterSelected(spCharacterPackageMenuModel.getData(), true);
							spCharacterPackageMenuModel.resetBaseData();
							spCharacterPackageMenuModel.packageList.get(3).setSelected(false);
							spCharacterPackageMenuModel.onClickPackage(3);
							if (spCharacterPackageMenuModel.packageList.size() > 5) {
								// Tab 2 opens package 6 and refreshes its res model, again only
								// with more than 5 packages.
								spCharacterPackageMenuModel.onClickPackage(6);
								spCharacterPackageMenuModel.getCurrentPackageResMenuModel().refresh();
							}
						}
						break;
					case 3:
						if (spCharacterPackageMenuModel != null && spCharacterPackageMenuModel.getData() != null) {
							onCharacterSelected(spCharacterPackageMenuModel.getData(), true);
							spCharacterPackageMenuModel.resetBaseData();
							spCharacterPackageMenuModel.packageList.get(3).setSelected(false);
							spCharacterPackageMenuModel.onClickPackage(3);
							if (spCharacterPackageMenuModel.packageList.size() > 5) {
								// Tab 3 opens package 5 and refreshes the expression part model.
								spCharacterPackageMenuModel.onClickPackage(5);
								spCharacterPackageMenuModel.spCharacterExpressionPartPackageMenuModel.refresh();
							}
						}
						break;
					case 4:
						if (spCharacterPackageMenuModel != null && spCharacterPackageMenuModel.getData() != null) {
							onCharacterSelected(spCharacterPackageMenuModel.getData(), true);
							// Tab 4 skips the base-data reset and deselect, and clicks package 2
							// directly.
							spCharacterPackageMenuModel.onClickPackage(2);
						}
						break;
					case 100:
						if (spCharacterPackageMenuModel != null && spCharacterPackageMenuModel.getData() != null) {
							onCharacterSelected(spCharacterPackageMenuModel.getData(), true);
							spCharacterPackageMenuModel.resetBaseData();
							// Tab 100 resets base data and clicks package 4 without the size check
							// or deselect used by tabs 1 to 3.
							spCharacterPackageMenuModel.onClickPackage(4);
						}
						break;
				}
				break;
		}
	}
}
