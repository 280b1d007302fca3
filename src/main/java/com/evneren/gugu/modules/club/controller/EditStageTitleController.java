/*
 * Edits a magazine stage title and returns it to the caller. OK puts the trimmed title under
 * "result_text", sets RESULT_OK and finishes. Back shows a stage warning dialog when a shown field
 * has text and checkStr() fails. The title is capped at 10 characters.
 */
package com.evneren.gugu.modules.club.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;

/**
 * 杂志阶段编辑名称Controller
 */
public class EditStageTitleController extends EditTitleAndIntroActivity.AbsEditTitleController {
    @Override
    public void onClickOK() {
        Intent data = new Intent();
        data.putExtra("result_text", mViewHandler.getEditTitle().trim());
        mViewHandler.getActivity().setResult(Activity.RESULT_OK, data);
        mViewHandler.getActivity().finish();
    }

    /**
     * Consumes back (returns true) only when a visible field holds text and checkStr() returns
     * false. An empty form or a passing check lets back proceed.
     */
    @Override
    public boolean onBackPressed() {
        boolean flag = false;
        if ((isShowEditTitle() && !TextUtils.isEmpty(mViewHandler.getEditTitle())) ||
                (isShowEditIntro() && !TextUtils.isEmpty(mViewHandler.getEditIntro()))) {
            if (!checkStr()) {
                mViewHandler.showConfirmDialog(R.string.magazine_stage_add_warning);
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.magazine_stage_add_title;
    }

    @Override
    public int getEditTitleHintRes() {
        return R.string.magazine_stage_add_title_hint;
    }

    @Override
    public int getTitleTextCountFormatRes() {
        return R.string.activity_edit_intro_club_title_count;
    }

    @Override
    public int getMaxLengthOfTitle() {
        return 10;
    }
}
