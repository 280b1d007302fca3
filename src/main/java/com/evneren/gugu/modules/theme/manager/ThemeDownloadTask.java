/*
 * Runnable that downloads one image URL into the theme image directory and serves as the unit of
 * work the manager thread hands to its pool. run records the worker thread name, calls
 * downLoadFile, and traces again once the download call returns.
 */
package com.evneren.gugu.modules.theme.manager;

import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;

/**
 * 单个下载项
 *
 */
public class ThemeDownloadTask implements Runnable {

	private String mImgUrl;

	public ThemeDownloadTask(String imgUrl){
		mImgUrl = imgUrl;
	}

	public String getImgUrl() {
		return mImgUrl;
	}

	@Override
	public void run() {
		CreateUtils.trace(this, "run()");
		String threadName = Thread.currentThread().getName();
		// 下载文件
		downLoadFile();
		CreateUtils.trace(this, "run() " + threadName + "运行中");
	}

	/**
	 * 下载文件
	 */
	private void downLoadFile() {
		CreateUtils.trace(this, "downLoadFile()");
		String url = "";
		String filepath = "";
		// With a null URL, url and filepath keep their initial values and the downloader is still
		// called with them.
		if(mImgUrl != null){
			url = mImgUrl;
            // fixQiniuPublicUrl is applied only to the logged text, so the raw URL is what gets
            // downloaded.
            CreateUtils.trace(this, "downLoadFile() url==" + QiniuUtil.fixQiniuPublicUrl(url));
            // The local file name is derived from the URL itself and placed under the theme image
            // directory.
            String fileName = FileUtil.stripFilename(url);
            filepath = FileUtil.getFilePath(FileUtil.getThemeImgDir(), fileName);
            CreateUtils.trace(this, "downLoadFile() filename==" + filepath);
		}
		FileDownloader.downloadFile(url, filepath, null);
	}

}
