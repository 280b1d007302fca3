package com.evneren.gugu.data.component.im.core.contact;

import android.support.annotation.NonNull;

import io.reactivex.Observable;

import java.util.List;

/**
 * 联系人服务
 */

public interface IMContactService {

    /**
     * 根据ID获取IM用户
     *
     * @param userID 用户ID
     * @return 返回聊天用户
     */
    IMUser getUserByID(@NonNull String userID);

    /**
     * 获取本地所有好友
     *
     * @return 用户列表
     */
    List<IMUser> getAllMyFriendsFromLocal();

    /**
     * 从网络同步聊天用户信息
     *
     * @param imUserID 用户ID
     */
    Observable<List<IMUser>> syncUserInfoFromServer(@NonNull String imUserID);

    /**
     * 从网络同步聊天用户信息
     *
     * @param imUserIDList 用户联系人ID列表
     */
    Observable<List<IMUser>> syncUsersInfoFromServer(@NonNull List<String> imUserIDList);

    /**
     * 更新本地IM用户列表
     */
    void updateLocalIMUsers(List<IMUser> users);

    /**
     * 删除好友
     *
     * @param imUserID 用户ID
     */
    void deleteFriend(@NonNull String imUserID);

    /**
     * 屏蔽用户
     *
     * @param imUserID    用户ID
     * @param shouldBlock 是否屏蔽
     */
    void blockUser(@NonNull String imUserID, boolean shouldBlock);

    /**
     * 静音用户
     *
     * @param imUserID  用户ID
     * @param shouldSet 是否静音
     */
    void silentUser(@NonNull String imUserID, boolean shouldSet);

    /**
     * 根据ID获取IM群聊
     *
     * @param imGroupID 群ID
     * @return 群聊天
     */
    IMGroup getIMGroup(@NonNull String imGroupID);

    /**
     * 从网络同步聊天群信息
     *
     * @param imGroupID 群ID
     */
    Observable<List<IMGroup>> syncGroupInfoFromServer(@NonNull String imGroupID);

    /**
     * 从网络同步聊天群信息
     *
     * @param imGroupIDList 群ID列表
     */
    Observable<List<IMGroup>> syncGroupsInfoFromServer(@NonNull List<String> imGroupIDList);

    /**
     * 静音群
     *
     * @param imGroupID 群ID
     * @param shouldSet 是否静音
     */
    void silentGroup(@NonNull String imGroupID, boolean shouldSet);

    /**
     * 从本地获取 我的群聊 列表
     */
    List<IMGroup> getAllMyGroupsFromLocal();

    /**
     * 从本地获取 群成员 列表
     */
    List<IMUser> getAllMembersOfGroupFromLocal(@NonNull String groupID);

    /**
     * 从网络同步群成员
     *
     * @param imGroupID 群ID
     */
    Observable<List<String>> syncGroupMemberFromServer(@NonNull String imGroupID);

    /**
     * 判断用户是否为群成员
     *
     * @param groupID 群ID
     * @param userID  用户ID
     * @return 是否为群成员
     */
    boolean isGroupMember(@NonNull String groupID, @NonNull String userID);

    /**
     * AbsContactService registers a listener that is already present only once.
     */
    void addOnIMContactChangedListener(OnIMContactChangedListener onIMContactChangedListener);

    /**
     * Removing a listener that was never added has no effect in AbsContactService.
     */
    void removeIMContactChangedListener(OnIMContactChangedListener onIMContactChangedListener);

    /**
     * 重置服务
     */
    void reset();

    /**
     * 通讯录更改通知
     */
    interface OnIMContactChangedListener {
        /**
         * Takes no arguments, so listeners must reload whatever contacts they show.
         */
        void onContactChanged();
    }
}
