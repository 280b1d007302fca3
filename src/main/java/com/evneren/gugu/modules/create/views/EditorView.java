/*
 * Drives the editing canvas of one creation block inside an AndEngine scene. It builds a
 * BlockCanvas with four selection knobs, a sliding settings-menu panel, an optional page-number
 * button and a ScreenCapture, then routes scene touches to the menu, the knobs or the canvas. The
 * touch handlers only record pointer positions, grip offsets and gesture flags. The per-frame
 * update applies dragging, rubber-band sizing and knob scaling or rotation from that shared state,
 * so both sides depend on the fields that resetTouch clears. Content changes arrive as EditorEvent
 * posts on EventBus and as callbacks from the part-data managers; scene work is posted to the
 * update thread and menu calls to the Android main thread. The JSON helpers rebuild the canvas
 * from a block model and write it back.
 */
package com.evneren.gugu.modules.create.views;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.db.QDIYDataManager;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.controllers.CreateController;
import com.evneren.gugu.modules.create.controllers.EditorController;
import com.evneren.gugu.modules.create.controllers.IDrawController;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.BaseNode;
import com.evneren.gugu.modules.create.game.BlockCanvas;
import com.evneren.gugu.modules.create.game.CharacterEntity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.game.DialogEntity;
import com.evneren.gugu.modules.create.game.DrawEntity;
import com.evneren.gugu.modules.create.game.GroupEntity;
import com.evneren.gugu.modules.create.game.SizedButton;
import com.evneren.gugu.modules.create.game.StoryBoardEntity;
import com.evneren.gugu.modules.create.game.TabButton;
import com.evneren.gugu.modules.create.game.data.BgData;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.DialogData;
import com.evneren.gugu.modules.create.game.data.GroupData;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.create.game.data.ResData;
import com.evneren.gugu.modules.create.game.data.StoryBoardData;
import com.evneren.gugu.modules.create.interfaces.ICapture;
import com.evneren.gugu.modules.create.manager.ConversionModelManager;
import com.evneren.gugu.modules.create.manager.LoadSpDiyDataManager;
import com.evneren.gugu.modules.create.manager.ResManager;
import com.evneren.gugu.modules.create.models.EditorModel;
import com.evneren.gugu.modules.create.models.bean.StoryboardBean;
import com.evneren.gugu.modules.create.models.json.BlockJson;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.android.presenter.ICreateMenuPresenter;
import com.evneren.gugu.modules.create.views.android.view.menu.CreateMenuView;
import com.evneren.gugu.modules.spdiy.domain.ResAllSteeringData;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.Rect;
import org.andengine.entity.modifier.MoveModifier;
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
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.list.SmartList;
import org.andengine.util.math.MathUtils;
import org.andengine.util.modifier.ease.EaseCubicInOut;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * One instance acts as the scene's scene and area touch listener, the engine update handler and
 * the pinch detector's listener. It is also passed as the result callback for character-facing
 * requests to both part-data managers, so touch, frame, gesture and data results all meet in the
 * fields below.
 */
