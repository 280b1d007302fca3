/*
 * Lets the user pick a reward amount for a Cover, Suggest or Retouch reward and then publishes it.
 * A caller starts it through one of the openForResult methods, which pack the reward type ordinal
 * and a Parcelable payload into the intent. onCreate restores them, and loadData fetches the gem
 * and coin balances and the amount list from the reward publish API. Tapping an item records its
 * position in mSelectPosition and shows a cost tip. The submit button either offers a recharge
 * when the amount is not payable or calls doSubmitForm. A recharge returning RESULT_OK reloads the
 * data, and a successful publish finishes with RESULT_OK and opens the new reward's detail page.
 */
package com.evneren.gugu.modules.reward.publish.choose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.base.BaseActivity;
import com.evneren.gugu.common.base.adapter.QuickRecyclerAdapter;
import com.evneren.gugu.common.interfaces.HttpCallback;
import com.evneren.gugu.common.interfaces.OnResultCallback;
import com.evneren.gugu.common.model.reward.AllRewardMoney;
import com.evneren.gugu.data.model.menu.CurrencyType;
import com.evneren.gugu.common.model.reward.RewardMoney;
import com.evneren.gugu.common.model.reward.RewardType;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.data.model.works.WorksType;
import com.evneren.gugu.modules.common_dialog.CommonDialog;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardBaseDetailActivity;
import com.evneren.gugu.modules.reward.publish.choose.bean.CoverData;
import com.evneren.gugu.modules.reward.publish.choose.bean.RetouchData;
import com.evneren.gugu.modules.reward.publish.choose.bean.SuggestData;
import com.evneren.gugu.modules.reward.publish.choose.bean.WorksInfo;
import com.evneren.gugu.modules.user.utils.DiamondLackUtils;
import com.evneren.gugu.modules.user.wealth.recharge.WealthRechargeActivity;
import com.evneren.lib.app.ContextProxy;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.lib.recyclerview.decoration.SpaceItemDecoration;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RewardChooseMoneyActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_TYPE = "EXTRA_TYPE";
    private static final String EXTRA_DATA = "EXTRA_DATA";
    /**
     * Request code shared by open and handleOnResult, so the caller's onActivityResult must pass
     * results through handleOnResult for the match to work.
     */
    private static final int REQUEST_CODE_COMPLETE = 110;

    private TextView mTvGemsNum;
    private ImageView mIvGemsRecharge;
    private TextView mTvCoinsNum;
    private ImageView mIvCoinsRecharge;
    private Button mBtnSubmit;
    private RecyclerView mRvMoneys;
    private QuickRecyclerAdapter<RewardMoney> mAdapterMoneys;
    /**
     * Adapter position of the chosen amount; -1 means nothing is chosen, and the submit handler
     * rejects that with a toast. It is not written to the saved state, so after recreation no
     * amount is chosen.
     */
    private int mSelectPosition = -1;

    /**
     * Only one of the three payload fields below is filled, the one matching mRewardType; the
     * others stay null.
     */
    private RewardType mRewardType;
    private CoverData mCoverData;
    private SuggestData mSuggestData;
    private RetouchData mRetouchData;

    private CommonDialog mMoneyLackDialog;
    private CommonDialog mChooseMoneyTipsDialog;

    public static void openForResultByCover(Activity activity, WorksInfo worksInfo,
                                            String explain, List<File> referenceImageFiles) {
        open(activity, RewardType.Cover, new CoverData(worksInfo, explain, referenceImageFiles));
    }

    public static void openForResultBySuggest(Activity activity, WorksInfo worksInfo, String explain) {
        open(activity, RewardType.Suggest, new SuggestData(worksInfo, explain));
    }

    public static void openForResultByRetouch(Activity activity, File originalImage,
                                              String explain, List<File> referenceImageFiles) {
        open(activity, RewardType.Retouch, new RetouchData(originalImage, explain, referenceImageFiles));
    }

    /**
     * The type travels as an enum ordinal and is turned back with RewardType.values(), so the
     * payload must be the class that matches the type (CoverData for Cover, and so on) for
     * onCreate to read it into the right field.
     */
    private static void open(Activity activity, RewardType rewardType, Parcelable data) {
        Intent intent = new Intent(activity, RewardChooseMoneyActivity.class);
        intent.putExtra(EXTRA_TYPE, rewardType.ordinal());
        intent.putExtra(EXTRA_DATA, data);
        activity.startActivityForResult(intent, REQUEST_CODE_COMPLETE);
    }

    /**
     * Returns true and passes true to the callback only when the callback is non-null, the request
     * code is 110 and the result is RESULT_OK; the returned Intent is not read. For example, a
     * page closed with RESULT_CANCELED returns false without calling the callback.
     */
    public static boolean handleOnResult(
            int requestCode, int resultCode, Intent data,
            OnResultCallback<Boolean> callback) {
        if (callback == null) {
            return false;
        }

        if (requestCode != REQUEST_CODE_COMPLETE) {
            return false;
        }

        if (resultCode != RESULT_OK) {
            return false;
        }

        callback.onResult(true);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_reward_publish_choose_money);

        // Saved state is copied over the launch extras, so after recreation the EXTRA_TYPE and
        // EXTRA_DATA values from onSaveInstanceState replace the intent's copies under the same
        // keys.
        Bundle bundle = getIntent().getExtras();
        if (savedInstanceState != null) {
            bundle.putAll(savedInstanceState);
        }

        // A missing type defaults to ordinal 0, the first RewardType constant.
        mRewardType = RewardType.values()[bundle.getInt(EXTRA_TYPE, 0)];

        switch (mRewardType) {
            case Cover:
                mCoverData = bundle.getParcelable(EXTRA_DATA);
                break;
            case Suggest:
                mSuggestData = bundle.getParcelable(EXTRA_DATA);
                break;
            case Retouch:
                mRetouchData = bundle.getParcelable(EXTRA_DATA);
                break;
        }

        // Views must be found and the adapter attached before bindListener subscribes to them and
        // loadData fills the list.
        initView();
        bindListener();
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful recharge triggers a reload; a cancelled recharge leaves the shown
        // balances unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        // returning from the recharge page
        if (requestCode != 1005) {
            return;
        }

        loadData();
    }

    private void initView() {
        mTvGemsNum = findViewById(R.id.tv_gems_num);
        mIvGemsRecharge = findViewById(R.id.iv_gems_recharge);
        mTvCoinsNum = findViewById(R.id.tv_coins_num);
        mIvCoinsRecharge = findViewById(R.id.iv_coins_recharge);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mRvMoneys = findViewById(R.id.rv_moneys);

        int dimen = getResources().getDimensionPixelSize(R.dimen.dp_10);
        mRvMoneys.addItemDecoration(new SpaceItemDecoration(false, dimen, dimen));
        mRvMoneys.getLayoutManager().setAutoMeasureEnabled(true);
        mAdapterMoneys = new QuickRecyclerAdapter<RewardMoney>(this) {
            @Override
            protected int getLayoutResId(int viewType) {
                return R.layout.item_reward_publish_choose_money;
            }

            @Override
            protected void convert(@LayoutRes int viewType, ViewHolderHelper helper, RewardMoney item, int position) {
                // The tag carries the row position to onClick, which reads it back as an int and
                // stores it in mSelectPosition; this activity is the shared click listener for
                // every row.
                helper.getContentView().setTag(helper.getLayoutPosition());
                helper.getContentView().setOnClickListener(RewardChooseMoneyActivity.this);

                // The selection is drawn only by rebinding: onClick changes mSelectPosition and
                // calls notifyDataSetChanged, so every row checks this comparison again.
                helper.getContentView().setSelected(mSelectPosition == position);
                helper.setText(R.id.tv_money, "X " + item.getNumber());

                helper.setImageResource(R.id.iv_type, getTypeIcon(item.getType()));

                helper.setText(R.id.tv_time, item.getDuration());
            }

            @DrawableRes
            private int getTypeIcon(CurrencyType type) {
                // Any currency other than Coins, Gems included, gets the second icon.
                if (type == CurrencyType.Coins) {
                    return R.drawable.dhjb_0;
                } else {
                    return R.drawable.zscz_1;
                }
            }
        };
        mRvMoneys.setAdapter(mAdapterMoneys);
    }

    private void bindListener() {

        // throttleFirst passes only the first click in each one-second window, so a double tap
        // opens the recharge page once. The gems button passes 2 and the coins button 1, and the
        // lack dialog below picks the same value for each currency. onActivityResult reloads only
        // for request code 1005.
        RxView.clicks(mIvGemsRecharge)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        WealthRechargeActivity.open(new ContextProxy(RewardChooseMoneyActivity.this),
                                1005, 2);
                    }
                });

        RxView.clicks(mIvCoinsRecharge)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        WealthRechargeActivity.open(new ContextProxy(RewardChooseMoneyActivity.this),
                                1005, 1);
                    }
                });

        RxView.clicks(mBtnSubmit)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) {
                        if (mSelectPosition < 0) {
                            ToastUtil.makeToast(getString(R.string.reward_publish_choose_money_err_no_money));
                            return;
                        }

                        final RewardMoney money = mAdapterMoneys.getItem(mSelectPosition);
                        // Any payable value other than 1 blocks the publish and offers a recharge
                        // or exchange instead. No second dialog opens while one is already
                        // showing.
                        if (money.getPayable() != 1) {
                            if (mMoneyLackDialog != null && mMoneyLackDialog.isShowing()){
                                return;
                            }

                            String messageTips;
                            String confirmStr;
                            if (money.getType() == CurrencyType.Gems) {//货币类型
                                messageTips = getResources().getString(R.string.reward_publish_choose_works_confim_tips_lack_gems);
                                confirmStr = getResources().getString(R.string.reward_publish_choose_works_confim_btn_recharge);
                            } else {
                                messageTips  = getResources().getString(R.string.reward_publish_choose_works_confim_tips_lack_coins);
                                confirmStr = getResources().getString(R.string.reward_publish_choose_works_confim_btn_exchange);
                            }

                            // Confirming opens the recharge page with request code 1005, so a
                            // successful recharge comes back through onActivityResult and reloads
                            // the balances and list. The user then has to tap submit again.
                            mMoneyLackDialog = CommonDialog.setView(RewardChooseMoneyActivity.this,messageTips,
                                    confirmStr,
                                    getResources().getString(R.string.global_cancel),
                                    new CommonDialog.ICommonDialogCallback() {
                                        @Override
                                        public void onClickConfirm() {
                                            WealthRechargeActivity.open(new ContextProxy(RewardChooseMoneyActivity.this),
                                                    1005, money.getType() == CurrencyType.Gems ? 2 : 1);
                                        }
                                    });

                            return;
                        }

                        doSubmitForm();
                    }
                });
    }

    private void doSubmitForm() {
        // The server receives the id of the chosen amount, not its number.
        final long rewardMoney = mAdapterMoneys.getItem(mSelectPosition).getId();
        final WorksType worksType;
        final String worksId;
        final String explain;
        final File originalImage;
        final List<File> referenceImageFiles;
        // Each type sends a different subset: Cover sends the works and reference images, Suggest
        // only the works and the text, and Retouch an original image with an empty works id and no
        // works type. An unknown type returns before any loading dialog or request.
        switch (mRewardType) {
            case Cover:
                worksType = mCoverData.getInfo().getType();
                worksId = mCoverData.getInfo().getId();
                explain = mCoverData.getExplain();
                originalImage = null;
                referenceImageFiles = mCoverData.getReferenceImageFiles();
                break;
            case Suggest:
                worksType = mSuggestData.getInfo().getType();
                worksId = mSuggestData.getInfo().getId();
                explain = mSuggestData.getExplain();
                originalImage = null;
                referenceImageFiles = null;
                break;
            case Retouch:
                worksType = null;
                worksId = "";
                explain = mRetouchData.getExplain();
                originalImage = mRetouchData.getOriginalImage();
                referenceImageFiles = mRetouchData.getReferenceImageFiles();
                break;
            default:
                return;
        }

        // The loading dialog stays until onSuccess or onFailed dismisses it. Both callbacks first
        // return if the activity is already destroyed, and onDestroy dismisses the dialog instead.
        showLoadingDialog(null, false, false);
        ApiProviders.provideRewardPublishApi().publish(mRewardType, worksType, worksId, rewardMoney, explain, originalImage, referenceImageFiles,
                new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String rewardId) {
                        if (isDestroyed()) {
                            return;
                        }

                        dismissLoadingDialog();

                        String currency = mAdapterMoneys.getItem(mSelectPosition).getNumber() + mAdapterMoneys.getItem(mSelectPosition).getType().name();

                        // RESULT_OK is set before finish so the caller's handleOnResult sees it;
                        // the detail page is then opened with the reward id the server returned.
                        setResult(RESULT_OK);
                        finish();
                        NewOfferRewardBaseDetailActivity.open(RewardChooseMoneyActivity.this, rewardId);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        if (isDestroyed()) {
                            return;
                        }

                        dismissLoadingDialog();
                        // DiamondLackUtils receives the failure together with this activity.
                        DiamondLackUtils.onShowDialog(RewardChooseMoneyActivity.this, e);
                    }
                });
    }

    private void loadData() {
        // Runs on create and again after each successful recharge; the balances and the list are
        // replaced together from one response.
        showLoadingDialog();
        ApiProviders.provideRewardPublishApi().listMoney(mRewardType, new HttpCallback<AllRewardMoney>() {
            @Override
            public void onSuccess(AllRewardMoney data) {
                if (isDestroyed()) {
                    return;
                }

                dismissLoadingDialog();
                mTvGemsNum.setText(String.valueOf(data.getGemsCount()));
                mTvCoinsNum.setText(String.valueOf(data.getCoinsCount()));
                // Replacing the data does not reset mSelectPosition, so an earlier choice stays
                // highlighted by index.
                mAdapterMoneys.setData(data.getRewardMoneys());
                mAdapterMoneys.notifyDataSetChanged();
            }

            @Override
            public void onFailed(Exception e) {
                if (isDestroyed()) {
                    return;
                }

                dismissLoadingDialog();
                // The exception's message is shown as-is in a toast.
                ToastUtil.makeToast(e.getMessage());
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys as the launch extras, so onCreate reads a fresh start and a
        // restore the same way.
        outState.putInt(EXTRA_TYPE, mRewardType.ordinal());

        switch (mRewardType) {
            case Cover:
                outState.putParcelable(EXTRA_DATA, mCoverData);
                break;
            case Suggest:
                outState.putParcelable(EXTRA_DATA, mSuggestData);
                break;
            case Retouch:
                outState.putParcelable(EXTRA_DATA, mRetouchData);
                break;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing any dialog that is still showing keeps it from outliving the activity window.
        dismissLoadingDialog();
        if (mMoneyLackDialog != null && mMoneyLackDialog.isShowing())
            mMoneyLackDialog.dismiss();
        if (mChooseMoneyTipsDialog!=null&&mChooseMoneyTipsDialog.isShowing())
            mChooseMoneyTipsDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only views with id rootView count as row clicks, so the row layout's content view needs
        // that id for the tag lookup to run.
        if (v.getId() == R.id.rootView) {
            mSelectPosition = (int) v.getTag();
            mAdapterMoneys.notifyDataSetChanged();

            // The tip shows what the user pays, with the diamond icon for Gems and the coin icon
            // otherwise. It then shows what the adopted party gets (getNumberAccept) in the same
            // currency, plus the experience gain. For example, a Gems item with number 10,
            // numberAccept 8 and exp 5 shows " x10", " x8" and " +5".
            RewardMoney selRewardMoney = mAdapterMoneys.getItem(mSelectPosition);
            HtmlStringBuilder builder = new HtmlStringBuilder();
            builder.appendStr("你将付出");
            builder.appendDrawable(selRewardMoney.getType() == CurrencyType.Gems ? R.drawable.icon_diamond_24 : R.drawable.icon_coin_24);
            builder.appendStr(" x" + selRewardMoney.getNumber() + ",<br/>");
            builder.appendStr("被采纳者获得");
            builder.appendDrawable(selRewardMoney.getType() != CurrencyType.Gems ? R.drawable.icon_coin_24 : R.drawable.icon_diamond_24);
            builder.appendStr(" x" + selRewardMoney.getNumberAccept() + ", ");
            builder.appendColorStr("#a2e6ce", "经验");
            builder.appendStr(" +" + selRewardMoney.getExp());
            // The confirm callback is empty; the dialog only informs the user.
            mChooseMoneyTipsDialog = CommonDialog.setView(this, builder, "知道了", "", true, new CommonDialog.ICommonDialogCallback() {
                @Override
                public void onClickConfirm() {

                }
            });
        }
    }
}
