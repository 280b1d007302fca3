/*
 * Entry screen for publishing a reward, offering three kinds: suggest, cover and retouch. Callers
 * use `openForResult`, which asks the repository whether reward publishing is open before starting
 * this activity. The same request code is used both to open this screen and to open each kind from
 * it. A child that finishes with `RESULT_OK` therefore makes this screen finish with `RESULT_OK`
 * too, which the original caller detects through `handleOnResult`.
 */
package com.evneren.gugu.modules.reward.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.modules.reward.publish.cover.RewardPublishCoverActivity;
import com.evneren.gugu.modules.reward.publish.retouch.RewardPublishRetouchActivity;
import com.evneren.gugu.modules.reward.publish.suggest.RewardPublishSuggestActivity;
import com.evneren.lib.core.common.ToastUtils;
import com.evneren.lib.core.exception.ExceptionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class RewardPublishMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by the outer launch and the child launches, so one code carries success back through
     * both levels.
     */
    private static final int REQUEST_CODE_COMPLETE = 110;

    /**
     * Two overloads let either an Activity or a support Fragment start the screen, so the result
     * returns to that host's `onActivityResult`.
     */
    public static void openForResult(final Activity activityCompat) {
        openForResultInternal(activityCompat);
    }

    public static void openForResult(@NonNull final Fragment fragment) {
        openForResultInternal(fragment);
    }

    @SuppressWarnings("ConstantConditions")
    private static void openForResultInternal(final Object host) {
        RepositoryProvider.providerRewardRepository()
                .isRewardPermissionOpen()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isRewardPermissionOpen) {
                        if (isRewardPermissionOpen) {
                            if (host instanceof Activity) {
                                final Activity activityCompat = (Activity) host;
                                activityCompat.startActivityForResult(new Intent(activityCompat, RewardPublishMainActivity.class), REQUEST_CODE_COMPLETE);
                            } else if (host instanceof Fragment) {
                                final Fragment fragment = (Fragment) host;
                                fragment.startActivityForResult(new Intent(fragment.getContext(), RewardPublishMainActivity.class), REQUEST_CODE_COMPLETE);
                            }
                        } else {
                            ToastUtils.show("悬赏移到素材市集啦！快去看看吧~");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        ToastUtils.show(ExceptionUtils.getDescription(throwable));
                    }
                });
    }

    @SuppressWarnings("SimplifiableIfStatement")
    public static boolean handleOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<Boolean> resultCallback) {
        if (resultCallback == null) {
            return false;
        }
        if (requestCode == REQUEST_CODE_COMPLETE && resultCode == RESULT_OK) {
            resultCallback.onResult(true);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_reward_publish_main);

        findViewById(R.id.layout_suggest).setOnClickListener(this);
        findViewById(R.id.layout_cover).setOnClickListener(this);
        findViewById(R.id.layout_retouch).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards a child's success to this screen's caller and closes. A cancelled child leaves
        // the user here to pick another kind.
        if (requestCode == REQUEST_CODE_COMPLETE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Each option opens its own publish screen with the shared request code; clicks from any
        // other view are ignored.
        switch (v.getId()) {
            case R.id.layout_suggest:
                startActivityForResult(new Intent(this, RewardPublishSuggestActivity.class), REQUEST_CODE_COMPLETE);
                break;
            case R.id.layout_cover:
                startActivityForResult(new Intent(this, RewardPublishCoverActivity.class), REQUEST_CODE_COMPLETE);
                break;
            case R.id.layout_retouch:
                startActivityForResult(new Intent(this, RewardPublishRetouchActivity.class), REQUEST_CODE_COMPLETE);
                break;
            default:
                break;
        }
    }
}
