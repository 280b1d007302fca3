/*
 * Exposes methods that JavaScript in a WebView page can call to reach native features of the
 * hosting activity. These cover sharing to social platforms, opening comment, report,
 * friend-request and gift screens, and keeping small strings in user settings. Each call is passed
 * on to the activity given to the constructor, which is also handed to the parent class. Actions
 * that need an account check registration first and otherwise open the welcome screen. Values
 * saved by one call, such as the story text and the music status, are read back by the matching
 * getter through the same settings keys.
 */
package com.evneren.gugu.modules.web_h5.interfaces;

import android.webkit.JavascriptInterface;

import cn.sharesdk.framework.Platform;

import com.evneren.gugu.common.interfaces.IOnekeySharePlatform;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.im.contact.apply.ApplyAsFriendActivity;
import com.evneren.gugu.modules.im.contact.report.ReportActivity;
import com.evneren.gugu.modules.im.contact.report.enums.ReportContentType;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.web_h5.H5DreamActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.TypeParseUtil;

public class H5DreamJSInterface extends GuguJsSDK {
    /**
     * Activity that every call is forwarded to; it is set once in the constructor.
     */
    private H5DreamActivity h5Activity;

    public H5DreamJSInterface(H5DreamActivity h5ShopActivity) {
        super(h5ShopActivity);
        h5Activity = h5ShopActivity;
    }

    @JavascriptInterface
    @Override
    public void share(String type, String url, String title, String desc, String img, String dramaId) {
        // The numeric type picks the platform: 1 shareQQ, 2 shareQQZone, 3 shareWeiChat, 4
        // ShareWeiChatMoment, 5 shareSina; any other value shares nothing, and dramaId is not used
        // in this method.
        int int_type = TypeParseUtil.parseInt(type);
        CreateUtils.trace(this,
                "type=" + type + "\n" +
                        "----------url=" + url + "\n" +
                        "----------title=" + title + "\n" +
                        "-----------desc=" + desc + "\n" +
                        "-----------img=" + img);

        // One model built from the page's url, title, description and image serves whichever
        // platform is chosen, and each platform reports back to the activity's listener.
        ShareUtil.ShareModel model = ShareUtil.ShareModel.createWebShareModel(url, title, desc, img);
        if(int_type == 1) {
            ShareUtil.get().shareQQ(model, h5Activity.getPlatformActionListener());
        } else if(int_type == 2) {
            ShareUtil.get().shareQQZone(model, h5Activity.getPlatformActionListener());
        } else if(int_type == 3) {
            ShareUtil.get().shareWeiChat(model, h5Activity.getPlatformActionListener());
        } else if(int_type == 4) {
            ShareUtil.get().ShareWeiChatMoment(model, h5Activity.getPlatformActionListener());
        } else if(int_type == 5) {
            ShareUtil.get().shareSina(model, h5Activity.getPlatformActionListener());
        }
    }


