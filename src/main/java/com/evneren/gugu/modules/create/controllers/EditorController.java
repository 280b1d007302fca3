/*
 * Runs the comic block editor and its exit path. initialize fills the graphic line pool, rebuilds
 * the view from the model's saved BlockJson and shows it. close(nextStep) records the step and has
 * the view write its state into the model. Then it either posts an EditorEvent straight away
 * (steps 6, 8 and 9) or captures a preview and resizes or mask-crops it into the comic titles
 * directory, posting code 0 on success and code 1 on IO failure. The _shown flag is set by
 * loadFrom and cleared by reset. Of the three injected managers, only the QDIY one is used inside
 * this class, in loadFrom.
 */
package com.evneren.gugu.modules.create.controllers;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.db.QDIYDataManager;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.ImageUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.modules.config.Config;
import com.evneren.gugu.modules.create.Size;
import com.evneren.gugu.modules.create.activity.CreateActivity;
import com.evneren.gugu.modules.create.events.EditorEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.interfaces.ICapture;
import com.evneren.gugu.modules.create.manager.FontListDownLoadManager;
import com.evneren.gugu.modules.create.manager.GraphicLinePoolManager;
import com.evneren.gugu.modules.create.manager.LoadSpDiyDataManager;
import com.evneren.gugu.modules.create.models.EditorModel;
import com.evneren.gugu.modules.create.models.json.BlockJson;
import com.evneren.gugu.modules.create.views.EditorView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.greenrobot.eventbus.EventBus;

public class EditorController extends BaseController {
    /**
     * Set by the constructor and passed to BlockJson.initCharacterInfo in loadFrom; destroy sets
     * it to null.
     */
    private Size _bounds;
    /**
     * Taken from the activity in the constructor and returned by getVBOM, which returns null after
     * destroy.
     */
    private VertexBufferObjectManager _vbom;
    /**
     * Static, so it is shared by every EditorController; nothing in this class assigns it, so
     * isClampEnabled returns true unless other code changes it.
     */
    private static boolean _clampEnabled = true;
    /**
     * True once loadFrom starts and false again after reset; read through isShowing.
     */
    private boolean _shown = false;
    /**
     * Must be set before initialize, because loadFrom hands it to initCharacterInfo when the block
     * has entities.
     */
    private QDIYDataManager mQDIYDataManager;
    private LoadSpDiyDataManager loadSpDiyDataManager;
    private FontListDownLoadManager fontListDownLoadManager;

    @Override
    public void initialize() {
        // Reuses CreateController's line manager when one exists; otherwise a pool is built from
        // the activity's vertex buffer manager, so the pool is filled before the saved block is
        // loaded.
        if (CreateController.getLineManager() != null) {
            CreateController.getLineManager().fill();
        } else {
            GraphicLinePoolManager.initialize(getActivity().getVertexBufferObjectManager()).fill();
        }
        // super.initialize runs before loadFrom, which reads getModel and getView; the view is
        // shown only after loading has been started.
        super.initialize();
        loadFrom(getModel().getBlockData());
        getView().show();
    }

    public void setQDIYDataManager(QDIYDataManager data) {
        mQDIYDataManager = data;
    }

    public QDIYDataManager getQDIYDataManager() {
        return mQDIYDataManager;
    }

    public FontListDownLoadManager getFontListDownLoadManager() {
        return fontListDownLoadManager;
    }

    public void setFontListDownLoadManager(FontListDownLoadManager fontListDownLoadManager) {
        this.fontListDownLoadManager = fontListDownLoadManager;
    }

    public LoadSpDiyDataManager getLoadSpDiyDataManager() {
        return loadSpDiyDataManager;
    }

    public void setLoadSpDiyDataManager(LoadSpDiyDataManager loadSpDiyDataManager) {
        this.loadSpDiyDataManager = loadSpDiyDataManager;
    }

    public boolean isShowing() {
        return _shown;
    }

