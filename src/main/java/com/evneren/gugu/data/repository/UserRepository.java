/*
 * Wraps the user API in Rx pipelines. Each method sends a request, unwraps the response through
 * the inherited unwrap and process steps, and sometimes post-processes the result or updates
 * locally stored user and wallet state after success. listTrends labels each trend with a relative
 * or calendar day and a year. The edit overloads turn blank profile fields into null before
 * sending them and store the new nickname only after the server accepts it. The nickname suggester
 * builds names locally and makes no request. Several methods join selected tag or recommendation
 * ids into one comma-separated string.
 */
package com.evneren.gugu.data.repository;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.wallet.Wallet;
import com.evneren.gugu.data.model.setting.recommend.RecommendObj;
import com.evneren.gugu.data.model.setting.recommend.RecommendWorks;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.data.model.user.RecommendNpcEnvelope;
import com.evneren.gugu.data.model.user.RecommendUserInfo;
import com.evneren.gugu.data.model.user.UserInfo;
import com.evneren.gugu.data.model.user.module.NewUserClickVal;
import com.evneren.gugu.data.model.user.module.NewUserGetMyList;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.model.user.trend.TrendGroup;
import com.evneren.gugu.data.model.user.trend.TrendInfo;
import com.evneren.gugu.data.model.vip.BuyVipReward;
import com.evneren.gugu.data.model.vip.VipPrice;
import com.evneren.gugu.data.remote.api.UserApi;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.exception.ApiException;
import com.evneren.lib.core.exception.ToastException;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class UserRepository extends ResponseRepository<UserApi> {
    public UserRepository(UserApi api) {
        super(api);
    }

    /**
     * Requests trend groups starting at startId, which may be null, and flattens the groups into
     * one list. Each TrendInfo is changed in place to carry a day label in groupName and a year
     * label in __year.
     */
    public Observable<List<TrendInfo>> listTrends(@NonNull String userId, @Nullable String startId) {
        return api.listTrends(userId, startId, PAGE_SIZE)
                .compose(ResponseRepository.unwrap("list", new TypeToken<List<TrendGroup>>() {}))
                .compose(ResponseRepository.<List<TrendGroup>>process())
                .map(new Function<List<TrendGroup>, List<TrendInfo>>() {
                    @Override
                    public List<TrendInfo> apply(List<TrendGroup> trendGroupList) {
                        List<TrendInfo> resultList = new ArrayList<>();
                        // All three calendars are created once per emission. The loop reuses
                        // calendar for every item, and the today and yesterday references stay
                        // fixed while the loop runs.
                        Calendar nowCalendar = Calendar.getInstance();
                        Calendar yesterdayCalendar = Calendar.getInstance();
                        yesterdayCalendar.add(Calendar.DATE, -1);
                        Calendar calendar = Calendar.getInstance();
                        for (TrendGroup trendGroup : trendGroupList) {
                            if (!CollectionUtils.isEmpty(trendGroup.list)) {
                                for (TrendInfo trendInfo : trendGroup.list) {
                                    // Values above 10000000000 are taken as milliseconds and
                                    // smaller ones as seconds. For example, 1500000000 becomes
                                    // 1500000000000 ms, while 1500000000000 is used as it is.
                                    final long time = trendInfo.createTime > 10000000000L
                                            ? trendInfo.createTime
                                            : trendInfo.createTime * 1000L;
                                    calendar.setTimeInMillis(time);
                                    final int createYear = calendar.get(Calendar.YEAR);
                                    final int createDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
                                    // Comparing both year and day-of-year keeps the same day
                                    // number from a different year from matching. The "yesterday"
                                    // check also works across New Year because yesterdayCalendar
                                    // was moved back by one day.
                                    if (createYear == nowCalendar.get(Calendar.YEAR)
                                            && createDayOfYear == nowCalendar.get(Calendar.DAY_OF_YEAR)) {
                                        trendInfo.groupName = "今天";
                                    } else if (createYear == yesterdayCalendar.get(Calendar.YEAR)
                                            && createDayOfYear == yesterdayCalendar.get(Calendar.DAY_OF_YEAR)) {
                                        trendInfo.groupName = "昨天";
                                    } else {
                                        // Older items get a day-month label. A creation date of 5
                                        // March gives "5-3月", since MONTH is zero-based and needs
                                        // the +1.
                                        final String month = (calendar.get(Calendar.MONTH) + 1) + "月";
                                        final String day = "" + calendar.get(Calendar.DAY_OF_MONTH);
                                        trendInfo.groupName = day + "-" + month;
                                    }
                                    // Every item in a group gets the group's year. The suffix is
                                    // appended only when the year is non-empty and lacks it, so
                                    // "2019" becomes "2019年" and "2019年" stays the same.
                                    trendInfo.__year = trendGroup.year;
                                    if (!TextUtils.isEmpty(trendInfo.__year) && !trendInfo.__year.endsWith("年")) {
                                        trendInfo.__year += "年";
                                    }
                                }
                                // Groups with null or empty lists add nothing, and the output
                                // keeps the server's group and item order.
                                resultList.addAll(trendGroup.list);
                            }
                        }
                        return resultList;
                    }
                });
    }

    public Observable<UserInfo> getUserInfo(@NonNull String userId) {
        return api.getUserInfo(userId).compose(ResponseRepository.<UserInfo>unwrap())
                .compose(ResponseRepository.<UserInfo>process());
    }

    /**
     * The response body is ignored, and the stream emits the imageUri that was sent, but only
     * after the request succeeds.
     */
    public Observable<String> updateConcernBackgroundImage(@NonNull final String imageUri) {
        return api.updateConcernBackgroundImage(imageUri)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<JsonElement>process())
                .map(new Function<JsonElement, String>() {
                    @Override
                    public String apply(JsonElement jsonElement) {
                        return imageUri;
                    }
                });
    }

    /**
     * Type 1 is passed to the recommendation endpoint. Any error is replaced with a freshly
     * constructed envelope, so subscribers never receive an error from this call.
     */
    public Observable<RecommendNpcEnvelope> getRecommendNpcUser() {
        return api.getRecommendUserByType(1)
                .compose(ResponseRepository.<RecommendNpcEnvelope>unwrap())
                .compose(ResponseRepository.<RecommendNpcEnvelope>process())
                .onErrorReturnItem(new RecommendNpcEnvelope());
    }

    /**
     * Emits the Boolean read from the response's "check_flag" member.
     */
    public Observable<Boolean> checkPhone(@NonNull String phone) {
        return api.checkPhone(phone)
                .compose(ResponseRepository.unwrap("check_flag", new TypeToken<Boolean>() {}))
                .compose(ResponseRepository.<Boolean>process());
    }

    public Observable<Object> sendVerifiedCode(@NonNull String phone) {
        // In debug builds no request is sent and 0 is emitted at once.
        if (AppUtils.isDebug()) {
            return Observable.just(0);
        }
        return api.sendVerifiedCode(phone)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<Object>process());
    }

    public Observable<JsonElement> follow(String userId) {
        return api.follow(userId, 1)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process())
                .onErrorResumeNext(new Function<Throwable, ObservableSource<? extends JsonElement>>() {
                    @Override
                    public ObservableSource<? extends JsonElement> apply(Throwable throwable) {
                        if (throwable instanceof ApiException && "error_313".equals(((ApiException) throwable).getCode())) {
                            return Observable.just(JsonNull.INSTANCE);
                        }
                        return Observable.error(throwable);
                    }
                })
                .map(new Function<JsonElement, JsonElement>() {
                    @Override
                    public JsonElement apply(JsonElement jsonElement) {
                        AnalyticsUtil.trackEvent("ryy567");
                        return jsonElement;
                    }
                });
    }

    public Observable<JsonElement> cancelFollow(String userId) {
        return api.cancelFollow(userId, 1)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    /**
     * Fails with a ToastException when there is no stored profile or the nickname is null or
     * empty. Otherwise it sets the nickname on the profile and sends the whole profile through
     * edit, so the other stored fields go along too.
     */
    public Observable<JsonElement> modifyNickname(@Nullable String nickName) {
        UserProfile profile = SettingsManagement.user().getUserProfile();
        if (profile == null || TextUtils.isEmpty(nickName)) {
            return Observable.error(new ToastException("请输入您的昵称"));
        }
        profile.nickname = nickName;
        return edit(profile);
    }

    /**
     * Passes all seventeen profile fields in the positional order the long edit overload expects.
     * Swapping two arguments here would send values under the wrong fields.
     */
    public Observable<JsonElement> edit(@NonNull UserProfile profile) {
        return edit(profile.password,
                profile.intro,
                profile.nickname,
                profile.commentNotify,
                profile.favoriteNotify,
                profile.notifySoundEnabled,
                profile.notifySound,
                profile.sfx,
                profile.vibration,
                profile.allowFavorite,
                profile.hideAllComics,
                profile.sex,
                profile.location,
                profile.avatar,
                profile.yearId,
                profile.monthId,
                profile.dayId);
    }

    public Observable<JsonElement> edit(@Nullable String password, @Nullable String intro, @Nullable String nickname,
                                        @Nullable String commentNotify, @Nullable String favoriteNotify, @Nullable String notifySoundEnable,
                                        @Nullable String notifySound, @Nullable String SFX, @Nullable String vibration,
                                        @Nullable String allowFavorite, @Nullable String hideAllComics, @Nullable String sex,
                                        @Nullable String location, @Nullable String avatar,
                                        @Nullable String birthday_y, @Nullable String birthday_m, @Nullable String birthday_d
    ) {
        // Each empty string becomes null, so a blank field reaches api.edit as null rather than
        // "".
        if (TextUtils.isEmpty(password)) {
            password = null;
        }
        if (TextUtils.isEmpty(intro)) {
            intro = null;
        }
        if (TextUtils.isEmpty(nickname)) {
            nickname = null;
        }
        if (TextUtils.isEmpty(commentNotify)) {
            commentNotify = null;
        }
        if (TextUtils.isEmpty(favoriteNotify)) {
            favoriteNotify = null;
        }
        if (TextUtils.isEmpty(notifySoundEnable)) {
            notifySoundEnable = null;
        }
        if (TextUtils.isEmpty(notifySound)) {
            notifySound = null;
        }
        if (TextUtils.isEmpty(SFX)) {
            SFX = null;
        }
        if (TextUtils.isEmpty(vibration)) {
            vibration = null;
        }
        if (TextUtils.isEmpty(allowFavorite)) {
            allowFavorite = null;
        }
        if (TextUtils.isEmpty(hideAllComics)) {
            hideAllComics = null;
        }
        if (TextUtils.isEmpty(sex)) {
            sex = null;
        }
        if (TextUtils.isEmpty(location)) {
            location = null;
        }
        if (TextUtils.isEmpty(avatar)) {
            avatar = null;
        }
        if (TextUtils.isEmpty(birthday_y)) {
            birthday_y = null;
        }
        if (TextUtils.isEmpty(birthday_m)) {
            birthday_m = null;
        }
        if (TextUtils.isEmpty(birthday_d)) {
            birthday_d = null;
        }
        // nickname is reassigned above, so it is not effectively final. The anonymous Function
        // below needs this final copy to capture it.
        final String finalNickname = nickname;
        // The last argument is always the constant "1", after the three birthday parts.
        return api.edit(password, intro, nickname, commentNotify, favoriteNotify, notifySoundEnable, notifySound, SFX, vibration, allowFavorite, hideAllComics, sex, location, avatar, birthday_y, birthday_m, birthday_d, "1")
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process())
                .map(new Function<JsonElement, JsonElement>() {
                    @Override
                    public JsonElement apply(JsonElement jsonElement) {
                        // The stored nickname changes only after the request succeeds and only
                        // when a non-empty nickname was sent.
                        if (!TextUtils.isEmpty(finalNickname)) {
                            SettingsManagement.user().setNickName(finalNickname);
                        }
                        return jsonElement;
                    }
                });
    }

    public Observable<String> getRandomNickname() {
        return api.getRandomNickname().compose(ResponseRepository.<String>unwrap())
                .compose(ResponseRepository.<String>process());
    }

    /**
     * Builds two suggestions locally: prefix followed by a random number, each at most 15
     * characters. A prefix of 15 or more characters gives an empty list.
     */
    public Observable<List<String>> getSuggestNickname(@NonNull String prefix) {
        if (prefix.length() >= 15) {
            return Observable.just(Collections.<String>emptyList());
        }
        StringBuilder builder = new StringBuilder();
        int random_count = 15 - prefix.length();
        // random_count is the power of ten for the random numbers, which have random_count + 1
        // digits. A prefix of 5 characters gives 3, so numbers fall in 1000 to 9999 and names are
        // 9 characters. A prefix of 13 gives 15 - 13 - 1 = 1, so numbers fall in 10 to 99 and
        // names are exactly 15 characters.
        if (random_count >= 4) {
            random_count = 3;
        } else {
            random_count = 15 - prefix.length() - 1;
        }
        // 先生成一个随机数，第二个随机数与它相同时重新生成
        int count_1 = (int) (Math.random() * (Math.pow(10, random_count) * 9) + Math.pow(10, random_count));
        int count_2 = 0;
        List<String> suggestListName = new ArrayList<>();
        boolean open = true;
        while (open) {
            // A draw equal to count_1 is retried, so the first suggestion, from count_2, always
            // differs in its number from the second, from count_1.
            count_2 = (int) (Math.random() * (Math.pow(10, random_count) * 9) + Math.pow(10, random_count));
            // 确认没有重复
            if (count_2 == count_1) continue;
            builder.append(prefix);
            builder.append(count_2);
            // Truncating to at most 15 characters keeps the overall length limit even if prefix
            // and number together would be longer.
            String result_name = builder.toString().substring(0, builder.length() > 15 ? 15 : builder.length());
            suggestListName.add(result_name);
            if (suggestListName.size() == 1) {
                open = false;
                break;
            }
        }
        open = true;
        //重新设定值
        builder = new StringBuilder();
        while (open) {
            builder.append(prefix);
            builder.append(count_1);
            String result_name = builder.toString().substring(0, builder.length() > 15 ? 15 : builder.length());
            suggestListName.add(result_name);
            if (suggestListName.size() == 2) {
                open = false;
                break;
            }
        }
        return Observable.just(suggestListName);
    }

    public Observable<Boolean> settingUserTag(@Nullable List<Tag> tagList) {
        // Tag ids are joined as "id1,id2,id3". A null or empty list sends an empty string.
        StringBuilder ids = new StringBuilder();
        if (!CollectionUtils.isEmpty(tagList)) {
            for (Tag tag : tagList) {
                ids.append(tag.id);
                ids.append(",");
            }
            // Removes the trailing comma. This runs only when at least one id was appended, so the
            // builder is never empty here.
            ids.deleteCharAt(ids.length() - 1);
        }
        return api.settingUserTag(ids.toString())
                .compose(ResponseRepository.<Integer>unwrap())
                .compose(ResponseRepository.<Integer>process())
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer result) {
                        // Only a server result of exactly 1 counts as success. Any other value
                        // gives false.
                        return result == 1;
                    }
                });
    }

    public Observable<List<RecommendObj>> listRecommendUserAndChannel(@Nullable List<Tag> tagList) {
        StringBuilder ids = new StringBuilder();
        if (!CollectionUtils.isEmpty(tagList)) {
            for (Tag tag : tagList) {
                ids.append(tag.id);
                ids.append(",");
            }
            ids.deleteCharAt(ids.length() - 1);
        }
        return api.listRecommendUserAndChannel(ids.toString())
                .compose(ResponseRepository.<List<RecommendObj>>unwrap())
                .compose(ResponseRepository.<List<RecommendObj>>process());
    }

    public Observable<Object> followRecommendUserAndChannel(@Nullable final List<RecommendObj> selectRecommends) {
        StringBuilder ids = new StringBuilder();
        if (!CollectionUtils.isEmpty(selectRecommends)) {
            for (RecommendObj recommendObj : selectRecommends) {
                // Each selection is encoded as "type_id", and selections are separated by commas.
                ids.append(recommendObj.type).append("_").append(recommendObj.id);
                ids.append(",");
            }
            ids.deleteCharAt(ids.length() - 1);
        }
        return api.followRecommendUserAndChannel(ids.toString())
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.<Object>process())
                .map(new Function<Object, Object>() {
                    @Override
                    public Object apply(Object object) {
                        // After a successful follow, the stored have-follow-channel flag is set to
                        // true if any selected entry has type 4. It is never cleared here.
                        boolean selectChannel = false;
                        if (!CollectionUtils.isEmpty(selectRecommends)) {
                            for (RecommendObj recommendObj : selectRecommends) {
                                if (recommendObj.type == 4) {
                                    selectChannel = true;
                                    break;
                                }
                            }
                        }
                        if (selectChannel) {
                            SettingsManagement.user().setHaveFollowChannel(true);
                        }
                        return object;
                    }
                });
    }

    public Observable<List<RecommendWorks>> listRecommendWorks() {
        return api.listRecommendWorks()
                .compose(ResponseRepository.<List<RecommendWorks>>unwrap())
                .compose(ResponseRepository.<List<RecommendWorks>>process());
    }

    public Observable<List<NewUserClickVal>> listMyModule() {
        return api.listMyModule()
                .compose(ResponseRepository.<NewUserGetMyList>unwrap())
                .compose(ResponseRepository.<NewUserGetMyList>process())
                .map(new Function<NewUserGetMyList, List<NewUserClickVal>>() {
                    @Override
                    public List<NewUserClickVal> apply(NewUserGetMyList newUserGetMyList) {
                        // A null response or an empty list falls back to the built-in module list
                        // below.
                        if (newUserGetMyList != null && !CollectionUtils.isEmpty(newUserGetMyList.list)) {
                            return newUserGetMyList.list;
                        }
                        // Fixed default of five module entries, parsed into the same
                        // NewUserClickVal type that the server list uses.
                        String defaultModule = "[{\"obj_id\":10,\"obj_name\":\"作品\",\"obj_url\":\"\",\"obj_count\":5,\"obj_list\":{},\"obj_subhead\":\"\"},{\"obj_id\":9,\"obj_name\":\"赚金币\",\"obj_url\":\"\",\"obj_count\":1,\"obj_list\":{},\"obj_subhead\":\"\"},{\"obj_id\":3,\"obj_name\":\"频道\",\"obj_url\":\"\",\"obj_count\":0,\"obj_list\":{},\"obj_subhead\":\"\"},{\"obj_id\":4,\"obj_name\":\"师徒部落\",\"obj_url\":\"\",\"obj_count\":0,\"obj_list\":{},\"obj_subhead\":\"\"},{\"obj_id\":6,\"obj_name\":\"浏览记录\",\"obj_url\":\"\",\"obj_count\":0,\"obj_list\":{},\"obj_subhead\":\"\"}]";
                        return JsonUtils.fromJson(defaultModule, new TypeToken<List<NewUserClickVal>>() {});
                    }
                });
    }

    public Observable<List<VipPrice>> getVipPrice() {
        return api.getVipPrice()
                .compose(this.<List<VipPrice>>unwrap("list", new TypeToken<List<VipPrice>>() {}))
                .compose(ResponseRepository.<List<VipPrice>>process());
    }

    public Observable<BuyVipReward> getBuyVipReward(String vipRewardId) {
        return api.getBuyVipReward(vipRewardId).compose(ResponseRepository.<BuyVipReward>unwrap())
                .compose(ResponseRepository.<BuyVipReward>process());
    }

    public Observable<Boolean> setGoldGemSwitch(final boolean isAllowed) {
        // The switch is sent as 1 when allowed and 0 when not.
        return api.setGoldGemSwitch(isAllowed ? 1 : 0)
                .compose(ResponseRepository.<Integer>unwrap())
                .compose(ResponseRepository.<Integer>process())
                .map(new Function<Integer, Boolean>() {
                    @Override
                    public Boolean apply(Integer integer) throws Exception {
                        // set to wallet
                        Wallet.get().setAllGoldGemsToPayGems(isAllowed);
                        // The wallet is updated with the requested value whenever a result
                        // arrives, whatever the result is. The Boolean only reports whether the
                        // server returned 1.
                        return integer == 1;
                    }
                });
    }

    public Observable<Integer> getGoldGemSwitch() {
        // Reads the "allow_gold_gem" member. The wallet is then synced to the server value, where
        // 1 enables it and any other value disables it, before the value reaches subscribers.
        return api.getGoldGemSwitch().compose(this.<Integer>unwrap("allow_gold_gem", new TypeToken<Integer>() {}))
                .compose(ResponseRepository.<Integer>process())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // set to wallet
                        Wallet.get().setAllGoldGemsToPayGems(integer == 1);
                    }
                });
    }

    public Observable<List<RecommendUserInfo>> getRecommendUserList() {
        return api.getRecommendUserList()
                .compose(this.<List<RecommendUserInfo>>unwrap("list", new TypeToken<List<RecommendUserInfo>>() {}))
                .compose(ResponseRepository.<List<RecommendUserInfo>>process());
    }

    public Observable<JsonElement> deleteTrend(String trendId) {
        return api.deleteTrend(trendId)
                .compose(ResponseRepository.<JsonElement>unwrap())
                .compose(ResponseRepository.<JsonElement>process());
    }

    /**
     * Page size used by listTrends: 30 items per request.
     */
    public static final int PAGE_SIZE = 30;
}
