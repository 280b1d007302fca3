/*
 * Builds share payloads for the app's content and sends them to WeChat chats, WeChat Moments, QQ,
 * QZone, Weibo or the clipboard. The nested ShareModel can only be made through its static
 * factories, and each factory fills title, description, image URL, link and a dataType code; the
 * outer getters wrap some of those factories and add a check of whether the stored user id owns
 * the content. Sending goes one of two ways. Instance methods, reached through the lazily created
 * singleton, use ShareSDK platforms with a PlatformActionListener. Static methods use the Share
 * entry point of the com.evneren.lib.share library, with the callback wrapped so analytics can
 * count successes. Both Weibo paths first rewrite the model's description in place from its
 * dataType, so the link travels inside the text.
 */
package com.evneren.gugu.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Base64;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.component.secure.SecureUtil;
import com.evneren.gugu.data.model.art.ArtSerialInfo;
import com.evneren.gugu.data.model.circle_of_concern.Blog;
import com.evneren.gugu.data.model.comic.ComicSerialGroupInfo;
import com.evneren.gugu.data.model.comic.Comics;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.data.model.movie.Movie;
import com.evneren.gugu.data.model.movie.ShareInfo;
import com.evneren.gugu.data.model.square.SquarePostInfo;
import com.evneren.gugu.module.post.domain.RegionPostVal;
import com.evneren.gugu.modules.home.model.Section;
import com.evneren.gugu.modules.serials.domain.SerialGroupInfo;
import com.evneren.gugu.modules.user.domain.Medal;
import com.evneren.lib.core.app.AppInfo;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.share.Share;
import com.evneren.lib.share.SharePlatform;
import com.evneren.lib.share.qq.QQSharePlatform;
import com.evneren.lib.share.wechat.WechatSharePlatform;
import com.evneren.lib.share.weibo.WeiboSharePlatform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The only instance state is the singleton reference. The instance exists so that ShareSDK.initSDK
 * has run before any of the instance share methods can be called.
 */
public class ShareUtil {

    /**
     * Fallback image for models whose own image is empty. It is also the fixed image of the app,
     * invite, news, live room and task models.
     */
    private static final String DEFAULT_URL = "http://static.example/m/share/dist/images/icon2x.png";

    /**
     * Created by the first get() call and guarded by get()'s class-level lock.
     */
    private static ShareUtil sInstance;

    /**
     * Private, so get() is the only way to obtain an instance, which ties every instance share
     * call to the SDK initialisation.
     */
    private ShareUtil() {
    }

    /**
     * The shared instance for sharing through ShareSDK platforms; the SDK is initialised with it.
     */
    public static synchronized ShareUtil get() {
        // The null check and initSDK both run under the class lock, so concurrent first callers
        // initialise the SDK once and all receive the same instance.
        if (sInstance == null) {
            ShareSDK.initSDK(AppUtils.getApplication());
            sInstance = new ShareUtil();
        }
        return sInstance;
    }

    /**
     * Looks up a ShareSDK platform by its NAME constant with the application context. In this
     * class the callers pass Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME or
     * SinaWeibo.NAME.
     */
    public Platform getPlatform(String name) {
        return ShareSDK.getPlatform(AppUtils.getApplication(), name);
    }

    /**
     * Common tail of the five instance share methods: it shows the sharing toast, logs the start,
     * then hands the filled params to the named platform.
     */
    private void share(String name, Platform.ShareParams sp, PlatformActionListener listener) {
        ToastUtils.show(R.string.sharing);
        LogUtils.d("share " + name + " start");
        Platform platform = getPlatform(name);
        // The listener is attached before share() so any result the platform reports reaches it.
        platform.setPlatformActionListener(listener);
        platform.share(sp);
    }

    /**
     * Copies the four visible fields into the params and marks the share as a web page. The
     * WeChat, Moments and QZone paths use it, while QQ and Weibo fill their params by hand.
     */
    private static void fillWebPage(Platform.ShareParams sp, ShareModel shareModel) {
        sp.setTitle(shareModel.mTitle);
        sp.setText(shareModel.mDescription);
        sp.setImageUrl(shareModel.mImageUrl);
        sp.setUrl(shareModel.mUrl);
        sp.setShareType(Platform.SHARE_WEBPAGE);
    }

    /**
     * Sends the model as a WeChat chat web-page share through ShareSDK; the model is only read,
     * never changed.
     */
    public void shareWeiChat(ShareModel shareModel, PlatformActionListener listener) {
        Wechat.ShareParams sp = new Wechat.ShareParams();
        fillWebPage(sp, shareModel);
        share(Wechat.NAME, sp, listener);
    }

    /**
     * Same as shareWeiChat but targets Moments through WechatMoments.NAME.
     */
    public void ShareWeiChatMoment(ShareModel shareModel, PlatformActionListener listener) {
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        fillWebPage(sp, shareModel);
        share(WechatMoments.NAME, sp, listener);
    }

    /**
     * QQ gets the link as the title URL.
     */
    public void shareQQ(ShareModel shareModel, PlatformActionListener listener) {
        // No share type is set on these params, unlike the three web-page paths.
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(shareModel.mTitle);
        sp.setText(shareModel.mDescription);
        sp.setImageUrl(shareModel.mImageUrl);
        sp.setTitleUrl(shareModel.mUrl);
        share(QQ.NAME, sp, listener);
    }

    /**
     * Fills the web-page fields, then sets the same link as title URL and site URL too, so QZone
     * receives the link three times.
     */
    public void shareQQZone(ShareModel shareModel, PlatformActionListener listener) {
        QZone.ShareParams sp = new QZone.ShareParams();
        fillWebPage(sp, shareModel);
        sp.setTitleUrl(shareModel.mUrl);
        sp.setSiteUrl(shareModel.mUrl);
        share(QZone.NAME, sp, listener);
    }

    /**
     * Weibo gets the text rewritten by fixWeiboByDataType, which carries the link.
     */
    public void shareSina(ShareModel shareModel, PlatformActionListener listener) {
        // Must run before the params are filled, because it replaces mDescription and setText
        // below reads the rewritten text. It throws IllegalArgumentException for a model still at
        // TYPE_NONE, such as one from createWeChatShareModel. Because the model is changed in
        // place, reusing it for another platform afterwards sends the Weibo text.
        shareModel.fixWeiboByDataType();
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        // No link field is set for Weibo; the link reaches it only inside the rewritten
        // description.
        sp.setTitle(shareModel.mTitle);
        sp.setText(shareModel.mDescription);
        sp.setImageUrl(shareModel.mImageUrl);
        share(SinaWeibo.NAME, sp, listener);
    }

    /**
     * TextUtils.equals is null-safe and treats two nulls as equal, so a missing user id together
     * with a missing author id counts as the user's own content.
     */
    private static boolean isMe(CharSequence userId) {
        return TextUtils.equals(SettingsManagement.getUserId(), userId);
    }

    /**
     * The author check chooses between the first-person comic text and the recommending text.
     */
    public static ShareModel getComicShareModel(Comics comic) {
        return ShareModel.createComicShareModel(comic, isMe(comic.getAuthor_id()));
    }

    /**
     * No author is given, so the comic is shared as the user's own work.
     */
    public static ShareModel getComicShareModel(CharSequence title, String userNick, String comicId, String image) {
        // A null title stays null instead of becoming the text null.
        return ShareModel.createComicShareModel(true, title == null ? null : title.toString(), userNick, comicId, image);
    }

    /**
     * Dynamic comic variant; the author check picks the maker title or the finder title.
     */
    public static ShareModel getFlashComicShareModel(Comics comic) {
        return ShareModel.createFlashComicShareModel(comic, isMe(comic.getAuthor_id()));
    }

