/*
 * Drives the host side of a live room as a reactive view model. The view sends commands through
 * the Input methods, each of which feeds a PublishSubject, and reads results from the Output
 * observables, all built once in the constructor. A refresh logs into the IM platform, loads the
 * room details, joins the room conversation, renders the host character and background, and emits
 * one RoomInfo. Messages received from the conversation and messages this host sent successfully
 * both flow through imMessageSubject, which is split by message class into chat, gift, rank and
 * counter streams. Because the subjects do not replay, the view has to subscribe to an output
 * before it triggers the matching input.
 */
package com.evneren.gugu.module.live.host;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Pair;

import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageService;
import com.evneren.gugu.data.component.im.gobelieve.GBConversation;
import com.evneren.gugu.data.component.im.gobelieve.GBIMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageLiveBody;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessageNotifySysBody;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.live.LiveRankInfo;
import com.evneren.gugu.data.model.live.LiveRoomDetailEnvelop;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.CharacterEmojiUtil;
import com.evneren.gugu.module.live.LiveNumberFormatter;
import com.evneren.gugu.module.live.RxViewModel;
import com.evneren.gugu.module.live.TimeFormatter;
import com.evneren.gugu.module.live.host.exception.LiveException;
import com.evneren.gugu.module.live.host.exception.LiveFatalException;
import com.evneren.gugu.module.live.host.exception.LiveForbiddenException;
import com.evneren.gugu.module.live.host.exception.LiveOperationException;
import com.evneren.gugu.module.live.host.model.BgFormData;
import com.evneren.gugu.module.live.host.model.CharacterDrawableWrapper;
import com.evneren.gugu.module.live.host.model.CharacterPartData;
import com.evneren.gugu.module.live.host.model.LiveCharacterMessage;
import com.evneren.gugu.module.live.host.model.LiveCoinRainMessage;
import com.evneren.gugu.module.live.host.model.LiveError;
import com.evneren.gugu.module.live.host.model.LiveGiftMessage;
import com.evneren.gugu.module.live.host.model.LiveGlobalRankMessage;
import com.evneren.gugu.module.live.host.model.LiveGoldThermometerMessage;
import com.evneren.gugu.module.live.host.model.LiveMessage;
import com.evneren.gugu.module.live.host.model.LiveMessageParser;
import com.evneren.gugu.module.live.host.model.LiveNotificationMessage;
import com.evneren.gugu.module.live.host.model.LiveOnLineNumberMessage;
import com.evneren.gugu.module.live.host.model.LivePopularityMessage;
import com.evneren.gugu.module.live.host.model.LiveRankMessage;
import com.evneren.gugu.module.live.host.model.LiveTextMessage;
import com.evneren.gugu.module.live.host.model.LiveUnknownMessage;
import com.evneren.gugu.module.live.host.model.LiveUser;
import com.evneren.gugu.module.live.host.model.RoomInfo;
import com.evneren.gugu.module.live.host.view.character.LiveCharacterPartUtil;
import com.evneren.gugu.module.live.view.vo.BgData;
import com.evneren.gugu.module.live.view.vo.MessageData;
import com.evneren.gugu.module.live.view.vo.NormalGiftData;
import com.evneren.gugu.module.live.view.vo.NotificationData;
import com.evneren.gugu.module.live.view.vo.SVGAGiftData;
import com.evneren.gugu.module.live.view.vo.TextData;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.im.GBUtil;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.exception.ExceptionUtils;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class LiveHostViewModel extends RxViewModel implements ViewContract.Output,
        ViewContract.Input, IMConversation.OnReceiveMessageListener,
        IMMessageService.OnGlobalReceiveMessageListener, IM.OnIMServerStateListener {

    /**
     * Collects every reported failure. toastMessage shows each one, and hasFatalError also picks
     * out the fatal and forbidden kinds.
     */
    private final PublishSubject<LiveException> errorSubject = PublishSubject.create();
    /**
     * Carries parsed messages from the room conversation and echoes of messages this host sent
     * successfully. Most chat, gift and counter outputs are filtered views of it.
     */
    private final PublishSubject<LiveMessage> imMessageSubject = PublishSubject.create();
    private final PublishSubject<LiveMessage> sendMessageSubject = PublishSubject.create();
    /**
     * Each item is a character to render. roleData draws it, characterDrawables keeps the
     * successful ones as the current character for part changes, and the part-change chains and
     * emojiRunInterval all push into it.
     */
    private final PublishSubject<CharacterDrawableWrapper> hostRoleDrawableSubject
            = PublishSubject.create();
    /**
     * Receives the drawable that was shown before a temporary emoji, so that it can be put back
     * after a delay.
     */
    private final PublishSubject<CharacterDrawableWrapper> emojiRunInterval = PublishSubject.create();
    private final PublishSubject<CharacterPartData> changePartSubject = PublishSubject.create();
    private final PublishSubject<BgFormData> changeBgSubject = PublishSubject.create();
    private final PublishSubject<Boolean> tickStartSubject = PublishSubject.create();
    private final PublishSubject<String> pageRefreshSubject = PublishSubject.create();
    private final PublishSubject<byte[]> changeVolumeSubject = PublishSubject.create();
    private final PublishSubject<String> stopLiveSubject = PublishSubject.create();
    private final PublishSubject<String> checkLiveSubject = PublishSubject.create();

    /**
     * Both contract views point to this same object, so a caller can take only the side it needs.
     */
    public final ViewContract.Output output = this;
    public final ViewContract.Input input = this;
    private GBIMPlatform gbimPlatform;
    private GBConversation conversation;
    /**
     * Set from the room's IM room id during refresh, and sent as the studio id when character part
     * changes are reported.
     */
    private long roomId;
    /**
     * Direction of the parsed host character, and 0 until a character has been parsed. It is used
     * when building part JSON, when wrapping outgoing messages and when adjusting incoming
     * character messages.
     */
    private int characterDirection;
    private final Observable<RoomInfo> roomInfo;
    private final Observable<LiveError> hasFatalError;
    private final Observable<String> toastMessage;
    private final Observable<Pair<Bitmap, Boolean>> roleData;
    private final Observable<Bitmap> roleEmoji;
    private final Observable<MessageData> liveMessage;
    private final Observable<LiveGiftMessage> giftStatisticsData;
    private final Observable<NormalGiftData> normalGift;
    private final Observable<SVGAGiftData> effectGift;
    private final Observable<LiveUser> vipJoinRoom;
    private final GlideBitmapManager mGlideBitmapManager;
    private final Resources mResources;
    private final Observable<BgData> bgData;
    private final Observable<String> tickUpdate;
    private final Observable<Integer> volumeData;
    private final Observable<Boolean> stopLiveResult;
    private final Observable<String> popularityData;
    private final Observable<String> onLineNumData;
    private final Observable<List<User>> contributionRankData;
    private final Observable<Boolean> isStillLiveData;
    private final Observable<Long> goldThermometerData;
    private final Observable<List<LiveRankInfo>> rankInfoData;
    public int lastBgIndex = 0;
    public List<String> kickedUserList = new ArrayList<>();
    private final SVGAParser svgaParser;

    /**
     * Wires every output stream once. The IM registrations made here are undone in onCleared.
     */
    public LiveHostViewModel(Context context) {
        // Only the application context is kept, so the view model does not hold on to the caller's
        // context.
        context = context.getApplicationContext();
        TimeFormatter timeFormatter = new TimeFormatter();
        svgaParser = new SVGAParser(context);
        mGlideBitmapManager = new GlideBitmapManager(GlideApp.with(context)).scale(-2.1474836E9f);
        mResources = context.getResources();
        // Sets the living-stream state to 2 on creation. onCleared sets it to -1.
        SettingsManagement.user().updateLivingStreamState(2);
        // Registers for server state changes and for global messages. Both listeners are removed
        // in onCleared.
        gbimPlatform = GBUtil.checkGBPlatform();
        gbimPlatform.addIMServerStateListener(this);
        gbimPlatform.getIMMessageService().addGlobalReceiveMessageListener(this);

        // Each step uses switchMap, so a newer refresh id cancels whatever an earlier refresh
        // still has in flight. Empty ids are dropped. A failed login is reported as fatal, but the
        // chain still goes on with the same id.
        roomInfo = pageRefreshSubject
                .filter(liveId -> !TextUtils.isEmpty(liveId))
                .switchMap(liveId -> gbimPlatform.login(SettingsManagement.getUserId())
                        .map(user -> liveId)
                        .doOnError(throwable -> errorSubject.onNext(new LiveFatalException(ExceptionUtils.getDescription(throwable), throwable)))
                        .onErrorReturn(user -> liveId))
                .switchMap(liveId -> RepositoryProvider.providerLiveRepo()
                        .getLiveRoomDetail(liveId, 0)
                        .flatMap(envelop -> {
                            // Room data without a studio or without an RTMP push URL becomes an
                            // error. The error is reported as fatal and replaced by an empty
                            // stream, so that refresh ends without a RoomInfo.
                            if (envelop.studio == null || TextUtils.isEmpty(envelop.studio.rtmpPushUrl)) {
                                return Observable.error(new IllegalStateException("直播间数据异常"));
                            }
                            return Observable.just(envelop);
                        })
                        .doOnError(throwable -> errorSubject.onNext(new LiveFatalException(ExceptionUtils.getDescription(throwable), throwable)))
                        .onErrorResumeNext(Observable.empty()))
                .switchMap(envelop -> gbimPlatform.getIMConversationService()
                        .getConversation(ContactType.ROOM, String.valueOf(envelop.studio.imRoomId))
                        .switchMap(conversation -> ((IMConversation<?>) conversation).initChat())
                        .map(conversation -> {
                            // The conversation is kept for sending, entering and leaving the room.
                            // Registering the listener here is what lets onReceiveMessage see room
                            // messages. If joining fails, the error is reported as fatal, the
                            // field keeps its old value and the refresh continues with the
                            // envelope.
                            LiveHostViewModel.this.conversation = (GBConversation) conversation;
                            LiveHostViewModel.this.conversation.addReceiveMessageListener(LiveHostViewModel.this);
                            return envelop;
                        })
                        .doOnError(throwable -> errorSubject.onNext(new LiveFatalException(ExceptionUtils.getDescription(throwable), throwable)))
                        .onErrorReturn(user -> envelop))
                .switchMap(envelop -> {
                    // This runs after the join attempt, so conversation is non-null here only if a
                    // join succeeded in this refresh or an earlier one.
                    roomId = envelop.studio.imRoomId;
                    if (conversation != null) {
                        conversation.enterChat();
                    }
                    // A missing character or an empty character id shows the default figure for
                    // the sex value. The sex value is 0 when there is no character object at all.
                    boolean isHasCharacter = envelop.character != null && !TextUtils.isEmpty(envelop.character.getCharacter_id());
                    int sex = envelop.character != null ? envelop.character.getSex() : 0;
                    if (!isHasCharacter) {
                        return Observable.just(envelop)
                                .doOnNext(e -> hostRoleDrawableSubject.onNext(CharacterDrawableWrapper.initNoCharacter(sex)))
                                .map(user -> Pair.create(envelop, (CharacterData) null));
                    }

                    // Parsing sets characterDirection before the drawable is published, so
                    // roleData and later messages use the new direction. A parse failure is
                    // toasted and replaced by the default figure, and the RoomInfo is still
                    // emitted, with null characterData.
                    return parseCharacterDrawable(envelop.character.getJson_data())
                            .doOnNext(d -> characterDirection = d.getCharacterData().getDirection())
                            .doOnError(t -> errorSubject.onNext(new LiveOperationException("解析角色数据失败", t)))
                            .doOnNext(d -> hostRoleDrawableSubject.onNext(CharacterDrawableWrapper.success(false, d)))
                            .map(d -> Pair.create(envelop, d.getCharacterData()))
                            .onErrorResumeNext(throwable -> {
                                hostRoleDrawableSubject.onNext(CharacterDrawableWrapper.initNoCharacter(sex));
                                return Observable.just(Pair.create(envelop, (CharacterData) null));
                            });
                }).map(pair -> {
                    // Builds the RoomInfo from the envelope. The background is left null here and
                    // is filled in by the next step.
                    LiveRoomDetailEnvelop roomDetailEnvelop = pair.first;
                    CharacterData character = pair.second;
                    RoomInfo info = new RoomInfo();
                    // Only the value 1 counts as last week's winner.
                    info.isWinnerOfWeek = roomDetailEnvelop.isWinnerOfLastWeek == 1;
                    User user = new User();
                    user.userId = roomDetailEnvelop.hostInfo.userId;
                    user.nickname = roomDetailEnvelop.hostInfo.nickname;
                    user.avatar = roomDetailEnvelop.hostInfo.avatar;
                    user.followInt = roomDetailEnvelop.hostInfo.followInt;
                    info.hostInfo = user;
                    info.popularity = LiveNumberFormatter.formatW(roomDetailEnvelop.studio.popularity);
                    info.duration = timeFormatter.stringForTime(roomDetailEnvelop.studio.hasLivedDuration, true);
                    info.onLineAudienceNum = LiveNumberFormatter.formatW(roomDetailEnvelop.studio.onLineAudiences);
                    info.tags = roomDetailEnvelop.studio.tags;
                    List<User> rangeUser = new ArrayList<>();
                    if (roomDetailEnvelop.rangeUserList != null) {
                        // Sorts the envelope's own list in place by ascending rank before copying,
                        // so rangeUsers keeps rank order. For example, ranks 3, 1, 2 become 1, 2,
                        // 3. Only the id and avatar of each user are copied.
                        Collections.sort(roomDetailEnvelop.rangeUserList, (lhs, rhs) -> lhs.rank - rhs.rank);
                        for (LiveRoomDetailEnvelop.UserEnvelop rangeUserEnvelop : roomDetailEnvelop.rangeUserList) {
                            User rangeU = new User();
                            rangeU.userId = rangeUserEnvelop.userId;
                            rangeU.avatar = rangeUserEnvelop.avatar;
                            rangeUser.add(rangeU);
                        }
                    }
                    info.rangeUsers = rangeUser;
                    info.flipDatas = roomDetailEnvelop.rankInfoList;
                    info.bgData = null;
                    info.announcement = roomDetailEnvelop.studio.announcement;
                    info.rtmpUrl = roomDetailEnvelop.studio.rtmpPushUrl;
                    info.characterData = character;
                    info.replayMessage = roomDetailEnvelop.defaultReplay;
                    info.shareToken = roomDetailEnvelop.shareToken;
                    info.liveTitle = roomDetailEnvelop.studio.title;
                    info.currentUser = LiveMessageParser.createLiveUserForHost();
                    info.redPacket = roomDetailEnvelop.redPacket;
                    return Pair.create(roomDetailEnvelop, info);
                })
                .flatMap(pair -> {
                    LiveRoomDetailEnvelop envelop = pair.first;
                    RoomInfo info = pair.second;
                    // A background counts as present only when its info exists and its url is not
                    // empty.
                    boolean isHasIMG = envelop.studio.backgroundInfo != null &&
                            !TextUtils.isEmpty(envelop.studio.backgroundInfo.url);
                    boolean isHasEffect = envelop.studio.effectBackgroundInfo != null &&
                            !TextUtils.isEmpty(envelop.studio.effectBackgroundInfo.url);
                    // With both kinds present, the still image is kept and the effect is attached
                    // to the same BgData. If the effect fails to parse, the RoomInfo is still
                    // emitted, but bgData stays null because the map that assigns it is skipped.
                    if (isHasIMG && isHasEffect) {
                        String effectUrl = QiniuUtil.fixQiniuServerUrl(envelop.studio.effectBackgroundInfo.url);
                        return Observable.just(BgData.newStillImageBg("", envelop.studio.backgroundInfo.url))
                                .flatMap(data -> parseSVGA(effectUrl).map(e -> {
                                    data.effectName = "";
                                    data.effectEntity = e;
                                    return data;
                                }))
                                .map(d -> {
                                    info.bgData = d;
                                    return info;
                                }).onErrorReturnItem(info);
                    } else if (isHasIMG) {
                        info.bgData = BgData.newStillImageBg("", envelop.studio.backgroundInfo.url);
                        return Observable.just(info);
                    } else if (isHasEffect) {
                        return parseSVGA(QiniuUtil.fixQiniuServerUrl(envelop.studio.effectBackgroundInfo.url))
                                .map(e -> BgData.newEffectBg("", e))
                                .map(d -> {
                                    info.bgData = d;
                                    return info;
                                })
                                .onErrorReturnItem(info);
                    } else {
                        // With neither kind of background, bgData stays null.
                        return Observable.just(info);
                    }
                });

        // Operation errors are not fatal. Only these two exception types reach the fatal stream.
        hasFatalError = Observable.merge(errorSubject.ofType(LiveFatalException.class).map(t -> LiveError.API_ERROR),
                errorSubject.ofType(LiveForbiddenException.class).map(t -> LiveError.FORBIDDEN_ERROR));
        // Every error, fatal ones included, is printed and its message is shown as a toast.
        toastMessage = errorSubject
                .doOnNext(Throwable::printStackTrace)
                .map(Throwable::getMessage);
        // The switchMap drops the rendering of an older character when a newer one arrives. The
        // capture and decode work runs off the io scheduler.
        roleData = hostRoleDrawableSubject
                .observeOn(Schedulers.io())
                .switchMap(wrapper -> {
                    if (wrapper.success && wrapper.characterDrawable != null) { // 有人物
                        // Scales the capture by screen height. On a screen 1920 pixels tall this
                        // is 1920 × 0.7706147 / 230, about 6.43.
                        float characterHeight = DisplayUtils.getHeightPixels() * 0.7706147f / 230f;
                        return CharacterEmojiUtil.captureLiveCharacter(wrapper.characterDrawable, characterHeight)
                                .map(bitmap -> Pair.create(bitmap, wrapper.showAnimation));
                    } else { // 没有人物
                        if (wrapper.sex == 0) { // 女孩
                            return decodeResource(R.drawable.pic_renwu_gril)
                                    .map(r -> Pair.create(r, wrapper.showAnimation));
                        } else { // 男孩
                            return decodeResource(R.drawable.pic_renwu_boy)
                                    .map(r -> Pair.create(r, wrapper.showAnimation));
                        }
                    }
                });

        // Part changes are split by type. Type 0 is a temporary emoji that is shown and then
        // reverted. Type 1 is a lasting change that is also reported to the server.
        Observable<List<PartData>> partListType0 = changePartSubject
                .filter(d -> d.type == 0)
                .filter(d -> d.partDataList != null)
                .map(d -> d.partDataList);
        Observable<List<PartData>> partListType1 = changePartSubject
                .filter(d -> d.type == 1)
                .filter(d -> d.partDataList != null)
                .map(d -> d.partDataList);
        // Only successfully built drawables count as the current character for part changes.
        Observable<CharacterDrawable> characterDrawables = hostRoleDrawableSubject
                .filter(wrapper -> wrapper.success)
                .filter(wrapper -> wrapper.characterDrawable != null)
                .map(wrapper -> wrapper.characterDrawable);

        // The part list is applied only after the character message is sent. When sending fails or
        // there is no conversation yet, nothing further happens.
        roleEmoji = partListType0.flatMap(partDataList -> {
            LiveCharacterMessage characterMessage = LiveMessageParser.createCharacterMessage(partDataList);
            return sendHostLiveMessage(characterMessage)
                    .filter(isOk -> isOk)
                    .map(isOk -> partDataList);
        }).withLatestFrom(characterDrawables, (partDataList, d) -> {
            // The current drawable is copied, so the change goes onto the copy and the original is
            // kept for restoring. withLatestFrom drops any part list that arrives before a
            // successful drawable has been emitted since this chain was subscribed.
            CharacterDrawable d2 = d.makeCopy();
            d2.changePart(partDataList);
            return Pair.create(d, d2);
        }).flatMap(character -> {
            CharacterDrawable olUser = character.first;
            CharacterDrawable newDrawable = character.second;
            // Once the card bitmap is captured, the changed drawable is shown at once and the
            // original is queued on emojiRunInterval to come back later. A failed capture is
            // toasted and skipped.
            return CharacterEmojiUtil.captureCardCharacter(newDrawable)
                    .doOnNext(bitmap -> {
                        hostRoleDrawableSubject.onNext(CharacterDrawableWrapper.success(false, newDrawable));
                        emojiRunInterval.onNext(CharacterDrawableWrapper.success(false, olUser));
                    })
                    .doOnError(throwable -> errorSubject.onNext(new LiveOperationException("更换表情失败", throwable)))
                    .onErrorResumeNext(Observable.empty());
        }).doOnError(throwable -> errorSubject.onNext(new LiveOperationException("更换表情失败", throwable)))
                .onErrorResumeNext(Observable.empty());

        // Pushes the pre-emoji drawable back 3500 ms after the emoji was shown. This chain and the
        // type 1 chain below are subscribed here under bindLifecycle, so they run even before the
        // view subscribes to any output.
        emojiRunInterval
                .filter(w -> w.success)
                .filter(w -> w.characterDrawable != null)
                .delay(3500, TimeUnit.MILLISECONDS)
                .compose(bindLifecycle())
                .subscribe(hostRoleDrawableSubject);

        // The part JSON is reported first. The chain continues with the part list whether the
        // report succeeds or fails, because errors become false and the result is mapped away.
        partListType1.flatMap(partDataList -> {
            String json = LiveCharacterPartUtil.toPartDataListJson(partDataList, characterDirection);
            return reportJsonChange(String.valueOf(roomId), json)
                    .map(r -> partDataList);
        }).flatMap(partDataList -> {
            LiveCharacterMessage characterMessage = LiveMessageParser.createCharacterMessage(partDataList);
            return sendHostLiveMessage(characterMessage)
                    .filter(isOk -> isOk)
                    .map(isOk -> partDataList);
        }).withLatestFrom(characterDrawables, (partDataList, d) -> {
            // Unlike the emoji path, the changed copy replaces the character for good and is shown
            // with animation.
            CharacterDrawable d2 = d.makeCopy();
            d2.changePart(partDataList);
            return d2;
        }).map(d -> CharacterDrawableWrapper.success(true, d))
                .onExceptionResumeNext(Observable.empty())
                .compose(bindLifecycle())
                .subscribe(hostRoleDrawableSubject);

        Observable<MessageData> notificationData = imMessageSubject
                .ofType(LiveNotificationMessage.class)
                .map(NotificationData::transform);

        // Message types this client cannot parse are shown as a generic update notice.
        Observable<MessageData> unknownNotifications = imMessageSubject
                .ofType(LiveUnknownMessage.class)
                .map(msg -> NotificationData.createUpdateNotification());

        Observable<MessageData> textData = imMessageSubject
                .ofType(LiveTextMessage.class)
                .map(TextData::transform);

        // Gift messages appear in the chat only when they carry a sender.
        liveMessage = Observable.merge(
                notificationData,
                imMessageSubject.ofType(LiveGiftMessage.class)
                        .filter(msg -> msg.sender != null)
                        .map(NotificationData::giftMessageNotification),
                unknownNotifications,
                textData);

        // A successfully sent message is echoed into imMessageSubject, so the host's own messages
        // reach the same outputs as received ones. The switchMap drops the pending send of an
        // older message when a newer one arrives.
        sendMessageSubject
                .switchMap(msg ->
                        sendHostLiveMessage(msg)
                                .filter(isOk -> isOk)
                                .map(isOk -> msg)
                )
                .compose(bindLifecycle())
                .subscribe(imMessageSubject);

        // Unlike the chat stream, this includes gift messages without a sender.
        giftStatisticsData = imMessageSubject
                .ofType(LiveGiftMessage.class);

        Observable<LiveGiftMessage> giftMessages = imMessageSubject.ofType(LiveGiftMessage.class);
        normalGift = giftMessages
                .filter(msg -> msg.type == 1) // 普通礼物
                .map(NormalGiftData::transform)
                .flatMap(gift -> {
                    // A gift with giftNum 3 is expanded into three single gifts about 400 ms
                    // apart. flatMap lets the expansions of different gifts interleave.
                    if (gift.giftNum > 1) {
                        return flatNormalGiftWithInterval(gift);
                    } else {
                        return Observable.just(gift);
                    }
                });
        // A failed SVGA load is toasted with the sender and gift name, sent to crash reporting,
        // and the gift is dropped. The other gifts keep flowing.
        effectGift = giftMessages
                .filter(msg -> msg.type == 2) // 特效礼物
                .flatMap(msg -> parseSVGA(QiniuUtil.fixQiniuServerUrl(msg.svgaUrl))
                        .doOnError(throwable -> {
                            // The toast uses a fixed fallback nickname when the sender or its user
                            // info is missing.
                            final String nickname;
                            if (msg.sender != null && msg.sender.userInfo != null) {
                                nickname = msg.sender.userInfo.nickname;
                            } else {
                                nickname = "触漫用户";
                            }
                            errorSubject.onNext(new LiveOperationException("特效异常：\n" + nickname + " 送出 " + msg.name, throwable));
                            CrashReport.postCatchedException(throwable);
                        })
                        .onErrorResumeNext(Observable.empty())
                        .map(entity -> Pair.create(msg, entity))
                )

                .map(pair -> {
                    final LiveGiftMessage msg = pair.first;
                    final SVGAVideoEntity entity = pair.second;
                    final User sender;
                    if (msg.sender != null && msg.sender.userInfo != null) {
                        sender = msg.sender.userInfo;
                    } else {
                        sender = null;
                    }
                    SVGAGiftData data = new SVGAGiftData();
                    data.id = msg.id;
                    data.name = msg.name;
                    data.count = msg.count;
                    // The same fallback is used here, with sender id "0".
                    data.senderId = sender == null ? "0" : sender.userId;
                    data.senderName = sender == null ? "触漫用户" : sender.nickname;
                    data.entity = entity;
                    return data;
                });
        vipJoinRoom = imMessageSubject.ofType(LiveNotificationMessage.class)
                .filter(notify -> notify.type == 3) // VIP进场
                .map(notify -> notify.sender)
                .onErrorResumeNext(Observable.empty());

        // Consecutive forms that are equal under BgFormData.equals are skipped. A change is
        // applied locally only after the background message is sent, and switchMap cancels an
        // earlier change that is still pending.
        bgData = changeBgSubject
                .distinctUntilChanged()
                .switchMap(d ->
                        sendHostLiveMessage(LiveMessageParser.createBgMessage(d))
                                .filter(isOk -> isOk)
                                .map(ok -> d)
                )
                .flatMap(d -> {
                    if (d.type == 0) { // 静止背景
                        return Observable.just(BgData.newStillImageBg(d.name, d.url));
                    } else if (d.type == 1) { // 特效背景
                        // An effect change with an empty url clears the effect background instead
                        // of loading one.
                        if (TextUtils.isEmpty(d.url)) {
                            return Observable.just(BgData.clearEffectBg());
                        }
                        // A failed effect load is toasted and only that change is dropped, so the
                        // chain keeps running.
                        return parseSVGA(QiniuUtil.fixQiniuServerUrl(d.url))
                                .map(entity -> BgData.newEffectBg(d.name, entity))
                                .doOnError(throwable -> errorSubject.onNext(new LiveOperationException("更换背景失败", throwable)))
                                .onErrorResumeNext(Observable.empty());
                    } else {
                        // An unsupported type shows a toast and then completes bgData, so later
                        // background changes emit nothing.
                        return Observable.error(new IllegalArgumentException("No Support bg-type:" + d.type));
                    }
                })
                .doOnError(throwable -> errorSubject.onNext(new LiveOperationException("更换背景失败", throwable)))
                .onErrorResumeNext(Observable.empty());


        // Each true start restarts the counter from zero because of switchMap. Interval values 0,
        // 1, 2 become 1000, 2000, 3000 ms, so the first emission at one second already reads one
        // second. The connection check runs at counts 0, 5, 10 and so on.
        tickUpdate = tickStartSubject
                .filter(ok -> ok)
                .switchMap(ok -> Observable.interval(1, TimeUnit.SECONDS)
                        .doOnNext(c -> {
                            // 每5秒检测一次连接
                            if (c % 5 == 0) {
                                gbimPlatform.checkToKeepStart();
                            }
                        }))
                .map(c -> c + 1)
                .map(c -> c * 1000L)
                .map(ms -> timeFormatter.stringForTime(ms, true));

        // Takes at most one buffer every 200 ms and scales the level so that 80 dB gives 100. For
        // example, 60 dB becomes 0.75 and then 75.
        volumeData = changeVolumeSubject
                .sample(200, TimeUnit.MILLISECONDS)
                .flatMap(bytes -> getMaxDecibels(bytes))
                .map(db -> db / 80f)
                .map(db -> (int) (db * 100));

        // A failed stop is toasted and continues as false. The end message is then sent anyway,
        // and the result is true whether the stop call or the send succeeded.
        stopLiveResult = stopLiveSubject
                .filter(liveId -> !TextUtils.isEmpty(liveId))
                .switchMap(liveId -> RepositoryProvider.providerLiveRepo()
                        .stopLive(liveId)
                        .doOnError(throwable -> errorSubject.onNext(new LiveOperationException("结束直播失败", throwable)))
                        .onErrorReturnItem(false))
                .switchMap(ok ->
                        sendHostLiveMessage(LiveMessageParser.createEndMessage())
                                .map(result -> true)
                                .onErrorReturnItem(true));

        popularityData = imMessageSubject.ofType(LivePopularityMessage.class)
                .filter(msg -> msg.value != null)
                .map(msg -> msg.value);
        onLineNumData = imMessageSubject.ofType(LiveOnLineNumberMessage.class)
                .filter(msg -> msg.value != null)
                .map(msg -> msg.value);
        contributionRankData = imMessageSubject.ofType(LiveRankMessage.class)
                .filter(msg -> msg.rankUsers != null)
                .map(msg -> msg.rankUsers);

        // An empty id is ignored. A failed check is treated as still living.
        isStillLiveData = checkLiveSubject
                .filter(liveId -> !TextUtils.isEmpty(liveId))
                .switchMap(liveId -> RepositoryProvider.providerLiveRepo()
                        .checkIsOnLiving(liveId)
                        .onErrorReturnItem(true));
        // An error here ends this branch quietly instead of reaching the view.
        goldThermometerData = imMessageSubject.ofType(LiveGoldThermometerMessage.class)
                .map(msg -> msg.value)
                .onErrorResumeNext(Observable.empty());
        rankInfoData = imMessageSubject.ofType(LiveGlobalRankMessage.class)
                .map(msg -> msg.rankInfos)
                .onErrorResumeNext(Observable.empty());
    }

    /**
     * Parsed SVGA entities keyed by the url passed to parseSVGA. Gifts and backgrounds share it.
     */
    Map<String, SVGAVideoEntity> svgEntityCache = new ConcurrentHashMap<>();

    /**
     * Turns a failed report into false so that the part-change chain keeps going.
     */
    private Observable<Boolean> reportJsonChange(final String stuId, String json) {
        return RepositoryProvider.providerLiveRepo().reportChangeCharacter(stuId, json)
                .onErrorReturnItem(false);
    }

    /**
     * fromCallable runs the computation on the thread that subscribes. observeOn only moves
     * delivery of the result to the computation scheduler.
     */
    private Observable<Long> getMaxDecibels(byte[] bytes) {
        return Observable.fromCallable(() -> getMaxDecibelsInternal(bytes))
                .observeOn(Schedulers.computation());
    }

    /**
     * 20·log10 of the mean absolute sample, not of the peak. A mean of 1000 gives 60. Empty or
     * all-silent input gives 0.
     */
    private long getMaxDecibelsInternal(byte[] bytes) {
        float[] data = byteToFloat(bytes);
        if (data == null) return 0;
        float sum = 0;
        for (float f : data) {
            sum += Math.abs(f);
        }
        if (sum == 0) return 0;
        // A mean below 1 gives a negative value. For example, a mean of 0.5 gives -6.
        return Math.round(20.0 * Math.log10(sum/ data.length));
    }

    /**
     * Reads the bytes as little-endian 16-bit samples, one float per pair of bytes. With an odd
     * length the last byte is ignored, and an empty array gives an empty result. The bytes E8 03
     * give 1000.
     */
    private float[] byteToFloat(final byte[] input) {
        ByteBuffer buf = ByteBuffer.wrap(input);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        FloatBuffer fb = FloatBuffer.allocate(input.length/2);
        for (int i = 0; i < fb.capacity(); i++) {
            // Absolute indexes are used, so the byte buffer's position never moves.
            fb.put(buf.getShort(i*2));
        }

        return fb.array();
    }

    /**
     * Emits giftNum copies, each with giftNum set to 1, on a new thread, and sleeps 400 ms after
     * each one. It completes after the last sleep, and an interrupt during a sleep becomes an
     * error. With giftNum 3, the items come at about 0, 400 and 800 ms and completion at about
     * 1200 ms.
     */
    private Observable<NormalGiftData> flatNormalGiftWithInterval(NormalGiftData gift) {
        return Observable.<NormalGiftData>create(emitter -> {
            try {
                int count = gift.giftNum;
                for (int i = 0; i < count; i++) {
                    NormalGiftData g = gift.clone();
                    g.giftNum = 1;
                    emitter.onNext(g);
                    TimeUnit.MILLISECONDS.sleep(400);
                    if (i == count - 1) {
                        emitter.onComplete();
                    }
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.newThread());
    }

    /**
     * A cached url returns its entity at once. Otherwise the url is parsed, and a malformed url
     * throws inside create, which reaches the subscriber as an error.
     */
    private Observable<SVGAVideoEntity> parseSVGA(String effectUrl) {
        if (svgEntityCache.containsKey(effectUrl)) {
            return Observable.just(svgEntityCache.get(effectUrl));
        }

        return Observable.create(emitter -> {
            svgaParser.parse(new URL(effectUrl), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(@NonNull SVGAVideoEntity svgaVideoEntity) {
                    // The entity is emitted before it is cached, and it is stored only if no other
                    // parse of the same url stored one first.
                    emitter.onNext(svgaVideoEntity);
                    if (!svgEntityCache.containsKey(effectUrl)) {
                        svgEntityCache.put(effectUrl, svgaVideoEntity);
                    }
                    emitter.onComplete();
                }

                @Override
                public void onError() {
                    // The parser's failure callback carries no cause, so a generic exception is
                    // raised.
                    emitter.onError(new Exception("解析SVGA动画失败"));
                }
            });
        });
    }

    /**
     * The decoding happens on the io scheduler each time the result is subscribed.
     */
    private Observable<Bitmap> decodeResource(@DrawableRes final int id) {
        return Observable.<Bitmap>create(emitter -> {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(mResources, id);
                emitter.onNext(bitmap);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Loads the character data from the JSON, then builds the drawable on the io scheduler with
     * the shared bitmap manager.
     */
    private Observable<CharacterDrawable> parseCharacterDrawable(String jsonData) {
        return CharacterDrawable.loadCharacterData(jsonData)
                .observeOn(Schedulers.io())
                .map(characterData -> {
                    CharacterDrawable characterDrawable = new CharacterDrawable(mGlideBitmapManager);
                    characterDrawable.setCharacter(characterData);
                    return characterDrawable;
                });
    }

    /**
     * Emits true once the conversation has sent the message, and false when there is no
     * conversation yet. Any error also becomes false, so callers filter on the value instead of
     * handling errors. The current characterDirection is wrapped into each message.
     */
    private Observable<Boolean> sendHostLiveMessage(@NonNull final LiveMessage liveMessage) {
        return Observable.just(liveMessage).observeOn(Schedulers.io())
                .flatMap(m -> {
                    if (conversation != null) {
                        GBMessageLiveBody body = LiveMessageParser
                                .wrapLiveMessageToGBMessageLiveBody(m, characterDirection);
                        final GBMessage imMessage = conversation.newGBMessage(body);
                        return conversation.sentMessage(imMessage).map(sentRet -> true);
                    }
                    return Observable.just(false);
                }).onErrorReturn(throwable -> false);
    }

    @Override
    public Observable<LiveError> fatalError() {
        return hasFatalError;
    }

    @Override
    public Observable<String> toast() {
        return toastMessage;
    }

    /**
     * Global messages are checked only for the room-banned system notice. That notice becomes a
     * forbidden error, which reaches both the fatal stream and the toast stream.
     */
    @Override
    public void onGlobalReceiveMessage(IMMessage message) {
        if (message.getBody() instanceof GBMessageNotifySysBody) {
            GBMessageNotifySysBody notifySysBody = (GBMessageNotifySysBody) message.getBody();
            if (notifySysBody.getStype() == 4) { // 房间被禁
                errorSubject.onNext(new LiveForbiddenException("当前直播被禁"));
            }
        }
    }

    /**
     * Only live-body messages with a LiveMessage payload are published. Character messages are
     * adjusted to this host's current direction before they are published.
     */
    @Override
    public void onReceiveMessage(IMMessage message) {
        if (message != null && message.getBody() instanceof GBMessageLiveBody) {
            GBMessageLiveBody body = (GBMessageLiveBody) message.getBody();
            if (body.getExtData() instanceof LiveMessage) {
                LiveMessage extData = (LiveMessage) body.getExtData();
                if (extData instanceof LiveCharacterMessage) {
                    LiveCharacterMessage characterMsg = (LiveCharacterMessage) extData;
                    characterMsg.updatePartDataByDirection(characterDirection);
                }
                imMessageSubject.onNext(extData);
            }
        }
    }

    /**
     * Server state changes are received but ignored.
     */
    @Override
    public void onIMServerStateChange(int p) {
    }

    /**
     * Undoes the constructor's registrations and leaves the room conversation before its listener
     * is removed. The living-stream state is set to -1.
     */
    @Override
    protected void onCleared() {
        SettingsManagement.user().updateLivingStreamState(-1);
        gbimPlatform.removeIMServerStateListener(this);
        gbimPlatform.getIMMessageService().removeGlobalReceiveMessageListener(this);
        if (conversation != null) {
            conversation.exitChat();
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
    public Observable<Boolean> isStillLiving() {
        return isStillLiveData;
    }

    @Override
    public Observable<LiveGiftMessage> giftStatistics() {
        return giftStatisticsData;
    }

    @Override
    public Observable<Long> goldThermometerUpdate() {
        return goldThermometerData;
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

    /**
     * Returns the stop-live result stream.
     */
    @Override
    public Observable<Boolean> liveOverview() {
        return stopLiveResult;
    }

    /**
     * Starts the roomInfo chain. An empty id is ignored there.
     */
    @Override
    public void refresh(@NonNull String liveId) {
        pageRefreshSubject.onNext(liveId);
    }

    /**
     * Each call restarts the duration counter from zero.
     */
    @Override
    public void startTick() {
        tickStartSubject.onNext(true);
    }

    @Override
    public void sendMessage(@NonNull LiveTextMessage message) {
        // Goes through sendMessageSubject, so a newer message cancels the pending send of an older
        // one.
        sendMessageSubject.onNext(message);
    }

    @Override
    public void changeCharacterPart(@NonNull CharacterPartData partData) {
        changePartSubject.onNext(partData);
    }

    @Override
    public void changeBg(@NonNull BgFormData bgForData) {
        changeBgSubject.onNext(bgForData);
    }

    /**
     * Coin rain shares the text message path, so it is echoed locally once it has been sent.
     */
    @Override
    public void sendCoinRain(@NonNull LiveCoinRainMessage message) {
        sendMessageSubject.onNext(message);
    }

    @Override
    public void volumeChange(byte[] bytes) {
        // Called with each audio buffer. volumeData keeps at most one buffer every 200 ms.
        changeVolumeSubject.onNext(bytes);
    }

    @Override
    public void stopLive(@NonNull String liveId) {
        // An empty id is ignored. The result arrives on liveOverview.
        stopLiveSubject.onNext(liveId);
    }

    @Override
    public void checkLiveState(@NonNull String liveString) {
        // An empty id is ignored. The result arrives on isStillLiving.
        checkLiveSubject.onNext(liveString);
    }
}
