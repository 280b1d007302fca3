/*
 * Hosts the square page's content fragment and its publish overlay. On view creation it subscribes
 * to the event bus and places the hot-content child fragment, handing it the title bar, button
 * area, avatar area, extra title area and status container from this layout. An open-publish event
 * sends guests to the welcome screen, or shows the publish fragment in the activity's frame
 * layout. A close event removes that fragment and may start a reward or post publishing flow. The
 * bus registration is paired with onDestroyView, so the two must stay balanced.
 */
package com.evneren.gugu.modules.home.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.widget.StatusInsertFrameLayout;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.home.square.hot.HotFragment;
import com.evneren.gugu.modules.home.square.hot.PublishHotFragment;
import com.evneren.gugu.modules.home.square.hot.event.CloseEvent;
import com.evneren.gugu.modules.home.square.hot.event.OpenPublishEvent;
import com.evneren.gugu.modules.home.square.reward.RewardActivity;
import com.evneren.gugu.modules.reward.publish.RewardPublishMainActivity;
import com.evneren.gugu.modules.weibo.PublishPostActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SquareFragment extends BaseFragment {
    private BackTitleBarView titleBarView;
    private View buttonArea;
    private View titleBarAvatarArea;
    private StatusInsertFrameLayout statusParentView;
    private View zxTitleArea;

    public static SquareFragment newInstance() {
        return new SquareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_square, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if this object is registered twice, so a second register without the
        // unregister in onDestroyView would fail.
        EventBus.getDefault().register(this);
        titleBarView = view.findViewById(R.id.title_bar);
        titleBarView.showBackIcon(false);
        buttonArea = view.findViewById(R.id.button_area);
        titleBarAvatarArea = view.findViewById(R.id.avatar_area_1);
        zxTitleArea = view.findViewById(R.id.zx_container);

        statusParentView = view.findViewById(R.id.status_parent);
        setupFragment();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        String TAG = HotFragment.class.getSimpleName();
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG);
        if (fragment != null) {
            // Child fragments do not get their parent's hide and show callbacks, so the state is
            // forwarded to the hot fragment by hand.
            fragment.onHiddenChanged(hidden);
        }
    }

    private void setupFragment() {
        String TAG = HotFragment.class.getSimpleName();
        Fragment fragment = getChildFragmentManager().findFragmentByTag(TAG);
        // After recreation the child manager restores the fragment under this tag, so it is reused
        // rather than duplicated.
        if (fragment == null) {
            HotFragment f = HotFragment.newInstance();
            f.setStatusParentView(statusParentView);
            f.setTitleBarView(titleBarView);
            f.setAddButton(buttonArea);
            f.setTitleAvatarView(titleBarAvatarArea);
            f.setTitleZxView(zxTitleArea);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_container, f, TAG)
                    .commit();
        } else {
            // A restored fragment still holds views from the old layout, so the new views are
            // injected again before it is placed.
            HotFragment f = (HotFragment) fragment;
            f.setStatusParentView(statusParentView);
            f.setTitleBarView(titleBarView);
            f.setAddButton(buttonArea);
            f.setTitleAvatarView(titleBarAvatarArea);
            f.setTitleZxView(zxTitleArea);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.content_container, fragment, TAG)
                    .commit();
        }
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    private void performShowExtraBtnPage() {
        if (!SettingsManagement.isLogin() && getContext() != null) {
            WelcomeActivity.openWelcome(getContext(), true);
        } else {
            //打点：主界面选择广场后点击发布
            UmengTrackUtils.track(UMActionId.UM_201710_66);
            if (getActivity() != null) {
                // commitNow adds the fragment at once, so a close event that follows can find it
                // by its tag.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_layout, Fragment.instantiate(getContext(), PublishHotFragment.class.getName()), PublishHotFragment.class.getSimpleName())
                        .commitNow();
            }
        }
    }

    @Subscribe
    public void onOpenPublishEvent(OpenPublishEvent event) {
        performShowExtraBtnPage();
    }

    @Subscribe
    public void onClosePublishEvent(CloseEvent event) {
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment f = fm.findFragmentByTag(PublishHotFragment.class.getSimpleName());
            if (f != null) {
                // Removed synchronously so the overlay is gone before any follow-up screen opens.
                fm.beginTransaction().remove(f).commitNow();
            }
            // Type 5 starts reward publishing for a result and type 6 opens post publishing; any
            // other type only closes the overlay.
            if (event.type == 5) {
                RewardPublishMainActivity.openForResult(this);
            } else if (event.type == 6) {
                PublishPostActivity.openSelectComicPostBar(getContext());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback opens the reward screen; whether it runs for this result is decided inside
        // handleOnResult.
        RewardPublishMainActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                RewardActivity.open(getContext());
            }
        });
    }
}
