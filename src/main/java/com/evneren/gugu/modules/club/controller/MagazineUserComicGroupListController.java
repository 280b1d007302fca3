/*
 * Shows one user's profile as a header row at position 0, followed by that user's comic groups,
 * loaded page by page, each with a toggle for whether it belongs to a magazine stage. The user id,
 * stage id and current stage group list come from the fragment arguments, and the screen closes
 * when the user id is empty. With a real stage id, each toggle calls the server to add or delete
 * the group, then updates the local list. With stage id -1, new picks are only kept in the local
 * list, up to five, while groups the server already flags as in the magazine still go through the
 * delete call. Every change to the local list is written into the result intent and set as the
 * activity's result for the calling screen.
 */
package com.evneren.gugu.modules.club.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.interfaces.IDialogManager;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.api.ComicClubMagazineUserInfoApi;
import com.evneren.gugu.modules.club.api.MagazineStageManagerApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ComicClubMagazineUserInfo;
import com.evneren.gugu.modules.club.model.MagazineStageComicGroup;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.ArrayList;

public class MagazineUserComicGroupListController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController implements ComicClubMagazineUserInfoApi.ComicClubMagazineUserInfoApiCallBack {
    private Context mContext;
    private int stageId;
    private String mUserId;
    /**
     * Shared by every add and remove; each change to the stage list writes the list back under the
     * same extra key and sets it as the result again.
     */
    Intent result = new Intent();
    /**
     * The selection that is checked, changed and returned; it stays null if the arguments carry no
     * list, and then local adds and removes do nothing.
     */
    private ArrayList<MagazineStageComicGroup> mStageComicGroups;
    private ComicClubMagazineUserInfoApi mComicClubMagazineUserInfoApi;
    private MagazineStageManagerApi magazineStageManagerApi;
    public MagazineUserComicGroupListController(Fragment fragment) {
        super(fragment);
        mContext = fragment.getContext();

        mComicClubMagazineUserInfoApi = new ComicClubMagazineUserInfoApi(fragment.getActivity(),this);
        magazineStageManagerApi = new MagazineStageManagerApi(fragment.getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUserId = fragment.getArguments().getString("extra_user_id");
        stageId = fragment.getArguments().getInt("extra_magazine_stage_id", -1);
        mStageComicGroups = (ArrayList<MagazineStageComicGroup>) fragment.getArguments().getSerializable("extra_magazine_stage_comic_list");
        // An empty user id makes the screen unusable, so the error is traced and the activity
        // finishes instead of loading.
        if (TPUtil.isStrEmpty(mUserId)) {
            CreateUtils.trace(this, "initView()", fragment.getString(R.string.data_parse_error));
            mViewHandler.getActivity().finish();
        }
    }
    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.recyclerview_comic_club_magazine_user_info_item;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new ComicClubMagazineUserInfoHolderView(view);
    }

    @Override
    public void onRefresh() {
        mViewHandler.setEmptyViewLoading(0, 0);
        // Both refresh and load-more send the same stage id and user id; the api object keeps the
        // paging position.
        mComicClubMagazineUserInfoApi.initData(stageId, mUserId);
    }

