package com.evneren.gugu.modules.weibo.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.modules.weibo.PublishPostActivity;

/**
 * The publish bar under a post list: a tap starts a new post. Under a topic it shows the topic
 * the post is about.
 */
public class WeiboInfoPublishFragment extends BaseFragment {
    private static final String EXTRA_TOPIC_NAME = "extra_topic_name";

    public static WeiboInfoPublishFragment newInstance(String topicName) {
        WeiboInfoPublishFragment fragment = new WeiboInfoPublishFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TOPIC_NAME, topicName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weibo_info_publish, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String topicName = getArguments() != null ? getArguments().getString(EXTRA_TOPIC_NAME) : null;
        TextView tvPublish = (TextView) view.findViewById(R.id.tv_publish);
        if (!TextUtils.isEmpty(topicName)) {
            tvPublish.setText("#" + topicName + "#");
        }
        view.setOnClickListener(v -> PublishPostActivity.openSelectComicPostBar(v.getContext()));
        onSetBg();
    }

    /**
     * Puts the bar's background back; the host calls it when it is shown or hidden again.
     */
    public void onSetBg() {
        View view = getView();
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.white));
        }
    }
}
