/*
 * Runs one side of a voice-only talk between the current user and one other user. It joins an RTC
 * audio room, exchanges IM system messages (emoji, gift, hangup, friend request) with that user,
 * and renders both users' characters as bitmaps. The view feeds requests in through the Input
 * methods, which push into subjects. Pipelines built in the constructor turn those requests, the
 * IM service messages and the RTC room callbacks into the Output subjects the view subscribes to.
 * The constructor starts the flow: load page info, log into IM, join the room with the given
 * token, then tick once a second until a hangup. clear() leaves and destroys the room.
 */
package com.evneren.gugu.module.live.talk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.gobelieve.GBContactService;
import com.evneren.gugu.data.component.im.gobelieve.GBIMPlatform;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import com.evneren.gugu.data.model.creation.CharacterPartBean;
import com.evneren.gugu.data.model.creation.Part;
import com.evneren.gugu.data.model.talk.DynamicBgEnvelope;
import com.evneren.gugu.data.model.talk.TalkInfoEnvelope;
import com.evneren.gugu.data.model.talk.TalkUserInfo;
import com.evneren.gugu.data.model.talk.expression.SpExpressionResatom;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.live.CharacterEmojiUtil;
import com.evneren.gugu.module.live.RxViewModel;
import com.evneren.gugu.module.live.dialog.CallExpressionListDialog;
import com.evneren.gugu.module.live.talk.models.ConnectState;
import com.evneren.gugu.module.live.talk.models.FaceData;
import com.evneren.gugu.module.live.talk.models.FaceParams;
import com.evneren.gugu.module.live.talk.models.GiftNotifier;
import com.evneren.gugu.module.live.talk.models.RoomStatus;
import com.evneren.gugu.module.live.talk.models.TalkGift;
import com.evneren.gugu.module.live.talk.models.UserData;
import com.evneren.gugu.module.live.transforms.Transforms;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.gugu.modules.create.game.data.PartData;
import com.evneren.gugu.modules.im.GBUtil;
import com.evneren.gugu.modules.spdiy.card.AgeUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.qiniu.droid.rtc.QNRTCManager;
import com.qiniu.droid.rtc.QNRTCSetting;
import com.qiniu.droid.rtc.QNRemoteSurfaceView;
import com.qiniu.droid.rtc.QNRoomEventListener;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.model.QNAudioDevice;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TalkViewModel extends RxViewModel implements
        TalkViewContract.Output,
        TalkViewContract.Input,
        QNRoomEventListener {

    private static final String TAG = "TalkViewModel";

    /**
     * The same object is exposed through each contract, so a collaborator can be handed only the
     * request side or only the result side.
     */
    public final TalkViewContract.Input input = this;
    public final TalkViewContract.Output output = this;

    /**
     * Each value pushed here re-runs the base-image pipeline for its character 3.5 s later. That
     * restores the plain character after an emoji image has been shown. changeDelayFire serves my
     * character and receiveDelayFire serves the other user's.
     */
    private final PublishSubject<Integer> changeDelayFire = PublishSubject.create();
    private final PublishSubject<Integer> receiveDelayFire = PublishSubject.create();

    /**
     * These are filled only by the glue methods receiveEmoji, receiveGift and
     * handleServiceMessage, that is, by what the other side sends.
     */
    private final PublishSubject<FaceData> receivePart = PublishSubject.create();
    private final PublishSubject<TalkGift> receiveGift = PublishSubject.create();
    private final PublishSubject<Boolean> receiveFriendRequest = PublishSubject.create();

    /**
     * These are filled by the view through the Input methods. The constructor pipelines are the
     * only subscribers.
     */
    private final PublishSubject<TalkGift> inputSendGift = PublishSubject.create();
    private final PublishSubject<FaceData> inputChangeEmoji = PublishSubject.create();
    private final PublishSubject<String> inputAddFriendClick = PublishSubject.create();
    /**
     * This is a BehaviorSubject, so the last requested mute value is kept. It is seeded with false
     * once the room has been entered.
     */
    private final BehaviorSubject<Boolean> inputChangeMuteState = BehaviorSubject.create();
    private final PublishSubject<Boolean> inputChangeSpeakerphoneState = PublishSubject.create();
    private final PublishSubject<Boolean> inputHangup = PublishSubject.create();
    /**
     * Set by the hangup pipeline for every hangup request, local or remote. The room pipeline's
     * terminate hook reads it, so a hangup is not requested a second time.
     */
    private boolean mHangupRequested = false;

    /**
     * This is the gate for gift animations. giftSVGA zips it with giftResult, so each gift waits
     * for one value here.
     */
    private final PublishSubject<Boolean> giftShouldFire = PublishSubject.create();

    /**
     * Pairs a friend state with the needProgressTick flag. Only a false flag together with
     * IS_FRIEND raises weAreFriend.
     */
    private final PublishSubject<Pair<TalkViewContract.FriendState, Boolean>> inputFriendStateChange =
            PublishSubject.create();

    /**
     * faceRes holds my own face parameters, found while parsing my character. facePanelClicked
     * triggers their release to the view.
     */
    private final PublishSubject<FaceParams> faceRes = PublishSubject.create();
    private final PublishSubject<Object> facePanelClicked = PublishSubject.create();

    /**
     * These hold the per-user room flags as (user id, value) pairs. otherInRoomStatus and
     * myInRoomStatus split them by id, so one subject serves both users.
     */
    private final BehaviorSubject<Pair<String, Boolean>> joinStateChange = BehaviorSubject.create();
    private final BehaviorSubject<Pair<String, Boolean>> publishStateChange = BehaviorSubject.create();
    private final BehaviorSubject<Pair<String, Boolean>> muteStateChange = BehaviorSubject.create();
    private final BehaviorSubject<Pair<String, Boolean>> subscribeStateChange = BehaviorSubject.create();

    /**
     * Full parsed character drawables. These are PublishSubjects, so a pipeline only sees
     * drawables pushed after it subscribed. Every pipeline is subscribed in the constructor before
     * the page info load can push any.
     */
    private final PublishSubject<CharacterDrawable> otherDrawable = PublishSubject.create();
    private final PublishSubject<CharacterDrawable> myDrawable = PublishSubject.create();

    private final PublishSubject<Boolean> loadingState = PublishSubject.create();


    private final PublishSubject<String> toastMessage = PublishSubject.create();
    /**
     * First element true means the page should show an error; second is the message.
     */
    private final PublishSubject<Pair<Boolean/*show error*/, String/*error msg*/>> pageState = PublishSubject.create();
    private final BehaviorSubject<TalkViewContract.FriendState> outputFriendState =
            BehaviorSubject.create();
    private final PublishSubject<Boolean> weAreFriend = PublishSubject.create();
    /**
     * Holds (countdown running, milliseconds). With a countdown the value is the time left; for
     * friends it is the time elapsed.
     */
    private final BehaviorSubject<Pair<Boolean, Long>> tickUpdate =
            BehaviorSubject.create();
    private final BehaviorSubject<Bitmap> myRoleImage = BehaviorSubject.create();
    private final PublishSubject<Bitmap> myRoleEmoji = PublishSubject.create();
    private final BehaviorSubject<Bitmap> otherRoleImage =
            BehaviorSubject.create();
    private final PublishSubject<Bitmap> otherRoleEmoji = PublishSubject.create();
    private final PublishSubject<Boolean> outputHangup = PublishSubject.create();
    private final PublishSubject<Boolean> zoomOutResult = PublishSubject.create();
    private final PublishSubject<GiftNotifier> giftResult = PublishSubject.create();
    private final PublishSubject<ConnectState> connectState = PublishSubject.create();
    private final PublishSubject<TalkViewContract.GuideType> guideResult = PublishSubject.create();

    private final BehaviorSubject<UserData> outputUserInfoResult = BehaviorSubject.create();
    private final PublishSubject<FaceParams> outputFaceClickState =
            PublishSubject.create();
    private final BehaviorSubject<Boolean> outputSpeakerphoneState = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> outputMuteState = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> outputSpeakerphoneButtonEnable = BehaviorSubject.create();
    /**
     * Direction name of the other user's face part. It starts at "turn_front" and is replaced in
     * extraRole. resolvePartData reads it for every emoji package, whether mine or received.
     */
    private String mOtherCharacterDirection = "turn_front";

    @SuppressLint("StaticFieldLeak")
    private final Context mContext;
    private final GlideBitmapManager mGlideBitmapManager;
    private final String mTalkToUserId;
    /**
     * Read only by checkRoomUser. Only the non-caller side ends the talk when the other user is
     * not publishing at the 20 s check.
     */
    private final Boolean mIsCaller;
    /**
     * Length in seconds of the countdown shown while the two users are not friends. The ticker
     * subtracts elapsed seconds from it.
     */
    private final Long mCountDownSeconds;

    private final QNRTCManager mRTCManager;

    /**
     * Package-private. It configures the RTC manager and wires every pipeline before the page info
     * request is started at the end of the loading section. slaveToken is used only as the room
     * token in enterTalkRoom.
     */
    TalkViewModel(Context context,
                  String talkToUserId,
                  String slaveToken,
                  Boolean isCaller,
                  Long countDownSeconds) {
        mContext = context.getApplicationContext();
        // One bitmap manager, bound to the caller's Glide request manager, is shared by every
        // CharacterDrawable made in parseCharacterDrawable.
        mGlideBitmapManager = new GlideBitmapManager(GlideApp.with(context))
                .scale(-2.1474836E09F);
        mTalkToUserId = talkToUserId;
        mIsCaller = isCaller;
        mCountDownSeconds = countDownSeconds;

        // Audio-only configuration: video is off, hardware codec is off, the audio bitrate is
        // 100000 and the bitrate range is 0 to 100000, in the units of the RTC settings.
        QNRTCSetting setting = new QNRTCSetting();
        setting.setAudioBitrate(100000);
        setting.setVideoEnabled(false);
        setting.setAudioEnabled(true);
        setting.setHWCodecEnabled(false);
        setting.setBitrateRange(0, 100000);

        // Registering this instance as the room listener routes every RTC callback below into the
        // room-flag subjects and the hangup logic.
        mRTCManager = new QNRTCManager();
        mRTCManager.initialize(context, setting);
        mRTCManager.setRoomEventListener(this);

        /* ================================= LOAD RESOURCES ================================= */

        gbimPlatform = GBUtil.checkGBPlatform();

        // My base image. The delayed ticker starts with 0, so the first drawable renders at once.
        // Later, each changeDelayFire value re-renders the latest drawable 3500 ms after it was
        // pushed. Errors are toasted and then end the chain quietly.
        Observable.combineLatest(
                changeDelayFire
                        .delay(3500, TimeUnit.MILLISECONDS)
                        .startWith(0),
                myDrawable,
                (o, drawable) -> drawable)
                .flatMap((Function<CharacterDrawable, ObservableSource<Bitmap>>) drawable -> {
                    // A drawable without character data falls back to the girl image, whatever the
                    // sex.
                    CharacterData characterData = drawable.getCharacterData();
                    if (characterData == null) {
                        return decodeResource(R.drawable.pic_renwu_gril);
                    }
                    // Gender 0 picks the girl image if the capture fails, and any other value
                    // picks the boy image. For example, gender 1 with a failing capture yields the
                    // boy image.
                    int gender = characterData.getIntGender();
                    return CharacterEmojiUtil.captureMyCharacter(drawable)
                            .onErrorResumeNext(gender == 0 ? decodeResource(R.drawable.pic_renwu_gril) :
                                    decodeResource(R.drawable.pic_renwu_boy));
                })
                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .onErrorResumeNext(Observable.empty())
                .compose(bindLifecycle())
                .subscribe(myRoleImage);


        // My emoji change. Requests need a faceId or a part list. A faceId alone is resolved to
        // parts, and empty results are dropped. The emoji message is sent before drawing, so
        // nothing is drawn unless sending emits. The parts are then applied to a copy of my latest
        // drawable. The full render goes to myRoleImage and the card render to myRoleEmoji, after
        // which the 3.5 s reset is scheduled.
        Observable.combineLatest(inputChangeEmoji
                        .filter(faceData -> faceData.faceId != null || faceData.partDataList != null)
                        .flatMap((Function<FaceData, ObservableSource<FaceData>>) faceData -> {
                            // Supplied parts pass through unchanged. Otherwise a new FaceData
                            // carrying both the faceId and the resolved parts is built.
                            if (faceData.partDataList != null) {
                                return Observable.just(faceData);
                            }
                            return resolvePartData(faceData.faceId)
                                    .map(partDataList -> {
                                        FaceData faceData1 = new FaceData();
                                        faceData1.faceId = faceData.faceId;
                                        faceData1.partDataList = partDataList;
                                        return faceData1;
                                    });
                        })
                        .filter(faceData -> faceData.partDataList != null && !faceData.partDataList.isEmpty())
                        .flatMap((Function<FaceData, ObservableSource<FaceData>>) faceData -> {
                            // The map passes the FaceData on only after the send emits, which ties
                            // the drawing to a sent message.
                            return sendEmojiMessage(mTalkToUserId, faceData.faceId)
                                    .map(aBoolean -> faceData);
                        })
                        .map(faceData -> faceData.partDataList),
                myDrawable,
                (list, fullCharacterDrawable) -> {
                    // makeCopy keeps the drawable in myDrawable untouched, so the base-image
                    // pipeline and later emojis start from the original parts.
                    CharacterDrawable characterDrawable = fullCharacterDrawable.makeCopy();
                    characterDrawable.changePart(list);
                    return characterDrawable;
                })
                .switchMap((Function<CharacterDrawable, ObservableSource<CharacterDrawable>>)
                        fullCharacterDrawable -> CharacterEmojiUtil.captureMyCharacter(fullCharacterDrawable)
                        .doOnNext(myRoleImage::onNext)
                        .map(bitmap -> fullCharacterDrawable))
                .flatMap(fullCharacterDrawable -> {
                    return CharacterEmojiUtil.captureCardCharacter(fullCharacterDrawable);
                })
                .doOnNext(bitmap -> changeDelayFire.onNext(1))
                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .onErrorResumeNext(Observable.empty())
                .compose(bindLifecycle())
                .subscribe(myRoleEmoji);

        // The other user's base image, built like mine but driven by receiveDelayFire and
        // otherDrawable, with results going to otherRoleImage.
        Observable.combineLatest(
                receiveDelayFire
                        .delay(3500, TimeUnit.MILLISECONDS)
                        .startWith(0),
                otherDrawable,
                (o, drawable) -> drawable)
                .flatMap((Function<CharacterDrawable, ObservableSource<Bitmap>>) drawable -> {
                    CharacterData characterData = drawable.getCharacterData();
                    if (characterData == null) {
                        return decodeResource(R.drawable.pic_renwu_gril);
                    }
                    int gender = characterData.getIntGender();
                    return CharacterEmojiUtil.captureOtherCharacter(drawable)
                            .onErrorResumeNext(gender == 0 ? decodeResource(R.drawable.pic_renwu_gril) :
                                    decodeResource(R.drawable.pic_renwu_boy));
                })
                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .onErrorResumeNext(Observable.empty())
                .compose(bindLifecycle())
                .subscribe(otherRoleImage);

        // The other user's emoji, taken from received messages. Unlike mine, no message is sent
        // and empty part lists are not filtered out. The parts are applied to a copy of the latest
        // otherDrawable.
        Observable.combineLatest(receivePart
                        .filter(faceData -> faceData.faceId != null || faceData.partDataList != null)
                        .flatMap((Function<FaceData, ObservableSource<List<PartData>>>) faceData -> {
                            // Parts that come with the message are used directly. Otherwise they
                            // are fetched by faceId, using the stored face direction.
                            if (faceData.partDataList != null) {
                                return Observable.just(faceData.partDataList);
                            }
                            return resolvePartData(faceData.faceId);
                        }),
                otherDrawable,
                (list, fullCharacterDrawable) -> {
                    CharacterDrawable characterDrawable = fullCharacterDrawable.makeCopy();
                    characterDrawable.changePart(list);
                    return characterDrawable;
                })
                .switchMap((Function<CharacterDrawable, ObservableSource<CharacterDrawable>>)
                        fullCharacterDrawable -> CharacterEmojiUtil.captureOtherCharacter(fullCharacterDrawable)
                        .doOnNext(otherRoleImage::onNext)
                        .map(bitmap -> fullCharacterDrawable))
                .flatMap(fullCharacterDrawable -> {
                    return CharacterEmojiUtil.captureCardCharacter(fullCharacterDrawable);
                })
                .doOnNext(bitmap -> receiveDelayFire.onNext(1))
                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .onErrorResumeNext(Observable.empty())
                .compose(bindLifecycle())
                .subscribe(otherRoleEmoji);


        /* ================================= user action processing ================================= */

        inputSendGift
                .switchMap((Function<TalkGift, ObservableSource<TalkGift>>) talkGift ->
                        sendGiftMessage(mTalkToUserId, talkGift)
                                .map(aBoolean -> talkGift))
                .withLatestFrom(outputUserInfoResult, (talkGift, userData) -> {
                    GiftNotifier giftNotifier = new GiftNotifier();
                    giftNotifier.isSender = true;
                    giftNotifier.userData = userData;
                    giftNotifier.gift = talkGift;
                    return giftNotifier;
                })
                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .onErrorResumeNext(Observable.empty())
                .compose(bindLifecycle())
                .subscribe(giftResult);

        receiveGift
                .withLatestFrom(outputUserInfoResult, (talkGift, userData) -> {
                    // Received gifts get the same notifier with isSender false, and are also
                    // dropped until user info exists.
                    GiftNotifier giftNotifier = new GiftNotifier();
                    giftNotifier.isSender = false;
                    giftNotifier.userData = userData;
                    giftNotifier.gift = talkGift;
                    return giftNotifier;
                })
                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .onErrorResumeNext(Observable.empty())
                .compose(bindLifecycle())
                .subscribe(giftResult);

        // Add friend. startWith(false) gives the click a value before any request arrives. A true
        // from handleServiceMessage means the other side asked first, which shows the
        // ADD_FRIEND_REQUEST guide. After passing takeWhen with the add-friend clicks, the value
        // decides the branch: true accepts through the API, false sends a request message.
        receiveFriendRequest
                .startWith(false)
                .doOnNext(aBoolean -> {
                    if (aBoolean) {
                        guideResult.onNext(TalkViewContract.GuideType.ADD_FRIEND_REQUEST);
                    }
                })
                .compose(Transforms.takeWhen(inputAddFriendClick))
                .doOnNext(aBoolean -> stateChange(
                        false,
                        TalkViewContract.FriendState.WAITING_RESPONSE
                ))
                .switchMap((Function<Boolean, ObservableSource<String>>) guide -> {
                    // Accept branch: a true API result marks IS_FRIEND, which raises weAreFriend,
                    // and then a become-friend message is sent. The result maps to the success
                    // toast.
                    if (guide) {
                        return addFriendApi(mTalkToUserId)
                                .doOnNext(aBoolean -> {
                                    if (aBoolean) {
                                        stateChange(
                                                false,
                                                TalkViewContract.FriendState.IS_FRIEND
                                        );
                                    }
                                })
                                .switchMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> sendAddFriendSuccess(mTalkToUserId))
                                .map(aBoolean -> "已成功添加对方为好友");
                    }
                    // Request branch: the request is sent with no text. A true result restates
                    // WAITING_RESPONSE, which distinct later drops as a repeat pair, and the
                    // result maps to a reminder toast.
                    return sendAddFriendMessage(mTalkToUserId, null)
                            .doOnNext(aBoolean -> {
                                if (aBoolean) {
                                    stateChange(
                                            false,
                                            TalkViewContract.FriendState.WAITING_RESPONSE
                                    );
                                }
                            })
                            .map(aBoolean -> "邀请已发出，记得提醒对方接收哦");
                })
                .filter(s -> !s.isEmpty())
                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .onErrorResumeNext(Observable.empty())
                .compose(bindLifecycle())
                .subscribe(toastMessage);

        // Hangup. Every request sets mHangupRequested first. A local request (true) sends the
        // hangup message; a failure is toasted and replaced by true, so the room is still left. A
        // remote request (false) skips the message. Leaving the room emits true to outputHangup,
        // or false after an error.
        inputHangup
                .doOnNext(aBoolean -> mHangupRequested = true)
                .flatMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> {
                    if (aBoolean) {
                        return sendHangupMessage(mTalkToUserId)
                                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                                .onErrorReturnItem(true);
                    }
                    return Observable.just(aBoolean);
                })
                .switchMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> liveTalkRoom())

                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .onErrorReturnItem(false)
                .compose(bindLifecycle())
                .subscribe(outputHangup);


        // Carries the single loaded UserData to two consumers: the room pipeline below and the
        // becoming-friends pipeline further down.
        PublishSubject<UserData> publishSubject = PublishSubject.create();
        TalkViewModel talkViewModel = this;
        // Page load. It shows loading and fetches the talk info for the other user. It pushes
        // default images by sex at once, then lets extraRole parse both characters. It pairs the
        // result with the dynamic background and turns both into UserData. A fetch failure sets
        // the page error and clears loading.
        Observable.just(mTalkToUserId)
                .doOnNext(s -> loadingState.onNext(true))
                .switchMap((Function<String, ObservableSource<TalkInfoEnvelope>>) s ->
                        RepositoryProvider.providerTalkApi().getTalkPageInfo(s))
                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .doOnError(throwable -> {
                    pageState.onNext(Pair.create(
                            true,
                            "获取用户信息失败"
                    ));
                })
                .doOnNext(talkInfoEnvelope -> {
                    // Sex 0 maps to the girl image and any other value to the boy image. For
                    // example, toSex 1 gives the other side the boy picture until a character
                    // render replaces it.
                    final int toSex = getOtherSex(talkInfoEnvelope);
                    final int fromSex = getMySex(talkInfoEnvelope);

                    otherRoleImage.onNext(BitmapFactory.decodeResource(
                            context.getResources(),
                            toSex == 0 ? R.drawable.pic_renwu_gril : R.drawable.pic_renwu_boy
                    ));
                    myRoleImage.onNext(BitmapFactory.decodeResource(
                            context.getResources(),
                            fromSex == 0 ? R.drawable.pic_renwu_gril : R.drawable.pic_renwu_boy
                    ));
                })
                .switchMap((Function<TalkInfoEnvelope, ObservableSource<TalkInfoEnvelope>>) talkInfoEnvelope -> {
                    // extraRole completes only after both characters are parsed or their defaults
                    // pushed, so loading stays on until then.
                    return talkViewModel.extraRole(talkInfoEnvelope);
                })
                .doOnNext(talkInfoEnvelope1 -> {
                    loadingState.onNext(false);
                })
                .doOnError(throwable -> loadingState.onNext(false))
                .zipWith(
                        RepositoryProvider.providerTalkApi()
                                .getTalkDynamicBg()
                                .onErrorReturnItem(new DynamicBgEnvelope()),
                        Pair::create
                )
                .map((Function<Pair<TalkInfoEnvelope, DynamicBgEnvelope>, UserData>)
                        listPair -> transformData(listPair.first, listPair.second))

                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .compose(Transforms.neverApiError())
                .compose(bindLifecycle())
                .subscribe(publishSubject);

        // Room flow. It logs into IM as me, publishes the user info, joins the room and then
        // reports the match result. The reported value is true for friends and false otherwise,
        // and a report error becomes false after a toast. It then seeds the audio state and starts
        // the per-second ticker.
        publishSubject
                .flatMap((Function<UserData, ObservableSource<UserData>>) userData -> gbimPlatform
                        .login(SettingsManagement.getUserId())
                        .map(o -> userData)
                )
                .doOnNext(uerData -> {
                    // The user info is emitted before joining, so the gift pipelines can attach it
                    // as soon as the talk starts.
                    outputUserInfoResult.onNext(uerData);
                })
                .switchMap((Function<UserData, ObservableSource<UserData>>) userData ->
                        enterTalkRoom(slaveToken)
                                .switchMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean ->
                                        RepositoryProvider.providerTalkApi()
                                                .reportMatchingResult(mTalkToUserId, !userData.isAnonymous)
                                                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                                                .onErrorReturnItem(false)
                                )
                                .map(aBoolean -> userData))
                .doOnNext(talkData -> {
                    // Seeding false runs the mute pipeline, which unmutes and records my mute
                    // flag. The speaker button stays disabled until onSubscribed or an audio route
                    // change enables it.
                    inputChangeMuteState.onNext(false);
                    outputSpeakerphoneButtonEnable.onNext(false);
                })
                .switchMap(talkData -> {
                    // A non-anonymous user is already a friend. The flag true keeps this initial
                    // IS_FRIEND from raising weAreFriend and its guides.
                    if (!talkData.isAnonymous) {
                        stateChange(true, TalkViewContract.FriendState.IS_FRIEND);
                    } else {
                        stateChange(
                                true,
                                TalkViewContract.FriendState.NOT_FRIEND);
                    }
                    // Elapsed seconds start at 1 because the interval starts at 0. combineLatest
                    // also re-emits the current second whenever the friend state changes.
                    // Anonymous talks get the CHANGE_EMOJI guide at 10 s and ADD_FRIEND at 30 s.
                    // IM login is repeated at 5, 10, 15 s and so on, and the room user check runs
                    // at 20 s.
                    return Observable.combineLatest(outputFriendState,
                            Observable.interval(1, TimeUnit.SECONDS)
                                    .map(aLong -> aLong + 1),
                            Pair::create)
                            .doOnNext(pair1 -> {
                                Long time = pair1.second;
                                if (talkData.isAnonymous) {
                                    if (time == 10) {
                                        guideResult.onNext(TalkViewContract.GuideType.CHANGE_EMOJI);
                                    } else if (time == 30) {
                                        guideResult.onNext(TalkViewContract.GuideType.ADD_FRIEND);
                                    }
                                }
                                if (time % 5 == 0) {
                                    gbimPlatform
                                            .login(SettingsManagement.getUserId())
                                            .compose(bindLifecycle())
                                            .subscribe();
                                }
                                if (time == 20) {
                                    checkRoomUser();
                                }
                            })
                            .map((Function<Pair<TalkViewContract.FriendState, Long>, Pair<Boolean, Long>>)
                                    friendState ->
                                            friendState.first == TalkViewContract.FriendState.IS_FRIEND ?
                                                    Pair.create(false, friendState.second) :
                                                    Pair.create(true, mCountDownSeconds - friendState.second)
                            )
                            .doOnNext(booleanLongPair -> {
                                // A null second is treated as 0, and seconds are converted to
                                // milliseconds for the view.
                                long time = booleanLongPair.second == null ? 0 : booleanLongPair.second;
                                tickUpdate.onNext(Pair.create(booleanLongPair.first, time * 1000L));
                            })
                            .takeUntil(inputHangup);
                })
                .doOnNext(booleanLongPair -> {
                    // The countdown ends the talk only once the remainder is negative. With 60 s,
                    // second 60 gives 0 and continues, and second 61 gives -1 and hangs up with a
                    // message. Any hangup request also ends the ticker through takeUntil.
                    if (booleanLongPair.first && booleanLongPair.second < 0) {
                        inputHangup.onNext(true);
                    }
                })
                .doOnTerminate(() -> {
                    // An error or completion reaching here, for example from IM login or joining
                    // the room, ends the talk with a hangup message. The exception is when a
                    // hangup was already requested; the hangup pipeline sets the flag before this
                    // chain sees the same request, because it subscribed earlier.
                    if (!mHangupRequested) {
                        inputHangup.onNext(true);
                    }
                })
                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .ignoreElements()
                .onErrorComplete()
                .compose(bindLifecycle())
                .subscribe();

        // Starts the guide sequence shown after becoming friends during the talk.
        PublishSubject<Boolean> showViewFriend = PublishSubject.create();
        // When weAreFriend fires, the loaded UserData object is marked not anonymous and published
        // again to the view, and the friend guide timer starts.
        publishSubject
                .compose(Transforms.takeWhen(weAreFriend))
                .map(data -> {
                    data.isAnonymous = false;
                    return data;
                })
                .doOnNext(data -> showViewFriend.onNext(true))
                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .onErrorResumeNext(Observable.empty())
                .compose(bindLifecycle())
                .subscribe(outputUserInfoResult);

        // Each trigger starts its own one-second interval. Its value 1 comes about 2 s later and
        // shows VIEW_FRIEND_PROFILE, and value 10 at about 11 s shows SEND_GIFT.
        showViewFriend.flatMap((Function<Boolean, ObservableSource<Long>>) aBoolean ->
                Observable.interval(1, TimeUnit.SECONDS))
                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .onErrorResumeNext(Observable.empty())
                .compose(bindLifecycle())
                .subscribe(aLong -> {
                    if (aLong == 1) {
                        guideResult.onNext(TalkViewContract.GuideType.VIEW_FRIEND_PROFILE);
                    } else if (aLong == 10) {
                        guideResult.onNext(TalkViewContract.GuideType.SEND_GIFT);
                    }
                });

        // distinct compares whole (state, flag) pairs over the life of the stream. A pair repeated
        // later is dropped, even after other states in between. For example, (IS_FRIEND, false)
        // from both service message 776 and the accept branch passes once, so weAreFriend fires
        // once.
        inputFriendStateChange
                .distinct()
                .doOnNext(friendStateBooleanPair -> {
                    // weAreFriend is raised only when the two users become friends during the talk
                    // (flag false), never for the initial state set with the flag true.
                    if (!friendStateBooleanPair.second && friendStateBooleanPair.first == TalkViewContract.FriendState.IS_FRIEND) {
                        weAreFriend.onNext(true);
                    }
                })
                .map(friendStateBooleanPair -> friendStateBooleanPair.first)
                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .onErrorResumeNext(Observable.empty())
                .compose(bindLifecycle())
                .subscribe(outputFriendState);


        // Starts from FaceParams(0, null, 0), so a click before my character is parsed still gets
        // a value. Each click then passes on the face parameters through takeWhen.
        faceRes.startWith(new FaceParams(0, null, 0))
                .compose(Transforms.takeWhen(facePanelClicked))
                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .onErrorResumeNext(Observable.empty())
                .compose(bindLifecycle())
                .subscribe(outputFaceClickState);

        // Mute. switchMap acts on the latest request only. The helper emits true or an error, so a
        // success passes on the requested value; a false result would pass the inverse. My mute
        // flag is recorded for myInRoomStatus. An error shows a toast and ends the chain.
        inputChangeMuteState
                .switchMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> {
                    return changeLocalAudioMuteState(aBoolean)
                            .map(setSuccess -> setSuccess ? aBoolean : !aBoolean);
                })
                .doOnNext(aBoolean -> {
                    muteStateChange.onNext(Pair.create(SettingsManagement.getUserId(), aBoolean));
                })
                .doOnError(throwable -> toastMessage.onNext("静音失败"))
                .onErrorResumeNext(Observable.empty())
                .compose(bindLifecycle())
                .subscribe(outputMuteState);
        // Speakerphone. It follows the same pattern as mute but does not touch the room flags.
        // onAudioRouteChanged also writes outputSpeakerphoneState directly.
        inputChangeSpeakerphoneState
                .switchMap((Function<Boolean, ObservableSource<Boolean>>) aBoolean -> {
                    return changeSpeakerphoneState(aBoolean)
                            .map(setSuccess -> setSuccess ? aBoolean : !aBoolean);
                })
                .doOnError(throwable -> toastMessage.onNext("音频输出调整失败"))
                .onErrorResumeNext(Observable.empty())
                .compose(bindLifecycle())
                .subscribe(outputSpeakerphoneState);

        // The other user's room status keeps only events whose id equals the talk-to user. Each
        // flag starts as false, so a status with all four false is emitted at once. After that a
        // status follows every matching change.
        otherInRoomStatus = Observable.combineLatest(
                joinStateChange
                        .filter(pair -> TextUtils.equals(pair.first, mTalkToUserId))
                        .map(pair -> pair.second)
                        .startWith(false),
                publishStateChange
                        .filter(pair -> TextUtils.equals(pair.first, mTalkToUserId))
                        .map(pair -> pair.second)
                        .startWith(false),
                muteStateChange
                        .filter(pair -> TextUtils.equals(pair.first, mTalkToUserId))
                        .map(pair -> pair.second)
                        .startWith(false),
                subscribeStateChange
                        .filter(pair -> TextUtils.equals(pair.first, mTalkToUserId))
                        .map(pair -> pair.second)
                        .startWith(false),
                (joined, publish, muted, subscribed) -> {
                    RoomStatus roomStatus = new RoomStatus();
                    roomStatus.isJoined = joined;
                    roomStatus.isPublish = publish;
                    roomStatus.isMute = muted;
                    roomStatus.isSubscribe = subscribed;
                    return roomStatus;
                });
        // My id is read once here, so both status filters compare against the id current at
        // construction.
        String mySelfUserId = SettingsManagement.getUserId();
        myInRoomStatus = Observable.combineLatest(
                joinStateChange
                        .filter(pair -> TextUtils.equals(pair.first, mySelfUserId))
                        .map(pair -> pair.second)
                        .startWith(false),
                publishStateChange
                        .filter(pair -> TextUtils.equals(pair.first, mySelfUserId))
                        .map(pair -> pair.second)
                        .startWith(false),
                muteStateChange
                        .filter(pair -> TextUtils.equals(pair.first, mySelfUserId))
                        .map(pair -> pair.second)
                        .startWith(false),
                subscribeStateChange
                        .filter(pair -> TextUtils.equals(pair.first, mySelfUserId))
                        .map(pair -> pair.second)
                        .startWith(false),
                (joined, publish, muted, subscribed) -> {
                    RoomStatus roomStatus = new RoomStatus();
                    roomStatus.isJoined = joined;
                    roomStatus.isPublish = publish;
                    roomStatus.isMute = muted;
                    roomStatus.isSubscribe = subscribed;
                    return roomStatus;
                });

    }

    /**
     * Runs on the subscribing thread. It emits true once the mute call returns and passes on any
     * exception thrown by it as an error.
     */
    private Observable<Boolean> changeLocalAudioMuteState(boolean shouldMute) {
        return Observable.create(emitter -> {
            try {
                mRTCManager.muteLocalAudio(shouldMute);
                emitter.onNext(true);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Same pattern as the mute helper, for switching the audio output to the speakerphone.
     */
    private Observable<Boolean> changeSpeakerphoneState(boolean shouldOn) {
        return Observable.create(emitter -> {
            try {
                mRTCManager.setSpeakerphoneOn(shouldOn);
                emitter.onNext(true);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    /**
     * Counts only wired headphones or headsets. From API 23 it scans every device; before that it
     * uses isWiredHeadsetOn. Bluetooth devices are not counted, and a missing audio service counts
     * as not plugged.
     */
    private boolean isHeadphonesPlugged() {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_ALL);
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                    return true;
                }
            }
            return false;
        } else {
            return audioManager.isWiredHeadsetOn();
        }
    }

    /* ================================= QN event processing ================================= */

    private final Observable<RoomStatus> otherInRoomStatus;
    /**
     * Assigned in the constructor with otherInRoomStatus. Both observables are built once, and
     * otherStatus and myStatus return the same instances each time.
     */
    private final Observable<RoomStatus> myInRoomStatus;

    /**
     * Marks me as joined, then publishes my local audio. The publish success is reported through
     * onLocalPublished.
     */
    @Override
    public void onJoinedRoom() {
        Log.d(TAG, "onJoinedRoom() called");
        joinStateChange.onNext(Pair.create(SettingsManagement.getUserId(), true));
        if (mRTCManager != null) {
            mRTCManager.publish();
        }
    }

    /**
     * After my stream is live, it subscribes to users who were already publishing. Users who
     * publish later are handled in onRemotePublished.
     */
    @Override
    public void onLocalPublished() {
        Log.d(TAG, "onLocalPublished() called");
        publishStateChange.onNext(Pair.create(SettingsManagement.getUserId(), true));
        subscribeAllRemoteStreams();
    }

    /**
     * A null or empty publishing list does nothing. Each publisher is subscribed and given an
     * empty audio callback.
     */
    private void subscribeAllRemoteStreams() {
        if (mRTCManager == null) {
            return;
        }
        final List<String> publishingUserList = mRTCManager.getPublishingUserList();
        if (publishingUserList == null || publishingUserList.isEmpty()) {
            return;
        }
        for (String userId : publishingUserList) {
            mRTCManager.subscribe(userId);
            mRTCManager.addRemoteAudioCallback(userId, (userId1, audioData, bitsPerSample, sampleRate, numberOfChannels, numberOfFrames) -> { });
        }
    }

    /**
     * Reacts only to the talk-to user. It records my subscribe flag, then routes audio to the
     * speaker unless wired headphones are plugged. The button is enabled only when none are
     * plugged, so with headphones the speaker stays off and the button stays disabled.
     */
    @Override
    public void onSubscribed(String s) {
        Log.d(TAG, "onSubscribed() called with: userId = [" + s + "]");
        if (TextUtils.equals(s, mTalkToUserId)) {
            subscribeStateChange.onNext(Pair.create(SettingsManagement.getUserId(), true));
            final boolean headphonesPlugged = isHeadphonesPlugged();
            inputChangeSpeakerphoneState.onNext(!headphonesPlugged);
            outputSpeakerphoneButtonEnable.onNext(!headphonesPlugged);
        }
    }

    /**
     * Any remote publisher is marked as publishing and subscribed at once. The audio and video
     * flags are only logged.
     */
    @Override
    public void onRemotePublished(String s, boolean b, boolean b1) {
        Log.d(TAG, "onRemotePublished() called with: userId = [" + s + "], isAudioEnabled = [" + b + "], isVideoEnabled = [" + b1 + "]");
        publishStateChange.onNext(Pair.create(s, true));
        if (mRTCManager != null) {

            mRTCManager.subscribe(s);
            mRTCManager.addRemoteAudioCallback(s, (userId, audioData, bitsPerSample, sampleRate, numberOfChannels, numberOfFrames) -> {

            });
        }
    }

    /**
     * Records the mute, join and publish flags for the stream's user, and my subscribe flag when
     * that user is the talk-to user. Null is returned, so no remote surface view is supplied for
     * this audio-only room.
     */
    @Override
    public QNRemoteSurfaceView onRemoteStreamAdded(String userId, boolean hasAudio, boolean hasVideo,
                                                   boolean isAudioMuted, boolean isVideoMuted) {
        Log.d(TAG, "onRemoteStreamAdded() called with: userId = [" + userId + "], isAudioEnabled = [" + hasAudio + "], isVideoEnabled = [" + hasVideo + "], isAudioMuted = [" + isAudioMuted + "], isVideoMuted = [" + isVideoMuted + "]");
        muteStateChange.onNext(Pair.create(userId, isAudioMuted));
        joinStateChange.onNext(Pair.create(userId, true));
        publishStateChange.onNext(Pair.create(userId, true));
        if (TextUtils.equals(userId, mTalkToUserId)) {
            subscribeStateChange.onNext(Pair.create(SettingsManagement.getUserId(), true));
        }
        return null;
    }

    /**
     * Losing the talk-to user's stream clears my subscribe flag. It ends the talk as a remote
     * hangup only when the room is not currently CONNECTED.
     */
    @Override
    public void onRemoteStreamRemoved(String userId) {
        Log.d(TAG, "onRemoteStreamRemoved() called with: userId = [" + userId + "]");
        if (TextUtils.equals(userId, mTalkToUserId)) {
            subscribeStateChange.onNext(Pair.create(SettingsManagement.getUserId(), false));
            if (!mCurrentIsOnline) {
                hangupCall(false);
            }
        }
    }

    @Override
    public void onRemoteUserJoined(String s) {
        Log.d(TAG, "onRemoteUserJoined() called with: userId = [" + s + "]");
        joinStateChange.onNext(Pair.create(s, true));
    }

    /**
     * The talk-to user leaving ends the talk as a remote hangup. That shows a toast and leaves the
     * room without sending a hangup message.
     */
    @Override
    public void onRemoteUserLeaved(String s) {
        Log.d(TAG, "onRemoteUserLeaved() called with: userId = [" + s + "]");
        joinStateChange.onNext(Pair.create(s, false));
        if (TextUtils.equals(s, mTalkToUserId)) {
            hangupCall(false);
        }
    }

    @Override
    public void onRemoteUnpublished(String s) {
        Log.d(TAG, "onRemoteUnpublished() called with: userId = [" + s + "]");
        publishStateChange.onNext(Pair.create(s, false));
    }

    /**
     * A mute event also marks the user as joined and publishing. A toast appears only when the
     * talk-to user mutes audio; unmuting is silent.
     */
    @Override
    public void onRemoteMute(String s, boolean b, boolean b1) {
        Log.d(TAG, "onRemoteMute() called with: userId = [" + s + "], isAudioMuted = [" + b + "], isVideoMuted = [" + b1 + "]");
        muteStateChange.onNext(Pair.create(s, b));
        joinStateChange.onNext(Pair.create(s, true));
        publishStateChange.onNext(Pair.create(s, true));
        if (TextUtils.equals(s, mTalkToUserId) && b) {
            toastMessage.onNext("对方闭麦了");
        }
    }

    /**
     * True only while the room state is CONNECTED. It is written by onStateChanged and read by
     * onRemoteStreamRemoved.
     */
    private boolean mCurrentIsOnline = false;

    @Override
    public void onStateChanged(QNRoomState qnRoomState) {
        Log.d(TAG, "onStateChanged() called with: state = [" + qnRoomState + "]");
        // Connecting and reconnecting both show as CONNECTING, CONNECTED maps to CONNECTED, and
        // every other state shows as IDLE.
        if (qnRoomState == QNRoomState.CONNECTING || qnRoomState == QNRoomState.RECONNECTING) {
            connectState.onNext(ConnectState.CONNECTING);
        } else if (qnRoomState == QNRoomState.CONNECTED) {
            connectState.onNext(ConnectState.CONNECTED);
        } else {
            connectState.onNext(ConnectState.IDLE);
        }
        mCurrentIsOnline = qnRoomState == QNRoomState.CONNECTED;
    }

    @Override
    public void onError(int i, String s) {
        Log.d(TAG, "onError() called with: errorCode = [" + i + "], description = [" + s + "]");
        // Every RTC error switches the page to its error state, with the code and description as
        // the message.
        pageState.onNext(Pair.create(
                true,
                "errorCode = [" + i + "], description = [" + s + "]"));
    }

    @Override
    public void onStatisticsUpdated(QNStatisticsReport qnStatisticsReport) {
        Log.d(TAG, "onStatisticsUpdated() called with: qnStatisticsReport = [" + qnStatisticsReport + "]");
    }

    /**
     * A kicked user is only marked as not joined. No hangup follows from this callback.
     */
    @Override
    public void onUserKickedOut(String s) {
        Log.d(TAG, "onUserKickedOut() called with: userId = [" + s + "]");
        joinStateChange.onNext(Pair.create(s, false));
    }

    @Override
    public void onAudioRouteChanged(QNAudioDevice qnAudioDevice) {
        Log.d(TAG, "onAudioRouteChanged() called with: qnAudioDevice = [" + qnAudioDevice + "]");
        // The earpiece and speakerphone routes enable the speaker button. Wired headsets and
        // Bluetooth turn the speaker state off and disable the button. Any other route value
        // changes nothing.
        switch (qnAudioDevice) {
            case EARPIECE: {
                outputSpeakerphoneState.onNext(false);
                outputSpeakerphoneButtonEnable.onNext(true);
                break;
            }
            case SPEAKER_PHONE: {
                outputSpeakerphoneState.onNext(true);
                outputSpeakerphoneButtonEnable.onNext(true);
                break;
            }
            case WIRED_HEADSET: {
                outputSpeakerphoneState.onNext(false);
                outputSpeakerphoneButtonEnable.onNext(false);
                break;
            }
            case BLUETOOTH: {
                outputSpeakerphoneState.onNext(false);
                outputSpeakerphoneButtonEnable.onNext(false);
                break;
            }
        }
    }

    @Override
    public void onCreateMergeJobSuccess(String s) {
        Log.d(TAG, "onCreateMergeJobSuccess() called with: s = [" + s + "]");
    }

    /**
     * For each side, a non-empty character JSON is parsed and the drawable pushed to otherDrawable
     * or myDrawable, which starts the render pipelines. Without one, the default image for the
     * side's sex is pushed straight to the image subject. zip emits the original envelope once
     * both sides are done. A failure on either side fails the whole result.
     */
    private Observable<TalkInfoEnvelope> extraRole(@NonNull TalkInfoEnvelope envelope) {
        final int toSex = getOtherSex(envelope);
        boolean hasReceiverDrawable = envelope.receiver != null && envelope.receiver.character != null &&
                !TextUtils.isEmpty(envelope.receiver.character.getJson_data());

        // decodeResource is lazy, so this fallback is decoded only when the no-character branch
        // subscribes to it.
        Observable<Bitmap> receiverBitmapObservable = decodeResource(
                toSex == 0 ? R.drawable.pic_renwu_gril : R.drawable.pic_renwu_boy);
        Observable<Boolean> receiverObservable;
        if (hasReceiverDrawable) {
            receiverObservable = parseCharacterDrawable(envelope.receiver.character.getJson_data())
                    .doOnNext(fullCharacterDrawable -> {
                        CharacterData characterData = fullCharacterDrawable.getCharacterData();
                        if (characterData != null) {
                            // The other user's face direction is kept only when the face part has
                            // a resource id. Emoji parts resolved afterwards use that direction.
                            PartData faceDateData = characterData.findPartDataByPart(Part.facialsets);
                            if (faceDateData != null) {
                                String faceId = faceDateData.getResId();
                                int faceDirection = faceDateData.getDirection();
                                if (faceId != null) {
                                    mOtherCharacterDirection = CallExpressionListDialog.resolveDirection(faceDirection);
                                }
                            }
                        }
                    })
                    .doOnNext(otherDrawable::onNext)
                    .map(characterDrawable -> true);
        } else {
            receiverObservable = receiverBitmapObservable
                    .doOnNext(otherRoleImage::onNext)
                    .map(bitmap -> false);
        }

        final int fromSex = getMySex(envelope);
        boolean hasSenderDrawable = envelope.sender != null && envelope.sender.character != null &&
                !TextUtils.isEmpty(envelope.sender.character.getJson_data());

        // Built the same way as the receiver fallback, and decoded only if my character JSON is
        // missing.
        Observable<Bitmap> senderBitmapObservable = decodeResource(
                fromSex == 0 ? R.drawable.pic_renwu_gril : R.drawable.pic_renwu_boy);
        Observable<Boolean> senderObservable;
        if (hasSenderDrawable) {
            senderObservable = parseCharacterDrawable(envelope.sender.character.getJson_data())
                    .doOnNext(fullCharacterDrawable -> {
                        CharacterData characterData = fullCharacterDrawable.getCharacterData();
                        if (characterData != null) {
                            int gender = characterData.getIntGender();
                            // My face parameters (gender, face id, direction) go to faceRes for
                            // the face panel, again only when a face id exists.
                            PartData faceDateData = characterData.findPartDataByPart(Part.facialsets);
                            if (faceDateData != null) {
                                String faceId = faceDateData.getResId();
                                int faceDirection = faceDateData.getDirection();
                                if (faceId != null) {
                                    faceRes.onNext(new FaceParams(gender, faceId, faceDirection));
                                }
                            }
                        }
                    })
                    .doOnNext(myDrawable::onNext)
                    .map(characterDrawable -> true);
        } else {
            senderObservable = senderBitmapObservable
                    .doOnNext(myRoleImage::onNext)
                    .map(bitmap -> false);
        }
        // Each side emits one value, so zip emits a single envelope after both branches finish.
        return Observable
                .zip(
                        receiverObservable,
                        senderObservable,
                        (isReceiverDone, isSenderDone) -> envelope);
    }

    /**
     * Decodes on the io scheduler when subscribed. A decoding exception is emitted as an error
     * instead of being thrown.
     */
    private Observable<Bitmap> decodeResource(@DrawableRes int resId) {
        return Observable.<Bitmap>create(emitter -> {
            try {
                emitter.onNext(BitmapFactory.decodeResource(mContext.getResources(), resId));
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Uses the character's sex when the receiver has a character (hasCharacter == 1) and it is
     * present. Otherwise it uses the profile sex. A missing receiver or profile gives 0.
     */
    private int getOtherSex(@NonNull TalkInfoEnvelope envelope) {
        int toSex = 0;
        if (envelope.receiver != null) {
            if (envelope.receiver.hasCharacter == 1 && envelope.receiver.character != null) {
                toSex = envelope.receiver.character.getSex();
            } else if (envelope.receiver.userInfo != null) {
                toSex = envelope.receiver.userInfo.sex;
            }
        }
        return toSex;
    }

    /**
     * Like getOtherSex, but without a character it reads the locally stored profile and parses its
     * sex string. A missing sender gives 0 without checking the profile.
     */
    private int getMySex(@NonNull TalkInfoEnvelope envelope) {
        int fromSex = 0;
        if (envelope.sender != null) {
            if (envelope.sender.hasCharacter == 1 && envelope.sender.character != null) {
                fromSex = envelope.sender.character.getSex();
            } else {
                final UserProfile userProfile = SettingsManagement.user().getUserProfile();
                if (userProfile != null) {
                    fromSex = TypeParseUtil.parseInt(userProfile.sex);
                }
            }
        }
        return fromSex;
    }

    /**
     * The pair is built as (state, flag) in the order inputFriendStateChange and its distinct
     * filter expect.
     */
    private void stateChange(boolean needProgressTick, TalkViewContract.FriendState state) {
        inputFriendStateChange.onNext(Pair.create(state, needProgressTick));
    }

    /**
     * The talk is anonymous when isFriendInt is 0. Receiver card data, which needs a non-null
     * characterId, takes priority over basic user info; age comes from the birthday or is 0. Tags
     * are copied whenever the receiver exists. iSex follows the same rule as getMySex. The
     * background URL comes from whatever envelope was paired, including the empty fallback.
     */
    private UserData transformData(TalkInfoEnvelope talkInfoEnvelope,
                                   DynamicBgEnvelope dynamicBgEnvelope) {
        final UserData userData = new UserData();
        userData.isAnonymous = talkInfoEnvelope.isFriendInt == 0;
        userData.iHaveCard = talkInfoEnvelope.sender != null &&
                talkInfoEnvelope.sender.character != null &&
                !TextUtils.isEmpty(talkInfoEnvelope.sender.character.getJson_data());
        if (talkInfoEnvelope.receiver != null) {
            if (talkInfoEnvelope.receiver.cardInfo != null &&
                    talkInfoEnvelope.receiver.cardInfo.characterId != null) {
                userData.age = talkInfoEnvelope.receiver.cardInfo.birthday != null ?
                        AgeUtils.getAgeFromBirthTime(talkInfoEnvelope.receiver.cardInfo.birthday) : 0;
                userData.sex = talkInfoEnvelope.receiver.cardInfo.sex;
                userData.nickname = talkInfoEnvelope.receiver.cardInfo.name;
                if (talkInfoEnvelope.receiver.character != null) {
                    userData.avatar = talkInfoEnvelope.receiver.character.getAvatar();
                }
            } else if (talkInfoEnvelope.receiver.userInfo != null) {
                userData.age = talkInfoEnvelope.receiver.userInfo.age;
                userData.sex = talkInfoEnvelope.receiver.userInfo.sex;
                userData.nickname = talkInfoEnvelope.receiver.userInfo.nickname;
                userData.avatar = talkInfoEnvelope.receiver.userInfo.avatar;
            }
            userData.tags = talkInfoEnvelope.receiver.tags;
        }
        if (talkInfoEnvelope.sender != null) {
            if (talkInfoEnvelope.sender.hasCharacter == 1 && talkInfoEnvelope.sender.character != null) {
                userData.iSex = talkInfoEnvelope.sender.character.getSex();
            } else {
                final UserProfile userProfile = SettingsManagement.user().getUserProfile();
                if (userProfile != null) {
                    userData.iSex = TypeParseUtil.parseInt(userProfile.sex);
                }
            }
        }
        userData.dynamicBgUrl = dynamicBgEnvelope.imageUrl;
        return userData;
    }

    /**
     * Calls joinRoom on the main thread and emits true as soon as the call returns. The actual
     * join is reported later through onJoinedRoom.
     */
    private Observable<Boolean> enterTalkRoom(String roomToken) {
        return Observable.create((ObservableEmitter<Boolean> emitter) -> {
            try {
                mRTCManager.joinRoom(roomToken);
                emitter.onNext(true);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Calls leaveRoom on the main thread and emits true once the call returns, or the thrown
     * exception as an error.
     */
    private Observable<Boolean> liveTalkRoom() {
        return Observable.create((ObservableEmitter<Boolean> emitter) -> {
            try {
                mRTCManager.leaveRoom();
                emitter.onNext(true);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /* ================================= glue code ================================= */

    @Override
    public void stateChange(ConnectState connectState) {
        // Connection states pushed from outside share the same output stream as the states derived
        // in onStateChanged.
        this.connectState.onNext(connectState);
    }

    @Override
    public void handleServiceMessage(Message message) {
        // Code 775 marks an incoming friend request, 776 marks the users as friends with the flag
        // false (which raises weAreFriend), and 517 asks the view to zoom out. All other codes are
        // ignored.
        switch (message.what) {
            case 775:
                receiveFriendRequest.onNext(true);
                break;
            case 776:
                stateChange(
                        false,
                        TalkViewContract.FriendState.IS_FRIEND);
                break;
            case 517:
                zoomOutResult.onNext(true);
                break;
        }
    }

    @Override
    public void sendGift(TalkGift gift) {
        // Like the other Input methods below, this only forwards to a subject; the constructor
        // pipelines do the work.
        inputSendGift.onNext(gift);
    }

    @Override
    public void faceBtnClicked() {
        facePanelClicked.onNext(new Object());
    }

    @Override
    public void addFriend(String text) {
        inputAddFriendClick.onNext(text);
    }

    @Override
    public void receiveEmoji(FaceData faceData) {
        receivePart.onNext(faceData);
    }

    @Override
    public void receiveGift(TalkGift gift) {
        receiveGift.onNext(gift);
    }

    @Override
    public void changeFace(FaceData faceData) {
        inputChangeEmoji.onNext(faceData);
    }

    @Override
    public void changeMuteState(boolean shouldMute) {
        inputChangeMuteState.onNext(shouldMute);
    }

    /**
     * local true means this user hung up, so a hangup message is sent. false means the other side
     * ended the talk, so no message is sent. Each case shows its own toast before the request is
     * pushed.
     */
    @Override
    public void hangupCall(boolean local) {
        if (!local) {
            toastMessage.onNext("对方已挂断，连麦结束");
        } else {
            toastMessage.onNext("连麦结束");
        }
        inputHangup.onNext(local);
    }

    @Override
    public void giftPlayEnd() {
        // Opens the gate for the next queued gift in giftSVGA.
        giftShouldFire.onNext(true);
    }

    @Override
    public void changeSpeakerState(boolean shouldSpeakerOn) {
        inputChangeSpeakerphoneState.onNext(shouldSpeakerOn);
    }

    @Override
    public Observable<Boolean> loadingState() {
        return loadingState;
    }

    @Override
    public Observable<String> toastMessage() {
        return toastMessage;
    }

    @Override
    public Observable<Pair<Boolean, String>> pageState() {
        return pageState;
    }

    @Override
    public Observable<TalkViewContract.GuideType> guide() {
        return guideResult;
    }

    @Override
    public Observable<Boolean> zoomOut() {
        return zoomOutResult;
    }

    @Override
    public Observable<ConnectState> connectState() {
        return connectState;
    }

    @Override
    public Observable<UserData> talkToUserInfo() {
        return outputUserInfoResult;
    }

    @Override
    public Observable<Bitmap> otherRoleImage() {
        return otherRoleImage;
    }

    @Override
    public Observable<GiftNotifier> giftSVGA() {
        // zip pairs each gift with one gate value. startWith(true) lets the first gift through at
        // once. With three quick gifts, the second waits for the first giftPlayEnd and the third
        // for the second. Each call builds a new zip with its own pairing.
        return giftShouldFire
                .startWith(true)
                .zipWith(giftResult, (aBoolean, giftNotifier) -> giftNotifier);
    }

    @Override
    public Observable<TalkViewContract.FriendState> friendState() {
        return outputFriendState;
    }

    @Override
    public Observable<Boolean> weAreFriend() {
        // Only true values reach the view. The internal subject is only ever fed true, from the
        // friend-state pipeline.
        return weAreFriend.filter(aBoolean -> aBoolean);
    }

    @Override
    public Observable<Pair<Boolean, Long>> tickUpdate() {
        return tickUpdate;
    }

    @Override
    public Observable<FaceParams> faceClicked() {
        return outputFaceClickState;
    }

    @Override
    public Observable<Bitmap> myRoleEmoji() {
        return myRoleEmoji;
    }

    @Override
    public Observable<Bitmap> otherRoleEmoji() {
        return otherRoleEmoji;
    }

    @Override
    public Observable<Bitmap> myRoleImage() {
        return myRoleImage;
    }

    @Override
    public Observable<Boolean> muteState() {
        return outputMuteState;
    }

    @Override
    public Observable<Boolean> hangupResult() {
        return outputHangup;
    }

    @Override
    public Observable<Boolean> speakerphoneState() {
        return outputSpeakerphoneState;
    }

    @Override
    public Observable<Boolean> speakerEnable() {
        return outputSpeakerphoneButtonEnable;
    }

    @Override
    public Observable<RoomStatus> otherStatus() {
        return otherInRoomStatus;
    }

    @Override
    public Observable<RoomStatus> myStatus() {
        return myInRoomStatus;
    }

    private GBIMPlatform gbimPlatform;

    /**
     * Called at 20 s into the talk. On the non-caller side, a talk-to user missing from the
     * publishing list, or a null list, shows a toast and hangs up with a message.
     */
    private void checkRoomUser() {
        if (!mIsCaller && mRTCManager != null) {
            List<String> publishUsers = mRTCManager.getPublishingUserList();
            if (publishUsers == null || !publishUsers.contains(mTalkToUserId)) {
                toastMessage.onNext("对方不在线，连麦结束");
                inputHangup.onNext(true);
            }
        }
    }

    /**
     * Builds a user-to-user message from me to the talk-to user on the subscribing thread. The
     * timestamp is in seconds, cast to int. The message id is fixed before sending. Each sent
     * message maps to true, observed on the main thread.
     */
    private Observable<Boolean> sendHangupMessage(String toContactId) {
        return Observable.create((ObservableEmitter<GBMessage> emitter) -> {
            GBMessage message = new GBMessage();
            message.setChatType(ContactType.USER);
            message.setSender(GBContactService.getGBUserId(SettingsManagement.getUserId()));
            message.setReceiver(GBContactService.getGBUserId(toContactId));
            message.setToContactID(toContactId);
            message.setTimestamp((int) (System.currentTimeMillis() / 1000));
            message.setState(0);
            message.setBody(GBMessage.newTalkSysBody(4));
            message.fixMsgId();
            emitter.onNext(message);
            emitter.onComplete();
        })
                .flatMap((Function<GBMessage, ObservableSource<IMMessage>>) gbMessage ->
                        gbimPlatform.getIMMessageService().sendMessage(gbMessage))
                .map(im -> true)
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * Same message pattern, with a friend-request body. The content may be null, and the shown
     * caller passes null.
     */
    private Observable<Boolean> sendAddFriendMessage(String toContactId, @Nullable String content) {
        return Observable.create((ObservableEmitter<GBMessage> emitter) -> {
            GBMessage message = new GBMessage();
            message.setChatType(ContactType.USER);
            message.setSender(GBContactService.getGBUserId(SettingsManagement.getUserId()));
            message.setReceiver(GBContactService.getGBUserId(toContactId));
            message.setToContactID(toContactId);
            message.setTimestamp((int) (System.currentTimeMillis() / 1000));
            message.setState(0);
            message.setBody(GBMessage.newAddFriendReqBody(content));
            message.fixMsgId();
            emitter.onNext(message);
            emitter.onComplete();
        })
                .flatMap((Function<GBMessage, ObservableSource<IMMessage>>) gbMessage ->
                        gbimPlatform.getIMMessageService().sendMessage(gbMessage))
                .map(im -> true)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same message pattern, with a become-friend body. It is sent after the add-friend API
     * succeeds in the accept branch.
     */
    private Observable<Boolean> sendAddFriendSuccess(String toContactId) {
        return Observable.create((ObservableEmitter<GBMessage> emitter) -> {
            GBMessage message = new GBMessage();
            message.setChatType(ContactType.USER);
            message.setSender(GBContactService.getGBUserId(SettingsManagement.getUserId()));
            message.setReceiver(GBContactService.getGBUserId(toContactId));
            message.setToContactID(toContactId);
            message.setTimestamp((int) (System.currentTimeMillis() / 1000));
            message.setState(0);
            message.setBody(GBMessage.newBecomeFriendBody("Hello world"));
            message.fixMsgId();
            emitter.onNext(message);
            emitter.onComplete();
        })
                .flatMap((Function<GBMessage, ObservableSource<IMMessage>>) gbMessage ->
                        gbimPlatform.getIMMessageService().sendMessage(gbMessage))
                .map(im -> true)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Errors from the add-as-friend request are shown as toasts before neverApiError is applied.
     */
    private Observable<Boolean> addFriendApi(String targetUserId) {
        return RepositoryProvider.providerTalkApi().addAsFriend(targetUserId)
                .compose(Transforms.pipeApiErrorsTo(toastMessage))
                .compose(Transforms.neverApiError());
    }

    /**
     * Same message pattern, with an emoji body carrying the face id. It runs before my emoji is
     * drawn.
     */
    private Observable<Boolean> sendEmojiMessage(String targetUserId, String faceId) {
        return Observable.create((ObservableEmitter<GBMessage> emitter) -> {
            GBMessage message = new GBMessage();
            message.setChatType(ContactType.USER);
            message.setSender(GBContactService.getGBUserId(SettingsManagement.getUserId()));
            message.setReceiver(GBContactService.getGBUserId(targetUserId));
            message.setToContactID(targetUserId);
            message.setTimestamp((int) (System.currentTimeMillis() / 1000));
            message.setState(0);
            message.setBody(GBMessage.newEmojiSysBody(faceId));
            message.fixMsgId();
            emitter.onNext(message);
            emitter.onComplete();
        })
                .flatMap((Function<GBMessage, ObservableSource<IMMessage>>) gbMessage ->
                    gbimPlatform.getIMMessageService().sendMessage(gbMessage))
                .map(im -> true)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same message pattern. The gift body carries the gift's id, svga path and name.
     */
    private Observable<Boolean> sendGiftMessage(String targetUserId, TalkGift talkGift) {
        return Observable.create((ObservableEmitter<GBMessage> emitter) -> {
            GBMessage message = new GBMessage();
            message.setChatType(ContactType.USER);
            message.setSender(GBContactService.getGBUserId(SettingsManagement.getUserId()));
            message.setReceiver(GBContactService.getGBUserId(targetUserId));
            message.setToContactID(targetUserId);
            message.setTimestamp((int) (System.currentTimeMillis() / 1000));
            message.setState(0);
            message.setBody(GBMessage.newGiftSysBody(talkGift.id, talkGift.svgaPath, talkGift.name));
            message.fixMsgId();
            emitter.onNext(message);
            emitter.onComplete();
        })
                .flatMap((Function<GBMessage, ObservableSource<IMMessage>>) gbMessage ->
                        gbimPlatform.getIMMessageService().sendMessage(gbMessage))
                .map(im -> true)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads character data from the JSON, then builds the drawable on the io scheduler with the
     * shared bitmap manager.
     */
    private Observable<CharacterDrawable> parseCharacterDrawable(String characterJson) {
        return CharacterDrawable.loadCharacterData(characterJson)
                .observeOn(Schedulers.io())
                .map(characterData -> {
                    CharacterDrawable drawable = new CharacterDrawable(mGlideBitmapManager);
                    drawable.setCharacter(characterData);
                    return drawable;
                });
    }

    /**
     * Fetches the parts of an expression package and converts each bean, in order, into a
     * PartData. Each conversion goes through an atom using the stored face direction. An empty
     * bean list gives an empty list, which the emoji pipeline for my own character drops.
     */
    private Observable<List<PartData>> resolvePartData(String packageId) {
        return RepositoryProvider.providerCreationRepository()
                .getPackagePartInfo(packageId)
                .map(characterPartBeans -> {
                    List<PartData> partDataList = new ArrayList<>();
                    for (int i = 0; i < characterPartBeans.size(); i++) {
                        CharacterPartBean bean = characterPartBeans.get(i);
                        SpExpressionResatom expressionAtom = new SpExpressionResatom();
                        CallExpressionListDialog.changeBeanToAtom(expressionAtom, bean, mOtherCharacterDirection);
                        partDataList.add(CallExpressionListDialog.DataParser.createPartDummyPartData(
                                expressionAtom
                        ));
                    }
                    return partDataList;
                });
    }

    /**
     * Leaves the room before destroying the RTC manager. Only after that is onCleared passed up to
     * RxViewModel.
     */
    public void clear() {
        if (mRTCManager != null) {
            mRTCManager.leaveRoom();
            mRTCManager.destroy();
        }
        super.onCleared();
    }
}
