/*
 * Runs the character editor screen on top of an AndEngine scene. It builds the editor's file
 * names, fills the model with new or loaded character data, and routes model events to the
 * character entity and the Android operation view. Each edit is written to a temporary JSON file.
 * Saving then captures a preview, uploads the JSON and preview through an UploadController, and
 * updates the server record before finishing the activity. Static sound, resource, line and font
 * managers are shared through static getters and are torn down in destroy().
 */
package com.evneren.gugu.create.controllers;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evneren.gugu.R;
import com.evneren.gugu.api.diy.DeleteCharacterApi;
import com.evneren.gugu.api.diy.UpdateCharacterApi;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.activity.DIYActivity;
import com.evneren.gugu.create.events.DIYEvent;
import com.evneren.gugu.create.events.UploadEvent;
import com.evneren.gugu.create.game.CharacterEntity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.DrawEntity;
import com.evneren.gugu.create.game.ResPathType;
import com.evneren.gugu.create.game.data.CharacterData;
import com.evneren.gugu.create.game.data.PartData;
import com.evneren.gugu.create.manager.GraphicLinePoolManager;
import com.evneren.gugu.create.manager.ResManager;
import com.evneren.gugu.create.manager.SndManager;
import com.evneren.gugu.create.manager.TypeManager;
import com.evneren.gugu.create.manager.data.CharactersDataManager;
import com.evneren.gugu.create.models.DIYModel;
import com.evneren.gugu.create.models.UploadModel;
import com.evneren.gugu.create.views.DIYView;
import com.evneren.gugu.create.views.UploadView;
import com.evneren.gugu.create.views.android.DIYEditorOperationView;
import com.evneren.gugu.create.views.android.view.util.CreateDiyUmengUtil;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.interfaces.IEditDialog;
import com.evneren.gugu.model.characters;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ContextUtils;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.SecureUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.FixedResolutionPolicy;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.Background;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;

    public class DIYController extends BaseController implements IOnSceneTouchListener, IOnAreaTouchListener, IUpdateHandler,
        UpdateCharacterApi.IUpdateCharacterCallback, DeleteCharacterApi.IDeleteCharacterCallback, IEditDialog, ICustomDialog, View.OnClickListener{

    /**
     * Must run before getBounds(), getEngineOptions() or createResources(), since all of them read
     * the cached display metrics.
     */
    public DIYController(DIYActivity activity){
        super(activity);
        
        

        // Grab DPI
        Resources res = getActivity().getWindow().getContext().getResources();
        // These metrics supply the screen size for the bounds and the scaled density for the UI
        // font.
        _dm = res.getDisplayMetrics();
    }

    /* Statics */
    private static SndManager _soundManager;
    /**
     * These static managers outlive a single controller instance. createResources() builds each
     * one only when it is null, and destroy() clears and nulls them so the next editor session
     * starts fresh.
     */
    private static ResManager _resManager;
    private static GraphicLinePoolManager _lineManager;
    private static TypeManager _typeManager;

    /* Getters and caches */
    public static SndManager getSndManager(){ return _soundManager; }
    public static ResManager getResManager(){ return _resManager; }
    public static TypeManager getTypeManager(){ return _typeManager; }

    /* Core components */
    private Scene _mainScene;
    private Size _bounds;
    private DisplayMetrics _dm;

    /* Engine components */
    private EngineOptions _engineOptions;
    private Camera _camera;

    /* Core getters and setters */
    @Override
    public DIYActivity getActivity(){ return (DIYActivity)_activity; }

    @Override
    public DIYModel getModel(){ return (DIYModel)_model; }

    @Override
    public DIYView getView(){ return (DIYView)_view; }

    public Scene getScene(){ return _mainScene; }
    /**
     * Delegates to the model, so it returns whatever data was last set by initialize() or
     * createCharacter().
     */
    public CharacterData getCharacterData(){return getModel().getCharacterData();}
    public VertexBufferObjectManager getVBOM(){return _vbom;}
    
    /* Android Components */
    private DIYEditorOperationView _diyEditorOperationView;
    
    /* Functional components */
    private VertexBufferObjectManager _vbom;
    private CharacterEntity _characterEntity;

    /* Helpers */
    private int _counter = 0;
    /**
     * Created once in initialize(). It carries the JSON and preview uploads and raises the
     * uploadsComplete event that continues the save.
     */
    private UploadController _uploadController;
    /**
     * The seed is appended to every generated file name, so a loaded character gets new remote
     * paths that differ from its old ones. uploadFiles() relies on that difference to delete the
     * old local files.
     */
    private String _randomSeed;

    /**
     * The order matters here. setupGameComponents() reads _bounds directly, so getBounds() must
     * already have run, for example through getEngineOptions(). setupAndroidComponents() must also
     * bind the operation view before either branch below calls startDIY.
     */
    public void initialize(){
    	_randomSeed = SecureUtil.getRandomInt();
    	_vbom = getActivity().getVertexBufferObjectManager();
    	setupGameComponents();
		setupAndroidComponents();
        super.initialize();
        // The upload controller exists before any save path can reach uploadFiles().
        createUploadController();
        	
    	/* this file is used to achieve temp edit and this will be overwritten 
    	     by new or old json. */
		String tempPath = Settings.getTempDirectory() + File.separator + Constants.TEMP_DIY_JSON;
		String oldJsonPath = getModel().getJsonPath();
		String oldPreviewPath = getModel().getPreviewPath();
		// Only the file name of the stored relative path is kept. It is resolved against the local
		// character JSON directory to check that the old character exists on the device.
		String oldFullPath = Settings.getCharacterJsonsDirectory() + File.separator + TPUtil.stripFilename(oldJsonPath);
		File file = new File(oldFullPath);
		
		
		
    	// The new branch is also taken when the JSON path is empty, whatever the mode says. In
    	// that case no JSON is read, and the operation view starts from the gender alone.
    	if(getModel().getMode().equals(Constants.EDIT_MODE_NEW) || TPUtil.isStrEmpty(getModel().getJsonPath())){
    		trace("initialize() create new character()");
    		createNewCharacter();
    		_diyEditorOperationView.startDIY(getModel().getGender());
    	}
    	else if (getModel().getMode().equals(Constants.EDIT_MODE_LOAD) && !TPUtil.isStrEmpty(getModel().getJsonPath()) && file.exists()){
    		trace("initialize() load old character()");
    		// The old remote paths are kept so that uploadFiles() can pass them to the upload
    		// controller and delete the stale local copies.
    		getModel().setOldJsonPath(oldJsonPath);
    		getModel().setOldPreviewPath(oldPreviewPath);
    		// copy file to tempPath
    		TPUtil.copy(oldFullPath,tempPath);
    		// User id and character id are joined with no separator. For example, user 12,
    		// character 34 and seed abc give character_1234_abc.json.
    		String filename =  "character_" + Settings.getUserId() + getModel().getCharacterId() + "_" + _randomSeed + ".json";
    		getModel().setFilename(filename);
    		
    		String jsonPath = "app/characters/jsons" + File.separator + filename;
    		getModel().setJsonPath(jsonPath);
    		
    		String titlefile =  "thumb_" + Settings.getUserId() + getModel().getCharacterId() + "_" + _randomSeed + ".jpg";
    		String titlePath = "app/characters/titles" + File.separator + titlefile;
    		getModel().setPreviewPath(titlePath);
    		
    		try{
    			JsonElement element = new JsonParser().parse(TPUtil.readFile(tempPath));
    			CharacterData data = CharacterData.fromJSON(element);
    			getModel().setCharacterData(data);
    			_characterEntity = getView().createCharacterEntity(data);
    			getModel().setCharacterData(data);
    			_diyEditorOperationView.startDIY(data);
    		}
    		catch (Exception e){
    			CreateUtils.trace(this, "initialize() json parsing failed.", getActivity(), R.string.diy_failed);
    			e.printStackTrace();
    			closeActivity();
    		}
    	}
    	else{
    		CreateUtils.trace(this, "initialize() bundle invalid or json not found.", getActivity(), R.string.diy_failed);
    		closeActivity();
    	}
    }
    
    /**
     * Assumes createScene() has run, because _mainScene is dereferenced without a null check.
     */
    public void destroy(){
        // Destroy upload controller
    	if (_uploadController != null){
    		_uploadController.destroy();
    		_uploadController = null;
    	}
    	
    	// Destroy Android Components
    	_diyEditorOperationView = null;
    	
        // Destroy game components
        _mainScene.clearTouchAreas();
        _mainScene.detachChildren();

        // super.destroy() runs after the scene is emptied but before the scene and engine fields
        // are dropped.
        super.destroy();
        _mainScene = null;
        _bounds = null;
        _dm = null;
        _engineOptions = null;
        _camera = null;

        // Destroy audio Manager
        if(_soundManager != null){
        	_soundManager.clear();
            _soundManager = null;
        }

        // Destroy resource manager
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

    /**
     * Passes straight through, so only key-up handles the back key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event){
        // Back key
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            onBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Each DIYEvent name is mapped to the public handler method of the same name on this
     * controller. Renaming one of these handlers breaks its event without any compile error.
     */
    public void setupEvents(){
        super.setupEvents();

        // Scene
        _mainScene.setOnSceneTouchListener(this);
        _mainScene.setOnAreaTouchListener(this);
        // Registering as an update handler makes the engine call onUpdate() every frame. This
        // drives the resource queue and the view update.
        getActivity().getEngine().registerUpdateHandler(this);

        // View
        if(getActivity().getRightButton() != null)
        	getActivity().getRightButton().setOnClickListener(this);

        //	Model listener
        addEventListener(new DIYEvent("partsChanged"), "onPartsChanged", this);
        addEventListener(new DIYEvent("clearParts"), "onClearParts", this);
        addEventListener(new DIYEvent("createFemale"), "onCreateFemale", this);
        addEventListener(new DIYEvent("createMale"), "onCreateMale", this);
        addEventListener(new DIYEvent("quickSave"), "onQuickSave", this);
        addEventListener(new DIYEvent("quitSave"), "onQuitSave", this);
        addEventListener(new DIYEvent("quitNosave"), "onQuitNosave", this);
        addEventListener(new DIYEvent("beNaked"), "onBeNaked", this);

    }

    /**
     * Null checks let this run safely after destroy() has cleared the scene, or when the engine is
     * already gone.
     */
    public void removeEvents(){
        super.removeEvents();

        // Listeners
        if(getActivity().getRightButton() != null)
        	getActivity().getRightButton().setOnClickListener(null);

        // Scene
        if(_mainScene != null){
	        _mainScene.setOnSceneTouchListener(null);
	        _mainScene.setOnAreaTouchListener(null);
        }

        // Engine
        if(getActivity().getEngine() != null)
        	getActivity().getEngine().unregisterUpdateHandler(this);
    }

    /**
     * Returning false leaves touches to the scene children and the Android views.
     */
    public boolean onSceneTouchEvent(Scene scene, TouchEvent touchEvent){
        return false;
    }

    public boolean onAreaTouched(TouchEvent touchEvent, ITouchArea touchArea, float touchAreaLocalX, float touchAreaLocalY){
        return false;
    }

    public void onUpdate(float pSecondsElapsed){
        onGameManagedUpdate(pSecondsElapsed);
    }

    public void reset(){

    }

	@Override
	public void onUpdateCharacterSuccess(final characters character) {
		TPUtil.stopProgressDialog(getActivity());
		try{
			runOnUIThread(new Runnable() {
				public void run(){
					CreateDiyUmengUtil.saveDiySuccess();
					CharactersDataManager.getInstance().saveCharacter(character);
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
		CreateUtils.trace(this, "onUpdateCharacterSuccess() " + character.getDb_id(), getActivity(), R.string.create_save_success);
		closeActivity();
	}
    
	@Override
	public void onUpdateCharacterNetworkError() {
		TPUtil.stopProgressDialog(getActivity());
		CreateUtils.trace(this, "onUpdateCharacterNetworkError()", getActivity(), R.string.common_network_error);
		closeActivity();
	}

	@Override
	public void onUpdateCharacterServiceError() {
		TPUtil.stopProgressDialog(getActivity());
		CreateUtils.trace(this, "onUpdateCharacterServiceError()", getActivity(), R.string.common_api_failure);
		closeActivity();
	}

	@Override
	public void onDeleteCharacterSuccess(int deleted_id) {
		closeActivity();
	}

	@Override
	public void onDeleteCharacterNetworkError() {
		closeActivity();
	}

	@Override
	public void onDeleteCharacterServiceError() {
		closeActivity();
	}

	@Override
	public void onPositiveButton(EditText editComicName) {
		getModel().setTitle(editComicName.getText().toString());
		TPUtil.startProgressDialog(getActivity().getString(R.string.common_please_wait), getActivity(), false);
		save(false);
	}

	@Override
	public void onPositiveButton() {
		if (getModel().getMode().equals(Constants.EDIT_MODE_NEW))
			quitClean();
		else
			quit(false);
	}

	@Override
	public void onNegativeButton() {

	}

	@Override
	public void onClick(View v) {
		// The activity's right button starts the save-and-quit flow by opening the title dialog.
		if(v == getActivity().getRightButton())
			quit(true);
	}


    /*
     * Controller methods
     */
	public void onBeNaked(DIYEvent event){
		if(_characterEntity !=null)
			_characterEntity.resetToDefault();
	}
    /**
     * The view and model are attached after the first initialize() call, and initialize() then
     * runs again with them in place.
     */
    private void createUploadController(){
    	_uploadController = new UploadController(getActivity());
    	_uploadController.initialize();
    	
    	UploadView view = new UploadView(_uploadController);
    	_uploadController.setView(view);
    	    	
    	UploadModel model = new UploadModel(_uploadController);
    	_uploadController.setModel(model);
    	_uploadController.initialize();
    }
    
    /**
     * Uses the same naming scheme as the load branch of initialize(). Only the model paths are set
     * here, and no files are created.
     */
    private void createNewCharacter(){
    	DIYModel model = getModel();
    	
    	String filename =  "character_" + Settings.getUserId() + model.getCharacterId() + "_" + _randomSeed + ".json";
    	model.setFilename(filename);
    	
    	String jsonPath = "app/characters/jsons" + File.separator + filename;
    	model.setJsonPath(jsonPath);
    	
    	String titlefile =  "thumb_" + Settings.getUserId() + model.getCharacterId() + "_" + _randomSeed + ".jpg";
    	String titlePath = "app/characters/titles" + File.separator + titlefile;
    	model.setPreviewPath(titlePath);
    }

    /**
     * The sound manager is null when sound is disabled, so this becomes a no-op.
     */
    private void playChangeEffectSound(){
        if(_soundManager != null) _soundManager.playSound("wuiii");
    }
    
    /**
     * Height follows the fixed block ratio. For example, a width of 1080 with a ratio of 1.5 gives
     * a rendering height of 720.
     */
    public Size getCanvasRenderingSize(){
    	float width = getBounds().getWidth();
    	float height = width / Constants.TP_DRAW_BLOCK_RATIO;
    	return new Size(width, height);
    }
    

    /*
     * Controller callbacks
     */
    public void onPartsChanged(DIYEvent event){
    	ArrayList<PartData> data = null;
    	if(PartData.class.isInstance(event.data)){
    		data = new ArrayList<PartData>();
    		data.add((PartData)event.data);
    	}
    	else if (ArrayList.class.isInstance(event.data)){
    		data = (ArrayList<PartData>)event.data;
    	}
    	final ArrayList<PartData> finalData = data;
    	// Entity and view updates are posted to the UI thread, while the changed flag is set right
    	// away on the calling thread.
    	getActivity().runOnUiThread(new Runnable(){
			public void run() {
		    	if(_characterEntity != null && finalData != null){
		    		_characterEntity.updateParts(finalData);
		    		_diyEditorOperationView.onCharacterData(getModel().getCharacterData());
		    	}
			}
    	});
    	
    	getModel().setChanged(true);
    	playChangeEffectSound();
    }
    
    /**
     * The payload must be an ArrayList of PartData, or the cast fails.
     */
    public void onCreateFemale(DIYEvent event){
    	ArrayList<PartData> parts = (ArrayList<PartData>)event.data;
    	trace("onCreateFemale() " + parts);
    	createCharacter(parts, "female");
    }
    
    public void onCreateMale(DIYEvent event){
    	ArrayList<PartData> parts = (ArrayList<PartData>)event.data;
    	trace("onCreateMale() " + parts);
    	createCharacter(parts, "male");
    }
    
    /**
     * Only parts whose Part reports isOriginal() go into the head list, and the full list is kept
     * as well. Gender and id are set on the data after the entity is built from it. Then the data
     * is stored in the model and written to the temp file.
     */
    private void createCharacter(ArrayList<PartData> parts, String gender){
    	ArrayList<PartData> headData = new ArrayList<PartData>();
    	for(int i = 0; i < parts.size(); i++){
    		PartData partData = parts.get(i);
    		PartData.Part part = partData.getPart();
    		if(part.isOriginal())
    			headData.add(partData);
    	}
    	CharacterData data = new CharacterData(headData, parts);
    	_characterEntity = getView().createCharacterEntity(data);
    	data.setGender(gender);
    	data.setDbId(getModel().getCharacterId());
    	getModel().setCharacterData(data);
    	getModel().setGender(gender);
    	_diyEditorOperationView.onCharacterData(getModel().getCharacterData());
    	saveTemp();
    	
    	getModel().setChanged(true);
    	playChangeEffectSound();
    }
    /**
     * A quick save only rewrites the temp JSON. It captures no preview and uploads nothing.
     */
    public void onQuickSave(DIYEvent event){
    	trace("onQuickSave()");
    	save(true);
    }
    public void onQuitSave(DIYEvent event){
    	trace("onQuitSave()");
    	quit(true);
    }
    public void onQuitNosave(DIYEvent event){
    	trace("onQuitNosave()");
    	quit(false);
    }
    /**
     * Dropping the entity reference makes onBack() treat the session as empty and take the
     * quitClean() path.
     */
    private void clearCharacter(){
    	trace("clearCharacter()");
    	if(_characterEntity !=null){
    		_characterEntity.becomeNaked();
    		_characterEntity = null;
    	}
    	_diyEditorOperationView.onCharacterData(getModel().getCharacterData());
    	saveTemp();
    	getModel().setChanged(true);
    }
    /**
     * Every listed part is cleared on the entity, but only when one exists. The view refresh and
     * temp save still run without an entity.
     */
    public void onClearParts(DIYEvent event){
    	trace("onClearParts()");
    	ArrayList<PartData.Part> data = (ArrayList<PartData.Part>)event.data;
    	if(_characterEntity != null){
    		for(int i = 0; i < data.size(); i++){
    			PartData.Part part = data.get(i);
    			_characterEntity.clearPart(part, true);
    		}
    	}
    	_diyEditorOperationView.onCharacterData(getModel().getCharacterData());
    	saveTemp();
    	getModel().setChanged(true);
    }
    
    
    private void setupAndroidComponents(){
    	// The layout must contain this view with this id and type, or the cast or
    	// setDIYController() fails.
    	_diyEditorOperationView = (DIYEditorOperationView) getActivity().findViewById(R.id.adiy_operation_view);
    	_diyEditorOperationView.setDIYController(this);
    }

    /*
     * Game Loop
     */
    private void setupGameComponents(){
    	// The world scale maps the fixed drawing width onto the screen width. For example, a
    	// 1080-pixel width with a block width of 540 gives a scale of 2.
    	float worldScale = _bounds.getWidth() / Constants.TP_DRAW_BLOCK_WIDTH;
    	// This is a static field, so the value applies to every DrawEntity.
    	DrawEntity.WORLD_SCALE = worldScale;
    }
    
    /**
     * Called once per engine frame from onUpdate().
     */
    public void onGameManagedUpdate(float pElapsedSeconds){
    	if(_resManager != null)
    		_resManager.clearQueue();
    	if(_view != null)
    		getView().onGameManagedUpdate(pElapsedSeconds);
        
        // Increment counter
        _counter++;
        // The counter runs from 0 up to 1024. The increment that reaches 1025 resets it to 0.
        if(_counter > 1024) _counter = 0;
    }
    
    
    /*
     * Controller actions
     */
    private void save(Boolean quickSave){

        // The temp JSON is always refreshed first, because uploadFiles() later copies that file
        // into the local JSON directory.
        saveTemp();

        // Render preview
        if(!quickSave){
        	// The preview is captured into the temp directory under the final file name.
        	// onScreenCaptured() then resaves it into the titles directory.
        	String preview = getModel().getPreviewPath();
        	preview = TPUtil.stripFilename(preview);
        	preview = Settings.getTempDirectory() + File.separator + preview;
        	capturePreview(preview);
        }
    }

    private void quit(Boolean saveBeforeQuit){
        // Save before quitting
        if(saveBeforeQuit){
            // Saving continues only if the user confirms this dialog, through
            // onPositiveButton(EditText). Dismissing it leaves the editor open.
            DialogUtil.createEditDialog(getActivity(), 
            		ContextUtils.getInstance().getString(R.string.gugu_editdialog_title), 
            		getModel().getTitle(), this);
        }
        else{
        	closeActivity();
        }
    }

    /**
     * Removes only the temp files: the editing JSON and the preview captured in the temp
     * directory. Stored character files are left in place.
     */
    private void clean(){
    	 // Remove temp json file 
    	String tempPath = Settings.getTempDirectory() + File.separator + Constants.TEMP_DIY_JSON;
    	File file = new File(tempPath);
    	if (file.exists()){
    		file.delete();
    	}
    	
        // Remove preview from phone
        if(getModel() != null){
        	// The preview file name is resolved against the temp directory, matching where save()
        	// captures it.
        	tempPath = Settings.getTempDirectory() + File.separator + TPUtil.stripFilename(getModel().getPreviewPath());
	        	File previewFile = new File(tempPath);
	        	if (previewFile.exists()){
	        		previewFile.delete();
        	}
        }
    }
    
    /**
     * Stamps the character id and title from the model onto the data before serializing. The temp
     * file is then deleted, recreated and written in the platform default charset. A write failure
     * is only printed, so the previous contents may already be gone.
     */
    private void saveTemp() {
    	String tempPath = Settings.getTempDirectory() + File.separator + Constants.TEMP_DIY_JSON;
    	
    	CharacterData character = getModel().getCharacterData();
    	// Assumes the model already holds character data. Before createCharacter() or the load
    	// branch has set it, this call fails on null.
    	character.setDbId(getModel().getCharacterId());
    	character.setName(getModel().getTitle());
		JsonElement element = character.toJSON(null);
		Gson gson = new Gson();
		String jsonString = gson.toJson(element);
		CreateUtils.trace(this, "saveTempFile() " + jsonString);

		File tempFile;

		try {
			tempFile = new File(tempPath);
			if (tempFile.exists())
				tempFile.delete();
			tempFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(tempFile);
			try {
				OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

				myOutWriter.append(jsonString);

				myOutWriter.close();
			} finally {
				fOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    /*
     * Game engine
     */
    public void createResources(){

        // Audio Manager
        if(_soundManager == null && Settings.isSoundEnabled())
            _soundManager = new SndManager(getActivity(), getActivity().getSoundManager(), getActivity().getMusicManager());

        // Resource manager
        if(_resManager == null)
            _resManager = new ResManager(getActivity(), getActivity().getTextureManager());
        
        // Type manager
        if(_typeManager == null){
	        _typeManager = new TypeManager(getActivity(), getActivity().getFontManager(), getActivity().getTextureManager());
	        // The font size is scaled by the display's scaled density, so the UI text follows the
	        // user's font-size setting.
	        _typeManager.loadFont(
	        	Constants.TP_DRAW_UI_FONT_FACE,
	        	"Fonts/fixed.ttf", 
	        	256, 256, 
	        	Constants.TP_DRAW_UI_FONT_SIZE * _dm.scaledDensity);
        }

        try{
	        // Load game resources
        	_resManager.loadRes("explosion-star", "Images/explosion-star.png", ResPathType.TYPE_ASSET, 64, 64);
        	_resManager.loadRes("res-loading", "Images/res-loading.png", ResPathType.TYPE_ASSET, 64, 64);
        	// The sound is loaded only when sound is enabled, which matches when _soundManager was
        	// created. A failure while loading is printed and does not stop the line pool setup.
        	if(Settings.isSoundEnabled())
	            _soundManager.loadSound("wuiii", "wuiii.mp3");
        } catch(Exception e){
        	e.printStackTrace();
        }

        // Line Pool
        if(_lineManager == null)
        	_lineManager = GraphicLinePoolManager.initialize(getActivity().getVertexBufferObjectManager());
    }
    public void reloadResources(){
        createResources();
    }

    /**
     * Front-to-back traversal hands a touch to the topmost area first. Binding on action down
     * keeps the later move and up events on the area that got the down event.
     */
    public Scene createScene(){
        // Create main scene
    	_mainScene = new Scene();
    	_mainScene.setOnAreaTouchTraversalFrontToBack();
    	_mainScene.setTouchAreaBindingOnActionDownEnabled(true);

        // Set background
        Color color = fromHexString(Constants.TP_BG_COLOR);
    	Background bg = new Background(color);
        _mainScene.setBackground(bg);

        return _mainScene;
    }

    // Bounds of the activity: screen size minus the top bar height
    public Size getBounds(){
        // Computed once and cached. For example, a 1080 by 1920 screen with a 150-pixel top bar
        // gives bounds of 1080 by 1770.
        if(_bounds == null){
        	float w = (float)_dm.widthPixels;
            float h = _dm.heightPixels - getActivity().getTopPixelHeights();
            _bounds = new Size(w, h);
        }
        return _bounds;
    }

    public EngineOptions getEngineOptions(){
        Size bounds = getBounds();
        // The camera and the fixed resolution both match the bounds, so one world unit maps to one
        // screen pixel below the top bar.
        _camera = new Camera(0, 0, bounds.getWidth(), bounds.getHeight());
        FixedResolutionPolicy renderPolicy = new FixedResolutionPolicy((int)bounds.getWidth(), (int)bounds.getHeight());
        trace("getEngineOptions() dm " + bounds.getWidth() + " " + bounds.getHeight());

        // Engine Options
    	_engineOptions = new EngineOptions(false, ScreenOrientation.PORTRAIT_FIXED, renderPolicy, _camera);
    	_engineOptions.getTouchOptions().setNeedsMultiTouch(true);

        // Sound, Music internal
        if(Settings.isSoundEnabled()){
        	_engineOptions.getAudioOptions().setNeedsSound(true);
        	_engineOptions.getAudioOptions().setNeedsMusic(true);
        }
        return _engineOptions;
    }

    public Boolean isEngineReady(){
        // Reports true once getEngineOptions() has run.
        return (_engineOptions == null) ? false : true;
    }
    
    public void pause(){}

    /**
     * The activity reference is replaced on resume and passed to the upload controller, so
     * callbacks reach the current activity instance.
     */
    public void resume(DIYActivity diyActivity){
        _activity = diyActivity;
        if(_uploadController != null)
        	_uploadController.resume(diyActivity);
    }

    /*
     * Controller actions
     */
    public void onBack(){
		CreateDiyUmengUtil.clickDiyCreateBack();
		// Case order matters. An unchanged new character, or no entity at all, is deleted. An
		// unchanged loaded character just closes. Any change opens the warning dialog.
		if ((!getModel().getChanged() && getModel().getMode().equals(Constants.EDIT_MODE_NEW)) || _characterEntity == null)
			quitClean();
		else if (!getModel().getChanged() && getModel().getMode().equals(Constants.EDIT_MODE_LOAD))
			quit(false);
		else if (getModel().getChanged())
			quitWarning();
    }
    
    public void quitWarning(){
        String title = getActivity().getString(R.string.diy_title);
        String message = getActivity().getString(R.string.diy_quit_message);
        // The custom dialog calls back into onPositiveButton() or onNegativeButton() on this
        // controller.
        DialogUtil.createCustomDialog(getActivity(), title, message, 2, this);
    }

    public void capturePreview(String path){
        File file = new File(path);
        // Any old capture at the same path is removed first, so an existing file there cannot be
        // mistaken for a fresh one.
        if (file.exists()){
        	file.delete();
        }
        getView().capturePreview(path);
    }
    
    /**
     * Called with the result of the view's capture. A failed capture still uploads the JSON but
     * skips the preview upload and the old-preview cleanup.
     */
    public void onScreenCaptured(boolean success, String tempPath){
    	if(success == true){
    		// Resave screenshort into final location with constrained size and shave
        	String relativePath = getModel().getPreviewPath();
        	String filename = TPUtil.stripFilename(relativePath);
        	String targetPath =  Settings.getCharacterTitlesDirectory() + File.separator + filename;
    		// The capture is resized to the default character dimensions and written to the titles
    		// directory under the file name from the model path.
    		TPUtil.resaveBitmap(tempPath, 
    				targetPath, 
    				(int)Constants.TP_DEFAULT_CHAR_WIDTH, // Suggested layer size
    				(int)Constants.TP_DEFAULT_CHAR_HEIGHT, // Suggested layer size
    				true);
    		getModel().setPreviewPath(relativePath);
    		CreateUtils.trace(this, "onScreenCaptured() success. " + relativePath);
    		uploadFiles(true);
    	}
    	else{
    		CreateUtils.trace(this, "onScreenCaptured() failed.", getActivity(), R.string.ca_screen_error);
    		uploadFiles(false);
    	}
    }
    
    
    /**
     * Copies the temp JSON into the local JSON directory, then deletes the old local files when
     * the new paths differ from the old ones. It queues each upload with its old remote path,
     * local path and new remote path, and only then starts the queue.
     */
    private void uploadFiles(Boolean previewSuccess){
    	DIYModel model = getModel();
		
		String jsonPath = model.getJsonPath();
		String oldJsonPath = model.getOldJsonPath();
		
		String tempPath = Settings.getTempDirectory() + File.separator + Constants.TEMP_DIY_JSON;
		String localJsonPath = Settings.getCharacterJsonsDirectory() + File.separator + TPUtil.stripFilename(jsonPath);
		
		// overwrite new character data before upload
		TPUtil.copy(tempPath,localJsonPath);
		
		// try to delete old file from phone storage
		trace("uploadFiles() old json " + oldJsonPath);
    	trace("uploadFiles() new json " + jsonPath);
		// For a new character the old path is null or empty, so nothing is deleted. For a loaded
		// one, the random seed makes the paths differ, so the old local JSON is removed.
		if (oldJsonPath != null && oldJsonPath.length() > 0 && !jsonPath.equals(oldJsonPath)){
			String oldJsonFilename = TPUtil.stripFilename(oldJsonPath);
			String oldFullPreviewPath = Settings.getCharacterJsonsDirectory() + File.separator + oldJsonFilename;
			File file = new File(oldFullPreviewPath);
			file.delete();
		}
		
		// upload new file and old qiniu url
		trace("uploadFiles() old qiniu json path " + oldJsonPath);
        trace("uploadFiles() new local json path " + localJsonPath);
        trace("uploadFiles() new qiniu json path " + jsonPath);
		_uploadController.upload(oldJsonPath, localJsonPath, jsonPath, false);
		
        // The preview is uploaded only after a successful capture. Otherwise the character keeps
        // its old preview path in the model.
        if(previewSuccess){
        	String previewPath = model.getPreviewPath();
        	String oldPreviewPath = model.getOldPreviewPath();
        	
        	String localPreviewPath = Settings.getCharacterTitlesDirectory() + File.separator + TPUtil.stripFilename(previewPath);
        	
        	// try to delete old file from phone storage
        	trace("uploadFiles() old preview " + oldPreviewPath);
        	trace("uploadFiles() new preview " + previewPath);
    		if (oldPreviewPath != null && oldPreviewPath.length() > 0 && !previewPath.equals(oldPreviewPath)){
    			String oldPreviewFilename = TPUtil.stripFilename(oldPreviewPath);
    			String oldFullPreviewPath = Settings.getCharacterTitlesDirectory() + File.separator + oldPreviewFilename;
    			File file = new File(oldFullPreviewPath);
    			file.delete();
    		}
    		
    		// upload new file and old qiniu url
    		trace("uploadFiles() old qiniu thumb path " + oldPreviewPath);
            trace("uploadFiles() new local thumb path " + localPreviewPath);
            trace("uploadFiles() new qiniu thumb path " + previewPath);
            _uploadController.upload(oldPreviewPath, localPreviewPath, previewPath, false);
        }
        
        // Event trigger
        if(_uploadController != null){
        	UploadEvent event = new UploadEvent("uploadsComplete");
        	// The listener is added before triggerQueue(), so the completion event cannot fire
        	// before anyone is listening.
        	_uploadController.addEventListener(event,"onUploadsComplete",this);
        	_uploadController.triggerQueue();
        }
    }
    
    /**
     * The listener is removed first, so a later save does not run this handler twice. The server
     * update then uses the JSON path, preview path, title and gender from the model.
     */
    public void onUploadsComplete(UploadEvent event){
    	_uploadController.removeEventListener(event,"onUploadsComplete",this);
    	CreateUtils.trace(this, "onUploadsComplete() character id " + getModel().getCharacterId());
    	getActivity().runOnUiThread(new Runnable(){
			public void run() {
				// The character must already be in the local cache under the model's id. If it is
				// missing, the save stops there and the editor closes.
				characters character = CharactersDataManager.getInstance().getCharacterById(getModel().getCharacterId());
				if(character != null){
					TPUtil.startProgressDialog(getActivity().getString(R.string.common_please_wait), getActivity(), false); // LOADING POPUP
					character.setJson_data(getModel().getJsonPath());
					character.setTitle_thumb(getModel().getPreviewPath());
					character.setName(getModel().getTitle());
					UpdateCharacterApi update = new UpdateCharacterApi(getActivity(), DIYController.this);
					update.updateCharacter(character, getModel().getGender(), null);
				}
				else{
					CreateUtils.trace(DIYController.this, "onUploadsComplete() character data not found. " + getModel().getCharacterId(), getActivity(), R.string.diy_failed);
					closeActivity();	
				}
			}
    	});      	
    }
    
    /**
     * Deletes the local JSON and preview files for the model's current paths. For a positive id it
     * also removes the cached and server character. The activity closes only through the delete
     * callbacks.
     */
    public void quitClean(){
    	CreateUtils.trace(this, "quitClean()");
    	DIYModel model = getModel();
    	String previewPath = model.getPreviewPath();
    	String jsonPath = model.getJsonPath();
    	
    	if(!TPUtil.isStrEmpty(previewPath))
    		TPUtil.deleteFile(Settings.getCharacterTitlesDirectory() + File.separator + TPUtil.stripFilename(previewPath));
    	if(!TPUtil.isStrEmpty(jsonPath))
    		TPUtil.deleteFile(Settings.getCharacterJsonsDirectory() + File.separator + TPUtil.stripFilename(jsonPath));
    	
    	int cId = model.getCharacterId();
    	if(cId > 0){
	    	CharactersDataManager.getInstance().deleteCharacterById(cId); // local cache
	    	DeleteCharacterApi api = new DeleteCharacterApi(getActivity(), this);
	    	api.deleteCharacter(model.getCharacterId());
    	}
    }

    public void failed(String message){
    	CreateUtils.trace(this, "failed()", message);
        closeActivity();
    }
    
    /**
     * Temp files are cleaned on the calling thread. Dismissing the progress dialog and finishing
     * the activity are posted to the UI thread.
     */
    public void closeActivity(){
    	clean();
    	runOnUIThread(new Runnable(){
			public void run() {
				TPUtil.stopProgressDialog(getActivity());
				getActivity().finish();
            }
        });
    }
}
