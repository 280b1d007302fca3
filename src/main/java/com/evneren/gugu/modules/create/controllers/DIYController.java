/*
 * Drives the character DIY editor screen: it builds the AndEngine engine options, scene and shared
 * resource managers, loads or creates a character's data, and keeps the character entity and the
 * menu view in step as DIY events change parts. Saving zips a scaled preview capture with the
 * serialized character JSON, writes both locally under newly generated paths, uploads them as one
 * batch, and on a matching sticky upload event updates the server record. Setup order matters:
 * getBounds must have run (for example through getEngineOptions) before initialize,
 * createResources fills static managers that destroy later releases, and EventBus registration
 * follows pause and resume. Quitting a new character removes its local files and, when an id is
 * set, its server record.
 */
package com.evneren.gugu.modules.create.controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.diy.DeleteCharacterApi;
import com.evneren.gugu.common.api.diy.UpdateCharacterApi;
import com.evneren.gugu.common.db.QDIYDataManager;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.interfaces.IEditDialog;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.DialogUtil;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.qiniu.BatchUploadTask;
import com.evneren.gugu.common.utils.qiniu.EventUploadCallback;
import com.evneren.gugu.common.utils.qiniu.SingleUploadTask;
import com.evneren.gugu.common.utils.qiniu.UploadEvent;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.activity.DIYActivity;
import com.evneren.gugu.modules.create.events.DIYEvent;
import com.evneren.gugu.modules.create.game.CharacterEntity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.DrawEntity;
import com.evneren.gugu.modules.create.game.ResPathType;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.manager.GraphicLinePoolManager;
import com.evneren.gugu.modules.create.manager.ResManager;
import com.evneren.gugu.modules.create.manager.SndManager;
import com.evneren.gugu.modules.create.manager.TypeManager;
import com.evneren.gugu.modules.create.models.DIYModel;
import com.evneren.gugu.modules.create.views.DIYView;
import com.evneren.gugu.modules.create.views.android.view.menu.QCreateCharacterMenuView;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.BitmapUtils;
import com.evneren.lib.core.common.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FixedResolutionPolicy;
import org.andengine.engine.options.resolutionpolicy.IResolutionPolicy;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the engine's scene touch listener, area touch listener and per-frame update handler, and
 * as the callback target for the update and delete character APIs and for both the edit-title and
 * quit-confirmation dialogs.
 */
public class DIYController extends BaseController implements IOnSceneTouchListener,IOnAreaTouchListener,IUpdateHandler,UpdateCharacterApi.IUpdateCharacterCallback, DeleteCharacterApi.IDeleteCharacterCallback, IEditDialog, ICustomDialog {

    /**
     * Root scene built by createScene; setupEvents and destroy dereference it, so it must exist
     * before they run.
     */
    private Scene _mainScene;
    /**
     * Lazily computed screen area below the activity's top pixel height; see getBounds.
     */
    private Size _bounds;
    private EngineOptions _engineOptions;
    private Camera _camera;
    private VertexBufferObjectManager _vbom;
    /**
     * Frame counter advanced in onGameManagedUpdate and kept within 0 to 1024.
     */
    private int _counter = 0;
    private DisplayMetrics _dm;
    private CharacterEntity _characterEntity;
    private QCreateCharacterMenuView _QCreateCharacterMenuView;

    /**
     * These managers are static, so every controller instance shares them and they live until
     * destroy releases them; createResources only builds the ones still null.
     */
    private static SndManager _soundManager;
    private static ResManager _resManager;
    private static GraphicLinePoolManager _lineManager;
    private static TypeManager _typeManager;
    private QDIYDataManager qDiyDataManager;
    /**
     * Kept so onUploadsComplete can tell this save's upload event apart from others by key.
     */
    private BatchUploadTask batchUploadTask;
    /**
     * Created on first use in quitClean and reused afterwards.
     */
    private DeleteCharacterApi mDeleteCharacterApi;

    /**
     * Returns null when sound is disabled, because createResources builds the sound manager only
     * if sound is enabled, and also after destroy.
     */
    public static SndManager getSndManager(){
        return _soundManager;
    }

