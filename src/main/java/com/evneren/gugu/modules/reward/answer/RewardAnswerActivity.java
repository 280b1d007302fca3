/*
 * Hosts the screen for publishing a new reward answer or modifying an existing one, and gives
 * callers the helpers to start it and read its result. The static open methods pack the id, type
 * and any existing explanation and image into Intent extras. onCreate rejects a bad id or unknown
 * type, then adds either a text-only fragment or an image-and-text fragment. The fragment sets
 * RESULT_OK and finishes this activity on success, which the caller turns into a callback through
 * handleOnResult or handleModifyOnResult. Back presses ask the fragment, through
 * DataChangedChecker, whether to confirm before leaving.
 */
package com.evneren.gugu.modules.reward.answer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.model.reward.RewardType;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardAnswers;
import com.evneren.gugu.modules.reward.answer.fragment.RewardAnswerImageTextFragment;
import com.evneren.gugu.modules.reward.answer.fragment.RewardAnswerTextFragment;
import com.evneren.gugu.modules.user.presenter.RemainingBalanceLackDialogPresenter;
import com.evneren.gugu.modules.weibo.model.ExitImaginationPublishDialogModel;
import com.evneren.gugu.modules.weibo.val.WeiboInfoItemVal;
import com.evneren.lib.core.common.ImageSize;

import java.util.List;

/**
 * 发布或修改奖励答案
 */
public class RewardAnswerActivity extends BaseActivity {
    /**
     * Request codes keep the publish and modify flows apart, so each handler matches only its own
     * launch.
     */
    private static final int    REQUEST_CODE_PUBLISH    = 120;
    private static final int    REQUEST_CODE_MODIFY     =121;
    private static final String EXTRA_ID                = "EXTRA_ID";
    private static final String EXTRA_TYPE              = "EXTRA_TYPE";
    private static final String EXTRA_MODIFY            = "EXTRA_MODIFY";
    private static final String EXTRA_EXPLAIN           = "EXTRA_EXPLAIN";
    private static final String EXTRA_IMAGE             = "EXTRA_IMAGE";
    private static final String EXTRA_IMAGE_SIZE        = "EXTRA_IMAGE_SIZE";

    /**
     * @param reward 奖例的奖励ID
     */
    public static void openForResult(Activity context, RewardType type, long reward) {
        Intent intent = new Intent(context, RewardAnswerActivity.class);
        intent.putExtra(EXTRA_TYPE, type.code);
        intent.putExtra(EXTRA_ID, reward);
        context.startActivityForResult(intent, REQUEST_CODE_PUBLISH);
    }

    /**
     * Only the first image in the answer's list is carried over; with no images, both the image
     * and size extras are left out.
     */
    public static void openModifyForResult(Activity context, NewOfferRewardAnswers item) {
        long id;
        // An answer_id that does not parse, such as "abc", becomes -1, so onCreate shows the
        // no-reward toast and finishes at once.
        try {
            id = Long.parseLong(item.answer_id);
        } catch (Exception e) {
            id = -1;
        }
        WeiboInfoItemVal.ImgObjList imgObj = item.img_obj_list == null || item.img_obj_list.isEmpty() ? null : item.img_obj_list.get(0);
        String image = imgObj != null ? imgObj.url : null;
        ImageSize imageSize = imgObj != null ? new ImageSize(imgObj.max_width, imgObj.max_height) : null;
        String explain = item.content;
        Intent intent = new Intent(context, RewardAnswerActivity.class);
        intent.putExtra(EXTRA_MODIFY, true);
        intent.putExtra(EXTRA_TYPE, item.type);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_EXPLAIN, explain);
        if (!TextUtils.isEmpty(image)) {
            String url = QiniuUtil.fixQiniuServerUrl(image);
            intent.putExtra(EXTRA_IMAGE, url);
            intent.putExtra(EXTRA_IMAGE_SIZE, (Parcelable) imageSize);
        }
        context.startActivityForResult(intent, REQUEST_CODE_MODIFY);
    }



    /**
     * Returns true only for the publish request code with RESULT_OK; a cancelled result or a null
     * callback returns false, and the result data is not read.
     */
    public static boolean handleOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<Boolean> callback) {
        if (callback == null) return false;
        if (requestCode == REQUEST_CODE_PUBLISH) {
            if (resultCode == RESULT_OK) {
                callback.onResult(true);
                return true;
            }
        }
        return false;
    }
    public static boolean handleModifyOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<Boolean> callback) {
        if (callback == null) return false;
        if (requestCode == REQUEST_CODE_MODIFY) {
            if (resultCode == RESULT_OK) {
                callback.onResult(true);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_reward_answer);
        // The type defaults to code 0 when the extra is absent; the null check below covers a code
        // that maps to no type.
        RewardType type = RewardType.valueOf(getIntent().getIntExtra(EXTRA_TYPE, 0));
        boolean modify = getIntent().getBooleanExtra(EXTRA_MODIFY, false);
        long reward = getIntent().getLongExtra(EXTRA_ID, -1);
        String explain = getIntent().getStringExtra(EXTRA_EXPLAIN);
        String image = getIntent().getStringExtra(EXTRA_IMAGE);
        ImageSize imageSize = getIntent().getParcelableExtra(EXTRA_IMAGE_SIZE);

        if (reward <= 0) {
            ToastUtil.makeToast(getString(R.string.global_err_no_reward));
            finish();
            return;
        }

        if (type == null) {
            ToastUtil.makeToast("未知类型");
            finish();
            return;
        }
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate in the container.
        if (savedInstanceState == null) {
            BaseFragment baseFragment;
            // Suggest answers are text only; every other type gets the fragment that also takes an
            // image.
            if (type == RewardType.Suggest) {
                baseFragment = RewardAnswerTextFragment.newInstance(modify, reward, explain, type);
            } else {
                baseFragment = RewardAnswerImageTextFragment.newInstance(modify, reward, explain, image, imageSize, type);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.container, baseFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // A fragment that does not implement DataChangedChecker counts as unchanged, so back
        // closes the screen straight away.
        boolean hasChanges = fragment instanceof DataChangedChecker && ((DataChangedChecker) fragment).checkDataChanged();
        if (hasChanges) {
            // With unsaved changes, back shows a confirmation dialog with this screen's own title
            // instead of leaving.
            RemainingBalanceLackDialogPresenter.newInstance(this, new ExitImaginationPublishDialogModel(this) {
                @Override
                public CharSequence getTitleText() {
                    return context.getString(R.string.reward_answer_confim_exit);
                }
            });
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Implemented by the hosted fragment so the activity can ask whether the user has unsaved
     * edits.
     */
    public interface DataChangedChecker {
        boolean checkDataChanged();
    }
}
