/*
 * Configures the shared title-editing screen for a channel name, with a 12-character limit and its
 * own hint, counter and title resources. Confirming with a non-blank name puts the trimmed text
 * into the activity's OK result and finishes the screen, while blank input keeps the screen open.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.channel.ChannelSettingActivity;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.serials.EditTitleAndIntroActivity;

public class ChannelEditorNameController extends EditTitleAndIntroActivity.AbsEditTitleController{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup();
    }

    private void setup() {
        CreateUtils.trace(ChannelEditorNameController.this, "setup()");
    }

    @Override
    public void onClickOK() {
        // The check is made on the trimmed title, so a name made only of spaces is refused and
        // reported through CreateUtils.trace with an error string resource.
        if (mViewHandler.getEditTitle().trim().length() > 0){
            update();
        }else{
            CreateUtils.trace(mViewHandler.getActivity(), "点击确定", mViewHandler.getActivity(), R.string.gugu_error401);
        }
    }

    @Override
    public boolean onBackPressed() {
        mViewHandler.closeKeyBoard();
        // Finishing waits 300 ms after the keyboard-close request. The method returns true to mark
        // the back press as consumed.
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
        // The trimmed name goes under the same "action" key that the description editor uses.
        bundle.putString("action", mViewHandler.getEditTitle().trim());
        intent.putExtras(bundle);
        mViewHandler.getActivity().setResult(mViewHandler.getActivity().RESULT_OK, intent);
        mViewHandler.getActivity().finish();
    }


    @Override
    public int getEditTitleHintRes() {
        return R.string.channel_create_text_title_hint;
    }

    @Override
    public int getMaxLengthOfTitle() {
        // This caps the channel name at 12 characters.
        return 12;
    }

    @Override
    public int getTitleBarTitleRes() {
        return R.string.channel_editor_title;
    }

    @Override
    public int getTitleTextCountFormatRes() {
        return R.string.channel_create_text_title_num;
    }
}
