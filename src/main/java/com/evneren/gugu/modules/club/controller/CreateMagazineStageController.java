/*
 * Runs the "create magazine stage" screen on top of a shared stage manager base. That base
 * supplies the theme, cover, tags, comic list, adapter and API fields that this code reads. Sort
 * and add open other activities with request codes and the current comic list. Delete asks for
 * confirmation and then removes the group locally. Submitting checks the inputs before calling
 * createStage. Back press warns only when the user has entered something.
 */
package com.evneren.gugu.modules.club.controller;

import android.content.Intent;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.widget.BaseDialog;
import com.evneren.gugu.data.model.channel.ChannelTag;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.activity.ComicClubSerialsDragActivity;
import com.evneren.gugu.modules.club.activity.MagazineStageAddComicUserListActivity;
import com.evneren.gugu.modules.club.activity.MagazineStageMgrActivity;
import com.evneren.gugu.modules.club.api.MagazineStageManagerApi;
import com.evneren.gugu.modules.club.model.MagazineStageComicGroup;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

public class CreateMagazineStageController extends MagazineStageMgrActivity.AbsMagazineStageManagerController{
    /**
     * Read from the "extra_magazine_id" intent extra in init and sent with createStage.
     */
    private String magazineID;
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void init(Intent data) {
        super.init(data);
        magazineID = data.getStringExtra("extra_magazine_id");
        // Gives the view the base class's tag list right after the base init, so the tag area
        // starts from it.
        mViewHandler.setTags(tags);
    }

    @Override
    protected void onSort() {
        // Request code 1003 lets the returned result be told apart from the add flow's 1004.
        ComicClubSerialsDragActivity.open(mViewHandler.getActivity(),1003,comicSerialList);
    }

    @Override
    protected void onAddComicGroup() {
        MagazineStageAddComicUserListActivity.open(mViewHandler.getActivity(),1004,-1,comicSerialList);
    }

    @Override
    public void onDelComicGroup(final MagazineStageComicGroup data) {
        showDelComicGroupDialog(new BaseDialog.OnRightBtnClickListener() {
            @Override
            public void onRightBtn() {
                // The group is removed by object equality. The stage count is refreshed before the
                // adapter redraws, so both show the same list.
                comicSerialList.remove(data);
                refreshStageComicGroupCount();
                magazineStageComicAdapter.notifyDataSetChanged();
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A724);
            }
        });
    }

    /**
     * Joins tag ids with commas and no trailing separator, so ids "a" and "b" give "a,b". A null
     * or empty list gives "".
     */
    private String getTagsData(List<ChannelTag> tags) {
        String str_tag = "";
        if (tags != null) {//获取选中的标签
            for (int i = 0; i < tags.size(); i++) {
                if (i == 0) {
                    str_tag = tags.get(i).getTag_id();
                }else {
                    str_tag = str_tag + "," + tags.get(i).getTag_id();
                }
            }
        }
        return str_tag;
    }

    @Override
    protected void onBtnAction() {
        // Inputs are checked in this order: theme, then cover, then tags. Only the first missing
        // one is reported, and nothing is sent.
        if(TextUtils.isEmpty(strStageTheme)){
            CreateUtils.trace(this,"Create Magazine stage but theme is null",mViewHandler.getActivity().getString(R.string.error_magazine_create_stage_without_theme));
        }else if(TextUtils.isEmpty(strCoverImg)){
            CreateUtils.trace(this,"Create Magazine stage but cover is null",mViewHandler.getActivity().getString(R.string.error_magazine_create_stage_without_cover));
        }else {
            String str_tag = getTagsData(tags);
            if(TPUtil.isStrEmpty(str_tag)){
                CreateUtils.trace(this,"addGroup()",mViewHandler.getActivity().getString(R.string.error_magazine_stage_add_toast_notag));
                return ;
            }
            // The loading dialog is dismissed on both success and failure. On success the server
            // message is shown and the screen closes.
            mViewHandler.getActivity().showLoadingDialog();
            magazineStageManagerApi.createStage(
                    magazineID,
                    strStageTheme,
                    str_tag,
                    strCoverImg,
                    comicSerialList,
                    new MagazineStageManagerApi.IManageMagazineStage() {
                        @Override
                        public void onManageSuccess(String msg) {
                            mViewHandler.getActivity().dismissLoadingDialog();
                            CreateUtils.trace(this,msg,msg);
                            mViewHandler.getActivity().finish();
                        }

                        @Override
                        public void onManageFail(String msg) {
                            mViewHandler.getActivity().dismissLoadingDialog();
                        }
                    }
            );
        }
    }

    @Override
    public boolean onBackPressed() {
        // The screen counts as untouched when the theme and cover are empty, there are no comic
        // groups, and the tags are either empty or exactly "category:original". Returning false
        // then lets the default back handling close the screen.
        if(TextUtils.isEmpty(strCoverImg)
                && TextUtils.isEmpty(strStageTheme)
                && (TPUtil.isStrEmpty(getTagsData(tags)) || "category:original".equals(getTagsData(tags)))
                && comicSerialList.size() <= 0){
            return false;
        }else {
            String title = mViewHandler.getActivity().getString(R.string.serials_add_quit_warning_title);
            String msg = mViewHandler.getActivity().getString(R.string.magazine_stage_add_warning);
            String btnLeft = mViewHandler.getActivity().getString(R.string.cancel);
            String btnRight = mViewHandler.getActivity().getString(R.string.create_editor_nosave);
            // Returning true consumes the back press. The screen closes only if the user picks the
            // right button, which leaves without saving.
            mViewHandler.showConfirmDialog(
                    title,
                    msg,
                    btnLeft,
                    btnRight,
                    new BaseDialog.OnRightBtnClickListener() {
                        @Override
                        public void onRightBtn() {
                            mViewHandler.getActivity().finish();
                        }
                    });
        }
        return true;
    }

    @Override
    protected void onUpdateComicGroup() {
        super.onUpdateComicGroup();
        // The event is tracked after the base update has run.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A723);
    }
}
