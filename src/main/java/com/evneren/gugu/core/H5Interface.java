/*
 * Two-way bridge between a WebView page and H5Activity. Native code fills the fields through
 * setters and init(). The J-prefixed methods build a script call from those values and run it
 * through loadUrl("javascript:...") on the UI thread. The @JavascriptInterface JI-prefixed methods
 * are called by the page to read the same fields as strings, get file and server paths, or trigger
 * activity actions such as liking, following, showing comments, navigating and saving an exported
 * PNG. destroy() drops the activity and WebView references.
 */
package com.evneren.gugu.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.AnotherActivity;
import com.evneren.gugu.activity.GroupActivity;
import com.evneren.gugu.activity.H5Activity;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.utils.Constants;
import com.evneren.gugu.utils.Settings;
import com.evneren.gugu.utils.TPUtil;

import java.io.File;

public class H5Interface {

    private H5Activity _activity;
    private WebView _webView;
    private String _env = Constants.ENV_SANDBOX;
    private String _device = Constants.DEVICE_MOBILE;
    private String _mode = Constants.MODE_DRAFT;
    /**
     * Defaults like this one are what the page reads if the matching setter or init() is never
     * called.
     */
    private String _authorName = "某位大师";
    private String _avatar = "";
    private String _jsonPath = "../data/data.json";
    private String _fontPath = "file:///android_asset/Fonts/";
    private String _version = "1.0";
    private String _hasChapters = "false";
    private String _isSelf = "true";
    private String _groupName = "";
    private String _groupId = "0";
    private String userid = "";
    private String _tags = "漫画";
    private int _views = 0;
    private int _likes = 0;
    private int _comments = 0;
    private String _jsonId = "";
    /**
     * No initial value, so these stay null until setHasNext/setHasBack; JupdateGroupInfo then
     * sends the literal text null.
     */
    private String _goNextFlag;
    private String _goBackFlag;
    private String _commentsData = "[]";
    private String _canLike = "false";
    private String _canFollow = "false";
    private String _canFavorite = "false";
    private String _gender = "female";
    /**
     * Set to true by JaddComments.
     */
    public boolean _moreTouched;

    /**
     * Only Jclear sets this, which makes Jclear run at most once per instance.
     */
    @Deprecated
    private boolean _started = false;
    @Deprecated
    private boolean _ready = false;
    @Deprecated
    private IH5Delegate _callBack;

    public H5Interface(H5Activity activity, WebView webView) {
        this._activity = activity;
        this._webView = webView;
    }

    public String getAvatar() {
        return _avatar;
    }

    public void setAvatar(String _authorAvatar) {
        this._avatar = _authorAvatar;
    }

    public String getGender() {
        return _gender;
    }

    public void setGender(String _gender) {
        this._gender = _gender;
    }

    public void setAuthorName(String _authorName) {
        this._authorName = _authorName;
    }

    public void setCommentsData(String _commentsData) {
        this._commentsData = _commentsData;
    }

    public void setComments(int _comments) {
        this._comments = _comments;
    }

    public void setCanLike(String _canLike) {
        this._canLike = _canLike;
    }

    public void setCanFollow(String _canFollow) {
        this._canFollow = _canFollow;
    }

    public void setCanFavorite(String _canFavorite) {
        this._canFavorite = _canFavorite;
    }

    // * ============= * is Options * ============= *
    public String getJsonId() {
        return _jsonId;
    }

    public void setJsonId(String _jsonId) {
        this._jsonId = _jsonId;
    }

    public String hasBack() {
        return this._goBackFlag;
    }

    public void setHasBack(String flag) {
        this._goBackFlag = flag;
    }

    public String canGoNext() {
        return this._goNextFlag;
    }

    public void setHasNext(String flag) {
        this._goNextFlag = flag;
    }

    @Deprecated
    public IH5Delegate getDelegate() {
        return _callBack;
    }

    @Deprecated
    public void setDelegate(IH5Delegate callBack) {
        this._callBack = callBack;
    }

    public String getIsSelf() {
        return _isSelf;
    }

    public void setIsSelf(String _isSelf) {
        this._isSelf = _isSelf;
    }

    public String getGroupName() {
        return _groupName;
    }

    public void setGroupName(String _groupName) {
        this._groupName = _groupName;
    }

    public String getGroupId() {
        return _groupId;
    }

