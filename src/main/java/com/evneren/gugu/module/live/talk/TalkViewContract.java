/*
 * Defines the two sides of the talk screen's view model. Input takes events from the service and
 * the UI, such as IM signals, button taps and service messages. Output exposes each piece of
 * screen state as an RxJava Observable for the view to subscribe to.
 */
package com.evneren.gugu.module.live.talk;

import android.graphics.Bitmap;
import android.os.Message;
import android.util.Pair;

import com.evneren.gugu.module.live.talk.models.ConnectState;
import com.evneren.gugu.module.live.talk.models.FaceData;
import com.evneren.gugu.module.live.talk.models.FaceParams;
import com.evneren.gugu.module.live.talk.models.GiftNotifier;
import com.evneren.gugu.module.live.talk.models.RoomStatus;
import com.evneren.gugu.module.live.talk.models.TalkGift;
import com.evneren.gugu.module.live.talk.models.UserData;

import io.reactivex.Observable;

public interface TalkViewContract {

    interface Input {
        void stateChange(ConnectState state);
        void receiveEmoji(FaceData emoji);
        void receiveGift(TalkGift gift);
        void sendGift(TalkGift gift);
        void changeSpeakerState(boolean isSpeakerOn);
        void changeMuteState(boolean isMute);
        void changeFace(FaceData emoji);
        /**
         * TalkService passes true when a phone call or a logout ends the talk, and false when the
         * other party's hang-up signal arrives.
         */
        void hangupCall(boolean closeView);
        void faceBtnClicked();
        void giftPlayEnd();
        void addFriend(String reason);
        void handleServiceMessage(Message msg);
    }

    interface Output {
        /**
         * Every stream here is an RxJava Observable, so the view gets nothing until it subscribes.
         */
        Observable<Boolean> speakerphoneState();
        Observable<Boolean> speakerEnable();
        Observable<Boolean> muteState();
        Observable<Boolean> zoomOut();
        Observable<Boolean> loadingState();
        Observable<Boolean> hangupResult();
        Observable<String> toastMessage();
        Observable<UserData> talkToUserInfo();
        Observable<ConnectState> connectState();
        Observable<Bitmap> myRoleImage();
        Observable<Bitmap> otherRoleImage();
        Observable<Bitmap> myRoleEmoji();
        Observable<Bitmap> otherRoleEmoji();
        Observable<FaceParams> faceClicked();
        Observable<GiftNotifier> giftSVGA();
        Observable<Pair<Boolean, Long>> tickUpdate();
        Observable<RoomStatus> myStatus();
        Observable<RoomStatus> otherStatus();
        Observable<FriendState> friendState();
        Observable<Boolean> weAreFriend();
        Observable<GuideType> guide();
        Observable<Pair<Boolean, String>> pageState();
    }

    enum GuideType {
        ADD_FRIEND,
        CHANGE_EMOJI,
        ADD_FRIEND_REQUEST,
        VIEW_FRIEND_PROFILE,
        SEND_GIFT
    }

    /**
     * These are the friendship steps that friendState() can report: not friends, a request waiting
     * for a reply, or friends.
     */
    enum FriendState {
        NOT_FRIEND,
        WAITING_RESPONSE,
        IS_FRIEND
    }
}
