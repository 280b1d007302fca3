/*
 * Sets up the shared title and intro editor for a request to join one club. The start intent
 * carries the club id. The editor header gets a tag picker, refilled from the server on every
 * resume. The tail shows the last submitted request text, which can be tapped to refill the intro.
 * On OK, the selected tag ids, the club id and the intro are sent in one request; a positive
 * returned id saves the intro as history and closes the activity with RESULT_OK. mTabLibView is
 * created in setContentItem and read by the tag callback and by onClickOK, so both rely on
 * setContentItem having run first.
 */
package com.evneren.gugu.modules.club.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.modules.club.api.ComicClubTagApi;
import com.evneren.gugu.modules.club.model.ID;
import com.evneren.gugu.modules.club.widget.JoinRequestInputHistoryView;
import com.evneren.gugu.modules.club.widget.RequestJoinTagLibView;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;

import java.util.List;

/**
 * 申请加入
 */
public class ApplyJoinClubController extends EditTitleAndIntroActivity.AbsEditIntroController {

    /**
     * Filled from the "club_id" extra in onParseIntentData and sent as the club_id body parameter.
     */
    String clubID;
    /**
     * Built lazily on the first OK tap and reused by later taps, so its callback is only created
     * once.
     */
    Request request;

    @Override
    public boolean onBackPressed() {
        // Returns false, leaving back handling to the caller, when neither visible field holds
        // text; for example, with the title hidden and the intro "hi", the confirm dialog is shown
        // and the event is consumed.
        if (!(isShowEditTitle() && !TextUtils.isEmpty(mViewHandler.getEditTitle())
                ||
                isShowEditIntro() && !TextUtils.isEmpty(mViewHandler.getEditIntro()))) {
            return false;
        }
        mViewHandler.showConfirmDialog(
                R.string.activity_edit_intro_recruitment_center_recruit_warning_title,
                R.string.activity_edit_intro_recruitment_center_recruit_warning_msg_apply,
                R.string.activity_edit_intro_recruitment_center_recruit_warning_btnleft,
                R.string.activity_edit_intro_recruitment_center_recruit_warning_btnright);
        return true;
    }

    @Override
    public void setContentItem(LinearLayout layoutContent) {
        super.setContentItem(layoutContent);
        // The header above the editor hosts the tag picker that queryJoinRequestTag later fills.
        FrameLayout editorHeader = mViewHandler.getEditorHeader();
        this.mTabLibView = createTagView(editorHeader.getContext());
        editorHeader.addView(mTabLibView);

        FrameLayout editorTail = mViewHandler.getEditorTail();
        // The history is a single stored string; when it is empty the tail is hidden and no
        // history view is added.
        String pastTags = Settings.getJoinRequestHistory();
        if (TextUtils.isEmpty(pastTags)) {
            editorTail.setVisibility(View.GONE);
            return;
        }
        JoinRequestInputHistoryView historyView = createHistoryView(editorTail.getContext());
        historyView.setOnHistoryClickListener(new JoinRequestInputHistoryView.OnHistoryClickListener() {
            @Override
            public void onClick(String text) {
                // Tapping the history text replaces the current intro with it.
                mViewHandler.setIntroText(text);
            }
        });
        historyView.setText(pastTags);
        editorTail.addView(historyView);
    }

    private RequestJoinTagLibView mTabLibView;

    private RequestJoinTagLibView createTagView(Context context) {
        RequestJoinTagLibView tabLibView = new RequestJoinTagLibView(context);
        // Full width and wrap-content height, so the picker spans the header.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabLibView.setLayoutParams(lp);
        return tabLibView;
    }

    private JoinRequestInputHistoryView createHistoryView(Context context) {
        JoinRequestInputHistoryView historyView = new JoinRequestInputHistoryView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        historyView.setLayoutParams(lp);
        return historyView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tags are queried on every resume, so the picker is refreshed each time the screen
        // returns.
        queryJoinRequestTag();
    }

    private ComicClubTagApi mClubTagApi;

