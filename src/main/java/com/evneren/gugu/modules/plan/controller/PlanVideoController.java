/*
 * Drives a plan's video screen through the view handler given to the constructor. onRefresh shows
 * a loading dialog, fetches the video info for the handler's plan id, then also requests the user
 * management list, and pushes the address, an editor line and the user's permission back to the
 * handler. onSave posts the handler's current web address and re-runs onRefresh on success. An
 * activity result reloads only the user list, onPlay opens the address in a web view, and
 * showRemindDialog reuses one lazily built dialog.
 */
package com.evneren.gugu.modules.plan.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserManageItem;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserListVal;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.activity.PlanVideoActivity;
import com.evneren.gugu.modules.plan.api.PlanUserManageApi;
import com.evneren.gugu.modules.plan.model.PlanVideo;
import com.evneren.gugu.modules.web_h5.WebViewActivity;
import com.evneren.lib.core.common.HtmlStringBuilder;

public class PlanVideoController extends PlanVideoActivity.AbsPlanVideoController {
    /**
     * Created on the first showRemindDialog call and reused afterwards.
     */
    private ComicClubQuitDialog quitDialog;
    /**
     * Kept as a field, so every save goes through this same request object.
     */
    private Request updateVideoRequest = Request.build("?m=Api&c=Work&a=edit_work_video");
    /**
     * Shared by every refresh; cleared right after each build so the next editor line starts
     * empty.
     */
    private HtmlStringBuilder builder = new HtmlStringBuilder();
    private Request planVideoInfoRequest = Request.build("?m=Api&c=Work&a=get_work_video_info");
    private PlanUserManageApi planUserManageApi;

    public PlanVideoController(BaseActivity handler) {
        super(handler);
        planUserManageApi = new PlanUserManageApi(handler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK triggers a reload, and it refreshes the user list
        // alone, not the video info.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            getUserPost();
    }

    @Override
    public void onRefresh() {
        // Both callbacks of both requests, failures included, call dismissLoadingDialog, so the
        // dialog never depends on a single request returning successfully.
        mViewHandler.getActivity().showLoadingDialog();
        planVideoInfoRequest.setMethod(0);
        planVideoInfoRequest.addUrlParams("work_id", mViewHandler.getPlanId())
                .setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        mViewHandler.getActivity().dismissLoadingDialog();
                        // An unsuccessful result only closes the dialog; the view keeps whatever
                        // it showed before.
                        if (!result.isSuccess())
                            return;
                        mViewHandler.setNoEditState();
                        PlanVideo planVideo = result.getSuccess(PlanVideo.class);
                        mViewHandler.setAddress(planVideo.getContent());
                        // With nickname "Ann" and mtime "T", the built text is "Ann T添加": one
                        // space from appendSpace and none before the suffix.
                        builder.appendStr(planVideo.getNickname())
                                .appendSpace()
                                .appendStr(planVideo.getMtime())
                                .appendStr("添加");
                        mViewHandler.setEditName(builder.build());
                        // Without this the next refresh would append to the previous editor line.
                        builder.clear();
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                        mViewHandler.getActivity().dismissLoadingDialog();
                    }
                }).sendRequest();
        // Sent right after the video request is queued, without waiting for its callback.
        getUserPost();
    }

    private void getUserPost() {
        planUserManageApi.getUserManageList(SettingsManagement.getComicClubId(),
                mViewHandler.getPlanId(),
                1,
                new PlanUserManageApi.IPlanUserManageApiCallback() {
                    @Override
                    public void onGetUserManageListSuccess(ComicProjectUserListVal list) {
                        // The permission is computed from the list's entries before the list
                        // itself is handed to the view.
                        mViewHandler.setUserPermission(ComicProjectUserManageItem.onGetIsAdmin(list.projectUserValList));
                        mViewHandler.getActivity().dismissLoadingDialog();
                        mViewHandler.setUserPost(list);
                    }

                    @Override
                    public void onFail(Exception e, String msg) {
                        mViewHandler.getActivity().dismissLoadingDialog();
                    }
                });
    }

    @Override
    public void showRemindDialog() {
        if (quitDialog == null)
            quitDialog = new ComicClubQuitDialog(mViewHandler.getActivity());
        String message = mViewHandler.getActivity().getString(R.string.planning_video_warning);
        String leftBtn = mViewHandler.getActivity().getString(R.string.quit_ok);
        String rightBtn = mViewHandler.getActivity().getString(R.string.gugu_ada_btn_ok);
        // Reconfigured on every call, so texts from string resources are reapplied with an empty
        // title.
        quitDialog.setOneRightBtn();
        quitDialog.setDialogMsg("", message, leftBtn, rightBtn);
        quitDialog.show();
    }

    @Override
    public void onSave() {
        updateVideoRequest.addBodyParams("work_id", mViewHandler.getPlanId())
                .addBodyParams("video_url", mViewHandler.getWebAddress())
                .setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        // Skips the refresh when the activity is finishing, so a late save
                        // response does not show a loading dialog on a closing screen.
                        if (!mViewHandler.getActivity().isFinishing())
                            PlanVideoController.this.onRefresh();
                    }

                    @Override
                    protected void onFail(Exception e, String msg) {
                    }
                }).sendRequest();
    }

    @Override
    public void onPlay() {
        String address = mViewHandler.getWebAddress();
        // Null or empty addresses are traced and no web view is opened.
        if (TextUtils.isEmpty(address)) {
            CreateUtils.trace(this, "onPlay() 视频地址为空", "视频地址为空");
            return;
        }
        // The page title is this fixed literal, not taken from the video data.
        WebViewActivity.open(mViewHandler.getActivity(), "企划视频", address);
    }
}
