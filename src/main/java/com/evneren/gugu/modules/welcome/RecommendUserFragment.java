/*
 * Second step of the registration flow. It copies the recommendations the host activity fetched
 * into a local list and shows them in a three-column grid, where each tap toggles an item. On
 * "next" it joins the selected items as type_id tokens separated by commas and passes them to
 * followAuthors. The selection lives on the RecommendObj objects shared by the holders and the
 * click handler. A user item gets a round avatar and a comic item gets a cover with rounded
 * corners.
 */
package com.evneren.gugu.modules.welcome;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.welcome.domain.RecommendObj;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private UserAdapter adapter;
    /**
     * Created once in the constructor and never replaced, so the adapter always reads the same
     * list. It is refilled in onActivityCreated.
     */
    private List<RecommendObj> dataList;

    public RecommendUserFragment() {
        this.dataList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommend_user, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_content);
        // This is the only clickable button, so onClick does not check which view was tapped.
        view.findViewById(R.id.tv_next).setOnClickListener(RecommendUserFragment.this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getActivity() != null ? getActivity().getWindow() : null;
        if (window != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = window.getDecorView();
                int option = decor.getSystemUiVisibility();
                option = option | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decor.setSystemUiVisibility(option);
                window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.white));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.black));
            }

            // The source is the list stored by gotoFollowAuthorPage. A null list leaves the grid
            // empty, and "next" then sends an empty string.
            if (getNewRegisterRecommendActivity() != null) {
                List<RecommendObj> recommendObjs = getNewRegisterRecommendActivity().getRecommendObjs();
                // Clearing first keeps a repeated onActivityCreated from adding items twice.
                dataList.clear();
                if (recommendObjs != null) {
                    dataList.addAll(recommendObjs);
                }
            }

            // dataList is filled before the adapter is attached, so no change notification is
            // needed.
            gridLayoutManager = new GridLayoutManager(getActivity(), 3);
            adapter = new UserAdapter();
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    private NewRegisterRecommendActivity getNewRegisterRecommendActivity() {
        if (getActivity() != null && getActivity() instanceof NewRegisterRecommendActivity) {
            return (NewRegisterRecommendActivity) getActivity();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        if (getNewRegisterRecommendActivity() != null) {
            StringBuilder stringBuilder = new StringBuilder();
            // For example, selected items of type 1 with id 25 and type 4 with id 9 give
            // "1_25,4_9". With no selection the string is empty, and the activity leaves without a
            // request.
            for (RecommendObj recommendObj : dataList) {
                if (recommendObj.isSelected()) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(recommendObj.getObj_type()).append("_")
                            .append(recommendObj.getObj_id());
                }
            }
            getNewRegisterRecommendActivity().followAuthors(stringBuilder.toString());
        }
    }

    /**
     * The holder keeps the bound object, so a toggle changes the same instance stored in dataList,
     * which the fragment's onClick later reads.
     */
    private class UserHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RecommendObj data;
        private SimpleDraweeView sdvAvatar;
        private ImageView ivCheckbox;
        private TextView tvName;

        public UserHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            sdvAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
            ivCheckbox = (ImageView) itemView.findViewById(R.id.iv_checkbox);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
        }

        @Override
        public void onClick(View v) {
            // data stays null until the first bind, so a tap before that does nothing.
            if (data != null) {
                data.setSelected(!data.isSelected());
                if (data.isSelected()) {
                    ivCheckbox.setVisibility(View.VISIBLE);
                } else {
                    ivCheckbox.setVisibility(View.GONE);
                }
            }
        }

        /**
         * data must be non-null because it is used without a check. Both branches reset the
         * placeholder, failure image and rounding on every bind, because a recycled holder may
         * have shown the other kind of item.
         */
        public void setData(RecommendObj data) {
            this.data = data;
            // type 4: comic cover with rounded corners, otherwise a round user avatar
            if (data.getObj_type() == 4) {
                GenericDraweeHierarchy hierarchy1 = sdvAvatar.getHierarchy();
                hierarchy1.setFailureImage(R.drawable.img5);
                hierarchy1.setPlaceholderImage(R.drawable.img5);
                RoundingParams roundingParams = hierarchy1.getRoundingParams();
                // Existing rounding params are reused when present; otherwise a new set is
                // created.
                if (roundingParams == null) {
                    roundingParams = new RoundingParams();
                }
                roundingParams.setRoundAsCircle(false);
                // 3dp is converted to pixels for the corner radius.
                roundingParams.setCornersRadius(ScreenUtil.dpToPx(3f));
                hierarchy1.setRoundingParams(roundingParams);
                sdvAvatar.setHierarchy(hierarchy1);
            } else {
                GenericDraweeHierarchy hierarchy1 = sdvAvatar.getHierarchy();
                hierarchy1.setFailureImage(R.drawable.yhzy_tx);
                hierarchy1.setPlaceholderImage(R.drawable.yhzy_tx);
                RoundingParams roundingParams = hierarchy1.getRoundingParams();
                if (roundingParams == null) {
                    roundingParams = new RoundingParams();
                }
                roundingParams.setRoundAsCircle(true);
                hierarchy1.setRoundingParams(roundingParams);
                sdvAvatar.setHierarchy(hierarchy1);
            }
            // The image URL is passed through TPUtil.parseAvatarForSize with the IMAGE_SIZE_70
            // constant before loading.
            sdvAvatar.setImageURI(TPUtil.parseAvatarForSize(data.getObj_img(), TPUtil.IMAGE_SIZE_70));
            tvName.setText(data.getObj_name());
            if (data.isSelected()) {
                ivCheckbox.setVisibility(View.VISIBLE);
            } else {
                ivCheckbox.setVisibility(View.GONE);
            }
        }
    }

    private class UserAdapter extends RecyclerView.Adapter<UserHolder> {

        @Override
        public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_user, parent, false);
            return new UserHolder(view);
        }

        @Override
        public void onBindViewHolder(UserHolder holder, int position) {
            // The position indexes dataList directly, which matches getItemCount.
            holder.setData(dataList.get(position));
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }
}
