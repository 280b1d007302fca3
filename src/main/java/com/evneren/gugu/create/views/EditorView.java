/*
 * Runs the editing surface for one comic block inside an AndEngine scene. It builds the canvas,
 * its border, the page-number badge, the knobs and a slide-in menu, and wires them to an Android
 * overlay view. Touches go first through a pre-pass that feeds the pinch detector and tracks up to
 * two pointer ids. Each touch is then routed to the menu, a knob or the canvas. Touch callbacks
 * only record positions and flags; the per-frame update handler uses them to move the dragged
 * entity, size the drag-select rectangle and realign the knobs. Controller events registered by
 * name change the canvas and report through changed(), and the block is saved to and loaded from
 * BlockJson.
 */
package com.evneren.gugu.create.views;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.R;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.controllers.CreateController;
import com.evneren.gugu.create.controllers.EditorController;
import com.evneren.gugu.create.controllers.IDrawController;
import com.evneren.gugu.create.events.EditorEvent;
import com.evneren.gugu.create.game.BaseNode;
import com.evneren.gugu.create.game.BlockCanvas;
import com.evneren.gugu.create.game.CharacterEntity;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.game.DialogEntity;
import com.evneren.gugu.create.game.DrawEntity;
import com.evneren.gugu.create.game.EditMode;
import com.evneren.gugu.create.game.GroupEntity;
import com.evneren.gugu.create.game.SizedButton;
import com.evneren.gugu.create.game.TabButton;
import com.evneren.gugu.create.game.data.BgData;
import com.evneren.gugu.create.game.data.CharacterData;
import com.evneren.gugu.create.game.data.DialogData;
import com.evneren.gugu.create.game.data.GroupData;
import com.evneren.gugu.create.game.data.PartData;
import com.evneren.gugu.create.game.data.RainData;
import com.evneren.gugu.create.game.data.ResData;
import com.evneren.gugu.create.manager.ResManager;
import com.evneren.gugu.create.manager.UserDraftManager;
import com.evneren.gugu.create.models.EditorModel;
import com.evneren.gugu.create.models.json.BlockJson;
import com.evneren.gugu.create.models.json.SpecialEffectJson;
import com.evneren.gugu.create.views.android.EditorOperationView;
import com.evneren.gugu.create.views.android.view.edit.PublishDialog;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ScreenUtil;

import java.util.ArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.Rect;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnAreaTouchListener;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.entity.util.ScreenCapture;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.PinchZoomDetector;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.ease.EaseCubicInOut;

/**
 * Touch callbacks and the per-frame onUpdate share the fields below. Callbacks write pointer
 * positions and gesture flags, and the update handler reads them to apply movement, so the two
 * must agree on when each flag is set and cleared.
 */
public class EditorView extends BaseView implements IOnSceneTouchListener, IOnAreaTouchListener, PinchZoomDetector.IPinchZoomDetectorListener, IUpdateHandler, ScreenCapture.IScreenCaptureCallback {
	/**
	 * Android overlay taken from the activity layout in setupAndroidComponents and set to null by
	 * reset; it is told about selection changes.
	 */
	private EditorOperationView _operationView;
	/**
	 * Each knob flag is set on the knob's action down and cleared by resetTouch. While it is set,
	 * onSceneKnobTouch keeps sending the gesture to that knob even after the finger leaves it.
	 */
	private Boolean _settingsKnobStarted = false;
	private Boolean _scaleKnobStarted = false;
	private Boolean _deleteKnobStarted = false;
	/**
	 * Set when a touch goes down with nothing selected and no entity hit. While set,
	 * updateSelections grows a rubber-band rectangle each frame, and the next touch up ends it in
	 * onSceneSelection.
	 */
	private Boolean _emptyDrag = false;
	/**
	 * While true, every single-pointer touch inside the block is passed to onMenuTouch instead of
	 * the knobs or canvas.
	 */
	private Boolean _menuShown = false;
	
	private BlockCanvas _blockCanvas;
	/**
	 * Single selection; _selectedEntities holds the multi-selection. Most handlers act on
	 * whichever of the two is set.
	 */
	private DrawEntity _selectedEntity;

	/**
	 * A touch counts as a click when its up time minus _actionDownMs is at most this many
	 * milliseconds.
	 */
	private long _triggerMaixmumMs = Constants.TP_CLICK_TRIGGER_MS;
	
	/**
	 * -1 means no primary pointer. The first pointer down claims this id, and a later different
	 * pointer is stored in _actionPointer2Id.
	 */
	private int _actionPointerId = -1;
	private int _actionPointer2Id = -1;
	/**
	 * Down time of the primary pointer, used by every click-threshold check.
	 */
	private long _actionDownMs = Long.MIN_VALUE;
	private Boolean _dragStarted = false;
	private Boolean _pinchStarted = false;
	private Boolean _knobControlStarted = false;
	
	/**
	 * Latest scene position of the primary pointer; the 2 fields hold the second pointer, and
	 * _touchDown is where the primary went down.
	 */
	private float _touchSceneX = 0f;
	private float _touchSceneY = 0f;
	private float _touchScene2X = 0f;
	private float _touchScene2Y = 0f;
	private float _touchDownX = 0f;
	private float _touchDownY = 0f;
	
	//need to move the entity by how far the touch point is
	private float _touchOffsetSceneX = 0f;
	private float _touchOffsetSceneY = 0f;
	/**
	 * Centre of the selected entity at touch-down; resetTouch writes the bounds centre into it, so
	 * it must be allocated before any touch arrives.
	 */
	private float[] _touchedSelectionCenter;
	
	/**
	 * Count of pointers down: +1 on each down, -1 on each up or cancel. When it reaches zero, all
	 * touch state is reset.
	 */
	private int _touchPoints = 0;
	
	/**
	 * Scale and rotation of the selected entity at the start of a pinch or scale-knob gesture;
	 * rotation is computed relative to these.
	 */
	private float _currentScale;
	private float _currentRotation;
	
	private PinchZoomDetector _pinchDetector;
	/**
	 * 0 means "not sampled yet". The first onPinchZoom of a gesture stores its factor and angle
	 * here as the reference.
	 */
	private float _lastPinchOffset = 0f;
	private float _lastPinchAngle = 0f;
	
	/**
	 * Knobs and the bounds-light rectangle belong to the canvas; these fields only hold references
	 * obtained in setupGameComponents.
	 */
	private SizedButton _settingsKnob;
	private SizedButton _scaleKnob;
	private SizedButton _deleteKnob;
	private BaseNode _indexButton;
	private Rectangle _borderRect;
	private Entity _menuHolder;
	
	private SmartList<TabButton> _menus;
	/**
	 * Icon keys in the order buttons are built. onMenuTouch matches by key, but showSettingsMenu
	 * assigns labels by position, so the two must stay in step.
	 */
	private SmartList<String> _menusIcons;
	
	private SmartList<DrawEntity> _selectedEntities;
	/**
	 * Width and height of the rubber-band rectangle, recomputed each frame in updateSelections.
	 */
	private Size _touchBounds;
	private BaseNode _boundsLight;
    /**
     * Set by onOverview before the controller starts the list.
     */
    private boolean isOpenList;
    
    /**
     * Advanced once per frame and wrapped, so it cycles 0..1024.
     */
    private int _counter = 0;
	private Scene _scene;
	/**
	 * Layout size of the scene. Canvas, badge and menu positions are all derived from it.
	 */
	private Size _bounds;
	private EditMode _editMode;
	
	private ScreenCapture _capture;
    
	/**
	 * Only stores references; no scene objects exist until initialize runs.
	 */
	public EditorView(Size bounds, Scene scene, EditMode mode, IDrawController controller){
		super(controller);
		_scene = scene;
		_bounds = bounds;
		_editMode = mode;
	}
	
	public BlockCanvas getBlockCanvas(){
		return _blockCanvas;
	}
	
	public EditMode getEditMode(){
		return _editMode;
	}
	
	/**
	 * Cast assumes the controller passed to the constructor is an EditorController.
	 */
	public EditorController getController(){
		return (EditorController)_controller;
	}
	
	/**
	 * Returns null when the controller has no activity; the methods that use the result mostly
	 * call it without a null check.
	 */
	public CreateActivity getActivity(){
		return _controller.getActivity() != null ? (CreateActivity)_controller.getActivity() : null;
	}
	
	public Boolean isMenuShown(){
		return _menuShown;
	}
	
	/**
	 * Canvas getters like this one are only valid between initialize and reset, since _blockCanvas
	 * is null outside that span.
	 */
	public Color getBGColor(){
		return _blockCanvas.getCanvasColor();
	}
	
	public ResData getBGData(){
		return _blockCanvas.getBGData();
	}
	
	public RainData getRainData(){
		return _blockCanvas.getRainData();
	}
	
	public ResData getSelectedData(){
		return _blockCanvas.getSelectedData();
	}
	
	public ResData getFGData(){
		return _blockCanvas.getFGData();
	}
	
