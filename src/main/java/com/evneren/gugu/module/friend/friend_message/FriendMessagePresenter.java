/*
 * Loads the conversation list for the friend message screen and hands it to the view. On SDK 27
 * and above it reads system conversations from a repository, saves a has-friend flag to user
 * settings, scales each timestamp and wraps each entry as an IMConversation proxy. Below 27 it
 * subscribes to the IM conversation service's change callback and then asks that service to sync
 * system and recent conversations with the server. Both branches keep a single subscription in
 * mDisposable, dispose the previous one before replacing it, and report to the view through
 * showFindFriend, commitData and hideReloading, or showReloadError on failure.
 */
package com.evneren.gugu.module.friend.friend_message;

import android.os.Build;
import android.support.annotation.NonNull;

import com.evneren.lib.app.mvp.MvpPresenter;
import com.evneren.lib.app.mvp.MvpView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.chuman.SysConversationProxy;
import com.evneren.gugu.data.component.im.chuman.domain.SysConversationRef;
import com.evneren.gugu.data.component.im.chuman.domain.SysConversationWrap;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class FriendMessagePresenter extends MvpPresenter<FriendMessagePresenter.View> {
    /**
     * The one live subscription from whichever branch ran last; onRequest replaces it and
     * onDispose releases it.
     */
    private Disposable mDisposable;

    public FriendMessagePresenter(@NonNull FriendMessagePresenter.View view) {
        super(view);
    }

    /**
     * Safe to call again for a reload: each call first cancels the earlier stream, so only one
     * stream at a time drives the view.
     */
    public void onRequest() {
            if (Build.VERSION.SDK_INT >= 27) {
                // Disposing before reassigning stops an older stream from still calling the view
                // after the new one is set.
                if (mDisposable != null && !mDisposable.isDisposed()) {
                    mDisposable.dispose();
                }
                mDisposable = RepositoryProvider.getYWRepository().getSysConversation()
                        .map(new Function<SysConversationWrap, List<IMConversation>>() {
                            @Override
                            public List<IMConversation> apply(@io.reactivex.annotations.NonNull SysConversationWrap sysConversationWrap) throws Exception {
                                List<IMConversation> sysConversationList  = new ArrayList<>();
                                // Stores true only when the response carries hasFriend == 1; 0 or
                                // any other value stores false.
                                SettingsManagement.user().put("KEY_HAS_FRIEND", sysConversationWrap.getHasFriend() == 1);
                                // A null list yields an empty result, so the view gets an empty
                                // list rather than an error.
                                if(sysConversationWrap.getList() != null) {
                                    // Each ref is changed in place before wrapping; for example,
                                    // lastUpdate 1500000000 becomes 1500000000000.
                                    for(SysConversationRef sysConversationRef : sysConversationWrap.getList()) {
                                        // server time is in seconds
                                        sysConversationRef.setLastUpdate(sysConversationRef.getLastUpdate()*1000L);
                                        // The proxy lets server-side entries share the
                                        // List<IMConversation> type that the other branch
                                        // delivers.
                                        sysConversationList.add(new SysConversationProxy(sysConversationRef));
                                    }
                                }
                                return sysConversationList;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<IMConversation>>() {
                            // Runs on the main thread because of observeOn above, so the view
                            // calls are safe; the map step runs on whatever thread the repository
                            // emits on.
                            @Override
                            public void accept(List<IMConversation> imConversations) throws Exception {
                                boolean has_friend = false;
                                getView().showFindFriend(has_friend);
                                getView().commitData(imConversations);
                                getView().hideReloading();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // After an error the stream ends, so onRequest must be called
                                // again to retry.
                                LogUtils.w(throwable);
                                getView().showReloadError(ExceptionUtils.getDescription(throwable));
                            }
                        });
            } else {
                if (mDisposable != null && !mDisposable.isDisposed()) {
                    mDisposable.dispose();
                }
                mDisposable = IM.get()
                        .getConversationService()
                        .subscribeConversationChanged(new Consumer<List<IMConversation>>() {
                            @Override
                            public void accept(List<IMConversation> imConversations) throws Exception {
                                boolean has_friend = false;
                                // Stops at the first GROUP or USER conversation; any other type is
                                // ignored, and an empty list leaves the flag false. For example,
                                // [other, USER, GROUP] sets true at index 1.
                                for (int i = 0; i < imConversations.size(); i++) {
                                    ContactType type = imConversations.get(i).getConversationType();
                                    if (type == ContactType.GROUP || type == ContactType.USER) {
                                        has_friend = true;
                                        break;
                                    }
                                }
                                getView().showFindFriend(has_friend);
                                getView().commitData(imConversations);
                                getView().hideReloading();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtils.w(throwable);
                                getView().showReloadError(ExceptionUtils.getDescription(throwable));
                            }
                        });
                // The sync calls come after the subscription, so the listener is already
                // registered when their results are delivered.
                IM.get().getConversationService().syncSysConversationWithServer();
                IM.get().getConversationService().syncRecentConversationsWithServer();
            }
    }

    /**
     * Call this when the view goes away so no callback reaches it; the field is not cleared, and a
     * later onRequest still works because it checks isDisposed.
     */
    public void onDispose() {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    interface View extends MvpView {
        void showFindFriend(boolean has_friend);

        void showReloading();

        void hideReloading();

        void showReloadError(String message);

        void commitData(List<IMConversation> data);
    }
}
