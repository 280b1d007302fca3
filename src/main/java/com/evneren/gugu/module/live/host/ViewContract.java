/*
 * Declares the two-sided contract between the live-room host view and its logic layer. Output
 * exposes room state and events as RxJava Observables the view subscribes to, and Input lists the
 * commands the view sends back. Every Input method returns void, so any result can reach the view
 * only through Output streams, which the view must subscribe to in order to see effects. The
 * contract itself fixes neither threading nor which Output stream an Input call feeds.
 */
package com.evneren.gugu.module.live.host;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.evneren.gugu.data.model.live.LiveRankInfo;
import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.module.live.host.model.BgFormData;
import com.evneren.gugu.module.live.host.model.CharacterPartData;
import com.evneren.gugu.module.live.host.model.LiveCoinRainMessage;
import com.evneren.gugu.module.live.host.model.LiveError;
import com.evneren.gugu.module.live.host.model.LiveGiftMessage;
import com.evneren.gugu.module.live.host.model.LiveTextMessage;
import com.evneren.gugu.module.live.host.model.LiveUser;
import com.evneren.gugu.module.live.host.model.RoomInfo;
import com.evneren.gugu.module.live.view.vo.BgData;
import com.evneren.gugu.module.live.view.vo.MessageData;
import com.evneren.gugu.module.live.view.vo.NormalGiftData;
import com.evneren.gugu.module.live.view.vo.SVGAGiftData;

import io.reactivex.Observable;

import java.util.List;

public interface ViewContract {

    /**
     * Several values arrive already formatted for display: popularity, duration and online count
     * are Strings, while the gold total is a raw Long.
     */
    interface Output {
        //--------------------------------------------------------------------
        // 状态
        //--------------------------------------------------------------------

        Observable<Boolean> liveOverview(); // 检测结果，是否直播中
        Observable<Boolean> isStillLiving(); // 确认结果，是否直播中

        //--------------------------------------------------------------------
        // 房间
        //--------------------------------------------------------------------

        Observable<RoomInfo> roomInfo(); // 房间信息
        Observable<String> livePopularityUpdate(); // 热度
        Observable<String> liveDurationUpdate(); // 直播时间
        Observable<Long> goldThermometerUpdate(); // 直播间麦位金币热度总和更新回调
        Observable<List<LiveRankInfo>> rankInfoUpdate(); // 余额排名
        Observable<String> liveOnlineNumUpdate(); // 直播间在线人数更新回调
        Observable<List<User>> liveContributionRankUpdate(); // 直播间贡献值排名更新回调
        Observable<LiveUser> vipJoinRoom(); // Vip用户进入直播间

        //--------------------------------------------------------------------
        // 端云交互
        //--------------------------------------------------------------------

        Observable<MessageData> liveMessage(); // 弹幕处理，直播间聊天，系统消息
        Observable<LiveGiftMessage> giftStatistics(); // 礼物统计
        Observable<SVGAGiftData> effectsGift(); // 特效礼物
        Observable<NormalGiftData> normalGift(); // 普通礼物
        Observable<BgData> bgData(); // 背景数据
        Observable<Pair<Bitmap, Boolean>> roleImage(); // 获取一张直播间人物图片，用户更换形象使用
        Observable<Bitmap> roleEmoji(); // 获取一张人物表情图片，用于直播间显示

        //--------------------------------------------------------------------
        // 异常处理
        //--------------------------------------------------------------------
        Observable<String> toast();
        Observable<LiveError> fatalError(); // 致命性异常，必须处理
        Observable<Integer> volumeData();
    }

    interface Input {
        //--------------------------------------------------------------------
        // 房间
        //--------------------------------------------------------------------
        void refresh(@NonNull String id); // 刷新直播间
        void checkLiveState(@NonNull String role); // 检查直播间状态
        void startTick(); // 启动计时器
        void sendMessage(@NonNull LiveTextMessage message); // 发送弹幕
        void sendCoinRain(@NonNull LiveCoinRainMessage message); // 发送金币雨
        void changeCharacterPart(@NonNull CharacterPartData data); // 更新形象部件
        void changeBg(@NonNull BgFormData data); // 更换背景
        void stopLive(@NonNull String hashId); // 停止直播
        /**
         * Takes the same raw byte[] form that QiniuStreamingManager.OnVolumeChangeCallback
         * delivers, so audio buffers can be passed straight through.
         */
        void volumeChange(byte[] data);
    }
}