	public EditorModel getModel(){
		return (EditorModel)super.getModel();
	}
	
    public boolean isOpenList() {
        return isOpenList;
    }

    public void setIsOpenList(boolean isOpenList) {
        this.isOpenList = isOpenList;
    }

	/**
	 * Initialize view
	 */
	public void initialize(){
		_menusIcons = new SmartList<String>();
		_menusIcons.add("menu-up");
		_menusIcons.add("menu-down");
		_menusIcons.add("menu-copy");
		_menusIcons.add("menu-cancel");
		
		setupGameComponents();
		setupAndroidComponents();
		super.initialize();
	}
	
	/**
	 * reset runs before the fields are set to null because it still uses _scene to detach all
	 * children.
	 */
	public void destroy(){
		trace("destroy()");
		reset();
		super.destroy();
		_scene = null;
		_bounds = null;
		_editMode = null;
	}
	/**
	 * Setup listeners
	 */
	public void setupEvents(){
		super.setupEvents();
		_scene.setOnSceneTouchListener(this);
		_scene.setOnAreaTouchListener(this);
		
		//receive per-frame updates from the engine
        getActivity().getEngine().registerUpdateHandler(this);

		setupPinchZoomDetection();
		
		//listen to the event dispatched by the controller
		addEventListener(new EditorEvent("bgChanged"), "onBGChanged", this);
		addEventListener(new EditorEvent("bgColorChanged"), "onBGColorChanged", this);
		addEventListener(new EditorEvent("fgChanged"), "onFGChanged", this);
		addEventListener(new EditorEvent("itemAdded"), "onItemAdded", this);
		addEventListener(new EditorEvent("dialogAdded"), "onDialogAdded", this);
		addEventListener(new EditorEvent("rainChanged"), "onEffectChanged", this);
        
        addEventListener(new EditorEvent("characterAdded"), "onCharacterAdded", this);
        addEventListener(new EditorEvent("characterPartsChanged"), "onCharacterPartsChanged", this);
        addEventListener(new EditorEvent("characterFacingChanged"), "onCharacterFacingChanged", this);
        addEventListener(new EditorEvent("characterMoveChanged"), "onCharacterMoveChanged", this);
        addEventListener(new EditorEvent("characterClearParts"), "onCharacterClearParts", this);
		
		addEventListener(new EditorEvent("dialogChanged"), "onDialogChanged", this);
		addEventListener(new EditorEvent("playWoosh"), "onPlayWoosh", this);
		
		addEventListener(new EditorEvent("clearSelection"), "onClearSelection", this);
		addEventListener(new EditorEvent("groupSelection"), "onGroupSelection", this);
		addEventListener(new EditorEvent("ungroupSelection"), "onUngroupSelection", this);
		addEventListener(new EditorEvent("deleteSelection"), "onDeleteSelection", this);
		addEventListener(new EditorEvent("clearEffect"), "onClearEffect", this);
		addEventListener(new EditorEvent("clearBG"), "onClearBG", this);
		addEventListener(new EditorEvent("clearFG"), "onClearFG", this);
		addEventListener(new EditorEvent("flipSelection"), "onFlipSelection", this);
		
		addEventListener(new EditorEvent("saveBlock"), "onSaveBlock", this);
		addEventListener(new EditorEvent("newBlock"), "onNewBlock", this);
		addEventListener(new EditorEvent("overview"), "onOverview", this);
		addEventListener(new EditorEvent("openShop"), "onOpenShop", this);
	}

	/**
     * Remove all listeners or any active listening
     */
	public void removeEvents(){
		super.removeEvents();
		if (_scene != null){
			_scene.setOnSceneTouchListener(null);
			_scene.setOnAreaTouchListener(null);
		}
		if (getActivity() != null && getActivity().getEngine() != null)
			getActivity().getEngine().unregisterUpdateHandler(this);
	}
	
    @Override
    public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
    	final Scene scene = pScene;
    	final TouchEvent touchEvent = pSceneTouchEvent;
    	Boolean handled = false;
    	
		onSceneTouchPre(scene, touchEvent);
			
