/*
 * Shared contact service for IM platforms. It answers user, group and membership lookups from the
 * platform's local cache and forwards friend removal, blocking and silencing to the same cache. On
 * a cache miss for a user or group, it returns a new object holding only the ID and starts the
 * subclass's server sync without waiting. Group member sync is the one network path implemented
 * here: it checks the group ID, fetches member IDs from the IM repository on the IO scheduler and
 * stores them in the cache.
 */
package com.evneren.gugu.data.component.im.core.contact;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.data.R;
import com.evneren.gugu.data.component.im.core.exception.IMException;
import com.evneren.gugu.data.component.im.core.platform.IMPlatform;
import com.evneren.gugu.data.component.im.core.utils.IMUtil;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.app.AppUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人服务
 */

public abstract class AbsContactService<P extends IMPlatform> implements IMContactService {
    /**
     * Every local read and write in this class goes through this platform's getIMCache.
     */
    protected P imPlatform;
    /**
     * This class only adds and removes entries here; the list is protected so subclasses can reach
     * it.
     */
    protected final List<OnIMContactChangedListener> onIMContactChangedListeners = new ArrayList<>();

    public AbsContactService(P imPlatform) {
        this.imPlatform = imPlatform;
    }

    /*-------------------------------用户---------------------------------*/

    /**
     * 根据ID获取IM用户
     *
     * @param userID 用户ID
     * @return 返回聊天用户
     */
    @Override
    public IMUser getUserByID(@NonNull String userID) {
        // The cache is asked first; the network is used only when it returns null.
        IMUser masterUser = imPlatform.getIMCache().getIMUser(userID);
        if (masterUser == null) {
            masterUser = new IMUser(userID);
            // The caller gets the bare object at once. subscribe() ignores the emitted list, so
            // anything done with the fetched data is up to the subclass's sync, and the returned
            // object is not updated here.
            syncUserInfoFromServer(userID).subscribe();
        }
        return masterUser;
    }

    /**
     * 获取本地所有好友
     *
     * @return 好友列表
     */
    @Override
    public List<IMUser> getAllMyFriendsFromLocal() {
        return imPlatform.getIMCache().getAllFriends();
    }

    /**
     * 更新本地IM用户列表
     */
    @Override
    public void updateLocalIMUsers(List<IMUser> users) {
        imPlatform.getIMCache().saveOrUpdateIMUsers(users);
    }

    /**
     * 删除好友
     *
     * @param imUserID 用户ID
     */
    @Override
    public void deleteFriend(@NonNull String imUserID) {
        imPlatform.getIMCache().deleteFriend(imUserID);
    }

    /**
     * 屏蔽用户
     *
     * @param imUserID    用户ID
     * @param shouldBlock 是否屏蔽
     */
    @Override
    public void blockUser(@NonNull String imUserID, boolean shouldBlock) {
        imPlatform.getIMCache().blockUser(imUserID, shouldBlock);
    }

    /**
     * 静音用户
     *
     * @param imUserID  用户ID
     * @param shouldSet 是否静音
     */
    @Override
    public void silentUser(@NonNull String imUserID, boolean shouldSet) {
        imPlatform.getIMCache().silentUser(imUserID, shouldSet);
    }

    /*-------------------------------群---------------------------------*/

    /**
     * 根据ID获取IM群聊
     *
     * @param groupID 群ID
     * @return 群聊对象
     */
    @Override
    public IMGroup getIMGroup(@NonNull String groupID) {
        IMGroup group = imPlatform.getIMCache().getIMGroup(groupID);
        if (group == null) {
            group = new IMGroup(groupID);
            // Same pattern as getUserByID: a bare group with only its ID is returned while the
            // subclass's sync runs unobserved.
            syncGroupInfoFromServer(groupID).subscribe();
        }
        return group;
    }

    /**
     * 静音群
     *
     * @param imGroupID 群ID
     * @param shouldSet 是否静音
     */
    @Override
    public void silentGroup(@NonNull String imGroupID, boolean shouldSet) {
        imPlatform.getIMCache().silentGroup(imGroupID, shouldSet);
    }

    /**
     * 从本地获取 我的群聊 列表
     */
    @Override
    public List<IMGroup> getAllMyGroupsFromLocal() {
        // Returns an empty list when the platform has no cache.
        if (imPlatform.getIMCache() != null) {
            return imPlatform.getIMCache().getAllMyGroups();
        }
        return new ArrayList<>();
    }

    /**
     * 从本地获取 群成员 列表
     */
    @Override
    public List<IMUser> getAllMembersOfGroupFromLocal(@NonNull String groupID) {
        if (imPlatform.getIMCache() != null) {
            return imPlatform.getIMCache().getAllGroupMember(groupID);
        }
        return new ArrayList<>();
    }

    /**
     * 从网络同步群成员
     *
     * @param imGroupID 群ID
     */
    @Override
    public Observable<List<String>> syncGroupMemberFromServer(@NonNull final String imGroupID) {
        // Nothing runs until the stream is subscribed. subscribeOn puts the ID parse, the
        // repository fetch and the cache write on the IO scheduler.
        return Observable.just(imGroupID)
                .flatMap(new Function<String, ObservableSource<List<String>>>() {
                    @Override
                    public ObservableSource<List<String>> apply(String imGroupID) throws Exception {
                        // An ID that IMUtil maps to type -1 or to an empty group ID fails the
                        // stream with IMException before any network call.
                        int groupType = IMUtil.getGroupType(imGroupID);
                        String groupID = IMUtil.getGroupID(imGroupID);
                        if (groupType == -1 || TextUtils.isEmpty(groupID)) {
                            throw new IMException(AppUtils.getApplication().getString(R.string.error_group_id_illegal));
                        } else {
                            return RepositoryProvider.getIMRepository().getAllGroupMemberIDs(groupID, groupType);
                        }
                    }
                })
                .doOnNext(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> userIDList) throws Exception {
                        // The list is handed to updateAllGroupMembers before the emptiness check.
                        // An empty result is therefore still written to the cache, and then it
                        // ends the stream with an error.
                        if (imPlatform.getIMCache() != null) {
                            imPlatform.getIMCache().updateAllGroupMembers(imGroupID, userIDList);
                        }
                        if (userIDList.size() <= 0) {
                            throw new IMException(AppUtils.getApplication().getString(R.string.error_group_member_update_fail));
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 判断用户是否为群成员
     *
     * @param groupID 群ID
     * @param userID  用户ID
     * @return 是否为群成员
     */
    @Override
    public boolean isGroupMember(@NonNull String groupID, @NonNull String userID) {
        return imPlatform.getIMCache().isMemberInGroup(groupID, userID);
    }

    /**
     * 添加监听
     */
    @Override
    public void addOnIMContactChangedListener(OnIMContactChangedListener onIMContactChangedListener) {
        // contains compares with equals, so adding the same listener twice keeps a single entry.
        if (!onIMContactChangedListeners.contains(onIMContactChangedListener)) {
            onIMContactChangedListeners.add(onIMContactChangedListener);
        }
    }

    /**
     * 移除监听
     */
    @Override
    public void removeIMContactChangedListener(OnIMContactChangedListener onIMContactChangedListener) {
        onIMContactChangedListeners.remove(onIMContactChangedListener);
    }

    /**
     * Does nothing here; subclasses override it to clear their own state.
     */
    @Override
    public void reset() {

    }
}