    public static ResManager getResManager(){
        return _resManager;
    }

    public static TypeManager getTypeManager(){return _typeManager;}

    public DIYController(DIYActivity activity){
        super(activity);
        // Display metrics are read here because getBounds and createResources depend on them
        // later.
        _dm = getActivity().getWindow().getContext().getResources().getDisplayMetrics();
        qDiyDataManager = new QDIYDataManager(getActivity());
    }

    @Override
    public DIYActivity getActivity(){
        return (DIYActivity) _activity;
    }

    @Override
    public DIYModel getModel(){
        return (DIYModel) _model;
    }

    @Override
    public DIYView getView(){
        return (DIYView)_view;
    }

    public Scene getScene(){
        return _mainScene;
    }

    public CharacterData getCharacterData(){
        return this.getModel().getCharacterData();
    }

    public QDIYDataManager getEditDBManager() {
        return qDiyDataManager;
    }

    public VertexBufferObjectManager getVBOM(){
        return _vbom;
    }

    @Override
    public void initialize(){
        // Both new file names below, JSON and preview, are built from this same random value.
        String r = SecureUtil.getRandomInt();
        //init quick reference variables
        _vbom = getActivity().getVertexBufferObjectManager();

        //setup components
        this.setupGameComponents();
        // setupGameComponents, just above, reads _bounds directly, so getBounds must already have
        // run; setupAndroidComponents then sizes the menu from the same bounds.
        this.setupAndroidComponents();

        super.initialize();

        // The incoming paths are captured before the model is given fresh ones below; in load mode
        // they become the old paths whose files are deleted while saving.
        String json_path = this.getModel().getJsonPath();
        String preview_path = this.getModel().getPreviewPath();

        JsonElement jsonObj = null;
        // The local JSON file is resolved from the incoming path, not the fresh one, since that is
        // the file to load.
        File jsonFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(json_path));

        String jsonFilename = QiniuUtil.newCharacterJsonFileName(false, r);

        // Every session, new or loaded, saves under newly generated JSON and preview paths rather
        // than overwriting the old files.
        this.getModel().setFilename(jsonFilename);

        this.getModel().setJsonPath(QiniuUtil.newQiniuCharacterJsonPath(jsonFilename));

        String newFilename = QiniuUtil.newCharacterTitleFileName(false, r, ".png");

        this.getModel().setPreviewPath(QiniuUtil.newQiniuCharacterTitlePath(newFilename));

        // The loading dialog stays up until one of the data manager callbacks below dismisses it,
        // or the activity closes.
        getView().showLoadingDialog(getActivity().getString(R.string.loading), false);

