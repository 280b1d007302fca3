/*
 * Shows a plan's characters in a four-column grid, below a full-width head row and an add tile,
 * using requests keyed by the plan id taken from the fragment arguments. onCreateView reads that
 * id and builds the requests, onActivityCreated builds the adapter, layout manager and decoration,
 * and fetchData sends the count, list and user-manager requests. Each response is stored in a
 * fragment field that the inner holders read when they bind: the count bean and user list fill the
 * head row, and the edit permission gates the add tile. Reloads are also triggered by a sticky
 * EventBus event while resumed, by two activity results, and by a successful purchase in the
 * add-count dialog.
 */
package com.evneren.gugu.modules.plan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.evneren.gugu.common.api.core.interfaces.IStatusCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.base.BaseFragment;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.support.recycler.AbsRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.AbsSingleRecyclerRegister;
import com.evneren.gugu.common.utils.support.recycler.BaseRecyclerHolder;
import com.evneren.gugu.common.utils.support.recycler.HeadFootRecyclerAdapter;
import com.evneren.gugu.common.utils.support.recycler.placeholder.PlaceHolderData;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.comic_project.item.ComicProjectUserManageItem;
import com.evneren.gugu.modules.comic_project.val.ComicProjectUserListVal;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.plan.activity.EditPlanCharacterActivity;
import com.evneren.gugu.modules.plan.api.PlanUserManageApi;
import com.evneren.gugu.modules.plan.dialog.AddCharacterNumDialog;
import com.evneren.gugu.modules.plan.event.PlanUserManagerChangeEvent;
import com.evneren.gugu.modules.plan.model.AddCharacterCountShopBean;
import com.evneren.gugu.modules.plan.model.PlanCharacterBean;
import com.evneren.gugu.modules.plan.model.PlanCharacterCountBean;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * <p>Summary: 计划配置角色 内部和外部的配置不同
 */
