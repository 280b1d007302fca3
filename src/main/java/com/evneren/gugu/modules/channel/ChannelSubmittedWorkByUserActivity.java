/*
 * Shows the works a channel's users have submitted, in a single list fragment under a title bar.
 * The open methods put the channel id, the name and an optional flag into the intent. onCreate
 * sets the title, then reuses the fragment the fragment manager already holds under the class-name
 * tag, or creates one from the id and the flag. It then queues a transaction that puts that
 * fragment into the content container. The lookup tag and the tag used when adding are the same
 * class name, so the two must stay in step.
 */
package com.evneren.gugu.modules.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.modules.channel.fragment.ChannelSubmittedWorksListFragment;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class ChannelSubmittedWorkByUserActivity extends BaseActivity {

    private OldBackTitleBar backTitleBar;
    /**
     * Read from "extra_type" and false when the three-argument open was used; only a newly created
     * fragment receives it.
     */
    private boolean openOut = false;
    private ChannelSubmittedWorksListFragment fragment;

    public static void open(@NonNull Context context, @NonNull String channelId, @NonNull String channelName){
        Intent intent = new Intent();
        intent.putExtra("extra_channel_id",channelId);
        intent.putExtra("extra_channel_name",channelName);
        intent.setClass(context, ChannelSubmittedWorkByUserActivity.class);
        IntentUtil.startActivityWithAnim(context, intent);
    }

    public static void open(@NonNull Context context, @NonNull String channelId, @NonNull String channelName,boolean openOut){
        Intent intent = new Intent();
        intent.putExtra("extra_channel_id",channelId);
        intent.putExtra("extra_channel_name",channelName);
        intent.putExtra("extra_type",openOut);
        intent.setClass(context, ChannelSubmittedWorkByUserActivity.class);
        IntentUtil.startActivityWithAnim(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_submitted_work_by_user);
        openOut = getIntent().getBooleanExtra("extra_type",false);
        backTitleBar = (OldBackTitleBar) findView(R.id.titleBar);

        String channelName = getIntent().getStringExtra("extra_channel_name");
        backTitleBar.setTitle(getString(R.string.submit_channel_by_user, channelName));
        // The field is null on every new activity instance, so a fragment restored by the
        // fragment manager is reused before a new one is created.
        if (fragment == null) {
            fragment = (ChannelSubmittedWorksListFragment) getSupportFragmentManager().findFragmentByTag(ChannelSubmittedWorksListFragment.class.getName());
        }
        if (fragment == null) {
            fragment = ChannelSubmittedWorksListFragment.newInstance(getIntent().getStringExtra("extra_channel_id"), openOut);
        }
        addFragmentAfterHideCurrentFragment(fragment);
    }

    /**
     * Hides any visible fragment in the fragment_content container, then adds the given fragment
     * there under its class name, or only shows it if it is already added. The work is posted to
     * the main thread and bound until the activity pauses, so if a pause comes first the
     * transaction never runs.
     */
    public void addFragmentAfterHideCurrentFragment(Fragment fragment) {
        Observable
            .just(fragment)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(this.<Fragment>bindUntilEvent(ActivityEvent.PAUSE))
            .subscribe(new Consumer<Fragment>() {
                @Override
                public void accept(Fragment fragment) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                    // The hide is only queued here; it is committed together with the add or show
                    // below.
                    if (currentFragment != null && currentFragment.isVisible()) {
                        fragmentTransaction.hide(currentFragment);
                    }
                    if (fragment != null) {
                        // A fragment restored by the fragment manager is already added, so it is
                        // shown rather than added a second time.
                        if (!fragment.isAdded()) {
                            fragmentTransaction.add(R.id.fragment_content, fragment, fragment.getClass().getName()).commit();
                        } else {
                            fragmentTransaction.show(fragment).commit();
                        }
                    }
                }
            });
    }
}
