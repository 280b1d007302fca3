/*
 * Shows the characters of one plan as a list: a header with a horizontal avatar strip and the
 * selected character's preview image and description, followed by that character's setting images
 * as list items. Loading runs in two steps. fetchData sends the role list request; its success
 * fills the shared character list, adds the header and selects the first character. Binding the
 * header then finds no matching detail and sends the role info request, whose success adds the
 * setting items and rebinds the header so it shows the detail. Tapping an avatar changes the
 * selection and rebinds the header, which repeats the second step.
 */
package com.evneren.gugu.modules.plan.fragment;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.LoadingCallback;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.interfaces.OnLoadingAgainListener;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.model.PlanCharacterBean;
import com.evneren.gugu.modules.plan.model.PlanCharacterDetailBean;
import com.evneren.gugu.modules.plan.model.PlanCharacterSettingBean;

import java.util.ArrayList;
import java.util.List;

/**
 * State in this class is shared by the fragment, its two request callbacks and the inner holders.
 * Every change goes through these fields and a rebind of the outer adapter.
 */
public class PlanCharacterForOutsideFragment extends BaseFragment {

    private String planID;
    private RecyclerView rvContent;
    private PlanCharacterOutsideHeadHolder planHeadHolder;
    /**
     * The same instance is added and removed as the header, so isContainsHead and removeHead can
     * match it. Its layout id matches the header register below.
     */
    private PlaceHolderData planHeadData = new PlaceHolderData(R.layout.item_plan_character_head_for_outside);

    /**
     * The list request fills this list, and the avatar strip copies it on every header bind.
     */
    private List<PlanCharacterBean> planCharacterList = new ArrayList<>();
    private HeadFootRecyclerAdapter planAdapter;

    private Request characterListApi;
    private Request planCharacterDetailApi;

    /**
     * Selected character. Its select flag is set here, and the previously selected bean's flag is
     * cleared when the role id changes.
     */
    private PlanCharacterBean currentPlanCharacter;
    /**
     * Last loaded role info. It is compared by role id with currentPlanCharacter to decide whether
     * the header can show it or must request it.
     */
    private PlanCharacterDetailBean currentPlanCharacterDetail;
    /**
     * Setting items parsed from the detail. This is null after a parse failure, and it also
     * decides whether the setting heading is shown.
     */
    private List<PlanCharacterSettingBean> settingList;