public class PlanCharacterForInsideFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private HeadFootRecyclerAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * The same lookup is used by the layout manager and by the item decoration, which treats a
     * span size of 1 as a grid tile.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private RecyclerView.ItemDecoration itemDecoration;

    /**
     * Read from the arguments in onCreateView; every request built here carries it as work_id.
     */
    private String planID;

    private PlanUserManageApi planUserManageApi;
    private ComicProjectUserListVal comicProjectUserListVal;
    /**
     * Stays false until the user-manage list arrives, and keeps its last value if that call fails,
     * so the add tile refuses creation until then.
     */
    private boolean hasEditPermission = false;

    /**
     * Both requests are built once in onCreateApi and re-sent on every refresh.
     */
    private Request characterCountApi;
    private Request characterListApi;

    /**
     * Null until the first count response; while null, the head leaves its count text unset and
     * the add tile takes its "full" branch.
     */
    private PlanCharacterCountBean planCharacterCountBean;
    private List<PlanCharacterBean> planCharacterList;

    /**
     * Cached after the first successful shop fetch, so later clicks open the dialog without
     * another request.
     */
    private List<AddCharacterCountShopBean> addCharacterCountShopList;
    private Request addCharacterCountShopItemApi;
    private AddCharacterNumDialog addCharacterNumDialog;

    /**
     * Stores the id under "extra_plan_id", the key onCreateView reads back.
     */
    public static  PlanCharacterForInsideFragment getInstance(String planID){
        Bundle bundle = new Bundle();
        bundle.putString("extra_plan_id",planID);
        PlanCharacterForInsideFragment fragment = new PlanCharacterForInsideFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code from the container's context, so this expects a non-null
        // container.
        recyclerView = new RecyclerView(container.getContext());
        // A view built in code has no id, so a fixed resource id is assigned here.
        recyclerView.setId(R.id.id_stickynavlayout_innerscrollview);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        // Must run before onCreateApi, because the requests copy planID into their URL parameters
        // when they are built.
        planID = getArguments().getString("extra_plan_id");
        onCreateApi();
        return recyclerView;
    }

    @Override
    protected void fetchData() {
        super.fetchData();
        characterCountApi.sendRequest();
        characterListApi.sendRequest();
        refreshUserManagerHead();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null checks keep the adapter, layout manager and decoration on the fragment when the
        // view is rebuilt. Only the new RecyclerView gets wired to them.
        if(adapter==null){
            adapter = new HeadFootRecyclerAdapter();
            adapter.addRegister(new PlaceHolderRegister());
            // Insertion order fixes the head at position 0, which the callbacks refresh with
            // notifyItemChanged(0), and the add tile at position 1. Characters follow from
            // position 2.
            adapter.addHead(new PlaceHolderData(R.layout.item_plan_character_head_for_inside));
            adapter.addHead(new PlaceHolderData(R.layout.item_plan_add_character));
            // Character tiles get their own register; PlaceHolderRegister serves both head
            // layouts.
            adapter.addRegister(new AbsSingleRecyclerRegister<PlanCharacterBean>(R.layout.item_plan_character_suqare_small) {
                @Override
                public Class<? extends PlanCharacterBean> getDataClass() {
                    return PlanCharacterBean.class;
                }

                @Override
                public BaseRecyclerHolder<PlanCharacterBean> onCreateHolder(View root, int type) {
                    return new PlanCharacterHolder(root,type);
                }
            });
        }
        if(gridLayoutManager==null){
            gridLayoutManager = new GridLayoutManager(getActivity(),4);
            spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    Object dataByPosition = adapter.getDataByPosition(position);
                    if (dataByPosition instanceof PlaceHolderData) {
                        if (((PlaceHolderData) dataByPosition).getPlaceHolderType() == R.layout.item_plan_add_character) {
                            return 1;
                        } else {
                            return 4;
                        }
                    } else if(dataByPosition instanceof PlanCharacterBean){
                        return 1;
                    } else {
                        return 4;
                    }
                }
            };
            gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        }
        if(itemDecoration==null){
            itemDecoration = new RecyclerView.ItemDecoration() {

                int size075 = ScreenUtil.dpToPx(0.75f);
                int size450 = ScreenUtil.dpToPx(4.5f);
                int size825 = ScreenUtil.dpToPx(8.25f);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // The inset is chosen by adapter position modulo 4, not by column. Because the
                    // full-width head sits at position 0, position 1 (the add tile) is column 0
                    // and takes case 1, positions 2 and 3 take cases 2 and 3, and position 4
                    // (column 3) takes case 0. This mapping holds only while exactly one
                    // full-width row precedes the tiles.
                    int childLayoutPosition = parent.getChildLayoutPosition(view);
                    if(spanSizeLookup.getSpanSize(childLayoutPosition)==1){
                        switch (childLayoutPosition%4){
                            case 0:
                                // Each pair of facing insets between neighbouring columns sums to
                                // 9dp: 0.75+8.25, 4.5+4.5, and 8.25+0.75. The outer edges use
                                // TPUtil.IMAGE_SIZE_12.
                                outRect.set(size075,0,TPUtil.IMAGE_SIZE_12,0);
                                break;
                            case 1:
                                outRect.set(TPUtil.IMAGE_SIZE_12,0,size075,0);
                                break;
                            case 2:
                                outRect.set(size825,0,size450,0);
                                break;
                            case 3:
                                outRect.set(size450,0,size825,0);
                                break;
                        }
                    } else {
                        // Full-width rows keep the default offsets, with no extra inset.
                        super.getItemOffsets(outRect, view, parent, state);
                    }
                }
            };
        }
        // The decoration object is shared, but it is added to each newly created RecyclerView.
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds each request only once, so a rebuilt view reuses the same Request objects and
     * callbacks.
     */
    private void onCreateApi(){
        if(characterCountApi==null){
            characterCountApi = Request.build("?m=Api&c=Work&a=get_work_role_num")
                    .setMethod(0)
                    .addUrlParams("work_id",planID)
                    .setRequestCallback(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // Stores the counts first, then redraws row 0, whose holder reads this
                            // bean during setData.
                            planCharacterCountBean = result.getSuccess(PlanCharacterCountBean.class);
                            adapter.notifyItemChanged(0);
                        }
                        @Override
                        protected void onFail(Exception e, String msg) {
                            // On failure the error is only traced, and the previous counts stay
                            // shown.
                            CreateUtils.traceError(this,msg,e);
                        }
                    });
        }
        if(characterListApi==null){
            characterListApi = Request.build("?m=Api&c=Work&a=get_role_list")
                    .setMethod(0)
                    .addUrlParams("work_id",planID)
                    .setRequestCallback(new RequestCallback(getActivity()) {
                        @Override
                        protected void onSuccess(ApiResult result) {
                            // The new role_list replaces the old data wholesale instead of
                            // merging, so characters removed on the server disappear from the
                            // grid.
                            planCharacterList = result.getSuccessList(new TypeToken<List<PlanCharacterBean>>(){}.getType(),"role_list");
                            adapter.clearData();
                            adapter.addDataList(planCharacterList);
                            adapter.notifyDataSetChanged();
                        }
                        @Override
                        protected void onFail(Exception e, String msg) {
                            CreateUtils.traceError(this,msg,e);
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration follows resume and pause, so this fragment only hears events while it is
        // resumed. A sticky event posted meanwhile is delivered on the next register.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(sticky = true)
    public void onRefreshAll(PlanUserManagerChangeEvent event){
        if(event.getType()== 3){
            EventBus.getDefault().removeStickyEvent(event);
            characterCountApi.sendRequest();
            characterListApi.sendRequest();
            refreshUserManagerHead();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //刷新页面
        if(requestCode == 1013 && resultCode== Activity.RESULT_OK){
            characterCountApi.sendRequest();
            characterListApi.sendRequest();
        } else if (requestCode == 1011 && resultCode == Activity.RESULT_OK){
            characterListApi.sendRequest();
        }
    }

    /**
     * The API object is created lazily. On success it stores the user list, derives
     * hasEditPermission from projectUserValList, and redraws the head. On failure nothing changes.
     */
    private void refreshUserManagerHead(){
        if(planUserManageApi==null){
            planUserManageApi = new PlanUserManageApi(getActivity());
        }
        planUserManageApi.getUserManageList(SettingsManagement.getComicClubId(), planID
                , 3, new PlanUserManageApi.IPlanUserManageApiCallback() {
                    @Override
                    public void onGetUserManageListSuccess(ComicProjectUserListVal val) {
                        PlanCharacterForInsideFragment.this.comicProjectUserListVal = val;
                        hasEditPermission = ComicProjectUserManageItem.onGetIsAdmin(val.projectUserValList);
                        adapter.notifyItemChanged(0);
                    }

                    @Override
                    public void onFail(Exception e, String message) {

                    }
                });
    }

    /**
     * One register serves both placeholder layouts. getLayoutRes returns each item's layout id,
     * and onCreateHolder receives it back as the view type.
     */
    class PlaceHolderRegister extends AbsRecyclerRegister<PlaceHolderData> implements View.OnClickListener{

        public PlaceHolderRegister() {
            super(R.layout.item_plan_character_head_for_inside,R.layout.item_plan_add_character);
        }

        @Override
        public Class<? extends PlaceHolderData> getDataClass() {
            return PlaceHolderData.class;
        }

        @Override
        public int getLayoutRes(PlaceHolderData data) {
            return data.getPlaceHolderType();
        }

        @Override
        public BaseRecyclerHolder<PlaceHolderData> onCreateHolder(View root, int viewType) {
            // The head row gets its own holder. The add tile gets the default holder, with this
            // register as its click listener.
            if(viewType==R.layout.item_plan_character_head_for_inside){
                PlanCharacterHead holder = new PlanCharacterHead(root, viewType);
                return holder;
            } else if(viewType==R.layout.item_plan_add_character){
                BaseRecyclerHolder<PlaceHolderData> holder = super.onCreateHolder(root, viewType);
                holder.itemView.setOnClickListener(this);
                return holder;
            } else {
                return super.onCreateHolder(root, viewType);
            }
        }

        @Override
        public void bindData(BaseRecyclerHolder<PlaceHolderData> holder, PlaceHolderData itemData) {
            holder.setData(itemData);
        }

        @Override
        public void onClick(View v) {
            // The checks run in order: missing permission is traced, and a loaded count below its
            // maximum opens creation. Anything else, including a count bean that is still null,
            // falls into the "full" trace. For example, a count of 10 with a maximum of 10 is
            // reported as full.
            if(!hasEditPermission){
                CreateUtils.trace(this,"create plan character but no permission", ComicProjectUserManageItem.onGetIsAdminStr(3));
            } else if(planCharacterCountBean!=null && planCharacterCountBean.getWork_role_max_count()>planCharacterCountBean.getWork_role_count()) {
                EditPlanCharacterActivity.openCreateCharacter(PlanCharacterForInsideFragment.this,planID);
            } else {
                CreateUtils.trace(this,"create plan character but count full", GuGuContextUtil.getApplication().getString(R.string.plan_character_full));
            }
        }
    }

    /**
     * Binds from fragment fields at bind time, so refreshing row 0 is enough to show new counts or
     * members.
     */
    class PlanCharacterHead extends BaseRecyclerHolder<PlaceHolderData> implements View.OnClickListener {

        private ComicProjectUserManageItem cpumiHead;
        private TextView tvCount,tvAddCount;

        public PlanCharacterHead(View root, int viewType) {
            super(root, viewType);
            cpumiHead = (ComicProjectUserManageItem) getView(R.id.cpumi_head);
            tvCount = (TextView) getView(R.id.tv_count);
            tvAddCount = (TextView) getView(R.id.tv_add_num);
            tvAddCount.setOnClickListener(this);
        }

        @Override
        public void setData(PlaceHolderData data) {
            super.setData(data);
            // Each part is set only once its data has arrived, so the count and the member view
            // fill in independently.
            if(planCharacterCountBean !=null){
                tvCount.setText(GuGuContextUtil.getApplication().getString(R.string.plan_character_count,planCharacterCountBean.getWork_role_count(),planCharacterCountBean.getWork_role_max_count()));
            }
            if(comicProjectUserListVal!=null) {
                cpumiHead.setData(comicProjectUserListVal);
            }
        }

        @Override
        public void onClick(View v) {
            // The dialog is created once and reused. After a successful purchase it reloads the
            // count, so the head shows the new maximum.
            if(addCharacterNumDialog==null){
                addCharacterNumDialog = new AddCharacterNumDialog(getActivity());
                addCharacterNumDialog.setBuyMaxCountListener(new IStatusCallback() {
                    @Override
                    public void onSuccess() {
                        characterCountApi.sendRequest();
                    }

                    @Override
                    public void onFail(String msg) {

                    }
                });
            }
            // A cached shop list opens the dialog immediately; otherwise the list is fetched first
            // and the dialog opens in the callback.
            if(addCharacterCountShopList!=null){
                addCharacterNumDialog.setShopList(planID,addCharacterCountShopList);
                addCharacterNumDialog.show();
            } else {
                if(addCharacterCountShopItemApi==null){
                    // The request is built once. It caches shop_list on success; if the result is
                    // null, no dialog opens and the next click fetches again.
                    addCharacterCountShopItemApi = Request.build("?m=Api&c=Work&a=get_role_shop_list")
                            .setMethod(0)
                            .setRequestCallback(new LoadingCallback(getActivity()) {
                                @Override
                                protected void onSuccess(ApiResult result) {
                                    addCharacterCountShopList = result.getSuccessList(new TypeToken<List<AddCharacterCountShopBean>>(){}.getType(),"shop_list");
                                    if(addCharacterCountShopList!=null){
                                        addCharacterNumDialog.setShopList(planID,addCharacterCountShopList);
                                        addCharacterNumDialog.show();
                                    }
                                }
                                @Override
                                protected void onFail(Exception e, String msg) {
                                    CreateUtils.trace(this,msg,msg);
                                }
                            });
                }
                // Sent on every click until a shop list has been cached.
                addCharacterCountShopItemApi.sendRequest();
            }
        }
    }

    /**
     * A character tile; tapping the avatar opens the edit screen for the role bound in setData.
     */
    class PlanCharacterHolder extends BaseRecyclerHolder<PlanCharacterBean> implements View.OnClickListener{

        private SimpleDraweeView sdvAvatar;
        private TextView tvName;

        public PlanCharacterHolder(View root, int viewType) {
            super(root, viewType);
            sdvAvatar = (SimpleDraweeView) root.findViewById(R.id.sdv_avatar);
            tvName = (TextView) root.findViewById(R.id.tv_name);
            sdvAvatar.setOnClickListener(this);
        }

        @Override
        public void setData(PlanCharacterBean planCharacterBean) {
            super.setData(planCharacterBean);
            sdvAvatar.setImageURI(TPUtil.parseAvatarForSize81(planCharacterBean.getRole_avatar()));
            tvName.setText(planCharacterBean.getRole_name());
        }

        @Override
        public void onClick(View v) {
            // getData returns the bean last passed to setData, so the role id matches the tile
            // that was tapped.
            EditPlanCharacterActivity.openEditCharacter(PlanCharacterForInsideFragment.this, planID,getData().getRole_id());
        }
    }

}
