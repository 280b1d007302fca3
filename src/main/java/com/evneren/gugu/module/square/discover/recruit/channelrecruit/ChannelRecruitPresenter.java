/*
 * Supplies pages for ChannelRecruitFragment's list. loadData is the hook ListMvpPresenter calls
 * with a page number, and it passes that page and an empty query string to the channel
 * repository's search. The View interface adds nothing beyond ListMvpView.
 */
package com.evneren.gugu.module.square.discover.recruit.channelrecruit;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.model.channel.ChannelInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;

import io.reactivex.Observable;

import java.util.List;

class ChannelRecruitPresenter extends ListMvpPresenter<ChannelRecruitPresenter.View, ChannelInfo> {

    ChannelRecruitPresenter(@NonNull View view) {
        super(view);
    }

    @Override
    protected Observable<List<ChannelInfo>> loadData(int page) {
        return RepositoryProvider.providerChannel().search("", page);
    }

    interface View extends ListMvpView<ChannelInfo> {

    }
}
