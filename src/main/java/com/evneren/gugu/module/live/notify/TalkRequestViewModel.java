/*
 * Drives the prompt shown for an incoming talk request. The view pushes clicks in through Input,
 * where they become PublishSubject events, and reads its state back through the Output streams.
 * Accept checks the latest IM connection state and then sends an accept system message. Reject
 * calls the talk API and then sends a reject system message. Dismissal comes from a finished
 * reject, a cancel message from the caller, or a five-minute timer. The constructor registers
 * listeners and logs in, and onCleared unregisters them. setTalkTo must run before any message is
 * built, because both outgoing messages and the cancel check read mTalkTo.
 */
package com.evneren.gugu.module.live.notify;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageService;
import com.evneren.gugu.data.component.im.gobelieve.GBContactService;
import com.evneren.gugu.data.component.im.gobelieve.GBIMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageTalkSysBody;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.RxViewModel;
import com.evneren.gugu.module.live.transforms.Transforms;
import com.evneren.gugu.modules.im.GBUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class TalkRequestViewModel extends RxViewModel
        implements ViewContract.Input, ViewContract.Output,
        IMMessageService.OnGlobalReceiveMessageListener,
        IM.OnIMServerStateListener {

    /**
     * The same object is exposed as both halves of the contract, so the view can bind inputs and
     * outputs without casting.
     */
    public final ViewContract.Input input = this;
    public final ViewContract.Output output = this;

    /**
     * Click events from the view; the reject pair carries the user id and whether to reject for
     * one hour.
     */
    private final PublishSubject<String> acceptClick = PublishSubject.create();
    private final PublishSubject<Pair<String, Boolean>> rejectClick = PublishSubject.create();

    /**
     * Fed by onIMServerStateChange and sampled by the accept chain through withLatestFrom.
     */
    private final PublishSubject<Integer> connectState = PublishSubject.create();
    /**
     * Receives true from a finished reject or from a cancel message sent by the caller, and feeds
     * the dismiss chain.
     */
    private final PublishSubject<Boolean> forceDismiss = PublishSubject.create();

    private final PublishSubject<String> showToastResult = PublishSubject.create();
    private final PublishSubject<Boolean> showLoadingResult = PublishSubject.create();
    private final PublishSubject<Boolean> acceptResult = PublishSubject.create();
    private final PublishSubject<Boolean> dismissResult = PublishSubject.create();

    private GBIMPlatform gbimPlatform;
    private String mTalkTo;
    /**
     * Creation time in seconds; incoming messages stamped earlier are ignored, so an old cancel
     * from a previous call cannot close this prompt.
     */
    private final long mCurrentTimestamp;

    public TalkRequestViewModel() {
        gbimPlatform = GBUtil.checkGBPlatform();

        gbimPlatform.getIMMessageService().addGlobalReceiveMessageListener(this);
        gbimPlatform.addIMServerStateListener(this);
        // Bound to the model's lifecycle, so the login subscription is disposed when the model is
        // cleared.
        gbimPlatform.login(SettingsManagement.getUserId())
                .compose(bindLifecycle())
                .subscribe();

        // Set to 1 here and reset to -1 on every dismissal in the chain below.
        SettingsManagement.user().setCallState(1);

        // withLatestFrom drops a click if the state stream has never emitted, so startWith seeds
        // it with the current connection state. For example, with state 2 a click for "u1" passes
        // "u1" on; with any other state a toast is shown and "" is returned.
        acceptClick.withLatestFrom(
                connectState.startWith(gbimPlatform.getCurrentConnectState()).distinctUntilChanged(),
                (userId, state) -> {
                    // 2: connected to the IM server
                    if (state == 2) {
                        return userId;
                    }
                    showToastResult.onNext("服务器开小差了，稍后再试试哦~");
                    // An empty id signals the filter below to drop this click.
                    return "";
                })
                .filter(userId -> !TextUtils.isEmpty(userId))
                .doOnNext(userId -> showLoadingResult.onNext(true))
                .switchMap(userId -> acceptCall(userId)
                        .doOnError(throwable -> showLoadingResult.onNext(false))
                        .compose(Transforms.pipeApiErrorsTo(showToastResult))
                        .compose(Transforms.neverApiError())
                )
                .switchMap(userId -> sendAcceptCallMessage()
                        .doOnError(throwable -> showLoadingResult.onNext(false))
                        .onErrorResumeNext(Observable.<Boolean>empty()))
                .doOnNext(success -> showLoadingResult.onNext(false))
                .compose(bindLifecycle())
                .subscribe(acceptResult);

        // Clicks with an empty user id are dropped before the loading indicator is shown.
        rejectClick
                .filter(pair -> !TextUtils.isEmpty(pair.first))
                .doOnNext(pair -> showLoadingResult.onNext(true))
                .switchMap(pair -> {
                    final String userId = pair.first;
                    // The Boolean is checked for null before unboxing; only true picks the
                    // one-hour rejection endpoint.
                    if (pair.second != null && pair.second) {
                        return rejectForOneHour(userId);
                    }
                    return rejectCall(userId);
                })
                .switchMap(userId -> sendRejectCallMessage())
                .doOnNext(success -> showLoadingResult.onNext(false))
                .onErrorReturnItem(true)
                .compose(bindLifecycle())
                .subscribe(forceDismiss);


        // Dismisses after five minutes even without user action; each dismissal, timed or forced,
        // resets the call state to -1 before it reaches the view.
        forceDismiss.mergeWith(
                Observable.just(true).delay(5, TimeUnit.MINUTES)
        )
                .doOnNext(o -> SettingsManagement.user().setCallState(-1))
                .compose(bindLifecycle())
                .subscribe(dismissResult);

        // Taken after the subscriptions are set up; messages stamped before this second are
        // ignored.
        mCurrentTimestamp = now();

    }

    public void setTalkTo(String talkTo) {
        mTalkTo = talkTo;
    }

    private Observable<Boolean> acceptCall(String userId) {
        return Observable.just(true);
    }

    private Observable<Boolean> rejectCall(String userId) {
        return RepositoryProvider.providerTalkApi().rejectCall(userId);
    }

    private Observable<Boolean> rejectForOneHour(String userId) {
        return RepositoryProvider.providerTalkApi().rejectCallForOneHour(userId);
    }

    private Observable<Boolean> sendRejectCallMessage() {
        // Built lazily on subscription, so mTalkTo and the timestamp are read when the reject
        // chain reaches this step, not when the method is called.
        return Observable.create((ObservableOnSubscribe<GBMessage>) emitter -> {
            final GBMessage message = new GBMessage();
            message.setChatType(ContactType.USER);
            message.setSender(GBContactService.getGBUserId(SettingsManagement.getUserId()));
            message.setReceiver(GBContactService.getGBUserId(mTalkTo));
            message.setToContactID(mTalkTo);
            message.setTimestamp(now());
            message.setState(0);
            // 3: call rejected
            message.setBody(GBMessage.newTalkSysBody(3));
            message.fixMsgId();
            emitter.onNext(message);
            emitter.onComplete();
        })
                .flatMap(message -> gbimPlatform.getIMMessageService().sendMessage(message))
                .map(message -> true)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<Boolean> sendAcceptCallMessage() {
        // Same construction as the reject message apart from the body type, also read at
        // subscription time.
        return Observable.create((ObservableOnSubscribe<GBMessage>) emitter -> {
            final GBMessage message = new GBMessage();
            message.setChatType(ContactType.USER);
            message.setSender(GBContactService.getGBUserId(SettingsManagement.getUserId()));
            message.setReceiver(GBContactService.getGBUserId(mTalkTo));
            message.setToContactID(mTalkTo);
            message.setTimestamp(now());
            message.setState(0);
            // 2: call accepted
            message.setBody(GBMessage.newTalkSysBody(2));
            message.fixMsgId();
            emitter.onNext(message);
            emitter.onComplete();
        })
                .flatMap(message -> gbimPlatform.getIMMessageService().sendMessage(message))
                .map(message -> true)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> showLoading() {
        return showLoadingResult;
    }

    @Override
    public Observable<String> toastMessage() {
        return showToastResult;
    }

    @Override
    public Observable<Boolean> startCall() {
        return acceptResult;
    }

    @Override
    public Observable<Boolean> dismiss() {
        return dismissResult;
    }

    @Override
    public void accept(String userId) {
        acceptClick.onNext(userId);
    }

    @Override
    public void reject(String userId, boolean forOneHour) {
        rejectClick.onNext(Pair.create(userId, forOneHour));
    }


    @Override
    protected void onCleared() {
        if (gbimPlatform != null) {
            // Unregisters both listeners so the platform no longer calls into a cleared model.
            gbimPlatform.getIMMessageService().removeGlobalReceiveMessageListener(this);
            gbimPlatform.removeIMServerStateListener(this);
        }
        super.onCleared();
    }

    @Override
    public void onIMServerStateChange(int state) {
        // Pushes each new connection state into the stream that the accept chain samples.
        connectState.onNext(state);
    }

    @Override
    public void onGlobalReceiveMessage(final IMMessage imMessage) {
        if (imMessage instanceof GBMessage) {
            GBMessage message = (GBMessage) imMessage;
            // Both sides are in seconds; for example, with the model created at 5000, a message
            // stamped 4999 is dropped.
            if (message.getTimestamp() < mCurrentTimestamp) {
                return;
            }
            Object body = message.getBody();
            if (!(body instanceof GBMessageTalkSysBody)) {
                return;
            }
            // Only a message from the current talk partner to this user counts; messages between
            // any other pair are ignored.
            if (message.getSender() == GBContactService.getGBUserId(mTalkTo) &&
                    message.getReceiver() == GBContactService.getGBUserId(SettingsManagement.getUserId())) {
                final int type = ((GBMessageTalkSysBody) body).getType();
                // 4: caller cancelled the call
                if (type == 4) {
                    // Goes through forceDismiss, so the call state is reset the same way as after
                    // a reject.
                    forceDismiss.onNext(true);
                }
            }

        }
    }

    private int now() {
        // Converts milliseconds to whole seconds, truncated into an int; for example, 5_000_999 ms
        // gives 5000.
        return (int)(System.currentTimeMillis() / 1000L);
    }
}