    /**
     * Builds the timestamped group link from the group info; ownership is checked against the
     * group's user id.
     */
    public static ShareModel getSerializeShareModel(ComicSerialGroupInfo groupInfo) {
        return ShareModel.createSerializeShareModel(groupInfo, isMe(groupInfo.getUser_id()));
    }

    /**
     * Goes through the four-argument overload, whose link has no timestamp, and passes null as the
     * cover URL, leaving the image to that overload's cover check.
     */
    public static ShareModel getSerializeShareModel(SerialGroupInfo groupInfo) {
        return ShareModel.createSerializeShareModel(groupInfo.getGroup_id(), groupInfo.getName(), null,
                isMe(groupInfo.getUser_id()));
    }

    public static ShareModel getWeiboShareModel(String id, String title, String description, String imageUrl) {
        // Plain pass-through to the factory; no ownership check applies to this type.
        return ShareModel.createWeiboShareModel(id, title, description, imageUrl);
    }

    /**
     * Turns the title into a String, keeping null as null, before delegating.
     */
    public static ShareModel getDramaShareModel(String id, CharSequence title, String description, String imageUrl) {
        return ShareModel.createDramaShareModel(id, title == null ? null : title.toString(), description, imageUrl);
    }

    public static ShareModel getMedalShareModel(Medal medal) {
        // The medal itself carries the user id and medal id that go into the link.
        return ShareModel.createMedalShareModel(medal);
    }

    public static ShareModel getInviteShareModel() {
        // The invite link embeds the current user id, read at the moment of the call.
        return ShareModel.createInviteShareModel();
    }

    /**
     * Callers cannot change a model: the fields are set only by the static factories and
     * afterwards changed only by fixWeiboByDataType. The outer class reads the private fields
     * directly.
     */
    public static class ShareModel {
        /**
         * Initial value of dataType; fixWeiboByDataType refuses any model that still has it.
         */
        private static final int TYPE_NONE = 0;
        /* default type */
        private static final int TYPE_DEFAULT = 1;
        /** 勋章 */
        private static final int TYPE_MODEL = 2;
        /**
         * Set by createWebShareModel; the Weibo rewrite sends it through its default branch.
         */
        private static final int TYPE_WEB_HOOK = 3;
        /** 专题模型 */
        private static final int TYPE_SECTION = 4;
        /** 新系统消息*/
        private static final int TYPE_NEWS = 5;
        /** 种草贴*/
        private static final int TYPE_POST = 6;
        /** 添加好友 */
        private static final int TYPE_CONTACT = 7;
        /** 心思 */
        private static final int TYPE_CIRCLE_CONCERN = 8;
        /** 触漫微博 */
        private static final int TYPE_CHUMAN_WEIBO = 9;
        /** 梦想岛 FM */
        private static final int TYPE_DREAM_FM = 10;
        /** 梦想岛 气泡*/
        private static final int TYPE_DREAM_MOOD = 11;
        /** 邀请App */
        private static final int TYPE_INVITE = 17;
        /**学习课程*/
        private static final int TYPE_SCHOOL_COURSE = 18;
        /**学习微视频*/
        private static final int TYPE_SCHOOL_VIDEO = 19;

        /** 漫画连载 */
        private static final int TYPE_COMIC_SERIAL = 257;
        /**
         * Set by both createComicShareModel overloads; its Weibo text reads originIsMe and
         * originTitle.
         */
        private static final int TYPE_COMIC_SINGLE = 258;
        /** 动态漫画连载 */
        private static final int TYPE_DYNAMIC_COMIC_SERIAL = 259;
        /** 动态漫画单集 */
        private static final int TYPE_DYNAMIC_COMIC_SINGLE = 260;
        /** 小说连载 */
        private static final int TYPE_DRAMA_SERIAL = 261;
        /**
         * Set by createDramaShareModel; the Weibo rewrite uses its default branch.
         */
        private static final int TYPE_DRAMA_SINGLE = 262;
        /** 动画小说连载 */
        private static final int TYPE_MOVIE_SERIAL = 263;
        /**
         * Set by the createMovieSingleShareModel overloads; it shares a Weibo branch with
         * TYPE_MOVIE_SERIAL.
         */
        private static final int TYPE_MOVIE_SINGLE = 264;
        /** Star连载 */
        private static final int TYPE_STAR_SERIAL = 265;
        /** 梦想岛 制作连载 */
        private static final int TYPE_PRODUCE_SERIAL = 274;
        /** Star人气值排行榜 */
        private static final int TYPE_STAR_RANK = 272;
        /** Star角色 */
        private static final int TYPE_STAR_ROLE = 273;
        /** 计划 */
        private static final int TYPE_PLAN = 16;

        /**
         * Title sent to every platform, including both Weibo paths, where it is never rewritten.
         */
        private String mTitle;
        /**
         * Body text sent to every platform; fixWeiboByDataType overwrites it or appends to it.
         */
        private String mDescription;
        /**
         * Image URL. The static QQ, QZone and Weibo paths attach it only when it is non-null.
         */
        private String mImageUrl;
        /**
         * Link to the shared content. The Weibo text embeds it in square brackets, since Weibo
         * gets no separate link field.
         */
        private String mUrl;
        /**
         * Every factory sets this except createWeChatShareModel. createWebShareModel2 takes it as
         * a raw int, so its callers must use the same numbers as the TYPE_ constants for the Weibo
         * switch to match.
         */
        private int dataType = TYPE_NONE;
        /**
         * Whether the current user made the shared work; read only by the Weibo rewrite.
         */
        private boolean originIsMe;
        /**
         * Plain work title kept for the Weibo rewrite, because mTitle often holds a full sentence
         * built around it.
         */
        private String originTitle;


        /**
         * Private, so models come only from the factories below.
         */
        private ShareModel() {
        }

        /**
         * The only public accessor; the outer class reads the other fields directly.
         */
        public String getUrl() {
            return mUrl;
        }

        /**
         * Shares the app itself: the app name as both title and description, the default image and
         * the configured download link. TYPE_DEFAULT sends Weibo through the default branch.
         */
        public static ShareModel createAppShareModel() {
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_DEFAULT;
            shareModel.mTitle = AppInfo.getAppName();
            shareModel.mDescription = AppInfo.getAppName();
            shareModel.mImageUrl = DEFAULT_URL;
            shareModel.mUrl = Config.getSharedAppDownloadUrl();
            return shareModel;
        }

        /**
         * What a share sheet sends when it was given no model: the app itself.
         */
        public static ShareModel createTestData() {
            // Delegates unchanged, so it returns exactly what createAppShareModel returns.
            return createAppShareModel();
        }

        /**
         * Leaves dataType at TYPE_NONE, so the model works for WeChat, QQ and QZone but makes
         * either Weibo method throw. TextUtils.isEmpty treats null and empty alike, so both get
         * DEFAULT_URL.
         */
        public static ShareModel createWeChatShareModel(String title, String content, String imageUrl, String url) {
            ShareModel shareModel = new ShareModel();
            shareModel.mTitle = title;
            shareModel.mDescription = content;
            shareModel.mUrl = url;
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = DEFAULT_URL;
            }
            shareModel.mImageUrl = imageUrl;
            return shareModel;
        }

