/*
 * Hosts a CircleOfConcernFragment under a title bar whose back button closes the screen and whose
 * image button opens CircleOfConcernPublishActivity for a result. A result from that screen
 * refreshes the fragment's presenter. Between onStart and onStop the activity listens for sticky
 * CircleOfConcernEvents and routes them by type and source to a refresh, a like update or a
 * comment update on the same presenter.
 */
package com.evneren.gugu.module.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.data.repository.GZQRouter;
import com.evneren.gugu.module.subscribe.event.CircleOfConcernEvent;
import com.evneren.gugu.module.subscribe.publish.CircleOfConcernPublishActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.widget.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CircleOfConcernActivity extends BaseActivity {

    private CircleOfConcernFragment concernFragment;

    /**
     * Logged-out users get the welcome screen instead of this activity.
     */
    public static void open(Context context) {
        if (SettingsManagement.isLogin()) {
            Intent intent = new Intent(context, CircleOfConcernActivity.class);
            intent.putExtra("extra_type", 0);
            IntentUtil.startActivity(context, intent);
        } else {
            WelcomeActivity.openWelcome(context, true);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_circle_of_concern);
        StatusBarUtil.appOverlayStatusBar(this, true, false);
        ImageActionTitleBar imageActionTitleBar = findViewById(R.id.title_bar);
        imageActionTitleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imageActionTitleBar.addImageButton(R.drawable.icon_concern_fabu, ContextCompat.getColor(this, R.color.color_222222), new ImageActionTitleBar.OnActionClickListener() {
            @Override
            public void onClick(View v) {
                CircleOfConcernPublishActivity.openForResult(CircleOfConcernActivity.this);
            }
        });
        // After recreation the fragment manager has already restored the fragment under its
        // class-name tag, so it is reused and only given the new title bar; a fresh one is added
        // only if none is found.
        if (bundle == null) {
            concernFragment = CircleOfConcernFragment.newNormalInstance();
            concernFragment.setTitleBarView(imageActionTitleBar);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_content, concernFragment, CircleOfConcernFragment.class.getSimpleName())
                    .commit();
        } else {
            Fragment findFragmentByTag = getSupportFragmentManager().findFragmentByTag(CircleOfConcernFragment.class.getSimpleName());
            if (findFragmentByTag != null && findFragmentByTag instanceof CircleOfConcernFragment) {
                concernFragment = (CircleOfConcernFragment) findFragmentByTag;
                concernFragment.setTitleBarView(imageActionTitleBar);
            } else {
                concernFragment = CircleOfConcernFragment.newNormalInstance();
                concernFragment.setTitleBarView(imageActionTitleBar);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_content, concernFragment, CircleOfConcernFragment.class.getSimpleName())
                        .commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the publish screen.
        GZQRouter.getInstance().clearGZQRouter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // handleOnResult decides whether the callback runs; when it does, the fragment's list is
        // refreshed.
        CircleOfConcernPublishActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean data) {
                concernFragment.getPresenter().refresh(true);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard avoids registering twice, which EventBus rejects; on registration, sticky
        // events posted while the activity was stopped are delivered right away.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onFollowUpdateEvent(CircleOfConcernEvent event) {
        // Every CircleOfConcernEvent reaches this handler. Each one is removed from the sticky
        // store unless it is a like or comment event left for the handlers below.
        if ((event.getType() == 2 || event.getType() == 1) && event.getData() instanceof String) {
            concernFragment.getPresenter().refresh(true);
        }
        // The like and comment handlers remove the events they keep after acting on them.
        if (!((event.getType() == 0 || event.getType() == 3) && event.getSource() == 2)) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeUpdateEvent(CircleOfConcernEvent event) {
        // A like event from source 2 updates a single item, and the event is removed even when its
        // payload is not a CircleOfConcern.
        if (event.getType() == 0 && event.getSource() == 2) {
            if (event.getData() instanceof CircleOfConcern) {
                concernFragment.getPresenter().notifyLike((CircleOfConcern) event.getData());
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCommentUpdateEvent(CircleOfConcernEvent event) {
        // Same handling as for likes, for comment events of type 3 from source 2.
        if (event.getType() == 3 && event.getSource() == 2) {
            if (event.getData() instanceof CircleOfConcern) {
                concernFragment.getPresenter().notifyComment((CircleOfConcern) event.getData());
            }
            EventBus.getDefault().removeStickyEvent(event);
        }
    }
}
