package com.evneren.gugu.data.repository;

import com.evneren.gugu.data.local.impl.ChannelSearchHistoryDataSourceImpl;
import com.evneren.gugu.data.model.channel.ChannelInfo;
import com.evneren.gugu.data.model.channel.ChannelRewardMember;
import com.evneren.gugu.data.remote.api.ChannelApi;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import java.util.ArrayList;
import java.util.List;

public class ChannelRepository {

    public ChannelRepository(ChannelApi channelApi, ChannelSearchHistoryDataSourceImpl channelSearchHistoryDataSourceImpl) {
        // MANUAL
    }

    public Object addRecommender(String text, String text1) {
        // MANUAL
    }

    public Object addRewarder(String text, String text1) {
        // MANUAL
    }

    public void appendHistory(String text) {
        // MANUAL
    }

    public Object checkApplyChannelPermiss(String text) {
        // MANUAL
    }

    public Object checkSaveReward(String text, int value) {
        // MANUAL
    }

    public void clearAllHistory() {
        // MANUAL
    }

    public ObservableSource<? extends T1> followChannelList(String text, int value, int value2, int value3) {
        // MANUAL
    }

    public Object gainChannelTaskReward(String text, int value) {
        // MANUAL
    }

    public Object getAuthorRewardInfo(String text) {
        // MANUAL
    }

    public Object getChannelTaskList(String text) {
        // MANUAL
    }

    public Object getChannelWealthInfo(String text) {
        // MANUAL
    }

    public Object getInnerChannelInfo(String text) {
        // MANUAL
    }

    public Object getLastChannelRewardLog(String text, int value) {
        // MANUAL
    }

    public Object getMemberContributeIfo(String text, String text1) {
        // MANUAL
    }

    public Object getMemberList(String text, int value, int value2, int value3) {
        // MANUAL
    }

    public Object getRewardAuthorList(String text, int value, int value2) {
        // MANUAL
    }

    public Object getRewarderList(String text, int value, int value2, int value3) {
        // MANUAL
    }

    public Object listHistory() {
        // MANUAL
    }

    public Object postWorksToChannel(int value, String text, String text2) {
        // MANUAL
    }

    public void removeHistory(String text) {
        // MANUAL
    }

    public Object rewardMemberList(String text) {
        // MANUAL
    }

    public Object saveChannelReward(String text, int value, ArrayList<ChannelRewardMember> arrayList) {
        // MANUAL
    }

    public Observable<List<ChannelInfo>> search(String text, int value) {
        // MANUAL
    }

    public ObservableSource<? extends T2> searchChannelList(String text, int value, String text2, int value3, int value4) {
        // MANUAL
    }

    public Object submitChannel(String text, int value, int value2) {
        // MANUAL
    }

    public Object subscribe(String text) {
        // MANUAL
    }

    public Object unSubscribe(String text) {
        // MANUAL
    }
}