public class EditorView extends BaseView implements
        IOnSceneTouchListener, IOnAreaTouchListener,
        PinchZoomDetector.IPinchZoomDetectorListener, IUpdateHandler, LoadSpDiyDataManager.OnGetCharacterAllSteeringSuccess, QDIYDataManager.IGetPartDataList {
    /**
     * Scene that the canvas, menu holder, index button and capture are attached to; reset detaches
     * all of its children, and destroy nulls it only after reset has run.
     */
    private Scene _scene;
    /**
     * Size of the whole view, used as the layout frame for canvas padding and menu placement; its
     * centre is also the rest value of _touchedSelectionCenter.
     */
    private Size _bounds;
    /**
     * Created in setupEvents and fed every scene touch in onSceneTouchPre, before the bounds
     * check, so a pinch is tracked even when a pointer leaves the canvas.
     */
    private PinchZoomDetector _pinchDetector;

    /**
     * Attached in setupGameComponents; reset detaches and nulls it, and capturePreview creates a
     * fresh one when it is null.
     */
    private ScreenCapture _capture;
    /**
     * Rubber-band rectangle owned by the canvas; updateSelections sizes it while an empty drag
     * runs, and onSceneSelection reads its position and then shrinks and hides it.
     */
    private BaseNode _boundsLight;
    /**
     * The four knobs come from the canvas and are all set together in setupGameComponents and
     * cleared together in reset, which is why hideKnobs checks only the scale knob for null.
     */
    private SizedButton _scaleKnob;
    private SizedButton _settingsKnob;
    private SizedButton _flipKnob;
    private SizedButton _deleteKnob;
    /**
     * A started flag keeps a knob gesture routed to its knob after the finger slides off it,
     * because onSceneKnobTouch accepts either a hit or a set flag; resetTouch clears all four.
     */
    private boolean _settingsKnobStarted = false;
    private boolean _scaleKnobStarted = false;
    private boolean _deleteKnobStarted = false;
    private boolean _flipKnobStarted = false;
    /**
     * Panel holding the tab buttons; it rests outside the view at _bounds height plus half the
     * menu height and is slid in and out by MoveModifiers.
     */
    private Entity _menuHolder;
    /**
     * Page-number badge, built only for non-storyboard blocks, so every use checks it for null; it
     * is hidden during a screen capture.
     */
    private BaseNode _indexButton;
    private BlockCanvas _blockCanvas;
    /**
     * Set on touch-down when nothing is selected and nothing was hit; while true, each frame
     * resizes the rubber band, and the next touch-up selects what it covers.
     */
    private boolean _emptyDrag = false;
    /**
     * While true, single-pointer touches inside the canvas go to onMenuTouch only and the canvas
     * is disabled; cleared by hideSettingsMenu.
     */
    private boolean _menuShown = false;
    /**
     * Tab buttons, created once on the first showSettingsMenu and hit-tested in onMenuTouch; reset
     * clears and nulls the list so the next menu rebuilds them.
     */
    private SmartList<TabButton> _menus;
    /**
     * Longest press, in milliseconds from the first pointer's down time to the up event, that
     * still counts as a tap for the canvas, menu and knobs.
     */
    private long _triggerMaxmumMs = Constants.TP_CLICK_TRIGGER_MS;
    /**
     * Layout modes for showSettingsMenu: a lone group button, four buttons including split, or
     * three centred buttons.
     */
    private static final int SETTING_MENU_TYPE_GROUP = 0;
    private static final int SETTING_MENU_TYPE_SPLIT = 1;
    private static final int SETTING_MENU_TYPE_NORMAL = 2;
    /**
     * -1 means no pointer is tracked. The first pointer down becomes the action pointer and a
     * different pointer becomes the second one; resetTouch returns both to -1.
     */
    private int _actionPointerId = -1;
    private int _actionPointer2Id = -1;
    /**
     * Down time of the first pointer of the current gesture, read from the MotionEvent; set only
     * when no action pointer is tracked.
     */
    private long _actionDownMs = Long.MIN_VALUE;
    /**
     * Width and height of the rubber band, created on the first empty-drag frame and reused
     * afterwards.
     */
    private Size _touchBounds = null;
    /**
     * Entities caught by a rubber-band selection; holds at most one entity only briefly, since a
     * single hit is turned into a normal selection and removed from the list.
     */
    private SmartList<DrawEntity> _selectedEntities = null;
    private boolean _dragStarted = false;
    /**
     * Set when a pinch starts and cleared only by resetTouch, so moves stay blocked until every
     * pointer is up.
     */
    private boolean _pinchStarted = false;
    /**
     * True from a knob's touch-down until resetTouch; it also lets knob gestures continue when the
     * pointer leaves the canvas area.
     */
    private boolean _knobControlStarted = false;
    /**
     * Latest scene position of the action pointer; the next two fields hold the second pointer,
     * and both are written in onSceneTouchPre before any handler reads them.
     */
    private float _touchSceneX = 0.0f;
    private float _touchSceneY = 0.0f;
    private float _touchScene2X = 0.0f;
    private float _touchScene2Y = 0.0f;
    /**
     * Scene position where the action pointer went down; one corner of the rubber band.
     */
    private float _touchDownX = 0.0f;
    private float _touchDownY = 0.0f;
    /**
     * Offset from the selected entity's centre to the finger at touch-down, subtracted while
     * dragging so the entity keeps the same grip instead of jumping under the finger.
     */
    private float _touchOffsetSceneX = 0.0f;
    private float _touchOffsetSceneY = 0.0f;
    /**
     * Count of downs minus ups and cancels seen in onSceneTouchPre; when it returns to zero the
     * whole touch state is reset.
     */
    private int _touchPoints = 0;
    /**
     * Allocated in setupGameComponents, replaced on touch-down by the array returned from
     * getLatestSceneCenterCoordinates, and refilled with the view centre by resetTouch.
     */
    private float[] _touchedSelectionCenter;
    /**
     * Baselines for relative gestures: the pinch distance at the first pinch callback, and the
     * touch angle in degrees at the start of a pinch or scale-knob press.
     */
    private float _lastPinchOffset = 0;
    private float _lastPinchAngle = 0;
    private TabButton tbMoveUp;
    private TabButton tbMoveDown;
    private TabButton tbCopy;
    private TabButton tbSplit;
    private TabButton tbGroup;
    /**
     * Presenter of the Android menu view; it may be null, so each call is guarded, and drag
     * handlers post their calls to the main thread.
     */
    private ICreateMenuPresenter createMenuPresenter;
    /**
     * Monitor held for the whole of onSceneTouchEvent so that scene touch events are handled one
     * at a time.
     */
    private final Object upEventLock = new Object();

    /**
     * Volatile because it is set while a touch is handled and read by later touch events. It stays
     * true from a click on a storyboard's edit button until fromEntitiesArray finishes loading a
     * block, and every scene touch is ignored meanwhile.
     */
    private volatile boolean isClickStoryboard = false;

    /**
     * Only stores the bounds, scene and controller; no scene entities exist until initialize runs.
     */
    public EditorView(Size bounds, Scene scene, IDrawController controller) {
        super(controller);
        _scene = scene;
        _bounds = bounds;
    }

    public QDIYDataManager getQDIYDataManager() {
        return getController().getQDIYDataManager();
    }

    public BlockCanvas getBlockCanvas() {
        return _blockCanvas;
    }

    /**
     * The controller given to the constructor has to be an EditorController, or this cast throws
     * ClassCastException.
     */
    @Override
    public EditorController getController() {
        return (EditorController) _controller;
    }

    public LoadSpDiyDataManager getLoadSpDiyDataManager() {
        return getController().getLoadSpDiyDataManager();
    }

    /**
     * Returns null when the controller has no activity; many callers below dereference the result
     * directly and so need a live activity.
     */
    @Override
    public CreateActivity getActivity() {
        return _controller.getActivity() != null ? (CreateActivity) _controller.getActivity() : null;
    }

    public boolean isMenuShown() {
        return _menuShown;
    }

    /**
     * These delegates read the canvas, which is null after reset, so they are usable only between
     * initialize and reset.
     */
    public Color getBGColor() {
        return _blockCanvas.getCanvasColor();
    }

    public ResData getBGData() {
        return _blockCanvas.getBGData();
    }

    public ResData getSelectedData() {
        return _blockCanvas.getSelectedData();
    }

    /**
     * The single selected entity, or null. Knob handlers, the scale gesture and the character
     * callbacks act on it; during a rubber-band multi-selection it is null and _selectedEntities
     * holds the selection.
     */
    private DrawEntity _selectedEntity;

    /**
     * -1 makes onGetPartDataListSuccess apply the returned parts without forcing a direction. Any
     * other value, set through setDirection, is stamped onto the parts and the character before
     * they are applied. The flip knob's non-spdiy path sets it back to -1.
     */
    private int mDirection = -1;

    public void setDirection(int direction) {
        this.mDirection = direction;
    }

    @Override
    public EditorModel getModel() {
        return (EditorModel) super.getModel();
    }

    /**
     * Game components come first because they create the canvas and knobs, then the presenter is
     * linked to this view, and super.initialize runs last when both exist.
     */
    @Override
    public void initialize() {
        setupGameComponents();
        setupAndroidComponents();
        super.initialize();
    }

    /**
     * reset runs while _scene is still set, because reset detaches the scene's children; _scene
     * and _bounds are nulled only after super.destroy.
     */
    @Override
    public void destroy() {
        trace("destroy()");
        reset();
        super.destroy();
        _scene = null;
        _bounds = null;
    }

    /**
     * Registers both scene touch listeners, the per-frame onUpdate handler and a new pinch
     * detector. The isRegistered check matters because EventBus throws when the same subscriber
     * registers twice.
     */
    @Override
    public void setupEvents() {
        super.setupEvents();
        _scene.setOnSceneTouchListener(this);
        _scene.setOnAreaTouchListener(this);
        getActivity().getEngine().registerUpdateHandler(this);
        setupPinchZoomDetection();
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Each step is guarded because reset calls this during teardown, when the scene, activity or
     * engine may already be gone.
     */
    @Override
    public void removeEvents() {
        super.removeEvents();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        if (_scene != null){
            _scene.setOnSceneTouchListener(null);
            _scene.setOnAreaTouchListener(null);
        }
        if (getActivity() != null && getActivity().getEngine() != null){
            getActivity().getEngine().unregisterUpdateHandler(this);
        }
    }

    /**
     * Dispatches on event.type and casts event.data to the type each case expects, so a mismatched
     * payload throws ClassCastException. EventBus calls this on the posting thread. Cases 8 to 11
     * move their scene changes to the update thread, and the other cases touch the canvas right
     * away. The default case sits in the middle, but a Java switch still runs it only when no case
     * label matches.
     */
    @Subscribe
    public void onEditorEvent(final EditorEvent event) {
        switch (event.type) {
            // The shop category comes from the payload when it is an Integer and is 0 otherwise,
            // including for a null payload.
            case 2:
                int categoryId = 0;
                if (event.data != null && event.data instanceof Integer) {
                    categoryId = (int) event.data;
                }
                getController().startShop(categoryId);
                break;
            // In storyboard mode the selection is dropped before the background changes, because a
            // background entity there can itself be the selection (see selectEntity and
            // deleteSelection).
            case 3: {
                BgData bgChange = (BgData) event.data;
                CreateUtils.trace(this, "onBGChanged==" + bgChange);
                if (getModel().isStoryboard()) {
                    clearSelection(false);
                    clearSelections(false);
                }
                _blockCanvas.updateBG(bgChange);
                getController().changed();
                playChangeEffectSound();
                break;
            }
            case 4:{
                BgData bgColor = (BgData) event.data;
                _blockCanvas.updateBGColor(bgColor);
                getController().changed();
                playChangeEffectSound();
                break;
            }
            // Replaces the foreground resource on the canvas and records the change, with the same
            // sound as the other visual edits.
            case 5:
                ResData fgChange = (ResData) event.data;
                _blockCanvas.updateFG(fgChange);
                getController().changed();
                playChangeEffectSound();
                break;
            // Adding a content entity drops any single or multi selection without closing the
            // element menu; no sound is played here.
            case 6:
                dismissLoadingDialog();
                ResData temp = (ResData) event.data;
                _blockCanvas.addContentEntity(temp);
                clearSelection(false);
                clearSelections(false);
                getController().changed();
                break;
                // A new dialog goes onto the canvas; then the selection is cleared, the change
                // recorded and the sound played.
                case 7: {
                    dismissLoadingDialog();

                    final DialogData data = (DialogData) event.data;
                    _blockCanvas.addDrawDialog(data);
                    clearSelection(false);
                    clearSelections(false);
                    getController().changed();
                    playChangeEffectSound();
                    break;
                }
            // The new character's bounds, default position and scale are reset on the caller's
            // thread, before the runnable adds it on the update thread and clears the selection
            // there.
            case 8:
                final CharacterData characterAdd1 = (CharacterData) event.data;
                characterAdd1.setBoundX(0);
                characterAdd1.setBoundY(0);
                characterAdd1.setDefaultX(0);
                characterAdd1.setDefaultY(0);
                characterAdd1.setScale(Constants.TP_DEFAULT_CHAR_SCALE);
                getActivity().runOnUpdateThread(new Runnable() {
                    @Override
                    public void run() {
                        CharacterData characterAdd = characterAdd1;
                        _blockCanvas.addDrawCharacter(characterAdd);
                        clearSelection(false);
                        clearSelections(false);
                        getController().changed();
                        playChangeEffectSound();
                    }
                });
                break;
                case 9:
                    // Part updates apply only to a selected character, the one selected when the
                    // runnable is posted.
                    if (_selectedEntity != null && CharacterEntity.class.isInstance(_selectedEntity)) {
                        // Case 9 expects an ArrayList of PartData in data and the matching
                        // original PartData list in extData.
                        final ArrayList<PartData> partsData = (ArrayList<PartData>) event.data;
                        // A null or empty part list shows the missing-parts message, closes the
                        // loading dialog and returns from the whole handler without changing
                        // anything.
                        if (partsData == null || partsData.size() == 0) {//异常数据
                            CreateUtils.trace(this, "onDIYSetFacing() new facing not all parts found. ", getActivity(), R.string.create_diy_missing2);
                            dismissLoadingDialog();
                            return;
                        }
                        trace("onCharacterPartsChanged() " + partsData.size());
                        final CharacterEntity charEntity = (CharacterEntity) _selectedEntity;
                        // The parts are applied later on the update thread, but changed() and the
                        // sound fire at once, before the runnable runs.
                        getActivity().runOnUpdateThread(new Runnable() {

                            @Override
                            public void run() {
                                // extData must be the list of original PartData.
                                charEntity.updateParts(partsData, (ArrayList<PartData>) event.extData);
                                notifyCharacterUpdate();
                            }
                        });

                        getController().changed();
                        playChangeEffectSound();
                    }
                    break;
                default:
                    break;
                // Same checks and flow as case 9, but calls updateAllParts with its flag set to
                // true.
                case 10:
                    if (_selectedEntity != null && CharacterEntity.class.isInstance(_selectedEntity)) {
                        final ArrayList<PartData> partsData = (ArrayList<PartData>) event.data;
                        if (partsData == null || partsData.size() == 0) {//异常数据
                            CreateUtils.trace(this, "onDIYSetFacing() new facing not all parts found. ", getActivity(), R.string.create_diy_missing);
                            dismissLoadingDialog();
                            return;
                        }
                        final CharacterEntity charEntity = (CharacterEntity) _selectedEntity;
                        getActivity().runOnUpdateThread(new Runnable() {

                            @Override
                            public void run() {
                                charEntity.updateAllParts(partsData,
                                        (ArrayList<PartData>) event.extData,
                                        true);
                                notifyCharacterUpdate();
                            }
                        });

                        getController().changed();
                        playChangeEffectSound();
                    }
                    break;
                // Data is a list of Part values; each one is passed to clickCleanQParts. For an
                // spdiy character every iteration is skipped, yet notifyCharacterUpdate, changed()
                // and the sound still run.
                case 11:
                    if (_selectedEntity != null && CharacterEntity.class.isInstance(_selectedEntity)) {
                        final ArrayList<Part> parts = (ArrayList<Part>) event.data;
                        trace("onCharacterClearQParts() " + parts.size());
                        final CharacterEntity charEntity = (CharacterEntity) _selectedEntity;
                        getActivity().runOnUpdateThread(new Runnable() {

                            @Override
                            public void run() {
                                for (int i = 0; i < parts.size(); i++) {
                                    if (charEntity.getEntityData().getSpdiy()) {
                                        continue;
                                    }
                                    charEntity.clickCleanQParts(parts.get(i), true);
                                }
                                notifyCharacterUpdate();
                            }
                        });

                        getController().changed();
                        playChangeEffectSound();
                    }
                    break;
                // Updates a dialog from the payload and records the change, without clearing the
                // selection or playing a sound.
                case 12:
                    DialogData dialogChange = (DialogData) event.data;
                    _blockCanvas.updateDialog(dialogChange);
                    getController().changed();
                    break;
            // Builds a StoryBoardData from the StoryboardBean payload and adds it to the canvas as
            // a new entity.
            case 13:
                StoryBoardData temp1 = StoryBoardData.create((StoryboardBean) event.data);
                _blockCanvas.addStoryBoardEntity(temp1);
                getController().changed();
                playChangeEffectSound();
                break;
                // Updates an existing storyboard entity from the bean; the bean is logged first.
                case 14:
                    StoryboardBean storyboardUpdate = (StoryboardBean) event.data;
                    CreateUtils.trace(this, storyboardUpdate.toString());
                    _blockCanvas.updateStoryboardEntity(storyboardUpdate);
                    getController().changed();
                    playChangeEffectSound();
                    break;
            // Replaces the canvas filter resource and records the change.
            case 15:
                ResData filterChange = (ResData) event.data;
                _blockCanvas.updateFilter(filterChange);
                getController().changed();
                playChangeEffectSound();
                break;
            // Clears the canvas background; in storyboard mode the selection is dropped first, as
            // in case 3.
            case 16:
                CreateUtils.trace(this, "onClearBG()", getActivity().getString(R.string.create_clear_bg));
                if (getModel().isStoryboard()) {
                    clearSelection(false);
                    clearSelections(false);
                }
                _blockCanvas.clearBG();
                getController().changed();
                playChangeEffectSound();
                break;
            // Clears the foreground and records the change; the trace reuses the clear-background
            // string resource.
            case 17:
                CreateUtils.trace(this, "onClearFG()", getActivity().getString(R.string.create_clear_bg));
                _blockCanvas.clearFG();
                getController().changed();
                playChangeEffectSound();
                break;
            // The payload must be a Boolean; unboxing a null or non-Boolean payload throws. It
            // only decides whether the trace with its message runs, and the filter is cleared
            // either way.
            case 18:
                final boolean showLoading = (boolean) event.data;
                if (showLoading)
                    CreateUtils.trace(this, "onClearFilter()", getActivity().getString(R.string.create_clear_bg));
                _blockCanvas.clearFilter();
                getController().changed();
                playChangeEffectSound();
                break;
        }
    }

    /**
     * Routing order: ignore everything while a storyboard edit is pending; update pointer
     * tracking; then, inside the canvas or during a knob gesture, send single-pointer events to
     * the menu, then the knobs, then the canvas. Events outside the canvas only end a gesture.
     * Returns true only when the canvas path handled the event.
     */
    @Override
    public boolean onSceneTouchEvent(Scene scene,
                                     TouchEvent touchEvent) {
        boolean consumed = false;
        synchronized (upEventLock) {
            //单击故事板之前。等下面的逻辑执行完了才让upevent生效
            if (isClickStoryboard) {
                CreateUtils.trace(this, "will go to edit storyboard, ignore this up event");
                // Returning before onSceneTouchPre means these events change neither the pointer
                // state nor the touch-point count.
                return consumed;
            }

            // Runs before the bounds test so that the pinch detector and pointer bookkeeping see
            // every event, including those from pointers outside the canvas.
            onSceneTouchPre(scene, touchEvent);

            // Outside events are not dropped: a running knob gesture keeps going off the canvas,
            // and other outside events fall through to onSceneTouchOutside.
            boolean insideBounds = isTouchInsideBounds(touchEvent);

            if (insideBounds || _knobControlStarted) {
                // Reset the touch handler if moving pointer changes
                if (_actionPointerId != -1
                        && _actionPointerId != touchEvent.getPointerID()) {
                    // An event from a pointer other than the tracked action pointer ends a running
                    // drag, so a second finger cannot keep moving the entity.
                    if (_dragStarted) {
                        onSceneTouchCancel(scene, touchEvent, null);
                    }
                }

                if (touchEvent.getMotionEvent().getPointerCount() < 2) {	// as soon as second touch is detected, no more drawing is done

                    if (_menuShown) {	// if menu is visible
                        consumed = onMenuTouch(scene, touchEvent);
                    } else	// else, if we're touching canvas elements
                    {
                        // Knobs win over canvas entities. The canvas hit test is skipped while
                        // dragging, so the dragged entity keeps control even when the finger
                        // passes over another one.
                        if (!onSceneKnobTouch(scene, touchEvent)) {
                            DrawEntity frontMost = null;
                            if (!_dragStarted) {
                                frontMost = _blockCanvas.onSceneTouchEvent(scene,
                                        touchEvent);
                            }

                            // Down, cancel, up and move go to their own handlers; frontMost is the
                            // topmost canvas entity under the pointer, or null.
                            if (touchEvent.isActionDown()) {
                                onSceneTouchDown(scene, touchEvent, frontMost);
                            } else if (touchEvent.isActionCancel()) {
                                onSceneTouchCancel(scene, touchEvent, frontMost);
                            } else if (touchEvent.isActionUp()) {
                                // Just in case we have something selected,
                                // and moving pointer hits frontMost which is null, we do not change what's selected
                                if (frontMost == null) {
                                    frontMost = _blockCanvas
                                            .onSceneTouchEvent(scene, touchEvent);
                                }
                                // false marks this up as inside the canvas, so it may count as a
                                // tap.
                                onSceneTouchUp(scene, touchEvent, frontMost, false);
                            } else if (touchEvent.isActionMove()) {
                                // Do not move when pinching
                                if(!_pinchStarted){
                                    onSceneTouchMove(scene, touchEvent, frontMost);
                                }
                            }
                            // Set only on the canvas path; the menu path returns onMenuTouch's
                            // result, which is always false, and a handled knob touch leaves it
                            // false.
                            consumed = true;
                        }
                    }
                }
            } else	// out of bounds
            {
                // An up or cancel outside the canvas still ends a drag or a rubber band started
                // inside it.
                onSceneTouchOutside(scene, touchEvent);
            }

        }
        return consumed;
    }

    /**
     * Area touches are never consumed here; all touch handling happens in onSceneTouchEvent.
     */
    @Override
    public boolean onAreaTouched(TouchEvent pAreaTouchEvent,
                                 ITouchArea pTouchArea, float pTouchAreaLocalX,
                                 float pTouchAreaLocalY) {
        return false;
    }

    /**
     * A pinch takes over from any knob gesture. The selection's current scale and rotation become
     * baselines, and _lastPinchOffset is cleared so the first onPinchZoom call records the
     * starting distance.
     */
    @Override
    public void onPinchZoomStarted(PinchZoomDetector pinchZoomDetector,
                                   TouchEvent pSceneTouchEvent) {
        CreateUtils.trace(this, "onPinchZoomStarted()");
        _knobControlStarted = false;	// Reset
        _scaleKnobStarted = false;
        _pinchStarted = true;

        _lastPinchOffset = 0;

        if (_selectedEntity != null) {
            // This uses getScaleY while selectEntity and the scale knob use getEntityScale; the
            // pinch result multiplies whichever value is stored here.
            _currentScale = _selectedEntity.getScaleY();
            _currentRotation = _selectedEntity.getEntityRotation();
        }
    }

    /**
     * Both scale and rotation are relative to the pinch start. For example, with baseline scale
     * 1.2 and a first offset of 100, an offset of 150 gives 1.2 × 1.5 = 1.8. The result is clamped
     * to between TP_DRAW_MINIMUM_RADIUS / width and canvas width × TP_DRAW_MAXIMUM_MULTIPLE /
     * width. If the line between the fingers turns from 30° to 45°, 15° is added to the baseline
     * rotation.
     */
    @Override
    public void onPinchZoom(PinchZoomDetector pinchZoomDetector,
                            TouchEvent touchEvent, float offset) {
        // WARNING: Pinch anywhere will result in a rotation
        if (_selectedEntity != null) {
            // atan2 gets the x difference first and the y difference second, so the angle is
            // measured from the vertical axis; only changes of this angle are used, which keeps
            // the choice of axis harmless.
            float touchAngle = MathUtils.atan2(_touchSceneX - _touchScene2X,
                    _touchSceneY - _touchScene2Y);
            float touchAngleDegree = MathUtils.radToDeg(touchAngle);

            // The first callback after a start or finish stores the baselines, so that call gives
            // a ratio of exactly 1 and no rotation change.
            if(_lastPinchOffset == 0){
                _lastPinchOffset = offset;
                _lastPinchAngle = touchAngleDegree;
            }

            float newScale = _currentScale * (offset / _lastPinchOffset);
            float minimumScale = Constants.TP_DRAW_MINIMUM_RADIUS
                    / _selectedEntity.getWidth();
            float maximumScale = ((_blockCanvas.getWidth()
                    * Constants.TP_DRAW_MAXIMUM_MULTIPLE) / _selectedEntity
                    .getWidth());

            newScale = MathUtils.bringToBounds(minimumScale, maximumScale, newScale);
            _selectedEntity.scaleEntity(newScale);

            float newAngle = _currentRotation + (touchAngleDegree - _lastPinchAngle);
            _selectedEntity.rotateEntity(newAngle);

            getController().changed();
        }
    }

    /**
     * Clears the baselines only; _pinchStarted stays true until resetTouch runs when the last
     * pointer lifts, so moves stay blocked until then.
     */
    @Override
    public void onPinchZoomFinished(PinchZoomDetector pinchZoomDetector,
                                    TouchEvent pSceneTouchEvent, float pZoomFactor) {
        CreateUtils.trace(this, "onPinchZoomFinished() offset " + pZoomFactor);

        _lastPinchOffset = 0;
        _lastPinchAngle = 0;
    }

    /**
     * Engine update handler, called once per frame after setupEvents registers it.
     */
    @Override
    public void onUpdate(float pSecondsElapsed) {
        onGameManagedUpdate(pSecondsElapsed);
    }

    /**
     * Events are removed first so no touch or frame callback arrives during teardown. The canvas
     * is destroyed, every scene child is detached and the knob and menu references are dropped. A
     * later initialize can therefore build everything again. _scene must still be non-null here.
     */
    @Override
    public void reset() {
        removeEvents();

        if (createMenuPresenter != null) {
            createMenuPresenter = null;
        }
        if ( _capture != null ){
            _capture.reset();
            _capture.detachSelf();
            _capture = null;
        }
        if (_blockCanvas != null) {
            _blockCanvas.destroy();
            _blockCanvas = null;
        }
        _scene.detachChildren();
        _scaleKnob = null;
        _settingsKnob = null;
        _flipKnob = null;
        _deleteKnob = null;
        _boundsLight = null;
        _menuHolder = null;
        if (_menus != null) {
            _menus.clear();
        }
        _menus = null;

    }

    /**
     * Handles taps on the settings menu buttons.
     */
    protected boolean onMenuTouch(Scene pScene, TouchEvent pSceneTouchEvent) {
        // Down and move do nothing here; the press is judged on up against the down time stored by
        // onSceneTouchPre.
        if (pSceneTouchEvent.isActionDown()) {
        } else if (pSceneTouchEvent.isActionCancel()) {
            resetTouch();
        } else if (pSceneTouchEvent.isActionMove()) {
        } else if (pSceneTouchEvent.isActionUp()) {
            long upTimeMilliseconds = pSceneTouchEvent.getMotionEvent()
                    .getEventTime();
            // Only a tap acts on a button. Only the first button containing the point reacts, and
            // the loop then stops.
            if ((upTimeMilliseconds - _actionDownMs) <= _triggerMaxmumMs
                    && _menus != null) {
                Boolean hideAfter = true;

                // Process all buttons
                for (int i = 0; i < _menus.size(); i++) {
                    TabButton button = _menus.get(i);
                    if (button.containsSceneCoords(pSceneTouchEvent.getX(),
                            pSceneTouchEvent.getY())) {
                        String id = (String) button.getData();

                        if ("menu-copy".equals(id)) {
                            _blockCanvas.cloneSelectedEntity();
                            getController().changed();
                        } else if ("menu-up".equals(id)) {
                            // Moving forward or backward leaves the menu open so the user can step
                            // an entity several layers in a row; the other buttons close it.
                            bringSelectedForward();
                            hideAfter = false;
                        } else if ("menu-down".equals(id)) {
                            bringSelectedBackward();
                            hideAfter = false;
                        } else if ("menu-group".equals(id)) {
                            onGroupSelection();
                        } else if ("menu-split".equals(id)) {
                            onUngroupSelection();
                        }

                        break;
                    }
                }

                if (hideAfter) {
                    hideSettingsMenu();
                }
            }
            // Ends the gesture on any up, whether or not it was a tap, so the next press starts
            // with clean pointer state.
            resetTouch();
        }

        // Always false, so onSceneTouchEvent reports menu touches as not consumed.
        return false;
    }

    /**
     * Touch on the selection knobs
     */
    protected boolean onSceneKnobTouch(Scene pScene,
                                       TouchEvent pSceneTouchEvent) {
        boolean consumed = true;
        float touchSceneX = pSceneTouchEvent.getX();
        float touchSceneY = pSceneTouchEvent.getY();

        // Checked in the fixed order scale, settings, delete, flip. A knob handles the event when
        // it contains the point or its started flag is set, so after a down the rest of the
        // gesture stays with that knob.
        if (_scaleKnob != null
                && (_scaleKnob.containsSceneCoords(touchSceneX, touchSceneY) || _scaleKnobStarted)) {
            onScaleKnobTouch(pScene, pSceneTouchEvent);
        } else if (_settingsKnob != null
                && (_settingsKnob.containsSceneCoords(touchSceneX, touchSceneY) || _settingsKnobStarted)) {
            onSettingsKnobTouch(pScene, pSceneTouchEvent);
        } else if (_deleteKnob != null
                && (_deleteKnob.containsSceneCoords(touchSceneX, touchSceneY) || _deleteKnobStarted)) {
            onDeleteKnobTouch(pScene, pSceneTouchEvent);
        } else if (_flipKnob != null
                && (_flipKnob.containsSceneCoords(touchSceneX, touchSceneY) || _flipKnobStarted)) {
            onFlipKnobTouch(pScene, pSceneTouchEvent);
        } else {
            consumed = false;
        }

        return consumed;
    }

    /**
     * For a character selection this statistics call runs on every event routed to the delete
     * knob, not only on down.
     */
    private void onDeleteKnobTouch(Scene pScene, TouchEvent pSceneTouchEvent) {
        if (_selectedEntity instanceof CharacterEntity) {
            CreateUmengUtil.clickCharacterDelete();
        }

        // Down only marks the gesture; the deletion waits for a quick enough up.
        if (pSceneTouchEvent.isActionDown()) {
            _knobControlStarted = true;
            _deleteKnobStarted = true;
        } else if (pSceneTouchEvent.isActionCancel()) {
            resetTouch();
        } else if (pSceneTouchEvent.isActionMove()) {
        } else if (pSceneTouchEvent.isActionUp()) {
            long upTimeMilliseconds = pSceneTouchEvent.getMotionEvent().getEventTime();

            // Tap test. With the down at time D, an up at D + _triggerMaxmumMs still deletes and a
            // later up does not; either way resetTouch runs afterwards.
            if ((upTimeMilliseconds - _actionDownMs) <= _triggerMaxmumMs) {
                onDeleteKnobClicked(_deleteKnob);
            }

            resetTouch();
        }
    }

    private void onDeleteKnobClicked(SizedButton sizedButton) {
        trace("onDeleteKnobClicked()");
        deleteSelection();
    }

    /**
     * Same tap pattern as the delete knob; a tap opens the settings menu.
     */
    private void onSettingsKnobTouch(Scene pScene, TouchEvent pSceneTouchEvent) {
        if (pSceneTouchEvent.isActionDown()) {
            _knobControlStarted = true;
            _settingsKnobStarted = true;
        } else if (pSceneTouchEvent.isActionCancel()) {
            resetTouch();
        } else if (pSceneTouchEvent.isActionMove()) {
        } else if (pSceneTouchEvent.isActionUp()) {
            long upTimeMilliseconds = pSceneTouchEvent.getMotionEvent()
                    .getEventTime();
            if ((upTimeMilliseconds - _actionDownMs) <= _triggerMaxmumMs) {
                onSettingsKnobClicked(_settingsKnob);
            }

            resetTouch();
        }
    }

    /**
     * A group selection gets the four-button layout that includes split; any other selection gets
     * the three-button layout.
     */
    private void onSettingsKnobClicked(SizedButton sizedButton) {
        trace("onSettingsKnobClicked()");
        if ((_selectedEntity != null) && (_selectedEntity instanceof GroupEntity)) {
            showSettingsMenu(SETTING_MENU_TYPE_SPLIT);
        } else {
            showSettingsMenu(SETTING_MENU_TYPE_NORMAL);
        }
    }

    /**
     * Same tap pattern as the other knobs; the character statistics call runs on every event
     * routed here.
     */
    private void onFlipKnobTouch(Scene pScene, TouchEvent pSceneTouchEvent) {
        if (_selectedEntity instanceof CharacterEntity) {
            CreateUmengUtil.clickCharacterTurnRound();
        }

        if (pSceneTouchEvent.isActionDown()) {
            _knobControlStarted = true;
            _flipKnobStarted = true;
        } else if (pSceneTouchEvent.isActionCancel()) {
            resetTouch();
        } else if (pSceneTouchEvent.isActionMove()) {
        } else if (pSceneTouchEvent.isActionUp()) {
            long upTimeMilliseconds = pSceneTouchEvent.getMotionEvent()
                    .getEventTime();
            if ((upTimeMilliseconds - _actionDownMs) <= _triggerMaxmumMs) {
                onFlipKnobClicked(_flipKnob);
            }

            resetTouch();
        }

    }

    /**
     * Three outcomes. An spdiy character asks LoadSpDiyDataManager for every facing, and the
     * answer arrives in onCharacterAllSteeringSuccess. Any other character asks QDIYDataManager
     * for its next direction, answered in onGetPartDataListSuccess. A non-character entity is
     * mirrored at once.
     */
    private void onFlipKnobClicked(SizedButton sizedButton) {
        trace("onFlipKnobClicked()");
        if (_selectedEntity instanceof CharacterEntity && ((CharacterEntity) _selectedEntity).getEntityData().getSpdiy()) {
            showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
            spSteering(-1);
        } else if (_selectedEntity instanceof CharacterEntity && !((CharacterEntity) _selectedEntity).getEntityData().getSpdiy()) {
            showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
            // Clearing the direction makes onGetPartDataListSuccess apply the returned parts as
            // they are, without stamping a fixed direction on them.
            mDirection = -1;
            getQDIYDataManager().turnCharacterToNextDirection((CharacterData) _selectedEntity.getEntityData(), this);
        } else {
            flipSelection();
        }
    }

    /**
     * Baselines for relative scaling and rotation, captured at selection, at a pinch start and at
     * a scale-knob press; clearSelection sets them back to 1 and 0.
     */
    private float _currentRotation;
    private float _currentScale;

    /**
     * Touch on scale knob
     */
    private void onScaleKnobTouch(Scene pScene, TouchEvent pSceneTouchEvent) {
        // The character statistics call fires only on down for this knob.
        if (_selectedEntity instanceof CharacterEntity && pSceneTouchEvent.isActionDown()) {
            CreateUmengUtil.clickCharacterScale();
        }

        // The scale knob does no scaling itself: the down stores baselines and flags, and each
        // frame updateKnobs calls updateRotationScaleByKnob while both flags stay set. It needs a
        // selected entity, because the knob is shown only for one.
        if (pSceneTouchEvent.isActionDown()) {
            _knobControlStarted = true;
            _scaleKnobStarted = true;
            // A new press clears the centre correction, so updateRotationScaleByKnob can compute
            // it again while the finger has not moved.
            isMove = false;
            centerOffsetY = 0;
            _currentRotation = _selectedEntity.getEntityRotation();
            _currentScale = _selectedEntity.getEntityScale();
            float[] center = _selectedEntity.getLatestSceneCenterCoordinates();
            // Uses the pointer position that onSceneTouchPre has just written, so the start angle
            // is measured from the entity's centre to the finger.
            float touchAngle = MathUtils.atan2(_touchSceneX - center[0],
                    _touchSceneY - center[1]);
            float touchAngleDegree = MathUtils.radToDeg(touchAngle);
            _lastPinchAngle = touchAngleDegree;
        } else if (pSceneTouchEvent.isActionCancel()) {
            _lastPinchAngle = 0;
            resetTouch();
        } else if (pSceneTouchEvent.isActionMove()) {
            // Once the finger moves, centerOffsetY is frozen for the rest of the gesture.
            isMove = true;
        } else if (pSceneTouchEvent.isActionUp()) {
            isMove = false;
            resetTouch();
        }
    }

    /**
     * Updates pinch detection, touch point values and pointer ids
     * before a scene touch is handled.
     */
    protected void onSceneTouchPre(Scene pScene, TouchEvent pSceneTouchEvent) {

        // Update pinch detection
        if (_pinchDetector != null) {
            // The pinch detector sees every event, including those that the rest of the touch
            // handling later ignores.
            _pinchDetector.onSceneTouchEvent(pScene, pSceneTouchEvent);
        }

        // Update touch values

        if ((_actionPointerId != -1 && pSceneTouchEvent.getPointerID() != _actionPointerId)
                || pSceneTouchEvent.getPointerID() == _actionPointer2Id) {
            _touchScene2X = pSceneTouchEvent.getX();
            _touchScene2Y = pSceneTouchEvent.getY();
        } else if (_actionPointerId == -1 || _actionPointerId == pSceneTouchEvent.getPointerID()) {
            _touchSceneX = pSceneTouchEvent.getX();
            _touchSceneY = pSceneTouchEvent.getY();
        }

        // Action ID
        if (pSceneTouchEvent.isActionDown()) {
            _touchPoints++;
            if (_actionPointerId == -1) {
                _actionDownMs = pSceneTouchEvent.getMotionEvent().getDownTime();
                _actionPointerId = pSceneTouchEvent.getPointerID();
                _touchDownX = _touchSceneX;
                _touchDownY = _touchSceneY;
            }
            else if(pSceneTouchEvent.getPointerID() != _actionPointerId && _actionPointerId!=-1){
                _actionPointer2Id = pSceneTouchEvent.getPointerID();
            }
        }

        // When the last pointer lifts or cancels, all gesture state is reset. Handlers that run
        // later for the same event therefore see cleared pointer ids and zeroed positions.
        if (pSceneTouchEvent.isActionUp() || pSceneTouchEvent.isActionCancel()) {
            _touchPoints--;
            if (_touchPoints == 0) {
                resetTouch();
            }
        }
    }

    /**
     * Single Touch outside _blockCanvas area
     */
    private void onSceneTouchOutside(Scene pScene, TouchEvent pSceneTouchEvent) {
        // Outside the canvas only cancel and up matter; a touch-up there is passed with true so it
        // can never count as a tap.
        if (pSceneTouchEvent.isActionCancel()) {
            onSceneTouchCancel(pScene, pSceneTouchEvent, null);
        } else if (pSceneTouchEvent.isActionUp()) {
            onSceneTouchUp(pScene, pSceneTouchEvent, null, true);
        }
    }

    /**
     * Single Touch on _blockCanvas - Cancel moving selected elements.
     */
    private void onSceneTouchCancel(Scene pScene, TouchEvent pSceneTouchEvent,
                                    DrawEntity pFrontMost) {
        // Ends the drag; a cancel that arrives while no drag runs needs no work.
        if (_dragStarted) {
            onSceneDragEnd(pScene, pSceneTouchEvent, pFrontMost);
        }
    }

    /**
     * Single Touch released - handles click, area selection and drag end.
     */
    private void onSceneTouchUp(Scene pScene, TouchEvent pSceneTouchEvent,
                                DrawEntity pFrontMost, boolean pOutsideBlockCanvas) {

        long upTimeMilliseconds = pSceneTouchEvent.getMotionEvent().getEventTime();

        // A quick up inside the canvas is treated as a click, while a longer press only ends a
        // drag or rubber band.
        if ((upTimeMilliseconds - _actionDownMs) <= _triggerMaxmumMs && !pOutsideBlockCanvas)

        {	// Still regarded as a click.
            onSceneClicked(pScene, pSceneTouchEvent, pFrontMost);
        }

        // A tap on empty space also set _emptyDrag on down, so it runs a selection over the tiny
        // rectangle as well as the click handling.
        if (_emptyDrag) {	// dragging empty space selects elements inside certain range
            onSceneSelection();
        }

        if (_dragStarted) {
            onSceneDragEnd(pScene, pSceneTouchEvent, pFrontMost);
        }
    }

    /**
     * Clears every per-gesture field except _dragStarted, _emptyDrag, _touchPoints and
     * _actionDownMs, which have their own lifecycles. It writes into _touchedSelectionCenter and
     * reads _bounds, so it may run only after setupGameComponents has allocated the array.
     */
    private void resetTouch() {
        _pinchStarted = false;
        _knobControlStarted = false;
        _scaleKnobStarted = false;
        _settingsKnobStarted = false;
        _deleteKnobStarted = false;
        _flipKnobStarted = false;
        _actionPointerId = -1;
        _actionPointer2Id = -1;
        _touchSceneX = 0.0f;
        _touchSceneY = 0.0f;
        _touchScene2X = 0.0f;
        _touchScene2Y = 0.0f;
        _touchOffsetSceneX = 0.0f;
        _touchOffsetSceneY = 0.0f;

        _touchedSelectionCenter[0] = _bounds.getCenterX();
        _touchedSelectionCenter[1] = _bounds.getCenterY();
    }

    /**
     * Single Touch on _blockCanvas - move selected elements.
     */
    private void onSceneTouchMove(Scene pScene, TouchEvent pSceneTouchEvent,
                                  DrawEntity pFrontMost) {
        // Moves matter only with a single selection. Without one, the pointer position recorded in
        // onSceneTouchPre is what drives the rubber band.
        if (_selectedEntity != null) {
            if (!_dragStarted) {
                // The first move starts the drag; the entity follows the pointer in updateDrag on
                // each frame, not in this handler.
                onSceneDragStart(pScene, pSceneTouchEvent, pFrontMost);
            } else {
                onSceneDragMove(pScene, pSceneTouchEvent, pFrontMost);
            }
        }
    }

    /**
     * No body; a dragged entity is positioned each frame by updateDrag.
     */
    private void onSceneDragMove(Scene pScene, TouchEvent pSceneTouchEvent,
                                 DrawEntity pFrontMost) {
    }

    private void onSceneDragStart(Scene pScene, TouchEvent pSceneTouchEvent,
                                  DrawEntity pFrontMost) {
        trace("onSceneDragStart() ");

        if (_selectedEntity != null) {
            _selectedEntity.onDragStart();

            // Presenter calls touch Android views and so are posted to the main thread; the null
            // check runs there because reset may clear the presenter first.
            ContextUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (createMenuPresenter != null) {
                        createMenuPresenter.hide();
                    }
                }
            });
        }
        _dragStarted = true;
    }

    private void onSceneDragEnd(Scene pScene, TouchEvent pSceneTouchEvent,
                                DrawEntity pFrontMost) {
        if (_selectedEntity != null) {
            // The end of a drag records a change and shows the menu again on the main thread.
            _selectedEntity.onDragEnd();
            getController().changed();

            ContextUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (createMenuPresenter != null) {
                        createMenuPresenter.show();
                    }
                }
            });
        }

        _dragStarted = false;
    }

    private void onSceneTouchDown(Scene pScene, TouchEvent pSceneTouchEvent,
                                  DrawEntity pFrontMost) {
        // Stores the grip offset. Example: selection centre (200, 300) and finger (230, 310) give
        // an offset of (30, 10); when the finger reaches (330, 410), updateDrag places the centre
        // at (300, 400), converted to parent-local coordinates.
        if (_selectedEntity != null) {
            _touchedSelectionCenter = _selectedEntity.getLatestSceneCenterCoordinates();

            float[] coords = _touchedSelectionCenter;
            _touchOffsetSceneX = _touchSceneX - coords[0];
            _touchOffsetSceneY = _touchSceneY - coords[1];
        } else {
            // An empty drag starts only when nothing is selected and nothing was hit; a hit entity
            // is selected later, on a tap.
            if (pFrontMost == null) {
                // Start Empty Drag
                _emptyDrag = true;
            }
        }
    }

    private void onSceneClicked(Scene pScene, TouchEvent pSceneTouchEvent,
                                DrawEntity pFrontMost) {
        // Tapping a different entity moves the selection there. Tapping the selected storyboard
        // again checks its edit button, and tapping empty canvas clears whichever selection
        // exists.
        if (pFrontMost != null) {
            if (_selectedEntity != pFrontMost) {
                if (_selectedEntity != null) {
                    _blockCanvas.unselectEntity(_selectedEntity);
                    _selectedEntity = null;
                    _currentScale = 1;
                    _currentRotation = 0;
                    clearSelections(false);
                    hideKnobs();
                }

                selectEntity(pFrontMost);
            } else if (_selectedEntity instanceof StoryBoardEntity) {
                StoryBoardEntity entity = (StoryBoardEntity) _selectedEntity;
                if (entity.isClickEditBtn(pSceneTouchEvent)) {
                    // Set before the controller closes, so touches are ignored until
                    // fromEntitiesArray clears the flag after the next block has loaded.
                    isClickStoryboard = true;
                    showLoadingDialog(getActivity().getString(R.string.common_please_wait),false);
                    entity.prepareForExport();
                    // The storyboard is prepared for export and its data handed to the model
                    // before the controller closes with code 6.
                    getController().getModel().setStoryboardData(entity.getEntityData());
                    getController().close(6);
                } else {
                    CreateUtils.trace(this, "click storyboard but not edit button");
                }
            }
        } else {
            // A single selection is cleared first; the multi-selection list is cleared only when
            // no single entity is selected. Both close the element menu.
            if (_selectedEntity != null) {
                clearSelection(true);
            } else {
                clearSelections(true);
            }
        }
    }

    /**
     * Public because EditorEvent handling also drops the selection. It unselects everything on the
     * canvas, hides the knobs and returns the baselines to scale 1 and rotation 0. The element
     * menu closes only on request.
     */
    public void clearSelection(boolean closeElementMenu) {
        _blockCanvas.unselectAll();

        _selectedEntity = null;
        _currentScale = 1.f;
        _currentRotation = 0.0f;

        hideKnobs();

        // hide Element menu
        if (closeElementMenu && createMenuPresenter != null) {
            createMenuPresenter.closeChildrenMenu();
        }
    }

    /**
     * Each multi-selected entity drops its highlight before the list empties. The element menu
     * closes only when a list exists and closing was asked for.
     */
    public void clearSelections(boolean closeElementMenu) {
        if (_selectedEntities != null) {
            for (int i = 0; i < _selectedEntities.size(); i++) {
                _selectedEntities.get(i).clearSelection();
            }

            _selectedEntities.clear();

            if (createMenuPresenter != null && closeElementMenu) {
                createMenuPresenter.closeChildrenMenu();
            }
        }

    }

    /**
     * Runs at the end of an empty drag. It asks the canvas for the entities inside the rubber
     * band, using the band's canvas-local centre and size. One hit becomes a normal selection with
     * knobs. Several hits are highlighted together and the group menu opens. The rubber band is
     * then shrunk, hidden and disabled.
     */
    private void onSceneSelection() {
        clearSelection(false);
        clearSelections(false);

        _selectedEntities = _blockCanvas.findEntities(
                _boundsLight.getX(),
                _boundsLight.getY(),
                _touchBounds);
        trace("onSceneSelection() " + _selectedEntities);
        if (_selectedEntities.size() == 1) {
            selectEntity(_selectedEntities.getFirst());
            _selectedEntities.clear();
        } else if (_selectedEntities.size() > 1) {
            for (int i = 0; i < _selectedEntities.size(); i++) {
                _selectedEntities.get(i).multiSelect();
            }

            showSettingsMenu(SETTING_MENU_TYPE_GROUP);
        }

        _boundsLight.setSize(5.0f, 5.0f);
        _boundsLight.setBorderScale(1.0f);
        _boundsLight.setPosition(0.0f, 0.0f);
        _boundsLight.setVisible(false);
        _emptyDrag = false;
    }

    /**
     * Moves hidden knobs back to (0, 0) as well as hiding them; their next positions come from
     * updateKnobs.
     */
    private void hideKnobs() {
        CreateUtils.trace(this, "hide all knobs.");
        if (_scaleKnob != null) {
            _scaleKnob.setVisible(false);
            _scaleKnob.setX(0);
            _scaleKnob.setY(0);
            _settingsKnob.setVisible(false);
            _settingsKnob.setX(0);
            _settingsKnob.setY(0);
            _deleteKnob.setVisible(false);
            _deleteKnob.setX(0);
            _deleteKnob.setY(0);
            _flipKnob.setVisible(false);
            _flipKnob.setX(0);
            _flipKnob.setY(0);
        }
    }

    /**
     * Makes pEntity the single selection: it stores its scale and rotation as baselines, tells the
     * canvas, picks the flip icon, shows the knobs that suit the entity's kind, places them, and
     * then tells the Android menu what kind of entity was picked.
     */
    private void selectEntity(DrawEntity pEntity) {
        CreateUtils.trace(this, "selectEntity()");
        _selectedEntity = pEntity;
        _currentScale = pEntity.getEntityScale();
        _currentRotation = pEntity.getEntityRotation();
        _blockCanvas.selectEntity(_selectedEntity);

        if (_selectedEntity instanceof CharacterEntity) {
            // Characters get a turn-around icon because their flip knob changes facing; any other
            // entity gets the mirror icon.
            _flipKnob.setIcon(CreateController.getResManager()
                    .getTextureRegion("turn-around-knob"));
        } else {
            _flipKnob.setIcon(CreateController.getResManager()
                    .getTextureRegion("mirror-knob"));
        }


        // A locked dialog gets no knobs from here, so it cannot be scaled, flipped, deleted or
        // opened for settings through them.
        if (DialogEntity.class.isInstance(_selectedEntity)) {
            DialogEntity dEntity = (DialogEntity) _selectedEntity;
            if (!dEntity.isLocked()) {
                _scaleKnob.setVisible(true);
                _settingsKnob.setVisible(true);
                _deleteKnob.setVisible(true);
                _flipKnob.setVisible(true);
            }
        } else if (_selectedEntity instanceof StoryBoardEntity) {
            _scaleKnob.setVisible(true);
            _settingsKnob.setVisible(true);
            _deleteKnob.setVisible(true);
            _flipKnob.setVisible(false);
        } else if (this.getModel().isStoryboard() && "bg".equals(_selectedEntity.getEntityData().getType())) {
            _scaleKnob.setVisible(true);
            _settingsKnob.setVisible(false);
            _deleteKnob.setVisible(true);
            _flipKnob.setVisible(true);
        } else {
            _scaleKnob.setVisible(true);
            _settingsKnob.setVisible(true);
            _deleteKnob.setVisible(true);
            _flipKnob.setVisible(true);
        }
        updateKnobs();

        if (CharacterEntity.class.isInstance(_selectedEntity)) {
            CharacterData chartData = (CharacterData) _selectedEntity
                    .getEntityData();

            trace("selectEntity() character " + chartData.toString());

            // The Android character menu is told only when the character has a bodies or stickers
            // part; the canvas position is passed to the activity in either case.
            if (chartData.findPartDataByPart(Part.bodies) != null
                    || chartData.findPartDataByPart(Part.stickers) != null) {
                if (createMenuPresenter != null)
                    createMenuPresenter.onCharacterSelected(chartData, true);
            }
            getActivity().selectCharacterInCanvas(_selectedEntity.getX(),_selectedEntity.getY(),_selectedEntity.getWidth(),_selectedEntity.getHeight());
        } else if (DialogEntity.class.isInstance(_selectedEntity)) {
            trace("selectEntity() dialog");
            if (createMenuPresenter != null)
                createMenuPresenter.onDialogSelected((DialogData) _selectedEntity
                        .getEntityData().clone());
        } else if (GroupEntity.class.isInstance(_selectedEntity)) {
            trace("selectEntity() group");
            if (createMenuPresenter != null)
                createMenuPresenter.onGroupSelected();
        } else if (_selectedEntity instanceof StoryBoardEntity) {
            if (createMenuPresenter != null)
                createMenuPresenter
                        .onStoryBoardSelected(((StoryBoardData) _selectedEntity.getEntityData()).getDirection_id()
                        );
        } else {
            trace("selectEntity() entity");
            if (createMenuPresenter != null)
                createMenuPresenter.onEntitySelected(_selectedEntity.getEntityData());
        }
    }

    /**
     * Runs every frame. Each visible knob sits on one corner of the selection: scale at
     * bottom-right, flip at bottom-left, settings at top-right, delete at top-left. Example:
     * entity x = 100, a corner offset of 40 and scale 1.5 give knob x = 160 before clamping. While
     * the scale knob is held, the same frame also applies its scale and rotation.
     */
    private void updateKnobs() {
        DrawEntity firstSelectedEntity = _selectedEntity;
        if ( firstSelectedEntity == null ) {
            return;
        }

        float scale = firstSelectedEntity.getScaleY();

        float[] frameOffset;

        // A null corner array leaves that knob where it was.
        if (_scaleKnob.isVisible()) {
            frameOffset = firstSelectedEntity.getBottomRight();
            if (frameOffset != null) {
                _scaleKnob.setX(getKnobX(firstSelectedEntity, frameOffset, scale));
                _scaleKnob.setY(getKnobY(firstSelectedEntity, frameOffset, scale));
            }
        }
        if (_flipKnob.isVisible()) {
            frameOffset = firstSelectedEntity.getBottomLeft();
            if (frameOffset != null) {
                _flipKnob.setX(getKnobX(firstSelectedEntity, frameOffset, scale));
                _flipKnob.setY(getKnobY(firstSelectedEntity, frameOffset, scale));
            }
        }
        if (_settingsKnob.isVisible()) {
            frameOffset = firstSelectedEntity.getTopRight();
            if (frameOffset != null) {
                _settingsKnob.setX(getKnobX(firstSelectedEntity, frameOffset, scale));
                _settingsKnob.setY(getKnobY(firstSelectedEntity, frameOffset, scale));
            }
        }
        if (_deleteKnob.isVisible()) {
            frameOffset = firstSelectedEntity.getTopLeft();
            if (frameOffset != null) {
                _deleteKnob.setX(getKnobX(firstSelectedEntity, frameOffset, scale));
                _deleteKnob.setY(getKnobY(firstSelectedEntity, frameOffset, scale));
            }
        }

        // Do rotation
        if(_knobControlStarted){
            if(_scaleKnobStarted){
                updateRotationScaleByKnob();
            }
        }

    }

    /**
     * Keeps each facing pair of knobs at least minAxis apart, where minAxis is the knob width plus
     * TP_LOADING_SPEED. Horizontally, a pair that is too close moves its right knob out, unless
     * that knob sits exactly at the right limit, in which case the left knob moves in. Example:
     * left 100, right 120 and minAxis 60 give right 160.
     */
    private void setKnobNoOverlapping(SizedButton scaleKnob,SizedButton flipKnob,SizedButton settingKnob,SizedButton deleteKnob){
            float minAxis = scaleKnob.getWidth() + Constants.TP_LOADING_SPEED;
            float widthCeiling = ScreenUtil.getWidthPixels() - _deleteKnob.getHeight()/2;
            float left1 = deleteKnob.getX();
            float left2 = flipKnob.getX();
            float right1 = settingKnob.getX();
            float right2 = scaleKnob.getX();
            if(right1 - left1 < minAxis){
                if(right1==widthCeiling){
                    left1 = right1 - minAxis;
                }else {
                    right1 = left1 + minAxis;
                }
            }

            if(right2 - left2 < minAxis){
                if(right2 == widthCeiling){
                    left2 = right2 - minAxis;
                }else {
                    right2 = left2 + minAxis;
                }
            }

            deleteKnob.setX(left1);
            flipKnob.setX(left2);
            settingKnob.setX(right1);
            scaleKnob.setX(right2);


            // Vertically the check is top minus bottom: a pair that is too close moves its top
            // knob up when the bottom one sits exactly at the floor, and moves the bottom one down
            // otherwise.
            float heightFloor = _deleteKnob.getHeight()/2;
            float top1 = deleteKnob.getY();
            float top2 = settingKnob.getY();
            float bottom1 = flipKnob.getY();
            float bottom2 = scaleKnob.getY();
            if(top2 - bottom2 < minAxis){
                if(bottom2==heightFloor){
                    top2 = bottom2 + minAxis;
                }else {
                    bottom2 = top2 - minAxis;
                }
            }

            if(top1 - bottom1 < minAxis){
                if(bottom1 == heightFloor){
                    top1 = bottom1 + minAxis;
                }else {
                    bottom1 = top1 - minAxis;
                }
            }

            deleteKnob.setY(top1);
            flipKnob.setY(bottom1);
            settingKnob.setY(top2);
            scaleKnob.setY(bottom2);
    }

    // Knob X position at the given frame corner, kept inside the canvas
    private float getKnobX(DrawEntity entity, float frameOffset[], float scale) {
        if ( entity == null ) {
            return 0;
        }

        // The corner offset is in the entity's unscaled units, so it is multiplied by the entity's
        // scale and added to its position.
        float offsetX = entity.getX();

        float x = offsetX + (frameOffset[0] * scale);
        float minX = _deleteKnob.getWidth()/2;
        float maxX = this.getBlockCanvasSize().getWidth()-minX;

        // Clamping keeps the whole knob on the canvas. For a 600-wide canvas and a 40-wide delete
        // knob, x stays within 20 to 580.
        if(x<minX){
            x = minX;
        }else if(x>maxX){
            x= maxX;
        }

        return x;
    }

    // Knob Y position at the given frame corner, kept inside the canvas
    private float getKnobY(DrawEntity entity, float frameOffset[], float scale){
        if (entity == null) {
            return 0;
        }

        float offsetY = entity.getY();

        // Same computation as getKnobX on the y axis, clamped by half the delete knob's height.
        float y = offsetY + (frameOffset[1] * scale);

        float minY = _deleteKnob.getHeight()/2;
        float maxY = this.getBlockCanvasSize().getHeight() - minY;

        if (y < minY) {
            y = minY;
        } else if (y > maxY) {
            y = maxY;
        }
        return y;
    }

    //check the position of scale knob that if it in the scope that we allowed to rotate
    private boolean isInZone(){
        // Returns false when the scale knob's x or y exactly equals one of four limit values. The
        // test uses exact equality, so only a knob placed precisely on a limit counts as outside
        // the zone.
        float scaleKnobX = _scaleKnob.getX();
        float scaleKnobY = _scaleKnob.getY();

        float leftX = _deleteKnob.getHeight()/2;
        float rightX = ScreenUtil.getWidthPixels() - _deleteKnob.getHeight()/2;
        float topY = leftX;
        // The lower limit is the game area's y minus half its height and the create padding, the
        // same value used below to correct the centre.
        float bottomY = getGameAreaRect().getY()  - getGameAreaRect().getHeight() / 2 - Constants.TP_DRAW_CREATE_PADDING;

        if(scaleKnobX == leftX || scaleKnobX == rightX || scaleKnobY == topY || scaleKnobY == bottomY){
            return false;
        }

        return true;
    }

    /**
     * Vertical correction added to the entity centre for the scale distance while the scale knob
     * is pinned at a canvas edge; it is zeroed on each knob press and kept unchanged once the
     * finger moves.
     */
    float centerOffsetY=0;

    /**
     * False from a scale-knob press until the first move and again after the up; centerOffsetY may
     * only change while this is false.
     */
    private boolean isMove;

    /**
     * Turns the finger position into an absolute scale and a relative rotation. Scale is the
     * distance from the centre to the finger divided by the unscaled centre-to-corner distance.
     * Example: a corner offset of (30, 40) has radius 50, so a finger 100 from the centre gives
     * scale 2. Rotation is the baseline plus the change in angle from the centre to the finger
     * since the press.
     */
    private void updateRotationScaleByKnob(){
        float[] center = _selectedEntity
                .getLatestSceneCenterCoordinates();

        trace("updateRotationScaleByKnob() centerX "+center[0]+", centerY "+center[1]);

        float[] bottomRight = _selectedEntity
                .getBottomRight();

        // Current scene position of the bottom-right corner, computed the same way as the scale
        // knob's position before clamping.
        float x = (bottomRight[0] * _selectedEntity
                .getScaleY()) + _selectedEntity.getX();

        float y = (bottomRight[1] * _selectedEntity
                .getScaleY()) + _selectedEntity.getY();

        // While the scale knob is clamped at the canvas edge, offset the center used for scaling
        if(!isInZone() && !isMove){
            // If the corner lies below half a knob height, the offset equals the gap the clamp
            // closes, so the distance is measured from a centre moved by the same amount.
            if(y < _deleteKnob.getHeight()/2){
                centerOffsetY = _deleteKnob.getHeight()/2 - y;
            }else if(y > getGameAreaRect().getY()  - getGameAreaRect().getHeight() / 2 - Constants.TP_DRAW_CREATE_PADDING){
                centerOffsetY = getGameAreaRect().getY()  - getGameAreaRect().getHeight() / 2 - Constants.TP_DRAW_CREATE_PADDING - y;
            }
        }

        // Only y is corrected; x always uses the real centre.
        float centerX = center[0];
        float centerY = center[1] + centerOffsetY;



        if(isInZone()){
            // Both branches compute the same scale and angle; centerY already holds any
            // correction, while the angle still uses the real centre.
            float touchAngle = MathUtils.atan2(_touchSceneX - center[0], _touchSceneY - center[1]);
            float touchAngleDegree = MathUtils.radToDeg(touchAngle);
            float newAngle = _currentRotation + (touchAngleDegree - _lastPinchAngle);
            float radius = MathUtils.distance(bottomRight[0], bottomRight[1], 0, 0);
            float distance = MathUtils.distance(centerX, centerY, _touchSceneX, _touchSceneY);
            float newScale;

            newScale = distance / radius;


            if(DialogEntity.class.isInstance(_selectedEntity)){
                DialogEntity dEntity = (DialogEntity) _selectedEntity;
                // An adjustable dialog is resized by the horizontal distance from its centre to
                // the finger, taken as an absolute value. A finger 80 units left of the centre
                // gives 80. This branch neither scales nor rotates the dialog and does not call
                // changed().
                if (dEntity.isAdjustable()){
                    float length = _touchSceneX - center[0];
                    if(length < 0) {
                        length *= -1;
                    }
                    dEntity.adjustDialog(length);
                } else {
                    _selectedEntity.scaleEntity(newScale);
                    _selectedEntity.rotateEntity(newAngle);
                    getController().changed();
                }
            } else {
                _selectedEntity.scaleEntity(newScale);
                _selectedEntity.rotateEntity(newAngle);
                getController().changed();
            }
        }else{

            float touchAngle = MathUtils.atan2(_touchSceneX - center[0], _touchSceneY - center[1]);
            float touchAngleDegree = MathUtils.radToDeg(touchAngle);
            float newAngle = _currentRotation + (touchAngleDegree - _lastPinchAngle);
            float distance = MathUtils.distance(centerX, centerY, _touchSceneX, _touchSceneY);
            float radius = MathUtils.distance(bottomRight[0], bottomRight[1], 0, 0);
            float newScale;

            newScale = distance / radius;


            if(DialogEntity.class.isInstance(_selectedEntity)){
                DialogEntity dEntity = (DialogEntity) _selectedEntity;
                if (dEntity.isAdjustable()){
                    float length = _touchSceneX - center[0];
                    if(length < 0) {
                        length *= -1;
                    }
                    dEntity.adjustDialog(length);
                } else {
                    _selectedEntity.scaleEntity(newScale);
                    _selectedEntity.rotateEntity(newAngle);
                    getController().changed();
                }
            } else {
                _selectedEntity.scaleEntity(newScale);
                _selectedEntity.rotateEntity(newAngle);
                getController().changed();
            }
        }
    }

    /**
     * Multi Selection
     */
    private void updateSelections() {
        // The rubber band spans the down point and the current pointer. Example: down (100, 200)
        // and finger (160, 120) give a 60 × 80 box centred on the canvas-local form of (130, 160).
        if (_emptyDrag) {
            if (_touchBounds == null) {
                _touchBounds = new Size(Math.abs(_touchDownX - _touchSceneX),
                        Math.abs(_touchDownY - _touchSceneY));
            } else {
                _touchBounds.setWidth(Math.abs(_touchDownX - _touchSceneX));
                _touchBounds.setHeight(Math.abs(_touchDownY - _touchSceneY));
            }

            _boundsLight.setSize(_touchBounds.getWidth(),
                    _touchBounds.getHeight());
            // The fill is transparent and the border scale is set to 1 on every frame while the
            // band is shown.
            _boundsLight.setColor(new Color(Color.TRANSPARENT));
            _boundsLight.setBorderScale(1.0f);
            _boundsLight.setVisible(true);

            // Both corners are converted to canvas-local coordinates because the band is a child
            // of the canvas, while the touch points are in scene coordinates.
            float[] coords1 = _blockCanvas
                    .convertSceneCoordinatesToLocalCoordinates(_touchDownX,
                            _touchDownY);
            float coords1X = coords1[0];
            float coords1Y = coords1[1];
            float[] coords2 = _blockCanvas
                    .convertSceneCoordinatesToLocalCoordinates(_touchSceneX,
                            _touchSceneY);
            float coords2X = coords2[0];
            float coords2Y = coords2[1];

            float centerX = (coords1X + coords2X) * 0.5f;
            float centerY = (coords1Y + coords2Y) * 0.5f;

            _boundsLight.setPosition(centerX, centerY);
        }
    }

    private void setupPinchZoomDetection() {
        // A new detector is built on each setupEvents, so pinch state never carries over from an
        // earlier registration.
        _pinchDetector = new PinchZoomDetector(this);
    }

    /**
     * While dragging, the finger position minus the grip offset is converted into the local space
     * of the entity's parent. The entity may be inside a group rather than directly on the canvas.
     * A change is recorded on every frame of the drag, and nothing happens when the entity has no
     * parent.
     */
    private void updateDrag(float pSecondsElapsed) {

        if (_dragStarted && _selectedEntity != null) {
            IEntity _entity = _selectedEntity.getParent();
            if (_entity != null) {
                float[] coords = _entity
                        .convertSceneCoordinatesToLocalCoordinates(
                                _touchSceneX - _touchOffsetSceneX,
                                _touchSceneY - _touchOffsetSceneY);
                _selectedEntity.setPosition(coords[0], coords[1]);

                getController().changed();
            }
        }
    }

    /**
     * Frame counter that runs up to 1025 and then wraps to 0.
     */
    private int _counter = 0;

    /**
     * Order matters: the rubber band and the dragged entity are updated before the knobs, so the
     * knobs follow the entity's new position in the same frame.
     */
    @Override
    public void onGameManagedUpdate(float pSecondsElapsed) {
        _counter++;
        if (_counter > 1024) {
            _counter = 0;
        }
        updateSelections();
        updateDrag(pSecondsElapsed);
        updateKnobs();
    }

    /**
     * Lowers the selection one step in the canvas stacking order and records the change.
     */
    private void bringSelectedBackward() {
        trace("bringSelectedBackward()");
        _blockCanvas.bringSelectedBackward();
        getController().changed();
    }

    /**
     * Raises the selection one step in the canvas stacking order and records the change.
     */
    private void bringSelectedForward() {
        trace("bringSelectedForward()");
        _blockCanvas.bringSelectedForward();
        getController().changed();
    }

    /**
     * The sound manager is static on CreateController and may be absent, so every sound is
     * guarded.
     */
    private void playChangeEffectSound() {
        if (CreateController.getSndManager() != null) {
            CreateController.getSndManager().playSound("wuiii");
        }
    }

    /**
     * Refreshes the Android character menu on the UI thread. The selection is checked again inside
     * the runnable because it can change between posting and running, and the loading dialog is
     * dismissed either way. Casting a null reference does not throw in Java, so the cast before
     * the check cannot fail for null.
     */
    private void notifyCharacterUpdate() {
        if (_selectedEntity != null
                && CharacterEntity.class.isInstance(_selectedEntity)) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissLoadingDialog();
                    if (createMenuPresenter != null) {
                        CharacterEntity charEntity = (CharacterEntity) _selectedEntity;
                        if(_selectedEntity == null){
                            CreateUtils.trace(EditorView.this,"_selectedEntity = null");
                        }else {
                            createMenuPresenter.onCharacterSelected(
                                    charEntity.getEntityData(), false);
                        }
                    }
                }
            });
        }
    }


    /**
     * Order in which direction codes are tried when a character turns; getCodeIndex finds the
     * current position in it, and the search steps forward and wraps.
     */
    private static final int[] STEERING = new int[]{1, 2, 3, 5, 4};

    /**
     * Groups the current multi-selection on the canvas and records the change; the settings menu
     * calls this with its group button.
     */
    public void onGroupSelection() {
        _blockCanvas
                .groupSelection(_selectedEntities);
        getController().changed();
    }

    /**
     * Splits the selected group back into its members, then drops the selection and closes the
     * element menu.
     */
    private void onUngroupSelection() {
        trace("onUngroupSelection()");
        _blockCanvas.ungroupSelection();
        clearSelection(true);
        getController().changed();
    }

    /**
     * Requires the selection to be a CharacterEntity, since it casts without a check. It collects
     * one resource id per category 1 to 4 from the character's unique parts; a missing category
     * stays "0" and a repeated one keeps the last id. It registers itself as the callback and then
     * requests every facing for that set. A direction of -1 asks onCharacterAllSteeringSuccess to
     * choose the next facing.
     */
    public void spSteering(int direction) {
        CharacterData entityData = ((CharacterEntity) _selectedEntity).getEntityData();
        ArrayList<PartData> partsData = entityData.getAllUniqueData();
        String hearId = "0", faceId = "0", phizId = "0", clothId = "0";
        for (PartData partData : partsData) {
            switch (partData.getCategoryId()) {
                case 1:
                    hearId = partData.getResId();
                    break;
                case 2:
                    faceId = partData.getResId();
                    break;
                case 3:
                    phizId = partData.getResId();
                    break;
                case 4:
                    clothId = partData.getResId();
                    break;
                default:
            }

        }
        getLoadSpDiyDataManager().setOnGetCharacterAllSteeringSuccessCallBack(this);

        CreateUtils.trace(this, "spSteering() hearId = " + hearId + "faceId=" + faceId + "phizId=" + phizId + "clothId=" + clothId);
        getLoadSpDiyDataManager().getCharacterAllSteering(hearId, faceId,
                phizId, clothId, direction);
    }

    /**
     * Runs on the update thread and does nothing when the selection is no longer a character. A
     * concrete direction takes that facing's parts. -1 searches STEERING for the next facing whose
     * parts are all present. Both paths stamp the direction on the parts and the character,
     * refresh flip and parts, play the particle effect and notify the menu.
     */
    @Override
    public void onCharacterAllSteeringSuccess(final List<ResAllSteeringData> data,
                                              final int direction) {
        getActivity().runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                if (_selectedEntity != null
                        && _selectedEntity instanceof CharacterEntity) {
                    CharacterData entityData = ((CharacterEntity) _selectedEntity).getEntityData();
                    ArrayList<PartData> partsData = new ArrayList<>();
                    if (direction != -1) {
                        // Each steering record supplies its part for this direction; checkSteering
                        // accepts or rejects the whole set, so a character never receives only
                        // some of its parts.
                        for (ResAllSteeringData resAllSteeringData : data) {
                            partsData.add(resAllSteeringData.getResPartData(direction));
                        }
                        if (!ConversionModelManager.checkSteering(partsData)) {
                            CreateUtils.trace(this, "onDIYSetFacing() new facing not all parts found. ", getActivity(), R.string.create_diy_missing);
                            dismissLoadingDialog();
                            return;
                        } else {
                            for (PartData partData : partsData) {
                                partData.setCode(direction + "");
                            }
                        }

                        entityData.setFlip(ConversionModelManager.getNewFlip(direction));
                        CreateUtils.trace(EditorView.this, "onCharacterAllSteeringSuccess() after Flip = " + ConversionModelManager.getNewFlip(direction));

                        entityData.setCode(direction + "");
                        entityData.setDirection(direction);
                        CreateUtils.trace(EditorView.this, "onCharacterAllSteeringSuccess() after direction = " + direction);

                        _selectedEntity.setEntityData(entityData);
                    } else {
                        // -1 means next facing. The search starts at the STEERING index of the
                        // current code (0 when not found) and steps forward, wrapping at the end,
                        // until checkSteering accepts the parts. From direction 3 (index 2) it
                        // tries 5, then 4, then wraps to 1. When no direction is accepted, a
                        // message is shown and the character is left as it was.
                        String code = entityData.getCode();
                        CreateUtils.trace(EditorView.this, "onCharacterAllSteeringSuccess() before code = " + code);
                        int codeIndex = getCodeIndex(code);
                        CreateUtils.trace(EditorView.this, "onCharacterAllSteeringSuccess() after code = " + STEERING[codeIndex]);
                        CreateUtils.trace(EditorView.this, "onCharacterAllSteeringSuccess() after codeIndex = " + codeIndex);
                        boolean canTurn = false;
                        int tries = 0;
                        // At most STEERING.length tries, one per index; the fifth try comes back
                        // to the starting index, so even the current facing can be chosen again.
                        while (!canTurn && tries < STEERING.length) {
                            tries++;
                            partsData.clear();
                            codeIndex++;
                            if (codeIndex >= STEERING.length) {
                                codeIndex = 0;
                            }
                            for (ResAllSteeringData resAllSteeringData : data) {
                                partsData.add(resAllSteeringData.getResPartData(STEERING[codeIndex]));
                            }
                            canTurn = ConversionModelManager.checkSteering(partsData);
                            CreateUtils.trace(EditorView.this, "onCharacterAllSteeringSuccess() codeIndex= " + codeIndex);
                        }
                        if (!canTurn) {
                            CreateUtils.trace(this, "onDIYSetFacing() new facing not all parts found. ", getActivity(), R.string.create_diy_missing);
                            dismissLoadingDialog();
                            return;
                        }
                        CreateUtils.trace(EditorView.this, "onCharacterAllSteeringSuccess() after partsData.size() = " + partsData.size());
                        CreateUtils.trace(EditorView.this, "onCharacterAllSteeringSuccess() after partsData = " + partsData.toString());
                        // Parts get the code that getPartCode maps the chosen direction to, while
                        // the character gets the direction value itself, taken from STEERING at
                        // the found index.
                        String partCode = getPartCode(STEERING[codeIndex]);
                        CreateUtils.trace(EditorView.this, "onCharacterAllSteeringSuccess() after pataCode = " + partCode);
                        for (PartData partData : partsData) {
                            partData.setCode(partCode);
                        }

                        entityData.setFlip(ConversionModelManager.getNewFlip(STEERING[codeIndex]));
                        CreateUtils.trace(EditorView.this, "onCharacterAllSteeringSuccess() after Flip = " + ConversionModelManager.getNewFlip(STEERING[codeIndex]));

                        entityData.setCode(getNextDirection(codeIndex) + "");
                        entityData.setDirection(getNextDirection(codeIndex));
                        CreateUtils.trace(EditorView.this, "onCharacterAllSteeringSuccess() after code = " + getNextDirection(codeIndex));
                        _selectedEntity.setEntityData(entityData);
                    }

                    trace("onCharacterAllSteeringSuccess() " + partsData.size());
                    CharacterEntity charEntity = (CharacterEntity) _selectedEntity;
                    // The flip is refreshed before the parts are swapped, and the particle burst
                    // plays at the character's position.
                    charEntity.updateFlip();
                    charEntity.updateAllParts(partsData, null,false);
                    _blockCanvas.explodeEmitter(charEntity.getX(), charEntity.getY());
                    notifyCharacterUpdate();
                    getController().changed();
                    playChangeEffectSound();

                }
            }
        });
    }

    /**
     * Public variant that applies one given direction with no search. It passes the direction
     * through unchanged, calls updateParts rather than updateAllParts, and rejects the whole
     * change when checkSteering fails.
     */
    public void changeSuit(final List<ResAllSteeringData> data,
                                              final int direction) {
        getActivity().runOnUpdateThread(new Runnable() {

            @Override
            public void run() {
                if (_selectedEntity != null
                        && _selectedEntity instanceof CharacterEntity) {
                    CharacterData entityData = ((CharacterEntity) _selectedEntity).getEntityData();
                    ArrayList<PartData> partsData = new ArrayList<>();
                    PartData temp;
                    for (ResAllSteeringData resAllSteeringData : data) {
                        temp = resAllSteeringData.getResPartData(direction);
                        partsData.add(temp);
                    }
                    if (!ConversionModelManager.checkSteering(partsData)) {
                        CreateUtils.trace(this, "onDIYSetFacing() new facing not all parts found. ", getActivity(), R.string.create_diy_missing);
                        dismissLoadingDialog();
                        return;
                    } else {
                        for (PartData partData : partsData) {
                            partData.setCode(String.valueOf(direction));
                        }
                    }

                    entityData.setFlip(ConversionModelManager.getNewFlip(direction));
                    CreateUtils.trace(EditorView.this, "onCharacterAllSteeringSuccess() after Flip = " + ConversionModelManager.getNewFlip(direction));

                    entityData.setCode(String.valueOf(direction));
                    entityData.setDirection(direction);
                    CreateUtils.trace(EditorView.this, "onCharacterAllSteeringSuccess() after direction = " + direction);

                    _selectedEntity.setEntityData(entityData);

                    trace("onCharacterAllSteeringSuccess() " + partsData.size());
                    CharacterEntity charEntity = (CharacterEntity) _selectedEntity;
                    charEntity.updateFlip();
                    charEntity.updateParts(partsData, null);
                    _blockCanvas.explodeEmitter(charEntity.getX(), charEntity.getY());
                    notifyCharacterUpdate();
                    getController().changed();
                    playChangeEffectSound();

                }
            }
        });
    }

    /**
     * Directions 2 and 4 share one part code and 3 and 5 share another; 1 and any unknown value
     * get the same default code.
     */
    private String getPartCode(int code) {
        CreateUtils.trace(this, "getPartCode() code = " + code);
        String partCode;
        switch (code) {
            case 1:
                partCode = "b012";
                break;
            case 2:
            case 4:
                partCode = "b013";
                break;
            case 3:
            case 5:
                partCode = "b015";
                break;
            default:
                partCode = "b012";
                break;
        }

        return partCode;
    }


    /**
     * Converts the entity's code through ConversionModelManager.getDirection and returns its
     * position in STEERING, or 0 when no entry matches. The turn search therefore starts from
     * index 1 in that case.
     */
    private int getCodeIndex(String code) {
        CreateUtils.tracerr(this, "getCodeIndex(spdiy)" + code);
        for (int i = 0; i < STEERING.length; i++) {
            if (STEERING[i] == ConversionModelManager.getDirection(code))
                return i;

        }
        return 0;
    }

    /**
     * Plain lookup: index must lie between 0 and STEERING.length - 1.
     */
    private int getNextDirection(int index) {
        return STEERING[index];
    }

    /**
     * Mirrors the selection through the canvas; the sound plays even when nothing is selected.
     */
    private void flipSelection() {
        if (_selectedEntity != null) {
            _blockCanvas.flipEntity(_selectedEntity);
            getController().changed();
        }
        playChangeEffectSound();
    }

    /**
     * Deletes the single selection, or else every entity of a multi-selection. In a storyboard,
     * deleting a background entity also clears the canvas background, and the type is read from
     * _selectedEntity before clearSelection nulls it. The element menu is closed and the change
     * recorded even when nothing was deleted.
     */
    private void deleteSelection() {
        if (_selectedEntity != null) {
            _blockCanvas.removeSelectedEntity();
            if (this.getModel().isStoryboard() && "bg".equals(_selectedEntity.getEntityData().getType())) {
                _blockCanvas.clearBG();
            }
            clearSelection(true);
        } else {
            if (_selectedEntities != null && _selectedEntities.size() > 0) {
                for (int i = 0; i < _selectedEntities.size(); i++) {
                    DrawEntity entity = _selectedEntities.get(i);
                    _blockCanvas.removeEntity(entity);
                }

                clearSelections(true);
            }
        }

        if (createMenuPresenter != null) {
            createMenuPresenter.closeChildrenMenu();
        }

        getController().changed();

        if (CreateController.getSndManager() != null) {
            CreateController.getSndManager().playSound("remove");
        }
    }

    // Verify that click event is inside block canvas
    private boolean isTouchInsideBounds(TouchEvent event) {
        // Edges count as inside. For a game area at x 20 to 700 and y 580 to 980, a touch at (20,
        // 980) is inside and one at (19, 600) is not.
        float tY = event.getY();
        float tX = event.getX();

        Rect area = getGameAreaRect();
        boolean inside = (tY >= area.getY()) &&
                (tY <= ( area.getHeight() + area.getY() )) &&
                (tX >= area.getX()) &&
                (tX <= ( area.getX() + area.getWidth()));

        return inside;
    }

    private void setupAndroidComponents() {
        // The layout must contain the menu view under this id, or view.getPresenter() throws; the
        // presenter itself may be null and is then skipped.
        CreateMenuView view = (CreateMenuView) getActivity()
                .findViewById(R.id.ad_operation_view);
        createMenuPresenter = view.getPresenter();
        if (createMenuPresenter != null) {
            createMenuPresenter.setEditorView(this);
            createMenuPresenter.setEditorView(this);
            createMenuPresenter.closeChildrenMenu();
        }
    }

    /**
     * Builds the scene in order: touch-centre array, canvas, knob references, menu holder, page
     * badge (non-storyboard only), capture, and finally resetTouch, which needs the array
     * allocated at the top.
     */
    private void setupGameComponents() {
        _touchedSelectionCenter = new float[2];

        Size size = getBlockCanvasSize();
        // The canvas is positioned by its centre: its centre sits half its height below the padded
        // edge. Example: view height 1000, padding 20 and canvas height 400 give centre 780, so
        // the canvas spans 580 to 980, the same area getGameAreaRect reports.
        float top = _bounds.getHeight() - Constants.TP_DRAW_CREATE_PADDING - (size.getCenterY());
        CreateUtils.trace(this, "size.getCenterX()==" + size.getCenterX() + Constants.TP_DRAW_CREATE_PADDING);
        CreateUtils.trace(this, "size.top()==" + top);
        CreateUtils.trace(this, "size.getWidth()" + size.getWidth());
        CreateUtils.trace(this, "size.getHeight()" + size.getHeight());

        int index = getController().getModel().getBlockIndex();

        _blockCanvas = new BlockCanvas(
                size.getCenterX() + Constants.TP_DRAW_CREATE_PADDING,
                top,
                size.getWidth(),
                size.getHeight(), this, getController().getVBOM());
        _blockCanvas.initialize();
        _scene.attachChild(_blockCanvas);

        _scaleKnob = _blockCanvas.getScaleKnob();
        _settingsKnob = _blockCanvas.getSettingsKnob();
        _deleteKnob = _blockCanvas.getDeleteKnob();
        _flipKnob = _blockCanvas.getFlipKnob();
        _boundsLight = _blockCanvas.getBoundsLight();
        Color bgColor = new Color(Color.BLACK);
        // The menu panel is black, made translucent with TP_DRAW_COVER_ALPHA.
        bgColor.setAlpha(Constants.TP_DRAW_COVER_ALPHA);
        Size menuBarSize = getSettingsMenuSize();
        _menuHolder = new BaseNode(
                menuBarSize.getCenterX() + Constants.TP_DRAW_CREATE_PADDING,
                _bounds.getHeight() + menuBarSize.getCenterY(),
                menuBarSize.getWidth(), menuBarSize.getHeight(),
                getController().getVBOM());
        _menuHolder.setColor(bgColor);
        _scene.attachChild(_menuHolder);

        if (!getModel().isStoryboard()) {
            // Create Indexof button
            float worldScale = size.getWidth() / Constants.TP_DRAW_BLOCK_WIDTH;
            DrawEntity.WORLD_SCALE = worldScale;
            // The badge is 1.5 knob radii wide and one radius high, both scaled by the world
            // scale, and sits inside the padded right edge, 4 dp further in along y.
            float index_width = Constants.TP_DRAW_KNOB_RADIUS * worldScale * 1.5f;
            float index_height = Constants.TP_DRAW_KNOB_RADIUS * worldScale;

            _indexButton = new BaseNode(
                    _bounds.getWidth() - 0.5f * index_width - Constants.TP_DRAW_CREATE_PADDING,
                    _bounds.getHeight() - Constants.TP_DRAW_CREATE_PADDING - 0.5f * index_height - ScreenUtil.dpToPx(4.0f), index_width,
                    index_height, getController().getVBOM());

            _indexButton.setBGColor(fromHexString(Constants.TP_PAGE_BG_COLOR));
            _scene.attachChild(_indexButton);

            // The page number shown is the zero-based block index plus one, passed through
            // wrapString with "0" and 2 before display.
            String indexOf = String.valueOf(index + 1);
            Text text = new Text(index_width * .5f, index_height * .5f,
                    CreateController.getTypeManager().getFont(Constants.TP_DRAW_UI_FONT_FACE),
                    CreateUtils.wrapString(indexOf, "0", 2),
                    new TextOptions(HorizontalAlign.CENTER), getController()
                    .getVBOM());

            _indexButton.attachChild(text);
        }

        _capture = new ScreenCapture();
        _scene.attachChild(_capture);

        resetTouch();
    }

    /**
     * Safe to change in place because getBlockCanvasSize returns a new Size each call. The height
     * is one eighth of the canvas height for big blocks and one quarter otherwise; the width stays
     * the canvas width.
     */
    private Size getSettingsMenuSize() {
        Size size = this.getBlockCanvasSize();
        if (this.getModel().isBigBlock()) {
            size.setHeight(size.getHeight() * 0.125f);
        } else {
            size.setHeight(size.getHeight() * 0.25f);
        }
        return size;
    }

    /**
     * Animated hide with the woosh sound; the capture path uses the instant version instead.
     */
    private void hideSettingsMenu() {
        trace("hideSettingsMenu()");
        hideSettingsMenu(false);

        if (CreateController.getSndManager() != null) {
            CreateController.getSndManager().playSound("woosh");
        }
    }

    /**
     * Re-enables the canvas and slides the panel from its shown y to its resting y outside the
     * view. The x used here, _bounds centre, equals the canvas centre plus padding that
     * showSettingsMenu uses, so the panel does not shift sideways. With instant set, the panel
     * jumps straight to its resting y.
     */
    private void hideSettingsMenu(boolean instant) {
        _menuShown = false;

        if (_blockCanvas != null) {
            _blockCanvas.enable();
        }

        float menuHeight = getSettingsMenuSize().getHeight();

        if (_menuHolder != null) {
            if (instant)	// instant if set
            {
                _menuHolder.setY(_bounds.getHeight() + (menuHeight * 0.5f));
            } else {
                float y0 = _bounds.getHeight() - (menuHeight * 0.5f) - Constants.TP_DRAW_CREATE_PADDING;
                float y1 = _bounds.getHeight() + (0.5f * menuHeight);
                MoveModifier modifier = new MoveModifier(
                        Constants.TP_DRAW_FAST_TRANSITION, _bounds.getCenterX(),
                        y0, _bounds.getCenterX(), y1,
                        EaseCubicInOut.getInstance());

                _menuHolder.registerEntityModifier(modifier);
            }
        }
    }

    /**
     * Opens the menu for a layout type, disables the canvas so its entities ignore touches, builds
     * the buttons on first use and slides the panel from its resting y into the view.
     */
    private void showSettingsMenu(int type) {
        trace("showSettingsMenu()");
        _menuShown = true;

        _blockCanvas.disable();

        Size size = getSettingsMenuSize();
        float tabHeight = size.getHeight();
        // Each tab is a quarter of the panel wide, so x values 0.5, 1.5, 2.5 and 3.5 tab widths
        // are the centres of four equal slots.
        float tabWidth = size.getWidth() * 0.25f;

        // Create Tab Buttons

        if (_menus == null) {
            _menus = new SmartList<>();

            tbMoveUp = createTabBtn(0.5f * tabWidth,
                    0.5f * tabHeight, tabWidth,
                    tabHeight, R.string.create_menu_forward, "menu-up");
            tbMoveDown = createTabBtn(1.5f * tabWidth,
                    0.5f * tabHeight, tabWidth,
                    tabHeight, R.string.create_menu_backward, "menu-down");
            tbCopy = createTabBtn(2.5f * tabWidth,
                    0.5f * tabHeight, tabWidth,
                    tabHeight, R.string.create_menu_clone, "menu-copy");
            tbSplit = createTabBtn(3.5f * tabWidth,
                    0.5f * tabHeight, tabWidth,
                    tabHeight, R.string.create_menu_split, "menu-split");

            tbGroup = createTabBtn(size.getCenterX(),
                    0.5f * tabHeight, tabWidth,
                    tabHeight, R.string.create_menu_group, "menu-group");
            tbGroup.setVisible(false);
        }

        // Set Menu Box mode

        switch (type) {
            // The group layout shows only the centred group button, which groups the rubber-band
            // selection.
            case SETTING_MENU_TYPE_GROUP:
                tbGroup.setVisible(true);
                tbMoveUp.setVisible(false);
                tbMoveDown.setVisible(false);
                tbCopy.setVisible(false);
                tbSplit.setVisible(false);
                break;
            case SETTING_MENU_TYPE_SPLIT:
                // The split layout puts the positions back to the four-slot layout, since the
                // normal layout moves three of these buttons.
                tbMoveUp.setX(0.5f * tabWidth);
                tbMoveDown.setX(1.5f * tabWidth);
                tbCopy.setX(2.5f * tabWidth);
                tbSplit.setX(3.5f * tabWidth);
                tbMoveUp.setVisible(true);
                tbMoveDown.setVisible(true);
                tbCopy.setVisible(true);
                tbSplit.setVisible(true);
                tbGroup.setVisible(false);
                break;
            case SETTING_MENU_TYPE_NORMAL:
            default:
                // The normal layout centres three buttons: backward in the middle, forward one tab
                // to its left and copy one tab to its right. For a 400-wide panel the x values are
                // 100, 200 and 300.
                tbMoveDown.setX(size.getCenterX());
                tbMoveUp.setX(size.getCenterX() - tabWidth);
                tbCopy.setX(size.getCenterX() + tabWidth);
                tbMoveDown.setVisible(true);
                tbMoveUp.setVisible(true);
                tbCopy.setVisible(true);
                tbSplit.setVisible(false);
                tbGroup.setVisible(false);
                break;
        }

        // y0 is the resting position outside the view and y1 is the panel's centre when it sits
        // inside the padded edge.
        float y0 = _bounds.getHeight()
                + (size.getCenterY());
        float y1 = _bounds.getHeight() - size.getCenterY() -
                Constants.TP_DRAW_CREATE_PADDING;

        MoveModifier modifier = new MoveModifier(
                Constants.TP_DRAW_FAST_TRANSITION, size.getCenterX() +
                Constants.TP_DRAW_CREATE_PADDING, y0, size.getCenterX() +
                Constants.TP_DRAW_CREATE_PADDING, y1,
                EaseCubicInOut.getInstance());

        _menuHolder.registerEntityModifier(modifier);

        if (CreateController.getSndManager() != null) {
            CreateController.getSndManager().playSound("woosh");
        }
    }

    /**
     * Needs _menus and _menuHolder to exist. The icon texture key is also stored as the button's
     * data, which onMenuTouch compares against. On any exception the error is logged and null
     * returned, with nothing attached or added to _menus.
     */
    private TabButton createTabBtn(float posX, float posY, float width,
                                   float height, int resID, String iconID) {
        TabButton button = null;
        try {
            ITextureRegion region = ResManager.getInstance().getTextureRegion(iconID);

            button = new TabButton(posX, posY, width, height, region, getController().getVBOM(), null);
            button.setData(iconID);
            button.setLabelString(ContextUtil.getApplication().getString(resID));

            _menuHolder.attachChild(button);

            _menus.add(button);
        } catch (Exception ex) {
            CreateUtils.traceError(this, "create setting btn fail", ex);
        }

        return button;
    }

    /**
     * Full view width, without padding; height uses the vertical ratio for big blocks and the
     * normal ratio otherwise.
     */
    public Size getCanvasRenderingSize() {
        float width = _bounds.getWidth();
        float height;
        if (getModel().isBigBlock()) {
            height = width / Constants.TP_DRAW_BLOCK_RATIO_VERTICAL;
        } else {
            height = width / Constants.TP_DRAW_BLOCK_RATIO;
        }
        return new Size(width, height);
    }

    /**
     * Returns a new Size on each call. Example: a 720-wide view with padding 20 gives width 680,
     * and the height is 680 divided by the block ratio that applies.
     */
    public Size getBlockCanvasSize() {
        float width = _bounds.getWidth() - 2 * Constants.TP_DRAW_CREATE_PADDING;
        float height;
        if (getModel().isBigBlock()) {
            height = width / Constants.TP_DRAW_BLOCK_RATIO_VERTICAL;
        } else {
            height = width / Constants.TP_DRAW_BLOCK_RATIO;
        }
        return new Size(width, height);
    }

    @Override
    public Rect getGameAreaRect() {
        Size size = getBlockCanvasSize();
        float top = _bounds.getHeight() - Constants.TP_DRAW_CREATE_PADDING - size.getHeight();
        return new Rect(Constants.TP_DRAW_CREATE_PADDING, top,
                size.getWidth(), size.getHeight());
    }

    // Capture Screen
    public void capturePreview(String fileName, ICapture cb) {
        CreateUtils.trace(this, "start capture preview and prepare...");
        getActivity().getEngine().getEngineLock().lock();
        this.prepareForCapture();
        CreateUtils.trace(this, "finish prepare capture.");
        Rect rect = this.getGameAreaRect();
        if ( _capture == null ) {
            _capture = new ScreenCapture();
            _scene.attachChild(_capture);
        }
        getActivity().getEngine().getEngineLock().unlock();

        _capture.capture(Math.round(rect.getX()), Math.round(rect.getY()),
                (int) rect.getWidth(), (int) rect.getHeight(), fileName,
                new ScreenCaptureCallback(cb));

    }

    /**
     * Both outcomes first undo the capture preparation and then forward the path; a failure is
     * also logged and reported to the crash-report service before cb receives the exception.
     */
    class ScreenCaptureCallback implements ScreenCapture.IScreenCaptureCallback {
        private ICapture callback;

        public ScreenCaptureCallback(ICapture cb) {
            callback = cb;
        }

        @Override
        public void onScreenCaptured(String pFilePath) {
            unprepareForCapture();
            callback.onCapture(pFilePath, null);
        }

        @Override
        public void onScreenCaptureFailed(String pFilePath, Exception e) {
            unprepareForCapture();
            CreateUtils.traceError(this, "onScreenCaptureFailed()：" + pFilePath, e);
            CrashReport.postCatchedException(e);
            callback.onCapture(pFilePath, e);
        }
    }

    /**
     * Clears the selection so the knobs vanish, lets the canvas hide its own capture-only content,
     * hides the menu without animation and hides the page badge.
     */
    private void prepareForCapture() {
        if (_selectedEntity != null) {
            clearSelection(true);
        } else
            clearSelections(true);

        if (_blockCanvas != null) {
            _blockCanvas.prepareForCapture();
        }

        hideSettingsMenu(true);

        if (_indexButton != null)
            _indexButton.setVisible(false);
    }

    /**
     * Restores only the canvas and the badge; the selection cleared for the capture is not
     * restored and the menu stays hidden.
     */
    private void unprepareForCapture() {
        if (_blockCanvas != null) {
            _blockCanvas.unprepareForCapture();
        }

        if (_indexButton != null)
            _indexButton.setVisible(true);
    }

    /**
     * Both hide and show only close the presenter's child menus.
     */
    public void hide() {
        if (createMenuPresenter != null) {
            createMenuPresenter.closeChildrenMenu();
        }
    }

    public void show() {
        if (createMenuPresenter != null) {
            createMenuPresenter.closeChildrenMenu();
        }
    }

    /**
     * Writes the canvas state into the block model: the background only when one exists, scaled to
     * the canvas bounds, while the foreground is always set to null and the entities are replaced
     * by the canvas list. Nothing is written once the canvas is gone.
     */
    public void updateModel() {
        BlockJson block = getModel().getBlockData();
        if ( _blockCanvas != null ) {
            BgData bgData = _blockCanvas.getBGData();
            if (null != bgData) {
                block.setBg(bgData.toJSON(_blockCanvas.getScaledBounds()));
            }
            block.setFg(null);
            block.setEntities(_blockCanvas.getEntitiesJSON());
        }
    }

    public void fromBGData(JsonElement data) {
        BgData resData = BgData.fromJSON(data);
        // A background with a texture key, or marked as camera or cloud, is offset back to canvas
        // bounds and applied as an image. Anything else is treated as a plain colour and applied
        // without offsetting.
        if(resData.getTextureKey()!=null||resData.getIsCamera()||resData.getIsCloud()){
            resData.offsetBack(_blockCanvas.getScaledBounds());
            _blockCanvas.updateBG(resData);
        } else {
            float r = resData.getColormatrixR();
            float g = resData.getColormatrixG();
            float b = resData.getColormatrixB();
            trace("fromBGData() r "+r+", g "+g+", b "+b);
            _blockCanvas.updateBGColor(resData);
        }
    }

    /**
     * Rebuilds the canvas from saved entities. Each element must be a JSON object, since Gson's
     * getAsJsonObject throws otherwise, and elements without a type are skipped. Each kind is
     * offset back into canvas bounds before it is added; foreground, filter and mask types replace
     * the canvas layer, and unknown types become content entities.
     */
    public void fromEntitiesArray(JsonArray array) {
        for (int i = 0; i < array.size(); i++) {
            JsonElement element = array.get(i);
            JsonObject object = element.getAsJsonObject();
            if (object.get("type") != null) {
                String type = object.get("type").getAsString();
                if ("character".equals(type)) {
                    CharacterData data = CharacterData.fromJSON(element);
                    CreateUtils.trace(this, "getView().getBlockCanvas().getScaledBounds()==" + _blockCanvas.getScaledBounds());
                    data.offsetBack(_blockCanvas.getScaledBounds());
                    _blockCanvas.addDrawCharacter(data);
                } else if ("dialog".equals(type)) {

                    DialogData data = DialogData.fromJSON(element);
                    // The dialog's fonts are loaded before the dialog is added; for a font that
                    // still has to be downloaded, loading finishes only later in the download
                    // callback.
                    updateFont(data);
                    data.offsetBack(_blockCanvas.getScaledBounds());
                    _blockCanvas.addDrawDialog(data);
                } else if ("group".equals(type)) {
                    GroupData data = GroupData.fromJSON(element);
                    data.offsetBack(_blockCanvas.getScaledBounds());
                    _blockCanvas.addDrawGroup(data);
                } else if ("storyboard".equals(type)){
                    StoryBoardData data = StoryBoardData.fromJSON(element);
                    data.offsetBack(_blockCanvas.getScaledBounds());
                    _blockCanvas.addStoryBoardEntity(data);
                } else if ("fg_filter".equals(type)){
                    ResData data = ResData.fromJSON(element);
                    data.offsetBack(_blockCanvas.getScaledBounds());
                    _blockCanvas.updateFilter(data);
                } else if ("fg_storyboard_mask".equals(type)){
                    ResData data = ResData.fromJSON(element);
                    data.offsetBack(_blockCanvas.getScaledBounds());
                    _blockCanvas.updateStoryboardMask(data);
                } else if ("fg_item".equals(type)) {
                    ResData data = ResData.fromJSON(element);
                    data.offsetBack(_blockCanvas.getScaledBounds());
                    _blockCanvas.updateFG(data);
                } else {
                    ResData data = ResData.fromJSON(element);
                    data.offsetBack(_blockCanvas.getScaledBounds());
                    _blockCanvas.addContentEntity(data);
                }
            }
        }
        //作品读取完毕
        isClickStoryboard = false;
    }

    /**
     * Loads the dialog font under three face names, small, medium and large, each sized by its
     * constant times the screen's scaledDensity. The large one gets a 768 texture and the others
     * 512. A font with a URL is loaded from its cached file, or downloaded first and loaded on
     * success, while a failed download is ignored. Without a URL the bundled asset font is used.
     */
    private void updateFont(final DialogData data) {
        Resources r = getActivity().getWindow().getContext().getResources();
        DisplayMetrics mDisplayMetrics = r.getDisplayMetrics();
        if (!TPUtil.isStrEmpty(data.getFontUrl())){
            //更新线上字体
            String url = TPUtil.cloudSpliceUrl(data.getFontUrl());
            String path = getController().getFontListDownLoadManager().getPath(data.getFontUrl(),data.getFontName());
            File file = new File(path);
            if (file.exists()) {
                CreateController.getTypeManager().loadFontFromFilePath(Constants.TP_DRAW_DEFAULT_FONT_FACE+"small",path,512,512, mDisplayMetrics.scaledDensity * Constants.TP_DRAW_DIALOG_FONT_SMALL_SIZE);
                CreateController.getTypeManager().loadFontFromFilePath(Constants.TP_DRAW_DEFAULT_FONT_FACE+"medium",path,512,512, mDisplayMetrics.scaledDensity * Constants.TP_DRAW_DIALOG_FONT_MEDIUM_SIZE);
                CreateController.getTypeManager().loadFontFromFilePath(Constants.TP_DRAW_DEFAULT_FONT_FACE+"large",path,768,768, mDisplayMetrics.scaledDensity * Constants.TP_DRAW_DIALOG_FONT_LARGE_SIZE);
            } else {
                FileUtil.downloadFile(url, path, new Callback() {
                    @Override
                    public void onSuccess(Result result) {
                        // The type manager is static and may be gone by the time the download
                        // finishes, so loading is skipped in that case.
                        if (CreateController.getTypeManager()!=null){
                            CreateController.getTypeManager().loadFontFromFilePath(Constants.TP_DRAW_DEFAULT_FONT_FACE+"small",result.target.getAbsolutePath(),512,512, mDisplayMetrics.scaledDensity * Constants.TP_DRAW_DIALOG_FONT_SMALL_SIZE);
                            CreateController.getTypeManager().loadFontFromFilePath(Constants.TP_DRAW_DEFAULT_FONT_FACE+"medium",result.target.getAbsolutePath(),512,512, mDisplayMetrics.scaledDensity * Constants.TP_DRAW_DIALOG_FONT_MEDIUM_SIZE);
                            CreateController.getTypeManager().loadFontFromFilePath(Constants.TP_DRAW_DEFAULT_FONT_FACE+"large",result.target.getAbsolutePath(),768,768, mDisplayMetrics.scaledDensity * Constants.TP_DRAW_DIALOG_FONT_LARGE_SIZE);
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {

                    }
                });
            }

        } else {
            //更新默认字体
            CreateController.getTypeManager().loadFontFromAsset(Constants.TP_DRAW_DEFAULT_FONT_FACE+"small","Fonts/fixed.ttf", 512,512, mDisplayMetrics.scaledDensity * Constants.TP_DRAW_DIALOG_FONT_SMALL_SIZE);
            CreateController.getTypeManager().loadFontFromAsset(Constants.TP_DRAW_DEFAULT_FONT_FACE+"medium","Fonts/fixed.ttf", 512,512, mDisplayMetrics.scaledDensity * Constants.TP_DRAW_DIALOG_FONT_MEDIUM_SIZE);
            CreateController.getTypeManager().loadFontFromAsset(Constants.TP_DRAW_DEFAULT_FONT_FACE+"large","Fonts/fixed.ttf", 768,768, mDisplayMetrics.scaledDensity * Constants.TP_DRAW_DIALOG_FONT_LARGE_SIZE);
        }

    }

    @Override
    public void onGetPartDataListSuccess(int type, final List<PartData> list,List<PartData> resultOriginal) {
        CreateUtils.trace(this, "onGetPartDataListSuccess() ");
        if (mDirection != -1) {
            if (_selectedEntity == null) {
                dismissLoadingDialog();
                return;
            }
            // The list is cast to ArrayList for checkSteering and updateAllParts, so the manager
            // must deliver an ArrayList.
            if (!ConversionModelManager.checkSteering((ArrayList<PartData>) list)) {
                CreateUtils.trace(this, "onGetPartDataListSuccess() new facing not all parts found. ", getActivity(), R.string.create_diy_missing);
                dismissLoadingDialog();
                return;
            } else {
                for (PartData partData : list) {
                    partData.setCode(mDirection + "");
                }
            }

            _selectedEntity.getEntityData().setFlip(ConversionModelManager.getNewFlip(mDirection));
            CreateUtils.trace(this, "onCharacterAllSteeringSuccess() after Flip = " + ConversionModelManager.getNewFlip(mDirection));

            _selectedEntity.getEntityData().setCode(mDirection + "");
            _selectedEntity.getEntityData().setDirection(mDirection);
            CreateUtils.trace(this, "onCharacterAllSteeringSuccess() after direction = " + mDirection);
            _selectedEntity.setEntityData(_selectedEntity.getEntityData());
        }
        if (_selectedEntity != null
                && CharacterEntity.class.isInstance(_selectedEntity)) {
            // The parts are applied on the update thread, and the selection and list are checked
            // again there. changed() and the sound run right away, even if the runnable later
            // finds nothing to apply.
            getActivity().runOnUpdateThread(new Runnable() {

                @Override
                public void run() {
                    if(_selectedEntity == null){
                        CreateUtils.trace(EditorView.this,"_selectedEntity = null");
                        dismissLoadingDialog();
                    }else {
                        CharacterEntity charEntity = (CharacterEntity) _selectedEntity;
                        if (list == null || list.size() == 0) {//异常数据
                            CreateUtils.trace(this, "onDIYSetFacing() new facing not all parts found. ", getActivity(), R.string.create_diy_missing2);
                            dismissLoadingDialog();
                        }else {

                            charEntity.updateFlip();
                            charEntity.updateAllParts((ArrayList<PartData>) list,null,false);
                            _blockCanvas.explodeEmitter(charEntity.getX(), charEntity.getY());
                            notifyCharacterUpdate();
                        }
                    }
                }
            });
            getController().changed();
            playChangeEffectSound();
        }
    }

    @Override
    public void onGetPartDataListFail(String err) {
        dismissLoadingDialog();
    }

}
