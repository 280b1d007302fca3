/*
 * Loads topic categories and then pages of topics for the View that TopicListFragment implements.
 * refreshTypes fetches the type list, shows or hides the category bar, and only then calls
 * refresh(), so the topic list reloads only after the type request succeeds. loadData supplies
 * pages from the current fromType and regionType. For that reason, both setters must run before
 * refresh to take effect.
 */
package com.evneren.gugu.module.square.discover.topic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.model.post.topic.TopicInfo;
import com.evneren.gugu.data.model.post.topic.TopicType;
import com.evneren.gugu.data.model.post.topic.TopicTypeList;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.app.lifecycle.LifecycleEvent;
import com.evneren.lib.app.mvp.ListMvpPresenter;
import com.evneren.lib.app.mvp.ListMvpView;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

class ChildTopicPresenter extends ListMvpPresenter<ChildTopicPresenter.View, TopicInfo> {

    /**
     * The default of 2 matches the fallback TopicListFragment uses when its argument is missing.
     */
    private int fromType = 2;
    @Nullable
    private String regionType;

    ChildTopicPresenter(@NonNull View view) {
        super(view);
    }

    void setFromType(int fromType) {
        this.fromType = fromType;
    }

    void setRegionType(@Nullable String regionType) {
        this.regionType = regionType;
    }

    void refreshTypes() {
        RepositoryProvider.providerPost().getTopicTypeList()
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showLoadingTypes();
                    }
                })
                .subscribe(new Consumer<TopicTypeList>() {
                    @Override
                    public void accept(TopicTypeList topicTypeList) throws Exception {
                        getView().hideLoadingTypes();
                        // The bar appears only when the server flag is exactly 1 and at least one
                        // type exists.
                        if (topicTypeList.isShow == 1 && !CollectionUtils.isEmpty(topicTypeList.types)) {
                            getView().showTypes(topicTypeList.types);
                        } else {
                            getView().hideTypes();
                        }
                        // The list is refreshed in both branches, after the category bar's state
                        // is settled.
                        refresh();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.e(e);
                        getView().hideLoadingTypes();
                        // The list is not refreshed on error, and the fragment's retry button
                        // calls refreshTypes again.
                        getView().showLoadingTypesError();
                    }
                });
    }

    @Override
    protected Observable<List<TopicInfo>> loadData(int page) {
        return RepositoryProvider.providerPost().getTopicList(fromType, regionType, page);
    }

    interface View extends ListMvpView<TopicInfo> {
        void showTypes(List<TopicType> types);
        void hideTypes();
        void showLoadingTypes();
        void hideLoadingTypes();
        void showLoadingTypesError();
    }
}
