/*
 * Exposes native app functions to the shop web page through a WebView JavaScript bridge, where
 * each annotated public method can be called from script. Every call is forwarded to the one
 * H5ShopActivity given at construction, which serves as the shared state for navigation, title-bar
 * changes, image saving and picking, payment and sharing, or else to static helpers and analytics.
 * Calls that change title-bar views are posted to the main thread, because bridge methods run off
 * the UI thread; the rest call straight through. Shop credentials persist in user settings between
 * savePass and getPass.
 */
package com.evneren.gugu.modules.web_h5.interfaces;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;

import cn.sharesdk.framework.Platform;

import com.evneren.gugu.common.interfaces.IOnekeySharePlatform;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.conference.imagepicker.ImagePicker;
import com.evneren.gugu.modules.conference.imagepicker.activity.ImageGridActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.creation.CreationPresenter;
import com.evneren.gugu.modules.feedback.FeedbackManager;
import com.evneren.gugu.modules.invite_activity.InviteActivity;
import com.evneren.gugu.modules.pay.utils.PayUtil;
import com.evneren.gugu.modules.spdiy.cloudsp.clothing.ClothingStoreDialog;
import com.evneren.gugu.modules.user.controllers.DiamondConvertController;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.web_h5.H5ShopActivity;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;

import org.greenrobot.eventbus.EventBus;

public class H5ShopJSInterface {
    /**
     * The host activity that every bridge call acts on; it is assigned only in the constructor.
     */
    private H5ShopActivity h5ShopActivity;

    public H5ShopJSInterface(H5ShopActivity h5ShopActivity) {
        this.h5ShopActivity = h5ShopActivity;
    }

    @JavascriptInterface
    public String getVerson() {
        // Hard-coded literal reported to the page, not read from the installed package info.
        return "android_4.6.3";
    }

    @JavascriptInterface
    public void goldDiamond(final String code) {
        DiamondLackUtils.onShowDialog(h5ShopActivity, code);
    }

    @JavascriptInterface
    public String getUserData() {
        String token = "";
        // An unregistered user gets the welcome screen and the shop activity finishes, so the page
        // receives an empty string instead of a token.
        if (!Settings.isRegistered()) {
            WelcomeActivity.openWelcome(h5ShopActivity, true);
            h5ShopActivity.finish();
        } else {
            token = SettingsManagement.getUserToken();
        }
        return token;
    }

    @JavascriptInterface
    public void pay() {
        // 充值
        DiamondConvertController.open(h5ShopActivity, 1005, 1, DiamondConvertController.class);
    }

    @JavascriptInterface
    public void setTitle(String title) {
        CreateUtils.trace(this, "call setTitle:" + title);
        h5ShopActivity.setTitle(title);
    }

    @JavascriptInterface
    public void setListTitle(String title) {
        h5ShopActivity.setListTitle(title);
    }

    @JavascriptInterface
    public void goHomepage(String user_id) {//跳转到个人主页
        AnotherNewActivity.open(h5ShopActivity, user_id);
    }

    @JavascriptInterface
    public String getMode() {
        //OFFICIAL 官方版
        return "OFFICIAL";
    }

    @JavascriptInterface
    public void saveImage(final String src) {
        h5ShopActivity.saveImage(src);
    }

    @JavascriptInterface
    public void goNewBanner(String href) {
        NewsActivity.open(h5ShopActivity, href);
    }

    @JavascriptInterface
    public void upLoadImg(int width, int height) {
        // The target size is stored on the activity before the picker starts, so it is already set
        // when the picked image comes back under request code 1008.
        h5ShopActivity.setImg_width(width);
        h5ShopActivity.setImg_height(height);
        // The picker is a shared singleton, so the single-selection mode set here stays on that
        // instance after this call.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setMultiMode(false);
        Intent intent = new Intent(h5ShopActivity, ImageGridActivity.class);
        h5ShopActivity.startActivityForResult(intent, 1008);
    }

