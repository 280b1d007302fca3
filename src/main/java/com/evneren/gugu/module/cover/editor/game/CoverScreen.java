/*
 * Runs the libGDX screen of the cover editor. It builds a stage holding one CoverEditorBlockGroup
 * that draws and edits the cover's BlockData, and it implements ICoverEditorInput so the Android
 * side can add, reorder, restyle or export entities. Requests that need background work or UI
 * feedback are pushed into PublishSubjects. The RxJava chains behind those subjects are wired once
 * in the constructor: they do the work off the main thread and report to ICoverEditorOutput on the
 * Android main thread. Touch states and knob clicks from the block group come back through two
 * listener fields into the same subjects. Most group-dependent methods do nothing until init has
 * created the group, and dispose releases the subscriptions, the group and the stage.
 */
package com.evneren.gugu.module.cover.editor.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.module.cover.editor.contract.CreateTemplateCallback;
import com.evneren.gugu.module.cover.editor.contract.EditorDataChangeCallback;
import com.evneren.gugu.module.cover.editor.contract.ICoverEditorInput;
import com.evneren.gugu.module.cover.editor.contract.ICoverEditorOutput;
import com.evneren.gugu.module.cover.editor.data.CoverJson;
import com.evneren.gugu.module.cover.editor.data.CoverTemplateForm;
import com.evneren.gugu.module.cover.editor.data.TextStyle;
import com.evneren.gugu.module.cover.home.event.CoverHomeEvent;
import com.evneren.gugu.modules.creation.data.BgEntityData;
import com.evneren.gugu.modules.creation.data.BlockData;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.CharacterPartEntityData;
import com.evneren.gugu.modules.creation.data.CloudEntityData;
import com.evneren.gugu.modules.creation.data.DialogueEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.gugu.modules.creation.factory.CreationDataFactory;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TimeUtil;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.gdx.AbsScreen;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguStage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Editor screen whose constructor only wires streams; the stage and block group exist only after
 * init, so every public method that touches blockEditorGroup checks it for null first.
 */
class CoverScreen extends AbsScreen implements ICoverEditorInput {

    /**
     * Space kept above the block, in dp, converted to world units by the stage on each relayout.
     */
    private static final float BLOCK_PADDING_TOP_DP = 75;
    /**
     * Initial space kept below the block, in dp; sceneSizeChange later replaces it in the
     * bottomPadding field.
     */
    private static final float BLOCK_PADDING_BOTTOM_DP = 175;

    /**
     * Cover kind; the value 2 selects a 716x1036 capture size, fit-to-area scaling and an enlarged
     * default scale for new characters, and any other value gives 1280x800 at scale 1.
     */
    private final int coverType;
    /**
     * Vertical alignment mask; while it holds Align.top, the block is pinned under the top padding
     * instead of being centred.
     */
    private int         align                = Align.top;
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * Drives the progress dialog: true shows it and false hides it, and the String half is always
     * null here.
     */
    private PublishSubject<Pair<Boolean,String>>           processSubject         = PublishSubject.create();
    private PublishSubject<String>                         errorMessageSubject    = PublishSubject.create();
    /**
     * Pairs a character with a requested direction; the chain skips pairs whose character already
     * faces that way.
     */
    private PublishSubject<Pair<CharacterEntityData, Integer>> directionChange        = PublishSubject.create();
    private PublishSubject<CharacterEntityData>                nextDirectionSubject   = PublishSubject.create();
    private PublishSubject<Pair<String, TextStyle>>            textChangeSubject      = PublishSubject.create();
    private PublishSubject<MetaData>                        knobMoreSubject        = PublishSubject.create();
    /**
     * Selection and touch events from the block group, handled on the main thread to show or hide
     * the editing panels.
     */
    private PublishSubject<Pair<CoverEditorBlockGroup.State, MetaData>>        stateSubject           = PublishSubject.create();
    private PublishSubject<CreateTemplateCallback>          generateTemplateSubject = PublishSubject.create();
    private PublishSubject<Boolean>                      generateImageSubject   = PublishSubject.create();
    private PublishSubject<EditorDataChangeCallback>      queryChangeSubject     = PublishSubject.create();
    private PublishSubject<Boolean>                      saveImageSubject       = PublishSubject.create();
    /**
     * Each emission re-captures the baseline JSON that later change queries are compared against.
     */
    private PublishSubject<Boolean>                      resetQueryChangeSubject = PublishSubject.create();
    /**
     * Menu visibility requests, sampled so that rapid toggles collapse to the latest value.
     */
    private PublishSubject<Boolean>                      menuVisibleSubject   = PublishSubject.create();

