/*
 * Drives the shared title-and-intro edit screen for a project summary: it supplies the title,
 * hint, counter format and a 200-character limit, and on confirmation posts the trimmed text with
 * mEditKey as the work id. A successful post hands RESULT_OK with an action flag back to the
 * caller and closes the screen, while a failed post leaves it open.
 */
package com.evneren.gugu.modules.comic_project.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.modules.comic_project.ComicProjectActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectModel;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;

public class ComicProjectEditSummaryController extends EditTitleAndIntroActivity.AbsEditIntroController {
    @Override
    public void onClickOK() {
        requestApi(mEditKey,mViewHandler.getEditIntro().trim());
    }

    /**
     * Returns true so the base screen does not handle back itself; the keyboard is closed first
     * and the activity finishes 300 ms later.
     */
    @Override
    public boolean onBackPressed() {
        mViewHandler.closeKeyBoard();
        mViewHandler.delayed(300L, new Runnable() {
            @Override
            public void run() {
                mViewHandler.getActivity().finish();
            }
        });
        return true;
    }

    private void requestApi(String work_id, String desc){
        Request.build(ComicProjectModel.EDIT_WORK_DESC)
                .setMethod(1)
                .addBodyParams("work_id", work_id)
                .addBodyParams("desc", desc)
                .sendRequest(new RequestCallback(mViewHandler.getActivity()) {
                    @Override
                    protected void onSuccess(ApiResult result) {
                        Intent i = new Intent(mViewHandler.getActivity(), ComicProjectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("action",true);
                        i.putExtras(bundle);
                        // The caller reads the true "action" extra from this result; the intent's
                        // target class has no effect on where the result is delivered.
                        mViewHandler.getActivity().setResult(Activity.RESULT_OK, i);
                        mViewHandler.getActivity().finish();
                    }

                    // Nothing happens on failure, so the screen and its text stay as they are.
                    @Override
                    protected void onFail(Exception e, String message) {

                    }
                });

    }

    @Override
    public int getIntroTextCountFormatRes() {
        return R.string.serials_add_intro_count;
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.project_summary_edit;
    }

    /**
     * The hint reuses the title string.
     */
    @Override
    public int getEditIntroHintRes() {
        return R.string.project_summary_edit;
    }

    @Override
    public int getMaxLengthOfIntro() {
        return 200;
    }
}
