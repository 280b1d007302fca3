/*
 * Loads an existing movie serial into an edit screen, lets the user change its title, tags,
 * description, style and animated cover (image, music, effects), and saves the result through the
 * movie repository. onCreate restores the serial and its cover config and listens for style
 * choices. onReady then fills in a default style if needed and loads the cover config from a
 * cached or downloaded JSON file before rendering. The action handlers mutate three shared fields:
 * movieSerial, tagList and movieCoverJson. checkCoverJson keeps the serial's cover-motion path in
 * step with whether the cover config holds any music or effects, and onFinishClick validates,
 * writes that config to disk and submits.
 */
package com.evneren.gugu.module.movie.create.presenter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.movie.MovieSerial;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.libraries.app.ResourcesUtils;
import com.evneren.gugu.libraries.common.LogUtils;
import com.evneren.gugu.libraries.common.ToastUtils;
import com.evneren.gugu.libraries.exception.ExceptionUtils;
import com.evneren.gugu.libraries.json.JsonUtils;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.create.SelectTagDialog;
import com.evneren.gugu.module.movie.custom.ConfirmDialog;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.gugu.module.movie.data.MovieFlashEntity;
import com.evneren.gugu.module.movie.data.MovieMusicData;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.modules.creation.command.ConfirmCommand;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter whose state lives in three fields that every handler reads and writes, so onCreate
 * must populate them before onReady or any click handler runs.
 */
public class EditMovieSerializeFragmentPresenter extends AbsCreateMovieFragmentPresenter {

    /**
     * The serial being edited; stays null if neither bundle holds it, in which case onReady shows
     * an error and closes the screen.
     */
    private MovieSerial movieSerial;
    /**
     * Working tag selection, always mutated in place so the same list instance is shown by the
     * view, handed to the tag dialog and stored on the serial at save time.
     */
    private List<Tag> tagList = new ArrayList<>();
    /**
     * Cover animation config (image, music, effects); null until restored, loaded in onReady, or
     * created on demand by the music, effect and image setters.
     */
    private MovieCoverJson movieCoverJson;

    public EditMovieSerializeFragmentPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onCreate(@Nullable Bundle extra, @Nullable Bundle savedInstanceState) {
        // Saved state wins over the launch arguments, so edits made before a recreation are not
        // replaced by the original data; the keys match those written in onSaveState.
        if (savedInstanceState != null) {
            movieSerial = (MovieSerial) savedInstanceState.getSerializable("extra_data");
            movieCoverJson = (MovieCoverJson) savedInstanceState.getSerializable("extra_sub_data");
        } else {
            if (extra != null) {
                movieSerial = (MovieSerial) extra.getSerializable("extra_data");
                movieCoverJson = (MovieCoverJson) extra.getSerializable("extra_sub_data");
            }
        }
        MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getView());
        if (moviePresenter != null) {
            // Style picks made elsewhere arrive here on the main thread and replace the serial's
            // style and the shown style title; null emissions are ignored and the subscription
            // ends with the lifecycle.
            moviePresenter.subscribeChooseMovieStyle()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<MovieStyleDetail>bindToLifecycle())
                    .subscribe(new Consumer<MovieStyleDetail>() {
                @Override
                public void accept(MovieStyleDetail movieStyle) throws Exception {
                    if (movieStyle != null) {
                        movieSerial.setStyleDetail(movieStyle);
                        getView().setStyle(movieStyle.getTitle());
                    }
                }
            });
        }
    }

    @Override
    public void onReady(@Nullable Bundle arguments) {
        super.onReady(arguments);
        if (movieSerial == null) {
            ToastUtils.show(R.string.gugu_data_init_error);
            MovieUtil.finish(getView());
            return;
        }
        // Two sequential async steps run on the io scheduler: first ensure a style, then ensure a
        // cover config; the result is rendered on the main thread.
        Observable.just(movieSerial)
                .flatMap(new Function<MovieSerial, ObservableSource<MovieSerial>>() {
                    @Override
                    public ObservableSource<MovieSerial> apply(MovieSerial movieSerial) throws Exception {
                        // A style counts as missing when it is null or its id is empty; in that
                        // case the group's default style is fetched and set on the serial,
                        // otherwise the serial passes through unchanged.
                        if (movieSerial.getStyleDetail() == null || TextUtils.isEmpty(movieSerial.getStyleDetail().getStyleId())) {
                            return (ObservableSource<MovieSerial>) RepositoryProvider.getMovieRepository()
                                    .getDefaultStyle(movieSerial.getGroupId())
                                    .map(new Function<MovieStyleDetail, MovieSerial>() {
                                        @Override
                                        public MovieSerial apply(MovieStyleDetail styleDetail) throws Exception {
                                            movieSerial.setStyleDetail(styleDetail);
                                            return movieSerial;
                                        }
                                    });
                        } else {
                            return Observable.just(movieSerial);
                        }
                    }
                })
                .flatMap(new Function<MovieSerial, ObservableSource<MovieSerial>>() {
                    @Override
                    public ObservableSource<MovieSerial> apply(MovieSerial movieSerial) throws Exception {
                        Observable<MovieSerial> observable;
                        // The remote cover config is only fetched when the serial names one and
                        // nothing was restored from a bundle, so an in-progress edit is never
                        // overwritten by the server copy.
                        if (!TextUtils.isEmpty(movieSerial.getCoverMotionJson()) && movieCoverJson == null) {
                            // The cache file path is derived from the URL under the server
                            // directory, so the same URL always maps to the same local file.
                            File movieCoverCfgFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movieSerial.getCoverMotionJson()));
                            observable = Observable
                                    .just(movieCoverCfgFile)
                                    .flatMap(new Function<File, ObservableSource<File>>() {
                                        @Override
                                        public ObservableSource<File> apply(File file) throws Exception {
                                            // A non-empty cached file is reused as is; otherwise
                                            // the file is downloaded into that same path and then
                                            // parsed.
                                            if (file.isFile() && file.exists() && file.length() > 0) {
                                                return Observable.just(file);
                                            }
                                            return RepositoryProvider.
                                                    providerDownload()
                                                    .download(QiniuUtil.fixQiniuServerUrl(movieSerial.getCoverMotionJson()), file);
                                        }
                                    })
                                    .doOnNext(new Consumer<File>() {
                                        @Override
                                        public void accept(File file) throws Exception {
                                            // Parsing assigns the shared field as a side effect on
                                            // the io thread, before the result reaches the
                                            // main-thread subscriber that reads it.
                                            movieCoverJson = JsonUtils.fromJson(file, MovieCoverJson.class);
                                        }
                                    })
                                    .map(new Function<File, MovieSerial>() {
                                        @Override
                                        public MovieSerial apply(File file) throws Exception {
                                            return movieSerial;
                                        }
                                    });
                        } else {
                            // Without a remote config, a minimal one holding only the title image
                            // is created, but only if none was restored, so the view always gets a
                            // non-null config here.
                            if (movieCoverJson == null) {
                                movieCoverJson = new MovieCoverJson();
                                movieCoverJson.img = movieSerial.getTitleImage();
                            }
                            observable = Observable.just(movieSerial);
                        }
                        return observable;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<MovieSerial>bindToLifecycle())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        if (!disposable.isDisposed()) {
                            getView().showLoadingDialog();
                        }
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        getView().dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<MovieSerial>() {
                    @Override
                    public void accept(MovieSerial movieSerial) throws Exception {
                        // The tag list is only replaced when the serial actually carries tags; an
                        // empty or null tag array leaves the current list as it is.
                        if (movieSerial.getTagArray() != null && movieSerial.getTagArray().size() > 0) {
                            tagList.clear();
                            tagList.addAll(movieSerial.getTagArray());
                        }
                        getView().showSerializeView(movieSerial.getTitleImage(), movieSerial.getTitle(),
                                tagList, movieSerial.getDesc(), movieSerial.getStyleDetail());
                        getView().showCoverRes(movieCoverJson);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are logged and shown as a toast, but the screen stays open with
                        // whatever was rendered before.
                        LogUtils.e(throwable);
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    @Override
    public void onSaveState(@NonNull Bundle outState) {
        super.onSaveState(outState);
        // Stores the live, possibly edited objects under the same keys that onCreate reads back.
        outState.putSerializable("extra_data", movieSerial);
        outState.putSerializable("extra_sub_data", movieCoverJson);
    }

    @Override
    public boolean goBack() {
        // Back is always consumed; the screen closes only if the user accepts the exit
        // confirmation, and rejecting does nothing.
        ConfirmCommand command = new ConfirmCommand();
        command.title = ResourcesUtils.getString(R.string.movie_custom_res_exit_title);
        command.msg = ResourcesUtils.getString(R.string.serials_add_quit_warning_msg);
        command.accept = ResourcesUtils.getString(R.string.ok);
        command.reject = ResourcesUtils.getString(R.string.cancel);
        getView().showCommandDialog(command, new ConfirmDialog.OnCommandListener() {
            @Override
            public void onRejectConfirmCommand(ConfirmCommand command) {

            }

            @Override
            public void onAcceptConfirmCommand(ConfirmCommand command) {
                getView().finish();
            }
        });
        return true;
    }

    @Override
    public void onFinishClick() {
        // Checks run in order: title, then any tags, then at least two tags. For example, a title
        // with one tag shows the less-tag message with 2 as its argument and does not save.
        if (TextUtils.isEmpty(getView().getWorkTitle())) {
            ToastUtils.show(R.string.fragment_create_movie_toast_title);
        } else if (tagList.isEmpty()) {
            ToastUtils.show(R.string.fragment_create_movie_toast_tag);
        } else if (tagList.size() < 2){
            ToastUtils.show(ResourcesUtils.getString(R.string.activity_drama_serials_add_err_less_tag, 2));
        } else {
            if (movieSerial != null) {
                Observable
                        .just(movieSerial)
                        .doOnNext(new Consumer<MovieSerial>() {
                            @Override
                            public void accept(MovieSerial movieSerial) throws Exception {
                                // Copies the current form values onto the serial just before
                                // submission, inside the stream so it happens when the chain is
                                // subscribed.
                                movieSerial.setTitle(getView().getWorkTitle());
                                movieSerial.setTagArray(tagList);
                                movieSerial.setDesc(getView().getIntro());
                                // The cover-motion field is blanked when there is no config, when
                                // the config has neither music nor a non-empty effect list, or
                                // when no path was assigned; otherwise the config JSON is written
                                // to that path under the server directory.
                                if (movieCoverJson == null
                                        || (movieCoverJson.music == null && (movieCoverJson.effect == null || movieCoverJson.effect.isEmpty()))
                                        || TextUtils.isEmpty(movieSerial.getCoverMotionJson())) {
                                    movieSerial.setCoverMotionJson("");
                                } else {
                                    File serializeCoverJsonFile = FileUtil.getFile(FileUtil.getServerDir(), movieSerial.getCoverMotionJson());
                                    FileUtil.writeStrToFile(JsonUtils.toJson(movieCoverJson), serializeCoverJsonFile);
                                }
                            }
                        })
                        .flatMap(new Function<MovieSerial, ObservableSource<MovieSerial>>() {
                            @Override
                            public ObservableSource<MovieSerial> apply(MovieSerial movieSerial) throws Exception {
                                // The repository call sends the updated serial; its result is only
                                // used as a success signal.
                                return RepositoryProvider.getMovieRepository().editGameGroup(movieSerial);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                // Unlike onReady there is no doFinally here, so each of the two
                                // callbacks below dismisses the dialog itself.
                                getView().showLoadingDialog();
                            }
                        })
                        .compose(this.<MovieSerial>bindToLifecycle())
                        .subscribe(new Consumer<MovieSerial>() {
                            @Override
                            public void accept(MovieSerial editedSerial) throws Exception {
                                getView().dismissLoadingDialog();
                                // Notifies other subscribers on the default bus that a serial was
                                // edited, then closes the screen.
                                EventBus.getDefault().post(new SerialEvent(2, 3));
                                MovieUtil.finish(getView());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                getView().dismissLoadingDialog();
                                ToastUtils.show(ExceptionUtils.getDescription(throwable));
                            }
                        });
            } else {
                ToastUtils.show(R.string.gugu_data_init_error);
            }
        }
    }

    @Override
    public void onTagClick() {
        // The dialog starts from the current selection; on change the list's contents are
        // replaced, not the list itself, keeping every holder of the reference in sync.
        getView().showTabDialog(tagList, new SelectTagDialog.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(List<Tag> selectTagList) {
                tagList.clear();
                tagList.addAll(selectTagList);
                getView().changeTabLayout(selectTagList);
            }
        });
    }

    @Override
    public void onPreviewClick() {
        // Preview uses the in-memory cover config and style, so unsaved edits are visible.
        getView().goPreview(movieCoverJson, movieSerial.getStyleDetail());
    }

    @Override
    public void onStyleClick() {
        MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getView());
        if (moviePresenter != null) {
            if (movieSerial != null && movieSerial.getStyleDetail() != null) {
                // The current style id is passed so the chooser knows the existing choice; when
                // there is no style, "-1" is passed instead.
                moviePresenter.showChooseMovieStyle(WorksType.MovieSerials, movieSerial.getStyleDetail().getStyleId());
            } else {
                moviePresenter.showChooseMovieStyle(WorksType.MovieSerials,"-1");
            }
        }
    }

    @Override
    public void setMusic(MovieMusicData dataInfo) {
        // Creates the config on first use, seeded with the serial's title image so the cover still
        // has its picture.
        if (movieCoverJson == null) {
            movieCoverJson = new MovieCoverJson();
            movieCoverJson.img = movieSerial.getTitleImage();
        }
        // A null dataInfo removes the music from both the config and the serial's music URL.
        movieCoverJson.music = dataInfo;
        if (movieSerial != null) {
            if (dataInfo != null) {
                movieSerial.setMusicUrl(dataInfo.musicUrl);
            } else {
                movieSerial.setMusicUrl(null);
            }
        }
        // Refreshes the cover preview, then recomputes the cover-motion path now that the music
        // changed.
        getView().showCoverRes(movieCoverJson);
        checkCoverJson();
    }

    @Override
    public void onMusicClick() {
        // Music needs a cover image first; when movieSerial is null the check is skipped and the
        // music screen opens anyway.
        if (movieSerial != null && TextUtils.isEmpty(movieSerial.getTitleImage())) {
            ToastUtils.show(R.string.fragment_create_movie_serialize_cover_err_null);
        } else {
            getView().goMusic(movieCoverJson);
        }
    }

    @Override
    public void onEffectClick() {
        if (movieSerial != null && TextUtils.isEmpty(movieSerial.getTitleImage())) {
            ToastUtils.show(R.string.fragment_create_movie_serialize_cover_err_null);
        } else {
            // Passes the existing effect list, or null when there is no config yet.
            getView().goEffect(movieCoverJson != null ? movieCoverJson.effect : null);
        }
    }

    @Override
    public void setEffectData(String effectName, List<MovieFlashEntity> data) {
        if (movieCoverJson == null) {
            movieCoverJson = new MovieCoverJson();
            movieCoverJson.img = movieSerial.getTitleImage();
        }
        // The effect name and list are stored together, and the path is recomputed afterwards just
        // as for music.
        movieCoverJson.effectName = effectName;
        movieCoverJson.effect = data;
        getView().showCoverRes(movieCoverJson);
        checkCoverJson();
    }

    /**
     * 检测CoverJson设置
     */
    private void checkCoverJson() {
        if (movieSerial != null) {
            // With no music and no effects the path is cleared to null; otherwise a new path with
            // a fresh random file name is assigned on every call. For example, setting music and
            // then clearing it with no effects ends at null, which onFinishClick then turns into
            // an empty string.
            if (movieCoverJson == null || (movieCoverJson.music == null && (movieCoverJson.effect == null || movieCoverJson.effect.isEmpty()))) {
                movieSerial.setCoverMotionJson(null);
            } else {
                movieSerial.setCoverMotionJson(QiniuUtil.newQiniuMovieCoverJsonPath(QiniuUtil.newMovieCoverJsonFileName(SecureUtil.getRandomInt())));
            }
        }
    }

    @Override
    public void setImageCoverUrl(String url) {
        // Unlike the music and effect setters, the new config is not seeded from the title image,
        // because the url set on the next line becomes both the config image and the serial's
        // title image.
        if (movieCoverJson == null) {
            movieCoverJson = new MovieCoverJson();
        }
        movieCoverJson.img = url;
        if (movieSerial != null) {
            movieSerial.setTitleImage(url);
        }
        // A cover change alone also goes through checkCoverJson, so a config that already has
        // music or effects gets a fresh path here as well.
        checkCoverJson();
    }
}
