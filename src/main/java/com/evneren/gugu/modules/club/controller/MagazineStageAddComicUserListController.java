/*
 * Lists the users of the current comic club, one row each with avatar, nickname and comic group
 * count, as the first step in adding comic groups to a magazine stage. The stage id and the
 * stage's current comic group list arrive as fragment arguments in onActivityCreated. Tapping a
 * row opens that user's group list screen with both values, using request code 1001. When that
 * screen returns OK, its updated list replaces the stored one and becomes this activity's result,
 * so changes made across several users build up and reach the caller. Each refresh replaces the
 * rows with the users from one request for the club id held in Settings.
 */
package com.evneren.gugu.modules.club.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.qiniu.QiniuApi;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.club.activity.MagazineUserComicGroupListActivity;
import com.evneren.gugu.modules.club.api.ComicClubMagazineShowListApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ComicClubMagaineShowList;
import com.evneren.gugu.modules.club.model.MagazineStageComicGroup;

import java.util.ArrayList;

public class MagazineStageAddComicUserListController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController implements ComicClubMagazineShowListApi.ComicClubMagaineShowListApiCallBack {
    private Context mContext;
    /**
     * Reused for every returned list; it is only filled and set as the activity result when a
     * child screen comes back with RESULT_OK.
     */
    private Intent result = new Intent();

    /**
     * Holds -1 when the arguments carry no stage id; it is passed unchanged to every group list
     * screen opened from this one.
     */
    private int stageId;
    /**
     * Starts as the list from the arguments and is replaced by each child's returned list, so the
     * next row tapped sends the latest selection.
     */
    private ArrayList<MagazineStageComicGroup> magazineStageComicGroups;
    private ComicClubMagazineShowListApi mComicClubMagazineShowListApi;

    public MagazineStageAddComicUserListController(Fragment fragment) {
        super(fragment);
        mContext = fragment.getContext();
        mComicClubMagazineShowListApi = new ComicClubMagazineShowListApi(fragment.getActivity(),this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both fields stay unset until this runs, so a row click that comes before
        // onActivityCreated would send default values.
        stageId = fragment.getArguments()
                .getInt("extra_magazine_stage_id", -1);
        magazineStageComicGroups = (ArrayList<MagazineStageComicGroup>) fragment
                .getArguments().getSerializable("extra_magazine_stage_comic_list");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Same request code that the row click in the holder passes to the group list screen.
            case 1001:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Replacing the field before setResult keeps the two in step: the caller
                    // receives the same list the next opened screen will start from.
                    magazineStageComicGroups = (ArrayList<MagazineStageComicGroup>) data
                            .getSerializableExtra("extra_magazine_stage_comic_list");
                    result.putExtra("extra_magazine_stage_comic_list", magazineStageComicGroups);
                    mViewHandler.getActivity().setResult(Activity.RESULT_OK, result);
                }
                break;
        }
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.recyclerview_comic_club_magazine_show_item;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new ComicClubMagazineShowHolderView(view);
    }

    @Override
    public void onRefresh() {
        // Called with no image or text resource while the request runs; an empty success later
        // swaps in the fail drawable and the no-data text.
        mViewHandler.setEmptyViewLoading(0, 0);
        mComicClubMagazineShowListApi.initData(Settings.getComicClubId());
    }


    @Override
    public void onLoadMore() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onComicClubMagazineShowListApiSucceed(ComicClubMagaineShowList.ComicClubMagazineShowListData data) {
        // A refresh replaces all rows instead of appending, so repeated pulls never duplicate
        // users.
        mDataList.clear();
        mDataList.addAll(data.getUser_list());
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        //如果为空显示无数据提示
        if (mDataList.size() <= 0) {
            mViewHandler.setEmptyViewLoading(R.drawable.loading_fail, R.string.gugu_datanull_bottom_text);
        }
    }

    @Override
    public void onComicClubMagaineShowListApiNetworkError() {
        // One handler serves both errors and resets both the refresh and the load-more indicators,
        // whichever one was running.
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    @Override
    public void onComicClubMagaineShowListApiServiceError() {
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    private class ComicClubMagazineShowHolderView extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder implements View.OnClickListener {
        private SimpleDraweeView mSimpleDraweViewIcon;
        private TextView mTextViewTitle;
        private TextView mTextViewGroup;
        private TextView mTextViewMe;
        private TextView mTextViewName;
        /**
         * 30dp in pixels, used as both width and height when a Qiniu path avatar is resized.
         */
        private int mWidth = ScreenUtil.dpToPx(30);


        public ComicClubMagazineShowHolderView(View itemView) {
            super(itemView);
            mSimpleDraweViewIcon = (SimpleDraweeView) itemView.findViewById(R.id.simpleDraweeViewIcon);
            mTextViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            mTextViewName = (TextView) itemView.findViewById(R.id.textViewName);
            mTextViewGroup = (TextView) itemView.findViewById(R.id.textViewGroup);
            mTextViewMe = (TextView) itemView.findViewById(R.id.textViewMe);
            itemView.setOnClickListener(this);
        }


        @Override
        public void setData(Object data) {
            ComicClubMagaineShowList.ComicClubMagaineShowUserList mData = (ComicClubMagaineShowList.ComicClubMagaineShowUserList) data;
            String thumUrl;
            // Only an avatar starting with "http:" or "https:" is used as a full URL. Any other value is
            // treated as a path on the Qiniu server and resized to a 30dp square at quality 90.
            if (mData.getAvatar().startsWith("http:") || mData.getAvatar().startsWith("https:")) {
                thumUrl = mData.getAvatar();
            } else {
                thumUrl = QiniuApi.getImagePressUrl(QiniuApi.getQiniuServerURL() + mData.getAvatar(), mWidth, mWidth, 90);
            }
            mSimpleDraweViewIcon.setImageURI(Uri.parse(thumUrl));
            // Only the row at adapter position 0 shows the title, so the heading appears once
            // above the list.
            mTextViewTitle.setVisibility(getAdapterPosition() == 0 ? View.VISIBLE : View.GONE);
            mTextViewName.setText(mData.getNickname());
            // group_count arrives as a string and is parsed here; a non-numeric value throws
            // NumberFormatException while the row binds.
            mTextViewGroup.setText(String.format(mContext.getString(R.string.activity_comic_club_magazine_show_item_group), Integer.parseInt(mData.getGroup_count())));

            // Marks the row whose user id equals the signed-in user's id.
            mTextViewMe.setVisibility(SettingsManagement.getUserId().equals(mData.getUser_id()) ? View.VISIBLE : View.GONE);
            // The row data goes into the tag so that onClick can read the user id without holding
            // its own field.
            itemView.setTag(data);
        }

        @Override
        public void onClick(View v) {
            // Sends the current stage group list along so the next screen can show which groups
            // are already selected.
            MagazineUserComicGroupListActivity.open(fragment, 1001, stageId, ((ComicClubMagaineShowList.ComicClubMagaineShowUserList) v.getTag()).getUser_id(), magazineStageComicGroups);
        }
    }


}
