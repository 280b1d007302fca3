/*
 * Drives a comic-creation screen: it loads or creates a comic's JSON, opens its blocks in an
 * editor or a block list, and saves, uploads and publishes the result. Loading starts from a
 * sticky storage-state event; the model's mode (new, recover or load) then yields a ComicJson that
 * lives in one temp file and opens at the last edited block. Editor and block-list actions arrive
 * as EventBus events, each edit is written back to the temp file, and upload events drive the
 * server sync through UpdateComicApi. Sound, resource, font and line managers are static, built in
 * createResources and released in destroy.
 */
package com.evneren.gugu.modules.create.controllers;

import com.evneren.lib.app.ContextProxy;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.comics.ComicDeleteComicApi;
import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.api.create.UpdateComicApi;
import com.evneren.gugu.common.db.QDIYDataManager;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.ColorUtils;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.TimeUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.utils.event.WriteStorageStateEvent;
import com.evneren.gugu.common.utils.qiniu.EventUploadCallback;
import com.evneren.gugu.common.utils.qiniu.ITask;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.utils.qiniu.QiniuManager;
import com.evneren.gugu.common.utils.qiniu.SingleUploadTask;
import com.evneren.gugu.common.utils.qiniu.UploadEvent;
import com.evneren.gugu.common.utils.rx.EmptyObserver;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.utils.secure.SecureUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.dialog.app.UpdateDialog;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.libraries.exception.UnsupportedVersionException;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.activity.ComicShareActivity;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.activity.DIYPrepareActivity;
import com.evneren.gugu.modules.create.events.BlockListEvent;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.ResPathType;
import com.evneren.gugu.modules.create.game.data.BgData;
import com.evneren.gugu.modules.create.game.data.ResData;
import com.evneren.gugu.modules.create.game.data.StoryBoardData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.manager.FontListDownLoadManager;
import com.evneren.gugu.modules.create.manager.GraphicLinePoolManager;
import com.evneren.gugu.modules.create.manager.LoadSpDiyDataManager;
import com.evneren.gugu.modules.create.manager.ResManager;
import com.evneren.gugu.modules.create.manager.SndManager;
import com.evneren.gugu.modules.create.manager.TypeManager;
import com.evneren.gugu.modules.create.manager.UserDraftManager;
import com.evneren.gugu.modules.create.models.BlockListModel;
import com.evneren.gugu.modules.create.models.CreateModel;
import com.evneren.gugu.modules.create.models.EditorModel;
import com.evneren.gugu.modules.create.models.json.BlockJson;
import com.evneren.gugu.modules.create.models.json.ComicJson;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.BlockListView;
import com.evneren.gugu.modules.create.views.CreateView;
import com.evneren.gugu.modules.create.views.EditorView;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.gugu.modules.highlight.view.GuideDialog;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.web_h5.H5Activity;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FixedResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.util.adt.color.Color;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Parent controller for one CreateActivity. It owns at most one EditorController and one
 * BlockListController, each built on first use and then reused, and it answers their events. It is
 * also the listener for comic updates, dialog buttons and comic deletion, so those results come
 * back through the overriding methods below.
 */
public class CreateController extends BaseController implements UpdateComicApi.IUpdateComicCallback, DialogInterface.OnClickListener, ComicDeleteComicApi.ComicDeleteCallback {

    /**
     * Pairs a deleted block's local preview file with its stored preview path. processRemoveQueues
     * reads only localFile.
     */
    private class RemoveItem {
        File localFile;
        String url;
    }

    /**
     * Static so editor code can reach these through the static getters without a reference to this
     * controller. They outlive any one instance until destroy clears them, and createResources
     * builds each one only while it is still null.
     */
    private static SndManager _soundManager;
    private static ResManager _resManager;
    private static TypeManager _typeManager;
    private static GraphicLinePoolManager _lineManager;

    /**
     * Created once in createResources and handed to the editor controller only when that
     * controller is first built in initEditorController.
     */
    private FontListDownLoadManager fontListDownLoadManager;
    private LoadSpDiyDataManager loadSpDiyDataManager;           //加载spDiy的数据
    private QDIYDataManager mQDIYDataManager;

    /**
     * _dm is read in the constructor and feeds both getBounds and the font sizes in
     * createResources. _mainScene comes from createScene, and _bounds is computed once and cached
     * by getBounds.
     */
    private DisplayMetrics _dm;
    private Scene _mainScene;
    private Size _bounds;
    private Camera _camera;
    private EngineOptions _engineOptions;
    /**
     * Preview files of deleted blocks wait here. processRemoveQueues deletes them from disk only
     * after a server update has succeeded.
     */
    private ArrayList<RemoveItem> _removeQueue;

    /**
     * Built lazily in initEditorController and startBlockList. While the editor exists it takes
     * key events before the block list.
     */
    private EditorController _editorController;
    private BlockListController _blockListController;
    /**
     * True while the temp JSON has not yet been uploaded to the current remote path. A successful
     * JSON upload sets it to false. The next temp save then calls refreshFilenames, which moves to
     * a new remote path and sets it back to true. save uses this flag to choose between uploading
     * first and only syncing the server.
     */
    private boolean _jsonNeedsUpload = true;
    private UpdateComicApi updateComicApi;
    /**
     * Set only in recover mode. openLastBlock reads it and closes the activity when a recovered
     * comic has no blocks.
     */
    private boolean mIsRecover;
    /**
     * Stored by save so that the non-publish branch of onUpdateComicSuccess can choose between
     * leaving the screen and showing the draft-saved view.
     */
    private boolean isQuitAfterSave = false;
    /**
     * Set from outside through setOnSelectSerialsCallback. setSelectSerials notifies it after it
     * stores the group id.
     */
    private OnSelectSerialsCallback mSelectSerialsCallback;

    /**
     * Captures the display metrics from the activity window. getBounds sizes the scene from them,
     * and createResources scales the fonts by their scaledDensity.
     */
    public CreateController(CreateActivity a) {
        super(a);

        Resources r = getActivity().getWindow().getContext().getResources();
        _dm = r.getDisplayMetrics();
        _removeQueue = new ArrayList<RemoveItem>();
    }

    /**
     * The static getters return null before createResources has run and after destroy. Callers
     * such as onDeleteBlock check the sound manager for null for this reason.
     */
    public static SndManager getSndManager() {
        return _soundManager;
    }

    public static ResManager getResManager() {
        return _resManager;
    }

    public static TypeManager getTypeManager() {
        return _typeManager;
    }

    public static GraphicLinePoolManager getLineManager() { return _lineManager; }

    public QDIYDataManager getQDIYDataManager() {
        return mQDIYDataManager;
    }

    public FontListDownLoadManager getFontListDownLoadManager() {
        return fontListDownLoadManager;
    }

    public LoadSpDiyDataManager getLoadSpDiyDataManager() {
        return loadSpDiyDataManager;
    }


    public EditorController getEditorController() {
        return _editorController;
    }

    /**
     * _model, _view and _activity are held by the base controller; these overrides narrow them to
     * the create-screen types.
     */
    @Override
    public CreateModel getModel() {
        return (CreateModel)_model;
    }

    @Override
    public CreateView getView() {
        return (CreateView)_view;
    }

    @Override
    public CreateActivity getActivity() {
        return (CreateActivity)_activity;
    }

    /**
     * Stops early through failed when the draft database has no comic for the model's id.
     * Otherwise it asks FileUtil to check external storage. The actual loading starts later, in
     * onCheckStoryageState.
     */
    @Override
    public void initialize() {
        super.initialize();
        getActivity().showTitleText(false, null);
        CreateModel model = getModel();
        Comics localComic = UserDraftManager.getInstance().getComicById(model.getComicId());
        if (localComic == null) {
            CreateUtils.trace(this, "initialize() error: can not found out the comic from db.");
            String message = ContextUtil.getApplication().getString(R.string.create_failed);
            failed(message);
            return;
        }

        // check external storage
        FileUtil.checkCurrentStorageEnable(getActivity());
    }

