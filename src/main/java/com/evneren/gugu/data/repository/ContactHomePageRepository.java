package com.evneren.gugu.data.repository;

import com.evneren.gugu.data.model.chat.ChatUnreadNum;
import com.evneren.gugu.data.model.home_friend.ContactHomePageModel;
import com.evneren.gugu.data.model.home_friend.GetUserSwitchModel;
import com.evneren.gugu.data.model.home_friend.HomeFriendInfoModel;
import com.evneren.gugu.data.model.home_friend.HomeFriendListModel;
import com.evneren.gugu.data.remote.api.ContactHomePageApi;
import com.evneren.lib.data.response.ResponseRepository;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend list and chat settings. The list methods return mixed lists of String headers and
 * HomeFriendInfoModel items.
 */
public class ContactHomePageRepository extends ResponseRepository<ContactHomePageApi> {
    public ContactHomePageRepository(ContactHomePageApi api) {
        super(api);
    }

    /**
     * 好友列表,第一页前加标题
     */
    public Observable<List<Object>> GetFriendList(final int page, int limit) {
        // The header string is added only on page 1 and only when the page has friends. Example:
        // page 1 with 3 friends gives 4 items, page 2 with 3 friends gives 3, and an empty page
        // gives an empty list. Consumers must check each item's type.
        return api.GetFriendList(page, limit).compose(ResponseRepository.<HomeFriendListModel>unwrap())
                .map(new Function<HomeFriendListModel, List<HomeFriendInfoModel>>() {
                    @Override
                    public List<HomeFriendInfoModel> apply(@io.reactivex.annotations.NonNull HomeFriendListModel homeFriendListModel) {
                        return homeFriendListModel.list;
                    }
                })
                .map(new Function<List<HomeFriendInfoModel>, List<Object>>() {
                    @Override
                    public List<Object> apply(@io.reactivex.annotations.NonNull List<HomeFriendInfoModel> homeFriendInfoModelList) {
                        List<Object> data = new ArrayList<>();
                        if (homeFriendInfoModelList != null && homeFriendInfoModelList.size() > 0) {
                            if (page == 1) {
                                data.add("我的好友");
                            }
                            data.addAll(homeFriendInfoModelList);
                        }
                        return data;
                    }
                })
                .compose(ResponseRepository.<List<Object>>process());
    }


    /**
     * 合作好友列表
     */
    public Observable<List<Object>> GetCooperationFriendList() {
        return api.GetCooperationFriendList().compose(ResponseRepository.<HomeFriendListModel>unwrap())
                .map(new Function<HomeFriendListModel, List<HomeFriendInfoModel>>() {
                    @Override
                    public List<HomeFriendInfoModel> apply(@io.reactivex.annotations.NonNull HomeFriendListModel homeFriendListModel) {
                        return homeFriendListModel.list;
                    }
                })
                .map(new Function<List<HomeFriendInfoModel>, List<Object>>() {
                    @Override
                    public List<Object> apply(@io.reactivex.annotations.NonNull List<HomeFriendInfoModel> homeFriendInfoModelList) {
                        List<Object> data = new ArrayList<>();
                        if (homeFriendInfoModelList != null && homeFriendInfoModelList.size() > 0) {
                            // The header is added whenever the list has friends, since this list
                            // has no paging.
                            data.add("合作好友");
                            data.addAll(homeFriendInfoModelList);
                        }
                        return data;
                    }
                })
                .compose(ResponseRepository.<List<Object>>process());
    }

    /**
     * 请求未读消息数
     */
    public Observable<ChatUnreadNum> getChatUnreadNum() {
        return api.getChatUnreadNum().compose(ResponseRepository.<ChatUnreadNum>unwrap()).compose(ResponseRepository.<ChatUnreadNum>process());
    }


    /**
     * 通讯录首页
     */
    public Observable<ContactHomePageModel> ContactHomePageRequest() {
        return api.ContactHomePageRequest().compose(ResponseRepository.<ContactHomePageModel>unwrap()).compose(ResponseRepository.<ContactHomePageModel>process());
    }

    /**
     * 获取通讯开关
     */
    public Observable<GetUserSwitchModel> GetUserSwitch() {
        return api.GetUserSwitchRequest().compose(ResponseRepository.<GetUserSwitchModel>unwrap()).compose(ResponseRepository.<GetUserSwitchModel>process());
    }

    /**
     * 更新通讯开关
     *
     * @return 成功
     */
    public Observable<Object> SetUserSwitch(GetUserSwitchModel getUserSwitchModel) {
        // The switch fields are passed by position, so this order must match the API parameter
        // order.
        return api.SetUserSwitchRequest(getUserSwitchModel.allow_chat_noti,
                getUserSwitchModel.allow_getui,
                getUserSwitchModel.allow_invite,
                getUserSwitchModel.allow_group_greet,
                getUserSwitchModel.allow_user_greet,
                getUserSwitchModel.allow_friend_phone)
                .compose(ResponseRepository.unwrap())
                .compose(ResponseRepository.process());
    }

    public Observable<Object> TaskGameHouse() {
        return api.TaskGameHouse().compose(ResponseRepository.unwrap()).compose(ResponseRepository.process());
    }
}
