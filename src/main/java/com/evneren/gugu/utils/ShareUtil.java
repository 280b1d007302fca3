/*
 * Builds share payloads for comics, news pages and topics, and sends them through the ShareSDK
 * library to WeChat chats, WeChat Moments, QQ, QZone and Sina Weibo. A caller first gets a
 * ShareModel from one of the static factory methods. It then passes that model, with a
 * PlatformActionListener, to one of the instance share methods. Each of those copies the model's
 * fields into the platform's own ShareParams and calls share. The constructor initialises ShareSDK
 * with the given context before any share method fetches a platform.
 */
package com.evneren.gugu.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.evneren.gugu.R;
import com.evneren.gugu.api.API;
import com.evneren.gugu.create.game.CreateUtils;
import com.evneren.gugu.model.characters;
import com.evneren.gugu.model.comics;
import com.evneren.gugu.model.home.TopicModel;
import com.evneren.gugu.utils.string.StringUtil;

public class ShareUtil {

    private Context mContext;
    /**
     * Each of these holds the platform fetched by the latest call of its matching share method and
     * is replaced on every call.
     */
    private Platform mQqPlatform;
    private Platform mQzonePlatform;
    private Platform mWeiChatPlatform;
    private Platform mWeiChatMomentPlatform;
    private Platform mSinaPlatform;
    private ThirdPartyLogin mThirdPartyLogin;

    /**
     * ShareSDK is initialised here, ahead of the getPlatform calls the share methods make with the
     * same stored context.
     */
    public ShareUtil(Context context) {
        ShareSDK.initSDK(context);
        mContext = context;
        mThirdPartyLogin = new ThirdPartyLogin(context);
    }


    /**
     * Sends a WeChat chat share as a webpage card. When both are set, the bitmap thumbnail wins
     * over mThumbUrl, so a model from getNewsShareModel sends its decoded logo. Results arrive on
     * listener, which is attached before share is called.
     */
    public void shareWeiChat(ShareModel shareModel, final PlatformActionListener listener) {
        CreateUtils.trace(this, "share start", ContextUtils.getInstance(), R.string.sharing);
        Wechat.ShareParams sp = new Wechat.ShareParams();
        // ShareModel's private fields are read directly, which Java permits because it is nested
        // in this class.
        sp.setTitle(shareModel.mTitle);
        sp.setText(shareModel.mDescription);
        if (shareModel.mThumb != null) {
            sp.setImageData(shareModel.mThumb);
        } else {
            sp.setImageUrl(shareModel.mThumbUrl);
        }
        sp.setUrl(shareModel.mUrl);
        sp.setShareType(Platform.SHARE_WEBPAGE);

        mWeiChatPlatform = ShareSDK.getPlatform(mContext, Wechat.NAME);
        mWeiChatPlatform.setPlatformActionListener(listener); // 设置分享事件回调
        // 执行图文分享
        mWeiChatPlatform.share(sp);
    }

    /**
     * Same flow as shareWeiChat but aimed at WeChat Moments; note that the method name starts with
     * a capital letter.
     */
    public void ShareWeiChatMoment(ShareModel shareModel, final PlatformActionListener listener) {
        CreateUtils.trace(this, "share start", ContextUtils.getInstance(), R.string.sharing);
        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setTitle(shareModel.mTitle);
        sp.setText(shareModel.mDescription);
        if (shareModel.mThumb != null) {
            sp.setImageData(shareModel.mThumb);
        } else {
            sp.setImageUrl(shareModel.mThumbUrl);
        }
        sp.setUrl(shareModel.mUrl);
        sp.setShareType(Platform.SHARE_WEBPAGE);
        mWeiChatMomentPlatform = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
        mWeiChatMomentPlatform.setPlatformActionListener(listener); // 设置分享事件回调
        // 执行图文分享
        mWeiChatMomentPlatform.share(sp);
    }


    /**
     * QQ takes the link through setTitleUrl rather than setUrl, and no share type is set, unlike
     * the WeChat methods.
     */
    public void shareQQ(ShareModel shareModel, final PlatformActionListener listener) {
        CreateUtils.trace(this, "share start", ContextUtils.getInstance(), R.string.sharing);
        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle(shareModel.mTitle);
        sp.setText(shareModel.mDescription);
        if (shareModel.mThumb != null) {
            sp.setImageData(shareModel.mThumb);
        } else {
            sp.setImageUrl(shareModel.mThumbUrl);
        }
        sp.setTitleUrl(shareModel.mUrl);
        mQqPlatform = ShareSDK.getPlatform(mContext, QQ.NAME);
        mQqPlatform.setPlatformActionListener(listener); // 设置分享事件回调
        // 执行图文分享
        mQqPlatform.share(sp);
    }

