/*
 * Keeps local user and group records for the GB platform in step with the GB repository and tells
 * contact listeners when they change. IM user IDs are the decimal text of GB user IDs, so user
 * syncs pass IM IDs straight to the repository. The user and group syncs fetch on the io
 * scheduler, save through updateLocalIMUsers or the platform's IMCache, then notify every
 * OnIMContactChangedListener on the main thread. Batch syncs join IDs with commas and reuse the
 * single-ID request.
 */
package com.evneren.gugu.data.component.im.gobelieve;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.R;
import com.evneren.gugu.data.component.im.chuman.domain.ContactRef;
import com.evneren.gugu.data.component.im.chuman.domain.GroupRef;
import com.evneren.gugu.data.component.im.core.contact.AbsContactService;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMContactService;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.exception.IMException;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.app.ResourcesUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GBContactService extends AbsContactService<GBIMPlatform> {
    /**
     * The platform given to the base class is read back as imPlatform, whose IMCache the group
     * paths write to.
     */
    GBContactService(GBIMPlatform imPlatform) {
        super(imPlatform);
    }

    /**
     * Example: 42 becomes "42"; getGBUserId turns it back into 42.
     */
    public static String getIMUserId(long GBUserId) {
        return String.valueOf(GBUserId);
    }

    /**
     * What a non-numeric ID yields is decided by TypeParseUtil.parseLong.
     */
    public static long getGBUserId(String IMUserId) {
        return TypeParseUtil.parseLong(IMUserId);
    }

    @Override
    public Observable<List<IMUser>> syncUserInfoFromServer(@NonNull String IMUserID) {
        // No conversion is needed because IM user IDs already are the GB ID digits, see
        // getIMUserId.
        return syncUserFromServerByGBUserID(IMUserID);
    }

    @Override
    public Observable<List<IMUser>> syncUsersInfoFromServer(@NonNull List<String> imUserIDs) {
        // Joining is deferred to subscription by starting from just(list); e.g. ["7","12","30"]
        // becomes one request for "7,12,30".
        return Observable.just(imUserIDs).flatMap(new Function<List<String>, ObservableSource<List<IMUser>>>() {
            @Override
            public ObservableSource<List<IMUser>> apply(List<String> strings) {
                StringBuilder sb = new StringBuilder();
                for (String s : strings) {
                    // A separator goes only before the second and later IDs, so there is no
                    // leading or trailing comma.
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(s);
                }
                return syncUserFromServerByGBUserID(sb.toString());
            }
        });
    }

    private Observable<List<IMUser>> syncUserFromServerByGBUserID(@NonNull String IMUserID) {
        // The repository result is stored and then broadcast; the emitted lists pass through
        // unchanged to the subscriber.
        return RepositoryProvider.getGBRepository().getIMUser(IMUserID)
                .doOnNext(new Consumer<List<IMUser>>() {
                    @Override
                    public void accept(List<IMUser> userList) {
                        updateLocalIMUsers(userList);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<IMUser>>() {
                    @Override
                    public void accept(List<IMUser> imUsers) {
                        for (IMContactService.OnIMContactChangedListener listener : onIMContactChangedListeners) {
                            listener.onContactChanged();
                        }
                    }
                });
    }

    /**
     * Same flow as syncImGroupFromServer but queries getIMGroupRef with a GB group ID; the
     * subscriber receives the IMGroup list returned by saveOrUpdateGroupRef, not the raw GroupRef
     * list.
     */
    Observable<List<IMGroup>> syncGroupFromServerByGBGroupID(@NonNull String GBGroupID) {
        return RepositoryProvider.getGBRepository().getIMGroupRef(GBGroupID)
                .map(new Function<List<GroupRef>, List<IMGroup>>() {
                    @Override
                    public List<IMGroup> apply(List<GroupRef> groupRefList) throws Exception {
                        // Throwing inside map turns into onError, so nothing is saved and the
                        // listeners below are not called.
                        if (imPlatform.getIMCache() == null) {
                            throw new IMException(ResourcesUtils.getString(R.string.error_im_init_fail));
                        }
                        return imPlatform.getIMCache().saveOrUpdateGroupRef(groupRefList);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<IMGroup>>() {
                    @Override
                    public void accept(List<IMGroup> imGroups) {
                        for (IMContactService.OnIMContactChangedListener listener : onIMContactChangedListeners) {
                            listener.onContactChanged();
                        }
                    }
                });
    }

    @Override
    public Observable<List<IMGroup>> syncGroupInfoFromServer(@NonNull String IMGroupID) {
        // Goes through getIMGroupWithType, which is given the IM group ID, unlike
        // syncGroupFromServerByGBGroupID.
        return syncImGroupFromServer(IMGroupID);
    }

    @Override
    public Observable<List<IMGroup>> syncGroupsInfoFromServer(@NonNull List<String> imGroupIDs) {
        // Example: ["a","b"] becomes a single request for "a,b"; the join is the same as in
        // syncUsersInfoFromServer.
        return Observable.just(imGroupIDs).flatMap(new Function<List<String>, ObservableSource<List<IMGroup>>>() {
            @Override
            public ObservableSource<List<IMGroup>> apply(List<String> strings) {
                StringBuilder sb = new StringBuilder();
                for (String s : strings) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(s);
                }
                return syncImGroupFromServer(sb.toString());
            }
        });
    }

    private Observable<List<IMGroup>> syncImGroupFromServer(@NonNull String IMGroupID) {
        return RepositoryProvider.getGBRepository().getIMGroupWithType(IMGroupID)
                .map(new Function<List<GroupRef>, List<IMGroup>>() {
                    @Override
                    public List<IMGroup> apply(List<GroupRef> groupRefList) throws Exception {
                        if (imPlatform.getIMCache() == null) {
                            throw new IMException(ResourcesUtils.getString(R.string.error_im_init_fail));
                        }
                        return imPlatform.getIMCache().saveOrUpdateGroupRef(groupRefList);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<List<IMGroup>>() {
                    @Override
                    public void accept(List<IMGroup> imGroups) {
                        for (IMContactService.OnIMContactChangedListener listener : onIMContactChangedListeners) {
                            listener.onContactChanged();
                        }
                    }
                });
    }

    /**
     * Has no subscribeOn or observeOn, so the saves and listener calls run on the thread that
     * delivers the repository result; the contact list itself is emitted unchanged.
     */
    public Observable<List<ContactRef>> syncContactFromServerByGBID(@NonNull List<Long> userIds,
                                                                    @NonNull List<Long> groupIds) {
        return RepositoryProvider.getGBRepository().getContact(userIds, groupIds)
                .doOnNext(new Consumer<List<ContactRef>>() {
                    @Override
                    public void accept(List<ContactRef> contactRefs) throws Exception {
                        List<IMUser> userList = new ArrayList<>();
                        List<GroupRef> groupRefList = new ArrayList<>();
                        for (ContactRef contactRef : contactRefs) {
                            // A USER entry needs friend info and a GROUP entry needs group info;
                            // entries failing both checks are left out of the saves.
                            if (contactRef.getChatType() == ContactType.USER.getValue() && contactRef.getFriendInfo() != null) {
                                userList.add(contactRef.getFriendInfo().parseIMUser());
                            } else if (contactRef.getChatType() == ContactType.GROUP.getValue() && contactRef.getGroupInfo() != null) {
                                groupRefList.add(contactRef.getGroupInfo());
                            }
                        }
                        // Users are saved before the cache check below, so if that check throws,
                        // users are already stored but no listener is told.
                        if (userList.size() > 0) {
                            updateLocalIMUsers(userList);
                        }
                        if (groupRefList.size() > 0) {
                            if (imPlatform.getIMCache() == null) {
                                throw new IMException(ResourcesUtils.getString(R.string.error_im_init_fail));
                            }
                            imPlatform.getIMCache().saveOrUpdateGroupRef(groupRefList);
                        }
                        // Listeners fire only when at least one user or group was saved, so an
                        // empty or all-skipped response stays silent.
                        if (userList.size() > 0 || groupRefList.size() > 0) {
                            for (IMContactService.OnIMContactChangedListener listener : onIMContactChangedListeners) {
                                listener.onContactChanged();
                            }
                        }
                    }
                });
    }

    /**
     * Both lookups read only the local IMCache and never contact the server.
     */
    public String getGroupIdFromLocal(long gbGroupId) {
        return imPlatform.getIMCache().getGroupId(gbGroupId);
    }

    public long getGBGroupIdFromLocal(String imGroupId) {
        return imPlatform.getIMCache().getGBGroupId(imGroupId);
    }

    /**
     * Resolves the GB group ID, going to the server only on a local miss.
     */
    public Observable<Long> getGBGroupId(final String imGroupId) {
        // observeOn(io) moves the first local lookup off the caller's thread.
        return Observable.just(imGroupId).observeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<Long>>() {
                    @Override
                    public ObservableSource<Long> apply(String groupId) throws Exception {
                        long gbGroupId = getGBGroupIdFromLocal(groupId);
                        // Zero is taken to mean no local mapping; the server sync is expected to
                        // store one so the second lookup can find it, else 0 is emitted again.
                        if (gbGroupId == 0) {
                            return syncGroupInfoFromServer(groupId).map(new Function<List<IMGroup>, Long>() {
                                @Override
                                public Long apply(List<IMGroup> imGroups) throws Exception {
                                    // syncGroupInfoFromServer delivers on the main thread, so this
                                    // second cache read runs there.
                                    return getGBGroupIdFromLocal(imGroupId);
                                }
                            });
                        } else {
                            return Observable.just(gbGroupId);
                        }
                    }
                });
    }
}
