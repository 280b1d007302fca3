/*
 * Configures EditTitleAndIntroActivity for editing a collection intro: it supplies the title bar,
 * character-count and hint strings and a 200-character limit, and on OK hands the trimmed text
 * back to the caller under "result_text".
 */
package com.evneren.gugu.modules.serials.controller;

import android.app.Activity;
import android.content.Intent;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;

public class EditSerialsIntroController extends EditTitleAndIntroActivity.AbsEditIntroController {
    @Override
    public int getTitleBarTitleRes() {
        return R.string.serials_add_intro;
    }

    @Override
    public int getIntroTextCountFormatRes() {
        return R.string.serials_add_intro_count;
    }

    @Override
    public int getEditIntroHintRes() {
        return R.string.serials_add_intro_hint;
    }

    @Override
    public int getMaxLengthOfIntro() {
        return 200;
    }

    @Override
    public void onClickOK() {
        Intent intent = new Intent();
        // Trimming means whitespace-only input comes back as an empty string; the result is set
        // before finish so the caller receives it.
        intent.putExtra("result_text", mViewHandler.getEditIntro().trim());
        mViewHandler.getActivity().setResult(Activity.RESULT_OK, intent);
        mViewHandler.getActivity().finish();
    }
}