    /**
     * QZone gets the most fields. The one mUrl serves as page, title link and site link, while
     * mSite and mComment fill the site label and comment that getComicShareModel and
     * getTopicShareModel set.
     */
    public void shareQQZone(ShareModel shareModel, final PlatformActionListener listener) {
        CreateUtils.trace(this, "share start", ContextUtils.getInstance(), R.string.sharing);
        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle(shareModel.mTitle);
        sp.setText(shareModel.mDescription);
        if (shareModel.mThumb != null) {
            sp.setImageData(shareModel.mThumb);
        } else {
            sp.setImageUrl(shareModel.mThumbUrl);
        }
        sp.setUrl(shareModel.mUrl);
        sp.setTitleUrl(shareModel.mUrl); // 标题的超链接
        sp.setSiteUrl(shareModel.mUrl);
        sp.setSite(shareModel.getmSite());
        sp.setComment(shareModel.getmComment());
        mQzonePlatform = ShareSDK.getPlatform(mContext, QZone.NAME);
        mQzonePlatform.setPlatformActionListener(listener); // 设置分享事件回调
        // 执行图文分享
        mQzonePlatform.share(sp);
    }

    /**
     * Sina Weibo gets no bitmap and no separate link. The image always comes from mThumbUrl, and
     * the URL is appended straight after the description with no separator, so description "Look"
     * and url "u" give text "Looku".
     */
    public void shareSina(ShareModel shareModel, final PlatformActionListener listener) {
        CreateUtils.trace(this, "share start", ContextUtils.getInstance(), R.string.sharing);
        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setTitle(shareModel.mTitle);
        sp.setText(shareModel.mDescription + shareModel.mUrl);
        sp.setImageUrl(shareModel.mThumbUrl);
        mSinaPlatform = ShareSDK.getPlatform(mContext, SinaWeibo.NAME);
        mSinaPlatform.setPlatformActionListener(listener);
        mSinaPlatform.share(sp);
    }


    /**
     * Overload with no bitmap, so the share methods fall back to mThumbUrl.
     */
    public static ShareModel getComicShareModel(comics comics) {
        return getComicShareModel(comics, null);
    }

    public static ShareModel getComicShareModel(comics comics, Bitmap thumb) {
        // Only en-us and ja-jp pass through; any other language, including null, keeps zh-cn, so
        // fr-fr shares with locale=zh-cn. Calling equals on the literal means a null language does
        // not throw.
        String locale = "zh-cn";
        String language = Settings.getUserProfile().getLanguage();
        if ("en-us".equals(language)) {
            locale = "en-us";
        } else if ("ja-jp".equals(language)) {
            locale = "ja-jp";
        }

        String comicTitle = TPUtil.removeString(comics.getTitle(), "[《》]");
        String nickName = comics.getNickname();
        // Nickname resolves in three steps: first the comic's own nickname, cleaned the same way
        // as the title; else the value stored under KEY_USERFRAGMENT_NICKNAME; else a fixed
        // default name.
        if (StringUtil.isEmpty(nickName)) {
            nickName = Settings.getVal(Constants.KEY_USERFRAGMENT_NICKNAME);
        } else {
            nickName = TPUtil.removeString(comics.getNickname(), "[《》]");
        }
        if (StringUtil.isEmpty(nickName)) {
            nickName = "无名氏";
        }

        // The comic id is passed through SecureUtil.simpleSecure before going into json_id. The
        // mode suffix is lowercased at run time, so the URL ends with &mode=official.
        String url = Constants.QINIU_SHARE_URL + "json_id=" + SecureUtil.simpleSecure("" + comics.getComic_id()) + "&locale=" + locale + "&mode=OFFICIAL".toLowerCase();
        ShareModel shareModel = new ShareModel();
        shareModel.setmTitle("@" + nickName + "分享了一个漫画！");
        shareModel.setmTitleUrl(url);
        shareModel.setmUrl(url);
        // The title was stripped of 《》 above, so wrapping it here yields a single pair of
        // brackets.
        shareModel.setmSite("《" + comicTitle + "》分享自触漫平台");

        CreateUtils.trace("share", "--share comic id--=" + comics.getComic_id());
        CreateUtils.trace("share", "--share url--=" + url);
        CreateUtils.trace("share", "--share image--=" + API.getQiniuServerURL() + comics.getTitle_image() + API.QINIU_TITLE_MIX_SUFFIX);

        // Joins the server base, the comic's title image key and the title suffix, the same value
        // traced just above.
        shareModel.setmThumbUrl(API.getQiniuServerURL() + comics.getTitle_image() + API.QINIU_TITLE_MIX_SUFFIX);
        // thumb may be null, in which case the share methods use mThumbUrl.
        shareModel.setmThumb(thumb);
        shareModel.setmDescription("这是我用【触漫】创作的漫画大作，快来看看吧！");
        shareModel.setmComment("@" + nickName + " 用触漫-漫画DIY神器创作了一个超级有趣的漫画，笑料不断，好玩停不下来！你也快来玩吧！");

        return shareModel;
    }

