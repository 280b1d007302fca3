/*
 * Lists the user's bank cards through GetBankListApi, which is created on the first load and then
 * reused with this controller as its callback. The list reloads on every onResume and every
 * pull-to-refresh, so returning from the bind activity fetches it again. The last row is drawn as
 * an add-card button. A tap on a row whose bank name is set opens the unbind dialog, and any other
 * tap opens the bind-card activity. The dialog reports back through the holder's onRefresh, which
 * reloads the list.
 */
package com.evneren.gugu.modules.user.controllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BindNewBankCardActivity;
import com.evneren.gugu.modules.user.api.GetBankListApi;
import com.evneren.gugu.modules.user.dialog.UnBindBankCardDialog;
import com.evneren.gugu.modules.user.domain.BankCardInfoBean;

import java.util.List;

public class UserBankCardController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<BankCardInfoBean> implements GetBankListApi.IGetBankListApi {

    private GetBankListApi mGetBankListApi;
    /**
     * All rows share one dialog, which is created on the first unbind tap. Its callback is the
     * holder that created it.
     */
    private UnBindBankCardDialog mUnBindBankCardDialog;

    public UserBankCardController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType) {
        return new UserBankCardHolder(itemView);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    private void initData() {
        mViewHandler.setEmptyViewLoading(0, 0);
        // Lazy creation lets every resume and refresh reuse the same API and callback rather than
        // build a new one.
        if (mGetBankListApi == null) {
            mGetBankListApi = new GetBankListApi(mViewHandler.getActivity());
            mGetBankListApi.setBankListCallback(this);
        }
        mGetBankListApi.refreshBankList();
    }

    private void loadMore() {
        // This uses the API created by initData, which runs on each onResume.
        mGetBankListApi.loadMoreHonorList();
    }

    @Override
    public void onRefreshSuccess(List<BankCardInfoBean> userList) {
        // The old cards are cleared before the new page is added, so a refresh replaces the list
        // instead of growing it.
        mDataList.clear();
        mViewHandler.finishRefreshData();
        mDataList.addAll(userList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreSuccess(List<BankCardInfoBean> userList) {
        mViewHandler.finishLoadMoreData();
        mDataList.addAll(userList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNoMoreData() {
        // The final page ends the load-more indicator and stops further load-more requests.
        mViewHandler.finishLoadMoreData();
        mViewHandler.setLoadMoreEnable(false);
    }

    @Override
    public void onFail(String msg) {
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return null;
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.recyclerview_user_bank_card_item;
    }


    public class UserBankCardHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<BankCardInfoBean> implements View.OnClickListener, UnBindBankCardDialog.IUnBindBankCardDialogCallBack {

        private View itemView;
        private View mViewCarInfo;
        private TextView mTextViewBankName;
        private TextView mTextViewBankCard;
        private TextView mTextViewBind;

        private TextView mTextViewBtn;

        public UserBankCardHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            mViewCarInfo = itemView.findViewById(R.id.layoutCarInfo);
            mTextViewBankName = (TextView) itemView.findViewById(R.id.textViewBankName);
            mTextViewBankCard = (TextView) itemView.findViewById(R.id.textViewBankCard);
            mTextViewBind = (TextView) itemView.findViewById(R.id.textViewBind);
            mTextViewBtn = (TextView) itemView.findViewById(R.id.textViewBtn);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(BankCardInfoBean data) {
            itemView.setTag(data);
            // the last row is the "add card" button
            int lastPosition = mDataList.size() - 1;
            if (this.getAdapterPosition() == lastPosition) {
                mTextViewBtn.setVisibility(View.VISIBLE);
                mViewCarInfo.setVisibility(View.GONE);
            } else {
                mTextViewBankName.setText(data.getAc_bank());
                // Only the last four characters appear, in brackets. For example,
                // "1234567890123456" is shown as "(3456)".
                mTextViewBankCard.setText("(" + data.getAc_num().substring(data.getAc_num().length() - 4) + ")");
                // The bound label shows only when is_bind is true.
                mTextViewBind.setVisibility(data.is_bind()? View.VISIBLE: View.GONE);
                mViewCarInfo.setVisibility(View.VISIBLE);
                mTextViewBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // The tag is the item set in setData.
            BankCardInfoBean bankCardInfoBean = (BankCardInfoBean) v.getTag();

            // The action depends on the bank name, not the position: a row with a name opens
            // unbind, and a row with a null name opens bind-card.
            if (bankCardInfoBean.getAc_bank() != null) {//解绑
                openUnBindBankDialog(bankCardInfoBean);
            } else {//绑卡
                BindNewBankCardActivity.open(mViewHandler.getActivity());
            }

        }

        private void openUnBindBankDialog(BankCardInfoBean bankCardInfoBean) {
            if (mUnBindBankCardDialog == null) {
                mUnBindBankCardDialog = new UnBindBankCardDialog();
                mUnBindBankCardDialog.setCallBack(this);
            }
            Bundle bundle = new Bundle();
            bundle.putString("key_bank_name", bankCardInfoBean.getAc_bank());
            bundle.putString("key_bank_num", bankCardInfoBean.getAc_num());
            // The numeric id is turned into a String by concatenating it with an empty string.
            bundle.putString("key_bank_id", bankCardInfoBean.getId() + "");
            // The shared dialog's arguments are replaced on each open, so it always shows the
            // tapped card.
            mUnBindBankCardDialog.setArguments(bundle);
            mUnBindBankCardDialog.show(mViewHandler.getActivity().getSupportFragmentManager(), "");
        }

        public String formBankCard(String number) {
            // Puts a space after each group of four digits that is followed by another digit.
            // "12345678" becomes "1234 5678" and "123456" becomes "1234 56". The lookahead keeps a
            // trailing space off.
            return number.replaceAll("([\\d]{4})(?=\\d)", "$1" + " ");
        }

        @Override
        public void onRefresh() {
            // After the dialog reports back, the whole card list is fetched again.
            initData();
        }
    }

}
