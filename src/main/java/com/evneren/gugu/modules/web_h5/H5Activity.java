/*
 * Shows one comic inside a WebView and connects that page to native likes, follows, series
 * subscriptions, sharing, gifts, comments, saving and channel invite or review actions. The static
 * open helpers either pass reading to ReadComicPresenter, when Config.getLocalRead() is 1, or put
 * extras in a Bundle. In onCreate, parseBundle reads that Bundle in one of three ways: a full
 * Comics model, a comic id alone (isOnlyId), or separate fields. prepareH5 then loads draft JSON
 * or asks the server for comic data, and onGetComicComicData passes that data to the H5Interface
 * bridge, which is registered as the page's "android" object. The bridge and the native views read
 * their state from _tempComic and from the "true"/"false" strings _canLike, _canFavorite and
 * _canFollow, and the page starts through Jstart once both the bridge and the loaded page exist.
 */
package com.evneren.gugu.modules.web_h5;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.evneren.gugu.GuguApplication;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.ShareComicApi;
import com.evneren.gugu.common.api.comics.ComicGetComicDataApi;
import com.evneren.gugu.common.api.comics.ComicGiftPointsApi;
import com.evneren.gugu.common.api.comics.ComicLikeApi;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.api.core.exception.ApiException;
import com.evneren.gugu.common.api.core.xutils.XUtilsNetHandler;
import com.evneren.gugu.common.api.users.UserFollowUserApi;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.interfaces.IOnekeyShare;
import com.evneren.gugu.common.model.Alerts;
import com.evneren.gugu.common.model.user;
import com.evneren.gugu.common.utils.AnimationUtil;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.DialogUtil;
import com.evneren.gugu.common.utils.HttpDownloadHandler;
import com.evneren.gugu.common.utils.IHttpDownload;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.TagUtil;
import com.evneren.gugu.common.utils.ThreadPoolUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.common.widget.ObservableWebView;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.bottombar.ComicBottomBarView;
import com.evneren.gugu.common.widget.dialog.ShareAndSubscribeDialog;
import com.evneren.gugu.common.widget.dialog.app.AwardDialog;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.common.widget.titlebar.TextActionTitleBarView;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.common.model.Groups;
import com.evneren.gugu.data.model.comic.RelateComicInComicSerials;
import com.evneren.gugu.data.model.comment.CommentData;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.gift.GiftRank;
import com.evneren.gugu.data.model.plan.PlanComicInfo;
import com.evneren.gugu.data.model.reward.RewardQuestionInfo;
import com.evneren.lib.data.response.ResponseWrapper;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.libraries.common.StringUtils;
import com.evneren.gugu.libraries.common.ToastUtils;
import com.evneren.gugu.libraries.common.TypeParseUtil;
import com.evneren.gugu.libraries.exception.ExceptionUtils;
import com.evneren.gugu.libraries.json.JsonUtils;
import com.evneren.gugu.module.comic.read.ReadComicPresenter;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.analytics.UMEventKey;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.channel.controllers.ChannelInviteReviewWorksController;
import com.evneren.gugu.modules.channel.domain.ChannelWorksInviteStatus;
import com.evneren.gugu.modules.channel.domain.ChannelWorksReviewStatus;
import com.evneren.gugu.modules.club.api.FollowOrUnFollowClubApi;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.conference.event.FollowItemLikeEvent;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.home.follower.SubscribeEvent;
import com.evneren.gugu.modules.match.widget.ComicVoteView;
import com.evneren.gugu.modules.serials.api.RewardSimpleApi;
import com.evneren.gugu.modules.serials.event.ComicLikeEvent;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.user.event.RewardComicSuccessEvent;
import com.evneren.gugu.modules.web_h5.interfaces.H5Interface;
import com.evneren.gugu.modules.web_h5.widget.SubscribeButton;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Every server API and dialog used here gets this activity as its callback, so the API results
 * come back to the overridden methods further down, and those methods update _tempComic and the
 * bridge.
 */
