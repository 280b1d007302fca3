/*
 * Bridges a WebView page and the native app: init registers this object under the name "Android",
 * so page JavaScript can call its annotated methods to open screens, read or store settings, pay,
 * share, and change the host's title bar, while results go back through
 * guguWebUIProxy.callJsFunction. Image uploads are a multi-step flow. An entry point records
 * mOpenFlag, the crop size and the review flag, then opens the picker, the camera or a crop. The
 * host forwards onActivityResult here, which may crop and then calls compressUpload, and the
 * upload result is reported to the page. The host must also pair onSubscribe with onUnsubscribe so
 * the EventBus handlers receive events. Many actions first check SettingsManagement.isLogin() and
 * open the welcome screen instead when the user is logged out.
 */
package com.evneren.gugu.modules.web_h5.interfaces;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.downloader.Callback;
import com.evneren.gugu.common.api.core.downloader.FileDownloader;
import com.evneren.gugu.common.api.core.downloader.Result;
import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.interfaces.OnShareResultListener;
import com.evneren.gugu.common.utils.CaptureUtil;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.GuguImageUtil;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.common.widget.actionsheet.ActionSheet;
import com.evneren.gugu.common.widget.dialog.ShareAndSubscribeDialog;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.ImageUploadManager;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.qiniu.model.UploadConfig;
import com.evneren.gugu.data.component.secure.MBase64;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.movie_egg.Card;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.channel.submission_search.ChannelSubmissionSearchActivity;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.cover.home.CoverHomeActivity;
import com.evneren.gugu.module.live.audience.LiveAudienceActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie.serial.MovieSerialActivity;
import com.evneren.gugu.module.movie_egg.MovieEggActivity;
import com.evneren.gugu.module.movie_egg.detail.CardDetailActivity;
import com.evneren.gugu.module.star.dacall.MovieCallBottomDialog;
import com.evneren.gugu.module.star.dacall.MovieCallSvgaDialog;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel.controllers.ComicBelongChannelListActivityController;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.conference.imagepicker.bean.ImageItem;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.crop.UCrop;
import com.evneren.gugu.modules.crop.util.NewPhotoCropHelp;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.drama.serial.SelectDramaSerialsActivity;
import com.evneren.gugu.modules.feedback.FeedbackManager;
import com.evneren.gugu.modules.im.contact.apply.NewApplyAsFriendActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.invite_activity.InviteActivity;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardDownloadApi;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.spdiy.card.CharacterCardEditorPanel;
import com.evneren.gugu.modules.user.activity.UserBankCardActivity;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.gugu.modules.vip.dialog.BuyVipDialogFragment;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.GuguWebUIProxy;
import com.evneren.gugu.modules.web_h5.H5DreamActivity;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.gugu.modules.web_h5.event.H5Event;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.KeyboardUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.evneren.lib.share.SharePlatform;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuguJsSDK {
    /**
     * Lets onPageFinished call the page's startPlay() only for the first page that finishes
     * loading in this instance; later loads and reloads skip it.
     */
    private boolean isStartPlay = true;
    /**
     * Crop width requested by the page. A value of 0 or less makes picked or captured images skip
     * cropping and go straight to compressUpload. uploadImageHeight is set alongside it and is
     * only read when this is positive.
     */
    private int uploadImageWidth;
    private int uploadImageHeight;
    /**
     * The image that compressUpload will upload. It is set just before each compressUpload call,
     * from the picked file, the camera file or the crop output.
     */
    private Uri mImageItem;
    /**
     * Values for mOpenFlag. They decide which path prefix compressUpload uses, which JS function
     * gets the result, and which picker a cancelled crop reopens. CREATE_FLAG marks a pending
     * role-creation result instead of an upload.
     */
    public static final int PHOTO_NORMAL_FLAG = 0;
    public static final int PHOTO_FLAG = 1;
    public static final int CAMERA_FLAG = 2;
    public static final int HEARD_FLAG = 3;
    public static final int CREATE_FLAG = 4;

    /**
     * Set by the JS entry point that starts a flow and read later, when activity results and
     * upload callbacks arrive. There is only one slot, so the flow that started last decides the
     * routing of every pending result.
     */
    private int mOpenFlag;
    /**
     * When true, uploads use UploadConfig.fromGlobalSettings(); otherwise they use
     * UploadConfig.fromDefault(). Every upload entry point overwrites it, and photoAlbum, addRole
     * and goRoleList reset it to false.
     */
    private boolean isUploadImageNeedChecked = false;
    /**
     * Host screen through which every UI action, dialog and JS callback goes. The constructor
     * fills it with a GuguWebActivity, which therefore must implement this type.
     */
    GuguWebUIProxy guguWebUIProxy;
    /**
     * Optional observer of share outcomes. Each share path checks it for null before use, so
     * leaving it unset only skips the notification.
     */
    OnSharedResultListener onSharedResultListener;

    public OnSharedResultListener getOnSharedResultListener() {
        return onSharedResultListener;
    }

    public void setOnSharedResultListener(OnSharedResultListener onSharedResultListener) {
        this.onSharedResultListener = onSharedResultListener;
    }

    /**
     * Keeps the activity as the UI proxy. Nothing is registered with the WebView until init is
     * called.
     */
    public GuguJsSDK(GuguWebActivity guguWebUIProxy) {
        this.guguWebUIProxy = guguWebUIProxy;
    }

    /**
     * Turns on JavaScript and exposes this object to page scripts as "Android", so init must run
     * before the page loads if its scripts are to find the bridge. The WebViewClient installed
     * here replaces any client set earlier on the same WebView.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void init(WebView mWebView) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // setAllowUniversalAccessFromFileURLs is only called on API level 16 and above.
        if (Build.VERSION.SDK_INT >= 16) {
            //不允许 file:/// URL 中的 JS 访问任意来源
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.addJavascriptInterface(this, "Android");
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                guguWebUIProxy.dismissLoadingDialog();
                if (isStartPlay) {
                    LogUtils.d("startPlay");
                    guguWebUIProxy.callJsFunction("startPlay()");
                    isStartPlay = false;
                }
            }


            // Only logs the error description. The page gets no callback and no error page is
            // shown.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtils.e("error code = " + error.getDescription());
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }
        });
    }

    /**
     * Routes every forwarded activity result by request code. The separate if blocks mean one
     * result can pass through several handlers, and the two helper calls at the start of the
     * method and in its middle get every result to do their own matching. Picker results (1008)
     * and camera results (1001) either start a crop or upload at once. Crop results (69) upload,
     * or reopen the source when the crop is cancelled. The remaining codes only notify the page
     * through a JS call.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to SelectDramaSerialsActivity's handler. When it yields a
        // target, the page gets initShareDate with that group_id.
        SelectDramaSerialsActivity.handleOnResult(requestCode, resultCode, data, target -> guguWebUIProxy.callJsFunction("initShareDate('" + target.group_id + "')"));

        // Results from the image grid opened by openPhoto. The code only acts on result code 1004
        // with a list in the "extra_result_items" extra. A missing intent or an empty list is
        // ignored.
        if (requestCode == 1008 && resultCode == 1004) {
            //添加图片返回
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images != null && images.size() > 0) {
                    // The picker's multi-select mode, set earlier by upLoadMoreImgs or by the
                    // single-image entry points, decides between uploading the whole batch and the
                    // single-image crop path.
                    boolean imagesModel = com.evneren.gugu.modules.conference.imagepicker.ImagePicker.getInstance().isMultiMode();
                    if (imagesModel) {
                        // The map step runs on the io scheduler because it hashes every file. A
                        // LinkedHashMap keeps the selection order. Two images with the same file
                        // hash produce the same key, so they collapse into a single upload.
                        // Example: user 42 and hash h1 give the key
                        // app/users/web_default/web_default_user_id_42_h1.jpg.
                        Observable.just(images).observeOn(Schedulers.io()).map(imageItems -> {
                            Map<String, File> fileMap = new LinkedHashMap<>();
                            for (ImageItem imageItem : imageItems) {
                                File file = FileUtil.getFile(imageItem.path);
                                String filename = "web_default_user_id_" + SettingsManagement.getUserId() + "_" + MBase64.getFileHash(imageItem.path);
                                fileMap.put("app/users/web_default/" + filename + ".jpg", file);
                            }
                            return fileMap;
                        }).flatMap(map -> ImageUploadManager.upload(map, isUploadImageNeedChecked ? UploadConfig.fromGlobalSettings() : UploadConfig.fromDefault()))
                                .compose(guguWebUIProxy.bindLoadingAndLife("正在上传...", false))
                                .subscribe(urls -> {
                                    // Joins the first element of each returned pair with commas,
                                    // with no trailing comma. Results for keys a and b become
                                    // getMoreImagesUrl('a,b'). Upload errors only show a toast,
                                    // and the page gets no callback.
                                    StringBuilder sb = new StringBuilder();
                                    for (Pair<String, String> url : urls) {
                                        if (sb.length() > 0) {
                                            sb.append(",");
                                        }
                                        sb.append(url.first);
                                    }
                                    LogUtils.d("upload path:" + sb.toString());
                                    guguWebUIProxy.callJsFunction("getMoreImagesUrl('" + sb.toString() + "')");
                                }, t -> ToastUtils.show(ExceptionUtils.getDescription(t)));
                    } else {
                        //单选
                        ImageItem imageItem = images.get(0);
                        // Single-select path. A positive crop width sends the file to the cropper,
                        // whose result returns through the request-69 branch. Otherwise the file
                        // is uploaded at its original size. The cropper is given the height before
                        // the width.
                        Uri uri = Uri.fromFile(new File(imageItem.path));
                        String fileName = "tem_" + System.currentTimeMillis() + ".jpg";
                        if (getUploadImageWidth() > 0) {
                            NewPhotoCropHelp.tailor(guguWebUIProxy.getContextProxy(), null, uri, fileName, "FROM_H5", getUploadImageHeight(), getUploadImageWidth());
                        } else {
                            mImageItem = uri;
                            compressUpload();
                        }
                    }
                }
            }
        }
        // Camera capture started by openCamera with code 1001. The file comes from the picker
        // singleton's take-image file, and nothing happens if that is null. From there the
        // crop-or-upload choice is the same as for a single picked image.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (com.evneren.gugu.modules.conference.imagepicker.ImagePicker.getInstance().getTakeImageFile() != null) {
                Uri uri = Uri.fromFile(com.evneren.gugu.modules.conference.imagepicker.ImagePicker.getInstance().getTakeImageFile());
                String fileName = "tem_" + System.currentTimeMillis() + ".jpg";
                if (getUploadImageWidth() > 0) {
                    NewPhotoCropHelp.tailor(guguWebUIProxy.getContextProxy(), null, uri, fileName, "FROM_H5", getUploadImageHeight(), getUploadImageWidth());
                } else {
                    mImageItem = uri;
                    compressUpload();
                }
            }
        }
        // Crop result. Result code 0 means the crop was cancelled, and the source named by
        // mOpenFlag is reopened: the gallery for PHOTO_FLAG or PHOTO_NORMAL_FLAG, the camera for
        // CAMERA_FLAG. A cancelled crop under HEARD_FLAG reopens nothing. A successful crop
        // uploads the URI that UCrop.getOutput reads from the intent.
        if (requestCode == 69) {
            if (resultCode == 0) {
                if (mOpenFlag == PHOTO_FLAG || mOpenFlag == PHOTO_NORMAL_FLAG) {
                    openPhoto();
                } else if (mOpenFlag == CAMERA_FLAG) {
                    openCamera(isUploadImageNeedChecked);
                }
            } else if (resultCode == Activity.RESULT_OK) {
                mImageItem = UCrop.getOutput(data);
                compressUpload();
            }
        }

        // Result code 1 for request 1021 tells the page to reload its comments through
        // rashComment().
        if (requestCode == 1021 && resultCode == 1) {
            //comment del success
            guguWebUIProxy.callJsFunction("rashComment()");
        }
        // Request code 1005 is shared by the role-creation flow and the diamond recharge opened by
        // pay(). mOpenFlag tells them apart: CREATE_FLAG is set only by addRole. The flag is reset
        // on any 1005 result, including a cancelled one, so a later 1005 is treated as a payment.
        boolean roleResult = requestCode == 1005 && mOpenFlag == CREATE_FLAG;
        if (roleResult) {
            mOpenFlag = PHOTO_NORMAL_FLAG;
        }
        if (roleResult && resultCode == Activity.RESULT_OK) {
            //add sp character success
            guguWebUIProxy.callJsFunction("rashData()");
        }
        // Every result is also offered to the cover chooser's handler, which passes a chosen cover
        // URL to getImagesUrl.
        CoverHomeActivity.onHandleChoiceCover(requestCode, resultCode, data, url -> guguWebUIProxy.callJsFunction("getImagesUrl('" + url + "')"));
        // These branches are exclusive. A successful payment on 1005 that is not a role result
        // sends payCallBack(1). A successful 1006 sends AppMessage('paySuccess'). A successful
        // 1028 forwards the selected character id only when it is non-empty.
        if (Activity.RESULT_OK == resultCode && requestCode == 1005 && !roleResult) {
            //diamond pay success
            guguWebUIProxy.callJsFunction("payCallBack(1)");
        } else if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            //NEW H5 PAY
            guguWebUIProxy.callJsFunction("AppMessage('paySuccess')");
        } else if (requestCode == 1028 && resultCode == Activity.RESULT_OK && data != null) {
            //get sp character id
            String mId = data.getStringExtra("extra_character_id");
            if (!TextUtils.isEmpty(mId)) {
                guguWebUIProxy.callJsFunction("successGetCharacterData('" + mId + "')");
            }
        }
    }

    /**
     * Always opens ImageGridActivity with request code 1008. Single or multi mode, selection
     * limit, camera tile and themed images come from whatever the caller last set on the
     * ImagePicker singleton.
     */
    private void openPhoto() {
        //打开图片选择
        ContextProxy contextProxy = guguWebUIProxy.getContextProxy();
        contextProxy.startActivityForResult(new Intent(contextProxy.getContext(), ImageGridActivity.class), 1008);
    }


    /**
     * Uploads mImageItem and does nothing when it is null. The prefix follows mOpenFlag, and any
     * other value, PHOTO_NORMAL_FLAG included, falls back to web_default. Example: CAMERA_FLAG,
     * user 42, hash h1 give app/users/web_camera/web_camera_user_id_42_h1.jpg. The page receives
     * this storage path, not the values the upload returns.
     */
    private void compressUpload() {
        if (mImageItem != null) {
            final String prefix;
            if (mOpenFlag == PHOTO_FLAG) {
                prefix = "web_photo";
            } else if (mOpenFlag == CAMERA_FLAG) {
                prefix = "web_camera";
            } else if (mOpenFlag == HEARD_FLAG) {
                prefix = "web_heard";
            } else {
                prefix = "web_default";
            }
            String filename = prefix + "_user_id_" + SettingsManagement.getUserId() + "_" + MBase64.getFileHash(mImageItem.getPath());
            final String targetPath = "app/users/" + prefix + File.separator + filename + ".jpg";
            File imageFile = FileUtil.getFile(mImageItem.getPath());
            ImageUploadManager.upload(targetPath, imageFile, isUploadImageNeedChecked ? UploadConfig.fromGlobalSettings() : UploadConfig.fromDefault())
                    .compose(guguWebUIProxy.bindLoadingAndLife("正在上传...", false))
                    .subscribe(listResult -> {
                        // mOpenFlag is read when the upload completes, not when it starts, and
                        // HEARD_FLAG routes the path to getHeader instead of getImagesUrl.
                        // Failures only show a toast.
                        if (mOpenFlag == HEARD_FLAG) {
                            guguWebUIProxy.callJsFunction("getHeader('" + targetPath + "')");
                        } else {
                            guguWebUIProxy.callJsFunction("getImagesUrl('" + targetPath + "')");
                        }

                    }, throwable -> ToastUtils.show(ExceptionUtils.getDescription(throwable)));
        }
    }

    private int getUploadImageWidth() {
        return uploadImageWidth;
    }

    private void setUploadImageWidth(int uploadImageWidth) {
        this.uploadImageWidth = uploadImageWidth;
    }

    private int getUploadImageHeight() {
        return uploadImageHeight;
    }

    private void setUploadImageHeight(int uploadImageHeight) {
        this.uploadImageHeight = uploadImageHeight;
    }


    /**
     * Registering also delivers any sticky H5Event already posted, so onResult can run right away.
     * Each call must be paired with onUnsubscribe, or the EventBus keeps a reference to this
     * object and its host.
     */
    public void onSubscribe() {
        EventBus.getDefault().register(this);
    }

    public void onUnsubscribe() {
        EventBus.getDefault().unregister(this);
    }
    /**
     * Sticky delivery on the main thread lets an event posted before this screen registered still
     * reach the page. Only type 3 does anything: it calls Reward().
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onResult(H5Event event) {
        if (event.type == 3) {
            guguWebUIProxy.callJsFunction("Reward()");
        }

    }

    /**
     * 金币不足显示金币
     ***/
    @JavascriptInterface
    public void goldDiamond(String text) {
        DiamondLackUtils.onShowDialog(guguWebUIProxy.getContextProxy().getContext(), text);
    }

    /**
     * 本地查询用户信息
     * <p>
     * 调用方法：String gugu.getUserData()
     **/
    @JavascriptInterface
    public String getUserData() {
        return SettingsManagement.getUserToken();
    }

    /**
     * 支付Diamond
     * <p>
     * 调用方法：this.pay()
     **/
    @JavascriptInterface
    public void pay() {
        WealthRechargeActivity.open(guguWebUIProxy.getContextProxy(), 1005, 2);
    }

    /**
     * 设置标题
     **/
    @JavascriptInterface
    public void setTitle(String t) {
        guguWebUIProxy.setTitle(t);
    }

    /**
     * 设置列表标题
     * <p>
     * 调用方法：this.setListTitle(title)
     **/
    @JavascriptInterface
    public void setListTitle(String list) {
        guguWebUIProxy.setListTitle(list);
    }

    /**
     * 调用app个人主页
     * <p>
     * 调用方法：this.goHomepage(uid)
     **/
    @JavascriptInterface
    public void goHomepage(String uid) {
        AnotherNewActivity.open(guguWebUIProxy.getContextProxy().getContext(), uid);
    }

    /**
     * 调用app个人主页
     * <p>
     * 调用方法：this.goHomepage(uid,num)
     * <p>
     * mode 为空时同 goHomepage(uid)
     **/
    @JavascriptInterface
    public void goHomepage(String uid, String mode) {
        if (TextUtils.isEmpty(mode)) {
            goHomepage(uid);
            return;
        }
        switch (mode) {
            case "1":
                AnotherNewActivity.open(guguWebUIProxy.getContextProxy(), uid, 3);
                break;
        }
    }

    /**
     * 图片保存
     **/
    @JavascriptInterface
    public void saveImage(String imgUrl) {
        if (StringUtils.isStrEmpty(imgUrl)) {
            return;
        }
        guguWebUIProxy.showLoadingDialog(ResourcesUtils.getString(R.string.cloud_loading_text), true);
        // A base64 data image is written to the public picture folder on the io scheduler, under a
        // random UUID name with an extension taken from the data's MIME type, and a toast shows
        // the saved path. Other URLs go to NewOfferRewardDownloadApi with an empty first argument.
        if (GuguImageUtil.isBase64Image(imgUrl)) {
            //Base64 file
            Observable.just(imgUrl)
                    .observeOn(Schedulers.io())
                    .doOnNext(base64 -> {
                        File file = FileUtil.getFile(FileUtil.getPublicPictureDir(), UUID.randomUUID().toString() + "." + GuguImageUtil.getBase64MimeType(base64));
                        GuguImageUtil.saveBase64Image(base64, file);
                        ToastUtils.show(ResourcesUtils.getString(R.string.toast_format_save_file_success_path, file.getAbsolutePath()));
                    })
                    .compose(guguWebUIProxy.<Object>bindLoadingAndLife(null, false))
                    .subscribe(o -> {
                        guguWebUIProxy.callJsFunction("imgOnSave(' 1 ')");
                        guguWebUIProxy.dismissLoadingDialog();
                    }, throwable -> {
                        guguWebUIProxy.callJsFunction("imgOnSave(' 0 ')");
                        guguWebUIProxy.dismissLoadingDialog();
                    });
        } else {
            new NewOfferRewardDownloadApi(guguWebUIProxy.getContextProxy().getContext(), new SingleTypeCallback<Object>(null) {
                @Override
                public void onSuccess(Object single) {
                    guguWebUIProxy.callJsFunction("imgOnSave(' 1 ')");
                    guguWebUIProxy.dismissLoadingDialog();
                }

                @Override
                public void onFail(String failContent) {
                    guguWebUIProxy.callJsFunction("imgOnSave(' 0 ')");
                    guguWebUIProxy.dismissLoadingDialog();
                }
            }).download("", imgUrl);

        }
    }

    /**
     * app收集新banner
     **/
    @JavascriptInterface
    public void goNewBanner(String bannerUrl) {
        NewsActivity.open(guguWebUIProxy.getContextProxy(), bannerUrl);
    }

    /**
     * 上传单张图片，上传前可手动裁剪
     * Params: Width:图片裁剪的宽度,Height:图片裁剪的高度
     * 调用方法：this.upLoadImg(width,height)
     **/
    @JavascriptInterface
    public void upLoadImg(int width, int height) {
        upLoadImg(width, height, true);
    }

    /**
     * @param showFmpz 是否显示表情等主题图片
     */
    @JavascriptInterface
    public void upLoadImg(int width, int height, boolean showFmpz) {
        upLoadImg(width, height, showFmpz, false);
    }

    /**
     * @param showFmpz                    是否显示表情等主题图片
     * @param isUploadImageNeedChecked 上传图片是否需要审核
     */
    @JavascriptInterface
    public void upLoadImg(int width, int height, boolean showFmpz, boolean isUploadImageNeedChecked) {
        mOpenFlag = PHOTO_NORMAL_FLAG;
        this.isUploadImageNeedChecked = isUploadImageNeedChecked;
        setUploadImageWidth(width);
        setUploadImageHeight(height);
        com.evneren.gugu.modules.conference.imagepicker.ImagePicker imagePicker = com.evneren.gugu.modules.conference.imagepicker.ImagePicker.getInstance();
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(false);
        imagePicker.setShowFmpz(showFmpz);
        openPhoto();
    }


    /**
     * 添加多张图片，上传前不可以手动裁剪
     * Params: count:图片上限
     * 调用方法：this.upLoadMoreImgs(count)
     **/
    @JavascriptInterface
    public void upLoadMoreImgs(int count) {
        upLoadMoreImgs(count, false);
    }

    @JavascriptInterface
    public void upLoadMoreImgs(int count, boolean isUploadImageNeedChecked) {
        mOpenFlag = PHOTO_NORMAL_FLAG;
        this.isUploadImageNeedChecked = isUploadImageNeedChecked;
        com.evneren.gugu.modules.conference.imagepicker.ImagePicker imagePicker = com.evneren.gugu.modules.conference.imagepicker.ImagePicker.getInstance();
        imagePicker.setMultiMode(true);
        imagePicker.setSelectLimit(count <= 0 ? 9 : count);
        imagePicker.setShowCamera(false);
        imagePicker.setShowFmpz(false);
        openPhoto();
    }

    /**
     * 调用手机图片库
     * Params: Width:图片裁剪的宽度,Height:图片裁剪的高度
     * 调用方法：this.photoAlbum(width,height)
     **/
    @JavascriptInterface
    public void photoAlbum(int width, int height) {
        mOpenFlag = PHOTO_FLAG;
        isUploadImageNeedChecked = false;
        setUploadImageWidth(width);
        setUploadImageHeight(height);
        com.evneren.gugu.modules.conference.imagepicker.ImagePicker imagePicker = com.evneren.gugu.modules.conference.imagepicker.ImagePicker.getInstance();
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(false);
        openPhoto();
    }

    /**
     * 调用摄像头
     * <p>
     * MSG：Photo摄像头拍摄的图片URL。
     * <p>
     * 调用方法：this.camera(width,height)
     **/
    @JavascriptInterface
    public void camera(int width, int height) {
        camera(width, height, false);
    }

    @JavascriptInterface
    public void camera(int width, int height, boolean isUploadImageNeedChecked) {
        setUploadImageWidth(width);
        setUploadImageHeight(height);
        openCamera(isUploadImageNeedChecked);
    }

    /**
     * If requestPermission returns false, or CaptureUtil reports too little free space, the method
     * returns before mOpenFlag or the review flag change. A capture is then started with request
     * code 1001. The method is also called from onActivityResult to reopen the camera after a
     * cancelled crop.
     */
    private void openCamera(boolean isUploadImageNeedChecked) {
        if (!guguWebUIProxy.requestPermission(Manifest.permission.CAMERA)) {
            return;
        }
        if (!CaptureUtil.getSDFreeSize()) {
            ToastUtils.show("存储空间不足");
            return;
        }
        mOpenFlag = CAMERA_FLAG;
        this.isUploadImageNeedChecked = isUploadImageNeedChecked;
        com.evneren.gugu.modules.conference.imagepicker.ImagePicker imagePicker = com.evneren.gugu.modules.conference.imagepicker.ImagePicker.getInstance();
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(false);
        imagePicker.takePicture(guguWebUIProxy.getContextProxy(), 1001);
    }

    /**
     * 调用头像上传
     * <p>
     * Params Heard :图片URL
     * <p>
     * 调用方法：this.headerImg(image)
     **/
    @JavascriptInterface
    public void headerImg(String image) {
        headerImg(image, false);
    }

    @JavascriptInterface
    public void headerImg(String image, boolean isUploadImageNeedChecked) {
        mOpenFlag = HEARD_FLAG;
        this.isUploadImageNeedChecked = isUploadImageNeedChecked;
        String imgUrl = QiniuUtil.fixQiniuServerUrl(image);
        File imgFile = FileUtil.getFile(FileUtil.getServerDir(), QiniuUtil.getQiniuPathFromUrl(image));
        guguWebUIProxy.showLoadingDialog();
        FileDownloader.downloadFile(imgUrl, imgFile.getAbsolutePath(), new Callback() {
            @Override
            public void onSuccess(Result task) {
                NewPhotoCropHelp.tailor(guguWebUIProxy.getContextProxy(), ResourcesUtils.getString(R.string.plan_add_character_avatar),
                        Uri.fromFile(task.target), "head_" + SettingsManagement.getUserId() + "_" + System.currentTimeMillis() + ".jpg", "user", 0);
                guguWebUIProxy.dismissLoadingDialog();
            }

            @Override
            public void onFailed(Exception e) {
                guguWebUIProxy.dismissLoadingDialog();
            }
        });
    }

    /**
     * ANDROID DEBUG 打印LOGCAT
     **/
    @JavascriptInterface
    public void Vuetrace(String data) {
        LogUtils.d(data);
        ToastUtils.show(data);
    }

    // 存储商城账号密码
    @JavascriptInterface
    public void savePass(String account, String pass) {
        SettingsManagement.user().put("h5_shop_account", account);
        SettingsManagement.user().put("h5_shop_pass", pass);
    }

    // 获取商城账号密码
    @JavascriptInterface
    public String getPass() {
        String account = SettingsManagement.user().getString("h5_shop_account", "0").isEmpty() ? "0" : SettingsManagement.user().getString("h5_shop_account", "0");
        String pass = SettingsManagement.user().getString("h5_shop_pass", "0").isEmpty() ? "0" : SettingsManagement.user().getString("h5_shop_pass", "0");
        return account + "," + pass;
    }

    // 获取状态栏主题
    @JavascriptInterface
    public int getStatusTheme() {
        return guguWebUIProxy.isLightStatusBarTheme() ? 2 : 1;
    }

    // 设置状态栏主题
    @JavascriptInterface
    public void setStatusTheme(int theme) {
        guguWebUIProxy.setStatusBarTheme(theme == 2);
    }

    // 获取状态栏高度
    @JavascriptInterface
    public int getStatusHeight() {
        return guguWebUIProxy.getStatusBarHeight();
    }

    @JavascriptInterface
    public void setTitleBarStyleColor(String backgroundColor, String textColor) {
        guguWebUIProxy.setTitleBarStyle(parseColor(backgroundColor, ResourcesUtils.getColor(R.color.white)),
                parseColor(textColor, ResourcesUtils.getColor(R.color.color_222222)));
    }

    @ColorInt
    private int parseColor(String color, @ColorInt int def) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            LogUtils.e(e);
            return def;
        }
    }

    /**
     * 设置标题状态灯
     * <p>
     * Int TIP为成长值status提示数量。
     * <p>
     * 调用方法：this.setTip(TIP)
     **/
    @JavascriptInterface
    public void setTip(int tip) {
        guguWebUIProxy.setListTitleNew(tip);
    }

    /**
     * 标题栏显示或隐藏
     * <p>
     * 调用方法：this.showTitleBar(1)//显示  this.showTitleBar(0)//隐藏
     **/
    @JavascriptInterface
    public void showTitleBar(int state) {
        if (state == 1) {
            guguWebUIProxy.showTitleBar();
        } else {
            guguWebUIProxy.hideTitleBar();
        }
        guguWebUIProxy.setAutoShowTitleBar(false);
    }

    /**
     * 标题是否居中
     * <p>
     * 调用方法：this.setTitleCenter(page)//page=1->居中 page=null or 0 ->居左
     */
    @JavascriptInterface
    public void setTitleCenter(int page) {
        guguWebUIProxy.setTitleCenter(page);
    }

    /**
     * 标题栏返回按钮
     * <p>
     * 调用方法：this.showBackBtn(back) back=1->显示 back=null or back=0 ->隐藏
     **/
    @JavascriptInterface
    public void showBackBtn(int back) {
        guguWebUIProxy.showTitleBarBackBtn(back);
    }

    /**
     * 重置标题栏
     * <p>
     * 调用方法：resetTitleBar()//重置标题栏
     **/
    @JavascriptInterface
    public void resetTitleBar() {
        guguWebUIProxy.resetTitleBar();
        guguWebUIProxy.hideChannelBar();
    }

    /**
     * 隐藏头部栏
     */
    @JavascriptInterface
    public void hideHeader() {
        guguWebUIProxy.hideTitleBar();
        guguWebUIProxy.setAutoShowTitleBar(true);
    }

    /**
     * 设置标题栏右侧按钮文字
     */
    @JavascriptInterface
    public void setRightTitle(String title, String type) {
        guguWebUIProxy.setTitleBarRightBtnText(title, type);
    }

    /**
     * 设置标题主菜单
     * 参数1 ：标题
     * 参数2 ：传调用地址事件  暂时没有具体事件不传
     * 例：this.setPrimaryMenu(‘运营平台’，‘callback’)
     **/
    @JavascriptInterface
    public void setPrimaryMenu(String title, String callback) {
        guguWebUIProxy.setTitleBarPrimaryMenu(title, callback);

    }

    /**
     * 设置标题副菜单
     * 参数1 ：标题
     * 参数2 ：传调用地址事件  暂时没有具体事件传（h5）
     * 例：this.setMinorMenu(‘任务编辑’，‘callback’）
     **/
    @JavascriptInterface
    public void setMinorMenu(String title, String callback) {
        guguWebUIProxy.setTitleBarMinorMenu(title, callback);
    }

    /**
     * 返回
     * <p>
     * 调用方法：appBack()
     **/
    @JavascriptInterface
    public void appBack() {
        guguWebUIProxy.onBackPressed();
    }

    /**
     * 埋点统计
     * <p>
     * 调用方法：this.buriedPoint(str)
     **/
    @JavascriptInterface
    public void buriedPoint(String code) {
        AnalyticsUtil.trackEvent(code);
    }

    /**
     * 埋点统计
     * <p>
     * 调用方法：this.buriedBagPoint(code,key,value)
     **/
    @JavascriptInterface
    public void buriedBagPoint(String code, String key, String value) {
        AnalyticsUtil.trackEvent(code, key, value);
    }

    /**
     * 图片保存 多张
     **/
    @JavascriptInterface
    public void pictureDown(String imgUrl) {
        if (StringUtils.isStrEmpty(imgUrl)) {
            return;
        }

        guguWebUIProxy.showLoadingDialog(ResourcesUtils.getString(R.string.cloud_loading_text), true);
        String lst[] = imgUrl.split(",");
        for (int i = 0; i < lst.length; i++) {
            int finalI = i;
            new NewOfferRewardDownloadApi(guguWebUIProxy.getContextProxy().getContext(), new SingleTypeCallback<Object>(null) {
                @Override
                public void onSuccess(Object single) {
                    if (lst.length - 1 == finalI) {
                        guguWebUIProxy.dismissLoadingDialog();
                    }
                }

                @Override
                public void onFail(String failContent) {
                    guguWebUIProxy.dismissLoadingDialog();
                }
            }).download("", QiniuUtil.fixQiniuServerUrl(lst[i]));


        }
    }


    /**
     * 刷新App社区
     * <p>
     * 调用方法：communityRefurbish()
     **/
    @JavascriptInterface
    public void communityRefurbish() {
        // Posts CommonEvent(3) on the default EventBus for any registered subscriber.
        EventBus.getDefault().post(new CommonEvent(3));
    }

    @JavascriptInterface
    public void setRightBalance(int balance, String text) {
        guguWebUIProxy.showDiamondInTitleBarRightBtn(text, balance);
    }

    /**
     * 现金支付
     *
     * @param productId   商品id
     * @param productName 商品名称
     * @param rechargeId  支付渠道id
     * @param productMoney 商品金额
     */
    @JavascriptInterface
    public void payCash(String productId, String productName, String rechargeId, double productMoney) {
        PayUtil.pay(guguWebUIProxy.getContextProxy(), false, productId, productName, SettingsManagement.getUserId(), rechargeId, productMoney);
    }

    /**
     * 现金支付
     *
     * @param productId   商品id
     * @param productName 商品名称
     * @param rechargeId  支付渠道id
     * @param productMoney 商品金额
     * @param role_id     角色id
     * @param server_id   游戏区id
     * @param deviceNo    设备码
     * @param gameService 游戏服
     */
    @JavascriptInterface
    public void payCash(String productId, String productName, String rechargeId, double productMoney,
                        String role_id, String server_id, String deviceNo, String gameService) {
        PayUtil.pay(guguWebUIProxy.getContextProxy(), false, productId, productName, SettingsManagement.getUserId(), rechargeId, productMoney, role_id, server_id, deviceNo, gameService);
    }

    /**
     * 邀请活动分享
     * <p>
     * 调用方法：chumanWelfareInvitationShare()
     **/
    @JavascriptInterface
    public void chumanWelfareInvitationShare() {
        // JavascriptInterface methods run on a WebView background thread, so dialogs are built on
        // the main thread. The three listener methods are empty, so the page gets no share result.
        ContextUtil.runOnMainThread(() -> {
            ShareDialog shareDialog = new ShareDialog(guguWebUIProxy.getContextProxy().getContext());
            shareDialog.setShareModel(ShareUtil.ShareModel.createInviteShareModel());
            shareDialog.setOnShareResultListener(new OnShareResultListener() {
                @Override
                public void onShareComplete(String loginType) {
                }

                @Override
                public void onShareFail(String loginType) {
                }

                @Override
                public void onShareCancel() {
                }
            });
            shareDialog.show();
        });
    }

    /**
     * 出错反馈
     * <p>
     * 调用方法：chumanniangFeedback()
     **/
    @JavascriptInterface
    public void chumanniangFeedback() {
        FeedbackManager.openFeedbackActivity();
    }

    /**
     * 使用免费素材
     * <p>
     * 调用方法：AppUseMaterial(int)
     *
     * @param value 1 创建漫画，2 打开服装商店
     **/
    @JavascriptInterface
    public void AppUseMaterial(int value) {
        if (value == 1) {
            CreationPresenter.createComic(guguWebUIProxy.getContextProxy());
        } else if (value == 2) {
            ClothingStoreActivity.open(guguWebUIProxy.getContextProxy(), "2", 0);
        }
    }

    /**
     * 邀请好友规则
     * <p>
     * 调用方法：AppGoRule()
     **/
    @JavascriptInterface
    public void AppGoRule() {
        InviteActivity.open(guguWebUIProxy.getContextProxy());
    }

    /**
     * 关闭当前WebView
     * <p>
     * 调用方法：closeAPPWebView()
     **/
    @JavascriptInterface
    public void closeAPPWebView() {
        guguWebUIProxy.close();
    }

    /**
     * @param type 1漫画 2漫剧  3剧本
     */
    @JavascriptInterface
    public void readProduction(int type, String id) {
        switch (type) {
            case 1:
                ComicSerialsActivity.read(guguWebUIProxy.getContextProxy(), id, true);
                break;
            case 2:
                MovieSerialActivity.read(guguWebUIProxy.getContextProxy(), id, true);
                break;
            case 3:
                DramaSerialsActivity.openDetail(guguWebUIProxy.getContextProxy(), id);
                break;
        }
    }

    /**
     * @param type 1漫画 2漫剧  3剧本
     */
    @JavascriptInterface
    public void editProduction(int type, String id) {
        switch (type) {
            case 1:
                ComicSerialsActivity.edit(guguWebUIProxy.getContextProxy(), id);
                break;
            case 2:
                MovieSerialActivity.edit(guguWebUIProxy.getContextProxy(), id);
                break;
            case 3:
                DramaSerialsActivity.openToManage(guguWebUIProxy.getContextProxy(), id);
                break;
        }
    }


    /**
     * 开启绑定页面
     * <p>
     * 调用方法：addBankCard()
     **/
    @JavascriptInterface
    public void addBankCard() {
        UserBankCardActivity.open(guguWebUIProxy.getContextProxy());
    }

    /**
     * 打赏剧本
     * <p>
     * 调用方法：appreciate(String name,String cover,String id)
     **/
    @JavascriptInterface
    public void appreciate(String name, String cover, String id) {
        // The analytics event is sent even when the user is logged out and only sees the welcome
        // screen.
        AnalyticsUtil.trackEvent("sy110");

        if (SettingsManagement.isLogin()) {
            GivingGiftsDialog.openComicPlaysGift(id, cover, name).show(guguWebUIProxy.getSupportFragmentManager());
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }

    }

    /**
     * 添加角色
     **/
    @JavascriptInterface
    public void addRole() {
        // Setting CREATE_FLAG is what later makes the 1005 result be read as role creation and
        // makes the page get rashData() on success. When logged out, the flag is left unchanged.
        if (SettingsManagement.isLogin()) {
            mOpenFlag = CREATE_FLAG;
            isUploadImageNeedChecked = false;
            SpCharacterGalleryActivity.open(guguWebUIProxy.getContextProxy(), true);
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * 角色列表
     **/
    @JavascriptInterface
    public void goRoleList() {
        if (SettingsManagement.isLogin()) {
            isUploadImageNeedChecked = false;
            SpCharacterGalleryActivity.open(guguWebUIProxy.getContextProxy());
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * 客服助手举报聊天记录
     * <p>
     * 调用方法：webReport(int type,int friendId,String chatId)
     **/
    @JavascriptInterface
    public void webReport(int type, int friendId, String chatId) {
        if (SettingsManagement.isLogin()) {
            ReportActivity.open(guguWebUIProxy.getContextProxy(), chatId, type, friendId);
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * 登录含跳转链接
     * <p>
     * 调用方法：isLogin(url)
     **/
    @JavascriptInterface
    public void isLogin(String url) {
        // When logged out, the welcome screen opens and the URL is saved under key_h5_is_login_url
        // in the global settings for later use. When logged in, the page is told at once with
        // logined().
        if (!(SettingsManagement.isLogin())) {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
            SettingsManagement.global().put("key_h5_is_login_url", url);
        } else {
            guguWebUIProxy.callJsFunction("logined()");
        }
    }


    /**
     * 去app内打开剧本列表
     * <p>
     * 调用方法：openAppGroupList()
     **/
    @JavascriptInterface
    public void openAppGroupList() {
        // The chosen group comes back through the SelectDramaSerialsActivity handler at the top of
        // onActivityResult, as initShareDate.
        SelectDramaSerialsActivity.openForResult(guguWebUIProxy.getContextProxy());
    }


    /**
     * 添加海报
     **/
    @JavascriptInterface
    public void openCoverHome(String targetId) {
        // Opens the cover chooser with type 1, and the chosen URL comes back through the cover
        // handler in onActivityResult as getImagesUrl.
        CoverHomeActivity.openForResult(guguWebUIProxy.getContextProxy(), 1, targetId);
    }

    /**
     * 拉起键盘
     **/
    @JavascriptInterface
    public void laqijianpan() {
        KeyboardUtils.show(guguWebUIProxy.getWebView());
    }

    /**
     * 显示关闭按钮
     **/
    @JavascriptInterface
    public void setX(String isShow) {
        // Shows the close button only when the text parses to 1. "1" shows it, while "0" or "2"
        // hides it.
        guguWebUIProxy.setShowTitleBarCloseBtn(TypeParseUtil.parseInt(isShow) == 1);
    }

    /**
     * 分享
     *
     * @param shareType 分享方式
     * @param shareUrl  分享地址
     * @param title     分享标题
     * @param text      分享文本
     * @param imgUrl    分享图片
     * @param id        剧本ID值
     */
    @JavascriptInterface
    public void share(String shareType, String shareUrl, String title, String text, String imgUrl, String id) {
        LogUtils.d("web share type=" + shareType + "\n"
                + "----------url=" + shareUrl + "\n"
                + "----------title=" + title + "\n"
                + "-----------desc=" + text + "\n"
                + "-----------img=" + imgUrl);
        if (shareType == null) {
            return;
        }
        Observable.just(shareType)
                .observeOn(Schedulers.io())
                .map(type -> {
                    String targetPath = imgUrl;
                    if (GuguImageUtil.isBase64Image(targetPath)) {
                        //Base64 file
                        File file = FileUtil.getFile(FileUtil.getPublicPictureDir(), UUID.randomUUID().toString() + "." + GuguImageUtil.getBase64MimeType(targetPath));
                        GuguImageUtil.saveBase64Image(targetPath, file);
                        targetPath = file.getAbsolutePath();
                    }
                    return targetPath;
                })
                .compose(guguWebUIProxy.<String>bindLoadingAndLife(null, false))
                .subscribe(targetPath -> {
                    // Each outcome calls the matching page function and, if a listener is set,
                    // forwards the platform tag and id. Cancel forwards only the id.
                    SharePlatform.ShareActionCallback callback = new SharePlatform.ShareActionCallback() {
                        @Override
                        public void onShareActionSuccess(String tag, HashMap<String, String> hashMap) {
                            guguWebUIProxy.callJsFunction("shareSuccess()");
                            if (onSharedResultListener != null) {
                                onSharedResultListener.onShareSuccess(tag, id);
                            }
                        }

                        @Override
                        public void onShareActionFail(String tag, int i, Throwable throwable) {
                            guguWebUIProxy.callJsFunction("shareFailed()");
                            if (onSharedResultListener != null) {
                                onSharedResultListener.onShareFailed(tag, id);
                            }
                        }

                        @Override
                        public void onShareActionCancel(String tag) {
                            guguWebUIProxy.callJsFunction("shareCancel()");
                            if (onSharedResultListener != null) {
                                onSharedResultListener.onShareCancel(id);
                            }
                        }
                    };
                    ShareUtil.ShareModel shareModel = ShareUtil.ShareModel.createWebShareModel(shareUrl, title, text, targetPath);
                    int type = TypeParseUtil.parseInt(shareType);
                    // 1 QQ, 2 QQ空间, 3 微信, 4 朋友圈, 5 微博, 6 剪贴板
                    if (type == 1) {
                        ShareUtil.shareQQ(shareModel, callback);
                    } else if (type == 2) {
                        ShareUtil.shareQQZone(shareModel, callback);
                    } else if (type == 3) {
                        ShareUtil.shareWeChat(shareModel, callback);
                    } else if (type == 4) {
                        ShareUtil.shareWeChatMoment(shareModel, callback);
                    } else if (type == 5) {
                        ShareUtil.shareWeibo(shareModel, callback);
                    } else if (type == 6) {
                        ShareUtil.shareToClipboard(shareUrl, callback);
                    }
                    // Logged after dispatch for any type value, including ones that matched no
                    // branch.
                    LogUtils.d("web share success.");
                }, throwable -> {
                    LogUtils.e(throwable);
                    guguWebUIProxy.callJsFunction("shareFailed()");
                });
    }


    /**
     * 分享
     *
     * @param shareUrl 分享地址
     * @param title    分享标题
     * @param text     分享文本
     * @param imgUrl   分享图片
     * @param id       剧本ID值
     */
    @JavascriptInterface
    public void appShare(String shareUrl, String title, String text, String imgUrl, String id) {
        ContextUtil.runOnMainThread(() -> {
            ShareUtil.ShareModel shareModel = ShareUtil.ShareModel.createWebShareModel(shareUrl.trim(), title, text, imgUrl);
            ShareDialog shareDialog = new ShareDialog(guguWebUIProxy.getContextProxy().getContext());
            shareDialog.setShareModel(shareModel);
            shareDialog.setOnShareResultListener(new OnShareResultListener() {
                @Override
                public void onShareComplete(String loginType) {
                    guguWebUIProxy.callJsFunction("shareSuccess()");
                    if (onSharedResultListener != null) {
                        onSharedResultListener.onShareSuccess(loginType, id);
                    }
                }

                @Override
                public void onShareFail(String loginType) {
                    guguWebUIProxy.callJsFunction("shareFailed()");
                    if (onSharedResultListener != null) {
                        onSharedResultListener.onShareFailed(loginType, id);
                    }
                }

                @Override
                public void onShareCancel() {
                    guguWebUIProxy.callJsFunction("shareCancel()");
                    if (onSharedResultListener != null) {
                        onSharedResultListener.onShareCancel(id);
                    }
                }
            });
            shareDialog.show();
        });
    }



    /**
     * 分享
     *
     * @param shareUrl 分享地址
     * @param title    分享标题
     * @param text     分享文本
     * @param imgUrl   分享图片
     * @param id       剧本ID值
     */
    @JavascriptInterface
    public void appShare2(String shareUrl, String title, String text, String imgUrl, String id, int mode) {
        ContextUtil.runOnMainThread(() -> {
            ShareUtil.ShareModel shareModel = ShareUtil.ShareModel.createWebShareModel2(shareUrl.trim(), title, text, imgUrl, mode);
            ShareDialog shareDialog = new ShareDialog(guguWebUIProxy.getContextProxy().getContext());
            shareDialog.setShareModel(shareModel);
            shareDialog.setOnShareResultListener(new OnShareResultListener() {
                @Override
                public void onShareComplete(String loginType) {
                    guguWebUIProxy.callJsFunction("shareSuccess()");
                    if (onSharedResultListener != null) {
                        onSharedResultListener.onShareSuccess(loginType, id);
                    }
                }

                @Override
                public void onShareFail(String loginType) {
                    guguWebUIProxy.callJsFunction("shareFailed()");
                    if (onSharedResultListener != null) {
                        onSharedResultListener.onShareFailed(loginType, id);
                    }
                }

                @Override
                public void onShareCancel() {
                    guguWebUIProxy.callJsFunction("shareCancel()");
                    if (onSharedResultListener != null) {
                        onSharedResultListener.onShareCancel(id);
                    }
                }
            });
            shareDialog.show();
        });
    }

    /**
     * @param url
     * @param title
     * @param desc
     * @param imgUrl
     * @param id                   剧本ID
     * @param choice_state         作为分享模式传入
     * @param production_copywrite 为 2 时附带剧本数据
     */
    @JavascriptInterface
    public void appShare3(String url, String title, String desc, String imgUrl, String id,
                          int mode, String channel_id, int choice_state, int production_copywrite,
                          String choice_name) {
        ContextUtil.runOnMainThread(() -> {
            ShareUtil.ShareModel shareModel = ShareUtil.ShareModel.createWebShareModel2(url.trim(), title, desc, imgUrl, choice_state);

            ShareAndSubscribeDialog.RefData refData = null;
            if (production_copywrite == 2) {
                refData = ShareAndSubscribeDialog.RefData.fromDrama(channel_id, choice_name, false);
            }

            new ShareAndSubscribeDialog.Builder(guguWebUIProxy.getContextProxy().getContext())
                    .setShareData(shareModel)
                    .setCallback(loginType -> {
                        guguWebUIProxy.callJsFunction("shareSuccess()");
                        if (onSharedResultListener != null && !TextUtils.isEmpty(id)) {
                            onSharedResultListener.onShareSuccess(loginType, id);
                        }
                    }).setRefData(refData)
                    .build();
        });
    }

    @JavascriptInterface
    public void getCharacterData() {
        // The chosen character comes back as request 1028 and reaches the page as
        // successGetCharacterData.
        SpCharacterGalleryActivity.openForSelectCharacter(guguWebUIProxy.getContextProxy());
    }


    /**
     * 拉起订阅列表
     **/
    @JavascriptInterface
    public void openAppTake(String id) {
        guguWebUIProxy.showSubscribeBtn(id);
    }

    /**
     * 存储读取进度
     * <p>
     * param1 Object数据
     **/
    @JavascriptInterface
    public void saveTxt(String txt) {
        // The page's text is passed to DBManage unchanged. getGroupProgress and getProgress read
        // what it stores.
        DBManage.getInstance().addReadDramaHistory(txt);
    }


    /**
     * 读取系列进度
     * <p>
     * param1 系列id
     **/
    @JavascriptInterface
    public String getGroupProgress(String id) {
        ReadHistory readHistory = DBManage.getInstance().findLastDramaSerialsReadHistory(id);
        if (readHistory != null) {
            return readHistory.toString();
        }
        return "";
    }

    /**
     * 读取单篇进度
     * <p>
     * param1 故事id
     **/
    @JavascriptInterface
    public String getProgress(String id) {
        ReadHistory readHistory = DBManage.getInstance().findDramaReadHistory(id);
        if (readHistory != null) {
            return readHistory.toString();
        }
        return "";
    }

    /**
     * 打赏剧本系列
     * <p>
     * 调用方法：appreciateGroup(String name,String cover,String id)
     **/
    @JavascriptInterface
    public void appreciateGroup(String name, String cover, String id) {
        if (SettingsManagement.isLogin()) {
            GivingGiftsDialog.openPlaysGroupGift(id, cover, name).show(guguWebUIProxy.getSupportFragmentManager());
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * 投稿
     * <p>
     * 调用方法：contribute(Object)
     **/
    @JavascriptInterface
    public void contribute(String id) {
        ChannelSubmissionSearchActivity.open(guguWebUIProxy.getContextProxy(), id, 2);
    }

    /**
     * 调用剧本Url
     * <p>
     * 调用方法：this.getDramaUrl()
     **/
    @JavascriptInterface
    public String getDramaUrl() {
        return Config.getDramaServer();
    }

    /**
     * 验证状态
     * <p>
     * 调用方法：yaogaoStatus(id)
     **/
    @JavascriptInterface
    public int yaogaoStatus(String id) {
        return guguWebUIProxy.getCurrentChannelMode(id);
    }

    /**
     * 打开所属频道列表
     * <p>
     * 调用方法：goChannel(id,channelJumpId)
     **/
    @JavascriptInterface
    public void goChannel(String id, String channelJumpId) {
        // The channel list opens in edit mode when channelJumpId equals the current user id, and
        // in read mode otherwise.
        if (SettingsManagement.getUserId().equals(channelJumpId)) {
            ComicBelongChannelListActivityController.edit(guguWebUIProxy.getContextProxy(), id, 2);
        } else {
            ComicBelongChannelListActivityController.read(guguWebUIProxy.getContextProxy(), id, 2);
        }
    }

    /**
     * 调用剧本列表
     * <p>
     * 调用方法：goAPPdramaList()
     **/
    @JavascriptInterface
    public void goAPPdramaList() {
        // Sets RESULT_OK before closing, so the opener receives the result. changeDrama and
        // breakCardNum set the same result without closing.
        guguWebUIProxy.setActivityResult(Activity.RESULT_OK);
        guguWebUIProxy.close();
    }

    /**
     * 变更剧本
     * <p>
     * 调用方法：changeDrama()
     **/
    @JavascriptInterface
    public void changeDrama() {
        guguWebUIProxy.setActivityResult(Activity.RESULT_OK);
    }

    /**
     * 评论剧本
     * <p>
     * 调用方法：goCommentGroup(groupId,uid)
     **/
    @JavascriptInterface
    public void goCommentGroup(String groupId, String uid) {
        if (SettingsManagement.isLogin()) {
            CommentActivity.openComicPlaysGroupComment(guguWebUIProxy.getContextProxy(), uid, groupId, "0");
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * 评论剧本
     * <p>
     * 调用方法：goComment(id,uid)
     **/
    @JavascriptInterface
    public void goComment(String id, String uid) {
        AnalyticsUtil.trackEvent("sy102");
        boolean isCommentTask = false;
        if (SettingsManagement.isLogin()) {
            // The comment-task flag comes from the extra key_is_comment_task of the activity's
            // intent and defaults to false when there is no intent.
            if (guguWebUIProxy.getActivityIntent() != null) {
                isCommentTask = guguWebUIProxy.getActivityIntent().getBooleanExtra("key_is_comment_task", false);
            }
            CommentActivity.openComicScriptComment(guguWebUIProxy.getContextProxy(), uid, id, isCommentTask);
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * 打call
     * <p>
     * 调用方法：openAppCall(id,freeCall)
     **/
    @JavascriptInterface
    public void openAppCall(String id, int freeCall) {
        // freeCall 1 requests a free vote and shows its animation dialog on the main thread.
        // AppMessage() is called right after showing it, and the bottom dialog opened when the
        // animation closes calls AppMessage() again on its own success. Other values open only the
        // bottom dialog. Errors are logged and shown as a toast.
        if (freeCall == 1) {
            RepositoryProvider.providerStarRepository().freeVote(id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(guguWebUIProxy.bindToLifecycle())
                    .subscribe(roleVote -> {
                        MovieCallSvgaDialog movieCallSvgaDialog = new MovieCallSvgaDialog.Builder(guguWebUIProxy.getContextProxy().getContext(),
                                roleVote.img, id).create();
                        movieCallSvgaDialog.show();
                        movieCallSvgaDialog.setOnDismissListener(dialogInterface -> {
                            MovieCallBottomDialog.setView(guguWebUIProxy.getSupportFragmentManager(), id).setSuccessCall(s -> {
                                guguWebUIProxy.callJsFunction("AppMessage()");
                            });
                        });
                        guguWebUIProxy.callJsFunction("AppMessage()");
                    }, t -> {
                        LogUtils.e(t);
                        ToastUtils.show(ExceptionUtils.getDescription(t));
                    });

        } else {
            MovieCallBottomDialog.setView(guguWebUIProxy.getSupportFragmentManager(), id).setSuccessCall(s -> {
                guguWebUIProxy.callJsFunction("AppMessage()");
            });
        }
    }
    /**
     * 评论梦幻岛
     * <p>
     * 调用方法：goIslandComment(dreamId,uid)
     **/
    @JavascriptInterface
    public void goIslandComment(String dreamId, String uid) {
        if (SettingsManagement.isLogin()) {
            CommentActivity.openDreamComment(guguWebUIProxy.getContextProxy(), uid, dreamId, "0");
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * 保存故事文本
     * <p>
     * 调用方法：saveStoryTxt(Object)
     **/
    @JavascriptInterface
    public void saveStoryTxt(String storyTxt) {
        SettingsManagement.user().put("dream_story", storyTxt);
    }

    /**
     * 读取故事文本
     * <p>
     * 调用方法：getStoryTxt()
     **/
    @JavascriptInterface
    public String getStoryTxt() {

        // Returns the saved story text, or "" when nothing was saved.
        if (!SettingsManagement.user().getString("dream_story", "").isEmpty()) {
            return SettingsManagement.user().getString("dream_story", "");
        } else {
            return "";
        }
    }

    /**
     * 填写投诉理由
     * <p>
     * 调用方法：reportDreampixIsland(String dream_id)
     **/
    @JavascriptInterface
    public void reportDreampixIsland(String dream_id) {
        if (SettingsManagement.isLogin()) {
            ReportActivity.openReportContent(guguWebUIProxy.getContextProxy(), dream_id, ReportContentType.ISLAND);
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * 打赏信件
     * <p>
     * 调用方法：allaySorrowAppreciate(name,pic,id)
     **/
    @JavascriptInterface
    public void allaySorrowAppreciate(String name, String pic, String id) {
        if (SettingsManagement.isLogin()) {
            GivingGiftsDialog.openLetterGift(id, pic, name).show(guguWebUIProxy.getSupportFragmentManager());
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }

    }

    /**
     * 添加好友
     * <p>
     * 调用方法：driftBottleAddFriend(Object)
     **/
    @JavascriptInterface
    public void driftBottleAddFriend(String user_id) {
        if (SettingsManagement.isLogin()) {
            NewApplyAsFriendActivity.openNormal(guguWebUIProxy.getContextProxy(), user_id,false);
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * 梦幻岛音乐播放状态  1表示自动播放（默认）,0表示关闭. FM音乐播放，1.表示播放,0.暂停
     * <p>
     * 调用方法：saveDreampixIslandStatus(Object)
     **/
    @JavascriptInterface
    public void saveDreampixIslandStatus(String dramaAutoPlay) {
        SettingsManagement.user().put("h5_dream_music_status", dramaAutoPlay);
    }


    /**
     * 梦幻岛音乐播放状态  1表示自动播放（默认）,0表示关闭 FM音乐播放，1.表示播放,0.暂停
     * <p>
     * 调用方法：getDreampixIslandStatus()
     **/
    @JavascriptInterface
    public String getDreampixIslandStatus() {

        if (!SettingsManagement.user().getString("h5_dream_music_status", "1").isEmpty()) {
            return SettingsManagement.user().getString("h5_dream_music_status", "1");
        } else {
            return "1";
        }
    }


    /**
     * 评论回复/举报操作
     * <p>
     * 调用方法：reportDreampixIslandComments(评论的Id,String 评论的内容)
     **/
    @JavascriptInterface
    public void reportDreampixIslandComments(String commentId, String commentContent) {
        // Unlike the FM variant below, this one shows the dialog without checking the login state.
        showOperationDialog(commentId, commentContent, ReportContentType.ISLAND_COMMENT);
    }

    /**
     * FM评论回复/举报操作
     *
     * @param commentId
     * @param commentContent
     */
    @JavascriptInterface
    public void reportDreampixIslandFmComments(String commentId, String commentContent) {
        if (SettingsManagement.isLogin()) {
            showOperationDialog(commentId, commentContent, ReportContentType.FM_COMMENT);
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * Moves to the main thread through a one-item observable bound to the host's lifecycle, then
     * hides the keyboard before showing the action sheet. Button 0 sends the escaped id and
     * content to reply() as a single quoted string joined by a comma, for example reply('12,hi').
     * Button 1 opens the report screen with the given content type.
     */
    private void showOperationDialog(String commentId, String commentContent, ReportContentType fmComment) {
        Observable.just(1)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(guguWebUIProxy.bindToLifecycle())
                .subscribe(o -> {
                    // 隐藏软键盘
                    KeyboardUtils.hide(guguWebUIProxy.getWebView());

                    new ActionSheet.Builder(guguWebUIProxy.getContextProxy().getContext())
                            .setAction("回复", "举报")
                            .setCancelText("取消")
                            .setActionListener(new ActionSheet.ActionListener() {
                                @Override
                                public void onActionClick(ActionSheet actionSheet, int whichButton) {
                                    actionSheet.hide();

                                    if (whichButton == 0) {
                                        // 回复
                                        guguWebUIProxy.callJsFunction("reply('" + H5DreamActivity.escapeJsString(commentId) + "," + H5DreamActivity.escapeJsString(commentContent) + "')");

                                    } else if (whichButton == 1) {
                                        // 举报
                                        ReportActivity.openReportContent(guguWebUIProxy.getContextProxy(), commentId, fmComment);
                                    }
                                }

                                @Override
                                public void onCancel(ActionSheet actionSheet) {
                                }
                            })
                            .show();
                });
    }


    /**
     * vr列表
     * <p>
     * 调用方法：JIgetVRImages()
     **/
    @JavascriptInterface
    public String JIgetVRImages() {
        // Returns null when the host has no intent. Otherwise it returns the "img_list" extra
        // after QiniuUtil adjusts the URL.
        String images = null;
        if (guguWebUIProxy.getActivityIntent() != null) {
            images = QiniuUtil.fixQiniuServerUrl(guguWebUIProxy.getActivityIntent().getStringExtra("img_list"));
        }
        return images;
    }


    /**
     * 商品评论
     * <p>
     * 调用方法：gochupinComment(Object)
     **/
    @JavascriptInterface
    public void gochupinComment(String goodsId) {
        if (SettingsManagement.isLogin()) {
            CommentActivity.openProductComment(guguWebUIProxy.getContextProxy(), "", goodsId, "0");
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * 打开作品
     * <p>
     * 调用方法：goZuopin(stype,id)
     **/

    @JavascriptInterface
    public void goZuopin(int stype, String id) {
        // 1 opens the comic reader with false as the last argument and 2 opens the drama detail.
        // Any other value shows a toast asking the user to upgrade.
        if (stype == 1) {
            ComicSerialsActivity.read(guguWebUIProxy.getContextProxy(), id, false);
        } else if (stype == 2) {
            DramaSerialsActivity.openDetail(guguWebUIProxy.getContextProxy(), id);
        } else {
            ToastUtils.show("请升级新版");
        }
    }


    /**
     * 设置页面返回结果
     * <p>
     * 调用方法：breakCardNum()
     **/
    @JavascriptInterface
    public void breakCardNum() {
        guguWebUIProxy.setActivityResult(Activity.RESULT_OK);
    }

    /**
     * 角色卡编辑
     * <p>
     * 调用方法：goCharacter(角色id)
     **/
    @JavascriptInterface
    public void goCharacter(String character_id) {
        if (SettingsManagement.isLogin()) {
            // When the editor panel closes, the page is told to reload through
            // AppReloadCharacter('success').
            CharacterCardEditorPanel.showInEditorMode(guguWebUIProxy.getSupportFragmentManager(), character_id)
                    .setOnDismissListener(dialogInterface -> guguWebUIProxy.callJsFunction("AppReloadCharacter('success')"));
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * 开启抽卡详情页面
     * <p>
     * 调用方法：goSsrCard()
     **/
    @JavascriptInterface
    public void goSsrCard(String card_uid) {
        if (SettingsManagement.isLogin()) {
            // Fetches the card first. A card of type 3 opens the single movie only when cardObjId
            // is non-empty, so a type 3 card without one does nothing. Every other type opens the
            // card detail screen.
            RepositoryProvider.providerMovieEgg().getCardInfo(card_uid)
                    .compose(guguWebUIProxy.<Card>bindLoadingAndLife(null, false))
                    .subscribe(card -> {
                        if (card.type == 3) {
                            if (!TextUtils.isEmpty(card.cardObjId)) {
                                AnalyticsUtil.trackEvent("ryy302", "type", "漫剧");
                                MoviePresenter.readMovieSingle(guguWebUIProxy.getContextProxy(), card.cardObjId, false, false);
                            }
                        } else {
                            CardDetailActivity.open(guguWebUIProxy.getContextProxy(), card);
                        }
                    });
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * 开启扭一扭界面
     * <p>
     * 调用方法：goGachapon()
     **/
    @JavascriptInterface
    public void goGachapon() {
        if (SettingsManagement.isLogin()) {
            MovieEggActivity.open(guguWebUIProxy.getContextProxy());
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * 开启VIP弹窗
     * <p>
     * 调用方法：rechargeMessage()
     **/
    @JavascriptInterface
    public void rechargeMessage() {
        if (SettingsManagement.isLogin()) {
            BuyVipDialogFragment.show(guguWebUIProxy.getSupportFragmentManager());
        } else {
            WelcomeActivity.openWelcome(guguWebUIProxy.getContextProxy(), true);
        }
    }

    /**
     * Delivered only between onSubscribe and onUnsubscribe. Any VipPrice posted on the bus is
     * reported to the page as a successful payment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyVipSuccess(VipPrice m) {
        guguWebUIProxy.callJsFunction("AppMessage('paySuccess')");
    }

    /**
     * 开启直播间
     * <p>
     * 调用方法：enterLiveRoom(liveRoomId)
     **/
    @JavascriptInterface
    public void enterLiveRoom(String liveRoomId) {
        LiveAudienceActivity.open(guguWebUIProxy.getContextProxy(), liveRoomId);
    }

    /**
     * 调用封面编辑器
     * <p>
     * 调用方法：goCoverEditor(type,id)
     *
     * @param type //1: 漫画 ， 2: 漫剧
     * @param id   //作品id
     **/
    @JavascriptInterface
    public void goCoverEditor(int type, String id) {
        // Types 1 and 2 pass through and anything else becomes 0, so type 5 opens the editor with
        // 0.
        int t = type == 1 || type == 2 ? type : 0;
        CoverHomeActivity.openForResult(guguWebUIProxy.getContextProxy(), t, id, true);
    }

    /**
     * 阅读单部作品
     * <p>
     * 调用方法：readSingleWorks(type,id)
     *
     * @param type 1: 漫画 ， 2: 漫剧
     */
    @JavascriptInterface
    public void readSingleWorks(int type, String id) {
        if (type == 1) {
            ReadComicUtil.open(guguWebUIProxy.getContextProxy(), id);
        } else if (type == 2) {
            MoviePresenter.readMovieSingle(guguWebUIProxy.getContextProxy(), id);
        }
    }

    /**
     * 编辑单部作品
     * <p>
     * 调用方法：editSingleWorks(type,id)
     *
     * @param type 1: 漫画 ， 2: 漫剧
     * @param id
     */
    @JavascriptInterface
    public void editSingleWorks(int type, String id) {
        if (type == 1) {
            CreationPresenter.editComic(guguWebUIProxy.getContextProxy(), id);
        } else if (type == 2) {
            MoviePresenter.editMovieSingle(guguWebUIProxy.getContextProxy(), id);
        }
    }

    /**
     * 绑定账号
     * <p>
     * 调用方法：goBind(type)
     */
    @JavascriptInterface
    public void goBind(int type) {
        guguWebUIProxy.onBind(type);
    }

    @JavascriptInterface
    public void openWeChat() {
        guguWebUIProxy.openWeChat();
    }

    /**
     * 上报页面数据
     *
     * @param page 页面对象
     */
    @JavascriptInterface
    public void enterWebPage(String page) {
        AnalyticsUtil.onPageStart(page);
    }

    /**
     * 记录页面离开数据
     *
     * @param page 页面对象
     */
    @JavascriptInterface
    public void leaveWebPage(String page) {
        AnalyticsUtil.onPageEnd(page);
    }

    /**
     * 获取运行模式
     */
    @JavascriptInterface
    public String getMode() {
        // Always returns the fixed mode string. getVerson likewise returns a fixed string.
        return "OFFICIAL";
    }

    @JavascriptInterface
    public String getVerson() {
        return "android_4.8.7";
    }

    /**
     * Receives the outcome of share, appShare and appShare2, and only the success of appShare3.
     * Success and failure carry the platform tag and the page's id, while cancel carries only the
     * id.
     */
    public interface OnSharedResultListener {
        void onShareSuccess(String shareType, String id);

        void onShareFailed(String shareType, String id);

        void onShareCancel(String id);
    }
}
