/*
 * Configures EditTitleAndIntroActivity for editing a collection title: it supplies the title bar,
 * character-count and hint strings and a 15-character limit, and on OK hands the trimmed text back
 * to the caller under "result_text".
 */
package com.evneren.gugu.modules.serials.controller;

import android.app.Activity;
import android.content.Intent;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;

public class EditSerialsTitleController extends EditTitleAndIntroActivity.AbsEditTitleController {
    @Override
    public int getTitleBarTitleRes() {
        return R.string.serials_add_title;
    }

    @Override
    public int getTitleTextCountFormatRes() {
        return R.string.serials_add_title_count;
    }

    @Override
    public int getEditTitleHintRes() {
        return R.string.serials_add_title_hint;
    }

    @Override
    public int getMaxLengthOfTitle() {
        return 15;
    }

    @Override
    public void onClickOK() {
        Intent intent = new Intent();
        // Trimming means whitespace-only input comes back as an empty string; the result is set
        // before finish so the caller receives it.
        intent.putExtra("result_text", mViewHandler.getEditTitle().trim());
        mViewHandler.getActivity().setResult(Activity.RESULT_OK, intent);
        mViewHandler.getActivity().finish();
    }
}
