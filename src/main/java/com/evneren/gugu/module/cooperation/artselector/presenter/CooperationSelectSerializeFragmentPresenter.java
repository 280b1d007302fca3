/*
 * Loads paged ArtInfo lists of one serialize type for the picker fragment and returns the tapped
 * item to the host activity as its result. refresh starts again at page 1 and replaces the list,
 * while loadMore appends the next page. Both drop items whose IDs are in the fragment's "extra_id"
 * argument. dataList matches what the view shows, in the same order, so onClickItem can index it
 * by position. setSerializeType has to be called before the first load, because type is sent with
 * every request.
 */
package com.evneren.gugu.module.cooperation.artselector.presenter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.cooperation.ArtInfo;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.cooperation.artselector.CooperationSelectSerializeFragment;
import com.evneren.gugu.module.cooperation.artselector.contract.CooperationSelectSerializeFragmentContract;
import com.evneren.lib.app.mvp.MvpPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class CooperationSelectSerializeFragmentPresenter extends MvpPresenter<CooperationSelectSerializeFragment> implements CooperationSelectSerializeFragmentContract.Presenter {
    /**
     * Next page to request. refresh sets it to 1, and each non-empty response moves it forward by
     * one.
     */
    private int page;
    private List<ArtInfo> dataList = new ArrayList<>();

    public CooperationSelectSerializeFragmentPresenter(@NonNull CooperationSelectSerializeFragment mvpView) {
        super(mvpView);
    }

    /**
     * Sent unchanged to getGroupList; it stays 0 until setSerializeType is called.
     */
    private int type;
    @Override
    public void setSerializeType(int type) {
        this.type = type;
    }

    @Override
    public void refresh() {
        page = 1;
        RepositoryProvider.providerCooperation()
                .getGroupList(type, page)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        getView().showLoading();
                    }
                })
                .compose(this.<List<ArtInfo>>bindToLifecycle())
                .subscribe(new Consumer<List<ArtInfo>>() {
                    @Override
                    public void accept(List<ArtInfo> artInfos) throws Exception {
                        // A null or empty response shows the empty state but leaves dataList and
                        // page unchanged.
                        if (artInfos != null && artInfos.size() > 0) {
                            dataList.clear();
                            // The count is taken before filtering, so the page-size check sees
                            // what the server sent. Twenty items with 3 excluded keep load-more
                            // on, while 15 items turn it off.
                            int count = artInfos.size();
                            dataList.addAll(checkRepeatData(artInfos));
                            getView().resetData(dataList);
                            if (count < 20) {
                                getView().setEnableLoadmore(false);
                            }
                            // Every item in a non-empty first page may be an excluded ID, which
                            // leaves nothing to show.
                            if (dataList.size() == 0) {
                                getView().showEmpty();
                            }
                            page++;
                        } else {
                            getView().showEmpty();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().showLoadingFail();
                    }
                });
    }

    /**
     * Removes, in place, each item whose id equals any string in the "extra_id" argument, and
     * returns that same list. Without that argument the list is untouched. For example, ids a, b,
     * c with exclusion b give a, c.
     */
    private List<ArtInfo> checkRepeatData(List<ArtInfo> artInfoList) {
        String [] comicIdArr = getView().getArguments().getStringArray("extra_id");
        List<ArtInfo> repetitionList = new ArrayList<>();
        if (comicIdArr != null) {
            for (ArtInfo info : artInfoList) {
                for (int index = 0; index < comicIdArr.length; index++) {
                    if (StringUtil.isEqual(info.id, comicIdArr[index])) {
                        repetitionList.add(info);
                    }
                }
            }
            if (repetitionList.size() > 0) {
                artInfoList.removeAll(repetitionList);
            }
        }
        return artInfoList;
    }

    @Override
    public void loadMore() {
        // Unlike refresh, this shows no loading state. page only advances on success, so a failed
        // page is requested again on the next call.
        RepositoryProvider.providerCooperation()
                .getGroupList(type, page)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<List<ArtInfo>>bindToLifecycle())
                .subscribe(new Consumer<List<ArtInfo>>() {
                    @Override
                    public void accept(List<ArtInfo> artInfos) throws Exception {
                        if (artInfos != null && artInfos.size() > 0) {
                            int count = artInfos.size();
                            List<ArtInfo> newData = checkRepeatData(artInfos);
                            // The same filtered slice goes to both dataList and the view, which
                            // keeps them aligned for onClickItem.
                            dataList.addAll(newData);
                            getView().addData(newData);
                            if (count < 20) {
                                getView().setEnableLoadmore(false);
                            }
                            page++;
                        } else {
                            getView().setEnableLoadmore(false);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView().showLoadingFail();
                    }
                });
    }

    @Override
    public void onClickItem(int position) {
        boolean requestCooperation = false;
        if (getView().getArguments() != null) {
            requestCooperation = getView().getArguments().getBoolean("extra_data");
        }
        if (dataList.size() > 0) {
            ArtInfo info = dataList.get(position);
            // The first check that matches shows a toast and keeps the screen open. For example,
            // with the flag set, an item of type 3 with count 2 is refused.
            if (requestCooperation && info.hasCooperation == 1) {
                //需要申请合作，但含有正在合作中的作品
                ToastUtil.makeToast(getView().getString(R.string.frgment_cooperation_select_warn));
            } else if (requestCooperation && info.type == 3 && info.count < 3) {
                ToastUtil.makeToast(getView().getString(R.string.frgment_cooperation_select_comic_serialize_warn));
            } else if (requestCooperation && info.type == 13 && info.count < 1000) {
                ToastUtil.makeToast(getView().getString(R.string.frgment_cooperation_select_comic_plays_warn));
            } else {
                // Uses the "extra_data" key that handleChooseOnResult reads. Finishing the host
                // activity delivers the result to whoever started it.
                Intent intent = new Intent();
                intent.putExtra("extra_data", info);
                getView().getActivity().setResult(Activity.RESULT_OK, intent);
                getView().getActivity().finish();
            }
        }
    }
}
