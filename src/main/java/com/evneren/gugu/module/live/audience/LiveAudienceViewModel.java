/*
 * Drives the audience side of a live room: view calls such as refresh, follow, fan and sendMessage
 * push values into PublishSubjects, and the constructor wires those subjects into the Observables
 * the view reads through ViewContract.Output. A refresh logs into the IM platform, loads the room
 * detail and joins the room conversation, then builds RoomInfo, the host character bitmap and the
 * background. Incoming IM messages arrive through onReceiveMessage and are split by message type
 * into chat, gift, background, rank and state streams. Messages the user sends go through the same
 * conversation and, once accepted, are echoed into that incoming stream. A one-second tick started
 * by each room load drives the duration label, IM keep-alive checks and timed follow and fans
 * reminders, reading state such as liveUserInfo and the follow and fans flags that the room load
 * and the user's actions write.
 */
package com.evneren.gugu.module.live.audience;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.gobelieve.GBConversation;
import com.evneren.gugu.data.component.im.gobelieve.GBIMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageLiveBody;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.FansJoinResult;
import com.evneren.gugu.data.model.live.LiveRankInfo;
import com.evneren.gugu.data.model.live.LiveRoomDetailEnvelop;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.CharacterEmojiUtil;
import com.evneren.gugu.module.live.LiveNumberFormatter;
import com.evneren.gugu.module.live.RxViewModel;
import com.evneren.gugu.module.live.TimeFormatter;
import com.evneren.gugu.module.live.host.exception.LiveDiamondLackException;
import com.evneren.gugu.module.live.host.exception.LiveException;
import com.evneren.gugu.module.live.host.exception.LiveFatalException;
import com.evneren.gugu.module.live.host.exception.LiveOperationException;
import com.evneren.gugu.module.live.host.model.CharacterDrawableWrapper;
import com.evneren.gugu.module.live.host.model.FansInfo;
import com.evneren.gugu.module.live.host.model.LiveBgMessage;
import com.evneren.gugu.module.live.host.model.LiveCharacterMessage;
import com.evneren.gugu.module.live.host.model.LiveCoinRainMessage;
import com.evneren.gugu.module.live.host.model.LiveEndMessage;
import com.evneren.gugu.module.live.host.model.LiveFansLevelChangeMessage;
import com.evneren.gugu.module.live.host.model.LiveGiftMessage;
import com.evneren.gugu.module.live.host.model.LiveGlobalRankMessage;
import com.evneren.gugu.module.live.host.model.LiveMessage;
import com.evneren.gugu.module.live.host.model.LiveMessageParser;
import com.evneren.gugu.module.live.host.model.LiveNotificationMessage;
import com.evneren.gugu.module.live.host.model.LiveOnLineNumberMessage;
import com.evneren.gugu.module.live.host.model.LivePopularityMessage;
import com.evneren.gugu.module.live.host.model.LiveRankMessage;
import com.evneren.gugu.module.live.host.model.LiveRequestFansMessage;
import com.evneren.gugu.module.live.host.model.LiveRequestFollowMessage;
import com.evneren.gugu.module.live.host.model.LiveTextMessage;
import com.evneren.gugu.module.live.host.model.LiveUnknownMessage;
import com.evneren.gugu.module.live.host.model.LiveUser;
import com.evneren.gugu.module.live.host.model.RoomInfo;
import com.evneren.gugu.module.live.host.view.character.LiveCharacterPartUtil;
import com.evneren.gugu.module.live.talk.models.ConnectState;
import com.evneren.gugu.module.live.view.vo.BgData;
import com.evneren.gugu.module.live.view.vo.HostRequestFollowData;
import com.evneren.gugu.module.live.view.vo.MessageData;
import com.evneren.gugu.module.live.view.vo.NormalGiftData;
import com.evneren.gugu.module.live.view.vo.NotificationData;
import com.evneren.gugu.module.live.view.vo.RequestJoinFansData;
import com.evneren.gugu.module.live.view.vo.SVGAGiftData;
import com.evneren.gugu.module.live.view.vo.TextData;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.im.GBUtil;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements both halves of the view contract itself and also listens for IM server state and room
 * messages. The state listener is added in the constructor, the message listener when a room
 * conversation is joined, and both are removed in onCleared.
 */