    //接收vue发出的跟踪行为
    @JavascriptInterface
    public void Vuetrace(String trace) {
        // The page's trace text is passed as both trace arguments.
        CreateUtils.trace(this, trace, trace);
    }

    @JavascriptInterface
    public void savePass(String account, String pass) {
        // Both values go into the per-user settings store under fixed keys that getPass reads
        // back.
        SettingsManagement.user().put("h5_shop_account", account);
        SettingsManagement.user().put("h5_shop_pass", pass);
    }

    @JavascriptInterface
    public String getPass() {
        // Builds an "account,password" string and puts 0 in place of an empty value; missing keys
        // already default to 0. For example, an empty stored account with password abc gives
        // 0,abc, and account shop1 with an empty password gives shop1,0.
        if (SettingsManagement.user().getString("h5_shop_account", "0").isEmpty()) {
            return "0," + (SettingsManagement.user().getString("h5_shop_pass", "0").isEmpty() ? "0" : SettingsManagement.user().getString("h5_shop_pass", "0"));
        } else {
            return (SettingsManagement.user().getString("h5_shop_account", "0")) + "," + (SettingsManagement.user().getString("h5_shop_pass", "0").isEmpty() ? "0" : SettingsManagement.user().getString("h5_shop_pass", "0"));
        }
    }

    @JavascriptInterface
    public void setTip(int type) {
        h5ShopActivity.setListTitleNew(type);
    }

    @JavascriptInterface
    public void saveChatDataSucceed() {
        // Closes through IntentUtil, while closeAPPWebView calls finish() directly.
        IntentUtil.closeActivity(h5ShopActivity);
    }

    @JavascriptInterface
    public void buyPicture() {
        UmengTrackUtils.H5ShopBuyImg();
    }

    /**
     * ==========================App NavigationBar=================================
     */

