/*
 * Recent conversations are filled in by subclasses, while system conversations are swapped in
 * whole by the server sync. publishConversationChanged takes a copy of both under
 * conversationLock, then sorts and emits it outside the lock. The current-chat fields are plain
 * fields with no lock. Subscribers get lists and errors on the main thread from hot subjects, so
 * they see only what is published after they subscribe. reset clears everything but emits nothing.
 */
package com.evneren.gugu.data.component.im.core.conversation;

import android.support.v4.util.ArrayMap;

import com.evneren.gugu.data.component.im.chuman.SysConversationProxy;
import com.evneren.gugu.data.component.im.chuman.domain.SysConversationRef;
import com.evneren.gugu.data.component.im.chuman.domain.SysConversationWrap;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.platform.IMPlatform;
import com.evneren.gugu.data.repository.RepositoryProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 会话服务
 * <p>
 * Recent user and group conversations live in recentConversations under conversationLock; system
 * conversations fetched by syncSysConversationWithServer live in sysConversations. Every change
 * publishes both, newest first, to the subscribers of subscribeConversationChanged.
 */
public abstract class AbsConversationService<P extends IMPlatform, C extends IMConversation> implements IMConversationService {
    protected final P platform;
    /**
     * ArrayMap and ArrayList have no locking of their own, so any code that reads or changes
     * either collection has to hold this lock.
     */
    protected final Object conversationLock = new Object();
    protected final ArrayMap<String, C> recentConversations = new ArrayMap<>();
    // Emits when a conversation was created or destroyed.
    protected final Subject<Boolean> conversationUpdateSubject = PublishSubject.<Boolean>create().toSerialized();
    private final List<IMConversation> sysConversations = new ArrayList<>();
    /**
     * Serialized so that onNext calls from different threads never overlap; as a PublishSubject it
     * replays nothing, so a new subscriber waits for the next publish.
     */
    private final Subject<List<IMConversation>> conversationChangedSubject = PublishSubject.<List<IMConversation>>create().toSerialized();
    /**
     * Errors go out through onNext on their own subject, so a failed sync never terminates the
     * change stream for existing subscribers.
     */
    private final Subject<Throwable> conversationChangedErrorSubject = PublishSubject.<Throwable>create().toSerialized();
    /**
     * Starts as UNKNOWN and returns to it on reset; setCurrentChatContact sets the type and ID
     * together, but nothing locks them.
     */
    private ContactType currentChatType = ContactType.UNKNOWN;
    private String currentChatContactID;

    public AbsConversationService(P platform) {
        this.platform = platform;
    }

    @Override
    public void setCurrentChatContact(ContactType contactType, String contactID) {
        this.currentChatType = contactType;
        this.currentChatContactID = contactID;
    }

    @Override
    public ContactType getCurrentChatType() {
        return currentChatType;
    }

    @Override
    public String getCurrentChatContactID() {
        return currentChatContactID;
    }

    @Override
    public IMConversation getLocalConversationByUserID(String userID) {
        return getLocalConversation(ContactType.USER, userID);
    }

    @Override
    public IMConversation getLocalConversationByGroupID(String groupID) {
        return getLocalConversation(ContactType.GROUP, groupID);
    }

    @Override
    public void syncSysConversationWithServer() {
        // The result is observed on the main thread, so the accept below and the publish it
        // triggers run there.
        RepositoryProvider.getYWRepository().getSysConversation()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SysConversationWrap>() {
                    @Override
                    public void accept(SysConversationWrap wrap) {
                        List<IMConversation> list = new ArrayList<>();
                        // A null server list gives an empty list, which still clears the previous
                        // system conversations.
                        if (wrap.getList() != null) {
                            for (SysConversationRef ref : wrap.getList()) {
                                // server time is in seconds
                                ref.setLastUpdate(ref.getLastUpdate() * 1000L);
                                list.add(new SysConversationProxy(ref));
                            }
                        }
                        // The new list is built first and swapped in under the lock, so a
                        // concurrent publish sees either the old set or the new one, never a
                        // half-filled list.
                        synchronized (conversationLock) {
                            sysConversations.clear();
                            sysConversations.addAll(list);
                        }
                        publishConversationChanged();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        publishConversationChangedError(throwable);
                    }
                });
    }

    @Override
    public Disposable subscribeConversationChanged(Consumer<List<IMConversation>> onChanged, Consumer<Throwable> onError) {
        CompositeDisposable disposable = new CompositeDisposable();
        // Each stream gets its own subscription; the CompositeDisposable lets the caller cancel
        // both with one dispose.
        disposable.add(conversationChangedSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(onChanged));
        disposable.add(conversationChangedErrorSubject.observeOn(AndroidSchedulers.mainThread()).subscribe(onError));
        return disposable;
    }

    /**
     * Sends the system and recent conversations, newest first, to the subscribers.
     */
    protected void publishConversationChanged() {
        List<IMConversation> conversations = new ArrayList<>();
        // Only the copy is made under the lock; sorting and emitting run outside it on the
        // caller's thread.
        synchronized (conversationLock) {
            conversations.addAll(sysConversations);
            conversations.addAll(recentConversations.values());
        }
        Collections.sort(conversations, new Comparator<IMConversation>() {
            @Override
            public int compare(IMConversation o1, IMConversation o2) {
                long t1 = o1.getLastUpdateTime();
                long t2 = o2.getLastUpdateTime();
                // Descending order: with t1 = 5 and t2 = 9 it returns 1 and puts o1 after o2, so
                // the newest comes first. Equal times return 0, and because Collections.sort is
                // stable, system entries stay ahead of recent ones.
                return t1 < t2 ? 1 : (t1 == t2 ? 0 : -1);
            }
        });
        conversationChangedSubject.onNext(conversations);
    }

    protected void publishConversationChangedError(Throwable throwable) {
        conversationChangedErrorSubject.onNext(throwable);
    }

    /**
     * Forgets the conversations held in memory, e.g. after logout.
     */
    @Override
    public void reset() {
        synchronized (conversationLock) {
            recentConversations.clear();
            sysConversations.clear();
        }
        // The current chat is cleared outside the lock, and no change is published, so subscribers
        // keep the last list until the next publish.
        currentChatType = ContactType.UNKNOWN;
        currentChatContactID = null;
    }
}
