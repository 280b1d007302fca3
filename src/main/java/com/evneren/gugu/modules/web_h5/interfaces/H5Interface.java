/*
 * Bridges the WebView page shown by an H5Activity and native code in both directions. Methods
 * whose names start with J build a JavaScript call string and pass it to executeJS, which loads it
 * as a javascript: URL on the UI thread. Methods marked @JavascriptInterface are called by page
 * script. Each one either returns a stored field as a string or forwards a tap to the activity or
 * to another screen. The host fills the fields through init and the setters before the page reads
 * them. destroy clears the activity and the WebView, and executeJS dereferences the activity, so
 * no J call may come after destroy.
 */
package com.evneren.gugu.modules.web_h5.interfaces;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.gift.GiftRank;
import com.evneren.gugu.data.model.reward.RewardQuestionInfo;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.gugu.libraries.json.JsonUtils;
import com.evneren.gugu.module.club.OtherComicClubMainActivity;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.works.reward.WorksRewardRankingActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.web_h5.H5Activity;

import java.io.File;

public class H5Interface {

    private H5Activity _activity;
    private WebView _webView;

    /**
     * These defaults are served until init replaces them. _jsonPath is relative to the page, and
     * _fontPath points into the APK assets.
     */
    private String _env = Constants.ENV_SANDBOX;
    private String _device = Constants.DEVICE_MOBILE;
    private String _mode = Constants.MODE_DRAFT;
    private String _authorName = "某位大师";
    private String _avatar = "";
    private String _jsonPath = "../data/data.json";
    private String _fontPath ="file:///android_asset/Fonts/";
    private String _version = "1.0";
    /**
     * Boolean-like values are held as the strings "true" or "false" because the JI getters hand
     * them to script unchanged.
     */
    private String _hasChapters = "false";
    private String _isSelf = "true";
    private String _groupName ="";
    private String _groupId = "0";
    private String userid = "";
    /**
     * Stored as an int but exposed to script as its decimal string through getIs_vip, so a value
     * of 1 is sent as "1".
     */
    private int is_vip;
    private UserLevel userLevel;
    private String _tags = "漫画";
    private int _views = 0;
    private int _likes = 0;
    private int _comments = 0;
    private String _jsonId = "";
    /**
     * Starts as an empty JSON array, so JIgetCommentsData returns parseable JSON even before
     * setCommentsData is called.
     */
    private String _commentsData = "[]";
    private String _canLike = "false";
    private String _canFollow = "false";
    private String _canSubscribe = "false";
    private String _canFavorite = "false";
    private String _gender = "female";
    private String level = "0";
    private String _authorSay = "";
    /**
     * Both flags start null. Until setHasBack and setHasNext run, JupdateGroupInfo sends the text
     * 'null' and JIgoBack and JIgoNext return null.
     */
    private String _goBackFlag;
    private String _goNextFlag;
    private String backComicId;
    private String nextComicId;
    /**
     * clubId and planId switch behaviour. A positive clubId makes follow and unfollow act on the
     * club. A positive planId makes back and next open backComicId and nextComicId instead of
     * calling the activity's default handlers.
     */
    private int clubId;
    private String clubAvatar;
    private String clubName;
    private int planId;
    /**
     * Public flag that JaddComments sets to true; no method in this class reads it.
     */
    public boolean _moreTouched;
    private int logoFrame;


    private String _authorId;
    private GiftRank _giftRank;
    private RewardQuestionInfo _rewardQuestionInfo;
    private String _comicId;
    private String _questionId ="";

