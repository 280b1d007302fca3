/*
 * Static helpers for screens: click debouncing, analytics events, image URIs for cloud-hosted
 * pictures, zodiac sign lookup, a progress dialog, list loading views, clipboard, network checks
 * and PNG saving. Many methods only forward to QiniuUtil, IntentUtil, GetuiPushSdk or
 * MobclickAgent. Static state is shared process-wide. Both fast-click checks use one
 * lastClickTime. A single progress dialog and its cancel listener are reused, so each
 * startProgressDialog closes the one before it.
 */
package com.evneren.gugu.common.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evneren.gugu.R;
import com.evneren.gugu.common.json2model.cloud.PackageList;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.widget.BottomLoadView;
import com.evneren.gugu.common.widget.CustomProgressDialog;
import com.evneren.gugu.component.push.getui.GetuiPushSdk;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.cloud.domain.MainListData;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class TPUtil {
	/** ms */
	public static int FAST_CLICK_DELAY = 1000;
	/**
	 * Time of the last click let through, shared by isFastClick and isFastClick500, so a click
	 * accepted by one also starts the other's window.
	 */
	private static long lastClickTime;

	/**
	 * Pixel sizes converted from dp once at class load, using the display density at that moment.
	 */
	public static final int IMAGE_SIZE_12 = ScreenUtil.dpToPx(12);
	public static final int IMAGE_SIZE_30 = ScreenUtil.dpToPx(30);
	public static final int IMAGE_SIZE_45 = ScreenUtil.dpToPx(45);
	public static final int IMAGE_SIZE_50 = ScreenUtil.dpToPx(50);
	public static final int IMAGE_SIZE_60 = ScreenUtil.dpToPx(60);
	public static final int IMAGE_SIZE_81 = ScreenUtil.dpToPx(81);
	public static final int IMAGE_SIZE_97 = ScreenUtil.dpToPx(97);
	public static final int IMAGE_SIZE_117 = ScreenUtil.dpToPx(117);
	public static final int IMAGE_SIZE_70 = ScreenUtil.dpToPx(70);
	public static final int IMAGE_SIZE_71 = ScreenUtil.dpToPx(71);

	/**
	 * Opens the URL without following redirects and returns its Location header, the redirect
	 * target, or null when the response has none. The connect timeout is 5000 ms, and the finally
	 * block disconnects even when reading the header throws.
	 */
	public static String getRedirectUrl(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.setConnectTimeout(5000);
		try {
			return connection.getHeaderField("Location");
		} finally {
			connection.disconnect();
		}
	}

	public static void trackEvent(String eventId, HashMap<String, String> map, Context context) {
		MobclickAgent.onEvent(context, eventId, map);
	}

	public static void trackEvent(String eventId, Context context) {
		MobclickAgent.onEvent(context, eventId);
	}

	/**
	 * A click within FAST_CLICK_DELAY ms of the last accepted one is rejected without moving
	 * lastClickTime. With 1000 ms: accepted at 0, rejected at 400, accepted at 1000, since 1000 -
	 * 0 is not below 1000.
	 */
	public static synchronized boolean isFastClick() {
		long cur = System.currentTimeMillis();
		if (cur - lastClickTime < FAST_CLICK_DELAY) {
			CreateUtils.trace("TPUtil", "isFastClick() detected");
			return true;
		}
		lastClickTime = cur;
		return false;
	}

	/**
	 * Same rule with a fixed 500 ms window.
	 */
	public static synchronized boolean isFastClick500() {
		long cur = System.currentTimeMillis();
		if (cur - lastClickTime < 500) {
			CreateUtils.trace("TPUtil", "isFastClick() detected");
			return true;
		}
		lastClickTime = cur;
		return false;
	}

	/**
	 * Paths starting with "app" are relative cloud keys: they get the server prefix and, for
	 * thumbnails, a 100x100 resize at quality 75. Other text, full URLs included, passes through,
	 * and a null imgUrl yields the text "null".
	 */
	public static String packageUrl(String imgUrl, boolean isThumb) {
		StringBuilder sb = new StringBuilder();
		if (imgUrl != null && imgUrl.startsWith("app")) {
			sb.append(QiniuApi.getQiniuServerURL());
			sb.append(imgUrl);
			if (isThumb) {
				sb.append("?imageView2/1/w/100/h/100/q/75");
			}
		} else {
			sb.append(imgUrl);
		}
		return sb.toString();
	}

	public static void initDirectories() {
		// Cleanup runs on the thread pool, so a caller on the UI thread does not wait on file
		// work.
		ThreadPoolUtil.getInstatnce().execute(FileUtil::cleanCacheFromOldVersion);
	}

    public static boolean isStrEmpty(String str) {
        // "tmp" counts as empty too, the placeholder path checkTmpComic relies on.
        return str == null ? true : str.length() == 0 || str.equals("tmp");
    }

    public static void toggleKeyboard(EditText et, boolean show) {
        // Uses the application's input method service, so no Activity is needed; hiding goes
        // through the field's window token.
        InputMethodManager imm = (InputMethodManager) GuGuContextUtil.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(et, 0);
        } else {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

	/**
	 * Each parseAvatarForSize* wrapper fixes the pixel size and the fallback; 0 here means no
	 * fallback, so an empty URL gives null.
	 */
	@Deprecated
    public static Uri parseAvatarForSize30(String faceUrl) {
    	return parseImgUrl(faceUrl, IMAGE_SIZE_30, IMAGE_SIZE_30, 0);
    }

	@Deprecated
    public static Uri parseAvatarForSize45(String faceUrl) {
    	return parseImgUrl(faceUrl, IMAGE_SIZE_45, IMAGE_SIZE_45, 0);
    }

	@Deprecated
    public static Uri parseAvatarForSize50(String faceUrl) {
    	return parseImgUrl(faceUrl, IMAGE_SIZE_50, IMAGE_SIZE_50, 0);
    }

	/**
	 * An empty URL falls back to the default avatar drawable.
	 */
	@Deprecated
    public static Uri parseAvatarForSize81(String faceUrl) {
    	return parseImgUrl(faceUrl, IMAGE_SIZE_81, IMAGE_SIZE_81, R.drawable.avatar_default);
    }

	@Deprecated
    public static Uri parseAvatarForSize(String faceUrl, int size) {
    	return parseImgUrl(faceUrl, size, size, R.drawable.yhzy_tx);
    }

	@Deprecated
    public static Uri parseAvatarForSizeChumanNiang(String faceUrl, int size) {
    	return parseImgUrl(faceUrl, size, size, R.drawable.avatar_default);
    }

	/**
	 * A 117 by 71 px thumbnail, with img5 as the fallback drawable.
	 */
	@Deprecated
    public static Uri parseThumbImg(String imgUrl) {
    	return parseImgUrl(imgUrl, IMAGE_SIZE_117, IMAGE_SIZE_71, R.drawable.img5);
    }

	/**
	 * w and h are pixels, turned back into dp for the resize request at quality 90. An empty URL
	 * gives a res URI for defaultId, or null when defaultId is 0. Text not starting with "http",
	 * such as a local path, is parsed unchanged.
	 */
	@Deprecated
    public static Uri parseImgUrl(String imgUrl, int w, int h, int defaultId) {
    	imgUrl = QiniuUtil.fixQiniuServerUrl(imgUrl);
    	if (TextUtils.isEmpty(imgUrl)) {
    	    if (defaultId != 0) {
				return getDrawableResUri(defaultId);
            } else {
    	        return null;
            }
		}
    	return Uri.parse(imgUrl.startsWith("http") || imgUrl.startsWith("https") ?
				QiniuUtil.getImagePressUrl(imgUrl, DisplayUtils.px2dp(w),DisplayUtils.px2dp(h), 90) : imgUrl);
    }

	@Deprecated
    public static Uri getDrawableResUri(int resId) {
        // The URI has scheme res and the resource id as its path.
        return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
    }

	/**
	 * Unlike parseImgUrl, w and h reach the resize request as given and there is no fallback
	 * drawable; empty input gives null.
	 */
	@Deprecated
    public static Uri parseImg(String imgUrl, int w, int h) {
		if (!TextUtils.isEmpty(imgUrl)) {
			return Uri.parse(QiniuUtil.getImagePressUrl(QiniuUtil.fixQiniuServerUrl(imgUrl), w, h, 90));
		}
		return null;
	}

	/**
	 * Here w and h are dp, converted to pixels before getImagePressUrl5.
	 */
	@Deprecated
	public static Uri parseImg5(String imgUrl, int w, int h) {
		if (!TextUtils.isEmpty(imgUrl)) {
			return Uri.parse(QiniuUtil.getImagePressUrl5(QiniuUtil.fixQiniuServerUrl(imgUrl), DisplayUtils.dp2px(w), DisplayUtils.dp2px(h)));
		}
		return null;
	}

    /**
     * Packages that carry a DIY package are dropped, and the rest follow one header entry whose
     * package list is null, tagged only when showLabel is set. Three packages with one DIY give a
     * header plus two entries. With nothing left, the result is empty, with no header.
     */
    public static List<MainListData> sortData(List<PackageList> list, boolean showLabel){
        List<MainListData> result = new ArrayList<>();
        List<MainListData> temp = new ArrayList<>();

        for (PackageList packageList : list) {
            if (packageList.getDiy_package() != null) continue;
            MainListData ret = new MainListData();
            ret.setPackageList(packageList);
            temp.add(ret);
        }

        if(temp.size() > 0){
            MainListData ret = new MainListData();
            ret.setPackageList(null);
            if (showLabel) ret.setTag("素材");
            result.add(ret);
            for (MainListData data : temp) {
                result.add(data);
            }
        }
        return result;
    }

    /**
     * Shows the header label by default.
     */
    public static List<MainListData> sortData(List<PackageList> list){
        return sortData(list, true);
    }

	public static String getConstellationByDate(@NonNull String date) {
		// Text longer than five characters loses its first five, turning "yyyy-mm-dd" into
		// "mm-dd"; shorter text is taken as "mm-dd" already.
		if (date.length() > 5) {
			date = date.substring(5);
		}
		return getConstellation(date);
	}

	/** mm-dd */
    public static String getConstellation(@NonNull String mmdd) {
        String[] values = mmdd.split("-");
        int month = Integer.parseInt(values[0]);
        int day = Integer.parseInt(values[1]);
        // An unset birthday ("0-0-0", month 0) has no sign.
        if (month < 1) {
            return "";
        }
        // Thirteen names, so a late-December day reaching index 12 gets the same sign as index 0.
        String[] constellationArr = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] constellationEdgeDay = {20,19,21,21,21,22,23,23,23,23,22,22};
        // Each edge entry is the first day of the next sign in that month. Month 1, day 19 is
        // below 20 and gives index 0, while day 20 gives index 1. Non-numeric parts make parseInt
        // throw.
        return constellationArr[day < constellationEdgeDay[month - 1] ? month - 1 : month];
    }

	// ---- progress dialog ----

	private static CustomProgressDialog sProgressDialog;
	/**
	 * Kept, so every later dialog from startProgressDialog gets this listener until it is
	 * replaced.
	 */
	private static DialogInterface.OnCancelListener sProgressCancelListener;

	/** Shows the one shared loading dialog, closing any earlier one first. */
	public static void startProgressDialog(String message, Context context, boolean cancelable) {
		// The earlier dialog is dismissed first, so at most one exists. For a finishing Activity
		// nothing new is shown and the shared dialog stays null.
		stopProgressDialog();
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		sProgressDialog = new CustomProgressDialog(context);
		sProgressDialog.setMessage(message);
		sProgressDialog.setCancelable(cancelable);
		if (sProgressCancelListener != null) {
			sProgressDialog.setOnCancelListener(sProgressCancelListener);
		}
		sProgressDialog.show();
	}

	public static void stopProgressDialog() {
		if (sProgressDialog != null) {
			if (sProgressDialog.isShowing()) {
				sProgressDialog.dismiss();
			}
			// Cleared even when not showing, which drops the reference to the dialog and its
			// Context.
			sProgressDialog = null;
		}
	}

	/** Closes the progress dialog a screen opened. */
	public static void stopProgressDialog(Context context) {
		// The context is not used; this closes whichever shared dialog is open.
		stopProgressDialog();
	}

	public static CustomProgressDialog getProgressDialog() {
		return sProgressDialog;
	}

	/** Who hears the progress dialogs being cancelled from now on. */
	public static void setProgressDialogCancleListener(DialogInterface.OnCancelListener listener) {
		// Also attached to a dialog already open, not only to later ones.
		sProgressCancelListener = listener;
		if (sProgressDialog != null) {
			sProgressDialog.setOnCancelListener(listener);
		}
	}

	// ---- list loading ----

	/** A request for a list started: the bottom loading view shows. */
	public static void start(Context context, BottomLoadView load, PullToRefreshListView list) {
		// Only the bottom view is touched; context and list are not used here.
		if (load != null) {
			load.display();
		}
	}

	/** A request for a list ended, with or without data: loading views close. */
	public static void end(Context context, BottomLoadView load, PullToRefreshListView list) {
		if (load != null) {
			load.close();
		}
		if (list != null) {
			// Also ends the pull-to-refresh indicator, so it stops after success or failure alike.
			list.onRefreshComplete();
		}
	}

	// ---- screens ----

	public static void startActivity(Context context, Class clazz) {
		IntentUtil.startActivity(context, clazz);
	}

	public static void startActivity(Context context, Class clazz, Bundle extra) {
		IntentUtil.startActivity(context, clazz, extra);
	}

	public static void startActivity(Context context, Intent intent) {
		IntentUtil.startActivity(context, intent);
	}

	public static void closeActivity(Context context) {
		IntentUtil.closeActivity(context);
	}

	/** Crops a picture for an editor block: 640 wide, as high as a long or a normal block. */
	public static void openTailor(File file, boolean isBigBlock, Activity activity) {
		// The vertical block height is used for a big block and the normal height otherwise, both
		// taken from Constants.
		int aspectY = (int) (isBigBlock ? Constants.TP_DRAW_BLOCK_HEIGHT_VERTICAL : Constants.TP_DRAW_BLOCK_HEIGHT);
		NewPhotoCropHelp.tailor(new ContextProxy(activity), Uri.fromFile(file), NewPhotoCropHelp.FROM_CREATE, aspectY);
	}

	// ---- device, resources, files ----

	public static boolean hasInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String parseResString(Context context, int resId) {
		return context.getString(resId);
	}

	/**
	 * Phones older than KitKat draw drawee views wrongly with a hardware layer; those views get a
	 * software layer from {@link #setSpecialSimpleDraweeView(SimpleDraweeView)}.
	 */
	public static boolean bSpeicalPhone() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	}

	public static void setSpecialSimpleDraweeView(SimpleDraweeView view) {
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/** Full address of a cloud resource path. */
	public static String cloudSpliceUrl(String url) {
		return QiniuUtil.fixQiniuServerUrl(url);
	}

	/** Full address of a cloud resource path, scaled to w by h; null when there is no path. */
	public static Uri cloudSpliceUrl(String url, int w, int h) {
		return parseImg(url, w, h);
	}

	public static void copyToClipboardManager(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** Writes the bitmap as a PNG named fileName into the folder path. */
	public static void saveImg(String path, Bitmap bitmap, String fileName) throws IOException {
		// Missing parent folders are created before the file is opened.
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(new File(dir, fileName));
		try {
			// PNG is lossless, so compress ignores the quality 100; the finally block closes the
			// stream even if compress throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/** Compressed bytes of the zip entries unpacked so far. */
	public static long curr;

	/** Whether the comic in the editor was never saved: its json path is blank or "tmp". */
	public static boolean checkTmpComic() {
		// Reads key_comic_json_path straight from the user store.
		return isStrEmpty(SettingsManagement.user().getString("key_comic_json_path"));
	}

	// ---- push ----

	public static void startGetui() {
		GetuiPushSdk.start();
	}

	public static void stopGetui() {
		GetuiPushSdk.stop();
	}

	public static void stopGetui(Context context) {
		// The context is not used.
		stopGetui();
	}
}
