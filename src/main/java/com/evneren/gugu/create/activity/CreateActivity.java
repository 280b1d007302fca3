/*
 * Hosts the comic editor as an AndEngine layout game activity whose engine options, resources and
 * scene all come from a CreateController that onCreate builds together with its CreateView and
 * CreateModel. The static open methods choose an edit mode (recover, load or new) from their
 * arguments and launch the activity with those values as extras. Lifecycle callbacks go to the
 * controller and the shared TaskQueue, and key, touch, menu and click events go to the cloud shop
 * view, the editor operation view or the controller. The controller must exist before
 * super.onCreate, because the base class asks for engine options and inflates the layout there,
 * and initView reads the model's title.
 */
package com.evneren.gugu.create.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.cloud.CloudShopView;
import com.evneren.gugu.create.Enforcer;
import com.evneren.gugu.create.controllers.CreateController;
import com.evneren.gugu.create.events.EditorEvent;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.models.CreateModel;
import com.evneren.gugu.create.views.CreateView;
import com.evneren.gugu.create.views.android.EditorOperationView;
import com.evneren.gugu.create.views.android.view.edit.BlockEditView;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.image.TaskQueue;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.ReceiverUtils;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;
import com.evneren.gugu.widget.raymenu.RayMenu;

import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.SimpleLayoutGameActivity;

/**
 * Serves as its own touch listener for the back button and preview image, its own click listener
 * for the overview text, and its own item listener for the three-entry clear menu.
 */
public class CreateActivity extends SimpleLayoutGameActivity implements View.OnTouchListener ,RayMenu.OnItemClickListener,View.OnClickListener{
    public  static final String CLOUD_DATA ="cloud_data";
    public static final String CLOUD_RESLIST="cloud_reslist";
    /**
     * Posts work to the main looper, and onGameCreated uses it to run controller initialization on
     * the UI thread rather than on the thread that reports game creation.
     */
    private Handler _mainHandler = new Handler(Looper.getMainLooper());
    private CreateController _controller;
    /**
     * Holds the result of CreateModel.validate from onCreate, and onGameCreated uses it to choose
     * between initializing the controller and reporting failure.
     */
    private Boolean _validated = false;
    private FrameLayout _frameContainer;
    private RelativeLayout _topbarContainer;
    private ImageView _backButton;
    private TextView _titleText;
    private EditorOperationView mEditorOperationView;
    /**
     * Starts true and is cleared by onTouch for any view except the back button, so touches on the
     * back button alone never clear it.
     */
    private boolean isFirstTouch = true;
    private RayMenu create_raymenu;
    private  BlockEditView   _pageEditView;
    private   TextView tv_zonglan;
    private int comicId;
    private CloudShopView cluodshopView;
    /**
     * Static, so the bundle passed to the six-argument open outlives the launching call and is
     * picked up by the next instance that runs initView, which sends it and then clears it.
     */
    private  static  Bundle cloudBundles;
    private  ImageView _createPreview;
    /**
     * Stores the bundle first and then delegates, so the bundle is pending before the activity is
     * started.
     */
    public static void open(Context pCtx, int pComicId, String title, String pJsonPath, Boolean recover,Bundle cloudBundle){

       cloudBundles=cloudBundle;
        open(pCtx,pComicId,title,pJsonPath,recover);
    }
    /**
     * A zero id is only traced and nothing opens. Otherwise recover mode wins when requested, load
     * mode needs a non-empty json path and new mode is used when the path is empty. For example,
     * id 5 with path "tmp" opens in new mode.
     */
    public static void open(Context pCtx, int pComicId, String title, String pJsonPath, Boolean recover) {
        if (pComicId == 0) {
            CreateUtils.trace(pCtx, "open() comic id is invalid.");
        } else {
            // Setting up extra params
            final Bundle bundle = new Bundle();
            bundle.putInt(Constants.KEY_H5_COMIC_ID, pComicId);
            bundle.putString(Constants.KEY_H5_JSON_PATH, pJsonPath);
            bundle.putString(Constants.KEY_H5_TITLE, title);
            // This runs after the path was put into the bundle, so the extra still holds "tmp" and
            // only the mode choice below treats it as empty.
            if(pJsonPath.equals("tmp")){
                pJsonPath = "";
            }
            if(recover) {
                bundle.putString(Constants.KEY_H5_EDIT_MODE, Constants.EDIT_MODE_RECOVER);
                TPUtil.startActivity(pCtx, CreateActivity.class, bundle);
            } else {
                // Both branches need a positive id, so a negative id without recover reaches the
                // final branch and is only traced.
                if(pComicId > 0 && !TPUtil.isStrEmpty(pJsonPath)) {
                    bundle.putString(Constants.KEY_H5_EDIT_MODE, Constants.EDIT_MODE_LOAD);
                    TPUtil.startActivity(pCtx, CreateActivity.class, bundle);
                } else if(pComicId > 0 && TPUtil.isStrEmpty(pJsonPath)) {
                    bundle.putString(Constants.KEY_H5_EDIT_MODE, Constants.EDIT_MODE_NEW);
                    TPUtil.startActivity(pCtx, CreateActivity.class, bundle);
                } else {
                    CreateUtils.trace(pCtx, "open() strange situation.");
                }
            }
        }
    }

