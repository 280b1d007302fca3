/*
 * Turns relative keys into full urls by putting one of five hosts from Config in front of them,
 * and getQiniuPathFromUrl reverses this by cutting the query and the first host that matches. The
 * image helpers complete the host first where they need it, then append one processing query. A
 * url that is not http, or that already carries a query, passes through unchanged, so parameters
 * are never stacked. Sizes given in dp are converted to pixels before they are appended, and
 * imageView2 adds the webp suffix from Config last. Most key builders come in pairs: a name
 * method, then a path method that puts the matching directory constant in front of that name.
 */
package com.evneren.gugu.data.component.qiniu;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.TimeUtil;

/**
 * Qiniu file host helpers: relative keys are completed with the hosts from Config, image urls get
 * qiniu's processing parameters (imageView2 / imageMogr2 / vframe), and new upload keys are made
 * as "app/&lt;area&gt;/&lt;kind&gt;/&lt;name&gt;", names as "&lt;kind&gt;_&lt;user id&gt;_&lt;unique part&gt;&lt;suffix&gt;".
 */
public class QiniuUtil {

    /**
     * Suffixes include the leading dot, so name() appends them directly; newQiniuMovieVoicePath
     * passes "" instead and the .mp3 is added afterwards.
     */
    private static final String SUFFIX_JSON = ".json";
    private static final String SUFFIX_PNG = ".png";
    private static final String SUFFIX_JPG = ".jpg";
    private static final String SUFFIX_MP4 = ".mp4";
    private static final String SUFFIX_MP3 = ".mp3";

    /**
     * Every directory prefix ends with a slash, so the path builders just concatenate a file name;
     * PATH_CLUB_ICONS sits inside PATH_USER_AVATARS.
     */
    private static final String PATH_COMIC_BGS = "app/comics/bgs/";
    private static final String PATH_COMIC_JSONS = "app/comics/jsons/";
    private static final String PATH_COMIC_TITLES = "app/comics/titles/";
    private static final String PATH_COVER_TEMPLATE_IMAGES = "app/comics/cover_template_images/";
    private static final String PATH_COVER_TEMPLATE_JSONS = "app/comics/cover_template_jsons/";
    private static final String PATH_CHARACTER_AVATARS = "app/characters/avatar/";
    private static final String PATH_CHARACTER_CARDS = "app/characters/cards/";
    private static final String PATH_CHARACTER_JSONS = "app/characters/jsons/";
    private static final String PATH_CHARACTER_TITLES = "app/characters/titles/";
    private static final String PATH_USER_AVATARS = "app/users/avatars/";
    private static final String PATH_CLUB_ICONS = "app/users/avatars/club/";
    private static final String PATH_WORKS_GROUP_TITLES = "app/users/groupTitleImage/";
    private static final String PATH_LIVE_COVERS = "app/users/live_cover/";
    private static final String PATH_IM_IMAGES = "app/im/images/";
    private static final String PATH_IM_AUDIOS = "app/im/audios/";
    private static final String PATH_MOVIE_JSONS = "app/movies/jsons/";
    private static final String PATH_MOVIE_COVER_JSONS = "app/movies/cover_jsons/";
    private static final String PATH_MOVIE_CUSTOM_JSONS = "app/movies/custom_jsons/";
    private static final String PATH_MOVIE_CUSTOM_TITLES = "app/movies/custom_titles/";
    private static final String PATH_MOVIE_CHAT_AVATARS = "app/movies/chat_avatars/";
    private static final String PATH_MOVIE_VIDEOS = "app/movies/videos/";
    private static final String PATH_MOVIE_VIDEO_TITLES = "app/movies/video_titles/";
    private static final String PATH_MOVIE_VOICES = "app/movies/voices/";
    private static final String PATH_POST_VIDEOS = "app/posts/videos/";
    private static final String PATH_POST_VIDEO_TITLES = "app/posts/video_titles/";
    private static final String PATH_SCHOOL_VIDEOS = "app/school/videos/";
    private static final String PATH_SCHOOL_VIDEO_TITLES = "app/school/video_titles/";

    /**
     * The /q/ value used when a caller gives no quality; a quality of 0 or less leaves the
     * parameter out.
     */
    private static final int DEFAULT_QUALITY = 75;

    // ---------------------------------------------------------------- hosts

    private static boolean isAbsolute(String url) {
        return url.contains("://");
    }

