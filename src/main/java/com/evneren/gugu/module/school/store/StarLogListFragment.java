/*
 * Shows a paged, pull-to-refresh list of star log entries on top of RefreshListFragment. The base
 * class calls setupRecyclerView and setupDataRegister to set up the list, then calls createRequest
 * for each page. The response entity is flattened into a plain object list. The two isData hooks
 * give the base class an identity rule (log id) and a content rule (star count) for comparing old
 * and new items. StarLogRegister binds each StarLogEntity to an item_star_log row through
 * StarLogItemHolder.
 */
package com.evneren.gugu.module.school.store;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.utils.DensityUtil;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.RefreshListFragment;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.data.model.starstore.StarLogEntity;
import com.evneren.gugu.data.model.starstore.StarLogListEntity;
import com.evneren.gugu.data.repository.RepositoryProvider;
import com.evneren.lib.recyclerview.decoration.ColorDividerItemDecoration;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class StarLogListFragment extends RefreshListFragment {

    public static Fragment newInstance() {
        return new StarLogListFragment();
    }

    @Override
    public void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The half-dp divider is converted to pixels for the current screen density, so its
        // thickness looks the same across devices.
        recyclerView.addItemDecoration(new ColorDividerItemDecoration(LinearLayoutManager.VERTICAL, DensityUtil.dp2px
                (getActivity(), 0.5f),R.color.color_f2f2f2));
    }

    @Override
    public List<AbsRecyclerRegister> setupDataRegister() {
        // There is only one register, so only StarLogEntity items have a row type in this list.
        return toList(new StarLogRegister(R.layout.item_star_log));
    }

    @Override
    protected Observable<List<Object>> createRequest(@Nullable Object arg0, int page) {
        // The page number is passed straight to the repository, and arg0 is ignored.
        return RepositoryProvider.providerSchoolRepository().getStarLogList(page).map(new Function<StarLogListEntity, List<Object>>() {
            @Override
            public List<Object> apply(StarLogListEntity starLogListEntity) throws Exception {
                // The entries are copied into a new List<Object> because a List<StarLogEntity>
                // cannot be returned as List<Object> in Java generics.
                List<Object> list = new ArrayList<>();
                list.addAll(starLogListEntity.getStarLogs());
                return list;
            }
        });
    }

    @Override
    protected boolean isDataItemTheSame(Object oldItem, Object newItem) {
        // Two items are the same entry when their log ids are equal. An item of any other type
        // never matches.
        if (oldItem instanceof StarLogEntity && newItem instanceof StarLogEntity) {
            return ((StarLogEntity)oldItem).getLogId().equals(((StarLogEntity)newItem).getLogId());
        }
        return false;
    }

    @Override
    protected boolean isDataItemContentsTheSame(Object oldItem, Object newItem) {
        // Only the star count is compared, so a change to the description, time or resource alone
        // counts as unchanged content.
        if (oldItem instanceof StarLogEntity && newItem instanceof StarLogEntity) {
            return ((StarLogEntity)oldItem).getStarNum().equals(((StarLogEntity)newItem).getStarNum());
        }
        return false;
    }

    /**
     * Inner register that maps StarLogEntity data to item_star_log rows and creates a holder for
     * each row.
     */
    class StarLogRegister extends AbsRecyclerRegister<StarLogEntity> {

        public StarLogRegister(int layoutRes) {
            super(layoutRes);
        }

        @Override
        public Class<? extends StarLogEntity> getDataClass() {
            return StarLogEntity.class;
        }

        @Override
        public BaseRecyclerHolder<StarLogEntity> onCreateHolder(View view, int itemViewType) {
            return new StarLogItemHolder(view, itemViewType);
        }

        @Override
        public int getLayoutRes(StarLogEntity data) {
            return R.layout.item_star_log;
        }

        /**
         * Looks up each row view once at construction, so setData only sets text, images and
         * visibility.
         */
        class StarLogItemHolder extends BaseRecyclerHolder<StarLogEntity> {
            TextView tv_log_desc;
            TextView tv_resource_num;
            TextView tv_star_num;
            TextView tv_star_log_time;
            ImageView iv_resource_type;
            TextView tv_x;

            public StarLogItemHolder(View itemView, int itemViewType) {
                super(itemView, itemViewType);
                tv_log_desc = (TextView) getView(R.id.tv_log_desc);
                tv_resource_num = (TextView) getView(R.id.tv_resource_num);
                tv_star_num = (TextView) getView(R.id.tv_star_num);
                tv_star_log_time = (TextView) getView(R.id.tv_star_log_time);

                iv_resource_type = (ImageView) getView(R.id.iv_resource_type);
                tv_x = (TextView) getView(R.id.tv_x);
            }

            @Override
            public void setData(StarLogEntity data) {
                super.setData(data);
                tv_log_desc.setText(data.getLogDesc());
                // iv_resource_type, tv_resource_num and tv_x are shown together only when the
                // entry has a resource object; otherwise all three are hidden.
                if (data.getResourceObj() != null ) {
                    // Types 1, 2 and 3 select the diamond, coin and fzq icons. Any other type sets
                    // no image, so a recycled holder keeps the drawable from its previous row.
                    if (data.getResourceObj().getResourceType() == 1) {
                        iv_resource_type.setImageResource(R.drawable.icon_diamond_30);
                    } else if (data.getResourceObj().getResourceType() == 2) {
                        iv_resource_type.setImageResource(R.drawable.icon_coin_30);
                    } else if (data.getResourceObj().getResourceType() == 3) {
                        iv_resource_type.setImageResource(R.drawable.icon_fzq_30);
                    }

                    tv_resource_num.setText(String.valueOf(data.getResourceObj().getResourceValue()));
                    iv_resource_type.setVisibility(View.VISIBLE);
                    tv_resource_num.setVisibility(View.VISIBLE);
                    tv_x.setVisibility(View.VISIBLE);
                } else {
                    // Visibility is set in both branches because holders are reused, and an
                    // earlier row may have left these views visible.
                    iv_resource_type.setVisibility(View.GONE);
                    tv_resource_num.setVisibility(View.GONE);
                    tv_x.setVisibility(View.GONE);
                }

                tv_star_log_time.setText(data.getCreateTime());
                tv_star_num.setText(data.getStarNum());
            }
        }
    }
}