    @JavascriptInterface
    @Override
    public void appShare(String url, String title, String desc, String img, String dramaId) {
        // JavaScript interface calls arrive on a WebView background thread, so the dialog is built
        // and shown on the UI thread.
        h5Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The URL has surrounding whitespace trimmed before it goes into the share model.
                ShareUtil.ShareModel model = ShareUtil.ShareModel.createWebShareModel(url.trim(), title, desc, img);
                ShareDialog shareDialog = new ShareDialog(h5Activity);
                shareDialog.onShowShare(model);
                // Completion is forwarded to the activity only for shares tied to a drama id;
                // without one the dialog still shows but the activity is not told.
                if(!TPUtil.isStrEmpty(dramaId))
                    shareDialog.setiOnekeySharePlatform(new IOnekeySharePlatform() {
                        @Override
                        public void onShareComplete(Platform platform) {
                            h5Activity.onShareComplete(platform);
                        }
                    });
                shareDialog.show();
            }
        });
    }

    @JavascriptInterface
    public void appShare2(String url, String title, String desc, String img, String dramaId, int type) {
        h5Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same flow as appShare, except that the extra type argument goes into
                // createWebShareModel2.
                ShareUtil.ShareModel model = ShareUtil.ShareModel.createWebShareModel2(url.trim(), title, desc, img, type);
                ShareDialog shareDialog = new ShareDialog(h5Activity);
                shareDialog.onShowShare(model);
                if(!TPUtil.isStrEmpty(dramaId))
                    shareDialog.setiOnekeySharePlatform(new IOnekeySharePlatform() {
                        @Override
                        public void onShareComplete(Platform platform) {
                            h5Activity.onShareComplete(platform);
                        }
                    });
                shareDialog.show();
            }
        });
    }

    //    设置title 菜单
    @JavascriptInterface
    public void categoryList(String str) {
        CreateUtils.trace(this,str);
        // The raw string from the page goes to the activity unchanged; the call is skipped when no
        // activity is held.
        if (h5Activity != null)
            h5Activity.onSetPopup(str);
    }

    @JavascriptInterface
    public void goIslandComment(String id, String author_id) {
        // Unregistered users get the welcome screen instead; the comment screen receives the
        // author id, the island id and a fixed "0".
        if (Settings.isRegistered())
            CommentActivity.openDreamComment(new ContextProxy(h5Activity), author_id, id, "0");
        else
            WelcomeActivity.openWelcome(h5Activity, true);
    }

    @JavascriptInterface
    public void saveStoryTxt(String str) {
        // Stored under the user settings key "dream_story", the key that getStoryTxt reads.
        SettingsManagement.user().put("dream_story", str);
    }

    @JavascriptInterface
    public String getStoryTxt() {
        // Yields the saved story, or an empty string when nothing is stored.
        return SettingsManagement.user().getString("dream_story", "").isEmpty() ? "" : SettingsManagement.user().getString("dream_story", "");
    }

    @JavascriptInterface
    public void setTitlePopup(String title) {
        if (h5Activity != null) {
            h5Activity.setTitlePopup(title);
        }
    }
    /**
     * 举报  梦幻岛
     * */
    @JavascriptInterface
    public void reportDreampixIsland(String id) {

        // Reporting needs a registered user; otherwise the welcome screen opens.
        if (Settings.isRegistered()) {
            if (h5Activity != null)
                ReportActivity.openReportContent(h5Activity, id, ReportContentType.ISLAND);
        } else
            WelcomeActivity.openWelcome(h5Activity, true);
    }
    /**
     * 举报  梦幻岛 评论
     * */
    @JavascriptInterface
    public void reportDreampixIslandComments(String id, String nickname) {
        // Unlike the FM comment report below, this path has no registration check and leaves the
        // next step to the activity's operation dialog.
        h5Activity.showOperationDialog(id, nickname, ReportContentType.ISLAND_COMMENT);
    }
    /**
     * 送信 梦幻岛
     * */
    @JavascriptInterface
    public void allaySorrowAppreciate(String id, String author_id, String author_name) {
        if (Settings.isRegistered()) {
            // The gift dialog is a fragment, so it is shown through the activity's support
            // fragment manager.
            GivingGiftsDialog giftsDialog = GivingGiftsDialog.openLetterGift(author_name, author_id, id);
            giftsDialog.show(h5Activity.getSupportFragmentManager());
        } else
            WelcomeActivity.openWelcome(h5Activity, true);
    }

    /**
     * 梦幻岛 加好友
     * */
    @JavascriptInterface
    public void driftBottleAddFriend(String uid) {
        if (Settings.isRegistered())
            ApplyAsFriendActivity.open(h5Activity, uid);
        else
            WelcomeActivity.openWelcome(h5Activity, true);
    }

    /**
     * 保存 梦幻岛s音乐状态
     * */
    @JavascriptInterface
    public void saveDreampixIslandStatus(String status) {
        // Saved under "h5_dream_music_status", the same key that getDreampixIslandStatus reads.
        SettingsManagement.user().put("h5_dream_music_status", status);
    }

    /**
     * 获取 梦幻岛s音乐状态
     * */
    @JavascriptInterface
    public String getDreampixIslandStatus() {
        // Falls back to "1" both when no status was saved and when an empty string was saved.
        return SettingsManagement.user().getString("h5_dream_music_status", "1").isEmpty() ?
                "1" : SettingsManagement.user().getString("h5_dream_music_status", "1");
    }

    /**
     * 举报  梦Fm 评论
     * */
    @JavascriptInterface
    public void reportDreampixIslandFmComments(String id, String nickname) {
        if (Settings.isRegistered()) {
            if (h5Activity != null)
                h5Activity.showOperationDialog(id, nickname, ReportContentType.FM_COMMENT);
        } else
            WelcomeActivity.openWelcome(h5Activity, true);
    }

    @Override
    @JavascriptInterface
    public void isLogin(String url){
        // Unregistered users go to the welcome screen, and the page URL is put in global settings
        // under "key_h5_is_login_url"; registered users go straight to the activity's create
        // screen.
        if (!Settings.isRegistered()) {
            WelcomeActivity.openWelcome(h5Activity, true);
            SettingsManagement.global().put("key_h5_is_login_url", url);
        } else h5Activity.openCreate();
    }
}