    public void setGroupId(String _groupId) {
        this._groupId = _groupId;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String _userid) {
        this.userid = _userid;
    }

    public void setViews(int _views) {
        this._views = _views;
    }

    public void setLikes(int _likes) {
        this._likes = _likes;
    }

    public void setTags(String _tags) {
        this._tags = _tags;
    }

    // * ============= * JS Interface * ============= */
    public void init(String device, String mode, String env, String authorName, String dataJsonPath, String appVer, String hasChapters) {
        this._device = device;
        this._mode = mode;
        this._env = env;
        this._authorName = authorName;
        this._jsonPath = dataJsonPath;
        this._version = appVer;
        this._hasChapters = hasChapters;
    }

    public void JupdateGroupInfo() {
        CreateUtils.trace(this, "JupdateGroupInfo() back " + _goBackFlag + ", next " + _goNextFlag);
        // Flags are inlined as script source: back "true" and next "false" give
        // JupdateGroupInfo(true, false), and the page sees booleans, not strings.
        String str = "JupdateGroupInfo(" + _goBackFlag + ", " + _goNextFlag + ")";
        executeJS(str);
    }

    public void JrefreshSettings(String key) {
        // key is inserted unquoted, so a key of abc reaches the page as the identifier abc;
        // callers must pass valid script literal text.
        String str = "JrefreshSettings(" + key + ")";
        executeJS(str);
    }

    public void JonFollow(String follow) {
        String str = "JonFollow(" + follow + ")";
        executeJS(str);
    }

    /**
     * Call JS callback after the comment list information is obtained.
     *
     * @param data The data of received.
     * @param hasMore Whether more comments are available.
     * @param page The page of the received data.
     */
    @Deprecated
    public void JaddComments(String data, String hasMore, int page) {
        // data must already be script-literal text such as a JSON array, because it is pasted into
        // the call as is.
        String str = "JaddComments(" + data + "," + hasMore + "," + page + ")";
        executeJS(str);
        CreateUtils.trace(this, "JaddComments(" + data + "," + hasMore + "," + page + ")");
        _moreTouched = true;
    }

    public void Jstart() {
        // Skipped after destroy() has cleared the WebView.
        if (_webView != null) {
            CreateUtils.trace(this, "Jstart() " + _mode + ", " + _env + ", " + _authorName);
            this.executeJS("Jstart()");
        }
    }