    public String getIs_vip() {
        return String.valueOf(is_vip);
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public void setBackComicId(String backComicId) {
        this.backComicId = backComicId;
    }

    public void setNextComicId(String nextComicId) {
        this.nextComicId = nextComicId;
    }

    public void setLogoFrame(int logoFrame) {
        this.logoFrame = logoFrame;
    }

    public void setClubId(int clubId) {
        this.clubId = clubId;
    }

    public void setClubAvatar(String clubAvatar) {
        this.clubAvatar = clubAvatar;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public void set_authorId(String _authorId) {
        this._authorId = _authorId;
    }

    public void set_questionId(String _questionId) {
        this._questionId = _questionId;
    }

    public void set_comicId(String _comicId) {
        this._comicId = _comicId;
    }

    public void setLevel(String level) {
        CreateUtils.trace(this,"devuser level=="+level);
        this.level = level;
    }

    public String getAvatar() {
        return _avatar;
    }

    public String get_authorName() {
        return _authorName;
    }

    public void setAvatar(String avatar) {
        _avatar = avatar;
    }

    public String getGender() {
        return _gender;
    }

    public void setGender(String gender) {
        _gender = gender;
    }

    public void setAuthorName(String authorName) {
        _authorName = authorName;
    }

    public void setCommentsData(String commentsData) {
        _commentsData = commentsData;
    }

    public String get_commentsData() {
        return _commentsData;
    }

    /**
     * The deprecated delegate is only stored and returned; no method here calls it.
     */
    @Deprecated
    private IH5Delegate _callBack;

    /**
     * Guards Jclear so that the clear command is sent once per instance; nothing resets it
     * afterwards.
     */
    @Deprecated
    private boolean _started = false;

    @Deprecated
    private boolean _ready = false;

    public H5Interface(H5Activity activity, WebView webView) {
        _activity = activity;
        _webView = webView;
    }

    public void setComments(int comments) {
        this._comments = comments;
    }

    public int get_comments() {
        return _comments;
    }

    public void setCanLike(String canLike) {
        _canLike = canLike;
    }

    public void setCanFollow(String canFollow) {
        _canFollow = canFollow;
    }

    public void setCanSubscribe(String canSubscribe) {
        _canSubscribe = canSubscribe;
    }

    public void setAuthorSay(String authorSay) {
        _authorSay = authorSay;
    }

    public void setCanFavorite(String canFavorite) {
        _canFavorite = canFavorite;
    }

    public String getJsonId() {
        return _jsonId;
    }

    public void setJsonId(String jsonId) {
        _jsonId = jsonId;
    }

    public String hasBack() {
        return _goBackFlag;
    }

    public void setHasBack(String flag) {
        _goBackFlag = flag;
    }

    public String canGoNext() {
        return _goNextFlag;
    }

    public void setHasNext(String flag) {
        _goNextFlag = flag;
    }

    @Deprecated
    public IH5Delegate getDelegate() {
        return _callBack;
    }

    @Deprecated
    public void setDelegate(IH5Delegate delegate) {
        _callBack = delegate;
    }

    public String getIsSelf() {
        return _isSelf;
    }

    public void setIsSelf(String isSelf) {
        _isSelf = isSelf;
    }

    public String getGroupName() {
        return _groupName;
    }

    public void setGroupName(String groupName) {
        this._groupName = groupName;
    }

    public String getGroupId() {
        return _groupId;
    }

    public void setGroupId(String groupId) {
        this._groupId = groupId;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setViews(int views) {
        this._views = views;
    }

    public void setLikes(int likes) {
        this._likes = likes;
    }

    public void setTags(String tags) {
        this._tags = tags;
    }

    public GiftRank get_giftRank() {
        return _giftRank;
    }

    public void set_giftRank(GiftRank _giftRank) {
        this._giftRank = _giftRank;
    }

    public RewardQuestionInfo get_rewardQuestionInfo() {
        return _rewardQuestionInfo;
    }

    public void set_rewardQuestionInfo(RewardQuestionInfo _rewardQuestionInfo) {
        this._rewardQuestionInfo = _rewardQuestionInfo;
    }

    /**
     * Must run before the page asks for these values, because JIgetDevice, JIgetMode,
     * JIgetEnvironment, JIgetAuthorName, JIgetFullDataPath, JIgetAppVersion and JIgetHasChapters
     * return exactly these fields. Until then the defaults above are served.
     */
    public void init(String device, String mode, String env, String authorName, String jsonPath, String H5Version, String hasChapters){
        _device = device;
        _mode = mode;
        _env = env;
        _authorName = authorName;
        _jsonPath = jsonPath;
        _version = H5Version;
        _hasChapters = hasChapters;
    }

    /**
     * Both flags are wrapped in single quotes. With back "true" and next "false", the page
     * receives JupdateGroupInfo('true', 'false'), that is, strings rather than booleans.
     */
    public void JupdateGroupInfo(){
        CreateUtils.trace(this,"JupdateGroupInfo() back "+_goBackFlag+", next "+_goNextFlag);
        String command = "JupdateGroupInfo('"+_goBackFlag+"', '"+_goNextFlag+"')";
        executeJS(command);
    }

    /**
     * params is pasted in unquoted, so it must already be a JavaScript literal such as a JSON
     * object. The same holds for the arguments of JonFollow, JupdateComments, JupdateGiftrank,
     * JupdateReward and JonDingyue.
     */
    public void JrefreshSettings(String params) {
        String command = "JrefreshSettings(" + params + ")";
        executeJS(command);
    }

    public void JonFollow(String canFollow) {
        String command = "JonFollow(" + canFollow + ")";
        executeJS(command);
    }

    @Deprecated
    public void JaddComments(String jsonArrayOfComments, String canLoadMore, int commentsCount){
        // The arguments are joined with commas and left unquoted: a JSON array, "true" and 5 give
        // JaddComments([...],true,5).
        String parames = jsonArrayOfComments+","+canLoadMore+","+commentsCount;
        String command = "JaddComments("+parames+")";
        executeJS(command);
        CreateUtils.trace(this,"JaddComments("+parames+")");
        _moreTouched=true;
    }

    /**
     * Unlike most J methods, this one skips the call entirely when the WebView is already gone.
     */
    public void Jstart(){
        if(_webView!=null) {
            CreateUtils.trace(this,"Jstart() "+_mode+", "+_env+", "+_authorName);
            executeJS("Jstart()");
        }
    }

    private void executeJS(final String command){
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CreateUtils.trace(H5Interface.this,"javascript:"+command);
                if(command != null && _webView != null)
                    _webView.loadUrl("javascript:"+command);
            }
        });
    }

