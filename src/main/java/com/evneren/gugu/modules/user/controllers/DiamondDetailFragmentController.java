/*
 * Drives the diamond history list inside RefreshAndLoadMoreFragment. A refresh asks GemsLogApi for
 * the first page and reads the wealth info through RepositoryProvider, posting the gem total as a
 * sticky DiamondCount for the activity's title bar. Pages come back through the IGemsLog callbacks
 * into mDataList, and DiamondHolder draws each row, restyling the count by log status and wiring
 * row taps to comic or movie screens.
 */
package com.evneren.gugu.modules.user.controllers;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.data.model.wealth.MyWealthBean;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.gugu.module.comic.read.ReadComicUtil;
import com.evneren.gugu.module.comic.serials.ComicSerialsActivity;
import com.evneren.gugu.module.movie.MoviePresenter;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.feedback.FeedbackManager;
import com.evneren.gugu.modules.user.api.GemsLogApi;
import com.evneren.gugu.modules.user.domain.DiamondDetailBean;
import com.evneren.gugu.modules.user.event.DiamondCount;
import com.evneren.lib.app.ContextProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DiamondDetailFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<DiamondDetailBean> implements GemsLogApi.IGemsLog {

    /**
     * Row view holder; it also listens for taps on the count view, which lead anywhere only for
     * status 3 rows.
     */
    public class DiamondHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<DiamondDetailBean> implements View.OnClickListener{
        private TextView tvName, tvDesc, tvTime, tvCount;
        private Drawable countBackground;
        private ColorStateList countColors;
        private float countTextSize;
        /**
         * The row last bound, read by onClick to check its status.
         */
        private DiamondDetailBean data;

        public DiamondHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_comic_name);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvCount = (TextView) itemView.findViewById(R.id.tv_count);
            // The count view's own background, colours and size from the layout are saved once,
            // because status 3 overwrites them and recycled holders must be put back before each
            // bind.
            countBackground = tvCount.getBackground();
            countColors = tvCount.getTextColors();
            countTextSize = tvCount.getTextSize();
            tvCount.setOnClickListener(this);
        }

        @Override
        public void setData(DiamondDetailBean data) {
            this.data=data;
            tvName.setText(data.getLog_desc());
            tvTime.setText(data.getLog_time());
            tvCount.setText(data.getLog_gem_num());
            // Restores the saved look first, so a holder that last showed a status 3 row does not
            // carry the feedback style to a row of another status.
            ViewCompat.setBackground(tvCount, countBackground);
            tvCount.setTextColor(countColors);
            tvCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, countTextSize);
            tvDesc.setText(data.getLog_withdraw());

            // Status 0 hides the withdraw text, 1 shows it in red, 2 in green, and 3 replaces the
            // count with a feedback label in a bordered red style; other values leave tvDesc as it
            // is.
            switch (data.getLog_status()) {
                case 0:
                   tvDesc.setTextColor(Color.parseColor("#ffffff"));
                    tvDesc.setVisibility(View.GONE);
                    break;
                case 1:
                    tvDesc.setVisibility(View.VISIBLE);
                    tvDesc.setTextColor(Color.parseColor("#fc6970"));
                    break;
                case 2:
                    tvDesc.setVisibility(View.VISIBLE);
                    tvDesc.setTextColor(Color.parseColor("#45c01a"));
                    break;
                case 3:
                    tvCount.setBackgroundResource(R.drawable.bg_ffffff_corner_25_border_fc6970);
                    tvCount.setTextColor(mViewHandler.getActivity().getResources().getColor(R.color.color_fc6a70));
                    tvCount.setText(mViewHandler.getActivity().getResources().getString(R.string.error_feedback));
                    tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                    break;
            }
            // Rows with jump info open content when tapped; others get a null listener so a
            // recycled holder drops the jump of its previous row.
            if(data.getObj_info()!=null){
                final DiamondDetailBean.JumpInfo info= data.getObj_info();
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When TPUtil.isFastClick returns true the tap is ignored.
                        if(TPUtil.isFastClick()){

                        }else {
                            // Types 3 and 4 open comic screens and 21 and 22 open movie screens
                            // for jumpId; any other type does nothing.
                            switch (info.jumpType) {
                                case 3:
                                    ComicSerialsActivity.read(mViewHandler.getActivity(), info.jumpId);
                                    break;
                                case 4:
                                    ReadComicUtil.open(new ContextProxy(mViewHandler.getActivity()), info.jumpId);
                                    break;
                                case 21:
                                    MoviePresenter.readMovieSerials(new ContextProxy(mViewHandler.getActivity()),info.jumpId);
                                    break;
                                case 22:
                                    MoviePresenter.readMovieSingle(new ContextProxy(mViewHandler.getActivity()) ,info.jumpId);
                                    break;
                            }
                        }
                    }
                });
            } else {
                itemView.setOnClickListener(null);
            }
        }

        /**
         * Because tvCount has its own click listener, taps on it do not reach the row listener;
         * only a status 3 row opens the feedback page.
         */
        @Override
        public void onClick(View v) {
            if (data.getLog_status() == 3) {
                FeedbackManager.openFeedbackActivity();
            }
        }
    }

    private GemsLogApi gemsLogApi;

    public DiamondDetailFragmentController(Fragment fragment) {
        super(fragment);
        gemsLogApi = new GemsLogApi(fragment.getActivity());
    }

    /**
     * Sends nothing.
     */
    @Override
    public void onStartApi() {

    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_diamond_detail;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType) {
        return new DiamondHolder(itemView);
    }

    @Override
    public void onRefresh() {
        gemsLogApi.refreshLog(this);
        // The wealth stream is bound to the view's lifecycle and observed on the main thread; only
        // the gem count is used, posted sticky so the activity controller gets it even if it
        // registers later.
        RepositoryProvider.providerWealth()
                .getMyWealthInfo()
                .compose(mViewHandler.<MyWealthBean>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MyWealthBean>() {
                    @Override
                    public void accept(MyWealthBean myWealthBean) {
                        EventBus.getDefault().postSticky(new DiamondCount(myWealthBean.getGems()));
                    }
                });
    }

    @Override
    public void onLoadMore() {
        gemsLogApi.loadMoreLog(this);
    }

    @Override
    public void onRefreshSuccess(List<DiamondDetailBean> rsp) {
        mDataList.clear();
        mDataList.addAll(rsp);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        // With a page size of 20, a first page of 20 rows keeps load more on and one of 12 turns
        // it off, since a short page is taken as the end of the log.
        if (rsp.size() < gemsLogApi.getPageSize()) {
            mViewHandler.setLoadMoreEnable(false);
        } else {
            mViewHandler.setLoadMoreEnable(true);
        }
        // No rows at all switch the list to the no_log empty view.
        if (rsp.size() == 0) {
            mViewHandler.setEmptyViewLoading(R.drawable.no_log,0);
        }
    }

    @Override
    public void onLoadMoreSuccess(List<DiamondDetailBean> rsp) {
        int pageCount = rsp.size();
        mDataList.addAll(checkRepeatData(rsp));
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishLoadMoreData();
        // checkRepeatData removes from rsp itself, so the size is taken before it runs.
        if (pageCount < gemsLogApi.getPageSize()) {
            mViewHandler.setLoadMoreEnable(false);
        } else {
            mViewHandler.setLoadMoreEnable(true);
        }
    }

    /**兑换钻石记录的 加载更多 去重*/
    private List<DiamondDetailBean> checkRepeatData(List<DiamondDetailBean> rsp){
        // Scans rsp in order and removes each row whose log_id is already in mDataList, returning
        // rsp itself. The scan ends at the first row found nowhere in mDataList: with listed ids x
        // and y and a page y, z, x, only y is removed and z, x are returned. When mDataList is
        // empty nothing is removed.
        boolean bFlag=false;
        Iterator<DiamondDetailBean> iterator = rsp.iterator();
        while (iterator.hasNext()) {
            DiamondDetailBean item = iterator.next();
            for (DiamondDetailBean old : mDataList) {
                if(StringUtil.isEqual(item.getLog_id(),old.getLog_id())){
                    iterator.remove();
                    bFlag=false;
                    break;
                }
                bFlag=true;
            }
            if(bFlag){//如果刷新的数据和原数据不重复时，不需要再循环
                return rsp;
            }
        }
        return rsp;
    }

    /**
     * Serves failures of both refresh and load more, so both indicators are stopped before the
     * fail state is set.
     */
    @Override
    public void onFail(Exception e, String msg) {
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }

}
