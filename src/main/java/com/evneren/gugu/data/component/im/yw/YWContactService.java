/*
 * Syncs users and groups for the YW platform from the YW repository into the platform's IM cache,
 * then notifies every registered contact-change listener. Incoming user IM IDs are converted with
 * YWIMPlatform.getYWUserID and joined with commas into one request, while group IDs are joined
 * unconverted. In each chain the fetch and cache write happen before the listeners run, so
 * listeners see stored data. Group writes need the platform's IM cache: if it is null the chain
 * fails with an IMException, and the lookups return null instead.
 */
package com.evneren.gugu.data.component.im.yw;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
import com.evneren.lib.core.app.AppUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class YWContactService extends AbsContactService<YWIMPlatform> {
	YWContactService(@NonNull YWIMPlatform imPlatform) {
		super(imPlatform);
	}

	@Override
	public Observable<List<IMUser>> syncUserInfoFromServer(@NonNull String iMUserId) {
		// A single IM ID is converted to its YW form and goes through the same fetch, cache and
		// notify chain as the list variant.
		return syncUserFromServerByYwUserID(YWIMPlatform.getYWUserID(iMUserId));
	}

	@Override
	public Observable<List<IMUser>> syncUsersInfoFromServer(@NonNull List<String> iMUserIdList) {
		// Wrapping the list in just plus flatMap delays the join until subscription. Two IDs
		// become one string "A,B", where A and B are their converted forms; an empty list yields
		// an empty string that is still passed to the repository.
		return Observable.just(iMUserIdList)
				.flatMap(new Function<List<String>, ObservableSource<List<IMUser>>>() {
					@Override
					public ObservableSource<List<IMUser>> apply(List<String> iMUserIdList) {
						StringBuilder ywUserIDs = new StringBuilder();
						for (String iMUserId : iMUserIdList) {
							if (ywUserIDs.length() > 0) {
								ywUserIDs.append(",");
							}
							ywUserIDs.append(YWIMPlatform.getYWUserID(iMUserId));
						}
						return syncUserFromServerByYwUserID(ywUserIDs.toString());
					}
				});
	}

	private Observable<List<IMUser>> syncUserFromServerByYwUserID(@NonNull String ywUserIDs) {
		return RepositoryProvider.getYWRepository().getIMUser(ywUserIDs)
				.doOnNext(new Consumer<List<IMUser>>() {
					// Runs ahead of the switch to the main thread, so local users are updated
					// before any listener below is told.
					@Override
					public void accept(List<IMUser> imUserList) {
						updateLocalIMUsers(imUserList);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext(new Consumer<List<IMUser>>() {
					// After observeOn this runs on the main thread, once per emitted list, even
					// when the list is empty.
					@Override
					public void accept(List<IMUser> imUserList) {
						for (IMContactService.OnIMContactChangedListener onIMContactChangedListener : onIMContactChangedListeners) {
							onIMContactChangedListener.onContactChanged();
						}
					}
				});
	}

	/**
	 * No schedulers are set here, so the cache writes run on the caller's subscribe thread.
	 * Listeners fire when the response held users, groups or both.
	 */
	Observable<List<ContactRef>> syncContactFromServerByYwID(@NonNull List<String> ywUserIDs) {
		return RepositoryProvider.getYWRepository().getContact(ywUserIDs)
				.doOnNext(new Consumer<List<ContactRef>>() {
					@Override
					public void accept(List<ContactRef> contactRefs) throws Exception {
						List<IMUser> imUserList = new ArrayList<>();
						List<GroupRef> groupRefList = new ArrayList<>();
						// An entry matches on chat type and also needs the matching info object;
						// entries whose info is null, or whose type is neither user nor group, are
						// skipped.
						for (ContactRef contactRef : contactRefs) {
							if (contactRef.getChatType() == ContactType.USER.getValue() && contactRef.getFriendInfo() != null) {
								imUserList.add(contactRef.getFriendInfo().parseIMUser());
							} else if (contactRef.getChatType() == ContactType.GROUP.getValue() && contactRef.getGroupInfo() != null) {
								groupRefList.add(contactRef.getGroupInfo());
							}
						}
						if (imUserList.size() > 0) {
							updateLocalIMUsers(imUserList);
						}
						if (groupRefList.size() > 0) {
							// Users are already saved by this point, so a missing cache fails the
							// stream with an IMException after the user write and before any
							// listener is called.
							if (imPlatform.getIMCache() == null) {
								throw new IMException(AppUtils.getApplication().getString(R.string.error_im_init_fail));
							}
							imPlatform.getIMCache().saveOrUpdateGroupRef(groupRefList);
						}
						if (imUserList.size() > 0 || groupRefList.size() > 0) {
							for (IMContactService.OnIMContactChangedListener onIMContactChangedListener : onIMContactChangedListeners) {
								onIMContactChangedListener.onContactChanged();
							}
						}
					}
				});
	}

	@Nullable
	public String getYwGroupID(@NonNull String groupID) {
		// Null when the IM cache is not yet available; the same holds for the two lookups below.
		return imPlatform.getIMCache() != null ? imPlatform.getIMCache().getYwGroupID(groupID) : null;
	}

    @Nullable
	public String getGroupID(@NonNull String ywGroupID) {
		return imPlatform.getIMCache() != null ? imPlatform.getIMCache().getGroupID(ywGroupID) : null;
	}

	@Nullable
	IMGroup getIMGroupByYwGroupID(@NonNull String ywGroupID) {
		return imPlatform.getIMCache() != null ? imPlatform.getIMCache().getIMGroupByYwGroupID(ywGroupID) : null;
	}

	Observable<List<IMGroup>> syncIMGroupFromServerByYwGroupID(@NonNull String ywGroupID) {
		return RepositoryProvider.getYWRepository().getIMGroup(ywGroupID)
				.map(new Function<List<GroupRef>, List<IMGroup>>() {
					@Override
					public List<IMGroup> apply(List<GroupRef> groupRefList) throws Exception {
						if (imPlatform.getIMCache() == null) {
							throw new IMException(AppUtils.getApplication().getString(R.string.error_im_init_fail));
						}
						return imPlatform.getIMCache().saveOrUpdateGroupRef(groupRefList);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext(new Consumer<List<IMGroup>>() {
					@Override
					public void accept(List<IMGroup> imGroupList) {
						for (IMContactService.OnIMContactChangedListener onIMContactChangedListener : onIMContactChangedListeners) {
							onIMContactChangedListener.onContactChanged();
						}
					}
				});
	}

	@Override
	public Observable<List<IMGroup>> syncGroupInfoFromServer(@NonNull String iMGroupId) {
		return syncImGroupFromServer(iMGroupId);
	}

	@Override
	public Observable<List<IMGroup>> syncGroupsInfoFromServer(@NonNull List<String> iMGroupIdList) {
		// Unlike the user variant, group IDs are joined as given, with no conversion; for example
		// "10" and "20" become "10,20".
		return Observable.just(iMGroupIdList)
				.flatMap(new Function<List<String>, ObservableSource<List<IMGroup>>>() {
					@Override
					public ObservableSource<List<IMGroup>> apply(List<String> iMGroupIdList) {
						StringBuilder iMGroupIDs = new StringBuilder();
						for (String iMGroupId : iMGroupIdList) {
							if (iMGroupIDs.length() > 0) {
								iMGroupIDs.append(",");
							}
							iMGroupIDs.append(iMGroupId);
						}
						return syncImGroupFromServer(iMGroupIDs.toString());
					}
				});
	}

	private Observable<List<IMGroup>> syncImGroupFromServer(@NonNull String iMGroupIDs) {
		// Uses getIMGroupWithType rather than getIMGroup; otherwise it is the same
		// cache-then-notify chain as syncIMGroupFromServerByYwGroupID.
		return RepositoryProvider.getYWRepository().getIMGroupWithType(iMGroupIDs)
				.map(new Function<List<GroupRef>, List<IMGroup>>() {
					@Override
					public List<IMGroup> apply(List<GroupRef> groupRefList) throws Exception {
						if (imPlatform.getIMCache() == null) {
							throw new IMException(AppUtils.getApplication().getString(R.string.error_im_init_fail));
						}
						return imPlatform.getIMCache().saveOrUpdateGroupRef(groupRefList);
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext(new Consumer<List<IMGroup>>() {
					@Override
					public void accept(List<IMGroup> imGroupList) {
						for (IMContactService.OnIMContactChangedListener onIMContactChangedListener : onIMContactChangedListeners) {
							onIMContactChangedListener.onContactChanged();
						}
					}
				});
	}
}
