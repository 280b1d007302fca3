/*
 * Bridges a drama-reading WebView page to its hosting activity, adding image picking,
 * read-progress storage, gift, comment, channel and drama-selection calls on top of the shop
 * bridge. Each picture request first stores the requested width and height on the activity and
 * then opens a picker. Reading records are written to and read from the app database as strings.
 * Several calls set the activity result to RESULT_OK so the opener gets an OK result. Calls that
 * need an account check registration first and otherwise open the welcome screen.
 */
package com.evneren.gugu.modules.web_h5.interfaces;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import cn.sharesdk.framework.Platform;

import com.evneren.gugu.common.db.DBManage;
import com.evneren.gugu.common.interfaces.IOnekeySharePlatform;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.ShareUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.module.channel.submission_search.ChannelSubmissionSearchActivity;
import com.evneren.gugu.modules.channel.controllers.ComicBelongChannelListActivityController;
import com.evneren.gugu.modules.comment.CommentActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.create.views.android.dialog.publish.ShareDialog;
import com.evneren.gugu.modules.drama.serial.SelectDramaSerialsActivity;
import com.evneren.gugu.modules.spdiy.activity.SpCharacterGalleryActivity;
import com.evneren.gugu.modules.user.dialog.GivingGiftsDialog;
import com.evneren.gugu.modules.user.domain.ReadHistory;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.web_h5.H5ShopActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.TypeParseUtil;

public class H5PlaysInterfaces extends H5ShopJSInterface {

    /**
     * The same activity the parent holds, kept under its concrete type so that its drama-specific
     * methods can be called.
     */
    private H5PlaysActivity h5PlaysActivity;

    public H5PlaysInterfaces(H5ShopActivity h5ShopActivity) {
        super(h5ShopActivity);
        // The constructor needs an H5PlaysActivity; any other H5ShopActivity fails this cast.
        this.h5PlaysActivity = (H5PlaysActivity) h5ShopActivity;
    }

    @JavascriptInterface
    @Override
    public String getUserData() {
        // The page receives the user's token string as its user data.
        return SettingsManagement.getUserToken();
    }
    /**
     * 日记界面选图
     */
    @JavascriptInterface
    @Override
    public void upLoadImg(int width,int height) {
        // The size is stored first and the picker opens after; photoAlbum and camera follow the
        // same order with different openers.
        h5PlaysActivity.setImg_width(width);
        h5PlaysActivity.setImg_height(height);
        h5PlaysActivity.openNormalPhoto();
    }
    /**
     * 剧本（相册）
     */
    @JavascriptInterface
    public void photoAlbum(int width,int height) {
        h5PlaysActivity.setImg_width(width);
        h5PlaysActivity.setImg_height(height);
        h5PlaysActivity.openPhoto();
    }
    /**
     * 剧本（拍照）
     */
    @JavascriptInterface
    public void camera(int width,int height) {
        h5PlaysActivity.setImg_width(width);
        h5PlaysActivity.setImg_height(height);
        h5PlaysActivity.openCamera();
    }
    @JavascriptInterface
    public void appreciate(String id, String author_id, String author_name) {
        if (Settings.isRegistered()) {
            // Uses the comic-plays gift variant; appreciateGroup below differs only in calling
            // openPlaysGroupGift.
            GivingGiftsDialog giftsDialog = GivingGiftsDialog.openComicPlaysGift(author_name, author_id, id);
            giftsDialog.show(h5PlaysActivity.getSupportFragmentManager());
        } else
            WelcomeActivity.openWelcome(h5PlaysActivity, true);
    }

    @JavascriptInterface
    public void share(String type, String url, String title, String desc, String img, String dramaId) {
        // Uses the same platform codes 1 to 5 as the dream bridge, but the drama id is first
        // stored on the activity.
        int int_type = TypeParseUtil.parseInt(type);
        h5PlaysActivity.setDramaId(dramaId);
        CreateUtils.trace(this,
                "type=" + type + "\n" +
                        "----------url=" + url + "\n" +
                        "----------title=" + title + "\n" +
                        "-----------desc=" + desc + "\n" +
                        "-----------img=" + img);

        ShareUtil.ShareModel model = ShareUtil.ShareModel.createWebShareModel(url, title, desc, img);
        if(int_type == 1) {
            ShareUtil.get().shareQQ(model, h5PlaysActivity.getPlatformActionListener());
        } else if(int_type == 2) {
            ShareUtil.get().shareQQZone(model, h5PlaysActivity.getPlatformActionListener());
        } else if(int_type == 3) {
            ShareUtil.get().shareWeiChat(model, h5PlaysActivity.getPlatformActionListener());
        } else if(int_type == 4) {
            ShareUtil.get().ShareWeiChatMoment(model, h5PlaysActivity.getPlatformActionListener());
        } else if(int_type == 5) {
            ShareUtil.get().shareSina(model, h5PlaysActivity.getPlatformActionListener());
        }
    }


