/*
 * Routes a tap on a featured block to a screen chosen by the block's integer type. Several types
 * share a destination. Some open HomeMoreActivity with the type, target id and title, some open
 * the movie home in drama or movie mode, and types 13 and 16 open ChannelReadMainActivity for the
 * target id. Types 10 and 15 do nothing. Any type not listed is reported to Bugly as a caught
 * exception and shows an upgrade toast instead of throwing.
 */
package com.evneren.gugu.modules.home.featured.view;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.modules.home.featured.data.FeaturedItem;
import com.evneren.gugu.module.movie.home.MovieHomeActivity;
import com.evneren.gugu.modules.channel_read.ChannelReadMainActivity;
import com.evneren.gugu.modules.home_more.HomeMoreActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

public class FeaturedBlockClickListener implements View.OnClickListener {

    private final FeaturedItem mItem;
    public FeaturedBlockClickListener(@NonNull FeaturedItem item) {
        this.mItem = item;
    }

    @Override public void onClick(View v) {
        switch (mItem.type) {
            case 0:
            case 6:
            case 9:
            case 11:
                HomeMoreActivity.open(v.getContext(), mItem.type, mItem.targetId, mItem.title);
                break;
            // Types 10 and 15 go straight to break, so a tap on them does nothing and is not
            // reported as unsupported.
            case 10:
            case 15:
                break;
            case 12:
                MovieHomeActivity.openIndexDrama(new ContextProxy(v.getContext()));
                break;
            case 13: {
                // The tag flag is true only when channelInfo exists and its updateNum is
                // non-empty. It selects the three-argument open with 1 as the last argument;
                // otherwise the two-argument ContextProxy form is used.
                boolean showTag = !TextUtils.isEmpty(mItem.channelInfo != null ? mItem.channelInfo.updateNum : null);
                // Only type 13 records analytics: target id 1 logs sy9 and any other id logs sy12.
                // Type 16 routes the same way without tracking.
                if (mItem.targetId == 1) {
                    AnalyticsUtil.trackEvent("sy9");
                } else {
                    AnalyticsUtil.trackEvent("sy12");
                }
                if (showTag) {
                    ChannelReadMainActivity.open(v.getContext(), String.valueOf(mItem.targetId), 1);
                } else {
                    ChannelReadMainActivity.open(new ContextProxy(v.getContext()), String.valueOf(mItem.targetId));
                }
                break;
            }
            case 14:
                MovieHomeActivity.openIndexDrama(new ContextProxy(v.getContext()));
                break;
            case 16: {
                boolean showTag = !TextUtils.isEmpty(mItem.channelInfo != null ? mItem.channelInfo.updateNum : null);
                if (showTag) {
                    ChannelReadMainActivity.open(v.getContext(), String.valueOf(mItem.targetId), 1);
                } else {
                    ChannelReadMainActivity.open(new ContextProxy(v.getContext()), String.valueOf(mItem.targetId));
                }
                break;
            }
            // Types 17 to 19 all log sy11 and open the movie home in movie mode, while 12 and 14
            // open it in drama mode without tracking.
            case 17:
            case 18:
            case 19:
                AnalyticsUtil.trackEvent("sy11");
                MovieHomeActivity.openIndexMovie(new ContextProxy(v.getContext()));
                break;
            // Unknown types are reported to Bugly and answered with a toast asking the user to
            // upgrade, so onClick does not throw for them.
            default:
                CrashReport.postCatchedException(new IllegalArgumentException("Block type=" + mItem.type + " not supported by current version."));
                ToastUtils.show("当前版本不支持类型，请升级到新版。");
        }

    }
}