        /* 专题*/
        public static ShareModel createSectionShareModel(@NonNull Section section) {
            // Example: section id 7 gives the Config.getShareExternal() prefix plus
            // share/?section_id=7&mode=official, because "OFFICIAL".toLowerCase() always yields
            // official.
            String url = Config.getShareExternal() + "share/?section_id=" + section.getSection_id() + "&mode=" + "OFFICIAL".toLowerCase() ;
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_SECTION;
            shareModel.mUrl = url;
            shareModel.mTitle = section.getSection_title();
            // Falls back to a fixed sentence when the intro is empty, and caps a long intro. A
            // 150-character intro keeps its first 100 characters plus six dots, 106 characters in
            // all; an intro of exactly 100 characters is kept whole.
            shareModel.mDescription = StringUtils.isStrEmpty(section.getIntro()) ? "专题发布辣，快来看看吧！" : (section.getIntro().length() > 100 ? "" + section.getIntro().substring(0, 100) + "......" : "" + section.getIntro());
            // An empty title image falls back to DEFAULT_URL; otherwise the stored value goes
            // through QiniuUtil.fixQiniuServerUrl.
            if (!StringUtils.isStrEmpty(section.getTitle_image())) {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(section.getTitle_image());
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /* 新系统消息 */
        public static ShareModel createNewsShareModel(String url, String title) {
            // Logs the incoming link before building the model.
            LogUtils.d("getNewsShareModel =url== " + url);
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_NEWS;
            shareModel.mUrl = url;
            shareModel.mTitle = title;
            // The title doubles as the description, so Weibo's default branch appends its tag and
            // the bracketed link to the title text.
            shareModel.mDescription = title;
            shareModel.mImageUrl = DEFAULT_URL;
            return shareModel;
        }

        /*种草贴 */
        public static ShareModel createPostShareModel(RegionPostVal postInfo) {
            // Example: post 42 gives the share prefix plus share/#/postshare/42?mode=official.
            // This link has no timestamp, unlike the one built by the SquarePostInfo overload.
            String url = Config.getShareExternal() + "share/#/postshare/" + postInfo.post_id + "?mode="  + "OFFICIAL".toLowerCase();
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_POST;
            // The raw post title becomes the bracketed opening of the Weibo text for TYPE_POST.
            shareModel.originTitle = postInfo.title;
            shareModel.mUrl = url;
            shareModel.mTitle = postInfo.title;
            shareModel.mDescription = postInfo.content;
            String image = "";
            // Posts of type 1 take their first listed image, and other types take the attached
            // share object's image. With neither, image stays empty before the URL fix.
            if (postInfo.type == 1) {
                if (postInfo.img_obj_list != null && postInfo.img_obj_list.size() > 0) {
                    image = postInfo.img_obj_list.get(0).url;
                }
            } else {
                if (postInfo.share_obj != null) {
                    image = postInfo.share_obj.getObjImg();
                }
            }
            image = QiniuUtil.fixQiniuServerUrl(image);
            shareModel.mImageUrl = image;
            return shareModel;
        }

        /*种草贴: the region package's post carries the same fields */
        public static ShareModel createPostShareModel(com.evneren.gugu.modules.region.domain.RegionPostVal postInfo) {
            // Copies the six fields the builder reads into the post module's RegionPostVal, so
            // both post classes produce identical models. The image list and share object are
            // passed by reference, not copied.
            RegionPostVal val = new RegionPostVal();
            val.post_id = postInfo.post_id;
            val.title = postInfo.title;
            val.content = postInfo.content;
            val.type = postInfo.type;
            val.img_obj_list = postInfo.img_obj_list;
            val.share_obj = postInfo.share_obj;
            return createPostShareModel(val);
        }

        /*种草贴 */
        public static ShareModel createPostShareModel(SquarePostInfo postInfo) {
            // Type 8 posts route to the card page and all others to the post page. Example: id 42
            // of type 8 gives share/index.html?timestamp=<millis>#/cardDetails/42?mode=official;
            // the timestamp makes links built in different milliseconds differ.
            String url = Config.getShareExternal() + "share/index.html?timestamp=" + System.currentTimeMillis()
                    + (postInfo.type == 8 ? "#/cardDetails/" : "#/postshare/")
                    + postInfo.id
                    + "?mode="  + "OFFICIAL".toLowerCase();
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_POST;
            shareModel.originTitle = postInfo.title;
            shareModel.mUrl = url;
            shareModel.mTitle = postInfo.title;
            shareModel.mDescription = postInfo.content;
            String image = "";
            // Same image rule as the RegionPostVal overload, reading imageList and shareObj
            // instead.
            if (postInfo.type == 1) {
                if (postInfo.imageList != null && postInfo.imageList.size() > 0) {
                    image = postInfo.imageList.get(0).getUrl();
                }
            } else {
                if (postInfo.shareObj != null) {
                    image = postInfo.shareObj.getObjImg();
                }
            }
            image = QiniuUtil.fixQiniuServerUrl(image);
            shareModel.mImageUrl = image;
            return shareModel;
        }

        /* 添加好友*/
        public static ShareModel createChatAddShareModel(String ucId, String name, String userImg) {
            // The user id goes into the link. The name is placed in the description, and by Java
            // string rules a null name appears there as the text null.
            String url = Config.getShareExternal() + "invit/?id=" + ucId + "&mode=" + "OFFICIAL".toLowerCase();
            String description = "我是" + name + "，我在触漫画漫画、写漫剧、交到很多怀着创作梦的好朋友，就差你啦！";
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_CONTACT;
            shareModel.mUrl = url;
            shareModel.mTitle = "我在触漫等你";
            shareModel.mDescription = description;
            // No DEFAULT_URL fallback here; the avatar value always goes through the URL fix.
            shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(userImg);
            return shareModel;
        }

        /* 心思*/
        public static ShareModel createCircleOfConcernShareModel(Blog blog) {
            // Links to the blog by its id. The title is fixed and the blog message becomes the
            // description.
            String url = Config.getShareExternal() + "share/#/focusShare/" + blog.id + "?mode="  + "OFFICIAL".toLowerCase() ;
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_CIRCLE_CONCERN;
            shareModel.mUrl = url;
            shareModel.mTitle = "【触漫】心事分享";
            shareModel.mDescription = blog.message;
            // Uses the first blog image, or an empty string when CollectionUtils reports the list
            // empty.
            String image = !CollectionUtils.isEmpty(blog.images) ? blog.images.get(0).getUrl() : "";
            shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(image);
            return shareModel;
        }

        /* 触漫微博*/
        public static ShareModel createWeiboShareModel(String id, String title, String description, String imageUrl) {
            // The image gets no DEFAULT_URL fallback; any value, even an empty one, goes through
            // the URL fix.
            String url = Config.getShareExternal() + "share/?weibo_id=" + id + "&mode=" + "OFFICIAL".toLowerCase() ;
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_CHUMAN_WEIBO;
            shareModel.mUrl = url;
            shareModel.mTitle = title;
            shareModel.mDescription = description;
            shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(imageUrl);
            return shareModel;
        }

        /* 漫画项目*/
        public static ShareModel createComicProjectShareModel(String id, String title, String description, String imageUrl) {
            // Unlike most factories, this one uses the image exactly as passed, with neither the
            // URL fix nor a default.
            String url = Config.getShareExternal() + "share/?work_id=" + id + "&mode=" + "OFFICIAL".toLowerCase() ;
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_PLAN;
            shareModel.mUrl = url;
            shareModel.mTitle = title;
            shareModel.mDescription = description;
            shareModel.mImageUrl = imageUrl;
            return shareModel;
        }

        /* 梦想岛 FM*/
        public static ShareModel createIslandFmShareModel(String id, String name, String imageUrl) {
            // The verson parameter holds the current time in milliseconds. dataType is
            // TYPE_DEFAULT rather than TYPE_DREAM_FM, so Weibo uses the default branch and appends
            // the tag and link to this description.
            String url = Config.getShareExternal() + "DreampixIsland/index.html?verson=" + System.currentTimeMillis() + "#/fmShare/" + id + "?" + "OFFICIAL".toLowerCase();
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_DEFAULT;
            shareModel.mUrl = url;
            shareModel.mTitle = "触漫——00后最爱的心灵电台";
            shareModel.mDescription = "强烈安利！《"+name+"》太有意思了！！";
            if (!StringUtils.isStrEmpty(imageUrl)) {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(imageUrl);
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /* 梦想岛 气泡*/
        public static ShareModel createIslandLetterShareModel(String letterId) {
            // Takes only a letter id; the title, description and image are all fixed.
            String url = Config.getShareExternal() + "DreampixIsland/index.html?verson=" + System.currentTimeMillis() + "#/shareContent/" + letterId + "?" + "OFFICIAL".toLowerCase();
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_DEFAULT;
            shareModel.mUrl = url;
            shareModel.mTitle = "你有一封匿名信";
            shareModel.mDescription = "你有一封匿名信,似乎记录着某个朋友的心事";
            // The image is built from the Config.getShareExternal() prefix, not from a Qiniu key.
            shareModel.mImageUrl = Config.getShareExternal() + "DreampixIsland/images/Islandlogo.png";
            return shareModel;
        }

        /*邀请App*/
        public static ShareModel createInviteShareModel() {
            // Reads the user id at call time; a null id is concatenated as the text null.
            String url = Config.getShareExternal() + "invit_share/index.html?user_id="+ SettingsManagement.getUserId() + "&mode=" + "OFFICIAL".toLowerCase() ;
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_INVITE;
            shareModel.mUrl = url;
            shareModel.mTitle = "邀你加入触漫，帮我完成漫画梦！一起零基础创作好漫画！";
            shareModel.mDescription = "邀你加入触漫，帮我完成漫画梦！一起零基础创作好漫画！";
            // Title and description carry the same fixed sentence.
            shareModel.mImageUrl = DEFAULT_URL;
            return shareModel;
        }

        /* 勋章*/
        public static ShareModel createMedalShareModel(Medal medal) {
            // The link carries both ids. Example: user 5 and medal 3 give
            // shareMedal/index.html?user_id=5&medal_id=3&mode=official after the share prefix.
            String url = Config.getShareExternal() + "shareMedal/index.html?user_id=" + medal.getUser_id() + "&medal_id=" + medal.getMedal_id() + "&mode=" + "OFFICIAL".toLowerCase() ;
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_MODEL;
            shareModel.mUrl = url;
            shareModel.mTitle = "我获得了触漫勋章【" + medal.getName() + "】，快来膜拜我吧！";
            // Same cap as for sections: more than 100 characters keeps the first 100 and adds six
            // dots, and an empty content gets a fixed sentence.
            String description = StringUtils.isStrEmpty(medal.getContent()) ? "我的勋章发布辣，快来看看吧！" : (medal.getContent().length() > 100 ? "" + medal.getContent().substring(0, 100) + "......" : "" + medal.getContent());
            // replaceAll takes a regex, but <br> has no special characters, so every literal <br>
            // is removed. This runs after the cap, so the final text can be shorter than 106
            // characters.
            shareModel.mDescription = description.replaceAll("<br>", "");
            if (!StringUtils.isStrEmpty(medal.getImage_middle_a())) {
                LogUtils.d("url===" + medal.getImage_middle_a());
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(medal.getImage_middle_a());
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /** 漫画单集*/
        public static ShareModel createComicShareModel(@NonNull Comics comic, boolean originIsMe) {
            // The title passes through removeString with the character class [《》] before this
            // factory wraps it in 《》 itself.
            String title = StringUtil.removeString(comic.getTitle(), "[《》]");
            LogUtils.d("getComicShareModel =SHARE_EXTERNAL== " + Config.getShareExternal());
            // The comic id is run through SecureUtil.simpleSecure before it enters the link path.
            String url = Config.getShareExternal() + "comicShare/index.html?time=" + System.currentTimeMillis() + "#/home/" + SecureUtil.simpleSecure(String.valueOf(comic.getComic_id())) + "?mode=" + "OFFICIAL".toLowerCase() ;
            LogUtils.d("getNewsShareModel =url== " + url);
            String shareTitle,shareDesc;
            // For the owner, the title is first-person and the description a fixed invitation;
            // otherwise the title is a recommendation and the description is the bracketed work
            // title.
            if (originIsMe) {
                shareTitle = "我用触漫创作了自己的漫画《"+title+"》";
                shareDesc = "超简单，你也快来试试吧！";
            } else {
                shareDesc = "《"+title+"》";
                shareTitle = "这部人气漫画竟然是用触漫APP做的！";
            }
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_COMIC_SINGLE;
            // Keeps the cleaned title and the owner flag for the Weibo rewrite, which ignores
            // mTitle and mDescription for this type.
            shareModel.originTitle = title;
            shareModel.originIsMe = originIsMe;
            shareModel.mTitle = shareTitle;
            shareModel.mUrl = url;
            shareModel.mDescription = shareDesc;
            LogUtils.d("--share comic id--=" + comic.getComic_id());
            LogUtils.d("--share url--=" + url);
            // This address is built only for the log; the image actually used comes from the URL
            // fix below.
            LogUtils.d("--share image--=" + Config.getQiniuServerUrl() + comic.getTitle_image() + "?imageView2/1/w/300/h/300/format/jpg/q/50");
            if (!StringUtils.isStrEmpty(comic.getTitle_image())) {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(comic.getTitle_image());
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /** 漫画单集*/
        public static ShareModel createComicShareModel(boolean originIsMe, String title, String userNick, String comicId, String image) {
            // Builds a throwaway Comics holding only title, nickname, parsed id and image, then
            // reuses the main builder, which does not read the nickname.
            Comics comics = new Comics();
            comics.setTitle(title);
            comics.setNickname(userNick);
            comics.setComic_id(TypeParseUtil.parseInt(comicId));
            comics.setTitle_image(image);
            return createComicShareModel(comics, originIsMe);
        }

        /** 漫画连载*/
        public static ShareModel createSerializeShareModel(ComicSerialGroupInfo groupInfo, boolean originIsMe) {
            LogUtils.d("getSerializeShareModel =SHARE_EXTERNAL== " + Config.getShareExternal());
            // Example: group 9 gives comicShare/index.html?time=<millis>#/group/9?mode=official
            // after the share prefix.
            String url = Config.getShareExternal() + "comicShare/index.html?time=" + System.currentTimeMillis()
                    + "#/group/" + groupInfo.getGroup_id() + "?mode=" + "OFFICIAL".toLowerCase() ;
            LogUtils.d("getSerializeShareModel = url== " + url);
            String shareTitle,shareDesc;
            String title = StringUtil.removeString(groupInfo.getName(), "[《》]");
            // Same wording choice as the single-comic builder, but the model is marked
            // TYPE_COMIC_SERIAL.
            if (originIsMe) {
                shareTitle = "我用触漫创作了自己的漫画《"+title+"》";
                shareDesc = "超简单，你也快来试试吧！";
            } else {
                shareDesc = "《"+title+"》";
                shareTitle = "这部人气漫画竟然是用触漫APP做的！";
            }
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_COMIC_SERIAL;
            shareModel.originTitle = title;
            shareModel.originIsMe = originIsMe;
            shareModel.mUrl = url;
            shareModel.mTitle = shareTitle;
            shareModel.mDescription = shareDesc;
            if (!StringUtils.isStrEmpty(groupInfo.getTitle_image())) {
                LogUtils.d("url===" + groupInfo.getTitle_image());
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(groupInfo.getTitle_image());
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /** 漫画连载*/
        public static ShareModel createSerializeShareModel(String groupId,
                                                           String groupTitle,
                                                           String groupCoverUrl, boolean originIsMe) {
            LogUtils.d("getSerializeShareModel =SHARE_EXTERNAL== " + Config.getShareExternal());
            // This overload's link has neither index.html nor a timestamp: group 9 gives
            // comicShare/#/group/9?mode=official after the share prefix.
            String url = Config.getShareExternal() + "comicShare/#/group/" + groupId + "?mode=" + "OFFICIAL".toLowerCase() ;
            LogUtils.d("getSerializeShareModel = url== " + url);
            String shareTitle,shareDesc;
            String title = StringUtil.removeString(groupTitle, "[《》]");
            if (originIsMe) {
                shareTitle = "我用触漫创作了自己的漫画《"+title+"》";
                shareDesc = "超简单，你也快来试试吧！";
            } else {
                shareDesc = "《"+title+"》";
                shareTitle = "这部人气漫画竟然是用触漫APP做的！";
            }
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_COMIC_SERIAL;
            shareModel.originTitle = title;
            shareModel.originIsMe = originIsMe;
            shareModel.mUrl = url;
            shareModel.mTitle = shareTitle;
            shareModel.mDescription = shareDesc;
            // A non-empty cover goes through the URL fix; otherwise DEFAULT_URL is used.
            if (!StringUtils.isStrEmpty(groupCoverUrl)) {
                LogUtils.d("url===" + groupCoverUrl);
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(groupCoverUrl);
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /** 动态漫画*/
        public static ShareModel createFlashComicShareModel(@NonNull Comics comic, boolean originIsMe) {
            String title = StringUtil.removeString(comic.getTitle(), "[《》]");
            LogUtils.d("getComicShareModel =SHARE_EXTERNAL== " + Config.getShareExternal());
            // The link uses the Config.getFlashUrl() base and the comic's token, not its id; the
            // overload below prepares that token.
            String url = Config.getFlashUrl() + "?time=" + System.currentTimeMillis() + "#/home/" + comic.getComic_token() + "?mode=" + "OFFICIAL".toLowerCase() ;
            LogUtils.d("getNewsShareModel =url== " + url);

            // The owner flag picks the maker title or the finder title; the description set
            // further down is the same in both cases.
            String shareTitle = originIsMe ? "我做了一篇【会动的漫画】《" + title + "》" : "发现一篇会动的漫画《" + title + "》";
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_DYNAMIC_COMIC_SINGLE;
            shareModel.originTitle = title;
            shareModel.originIsMe = originIsMe;
            shareModel.mTitle = shareTitle;
            shareModel.mUrl = url;
            if (!StringUtils.isStrEmpty(comic.getTitle_image())) {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(comic.getTitle_image());
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            shareModel.mDescription = "只需三分钟，你也能做会动的漫画！！";
            return shareModel;
        }

        /** 动态漫画 */
        public static ShareModel createFlashComicShareModel(boolean originIsMe, String token, String title, String image) {
            // String.valueOf turns a null token into the text null, so simpleSecure never receives
            // null. Its result is stored as comic_token, which the main builder puts into the
            // link.
            Comics comics = new Comics();
            comics.setTitle(title);
            comics.setComic_token(SecureUtil.simpleSecure(String.valueOf(token)));
            comics.setTitle_image(image);
            return createFlashComicShareModel(comics, originIsMe);
        }

        /** 直播间*/
        public static ShareModel createLiveRoomShareModel(String roomId, String name) {
            // The room name becomes the title; the description and image are fixed.
            String url = Config.getShareExternal() + "share/index.html?timestamp=" + System.currentTimeMillis() + "#/audioLive_m/" + roomId + "?mode=" + "OFFICIAL".toLowerCase() ;
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_DEFAULT;
            shareModel.mUrl = url;
            shareModel.mTitle = name;
            shareModel.mDescription = "这个主播成功引起了我的注意，赶紧来看！";
            shareModel.mImageUrl = DEFAULT_URL;
            return shareModel;
        }


        /**
         * 创建分享信息实体类
         */
        public static ShareModel createShareModel(@NonNull ShareInfo info) {
            // Copies a server-provided ShareInfo: jumpUrl becomes the link, and an empty imageUrl
            // falls back to DEFAULT_URL.
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_DEFAULT;
            shareModel.mUrl = info.jumpUrl;
            shareModel.mTitle = info.title;
            shareModel.mDescription = info.content;
            if (!StringUtils.isStrEmpty(info.imageUrl)) {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(info.imageUrl);
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /**
         * 创建今日任务分享信息实体类
         */
        public static ShareModel createTaskShareModel() {
            // The user id is Base64-encoded with Base64.URL_SAFE and Base64.NO_WRAP, so '+' and '/'
            // become '-' and '_', no line break is added, and the token can sit in the URL.
            // getBytes is called on the id, so a null id throws here.
            String url = Config.getShareExternal() + "share/index.html?timestamp=" + System.currentTimeMillis() + "/#/Characters?token=" + android.util.Base64.encodeToString(SettingsManagement.getUserId().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + "&mode=" + "OFFICIAL".toLowerCase() ;
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_DEFAULT;
            shareModel.mUrl = url;
            shareModel.mTitle = "班里就剩你没来触漫啦！！";
            shareModel.mDescription = "2分钟定制自己的动漫形象，5分钟创作会动的漫画和小说！";
            shareModel.mImageUrl = DEFAULT_URL;
            return shareModel;
        }

        /**
         * Marked TYPE_WEB_HOOK. An image URL starting with a slash is kept as it is; anything
         * else, null included, goes through the URL fix.
         */
        public static ShareModel createWebShareModel(String url, String title, String description,
                                                     String imageUrl) {
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_WEB_HOOK;
            shareModel.mUrl = url;
            shareModel.mTitle = title;
            shareModel.mDescription = description;
            if (imageUrl != null && imageUrl.startsWith("/")) {
                shareModel.mImageUrl = imageUrl;
            } else {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(imageUrl);
            }
            return shareModel;
        }

        /**
         * Lets the caller choose dataType. The value 11, TYPE_DREAM_MOOD, replaces the image with
         * a fixed logo from the share prefix and ignores imageUrl. Within this class, this is the
         * only way a model gets TYPE_DREAM_FM or TYPE_DREAM_MOOD, each of which has its own Weibo
         * text.
         */
        public static ShareModel createWebShareModel2(String url, String title, String description,
                String imageUrl, int dataType) {
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = dataType;
            shareModel.mUrl = url;
            shareModel.mTitle = title;
            shareModel.mDescription = description;
            if (shareModel.dataType == TYPE_DREAM_MOOD) {
                shareModel.mImageUrl =
                        Config.getShareExternal() + "DreampixIsland/images/Islandlogo.png";
            } else {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(imageUrl);
            }
            return shareModel;
        }

        /** 小说单集*/
        public static ShareModel createDramaShareModel(String id, String title, String description, String imageUrl) {
            String officialUrl = Config.getShareExternal() + "chumanDrama/#/read/" + id + "&mode=" + "OFFICIAL".toLowerCase();
            // staging builds point at the local test server
            String url = TextUtils.equals("OFFICIAL", "STAGING") ? "http://192.168.0.241:8082/#/read/" + id + "&mode=" + "OFFICIAL".toLowerCase() : officialUrl;
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_DRAMA_SINGLE;
            shareModel.mUrl = url;
            shareModel.mTitle = title;
            shareModel.mDescription = description;
            // No DEFAULT_URL fallback; the given image always goes through the URL fix.
            shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(imageUrl);
            return shareModel;
        }

        /** 动画小说单集*/
        public static ShareModel createMovieSingleShareModel(@NonNull Movie movie, boolean originIsMe) {
            // Takes title, cover and token from the Movie and delegates.
            return createMovieSingleShareModel(movie.getTitle(), movie.getTitleImage(), movie.getToken(), originIsMe);
        }

        /** 动画小说单集*/
        public static ShareModel createMovieSingleShareModel(String movieTitle, String titleImage, String token, boolean originIsMe) {
            // Example: token abc gives the Config.getAvgShareUrl() base plus
            // ?timestamp=<millis>&token=abc&mode=official.
            String url = Config.getAvgShareUrl() + "?timestamp=" + System.currentTimeMillis() + "&token=" + token + "&mode=" + "OFFICIAL".toLowerCase() ;
            String title = StringUtil.removeString(movieTitle, "[《》]");
            String  shareDesc, shareTitle;
            // The owner flag decides which string carries the bracketed title: the description for
            // the maker, the title for a recommendation.
            if (originIsMe) {
                shareDesc = "《"+title+"》只要有故事，3分钟创作你的动画小说！";
                shareTitle = "我用触漫APP，创作了一部动画小说！";
            } else {
                shareTitle = "给你推荐一部动画小说《"+title+"》";
                shareDesc = "还在看文字小说？OUT啦，快来看看超带感的动画小说吧！";
            }
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_MOVIE_SINGLE;
            shareModel.originTitle = title;
            shareModel.originIsMe = originIsMe;
            shareModel.mUrl = url;
            shareModel.mTitle = shareTitle;
            shareModel.mDescription = shareDesc;
            if (!StringUtils.isStrEmpty(titleImage)) {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(titleImage);
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /** 动画小说连载*/
        public static ShareModel createMovieSerialShareModel(@NonNull ArtSerialInfo serialInfo, boolean originIsMe) {
            // Links to the serial's first work by its token, so firstArtInfo must be set; the
            // title and cover come from the group.
            String url = Config.getAvgShareUrl() + "?timestamp=" + System.currentTimeMillis() + "&token=" + serialInfo.firstArtInfo.token + "&mode=" + "OFFICIAL".toLowerCase() ;
            String title = StringUtil.removeString(serialInfo.groupTitle, "[《》]");
            String  shareDesc, shareTitle;
            if (originIsMe) {
                shareDesc = "《" + title + "》只要有故事，3分钟创作你的动画小说！";
                shareTitle = "我用触漫APP，创作了一部动画小说！";
            } else {
                shareTitle = "给你推荐一部动画小说《" + title + "》";
                shareDesc = "还在看文字小说？OUT啦，快来看看超带感动画小说吧！";
            }
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_MOVIE_SERIAL;
            shareModel.originTitle = title;
            shareModel.originIsMe = originIsMe;
            shareModel.mUrl = url;
            shareModel.mTitle = shareTitle;
            shareModel.mDescription = shareDesc;
            if (!StringUtils.isStrEmpty(serialInfo.groupCoverUrl)) {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(serialInfo.groupCoverUrl);
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /** 动画小说连载*/
        public static ShareModel createMovieSerialShareModel(String token, String movieTitle, String titleImage, boolean originIsMe) {
            // Token-based serial overload. It builds the same link form as the single-movie
            // builder but marks the model TYPE_MOVIE_SERIAL.
            String url = Config.getAvgShareUrl() + "?timestamp=" + System.currentTimeMillis() + "&token=" + token + "&mode=" + "OFFICIAL".toLowerCase() ;
            String title = StringUtil.removeString(movieTitle, "[《》]");
            String  shareDesc, shareTitle;
            if (originIsMe) {
                shareDesc = "《" + title + "》只要有故事，3分钟创作你的动画小说！";
                shareTitle = "我用触漫APP，创作了一部动画小说！";
            } else {
                shareTitle = "给你推荐一部动画小说《" + title + "》";
                shareDesc = "还在看文字小说？OUT啦，快来看看超带感动画小说吧！";
            }
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_MOVIE_SERIAL;
            shareModel.originTitle = title;
            shareModel.originIsMe = originIsMe;
            shareModel.mUrl = url;
            shareModel.mTitle = shareTitle;
            shareModel.mDescription = shareDesc;
            if (!StringUtils.isStrEmpty(titleImage)) {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(titleImage);
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /*学习*/
        public static ShareModel createSchoolMovieShareModel(String courseId, String titleImage, String title, String description) {
            // Example: course 4 gives share/index.html?time=<millis>#/courseShare/4?mode=official
            // after the share prefix.
            String url = Config.getShareExternal() + "share/index.html?time=" + System.currentTimeMillis() + "#/courseShare/" + courseId + "?mode=" + "OFFICIAL".toLowerCase();
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_SCHOOL_COURSE;
            shareModel.mUrl = url;
            shareModel.mTitle = title;
            shareModel.mDescription = description;
            shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(titleImage);
            return shareModel;
        }

        /*学习*/
        public static ShareModel createSchoolShortVideoShareModel(String id, String coverUrl, String des) {
            // The user id is Base64-encoded, URL-safe and without wrapping, and becomes a path
            // segment after the video id. For id 123, the ASCII bytes encode to MTIz, giving
            // #/videoShare/<id>/MTIz. getBytes is called on the id, so the id must not be null.
            String url = Config.getShareExternal() + "share/index.html?time=" + System.currentTimeMillis() + "#/videoShare/" + id + "/" + android.util.Base64.encodeToString(SettingsManagement.getUserId().getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + "?mode=" + "OFFICIAL".toLowerCase() ;
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_SCHOOL_VIDEO;
            shareModel.mUrl = url;
            shareModel.mTitle = "零基础创作漫画";
            shareModel.mDescription = des;
            if (!StringUtils.isStrEmpty(coverUrl)) {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(coverUrl);
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /**
         * Star分享
         * @param role_id 角色id
         * @param roleName 角色名
         * @param user_id 分享者id
         * @param serial 连载id
         * @param img 图片
         */
        public static ShareModel createStarRoleShareModel(String role_id, String roleName, String user_id, String serial, String img) {
            // The role name goes into both title and description and is kept as originTitle for
            // the Weibo text. The link carries the role, serial and sharer values.
            String url = Config.getShareExternal() + "chumanIdol/index.html?timestamp" + System.currentTimeMillis() + "#/index?" + "role_id="+role_id + "&serial="+serial + "&user="+user_id + "&mode=" + "OFFICIAL".toLowerCase() ;
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_STAR_ROLE;
            shareModel.mUrl = url;
            shareModel.originTitle = roleName;
            shareModel.mTitle = "快来帮我应援触漫" + roleName + "小哥哥";
            shareModel.mDescription = roleName + "小哥哥能否出道就靠你啦！快来帮我应援吧！";
            if (!StringUtils.isStrEmpty(img)) {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(img);
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /* Star连载*/
        public static ShareModel createStarSerialShareModel(String title, String user_id, String serial, String img) {
            String url = Config.getShareExternal() + "chumanIdol/index.html?timestamp" + System.currentTimeMillis() + "#/pursue?" + "serial="+serial + "&user="+user_id + "&mode=" + "OFFICIAL".toLowerCase() ;
            // The cleaned serial title is wrapped in 《》 for mTitle and kept bare as originTitle.
            String name = StringUtil.removeString(title, "[《》]");
            String shareTitle = "触漫《" + name + "》";
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_STAR_SERIAL;
            shareModel.mUrl = url;
            shareModel.originTitle = name;
            shareModel.mTitle = shareTitle;
            shareModel.mDescription = "人气偶像出道故事，天天更新！";
            if (!StringUtils.isStrEmpty(img)) {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(img);
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /* Star连载*/
        public static ShareModel createStarSerialShareModelByProduced(String title, String serial, String img) {
            // The serial argument itself is the link, with no base URL or mode added.
            String url = serial;
            String name = StringUtil.removeString(title, "[《》]");
            String shareTitle = "给你推荐一部动画小说《"+name+"》";
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_PRODUCE_SERIAL;
            shareModel.mUrl = url;
            shareModel.originTitle = name;
            shareModel.mTitle = shareTitle;
            shareModel.mDescription = "还在看文字小说？OUT啦，快来看看超带感动画小说吧！";
            if (!StringUtils.isStrEmpty(img)) {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(img);
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /**
         * Star分享
         * @param user_id 分享者id
         * @param serial 连载id
         * @param img 图片
         */
        public static ShareModel createStarRankShareModel(String user_id, String serial, String img) {
            // No originTitle is set, and the rank's Weibo text does not read it.
            String url = Config.getShareExternal() + "chumanIdol/index.html?timestamp" + System.currentTimeMillis() + "#/rank?" + "serial="+serial + "&user="+user_id + "&mode=" + "OFFICIAL".toLowerCase() ;
            ShareModel shareModel = new ShareModel();
            shareModel.dataType = TYPE_STAR_RANK;
            shareModel.mUrl = url;
            shareModel.mTitle = "触漫偶像应援榜";
            shareModel.mDescription = "触漫七位人气偶像，谁能出道，由你决定！pick你心仪的小哥哥吧！";
            if (!StringUtils.isStrEmpty(img)) {
                shareModel.mImageUrl = QiniuUtil.fixQiniuServerUrl(img);
            } else {
                shareModel.mImageUrl = DEFAULT_URL;
            }
            return shareModel;
        }

        /**
         * Rewrites mDescription in place for Weibo, which gets no separate link field. Most
         * branches build a new text that embeds originTitle, the link in square brackets and the
         * configured download link, also in brackets. It only reads fields, so it must run after a
         * factory has set dataType.
         */
        private void fixWeiboByDataType() {
            String appDownloadUrl;
            String downloadTagFormat = "[%s]";
            // TYPE_NONE means no factory set a type, as with createWeChatShareModel, so the
            // rewrite stops with an exception instead of picking a text.
            if(dataType == TYPE_NONE) {
                throw new IllegalArgumentException("Have you forget set the dataType? ");
            }

            switch (dataType) {
                case TYPE_COMIC_SINGLE:
                    appDownloadUrl = Config.getSharedAppDownloadUrl();
                    // The owner case gives a first-person text containing 《originTitle》 and
                    // [mUrl], followed by the hashtag tag and [download link]. The other case
                    // swaps in a recommending text with the same links.
                    mDescription = originIsMe ? "我用触漫创作了自己的漫画！！《" + originTitle + "》["+mUrl+"] @触漫APP #触漫APP#超简单，你也快来试试吧["+appDownloadUrl+"]" : "给你推荐用触漫APP创作的漫画！《" + originTitle + "》["+mUrl+"] @触漫APP #触漫APP#下载触漫，一秒上手做漫画，免费漫画看不停["+appDownloadUrl+"]";
                    break;
                // The serial and single dynamic-comic codes share one text.
                case TYPE_DYNAMIC_COMIC_SERIAL:
                case TYPE_DYNAMIC_COMIC_SINGLE:
                    appDownloadUrl = Config.getSharedAppDownloadUrl();
                    mDescription = originIsMe ? "我做了一篇【会动的漫画】《" + originTitle + "》，你也快来试试吧！["+mUrl+"] @触漫APP #触漫APP#下载触漫，一秒上手创作最神奇的漫画！["+appDownloadUrl+"]" : "发现一篇会动的漫画《" + originTitle + "》["+mUrl+"] @触漫APP #触漫APP#用触漫，只需三分钟，你也能做会动的漫画！！["+appDownloadUrl+"]";
                    break;
                case TYPE_COMIC_SERIAL:
                    appDownloadUrl = Config.getSharedAppDownloadUrl();
                    mDescription = originIsMe ? "我用触漫创作了自己的漫画！！《" + originTitle + "》["+mUrl+"] @触漫APP #触漫APP#超简单，你也快来试试吧["+appDownloadUrl+"]" : "给你推荐用触漫APP创作的漫画！《" + originTitle + "》["+mUrl+"] @触漫APP #触漫APP#下载触漫，一秒上手做漫画，免费漫画看不停["+appDownloadUrl+"]";
                    break;
                case TYPE_POST:
                    // Caps the post body: 150 characters become the first 100 plus six dots, 100
                    // or fewer stay whole, and null becomes empty.
                    String desc = mDescription != null ? mDescription.length() > 100 ? mDescription.substring(0, 100) + "......" : mDescription : "";
                    // The result is [title]body[link], then the tag text and [download link]; each
                    // bracket pair comes from the [%s] format.
                    mDescription = String.format(downloadTagFormat, originTitle) + desc + String.format(downloadTagFormat, mUrl) +" @触漫APP #触漫APP#最有趣的00后二次元社区！"+ String.format(downloadTagFormat, Config.getSharedAppDownloadUrl());
                    break;
                // Reached only through createWebShareModel2 with 10, because the FM factory uses
                // TYPE_DEFAULT. mTitle here is whatever title that caller passed.
                case TYPE_DREAM_FM:
                    mDescription = "强烈安利！《"+mTitle+"》太有意思了！！[" + mUrl + "] @触漫APP #触漫APP#"+" 下载触漫，聆听更多好声音！["+ Config.getSharedAppDownloadUrl()+"]";
                    break;
                // Also reached only through createWebShareModel2; the text is fixed apart from the
                // two links.
                case TYPE_DREAM_MOOD:
                    mDescription = "你有一封匿名信，似乎记录着某个朋友的心事["+mUrl+"] @触漫APP #触漫APP#下载触漫，记录成长的心事和秘密["+Config.getSharedAppDownloadUrl()+"]";
                    break;
                // Both movie codes share one text, chosen by originIsMe.
                case TYPE_MOVIE_SINGLE:
                case TYPE_MOVIE_SERIAL:
                    appDownloadUrl = Config.getSharedAppDownloadUrl();
                    mDescription = originIsMe ? "@触漫APP 我用触漫APP，创作了一部动画小说！！" + "《" + originTitle + "》[" + mUrl + "]#触漫APP#下载触漫，3分钟创作你的动画小说！[" + appDownloadUrl + "]": "@触漫APP 发现一部超好看的动画小说《" + originTitle + "》！[" + mUrl + "]#触漫APP#下载触漫，超带感的动画小说看不停！[" + appDownloadUrl + "]";
                    break;
                case TYPE_STAR_SERIAL:
                    mDescription = "@触漫APP 《"+originTitle+"》触漫偶像出道故事天天更新！[" + mUrl + "]#触漫APP#下载触漫，pick你心仪的小哥哥吧！[" + Config.getSharedAppDownloadUrl() + "]";
                    break;
                case TYPE_STAR_RANK:
                    mDescription = "@触漫APP 《触漫七位人气偶像，谁能出道，由你决定！[" + mUrl + "]#触漫APP#下载触漫，pick你心仪的小哥哥吧！[" + Config.getSharedAppDownloadUrl() + "]";
                    break;
                case TYPE_STAR_ROLE:
                    mDescription = "@触漫APP "+originTitle+"小哥哥能否出道就靠你啦！快来帮我应援吧！[" + mUrl + "]#触漫APP#下载触漫，pick你心仪的小哥哥吧！[" + Config.getSharedAppDownloadUrl() + "]";
                    break;
                case TYPE_PRODUCE_SERIAL:
                    mDescription = "@触漫APP 发现一部超好看的动画小说《"+originTitle+"》 [" + mUrl + "]#触漫APP#下载触漫，超带感的动画小说看不停！[" + Config.getSharedAppDownloadUrl() + "]";
                    break;
                // Medal models land here, as do default, web, section, news, contact, blog, plan,
                // drama, invite and school models. The tag is appended once to a non-empty
                // description that lacks it, and then the bracketed link if there is one. A second
                // run finds the tag present but appends the link again.
                case TYPE_MODEL:
                default:
                    if(!StringUtils.isStrEmpty(mDescription) && !mDescription.contains("@触漫APP")) {
                        mDescription += "@触漫APP";
                    }
                    if (!TextUtils.isEmpty(mUrl)) {
                        mDescription += "["+mUrl+"]";
                    }
                    break;
            }
        }

    }

    /**
     * Static path through the share library for WeChat chats. The description is sent both as text
     * and as desc. The callback is wrapped so a success is also counted in analytics.
     */
    public static void shareWeChat(ShareModel shareModel, SharePlatform.ShareActionCallback callback) {
        ToastUtils.show(R.string.sharing);
        LogUtils.d("share wechat start");
        WechatSharePlatform.WechatShareParams p = WechatSharePlatform.WechatShareParams.fromAuto();
        p.setSubPlatformName("WeChatSession");
        p.setTitle(shareModel.mTitle);
        p.setText(shareModel.mDescription);
        p.setDesc(shareModel.mDescription);
        p.setImageUrl(shareModel.mImageUrl);
        p.setWebUrl(shareModel.mUrl);
        Share.share(p, new WrapShareActionCallback(callback));
    }

    /**
     * Same as shareWeChat but with the WeChatTimeLine sub-platform.
     */
    public static void shareWeChatMoment(ShareModel shareModel, SharePlatform.ShareActionCallback callback) {
        ToastUtils.show(R.string.sharing);
        LogUtils.d("share wechat moment start");
        WechatSharePlatform.WechatShareParams p = WechatSharePlatform.WechatShareParams.fromAuto();
        p.setSubPlatformName("WeChatTimeLine");
        p.setTitle(shareModel.mTitle);
        p.setText(shareModel.mDescription);
        p.setDesc(shareModel.mDescription);
        p.setImageUrl(shareModel.mImageUrl);
        p.setWebUrl(shareModel.mUrl);
        Share.share(p, new WrapShareActionCallback(callback));
    }

    /**
     * QQ chat share through the share library. Title, desc and link are always set, while the
     * image URL is sent as a one-element list and skipped when null.
     */
    public static void shareQQ(ShareModel shareModel, SharePlatform.ShareActionCallback callback) {
        ToastUtils.show(R.string.sharing);
        LogUtils.d("share qq start");
        QQSharePlatform.QQShareParams p = new QQSharePlatform.QQShareParams();
        p.setSubPlatform("QSession");
        p.setTitle(shareModel.mTitle);
        p.setDesc(shareModel.mDescription);
        p.setLink(shareModel.mUrl);
        if (shareModel.mImageUrl != null) {
            ArrayList<String> images = new ArrayList<>();
            images.add(shareModel.mImageUrl);
            p.setImagePathList(images);
        }
        Share.share(p, new WrapShareActionCallback(callback));
    }

    /**
     * Same as the static shareQQ but with the Qzone sub-platform.
     */
    public static void shareQQZone(ShareModel shareModel, SharePlatform.ShareActionCallback callback) {
        ToastUtils.show(R.string.sharing);
        LogUtils.d("share qq zone start");
        QQSharePlatform.QQShareParams p = new QQSharePlatform.QQShareParams();
        p.setSubPlatform("Qzone");
        p.setTitle(shareModel.mTitle);
        p.setDesc(shareModel.mDescription);
        p.setLink(shareModel.mUrl);
        if (shareModel.mImageUrl != null) {
            ArrayList<String> images = new ArrayList<>();
            images.add(shareModel.mImageUrl);
            p.setImagePathList(images);
        }
        Share.share(p, new WrapShareActionCallback(callback));
    }

    /**
     * Logs the model before rewriting it, so the logged text is the original description followed
     * by the link.
     */
    public static void shareWeibo(ShareModel shareModel, SharePlatform.ShareActionCallback callback) {
        ToastUtils.show(R.string.sharing);
        LogUtils.d("share weibo start");

        LogUtils.d("share Title = " + shareModel.mTitle);
        LogUtils.d("share Text = " + shareModel.mDescription + shareModel.mUrl);
        LogUtils.d("share ImageUrl = " + shareModel.mImageUrl);
        // Rewrites the description from dataType before it is copied into the params. It throws
        // for a TYPE_NONE model and changes the caller's model.
        shareModel.fixWeiboByDataType();
        WeiboSharePlatform.WeiboShareParams weiboParams = new WeiboSharePlatform.WeiboShareParams();
        weiboParams.setTitle(shareModel.mTitle);
        weiboParams.setText(shareModel.mDescription);
        if (shareModel.mImageUrl != null) {
            ArrayList<String> images = new ArrayList<>();
            images.add(shareModel.mImageUrl);
            weiboParams.setImageUrlList(images);
        }
        // Only title, text and optional image are sent; the link lives in the rewritten text.
        Share.share(weiboParams, new WrapShareActionCallback(callback));
    }

    /**
     * Copies plain text with no label. It returns false without touching the clipboard when the
     * service is missing or the text is null or empty.
     */
    @UiThread
    public static boolean copyTextToClipboard(String text) {
        ClipboardManager cmb = (ClipboardManager) AppUtils.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        if(cmb != null && !TextUtils.isEmpty(text)) {
            cmb.setPrimaryClip(ClipData.newPlainText(null, text));
            return true;
        }
        return false;
    }

    @UiThread
    public static void shareToClipboard(String text, SharePlatform.ShareActionCallback callback) {
        // Reports through the raw callback rather than the analytics wrapper, so clipboard shares
        // are not counted. The callback is called directly and must be non-null, and a failed copy
        // reports error code 0 with no throwable.
        if(copyTextToClipboard(text)) {
            callback.onShareActionSuccess("clipboard", null);
        } else {
            callback.onShareActionFail("clipboard", 0, null);
        }
    }

    // inner class
    private static class WrapShareActionCallback implements SharePlatform.ShareActionCallback {
        /**
         * The wrapped callback may be null; every forwarding method checks it.
         */
        private SharePlatform.ShareActionCallback target;
        WrapShareActionCallback(SharePlatform.ShareActionCallback callback) {
            target = callback;
        }
        @Override
        public void onShareActionSuccess(String platform, HashMap<String, String> data) {
            // Analytics records the platform name on success only; failures and cancels are just
            // forwarded.
            AnalyticsUtil.trackEvent("ryy1", "分享方式", platform);
            if(target != null) {
                target.onShareActionSuccess(platform, data);
            }
        }

        @Override
        public void onShareActionFail(String platform, int errorCode, Throwable throwable) {
            if(target != null) {
                target.onShareActionFail(platform, errorCode, throwable);
            }
        }

        @Override
        public void onShareActionCancel(String platform) {
            if(target != null) {
                target.onShareActionCancel(platform);
            }
        }
    }
}