    public TextView getTitleText(){
        return  _titleText;
    }

    public BlockEditView getPageEditView(){
        return _pageEditView;
    }

    public ImageView getRightText(){
        return _createPreview;
    }

    public CloudShopView getCluodshopView(){
       return cluodshopView;
    }

    public boolean isFirstTouch(){
        return isFirstTouch;
    }

    public void setIsFirstTouch(boolean isFirstTouch){
        this.isFirstTouch = isFirstTouch;
    }

    public FrameLayout getFrameContainer(){
        return  _frameContainer;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Creates the Enforcer singleton later on the main looper, after the current message
        // finishes, instead of inside onCreate itself.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Enforcer.getInstance();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // Saved state replaces the intent extras, which onSaveInstanceState copies into it.
        if(savedInstanceState != null) {
            bundle = savedInstanceState;
        }

        // Builds the controller, view and model before super.onCreate, because the base onCreate
        // requests engine options from the controller and inflates the layout, whose setup reads
        // the model.
        if(_controller == null) {
            // extra params
            String title = bundle.getString(Constants.KEY_H5_TITLE, getString(R.string.create_default_title));
            // Defaults to 0 when the key is absent, and getComicId later returns this value.
            comicId = bundle.getInt(Constants.KEY_H5_COMIC_ID, 0);
            String jsonPath = bundle.getString(Constants.KEY_H5_JSON_PATH);
            // Falls back to new mode when no mode was stored, for example when the activity was
            // started without going through open.
            String mode = bundle.getString(Constants.KEY_H5_EDIT_MODE, Constants.EDIT_MODE_NEW);

            _controller = new CreateController(this);

            CreateView view = new CreateView(_controller);
            _controller.setView(view);

            CreateModel model = new CreateModel(title, jsonPath, mode, comicId, _controller);
            _controller.setModel(model);

            // Validation happens here, but its result is acted on only once the game has been
            // created.
            _validated = model.validate();
        }

        super.onCreate(savedInstanceState);

        // Registers this activity with the shared task queue, and onResume, onPause and onDestroy
        // then resume, pause and destroy its tasks.
        TaskQueue.TASK_QUEUE.onCreate(this);
    }

    @Override
    protected void onCreateResources() {
        CreateUtils.trace(this, "onCreateResources()");
        _controller.createResources();
    }

    @Override
    protected Scene onCreateScene() {
        CreateUtils.trace(this, "onCreateScene()");

        Scene mainScene = _controller.createScene();
        return mainScene;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_create_legacy;
    }

    @Override
    protected int getRenderSurfaceViewID() {
        return R.id.ad_render_view;
    }

    @Override
    public EngineOptions onCreateEngineOptions() {
        return _controller.getEngineOptions();
    }

    @Override
    public Engine onCreateEngine(final EngineOptions pEngineOptions) {
        // Caps the engine's update rate at Constants.TP_LIMITED_FPS frames per second instead of
        // running unlimited.
        return new LimitedFPSEngine(pEngineOptions, Constants.TP_LIMITED_FPS);
    }

    @Override
    public void onConfigurationChanged(final Configuration pNewConfig) {
        CreateUtils.trace(this, "onConfigurationChanged() called");
        super.onConfigurationChanged(pNewConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            outState.putAll(extras);
        }
    }

    //---------------------------------------------
    // reload resources if surface has destroyed.
    //---------------------------------------------
    @Override
    public void onReloadResources() {
        super.onReloadResources();
        CreateUtils.trace(this, "onReloadResources()");
        _controller.reloadResources();
    }

