/*
 * Lets the user pick one work from a serial for a reward and returns it to the caller as a
 * WorksInfo. A caller starts it with openForResult, which packs the reward type, classify, serial
 * fields and purchase flag into the intent. onCreate unpacks them, and each onResume reloads the
 * list from the reward publish API into ChooseWorksBySerialsAdapter. Tapping a row builds a
 * WorksInfo, and onChooseWorks asks for confirmation; on confirm the activity sets RESULT_OK with
 * the work and finishes. The caller passes its onActivityResult arguments to handleOnResult to
 * receive the parcelled WorksInfo.
 */
package com.evneren.gugu.modules.reward.publish.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.HttpCallback;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.model.reward.RewardType;
import com.evneren.gugu.common.model.reward.SingleWorks;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.common.widget.dialog.app.MessageDialog;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.data.model.works.WorksClassify;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.modules.reward.publish.choose.adapter.ChooseWorksBySerialsAdapter;
import com.evneren.gugu.modules.reward.publish.choose.bean.WorksInfo;
import com.evneren.gugu.modules.reward.publish.choose.dialog.RewardConfimDialog;
import com.evneren.gugu.modules.reward.publish.choose.listener.OnClickCreationListener;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import java.util.List;

public class RewardChooseWorksBySerialsActivity extends BaseActivity {
    /**
     * Shared by openForResult and handleOnResult: handleOnResult only accepts results whose
     * request code is 101, so the caller must not use 101 for another screen.
     */
    private static final int REQUEST_CODE = 101;
    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_CLASSIFY = "EXTRA_CLASSIFY";
    private static final String EXTRA_SERIALS_ID = "EXTRA_SERIALS_ID";
    private static final String EXTRA_SERIALS_NAME = "EXTRA_SERIALS_NAME";
    private static final String EXTRA_SERIALS_COVER_IMAGE = "EXTRA_SERIALS_COVER_IMAGE";
    private static final String EXTRA_SERIALS_IS_PURCHASE = "EXTRA_SERIALS_IS_PURCHASE";
    private static final String EXTRA_WORKS = "EXTRA_WORKS";

    private RewardType mRewardType;
    private WorksClassify mWorksClassify;
    @Nullable
    private String mSerialsId;
    @Nullable
    private String mSerialsName;
    @Nullable
    private String mSerialsCoverImage;
    private int isPurchase;

    private ComicLoadingWidget mLoadingWidget;
    private RecyclerView mRecyclerView;
    private ChooseWorksBySerialsAdapter mAdapter;

