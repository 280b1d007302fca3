/*
 * Connects the app to the QQ, QZone, SinaWeibo and Wechat platforms through ShareSDK for sign-in,
 * account binding and sharing. The constructor reads platform settings from an asset XML and
 * fetches the platform objects. Each login method authorizes with one platform, saves its token,
 * binds that account to the app user through UserBindAccountApi, then calls loginByQWW, which on
 * success starts an achievement sync and hands the response to loadData. loadData stores the
 * profile, rewrites the saved third-party ids from the server's account list and requests the full
 * profile. State is shared through Settings keys and the per-platform token fields; clearBind and
 * the logout methods clear them.
 */
package com.evneren.gugu.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.SignInActivity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.analytics.UMEventKey;
import com.evneren.gugu.api.API;
import com.evneren.gugu.api.AchievementListApi;
import com.evneren.gugu.api.AppApi;
import com.evneren.gugu.api.LoginApi;
import com.evneren.gugu.api.users.UserBindAccountApi;
import com.evneren.gugu.api.users.UserGetProFileApi;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.db.DBManage;
import com.evneren.gugu.interfaces.IOnekeyShare;
import com.evneren.gugu.json2model.JMCommonData;
import com.evneren.gugu.json2model.JMLoginData;
import com.evneren.gugu.model.AchievementList;
import com.evneren.gugu.model.PlatformBean;
import com.evneren.gugu.model.SignInInfo;
import com.evneren.gugu.model.accounts;
import com.evneren.gugu.model.achievements;
import com.evneren.gugu.model.data;
import com.evneren.gugu.model.oneday_sign_achievement;
import com.evneren.gugu.model.user;
import com.evneren.gugu.utils.login.WipeCacheUtil;
import com.mob.tools.utils.UIHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as three things at once: the handler for posted auth messages, a generic ShareSDK listener,
 * and the callback for the AppApi achievement sync started in loginByQWW.
 */
public class ThirdPartyLogin implements Handler.Callback, PlatformActionListener, AppApi.IAppApiCallback {
	private final String TAG = "ThirdPartyLogin";
	private Context ctx;

	private LoginApi loginApi;

	/**
	 * Only the three MSG_WECHAT_* codes are posted by this class's own listener methods;
	 * handleMessage also answers the other codes with their own toasts.
	 */
	public static final int MSG_WECHAT_AUTH_COMPLETE = 1;
	public static final int MSG_WECHAT_AUTH_ERROR = 2;
	public static final int MSG_WECHAT_AUTH_CANCEL = 3;
	public static final int MSG_WEIBO_AUTH_COMPLETE = 5;
	public static final int MSG_WEIBO_AUTH_ERROR = 6;
	public static final int MSG_WEIBO_AUTH_CANCEL = 7;
	public static final int MSG_AUTH_COMPLETE = 9;
	public static final int MSG_AUTH_ERROR = 10;
	public static final int MSG_AUTH_CANCEL = 11;
	public static final int MSG_QQ_COMPLETE = 12;
	public static final int MSG_QQ_ERROR = 13;
	public static final int MSG_QQ_CANCEL = 14;
	/**
	 * Last values from a platform's authorization; the login callbacks fill them from the platform
	 * DB, and handleMessage reloads ids and tokens from Settings on every message. Expiry values
	 * are kept as strings.
	 */
	String QQ_OPENID;
	String QQ_TOKEN;
	String QQ_EXPIRES;
	String WECHAT_UID;
	String WECHAT_TOKEN;
	String WECHAT_EXPIRES;
	String WEIBO_UID;
	String WEIBO_TOKEN;
	String WEIBO_EXPIRES;
	private Platform qq;
	private Platform qzone;
	private UserBindAccountApi _userBindAccountApi;
	private UserGetProFileApi _userGetProFileApi;
	private Platform weibo;
	private Wechat wechat;
	private WechatMoments wechatm;
	/**
	 * Comic id of the most recent showShare call.
	 */
	private String _currentComicId = null;

	public ThirdPartyLogin(Context context) {
		ctx = context;
		_userBindAccountApi = new UserBindAccountApi(ctx);
		_userGetProFileApi = new UserGetProFileApi(ctx);
		loginApi = new LoginApi(context);
		// parseConfig calls ShareSDK.initSDK with the asset's AppKey and registers each enabled
		// platform's developer info, so it runs before the getPlatform calls below.
		parseConfig("ShareSDKR.xml");
		// Connect and read timeouts for SDK network calls, both 8000 ms.
		ShareSDK.setConnTimeout(8000);
		ShareSDK.setReadTimeout(8000);
		qq = ShareSDK.getPlatform(ctx, QQ.NAME);
		qzone = ShareSDK.getPlatform(QZone.NAME);
		weibo = ShareSDK.getPlatform(ctx, SinaWeibo.NAME);
		// These casts hold because getPlatform returns the concrete platform class registered
		// under each NAME.
		wechat = (Wechat) ShareSDK.getPlatform(ctx, Wechat.NAME);
		wechatm = (WechatMoments) ShareSDK.getPlatform(ctx, WechatMoments.NAME);
	}

