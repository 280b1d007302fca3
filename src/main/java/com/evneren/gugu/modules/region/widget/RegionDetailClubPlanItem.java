/*
 * Registers a row that shows a club's plan list as a horizontal strip inside the outer recycler.
 * Each row holder owns a nested EmptyRecyclerAdapter with a single register for PlanBean items.
 * setData stores the club id on the outer register and replaces the nested adapter's data. Tapping
 * a plan compares that stored club id with SettingsManagement.getComicClubId() to choose between
 * ComicProjectActivity and ComicProjectReadActivity, and both get the work id parsed to an int.
 */
package com.evneren.gugu.modules.region.widget;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.empty.EmptyRecyclerAdapter;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.comic_project.ComicProjectActivity;
import com.evneren.gugu.modules.comic_project.ComicProjectReadActivity;
import com.evneren.gugu.modules.plan.model.PlanBean;
import com.evneren.gugu.modules.region.domain.RegionPlanListVal;
import com.evneren.lib.core.common.TypeParseUtil;

public class RegionDetailClubPlanItem extends AbsSingleRecyclerRegister<RegionPlanListVal> {

    /**
     * Kept on the register, not on a holder. Every setData overwrites it, and every plan click
     * reads the current value, so clicks use the id of the most recently bound row.
     */
    private String mClubId;

    public RegionDetailClubPlanItem() {
        super(R.layout.region_detail_clbu_plan_list);
    }

    @Override
    public Class<? extends RegionPlanListVal> getDataClass() {
        return RegionPlanListVal.class;
    }

    @Override
    public BaseRecyclerHolder<RegionPlanListVal> onCreateHolder(View root, int layout) {
        return new RegionDetailClubPlanHolder(root,layout);
    }

    private class RegionDetailClubPlanHolder extends BaseRecyclerHolder<RegionPlanListVal>{

        /**
         * Each row holder gets its own nested adapter, created together with the holder.
         */
        private EmptyRecyclerAdapter mAdapter = new EmptyRecyclerAdapter();

        RegionDetailClubPlanHolder(View itemView, int layoutRes) {
            super(itemView, layoutRes);
            mAdapter.addRegister(new RegionDetailClubPlan());
            RecyclerView recyclerView = (RecyclerView) getView(R.id.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(),LinearLayoutManager.HORIZONTAL,false));
            // Adds a 10 dp gap on the right of every plan item, including the last one.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.set(0,0, ScreenUtil.dpToPx(10),0);
                }
            });
            recyclerView.setAdapter(mAdapter);
        }

        @Override
        public void setData(RegionPlanListVal data) {
            super.setData(data);
            mClubId = data.club_id;
            // Clearing before adding means rebinding a recycled holder replaces the strip instead
            // of appending to it.
            mAdapter.clearData();
            mAdapter.addDataList(data.list);
            mAdapter.notifyDataSetChanged();
        }

        private class RegionDetailClubPlan extends AbsSingleRecyclerRegister<PlanBean>{

            RegionDetailClubPlan() {
                super(R.layout.region_post_club_plan_item);
            }

            @Override
            public Class<? extends PlanBean> getDataClass() {
                return PlanBean.class;
            }

            @Override
            public BaseRecyclerHolder<PlanBean> onCreateHolder(View root, int layout) {
                return new RegionDetailClubPlanItemHolder(root,layout);
            }

            private class RegionDetailClubPlanItemHolder extends BaseRecyclerHolder<PlanBean>{

                private SimpleDraweeView mImg;
                private TextView         mTvName;

                RegionDetailClubPlanItemHolder(View itemView, int layoutRes) {
                    super(itemView, layoutRes);
                    mImg = (SimpleDraweeView)getView(R.id.news_img);
                    mTvName = getTextView(R.id.news_title);
                }

                @Override
                public void setData(final PlanBean data) {
                    super.setData(data);
                    mImg.setImageURI(TPUtil.parseImg(data.getTitle_image(),135,85));
                    mTvName.setText(data.getName());

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Calls equals on mClubId, so club_id must not be null. A null id from
                            // getComicClubId just makes the comparison false and opens the read
                            // screen.
                            if(mClubId.equals(SettingsManagement.getComicClubId())) {
                                ComicProjectActivity.open(v.getContext(), TypeParseUtil.parseInt(data.getWork_id()));
                            } else {
                                ComicProjectReadActivity.open(v.getContext(), TypeParseUtil.parseInt(data.getWork_id()));
                            }
                        }
                    });
                }
            }
        }
    }
}
