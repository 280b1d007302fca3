/*
 * Hosts a CircleOfConcernFragment for one user, shows that user's nickname as the title, and
 * relays EventBus updates about that user to the fragment. Callers start it through open, which
 * packs the user id, nickname and page size into the intent that onCreate reads back. While
 * started, it turns matching sticky follow-status events into CircleOfConcernEvent posts and
 * passes like and comment updates to the fragment's presenter.
 */
package com.evneren.gugu.module.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.model.subscribed.CircleOfConcern;
import com.evneren.gugu.module.search.SearchResultEvent;
import com.evneren.gugu.module.subscribe.event.CircleOfConcernEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscribedUserInfoActivity extends BaseActivity {

    private static final String EXTRA_NICKNAME = "extra_nickname";
    private static final String EXTRA_PAGE_SIZE = "extra_page_size";

    /**
     * The user id extra uses a literal key that onCreate must repeat exactly. pageSize is passed
     * on to the fragment.
     */
    public static void open(Context context, String userId, String nickname, int pageSize) {
        Intent intent = new Intent(context, SubscribedUserInfoActivity.class);
        intent.putExtra("extra_user_id", userId);
        intent.putExtra(EXTRA_NICKNAME, nickname);
        intent.putExtra(EXTRA_PAGE_SIZE, pageSize);

        IntentUtil.startActivity(context, intent);
    }

    private CircleOfConcernFragment circleOfConcernFragment;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribed_user_info);

        BackTitleBar titleBar = (BackTitleBar) findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(getIntent().getStringExtra(EXTRA_NICKNAME));
        userId = getIntent().getStringExtra("extra_user_id");
        // A missing page size falls back to 0.
        int pageSize = getIntent().getIntExtra(EXTRA_PAGE_SIZE, 0);
        // On a fresh start the fragment is created and tagged with its class name. After
        // recreation the FragmentManager has already restored it, so it is found by that tag
        // instead of a second copy being added; a new one is made only if none is found.
        if (savedInstanceState == null) {
            circleOfConcernFragment = CircleOfConcernFragment.newUserActionInstance(userId, pageSize);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,
                    circleOfConcernFragment, CircleOfConcernFragment.class.getSimpleName()).commit();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(CircleOfConcernFragment.class.getSimpleName());
            if (fragment != null && fragment instanceof CircleOfConcernFragment) {
                circleOfConcernFragment = (CircleOfConcernFragment)fragment;
            } else {
                circleOfConcernFragment = CircleOfConcernFragment.newUserActionInstance(userId, pageSize);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content,
                        circleOfConcernFragment, CircleOfConcernFragment.class.getSimpleName()).commit();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so events arrive only while the activity is
        // started. Sticky events posted in the meantime are delivered when it registers again.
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
    public void onFollowStatusUpdateEvent(SearchResultEvent event) {
        if(event.getType() != 5 && event.getType() != 6) return;
        if(!(event.getData() instanceof String) || !event.getData().equals(userId)) return;
        switch (event.getType()) {
            case 5:
                EventBus.getDefault().postSticky(new CircleOfConcernEvent(1, userId));
                break;
            case 6:
                EventBus.getDefault().postSticky(new CircleOfConcernEvent(2, userId));
                break;
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeUpdateEvent(CircleOfConcernEvent event) {
        if(event.getType() != 0) return;
        if(event.getSource() != 2) {
            if(event.getData() instanceof CircleOfConcern) {
                circleOfConcernFragment.getPresenter().notifyLike((CircleOfConcern)event.getData());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentUpdateEvent(CircleOfConcernEvent event) {
        if(event.getType() != 3) return;
        if(event.getSource() != 2) {
            if(event.getData() instanceof CircleOfConcern) {
                circleOfConcernFragment.getPresenter().notifyComment((CircleOfConcern)event.getData());
            }
        }
    }
}
