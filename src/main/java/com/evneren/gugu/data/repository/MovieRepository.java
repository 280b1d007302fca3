/*
 * Wraps MovieApi calls for movie singles, series, styles, tags, banners, comments, rewards and
 * pay-publish checks as RxJava Observables. Nearly every method is one request whose response goes
 * through the inherited unwrap transformer and then process. editGameGroup is the exception: three
 * flatMap stages run in order. The first makes sure the cover image is on the server, the second
 * does the same for the cover motion JSON, and only then is the group edit sent. Local audio
 * listing goes to the injected MediaDataSource. Optional null strings are turned into "" and empty
 * ids into "0" before they reach the API.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.FileUploadManager;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.UploadInfo;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.local.provide.MediaDataSource;
import com.evneren.gugu.data.model.art.ArtInfo;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.comic.RewardInfo;
import com.evneren.gugu.data.model.comic.RewardListData;
import com.evneren.gugu.data.model.comic.UserComicWorksGroup;
import com.evneren.gugu.data.model.comment.CommentDataWrapper;
import com.evneren.gugu.data.model.creation.ChatStyle;
import com.evneren.gugu.data.model.drama.PlaysBanner;
import com.evneren.gugu.data.model.drama.PlaysBannerEnvelope;
import com.evneren.gugu.data.model.movie.LocalAudioInfo;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.model.movie.MovieSerial;
import com.evneren.gugu.data.model.movie.MovieStyleDetail;
import com.evneren.gugu.data.model.tag.MovieTagEnvelope;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.works.CheckWorksPayPublishStatus;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.data.remote.api.MovieApi;
import com.evneren.lib.core.common.ImageSize;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.List;

public class MovieRepository extends ResponseRepository<MovieApi> {
    /**
     * Source of on-device audio, used only by getLoaclAudios; none of the network calls here touch
     * it.
     */
    private final MediaDataSource mediaDataSource;
    /**
     * Page size for the feed, series and comment requests. getStyleList and getArtItems send a
     * fixed 50 instead.
     */
    public static final int PAGE_SIZE = 30;

    public MovieRepository(MovieApi api, MediaDataSource mediaDataSource) {
        super(api);
        this.mediaDataSource = mediaDataSource;
    }

    /**
     * Passes null as the only argument, and returns the media source's stream directly, with no
     * unwrap or process step.
     */
    public Observable<List<LocalAudioInfo>> getLoaclAudios() {
        return mediaDataSource.getLocalAudios(null);
    }

    /**
     * Sends a fixed size of 50 and asks unwrap for the "list" member. The anonymous TypeToken
     * subclass keeps the generic List<MovieStyleDetail> type, which erasure would otherwise lose,
     * so Gson can build the elements.
     */
    public Observable<List<MovieStyleDetail>> getStyleList(int page) {
        return api.getStyleList(page, 50)
                .compose(ResponseRepository.<List<MovieStyleDetail>>unwrap(
                        "list", new TypeToken<List<MovieStyleDetail>>() {
                        }))
                .compose(ResponseRepository.<List<MovieStyleDetail>>process());
    }

    /**
     * A null or empty id is replaced by "0", so the request never carries an empty style id. For
     * example, null becomes "0" and "12" stays "12".
     */
    public Observable<MovieStyleDetail> getDefaultStyle(@Nullable String styleId) {
        if (TextUtils.isEmpty(styleId)) styleId = "0";
        return api.getDefaultStyle(styleId)
                .compose(ResponseRepository.<MovieStyleDetail>unwrap(
                        "style_info", new TypeToken<MovieStyleDetail>() {
                        }))
                .compose(ResponseRepository.<MovieStyleDetail>process());
    }

    /**
     * Same "style_info" unwrapping as getDefaultStyle, but the id is sent as given, with no "0"
     * fallback.
     */
    public Observable<MovieStyleDetail> getStyleInfo(String styleId) {
        return api.getStyleInfo(styleId)
                .compose(ResponseRepository.<MovieStyleDetail>unwrap(
                        "style_info", new TypeToken<MovieStyleDetail>() {
                        }))
                .compose(ResponseRepository.<MovieStyleDetail>process());
    }

    /**
     * 编辑组
     *
     * @param movieSerial
     */
    public Observable<MovieSerial> editGameGroup(final MovieSerial movieSerial) {
        //首先验证封面是否是本地图片，是则上传到七牛，完成继续下一步
        return Observable.just(FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movieSerial.getTitleImage())))
                .flatMap(new Function<File, ObservableSource<MovieSerial>>() {
            // First stage. The local cover file is looked up when editGameGroup is called, because
            // Observable.just takes an already computed value. It is the file under the server
            // directory at the Qiniu path taken from the title image URL.
            @Override
            public ObservableSource<MovieSerial> apply(final File coverImageFile) {
                // The server check runs only for a non-empty local file when the title image URL
                // is non-empty; otherwise the serial passes on untouched.
                if (coverImageFile.isFile() && coverImageFile.exists() &&
                        coverImageFile.length() > 0 && !TextUtils.isEmpty(movieSerial.getTitleImage())) {
                    //首先检查服务器是否存在这个地址图片
                    return RepositoryProvider.providerDownload()
                            .isUrlAccessible(QiniuUtil.fixQiniuServerUrl(movieSerial.getTitleImage()))
                            .flatMap(new Function<Boolean, ObservableSource<MovieSerial>>() {
                        @Override
                        public ObservableSource<MovieSerial> apply(Boolean isExist) {
                            // A reachable URL is reused. checkValidity runs with the global upload
                            // settings, its returned URL is discarded, and the same serial is
                            // emitted.
                            if (isExist) {
                                //使用现有地址
                                return ImageUploadManager.checkValidity(
                                        movieSerial.getTitleImage(), UploadConfig.fromGlobalSettings()).map(
                                        new Function<String, MovieSerial>() {
                                    @Override
                                    public MovieSerial apply(String image_url) {
                                        return movieSerial;
                                    }
                                });
                            } else {
                                // The URL is not reachable, so the local file is uploaded under
                                // the title image URL. The serial is emitted unchanged, which
                                // means titleImage is not replaced by the returned URL, and the
                                // image size is ignored.
                                return ImageUploadManager.upload(
                                        movieSerial.getTitleImage(), coverImageFile,
                                                UploadConfig.fromGlobalSettings()).map(
                                                new Function<Pair<String, ImageSize>, MovieSerial>() {
                                            @Override
                                            public MovieSerial apply(
                                                    Pair<String, ImageSize> pair) {
                                                return movieSerial;
                                            }
                                        });
                            }
                        }
                    });
                } else {
                    // No usable local cover, or no cover URL: skip uploading and go straight to
                    // the motion JSON stage.
                    return Observable.just(movieSerial);
                }
            }
        })
                .flatMap(new Function<MovieSerial, ObservableSource<MovieSerial>>() {
            // Second stage, same pattern for the cover motion JSON, except that a reachable URL
            // needs no validity check.
            @Override
            public ObservableSource<MovieSerial> apply(final MovieSerial movieSerial) {
                final File motionJsonFile = FileUtil.getFile(
                        FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(movieSerial.getCoverMotionJson()));
                if (motionJsonFile.isFile() && motionJsonFile.exists() &&
                        motionJsonFile.length() > 0 && !TextUtils.isEmpty(movieSerial.getCoverMotionJson())) {
                    return RepositoryProvider.providerDownload()
                            .isUrlAccessible(QiniuUtil.fixQiniuServerUrl(movieSerial.getCoverMotionJson()))
                            .flatMap(new Function<Boolean, ObservableSource<MovieSerial>>() {
                        @Override
                        public ObservableSource<MovieSerial> apply(Boolean isExist) {
                            if(isExist){
                                return Observable.just(movieSerial);
                            }else{
                                // The upload emits progress events. The filter lets through only
                                // the event whose percent is exactly 1.0, so the serial is emitted
                                // once the upload has finished rather than once per progress step.
                                return FileUploadManager.uploadProgress(movieSerial.getCoverMotionJson(), motionJsonFile).filter(
                                        new Predicate<UploadInfo>() {
                                            @Override
                                            public boolean test(UploadInfo uploadInfo) {
                                                return uploadInfo.percent == 1.0;
                                            }
                                        }).map(new Function<UploadInfo, MovieSerial>() {
                                    @Override
                                    public MovieSerial apply(UploadInfo uploadInfo) {
                                        return movieSerial;
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Missing local JSON file or empty URL: the serial passes on unchanged.
                    return Observable.just(movieSerial);
                }
            }
        })
                .flatMap(new Function<MovieSerial, ObservableSource<MovieSerial>>() {
            // Third stage: flattens the serial into the fields taken by the private editGameGroup
            // overload.
            @Override
            public ObservableSource<MovieSerial> apply(MovieSerial movieSerial) {
                // A comma is appended after every tag id, the last one included. Tags 3 and 7 give
                // "3,7,", and an empty tag array gives "".
                StringBuilder tid = new StringBuilder();
                for (Tag tag : movieSerial.getTagArray()) {
                    tid.append(tag.id).append(',');
                }
                // Without a style detail, an empty style id is sent.
                String styleId = "";
                if(movieSerial.getStyleDetail()!=null){
                    styleId = movieSerial.getStyleDetail().getStyleId();
                }
                // The serial returned by the server, not the local one, is what the whole chain
                // emits.
                return editGameGroup(movieSerial.getGroupId(),
                        movieSerial.getTitle(), movieSerial.getTitleImage(),
                        movieSerial.getMusicUrl(),
                        movieSerial.getCoverDataJson(),
                        movieSerial.getCoverMotionJson(),
                        tid.toString(), movieSerial.getDesc(), styleId, movieSerial.getVideoTitle(), movieSerial.getVideoUrl());
            }
        });
    }

    /**
     * 编辑组
     */
    private Observable<MovieSerial> editGameGroup(String groupId, String title, String title_image,
                                                  String music_url, String cover_data_json,
                                                  String cover_motion_json, String tag_id,
                                                  String desc, String styleId, String video_title, String video_url) {
        // Only the two JSON fields are turned from null into ""; the other strings, tag_id
        // included, reach the API as given.
        return api.editGameGroup(groupId, title, title_image, music_url, cover_data_json == null ? "" : cover_data_json,
                cover_motion_json == null ? "" : cover_motion_json, tag_id, desc, styleId, video_title, video_url)
                .compose(ResponseRepository.<MovieSerial>unwrap())
                .compose(ResponseRepository.<MovieSerial>process());
    }

    /**
     * 编辑单部作品
     *
     */
    public Observable<Movie> editGameSingle(String movie_id, String title, String title_image, String music_url,
                                            String cover_data_json, String cover_motion_json, String tag_id,
                                            String desc, String styleId, String video_url, int play_count,
                                            int super_count, int point, int sort, boolean is_share, boolean isDraft) {
        // Null motion JSON, tag id and video URL become "". is_share is sent as 1 or 0, and
        // isDraft as 1 or null, so a non-draft sends null rather than 0. cover_data_json is passed
        // through without a null check.
        return api.editGameSingle(movie_id, title, title_image,
                music_url, cover_data_json,
                cover_motion_json == null ? "" : cover_motion_json,
                tag_id == null ? "" : tag_id,
                desc, styleId, video_url == null ? "" : video_url,
                play_count, super_count, point,
                sort, is_share ? 1 : 0, isDraft ? Integer.valueOf(1) : null)
                .compose(ResponseRepository.<Movie>unwrap())
                .compose(ResponseRepository.<Movie>process());
    }

    /**
     * 编辑单部作品封面
     */
    public Observable<Movie> editGameSingleCover(String movie_id, String group_id, String title_image, String cover_data_json,
                                                 String cover_motion_json) {
        // Only cover_data_json is turned from null into ""; cover_motion_json is passed on even
        // when null.
        return api.editGameSingleCover(movie_id, group_id, title_image,
                cover_data_json == null ? "" : cover_data_json,
                cover_motion_json)
                .compose(ResponseRepository.<Movie>unwrap())
                .compose(ResponseRepository.<Movie>process());
    }

    public Observable<JsonElement> sortMovieSerials(String group_id, String sort_data, int new_index) {
        return api.sortMovieSerials(group_id, sort_data, new_index)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> removeMovieFromSerials(String group_id, String movie_id) {
        return api.removeMovieFromSerials(movie_id, group_id)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    public Observable<JsonElement> shareMovieSerials(String group_id) {
        return api.shareMovieSerials(group_id)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    /**
     * ignoreElements drops the unwrapped value, so subscribers see only completion or the error
     * raised by process.
     */
    public Completable shareMovieSingle(String id) {
        return api.shareMovieSingle(id)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process())
                .ignoreElements();
    }

    public Observable<JsonElement> delMovieSerials(String group_id) {
        return api.delMovieSerials(group_id)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }
    /**
     * 获取单部作品信息
     *
     */
    public Observable<Movie> getMovieSingleInfo(String uuid) {
        // The movie is read from the "single_info" member of the response.
        return api.getMovieSingleInfo(uuid)
                .compose(ResponseRepository.<Movie>unwrap("single_info", new TypeToken<Movie>() {
                }))
                .compose(ResponseRepository.<Movie>process());
    }

    /**
     * 获取系列作品信息
     */
    public Observable<MovieSerial> getMovieSerialInfo(String group_id) {
        // Defaults show_all to true, which is sent as "1".
        return getMovieSerialInfo(group_id, true);
    }

    /**
     * 获取系列作品信息
     */
    public Observable<MovieSerial> getMovieSerialInfo(String group_id, boolean show_all) {
        // show_all is encoded as "1" or "0", and the serial is read from the "group_info" member.
        return api.getMovieSerialInfo(group_id, show_all ? "1" : "0")
                .compose(ResponseRepository.<MovieSerial>unwrap("group_info", new TypeToken<MovieSerial>() {
                }))
                .compose(ResponseRepository.<MovieSerial>process());
    }

    /**
     * 我的组 / 草稿箱
     *
     * @param page
     */
    public Observable<List<UserComicWorksGroup>> getMyMovieSerialsList(int page) {
        // Pages by PAGE_SIZE (30) and reads the groups from the "list" member.
        return api.getMyMovieSerialsList(page, PAGE_SIZE)
                .compose(ResponseRepository.<List<UserComicWorksGroup>>unwrap("list", new TypeToken<List<UserComicWorksGroup>>() {
                }))
                .compose(ResponseRepository.<List<UserComicWorksGroup>>process());
    }

    /**
     * 发布草稿
     *
     * @param single_id
     * @param group_id
     * @param action
     */
    public Observable<Movie> publishMovieDraft(String single_id, String group_id, boolean action) {
        // Publish and revert share publishGameSingleDraft. Publishing sends 1 as the third
        // argument and the action flag as 1 or 0, so action=true sends (1, 1) and action=false
        // sends (1, 0).
        return api.publishGameSingleDraft(single_id, group_id, 1, action ? 1 : 0)
                .compose(ResponseRepository.<Movie>unwrap())
                .compose(ResponseRepository.<Movie>process());
    }

    /**
     * 取消草稿发布，返回草稿
     *
     * @param single_id
     * @param group_id
     */
    public Observable<Movie> revertPublishMovieDraft(String single_id, String group_id) {
        // Revert sends 0 for both flags, that is (0, 0), whatever the draft's earlier action was.
        return api.publishGameSingleDraft(single_id, group_id, 0, 0)
                .compose(ResponseRepository.<Movie>unwrap())
                .compose(ResponseRepository.<Movie>process());
    }

    /**
     * 推荐列表
     *
     * @param page
     */
    public Observable<List<ArtSerialInfo>> getRecommendMovieSerialsList(int page) {
        // The feed lists call unwrap with no member name or TypeToken, unlike the style, series
        // and art lists.
        return api.getRecommendMovieSerialsList(page, PAGE_SIZE)
                .compose(ResponseRepository.<List<ArtSerialInfo>>unwrap())
                .compose(ResponseRepository.<List<ArtSerialInfo>>process());
    }


    /**
     * 最新列表
     *
     * @param cursorStart
     */
    public Observable<List<ArtSerialInfo>> getNewestMovieSerialsList(String cursorStart, String cursorEnd, int page) {
        // Both cursors, the page number and PAGE_SIZE are passed to the API unchanged, with no
        // null handling.
        return api.getNewestMovieSerialsList(cursorStart, cursorEnd, page, PAGE_SIZE)
                .compose(ResponseRepository.<List<ArtSerialInfo>>unwrap())
                .compose(ResponseRepository.<List<ArtSerialInfo>>process());
    }

    /**
     * 获取热门列表
     *
     * @param page
     */
    public Observable<List<ArtSerialInfo>> getHotMovieSerialsList(int page) {
        return api.getHotMovieSerialsList(page, PAGE_SIZE)
                .compose(ResponseRepository.<List<ArtSerialInfo>>unwrap())
                .compose(ResponseRepository.<List<ArtSerialInfo>>process());
    }

    /**
     *  使用标签获取动画列表
     *
     * @param tag_id
     * @param page
     */
    public Observable<List<ArtSerialInfo>> getMovieSerialsListByTag(String tag_id, int page) {
        return api
                .getMovieSerialsListByTag(tag_id, page, PAGE_SIZE)
                .compose(ResponseRepository.<List<ArtSerialInfo>>unwrap())
                .compose(ResponseRepository.<List<ArtSerialInfo>>process());
    }

    /**
     * 获取精选标签
     *
     */
    public Observable<MovieTagEnvelope> getMovieChoiceTags() {
        return api.getMovieChoiceTags()
                .compose(ResponseRepository.<MovieTagEnvelope>unwrap())
                .compose(ResponseRepository.<MovieTagEnvelope>process());
    }

    /**
     * 获取Banner
     *
     */
    public Observable<List<PlaysBanner>> getMovieBanner() {
        // The 2 is sent as given. The envelope is unwrapped and processed first, then reduced to
        // its nested bannerWrapper.banners list.
        return api.getMovieBanner(2)
                .compose(ResponseRepository.<PlaysBannerEnvelope>unwrap())
                .compose(ResponseRepository.<PlaysBannerEnvelope>process())
                .map(new Function<PlaysBannerEnvelope, List<PlaysBanner>>() {
                    @Override
                    public List<PlaysBanner> apply(PlaysBannerEnvelope banner) {
                        return banner.bannerWrapper.banners;
                    }
                });
    }


    /**
     * 创建一个自定义资源组
     */
    public Observable<String> createCustomResource(String title, String desc, String image, String style_data) {
        // Creation sends null for the template id and for the third and last parameters. The map
        // runs before process and reads "template_id" as a string. If that member is absent, get
        // returns null and getAsString throws NullPointerException, which map turns into an error
        // in the stream.
        return api.editCustomResource(null, title, null, desc, image, style_data, null)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .map(new Function<JsonElement, String>() {
                    @Override
                    public String apply(JsonElement jsonElement) {
                        return jsonElement.getAsJsonObject().get("template_id").getAsString();
                    }
                })
                .compose(ResponseRepository.<String>process());
    }

    /**
     * 创建或编辑自定义资源组
     */
    public Observable<String> createOrEditCustomResource(
            String template_id, String title, String desc, String image, String style_data) {
        // Same as createCustomResource except that template_id is passed through, so a null
        // template_id makes this call identical to creation.
        return api.editCustomResource(template_id, title, null, desc, image, style_data, null)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .map(new Function<JsonElement, String>() {
                    @Override
                    public String apply(JsonElement jsonElement) {
                        return jsonElement.getAsJsonObject().get("template_id").getAsString();
                    }
                })
                .compose(ResponseRepository.<String>process());
    }

    public Observable<RewardInfo> getMovieGiftRankInfo(String movieId) {
        return api.getMovieGiftRankInfo(movieId)
                .compose(ResponseRepository.<RewardInfo>unwrap())
                .compose(ResponseRepository.<RewardInfo>process());
    }

    public Observable<List<RewardListData>> getMovieGiftRankList(String movieId) {
        return api.getMovieGiftRankList(movieId)
                .compose(ResponseRepository.<List<RewardListData>>unwrap())
                .compose(ResponseRepository.<List<RewardListData>>process());
    }

    public Observable<Object> likeMovieSingle(String id) {
        return api.likeMovieSingle(id)
                .compose(ResponseRepository.<Object>unwrap())
                .compose(ResponseRepository.<Object>process());
    }

    public Observable<Object> commentSingleMovie(@NonNull String id, @NonNull String text, @Nullable String imgUrl, @Nullable String audioUrl) {
        // Null image and audio URLs are sent as "", and a fixed empty string fills the third
        // argument.
        return api.commentMovieSingle(id, text, "", imgUrl == null ? "" : imgUrl, audioUrl == null ? "" : audioUrl)
                .compose(ResponseRepository.<Object>unwrap())
                .compose(ResponseRepository.<Object>process());
    }

    public Observable<Object> commentReplaySingleMovie(@NonNull String id, @NonNull String text,
                                                       @NonNull String cId, @Nullable String imgUrl, @Nullable String audioUrl) {
        // Same null-to-"" handling for the image and audio URLs as commentSingleMovie, with the
        // comment id cId also sent.
        return api.commentMovieSingle(id, cId, text, imgUrl == null ? "" : imgUrl, audioUrl == null ? "" : audioUrl)
                .compose(ResponseRepository.<Object>unwrap())
                .compose(ResponseRepository.<Object>process());
    }

    public Observable<CommentDataWrapper> getRecentComments(@NonNull String id) {
        // Requests PAGE_SIZE comments with no page argument; the overload below adds a page
        // string.
        return api.getSingleMovieComment(id, PAGE_SIZE)
                .compose(ResponseRepository.<CommentDataWrapper>unwrap())
                .compose(ResponseRepository.<CommentDataWrapper>process());
    }

    public Observable<CommentDataWrapper> getRecentComments(@NonNull String id, String page) {
        return api.getSingleMovieComment(id, PAGE_SIZE, page)
                .compose(ResponseRepository.<CommentDataWrapper>unwrap())
                .compose(ResponseRepository.<CommentDataWrapper>process());
    }

    public Observable<ChatStyle> getDefaultChatBubbleStyle() {
        return api.getDefaultChatBubbleStyle()
                .compose(ResponseRepository.<ChatStyle>unwrap())
                .compose(ResponseRepository.<ChatStyle>process());
    }

    public Observable<Object> videoToM3u8(String movieId, String message) {
        return api.videoToM3u8(movieId, message)
                .compose(ResponseRepository.<Object>unwrap())
                .compose(ResponseRepository.<Object>process());
    }

    public Observable<CheckWorksPayPublishStatus> checkMoviePayPublishStatus(String movieId, int lang, int releaseId) {
        // An empty or null movie id becomes "0", and the works type is fixed to MovieSingle's
        // code.
        return api.checkMoviePayPublishStatus(TextUtils.isEmpty(movieId) ? "0" : movieId
                , WorksType.MovieSingle.getCode(), lang, releaseId)
                .compose(ResponseRepository.<CheckWorksPayPublishStatus>unwrap())
                .compose(ResponseRepository.<CheckWorksPayPublishStatus>process());
    }

    public Observable<CheckWorksPayPublishStatus> checkNextNewMovieSinglePayPublishStatus(String movieId, int lang, int releaseId) {
        // Same "0" fallback, but with the MovieSerials code and a fixed 0 placed before lang and
        // releaseId.
        return api.checkNextSingleWorkPayPublishStatus(TextUtils.isEmpty(movieId) ? "0" : movieId
                , WorksType.MovieSerials.getCode(), 0, lang, releaseId)
                .compose(ResponseRepository.<CheckWorksPayPublishStatus>unwrap())
                .compose(ResponseRepository.<CheckWorksPayPublishStatus>process());
    }

    public Observable<List<ArtInfo>> getArtItems(String categoryId, int categoryType, boolean paid, int page) {
        // An empty category id becomes "0" and the page size is fixed at 50. paid is sent as "1"
        // or "0" and categoryType as its decimal string, so 4 becomes "4". The items come from the
        // "list" member.
        return api.getArtItems(TextUtils.isEmpty(categoryId) ? "0" : categoryId, page, 50, paid ? "1" : "0", String.valueOf(categoryType))
                .compose(ResponseRepository.<List<ArtInfo>>unwrap("list", new TypeToken<List<ArtInfo>>() {
                }))
                .compose(ResponseRepository.<List<ArtInfo>>process());
    }

    public Observable<Integer> checkNextNewMovieSinglePayStatus(String groupId) {
        // Reads the "status" member as an Integer, using the MovieSerials works type code read
        // from its field.
        return api.checkGroupPayStatus(groupId, WorksType.MovieSerials.code)
                .compose(ResponseRepository.<Integer>unwrap("status", new TypeToken<Integer>() {
                }))
                .compose(ResponseRepository.<Integer>process());
    }

}
