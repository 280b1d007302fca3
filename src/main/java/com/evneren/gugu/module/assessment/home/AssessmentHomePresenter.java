/*
 * Loads the assessment home page and drives the view through the contract. fetchForPageData takes
 * the repository's home info, reshapes it into a HomeData with a header and typed list rows, and
 * hands it to mView on the main thread. It then opens a done dialog when the user flag is set.
 * transformMyIDAsAnEditor calls the repository's conversion and, on success, shows the editor home
 * page with the value the caller passed in. The open* methods only forward to the view, and both
 * repository chains pass through bindToLifecycle before switching to the main thread.
 */
package com.evneren.gugu.module.assessment.home;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.data.model.assessment.AssessmentHomeInfo;
import com.evneren.gugu.data.model.assessment.AssessmentItem;
import com.evneren.gugu.data.repository.AssessmentRepository;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.assessment.home.data.HomeData;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

class AssessmentHomePresenter extends AssessmentHomeContract.Presenter {
    /**
     * Obtained once in the constructor and shared by both repository calls.
     */
    private final AssessmentRepository repository;
    AssessmentHomePresenter(@NonNull AssessmentHomeContract.View view) {
        super(view);
        this.repository = RepositoryProvider.providerAssessmentRepository();
    }

    /**
     * Offline sample data that can stand in for the home info request.
     */
    @VisibleForTesting
    private Observable<AssessmentHomeInfo> mockAssessmentHomeInfo() {
        // Emits one fixed JSON document and parses it into the model, subscribing on the io
        // scheduler, so the parse runs there as well.
        return Observable.just("{\"user_info\":{\"user_id\":\"1\",\"avatar\":\"app/users/avatars/tem_1492689997294.jpg\",\"is_editor\":0,\"fame_value\":410},\"level_list\":[{\"title\":\"实习\",\"fame_value\":0},{\"title\":\"编辑\",\"fame_value\":200},{\"title\":\"主编\",\"fame_value\":400}],\"assess_list\":[{\"type\":1,\"title\":\"考核一\",\"cur_fame_value\":5,\"max_fame_value\":25,\"status\":1},{\"type\":2,\"title\":\"考核二\",\"cur_fame_value\":25,\"max_fame_value\":25,\"status\":2},{\"type\":3,\"title\":\"漫评\",\"cur_fame_value\":25,\"max_fame_value\":25,\"status\":1}],\"newest_info\":null}")
                .map(new Function<String, AssessmentHomeInfo>() {
                    @Override
                    public AssessmentHomeInfo apply(String s) {
                        return JSONHelper.fromJson(s, AssessmentHomeInfo.class);
                    }
                }).subscribeOn(Schedulers.io());
    }

    @Override
    void fetchForPageData(boolean forceLoading) {
        // Shown before the request starts. The success path hides it again, while the error path
        // reports through showLoadingError instead.
        mView.showForceLoading(forceLoading);

        repository
                .assessmentHomeInfo()
                .map(new Function<AssessmentHomeInfo, HomeData>() {
                    @Override
                    public HomeData apply(AssessmentHomeInfo model) {
                        // Header comes from the user and the level list; rows come from the
                        // assessment items.
                        HomeData homeData = new HomeData();
                        HomeData.Header header = new HomeData.Header();
                        header.user = model.user;
                        header.levelList = model.prestigeLevels;
                        homeData.headerInfo = header;
                        // model.user must be non-null here, because it is read for this flag and
                        // later by the header view. The flag is true only for the exact value 1.
                        homeData.isMajorEditor = model.user.toBeEditorInt == 1;
                        // With a null or empty item list, listItems stays null, so code reading
                        // HomeData must handle a null list.
                        if (model.assessmentItems != null && !model.assessmentItems.isEmpty()) {
                            List<HomeData.Item> itemList = new ArrayList<>();
                            for (AssessmentItem assessmentItem : model.assessmentItems) {
                                HomeData.Item item = new HomeData.Item();
                                // Type 3 rows become task rows carrying the rank comment message
                                // as extra. Every other type, unknown ones included, becomes an
                                // assessment row with no extra. For example, items of types 1, 2,
                                // 3 give ASSESSMENT, ASSESSMENT, TASK in that order.
                                if (assessmentItem.type == 3) {
                                    item.type = HomeData.Item.TYPE_TASK;
                                    item.extra = model.rankCommentMessage;
                                } else {
                                    item.type = HomeData.Item.TYPE_ASSESSMENT;
                                }
                                item.data = assessmentItem;
                                itemList.add(item);
                            }
                            homeData.listItems = itemList;
                        }
                        return homeData;
                    }
                })
                .compose(this.<HomeData>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HomeData>() {
                    @Override
                    public void accept(HomeData data) {
                        mView.showForceLoading(false);
                        mView.bindPageData(data);
                        // When the flag is set, the done dialog opens right after binding, with
                        // the user's current prestige value.
                        if (data.isMajorEditor) {
                            mView.showAssessmentDoneDialog(data.headerInfo.user.prestigeValue);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        // Errors from the request and from the mapping above both land here. The
                        // message handed to the view can be null.
                        e.printStackTrace();
                        mView.showLoadingError(e.getMessage());
                    }
                });
    }

    @Override
    void openIntroDialog() {
        mView.showIntroDialog();
    }

    @Override
    void transformMyIDAsAnEditor(final int prestigeValue) {
        // The emitted value is ignored; only success versus failure matters.
        repository.convertToMajorEditor()
                .compose(this.<Object>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        // Uses the prestige value supplied by the caller, not one read back from
                        // the server.
                        mView.showEditorHomePage(prestigeValue);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        // A failure only shows a toast; the page stays as it was.
                        ToastUtils.show(throwable.getMessage());
                    }
                });
    }

    @Override
    public void openChallengeByType(int type) {
        mView.showChallengeByType(type);
    }

    @Override
    public void openCommentTask() {
        mView.showCommentTask();
    }

    @Override
    public void openMyPrestigePage() {
        mView.showMyPrestigePage();
    }

}
