/*
 * Lets the user write a request to join a club, tag it, and submit it, on top of the shared
 * title-and-intro editing screen. setContentItem puts a tag library view in the editor header. It
 * also puts the last submitted text, read from Settings, in the editor tail; tapping that text
 * copies it into the intro. Each onResume refetches the join-request tags into the tag view. The
 * bottom button sends the intro and the comma-joined selected tag ids through
 * ComicClubEditRecruitApi. On success the text is saved as history and the activity finishes. Both
 * the tag callback and the submit path expect setContentItem to have created mTabLibView already.
 */
package com.evneren.gugu.modules.club.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.club.api.ComicClubEditRecruitApi;
import com.evneren.gugu.modules.club.api.ComicClubTagApi;
import com.evneren.gugu.modules.club.widget.JoinRequestInputHistoryView;
import com.evneren.gugu.modules.club.widget.RequestJoinTagLibView;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;

import java.util.List;

public class EditRecruitmentCenterJoinRequestController extends EditTitleAndIntroActivity.AbsEditIntroController implements ComicClubEditRecruitApi.ComicClubEditRecruitApiCallBack {

    /**
     * Created on the first valid submit with this controller as its callback, then reused for
     * later submits.
     */
    private ComicClubEditRecruitApi mComicClubEditRecruitApi;
    private ComicClubTagApi mClubTagApi;
    /**
     * Set in setContentItem; read by the tag query callback and by getSelectedTagIds.
     */
    private RequestJoinTagLibView mTabLibView;

    @Override
    public boolean onBackPressed() {
        // Tracked on every back press, whether or not the warning dialog appears.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A600);
        // && binds tighter than ||, so this is true when a shown title is non-empty or a shown
        // intro is non-empty.
        if (isShowEditTitle() && !TextUtils.isEmpty(mViewHandler.getEditTitle())
                || isShowEditIntro() && !TextUtils.isEmpty(mViewHandler.getEditIntro())) {
            // When checkStr() reports false, the confirm dialog is shown and true is returned;
            // every other case returns false.
            if (!checkStr()) {
                mViewHandler.showConfirmDialog(R.string.activity_edit_intro_recruitment_center_recruit_warning_title,
                        R.string.activity_edit_intro_recruitment_center_join_request_warning_msg,
                        R.string.activity_edit_intro_recruitment_center_recruit_warning_btnleft,
                        R.string.activity_edit_intro_recruitment_center_recruit_warning_btnright);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onClickOK() {

    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.fragment_comic_club_recruitment_center_tab_join_request;
    }

    @Override
    public int getEditIntroHintRes() {
        return R.string.activity_edit_intro_recruitment_center_join_request_hint;
    }

    @Override
    public int getIntroTextCountFormatRes() {
        return R.string.serials_add_intro_count;
    }

    @Override
    public boolean isShowBottomBtn() {
        return true;
    }

    @Override
    public int getBottomBtnStrRes() {
        return R.string.fragment_comic_club_recruitment_center_tab_join_request;
    }

    @Override
    public int getMaxLengthOfIntro() {
        return 200;
    }

    @Override
    public boolean isShowOKBtn() {
        return false;
    }


    @Override
    public int getBottomBtnDescRes() {
        return R.string.activity_edit_club_btn_bottom_text;
    }

    @Override
    public void onClickBottomBtn() {
        CreateUtils.trace(this, "onClickBottomBtn()");
        // An empty intro sends no request; the else branch only traces the toast string.
        if (!TPUtil.isStrEmpty(mViewHandler.getEditIntro())) {
            if (mComicClubEditRecruitApi == null) {
                mComicClubEditRecruitApi = new ComicClubEditRecruitApi(mViewHandler.getActivity(), this);
            }
            // The tag argument is null when no tag is selected.
            mComicClubEditRecruitApi.initData("", "2", mViewHandler.getEditIntro(), "", getSelectedTagIds());
        } else {
            CreateUtils.trace(this, "onClickBottomBtn()", mViewHandler.getActivity().getString(R.string.activity_edit_intro_recruitment_center_toast));
        }
    }

    /**
     * Builds the tag id list without a trailing comma: ids 3, 7, 9 give "3,7,9", a single id 5
     * gives "5", and a null or empty selection gives null rather than an empty string.
     */
    private String getSelectedTagIds() {
        List<Tag> tags = mTabLibView.getSelectedTags();
        if (tags != null && tags.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tags.size(); i++) {
                Tag tag = tags.get(i);
                sb.append(tag.id);
                if (i != tags.size() - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
        return null;
    }

    @Override
    public void onComicClubEditRecruitApiSucceed() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A601);
        // Saves the submitted intro, so the next setContentItem shows it in the tail as history.
        Settings.setJoinRequestHistory(mViewHandler.getEditIntro());
        mViewHandler.getActivity().finish();
    }

    /**
     * Nothing happens on error, so the activity stays open with the typed text intact.
     */
    @Override
    public void onComicClubEditRecruitApiError() {

    }

    @Override
    public void setContentItem(LinearLayout viewContent) {
        // The base content is set up first, then the header and tail this controller fills in.
        super.setContentItem(viewContent);

        FrameLayout headerView = mViewHandler.getEditorHeader();
        mTabLibView = createTagView(headerView.getContext());
        headerView.addView(mTabLibView);

        FrameLayout tailView = mViewHandler.getEditorTail();
        String joinRequestHistory = Settings.getJoinRequestHistory();
        // With no saved history, the tail is hidden and no history view is created.
        if (TextUtils.isEmpty(joinRequestHistory)) {
            tailView.setVisibility(View.GONE);
        } else {
            JoinRequestInputHistoryView inputHistoryView = createHistoryView(tailView.getContext());
            inputHistoryView.setOnHistoryClickListener(new JoinRequestInputHistoryView.OnHistoryClickListener() {
                @Override
                public void onClick(String text) {
                    // Tapping the history replaces the current intro text with the saved text.
                    mViewHandler.setIntroText(text);
                }
            });
            inputHistoryView.setText(joinRequestHistory);
            tailView.addView(inputHistoryView);
        }
    }

    /**
     * The view fills the header's width and takes the height of its own content.
     */
    private RequestJoinTagLibView createTagView(Context context) {
        RequestJoinTagLibView tagLibView = new RequestJoinTagLibView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        tagLibView.setLayoutParams(lp);
        return tagLibView;
    }

    private JoinRequestInputHistoryView createHistoryView(Context context) {
        JoinRequestInputHistoryView view = new JoinRequestInputHistoryView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        view.setLayoutParams(lp);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //查询标签数据
        queryJoinRequestTag();
    }

    /**
     * Runs on every resume, so the tags are fetched again each time the screen comes back to the
     * front. On failure the message is only traced and the tag view keeps whatever data it had.
     */
    private void queryJoinRequestTag() {
        if (mClubTagApi == null) {
            mClubTagApi = new ComicClubTagApi(mViewHandler.getActivity());
        }
        mClubTagApi.getJoinRequestTags(new ComicClubTagApi.Callback() {
            @Override
            public void onSuccess(List<Tag> list) {
                mTabLibView.setTagData(list);
            }

            @Override
            public void onFailed(String message) {
                CreateUtils.trace(EditRecruitmentCenterJoinRequestController.this, message);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
