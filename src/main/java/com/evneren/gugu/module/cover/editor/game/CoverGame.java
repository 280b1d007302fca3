/*
 * Runs the cover editor's game loop and turns an editor intent into a ready CoverScreen. Four
 * subjects connect the parts: init pushes intents, create pushes a surface-ready signal, and the
 * process and error subjects carry dialog state and failures to the output on the main thread.
 * Each intent becomes a CoverEditorModel, its document is loaded, and the result is joined with
 * the surface signal. The screen is therefore built only after both have arrived, whichever comes
 * first. dispose clears the subscriptions made in the constructor and releases the current screen.
 */
package com.evneren.gugu.module.cover.editor.game;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.evneren.gugu.data.model.cover.CoverTemplate;
import com.evneren.gugu.module.cover.editor.contract.ICoverEditorInput;
import com.evneren.gugu.module.cover.editor.contract.ICoverEditorOutput;
import com.evneren.gugu.module.cover.editor.data.CoverJson;
import com.evneren.gugu.modules.creation.data.CharacterEntityData;
import com.evneren.gugu.modules.creation.data.MetaData;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.gdx.GuguAssetManager;
import com.evneren.lib.gdx.GuguGame;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class CoverGame extends GuguGame {
    /**
     * Null until the first document has loaded and the surface exists, and null again after
     * dispose.
     */
    @Nullable
    private CoverScreen coverScreen;
    /**
     * Holds the constructor's three subscriptions so dispose can end them together.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();
    /**
     * true shows the progress dialog and false hides it; the string is passed through as the
     * dialog text and is null in every call here.
     */
    private PublishSubject<Pair<Boolean, String>> processSubject = PublishSubject.create();
    private PublishSubject<Throwable> errorSubject = PublishSubject.create();
    private PublishSubject<Intent> intentSubject = PublishSubject.create();
    private PublishSubject<Boolean> surfaceChangeSubject = PublishSubject.create();
    private final ICoverEditorOutput mOutput;

    public CoverGame(ICoverEditorOutput output) {
        this.mOutput = output;

        // All subscriptions are made here, before init or create can emit, because a
        // PublishSubject drops items sent while nobody is subscribed.
        mDisposables.add(processSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pair -> mOutput.showProcessDialog(pair.first, pair.second)));
        mDisposables.add(errorSubject.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(throwable -> {
                    // Each failure both shows its text and is handed to onDataError.
                    String msg = ExceptionUtils.getDescription(throwable);
                    mOutput.showMessage(msg);
                    mOutput.onDataError(throwable);
                }));
        // combineLatest waits for one loaded document and one surface signal, then emits again
        // whenever either side emits. A new intent after the screen exists therefore builds a
        // fresh screen from the latest document.
        mDisposables.add(
                Observable.combineLatest(
                intentSubject.subscribeOn(Schedulers.io())
                        .map(new Function<Intent, CoverEditorModel>() {
                    @Override
                    public CoverEditorModel apply(Intent intent) throws Exception {
                        // A missing extra_type falls back to 1, which gives the 640 by 400 block;
                        // the template arrives as a Parcelable under extra_url.
                        return new CoverEditorModel(intent.getIntExtra("extra_type", 1),
                                (CoverTemplate) intent.getParcelableExtra("extra_url"),
                                intent.getStringExtra("extra_img"),
                                intent.getStringExtra("extra_title"),
                                intent.getStringExtra("extra_name"));
                    }
                }).doOnNext(new Consumer<CoverEditorModel>() {
                    @Override
                    public void accept(CoverEditorModel coverEditorModel) throws Exception {
                        // Shows the dialog before loading begins; it is hidden either in the error
                        // handler below or once a document arrives.
                        processSubject.onNext(Pair.create(true, null));
                    }
                }).switchMap(new Function<CoverEditorModel, ObservableSource<Pair<CoverEditorModel, CoverJson>>>() {
                    // switchMap drops a load still running when a newer intent arrives, so only
                    // the latest intent's document reaches the screen.
                    @Override
                    public ObservableSource<Pair<CoverEditorModel, CoverJson>> apply(final CoverEditorModel coverEditorModel) throws Exception {
                        // On a failed load, the error is shown and the dialog is hidden here. The
                        // load then ends empty, so the chain stays up for a later intent.
                        return coverEditorModel.resolveTemplate()
                                .doOnError(new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        errorSubject.onNext(throwable);
                                        processSubject.onNext(Pair.create(false, null));
                                    }
                                })
                                .onErrorResumeNext(Observable.<CoverJson>empty())
                                .map(new Function<CoverJson, Pair<CoverEditorModel, CoverJson>>() {
                                    @Override
                                    public Pair<CoverEditorModel, CoverJson> apply(CoverJson coverJson) throws Exception {
                                        return Pair.create(coverEditorModel, coverJson);
                                    }
                                });
                    }
                }).doOnNext(new Consumer<Pair<CoverEditorModel, CoverJson>>() {
                    // Hides the dialog once a document has loaded.
                    @Override
                    public void accept(Pair<CoverEditorModel, CoverJson> pair) throws Exception {
                        processSubject.onNext(Pair.create(false, null));
                    }
                }),
                surfaceChangeSubject.subscribeOn(Schedulers.io()),
                    new BiFunction<Pair<CoverEditorModel, CoverJson>, Boolean, Pair<CoverEditorModel, CoverJson>>() {
                        // The surface flag only gates timing; its value is dropped and the loaded
                        // pair passes through unchanged.
                        @Override
                        public Pair<CoverEditorModel, CoverJson> apply(Pair<CoverEditorModel, CoverJson> coverEditorModelCoverJsonPair, Boolean aBoolean) throws Exception {
                            return coverEditorModelCoverJsonPair;
                        }
                    })
                        .map(new Function<Pair<CoverEditorModel,CoverJson>, Pair<Pair<CoverEditorModel, CoverJson>, Pair<Boolean, String>>>() {
                            @Override
                            public Pair<Pair<CoverEditorModel, CoverJson>, Pair<Boolean, String>> apply(Pair<CoverEditorModel, CoverJson> pair) throws Exception {
                                CoverJson coverJson = pair.second;
                                // hasPeople becomes true when any entity in the block is a
                                // character; a null or empty list leaves it false. The result
                                // pairs the document with that flag and an empty string.
                                boolean hasPeople = false;
                                List<MetaData> metaDataList = coverJson.getBlock().getAllEntities();
                                if (!CollectionUtils.isEmpty(metaDataList)) {
                                    for (MetaData metaData : metaDataList) {
                                        if (metaData instanceof CharacterEntityData) {
                                            hasPeople = true;
                                            break;
                                        }
                                    }
                                }
                                return new Pair<>(pair, Pair.create(hasPeople, ""));
                            }
                        })
                        .doOnError(new Consumer<Throwable>() {
                            // Catches failures from the mapping step and the combined stream; load
                            // failures were already turned into empty results inside switchMap.
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                                errorSubject.onNext(throwable);
                            }
                        }
        )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Pair<Pair<CoverEditorModel, CoverJson>, Pair<Boolean, String>>>() {
                            @Override
                            public void accept(Pair<Pair<CoverEditorModel, CoverJson>, Pair<Boolean, String>> data) throws Exception {
                                CoverEditorModel model = data.first.first;
                                CoverJson coverJson = data.first.second;
                                boolean hasPeople = data.second.first;
                                String anim = data.second.second;

                                // Runs on the main thread. Each emission replaces coverScreen with
                                // a new screen built from the document, so input() returns the
                                // newest one; onGamePrepared always gets false as its last
                                // argument here.
                                coverScreen = new CoverScreen(mOutput, model.getCoverType(), coverJson);
                                setScreen(coverScreen);
                                mOutput.onGamePrepared(model.getCoverType(), model.getCoverTemplate(), false);
                            }
                        }));
    }

    /**
     * Returns null before the first screen is built and after dispose, so callers must check.
     */
    public ICoverEditorInput input() {
        return coverScreen;
    }

    /**
     * May be called before create: the loaded document waits in combineLatest until the surface
     * signal arrives.
     */
    public void init(Intent intent) {
        intentSubject.onNext(intent);
    }

    @Override
    public void create() {
        super.create();
        setGameBgColor(Color.valueOf("#333333"));
        // Sent after the base setup; this releases any document already waiting and lets the first
        // screen be built.
        surfaceChangeSubject.onNext(true);
    }

    @Override
    public void dispose() {
        // The destroy callback is posted to the main thread through a subscription kept outside
        // mDisposables, so the clear() below does not cancel it.
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        mOutput.onGameDestroy();
                    }
                });
        mDisposables.clear();
        // The screen is disposed and dropped so that input() returns null from now on.
        if (coverScreen != null) {
            coverScreen.dispose();
            coverScreen = null;
        }
        super.dispose();
    }

    @Override
    protected void preLoad(GuguAssetManager assetManager) {
        // Queues the editor's textures before the base class runs its own loading; pangbai.9.png
        // is the nine-patch that CoverTextEntity draws behind adjustable text boxes.
        assetManager.load("Images/Create/btn_flip_50.png", Texture.class);
        assetManager.load("Images/Create/delete_red.png", Texture.class);

        assetManager.load("Images/Create/xz.png", Texture.class);
        assetManager.load("Images/Create/zs.png", Texture.class);
        assetManager.load("Images/Create/icon_qiehuan.png", Texture.class);
        assetManager.load("Images/Create/more.png", Texture.class);

        assetManager.load("Images/Create/btn_zoom_50.png", Texture.class);
        assetManager.load("Images/Create/pangbai.9.png", Texture.class);
        assetManager.load("Images/Movie/btn_kaishi_moren.png", Texture.class);
        assetManager.load("Images/Cover/btn_save.png", Texture.class);

        super.preLoad(assetManager);
    }

    public enum EditMode {
        HIGHLIGHT, EDIT, FILTER, SAVE
    }
}
