/*
 * Shows a magazine in edit mode and handles its header actions. Each onResume re-requests the
 * magazine info. On success the parsed data is kept, its magazine ID is stored in Settings, the
 * header is redrawn and a new instalments fragment is attached. Submit and edit depend on that
 * loaded data, and both submit and add read the magazine ID from Settings rather than from the
 * view.
 */
package com.evneren.gugu.modules.club.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.modules.club.ComicClubQuitDialog;
import com.evneren.gugu.modules.club.activity.ComicClubAddMagazineActivity;
import com.evneren.gugu.modules.club.activity.MagazineActivity;
import com.evneren.gugu.modules.club.activity.MagazineFollowListActivity;
import com.evneren.gugu.modules.club.activity.MagazineStageMgrActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.MagazineInfoData;
import com.evneren.gugu.modules.create.game.CreateUtils;

/**
 * 编辑杂志Controller
 */
public class MagazineEditController extends MagazineActivity.AbsMagazineController {
    private Request magazineInfoRequest;
    private Request magazineApplyRequest;
    /**
     * Holds the last loaded magazine info. It is null until the first successful info request and
     * is updated in place when a submission succeeds.
     */
    private MagazineInfoData data;
    /**
     * Created on the first confirmation that needs it and reused afterwards.
     */
    private ComicClubQuitDialog dialog;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the edit or stage screens reloads the header
        // and instalment list.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void initData() {
        // The request object is built once and reused, and the magazine_id parameter is added
        // before each send.
        if (magazineInfoRequest == null) {
            magazineInfoRequest = Request.build("?m=Api&c=Magazine&a=magazine_info").setMethod(0)
                    .setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            data = JSONHelper.fromJson(result.getData().toString(), MagazineInfoData.class);
                            // Stored here because onSubmit and onAdd read the magazine ID from
                            // Settings, not from the view handler.
                            Settings.setMagazineId(data.getMagazine_id());
                            mViewHandler.setHeaderView(data, getMode());
                            Bundle bundle = new Bundle();
                            bundle.putInt("instalments_num", data.getInstalments_num());
                            // The instalment count reaches the fragment through its argument
                            // Bundle, and each successful load attaches a new fragment.
                            Fragment fragment = RefreshAndLoadMoreFragment.newInstance(MagazineInstalmentsEditController.class, bundle);
                            mViewHandler.setFragment(fragment);
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                            CreateUtils.trace(MagazineEditController.this, "initData() onFail() 网络异常");
                        }
                    });
        }
        magazineInfoRequest.addUrlParams("magazine_id", mViewHandler.getMagazineId());
        magazineInfoRequest.sendRequest();
    }

    @Override
    public void onBack() {

    }

    @Override
    public int getMode() {
        // Each call also sets mode 1 on the view handler, so every header redraw reasserts edit
        // mode.
        mViewHandler.setMode(1);
        return 1;
    }

    @Override
    public void onClubAndFollow() {
        CreateUtils.trace(this, "onClubAndFollow() 订阅列表");
        MagazineFollowListActivity.open(mViewHandler.getActivity());
    }

    @Override
    public void onSubmit() {
        super.onSubmit();
        CreateUtils.trace(this, "onSubmit() 投稿");
        if (magazineApplyRequest == null) {
            magazineApplyRequest = Request.build("?m=Api&c=Magazine&a=featured_apply").setMethod(0)
                    .setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // On success the local apply status becomes 1 and the header is
                            // redrawn without re-fetching the info.
                            if (result.isSuccess()) {
                                CreateUtils.trace(MagazineEditController.this, "onSubmit() 投稿成功", mViewHandler.getActivity().getResources().getString(R.string.magazine_apply));
                                data.setApply_status(1);
                                mViewHandler.setHeaderView(data, getMode());
                            }
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {

                        }
                    });
        }
        // Without loaded info there is no apply status to check, so nothing is sent.
        if (data == null) {
            CreateUtils.trace(this, "onSubmit() data == null");
            return;
        }
        // Apply status 5 asks for confirmation first, and the request is sent only from the
        // dialog's left button. Any other status sends at once.
        if (data.getApply_status() == 5) {
            if (dialog == null) {
                dialog = new ComicClubQuitDialog(mViewHandler.getActivity());
            }
            String title = "";
            String t = mViewHandler.getActivity().getResources().getString(R.string.magazine_apply_hint);
            String l = mViewHandler.getActivity().getResources().getString(R.string.create_editor_yes);
            String r = mViewHandler.getActivity().getResources().getString(R.string.create_editor_bu);
            dialog.setDialogMsg(title, t, l, r);
            dialog.setOnLeftBtnClickListener(new BaseDialog.OnLeftBtnClickListener() {
                @Override
                public void onLeftBtn() {
                    magazineApplyRequest.addUrlParams("magazine_id", Settings.getMagazineId());
                    magazineApplyRequest.sendRequest();
                }
            });
            dialog.show();
        } else {
            magazineApplyRequest.addUrlParams("magazine_id", Settings.getMagazineId());
            magazineApplyRequest.sendRequest();
        }
    }

    @Override
    public void onEdit() {
        super.onEdit();
        CreateUtils.trace(this, "onEdit() 编辑");
        // Only a stored club post of 1 opens the editor, with a copy of the loaded data. Other
        // values only trace the insufficient-permissions message.
        if (Settings.getComicClubPost() == 1) {
            if (data != null) {
                ComicClubAddMagazineActivity.open(mViewHandler.getActivity(), Settings.getComicClubId(), data.getMagazineCopy());
            } else {
                CreateUtils.trace(this, "onEdit() data == null");
            }
        } else {
            String errorText = mViewHandler.getActivity().getResources().getString(R.string.comic_club_member_detail_insufficient_permissions);
            CreateUtils.trace(this, errorText, errorText);
        }
    }

    @Override
    public void onAdd() {
        super.onAdd();
        CreateUtils.trace(this, "onAdd() 新增一格");
        // A stored post of 2 gets the magazine_apply_member message, and every other value opens
        // stage creation for the stored magazine ID.
        if (Settings.getComicClubPost() == 2) {
            CreateUtils.trace(this, "onSubmit() 当前身份为普通成员，权限不足", mViewHandler.getActivity().getResources().getString(R.string.magazine_apply_member));
        } else {
            CreateUtils.trace(this, "onAdd() 新增一格");
            MagazineStageMgrActivity.createMagazineStage(mViewHandler.getActivity(), Settings.getMagazineId());
        }
    }
}