public class LiveAudienceViewModel extends RxViewModel
        implements ViewContract.Output, ViewContract.Input,
        IM.OnIMServerStateListener, IMConversation.OnReceiveMessageListener {

    /**
     * Both contract references point at this object, so a view can keep its inputs and outputs as
     * separately typed handles.
     */
    public final ViewContract.Output output = this;
    public final ViewContract.Input input = this;

    /**
     * Collects failures from every chain. fatalError, toast and joinFansGroupDiamondLack are
     * filtered views of it, so a LiveFatalException reaches both fatalError and toast.
     */
    private final PublishSubject<LiveException> errorSubject = PublishSubject.create();
    /**
     * Carries every LiveMessage: those received from IM, those echoed after a successful send, and
     * host reminders made locally. Every message-driven output is an ofType filter on this
     * subject.
     */
    private final PublishSubject<LiveMessage> imMessageSubject = PublishSubject.create();
    private final PublishSubject<LiveMessage> sendMessageSubject = PublishSubject.create();
    /**
     * Receives every host character change: the initial load, an emoji swap, the restore after an
     * emoji and a clothing change. roleData renders each value, and currentCharacter follows the
     * latest successful drawable.
     */
    private final PublishSubject<CharacterDrawableWrapper> hostRoleDrawableSubject = PublishSubject.create();
    /**
     * Receives the character as it was before an emoji, so that it can be pushed back into
     * hostRoleDrawableSubject after a delay.
     */
    private final PublishSubject<CharacterDrawableWrapper> emojiRunInterval = PublishSubject.create();
    /**
     * Carries the seconds the live had already run, taken from the room detail; each new value
     * restarts the one-second tick.
     */
    private final PublishSubject<Long> tickStartSubject = PublishSubject.create();
    /**
     * Pairs of room id and the int passed to refresh. Because the load chain uses switchMap, a new
     * pair cancels any load still in progress.
     */
    private final PublishSubject<Pair<String, Integer>> pageRefreshSubject = PublishSubject.create();
    private final PublishSubject<Long> changeVolumeSubject = PublishSubject.create();
    private final PublishSubject<String> followLiveSubject = PublishSubject.create();
    private final PublishSubject<Pair<String, Integer>> fanHostSubject = PublishSubject.create();
    private final PublishSubject<ConnectState> connectStateSubject = PublishSubject.create();
    private final PublishSubject<Boolean> liveStateSubject = PublishSubject.create();
    /**
     * Triggers for host reminder messages that are made locally instead of received from IM.
     */
    private final PublishSubject<Boolean> fakeFollowNotifyTrigger = PublishSubject.create();
    private final PublishSubject<Boolean> fakeFansNotifyTrigger = PublishSubject.create();
    /**
     * Carries the true pushed after a successful fans join; it is merged into followStateData.
     */
    private final PublishSubject<Boolean> fakeFollowSubject = PublishSubject.create();
    private final PublishSubject<String> checkLiveSubject = PublishSubject.create();

    private final SVGAParser svgaParser;
    private final GlideBitmapManager mGlideBitmapManager;
    private final Resources mResources;

    private final Observable<RoomInfo> roomInfo;
    private final Observable<Boolean> hasFatalError;
    private final Observable<String> toastMessage;
    private final Observable<Pair<Bitmap, Boolean>> roleData;
    private final Observable<Bitmap> roleEmoji;
    private final Observable<MessageData> liveMessage;
    private final Observable<NormalGiftData> normalGift;
    private final Observable<SVGAGiftData> effectGift;
    private final Observable<LiveUser> vipJoinRoom;
    private final Observable<BgData> bgData;
    private final Observable<String> tickUpdate;
    private final Observable<Integer> volumeData;
    private final Observable<String> popularityData;
    private final Observable<String> onLineNumData;
    private final Observable<List<User>> contributionRankData;
    private final Observable<Boolean> followStateData;
    private final Observable<FansJoinResult> fanStateData;
    private final Observable<List<LiveRankInfo>> rankInfoData;
    private final Observable<String> coinRainData;
    private final Observable<List<FansInfo>> fansInfoUpdateData;
    private final Observable<Integer> joinFansGroupDiamondLack;
    /**
     * The shared IM platform; this object is registered on it as a server-state listener until
     * onCleared.
     */
    private GBIMPlatform gbimPlatform;
    /**
     * The room conversation, set once it is initialised. It stays null until then, and
     * sendHostLiveMessage reports false while it is null.
     */
    private GBConversation conversation;
    /**
     * The audience user's own sender profile, built from the room's fan info. It is null until the
     * first room load, so every sender of notifications copies it to a local first and skips the
     * send when it is null.
     */
    @Nullable
    private LiveUser liveUserInfo;
    /**
     * Direction of the host character from the last load. Outgoing messages are wrapped with it
     * and incoming character messages are adjusted to it. It stays 0 when the host has no
     * character or parsing fails.
     */
    private int characterDirection;
    private long roomId;
    private String mHostId;
    /**
     * Follow and fans flags that gate the reminders. They are read on the tick thread and written
     * by the room load and by follow and fan results, so they are AtomicBooleans.
     */
    private AtomicBoolean hasFollowed = new AtomicBoolean(false);
    private AtomicBoolean hasFaned = new AtomicBoolean(false);
    /**
     * Cleared by the first sendMessage call and never set back.
     */
    public boolean isSendMsgFirstTime = true;

    // Parsed SVGA animations, keyed by url
    Map<String, SVGAVideoEntity> svgEntityCache = new ConcurrentHashMap<>();

    /**
     * Builds every stream once. sharedRoomDetail is published and auto-connected, and the reminder
     * subscriptions below subscribe to it inside this constructor, so it is already hot
     * afterwards. A view must subscribe to roomInfo() before calling refresh, or it misses that
     * room's emission.
     */
    public LiveAudienceViewModel(Context context) {
        // Only the application context is kept, so this long-lived object holds no reference to a
        // screen.
        context = context.getApplicationContext();

        // Shared by the roomInfo and tickUpdate lambdas for formatting durations.
        TimeFormatter timeFormatter = new TimeFormatter();
        svgaParser = new SVGAParser(context);
        mGlideBitmapManager = new GlideBitmapManager(GlideApp.with(context))
                .scale(-2.1474836E09F);
        mResources = context.getResources();

        // Registered here; the matching removal is in onCleared.
        gbimPlatform = GBUtil.checkGBPlatform();
        gbimPlatform.addIMServerStateListener(this);

        // Three switchMaps run in order: IM login, room detail fetch, then joining the room
        // conversation. Login and conversation errors are reported as fatal, but the value still
        // goes on. A failed or invalid room detail is reported and then dropped, so nothing more
        // is emitted for that refresh.
        Observable<LiveRoomDetailEnvelop> sharedRoomDetail = pageRefreshSubject
                .filter(idAndEnter -> !TextUtils.isEmpty(idAndEnter.first))
                .switchMap(idAndEnter -> gbimPlatform
                        .login(SettingsManagement.getUserId())
                        .map(o -> idAndEnter)
                        .doOnError(throwable -> {
                            // Login failure is fatal for the view, yet onErrorReturn keeps the
                            // same id pair so the room detail is still requested.
                            errorSubject.onNext(
                                    new LiveFatalException(ExceptionUtils.getDescription(throwable), throwable)
                            );
                        })
                        .onErrorReturn(throwable -> idAndEnter)
                )
                .switchMap(idAndEnter -> RepositoryProvider
                        .providerLiveRepo()
                        .getLiveRoomDetail(idAndEnter.first, idAndEnter.second)
                        .flatMap(data -> {
                            // A room with no studio data or no play URL is turned into an error,
                            // so it gets the same fatal report and empty resume as a network
                            // failure.
                            if (data.studio == null || TextUtils.isEmpty(data.studio.rtmpPlayUrl)) {
                                return Observable.error(new IllegalStateException("\u76f4\u64ad\u95f4\u6570\u636e\u5f02\u5e38"));
                            }
                            return Observable.just(data);
                        })
                        .doOnError(throwable -> {
                            errorSubject.onNext(
                                    new LiveFatalException(ExceptionUtils.getDescription(throwable),
                                            throwable)
                            );
                        })
                        .onErrorResumeNext(Observable.<LiveRoomDetailEnvelop>empty())
                )
                .switchMap(envelop -> gbimPlatform
                        .getIMConversationService()
                        .getConversation(ContactType.ROOM,
                                String.valueOf(envelop.studio.imRoomId))
                        .switchMap(conversation -> ((IMConversation<?>) conversation).initChat())
                        .map(imConversation -> {
                            // Moves the listener from the previous conversation to the new one.
                            // Without this, a refresh into another room would keep delivering the
                            // old room's messages as well.
                            if (conversation != null) {
                                conversation.removeReceiveMessageListener(LiveAudienceViewModel.this);
                            }
                            conversation = (GBConversation) imConversation;
                            conversation.addReceiveMessageListener(LiveAudienceViewModel.this);
                            return envelop;
                        })
                        .doOnError(throwable -> {
                            // A failure to join is fatal, yet the envelop still passes on.
                            // RoomInfo is built anyway while conversation keeps its previous
                            // value, or stays null on the first load.
                            errorSubject.onNext(
                                    new LiveFatalException(ExceptionUtils.getDescription(throwable),
                                            throwable)
                            );
                        })
                        .onErrorReturn(throwable -> envelop)
                )
                .publish()
                .autoConnect();

        // Only rooms with isOnlineInt 1 go on. Any other value reports the live as ended through
        // liveStateSubject and produces no RoomInfo.
        roomInfo = sharedRoomDetail
                .doOnNext(envelop -> {
                    if (envelop.isOnlineInt != 1) {
                        liveStateSubject.onNext(false);
                    }
                })
                .filter(envelop -> envelop.isOnlineInt == 1)
                .doOnNext(envelop -> {
                    liveStateSubject.onNext(true);
                })
                .switchMap(envelop -> {
                    // Records the IM room id and starts the tick from the seconds the live has
                    // already run.
                    roomId = envelop.studio.imRoomId;
                    tickStartSubject.onNext(envelop.studio.hasLivedDuration);
                    // A character needs a non-null record with a non-empty id. Without a record,
                    // defaultSex is 0, which roleData renders with its sex-0 picture.
                    boolean hasCharacter = envelop.character != null && !TextUtils.isEmpty(envelop.character.getCharacter_id());
                    final int defaultSex = envelop.character != null ? envelop.character.getSex() : 0;
                    String partJson = envelop.studio.partJson;
                    if (hasCharacter) {
                        // Parses the character JSON, remembers its direction, applies the room's
                        // part JSON if there is any, publishes the drawable without animation, and
                        // pairs the envelop with its CharacterData. A parse failure is reported as
                        // an operation error and falls back to the placeholder with null
                        // CharacterData, so the room still loads.
                        return parseCharacterDrawable(envelop.character.getJson_data())
                                .doOnNext(character -> characterDirection = character.getCharacterData().getDirection())
                                .map(character -> {
                                    if (TextUtils.isEmpty(partJson)) {
                                        return character;
                                    }
                                    character.changePart(LiveCharacterPartUtil.fromPartDataListJson(partJson, character.getCharacterData().getDirection()));
                                    return character;
                                })
                                .doOnError(throwable -> errorSubject
                                        .onNext(new LiveOperationException("\u89e3\u6790\u89d2\u8272\u6570\u636e\u5931\u8d25", throwable))
                                )
                                .doOnNext(character -> hostRoleDrawableSubject.onNext(
                                        CharacterDrawableWrapper.success(false, character))
                                )
                                .map(character -> Pair.create(envelop, character.getCharacterData()))
                                .onErrorResumeNext(throwable -> {
                                    hostRoleDrawableSubject.onNext(CharacterDrawableWrapper.initNoCharacter(defaultSex));
                                    return Observable.just(Pair.<LiveRoomDetailEnvelop, CharacterData>create(envelop,
                                            null));
                                });
                    } else {
                        return Observable.just(envelop)
                                .doOnNext(e -> hostRoleDrawableSubject
                                        .onNext(CharacterDrawableWrapper.initNoCharacter(defaultSex))
                                )
                                .map(e -> Pair.<LiveRoomDetailEnvelop, CharacterData>create(envelop,
                                        null));
                    }
                })
                .map(details -> {
                    LiveRoomDetailEnvelop envelop = details.first;
                    CharacterData characterData = details.second;
                    FansInfo fansInfo = envelop.fanInfo == null
                            ? null
                            : new FansInfo(envelop.fanInfo.level, envelop.fanInfo.name);
                    liveUserInfo = LiveMessageParser.createLiveUserForAudience(fansInfo);
                    boolean hasFaned = fansInfo != null && fansInfo.level > 0 && !TextUtils.isEmpty(
                            fansInfo.name);
                    LiveAudienceViewModel.this.hasFaned.set(hasFaned);
                    LiveAudienceViewModel.this.hasFollowed.set(envelop.hostInfo.followInt == 1);
                    RoomInfo roomInfo = new RoomInfo();
                    roomInfo.isWinnerOfWeek = envelop.isWinnerOfLastWeek == 1;
                    User user = new User();
                    user.userId = envelop.hostInfo.userId;
                    user.nickname = envelop.hostInfo.nickname;
                    user.avatar = envelop.hostInfo.avatar;
                    user.followInt = envelop.hostInfo.followInt;
                    user.isVip = envelop.hostInfo.isVip;
                    user.identityLevel = envelop.hostInfo.identityLevel;
                    roomInfo.hostInfo = user;
                    LiveAudienceViewModel.this.mHostId = envelop.hostInfo.userId;
                    roomInfo.popularity = LiveNumberFormatter.formatW(
                            envelop.studio.popularity);
                    roomInfo.duration = timeFormatter.stringForTime(
                            envelop.studio.hasLivedDuration * 1000L, true);
                    roomInfo.onLineAudienceNum = LiveNumberFormatter.formatW(
                            envelop.studio.onLineAudiences);
                    roomInfo.tags = envelop.studio.tags;
                    List<User> qualifications = new ArrayList<>();
                    // Sorts rangeUserList in place by ascending rank, so ranks 3, 1, 2 become 1,
                    // 2, 3, and copies only the id and avatar. A null list gives an empty
                    // rangeUsers.
                    if (envelop.rangeUserList != null) {
                        Collections.sort(envelop.rangeUserList,
                                (o1, o2) -> o1.rank - o2.rank);
                        for (LiveRoomDetailEnvelop.UserEnvelop u : envelop.rangeUserList) {
                            User user1 = new User();
                            user1.userId = u.userId;
                            user1.avatar = u.avatar;
                            qualifications.add(user1);
                        }
                    }
                    roomInfo.rangeUsers = qualifications;
                    roomInfo.flipDatas = envelop.rankInfoList;
                    // Starts as null; the next step fills it only when a background is present
                    // and, for an effect, parses successfully.
                    roomInfo.bgData = null;
                    roomInfo.announcement = envelop.studio.announcement;
                    roomInfo.rtmpUrl = envelop.studio.rtmpPlayUrl;
                    roomInfo.characterData = characterData;
                    roomInfo.characterThumbUrl =
                        envelop.character != null ? envelop.character.getTitle_thumb()  : null;
                    roomInfo.replayMessage = envelop.defaultReplay;
                    roomInfo.shareToken = envelop.shareToken;
                    roomInfo.liveTitle = envelop.studio.title;
                    roomInfo.currentUser = liveUserInfo;
                    return Pair.<LiveRoomDetailEnvelop, RoomInfo>create(envelop, roomInfo);
                })
                .flatMap(data -> {
                    LiveRoomDetailEnvelop envelop = data.first;
                    RoomInfo roomInfo = data.second;
                    boolean isBgOk = envelop.studio.backgroundInfo != null &&
                            !TextUtils.isEmpty(envelop.studio.backgroundInfo.url);
                    boolean isEffectBgOk =
                            envelop.studio.effectBackgroundInfo != null &&
                                    !TextUtils.isEmpty(envelop.studio.effectBackgroundInfo.url);
                    if (isBgOk && isEffectBgOk) {
                        String effectUrl =
                                QiniuUtil.fixQiniuServerUrl(envelop.studio.effectBackgroundInfo.url);
                        return Observable
                                .just(
                                        BgData.newStillImageBg("",
                                                envelop.studio.backgroundInfo.url)
                                )
                                .flatMap(bgData -> parseSVGA(effectUrl).map(svgaVideoEntity -> {
                                    bgData.effectName = "";
                                    bgData.effectEntity = svgaVideoEntity;
                                    return bgData;
                                }))
                                .map(bgData -> {
                                    roomInfo.bgData = bgData;
                                    return roomInfo;
                                }).onErrorReturnItem(roomInfo);
                    } else if (isBgOk) {
                        roomInfo.bgData = BgData.newStillImageBg("",
                                envelop.studio.backgroundInfo.url);
                        return Observable.just(roomInfo);
                    } else if (isEffectBgOk) {
                        return parseSVGA(
                                QiniuUtil.fixQiniuServerUrl(envelop.studio.effectBackgroundInfo.url))
                                .map(svgaVideoEntity -> BgData.newEffectBg("", svgaVideoEntity))
                                .map(bgData -> {
                                    roomInfo.bgData = bgData;
                                    return roomInfo;
                                }).onErrorReturnItem(roomInfo);
                    } else {
                        return Observable.just(roomInfo);
                    }
                });
        // Host follow reminder made locally. withLatestFrom takes the host from the latest room
        // detail, so triggers that arrive before any room has loaded are dropped.
        fakeFollowNotifyTrigger
                .withLatestFrom(sharedRoomDetail, (aBoolean, envelop) -> envelop.hostInfo)
                .compose(bindLifecycle())
                .subscribe(
                        hostInfo -> imMessageSubject.onNext(
                                LiveMessageParser.fakeRequestFollowMessage(
                                        "\u8c22\u8c22\u4f60\u6536\u542c\u4e86\u6211\u8fd9\u4e48\u4e45\uff0c\n\u8bb0\u5f97\u70b9\u4e00\u4e0b\u5173\u6ce8\u54e6~", hostInfo
                                )
                        )
                );
        // Same as the follow reminder, but for joining the fans group; it also needs a loaded room
        // detail.
        fakeFansNotifyTrigger
                .withLatestFrom(sharedRoomDetail, (aBoolean, envelop) -> envelop.hostInfo)
                .compose(bindLifecycle())
                .subscribe(
                        hostInfo -> imMessageSubject.onNext(
                                LiveMessageParser.fakeRequestFansMessage(
                                        "\u8c22\u8c22\u4f60\u6765\u542c\u6211\u7684\u76f4\u64ad\uff0c\u559c\u6b22\u6211\n\u5c31\u52a0\u5165\u6211\u7684\u7c89\u4e1d\u56e2\u5427~", hostInfo
                                )
                        )
                );

        // Emits true for each fatal error; operation errors are left out.
        hasFatalError = errorSubject
                .ofType(LiveFatalException.class)
                .map(throwable -> true);

        // Every error, fatal or not, becomes a toast message, and each subscriber prints the stack
        // trace again.
        toastMessage = errorSubject
                .doOnNext(Throwable::printStackTrace)
                .map(Throwable::getMessage);

        // Runs on the io scheduler with switchMap, so a newer character change cancels a capture
        // still in progress. A successful drawable is captured at a scale based on screen height,
        // for example 1920 px gives 1920 × 0.7706147 / 230 ≈ 6.43. Otherwise a bundled picture is
        // chosen by sex: 0 gives R.drawable.pic_renwu_gril and any other value gives
        // R.drawable.pic_renwu_boy.
        roleData = hostRoleDrawableSubject
                .observeOn(Schedulers.io())
                .switchMap(
                        wrapper -> {
                            if (wrapper.success && wrapper.characterDrawable != null) {
                                float scale =
                                        DisplayUtils.getHeightPixels() * 0.7706147F / 230.0F;
                                return CharacterEmojiUtil.captureLiveCharacter(wrapper.characterDrawable,
                                        scale).map(
                                        bitmap -> Pair.create(bitmap, wrapper.showAnimation)
                                );
                            } else if (wrapper.sex == 0) {
                                return decodeResource(R.drawable.pic_renwu_gril).map(
                                        bitmap -> Pair.create(bitmap, wrapper.showAnimation)
                                );
                            } else {
                                return decodeResource(R.drawable.pic_renwu_boy).map(
                                        bitmap -> Pair.create(bitmap, wrapper.showAnimation)
                                );
                            }
                        }
                );

        // Character messages without clothing parts count as emoji changes and those with clothing
        // count as outfit changes. The same predicate splits them, so each message takes exactly
        // one path.
        Observable<List> useEmoji = imMessageSubject.ofType(LiveCharacterMessage.class)
                .<List>map(liveCharacterMessage -> liveCharacterMessage.partDataList)
                .filter(partDataList -> !LiveCharacterPartUtil.hasClothing(partDataList));

        Observable<List> useClothing = imMessageSubject.ofType(LiveCharacterMessage.class)
                .<List>map(liveCharacterMessage -> liveCharacterMessage.partDataList)
                .filter(LiveCharacterPartUtil::hasClothing);

        // The host character currently shown
        Observable<CharacterDrawable> currentCharacter = hostRoleDrawableSubject
                .filter(characterDrawableWrapper -> characterDrawableWrapper.success)
                .filter(characterDrawableWrapper -> characterDrawableWrapper
                        .characterDrawable != null)
                .map(characterDrawableWrapper -> characterDrawableWrapper.characterDrawable);

        // Apply an emoji to a copy of the current character, remembering the original
        roleEmoji = useEmoji
                .withLatestFrom(currentCharacter, (partDataList, bitmapWrapper) -> {
                    // The emoji is applied to a copy, so the original drawable stays intact for
                    // the restore.
                    CharacterDrawable emojiRole = bitmapWrapper.makeCopy();
                    emojiRole.changePart(partDataList);
                    return Pair.create(bitmapWrapper, emojiRole);
                })
                .flatMap(data -> {
                    // Once the card bitmap is captured, the emoji copy becomes the shown character
                    // and the original is queued for restore. Because the copy goes into
                    // hostRoleDrawableSubject, the next emoji or clothing change copies from it.
                    // This chain and its side effects run only while roleEmoji() is subscribed,
                    // once per subscriber.
                    final CharacterDrawable originRole = data.first;
                    final CharacterDrawable emojiRole = data.second;
                    return CharacterEmojiUtil.captureCardCharacter(emojiRole)
                            .doOnNext(bitmap -> {
                                hostRoleDrawableSubject.onNext(
                                        CharacterDrawableWrapper.success(
                                                false,
                                                emojiRole)
                                );
                                // The emojiRunInterval subscription below pushes this original
                                // back into hostRoleDrawableSubject 3500 ms later.
                                emojiRunInterval.onNext(
                                        CharacterDrawableWrapper.success(
                                                false,
                                                originRole)
                                );
                            })
                            .doOnError(error -> errorSubject.onNext(
                                    new LiveOperationException("\u66f4\u6362\u8868\u60c5\u5931\u8d25", error)))
                            .onErrorResumeNext(Observable.empty());
                })
                .doOnError(error -> errorSubject.onNext(
                        new LiveOperationException("\u66f4\u6362\u8868\u60c5\u5931\u8d25", error))
                )
                .onErrorResumeNext(Observable.empty());

        // Restore the original character a while after an emoji was shown
        emojiRunInterval
                .filter(characterDrawableWrapper -> characterDrawableWrapper.success)
                .filter(characterDrawableWrapper -> characterDrawableWrapper.characterDrawable != null)
                .delay(3500, TimeUnit.MILLISECONDS)
                .compose(bindLifecycle())
                .subscribe(hostRoleDrawableSubject);

        // Clothing changes a copy and is pushed with showAnimation true. onExceptionResumeNext
        // quietly skips a change that throws an Exception.
        useClothing.withLatestFrom(currentCharacter, (dataList, character) -> Pair.create(dataList, character))
                .flatMap(data -> Observable.fromCallable(() -> {
                    // Copying keeps the drawable held by currentCharacter unchanged. A part change
                    // that throws is skipped and no error is reported.
                    CharacterDrawable newCharacter = data.second.makeCopy();
                    newCharacter.changePart(data.first);
                    return newCharacter;
                }).onExceptionResumeNext(Observable.<CharacterDrawable>empty()))
                .map(newCharacter -> CharacterDrawableWrapper.success(true, newCharacter))
                .compose(bindLifecycle()).subscribe(hostRoleDrawableSubject);

        // Merges the message types that appear in the chat list into MessageData. Unknown messages
        // become an update notice. Gifts without a sender are left out of the list, though they
        // still reach the gift streams.
        liveMessage = Observable.mergeArray(
                imMessageSubject
                        .ofType(LiveNotificationMessage.class)
                        .map(NotificationData::transform),
                imMessageSubject.ofType(LiveUnknownMessage.class)
                        .map(unknownMessage -> NotificationData.createUpdateNotification()),
                imMessageSubject
                        .ofType(LiveGiftMessage.class)
                        .filter(liveGiftMessage -> liveGiftMessage.sender != null)
                        .map(NotificationData::giftMessageNotification),
                imMessageSubject
                        .ofType(LiveTextMessage.class)
                        .map(TextData::transform),
                imMessageSubject
                        .ofType(LiveRequestFollowMessage.class)
                        .map(HostRequestFollowData::transform),
                imMessageSubject
                        .ofType(LiveRequestFansMessage.class)
                        .map(RequestJoinFansData::transform));

        // Only messages the IM conversation accepted are echoed into imMessageSubject, so the user
        // sees their own message as if received. flatMap lets every send run and echo, even while
        // another send is still in flight.
        sendMessageSubject
                .flatMap(liveMessage -> sendHostLiveMessage(liveMessage)
                        .filter(success -> success).map(success -> liveMessage))
                .compose(bindLifecycle())
                .subscribe(imMessageSubject);

        // Shared source for the two gift outputs, split by type.
        Observable<LiveGiftMessage> imGiftMessage = imMessageSubject
                .ofType(LiveGiftMessage.class);

        // Type 1 gifts play as normal gifts. A count above 1 is split into single gifts 300 ms
        // apart, so a count of 3 gives three items at 0, 300 and 600 ms. Because of flatMap,
        // bursts from different messages can interleave.
        normalGift = imGiftMessage.filter(liveGiftMessage -> liveGiftMessage.type == 1)
                .map(NormalGiftData::transform)
                .flatMap(giftData -> {
                    if (giftData.giftNum > 1) {
                        return this.flatNormalGiftWithInterval(giftData);
                    } else {
                        return Observable.just(giftData);
                    }
                });

        // Type 2 gifts parse their SVGA first, and a failed parse drops that gift. flatMap keeps
        // every gift but lets a quick parse, such as a cached one, overtake a slower earlier one.
        effectGift = imGiftMessage
                .filter(liveGiftMessage -> liveGiftMessage.type == 2)
                .flatMap(liveGiftMessage ->
                        parseSVGA(QiniuUtil.fixQiniuServerUrl(liveGiftMessage.svgaUrl)).map(
                                svgaVideoEntity -> Pair.create(liveGiftMessage, svgaVideoEntity))
                                .onErrorResumeNext(Observable.<Pair<LiveGiftMessage, SVGAVideoEntity>>empty()))
                .map(
                        data -> {
                            LiveGiftMessage giftMessage = data.first;
                            SVGAVideoEntity entity = data.second;
                            // Without a sender or sender profile, the id falls back to "0" and the
                            // name to a fixed string.
                            User sender = (giftMessage.sender != null
                                    && giftMessage.sender.userInfo != null)
                                    ? giftMessage.sender.userInfo
                                    : null;
                            SVGAGiftData svgaGiftData = new SVGAGiftData();
                            svgaGiftData.id = giftMessage.id;
                            svgaGiftData.name = giftMessage.name;
                            svgaGiftData.count = giftMessage.count;
                            svgaGiftData.senderId = sender == null ? "0" : sender.userId;
                            svgaGiftData.senderName = sender == null ? "\u89e6\u6f2b\u7528\u6237" : sender.nickname;
                            svgaGiftData.entity = entity;
                            return svgaGiftData;
                        }
                );

        // Only notifications of type 3 are forwarded here, as the sending user.
        vipJoinRoom = imMessageSubject
                .ofType(LiveNotificationMessage.class)
                .filter(liveNotificationMessage -> liveNotificationMessage.type == 3)
                .map(message -> message.sender)
                .onErrorResumeNext(Observable.empty());

        // Type 0 gives a still image, type 2 the customer still image and type 1 an effect, where
        // an empty URL clears the effect. Other types emit nothing. switchMap drops a pending
        // effect parse when a newer background message arrives, and a failed parse emits nothing.
        bgData = imMessageSubject.ofType(LiveBgMessage.class)
                .switchMap(liveBgMessage -> {
                    if (liveBgMessage.type == 0) {
                        return Observable.just(
                                BgData.newStillImageBg("", liveBgMessage.url));
                    } else if (liveBgMessage.type == 2) {
                        return Observable.just(
                                BgData.newCustomerStillImageBg("", liveBgMessage.url));
                    } else if (liveBgMessage.type == 1) {
                        if (TextUtils.isEmpty(liveBgMessage.url)) {
                            return Observable.just(BgData.clearEffectBg());
                        } else {
                            return parseSVGA(QiniuUtil.fixQiniuServerUrl(liveBgMessage.url))
                                    .map(svgaVideoEntity ->
                                            BgData.newEffectBg("", svgaVideoEntity))
                                    .onErrorResumeNext(Observable.<BgData>empty());
                        }
                    } else {
                        return Observable.empty();
                    }
                });

        // The offset is max(0, seconds lived − 3), so 100 gives 97. The interval emits 0 after one
        // second, so the label shows 97 s, then 98 s and so on. Each room load restarts the timer
        // through switchMap.
        tickUpdate = tickStartSubject
                .map(startDelay -> Math.max(0, startDelay - 3))
                .switchMap(startDelay -> Observable
                        .interval(1L, TimeUnit.SECONDS)
                        .doOnNext(tick -> {
                            // Keep-alive check on every fifth tick, starting with tick 0.
                            if (tick % 5 == 0) {
                                gbimPlatform.checkToKeepStart();
                            }
                            // At tick 2 the entry notification is sent, but only if a room load
                            // has set liveUserInfo.
                            if (tick == 2) {
                                LiveUser user = liveUserInfo;
                                if (user != null) {
                                    // Announce that the audience entered the room
                                    LiveNotificationMessage newOneComeInMessage = LiveMessageParser.createNotificationMessage(user, 3);
                                    sendMessageSubject.onNext(newOneComeInMessage);
                                }
                            } else if (tick == 30 || tick == 60 || tick == 300) {
                                // Remind the audience to follow the host
                                if (!hasFollowed.get()) {
                                    // Ticks count from when the viewer entered, not from the start
                                    // of the live, so these reminders come 30, 60 and 300 seconds
                                    // after entering, and never once the user follows.
                                    fakeFollowNotifyTrigger.onNext(true);
                                }
                                if (tick == 300) {
                                    LiveUser user = liveUserInfo;
                                    if (user != null) {
                                        FansInfo fansInfo = user.fansInfo;
                                    }
                                }
                            } else if (tick == 120 || tick == 360) {
                                // Remind the audience to join the fans group
                                if (!hasFaned.get()) {
                                    // Fans reminder 120 and 360 seconds after entering, skipped
                                    // once the user is a fan; a successful follow triggers one as
                                    // well.
                                    fakeFansNotifyTrigger.onNext(true);
                                }
                            }

                        })
                        .flatMap(tick -> {
                            // At tick 900, a user in the fans group reports a fans task with the
                            // fixed argument shown. A failure is replaced with 0 so tick 900 still
                            // passes through, and flatMap lets later ticks go on while the request
                            // runs.
                            if (tick == 900 && hasFaned.get()) {
                                return RepositoryProvider
                                        .providerLiveRepo()
                                        .doFansTask(mHostId, "6")
                                        .onErrorReturnItem(0)
                                        .map(integer -> tick);
                            } else {
                                return Observable.just(tick);
                            }
                        })
                        .map(tick -> tick + startDelay)
                )
                .map(tick -> tick * 1000)
                .map(time -> timeFormatter.stringForTime(time, true));
        // Takes at most the latest value per 200 ms. The angle is divided by 80 and turned into a
        // percentage, so 40 gives 50 and 100 gives 125; there is no clamping.
        volumeData = changeVolumeSubject
                .sample(200, TimeUnit.MILLISECONDS)
                .map(angle -> angle / 80f)
                .map(volume -> (int) (volume * 100));

        // Popularity, online count and contribution rank pass their message value through
        // unchanged and drop null values.
        popularityData = imMessageSubject
                .ofType(LivePopularityMessage.class)
                .filter(liveMessage -> liveMessage.value != null)
                .map(message -> message.value);
        onLineNumData = imMessageSubject.ofType(LiveOnLineNumberMessage.class)
                        .filter(message -> message.value != null)
                        .map(message -> message.value);
        contributionRankData = imMessageSubject
                .ofType(LiveRankMessage.class)
                .filter(liveMessage -> liveMessage.rankUsers != null)
                .map(liveMessage -> liveMessage.rankUsers);

        // Merges the true pushed after a fans join with follow results; through switchMap, a new
        // follow call cancels one still running. On success, the follow flag is set, a follow
        // notification is sent and a fans reminder follows if the user is not yet a fan. An error
        // becomes an operation toast and false.
        followStateData = Observable.merge(fakeFollowSubject, followLiveSubject
                .filter(id -> !TextUtils.isEmpty(id)).switchMap(hostId -> RepositoryProvider
                                .providerLiveRepo().followLive(hostId)
                                .doOnNext(success -> {
                                    if (success) {
                                        hasFollowed.set(true);
                                        LiveUser user = liveUserInfo;
                                        if (user != null) {
                                            LiveNotificationMessage followMessage = LiveMessageParser.createNotificationMessage(user, 4);
                                            sendMessageSubject.onNext(followMessage);
                                        }
                                        if (!hasFaned.get()) {
                                            fakeFansNotifyTrigger.onNext(true);
                                        }
                                    }
                                })
                                .doOnError(error -> errorSubject.onNext(new LiveOperationException("\u5173\u6ce8\u5931\u8d25", error)))
                                .onErrorReturnItem(false))
        );

        // Only a resultInt of 1 counts as joined. A diamond-shortage error carries the fans type
        // so joinFansGroupDiamondLack can report it. Any error ends that request without emitting
        // a result.
        fanStateData = fanHostSubject
                .filter(argument -> !TextUtils.isEmpty(argument.first))
                .switchMap(argument -> RepositoryProvider
                        .providerLiveRepo()
                        .joinLiveFans(argument.first, argument.second)
                        .doOnNext(fansJoinResult -> {
                            if (fansJoinResult.resultInt == 1) {
                                hasFaned.set(true);
                                LiveUser user = liveUserInfo;
                                if (user != null) {
                                    LiveNotificationMessage fansMessage = LiveMessageParser.createNotificationMessage(user, 5);
                                    sendMessageSubject.onNext(fansMessage);
                                }
                                // Joining the fans group also follows the host
                                hasFollowed.set(true);
                                // Shows the follow state without a separate follow request. It
                                // reaches the view only while followStateUpdate() is subscribed.
                                fakeFollowSubject.onNext(true);
                            }
                        })
                        .doOnError(throwable -> {
                            if (DiamondLackUtils.isDiamondLack(throwable)) {
                                errorSubject.onNext(new LiveDiamondLackException("\u4f59\u989d\u4e0d\u8db3", throwable, argument.second));
                            } else {
                                errorSubject.onNext(new LiveOperationException("\u52a0\u5165\u7c89\u4e1d\u56e2\u5931\u8d25", throwable));
                            }
                        })
                        .onErrorResumeNext(Observable.<FansJoinResult>empty()));

        // Subscribed here for the view model's lifecycle, so an end message marks the live as
        // stopped even when no view is listening for messages.
        imMessageSubject
                .ofType(LiveEndMessage.class)
                .compose(bindLifecycle())
                .subscribe(liveEndMessage -> {
                    liveStateSubject.onNext(false);
                });

        // Each new id cancels a check still running.
        checkLiveSubject
                .filter(id -> !TextUtils.isEmpty(id))
                // On request failure, assume the live is still running
                .switchMap(id -> RepositoryProvider.providerLiveRepo()
                            .checkIsOnLiving(id)
                            .onErrorReturnItem(true)
                ).compose(bindLifecycle())
                .subscribe(liveStateSubject);

        // Global rank lists pass through unchanged.
        rankInfoData = imMessageSubject
                .ofType(LiveGlobalRankMessage.class)
                .map(liveGlobalRankMessage -> liveGlobalRankMessage.rankInfos)
                .onErrorResumeNext(Observable.empty());

        // Only coin rain messages with a non-empty scene id are forwarded, as that id.
        coinRainData = imMessageSubject
                .ofType(LiveCoinRainMessage.class)
                .filter(liveCoinRainMessage -> !TextUtils.isEmpty(liveCoinRainMessage.sceneId))
                .map(liveCoinRainMessage -> liveCoinRainMessage.sceneId)
                .onErrorResumeNext(Observable.empty());

        // Fans level changes with an empty list are dropped.
        fansInfoUpdateData = imMessageSubject
                .ofType(LiveFansLevelChangeMessage.class)
                .filter(liveFansLevelChangeMessage -> !CollectionUtils.isEmpty(liveFansLevelChangeMessage.fansInfos))
                .map(liveFansLevelChangeMessage -> liveFansLevelChangeMessage.fansInfos)
                .onErrorResumeNext(Observable.empty());

        // Emits the fans type of a join that failed for lack of diamonds. The cause is checked
        // again with the same test used when the exception was created.
        joinFansGroupDiamondLack = errorSubject
                .ofType(LiveDiamondLackException.class)
                .filter(liveDiamondLackException -> DiamondLackUtils.isDiamondLack(liveDiamondLackException.getCause()))
                .map(liveDiamondLackException -> liveDiamondLackException.type);
    }

    /**
     * Occupies a new thread per call, sleeping 300 ms after each single gift and completing after
     * the last sleep. The only caller passes counts above 1.
     */
    private Observable<NormalGiftData> flatNormalGiftWithInterval(NormalGiftData giftData) {
        return Observable.<NormalGiftData>create(emitter -> {
            try {
                int giftNum = giftData.giftNum;
                for (int i = 0; i < giftNum; i++) {
                    // Each emitted item is a clone with giftNum set to 1.
                    NormalGiftData singleGift = giftData.clone();
                    singleGift.giftNum = 1;
                    emitter.onNext(singleGift);
                    TimeUnit.MILLISECONDS.sleep(300L);
                    if (i == giftNum - 1) {
                        emitter.onComplete();
                    }
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(
                Schedulers.newThread());
    }

    /**
     * A cache hit returns the stored entity at once. Otherwise parsing starts on subscription, and
     * SVGAParseCallback emits the result and stores it under the same url. A malformed url throws
     * inside create and reaches subscribers as an error. Two parses of the same uncached url at
     * once both run, and the first result stored is kept.
     */
    private Observable<SVGAVideoEntity> parseSVGA(String url) {
        if (svgEntityCache.containsKey(url)){
            return Observable.just(svgEntityCache.get(url));
        }else {
            return Observable.create(
                    emitter -> svgaParser.parse(new URL(url), new SVGAParseCallback(this, emitter, url))
            );
        }
    }

    /**
     * Decodes a bundled drawable on the io scheduler and reports any exception as an error.
     */
    private Observable<Bitmap> decodeResource(int id) {
        return Observable.<Bitmap>create(emitter -> {
            try {
                emitter.onNext(BitmapFactory.decodeResource(mResources, id));
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Loads CharacterData from the JSON, then on io builds a CharacterDrawable that shares this
     * view model's GlideBitmapManager.
     */
    private Observable<CharacterDrawable> parseCharacterDrawable(String characterJson) {
        return CharacterDrawable.loadCharacterData(characterJson)
                .observeOn(Schedulers.io())
                .map(characterData -> {
                    final CharacterDrawable charaterDrawable = new CharacterDrawable(mGlideBitmapManager);
                    charaterDrawable.setCharacter(characterData);
                    return charaterDrawable;
                });
    }

    /**
     * Maps each sent result to true. It emits false when no conversation is set yet or when
     * sending fails, so errors never break the sendMessageSubject chain. Messages are wrapped with
     * the host character's direction.
     */
    private Observable<Boolean> sendHostLiveMessage(@NonNull final LiveMessage liveMessage) {
        return Observable.just(liveMessage)
                .observeOn(Schedulers.io())
                .flatMap(message -> {
                    if (conversation != null) {
                        GBMessageLiveBody body =
                                LiveMessageParser.wrapLiveMessageToGBMessageLiveBody(message,
                                        characterDirection);
                        GBMessage gbMessage = conversation.newGBMessage(body);
                        return conversation.sentMessage(gbMessage)
                                .map(gbMessage1 -> true);
                    }
                    return Observable.just(false);
                })
                .onErrorReturn(
                        throwable -> false);
    }

    @Override
    public void onIMServerStateChange(int state) {
        // State 1 maps to CONNECTING and 2 to CONNECTED; every other value maps to IDLE.
        switch (state){
            case 1:
                connectStateSubject.onNext(ConnectState.CONNECTING);
                break;
            case 2:
                connectStateSubject.onNext(ConnectState.CONNECTED);
                break;
            default:
                connectStateSubject.onNext(ConnectState.IDLE);
                break;
        }
    }

    @Override
    public Observable<Boolean> fatalError() {
        return hasFatalError;
    }

    @Override
    public Observable<String> toast() {
        return toastMessage;
    }

    @Override
    public void onReceiveMessage(IMMessage msg) {
        // Only live bodies whose extra data is a LiveMessage are passed on; anything else is
        // ignored. Character part data is first adjusted to the host character's direction, so
        // every stream sees matching parts.
        if (msg != null && msg.getBody() instanceof GBMessageLiveBody) {
            GBMessageLiveBody liveBody = (GBMessageLiveBody) msg.getBody();
            if (liveBody.getExtData() instanceof LiveMessage) {
                LiveMessage liveMessage = (LiveMessage) liveBody.getExtData();
                if (liveMessage instanceof LiveCharacterMessage){
                    ((LiveCharacterMessage) liveMessage).updatePartDataByDirection(characterDirection);
                }
                imMessageSubject.onNext(liveMessage);
            }
        }
    }

    @Override
    protected void onCleared() {
        // Removes both listeners so the platform and the conversation stop calling into a cleared
        // view model.
        gbimPlatform.removeIMServerStateListener(this);
        if (conversation != null) {
            conversation.removeReceiveMessageListener(this);
        }
        super.onCleared();
    }

    @Override
    public Observable<RoomInfo> roomInfo() {
        return roomInfo;
    }

    @Override
    public Observable<String> liveDurationUpdate() {
        return tickUpdate;
    }

    @Override
    public Observable<Integer> volumeData() {
        return volumeData;
    }

    @Override
    public Observable<String> livePopularityUpdate() {
        return popularityData;
    }

    @Override
    public Observable<String> liveOnlineNumUpdate() {
        return onLineNumData;
    }

    @Override
    public Observable<List<User>> liveContributionRankUpdate() {
        return contributionRankData;
    }

    @Override
    public Observable<Boolean> followStateUpdate() {
        return followStateData;
    }

    @Override
    public Observable<FansJoinResult> fanStateUpdate() {
        return fanStateData;
    }

    @Override
    public Observable<ConnectState> connectStateUpdate() {
        // Repeated identical states are dropped for each subscriber. States sent before
        // subscribing are lost, because the source is a PublishSubject.
        return connectStateSubject.distinctUntilChanged();
    }

    @Override
    public Observable<Boolean> livingStateUpdate() {
        // Fed by room loads, end messages and checkLiveState results; repeated values are not
        // filtered.
        return liveStateSubject;
    }

    @Override
    public Observable<List<LiveRankInfo>> rankInfoUpdate() {
        return rankInfoData;
    }

    @Override
    public Observable<MessageData> liveMessage() {
        return liveMessage;
    }

    @Override
    public Observable<NormalGiftData> normalGift() {
        return normalGift;
    }

    @Override
    public Observable<SVGAGiftData> effectsGift() {
        return effectGift;
    }

    @Override
    public Observable<LiveUser> vipJoinRoom() {
        return vipJoinRoom;
    }

    @Override
    public Observable<Bitmap> roleEmoji() {
        return roleEmoji;
    }

    @Override
    public Observable<Pair<Bitmap, Boolean>> roleImage() {
        return roleData;
    }

    @Override
    public Observable<BgData> bgData() {
        return bgData;
    }

    @Override
    public Observable<String> coinRain() {
        return coinRainData;
    }

    @Override
    public Observable<List<FansInfo>> fansInfoUpdate() {
        return fansInfoUpdateData;
    }

    @Override
    public Observable<Integer> joinFansGroupDiamondLack() {
        return joinFansGroupDiamondLack;
    }

    @Override
    public void refresh(@NonNull String id, int live) {
        // Starts or restarts the room load; an empty id is ignored.
        pageRefreshSubject.onNext(Pair.create(id, live));
    }

    @Override
    public void follow(@NonNull String hostId) {
        followLiveSubject.onNext(hostId);
    }

    @Override
    public void fan(@NonNull String hostId, int fansType) {
        fanHostSubject.onNext(Pair.create(hostId, fansType));
    }

    @Override
    public void sendMessage(@NonNull LiveTextMessage message) {
        isSendMsgFirstTime = false;
        // Echoed into imMessageSubject only after a successful send, so it appears in the chat
        // list like a received message.
        sendMessageSubject.onNext(message);
    }

    @Override
    public void sendGift(@NonNull LiveGiftMessage message) {
        // Also echoed after a successful send, so the user's own gift plays through the gift
        // streams.
        sendMessageSubject.onNext(message);
    }

    @Override
    public void volumeChange(long volume) {
        changeVolumeSubject.onNext(volume);
    }

    @Override
    public void reportShare() {
        // Sends a share notification only after a room load has set liveUserInfo.
        LiveUser user = liveUserInfo;
        if (user != null) {
            LiveNotificationMessage shareMessage = LiveMessageParser.createNotificationMessage(user, 2);
            sendMessageSubject.onNext(shareMessage);
        }
    }

    @Override
    public void checkLiveState(@NonNull String studioId) {
        // Asks the server whether the live is running; a failed request counts as running.
        checkLiveSubject.onNext(studioId);
    }
}
