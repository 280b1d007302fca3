/*
 * Shows a small centered menu over an H5 comic page with two actions: saving the comic as an
 * image, or reporting it. The dialog displays itself when constructed, so callers pass the comic
 * JSON path and comic id through the setters afterwards, and each action reads those fields when
 * tapped. Saving resolves an export URL on a pool thread, downloads the result into the public
 * pictures folder and asks the media scanner to index it. Either action dismisses the menu
 * straight away.
 */
package com.evneren.gugu.common.widget.dialog.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.utils.FileUtil;
import com.evneren.gugu.common.utils.LogUtils;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.config.Config;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;

import java.io.File;
import java.net.URLEncoder;

public class H5MoreMenuDialog extends BaseDialog implements View.OnClickListener{

	private ViewGroup mLayoutSaveImage;
	private ViewGroup mLayoutReport;
	private View mView;
	private Context mContext;
	private String mJsonPath;
	private String mComicId;
	private String mCanFavorite;
	
	public H5MoreMenuDialog(Context context, int width) {
		super(context);
		mContext = context;
		init();
	}
	
	/**
	 * Layout and click listeners are set up before show(), and the window attributes are applied
	 * first, so the dialog opens centered at 250 dp wide with its height following the content.
	 */
	private void init(){
		mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_h5_more_menu, null);
		setContentView(mView);
		initView();
		initApis();
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		lp.width = ScreenUtil.dpToPx(250);
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		show();
		setCancelable(true);
	}
	
	public void setJsonPath(String jsonPath){
		mJsonPath = jsonPath;
	}
	
	public void setComicId(String comicId){
		mComicId = comicId;
	}
	
	public void setCanFavorite(String canFavorite){
		mCanFavorite = canFavorite;
	}
	
	private void initApis(){

	}
	
	private void initView() {
		mLayoutSaveImage = (ViewGroup) mView.findViewById(R.id.layout_save_image);
		mLayoutReport = (ViewGroup) mView.findViewById(R.id.layout_report);
		mLayoutSaveImage.setOnClickListener(this);
		mLayoutReport.setOnClickListener(this);
	}
	
	public void setView(){}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_save_image:
			saveComicImage();
			break;
		case R.id.layout_report:
			onClickReportItem();
			break;
			
		default:
			break;
		}
	}
	
	private void onClickReportItem(){
		LogUtils.d("onClickReportItem()=="+mComicId);
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A84);
		// With no comic id nothing opens, but the menu is still dismissed below; an unregistered
		// user is sent to the welcome screen instead of the report form.
		if(!TPUtil.isStrEmpty(mComicId)){
			if(Settings.isRegistered()){
				ReportActivity.openReportContent(new ContextProxy(getContext()), mComicId, ReportContentType.COMIC);
			}else{
				WelcomeActivity.openWelcome(getContext(), false);
			}
		}
		dismiss();
	}
	
	private void saveComicImage(){
		LogUtils.d("saveComicImage()=="+mComicId);
		UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A83);
		if(!TPUtil.isStrEmpty(mJsonPath)){
			// mContext must be an Activity, since the progress dialog is stopped later through an
			// Activity cast on every path.
			TPUtil.startProgressDialog(mContext.getString(R.string.cloud_loading_text), mContext, true);
			ThreadPoolUtil.getInstatnce().execute(new Runnable() {
				public void run() {
					String imageUrl = buildImagePath();
					if(!TPUtil.isStrEmpty(imageUrl)){
						File imageFile = FileUtil.getFile(FileUtil.getPublicPictureDir(), FileUtil.newFileNameWithTime("ChuMan_",".jpg"));
						CreateUtils.trace(this, "imagePath=="+imageFile);
						FileUtil.downloadFile(imageUrl, imageFile.getAbsolutePath(), new Callback() {
							
							@Override
							public void onSuccess(Result result) {
								CreateUtils.trace(H5MoreMenuDialog.this, "saveComicImage() saved success.", H5MoreMenuDialog.this.mContext, H5MoreMenuDialog.this.mContext.getResources().getString(R.string.exported));
								TPUtil.stopProgressDialog((Activity)mContext);
								// Asking for a media scan of the saved file lets the gallery list
								// it right away.
								mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(result.target)));
							}
							
							@Override
							public void onFailed(Exception e) {
								CreateUtils.trace(H5MoreMenuDialog.this, "saveComicImage() save faile==e=="+e);
								CreateUtils.trace(H5MoreMenuDialog.this, "saveComicImage() save failed.", H5MoreMenuDialog.this.mContext, H5MoreMenuDialog.this.mContext.getResources().getString(R.string.export_failed));
								TPUtil.stopProgressDialog((Activity)mContext);
							}
						});
					}else{
						((Activity)mContext).runOnUiThread(new Runnable() {
							public void run() {
								TPUtil.stopProgressDialog((Activity)mContext);
							}
						});
					}
				}
			});
		}
		// Dismissal happens right after the work is queued, so the download outlives the dialog
		// and its callbacks reach the screen only through mContext.
		dismiss();
	}
	
	/**
	 * 生成图片地址
	 */
	private String buildImagePath() {
		// Logs the unencoded comic JSON address: the Qiniu server URL plus a comic JSON path built
		// from the file name of mJsonPath.
		CreateUtils.trace(this, "jsonurl=="+QiniuApi.getQiniuServerURL() + QiniuApi.newQiniuComicJsonPath(FileUtil.stripFilename(mJsonPath)));
		String url2 = "";
		try {
			// 漫画json 路径
			String url = Config.getExportServer() + URLEncoder.encode(QiniuApi.getQiniuServerURL() + QiniuApi.newQiniuComicJsonPath(FileUtil.stripFilename(mJsonPath)), "utf-8");
			CreateUtils.trace(this, "url=="+url);
			// An exception before this line leaves the result as "", one from the redirect lookup
			// leaves it null; otherwise the method returns the address the export URL redirects
			// to, which is what gets downloaded.
			url2 = null;
			url2 = TPUtil.getRedirectUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		CreateUtils.trace(this, "url2=="+url2);
		return url2;
	}
}