    @JavascriptInterface
    public void appShare(String url, String title, String desc, String img, String dramaId) {
        // Stores the drama id on the activity, then builds the same share dialog as the dream
        // bridge, without trimming the URL.
        h5PlaysActivity.setDramaId(dramaId);
        ShareUtil.ShareModel model = ShareUtil.ShareModel.createWebShareModel(url, title, desc, img);
        ShareDialog shareDialog = new ShareDialog(h5PlaysActivity);
        shareDialog.onShowShare(model);
        // Completion reaches the activity only when a drama id was given.
        if(!TPUtil.isStrEmpty(dramaId))
            shareDialog.setiOnekeySharePlatform(new IOnekeySharePlatform() {
                    @Override
                    public void onShareComplete(Platform platform) {
                        h5PlaysActivity.onShareComplete(platform);
                    }
                });
        shareDialog.show();
    }
    /**
     * 剧本 开启app 公众号弹窗
     */
    @JavascriptInterface
    public void openAppTake(String serialId) {
        if (h5PlaysActivity != null) {
            // The serial id goes to the activity, which uses it to show its subscribe button.
            h5PlaysActivity.showSubscribeBtn(serialId);
        }
    }
    @JavascriptInterface
    public void headerImg(String url) {
        h5PlaysActivity.openHeaderImg(url);
    }
    /**
     * 日记添加角色
     * */
    @JavascriptInterface
    public void addRole() {
        if (Settings.isRegistered()) {
            // Flag 4 is recorded on the activity before the character gallery opens.
            h5PlaysActivity.setOpenFlag(4);
            SpCharacterGalleryActivity.open(h5PlaysActivity, true);
        } else
            WelcomeActivity.openWelcome(h5PlaysActivity, true);
    }

    @JavascriptInterface
    public void goComment(String id, String author_id) {
        if (Settings.isRegistered()) {
            // Whether this comment counts as a task comes from the intent extra
            // "key_is_comment_task", which is false when absent.
            boolean is_task=h5PlaysActivity.getIntent().getBooleanExtra("key_is_comment_task",false);
            CommentActivity.openComicScriptComment(h5PlaysActivity, author_id, id, is_task);
        } else
            WelcomeActivity.openWelcome(h5PlaysActivity, true);
    }

    @JavascriptInterface
    public void laqijianpan() {
        // Asks the activity to raise the soft keyboard for its WebView.
        h5PlaysActivity.popupInputMethodWindow(h5PlaysActivity.getWebView());
    }

    @JavascriptInterface
    public void isLogin(String url){
        if (!Settings.isRegistered()) {
            // Unlike the dream bridge, no login URL is stored here before the welcome screen
            // opens.
            WelcomeActivity.openWelcome(h5PlaysActivity, true);
        } else h5PlaysActivity.openCreate();
    }

    /**
     * 剧本设置是否可评论
     * */
    @JavascriptInterface
    public void setX(String u) {
        // Only a value that parses to 1 turns the setting on; any other value passes false.
        h5PlaysActivity.setX(TypeParseUtil.parseInt(u) == 1);
    }
    /**
     * 剧本移动端隐藏头部
     * */
    @JavascriptInterface
    public void hideHeader() {
        CreateUtils.trace(this,"call hideHeader");
        // Hides the title bar and turns automatic showing on; showTitleBar below turns automatic
        // showing back off.
        h5PlaysActivity.hideTitleBar();
        h5PlaysActivity.setAutoShowTitleBar(true);
    }
    /**
     * 保存漫剧阅读记录
     * */
    @JavascriptInterface
    public void saveTxt(String readRecord) {
        CreateUtils.trace(this,"call saveTxt:"+readRecord);
        // The record string from the page is stored as given in the read-history database.
        DBManage.getInstance().addReadDramaHistory(readRecord);
    }

