/*
 * Shows the boxes for sale inside the box-shop dialog as a pager with one fragment per box. Each
 * onResume refreshes a PagingRequest for get_box_list with page size 10; the request is built
 * once. Refresh replaces the shared datas list and loadMore appends to it. Both set loadMoreFlag
 * from whether a full page came back. BoxListAdapter builds a BoxFragment per position from datas
 * and passes the BoxBean as a serializable argument. Each fragment renders the box and posts its
 * BoxBean on EventBus when buy is tapped.
 */
package com.evneren.gugu.modules.user.controllers;

import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.interfaces.IRefreshAndLoadMoreData;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.lib.core.common.HtmlStringBuilder;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.dialog.BoxShopListDialog;
import com.evneren.gugu.modules.user.domain.BoxBean;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 购买盲盒列表
 */

public class ShopBoxListController extends BoxShopListDialog.AbsShopBoxListController {

    private PagingRequest boxListRequest;
    /**
     * Mutated in place by both listeners and read by the adapter, so the adapter always sees the
     * current contents.
     */
    private List<BoxBean> datas = new ArrayList<>();
    private BoxListAdapter adapter;

    public ShopBoxListController() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request and its listener are created on the first resume only; later resumes reuse
        // them.
        if (boxListRequest == null) {
            boxListRequest = new PagingRequest(mViewHandler.getActivity(),
                    "?m=Api&c=UserExtend&a=get_box_list");
            boxListRequest.setPageSize(10).setListener(new IRefreshAndLoadMoreData<ApiResult>() {
                @Override
                public void onStartRefresh() {

                }

                @Override
                public void onStartLoadMore() {
                }

                @Override
                public void onRefreshSuccess(ApiResult result) {
                    if (result.isSuccess()) {
                        ArrayList<BoxBean> list;
                        // Expects the data payload to be an object whose "list" member holds the
                        // boxes.
                        list = JSONHelper.getList(result.getData()
                                .getAsJsonObject()
                                .get("list")
                                .toString(), BoxBean.class);
                        // Clearing first makes a refresh replace the earlier pages instead of
                        // duplicating them.
                        datas.clear();
                        datas.addAll(list);
                        getAdapter().notifyDataSetChanged();
                        // A short page ends paging. With page size 10, 7 boxes set the flag false
                        // and 10 set it true. If a later load then returns 0 boxes, it sets the
                        // flag false.
                        if (list.size() < boxListRequest.getPageSize()) {
                            loadMoreFlag = false;
                        } else {
                            loadMoreFlag = true;
                        }
                    }
                }

                @Override
                public void onLoadMoreSuccess(ApiResult result) {
                    if (result.isSuccess()) {
                        ArrayList<BoxBean> list;
                        list = JSONHelper.getList(result.getData()
                                .getAsJsonObject()
                                .get("list")
                                .toString(), BoxBean.class);
                        // Appends the next page after the existing boxes without clearing.
                        datas.addAll(list);
                        getAdapter().notifyDataSetChanged();
                        if (list.size() < boxListRequest.getPageSize()) {
                            loadMoreFlag = false;
                        } else {
                            loadMoreFlag = true;
                        }
                    }
                }

                @Override
                public void onFail(Exception e, String msg) {

                }

                @Override
                public void onFinally() {

                }
            });
        }
        // Every resume reloads from the first page, discarding boxes loaded earlier.
        boxListRequest.refresh();
    }

    @Override
    public FragmentStatePagerAdapter getAdapter() {
        if (adapter == null) {
            // Created lazily with the view handler's fragment manager and then reused.
            adapter = new BoxListAdapter(mViewHandler.getFragmentManager());
        }
        return adapter;
    }

    @Override
    public void onBack() {
        mViewHandler.getDialog().dismiss();
    }

    @Override
    public void onLoadMore() {
        CreateUtils.trace(this, "onLoadMore() loadMore ");
        // Relies on onResume having created boxListRequest first.
        boxListRequest.loadMore();
    }

    public class BoxListAdapter extends FragmentStatePagerAdapter {

        public BoxListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built for each requested position.
            BoxFragment fragment = new BoxFragment();
            Bundle b = new Bundle();
            // The cast needs the BoxBean at runtime to be Serializable, or it throws
            // ClassCastException.
            b.putSerializable("box", (Serializable) datas.get(position));
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows datas, so it grows as pages load.
            return datas.size();
        }
    }

    public static class BoxFragment extends BaseFragment implements View.OnClickListener {

        private SimpleDraweeView boxIcon;
        private TextView boxTitle;
        private TextView boxDesc;
        private TextView boxFirstPrice;
        private TextView boxPrice;
        private TextView boxDate;
        private View btnBuy;
        private BoxBean data;
        private DecimalFormat df;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_box, container, false);

            boxIcon = (SimpleDraweeView) v.findViewById(R.id.box_icon);
            boxTitle = (TextView) v.findViewById(R.id.box_name);
            boxDesc = (TextView) v.findViewById(R.id.box_desc);
            boxFirstPrice = (TextView) v.findViewById(R.id.box_first_buy_price);
            boxPrice = (TextView) v.findViewById(R.id.box_price);
            boxDate = (TextView) v.findViewById(R.id.box_date);
            btnBuy = v.findViewById(R.id.box_buy);
            btnBuy.setOnClickListener(this);
            // Prices show two decimals, e.g. 6 becomes "6.00" and 12.5 becomes "12.50".
            df = new DecimalFormat("0.00");
            return v;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Read here, after onCreateView has bound the views, so all the setters below have
            // targets.
            data = (BoxBean) getArguments().getSerializable("box");
            // The image URL is normalized first, then sized to 110 by 84 dp converted to pixels.
            String imagePressUrl = QiniuUtil.getImagePressUrl(QiniuUtil.fixQiniuServerUrl(data.getImage()), ScreenUtil.dpToPx(110), ScreenUtil.dpToPx(84), 90);
            boxIcon.setImageURI(Uri.parse(imagePressUrl));
            boxTitle.setText(data.getName());
            HtmlStringBuilder builder = new HtmlStringBuilder(getActivity().getResources());
            // Description text: label, space, diamond icon, space, then "x" and the gem count,
            // e.g. "x30".
            builder.appendStr(getActivity().getResources().getString(R.string.dialog_box_desc))
                    .appendSpace()
                    .appendDrawable(R.drawable.zs_24x24)
                    .appendSpace()
                    .appendStr("x" + data.getGems());
            boxDesc.setText(builder.build());
            // Only is_first_buy equal to 1 shows the first-buy price and strikes through the
            // regular price. Any other value hides the first price and labels the price with
            // dialog_box_price2.
            if (data.getIs_first_buy() == 1) {
                boxFirstPrice.setVisibility(View.VISIBLE);
                // The single builder is reused, so it is cleared before each new text.
                builder.clear();
                boxFirstPrice.setText(builder.appendStr(getActivity().getResources().getString(R.string.dialog_box_first_price))
                        .appendSpace()
                        .appendStr(df.format(data.getFirst_price()))
                        .build());
                // Replaces the paint flags with strike-through plus anti-alias.
                boxPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                builder.clear();
                boxPrice.setText(builder.appendStr(getActivity().getResources().getString(R.string.dialog_box_price))
                        .appendSpace()
                        .appendStr(df.format(data.getPrice()))
                        .build());
            } else {
                boxFirstPrice.setVisibility(View.GONE);
                builder.clear();
                boxPrice.setText(builder.appendStr(getActivity().getResources().getString(R.string.dialog_box_price2))
                        .appendSpace()
                        .appendStr(df.format(data.getPrice()))
                        .build());
            }
            // The effective date is placed into the dialog_box_date format string.
            boxDate.setText(String.format(getActivity().getResources().getString(R.string.dialog_box_date), data.getEffective_date()));
        }

        @Override
        public void onClick(View view) {
            CreateUtils.trace(this, "onClickNext() buy boxId = " + data.getBox_id());
            // Posts the BoxBean itself as the event; the purchase is left to whatever subscribes
            // to BoxBean.
            EventBus.getDefault().post(data);
        }
    }
}