    /**
     * Only the first call with a live WebView sends Jclear(). _started then stays true, so later
     * calls only log.
     */
    public void Jclear(){
        CreateUtils.tracerr(this,"Jclear()"+_mode+", "+_env+", "+_authorName);
        if(_webView!=null && !_started) {
            _started = true;
            executeJS("Jclear()");
        }
    }

    @Deprecated
    public void Jdestroy(){
        CreateUtils.tracerr(this,"Jdestroy() "+_mode+", "+_env+", "+_authorName);
        if(_webView!=null){
            executeJS("Jdestroy()");
        }
    }

    public void JupdateComments(String comments, String canLoadMore){
        // With comments "[]" and canLoadMore "false", the page receives JupdateComments([],
        // false).
        String params = comments+", "+canLoadMore;
        String command = "JupdateComments("+params+")";
        executeJS(command);
    }

    public void JupdateGiftrank(String giftrank){
        String params = giftrank;
        String command = "JupdateGiftrank("+params+")";
        executeJS(command);
    }

    public void JupdateReward(String reward) {
        String params = reward;
        String command = "JupdateReward("+params+")";
        executeJS(command);
    }

    /**
     * Always passes 1 as the argument.
     */
    public void upAlldata(){
        String command = "upAlldata(1)";
        executeJS(command);
    }


    /**
     * Drops both references. After this, no J method that goes through executeJS and no JI method
     * that uses _activity may be called.
     */
    public void destroy() {
        this._activity = null;
        this._webView = null;
    }

    public void JgetExport(){
        if(_webView!=null) {
            CreateUtils.trace(this,"JgetExport()");
            executeJS("JgetExport()");
        }
    }

    public void JonDingyue(String isSubscribe){
        String params = isSubscribe;
        String command = "JonDingyue("+params+")";
        executeJS(command);
    }

