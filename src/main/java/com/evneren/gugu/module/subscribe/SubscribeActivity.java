/*
 * Full-screen host that puts a new SubscribeChannelFragment into R.id.fl_container on each
 * creation and reports RESULT_OK when the user backs out.
 */
package com.evneren.gugu.module.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;

public class SubscribeActivity extends BaseActivity {
    public static void open(Context context) {
        IntentUtil.startActivity(context, new Intent(context, SubscribeActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        SubscribeChannelFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, SubscribeChannelFragment.newInstance()).commit();
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would receive RESULT_CANCELED.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