    /**
     * 获取剧集的最近阅读记录
     * */
    @JavascriptInterface
    public String getGroupProgress(String groupId) {
        CreateUtils.trace(this,"call getGroupProgress:"+groupId);
        ReadHistory readHistory=DBManage.getInstance().findLastDramaSerialsReadHistory(groupId);
        // An empty string means there is no history for this group; otherwise the record's
        // toString form is returned.
        return readHistory!=null?readHistory.toString():"";
    }
    /**
     * 获取已读进度
     * */
    @JavascriptInterface
    public String getProgress(String dramaId) {
        CreateUtils.trace(this,"call getProgress:"+dramaId);
        ReadHistory readHistory=DBManage.getInstance().findDramaReadHistory(dramaId);
        // Same contract as getGroupProgress, but the lookup is for a single drama id.
        return readHistory!=null?readHistory.toString():"";
    }

    /**
     * 漫剧送心
     * */
    @JavascriptInterface
    public void appreciateGroup(String id, String author_id, String author_name) {
        if (Settings.isRegistered()) {
            GivingGiftsDialog giftsDialog = GivingGiftsDialog.openPlaysGroupGift(author_name, author_id, id);
            giftsDialog.show(h5PlaysActivity.getSupportFragmentManager());
        } else
            WelcomeActivity.openWelcome(h5PlaysActivity, true);
    }
    /**
     * 投稿
     * id 频道id
     * */
    @JavascriptInterface
    public void contribute(String id) {
        CreateUtils.trace(this,"call contribute:"+id);
        // Opens channel submission search for this channel id with the fixed argument 2.
        ChannelSubmissionSearchActivity.open(h5PlaysActivity,id,2);
    }

    /**
     * 获取剧的h5地址
     * */
    @JavascriptInterface
    public String getDramaUrl() {
        CreateUtils.trace(this,"call getDramaUrl:");
        // Returns the drama server address taken from the app config.
        return Config.getDramaServer();
    }

    /***
     * 获取当前模式
     * */
    @JavascriptInterface
    public int yaogaoStatus(String authorName) {
        CreateUtils.trace(this,"call yaogaoStatus:"+authorName);
        // The mode number comes from the activity for the given author name.
        return h5PlaysActivity.getCurrentMode(authorName);
    }
    /**
     * 显示头部，并关闭自动显示
     * */
    @JavascriptInterface
    @Override
    public void showTitleBar(int isShow) {
        super.showTitleBar(isShow);
        // Runs the parent's show logic first and then turns off automatic title bar showing.
        h5PlaysActivity.setAutoShowTitleBar(false);
    }
    /**
     * 重置标题栏并隐藏频道栏
     * */
    @JavascriptInterface
    @Override
    public void resetTitleBar(){
        CreateUtils.trace(this,"call resetTitleBar");
        super.resetTitleBar();
        h5PlaysActivity.hideChannelBar();
    }

    /**
     * 跳转频道
     * */
    @JavascriptInterface
    public void goChannel(String id,String authorId) {
        // If the current user is the author, the channel list opens through edit; otherwise it
        // opens through read, and both pass the fixed argument 2.
        if(SettingsManagement.getUserId().equals(authorId)) {
            ComicBelongChannelListActivityController.edit(h5PlaysActivity,id,2);
        }else {
            ComicBelongChannelListActivityController.read(h5PlaysActivity,id,2);
        }
    }
    /**
     * 跳转漫剧组评论
     * */
    @JavascriptInterface
    public void goCommentGroup(String id, String authorId) {
        if (Settings.isRegistered()) {
            CommentActivity.openComicPlaysGroupComment(h5PlaysActivity, authorId, id,"0");
        } else
            WelcomeActivity.openWelcome(h5PlaysActivity, true);
    }

    /**
     * 返回原生漫剧界面
     * */
    @JavascriptInterface
    public void goAPPdramaList() {
        // The result is set before finish so that the opener receives RESULT_OK.
        h5PlaysActivity.setResult(Activity.RESULT_OK);
        h5PlaysActivity.finish();
    }

    /**
     * 设置返回结果为成功
     * */
    @JavascriptInterface
    public void changeDrama() {
        // Sets the result without closing, so RESULT_OK is delivered whenever the activity later
        // finishes.
        h5PlaysActivity.setResult(Activity.RESULT_OK);
    }
    /**
     * 选择剧集
     * */
    @JavascriptInterface
    public void openAppGroupList() {
        // Starts drama serial selection for a result, with the activity wrapped in a ContextProxy.
        SelectDramaSerialsActivity.openForResult(new ContextProxy(h5PlaysActivity));
    }
}
