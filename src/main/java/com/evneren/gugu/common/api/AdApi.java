/*
 * Fetches the splash-screen ad list and caches its first entry: the image is downloaded into the
 * splash directory, and Settings keeps the file name and the raw list JSON. All work happens
 * inside the request's success callback, and each failure is only logged.
 */
package com.evneren.gugu.common.api;

import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.AbsRequestCallback;
import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.model.AdData;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

public class AdApi {
    private static final String ACTION = "?m=Api&c=SplashScreen&a=news_splash_screen_list";

    public static void getAd() {
        Request.build(ACTION)
                .setRequestCallback(new AbsRequestCallback() {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        if (result.isSuccess()) {
                            List<AdData> dataList = result.getSuccessList(new TypeToken<List<AdData>>() {
                            }.getType(), "splash_screen_list");
                            // An empty or missing list clears both stored values, so no stale ad
                            // remains.
                            if (dataList == null || dataList.size() == 0) {
                                Settings.setAdImgFileName("");
                                Settings.setAdData("");
                                return;
                            }
                            String adImgUrl = dataList.get(0).getImg_url();
                            //获取图片名
                            String fileName = adImgUrl;

                            // Example: "ad/2x/banner.jpg" gives "banner.jpg"; a URL with no slash,
                            // or one ending in a slash, is used whole as the file name.
                            int idx = adImgUrl.lastIndexOf("/");
                            if (idx != -1 && idx < adImgUrl.length() - 1) {
                                fileName = adImgUrl.substring(idx + 1);
                            }

                            // When this file name is already stored, the image is taken as present
                            // and only the ad data is refreshed, skipping the download.
                            if (fileName.equals(Settings.getAdImgFileName())) { // 判断默认链接和现在链接是否相同
                                Settings.setAdData(result.getData().getAsJsonObject().get("splash_screen_list").toString());
                                return;
                            }

                            // The base from QiniuApi.getQiniuServerURL is prefixed only for the
                            // download; the file name was already taken from the unprefixed path.
                            adImgUrl = QiniuApi.getQiniuServerURL() + adImgUrl;

                            final String filePath = FileUtil.getFilePath(FileUtil.getSplashImgDir(), fileName);
                            CreateUtils.trace(this, "file name = " + fileName);
                            CreateUtils.trace(this, "file path = " + filePath);

                            final String finalFileName = fileName;
                            FileDownloader.downloadFile(adImgUrl, filePath, new Callback() {

                                @Override
                                public void onSuccess(Result downloadResult) {
                                    // Name and data are saved only after the download succeeds, so
                                    // the stored name changes only once its file exists; on
                                    // failure the previous values stay.
                                    Settings.setAdImgFileName(finalFileName);
                                    Settings.setAdData(result.getData().getAsJsonObject().get("splash_screen_list").toString());
                                }

                                @Override
                                public void onFailed(Exception e) {
                                    CreateUtils.trace(this, "广告图片下载失败");
                                }
                            });
                        }
                    }

                    @Override
                    protected void onFail(Exception e, String message) {
                        // A failed request leaves the stored ad name and data untouched.
                        CreateUtils.trace(this, "广告接口异常");
                    }
                }).sendRequest();
    }
}
