package com.evneren.gugu.modules.home.square.hot;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.modules.home.square.hot.event.CloseEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The square's publish page, laid over the whole screen. Each choice posts a CloseEvent whose type
 * says what to open after the page is removed: a reward, a post, or nothing. Back closes it too.
 */
public class PublishHotFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_publish_hot, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Touches must not reach the page under the overlay.
        view.setClickable(true);
        view.findViewById(R.id.tv_publish_reward).setOnClickListener(v -> close(CloseEvent.TYPE_SHOW_REWARD));
        view.findViewById(R.id.tv_publish_post).setOnClickListener(v -> close(CloseEvent.TYPE_SHOW_ND));
        view.findViewById(R.id.iv_close).setOnClickListener(v -> close(CloseEvent.TYPE_NONE));
    }

    private void close(int type) {
        EventBus.getDefault().post(new CloseEvent(type));
    }

    @Override
    public boolean onBackPress() {
        close(CloseEvent.TYPE_NONE);
        return true;
    }
}