    @Override
    public void onLoadMore() {
        mComicClubMagazineUserInfoApi.loadMoreData(stageId, mUserId);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onComicClubMagazineUserInfoApiSucceed(ComicClubMagazineUserInfo.ComicClubMagazineUserInfoData data) {
        mDataList.clear();
        // The user info always goes in first so that position 0 binds as the header; group rows
        // follow from index 1.
        mDataList.add(data.getUser_info());
        if (data.getGroup_list() != null) {
            mDataList.addAll(data.getGroup_list());
        }
        mViewHandler.finishRefreshData();
        mAdapter.notifyDataSetChanged();
        //如果为空显示无数据提示
        if (mDataList.size() <= 0) {
            mViewHandler.setEmptyViewLoading(R.drawable.loading_fail, R.string.gugu_datanull_bottom_text);
        }
    }

    @Override
    public void onComicClubMagazineUserInfoApiLoadMoreSucceed(ComicClubMagazineUserInfo.ComicClubMagazineUserInfoData data) {
        if (data.getGroup_list() != null) {
            mDataList.addAll(data.getGroup_list());
        }
        mViewHandler.finishLoadMoreData();
        mAdapter.notifyDataSetChanged();
        // A page with fewer than 10 groups, or none, is taken as the last one; for example, 7
        // groups turns load-more off, while exactly 10 leaves it on for one more request.
        if ((data.getGroup_list() != null && data.getGroup_list().size() < 10) || data.getGroup_list() == null) {
            mViewHandler.setLoadMoreEnable(false);
            CreateUtils.trace(this, "onComicClubMegazineUserInfoApiLoadMoreSucceed");
        }
    }

    @Override
    public void onComicClubMagazineUserInfoApiNetworkError() {
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    @Override
    public void onComicClubMagazineUserInfoApiServiceError() {
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    private class ComicClubMagazineUserInfoHolderView extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder implements View.OnClickListener {
        private SimpleDraweeView mSimpleDraweViewIcon;
        private TextView mTextViewUserName;
        private TextView mTextViewGroupTotal;
        private TextView mTextViewName;
        private TextView mTextViewGroupNum;
        private ImageView mImageViewSex;
        private View mLinearLayoutUserInfo;
        private View mListContent;
        private SimpleDraweeView mSimpleDraweeViewThum;
        /**
         * Kept for onClick, which must know whether the tapped row is a group or the header.
         */
        private Object data;
        private ImageView onOffView;

        public ComicClubMagazineUserInfoHolderView(View itemView) {
            super(itemView);
            mSimpleDraweViewIcon = (SimpleDraweeView) itemView.findViewById(R.id.simpleDraweeViewIcon);
            mSimpleDraweeViewThum = (SimpleDraweeView) itemView.findViewById(R.id.simpleDraweeViewThum);
            mImageViewSex = (ImageView) itemView.findViewById(R.id.imageViewSex);
            mTextViewUserName = (TextView) itemView.findViewById(R.id.textViewUserName);
            mTextViewGroupTotal = (TextView) itemView.findViewById(R.id.textViewGroupTotal);
            mTextViewName = (TextView) itemView.findViewById(R.id.textViewName);
            mTextViewGroupNum = (TextView) itemView.findViewById(R.id.textViewGroupNum);
            onOffView = (ImageView) itemView.findViewById(R.id.onOffView);
            mLinearLayoutUserInfo = itemView.findViewById(R.id.linearLayoutUserInfo);
            mListContent = itemView.findViewById(R.id.list_content);
            itemView.setOnClickListener(this);
            onOffView.setOnClickListener(this);
        }


        @Override
        public void setData(Object data) {
            this.data = data;
            // Position, not data type, picks the layout: position 0 shows the user block and hides
            // the list content, every other row does the reverse.
            if (getAdapterPosition() == 0) {
                mLinearLayoutUserInfo.setVisibility(View.VISIBLE);
                mListContent.setVisibility(View.GONE);
                ComicClubMagazineUserInfo.ComicClubUserInfo mData = (ComicClubMagazineUserInfo.ComicClubUserInfo) data;
                mSimpleDraweViewIcon.setImageURI(TPUtil.parseAvatarForSize50(mData.getAvatar()));
                mTextViewUserName.setText(mData.getNickname());
                // Only the string "1" shows the male icon; any other value, including null, shows
                // the female icon.
                mImageViewSex.setImageResource("1".equals(mData.getSex()) ? R.drawable.gugu_sex_male : R.drawable.gugu_sex_female);
                String text = mContext.getResources().getString(R.string.activity_comic_club_magazine_show_item_group);
                // group_count is a string; Integer.valueOf throws NumberFormatException if it is
                // not numeric.
                mTextViewGroupTotal.setText(String.format(text, Integer.valueOf(mData.getGroup_count())));
            } else {
                mLinearLayoutUserInfo.setVisibility(View.GONE);
                mListContent.setVisibility(View.VISIBLE);
                ComicClubMagazineUserInfo.ComicClubGroupList mData = (ComicClubMagazineUserInfo.ComicClubGroupList) data;
                mSimpleDraweeViewThum.setImageURI(TPUtil.parseThumbImg(mData.getTitle_image()));
                mTextViewGroupNum.setText(mContext.getResources().getString(R.string.user_comic_strip_comic_count, String.valueOf(mData.getComic_count())));
                mTextViewName.setText(mData.getTitle());
                // The selected state mirrors isAddedToMagazineStage, so it is recomputed on each
                // bind after notifyDataSetChanged.
                onOffView.setSelected(isAddedToMagazineStage(mData));
                onOffView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Only the toggle's id is handled, so taps on the row itself fall through the switch
            // and do nothing.
            switch (v.getId()) {
                case R.id.onOffView:
                    if (data instanceof ComicClubMagazineUserInfo.ComicClubGroupList) {
                        changeGroupState((ComicClubMagazineUserInfo.ComicClubGroupList) data);
                    }
                    break;
            }
        }

        /**
         * Picks between server calls and local edits by whether a stage id was given. The row's
         * has_magazine flag and the local list are changed only in the success callbacks, so a
         * failed call leaves the toggle as it was once the dialog closes.
         */
        private void changeGroupState(final ComicClubMagazineUserInfo.ComicClubGroupList mData) {
            if(stageId!=-1){
                // has_magazine is compared as a string; "1" means the server already has the group
                // in the magazine, so a tap deletes it.
                if (mData.getHas_magazine().equals("1")) {
                    showLoading();
                    magazineStageManagerApi.delComicGroup(stageId, mData.getGroup_id(), new MagazineStageManagerApi.IManageMagazineStage() {
                        @Override
                        public void onManageSuccess(String msg) {
                            mData.setHas_magazine("0");
                            removeMagazineStageComicGroup(mData.getGroup_id());
                            mAdapter.notifyDataSetChanged();
                            dismissLoading();
                        }

                        @Override
                        public void onManageFail(String msg) {
                            dismissLoading();
                        }
                    });
                } else {
                    showLoading();
                    magazineStageManagerApi.addComicGroup(stageId, mData.getGroup_id(), new MagazineStageManagerApi.IManageMagazineStage() {
                        @Override
                        public void onManageSuccess(String msg) {
                            mData.setHas_magazine("1");
                            // The group is converted into a stage entry and recorded locally too,
                            // so the caller's result includes server-side additions.
                            addMagazineStageComicGroup(parseData(mData));
                            mAdapter.notifyDataSetChanged();
                            UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A725);
                            dismissLoading();
                        }

                        @Override
                        public void onManageFail(String msg) {
                            dismissLoading();
                        }
                    });
                }
            }
            else {
                // Even without a stage id, a group the server flags as added is removed by the
                // delete call, sent with stageId -1.
                if (mData.getHas_magazine().equals("1")) {
                    showLoading();
                    magazineStageManagerApi.delComicGroup(stageId, mData.getGroup_id(), new MagazineStageManagerApi.IManageMagazineStage() {
                        @Override
                        public void onManageSuccess(String msg) {
                            mData.setHas_magazine("0");
                            removeMagazineStageComicGroup(mData.getGroup_id());
                            mAdapter.notifyDataSetChanged();
                            dismissLoading();
                        }

                        @Override
                        public void onManageFail(String msg) {
                            dismissLoading();
                        }
                    });

                } else if (isInStageComicGroups(mData.getGroup_id())) {
                    removeMagazineStageComicGroup(mData.getGroup_id());
                    mAdapter.notifyDataSetChanged();
                } else {
                    // At most five groups can be picked locally: with five already in the list, a
                    // sixth tap only traces the over-max message and leaves the list unchanged.
                    if (mStageComicGroups != null && mStageComicGroups.size() >= 5) {
                        CreateUtils.trace(this, "add comic groups to stage but over 5", mViewHandler.getActivity().getString(R.string.error_magazine_stage_add_comic_group_over_max));
                    } else {
                        addMagazineStageComicGroup(parseData(mData));
                        mAdapter.notifyDataSetChanged();
                    }

                }
            }

        }
    }

    private IDialogManager getDialogManager() {
        // Null when the hosting activity does not implement IDialogManager, which turns
        // showLoading and dismissLoading into no-ops.
        return (mViewHandler.getActivity() instanceof IDialogManager) ? (IDialogManager) mViewHandler.getActivity() : null;
    }

    private void showLoading() {
        if (getDialogManager() != null) {
            getDialogManager().showLoadingDialog();
        }
    }
    private void dismissLoading() {
        if (getDialogManager() != null) {
            getDialogManager().dismissLoadingDialog();
        }
    }

    /**
     * The server flag wins; the local list is only consulted in local mode (stageId -1), since
     * with a real stage id the server flag alone decides the state.
     */
    private boolean isAddedToMagazineStage(ComicClubMagazineUserInfo.ComicClubGroupList data) {
        if (data.getHas_magazine().equals("1")) {
            return true;
        } else if (stageId==-1&&mStageComicGroups != null) {
            for (MagazineStageComicGroup group : mStageComicGroups) {
                if (TextUtils.equals(group.getGroup_id(), data.getGroup_id())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the first entry with a matching group id and returns true; the activity result is
     * updated only when something was removed.
     */
    private boolean removeMagazineStageComicGroup(String group_id) {
        if (mStageComicGroups != null) {
            MagazineStageComicGroup target = null;
            for (MagazineStageComicGroup group : mStageComicGroups) {
                // Calls equals on the stored id, so an entry with a null group id would throw
                // here.
                if (group.getGroup_id().equals(group_id)) {
                    target = group;
                    break;
                }
            }
            if (target != null) {
                mStageComicGroups.remove(target);
                result.putExtra("extra_magazine_stage_comic_list", mStageComicGroups);
                mViewHandler.getActivity().setResult(Activity.RESULT_OK, result);
                return true;
            }
        }
        return false;
    }

    private boolean isInStageComicGroups(String groupID) {
        if (mStageComicGroups != null) {
            for (MagazineStageComicGroup group : mStageComicGroups) {
                if (group.getGroup_id().equals(groupID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Any entry with the same group id is dropped before the new one is appended, so re-adding a
     * group moves it to the end without duplicating it. Returns false and changes nothing when no
     * list was passed in.
     */
    private boolean addMagazineStageComicGroup(MagazineStageComicGroup group) {
        if (mStageComicGroups != null) {
            MagazineStageComicGroup target = null;
            for (MagazineStageComicGroup temp : mStageComicGroups) {
                if (TextUtils.equals(temp.getGroup_id(), group.getGroup_id())) {
                    target = temp;
                    break;
                }
            }
            if (target != null) {
                mStageComicGroups.remove(target);
            }
            result.putExtra("extra_magazine_stage_comic_list", mStageComicGroups);
            mViewHandler.getActivity().setResult(Activity.RESULT_OK, result);
            mStageComicGroups.add(group);
            return true;
        }
        return false;
    }

    /**
     * Copies id, title and title image from the row. The author is the nickname from the header
     * row, taken only when position 0 holds user info; otherwise it stays unset. Returns null for
     * null input.
     */
    private MagazineStageComicGroup parseData(ComicClubMagazineUserInfo.ComicClubGroupList obj) {
        MagazineStageComicGroup group = null;
        if (obj != null) {
            group = new MagazineStageComicGroup();
            group.setGroup_id(obj.getGroup_id());
            group.setTitle(obj.getTitle());
            group.setTitle_image(obj.getTitle_image());
            if (mDataList.size() > 0 && mDataList.get(0) instanceof ComicClubMagazineUserInfo.ComicClubUserInfo) {
                ComicClubMagazineUserInfo.ComicClubUserInfo userInfo = (ComicClubMagazineUserInfo.ComicClubUserInfo) mDataList.get(0);
                group.setAuthor(userInfo.getNickname());
            }
        }
        return group;
    }
}