    @Override
    public void destroy() {
        super.destroy();
        // References are dropped after super.destroy, so getBounds and getVBOM return null from
        // here on.
        _vbom = null;
        _bounds = null;
    }

    /**
     * Storyboard models leave with step 7 and other models with step 4; neither is 6, 8 or 9, so
     * both go through the preview capture in close.
     */
    public void onFinish() {
        if (getModel().isStoryboard()) {
            close(7);
        } else {
            close(4);
        }
    }

    @Override
    public void reset() {
        getView().hide();
        getView().reset();
        // Clears the pool shared through CreateController, not a copy owned by this editor.
        CreateController.getLineManager().clear();
        // isShowing now reports false until loadFrom runs again.
        _shown = false;
    }

    @Override
    public EditorModel getModel() {
        // Assumes _model holds an EditorModel; any other type fails here with a
        // ClassCastException.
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

    public static boolean isClampEnabled() {
        return _clampEnabled;
    }

    public EditorController(Size bounds, CreateActivity activity) {
        super(activity);

        _vbom = activity.getVertexBufferObjectManager();
        _bounds = bounds;
    }

    public Size getBounds() {
        return _bounds;
    }

    /**
     * Steps passed in this class are 1, 2 and 10 from closeAndCreate, 5 from closeAndCopy, and 4
     * or 7 from onFinish; steps 6, 8 and 9 skip the preview capture.
     */
    public void close(final int nextStep) {
        // just emits the step once, and the doOnNext work runs on a computation thread because of
        // subscribeOn; results are delivered on the main thread.
        Observable
                .just(nextStep)
        .doOnNext(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                CreateUtils.trace(this, "start close editor...");
                getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
                final EditorModel model = getModel();
                // The next step is stored before updateModel, so it travels with the model in the
                // EditorEvent.
                model.setNextStep(integer);
                CreateUtils.trace(this, "start update editor model data...");
                // If updateModel throws, the error skips the switch and reaches onError below,
                // which dismisses the loading dialog.
                getView().updateModel();
                CreateUtils.trace(this, "finish update editor model data.");
            }
        })
        .subscribeOn(Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(final Integer value) {
                switch (value) {
                    case 6:
                    case 8:
                    case 9:
                        // Posts success code 0 without writing a preview image.
                        EventBus.getDefault().post(new EditorEvent(0, getModel()));
                        break;
                    default:
                        Observable
                                .create(new ObservableOnSubscribe<String>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                                        // The preview is captured into the temp cache directory,
                                        // under the filename part of the model's preview path.
                                        final File preview =
                                                FileUtil.newFile(
                                                        FileUtil.getTempCacheDir(),
                                                        FileUtil.stripFilename(getModel().getPreviewPath()));
                                        CreateUtils.trace(this, "preview:" + preview);
                                        // Turns the capture callback into the stream: an exception
                                        // becomes onError, and a path becomes onNext followed by
                                        // onComplete.
                                        getView().capturePreview(preview.getAbsolutePath(), new ICapture() {
                                            @Override
                                            public void onCapture(String filePath, Exception ex) {
                                                if (ex != null) {
                                                    e.onError(ex);
                                                } else {
                                                    e.onNext(filePath);
                                                    e.onComplete();
                                                }
                                            }
                                        });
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
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(String value) {
                                // The destination keeps the preview path's filename but lives in
                                // the comic titles directory, and src is the captured temp file.
                                final String relativePath = getModel().getPreviewPath();
                                final String filename = FileUtil.stripFilename(relativePath);
                                final File dst = FileUtil.getFile(FileUtil.getComicTitlesDir(), filename);
                                final File src = FileUtil.getFile(value);
                                // The block filename is set to the relative preview path before
                                // the image has been written.
                                getModel().getBlockData().setBlockFilename(relativePath);
                                if (getModel().isStoryboard()) {
                                    // The mask is saved in the res directory under the filename
                                    // part of its storyboard mask path.
                                    final File mask = FileUtil.getFile(FileUtil.getResDir(), FileUtil.stripFilename(getModel().getStoryboardMaskPath()));
                                    Observable
                                            .create(new ObservableOnSubscribe<EditorModel>() {
                                                @Override
                                                public void subscribe(final ObservableEmitter<EditorModel> em) throws Exception {
                                                    CreateUtils.trace(this, "start With");
                                                    // The download URL is the Qiniu public base URL
                                                    // followed by the mask path; the callback emits the
                                                    // model on success and passes the exception on
                                                    // failure.
                                                    FileUtil.downloadFile(
                                                            Config.getQiniuPublicUrl() + getModel().getStoryboardMaskPath(),
                                                            mask.getAbsolutePath(),
                                                            new Callback() {
                                                                @Override
                                                                public void onSuccess(Result result) {
                                                                    em.onNext(getModel());
                                                                    em.onComplete();
                                                                }

                                                                @Override
                                                                public void onFailed(Exception exception) {
                                                                    em.onError(exception);
                                                                }
                                                            });
                                                }
                                            })
                                            .doOnNext(new Consumer<EditorModel>() {
                                                @Override
                                                public void accept(EditorModel editorModel) throws Exception {
                                                    // Applies the downloaded mask to the captured image
                                                    // and writes the result to dst at
                                                    // TP_DRAW_BLOCK_WIDTH by
                                                    // TP_DRAW_BLOCK_HEIGHT_VERTICAL.
                                                    ImageUtil.maskAlphaCrop(src,
                                                            mask,
                                                            dst,
                                                            (int) Constants.TP_DRAW_BLOCK_WIDTH,
                                                            (int) Constants.TP_DRAW_BLOCK_HEIGHT_VERTICAL, false);
                                                    CreateUtils.trace(this, "onScreenCaptured() success. " + relativePath);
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
                                    .subscribe(new Observer<EditorModel>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(EditorModel value) {
                                            // Success code 0 carries the model, which now holds
                                            // the block filename set above.
                                            EventBus.getDefault().post(new EditorEvent(0, value));
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // An IOException that outlasts the retries is reported
                                            // as code 1; any other error only shows the
                                            // screen-capture error message, and no event is
                                            // posted.
                                            getView().dismissLoadingDialog();
                                            if (e instanceof IOException) {
                                                EventBus.getDefault().post(new EditorEvent(1, getModel()));
                                            } else {
                                                CreateUtils.trace(this, "onScreenCaptured() failed.", getActivity(),
                                                        R.string.ca_screen_error);
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                } else {
                                    // Non-storyboard blocks need no mask: the capture is resized
                                    // directly, without a retry handler.
                                    Observable.create(new ObservableOnSubscribe<EditorModel>() {
                                        @Override
                                        public void subscribe(ObservableEmitter<EditorModel> e) throws Exception {
                                            // The height depends on block size: big blocks use the
                                            // vertical height and other blocks use the normal
                                            // block height.
                                            ImageUtil.reSaveBitmap(
                                                    src,
                                                    dst,
                                                    (int) Constants.TP_DRAW_BLOCK_WIDTH,
                                                    (getModel().isBigBlock())
                                                            ? (int) Constants.TP_DRAW_BLOCK_HEIGHT_VERTICAL
                                                            : (int) Constants.TP_DRAW_BLOCK_HEIGHT,
                                                    true);
                                            CreateUtils.trace(this, "onScreenCaptured() success. " + relativePath);
                                            e.onNext(getModel());
                                            e.onComplete();
                                        }
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<EditorModel>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(EditorModel value) {
                                            // Same success path as the storyboard branch: code 0
                                            // with the model.
                                            EventBus.getDefault().post(new EditorEvent(0, value));
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // Same split as the storyboard branch: an IOException
                                            // gives code 1, and other errors give only the
                                            // screen-error message.
                                            getView().dismissLoadingDialog();
                                            if (e instanceof IOException) {
                                                EventBus.getDefault().post(new EditorEvent(1, getModel()));
                                            } else {
                                                CreateUtils.trace(this, "onScreenCaptured() failed.", getActivity(),
                                                        R.string.ca_screen_error);
                                            }
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Any capture failure left after the retries posts code 1,
                                // whatever its type; unlike the inner observers, this one does not
                                // check for IOException.
                                getView().dismissLoadingDialog();
                                EventBus.getDefault().post(new EditorEvent(1, getModel()));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                // Reached when updateModel fails on the computation thread; no EditorEvent is
                // posted, and only the data-sync failure message is traced.
                getView().dismissLoadingDialog();
                CreateUtils.trace(this, "Comic data sync fail", getActivity(), R.string.error_data_sync_fail);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void setAddCharacterType(int addCharacterType) {
        // Stores the type on the model only; nothing in this class reads it back.
        EditorModel editorModel = getModel();
        editorModel.setAddCharacterType(addCharacterType);
    }

    /**
     * Picks the step: not big gives 1; big with a template gives 10; big with a null or empty key
     * gives 2. For example, closeAndCreate(true, "") gives TextUtils.isEmpty true, so close(2)
     * runs.
     */
    public void closeAndCreate(boolean isBigBlock, String templateKey) {
        if (isBigBlock) {
            if (!TextUtils.isEmpty(templateKey)) {
                // The key is stored before close, so it is already in the model when close posts
                // the event.
                getModel().setTemplateKey(templateKey);
                close(10);
            } else {
                close(2);
            }
        } else {
            close(1);
        }
    }

    public void closeAndCopy() {
        // Step 5 is not 6, 8 or 9, so copying also captures and saves a preview first.
        close(5);
    }

    public VertexBufferObjectManager getVBOM() {
        // Returns the manager taken from the constructor's activity; resume does not refresh it.
        return _vbom;
    }

    public void changed() {
        // Only sets the model's changed flag; nothing in this class reads it.
        getModel().setChanged(true);
    }

    /**
     * 加载保存过后的对象
     */
    public void loadFrom(BlockJson data) {
        // _shown is set before anything is loaded, even when the data has no background and no
        // entities.
        _shown = true;
        if (data.getBg() != null) {
            // The background is applied at once, while entities are resolved asynchronously by
            // initCharacterInfo.
            getView().fromBGData(data.getBg());
        }
        if (data.getEntities() != null) {
            CreateUtils.trace(this, "getView().getBlockCanvas().getScaledBounds()==" + getView().getBlockCanvas().getScaledBounds());
            // The dialog is shown only for a non-empty entity list, but the callback dismisses it
            // either way, so an empty list does not leave a dialog open.
            if (data.getEntities().size() > 0) {
                getView().showLoadingDialog(getActivity().getString(R.string.common_please_wait), false);
            }
            // Character info is built from the editor bounds and the QDIY manager, which must be
            // set first; the resulting array is handed to the view in the callback.
            data.initCharacterInfo(getBounds(), mQDIYDataManager, new BlockJson.BlockJsonCharacterInfoCallBack() {
                @Override
                public void getCallCharacterInfos(JsonArray entitiesArr) {
                    getView().fromEntitiesArray(entitiesArr);
                    getView().dismissLoadingDialog();
                }
            });

        }
    }

    public void resume(CreateActivity createActivity) {
        // Points the controller at a new CreateActivity instance; _vbom and _bounds keep the
        // values from the constructor.
        _activity = createActivity;
    }

    public void startShop(int type) {
        // Does nothing unless the activity's main controller and its view both exist.
        if (getActivity().getController() != null && getActivity().getController().getView() != null) {
            // The shop receives "3" for big blocks and "2" otherwise, together with the caller's
            // type.
            getActivity().getController().getView().showCloudShop(getModel().isBigBlock() ? "3" : "2", type);
        }
    }
}
