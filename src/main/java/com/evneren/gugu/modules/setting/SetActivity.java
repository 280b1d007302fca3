/*
 * Shows the settings list and acts on taps by row position: feedback, the friend list, file
 * settings, account, about, or a logout confirmation. Confirming logout calls
 * AccountRepository.reinstall() while a loading dialog is shown. On success it starts an IM
 * logout, opens the welcome screen and closes this one; on failure it logs the error and shows a
 * toast. The activity is registered on the default EventBus only between onStart and onStop, so IM
 * events are handled only while the screen is started.
 */
package com.evneren.gugu.modules.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.common.utils.DialogUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.utils.UmengTrackUtils;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.titlebar.BackTitleBarView;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.event.IMEvent;
import com.evneren.gugu.modules.about.AboutActivity;
import com.evneren.gugu.modules.account.AccountActivity;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;
import com.evneren.gugu.modules.analytics.UMLocationKey;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.feedback.FeedbackManager;
import com.evneren.gugu.modules.im.friend.ChatFriendListActivity;
import com.evneren.gugu.modules.setting.adapter.SetAdapter;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.lib.core.common.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetActivity extends BaseActivity implements AdapterView.OnItemClickListener, ICustomDialog {

    /**
     * Kept as a field after initView builds it from the title string array.
     */
    private SetAdapter _adapter;
    public static void open(Context context){
        IntentUtil.startActivity(context, SetActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout is inflated, alongside the rest of the setup in onCreate.
        _screenName = UMLocationKey.UM_L42;
        setContentView(R.layout.activity_set);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop: registering twice without it would make EventBus
        // throw.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of R.array.sa_textview_title, so reordering that array means
        // changing these cases too; any position above 5 does nothing.
        switch (position) {
            case 0:
                UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A333);
                FeedbackManager.openFeedbackActivity();

                break;
            case 1:
                UmengTrackUtils.track(UMActionId.UM_2017120650);
                ChatFriendListActivity.open(this, 1);
                break;
            case 2:
                Intent intent = new Intent(this,FileSettingActivity.class);
                startActivity(intent);
                break;
            case 3://查看账户
                IntentUtil.startActivity(this, AccountActivity.class);
                break;

            case 4:
                IntentUtil.startActivity(this, AboutActivity.class);
                break;
            case 5:
                // The final argument `this` routes the dialog's buttons back to onPositiveButton
                // and onNegativeButton below.
                DialogUtil.createCustomDialog(this, R.string.gugu_customdialog_prompt, R.string.gugu_customdialog_message_exitlogin, 2, this);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPositiveButton() {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A189);
        showLoadingDialog(getResources().getString(R.string.common_please_wait), false, true);
        AccountRepository.reinstall()
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Shows the loading dialog only while the subscription is still live.
                        if (!disposable.isDisposed()) {
                            showLoadingDialog();
                        }
                    }
                })
                .compose(RxUtil.<UserProfile>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<UserProfile>() {
                    @Override
                    public void accept(UserProfile user) throws Exception {
                        // The IM logout result is not observed here; onIMEvent only logs traces
                        // and closes the loading dialog for the event types it handles.
                        IM.get().logout().subscribe();
                        dismissLoadingDialog();
                        // Opens the welcome screen first and then closes this one, so the user
                        // never lands on the screen underneath.
                        WelcomeActivity.openWelcome(SetActivity.this, false);
                        IntentUtil.closeActivity(SetActivity.this);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the user stays on this screen with a generic error toast.
                        LogUtils.e(throwable);
                        ToastUtil.makeToast(ContextUtil.getApplication().getString(R.string.error300));
                    }
                });
    }

    @Override
    public void onNegativeButton() {

    }

    /**
     * Delivered on the main thread, so dismissLoadingDialog can touch views; type 4 only logs a
     * trace, type 5 also closes the loading dialog, and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMEvent(IMEvent event) {
        switch (event.type) {
            case 4:
                CreateUtils.trace(this, "im logout success");
                break;
            case 5:
                dismissLoadingDialog();
                CreateUtils.trace(this, "im logout fail", getString(R.string.api_failure));
                break;
        }
    }

    private void initView(){
        BackTitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setOnBackClickListener(new BackTitleBarView.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ListView listView = findViewById(R.id.an_ll_lVNotify);
        // Each string in this array becomes one row, and its index is the position that
        // onItemClick switches on.
        String[] _arrayData = getResources().getStringArray(R.array.sa_textview_title);
        _adapter = new SetAdapter(this, _arrayData);
        listView.setAdapter(_adapter);
        // The activity itself handles taps, which is why it implements OnItemClickListener.
        listView.setOnItemClickListener(this);
    }
}
