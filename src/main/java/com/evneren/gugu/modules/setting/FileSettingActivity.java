/*
 * Settings screen for choosing internal or external storage and for clearing two caches. onCreate
 * binds the views and listeners and then calls refresh, which marks the storage currently flagged
 * in settings, prints free and total space for both storages, and measures both cache sizes on the
 * io scheduler before writing the labels on the main thread. Switching storage and each cache
 * cleanup first ask for confirmation in a CommandDialog. They then run their work off the main
 * thread behind a please-wait loading dialog, toast the outcome, and call refresh again so every
 * label reflects the new state.
 */
package com.evneren.gugu.modules.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.dialog.CommandDialog;
import com.evneren.gugu.common.dialog.ConfirmCommand;
import com.evneren.gugu.common.dialog.OnCommandListener;
import com.evneren.gugu.common.utils.ACache;
import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.widget.CustomDialog;
import com.evneren.gugu.common.widget.titlebar.BackTitleBar;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class FileSettingActivity extends BaseActivity implements View.OnClickListener {
    private BackTitleBar titleBarView;

    private LinearLayout llStorageInside;
    private TextView tvStorageInside;
    private ImageView ivStorageInside;

    private LinearLayout llStorageOutside;
    private TextView tvStorageOutside;
    private ImageView ivStorageOutside;

    private TextView tvCleanTempCache;
    private TextView tvCleanResCache;

    private CustomDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise find
        // nothing.
        setContentView(R.layout.activity_file_setting);

        titleBarView = findViewById(R.id.title_bar);

        // The title bar's back button behaves like the system back key.
        titleBarView.setOnBackClickListener(new BackTitleBar.OnBackClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        llStorageInside = findViewById(R.id.ll_storage_inside);
        tvStorageInside = findViewById(R.id.tv_storage_inside);
        ivStorageInside = findViewById(R.id.iv_storage_inside);

        llStorageOutside = findViewById(R.id.ll_storage_outside);
        tvStorageOutside = findViewById(R.id.tv_storage_outside);
        ivStorageOutside = findViewById(R.id.iv_storage_outside);

        tvCleanTempCache = findViewById(R.id.tv_clean_temp_cache);
        tvCleanResCache = findViewById(R.id.tv_clean_resource_cache);

        llStorageOutside.setOnClickListener(this);
        llStorageInside.setOnClickListener(this);
        tvCleanResCache.setOnClickListener(this);
        tvCleanTempCache.setOnClickListener(this);

        // refresh runs last because it writes into the views found above.
        refresh();
    }

    @Override
    public void onClick(View v) {
        // The internal row passes false and the external row passes true to changeStorage; both
        // clean rows log event "w18" and open a confirmation dialog, and only accepting that
        // dialog starts the cleanup.
        switch (v.getId()) {
            case R.id.ll_storage_inside:
                changeStorage(false);
                break;
            case R.id.ll_storage_outside:
                changeStorage(true);
                break;
            case R.id.tv_clean_temp_cache:
                AnalyticsUtil.trackEvent("w18");
                CommandDialog dialog = new CommandDialog(this);
                ConfirmCommand command = new ConfirmCommand();
                command.titleRes = R.string.create_editor_warning;
                command.msgRes = R.string.msg_confirm_to_clean_temp_cache;
                command.acceptRes = R.string.ok;
                command.rejectRes = R.string.cancel;
                dialog.setCommand(command);
                dialog.setOnCommandListener(new OnCommandListener() {
                    @Override
                    public void onAcceptConfirmCommand(ConfirmCommand command) {
                        cleanTempCache();
                    }

                    // Rejecting runs no code, so the cache stays as it was.
                    @Override
                    public void onRejectConfirmCommand(ConfirmCommand command) {
                    }
                });
                dialog.show();
                break;
            case R.id.tv_clean_resource_cache:
                // Same flow as the temp cache button, but with the resource cache message and
                // cleanResCache on accept.
                AnalyticsUtil.trackEvent("w18");
                CommandDialog resDialog = new CommandDialog(this);
                ConfirmCommand resCommand = new ConfirmCommand();
                resCommand.titleRes = R.string.create_editor_warning;
                resCommand.msgRes = R.string.msg_confirm_to_clean_res_cache;
                resCommand.acceptRes = R.string.ok;
                resCommand.rejectRes = R.string.cancel;
                resDialog.setCommand(resCommand);
                resDialog.setOnCommandListener(new OnCommandListener() {
                    @Override
                    public void onAcceptConfirmCommand(ConfirmCommand command) {
                        cleanResCache();
                    }

                    @Override
                    public void onRejectConfirmCommand(ConfirmCommand command) {

                    }
                });
                resDialog.show();
                break;
            default:
                break;
        }
    }

    private void refresh() {
        // Exactly one selector icon is marked, chosen by the isUseExternalSpace setting, which is
        // read again on every refresh.
        if (SettingsManagement.global().getBoolean("isUseExternalSpace")) {
            ivStorageOutside.setSelected(true);
            ivStorageInside.setSelected(false);
        } else {
            ivStorageInside.setSelected(true);
            ivStorageOutside.setSelected(false);
        }

        // Each label takes two format arguments, free space then total space, both passed through
        // countByteToHumanRead.
        tvStorageInside.setText(
                getString(R.string.setting_storage_inside_size,
                        FileUtil.countByteToHumanRead(FileUtil.getInsideFreeSpace()),
                        FileUtil.countByteToHumanRead(FileUtil.getInsideTotalSpace())));
        tvStorageOutside.setText(
                getString(R.string.setting_storage_outside_size,
                        FileUtil.countByteToHumanRead(FileUtil.getOutsideFreeSpace()),
                        FileUtil.countByteToHumanRead(FileUtil.getOutsideTotalSpace())));

        //refresh res cache
        Observable.just(tvCleanResCache).map(new Function<TextView, String>() {
            @Override
            public String apply(TextView textView) {
                // This runs on the io thread, since subscribeOn moves the emission and this map
                // there. The resource cache size is the sum of the splash image, theme image and
                // server directories: for example, 1,000 + 2,000 + 0 bytes gives 3,000 bytes
                // before formatting.
                long follower = FileUtil.countFileSize(FileUtil.getSplashImgDir());
                follower += FileUtil.countFileSize(FileUtil.getThemeImgDir());
                follower += FileUtil.countFileSize(FileUtil.getServerDir());
                return getString(R.string.setting_clean_resource_cache, FileUtil.countByteToHumanRead(follower));
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<String>bindToLifecycle())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        // observeOn delivers the text on the main thread, where the view may be
                        // updated; the subscription is composed through bindToLifecycle.
                        tvCleanResCache.setText(s);
                    }
                });

        //refresh temp cache
        Observable.just(tvCleanTempCache).map(new Function<TextView, String>() {
            @Override
            public String apply(TextView textView) {
                // The temp cache size is just the size of the cache directory.
                String result = getString(R.string.setting_clean_temp_cache, FileUtil.countByteToHumanRead(FileUtil.countFileSize(FileUtil.getCacheDir())));
                return result;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<String>bindToLifecycle())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        tvCleanTempCache.setText(s);
                    }
                });
    }

    /**
     * isExternal true targets outside storage; nothing moves until the user accepts the
     * confirmation.
     */
    private void changeStorage(final boolean isExternal) {
        ConfirmCommand command = new ConfirmCommand();
        command.titleRes = R.string.create_editor_warning;
        command.msgRes = R.string.msg_confirm_to_change_storage;
        command.rejectRes = R.string.cancel;
        command.acceptRes = R.string.ok;
        CommandDialog dialog = new CommandDialog(this);
        dialog.setCommand(command);
        dialog.setOnCommandListener(new OnCommandListener() {
            @Override
            public void onAcceptConfirmCommand(ConfirmCommand command) {
                // changeStoragePlace emits a Boolean result; the move runs on io, and the result
                // comes back on the main thread behind a please-wait loading dialog.
                FileUtil.changeStoragePlace(isExternal)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(FileSettingActivity.this.bindLoadingAndLife(AppUtils.getApplication().getString(R.string.common_please_wait), false))
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean success) {
                                // refresh runs before the toast on both the success and error
                                // paths, so the selector and space labels are read again whatever
                                // the outcome.
                                refresh();
                                if (success) {
                                    ToastUtils.show(R.string.msg_move_storage_success);
                                } else {
                                    ToastUtils.show(R.string.error_move_storage_fail);
                                }
                                // Both the success and error paths close the loading dialog
                                // explicitly.
                                dismissLoadingDialog();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                refresh();
                                // Errors are logged and then reported with the same failure toast
                                // as a false result.
                                LogUtils.e(throwable);
                                ToastUtils.show(R.string.error_move_storage_fail);
                                dismissLoadingDialog();
                            }
                        });
            }

            @Override
            public void onRejectConfirmCommand(ConfirmCommand command) {
            }
        });
        dialog.show();
    }


    private void cleanTempCache() {
        // The emitted activity only triggers the work; apply ignores it.
        Observable.just(this).map(new Function<FileSettingActivity, Boolean>() {
            @Override
            public Boolean apply(FileSettingActivity fileSettingActivity) {
                // The ACache store named by SP_CLOUD_CACHE_FILE_NAME is cleared first, so it is
                // emptied even when cleanTempCache then returns false; an exception from either
                // call goes to the error consumer.
                ACache.get(Constants.SP_CLOUD_CACHE_FILE_NAME).clear();
                return FileUtil.cleanTempCache();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Boolean>bindLoadingAndLife(AppUtils.getApplication().getString(R.string.common_please_wait), false))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) {
                        // A false result and a thrown error both show the failure toast, and every
                        // outcome ends in refresh so the size labels are measured again.
                        if (success) {
                            ToastUtils.show(R.string.msg_clean_cache_success);
                        } else {
                            ToastUtils.show(R.string.error_clean_cache_fail);
                        }
                        refresh();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(R.string.error_clean_cache_fail);
                        refresh();
                    }
                });
    }

    private void cleanResCache() {
        Observable.just(this).map(new Function<FileSettingActivity, Boolean>() {
            @Override
            public Boolean apply(FileSettingActivity fileSettingActivity) {

                // Unlike cleanTempCache, only FileUtil.cleanResCache runs here; its Boolean picks
                // the toast in the same way.
                return FileUtil.cleanResCache();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Boolean>bindLoadingAndLife(AppUtils.getApplication().getString(R.string.common_please_wait), false))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) {
                        if (success) {
                            ToastUtils.show(R.string.msg_clean_cache_success);
                        } else {
                            ToastUtils.show(R.string.error_clean_cache_fail);
                        }
                        refresh();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(R.string.error_clean_cache_fail);
                        // Resource cleanup errors are toasted without logging and still trigger
                        // refresh.
                        refresh();
                    }
                });
    }

    /**
     * Creates the dialog on the first call and returns the same instance on every later call.
     */
    private CustomDialog getMessageDialog() {
        if (customDialog == null) {
            customDialog = new CustomDialog(this);
        }
        return customDialog;
    }
}