    /**
     * Read by the save-image subscriber once the export finishes; set before each saveImageSubject
     * emission.
     */
    private boolean isFinishAfterSave;

    private final BlockData blockData;
    /**
     * Bottom padding in dp, starting at BLOCK_PADDING_BOTTOM_DP and updated by sceneSizeChange.
     */
    private float bottomPadding;
    private GuguStage               stage;
    private CoverEditorBlockGroup blockEditorGroup;

    CoverScreen(ICoverEditorOutput iCoverEditorOutput, int coverType, CoverJson coverJson) {
        this.coverType = coverType;
        this.blockData = coverJson.getBlock();
        this.bottomPadding = BLOCK_PADDING_BOTTOM_DP;

        // Baseline stream: startWith makes a snapshot of the block's query JSON at construction,
        // and each reset emission takes a fresh snapshot.
        final Observable<String> originDataChain = resetQueryChangeSubject.subscribeOn(Schedulers.io())
                .startWith(true)
                .map(aBoolean -> QueryUtils.genQueryBlockJson(coverJson.getBlock()));
        // Change query: each callback is paired with the latest baseline, the current query JSON
        // is rebuilt and compared as a string, and the callback gets (changed, dataEmpty). An
        // initial NONE callback runs once at startup. switchMap drops an unfinished comparison
        // when a newer query arrives. Under withLatestFrom, a query made before any baseline
        // exists is dropped.
        mDisposables.add(queryChangeSubject.subscribeOn(Schedulers.io())
        .startWith(new EditorDataChangeCallback.NONE())
        .withLatestFrom(originDataChain, (callback, origin) -> Pair.create(origin, callback))
        .switchMap(pair -> {
            String originJson = pair.first;
            EditorDataChangeCallback callback = pair.second;
            return Observable.fromCallable(() -> QueryUtils.genQueryBlockJson(coverJson.getBlock()))
                    .map(s -> TextUtils.equals(s, originJson))
                    .map(dataChange -> Pair.create(callback, dataChange));
        }).observeOn(AndroidSchedulers.mainThread())
        .subscribe(pair -> pair.first.onDataChange(!pair.second, blockEditorGroup.isDataEmpty())));

        // sample emits only the latest value within each 200 ms window. For example, a hide
        // followed by a show 50 ms later reaches setMenuVisible as just the show.
        mDisposables.add(menuVisibleSubject.sample(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iCoverEditorOutput::setMenuVisible));

        // common
        mDisposables.add(processSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair->iCoverEditorOutput.showProcessDialog(pair.first, pair.second)));

        // Every message raised in the chains, including turn errors and export results, reaches
        // the user through showMessage on the main thread.
        mDisposables.add(errorMessageSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(iCoverEditorOutput::showMessage));

