/*
 * Lists the user's bank cards, marks one as selected, and posts the card the user taps. The
 * constructor reads the preselected card id from the fragment arguments. onRefresh creates a
 * GetBankListApi the first time, with this controller as its callback, and asks it for the list;
 * onLoadMore asks it for the next page. Results come back through the IGetBankListApi callbacks,
 * which mark the matching card as selected before adding the cards to mDataList. Tapping a row
 * clears every card's selection flag, marks that card, and posts the card bean on the default
 * EventBus.
 */
package com.evneren.gugu.modules.user.controllers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.api.GetBankListApi;
import com.evneren.gugu.modules.user.domain.BankCardInfoBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的银行卡列表
 */
public class MyBankCardsController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<BankCardInfoBean> implements GetBankListApi.IGetBankListApi {
    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int type) {
        return new BankCardHolder(itemView);
    }

    private GetBankListApi mGetBankListApi;
    private int mBankCardId = 0;
    public static final String KEY_BANK_CARD_ID = "KEY_BANK_CARD_ID";

    public MyBankCardsController(Fragment fragment) {
        super(fragment);
        // The arguments must be non-null, and newInstance sets them. Bundle.getInt returns 0 when
        // the key is missing, which leaves mBankCardId at 0.
        mBankCardId = fragment.getArguments().getInt(KEY_BANK_CARD_ID);
    }


    /**
     * Writes the controller class into the caller's Bundle and uses it as the fragment's
     * arguments. So args must be non-null, and it should carry KEY_BANK_CARD_ID for the
     * constructor to read.
     */
    public static RefreshAndLoadMoreFragment newInstance(Class<? extends RefreshAndLoadMoreFragment.IRefreshAndLoadMoreController> controllerClass, Bundle args) {
        RefreshAndLoadMoreFragment fragment = new RefreshAndLoadMoreFragment();
        ControllerBuilder.attachControllerToArgument(args, controllerClass);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        mViewHandler.setEmptyViewLoading(0, 0);
        // The API is created on the first refresh and reused after that. loadMore depends on this,
        // because the field stays null until a refresh has run.
        if (mGetBankListApi == null) {
            mGetBankListApi = new GetBankListApi(mViewHandler.getActivity());
            mGetBankListApi.setBankListCallback(this);
        }
        mGetBankListApi.refreshBankList();
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    private void loadMore() {
        mGetBankListApi.loadMoreHonorList();
    }

    @Override
    public void onRefreshSuccess(List<BankCardInfoBean> dataList) {
        mDataList.clear();
        mViewHandler.finishRefreshData();
        // 末尾项 id 为 0 时将其移除
        if(!dataList.isEmpty() && dataList.get(dataList.size() - 1).getId() == 0){
            dataList.remove(dataList.get(dataList.size() - 1));
        }
        // The preselected card is marked before the cards go into mDataList, so the first bind
        // already shows it checked.
        mDataList.addAll(setListSelectStatus(dataList));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreSuccess(List<BankCardInfoBean> dataList) {
        mViewHandler.finishLoadMoreData();
        mDataList.addAll(setListSelectStatus(dataList));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemLayoutRes(int type) {
        return R.layout.item_bank_card;
    }

    /**
     * Marks the first card whose id equals mBankCardId and stops there. It changes the beans in
     * place and returns the same list it was given.
     */
    private List<BankCardInfoBean> setListSelectStatus(List<BankCardInfoBean> list) {
        for (BankCardInfoBean bean : list) {
            if (mBankCardId == bean.getId()) {
                bean.setSelect(true);
                break;
            }
        }
        return list;
    }

    @Override
    public void onNoMoreData() {
        mViewHandler.finishLoadMoreData();
        mViewHandler.setLoadMoreEnable(false);
    }

    @Override
    public void onFail(String msg) {
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    private class BankCardHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<BankCardInfoBean> implements View.OnClickListener {

        private TextView tvBankName;
        private TextView tvBankCard;
        private ImageView ivCheckbox;
        private View rootView;
        private BankCardInfoBean data;

        public BankCardHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tvBankName = (TextView) itemView.findViewById(R.id.tv_bank_name);
            tvBankCard = (TextView) itemView.findViewById(R.id.tv_bank_card);

            ivCheckbox = (ImageView) itemView.findViewById(R.id.iv_checkbox);

            rootView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // This row is checked right away. resetList then updates the shared beans, and those
            // flags decide how each row looks the next time it is bound.
            rootView.setSelected(true);
            ivCheckbox.setSelected(true);
            resetList();
            // The tapped BankCardInfoBean itself is the event, and EventBus delivers it to
            // subscribers by its type.
            EventBus.getDefault().post(data);

        }

        @Override
        public void setData(BankCardInfoBean item) {
            data = item;
            if (data != null) {
                tvBankName.setText(item.getAc_bank());
                // Shows only the last four digits in parentheses. For example, "6222021234"
                // becomes "(1234)"; an empty number or one shorter than four leaves the text as it
                // was.
                if ((!TextUtils.isEmpty(item.getAc_num()))&&item.getAc_num().length() >= 4) {
                    tvBankCard.setText("(" + item.getAc_num().substring(item.getAc_num().length() - 4) + ")");
                }
                // The selected state is set both ways on every bind because holders are reused for
                // different cards.
                if (item.isSelect()) {
                    rootView.setSelected(true);
                    ivCheckbox.setSelected(true);
                } else {
                    rootView.setSelected(false);
                    ivCheckbox.setSelected(false);
                }
            }


        }

        private void resetList() {
            for (BankCardInfoBean bean : mDataList) {
                bean.setSelect(false);
            }

            data.setSelect(true);

        }
    }

}
