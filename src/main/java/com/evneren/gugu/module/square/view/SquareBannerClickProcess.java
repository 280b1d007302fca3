/*
 * Turns a banner or homepage alert click into navigation. Both entry points reduce to
 * performClick, which uses navigationType to pick its path. Type 1 switches on a numeric content
 * type to open the matching screen with the item id, or the URL for web types. Type 2 opens the
 * URL directly. Any other navigationType does nothing. There is no state; every method is static
 * and the class cannot be instantiated.
 */
package com.evneren.gugu.module.square.view;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.model.home.alert.HomepageAlert;
import com.evneren.gugu.data.model.home.recommend.FeaturedHeader;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.module.movie_egg.MovieEggActivity;
import com.evneren.gugu.module.post.RegionDetailNormalActivity;
import com.evneren.gugu.module.post.detail.PostDetailActivity;
import com.evneren.gugu.module.store.clothing.ClothingStoreActivity;
import com.evneren.gugu.modules.drama.serial.DramaSerialsActivity;
import com.evneren.gugu.modules.home.recommend.special.detail.SpecialDetailActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.web_h5.NewsActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.ToastUtils;

public class SquareBannerClickProcess {

    private SquareBannerClickProcess() {
    }

    public static void performBannerClick(@NonNull final Context context, @NonNull FeaturedHeader.Banner banner) {
        // This overload never sends the tracking event.
        performBannerClick(context, banner, false);
    }

    public static void performBannerClick(@NonNull final Context context, @NonNull FeaturedHeader.Banner banner, boolean flag) {
        // The flag controls only the tracking event; the navigation that follows is the same
        // either way.
        if (flag) {
            AnalyticsUtil.trackEvent("sy1", "点击顶部banner", banner.title);
        }
        // The plain Context is wrapped in a ContextProxy for the target screens.
        performClick(new ContextProxy(context), banner.navigationType, banner.type, banner.id,
                banner.title, banner.linkWebUrl);
    }

    public static void performHomepageAlertClick(@NonNull ContextProxy contextProxy, @NonNull HomepageAlert homepageAlert) {
        // Alerts are always routed as navigationType 1, so objType alone picks the target screen.
        performClick(contextProxy, 1, homepageAlert.objType, homepageAlert.objId, homepageAlert.objName, homepageAlert.objUrl);
    }

    private static void performClick(@NonNull ContextProxy contextProxy, int navigationType, int type, String id, String title, String url) {
        // In this branch most cases use id; url is used only by the web group.
        if (navigationType == 1) {
            switch (type) {
                //剧集
                case 9:
                    DramaSerialsActivity.openDetail(contextProxy, id);
                    break;
                //漫画
                case 7:
                    // The comic reader takes the raw Context taken from the proxy rather than the
                    // proxy itself.
                    ComicSerialsActivity.read(contextProxy.getContext(), id);
                    break;
                //电影单集
                case 11:
                    MoviePresenter.readMovieSingle(contextProxy, id, true, true);
                    break;
                //电影系列
                case 10:
                    MoviePresenter.readMovieSerials(contextProxy, id);
                    break;
                //抽蛋
                case 23:
                    // Ignores id and url.
                    MovieEggActivity.open(contextProxy);
                    break;
                //选购
                case 22:
                    // Opens with fixed arguments; the banner's id is not passed.
                    ClothingStoreActivity.open(contextProxy, "2", 0);
                    break;
                //网页
                case 8:
                // These eight type codes fall through to one branch that opens url in the in-app
                // web page.
                case 16:
                case 17:
                case 18:
                case 12:
                case 19:
                case 20:
                case 21:
                    GuguWebActivity.open(contextProxy, url);
                    break;
                //帖子
                case 14:
                    PostDetailActivity.open(contextProxy, id);
                    break;
                //专题
                case 13:
                    SpecialDetailActivity.open(contextProxy, id);
                    break;
                case 1:
                    // Passes id plus two fixed tracking strings.
                    NewsActivity.open(contextProxy, id, "sy2", "sy3");
                    break;
                //领地
                case 15:
                    RegionDetailNormalActivity.open(contextProxy, id);
                    break;
                case 6:
                    // Type 6 opens nothing and only shows the toast_match_expired message.
                    ToastUtils.show(R.string.toast_match_expired);
                    break;
                default:
                    // Any unrecognised type shows the message_update toast instead of navigating.
                    ToastUtils.show(R.string.message_update);
                    break;
            }
        } else if (navigationType == 2) {
            //H5跳转
            if (!IntentUtil.openWebUrl(contextProxy, url)) {
                // openWebUrl reports failure by returning false, and only then is the failure
                // toast shown.
                ToastUtils.show(R.string.fail_open_web_url);
            }
        }
    }
}
