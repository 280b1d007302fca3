/*
 * Configures the shared title/intro editor for a magazine intro, capped at 50 characters. OK
 * returns the trimmed intro as "result_text" with RESULT_OK and closes the editor. Back shows a
 * warning only when text is present and checkStr rejects it.
 */
package com.evneren.gugu.modules.club.controller;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;

public class EditMagazineIntroController extends EditTitleAndIntroActivity.AbsEditIntroController {
    @Override
    public void onClickOK() {
        Intent intent = new Intent();
        // Leading and trailing spaces are dropped before the text is returned.
        intent.putExtra("result_text",mViewHandler.getEditIntro().trim());
        mViewHandler.getActivity().setResult(Activity.RESULT_OK,intent);

        if(mEditKey == null){
        }
        mViewHandler.getActivity().finish();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the warning dialog was shown, which consumes the back press.
        // Otherwise the default back handling runs.
        boolean isShowReturnDialog = false;
        if((isShowEditTitle() && !TextUtils.isEmpty(mViewHandler.getEditTitle()))
                ||  (isShowEditIntro() && !TextUtils.isEmpty(mViewHandler.getEditIntro()))){
            if(!checkStr()){
                mViewHandler.showConfirmDialog(R.string.comic_club_add_magazine_warning_msg);
                isShowReturnDialog = true;
            }
        }
        return isShowReturnDialog;
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.activity_edit_intro_magazine;
    }

    @Override
    public int getEditIntroHintRes() {
        return R.string.activity_edit_intro_magazine_hint;
    }

    @Override
    public int getIntroTextCountFormatRes() {
        return R.string.activity_edit_intro_club_intro_count;
    }

    @Override
    public int getMaxLengthOfIntro() {
        return 50;
    }

}
