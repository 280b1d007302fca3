/*
 * Holds the editing state of one movie single and drives loading it, caching it locally and saving
 * it back through RxJava chains. The state is the server record, its scene and action JSON, and
 * its cover JSON. checkInit resolves the server record, or builds a blank one for a new single in
 * a group. It then fills in a default style and loads the scene JSON from a local cache file or a
 * download. checkCoverJson runs checkInit only when isInit is false, then loads or creates the
 * cover JSON. saveToServer needs that initialized state: it validates, may check pay status, runs
 * the cover image, cover JSON, scene JSON, voice and video uploads together, and then submits the
 * record; the model is also kept as a serialized snapshot per user id, which getSnapshot reads
 * back.
 */
package com.evneren.gugu.module.movie.editor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ObjCacheUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.BatchUploadInfo;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.UploadInfo;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.local.db.PublishHistoryDao;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.model.works.CheckWorksPayPublishStatus;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.SerialEvent;
import com.evneren.gugu.module.movie.data.MovieCoverJson;
import com.evneren.gugu.module.movie.data.MovieJson;
import com.evneren.gugu.module.movie.data.action.BaseAction;
import com.evneren.gugu.module.movie.data.action.ChatSysAction;
import com.evneren.gugu.module.movie.data.action.ChatUserAction;
import com.evneren.gugu.module.movie.data.action.DialogueCharacterAction;
import com.evneren.gugu.module.movie.data.action.DialogueNarratorAction;
import com.evneren.gugu.module.movie.data.action.SubtitlesDialogueNAction;
import com.evneren.gugu.module.movie.data.action.VideoAction;
import com.evneren.gugu.module.movie.data.scene.BaseScene;
import com.evneren.gugu.module.movie.data.scene.ChatScene;
import com.evneren.gugu.module.movie.data.scene.DialogueScene;
import com.evneren.gugu.module.movie.data.scene.SubtitleScene;
import com.evneren.gugu.module.movie.data.scene.VideoScene;
import com.evneren.gugu.module.movie.utils.MovieErrorReportException;
import com.evneren.gugu.module.movie.utils.MovieUtil;
import com.evneren.gugu.modules.creation.exception.WorksPayStatusException;
import com.evneren.lib.core.app.AppInfo;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.TimeUtil;
import com.evneren.lib.core.exception.ToastException;
import com.evneren.lib.core.exception.UnsupportedVersionException;
import com.evneren.lib.core.json.JsonUtils;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements Serializable so the object cache can store the whole model, including its Movie,
 * MovieJson and MovieCoverJson fields, as one snapshot object.
 */
public class EditMovieModel implements Serializable {
    private static final long serialVersionUID = 5088923294704921213L;
    /**
     * Movie id meaning no server record exists yet. It is accepted only together with a non-empty
     * groupId, which checkInit enforces and isCreateNewMovie tests.
     */
    public static final String MOVIE_ID_NONE = "0";

    /**
     * Reads the snapshot cached for the currently signed-in user, or null when none is cached.
     */
    @Nullable
    public static EditMovieModel getSnapshot() {
        return getSnapshot(SettingsManagement.getUserId());
    }

    /**
     * The cache key is the class name, an underscore and the user id. saveSnapshot and
     * cleanSnapshot build the same key, so all three must stay in step.
     */
    @Nullable
    public static EditMovieModel getSnapshot(@NonNull String userId) {
        return (EditMovieModel) ObjCacheUtil.getObj(EditMovieModel.class.getName() + "_" + userId);
    }

    /**
     * Keys by movieJson.authorId rather than the session user. checkInit stamps that field with
     * the current user id, so a model that went through checkInit lands under the key
     * getSnapshot() reads. A null model is ignored.
     */
    public static void saveSnapshot(EditMovieModel model) {
        if (model != null) {
            ObjCacheUtil.saveObj(model, EditMovieModel.class.getName() + "_" + model.movieJson.authorId);
        }
    }

