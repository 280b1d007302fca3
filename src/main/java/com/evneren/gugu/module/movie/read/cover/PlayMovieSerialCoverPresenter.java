/*
 * Feeds the cover screen for a movie serial. It takes the serial id, and optionally a ready cover
 * and style, from the arguments; once ready it either shows them or fetches the serial and builds
 * the cover itself. The fetch takes the style from the serial and loads the cover motion JSON from
 * a local copy or a download; when that URL is empty it makes a cover holding only the title
 * image. Both paths show the start button with preview mode off, while a missing id or a failed
 * fetch shows an error and goes back. onNext closes the cover and opens the next page, chosen by
 * the serial's role vote value.
 */
package com.evneren.gugu.module.movie.read.cover;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie.MovieSerial;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.module.star.SerialHomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;

public class PlayMovieSerialCoverPresenter extends MovieCoverPresenter {

    private String serialId;
    private MovieCoverJson movieCoverJson;
    private MovieStyleDetail movieStyleDetail;
    private MovieSerial mMovieSerial;

    public PlayMovieSerialCoverPresenter(@NonNull CoverPreviewView view) {
        super(view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstance, @Nullable Bundle bundle) {
        super.onCreate(savedInstance, bundle);
        // Arguments take precedence. From saved state only the id is read, so the cover and style
        // saved in onSaveState are fetched again in onReady.
        if (bundle != null) {
            serialId = bundle.getString("extra_serial_id");
            movieCoverJson = (MovieCoverJson) bundle.getSerializable("extra_data");
            movieStyleDetail = (MovieStyleDetail) bundle.getSerializable("extra_sub_data");
        } else if (savedInstance != null) {
            serialId = savedInstance.getString("extra_serial_id");
        }
    }

    @Override
    public void onSaveState(@NonNull Bundle outState) {
        super.onSaveState(outState);
        outState.putString("extra_serial_id", serialId);
        outState.putSerializable("extra_data", movieCoverJson);
        outState.putSerializable("extra_sub_data", movieStyleDetail);
    }


    @Override
    public void onReady(@Nullable Bundle bundle) {
        super.onReady(bundle);

        if (!TextUtils.isEmpty(serialId)) {
            // Fetches when either piece is missing, even if the other was passed in; in that case
            // the passed style is replaced by the serial's style.
            if (movieCoverJson == null || movieStyleDetail == null) {
                RepositoryProvider.getMovieRepository().getMovieSerialInfo(serialId)
                        .flatMap(new Function<MovieSerial, ObservableSource<MovieCoverJson>>() {
                            @Override
                            public ObservableSource<MovieCoverJson> apply(final MovieSerial movieSerial) throws Exception {
                                // Kept so that onNext can choose its target from the role vote
                                // value.
                                mMovieSerial = movieSerial;
                                movieStyleDetail = movieSerial.getStyleDetail();
                                if (!TextUtils.isEmpty(movieSerial.getCoverMotionJson())) {
                                    return Observable.just(FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movieSerial.getCoverMotionJson())))
                                            .flatMap(new Function<File, ObservableSource<File>>() {
                                                @Override
                                                public ObservableSource<File> apply(File file) throws Exception {
                                                    // A zero-length local copy counts as missing and is
                                                    // downloaded again into the same file.
                                                    if (file.isFile() && file.exists() && file.length() > 0) {
                                                        return Observable.just(file);
                                                    } else {
                                                        return RepositoryProvider.providerDownload().download(QiniuUtil.fixQiniuServerUrl(movieSerial.getCoverMotionJson()), file);
                                                    }
                                                }
                                            }).map(new Function<File, MovieCoverJson>() {
                                                @Override
                                                public MovieCoverJson apply(File file) throws Exception {
                                                    //解析文件
                                                    return JSONHelper.fromJson(file, MovieCoverJson.class);
                                                }
                                            });
                                } else {
                                    // With no motion JSON, the cover carries only the title image,
                                    // so it has no effects or music.
                                    MovieCoverJson movieCoverJson = new MovieCoverJson();
                                    movieCoverJson.img = movieSerial.getTitleImage();
                                    return Observable.just(movieCoverJson);
                                }
                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<MovieCoverJson>bindToLifecycle())
                        .subscribe(new Consumer<MovieCoverJson>() {
                            @Override
                            public void accept(MovieCoverJson movieCoverJson) throws Exception {
                                PlayMovieSerialCoverPresenter.this.movieCoverJson = movieCoverJson;
                                getView().showCover(mMovieSerial, PlayMovieSerialCoverPresenter.this.movieCoverJson, movieStyleDetail, MovieCoverScreen.BTN_START);
                                getView().showPreviewMode(false);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                ToastUtils.show(R.string.gugu_data_init_error);
                                MovieUtil.goBack(getView());
                            }
                        });
            } else {
                // In this branch mMovieSerial stays null, so onNext opens the serial reader rather
                // than the serial home.
                getView().showCover(mMovieSerial, movieCoverJson, movieStyleDetail, MovieCoverScreen.BTN_START);
                getView().showPreviewMode(false);
            }
        } else {
            ToastUtils.show(R.string.gugu_data_init_error);
            MovieUtil.goBack(getView());
        }
    }

    @Override
    public void onBack() {
        MovieUtil.finish(getView());
    }

    @Override
    public void onNext() {
        Context context = MovieUtil.getMovieContext(getView());
        // With no context nothing happens. Otherwise the cover is closed before the next page
        // opens.
        if (context != null) {
            MovieUtil.finish(getView());
            // Role vote values 1, 2 and 3 all open the serial home, and only 1 also records an
            // analytics event. Any other value, or a null serial, opens the reader with its flag
            // set to true.
            if (mMovieSerial != null && mMovieSerial.getIsRoleVote() == 1) {
                AnalyticsUtil.trackEvent("oxqh1");
                SerialHomeActivity.open(context, serialId);
            } else if (mMovieSerial != null && mMovieSerial.getIsRoleVote() == 2) {
                SerialHomeActivity.open(context, serialId);
            } else if (mMovieSerial != null && mMovieSerial.getIsRoleVote() == 3) {
                SerialHomeActivity.open(context, serialId);
            } else {
                MovieSerialActivity.read(new ContextProxy(context), serialId, true);
            }
        }
    }
}