    //---------------------------------------------
    // release all resources after activity destroyed
    //---------------------------------------------
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Records in settings that the editor is no longer running before the controller is torn
        // down.
        Settings.setVal(Constants.KEY_CREATACTIVITY_IS_RUNNING, Constants.FALSE);
        CreateUtils.trace(this, "onDestroy()");
        _controller.destroy();
        // Cleared after destroy, and the later key handlers check for null before they use it.
        _controller = null;
        mEditorOperationView = null;
        TaskQueue.TASK_QUEUE.destroyAllTask(this);
    }

    //---------------------------------------------
    // Activity will resume
    //---------------------------------------------
    @Override
    protected synchronized void onResume() {
        super.onResume();
        CreateUtils.trace(this, "onResume()");
        TaskQueue.TASK_QUEUE.resumeAllTask(this);
    }

    //---------------------------------------------
    // Activity will pause
    //---------------------------------------------
    @Override
    protected synchronized void onPause() {
        super.onPause();
        CreateUtils.trace(this, "onPause()");
        TaskQueue.TASK_QUEUE.pauseAllTask(this);
    }

    //---------------------------------------------
    // Game will pause
    //---------------------------------------------
    @Override
    public void onPauseGame() {
        // Before the controller reports the engine ready, the base pause is skipped as well, so no
        // pause reaches the engine early.
        if(_controller.isEngineReady()) {
            super.onPauseGame();
            CreateUtils.trace(this, "onPauseGame()");
            _controller.pause();
        }
    }

    //---------------------------------------------
    // Game will resume
    //---------------------------------------------
    @Override
    public void onResumeGame() {
        // Uses the same readiness check as onPauseGame, so resume and pause stay paired.
        if(_controller.isEngineReady()) {
            super.onResumeGame();
            CreateUtils.trace(this, "onResumeGame()");
            _controller.resume(this);
        }
    }

    //---------------------------------------------
    // Game created.
    //---------------------------------------------
    @Override
    public void onGameCreated() {
        super.onGameCreated();
        CreateUtils.trace(this, "onGameCreated() ");
        // A failed validation never calls initialize, and the controller is told to fail with the
        // localized create_failed message.
        if(_validated) {
            _mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    _controller.initialize();
                }
            });
        }
        else {
            _controller.failed(getString(R.string.create_failed));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreateUtils.trace(this, "onActivityResult() " + requestCode + ", " + resultCode);
        // A successful photo capture reaches the editor operation view as an intent whose request
        // extra is 2, the same path that onNewIntent uses.
        if(requestCode ==Constants.MYINFOACTIVITY_PHOTOHRAPH &&resultCode ==RESULT_OK){
            Intent intent = new Intent();
            intent.putExtra("request",2);

            mEditorOperationView.onNewIntent(intent);

        }else

        if (requestCode == 128 && resultCode == 1) {
            String result = data.getStringExtra("RequestResult");
            if(_controller != null && result != null && result.equals("KeyResultPublish")) {
                _controller.startPublish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller gets the key first, and the base activity handles it only when the
        // controller is gone or returns false.
        if(_controller != null && _controller.onKeyDown(keyCode, event)) {
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        CreateUtils.trace(this, "onKeyUp() " + keyCode);

        // Priority runs from the cloud shop (only while shown) to the editor operation view to the
        // controller, and the first handler to return true stops the chain.
        if(cluodshopView.isShow()){
            if(cluodshopView.onKeyUp(keyCode,event)){
                return  true;
            }

        }


        if(mEditorOperationView != null) {
            if(mEditorOperationView.onKeyUp(keyCode, event)) {
                return true;
            }
        }

        if(_controller != null) {
            if(_controller.onKeyUp(keyCode, event)) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    //---------------------------------------------
    // Touch events
    //---------------------------------------------
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // Only the back button's touches are consumed. Returning true from its ACTION_DOWN keeps
        // the rest of the gesture coming, so ACTION_UP can trigger onBack, while the preview
        // image's touches return false.
        boolean result = false;

        if( v != _backButton ){
            isFirstTouch = false;
        }

        CreateUtils.trace(this, "onTouch() isFirstTouch = " + isFirstTouch);

        if(v == _backButton) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_UP:
                    _controller.onBack();
                    break;
            }
            result = true;
        }

        return result;
    }

    @Override
    protected void onSetContentView() {
        super.onSetContentView();

        // Runs after the base class has set the content view, so findViewById can resolve the
        // layout's views.
        initView();
    }

    private void initView() {
        CreateUtils.trace(this, "initView() layout ");
        _frameContainer = (FrameLayout)findViewById(R.id.ad_flz_container);
        _topbarContainer = (RelativeLayout)findViewById(R.id.ad_topbar_container);
        _backButton = (ImageView)findViewById(R.id.ad_topbar_back_button);
        _titleText = (TextView)findViewById(R.id.ad_topbar_title);
        mEditorOperationView = (EditorOperationView)findViewById(R.id.ad_operation_view);
        create_raymenu=(RayMenu) findViewById(R.id.create_raymenu);
        _pageEditView=(BlockEditView)findViewById(R.id.page_edit_view);
        tv_zonglan=(TextView) findViewById(R.id.tv_zonglan);
        cluodshopView=(CloudShopView)findViewById(R.id.cloud_shop);
        _createPreview=(ImageView)findViewById(R.id.create_preview);
        // Reads the controller's model, which onCreate set before this point.
        _titleText.setText(_controller.getModel().getTitle());

        _backButton.setOnTouchListener(this);
        tv_zonglan.setOnClickListener(this);
        _createPreview.setOnTouchListener(this);
        // The three drawables map in order to positions 0, 1 and 2 in onItem, which clear the
        // background, the foreground and the effects.
        create_raymenu.setOnItemListener(new int[]{R.drawable.btn_create_bj, R.drawable.btn_create_qj, R.drawable.btn_create_qjy}, this);
        if(cloudBundles!=null){
            // Waits two seconds, then sends the pending bundle under code 11 and clears the static
            // field so the same bundle is not sent a second time.
            cluodshopView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReceiverUtils.sendReceiver(11, cloudBundles);
                    cloudBundles = null;
                }
            },2000);
        }
    }


    /**
     * Goes through runOnUiThread so callers off the UI thread, such as engine callbacks, can hide
     * the button.
     */
    public void hideBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _backButton.setVisibility(View.GONE);
            }
        });
    }

    public void showBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _backButton.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the visibility directly without switching threads, so a hideBack or showBack call that
     * is still queued is not yet reflected.
     */
    public boolean isBackButtonGone() {
        return _backButton.getVisibility() == View.GONE;
    }

    /**
     * 得到状态栏、UI行高与留白区域的总高度
     */
    public float getTopPixelHeights() {
        // Adds the status bar height, the ui_row_height dimension and the dp_75 dimension, all in
        // pixels. For example, 72 + 144 + 225 gives 441.
        Resources r = this.getWindow().getContext().getResources();
        float statusBarHeight = CreateUtils.getStatusHeight(this);
        CreateUtils.trace(this, "getTopPixelHeights() status bar " + statusBarHeight);

        float uiHeight = r.getDimensionPixelSize(R.dimen.ui_row_height);
        CreateUtils.trace(this, "getTopPixelHeights() ui row height " + uiHeight);

        float uiClearHeight=r.getDimensionPixelSize(R.dimen.dp_75);
        CreateUtils.trace(this, "getTopPixelHeights() ui uiClearHeight"+uiClearHeight);

        float height = statusBarHeight + uiHeight + uiClearHeight;
        return height;
    }

    public int getComicId() {
        return comicId;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Forwards every intent except one whose request extra is 4, and a missing extra reads as
        // -1 and is forwarded. CutImageActivity's request 1 result reaches the editor this way.
        if (intent.getIntExtra("request", -1) != 4 ) {
            mEditorOperationView.onNewIntent(intent);
        }
    }

    @Override
    public void onItem(View view, int position) {
        CreateUmengUtil.clickClear(position);
        EditorEvent command;
        // Positions follow the drawable order given to the menu in initView, and any other
        // position sends nothing.
        switch (position){
            case 0:
                command=new EditorEvent("clearBG",null,this);
                mEditorOperationView.get_editorView().dispatchEvent(command);
                break;
            case 1:
                command=new EditorEvent("clearFG",null,this);
                mEditorOperationView.get_editorView().dispatchEvent(command);
                break;
            case 2:
                command=new EditorEvent("clearEffect",null,this);
                mEditorOperationView.get_editorView().dispatchEvent(command);
                break;

        }

    }

    @Override
    public void onClick(View v) {
        // Only the overview text is handled, and it sends an "overview" event to the editor view.
        switch (v.getId()){
            case R.id.tv_zonglan:
                CreateUmengUtil.clickOverview();
                EditorEvent command =new EditorEvent("overview");
                mEditorOperationView.get_editorView().dispatchEvent(command);
                break;
        }
    }
}