    /**
     * Called by page script; the call is forwarded only while an activity is attached.
     */
    @JavascriptInterface
    public void JIopenVR(String picIndex, String index, String vrUrl) {
        CreateUtils.trace(this,"JIopenVR("+picIndex+", "+index+", "+vrUrl+")" + _canSubscribe);
        if (_activity != null) {
            _activity.openVRView(picIndex, index, vrUrl);
        }
    }





    @JavascriptInterface
    public String JIdingyue(){
        CreateUtils.trace(this,"JIdingyue()" + _canSubscribe);
        return _canSubscribe;
    }

    @JavascriptInterface
    public String JIauthorSay(){
        CreateUtils.trace(this,"JIauthorSay()" + _authorSay);
        return _authorSay;
    }

    /**
     * Forwards the page's subscribe tap to the activity.
     */
    @JavascriptInterface
    public void JIclickDingYue() {
        _activity.doSubscribe();
    }

    @JavascriptInterface
    public void JIsavePic() {
        _activity.doSavePic();
    }

    /**
     * Club name and avatar are returned exactly as set, with no default value.
     */
    @JavascriptInterface
    public String JIgetComicClubName() {
       return clubName;
    }

    @JavascriptInterface
    public String JIgetComicClubAvatar() {
        return clubAvatar;
    }

    @JavascriptInterface
    public String JIgetPlanComic() {
        return planId>0?"true":"false";
    }
    @JavascriptInterface
    public String JIIsLogoFrame() {
        return logoFrame>0?"true":"false";
    }

    @JavascriptInterface
    public void JIgoplanComic() {
        // Opens the plan reader with planId and a fixed 4 as its second argument.
        ComicProjectReadActivity.open(_activity, planId, 4);

    }

    @JavascriptInterface
    public void JIgoComicClub() {
        // Turns the int club id into a string by concatenating an empty string.
        OtherComicClubMainActivity.open(_activity,clubId+"");
    }

