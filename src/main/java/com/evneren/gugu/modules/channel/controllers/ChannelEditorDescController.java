/*
 * Configures the shared intro-editing screen for a channel description: it supplies the hint, the
 * counter format, the title-bar text and a 25-character limit. Confirming with non-blank text puts
 * the trimmed text into the activity's OK result and finishes the screen.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.channel.ChannelSettingActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;

public class ChannelEditorDescController extends EditTitleAndIntroActivity.AbsEditIntroController{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    private void setup() {
        CreateUtils.trace(ChannelEditorDescController.this, "setup()");
    }

    @Override
    public void onClickOK() {
        // Whitespace-only input counts as empty. For example, "   " trims to length 0, so the
        // screen stays open and the error string resource goes to CreateUtils.trace.
        if (mViewHandler.getEditIntro().trim().length() > 0){
            update();
        }else{
            CreateUtils.trace(mViewHandler.getActivity(), "点击确定", mViewHandler.getActivity(), R.string.gugu_error401);
        }
    }

    @Override
    public int getHeight() {
        // The 100dp height is converted to pixels for the current screen density.
        return ScreenUtil.dpToPx(100);
    }

    @Override
    public boolean onBackPressed() {
        mViewHandler.closeKeyBoard();
        // Finishing is delayed by 300 ms, after the keyboard-close request. Returning true tells
        // the caller that back was handled here, so the default back handling does not also run.
        mViewHandler.delayed(300, new Runnable() {
            @Override
            public void run() {
                mViewHandler.getActivity().finish();
            }
        });
        return true;
    }

    public void update() {
        Intent intent = new Intent(mViewHandler.getActivity(), ChannelSettingActivity.class);
        Bundle bundle = new Bundle();
        // The result key is "action" for both the description and the name editor. The receiver
        // therefore tells them apart by which editor it launched, not by the key.
        bundle.putString("action", mViewHandler.getEditIntro().trim());
        intent.putExtras(bundle);
        // The result is set before finish() so that it is delivered when the activity closes.
        mViewHandler.getActivity().setResult(mViewHandler.getActivity().RESULT_OK, intent);
        mViewHandler.getActivity().finish();
    }

    @Override
    public int getEditIntroHintRes() {
        return R.string.channel_create_text_desc_hint;
    }

    @Override
    public int getIntroTextCountFormatRes() {
        return R.string.channel_create_text_desc_num;
    }

    @Override
    public int getMaxLengthOfIntro() {
        // This caps the description at 25 characters.
        return 25;
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.channel_editor_desc;
    }
}
