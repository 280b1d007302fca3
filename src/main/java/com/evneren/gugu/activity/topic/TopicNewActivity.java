/*
 * Hosts NewTopicDetailFragment and passes it every intent extra as its arguments, so the fragment
 * reads the topic JSON and id itself. Both open() variants send KEY_TOPIC_ID, and only the model
 * variant also sends the JSON. Analytics session tracking follows onResume and onPause.
 */
package com.evneren.gugu.activity.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.evneren.gugu.R;
import com.evneren.gugu.activity.BaseActivity;
import com.evneren.gugu.analytics.UMAnalyticsManager;
import com.evneren.gugu.fragment.topic.NewTopicDetailFragment;
import com.evneren.gugu.model.home.TopicModel;
import com.evneren.gugu.utils.TPUtil;

public class TopicNewActivity extends BaseActivity {

    static final private String KEY_TOPIC = "topic";
    public static final String KEY_TOPIC_ID = "KEY_TOPIC_ID";
    private static final Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topicnew);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMAnalyticsManager.getInstance().resumeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UMAnalyticsManager.getInstance().pauseActivity(this);
    }

    //初始化view
    private void initView() {
        switchInterface();
    }

    //选择显示界面
    private void switchInterface() {
        Fragment mFragment;
        mFragment = new NewTopicDetailFragment();
        // The whole extras Bundle, or null if the intent has none, becomes the fragment's
        // arguments.
        mFragment.setArguments(getIntent().getExtras());
        addFragment(mFragment);
    }
    //添加fragment
    private void addFragment(Fragment fragment) {
        // replace() swaps out whatever is already in frameContent, so only this fragment is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameContent, fragment).commit();
    }

    public static void open(Context ctx, TopicModel topicModel) {
        Intent intent = new Intent(ctx, TopicNewActivity.class);
        intent.putExtra(KEY_TOPIC, mGson.toJson(topicModel, TopicModel.class));
        // The numeric id is turned into a string, so 42 becomes "42", which matches what
        // open(Context, String) sends.
        intent.putExtra(KEY_TOPIC_ID, String.valueOf(topicModel.getmId()));
        TPUtil.startActivity(ctx, intent);
    }
    public static void open(Context ctx, String topicId) {
        Intent intent = new Intent(ctx, TopicNewActivity.class);
        intent.putExtra(KEY_TOPIC_ID, topicId);
        TPUtil.startActivity(ctx, intent);
    }

}