    public static void cleanSnapshot() {
        cleanSnapshot(SettingsManagement.getUserId());
    }

    /**
     * Deletes the cached object file only when a snapshot for that user can actually be read. The
     * file sits in the object directory under the same class-name and user-id key.
     */
    public static void cleanSnapshot(String userId) {
        EditMovieModel model = getSnapshot(userId);
        if (model != null) {
            FileUtil.delete(FileUtil.getFile(FileUtil.getObjDir(), EditMovieModel.class.getName() + "_" + userId));
        }
    }

    /**
     * Server record of the single. checkInit replaces it and saveToServer updates its single id,
     * while several upload steps change its paths in place.
     */
    private Movie movie;
    /**
     * Scene and action content. It is null until checkInit finishes, and isInit treats null as not
     * initialized.
     */
    private MovieJson movieJson;
    /**
     * Cover JSON, loaded or created by checkCoverJson and uploaded only when it carries music or
     * effects.
     */
    private MovieCoverJson movieCoverJson;
    /**
     * Overwritten with the id the server returns after a save, so a new single stops being new
     * after its first save.
     */
    private String movieId; // 0-创建一个新的
    /**
     * Group the single belongs to. It may be null for an existing single but is required when
     * movieId is MOVIE_ID_NONE.
     */
    private String groupId;

    /**
     * Only records the ids; nothing is loaded until checkInit or checkCoverJson is subscribed.
     */
    public EditMovieModel(@Nullable String groupId, String movieId) {
        this.groupId = groupId;
        this.movieId = movieId;
    }

