/*
 * Drives the comic reading screen. Static launchers pack a comic ID or preview JSON, a mode and
 * channel extras into an Intent, and init turns that Intent, or the saved state, into a
 * ReadComicInitData for refresh. refresh runs an RxJava chain on the io scheduler that resolves
 * the Comics record, downloads or reuses the block JSON file, and parses and orders its blocks;
 * for normal-mode comics with motion data it also builds flash, sound and music metadata placed
 * along the stacked blocks. Results reach the main thread, where the view gets either plain blocks
 * or the animated reader, plus channel invite and review controls when needed. The mode, the comic
 * and four lists are shared between that background chain and the getters; each list is locked on
 * itself and read back as a copy.
 */
package com.evneren.gugu.module.comic.read;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.base.mvp.MvpActivity;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.common.widget.dialog.CommentInputDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.data.ReadBlockData;
import com.evneren.gugu.module.comic.read.data.ReadComicInitData;
import com.evneren.gugu.modules.channel.controllers.ChannelInviteReviewWorksController;
import com.evneren.gugu.modules.channel.domain.ChannelWorksInviteStatus;
import com.evneren.gugu.modules.channel.domain.ChannelWorksReviewStatus;
import com.evneren.gugu.modules.conference.event.FollowItemLikeEvent;
import com.evneren.gugu.modules.creation.flash.data.FlashAnimation;
import com.evneren.gugu.modules.creation.flash.data.FlashBlockData;
import com.evneren.gugu.modules.creation.flash.data.FlashEntity;
import com.evneren.gugu.modules.creation.flash.data.FlashMetaData;
import com.evneren.gugu.modules.creation.flash.data.FlashModel;
import com.evneren.gugu.modules.creation.flash.data.FlashMusicData;
import com.evneren.gugu.modules.creation.flash.data.FlashMusicMetaData;
import com.evneren.gugu.modules.creation.flash.data.FlashSoundData;
import com.evneren.gugu.modules.creation.flash.data.FlashSoundMetaData;
import com.evneren.gugu.modules.creation.utils.CreationUtil;
import com.evneren.gugu.modules.weibo.event.WeiboEvent;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.exception.ToastException;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.core.security.EncryptUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter bound to a ReadComicView. It holds the loaded comic and its parsed data between a
 * refresh and the view callbacks that follow.
 */
public class ReadComicPresenter extends MvpPresenter<ReadComicPresenter.ReadComicView> {

    /**
     * Load modes travel in the extra_mode Intent extra and in ReadComicInitData.mode. An Intent
     * without that extra reads as MODE_ERROR (0), and refresh turns that into the load-failure
     * toast and goBack.
     */
    public static final int MODE_ERROR   = 0;
    public static final int MODE_PREVIEW = 1;
    public static final int MODE_NORMAL  = 2;

    /**
     * clearData resets this to MODE_ERROR at the start of each refresh, and the init data's mode
     * is then copied in. The subscriber switches on it to choose the render path, and onClickLast
     * and onClickNext carry it over to the next load.
     */
    private int mode = MODE_NORMAL;
    private String channelID;
    private String serialsID;
    /**
     * -1 means no channel check. The value comes from the extra_channel_works_review_mode extra,
     * which defaults to -1, and is passed to the controller's setMode; addChannelWorks treats 2 as
     * invite and 3 as review.
     */
    private int    channelCheckMode;
    private boolean isFromCommentTask = false;

    /**
     * Blocks of the current comic, sorted by their order field. refresh replaces the contents
     * under this list's own lock, and getReadBlockDataList copies them out under the same lock, so
     * a copy never holds a half-filled list.
     */
    private final List<ReadBlockData> readBlockDataList = new ArrayList<>();
    /**
     * The three metadata lists are built from the motion JSON, and each is locked on itself when
     * it is filled, cleared or copied. In normal mode, if any of them is non-empty, the animated
     * reader opens instead of the plain block list.
     */
    private final List<FlashMetaData> flashMetaDataList = new ArrayList<>();
    private final List<FlashSoundMetaData> soundMetaDataList = new ArrayList<>();
    private final List<FlashMusicMetaData> musicMetaDataList = new ArrayList<>();

    /**
     * Null after clearData and until the second stage of refresh assigns it. getComicData callers,
     * isCurrentComicBelowMe and onClickRewarderMore check for null; the other handlers read it
     * directly.
     */
    private Comics comics;
    /**
     * Wall-clock milliseconds when the animated reader was last opened; it stays -1 until then,
     * and clearData does not reset it.
     */
    private long lastChangeTime = -1L;
    private boolean hasVoteClickClose = false;

    // 渠道邀稿与投稿
    private ChannelInviteReviewWorksController channelInviteReviewWorksController;

    public ReadComicPresenter(@NonNull ReadComicView mvpView) {
        super(mvpView);
    }

    /**
     * Opens the reader in normal mode for one comic. FLAG_ACTIVITY_CLEAR_TOP reuses a
     * ReadComicActivity already in the task by closing the activities above it, so stacked readers
     * do not pile up.
     */
    public static void readComic(ContextProxy contextProxy, String comicID) {
        Intent intent = new Intent(contextProxy.getContext(), ReadComicActivity.class);
        intent.putExtra("extra_comic_id", comicID);
        intent.putExtra("extra_mode", MODE_NORMAL);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        contextProxy.startActivity(intent);
    }

    public static void readComic(Context context, String comicID) {
        readComic(new ContextProxy(context), comicID);
    }

