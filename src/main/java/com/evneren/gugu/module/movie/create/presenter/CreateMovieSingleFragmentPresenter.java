/*
 * Presenter for the screen that builds one movie episode inside a serial. It restores or creates a
 * Movie plus a separate MovieCoverJson, and keeps both in step as the user picks a cover, style,
 * music and effects. On finish it checks the input, uploads the cover image and a generated
 * cover-motion JSON file when needed, then saves through the movie repository. The fields movie,
 * movieCoverJson and serialsId are shared state for every callback. onCreate must run first,
 * because it fills these fields that onReady and the click handlers read.
 */
package com.evneren.gugu.module.movie.create.presenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.UploadInfo;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.core.exception.ToastException;
import com.evneren.lib.core.json.JsonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Collects the user's choices in memory. Remote work happens only in onFinishClick, goBack's save
 * option and the default-style lookup in onReady.
 */
public class CreateMovieSingleFragmentPresenter extends AbsCreateMovieFragmentPresenter {

    private String serialsId;     // 只用于新创建单剧的时候
    /**
     * Stays null when onCreate received neither saved state nor arguments, which is why most
     * methods check it before use.
     */
    private Movie movie;
    private MovieCoverJson movieCoverJson;      // 因为Movie中保存的movieCoverJson为地址而非数据，所以用这里用一个额外的数据来保存movie中movieCoverJson的具体信息

    public CreateMovieSingleFragmentPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle, @Nullable Bundle savedInstanceState) {
        super.onCreate(bundle, savedInstanceState);

        // Saved state takes priority over the arguments, so a recreated fragment keeps the
        // in-progress edits instead of starting again with a blank movie.
        if (savedInstanceState != null) {
            serialsId = savedInstanceState.getString("extra_serial_id");
            movie = (Movie) savedInstanceState.getSerializable("extra_data");
            movieCoverJson = (MovieCoverJson) savedInstanceState.getSerializable("extra_sub_data");
        } else if (bundle != null) {
            serialsId = bundle.getString("extra_serial_id");
            // A fresh Movie is linked to its serial only through the group id; its other fields
            // stay unset until the user fills them.
            movie = new Movie();
            movieCoverJson = new MovieCoverJson();
            movie.setGroupId(serialsId);
        } else {
            // 数据异常处理
            ToastUtils.show(R.string.gugu_data_init_error);
            // With no data to work from, the screen leaves right after the toast; the code below
            // still runs, but handlers skip a null movie.
            MovieUtil.goBack(getView());
        }

        // Style choices come back asynchronously from the parent MoviePresenter; bindToLifecycle
        // ends this subscription with the fragment, and null details are ignored.
        final MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getView());
        if (moviePresenter != null) {
            moviePresenter.subscribeChooseMovieStyle()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Consumer<MovieStyleDetail>() {
                        @Override
                        public void accept(MovieStyleDetail movieStyleDetail) {
                            if (movieStyleDetail != null) {
                                // The chosen style is written into movie before the view shows it,
                                // so onFinishClick's validation sees the same style id.
                                movie.setStyleDetail(movieStyleDetail);
                                getView().setStyle(movieStyleDetail.getTitle());
                            }
                        }
                    });
        }
    }

    @Override
    public void onReady(@Nullable Bundle savedInstanceState) {
        super.onReady(savedInstanceState);

        // The view is only drawn once a style is known or the lookup has failed, so the style
        // label is never shown before it is settled.
        if (movie != null) {
            if (movie.getStyleDetail() == null) {
                // The default style is looked up by the serial's group id when the movie has none,
                // which is the case for a newly created episode.
                RepositoryProvider.getMovieRepository().getDefaultStyle(movie.getGroupId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<MovieStyleDetail>bindToLifecycle())
                        .subscribe(new Consumer<MovieStyleDetail>() {
                            @Override
                            public void accept(MovieStyleDetail detail) {
                                movie.setStyleDetail(detail);
                                // The view gets the cover image URL, the title and the style title
                                // in that order; showCoverRes then draws the music and effect
                                // state.
                                getView().showSingleView(movie.getTitleImage(), movie.getTitle(), movie.getStyleDetail().getTitle());
                                getView().showCoverRes(movieCoverJson);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) {
                                // getDefaultStyle发生异常，新建单剧时动画风格选填
                                getView().showSingleView(movie.getTitleImage(), movie.getTitle(), "");
                                getView().showCoverRes(movieCoverJson);
                            }
                        });
            } else {
                // A restored movie that already has a style needs no lookup and is drawn at once.
                getView().showSingleView(movie.getTitleImage(), movie.getTitle(), movie.getStyleDetail().getTitle());
                getView().showCoverRes(movieCoverJson);
            }
        }

    }

    @Override
    public void onSaveState(@NonNull Bundle outState) {
        super.onSaveState(outState);
        // These keys must match the ones read back in onCreate, or state is lost when the fragment
        // is recreated.
        outState.putString("extra_serial_id", serialsId);
        outState.putSerializable("extra_data", movie);
        outState.putSerializable("extra_sub_data", movieCoverJson);
    }

    @Override
    public boolean goBack() {
        // Returns false, letting the caller handle back normally, when there is nothing to lose:
        // no movie, or an empty title field with no style and no cover image. For example, a typed
        // title alone makes the condition false, so the dialog is shown.
        if (movie == null || (TextUtils.isEmpty(getView().getWorkTitle())
                && (movie.getStyleDetail() == null)
                && TextUtils.isEmpty(movie.getTitleImage()))) {
            return false;
        }

        // The dialog offers save, which runs the full onFinishClick path, or quit, which finishes
        // the screen and drops the edits.
        ConfirmCommand command = new ConfirmCommand();
        command.title = ResourcesUtils.getString(R.string.movie_custom_res_exit_title);
        command.msg = ResourcesUtils.getString(R.string.movie_custom_res_exit_msg);
        command.accept = ResourcesUtils.getString(R.string.save);
        command.reject = ResourcesUtils.getString(R.string.movie_is_quit_after_save_quit);
        getView().showCommandDialog(command, new OnCommandListener() {
            @Override
            public void onRejectConfirmCommand(ConfirmCommand command) {
                getView().finish();
            }

            @Override
            public void onAcceptConfirmCommand(ConfirmCommand command) {
                onFinishClick();
            }
        });
        // Returning true tells the caller the back press was handled here.
        return true;
    }

    @Override
    public void onFinishClick() {
        // The null check is wrapped in a stream so a missing movie becomes a ToastException, and
        // the error consumer shows it like any other failure.
        Observable.just(movie != null)
                .flatMap(new Function<Boolean, ObservableSource<Movie>>() {
                    @Override
                    public ObservableSource<Movie> apply(Boolean init) throws Exception {
                        if (!init) {
                            throw new ToastException(AppUtils.getApplication().getString(R.string.gugu_data_init_error));
                        }

                        // 填充数据
                        movie.setIsPublic(0);
                        // The title is read from the view at save time; it is not stored on each
                        // keystroke.
                        movie.setTitle(getView().getWorkTitle());

                        // 验证数据
                        if (TextUtils.isEmpty(movie.getTitle())) {
                            throw new ToastException(ResourcesUtils.getString(R.string.fragment_create_movie_toast_title));
                        } else if (movie.getStyleDetail() == null || TextUtils.isEmpty(movie.getStyleDetail().getStyleId())) {
                            throw new ToastException(ResourcesUtils.getString(R.string.fragment_create_movie_toast_style));
                        }

                        // The local cover file is found under the server directory by the path
                        // part of the title image URL.
                        Observable<Boolean> uploadCover = Observable
                                .just(FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movie.getTitleImage())))
                                .flatMap(new Function<File, ObservableSource<Boolean>>() {
                                    @Override
                                    public ObservableSource<Boolean> apply(File coverFile) {
                                        // An upload is considered only when a non-empty local copy
                                        // exists and a cover URL is set; otherwise the step just
                                        // emits true.
                                        if (coverFile.isFile() && coverFile.exists() && coverFile.length() > 0 && !TextUtils.isEmpty(movie.getTitleImage())) {
                                            // If the remote URL can already be reached, the cover
                                            // is taken as uploaded and nothing is sent.
                                            return RepositoryProvider.providerDownload()
                                                    .isUrlAccessible(QiniuUtil.fixQiniuServerUrl(movie.getTitleImage()))
                                                    .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                                        @Override
                                                        public ObservableSource<Boolean> apply(Boolean urlAccessible) {
                                                            if (urlAccessible) {
                                                                return Observable.just(true);
                                                            } else {
                                                                File file = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movie.getTitleImage()));
                                                                if (file != null && file.isFile() && file.exists()) {
                                                                    // uploadProgress emits progress updates; only the
                                                                    // one with percent == 1 passes the filter and is
                                                                    // turned into true, so intermediate updates never
                                                                    // reach the zip.
                                                                    return FileUploadManager.uploadProgress(movie.getTitleImage(), file)
                                                                            .filter(new Predicate<UploadInfo>() {
                                                                                @Override
                                                                                public boolean test(UploadInfo uploadInfo) {
                                                                                    return uploadInfo.percent == 1;
                                                                                }
                                                                            })
                                                                            .map(new Function<UploadInfo, Boolean>() {
                                                                                @Override
                                                                                public Boolean apply(UploadInfo uploadInfo) {
                                                                                    return true;
                                                                                }
                                                                            });
                                                                } else {
                                                                    // With no local file to upload, the cover URL is
                                                                    // cleared, so the saved movie carries no cover
                                                                    // image.
                                                                    movie.setTitleImage(null);
                                                                    return Observable.just(true);
                                                                }
                                                            }
                                                        }
                                                    });
                                        } else {
                                            return Observable.just(true);
                                        }
                                    }
                                });

                        // Cover JSON counts as present only when music is set or the effect list
                        // is non-empty, the same rule checkCoverJson uses.
                        Observable<Boolean> uploadMovieCoverJson = Observable
                                .just(movieCoverJson != null && ((movieCoverJson.music != null) || (movieCoverJson.effect != null && !movieCoverJson.effect.isEmpty())))
                                .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                    @Override
                                    public ObservableSource<Boolean> apply(Boolean hasData) {
                                        if (hasData) {
                                            // A non-empty path is swapped for a new one built from
                                            // a random int, so the JSON is written under a new
                                            // file name rather than reusing the old one.
                                            if (!TextUtils.isEmpty(movie.getCoverMotionJson())) {
                                                String url = QiniuUtil.newMovieCoverJsonFileName(SecureUtil.getRandomInt());
                                                movie.setCoverMotionJson(QiniuUtil.newQiniuMovieCoverJsonPath(url));
                                            }
                                            return RepositoryProvider.providerDownload()
                                                    .isUrlAccessible(QiniuUtil.fixQiniuServerUrl(movie.getCoverMotionJson()))
                                                    .flatMap(new Function<Boolean, ObservableSource<Boolean>>() {
                                                        @Override
                                                        public ObservableSource<Boolean> apply(Boolean urlAccessible) throws Exception {
                                                            if (!urlAccessible) {
                                                                // 创建 & 上传jsonFile
                                                                File coverJsonFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movie.getCoverMotionJson()));
                                                                FileUtil.writeStrToFile(JsonUtils.toJson(movieCoverJson), coverJsonFile);
                                                                return FileUploadManager.uploadProgress(movie.getCoverMotionJson(), coverJsonFile)
                                                                        .filter(new Predicate<UploadInfo>() {
                                                                            @Override
                                                                            public boolean test(UploadInfo uploadInfo) throws Exception {
                                                                                return uploadInfo.percent == 1;
                                                                            }
                                                                        })
                                                                        .map(new Function<UploadInfo, Boolean>() {
                                                                            @Override
                                                                            public Boolean apply(UploadInfo uploadInfo) throws Exception {
                                                                                return true;
                                                                            }
                                                                        });
                                                            } else {
                                                                return Observable.just(true);
                                                            }
                                                        }
                                                    });
                                        } else {
                                            // Without music or effects the cover-motion path is
                                            // cleared, so no JSON reference is saved.
                                            movie.setCoverMotionJson(null);
                                            return Observable.just(true);
                                        }
                                    }
                                });

                        // zip waits for one value from each upload step and then passes on the
                        // movie; the Boolean results are ignored. If either step completes without
                        // a value, nothing reaches the save, and an error in either step goes
                        // straight to the error consumer.
                        return Observable.zip(
                                uploadCover,
                                uploadMovieCoverJson,
                                new BiFunction<Boolean, Boolean, Movie>() {
                                    @Override
                                    public Movie apply(Boolean uploadCoverSuccess, Boolean uploadCoverJsonSuccess) {
                                        return movie;
                                    }
                                }
                        );
                    }
                })
                .flatMap(new Function<Movie, ObservableSource<Movie>>() {
                    @Override
                    public ObservableSource<Movie> apply(Movie movie) {
                        // The edit call receives the group id, single id, title, cover URL, music
                        // URL, an empty string, the cover-motion JSON path, style id, author text,
                        // data JSON and the public flag, followed by fixed zeros and false flags.
                        return RepositoryProvider.getMovieRepository().editGameSingle(
                                movie.getGroupId(),
                                movie.getSingleId(),
                                movie.getTitle(),
                                movie.getTitleImage(),
                                movie.getMusicUrl(),
                                "",
                                movie.getCoverMotionJson(),
                                movie.getStyleDetail().getStyleId(),
                                movie.getAuthorSay(),
                                movie.getDataJson(),
                                movie.getIsPublic(),
                                0, 0, 0, false, false);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Movie>bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    // The loading dialog appears when the stream is subscribed and is not shown
                    // for an already disposed subscription.
                    @Override
                    public void accept(Disposable disposable) {
                        if (!disposable.isDisposed()) {
                            getView().showLoadingDialog();
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() {
                        // doFinally runs on success, error or disposal, so the loading dialog is
                        // always removed.
                        getView().dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<Movie>() {
                    @Override
                    public void accept(Movie movie) {
                        // On success the parent presenter handles the saved single id and closes
                        // this fragment; if it is absent, only the event below is posted.
                        MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getView());
                        if (moviePresenter != null) {
                            moviePresenter.editMovieAndCloseCurrentFragment(movie.getSingleId());
                        }
                        // Other subscribers learn about the change through SerialEvent(2, 6) on
                        // the default EventBus.
                        EventBus.getDefault().post(new SerialEvent(2, 6));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Validation messages from ToastException and network or upload failures
                        // all end here and are logged and toasted; the movie keeps the values set
                        // during the attempt.
                        LogUtils.e(e);
                        ToastUtils.show(ExceptionUtils.getDescription(e));
                    }
                });
    }

    /**
     * Either argument given to the preview may be null: the cover data when it was never created,
     * and the style when none is chosen or movie is null.
     */
    @Override
    public void onPreviewClick() {
        // 跳转到预览界面
        getView().goPreview(movieCoverJson, movie != null ? movie.getStyleDetail() : null);
    }

    @Override
    public void onStyleClick() {
        MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getView());
        if (moviePresenter != null) {
            if (movie != null && movie.getStyleDetail() != null) {
                // The current style id is passed so the chooser can mark it; "-1" is sent when
                // there is no style yet.
                moviePresenter.showChooseMovieStyle(WorksType.MovieSingle, movie.getStyleDetail().getStyleId());
            } else {
                moviePresenter.showChooseMovieStyle(WorksType.MovieSingle, "-1");
            }
        }
    }

    @Override
    public void setMusic(MovieMusicData musicData) {
        // The cover JSON is created on first use, starting with the current cover image, in case
        // none was restored or created in onCreate.
        if (movieCoverJson == null) {
            movieCoverJson = new MovieCoverJson();
            movieCoverJson.img = movie != null ? movie.getTitleImage() : null;
        }
        movieCoverJson.music = musicData;
        if (movie != null) {
            if (musicData != null) {
                // The music URL is mirrored onto movie, and passing null clears both the cover
                // data's music and the movie's music URL.
                movie.setMusicUrl(musicData.musicUrl);
            } else {
                movie.setMusicUrl(null);
            }
        }
        getView().showCoverRes(movieCoverJson);
        // Any music change regenerates or clears the cover-motion path, so the next save uploads
        // fresh JSON.
        checkCoverJson();
    }

    @Override
    public void onMusicClick() {
        // Music needs a cover image first; when movie is null this check is skipped and the
        // chooser opens anyway.
        if (movie != null && TextUtils.isEmpty(movie.getTitleImage())) {
            ToastUtils.show(R.string.fragment_create_movie_single_cover_err_null);
            return;
        }
        getView().goMusic(movieCoverJson);
    }

    @Override
    public void onEffectClick() {
        // Effects follow the same cover-image rule as music.
        if (movie != null && TextUtils.isEmpty(movie.getTitleImage())) {
            ToastUtils.show(R.string.fragment_create_movie_single_cover_err_null);
            return;
        }
        getView().goEffect(movieCoverJson != null ? movieCoverJson.effect : null);
    }

    @Override
    public void setEffectData(String effectName, List<MovieFlashEntity> effect) {
        // Same lazy creation as in setMusic, so effects can be set before any music.
        if (movieCoverJson == null) {
            movieCoverJson = new MovieCoverJson();
            movieCoverJson.img = movie != null ? movie.getTitleImage() : null;
        }
        // Name and list are stored together; an empty list with no music makes checkCoverJson
        // clear the path.
        movieCoverJson.effectName = effectName;
        movieCoverJson.effect = effect;
        getView().showCoverRes(movieCoverJson);
        checkCoverJson();
    }

    /**
     * 检测CoverJson
     */
    private void checkCoverJson() {
        // Each call with music or effects present builds a new random path; otherwise the path is
        // cleared. For example, setMusic(null) with an empty effect list leaves the cover-motion
        // JSON null.
        if (movie != null && movieCoverJson != null && ((movieCoverJson.music != null) || (movieCoverJson.effect != null && !movieCoverJson.effect.isEmpty()))) {
            String url = QiniuUtil.newMovieCoverJsonFileName(SecureUtil.getRandomInt());
            movie.setCoverMotionJson(QiniuUtil.newQiniuMovieCoverJsonPath(url));
        } else if (movie != null) {
            movie.setCoverMotionJson(null);
        }
    }

    @Override
    public void setImageCoverUrl(String imageCoverUrl) {
        // The cover JSON's image is kept equal to the movie's title image, so the uploaded JSON
        // refers to the same cover that is saved.
        if (movieCoverJson != null) {
            movieCoverJson.img = imageCoverUrl;
        }
        movie.setTitleImage(imageCoverUrl);
        // A cover change also renews the cover-motion path, because the JSON content now holds a
        // different image.
        checkCoverJson();
    }

}
