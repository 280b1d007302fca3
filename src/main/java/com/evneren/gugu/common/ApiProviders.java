/*
 * Central factory for the app's API objects: each static method builds and returns a fresh
 * instance on every call, with no caching and no state shared between calls, so two callers never
 * receive the same object. Methods that take an Activity pass it straight to the constructor, and
 * the parameter is marked nullable, so callers without an activity may pass null. The other
 * providers build their API with no activity at all. Callers depend only on each method's declared
 * return type, so swapping an implementation means changing just the matching method here.
 */
package com.evneren.gugu.common;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.evneren.gugu.common.api.channel.ChannelMessageApi;
import com.evneren.gugu.common.api.channel.impl.ChannelMessageApiImpl;
import com.evneren.gugu.common.api.complain.ComplainApi;
import com.evneren.gugu.common.api.complain.impl.ComplainApiImpl;
import com.evneren.gugu.common.api.drama.DramaApi;
import com.evneren.gugu.common.api.drama.impl.DramaApiImpl;
import com.evneren.gugu.common.api.reward.RewardApi;
import com.evneren.gugu.common.api.reward.RewardPublishApi;
import com.evneren.gugu.common.api.reward.impl.RewardApiImpl;
import com.evneren.gugu.common.api.reward.impl.RewardPublishApiImpl;
import com.evneren.gugu.common.api.square.SquareApi;
import com.evneren.gugu.common.api.square.impl.SquareApiImpl;
import com.evneren.gugu.common.api.users.AccountApi;
import com.evneren.gugu.common.api.users.AccountApiImpl;
import com.evneren.gugu.common.api.users.UserFollowUserApi;
import com.evneren.gugu.modules.home.api.ISearchHotApi;
import com.evneren.gugu.modules.home.api.SearchGroupMoreApi;
import com.evneren.gugu.modules.home.api.SearchHotApi;
import com.evneren.gugu.modules.home.api.SearchTypeApi;
import com.evneren.gugu.modules.home.category.data.CategoryApi;
import com.evneren.gugu.modules.home.category.data.CategoryApiImpl;
import com.evneren.gugu.modules.home.categorydetail.data.CategoryComicApi;
import com.evneren.gugu.modules.home.categorydetail.data.CategoryComicApiImpl;
import com.evneren.gugu.modules.home.categorydetail.data.RankComicApiImpl;
import com.evneren.gugu.modules.home.featured.data.FeaturedApi;
import com.evneren.gugu.modules.home.featured.data.FeaturedApiImpl;
import com.evneren.gugu.modules.home.follower.clubdetail.data.ClubApi;
import com.evneren.gugu.modules.home.follower.clubdetail.data.ClubApiImpl;
import com.evneren.gugu.modules.home.follower.userdetail.data.UserActivitiesApi;
import com.evneren.gugu.modules.home.follower.userdetail.data.UserActivitiesApiImpl;
import com.evneren.gugu.modules.home.newest.data.NewestApi;
import com.evneren.gugu.modules.home.newest.data.NewestApiImpl;
import com.evneren.gugu.modules.weibo.api.ISquareMessageManageUnreadApi;
import com.evneren.gugu.modules.weibo.api.SquareMessageAnswerApi;
import com.evneren.gugu.modules.weibo.api.SquareMessageCommentApi;
import com.evneren.gugu.modules.weibo.api.SquareMessageManageUnreadApi;
import com.evneren.gugu.modules.weibo.api.SquareMessageRewardApi;

/**
 * Holds only static methods and stores nothing, so a caller that needs the same API object across
 * several calls must keep its own reference.
 */
public class ApiProviders {

    /**
     * The activity is forwarded unchanged; how a null activity is handled is decided by the
     * implementation's constructor, not here.
     */
    public static UserActivitiesApi provideUserActivitiesApi(@Nullable Activity activity) {
        return new UserActivitiesApiImpl(activity);
    }

    public static UserFollowUserApi provideUserFollowApi(@Nullable Activity activity) {
        // Returns the concrete class rather than an interface, so callers are bound directly to
        // UserFollowUserApi.
        return new UserFollowUserApi(activity);
    }

    /**
     * Unlike most providers in this class, no activity is passed, so this object gets no screen
     * from the factory.
     */
    public static ChannelMessageApi provideChannelMessageApi() {
        return new ChannelMessageApiImpl();
    }

    public static NewestApi provideNewestApi(@Nullable Activity activity) {
        return new NewestApiImpl(activity);
    }

    public static CategoryApi provideCategoryApi(@Nullable Activity activity) {
        return new CategoryApiImpl(activity);
    }

    public static CategoryComicApi provideCategoryComicApi(@Nullable Activity activity) {
        return new CategoryComicApiImpl(activity);
    }

    /**
     * Returns RankComicApiImpl typed as CategoryComicApi, so code that consumes category comics
     * can be handed the rank listing just by calling this provider instead of
     * provideCategoryComicApi.
     */
    public static CategoryComicApi provideCategoryRankComicApi(@Nullable Activity activity) {
        return new RankComicApiImpl(activity);
    }

    public static SquareMessageCommentApi provideSquareMessageCommentApi(@Nullable Activity activity) {
        return new SquareMessageCommentApi(activity);
    }

    public static SquareMessageRewardApi provideSquareMessageRewardApi(@Nullable Activity activity) {
        return new SquareMessageRewardApi(activity);
    }

    public static SquareMessageAnswerApi provideSquareMessageAnswerApi(@Nullable Activity activity) {
        return new SquareMessageAnswerApi(activity);
    }

    public static RewardPublishApi provideRewardPublishApi() {
        return new RewardPublishApiImpl();
    }

    public static AccountApi provideAccountApi() {
        return new AccountApiImpl();
    }

    public static RewardApi provideRewardApi() {
        return new RewardApiImpl();
    }

    public static SquareApi provideSquareApi() {
        return new SquareApiImpl();
    }

    /**
     * Declared with the ISquareMessageManageUnreadApi interface, while the three square-message
     * providers above return concrete classes.
     */
    public static ISquareMessageManageUnreadApi provideSquareMessageManageUnreadApi(@Nullable Activity activity) {
        return new SquareMessageManageUnreadApi(activity);
    }

    /**
     * Returns a DramaApiImpl, typed as DramaApi, under the name provideStoryApi.
     */
    public static DramaApi provideStoryApi() {
        return new DramaApiImpl();
    }

    public static ClubApi provideClubApi(@Nullable Activity activity) {
        return new ClubApiImpl(activity);
    }

    public static FeaturedApi provideFeaturedApi(@Nullable Activity activity) {
        return new FeaturedApiImpl(activity);
    }

    public static SearchTypeApi provideSearchTypeApi(@Nullable Activity activity) {
        return new SearchTypeApi(activity);
    }

    public static SearchGroupMoreApi provideSearchGroupMoreApi(@Nullable Activity activity) {
        return new SearchGroupMoreApi(activity);
    }

    /**
     * Of the three search providers, only this one hides its class behind an interface; the two
     * above return concrete types.
     */
    public static ISearchHotApi provideSearchHotApi(@Nullable Activity activity) {
        return new SearchHotApi(activity);
    }

    public static ComplainApi provideComplainApi() {
        return new ComplainApiImpl();
    }
}
