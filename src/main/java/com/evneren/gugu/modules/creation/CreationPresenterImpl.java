/*
 * Drives the comic creation screen: it loads, edits or recovers the comic model off the main
 * thread, then carries every editor action between the view and that model. The model field stays
 * null until init's pipeline delivers it, so most methods first check isModelInit and fall back to
 * doing nothing or to a default value. Edit state for the block list, storyboard, VR block and
 * resize editors lives in paired current and temp fields. The storyboard, VR and resize editors
 * are handed copies, and the save methods write the captured result back into the stored
 * originals. Changed blocks are uploaded through BlockUploadManager and snapshots are written on
 * an io thread. Publishing chains a pay-status check, the comic JSON upload, the cover upload and
 * the server edit call.
 */
package com.evneren.gugu.modules.creation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.UploadInfo;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.local.db.PublishHistoryDao;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.menu.ResourceInfoAtom;
import com.evneren.gugu.data.model.works.CheckWorksPayPublishStatus;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.modules.create.views.android.dialog.publish.SelectSerialsActivity;
import com.evneren.gugu.modules.creation.command.ClearBgCommand;
import com.evneren.gugu.modules.creation.command.DeleteBlockConfirmCommand;
import com.evneren.gugu.modules.creation.command.SaveComicConfirmCommand;
import com.evneren.gugu.modules.creation.command.SaveStoryboardConfirmCommand;
import com.evneren.gugu.modules.creation.command.SaveVrBlockConfirmCommand;
import com.evneren.gugu.modules.creation.data.BgEntityData;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.CloudEntityData;
import com.evneren.gugu.modules.creation.data.ColorEntityData;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.data.Properties;
import com.evneren.gugu.modules.creation.data.StoryboardBlockData;
import com.evneren.gugu.modules.creation.data.StoryboardEntityData;
import com.evneren.gugu.modules.creation.data.VrBlockData;
import com.evneren.gugu.modules.creation.event.ShopEvent;
import com.evneren.gugu.modules.creation.exception.WorksPayStatusException;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.gugu.modules.creation.menu.model.ResourceType;
import com.evneren.gugu.modules.creation.utils.ActivityResultRecord;
import com.evneren.gugu.modules.creation.utils.BlockUploadManager;
import com.evneren.gugu.modules.creation.utils.CreationSnapshot;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.exception.ToastException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Nearly every callback reaches the screen through getView() behind checkViewEnable, because the
 * view or its editor, overview and publish sub-views may be gone by the time an asynchronous step
 * lands.
 */
public class CreationPresenterImpl extends CreationPresenter {
    /**
     * Assigned once, inside init's doOnNext on an io thread; isModelInit reports whether that has
     * happened yet.
     */
    private Model model;

    /**
     * Block the editors currently work on; it is changed through setCurrentEditBlock, which also
     * clears the selected entity.
     */
    private BlockData currentEditBlockData;
    /**
     * Original block whose height is being changed; the resize editor only receives a copy, and
     * resetBlockSize writes the new height into this one.
     */
    private BlockData currentResetSizeBlockData;
    /**
     * Storyboard entity opened in the storyboard editor; saveStoryboardEditor writes the captured
     * block back into it and then clears it.
     */
    private StoryboardEntityData currentEditStoryboard;
    /**
     * Replacement storyboard picked while a storyboard block is in the editor; it is only staged
     * here and merged into currentEditStoryboard on save.
     */
    private StoryboardEntityData tempEditStoryboard;
    /**
     * VR block being edited; saveVrBlockEditor copies the captured result into it, and it refuses
     * to save while this is null.
     */
    private VrBlockData currentEditVrBlockData;
    /**
     * VR block stashed when the storyboard editor is opened from a VR block, so leaving the
     * storyboard goes back to the VR editor instead of the block list.
     */
    private VrBlockData tempEditVrBlockData;
    /**
     * Entity selected in the current block, cleared by setCurrentEditBlock and cancelSelectEntity.
     */
    private MetaData currentSelectedMetaData;
    /**
     * Activity result that arrived while restoring; init replays it once the editor is ready. A
     * second result before then overwrites the first.
     */
    private ActivityResultRecord restoreActivityResultRecord;
    /**
     * True from the start of init until its pipeline succeeds; while true, onActivityResult only
     * records results.
     */
    private boolean isActivityRestore = false;

    /**
     * Resource type name and resource passed in through the intent for a new comic; once the
     * editor is ready they are applied as a shop selection.
     */
    private String mMetaType;
    private ResourceInfoAtom mAtom;

    CreationPresenterImpl(@NonNull CreationView view) {
        super(view);
    }

