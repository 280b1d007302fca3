/*
 * Shows the cover of one movie single while its read model loads, then either blocks reading
 * behind a purchase dialog or offers to resume from saved reading history. onCreate and
 * onSaveState carry the single id and display flags across recreation, and onReady needs that id
 * and exits early without it. onReady zips the model load with a timed progress ticker, so the
 * loading bar animates and the cover stays up for a minimum time. The model is shared through the
 * parent MoviePresenter, and onNext hands the id and flags back to it to start reading, but only
 * once loading has finished and canNext allows it.
 */
package com.evneren.gugu.module.movie.read.cover;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.read.ReadMovieModel;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class PlayMovieSingleCoverPresenter extends MovieCoverPresenter {
    private String movieId;
    private boolean isProfessionComment = false;
    private ReadMovieModel readMovieModel;
    private boolean showOpenSerials = false;
    private boolean showAuthor = true;

    public PlayMovieSingleCoverPresenter(@NonNull CoverPreviewView view) {
        super(view);
    }

    @Override
    public void onCreate(@Nullable Bundle cycleSavedState, @Nullable Bundle startBundle) {
        super.onCreate(cycleSavedState, startBundle);
        // The start bundle wins over saved state; showAuthor defaults to true when the key is
        // absent, while the other booleans default to false.
        if (startBundle != null) {
            movieId = startBundle.getString("extra_id");
            isProfessionComment = startBundle.getBoolean("extra_boolean");
            showOpenSerials = startBundle.getBoolean("extra_show_open_serials");
            showAuthor = startBundle.getBoolean("extra_show_author", true);
        } else if (cycleSavedState != null) {
            movieId = cycleSavedState.getString("extra_id");
            isProfessionComment = cycleSavedState.getBoolean("extra_boolean");
            showOpenSerials = cycleSavedState.getBoolean("extra_show_open_serials");
            showAuthor =
                    cycleSavedState.getBoolean("extra_show_author", true);
        }
    }

    @Override
    public void onSaveState(@NonNull Bundle saveState) {
        super.onSaveState(saveState);
        saveState.putString("extra_id", movieId);
        saveState.putBoolean("extra_boolean", isProfessionComment);
        saveState.putBoolean("extra_show_open_serials", showOpenSerials);
        saveState.putBoolean("extra_show_author", showAuthor);
    }

    @Override
    public void onReady(@Nullable Bundle readyState) {
        super.onReady(readyState);
        // Without an id nothing can be loaded, so the screen reports an init error and leaves.
        if (TextUtils.isEmpty(movieId)) {
            ToastUtils.show(R.string.gugu_data_init_error);
            MovieUtil.goBack(getView());
            return;
        }

        // The read model lives on the parent presenter; if there is none, onReady stops silently
        // and no loading starts.
        MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getView());
        if (moviePresenter == null) {
            return;
        }
        Observable.zip(
                Observable.just(moviePresenter).flatMap(new Function<MoviePresenter, ObservableSource<ReadMovieModel>>() {
                    @Override
                    public ObservableSource<ReadMovieModel> apply(MoviePresenter moviePresenter) {
                        readMovieModel = moviePresenter.getReadMovieModel();
                        // Reuses the parent's model without reloading only when it already holds
                        // this same single id.
                        if (readMovieModel != null && readMovieModel.getMovie() != null
                                && movieId.equals(readMovieModel.getMovie().getSingleId())) {
                            return Observable.just(readMovieModel);
                        }

                        // A fresh model is created and registered on the parent only when none
                        // exists; an existing model for another single is reused and just
                        // reinitialised, keeping its original profession-comment flag.
                        if (readMovieModel == null) {
                            readMovieModel = new ReadMovieModel();
                            readMovieModel.setForProfessionComment(isProfessionComment);
                            moviePresenter.setReadMovieModel(readMovieModel);
                        }
                        return readMovieModel.initReadModel(movieId);
                    }
                }).doOnNext(new Consumer<ReadMovieModel>() {
                    @Override
                    public void accept(ReadMovieModel readMovieModel) {
                        //检测是否为真人互动创作
                        if (readMovieModel.getMovie() != null && readMovieModel.getMovie().getIsRoleVote() == 1) {
                            AnalyticsUtil.trackEvent("oxqh35"); //真人互动创作
                        }
                        // The third argument is 2 when the model reports isNext, otherwise 1.
                        getView().showCover(readMovieModel.getMovieCoverJson(),
                                readMovieModel.getMovie().getStyleDetail(), readMovieModel.isNext() ? 2 : 1);
                    }
                }).delay(1, TimeUnit.SECONDS),
                Observable.interval(100, TimeUnit.MILLISECONDS)
                        .observeOn(Schedulers.io())
                        .doOnNext(new Consumer<Long>() {
                            @Override
                            public void accept(Long progress) {
                                if (progress > 19) {
                                    getView().showCoverLoading(0.99f);
                                } else {
                                    getView().showCoverLoading(progress / 20f);
                                }
                            }
                        })
                        .filter(new Predicate<Long>() {
                            @Override
                            public boolean test(Long progress) {
                                return progress > 16;
                            }
                        })
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) {
                                if (!disposable.isDisposed()) {
                                    getView().showCoverLoading(0f);
                                }
                            }
                        }),
                new BiFunction<ReadMovieModel, Long, ReadMovieModel>() {
                    @Override
                    public ReadMovieModel apply(ReadMovieModel readMovieModel, Long progress) {
                        return readMovieModel;
                    }
                })
                .observeOn(Schedulers.io())
                .doOnNext(new Consumer<ReadMovieModel>() {
                    @Override
                    public void accept(ReadMovieModel readMovieModel) {
                        // An unbought single with purchase type 1 disables onNext and opens the
                        // pay dialog instead of checking history.
                        if (readMovieModel.getMovie().getHasBuy() == 0 && readMovieModel.getMovie().getPurchaseType() == 1) {
                            setCanNext(false);
                            getView().showCreationPayDialog(readMovieModel.getMovie().getSingleId(), readMovieModel.getMovie().getGroupId());
                        } else {
                            setCanNext(true);
                            ReadHistory history = DBManage.getInstance().findMovieSingleReadHistory(readMovieModel.getMovie().getSingleId());
                            // History is kept only when its stored data JSON matches the current
                            // single's JSON and it has an action id; in every other case it is
                            // deleted.
                            if (history != null && !TextUtils.isEmpty(history.getDataJson()) && TextUtils.equals(history.getDataJson(), readMovieModel.getMovie().getDataJson()) && !TextUtils.isEmpty(history.getActionId())) {
                                // count ends as the total number of actions over all scenes, and
                                // current is the 1-based position of the saved action across them,
                                // or 0 if it is not found.
                                int count = 0;
                                int current = 0;
                                List<BaseScene> scenes = readMovieModel.getMovieJson().scenes;
                                if (scenes != null && scenes.size() > 0) {
                                    for (BaseScene scene : scenes) {
                                        if (scene.actions != null) {
                                            // Once the saved action is found, later scenes are
                                            // still counted so that count reaches the full total.
                                            if (current == 0) {
                                                for (BaseAction baseAction : scene.actions) {
                                                    if (TextUtils.equals(history.getActionId(), baseAction.actionId)) {
                                                        // Example: the first scene has 4 actions and the
                                                        // saved action has order 2 in the second scene, so
                                                        // current = 2 + 4 + 1 = 7.
                                                        current = baseAction.order + count + 1;
                                                        break;
                                                    }
                                                }
                                            }
                                            count += scene.actions.size();
                                        }
                                    }
                                }
                                if (count > 0) {
                                    // Continuing the example with 10 actions in all: ceil(7 / 10.0
                                    // * 100) = 70, so the dialog shows 70.
                                    final int progress = (int) Math.ceil(current / (double) count * 100);
                                    // A result of 0 (action not found) or 100 gives nothing to
                                    // resume, so the history is deleted instead of prompting.
                                    if (progress > 0 && progress < 100) {
                                        getView().showReadProgress(progress, new ReadProgressDialog.OnReadProgressListener() {
                                            @Override
                                            public void onReadAgain() {
                                                // Starting over drops the saved history for this
                                                // single.
                                                DBManage.getInstance().deleteMovieSingleReadHistory(movieId);
                                            }

                                            @Override
                                            public void onReadRestore() {
                                                // Resuming goes through onNext, so the same loading
                                                // and canNext guards apply.
                                                onNext();
                                            }
                                        });
                                    } else {
                                        DBManage.getInstance().deleteMovieSingleReadHistory(readMovieModel.getMovie().getSingleId());
                                    }
                                } else {
                                    DBManage.getInstance().deleteMovieSingleReadHistory(readMovieModel.getMovie().getSingleId());
                                }
                            } else {
                                DBManage.getInstance().deleteMovieSingleReadHistory(readMovieModel.getMovie().getSingleId());
                            }
                        }
                    }
                })
                .compose(getView().bindToLifecycle())
                .subscribe(new Consumer<ReadMovieModel>() {
                    @Override
                    public void accept(ReadMovieModel readMovieModel) {
                        // Runs once the zipped model has passed the purchase and history step; it
                        // hides the loader and leaves preview mode.
                        getView().dismissCoverLoading();
                        getView().showPreviewMode(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Load errors are logged and shown as a toast.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    @Override
    public void onBack() {
        MovieUtil.goBack(getView());
    }

    @Override
    public void onNext() {
        // Ignored while the cover loader is showing or while the pay check has cleared canNext.
        MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getView());
        if (null == moviePresenter || getView().isCoverLoading() || !canNext()) {
            return;
        }
        moviePresenter.readMovieSingle(movieId, showOpenSerials, showAuthor);
    }
}
