/*
 * Drives the block editor: on initialize it prepares the graphic line pool, loads the model's
 * block data into the view section by section, and shows it. Closing saves a preview image: close
 * captures the view into the temp directory, and onScreenCaptured resaves it into the titles
 * directory, records the path on the block and dispatches editorClosed. Back presses and the save
 * dialog's buttons choose among quitClean, editorReverted and a saving close, based on whether the
 * model is freshly made, changed and at block index zero. Other actions are reported to listeners
 * as named EditorEvents.
 */
package com.evneren.gugu.create.controllers;

import android.view.KeyEvent;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.create.Size;
import com.evneren.gugu.create.activity.CreateActivity;
import com.evneren.gugu.create.events.EditorEvent;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.create.manager.GraphicLinePoolManager;
import com.evneren.gugu.create.models.EditorModel;
import com.evneren.gugu.create.models.json.BlockJson;
import com.evneren.gugu.create.views.EditorView;
import com.evneren.gugu.create.views.android.view.edit.PublishDialog;
import com.evneren.gugu.create.views.android.view.util.CreateUmengUtil;
import com.evneren.gugu.interfaces.ICustomDialog;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.DialogUtil;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;

import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class EditorController extends BaseController implements View.OnClickListener, ICustomDialog, PublishDialog.PublishListener {

    // Private
    private Boolean _shown = false;
    private VertexBufferObjectManager _vbom;
    private Size _bounds;
    /**
     * Static, so it is shared by every editor instance; it starts true and is read through
     * isClampEnabled.
     */
    private static Boolean _clampEnabled = true;

    public EditorController(Size bounds, CreateActivity activity) {
        super(activity);

        _vbom = activity.getVertexBufferObjectManager();
        _bounds = bounds;
    }

    public boolean isShowing () {
        return _shown;
    }

    public static Boolean isClampEnabled() {
        return _clampEnabled;
    }

    @Override
    public EditorModel getModel() {
        return (EditorModel) _model;
    }

    @Override
    public EditorView getView() {
        return (EditorView) _view;
    }

    @Override
    public CreateActivity getActivity() {
        return (CreateActivity) super.getActivity();
    }

    /**
     * Order matters: the line pool is filled before super.initialize runs view initialization and
     * setupEvents, and the block data is loaded before the view is shown.
     */
    public void initialize () {
        // Reuses the manager held by CreateController when there is one; otherwise it creates the
        // pool from the activity's vertex buffer manager.
        if(CreateController.getLineManager() != null){
            CreateController.getLineManager().fill();
        }else{
            GraphicLinePoolManager.initialize(getActivity().getVertexBufferObjectManager()).fill();
        }

        super.initialize();

        loadFrom(getModel().getBlockData());

        getView().show();
    }

    @Override
    public void destroy() {
        super.destroy();

        _vbom = null;
        _bounds = null;
    }

    @Override
    public void setupEvents() {
        super.setupEvents();

        // Tapping the right title text closes the editor through onClick; removeEvents clears this
        // listener.
        getActivity().getRightText().setOnClickListener(this);
    }

    @Override
    public void removeEvents() {
        super.removeEvents();

        getActivity().getRightText().setOnClickListener(null);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean bool = false;

        // Only the first back event is handled; repeats fall through to the base, which returns
        // false.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onKeyBack();
            bool = true;
        } else {
            bool = super.onKeyUp(keyCode, event);
        }

        return  bool;
    }

    @Override
    public void onClick(View v) {
        if(v == getActivity().getRightText()){
            // close runs on the update thread with closeOnly true and doQuit false, so the model
            // is not marked new.
            getActivity().runOnUpdateThread(new Runnable() {
                public void run() {
                    close(true, false);
                }
            });
        }
    }

    public void reset() {
        getView().hide();
        getView().reset();

        CreateController.getLineManager().clear();

        _shown = false;
    }

    @Override
    public void onPositiveButton() {
        trace("onPositiveButton()");

        CreateUmengUtil.clickSaveFinish();

        EditorModel model = getModel();

        // Saving always goes through close with doQuit true, so the model is flagged to quit after
        // the preview is saved.
        close(true, true);
    }

    @Override
    public void onNegativeButton() {
        trace("onNegativeButton()");

        CreateUmengUtil.clickUnSaveFinish();

        EditorModel model = getModel();

        // Discarding a freshly made first block quits clean, and any other changed block reverts.
        // When the model is unchanged, none of the branches match and nothing is dispatched.
        if(model.isFreshlyMade() && model.hasChanged() && model.getBlockIndex() == 0) {
            quitClean();
        } else if(!model.isFreshlyMade() && model.hasChanged()) {
            closeAndRevert();
        } else if(model.isFreshlyMade() && model.hasChanged() && model.getBlockIndex() != 0) {
            closeAndRevert();
        }
    }

    @Override
    public void onCompletePublish() {
        EditorEvent event = new EditorEvent("completePublish", getModel(), this);
        dispatchEvent(event);
    }

    public void openEditor() {
        EditorEvent event = new EditorEvent("startEdit", getModel(), this);
        dispatchEvent(event);
    }

    public Size getBounds() {
        return _bounds;
    }

    public void quickSave() {
        EditorEvent event = new EditorEvent("saveBlock", getModel(), this);
        dispatchEvent(event);
    }

    /**
     * Starts a progress dialog that onScreenCaptured stops. closeOnly false marks the model as
     * new, as closeAndCreate and startList do; doQuit is stored as the quit-next flag.
     */
    public void close(Boolean closeOnly, Boolean doQuit) {
        TPUtil.startProgressDialog(this.getActivity().getString(R.string.common_please_wait), getActivity(), false);

        EditorModel model = getModel();

        model.setNew(!closeOnly);
        model.setQuitNext(doQuit);

        getView().updateModel();

        String previewPath = model.getPreviewPath();
        previewPath = TPUtil.stripFilename(previewPath);
        // The preview is written under the temp directory, using the file name taken from the
        // model's preview path.
        previewPath = Settings.getTempDirectory() + File.separator + previewPath;

        capturePreview(previewPath);
    }

    public void closeAndRevert() {
        EditorEvent event = new EditorEvent("editorReverted", getModel(), this);
        dispatchEvent(event);
    }

    public void closeAndCreate() {
        runOnUIThread(new Runnable() {
            public void run() {
                close(false, false);
            }
        });
    }

    public VertexBufferObjectManager getVBOM() {
        return _vbom;
    }

    public void capturePreview(String pPath) {
        File file = new File(pPath);

        // Any earlier file at the same path is deleted first, so an old capture is not left in its
        // place.
        if(file.exists()) {
            file.delete();
        }

        getView().capturePreview(pPath);
    }

    /**
     * On success, copies the captured image into the titles directory under the name from the
     * model's preview path, scaled to the draw block size constants, and stores the relative path
     * as the block filename. On success or failure, the progress dialog is stopped and
     * editorClosed is dispatched.
     */
    public void onScreenCaptured(boolean success, String pPath) {
        if(success) {
            String relativePath = getModel().getPreviewPath();
            String fileName = TPUtil.stripFilename(relativePath);
            String savePath = Settings.getTitlesDirectory() + File.separator + fileName;

            TPUtil.resaveBitmap(pPath, savePath, (int)Constants.TP_DRAW_BLOCK_WIDTH, (int)Constants.TP_DRAW_BLOCK_HEIGHT, true);

            getModel().getBlockData().setBlockFilename(relativePath);

            CreateUtils.trace(this, "onScreenCaptured() success. " + relativePath);
        } else {
            CreateUtils.trace(this, "onScreenCaptured() failed.", getActivity(), R.string.ca_screen_error);
        }

        TPUtil.stopProgressDialog(getActivity());

        EditorEvent event = new EditorEvent("editorClosed", getModel(), this);
        dispatchEvent(event);
    }

    public void changed() {
        getModel().setChanged(true);
    }

    /**
     * Marks the editor shown, then applies background, foreground, entities and special effects in
     * that order. Any section that is null is skipped, so a partial block loads only what it has.
     */
    public void loadFrom(BlockJson data) {
        _shown = true;

        if(data.getBg() != null) {
            getView().fromBGData(data.getBg());
        }

        if(data.getFg() != null) {
            getView().fromFGData(data.getFg());
        }

        if(data.getEntities() != null) {
            getView().fromEntitiesArray(data.getEntities());
        }

        if(data.getSpecialEffect() != null) {
            getView().fromSEData(data.getSpecialEffect());
        }
    }

    public void onKeyBack() {
        onBack();
    }

    private void quitUnsaved() {
        EditorEvent event = new EditorEvent("quitUnsaved", getModel(), this);
        dispatchEvent(event);
    }

    private void quitClean() {
        EditorEvent event = new EditorEvent("quitClean", getModel(), this);
        dispatchEvent(event);
    }

    /**
     * Chooses what back does from three model flags. A freshly made, unchanged model at index 0
     * quits clean. An unchanged model that is not fresh, or a fresh unchanged one past index 0,
     * reverts. Any changed model opens the save dialog with this controller as its button
     * listener. Always returns true.
     */
    public Boolean onBack() {
        Boolean bool = false;

        EditorModel model = getModel();

        trace("onBack() freshly made " + model.isFreshlyMade() +
              ", changed " + model.hasChanged() +
              ", index " + model.getBlockIndex());

        if(model.isFreshlyMade() && !model.hasChanged() && model.getBlockIndex() == 0) {
            quitClean();
            bool = true;
        } else if(!model.isFreshlyMade() && !model.hasChanged()) {
            closeAndRevert();
            bool = true;
        } else if(model.isFreshlyMade() && !model.hasChanged() && model.getBlockIndex() != 0) {
            closeAndRevert();
            bool = true;
        } else {
            getActivity().setIsFirstTouch(false);

            String title = this.getActivity().getString(R.string.create_editor_warning);
            String message = this.getActivity().getString(R.string.create_editor_message);
            String yes_option = this.getActivity().getString(R.string.create_editor_yessave);
            String no_option = this.getActivity().getString(R.string.create_editor_nosave);
            String cancel_option = this.getActivity().getString(R.string.create_editor_no);

            DialogUtil.createCustomDialog(getActivity(), title, message, yes_option, no_option, this);

            bool = true;
        }

        return bool;
    }

    /**
     * This is an overload taking CreateActivity, not an override of resume(Activity), so only
     * calls made with this type replace the stored activity.
     */
    public void resume(CreateActivity createActivity) {
        _activity = createActivity;
    }

    public void startPublish() {
        if(getView() != null) {
            // The publish step is shown on the UI thread, and only when a view is set.
            runOnUIThread(new Runnable() {
                public void run() {
                    getView().showPublishStep1();
                }
            });
        }
    }

    public void startShare() {
        EditorEvent event = new EditorEvent("startShare", getModel(), this);
        dispatchEvent(event);
    }

    public void startPreview() {
        EditorEvent event = new EditorEvent("previewBlock", getModel(), this);
        dispatchEvent(event);
    }

    public void completeShare(comics pModel) {
        CreateUtils.trace(this, "completeShare() comic " + pModel);

        getView().completeShare(pModel);
    }

    public void startList() {
        // Hides the back control, then closes on the UI thread with closeOnly false, which marks
        // the model as new.
        getActivity().hideBack();

        runOnUIThread(new Runnable() {
            public void run() {
                close(false, false);
            }
        });
    }

    public void startShop() {
        // The shop view gets the activity before it is shown with the activity's support fragment
        // manager.
        getActivity().getCluodshopView().setActivity(getActivity());
        getActivity().getCluodshopView().show(getActivity().getSupportFragmentManager());
    }
}
