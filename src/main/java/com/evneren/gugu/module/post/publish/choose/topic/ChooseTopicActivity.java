/*
 * Topic picker that hosts TopicListFragment and acts as its OnClickTopicListener. A topic click
 * puts the TopicInfo into the result intent, sets RESULT_OK and finishes. Callers use open, then
 * handleChooseOnResult in their onActivityResult, which match on REQUEST_CODE and EXTRA_TOPIC.
 */
package com.evneren.gugu.module.post.publish.choose.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.model.post.topic.TopicInfo;
import com.evneren.gugu.module.square.discover.topic.TopicListFragment;
import com.evneren.lib.app.ContextProxy;

public class ChooseTopicActivity extends BaseActivity implements TopicListFragment.OnClickTopicListener {

    private static final int REQUEST_CODE = 100;
    private static final String EXTRA_TOPIC = "extra_topic";

    public static void open(@NonNull ContextProxy contextProxy) {
        contextProxy.startActivityForResult(new Intent(contextProxy.getContext(), ChooseTopicActivity.class), REQUEST_CODE);
    }

    /**
     * Returns true for this request code even when nothing is delivered. The callback runs only
     * when resultCode is RESULT_OK and data carries the topic extra.
     */
    public static boolean handleChooseOnResult(int requestCode, int resultCode, @Nullable Intent data, OnResultCallback<TopicInfo> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == RESULT_OK && data.hasExtra(EXTRA_TOPIC)) {
            callback.onResult((TopicInfo) data.getParcelableExtra(EXTRA_TOPIC));
        }
        return true;
    }

    private TopicListFragment topicListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_topic);
        // After the activity is recreated, the fragment manager restores the fragment under its
        // class-name tag. Looking it up first avoids placing a second copy in the container.
        if (topicListFragment == null) {
            topicListFragment = (TopicListFragment) getSupportFragmentManager()
                    .findFragmentByTag(TopicListFragment.class.getName());
        }
        if (topicListFragment == null) {
            // Created and tagged only when no restored fragment was found.
            topicListFragment = TopicListFragment.newInstance(2, false);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, topicListFragment, TopicListFragment.class.getName()).commit();
        }
    }

    @Override
    public void onClickTopic(TopicInfo topicInfo) {
        Intent intent = new Intent();
        // The cast selects the Parcelable overload of putExtra, matching getParcelableExtra in
        // handleChooseOnResult.
        intent.putExtra(EXTRA_TOPIC, (Parcelable) topicInfo);
        setResult(RESULT_OK, intent);
        finish();
    }
}