    private static String withHost(String host, @Nullable String url) {
        // Null or empty input comes back as it is (null stays null), and an absolute url is never
        // given a second host.
        if (TextUtils.isEmpty(url) || isAbsolute(url)) {
            return url;
        }
        if (!host.endsWith("/")) {
            host = host + "/";
        }
        return host + (url.startsWith("/") ? url.substring(1) : url);
    }

    /**
     * These five methods differ only in the Config host that a relative key gets; each one passes
     * absolute urls through.
     */
    public static String fixQiniuServerUrl(String url) {
        return withHost(Config.getQiniuServerUrl(), url);
    }

    public static String fixQiniuPublicUrl(String url) {
        return withHost(Config.getQiniuPublicUrl(), url);
    }

    public static String fixQiniuNormalVideoUrl(String url) {
        return withHost(Config.getNormalVideoUrl(), url);
    }

    public static String fixQiniuSecretVideoUrl(String url) {
        return withHost(Config.getSecretVideoUrl(), url);
    }

    public static String fixQiniuPostVideoUrl(String url) {
        return withHost(Config.getPostVideoUrl(), url);
    }

    /**
     * The key of a file on one of the qiniu hosts, e.g. "app/comics/bgs/a.jpg" for
     * "http://host/app/comics/bgs/a.jpg?imageView2/1". A relative key is returned as it is.
     */
    public static String getQiniuPathFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // The query is cut first, so a "?imageView2/..." tail never ends up in the returned key.
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        // Hosts are tried in this order and the first prefix that matches wins; a null or empty
        // host is skipped, because every string starts with "".
        String[] hosts = {Config.getQiniuServerUrl(), Config.getQiniuPublicUrl(), Config.getNormalVideoUrl(),
                Config.getSecretVideoUrl(), Config.getPostVideoUrl()};
        for (String host : hosts) {
            if (!TextUtils.isEmpty(host) && url.startsWith(host)) {
                return stripSlash(url.substring(host.length()));
            }
        }
        // An absolute url on another host keeps only its path; Uri.getPath() can be null, which
        // gives "".
        if (isAbsolute(url)) {
            String path = Uri.parse(url).getPath();
            return path == null ? "" : stripSlash(path);
        }
        // A relative key only loses one leading slash: "/a/b.jpg" gives "a/b.jpg".
        return stripSlash(url);
    }

    private static String stripSlash(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    // ---------------------------------------------------------------- image processing

    /**
     * The webp suffix from the server configuration ("android_suffix"), or "" when none is set.
     */
    public static String onSetWebP() {
        String suffix = Config.getWebpSuffix();
        return TextUtils.isEmpty(suffix) ? "" : suffix;
    }

    private static boolean canProcess(String url) {
        // Only http(s) urls with no query are processed; relative keys, empty input and urls that
        // already have parameters go back to the callers unchanged.
        return !TextUtils.isEmpty(url) && url.startsWith("http") && !url.contains("?");
    }

    /**
     * imageView2 with the given mode; sizes are pixels, a size of 0 or less is left out.
     */
    private static String imageView2(String url, int mode, int widthPx, int heightPx, int quality) {
        if (!canProcess(url)) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url).append("?imageView2/").append(mode);
        if (widthPx > 0) {
            builder.append("/w/").append(widthPx);
        }
        if (heightPx > 0) {
            builder.append("/h/").append(heightPx);
        }
        if (quality > 0) {
            builder.append("/q/").append(quality);
        }
        return builder.append(onSetWebP()).toString();
    }

    @Nullable
    private static Uri toUri(@Nullable String url) {
        // An empty url gives null rather than an empty Uri, so callers of the Uri variants must
        // handle null.
        return TextUtils.isEmpty(url) ? null : Uri.parse(url);
    }

    private static int dp2px(int dp) {
        // Zero or negative dp map to 0, so imageView2 drops that side instead of converting it.
        return dp > 0 ? DisplayUtils.dp2px(dp) : 0;
    }

    /**
     * Server image scaled to fit within width x height (dp).
     */
    public static Uri fixQiniuServerUrl(String url, int width, int height) {
        // The host is completed before processing because canProcess needs an http url; a relative
        // key processed first would come back without parameters.
        return toUri(imageView2(fixQiniuServerUrl(url), 2, dp2px(width), dp2px(height), DEFAULT_QUALITY));
    }

    /**
     * Server image scaled and cropped to exactly width x height (dp).
     */
    public static Uri fixQiniuServerUrlAndCrop(String url, int width, int height) {
        return toUri(imageView2(fixQiniuServerUrl(url), 1, dp2px(width), dp2px(height), DEFAULT_QUALITY));
    }

    /**
     * Same as the server variants, but resolved against the public host: mode 2 here and mode 1 in
     * the crop variant.
     */
    public static Uri fixQiniuPublicUrl(String url, int width, int height) {
        return toUri(imageView2(fixQiniuPublicUrl(url), 2, dp2px(width), dp2px(height), DEFAULT_QUALITY));
    }

    public static Uri fixQiniuPublicUrlAndCrop(String url, int width, int height) {
        return toUri(imageView2(fixQiniuPublicUrl(url), 1, dp2px(width), dp2px(height), DEFAULT_QUALITY));
    }

    /**
     * Cropped to width x height (dp).
     */
    public static String getImagePressUrl(String url, int width, int height) {
        return getImagePressUrl(url, width, height, DEFAULT_QUALITY);
    }

    public static String getImagePressUrl(String url, int width, int height, int quality) {
        // Unlike the fix* variants, no host is completed here, so a relative key comes back
        // unchanged.
        return imageView2(url, 1, dp2px(width), dp2px(height), quality);
    }

    /**
     * Cropped to width x height in pixels.
     */
    public static String getImagePressUrlByPx(String url, int widthPx, int heightPx) {
        return imageView2(url, 1, widthPx, heightPx, DEFAULT_QUALITY);
    }

    public static String getImagePressUrlByPx(String url, float widthPx, float heightPx, int quality) {
        // The cast truncates toward zero, so 120.9f becomes 120 pixels.
        return imageView2(url, 1, (int) widthPx, (int) heightPx, quality);
    }

    /**
     * Scaled to fit within width x height (dp), not cropped.
     */
    public static Uri getImagePressUrl2(String url, int width, int height, int quality) {
        return toUri(imageView2(url, 2, dp2px(width), dp2px(height), quality));
    }

    public static String getImagePressUrl2ByPx(String url, int widthPx, int heightPx, int quality) {
        // Sizes are already pixels and are passed on without dp conversion.
        return imageView2(url, 2, widthPx, heightPx, quality);
    }

    /**
     * Short side scaled to the given pixels, then cropped in the middle.
     */
    public static String getImagePressUrl5(String url, int widthPx, int heightPx) {
        // Mode 5 with pixel sizes; there is no dp conversion and no host completion.
        return imageView2(url, 5, widthPx, heightPx, DEFAULT_QUALITY);
    }

    public static Uri getBlurImageUrl(String url, int width, int height) {
        // Default blur: radius 30, sigma 20.
        return getBlurImageUrl(url, width, height, 30, 20);
    }

    /**
     * A thumbnail of width x height (dp) blurred with the given radius and sigma.
     */
    public static Uri getBlurImageUrl(String url, int width, int height, int radius, int sigma) {
        // Unlike imageView2, no host is completed here and no webp suffix is appended.
        if (!canProcess(url)) {
            return toUri(url);
        }
        // dp2px turns a non-positive side into 0, so that side still shows up as
        // "thumbnail/0x<px>" rather than being dropped.
        return Uri.parse(url + "?imageMogr2/thumbnail/" + dp2px(width) + "x" + dp2px(height)
                + "/blur/" + radius + "x" + sigma);
    }

    /**
     * The first frame of a post video, sized to width x height (dp); 0 keeps the ratio.
     */
    public static Uri getQiniuVideoCoverImageUri(String videoUrl, int width, int height) {
        // The key is resolved against the post video host before the check, so a relative video
        // key still gets a frame url.
        String url = fixQiniuPostVideoUrl(videoUrl);
        if (!canProcess(url)) {
            return toUri(url);
        }
        // Offset 0 asks for the first frame as jpg; each side is appended only when it is
        // positive, converted from dp.
        StringBuilder builder = new StringBuilder(url).append("?vframe/jpg/offset/0");
        if (width > 0) {
            builder.append("/w/").append(dp2px(width));
        }
        if (height > 0) {
            builder.append("/h/").append(dp2px(height));
        }
        return Uri.parse(builder.toString());
    }

    // ---------------------------------------------------------------- names and keys

    private static String name(String kind, String id, String unique, String suffix) {
        // Example: kind "bg", id "42", unique "123" and suffix ".jpg" give "bg_42_123.jpg".
        return kind + "_" + id + "_" + unique + suffix;
    }

    private static String userName(String kind, String unique, String suffix) {
        // The user id is read on every call, not cached, so it is whatever SettingsManagement
        // holds at that moment.
        return name(kind, SettingsManagement.getUserId(), unique, suffix);
    }

    public static String newComicJsonFileName(String temp) {
        return userName("json", temp, SUFFIX_JSON);
    }

    public static String newQiniuComicJsonPath(String fileName) {
        return PATH_COMIC_JSONS + fileName;
    }

    public static String newComicTitleFileName(int order) {
        return newComicTitleFileName(order, SUFFIX_JPG);
    }

    public static String newComicTitleFileName(int order, String suffix) {
        // The order goes before the time string: order 3 gives "title_<user id>_3_<time>.jpg".
        return userName("title", order + "_" + TimeUtil.getCurrentTimeStr(), suffix);
    }

    public static String newQiniuComicTitlePath(String fileName) {
        return PATH_COMIC_TITLES + fileName;
    }

    public static String newQiniuComicBgPath() {
        // Unlike most builders this returns a full key, with milliseconds since the epoch as the
        // unique part.
        return PATH_COMIC_BGS + userName("bg", String.valueOf(System.currentTimeMillis()), SUFFIX_JPG);
    }

    public static String newQiniuComicBgPath(String fileName) {
        return PATH_COMIC_BGS + fileName;
    }

    public static String newCoverTemplateImageFileName(String temp) {
        return userName("cover_template", temp, SUFFIX_JPG);
    }

    public static String newCoverTemplateJsonFileName(String temp) {
        return userName("cover_template", temp, SUFFIX_JSON);
    }

    public static String newQiniuCoverTemplateImagePath(String fileName) {
        return PATH_COVER_TEMPLATE_IMAGES + fileName;
    }

    public static String newQiniuCoverTemplateJsonPath(String fileName) {
        return PATH_COVER_TEMPLATE_JSONS + fileName;
    }

    public static String newCharacterTitleFileName(boolean isSpCharacter, String temp, String suffix) {
        // The flag picks the prefix: true gives kind "sp_thumb_android" and false gives
        // "q_thumb_android"; the avatar and json builders below follow the same rule.
        return userName((isSpCharacter ? "sp_" : "q_") + "thumb_android", temp, suffix);
    }

    public static String newCharacterAvatarFileName(boolean isSpCharacter, String temp, String suffix) {
        return userName((isSpCharacter ? "sp_" : "q_") + "avatar_android", temp, suffix);
    }

    public static String newCharacterJsonFileName(boolean isSpCharacter, String temp) {
        return userName((isSpCharacter ? "sp_" : "q_") + "character_android", temp, SUFFIX_JSON);
    }

    public static String newCharacterCardFileName(String temp, String suffix) {
        return userName("card_android", temp, suffix);
    }

    public static String newQiniuCharacterTitlePath(String fileName) {
        return PATH_CHARACTER_TITLES + fileName;
    }

    public static String newQiniuCharacterAvatarPath(String fileName) {
        return PATH_CHARACTER_AVATARS + fileName;
    }

    public static String newQiniuCharacterJsonPath(String fileName) {
        return PATH_CHARACTER_JSONS + fileName;
    }

    public static String newQiniuCharacaterCardPath(String fileName) {
        return PATH_CHARACTER_CARDS + fileName;
    }

    public static String newUserAvatarFileName() {
        return userName("avatar", TimeUtil.getCurrentTimeStr(), SUFFIX_JPG);
    }

    public static String newQiniuUserAvatarPath(String fileName) {
        return PATH_USER_AVATARS + fileName;
    }

    /**
     * Keyed by the current club, not by the user.
     */
    public static String newClubIconFileName() {
        return name("createClubIcon", SettingsManagement.getComicClubId(), TimeUtil.getCurrentTimeStr(), SUFFIX_JPG);
    }

    public static String newQiniuComicClubIconPath(String fileName) {
        return PATH_CLUB_ICONS + fileName;
    }

    public static String newWorksGroupTitleImgFileName() {
        return userName("groupTitleImage", TimeUtil.getCurrentTimeStr(), SUFFIX_JPG);
    }

    public static String newQiniuWorksGroupTitleImgPath(String fileName) {
        return PATH_WORKS_GROUP_TITLES + fileName;
    }

    public static String newLiveCoverFileName(String temp) {
        return userName("live_cover", temp, SUFFIX_JPG);
    }

    public static String newLiveCoverFilePath(String fileName) {
        return PATH_LIVE_COVERS + fileName;
    }

    /**
     * The IM paths have no name builder here, so callers pass the whole file name.
     */
    public static String newIMImageFilePath(String fileName) {
        return PATH_IM_IMAGES + fileName;
    }

    public static String newIMAudioFilePath(String fileName) {
        return PATH_IM_AUDIOS + fileName;
    }

    public static String newMovieJsonFileName(String temp) {
        return userName("movie", temp, SUFFIX_JSON);
    }

    public static String newQiniuMovieJsonPath(String fileName) {
        return PATH_MOVIE_JSONS + fileName;
    }

    public static String newMovieCoverJsonFileName(String temp) {
        return userName("movie_cover", temp, SUFFIX_JSON);
    }

    public static String newQiniuMovieCoverJsonPath(String fileName) {
        return PATH_MOVIE_COVER_JSONS + fileName;
    }

    public static String newMovieCustomResJsonFileName(String temp) {
        return userName("movie_custom", temp, SUFFIX_JSON);
    }

    public static String newQiniuMovieCustomJsonPath(String fileName) {
        return PATH_MOVIE_CUSTOM_JSONS + fileName;
    }

    public static String newMovieCustomResTitleFileName(String temp) {
        // These two movie image names end in .png, while most other image names use .jpg.
        return userName("movie_custom", temp, SUFFIX_PNG);
    }

    public static String newQiniuMovieCustomTitlePath(String fileName) {
        return PATH_MOVIE_CUSTOM_TITLES + fileName;
    }

    public static String newMovieChatAvatarFileName(String temp) {
        return userName("movie_chat_avatar", temp, SUFFIX_PNG);
    }

    public static String newQiniuMovieChatAvatarPath(String fileName) {
        return PATH_MOVIE_CHAT_AVATARS + fileName;
    }

    public static String newMovieVideoFileName(String temp) {
        return userName("movie_video", temp, SUFFIX_MP4);
    }

    public static String newQiniuMovieVideoPath(String fileName) {
        return PATH_MOVIE_VIDEOS + fileName;
    }

    public static String newMovieVideoTitleFileName(String temp) {
        return userName("movie_video_title", temp, SUFFIX_JPG);
    }

    public static String newQiniuMovieVideoTitlePath(String fileName) {
        return PATH_MOVIE_VIDEO_TITLES + fileName;
    }

    /**
     * The voice key without its suffix; {@link #newMovieVoiceFileName(String)} completes it.
     */
    public static String newQiniuMovieVoicePath(String temp) {
        // With an empty suffix the key stays open, e.g. "app/movies/voices/movie_voice_<user
        // id>_<temp>".
        return PATH_MOVIE_VOICES + userName("movie_voice", temp, "");
    }

    public static String newMovieVoiceFileName(String path) {
        // Only appends, so a path that already ends in .mp3 gets the suffix a second time.
        return path + SUFFIX_MP3;
    }

    public static String newPostVideoFileName(String temp) {
        return userName("post_video", temp, SUFFIX_MP4);
    }

    public static String newQiniuPostVideoPath(String fileName) {
        return PATH_POST_VIDEOS + fileName;
    }

    public static String newPostVideoTitleFileName(String temp) {
        return userName("post_video_title", temp, SUFFIX_JPG);
    }

    public static String newQiniuPostVideoTitlePath(String fileName) {
        return PATH_POST_VIDEO_TITLES + fileName;
    }

    public static String newSchoolVideoFileName(String temp) {
        return userName("school_video", temp, SUFFIX_MP4);
    }

    public static String newQiniuSchoolVideoPath(String fileName) {
        return PATH_SCHOOL_VIDEOS + fileName;
    }

    public static String newSchoolVideoTitleImgFileName(String temp) {
        return userName("school_video_title", temp, SUFFIX_JPG);
    }

    public static String newQiniuSchoolVideoTitleImgPath(String fileName) {
        return PATH_SCHOOL_VIDEO_TITLES + fileName;
    }
}
