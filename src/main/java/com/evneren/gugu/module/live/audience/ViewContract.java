/*
 * Declares both sides of the audience screen's view-model contract. Input lists the actions the
 * screen triggers, and Output lists the Observable streams the screen subscribes to for state,
 * messages, gifts and errors. Every Input method returns void, so its effects can only show up
 * through Output streams or other side effects.
 */
package com.evneren.gugu.module.live.audience;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.evneren.gugu.data.model.live.FansJoinResult;
import com.evneren.gugu.data.model.live.LiveRankInfo;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.live.host.model.FansInfo;
import com.evneren.gugu.module.live.host.model.LiveGiftMessage;
import com.evneren.gugu.module.live.host.model.LiveTextMessage;
import com.evneren.gugu.module.live.host.model.LiveUser;
import com.evneren.gugu.module.live.host.model.RoomInfo;
import com.evneren.gugu.module.live.talk.models.ConnectState;
import com.evneren.gugu.module.live.view.vo.BgData;
import com.evneren.gugu.module.live.view.vo.MessageData;
import com.evneren.gugu.module.live.view.vo.NormalGiftData;
import com.evneren.gugu.module.live.view.vo.SVGAGiftData;

import io.reactivex.Observable;

import java.util.List;

public interface ViewContract {

    interface Input {

        /**
         * String parameters carry ids and are marked NonNull; plate ids are plain ints.
         */
        void checkLiveState(@NonNull String liveId);

        void fan(@NonNull String groupId, int plateId);

        void follow(@NonNull String streamerId);

        void refresh(@NonNull String liveId, int plateId);

        void sendGift(@NonNull LiveGiftMessage gift);

        void sendMessage(@NonNull LiveTextMessage message);

        /**
         * Takes a long volume reading, while the Output side exposes volume as Integer through
         * volumeData.
         */
        void volumeChange(long data);

        void reportShare();

    }

    interface Output {

        /**
         * Duration, online count and popularity are emitted as Strings, not numbers, as are toast
         * and coin rain.
         */
        Observable<String> liveDurationUpdate();

        Observable<NormalGiftData> normalGift();

        /**
         * fatalError, followStateUpdate and livingStateUpdate emit Booleans.
         */
        Observable<Boolean> fatalError();

        Observable<List<LiveRankInfo>> rankInfoUpdate();

        Observable<Bitmap> roleEmoji();

        Observable<String> coinRain();

        Observable<BgData> bgData();

        Observable<FansJoinResult> fanStateUpdate();

        Observable<Integer> joinFansGroupDiamondLack();

        Observable<MessageData> liveMessage();

        Observable<LiveUser> vipJoinRoom();

        Observable<String> liveOnlineNumUpdate();

        /**
         * Pairs a role Bitmap with a Boolean flag.
         */
        Observable<Pair<Bitmap, Boolean>> roleImage();

        Observable<Integer> volumeData();

        Observable<List<FansInfo>> fansInfoUpdate();

        Observable<Boolean> followStateUpdate();

        Observable<String> toast();

        Observable<SVGAGiftData> effectsGift();

        Observable<ConnectState> connectStateUpdate();

        Observable<RoomInfo> roomInfo();

        Observable<List<User>> liveContributionRankUpdate();

        Observable<Boolean> livingStateUpdate();

        Observable<String> livePopularityUpdate();
    }

}
