/*
 * Callbacks that recommendation list rows use to report user actions. These cover opening works,
 * serials, specials, channels and movies, subscribing to a channel, toggling sections, closing a
 * recommendation and logging clicks. Most calls name a serial, special or channel by its id. Those
 * acting on a row pass its adapter position, and getItemData reads the row at such a position.
 */
package com.evneren.gugu.modules.home.recommend;

import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.home.recommend.FeaturedHeader;
import com.evneren.gugu.data.model.home.recommend.RecommendContent;
import com.evneren.gugu.data.model.home.recommend.RecommendSerial;

public interface RecommendItemListener {
    void jump(FeaturedHeader.Entry data);

    void jump(RecommendContent model);

    void openWork(int position, @Nullable String serialId);

    void openComicSerial(String serialId);

    void openPlaysSerial(String serialId);

    void openSpecial(String specialId);

    void openChannel(String channelId);

    void openMovieMain();

    void openMovieSerial(String serialId);

    void subscribeChannel(RecommendSerial item, String serialId);

    void toggleOfficialChannel(int position);

    void toggleRecommendChannel(int position);

    void toggleMultiMovie(int position);

    RecommendContent getItemData(int position);

    void closeRecommend(RecommendContent content, int position);

    void analyticsClickNormalWork(int position);

    void analyticsClickOfficalWork(int position);
}
