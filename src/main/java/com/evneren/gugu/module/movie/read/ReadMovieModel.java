/*
 * Loads one movie for reading by fetching the movie record, then its cover JSON, then its scene
 * data JSON, and keeps all three on this instance. The returned Observable emits this instance
 * once all three are set. Each JSON file is read from a local cache file named from its URL path
 * and is downloaded only when that file is missing or empty. Nothing runs until the Observable is
 * subscribed, and the getters hold earlier or null values until it emits. nextMovie reuses the
 * same instance, so a successful next load replaces the previous movie's fields.
 */
package com.evneren.gugu.module.movie.read;

import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.gugu.module.movie.data.MovieJson;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.exception.ToastException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;

public class ReadMovieModel {
    private MovieCoverJson movieCoverJson;
    private MovieJson     movieJson;
    private Movie         movie;
    /**
     * Set only from outside; nothing in this class reads it except its getter.
     */
    private boolean       isForProfessionComment;
    /**
     * Turns true after the first successful nextMovie load and then stays true for this instance,
     * since nothing here sets it back.
     */
    private boolean       isNext = false;

    public Observable<ReadMovieModel> initReadModel(String movieId){
        return RepositoryProvider.getMovieRepository().getMovieSingleInfo(movieId)
                .flatMap(new Function<Movie, ObservableSource<Movie>>() {
                    @Override
                    public ObservableSource<Movie> apply(final Movie movie) {
                        // With a cover URL, the parsed file becomes movieCoverJson; without one, a
                        // cover holding only the title image is built below instead.
                        if (!TextUtils.isEmpty(movie.getCoverMotionJson())) {
                            return Observable.just(
                                    FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movie.getCoverMotionJson())))
                                    .flatMap(new Function<File, ObservableSource<File>>() {
                                        @Override
                                        public ObservableSource<File> apply(File file) {
                                            // A cached file counts only if it is a regular file
                                            // with content; a zero-length file is treated as
                                            // absent and downloaded again into the same path.
                                            if (file.isFile() && file.exists() && file.length() > 0) {
                                                return Observable.just(file);
                                            }
                                            return RepositoryProvider.providerDownload()
                                                    .download(QiniuUtil.fixQiniuServerUrl(movie.getCoverMotionJson()), file);
                                        }
                                    }).map(new Function<File, Movie>() {
                                        @Override
                                        public Movie apply(File file) throws Exception {
                                            // A parse failure throws here and ends the chain with
                                            // an error before movieCoverJson is assigned, so it
                                            // keeps whatever value it held before.
                                            movieCoverJson = JSONHelper.fromJson(file, MovieCoverJson.class);
                                            return movie;
                                        }
                                    });
                        }
                        movieCoverJson = new MovieCoverJson();
                        movieCoverJson.img = movie.getTitleImage();
                        return Observable.just(movie);
                    }
                }).flatMap(new Function<Movie, ObservableSource<Movie>>() {
                    @Override
                    public ObservableSource<Movie> apply(final Movie movie) {
                        // A movie without a data URL still gets a MovieJson with an empty,
                        // non-null scene list rather than a null movieJson.
                        if (TextUtils.isEmpty(movie.getDataJson())) {
                            movieJson = new MovieJson();
                            movieJson.scenes = new ArrayList<>();
                            return Observable.just(movie);
                        }
                        return Observable.just(
                                FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movie.getDataJson())))
                                .flatMap(new Function<File, ObservableSource<File>>() {
                                    @Override
                                    public ObservableSource<File> apply(File file) {
                                        if (file.isFile() && file.exists() && file.length() > 0) {
                                            return Observable.just(file);
                                        }
                                        return RepositoryProvider.providerDownload().download(QiniuUtil.fixQiniuServerUrl(movie.getDataJson()), file);
                                    }
                                }).map(new Function<File, Movie>() {
                                    @Override
                                    public Movie apply(File file) throws Exception {
                                        movieJson = JSONHelper.fromJson(file, MovieJson.class);
                                        // The parsed data goes through
                                        // MovieUtil.convertDiffVersionMovieJson before the movie
                                        // moves on; its return value is unused, so any change
                                        // happens on movieJson itself.
                                        MovieUtil.convertDiffVersionMovieJson(movieJson);
                                        return movie;
                                    }
                                });
                    }
                }).map(new Function<Movie, ReadMovieModel>() {
                    @Override
                    public ReadMovieModel apply(Movie movie) {
                        // The movie is stored last, so getMovie changes only after both JSON steps
                        // have succeeded.
                        setMovie(movie);
                        return ReadMovieModel.this;
                    }
                });
    }

    public Observable<ReadMovieModel> nextMovie() {
        // Ends with a ToastException carrying the read-over string when there is no current movie
        // or it has no next id; nothing is loaded in that case.
        if (movie == null || TextUtils.isEmpty(movie.getNextSingleId())) {
            return Observable.error(new ToastException(ResourcesUtils.getString(R.string.movie_read_over)));
        }
        // Loads the next movie into this same instance, overwriting movie, movieCoverJson and
        // movieJson.
        return initReadModel(movie.getNextSingleId()).doOnNext(new Consumer<ReadMovieModel>() {
            @Override
            public void accept(ReadMovieModel readMovieModel) {
                isNext = true;
            }
        });
    }

    public Movie getMovie() {
        return movie;
    }
    public void setMovie(Movie movie) {
        this.movie = movie;
    }

    public MovieJson getMovieJson() {
        return movieJson;
    }

    public void setMovieJson(MovieJson movieJson) {
        this.movieJson = movieJson;
    }

    public MovieCoverJson getMovieCoverJson() {
        return movieCoverJson;
    }

    public void setMovieCoverJson(MovieCoverJson movieCoverJson) {
        this.movieCoverJson = movieCoverJson;
    }

    public boolean isForProfessionComment() {
        return isForProfessionComment;
    }

    public void setForProfessionComment(boolean forProfessionComment) {
        isForProfessionComment = forProfessionComment;
    }

    public boolean isNext() {
        return isNext;
    }
}