    public static ShareModel getCharacterShareModel(characters comics) {
        return null;
    }

    /**
     * url fills the link, title link and site fields, and title fills title, description and
     * comment. The logo bitmap is decoded from resources on each call, so the WeChat and QQ
     * methods send it and only shareSina uses mThumbUrl.
     */
    public static ShareModel getNewsShareModel(String url, String title) {
        ShareModel shareModel = new ShareModel();
        shareModel.setmUrl(url);
        shareModel.setmTitle(title);
        shareModel.setmThumb(BitmapFactory.decodeResource(ContextUtils.getInstance().getResources(), R.mipmap.logo));
        shareModel.setmComment(title);
        shareModel.setmDescription(title);
        shareModel.setmSite(url);
        shareModel.setmTitleUrl(url);
        shareModel.setmComment(title);
        shareModel.setmThumbUrl("http://cdn.example/icon/logo.png");

        return shareModel;
    }

    /**
     * Base topic page with fixed query parameters; getTopicShareModel appends topic_id and mode to
     * it.
     */
    private static final String SHARE_TOPIC = "http://cdn.example/m/shareTopic.html?plg_nld=1&plg_uin=1&plg_auth=1&plg_usr=1&plg_dev=1&plg_nld=1&plg_vkey=1";

    /**
     * The URL is SHARE_TOPIC plus the topic id and &mode=official. The intro serves as both
     * description and comment, and the thumbnail comes from the topic's second banner key. No
     * bitmap is set, so every platform uses mThumbUrl.
     */
    public static ShareModel getTopicShareModel(TopicModel mTopicModel) {
        ShareModel shareModel = new ShareModel();
        String url = SHARE_TOPIC + "&topic_id=" + mTopicModel.getmId() + "&mode=OFFICIAL".toLowerCase();
        shareModel.setmUrl(url);
        shareModel.setmTitle(mTopicModel.getmTitle());
        shareModel.setmComment(mTopicModel.getmIntro());
        shareModel.setmDescription(mTopicModel.getmIntro());
        shareModel.setmSite(url);
        shareModel.setmTitleUrl(url);
        shareModel.setmComment(mTopicModel.getmIntro());
        shareModel.setmThumbUrl(API.getQiniuServerURL() + mTopicModel.getmBanner2() + API.QINIU_URL_SUFFIX);

        return shareModel;
    }

    /**
     * Mutable holder of share fields; any field left unset stays null.
     */
    public static class ShareModel {
        private String mUrl;
        private String mTitle;
        private String mDescription;
        private String mTitleUrl;
        private String mThumbUrl;
        private String mComment;
        private Bitmap mThumb;
        private String mSite;

        public String getmUrl() {
            return mUrl;
        }

        public void setmUrl(String mUrl) {
            this.mUrl = mUrl;
        }

        public String getmTitle() {
            return mTitle;
        }

        public void setmTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public String getmDescription() {
            return mDescription;
        }

        public void setmDescription(String mDescription) {
            this.mDescription = mDescription;
        }

        public String getmTitleUrl() {
            return mTitleUrl;
        }

        public void setmTitleUrl(String mTitleUrl) {
            this.mTitleUrl = mTitleUrl;
        }

        public String getmThumbUrl() {
            return mThumbUrl;
        }

        public void setmThumbUrl(String mThumbUrl) {
            this.mThumbUrl = mThumbUrl;
        }

        public Bitmap getmThumb() {
            return mThumb;
        }

        public void setmThumb(Bitmap mThumb) {
            this.mThumb = mThumb;
        }

        public String getmComment() {
            return mComment;
        }

        public void setmComment(String mComment) {
            this.mComment = mComment;
        }

        public String getmSite() {
            return mSite;
        }

        public void setmSite(String mSite) {
            this.mSite = mSite;
        }
    }
}
