/*
 * Runs a character editor screen on an AndEngine scene. It sizes the engine from the display,
 * builds the scene, and then either asks the server for a base character (new mode) or parses a
 * locally stored character JSON (load mode). Part changes arrive as "partsChanged" DIYEvents and
 * are applied on the engine update thread. Saving combines a captured preview PNG and the
 * serialized JSON into one BatchUploadTask. A sticky UploadEvent then triggers the edit API, whose
 * callbacks close the activity. The resource managers are static and shared through getters:
 * createResources builds them and destroy releases them. getBounds (or getEngineOptions) must run
 * before initialize, and createScene must run before setupEvents and destroy.
 */
package com.evneren.gugu.modules.spdiy.controllers;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.spdiy.GetBaseCharacterApi;
import com.evneren.gugu.common.api.spdiy.SpDIYCharacterDelApi;
import com.evneren.gugu.common.api.spdiy.SpDIYCharacterEditApi;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.interfaces.IEditDialog;
import com.evneren.gugu.common.utils.BitmapUtils;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.DialogUtil;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.ImageUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.qiniu.BatchUploadTask;
import com.evneren.gugu.common.utils.qiniu.EventUploadCallback;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.utils.qiniu.SingleUploadTask;
import com.evneren.gugu.common.utils.qiniu.UploadEvent;
import com.evneren.gugu.common.utils.secure.SecureUtil;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.controllers.BaseController;
import com.evneren.gugu.modules.create.events.DIYEvent;
import com.evneren.gugu.modules.create.game.CharacterEntity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.DrawEntity;
import com.evneren.gugu.modules.create.game.ResPathType;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.manager.GraphicLinePoolManager;
import com.evneren.gugu.modules.create.manager.LoadSpDiyDataManager;
import com.evneren.gugu.modules.create.manager.ResManager;
import com.evneren.gugu.modules.create.manager.SndManager;
import com.evneren.gugu.modules.create.manager.TypeManager;
import com.evneren.gugu.modules.create.utils.CreateDiyUmengUtil;
import com.evneren.gugu.modules.highlight.event.SpDIYCreateBaseCharacterEvent;
import com.evneren.gugu.modules.spdiy.activity.SpDIYActivity;
import com.evneren.gugu.modules.spdiy.domain.GetBaseCharacterData;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacterDelData;
import com.evneren.gugu.modules.spdiy.domain.SpDIYCharacterEditData;
import com.evneren.gugu.modules.spdiy.domain.SpDiyResatom;
import com.evneren.gugu.modules.spdiy.models.SpDIYModel;
import com.evneren.gugu.modules.spdiy.views.SpDIYView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.ConfigChooserOptions;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FixedResolutionPolicy;
import org.andengine.entity.Rect;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the engine's scene and area touch listener and per-frame update handler, as both dialog
 * callbacks, and as the callback for the three server APIs created in setupApis.
 */
