/*
 * Drives the form for creating a movie serial, keeping a draft `MovieSerial`, a cover description
 * (image, music, effect) and the chosen tags. `onCreate` restores both objects from saved state or
 * creates them, and subscribes to style choices. `onReady` pushes the draft to the view and
 * fetches a default style when none is set. The music, effect and cover setters update the cover
 * data and refresh its upload path. `onFinishClick` validates the title and tags, writes the cover
 * JSON file when needed, and submits the draft through the repository. On success it hands off to
 * serial editing and posts a `SerialEvent`.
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
import com.evneren.gugu.libraries.app.AppUtils;
import com.evneren.gugu.libraries.app.ResourcesUtils;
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

public class CreateMovieSerializeFragmentPresenter extends AbsCreateMovieFragmentPresenter {
    /**
     * Draft sent on finish; saved and restored under "extra_data". Set up in `onCreate`, which the
     * other methods rely on.
     */
    private MovieSerial movieSerial;
    /**
     * Cover image, music and effect list; saved under "extra_sub_data" and turned into a JSON file
     * on finish.
     */
    private MovieCoverJson movieCoverJson;
    /**
     * Working tag selection shown by the view. It is copied into `movieSerial` only in
     * `onFinishClick`.
     */
    private List<Tag> tagList = new ArrayList<>();

    public CreateMovieSerializeFragmentPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    public void onCreate(@Nullable Bundle data, @Nullable Bundle savedInstanceState) {
        super.onCreate(data, savedInstanceState);
        // These keys must match the ones written in `onSaveState`.
        if (savedInstanceState != null) {
            movieSerial = (MovieSerial) savedInstanceState.getSerializable("extra_data");
            movieCoverJson = (MovieCoverJson) savedInstanceState.getSerializable("extra_sub_data");
        } else {
            movieSerial = new MovieSerial();
            movieCoverJson = new MovieCoverJson();
        }
        MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getView());
        if (moviePresenter != null) {
            // A style picked through the movie presenter replaces the draft's style and the view's
            // label; null emissions are ignored. `bindToLifecycle` ends the subscription with this
            // presenter's lifecycle.
            moviePresenter.subscribeChooseMovieStyle()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindToLifecycle())
                    .subscribe(new Consumer<MovieStyleDetail>() {
                        @Override
                        public void accept(MovieStyleDetail styleDetail) throws Exception {
                            if (styleDetail != null) {
                                movieSerial.setStyleDetail(styleDetail);
                                getView().setStyle(styleDetail.getTitle());
                            }
                        }
                    });
        }
    }

    @Override
    public void onReady(@Nullable Bundle arguments) {
        super.onReady(arguments);
        if (movieSerial != null) {
            // Tags are copied from the draft only when it has some, so an empty or null array
            // leaves `tagList` as it is.
            if (movieSerial.getTagArray() != null && movieSerial.getTagArray().size() > 0) {
                tagList.clear();
                tagList.addAll(movieSerial.getTagArray());
            }
            // The form is drawn at once with the current style, which may be null. It is redrawn
            // below once a default style arrives.
            getView().showSerializeView(movieSerial.getTitleImage(),
                    movieSerial.getTitle(),
                    tagList,
                    movieSerial.getDesc(),
                    movieSerial.getStyleDetail());

            getView().showCoverRes(movieCoverJson);

            // With no style yet, the group's default is fetched. The loading dialog opens on
            // subscribe and closes in `doFinally` for both outcomes. On error the form is redrawn
            // with a null style.
            if (movieSerial.getStyleDetail() == null) {
                //获取风格信息
                RepositoryProvider.getMovieRepository().getDefaultStyle(movieSerial.getGroupId())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(bindToLifecycle())
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable disposable) throws Exception {
                                getView().showLoadingDialog();
                            }
                        })
                        .doFinally(new Action() {
                            @Override
                            public void run() throws Exception {
                                getView().dismissLoadingDialog();
                            }
                        })
                        .subscribe(new Consumer<MovieStyleDetail>() {
                            @Override
                            public void accept(MovieStyleDetail styleDetail) throws Exception {
                                movieSerial.setStyleDetail(styleDetail);
                                getView().showSerializeView(movieSerial.getTitleImage(),
                                        movieSerial.getTitle(),
                                        tagList,
                                        movieSerial.getDesc(),
                                        movieSerial.getStyleDetail());

                                getView().showCoverRes(movieCoverJson);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                getView().showSerializeView(movieSerial.getTitleImage(),
                                        movieSerial.getTitle(),
                                        tagList,
                                        movieSerial.getDesc(),
                                        null);

                                getView().showCoverRes(movieCoverJson);
                            }
                        });
            }
        }
    }

    @Override
    public boolean goBack() {
        // Returning true tells the caller the back press is handled, by showing a confirm dialog
        // when a title, any tag or a cover image exists. With none of them it returns false and
        // the caller proceeds normally.
        if (!TextUtils.isEmpty(getView().getWorkTitle())
                || !tagList.isEmpty()
                || !TextUtils.isEmpty(movieSerial.getTitleImage())) {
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
                    // Only accepting finishes the screen; rejecting keeps the user on the form.
                    getView().finish();
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onSaveState(@NonNull Bundle outState) {
        super.onSaveState(outState);
        outState.putSerializable("extra_data", movieSerial);
        outState.putSerializable("extra_sub_data", movieCoverJson);
    }

    @Override
    public void onFinishClick() {
        // Checks run in order: title, then no tags, then fewer than two tags. For example, one
        // selected tag reaches the third branch, whose message is formatted with 2.
        if (TextUtils.isEmpty(getView().getWorkTitle())) {
            ToastUtils.show(R.string.fragment_create_movie_toast_title);
        } else if (tagList.isEmpty()) {
            ToastUtils.show(R.string.fragment_create_movie_toast_tag);
        } else if (tagList.size() < 2) {
            ToastUtils.show(AppUtils.getApplication().getString(R.string.activity_drama_serials_add_err_less_tag, 2));
        } else if (movieSerial != null) {
            // `subscribeOn(io)` makes the `doOnNext` and `flatMap` steps run on the io scheduler.
            // Results come back on the main thread.
            Observable.just(movieSerial)
                    .doOnNext(new Consumer<MovieSerial>() {
                        @Override
                        public void accept(MovieSerial movieSerial) throws Exception {
                            // Form values and the current tags are copied into the draft just
                            // before sending.
                            movieSerial.setTitle(getView().getWorkTitle());
                            movieSerial.setTagArray(tagList);
                            movieSerial.setDesc(getView().getIntro());

                            // The cover JSON file is written only when music is set or the effect
                            // list is non-empty. Each finish generates a new random file name and
                            // writes the serialized cover data under the server dir at that path.
                            // Otherwise the field is set to an empty string.
                            if (movieCoverJson != null && (movieCoverJson.music != null || (movieCoverJson.effect != null && !movieCoverJson.effect.isEmpty()))) {
                                // convert json to path
                                movieSerial.setCoverMotionJson(QiniuUtil.newQiniuMovieCoverJsonPath(QiniuUtil.newMovieCoverJsonFileName(SecureUtil.getRandomInt())));
                                File coverJsonFile = FileUtil.getFile(FileUtil.getServerDir(),
                                        movieSerial.getCoverMotionJson());
                                FileUtil.writeStrToFile(JsonUtils.toJson(movieCoverJson), coverJsonFile);
                            } else {
                                movieSerial.setCoverMotionJson("");
                            }
                        }
                    })
                    .flatMap(new Function<MovieSerial, ObservableSource<MovieSerial>>() {
                        @Override
                        public ObservableSource<MovieSerial> apply(MovieSerial movieSerial) throws Exception {
                            // The repository's result replaces the draft in the rest of the chain,
                            // and its group id is used on success.
                            return RepositoryProvider.getMovieRepository().editGameGroup(movieSerial);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            getView().showLoadingDialog();
                        }
                    })
                    .compose(bindToLifecycle())
                    .subscribe(new Consumer<MovieSerial>() {
                        @Override
                        public void accept(MovieSerial movieSerial) throws Exception {
                            // The dialog is closed here and in the error branch rather than in
                            // `doFinally`.
                            getView().dismissLoadingDialog();
                            MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getView());
                            if (moviePresenter != null) {
                                // Editing continues on the returned group id.
                                moviePresenter.startEditMovieSerial(movieSerial.getGroupId());
                            }
                            EventBus.getDefault().post(new SerialEvent(2, 5));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            getView().dismissLoadingDialog();
                            // Any failure from file writing, the repository call or the view reads
                            // ends up in this toast.
                            ToastUtils.show(ExceptionUtils.getDescription(throwable));
                        }
                    });
        } else {
            // Reached only when all checks pass but the draft is null.
            ToastUtils.show(R.string.gugu_data_init_error);
        }
    }

    @Override
    public void onTagClick() {
        getView().showTabDialog(tagList, new SelectTagDialog.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(List<Tag> data) {
                // The dialog's selection replaces the whole list rather than merging with it.
                tagList.clear();
                tagList.addAll(data);
                getView().changeTabLayout(tagList);
            }
        });
    }

    @Override
    public void onPreviewClick() {
        // The style may be null when neither the default fetch nor the user has set one.
        getView().goPreview(movieCoverJson, movieSerial.getStyleDetail());

    }

    @Override
    public void onStyleClick() {
        MoviePresenter moviePresenter = MovieUtil.getMoviePresenter(getView());
        if (moviePresenter != null) {
            // "-1" is passed as the style id when no style is chosen yet.
            if (movieSerial == null || movieSerial.getStyleDetail() == null) {
                moviePresenter.showChooseMovieStyle(WorksType.MovieSerials, "-1");
            } else {
                moviePresenter.showChooseMovieStyle(WorksType.MovieSerials, movieSerial.getStyleDetail().getStyleId());
            }
        }
    }

    @Override
    public void setMusic(MovieMusicData musicData) {
        // Cover data created here starts from the draft's title image so the cover keeps its
        // picture.
        if (movieCoverJson == null) {
            movieCoverJson = new MovieCoverJson();
            movieCoverJson.img = movieSerial.getTitleImage();
        }
        movieCoverJson.music = musicData;
        if (movieSerial != null) {
            // A null `musicData` clears both the cover music and the draft's music URL.
            if (musicData != null) {
                movieSerial.setMusicUrl(musicData.musicUrl);
            } else {
                movieSerial.setMusicUrl(null);
            }
        }
        getView().showCoverRes(movieCoverJson);
        // Music changes whether a cover JSON path is needed, so the path is recomputed.
        checkCoverJson();
    }

    @Override
    public void onMusicClick() {
        // Music needs a cover image first. When the draft itself is null, this check is skipped
        // and `goMusic` runs.
        if (movieSerial != null && TextUtils.isEmpty(movieSerial.getTitleImage())) {
            ToastUtils.show(R.string.fragment_create_movie_serialize_cover_err_null);
        } else {
            getView().goMusic(movieCoverJson);
        }
    }

    @Override
    public void setEffectData(String effectName, List<MovieFlashEntity> flashEntities) {
        // Same lazy creation as `setMusic`, seeded with the title image.
        if (movieCoverJson == null) {
            movieCoverJson = new MovieCoverJson();
            movieCoverJson.img = movieSerial.getTitleImage();
        }
        movieCoverJson.effectName = effectName;
        // An empty effect list counts as no effect in `checkCoverJson` and on finish.
        movieCoverJson.effect = flashEntities;
        getView().showCoverRes(movieCoverJson);
        checkCoverJson();
    }

    @Override
    public void onEffectClick() {
        if (movieSerial != null && TextUtils.isEmpty(movieSerial.getTitleImage())) {
            ToastUtils.show(R.string.fragment_create_movie_serialize_cover_err_null);
        } else {
            // Passes null when no cover data exists yet.
            getView().goEffect(movieCoverJson != null ? movieCoverJson.effect : null);
        }
    }

    /**
     * Generates a new random path on every call while music or effects exist, and sets null
     * otherwise. No file is written here. For example, after `setMusic` then `setEffectData`, the
     * second path replaces the first. `onFinishClick` then generates another path and writes the
     * file there.
     */
    private void checkCoverJson() {
        if (this.movieSerial != null) {
            if (movieCoverJson != null && (movieCoverJson.music != null || (movieCoverJson.effect != null && !movieCoverJson.effect.isEmpty()))) {
                // convert json to path
                movieSerial.setCoverMotionJson(QiniuUtil.newQiniuMovieCoverJsonPath(QiniuUtil.newMovieCoverJsonFileName(SecureUtil.getRandomInt())));
            } else {
                movieSerial.setCoverMotionJson(null);
            }
        }
    }

    @Override
    public void setImageCoverUrl(String imageCoverUrl) {
        // The URL goes into both the cover data and the draft's title image. The draft's title
        // image is what `onMusicClick`, `onEffectClick` and `goBack` check.
        if (movieCoverJson == null) {
            movieCoverJson = new MovieCoverJson();
        }
        movieCoverJson.img = imageCoverUrl;
        movieSerial.setTitleImage(imageCoverUrl);
        checkCoverJson();
    }
}