    /**
     * Builds an ACTION_VIEW intent from whatever URL the page passes and leaves starting it to
     * IntentUtil.
     */
    @JavascriptInterface
    public void JIopenURL(final String targetURL){
        CreateUtils.trace(this,"JIopenURL()" );
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(targetURL));
        IntentUtil.startActivity(_activity, browserIntent);
    }



    @JavascriptInterface
    public String JIgetLevel(){
        CreateUtils.trace(this,"JIgetLevel()=="+level);
        return level;
    }

    /**
     * Logs the plain level field but returns the UserLevel object serialized to JSON, so the two
     * level getters answer in different shapes.
     */
    @JavascriptInterface
    public String JIgetNewLevel(){
        CreateUtils.trace(this,"JIgetNewLevel()=="+level);
        return JSONHelper.toJson(getUserLevel());
    }

    @JavascriptInterface
    public String JIgetVip(){
        CreateUtils.trace(this,"JIgetVip()=="+is_vip);
        return getIs_vip();
    }




    @JavascriptInterface
    public String JIgetGender(){
        return _gender;
    }

    /**
     * Always answers "true", whatever the follow state is.
     */
    @JavascriptInterface
    public String JIgetFollowed(){
        return "true";
    }

    @JavascriptInterface
    public void JIreplyComment(String commentId){
        _activity.showComments(commentId);
    }

    /**
     * An author id of "0" is replaced by the stored userid before the profile opens; any other id
     * is passed through. The analytics event is tracked first, and nothing happens when no
     * activity is attached.
     */
    @JavascriptInterface
    public void JIshowAuthor(String authorID){
        if(_activity != null) {
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A28);
            if("0".equals(authorID)) {
                authorID = userid;
            }
            AnotherNewActivity.open(_activity, String.valueOf(authorID));
        }
    }

    /**
     * Expects a data URL. substring drops the first 22 characters, which is the length of strType,
     * and the rest is decoded from base64 to bytes and then to a Bitmap. The file gets a
     * time-based name in the public Pictures folder. The user sees the exported or the
     * export-failed text depending on the outcome, and a null or empty string stops early with the
     * failure text.
     */
    @JavascriptInterface
    public void JIExportPNG(String bitmapStr) {
        if(bitmapStr==null ||TPUtil.isStrEmpty(bitmapStr)) {
            CreateUtils.trace(this,"JIExportPNG() save failed.", _activity, _activity.getString(R.string.export_failed));
            return;
        }

        CreateUtils.trace(this,"JIExportPNG() "+bitmapStr.length());

        String strType = "data:image/png;base64,";
        byte[] bytes = Base64.decode(bitmapStr.substring(strType.length()),Base64.DEFAULT);
        Bitmap bm = BitmapFactory.decodeByteArray(bytes,0,bytes.length);

        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        String fileName = FileUtil.newFileNameWithTime("gugucomic_", ".png");
        try {
            TPUtil.saveImg(path, bm, fileName);
            CreateUtils.trace(this,"JIExportPNG() saved success.", _activity, _activity.getString(R.string.exported));
        } catch (Exception e){
            CreateUtils.trace(this,"JIExportPNG() save failed.", _activity, _activity.getString(R.string.export_failed));
        }
    }

    /**
     * The locale, OS, debug and quality getters return fixed constants rather than any stored
     * state.
     */
    @JavascriptInterface
    public String JIgetLocale() {
        return "zh-hans";
    }


    @JavascriptInterface
    public void JIsetViewHeight(int height) {

    }

    @JavascriptInterface
    public String JIisSelf(){
        CreateUtils.trace(this,"JIisSelf()"+_isSelf);
        return _isSelf;
    }

    @JavascriptInterface
    public String JIgetGroupName(){
        return _groupName;
    }

    @JavascriptInterface
    public String JIgetOS(){
        return "android";
    }

    @JavascriptInterface
    public String JIgetHasChapters(){
        return _hasChapters;
    }

    @JavascriptInterface
    public String JIgetDevice(){
        return _device;
    }

    /**
     * Passes the page's log message to CreateUtils.trace as both text arguments.
     */
    @JavascriptInterface
    public void Vuetrace(String string){
        CreateUtils.trace(this,string,string);
    }

    @JavascriptInterface
    public String JIgetAuthorName(){
        CreateUtils.trace(this,"JIgetAuthorName()"+_authorName);
        return _authorName;
    }

    @JavascriptInterface
    public String JIgetEnvironment(){
        CreateUtils.trace(this,"JIgetEnvironment=="+_env);
        return _env;
    }

    @JavascriptInterface
    public String JIgetViews(){
        return ""+_views;
    }

    @JavascriptInterface
    public String JIgetLikes(){
        return ""+_likes;
    }

    @JavascriptInterface
    public void JIonFontReady(){
        // 字体加载完毕
    }

    @JavascriptInterface
    public void JIready(){
        // 准备完毕
        CreateUtils.tracerr(this,"JIready()");
    }

    /**
     * Lets the activity react when the page reports that loading failed.
     */
    @JavascriptInterface
    public void JIloadFailed(){
        // 加载失败
        CreateUtils.trace(this,"JIloadFailed()");
        _activity.onH5Failed();
    }

    @JavascriptInterface
    public void JIlike(){
        CreateUtils.trace(this,"JIlike()");
        _activity.like();
    }


    @JavascriptInterface
    public String JIgetTags(){
        return _tags;
    }

    @JavascriptInterface
    public String JIgetFullDataPath(){
        return _jsonPath;
    }

    @JavascriptInterface
    public String JIgetAppVersion(){
        return _version;
    }

    @JavascriptInterface
    public String JIgetFontPath(){
        return _fontPath;
    }

    @JavascriptInterface
    public String JIgetPathPrefix(){
        return("file://" + FileUtil.getServerPublicDir().getAbsolutePath() + File.separator);
    }

    @JavascriptInterface
    public String JIgetDEBUG(){
        return "false";
    }

    @JavascriptInterface
    public String JIgetQuality(){
        return "hd";
    }

    @JavascriptInterface
    public void JItrace(String logs){
        CreateUtils.tracerr(this,"JItrace() "+logs);
    }

    @JavascriptInterface
    public String JIcanFavorite(){
        return _canFavorite;
    }

    @JavascriptInterface
    public String JIgetAuthorAvatar(){
        CreateUtils.trace(this,"JIgetAuthorAvatar()"+_avatar+"==");
        return _avatar;
    }

    @JavascriptInterface
    public String JIcanFollow(){
        CreateUtils.trace(this,"JIcanFollow()"+_canFollow);
        return _canFollow;
    }

    /**
     * With a positive clubId the club is followed. Otherwise clickFollow runs, which is also the
     * call JIunfollow makes for works outside a club.
     */
    @JavascriptInterface
    public void JIfollow(String authorID){
        CreateUtils.trace(this,"JIfollow()");
        if(clubId>0)
            _activity.followClub();
        else _activity.clickFollow();
    }

    @JavascriptInterface
    public void JIunfollow(String authorID){
        CreateUtils.trace(this,"JIunfollow()");
        if(clubId>0)
            _activity.unFollowClub();
        else _activity.clickFollow();
    }

    @JavascriptInterface
    public String JIcanLike(){
        return _canLike;
    }

    @JavascriptInterface
    public void JIcomplete(){
        // 全部漫格加载完毕
    }

    @JavascriptInterface
    public String JIgetCommentsData(){
        CreateUtils.trace(this,"----------------" + _commentsData);
        return _commentsData;
    }

    @JavascriptInterface
    public String JIgetComments(){
        CreateUtils.trace(this,"JIgetComments()=="+_comments);
        return _comments+"";
    }

    /**
     * Uses "0" as the comment id, where JIreplyComment passes the id the page chose.
     */
    @JavascriptInterface
    public void JImoreComments(){
        _activity.showComments("0");
    }

    @JavascriptInterface
    public String JIgetCachePath(){
        return "file://" + FileUtil.getCacheDir() + File.separator;
    }

    /**
     * Appends the fixed backgrounds folder to the server URL from Config.
     */
    @JavascriptInterface
    public String JIgetBGPath() {
        return Config.getQiniuServerUrl() + "app/comics/bgs/";
    }

    @JavascriptInterface
    public String JIgetQiniuPathPrefix() {
        return Config.getQiniuServerUrl();
    }
    @JavascriptInterface
    public String JIgetPublicPathPrefix() {
        return Config.getQiniuPublicUrl();
    }

    /**
     * Inside a plan, where planId is above 0, the activity is asked to open backComicId; otherwise
     * its generic go-back runs. In both cases the stored back flag is returned, even when it is
     * null.
     */
    @JavascriptInterface
    public String JIgoBack(){
        if(planId>0)
            _activity.goBackComic(backComicId);
        else _activity.onGoBack();

        return _goBackFlag;
    }

    /**
     * Mirrors JIgoBack, using nextComicId and the next flag.
     */
    @JavascriptInterface
    public String JIgoNext(){
        if(planId>0)
            _activity.goNextComic(nextComicId);
        else _activity.onGoNext();
        return _goNextFlag;
    }

    @JavascriptInterface
    public String JIgetMode(){
        return _mode;
    }

    /**
     * Tracks the event, then opens the serial list for _groupId, whose default is "0".
     */
    @JavascriptInterface
    public void JIgoMore(){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A78);
        CreateUtils.trace(this,"JIgoMore() "+userid+", "+_groupName+","+_groupId);
        ComicSerialsActivity.read(_activity, _groupId);
    }

    @JavascriptInterface
    public String JIfileExist(String filePath){
        if(filePath.contains("file://")) {
            filePath = filePath.substring("file://".length(),filePath.length());
        }
        File file = new File(filePath);
        String text = "";
        if(file.exists()){
            text = "true";
        } else {
            text = "false";
        }
        CreateUtils.trace(this,"JIfileExist() "+filePath+", "+text);
        return text;
    }

    @JavascriptInterface
    public String JIgetInteractive(){
        return "false";
    }

    @JavascriptInterface
    public String JIgetLocalUrl(){
        return null;
    }

    @JavascriptInterface
    public String JIgetJsonId(){
        return _jsonId;
    }

    @JavascriptInterface
    public String JIgetGroupId(){
        return _groupId;
    }

    /**
     * Tracks the reward event before asking the activity to start the reward flow.
     */
    @JavascriptInterface
    public void JIplayTour(){
        CreateUtils.trace(this,"JIplayTour() 打賞");
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A803);
        _activity.onComicReward();
    }

    /**
     * Opens the ranking screen for this group, user and author name, with its result delivered
     * back to the activity.
     */
    @JavascriptInterface
    public void JIgoAwardrank(){
        CreateUtils.trace(this,"JIgoAwardrank() 跳轉連載排行榜");
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A804);
        WorksRewardRankingActivity.openForResult(_activity, _groupId, userid, _authorName);
    }

    /**
     * A missing rank, or one whose total gift people count is 0, yields the text "null", which
     * script can parse as a JSON null. Otherwise the GiftRank is serialized to JSON.
     */
    @JavascriptInterface
    public String JIgetGiftrank(){
        GiftRank giftRank = get_giftRank();
        String stringFromObject ;
        if (giftRank==null || giftRank.getTotal_gift_people()==0) {
            stringFromObject = "null";
            CreateUtils.trace(this,"devuser JIgetGiftrank() giftRank == null， "+ stringFromObject);

        } else {
            stringFromObject = JSONHelper.toJson(giftRank);
            CreateUtils.trace(this,"devuser JIgetGiftrank() stringFromObject = "+ stringFromObject);
        }

        return  stringFromObject;
    }
    /**
     * Follows the same pattern as JIgetGiftrank: the text "null" when there is no reward info or
     * its question id is empty, otherwise the object as JSON.
     */
    @JavascriptInterface
    public String JIgetReward(){
        RewardQuestionInfo rewardQuestionInfo = get_rewardQuestionInfo();
        String stringFromObject ;
        if (rewardQuestionInfo==null || TPUtil.isStrEmpty(rewardQuestionInfo.getReward_question_id())) {
            stringFromObject = "null";
            CreateUtils.trace(this,"devuser JIgetReward() giftRank == null， "+ stringFromObject);

        } else {
            stringFromObject = JSONHelper.toJson(rewardQuestionInfo);
            CreateUtils.trace(this,"devuser JIgetReward() stringFromObject = "+ stringFromObject);
        }

        return  stringFromObject;
    }

    /**
     * Opens the reward comments for _comicId and _authorId with "0" as the middle argument;
     * _questionId is only logged.
     */
    @JavascriptInterface
    public void JIgoRewardQuestionInfo(){
        UmengTrackUtils.clickAnswerInH5();
        CreateUtils.trace(this,"JIgoRewardQuestionInfo() 懸賞跳轉");
        CreateUtils.trace(this,"JIgoRewardQuestionInfo() _questionId = "+_questionId);
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A805);
        CommentActivity.openH5Reward(_activity, _comicId, "0", _authorId);
    }

    @JavascriptInterface
    public String JIgetandroidSuffix(){
        return SettingsManagement.global().getString("android_suffix");
    }

    @JavascriptInterface
    public void JIloadHide(){
        _activity.dismissLoadingDialog();
    }

    /**
     * Returns a number rather than a string: 1 above API level 19, so level 19 gives 0 and level
     * 21 gives 1.
     */
    @JavascriptInterface
    public int JIsupportVR(){
        return Build.VERSION.SDK_INT > 19 ? 1 : 0;
    }


    /**
     * Reads the resource URL from the global settings, passing a default as the second argument.
     */
    @JavascriptInterface
    public String JIgetqiniuResourcePath() {
        if ("official".equals("dev")){
            return "dev";
        }
        return SettingsManagement.global().getString("key_qnc_url","http://qnc.example/");
    }

    /**
     * Serializes the activity's temporary comic with JsonUtils on every call.
     */
    @JavascriptInterface
    public String getActiveComicData() {
        return JsonUtils.toJson(_activity.getTempComic());
    }

    /**
     * Callback contract for the deprecated delegate field; the JI methods here call H5Activity
     * directly instead.
     */
    @Deprecated
    public interface IH5Delegate{
        void onGoBack();
        void onGoNext();
        void onReplyComment(String commentId);
    }
}
