/*
 * Dialog side of a NewbieTaskDialogPresenter. Taps on the five suit images, the back arrow and the
 * back key go to the presenter. The INewbieSuitDialog methods read every title, image and number
 * back from the presenter, so its state must be in place before they run. Switching between the
 * main and son views flips their visibility and refreshes the one shown: the main view restarts
 * the pulsing guide hint, and the son view stops it, fills in the details and reports success when
 * a refund type is present.
 */
package com.evneren.gugu.modules.home.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.home.presenter.INewbieTaskDialogPresenter;
import com.evneren.gugu.modules.home.presenter.NewbieTaskDialogPresenter;

/**
 * 新人套装弹窗. The main view lists the five suits; tapping one asks the presenter to claim it,
 * and the son view then shows that suit's details. Back on the son view returns to the main
 * view, back on the main view closes the dialog.
 */
public class NewbieSuitDialog extends Dialog implements INewbieSuitDialog, View.OnClickListener {

    /**
     * Told when a suit claim succeeds, through successGet.
     */
    public interface Callback {
        void onSuccess();
    }

    /**
     * Created in the constructor with this dialog as its view, so it already exists when the first
     * click arrives.
     */
    private final NewbieTaskDialogPresenter mPresenter;
    private Callback mCallback;

    private View mMainView;
    private View mSonView;
    private View mLoadingView;
    private TextView mTvMainTitle;
    private TextView mTvDetailsTitle;
    private ImageView mIvDetails;
    private TextView mTvExplain;
    private TextView mTvRefund;
    private ImageView mIvXiaohei;
    private ImageView mIvQiang;
    private ImageView mIvChu;
    private ImageView mIvDaim;
    private ImageView mIvManNiang;
    private View mGuideClickView;