    /**
     * Same as a normal open, but it sets extra_is_task. init copies that into isFromCommentTask,
     * and the view reads it back through isFromCommentTask().
     */
    public static void readComicForCommentTask(Context context, String comicID) {
        Intent intent = new Intent(context, ReadComicActivity.class);
        intent.putExtra("extra_comic_id", comicID);
        intent.putExtra("extra_mode", MODE_NORMAL);
        intent.putExtra("extra_is_task", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentUtil.startActivity(context, intent);
    }

    /**
     * Opens a comic for channel work. The subscriber shows the channel check view only when the
     * check mode is not -1 and both the channel ID and the serial ID are non-empty.
     */
    public static void reviewChannelWorks(Context context, String comicID, String channelID, String serialID, int checkMode) {
        Intent intent = new Intent(context, ReadComicActivity.class);
        intent.putExtra("extra_comic_id", comicID);
        intent.putExtra("extra_mode", MODE_NORMAL);
        intent.putExtra("extra_channel_id", channelID);
        intent.putExtra("extra_serial_id", serialID);
        intent.putExtra("extra_channel_works_review_mode", checkMode);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentUtil.startActivity(context, intent);
    }

    /**
     * Opens an unpublished comic from its block JSON reference, with a title and intro. Preview
     * mode builds the Comics locally and never downloads anything, so the JSON file must already
     * be in the server directory or the load fails.
     */
    public static void previewComic(Context context, String json, String title, String intro) {
        Intent intent = new Intent(context, ReadComicActivity.class);
        intent.putExtra("extra_json", json);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_author_say", intro);
        intent.putExtra("extra_mode", MODE_PREVIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        IntentUtil.startActivity(context, intent);
    }

    /**
     * Takes its init data from the saved Bundle when the activity is recreated, and from the
     * Intent extras otherwise, then starts loading through refresh.
     */
    void init(final Intent intent, @Nullable final Bundle savedInstanceState) {
        final ReadComicInitData initData;
        if (savedInstanceState != null) {
            // onSaveState writes this object only when a comic was loaded, so it can be null here;
            // that case is forced to MODE_ERROR below.
            initData = (ReadComicInitData) savedInstanceState.getSerializable(
                    "extra_data");
        } else {
            initData = new ReadComicInitData();
            initData.mode = intent.getIntExtra("extra_mode", MODE_ERROR);
            initData.comicID = intent.getStringExtra("extra_comic_id");
            initData.isFromCommentTask = intent.getBooleanExtra("extra_is_task", false);
            // 渠道邀稿、投稿数据处理
            initData.channelID = intent.getStringExtra("extra_channel_id");
            initData.serialsID = intent.getStringExtra("extra_serial_id");
            // -1 marks no channel check, the same value clearData resets to.
            initData.channelCheckMode = intent.getIntExtra("extra_channel_works_review_mode", -1);


            initData.comicTitle = intent.getStringExtra("extra_title");
            initData.comicJsonUrl = intent.getStringExtra("extra_json");
            initData.authorSay = intent.getStringExtra("extra_author_say");
        }

        // A missing saved object becomes an empty init data forced to MODE_ERROR. refresh then
        // throws a ToastException in its first stage, and the error handler shows the toast and
        // calls goBack, instead of the chain failing on a null.
        final ReadComicInitData comicInitData = initData == null ?
                new ReadComicInitData() : initData;
        if (initData == null) {
            comicInitData.mode = MODE_ERROR;
        }

        refresh(comicInitData);
    }

    /**
     * Saves enough to rebuild the screen after the activity is recreated: the mode, the comic ID,
     * the task flag and the channel fields, plus the title, block JSON and intro that preview mode
     * needs. Nothing is written while comics is null, and init then reads the missing entry as
     * MODE_ERROR.
     */
    @Override
    public void onSaveState(@NonNull Bundle outState) {
        super.onSaveState(outState);
        if (comics != null) {
            // syncIds is called before the ID is read, just as refresh calls it before storing the
            // comic.
            comics.syncIds();
            ReadComicInitData initData = new ReadComicInitData();
            initData.mode = mode;
            initData.comicID = String.valueOf(comics.getComic_id());
            initData.isFromCommentTask = isFromCommentTask;
            initData.channelID = channelID;
            initData.serialsID = serialsID;
            initData.channelCheckMode = channelCheckMode;

            initData.comicTitle = comics.getTitle();
            initData.comicJsonUrl = comics.getData_json();
            initData.authorSay = comics.getIntro();
            outState.putSerializable("extra_data", initData);
        }
    }

    /**
     * Loads a comic in stages on the io scheduler: resolve the Comics record, obtain the block
     * JSON file, parse the blocks, build the motion metadata and record read history; the result
     * is then rendered on the main thread. Each call resets all state first, which lets
     * onClickLast and onClickNext reuse it to switch comics. Any exception thrown in a stage,
     * ToastException included, goes to the error handler, which shows its description and calls
     * goBack.
     */
    void refresh(ReadComicInitData initData) {
        Observable.just(initData)
                .subscribeOn(Schedulers.io())
                .flatMap(readComicInitData -> {
                    // Clearing inside the chain, on the io thread, sets mode to MODE_ERROR before
                    // it is overwritten, so a load that fails leaves no blocks or metadata from
                    // the previous comic.
                    clearData();
                    mode = readComicInitData.mode;
                    switch (mode) {
                        case MODE_NORMAL:
                            // Channel and task fields are restored only in normal mode. In preview
                            // they keep their cleared values, and the subscriber hides the channel
                            // check view.
                            channelID = readComicInitData.channelID;
                            serialsID = readComicInitData.serialsID;
                            channelCheckMode = readComicInitData.channelCheckMode;
                            isFromCommentTask = readComicInitData.isFromCommentTask;

                            String comicID = readComicInitData.comicID;
                            // When isUnsetID reports the ID as unset, the load fails with a
                            // ToastException and no repository request is sent.
                            if (StringUtils.isUnsetID(comicID)) {
                                throw new ToastException("漫画加载失败啦~");
                            }
                            return RepositoryProvider.getComicRepository().getComicInfo(comicID);
                        case MODE_PREVIEW:
                            // Preview has no server record, so a Comics is assembled from the init
                            // data and from the signed-in user's name, ID, avatar and, when a
                            // profile exists, VIP flag.
                            Comics comics = new Comics();
                            comics.setData_json(readComicInitData.comicJsonUrl);
                            comics.setTitle(readComicInitData.comicTitle);
                            comics.setIntro(readComicInitData.authorSay);
                            comics.setNickname(SettingsManagement.user().getName());
                            comics.setAuthor_id(SettingsManagement.getUserId());
                            comics.setAvatar(SettingsManagement.user().getString("KeyUserfragmentAvatar"));

                            UserProfile userProfile = Settings.getUserProfile();
                            if (userProfile != null) {
                                comics.setIsVip(userProfile.isVip);
                            }
                            return Observable.just(comics);
                        case MODE_ERROR:
                        default:
                            throw new ToastException("漫画加载失败啦~");
                    }
                })
                .flatMap(comics -> {
                    // Unbought comics with purchase type 1 ask the view for a pay dialog, and
                    // loading still continues. This call comes before observeOn(mainThread), so it
                    // is not guaranteed to run on the main thread.
                    if (comics.getHasBuy() == 0 && comics.getPurchaseType() == 1) {
                        getView().showCreatePayDialog(String.valueOf(comics.getComic_id()));
                    }
                    comics.syncIds();
                    ReadComicPresenter.this.comics = comics;
                    // The local path is derived from the block JSON URL, so a comic whose file was
                    // fetched before is read from disk without downloading it again.
                    File comicFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(comics.getData_json()));
                    if (!comicFile.exists()) {
                        // Only normal mode may download; a preview whose JSON is not already on
                        // disk fails here.
                        if (mode != MODE_NORMAL) {
                            throw new ToastException("漫画加载失败啦~");
                        }
                        String serverUrl = QiniuUtil.fixQiniuServerUrl(comics.getData_json());
                        return RepositoryProvider.providerDownload().download(serverUrl, comicFile);
                    }
                    return Observable.just(comicFile);
                })
                .doOnNext(comicFile -> {
                    JsonObject jsonObject;
                    // try-with-resources closes the reader even when parsing throws. A parse error
                    // or a root that is not an object ends the chain in the error handler.
                    try (FileReader reader = new FileReader(comicFile)) {
                        jsonObject = new JsonParser().parse(reader).getAsJsonObject();
                    }
                    JsonArray blockArray = JsonUtils.optJsonArray(jsonObject, "blocks");
                    if (blockArray != null) {
                        List<ReadBlockData> readBlockDataList = new ArrayList<>();
                        for (int i = 0; i < blockArray.size(); i++) {
                            JsonElement element = blockArray.get(i);
                            if (element.isJsonObject()) {
                                JsonObject blockObject = element.getAsJsonObject();
                                String type = JsonUtils.optString(blockObject, "type");

                                // If optString returned null, this String switch would throw
                                // NullPointerException and the load would end in the error
                                // handler.
                                switch (type) {
                                    case "block":
                                    case "strip":
                                    case "vr_block":

                                        // strip is stored as an ordinary block, so the view only
                                        // sees the types block and vr_block.
                                        if ("strip".equalsIgnoreCase(type)) {
                                            type = "block";
                                        }
                                        ReadBlockData blockData = new ReadBlockData(type);
                                        blockData.setOrder(JsonUtils.optInt(blockObject, "order"));
                                        // Width defaults to 640 when it is absent. Height is
                                        // summed later into the vertical offsets of the motion
                                        // items, so it has to match the rendered block height for
                                        // those items to line up.
                                        blockData.setWidth(JsonUtils.optFloat(blockObject, "block_width", 640.0f));
                                        blockData.setHeight(JsonUtils.optFloat(blockObject, "block_height"));
                                        blockData.setFileUrl(JsonUtils.optString(blockObject, "block_filename"));
                                        blockData.setBlockID(JsonUtils.optString(blockObject, "block_id"));
                                        // Block IDs are what link blocks to motion data. A missing
                                        // ID falls back to the MD5 of the file URL, which stays
                                        // the same across loads and so can still match a motion
                                        // block. Without a URL either, the ID comes from
                                        // SecureUtil.getRandomInt().
                                        if (TextUtils.isEmpty(blockData.getBlockID())) {
                                            if (!TextUtils.isEmpty(blockData.getFileUrl())) {
                                                blockData.setBlockID(EncryptUtils.md5(blockData.getFileUrl()));
                                            } else {
                                                blockData.setBlockID(SecureUtil.getRandomInt());
                                            }
                                        }
                                        readBlockDataList.add(blockData);
                                        break;
                                }
                            }
                        }
                        // Sorts ascending by order; for example orders 3, 1, 2 become 1, 2, 3.
                        // Collections.sort is stable, so blocks with equal orders keep their file
                        // order.
                        Collections.sort(readBlockDataList, (o1, o2) -> o1.getOrder() - o2.getOrder());
                        // The sorted list is built locally and swapped in under the lock, so a
                        // copy taken by the getter never holds a partly filled list.
                        synchronized (ReadComicPresenter.this.readBlockDataList) {
                            ReadComicPresenter.this.readBlockDataList.clear();
                            ReadComicPresenter.this.readBlockDataList.addAll(readBlockDataList);
                        }
                    }
                })
                .flatMap(jsonObject -> {
                    if (mode == MODE_NORMAL && !TextUtils.isEmpty(comics.getMotionJson()) && comics.getComicType() != 1) {
                        String serverUrl = QiniuUtil.fixQiniuServerUrl(comics.getMotionJson());
                        File targetFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(comics.getMotionJson()));
                        return RepositoryProvider.providerDownload()
                                .download(serverUrl, targetFile)
                                .map(motionFile -> {
                                    JsonElement motionElement;
                                    try (FileReader reader = new FileReader(motionFile)) {
                                        motionElement = new JsonParser().parse(reader);
                                    }
                                    return JsonUtils.fromJson(motionElement, FlashModel.class);
                                })
                                .doOnNext(flashModel -> {
                                    // The lists are emptied before filling, so one model's items
                                    // replace any earlier contents instead of adding to them.
                                    flashMetaDataList.clear();
                                    soundMetaDataList.clear();
                                    musicMetaDataList.clear();
                                    // A model with editor_version above 10 produces no metadata,
                                    // only a toast asking for an app upgrade. The lists stay
                                    // empty, so the subscriber falls back to the plain block list.
                                    if (flashModel.editor_version > 10) {
                                        ToastUtils.show("升级新版，看超酷炫的“动”画！");
                                    } else {
                                        // Indexes motion blocks by block_id. If two blocks share
                                        // an ID, the later one overwrites the earlier.
                                        Map<String, FlashBlockData> blocks = new HashMap<>();
                                        for (FlashBlockData block : flashModel.blocks) {
                                            blocks.put(block.block_id, block);
                                        }
                                        // A snapshot of the sorted blocks drives the three passes
                                        // below; each pass walks the blocks from top to bottom.
                                        List<ReadBlockData> dataList = new ArrayList<>();
                                        synchronized (readBlockDataList) {
                                            dataList.addAll(readBlockDataList);
                                        }
                                        // Background music is added first, without a position, and
                                        // only when bgm has a non-empty music_id.
                                        if (flashModel.bgm != null && !TPUtil.isStrEmpty(flashModel.bgm.music_id)) {
                                            FlashMusicMetaData metaData = new FlashMusicMetaData();
                                            metaData.setResID(flashModel.bgm.music_id);
                                            metaData.setFileUrl(flashModel.bgm.music_url);
                                            metaData.setName(flashModel.bgm.music_name);
                                            metaData.setDuration(flashModel.bgm.music_duration);
                                            synchronized (musicMetaDataList) {
                                                musicMetaDataList.add(metaData);
                                            }
                                        }
                                        // Converts each block's music origin from block-local Y to
                                        // whole-comic Y by adding the heights of all blocks above
                                        // it. Blocks without motion data still add their height.
                                        // offsetY is an int, so the compound assignment truncates
                                        // each running sum: heights 800.6 and 600.6 give offsets
                                        // 0, 800 and 1400, and a music item at y 50 in the second
                                        // block ends at 850. The model's origin object is changed
                                        // in place.
                                        synchronized (musicMetaDataList) {
                                            int offsetY = 0;
                                            for (ReadBlockData data : dataList) {
                                                FlashBlockData blockData = blocks.get(data.getBlockID());
                                                if (blockData != null && blockData.musics != null) {
                                                    for (FlashMusicData flashMusicData : blockData.musics) {
                                                        FlashMusicMetaData metaData = new FlashMusicMetaData();
                                                        metaData.setResID(flashMusicData.music_id);
                                                        metaData.setFileUrl(flashMusicData.music_url);
                                                        metaData.setName(flashMusicData.music_name);
                                                        metaData.setDuration(flashMusicData.music_duration);
                                                        flashMusicData.origin.y += offsetY;
                                                        metaData.setY(flashMusicData.origin.y);
                                                        metaData.setX(flashMusicData.origin.x);
                                                        metaData.setZ(flashMusicData.origin.z);
                                                        musicMetaDataList.add(metaData);
                                                    }
                                                }
                                                offsetY += data.getHeight();
                                            }
                                        }
                                        // The same offset pass for sound effects, with its own
                                        // running offset that starts at zero.
                                        synchronized (soundMetaDataList) {
                                            int offsetY = 0;
                                            for (ReadBlockData data : dataList) {
                                                FlashBlockData blockData = blocks.get(data.getBlockID());
                                                if (blockData != null && blockData.sounds != null) {
                                                    for (FlashSoundData flashSoundData : blockData.sounds) {
                                                        FlashSoundMetaData metaData = new FlashSoundMetaData();
                                                        metaData.setResID(flashSoundData.music_id);
                                                        metaData.setFileUrl(flashSoundData.music_url);
                                                        metaData.setName(flashSoundData.music_name);
                                                        metaData.setDuration(flashSoundData.music_duration);
                                                        flashSoundData.origin.y += offsetY;
                                                        metaData.setY(flashSoundData.origin.y);
                                                        metaData.setX(flashSoundData.origin.x);
                                                        metaData.setZ(flashSoundData.origin.z);
                                                        soundMetaDataList.add(metaData);
                                                    }
                                                }
                                                offsetY += data.getHeight();
                                            }
                                        }
                                        // Builds one animation entry per entity, using the same
                                        // whole-comic Y offset, and sorts the finished list by Z
                                        // while still holding the lock.
                                        synchronized (flashMetaDataList) {
                                            int offsetY = 0;
                                            for (ReadBlockData data : dataList) {
                                                FlashBlockData blockData = blocks.get(data.getBlockID());
                                                if (blockData != null && blockData.entities != null) {
                                                    for (FlashEntity flashEntity : blockData.entities) {
                                                        FlashMetaData metaData = new FlashMetaData();
                                                        metaData.setWidth(flashEntity.properties.width);
                                                        metaData.setHeight(flashEntity.properties.height);
                                                        metaData.setFrames(flashEntity.frames.total);
                                                        metaData.setResId(flashEntity.res_id);
                                                        metaData.setResAtomId(flashEntity.res_atom_id);
                                                        metaData.setFileName(flashEntity.file_name);
                                                        metaData.setFilePath(flashEntity.image_path);
                                                        metaData.setAnimationType(flashEntity.animation_procedure.type);
                                                        // Every entity gets layer 100; depth order comes
                                                        // from the Z sort at the end of this pass.
                                                        metaData.setLayer(100);
                                                        metaData.setAnimationsId(flashEntity.animation_id);

                                                        FlashAnimation flashAnimation = new FlashAnimation();
                                                        flashAnimation.setDuration(flashEntity.animation_procedure.duration);
                                                        flashAnimation.setDistance(flashEntity.animation_procedure.distance);
                                                        flashAnimation.setOffsetX(flashEntity.animation.move_offset_x);
                                                        flashAnimation.setOffsetY(flashEntity.animation.move_offset_y);
                                                        flashAnimation.setOffsetAlpha(flashEntity.animation.alpha_offset);
                                                        flashAnimation.setOffsetRotation(flashEntity.animation.rotation_offset);
                                                        flashAnimation.setOffsetScaleX(flashEntity.animation.scale_offset_x);
                                                        flashAnimation.setOffsetScaleY(flashEntity.animation.scale_offset_y);
                                                        metaData.setDefaultAnimation(flashAnimation);

                                                        // The trigger position is shifted by the entity's
                                                        // final Y. For example, origin y 40 in a block
                                                        // starting at 800 gives y 840, and a trigger of 100
                                                        // becomes 940.
                                                        flashEntity.origin.y += offsetY;
                                                        flashEntity.animation_procedure.trigger_position += flashEntity.origin.y;
                                                        metaData.setY(flashEntity.origin.y);
                                                        metaData.setX(flashEntity.origin.x);
                                                        metaData.setZ(flashEntity.origin.z);
                                                        metaData.setOriginSX(flashEntity.properties.scale_x);                          // 原始缩放（放大倍数）
                                                        metaData.setOriginSY(flashEntity.properties.scale_y);                          // 原始缩放
                                                        metaData.setUserSX(flashEntity.properties.user_scale_x);                       // 手势缩放
                                                        metaData.setUserSY(flashEntity.properties.user_scale_y);                       // 手势缩放
                                                        // The effective scale is the sum of the original and
                                                        // gesture scales, not their product; for example,
                                                        // 1.0 and 0.5 give 1.5.
                                                        metaData.setScaleX(metaData.getOriginSX() + metaData.getUserSX());    // 原始缩放 + 手势缩放
                                                        metaData.setScaleY(metaData.getOriginSY() + metaData.getUserSY());
                                                        metaData.setAlpha(flashEntity.properties.alpha);
                                                        // A loop count of 0 is stored as 99; any other count
                                                        // is kept as it is.
                                                        metaData.setLoopCount(flashEntity.animation_procedure.loop_count == 0 ? 99 : flashEntity.animation_procedure.loop_count);
                                                        flashMetaDataList.add(metaData);
                                                    }
                                                }
                                                offsetY += data.getHeight();
                                            }
                                            // Sorting inside the same lock means a copy taken by
                                            // getFlashMetaDataList never holds the list unsorted.
                                            CreationUtil.sortMetaDataByZ(flashMetaDataList);
                                        }
                                    }
                                })
                                .map(flashModel -> this);
                    }
                    return Observable.just(this);
                })
                .doOnNext(e -> {
                    if (mode != MODE_PREVIEW) {
                        DBManage.getInstance().addReadComicHistory(ReadComicPresenter.this.comics);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.bindLoadingAndLife(false))
                .subscribe(e -> {
                    switch (mode) {
                        case MODE_PREVIEW:
                            getView().setComicData(readBlockDataList);
                            getView().showChannelCheckView(false);
                            getView().setComicFlexViewData(e.comics, mode);
                            break;
                        case MODE_NORMAL:
                            // The plain block list goes to the view only when all three metadata
                            // lists are empty. Otherwise the view opens the animated reader and
                            // the background-music guide, and lastChangeTime is stamped.
                            if (!(flashMetaDataList.size() > 0 || soundMetaDataList.size() > 0 || musicMetaDataList.size() > 0)) {
                                getView().setComicData(readBlockDataList);
                            } else {
                                getView().showReadGame();
                                lastChangeTime = System.currentTimeMillis();
                                getView().showPlayBgMusicGuide();
                            }
                            // The channel controller is created once per presenter and reused on
                            // later refreshes. Its listener forwards invite and review status
                            // updates to the view.
                            if (channelCheckMode != -1 && !TextUtils.isEmpty(channelID) && !TextUtils.isEmpty(serialsID)) {
                                // 渠道邀稿与投稿
                                if (channelInviteReviewWorksController == null) {
                                    channelInviteReviewWorksController = new ChannelInviteReviewWorksController(getView().getActivity());
                                    channelInviteReviewWorksController.setWorksType(1)
                                            .setOnWorksStatusListener(new ChannelInviteReviewWorksController.OnWorksStatusListener() {
                                                @Override
                                                public void onWorksInviteStatus(ChannelWorksInviteStatus status) {
                                                    getView().updateWorksInviteStatus(status);
                                                }

                                                @Override
                                                public void onWorksReviewStatus(ChannelWorksReviewStatus status) {
                                                    getView().updateWorksReviewStatus(status);
                                                }
                                            });
                                }
                                // These settings are applied again on every load, so the next or
                                // previous comic picks up the current channel fields and author
                                // name.
                                channelInviteReviewWorksController.setMode(channelCheckMode)
                                        .setSerialsId(serialsID)
                                        .setChannelId(channelID)
                                        .setAuthorName(comics.getNickname());
                                // EventBus rejects registering the same subscriber twice, so this
                                // check lets repeated refreshes reuse the controller.
                                if (!EventBus.getDefault().isRegistered(channelInviteReviewWorksController)) {
                                    EventBus.getDefault().register(channelInviteReviewWorksController);
                                }
                                channelInviteReviewWorksController.refreshWorksStatus();
                                getView().showChannelCheckView(true);
                            } else {
                                getView().showChannelCheckView(false);
                            }
                            getView().setComicFlexViewData(e.comics, mode);
                            break;
                        case MODE_ERROR:
                        default:
                            // mode can only be normal or preview here, because MODE_ERROR throws
                            // in the first stage; this branch repeats the same toast and exit.
                            ToastUtils.show("漫画加载失败啦~");
                            getView().goBack();
                    }
                }, throwable -> {
                    // Catches the failure of any stage, including ToastException and download or
                    // parse errors: it logs the error, shows the exception description and leaves
                    // the screen.
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    getView().goBack();
                });
    }

    /**
     * Acts only when data equals this comic's author ID. isFollow true stores has_follow 0 and
     * false stores 1, and the flex view is then redrawn with the comic.
     */
    public void refreshFollow(String data, boolean isFollow) {
        if (!TextUtils.isEmpty(data) && data.equals(comics.getAuthor_id())) {
            if (isFollow) {
                comics.setHas_follow(0);
            } else {
                comics.setHas_follow(1);
            }
            getView().updateComicFlexViewData(comics);
        }
    }

    /**
     * Likes a loaded comic only if it is not yet liked (has_like 0). On success it logs one of two
     * analytics events, depending on whether the current user is the author, and marks the local
     * comic liked with its count increased by one instead of reloading it. A FollowItemLikeEvent
     * with the new count is then posted on the default EventBus. Failures only log and toast.
     */
    public void onClickLike() {
        if (getComicData() != null && getComicData().getHas_like() == 0) {
            RepositoryProvider.getComicRepository()
                    .comicLike(String.valueOf(comics.getComic_id()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(response -> {
                        if (comics.getAuthor_id().equals(SettingsManagement.getUserId())) {
                            AnalyticsUtil.trackEvent("xqb57");
                        } else {
                            AnalyticsUtil.trackEvent("sy143");
                        }
                        getComicData().setHas_like(1);
                        getComicData().setLikes(getComicData().getLikes() + 1);

                        FollowItemLikeEvent followItemLikeEvent = new FollowItemLikeEvent();
                        followItemLikeEvent.setId(String.valueOf(getComicData().getComic_id()));
                        followItemLikeEvent.setIs_like("1");
                        followItemLikeEvent.setLikeNum(getComicData().getLikes());
                        EventBus.getDefault().post(followItemLikeEvent);
                    }, throwable -> {
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    });
        }
    }

    /**
     * Resets every field that refresh fills, each list under its own lock.
     * channelInviteReviewWorksController and lastChangeTime are left as they are.
     */
    private void clearData() {
        mode = MODE_ERROR;
        comics = null;
        channelID = null;
        serialsID = null;
        channelCheckMode = -1;
        isFromCommentTask = false;
        synchronized (readBlockDataList) {
            readBlockDataList.clear();
        }
        synchronized (flashMetaDataList) {
            flashMetaDataList.clear();
        }
        synchronized (soundMetaDataList) {
            soundMetaDataList.clear();
        }
        synchronized (musicMetaDataList) {
            musicMetaDataList.clear();
        }
    }

    @Nullable
    public Comics getComicData() {
        return comics;
    }

    /**
     * False only in preview mode; every other mode allows the flex view.
     */
    public boolean canShowFlexView() {
        return mode != ReadComicPresenter.MODE_PREVIEW;
    }

    /**
     * Works through the controller that refresh set up. In invite mode (2) and review mode (3),
     * the action is sent only when a status is loaded, its opt_status is 1 and the work is not yet
     * invited or reviewed; otherwise the screen just closes. Any other mode, or a missing
     * controller, does nothing.
     */
    public void addChannelWorks() {
        if (channelInviteReviewWorksController != null) {
            if (channelInviteReviewWorksController.getMode() == 2) {
                // 邀稿模式
                if (channelInviteReviewWorksController.getInviteStatus() == null ||
                        channelInviteReviewWorksController.getInviteStatus().getOpt_status() != 1 ||
                        channelInviteReviewWorksController.getInviteStatus().getHas_invite() != 0) {
                    getView().goBack();
                } else {
                    channelInviteReviewWorksController.inviteWorks();
                }
            } else if (channelInviteReviewWorksController.getMode() == 3) {
                // 审稿模式
                if (channelInviteReviewWorksController.getReviewStatus() == null ||
                        channelInviteReviewWorksController.getReviewStatus().getOpt_status() != 1 ||
                        channelInviteReviewWorksController.getReviewStatus().getHas_review() != 0) {
                    getView().goBack();
                } else {
                    channelInviteReviewWorksController.reviewWorks(false);
                }
            }
        }
    }

    /**
     * Rejection passes true to reviewWorks, while approval in addChannelWorks passes false. No
     * status check is made here.
     */
    public void rejectChannelWorks() {
        if (channelInviteReviewWorksController != null) {
            channelInviteReviewWorksController.reviewWorks(true);
        }
    }

    /**
     * Each getter returns a copy made under that list's lock, so callers can iterate it while a
     * refresh replaces the contents.
     */
    public List<ReadBlockData> getReadBlockDataList() {
        synchronized (readBlockDataList) {
            return new ArrayList<>(readBlockDataList);
        }
    }

    public List<FlashMetaData> getFlashMetaDataList() {
        synchronized (flashMetaDataList) {
            return new ArrayList<>(flashMetaDataList);
        }
    }

    public List<FlashSoundMetaData> getSoundMetaDataList() {
        synchronized (soundMetaDataList) {
            return new ArrayList<>(soundMetaDataList);
        }
    }

    public List<FlashMusicMetaData> getMusicMetaDataList() {
        synchronized (musicMetaDataList) {
            return new ArrayList<>(musicMetaDataList);
        }
    }

    public long getLastChangeTime() {
        return lastChangeTime;
    }

    /**
     * Bind lifecycle and show loading.
     */
    public <T> ObservableTransformer<T, T> bindLoadingAndLife() {
        // Cancelable variant with no message.
        return bindLoadingAndLife(true);
    }

    public <T> ObservableTransformer<T, T> bindLoadingAndLife(boolean cancelable) {
        // A null message is passed to showLoadingDialog.
        return bindLoadingAndLife(null, cancelable);
    }

    /**
     * Bind lifecycle and show loading.
     */
    public <T> ObservableTransformer<T, T> bindLoadingAndLife(final String message, final boolean cancelable) {
        // Moves emissions to the main thread, binds them to the view lifecycle, shows the loading
        // dialog on subscribe and dismisses it in doFinally. doFinally runs on completion, on
        // error and on disposal, so the dialog is dismissed however the chain ends.
        return upstream ->
                upstream.observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .doOnSubscribe(disposable -> {
                            // The dialog is skipped when the subscription is already disposed as
                            // it starts.
                            if (!disposable.isDisposed()) {
                                getView().showLoadingDialog(message, false, cancelable);
                            }
                        })
                        .doFinally(() -> getView().dismissLoadingDialog());
    }

    public int getMode() {
        return mode;
    }

    /**
     * True when a comic is loaded and its author is the signed-in user. TextUtils.equals also
     * treats two null IDs as equal.
     */
    public boolean isCurrentComicBelowMe() {
        String userId = SettingsManagement.getUserId();
        return comics != null && TextUtils.equals(userId, comics.getAuthor_id());
    }

    public void onClickIcon(String otherUserID) {
        getView().goUserInfo(otherUserID);
    }

    /**
     * On success it logs an analytics event and posts a USER_FOLLOW WeiboEvent carrying the
     * followed ID. It does not change comics itself; refreshFollow is the method that updates the
     * comic's follow flag.
     */
    public void onClickFollow(String followUserID) {
        RepositoryProvider.providerUser()
                .follow(followUserID)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(e -> {
                    AnalyticsUtil.trackEvent("sy130");
                    WeiboEvent weiboEvent = new WeiboEvent();
                    weiboEvent.type = "USER_FOLLOW";
                    weiboEvent.data = followUserID;
                    EventBus.getDefault().post(weiboEvent);
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    /**
     * Mirror of onClickFollow that posts USER_UNFOLLOW, with no analytics event.
     */
    public void onClickCancelFollow(String followUserId) {
        RepositoryProvider.providerUser()
                .cancelFollow(followUserId)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(e -> {
                    WeiboEvent weiboEvent = new WeiboEvent();
                    weiboEvent.type = "USER_UNFOLLOW";
                    weiboEvent.data = followUserId;
                    EventBus.getDefault().post(weiboEvent);
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(ExceptionUtils.getDescription(throwable));
                });
    }

    /**
     * Here bindToLifecycle is composed before observeOn, unlike the follow calls. On success the
     * view may show a follow-user guide. Errors show the raw throwable message instead of the
     * ExceptionUtils description.
     */
    public void onClickSubscribe(String subscribeUserID) {
        RepositoryProvider.providerSubscribeRepository()
                .subscribeComic(subscribeUserID)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    AnalyticsUtil.trackEvent("sy146");
                    ToastUtils.show("订阅成功");

                    // 指导显示
                    getView().checkShouldShowFollowUserGuide();
                }, throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(throwable.getMessage());
                });
    }

    /**
     * Same ordering as onClickSubscribe; success only shows a toast.
     */
    public void onClickCancelSubscribe(String cancelSubscribeUserID) {
        RepositoryProvider.providerSubscribeRepository()
                .unSubscribeComic(cancelSubscribeUserID)
                .compose(this.bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> ToastUtils.show("已取消订阅"), throwable -> {
                    LogUtils.e(throwable);
                    ToastUtils.show(throwable.getMessage());
                });
    }

    public void onClickPlan(String planID) {
        getView().goPlan(planID);
    }

    /**
     * Exports a comic image. It shows a loading dialog, then on a thread-pool thread resolves a
     * download URL through buildImagePath and downloads it into the public pictures directory
     * under a new file name. On success the view is sent the saved file through sendBroadcast. An
     * empty input URL does nothing, and an empty resolved URL just closes the dialog.
     */
    public void onClickSaveImg(String url) {
        if (!TPUtil.isStrEmpty(url)) {
            getView().showLoadingDialog(AppUtils.getApplication().getString(R.string.cloud_loading_text), true);
            ThreadPoolUtil.getInstatnce().execute(() -> {
                String savePath = buildImagePath(url);
                if (TPUtil.isStrEmpty(savePath)) {
                    getView().dismissLoadingDialog();
                    return;
                }
                FileDownloader.downloadFile(savePath, FileUtil.getFile(FileUtil.getPublicPictureDir(), FileUtil.newFileNameWithTime("ChuMan_", ".jpg")).getAbsolutePath(), new Callback() {
                    @Override
                    public void onSuccess(Result result) {
                        getView().dismissLoadingDialog();
                        ToastUtils.show(R.string.exported);
                        getView().sendBroadcast(result.target);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        getView().dismissLoadingDialog();
                        ToastUtils.show(R.string.export_failed);
                    }
                });
            });
        }
    }

    /**
     * Builds the export request by appending the URL-encoded comic JSON path, derived from the
     * stripped file name of the image URL, to Config.getExportServer(). It then returns the
     * redirect target that TPUtil.getRedirectUrl resolves for it. An exception is only logged, and
     * the method returns whatever source holds at that moment. onClickSaveImg calls it from its
     * thread-pool task.
     */
    @WorkerThread
    private String buildImagePath(String url) {
        LogUtils.e("jsonurl==" + QiniuUtil.fixQiniuServerUrl(QiniuUtil.newQiniuComicJsonPath(FileUtil.stripFilename(url))));
        String other = "";
        String source = "";
        try {
            String api = Config.getExportServer();
            other = URLEncoder.encode(QiniuUtil.fixQiniuServerUrl(QiniuUtil.newQiniuComicJsonPath(FileUtil.stripFilename(url))), "utf-8");
            source = api + other;
            LogUtils.e("url==" + source);
            source = null;
            source = TPUtil.getRedirectUrl(api + other);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        LogUtils.e("url2==" + source);
        return source;
    }

    /**
     * Reloads with a new comic ID while keeping the mode, the task flag and the channel fields.
     * refresh is asynchronous, so the view is told to move before the new data arrives.
     */
    public void onClickLast(String comicID) {
        ReadComicInitData initData = new ReadComicInitData();
        initData.mode = mode;
        initData.comicID = comicID;
        initData.isFromCommentTask = isFromCommentTask;
        initData.channelID = channelID;
        initData.serialsID = serialsID;
        initData.channelCheckMode = channelCheckMode;

        refresh(initData);
        getView().goLastComic(comicID);
    }

    /**
     * Same as onClickLast, but moves the view to the following comic.
     */
    public void onClickNext(String comicID) {
        ReadComicInitData initData = new ReadComicInitData();
        initData.mode = mode;
        initData.comicID = comicID;
        initData.isFromCommentTask = isFromCommentTask;
        initData.channelID = channelID;
        initData.serialsID = serialsID;
        initData.channelCheckMode = channelCheckMode;

        refresh(initData);
        getView().goNextComic(comicID);
    }

    public void onClickRewardUser(String mUserId) {
        getView().goUserInfo(mUserId);
    }

    /**
     * Ignored until a comic is loaded. Passes the given user ID together with the author's ID and
     * nickname.
     */
    public void onClickRewarderMore(String mUserId) {
        if (comics != null) {
            getView().goRewarderMore(mUserId, comics.getAuthor_id(), comics.getNickname());
        }
    }

    public void onClickQuestionItem(String questionId) {
        getView().goQuestionItem(questionId);
    }

    public void onClickAnswer(String questionId, String answerId, String nickName) {
        getView().goAnswer(questionId, answerId, nickName);
    }

    public void onClickAccept(String answerId) {
        getView().goAccept(answerId);
    }

    public void onCommentItemClick(String commentId, String replyCommentId, String userId) {
        getView().goCommentItem(commentId, replyCommentId, userId);
    }

    /**
     * Posts a comment on the loaded comic, then builds a local CommentData from the saved user
     * profile so the view can show it without reloading. With no profile, that CommentData is left
     * empty, message included. On success the dialog closes and the view gets the comic's stored
     * comment count plus one. Failures close only the loading dialog, not the input dialog.
     */
    public void postComment(final CommentInputDialog dialog, @Nullable final String parentCommentId, @Nullable final String replyCommentId, final String commentMessage) {
        if (getComicData() != null) {
            String comicID = String.valueOf(getComicData().getComic_id());
            getView().showLoadingDialog();
            RepositoryProvider.getComicRepository().commentComic(comicID, commentMessage, replyCommentId, parentCommentId)
                    .map(result -> {
                        CommentData comment = new CommentData();
                        UserProfile userProfile = Settings.getUserProfile();
                        if (userProfile != null) {
                            comment.setNickname(userProfile.nickname);
                            comment.setAvatar(userProfile.avatar);
                            comment.setUserLevel(userProfile.userLevel);
                            comment.setIs_vip(userProfile.isVip);
                            comment.setLike_num(0);
                            comment.setMessage(commentMessage);
                            // The creation time is the device's current time, formatted as
                            // month-day and 24-hour time, not a value taken from the server
                            // response.
                            comment.setCreate_time(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
                        }
                        return comment;
                    })
                    .compose(bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(comment -> {
                        // The analytics event depends on whether the commenter is the comic's
                        // author; comics is read here without a null check.
                        if (TextUtils.equals(SettingsManagement.getUserId(), comics.getAuthor_id())) {
                            AnalyticsUtil.trackEvent("xqb49");
                        } else {
                            AnalyticsUtil.trackEvent("sy138");
                        }
                        dialog.dismiss(true);
                        getView().dismissLoadingDialog();
                        ToastUtils.show(R.string.commented_succeed);
                        int count = getComicData().getComments() + 1;
                        getView().updateCommentView(count, comment);
                    }, throwable -> {
                        LogUtils.e(throwable);
                        getView().dismissLoadingDialog();
                        ToastUtils.show(throwable.getMessage());
                    });
        }
    }

    public void onMoreCommentClick(String type, String title, String id) {
        getView().goMoreComment(type, title, id);
    }

    public void onHideTitleAndCommon() {
        getView().onHideTitleAndCommon();
    }

    public void onShowTitleAndCommon() {
        getView().onShowTitleAndCommon();
    }

    public void doRewardToUser(String toUserID, String comicID, String title) {
        getView().doRewardToUser(toUserID, comicID, title);
    }

    public void onShowFlexView() {
        getView().onShowFlexView();
    }

    public void onHideFlexView() {
        getView().onHideFlexView();
    }

    public void onPushFlexView() {
        getView().onPushFlexView();
    }

    public boolean isFromCommentTask() {
        return isFromCommentTask;
    }

    /**
     * Lets a view give back the presenter that drives it.
     */
    public interface BaseReadComicView {
        ReadComicPresenter getPresenter();
    }

    /**
     * The comic view
     */
    public interface ReadComicView extends MvpView,
            BaseReadComicView, IDialogManager {

        /**
         * Set data for view.
         */
        void setComicData(List<ReadBlockData> comic);

        /***
         * SEt comic flex view data.
         * @param comic
         */
        void setComicFlexViewData(Comics comic, int mode);

        void updateComicFlexViewData(Comics comic);

        /**
         * Set visibility for flex view.
         */
        void onHideFlexView();

        void onShowFlexView();

        void onPushFlexView();

        /**
         * Set visibility for tittle and common.
         */
        void onHideTitleAndCommon();

        void onShowTitleAndCommon();

        /**
         * refresh passes true only for normal-mode loads with all channel check fields set, and
         * false in every other rendered case.
         */
        void showChannelCheckView(boolean isShow);

        void updateWorksInviteStatus(ChannelWorksInviteStatus status);

        void updateWorksReviewStatus(ChannelWorksReviewStatus status);

        void checkShouldShowFollowUserGuide();

        void goPlan(String planID);

        void sendBroadcast(File file);

        void goNextComic(String comicID);

        void goLastComic(String comicID);

        void goRewarderMore(String rewarderId, String authorId, String comicId);

        void goQuestionItem(String questionId);

        void goAnswer(String questionId,String answerId,String title);

        void goAccept(String answerId);

        void goCommentItem(String commentId, String parentCommentId, String authorId);

        void updateCommentView(int commentCount, CommentData commentData);

        void doRewardToUser(String userId, String comicId, String rewardNum);

        void goMoreComment(String commentId, String parentCommentId, String authorId);

        void goUserInfo(String userId);

        void goBack();

        /**
         * Called from the load chain before observeOn(mainThread), when the comic is unbought and
         * has purchase type 1.
         */
        void showCreatePayDialog(String comicId);

        void showPlayBgMusicGuide();

        /**
         * Opened instead of setComicData when any of the motion metadata lists is non-empty.
         */
        void showReadGame();

        @Override
        void showLoadingDialog();

        @Override
        void dismissLoadingDialog();

        /**
         * Supplies the activity that the channel controller is built with.
         */
        MvpActivity getActivity();
    }

}
