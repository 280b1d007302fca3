/*
 * Drives a membership-level screen. On each resume it posts the current user id to the
 * member-center endpoint and parses the reply into VipCenterData. It adds a placeholder privilege
 * to the end of every level, then gives the handler the experience thresholds, the current level
 * index and that level's privileges. The data numbers levels from 1 while the handler uses 0-based
 * indexes, hence the -1 and +1 conversions. onLevelClick reads mData, so it works only after a
 * successful response.
 */
package com.evneren.gugu.modules.user.controllers;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.Request;
import com.evneren.gugu.common.api.core.callback.RequestCallback;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.JSONHelper;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.component.qiniu.QiniuUtil;
import com.evneren.gugu.data.model.user.transfer.UserProfile;
import com.evneren.gugu.modules.user.activity.VipCenterActivity;
import com.evneren.gugu.modules.user.dialog.VipFunctionDialog;
import com.evneren.gugu.modules.user.domain.VipCenterData;
import com.evneren.lib.core.common.LogUtils;

import java.util.List;

public class VipCenterController extends VipCenterActivity.AbsVipCenterController {

    /**
     * Built on the first resume and reused afterwards; the user id body param is added again on
     * every resume before sending.
     */
    private Request vipCenterRequest;

    private int currentLevel = 2;
    private VipFunctionDialog functionDialog;
    /**
     * Null until the first successful parse; onLevelClick dereferences it without a check.
     */
    private VipCenterData mData;


    @Override public void onResume() {
        super.onResume();
        if (vipCenterRequest == null) {
            vipCenterRequest = Request.build("?m=Api&c=UserExtend&a=get_member_center").setMethod(1)
                    .setRequestCallback(new RequestCallback(handler.getActivity()) {
                        @Override protected void onSuccess(ApiResult result) {
                            // A non-success result, like onFail, leaves the screen unchanged.
                            if (result.isSuccess()) {
                                VipCenterData data = JSONHelper.fromJson(result.getData().toString(), VipCenterData.class);
                                if(data == null){
                                    LogUtils.e("onSuccess data = null 解析异常");
                                    return;
                                }
                                // The placeholder is appended before the data is stored, so every
                                // level's list shown later ends with it; each response is a fresh
                                // object, so each list gets one placeholder.
                                addLastFunction(data);
                                mData = data;
                                LogUtils.d("onSuccess data = " + data.toString());
                                handler.setProgressLevel(data.getTotal_exp(), getLevelArray(data));
                                // Converts the 1-based current level to an index; cur_level 3
                                // gives index 2, and onLevelClick(2) then shows the current-level
                                // title.
                                handler.setProgressIndex(data.getCur_level() - 1);
                                onLevelClick(data.getCur_level() - 1);
                            }
                        }

                        @Override protected void onFail(Exception e, String msg) {
                        }
                    });
        }
        UserProfile userProfile = Settings.getUserProfile();
        // With no stored profile no request is sent and the screen keeps whatever it showed
        // before.
        if (userProfile != null) {
            vipCenterRequest.addBodyParams("user_id", userProfile.userId);
            vipCenterRequest.sendRequest();
        }
    }

    /**
     * Mutates each level's privilege list in place, so getPrivilege_list must return a non-null,
     * modifiable list. The throwaway VipCenterData and VipLevel objects exist only because
     * VipFunction is an inner class that needs enclosing instances.
     */
    private void addLastFunction(VipCenterData data) {
        for (VipCenterData.VipLevel level : data.getLevel_list()) {
            List<VipCenterData.VipLevel.VipFunction> privilege_list = level.getPrivilege_list();
            VipCenterData.VipLevel.VipFunction function = new VipCenterData().new VipLevel().new VipFunction();
            function.setName(handler.getActivity().getResources().getString(R.string.activity_vip_center_function_more));
            function.setType(-1);
            privilege_list.add(function);
        }
    }

    /**
     * 获得等级数组
     */
    private int[] getLevelArray(VipCenterData data) {
        // The array is sized by the level count and indexed by level - 1, so levels must be
        // exactly 1..n; levels 1, 2, 3 with exp 0, 100, 500 give [0, 100, 500], and a gap or a
        // level out of range throws ArrayIndexOutOfBoundsException.
        int[] levels = new int[data.getLevel_list().size()];
        for (VipCenterData.VipLevel level : data.getLevel_list()) {
            levels[level.getLevel() - 1] = level.getExp();
        }
        return levels;
    }

    @Override public RecyclerView.ViewHolder getRecyclerItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(handler.getActivity()).inflate(R.layout.view_vip_center_functon_item,
                parent, false);
        return new VipFunctionViewHolder(view);
    }

    @Override public void setRecyclerData(RecyclerView.ViewHolder holder, int position, Object data) {
        VipFunctionViewHolder customHolder = (VipFunctionViewHolder) holder;
        final VipCenterData.VipLevel.VipFunction itemData = (VipCenterData.VipLevel.VipFunction) data;
        customHolder.tvTitle.setText(itemData.getName());
        // Type -1 marks the placeholder added by addLastFunction; it gets a local image, grey text
        // and no click action.
        if(itemData.getType() != -1){
            customHolder.sdvIcon.setImageURI(
                    QiniuUtil.fixQiniuServerUrlAndCrop(itemData.getImage(), 45, 45));
            customHolder.tvTitle.setTextColor(handler.getActivity().getResources().getColor(R.color.color_333333));
            // The dialog is created on the first tap and reused, showing the same cropped image
            // with the name and description.
            customHolder.rootView.setOnClickListener(view -> {
                if (functionDialog == null) {
                    functionDialog = new VipFunctionDialog(handler.getActivity());
                }
                functionDialog.setDialogMsgAndShow(
                        QiniuUtil.fixQiniuServerUrlAndCrop(itemData.getImage(), 45, 45), itemData.getName(),
                        itemData.getDesc());
            });
        }else{
            customHolder.sdvIcon.setImageURI(UriUtil.getUriForResourceId(R.drawable.vipcenter_waitl_small));
            customHolder.tvTitle.setTextColor(handler.getActivity().getResources().getColor(R.color.color_999999));
        }
    }

    @Override public void onLevelClick(int level) {
        String title;
        // The current level's index gets the fixed title; any other index is formatted with its
        // 1-based number, so index 0 while the current index is 2 shows level 1.
        if (level == mData.getCur_level() - 1) {
            title = handler.getActivity().getResources().getString(R.string.activity_vip_center_level_function);
        } else {
            title = String.format(
                    handler.getActivity().getResources().getString(R.string.activity_vip_center_other_level_function),
                    level + 1);
        }
        handler.setFunctionTitleBarText(title);
        handler.getAdapter().clear();
        // get(level) assumes the index is within the level list.
        List<VipCenterData.VipLevel.VipFunction> privilege_list = mData.getLevel_list().get(level).getPrivilege_list();
        handler.getAdapter().addAll(privilege_list);
    }

    public class VipFunctionViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public SimpleDraweeView sdvIcon;
        public TextView tvTitle;

        public VipFunctionViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            sdvIcon = (SimpleDraweeView) rootView.findViewById(R.id.vip_function_icon);
            tvTitle = (TextView) rootView.findViewById(R.id.vip_function_title);
        }
    }

    /**
     * Does nothing on back.
     */
    @Override public void onBack() {
    }
}
