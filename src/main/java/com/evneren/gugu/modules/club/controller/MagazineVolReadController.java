/*
 * Drives the magazine instalment reading screen by loading one instalment's details and handing
 * them to a list fragment. Each resume registers this object for broadcast messages and requests
 * the details when the screen's instalment id is nonzero. The success callback fills the header
 * and title bar, then adds a RefreshAndLoadMoreFragment run by MagazineVolReadListController,
 * passing the whole detail object. A type 70 message repeats the request, and pausing unregisters
 * the receiver, so messages are handled only between resume and pause.
 */
package com.evneren.gugu.modules.club.controller;

import android.os.Bundle;

import com.evneren.gugu.common.utils.ReceiverUtils;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.activity.ComicClubMagazineVolReadActivity;
import com.evneren.gugu.modules.club.api.MagazineStageDetailApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.MagazineStageDetail;
import com.evneren.gugu.modules.create.game.CreateUtils;

public class MagazineVolReadController extends ComicClubMagazineVolReadActivity.AbsMagazineVolReadController
        implements MagazineStageDetailApi.IMagazineStageDetail,ReceiverUtils.MessageReceiver {

    /**
     * Created on the first resume and reused afterwards; it stays null before that.
     */
    private MagazineStageDetailApi magazineStageDetailApi;

    @Override
    public void onBack() {
        // Back only records an analytics event here.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A699);
    }

    @Override
    public void onPause() {
        super.onPause();
        ReceiverUtils.removeReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ReceiverUtils.addReceiver(this);
        if(null==magazineStageDetailApi){
            magazineStageDetailApi=new MagazineStageDetailApi(mViewHandler.getActivity());
        }
        // An id of 0 is traced and no request is made.
        if(mViewHandler.getInstalmentId()==0){
            CreateUtils.trace(this,"onResume() magazineId = 0");
        }else{
            magazineStageDetailApi.getDisplayStage(mViewHandler.getInstalmentId(),this);
        }

    }

    @Override
    public void onGetMagazineStageDetailSuccess(MagazineStageDetail result) {
        mViewHandler.setHeaderTitleImg(result.getTitle_image());
        mViewHandler.setHeadTitleText(result.getTitle());
        mViewHandler.setViewsCount(result.getViews());
        mViewHandler.setLikeCount(result.getLike());
        mViewHandler.setTitleBar(result.getTitle());
        // The serial count is the size of the group list, so getGroup_list() must not be null.
        mViewHandler.setSerialsCount(result.getGroup_list().size());

        // MagazineVolReadListController.initData reads the "list" key back from the fragment
        // arguments.
        Bundle bundle=new Bundle();
        bundle.putInt("instalmentId",mViewHandler.getInstalmentId());
        bundle.putSerializable("list",result);

        // Runs on every successful response, including those started by resume and by message 70.
        mViewHandler.addFragment(RefreshAndLoadMoreFragment.newInstance(MagazineVolReadListController.class,bundle));

    }

    @Override
    public void onGetMagazineStageDetailFail(String msg) {

    }

    @Override
    public void onMessage(int type, Bundle data) {
        // 70: magazine read page needs a refresh
        if(type==70 && magazineStageDetailApi!=null){
            magazineStageDetailApi.getDisplayStage(mViewHandler.getInstalmentId(),this);
        }
    }
}
