/*
 * Loads one user's profile and activity list asynchronously; LoadCallback receives both parts,
 * each possibly null, or a failure message.
 */
package com.evneren.gugu.modules.home.follower.userdetail.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public interface UserActivitiesApi {
    interface LoadCallback {
        void onSuccess(@Nullable UserInfoVO userInfo, @Nullable List<UserActivityVO> datas);
        void onFailed(@NonNull String message);
    }

    void loadUserActivities(@NonNull String idUser, @NonNull LoadCallback callback);
}