    public static void openForResult(Activity activity,
                                     RewardType type,
                                     WorksClassify classify,
                                     String serialsId,
                                     String serialsName,
                                     String serialsCoverImage,
                                     int isPurchase) {
        Intent intent = new Intent(activity, RewardChooseWorksBySerialsActivity.class);
        intent.putExtra(EXTRA_TYPE, type.ordinal());
        intent.putExtra(EXTRA_CLASSIFY, classify.ordinal());
        intent.putExtra(EXTRA_SERIALS_ID, serialsId);
        intent.putExtra(EXTRA_SERIALS_NAME, serialsName);
        intent.putExtra(EXTRA_SERIALS_COVER_IMAGE, serialsCoverImage);
        intent.putExtra(EXTRA_SERIALS_IS_PURCHASE, isPurchase);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Returns true only when the request code matches, the result is RESULT_OK and data is
     * present. A null callback returns false before anything else is checked. For example, a user
     * who backs out gives RESULT_CANCELED, so the result is false and the callback is not called.
     * The WorksInfo handed over can still be null if the extra is absent.
     */
    public static boolean handleOnResult(int requestCode, int resultCode, Intent data, OnResultCallback<WorksInfo> callback) {
        if (callback == null) {
            return false;
        }
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            callback.onResult((WorksInfo) data.getParcelableExtra(EXTRA_WORKS));
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_publish_choose_works_by_serials);

        // A missing extra falls back to ordinal 0, the first constant. An out-of-range int would
        // throw ArrayIndexOutOfBoundsException.
        mRewardType = RewardType.values()[getIntent().getIntExtra(EXTRA_TYPE, 0)];
        mWorksClassify = WorksClassify.values()[getIntent().getIntExtra(EXTRA_CLASSIFY, 0)];

        mSerialsId = getIntent().getStringExtra(EXTRA_SERIALS_ID);
        mSerialsName = getIntent().getStringExtra(EXTRA_SERIALS_NAME);
        mSerialsCoverImage = getIntent().getStringExtra(EXTRA_SERIALS_COVER_IMAGE);
        isPurchase = getIntent().getIntExtra(EXTRA_SERIALS_IS_PURCHASE, 0);

        mRecyclerView = findViewById(R.id.recyclerView);
        mLoadingWidget = findViewById(R.id.loadingWidget);
        // Copies id, title, type, cover and praise count into the parcelable result. Other
        // SingleWorks fields, such as the time, are not carried back to the caller.
        mAdapter = new ChooseWorksBySerialsAdapter(this, new ChooseWorksBySerialsAdapter.ItemListener() {
            @Override
            public void onItemClick(int pos, SingleWorks item) {
                WorksInfo info = new WorksInfo();
                info.setId(item.getId());
                info.setTitle(item.getTitle());
                info.setType(item.getType());
                info.setImageCover(item.getImageCover());
                info.setPraiseCount(item.getPraiseCount());
                onChooseWorks(info);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new ColorDividerItemDecoration(1));

        // The retry button on the error state reruns the same request with the same serial id.
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                reload();
            }
        });
        // The message button of the loading widget, which the empty state shows, is wired with the
        // serial's classify, name, cover, id and purchase flag.
        mLoadingWidget.setOnClickMsgListener(new OnClickCreationListener(
                2,
                mWorksClassify,
                mSerialsName,
                mSerialsCoverImage,
                this
        ).setId(mSerialsId, isPurchase));
    }

    /**
     * Reloading here rather than only in onCreate fetches the list on first display and again each
     * time the user returns to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    /**
     * Shows the loading dialog before the request. Both callbacks dismiss it, unless the activity
     * is already destroyed, in which case onDestroy does it.
     */
    private void reload() {
        showLoadingDialog();

        ApiProviders.provideRewardPublishApi().listWorksBySerials(
                mRewardType,
                mWorksClassify,
                mSerialsId,
                new HttpCallback<List<SingleWorks>>() {
                    @Override
                    public void onSuccess(List<SingleWorks> data) {
                        // The response can arrive after the activity is destroyed; the guard keeps
                        // the callback away from its views and adapter.
                        if (isDestroyed()) {
                            return;
                        }
                        dismissLoadingDialog();
                        // Assumes a non-null list. An empty list shows the empty state with a
                        // prompt to create a work; a non-empty list hides the widget. The adapter
                        // is updated in both cases, so an empty response also clears the old rows.
                        if (data.isEmpty()) {
                            mLoadingWidget.setComicLoading(
                                    2,
                                    R.drawable.tribe_main_list_null,
                                    getResources().getString(R.string.reward_publish_choose_works_goto_creation),
                                    R.color.btn_select_fc6970_nor_999999,
                                    R.drawable.btn_dash_nor_bdbdbd_pre_fc6970
                            );
                            mLoadingWidget.setVisibility(View.VISIBLE);
                        } else {
                            mLoadingWidget.setVisibility(View.GONE);
                        }
                        mAdapter.setData(data);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        if (isDestroyed()) {
                            return;
                        }
                        dismissLoadingDialog();
                        // On failure the adapter keeps its previous rows. The error state is shown
                        // over them and the exception message is toasted.
                        mLoadingWidget.setComicLoading(1, 0, 0);
                        mLoadingWidget.setVisibility(View.VISIBLE);
                        ToastUtil.makeToast(e.getMessage());
                    }
                }
        );
    }

    /**
     * Holds the current confirm dialog, so a second tap can detect that one is already open. It is
     * released in onDestroy.
     */
    private RewardConfimDialog mConfirmDialog;
    public void onChooseWorks(final WorksInfo info) {
        if (mRewardType == RewardType.Suggest) {
            if (info.getType() == WorksType.ComicSerials || info.getType() == WorksType.PlaysSerials) {
                return;// 建议类悬赏不可选择系列作品
            }
        }
        // While a confirmation is showing, further picks are ignored rather than stacking dialogs.
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            return;
        }
        mConfirmDialog = new RewardConfimDialog(this);
        mConfirmDialog.setMessage(info.getTitle());
        mConfirmDialog.setOnMessageListener(new MessageDialog.OnMessageListener() {
            @Override
            public void onConfirm(MessageDialog dialog) {
                super.onConfirm(dialog);

                // Stored under EXTRA_WORKS, the key handleOnResult reads back.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_WORKS, info);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        mConfirmDialog.show();
    }

    /**
     * Dismisses both dialogs so that neither window is left attached to a finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        if (mConfirmDialog != null) {
            mConfirmDialog.dismiss();
            mConfirmDialog = null;
        }
    }
}
