package com.evneren.gugu.data.component.qiniu;

import android.net.Uri;

public class QiniuUtil {

    public static String fixQiniuNormalVideoUrl(String text) {
        // MANUAL
    }

    public static String fixQiniuPostVideoUrl(String text) {
        // MANUAL
    }

    public static String fixQiniuPublicUrl(String text) {
        // MANUAL
    }

    public static Uri fixQiniuPublicUrl(String text, int value, int value2) {
        // MANUAL
    }

    public static Uri fixQiniuPublicUrlAndCrop(Object obj, int value, int value2) {
        // MANUAL
    }

    public static String fixQiniuSecretVideoUrl(String text) {
        // MANUAL
    }

    public static String fixQiniuServerUrl(String text) {
        // MANUAL
    }

    public static Uri fixQiniuServerUrl(String text, int value, int value2) {
        // MANUAL
    }

    public static Uri fixQiniuServerUrlAndCrop(String text, int value, int value2) {
        // MANUAL
    }

    public static Uri getBlurImageUrl(String text, int value, int value2) {
        // MANUAL
    }

    public static Uri getBlurImageUrl(String text, int value, int value2, int value3, int value4) {
        // MANUAL
    }

    public static String getImagePressUrl(String text, int value, int value2) {
        // MANUAL
    }

    public static String getImagePressUrl(String text, int value, int value2, int value3) {
        // MANUAL
    }

    public static Uri getImagePressUrl2(Object obj, int value, int value2, int value3) {
        // MANUAL
    }

    public static String getImagePressUrl2ByPx(String text, Object obj, Object obj2, int value) {
        // MANUAL
    }

    public static String getImagePressUrl5(String text, int value, int value2) {
        // MANUAL
    }

    public static String getImagePressUrlByPx(String text, int value, int value2) {
        // MANUAL
    }

    public static String getImagePressUrlByPx(Object obj, float value, float value2, int value3) {
        // MANUAL
    }

    public static String getQiniuPathFromUrl(String text) {
        // MANUAL
    }

    public static Uri getQiniuVideoCoverImageUri(String text, int value, int value2) {
        // MANUAL
    }

    public static String newCharacterAvatarFileName(boolean enable, String text, String text2) {
        // MANUAL
    }

    public static String newCharacterCardFileName(String text, String text1) {
        // MANUAL
    }

    public static String newCharacterJsonFileName(boolean enable, String text) {
        // MANUAL
    }

    public static String newCharacterTitleFileName(boolean enable, String text, String text2) {
        // MANUAL
    }

    public static String newClubIconFileName() {
        // MANUAL
    }

    public static Object newComicJsonFileName(String text) {
        // MANUAL
    }

    public static Object newComicTitleFileName(int value) {
        // MANUAL
    }

    public static String newComicTitleFileName(int value, String text) {
        // MANUAL
    }

    public static String newCoverTemplateImageFileName(String text) {
        // MANUAL
    }

    public static Object newCoverTemplateJsonFileName(String text) {
        // MANUAL
    }

    public static String newIMAudioFilePath(Object obj) {
        // MANUAL
    }

    public static String newIMImageFilePath(Object obj) {
        // MANUAL
    }

    public static String newLiveCoverFileName(String text) {
        // MANUAL
    }

    public static String newLiveCoverFilePath(String text) {
        // MANUAL
    }

    public static String newMovieChatAvatarFileName(int value) {
        // MANUAL
    }

    public static String newMovieCoverJsonFileName(String text) {
        // MANUAL
    }

    public static Object newMovieCustomResJsonFileName(String text) {
        // MANUAL
    }

    public static String newMovieCustomResTitleFileName(String text) {
        // MANUAL
    }

    public static Object newMovieJsonFileName(String text) {
        // MANUAL
    }

    public static String newMovieVideoFileName(String text) {
        // MANUAL
    }

    public static String newMovieVideoTitleFileName(String text) {
        // MANUAL
    }

    public static String newMovieVoiceFileName(Object obj) {
        // MANUAL
    }

    public static Object newPostVideoFileName(String text) {
        // MANUAL
    }

    public static Object newPostVideoTitleFileName(String text) {
        // MANUAL
    }

    public static String newQiniuCharacaterCardPath(String text) {
        // MANUAL
    }

    public static String newQiniuCharacterAvatarPath(String text) {
        // MANUAL
    }

    public static String newQiniuCharacterJsonPath(String text) {
        // MANUAL
    }

    public static String newQiniuCharacterTitlePath(String text) {
        // MANUAL
    }

    public static String newQiniuComicBgPath() {
        // MANUAL
    }

    public static String newQiniuComicBgPath(String text) {
        // MANUAL
    }

    public static String newQiniuComicClubIconPath(String text) {
        // MANUAL
    }

    public static String newQiniuComicJsonPath(String text) {
        // MANUAL
    }

    public static String newQiniuComicTitlePath(String text) {
        // MANUAL
    }

    public static String newQiniuCoverTemplateImagePath(String text) {
        // MANUAL
    }

    public static String newQiniuCoverTemplateJsonPath(Object obj) {
        // MANUAL
    }

    public static String newQiniuMovieChatAvatarPath(String text) {
        // MANUAL
    }

    public static CharSequence newQiniuMovieCoverJsonPath(String text) {
        // MANUAL
    }

    public static String newQiniuMovieCustomJsonPath(Object obj) {
        // MANUAL
    }

    public static String newQiniuMovieCustomTitlePath(String text) {
        // MANUAL
    }

    public static Object newQiniuMovieJsonPath(Object obj) {
        // MANUAL
    }

    public static String newQiniuMovieVideoPath(String text) {
        // MANUAL
    }

    public static String newQiniuMovieVideoTitlePath(String text) {
        // MANUAL
    }

    public static Object newQiniuMovieVoicePath(String text) {
        // MANUAL
    }

    public static String newQiniuPostVideoPath(Object obj) {
        // MANUAL
    }

    public static String newQiniuPostVideoTitlePath(Object obj) {
        // MANUAL
    }

    public static String newQiniuSchoolVideoPath(String text) {
        // MANUAL
    }

    public static String newQiniuSchoolVideoTitleImgPath(String text) {
        // MANUAL
    }

    public static String newQiniuUserAvatarPath(Object obj) {
        // MANUAL
    }

    public static String newQiniuWorksGroupTitleImgPath(Object obj) {
        // MANUAL
    }

    public static String newSchoolVideoFileName(String text) {
        // MANUAL
    }

    public static String newSchoolVideoTitleImgFileName(String text) {
        // MANUAL
    }

    public static Object newUserAvatarFileName() {
        // MANUAL
    }

    public static Object newWorksGroupTitleImgFileName() {
        // MANUAL
    }

    public static Object onSetWebP() {
        // MANUAL
    }
}
