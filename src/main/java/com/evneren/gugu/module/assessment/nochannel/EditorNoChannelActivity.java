/*
 * Shows a screen for a logged-in user who has no channel. It displays the prestige value passed in
 * the launch intent and the user's avatar, and offers buttons to search for a channel, create one,
 * view prestige records or open a comment task. The open method is the entry point, and it sends
 * users who are not logged in to the welcome screen instead. Between onCreate and onDestroy the
 * activity is registered on the default EventBus, and it closes itself once a channel-add event
 * reports success.
 */
package com.evneren.gugu.module.assessment.nochannel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.module.assessment.commenttask.CommentTaskActivity;
import com.evneren.gugu.module.assessment.prestigelist.PrestigeListActivity;
import com.evneren.gugu.module.channel.search.ChannelSearchActivity;
import com.evneren.gugu.modules.channel.api.ChannelCreateApi;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel_create.ChannelCreateActivity;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.welcome.WelcomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditorNoChannelActivity extends BaseActivity {
    public static final String EXTRA_DATA = "extra_data";
    /**
     * Callers should start the screen through this method because it stores the prestige value
     * under EXTRA_DATA, which onCreate requires. A user who is not logged in gets the welcome
     * screen and this activity is never started.
     */
    public static void open(Context context, int prestigeValue){
        if (!SettingsManagement.isLogin()) {
            WelcomeActivity.openWelcome(context, true);
            return;
        }
        Intent intent = new Intent(context, EditorNoChannelActivity.class);
        intent.putExtra(EXTRA_DATA, prestigeValue);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets a ChannelCreateEvent posted while this screen exists reach
        // onResult. onDestroy undoes the registration.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_editor_no_channel);

        if (!getIntent().hasExtra(EXTRA_DATA)) {
            finish();
        }

        // The default of 0 would be shown only when the extra is missing.
        int prestigeValue = getIntent().getIntExtra(EXTRA_DATA, 0);
        ((TextView) findViewById(R.id.prestige_value)).setText(String.valueOf(prestigeValue));
        UserAvatar avatar = (UserAvatar) findViewById(R.id.avatar);
        UserProfile profile = SettingsManagement.user().getUserProfile();
        // When there is no profile, the avatar view keeps whatever its layout shows. Otherwise the
        // avatar URL is requested at 45 by 45 through QiniuUtil and the identity level is set.
        if (profile != null) {
            avatar.setAvatar(QiniuUtil.fixQiniuServerUrl(profile.avatar, 45, 45));
            avatar.setIdentity(profile.identityLevel);
        }

        findViewById(R.id.join_channel).setOnClickListener(v -> ChannelSearchActivity.open(v.getContext()));
        findViewById(R.id.create_channel).setOnClickListener(v -> ChannelCreateActivity.open(v.getContext()));
        findViewById(R.id.prestige_area).setOnClickListener(v -> PrestigeListActivity.open(v.getContext()));
        findViewById(R.id.help_fresh).setOnClickListener(v -> CommentTaskActivity.openForResult(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommentTaskActivity.handleOnResult(requestCode, resultCode, data, new OnResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The isRegistered check keeps unregister from being called on an instance that is not
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onResult(ChannelCreateEvent event) {
        // Only an ADD_CHANNEL event whose action is true closes the screen. Other event types, or
        // a false action, leave it open.
        if (event.type.equals(ChannelCreateApi.ADD_CHANNEL) && event.action) {
            finish();
        }
    }
}
