/*
 * Hosts the recommended circle feed: one CircleOfConcernFragment in R.id.fragment_content, under
 * an image-action title bar whose publish button opens CircleOfConcernPublishActivity for a
 * result. While the activity is started it is registered on the default EventBus. Three sticky
 * subscribers each receive every CircleOfConcernEvent, act only on their own type and source, and
 * forward the data to the fragment's presenter. onCreate must set concernFragment before onStart,
 * because every subscriber dereferences it without a null check.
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
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.common.widget.titlebar.ImageActionTitleBar;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.module.subscribe.event.CircleOfConcernEvent;
import com.evneren.gugu.module.subscribe.presenter.CircleOfConcernRecommendFragmentPresenter;
import com.evneren.gugu.module.subscribe.publish.CircleOfConcernPublishActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.lib.app.widget.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 推荐圈子内容activity
 */
public class CircleOfConcernRecommendActivity extends BaseActivity {

    /**
     * Only a logged-in user reaches this screen; otherwise the welcome screen is opened with true
     * and no intent for this activity is built.
     */
    public static void open(Context context) {
        if (SettingsManagement.isLogin()) {
            Intent intent = new Intent(context, CircleOfConcernRecommendActivity.class);
            intent.putExtra("extra_type", 1);
            IntentUtil.startActivity(context, intent);
        } else {
            WelcomeActivity.openWelcome(context, true);
        }
    }

    /**
     * Set in every branch of onCreate, either to a new fragment or to the one the FragmentManager
     * restored, so the event handlers can rely on it.
     */
    private CircleOfConcernFragment concernFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_circle_of_concern);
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
                CircleOfConcernPublishActivity.openForResult(CircleOfConcernRecommendActivity.this);
            }
        });
        // On a fresh start the fragment is attached under its simple class name as tag, which is
        // the tag the restore branch searches for.
        if (savedInstanceState == null) {
            concernFragment = CircleOfConcernFragment.newRecommendInstance();
            concernFragment.setTitleBarView(imageActionTitleBar);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, concernFragment, CircleOfConcernFragment.class.getSimpleName()).commit();
        } else {
            // After recreation the FragmentManager has already re-added the old fragment but this
            // field is new, so the fragment is found by tag; the title bar is a freshly inflated
            // view and must be handed to the fragment again.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(CircleOfConcernFragment.class.getSimpleName());
            if (fragment != null && fragment instanceof CircleOfConcernFragment) {
                concernFragment = (CircleOfConcernFragment) fragment;
                concernFragment.setTitleBarView(imageActionTitleBar);
            } else {
                concernFragment = CircleOfConcernFragment.newRecommendInstance();
                concernFragment.setTitleBarView(imageActionTitleBar);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, concernFragment, CircleOfConcernFragment.class.getSimpleName()).commit();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart makes EventBus deliver the latest sticky CircleOfConcernEvent at
        // once, so an update posted while this screen was stopped is applied when it returns; the
        // isRegistered check prevents a double registration.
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

    /**
     * Type 2 with String data goes to notifyUnFollow and type 1 to notifyFollow, in both cases
     * only when the presenter is a CircleOfConcernRecommendFragmentPresenter; other types are left
     * to the sibling handlers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onFollowUpdateEvent(CircleOfConcernEvent event) {
        if (event.getType() == 2) {
            if (event.getData() instanceof String) {
                if (concernFragment.getPresenter() instanceof CircleOfConcernRecommendFragmentPresenter) {
                    ((CircleOfConcernRecommendFragmentPresenter) concernFragment.getPresenter()).notifyUnFollow((String) event.getData());
                }
            }
        } else if (event.getType() == 1) {
            if (event.getData() instanceof String) {
                if (concernFragment.getPresenter() instanceof CircleOfConcernRecommendFragmentPresenter) {
                    ((CircleOfConcernRecommendFragmentPresenter) concernFragment.getPresenter()).notifyFollow((String) event.getData());
                }
            }
        }
        // The sticky copy of a follow or unfollow is removed, so a later registration will not see
        // it again.
        if (event.getType() == 1 || event.getType() == 2) {
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLikeUpdateEvent(CircleOfConcernEvent event) {
        if (event.getType() == 0) {
            // Only source 2 is consumed: a type 0 event from source 1 is ignored and its sticky
            // copy stays, while source 2 removes it even when the data is not a CircleOfConcern.
            if (event.getSource() == 2) {
                if (event.getData() instanceof CircleOfConcern) {
                    concernFragment.getPresenter().notifyLike((CircleOfConcern) event.getData());
                }
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }

    /**
     * Same rules as the like handler, but for type 3, routed to notifyComment.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCommentUpdateEvent(CircleOfConcernEvent event) {
        if (event.getType() == 3) {
            if (event.getSource() == 2) {
                if (event.getData() instanceof CircleOfConcern) {
                    concernFragment.getPresenter().notifyComment((CircleOfConcern) event.getData());
                }
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }

}