public class SpDIYController extends BaseController
        implements IOnSceneTouchListener, IOnAreaTouchListener, IUpdateHandler, IEditDialog, ICustomDialog,
        GetBaseCharacterApi.GetBaseCharacterApiCallback,SpDIYCharacterDelApi.SpDIYCharacterDelApiCallback,
           SpDIYCharacterEditApi.SpDIYCharacterEditApiCallback{

    /**
     * Created by createScene and nulled in destroy; setupEvents and destroy dereference it without
     * a null check.
     */
    private Scene _mainScene;
    /**
     * Lazily filled by getBounds; setupGameComponents reads this field directly, so it is null
     * there unless getBounds ran first.
     */
    private Size _bounds;
    private DisplayMetrics _dm;
    private EngineOptions _engineOptions;
    private Camera _camera;
    /**
     * Set once in initialize and passed to both file-name builders, so the JSON and preview names
     * of one session come from the same seed.
     */
    private String _randomSeed;

    /**
     * Static managers shared by every instance and returned by the static getters; they are null
     * until createResources runs and null again after destroy.
     */
    private static ResManager _resManager;
    private static SndManager _soundManager;
    private static GraphicLinePoolManager _lineManager;
    private static TypeManager _typeManager;

    private CharacterEntity _characterEntity;
    private VertexBufferObjectManager _vbom;
    /**
     * Created once in createResources and kept for the controller's lifetime; destroy does not
     * release it.
     */
    private LoadSpDiyDataManager loadSpDiyDataManager;
    /**
     * Holds the most recent upload task built by save; onUploadsComplete compares its key with
     * incoming events to ignore other uploads.
     */
    private BatchUploadTask batchUploadTask;
    /**
     * Gender codes sent to the server: the model's "female" maps to "0", and any other value
     * (including null in createNewCharacter) maps to "1".
     */
    public final String GENDER_MALE = "1";
    public final String GENDER_FEMALE = "0";

    /**
     * Returns null when sound was disabled at createResources time or after destroy, so callers
     * must null-check, as playChangeEffectSound does.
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

    public LoadSpDiyDataManager getLoadSpDiyDataManager() {
        return loadSpDiyDataManager;
    }

    private GetBaseCharacterApi mGetBaseCharacterApi;
    private ArrayList<PartData> mPartDatas = new ArrayList<>();
    private SpDIYCharacterDelApi mSpDIYCharacterDelApi;
    private SpDIYCharacterEditApi mSpDIYCharacterEditApi;

    /**
     * Display metrics are captured here because getBounds and the font size in createResources
     * need them before initialize runs.
     */
    public SpDIYController(SpDIYActivity activity) {
        super(activity);
        Resources resources = activity.getWindow().getContext().getResources();
        _dm = resources.getDisplayMetrics();
        setupApis();
    }

    /**
     * Each API gets this controller as its callback, so responses return to the
     * on...Succeed/on...Error methods below.
     */
    private void setupApis() {
        mGetBaseCharacterApi=new GetBaseCharacterApi(_activity,this);
        mSpDIYCharacterDelApi=new SpDIYCharacterDelApi(_activity,this);
        mSpDIYCharacterEditApi=new SpDIYCharacterEditApi(_activity,this);
    }

    public SpDIYActivity getActivity() {
        return (SpDIYActivity) _activity;
    }

    public SpDIYModel getModel() {
        return (SpDIYModel) _model;
    }

    public SpDIYView getView() {
        return (SpDIYView) _view;
    }

    public Scene getScene() {
        return _mainScene;
    }

    public CharacterData getCharacterData() {
        return getModel().getCharacterData();
    }

    public VertexBufferObjectManager getVBOM() {
        return _vbom;
    }

    @Override
    public void initialize() {
        // The seed must exist before createNewCharacter or loadSpDIYCharacter build file names
        // from it.
        _randomSeed = SecureUtil.getRandomInt();
        _vbom = getActivity().getVertexBufferObjectManager();
        // Requires _bounds to be set already; DrawEntity.WORLD_SCALE is derived from it.
        setupGameComponents();
        setupAndroidComponents();
        super.initialize();

        // 通过此地址项判断裸模数据是否存在
        String oldJsonPath = getModel().getJsonPath();
        String oldPreviewPath= getModel().getPreviewPath();
        // The local file is located by stripping the stored key down to its file name inside the
        // character JSON directory.
        File jsonFile = FileUtil.getFile(FileUtil.getCharacterJsonDir(), FileUtil.stripFilename(oldJsonPath));

        // New mode, or any mode with no JSON path, builds a fresh character. Load mode needs both
        // a path and an existing local file. Everything else reports a failure and closes the
        // screen.
        if (getModel().getMode().equals(Constants.EDIT_MODE_NEW) || TPUtil.isStrEmpty(getModel().getJsonPath())) { //判断是否是创建
            trace("initialize() create new character()");
            createNewCharacter();
        }else if (getModel().getMode().equals(Constants.EDIT_MODE_LOAD) && !TPUtil.isStrEmpty(getModel().getJsonPath()) && jsonFile.exists()) {
            trace("initialize() load old character()");
              loadSpDIYCharacter( oldJsonPath, oldPreviewPath ,jsonFile);
        } else {
            CreateUtils.trace(this, "initialize() bundle invalid or json not found.",
                    getActivity(), R.string.diy_failed);
            closeActivity();
        }
        // The title label is updated on the UI thread; an empty title shows the placeholder string
        // instead.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                getActivity().setCharacterName(TPUtil.isStrEmpty(getModel().getTitle()) ? getActivity().getString(R.string.spdiy_activity_name_null) : getModel().getTitle());
            }
        });
    }

    /**
     * Touch areas and children are removed before super.destroy, then every reference is nulled.
     * The static managers are released and nulled so the next instance rebuilds them in
     * createResources.
     */
    @Override
    public void destroy() {
        _mainScene.clearTouchAreas();
        _mainScene.detachChildren();
        super.destroy();
        _mainScene = null;
        _bounds = null;
        _dm = null;
        _engineOptions = null;
        _camera = null;

        if (null != _soundManager) {
            _soundManager.clear();
            _soundManager = null;
        }
        if (null != _resManager) {
           _resManager.destroy();
            _resManager = null;
        }
        if (null != _lineManager) {
            _lineManager.destroy();
            _lineManager = null;
        }
        if (null != _typeManager) {
            _typeManager.clear();
            _typeManager = null;
        }
    }

    /**
     * Registers this controller as touch listener and update handler. The string "onPartsChanged"
     * is passed to addEventListener by name, so renaming that method requires changing this string
     * too.
     */
    @Override
    public void setupEvents() {
        super.setupEvents();

        _mainScene.setOnSceneTouchListener(this);
        _mainScene.setOnAreaTouchListener(this);

        getActivity().getEngine().registerUpdateHandler(this);

        addEventListener(new DIYEvent("partsChanged"), "onPartsChanged", this);
    }

    /**
     * Null checks let this run after the scene or engine is already gone.
     */
    @Override
    public void removeEvents() {
        super.removeEvents();

        if (_mainScene != null) {
            _mainScene.setOnSceneTouchListener(null);
            _mainScene.setOnAreaTouchListener(null);
        }
        if (getActivity().getEngine() != null) {
            getActivity().getEngine().unregisterUpdateHandler(this);
        }
    }

    /**
     * Returning false leaves scene touches unconsumed; all editing input goes through the view and
     * events.
     */
    @Override
    public boolean onSceneTouchEvent(Scene scene, TouchEvent touchEvent) {
        return false;
    }

    @Override
    public boolean onAreaTouched(TouchEvent touchEvent, ITouchArea touchArea, float v, float v1) {
        return false;
    }

    /**
     * Called by the engine every frame once setupEvents has registered this handler.
     */
    @Override
    public void onUpdate(float v) {
        onGameManagedUpdate(v);
    }

    @Override
    public void reset() {

    }

    /**
     * True when the name dialog was opened by onEditName (rename only); false when opened by
     * onSave, where confirming the name also starts the save.
     */
    private boolean mIsOnlyUpdateName;
    /**
     * 保存提交
     * @param editComicName
     */
    @Override
    public void onPositiveButton(EditText editComicName) {
        CreateUtils.tracerr(this,"onPositiveButton(EditText editComicName) mIsOnlyUpdateName=="+mIsOnlyUpdateName);
        String name = editComicName.getText().toString();
        getActivity().setCharacterName(name);
        getModel().setTitle(name);
        getModel().getCharacterData().setName(name);
        if(!mIsOnlyUpdateName) {
            getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
            save();
        }
    }

    /**
     * Callback of the custom dialog that onBack shows when there are unsaved changes. A new
     * character is discarded through quitClean; a loaded one is closed without saving.
     */
    @Override
    public void onPositiveButton() {
        CreateUtils.tracerr(this,"onPositiveButton() mIsOnlyUpdateName=="+mIsOnlyUpdateName);
        if(getModel().getMode().equals(Constants.EDIT_MODE_NEW)){
            quitClean();
        }else {
            CreateDiyUmengUtil.noSaveBack();
            closeActivity();
        }

    }

    /**
     * No action; the editor stays as it is.
     */
    @Override
    public void onNegativeButton() {

    }

    /**
     * 改名字
     */
    public void onEditName() {
        UmengTrackUtils.clickSpDIYName();
        mIsOnlyUpdateName=true;
        if (TPUtil.isStrEmpty(getModel().getCharacterData().getName())) {
            DialogUtil.createEditDialog(getActivity(), ContextUtil.getApplication().getString(R.string.spdiy_activity_dialog_title), "", _activity.getString(R.string.spdiy_activity_dialog_hint), true, this);
        } else {
            DialogUtil.createEditDialog(getActivity(), ContextUtil.getApplication().getString(R.string.spdiy_activity_dialog_title), getModel().getTitle(), _activity.getString(R.string.spdiy_activity_dialog_hint), true, this);
        }
    }

    /**
     *  创建一个新的角色 调用创建返回
     */
    private void createNewCharacter() {
        SpDIYModel model = getModel();

        String filename = FileUtil.newCharacterJsonFileName(true, _randomSeed);
        model.setFilename(filename);

        String key = QiniuApi.newQiniuCharacterJsonPath(filename);
        model.setJsonPath(key);

        String titleFileName = FileUtil.newCharacterTitleFileName(true, _randomSeed, ".png");
        String titleKey = QiniuApi.newQiniuCharacterTitlePath(titleFileName);
        model.setPreviewPath(titleKey);

        CreateUtils.trace(this, "createNewCharacter(gender)" +getModel().getGender());
        // Only the exact string "female" selects GENDER_FEMALE; null or any other value requests
        // the male base.
        mGetBaseCharacterApi.inData("female".equals(getModel().getGender()) ? GENDER_FEMALE : GENDER_MALE);
    }

    /**
     * The old paths are kept so a later save can delete the old local files. New keys are
     * generated so the save writes new files instead of overwriting the loaded ones. Any exception
     * while reading, parsing or building the entity closes the activity.
     */
    private void loadSpDIYCharacter(String oldJsonPath, String oldPreviewPath, File oldFile) {
        try {
            getModel().setOldJsonPath(oldJsonPath);
            getModel().setOldPreviewPath(oldPreviewPath);
            String filename = FileUtil.newCharacterJsonFileName(true, _randomSeed);
            getModel().setFilename(filename);
            String key = QiniuApi.newQiniuCharacterJsonPath(filename);
            getModel().setJsonPath(key);

            String titleFileName = FileUtil.newCharacterTitleFileName(true, _randomSeed, ".png");
            String titleKey = QiniuApi.newQiniuCharacterTitlePath(titleFileName);
            getModel().setPreviewPath(titleKey);

            JsonElement element = new JsonParser().parse(FileUtil.readStrFromFile(oldFile));
            CharacterData data = CharacterData.fromJSON(element);
            getModel().setCharacterData(data);
            _characterEntity = getView().createCharacterEntity(data);
            getModel().setCharacterData(data);
        } catch (Exception e) {
            CreateUtils.trace(this, "loadSpDIYCharacter() json parsing failed.", getActivity(), R.string.diy_failed);
            e.printStackTrace();
            closeActivity();
        }
    }

    /**
     * Silent when sound was disabled at createResources time, since _soundManager stays null.
     */
    private void playChangeEffectSound() {
        if (null != _soundManager) {
            _soundManager.playSound("wuiii");
        }
    }
    /**
     * Returns a new Size copied from the bounds, so callers cannot change _bounds through it.
     */
    public Size getCanvasRenderingSize() {
        float width = getBounds().getWidth();
        float height = getBounds().getHeight();
        return new Size(width, height);
    }
    /**
     * event.data may be a single PartData, which is wrapped in a one-element list, or an
     * ArrayList, which is cast unchecked. Any other type leaves the list null, and the update does
     * nothing.
     */
    public void onPartsChanged(final DIYEvent event) {
        CreateUtils.trace(this, "onPartsChanged");
        ArrayList<PartData> data = null;
        if(PartData.class.isInstance(event.data)){
            data = new ArrayList<PartData> ();
            data.add((PartData)event.data);
        }else if(ArrayList.class.isInstance(event.data)){
            data = (ArrayList<PartData>)event.data;
        }
        final ArrayList<PartData> finalData = data;
        // Entity changes run on the engine update thread so they do not race with the frame that
        // is being drawn.
        getActivity().runOnUpdateThread(new Runnable() {
            @Override
            public void run() {
                if (_characterEntity != null) {
                    if(finalData != null){
                        _characterEntity.updateParts(finalData,null);
                        getView().dismissLoadingDialog();
                        // Marking the model changed makes onBack ask before leaving.
                        getModel().setChanged(true);
                        playChangeEffectSound();
                    }
                }
            }
        });
    }

    /**
     * The parts whose Part.isOriginal() is true form the head list; all parts form the full list.
     * The entity is built right after flip is set, so the spdiy flag, gender, name and id are
     * added to the data afterwards.
     */
    private void createCharacter(ArrayList<PartData>parts, String gender){
        ArrayList<PartData> headData=new ArrayList<>();
        for(int i=0;i<parts.size();i++){
            PartData partData=parts.get(i);
            Part part=partData.getPart();
            if(part.isOriginal()){
                headData.add(partData);
            }
        }
        CharacterData data = new CharacterData(headData,parts);
        data.setFlip(-1);
        _characterEntity = getView().createCharacterEntity(data);
        data.setSpdiy(true);
        data.setGender(gender);
        data.setName(getModel().getTitle());
        data.setDbId(String.valueOf(getModel().getCharacterId()));
        // Direction and code come from mDirection, which onGetBaseCharacterApiSucceed sets. They
        // are applied only when the first part exists.
        if(parts.size() > 0 && parts.get(0) != null){
            data.setCode(""+ConversionModelManager.getDirection(mDirection));
            data.setDirection(ConversionModelManager.getDirection(mDirection));
        }
        getModel().setCharacterData(data);
        getModel().setGender(gender);
        getModel().setChanged(true);
        playChangeEffectSound();
        EventBus.getDefault().post(new SpDIYCreateBaseCharacterEvent());
    }

    private void setupAndroidComponents() {

    }

    /**
     * The scale is the canvas width in draw blocks; for example, a bounds width of twice
     * TP_DRAW_BLOCK_WIDTH gives 2.
     */
    private void setupGameComponents() {
        DrawEntity.WORLD_SCALE = _bounds.getWidth() / Constants.TP_DRAW_BLOCK_WIDTH;
    }

    /**
     * Each frame first flushes the resource manager's queue, then forwards the frame time to the
     * view.
     */
    public void onGameManagedUpdate(float pElapsedSeconds) {
        if (_resManager != null) {
            _resManager.clearQueue();
        }
        if (_view != null) {
            getView().onGameManagedUpdate(pElapsedSeconds);
        }
    }
    private void save(){
        // zip waits for both byte arrays. The JSON is required: an empty array throws and ends in
        // onError. The preview is optional, because capturePreview turns its errors into an empty
        // array that is only traced here.
        Observable.zip(capturePreview(), getCharacterJsonByte(), new BiFunction<byte[], byte[], BatchUploadTask>() {
            @Override
            public BatchUploadTask apply(byte[] bytes, byte[] bytes2) throws Exception {
                if(bytes2!=null&&bytes2.length>0) {
                    //创建BatchUploadTask
                    batchUploadTask = new BatchUploadTask().setUploadCallback(new EventUploadCallback());
                    //创建json的 SingleUploadTask并且放进BatchUploadTask
                    SingleUploadTask singleUploadTask = new SingleUploadTask(bytes2, getModel().getJsonPath());
                    batchUploadTask.addTask(singleUploadTask);
                    if(bytes!=null&&bytes.length>0) {
                        //创建png的 SingleUploadTask并且放进BatchUploadTask
                         singleUploadTask = new SingleUploadTask(bytes, getModel().getPreviewPath());
                        batchUploadTask.addTask(singleUploadTask);
                    }else{
                        CreateUtils.trace(this, "preview character fail");
                    }
                    return batchUploadTask;
                }
                throw new Exception("parse json byte fail");
            }
        }).subscribe(new Observer<BatchUploadTask>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BatchUploadTask value) {
                // Starts the uploads; the result arrives later as a sticky UploadEvent in
                // onUploadsComplete, not through this observer.
                value.startBatchUpload();
            }

            // Failures here are traced and the loading dialog is dismissed. No API call follows, so
            // the screen stays open.
            @Override
            public void onError(Throwable e) {
                CreateUtils.trace(this, ContextUtil.getApplication().getString(R.string.error_upload_fail),  ContextUtil.getApplication().getString(R.string.error_upload_fail));
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        getView().dismissLoadingDialog();
                    }
                });
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Clears the rename-only flag so that confirming the name dialog also saves. Without a name,
     * the dialog is shown first and its positive button calls save.
     */
    public void onSave() {
        CreateUtils.tracerr(this,"quit mIsOnlyUpdateName=="+mIsOnlyUpdateName);
        mIsOnlyUpdateName=false;
        if (TPUtil.isStrEmpty(getModel().getCharacterData().getName())) {
            DialogUtil.createEditDialog(getActivity(), ContextUtil.getApplication().getString(R.string.spdiy_activity_dialog_title), "", _activity.getString(R.string.spdiy_activity_dialog_hint), true, this);
        } else {
            getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
            save();
        }
    }

    /**
     * Each manager is created only when null, so reloadResources can call this again without
     * duplicates. The sound manager is skipped when sound is disabled. Font size scales with
     * scaledDensity; for example, a density of 3 triples TP_DRAW_UI_FONT_SIZE.
     */
    public void createResources() {
        if (_soundManager == null && Settings.isSoundEnabled()) {
            _soundManager = new SndManager(getActivity().getSoundManager(), getActivity().getMusicManager());
        }
        if (_resManager == null) {
            _resManager = new ResManager(getActivity().getTextureManager());
        }
        if (_typeManager == null) {
            _typeManager = new TypeManager(getActivity().getFontManager(), getActivity().getTextureManager());
            _typeManager.loadFontFromAsset(Constants.TP_DRAW_UI_FONT_FACE, "Fonts/fixed.ttf", 256, 256, Constants.TP_DRAW_UI_FONT_SIZE * _dm.scaledDensity);
        }
        if(null == loadSpDiyDataManager){
            loadSpDiyDataManager = new LoadSpDiyDataManager();
        }
        // Asset load failures are only printed, so the line manager below is still created.
        try {
            _resManager.loadRes("explosion-star", "Images/explosion-star.png", ResPathType.TYPE_ASSET, 64, 64);
            _resManager.loadRes("res-loading", "Images/res-loading.png", ResPathType.TYPE_ASSET, 64, 64);

            if (Settings.isSoundEnabled()) {
                _soundManager.loadSound("wuiii", "wuiii.mp3");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        if (_lineManager == null) {
            _lineManager = GraphicLinePoolManager.initialize(getActivity().getVertexBufferObjectManager());
        }
    }

    public void reloadResources() {
        createResources();
    }

    /**
     * Front-to-back traversal gives the topmost touch area the event first. Binding on ACTION_DOWN
     * keeps move and up events with the area touched at down. The transparent background lets the
     * view beneath show through.
     */
    public Scene createScene() {
        _mainScene = new Scene();
        _mainScene.setOnAreaTouchTraversalFrontToBack();
        _mainScene.setTouchAreaBindingOnActionDownEnabled(true);
        Color c = new Color(Color.TRANSPARENT);
        _mainScene.getBackground().setColor(c);
        return _mainScene;
    }

    /**
     * Width is 65% of the screen width and height is the screen height minus the activity's top
     * bar. For example, 1080x1920 with a 200 px top gives 702x1720, computed once and cached.
     */
    public Size getBounds() {

        if (_bounds == null) {
            float w = _dm.widthPixels*0.65f;
            float h = _dm.heightPixels - getActivity().getTopPixelHeights();
            _bounds = new Size(w, h);
        }
        return _bounds;
    }

    /**
     * Camera and fixed resolution both match getBounds; the int cast drops fractions, so 702.4
     * becomes 702. Requesting 8 alpha bits lets the transparent scene background work. Sound and
     * music are requested under the same setting that createResources uses.
     */
    public EngineOptions getEngineOptions() {
        Size bounds = getBounds();
        _camera = new Camera(0, 0, bounds.getWidth(), bounds.getHeight());
        FixedResolutionPolicy policy = new FixedResolutionPolicy((int)bounds.getWidth(), (int)bounds.getHeight());

        trace("getEngineOptions() dm " + bounds.getWidth() + " " + bounds.getHeight());

        _engineOptions = new EngineOptions(false, ScreenOrientation.PORTRAIT_FIXED, policy, _camera);
        _engineOptions.getTouchOptions().setNeedsMultiTouch(true);
        ConfigChooserOptions configChooserOptions = _engineOptions.getRenderOptions().getConfigChooserOptions();
        configChooserOptions.setRequestedRedSize(8);
        configChooserOptions.setRequestedGreenSize(8);
        configChooserOptions.setRequestedBlueSize(8);
        configChooserOptions.setRequestedAlphaSize(8);
        configChooserOptions.setRequestedDepthSize(16);

        if (Settings.isSoundEnabled()) {
            _engineOptions.getAudioOptions().setNeedsSound(true);
            _engineOptions.getAudioOptions().setNeedsMusic(true);
        }
        return _engineOptions;
    }

    /**
     * True once getEngineOptions has run; destroy resets it.
     */
    public boolean isEngineReady() {
        return _engineOptions != null;
    }

    /**
     * EventBus registration follows the screen lifecycle. The isRegistered checks matter because
     * EventBus rejects a second register call for the same subscriber.
     */
    public void pause() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Rebinds the activity reference. A sticky UploadEvent posted while paused is delivered again
     * once registration resumes.
     */
    public void resume(Activity spDiyActivity) {
        _activity = spDiyActivity;
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onBack() {
        CreateDiyUmengUtil.clickDiyCreateBack();
        // A missing entity always leads to quitClean, even when the model is marked changed.
        // Unchanged new characters are discarded; unchanged loaded ones just close; changed ones
        // ask first.
        if ((!getModel().getChanged() && getModel().getMode().equals(Constants.EDIT_MODE_NEW))||_characterEntity == null) {
            quitClean();
        } else if(!getModel().getChanged()&& getModel().getMode().equals(Constants.EDIT_MODE_LOAD)){
            CreateDiyUmengUtil.noSaveBack();
            closeActivity();
        } else if(getModel().getChanged()){
            String title = getActivity().getString(R.string.spdiy_activity_dialog_quit_title);
            String message = getActivity().getString(R.string.diy_quit_message);
            DialogUtil.createCustomDialog(getActivity(), title, message, 2, this);
        }
    }

    /**
     * Capture preview image
     * @return Observable<byte[]>
     */
    public Observable<byte[]> capturePreview(){
        return getView().capturePreview().map(new Function<Bitmap, Bitmap>() {
            @Override
            public Bitmap apply(Bitmap bitmap) throws Exception {
                Rect gameAreaRect = getView().getGameAreaRect();

                return ImageUtil.resetBitmapSize(bitmap, (int)gameAreaRect.getWidth(), (int)gameAreaRect.getHeight(), true);
            }
        }).subscribeOn(Schedulers.computation()).doOnNext(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                String key = getModel().getPreviewPath();
                String filename = FileUtil.stripFilename(key);
                File preview = FileUtil.getFile(FileUtil.getCharacterTitlesDir(), filename);
                //save preview
                FileUtil.saveBitmapToFileSilent(bitmap, ".png", preview);

                String oldKey = getModel().getOldPreviewPath();
                //remove local old preview if have
                trace("uploadFiles() old preview " + oldKey);
                trace("uploadFiles() new preview " + key);
                // The old preview is removed only after the new file exists and when the keys
                // differ, so a failed write keeps the previous image.
                if (preview.exists() && oldKey != null && oldKey.length() > 0 && !key.equals(oldKey)) {
                    String oldFileName = FileUtil.stripFilename(oldKey);
                    FileUtil.deleteFile(FileUtil.getCharacterTitlesDir(), oldFileName);
                }
            }
        }).subscribeOn(Schedulers.io()).map(new Function<Bitmap, byte[]>() {
            @Override
            public byte[] apply(Bitmap bitmap) throws Exception {
                return BitmapUtils.bitmapToByte(bitmap);
            }
        }).onErrorReturnItem(new byte[0]).subscribeOn(Schedulers.computation()).doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
            }
        });
    }

    /**
     * 获取角色JSON文件保存下来并返回byte
     * @return Observable<byte[]>
     */
    private Observable<byte[]> getCharacterJsonByte(){
        return  Observable.just(getModel()).map(new Function<SpDIYModel, byte[]>() {
            @Override
            public byte[] apply(SpDIYModel model) throws Exception {
                getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
                String jsonPath = model.getJsonPath();
                String oldJsonKey = model.getOldJsonPath();

                File mainData = FileUtil.getFile(FileUtil.getCharacterJsonDir(), FileUtil.stripFilename(jsonPath));

                CharacterData characterData = getModel().getCharacterData();
                characterData.setDbId(String.valueOf(getModel().getCharacterId()));
                characterData.setName(getModel().getTitle());
                JsonElement jsonElement = characterData.toJSON(null);
                String jsonStr = JSONHelper.toJson(jsonElement);

                CreateUtils.trace(this, "getCharacterJsonStr(): " + jsonStr);
                try {
                    //save main data
                    FileUtil.writeStrToFile(jsonStr, mainData);
                } catch (IOException e) {
                    CreateUtils.traceError(this, "save character json to file fail.", e);
                    FileUtil.delete(mainData);
                }
                //delete old json if its exists
                if (oldJsonKey != null && oldJsonKey.length() > 0 && !jsonPath.equals(oldJsonKey)) {
                    String oldFileName = FileUtil.stripFilename(oldJsonKey);
                    FileUtil.deleteFile(FileUtil.getCharacterJsonDir(), oldFileName);
                }

                trace("uploadFiles() old qiniu json path " + oldJsonKey);
                trace("uploadFiles() new local json path " + mainData);
                trace("uploadFiles() new qiniu json path " + jsonPath);

                // Encoded with the platform default charset.
                return jsonStr.getBytes();
            }
        });
    }

    /**
     * Sticky and on the main thread, so an event posted while paused is still handled on resume.
     * Events for other tasks are ignored; a matching event is removed from the sticky store so it
     * is not delivered twice.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUploadsComplete(UploadEvent event) {
        if (batchUploadTask!=null&&batchUploadTask.getKey().equals(event.task.getKey())) {
            EventBus.getDefault().removeStickyEvent(event);
            CreateUtils.trace(this, "onUploadsComplete() character id " + getModel().getCharacterId());
            // A state of 2 leads to the edit API call with the new keys; any other state only
            // dismisses the dialog and keeps the editor open.
            if (event.task.getState()==2) {
                if (getModel() != null) {
                    CreateUtils.trace(this, "onUploadsComplete() character sex " + getModel().getGender());
                    String gender = getModel().getGender().equals("female") ? GENDER_FEMALE : GENDER_MALE;

                    mSpDIYCharacterEditApi.initData("" + getModel().getCharacterId(),
                            getModel().getTitle(),
                            gender, getModel().getJsonPath(), getModel().getPreviewPath());
                } else {
                    getView().dismissLoadingDialog();
                    CreateUtils.trace(this, "onUploadsComplete() character data not found. " + getModel().getCharacterId(), getActivity(), R.string.diy_failed);
                    closeActivity();
                }
            } else {
                getView().dismissLoadingDialog();
            }
        }
    }

    /**
     * Removes the local preview and JSON for the current keys. The server record is deleted only
     * for a positive id, and closing the activity is left to the delete callbacks.
     */
    public void quitClean() {
        CreateUtils.trace(this, "delComicAndQuit()");
        SpDIYModel model = getModel();

        String previewPath = model.getPreviewPath();
        String jsonPath = model.getJsonPath();

        if (!TPUtil.isStrEmpty(previewPath)) {
            FileUtil.deleteFile(FileUtil.getCharacterTitlesDir(), FileUtil.stripFilename(previewPath));
        }

        if (!TPUtil.isStrEmpty(jsonPath)) {
            FileUtil.deleteFile(FileUtil.getCharacterJsonDir(), FileUtil.stripFilename(jsonPath));
        }
        int cId=model.getCharacterId();
        if(cId>0) {
            mSpDIYCharacterDelApi.onDelCharacter("" + model.getCharacterId());
        }
    }

    public void failed(String reason) {
        CreateUtils.trace(this, "failed()", reason);
        closeActivity();
    }

    /**
     * Deletes the temp-cache copy named after the preview key. Dismissing and finishing are posted
     * to the UI thread, so any thread may call this.
     */
    public void closeActivity() {
        if(getModel()!=null) {
            FileUtil.deleteFile(FileUtil.getTempCacheDir(), FileUtil.stripFilename(getModel().getPreviewPath()));
        }

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                getView().dismissLoadingDialog();
                getActivity().finish();
            }
        });
    }

    /**
     * @param data
     * 根据基础角色数据生成部件并创建角色
     */
    private void createDIYByGender(GetBaseCharacterData data){
        CreateUtils.trace(this, "createDIYByGender");
        getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
        ArrayList<PartData> partDatas=new ArrayList<>();
        if (data != null) {
            List<SpDiyResatom> mList = data.getBaseResList();
            if(mList!=null) {
                for (int i = 0; i < mList.size(); i++) {
                    PartData mPartData = ConversionModelManager.createPartDummyPartData(mList.get(i));
                    partDatas.add(mPartData);
                }
                mPartDatas = partDatas;
                createCharacter(mPartDatas,getModel().getGender());
            }
            getView().dismissLoadingDialog();
        } else {
                CreateUtils.trace(this, "createDIYByGender() data==null" +getModel().getGender());
                getView().dismissLoadingDialog();
        }
    }
    @Override
    public void onGetBaseCharacterApiSucceed(GetBaseCharacterData data) {
        CreateUtils.trace(this, "onGetBaseCharacterApiSucceed()");
        if (data != null) {
            // mDirection must be set before createDIYByGender, because createCharacter reads it.
            mDirection = data.getDirection();
            createDIYByGender(data);
        }
    }

    /**
     * Only traced; no character exists, so a later onBack goes through quitClean.
     */
    @Override
    public void onGetBaseCharacterApiError() {
        CreateUtils.trace(this, "onGetBaseCharacterApiError()");
    }

    /**
     * Success and failure both close; the local files were already removed in quitClean.
     */
    @Override
    public void onSpDIYCharacterDelApiSucceed(SpDIYCharacterDelData data) {
        CreateUtils.trace(this, "onSpDIYCharacterDelApiSucceed()");
        closeActivity();
    }

    @Override
    public void onSpDIYCharacterDelApiError() {
        CreateUtils.trace(this, "onSpDIYCharacterDelApiError()");
        closeActivity();
    }

    /**
     * 方向
     */
    private String mDirection;
    /**
     * Both edit callbacks dismiss the dialog and close the screen; only success records the save
     * events and reports create_save_success.
     */
    @Override
    public void onSpDIYCharacterEditApiSucceed(SpDIYCharacterEditData data) {
        getView().dismissLoadingDialog();
        CreateDiyUmengUtil.saveBack();
        CreateDiyUmengUtil.saveDiySuccess();
        CreateUtils.trace(this, "onSpDIYCharacterEditApiSucceed() " + data.getCharacter().getCharacter_id(), getActivity(), R.string.create_save_success);
        closeActivity();
    }

    @Override
    public void onSpDIYCharacterEditApiError() {
        getView().dismissLoadingDialog();
        CreateUtils.trace(this, "onSpDIYCharacterEditApiError()");
        closeActivity();
    }
}