    //显示/隐藏 顶部操作条
    @JavascriptInterface
    public void showTitleBar(final int state) {
        // Bridge calls arrive on a WebView worker thread, so the view change is posted to the main
        // thread; any state other than 1 hides the bar.
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Inside the Runnable, this refers to the anonymous Runnable, not the bridge
                // object.
                CreateUtils.trace(this, "call showTitleBar:" + state);
                if (state == 1) {
                    h5ShopActivity.showTitleBar();
                } else {
                    h5ShopActivity.hideTitleBar();
                }
            }
        });
    }

    //设置标题居中
    @JavascriptInterface
    public void setTitleCenter(final int state) {
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CreateUtils.trace(this, "call setTitleCenter:" + state);
                // Nothing happens when there is no title bar; 1 centers the title and any other
                // value aligns it to the start.
                if (h5ShopActivity.getTitleBar() != null) {
                    h5ShopActivity.getTitleBar().setTitleGravity(state == 1 ? Gravity.CENTER : Gravity.START);
                }
            }
        });
    }

    //显示/隐藏 返回按钮
    @JavascriptInterface
    public void showBackBtn(final int state) {
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CreateUtils.trace(this, "call showBackBtn:" + state);
                // 1 shows the back button; any other value uses GONE, so the button takes no
                // layout space.
                if (h5ShopActivity.getTitleBar() != null) {
                    h5ShopActivity.getTitleBar().setBackBtnVisibility(state == 1 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    //重置顶部操作条
    @JavascriptInterface
    public void resetTitleBar() {
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CreateUtils.trace(this, "call resetTitleBar");
                // The reset runs only when a title bar exists; showTitleBar(1) then posts another
                // main-thread task, so the bar becomes visible after this task ends.
                if (h5ShopActivity.getTitleBar() != null) {
                    h5ShopActivity.getTitleBar().resetDefault();
                    showTitleBar(1);
                }
            }
        });
    }

    //设置右按钮文本
    @JavascriptInterface
    public void setRightTitle(String title, String callBack) {
        h5ShopActivity.setRightBtnText(title, callBack);
    }

    @JavascriptInterface
    public void setPrimaryMenu(String json, final String OnClick) {
        h5ShopActivity.setPrimaryMenu(json, OnClick);
    }

    @JavascriptInterface
    public void setMinorMenu(String json, final String OnClick) {
        h5ShopActivity.setMinorMenu(json, OnClick);
    }

    //App 左按钮事件
    @JavascriptInterface
    public void appBack() {
        h5ShopActivity.onBackPressed();
    }

    //友盟统计埋点
    @JavascriptInterface
    public void buriedPoint(String eventId) {
        // eventId must be non-null because equals is called on it; this one id goes to the
        // phone-message click tracker with a fixed label, and every other id goes to the generic
        // tracker.
        if (eventId.equals("UM_20170713_01")) {
            UmengTrackUtils.clickSendPhoneMsg("店铺注册");
        } else {
            UmengTrackUtils.track(eventId);
        }
    }

    //通用事件友盟统计
    @JavascriptInterface
    public void buriedBagPoint(String object, String tag, String value) {
        // The three strings from the page go unchanged to the shared analytics manager.
        UMAnalyticsManager.getInstance().trackEvent(object, tag, value);
    }

    //接收即将下载的图片
    @JavascriptInterface
    public void pictureDown(final String listURL) {
        h5ShopActivity.saveImageList(listURL);
    }

    // 社区刷新
    @JavascriptInterface
    public void communityRefurbish() {
        // Posts a CommonEvent with code 3 on the default EventBus; subscribers to that event do
        // the refresh, and this method does not wait for them.
        EventBus.getDefault().post(new CommonEvent(3));
    }

    // 设置右按钮余额
    @JavascriptInterface
    public void setRightBalance(int type, String money) {
        // Uses the setRightBtnText overload that takes an int type, unlike setRightTitle, which
        // passes a callback string; the arguments go in the reverse order of this method's
        // parameters.
        h5ShopActivity.setRightBtnText(money, type);
    }

    @JavascriptInterface
    public void payCash(String title, String message, String pid, double money) {
        // The activity is wrapped in a ContextProxy for the payment helper, and the current user
        // id from settings is added to the page's title, message, product id and amount.
        PayUtil.pay(new ContextProxy(h5ShopActivity), false, title, message, SettingsManagement.getUserId(), pid, money);
    }

    //福利邀请分享
    @JavascriptInterface
    public void chumanWelfareInvitationShare() {
        ContextUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built and shown on the main thread; the listener is attached
                // before show and records the platform name each time a share completes.
                final ShareDialog shareDialog = new ShareDialog(h5ShopActivity);
                shareDialog.onShowShare(ShareUtil.ShareModel.createInviteShareModel());
                shareDialog.setiOnekeySharePlatform(new IOnekeySharePlatform() {
                    @Override
                    public void onShareComplete(Platform platform) {
                        UmengTrackUtils.inviteSuccess(platform.getName());
                    }
                });
                shareDialog.show();
            }
        });
    }

    // 漫娘反馈
    @JavascriptInterface
    public void chumanniangFeedback(){
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A333);
        FeedbackManager.openFeedbackActivity();
    }

    /**
     * 1代表漫画编辑器，2代表服装商店
     */
    @JavascriptInterface
    public void AppUseMaterial(int type){
        // Values other than 1 or 2 are ignored without any effect.
        if (type == 1) {
            CreationPresenter.createComic(h5ShopActivity);
        }else if (type==2){
            ClothingStoreDialog.openClothingShop("2", 0, h5ShopActivity.getSupportFragmentManager());
        }
    }

    @JavascriptInterface
    public void AppGoRule() {
        InviteActivity.open(h5ShopActivity);
    }

    /**
     * 关闭当前网页
     */
    @JavascriptInterface
    public void closeAPPWebView(){
        h5ShopActivity.finish();
    }
}
