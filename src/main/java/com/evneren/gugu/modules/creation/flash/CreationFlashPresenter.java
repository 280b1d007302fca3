/*
 * Runs the motion-comic editor screen: it loads a comic and its saved motion JSON, lets the view
 * place, select, change, reorder and delete animated actors, sound clips and music clips, and
 * saves the result back to the server. On load, per-block items are copied into three flat lists
 * in whole-comic coordinates: each item's y is offset by the heights of the blocks above it.
 * Saving reverses this, splitting the lists back into per-block data with block-relative y,
 * writing JSON locally, uploading it and registering the path with the server. The lists are
 * shared with the view through snapshot getters, and each is guarded by its own monitor. Change
 * timestamps tell a poller which list moved. init must finish loading before syncComicToServer or
 * gotoWebView can run, since both read the models set during load.
 */
package com.evneren.gugu.modules.creation.flash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.gson.JsonParser;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.UploadInfo;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.local.db.PublishHistoryDao;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.menu.AnimationGroupsInfo;
import com.evneren.gugu.data.model.menu.AnimationInfo;
import com.evneren.gugu.data.model.menu.ResourceFlashAtomInfo;
import com.evneren.gugu.data.model.menu.ResourceFlashInfo;
import com.evneren.gugu.data.model.menu.ResourceFlashMusicInfo;
import com.evneren.gugu.data.model.menu.ResourceInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.creation.CreationModel;
import com.evneren.gugu.modules.creation.command.SaveComicConfirmCommand;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.flash.data.FlashAnimation;
import com.evneren.gugu.modules.creation.flash.data.FlashBlockData;
import com.evneren.gugu.modules.creation.flash.data.FlashEntity;
import com.evneren.gugu.modules.creation.flash.data.FlashMetaData;
import com.evneren.gugu.modules.creation.flash.data.FlashModel;
import com.evneren.gugu.modules.creation.flash.data.FlashMusicData;
import com.evneren.gugu.modules.creation.flash.data.FlashMusicMetaData;
import com.evneren.gugu.modules.creation.flash.data.FlashMusicStatus;
import com.evneren.gugu.modules.creation.flash.data.FlashSoundData;
import com.evneren.gugu.modules.creation.flash.data.FlashSoundMetaData;
import com.evneren.gugu.modules.creation.flash.menu.FlashMainMenuView;
import com.evneren.gugu.modules.creation.flash.menu.FlashMenuSetView;
import com.evneren.gugu.modules.creation.utils.CreationSnapshot;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.app.AppInfo;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.TimeUtil;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.exception.ToastException;
import com.evneren.lib.core.json.JsonUtils;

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

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreationFlashPresenter extends MvpPresenter<CreationFlashPresenter.View> {

    /**
     * On load, a model whose last_support_editor_version is greater than this value is rejected.
     * On a successful load it is written into the model as editor_version, so the next save
     * records it.
     */
    private static int EDITOR_VERSION = 10; // 当前版本
    /**
     * Written into every loaded model as last_support_editor_version, so later loaders compare
     * their own editor version against it.
     */
    private static int LAST_SUPPORT_EDITOR_VERSION = 10; // 支持版本

    /**
     * Comic model from the edit request. Its block list gives the order, height and y of every
     * block. Loading and saving both walk it to turn per-block y into whole-comic y and back.
     */
    private CreationModel mCreationModel;
    /**
     * The motion model that is saved and uploaded. It is only assigned after a load succeeds, so
     * anything that reads it before that sees null.
     */
    private FlashModel mModel;

    /**
     * Animated actors in whole-comic coordinates. Reordering and deleting renumber each Z to equal
     * its list index. Every access locks on this list itself.
     */
    private final List<FlashMetaData> mFlashMetaDataList = new ArrayList<>();
    /**
     * Sound clips in whole-comic coordinates, locked on itself. Z is the list index at insertion
     * and is renumbered after a delete.
     */
    private final List<FlashSoundMetaData> mFlashSoundList = new ArrayList<>();
    /**
     * Music clips in whole-comic coordinates, locked on itself. It can also hold the background
     * music entry added during load, which has no position set.
     */
    private final List<FlashMusicMetaData> mFlashMusicList = new ArrayList<>();
    /**
     * Plain block descriptors built from the comic's blocks during load. Only getAllFlashBlockData
     * reads it.
     */
    private final List<FlashBlockData> mFlashBlockDataList = new ArrayList<>();
    /**
     * Maps a block id to its saved motion data. Load fills it from the downloaded model. Save
     * looks blocks up here and builds a fresh entry when an id is absent.
     */
    private HashMap<String, FlashBlockData> mFlashBlockDataHashMap = new HashMap<>();
    /**
     * Background music read from the saved model. Save checks it for emptiness, and removeMusic
     * clears it.
     */
    private FlashMusicData bgmData;
    /**
     * The item the user last tapped. Its runtime type decides which list the edit, reorder and
     * delete methods act on.
     */
    private MetaData currentSelectedMetaData;

    /**
     * The four change stamps hold -1 until load completes. After that, each is set to the current
     * millis whenever its list or an item in it changes, so a consumer can compare a stored stamp
     * with the getter to decide whether to redraw.
     */
    private long lastBlockChangedTime = -1;
    private long lastFlashChangedTime = -1;
    private long lastSoundChangedTime = -1;
    private long lastMusicChangedTime = -1;

    /**
     * Set by every add method and cleared only through setAdd, so a caller can tell that an item
     * was added since it last reset the flag.
     */
    private boolean isAdd;

    /**
     * Sound resource handed over by playSound or setSoundData and read back through getSoundData.
     */
    private ResourceFlashMusicInfo soundData;
    /**
     * PLAY, PAUSE or CHANGE as set by showMusic, the pause methods and setMusicProgress. It is
     * null until one of them runs.
     */
    private FlashMusicStatus musicStatus;
    /**
     * The music currently previewed. It is built by showMusic and cleared by closeMusic.
     */
    private FlashMusicData playMusicData;
    /**
     * The last progress set through setMusicProgress, which also switches the status to CHANGE.
     */
    private int musicProgress;
    /**
     * Raised by playSound and lowered only through setPlaySound.
     */
    private boolean isPlaySound;

    public CreationFlashPresenter(@NonNull View view) {
        super(view);
    }

    /**
     * Loads the comic named by the "extra_comic_id" extra, then its motion JSON when there is one,
     * and builds the in-memory lists. On any error it shows a toast and asks the view to dismiss.
     * The first two steps run on io threads. bindLoadingAndLife moves delivery to the main thread
     * and shows a loading dialog meanwhile, so the success consumer runs on the main thread.
     */
    private void createFlashModel(Intent intent) {
        Observable.just(intent)
                .flatMap(new Function<Intent, ObservableSource<CreationModel>>() {
                    @Override
                    public ObservableSource<CreationModel> apply(Intent intent) {
                        return CreationModel.editComic(intent.getStringExtra("extra_comic_id"), false);
                    }
                })
                .flatMap(new Function<CreationModel, ObservableSource<FlashModel>>() {
                    @Override
                    public ObservableSource<FlashModel> apply(CreationModel model) {
                        // The fields are reset before new blocks are read, so a second load does
                        // not stack block descriptors on top of old ones.
                        CreationSnapshot.cleanSnapshot();
                        mCreationModel = model;
                        mFlashBlockDataList.clear();
                        // One descriptor per comic block, carrying id, image URL and integer size.
                        // Entities and sounds are null here.
                        for (BlockData block : model.getAllBlocks()) {
                            FlashBlockData flashBlockData = new FlashBlockData(block.getBlockID(),
                                    block.getFileUrl(), (int) block.getWidth(), (int) block.getHeight(), null, null);
                            mFlashBlockDataList.add(flashBlockData);
                        }
                        // A comic with a motion JSON URL is downloaded to a local file and parsed
                        // into a FlashModel. Without one, a fresh model is built from the comic's
                        // own fields, with the block descriptors and no items.
                        if (!TPUtil.isStrEmpty(model.getMotionJsonUrl())) {
                            String url = QiniuUtil.fixQiniuServerUrl(model.getMotionJsonUrl());
                            File destinationFile = FlashModel.newLocalFlashJsonFile(model.getMotionJsonUrl());
                            return RepositoryProvider.providerDownload()
                                    .download(url, destinationFile)
                                    .map(new Function<File, FlashModel>() {
                                        @Override
                                        public FlashModel apply(File file) throws Exception {
                                            // try-with-resources closes the reader whether or not
                                            // parsing throws. A parse error travels to the error
                                            // consumer.
                                            try (FileReader reader = new FileReader(file)) {
                                                return JsonUtils.fromJson(new JsonParser().parse(reader), FlashModel.class);
                                            }
                                        }
                                    });
                        }
                        return Observable.just(new FlashModel(
                                model.getEditorVersion(), model.getLastSupportEditorVersion(),
                                model.getDevice(), model.getAppVersion(), model.getComicAuthorID(),
                                model.getComicAuthor(), model.getComicID(), model.getMotionJsonUrl(), model.getComicTitle(),
                                model.getComicTitleImage(), model.getCreateTime(), model.getLastUpdateTime(), mFlashBlockDataList
                        ));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .compose(CreationFlashPresenter.this.<FlashModel>bindLoadingAndLife(false))
                .subscribe(new Consumer<FlashModel>() {
                    @Override
                    public void accept(FlashModel model) throws Exception {
                        // A file that needs a newer editor is refused. For example,
                        // last_support_editor_version 11 against EDITOR_VERSION 10 throws a
                        // ToastException, whose text the error consumer shows before dismissing
                        // the view.
                        if (model.last_support_editor_version > EDITOR_VERSION) {
                            throw new ToastException(AppUtils.getApplication().getString(com.evneren.gugu.R.string.dialog_update_editor));
                        }
                        // Each load picks a new remote JSON path from a random number. A later
                        // save uploads to that path rather than overwriting the old file.
                        model.comic_json_path = QiniuUtil.newQiniuComicJsonPath(QiniuUtil.newComicJsonFileName(SecureUtil.getRandomInt()));
                        model.editor_version = EDITOR_VERSION;
                        model.last_support_editor_version = LAST_SUPPORT_EDITOR_VERSION;
                        model.device = "android";
                        model.app_version = AppInfo.getVersionName();
                        // Background music counts only when its URL is non-empty. It is then kept
                        // in bgmData and also added to the music list without any x, y or z.
                        if (model.bgm != null && !TPUtil.isStrEmpty(model.bgm.music_url)) {
                            bgmData = model.bgm;
                            synchronized (mFlashMusicList) {
                                FlashMusicMetaData flashMusicMetaData = new FlashMusicMetaData();
                                flashMusicMetaData.setResID(bgmData.music_id);
                                flashMusicMetaData.setFileUrl(bgmData.music_url);
                                flashMusicMetaData.setName(bgmData.music_name);
                                flashMusicMetaData.setDuration(bgmData.music_duration);
                                mFlashMusicList.add(flashMusicMetaData);
                            }
                        }
                        // mModel is assigned only after the version check passes, so a refused
                        // file never becomes the saved model.
                        mModel = model;
                        // A repeated block_id keeps the last block with that id.
                        for (FlashBlockData block : model.blocks) {
                            mFlashBlockDataHashMap.put(block.block_id, block);
                        }
                        // The sound, music and actor passes below share one scheme. They walk the
                        // comic's blocks in order, with tempY holding the total height of the
                        // blocks already passed, and add it to each item's block-relative y. For
                        // example, with blocks of height 600 and 800, a sound at y 50 in the
                        // second block becomes 650.
                        synchronized (mFlashSoundList) {
                            int tempY = 0;
                            for (BlockData block : mCreationModel.getAllBlocks()) {
                                FlashBlockData flashBlockData = mFlashBlockDataHashMap.get(block.getBlockID());
                                if (flashBlockData != null && flashBlockData.sounds != null) {
                                    for (int i = 0, size = flashBlockData.sounds.size(); i < size; i++) {
                                        FlashSoundMetaData flashSoundMetaData = new FlashSoundMetaData();
                                        FlashSoundData flashSoundData = flashBlockData.sounds.get(i);
                                        flashSoundMetaData.setResID(flashSoundData.music_id);
                                        flashSoundMetaData.setFileUrl(flashSoundData.music_url);
                                        flashSoundMetaData.setName(flashSoundData.music_name);
                                        flashSoundMetaData.setDuration(flashSoundData.music_duration);
                                        // The saved data's origin is changed in place, so from
                                        // here on it holds the whole-comic y too.
                                        flashSoundData.origin.y += tempY;
                                        flashSoundMetaData.setY(flashSoundData.origin.y);
                                        flashSoundMetaData.setX(flashSoundData.origin.x);
                                        flashSoundMetaData.setZ(flashSoundData.origin.z);
                                        mFlashSoundList.add(flashSoundMetaData);
                                    }
                                }
                                // tempY grows even for blocks with no motion data, so later blocks
                                // still get the right offset.
                                tempY += block.getHeight();
                            }
                        }
                        // A second pass over the blocks for music clips, using the same offset
                        // scheme as sounds.
                        synchronized (mFlashMusicList) {
                            int tempY = 0;
                            for (BlockData block : mCreationModel.getAllBlocks()) {
                                FlashBlockData flashBlockData = mFlashBlockDataHashMap.get(block.getBlockID());
                                if (flashBlockData != null && flashBlockData.musics != null) {
                                    for (int i = 0, size = flashBlockData.musics.size(); i < size; i++) {
                                        FlashMusicMetaData flashMusicMetaData = new FlashMusicMetaData();
                                        FlashMusicData flashMusicData = flashBlockData.musics.get(i);
                                        flashMusicMetaData.setResID(flashMusicData.music_id);
                                        flashMusicMetaData.setFileUrl(flashMusicData.music_url);
                                        flashMusicMetaData.setName(flashMusicData.music_name);
                                        flashMusicMetaData.setDuration(flashMusicData.music_duration);
                                        flashMusicData.origin.y += tempY;
                                        flashMusicMetaData.setY(flashMusicData.origin.y);
                                        flashMusicMetaData.setX(flashMusicData.origin.x);
                                        flashMusicMetaData.setZ(flashMusicData.origin.z);
                                        mFlashMusicList.add(flashMusicMetaData);
                                    }
                                }
                                tempY += block.getHeight();
                            }
                        }
                        // The actor pass rebuilds a FlashMetaData from each saved entity, with its
                        // size, frames, resource ids, image, animation type and default animation
                        // offsets.
                        synchronized (mFlashMetaDataList) {
                            int tempY = 0;
                            for (BlockData block : mCreationModel.getAllBlocks()) {
                                FlashBlockData flashBlockData = mFlashBlockDataHashMap.get(block.getBlockID());
                                if (flashBlockData != null && flashBlockData.entities != null) {
                                    for (FlashEntity flashEntity : flashBlockData.entities) {
                                        FlashMetaData flashMetaData = new FlashMetaData();
                                        flashMetaData.setWidth(flashEntity.properties.width);
                                        flashMetaData.setHeight(flashEntity.properties.height);
                                        flashMetaData.setFrames(flashEntity.frames.total);
                                        flashMetaData.setResId(flashEntity.res_id);
                                        flashMetaData.setResAtomId(flashEntity.res_atom_id);
                                        flashMetaData.setFileName(flashEntity.file_name);
                                        flashMetaData.setFilePath(flashEntity.image_path);
                                        flashMetaData.setAnimationType(flashEntity.animation_procedure.type);
                                        // Every loaded actor gets layer 100, the same value
                                        // addFlashEntity uses.
                                        flashMetaData.setLayer(100);
                                        flashMetaData.setAnimationsId(flashEntity.animation_id);
                                        FlashAnimation flashAnimation = new FlashAnimation();
                                        flashAnimation.setDuration(flashEntity.animation_procedure.duration);
                                        flashAnimation.setDistance(flashEntity.animation_procedure.distance);
                                        flashAnimation.setOffsetX(flashEntity.animation.move_offset_x);
                                        flashAnimation.setOffsetY(flashEntity.animation.move_offset_y);
                                        flashAnimation.setOffsetAlpha(flashEntity.animation.alpha_offset);
                                        flashAnimation.setOffsetRotation(flashEntity.animation.rotation_offset);
                                        flashAnimation.setOffsetScaleX(flashEntity.animation.scale_offset_x);
                                        flashAnimation.setOffsetScaleY(flashEntity.animation.scale_offset_y);
                                        flashMetaData.setDefaultAnimation(flashAnimation);
                                        // The whole-comic y is applied to the entity itself and
                                        // then copied to the metadata.
                                        flashEntity.origin.y += tempY;

                                        // The trigger position is reset to 0 on every load.
                                        flashEntity.animation_procedure.trigger_position = 0.0f;
                                        flashMetaData.setY(flashEntity.origin.y);
                                        flashMetaData.setX(flashEntity.origin.x);
                                        flashMetaData.setZ(flashEntity.origin.z);
                                        flashMetaData.setOriginSX(flashEntity.properties.scale_x);
                                        flashMetaData.setOriginSY(flashEntity.properties.scale_y);
                                        flashMetaData.setUserSX(flashEntity.properties.user_scale_x);
                                        flashMetaData.setUserSY(flashEntity.properties.user_scale_y);
                                        // The effective scale is the base scale plus the user's
                                        // extra scale. For example, base 1.0 and user 0.25 give
                                        // 1.25.
                                        flashMetaData.setScaleX(flashMetaData.getOriginSX() + flashMetaData.getUserSX());
                                        flashMetaData.setScaleY(flashMetaData.getOriginSY() + flashMetaData.getUserSY());
                                        flashMetaData.setAlpha(flashEntity.properties.alpha);
                                        // A stored loop count of 0 is read as 99 loops. Any other
                                        // value is kept.
                                        flashMetaData.setLoopCount(flashEntity.animation_procedure.loop_count
                                                == 0 ? 99 : flashEntity.animation_procedure.loop_count);
                                        mFlashMetaDataList.add(flashMetaData);
                                    }
                                }
                                tempY += block.getHeight();
                            }
                            // Actors are ordered by Z before any stamp is set, so the first redraw
                            // sees them in layer order.
                            CreationUtil.sortMetaDataByZ(mFlashMetaDataList);
                            // All four stamps move together so that every list is drawn for the
                            // first time.
                            lastFlashChangedTime = System.currentTimeMillis();
                            lastBlockChangedTime = System.currentTimeMillis();
                            lastSoundChangedTime = System.currentTimeMillis();
                            lastMusicChangedTime = System.currentTimeMillis();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Both network and parse errors end here. The user gets the error text and
                        // the screen closes.
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        getView().dismiss();
                    }
                });
    }

    /**
     * Only the intent is used; savedInstanceState is ignored.
     */
    public void init(Intent intent, Bundle savedInstanceState) {
        createFlashModel(intent);
    }

    /**
     * Saves the edited comic. On an io thread it splits the flat lists back into per-block data,
     * writes JSON locally, uploads it and then registers the path with the server. On success it
     * logs an event, shows a toast and opens the web view. Errors show a toast only. mModel and
     * mCreationModel must both be set, so this needs a finished load.
     */
    public void syncComicToServer() {
        Observable.just(mModel).map(new Function<FlashModel, FlashModel>() {
            @Override
            public FlashModel apply(FlashModel model) {
                // With no actors, sounds, music or background music, blocks is set to null. The
                // file write and upload are then skipped, and the server is given an empty JSON
                // path.
                if ( getAllFlashs().size() <= 0 && getAllSounds().size() <= 0 && getAllMusics().size() <= 0 && getBgmData() == null) {
                    model.blocks = null;
                    return model;
                }
                // Sorting music by y first means each block's musics list comes out in ascending
                // y.
                sortMusicList();
                List<FlashBlockData> result = new ArrayList<>();
                List<BlockData> allBlockData = getAllBlockData();
                for (int i = 0; i < allBlockData.size(); i++) {
                    BlockData blockData = allBlockData.get(i);
                    // Blocks never saved before get a new FlashBlockData with empty entity and
                    // sound lists.
                    FlashBlockData flashBlockData = mFlashBlockDataHashMap.get(blockData.getBlockID());
                    if (flashBlockData == null) {
                        ArrayList<FlashEntity> flashEntities = new ArrayList<>();
                        ArrayList<FlashSoundData> flashSoundDatas = new ArrayList<>();
                        flashBlockData = new FlashBlockData(blockData.getBlockID(), blockData.getFileUrl(),
                                (int) blockData.getWidth(), (int) blockData.getHeight(), flashEntities, flashSoundDatas);
                    }
                    if (flashBlockData.entities == null) {
                        flashBlockData.entities = new ArrayList<>();
                    }
                    // Each list is cleared and refilled from the flat lists, so items deleted in
                    // the editor drop out of the saved data.
                    flashBlockData.entities.clear();
                    for (FlashMetaData flashMetaData : getAllFlashs()) {
                        FlashEntity flashEntity = flashMetaData.getFlashEntity();
                        // An item belongs to a block when its whole-comic y lies in the half-open
                        // range [blockY, blockY + height). It is then shifted back to
                        // block-relative y. For example, a block at y=800 with height 600 takes y
                        // from 800 up to but not including 1400, and an item at y=900 is stored as 100.
                        if (flashEntity.origin.y >= blockData.getY()
                                && flashEntity.origin.y < blockData.getHeight() + blockData.getY()) {
                            flashEntity.origin.y -= blockData.getY();
                            flashBlockData.entities.add(flashEntity);
                        }
                        // An item above the top of the comic, with negative y, stays with the
                        // block at y 0 and keeps its negative y. For example, an actor at -30 is
                        // stored as -30 in the first block.
                        if (flashEntity.origin.y < 0 && blockData.getY() == 0) {
                            flashBlockData.entities.add(flashEntity);
                        }
                    }
                    if (flashBlockData.sounds == null) {
                        flashBlockData.sounds = new ArrayList<>();
                    }
                    flashBlockData.sounds.clear();
                    for (FlashSoundMetaData flashSoundMetaData : getAllSounds()) {
                        // A new FlashSoundData is built from the metadata getters for each block.
                        // Shifting its y to block-relative leaves the metadata's own y unchanged.
                        FlashSoundData flashSoundData = new FlashSoundData(flashSoundMetaData.getResID(), flashSoundMetaData.getFileUrl(),
                                flashSoundMetaData.getName(), flashSoundMetaData.getDuration(), flashSoundMetaData.getX(),
                                flashSoundMetaData.getY(), flashSoundMetaData.getZ());
                        // Same half-open [blockY, blockY + height) test and shift as for actors.
                        if (flashSoundData.origin.y >= blockData.getY()
                                && flashSoundData.origin.y < blockData.getHeight() + blockData.getY()) {
                            flashSoundData.origin.y -= blockData.getY();
                            flashBlockData.sounds.add(flashSoundData);
                        }
                        if (flashSoundData.origin.y < 0 && blockData.getY() == 0) {
                            flashBlockData.sounds.add(flashSoundData);
                        }
                    }
                    if (flashBlockData.musics == null) {
                        flashBlockData.musics = new ArrayList<>();
                    }
                    flashBlockData.musics.clear();
                    // Music clips are split the same way as sounds, again into new objects.
                    for (FlashMusicMetaData flashMusicMetaData : getAllMusics()) {
                        FlashMusicData flashMusicData = new FlashMusicData(flashMusicMetaData.getResID(), flashMusicMetaData.getFileUrl(),
                                flashMusicMetaData.getName(), flashMusicMetaData.getDuration(), flashMusicMetaData.getX(),
                                flashMusicMetaData.getY(), flashMusicMetaData.getZ());
                        if (flashMusicData.origin.y >= blockData.getY()
                                && flashMusicData.origin.y < blockData.getHeight() + blockData.getY()) {
                            flashMusicData.origin.y -= blockData.getY();
                            flashBlockData.musics.add(flashMusicData);
                        }
                        if (flashMusicData.origin.y < 0 && blockData.getY() == 0) {
                            flashBlockData.musics.add(flashMusicData);
                        }
                    }
                    result.add(flashBlockData);
                }
                // bgm is replaced with a new, empty FlashMusicData. Music positioned on blocks
                // travels in each block's musics list.
                model.bgm = new FlashMusicData();
                model.blocks = result;
                // The motion model and the comic model both get the current time as their last
                // update.
                model.last_update_time = TimeUtil.getCurrentHumanTimeStr();
                mCreationModel.setLastUpdateTime(TimeUtil.getCurrentHumanTimeStr());
                return model;
            }
        }).doOnNext(new Consumer<FlashModel>() {
            @Override
            public void accept(FlashModel model) throws Exception {
                if (model.blocks != null) {
                    // The local JSON is written only when there is block data to upload.
                    FileUtil.writeStrToFile(JsonUtils.toJson(model), model.getLocalComicJsonFile());
                }
            }
        }).flatMap(new Function<FlashModel, ObservableSource<FlashModel>>() {
            @Override
            public ObservableSource<FlashModel> apply(FlashModel model) {
                // Nothing was written, so the empty path is passed straight on to the save
                // request.
                if(model.blocks == null){
                    model.comic_json_path = "";
                    return Observable.just(model);
                }else {
                    // uploadProgress sends progress updates. Only the update with percent exactly
                    // 1.0 passes the filter, so the following steps run once, after the upload
                    // finishes.
                    return FileUploadManager.uploadProgress(model.comic_json_path, model.getLocalComicJsonFile())
                            .filter(new Predicate<UploadInfo>() {
                                @Override
                                public boolean test(UploadInfo uploadInfo) {
                                    return uploadInfo.percent == 1.0d;
                                }
                            })
                            .map(new Function<UploadInfo, FlashModel>() {
                                @Override
                                public FlashModel apply(UploadInfo uploadInfo) {
                                    // The uploaded model becomes the presenter's current model.
                                    mModel = model;
                                    return model;
                                }
                            });
                }
            }
        }).flatMap(new Function<FlashModel, ObservableSource<Object>>() {
            @Override
            public ObservableSource<Object> apply(FlashModel model) {
                // The server is told the comic id and the uploaded path. Each success also writes
                // a local publish-history record with the comic's title, title image, path and
                // current time.
                return RepositoryProvider.providerFlashRepository()
                        .saveComicMotion(model.comic_id, model.comic_json_path, "")
                        .doOnNext(o -> PublishHistoryDao.saveMotionComicPublish(model.comic_id, model.comic_title, model.comic_title_image, model.comic_json_path, System.currentTimeMillis()));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(CreationFlashPresenter.this.<Object>bindLoadingAndLife(false))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // Saving is followed by opening the comic's web view.
                        AnalyticsUtil.trackEvent("xqb27");
                        ToastUtils.show("保存成功");
                        gotoWebView();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Fetches the comic's info by mModel.comic_id and hands it to the view on the main thread. A
     * failure shows a toast.
     */
    public void gotoWebView() {
        RepositoryProvider.getComicRepository()
                .getComicInfo(mModel.comic_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Comics>() {
                    @Override
                    public void accept(Comics comic) {
                        getView().gotoWebView(comic);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    /**
     * Returns a copy of the actor list, taken under its lock, so callers can loop over it without
     * holding the lock. The actor objects themselves are shared.
     */
    public List<FlashMetaData> getAllFlashs() {
        synchronized (mFlashMetaDataList) {
            List<FlashMetaData> result = new ArrayList<>();
            result.addAll(mFlashMetaDataList);
            return result;
        }
    }

    /**
     * Copy of the sound list, taken under its lock.
     */
    public List<FlashSoundMetaData> getAllSounds() {
        synchronized (mFlashSoundList) {
            List<FlashSoundMetaData> result = new ArrayList<>();
            result.addAll(mFlashSoundList);
            return result;
        }
    }

    /**
     * Copy of the music list, taken under its lock.
     */
    public List<FlashMusicMetaData> getAllMusics() {
        synchronized (mFlashMusicList) {
            List<FlashMusicMetaData> result = new ArrayList<>();
            result.addAll(mFlashMusicList);
            return result;
        }
    }

    /**
     * Returns the comic's live block list, or null before load.
     */
    public List<BlockData> getAllBlockData() {
        if (mCreationModel != null) {
            return mCreationModel.getAllBlocks();
        }
        return null;
    }

    /**
     * Copy of the block descriptors built on load.
     */
    public List<FlashBlockData> getAllFlashBlockData() {
        synchronized (mFlashBlockDataList) {
            List<FlashBlockData> result = new ArrayList<>();
            result.addAll(mFlashBlockDataList);
            return result;
        }
    }

    public FlashMusicData getBgmData() {
        return bgmData;
    }

    /**
     * Clears the selection and returns the view to the main menu. The stamp of the deselected
     * item's type is moved first, so the next redraw can draw it without selection.
     */
    public void cancelSelectEntity() {
        if (currentSelectedMetaData instanceof FlashMetaData) {
            lastFlashChangedTime = System.currentTimeMillis();
        } else if (currentSelectedMetaData instanceof FlashSoundMetaData) {
            lastSoundChangedTime = System.currentTimeMillis();
        } else if (currentSelectedMetaData instanceof FlashMusicMetaData) {
            lastMusicChangedTime = System.currentTimeMillis();
        }
        currentSelectedMetaData = null;
        getView().showSelectedEntityTitleBar(false);
        getView().showMainMenu();
    }


    /**
     * Returns the current selection. It is null when nothing is selected.
     */
    public MetaData getCurrentSelectedMetaData() {
        return currentSelectedMetaData;
    }

    /**
     * Selection is applied on the main thread. Any metadata type is stored, but only an actor
     * opens the title bar and set menu. Any open child menu of the main menu is closed.
     */
    public void selectEntity(final MetaData metaData) {
        Observable.just(metaData).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MetaData>() {
                    @Override
                    public void accept(MetaData metaData) {
                        currentSelectedMetaData = metaData;
                        if (metaData instanceof FlashMetaData) {
                            getView().showSelectedEntityTitleBar(true);
                            getView().showSetMenu((FlashMetaData) currentSelectedMetaData);
                        }
                        if (getView().getFlashMainMenuView() != null) {
                            getView().getFlashMainMenuView().closeChildrenMenu();
                        }
                    }
                });
    }

    /**
     * Swaps the selected actor's image for another atom: frame count, size, image path and file
     * name. It moves the actor stamp and does nothing when the selection is not an actor.
     */
    public void changeEntityAtom(ResourceFlashAtomInfo atomInfo) {
        if (currentSelectedMetaData != null && currentSelectedMetaData instanceof FlashMetaData) {
            FlashMetaData flashMetaData = (FlashMetaData) currentSelectedMetaData;
            flashMetaData.setFrames(atomInfo.frames.total);
            flashMetaData.setWidth(atomInfo.width);
            flashMetaData.setHeight(atomInfo.height);
            flashMetaData.setFilePath(atomInfo.image);
            flashMetaData.setFileName(atomInfo.file_name);
            lastFlashChangedTime = System.currentTimeMillis();
        }
    }

    /**
     * Sets the selected actor's loop count and asks it to lay out again. No stamp changes.
     */
    public void changeEntityLoop(int loopCount) {
        if (currentSelectedMetaData != null && currentSelectedMetaData instanceof FlashMetaData) {
            FlashMetaData flashMetaData = (FlashMetaData) currentSelectedMetaData;
            flashMetaData.setLoopCount(loopCount);
            flashMetaData.requestChildrenLayout();
        }
    }

    /**
     * Sets the selected actor's display percent and asks it to lay out again.
     */
    public void changeEntityTime(float percent) {
        if (currentSelectedMetaData != null && currentSelectedMetaData instanceof FlashMetaData) {
            FlashMetaData flashMetaData = (FlashMetaData) currentSelectedMetaData;
            flashMetaData.setDisplayPercent(percent);
            flashMetaData.requestChildrenLayout();
        }
    }


    /**
     * Rebuilds the selected actor's animations from a resource. The group matching groupId takes
     * selectAnimation, and every other group keeps the animation whose id is already in the
     * actor's animation ids. groupId must not be null, since equals is called on it. Nothing
     * happens when the selection is not an actor or atomInfo is null.
     */
    public void changeEntityAnimation(ResourceFlashInfo atomInfo, AnimationInfo selectAnimation, String groupId) {
        if (currentSelectedMetaData != null && currentSelectedMetaData instanceof FlashMetaData) {
            FlashMetaData flashMetaData = (FlashMetaData) currentSelectedMetaData;
            if (atomInfo != null) {
                if (atomInfo.default_animation != null) {
                    if (atomInfo.default_animation.animations != null && atomInfo.default_animation.animations.size() > 0) {
                        // Only the first default animation is used. Its to_properties become the
                        // actor's default offsets.
                        AnimationInfo animationInfo = atomInfo.default_animation.animations.get(0);

                        //通过默认动画获取实体性状
                        AnimationInfo.Properties properties = animationInfo.to_properties;
                        FlashAnimation actorInfo = new FlashAnimation();
                        actorInfo.setDistance(animationInfo.distance);
                        actorInfo.setOffsetX(properties.move_x);
                        actorInfo.setOffsetY(properties.move_y);
                        actorInfo.setOffsetAlpha(properties.alpha);
                        actorInfo.setOffsetRotation(properties.rotation);
                        actorInfo.setOffsetScaleX(properties.scale_x);
                        actorInfo.setOffsetScaleY(properties.scale_y);
                        flashMetaData.setDefaultAnimation(actorInfo);

                        //把实体性状设置给实体
                        AnimationInfo.Properties properties1 = animationInfo.from_properties;
                        // The default animation's from offsets move the actor by adding x and y.
                        // Rotation, scale and alpha are set outright instead.
                        flashMetaData.setX(flashMetaData.getX() + properties1.move_x);
                        flashMetaData.setY(flashMetaData.getY() + properties1.move_y);
                        flashMetaData.setRotation(properties1.rotation);
                        // Scale and alpha are stored as offsets from 1, so 1 is added. For
                        // example, scale_x -0.5 gives a scale of 0.5.
                        flashMetaData.setScaleX((properties1.scale_x + 1f));
                        flashMetaData.setScaleY((properties1.scale_y + 1f));
                        flashMetaData.setAlpha((properties1.alpha + 1f));

                    }
                }
                // Offsets are gathered in group order. Each chosen animation adds its from offsets
                // to the actor's current values, so they add up across groups.
                List<FlashAnimation> selectAnimations = new ArrayList<>();
                for (AnimationGroupsInfo animationGroupsInfo : atomInfo.animation_groups) {
                    if (groupId.equals(animationGroupsInfo.group_id)) {
                        FlashAnimation actorInfo = new FlashAnimation();
                        actorInfo.setId(selectAnimation.animation_id);
                        actorInfo.setGroupId(groupId);
                        actorInfo.setDistance(selectAnimation.distance);
                        actorInfo.setOffsetX(selectAnimation.to_properties.move_x);
                        actorInfo.setOffsetY(selectAnimation.to_properties.move_y);
                        actorInfo.setOffsetAlpha(selectAnimation.to_properties.alpha);
                        actorInfo.setOffsetRotation(selectAnimation.to_properties.rotation);
                        actorInfo.setOffsetScaleX(selectAnimation.to_properties.scale_x);
                        actorInfo.setOffsetScaleY(selectAnimation.to_properties.scale_y);
                        selectAnimations.add(actorInfo);
                        // Unlike the default animation, every property here is added to the
                        // current value. For example, a rotation of 10 on an actor at 15 gives 25.
                        flashMetaData.setX(selectAnimation.from_properties.move_x + flashMetaData.getX());
                        flashMetaData.setY(selectAnimation.from_properties.move_y + flashMetaData.getY());
                        flashMetaData.setRotation(selectAnimation.from_properties.rotation + flashMetaData.getRotation());
                        flashMetaData.setScaleX(selectAnimation.from_properties.scale_x + flashMetaData.getScaleX());
                        flashMetaData.setScaleY(selectAnimation.from_properties.scale_y + flashMetaData.getScaleY());
                        flashMetaData.setAlpha(selectAnimation.from_properties.alpha + flashMetaData.getAlpha());
                    } else {
                        for (AnimationInfo animationInfo : animationGroupsInfo.animations) {
                            // Only the first matching id in each group is taken, because of the
                            // break.
                            for (String animationId : flashMetaData.getAnimationsId()) {
                                if (animationId.equals(animationInfo.animation_id)) {
                                    FlashAnimation actorInfo = new FlashAnimation();
                                    actorInfo.setId(animationInfo.animation_id);
                                    actorInfo.setGroupId(animationGroupsInfo.group_id);
                                    actorInfo.setDistance(animationInfo.distance);
                                    actorInfo.setOffsetX(animationInfo.to_properties.move_x);
                                    actorInfo.setOffsetY(animationInfo.to_properties.move_y);
                                    actorInfo.setOffsetAlpha(animationInfo.to_properties.alpha);
                                    actorInfo.setOffsetRotation(animationInfo.to_properties.rotation);
                                    actorInfo.setOffsetScaleX(animationInfo.to_properties.scale_x);
                                    actorInfo.setOffsetScaleY(animationInfo.to_properties.scale_y);
                                    flashMetaData.setX(animationInfo.from_properties.move_x + flashMetaData.getX());
                                    flashMetaData.setY(animationInfo.from_properties.move_y + flashMetaData.getY());
                                    flashMetaData.setRotation(animationInfo.from_properties.rotation + flashMetaData.getRotation());
                                    flashMetaData.setScaleX(animationInfo.from_properties.scale_x + flashMetaData.getScaleX());
                                    flashMetaData.setScaleY(animationInfo.from_properties.scale_y + flashMetaData.getScaleY());
                                    flashMetaData.setAlpha(animationInfo.from_properties.alpha + flashMetaData.getAlpha());
                                    selectAnimations.add(actorInfo);
                                    break;
                                }
                            }
                        }
                    }
                }
                // The new list replaces the actor's previous selection before it lays out again.
                flashMetaData.setSelectAnimation(selectAnimations);
                flashMetaData.requestChildrenLayout();
            }
        }
    }

    /**
     * Stamp for block changes. It is only set during load.
     */
    public long getLastBlockChangedTime() {
        return lastBlockChangedTime;
    }

    public long getLastFlashChangedTime() {
        return lastFlashChangedTime;
    }


    /**
     * Screen operations the presenter drives. It also provides the loading dialog methods used by
     * bindLoadingAndLife.
     */
    public interface View extends MvpView, IDialogManager {

        /**
         * May return null, and selectEntity checks for that.
         */
        FlashMainMenuView getFlashMainMenuView();

        void gotoWebView(Comics comic);

        void showSetMenu(FlashMetaData flashMetaData);

        void showSelectedEntityTitleBar(boolean isShow);

        FlashMenuSetView getFlashMenuSetView();

        /**
         * Gates showing and hiding the set menu in the child menu methods.
         */
        boolean isFlashSetMenuEnable();

        void showMainMenu();

        void dismiss();

        void upDataMusicMenu(boolean isShow);

        /**
         * checkViewEnable uses this to skip dialog and menu calls once the screen is no longer
         * shown.
         */
        boolean isShow();

        void showMusic(ResourceFlashMusicInfo data);

        void closeMusic();

        void playMusic();

        void pauseMusic();

        void changeMusicP(int p);
    }

    /**
     * Stamp for sound list changes.
     */
    public long getLastSoundChangedTime() {
        return lastSoundChangedTime;
    }

    /**
     * Stamp for music list changes.
     */
    public long getLastMusicChangedTime() {
        return lastMusicChangedTime;
    }

    /**
     * Turns a sound resource into a clip with id, URL, title and length, then appends it on the
     * main thread. Its Z is the list size before the add, so a list of 3 gives the new clip Z 3.
     * No position is set here.
     */
    public void addSound(ResourceFlashMusicInfo soundData) {
        Observable.just(soundData).observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindToLifecycle()).map(new Function<ResourceFlashMusicInfo, FlashSoundMetaData>() {
            @Override
            public FlashSoundMetaData apply(ResourceFlashMusicInfo resourceSoundInfo) {
                FlashSoundMetaData sound = new FlashSoundMetaData();
                sound.setResID(resourceSoundInfo.music_id);
                sound.setFileUrl(resourceSoundInfo.url);
                sound.setName(resourceSoundInfo.title);
                sound.setDuration(resourceSoundInfo.length);

                return sound;
            }
        }).subscribe(new Consumer<FlashSoundMetaData>() {
            @Override
            public void accept(FlashSoundMetaData sound) {
                synchronized (mFlashSoundList) {
                    // Z equals the index the clip takes in the list.
                    sound.setZ(mFlashSoundList.size());
                    mFlashSoundList.add(sound);
                    isAdd = true;
                    lastSoundChangedTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Records the sound to play and raises isPlaySound on the main thread. A poller reads both
     * through the getters.
     */
    public void playSound(ResourceFlashMusicInfo soundData) {
        Observable.just(soundData).observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResourceFlashMusicInfo>bindToLifecycle()).subscribe(new Consumer<ResourceFlashMusicInfo>() {
            @Override
            public void accept(ResourceFlashMusicInfo resourceSoundInfo) {
                isPlaySound = true;
                CreationFlashPresenter.this.soundData = resourceSoundInfo;
            }
        });
    }

    /**
     * Previews a music resource. It sets status PLAY, shows it in the view right away, and stores
     * a FlashMusicData copy as playMusicData.
     */
    public void showMusic(ResourceFlashMusicInfo data) {
        setMusicStatus(FlashMusicStatus.PLAY);
        getView().showMusic(data);
        Observable.just(data).compose(CreationFlashPresenter.this.<ResourceFlashMusicInfo>bindToLifecycle())
                .map(new Function<ResourceFlashMusicInfo, FlashMusicData>() {
                    @Override
                    public FlashMusicData apply(ResourceFlashMusicInfo result) {
                        FlashMusicData flashMusicData = new FlashMusicData();
                        flashMusicData.music_id = result.music_id;
                        flashMusicData.music_name = result.title;
                        flashMusicData.music_duration = result.length;
                        flashMusicData.music_url = result.url;
                        return flashMusicData;
                    }
                })
                .subscribe(new Consumer<FlashMusicData>() {
                    @Override
                    public void accept(FlashMusicData data) {
                        playMusicData = data;
                    }
                });
    }

    public FlashMusicStatus getMusicStatus() {
        return musicStatus;
    }

    /**
     * Previews an already placed music clip. The clip is turned into a resource for the view and
     * then into playMusicData.
     */
    public void showMusic(final FlashMusicMetaData metaData) {
        setMusicStatus(FlashMusicStatus.PLAY);
        // just runs synchronously on the main thread, so both map steps and the view call below
        // run there.
        Observable.just(metaData).subscribeOn(AndroidSchedulers.mainThread())
                .compose(CreationFlashPresenter.this.<FlashMusicMetaData>bindToLifecycle())
                .map(new Function<FlashMusicMetaData, ResourceFlashMusicInfo>() {
                    @Override
                    public ResourceFlashMusicInfo apply(FlashMusicMetaData result) {
                        ResourceFlashMusicInfo flashMusicData = new ResourceFlashMusicInfo();
                        flashMusicData.length = result.getDuration();
                        flashMusicData.music_id = result.getResID();
                        flashMusicData.title = result.getName();
                        flashMusicData.url = result.getFileUrl();
                        getView().showMusic(flashMusicData);
                        return flashMusicData;
                    }
                })
                .map(new Function<ResourceFlashMusicInfo, FlashMusicData>() {
                    @Override
                    public FlashMusicData apply(ResourceFlashMusicInfo resourceFlashMusicInfo) throws Exception {
                        FlashMusicData flashMusicData = new FlashMusicData();
                        flashMusicData.music_id = resourceFlashMusicInfo.music_id;
                        flashMusicData.music_name = resourceFlashMusicInfo.title;
                        flashMusicData.music_duration = resourceFlashMusicInfo.length;
                        flashMusicData.music_url = resourceFlashMusicInfo.url;
                        return flashMusicData;
                    }
                })
                .subscribe(new Consumer<FlashMusicData>() {
                    @Override
                    public void accept(FlashMusicData data) {
                        playMusicData = data;
                    }
                });
    }

    /**
     * Same as addSound but for music, and with no scheduler. The clip is appended on the calling
     * thread with Z equal to the list size before the add.
     */
    public void addMusic(ResourceFlashMusicInfo musicInfo) {
        Observable.just(musicInfo).compose(this.<ResourceFlashMusicInfo>bindToLifecycle())
                .map(new Function<ResourceFlashMusicInfo, FlashMusicMetaData>() {
                    @Override
                    public FlashMusicMetaData apply(ResourceFlashMusicInfo musicInfo) {
                        FlashMusicMetaData music = new FlashMusicMetaData();
                        music.setResID(musicInfo.music_id);
                        music.setFileUrl(musicInfo.url);
                        music.setName(musicInfo.title);
                        music.setDuration(musicInfo.length);

                        return music;
                    }
                }).subscribe(new Consumer<FlashMusicMetaData>() {
            @Override
            public void accept(FlashMusicMetaData music) {
                synchronized (mFlashMusicList) {
                    music.setZ(mFlashMusicList.size());
                    mFlashMusicList.add(music);
                    isAdd = true;
                    lastMusicChangedTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Clears only the background music reference. An empty-comic save then ignores it.
     */
    public void removeMusic() {
        bgmData = null;
    }

    public void playMusic() {
        getView().playMusic();
    }

    public void changeMusicP(int p) {
        getView().changeMusicP(p);
    }

    /**
     * Drops the preview data before telling the view to close the player.
     */
    public void closeMusic() {
        playMusicData = null;
        getView().closeMusic();
    }

    /**
     * Changes only the status and does not call the view, unlike pauseActorMusic.
     */
    public void pauseMusic() {
        setMusicStatus(FlashMusicStatus.PAUSE);
    }

    public void pauseActorMusic() {
        setMusicStatus(FlashMusicStatus.PAUSE);
        getView().pauseMusic();
    }

    /**
     * Fetches a resource's full info on an io thread. It then builds an actor from its first atom
     * and default animations, and appends it on top of the actor list on the main thread.
     */
    public void addFlashEntity(ResourceInfo resInfo) {
        RepositoryProvider.providerFlashRepository()
                .getResInfo(resInfo.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResourceFlashInfo>bindToLifecycle())
                .map(new Function<ResourceFlashInfo, FlashMetaData>() {
                    @Override
                    public FlashMetaData apply(ResourceFlashInfo resourceFlashInfo) {
                        // A resource with no atoms still yields a blank actor, which is added like
                        // any other.
                        FlashMetaData actor = new FlashMetaData();
                        if (resourceFlashInfo != null && resourceFlashInfo.res_atom_list != null && resourceFlashInfo.res_atom_list.size() > 0) {
                            ResourceFlashAtomInfo atomInfo = resourceFlashInfo.res_atom_list.get(0);
                            AnimationGroupsInfo defaultAnimationInfos = resourceFlashInfo.default_animation;
                            FlashAnimation flashAnimation = new FlashAnimation();
                            // The default animation duration is the first atom's frame duration.
                            flashAnimation.setDuration(atomInfo.frames.duration);
                            actor.setDefaultAnimation(flashAnimation);
                            if (defaultAnimationInfos != null && defaultAnimationInfos.animations != null && defaultAnimationInfos.animations.size() > 0) {
                                AnimationInfo animationInfo = defaultAnimationInfos.animations.get(0);
                                if (animationInfo != null) {
                                    AnimationInfo.Properties properties = animationInfo.to_properties;

                                    //通过默认动画获取实体性状
                                    flashAnimation.setDistance(animationInfo.distance);
                                    flashAnimation.setOffsetX(properties.move_x);
                                    flashAnimation.setOffsetY(properties.move_y);
                                    flashAnimation.setOffsetAlpha(properties.alpha);
                                    flashAnimation.setOffsetRotation(properties.rotation);
                                    flashAnimation.setOffsetScaleX(properties.scale_x);
                                    flashAnimation.setOffsetScaleY(properties.scale_y);

                                    //把实体性状设置给实体
                                    AnimationInfo.Properties properties1 = animationInfo.from_properties;
                                    // Position and rotation come straight from the default
                                    // animation's from offsets.
                                    actor.setX(properties1.move_x);
                                    actor.setY(properties1.move_y);
                                    actor.setRotation(properties1.rotation);
                                    // Base scale and current scale both start at from-scale plus
                                    // 1, and alpha at from-alpha plus 1.
                                    actor.setScaleX(properties1.scale_x + 1f);
                                    actor.setScaleY(properties1.scale_y + 1f);
                                    actor.setOriginSX(properties1.scale_x + 1f);
                                    actor.setOriginSY(properties1.scale_y + 1f);
                                    actor.setAlpha(properties1.alpha + 1f);
                                }
                            }
                            List<String> defaultAnimation = new ArrayList<>();
                            if (resourceFlashInfo.animation_groups != null) {
                                List<FlashAnimation> selectAnimations = new ArrayList<>();
                                for (int i = 0; i < resourceFlashInfo.animation_groups.size(); i++) {
                                    AnimationGroupsInfo animationGroupsInfo = resourceFlashInfo.animation_groups.get(i);
                                    for (int j = 0; j < animationGroupsInfo.animations.size(); j++) {
                                        AnimationInfo animationInfo = animationGroupsInfo.animations.get(j);
                                        // In each group, the animation whose id equals the group's
                                        // default id is chosen. Its from offsets are added to
                                        // position, rotation, base and current scale, and alpha.
                                        if (animationInfo.animation_id.equals(animationGroupsInfo.default_animation_id)) {
                                            defaultAnimation.add(animationInfo.animation_id);
                                            FlashAnimation animation = new FlashAnimation();
                                            animation.setId(animationInfo.animation_id);
                                            animation.setGroupId(animationGroupsInfo.group_id);
                                            animation.setDistance(animationInfo.distance);
                                            animation.setOffsetX(animationInfo.to_properties.move_x);
                                            animation.setOffsetY(animationInfo.to_properties.move_y);
                                            animation.setOffsetAlpha(animationInfo.to_properties.alpha);
                                            animation.setOffsetRotation(animationInfo.to_properties.rotation);
                                            animation.setOffsetScaleX(animationInfo.to_properties.scale_x);
                                            animation.setOffsetScaleY(animationInfo.to_properties.scale_y);
                                            actor.setX(animationInfo.from_properties.move_x + actor.getX());
                                            actor.setY(animationInfo.from_properties.move_y + actor.getY());
                                            actor.setRotation(animationInfo.from_properties.rotation + actor.getRotation());
                                            actor.setOriginSX(animationInfo.from_properties.scale_x + actor.getOriginSX());
                                            actor.setOriginSY(animationInfo.from_properties.scale_y + actor.getOriginSY());
                                            actor.setScaleX(animationInfo.from_properties.scale_x + actor.getScaleX());
                                            actor.setScaleY(animationInfo.from_properties.scale_y + actor.getScaleY());
                                            actor.setAlpha(animationInfo.from_properties.alpha + actor.getAlpha());
                                            selectAnimations.add(animation);
                                            // Only one default animation is taken per group.
                                            break;
                                        }
                                    }
                                }
                                actor.setAnimationsId(defaultAnimation);
                                actor.setSelectAnimation(selectAnimations);
                            }

                            actor.setWidth(atomInfo.width);
                            actor.setHeight(atomInfo.height);
                            actor.setFrames(atomInfo.frames.total);
                            actor.setResId(resourceFlashInfo.res_id);
                            actor.setResAtomId(atomInfo.res_atom_id);
                            actor.setFileName(atomInfo.file_name);
                            actor.setFilePath(atomInfo.image);
                            actor.setAnimationType(resourceFlashInfo.animation_type);
                            actor.setLayer(100);
                            // The actor is centered on a 640-wide comic. For example, an atom 200
                            // wide gets x 220.
                            actor.setX((640 - atomInfo.width) / 2);

                            // New actors play once, unlike loaded ones, where a stored 0 means 99.
                            actor.setLoopCount(1);
                        }
                        return actor;
                    }
                })
                .subscribe(new Consumer<FlashMetaData>() {
                    @Override
                    public void accept(FlashMetaData actor) {
                        synchronized (mFlashMetaDataList) {
                            // Z equals the list size before the add, which puts the new actor on
                            // top.
                            actor.setZ(mFlashMetaDataList.size());
                            mFlashMetaDataList.add(actor);
                            lastFlashChangedTime = System.currentTimeMillis();
                            isAdd = true;
                        }
                    }
                });
    }

    /**
     * Bubble sort by y, ascending. Clips with equal y keep their order. For example, y values 300,
     * 100, 200 become 100, 200, 300.
     */
    public void sortMusicList() {
        synchronized (mFlashMusicList) {
            int musicSize = mFlashMusicList.size();
            for (int i = 0; i < musicSize - 1; i++) {
                for (int j = 0; j < musicSize - 1 - i; j++) {
                    if (mFlashMusicList.get(j).getY() > mFlashMusicList.get(j + 1).getY()) {
                        FlashMusicMetaData musicData = mFlashMusicList.get(j);
                        mFlashMusicList.set(j, mFlashMusicList.get(j + 1));
                        mFlashMusicList.set(j + 1, musicData);
                    }
                }
            }
        }
    }

    /**
     * Moves the selected actor one layer up. It removes the actor, inserts it at its old Z plus 1,
     * and renumbers every Z to its index. This relies on Z matching the index beforehand.
     */
    public void pullSelectedEntityUpInCurrentBlock() {
        if (currentSelectedMetaData != null && currentSelectedMetaData instanceof FlashMetaData) {
            synchronized (mFlashMetaDataList) {
                FlashMetaData selectedActorMetaData = (FlashMetaData) currentSelectedMetaData;
                if (selectedActorMetaData != null && mFlashMetaDataList.remove(selectedActorMetaData)) {
                    int pulledLayer = selectedActorMetaData.getZ() + 1;
                    // Already on top: with 3 actors and Z 2, the target 3 is past the 2 left after
                    // removal, so the actor is appended and stays on top.
                    if (pulledLayer > mFlashMetaDataList.size()) {
                        mFlashMetaDataList.add(selectedActorMetaData);
                    } else {
                        mFlashMetaDataList.add(pulledLayer, selectedActorMetaData);
                    }
                    // layer resort
                    for (int i = 0; i < mFlashMetaDataList.size(); i++) {
                        // Renumbering keeps each Z equal to the drawing order after the move.
                        mFlashMetaDataList.get(i).setZ(i);
                    }
                    lastFlashChangedTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Moves the selected actor one layer down by the same remove, insert and renumber steps.
     */
    public void pushSelectedEntityDownInCurrentBlock() {
        if (currentSelectedMetaData != null && currentSelectedMetaData instanceof FlashMetaData) {
            synchronized (mFlashMetaDataList) {
                FlashMetaData selectedActorMetaData = (FlashMetaData) currentSelectedMetaData;
                if (selectedActorMetaData != null && mFlashMetaDataList.remove(selectedActorMetaData)) {
                    int pulledLayer = selectedActorMetaData.getZ() - 1;
                    // The bottom actor has Z 0, so the target is -1. It is put back at index 0 and
                    // stays at the bottom.
                    if (pulledLayer < 0) {
                        mFlashMetaDataList.add(0, selectedActorMetaData);
                    } else if (pulledLayer > mFlashMetaDataList.size()) {
                        mFlashMetaDataList.add(selectedActorMetaData);
                    } else {
                        mFlashMetaDataList.add(pulledLayer, selectedActorMetaData);
                    }

                    // layer resort
                    for (int i = 0; i < mFlashMetaDataList.size(); i++) {
                        mFlashMetaDataList.get(i).setZ(i);
                    }
                    lastFlashChangedTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Deletes the selected item from the list that matches its type, renumbers the remaining Z
     * values and clears the selection. If the item is not in its list, nothing happens and the
     * selection stays.
     */
    public void delSelectedEntityInCurrentBlock() {
        if (currentSelectedMetaData != null) {
            if (currentSelectedMetaData instanceof FlashMetaData) {
                synchronized (mFlashMetaDataList) {
                    FlashMetaData selectedActorMetaData = (FlashMetaData) currentSelectedMetaData;
                    if (selectedActorMetaData != null && mFlashMetaDataList.remove(selectedActorMetaData)) {
                        for (int i = 0; i < mFlashMetaDataList.size(); i++) {
                            mFlashMetaDataList.get(i).setZ(i);
                        }
                        cancelSelectEntity();
                    }
                }
            } else if (currentSelectedMetaData instanceof FlashSoundMetaData) {//sound
                synchronized (mFlashSoundList) {
                    FlashSoundMetaData selectedActorMetaData = (FlashSoundMetaData) currentSelectedMetaData;
                    if (selectedActorMetaData != null && mFlashSoundList.remove(selectedActorMetaData)) {
                        for (int i = 0; i < mFlashSoundList.size(); i++) {
                            mFlashSoundList.get(i).setZ(i);
                        }
                        cancelSelectEntity();
                    }
                }
            } else if (currentSelectedMetaData instanceof FlashMusicMetaData) {//music
                synchronized (mFlashMusicList) {
                    FlashMusicMetaData selectedActorMetaData = (FlashMusicMetaData) currentSelectedMetaData;
                    if (selectedActorMetaData != null && mFlashMusicList.remove(selectedActorMetaData)) {
                        for (int i = 0; i < mFlashMusicList.size(); i++) {
                            mFlashMusicList.get(i).setZ(i);
                        }
                        // The music menu state follows whether any music remains.
                        getView().upDataMusicMenu(mFlashMusicList.size() > 0);
                        cancelSelectEntity();
                    }
                }
            }
        }
    }


    /**
     * Loading dialog with no text and the flag set to true.
     */
    public <T> ObservableTransformer<T, T> bindLoadingAndLife() {
        return bindLoadingAndLife(true);
    }

    /**
     * Loading dialog with no text. The boolean is passed on as isLoadingCancelOnTimeout.
     */
    public <T> ObservableTransformer<T, T> bindLoadingAndLife(boolean timer) {
        return bindLoadingAndLife(null, timer);
    }

    /**
     * Moves delivery to the main thread, ties the stream to the view's lifecycle, shows the
     * loading dialog on subscribe and hides it when the stream ends for any reason. Because of
     * this, consumers of every stream built with it run on the main thread.
     */
    public <T> ObservableTransformer<T, T> bindLoadingAndLife(final String firstLoadingText, final boolean isLoadingCancelOnTimeout) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                return upstream.observeOn(AndroidSchedulers.mainThread())
                        .compose(CreationFlashPresenter.this.<T>bindToLifecycle())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(final Disposable disposable) {
                                // The dialog is shown only when the subscription is still live and
                                // the view exists and is shown.
                                if (!disposable.isDisposed() && checkViewEnable(getView())) {
                                    getView().showLoadingDialog(firstLoadingText, false, isLoadingCancelOnTimeout);
                                }
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() {
                                // Hiding also checks the view, since the stream can end after the
                                // screen has gone.
                                if (checkViewEnable(getView())) {
                                    getView().dismissLoadingDialog();
                                }
                            }
                        });
            }
        };
    }

    /**
     * Accepting the save prompt starts a save.
     */
    public void acceptConfirmCommend(ConfirmCommand command) {
        if (command instanceof SaveComicConfirmCommand) {
            syncComicToServer();
        }
    }

    /**
     * Declining the save prompt closes the screen without saving.
     */
    public void rejectConfirmCommend(ConfirmCommand command) {
        if (command instanceof SaveComicConfirmCommand) {
            getView().dismiss();
        }
    }

    /**
     * Hides the set menu on the main thread, when the view is shown and the set menu is enabled.
     */
    public void hideCurrentChildrenMenu() {
        Observable.just(this).observeOn(AndroidSchedulers.mainThread())
                .compose(CreationFlashPresenter.this.<CreationFlashPresenter>bindToLifecycle())
                .subscribe(new Consumer<CreationFlashPresenter>() {
                    @Override
                    public void accept(CreationFlashPresenter context) {
                        if ((checkViewEnable(getView())) && getView().isFlashSetMenuEnable()) {
                            getView().getFlashMenuSetView().setVisible(false);
                        }
                    }
                });
    }

    /**
     * Shows the set menu again under the same checks.
     */
    public void showCurrentChildrenMenu() {
        Observable.just(this).observeOn(AndroidSchedulers.mainThread())
                .compose(CreationFlashPresenter.this.<CreationFlashPresenter>bindToLifecycle())
                .subscribe(new Consumer<CreationFlashPresenter>() {
                    @Override
                    public void accept(CreationFlashPresenter context) {
                        if (checkViewEnable(getView()) && getView().isFlashSetMenuEnable()) {
                            getView().getFlashMenuSetView().setVisible(true);
                        }
                    }
                });
    }

    /**
     * True only for a non-null view that reports it is shown.
     */
    private boolean checkViewEnable(View view) {
        return view != null && view.isShow();
    }

    /**
     * True after any add until setAdd(false).
     */
    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean add) {
        isAdd = add;
    }

    public ResourceFlashMusicInfo getSoundData() {
        return soundData;
    }

    public void setSoundData(ResourceFlashMusicInfo soundData) {
        this.soundData = soundData;
    }

    /**
     * Plain setter. It is also called by the show, pause and progress methods.
     */
    public void setMusicStatus(FlashMusicStatus musicStatus) {
        this.musicStatus = musicStatus;
    }

    public FlashMusicData getPlayMusicData() {
        return playMusicData;
    }


    public int getMusicProgress() {
        return musicProgress;
    }

    /**
     * Each progress change marks the status as CHANGE before the value is stored.
     */
    public void setMusicProgress(int musicProgress) {
        setMusicStatus(FlashMusicStatus.CHANGE);
        this.musicProgress = musicProgress;
    }

    public boolean isPlaySound() {
        return isPlaySound;
    }

    /**
     * Lowers or raises the flag that playSound sets.
     */
    public void setPlaySound(boolean playSound) {
        isPlaySound = playSound;
    }

}