    /**
     * Picks how the model is obtained and builds it on an io thread. It then fixes the block to
     * edit and pre-initialises the block list editor. Last, on the main thread behind a
     * non-cancelable loading dialog, it opens the block list editor. Any failure in the chain
     * toasts the error description and quits, which also deletes the snapshot.
     */
    @Override
    void init(Intent intent, final Bundle savedInstanceState) {
        // Set before subscribing, so an onActivityResult that runs before the pipeline finishes
        // already defers its result.
        isActivityRestore = savedInstanceState != null;
        Observable.just(intent)
            .observeOn(Schedulers.io())
            .flatMap(new Function<Intent, ObservableSource<? extends Model>>() {
                @Override
                public ObservableSource<? extends Model> apply(Intent intent) throws Exception {
                    LogUtils.d("isActivityRestore:" + isActivityRestore);
                    // A non-null saved state forces mode 2, which recovers the comic, whatever the
                    // intent says; otherwise the intent's extra_mode is used. There, 1 edits the
                    // comic with the given id and any other value creates a new comic.
                    int mode = savedInstanceState == null ? intent.getIntExtra("extra_mode", 0) : 2;
                    switch (mode) {
                        case 2:
                            return CreationModel.recoverComic();
                        case 1: {
                            String comicId = intent.getStringExtra("extra_comic_id");
                            boolean autoOpenSerials = intent.getBooleanExtra("extra_auto_open_serials", false);
                            return CreationModel.editComic(comicId, autoOpenSerials);
                        }
                        default: {
                            String comicGroupId = intent.getStringExtra("extra_serial_id");
                            String comicGroupName = intent.getStringExtra("extra_serial_name");
                            boolean comicGroupLock = intent.getBooleanExtra("extra_serial_lock", false);
                            boolean autoOpenSerials = intent.getBooleanExtra("extra_auto_open_serials", false);
                            int purchaseType = intent.getIntExtra("extra_purchase_type", 0);
                            mMetaType = intent.getStringExtra("extra_meta_type");
                            Serializable metaSerializable = intent.getSerializableExtra("extra_meta");
                            // A meta extra of any other type is ignored and mAtom stays null, so
                            // no shop selection is applied after init.
                            if (metaSerializable instanceof ResourceInfoAtom) {
                                mAtom = (ResourceInfoAtom) metaSerializable;
                            }
                            return CreationModel.createNewComic(
                                comicGroupId,
                                comicGroupName,
                                comicGroupLock,
                                autoOpenSerials,
                                purchaseType
                            );
                        }
                    }
                }
            })
            .observeOn(Schedulers.io()).doOnNext(new Consumer<Model>() {
                @Override
                public void accept(Model model) throws Exception {
                    CreationPresenterImpl.this.model = model;
                    // A recovered model keeps its saved last-edit order after
                    // checkLastEditBlockOrder, and that block is invalidated. New and edited
                    // comics start on the last block instead: with 3 blocks the last-edit order
                    // becomes 3.
                    if (CreationPresenterImpl.this.model.getMode() == 2) {
                        model.checkLastEditBlockOrder();
                        BlockData editBlockData = model.getBlockDataByOrder(model.getLastEditBlockOrder());
                        if (editBlockData != null) {
                            editBlockData.invalidate();
                        }
                    } else {
                        model.setLastEditBlockOrder(model.getBlockSize());
                    }
                    // Runs on the io thread; setCurrentEditBlock only touches presenter fields and
                    // the model, not views.
                    BlockData blockData = model.getBlockDataByOrder(model.getLastEditBlockOrder());
                    setCurrentEditBlock(blockData);
                }
            }).flatMap(new Function<Model, ObservableSource<Model>>() {
                @Override
                public ObservableSource<Model> apply(final Model model) throws Exception {
                    // Whatever preInitBlockListEditor emits is discarded and replaced by the
                    // model, so it only gates the rest of the chain. Without an editor view the
                    // model passes straight through.
                    if (checkViewEnable(getView()) && checkViewEnable(getView().getEditorView())) {
                        return getView().getEditorView().preInitBlockListEditor().map(new Function<Object, Model>() {
                            @Override
                            public Model apply(Object isSuccess) throws Exception {
                                return model;
                            }
                        });
                    } else {
                        return Observable.just(model);
                    }
                }
            }).compose(this.<Model>bindLoadingAndLife(false))
            .subscribe(new Consumer<Model>() {
                @Override
                public void accept(Model model) throws Exception {
                    LogUtils.d("init creation:" + model.toString());
                    if (checkViewEnable(getView())) {
                        AnalyticsUtil.trackEvent("ryy42");
                        gotoBlockListEditor();
                        // The intent's resource is applied only when both a type name and an atom
                        // were given and the editor menu is usable; ResourceType.valueOf throws
                        // for a name that matches no constant.
                        if(checkViewEnable(getView().getEditorView())
                            && !TextUtils.isEmpty(mMetaType)
                            && mAtom != null
                            && getView().getEditorView().isCreationEditorMenuEnable())
                        {
                            onShopSelected(ResourceType.valueOf(mMetaType),mAtom);
                        }
                        // The flag is cleared before the replay, so the replayed onActivityResult
                        // is handled normally instead of being recorded again.
                        if (isActivityRestore) {
                            isActivityRestore = false;
                            if (restoreActivityResultRecord != null) {
                                CreationPresenterImpl.this.onActivityResult(
                                    restoreActivityResultRecord.requestCode,
                                    restoreActivityResultRecord.resultCode,
                                    restoreActivityResultRecord.data
                                );
                                restoreActivityResultRecord = null;
                            }
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    LogUtils.e(e);
                    ToastUtils.show(ExceptionUtils.getDescription(e));
                    quit();
                }
            });
    }

    /**
     * Offers the result to each consumer in turn: series selection, then the cover chooser, then
     * the editor menu. It returns true for the first that takes it, and false when none does.
     */
    @Override
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // During restore the model may not exist yet, so the result is only stored and reported as
        // handled; init replays it later.
        if (isActivityRestore) {
            restoreActivityResultRecord = new ActivityResultRecord();
            restoreActivityResultRecord.requestCode = requestCode;
            restoreActivityResultRecord.resultCode = resultCode;
            restoreActivityResultRecord.data = data;
            return true;
        }
        LogUtils.d("onActivityResult:requestCode:" + requestCode + ":resultCode:" + resultCode);

        // This callback runs only for a series-selection result; it stores the chosen series in
        // the model and leaves everything untouched if the model has not loaded.
        if (SelectSerialsActivity.handleOnResult(requestCode, resultCode, data, comicGroup -> {
                if (!isModelInit()) {
                    return;
                }
                // 更新当前选择的系列信息
                model.setGroupName(comicGroup.getObj_title());
                model.setGroupID(comicGroup.getObj_id());

                // The purchase type becomes 2 only when the model's published time equals the
                // all-zero timestamp string and the chosen series has objPurchase 1; otherwise the
                // existing purchase type is kept.
                if ("0000-00-00 00:00:00".equals(model.getPublishedTime())
                    && comicGroup.getObjPurchase() == 1) {
                    model.setPurchaseType(2);
                }

                // An open publish panel is refreshed with the new series name and its pay-publish
                // status.
                if (checkViewEnable(getView()) && checkViewEnable(getView().getPublishView())) {
                    getView().getPublishView().setComicSerialsName(model.getGroupName());
                    getView().getPublishView().updatePayPublishStatus();
                }
        })) {
            return true;
        }
        if (handleChooseComicTitleImage(requestCode, resultCode, data)) {
            return true;
        }
        // The editor menu is asked last, and only when it is enabled.
        if (checkViewEnable(getView())
            && checkViewEnable(getView().getEditorView())
            && getView().getEditorView().isCreationEditorMenuEnable()
            && getView().getEditorView().getCreationEditorMenu()
            .onActivityResult_2(requestCode, resultCode, data)) {
            return true;
        }
        return false;
    }

    /**
     * Writes a snapshot before the bundle is saved. init picks mode 2 whenever saved state exists,
     * so the extra_mode 2 written here agrees with that choice.
     */
    @Override
    public void onSaveState(@NonNull Bundle bundle) {
        if (isModelInit()) {
            takeSnapshot();
        }
        bundle.putInt("extra_mode", 2);
        super.onSaveState(bundle);
    }

    /**
     * Back closes the topmost layer first: the overview, then the publish panel, then the editor.
     * Inside the editor, an editor menu that consumes back stops all further handling.
     */
    @Override
    public void onBack() {
        if (!checkViewEnable(getView())) {
            return;
        }
        if (checkViewEnable(getView().getOverviewView())) {
            getView().dismissOverviewView();
        } else if (checkViewEnable(getView().getPublishView())) {
            getView().dismissPublishView();
        } else if (checkViewEnable(getView().getEditorView())) {
            if (getView().getEditorView().getCreationEditorMenu() != null
                && getView().getEditorView().getCreationEditorMenu().onBackPressed()) {
                return;
            }
            // Leaving the resize editor drops the pending resize without touching the block and
            // returns to the last edited block.
            if (getView().getEditorView().isShowResetBlockSizeEditor()) {
                currentResetSizeBlockData = null;
                if (!isModelInit()) {
                    return;
                }
                setCurrentEditBlock(model.getBlockDataByOrder(model.getLastEditBlockOrder()));
                gotoBlockListEditor();
            } else if (getView().getEditorView().isShowStoryboardBlockEditor()) {
                // The storyboard editor, the VR editor and the block list each ask for
                // confirmation; the answer arrives in acceptConfirmCommend or
                // rejectConfirmCommend.
                gotoConfirmCommend(new SaveStoryboardConfirmCommand());
            } else if (getView().getEditorView().isShowVrBlockEditor()) {
                gotoConfirmCommend(new SaveVrBlockConfirmCommand());
            } else if (getView().getEditorView().isShowBlockListEditor()) {
                AnalyticsUtil.trackEvent("xqb44");
                gotoConfirmCommend(new SaveComicConfirmCommand());
            }
        }
    }

    /**
     * The title shows the last-edit order against the block count, for example 2 and 5 for the
     * second of five blocks. Nothing happens before the model loads.
     */
    @Override
    public void gotoBlockListEditor() {
        if (!isModelInit()
            || !checkViewEnable(getView())
            || !checkViewEnable(getView().getEditorView())) {
            return;
        }
        getView().getEditorView().setBlockListEditorTitleCount(model.getLastEditBlockOrder(), model.getBlockSize());
        getView().getEditorView().showBlockListEditor();
        showDefaultMenu();
    }

    /**
     * Snapshots first, then opens the storyboard editor on a copy of the storyboard's block. The
     * entity's own block stays unchanged until saveStoryboardEditor writes the captured block
     * back.
     */
    @Override
    public void gotoStoryboardEditor(StoryboardEntityData storyboard) {
        takeSnapshot();
        currentEditStoryboard = storyboard;
        // When entered from a VR block, the VR block is stashed so that saving or leaving the
        // storyboard returns to the VR editor.
        if (getCurrentEditBlock() != null && getCurrentEditBlock() instanceof VrBlockData) {
            tempEditVrBlockData = (VrBlockData) getCurrentEditBlock();
        }
        BlockData edit;
        // A storyboard without a block yet gets a fresh 640 by 800 storyboard block with order -1
        // instead of a copy.
        if (currentEditStoryboard.getBlock() == null) {
            edit = CreationUtil.newBlockData("block_storyboard", 640, 800, -1);
        } else {
            edit = CreationDataFactory.get().copyMetaData(currentEditStoryboard.getBlock());
        }
        getView().getEditorView().showStoryboardBlockEditor(edit, currentEditStoryboard.getMaskImage());
        showDefaultMenu();
    }

    /**
     * After a storyboard, it reopens the stashed VR block object itself and clears the stash.
     * Otherwise it remembers the current VR block as currentEditVrBlockData and gives the editor a
     * copy with y reset to 0. If neither applies, only the menu is refreshed.
     */
    @Override
    public void gotoVrBlockEditor() {
        if (!checkViewEnable(getView()) || !checkViewEnable(getView().getEditorView())) {
            return;
        }
        takeSnapshot();
        if (tempEditVrBlockData != null) {
            getView().getEditorView().showVrBlockEditor(tempEditVrBlockData);
            tempEditVrBlockData = null;
        } else if (getCurrentEditBlock() != null && getCurrentEditBlock() instanceof VrBlockData) {
            currentEditVrBlockData = (VrBlockData) getCurrentEditBlock();
            VrBlockData edit = CreationDataFactory.get().copyMetaData(currentEditVrBlockData);
            edit.setY(0F);
            getView().getEditorView().showVrBlockEditor(edit);
        }
        showDefaultMenu();
    }

    /**
     * Records the block to resize and hands the resize editor a copy, so the original height
     * changes only in resetBlockSize.
     */
    @Override
    public void gotoEditBlockSize(BlockData currentBlock) {
        if (!checkViewEnable(getView())) {
            return;
        }
        takeSnapshot();
        AnalyticsUtil.trackEvent("xqb32");
        this.currentResetSizeBlockData = currentBlock;
        BlockData edit = CreationDataFactory.get().copyMetaData(currentResetSizeBlockData);
        getView().getEditorView().showResetBlockSizeEditor(edit);
        showDefaultMenu();
    }

    /**
     * Captures the blocks the block list editor reports as changed and uploads each one through
     * BlockUploadManager; flatMap lets these uploads overlap. Only when all of them complete does
     * it snapshot and open the overview. The loading dialog cannot be cancelled, and errors are
     * only logged.
     */
    @Override
    public void gotoOverPreview() {
        if (!checkViewEnable(getView()) || !checkViewEnable(getView().getEditorView())) {
            return;
        }
        getView().getEditorView().captureBlockListEditorChangedBlocks()
            .flatMap(new Function<BlockData, ObservableSource<String>>() {
                @Override
                public ObservableSource<String> apply(BlockData blockData) throws Exception {
                    return BlockUploadManager.get().upload(blockData.getFileUrl(), blockData.getLocalFile());
                }
            }).observeOn(AndroidSchedulers.mainThread())
            .doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    ExceptionUtils.getDescription(e);
                    LogUtils.e(e);
                }
            })
            .doOnComplete(new Action() {
                @Override
                public void run() throws Exception {
                    LogUtils.d("capture changed block and upload complete");
                    if (checkViewEnable(getView())) {
                        takeSnapshot();
                        AnalyticsUtil.trackEvent("xqb33");
                        getView().showOverviewView();
                    }
                }
            }).compose(this.<String>bindLoadingAndLife(AppUtils.getApplication().getString(R.string.creation_msg_loading), false))
            .subscribe();
    }

    /**
     * Follows the same capture-and-upload step as gotoOverPreview, then collects the results,
     * settles the cover and serializes the model to its local file before the publish panel opens.
     */
    @Override
    public void gotoPublish() {
        if (!isModelInit()
            || !checkViewEnable(getView())
            || !checkViewEnable(getView().getEditorView())) {
            return;
        }
        getView().getEditorView().captureBlockListEditorChangedBlocks()
            .flatMap(new Function<BlockData, ObservableSource<String>>() {
                @Override
                public ObservableSource<String> apply(BlockData blockData) throws Exception {
                    return BlockUploadManager.get().upload(blockData.getFileUrl(), blockData.getLocalFile());
                }
            })
            .toList()
            .map(new Function<List<String>, File>() {
                @Override
                public File apply(List<String> uploadInfos) throws Exception {
                    // The cover follows block 1 unless the user picked one manually and it is
                    // non-empty. A comic without a manual cover gets block 1's file URL on every
                    // call, and if block 1 is missing the cover is left as it is.
                    if (!model.isComicTitleImageChangedManually() || TextUtils.isEmpty(model.getComicTitleImage())) {
                        BlockData firstBlock = model.getBlockDataByOrder(1);
                        if (firstBlock != null) {
                            model.setComicTitleImage(firstBlock.getFileUrl());
                        }
                    }
                    return CreationDataFactory.get().serializeCreationModelAsFile(model);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.<File>bindToLifecycle())
            .doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) throws Exception {
                    if (!disposable.isDisposed() && checkViewEnable(getView())) {
                        getView().showLoadingDialog(AppUtils.getApplication().getString(R.string.creation_saving), false, false);
                    }
                }
            })
            .doOnError(new Consumer<Throwable>() {
                @Override
                public void accept(Throwable e) throws Exception {
                    LogUtils.e(ExceptionUtils.getDescription(e));
                }
            })
            .doOnSuccess(new Consumer<File>() {
                @Override
                public void accept(File file) throws Exception {
                    LogUtils.d("capture changed block and upload complete");
                    if (checkViewEnable(getView())) {
                        takeSnapshot();
                        AnalyticsUtil.trackEvent("xqb39");
                        getView().showPublishView();
                    }
                }
            })
            .doFinally(new Action() {
                @Override
                public void run() throws Exception {
                    if (checkViewEnable(getView())) {
                        getView().dismissLoadingDialog();
                    }
                }
            })
            .subscribe();
    }

    @Override
    public void gotoConfirmCommend(ConfirmCommand command) {
        if (checkViewEnable(getView())) {
            getView().showConfirmView(command);
        }
    }

    @Override
    public void gotoCloudShop(int pageIndex, int subTabIndex) {
        if (checkViewEnable(getView())) {
            getView().showCloudShop(pageIndex, subTabIndex);
        }
    }

    /**
     * Which title bar appears depends only on whether the selected entity is a character.
     */
    @Override
    public void showSelectedEntityTitleBar() {
        if (checkViewEnable(getView())
            && checkViewEnable(getView().getEditorView())
            && getCurrentSelectedMetaData() != null) {

            getView().getEditorView().showSelectedEntityTitleBar(getCurrentSelectedMetaData() instanceof CharacterEntityData);
        }
    }

    /**
     * Posts to the main thread, so it can be called from io callbacks. The menu follows whichever
     * editor is visible, checked in the order VR, storyboard, block list. In the block list a VR
     * block hides the menu entirely, and with no editor visible the menu is hidden too.
     */
    @Override
    public void showDefaultMenu() {
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Integer>bindToLifecycle())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (checkViewEnable(getView())
                                && checkViewEnable(getView().getEditorView())
                                && getView().getEditorView().isCreationEditorMenuEnable()) {
                            if (getView().getEditorView().isShowVrBlockEditor()) {
                                getView().getEditorView().getCreationEditorMenu().showVrMenu();
                            } else if (getView().getEditorView().isShowStoryboardBlockEditor()) {
                                getView().getEditorView().getCreationEditorMenu().showStoryboardMenu();
                            } else if (getView().getEditorView().isShowBlockListEditor()) {
                                if (getCurrentEditBlock() != null && getCurrentEditBlock() instanceof VrBlockData) {

                                    getView().getEditorView().hideCreationEditorMenu();
                                } else {
                                    getView().getEditorView().getCreationEditorMenu().showMainMenu();
                                }
                            } else {
                                getView().getEditorView().hideCreationEditorMenu();
                            }
                        }
                    }
                });
    }

    /**
     * Temporarily hides the open child menu until restoreCurrentChildrenMenu brings it back; both
     * post to the main thread and do nothing while the editor menu is disabled.
     */
    @Override
    public void hideCurrentChildrenMenu() {
        Observable.just(this)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<CreationPresenterImpl>bindToLifecycle())
                .subscribe(new Consumer<CreationPresenterImpl>() {
                    @Override
                    public void accept(CreationPresenterImpl presenterImpl) throws Exception {
                        if (checkViewEnable(getView())
                                && checkViewEnable(getView().getEditorView())
                                && getView().getEditorView().isCreationEditorMenuEnable()) {
                            getView().getEditorView().getCreationEditorMenu().hideChildrenMenuTemp();
                        }
                    }
                });
    }

    @Override
    public void restoreCurrentChildrenMenu() {
        Observable.just(this)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<CreationPresenterImpl>bindToLifecycle())
                .subscribe(new Consumer<CreationPresenterImpl>() {
                    @Override
                    public void accept(CreationPresenterImpl presenterImpl) throws Exception {
                        if (checkViewEnable(getView())
                                && checkViewEnable(getView().getEditorView())
                                && getView().getEditorView().isCreationEditorMenuEnable()) {
                            getView().getEditorView().getCreationEditorMenu().restoreChildrenMenuTemp();
                        }
                    }
                });
    }

    /**
     * Carries out the accepted command by its type; nothing runs before the model loads.
     */
    @Override
    public void acceptConfirmCommend(ConfirmCommand command) {
        if (!isModelInit()) {
            return;
        }
        if (command instanceof DeleteBlockConfirmCommand) {
            int deleteOrder = ((DeleteBlockConfirmCommand) command).blockOrder;
            // After a successful delete the model's last-edit order is read again, which keeps the
            // editor off the removed block. When delBlockData returns false nothing is updated.
            if (model.delBlockData(deleteOrder)) {
                setCurrentEditBlock(model.getBlockDataByOrder(model.getLastEditBlockOrder()));
                if (checkViewEnable(getView()) && checkViewEnable(getView().getEditorView())) {
                    getView().getEditorView().setBlockListEditorTitleCount(model.getLastEditBlockOrder(), model.getBlockSize());
                }
                if (checkViewEnable(getView()) && checkViewEnable(getView().getOverviewView())) {
                    getView().getOverviewView().updateBlockList(getAllBlocks());
                    ToastUtils.show(R.string.creation_delete_block_success);
                }
            }
        } else if (command instanceof SaveStoryboardConfirmCommand) {
            // Accepting here drops the storyboard edit without capturing it, and only
            // saveStoryboardEditor merges storyboard changes. It then returns to the stashed VR
            // block, or else to the block list.
            currentEditStoryboard = null;
            tempEditStoryboard = null;
            if (tempEditVrBlockData != null) {
                gotoVrBlockEditor();
            } else {
                setCurrentEditBlock(model.getBlockDataByOrder(model.getLastEditBlockOrder()));
                gotoBlockListEditor();
            }
        } else if (command instanceof SaveVrBlockConfirmCommand) {
            // Drops the VR edit in the same way, without copying anything into the block.
            currentEditVrBlockData = null;
            setCurrentEditBlock(model.getBlockDataByOrder(model.getLastEditBlockOrder()));
            gotoBlockListEditor();
        } else if (command instanceof SaveComicConfirmCommand) {
            AnalyticsUtil.trackEvent("xqb46");
            gotoPublish();
        } else if (command instanceof ClearBgCommand) {
            // The new ColorEntityData, with all four components at 1f, goes through
            // addEntityToCurrentBlock like any other picked color.
            addEntityToCurrentBlock(new ColorEntityData(1f, 1f, 1f, 1f));
        }
    }

    /**
     * Declining to save the comic discards the snapshot and closes the screen; rejecting any other
     * command needs no action.
     */
    @Override
    public void rejectConfirmCommend(ConfirmCommand command) {
        if (command instanceof SaveComicConfirmCommand) {
            AnalyticsUtil.trackEvent("xqb45");
            CreationSnapshot.cleanSnapshot();
            getView().dismiss();
        }
    }

    /**
     * Returns 0 before the model loads.
     */
    @Override
    public long getLastBlockChangedTime() {
        if (isModelInit()) {
            return model.getLastBlockChangedTime();
        }
        return 0L;
    }

    /**
     * Inserts a 640 by 800 block at order 0 through insertNewBlockToOrder, then switches to the
     * order the model actually gave it. A null result, when there is no model, skips the switch
     * and the toast.
     */
    @Override
    public BlockData createAndEditNewBlock() {
        AnalyticsUtil.trackEvent("xqb31");
        BlockData blockData = insertNewBlockToOrder("block", 640, 800, 0);
        if (blockData != null) {
            switchBlock(blockData.getOrder());
            ToastUtils.show(R.string.creation_add_block_success);
        }
        return blockData;
    }

    /**
     * Only one VR block is allowed per comic. A second attempt toasts and returns null, as do a
     * missing model and a block the model does not create as VrBlockData.
     */
    @Override
    public VrBlockData createAndEditNewVrBlock(CloudEntityData cloudEntityData) {
        if (!isModelInit()) {
            return null;
        }
        if (model.hasVrBlock()) {
            ToastUtils.show(R.string.creation_only_allow_create_one_vr_block);
            return null;
        }
        VrBlockData vrBlockData = null;

        BlockData blockData = insertNewBlockToOrder("vr_block", 1600, 800, 0);
        if (blockData instanceof VrBlockData) {
            vrBlockData = (VrBlockData) blockData;
            vrBlockData.setBlockLink(cloudEntityData.getFileUrl());

            // 先初始化
            blockData.addMetaDataAndSetToDefault(cloudEntityData);
            // File URLs are made to start with resources: 'bg/a.jpg' becomes 'resources/bg/a.jpg',
            // while 'resources/bg/a.jpg' is kept. The test has no slash, so any URL that merely
            // begins with that word is kept unchanged.
            if (!TextUtils.isEmpty(cloudEntityData.getFileUrl())) {
                String fileUrl = cloudEntityData.getFileUrl().startsWith("resources") ? cloudEntityData.getFileUrl()
                        : "resources/" + cloudEntityData.getFileUrl();
                blockData.setFileUrl(fileUrl);
            }

            // The new block becomes the last edited block directly, and its file changed time is
            // invalidated before the VR editor opens on it.
            model.setLastEditBlockOrder(blockData.getOrder());
            blockData.invalidateFileChangedTime();

            setCurrentEditBlock(blockData);
            gotoVrBlockEditor();
            ToastUtils.show(R.string.creation_new_vr_block);
        }
        return vrBlockData;
    }

    /**
     * Sizes arrive as floats and are truncated to int, so 640.9 becomes 640. The overview list
     * refresh and its toast happen only while the overview is open.
     */
    @Override
    public BlockData insertNewBlockToOrder(String type, float width, float height, int order) {
        if (!isModelInit()) {
            return null;
        }
        BlockData blockData = model.newBlockData(
            type,
            (int) width,
            (int) height,
            order
        );
        if (checkViewEnable(getView()) && checkViewEnable(getView().getOverviewView())) {
            getView().getOverviewView().updateBlockList(getAllBlocks());
            ToastUtils.show(R.string.creation_create_block_success);
        }
        return blockData;
    }

    /**
     * Returns an empty list before the model loads, so callers can iterate without a null check.
     */
    @Override
    public List<BlockData> getAllBlocks() {
        if (isModelInit()) {
            return model.getAllBlocks();
        }
        return Collections.emptyList();
    }

    @Nullable
    @Override
    public BlockData getCurrentEditBlock() {
        return currentEditBlockData;
    }

    /**
     * Always clears the selection. The last-edit order follows only blocks the model contains, so
     * a null block or one the model does not hold leaves it unchanged.
     */
    @Override
    public void setCurrentEditBlock(BlockData block) {
        currentEditBlockData = block;
        currentSelectedMetaData = null;
        if (isModelInit()) {
            if (model.hasBlock(currentEditBlockData)) {
                model.setLastEditBlockOrder(currentEditBlockData.getOrder());
            }
        }
    }

    @Nullable
    @Override
    public Properties getCurrentBlockProperties() {
        BlockData blockData = getCurrentEditBlock();
        if (blockData != null) {
            return blockData.getProperties();
        }
        return null;
    }

    /**
     * Does nothing without a current block.
     */
    @Override
    public void addEntityToCurrentBlock(MetaData metaData) {
        BlockData blockData = getCurrentEditBlock();
        if (blockData != null) {
            boolean isStoryboardBlock = blockData instanceof StoryboardBlockData;
            // While a storyboard block is edited, picking another storyboard only stages it in
            // tempEditStoryboard and swaps the editor's mask; saveStoryboardEditor merges it
            // later.
            if (isStoryboardBlock && metaData instanceof StoryboardEntityData) {
                tempEditStoryboard = (StoryboardEntityData) metaData;
                if (checkViewEnable(getView()) && checkViewEnable(getView().getEditorView())) {
                    getView().getEditorView().setStoryboardBlockEditorMaskUrl(tempEditStoryboard.getMaskImage());
                }
            } else {
                blockData.addMetaDataAndSetToDefault(metaData);
                if (checkViewEnable(getView())
                    && checkViewEnable(getView().getEditorView())
                    && getView().getEditorView().isShowBlockListEditor()) {
                    getView().getEditorView().checkAddNewEntityLocationInBlockListEditor(metaData);
                }
                // && binds tighter than ||, so this selects a background added to a storyboard
                // block, or any storyboard entity added anywhere else.
                if (isStoryboardBlock && metaData instanceof BgEntityData
                    || metaData instanceof StoryboardEntityData) {
                    selectEntity(metaData);
                }
                // Records an analytics event whose label depends on the entity type; types not
                // listed are not tracked.
                switch (metaData.getType()) {
                    case "bg":
                    case "color":
                    case "bg_cloud":
                        AnalyticsUtil.trackEvent("xqb29", "成功添加", "场景");
                        break;

                    case "q_character":
                    case "sp_character":
                        AnalyticsUtil.trackEvent("xqb29", "成功添加", "角色");
                        break;

                    case "entity":
                        AnalyticsUtil.trackEvent("xqb29", "成功添加", "素材");
                        break;

                    case "storyboard":
                        AnalyticsUtil.trackEvent("xqb29", "成功添加", "格子");
                        break;

                    case "dialog":
                        AnalyticsUtil.trackEvent("xqb29", "成功添加", "文字");
                        break;

                    case "fg_item":
                    case "fg_filter":
                        AnalyticsUtil.trackEvent("xqb29", "成功添加", "画面");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Removes every entity on the given layer of the current block; the selection is left
     * untouched.
     */
    @Override
    public void clearLayerOfCurrentBlock(int layer) {
        BlockData blockData = getCurrentEditBlock();
        if (blockData != null) {
            blockData.removeMetaDataByLayer(layer);
        }
    }

    /**
     * Of all entities, only storyboard entities react to a click, and only when an editor view
     * exists.
     */
    @Override
    public void onClickEntity(MetaData entity) {
        if (entity != null && checkViewEnable(getView()) && checkViewEnable(getView().getEditorView())) {
            if (entity instanceof StoryboardEntityData) {
                gotoStoryboardEditor((StoryboardEntityData) entity);
            }
        }
    }

    /**
     * Lets the editor select the entity first, then updates the Android views from the entity the
     * editor emits. Without an editor the entity goes straight to the UI update. Errors are only
     * logged, and this chain is not bound to the lifecycle.
     */
    @Override
    public void selectEntity(MetaData entity) {
        Observable.just(entity)
            .flatMap(new Function<MetaData, ObservableSource<MetaData>>() {
                @Override
                public ObservableSource<MetaData> apply(final MetaData metaData) throws Exception {
                    if (checkViewEnable(getView()) && checkViewEnable(getView().getEditorView())) {
                        return getView().getEditorView().selectEntityInCurrentBlockEditor(metaData);
                    } else {
                        return Observable.just(metaData);
                    }
                }
            }).flatMap(new Function<MetaData, ObservableSource<MetaData>>() {
                @Override
                public ObservableSource<MetaData> apply(MetaData metaData) throws Exception {
                    return selectEntityOnlyUpdateAndroidUI(metaData);
                }
            }).subscribe(new Consumer<MetaData>() {
                @Override
                public void accept(MetaData metaData) throws Exception {
                    LogUtils.d("Selected metaData:" + metaData);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtils.e(throwable);
                }
            });
    }

    /**
     * Returns a cold Observable: nothing happens until a subscriber arrives. Then, on the main
     * thread, it updates the selection, the font cache, the title bars and the menu.
     */
    @Override
    public Observable<MetaData> selectEntityOnlyUpdateAndroidUI(MetaData entity) {

        return Observable.just(entity)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(new Consumer<MetaData>() {
                @Override
                public void accept(MetaData metaData) throws Exception {
                    currentSelectedMetaData = metaData;
                    if (metaData instanceof DialogueEntityData) {
                        // 当前字体缓存
                        DialogueEntityData dialogueEntityData = (DialogueEntityData) metaData;
                        // Selecting dialogue text makes its font the current font in CreationUtil.
                        CreationUtil.setCurrentFont(dialogueEntityData.getFontFamily(), dialogueEntityData.getFontUrl());
                    }
                    if (checkViewEnable(getView()) && checkViewEnable(getView().getEditorView())) {
                        // Entities on layer 0 get no title bar. A background on layer 0 also hides
                        // any bars left open, while other layer-0 entities leave the bars as they
                        // were.
                        if (metaData.getLayer() != 0) {
                            if (metaData instanceof CharacterEntityData) {
                                getView().getEditorView().showCharacterDirectionTitleBar(((CharacterEntityData) metaData).getDirection());
                            } else {
                                getView().getEditorView().showSelectedEntityTitleBar(false);
                            }
                        } else {
                            if (metaData instanceof BgEntityData) {
                                getView().getEditorView().hideCharacterDirectionTitleBar();
                                getView().getEditorView().hideSelectedEntityTitleBar();
                            }
                        }

                    }
                    if (checkViewEnable(getView())
                        && checkViewEnable(getView().getEditorView())
                        && checkViewEnable(getView().getEditorView().getCreationEditorMenu())) {
                        getView().getEditorView().getCreationEditorMenu().showMenu(metaData);
                    }
                }
            });
    }

    /**
     * The selection field is cleared even without an editor view. Closing the child menus and
     * restoring the default menu is posted to the main thread.
     */
    @Override
    public void cancelSelectEntity() {
        currentSelectedMetaData = null;
        if (checkViewEnable(getView()) && checkViewEnable(getView().getEditorView())) {
            getView().getEditorView().cancelSelectedEntityInCurrentBlockEditor();
            getView().getEditorView().hideSelectedEntityTitleBar();
            getView().getEditorView().hideCharacterDirectionTitleBar();
            Observable.just(this)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<CreationPresenterImpl>bindToLifecycle())
                .subscribe(new Consumer<CreationPresenterImpl>() {
                    @Override
                    public void accept(CreationPresenterImpl presenterImpl) throws Exception {
                        if (checkViewEnable(getView())
                                && checkViewEnable(getView().getEditorView())
                                && getView().getEditorView().isCreationEditorMenuEnable()) {
                            getView().getEditorView().getCreationEditorMenu().closeAllChildrenMenu();
                            showDefaultMenu();
                        }
                    }
                });
        }
    }

    /**
     * The character's own Observable emits its new direction, which the title bar then shows; the
     * turn runs under a cancelable loading dialog.
     */
    @Override
    public void turnCurrentCharacterToNextDirection() {
        if (getCurrentSelectedMetaData() != null
            && getCurrentSelectedMetaData() instanceof CharacterEntityData) {
            ((CharacterEntityData) getCurrentSelectedMetaData()).turnToNextDirection()
                .compose(this.<Integer>bindLoadingAndLife())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (checkViewEnable(getView()) && checkViewEnable(getView().getEditorView())) {
                            getView().getEditorView().showCharacterDirectionTitleBar(integer);
                        }
                    }
                });
        }
    }

    /**
     * Skips the call when the character already faces that direction, and shows the requested
     * direction only if the turn reports success.
     */
    @Override
    public void turnCurrentCharacterDirection(final int direction) {
        if (getCurrentSelectedMetaData() != null
            && getCurrentSelectedMetaData() instanceof CharacterEntityData) {
            CharacterEntityData characterEntityData = (CharacterEntityData) getCurrentSelectedMetaData();
            if (direction != characterEntityData.getDirection()) {
                characterEntityData.turnToDirection(direction)
                    .compose(this.<Boolean>bindLoadingAndLife())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean success) throws Exception {
                            if (success
                                    && checkViewEnable(getView())
                                    && checkViewEnable(getView().getEditorView())) {
                                getView().getEditorView().showCharacterDirectionTitleBar(direction);
                            }
                        }
                    });
            }
        }
    }

    @Nullable
    @Override
    public MetaData getCurrentSelectedMetaData() {
        return currentSelectedMetaData;
    }

    /**
     * The selection is cleared after any deletion, even when the deleted entity was not the
     * selected one.
     */
    @Override
    public void deleteEntityInCurrentBlock(MetaData entity) {
        BlockData blockData = getCurrentEditBlock();
        if (blockData != null) {
            blockData.removeMetaData(entity);
            cancelSelectEntity();
        }
    }

    /**
     * Unlike deleteEntityInCurrentBlock, this leaves the selection as it is.
     */
    @Override
    public void deleteEntityByTypeInCurrentBlock(String type) {
        BlockData blockData = getCurrentEditBlock();
        if (blockData != null) {
            blockData.removeMetaDataByType(type);
        }
    }

    /**
     * This and the next two methods change z-order or copy the selected entity; with no block or
     * nothing selected they do nothing.
     */
    @Override
    public void pullSelectedEntityUpInCurrentBlock() {
        BlockData blockData = getCurrentEditBlock();
        if (blockData != null) {
            MetaData metaData = getCurrentSelectedMetaData();
            if (metaData != null) {
                blockData.pullMetaDataUpZ(metaData);
            }
        }
    }

    @Override
    public void pushSelectedEntityDownInCurrentBlock() {
        BlockData blockData = getCurrentEditBlock();
        if (blockData != null) {
            MetaData metaData = getCurrentSelectedMetaData();
            if (metaData != null) {
                blockData.pushMetaDataDownZ(metaData);
            }
        }
    }

    @Override
    public void copySelectedEntityInCurrentBlock() {
        BlockData blockData = getCurrentEditBlock();
        if (blockData != null) {
            MetaData metaData = getCurrentSelectedMetaData();
            if (metaData != null) {
                blockData.copyMetaData(metaData);
            }
        }
    }

    /**
     * Closing the bar for a character only hides that bar and keeps the selection; any other
     * entity is deselected.
     */
    @Override
    public void onCloseSelectedEntityTitleBar() {
        if (currentSelectedMetaData instanceof CharacterEntityData) {
            if (checkViewEnable(getView()) && checkViewEnable(getView().getEditorView())) {
                getView().getEditorView().hideSelectedEntityTitleBar();
            }
        } else {
            cancelSelectEntity();
        }
    }

    /**
     * Two independent steps. The switch itself is posted to the main thread and ignores orders the
     * model does not have. Meanwhile the blocks the editor reports as changed are captured and
     * uploaded, followed by a snapshot on an io thread. Upload failures are only logged and do not
     * undo the switch.
     */
    @Override
    public void switchBlock(int order) {
        if (!isModelInit()) {
            return;
        }
        Observable.just(order)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.<Integer>bindToLifecycle())
            .subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer newOrder) throws Exception {
                    BlockData newBlock = model.getBlockDataByOrder(newOrder);
                    if (newBlock != null
                        && checkViewEnable(getView())
                        && checkViewEnable(getView().getEditorView())) {
                        setCurrentEditBlock(newBlock);
                        gotoBlockListEditor();
                    }
                }
            });

        if (checkViewEnable(getView()) && checkViewEnable(getView().getEditorView())) {
            getView().getEditorView().captureBlockListEditorChangedBlocks()
                .flatMap(new Function<BlockData, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(BlockData blockData) throws Exception {
                        return BlockUploadManager.get().upload(blockData.getFileUrl(), blockData.getLocalFile());
                    }
                }).toList()
                .observeOn(Schedulers.io())
                .compose(this.<List<String>>bindToLifecycle())
                .doOnSuccess(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> uploadInfos) throws Exception {
                        takeSnapshot();
                    }
                })
                .subscribe(new Consumer<List<String>>() {
                    @Override
                        public void accept(List<String> uploadInfos) throws Exception {
                        LogUtils.d("switch block and upload success");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                    }
                });
        }

    }

    /**
     * Used from the overview: besides switching, it closes an open overview and scrolls the block
     * list to the chosen block.
     */
    @Override
    public void editBlock(@IntRange(from = 1) int order) {
        if (!isModelInit()) {
            return;
        }
        Observable.just(order)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.<Integer>bindToLifecycle())
            .subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer newOrder) throws Exception {
                    BlockData newBlock = model.getBlockDataByOrder(newOrder);
                    if (newBlock != null
                        && checkViewEnable(getView())
                        && checkViewEnable(getView().getEditorView())) {
                        setCurrentEditBlock(newBlock);
                        gotoBlockListEditor();
                        if (checkViewEnable(getView().getOverviewView())) {
                            getView().dismissOverviewView();
                            getView().getEditorView().scrollBlockListEditorToBlock(getCurrentEditBlock());
                        }
                    }
                }
            });
    }

    /**
     * VR blocks cannot be copied, which keeps the one-VR-block limit. The overview list is
     * refreshed even when copyBlockData returns null.
     */
    @Override
    public void copyBlock(@IntRange(from = 1) int order) {
        if (!isModelInit()) {
            return;
        }
        if (model.getBlockDataByOrder(order) instanceof VrBlockData) {
            ToastUtils.show(R.string.creation_only_allow_create_one_vr_block);
            return;
        }
        BlockData copyBlock = model.copyBlockData(order);
        if (copyBlock != null) {
            ToastUtils.show(R.string.creation_copy_block_success);
        }
        if (checkViewEnable(getView()) && checkViewEnable(getView().getOverviewView())) {
            getView().getOverviewView().updateBlockList(getAllBlocks());
        }
    }

    /**
     * Only asks for confirmation, and the removal itself runs in acceptConfirmCommend. A comic
     * must keep at least one block, so with one block left this only toasts.
     */
    @Override
    public void deleteBlock(@IntRange(from = 1) int order) {
        if (!isModelInit()) {
            return;
        }
        Observable.just(order)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.<Integer>bindToLifecycle())
            .subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer blockOrder) throws Exception {
                    if (model.getBlockSize() > 1) {
                        gotoConfirmCommend(new DeleteBlockConfirmCommand(blockOrder));
                    } else {
                        ToastUtils.show(R.string.creation_toast_last_block_cannot_delete);
                    }
                }
            });
    }

    /**
     * Orders start at 1, so the block count is the last order: with 5 blocks this asks to delete
     * order 5.
     */
    @Override
    public void deleteLastBlock() {
        if (!isModelInit()) {
            return;
        }
        deleteBlock(model.getBlockSize());
    }

    /**
     * Keeps the width and changes only the height. The first color entity, if there is one,
     * recalculates itself against the resized block. Whether or not a resize was pending, the
     * editor returns to the last edited block.
     */
    @Override
    public void resetBlockSize(int newHeight) {
        if (!isModelInit()) {
            return;
        }
        BlockData resizeBlockData = currentResetSizeBlockData;
        if (resizeBlockData != null) {
            model.resetBlockSize(resizeBlockData, resizeBlockData.getWidth(), newHeight);
            List<MetaData> metaDataList = resizeBlockData.findEntitiesByType("color");
            if (metaDataList != null && metaDataList.size() > 0 && metaDataList.get(0) instanceof ColorEntityData) {
                    ((ColorEntityData) metaDataList.get(0)).toBgColor(resizeBlockData);
            }
            currentResetSizeBlockData = null;
        }
        setCurrentEditBlock(model.getBlockDataByOrder(model.getLastEditBlockOrder()));
        gotoBlockListEditor();
    }

    /**
     * Captures the storyboard editor at 640 by 800 and uploads the capture. After the upload
     * emits, it merges the result into currentEditStoryboard and leaves the editor the same way
     * acceptConfirmCommend does for a storyboard. Failures are logged and toasted, and the editor
     * stays open.
     */
    @Override
    public void saveStoryboardEditor() {
        if (!isModelInit()) {
            return;
        }
        if (checkViewEnable(getView()) && checkViewEnable(getView().getEditorView())) {
            getView().getEditorView().captureStoryboardBlock(640, 800)
                    .flatMap(new Function<BlockData, ObservableSource<BlockData>>() {
                        @Override
                        public ObservableSource<BlockData> apply(final BlockData storyboardBlockData) throws Exception {
                            return BlockUploadManager.get().upload(storyboardBlockData.getFileUrl(), storyboardBlockData.getLocalFile())
                                    .map(new Function<String, BlockData>() {
                                        @Override
                                        public BlockData apply(String uploadInfo) throws Exception {
                                            return storyboardBlockData;
                                        }
                                    });
                        }
                    }).map(new Function<BlockData, StoryboardEntityData>() {
                @Override
                public StoryboardEntityData apply(BlockData storyboardBlockData) throws Exception {
                    // A staged replacement first takes over the edited storyboard's position, z,
                    // layer, scale, rotation and flip. It is then copied into
                    // currentEditStoryboard, which keeps its object identity and placement while
                    // taking on the replacement's data.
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
                    // The captured block replaces the storyboard's block before the entity is
                    // invalidated.
                    currentEditStoryboard.setBlock(storyboardBlockData);
                    currentEditStoryboard.invalidate();
                    return currentEditStoryboard;
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<StoryboardEntityData>bindLoadingAndLife(false))
                    .subscribe(new Consumer<StoryboardEntityData>() {
                        @Override
                        public void accept(StoryboardEntityData storyboardEntityData) throws Exception {
                            currentEditStoryboard = null;
                            tempEditStoryboard = null;
                            if (tempEditVrBlockData != null) {
                                gotoVrBlockEditor();
                            } else {
                                setCurrentEditBlock(model.getBlockDataByOrder(model.getLastEditBlockOrder()));
                                gotoBlockListEditor();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtils.e(throwable);
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        }
    }

    /**
     * Captures the VR editor at 4000 by 2000, a 2:1 ratio, uploads the capture and copies the
     * result into currentEditVrBlockData. Nothing happens unless a VR edit is in progress.
     * Failures are logged and toasted.
     */
    @Override
    public void saveVrBlockEditor() {
        if (!isModelInit()
            || !checkViewEnable(getView())
            || !checkViewEnable(getView().getEditorView())
            || currentEditVrBlockData == null) {
            return;
        }
        getView().getEditorView().captureVrBlock(4000, 2000)
                .flatMap(new Function<VrBlockData, ObservableSource<VrBlockData>>() {
                    @Override
                    public ObservableSource<VrBlockData> apply(final VrBlockData vrBlockData) throws Exception {
                        return BlockUploadManager.get().upload(vrBlockData.getFileUrl(), vrBlockData.getLocalFile())
                                .map(new Function<String, VrBlockData>() {
                                    @Override
                                    public VrBlockData apply(String uploadInfo) throws Exception {
                                        return vrBlockData;
                                    }
                                });
                    }
                }).map(new Function<VrBlockData, VrBlockData>() {
            @Override
            public VrBlockData apply(VrBlockData newVrBlockData) throws Exception {
                currentEditVrBlockData.copyFrom(newVrBlockData);
                return currentEditVrBlockData;
            }
        }).compose(this.<VrBlockData>bindLoadingAndLife(false))
                .subscribe(new Consumer<VrBlockData>() {
                    @Override
                    public void accept(VrBlockData vrBlockData) throws Exception {
                        currentEditVrBlockData = null;
                        setCurrentEditBlock(vrBlockData);
                        // The model is asked to lay out its blocks again before the block list
                        // editor is shown.
                        model.requestLayoutBlocks();
                        gotoBlockListEditor();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });

    }

    /**
     * The overview refreshes only when the model reports that the swap took place.
     */
    @Override
    public void swapBlockData(@IntRange(from = 1) int from, @IntRange(from = 1) int to) {
        if (isModelInit() && model.swapBlockData(from, to)) {
            if (checkViewEnable(getView()) && checkViewEnable(getView().getOverviewView())) {
                getView().getOverviewView().updateBlockList(getAllBlocks());
            }
        }
    }

    /**
     * Deletes the snapshot before finishing, so the next launch does not recover this session.
     */
    @Override
    public void quit() {
        CreationSnapshot.cleanSnapshot();
        getView().finish();
    }

    @Override
    public void showComicSerialize() {
        if (model.isAutoOpenSerialize()) {
            getView().showComicSerialize(model.getGroupID());
        }
    }

    /**
     * Only an Activity view can start the cover chooser; for other view types the call does
     * nothing.
     */
    @Override
    public void chooseComicTitleImage(String current) {
        if (getView() instanceof Activity) {
            CoverHomeActivity.openForResult(
                new ContextProxy((Activity) getView()),
                1,
                current
            );
        }
    }

    /**
     * Marks the cover as chosen manually. After that, gotoPublish no longer resets it to block 1,
     * and syncComicToServer handles it through ImageUploadManager.
     */
    private boolean handleChooseComicTitleImage(int requestCode, int resultCode, Intent intent) {
        return CoverHomeActivity.onHandleChoiceCover(requestCode, resultCode, intent, new CoverHomeActivity.ChoiceCoverCallback() {
            @Override
            public void onChoiceCover(String path) {
                if (!isModelInit()) {
                    return;
                }
                model.setComicTitleImage(path);
                model.setComicTitleImageChangedManually(true);
                if (checkViewEnable(getView()) && checkViewEnable(getView().getPublishView())) {
                    getView().getPublishView().setComicCover(path);
                }
            }
        });
    }

    /**
     * Publishes with status 1, passing right as force. Force skips the pay-status check and is
     * also sent to the server and the publish record.
     */
    @Override
    public void publishComic(boolean right) {
        if (!isModelInit()) {
            return;
        }
        syncComicToServer(1, right)
                .subscribe(new Consumer<Comics>() {
                    @Override
                    public void accept(Comics comics) throws Exception {
                        int workId = comics.getComic_id();
                        // Computed before the id is set, so it tells whether the comic had no id
                        // when publishing started.
                        boolean isNewComic = StringUtils.isStrEmpty(model.getComicID());
                        model.setComicID(String.valueOf(workId));
                        comics.setMotionJson(model.getMotionJsonUrl());
                        getView().publishSuccess(comics);
                        CreationSnapshot.cleanSnapshot();
                        EventBus.getDefault().post(new CommonEvent(3));
                        // The KeyNewtaskPublish user flag is switched off after a successful
                        // publish.
                        if (SettingsManagement.user().getBoolean("KeyNewtaskPublish")) {
                            SettingsManagement.user().put("KeyNewtaskPublish",false);
                        }
                        // 打点
                        if (!StringUtils.isStrEmpty(comics.getGroup_id())
                                && isNewComic && model.getMode() == 0) {
                            AnalyticsUtil.trackEvent("xqb15");
                        }
                        // 发布分享事件
                        if (!StringUtils.isStrEmpty(comics.getGroup_id()) && model.getMode() == 0 ) {
                            CommonEvent event = new CommonEvent(13,String.valueOf(workId));
                            CommonEvent inspirationEvent = EventBus.getDefault().getStickyEvent(CommonEvent.class);
                            if (inspirationEvent!=null) {
                                event.setData(inspirationEvent);
                            }
                            EventBus.getDefault().postSticky(event);
                        }else if(model.getMode() == 0) {
                            CommonEvent<Comics> event = new CommonEvent<>(6,String.valueOf(workId));
                            event.setData(comics);
                            EventBus.getDefault().postSticky(event);
                        } else {
                            CommonEvent<Comics> event = new CommonEvent<>(7, String.valueOf(workId));
                            event.setData(comics);
                            EventBus.getDefault().postSticky(event);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().dismissLoadingDialog();
                        // A pay-status refusal opens the publish panel's pay status view with the
                        // returned details; any other error is toasted.
                        if (throwable instanceof WorksPayStatusException) {
                            getView().getPublishView().showWorkPayPublishStatusView(((WorksPayStatusException) throwable).getWorksPayStatus());
                        } else {
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    }
                });
    }

    /**
     * Syncs with status 0 and no force, so the pay-status step in syncComicToServer does not run.
     */
    @Override
    public void saveComicAsDraft() {
        if (!isModelInit()) {
            return;
        }
        syncComicToServer(0, false)
                .subscribe(new Consumer<Comics>() {
                    @Override
                    public void accept(Comics comics) throws Exception {
                        // Checked before the id is stored, so it fires only for a comic in a
                        // series that had no id yet, created in mode 0.
                        if (!StringUtils.isStrEmpty(model.getGroupID())
                                && StringUtils.isStrEmpty(model.getComicID())&& model.getMode() == 0) {
                            AnalyticsUtil.trackEvent("xqb15");
                        }
                        model.setComicID(String.valueOf(comics.getComic_id()));
                        // Keeps the server's published time, which onActivityResult compares
                        // against the all-zero timestamp string when a series is picked.
                        model.setPublishedTime(comics.getPublished());
                        getView().dismissLoadingDialog();
                        getView().getPublishView().showSaveDraftSuccessView();
                        CommonEvent<Comics> event = new CommonEvent<>(7,String.valueOf(comics.getComic_id()));
                        event.setData(comics);
                        EventBus.getDefault().postSticky(event);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().dismissLoadingDialog();
                        if (throwable instanceof WorksPayStatusException) {
                            getView().getPublishView().showWorkPayPublishStatusView(((WorksPayStatusException) throwable).getWorksPayStatus());
                        } else {
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    }
                });
    }

    @Override
    public void previewComic() {
        if (!isModelInit()) {
            return;
        }
        Observable.just(model).observeOn(AndroidSchedulers.mainThread())
            .compose(this.<Model>bindToLifecycle())
            .subscribe(new Consumer<Model>() {
                @Override
                public void accept(Model model) throws Exception {
                    getView().previewH5Comic(model);
                }
            });
    }

    /**
     * Builds, but does not subscribe to, the sync chain: an optional pay check, the comic JSON
     * upload, the cover upload, then the server edit and a local publish record. Work runs on io
     * behind a non-cancelable loading dialog, and results are delivered on the main thread.
     * Without a model it fails at once with a ToastException.
     */
    private Observable<Comics> syncComicToServer(final int publishStatus , final boolean force) {
        if (!isModelInit()) {
            return Observable.error(new ToastException("漫画出错啦~"));
        }
        return Observable.just(model).flatMap(new Function<Model, ObservableSource<Model>>() {
            @Override
            public ObservableSource<Model> apply(final Model model) throws Exception {
                // The pay check applies only to a publish (status 1) that is not forced and whose
                // purchase type is 1 or 2. A total status other than 1 fails the chain with
                // WorksPayStatusException.
                if(publishStatus==1&&!force&&(model.getPurchaseType() == 1|| model.getPurchaseType() == 2)){
                    return checkComicPayStatus().flatMap(new Function<CheckWorksPayPublishStatus, ObservableSource<Model>>() {
                        @Override
                        public ObservableSource<Model> apply(CheckWorksPayPublishStatus checkWorksPayPublishStatus) throws Exception {
                            if(checkWorksPayPublishStatus.getTotalStatus() !=1){
                                throw new WorksPayStatusException(checkWorksPayPublishStatus);
                            }
                            return Observable.just(model);
                        }
                    });
                }
                return Observable.just(model);
            }
        }).flatMap(new Function<Model, ObservableSource<Model>>() {
            @Override
            public ObservableSource<Model> apply(final Model model) throws Exception {
                return RepositoryProvider.providerDownload()
                    .isUrlAccessible(QiniuUtil.fixQiniuServerUrl(model.getComicJsonUrl()))
                    .flatMap(new Function<Boolean, ObservableSource<Model>>() {
                        @Override
                        public ObservableSource<Model> apply(Boolean isUrlAccessible) throws Exception {
                            // If the current JSON URL is already reachable, a new path with a
                            // random file name is assigned, so the reachable file is not
                            // overwritten. The model is then serialized to the local JSON file and
                            // uploaded.
                            if (isUrlAccessible) {
                                model.setComicJsonUrl(QiniuUtil.newQiniuComicJsonPath(QiniuUtil.newComicJsonFileName(SecureUtil.getRandomInt())));
                            }
                            CreationDataFactory.get().serializeCreationModelAsFile(model);
                            return FileUploadManager
                                .uploadProgress(model.getComicJsonUrl(), model.getLocalComicJsonFile())
                                .filter(new Predicate<UploadInfo>() {
                                    @Override
                                    public boolean test(UploadInfo uploadInfo) throws Exception {
                                        // Only the progress event at exactly 1.0 passes, so the
                                        // chain continues only when the upload reports completion.
                                        return uploadInfo.percent == 1.0;
                                    }
                                }).map(new Function<UploadInfo, Model>() {
                                    @Override
                                    public Model apply(UploadInfo uploadInfo) throws Exception {
                                        return model;
                                    }
                                });
                        }
                    });
            }
        }).flatMap(new Function<Model, ObservableSource<Model>>() {
            @Override
            public ObservableSource<Model> apply(final Model model) throws Exception {
                // The cover is handled only when its local file under the server directory exists,
                // is a regular file and is non-empty; otherwise the model moves on unchanged.
                File file = FileUtil.getFile(FileUtil.getServerDir(), model.getComicTitleImage());
                if (file != null && file.exists() && file.isFile() && file.length() > 0L) {
                    return RepositoryProvider.providerDownload()
                        .isUrlAccessible(QiniuUtil.fixQiniuServerUrl(model.getComicTitleImage()))
                        .flatMap(new Function<Boolean, ObservableSource<Model>>() {
                            @Override
                            public ObservableSource<Model> apply(Boolean isUrlAccessible) throws Exception {
                                // Four cases: reachable and manual runs
                                // ImageUploadManager.checkValidity; reachable and automatic needs
                                // nothing; unreachable and manual uploads through
                                // ImageUploadManager; unreachable and automatic uploads through
                                // FileUploadManager and waits for completion.
                                if (isUrlAccessible) {
                                    if (model.isComicTitleImageChangedManually()) {
                                        return ImageUploadManager.checkValidity(model.getComicTitleImage(), UploadConfig.fromGlobalSettings())
                                            .map(new Function<String, Model>() {
                                                @Override
                                                public Model apply(String result) throws Exception {
                                                    return model;
                                                }
                                            });
                                    } else {
                                        return Observable.just(model);
                                    }
                                } else {
                                    if (model.isComicTitleImageChangedManually()) {
                                        return ImageUploadManager.upload(model.getComicTitleImage(), file, UploadConfig.fromGlobalSettings())
                                            .map(new Function<Pair<String, ImageSize>, Model>() {
                                                @Override
                                                public Model apply(Pair<String, ImageSize> pair) throws Exception {
                                                    return model;
                                                }
                                            });
                                    } else {
                                        return FileUploadManager
                                            .uploadProgress(model.getComicTitleImage(), file)
                                            .filter(new Predicate<UploadInfo>() {
                                                @Override
                                                public boolean test(UploadInfo uploadInfo) throws Exception {
                                                    return uploadInfo.percent == 1.0;
                                                }
                                            }).map(new Function<UploadInfo, Model>() {
                                                @Override
                                                public Model apply(UploadInfo uploadInfo) throws Exception {
                                                    return model;
                                                }
                                            });
                                    }
                                }
                            }
                        });
                }
                return Observable.just(model);
            }
        }).flatMap(new Function<Model, ObservableSource<Comics>>() {
            // Sends the comic fields, the status, the block length, the VR flag and force. Each
            // emitted Comics also writes a local publish record stamped with the current time.
            @Override
            public ObservableSource<Comics> apply(final Model model) throws Exception {
                // 上传到服务器
                return RepositoryProvider
                    .providerCreationRepository()
                    .comicEdit(
                        model.getComicID(),
                        model.getComicTitle(),
                        model.getComicJsonUrl(),
                        model.getComicTitleImage(),
                        model.getGroupID(),
                        publishStatus,
                        getBlockLength(),
                        model.getAuthorSay(),
                        model.hasVrBlock(),
                        force
                    ).doOnNext(new Consumer<Comics>() {
                        @Override
                        public void accept(Comics comics) throws Exception {
                            // 保存发布记录
                            PublishHistoryDao.saveComicPublish(
                                model.getComicID(),
                                model.getComicTitle(),
                                model.getComicJsonUrl(),
                                model.getComicTitleImage(),
                                getBlockLength(),
                                model.getGroupID(),
                                model.getAuthorSay(),
                                model.hasVrBlock(),
                                force,
                                System.currentTimeMillis(),
                                publishStatus
                            );
                        }
                    });
            }
        })
            .subscribeOn(Schedulers.io())
            .compose(this.<Comics>bindLoadingAndLife(false));
    }

    /**
     * Returns 0 before the model loads.
     */
    @Override
    public int getPurchaseType() {
        return isModelInit() ? model.getPurchaseType() : 0;
    }

    /**
     * Counts height in units of 400. The compound += casts the running sum to int after each
     * block, so 800 then 600 gives 2, then 2 + 1.5 = 3.5, truncated to 3; two blocks of 600 give
     * 1, then 2.
     */
    @Override
    public int getBlockLength() {
        int blockLength = 0;
        if (isModelInit()) {
            List<BlockData> blocks = model.getAllBlocks();
            for (BlockData item : blocks) {
                blockLength += (item.getHeight() / 400f);
            }
        }
        return blockLength;
    }

    /**
     * The server checks the comic id against the current block length; without a model the
     * Observable fails with a plain Exception.
     */
    @Override
    public Observable<CheckWorksPayPublishStatus> checkComicPayStatus() {
        if (isModelInit()) {
            return RepositoryProvider.providerCreationRepository().checkComicPayPublishStatus(model.getComicID(), getBlockLength());
        } else {
            return Observable.error(new Exception());
        }
    }

    @Override
    public void setComicName(String name) {
        if (isModelInit()) {
            model.setComicTitle(name);
        }
    }

    /**
     * These comic field accessors fall back to an empty string before the model loads, and the
     * motion JSON getter falls back to null.
     */
    @Override
    public String getComicName() {
        if (isModelInit()) {
            return model.getComicTitle();
        }
        return "";
    }

    @Override
    public String getComicTitleImage() {
        if (isModelInit()) {
            return model.getComicTitleImage();
        }
        return "";
    }

    @Override
    public String getComicGroupName() {
        if (isModelInit()) {
            return model.getGroupName();
        }
        return "";
    }

    /**
     * False whenever the model has not loaded.
     */
    @Override
    public boolean isComicGroupLock() {
        return isModelInit() && model.isGroupLock();
    }

    @Override
    public boolean isAutoOpenSerialize() {
        return model.isAutoOpenSerialize();
    }

    @Override
    public void setAuthorSay(String authorSay) {
        if (isModelInit()) {
            model.setAuthorSay(authorSay);
        }
    }

    @Override
    public String getAuthorSay() {
        if (isModelInit()) {
            return model.getAuthorSay();
        }
        return "";
    }

    @Override
    public String getMotionJsonUrl() {
        if(isModelInit()){
           return model.getMotionJsonUrl();
        }
        return  null;
    }

    @Override
    public void setMotionJson(String path) {
        if(isModelInit()){
            model.setMotionJsonUrl(path);
        }
    }


    /**
     * Derives a preview height from the ratio of previewWidth to the block width and hands both to
     * the editor. Blocks with zero or negative width are skipped, so the division never runs on
     * them.
     */
    @Override
    public void previewCurrentEditBlockScaleByWidth(int previewWidth) {
        if (checkViewEnable(getView())
            && checkViewEnable(getView().getEditorView())
            && getCurrentEditBlock() != null) {
            BlockData blockData = getCurrentEditBlock();
            if (blockData != null && blockData.getWidth() > 0) {
                float scale = previewWidth / blockData.getWidth();
                int previewHeight = (int) (blockData.getHeight() * scale);
                getView().getEditorView().previewCurrentEditBlock(previewWidth, previewHeight);
            }
        }
    }

    /**
     * Same derivation for the selected entity; nothing happens without a selection or with a
     * non-positive width.
     */
    @Override
    public void previewCurrentSelectedEntityByWidth(int previewWidth) {
        if (checkViewEnable(getView()) && checkViewEnable(getView().getEditorView())) {
            MetaData selected = getCurrentSelectedMetaData();
            if (selected != null && selected.getWidth() > 0) {
                float scale = previewWidth / selected.getWidth();
                int previewHeight = (int) (selected.getHeight() * scale);
                getView().getEditorView().previewCurrentSelectedEntity(previewWidth, previewHeight);
            }
        }
    }

    /**
     * Null when no editor view is available, so callers must check before subscribing; the same
     * holds for the entity subject below.
     */
    @Nullable
    @Override
    public PublishSubject<Bitmap> getCurrentEditBlockPreviewSubject() {
        if(checkViewEnable(getView()) && checkViewEnable(getView().getEditorView())) {
            return getView().getEditorView().getCurrentEditBlockPreviewSubject();
        }
        return null;
    }

    @Nullable
    @Override
    public PublishSubject<Bitmap> getCurrentSelectedEntityPreviewSubject() {
        if(checkViewEnable(getView()) && checkViewEnable(getView().getEditorView())) {
            return getView().getEditorView().getCurrentSelectedEntityPreviewSubject();
        }
        return null;
    }

    /**
     * Defaults to a cancelable dialog without a message.
     */
    @Override
    public <T> ObservableTransformer<T, T> bindLoadingAndLife() {
        return bindLoadingAndLife(true);
    }

    @Override
    public <T> ObservableTransformer<T, T> bindLoadingAndLife(boolean cancelable) {
        return bindLoadingAndLife(null, cancelable);
    }

    /**
     * Moves delivery to the main thread and ties the stream to the presenter lifecycle. It shows
     * the loading dialog on subscription and dismisses it on completion, error or disposal. When
     * subscribeOn sits upstream, as in syncComicToServer, the dialog callback runs on the thread
     * that subscribes.
     */
    @Override
    public <T> ObservableTransformer<T, T> bindLoadingAndLife(final String msg, final boolean cancelable) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(CreationPresenterImpl.this.<T>bindToLifecycle())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            if (!disposable.isDisposed() && checkViewEnable(getView())) {
                                getView().showLoadingDialog(msg, false, cancelable);
                            }
                        }
                    })
                    .doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            if (checkViewEnable(getView())) {
                                getView().dismissLoadingDialog();
                            }
                        }
                    });
            }
        };
    }

    /**
     * Registration is guarded because EventBus throws when the same subscriber registers twice;
     * unSubscribe guards its unregister the same way.
     */
    @Override
    public void subscribe() {
        super.subscribe();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unSubscribe() {
        super.unSubscribe();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. The event's type string must name a ResourceType constant,
     * because valueOf throws otherwise.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShopEvent(ShopEvent event) {
        onShopSelected(ResourceType.valueOf(event.type), event.atom);
    }

    /**
     * Filters resources by the visible editor. The storyboard editor refuses scenes whose
     * blockSize is 4, and the VR editor refuses scenes, colors, scene erasers, foregrounds and
     * filters. Everything else goes to the editor menu's collapsed selection.
     */
    private void onShopSelected(ResourceType type, Object resource) {
        if (!checkViewEnable(getView()) || !checkViewEnable(getView().getEditorView()) || !getView().getEditorView().isCreationEditorMenuEnable()) {
            return;
        }
        if (getView().getEditorView().isShowStoryboardBlockEditor()) {
            if (type == ResourceType.SCENE && resource instanceof ResourceInfoAtom && ((ResourceInfoAtom) resource).blockSize == 4) {
                ToastUtils.show(R.string.creation_error_vr_entity_can_not_using_in_storyboard);
                return;
            }
        } else if (getView().getEditorView().isShowVrBlockEditor()) {
            if (type == ResourceType.SCENE || type == ResourceType.COLOR || type == ResourceType.SCENE_ERASER
                    || type == ResourceType.FG || type == ResourceType.FILTER) {
                ToastUtils.show(R.string.creation_error_entity_can_not_using_in_vr_block);
                return;
            }
        }
        getView().getEditorView().getCreationEditorMenu().selectResourceCollapsed(type, resource);
    }

    /**
     * Writes the model's snapshot on an io thread without blocking the caller; failures are only
     * logged.
     */
    private void takeSnapshot() {
        Observable.just(model)
            .observeOn(Schedulers.io())
            .doOnNext(new Consumer<Model>() {
                @Override
                public void accept(Model model) throws Exception {
                    model.takeSnapshot();
                }
            })
            .subscribe(new Consumer<Model>() {
                @Override
                public void accept(Model model) throws Exception {
                    LogUtils.d("Finish take snapshot");
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtils.e(throwable);
                }
            });
    }

    private boolean isModelInit() {
        return model != null;
    }
}
