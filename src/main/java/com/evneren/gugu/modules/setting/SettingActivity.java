/*
 * Builds the main settings menu: a recycler list of string-resource ids, each opening a screen or
 * running an action, followed by a logout footer. onCreate registers one item type for the menu
 * entries and one for the footer, fills the adapter from MENU_RES_ID and adds the footer. Tapping
 * logout opens a confirmation dialog; its positive callback, onPositiveButton, calls
 * AccountRepository.reinstall. On success it opens the welcome screen and closes this activity.
 * Each id serves both as the row label and as the key in the click switch, so the two must stay in
 * step.
 */
package com.evneren.gugu.modules.setting;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.ApiAction;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.ICustomDialog;
import com.evneren.gugu.common.utils.DialogUtil;
import com.evneren.gugu.common.utils.IntentUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.modules.account.AccountActivity;
import com.evneren.gugu.modules.feedback.FeedbackManager;
import com.evneren.gugu.modules.im.friend.ChatFriendListActivity;
import com.evneren.gugu.modules.web_h5.GuguWebActivity;
import com.evneren.gugu.modules.welcome.WelcomeActivity;
import com.evneren.gugu.modules.welcome.repository.AccountRepository;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.recyclerview.AdapterItem;
import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.MultipleTypeRecyclerAdapter;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

public class SettingActivity extends BaseActivity implements ICustomDialog {
    /**
     * Order here is the order of rows on screen; each id is the text shown and the value matched
     * in the click switch, and an id with no case there does nothing when tapped.
     */
    private static final List<Integer> MENU_RES_ID = Arrays.asList(
            R.string.setting_item_feedback,
            R.string.setting_item_blacklist,
            R.string.setting_item_privacy,
            R.string.setting_file_storage,
            R.string.setting_item_chuman_id,
            R.string.setting_item_account,
            R.string.setting_item_about
    );

    public static void open(ContextProxy contextProxy) {
        contextProxy.startActivity(new Intent(contextProxy.getContext(), SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        final MultipleTypeRecyclerAdapter adapter = MultipleTypeRecyclerAdapter.create(this);
        adapter.register(new MenuAdapter().itemClick(new OnItemClickListener<Integer>() {
            @Override
            public void onItemClick(Integer data, int position) {
                // Switching on resource ids works because these R.string values are compile-time
                // constants; the Integer is unboxed for the switch.
                switch (data) {
                    case R.string.setting_file_storage:
                        startActivity(new Intent(SettingActivity.this, FileSettingActivity.class));
                        break;
                    case R.string.setting_item_about:
                        GuguWebActivity.open(getContextProxy(), ApiAction.ABOUT);
                        break;
                    case R.string.setting_item_account:
                        AnalyticsUtil.trackEvent("w15");
                        startActivity(new Intent(SettingActivity.this, AccountActivity.class));
                        break;
                    case R.string.setting_item_blacklist:
                        AnalyticsUtil.trackEvent("w16");
                        ChatFriendListActivity.open(SettingActivity.this, 1);
                        break;
                    case R.string.setting_item_chuman_id:
                        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copying happens only when the clipboard service exists and the user has
                        // a non-empty id; otherwise the tap does nothing and no toast is shown.
                        if (clipboardManager != null && !TextUtils.isEmpty(SettingsManagement.user().getChumanId())) {
                            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, SettingsManagement.user().getChumanId()));
                            ToastUtils.show("已复制");
                        }
                        break;
                    case R.string.setting_item_feedback:
                        AnalyticsUtil.trackEvent("w13");
                        FeedbackManager.openFeedbackActivity();
                        break;
                    case R.string.setting_item_privacy:
                        PrivacySettingActivity.open(getContextProxy());
                        break;
                }
            }
        }));
        adapter.register(new LogoutAdapter()
                .itemClick(new OnItemClickListener<Float>() {
                    @Override
                    public void onItemClick(Float data, int position) {
                        AnalyticsUtil.trackEvent("w19");
                        // This activity is passed as the ICustomDialog listener, and its
                        // onPositiveButton performs the logout.
                        DialogUtil.createCustomDialog(
                                SettingActivity.this,
                                R.string.gugu_customdialog_prompt,
                                R.string.gugu_customdialog_message_exitlogin,
                                2,
                                SettingActivity.this);
                    }
                })
        );
        recyclerView.setAdapter(adapter);
        // Menu ids go in as contents and a single 1f as the footer, so the logout row always comes
        // after the last menu entry.
        adapter.getContents().addAll(MENU_RES_ID);
        adapter.getFooters().add(1f);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPositiveButton() {
        AnalyticsUtil.trackEvent("w20");
        showLoadingDialog(getResources().getString(R.string.common_please_wait), false, true);
        // reinstall emits the resulting UserProfile; doOnSubscribe shows the loading dialog again
        // unless the subscription has already been disposed.
        AccountRepository.reinstall().doOnSubscribe(new Consumer<Disposable>() {
            @Override
            public void accept(Disposable disposable) throws Exception {
                if (!disposable.isDisposed()) {
                    showLoadingDialog();
                }
            }
        }).compose(RxUtil.<UserProfile>bindToLifecycle(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Runs after either success or error, so the loading dialog is dismissed
                        // on both paths, even though each handler also dismisses it.
                        dismissLoadingDialog();
                    }
                })
                .subscribe(new Consumer<UserProfile>() {
                    @Override
                    public void accept(UserProfile userProfile) throws Exception {
                        dismissLoadingDialog();
                        // On success the user is sent to the welcome screen and this settings
                        // screen is closed.
                        WelcomeActivity.openWelcome(SettingActivity.this, false);
                        IntentUtil.closeActivity(SettingActivity.this);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoadingDialog();
                        LogUtils.e(throwable);
                        // On failure the user stays on this screen and sees a generic error toast;
                        // the error itself is only logged.
                        ToastUtils.show(R.string.error300);
                    }
                });
    }

    @Override
    public void onNegativeButton() {
    }

    @Override
    public String getPageName() {
        return "5sz";
    }

    /**
     * Binds one menu row from its string id; it is static because it needs no activity state.
     */
    private static class MenuAdapter extends AdapterItem<Integer> {

        @Override
        protected int getLayoutResId(@NonNull Integer data) {
            return R.layout.item_setting_menu;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper holder, @NonNull Integer data, int position) {
            holder.setText(R.id.tv_name, data);
            TextView tvArrow = holder.getView(R.id.tv_arrow);
            // The arrow drawable and the text are reset on every bind because rows are recycled;
            // without this, a reused row could keep the id text of the chuman id entry.
            tvArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gugu_item_go, 0);
            tvArrow.setText(null);
            // Only the chuman id row, and only when the id is non-empty, shows the id as text in
            // place of the arrow.
            if (data == R.string.setting_item_chuman_id && !TextUtils.isEmpty(SettingsManagement.user().getChumanId())) {
                tvArrow.setText(SettingsManagement.user().getChumanId());
                tvArrow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Footer row for logout; its Float data is only a marker value and is never displayed.
     */
    private static class LogoutAdapter extends AdapterItem<Float> implements View.OnClickListener {
        @Override
        protected int getLayoutResId(@NonNull Float data) {
            return R.layout.item_setting_logout;
        }

        @Override
        public void convert(@NonNull ViewHolderHelper holder, @NonNull Float data, int position) {
            holder.setOnClickListener(R.id.tv_logout, this);
        }

        @Override
        public void onClick(View v) {
            // The button click is forwarded through AdapterItem's onItemClick with the fixed
            // arguments 1f and 0; the logout listener in onCreate ignores both.
            onItemClick(1f, 0);
        }
    }
}
