/*
 * Hosts the comic editor: an AndEngine scene drawn into a layout with a top bar, a block counter
 * and an operation menu. The static open() methods pack the comic id, title, json path and an edit
 * mode into extras. onCreate turns those extras, or the saved state, into a CreateController with
 * its CreateView and CreateModel before the engine base class starts, and the engine callbacks
 * then hand resource loading, scene creation, pause, resume and teardown to that controller.
 * onActivityResult routes serial selection, publishing, image picking and cropping back into the
 * controller or the menu presenter. The remaining methods show at most one beginner Guide overlay
 * at a time, and EventBus delivers menu tip events only between onStart and onStop.
 */
package com.evneren.gugu.modules.create.activity;

import com.evneren.lib.app.ContextProxy;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.cloud.ResList;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.LogUtils;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.beginner.CreateAddCellGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateAddCharacterGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateCharacterAddtoCanvasGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateCharacterCreationGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateMaterialGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateMaterialWrapGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateOpenCharacterListGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateOperationGestureGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateSelectActionGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateSelectedCharacterGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateTalkBoxEditGuidePage;
import com.evneren.gugu.common.widget.beginner.CreateTalkBoxGuidePage;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.conference.model.AddBlogProduction;
import com.evneren.gugu.modules.create.Enforcer;
import com.evneren.gugu.modules.create.controllers.CreateController;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.manager.CacheManager;
import com.evneren.gugu.modules.create.models.CreateModel;
import com.evneren.gugu.modules.create.utils.CreateUmengUtil;
import com.evneren.gugu.modules.create.views.CreateView;
import com.evneren.gugu.modules.create.views.android.dialog.publish.SelectSerialsActivity;
import com.evneren.gugu.modules.create.views.android.presenter.CreateMenuPresenter;
import com.evneren.gugu.modules.create.views.android.view.BlockEditView;
import com.evneren.gugu.modules.create.views.android.view.menu.CreateMenuView;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.gugu.modules.highlight.event.CreateMenuTipEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.andengine.engine.Engine;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.ui.activity.SimpleLayoutGameActivity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateActivity extends SimpleLayoutGameActivity implements
        View.OnClickListener {

    /**
     * Convenience overload that starts the editor with no cloud bundle.
     */
    public static void open( Context pCtx, int pComicId, String title,
            String pJsonPath, boolean recover ) {
        open(pCtx, pComicId, title, pJsonPath, recover, null);
    }

    /**
     * Picks the edit mode and starts the activity. An id of 0 is traced and nothing starts. With
     * recover set, the mode is always RECOVER. Otherwise a positive id with a non-empty path gives
     * LOAD, and a positive id with an empty path gives NEW. A negative id without recover is
     * traced and nothing starts. Example: id 5, path "tmp", recover false puts "tmp" in the
     * extras, but the path counts as empty, so the mode is NEW.
     */
    public static void open( Context pCtx, int pComicId, String title,
            String pJsonPath, boolean recover, Bundle cloudBundle ) {
        if ( pComicId == 0 ) {
            CreateUtils.trace(pCtx, "open() comic id is invalid.");
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt(Constants.KEY_H5_COMIC_ID, pComicId); // 作品id
        bundle.putString(Constants.KEY_H5_JSON_PATH, pJsonPath); // 作品path
        bundle.putString(Constants.KEY_H5_TITLE, title); // 作品标题
        // Stores the caller's class name, not the context itself, so the bundle holds only a
        // string.
        bundle.putString(Constants.KEY_CONTEXT, pCtx.getClass().getName()); // context

        if ( cloudBundle != null ) {
            bundle.putBundle("extra_cloud_bundle", cloudBundle);
        }

        // Saved before the "tmp" check below, so the setting keeps the raw path, including "tmp".
        SettingsManagement.user().put("key_comic_json_path", pJsonPath);

        // "tmp" is treated as no path, so a temporary work goes down the NEW branch. The extras
        // already hold the unchanged value.
        if ( pJsonPath.equals("tmp") ) {
            pJsonPath = "";
        }

        if ( recover ) {// 恢复
            bundle.putString(Constants.KEY_H5_EDIT_MODE, Constants.EDIT_MODE_RECOVER);
            IntentUtil.startActivity(pCtx, CreateActivity.class, bundle,
                    Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if ( pComicId > 0 && !TPUtil.isStrEmpty(pJsonPath) ) { // 加载已有作品
            bundle.putString(Constants.KEY_H5_EDIT_MODE, Constants.EDIT_MODE_LOAD);
            IntentUtil.startActivity(pCtx, CreateActivity.class, bundle,
                    Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if ( pComicId > 0 && TPUtil.isStrEmpty(pJsonPath) ) { // 新建作品
            bundle.putString(Constants.KEY_H5_EDIT_MODE, Constants.EDIT_MODE_NEW);
            IntentUtil.startActivity(pCtx, CreateActivity.class, bundle,
                    Intent.FLAG_ACTIVITY_NEW_TASK, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // Reached for a negative id with recover false; no activity is started.
            CreateUtils.trace(pCtx, "open() strange situation.");
        }
    }

    /** private members for get */
    private BlockEditView  _blockEditView;
    private CreateMenuView mCreateMenuView;
    private TextView       _createFinish;
    private TextView _titleText;
    /**
     * Created in onCreate and set to null in onDestroy; almost every callback below dereferences
     * it.
     */
    private CreateController _controller;

    public TextView getTitleText() {
        return _titleText;
    }

    public BlockEditView getPageEditView() {
        return _blockEditView;
    }

    public TextView getRightText() {
        return _createFinish;
    }

    /**
     * The order matters here. AndEngine's base onCreate calls onCreateEngineOptions and then
     * onSetContentView (initView), and both read _controller. The controller and model must
     * therefore exist before super.onCreate runs.
     */
    @Override protected void onCreate( Bundle savedInstanceState ) {
        // onCreate runs on the main thread, so runOnUiThread executes this immediately rather than
        // queuing it.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                Enforcer.getInstance();
            }
        });

        // 恢复Activity
        Bundle bundle = getIntent().getExtras();
        // On re-creation the saved state replaces the intent extras. onSaveInstanceState always
        // writes RECOVER, so a recreated editor recovers instead of loading or starting anew.
        if ( savedInstanceState != null ) {
            bundle = savedInstanceState;
        }

        // On a fresh activity instance this is always null, so the controller is built exactly
        // once per instance.
        if ( _controller == null ) {
            String title = bundle.getString(Constants.KEY_H5_TITLE,
                    getString(R.string.create_default_title)); // 作品标题
            // Kept in a field as well as in the model; getComicId returns this copy.
            comicId = bundle.getInt(Constants.KEY_H5_COMIC_ID, 0); // 作品id
            String jsonPath = bundle.getString(Constants.KEY_H5_JSON_PATH); // 作品path
            // Missing mode falls back to NEW here, while onRestoreInstanceState falls back to
            // RECOVER.
            String mode = bundle.getString(Constants.KEY_H5_EDIT_MODE,
                    Constants.EDIT_MODE_NEW); // 编辑模式

            _controller = new CreateController(this);
            CreateView view = new CreateView(_controller);
            // The view and the model are both given the controller. The view is attached before
            // the model is constructed.
            _controller.setView(view);

            CreateModel model = new CreateModel(title, jsonPath, mode, comicId, _controller);
            _controller.setModel(model);
        }

        super.onCreate(savedInstanceState);

        /* 沉浸式状态栏 */
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23. There the bar is white with
            // dark icons. On API 21 and 22 the icons cannot be darkened, so the bar is black
            // instead.
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                //需要设置这个才能修改为黑色字体
                View decor = getWindow().getDecorView();
                int opt = decor.getSystemUiVisibility();
                opt |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decor.setSystemUiVisibility(opt);
                getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.white));
            } else {
                getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.black));
            }
        }
    }

    @Override protected void onStart() {
        super.onStart();

        // Paired with the unregister in onStop. EventBus rejects a second register of the same
        // subscriber, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override protected void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override protected void onCreateResources() {
        CreateUtils.trace(this, "onCreateResources()");

        // AndEngine callback; texture and font loading is done entirely by the controller.
        _controller.createResources();
    }

    @Override protected Scene onCreateScene() {
        CreateUtils.trace(this, "onCreateScene()");
        // The scene the engine renders is built by the controller; the activity only returns it.
        return _controller.createScene();
    }

    @Override protected int getLayoutID() {
        return R.layout.activity_create;
    }

    @Override protected int getRenderSurfaceViewID() {
        return R.id.ad_render_view;
    }

    @Override
    public EngineOptions onCreateEngineOptions() {
        // Called from super.onCreate, which is why the controller is created before that call.
        return _controller.getEngineOptions();
    }

    @Override
    public Engine onCreateEngine( final EngineOptions pEngineOptions ) {
        // AndEngine 传入引擎选项 返回一个新的Engine实例
        return new LimitedFPSEngine(
                pEngineOptions, Constants.TP_LIMITED_FPS);
    }

    @Override
    public void onConfigurationChanged( final Configuration pNewConfig ) {
        CreateUtils.trace(this, "onConfigurationChanged() called");
        super.onConfigurationChanged(pNewConfig);
    }

    @Override
    public void onReloadResources() {
        super.onReloadResources();

        CreateUtils.trace(this, "onReloadResources()");

        // Lets the controller reload its resources after the base class reloads, for example after
        // the GL context comes back.
        _controller.reloadResources();
    }

    @Override
    public void onDestroy() {
        // The controller is destroyed and then dropped. The key handlers and finish check it for
        // null, the presenter is released, and any guide overlay is dismissed.
        super.onDestroy();

        CreateUtils.trace(this, "onDestroy()");

        _controller.destroy();
        _controller = null;
        mCreateMenuView = null;

        presenter.onDestroy();
        hideGuide();
    }

    /**
     * Reports the editor page and activity to analytics on every resume and records the UM_A531
     * event.
     */
    @Override
    protected synchronized void onResume() {
        super.onResume();

        UMAnalyticsManager.getInstance().resumeFragment(UMLocationKey.UM_L15);
        UMAnalyticsManager.getInstance().resumeActivity(this);
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A531);

        CreateUtils.trace(this, "onResume()");
    }

    @Override
    protected synchronized void onPause() {
        super.onPause();

        UMAnalyticsManager.getInstance().pauseFragment(UMLocationKey.UM_L15);
        UMAnalyticsManager.getInstance().pauseActivity(this);

        CreateUtils.trace(this, "onPause()");
    }

    @Override
    public void onPauseGame() {
        // Until the engine is ready, the pause is skipped entirely, including the base-class
        // pause.
        if ( _controller.isEngineReady() ) {
            super.onPauseGame();

            CreateUtils.trace(this, "onPauseGame()");

            _controller.pause();
        }
    }

    @Override
    public void onResumeGame() {
        // Like onPauseGame, both the base resume and the controller resume wait for the engine to
        // be ready.
        if ( _controller.isEngineReady() ) {
            super.onResumeGame();

            CreateUtils.trace(this, "onResumeGame()");

            _controller.resume(this);
        }
    }

    @Override
    public void onGameCreated() {
        super.onGameCreated();
        CreateUtils.trace(this, "onGameCreated() ");

        // Moves controller initialization onto the main thread. If this is already the main
        // thread, runOnUiThread runs it at once.
        runOnUiThread(new Runnable() {
            @Override public void run() {
                _controller.initialize();
            }
        });
    }

    /**
     * Persists the model's current title, id and path. The mode is forced to RECOVER, so a work
     * that was opened as NEW comes back as a recovery after the process is killed.
     */
    @Override
    public void onSaveInstanceState( Bundle outState ) {
        CreateUtils.tracerr(this, "onSaveInstanceState");

        outState.putString(Constants.KEY_H5_TITLE, _controller.getModel().getTitle());
        outState.putInt(Constants.KEY_H5_COMIC_ID, _controller.getModel().getComicId());
        outState.putString(Constants.KEY_H5_JSON_PATH, _controller.getModel().getJsonPath());
        outState.putString(Constants.KEY_H5_EDIT_MODE, Constants.EDIT_MODE_RECOVER);

        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate and onStart. The model was already built from this same bundle, so this
     * rewrites its fields and sets the restore flag. The photo branch of onActivityResult reads
     * that flag.
     */
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        CreateUtils.tracerr(this, "onRestoreInstanceState");

        String title = savedInstanceState.getString(Constants.KEY_H5_TITLE,
                getString(R.string.create_default_title)); // 作品标题
        comicId = savedInstanceState.getInt(Constants.KEY_H5_COMIC_ID, 0); // 作品id
        String jsonPath = savedInstanceState.getString(Constants.KEY_H5_JSON_PATH); // 作品path
        String mode = savedInstanceState.getString(Constants.KEY_H5_EDIT_MODE,
                Constants.EDIT_MODE_RECOVER); // 编辑模式

        if ( _controller != null && _controller.getModel() != null ) {
            CreateUtils.tracerr(this, "recover create model");
            _controller.getModel().setTitle(title);
            _controller.getModel().setComicId(comicId);
            _controller.getModel().setJsonPath(jsonPath);
            _controller.getModel().setMode(mode);
            // Marks the model as restored; a picked photo is then cached as the last image path
            // when no editor controller exists yet.
            _controller.getModel().setRestore(true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    public CreateController getController() {
        return _controller;
    }

    @Override public void onRequestPermissionsResult(int requestCode,
                                                     @NonNull String[] permissions,
                                                     @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Storage permission results are handed to FileUtil; other request codes are left to the
        // base class.
        FileUtil.checkExternalStorageRequestPermissionResult(
                requestCode, permissions, grantResults);
    }

    @Override protected void onActivityResult(int requestCode,
                                              int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        CreateUtils.trace(this, "onActivityResult() " + requestCode + ", " + resultCode);

        // Request 100 returns from SelectSerialsActivity; the chosen group id and name go to the
        // controller.
        if ( requestCode == 100 && resultCode == RESULT_OK ) {
            // 选择系列
            AddBlogProduction production = SelectSerialsActivity.getResultData(data);
            if ( production != null ) {
                String groupId = production.getObj_id();
                String groupName = production.getObj_title();
                _controller.setSelectSerials(groupId, groupName);
            }
        } else if ( requestCode == 128 && resultCode == 1 ) {
            String result = data.getStringExtra("RequestResult");
            if ( _controller!= null && result != null && result.equals("KeyResultPublish") ) {
                // 发表作品成功
                _controller.startPublish();
            }
        } else if ( requestCode == 69 && resultCode == RESULT_OK ) { // 裁切结果
            final Uri resultUri = UCrop.getOutput(data);
            final Uri sourceUri = UCrop.getInput(data);
            // When the picker was opened for a background, the flag is cleared and the source
            // image is cached as cloud resource "11". EditorEvent 21 is then posted, and the
            // cropped result below is still handled.
            if (ImagePicker.getInstance().isCreateBGAlbum()) {
                ImagePicker.getInstance().setCreateBGAlbum(false);
                ResList saveResList = new ResList();
                saveResList.setThumbnail(sourceUri.getPath());
                CacheManager.saveCloudCacheRes(saveResList, "11");
                EventBus.getDefault().post(new EditorEvent(21));
            }
            if ( resultUri != null ) {
                // File(URI) accepts only an absolute file URI, so the Uri string is converted to
                // java.net.URI first.
                final URI resultURI = URI.create(resultUri.toString());
                final File resultFile = new File(resultURI);
                if ( resultFile.exists() ) {
                    String path = resultFile.getPath();
                    CreateUtils.trace(this, "onActivityResult() path = " + path);
                    Intent intent = new Intent();
                    // Type 1 with the file path is how the menu presenter receives the cropped
                    // image.
                    intent.putExtra("extra_type", 1);
                    intent.putExtra("extra_data", path);
                    mCreateMenuView.getPresenter().handleIntent(intent);
                }
            }
        } else if ( resultCode == 96
                &&  requestCode == 69 ) {
            // Request 69 with result 96 carries a crop error, which is only traced.
            final Throwable cropError = UCrop.getError(data);
            CreateUtils.trace(this, "onActivityResult() RESULT_ERROR , cropError = " + cropError.toString());
        } else if ( requestCode == 1008
                && resultCode == 1004 ) { // 选图片
            CreateUtils.trace(this, "onActivityResult() REQUEST_CODE_SELECT_PHOTO data == null?" + (data == null));
            if ( data != null ) { // 使用相册
                // Only the first picked item is used; an empty or missing list does nothing.
                final ArrayList<ImageItem> imgList = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if ( imgList != null && imgList.size() > 0 ) {
                    if ( _controller.getEditorController() != null ) {
                        // The crop aspect height is the normal block height, or the vertical block
                        // height when the current block is big. It is passed with the source image
                        // to NewPhotoCropHelp, whose crop result returns here as request 69.
                        int aspectY = (int) Constants.TP_DRAW_BLOCK_HEIGHT;
                        if ( _controller.getEditorController().getModel().isBigBlock() ) {
                            aspectY = (int) Constants.TP_DRAW_BLOCK_HEIGHT_VERTICAL;
                        }
                        Uri source = Uri.fromFile(new File(imgList.get(0).path));
                        NewPhotoCropHelp.tailor(new ContextProxy(this), source, "create", aspectY);
                    } else if ( _controller.getModel().isRestore() ) {
                        CreateUtils.trace(this, "restore create activity and cache the take photo path.");
                        _controller.getModel().setLastImgPath(imgList.get(0).path);
                    }
                }
            }
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller sees key presses first; returning true stops the default handling.
        if ( _controller != null && _controller.onKeyDown(keyCode, event) ) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        CreateUtils.trace(this, "onKeyUp() " + keyCode);

        // The menu view gets first chance at key-up, and the controller is asked only if the menu
        // did not consume it.
        if ( (mCreateMenuView != null && mCreateMenuView.onKeyUp(keyCode, event)) ||
                (_controller != null && _controller.onKeyUp(keyCode, event)) ) {
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * AndEngine calls this from inside super.onCreate, after the engine is built, so the views are
     * bound there.
     */
    @Override protected void onSetContentView() {
        super.onSetContentView();

        initView();
    }

    /**
     * Binds the top bar, the block editor, the controller bar, the counter and the menu, and
     * routes their clicks to onClick. It reads the title from the model, so the controller must
     * already exist.
     */
    private void initView() {
        CreateUtils.trace(this, "initView() layout ");
        ImageView _backButton = (ImageView)findViewById(R.id.ad_topbar_back_button);
        _titleText = (TextView) findViewById(R.id.ad_topbar_title);
        _blockEditView = (BlockEditView) findViewById(R.id.page_edit_view);
        _llController = (LinearLayout) findViewById(R.id.ll_controller);
        tvTotalPreview = (TextView) findViewById(R.id.tv_zonglan);
        TextView tvAddBlock = (TextView) findViewById(R.id.tv_add_block);
        mCreateMenuView = (CreateMenuView) findViewById(R.id.ad_operation_view);
        _createFinish = (TextView) findViewById(R.id.tv_create_finish);

        _titleText.setText(_controller.getModel().getTitle());

        _backButton.setOnClickListener(this);
        tvTotalPreview.setOnClickListener(this);
        tvAddBlock.setOnClickListener(this);
        _createFinish.setOnClickListener(this);
        // The menu presenter is owned here: created before it is attached to the menu view and
        // released in onDestroy.
        presenter = new CreateMenuPresenter();
        presenter.onCreate();
        mCreateMenuView.setPresenter(presenter);
    }

    @Override public void finish() {
        // Closes any loading dialog before the window goes, since finish can run after onDestroy
        // has dropped the controller.
        if ( _controller != null && _controller.getView() != null && _controller.getView().getDialogManager() != null ) {
            _controller.getView().getDialogManager().dismissLoadingDialog();
        }

        super.finish();
    }

    /**
     * Switches the top bar between two states. Showing a title sets the right button to finish and
     * hides the controller bar. Hiding it sets the button to save and shows the bar again.
     */
    public void showTitleText(boolean isShow, String title) {
        if ( isShow ) {
            _titleText.setText(title);
            _titleText.setVisibility(View.VISIBLE);
            _createFinish.setText(R.string.finish);
            _llController.setVisibility(View.GONE);
        } else {
            _titleText.setVisibility(View.GONE);
            _createFinish.setText(R.string.save);
            _llController.setVisibility(View.VISIBLE);
        }
    }

    public void setComicBlockCount(int current, int total) {
        // Writes the current and total block counts into the counter through a format resource.
        tvTotalPreview.setText(getString(R.string.format_comic_block_count, current, total));
    }

    /** 获取顶部图标距离顶部高度 */
    public float getTopPixelHeights() {
        Resources r = this.getWindow().getContext().getResources();
        float statusBarHeight = CreateUtils.getStatusHeight(this);
        CreateUtils.trace(this, "getTopPixelHeights() status bar " + statusBarHeight);

        float uiHeight = r.getDimensionPixelSize(R.dimen.ui_row_height);
        CreateUtils.trace(this, "getTopPixelHeights() ui row height " + uiHeight);
        return statusBarHeight + uiHeight;
    }

    public int getComicId() {
        // Returns the field set in onCreate or onRestoreInstanceState, not a value read back from
        // the model.
        return comicId;
    }

    public void setChanged(boolean isChanged) {
        // Marks the model as having unsaved changes or not.
        _controller.getModel().setChanged(isChanged);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not passed to setIntent, so getIntent still returns the original
        // launch intent.
        super.onNewIntent(intent);
    }

    private LinearLayout _llController;
    private TextView tvTotalPreview;
    private int comicId;
    /**
     * The single overlay currently or last shown; showGuide replaces it.
     */
    private Guide guide;
    private CreateMenuPresenter presenter;

    /**
     * The controller decides what back does; the base handler is never called, so back does not
     * finish the activity directly.
     */
    @Override
    public void onBackPressed() {
        _controller.onBack();
    }

    @Override
    public void onClick(View view) {
        // Back, overview, add-block and finish each go straight to the controller or its view.
        switch (view.getId()){
            case R.id.ad_topbar_back_button:
                _controller.onBack();
                break;
            case R.id.tv_zonglan:
                CreateUmengUtil.clickOverview();
                _controller.onTotalOverView();
                break;
            case R.id.tv_add_block:
                CreateUtils.trace(this, "onClick==添加一格");
                CreateUmengUtil.clickAddPage();
                // Add-block opens the copy/add dialog with argument 1.
                _controller.getView().showCopyAndAddBlockDialog(1);
                break;
            case R.id.tv_create_finish:
                _controller.onFinish();
                break;
        }
    }


    /**
     * Shows a page only when the activity is not finishing and no guide is visible; a null page
     * also returns false. Callers use the result to mark a guide as seen only when it actually
     * appeared.
     */
    public boolean showGuide(GuidePage page) {
        boolean b = false;
        if(!this.isFinishing() && (guide == null || !(guide.isShowing()))){
            if (page != null) {
                guide = Guide.with(this).page(page);
                b = guide.show();
            }
        }
        return b;
    }

    /**
     * The field is not cleared; showGuide checks isShowing, so a dismissed guide does not block
     * the next one.
     */
    public void hideGuide(){
        if (guide != null) {
            guide.dismiss();
        }
    }

    /**
     * After a 100 ms timer delivered on the main thread, finds the item at position 1 of the base
     * menu list. Any lookup failure is logged and leaves the view null, so no guide is shown and
     * "HL_13" stays pending.
     */
    public void addCharacterTips(){
        if (BeginnerSettings.isShowCreateAddCharacter()) {
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            View view = null;
                            try{
                                RecyclerView recyclerView = findViewById(R.id.recyclerViewBaseMenu);
                                view = recyclerView.getLayoutManager().findViewByPosition(1);
                            }catch (Exception e){
                                LogUtils.w(e);
                            }
                            if (view != null && showGuide(new CreateAddCharacterGuidePage(view))) {
                                BeginnerSettings.notShouldGuide("HL_13");
                            }
                        }
                    });
        }
    }

    /**
     * Same delayed pattern, anchored to item 1 of the package list; "HL_16" is marked only if the
     * guide appears.
     */
    public void openCharacterListTips() {
        if (BeginnerSettings.isShowCreateOpenCharacterList()) {
            Observable.timer(100, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            View view = null;
                            try{
                                RecyclerView recyclerView = findViewById(R.id.recyclerViewPackageList);
                                view = recyclerView.getLayoutManager().findViewByPosition(1);
                            }catch (Exception e){
                                LogUtils.w(e);
                            }
                            if (view != null && showGuide(new CreateOpenCharacterListGuidePage(view))) {
                                BeginnerSettings.notShouldGuide("HL_16");
                            }
                        }
                    });
        }
    }

    /**
     * Position 0 anchors the creation guide to the first resource item, and any other position
     * anchors the add-to-canvas guide to item 1. Both branches mark "HL_15" and "HL_17" once
     * shown.
     */
    public void clickCharacterTips(final int position) {
        if (position == 0) {
            if (BeginnerSettings.isShowCreateCharacterCreation()) {
                Observable.timer(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                View view = null;
                                try{
                                    RecyclerView recyclerView = findViewById(R.id.recyclerViewPackageResList);
                                    view = recyclerView.getLayoutManager().findViewByPosition(0);
                                }catch (Exception e){
                                    LogUtils.w(e);
                                }
                                if (view != null && showGuide(new CreateCharacterCreationGuidePage(view))) {
                                    BeginnerSettings.notShouldGuide("HL_15");
                                    BeginnerSettings.notShouldGuide("HL_17");
                                }
                            }
                        });
            }
        } else {
            if (BeginnerSettings.isShowCreateCharacterAddtoCanvas()) {
                Observable.timer(100, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                View view = null;
                                try{
                                    RecyclerView recyclerView = findViewById(R.id.recyclerViewPackageResList);
                                    view = recyclerView.getLayoutManager().findViewByPosition(1);
                                }catch (Exception e){
                                    LogUtils.w(e);
                                }
                                if (view != null && showGuide(new CreateCharacterAddtoCanvasGuidePage(view))) {
                                    BeginnerSettings.notShouldGuide("HL_15");
                                    BeginnerSettings.notShouldGuide("HL_17");
                                }
                            }
                        });
            }
        }
    }

    /**
     * Builds the highlight rectangle from y alone and shows the selected-character guide on the
     * main thread; "HL_18" is marked if it appears.
     */
    public void clickCharacterInCanvas(final float x, final float y, final float w, final float h) {
        if (BeginnerSettings.isShowCreateSelectedCharacter()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Rect rect = createCharacterInCanvas((int)y);
                    if (showGuide(CreateSelectedCharacterGuidePage.with(CreateActivity.this, rect))) {
                        BeginnerSettings.notShouldGuide("HL_18");
                    }
                }
            });
        }
    }

    /**
     * Builds the rectangle from r. Its Next button chains to the select-action guide on the
     * resource list, and "HL_19" is marked when the first guide appears.
     */
    public void selectCharacterInCanvas(final float l, final float r, final float w, final float h) {
        if (BeginnerSettings.isShowCreateOperationGesture()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Rect rect = createCharacterInCanvas((int)r);
                    boolean flag = showGuide(CreateOperationGestureGuidePage.with(CreateActivity.this, rect, new CreateOperationGestureGuidePage.Listener() {
                        @Override
                        public void onClickNext() {
                            showGuide(new CreateSelectActionGuidePage(CreateActivity.this.findViewById(R.id.recyclerViewPackageResList)));
                        }
                    }));
                    if (flag) {
                        BeginnerSettings.notShouldGuide("HL_19");
                    }
                }
            });
        }
    }

    /**
     * Returns a 160 dp square, centered horizontally, whose top sits 25 dp above the given
     * position. Example at density 3 on a 1080 px wide screen: size 480, left 300, right 780, top
     * = top - 75, bottom = top + 480.
     */
    private static Rect createCharacterInCanvas(int top) {
        int size = ScreenUtil.dpToPx(160);
        Rect rect = new Rect();
        rect.left = ScreenUtil.getWidthPixels() / 2 - size / 2;
        rect.right = rect.left + size;
        rect.top = top - ScreenUtil.dpToPx(25);
        rect.bottom = rect.top + size;
        return rect;
    }

    /**
     * Runs synchronously with no delay, so it must be called on the main thread; the guide is
     * anchored to the add-block button and marks "HL_27".
     */
    public void addNewBlockTip() {
        if (BeginnerSettings.isShowCreateAddCell()) {
            if (showGuide(new CreateAddCellGuidePage(findViewById(R.id.tv_add_block)))) {
                BeginnerSettings.notShouldGuide("HL_27");
            }
        }
    }

    /**
     * Delivered on the main thread and only while started. Index 0 shows the material guide, 2 the
     * talk-box guide, 11 the material-wrap guide after a 100 ms delay, and 31 the talk-box edit
     * guide. Other indices are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void createMenuTipEvent(CreateMenuTipEvent event) {
        switch (event.getmBottomIndex()) {
            case 0:
                //素材提示
                if (CreateMaterialGuidePage.isShouldGuide()) {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showGuide(CreateMaterialGuidePage.with(findViewById(R.id.top)));
                        }
                    });

                }
                break;
            case 2:
                //对话框
                if (BeginnerSettings.isShowCreateTalkBox()) {
                    // Anchored to both top buttons; "HL_25" is marked only if the guide appears.
                    if (showGuide(new CreateTalkBoxGuidePage(findViewById(R.id.create_top_btn1), findViewById(R.id.create_top_btn2)))) {
                        BeginnerSettings.notShouldGuide("HL_25");
                    }
                }
                break;
            case 11:
                //素材二级菜单
                if (BeginnerSettings.isShowCreateMaterialWrap()) {
                    Observable.timer(100, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    // No null check here. The wrap page receives whatever the
                                    // lookup returns, and no seen flag is set in this method.
                                    RecyclerView recyclerView = findViewById(R.id.recyclerViewCategoryRes);
                                    showGuide(CreateMaterialWrapGuidePage.with(recyclerView));
                                }
                            });
                }
                break;
            case 31:
                //双击编辑对话框文字
                if (BeginnerSettings.isShowCreateTalkBoxEdit()) {
                    // Anchored to the text control; "HL_26" is marked only if the guide appears.
                    if (showGuide(new CreateTalkBoxEditGuidePage(findViewById(R.id.text_control)))) {
                        BeginnerSettings.notShouldGuide("HL_26");
                    }
                }
                break;
        }
    }
}