	/**
	 * Walks the asset XML with a pull parser and acts only on start tags: a sharesdk tag
	 * initializes the SDK, devinfor is skipped, and any other tag is handled only when its Enable
	 * attribute says true. Recognized names are sinaweibo, wechat, wechatmoments, wechatfavorite,
	 * qq and qzone; any other enabled tag is ignored. A parse or IO error is printed and ends the
	 * walk, keeping whatever was registered before it.
	 */
	protected void parseConfig(String assetPath) {
		XmlPullParser parser = TPUtil.getXMLFromAssetFile(assetPath, ctx);
		PlatformBean bean;
		String tagname;
		int event;
		String appKey;
		try {
			for (event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				// getName is null for non-tag events, but it is only dereferenced inside the
				// START_TAG branch.
				tagname = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (tagname.equalsIgnoreCase("sharesdk")) {
						appKey = parser.getAttributeValue(null, "AppKey");
						ShareSDK.initSDK(ctx, appKey);
					} else if (!tagname.equalsIgnoreCase("devinfor")) {
						// A missing Enable leaves this false, so the platform is skipped.
						// Examples: Enable="TRUE" gives true, Enable="yes" gives false.
						Boolean enabled = false;
						parser.getAttributeValue(null, "Enable");
						if (parser.getAttributeValue(null, "Enable") != null) {
							enabled = parser.getAttributeValue(null, "Enable").equalsIgnoreCase("true");
						}
						if (enabled == true) {
							if (tagname.equalsIgnoreCase("sinaweibo")) {
								bean = new PlatformBean();
								bean.setId(parser.getAttributeValue(null, "Id"));
								bean.setSortId(parser.getAttributeValue(null, "SortId"));
								bean.setAppKey(parser.getAttributeValue(null, "AppKey"));
								bean.setAppSecret(parser.getAttributeValue(null, "AppSecret"));
								bean.setRedirectUrl(parser.getAttributeValue(null, "RedirectUrl"));
								bean.setShareByAppClient(parser.getAttributeValue(null, "ShareByAppClient"));
								bean.setEnable(parser.getAttributeValue(null, "Enable"));
								ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, bean.toHashMap());
							} else if (tagname.equalsIgnoreCase("wechat") || tagname.equalsIgnoreCase("wechatmoments")
									|| tagname.equalsIgnoreCase("wechatfavorite")) {
								// The three Wechat variants share Id, SortId, AppId, AppSecret and
								// Enable; BypassApproval is read for wechat and wechatmoments, not
								// for wechatfavorite.
								bean = new PlatformBean();
								bean.setId(parser.getAttributeValue(null, "Id"));
								bean.setSortId(parser.getAttributeValue(null, "SortId"));
								bean.setAppId(parser.getAttributeValue(null, "AppId"));
								bean.setAppSecret(parser.getAttributeValue(null, "AppSecret"));
								bean.setEnable(parser.getAttributeValue(null, "Enable"));
								if (tagname.equalsIgnoreCase("wechat")) {
									bean.setBypassApproval(parser.getAttributeValue(null, "BypassApproval"));
									ShareSDK.setPlatformDevInfo(Wechat.NAME, bean.toHashMap());
								} else if (tagname.equalsIgnoreCase("wechatmoments")) {
									bean.setBypassApproval(parser.getAttributeValue(null, "BypassApproval"));
									ShareSDK.setPlatformDevInfo(WechatMoments.NAME, bean.toHashMap());
								} else if (tagname.equalsIgnoreCase("wechatfavorite")) {
									ShareSDK.setPlatformDevInfo(WechatFavorite.NAME, bean.toHashMap());
								}
							} else if (tagname.equalsIgnoreCase("qq")) {
								// QQ and QZone read the same attribute set and differ only in the
								// platform name they register under.
								bean = new PlatformBean();
								bean.setId(parser.getAttributeValue(null, "Id"));
								bean.setSortId(parser.getAttributeValue(null, "SortId"));
								bean.setAppId(parser.getAttributeValue(null, "AppId"));
								bean.setAppKey(parser.getAttributeValue(null, "AppKey"));
								bean.setShareByAppClient(parser.getAttributeValue(null, "ShareByAppClient"));
								bean.setEnable(parser.getAttributeValue(null, "Enable"));
								ShareSDK.setPlatformDevInfo(QQ.NAME, bean.toHashMap());
							} else if (tagname.equalsIgnoreCase("qzone")) {
								bean = new PlatformBean();
								bean.setId(parser.getAttributeValue(null, "Id"));
								bean.setSortId(parser.getAttributeValue(null, "SortId"));
								bean.setAppId(parser.getAttributeValue(null, "AppId"));
								bean.setAppKey(parser.getAttributeValue(null, "AppKey"));
								bean.setShareByAppClient(parser.getAttributeValue(null, "ShareByAppClient"));
								bean.setEnable(parser.getAttributeValue(null, "Enable"));
								ShareSDK.setPlatformDevInfo(QZone.NAME, bean.toHashMap());
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a share page URL for the comic and opens the OnekeyShare dialog with title, text,
	 * image and site fields; callback is handed to the dialog. Only zh-cn and ja-jp keep their
	 * locale; any other profile language, such as ko-kr, becomes en-us.
	 */
	public void showShare(final String title, final String author, final String imgurl, final String comicId,
			IOnekeyShare callback) {
		try {
			String locale = "en-us";
			String userLocale = Settings.getUserProfile().getLanguage();
			if (userLocale.equals("zh-cn")) {
				locale = "zh-cn";
			} else if (userLocale.equals("ja-jp")) {
				locale = "ja-jp";
			}

			// Example: comicId c with locale zh-cn gives QINIU_SHARE_URL + "json_id=" +
			// simpleSecure(c) + "&locale=zh-cn&mode=official".
			final String url = Constants.QINIU_SHARE_URL + "json_id=" + SecureUtil.simpleSecure(comicId) + "&locale="
					+ locale + "&mode=" + "OFFICIAL".toLowerCase();
			_currentComicId = comicId;
			OnekeyShare oks = new OnekeyShare();
			oks.disableSSOWhenAuthorize();
			oks.setTitle("@" + author + "分享了一个漫画！");
			oks.setTitleUrl(url);
			oks.setText("《" + title + "》来自#触漫#，史上最好玩的漫画DIY神器哟！ 手一滑点了进来→" + url);
			oks.setImageUrl(imgurl);
			oks.setComment("@" + author + " 用触漫-漫画DIY神器创作了一个超级有趣的漫画，笑料不断，好玩停不下来！你也快来玩吧！");
			oks.setSite("《" + title + "》分享自触漫平台");
			oks.setSiteUrl(url);
			oks.setiOnekeyShareCallback(callback);
			// Overrides the dialog's content for the chosen platform. Each branch calls
			// platform.share itself; a platform matching neither branch keeps the defaults set
			// above.
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

				@Override
				public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
					String type = platform.getName();
					// Matches any platform name that contains Wechat.NAME, not only an exact
					// match, and shares it as a webpage with the link.
					if (type.contains(Wechat.NAME)) {
						paramsToShare.setTitle("@" + author + "分享了一个漫画！");
						paramsToShare.setComment("《" + title + "》来自#触漫#，史上最好玩的漫画DIY神器哟！ 手一滑点了进来→" + url);
						paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
						paramsToShare.setUrl(url);
						String imgurls = imgurl;
						// The query part is cut and a fixed suffix appended, e.g. "a.jpg?x=1"
						// becomes "a.jpg" + QINIU_TITLE_MIX_SUFFIX; a URL without '?' is used as
						// given.
						if (imgurl.contains("?")) {
							imgurls = imgurl.substring(0, imgurl.indexOf("?")) + API.QINIU_TITLE_MIX_SUFFIX;
						}
						paramsToShare.setImageUrl(imgurls);
						platform.share(paramsToShare);
					}
					// SinaWeibo needs an exact name match and is shared as an image, with the link
					// only inside the text.
					if (type.equals(SinaWeibo.NAME)) {
						paramsToShare.setText("我分享了@" + author + "的漫画《" + title + "》 来自#触漫#，史上最好玩的漫画DIY神器哟！ 手一滑点了进来→"
								+ url);
						paramsToShare.setShareType(Platform.SHARE_IMAGE);
						String imgurls = imgurl;
						paramsToShare.setImageUrl(imgurls);
						platform.share(paramsToShare);
					}
				}
			});
			// 启动分享GUI
			oks.show(ctx);
		} catch (Exception e) {
			// Any exception while building the dialog, including a null profile or language, ends
			// here; the dialog is not shown and the sharebug string is traced.
			CreateUtils.trace(this, "showShare", ctx.getString(R.string.sharebug));
		}
	}

	/**
	 * Sends the platform name, third-party user id and token through LoginApi. An OK status starts
	 * an AppApi sync, whose achievement data arrives in onAppApiAchievements, and passes the raw
	 * body to loadData with name as its type.
	 */
	public void loginByQWW(final String name, String username, String token,
			final UserGetProFileApi.iUserGetProFileCallback callBack) {
		loginApi.loginByQWW(name, username, token, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				CreateUtils.trace(ThirdPartyLogin.this, "loginByQWW==" + arg0.result);
				JMCommonData list_data = JSONHelper.getObject(arg0.result, JMCommonData.class);
				// A body that cannot be parsed gives null and takes the parseError path, the same
				// as a non-OK status.
				if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
					// 同步成就
					new AppApi(ctx).sync(ThirdPartyLogin.this);
					loadData(arg0.result, name, callBack);
				} else {
					if (loginApi != null)
						loginApi.parseError(arg0, false);
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				// A network failure only records an analytics event carrying the platform name.
				UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A16, UMEventKey.UM_E16, name);
			}

		});

	}

	/**
	 * Shows a progress dialog, sets a fresh listener on the weibo platform, then authorizes. The
	 * dialog is closed on auth error or cancel and on a failed bind request. isLogin decides what
	 * happens when the server reports the account as already bound.
	 */
	public void loginWeiBo(final boolean isLogin, final UserGetProFileApi.iUserGetProFileCallback callBack) {
		TPUtil.startProgressDialog(ctx.getString(R.string.processing), ctx, true);
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				TPUtil.stopProgressDialog();
			}

			@Override
			public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
				// Token and expiry go to Settings here, but the user id stays only in the field;
				// loadData later writes it from the server's account list.
				WEIBO_TOKEN = platform.getDb().getToken();
				WEIBO_UID = platform.getDb().getUserId();
				// Appending an empty string turns the expiry number into text, e.g. 7200 becomes
				// "7200".
				WEIBO_EXPIRES = platform.getDb().getExpiresIn() + "";
				Settings.setVal(Constants.WEIBO_TOKEN, WEIBO_TOKEN);
				Settings.setVal(Constants.WEIBO_EXPIRES, WEIBO_EXPIRES);

				// The bind call receives a string of the form "avatar::nickname".
				String user = getUserString(platform);

				_userBindAccountApi.BindAccount("weibo", WEIBO_UID, WEIBO_TOKEN, user,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								CreateUtils.tracerr("ThirdPartyLogin", "BindAccount weibo response" + arg0.result);
								Log.e("ThirdPartyLogin", "BindAccount weibo response" + arg0.result);

								// The bind result decides the next step. OK logs in. ERROR371 logs
								// in only when isLogin is set, and otherwise only reports the
								// account as already bound. Any other error goes to parseError. A
								// body that cannot be parsed, or a network failure, undoes the
								// bind of this WEIBO_UID.
								JMCommonData list_data = JSONHelper.getObject(arg0.result, JMCommonData.class);
								if (list_data != null) {
									if (list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
										loginByQWW("weibo", WEIBO_UID, WEIBO_TOKEN, callBack);
									} else {
										if (list_data.getMessage().getKey().equals(API.HTTP_STATUS_ERROR371)) {
											if (isLogin) {
												loginByQWW("weibo", WEIBO_UID, WEIBO_TOKEN, callBack);
											} else {
												CreateUtils.trace(ThirdPartyLogin.this, "账号已绑定", "账号已绑定");
											}
										} else {
											_userBindAccountApi.parseError(arg0, true);
										}
									}
								} else {
									_userBindAccountApi.UnBindAccount(ctx, "weibo", WEIBO_UID, null);
								}
							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								TPUtil.stopProgressDialog();
								// After a failed bind request, the unbind for this WEIBO_UID runs
								// with no callback, so its result is not checked.
								_userBindAccountApi.UnBindAccount(ctx, "weibo", WEIBO_UID, null);
							}
						});
			}

			@Override
			public void onCancel(Platform platform, int action) {
				TPUtil.stopProgressDialog();
			}
		});
		weibo.authorize();
	}

	/**
	 * Prefers the app profile's avatar and nickname. If the profile is null, or either value is
	 * empty per TPUtil.isStrEmpty, it falls back to the platform's icon and nickname. Example:
	 * avatar "a.png" with an empty nickname uses the platform values.
	 */
	@NonNull
    private String getUserString(Platform platform) {
		String user;
		user profile = Settings.getUserProfile();
		if (profile != null){
			String nickname = profile.getNickname();
			String avatar = profile.getAvatar();
			if (TPUtil.isStrEmpty(nickname)
					|| TPUtil.isStrEmpty(avatar)) {
				user = getThirdUserString(platform);
			}else {
				user = avatar + "::" + nickname;
			}
		}else {
			user = getThirdUserString(platform);
		}
		return user;
	}

	/**
	 * If either lookup yields null, Java concatenation puts the text null in its place, e.g.
	 * "null::name".
	 */
	@NonNull
    private String getThirdUserString(Platform platform) {
		String nickname = platform.getDb().get("nickname");
		String icon = platform.getDb().get("icon");
		return icon + "::" + nickname;
	}

	/**
	 * Blanks the saved QQ keys and removes the SDK's stored authorization for QQ; the two methods
	 * below do the same for Weibo and Wechat.
	 */
	public void logoutQQ() {
		Settings.setVal(Constants.QQ_OPENID, "");
		Settings.setVal(Constants.QQ_TOKEN, "");
		Settings.setVal(Constants.QQ_EXPIRES, "");
		qq.removeAccount();
	}

	public void logoutWeibo() {
		Settings.setVal(Constants.WEIBO_UID, "");
		Settings.setVal(Constants.WEIBO_TOKEN, "");
		Settings.setVal(Constants.WEIBO_EXPIRES, "");
		weibo.removeAccount();
	}

	public void logoutWechat() {
		Settings.setVal(Constants.WECHAT_TOKEN, "");
		Settings.setVal(Constants.WECHAT_UID, "");
		Settings.setVal(Constants.WECHAT_EXPIRES, "");
		wechat.removeAccount();
	}

	/**
	 * Same flow as loginWeiBo, with the QQ openid used as the account username for both bind and
	 * login.
	 */
	public void loginQQ(final boolean isLogin, final UserGetProFileApi.iUserGetProFileCallback callBack) {
		TPUtil.startProgressDialog(ctx.getString(R.string.processing), ctx, true);
		qq.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				TPUtil.stopProgressDialog();
			}

			@Override
			public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {

				// As with Weibo, the openid is not written to Settings here; only token and expiry
				// are.
				QQ_TOKEN = platform.getDb().getToken();
				QQ_OPENID = platform.getDb().getUserId();
				QQ_EXPIRES = platform.getDb().getExpiresIn() + "";

				Settings.setVal(Constants.QQ_TOKEN, QQ_TOKEN);
				Settings.setVal(Constants.QQ_EXPIRES, QQ_EXPIRES);

				String user = getUserString(platform);
				_userBindAccountApi.BindAccount("qq", QQ_OPENID, QQ_TOKEN, user,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								CreateUtils.tracerr("ThirdPartyLogin", "BindAccount qq response" + arg0.result);
								Log.e("ThirdPartyLogin", "BindAccount qq response" + arg0.result);

								JMCommonData list_data = JSONHelper.getObject(arg0.result, JMCommonData.class);

								if (list_data != null) {
									if (list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
										loginByQWW("qq", QQ_OPENID, QQ_TOKEN, callBack);
									} else {

										if (list_data.getMessage().getKey().equals(API.HTTP_STATUS_ERROR371)) {
											if (isLogin) {
												loginByQWW("qq", QQ_OPENID, QQ_TOKEN, callBack);
											} else {
												CreateUtils.trace(ThirdPartyLogin.this, "账号已绑定", "账号已绑定");
											}
										} else {
											_userBindAccountApi.parseError(arg0, true);
										}
									}
								} else {
									_userBindAccountApi.UnBindAccount(ctx, "qq", QQ_OPENID, null);
								}

							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								TPUtil.stopProgressDialog();
								// Network failure of the bind request undoes the bind for this
								// openid without waiting for a result.
								_userBindAccountApi.UnBindAccount(ctx, "qq", QQ_OPENID, null);
							}
						});

			}

			@Override
			public void onCancel(Platform platform, int action) {
				TPUtil.stopProgressDialog();
			}
		});
		qq.authorize();
	}

	/**
	 * Same flow as loginWeiBo for Wechat; an auth error is also passed to loginWeChatError, and
	 * both error and cancel are traced with the action code.
	 */
	public void loginWechat(final boolean isLogin, final UserGetProFileApi.iUserGetProFileCallback callBack) {
		TPUtil.startProgressDialog(ctx.getString(R.string.processing), ctx, true);
		wechat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				TPUtil.stopProgressDialog();
				CreateUtils.trace(ThirdPartyLogin.this, "openWechat() on error " + action);
				loginWeChatError(t);
			}

			@Override
			public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
				WECHAT_TOKEN = platform.getDb().getToken();
				WECHAT_UID = platform.getDb().getUserId();
				WECHAT_EXPIRES = platform.getDb().getExpiresIn() + "";
				Settings.setVal(Constants.WECHAT_TOKEN, WECHAT_TOKEN);
				Settings.setVal(Constants.WECHAT_EXPIRES, WECHAT_EXPIRES);
				String user = getUserString(platform);
				_userBindAccountApi.BindAccount("wechat", WECHAT_UID, WECHAT_TOKEN, user,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								CreateUtils.tracerr("ThirdPartyLogin", "BindAccount Wechat response" + arg0.result);
								Log.e("ThirdPartyLogin", "BindAccount Wechat response" + arg0.result);
								JMCommonData list_data = JSONHelper.getObject(arg0.result, JMCommonData.class);
								if (list_data != null) {
									if (list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
										loginByQWW("wechat", WECHAT_UID, WECHAT_TOKEN, callBack);
									} else {

										if (list_data.getMessage().getKey().equals(API.HTTP_STATUS_ERROR371)) {
											if (isLogin) {
												loginByQWW("wechat", WECHAT_UID, WECHAT_TOKEN, callBack);
											} else {
												CreateUtils.trace(ThirdPartyLogin.this, "账号已绑定", "账号已绑定");
											}
										} else {
											_userBindAccountApi.parseError(arg0, true);
										}

									}
								} else {
									_userBindAccountApi.UnBindAccount(ctx, "wechat", WECHAT_UID, null);
								}

							}

							@Override
							public void onFailure(HttpException arg0, String arg1) {

								TPUtil.stopProgressDialog();
								_userBindAccountApi.UnBindAccount(ctx, "wechat", WECHAT_UID, null);
							}
						});
			}

			@Override
			public void onCancel(Platform platform, int action) {
				TPUtil.stopProgressDialog();
				CreateUtils.trace(ThirdPartyLogin.this, "openWechat() on cancel " + action);
			}
		});
		wechat.authorize();
	}

	/**
	 * Matches on the exception's simple class name, so a class with one of these names from any
	 * package shows the client-unavailable message; any other error shows nothing here.
	 */
	private void loginWeChatError(Throwable t) {
		String expName = t.getClass().getSimpleName();

		if ("WechatClientNotExistException".equals(expName)
				|| "WechatTimelineNotSupportedException".equals(expName)
				|| "WechatFavoriteNotSupportedException".equals(expName)) {
			CreateUtils.trace(this, "loginWeChatError()", ctx.getString(R.string.wechat_client_inavailable));
		}
	}

	/**
	 * Parses the login response. On OK status it stores the user id, the registered flag, phone
	 * and nickname, clears all local third-party data, rewrites it from the server's account list,
	 * resets RELOGIN and requests the full profile for callBack. A parsed non-OK response does
	 * nothing. A body that cannot be parsed makes clearBind unbind the stored account of the given
	 * type.
	 */
	public void loadData(String jsondata, String type, UserGetProFileApi.iUserGetProFileCallback callBack) {

		JMLoginData loginData = JSONHelper.getObject(jsondata, JMLoginData.class);
		if (loginData != null) {
			if (loginData.getStatus().equals(API.HTTP_STATUS_OK)) {
				user user = loginData.getData().getProfile();

				Settings.setUserId(user.getUser_id() + "");

				Settings.setVal(Constants.KEY_REGISTERED, Constants.TRUE);
				WipeCacheUtil.upDateFragmentFlag();
				Settings.setVal(Constants.USER_PHONE, user.getMobile());
				Settings.setVal(Constants.KEY_USERFRAGMENT_NICKNAME, user.getNickname());
				// 先清除本地所有第三方账号信息
				logoutQQ();
				// All three are cleared before the loop below, so a platform missing from the
				// server list ends up with blank keys.
				logoutWechat();
				logoutWeibo();
				// 绑定QQ微博信息
				List<accounts> list = loginData.getData().getAccounts();
				// Entries are matched by name qq, wechat or weibo and other names are ignored;
				// only username and token are saved, so the expiry keys stay blank. For duplicate
				// names the later entry wins.
				if (list != null && list.size() > 0) {
					for (accounts a : list) {
						if ("qq".equals(a.getName())) {
							Settings.setVal(Constants.QQ_OPENID, a.getUsername());
							Settings.setVal(Constants.QQ_TOKEN, a.getToken());
						}
						if ("wechat".equals(a.getName())) {
							Settings.setVal(Constants.WECHAT_UID, a.getUsername());
							Settings.setVal(Constants.WECHAT_TOKEN, a.getToken());
						}
						if ("weibo".equals(a.getName())) {
							Settings.setVal(Constants.WEIBO_UID, a.getUsername());
							Settings.setVal(Constants.WEIBO_TOKEN, a.getToken());
						}
					}
				}
				CreateUtils.trace(this, "loadData  user_id==" + user.getUser_id());
				Settings.setVal(Constants.RELOGIN, "0");
				// The profile request is the last step; callBack gets its result from
				// UserGetProFileApi, not from this method.
				_userGetProFileApi.getProFile(callBack);
			}
		} else {
			if (type != null)
				clearBind(type, null, null);
		}
	}

	/**
	 * Looks up the stored id for the type. An unknown type or an empty stored id sends no request,
	 * so the final else branch below is reached only for wechat. On OK it traces success, relabels
	 * v, clears that platform's keys and SDK account, and may hide exit; a non-OK reply goes to
	 * parseError and a network failure is ignored. v and exit may be null.
	 */
	public void clearBind(String type, final TextView v, final LinearLayout exit) {
		String username = "";
		if (type.equals("qq")) {
			username = Settings.getVal(Constants.QQ_OPENID, "");
		} else if (type.equals("weibo")) {
			username = Settings.getVal(Constants.WEIBO_UID, "");
		} else if (type.equals("wechat")) {
			username = Settings.getVal(Constants.WECHAT_UID, "");
		}

		// A final copy lets the anonymous callback read the type, since the parameter is not
		// final.
		final String _ltype = type;
		if (username.length() > 0) {
			_userBindAccountApi.UnBindAccount(ctx, _ltype, username, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					JMCommonData list_data = JSONHelper.getObject(arg0.result, JMCommonData.class);
					if (list_data != null && list_data.getStatus().equals(API.HTTP_STATUS_OK)) {
						CreateUtils.trace(ctx, "clearBind",ctx.getResources().getString(R.string.unbind_success));
						if (v != null)
							v.setText(ctx.getString(R.string.unaccredit));
						if (_ltype.equals("weibo")) {
							Settings.setVal(Constants.WEIBO_UID, "");
							Settings.setVal(Constants.WEIBO_TOKEN, "");
							Settings.setVal(Constants.WEIBO_EXPIRES, "");
							weibo.removeAccount();
						} else if (_ltype.equals("qq")) {
							Settings.setVal(Constants.QQ_OPENID, "");
							Settings.setVal(Constants.QQ_TOKEN, "");
							Settings.setVal(Constants.QQ_EXPIRES, "");
							qq.removeAccount();
						} else {
							Settings.setVal(Constants.WECHAT_TOKEN, "");
							Settings.setVal(Constants.WECHAT_UID, "");
							Settings.setVal(Constants.WECHAT_EXPIRES, "");
							wechat.removeAccount();
						}
						if (exit != null) {
							isClearAll(exit);
						}
					} else {
						_userBindAccountApi.parseError(arg0, false);
					}

				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
				}
			});
		}

	}

	/**
	 * Hides exit only when the phone and all three stored ids are empty; one non-empty value
	 * leaves it unchanged.
	 */
	private void isClearAll(LinearLayout exit) {
		String _phone = Settings.getVal(Constants.USER_PHONE, "");
		// These locals shadow the fields of the same names, which stay unchanged.
		String QQ_OPENID = Settings.getVal(Constants.QQ_OPENID, "");
		String WEIBO_UID = Settings.getVal(Constants.WEIBO_UID, "");
		String WECHAT_UID = Settings.getVal(Constants.WECHAT_UID, "");
		if (_phone.length() == 0 && QQ_OPENID.length() == 0 && WEIBO_UID.length() == 0 && WECHAT_UID.length() == 0) {
			exit.setVisibility(View.GONE);
		}

	}

	/**
	 * Stops the SDK for the context given to the constructor.
	 */
	public void destroy() {
		ShareSDK.stopSDK(ctx);
	}

	/**
	 * Refreshes the id and token fields from Settings, then shows the toast that matches the
	 * message code; an unknown code shows nothing. Returning false reports the message as not
	 * consumed.
	 */
	@Override
	public boolean handleMessage(Message message) {
		CreateUtils.trace(this, "handleMessaget() " + message);
		QQ_OPENID = Settings.getVal(Constants.QQ_OPENID, "");
		QQ_TOKEN = Settings.getVal(Constants.QQ_TOKEN, "");
		WECHAT_UID = Settings.getVal(Constants.WECHAT_UID, "");
		WECHAT_TOKEN = Settings.getVal(Constants.WECHAT_TOKEN, "");
		WEIBO_UID = Settings.getVal(Constants.WEIBO_UID, "");
		WEIBO_TOKEN = Settings.getVal(Constants.WEIBO_TOKEN, "");
		switch (message.what) {
			case MSG_WECHAT_AUTH_COMPLETE:
				Toast.makeText(ctx, R.string.wechatauthsuccess, Toast.LENGTH_SHORT).show();


				break;
			case MSG_WECHAT_AUTH_ERROR:
				Toast.makeText(ctx, R.string.wechatautherror, Toast.LENGTH_SHORT).show();
				break;
			case MSG_WECHAT_AUTH_CANCEL:
				Toast.makeText(ctx, R.string.wechatauthcancel, Toast.LENGTH_SHORT).show();
				break;

			case MSG_WEIBO_AUTH_COMPLETE:
				Toast.makeText(ctx, R.string.weiboauthsuccess, Toast.LENGTH_SHORT).show();
				break;
			case MSG_WEIBO_AUTH_ERROR:
				Toast.makeText(ctx, R.string.weiboautherror, Toast.LENGTH_SHORT).show();
				break;
			case MSG_WEIBO_AUTH_CANCEL:
				Toast.makeText(ctx, R.string.weiboauthcancel, Toast.LENGTH_SHORT).show();
				break;

			case MSG_AUTH_COMPLETE:
				Toast.makeText(ctx, R.string.authsuccess, Toast.LENGTH_SHORT).show();
				break;
			case MSG_AUTH_ERROR:
				Toast.makeText(ctx, R.string.autherror, Toast.LENGTH_SHORT).show();
				break;
			case MSG_AUTH_CANCEL:
				Toast.makeText(ctx, R.string.authcancel, Toast.LENGTH_SHORT).show();
				break;
			case MSG_QQ_COMPLETE:
				Toast.makeText(ctx, R.string.qqauthsuccess, Toast.LENGTH_SHORT).show();
				break;
			case MSG_QQ_ERROR:
				Toast.makeText(ctx, R.string.qqautherror, Toast.LENGTH_SHORT).show();
				break;
			case MSG_QQ_CANCEL:
				Toast.makeText(ctx, R.string.qqauthcancel, Toast.LENGTH_SHORT).show();
				break;

		}
		return false;
	}

	/**
	 * Posts MSG_WECHAT_AUTH_COMPLETE whatever the platform, with the action in arg2 and the
	 * platform in obj, through UIHandler to handleMessage.
	 */
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_WECHAT_AUTH_COMPLETE;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_WECHAT_AUTH_ERROR;
		msg.arg2 = action;
		msg.obj = t;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.what = MSG_WECHAT_AUTH_CANCEL;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Only the achievement callback does work; the plain success and failure callbacks are left
	 * empty.
	 */
	@Override
	public void onAppApiSuccess(ResponseInfo<String> response) {
	}

	@Override
	public void onAppApiFailure(HttpException error, String msg) {
	}

	/**
	 * With achievements present, checks one-day, then seven-day, then thirty-day sign data and
	 * records only the first non-null one. Example: one-day null and seven-day set marks
	 * KEY_SEVENDAY_SIGN and saves the seven-day coins and data. Without achievements it marks
	 * KEY_FIRST and fetches the achievement list instead.
	 */
	@Override
	public void onAppApiAchievements(final data responseData) {
		achievements achievementsInfo = responseData.getAchievements();
		if (achievementsInfo != null) {
			if (achievementsInfo.getOneday_sign() != null) {
				Settings.setVal(Constants.KEY_ONEDAY_SIGN, Constants.TRUE);
				setSignInInfo(achievementsInfo.getOneday_sign());
			} else if (achievementsInfo.getSevenday_sign() != null) {
				Settings.setVal(Constants.KEY_SEVENDAY_SIGN, Constants.TRUE);
				setSignInInfo(achievementsInfo.getSevenday_sign());
			} else if (achievementsInfo.getThirtyday_sign() != null) {
				Settings.setVal(Constants.KEY_THIRTYDAY_SIGN, Constants.TRUE);
				setSignInInfo(achievementsInfo.getThirtyday_sign());
			}
		} else {
			Settings.setVal(Constants.KEY_FIRST, Constants.TRUE);
			final AchievementListApi api = new AchievementListApi(ctx);
			api.achievementList(Settings.getUserId(), "1", "100", "0", "1",
					new AchievementListApi.IAchievementListApCallback() {
						@Override
						public void onAchievementList(List<AchievementList> achievementList) {
							Log.e("ThirdPartyLogin", "onAchievementList==" + achievementList.toString());
							AchievementList _achievementList = null;
							// The first entry whose type contains "sign" is used; if none matches,
							// nothing is saved.
							for (AchievementList al : achievementList) {
								if (al.getType().contains("sign")) {
									_achievementList = al;
									break;
								}
							}
							if (_achievementList != null) {
								// Coins are kept only when the unit is "coins", else "0". Example:
								// unit "coins" with num "5" gives "5"; any other unit gives "0".
								Settings.setVal(Constants.KEY_SIGNINCOINS, "coins".equals(_achievementList.getUnit()) ? _achievementList.getNum() : "0");
								Settings.setVal(Constants.KEY_SIGNINDATA, _achievementList.getData());

								SignInInfo _signInInfo = new SignInInfo();
								_signInInfo.setUserId(Settings.getUserId());
								_signInInfo.setData(Settings.getVal(Constants.KEY_SIGNINDATA));
								_signInInfo.setCoins("coins".equals(_achievementList.getUnit()) ? _achievementList.getNum() : "0");
								// KEY_ONEDAY_SIGN is set whichever sign entry matched.
								Settings.setVal(Constants.KEY_ONEDAY_SIGN, Constants.TRUE);
								CreateUtils.tracerr(ThirdPartyLogin.this,"onAchievementList()  Settings.getVal(Constants.KEY_ONEDAY_SIGN); " + Settings.getVal(Constants.KEY_ONEDAY_SIGN));
								CreateUtils.trace(this, "setSignInInfo() setCoins==" + _signInInfo.getCoins() + "user.getData()==" + _signInInfo.getData());
								try {
									// A failed insert is printed, and the Settings values written
									// above remain.
									new DBManage(ctx).insertTable(_signInInfo);
								} catch (DbException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}

	/**
	 * Writes coins and data to Settings, then builds the SignInInfo by reading them back, so the
	 * database row holds the same values as Settings. A failed insert is only printed.
	 */
	private void setSignInInfo(oneday_sign_achievement signInInfo) {
		Settings.setVal(Constants.KEY_SIGNINCOINS, signInInfo.getCoins());
		Settings.setVal(Constants.KEY_SIGNINDATA, signInInfo.getData());

		SignInInfo _signInInfo = new SignInInfo();
		_signInInfo.setUserId(Settings.getUserId());
		_signInInfo.setData(Settings.getVal(Constants.KEY_SIGNINDATA));
		_signInInfo.setCoins(Settings.getVal(Constants.KEY_SIGNINCOINS));

		CreateUtils.trace(this, "getSignInInfo() setCoins==" + _signInInfo.getCoins() + "user.getData()==" + _signInInfo.getData());
		try {
			new DBManage(ctx).insertTable(_signInInfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens SignInActivity with both day values in a Bundle, but only when both are non-null and
	 * non-empty; otherwise it returns without opening anything.
	 */
	private void goToSignin(data responseData) {
		String chumanday = responseData.getChuman_day();
		String day = responseData.getDay_num();
		Log.e("ThirdParty", "goToSignin() chumanday = " + chumanday + ",day = " + day);
		if (chumanday == null || day == null || chumanday.isEmpty() || day.isEmpty()) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString(Constants.KEY_SIGNIN_CHUMANDAY, chumanday);
		bundle.putString(Constants.KEY_SIGNIN_DAY, day);
		SignInActivity.open(ctx, bundle);
	}
}