        // New mode leaves jsonObj null so the data manager builds a fresh character; load mode
        // needs the local JSON file to exist and parse; anything else closes the editor.
        if(this.getModel().getMode().equals(Constants.EDIT_MODE_NEW) || TPUtil.isStrEmpty(this.getModel().getJsonPath())){
            trace("initialize() create new character()");

        }else if(this.getModel().getMode().equals(Constants.EDIT_MODE_LOAD) && !TPUtil.isStrEmpty(this.getModel().getJsonPath()) && jsonFile.exists()){
            try{
                this.trace("initialize() load old character()");
                // remember the previous paths so the old files can be removed after saving
                this.getModel().setOldJsonPath(json_path);
                this.getModel().setOldPreviewPath(preview_path);
                JsonParser parser = new JsonParser();
                jsonObj = parser.parse(FileUtil.readStrFromFile(jsonFile.getAbsolutePath()));
            }catch(Exception e){
                CreateUtils.trace(this, "initialize() json parsing failed.", this.getActivity(), R.string.diy_failed);
                e.printStackTrace();
                this.closeActivity();
                return;
            }

        }else{
            CreateUtils.trace(this, "initialize() bundle invalid or json not found.", this.getActivity(), R.string.diy_failed);
            this.closeActivity();
            return;
        }
        // The character entity and menu are set up only when the data arrives, so the event
        // handlers check _characterEntity for null until then.
        qDiyDataManager.getQDIYCharacter(this.getModel().getCharacterId(), this.getModel().getGender(), jsonObj, new QDIYDataManager.IGetQDIYCharacter() {
            @Override
            public void onGetQCharacterSuccess(CharacterData characterData) {
                DIYController.this.getModel().setCharacterData(characterData);
                DIYController.this._characterEntity = getView().createCharacterEntity(characterData);
                DIYController.this._QCreateCharacterMenuView.startDIY(characterData);
                DIYController.this.getView().dismissLoadingDialog();
            }

            @Override
            public void onGetQCharacterFail(String err) {
                DIYController.this.getView().dismissLoadingDialog();
                CreateUtils.trace(this, "onGetQCharacterFail() " + err, DIYController.this.getActivity(), R.string.diy_failed);
                DIYController.this.closeActivity();
            }
        });
    }

    @Override
    public void destroy(){
        // Touch areas and children are cleared first, which needs _mainScene, so destroy must not
        // run before createScene; the fields are nulled only after super.destroy.
        this._QCreateCharacterMenuView = null;
        this._mainScene.clearTouchAreas();
        this._mainScene.detachChildren();

        super.destroy();

        this._mainScene = null;
        this._bounds = null;
        this._dm = null;
        this._engineOptions = null;
        this._camera = null;

        // Static managers are released here and set to null so createResources rebuilds them for
        // the next controller.
        if(_soundManager != null){
            _soundManager.clear();
            _soundManager = null;
        }

        if(_resManager != null){
            _resManager.destroy();
            _resManager = null;
        }

        if(_lineManager != null){
            _lineManager.destroy();
            _lineManager = null;
        }

        if(_typeManager != null){
            _typeManager.clear();
            _typeManager = null;
        }
    }

    @Override
    public void setupEvents(){
        super.setupEvents();

        // Both touch listeners return false, so they never report a touch as handled.
        this._mainScene.setOnSceneTouchListener(this);
        this._mainScene.setOnAreaTouchListener(this);
        // Registering as update handler makes onUpdate run each engine frame; removeEvents
        // unregisters it.
        this.getActivity().getEngine().registerUpdateHandler(this);
        // Handlers are given by name as strings with this as target, so these strings must stay in
        // step with the handler method names below.
        addEventListener(new DIYEvent("partsChanged"), "onPartsChanged", this);
        addEventListener(new DIYEvent("partsChangedBody"), "onBodyPartsChanged", this);
        addEventListener(new DIYEvent("clearParts"), "onClearParts", this);
    }

    @Override
    public void removeEvents(){
        super.removeEvents();

        // Null checks let removeEvents run after destroy has cleared the scene or before the
        // engine exists.
        if(this._mainScene != null){
            this._mainScene.setOnSceneTouchListener(null);
            this._mainScene.setOnAreaTouchListener(null);
        }

        if(this.getActivity().getEngine() != null){
            this.getActivity().getEngine().unregisterUpdateHandler(this);
        }
    }

    @Override
    public void reset(){

    }

    @Override
    public void onUpdate(final float secondsElapsed){
        onGameManagedUpdate(secondsElapsed);
    }

    @Override
    public void onUpdateCharacterSuccess(com.evneren.gugu.data.model.clothing.Character character) {
        this.getView().dismissLoadingDialog();
        CreateUtils.trace(this, "onUpdateCharacterSuccess() " + character.getDb_id(), this.getActivity(), R.string.create_save_success);
        this.closeActivity();
    }

    @Override
    public void onUpdateCharacterNetworkError() {
        this.getView().dismissLoadingDialog();
        CreateUtils.trace(this, "onUpdateCharacterNetworkError()", this.getActivity(), R.string.common_network_error);
        this.closeActivity();
    }

    @Override
    public void onUpdateCharacterServiceError() {
        this.getView().dismissLoadingDialog();
        CreateUtils.trace(this, "onUpdateCharacterServiceError()", this.getActivity(), R.string.common_api_failure);
        this.closeActivity();
    }

    @Override
    public void onDeleteCharacterSuccess(String msg) {
        this.closeActivity();
    }

    @Override
    public void onDeleteCharacterNetworkError() {
        this.closeActivity();
    }

    @Override
    public void onDeleteCharacterServiceError() {
        this.closeActivity();
    }

    // dialog callbacks
    @Override
    public void onPositiveButton(EditText obj) {
        // Edit-title dialog confirmation: the entered text, empty or not, becomes the title
        // written into the JSON and the server record, then save starts the upload chain.
        String title = obj.getText().toString();
        this.getModel().setTitle(title);

        this.getView().showLoadingDialog(this.getActivity().getString(R.string.common_please_wait), false);

        this.save();
    }

    @Override
    public void onPositiveButton() {
        // Quit-confirmation dialog confirmation from onBack: a new character is discarded with its
        // files and record, a loaded one just closes and keeps its stored version.
        if(this.getModel().getMode().equals(Constants.EDIT_MODE_NEW)){
            this.quitClean();
        }else{
            this.closeActivity();
        }
    }

    @Override
    public void onNegativeButton() {

    }

    public void onGoToShop() {
        //先要判断是否注册
        if (!Settings.isRegistered()) {
            WelcomeActivity.openWelcome(getActivity(), true);
        } else {
            ClothingStoreActivity.openByFromType(new ContextProxy(getActivity()), this.getModel().getGender(), 1, 3);
        }

    }

    /**
     * Canvas height is width divided by 1.6; on a 1080-pixel-wide screen the canvas is 1080 by
     * 675.
     */
    public Size getCanvasRenderingSize(){
        float cw = this.getBounds().getWidth();
        float ch = cw / 1.6f;
        Size canvasRenderingSize = new Size(cw, ch);
        return canvasRenderingSize;
    }

    public void onPartsChanged(final DIYEvent e){
        final ArrayList<PartData> finalData;
        if (e.data == null){
            finalData = null;
        } else {
            // A single PartData is wrapped in a one-element list through an anonymous ArrayList
            // subclass; any other non-null data must already be an ArrayList of PartData or the
            // cast fails.
            finalData = (e.data instanceof PartData) ? new ArrayList<PartData>(){{add((PartData)e.data);}} : (ArrayList<PartData>) e.data;
        }

        // An empty or missing list means the parts were not found, so only a message is shown and
        // the loading dialog closed.
        if (finalData == null || finalData.size() == 0){
            CreateUtils.trace(this, "onDIYSetFacing() new facing not all parts found. ", this.getActivity(), R.string.create_diy_missing2);
            this.getView().dismissLoadingDialog();
        }else{
            // Entity and menu updates are posted to the UI thread; if character loading has not
            // finished the entity is still null and the change is dropped without dismissing the
            // dialog.
            this.getActivity().runOnUiThread(new Runnable(){

                public void run() {

                    if (_characterEntity == null) {
                        return;
                    }

                    // originalData must hold the previous parts list; without it nothing is
                    // updated or marked changed.
                    if (finalData != null && e.originalData != null) {

                        _characterEntity.updateParts(finalData, (ArrayList<PartData>) e.originalData);
                        _QCreateCharacterMenuView.setCharacterData(getModel().getCharacterData());
                        getView().dismissLoadingDialog();
                        getModel().setChanged(true);
                    }

                }
            });
        }
    }

    /**
     * Same flow as onPartsChanged, but applies the list through updateAllParts with true and
     * reports the other missing-parts message.
     */
    public void onBodyPartsChanged(final DIYEvent e){
        final ArrayList<PartData> finalData;
        if (e.data == null){
            finalData = null;
        } else {
            finalData = (e.data instanceof PartData) ? new ArrayList<PartData>(){{add((PartData)e.data);}} : (ArrayList<PartData>) e.data;
        }

        if (finalData == null || finalData.size() == 0){
            CreateUtils.trace(this, "onDIYSetFacing() new facing not all parts found. ", this.getActivity(), R.string.create_diy_missing);
            this.getView().dismissLoadingDialog();
        }else {
            this.getActivity().runOnUiThread(new Runnable() {

                public void run() {

                    if (_characterEntity == null) {
                        return;
                    }

                    if (finalData != null && e.originalData != null) {

                        _characterEntity.updateAllParts(finalData, (ArrayList<PartData>) e.originalData, true);
                        _QCreateCharacterMenuView.setCharacterData(getModel().getCharacterData());

                        getModel().setChanged(true);

                        getView().dismissLoadingDialog();
                    }

                }
            });
        }
    }

    public void onClearParts(final DIYEvent e){
        trace("onClearParts()");
        // data must be a list of Part; each part is cleaned unless the entity is in spdiy mode,
        // yet the menu refresh, dialog dismissal and changed flag happen in every case, even with
        // no entity.
        ArrayList<Part> obj = (ArrayList<Part>) e.data;
        if(_characterEntity != null){
            for (int i = 0; i < obj.size(); i++){
                Part part = obj.get(i);
                if (!_characterEntity.getEntityData().getSpdiy()){
                    _characterEntity.clickCleanQParts(part, true);
                }
            }
        }
        _QCreateCharacterMenuView.setCharacterData(getModel().getCharacterData());
        getView().dismissLoadingDialog();
        this.getModel().setChanged(true);
    }

    private void setupAndroidComponents(){
        _QCreateCharacterMenuView = getActivity().getMenu();
        _QCreateCharacterMenuView.setDIYController(this);

        // The menu fills the space under the canvas minus 16 pixels: with bounds 1080 by 1848 the
        // canvas is 675 high and the menu 1848 - 675 - 16 = 1157.
        int mh = (int) (this.getBounds().getHeight() - this.getCanvasRenderingSize().getHeight() - 16);
        CreateUtils.trace(this, "DIY Menu Height:" + mh);

        // Existing layout params are reused so the menu's other layout rules remain; only the
        // height changes.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)_QCreateCharacterMenuView.getLayoutParams();
        if(params == null){
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mh);
        }else{
            params.height = mh;
        }
        _QCreateCharacterMenuView.setLayoutParams(params);
    }

    private void setupGameComponents(){
        // World scale is screen width over 640, so 1080 pixels gives 1.6875; it reads the field
        // directly, hence the getBounds requirement in initialize.
        DrawEntity.WORLD_SCALE = this._bounds.getWidth() / 640;
    }

    public void onGameManagedUpdate(float pSecondElapsed)
    {
        // clearQueue runs every frame before the view's own update.
        if(_resManager != null){
            _resManager.clearQueue();
        }

        if(_view != null){
            getView().onGameManagedUpdate(pSecondElapsed);
        }

        // Wraps after passing 1024: 1024 becomes 1025, which resets to 0, so values run from 0 to
        // 1024.
        this._counter ++;
        if(this._counter > 1024) this._counter = 0;
    }
    private void save() {
        // zip waits for one item from each source, preview bytes and JSON bytes; empty JSON aborts
        // the save through onError, while an empty preview, which capturePreview yields on any
        // failure, only drops the preview from the batch.
        Observable.zip(capturePreview(), getCharacterJsonByte(), new BiFunction<byte[], byte[], BatchUploadTask>() {
            @Override
            public BatchUploadTask apply(@NonNull byte[] bytes, @NonNull byte[] bytes2) throws Exception {
                if (bytes2 == null || bytes2.length <= 0) {
                    throw new Exception("parse json byte fail");
                }
                // The JSON upload is always added first; the preview upload is added only when the
                // capture produced bytes.
                batchUploadTask = new BatchUploadTask()
                        .setUploadCallback(new EventUploadCallback());
                SingleUploadTask jSingleUploadTask = new SingleUploadTask(bytes2, getModel().getJsonPath()) ;
                batchUploadTask.addTask(jSingleUploadTask);

                if (bytes == null || bytes.length <= 0) {
                    CreateUtils.trace(this,"preview character upload fail");
                }else {
                    SingleUploadTask singleUploadTask = new SingleUploadTask(bytes, getModel().getPreviewPath()) ;
                    batchUploadTask.addTask(singleUploadTask);
                }
                return batchUploadTask;
            }

        }).subscribe(new Observer<BatchUploadTask>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull BatchUploadTask batchUploadTask) {
                // onNext only starts the upload; its result arrives later as an UploadEvent in
                // onUploadsComplete.
                batchUploadTask.startBatchUpload();
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // On failure the loading dialog is dismissed on the UI thread and the editor stays
                // open for another attempt.
                CreateUtils.trace(this,GuGuContextUtil.getApplication().getString(R.string.error_upload_fail),
                        GuGuContextUtil.getApplication().getString(R.string.error_upload_fail));
                getActivity().runOnUiThread(new Runnable() {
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
     * Opens the title dialog pre-filled with the current title; confirming it continues in
     * onPositiveButton(EditText).
     */
    public void onSave(){
        DialogUtil.createEditDialog(
                getActivity(),
                GuGuContextUtil.getApplication().getString(R.string.gugu_editdialog_title),
                getModel().getTitle(),
                GuGuContextUtil.getApplication().getString(R.string.spdiy_activity_dialog_hint),
                true,
                this
        );
    }

    public void createResources(){
        // Each manager is built only while still null, so calling this again does not duplicate
        // them; the sound manager also needs sound enabled, the same condition getEngineOptions
        // uses.
        if(_soundManager == null && Settings.isSoundEnabled()){
            _soundManager = new SndManager(getActivity().getSoundManager(), getActivity().getMusicManager());
        }

        if(_resManager == null){
            _resManager = new ResManager(getActivity().getTextureManager());
        }

        if(_typeManager == null){
            _typeManager = new TypeManager(getActivity().getFontManager(), getActivity().getTextureManager());
            // Font size is multiplied by scaledDensity so UI text follows the display density and
            // the user's font scale.
            _typeManager.loadFontFromAsset("uiFont", "Fonts/fixed.ttf", 256, 256, Constants.TP_DRAW_UI_FONT_SIZE * _dm.scaledDensity);
        }

        // Failed image loads are only printed, so the editor continues without those images.
        try
        {
            //LOAD Animation
            _resManager.loadRes("explosion-star", "Images/explosion-star.png", ResPathType.TYPE_ASSET, 64, 64);
            _resManager.loadRes("res-loading", "Images/res-loading.png", ResPathType.TYPE_ASSET, 64, 64);
        }catch(Exception e){
            e.printStackTrace();
        }

        if(_lineManager==null){
            _lineManager = GraphicLinePoolManager.initialize(getActivity().getVertexBufferObjectManager());
        }
    }

    /**
     * Repeated calls keep existing managers and only load the two images again.
     */
    public void reloadResources(){
        createResources();
    }

    public Scene createScene(){
        _mainScene = new Scene();
        // Front-to-back traversal offers a touch to the topmost area first, and binding on action
        // down keeps later move and up events with the area first touched.
        _mainScene.setOnAreaTouchTraversalFrontToBack();
        _mainScene.setTouchAreaBindingOnActionDownEnabled(true);

        Color c = fromHexString("#f2f2f2");
        Background bg = new Background(c);
        _mainScene.setBackground(bg);
        return _mainScene;
    }

    public Size getBounds(){
        if(_bounds == null){
            // Height excludes the activity's top pixel height: a 1920-pixel screen with 72 pixels
            // on top gives 1848; the result is computed once and cached.
            float w = _dm.widthPixels;
            float h = _dm.heightPixels - getActivity().getTopPixelHeights();
            _bounds = new Size(w, h);
        }
        return _bounds;
    }

    public EngineOptions getEngineOptions()
    {
        Size b = this.getBounds();
        // Camera and fixed resolution both use the bounds, so one scene unit maps to one screen
        // pixel.
        _camera = new Camera(0, 0, b.getWidth(), b.getHeight());

        IResolutionPolicy resolutionPolicy;
        resolutionPolicy = new FixedResolutionPolicy((int)b.getWidth(), (int)b.getHeight());
        this.trace("getEngineOptions() dm " + b.getWidth() + " " + b.getHeight());

        _engineOptions = new EngineOptions(false, ScreenOrientation.PORTRAIT_FIXED, resolutionPolicy, _camera);
        _engineOptions.getTouchOptions().setNeedsMultiTouch(true);

        // Sound and music are requested only when sound is enabled, matching the condition for
        // building the sound manager.
        if(Settings.isSoundEnabled()){
            _engineOptions.getAudioOptions().setNeedsSound(true);
            _engineOptions.getAudioOptions().setNeedsMusic(true);
        }

        return _engineOptions;
    }

    public Boolean isEngineReady(){
        // True once getEngineOptions has run.
        return (_engineOptions != null);
    }

    @Override
    public void pause(){
        // Unregistering while paused stops upload events arriving; because onUploadsComplete is
        // sticky, an upload finishing meanwhile is delivered when resume registers again.
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void resume(Activity activity){
        // The activity passed in becomes the one every later getActivity call returns.
        _activity = activity;

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onBack(){
        // Unchanged new characters are discarded without asking, unchanged loaded ones just close,
        // and any change asks for confirmation, whose positive button lands in onPositiveButton().
        if(!this.getModel().getChanged() && this.getModel().getMode().equals(com.evneren.gugu.common.utils.Constants.EDIT_MODE_NEW)){
            this.quitClean();
        }else if(!this.getModel().getChanged() && this.getModel().getMode().equals(com.evneren.gugu.common.utils.Constants.EDIT_MODE_LOAD)){
            this.closeActivity();
        }else if(this.getModel().getChanged()){
            String title = this.getActivity().getString(R.string.diy_title);
            String msg = this.getActivity().getString(R.string.diy_quit_message);

            DialogUtil.createCustomDialog(
                    getActivity(),
                    title,
                    msg,
                    2,
                    this
            );
        }
    }


    public Observable<byte[]> capturePreview() {
        // Capture, scale to 512 by 512, save as PNG at the new preview path, then convert to
        // bytes; onErrorReturnItem turns any failure into an empty array so save can still upload
        // the JSON.
        return getView().capturePreview()
                .map(new Function<Bitmap, Bitmap>() {
                    @Override
                    public Bitmap apply(@NonNull Bitmap bitmap) throws Exception {
                        return BitmapUtils.resetBitmapSize(bitmap, 512,512, true);
                    }
                })
                .subscribeOn(Schedulers.computation())
                .doOnNext(new Consumer<Bitmap>() {
            @Override
            public void accept(@NonNull Bitmap bitmap) throws Exception {
                // Once the new preview file exists, the old preview file is deleted if its path
                // differs, so a loaded character keeps only its latest local preview.
                String new_preview_path = getModel().getPreviewPath();
                File thebitmap = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(new_preview_path));
                FileUtil.saveBitmapToFileSilent(bitmap, ".png", thebitmap);
                String old_preview_path = getModel().getOldPreviewPath();
                trace("uploadFiles() old preview " + old_preview_path);
                trace("uploadFiles() new preview " + new_preview_path);
                if(thebitmap.exists() && old_preview_path != null && old_preview_path.length() > 0){
                    if(!new_preview_path.equals(old_preview_path)){
                        FileUtil.deleteFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(old_preview_path));
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .map(new Function<Bitmap, byte[]>() {
                    @Override
                    public byte[] apply(@NonNull Bitmap bitmap) throws Exception {
                        return BitmapUtils.bitmapToByte(bitmap);
                    }
                })
                .onErrorReturnItem(new byte[0])
                .subscribeOn(Schedulers.computation())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // The loading dialog appears as soon as save subscribes to this chain.
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
                    }
                });
    }

    private Observable<byte[]> getCharacterJsonByte() {
        // Observable.just takes the model when save calls this, but the mapping runs only on
        // subscription, after onPositiveButton has set the title.
        return Observable.just(getModel()).map(new Function<DIYModel, byte[]>() {
            @Override
            public byte[] apply(@NonNull DIYModel diyModel) throws Exception {
                getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
                String json_path = diyModel.getJsonPath();
                String old_json_path = diyModel.getOldJsonPath();
                File the_json_file = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(json_path));
                CharacterData cd = getModel().getCharacterData();
                // Id and title are written into the character data before serializing, so the JSON
                // carries the server id and the name from the dialog.
                cd.setDbId(getModel().getCharacterId());
                cd.setName(getModel().getTitle());
                String json = JSONHelper.toJson(cd.toJSON(null));
                CreateUtils.trace(this, "getCharacterJsonStr(): " + json);

                // A failed write deletes the partial local file but the bytes are still returned,
                // so the upload goes ahead.
                try{
                    FileUtil.writeStrToFile(json, the_json_file);
                }catch(IOException e){
                    CreateUtils.traceError(this, "save character json to file fail.", e);
                    FileUtil.delete(the_json_file);
                }

                // The old JSON file is deleted only when a previous path exists and differs from
                // the new one.
                if(old_json_path != null && old_json_path.length() > 0){
                    if(!json_path.equals(old_json_path)){
                        FileUtil.deleteFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(old_json_path));
                    }
                }
                trace("uploadFiles() old qiniu json path " + old_json_path);
                trace("uploadFiles() new local json path " + the_json_file);
                trace("uploadFiles() new qiniu json path " + json_path);
                // Bytes use the platform default charset, as String.getBytes() does.
                return json.getBytes();
            }
        });
    }


    /**
     * Sticky and delivered on the main thread; events whose task key differs from this save's
     * batch are ignored and left in place.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUploadsComplete(UploadEvent event) {
        if (batchUploadTask !=null && event.task.getKey().equals(batchUploadTask.getKey())) {
            EventBus.getDefault().removeStickyEvent(event);
            // Only state 2 proceeds to the server update; any other state just dismisses the
            // dialog and keeps the editor open.
            if (event.task.getState() == 2) {
                CreateUtils.trace(this,"onUploadsComplete() character id " + getModel().getCharacterId());
                // The stored record is pointed at the new JSON and preview paths and the new
                // title; the update callbacks then close the editor.
                com.evneren.gugu.data.model.clothing.Character characters = this.getModel().getCharacters();
                if(characters != null){
                    characters.setJson_data(this.getModel().getJsonPath());
                    characters.setTitle_thumb(this.getModel().getPreviewPath());
                    characters.setName(this.getModel().getTitle());
                    UpdateCharacterApi update = new UpdateCharacterApi(this.getActivity(), this);
                    update.updateCharacter(characters, this.getModel().getGender(), null);
                }else{
                    this.getView().dismissLoadingDialog();
                    CreateUtils.trace(this, "onUploadsComplete() character data not found. " + this.getModel().getCharacterId(), this.getActivity(), R.string.diy_failed);
                    this.closeActivity();
                }
            } else {
                getView().dismissLoadingDialog();
            }
        }
    }


    /**
     * Deletes the local files at the current JSON and preview paths, then asks the server to
     * delete the record when the id is set; the editor is closed by the delete callbacks, not
     * here.
     */
    public void quitClean(){
        CreateUtils.trace(this, "delComicAndQuit()");
        DIYModel model = this.getModel();
        String preview_path = model.getPreviewPath();
        String json_path = model.getJsonPath();

        if(!TPUtil.isStrEmpty(preview_path)){
            FileUtil.deleteFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(preview_path));
        }

        if(!TPUtil.isStrEmpty(json_path)){
            FileUtil.deleteFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(json_path));
        }

        if(!StringUtils.isUnsetID(model.getCharacterId())){
            if(mDeleteCharacterApi == null){
                mDeleteCharacterApi = new DeleteCharacterApi(this.getActivity(), this);
            }
            mDeleteCharacterApi.deleteCharacter(model.getCharacterId());
        }
    }

    public void failed(String msg){
        // Logs the message and closes the editor.
        CreateUtils.trace(this, "failed()", msg);
        this.closeActivity();
    }

    /**
     * Common exit for the load, save, delete and dialog paths; getModel is null-checked before its
     * preview path is used.
     */
    public void closeActivity(){
        if (this.getModel() != null){
            FileUtil.deleteFile(FileUtil.getTempCacheDir(), FileUtil.stripFilename(this.getModel().getPreviewPath())); // 退出时删除角色缩略图
        }

        this.getView().dismissLoadingDialog();
        this.getActivity().finish();
    }

    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
        return false;
    }

    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
        return false;
    }

}