public class H5Activity extends BaseActivity implements ComicGetComicDataApi.ComicGetComicDataCallback, ComicGiftPointsApi.ComicGiftPointsCallback, UserFollowUserApi.iUserFollowUserCallback,
        IOnekeyShare, H5Interface.IH5Delegate, PopupWindow.OnDismissListener, ShareComicApi.IShareComicApiCallback, View.OnClickListener, ComicLikeApi.ComicLikeCallback, ComicBottomBarView.ComicBottomBarViewCallBack, AwardDialog.IAwardCallback, FollowOrUnFollowClubApi.IFollowOrUnFollowClubApi {

    /**
     * Request code for previews.
     */
    public static final int REQUEST_PREVIEW = 0x80;
    /**
     * Request code for the comment screen; onActivityResult reads the comment count, the comment
     * list and the reward data from it.
     */
    public static final int REQUEST_COMMENTS = 0x81;
    /**
     * Request code after which onActivityResult fetches the gift rank again.
     */
    public static final int REQUEST_REFRESH_RANK = 0x82;
    /**
     * onActivityResult compares results with this value, 1, which is not the platform's
     * Activity.RESULT_OK (-1), so a returning screen must set exactly 1 for the comment and rank
     * branches to run.
     */
    public static final int RESULT_OK = 0x01;

    /**
     * Opens a comic by its id. With no JSON path in the extras, parseBundle takes the id-only
     * path, and the page loads only after the comic data arrives in onGetComicComicData.
     */
    public static void open(Context context, String comicId) {
        if (Config.getLocalRead() == 1) {
            ReadComicPresenter.readComic(context, comicId);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.KEY_H5_COMIC_ID, comicId);
            IntentUtil.startActivity(context, H5Activity.class, bundle);
        }
    }

    public static void open(Context context, Comics modelComic) {
        open(context, modelComic, false, null);
    }

    /**
     * Opens a comic from a model. A comic_id of 0 is replaced by the model's id so that
     * parseBundle, which reads getComic_id, gets a real id; for example, a model with id 57 and
     * comic_id 0 leads to _comicId "57". Draft openings get MODE_DRAFT and the draft flag, and the
     * series groups are attached only for published openings.
     */
    public static void open(Context context, Comics modelComic, boolean isFromDraftBox, Groups groups) {
        if (modelComic.getComic_id() == 0)
            modelComic.setComic_id(modelComic.getId());
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.KEY_H5_COMIC_MODEL, modelComic);
        bundle.putString(Constants.KEY_H5_PUBLISH_MODE, isFromDraftBox ? Constants.MODE_DRAFT : Constants.MODE_PUBLISHED);
        bundle.putBoolean(Constants.KEY_H5_DRAFT_STATE, isFromDraftBox);
        if (!isFromDraftBox && groups != null) {
            bundle.putSerializable("groups", groups);
        }
        IntentUtil.startActivity(context, H5Activity.class, bundle);
    }

    /**
     * Same as opening by id, but also sets "key_is_comment_task", which prepareCommentActivity
     * passes on to CommentActivity.
     */
    public static void openForCommentTask(Context context, String comicId) {
        if (Config.getLocalRead() == 1) {
            ReadComicPresenter.readComicForCommentTask(context, comicId);
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_is_comment_task", true);
            bundle.putString(Constants.KEY_H5_COMIC_ID, comicId);
            IntentUtil.startActivity(context, H5Activity.class, bundle);
        }
    }

    /**
     * Opens by id with a tribe flag in the Bundle; this overload never hands off to local reading.
     */
    @Deprecated
    public static void open(Context context, String comicId, boolean isTribe) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_is_tribe_comic", isTribe);
        bundle.putString(Constants.KEY_H5_COMIC_ID, comicId);
        IntentUtil.startActivity(context, H5Activity.class, bundle);
    }

    /**
     * Opens a comic for channel invite or review. parseBundle builds the
     * ChannelInviteReviewWorksController only when mode is not -1 and both the channel id and the
     * serial id are non-empty; otherwise the comic opens as a plain id-only read.
     */
    public static void open(Context context, String comicId, String channelId, String serialsId, int mode) {
        if (Config.getLocalRead() == 1) {
            ReadComicPresenter.reviewChannelWorks(context,
                    comicId,
                    channelId,
                    serialsId,
                    mode);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.KEY_H5_COMIC_ID, comicId);
            bundle.putString("extra_channel_id", channelId);
            bundle.putString("extra_serial_id", serialsId);
            bundle.putInt("extra_type", mode);
            IntentUtil.startActivity(context, H5Activity.class, bundle);
        }
    }

    /**
     * Marks the opening as a draft, but it carries no JSON path, so parseBundle uses the id-only
     * path, and onGetComicComicData later sets _mode again from the comic's state.
     */
    public static void openDraft(Context context, String comicId) {
        if (Config.getLocalRead() == 1) {
            ReadComicPresenter.readComic(context, comicId);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(Constants.KEY_H5_COMIC_ID, comicId);
            bundle.putString(Constants.KEY_H5_PUBLISH_MODE, Constants.MODE_DRAFT);
            bundle.putBoolean(Constants.KEY_H5_DRAFT_STATE, true);
            IntentUtil.startActivity(context, H5Activity.class, bundle);
        }
    }

    /**
     * Short form that passes the string "false" for hasLike, hasFav and hasFollow.
     */
    public static void open(Context context, String id, String jsonPath, String previewMode, String authorName, String authorId,
                            String authorIcon, int isVip, String comicTitle, String previewUrl, String intro) {
        open(context, id, jsonPath, previewMode, authorName, authorId, authorIcon, isVip, comicTitle, previewUrl, "false", "false", "false", intro);
    }

    /**
     * Builds the extras through make and starts this activity with them.
     */
    public static void open(Context context, String id, String jsonPath, String previewMode, String authorName, String authorId,
                            String authorIcon, int isVip, String comicTitle, String previewUrl, String hasLike, String hasFav, String
                                    hasFollow, String intro) {
        Bundle bundle = make(id, jsonPath, previewMode, authorName, authorId, authorIcon, isVip, comicTitle, previewUrl, hasLike, hasFav,
                hasFollow, intro);
        IntentUtil.startActivity(context, (Class) H5Activity.class, bundle);
    }

    /**
     * Packs the loose fields read by the last branch of parseBundle. The author id is joined to an
     * empty string, so a null authorId is stored as the text "null", not as an absent extra; the
     * VIP flag is the only int.
     */
    public static Bundle make(String id, String jsonPath, String previewMode, String authorName, String authorId,
                              String authorIcon, int isVip, String comicTitle, String previewUrl, String hasLike, String hasFav, String hasFollow,
                              String intro) {

        Bundle bundle = new Bundle();
        bundle.putString(Constants.KEY_H5_COMIC_ID, id);
        bundle.putString(Constants.KEY_H5_JSON_PATH, jsonPath);
        bundle.putString(Constants.KEY_H5_PUBLISH_MODE, previewMode);
        bundle.putString(Constants.KEY_H5_AUTHOR_NAME, authorName);
        bundle.putString(Constants.KEY_H5_AUTHOR_ID, "" + authorId);
        bundle.putString(Constants.KEY_H5_COMIC_TITLE, comicTitle);
        bundle.putString(Constants.KEY_H5_COMIC_IMAGEURL, previewUrl);
        bundle.putString(Constants.KEY_H5_COMIC_HASLIKE, hasLike);
        bundle.putString(Constants.KEY_H5_COMIC_HASFAVORITE, hasFav);
        bundle.putString(Constants.KEY_H5_COMIC_HASFOLLOW, hasFollow);
        bundle.putString(Constants.KEY_H5_AUTHOR_SAY, intro);
        bundle.putString(Constants.KEY_H5_AUTHOR_ICON, authorIcon);
        bundle.putInt(Constants.KEY_H5_AUTHOR_VIP, isVip);
        return bundle;
    }

    /**
     * The author id that follow, gift, reward and comment requests use; it comes from the extras
     * or the model, and onGetComicComicData overwrites it in id-only mode.
     */
    private String _authorId;
    @Deprecated
    private String _hasMore;
    private String _imageUrl;
    private String _url;
    /**
     * True only when the current user may vote; updateVoteView shows the vote view from it.
     */
    private boolean _canVote;
    private String _authorName;
    private boolean _isFromDraftBox;
    /**
     * Bridge object exposed to the page; it is null until configure runs, which needs a JSON path,
     * and it is cleared in onDestroy, so most callers check it first.
     */
    protected H5Interface _webInterface;
    private String _data;
    /**
     * The view that the scroll callbacks slide and hide; initView points it at the title bar.
     */
    private View mContentTitle;

    /**
     * Gives the bridge or other callers the comic model that this screen currently shows.
     */
    public Comics getTempComic() {
        return _tempComic;
    }

    /**
     * Bottom bar with comment, share, reward and like entries; it reports clicks to
     * onComicBottomBarViewItemClick.
     */
    private ComicBottomBarView mComicBottomBarView;
    private FollowOrUnFollowClubApi mFollowOrUnFollowClubApi;

    private ComicGiftPointsApi comicGiftPointsApi;
    /**
     * Handle of the last gift request, kept so cancelRequest can abort it.
     */
    private HttpHandler comicGiftPointsApiHandler;
    /**
     * The comic the screen works on; it is filled from the extras or replaced by the server's
     * data, and the like, follow, share and subscribe handlers change its counts and flags in
     * place.
     */
    public Comics _tempComic;

    private GivingGiftsDialog giftsDialog;

    /**
     * Runs when the draft JSON download in prepareDraftMode fails; it reports the load-failed
     * string and closes the screen, because the page cannot start without its data file.
     */
    public void onDownloadFailed(HttpException e, String message) {
        CreateUtils.trace(this, "onDownloadFailed() " + e.getLocalizedMessage(), this, R.string.h5_load_failed);
        closeActivity();
    }

    private void closeActivity() {
        this.finish();
    }

    /**
     * Starts the data side of the page. The bridge is configured only when a JSON path is known.
     * Published comics then ask the server for data, which arrives in onGetComicComicData; other
     * modes push the fields already held in _tempComic straight into the bridge.
     */
    private void loadH5App() {
        if (_jsonPath != null) {
            _webInterface = configure(_webView);
        }
        // _mode must be non-null here; parseBundle rejects an empty mode for every path except
        // id-only, and the id-only path does not call this method.
        if (_mode.equals(Constants.MODE_PUBLISHED)) {
            comicGetComicDataApi.getComicData(_comicId, this);
        } else {
            if (_webInterface != null) {
                _webInterface.setComments(_tempComic.getComments());
                _webInterface.setViews(_tempComic.getViews());
                _webInterface.setLikes(_tempComic.getLikes());
                if (_tempComic.getUserLevel() != null) {
                    _webInterface.setLevel("" + _tempComic.getUserLevel().getTotal_level());
                    _webInterface.setUserLevel(_tempComic.getUserLevel());
                }
                _webInterface.setTags(TagUtil.getTagName(_tempComic.getTags()));
                _webInterface.setIs_vip(_tempComic.getIs_vip());
                _webInterface.setCanFavorite(_canFavorite);
                _webInterface.setCanFollow(_canFollow);
                // The page takes booleans as strings, so has_follow_group 1 becomes "true" and any
                // other value becomes "false".
                _webInterface.setCanSubscribe(_tempComic.getHas_follow_group() == 1 ? "true" : "false");
                _webInterface.setAuthorSay(_tempComic.getIntro());
                _webInterface.setCanLike(_canLike);
                _webInterface.setAvatar(_tempComic.getAvatar());
                // onWebPageLoaded calls Jstart only once, on the first page finish; if the page
                // has already loaded before the bridge was filled, the start must happen here or
                // the page would never get its data.
                if (_pageFinished) {
                    _webInterface.Jstart();
                }
            }
        }
    }

    /**
     * Loads the local index.html from the mobile directory at the "#/home" route and records the
     * comic in the reading history, except in draft mode.
     */
    protected void loadWebPage() {
        if (_webView != null) {
            _webView.loadUrl("file:///" + FileUtil.getMobileDir() + File.separator + "index.html#/home", null);
        }
        if (_tempComic != null && !Constants.MODE_DRAFT.equals(_mode)) {
            DBManage.getInstance().addReadComicHistory(_tempComic);
        }
    }

    /**
     * Loads the configured remote page at the "#/inner" route for comics that have motion JSON. It
     * shows the loading dialog first, and onPageFinished keeps that dialog up whenever motion_json
     * is set.
     */
    private void loadFlashWebPage() {
        if (_webView != null) {
            showLoadingDialog();
            _webView.loadUrl(Config.getFlashHttpsUrl() + "#/inner");
        }
        if (_tempComic != null && !Constants.MODE_DRAFT.equals(_mode)) {
            DBManage.getInstance().addReadComicHistory(_tempComic);
        }
    }

    /**
     * Creates a new bridge for this WebView, tells it the device, mode, environment, author name,
     * data location, display string and whether the comic belongs to a series, and registers it
     * under the name "android". It returns null without a WebView.
     */
    private H5Interface configure(WebView webView) {
        if (webView == null) {
            return null;
        }
        _webInterface = new H5Interface(this, webView);
        String env = "production";
        CreateUtils.trace(this, "configure==" + env);
        // A comic whose group id counts as unset reports "false", so the page knows there is no
        // series to move through.
        String hasChapters = StringUtils.isUnsetID(_tempComic.getGroup_id()) ? "false" : "true";
        // The default data location is the remote JSON URL built from the file name of _jsonPath,
        // so a local draft path and a remote URL with the same file name lead to the same remote
        // address.
        String targetPath = QiniuUtil.fixQiniuServerUrl(QiniuUtil.newQiniuComicJsonPath(FileUtil.stripFilename(_jsonPath)));
        CreateUtils.trace(this, "configure targetPath = " + targetPath);
        String dataPath = targetPath;
        if (_mode.equals(Constants.MODE_DRAFT) && !isOnlyId && _jsonFile != null) {
            targetPath = _jsonFile.getPath();
            File targetFile = new File(targetPath);
            dataPath = "file://" + targetFile.getPath();
        }
        String display = "4.6.0";
        _webInterface.init(Constants.DEVICE_MOBILE, _mode, env, _authorName, dataPath, display, hasChapters);
        CreateUtils.trace(this, "configure() dataPath " + dataPath);
        CreateUtils.trace(this, "zhiwei configure() _authorId " + _authorId);
        // Once the page has loaded, its scripts reach the bridge methods through window.android.
        webView.addJavascriptInterface(_webInterface, "android");
        return _webInterface;
    }

    @Deprecated
    public void onJIready() {

    }

    @Deprecated
    public void onJIcomplete() {

    }

    /**
     * Fills the title and default bar states before any data arrives. The vote view is hidden when
     * voting is off or when the current user is the author.
     */
    private void setupLayout() {
        titleBarView.setTitle(_comicTitle);
        mComicBottomBarView.setLike(true, 0);
        mComicBottomBarView.setCommentHint(R.string.comic_bottom_bar_view_comment_short);
        mComicVoteView.setVisibility(!_canVote || SettingsManagement.getUserId().equals(_authorId) ? View.GONE : View.VISIBLE);
        // _groupId defaults to "-1" and takes the model's group id in parseBundle; it must be a
        // number, because Integer.parseInt throws on any other text.
        mComicVoteView.setGroupId(Integer.parseInt(_groupId));
    }

    /**
     * Creates the API objects with this activity as callback; this has to run before loadH5App or
     * getComicData, which use these fields.
     */
    private void setupAPIs() {
        comicGetComicDataApi = new ComicGetComicDataApi(this);
        comicGiftPointsApi = new ComicGiftPointsApi(this);
        comicLikeApi = new ComicLikeApi(this);
        _shareComicApi = new ShareComicApi(this);
        userFollowUserApi = new UserFollowUserApi(this);
        rewardSimpleApi = new RewardSimpleApi(this);
        mFollowOrUnFollowClubApi = new FollowOrUnFollowClubApi(this, this);
        _hasMore = "false";
    }

    /**
     * Runs after the views and the WebView exist. The order matters: the layout uses the fields
     * from parseBundle, the APIs must exist before any request, and then drafts, published comics
     * and id-only openings each take their own path.
     */
    protected void prepareH5() {
        if (_bundleValidated) {
            CreateUtils.trace(this, "prepareH5() mode " + _mode);
            setupLayout();
            setupAPIs();
            if (!isOnlyId) {
                if (_mode.equals(Constants.MODE_DRAFT)) {
                    prepareDraftMode();
                } else if (_mode.equals(Constants.MODE_PUBLISHED)) {
                    loadH5App();
                }
            } else {
                // In id-only mode the data request alone drives the page load, and the channel
                // controller, when there is one, fetches the invite or review state in parallel.
                comicGetComicDataApi.getComicData(_comicId, this);
                if (channelInviteReviewWorksController != null) {
                    channelInviteReviewWorksController.refreshWorksStatus();
                }
            }
        } else {
            // An invalid bundle closes the screen right after the failure trace.
            CreateUtils.trace(this, "prepareH5() missing bundle information", this, R.string.h5_load_failed);
            onH5Failed();
        }
    }

    /**
     * Prepares a draft. The bottom bar is hidden and the web container's bottom margin is removed,
     * and then the JSON file is found from one of three sources: the local path itself, a cached
     * copy in the server directory, or a fresh download into that cache.
     */
    private void prepareDraftMode() {
        if (_isFromDraftBox) {
            mComicBottomBarView.setVisibility(View.GONE);
        } else {
            mComicBottomBarView.setVisibility(View.GONE);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _webParent.getLayoutParams();
        layoutParams.bottomMargin = 0;
        _webParent.setLayoutParams(layoutParams);
        CreateUtils.trace(this, "prepareDraftMode(andy)   _jsonPath===" + _jsonPath);
        String filename = FileUtil.stripFilename(_jsonPath);
        // The cache file is placed under the server directory at the path taken from the JSON URL,
        // so the same draft is downloaded once and then found again.
        File draftBoxFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(_jsonPath));
        _jsonFile = new File(_jsonPath);
        // A local file is used only when the screen was not opened from the draft box; draft-box
        // openings always prefer the server cache.
        if (_jsonFile.exists() && !_isFromDraftBox) {
            loadH5App();
        } else if (_isFromDraftBox && draftBoxFile.exists()) {
            CreateUtils.trace(this, "prepareDraftMode() json draft box found " + _jsonFile.getPath());
            _jsonFile = draftBoxFile;
            loadH5App();
        } else {
            CreateUtils.trace(this, "prepareDraftMode() json not found " + _jsonFile.getPath());
            // _jsonFile points to the cache file before the download starts, so configure, called
            // from loadH5App on success, reads the downloaded file.
            _jsonFile = draftBoxFile;
            HttpDownloadHandler handler = new HttpDownloadHandler(new IHttpDownload() {
                @Override
                public void onSuccess(ResponseInfo<File> responseInfo) {
                    CreateUtils.trace(H5Activity.this, "prepareDraftMode() json download success");
                    loadH5App();
                }

                @Override
                public void onFailure(HttpException e, String message) {
                    onDownloadFailed(e, message);
                }
            });
            String fullURL = QiniuUtil.fixQiniuServerUrl(QiniuUtil.newQiniuComicJsonPath(filename));
            // The download runs asynchronously; on success loadH5App runs, and on failure
            // onDownloadFailed closes the screen.
            XUtilsNetHandler.getInstance().getCore().download(fullURL, draftBoxFile.getPath(), handler);
        }

    }

    /**
     * Closes the screen when the page cannot be prepared.
     */
    public void onH5Failed() {
        this.closeActivity();
    }

    /**
     * Reads the launch extras into fields and returns whether they are enough to show a comic. A
     * Comics model wins over the separate extras; an id without a JSON path switches to id-only
     * mode; otherwise a model is built from the separate extras.
     */
    private boolean parseBundle() {
        _comicId = getIntent().getStringExtra(Constants.KEY_H5_COMIC_ID);
        _jsonPath = getIntent().getStringExtra(Constants.KEY_H5_JSON_PATH);
        _mode = getIntent().getStringExtra(Constants.KEY_H5_PUBLISH_MODE);
        _authorName = getIntent().getStringExtra(Constants.KEY_H5_AUTHOR_NAME);
        _authorId = getIntent().getStringExtra(Constants.KEY_H5_AUTHOR_ID);
        _comicTitle = getIntent().getStringExtra(Constants.KEY_H5_COMIC_TITLE);
        _imageUrl = getIntent().getStringExtra(Constants.KEY_H5_COMIC_IMAGEURL);
        _canLike = getIntent().getStringExtra(Constants.KEY_H5_COMIC_HASLIKE);
        _canFavorite = getIntent().getStringExtra(Constants.KEY_H5_COMIC_HASFAVORITE);
        _canFollow = getIntent().getStringExtra(Constants.KEY_H5_COMIC_HASFOLLOW);
        _canVote = getIntent().getBooleanExtra(Constants.KEY_H5_COMIC_VOTE, false);
        _isFromDraftBox = getIntent().getBooleanExtra(Constants.KEY_H5_DRAFT_STATE, false);
        String intro = getIntent().getStringExtra(Constants.KEY_H5_AUTHOR_SAY);
        // The model extra is present only when one of the open overloads that take a Comics
        // started this screen.
        _tempComic = (Comics) getIntent().getSerializableExtra(Constants.KEY_H5_COMIC_MODEL);
        String authorIcon = getIntent().getStringExtra(Constants.KEY_H5_AUTHOR_ICON);
        int isVip = getIntent().getIntExtra(Constants.KEY_H5_AUTHOR_VIP, 0);
        if (_tempComic != null) {
            _comicId = _tempComic.getComic_id() + "";
            _jsonPath = _tempComic.getData_json();
            _authorName = _tempComic.getNickname();
            CreateUtils.trace(this, "zhiwei parseBundle() _authorId = " + _tempComic.getAuthor_id());
            _authorId = _tempComic.getAuthor_id();
            CreateUtils.trace(this, "zhiwei parseBundle() _authorId = " + _authorId);
            _comicTitle = _tempComic.getTitle();
            _imageUrl = QiniuApi.getQiniuServerURL() + _tempComic.getTitle_image();
            _groupId = _tempComic.getGroup_id() + "";
            // The flags mean "is the action still available": a comic already liked (has_like > 0)
            // gets _canLike "false", and follow works the same way. Favorite is not inverted, so
            // has_favorite 1 gives "true".
            _canLike = _tempComic.getHas_like() > 0 ? "false" : "true";
            _canFavorite = _tempComic.getHas_favorite() > 0 ? "true" : "false";
            _canFollow = _tempComic.getHas_follow() > 0 ? "false" : "true";
        } else if (!TPUtil.isStrEmpty(_comicId) && TPUtil.isStrEmpty(_jsonPath)) {
            isOnlyId = true;
        } else {
            // Built from the separate extras; a comic id that is not a number is passed through
            // TypeParseUtil.parseInt.
            _tempComic = new Comics();
            _tempComic.setComic_id(TypeParseUtil.parseInt(_comicId));
            _tempComic.setData_json(_jsonPath);
            _tempComic.setNickname(_authorName);
            _tempComic.setAuthor_id(_authorId);
            _tempComic.setTitle(_comicTitle);
            _tempComic.setTitle_image(_imageUrl);
            _tempComic.setIntro(intro);
            _tempComic.setAvatar(authorIcon);
            _tempComic.setIs_vip(isVip);
        }
        if (_tempComic != null) {
            // Replaces an empty group name with an empty string before the bridge reads it.
            if (TPUtil.isStrEmpty(_tempComic.getGroup_name())) {
                _tempComic.setGroup_name("");
            }
        }
        CreateUtils.trace(this, "parseBundle() " + _comicId + ", " + _jsonPath + ", " + _mode + ", " + _authorName + ", " + _authorId);
        if (!isOnlyId) {
            // Full-data openings need a usable JSON path and a mode; a path equal to "tmp" is also
            // rejected.
            if ("tmp".equals(_jsonPath) || TPUtil.isStrEmpty(_jsonPath) || TPUtil.isStrEmpty(_mode)) {
                return false;
            }
        } else {
            // Id-only openings need an id other than empty or "0".
            if (TPUtil.isStrEmpty(_comicId) || "0".equals(_comicId)) {
                return false;
            }
            String channelId = getIntent().getStringExtra("extra_channel_id");
            String serialsId = getIntent().getStringExtra("extra_serial_id");
            int mode = getIntent().getIntExtra("extra_type", -1);
            // The channel controller exists only when all three channel extras are present; later
            // code treats a null controller as a normal reading screen.
            if (mode != -1 && !TextUtils.isEmpty(channelId) && !TextUtils.isEmpty(serialsId)) {
                channelInviteReviewWorksController = new ChannelInviteReviewWorksController(H5Activity.this);
                channelInviteReviewWorksController.setWorksType(1)
                        .setMode(mode)
                        .setSerialsId(serialsId)
                        .setChannelId(channelId)
                        .setOnWorksStatusListener(new ChannelInviteReviewWorksController.OnWorksStatusListener() {
                            @Override
                            public void onWorksInviteStatus(ChannelWorksInviteStatus status) {
                                tvAddWorks.setVisibility(View.VISIBLE);
                                if (status.getOpt_status() == 1) {
                                    if (status.getHas_invite() == 1) {
                                        tvRejectWorks.setVisibility(View.VISIBLE);
                                        tvRejectWorks.setEnabled(false);
                                        switch (status.getObj_status()) {
                                            case 0:
                                                tvRejectWorks.setText(R.string.wait_to_confirm);
                                                break;
                                            case 1:
                                                tvRejectWorks.setText(R.string.submit_channel_Included);
                                                break;
                                            case 2:
                                                tvRejectWorks.setText(R.string.channel_btn_be_rejected);
                                                break;
                                        }
                                        tvAddWorks.setEnabled(true);
                                        tvAddWorks.setBackgroundResource(R.drawable.selector_btn_circle_yellow);
                                        tvAddWorks.setTextColor(ContextCompat.getColorStateList(H5Activity.this, R.color.btn_color_nor_666666_pre_222222));
                                        // onClick checks for this exact "back" text and then
                                        // behaves like a back press instead of sending a request.
                                        tvAddWorks.setText(R.string.data_right_back);
                                    } else {
                                        tvRejectWorks.setVisibility(View.GONE);
                                        tvAddWorks.setText(R.string.channel_btn_invite_works);
                                        tvAddWorks.setEnabled(true);
                                        tvAddWorks.setBackgroundResource(R.drawable.selector_btn_circle_red_and_white);
                                        tvAddWorks.setTextColor(ContextCompat.getColorStateList(H5Activity.this, R.color.selector_white_other_bdbdbd));
                                    }
                                } else {
                                    tvRejectWorks.setVisibility(View.VISIBLE);
                                    tvRejectWorks.setText(R.string.channel_btn_invite_works);
                                    tvRejectWorks.setEnabled(false);
                                    tvAddWorks.setEnabled(true);
                                    tvAddWorks.setBackgroundResource(R.drawable.selector_btn_circle_yellow);
                                    tvAddWorks.setTextColor(ContextCompat.getColorStateList(H5Activity.this, R.color.btn_color_nor_666666_pre_222222));
                                    tvAddWorks.setText(R.string.data_right_back);
                                    if (!TextUtils.isEmpty(status.getFail_msg())) {
                                        CreateUtils.trace(this, status.getFail_msg(), status.getFail_msg());
                                    }
                                }
                            }

                            @Override
                            public void onWorksReviewStatus(ChannelWorksReviewStatus status) {
                                if (status.getOpt_status() == 1) {
                                    if (status.getHas_review() == 1) {
                                        tvRejectWorks.setVisibility(View.VISIBLE);
                                        tvRejectWorks.setEnabled(false);
                                        switch (status.getObj_status()) {
                                            case 0:
                                                tvRejectWorks.setText(R.string.wait_to_confirm);
                                                break;
                                            case 1:
                                                tvRejectWorks.setText(R.string.submit_channel_Included);
                                                break;
                                            case 2:
                                                tvRejectWorks.setText(R.string.comic_club_has_refused);
                                                break;
                                        }
                                        tvAddWorks.setVisibility(View.VISIBLE);
                                        tvAddWorks.setEnabled(true);
                                        tvAddWorks.setBackgroundResource(R.drawable.selector_btn_circle_yellow);
                                        tvAddWorks.setTextColor(ContextCompat.getColorStateList(H5Activity.this, R.color.btn_color_nor_666666_pre_222222));
                                        tvAddWorks.setText(R.string.data_right_back);
                                    } else {
                                        tvRejectWorks.setVisibility(View.VISIBLE);
                                        tvRejectWorks.setEnabled(true);
                                        tvRejectWorks.setText(R.string.channel_btn_works_reject);
                                        tvAddWorks.setVisibility(View.VISIBLE);
                                        tvAddWorks.setEnabled(true);
                                        tvAddWorks.setBackgroundResource(R.drawable.selector_btn_circle_red_and_white);
                                        tvAddWorks.setTextColor(ContextCompat.getColorStateList(H5Activity.this, R.color.selector_white_other_bdbdbd));
                                        tvAddWorks.setText(R.string.channel_btn_works_add);
                                    }
                                } else {
                                    tvRejectWorks.setVisibility(View.VISIBLE);
                                    tvRejectWorks.setEnabled(false);
                                    tvRejectWorks.setText(R.string.channel_review_works);
                                    tvAddWorks.setVisibility(View.VISIBLE);
                                    tvAddWorks.setEnabled(true);
                                    tvAddWorks.setBackgroundResource(R.drawable.selector_btn_circle_yellow);
                                    tvAddWorks.setTextColor(ContextCompat.getColorStateList(H5Activity.this, R.color.btn_color_nor_666666_pre_222222));
                                    tvAddWorks.setText(R.string.data_right_back);
                                    if (!TextUtils.isEmpty(status.getFail_msg())) {
                                        CreateUtils.trace(this, status.getFail_msg(), status.getFail_msg());
                                    }
                                }
                            }
                        });
            }
        }
        return true;
    }

    /**
     * Sets the WebView's top margin to 46 dp for the title bar and its bottom margin to 45 dp for
     * the bottom bar, or removes each one.
     */
    private void changeWebView(boolean hasMarginsTop, boolean hasMarginsBottom) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) _webView.getLayoutParams();
        layoutParams.setMargins(0, hasMarginsTop ? ScreenUtil.dpToPx(46) : 0, 0, hasMarginsBottom ? ScreenUtil.dpToPx(45) : 0);
        _webView.setLayoutParams(layoutParams);
    }

    /**
     * Shows the title bar, and the bottom bar outside drafts. It animates only when one of them is
     * hidden: the title slides in from 46 dp above over 500 ms, and the bar fades in.
     */
    private void showTitleViewAndBottomBarView(final boolean hasMarginsTop, final boolean hasMarginsBottom) {
        changeWebView(hasMarginsTop, hasMarginsBottom);
        if (mContentTitle.getVisibility() != View.VISIBLE || mComicBottomBarView.getVisibility() != View.VISIBLE) {
            Animation translateAnimation = new TranslateAnimation(0, 0, -ScreenUtil.dpToPx(46), 0);
            translateAnimation.setDuration(500);
            mContentTitle.startAnimation(translateAnimation);
            // A null _mode skips the bottom bar, which guards the case where an id-only screen has
            // not received its data yet.
            if (_mode != null && !_mode.equals(Constants.MODE_DRAFT)) {
                Animation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(500);
                mComicBottomBarView.startAnimation(alphaAnimation);
                mComicBottomBarView.setVisibility(View.VISIBLE);
            }
            mContentTitle.setVisibility(View.VISIBLE);
            // Runs 600 ms later, after the 500 ms animation, and tells the page its visible height
            // through refreshView on the main thread.
            Observable.just(0).delay(600, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                @Override
                public void accept(Integer integer) throws Exception {
                    // The height is in dp and excludes the status bar, and also the 45 dp bar when
                    // a bottom margin is kept; for example 1920 px minus 135 px for the bar and 72
                    // px for the status bar leaves 1713 px, which is then converted to dp.
                    int dphHeight = ScreenUtil.pxToDp((hasMarginsBottom ? ScreenUtil.getHeightPixels() - ScreenUtil.dpToPx(45) : ScreenUtil.getHeightPixels()) - ScreenUtil.getStateBarHeight(getResources()));
                    CreateUtils.trace(this, "javascript:refreshView(" + dphHeight + ")");
                    if (_webView != null) {
                        _webView.loadUrl("javascript:refreshView(" + dphHeight + ")");
                    }
                }
            });
        }
    }

    /**
     * Hides both bars. The animations run only for views that are visible, but both views are set
     * to GONE in any case, and after 600 ms the page gets the full height minus the status bar.
     */
    private void hideTitleViewAndBottomBarView(final boolean hasMarginsTop, final boolean hasMarginsBottom) {
        changeWebView(hasMarginsTop, hasMarginsBottom);
        if (mContentTitle.getVisibility() == View.VISIBLE) {
            Animation translateAnimation = new TranslateAnimation(0, 0, 0, -ScreenUtil.dpToPx(46));
            translateAnimation.setDuration(500);
            mContentTitle.startAnimation(translateAnimation);
        }
        if (mComicBottomBarView.getVisibility() == View.VISIBLE) {
            Animation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(500);
            mComicBottomBarView.startAnimation(alphaAnimation);
        }
        mContentTitle.setVisibility(View.GONE);
        mComicBottomBarView.setVisibility(View.GONE);
        Observable.just(0).delay(600, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer integer) throws Exception {
                int height = ScreenUtil.getHeightPixels();
                int dphHeight = ScreenUtil.pxToDp(height - ScreenUtil.getStateBarHeight(getResources()));
                CreateUtils.trace(this, "javascript:refreshView(" + dphHeight + ")");
                if (_webView != null) {
                    _webView.loadUrl("javascript:refreshView(" + dphHeight + ")");
                }
            }
        });
    }

    /**
     * Container that holds the WebView at index 0, below the other views in the layout.
     */
    private FrameLayout _webParent;

    /**
     * Created in code in onCreate rather than inflated, and set to null in onDestroy; callbacks
     * that may arrive late check it first.
     */
    protected ObservableWebView _webView;
    /**
     * Either MODE_DRAFT or MODE_PUBLISHED; onGetComicComicData resets it from the comic's state.
     */
    protected String _mode;
    private HttpHandler userFollowUserApiHandler;

    /**
     * The order of steps matters: the extras are parsed before the layout, the WebView is created
     * and set up before prepareH5 (whose configure needs it), and the page is loaded only after
     * the WebViewClient is set, so onPageFinished is caught.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        _screenName = UMLocationKey.UM_L18;
        // Checked later by prepareH5; a false result closes the screen there.
        _bundleValidated = parseBundle();
        setContentView(R.layout.activity_h5);
        _arrayTextViewText = getResources().getStringArray(R.array.hmbgva_tvtext);
        initView();

        _webView = new ObservableWebView(this);
        _webView.setHorizontalScrollBarEnabled(false);
        _webView.setVerticalScrollBarEnabled(false);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout
                .LayoutParams.MATCH_PARENT);
        _webView.setLayoutParams(layoutParams);
        // The margins are changed on the same params object that the view already holds, so they
        // apply once the view is added below.
        layoutParams.setMargins(0, ScreenUtil.dpToPx(44), 0, ScreenUtil.dpToPx(45));
        _webParent.addView(_webView, 0);

        _webView.getSettings().setJavaScriptEnabled(true);
        // From API 16, scripts in the local file page may read other origins, which the file-based
        // index.html needs to fetch the remote comic JSON.
        if (Build.VERSION.SDK_INT >= 16) {
            _webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        _webView.getSettings().setDefaultTextEncodingName("UTF-8");
        _webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // From API 21, HTTP resources are allowed inside an HTTPS page.
        if (Build.VERSION.SDK_INT >= 21) {
            _webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        prepareH5();
        // The loading dialog is dismissed in onPageFinished, unless the comic has motion JSON.
        showLoadingDialog();
        // Any download that the page starts closes this screen and hands the URL to another app
        // through ACTION_VIEW.
        _webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                CreateUtils.trace(H5Activity.this, "onDownloadStart() " + url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                closeActivity();
                startActivity(intent);
            }
        });
        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                CreateUtils.trace(H5Activity.this, "onReceivedError() " + description);
            }

            // Returning true stops the WebView from following links that the page opens, so only
            // this class's loadUrl calls change the page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CreateUtils.trace(H5Activity.this, "shouldOverrideUrlLoading() " + url);
                return true;
            }

            // For every finished load, the first-start work runs once, the loading dialog closes
            // for non-motion comics, and the reading counter is updated.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                CreateUtils.trace(H5Activity.this, "onPageFinished() " + url);
                onWebPageLoaded();
                // _tempComic is non-null here: parseBundle sets it for full openings, and id-only
                // pages load only after onGetComicComicData has set it.
                if (TPUtil.isStrEmpty(_tempComic.getMotion_json())) {
                    dismissLoadingDialog();
                }
                loadDataFinish();
            }
        });

        // Id-only openings wait for onGetComicComicData, which picks between the local page and
        // the remote page.
        if (!isOnlyId) { // 如果不是只传入ID的就去加载页面
            loadWebPage();
        }
        // Scroll and touch events from the WebView show or hide the bars: when scrolling stops,
        // the bars follow the isShow hint, and a tap toggles them.
        _webView.setObservableWebViewCallBack(new ObservableWebView.IObservableWebView() {
            @Override
            public void onScrollStop(boolean isShow) {
                if (isShow) {
                    showTitleViewAndBottomBarView(false, false);
                } else {
                    hideTitleViewAndBottomBarView(false, false);
                }
            }

            @Override
            public void onTouch() {
                if (mContentTitle.getVisibility() == View.GONE) {
                    showTitleViewAndBottomBarView(false, false);
                } else {
                    hideTitleViewAndBottomBarView(false, false);
                }
            }

            // At the bottom the bars appear, and a bottom margin is kept except in drafts so the
            // bar does not cover the content.
            @Override
            public void onScrollToBottom() {
                showTitleViewAndBottomBarView(false, !_mode.equals(Constants.MODE_DRAFT));
            }

            // At the top the title appears at once (duration 0) with the top margin, while the
            // bottom bar still fades in over 500 ms.
            @Override
            public void onScrollToTop() {
                changeWebView(true, !_mode.equals(Constants.MODE_DRAFT));
                if (mContentTitle.getVisibility() != View.VISIBLE || mComicBottomBarView.getVisibility() != View.VISIBLE) {
                    Animation translateAnimation = new TranslateAnimation(0, 0, -ScreenUtil.dpToPx(46), 0);
                    translateAnimation.setDuration(0);
                    mContentTitle.startAnimation(translateAnimation);
                    if (!_mode.equals(Constants.MODE_DRAFT)) {
                        Animation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(500);
                        mComicBottomBarView.startAnimation(alphaAnimation);
                        mComicBottomBarView.setVisibility(View.VISIBLE);
                    }
                    mContentTitle.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Finds the views and connects them. The title bar's back button clears the app's reading
     * list, sends a tracking event and closes the screen; mContentTitle is the same view as the
     * title bar.
     */
    private void initView() {
        titleBarView = (TextActionTitleBarView) findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                GuguApplication application = (GuguApplication) getApplication();
                application.clearReadComics();
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A282);
                IntentUtil.closeActivity(v.getContext());
            }
        });
        _webParent = (FrameLayout) findViewById(R.id.web_parent);
        tvRejectWorks = (TextView) findViewById(R.id.tv_reject_works);
        tvAddWorks = (TextView) findViewById(R.id.tv_add_works);
        mComicBottomBarView = (ComicBottomBarView) findViewById(R.id.comicBottomBarView);
        mComicBottomBarView.setCallBack(this);
        mComicVoteView = (ComicVoteView) findViewById(R.id.comicVoteView);
        mContentTitle = titleBarView;

        tvRejectWorks.setOnClickListener(this);
        tvAddWorks.setOnClickListener(this);
        subscribeButton = (SubscribeButton) findViewById(R.id.subscribe);
        // The floating subscribe button subscribes to the comic's series by its group id.
        subscribeButton.setOnSubscribeListener(new SubscribeButton.OnSubscribeListener() {
            @Override
            public void onSubscribe(View view) {
                if (_tempComic != null) {
                    subscribeComic(_tempComic.getGroup_id());
                }
            }
        });
    }

    /**
     * Subscribes to a series and hides the floating button on success. The request is bound to the
     * activity lifecycle, so its callbacks do not run after destroy; on failure the error message
     * is shown.
     */
    private void subscribeComic(String serialId) {
        RepositoryProvider.providerSubscribeRepository().subscribeComic(serialId)
                .compose(this.<ResponseWrapper<Object>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseWrapper<Object>>() {
                    @Override
                    public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                        if (subscribeButton != null) {
                            subscribeButton.setVisibility(View.GONE);
                        }
                        ToastUtils.show("订阅成功");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    /**
     * Clearing the app's reading list here restarts the every-third-comic counter used by
     * loadDataFinish.
     */
    @Override
    public void onBackPressed() {
        GuguApplication application = (GuguApplication) getApplication();
        application.clearReadComics();
        closeActivity();
    }

    /**
     * Applies results from the comment and rank screens. A comment result is pushed both directly
     * to the page and into _tempComic, after which the whole page is refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CreateUtils.trace(this, "onActivityResult() " + requestCode + ", " + resultCode);
        if (requestCode == REQUEST_COMMENTS && resultCode == RESULT_OK) {
            String comments = data.getStringExtra("ResultCommentCount");
            String commentsData = data.getStringExtra("ResultCommentData");
            String rewardQuestionData = data.getStringExtra("ResultRewardData");
            CreateUtils.trace(this, "onActivityResult() comments " + comments + ", " + commentsData);
            // The count and the list are pushed only when a count was returned; the reward data is
            // pushed on its own when present.
            if (_webInterface != null && !TPUtil.isStrEmpty(comments)) {
                _webInterface.JupdateComments(comments, commentsData);
            }
            if (_webInterface != null && !TPUtil.isStrEmpty(rewardQuestionData)) {
                _webInterface.JupdateReward(rewardQuestionData);
            }
        }
        // Asks for the gift rank and sends its JSON to the page; onRewardComicSuccessEvent also
        // rejects unset group ids.
        if (requestCode == REQUEST_REFRESH_RANK && resultCode == RESULT_OK && _webInterface != null
                && !TPUtil.isStrEmpty(_webInterface.getGroupId())) {
            onRewardComicSuccessEvent(null);
        }
        // Stores the same comment result on the model, so that upAlldata and later bridge reads
        // see the new count and list.
        if (requestCode == REQUEST_COMMENTS && resultCode == RESULT_OK) {
            if (_tempComic != null) {
                String comments = data.getStringExtra("ResultCommentCount");
                String commentsData = data.getStringExtra("ResultCommentData");
                String rewardQuestionData = data.getStringExtra("ResultRewardData");
                if (!TPUtil.isStrEmpty(comments)) {
                    _tempComic.setComments(TypeParseUtil.parseInt(comments));
                    // Gson needs the TypeToken to build a List of CommentData from the JSON array.
                    List<CommentData> commentData = JsonUtils.fromJson(commentsData, new TypeToken<List<CommentData>>() {
                    });
                    _tempComic.setComment_list(commentData);
                }
                if (!TPUtil.isStrEmpty(rewardQuestionData)) {
                    RewardQuestionInfo rewardQuestionInfo = JsonUtils.fromJson(rewardQuestionData, RewardQuestionInfo.class);
                    _tempComic.setReward_question_info(rewardQuestionInfo);
                }
            }
            if (_webInterface != null) {
                _webInterface.upAlldata();
            }
        }
        // With a valid group id the same result code also runs this block, so a second rank
        // request runs as well; this one stores the rank on _tempComic and refreshes the whole
        // page.
        if (requestCode == REQUEST_REFRESH_RANK && resultCode == RESULT_OK && _webInterface != null
                && !TextUtils.isEmpty(_webInterface.getGroupId()) && !StringUtils.isUnsetID(_webInterface.getGroupId())) {
            showLoadingDialog();
            // Created here if setupAPIs has not created it yet.
            if (rewardSimpleApi == null) {
                rewardSimpleApi = new RewardSimpleApi(this);
            }
            rewardSimpleApi.getRankSimple(_webInterface.getGroupId(), new RewardSimpleApi.IRewardSimpleCallBack() {
                @Override
                public void onRankSimpleSuccess(GiftRank giftRank) {
                    dismissLoadingDialog();
                    if (_tempComic != null) {
                        _tempComic.setGift_rank(giftRank);
                    }
                    _webInterface.upAlldata();
                }

                @Override
                public void onRankSimpleFail(Exception e, String msg) {
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Adds this comic to the app's reading list and shows the subscribe prompt on every third
     * comic read, unless the series is already subscribed. For example, sizes 3 and 6 show the
     * prompt, while 4 hides the button.
     */
    private void loadDataFinish() {
        GuguApplication application = (GuguApplication) getApplication();
        application.addReadComic(_comicId);
        int size = application.getReadComicSize();
        boolean isSubscribe = _tempComic != null && _tempComic.getHas_follow_group() == 1;
        if (size > 0 && size % 3 == 0 && !isSubscribe) {
            showSubscribeUi();
        } else {
            subscribeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the save guide once for returning users: it is skipped for fresh users and for guide
     * keys already used, and the key is marked used only if the guide was actually shown. The 100
     * ms delay lets the page lay out first.
     */
    private void showSaveGuide() {
        if (BeginnerSettings.isFreshUser()) return;
        if (!BeginnerSettings.isShouldGuide("HL_OLD_015")) return;
        if (_webView != null) {
            _webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean show = showGuide(new H5SavePicGuide());
                    if (show) {
                        BeginnerSettings.notShouldGuide("HL_OLD_015");
                    }
                }
            }, 100);
        }
    }

    /**
     * Shows the subscribe button for other people's comics and hides it again after 3 seconds; the
     * timer is bound to the lifecycle, so it stops with the activity.
     */
    private void showSubscribeUi() {
        boolean isMe = isCurrentComicBelowMe();
        if (subscribeButton != null && !isMe) {
            subscribeButton.setVisibility(View.VISIBLE);
            Observable.timer(3, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<Long>bindToLifecycle())
                    .ignoreElements()
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            subscribeButton.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * True only when a profile exists and its user id equals the comic's author id.
     */
    private boolean isCurrentComicBelowMe() {
        user u = Settings.getUserProfile();
        return u != null && _tempComic != null && TextUtils.equals(u.getUser_id(), _tempComic.getAuthor_id());
    }

    /**
     * Switches the series subscription using has_follow_group: 1 unsubscribes, and any other value
     * subscribes.
     */
    public void doSubscribe() {
        if (_tempComic != null) {
            boolean isSubscribed = _tempComic.getHas_follow_group() == 1;
            if (isSubscribed) {
                unsubscribe(_tempComic.getGroup_id());
            } else {
                subscribe(_tempComic.getGroup_id());
            }
        }
    }

    /**
     * Subscribes, then tells the page through JonDingyue, sets the model flag to 1 and refreshes
     * all page data; the page is updated only while both the model and the bridge exist.
     */
    private void subscribe(String id) {
        RepositoryProvider.providerSubscribeRepository().subscribeComic(id)
                .compose(this.<ResponseWrapper<Object>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseWrapper<Object>>() {
                    @Override
                    public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                        ToastUtils.show("订阅成功");
                        if (_tempComic != null && _webInterface != null) {
                            _webInterface.JonDingyue("true");
                            _tempComic.setHas_follow_group(1);
                            _webInterface.upAlldata();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    /**
     * Reverse of subscribe: it sends "false" to the page and sets the flag to 0.
     */
    private void unsubscribe(String id) {
        RepositoryProvider.providerSubscribeRepository().unSubscribeComic(id)
                .compose(this.<ResponseWrapper<Object>>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseWrapper<Object>>() {
                    @Override
                    public void accept(ResponseWrapper<Object> objectResponseWrapper) throws Exception {
                        ToastUtils.show("已取消订阅");
                        if (_tempComic != null && _webInterface != null) {
                            _webInterface.JonDingyue("false");
                            _tempComic.setHas_follow_group(0);
                            _webInterface.upAlldata();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    /**
     * Entry point for saving the comic image, running the same flow as the title bar's save
     * action.
     */
    public void doSavePic() {
        saveComicImage();
    }

    /**
     * Runs once, on the first page finish. It starts the page and then sets up back and next
     * navigation, either from the planning-comic info or, for series comics, from a request for
     * related comics.
     */
    private void onWebPageLoaded() {
        if (!_pageFinished) {
            _pageFinished = true;
            if (_webInterface != null) {
                _webInterface.Jstart();
            }
            // This branch is taken when work info exists with a non-zero work id, so planning
            // comics never ask for series neighbours.
            if (_tempComic.getWork_comic_info() != null && (_tempComic.getWork_comic_info() == null || _tempComic.getWork_comic_info()
                    .getWork_id() != 0)) {
                if (_tempComic.getWork_comic_info() != null && _tempComic.getWork_comic_info().getWork_id() > 0) {
                    // A neighbour id of "0" means there is no comic in that direction.
                    _webInterface.setHasBack("0".equals(_tempComic.getWork_comic_info().getPrev_comic_id()) ? "false" : "true");
                    _webInterface.setHasNext("0".equals(_tempComic.getWork_comic_info().getNext_comic_id()) ? "false" : "true");
                    _webInterface.JupdateGroupInfo();
                }
            } else if (!StringUtils.isUnsetID(_tempComic.getGroup_id())) {
                // The answer is stored for onGoBack and onGoNext, and the page is told whether the
                // last and next comics exist.
                RepositoryProvider.getComicRepository().getRelateComicInComicSerials(_tempComic.getGroup_id(), _comicId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(this.<RelateComicInComicSerials>bindToLifecycle())
                        .subscribe(new Consumer<RelateComicInComicSerials>() {
                            @Override
                            public void accept(RelateComicInComicSerials relateComicInComicSerials) throws Exception {
                                H5Activity.this.relateComicInComicSerials = relateComicInComicSerials;
                                if (relateComicInComicSerials != null && _webInterface != null) {
                                    _webInterface.setHasBack(String.valueOf(relateComicInComicSerials.getLast() != null && !StringUtils.isUnsetID
                                            (relateComicInComicSerials.getLast().getComic_id())));
                                    _webInterface.setHasNext(String.valueOf(relateComicInComicSerials.getNext() != null && !StringUtils.isUnsetID
                                            (relateComicInComicSerials.getNext().getComic_id())));
                                    _webInterface.JupdateGroupInfo();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Opens the previous comic in the series. Without related data, for example for planning
     * comics or before the request returns, it only reports the "no back" message.
     */
    @Override
    public void onGoBack() {
        CreateUtils.trace(this, "onGoBack()");
        if (relateComicInComicSerials != null && relateComicInComicSerials.getLast() != null && !StringUtils.isUnsetID
                (relateComicInComicSerials.getLast().getComic_id())) {
            goBackComic(relateComicInComicSerials.getLast().getComic_id());
        } else {
            CreateUtils.trace(this, "onGoBack() no back", getString(R.string.h5_no_back));
        }
    }

    /**
     * Opens the next comic in the series, or reports "no next" the same way.
     */
    @Override
    public void onGoNext() {
        CreateUtils.trace(this, "onGoNext()");
        if (relateComicInComicSerials != null && relateComicInComicSerials.getNext() != null && !StringUtils.isUnsetID
                (relateComicInComicSerials.getNext().getComic_id())) {
            goNextComic(relateComicInComicSerials.getNext().getComic_id());
        } else {
            CreateUtils.trace(this, "onGoNext() no next", getString(R.string.h5_no_next));
        }
    }

    public void goBackComic(String comicId) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A280);
        skipComic(comicId);
    }

    public void goNextComic(String comicId) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A281);
        skipComic(comicId);
    }

    /**
     * Opens the given comic in a new screen and closes this one. Channel context is kept, so a
     * reviewer moving through a series stays in review mode with the same channel, serial and
     * mode.
     */
    private void skipComic(String comicId) {
        if (channelInviteReviewWorksController != null) {
            open(H5Activity.this, comicId, channelInviteReviewWorksController.getChannelId(),
                    channelInviteReviewWorksController.getSerialsId(),
                    channelInviteReviewWorksController.getMode());
        } else {
            open(H5Activity.this, comicId);
        }
        IntentUtil.closeActivity(H5Activity.this);
    }

    /**
     * Cancels the requests that still have handles; it is called from onDestroy.
     */
    private void cancelRequest() {
        if (userFollowUserApiHandler != null)
            userFollowUserApiHandler.cancel();
        if (comicGiftPointsApiHandler != null)
            comicGiftPointsApiHandler.cancel();
        if (comicLikeApiHandler != null)
            comicLikeApiHandler.cancel();
        if (_shareComicApiHandler != null)
            _shareComicApiHandler.cancel();
    }


    @Override
    public void onFollowUserAlerts(Alerts alerts) {

    }

    /**
     * Follow succeeded: _canFollow becomes "false" because the action is no longer available, and
     * the label, the model and the page are updated to match.
     */
    @Override
    public void onFollow() {
        CreateUtils.trace(this, "followOne", TPUtil.parseResString(this, R.string.success_follow));
        _canFollow = "false";
        // _arrayTextViewText holds the menu labels; index FOLLOW (2) is the follow label.
        _arrayTextViewText[FOLLOW] = TPUtil.parseResString(this, R.string.hmbgva_follow_cancel);
        _tempComic.setHas_follow(1);
        _webInterface.upAlldata();
        _webInterface.setCanFollow(_canFollow);
        _webInterface.JonFollow(_canFollow);
    }

    /**
     * Unfollow succeeded: it reverses onFollow and makes following available again.
     */
    @Override
    public void onUnFollow() {
        CreateUtils.trace(this, "onUnFollow", getString(R.string.hmbgva_toast_unfollowed));
        _canFollow = "true";
        _arrayTextViewText[FOLLOW] = TPUtil.parseResString(this, R.string.hmbgva_follow);
        _tempComic.setHas_follow(0);
        _webInterface.upAlldata();
        _webInterface.setCanFollow(_canFollow);
        _webInterface.JonFollow(_canFollow);
    }

    /**
     * Brings the window background back to normal when a popup closes.
     */
    @Override
    public void onDismiss() {
        DialogUtil.setbackgroundNormal(this);
    }

    /**
     * Increases the share count stored as a string, for example "9" to "10", and reports the share
     * to the server; text that is not a number makes Integer.parseInt throw.
     */
    @Override
    public void onShareComplete() {
        CreateUtils.trace(this, "onShareComplete");
        if (_tempComic.getShare() != null) {
            String share = _tempComic.getShare();
            int shareCount = Integer.parseInt(share);
            shareCount += 1;
            _tempComic.setShare(String.valueOf(shareCount));
        }
        _shareComicApiHandler = _shareComicApi.shareComic(_comicId, this);
        UmengTrackUtils.comicShare();
    }

    /**
     * Opens the comment screen; the reply id is not passed on.
     */
    @Override
    public void onReplyComment(String replyId) {
        showComments(replyId);
    }

    @Override
    public void onShareAlerts(List<Alerts> listAlerts) {
    }

    /**
     * Handles the channel buttons. Reject always calls reviewWorks(true); add either acts as back,
     * when its text equals the back string, or invites in mode 2 or approves in mode 3. Other
     * modes do nothing.
     */
    @Override
    public void onClick(View view) {
        CreateUtils.trace(this, "onclick" + view.getId());
        switch (view.getId()) {
            case R.id.tv_reject_works:
                if (channelInviteReviewWorksController != null)
                    channelInviteReviewWorksController.reviewWorks(true);
                break;
            case R.id.tv_add_works:
                if (channelInviteReviewWorksController != null) {
                    if (getString(R.string.data_right_back).equals(tvAddWorks.getText().toString())) {
                        onBackPressed();
                    } else {
                        if (channelInviteReviewWorksController.getMode() == 2) {
                            channelInviteReviewWorksController.inviteWorks();
                        } else if (channelInviteReviewWorksController.getMode() == 3) {
                            channelInviteReviewWorksController.reviewWorks(false);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Tracks the back key, then leaves handling to the default, which ends in onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CreateUtils.trace(this, "onKeyDown() h5Activity 退出");
            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A282);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Guests are sent to the welcome screen instead of the comments.
     */
    public void showComments(String replyId) {
        if (SettingsManagement.isLogin()) {
            prepareCommentActivity();
        } else {
            WelcomeActivity.openWelcome(this, true);
        }
    }

    /**
     * Sends the current _canFollow value with the follow request; onFollow and onUnFollow then set
     * the new state.
     */
    public void clickFollow() {
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(this, true);
        } else {
            CreateUtils.trace(this, "click follow==" + _canFollow);
            userFollowUserApiHandler = userFollowUserApi.followOne(_authorId, _canFollow, this);
        }
    }

    /**
     * Follows the club only for planning comics, whose work id is above 0; results arrive in the
     * club follow callbacks.
     */
    public void followClub() {
        if (_tempComic.getWork_comic_info() != null && _tempComic.getWork_comic_info().getWork_id() > 0) {
            mFollowOrUnFollowClubApi.follow("" + _tempComic.getWork_comic_info().getClub_id());
        }
    }

    public void unFollowClub() {
        if (_tempComic.getWork_comic_info() != null && _tempComic.getWork_comic_info().getWork_id() > 0) {
            mFollowOrUnFollowClubApi.unFollow("" + _tempComic.getWork_comic_info().getClub_id());
        }
    }

    /**
     * Opens the comment screen. The variant that includes rewards is used when the bridge holds a
     * reward question with an id, and the comment-task flag from the launch extras is passed
     * along.
     */
    private void prepareCommentActivity() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A71);
        CreateUtils.trace(this, "prepareCommentActivity()");
        if (_webInterface != null) {
            boolean isForTask = getIntent().getBooleanExtra("key_is_comment_task", false);
            if (_webInterface.get_rewardQuestionInfo() != null && !TPUtil.isStrEmpty(_webInterface.get_rewardQuestionInfo().getReward_question_id
                    ())) {
                CommentActivity.openH5CommentAndReward(this, _comicId, "0", _authorId, isForTask);
            } else {
                CommentActivity.openH5CommentNoReward(this, _comicId, "0", _authorId, isForTask);
            }
        }
    }

    /**
     * pauseTimers stops JavaScript timers for every WebView in the process, so onResume must
     * resume them.
     */
    protected void onPause() {
        super.onPause();
        if (_webView != null) {
            _webView.pauseTimers();
            _webView.onPause();
        }
    }

    /**
     * Events are received only between onStart and onStop, so subscription or reward events posted
     * while the screen is stopped are missed.
     */
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A comic-read event is tracked only when the viewer is not the author.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CreateUtils.trace(this, "onResume()");
        UmengTrackUtils.track(UMActionId.UM_20171116_57);
        if (!SettingsManagement.getUserId().equals(_authorId))
            UmengTrackUtils.openComicRead();
        if (_webView != null) {
            _webView.resumeTimers();
            _webView.onResume();
        }
    }

    /**
     * Hides the soft keyboard for the given field, when the input service is available.
     */
    public void closeKeyboard(EditText edit) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
    }

    /**
     * Likes once: the flag blocks repeats, the UI updates through likeSuccess before the request,
     * and the like event is posted for other screens. onLikeSuccess only tracks; it does not
     * change the UI.
     */
    public void like() {
        if ("true".equals(_canLike)) {
            _canLike = "false";
            likeSuccess();
            comicLikeApiHandler = comicLikeApi.Like(_comicId, H5Activity.this);
            EventBus.getDefault().post(new ComicLikeEvent(_comicId));
        }
    }

    /**
     * Cleans up in order: pending requests are cancelled first, then the bridge and the WebView
     * are destroyed, so no callback reaches a destroyed view.
     */
    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        cancelRequest();
        CreateUtils.trace(this, "onDestroy()");
        if (_webInterface != null) {
            _webInterface.destroy();
            _webInterface = null;
        }
        if (_webView != null) {
            _webView.destroy();
            _webView = null;
        }
        _jsonFile = null;
        if (userFollowUserApi != null) {
            userFollowUserApi.destroy();
        }
        userFollowUserApi = null;

        if (_shareComicApi != null) {
            _shareComicApi.destroy();
        }
        _shareComicApi = null;
        super.onDestroy();
    }

    /**
     * Result of parseBundle, read by prepareH5.
     */
    private boolean _bundleValidated = false;

    /**
     * Local JSON file that a draft page reads; configure uses it only in draft mode.
     */
    private File _jsonFile;

    private String _jsonPath;
    private ComicGetComicDataApi comicGetComicDataApi;
    /**
     * True when the screen was opened with a comic id alone, so the page load waits for server
     * data.
     */
    private boolean isOnlyId;

    private ComicLikeApi comicLikeApi;

    private TextView tvRejectWorks;
    private TextView tvAddWorks;

    /**
     * The last and next comics in the series, filled by onWebPageLoaded and read by onGoBack and
     * onGoNext.
     */
    private RelateComicInComicSerials relateComicInComicSerials;

    private ShareComicApi _shareComicApi;
    private HttpHandler _shareComicApiHandler;

    private ComicVoteView mComicVoteView;

    /**
     * "-1" stands for no group; setupLayout and updateVoteView parse it as an int.
     */
    private String _groupId = "-1";
    private TextActionTitleBarView titleBarView;
    private ChannelInviteReviewWorksController channelInviteReviewWorksController;
    protected RewardSimpleApi rewardSimpleApi;
    /**
     * Set on the first onPageFinished; loadH5App checks it to decide whether to call Jstart
     * itself.
     */
    private boolean _pageFinished = false;
    /**
     * Menu labels loaded from a string array; onGetComicComicData swaps it for the author's own
     * array.
     */
    private String[] _arrayTextViewText;
    private int _coins;
    private AnimationUtil animationUtil = new AnimationUtil(this);
    private String _comicId;
    private SubscribeButton subscribeButton;
    private String _comicTitle;
    /**
     * Each of these flags is the text "true" or "false" because the bridge passes them to the page
     * as strings.
     */
    private String _canLike = "false";
    private String _canFavorite = "false";
    private String _canFollow = "false";

    private UserFollowUserApi userFollowUserApi;

    private HttpHandler comicLikeApiHandler;
    /**
     * Index in _arrayTextViewText; onGetComicComicData writes index 1, which is this same slot.
     */
    private final int FAVORITE = 0x01;
    private final int FOLLOW = 0x02;

    /**
     * Takes the server's comic data. It replaces the model and mode, configures the bridge in
     * id-only mode, sets the title actions, the vote view and the bottom bar, chooses the page to
     * load, and fills every bridge field. Nothing happens once the WebView has been destroyed.
     */
    @Override
    public void onGetComicComicData(Comics comics) {
        if (_webView != null) {
            _tempComic = comics;
            // A state of 0 is treated as a draft, and any other state as published.
            _mode = comics.getState() == 0 ? Constants.MODE_DRAFT : Constants.MODE_PUBLISHED;
            // A null path means an id-only opening, so the bridge is configured here from the
            // server's JSON path and author.
            if (_jsonPath == null) {
                _jsonPath = comics.getData_json();
                _authorId = comics.getAuthor_id();
                _webInterface = configure(_webView);
            }
            // Voting is offered only when the vote status exists and is not null, the user has not
            // voted, match_status is 2, and the user is not the author.
            _canVote = comics.getVote_status() != null &&
                    !comics.getVote_status().isNull() &&
                    comics.getVote_status().getHas_vote() == 0 &&
                    comics.getVote_status().getMatch_status() == 2 &&
                    !TextUtils.equals(SettingsManagement.getUserId(), comics.getAuthor_id());
            _groupId = TextUtils.isEmpty(comics.getGroup_id()) ? "-1" : comics.getGroup_id();
            updateVoteView();
            titleBarView.setTitle(comics.getTitle());
            // Series comics outside the draft box get a title action that asks the page to show
            // the whole series through JIgoMore.
            if (!_isFromDraftBox && !TextUtils.isEmpty(comics.getGroup_id()) && !TextUtils.equals("0", comics.getGroup_id())) {
                titleBarView.setActionLabel("全集");
                titleBarView.setOnActionClickListener(new TextActionTitleBarView.OnActionClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (_webInterface != null) {
                            _webInterface.JIgoMore();
                        }
                    }
                });
            }
            // Adds a save action when the comic allows saving, except for draft-box openings.
            if (!_isFromDraftBox && comics.getAllow_save() == 1) {
                titleBarView.addTextAction("保存", new TextActionTitleBarView.OnActionClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveComicImage();
                    }
                });
            }
            // Chooses the page for id-only openings: comics without motion JSON and comics of type
            // 1 use the local page, and the others use the remote page.
            if (isOnlyId) {
                if (TPUtil.isStrEmpty(comics.getMotion_json())) {
                    loadWebPage();
                } else if (comics.getComic_type() == 1) {
                    loadWebPage();
                } else {
                    loadFlashWebPage();
                }
                if (channelInviteReviewWorksController != null) {
                    channelInviteReviewWorksController.setAuthorName(comics.getNickname());
                }
            }
            CreateUtils.trace(this, "zhiwei onComicData() userLevel = " + (comics.getUserLevel() != null ? comics.getUserLevel().total_level : null));
            CreateUtils.trace(this, "onComicData() ");
            _canFavorite = comics.getHas_favorite() > 0 ? "true" : "false";
            _canLike = comics.getHas_like() > 0 ? "false" : "true";
            CreateUtils.trace(this, "onComicData()==" + _canLike);
            CreateUtils.trace(this, "onComicData()==" + ("false".equals(_canLike)));
            mComicBottomBarView.setLike(comics.getHas_like() > 0 ? false : true, comics.getLikes());
            mComicBottomBarView.setCommentCount(comics.getComments());
            if (_webInterface != null) {
                // The page gets an encoded id from SecureUtil instead of the raw comic id.
                _webInterface.setJsonId(SecureUtil.simpleSecure(_comicId));
                _webInterface.setGroupId(_tempComic.getGroup_id() + "");
                _webInterface.setGroupName(_tempComic.getGroup_name());
                _webInterface.setUserid(_authorId);
                List<CommentData> commentList = comics.getComment_list();
                // Each comment gets its level and phase before it is turned into JSON; a comment
                // whose getUserLevel() returns null would throw here.
                if (commentList != null && commentList.size() > 0) {
                    for (CommentData c : commentList) {
                        c.setLevel();
                        c.setPhase(c.getUserLevel().getPhase());
                    }
                    CreateUtils.trace(this, "onComicData() " + commentList.toString());
                }
                String commentsData = JSONHelper.toJson(commentList);
                CreateUtils.trace(this, "onComicData() " + commentsData);
                _webInterface.setCommentsData(commentsData);
                _webInterface.setComments(comics.getComments());
                _webInterface.setAuthorName(comics.getNickname());
                CreateUtils.trace(this, "Comics.getNickname()==" + comics.getNickname());
                CreateUtils.trace(this, "Comics.getAvatar()==" + comics.getAvatar());
                _webInterface.setAvatar(comics.getAvatar());
                // A sex value of "0" becomes "female" and anything else "male"; a null sex would
                // throw.
                _webInterface.setGender((comics.getSex().equals("0") ? "female" : "male"));
                _webInterface.setViews(comics.getViews());
                _webInterface.setLikes(comics.getLikes());
                if (comics.getUserLevel() != null) {
                    _webInterface.setLevel("" + comics.getUserLevel().getTotal_level());
                    _webInterface.setUserLevel(comics.getUserLevel());
                }
                _webInterface.setTags(TagUtil.getTagName(comics.getTags()));
                _webInterface.setIs_vip(comics.getIs_vip());
                _webInterface.setCanFavorite(_canFavorite);
                _webInterface.setCanLike(_canLike);
                _webInterface.setGroupName(comics.getGroup_name());
                // Index 1 holds the favorite label, which offers collect when has_favorite is 0
                // and cancel otherwise.
                _arrayTextViewText[1] = comics.getHas_favorite() == 0 ? TPUtil.parseResString(this, R.string.hmbgva_collect) :
                        TPUtil.parseResString(this, R.string.hmbgva_collect_cancel);
                CreateUtils.trace(this, "onGetComicComicData() _pageFinished =" + _pageFinished);

                _webInterface.set_rewardQuestionInfo(comics.getReward_question_info());
                _webInterface.set_comicId(_comicId);
                _webInterface.set_authorId(_authorId);
                if (comics.getReward_question_info() != null) {
                    CreateUtils.trace(this, "Comics.question_id()==" + comics.getReward_question_info().getReward_question_id());
                    _webInterface.set_questionId(comics.getReward_question_info().getReward_question_id());
                }
                _webInterface.set_giftRank(comics.getGift_rank());
                if (comics.getWork_comic_info() != null) {
                    PlanComicInfo planComicInfo = comics.getWork_comic_info();
                    // Planning comics follow the club rather than the author; "self" means the
                    // user's own club.
                    if (planComicInfo.getWork_id() > 0) {
                        mComicBottomBarView.setViewVisibility();
                        _webInterface.setPlanId(planComicInfo.getWork_id());
                        _webInterface.setClubId(planComicInfo.getClub_id());
                        _webInterface.setLogoFrame(planComicInfo.getClub_logo_frame());
                        _webInterface.setClubName(planComicInfo.getClub_name());
                        _webInterface.setClubAvatar(planComicInfo.getClub_image());
                        _canFollow = planComicInfo.getHas_follow() > 0 ? "false" : "true";
                        _webInterface.setBackComicId(planComicInfo.getPrev_comic_id());
                        _webInterface.setNextComicId(planComicInfo.getNext_comic_id());
                        if (SettingsManagement.getComicClubId().equals(planComicInfo.getClub_id() + "")) {
                            _webInterface.setIsSelf("true");
                        } else {
                            _webInterface.setIsSelf("false");
                        }
                    } else {
                        // Ordinary comics follow the author; the author can never follow
                        // themselves, and for the author the bottom bar is changed through
                        // setViewVisibility.
                        _canFollow = comics.getHas_follow() > 0 ? "false" : "true";
                        if (SettingsManagement.getUserId().equals(comics.getAuthor_id())) {
                            _canFollow = "false";
                            mComicBottomBarView.setViewVisibility();
                        }
                        if (SettingsManagement.getUserId().equals(comics.getAuthor_id())) {
                            _webInterface.setIsSelf("true");
                            _arrayTextViewText = getResources().getStringArray(R.array.hmbgva_tvtext_self);
                        } else {
                            _webInterface.setIsSelf("false");
                            _arrayTextViewText = getResources().getStringArray(R.array.hmbgva_tvtext);
                            _arrayTextViewText[FOLLOW] = comics.getHas_follow() == 0 ? TPUtil.parseResString(this, R.string.hmbgva_follow)
                                    : TPUtil.parseResString(this, R.string.hmbgva_follow_cancel);
                        }
                    }
                }

                _webInterface.setCanFollow(_canFollow);
                _webInterface.setCanSubscribe(comics.getHas_follow_group() == 1 ? "true" : "false");
                _webInterface.setAuthorSay(comics.getIntro());
                // The author of a series comic sees the save guide.
                if (!TextUtils.isEmpty(comics.getGroup_id())
                        && !"0".equals(comics.getGroup_id())
                        && isCurrentComicBelowMe()) {
                    showSaveGuide();
                }
            }
        }
    }

    /**
     * For server errors the message is shown, and error code "error_145" also closes the screen;
     * other exceptions show a description from ExceptionUtils.
     */
    @Override
    public void onGetComicFailure(Exception e, String msg) {
        CreateUtils.trace(this, "zhiwei onGetComicFailure msg");
        if (e instanceof ApiException) {
            ToastUtils.show(msg);
            if ("error_145".equals(((ApiException) e).getErrorCode())) {
                finish();
            }
        } else {
            ToastUtils.show(ExceptionUtils.getDescription(e));
        }
    }

    @Override
    public void onLikeSuccess() {
        UmengTrackUtils.track(UMActionId.UM_20171116_136);
    }

    /**
     * Applies a like before the server answers: sends receiver code 44 with the comic id, raises
     * the like count by one (for example 10 to 11), turns off further likes, and tells the page,
     * the bottom bar and other screens through a FollowItemLikeEvent.
     */
    private void likeSuccess() {
        Bundle b = new Bundle();
        b.putString("comicId", _comicId);
        ReceiverUtils.sendReceiver(44, b);
        _tempComic.setHas_like(1);
        _tempComic.setLikes(_tempComic.getLikes() + 1);
        _canLike = "false";
        _webInterface.setCanLike("false");
        _webInterface.setLikes(_tempComic.getLikes());
        if (_tempComic.getUserLevel() != null) {
            _webInterface.setLevel("" + _tempComic.getUserLevel().getTotal_level());
            _webInterface.setUserLevel(_tempComic.getUserLevel());
        }
        _webInterface.setIs_vip(_tempComic.getIs_vip());
        CreateUtils.trace(this, "onLikeSuccess(get_commentsData)" + _webInterface.get_commentsData());
        CreateUtils.trace(this, "onLikeSuccess(get_comments)" + _webInterface.get_comments());
        mComicBottomBarView.setLike(false, _tempComic.getLikes());

        FollowItemLikeEvent followItemLikeEvent = new FollowItemLikeEvent();
        followItemLikeEvent.setId(_comicId);
        followItemLikeEvent.setIs_like("1");
        followItemLikeEvent.setLikeNum(_tempComic.getLikes());
        EventBus.getDefault().post(followItemLikeEvent);
    }

    /**
     * Plays the coin animation with the coins from the alert; text that is not a number makes
     * Integer.parseInt throw.
     */
    @Override
    public void onComicLikeAlerts(Alerts alerts) {
        _coins = Integer.parseInt(alerts.getCoins());
        animationUtil.coinsShow(_coins, _webView);
    }

    /**
     * Bottom bar actions: 0 comment, 1 share, 2 reward, 3 like. Each login-only action sends
     * guests to the welcome screen, and a fast-click guard drops repeated taps.
     */
    @Override
    public void onComicBottomBarViewItemClick(int type) {
        switch (type) {
            case 0: // comment
                if (Settings.isRegistered()) {
                    prepareCommentActivity();
                } else {
                    WelcomeActivity.openWelcome(this, true);
                }
                break;
            case 1: // share
                if (!TPUtil.isFastClick()) {
                    UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A70);
                    TPUtil.trackEvent("shareEvent", H5Activity.this);
                    if (_tempComic != null) {
                        boolean isMe = isCurrentComicBelowMe();
                        String comicId = String.valueOf(_tempComic.getComic_id());
                        boolean isSubscribe = _tempComic.getHas_follow_group() == 1;
                        // A comic with a non-zero work id counts as a planning comic for the share
                        // dialog.
                        boolean isPlanningComic = _tempComic.getWork_comic_info() != null && _tempComic.getWork_comic_info().getWork_id() != 0;
                        new ShareAndSubscribeDialog.Builder(this)
                                .setCallback(new ShareAndSubscribeDialog.ShareCallback() {
                                    // Same bookkeeping as onShareComplete, plus a tracking event
                                    // with the platform name when one is given.
                                    @Override
                                    public void onShareComplete(String platform) {
                                        CreateUtils.trace(this, "onShareComplete");
                                        if (_tempComic.getShare() != null) {
                                            String share = _tempComic.getShare();
                                            int shareCount = Integer.parseInt(share);
                                            shareCount += 1;
                                            _tempComic.setShare(String.valueOf(shareCount));
                                        }
                                        _shareComicApiHandler = _shareComicApi.shareComic(_comicId, H5Activity.this);
                                        UmengTrackUtils.comicShare();
                                        if (platform != null) {
                                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_20171116_137, "平台", platform);
                                        }
                                    }
                                })
                                .setShareData(TPUtil.isStrEmpty(_tempComic.getMotion_json()) ? ShareUtil.getComicShareModel(_tempComic) :
                                        ShareUtil.getFlashComicShareModel(_tempComic))
                                .setRefData(isMe ? ShareAndSubscribeDialog.RefData.fromMyComic(_tempComic.getGroup_id(), comicId, isSubscribe, isPlanningComic) : ShareAndSubscribeDialog.RefData.fromComic(_tempComic.getGroup_id
                                        (), comicId, isSubscribe, isPlanningComic))
                                .create().show();
                    }
                }
                break;
            case 2: // reward
                if (Settings.isRegistered()) {
                    if (!TPUtil.isFastClick()) {
                        // Gifts need both an author id and a comic id; without them the tap is
                        // only traced.
                        if (!TPUtil.isStrEmpty(_authorId) && !TPUtil.isStrEmpty(_comicId)) {
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A73);
                            onComicReward();
                        } else {
                            CreateUtils.trace(this, "onComicBottomBarViewItemClick() 打赏 _authorId = " + _authorId + ", _comicId = " + _comicId);
                        }
                    }
                } else {
                    WelcomeActivity.openWelcome(this, true);
                }
                break;
            case 3: // like
                if (Settings.isRegistered()) {
                    if (!TPUtil.isFastClick()) {
                        // A like goes ahead unless _canLike is exactly "false"; like() itself then
                        // requires exactly "true".
                        if (!"false".equals(_canLike)) {
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A72);
                            like();
                        }
                    }
                } else {
                    WelcomeActivity.openWelcome(this, true);
                }
                break;

        }

    }

    /**
     * Opens the gift dialog with the author name held by the bridge; nothing happens before the
     * bridge exists.
     */
    public void onComicReward() {
        if (_webInterface != null) {
            giftsDialog = GivingGiftsDialog.openComicGift(_webInterface.get_authorName(), _authorId, _comicId);
            giftsDialog.show(getSupportFragmentManager());
        }
    }

    /**
     * Gets the series gift rank again after a reward and sends it to the page as JSON. The event
     * itself is not read, so onActivityResult calls this with null. rewardSimpleApi must already
     * exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardComicSuccessEvent(RewardComicSuccessEvent event) {
        if (_webInterface != null && !TextUtils.isEmpty(_webInterface.getGroupId()) && !StringUtils.isUnsetID(_webInterface.getGroupId())) {
            showLoadingDialog();
            rewardSimpleApi.getRankSimple(_webInterface.getGroupId(), new RewardSimpleApi.IRewardSimpleCallBack() {
                @Override
                public void onRankSimpleSuccess(GiftRank giftRank) {
                    dismissLoadingDialog();
                    String strGiftRand = JSONHelper.toJson(giftRank);
                    CreateUtils.trace(H5Activity.this, "onRankSimpleSuccess() giftRank = " + strGiftRand);
                    _webInterface.JupdateGiftrank(strGiftRand);
                }

                @Override
                public void onRankSimpleFail(Exception e, String msg) {
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Shows the vote view only when voting is allowed and the user is not the author, and passes
     * the numeric group id.
     */
    private void updateVoteView() {
        if (mComicVoteView != null) {
            mComicVoteView.setVisibility(_canVote && !SettingsManagement.getUserId().equals(_authorId) ? View.VISIBLE : View.GONE);
            mComicVoteView.setGroupId(Integer.parseInt(_groupId));
        }
    }

    /**
     * The award dialog reports the chosen amount, which is tracked and sent as a gift to the
     * author.
     */
    @Override
    public void onFinish(View v, String val) { // 赠送礼物
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A74, UMEventKey.UM_E74, val);
        comicGiftPointsApiHandler = comicGiftPointsApi.giftPoints(val, "0", _authorId, this);
    }

    /**
     * Thanks the user once the gift request succeeds.
     */
    @Override
    public void onGiftPoints() {
        CreateUtils.trace(H5Activity.this, "onGiftPoints()", getString(R.string.ha_award_thanks));
    }

    /**
     * Club follow succeeded: updates the flag, the page and the model in the same way as onFollow.
     */
    @Override
    public void onFollowOrUnFollowClubApiFollowSuccess() {
        _canFollow = "false";
        _webInterface.setCanFollow(_canFollow);
        _webInterface.JonFollow(_canFollow);
        _tempComic.setHas_follow(1);
        _webInterface.upAlldata();
    }

    /**
     * Club unfollow succeeded: makes following available again.
     */
    @Override
    public void onFollowOrUnFollowClubApiUnFollowSuccess() {
        _canFollow = "true";
        _webInterface.setCanFollow(_canFollow);
        _webInterface.JonFollow(_canFollow);
        _tempComic.setHas_follow(0);
        _webInterface.upAlldata();
    }

    @Override
    public void onFollowOrUnFollowClubApiError() {

    }

    /**
     * Keeps the subscription state in sync when another screen changes it for this series; the
     * group id must match the event's artId, and the bridge must still exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribeEvent(SubscribeEvent event) {
        if (_tempComic != null && TextUtils.equals(event.artId, _tempComic.getGroup_id())) {
            _webInterface.JonDingyue(event.isSubscribed ? "true" : "false");
            _tempComic.setHas_follow_group(event.isSubscribed ? 1 : 0);
        }
    }

    /**
     * Opens the VR screen on the UI thread, so it can be called from a non-UI thread such as a
     * JavaScript bridge call; it passes the configured VR URL and the block link.
     */
    public void openVRView(String index, final String blockLink, final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("official".equals("dev")) {
                    H5VrActivity.open(H5Activity.this, url, blockLink);
                } else {
                    H5VrActivity.open(H5Activity.this, Config.getVrUrl(), blockLink);
                }
            }
        });
    }

    /**
     * Saves the comic as a JPEG in the public pictures folder. The export URL is resolved and
     * downloaded on a pool thread, and the progress dialog stays up until success, failure, or an
     * empty URL stops it.
     */
    private void saveComicImage() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A83);
        if (!TPUtil.isStrEmpty(_jsonPath)) {
            TPUtil.startProgressDialog(getString(R.string.cloud_loading_text), this, true);
            ThreadPoolUtil.getInstatnce().execute(new Runnable() {
                @Override
                public void run() {
                    String redirectUrl = buildImagePath();
                    if (!TPUtil.isStrEmpty(redirectUrl)) {
                        // The file name starts with "ChuMan_" and includes the time, so repeated
                        // saves do not overwrite each other.
                        File imageFile = FileUtil.getFile(FileUtil.getPublicPictureDir(), FileUtil.newFileNameWithTime("ChuMan_", ".jpg"));
                        CreateUtils.trace(this, "imagePath==" + imageFile);
                        FileDownloader.downloadFile(redirectUrl, imageFile.getAbsolutePath(), new com.evneren.gugu.common.api.core.downloader.Callback() {
                            @Override
                            public void onSuccess(Result result) {
                                CreateUtils.trace(H5Activity.this, "saveComicImage() saved success.", H5Activity.this, getResources().getString
                                        (R.string.exported));
                                TPUtil.stopProgressDialog(H5Activity.this);
                                // The media scanner broadcast makes the saved file appear in
                                // gallery apps.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(result.target)));
                            }

                            @Override
                            public void onFailed(Exception e) {
                                CreateUtils.trace(H5Activity.this, "saveComicImage() save faile==e==" + e);
                                CreateUtils.trace(H5Activity.this, "saveComicImage() save failed.", H5Activity.this, getResources().getString
                                        (R.string.export_failed));
                                TPUtil.stopProgressDialog(H5Activity.this);
                            }
                        });
                    } else {
                        // With no URL, the dialog is stopped on the UI thread because this branch
                        // runs on the pool thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TPUtil.stopProgressDialog(H5Activity.this);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Builds the export request by URL-encoding the remote JSON URL and adding it to the export
     * server address, then follows the redirect to get the image URL. This makes a network call,
     * so it must run off the main thread; any exception returns an empty or null value, which the
     * caller checks with isStrEmpty.
     */
    private String buildImagePath() {
        String url2 = "";
        CreateUtils.trace(this, "jsonurl==" + QiniuUtil.fixQiniuServerUrl(QiniuUtil.newQiniuComicJsonPath(FileUtil.stripFilename(_jsonPath))));
        try {
            String url = Config.getExportServer() + URLEncoder.encode(QiniuUtil.fixQiniuServerUrl(QiniuUtil.newQiniuComicJsonPath(FileUtil
                    .stripFilename(_jsonPath))), "utf-8");
            CreateUtils.trace(this, "url==" + url);
            url2 = null;
            url2 = TPUtil.getRedirectUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CreateUtils.trace(this, "url2==" + url2);
        return url2;
    }

}
