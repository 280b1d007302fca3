/*
 * A fixed screen that shows the topic-recommendation layout with a hard-coded title and the
 * action-bar home button hidden.
 */
package com.evneren.gugu.activity.topic;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.activity.store.LeiLeiBaseActivity;
import com.evneren.gugu.utils.TPUtil;

public class TopicMoreActivity extends LeiLeiBaseActivity{

    public static void open(Context ctx) {
        TPUtil.startActivity(ctx,TopicMoreActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_more);
        mBarTitle.setText("画题推荐");
        mHome.setVisibility(View.GONE);
    }
}
