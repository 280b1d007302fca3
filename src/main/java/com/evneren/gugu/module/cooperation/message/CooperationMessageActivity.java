/*
 * open builds a plain intent for this screen and starts it through the proxy; onCreate adds the
 * club message list fragment into the content container.
 */
package com.evneren.gugu.module.cooperation.message;

import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.module.cooperation.message.club.ClubMessageFragment;
import com.evneren.lib.app.ContextProxy;

/**
 * Cooperation message console: hosts the club recruit messages list.
 */
public class CooperationMessageActivity extends BaseActivity {

    public static void open(ContextProxy context) {
        Intent intent = new Intent(context.getContext(), CooperationMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation_message);

        // Only on first creation; after recreation the fragment manager restores the list, and a
        // new instance would replace it and lose its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content,
                    ClubMessageFragment.newInstance()).commit();
        }
    }
}
