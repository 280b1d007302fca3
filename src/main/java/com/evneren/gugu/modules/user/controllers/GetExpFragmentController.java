/*
 * Drives a single-page list of the ways to gain experience. A refresh creates the API on first use
 * and requests the data with this controller as the callback. On success, each top-level way
 * becomes a title row with an icon chosen from its type, followed by one detail row per sub-entry,
 * and load-more is switched off because the response holds the whole list. Title and detail rows
 * share GainExpWayInfo and are told apart by isTitle, which picks the view type, layout and
 * holder.
 */
package com.evneren.gugu.modules.user.controllers;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.api.GainExpWayApi;
import com.evneren.gugu.modules.user.domain.GainExpWay;

import java.util.ArrayList;
import java.util.List;

public class GetExpFragmentController extends
        RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController implements
        GainExpWayApi.IGainExpWayApi {
    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_NORMAL = 1;
    private GainExpWayApi mGainExpWayApi;

    /**
     * Values of the way type returned by getType and mapped to icons in setImageResource; as final
     * fields initialised with constants they can serve as case labels.
     */
    public final int TYPE_CREATE = 1;
    public final int TYPE_YEAR = 2;
    public final int TYPE_RICH = 3;
    public final int TYPE_POPULARITY = 4;
    public final int TYPE_ACTIVITY = 5;
    public final int TYPE_LOCK = 6;

    public GetExpFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemViewType(int position) {
        boolean isTitle = ((GainExpWay.GainExpWayInfo) mDataList.get(position)).isTitle();
        if (isTitle) {
            return VIEW_TYPE_TITLE;
        }
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        mViewHandler.setEmptyViewLoading(0, 0);
        if (mGainExpWayApi == null) {
            // Created once and reused across refreshes.
            mGainExpWayApi = new GainExpWayApi(mViewHandler.getActivity());
        }
        mGainExpWayApi.getGetMedalInfo(this);

    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view,
            int viewType) {
        if (viewType == VIEW_TYPE_TITLE) {
            return new TitleHolder(view);
        }
        return new ExpHolder(view);
    }

    @Override
    public void onRefresh() {
        initData();
    }

    @Override
    public void onGainExpWayApiSuccess(GainExpWay data) {
        // Each success replaces the whole list; a null or empty response leaves it empty, with no
        // empty-state image set.
        mDataList.clear();
        List<GainExpWay.GainExpWayInfo> list = new ArrayList<GainExpWay.GainExpWayInfo>();

        // each way becomes a title row followed by one row per entry
        if (data.getList() != null && data.getList().size() > 0) {
            for (int i = 0; i < data.getList().size(); i++) {
                // The response's own top-level objects are reused as title rows after being marked
                // and given an icon.
                data.getList().get(i).setTitle(true);
                setImageResource(data.getList().get(i));
                list.add(data.getList().get(i));
                GainExpWay.GainExpWayInfo info = data.getList().get(i);
                if (info != null && info.getList() != null
                        && info.getList().size() > 0) {
                    for (int j = 0; j < info.getList().size(); j++) {
                        // Detail rows are new objects copying content, exp and daily limit from
                        // each sub-entry. Example: two ways with 2 and 3 sub-entries give 7 rows:
                        // title, 2 details, title, 3 details.
                        GainExpWay.GainExpWayInfo item = (new GainExpWay()).new GainExpWayInfo();
                        item.setTitle(false);
                        item.setContent(info.getList().get(j).getContent());
                        item.setExp(info.getList().get(j).getExp());
                        item.setDay_limit_exp(info.getList().get(j)
                                .getDay_limit_exp());
                        list.add(item);
                    }
                }
            }
        }
        mDataList.addAll(list);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        // Ends both indicators and turns load-more off, since there is no further page.
        mViewHandler.setLoadMoreEnable(false);
    }

    private void setImageResource(GainExpWay.GainExpWayInfo info) {
        // A type outside 1 to 6 leaves the image id as it was.
        switch (info.getType()) {
        case TYPE_CREATE:
            info.setImageId(R.drawable.why_pen46_46);
            break;
        case TYPE_YEAR:
            info.setImageId(R.drawable.why_chuling46_46);
            break;
        case TYPE_RICH:
            info.setImageId(R.drawable.why_tuhao46_46);
            break;
        case TYPE_POPULARITY:
            info.setImageId(R.drawable.why_huoyue46_46);
            break;
        case TYPE_ACTIVITY:
            info.setImageId(R.drawable.why_renqi46_46);
            break;
        case TYPE_LOCK:
            info.setImageId(R.drawable.achievement_lock);
            break;

        default:
            break;
        }
    }

    @Override
    public void onGainExpWayApiFail(String errMsg) {
        // Ends both indicators before reporting the failure.
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        if (viewType == VIEW_TYPE_TITLE) {
            return R.layout.recyclerview_get_exp_item_title;
        }
        return R.layout.item_exp_get;
    }

    private class ExpHolder extends
            RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<GainExpWay.GainExpWayInfo> {

        private TextView tvExpGetWay;
        private TextView tvExpGetRemark;
        private TextView tvExpCount;

        ExpHolder(View itemView) {
            super(itemView);
            tvExpGetWay = (TextView) itemView.findViewById(R.id.tv_exp_get_way);
            tvExpGetRemark = (TextView) itemView
                    .findViewById(R.id.tv_exp_get_remark);
            tvExpCount = (TextView) itemView.findViewById(R.id.tv_exp_count);
        }

        @Override
        public void setData(GainExpWay.GainExpWayInfo itemData) {
            tvExpGetWay.setText(itemData.getExp());
            // Visibility is set in both branches because holders are reused. A daily limit of 0
            // hides the remark, and a limit of 20 shows the limit label, a space and 20.
            if (itemData.getDay_limit_exp() == 0) {
                tvExpGetRemark.setVisibility(View.GONE);
            } else {
                tvExpGetRemark.setText(mViewHandler.getActivity().getString(
                        R.string.exp_how_to_get_limit)
                        + " " + itemData.getDay_limit_exp());
                tvExpGetRemark.setVisibility(View.VISIBLE);
            }

            tvExpCount.setText(itemData.getContent());
        }

    }

    private class TitleHolder extends
            RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<GainExpWay.GainExpWayInfo> {

        TextView tvTitle;
        SimpleDraweeView mSimpleDraweeViewIcon;

        TitleHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            mSimpleDraweeViewIcon = (SimpleDraweeView) itemView
                    .findViewById(R.id.imageViewIcon);
        }

        @Override
        public void setData(GainExpWay.GainExpWayInfo itemData) {
            tvTitle.setText(itemData.getName());
            // The icon is the drawable id chosen in setImageResource from the way's type.
            mSimpleDraweeViewIcon.setImageResource(itemData.getImageId());
        }
    }

}