    private void executeJS(final String str) {
        // JI methods run on a WebView worker thread, while WebView calls must happen on the UI
        // thread, so every script run is posted there.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CreateUtils.trace(H5Interface.this, "javascript:" + str);
                // The WebView is checked again when the runnable runs, because destroy() may have
                // cleared it after the post.
                if (str != null && _webView != null) {
                    _webView.loadUrl("javascript:" + str);
                }
            }
        });
    }

    public void Jclear() {
        CreateUtils.tracerr(this, "Jclear()" + _mode + ", " + _env + ", " + _authorName);
        // The _started guard makes the clear call happen at most once per instance.
        if (_webView != null && _started == false) {
            _started = true;
            this.executeJS("Jclear()");
        }
    }

    @Deprecated
    public void Jdestroy() {
        CreateUtils.tracerr(this, "Jdestroy() " + _mode + ", " + _env + ", " + _authorName);
        if (_webView != null) {
            this.executeJS("Jdestroy()");
        }
    }

    /**
     * Call JS callback after the comment list have modified.
     *
     * @param action Passed to the JS callback as its first argument.
     * @param commentData A JSON string which contains a comment data.
     */
    public void JupdateComments(String action, String commentData) {
        // Both arguments are inlined unquoted, so commentData must be JSON text, which the page
        // receives as an object literal.
        String str = "JupdateComments(" + action + ", " + commentData + ")";
        executeJS(str);
    }

    public void destroy() {
        // After this, Jstart, Jclear, Jdestroy and JgetExport find no WebView and do nothing.
        _activity = null;
        _webView = null;
    }

    public void JgetExport() {
        if (_webView != null) {
            CreateUtils.trace(this, "JgetExport()");
            this.executeJS("JgetExport()");
        }
    }

    // * =============* Inner Interface * ============= */

    /**
     * Open a url which it was parsed by the JS in the system browser.
     * 
     * @param url A url which needs to open.
     */
    @JavascriptInterface
    public void JIopenURL(String url) {
        CreateUtils.trace(this, "JIopenURL()");
        // The string from the page is parsed as given and opened with ACTION_VIEW through TPUtil.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        TPUtil.startActivity(_activity, browserIntent);
    }

    @JavascriptInterface
    public String JIgetGender() {
        return this._gender;
    }

    @JavascriptInterface
    public void JIreplyComment(final String authorID) {
        // The id from the page is passed unchanged to the activity's comment view.
        _activity.showComments(authorID);
    }

    @JavascriptInterface
    public void JIshowAuthor(String userid) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A28);
        Bundle bundle = new Bundle();
        // Concatenating with "" turns a null id into the text "null" instead of storing null.
        bundle.putString(Constants.KEY_ANOTHERACTIVITY_USERID, "" + userid);
        TPUtil.startActivity(_activity, AnotherActivity.class, bundle);
    }

    @JavascriptInterface
    public void JIExportPNG(String imgBase64Data) {
        // A null or empty payload shows the failure message and writes nothing.
        if (imgBase64Data == null || TPUtil.isStrEmpty(imgBase64Data)) {
            CreateUtils.trace(this, "JIExportPNG() save failed.", _activity, _activity.getString(R.string.export_failed));
            return;
        }
        CreateUtils.trace(this, "JIExportPNG() " + imgBase64Data.length());

        String suffix = "data:image/png;base64,";
        // Expects the page to send a PNG data URL; exactly the length of that header is cut off
        // before Base64 decoding, whatever the first characters are.
        String data = imgBase64Data.substring(suffix.length());
        byte[] decodedString = Base64.decode(data, Base64.DEFAULT);
        // decodeByteArray returns null when the bytes are not a decodable image; saveImg then
        // receives that value.
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        // Saved into the shared public Pictures directory under a name built by TPUtil from the
        // given prefix and ".png".
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        String fileName = TPUtil.getFileName("gugucomic", ".png");
        try {
            TPUtil.saveImg(path, decodedByte, fileName);
            CreateUtils.trace(this, "JIExportPNG() saved success.", _activity, _activity.getString(R.string.exported));
        } catch (Exception e) {
            CreateUtils.trace(this, "JIExportPNG() save failed.", _activity, _activity.getString(R.string.export_failed));
        }
    }

    @JavascriptInterface
    public String JIgetLocale() {
        return "zh-hans";
    }

    @JavascriptInterface
    public void JIsetViewHeight(int viewHeight) {
    }

    @JavascriptInterface
    public String JIisSelf() {
        return _isSelf;
    }

    @JavascriptInterface
    public String JIgetGroupName() {
        return _groupName;
    }

    @JavascriptInterface
    public String JIgetOS() {
        return "android";
    }

    @JavascriptInterface
    public String JIgetHasChapters() {
        return _hasChapters;
    }

    @JavascriptInterface
    public String JIgetDevice() {
        return _device;
    }

    @JavascriptInterface
    public String JIgetAuthorName() {
        CreateUtils.trace(this, "JIgetAuthorName()" + _authorName);
        return _authorName;
    }

    @JavascriptInterface
    public String JIgetEnvironment() {
        CreateUtils.trace(this, "JIgetEnvironment==" + _env);
        return _env;
    }

    @JavascriptInterface
    public String JIgetViews() {
        // Numbers go to the page as strings, so a count of 12 returns "12".
        return "" + _views;
    }

    @JavascriptInterface
    public String JIgetLikes() {
        return "" + _likes;
    }

    @JavascriptInterface
    public void JIonFontReady() {

    }

    @JavascriptInterface
    public void JIready() {
        CreateUtils.tracerr(this, "JIready()");
    }

    @JavascriptInterface
    public void JIloadFailed() {
        CreateUtils.trace(this, "JIloadFailed()");
        _activity.onH5Failed();
    }

    @JavascriptInterface
    public void JIlike() {
        CreateUtils.trace(this, "JIlike()");
        _activity.like();
    }

    @JavascriptInterface
    public String JIgetTags() {
        return _tags;
    }

    @JavascriptInterface
    public String JIgetFullDataPath() {
        return _jsonPath;
    }

    @JavascriptInterface
    public String JIgetAppVersion() {
        return _version;
    }

    @JavascriptInterface
    public String JIgetFontPath() {
        return _fontPath;
    }

    @JavascriptInterface
    public String JIgetPathPrefix() {
        return "file://" + Settings.getResourcesDirectory() + File.separator;
    }

    @JavascriptInterface
    public String JIgetDEBUG() {
        return "false";
    }

    @JavascriptInterface
    public String JIgetQuality() {
        return "hd";
    }

    @JavascriptInterface
    public void JItrace(String log) {
        CreateUtils.tracerr(this, "JItrace() " + log);
    }

    @JavascriptInterface
    public String JIcanFavorite() {
        return _canFavorite;
    }

    @JavascriptInterface
    public String JIgetAuthorAvatar() {
        CreateUtils.trace(this, "JIgetAuthorAvatar()" + _avatar + "==");
        return _avatar;
    }

    @JavascriptInterface
    public String JIcanFollow() {
        CreateUtils.trace(this, "JIcanFollow()" + _canFollow);
        return _canFollow;
    }

    @JavascriptInterface
    public void JIfollow(String userId) {
        CreateUtils.trace(this, "JIfollow()");
        // The userId from the page is not forwarded; clickFollow in the activity decides what
        // happens.
        _activity.clickFollow();
    }

    @JavascriptInterface
    public void JIunfollow(String userId) {
        CreateUtils.trace(this, "JIfollow()");
        // Calls the same activity method as JIfollow, again without the id.
        _activity.clickFollow();
    }

    @JavascriptInterface
    public String JIcanLike() {
        return _canLike;
    }

    @JavascriptInterface
    public void JIcomplete() {

    }

    @JavascriptInterface
    public String JIgetCommentsData() {
        return _commentsData;
    }

    @JavascriptInterface
    public String JIgetComments() {
        CreateUtils.trace(this, "JIgetComments()==" + _comments);
        return "" + _comments;
    }

    @JavascriptInterface
    public void JImoreComments() {
        // Uses the same showComments entry as JIreplyComment, with "0" in place of an author id.
        _activity.showComments("0");
    }

    @JavascriptInterface
    public String JIgetCachePath() {
        return "file://" + Settings.getCacheDirectory() + File.separator;
    }

    @JavascriptInterface
    public String JIgetBGPath() {
        // Server URL, the background-path constant and a trailing separator, joined in that order.
        return API.getQiniuServerURL() + Constants.QINIU_COMICS_BGS_PATH + File.separator;

    }

    @JavascriptInterface
    public String JIgetQiniuPathPrefix() {
        return API.getQiniuServerURL();
    }

    @JavascriptInterface
    public String JIgetPublicPathPrefix() {
        return Constants.QINIU_PUBLIC_URL;
    }

    @JavascriptInterface
    public String JIgoBack() {
        // The activity is told first, then the stored flag is returned; the flag is null if
        // setHasBack was never called.
        _activity.onGoBack();
        return _goBackFlag;
    }

    @JavascriptInterface
    public String JIgoNext() {
        // The activity is told first, then the stored flag is returned; the flag is null if
        // setHasNext was never called.
        _activity.onGoNext();
        return _goNextFlag;
    }

    @JavascriptInterface
    public String JIgetMode() {
        return _mode;
    }

    @JavascriptInterface
    public void JIgoMore() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A78);
        // _groupId must hold a decimal integer (the default "0" gives 0). The last argument is
        // true only when the signed-in user id equals this content's userid.
        GroupActivity.open(_activity, userid, _groupName, Integer.parseInt(_groupId), Settings.getUserId().equals(userid));
    }

    @JavascriptInterface
    public String JIfileExist(String path) {
        if (path.contains("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        String value = "false";
        // File.exists is also true for directories, so a directory path returns "true".
        if (file.exists()) {
            value = "true";
        }
        CreateUtils.trace(this, "JIfileExist() " + path + ", " + value);
        return value;
    }

    @JavascriptInterface
    public String JIgetInteractive() {
        return "false";
    }

    @JavascriptInterface
    public String JIgetLocalUrl() {
        return Settings.getBaseDataPath() + File.separator + "mobile" + File.separator;
    }

    @JavascriptInterface
    public String JIgetJsonId() {
        return this._jsonId;
    }

    @JavascriptInterface
    public String JIgetGroupId() {
        return _groupId;
    }

    /**
     * Callback contract used only through the deprecated getDelegate/setDelegate pair.
     */
    @Deprecated
    public interface IH5Delegate {
        public void onGoBack();

        public void onGoNext();

        public void onReplyComment(String authorID);
    }
}
