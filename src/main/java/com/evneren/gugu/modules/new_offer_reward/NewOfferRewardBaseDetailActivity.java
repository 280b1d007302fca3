/*
 * Loads one reward question by the id in the "reward_question_id" extra and, once the details
 * arrive, titles the screen by question type and shows the matching fragment. onCreate shows the
 * loading widget and calls onRequest. A non-null result sets the title, replaces the R.id.fragment
 * container and hides the widget. A null result or a failure puts the widget into its retry state,
 * and a retry click calls onRequest again. Type 4 gets the official fragment and a "往期" action
 * that opens the official list; all other types get the base fragment.
 */
package com.evneren.gugu.modules.new_offer_reward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.widget.home.ComicLoadingWidget;
import com.evneren.gugu.common.widget.titlebar.OldBackTitleBar;
import com.evneren.gugu.modules.new_offer_reward.api.NewOfferRewardDetailApi;
import com.evneren.gugu.modules.new_offer_reward.domain.NewOfferRewardQuestionInfoVal;
import com.evneren.gugu.modules.new_offer_reward.fragment.NewOfferRewardBaseFragment;
import com.evneren.gugu.modules.new_offer_reward.fragment.NewOfferRewardOfficialFragment;
import com.evneren.gugu.modules.new_offer_reward.interfaces.INewOfferRewardDetailApi;

public class NewOfferRewardBaseDetailActivity extends BaseActivity {
    private String mQuestionId;
    private OldBackTitleBar mTitleBar;
    private ComicLoadingWidget mLoadingWidget;
    /**
     * Typed as the interface and created lazily as NewOfferRewardDetailApi on the first request.
     */
    protected INewOfferRewardDetailApi mApi;
    /**
     * Last result received, handed whole to the fragment.
     */
    private NewOfferRewardQuestionInfoVal mData;
    private Fragment mFragment;

    public static void open(Context context, String question_id) {
        Intent intent = new Intent(context, NewOfferRewardBaseDetailActivity.class);
        intent.putExtra("reward_question_id", question_id);
        context.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mQuestionId = getIntent().getStringExtra("reward_question_id");
        setContentView(R.layout.activity_new_offer_reward_detail);
        mTitleBar = findViewById(R.id.titleBar);
        // The title stays blank until the question type is known.
        mTitleBar.setTitle("");
        mLoadingWidget = findViewById(R.id.loading_layout);
        mLoadingWidget.setVisibility(View.VISIBLE);
        mLoadingWidget.setComicLoading(0, 0, 0);
        mLoadingWidget.setOnLoadingAgainClickListener(new OnLoadingAgainListener() {
            @Override
            public void onLoadingAgain(View view) {
                // Retry puts the widget back into its first loading state before requesting again.
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(0, 0, 0);
                onRequest();
            }
        });
        onRequest();
    }

    private void onSetTitle(int type) {
        if (type != 4) {// 除开 4 官方问题以外其他问题类型
            String title = "";
            // Types 1 to 3 have titles; any other type except 4 ends up with an empty title.
            if (type == 1) {
                title = "作品悬赏";
            } else if (type == 2) {
                title = "修图悬赏";
            } else if (type == 3) {
                title = "封面悬赏";
            }
            mTitleBar.setTitle(title);
            mTitleBar.showActionText(false);
        } else {// 4 则显示往期活动
            mTitleBar.setTitle("全民脑洞");
            mTitleBar.setActionText("往期");
            mTitleBar.showActionText(true);
            // The action listener is installed only for type 4.
            mTitleBar.setOnBackTitleListener(new OldBackTitleBar.OnBackTitleListener() {
                @Override
                public void onClickActionText(OldBackTitleBar self, TextView actionText) {
                    super.onClickActionText(self, actionText);
                    NewOfferRewardOfficialListActivity.open(NewOfferRewardBaseDetailActivity.this);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 获取问题详情
    public void onRequest() {
        if (mApi == null) {
            mApi = new NewOfferRewardDetailApi();
        }
        mApi.getRewardQuestionInfo(mQuestionId, new SingleTypeCallback<NewOfferRewardQuestionInfoVal>(this) {
            @Override
            public void onSuccess(NewOfferRewardQuestionInfoVal result) {
                if (result != null) {
                    mData = result;
                    onSetTitle(mData.info.type);
                    // For example, type 2 gets NewOfferRewardBaseFragment and type 4 gets
                    // NewOfferRewardOfficialFragment, each built from the same id and data.
                    if (mData.info.type != 4) {
                        mFragment = NewOfferRewardBaseFragment.newInstance(mQuestionId, mData);
                    } else {
                        mFragment = NewOfferRewardOfficialFragment.newInstance(mQuestionId, mData);
                    }
                    // The fragment is added only after the data has arrived, in place of one
                    // restored with a recreated activity.
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment, mFragment).commitAllowingStateLoss();
                    mLoadingWidget.setVisibility(View.GONE);
                } else {
                    // A null result is shown in the same widget state as a failed request.
                    mLoadingWidget.setVisibility(View.VISIBLE);
                    mLoadingWidget.setComicLoading(1, 0, 0);
                }
            }

            @Override
            public void onFail(String message) {
                mLoadingWidget.setVisibility(View.VISIBLE);
                mLoadingWidget.setComicLoading(1, 0, 0);
            }
        });
    }
}