    /**
     * Sticky, so a state posted before this controller registered is still delivered. Removing the
     * sticky event stops a later registration from loading a second time. State 0 loads the comic.
     * States 1 and 2 report a permission or missing-storage message and finish the activity. Any
     * other value is ignored.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCheckStoryageState(WriteStorageStateEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        switch(event.getState()) {
            case 0:
                tryLoadComic();
                break;
            case 1:
                CreateUtils.trace(
                        this,
                        "permission denial",
                        ContextUtil.getApplication().getString(R.string.error_permission_denied)
                );
                getActivity().finish();
                break;
            case 2:
                CreateUtils.trace(
                        this,
                        "external storage missing",
                        ContextUtil.getApplication().getString(R.string.error_external_storage_missing)
                );
                getActivity().finish();
                break;
        }
    }

    /**
     * Chooses how to get the comic JSON from the model's mode. New mode writes an empty comic,
     * recover mode reuses the temp file, and load mode downloads the saved JSON. A mode matching
     * none of the three does nothing.
     */
    @SuppressLint("CheckResult")
    private void tryLoadComic() {
        CreateModel model = getModel();
        String mode = model.getMode();
        if (Constants.EDIT_MODE_NEW.equals(mode)) {
            CreateUtils.trace(this, "initialize() new edit mode");

            // init json to new comic setting
            Observable.create(new ObservableOnSubscribe<ComicJson>() {
                @Override
                public void subscribe(ObservableEmitter<ComicJson> e) throws Exception {
                    getView().showLoadingDialog(
                            ContextUtil.getApplication().getString(R.string.common_please_wait),
                            false
                    );

                    // 创建新的 JSON 文件并写入
                    CreateUtils.trace(this, "init comic temp file");

                    ComicJson comic = new ComicJson();
                    String jsonString = JSONHelper.toJson(comic);

                    // 写入
                    File tempFile = FileUtil.newTempComicFile();
                    FileUtil.writeStrToFile(jsonString, tempFile);
                    e.onNext(comic);
                    e.onComplete();
                }
            })
                    .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                            return RxUtil.newIORetryHandler(throwableObservable);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer<ComicJson>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(ComicJson comicJson) {
                                    CreateModel model = getModel();
                                    // A random seed gives a fresh local filename, and the remote
                                    // JSON path is derived from that filename. The model keeps
                                    // both, and later uploads and saves use them.
                                    String filename = FileUtil.newComicJsonFileName(SecureUtil.getRandomInt());
                                    model.setFilename(filename);
                                    String jsonPath = QiniuApi.newQiniuComicJsonPath(filename);
                                    model.setJsonPath(jsonPath);

                                    comicJson.setTitle(model.getTitle());

                                    comicJson.setAuthorId(Settings.getUserIdAsInt());

                                    // An empty profile nickname falls back to the default author
                                    // string, so the JSON always carries an author name.
                                    String nickname = Settings.getUserProfile().getNickname();
                                    if (TPUtil.isStrEmpty(nickname)) {
                                        nickname = ContextUtil.getApplication().getString(R.string.authordefault);
                                    }
                                    comicJson.setAuthor(nickname);

                                    // The id and dbId in the JSON are both set to the model's
                                    // comic id. syncComicTitle and delComicAndQuit later look up
                                    // the draft by this id.
                                    comicJson.setId(model.getComicId());

                                    comicJson.setDbId(model.getComicId());

                                    comicJson.setCreated(TimeUtil.getCurrentHumanTimeStr());

                                    comicJson.setDevice("android");

                                    model.setComicJson(comicJson);

                                    Settings.setTempComic(model);

                                    getView().dismissLoadingDialog();

                                    //获取模板和图集
                                    Bundle bundle = getActivity().getIntent().getBundleExtra("extra_cloud_bundle");
                                    if(bundle != null) {
                                        ResList resList= (ResList) bundle.getSerializable("extra_cloud_res_list");
                                        if(resList != null) {
                                            if(resList.getBlock_size() == 2) {
                                                initBlock(false, null);
                                            } else if(resList.getBlock_size() == 3) {
                                                initBlock(true, null);
                                            } else {
                                                getView().showCopyAndAddBlockDialog(2);
                                            }
                                        } else {
                                            getView().showCopyAndAddBlockDialog(2);
                                        }
                                    } else {
                                        getView().showCopyAndAddBlockDialog(2);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    getView().dismissLoadingDialog();
                                    CreateUtils.traceError(this, "create comic fail.", e);
                                    CreateUtils.trace(
                                            this,
                                            "create comic fail.",
                                            ContextUtil.getApplication().getString(R.string.error_storage_full)
                                    );
                                    getActivity().finish();
                                }

                                @Override
                                public void onComplete() {
                                    CreateUtils.trace(this, "create comic done");
                                }
                            }
                    );
        } else if (Constants.EDIT_MODE_RECOVER.equals(mode)) {
            CreateUtils.trace(this, "initialize() recovery mode");

            // recover mode
            mIsRecover = true;
            String jsonPath = SettingsManagement.user().getString("KeyTempJsonPath");
            String oldPath = SettingsManagement.user().getString("KeyTempOldPath");
            String title = SettingsManagement.user().getString("KeyTempTitle");
            int comicId = SettingsManagement.user().getInt("KeyTempComicId");

            File tempFile = FileUtil.getTempComicFile();

            if (comicId == 0 || !tempFile.exists()) {
                failed(getActivity().getString(R.string.create_failed));
                return;
            }

            model.setOldJsonPath(oldPath);
            model.setJsonPath(jsonPath);
            model.setComicId(comicId);

            // The local filename is the last part of the stored remote path, so the local and
            // remote names stay paired.
            String filename = FileUtil.stripFilename(jsonPath);
            model.setFilename(filename);

            model.setTitle(title);

            model.setChanged(true);

            loadComic(tempFile);
        } else if (Constants.EDIT_MODE_LOAD.equals(mode)) {
            CreateUtils.trace(this, "initialize() load mode");

            // 从上次编辑位置继续编辑
            String oldJsonPath = model.getJsonPath();
            getModel().setOldJsonPath(oldJsonPath);
            String oldFilename = FileUtil.stripFilename(oldJsonPath);
            File oldJsonFile = FileUtil.getFile(FileUtil.getComicJsonDir(), oldFilename);

            // set new filename
            String newFilename = FileUtil.newComicJsonFileName(SecureUtil.getRandomInt());
            model.setFilename(newFilename);
            String jsonPath = QiniuApi.newQiniuComicJsonPath(newFilename);
            model.setJsonPath(jsonPath);
            Settings.setTempComic(model);

            // try to locate comic json file 先尝试从本地读取JSON文件数据
            final String url = QiniuApi.getQiniuServerURL() + oldJsonPath;

            getView().showLoadingDialog(
                    ContextUtil.getApplication().getString(R.string.common_please_wait),
                    false
            );

            FileUtil.downloadFile(
                    url,
                    oldJsonFile.getAbsolutePath(),
                    new Callback() {
                        @Override
                        public void onSuccess(Result result) {
                            trace("initialize() json success.");
                            loadComic(result.target);
                        }

                        @Override
                        public void onFailed(Exception exception) {
                            // The activity may already be gone when the download fails. In that
                            // case the failure is only logged.
                            trace("initialize() json url not found. " + url);
                            if (getActivity() != null) {
                                failed(getActivity().getString(R.string.create_failed));
                            }
                        }
                    }
            );
        }
    }

    /**
     * Copies the given file into the single temp file unless it already is that file, parses it,
     * and opens the last edited block on the main thread. The retry handler sits after the first
     * map only, so read and tree-parse failures are retried. The editor_version rejection and
     * model conversion errors go straight to onError.
     */
    private void loadComic(File jsonFile) {
        Observable.just(jsonFile)
                .map(new Function<File, JsonObject>() {
                    @Override
                    public JsonObject apply(File s) throws Exception {
                        File tempFile = FileUtil.getTempComicFile();
                        if (s != null && !s.equals(tempFile)) {
                            FileUtil.copy(s, tempFile);
                        }

                        // 尝试读取JSON数据文件
                        // read file
                        JsonObject jsonObject = JSONHelper.loadJson(tempFile);

                        // parse json
                        if (jsonObject == null) {
                            CreateUtils.trace(this, "initialize() json loading failed.");
                            throw new Exception("json file parse fail");
                        }

                        return jsonObject;
                    }
                })
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                        return RxUtil.newIORetryHandler(throwableObservable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Function<JsonObject, ComicJson>() {
                    @Override
                    public ComicJson apply(JsonObject jsonObject) throws Exception {
                        // 尝试解码JSON数据
                        // deserialize object
                        if (jsonObject.has("editor_version")) {
                            // 新版编辑器生成的Json文件不兼容
                            throw new UnsupportedVersionException("editor_version " + jsonObject.get("editor_version"));
                        }

                        ComicJson comicJson = JSONHelper.fromJson(jsonObject, ComicJson.class);
                        if (comicJson == null) {
                            CreateUtils.trace(this, "error json str");
                            throw new Exception("json file parse fail");
                        }
                        return comicJson;
                    }
                })
                .doOnNext(new Consumer<ComicJson>() {
                    @Override
                    public void accept(ComicJson comicJson) throws Exception {
                        // Files below version code 43 get their z order rebuilt block by block.
                        // index starts at 100 and rises to the highest origin z among the other
                        // entities. Pasted fg_item layers are stacked above it, keeping their gaps
                        // above 100, and dialog layers go on top. Example: origins at 110 and 120,
                        // pasted z values 105 and 50, one dialog. index becomes 120, then 125,
                        // then 126, and the dialog gets 127.
                        if (comicJson.getVersionCode() < 43) {
                            // 修复 版本小于 v43 的剧本的图层顺序
                            ArrayList<BlockJson> blocks = comicJson.getBlocks();
                            ArrayList<JsonObject> fgEntities = new ArrayList<>();
                            ArrayList<JsonObject> dialogEntities = new ArrayList<>();
                            for (BlockJson block : blocks) {
                                // The lists are per block, so they are cleared on each pass, and
                                // index restarts at 100 for every block.
                                dialogEntities.clear();
                                fgEntities.clear();
                                // 图层起始索引
                                int index = 100;
                                JsonArray entities = block.getEntities();
                                for (int i = 0; i < entities.size(); i++) {
                                    // 遍历图层找出原始人物的最大的Z索引
                                    JsonElement jsonElement = entities.get(i);
                                    if (jsonElement.isJsonObject()) {
                                        JsonObject entity = jsonElement.getAsJsonObject();
                                        if (entity.has("type")) {
                                            String type = entity.get("type").getAsString();
                                            if ("dialog".equals(type)) {
                                                // 提取出对话框图层
                                                dialogEntities.add(entity);
                                            } else if ("fg_item".equals(type)) {
                                                // 提取出粘贴的人物图层
                                                fgEntities.add(entity);
                                            } else if (entity.has("origin")){
                                                // 提取出剧本上原始人物图层的Z索引
                                                JsonObject origin = entity.get("origin").getAsJsonObject();
                                                int zIndex = origin.get("z").getAsInt();
                                                if(zIndex > index) {
                                                    index = zIndex;
                                                }
                                            }
                                        }
                                    }
                                }
                                // 粘贴人物之间的相对位置可能乱，需要重新校正
                                for (JsonObject fg : fgEntities) {
                                    if (fg.has("origin")) {
                                        JsonObject origin = fg.get("origin").getAsJsonObject();
                                        if (origin.has("z")) {
                                            int zIndex = origin.get("z").getAsInt();
                                            // A pasted z above 100 keeps its distance from 100 on
                                            // top of the current index. Lower values are simply
                                            // placed one step higher.
                                            if(zIndex > 100) {
                                                // 保持原有的相对间隔
                                                index = index + zIndex - 100;
                                            } else {
                                                index += 1;
                                            }
                                            origin.remove("z");
                                            origin.addProperty("z", index);
                                        }
                                    }
                                }
                                // 人物上面是文字背景图层，调整图层
                                for (JsonObject dialog : dialogEntities) {
                                    if (dialog.has("origin")) {
                                        JsonObject origin = dialog.get("origin").getAsJsonObject();
                                        if (origin.has("z")) {
                                            origin.remove("z");
                                            index += 1;
                                            origin.addProperty("z", index);
                                        }
                                    }
                                }
                            }
                        }
                    }
                })
                .subscribeOn(Schedulers.computation())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showLoadingDialog(
                                ContextUtil.getApplication().getString(R.string.common_please_wait),
                                false
                        );
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ComicJson>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ComicJson comicJson) {
                        getModel().setComicJson(comicJson);
                        // 工作台触发 在剧本中打开最后一次编辑的剧本
                        openLastEditBlock();

                        // 恢复拍照状态
                        if (getModel().isRestore() && !TextUtils.isEmpty(getModel().getLastImgPath())) {
                            CreateUtils.trace(this, "restore create activity and handle the cache take photo to crop.");
                            int drawHeight = (_editorController.getModel().isBigBlock()
                                    ? (int) Constants.TP_DRAW_BLOCK_HEIGHT_VERTICAL
                                    : (int) Constants.TP_DRAW_BLOCK_HEIGHT);
                            Uri cropUri = Uri.fromFile(new File(getModel().getLastImgPath()));
                            NewPhotoCropHelp.tailor(new ContextProxy(getActivity()), cropUri,"create", drawHeight);
                            getModel().setRestore(false);
                            getModel().setLastImgPath(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An incompatible version shows the update dialog and closes through
                        // failed(null) only after that dialog is dismissed. Every other error
                        // closes at once with the create-failed message.
                        if (e instanceof UnsupportedVersionException) {
                            // JSON是不兼容的版本
                            UpdateDialog updateDialog = new UpdateDialog(getActivity(), SettingsManagement.global().getString("UPDATE_URL"));
                            updateDialog.setUpdateEditorStyle();
                            updateDialog.setOnUpdateListener(new UpdateDialog.OnUpdateListener());
                            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    failed(null);
                                }
                            });
                            updateDialog.show();
                        } else {
                            failed(getActivity().getString(R.string.create_failed));
                        }
                    }

                    @Override
                    public void onComplete() {
                        // The dialog is dismissed here on success. The error paths leave through
                        // failed, whose closeActivity dismisses it.
                        getView().dismissLoadingDialog();
                    }
                });
    }

    /**
     * Destroys the child controllers first, then drops the scene references. It calls
     * clearTouchAreas on _mainScene, so createScene must have run. The static managers are
     * released after super.destroy, which also makes the static getters return null for any other
     * instance.
     */
    @Override
    public void destroy() {
        if (_editorController != null) {
            _editorController.destroy();
            _editorController = null;
        }

        if (_blockListController != null) {
            _blockListController.destroy();
            _blockListController = null;
        }

        _removeQueue = null;

        _mainScene.clearTouchAreas();
        _mainScene.detachChildren();
        _mainScene = null;
        _bounds = null;
        _dm = null;
        _engineOptions = null;
        _camera = null;

        super.destroy();

        if (_soundManager != null) {
            _soundManager.clear();
            _soundManager = null;
        }

        if (_resManager != null) {
            _resManager.destroy();
            _resManager = null;
        }

        if (_typeManager != null) {
            _typeManager.clear();
            _typeManager = null;
        }

        if (_lineManager != null) {
            _lineManager.destroy();
            _lineManager = null;
        }
    }

    /**
     * The editor takes precedence over the block list whenever both exist. Only when neither
     * exists does the base controller handle the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (_editorController != null) {
            return _editorController.onKeyDown(keyCode, event);
        } else if (_blockListController != null) {
            return _blockListController.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A first back press closes the block list if it is showing, or otherwise runs onBack when the
     * editor is showing. A first back press with neither showing is still consumed. Repeated back
     * presses and all other keys fall through to the base controller.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        trace("onKeyUp() " + keyCode + " " + event.getRepeatCount());

        boolean handled = false;
        if (_blockListController != null && _blockListController.isShowing()
                && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            _blockListController.close();
            handled = true;
        } else if (_editorController != null && _editorController.isShowing()
                && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 其余情况下的返回键直接消费
            handled = true;
        } else if (super.onKeyUp(keyCode, event)) {
            handled = true;
        }

        return handled;
    }

    /**
     * The database update and the deletion of queued preview files run on io. onErrorReturnItem
     * turns a failure there into the same comics item, so the UI step below runs either way.
     */
    @Override
    public void onUpdateComicSuccess(final Comics comics, final boolean is_add_group) {
        Observable.just(comics)
                .doOnNext(new Consumer<Comics>() {
                    @Override
                    public void accept(Comics comics) throws Exception {
                        // update db
                        UserDraftManager.getInstance().updateComic(comics);
                        processRemoveQueues();
                    }
                })
                .onErrorReturnItem(comics)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Comics>() {
                    @Override
                    public void accept(Comics comics) throws Exception {
                        // A publish closes the activity, opens the share screen and then posts a
                        // sticky CommonEvent carrying the comic id as text. The code is 13 when
                        // the comic joins a group, with the intent context as data or any existing
                        // sticky CommonEvent instead. It is 6 for a new comic, and 7 otherwise.
                        if (getModel().isPublishMode()) {
                            getView().dismissPublishDialog();
                            CreateUtils.trace(this, "onUpdateComicSuccess for publish ", getActivity(), R.string.create_publish_success);

                            EventBus.getDefault().post(new CommonEvent(3));

                            // 新手任务新作接口调用
                            if (SettingsManagement.user().getBoolean("KeyNewtaskPublish")) {
                                CreateUmengUtil.clickNewTaskPublish();
                                SettingsManagement.user().put("KeyNewtaskPublish", false);
                            }
                            closeActivity(true, comics);

                            if (is_add_group) {
                                CommonEvent event = new CommonEvent(13, comics.getComic_id() + "");
                                event.setData(getActivity().getIntent().getStringExtra(Constants.KEY_CONTEXT));
                                CommonEvent stickyEvent = EventBus.getDefault().getStickyEvent(CommonEvent.class);
                                if (stickyEvent != null) {
                                    event.setData(stickyEvent);
                                }
                                EventBus.getDefault().postSticky(event);
                            } else if (getModel().getMode().equals(Constants.EDIT_MODE_NEW)) {
                                CommonEvent event = new CommonEvent(6, comics.getComic_id()+"");
                                //为了处理分组数据
                                event.setData(getActivity().getIntent().getStringExtra(Constants.KEY_CONTEXT));
                                EventBus.getDefault().postSticky(event);
                            } else {
                                EventBus.getDefault().postSticky(new CommonEvent(7, comics.getComic_id()+""));
                            }
                        } else {
                            getView().dismissLoadingDialog();
                            // A save that should quit closes through onQuitAfterSaveDraft. A plain
                            // save clears both changed flags, so onBack no longer asks to save,
                            // and records the saved JSON path that quitNoSave later logs.
                            if (isQuitAfterSave) {
                                CreateUtils.trace(this, "onUpdateComicSuccess save only ", getActivity(), R.string.create_save_success);
                                onQuitAfterSaveDraft();
                            } else {
                                if (getModel() != null) {
                                    getModel().setChanged(false);
                                }
                                if(getEditorController() != null) {
                                    if(getEditorController().getModel() != null) {
                                        getEditorController().getModel().setChanged(false);
                                    }
                                }
                                SettingsManagement.user().put("key_comic_json_path", comics.getData_json());
                                getView().showSaveDraftSuccessView();
                            }
                        }
                    }
                });
    }

    /**
     * Network and data failures only dismiss the dialog. The model, the paths and _jsonNeedsUpload
     * stay as they were, so a later save repeats the same step.
     */
    @Override
    public void onUpdateComicNetworkError() {
        CreateUtils.trace(this, "onUpdateComicNetworkError()");
        getView().dismissLoadingDialog();
    }

    @Override
    public void onUpdateComicDataError() {
        CreateUtils.trace(this, "onUpdateComicDataError()");
        getView().dismissLoadingDialog();
    }

    /**
     * Serves the save or quit dialogs opened by onBack. onBack also calls it directly with a null
     * dialog and the negative button when nothing has changed, which is why the dialog is
     * null-checked. In the storyboard dialog the positive button reads cancel, so it only logs.
     * For a block it closes the editor with code 0.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }

        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // 保存之后退出
                trace("onPositiveButton()");
                if (_editorController.getModel().isStoryboard()) {
                    // 编辑分镜时，保存按钮的行为
                    trace("cancel quit edit storyboard");
                } else {
                    CreateUmengUtil.clickSaveFinish();
                    _editorController.close(0);
                }

                break;
            // Leaving a storyboard drops the sub-block key so that openLastEditBlock reopens the
            // parent block. Leaving a normal block quits without saving.
            case DialogInterface.BUTTON_NEGATIVE:
                // 不保存直接退出编辑器(或者是分镜)的处理
                CreateUtils.trace(this, "quitNoSave jsonPath = " + SettingsManagement.user().getString("key_comic_json_path"));
                EditorModel editorModel = _editorController.getModel();
                if (editorModel.isStoryboard()) {
                    // 取消选择了分镜
                    getModel().getComicJson().setLastEditSubBlockKey(null);

                    // 回到分镜所在的剧本
                    openLastEditBlock();
                } else {
                    // 未保存的直接退出编辑器
                    quitNoSave();
                }

                break;
            default:
                break;
        }
    }

    /**
     * 从编辑器退出
     */
    private void quitNoSave() {
        CreateUtils.trace(this, "quitNoSave jsonPath = " + SettingsManagement.user().getString("key_comic_json_path"));
        CreateUmengUtil.clickUnSaveFinish();

        // 草稿不保存退出时，刷新作品列表数据
        if (getModel() != null &&  getModel().isDraft()) {
            EventBus.getDefault().postSticky(new CommonEvent(7, String.valueOf(getModel().getComicId())));
        }

        if (TPUtil.checkTmpComic()) {
            delComicAndQuit();
        } else {
            closeActivity(false, null);
        }
    }

    /**
     * Delete failure and delete success both just close the activity. The local files and the
     * draft record are already gone at that point.
     */
    @Override
    public void onDeleteFail(Exception e, String err_info) {
        closeActivity(false, null);
    }

    @Override
    public void onDeleteSuccess() {
        closeActivity(false, null);
    }

    /**
     * Runs inside every temp save. Once the JSON has been uploaded, the current remote path
     * becomes the old path and a new random filename and path are chosen, so the next upload
     * targets a new object and names the old one. While an upload is still pending, the paths stay
     * as they are and repeated saves reuse them.
     */
    private void refreshFilenames() {
        trace("refreshFilenames() json needs upload " + _jsonNeedsUpload);

        if (!_jsonNeedsUpload) {
            CreateModel model = getModel();

            String oldJsonPath = model.getJsonPath();
            model.setOldJsonPath(oldJsonPath);

            String newFilename = FileUtil.newComicJsonFileName(SecureUtil.getRandomInt());
            model.setFilename(newFilename);

            String jsonPath = QiniuApi.newQiniuComicJsonPath(newFilename);
            model.setJsonPath(jsonPath);
            Settings.setTempComic(model);

            _jsonNeedsUpload = true;
        }
    }

    /**
     * A big block with a template key is read from that asset. If the read fails, the error is
     * reported and a blank big block is used instead. Every new block then gets a white dummy
     * background sized to the screen bounds, is appended, and opens in the editor as new.
     */
    private void createNewBlock(boolean isBigBlock, String templateKey) {
        CreateUtils.trace(this, "createNewBlock", getActivity(), R.string.create_editor_start);

        ComicJson comicJson = getModel().getComicJson();
        BlockJson blockJson;

        if(isBigBlock && !TextUtils.isEmpty(templateKey)) {
            try {
                String template = FileUtil.readStrFromAssetFile(templateKey);
                blockJson = JSONHelper.fromJson(template, BlockJson.class);
            } catch (IOException e) {
                ToastUtil.makeToast(ContextUtil.getApplication().getString(R.string.error_read_block_template_fail));
                CreateUtils.traceError(this, "read block template fail", e);
                CrashReport.postCatchedException(e);
                // 创建一格背景白色的图片
                blockJson = new BlockJson(true);
            }
        } else {
            // 创建一格背景白色的图片
            blockJson = new BlockJson(isBigBlock);
        }

        BgData bgData = ConversionModelManager.createDummyColorBgData(ColorUtils.getRGB(-1));
        blockJson.setBg(bgData.toJSON(getBounds()));
        // The editor index is nextIndex() and the stored order is one more, which matches the
        // 1-based orders that saveComicTempFile writes.
        int next = comicJson.nextIndex();
        blockJson.setOrder(next + 1);

        comicJson.getBlocks().add(blockJson);
        startEditor(next, blockJson, true);
    }

    /**
     * 打开存在剧本或者分镜编辑器
     */
    private void openLastEditBlock() {
        ComicJson comicJson = getModel().getComicJson();

        ArrayList<BlockJson> blocks = comicJson.getBlocks();
        int index = comicJson.getLastEditBlock();
        if (blocks == null || index < 0 || index >= blocks.size()) {
            // 索引无效，改为打开最后一格
            CreateUtils.tracerr(this, "openLastEditBlock() index is invalid.");
            openLastBlock(comicJson);
            return;
        }

        BlockJson blockJson = blocks.get(index);

        String subBlockKey = comicJson.getLastEditSubBlockKey();
        if (TextUtils.isEmpty(subBlockKey)) {
            startEditor(index, blockJson, false);
        } else {
            for (JsonElement jsonElement : blockJson.getEntities()) {
                if(jsonElement.isJsonObject()){
                    JsonObject jsonMap = jsonElement.getAsJsonObject();
                    if (jsonMap.has("type")
                            &&  "storyboard".endsWith(jsonMap.get("type").getAsString())) {
                        if (jsonMap.has("key")
                                && subBlockKey.equals(jsonMap.get("key").getAsString())) {
                            if (jsonMap.has("block")) {
                                StoryBoardData storyBoardData = StoryBoardData.fromJSON(jsonElement);
                                if (storyBoardData != null) {
                                    startStoryboardEditor(storyBoardData);
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            startEditor(index, blockJson, false);
        }
    }

    /**
     * Opens the block at the highest index. With no blocks it reports the failure, but it closes
     * the activity only in recover mode.
     */
    private void openLastBlock(ComicJson comicJson) {
        ArrayList<BlockJson> blocks = comicJson.getBlocks();
        int index = blocks.size() - 1;

        if(index >= 0 ) {
            BlockJson blockJson = comicJson.getBlocks().get(index);
            startEditor(index, blockJson, false);
        } else {
            CreateUtils.tracerr(this, "onEditBlock() index is invalid.", getActivity(), R.string.create_failed);
            if(mIsRecover) {
                closeActivity(false, null);
            }
        }
    }

    /**
     * Drains the resource manager's pending queue on each call. It does nothing once destroy has
     * cleared the manager.
     */
    public void onGameManagedUpdate(float pElapsedSeconds) {
        if (_resManager != null) {
            _resManager.clearQueue();
        }
    }

    /**
     * Writes the temp file first and uploads only the ComicJson it emits. If the write fails,
     * saveComicTempFile's error handling runs and no upload starts.
     */
    private void saveAndUploadComicFile() {
        saveComicTempFile()
                .subscribe(new EmptyObserver<ComicJson>() {
                    @Override
                    public void onNext(ComicJson comicJson) {
                        uploadComicData(comicJson);
                    }
                });
    }

    /**
     * Copies the temp file to the local JSON directory under the model's current filename. It then
     * serialises the ComicJson to bytes and queues a single upload to the new remote path, naming
     * the old one. onErrorReturnItem swallows a copy failure so the upload still goes ahead.
     * Completion arrives later as an UploadEvent keyed by the JSON path and handled in
     * onUploadCallback.
     */
    private void uploadComicData(final ComicJson comicJson) {
        Observable.just(comicJson)
                .doOnNext(new Consumer<ComicJson>() {
                    @Override
                    public void accept(ComicJson comicJson) throws Exception {
                        // 储存数据文件
                        String filename = getModel().getFilename();
                        File toFile = FileUtil.getFile(FileUtil.getComicJsonDir(), filename);
                        File tempFile = FileUtil.getTempComicFile();

                        FileUtil.copy(tempFile, toFile);
                    }
                })
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(comicJson)
                .map(new Function<ComicJson, byte[]>() {
                    @Override
                    public byte[] apply(ComicJson comicJson) throws Exception {
                        return JSONHelper.toJson(comicJson).getBytes();
                    }
                })
                .subscribeOn(Schedulers.computation())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showLoadingDialog(
                                ContextUtil.getApplication().getString(R.string.common_please_wait),
                                false
                        );
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<byte[]>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(byte[] value) {
                        // The model can be gone by the time the bytes are ready. In that case no
                        // upload is queued and the loading dialog stays up.
                        if(getModel() != null) {
                            trace("save() data length " + value.length);
                            trace("save() old qiniu path " + getModel().getOldJsonPath());
                            trace("save() new qiniu path " + getModel().getJsonPath());

                            SingleUploadTask task = new SingleUploadTask(
                                    value,
                                    getModel().getJsonPath(),
                                    getModel().getOldJsonPath(),
                                    new EventUploadCallback()
                            );
                            QiniuManager.getInstance().upload(task); //上传JSON到七牛  需要处理异步回调
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().dismissLoadingDialog();
                        CrashReport.postCatchedException(e);
                        CreateUtils.trace(
                                this,
                                "upload comic json fail.",
                                ContextUtil.getApplication().getString(R.string.error_upload_fail)
                        );
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Deletes only the temp JSON and the temp-comic settings. The named JSON copies and the
     * preview files stay on disk.
     */
    private void cleanTemp() {
        CreateUtils.trace(this, "cleanTemp(alex sample)");
        // only clean temp json
        FileUtil.deleteFile(FileUtil.getTempComicFile());

        Settings.clearTempComic();
    }

    /**
     * Deletes each queued local file that still exists. It runs on the io scheduler from
     * onUpdateComicSuccess, after the database has been updated.
     */
    private void processRemoveQueues() {
        for (RemoveItem item : _removeQueue) {
            if (item.localFile != null && item.localFile.exists()) {
                item.localFile.delete();
            }
        }
    }

    /**
     * Records the publish and draft flags on the model and the quit flag in isQuitAfterSave, all
     * for onUpdateComicSuccess. It then syncs the server directly when the current JSON is already
     * uploaded, or saves and uploads first. After an upload, the JSON upload event calls
     * syncServer.
     */
    private void save(boolean quitAfterSave, boolean isPublish, boolean isSaveAsDraft) {
        trace(
                "save() publish " + isPublish +
                        ", json need upload " + _jsonNeedsUpload +
                        ", quit after save:" + quitAfterSave
        );

        getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
        getModel().setPublishMode(isPublish);
        getModel().setDraft(isSaveAsDraft);
        isQuitAfterSave = quitAfterSave;

        if (!_jsonNeedsUpload) {
            // only update server
            syncServer();
        } else {
            saveAndUploadComicFile();
        }
    }

    /**
     * Copies the block count, the current remote JSON path, the font and the title image into the
     * draft database record, then calls the update API with the publish and draft flags. Results
     * return through the IUpdateComicCallback methods. A missing record closes the activity.
     */
    private void syncServer() {
        Comics comics = UserDraftManager.getInstance().getComicById(
                getModel().getComicId()
        );
        if (comics != null) {
            getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait),false);
            CreateUtils.trace(this, "syncServer() comic json path " + getModel().getJsonPath());
            comics.setBlock_count(getModel().getComicJson().getBlockCount());
            comics.setData_json(getModel().getJsonPath());
            comics.setFont_face(getModel().getComicJson().getFont());
            comics.setTitle_image(getModel().getComicJson().getTitleImage());
            UserDraftManager.getInstance().updateComic(comics);
            if (updateComicApi == null) {
                // Created on first sync and reused, so every later sync reports to this controller
                // through the same API object.
                updateComicApi = new UpdateComicApi(getActivity(), this);
            }
            updateComicApi.updateComicData(comics, getModel().isPublishMode(), getModel().isDraft());
        } else {
            CreateUtils.trace(this, "syncServer() Comics data not found.", getActivity(), R.string.create_failed);
            closeActivity(false, null);
        }
    }

    /**
     * Stores the chosen group id on the draft record and tells the registered callback. A missing
     * record closes the activity, just as in syncServer.
     */
    public void setSelectSerials(String groupId,String groupName) {
            Comics comics = UserDraftManager.getInstance().getComicById(
                    getModel().getComicId()
            );
            if (comics != null) {
                comics.setGroup_id(groupId);
                UserDraftManager.getInstance().updateComic(comics);
                if (mSelectSerialsCallback != null) {
                    mSelectSerialsCallback.onSelected(groupId, groupName);
                }
            } else {
                CreateUtils.trace(this, "syncServer() Comics data not found.", getActivity(), R.string.create_failed);
                closeActivity(false, null);
            }

    }

    public void setOnSelectSerialsCallback(OnSelectSerialsCallback callback) {
        this.mSelectSerialsCallback = callback;
    }

    /**
     * Updates the local comic from the model before showing the publish dialog. The actual
     * publishing starts from onPublish or onPublishAsDraft.
     */
    public void startPublish() {
        trace("startPublish()");

        getModel().updateLocalComic();
        getView().showPublicDialog();
    }

    /**
     * Builds the block-list controller and its view on first use. Later calls destroy the previous
     * model and attach a new one holding the same ComicJson, so changes made in the list act on
     * the live comic.
     */
    private void startBlockList() {
        if (_blockListController == null) {
            _blockListController = new BlockListController(getActivity());

            BlockListView view = new BlockListView(_blockListController);
            view.setDialogManager(getView().getDialogManager());
            _blockListController.setView(view);
        } else {
            _blockListController.getModel().destroy();
        }

        BlockListModel model = new BlockListModel(_blockListController);
        ComicJson comicJson = getModel().getComicJson();
        model.setComicJson(comicJson);
        _blockListController.setModel(model);

        _blockListController.initialize();
    }

    /**
     * Registered without a thread mode, so it runs on the posting thread; onAddBlock moves its UI
     * work to the UI thread for this reason. Type 0 adds a block, 1 edits, 2 only saves the temp
     * file, 3 deletes and 4 closes the list. Other types are ignored.
     */
    @Subscribe
    public void onBlockListEvent(BlockListEvent event) {
        switch (event.eventType) {
            case 0:
                onAddBlock();
                break;
            case 1:
                onEditBlock(event);
                break;
            case 2:
                saveComicTempFile().subscribe(new EmptyObserver<ComicJson>());
                break;
            case 3:
                onDeleteBlock(event);
                break;
            case 4:
                onCloseBlockList();
                break;
        }
    }

    /**
     * Resets the list and opens the last block. The block that was edited before the list opened
     * is not reopened.
     */
    private void onCloseBlockList() {
        _blockListController.reset();
        openLastBlock(getModel().getComicJson());
    }

    /**
     * Removes the block from the live list at once. Then, off the main thread, it queues the
     * block's preview file for deletion unless another remaining block uses the same filename. The
     * zip waits for the temp save, and if the deleted block was the last edited one, lastEditBlock
     * moves to the new last index. Example: deleting order 3 while lastEditBlock is 2, with four
     * blocks left, sets it to 3.
     */
    private void onDeleteBlock(BlockListEvent event) {
        ComicJson comic = getModel().getComicJson();
        final ArrayList<BlockJson> blocks = comic.getBlocks();
        trace("onDeletePage() pre count " + blocks.size());
        final BlockJson block = blocks.remove(event.deleteBlock);
        trace("onDeletePage() after count " + blocks.size());
        if (block != null) {
            Observable.just(block)
                    .doOnNext(new Consumer<BlockJson>() {
                        @Override
                        public void accept(BlockJson blockJson) throws Exception {
                            String oldPreview = blockJson.getBlockFilename();
                            boolean haveCopy = false;
                            if (oldPreview != null) {
                                // 其他格仍在使用该预览图时不删除
                                for (BlockJson item : blocks) {
                                    if (oldPreview.equals(item.getBlockFilename())) {
                                        haveCopy = true;
                                    }
                                }
                            }

                            if (!haveCopy) {
                                RemoveItem item = new RemoveItem();
                                item.localFile = FileUtil.getFile(
                                        FileUtil.getComicTitlesDir(),
                                        FileUtil.stripFilename(oldPreview)
                                );
                                item.url = oldPreview;
                                _removeQueue.add(item);
                            }
                        }
                    })
            .subscribeOn(Schedulers.computation())
            .zipWith(saveComicTempFile(), new BiFunction<BlockJson, ComicJson, BlockJson>() {
                @Override
                public BlockJson apply(BlockJson blockJson, ComicJson comicJson) throws Exception {
                    // Orders are 1-based and lastEditBlock is a 0-based index, hence the minus
                    // one. The deleted block left the list before the save renumbered the others,
                    // so its order still holds its old position.
                    if (blockJson.getOrder() - 1 == comicJson.getLastEditBlock()) {
                        // 删除的是"最后一个编辑的剧本"
                        getModel().getComicJson().setLastEditBlock(blocks.size() - 1);
                        getModel().getComicJson().setLastEditSubBlockKey(null);
                    }

                    return blockJson;
                }
            })
            .doOnSubscribe(new Consumer<Disposable>() {
                @Override
                public void accept(Disposable disposable) throws Exception {
                    getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
                }
            })
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<BlockJson>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BlockJson value) {
                    if(CreateController.getSndManager() != null) {
                        CreateController.getSndManager().playSound("remove");
                    }

                    getView().dismissLoadingDialog();
                }

                @Override
                public void onError(Throwable e) {
                    CreateUtils.trace(
                            this,
                            "deleteFile block fail",
                            ContextUtil.getApplication().getString(R.string.create_editor_delete_block_fail)
                    );
                    getView().dismissLoadingDialog();
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            CreateUtils.trace(
                    this,
                    "deleteFile block fail",
                    ContextUtil.getApplication().getString(R.string.create_editor_delete_block_fail)
            );
        }
    }

    /**
     * Resets the list and opens the selected block. An index outside the block list only reports
     * the failure and leaves the screen as it is.
     */
    public void onEditBlock(BlockListEvent event) {
        BlockListModel model = event.blockListModel;
        _blockListController.reset();
        ArrayList<BlockJson> blocks = getModel().getComicJson().getBlocks();
        int selectedIndex = model.getSelectedIndex();
        trace("onEditBlock() selected " + selectedIndex);
        if (selectedIndex >= 0 && selectedIndex < blocks.size()) {
            BlockJson block = blocks.get(selectedIndex);
            startEditor(selectedIndex, block, false);
        } else {
            CreateUtils.tracerr(this, "onEditBlock() index is invalid.", getActivity(), R.string.create_failed);
        }
    }

    /**
     * Posted from the block list on the posting thread. Closing the list and showing the add-block
     * dialog with argument 0 both need the UI thread.
     */
    public void onAddBlock() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                onCloseBlockList();
                getView().showCopyAndAddBlockDialog(0);
            }
        });
    }

    /**
     * Prepares an EditorModel for one block. The editor works on a clone, and the original is kept
     * as the backup. The comic's last edited block becomes this index with no sub-block. Any
     * special effect on the original is cleared before cloning, so the clone has none either.
     */
    private void startEditor(int selectedIndex, BlockJson block, boolean newBlock) {
        getActivity().showTitleText(false, null);
        // The title counter is 1-based. Opening index 2 of five blocks shows 3 of 5.
        getActivity().setComicBlockCount(selectedIndex + 1, getModel().getComicJson().getBlocks().size());
        initEditorController();
        // 清除特效数据
        if (block.getSpecialEffect() != null) {
            block.setSpecialEffect(null);
        }
        EditorModel model = new EditorModel(_editorController);
        model.setCreateNew(newBlock);
        CreateModel createModel = getModel();
        createModel.getComicJson().setLastEditBlock(selectedIndex);
        createModel.getComicJson().setLastEditSubBlockKey(null);
        model.setBlockIndex(selectedIndex);

        BlockJson cloned = block.clone();
        model.setBlockData(cloned);
        model.setBackupData(block);

        // A new preview name is built from the comic id, the block order and a random seed, and
        // its remote path becomes the preview path. An existing preview becomes the old path so
        // the upload can name it.
        String previewFile = FileUtil.newComicTitleFileName(
                getModel().getComicId(),
                block.getOrder(),
                SecureUtil.getRandomInt(),
                ".png"
        );

        if(block.getBlockFilename() != null && block.getBlockFilename().length() > 0) {
            trace("startEditor() old preview " + block.getBlockFilename());
            trace("startEditor() block index " + model.getBlockIndex());
            model.setOldPreviewPath(block.getBlockFilename());
        }

        String previewPath = QiniuApi.newQiniuComicTitlePath(previewFile);
        model.setPreviewPath(previewPath);

        trace("startEditor() new preview " + previewPath);

        _editorController.setModel(model);

        _editorController.initialize();
    }

    /**
     * Edits a storyboard's inner block in the same editor with block index -1, which is why saving
     * goes through saveStoryboardBlock rather than saveBlock. A storyboard without a block gets a
     * new one with a white background. An existing block first has its earlier mask layers
     * removed, and then one mask layer built from the storyboard's mask image is appended.
     */
    private void startStoryboardEditor(StoryBoardData storyBoardData) {
        if (storyBoardData != null) {
            getActivity().showTitleText(true, ContextUtil.getApplication().getString(R.string.create_comic_edit_storyboard));
            initEditorController();
            BlockJson block = storyBoardData.getBlock();
            EditorModel model = new EditorModel(_editorController);

            if (block == null) {
                // 新建编辑，初始化一个block
                block = new BlockJson("block_storyboard", true);

                BgData bgData = ConversionModelManager.createDummyColorBgData(ColorUtils.getRGB(-1));
                block.setBg(bgData.toJSON(getBounds()));

                model.setCreateNew(true);
            } else {
                // 重新编辑，将蒙版图层移除
                model.setCreateNew(false);
                Iterator<JsonElement> iterator = block.getEntities().iterator();
                while (iterator.hasNext()) {
                    JsonElement jsonElement = iterator.next();
                    if(jsonElement.isJsonObject()){
                        JsonObject jsonMap = jsonElement.getAsJsonObject();
                        if (jsonMap.has("type")
                                &&  "fg_storyboard_mask".endsWith(jsonMap.get("type").getAsString())) {
                            iterator.remove();
                        }
                    }
                }
            }

            // 将key放到block中，防止storyboard的key变化之后，保存的时候无法定位
            block.setParentKey(storyBoardData.getTextureKey());
            getModel().getComicJson().setLastEditSubBlockKey(storyBoardData.getTextureKey());

            /*********************** 将分镜的蒙版图放到block中作为图层一起编辑 ******************************/
            CreateUtils.trace(this, "Create Storyboard Mask：" + storyBoardData.getMask_image());
            ResData storyboardMask = new ResData("fg_storyboard_mask");
            storyboardMask.setIsCloud(true);
            storyboardMask.setKey("storyboard_mask_");
            storyboardMask.setFilename(FileUtil.stripFilename(storyBoardData.getMask_image()));
            storyboardMask.setFullpath(storyBoardData.getMask_image());
            block.getEntities().add(storyboardMask.toJSON(getBounds()));
            model.setStoryboardMaskPath(storyBoardData.getMask_image());
            /*********************** *********************************** ******************************/

            model.setCreateNew(false);
            model.setBlockIndex(-1);

            BlockJson cloned = block.clone();
            cloned.setParentKey(block.getParentKey());
            model.setBlockData(cloned);
            model.setBackupData(block);

            // One random seed becomes the key of the original block and also names the preview
            // file for this storyboard.
            String imageSeed = SecureUtil.getRandomInt();
            block.setKey(imageSeed);
            String previewFile = FileUtil.newComicTitleFileName(
                    getModel().getComicId(),
                    block.getOrder(),
                    imageSeed,
                    ".png"
            );

            if(block.getBlockFilename() != null && block.getBlockFilename().length() > 0) {
                trace("startEditor() old preview " + block.getBlockFilename());
                trace("startEditor() block index " + model.getBlockIndex());
                model.setOldPreviewPath(block.getBlockFilename());
            }

            String previewPath = QiniuApi.newQiniuComicTitlePath(previewFile);
            model.setPreviewPath(previewPath);

            trace("startEditor() new preview " + previewPath);

            _editorController.setModel(model);

            _editorController.initialize();
        } else {
            CreateUtils.trace(this, "Edit storyboard block, but storyboard data is null.");
        }
    }

    /**
     * Creates the editor controller and its view once, drawing into the main scene, so createScene
     * and getBounds must already have run. Later calls only reset the existing editor. The three
     * data managers are passed only at creation.
     */
    private void initEditorController() {
        if (_editorController == null) {
            _editorController = new EditorController(_bounds, getActivity());

            _editorController.setQDIYDataManager(mQDIYDataManager);

            _editorController.setFontListDownLoadManager(fontListDownLoadManager);

            _editorController.setLoadSpDiyDataManager(loadSpDiyDataManager);


            EditorView view = new EditorView(_bounds, _mainScene, _editorController);
            view.setDialogManager(getView().getDialogManager());
            _editorController.setView(view);
        } else {
            _editorController.reset();
        }
    }

    /**
     * Inserts a clone right after the block being edited, renumbers every order from 1, and opens
     * the copy. Example: three blocks while editing index 1. The copy goes in at index 2, the
     * orders become 1 to 4, and the editor opens index 2.
     */
    private void onCopyCurrentBlock() {
        getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
        int index = _editorController.getModel().getBlockIndex();
        ComicJson comic = getModel().getComicJson();
        ArrayList<BlockJson> blocks = comic.getBlocks();

        trace("onCopyCurrentBlock() pre count " + blocks.size());

        BlockJson block = blocks.get(index);
        if (block != null) {
            BlockJson cloned = block.clone();

            blocks.add(index+1, cloned);
            // 重设blocks order
            for (int i = 0; i < blocks.size(); i++) {
                BlockJson cBlock = blocks.get(i);
                cBlock.setOrder(i + 1);
            }

            trace("onCopyCurrentBlock() post count " + blocks.size());

            comic.setBlocks(blocks);

            startEditor(index+1, cloned, false);
            CreateUtils.trace(this, "onCopyCurrentBlock() 复制成功", "复制成功");
        }
        getView().dismissLoadingDialog();
    }

    /**
     * When syncComicTitle changed the title, the temp file is saved first. Either way, the value
     * that follows opens the last block.
     */
    public void onSyncComicTitleAndOpenLastBlock() {
        trace("onSyncComicTitleAndOpenLastBlock()");

        syncComicTitle()
                .flatMap(new Function<Boolean, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Boolean aBoolean) throws Exception {
                        return aBoolean ? saveComicTempFile() : Observable.just(aBoolean);
                    }
                })
                .subscribe(new EmptyObserver<Object>(){
                    @Override
                    public void onNext(Object o) {
                        openLastBlock(getModel().getComicJson());
                    }
                });
    }

    /**
     * Publishes and quits: save runs with quit and publish set, once the title sync and any needed
     * temp save have finished.
     */
    public void onPublish() {
        CreateUtils.trace(this, "onPublish() block = " + getModel().getComicJson().getBlocks().toString());


        syncComicTitle()
                .flatMap(new Function<Boolean, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Boolean aBoolean) throws Exception {
                        return aBoolean ? saveComicTempFile() : Observable.just(aBoolean);
                    }
                })
                .subscribe(new EmptyObserver<Object>(){
                    @Override
                    public void onNext(Object o) {
                        save(true, true, false);
                    }
                });
    }

    /**
     * Saves as a draft without publishing or quitting, so success clears the changed flags and
     * shows the draft-saved view.
     */
    public void onPublishAsDraft() {
        CreateUtils.trace(this, "onPublishAsDraft() block = " + getModel().getComicJson().getBlocks().toString());


        syncComicTitle()
                .flatMap(new Function<Boolean, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Boolean aBoolean) throws Exception {
                        return aBoolean ? saveComicTempFile() : Observable.just(aBoolean);
                    }
                })
                .subscribe(new EmptyObserver<Object>(){
                    @Override
                    public void onNext(Object o) {
                        save(false, false, true);
                    }
                });
    }

    /**
     * Posts sticky CommonEvent 7 for the comic, then closes. While the first-works guide is due,
     * the close waits until the user confirms the guide dialog.
     */
    public void onQuitAfterSaveDraft() {
        getView().dismissPublishDialog();
        EventBus.getDefault().postSticky(new CommonEvent(7, String.valueOf(getModel().getComicId())));
        if(BeginnerSettings.isShowFirstWorks()){
            GuideDialog.setView(getActivity(), getActivity().getSupportFragmentManager(), 0, null, new GuideDialog.IDialogCallback() {
                @Override
                public void onClickConfirm() {
                    closeActivity(false, null);
                }
            });
        }else{
            closeActivity(false, null);
        }
    }

    /**
     * The preview page is given the temp file's path in draft mode, so a changed title is written
     * into that file before the page opens. The page starts with request code 128.
     */
    public void onPreviewComic() {
        trace("onPreviewComic()");

        syncComicTitle()
                .flatMap(new Function<Boolean, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Boolean aBoolean) throws Exception {
                        return aBoolean ? saveComicTempFile() : Observable.just(aBoolean);
                    }
                })
                .subscribe(new EmptyObserver<Object>(){
                    @Override
                    public void onNext(Object o) {
                        CreateModel model = getModel();
                        ComicJson comic = model.getComicJson();
                        String tempPath = FileUtil.getTempComicFile().getAbsolutePath();
                        Bundle b = com.evneren.gugu.activity.H5Activity.make(
                                model.getComicId(),
                                tempPath,
                                Constants.MODE_DRAFT,
                                Settings.getUserProfile().getNickname(),
                                SettingsManagement.getUserId(),
                                model.getTitle(),
                                comic.getTitleImage(),
                                "false",
                                "false",
                                "false"
                        );

                        Intent intent = new Intent();
                        intent.setClass(getActivity(), H5Activity.class);
                        intent.putExtras(b);
                        getActivity().startActivityForResult(intent, 128);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });
    }

    /**
     * Type 0 is the editor closing with its model. The block is written back, as a storyboard or a
     * normal block, and saved to the temp file, and then nextStep decides what follows. Type 1 is
     * raised by saveComicTempFile when a write fails. It offers a forced save or quitting, with a
     * second confirmation before quitting.
     */
    @SuppressLint("CheckResult")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditorEvent(final EditorEvent event) {
        switch (event.type) {
            case 0:
                final EditorModel model = (EditorModel) event.data;
                // 在这里判断分镜和剧本的保存逻辑
                Observable.just(model)
                        .flatMap(new Function<EditorModel, ObservableSource<EditorModel>>() {
                            @Override
                            public ObservableSource<EditorModel> apply(EditorModel model) throws Exception {

                                if (model.isStoryboard()) {
                                    return saveStoryboardBlock(model);
                                }

                                return saveBlock(model);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new EmptyObserver<EditorModel>() {
                            @Override
                            public void onNext(EditorModel model) {
                                // Steps 6, 8 and 9 act at once. Every other step uploads the new
                                // preview image first. The step itself is carried out in
                                // onUploadCallback once that upload's event arrives.
                                switch (model.getNextStep()) {
                                    case 6:
                                        // 编辑分镜
                                        getView().dismissLoadingDialog();
                                        StoryBoardData storyBoardData = model.getStoryboardData();
                                        startStoryboardEditor(storyBoardData);
                                        break;
                                    case 8:
                                        getView().dismissLoadingDialog();
                                        // 打开相册选出普通图片素材
                                        ImagePicker.getInstance().setMultiMode(false);
                                        ImagePicker.getInstance().setCreateBGAlbum(true);
                                        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                                        getActivity().startActivityForResult(intent, 1008);
                                        break;
                                    case 9:
                                        getView().dismissLoadingDialog();
                                        // Add-character types 1 and 2 open another screen with the
                                        // comic id, title and JSON path, then finish this
                                        // activity. Any other type only dismisses the dialog.
                                        switch (model.getAddCharacterType()) {
                                            case 1:
                                                // 进入DIY贴纸页面
                                                SpCharacterGalleryActivity.openFromCreateComic(
                                                        getActivity(),
                                                        getModel().getComicId(),
                                                        getModel().getTitle(),
                                                        getModel().getJsonPath()
                                                );

                                                getActivity().finish();
                                                break;
                                            case 2:
                                                // 进入DIY准备页面
                                                DIYPrepareActivity.open(
                                                        getActivity(),
                                                        getModel().getComicId(),
                                                        getModel().getTitle(),
                                                        getModel().getJsonPath()
                                                );

                                                getActivity().finish();
                                                break;
                                            default:

                                                break;
                                        }
                                        break;
                                    default:
                                        getView().showLoadingDialog(
                                                getActivity().getString(R.string.common_please_wait),
                                                false
                                        );

                                        String previewPath = model.getPreviewPath();
                                        String oldPreviewPath = model.getOldPreviewPath();
                                        // The local preview is looked up in the comic titles
                                        // directory under the same filename as the remote preview
                                        // path. The upload names the old preview path along with
                                        // the new one.
                                        String localPreviewPath = FileUtil.getFilePath(FileUtil.getComicTitlesDir(), FileUtil.stripFilename(previewPath));
                                        trace("onEditorEvent() old qiniu path " + oldPreviewPath);
                                        trace("onEditorEvent() new local path " + localPreviewPath);
                                        trace("onEditorEvent() new qiniu path " + previewPath);
                                        SingleUploadTask task = new SingleUploadTask(
                                                localPreviewPath,
                                                previewPath,
                                                oldPreviewPath,
                                                new EventUploadCallback()
                                        );
                                        QiniuManager.getInstance().upload(task);
                                        break;
                                }
                            }
                        });


                break;
            case 1:
                CreateUtils.trace(this,"onEditorEvent:looper" + Looper.myLooper());
                String title = getActivity().getString(R.string.create_editor_warning);
                String message = getActivity().getString(R.string.error_storage_full_can_not_save_comic);
                String yesButton = getActivity().getString(R.string.create_editor_yessave);
                String noButton = getActivity().getString(R.string.create_editor_nosave);
                getView().showCustomDialog(title, message, yesButton, noButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                // 使用弹出 dialog 的形式提醒用户制作的图片当前将不被保存
                                String title = getActivity().getString(R.string.create_editor_warning);
                                String message = getActivity().getString(R.string.error_comic_no_save_confirm);
                                String yesButton = getActivity().getString(R.string.create_editor_yessave);
                                String noButton = getActivity().getString(R.string.create_editor_nosave);
                                getView().showCustomDialog(title, message, yesButton, noButton, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                forceSave();
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                quitNoSave();
                                                break;
                                        }
                                    }
                                });
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                forceSave();
                                break;

                        }
                    }
                });


                break;
        }
    }

    /**
     * Used after a temp write has failed. It skips the temp file and uploads the in-memory
     * ComicJson directly, or only syncs the server when the JSON is already uploaded. Unlike save,
     * it leaves the draft and quit flags as they were.
     */
    private void forceSave() {
        getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
        getModel().setPublishMode(false);
        if (!_jsonNeedsUpload) {
            // only update server
            syncServer();
        } else {
            uploadComicData(getModel().getComicJson());
        }
    }

    /**
     * Creates the first block and then forwards the cloud bundle, so the editor exists when
     * EditorEvent 19 arrives.
     */
    public void initBlock(boolean isBigBlock, String templateKey) {
        createNewBlock(isBigBlock, templateKey);
        sendCloudBundle();
    }

    /**
     * Reposts the intent's cloud bundle as EditorEvent 19. Without a bundle nothing is sent.
     */
    private void sendCloudBundle() {
        Bundle bundle = getActivity().getIntent().getBundleExtra("extra_cloud_bundle");
        if (bundle != null) {
            EventBus.getDefault().post(new EditorEvent(19, bundle));
        }
    }

    //--------------------------------------------------------Utils-----------------------------------------------------------

    private Observable<EditorModel> saveStoryboardBlock(final EditorModel model) {
        // In the block at lastEditBlock, finds the storyboard entity whose key equals the edited
        // block's parent key. Its block member is then replaced with the edited block's JSON tree.
        // The temp file is saved only when a match was found. The model is emitted either way, so
        // onEditorEvent still runs its next step.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                boolean found = false;
                BlockJson json = model.getBlockData();
                ComicJson comicJson = getModel().getComicJson();
                int lastedEditIndex = comicJson.getLastEditBlock();
                ArrayList<BlockJson> blocks = comicJson.getBlocks();

                CreateUtils.trace(this, "saveStoryboardBlock to block:" + lastedEditIndex);

                if (json != null &&
                        blocks != null &&
                        lastedEditIndex >= 0 &&
                        lastedEditIndex < blocks.size()) {
                    BlockJson lastBlock = blocks.get(lastedEditIndex);
                    for (JsonElement jsonElement : lastBlock.getEntities()) {
                        if (jsonElement.isJsonObject()) {
                            JsonObject jsonMap = jsonElement.getAsJsonObject();
                            if (jsonMap.has("type")
                                    && "storyboard".endsWith(jsonMap.get("type").getAsString())) {
                                if (jsonMap.has("key")
                                        && json.getParentKey().equals(jsonMap.get("key").getAsString())) {

                                    if (jsonMap.has("block")) {
                                        jsonMap.remove("block");
                                    }

                                    jsonMap.add("block", JSONHelper.toJsonTree(json));

                                    CreateUtils.trace(this, "update storyboard block success");

                                    found = true;
                                    break;
                                }
                            }
                        }
                    }
                }

                e.onNext(found);
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.computation())
                .flatMap(new Function<Boolean, ObservableSource<EditorModel>>() {
                    @Override
                    public ObservableSource<EditorModel> apply(Boolean aBoolean) throws Exception {
                        return aBoolean ? saveComicTempFile().map(new Function<ComicJson, EditorModel>() {
                            @Override
                            public EditorModel apply(ComicJson comicJson) throws Exception {
                                return model;
                            }
                        }) : Observable.just(model);
                    }
                });
    }

    /**
     * Replaces the block at the model's index in the live list right away, on the calling thread
     * and before any subscription. It then returns the temp save mapped back to the model. The
     * index must be a valid list position, which is why storyboard models with -1 take the other
     * path.
     */
    private Observable<EditorModel> saveBlock(final EditorModel model) {
        int index = model.getBlockIndex();
        BlockJson json = model.getBlockData();
        trace("onEditorClosed() model index " + model.getBlockIndex());
        trace("onEditorClosed() " + json);
        trace("saveBlock() save json to index " + index);

        ComicJson comic = getModel().getComicJson();
        final ArrayList<BlockJson> list = comic.getBlocks();

        list.set(index, json);

        return saveComicTempFile().flatMap(new Function<ComicJson, ObservableSource<EditorModel>>() {
            @Override
            public ObservableSource<EditorModel> apply(ComicJson comicJson) throws Exception {
                return Observable.just(model);
            }
        });


    }

    /**
     * Nothing runs until a caller subscribes. It marks the model changed and rotates filenames,
     * renumbers the orders, and stamps the count, time, version and title image. It then moves the
     * temp file to a backup and writes the new JSON, moving the backup back if the write throws.
     * IO errors are retried. A final error dismisses the dialog and raises EditorEvent 1 on the
     * main thread.
     */
    private Observable<ComicJson> saveComicTempFile() {
        return Observable.just(getModel())
                .doOnNext(new Consumer<CreateModel>() {
                    @Override
                    public void accept(CreateModel createModel) throws Exception {
                        getView().showLoadingDialog(
                                ContextUtil.getApplication().getString(R.string.common_please_wait),
                                false
                        );

                        createModel.setChanged(true);

                        refreshFilenames();
                    }
                })
                .map(new Function<CreateModel, ComicJson>() {
                    @Override
                    public ComicJson apply(CreateModel createModel) throws Exception {
                        ComicJson comic = createModel.getComicJson();
                        final ArrayList<BlockJson> blocks = comic.getBlocks();

                        for (int i = 0; i < blocks.size(); i++) {
                            BlockJson cBlock = blocks.get(i);
                            cBlock.setOrder(i + 1);
                        }

                        comic.setBlockCount(blocks.size());
                        comic.setLastUpdated(TimeUtil.getCurrentHumanTimeStr());
                        // Stamping version code 63 here keeps loadComic's pre-43 layer repair from
                        // running again on files saved by this method.
                        comic.setVersionCode(63);
                        comic.setVersionName("4.2.0");

                        // The first block's preview becomes the title image. An empty comic keeps
                        // whatever title image it already had.
                        if (comic.getBlocks().size() > 0) {
                            BlockJson firstJson = comic.getBlocks().get(0);
                            comic.setTitleImage(firstJson.getBlockFilename());
                        }

                        return comic;
                    }
                })
                .doOnNext(new Consumer<ComicJson>() {
                    @Override
                    public void accept(ComicJson comicJson) throws Exception {
                        // 备份旧数据
                        File tempFile = FileUtil.getTempComicFile();
                        File backupFile = FileUtil.getTempComicBackupFile();
                        FileUtil.moveFile(tempFile, backupFile);

                        String jsonString = JSONHelper.toJson(comicJson);

                        // 写入
                        try {
                            FileUtil.writeStrToFile(jsonString, tempFile);
                        } catch (IOException e) {
                            // 写入失败要还原
                            FileUtil.moveFile(backupFile, tempFile);
                            throw e;
                        }
                    }
                })
                .retryWhen(new Function<Observable<Throwable>, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
                        return RxUtil.newIORetryHandler(throwableObservable);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().dismissLoadingDialog();
                        onEditorEvent(new EditorEvent(1));
                    }
                })
                .doOnNext(new Consumer<ComicJson>() {
                    @Override
                    public void accept(ComicJson comicJson) throws Exception {
                        getView().dismissLoadingDialog();
                    }
                });
    }

    //------------------------------------------------------------------------------------------------------

    public void createResources() {
        // Builds each shared manager only while it is null, so calling this again, as
        // reloadResources does, keeps the existing managers and only reloads textures and sounds.
        // Font sizes are scaled by scaledDensity; for example, a size of 14 on a screen with
        // scaledDensity 3.0 loads at 42. Creating the sound manager and loading the sounds both
        // depend on the sound setting.
        if (_soundManager == null && Settings.isSoundEnabled()) {
            _soundManager = new SndManager(getActivity().getSoundManager(), getActivity().getMusicManager());
        }

        if(fontListDownLoadManager == null) {
            fontListDownLoadManager = new FontListDownLoadManager(getActivity());
        }

        if(loadSpDiyDataManager == null) {
            loadSpDiyDataManager = new LoadSpDiyDataManager();
        }

        if(mQDIYDataManager == null) {
            mQDIYDataManager = new QDIYDataManager(getActivity());
        }

        if (_typeManager == null) {
            _typeManager = new TypeManager(getActivity().getFontManager(), getActivity().getTextureManager());
            _typeManager.loadFontFromAsset(
                    Constants.TP_DRAW_DEFAULT_FONT_FACE + "small",
                    "Fonts/fixed.ttf",
                    512, 512,
                    Constants.TP_DRAW_DIALOG_FONT_SMALL_SIZE * _dm.scaledDensity
            );

            _typeManager.loadFontFromAsset(
                    Constants.TP_DRAW_DEFAULT_FONT_FACE + "medium",
                    "Fonts/fixed.ttf",
                    512, 512,
                    Constants.TP_DRAW_DIALOG_FONT_MEDIUM_SIZE * _dm.scaledDensity
            );

            _typeManager.loadFontFromAsset(
                    Constants.TP_DRAW_DEFAULT_FONT_FACE + "large",
                    "Fonts/fixed.ttf",
                    768, 768,
                    Constants.TP_DRAW_DIALOG_FONT_LARGE_SIZE * _dm.scaledDensity
            );

            _typeManager.loadFontFromAsset(
                    Constants.TP_DRAW_UI_FONT_FACE,
                    "Fonts/fixed.ttf",
                    256, 256,
                    Constants.TP_DRAW_UI_FONT_SIZE * _dm.scaledDensity
            );

        }

        if(_lineManager == null) {
            _lineManager = GraphicLinePoolManager.initialize(getActivity().getVertexBufferObjectManager());
        }

        if (_resManager == null) {
            _resManager = new ResManager(getActivity().getTextureManager());
        }

        // One try covers every texture and sound, so the first failure is logged and the remaining
        // entries in the list are not loaded.
        try {
            _resManager.loadRes("scale-knob", "Images/Create/xz.png", ResPathType.TYPE_ASSET, 64, 64);
            _resManager.loadRes("settings-knob", "Images/Create/more.png", ResPathType.TYPE_ASSET, 64, 64);
            _resManager.loadRes("turn-around-knob", "Images/Create/zs.png", ResPathType.TYPE_ASSET, 64, 64);
            _resManager.loadRes("deleteFile-knob", "Images/Create/delete_red.png", ResPathType.TYPE_ASSET, 64, 64);
            _resManager.loadRes("mirror-knob", "Images/Create/mirror.png", ResPathType.TYPE_ASSET, 64, 64);
            _resManager.loadRes("explosion-star", "Images/explosion-star.png", ResPathType.TYPE_ASSET, 64, 64);

            // bottom menu
            _resManager.loadRes("menu-copy", "Images/Create/copy_white.png", ResPathType.TYPE_ASSET, 48, 48);
            _resManager.loadRes("menu-up", "Images/Create/up.png", ResPathType.TYPE_ASSET, 48, 48);
            _resManager.loadRes("menu-down", "Images/Create/down.png", ResPathType.TYPE_ASSET, 48, 48);
            _resManager.loadRes("menu-group", "Images/Create/zh.png", ResPathType.TYPE_ASSET, 48, 48);
            _resManager.loadRes("menu-split", "Images/Create/cf.png", ResPathType.TYPE_ASSET, 48, 48);

            // 图片加载时 占位
            _resManager.loadRes("res-loading", "Images/res-loading.png", ResPathType.TYPE_ASSET, 64, 64);
            // load sound effects
            if (Settings.isSoundEnabled()) {
                _soundManager.loadSound("remove", "remove.mp3");
                _soundManager.loadSound("wuiii", "wuiii.mp3");
                _soundManager.loadSound("woosh", "woosh.mp3");
            }
        } catch (Exception e) {
            CreateUtils.traceError(this, "load res fail", e);
        }
    }

    public void reloadResources() {
        createResources();
    }

    /**
     * Touch areas are checked front to back, and binding on action down keeps later moves of a
     * touch with the area it started on.
     */
    public Scene createScene() {
        _mainScene = new Scene();
        _mainScene.setOnAreaTouchTraversalFrontToBack();
        _mainScene.setTouchAreaBindingOnActionDownEnabled(true); //设置多次onAreaTouch属性
        // create background
        Color c = fromHexString(Constants.TP_BG_COLOR);
        Background bg = new Background(c);
        _mainScene.setBackground(bg);
        return _mainScene;
    }

    /**
     * Full screen width by screen height minus the activity's top pixel height, computed once and
     * cached. Example: 1080 by 1920 pixels with a 72-pixel top area gives 1080 by 1848.
     */
    public Size getBounds() {
        // default: assume full screen mode
        if (_bounds == null) {
            float w = _dm.widthPixels;
            float h = _dm.heightPixels-getActivity().getTopPixelHeights();

            _bounds = new Size(w, h);
        }

        return _bounds;
    }

    /**
     * The camera and a fixed resolution both take the bounds. Example: bounds of 1080 by 1848 give
     * a camera from 0,0 to 1080,1848 and a 1080 by 1848 policy. Storing _engineOptions is what
     * isEngineReady checks.
     */
    public EngineOptions getEngineOptions() {
        Size bounds = getBounds();
        _camera = new Camera(0, 0, bounds.getWidth(), bounds.getHeight());
        // create engine options
        FixedResolutionPolicy policy = new FixedResolutionPolicy(((int)bounds.getWidth()), (int)bounds.getHeight());

        trace("getEngineOptions() dm " + bounds.getWidth() + " " + bounds.getHeight() + ", " + _dm.scaledDensity);

        _engineOptions = new EngineOptions(
                false,
                ScreenOrientation.PORTRAIT_FIXED,
                policy,
                _camera
        );
        _engineOptions.getTouchOptions().setNeedsMultiTouch(true);
        if (Settings.isSoundEnabled()) {
            _engineOptions.getAudioOptions().setNeedsSound(true);
            _engineOptions.getAudioOptions().setNeedsMusic(true);
        }

        return _engineOptions;
    }

    public boolean isEngineReady() {
        return _engineOptions != null;
    }

    /**
     * Unregistering while paused means non-sticky editor and block-list events are not delivered
     * in that time. Sticky upload and storage events arrive after resume.
     */
    @Override
    public void pause() {
        super.pause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void resume(Activity createActivity) {
        super.resume(createActivity);
        // The activity reference is replaced so getActivity returns the resumed instance. The
        // child controllers get the same activity.
        _activity = createActivity;

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (_editorController != null) {
            _editorController.resume(createActivity);
        }

        if (_blockListController != null) {
            _blockListController.resume(createActivity);
        }
    }

    /**
     * Sticky, so an upload that finishes while the controller is unregistered is delivered on
     * resume. Events are matched by task key. The editor's preview path continues the editor's
     * next step, and the comic's JSON path marks the JSON as uploaded and syncs the server. The
     * sticky event is removed only when it matches, and only state 2 moves on.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUploadCallback(final UploadEvent event) {
        ITask eventTask = event.task;
        if(event.task instanceof SingleUploadTask) {
            EditorModel editorModel = _editorController.getModel();
            if(editorModel != null && eventTask.getKey() != null && eventTask.getKey().equals(editorModel.getPreviewPath())) {//预览缩略图上传成功之后的回调
                EventBus.getDefault().removeStickyEvent(event);

                if(eventTask.getState() == 2) {
                    getView().dismissLoadingDialog();

                    // Steps 1, 2 and 10 create a normal, a big or a template block, and the
                    // template key is cleared after use. Step 5 copies the block, 7 returns from a
                    // storyboard to its parent, 3 opens the list, 4 starts publishing and 0 saves
                    // and quits. Any other step resets the editor. The HL_27 guide is switched off
                    // by every step that adds a block.
                    switch(editorModel.getNextStep()) {
                        case 1:
                            BeginnerSettings.notShouldGuide("HL_27");
                            createNewBlock(false, null);
                            break;
                        case 2:
                            BeginnerSettings.notShouldGuide("HL_27");
                            createNewBlock(true, null);
                            break;
                        case 10:
                            BeginnerSettings.notShouldGuide("HL_27");
                            createNewBlock(true, editorModel.getTemplateKey());
                            editorModel.setTemplateKey(null);
                            break;
                        case 5:
                            BeginnerSettings.notShouldGuide("HL_27");
                            onCopyCurrentBlock();
                            break;
                        case 7:
                            getModel().getComicJson().setLastEditSubBlockKey(null);
                            openLastEditBlock();
                            break;
                        case 3:
                            startBlockList();
                            break;
                        case 4:
                            startPublish();
                            break;
                        case 0:
                            save(true, false, false);
                            break;
                        default:
                            _editorController.reset();
                            break;
                    }
                } else {
                    getView().dismissLoadingDialog();
                }
            } else if(eventTask.getKey() != null && eventTask.getKey().equals(getModel().getJsonPath())) {//JSON文件上传成功之后的回调
                EventBus.getDefault().removeStickyEvent(event);

                if(eventTask.getState() == 2) {
                    // The flag is cleared before syncServer, so the next temp save moves to a
                    // fresh remote path instead of overwriting the uploaded one.
                    _jsonNeedsUpload = false;
                    syncServer();
                } else {
                    getView().dismissLoadingDialog();
                }
            }
        }
    }

    /**
     * Shows the given message through CreateUtils.trace and then closes without sharing. A null
     * message, as after the update dialog, closes without a message.
     */
    public void failed(String string) {
        CreateUtils.trace(this, "failed()", getActivity(), string);
        closeActivity(
                false,
                null
        );
    }

    /**
     * cleanTemp runs on the calling thread before the UI work. The share screen is opened only
     * when isShare is set and a comic is given.
     */
    public void closeActivity(final boolean isShare, final Comics comic) {
        cleanTemp();

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                getView().dismissLoadingDialog();
                getActivity().finish();

                if(isShare && comic != null) {
                    ComicShareActivity.open(getActivity(), comic, false);
                }

            }
        });
    }

    /**
     * Deletes the local preview and JSON copies and the draft record, then asks the server to
     * delete. The activity closes in onDeleteSuccess or onDeleteFail. A comic id of 0 or less
     * skips the server request.
     */
    public void delComicAndQuit() {
        CreateUtils.trace(this, "delComicAndQuit()");
        CreateModel model = getModel();
        ComicJson comic = model.getComicJson();
        int comicId = comic.getId();
        String previewPath = comic.getTitleImage();
        String jsonPath = model.getJsonPath();

        // 删除本地缩略图文件
        if (!TPUtil.isStrEmpty(previewPath)) {
            FileUtil.deleteFile(FileUtil.getComicTitlesDir(), FileUtil.stripFilename(previewPath));
        }

        // 删除本地json文件
        if (!TPUtil.isStrEmpty(jsonPath)) {
            FileUtil.deleteFile(FileUtil.getComicJsonDir(), FileUtil.stripFilename(jsonPath));
        }

        // 删除本地数据库
        UserDraftManager.getInstance().deleteDraftById(comicId);

        // 删除服务端漫画，在回调中关闭页面
        if (comicId > 0) {
            new ComicDeleteComicApi(getActivity()).delComic(String.valueOf(comicId), this);
        }
    }

    /**
     * Closes the editor with code 3. Without an editor, nothing happens.
     */
    public void onTotalOverView() {
        if (_editorController != null) {
            _editorController.close(3);
        }
    }

    /**
     * During the add-cell beginner guide only a tip is shown, and while a highlight is active
     * nothing happens. With the editor showing, a storyboard always asks for confirmation. A
     * normal block asks only when the comic or the editor model has changed; otherwise it goes
     * straight to the no-save path through onClick. Without the editor, the activity finishes.
     */
    public void onBack() {
        // 新手引导中，提示添加新的一格
        if (BeginnerSettings.isShowCreateAddCell()) {
            getActivity().addNewBlockTip();
        } else if(!Settings.isInHighLight()) {
            if (_editorController != null && _editorController.isShowing()) {
                trace("onBack() editor is showing " + _editorController.isShowing());
                EditorModel model = _editorController.getModel();
                trace("onBack() changed " + model.hasChanged() + ", index " + model.getBlockIndex());
                if (model.isStoryboard()) {
                    String title = getActivity().getString(R.string.create_editor_warning);
                    String message = getActivity().getString(R.string.msg_warning_quit_storyboard_edit);
                    // In this dialog the positive label is cancel and the negative one is ok.
                    // onClick therefore only logs on positive and leaves the storyboard on
                    // negative.
                    String yesButton = getActivity().getString(R.string.cancel);
                    String noButton = getActivity().getString(R.string.ok);
                    getView().showCustomDialog(title, message, yesButton, noButton, CreateController.this);
                } else {
                    // 存在项目未保存
                    if (getModel().getChanged() || model.hasChanged()) {
                        String title = getActivity().getString(R.string.create_editor_warning);
                        String message = getActivity().getString(R.string.create_editor_message);
                        String yesButton = getActivity().getString(R.string.create_editor_yessave);
                        String noButton = getActivity().getString(R.string.create_editor_quit_anyway);
                        getView().showCustomDialog(title, message, yesButton, noButton, CreateController.this);
                    } else {
                        onClick(null, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            } else {
                getActivity().finish();
            }
        }
    }

    public void onFinish() {
        if (_editorController != null) {
            trace("onFinish() editor is not null");
            _editorController.onFinish();
        }
    }

    /**
     * 更新 JSON 中的标题
     */
    public Observable<Boolean> syncComicTitle() {
        // Copies the database title into the JSON when the two differ and emits true, so the
        // caller saves the temp file. It emits false when they are equal or when no draft record
        // exists. The work runs on the subscribing thread.
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                ComicJson comicJson = getModel().getComicJson();
                Comics comics = UserDraftManager.getInstance().getComicById(comicJson.getId());

                if (comics != null && !StringUtil.isEqual(comics.getTitle(), comicJson.getTitle())) {
                    // 保持数据库和json 中的漫画名称一致
                    comicJson.setTitle(comics.getTitle());
                    e.onNext(true);
                } else {
                    e.onNext(false);
                }
            }
        });
    }

    /**
     * Notified by setSelectSerials after the group id has been stored on the draft record.
     */
    public interface OnSelectSerialsCallback{
        void onSelected(String groupId,String groupName);
    }
}