        // Turn to a chosen direction. The progress dialog is shown and turnToDirection runs. A
        // failure shows its description and becomes (false, direction). The dialog is hidden, and
        // only successful turns update the knob UI. switchMap cancels a turn still in flight when
        // a newer request arrives.
        mDisposables.add(directionChange.subscribeOn(Schedulers.io())
                .filter(pair -> pair.first.getDirection() != pair.second)
                .doOnNext(data -> processSubject.onNext(Pair.create(true, null)))
                .switchMap(pair -> {
                    CharacterEntityData characterEntityData = pair.first;
                    final int direction = pair.second;
                    return characterEntityData.turnToDirection(direction)
                            .doOnError(throwable -> errorMessageSubject.onNext(ExceptionUtils.getDescription(throwable)))
                            .map(aBoolean -> Pair.create(aBoolean, direction))
                            .onErrorReturnItem(Pair.create(false, direction));
                })
                .doOnNext(data -> processSubject.onNext(Pair.create(false, null)))
                .onErrorReturnItem(Pair.create(false, 0))
                .filter(pair -> pair.first)
                .map(pair -> pair.second)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newDirection -> {
                    iCoverEditorOutput.onCharacterTurningKnobRequest(true);
                    iCoverEditorOutput.onCharacterTurningKnobChanged(newDirection);
                }));

        // Cycle to the next direction from the turn knob. -233 is emitted in place of an error
        // after the message is shown, and the filter below keeps it from reaching the knob UI.
        mDisposables.add(nextDirectionSubject.subscribeOn(Schedulers.io())
                .doOnNext(data -> processSubject.onNext(Pair.create(true, null)))
                .switchMap(data -> data.turnToNextDirection()
                        .doOnError(throwable -> errorMessageSubject.onNext(ExceptionUtils.getDescription(throwable)))
                        .onErrorReturnItem(-233))
                .doOnNext(data -> processSubject.onNext(Pair.create(false, null)))
                .filter(direction -> direction != -233)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(newDirection -> {
                    iCoverEditorOutput.onCharacterTurningKnobRequest(true);
                    iCoverEditorOutput.onCharacterTurningKnobChanged(newDirection);
                }));

        // Text edits are sampled once per second, so only the latest text and style in each window
        // are written into the selected dialogue entity. A null text or null style leaves that
        // part unchanged.
        mDisposables.add(textChangeSubject.subscribeOn(Schedulers.io())
                .sample(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    final String text = pair.first;
                    final TextStyle textStyle = pair.second;
                    // The group may not exist yet if init has not run, and then the sampled edit
                    // is dropped.
                    if (blockEditorGroup != null) {
                        MetaData metaData = blockEditorGroup.getSelectedMetaData();
                        if (metaData == null) {
                            LogUtils.e("try to update text, but there is no select MataData");
                            return;
                        }
                        if (metaData instanceof DialogueEntityData) {
                            DialogueEntityData textEntityData = (DialogueEntityData) metaData;
                            if (text != null) {
                                textEntityData.setText(text);
                            }
                            if (textStyle != null) {
                                textEntityData.setFontId(textStyle.fontId);
                                textEntityData.setFontFamily(textStyle.fontFamily);
                                textEntityData.setFontUrl(textStyle.fontUrl);

                                textEntityData.setFontColor(textStyle.fontColor);
                                // Font size goes through getFontSizeAsUnit, not the raw TextStyle
                                // value.
                                textEntityData.setFontSize(textStyle.getFontSizeAsUnit());

                                textEntityData.setFontBorderSize(textStyle.stokeSize);
                                textEntityData.setFontBorderColor(textStyle.stokeColor);

                                textEntityData.setFontShadowX(textStyle.shadowOffsetX);
                                textEntityData.setFontShadowY(textStyle.shadowOffsetY);
                                textEntityData.setFontShadowColor(textStyle.shadowColor);
                            }
                        } else {
                            LogUtils.e("try to update text on a not DialogueEntityData meta.");
                        }
                    }
                }));

        // Export to the photo library. Passing null to createBlockImage saves into the public
        // picture directory and registers the file with the media store. Only an existing file
        // counts as success, which shows the exported message, posts CoverHomeEvent 102 and, if
        // requested, finishes the editor.
        mDisposables.add(saveImageSubject.subscribeOn(Schedulers.io())
                .doOnNext(data -> processSubject.onNext(Pair.create(true, null)))
                .switchMap(data -> createBlockImage(null))
                .doOnNext(data -> processSubject.onNext(Pair.create(false, null)))
                .filter(File::exists)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    errorMessageSubject.onNext(GuGuContextUtil.getApplication().getString(R.string.exported));
                    EventBus.getDefault().post(new CoverHomeEvent(102));
                    if (isFinishAfterSave) {
                        iCoverEditorOutput.notifyFinish();
                    }
                }));

        // menu request
        mDisposables.add(knobMoreSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> iCoverEditorOutput.onEntityLayerKnobRequest(true)));

        // Maps block-group states to panel requests. Unselect and delete close the knob and the
        // panel matching the entity type, and delete also closes the character turning knob.
        // Select opens the character knob and editor, or the font panel with the entity's limit,
        // text and style. End of touch shows the menu, and end of pan hides it only while
        // something is selected.
        mDisposables.add(stateSubject.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(pair -> {
            final CoverEditorBlockGroup.State state = pair.first;
            final MetaData metaData = pair.second;
            if (state == CoverEditorBlockGroup.State.ENTITY_UNSELECTED) {
                iCoverEditorOutput.onEntityLayerKnobRequest(false);
                if (metaData instanceof CharacterEntityData) {
                    iCoverEditorOutput.onCharacterEditorPanelRequest(false, null);
                } else if (metaData instanceof DialogueEntityData) {
                    iCoverEditorOutput.onFontEditorPanelRequest(false, -1, null, null);
                }
            } else if (state == CoverEditorBlockGroup.State.ENTITY_SELECTED) {
                if (metaData instanceof CharacterEntityData) {
                    iCoverEditorOutput.onCharacterTurningKnobRequest(true);
                    CharacterEntityData characterEntityData = (CharacterEntityData) metaData;
                    iCoverEditorOutput.onCharacterTurningKnobChanged(characterEntityData.getDirection());
                    iCoverEditorOutput.onCharacterEditorPanelRequest(true, characterEntityData);
                } else if (metaData instanceof DialogueEntityData) {
                    DialogueEntityData textEntityData = (DialogueEntityData) metaData;
                    iCoverEditorOutput.onFontEditorPanelRequest(true, textEntityData.getLimit(), textEntityData.getText(), TextStyle.styleConvert(textEntityData));
                }
            } else if (state == CoverEditorBlockGroup.State.ENTITY_DELETED) {
                iCoverEditorOutput.onEntityLayerKnobRequest(false);
                if (metaData instanceof CharacterEntityData) {
                    iCoverEditorOutput.onCharacterTurningKnobRequest(false);
                    iCoverEditorOutput.onCharacterEditorPanelRequest(false, null);
                } else if (metaData instanceof DialogueEntityData) {
                    iCoverEditorOutput.onFontEditorPanelRequest(false, -1, null, null);
                }
            } else if (state == CoverEditorBlockGroup.State.END_OF_TOUCH) {
                menuVisibleSubject.onNext(true);
            } else if (state == CoverEditorBlockGroup.State.END_OF_PAN) {
                if (blockEditorGroup != null && blockEditorGroup.getSelectedMetaData() != null) {
                    menuVisibleSubject.onNext(false);
                }
            }
        }));

        // Template generation. The cover JSON is written and the block image is captured into a
        // new randomly named server-dir path; zipWith waits for both. The combined result becomes
        // a CoverTemplateForm carrying resource IDs, and any error inside becomes (callback, null)
        // so the outer stream keeps running.
        mDisposables.add(generateTemplateSubject.subscribeOn(Schedulers.io())
                .doOnNext(data -> processSubject.onNext(Pair.create(true, null)))
                .switchMap(callback -> {
                    String qiniuCoverTemplateImagePath = QiniuUtil.newQiniuCoverTemplateImagePath(QiniuUtil.newCoverTemplateImageFileName(SecureUtil.getRandomInt()));
                    File file = FileUtil.getFile(FileUtil.getServerDir(), qiniuCoverTemplateImagePath);

                    return saveCoverJson(coverJson)
                            .zipWith(createBlockImage(file), (Pair<File, String> jsonFilePathPair, File imagePath) -> new Pair<>(Pair.create(jsonFilePathPair.first, jsonFilePathPair.second), imagePath))
                            .map(pair -> {
                                // createBlockImage emits a non-existent file instead of failing,
                                // so existence is checked here and a missing image is turned into
                                // an error, which reaches the callback as onError.
                                if (!pair.second.exists()) {
                                    throw new IllegalStateException("template image not created");
                                }
                                CoverTemplateForm coverTemplateForm = new CoverTemplateForm(pair.second,
                                        qiniuCoverTemplateImagePath,
                                        pair.first.first,
                                        pair.first.second);

                                BlockData blockData = coverJson.getBlock();

                                // 装饰物ID
                                StringBuilder decorationStringBuilder = new StringBuilder();
                                // 文字样式ID
                                StringBuilder textBuilder = new StringBuilder();
                                StringBuilder bodyPartsIdBuilder = new StringBuilder();
                                for (MetaData m : blockData.getAllEntities()) {

                                    // Font IDs are joined in entity order, with empty strings kept
                                    // so positions line up. For example, fonts "a", none and "b"
                                    // give "a,,b".
                                    if (m instanceof DialogueEntityData) {

                                        String fontId = ((DialogueEntityData) m).getFontId();
                                        if(TextUtils.isEmpty(fontId)){
                                            fontId = "";
                                        }
                                        textBuilder.append(fontId);
                                        textBuilder.append(",");

                                    } else if (m instanceof CloudEntityData) {

                                        // Layer 200 is the one addFilter assigns, so it yields
                                        // filterId (a later filter entity overwrites an earlier
                                        // one); layer 100 entities are collected as decoration
                                        // IDs, and other layers are ignored.
                                        int layer = m.getLayer();
                                        if (200 == layer) {

                                            coverTemplateForm.filterId = ((CloudEntityData) m).getResAtomID();

                                        } else if (100 == layer) {

                                            decorationStringBuilder.append(((CloudEntityData) m).getResID());
                                            decorationStringBuilder.append(",");

                                        }

                                    } else if (m instanceof CharacterEntityData) {

                                        List<CharacterPartEntityData> characterParts = ((CharacterEntityData) m).getCharacterParts();
                                        if (!CollectionUtils.isEmpty(characterParts)) {
                                            for (CharacterPartEntityData selectedCharacterPart : characterParts) {
                                                bodyPartsIdBuilder.append(selectedCharacterPart.getResID())
                                                        .append(',');
                                            }
                                        }
                                    }
                                }
                                // Each builder ends with a trailing comma that is cut off, so
                                // "3,5," becomes "3,5"; an empty builder leaves its form field at
                                // its prior value.
                                if (decorationStringBuilder.length() > 0) {
                                    coverTemplateForm.decorationId = decorationStringBuilder.substring(0, decorationStringBuilder.length() - 1);
                                }

                                if (textBuilder.length() > 0) {
                                    coverTemplateForm.fontId = textBuilder.substring(0, textBuilder.length() - 1);
                                }

                                if (bodyPartsIdBuilder.length() > 0) {
                                    coverTemplateForm.bodyPartsId = bodyPartsIdBuilder.substring(0, bodyPartsIdBuilder.length() - 1);
                                }

                                return Pair.create(callback, coverTemplateForm);
                            }).onErrorReturnItem(Pair.create(callback, null));
                }).doOnNext(data -> processSubject.onNext(Pair.create(false, null)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> {
                    final CreateTemplateCallback callback = pair.first;
                    final CoverTemplateForm coverTemplate = pair.second;
                    // A null form means some step failed inside the switchMap, and the callback
                    // gets an error instead of a template.
                    if(coverTemplate == null){
                        callback.onError("生成Json失败");
                    } else {
                        callback.onTemplateCreate(coverTemplate);
                    }
                }));

        // Captures the block into a fresh randomly named server-dir file and hands the main thread
        // both the local file and the generated remote path; emissions whose file does not exist
        // are filtered out.
        mDisposables.add(generateImageSubject.subscribeOn(Schedulers.io())
        .doOnNext(data -> processSubject.onNext(Pair.create(true, null)))
                .switchMap(b -> {
                    String qiniuCoverTemplateImagePath = QiniuUtil.newQiniuCoverTemplateImagePath(QiniuUtil.newCoverTemplateImageFileName(SecureUtil.getRandomInt()));
                    File savedFile = FileUtil.getFile(FileUtil.getServerDir(), qiniuCoverTemplateImagePath);
                    return createBlockImage(savedFile).map((imagePath)->Pair.create(imagePath, qiniuCoverTemplateImagePath));
                }).doOnNext(data -> processSubject.onNext(Pair.create(false, null)))
                .filter(pair -> pair.first.exists())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> iCoverEditorOutput.onEditorImageSaved(pair.first, pair.second)));
    }

    /**
     * Produces a JPEG of the block. If no group exists yet it emits nothing. If a file named after
     * the group's current image UUID already exists in the public picture directory, that file is
     * emitted as is and outputImageFile is not used. Otherwise the group is captured at the cover
     * type's size and saved. Errors show a message and emit new File("fake-file"), so callers
     * decide success with exists().
     */
    private Observable<File> createBlockImage(@Nullable File outputImageFile) {
        return Observable.just(true)
                .filter(aBoolean -> blockEditorGroup != null)
                .map(aBoolean -> {
                    String currentImageUUid = blockEditorGroup.getCurrentImageUUid();
                    File imagePath = new File(FileUtil.getPublicPictureDir(), currentImageUUid + ".jpg");
                    return Pair.create(imagePath.exists(), imagePath);
                })
                .switchMap(pair -> {
                    if(pair.first){
                        return Observable.just(pair.second);
                    } else {
                        final float width = coverType == 2 ? 716f : 1280f;
                        final float height = coverType == 2 ? 1036f : 800f;

                        // The capture yields the image UUID and the bitmap, and the UUID names the
                        // file when no output file was given.
                        return blockEditorGroup.captureBlock((int)width, (int)height)
                                .flatMap(capture -> {
                                    final String imageUUid = capture.first;
                                    final Bitmap bitmap = capture.second;
                                    final File file = outputImageFile == null ? new File(FileUtil.getPublicPictureDir(), imageUUid + ".jpg") : outputImageFile;
                                    // Writing the bitmap is blocking work, so it runs on the io
                                    // scheduler.
                                    return Observable.fromCallable(() -> {
                                        FileUtil.saveBitmapToFile(bitmap, ".jpg", file);
                                        // Only library exports are inserted into MediaStore and
                                        // announced with a media-scan broadcast; files for an
                                        // explicit output path are just written.
                                        if(outputImageFile == null){
                                            MediaStore.Images.Media.insertImage(AppUtils.getApplication().getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                                            AppUtils.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                        }
                                        return file;
                                    }).subscribeOn(Schedulers.io());
                                });
                    }
                })
                .doOnError(throwable -> {
                    errorMessageSubject.onNext("生成图片状态异常");
                    throwable.printStackTrace();
                })
                .onErrorReturnItem(new File("fake-file"));
    }

    @Override
    @CallSuper
    public void init(GuguAssetManager assetManager, Batch batch, ShapeRenderer shapeRenderer) {
        // setToOrtho(true) makes the camera y-down, so the block positions below measure downward
        // from the top of the stage.
        OrthographicCamera orthographicCamera = new OrthographicCamera();
        orthographicCamera.setToOrtho(true);
        // ExtendViewport keeps at least a 640x400 world and extends one axis to match the screen's
        // aspect ratio, so stage width or height may exceed these values.
        ExtendViewport viewport = new ExtendViewport(640f, 400f, orthographicCamera);
        stage = new GuguStage(viewport, batch);
        stage.setDebugAll(false);

        // Listeners are field initializers and already exist when they are attached here.
        blockEditorGroup = new CoverEditorBlockGroup(coverType, assetManager, batch, shapeRenderer);
        blockEditorGroup.setBlockData(blockData);
        blockEditorGroup.setOnActionListener(mActionListener);
        blockEditorGroup.setStateChangeListener(mStateChangeListener);

        stage.addActor(blockEditorGroup);
        // Layout needs both the stage size and the group's own size, so it runs after the group is
        // added.
        resetBlockEditorGroupLocation();

        super.init(assetManager, batch, shapeRenderer);
    }

    /**
     * Scales and places the group inside the area between the top and bottom paddings. For cover
     * type 2 the scale is the one that fits the block into that area. For example, a 640-wide,
     * 900-high area and a 400x600 block give ratio 1.406 below blockRatio 1.5, so scale = 900/600
     * = 1.5, and the width fits too, since 400 x 1.5 = 600 is within 640. Other types stay at
     * scale 1. The x position centres the scaled width horizontally.
     */
    private void resetBlockEditorGroupLocation() {
        if (blockEditorGroup != null) {
            float topPadding  = stage.dpH2WorldSize(BLOCK_PADDING_TOP_DP);
            float bottomPadding = stage.dpH2WorldSize(this.bottomPadding);
            float stageWidth = stage.getWidth();
            float stageUsableHeight = stage.getHeight() - topPadding - bottomPadding;
            float ratio = stageUsableHeight/stageWidth;
            float blockRatio = blockEditorGroup.getHeight()/blockEditorGroup.getWidth();
            float scale = 1f;
            if (coverType == 2) {
                if(ratio > blockRatio) {
                    scale = stageWidth/blockEditorGroup.getWidth();
                } else {
                    scale = stageUsableHeight/blockEditorGroup.getHeight();
                }
            } else {
                scale = 1f;
            }
            blockEditorGroup.setScale(scale);

            // Centred position in the usable area, offset by the top padding; the Align.top check
            // below replaces it.
            float y = (stageUsableHeight - blockEditorGroup.getHeight() * scale) / 2 + topPadding;
            // 顶部对齐
            if ((align & Align.top) > 0) {
                y = topPadding;
            }

            blockEditorGroup.setPosition((stageWidth - blockEditorGroup.getWidth() * scale) / 2, y);
        }
    }

    /**
     * sceneSizeChange: the incoming size is in pixels, and it is converted to dp with 65 dp added.
     * For example, 300 dp of panel gives a bottom padding of 365 dp, after which the block is
     * relaid out.
     */
    @Override
    public void sceneSizeChange(int sceneSize) {
        bottomPadding = ScreenUtil.pxToDp(sceneSize) + 65;
        resetBlockEditorGroupLocation();
    }

    @Override
    public void clearAllSelectionInEditor() {
        if(blockEditorGroup != null){
            blockEditorGroup.cancelSelectEntity();
        }
    }

    @Override
    public void addBackground(@NonNull BgEntityData backgroundEntityData) {
        // Backgrounds are forced onto layer 0 before being added.
        backgroundEntityData.setLayer(0);
        blockData.addMetaDataAndSetToDefault(backgroundEntityData);
    }

    @Override
    public void addCharacter(@NonNull CharacterEntityData characterEntityData) {
        // For cover type 2, the 1.6 scale is applied after the defaults are set, so the defaults
        // do not overwrite it.
        blockData.addMetaDataAndSetToDefault(characterEntityData);
        if (coverType == 2) {
            characterEntityData.setScale(1.6f);
        }
    }

    @Override
    public void replaceCharacter(@NonNull CharacterEntityData characterEntityData) {
        // Replacing is handled by the group, which decides which character is swapped.
        if(blockEditorGroup != null){
            blockEditorGroup.replaceMaskedCharacter(characterEntityData);
        }
    }

    /**
     * Emits a turn request only when the selection is a character; the chain does the turn off the
     * main thread.
     */
    @Override
    public void turnCharacterWithDirection(int direction) {
        if(blockEditorGroup != null){
            MetaData metaData = blockEditorGroup.getSelectedMetaData();
            if(metaData instanceof CharacterEntityData){
                final CharacterEntityData characterEntityData = (CharacterEntityData) metaData;
                directionChange.onNext(Pair.create(characterEntityData, direction));
            }
        }
    }

    /**
     * Deselects only when the current selection is a character; any other selection is left as is
     * and logged.
     */
    @Override
    public void characterEditDone() {
        if(blockEditorGroup != null){
            MetaData metaData = blockEditorGroup.getSelectedMetaData();
            if(metaData == null){
                LogUtils.e("try to un select character, but there is no select MataData");
                return;
            }
            if(metaData instanceof CharacterEntityData){
                blockEditorGroup.cancelSelectEntity();
            } else {
                LogUtils.e("try to un select character on a not CharacterEntityData meta.");
            }
        }
    }

    /**
     * Moves the selected entity one step up in the block's z order; nothing happens without a
     * selection.
     */
    @Override
    public void selectedEntityLayerForward() {
        if(blockEditorGroup != null){
            MetaData metaData = blockEditorGroup.getSelectedMetaData();
            if(metaData != null){
                blockData.pullMetaDataUpZ(metaData);
            }
        }
    }

    /**
     * Counterpart of selectedEntityLayerForward, moving the selected entity down in z order.
     */
    @Override
    public void selectedEntityLayerBackward() {
        if(blockEditorGroup != null){
            MetaData metaData = blockEditorGroup.getSelectedMetaData();
            if(metaData != null){
                blockData.pushMetaDataDownZ(metaData);
            }
        }
    }

    @Override
    public void selectedEntityDuplicate() {
        if(blockEditorGroup != null){
            MetaData metaData = blockEditorGroup.getSelectedMetaData();
            if(metaData != null){
                blockData.copyMetaData(metaData);
            }
        }
    }

    @Override
    public void addDecoration(@NonNull CloudEntityData cloudEntityData) {
        blockData.addMetaDataAndSetToDefault(cloudEntityData);
    }

    @Override
    public void addTextField(@NonNull DialogueEntityData textEntityData) {
        blockData.addMetaDataAndSetToDefault(textEntityData);
        if(blockEditorGroup != null){
            blockEditorGroup.selectEntity(textEntityData);
        }
    }

    @Override
    public void updateSelectedTextField(@Nullable String text, @Nullable TextStyle textStyle) {
        textChangeSubject.onNext(Pair.create(text, textStyle));
    }

    /**
     * Deselects only a selected dialogue entity; any other selection is kept and logged.
     */
    @Override
    public void textFieldEditDone() {
        if(blockEditorGroup != null){
            MetaData metaData = blockEditorGroup.getSelectedMetaData();
            if(metaData == null){
                LogUtils.e("try to update text, but there is no select MataData");
                return;
            }
            if(metaData instanceof DialogueEntityData){
                blockEditorGroup.cancelSelectEntity();
            } else {
                LogUtils.e("try to update text on a not DialogueEntityData meta.");
            }
        }
    }

    @Override
    public void addFilter(CloudEntityData filter) {
        if(blockData != null){
            filter.setLayer(200);
            blockData.addMetaDataAndSetToDefault(filter);
        }
    }

    @Override
    public void clearFilter() {
        if(blockData != null){
            blockData.removeMetaDataByLayer(200);
        }
    }

    @Override
    public void changeEditorMode(@NonNull CoverGame.EditMode editMode) {
        if(blockEditorGroup != null){
            blockEditorGroup.changeEditorMode(editMode);
        }
    }

    @Override
    public void generateTemplateData(@NonNull CreateTemplateCallback callback) {
        generateTemplateSubject.onNext(callback);
    }

    /**
     * The answer arrives asynchronously on the main thread through the callback.
     */
    @Override
    public void queryEditorDataChange(EditorDataChangeCallback callback) {
        queryChangeSubject.onNext(callback);
    }

    @Override
    public void resetQueryEditorDataChange() {
        if(blockData != null){
            resetQueryChangeSubject.onNext(true);
        }
    }

    @Override
    public void generateEditorImageFile() {
        generateImageSubject.onNext(true);
    }

    /**
     * The flag must be set before the emission, because the save subscriber reads it when the
     * export finishes.
     */
    @Override
    public void saveImageAsPhoto(boolean isFinishAfterSave) {
        this.isFinishAfterSave = isFinishAfterSave;
        saveImageSubject.onNext(true);
    }

    // Render
    @Override
    public void show() {
        super.show();
        // Routes libGDX input to the stage so that the block group receives touches.
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void resize(int width, int height) {
        // The true argument re-centres the camera on the resized world before the group is placed
        // again.
        stage.getViewport().update(width, height, true);
        resetBlockEditorGroupLocation();
    }

    @Override
    public void render(float delta) {
        stage.render(delta);
    }

    /**
     * Disposing the subscriptions before the group and stage stops pending stream results from
     * reaching them after release.
     */
    @Override
    public void dispose() {
        super.dispose();
        mDisposables.clear();
        blockEditorGroup.onDispose();
        stage.dispose();
    }

    /**
     * Writes the cover as JSON on the io scheduler. A header records the editor versions, device,
     * app version, author and current time, and "block" holds the serialized BlockData. The file
     * goes to a randomly named path under the server directory, and the local file is emitted with
     * that path.
     */
    private Observable<Pair<File, String>> saveCoverJson(CoverJson tempCoverJson) {
        return Observable.just(tempCoverJson)
                .subscribeOn(Schedulers.io()) // 不要阻塞主线程了
                .map(coverJson -> {
                    JsonObject coverJsonObject = new JsonObject();
                    coverJsonObject.addProperty("editor_version", coverJson.getCoverEditorVersion());
                    coverJsonObject.addProperty("last_support_editor_version", coverJson.getLastSupportCoverEditorVersion());
                    coverJsonObject.addProperty("device", coverJson.getDevice());
                    coverJsonObject.addProperty("app_version", coverJson.getAppVersion());
                    coverJsonObject.addProperty("author_id", coverJson.getAuthorId());
                    coverJsonObject.addProperty("create_time", TimeUtil.getCurrentHumanTimeStr());
                    return Pair.create(coverJsonObject, coverJson.getBlock());
                })
                .map(pair -> {
                    JsonObject jsonObject = pair.first;
                    BlockData blockData = pair.second;
                    JsonElement serializeMetaDataAsJson = CreationDataFactory.get().serializeMetaDataAsJson(blockData);
                    jsonObject.add("block", serializeMetaDataAsJson);
                    return jsonObject;
                })
                .map(json -> {
                    final String qiniuCoverTemplateJsonPath = QiniuUtil.newQiniuCoverTemplateJsonPath(QiniuUtil.newCoverTemplateJsonFileName(SecureUtil.getRandomInt()));
                    File savedJsonFile = FileUtil.newFile(FileUtil.getServerDir(), qiniuCoverTemplateJsonPath);
                    FileUtil.writeStrToFile(json.toString(), savedJsonFile);
                    return Pair.create(savedJsonFile, qiniuCoverTemplateJsonPath);
                });
    }

    /**
     * Forwards knob and save clicks from the block group into the subjects, so the work follows
     * the same threading as calls from the Android side.
     */
    private final CoverEditorBlockGroup.ActionListener mActionListener = new CoverEditorBlockGroup.ActionListener() {

        @Override
        public void onClickMoreKnob(MetaData selectedMetaData) {
            knobMoreSubject.onNext(selectedMetaData);
        }

        @Override
        public void onClickTurnKnob(MetaData selectedMetaData) {
            if (selectedMetaData instanceof CharacterEntityData) {
                nextDirectionSubject.onNext((CharacterEntityData) selectedMetaData);
            }
        }

        // A save started from the stage never finishes the editor, unlike saveImageAsPhoto(true).
        @Override
        public void onClickSave() {
            isFinishAfterSave = false;
            saveImageSubject.onNext(true);
        }
    };

    /**
     * Passes each state change and its entity to stateSubject, where it is handled on the main
     * thread.
     */
    private final CoverEditorBlockGroup.StateChangeListener mStateChangeListener = (state, metaData) -> {
        stateSubject.onNext(Pair.create(state, metaData));
    };
}