    public NewbieSuitDialog(@NonNull Context context) {
        super(context);
        mPresenter = new NewbieTaskDialogPresenter(this);
        // Must come before setContentView; the platform rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_newbie_suit);
        if (getWindow() != null) {
            // A transparent window background, so only the layout's own shapes are drawn.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mMainView = findViewById(R.id.layout_suit_main);
        mSonView = findViewById(R.id.layout_suit_son);
        mLoadingView = findViewById(R.id.loading_view);
        mTvMainTitle = findViewById(R.id.tv_suit_main_title);
        mTvDetailsTitle = findViewById(R.id.tv_suit_details_title);
        mIvDetails = findViewById(R.id.iv_suit_details);
        mTvExplain = findViewById(R.id.tv_suit_explain);
        mTvRefund = findViewById(R.id.tv_suit_refund);
        mIvXiaohei = findViewById(R.id.iv_suit_xiaohei);
        mIvQiang = findViewById(R.id.iv_suit_qiang);
        mIvChu = findViewById(R.id.iv_suit_chu);
        mIvDaim = findViewById(R.id.iv_suit_daim);
        mIvManNiang = findViewById(R.id.iv_suit_manniang);
        mGuideClickView = findViewById(R.id.iv_suit_guide_click);
        // All five suit images share onClick, which tells them apart by id.
        mIvXiaohei.setOnClickListener(this);
        mIvQiang.setOnClickListener(this);
        mIvChu.setOnClickListener(this);
        mIvDaim.setOnClickListener(this);
        mIvManNiang.setOnClickListener(this);
        // Goes through the dismiss override, so the presenter is reset as well.
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        // The same presenter call that the back key makes on the son view.
        findViewById(R.id.iv_back).setOnClickListener(v -> mPresenter.onBack());
    }

    /**
     * The next show starts again from the main view.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        mPresenter.onDismissDialog();
    }

    public INewbieTaskDialogPresenter getPresenter() {
        return mPresenter;
    }

    public void setmCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public void onBackPressed() {
        // The son view's visibility is the only record of which page is open.
        if (mSonView.getVisibility() == View.VISIBLE) {
            mPresenter.onBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Any other id is ignored.
        int id = v.getId();
        if (id == R.id.iv_suit_xiaohei) {
            mPresenter.onClickSuitXiaohei();
        } else if (id == R.id.iv_suit_qiang) {
            mPresenter.onClickSuitQiang();
        } else if (id == R.id.iv_suit_chu) {
            mPresenter.onClickSuitChu();
        } else if (id == R.id.iv_suit_daim) {
            mPresenter.onClickSuitDaim();
        } else if (id == R.id.iv_suit_manniang) {
            mPresenter.onClickSuitManNiang();
        }
    }

    @Override
    public void setSuitMainTitle() {
        // Reads the text from the presenter at call time; nothing is cached in the dialog.
        mTvMainTitle.setText(mPresenter.getSuitMainTitle());
    }

    @Override
    public void setSuitDetailsTitle() {
        mTvDetailsTitle.setText(mPresenter.getSuitDetailsTitle());
    }

    @Override
    public void setSuitDetailsImg() {
        // The presenter supplies a drawable resource id, not a bitmap.
        mIvDetails.setImageResource(mPresenter.getSuitDetailsImg());
    }

    @Override
    public void setMainView() {
        // Hides the son view first, then repopulates the main view from the presenter.
        mSonView.setVisibility(View.GONE);
        mMainView.setVisibility(View.VISIBLE);
        onRefreshMainView();
    }

    @Override
    public void setSonView() {
        // Hides the main view and fills in the details for the suit the presenter currently holds.
        mMainView.setVisibility(View.GONE);
        mSonView.setVisibility(View.VISIBLE);
        onRefreshSonView();
    }

    @Override
    public void setSuitExplain() {
        mTvExplain.setText(mPresenter.getSuitExplain());
    }

    /**
     * The refund line shows only once the claimed suit reports what the user already owned.
     */
    @Override
    public void setSuitDetailsRefund() {
        // An empty or null value hides the refund line.
        String ownType = mPresenter.getSuitDetailsRefund();
        if (TextUtils.isEmpty(ownType)) {
            mTvRefund.setVisibility(View.GONE);
        } else {
            mTvRefund.setVisibility(View.VISIBLE);
            // Arguments go in the order owned type, diamonds, gold, which must match the
            // placeholders in the string.
            mTvRefund.setText(getContext().getString(R.string.new_bite_task_dialog_refund, ownType,
                    mPresenter.getSuitDetailsRefundDiamondNum(), mPresenter.getSuitDetailsRefundGoldNum()));
        }
    }

    @Override
    public void setGuideClickAnimationView() {
        // Scales to 0.9 and back around the view's centre, 600 ms each way, so one pulse lasts
        // 1200 ms. It repeats until onRefreshSonView clears it.
        ScaleAnimation animation = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(600);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        // Each main refresh starts a fresh animation, replacing the one already running.
        mGuideClickView.startAnimation(animation);
    }

    @Override
    public void setSuitXiaoheiImg() {
        mIvXiaohei.setImageResource(mPresenter.getSuitXiaoheiImg());
    }

    @Override
    public void setSuitQiangImg() {
        mIvQiang.setImageResource(mPresenter.getSuitQiangImg());
    }

    @Override
    public void setSuitChuImg() {
        mIvChu.setImageResource(mPresenter.getSuitChuImg());
    }

    @Override
    public void setSuitDaimImg() {
        mIvDaim.setImageResource(mPresenter.getSuitDaimImg());
    }

    @Override
    public void setSuitManNiangImg() {
        mIvManNiang.setImageResource(mPresenter.getSuitManNiangImg());
    }

    @Override
    public void onRefreshMainView() {
        setSuitMainTitle();
        setSuitXiaoheiImg();
        setSuitQiangImg();
        setSuitChuImg();
        setSuitDaimImg();
        setSuitManNiangImg();
        setGuideClickAnimationView();
    }

    @Override
    public void onRefreshSonView() {
        // Stops the pulse while the main view is hidden.
        mGuideClickView.clearAnimation();
        setSuitDetailsTitle();
        setSuitDetailsImg();
        setSuitExplain();
        setSuitDetailsRefund();
        // Runs on every son-view refresh that has a refund type, and each run notifies the
        // callback.
        if (!TextUtils.isEmpty(mPresenter.getSuitDetailsRefund())) {
            successGet();
        }
    }

    /**
     * A claimed suit is reported to the caller, which reloads its task list on dismissal.
     */
    @Override
    public void successGet() {
        // The presenter is updated before the caller's callback runs.
        mPresenter.successGet();
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }

    @Override
    public void showLoading() {
        // The loading overlay is only shown or hidden here; the presenter side decides when.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void closeLoading() {
        mLoadingView.setVisibility(View.GONE);
    }
}