    /**
     * The chain starts from Observable.just(this), so the id checks run on subscribe and failures
     * arrive through onError. It emits this model once movie and movieJson are both set.
     */
    public Observable<EditMovieModel> checkInit() {
        return Observable.just(this).flatMap((Function<EditMovieModel, ObservableSource<Movie>>) input -> {
            // Rejects an empty id and a new single without a group. For example, movieId "0" with
            // groupId null fails here, while "0" with groupId "g1" goes on.
            if (TextUtils.isEmpty(movieId) || (MOVIE_ID_NONE.equals(movieId) && TextUtils.isEmpty(groupId))) {
                throw new ToastException(R.string.movie_data_error);
            } else {
                // The cached Movie is reused only when its single id matches and, for a new
                // single, its group id matches too. Anything else reloads, so a new single
                // switched to another group does not keep the old blank record.
                if (movie == null || !TextUtils.equals(movie.getSingleId(), movieId)
                        || (MOVIE_ID_NONE.equals(movieId) && !TextUtils.equals(groupId, movie.getGroupId()))) {
                    if (MOVIE_ID_NONE.equals(movieId)) {
                        // A new single gets a blank local Movie with single id "0", the group id,
                        // and the purchase type taken from the server's pay-status answer.
                        return RepositoryProvider.getMovieRepository().checkNextNewMovieSinglePayStatus(groupId)
                                .map(payStatus -> {
                                    Movie newMovie = new Movie();
                                    newMovie.setSingleId(movieId);
                                    newMovie.setGroupId(groupId);
                                    newMovie.setPurchaseType(payStatus);
                                    return newMovie;
                                });
                    }
                    return RepositoryProvider.getMovieRepository().getMovieSingleInfo(movieId);
                }
            }
            return Observable.just(movie);
        }).flatMap((Function<Movie, ObservableSource<Movie>>) movie -> {
            // Fills in the group's default style when the record has none. saveToServer later
            // calls getStyleDetail().getStyleId() and relies on this.
            if (movie.getStyleDetail() == null) {
                return RepositoryProvider.getMovieRepository().getDefaultStyle(groupId).map((Function<MovieStyleDetail, Movie>) movieStyleDetail -> {
                    movie.setStyleDetail(movieStyleDetail);
                    return movie;
                });
            }
            return Observable.just(movie);
        }).flatMap((Function<Movie, ObservableSource<MovieJson>>) movie -> {
            // The field is assigned here, before the JSON load, because the doOnNext below reads
            // the movie field rather than a lambda argument.
            setMovie(movie);
            if (!TextUtils.isEmpty(movie.getDataJson())) {
                // The local cache path mirrors the remote path taken from the URL, under the
                // server directory. A non-empty cached file is parsed directly; otherwise the JSON
                // is downloaded to that path first.
                File movieJsonFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movie.getDataJson()));
                if (movieJsonFile.isFile() && movieJsonFile.exists() && movieJsonFile.length() > 0) {
                    return Observable.just(JSONHelper.fromJson(movieJsonFile, MovieJson.class));
                } else {
                    return RepositoryProvider.providerDownload().download(QiniuUtil.fixQiniuServerUrl(movie.getDataJson()), movieJsonFile)
                            .map((Function<File, MovieJson>) file -> JSONHelper.fromJson(file, MovieJson.class));
                }
            } else {
                // A record without a data JSON starts with empty content.
                return Observable.just(new MovieJson());
            }
        }).doOnNext(movieJson -> {
            // Content that declares a minimum editor version above 5 cannot be edited here. For
            // example, lastSupportEditorVersion 6 ends the chain with UnsupportedVersionException
            // before anything is changed.
            if (movieJson.lastSupportEditorVersion > 5) {
                throw new UnsupportedVersionException(ResourcesUtils.getString(R.string.movie_unsupport_editor_version));
            }
            // Older content is converted first, then stamped as version 5, from this device and by
            // the current user. createTime is kept when already set.
            MovieUtil.convertDiffVersionMovieJson(movieJson);
            movieJson.editorVersion = 5;
            movieJson.lastSupportEditorVersion = 5;
            movieJson.appVersion = AppInfo.getVersionName();
            movieJson.device = "android";
            movieJson.authorId = SettingsManagement.getUserId();
            if (TextUtils.isEmpty(movieJson.createTime)) {
                movieJson.createTime = TimeUtil.getCurrentHumanTimeStr();
            }
            setMovieJson(movieJson);
            // Assigns a fresh, randomly named data-JSON path, so the next save writes and uploads
            // the content under a new path instead of the one it was read from.
            movie.setDataJson(QiniuUtil.newQiniuMovieJsonPath(QiniuUtil.newMovieJsonFileName(SecureUtil.getRandomInt())));
        }).map(movieJson -> this);
    }

    /**
     * Switches to the io scheduler and initializes only when isInit is false. It then makes sure
     * movieCoverJson is non-null before emitting this model.
     */
    Observable<EditMovieModel> checkCoverJson() {
        return Observable.just(this)
                .observeOn(Schedulers.io())
                .flatMap((Function<EditMovieModel, ObservableSource<EditMovieModel>>) input -> {
            if (input.isInit()) {
                return Observable.just(input);
            } else {
                return checkInit();
            }
        }).flatMap((Function<EditMovieModel, ObservableSource<EditMovieModel>>) movieDetailModel -> {
            // A remote cover motion JSON that is not yet in memory is read from its local cache
            // file, or downloaded to that file first. Once loaded, later calls skip this branch.
            if (!TextUtils.isEmpty(movie.getCoverMotionJson()) && movieCoverJson == null) {
                return Observable.just(FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movie.getCoverMotionJson())))
                        .flatMap((Function<File, Observable<File>>) file -> {
                            if (file.isFile() && file.exists() && file.length() > 0) {
                                return Observable.just(file);
                            } else {
                                return RepositoryProvider.providerDownload().download(QiniuUtil.fixQiniuServerUrl(movie.getCoverMotionJson()), file);
                            }
                        }).map(file -> {
                            movieCoverJson = JSONHelper.fromJson(file, MovieCoverJson.class);
                            return movieDetailModel;
                        });
            } else if (movieCoverJson == null) {
                movieCoverJson = new MovieCoverJson();
                movieCoverJson.img = movieDetailModel.getMovie().getTitleImage();
            }
            return Observable.just(movieDetailModel);
        });
    }

    /**
     * Works only once isInit holds. Otherwise it returns an Observable that errors with a
     * ToastException instead of throwing.
     */
    Observable<CheckWorksPayPublishStatus> checkPayPublishStatus() {
        if (isInit()) {
            return Observable.just(movie).flatMap((Function<Movie, ObservableSource<CheckWorksPayPublishStatus>>) movie -> {
                // Sums the text lengths of character, narrator, chat-user and chat-system actions,
                // and counts every action of every type. Example: scenes with 3 and 2 actions,
                // where one character line is "hello" and one narrator line is "hi", give
                // totalLength 7 and actionCount 5.
                int totalLength = 0, actionCount = 0;
                if (movieJson != null && movieJson.scenes != null) {
                    for (BaseScene scene : movieJson.scenes) {
                        if (scene.actions != null) {
                            actionCount += scene.actions.size();
                            for (BaseAction action : scene.actions) {
                                if (action instanceof DialogueCharacterAction) {
                                    DialogueCharacterAction dialogueCharacterAction = (DialogueCharacterAction) action;
                                    if (!TextUtils.isEmpty(dialogueCharacterAction.text)) {
                                        totalLength += dialogueCharacterAction.text.length();
                                    }
                                } else if (action instanceof DialogueNarratorAction) {
                                    DialogueNarratorAction dialogueNarratorAction = (DialogueNarratorAction) action;
                                    if (!TextUtils.isEmpty(dialogueNarratorAction.text)) {
                                        totalLength += dialogueNarratorAction.text.length();
                                    }
                                } else if (action instanceof ChatUserAction) {
                                    ChatUserAction chatUserAction = (ChatUserAction) action;
                                    if (!TextUtils.isEmpty(chatUserAction.text)) {
                                        totalLength += chatUserAction.text.length();
                                    }
                                } else if (action instanceof ChatSysAction) {
                                    ChatSysAction chatSysAction = (ChatSysAction) action;
                                    if (!TextUtils.isEmpty(chatSysAction.text)) {
                                        totalLength += chatSysAction.text.length();
                                    }
                                }
                            }
                        }
                    }
                }
                // A new single is checked by its group, since it has no single id on the server
                // yet; an existing one is checked by its id.
                if (isCreateNewMovie()) {
                    return RepositoryProvider.getMovieRepository().checkNextNewMovieSinglePayPublishStatus(movie.getGroupId(), totalLength, actionCount);
                } else {
                    return RepositoryProvider.getMovieRepository().checkMoviePayPublishStatus(movie.getSingleId(), totalLength, actionCount);
                }
            });
        }
        return Observable.error(new ToastException(R.string.gugu_data_init_error));
    }

    /**
     * Writes the in-memory content on the io scheduler to the local cache file for the current
     * data-JSON path, which is the same file uploadMovieJson uploads. It then stores a snapshot.
     * The file is skipped when the content or the path is missing, but the snapshot is still
     * saved.
     */
    Observable<EditMovieModel> saveMovieJsonToFile() {
        return Observable.just(this).observeOn(Schedulers.io()).doOnNext(model -> {
            if (model.movieJson != null) {
                if (!TextUtils.isEmpty(model.movie.getDataJson())) {
                    FileUtil.writeStrToFile(JSONHelper.toJson(model.movieJson), FileUtil.newFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(model.movie.getDataJson())));
                }
            }
            model.saveAsSnapshot();
        });
    }

    /**
     * The checks run inside the chain, so a missing initialization or an empty title reaches
     * onError as a ToastException.
     */
    Observable<EditMovieModel> saveToServer(boolean toPublic, boolean needPay) {
        return Observable.just(toPublic).flatMap((Function<Boolean, ObservableSource<Movie>>) isPublic -> {
            if (isInit()) {
                movie.setIsPublic(isPublic ? 1 : 0);
                if (TextUtils.isEmpty(movie.getTitle())) {
                    throw new ToastException(AppUtils.getApplication().getString(R.string.movie_input_title));
                }
            } else {
                throw new ToastException(R.string.gugu_data_init_error);
            }
            // Publishing a single whose purchase type is 1 or 2 without needPay requires the
            // pay-publish check to report total status 1. Any other status fails with
            // WorksPayStatusException, which carries that status.
            if (isPublic && !needPay && (movie.getPurchaseType() == 1 || movie.getPurchaseType() == 2)) {
                return checkPayPublishStatus().map((Function<CheckWorksPayPublishStatus, Movie>) status -> {
                    if (status.getTotalStatus() != 1) {
                        throw new WorksPayStatusException(status);
                    }
                    return movie;
                });
            }
            return Observable.just(movie);
        }).flatMap((Function<Movie, ObservableSource<Movie>>) movie -> Observable.zip(uploadCoverImage(), uploadCoverJson(), uploadMovieJson(), uploadVoice(), uploadVideo(), (aBoolean, aBoolean2, aBoolean3, aBoolean4, aBoolean5) -> movie))
        .flatMap((Function<Movie, ObservableSource<Movie>>) movie -> {
            // Runs only after the zip of the five uploads has emitted, which needs each upload to
            // finish or to have nothing to do. The counts match checkPayPublishStatus, plus a
            // scene count and a flag set when any scene is a ChatScene.
            int chatConversationTotalLength = 0, totalAction = 0, totalScene = 0;
            boolean hasLeaveMindScene = false;
            if (movieJson != null && movieJson.scenes != null) {
                totalScene = movieJson.scenes.size();
                for (BaseScene scene : movieJson.scenes) {
                    if (scene instanceof ChatScene) {
                        hasLeaveMindScene = true;
                    }
                    if (scene.actions != null) {
                        totalAction += scene.actions.size();
                        for (BaseAction action : scene.actions) {
                            if (action instanceof DialogueCharacterAction) {
                                DialogueCharacterAction dialogueCharacterAction = (DialogueCharacterAction) action;
                                if (!TextUtils.isEmpty(dialogueCharacterAction.text)) {
                                    chatConversationTotalLength += dialogueCharacterAction.text.length();
                                }
                            } else if (action instanceof DialogueNarratorAction) {
                                DialogueNarratorAction dialogueNarratorAction = (DialogueNarratorAction) action;
                                if (!TextUtils.isEmpty(dialogueNarratorAction.text)) {
                                    chatConversationTotalLength += dialogueNarratorAction.text.length();
                                }
                            } else if (action instanceof ChatUserAction) {
                                ChatUserAction chatUserAction = (ChatUserAction) action;
                                if (!TextUtils.isEmpty(chatUserAction.text)) {
                                    chatConversationTotalLength += chatUserAction.text.length();
                                }
                            } else if (action instanceof ChatSysAction) {
                                ChatSysAction chatSysAction = (ChatSysAction) action;
                                if (!TextUtils.isEmpty(chatSysAction.text)) {
                                    chatConversationTotalLength += chatSysAction.text.length();
                                }
                            }
                        }
                    }
                }
            }
            // Effectively final copies for the doOnNext lambda below, which cannot capture the
            // reassigned counters.
            int finalChatConversationTotalLength = chatConversationTotalLength;
            int finalTotalAction = totalAction;
            int finalTotalScene = totalScene;
            boolean finalHasLeaveMindScene = hasLeaveMindScene;
            // The empty string is passed as it stands. The last argument is true only for a public
            // save with needPay.
            return RepositoryProvider.getMovieRepository().editGameSingle(movie.getGroupId(), movie.getSingleId(), movie.getTitle(), movie.getTitleImage(),
                    movie.getMusicUrl(), "", movie.getCoverMotionJson(), movie.getStyleDetail().getStyleId(), movie.getAuthorSay(), movie.getDataJson(),
                    movie.getIsPublic(), chatConversationTotalLength, totalScene, totalAction, hasLeaveMindScene, movie.getIsPublic() == 1 && needPay
            ).doOnNext(newMovie -> {
                // Adopts the id the server returns, so a new single saved as "0" now has its real
                // id and isCreateNewMovie turns false. isInit still holds because movieId and the
                // record's id change together.
                this.movieId = newMovie.getSingleId();
                this.movie.setSingleId(newMovie.getSingleId());
                // Records the submitted values and the current time in the local publish history.
                PublishHistoryDao.saveMoviePublishString(movie.getGroupId(), movie.getSingleId(), movie.getTitle(), movie.getTitleImage(), movie.getMusicUrl(), "", movie.getCoverMotionJson(),
                        movie.getStyleDetail().getStyleId(), movie.getAuthorSay(), movie.getDataJson(), movie.getIsPublic(), finalChatConversationTotalLength,
                        finalTotalScene, finalTotalAction, finalHasLeaveMindScene, movie.getIsPublic() == 1 && needPay, System.currentTimeMillis());
            });
        }).map(movie -> {
            // Posts a SerialEvent through EventBus only after the server save succeeded; the chain
            // then emits this model.
            EventBus.getDefault().post(new SerialEvent(2, 4));
            return this;
        });
    }

    /**
     * Emits true once the title image is handled. A reachable URL is checked by ImageUploadManager
     * against the global upload config. An unreachable one is uploaded from its local cache file,
     * and if that file is missing the title image is cleared so the save goes on without it.
     */
    private Observable<Boolean> uploadCoverImage() {
        return Observable.just(!TextUtils.isEmpty(movie.getTitleImage())).flatMap((Function<Boolean, ObservableSource<Boolean>>) exists -> {
            if (exists) {
                return RepositoryProvider.providerDownload().isUrlAccessible(QiniuUtil.fixQiniuServerUrl(movie.getTitleImage())).flatMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> {
                    if (aBoolean) {
                        return ImageUploadManager.checkValidity(movie.getTitleImage(), UploadConfig.fromGlobalSettings()).map(s -> true);
                    } else {
                        File image = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movie.getTitleImage()));
                        if (image.isFile() && image.exists() && image.length() > 0) {
                            // The filter drops progress events, so only the completed upload
                            // (percent 1) emits.
                            return FileUploadManager.uploadProgress(movie.getTitleImage(), image).filter(uploadInfo -> uploadInfo.percent == 1).map(uploadInfo -> true);
                        } else {
                            movie.setTitleImage(null);
                            return Observable.just(true);
                        }
                    }
                });
            }
            return Observable.just(true);
        });
    }

    /**
     * isOtherCart is true only when the cover JSON has music or a non-empty effect list. Otherwise
     * the record's cover motion JSON is cleared and nothing is uploaded.
     */
    private Observable<Boolean> uploadCoverJson() {
        return Observable.just(movieCoverJson != null && (movieCoverJson.music != null || (movieCoverJson.effect != null && !movieCoverJson.effect.isEmpty()))).flatMap((Function<Boolean, ObservableSource<Boolean>>) isOtherCart -> {
            if (isOtherCart) {
                // Gives the cover JSON a random remote path when it has none yet.
                if (TextUtils.isEmpty(movie.getCoverMotionJson())) {
                    movie.setCoverMotionJson(QiniuUtil.newQiniuMovieCoverJsonPath(QiniuUtil.newMovieCoverJsonFileName(SecureUtil.getRandomInt())));
                }
                return RepositoryProvider.providerDownload().isUrlAccessible(QiniuUtil.fixQiniuServerUrl(movie.getCoverMotionJson())).flatMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> {
                    // Only an unreachable path gets the in-memory cover JSON written to its local
                    // cache file and uploaded. A reachable file is left as it is.
                    if (!aBoolean) {
                        File coverJsonFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movie.getCoverMotionJson()));
                        FileUtil.writeStrToFile(JsonUtils.toJson(movieCoverJson), coverJsonFile);
                        return FileUploadManager.uploadProgress(movie.getCoverMotionJson(), coverJsonFile)
                                .filter(uploadInfo -> uploadInfo.percent == 1).map(uploadInfo -> true);
                    }
                    return Observable.just(true);
                });
            } else {
                movie.setCoverMotionJson(null);
                return Observable.just(true);
            }
        });
    }

    private Observable<Boolean> uploadMovieJson() {
        // isBlank is true when the record has a data-JSON path. Without one, nothing is uploaded.
        return Observable.just(!TextUtils.isEmpty(movie.getDataJson())).flatMap((Function<Boolean, ObservableSource<Boolean>>) isBlank -> {
            if (isBlank) {
                return RepositoryProvider.providerDownload().isUrlAccessible(QiniuUtil.fixQiniuServerUrl(movie.getDataJson())).flatMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> {
                    // A reachable path, or no content in memory, means there is nothing to upload.
                    if (!aBoolean && movieJson != null) {
                        File movieJsonFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movie.getDataJson()));
                        // If the local file is missing or empty, the loss is reported to the crash
                        // reporter with the user id and path. The file is then rewritten from
                        // memory before the upload.
                        if (!movieJsonFile.isFile() || !movieJsonFile.exists() || movieJsonFile.length() <= 0) {
                            CrashReport.postCatchedException(new MovieErrorReportException("Movie Json Missing:" + SettingsManagement.getUserId() + ":" + movie.getDataJson()));
                            FileUtil.writeStrToFile(JSONHelper.toJson(movieJson), FileUtil.newFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movie.getDataJson())));
                        }
                        return FileUploadManager.uploadProgress(movie.getDataJson(), movieJsonFile)
                                .filter(uploadInfo -> uploadInfo.percent == 1).map(uploadInfo -> true);
                    }
                    return Observable.just(true);
                });
            } else {
                return Observable.just(true);
            }
        });
    }

    /**
     * Collects one entry per voice clip that has a local file: narrator and character lines in
     * dialogue scenes, narration lines in subtitle scenes, and user messages in chat scenes. The
     * map key is the remote music URL, so when two actions share a URL only the last file seen is
     * uploaded.
     */
    private Observable<Boolean> uploadVoice() {
        if (movieJson == null || movieJson.scenes == null) {
            return Observable.just(true);
        }
        Map<String, File> files = new HashMap<>();
        for (BaseScene scene : movieJson.scenes) {
            if (scene instanceof DialogueScene) {
                if (scene.actions != null) {
                    for (BaseAction action : scene.actions) {
                        if (action instanceof DialogueNarratorAction) {
                            DialogueNarratorAction narratorAction = (DialogueNarratorAction) action;
                            if (narratorAction.voice != null && !StringUtils.isStrEmpty(narratorAction.voice.localUrl)) {
                                files.put(narratorAction.voice.musicUrl, FileUtil.getFile(narratorAction.voice.localUrl));
                            }
                        } else if (action instanceof DialogueCharacterAction) {
                            DialogueCharacterAction characterAction = (DialogueCharacterAction) action;
                            if (characterAction.voice != null && !StringUtils.isStrEmpty(characterAction.voice.localUrl)) {
                                files.put(characterAction.voice.musicUrl, FileUtil.getFile(characterAction.voice.localUrl));
                            }
                        }
                    }
                }
            } else if (scene instanceof SubtitleScene) {
                if (scene.actions != null) {
                    for (BaseAction action : scene.actions) {
                        if (action instanceof SubtitlesDialogueNAction) {
                            SubtitlesDialogueNAction dialogueNAction = (SubtitlesDialogueNAction) action;
                            if (dialogueNAction.voice != null && !StringUtils.isStrEmpty(dialogueNAction.voice.localUrl)) {
                                files.put(dialogueNAction.voice.musicUrl, FileUtil.getFile(dialogueNAction.voice.localUrl));
                            }
                        }
                    }
                }
            } else if (scene instanceof ChatScene) {
                if (scene.actions != null) {
                    for (BaseAction action : scene.actions) {
                        if (action instanceof ChatUserAction) {
                            ChatUserAction chatUserAction = (ChatUserAction) action;
                            if (chatUserAction.voice != null && !StringUtils.isStrEmpty(chatUserAction.voice.localUrl)) {
                                files.put(chatUserAction.voice.musicUrl, FileUtil.getFile(chatUserAction.voice.localUrl));
                            }
                        }
                    }
                }
            }
        }
        // The batch emits only when total progress reaches 1. With no files the step emits true at
        // once.
        if (files.size() > 0) {
            return FileUploadManager.uploadProgress(files).filter(uploadInfo -> uploadInfo.getTotalPercent() == 1).map(uploadInfo -> true);
        }
        return Observable.just(true);
    }

    /**
     * Works like uploadVoice, but maps each video's remote url to its local file in video scenes
     * only.
     */
    private Observable<Boolean> uploadVideo() {
        if (movieJson == null || movieJson.scenes == null) {
            return Observable.just(true);
        }
        Map<String, File> files = new HashMap<>();
        for (BaseScene scene : movieJson.scenes) {
            if (scene instanceof VideoScene) {
                if (scene.actions != null) {
                    for (BaseAction action : scene.actions) {
                        if (action instanceof VideoAction) {
                            VideoAction videoAction = (VideoAction) action;
                            if (videoAction.res != null && !StringUtils.isStrEmpty(videoAction.res.localUrl)) {
                                files.put(videoAction.res.url, FileUtil.getFile(videoAction.res.localUrl));

                            }
                        }
                    }
                }
            }
        }
        if (files.size() > 0) {
            return FileUploadManager.uploadVideoProgress(files)
                    .filter(uploadInfo -> uploadInfo.getTotalPercent() == 1)
                    .map((Function<BatchUploadInfo, Boolean>) batchUploadInfo -> {
                        // After every upload finishes, each saved key that contains a dot gets an
                        // HLS playlist request named after the part before the first dot; for
                        // example, "v/a.mp4" gives "v/a.m3u8". These requests are subscribed
                        // without waiting, so the save does not depend on their result.
                        for (UploadInfo uploadInfo : batchUploadInfo.getItems()) {
                            String[] keyItem = uploadInfo.saveKey.split("\\.");
                            if (keyItem.length > 1) {
                                RepositoryProvider.getMovieRepository().videoToM3u8(uploadInfo.saveKey, keyItem[0] + ".m3u8")
                                        .subscribe();
                            }
                        }
                        return true;
                    });
        }
        return Observable.just(true);
    }

    /**
     * True only when movieId is set, the record exists with the same single id, and the content is
     * loaded. For a new single both ids are "0" after checkInit, so it also counts as initialized.
     */
    boolean isInit() {
        return !TextUtils.isEmpty(movieId) && movie !=
                null && TextUtils.equals(movieId, movie.getSingleId()) && movieJson !=
                null;
    }

    /**
     * The snapshot is written on the io scheduler, and the caller neither waits for it nor gets a
     * result.
     */
    void saveAsSnapshot() {
        Observable.just(this).observeOn(Schedulers.io()).doOnNext(model -> EditMovieModel.saveSnapshot(this)).subscribe();
    }

    public String getMovieId() {
        return movieId;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * True for a not-yet-saved single that belongs to a group. After saveToServer replaces
     * movieId, this is false.
     */
    public boolean isCreateNewMovie() {
        return MOVIE_ID_NONE.equals(movieId) && !TextUtils.isEmpty(groupId);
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

}
