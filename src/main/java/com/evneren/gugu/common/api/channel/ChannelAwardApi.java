/*
 * Declares the channel reward calls: listing a channel's reward members, and granting awards given
 * as member-to-amount pairs, both as RxJava observables.
 */
package com.evneren.gugu.common.api.channel;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.channel.ListChannelRewardMember;

import io.reactivex.Observable;

import java.util.Map;

public interface ChannelAwardApi {

    Observable<ListChannelRewardMember> listMember(@NonNull String channelId);

    Observable<Boolean> grantAward(@NonNull String channelId, @NonNull Map<String, Integer> memberAwards);
}