    private void queryJoinRequestTag() {
        // The API object is created once, with the activity, and reused by later queries.
        if (mClubTagApi == null) {
            mClubTagApi = new ComicClubTagApi(mViewHandler.getActivity());
        }
        mClubTagApi.getJoinRequestTags(new ComicClubTagApi.Callback() {
            @Override
            public void onSuccess(List<Tag> tags) {
                mTabLibView.setTagData(tags);
            }

            @Override
            public void onFailed(String msg) {
                // A failure is only traced; the picker keeps whatever tags it already had.
                CreateUtils.trace(ApplyJoinClubController.this, msg);
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 获取本页面的启动Intent对象
     */

    public static Intent getStartIntent(Activity activity, String clubID) {
        // The intent opens the generic editor activity and attaches this controller class to it;
        // "club_id" is the same key that onParseIntentData reads back.
        Intent intent = new Intent(activity, EditTitleAndIntroActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, ApplyJoinClubController.class);
        intent.putExtra("club_id", clubID);
        return intent;
    }

    @Override
    public void onParseIntentData(Intent intent) {
        super.onParseIntentData(intent);
        clubID = intent.getStringExtra("club_id");
    }

    @Override
    public void onClickOK() {
        if (request == null) {
            request = Request.build("?m=Api&c=club&a=add_join")
                    .setMethod(1)
                    .setRequestCallback(new RequestCallback(mViewHandler.getActivity()) {
                        @Override
                        protected void onStart() {
                            mViewHandler.showLoadingDialog();
                        }

                        @Override
                        protected void onFail(Exception e, String msg) {
                        }

                        @Override
                        protected void onSuccess(ApiResult data) {
                            // Success needs both the API success flag and a parsed ID above zero;
                            // an id of 0, or a null parse, falls through to the failure trace.
                            if (data != null && data.isSuccess()) {
                                ID id = data.getSuccess(ID.class);
                                if (id != null && id.getId() > 0) {
                                    // Stores the submitted intro so the next application can offer
                                    // it in the history view.
                                    Settings.setJoinRequestHistory(mViewHandler.getEditIntro());
                                    CreateUtils.trace(ApplyJoinClubController.this, "apply success", data.getMessage().getMessage());
                                    mViewHandler.getActivity().setResult(Activity.RESULT_OK);
                                    mViewHandler.getActivity().finish();
                                    return;
                                }
                            }
                            CreateUtils.trace(this, "apply to club fail", mViewHandler.getActivity().getString(R.string.api_failure));
                        }

                        @Override
                        protected void onFinally() {
                            mViewHandler.dismissLoadingDialog();
                        }
                    });
        }
        // The tags parameter is only added when at least one tag is selected.
        String tags = getSelectedTagIds();
        if (!TextUtils.isEmpty(tags)) {
            request.addBodyParams("tags", tags);
        }
        request.addBodyParams("club_id", clubID)
                .addBodyParams("type", "1")
                .addBodyParams("content", mViewHandler.getEditIntro())
                .sendRequest();
    }

    /**
     * Joins selected tag ids with commas and no trailing comma, so ids 3, 7 and 12 give "3,7,12";
     * returns null when the list is null or empty.
     */
    private String getSelectedTagIds() {
        List<Tag> selectedTags = mTabLibView.getSelectedTags();
        if (selectedTags == null || selectedTags.size() <= 0) {
            return null;
        }
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < selectedTags.size(); i++) {
            Tag tag = selectedTags.get(i);
            ids.append(tag.id);
            if (i != selectedTags.size() - 1) {
                ids.append(',');
            }
        }
        return ids.toString();
    }

    @Override
    public int getEditIntroHintRes() {
        return R.string.comic_club_apply_or_invite_hint;
    }

    @Override
    public int getMaxLengthOfIntro() {
        // The intro is capped at 200 characters.
        return 200;
    }

    @Override
    public int getIntroTextCountFormatRes() {
        return R.string.serials_add_intro_count;
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.comic_club_apply_to_join;
    }

    @Override
    public int getHeight() {
        // The editor area wraps its content instead of using a fixed height.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
