/*
 * Routes a tap on a single featured content item to a reader, editor, web page or list screen
 * chosen by its navType. An optional channel id, where -1 means none, drives two side effects
 * before routing. First, a display-count request is sent to the channel API. Second, it picks the
 * analytics event: sy8 for channel 1 and sy13 for any other channel. An optional Umeng event id,
 * set fluently after construction, is tracked first of all. Unsupported navTypes are reported to
 * Bugly and answered with an upgrade toast.
 */
package com.evneren.gugu.modules.home.featured.view;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.home.recommend.FeaturedItem;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.recommend.special.old.SectionListActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.H5PlaysActivity;
import com.evneren.gugu.modules.web_h5.WebViewActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class FeaturedContentClickListener implements View.OnClickListener {

    /**
     * -1 is the no-channel sentinel: it skips notifyClick and the sy8/sy13 tracking. Only channel
     * 1 logs sy8.
     */
    private final int mChannelId;
    private final FeaturedItem.Content mContent;
    /**
     * Stays null until setUMengTrackEvent is called; while null, no Umeng event is sent.
     */
    private String mUMengTrackEvent;

    /**
     * With this constructor no display count is sent, and navType 17 logs sy10 instead of sy8 or
     * sy13.
     */
    public FeaturedContentClickListener(@NonNull FeaturedItem.Content content) {
        this(-1, content);
    }

    public FeaturedContentClickListener(int channelId, @NonNull FeaturedItem.Content content) {
        this.mContent = content;
        this.mChannelId = channelId;
    }

    /**
     * The event is tracked on every tap, before routing.
     */
    public FeaturedContentClickListener setUMengTrackEvent(String eventId) {
        mUMengTrackEvent = eventId;
        return this;
    }

    @Override public void onClick(View v) {

        final FeaturedItem.Content target = mContent;
        if (mUMengTrackEvent != null) {
            UmengTrackUtils.track(mUMengTrackEvent);
        }

        // Whenever a channel id was given, the display-count request goes out before routing for
        // every navType, including unsupported ones.
        if (mChannelId != -1) {
            notifyClick(mChannelId);
        }
        // navTypes 0, 6, 12, 14 and 17 log per-channel analytics before opening. The others open
        // directly, or log only sy14.
        switch (target.navType) {
            case 0:
                if (mChannelId == 1) {
                    AnalyticsUtil.trackEvent("sy8", "点击触漫官方作品", "漫画单篇");
                } else if (mChannelId != -1) {
                    AnalyticsUtil.trackEvent("sy13", "点击单个作品（非官方）", "漫画单篇");
                }
                ReadComicUtil.open(new ContextProxy(v.getContext()),String.valueOf(target.id));
                break;
            case 6:
                if (mChannelId == 1) {
                    AnalyticsUtil.trackEvent("sy8", "点击触漫官方作品", "漫画连载");
                } else if (mChannelId != -1) {
                    AnalyticsUtil.trackEvent("sy13", "点击单个作品（非官方）", "漫画连载");
                }
                // the owner edits the serial, everyone else reads it
                if (target.owner != null && TextUtils.equals(String.valueOf(target.owner.id), SettingsManagement.getUserId())) {
                    // The owner check compares the string form of owner.id with the stored user
                    // id, and a null owner always falls through to read.
                    ComicSerialsActivity.edit(new ContextProxy(v.getContext()), String.valueOf(target.id));
                } else {
                    ComicSerialsActivity.read(v.getContext(), String.valueOf(target.id));
                }
                break;
            case 9:
                ComicProjectReadActivity.open(v.getContext(), target.id);
                break;
            // navType 10 ignores the content's id and link; it logs sy14 and opens the section
            // list.
            case 10:
                AnalyticsUtil.trackEvent("sy14");
                SectionListActivity.open(v.getContext());
                break;
            case 11:
                WebViewActivity.open(v.getContext(), target.title, target.linkWebUrl);
                break;
            case 12:
                if (mChannelId == 1) {
                    AnalyticsUtil.trackEvent("sy8", "点击触漫官方作品", "对话剧单篇");
                } else if (mChannelId != -1) {
                    AnalyticsUtil.trackEvent("sy13", "点击单个作品（非官方）", "对话剧单篇");
                }
                H5PlaysActivity.readDramaByID(new ContextProxy(v.getContext()), String.valueOf(target.id));
                break;
            case 14:
                if (mChannelId == 1) {
                    AnalyticsUtil.trackEvent("sy8", "点击触漫官方作品", "对话剧连载");
                } else if (mChannelId != -1) {
                    AnalyticsUtil.trackEvent("sy13", "点击单个作品（非官方）", "对话剧连载");
                }
                DramaSerialsActivity.openDetail(new ContextProxy(v.getContext()), String.valueOf(target.id));
                break;
            // Opens the same web view as navType 11, with title and link, but also logs sy14.
            case 15:
                AnalyticsUtil.trackEvent("sy14");
                WebViewActivity.open(v.getContext(), target.title, target.linkWebUrl);
                break;
            case 17:
                if (mChannelId == 1) {
                    AnalyticsUtil.trackEvent("sy8", "点击触漫官方作品", "漫剧连载");
                } else if (mChannelId != -1) {
                    AnalyticsUtil.trackEvent("sy13", "点击单个作品（非官方）", "漫剧连载");
                } else {
                    AnalyticsUtil.trackEvent("sy10");
                }
                MoviePresenter.readMovieSerials(new ContextProxy(v.getContext()), String.valueOf(target.id));
                break;
            // Opens the same movie serial reader as 17, without any analytics.
            case 18:
                MoviePresenter.readMovieSerials(new ContextProxy(v.getContext()), String.valueOf(target.id));
                break;
            case 19:
                GuguWebActivity.open(new ContextProxy(v.getContext()), target.linkWebUrl);
                break;

            // navTypes not listed, such as 1 to 5, 7, 8, 13 and 16, land here.
            default:
                CrashReport.postCatchedException(new IllegalArgumentException("Content navType=" + target.navType + " not supported by current version."));
                ToastUtils.show("当前版本不支持类型，请升级到新版。");
        }

    }

    /**
     * Sends the channel id as the channel_id URL parameter; nothing is done with the response
     * here.
     */
    private void notifyClick(int channelId) {
        Request.build("?m=Api&c=Channel&a=add_channel_display_num").setMethod(0)
                .addUrlParams("channel_id", String.valueOf(channelId)).sendRequest();
    }
}