    	if (isTouchInsideBounds(touchEvent) || _knobControlStarted){
    		/*
    		 *if pointers differ and we are dragging in same pointer too
			 *this is to differentiate whether we have dragged or single tapped
    		 */
    		if ((_actionPointerId != -1 && _actionPointerId != touchEvent.getPointerID()) && _dragStarted){
    			onSceneTouchCancel(scene, touchEvent, null);
    		}
    		
    		// Events with two or more pointers were already fed to the pinch detector in
    		// onSceneTouchPre, so nothing else is done with them here.
    		if (touchEvent.getMotionEvent().getPointerCount() >= 2){
    			
    		}else{
    			//show overlay menu
    			if (_menuShown){
    				handled = onMenuTouch(scene, touchEvent);
    			}else{
    				if (!onSceneKnobTouch(scene, touchEvent)){
    					//now also check placed images
    					DrawEntity frontMost = null;
    					//to prevent returned value showing true while in fact we want it to check for empty deselection
    					if (!_dragStarted){
	    					frontMost = _blockCanvas.onSceneTouchEvent(scene, touchEvent);
    					}
					
						if (touchEvent.isActionDown()){
							onSceneTouchDown(scene, touchEvent, frontMost);
						}else if (touchEvent.isActionCancel()){
							onSceneTouchCancel(scene, touchEvent, frontMost);
						}else if (touchEvent.isActionUp()){
							// During a drag the hit test above was skipped, so it is repeated on
							// release to give onSceneTouchUp the entity under the finger.
							if (frontMost == null){
								frontMost = _blockCanvas.onSceneTouchEvent(scene, touchEvent);
							}
							onSceneTouchUp(scene, touchEvent, frontMost, false);
						}else if (touchEvent.isActionMove() && !_pinchStarted){
							onSceneTouchMove(scene, touchEvent, frontMost);
						}
						handled = true;
    				}
    			}
    		}
    	}else{
    		/*
    		 * if is currently doing knob operations
    		 * but user dragged the touch outside the block area
    		 * this will prevent any moving of the entity and so called it outside
    		 */
    		onSceneTouchOutside(scene, touchEvent);
    	}
		return handled;
	}
    
	/**
	 * Area touches are never consumed, so every touch reaches onSceneTouchEvent.
	 */
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, ITouchArea pTouchArea, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}
	
	/**
	 * A pinch takes over any scale-knob gesture and records the current scale and rotation as the
	 * baseline.
	 */
	public void onPinchZoomStarted(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent) {
		CreateUtils.trace(this, "onPinchZoomStarted()");
		_knobControlStarted = false;
		_scaleKnobStarted = false;
		_pinchStarted = true;
		_lastPinchOffset = 0f;
		
		if (_selectedEntity != null){
			_currentScale = _selectedEntity.getScaleY();
			_currentRotation = _selectedEntity.getEntityRotation();
		}
	}

	/**
	 * The angle comes from the two tracked pointer positions (atan2 with the x difference first).
	 * Scale is baseline × factor / firstFactor, e.g. baseline 1.2, first factor 1.0, current 1.5
	 * gives 1.8 before clamping. Rotation is baseline plus the change in angle since the first
	 * sample.
	 */
	public void onPinchZoom(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent, float pZoomFactor) {
		if (_selectedEntity != null){
			float radians = MathUtils.atan2(_touchSceneX - _touchScene2X, _touchSceneY - _touchScene2Y);
			float rotation = MathUtils.radToDeg(radians);
			if (_lastPinchOffset == 0f){
				_lastPinchOffset = pZoomFactor;
				_lastPinchAngle = rotation;
			}
			
			float newScale = 0f;
			newScale = _currentScale * (pZoomFactor / _lastPinchOffset);
			// Clamp range: the lower bound makes the width at least the minimum-radius constant;
			// the upper bound is the canvas width times the maximum multiple. For example, with a
			// minimum of 20 and a width of 200 the floor is 0.1.
			float minimumScale = Constants.TP_DRAW_MINIMUM_RADIUS / _selectedEntity.getWidth();
			float maximumScale = (_blockCanvas.getWidth() * Constants.TP_DRAW_MAXIMUM_MULTIPLE) / _selectedEntity.getWidth();
			newScale = MathUtils.bringToBounds(minimumScale, maximumScale, newScale);
			_selectedEntity.scaleEntity(newScale);
			
			float relRotation = _currentRotation + (rotation - _lastPinchAngle) ;
			_selectedEntity.rotateEntity(relRotation);
			
			getController().changed();
		}
	}

	/**
	 * Clears the reference so the next pinch samples again. _pinchStarted stays true until every
	 * pointer is lifted and resetTouch runs.
	 */
	public void onPinchZoomFinished(PinchZoomDetector pPinchZoomDetector, TouchEvent pTouchEvent, float pZoomFactor) {
		CreateUtils.trace(this, "onPinchZoomFinished() offset " + pZoomFactor);
		_lastPinchOffset = 0f;
		_lastPinchAngle = 0f;
	}
	
	@Override
	public void onUpdate(float pSecondsElapsed) {
		onGameManagedUpdate(pSecondsElapsed);
	}

	//revert all values to origins;
	public void reset(){
		removeEvents();
		
		if (_operationView != null){
			_operationView = null;
		}
		
		if (_capture != null){
			_capture.reset();
			_capture.detachSelf();
			_capture = null;
		}
		
		if (_menusIcons != null){
			_menusIcons.clear();
			_menusIcons = null;
		}
		
		if (_blockCanvas != null){
			_blockCanvas.destroy();
			_blockCanvas = null;
		}
		_scaleKnob = null;
		_settingsKnob = null;
		_borderRect = null;
		_boundsLight = null;
		_scene.detachChildren();
		_menuHolder = null;
		if (_menus != null){
			_menus.clear();
		}
		_menus = null;
	}

	/**********************************
	 * Event handlers
	 **********************************/	
	public void onPlayWoosh(EditorEvent e){
		if (CreateController.getSndManager() != null){
			CreateController.getSndManager().playSound("woosh");
		}
	}
	
	/**
	 * Acts only on a quick release. The first button under the touch decides the action: copy
	 * clones and closes the menu, cancel only closes it, and up/down reorder while keeping the
	 * menu open. Always returns false.
	 */
	protected boolean onMenuTouch(Scene pScene, TouchEvent pTouchEvent){
		if (pTouchEvent.isActionDown()){
			
		}else if (pTouchEvent.isActionCancel()){
			resetTouch(pTouchEvent);
		}else if (pTouchEvent.isActionUp()){
			long upTimeMilliseconds = pTouchEvent.getMotionEvent().getEventTime();
			if (upTimeMilliseconds - _actionDownMs <= _triggerMaixmumMs){
				if (_menus != null){
					Boolean hideAfter = true;
					for (int i = 0; i < _menus.size(); i++){
						TabButton menu = _menus.get(i);
						if (menu.containsSceneCoords(pTouchEvent.getX(), pTouchEvent.getY())){
							String key = (String)menu.getData();
							if (key.equals("menu-copy")){
								_blockCanvas.cloneSelectedEntity();
								getController().changed();
							}else if (key.equals("menu-cancel")){
								
							}else if (key.equals("menu-up")){
								bringSelectedForward();
								hideAfter = false;
							}else if (key.equals("menu-down")){
								bringSelectedBackward();
								hideAfter = false;
							}
							break;
						}
					}
					if (hideAfter){
						hideSettingsMenu();
					}
				}
			}
			// Touch state is cleared after every release, click or not, so the next touch starts
			// fresh.
			resetTouch(pTouchEvent);
		}else if (pTouchEvent.isActionMove()){
			
		}
		return false;
	}	
	
	/**
	 * Handle knob touch detection if has one is found
	 * and don't proceed with the touch event
	 * return found == true
	 */
	protected boolean onSceneKnobTouch(Scene pScene, TouchEvent pTouchEvent){
		boolean found = true;
		float X = pTouchEvent.getX();
		float Y = pTouchEvent.getY();
		
		if (_scaleKnob.containsSceneCoords(X, Y) || _scaleKnobStarted){
			onScaleKnobTouch(pScene, pTouchEvent);
		}else if (_settingsKnob.containsSceneCoords(X, Y) || _settingsKnobStarted){
			onSettingsKnobTouch(pScene, pTouchEvent);
		}else if (_deleteKnob.containsSceneCoords(X, Y) || _deleteKnobStarted){
			onDeleteKnobTouch(pScene, pTouchEvent);
		}else{
			found = false;
		}
		
		return found;
	}
	
	/**
	 * A quick release deletes the selection. Any release or cancel ends the knob gesture through
	 * resetTouch.
	 */
	private void onDeleteKnobTouch(Scene pScene, TouchEvent pTouchEvent){
		if (pTouchEvent.isActionDown()){
			_knobControlStarted = true;
			_deleteKnobStarted = true;
		}else if (pTouchEvent.isActionCancel()){
			resetTouch(pTouchEvent);
		}else if (pTouchEvent.isActionUp()){
			long upTimeMilliseconds = pTouchEvent.getMotionEvent().getEventTime();
			if (upTimeMilliseconds - _actionDownMs <= _triggerMaixmumMs){
				onDeleteKnobClicked(_deleteKnob);
			}
			resetTouch(pTouchEvent);
		}else if (pTouchEvent.isActionMove()){
			
		}
	}
	
	private void onDeleteKnobClicked(SizedButton knob){
		trace("onDeleteKnobClicked()");
		deleteSelection(false);
	}
		
	private void onSettingsKnobTouch(Scene pScene, TouchEvent pTouchEvent){
		if (pTouchEvent.isActionDown()){
			_knobControlStarted = true;
			_settingsKnobStarted = true;
		}else if (pTouchEvent.isActionCancel()){
			resetTouch(pTouchEvent);
		}else if (pTouchEvent.isActionUp()){
			long upTimeMilliseconds = pTouchEvent.getMotionEvent().getEventTime();
			if (upTimeMilliseconds - _actionDownMs <= _triggerMaixmumMs){
				onSettingsKnobClicked(_settingsKnob);
			}
			resetTouch(pTouchEvent);
		}else if (pTouchEvent.isActionMove()){
			
		}
	}

	private void onSettingsKnobClicked(SizedButton knob){
		trace("onSettingsKnobClicked()");
		showSettingsMenu();
	}
	
	/**
	 * On down, the baseline rotation and scale are stored, plus the touch angle around the entity
	 * centre (_touchSceneX is already current from the pre-pass). The actual scaling happens each
	 * frame in updateRotationScaleByKnob while the flags stay set.
	 */
	private void onScaleKnobTouch(Scene pScene, TouchEvent pTouchEvent){
		if (pTouchEvent.isActionDown()){
			_knobControlStarted = true;
			_scaleKnobStarted = true;
			_currentRotation = _selectedEntity.getEntityRotation();
			_currentScale = _selectedEntity.getEntityScale();
			float[] center = _selectedEntity.getLatestSceneCenterCoordinates();
			float radians = MathUtils.atan2(_touchSceneX - center[0], _touchSceneY - center[1]);
			float rotation = MathUtils.radToDeg(radians);
			_lastPinchAngle = rotation;
		}else if (pTouchEvent.isActionCancel()){
			_lastPinchAngle = 0f;
			resetTouch(pTouchEvent);
		}else if (pTouchEvent.isActionUp()){
			resetTouch(pTouchEvent);
		}else if (pTouchEvent.isActionMove()){
			
		}
	}

	/**
	 * Prior to any unconventional treatment, handle and reset stuff
	 * here before taking upon the right strategy
	 */
	protected void onSceneTouchPre(Scene pScene, TouchEvent pTouchEvent){
		if (_pinchDetector != null){
			_pinchDetector.onSceneTouchEvent(pScene, pTouchEvent);
		}
		
		//assume that any pointer that is different and no pointer will be the same id too
		if ((_actionPointerId != -1 && pTouchEvent.getPointerID() != _actionPointerId) || pTouchEvent.getPointerID() == _actionPointer2Id){
			_touchScene2X = pTouchEvent.getX();
			_touchScene2Y = pTouchEvent.getY();
		}else if (_actionPointerId == -1 || _actionPointerId == pTouchEvent.getPointerID()){
			_touchSceneX = pTouchEvent.getX();
			_touchSceneY = pTouchEvent.getY();
		}
		
		/*
		 * touch down should match with a subsequent touch up even though its outside the region
		 */
		if (pTouchEvent.isActionDown()){
			_touchPoints += 1;

			//disregard the next point trying to touch down
			if (_actionPointerId == -1){
				_actionDownMs = pTouchEvent.getMotionEvent().getDownTime();
				_actionPointerId = pTouchEvent.getPointerID();
				_touchDownX = _touchSceneX;
				_touchDownY = _touchSceneY;
			}else if (pTouchEvent.getPointerID() != _actionPointerId && _actionPointerId != -1){
				_actionPointer2Id = pTouchEvent.getPointerID();
			}
		}
		
		/*
		 * return all to default values if touched points lost
		 */
		if (pTouchEvent.isActionUp() || pTouchEvent.isActionCancel()){
			// State is reset only when the last pointer lifts. Knob and menu handlers also call
			// resetTouch on their own release.
			_touchPoints -= 1;
			if (_touchPoints == 0){
				resetTouch(pTouchEvent);
			}
		}
	}
	
	/**
	 * Outside touches only end gestures. A release is passed with wasOutside so it cannot count as
	 * a click; downs and moves outside are ignored.
	 */
	private void onSceneTouchOutside(Scene pScene, TouchEvent pTouchEvent){
		if (pTouchEvent.isActionCancel()){ // any single point
			onSceneTouchCancel(pScene, pTouchEvent, null);
		}else if (pTouchEvent.isActionUp()){
			onSceneTouchUp(pScene, pTouchEvent, null, true);
		}
	}
	
	private void onSceneTouchCancel(Scene pScene, TouchEvent pTouchEvent, DrawEntity selected){
		if (_dragStarted){
			onSceneDragEnd(pScene, pTouchEvent, selected);
		}
	}
	
	/**
	 * A quick release inside the block counts as a click, e.g. down at 1000 ms and up at 1000 +
	 * threshold still qualifies because the check is ≤. A pending rubber band and an active drag
	 * are then finished, independently of the click.
	 */
	private void onSceneTouchUp(Scene pScene, TouchEvent pTouchEvent, DrawEntity selected, Boolean wasOutside){
		//find out whether to take mutually exclusive branching
		long upTimeMilliseconds = pTouchEvent.getMotionEvent().getEventTime();
		trace("onSceneTouchUp() touch " + upTimeMilliseconds + " == down " + _actionDownMs);
		if (upTimeMilliseconds - _actionDownMs <= _triggerMaixmumMs){
			if (!wasOutside){
				onSceneClicked(pScene, pTouchEvent, selected);
			}
		}
		if (_emptyDrag){
			onSceneSelection();
		}
		if (_dragStarted){
			onSceneDragEnd(pScene, pTouchEvent, selected);
		}
	}

	/**
	 * Clear all touch variables and return them to their defaults
	 */
	private void resetTouch(TouchEvent pTouchEvent){
		_pinchStarted = false;
		
		_knobControlStarted = false;
		_scaleKnobStarted = false;
		_settingsKnobStarted = false;
		_deleteKnobStarted = false;
		
		_actionPointerId = -1;
		_actionPointer2Id = -1;
		
		_touchSceneX = 0f;
		_touchSceneY = 0f;
		_touchScene2X = 0f;
		_touchScene2Y = 0f;
		_touchOffsetSceneX = 0f;
		_touchOffsetSceneY = 0f;

		_touchedSelectionCenter[0] = _bounds.getCenterX();
		_touchedSelectionCenter[1] = _bounds.getCenterY();
	}
	
	/**
	 * Start and move events will undergo similar treatment
	 */
	private void onSceneTouchMove(Scene pScene, TouchEvent pTouchEvent, DrawEntity frontMost){
		if (_selectedEntity != null){
			if (!_dragStarted){
				onSceneDragStart(pScene, pTouchEvent, frontMost);
			}else if (_dragStarted){
				onSceneDragMove(pScene, pTouchEvent, frontMost);
			}
		}
	}
	
	private void onSceneDragMove(Scene pScene, TouchEvent pTouchEvent, DrawEntity selected){
	}
	
	private void onSceneDragStart(final Scene pScene, final TouchEvent pTouchEvent, final DrawEntity selected){
		trace("onSceneDragStart() ");

		if (_selectedEntity != null){
			_selectedEntity.onDragStart();
		}
		
		_dragStarted = true;
	}
	
	/**
	 * Ending a drag tells the controller the block changed, once per drag.
	 */
	private void onSceneDragEnd(Scene pScene, TouchEvent pTouchEvent, DrawEntity selected){
		trace("onSceneDragEnd() ");
		
		if (_selectedEntity != null){
			_selectedEntity.onDragEnd();
			getController().changed();
		}
		
		_dragStarted = false;
	}
	
	/**
	 * Situation where we touch down on the selected DrawEntity
	 * this will set its x, y position as the reference point for any dragging
	 */
	private void onSceneTouchDown(Scene pScene, TouchEvent pTouchEvent, DrawEntity selected){
		if (_selectedEntity != null){
			_touchedSelectionCenter = _selectedEntity.getLatestSceneCenterCoordinates();
			_touchOffsetSceneX = _touchSceneX - _touchedSelectionCenter[0];
			_touchOffsetSceneY = _touchSceneY - _touchedSelectionCenter[1];
		}else{
			if (selected == null){
				_emptyDrag = true;
				trace("onSceneTouchDown() empty drag start");
			}
		}
	}
	
	/**
	 * Tapping the selected entity again does nothing. Tapping another entity swaps the selection.
	 * Tapping empty space clears the single selection, or the multi-selection when nothing is
	 * singly selected.
	 */
	private void onSceneClicked(final Scene pScene, final TouchEvent pTouchEvent, final DrawEntity selected){
		if (selected != null){
			if (_selectedEntity == selected){
				
			}else{
				if (_selectedEntity != null){
					_blockCanvas.unselectEntity(_selectedEntity);
					_selectedEntity = null;
					_currentScale = 1f;
					_currentRotation = 0f;
					clearSelections(false);
					hideKnobs();
				}
				selectEntity(selected);
			}
		}else if (_selectedEntity != null){
			clearSelection(false);
		}else{
			clearSelections(false);
		}
	}
	
	/**
	 * 
	 * @param triggeredOutside - whether user has deselected it with a mouseup
	 */
	public void clearSelection(boolean triggeredOutside){
		_blockCanvas.unselectAll();
		_selectedEntity = null;
		_currentScale = 1f;
		_currentRotation = 0f;
		hideKnobs();
		
		//need this trigger when user clicks outside
		if (!triggeredOutside && _operationView != null){
			_operationView.onClearSelection();
		}
	}
	
	/**
	 * When the list exists, the overlay is notified even if the list was empty.
	 */
	public void clearSelections(boolean triggeredOutside){
		if (_selectedEntities != null){
			for (int i = 0; i < _selectedEntities.size(); i++){
				_selectedEntities.get(i).clearSelection();
			}
			_selectedEntities.clear();
			
			if (_operationView != null && !triggeredOutside){
				_operationView.onClearSelection();
			}
		}
	}
	
	/**
	 * Runs on release after a rubber band. Entities inside the rectangle are collected: exactly
	 * one becomes a normal selection, and more become a multi-selection reported to the overlay.
	 * The rectangle then shrinks to 5×5 at the origin, and the flag is cleared. A quick tap on
	 * empty space also lands here with a tiny rectangle.
	 */
	private void onSceneSelection(){
		clearSelection(false);
		clearSelections(false);
		_selectedEntities = _blockCanvas.findEntities(_boundsLight.getX(), _boundsLight.getY(), _touchBounds);
		trace("onSceneSelection() " + _selectedEntities);
		if (_selectedEntities.size() == 1){
			selectEntity(_selectedEntities.getFirst());
			_selectedEntities.clear();
		}else if (_selectedEntities.size() > 1){
			for (int i = 0; i < _selectedEntities.size(); i++){
				_selectedEntities.get(i).multiSelect();
			}
			
			if (_operationView != null){
				_operationView.onEntitiesSelected();
			}
		}
		_boundsLight.setSize(5f, 5f);
		_boundsLight.setBorderScale(1f);
		_boundsLight.setPosition(0f, 0f);
		
		_emptyDrag = false;
	}
	
	/**
	 * Only _scaleKnob is null-checked; the three knobs come from the canvas together. Hidden knobs
	 * are parked at (0,0).
	 */
	private void hideKnobs(){
		if (_scaleKnob != null){
			_scaleKnob.setVisible(false);
			_scaleKnob.setX(0f);
			_scaleKnob.setY(0f);
			_settingsKnob.setVisible(false);
			_settingsKnob.setX(0f);
			_settingsKnob.setY(0f);
			_deleteKnob.setVisible(false);
			_deleteKnob.setX(0f);
			_deleteKnob.setY(0f);
		}
	}
	
	/**
	 * Locked dialogs get no knobs. The overlay panel depends on type: characters with a body part
	 * get the character panel, sticker-only characters get the generic panel and characters with
	 * neither get none, dialogs receive clone() of their data and groups get the group panel.
	 */
	private void selectEntity(DrawEntity entity){
		_selectedEntity = entity;
		_currentScale = entity.getScaleY();
		_currentRotation = entity.getEntityRotation();
		
		_blockCanvas.selectEntity(_selectedEntity);
		
		if (DialogEntity.class.isInstance(_selectedEntity)){
			DialogEntity dEntity = (DialogEntity)_selectedEntity;
			if (!dEntity.isLocked()){
				_scaleKnob.setVisible(true);
				_settingsKnob.setVisible(true);
				_deleteKnob.setVisible(true);
			}
		}else{
			_scaleKnob.setVisible(true);
			_settingsKnob.setVisible(true);
			_deleteKnob.setVisible(true);	
		}
		
		updateKnobs();
		
		if (CharacterEntity.class.isInstance(_selectedEntity)){
			CharacterData chartData = (CharacterData)_selectedEntity.getEntityData();
			trace("selectEntity() character " + chartData.toString());
			if (chartData.findPartDataByPart(PartData.Part.bodies) != null){
				_operationView.onCharacterSelected(chartData);
			}else if (chartData.findPartDataByPart(PartData.Part.stickers) != null){
				_operationView.onEntitySelected(_selectedEntity.getEntityData());
			}
		}else if (DialogEntity.class.isInstance(_selectedEntity)){
			trace("selectEntity() dialog");
			_operationView.onDialogSelected((DialogData)_selectedEntity.getEntityData().clone());
		}else if (GroupEntity.class.isInstance(_selectedEntity)){
			trace("selectEntity() group");
			_operationView.onGroupSelected();
		}else{
			trace("selectEntity() entity");
			_operationView.onEntitySelected(_selectedEntity.getEntityData());
		}
	}
	
	/**
	 * Update the knobs position and rotation on stuff like the rotation of entity
	 * and any transition or transposing that will mess up the knob position
	 * to realign them
	 */
	private void updateKnobs(){
		if (_selectedEntity != null){
			float scale = _selectedEntity.getScaleY();
			float[] verts = null;
			if (_scaleKnob.isVisible()){
				verts = _selectedEntity.getBottomRight();
				if (verts != null){
					_scaleKnob.setX(verts[0] * scale + _selectedEntity.getX());
					_scaleKnob.setY(verts[1] * scale + _selectedEntity.getY());
					_scaleKnob.setRotation(_scaleKnob.getRotation() + Constants.TP_LOADING_SPEED);
				}
			}
			if (_settingsKnob.isVisible()){
				verts = _selectedEntity.getTopRight();
				if (verts != null){
					_settingsKnob.setX(verts[0] * scale + _selectedEntity.getX());
					_settingsKnob.setY(verts[1] * scale + _selectedEntity.getY());
					_settingsKnob.setRotation(_settingsKnob.getRotation() + Constants.TP_LOADING_SPEED);
				}
			}
			if (_deleteKnob.isVisible()){
				verts = _selectedEntity.getBottomLeft();
				if (verts != null){
					_deleteKnob.setX(verts[0] * scale + _selectedEntity.getX());
					_deleteKnob.setY(verts[1] * scale + _selectedEntity.getY());
				}
			}
			
			// The entity is resized from the knob only while a scale-knob gesture is active.
			if (_knobControlStarted && _scaleKnobStarted){
				updateRotationScaleByKnob();
			}
		}
	}
	
	/**
	 * Unlike the pinch, scale is absolute: the touch distance from the centre divided by the
	 * length of the bottom-right corner offset. A corner at (60,80) is 100 long, so a touch 150
	 * away gives 1.5. Rotation is relative to the angle captured on knob down.
	 */
	private void updateRotationScaleByKnob(){
		float[] center = _selectedEntity.getLatestSceneCenterCoordinates();
		float radians = MathUtils.atan2(_touchSceneX - center[0], _touchSceneY - center[1]);
		float rotation = MathUtils.radToDeg(radians);
		float relRotation = _currentRotation + (rotation - _lastPinchAngle);
		float[] verts = _selectedEntity.getBottomRight();
		float originalDistance = MathUtils.distance(verts[0], verts[1], 0f, 0f); //diff from center
		float touchDistance = MathUtils.distance(center[0], center[1], _touchSceneX, _touchSceneY);
		float scale = touchDistance / originalDistance;
		if (DialogEntity.class.isInstance(_selectedEntity)){
			DialogEntity dEntity = (DialogEntity)_selectedEntity;
			// Adjustable dialogs change their width instead of scaling; they receive the
			// horizontal distance, so a touch 40 units left of centre gives 40.
			if (dEntity.isAdjustable()){
				float diff = _touchSceneX - center[0];
				if (diff < 0f) diff = diff * -1f;
				dEntity.adjustDialog(diff);
			}else{
				_selectedEntity.scaleEntity(scale);
				_selectedEntity.rotateEntity(relRotation);
				getController().changed();
			}
		}else{
			_selectedEntity.scaleEntity(scale);
			_selectedEntity.rotateEntity(relRotation);
			getController().changed();
		}
	}
	
	/**
	 * Handles 'drag to select' by first positioning the selection rectangle
	 */
	public void updateSelections(){
		if (_emptyDrag){
			if (_touchBounds == null){
				_touchBounds = new Size(Math.abs(_touchDownX - _touchSceneX), Math.abs(_touchDownY - _touchSceneY));
			}else{
				_touchBounds.setWidth(Math.abs(_touchDownX - _touchSceneX));
				_touchBounds.setHeight(Math.abs(_touchDownY - _touchSceneY));
			}
			_boundsLight.setSize(_touchBounds.getWidth(), _touchBounds.getHeight());
			_boundsLight.setColor(new Color(Color.TRANSPARENT));
			_boundsLight.setBorderScale(1f);
			float[] coords1 = _blockCanvas.convertSceneCoordinatesToLocalCoordinates(_touchDownX, _touchDownY);
			float coords1X = coords1[0];
			float coords1Y = coords1[1];
			float[] coords2 = _blockCanvas.convertSceneCoordinatesToLocalCoordinates(_touchSceneX, _touchSceneY);
			float coords2X = coords2[0];
			float coords2Y = coords2[1];
			float centerX = (coords1X + coords2X) * 0.5f;
			float centerY = (coords1Y + coords2Y) * 0.5f;
			_boundsLight.setPosition(centerX, centerY);
		}
	}
	
	private void setupPinchZoomDetection(){
		_pinchDetector = new PinchZoomDetector(this);
	}
	
	/**
	 * Runs every frame during a drag. The target is the touch minus the grab offset, converted
	 * into the parent's space and clamped. The controller is told of a change on every frame the
	 * drag moves.
	 */
	private void updateDrag(float pSecondsElapsed){
		if (_dragStarted && _selectedEntity != null){
			IEntity parent = _selectedEntity.getParent();
			if (parent != null){
				/*
				 * need to translate coordinates back to entity's property
				 * its x and y depends on its parent and the camera only does effect top level entities
				 * only when we meddle with scene with the camera
				 */
				float[] coords = parent.convertSceneCoordinatesToLocalCoordinates(_touchSceneX-_touchOffsetSceneX, _touchSceneY-_touchOffsetSceneY);
				// An entity may overhang the canvas by its margin, e.g. canvas width 600 and
				// margin 30 allow x from -30 to 630.
				coords[0] = MathUtils.bringToBounds(-_selectedEntity.getMarginW(), _blockCanvas.getWidth() + _selectedEntity.getMarginW(), coords[0]);
				coords[1] = MathUtils.bringToBounds(-_selectedEntity.getMarginH(), _blockCanvas.getHeight() + _selectedEntity.getMarginH(), coords[1]);
				_selectedEntity.setPosition(coords[0], coords[1]);
				getController().changed();
			}
		}
	}
	
	/**********************************
	 * Internal
	 **********************************/
    @Override
    public void onGameManagedUpdate(float pSecondsElapsed) {
    	//counter from 0-1024
    	_counter += 1;
    	if (_counter > 1024){
    		_counter = 0;
    	}
		updateSelections();
		updateDrag(pSecondsElapsed);
		updateKnobs();
    }
    
    private void bringSelectedBackward(){
    	trace("bringSelectedBackward()");
    	_blockCanvas.bringSelectedBackward();
    	
    	getController().changed();
    }
    
    private void bringSelectedForward(){
    	trace("bringSelectedForward()");
    	_blockCanvas.bringSelectedForward();
    	
    	getController().changed();
    }
    
    /**
     * Controller events carry their payload in event.data; each handler casts it to the type it
     * expects, and a different type would throw ClassCastException.
     */
    public void onBGChanged(EditorEvent event){
    	BgData data = (BgData)event.data;
    	CreateUtils.trace(this, "onBGChanged==" + data);
    	_blockCanvas.updateBG(data);
    	
    	getController().changed();
    	
    	playChangeEffectSound();
    }
    
    /**
     * The sound manager may be null, in which case no sound plays.
     */
    private void playChangeEffectSound(){
    	if (CreateController.getSndManager() != null){
    		CreateController.getSndManager().playSound("wuiii");
    	}
    }
    
    public void onBGColorChanged(EditorEvent event){
    	BgData data = (BgData)event.data;
    	_blockCanvas.updateBGColor(data);
    	
    	getController().changed();
    	
    	playChangeEffectSound();
    }
    
    public void onFGChanged(EditorEvent event){
    	ResData foreground = (ResData)event.data;
    	_blockCanvas.updateFG(foreground);
    	
    	getController().changed();
    	
    	playChangeEffectSound();
    }
    
    /**
     * Adding an item drops any selection and, unlike the other add handlers, plays no sound.
     */
    public void onItemAdded(EditorEvent event){
    	ResData entityData = (ResData)event.data;
    	_blockCanvas.addDrawEntity(entityData);

    	clearSelection(false);
    	clearSelections(false);
    	
    	getController().changed();
    }
    
    public void onDialogAdded(EditorEvent event){
    	DialogData entityData = (DialogData)event.data;
    	_blockCanvas.addDrawDialog(entityData);
    	
    	clearSelection(false);
    	clearSelections(false);

    	getController().changed();
    	
    	playChangeEffectSound();
    }
    
    public void onEffectChanged(EditorEvent event){
    	RainData rainData = (RainData)event.data;
    	_blockCanvas.updateRain(rainData);
    	
    	getController().changed();
    	
    	playChangeEffectSound();
    }

    /**
     * The incoming data is changed in place: position is reset and scale set to the default. The
     * canvas addition waits for the engine update thread, so changed() and the sound run before
     * the character is actually on the canvas.
     */
    public void onCharacterAdded(EditorEvent event){
    	final CharacterData data = (CharacterData)event.data;
    	
    	//reset everything
		data.setBoundX(0);
		data.setBoundY(0);
		data.setDefaultX(0);
		data.setDefaultY(0);
		data.setScale(Constants.TP_DEFAULT_CHAR_SCALE);
		
    	getActivity().runOnUpdateThread(new Runnable(){
    		public void run(){
    			_blockCanvas.addDrawCharacter(data);
    	    	
    			clearSelection(false);
    			clearSelections(false);
    		}
    	});
    	
    	getController().changed();
    	
    	playChangeEffectSound();
    }
    
    /**
     * Payload is a list of parts to remove from the selected character. The removal and the
     * overlay refresh both run on the update thread.
     */
    public void onCharacterClearParts(EditorEvent e){
    	if (_selectedEntity != null){
    		if (CharacterEntity.class.isInstance(_selectedEntity)){
	    		final ArrayList<PartData.Part> parts = (ArrayList<PartData.Part>)e.data;
	    		trace("onCharacterClearParts() " + parts.size());
	    		// The entity is taken when the runnable is posted, not when it runs.
	    		final CharacterEntity charEntity = (CharacterEntity)_selectedEntity;
	    		getActivity().runOnUpdateThread(new Runnable(){
					@Override
					public void run() {
			    		for (int i = 0; i < parts.size(); i++){
			    			charEntity.clearPart(parts.get(i), false);
			    		}
		    			notifyCharacterUpdate();
					}
	    		});
	    		
	    		getController().changed();
	    		
	    		playChangeEffectSound();
    		}
    	}
    }
    
    /**
     * Strips the character, reapplies its flip, applies the new parts, then bursts particles at
     * its position, all on the update thread.
     */
    public void onCharacterMoveChanged(EditorEvent e){
    	if (_selectedEntity != null){
    		if (CharacterEntity.class.isInstance(_selectedEntity)){
	    		final ArrayList<PartData> partsData = (ArrayList<PartData>)e.data;
	    		trace("onCharacterFacingChanged() " + partsData.size());
	    		final CharacterEntity charEntity = (CharacterEntity)_selectedEntity;
	    		getActivity().runOnUpdateThread(new Runnable(){
					@Override
					public void run() {
			    		charEntity.becomeNaked();
			    		charEntity.updateFlip();
			    		charEntity.updateParts(partsData);
			    		_blockCanvas.explodeEmitter(charEntity.getX(), charEntity.getY());
			    		notifyCharacterUpdate();
					}
	    		});
	    		
	    		getController().changed();
	    		
	    		playChangeEffectSound();
    		}
    	}
    }
    
    /**
     * Same steps as the move handler, except the parts are applied through updateFacing.
     */
    public void onCharacterFacingChanged(EditorEvent e){
    	if (_selectedEntity != null){
    		if (CharacterEntity.class.isInstance(_selectedEntity)){
	    		final ArrayList<PartData> partsData = (ArrayList<PartData>)e.data;
	    		trace("onCharacterFacingChanged() " + partsData.size());
	    		final CharacterEntity charEntity = (CharacterEntity)_selectedEntity;
	    		getActivity().runOnUpdateThread(new Runnable(){
					@Override
					public void run() {
			    		charEntity.becomeNaked();
			    		charEntity.updateFlip();
			    		charEntity.updateFacing(partsData);
			    		_blockCanvas.explodeEmitter(charEntity.getX(), charEntity.getY());
			    		notifyCharacterUpdate();
					}
	    		});
	    		
	    		getController().changed();
	    		
	    		playChangeEffectSound();
    		}
    	}
    }
    
    /**
     * Only replaces the given parts; no strip and no particles.
     */
    public void onCharacterPartsChanged(EditorEvent e){
    	if (_selectedEntity != null){
    		if (CharacterEntity.class.isInstance(_selectedEntity)){
	    		final ArrayList<PartData> partsData = (ArrayList<PartData>)e.data;
	    		trace("onCharacterPartsChanged() " + partsData.size());
	    		final CharacterEntity charEntity = (CharacterEntity)_selectedEntity;
	    		getActivity().runOnUpdateThread(new Runnable(){
					@Override
					public void run() {
			    		charEntity.updateParts(partsData);
			    		notifyCharacterUpdate();
					}
	    		});
	    		
	    		getController().changed();
	    		
	    		playChangeEffectSound();
    		}
    	}
    }
    
    /**
     * Called from the update-thread runnables; it reads whatever is selected when it runs and hops
     * to the UI thread, since the overlay is an Android view.
     */
    private void notifyCharacterUpdate(){
    	if (_selectedEntity != null){
    		if (CharacterEntity.class.isInstance(_selectedEntity)){
		    	final CharacterEntity charEntity = (CharacterEntity)_selectedEntity;
		    	getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
			    		if (_operationView != null){
			    			_operationView.onCharacterSelected(charEntity.getEntityData());
			    		}
					}
		    	});
    		}
    	}
    }
    
    public void onDialogChanged(EditorEvent event){
    	DialogData editData = (DialogData)event.data;
    	_blockCanvas.updateDialog(editData);

    	getController().changed();
    	
    	playChangeEffectSound();
    }
    
    /**
     * True for both, since this request came from the overlay.
     */
    public void onClearSelection(EditorEvent e){
    	clearSelection(true);
    	clearSelections(true);
    }
    
    /**
     * Passes the current multi-selection list to the canvas for grouping.
     */
    public void onGroupSelection(EditorEvent e){
    	_blockCanvas.groupSelection(_selectedEntities);
    	
    	getController().changed();
    }
    
    public void onClearEffect(EditorEvent e){
    	_blockCanvas.clearRain();

    	getController().changed();
    	
    	playChangeEffectSound();
    }
    
    public void onClearFG(EditorEvent e){
    	_blockCanvas.clearFG();

    	getController().changed();
    	
    	playChangeEffectSound();
    }
    
    public void onClearBG(EditorEvent e){
    	_blockCanvas.clearBG();

    	getController().changed();
    	
    	playChangeEffectSound();
    }
    
    public void onUngroupSelection(EditorEvent e){
    	trace("onUngroupSelection()");
    	_blockCanvas.ungroupSelection();
    	clearSelection(true);

    	getController().changed();
    }
    
    public void onDeleteSelection(EditorEvent e){
    	deleteSelection(true);
    }
    
    public void onFlipSelection(EditorEvent e){
    	flipSelection();
    }
    
    public void onSaveBlock(EditorEvent e){
    	getController().quickSave();
    }
    
    public void onNewBlock(EditorEvent e){
    	getController().closeAndCreate();
    }
    
    /**
     * The flag is set before the list starts so isOpenList() already reads true during startList.
     */
    public void onOverview(EditorEvent event){
        isOpenList = true;
    	getController().startList();
    }
    
    private void onOpenShop(EditorEvent e){
    	getController().startShop();
    }
    
    /**
     * The sound plays even when nothing is selected.
     */
    private void flipSelection(){
    	if (_selectedEntity != null){
    		_blockCanvas.flipEntity(_selectedEntity);
    		
        	getController().changed();	
    	}
    	playChangeEffectSound();
    }
    
    /**
     * The single selection wins. Its clear always passes true, while the multi path forwards the
     * caller's flag. The overlay, the controller and the remove sound are notified even when
     * nothing was selected.
     */
    private void deleteSelection(Boolean triggeredOutside){
    	if (_selectedEntity != null){
    		_blockCanvas.removeSelectedEntity();
    		clearSelection(true); //should be true as it would not trigger itself
    	}else if (_selectedEntities != null && _selectedEntities.size() > 0){
    		for (int i = 0; i < _selectedEntities.size(); i++){
    			DrawEntity entity = _selectedEntities.get(i);
    			_blockCanvas.removeEntity(entity);
    		}
    		clearSelections(triggeredOutside);
    	}
    	
    	if (_operationView != null){
    		_operationView.onSelectionDeleted();
    	}

    	getController().changed();
    	
		if (CreateController.getSndManager() != null){
			CreateController.getSndManager().playSound("remove");
		}
    }
	
	/**
	 * Only Y is compared: any touch at or beyond the game area's y edge counts as inside, whatever
	 * its X.
	 */
	private boolean isTouchInsideBounds(TouchEvent pTouchEvent){
		float tY = pTouchEvent.getY();
		Rect bounds = getGameAreaRect();
		return !(tY < bounds.getY());
	}

	/**
	 * Android related code - UI for toolbars, buttons and controls
	 */
	private void setupAndroidComponents(){
		_operationView = (EditorOperationView)getActivity().findViewById(R.id.ad_operation_view);
		_operationView.setEditorView(this);	
    	_operationView.onResetDefault();
    	_operationView.setVisibility(View.VISIBLE);
	}

	/**
	 * Graphics are handled here using graphical items
	 */
	private void setupGameComponents(){
		_touchedSelectionCenter = new float[2];
		Size size = getCanvasRenderingSize();
		float borderWidth = Constants.TP_DRAW_BORDER;
		float top = _bounds.getHeight() - Constants.TP_DRAW_PADDING - size.getCenterY(); //because get_bounds is already top, its center needs to start here
		
		CreateUtils.trace(this, "size.getCenterX()==" + size.getCenterX());
		CreateUtils.trace(this, "size.top()==" + top);
		CreateUtils.trace(this, "size.getWidth() + borderWidth * 2==" + size.getWidth() + (borderWidth * 2));
		CreateUtils.trace(this, "size.getHeight() + borderWidth * 2==" + size.getHeight() + (borderWidth * 2));
		// The border rectangle shares the canvas centre and is wider and taller by one border
		// width on each side; the canvas itself is 4 dp narrower than the rendering size.
		_borderRect = new BaseNode(size.getCenterX(), top, size.getWidth() + (borderWidth * 2), size.getHeight() + (borderWidth * 2), getController().getVBOM());
		Color borderColor = fromHexString(Constants.TP_BORDER_COLOR);
		_borderRect.setColor(borderColor);
		_scene.attachChild(_borderRect);
		
		int index = getController().getModel().getBlockIndex();
		_blockCanvas = new BlockCanvas(index, size.getCenterX(), top, size.getWidth() - ScreenUtil.dpToPx(4), size.getHeight(), this, getController().getVBOM());
		_blockCanvas.initialize();
		_scene.attachChild(_blockCanvas);
		_scaleKnob = _blockCanvas.getScaleKnob();
		_settingsKnob = _blockCanvas.getSettingsKnob();
		_deleteKnob = _blockCanvas.getDeleteKnob();
		_boundsLight = _blockCanvas.getBoundsLight();
		
		_menuHolder = new Entity();
		_scene.attachChild(_menuHolder);
	
		//show giant current block index
		float worldScale = _bounds.getWidth() / Constants.TP_DRAW_BLOCK_WIDTH;
		// WORLD_SCALE is static, so this value applies to every DrawEntity, not just this view's.
		DrawEntity.WORLD_SCALE = worldScale;
		float buttonWidth = Constants.TP_DRAW_KNOB_RADIUS * worldScale * 1.5f;
		float buttonHeight = Constants.TP_DRAW_KNOB_RADIUS * worldScale;
		_indexButton = new BaseNode(_bounds.getWidth() - (0.5f * buttonWidth) - ScreenUtil.dpToPx(8), 
				_bounds.getHeight() - Constants.TP_DRAW_PADDING - (0.5f * buttonHeight) - ScreenUtil.dpToPx(4), 
				buttonWidth, 
				buttonHeight, 
				getController().getVBOM());
		_indexButton.setBGColor(fromHexString(Constants.TP_PAGE_BG_COLOR));
		_scene.attachChild(_indexButton);
		// The badge shows a 1-based page number from the model's block index.
		String indexString = "" + (index + 1);
		Text indexText = new Text(buttonWidth * 0.5f, 
				buttonHeight * 0.5f, 
				CreateController.getTypeManager().getFont(Constants.TP_DRAW_UI_FONT_FACE), 
				CreateUtils.wrapString(indexString, "0", 2),
				new TextOptions(HorizontalAlign.CENTER),
				getController().getVBOM());
		_indexButton.attachChild(indexText);
		
		//need to have this for the capturing later
		_capture = new ScreenCapture();
		_scene.attachChild(_capture);
	}
	
	/**
	 * Animated close with the woosh sound; the overload below does the work.
	 */
	public void hideSettingsMenu(){
		trace("hideSettingsMenu()");
		hideSettingsMenu(false);
		
		if (CreateController.getSndManager() != null){
			CreateController.getSndManager().playSound("woosh");
		}
	}
	
	/**
	 * Return all settings back to defaults and allow user to touch again
	 */
	public void hideSettingsMenu(Boolean instant){
		_menuShown = false;
		if (_blockCanvas != null){
			_blockCanvas.enable();	
		}
		if (_operationView != null){
			_operationView.onEnableOperation();
		}
		Size size = getCanvasRenderingSize();
		float menuHeight = size.getHeight() * 0.25f;
		float canvasTop = _bounds.getHeight() - Constants.TP_DRAW_PADDING - size.getCenterY(); //because get_bounds is already top, its center needs to start here
		float menuTop = _bounds.getHeight();
		if (_menuHolder != null){
			if (instant){
				_menuHolder.setY(menuTop);
			}else{
				MoveModifier modifier = new MoveModifier(Constants.TP_DRAW_FAST_TRANSITION,
					0f,
					menuTop - menuHeight - Constants.TP_DRAW_PADDING,
					0f,
					menuTop,
					EaseCubicInOut.getInstance()
				);
				_menuHolder.registerEntityModifier(modifier);
			}
		}
	}
	
	/**
	 * Show the menu when user touches the settings knob
	 */
	private void showSettingsMenu(){
		trace("showSettingsMenu()");
		
		_menuShown = true;
		_blockCanvas.disable();
		_operationView.onDisableOperation();
		
		Size size = getCanvasRenderingSize();
		float menuHeight = size.getHeight() * 0.25f;
		float menuWidth = size.getWidth() * 0.25f;
		float canvasTop = _bounds.getHeight() - Constants.TP_DRAW_PADDING - size.getCenterY(); //because get_bounds is already top, its center needs to start here
		float menuTop = _bounds.getHeight();

		_menuHolder.setY(menuTop);
		
		//menu not created yet
		if (_menus == null){
			_menus = new SmartList<TabButton>();
			Color color = fromHexString(Constants.TP_BORDER_COLOR);
			color.setAlpha(Constants.TP_DRAW_LIGHT_ALPHA);
			Color bgColor = new Color(Color.BLACK);
			bgColor.setAlpha(Constants.TP_DRAW_COVER_ALPHA);
			for (int i = 0; i < _menusIcons.size(); i++){
				String key = _menusIcons.get(i);
				ITextureRegion region = null;
				try {
					region = ResManager.getInstance().getTextureRegion(key);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An icon that cannot be loaded leaves region null, so that button is skipped.
				if (region != null){
					// Buttons sit side by side, each a quarter of the canvas wide: with width 1000
					// their centres are 125, 375, 625 and 875.
					TabButton button = new TabButton((menuWidth * 0.5f) + (menuWidth * i),
							menuHeight * 0.5f, 
							menuWidth, 
							menuHeight, 
							region,
							getController().getVBOM(),
							null
					);
					button.setData(key);
					button.setBGColor(bgColor);
					button.setBorder(false, false, true, false, BaseNode.Border.SOLID, color, Constants.TP_DRAW_BORDER);
					
					// Labels follow the index order of _menusIcons: up, down, copy, cancel.
					if (i == 0){
						button.setLabelString(getActivity().getString(R.string.create_menu_forward));
					}else if (i == 1){
						button.setLabelString(getActivity().getString(R.string.create_menu_backward));
					}else if (i == 2){
						button.setLabelString(getActivity().getString(R.string.create_menu_clone));
					}else if (i == 3){
						button.setLabelString(getActivity().getString(R.string.create_menu_cancel));
					}
					
					_menuHolder.attachChild(button);
					_menus.add(button);
				}
			}
		}

		//shown at bottom, use the bounds as its calculated on that
		MoveModifier modifier = new MoveModifier(Constants.TP_DRAW_FAST_TRANSITION,
			0f,
			menuTop,
			0f,
			menuTop - menuHeight - Constants.TP_DRAW_PADDING,
			EaseCubicInOut.getInstance()
		);
		_menuHolder.registerEntityModifier(modifier);
		
		if (CreateController.getSndManager() != null){
			CreateController.getSndManager().playSound("woosh");
		}
	}
	
	/**
	 * For debugging of where the corners are
	 */
	private void showDebugging(){
		CreateUtils.trace(this, "showDebugging()");
		float padding = Constants.TP_DRAW_PADDING * 2;
		float paddingHalf = Constants.TP_DRAW_PADDING;
		Color debugColor = CreateUtils.fromHexString(Constants.TP_DEBUG_COLOR);
		VertexBufferObjectManager vbom = getController().getVBOM();
		
		float x = _blockCanvas.getX();
		float y = _blockCanvas.getY();
		BaseNode node = CreateUtils.createBaseNode(x, y, padding, padding, vbom);
		node.setColor(debugColor);
		node.setX(x - _blockCanvas.getCenterX() + paddingHalf);
		node.setY(y - _blockCanvas.getCenterY() + paddingHalf);
		_scene.attachChild(node);
		
		node = CreateUtils.createBaseNode(x, y, padding, padding, vbom);
		node.setColor(debugColor);
		node.setX(_blockCanvas.getCenterX() + x - paddingHalf);
		node.setY(y - _blockCanvas.getCenterY() + paddingHalf);
		_scene.attachChild(node);
		
		node = CreateUtils.createBaseNode(x, y, padding, padding, vbom);
		node.setColor(debugColor);
		node.setX(_blockCanvas.getCenterX() + x - paddingHalf);
		node.setY(_blockCanvas.getCenterY() + y - paddingHalf);
		_scene.attachChild(node);
		
		node = CreateUtils.createBaseNode(x, y, padding, padding, vbom);
		node.setColor(debugColor);
		node.setX(x - _blockCanvas.getCenterX() + paddingHalf);
		node.setY(_blockCanvas.getCenterY() + y - paddingHalf);
		_scene.attachChild(node);
	}
	
	/**
	 * Width always fills the bounds; height follows the block ratio, or the vertical ratio in
	 * LONG_640X800 mode. For example, width 1080 with a ratio of 1.5 gives 720.
	 */
	public Size getCanvasRenderingSize(){
		float width = _bounds.getWidth();
		float height = width / Constants.TP_DRAW_BLOCK_RATIO;
		if (_editMode == EditMode.LONG_640X800){
			height = width / Constants.TP_DRAW_BLOCK_RATIO_VERTICAL;
		}
		Size size = new Size(width, height);
		return size;
	}
	
	/**
	 * The top left corner (inclusive) is 0, 0, and the right bottom (exclusive) is screen width, screen height
	 */
	public Rect getAndroidAreaRect(){
		Size size = getCanvasRenderingSize();
		float borderWidth = Constants.TP_DRAW_BORDER;
		// For example, bounds height 1600, padding 20, canvas height 720 and border 4 give 856
		// plus 25 dp.
		float top = _bounds.getHeight() - Constants.TP_DRAW_PADDING - size.getHeight() - borderWidth + ScreenUtil.dpToPx(25);//because get_bounds is already top, its center needs to start here
		Rect rect = new Rect(0f, 0f, size.getWidth() + ScreenUtil.dpToPx(4), top);
		return rect;
	}
	
	/**
	 * The top left corner (inclusive) in scene's coordinates 0, 0 and the right bottom (exclusive) is screen width, screen height
	 */
	public Rect getGameAreaRect(){
		Size size = getCanvasRenderingSize();
		float borderWidth = Constants.TP_DRAW_BORDER;
		float top = _bounds.getHeight() - Constants.TP_DRAW_PADDING - size.getHeight() - borderWidth;
		Rect rect = new Rect(0f, top, size.getWidth(), size.getHeight());
		return rect;
	}
	
	/**
	 * Hides selection, menu and badge first, then captures the game area one pixel shorter than
	 * its height. The result arrives later through one of the two callbacks below.
	 */
	public void capturePreview(String filePath){
		prepareForCapture();
		Rect rect = getGameAreaRect();
		_capture.capture(Math.round(rect.getX()), Math.round(rect.getY()), Math.round(rect.getWidth()), Math.round(rect.getHeight()) - 1, filePath, this);
	}

	@Override
	public void onScreenCaptured(String s) {
		unprepareForCapture();
		getController().onScreenCaptured(true, s);
	}

	@Override
	public void onScreenCaptureFailed(String pFilePath, Exception pException) {
		unprepareForCapture();
		trace("onScreenCaptureFailed() " + pException);
		pException.printStackTrace();	
		getController().onScreenCaptured(false, pFilePath);
	}
	
	private void prepareForCapture(){
		if (_selectedEntity != null){
			clearSelection(false); //need it false cos user won't see we might have triggered it
		}else{
			clearSelections(false);
		}
		//set switch to all items 
		if (_blockCanvas != null){
			_blockCanvas.prepareForCapture();
		}
		
		hideSettingsMenu(true);

		if (_indexButton != null){
			_indexButton.setVisible(false);
		}
	}
	
	/**
	 * Only the canvas and badge are restored; the cleared selection and the closed menu stay as
	 * they are.
	 */
	private void unprepareForCapture(){
		if (_blockCanvas != null){
			_blockCanvas.unprepareForCapture();
		}
		
		if (_indexButton != null){
			_indexButton.setVisible(true);
		}
	}
	
	public void hide(){
		if (_operationView != null){
			_operationView.hide();
		}
	}
	
	public void show(){
		if (_operationView != null){
			_operationView.show();
		}
	}

	/**
	 * Writes into the model's BlockJson. The effect, background and foreground are set only when
	 * present, so an absent one leaves the block's previous value untouched. Positions are
	 * converted against the canvas scaled bounds.
	 */
	public void updateModel(){
		BlockJson block = getModel().getBlockData();
		block.setBlockHeight(Constants.TP_DRAW_BLOCK_HEIGHT);

		if (_blockCanvas != null){
			if (_blockCanvas.getRainData() != null){
				SpecialEffectJson seJson = new SpecialEffectJson();
				seJson.setType(_blockCanvas.getRainData().getParticleType());
				seJson.setParticle(_blockCanvas.getRainData().getParticleImage());
				block.setSpecialEffect(seJson);
			}
			
			BgData bgData = _blockCanvas.getBGData();
			if (bgData != null){
				block.setBg(bgData.toJSON(_blockCanvas.getScaledBounds()));
			}
			ResData fgData = _blockCanvas.getFGData();
			if (fgData != null){
				block.setFg(fgData.toJSON(_blockCanvas.getScaledBounds()));
			}
			block.setEntities(_blockCanvas.getEntitiesJSON());
		}
	}
	
	public void fromFGData(JsonElement data){
		ResData resData = ResData.fromJSON(data);
		_blockCanvas.updateFG(resData);
	}
	
	/**
	 * Data with a texture, camera or cloud becomes an image background; anything else is applied
	 * as a solid colour from its colour-matrix values.
	 */
	public void fromBGData(JsonElement data){
		BgData resData = BgData.fromJSON(data);
		if (resData.getTextureKey() != null || resData.getIsCamera() || resData.getIsCloud()){
			_blockCanvas.updateBG(resData);
		}else{
			float r = resData.getColormatrixR();
			float g = resData.getColormatrixG();
			float b = resData.getColormatrixB();
			trace("fromBGData() r " + r + ", g " + g + ", b " + b);
			_blockCanvas.updateBGColor(resData);
		}
	}
	
	/**
	 * Dispatches by the "type" field; entries without it are skipped, and unknown types load as
	 * plain resources. Each entry is mapped back against getScaledBounds(), mirroring the toJSON
	 * calls in updateModel. Gson throws if an element is not an object.
	 */
	public void fromEntitiesArray(JsonArray entities){
		for (int i = 0; i < entities.size(); i++){
			JsonElement entityData = entities.get(i);
			JsonObject objData = entityData.getAsJsonObject();
			if (objData.get("type") != null){
				String type = objData.get("type").getAsString();
				if (type.equals(ResData.RES_TYPE_CHARACTER)){
					CharacterData cData = CharacterData.fromJSON(entityData);
					cData.offsetBack(_blockCanvas.getScaledBounds());
					_blockCanvas.addDrawCharacter(cData);
				}else if (type.equals(ResData.RES_TYPE_DIALOG)){
					DialogData cData = DialogData.fromJSON(entityData);
					cData.offsetBack(_blockCanvas.getScaledBounds());
					_blockCanvas.addDrawDialog(cData);
				}else if (type.equals(ResData.RES_TYPE_GROUP)){
					GroupData cData = GroupData.fromJSON(entityData);
					cData.offsetBack(_blockCanvas.getScaledBounds());
					_blockCanvas.addDrawGroup(cData);
				}else{
					ResData cData = ResData.fromJSON(entityData);
					cData.offsetBack(_blockCanvas.getScaledBounds());
					_blockCanvas.addDrawEntity(cData);
				}
			}
		}
	}
	
	public void fromSEData(SpecialEffectJson specialEffect){
		RainData rainData = new RainData();
		rainData.setParticleImage(specialEffect.getParticle());
		rainData.setParticleType(specialEffect.getType());
		_blockCanvas.updateRain(rainData);
	}
	
	/**
	 * Created on the first publish step and reused afterwards.
	 */
	private PublishDialog mPublishDialog;
    /**
     * Looks up the draft for the activity's comic id and shows it in the publish dialog.
     */
    public void showPublishStep1() {
        if (mPublishDialog == null) {
            mPublishDialog = new PublishDialog(getActivity());
            mPublishDialog.setPublishListener(getController());
        }
        
        int comic_id = getActivity().getComicId();
        CreateUtils.trace(this, "showPublishStep1() comic_id " + comic_id);
        comics comicById = UserDraftManager.getInstance().getComicById(comic_id);
        mPublishDialog.show(comicById);
    }

	/**
	 * Does nothing if the publish dialog was never opened.
	 */
	public void completeShare(comics comics)  {
		if (mPublishDialog != null) {
			mPublishDialog.completeShare(comics);
		}
	}

}
