/*
 * Loads one existing magazine stage and sends each later edit back to the server. init reads the
 * magazine and stage IDs from the Intent, fetches the stage detail, and fills the inherited theme,
 * tags, cover and comic-group list from it. isInit becomes true only after that load succeeds.
 * Theme, tag and cover changes all lead to syncStageInfo, which sends the whole current stage
 * state in one edit call. Sorting and adding comic groups hand off to other activities, and
 * deleting a group goes through a confirmation dialog and a separate delete call.
 */
package com.evneren.gugu.modules.club.controller;

import android.content.Intent;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.activity.ComicClubSerialsDragActivity;
import com.evneren.gugu.modules.club.activity.MagazineStageAddComicUserListActivity;
import com.evneren.gugu.modules.club.activity.MagazineStageMgrActivity;
import com.evneren.gugu.modules.club.api.MagazineStageDetailApi;
import com.evneren.gugu.modules.club.api.MagazineStageManagerApi;
import com.evneren.gugu.modules.club.model.MagazineStageComicGroup;
import com.evneren.gugu.modules.club.model.MagazineStageDetail;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

/**
 * 编辑阶段Controller
 */
public class EditMagazineStageController extends MagazineStageMgrActivity.AbsMagazineStageManagerController {

    private String magazineID;
    private int stageID;
    /**
     * Set only after a successful detail load. onUpdateCoverImg checks it, so cover updates that
     * arrive before then, including any during the load itself, are not sent to the server.
     */
    private boolean isInit = false;

    private MagazineStageDetailApi magazineStageDetailApi;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void init(Intent intent) {
        super.init(intent);
        magazineID = intent.getStringExtra("extra_magazine_id");
        // Gives -1 when the extra is missing, and the value is passed unchecked to every stage
        // request below.
        stageID = intent.getIntExtra("extra_magazine_stage_id", -1);

        magazineStageDetailApi = new MagazineStageDetailApi(mViewHandler.getActivity());
        mViewHandler.setTitleBar(R.string.magazine_edit_stage);
        mViewHandler.getActivity().showLoadingDialog();
        mViewHandler.showAddComicGroup(false);
        mViewHandler.setBtnAction(R.string.magazine_stage_add_comic_group);

        mViewHandler.getActivity().showLoadingDialog();
        // The loading dialog is dismissed on both success and failure. On failure the fields stay
        // unfilled and isInit stays false, so later cover changes are never synced.
        magazineStageDetailApi.getStageInfo(stageID, new MagazineStageDetailApi.IMagazineStageDetail() {
            @Override
            public void onGetMagazineStageDetailSuccess(MagazineStageDetail data) {
                // The inherited fields are filled before the view, so later syncs send the same
                // values the user sees.
                strStageTheme = data.getTitle();
                tags = data.getTags_arr();
                setCoverImg(data.getTitle_image());
                mViewHandler.setStageTheme(strStageTheme);
                mViewHandler.setTags(tags);
                updateAllComicGroup(data.getGroup_list());
                mViewHandler.getActivity().dismissLoadingDialog();
                // Set last, once cover, theme, tags and groups are all in place.
                isInit = true;
            }

            @Override
            public void onGetMagazineStageDetailFail(String msg) {
                mViewHandler.getActivity().dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onUpdateTheme() {
        // Theme and tag changes sync straight away, without the isInit check used for the cover.
        syncStageInfo();
    }

    @Override
    protected void onUpdateTags() {
        syncStageInfo();
    }

    @Override
    protected void onUpdateCoverImg() {
        if(isInit){
            syncStageInfo();
        }
    }

    /**
     * Opens the drag-sort screen with the current group list and stage ID, under request code
     * 1003.
     */
    @Override
    protected void onSort() {
    //        进入排序
        ComicClubSerialsDragActivity.open(mViewHandler.getActivity(),
                1003, stageID, comicSerialList);
    }

    /**
     * Passes the same list and stage ID to the add screen under request code 1004. onBtnAction
     * reuses this, matching the button label set in init.
     */
    @Override
    protected void onAddComicGroup() {
        MagazineStageAddComicUserListActivity.open(mViewHandler.getActivity(),
                1004, stageID, comicSerialList);
    }

    @Override
    public void onDelComicGroup(final MagazineStageComicGroup data) {
        showDelComicGroupDialog(new BaseDialog.OnRightBtnClickListener() {
            @Override
            public void onRightBtn() {
                mViewHandler.getActivity().showLoadingDialog();
                // The local entry is removed only after the server confirms, and then the group
                // count and adapter are refreshed. On failure the list is unchanged and only the
                // dialog closes.
                magazineStageManagerApi.delComicGroup(stageID, data.getGroup_id(), new MagazineStageManagerApi.IManageMagazineStage() {
                    @Override
                    public void onManageSuccess(String msg) {
                        CreateUtils.trace(this, msg, msg);
                        comicSerialList.remove(data);
                        refreshStageComicGroupCount();
                        magazineStageComicAdapter.notifyDataSetChanged();
                        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A726);
                        mViewHandler.getActivity().dismissLoadingDialog();
                    }

                    @Override
                    public void onManageFail(String msg) {
                        mViewHandler.getActivity().dismissLoadingDialog();
                    }
                });
            }
        });
    }

    @Override
    protected void onBtnAction() {
        onAddComicGroup();
    }

    /**
     * Joins tag IDs with commas and no trailing separator. For example, IDs "3", "7" and "9" give
     * "3,7,9", and an empty list gives "".
     */
    private String getTagsData(List<ChannelTag> tags){
        String tagIds = "";
        for ( int i = 0; i < tags.size(); i++ ){
            if ( i == 0 ){
                tagIds = tags.get(i).getTag_id();
            }else {
                tagIds += "," + tags.get(i).getTag_id();
            }
        }
        return tagIds;
    }

    private void syncStageInfo(){
        mViewHandler.getActivity().showLoadingDialog();
        // Sends the full current state, meaning theme, joined tag IDs and cover, not just the
        // field that changed.
        magazineStageManagerApi.editStage(stageID, magazineID, strStageTheme, getTagsData(tags), strCoverImg, new MagazineStageManagerApi.IManageMagazineStage() {
            @Override
            public void onManageSuccess(String msg) {
                CreateUtils.trace(this, msg, msg);
                mViewHandler.getActivity().dismissLoadingDialog();
            }

            @Override
            public void onManageFail(String msg) {
                mViewHandler.getActivity().dismissLoadingDialog();
            }
        });
    }
}