    /**
     * The plan id goes into the arguments under the key that onActivityCreated reads back.
     */
    public static PlanCharacterForOutsideFragment newInstance(String planId) {
        Bundle args = new Bundle();
        args.putString("extra_plan_id", planId);

        PlanCharacterForOutsideFragment fragment = new PlanCharacterForOutsideFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The RecyclerView is the whole view of the fragment and carries a fixed resource id so it
        // can be looked up by that id.
        rvContent = new RecyclerView(container.getContext());
        rvContent.setId(R.id.id_stickynavlayout_innerscrollview);
        return rvContent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments come from newInstance; if they are absent, this call throws a
        // NullPointerException.
        planID = getArguments().getString("extra_plan_id");

        // The adapter, registers and requests are built once per fragment instance, so they
        // outlive a recreated view. The new RecyclerView still needs its layout manager,
        // decoration and adapter set below.
        if (planAdapter == null) {
            planAdapter = new HeadFootRecyclerAdapter();
            planAdapter.addRegister(new AbsSingleRecyclerRegister<PlaceHolderData>(R.layout.item_plan_character_head_for_outside) {
                @Override
                public Class<? extends PlaceHolderData> getDataClass() {
                    return PlaceHolderData.class;
                }

                @Override
                public BaseRecyclerHolder<PlaceHolderData> onCreateHolder(View itemView, int viewType) {
                    planHeadHolder = new PlanCharacterOutsideHeadHolder(itemView, viewType);
                    return planHeadHolder;
                }
            });

            planAdapter.addRegister(new AbsSingleRecyclerRegister<PlanCharacterSettingBean>(R.layout.item_plan_character_setting) {
                @Override
                public Class<? extends PlanCharacterSettingBean> getDataClass() {
                    return PlanCharacterSettingBean.class;
                }

                @Override
                public void bindData(BaseRecyclerHolder<PlanCharacterSettingBean> holder, PlanCharacterSettingBean data) {
                    super.bindData(holder, data);
                    if (holder.itemView instanceof SimpleDraweeView) {
                        SimpleDraweeView sdvSetting = (SimpleDraweeView) holder.itemView;
                        CreateUtils.trace(this, "load setting:"+ data.getImg()
                                +";width:"+ data.getWidth() +";height:"+ data.getHeight());
                        // The ratio is width divided by height. A zero height would divide by
                        // zero, so a fixed 1.6 is used instead.
                        if (data.getHeight() != 0) {
                            sdvSetting.setAspectRatio(data.getWidth() / data.getHeight());
                        } else {
                            sdvSetting.setAspectRatio(1.6f);
                        }
                        // Width and height are truncated to ints before being passed to build the
                        // image URL.
                        sdvSetting.setImageURI(TPUtil.parseImgUrl(data.getImg(), (int) data.getWidth(), (int) data.getHeight(), 0));
                    }
                }
            });
            // Retry returns to the state used before the first load (no header, no items, empty
            // code 0) and resends only the list request. The detail request follows once the
            // header binds.
            planAdapter.setOnLoadingAgainListener(new OnLoadingAgainListener() {
                @Override
                public void onLoadingAgain(View view) {
                    planAdapter.removeHead(planHeadData);
                    planAdapter.clearData();
                    planAdapter.setEmpty(0, 0, 0);
                    characterListApi.sendRequest();
                }
            });
        }
        // Vertical list with a 20dp bottom gap under every row, the header included.
        rvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        rvContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = ScreenUtil.dpToPx(20);
            }
        });
        // The RecyclerView is new for each created view, so this normally attaches the adapter;
        // the check avoids setting it again when it is already attached.
        if (rvContent.getAdapter() == null || rvContent.getAdapter() != planAdapter) {
            rvContent.setAdapter(planAdapter);
        }

        if (characterListApi == null) {
            // Method 0, with the plan id sent as work_id.
            characterListApi = Request.build("?m=Api&c=Work&a=get_role_list")
                    .setMethod(0)
                    .addUrlParams("work_id", planID)
                    .setRequestCallback(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            List<PlanCharacterBean> planCharacterBeanList = result.getSuccessList(
                                    new TypeToken<List<PlanCharacterBean>>(){}.getType(), "role_list");
                            // A null or empty result removes the header and items and shows empty
                            // code 2. It leaves planCharacterList as it was and skips the
                            // selection below.
                            if (planCharacterBeanList != null && planCharacterBeanList.size() > 0) {
                                planCharacterList.clear();
                                planCharacterList.addAll(planCharacterBeanList);
                            } else {
                                planAdapter.removeHead(planHeadData);
                                planAdapter.clearData();
                                planAdapter.setEmpty(2, 0, 0);
                                return;
                            }
                            // Setting items from the earlier selection are dropped, and the header
                            // is inserted at position 0 only if it is not already present.
                            planAdapter.clearData();
                            if (!planAdapter.isContainsHead(planHeadData)) {
                                planAdapter.addHead(0, planHeadData);
                            }

                            // Each successful load selects the first character, replacing any
                            // earlier choice. A first entry that is null or has no role id leaves
                            // currentPlanCharacter unchanged.
                            PlanCharacterBean first = planCharacterBeanList.get(0);
                            if (first != null && !TextUtils.isEmpty(first.getRole_id())) {
                                // The old bean is unselected only when its role id differs, so
                                // selecting the same id again keeps its flag set.
                                if (currentPlanCharacter != null
                                        && !TextUtils.isEmpty(currentPlanCharacter.getRole_id())
                                        && !currentPlanCharacter.getRole_id().equals(first.getRole_id())) {
                                    currentPlanCharacter.setSelect(false);
                                }
                                currentPlanCharacter = first;
                                currentPlanCharacter.setSelect(true);
                            }
                            // Removing the empty state lets the header bind, which sends the
                            // detail request for the newly selected character.
                            planAdapter.cancelEmpty();
                        }

                        @Override
                        protected void onFail(Exception e, String desc) {
                            // On failure the header and items are removed and empty code 1 is
                            // shown, from which the retry listener can resend the list request.
                            CreateUtils.traceError(this, desc, e);
                            planAdapter.removeHead(planHeadData);
                            planAdapter.clearData();
                            planAdapter.setEmpty(1, 0, 0);
                        }
                    });
        }
        if (planCharacterDetailApi == null) {
            // No parameters are fixed here; role_id is added on each call from
            // refreshCharacterDetail.
            planCharacterDetailApi = Request.build("?m=Api&c=Work&a=get_role_info")
                    .setMethod(0)
                    .setRequestCallback(new LoadingCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // The detail is stored before the rebind below, so the header finds a
                            // detail whose role id matches the selection.
                            currentPlanCharacterDetail = result.getSuccess(PlanCharacterDetailBean.class);
                            planAdapter.clearData();
                            try {
                                // role_setting holds a JSON array of setting items. Any exception
                                // in this block leaves settingList null and adds no items, yet the
                                // header is still rebound.
                                settingList = JSONHelper.fromJson(currentPlanCharacterDetail.getRole_setting(),
                                        new TypeToken<List<PlanCharacterSettingBean>>(){}.getType());
                                if (settingList != null && settingList.size() > 0) {
                                    planAdapter.addDataList(settingList);
                                }
                            } catch (Exception e) {
                                settingList = null;
                                CreateUtils.traceError(this, "parse settings json fail", e);
                            }
                            // Rebinds every row, so the header's setData now takes the branch that
                            // shows the matching detail.
                            planAdapter.notifyDataSetChanged();
                        }

                        @Override
                        protected void onFail(Exception e, String desc) {
                            // Nothing else changes on failure: the detail stays hidden and is
                            // requested again the next time the header binds.
                            CreateUtils.traceError(this, desc, e);
                        }
                    });
        }

        // Every created view starts with no header, no items and empty code 0 until the list
        // request answers.
        planAdapter.removeHead(planHeadData);
        planAdapter.clearData();;
        planAdapter.setEmpty(0, 0, 0);
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        characterListApi.sendRequest();
    }

    /**
     * Header row holder. It owns the avatar strip adapter, and each bind copies the shared
     * character list and decides whether to show, hide or request the detail.
     */
    private class PlanCharacterOutsideHeadHolder extends BaseRecyclerHolder<PlaceHolderData> {

        private RecyclerView rvAvatar;
        private SimpleDraweeView sdvCharacterPreview;
        private TextView tvCharacterDestHead;
        private TextView tvCharacterDest;
        private TextView tvCharacterSettingHead;
        private BaseRecyclerAdapter characterAdapter;

        private PlanCharacterOutsideHeadHolder(View itemView, int viewType) {
            super(itemView, viewType);

            rvAvatar = (RecyclerView) getView(R.id.rv_head);
            sdvCharacterPreview = (SimpleDraweeView) getView(R.id.sdv_character_preview);
            tvCharacterDestHead = (TextView) getView(R.id.tv_character_dest_head);
            tvCharacterDest = (TextView) getView(R.id.tv_character_dest);
            tvCharacterSettingHead = (TextView) getView(R.id.tv_character_setting_head);

            // The focus point is the horizontal centre of the top edge, so when the preview is
            // focus-cropped its top stays in view.
            sdvCharacterPreview.getHierarchy().setActualImageFocusPoint(new PointF(0.5f, 0f));

            characterAdapter = new BaseRecyclerAdapter();
            characterAdapter.addRegister(new AbsSingleRecyclerRegister<PlanCharacterBean>(R.layout.item_plan_character_suqare_big) {
                @Override
                public Class<? extends PlanCharacterBean> getDataClass() {
                    return PlanCharacterBean.class;
                }
                @Override
                public BaseRecyclerHolder<PlanCharacterBean> onCreateHolder(View itemView, int viewType) {
                    return new PlanCharacterAvatarHolder(itemView, viewType);
                }
            });
            // Horizontal strip with a 10dp gap to the left of every avatar.
            rvAvatar.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            rvAvatar.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.left = ScreenUtil.dpToPx(10);
                }
            });
            rvAvatar.setAdapter(characterAdapter);
        }

        @Override
        public void setData(PlaceHolderData data) {
            super.setData(data);

            refreshCharacterAvatarList();
            refreshCharacterDetail();
        }

        /**
         * Copies the current contents of planCharacterList, so select flags changed by a tap show
         * up on the next header bind.
         */
        private void refreshCharacterAvatarList() {
            characterAdapter.clearData();
            characterAdapter.addDataList(planCharacterList);
            characterAdapter.notifyDataSetChanged();
        }

        private void refreshCharacterDetail() {
            // 没有当前角色时隐藏详情
            if (currentPlanCharacter == null || TextUtils.isEmpty(currentPlanCharacter.getRole_id())) {
                sdvCharacterPreview.setVisibility(View.GONE);
                tvCharacterDestHead.setVisibility(View.GONE);
                tvCharacterDest.setVisibility(View.GONE);
                tvCharacterSettingHead.setVisibility(View.GONE);

                return;
            }
            // A missing detail, or one for another role id, hides the detail views and requests
            // role info for the selected id. That request's success rebinds the header, which then
            // passes this check.
            if (currentPlanCharacterDetail == null
                    || !currentPlanCharacter.getRole_id().equals(currentPlanCharacterDetail.getRole_id())) {
                sdvCharacterPreview.setVisibility(View.GONE);
                tvCharacterDestHead.setVisibility(View.GONE);
                tvCharacterDest.setVisibility(View.GONE);
                tvCharacterSettingHead.setVisibility(View.GONE);

                planCharacterDetailApi.addUrlParams("role_id", currentPlanCharacter.getRole_id()).sendRequest();

                return;
            }
            // The thumbnail is requested at 256 by 353.
            sdvCharacterPreview.setImageURI(QiniuUtil.fixQiniuServerUrl(currentPlanCharacterDetail.getRole_title_thumb(), 256, 353));
            tvCharacterDest.setText(currentPlanCharacterDetail.getDesc());

            sdvCharacterPreview.setVisibility(View.VISIBLE);
            tvCharacterDestHead.setVisibility(View.VISIBLE);
            tvCharacterDest.setVisibility(View.VISIBLE);

            // The setting heading is shown only when at least one setting item was parsed.
            if (settingList != null && settingList.size() > 0){
                tvCharacterSettingHead.setVisibility(View.VISIBLE);
            } else {
                tvCharacterSettingHead.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for one avatar in the strip; tapping it makes that character the selection.
     */
    private class PlanCharacterAvatarHolder extends BaseRecyclerHolder<PlanCharacterBean> implements View.OnClickListener{

        private SimpleDraweeView sdvAvatar;
        private TextView tvName;

        private PlanCharacterAvatarHolder(View itemView, int viewType) {
            super(itemView, viewType);
            // The click listener covers the whole item view, not just the image.
            itemView.setOnClickListener(this);

            sdvAvatar = (SimpleDraweeView) getView(R.id.sdv_avatar);
            tvName = (TextView) getView(R.id.tv_name);
        }

        @Override
        public void setData(PlanCharacterBean data) {
            super.setData(data);
            sdvAvatar.setImageURI(TPUtil.parseAvatarForSizeChumanNiang(data.getRole_avatar(), TPUtil.IMAGE_SIZE_97));
            tvName.setText(data.getRole_name());

            // Selected avatars get a primary-colour border and name; the others get a grey border
            // and a dark name.
            if (data.isSelect()) {
                sdvAvatar.getHierarchy().getRoundingParams()
                        .setBorderColor(GuGuContextUtil.getApplication().getResources().getColor(R.color.primary_color));
                tvName.setTextColor(GuGuContextUtil.getApplication().getResources().getColor(R.color.primary_color));
            } else {
                sdvAvatar.getHierarchy().getRoundingParams()
                        .setBorderColor(GuGuContextUtil.getApplication().getResources().getColor(R.color.color_e2e2e2));
                tvName.setTextColor(GuGuContextUtil.getApplication().getResources().getColor(R.color.color_222222));
            }
        }

        @Override
        public void onClick(View v) {
            // Taps on items with no data or no role id are ignored.
            if (getData() == null || TextUtils.isEmpty(getData().getRole_id())) {
                return;
            }
            // Same unselect rule as after the list load: the old bean's flag is cleared only for a
            // different role id.
            if (currentPlanCharacter != null
                    && !TextUtils.isEmpty(currentPlanCharacter.getRole_id())
                    && !currentPlanCharacter.getRole_id().equals(getData().getRole_id())) {
                currentPlanCharacter.setSelect(false);
            }
            currentPlanCharacter = getData();
            currentPlanCharacter.setSelect(true);
            // Notifying the outer adapter rebinds the header, which refreshes the avatar colours.
            // For a different character the detail no longer matches, so its info is requested;
            // tapping the already shown character sends nothing.
            planAdapter.notifyDataSetChanged();
        }
    }
}
